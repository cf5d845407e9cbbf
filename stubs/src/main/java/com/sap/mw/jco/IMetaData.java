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

	default boolean isStructure(int index) {
		return getType(index) == JCO.TYPE_STRUCTURE;
	}

	default boolean isTable(int index) {
		return getType(index) == JCO.TYPE_TABLE;
	}

	/** Whether the field is a parameter of a function's import (export) list. */
	default boolean isImport(int index) {
		return getName().endsWith(".IMPORT");
	}

	default boolean isExport(int index) {
		return getName().endsWith(".EXPORT");
	}

	default boolean isOptional(int index) {
		return false;
	}

	default String getDescription(int index) {
		return "";
	}

	/** The field's offset in a row: the lengths of the fields before it. */
	default int getOffset(int index) {
		int offset = 0;
		for (int i = 0; i < index; i++) {
			offset += getLength(i);
		}
		return offset;
	}

	default int getDecimals(int index) {
		return 0;
	}

	/** The name of the field's JCO.TYPE_ constant. */
	default String getTypeAsString(int index) {
		switch (getType(index)) {
		case JCO.TYPE_DATE: return "DATE";
		case JCO.TYPE_BCD: return "BCD";
		case JCO.TYPE_TIME: return "TIME";
		case JCO.TYPE_NUM: return "NUM";
		case JCO.TYPE_FLOAT: return "FLOAT";
		case JCO.TYPE_INT: return "INT";
		case JCO.TYPE_STRUCTURE: return "STRUCTURE";
		case JCO.TYPE_STRING: return "STRING";
		case JCO.TYPE_TABLE: return "TABLE";
		default: return "CHAR";
		}
	}
}
