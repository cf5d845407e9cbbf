// Stand-in for the broker host's data handler exception: text that does not make the business object it should.
package com.valredor.DataHandlers.Exceptions;

public class CW_BOFormatException extends Exception {

	public CW_BOFormatException() {
		super();
	}

	public CW_BOFormatException(String msg) {
		super(msg);
	}
}
