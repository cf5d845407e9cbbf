/*
 * Checked SplitterException subtype for a failed create step, carrying a fixed message prefix.
 */
package com.valredor.DataSplitter.Exceptions;

public class SplitterMOCreateFailException extends SplitterException {


	
	/**
	 * Constructor for SplitterMOCreateFailException.
	 */
	public SplitterMOCreateFailException() {
		super("Unable to create BO ::");
	}

	/**
	 * Constructor for SplitterMOCreateFailException.
	 * @param message
	 */
	public SplitterMOCreateFailException(String message) {
		// No separator follows the prefix, and a null message appears as the word null.
		super("Unable to create BO ::" + message);

	}




}
