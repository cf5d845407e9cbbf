/*
 * Declares a checked exception directly under Exception that must be caught or declared; a message
 * may be passed in.
 */
package com.valredor.connectors.TPI.exceptions;

public class DataSplitterConfigFailException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public DataSplitterConfigFailException() {
		super();
	}

	public DataSplitterConfigFailException(String errorMessage) {
		super(errorMessage);
	}
}
