// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class WrongASIFormatException extends CWException {

	public WrongASIFormatException() {
		super();
	}

	public WrongASIFormatException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
