// Stand-in for SAP's Java connector (JCo) repository interface, written from the SAP connector's callers.
package com.sap.mw.jco;

/** The function interfaces of a SAP system. */
public interface IRepository {

	/** The function's interface, or null when the system has no such function. */
	IFunctionTemplate getFunctionTemplate(String name);

	/** The function's parameters in one list (see JCO.MetaData.getFlags), or null. */
	IMetaData getFunctionInterface(String name);

	/** A structure's or table row's fields, or null. */
	IMetaData getStructureDefinition(String name);

	void addFunctionInterfaceToCache(IMetaData functionInterface);

	void addStructureDefinitionToCache(IMetaData structure);
}
