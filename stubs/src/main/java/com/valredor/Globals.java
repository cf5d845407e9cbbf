// Stand-in for the broker host's collaboration runtime: the services a collaboration calls,
// here the maps.
package com.valredor;

import Collaboration.BaseCollaboration;
import Collaboration.BusObj;

import CxCommon.BaseRunTimes.RunTimeEntityException;
import CxCommon.CxExecutionContext;
import CxCommon.Dtp.MapExeContext;

import DLM.BaseDLM;

public class Globals {

	private final BaseCollaboration collaboration;

	public Globals(BaseCollaboration collaboration) {
		this.collaboration = collaboration;
	}

	/**
	 * Runs the map (the name of its class) on the object, with the collaboration's properties:
	 * the map's method NAME_map, NAME its simple name; returns its first output object.
	 */
	public BusObj callMap(String mapName, BusObj bo) throws RunTimeEntityException {
		BaseDLM map;
		try {
			map = (BaseDLM) Class.forName(mapName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RunTimeEntityException("MapException", "No map " + mapName + ": " + e);
		}
		map.setConfigProperties(collaboration.getConfigProperties());
		CxExecutionContext ctx = new CxExecutionContext();
		ctx.setContext("MAPCONTEXT", new MapExeContext(collaboration.getClass().getName(), bo));
		Object[] out = map.executeMethod(mapName.substring(mapName.lastIndexOf('.') + 1) + "_map", new Object[] {bo}, ctx);
		return out == null ? null : (BusObj) out[0];
	}
}
