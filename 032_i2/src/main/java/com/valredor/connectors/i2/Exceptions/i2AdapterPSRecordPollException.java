package com.valredor.connectors.i2.Exceptions;

/**
 * A poll of one polling record that failed; the poll goes on with the next event.
 */
public class i2AdapterPSRecordPollException extends Exception {

	public i2AdapterPSRecordPollException(String message) {
		super(message);
	}
}
