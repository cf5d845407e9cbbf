// Stand-in for the broker host's data handler exception: a data handler class, MIME type or meta-object that cannot be used.
package com.valredor.DataHandlers.Exceptions;

public class ConfigurationException extends Exception {

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String msg) {
		super(msg);
	}
}
