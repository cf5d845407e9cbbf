/*
 * Declares a checked exception extending Exception directly; it is not a subtype of
 * PostDocumentFatalErrorException, so each is caught separately.
 */
package com.valredor.connectors.TPI.exceptions;

public class PostDocumentFailException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public PostDocumentFailException() {
		super();
	}

	public PostDocumentFailException(String errorMessage) {
		super(errorMessage);
	}
}
