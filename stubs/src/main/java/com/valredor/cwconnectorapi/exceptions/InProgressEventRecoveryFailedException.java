// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class InProgressEventRecoveryFailedException extends CWException {

	public InProgressEventRecoveryFailedException() {
		super();
	}

	public InProgressEventRecoveryFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
