/*
 * Declares a checked exception extending Exception directly; it must be declared where it is
 * thrown and takes an optional message.
 */
package com.valredor.connectors.TPI.exceptions;

public class DuplicateDocumentArrivalException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public DuplicateDocumentArrivalException() {
		super();
	}
	public DuplicateDocumentArrivalException(String errorMessage) {
		super(errorMessage);
	}
}
