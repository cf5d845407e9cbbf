// Stand-in for SAP's Java connector (JCo) function template interface, written from the SAP connector's callers.
package com.sap.mw.jco;

/** The interface of a function module: its import, export and table parameters (null when none). */
public interface IFunctionTemplate {

	String getName();

	IMetaData getImportParameterList();

	IMetaData getExportParameterList();

	IMetaData getTableParameterList();

	JCO.Function getFunction();
}
