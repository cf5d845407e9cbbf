// Stand-in for the ODK's ODKAgentBase2: the base of an agent that generates its content by index
// (IGeneratesBoDefs, IGeneratesBinFiles).
package com.valredor.ODK;

public abstract class ODKAgentBase2 {

	public abstract AgentMetaData getMetaData();

	public abstract AgentProperty[] getAgentProperties() throws ODKException;

	/** Called once the agent properties hold their values. */
	public abstract void init() throws ODKException;

	/** Children of the node path, its names joined by ':'; "" for the top level. */
	public abstract TreeNode[] getTreeNodes(String path, String searchPattern) throws ODKException;

	public abstract void terminate();

	/** The ODK version: below "2.0.2" the agents join node paths with ':'. */
	public String getVersion() {
		return "2.0.0";
	}
}
