/*
 * Declares a checked exception extending Exception directly; it is independent of
 * RecoverFailonStartupException, so each needs its own catch.
 */
package com.valredor.connectors.TPI.exceptions;

public class RecoverFatalErrorException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public RecoverFatalErrorException() {
		super();
	}
	public RecoverFatalErrorException(String errorMessage) {
		super(errorMessage);
	}
}
