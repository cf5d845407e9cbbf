// Stand-in for the broker host's data handler exception: data that cannot be read.
package com.valredor.DataHandlers.Exceptions;

public class MalformedDataException extends Exception {

	public MalformedDataException() {
		super();
	}

	public MalformedDataException(String msg) {
		super(msg);
	}
}
