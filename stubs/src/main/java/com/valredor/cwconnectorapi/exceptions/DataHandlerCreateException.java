// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class DataHandlerCreateException extends CWException {

	public DataHandlerCreateException() {
		super();
	}

	public DataHandlerCreateException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
