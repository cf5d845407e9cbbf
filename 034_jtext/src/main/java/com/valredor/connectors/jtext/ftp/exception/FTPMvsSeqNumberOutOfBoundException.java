/*
 * A plain checked exception whose one-string constructor passes its text on as the detail message.
 */
package com.valredor.connectors.jtext.ftp.exception;

public class FTPMvsSeqNumberOutOfBoundException extends Exception {
	public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2002.";


	public FTPMvsSeqNumberOutOfBoundException() {
		super();
	}

	public FTPMvsSeqNumberOutOfBoundException(String s) {
		super(s);
	}
}
