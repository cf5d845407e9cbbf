// Stand-in for the broker host's data handler exception: a conversion the handler does not offer.
package com.valredor.DataHandlers.Exceptions;

public class NotImplementedException extends Exception {

	public NotImplementedException() {
		super();
	}

	public NotImplementedException(String msg) {
		super(msg);
	}
}
