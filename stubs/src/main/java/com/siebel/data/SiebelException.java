// Stand-in for com.siebel.data.SiebelException (Siebel Java data beans), written from the callers
// in 029_Siebel: the error that every data bean call of the in-memory Siebel (SiebelServer) throws.
package com.siebel.data;

public class SiebelException extends Exception {

	private final int errorCode;

	public SiebelException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
