// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class AttributeNullValueException extends CWException {

	public AttributeNullValueException() {
		super();
	}

	public AttributeNullValueException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
