package com.valredor.connectors.mqworkflow.exceptions;

/**
 * Thrown when the connector encounters an error not known to be caused by
 * invalid content
 */
public class FatalProcessingException extends Exception {

	/**
	 * Checked, and declared alongside InvalidContentException so callers can treat the two failure
	 * kinds differently.
	 */
	public FatalProcessingException() {
		super();
	}

	/**
	 * @param message
	 */
	public FatalProcessingException(String message) {
		super(message);
	}
}
