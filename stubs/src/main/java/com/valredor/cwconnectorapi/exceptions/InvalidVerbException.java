// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class InvalidVerbException extends CWException {

	public InvalidVerbException() {
		super();
	}

	public InvalidVerbException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
