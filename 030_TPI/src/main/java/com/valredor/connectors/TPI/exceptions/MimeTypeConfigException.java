/*
 * Declares a checked exception directly under Exception, so methods throwing it must declare it; a
 * detail message may be passed in.
 */
package com.valredor.connectors.TPI.exceptions;

/**
 * Mime Type Configuration Exception class.
 */
public class MimeTypeConfigException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public MimeTypeConfigException() {
		super();
	}

	public MimeTypeConfigException(String errorMessage) {
		super(errorMessage);
	}
}
