package com.valredor.connectors.i2.Exceptions;

/**
 * Polling could not be set up. The status tells the agent what to do: -2 (a connection failure)
 * stops start-up, any other status only leaves polling off.
 */
public class i2AdapterPollingInitFailException extends Exception {

	private int status;

	public i2AdapterPollingInitFailException() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
