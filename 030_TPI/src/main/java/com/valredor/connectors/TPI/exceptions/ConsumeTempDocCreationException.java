/*
 * Declares a checked exception directly under Exception; code raising it must declare it, and a
 * message may be attached.
 */
package com.valredor.connectors.TPI.exceptions;

public class ConsumeTempDocCreationException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public ConsumeTempDocCreationException() {
		super();
	}
	public ConsumeTempDocCreationException(String errorMessage) {
		super(errorMessage);
	}
}
