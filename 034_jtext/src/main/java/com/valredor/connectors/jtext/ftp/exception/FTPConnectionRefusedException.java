/*
 * A plain checked exception, so any method that throws it must catch or declare it.
 */
package com.valredor.connectors.jtext.ftp.exception;

public class FTPConnectionRefusedException extends Exception {
	public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2002.";


	/**
	 * Leaves the detail message null.
	 */
	public FTPConnectionRefusedException() {
		super();
	}

	public FTPConnectionRefusedException(String s) {
		super(s);
	}
}
