// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class NotSupportedException extends CWException {

	public NotSupportedException() {
		super();
	}

	public NotSupportedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
