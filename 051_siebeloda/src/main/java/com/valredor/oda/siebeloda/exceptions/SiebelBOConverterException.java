/*
 * Checked exception with a no-argument constructor and a message constructor, both passing
 * straight to Exception.
 */
package com.valredor.oda.siebeloda.exceptions;

public class SiebelBOConverterException extends Exception {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";

	public SiebelBOConverterException() {
		super();
	}

	/**
	 * The text becomes the detail message that getMessage returns.
	 */
	public SiebelBOConverterException(String pStr) {
		super(pStr);
	}
}
