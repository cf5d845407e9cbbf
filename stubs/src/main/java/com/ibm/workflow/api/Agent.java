// Stand-in for the workflow API's agent locator: gives an execution service of the workflow system
// whose process instance table is the file named by -Dworkflow.instances (see ExecutionService).
package com.ibm.workflow.api;

public class Agent {

	private int locator;

	private String name;

	public void setLocator(int locator) {
		this.locator = locator;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExecutionService locate(String systemGroup, String systemName) throws FmcException {
		String file = System.getProperty("workflow.instances");
		if (file == null)
			throw new FmcException(1, "locate", new String[] {systemGroup, systemName},
				"No workflow system " + systemGroup + "." + systemName + " (agent " + name + ", locator " + locator
					+ "): -Dworkflow.instances is not set");
		return new ExecutionService(new java.io.File(file));
	}
}
