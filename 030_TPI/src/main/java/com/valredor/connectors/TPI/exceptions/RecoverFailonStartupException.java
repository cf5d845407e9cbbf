/*
 * Declares a checked exception extending Exception directly; it is not a subtype of
 * RecoverFatalErrorException, so each needs its own catch.
 */
package com.valredor.connectors.TPI.exceptions;

public class RecoverFailonStartupException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public RecoverFailonStartupException() {
		super();
	}
	public RecoverFailonStartupException(String errorMessage) {
		super(errorMessage);
	}
}
