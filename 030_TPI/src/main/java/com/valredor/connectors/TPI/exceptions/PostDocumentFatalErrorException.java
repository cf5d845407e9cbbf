/*
 * Declares a checked exception extending Exception directly; it is not related to
 * PostDocumentFailException, so catching one misses the other.
 */
package com.valredor.connectors.TPI.exceptions;

public class PostDocumentFatalErrorException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public PostDocumentFatalErrorException() {
		super();
	}

	public PostDocumentFatalErrorException(String errorMessage) {
		super(errorMessage);
	}
}
