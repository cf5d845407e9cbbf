/*
 * Declares a checked exception directly under Exception; callers must catch or declare it, with or
 * without a detail message.
 */
package com.valredor.connectors.TPI.exceptions;

public class DataHandlerConfigFailException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public DataHandlerConfigFailException() {
		super();
	}
	public DataHandlerConfigFailException(String errorMessage) {
		super(errorMessage);
	}
}
