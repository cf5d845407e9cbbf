package com.valredor.connectors.jtext.exception;

/** 
 * Exception class to be used when an invalid subscription line is encountered.
 * Thrown (for example) when the verb is not recognized.
 */
public class CW_SubscriptionException extends Exception {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";
	    
	/**
	 * getBOFromString throws the no-message form when the data handler rejects the verb.
	 */
	public CW_SubscriptionException() {
		super();
	}

	public CW_SubscriptionException(String s) {
		super(s);
	}

}
