/*
 * Checked splitter failure for a missing class; each constructor prefixes its message with fixed
 * text.
 */
package com.valredor.DataSplitter.Exceptions;

public class SplitterClassNotFoundException extends SplitterException  {

	public SplitterClassNotFoundException() {
		super("Splitter Class Not Found ");
	}

	public SplitterClassNotFoundException(String message) {
		super("Splitter Class Not Found! " + message);

	}

}
