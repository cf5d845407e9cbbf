// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class WrongAttributeException extends CWException {

	public WrongAttributeException() {
		super();
	}

	public WrongAttributeException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
