// Stand-in for the ODK's ODKException: the error an object discovery agent reports to the design tool.
package com.valredor.ODK;

public class ODKException extends Exception {

	public ODKException(String msg) {
		super(msg);
	}

	public String getMsg() {
		return getMessage();
	}
}
