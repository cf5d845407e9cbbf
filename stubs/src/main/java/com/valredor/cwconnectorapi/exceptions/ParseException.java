// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class ParseException extends CWException {

	public ParseException() {
		super();
	}

	public ParseException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
