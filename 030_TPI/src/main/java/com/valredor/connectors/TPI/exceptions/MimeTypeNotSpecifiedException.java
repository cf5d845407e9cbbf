/*
 * Declares a checked exception extending Exception directly; it must be caught or declared and is
 * built with or without message text.
 */
package com.valredor.connectors.TPI.exceptions;

public class MimeTypeNotSpecifiedException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public MimeTypeNotSpecifiedException() {
		super();
	}

	public MimeTypeNotSpecifiedException(String errorMessage) {
		super(errorMessage);
	}}
