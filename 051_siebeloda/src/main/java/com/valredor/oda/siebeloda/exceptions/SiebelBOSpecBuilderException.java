/*
 * Checked exception carrying an optional message, so code that throws it must declare or handle
 * it.
 */
package com.valredor.oda.siebeloda.exceptions;

public class SiebelBOSpecBuilderException extends Exception {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";

	/**
	 * No message is given here, so getMessage returns null.
	 */
	public SiebelBOSpecBuilderException() {
		super();
	}

	public SiebelBOSpecBuilderException(String pStr) {
		super(pStr);
	}
}
