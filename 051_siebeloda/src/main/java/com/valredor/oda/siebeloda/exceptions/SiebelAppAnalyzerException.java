/*
 * Checked exception that any method letting it escape must declare, and callers must catch or
 * rethrow.
 */
package com.valredor.oda.siebeloda.exceptions;

public class SiebelAppAnalyzerException extends Exception {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";

	public SiebelAppAnalyzerException() {
		super();
	}

	public SiebelAppAnalyzerException(String pStr) {
		super(pStr);
	}
}
