// Stand-in for the ODK's ODKAgentBase: the base of an agent that returns its definitions at once.
package com.valredor.ODK;

public abstract class ODKAgentBase {

	public abstract AgentProperty[] getAgentProperties() throws ODKException;

	/** Called once the agent properties hold their values. */
	public abstract void init() throws ODKException;

	/** Children of the node path, its names joined by ':'; "" for the top level. */
	public abstract TreeNode[] getTreeNodes(String path) throws ODKException;

	public abstract BusObjDef[] generateDefs(String[] paths) throws ODKException;

	public abstract void terminate();
}
