package com.valredor.connectors.mqworkflow.exceptions;

/**
 * Thrown when configuration errors are encountered
 */
public class ConfigurationException extends Exception {

	/**
	 * Checked, so the handler constructors must declare or handle configuration failures.
	 */
	public ConfigurationException() {
		super();
	}

	/**
	 * @param message
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
