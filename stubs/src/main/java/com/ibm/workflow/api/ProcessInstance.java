// Stand-in for the workflow API's process instance: one row of the execution service's table,
// whose state suspend, resume and terminate change there.
package com.ibm.workflow.api;

import java.util.Date;
import java.util.Properties;

public class ProcessInstance {

	private final ExecutionService service;

	private final String oid;

	private Properties row;

	ProcessInstance(ExecutionService service, String oid, Properties table) {
		this.service = service;
		this.oid = oid;
		this.row = table;
	}

	private String get(String key) {
		return row.getProperty("instance." + oid + "." + key, "");
	}

	public String persistentOid() {
		return oid;
	}

	public String name() {
		return get("name");
	}

	public String parentName() {
		return get("parentName");
	}

	public String description() {
		return get("description");
	}

	public String processTemplateName() {
		return get("template");
	}

	public String icon() {
		return get("icon");
	}

	public String category() {
		return get("category");
	}

	public ProcessInstanceState state() {
		return ProcessInstanceState.valueOf(get("state"));
	}

	public Date lastStateChangeTime() {
		return new Date(Long.parseLong(row.getProperty("instance." + oid + ".stateChanged", "0")));
	}

	public Date lastModificationTime() {
		return new Date(Long.parseLong(row.getProperty("instance." + oid + ".modified", "0")));
	}

	public void suspend(boolean deep) throws FmcException {
		change("suspend", ProcessInstanceState.SUSPENDED, ProcessInstanceState.RUNNING);
	}

	public void resume(boolean deep) throws FmcException {
		change("resume", ProcessInstanceState.RUNNING, ProcessInstanceState.SUSPENDED);
	}

	public void terminate() throws FmcException {
		change("terminate", ProcessInstanceState.TERMINATED, ProcessInstanceState.RUNNING, ProcessInstanceState.SUSPENDED);
	}

	/** Moves the instance to the new state when it is in one of the states given. */
	private void change(String origin, ProcessInstanceState to, ProcessInstanceState... from) throws FmcException {
		row = service.load();
		if (!java.util.Arrays.asList(from).contains(state()))
			throw new FmcException(2, origin, new String[] {oid, state().name()},
				"Process instance " + oid + " is " + state() + ": cannot " + origin + ".");
		service.store(oid, "state", to.name());
		service.store(oid, "stateChanged", String.valueOf(System.currentTimeMillis()));
		row = service.load();
	}
}
