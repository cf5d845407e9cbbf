package com.valredor.connectors.Siebel;

/** 
 * This is a class for containing the constants for ASI.
 */
public class SiebelASIConstants {
	public final static String copyright = "(C) Copyright Acme Software 2003.";
	
	public static String MVL           = "MVL";
	/**
	 * FN is read by both getPropertyName and getFieldName in SiebelAppSpecInfo.
	 */
	public static String FIELDNAME     = "FN";
	public static String LINKFIELDNAME = "LFN";   // field name in the table specified by the parent's Integration Component
	public static String ASSOCIATION   = "Assoc";
	public static String ASSOCNOMVF    = "AssocNoMVF";
	public static String PICKLIST      = "PL";
	/**
	 * The retriever uses this delimiter to split BO and attribute ASI text into key/value tables.
	 */
	public static String ASIDELIMITER  = ";";
	public static String OBJECTNAME    = "ON";
	public static String COMPONENTNAME = "CN";
	public static String VIEWMODE      = "VM";
	public static String PICKLISTKEY   = "PLK";
	public static String RESTRICT      = "Restrict";
	public static String FROM          = "From";
	public static String TO            = "To";
	public static String SOURCEFIELD   = "SF";
	public static String DESTFIELD     = "DF";
	public static String BUSINESSSERVICE = "BSN";
	public static String INTOBJ        = "IO";     
	public static String INTCOMP       = "IC";     
	public static String ASI           = "SiebASI";
	/**
	 * The attribute is flagged only when this key's value is "true", in any case.
	 */
	public static String ISPRIMARYROWID = "PrimaryRowId";
	public static boolean OUTPUTPROP_SET     = true;
	public static boolean OUTPUTPROP_NOTSET  = false;
	public static String BSTYPE     = "BSTYPE";
	/**
	 * Platform-dependent, because it comes from the JVM's line.separator property.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");
	public static final String STACK_TRACE_GARBAGE = " <("; //Text portion in stack trace lines which needs to be stripped for cleanup.
	public static final String PACKAGE_SEPARATOR = ".";
}
