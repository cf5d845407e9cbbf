// Stand-in for the broker host's map execution context: who called the map, and on what.
package CxCommon.Dtp;

import Collaboration.BusObj;

public class MapExeContext {

	private final String initiator;
	private final BusObj genericBO;

	public MapExeContext(String initiator, BusObj genericBO) {
		this.initiator = initiator;
		this.genericBO = genericBO;
	}

	public String getInitiator() {
		return initiator;
	}

	public BusObj getGenericBO() {
		return genericBO;
	}
}
