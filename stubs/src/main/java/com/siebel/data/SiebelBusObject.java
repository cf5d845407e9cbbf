// Stand-in for com.siebel.data.SiebelBusObject (Siebel Java data beans), written from the callers
// in 029_Siebel: a business object of the in-memory Siebel (SiebelServer).
package com.siebel.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands out its business components; one instance of each per business object. */
public class SiebelBusObject {

	final SiebelServer server;
	private final String name;
	private final List<String> comps;
	private final Map<String, SiebelBusComp> open = new HashMap<String, SiebelBusComp>();

	SiebelBusObject(SiebelServer server, String name, List<String> comps) {
		this.server = server;
		this.name = name;
		this.comps = comps;
	}

	public SiebelBusComp getBusComp(String comp) throws SiebelException {
		if (!comps.contains(comp)) {
			throw new SiebelException(2003, "Business component '" + comp + "' is not part of business object '" + name + "'");
		}
		SiebelBusComp bc = open.get(comp);
		if (bc == null) {
			bc = new SiebelBusComp(this, server.table(comp));
			open.put(comp, bc);
		}
		return bc;
	}

	public void release() {
		open.clear();
	}
}
