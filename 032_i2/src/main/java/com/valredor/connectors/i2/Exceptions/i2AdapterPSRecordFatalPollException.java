package com.valredor.connectors.i2.Exceptions;

/**
 * A poll failure that ends the whole poll: the CIS agent is not running.
 */
public class i2AdapterPSRecordFatalPollException extends Exception {

	public i2AdapterPSRecordFatalPollException(String message) {
		super(message);
	}
}
