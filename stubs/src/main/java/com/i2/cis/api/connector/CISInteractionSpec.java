// Stand-in for the i2 CIS SDK's CISInteractionSpec: the operation an interaction runs and how
// (InteractionSpec's SYNC_SEND, SYNC_SEND_RECEIVE, SYNC_RECEIVE).
package com.i2.cis.api.connector;

import javax.resource.cci.InteractionSpec;

public class CISInteractionSpec implements InteractionSpec {

	private String functionName;
	private int interactionVerb = SYNC_SEND_RECEIVE;
	private long executionTimeout;

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public int getInteractionVerb() {
		return interactionVerb;
	}

	public void setInteractionVerb(int interactionVerb) {
		this.interactionVerb = interactionVerb;
	}

	/** Milliseconds. */
	public long getExecutionTimeout() {
		return executionTimeout;
	}

	public void setExecutionTimeout(long executionTimeout) {
		this.executionTimeout = executionTimeout;
	}
}
