// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class InvalidAttributePropertyException extends CWException {

	public InvalidAttributePropertyException() {
		super();
	}

	public InvalidAttributePropertyException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
