package com.valredor.connectors.jtext.exception;

/**
 * This exception is thrown is the archival process set for 
 * ArchiveAndRemove or ArchiveAndKeep fails
 */
public class CW_ArchivalFailureException extends Exception {
	
	public static final String COPYRIGHT =
		"(C) Copyright IBM Corporation 2002.";

	/**
	 * Use the String form to carry the failure detail into getMessage().
	 */
	public CW_ArchivalFailureException() {
		super();
	}

	public CW_ArchivalFailureException(String s) {
		super(s);
	}
}
