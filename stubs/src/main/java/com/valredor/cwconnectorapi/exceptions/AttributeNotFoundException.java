// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class AttributeNotFoundException extends CWException {

	public AttributeNotFoundException() {
		super();
	}

	public AttributeNotFoundException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
