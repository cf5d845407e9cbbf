package com.valredor.connectors.i2.Exceptions;

/**
 * An application-specific info property without '='.
 */
public class i2AdapterASIWrongFormatException extends Exception {

	public i2AdapterASIWrongFormatException() {
		super();
	}
}
