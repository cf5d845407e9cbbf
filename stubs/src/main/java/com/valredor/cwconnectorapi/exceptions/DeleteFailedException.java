// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class DeleteFailedException extends CWException {

	public DeleteFailedException() {
		super();
	}

	public DeleteFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
