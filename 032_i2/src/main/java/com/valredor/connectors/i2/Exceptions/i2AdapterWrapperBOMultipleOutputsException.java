package com.valredor.connectors.i2.Exceptions;

/**
 * The wrapper business object has more than one output attribute.
 */
public class i2AdapterWrapperBOMultipleOutputsException extends Exception {

	public i2AdapterWrapperBOMultipleOutputsException() {
		super();
	}
}
