package com.valredor.connectors.i2.Exceptions;

/**
 * A polling record that cannot be built from its polling meta-object and wrapper business object.
 */
public class i2AdapterPSRecordInitErrorException extends Exception {

	public i2AdapterPSRecordInitErrorException(String message) {
		super(message);
	}
}
