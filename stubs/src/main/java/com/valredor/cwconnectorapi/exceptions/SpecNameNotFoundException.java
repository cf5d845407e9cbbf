// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class SpecNameNotFoundException extends CWException {

	public SpecNameNotFoundException() {
		super();
	}

	public SpecNameNotFoundException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
