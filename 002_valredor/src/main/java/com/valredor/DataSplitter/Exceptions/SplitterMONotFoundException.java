/*
 * Checked SplitterException subtype for a lookup that finds nothing; both messages begin with
 * fixed not-found text.
 */
package com.valredor.DataSplitter.Exceptions;

public class SplitterMONotFoundException extends SplitterException {


	public SplitterMONotFoundException() {
		super("Splitter MO Not Found Error");
	}


	public SplitterMONotFoundException(String message) {
		super("Splitter MO not Found Error! " + message);
	}

}
