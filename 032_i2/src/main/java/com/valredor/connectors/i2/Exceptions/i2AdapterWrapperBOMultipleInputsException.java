package com.valredor.connectors.i2.Exceptions;

/**
 * The wrapper business object has more than one input attribute.
 */
public class i2AdapterWrapperBOMultipleInputsException extends Exception {

	public i2AdapterWrapperBOMultipleInputsException() {
		super();
	}
}
