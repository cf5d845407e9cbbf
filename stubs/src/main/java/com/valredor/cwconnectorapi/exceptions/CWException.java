// Stand-in for the broker host's connector API exception base class.
package com.valredor.cwconnectorapi.exceptions;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

/** Carries an exception object with the message and the status to report. */
public class CWException extends Exception {

	private CWConnectorExceptionObject exceptionObject;

	public CWException() {
		this(new CWConnectorExceptionObject());
	}

	public CWException(CWConnectorExceptionObject exceptionObject) {
		super(exceptionObject == null ? null : exceptionObject.getMsg());
		this.exceptionObject = exceptionObject == null ? new CWConnectorExceptionObject() : exceptionObject;
	}

	public CWConnectorExceptionObject getExceptionObject() {
		return exceptionObject;
	}

	public void setStatus(int status) {
		exceptionObject.setStatus(status);
	}

	public String getMessage() {
		String msg = exceptionObject.getMsg();
		return msg != null ? msg : getClass().getSimpleName();
	}
}
