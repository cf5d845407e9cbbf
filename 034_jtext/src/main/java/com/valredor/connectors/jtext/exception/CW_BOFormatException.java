package com.valredor.connectors.jtext.exception;

/**
 * An exception to handle format exceptions in BObj to string and vice-versa
 */
public class CW_BOFormatException extends Exception {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";

	/**
	 * DataHandlerFormatter passes the underlying exception text through the String form.
	 */
	public CW_BOFormatException() {
		super();
	}

	public CW_BOFormatException(String s) {
		super(s);
	}
}
