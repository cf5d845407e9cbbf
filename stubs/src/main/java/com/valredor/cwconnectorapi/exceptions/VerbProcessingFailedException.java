// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class VerbProcessingFailedException extends CWException {

	public VerbProcessingFailedException() {
		super();
	}

	public VerbProcessingFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
