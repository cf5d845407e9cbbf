/*
 * Declares a checked exception extending Exception directly; it must be caught or declared and
 * takes an optional message.
 */
package com.valredor.connectors.TPI.exceptions;

public class ConsumeConfigErrorException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public ConsumeConfigErrorException() {
		super();
	}
	public ConsumeConfigErrorException(String errorMessage) {
		super(errorMessage);
	}

}
