package com.valredor.connectors.i2.Exceptions;

/**
 * The wrapper business object has no input attribute.
 */
public class i2AdapterWrapperBONoInputException extends Exception {

	public i2AdapterWrapperBONoInputException() {
		super();
	}
}
