package com.valredor.connectors.sap.bapimodule.exceptions;

/**
 * Checked exception of the dynamic retrieve, with or without a message.
 */
public class JDBCASIRetrieverException extends Exception {

	public JDBCASIRetrieverException() {
		super();
	}

	public JDBCASIRetrieverException(String msg) {
		super(msg);
	}
}
