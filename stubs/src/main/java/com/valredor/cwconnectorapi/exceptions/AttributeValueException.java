// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class AttributeValueException extends CWException {

	public AttributeValueException() {
		super();
	}

	public AttributeValueException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
