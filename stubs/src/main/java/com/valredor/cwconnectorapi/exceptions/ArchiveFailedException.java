// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class ArchiveFailedException extends CWException {

	public ArchiveFailedException() {
		super();
	}

	public ArchiveFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
