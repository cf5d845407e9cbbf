/*
 * A checked exception declared by the connection pool's create, get and directory-parsing methods.
 */
package com.valredor.connectors.jtext.ftp.exception;

public class FTPWrapperException extends Exception {
	public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2002.";


	public FTPWrapperException() {
		super();
	}

	public FTPWrapperException(String s) {
		super(s);
	}
}
