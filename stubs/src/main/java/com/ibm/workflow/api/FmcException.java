// Stand-in for the workflow API's error: a return code, where it arose, its parameters and its
// text, read and set as fields by the workflow connector.
package com.ibm.workflow.api;

public class FmcException extends Exception {

	public int rc;

	public String origin;

	public String[] parameters;

	public String messageText;

	public FmcException(int rc, String origin, String[] parameters, String messageText) {
		super(messageText);
		this.rc = rc;
		this.origin = origin;
		this.parameters = parameters;
		this.messageText = messageText;
	}
}
