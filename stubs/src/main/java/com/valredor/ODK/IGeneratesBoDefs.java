// Stand-in for the ODK's IGeneratesBoDefs: an ODKAgentBase2 agent that generates definitions.
package com.valredor.ODK;

public interface IGeneratesBoDefs {

	/** Generates the definitions for the node paths; the result's length counts them. */
	ContentMetaData generateBoDefs(String[] paths) throws ODKException;

	/** Returns the definition at the index of the last generateBoDefs. */
	BusObjDef[] getBoDefs(long index) throws ODKException;
}
