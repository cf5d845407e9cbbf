package com.valredor.connectors.mqworkflow.exceptions;

/**
 * Top-level exception for all errors encountered interacting with MQSeries
 * Workflow
 */
public class WfMessageException extends Exception {

	/**
	 * Extends Exception directly, so it is not a superclass of the connector's other exceptions.
	 */
	public WfMessageException() {
		super();
	}

	/**
	 * @param message
	 */
	public WfMessageException(String message) {
		super(message);
	}
}
