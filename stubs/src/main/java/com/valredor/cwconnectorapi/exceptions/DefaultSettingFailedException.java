// Stand-in for the broker host's connector API exception of this name.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

public class DefaultSettingFailedException extends CWException {

	public DefaultSettingFailedException() {
		super();
	}

	public DefaultSettingFailedException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject);
	}
}
