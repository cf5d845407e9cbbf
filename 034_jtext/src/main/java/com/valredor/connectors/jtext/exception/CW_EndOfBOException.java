package com.valredor.connectors.jtext.exception;

/**
 * Exception class to be used when the end of a (formatted) file has been reached.
 * It handles extraneous data at the end of the input file.
 */
public class CW_EndOfBOException extends Exception {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";
	    
	/**
	 * getBOFromString declares this for the point where the input data is exhausted.
	 */
	public CW_EndOfBOException() {
		super();
	}

	public CW_EndOfBOException(String s) {
		super(s);
	}

}
