// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class ConnectionFailureException extends CWException {

	public ConnectionFailureException() {
		super();
	}

	public ConnectionFailureException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
