/*
 * Checked exception that a method must declare if it lets the exception escape.
 */
package com.valredor.oda.siebeloda.exceptions;

public class SiebelConnectionManagerException extends Exception {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";

	public SiebelConnectionManagerException() {
		super();
	}

	/**
	 * The given text is stored as the detail message and reported by getMessage.
	 */
	public SiebelConnectionManagerException(String pStr) {
		super(pStr);
	}
}
