// Stand-in for the ODK's UnsupportedContentException: content the design tool cannot hand to an agent.
package com.valredor.ODKInfrastructure;

public class UnsupportedContentException extends Exception {

	public UnsupportedContentException(String msg) {
		super(msg);
	}
}
