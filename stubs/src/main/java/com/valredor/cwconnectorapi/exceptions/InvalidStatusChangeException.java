// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class InvalidStatusChangeException extends CWException {

	public InvalidStatusChangeException() {
		super();
	}

	public InvalidStatusChangeException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
