/*
 * Declares a checked exception extending Exception directly; it must be caught or declared and
 * carries an optional message.
 */
package com.valredor.connectors.TPI.exceptions;

public class CycloneInitFailException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public CycloneInitFailException() {
		super();
	}
	public CycloneInitFailException(String errorMessage) {
		super(errorMessage);
	}
}
