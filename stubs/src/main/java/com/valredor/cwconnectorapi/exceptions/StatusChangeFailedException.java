// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class StatusChangeFailedException extends CWException {

	public StatusChangeFailedException() {
		super();
	}

	public StatusChangeFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
