package com.valredor.connectors.jtext.exception;

/**
 * Exception class to be used when a ProcessData collaboration
 * encounters a business object other than the one configured
 */
public class CW_CWBONotFoundException extends Exception {
	
	public static final String COPYRIGHT =
	        "(C) Copyright IBM Corporation 2002.";

	/**
	 * Use the String form to name the unexpected business object.
	 */
	public CW_CWBONotFoundException() {
		super();
	}

	public CW_CWBONotFoundException(String s) {
		super(s);
	}
}
