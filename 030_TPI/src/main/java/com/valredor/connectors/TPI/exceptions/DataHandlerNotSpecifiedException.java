/*
 * Declares a checked exception extending Exception directly, so throwers must declare it; the
 * detail message is optional.
 */
package com.valredor.connectors.TPI.exceptions;

public class DataHandlerNotSpecifiedException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public DataHandlerNotSpecifiedException() {
		super();
	}

	public DataHandlerNotSpecifiedException(String errorMessage) {
		super(errorMessage);
	}
}
