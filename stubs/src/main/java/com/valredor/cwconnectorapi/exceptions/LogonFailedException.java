// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class LogonFailedException extends CWException {

	public LogonFailedException() {
		super();
	}

	public LogonFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
