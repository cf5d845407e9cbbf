/*
 * Declares a checked exception directly under Exception; callers must catch or declare it, and the
 * message is optional.
 */
package com.valredor.connectors.TPI.exceptions;

public class PollConfigErrorException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public PollConfigErrorException() {
		super();
	}
	public PollConfigErrorException(String errorMessage) {
		super(errorMessage);
	}
}
