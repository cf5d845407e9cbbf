package com.valredor.DataSplitter.Exceptions;

public class SplitterException extends Exception {

	/**
	 * Constructor for SplitterException.
	 */
	public SplitterException() {
		super("Splitter Error!");
	}

	/**
	 * Constructor for SplitterException.
	 * @param message
	 */
	public SplitterException(String message) {
		// Every subclass message passes through here, so all gain this prefix.
		super("Splitter error! " + message);
	}

}
