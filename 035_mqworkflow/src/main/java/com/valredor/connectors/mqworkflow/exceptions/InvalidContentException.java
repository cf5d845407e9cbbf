package com.valredor.connectors.mqworkflow.exceptions;

/**
 * Thrown when a member of the business object fails validation
 */
public class InvalidContentException extends Exception {

	/**
	 * The handlers throw this for unknown verbs, missing config objects and unknown execution
	 * modes.
	 */
	public InvalidContentException() {
		super();
	}

	/**
	 * @param message
	 */
	public InvalidContentException(String message) {
		super(message);
	}
}
