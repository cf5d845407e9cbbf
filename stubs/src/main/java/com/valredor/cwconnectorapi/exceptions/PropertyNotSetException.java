// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class PropertyNotSetException extends CWException {

	public PropertyNotSetException() {
		super();
	}

	public PropertyNotSetException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
