package com.valredor.connectors.jtext.exception;

/**
 * This exception is thrown when the value of a non-root node in an Xml file
 * to be pruned cannot be found in the cwbo.
 */
public class CW_PathNotFoundException extends Exception {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";

	/**
	 * Use the String form to name the path that was not found.
	 */
	public CW_PathNotFoundException() {
		super();
	}

	public CW_PathNotFoundException(String s) {
		super(s);
	}
}
