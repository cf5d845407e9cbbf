package com.valredor.connectors.jtext.exception;

/**
 * Exception class to be used when an attribute for a business object is not found
 */
public class CW_AttributeNotFoundException extends Exception {

	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";
	
	/**
	 * Use the String form to name the missing attribute in the message.
	 */
	public CW_AttributeNotFoundException() {
		super();
	}

	public CW_AttributeNotFoundException(String s) {
		super(s);
	}
}
