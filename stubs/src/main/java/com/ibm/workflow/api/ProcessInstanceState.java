// Stand-in for the workflow API's process instance state; value() is its number.
package com.ibm.workflow.api;

public enum ProcessInstanceState {
	UNDEFINED, READY, RUNNING, FINISHED, TERMINATED, SUSPENDED, TERMINATING, SUSPENDING, DELETED;

	public int value() {
		return ordinal();
	}
}
