package com.valredor.connectors.jtext.exception;

/**
 * Exception class to be used when an empty subscription  encountered.
 * An empty subscription occurs when the everything between the begin and
 * end delimiters (inclusive) is white space.
 */
public class CW_EmptySubscriptionException extends Exception {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";
	    
	/**
	 * Thrown for input whose delimited content is entirely white space.
	 */
	public CW_EmptySubscriptionException() {
		super();
	}

	public CW_EmptySubscriptionException(String s) {
		super(s);
	}

}
