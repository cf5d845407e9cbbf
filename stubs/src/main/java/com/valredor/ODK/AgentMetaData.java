// Stand-in for the ODK's AgentMetaData: what an agent tells the design tool about itself.
package com.valredor.ODK;

public class AgentMetaData {

	public String version;
	/** True when getTreeNodes takes a search pattern. */
	public boolean searchableNodes;
	public String searchPatternDesc;

	public AgentMetaData(ODKAgentBase2 agent, String version) {
		this.version = version;
	}
}
