// Stand-in for SAP's Java connector (JCo) metadata interface, written from the SAP connector's callers.
package com.sap.mw.jco;

/** The fields of a parameter list, structure or table row: name, type (JCO.TYPE_*), length. */
public interface IMetaData {

	String getName();

	int getFieldCount();

	String getName(int index);

	int getType(int index);

	int getLength(int index);

	/** The row metadata of a structure or table field, else null. */
	IMetaData getMetaData(int index);

	/** The name of the structure of a structure or table field, else null. */
	String getTabName(int index);

	/** The field's index, or -1. */
	int indexOf(String name);
}
