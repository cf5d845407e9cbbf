/*
 * Declares a checked exception extending Exception directly; it must be caught or declared and
 * takes an optional message.
 */
package com.valredor.connectors.TPI.exceptions;

public class InvalidBOException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public InvalidBOException() {
		super();
	}
	public InvalidBOException(String errorMessage) {
		super(errorMessage);
	}
}
