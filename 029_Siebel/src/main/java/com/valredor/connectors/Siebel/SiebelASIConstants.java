package com.valredor.connectors.Siebel;

/** 
 * The SiebelASIConstants interface defines the Constants used in the Connector to 
 * use as keys in the ASI.
 *
 */
public class SiebelASIConstants {
public static final String copyright = "(C) Copyright Example Vendor 2004."; //$NON-NLS-1$
//ASI and Meta Data Constants
	final static public String MVL = "MVL"; //$NON-NLS-1$
	/**
	 * Both getPropertyName and getFieldName in SiebelAppSpecInfo look up this key, so the two
	 * always return the same value.
	 */
	final static public String FIELDNAME = "FN"; //$NON-NLS-1$
	final static public String LINKFIELDNAME = "LFN"; //$NON-NLS-1$
	final static public String ASSOCIATION = "Assoc"; //$NON-NLS-1$
	final static public String ASSOCNOMVF = "AssocNoMVF"; //$NON-NLS-1$   -- MVL set in parent level
	final static public String PICKLIST = "PL"; //$NON-NLS-1$
	/**
	 * Splits the raw ASI text into key/value entries for both the object and each attribute.
	 * Changing it changes how every stored ASI is parsed.
	 */
	final static public String ASIDELIMITER = ";"; // default delimiter of ASIs //$NON-NLS-1$
	final static public String OBJECTNAME = "ON"; //$NON-NLS-1$
	final static public String COMPONENTNAME = "CN"; //$NON-NLS-1$
	final static public String VIEWMODE = "VM"; //$NON-NLS-1$
	final static public String PICKLISTKEY = "PLK"; //$NON-NLS-1$
	final static public String RESTRICT = "Restrict"; //$NON-NLS-1$
	final static public String FROM = "From"; //$NON-NLS-1$
	final static public String TO = "To"; //$NON-NLS-1$
	final static public String SOURCEFIELD = "SF"; //$NON-NLS-1$
	final static public String DESTFIELD = "DF"; //$NON-NLS-1$
	final static public String BUSINESSSERVICE = "BSN";	 //$NON-NLS-1$
	final static public String INTOBJ = "IO"; //$NON-NLS-1$
	final static public String INTCOMP = "IC";	 //$NON-NLS-1$
	final static public String ASI = "SiebASI"; //$NON-NLS-1$
	/**
	 * The attribute ASI value is compared with TRUE ignoring case. Any other value, or no entry,
	 * leaves isPrimaryRowId unchanged.
	 */
	final static public String ISPRIMARYROWID = "PrimaryRowId"; //$NON-NLS-1$
	final static public String BSTYPE = "BSTYPE"; //$NON-NLS-1$
	/**
	 * These two flags are not final, so any class can reassign them at runtime.
	 */
	static public boolean OUTPUTPROP_SET = true; 
	static public boolean OUTPUTPROP_NOTSET = false; 
	/**
	 * Read once when the class loads, so it follows the platform the JVM runs on.
	 */
	final static public String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	final static public String STACK_TRACE_GARBAGE = " <("; //$NON-NLS-1$
	final static public String PACKAGE_SEPARATOR = "."; //$NON-NLS-1$
	//created to be cleared for globalization
	final static public String TRUE  = "true"; // Don't translate; //$NON-NLS-1$
	final static public String FALSE = "false"; // Don't translate; //$NON-NLS-1$
	final static public String NONE  = "NONE"; // Don't translate; //$NON-NLS-1$
	/**
	 * Held as a string because it is compared or passed as text, not as a number.
	 */
	final static public String FIVE  = "5"; // Don't translate; the numeric representation of trace level 5 //$NON-NLS-1$
	final static public String ONE = "1"; // Don't translate for TB enumerator //$NON-NLS-1$
	final static public String ZERO = "0"; // Don't translate for TB enumerator //$NON-NLS-1$
	/**
	 * Uses SimpleDateFormat pattern letters: month/day/year with a 24-hour clock, e.g. 03/07/2004
	 * 14:05:09.
	 */
	final static public String Default_DateFormat = "MM/dd/yyyy HH:mm:ss"; // Don't translate //$NON-NLS-1$
	final static public String DEFAULT_LANGCODE = "enu"; // Don't translate //$NON-NLS-1$
// Connector Property Names
	public final static String ApplicationUserName = "ApplicationUserName"; //$NON-NLS-1$
	public final static String ApplicationPassword = "ApplicationPassword";  //$NON-NLS-1$
    public final static String ConnectString = "ConnectString"; //$NON-NLS-1$
	public final static String EventProcessingSupport = "EventProcessingSupport"; //$NON-NLS-1$
	public final static String SiebelVersion = "SiebelVersion"; //$NON-NLS-1$
	public final static String PollQuantity = "PollQuantity"; //$NON-NLS-1$
	public final static String DateFormat = "DateFormat"; //$NON-NLS-1$
	public final static String SupportNameValuePair = "SupportNameValuePair"; //$NON-NLS-1$
	public final static String PollAttributeDelimiter = "PollAttributeDelimiter"; //$NON-NLS-1$
	public final static String DataBeanPoolSize = "DataBeanPoolSize"; //$NON-NLS-1$
	public final static String SiebelLanguageCode = "SiebelLanguageCode"; //$NON-NLS-1$
	public final static String ArchiveProcessed = "ArchiveProcessed"; //$NON-NLS-1$
// Types of the records being inserted or updated in Siebel Event Tables
	public final static String CONNECTERRORS = "ConnectErrors"; //$NON-NLS-1$
//data types within the Siebel Event Tables
	public final static String IBMEvents = "IBM Events"; //$NON-NLS-1$
	public final static String IBMArchive = "IBM Archive"; //$NON-NLS-1$
	public final static String CWEvents = "CW Events"; //$NON-NLS-1$
	public final static String CWArchive = "CW Archive"; //$NON-NLS-1$
// Field names within the Siebel Event Tables
	public final static String EVT_ID = "Event Id"; //$NON-NLS-1$
	public final static String EVT_OBJNAME = "Object Name"; //$NON-NLS-1$
	public final static String EVT_OBJKEY = "Object Key"; //$NON-NLS-1$
	public final static String EVT_OBJVERB = "Object Verb"; //$NON-NLS-1$
	public final static String EVT_PRIORITY = "Priority"; //$NON-NLS-1$
	public final static String EVT_STATUS = "Status"; //$NON-NLS-1$
	public final static String EVT_EVTTS = "Event Ts"; //$NON-NLS-1$
	public final static String EVT_DESC = "Description"; //$NON-NLS-1$
	public final static String EVT_CONNID = "Connector Id"; //$NON-NLS-1$
	public static final String SPECIALCHAR = "SpecialChar";//$NON-NLS-1$
	public static final String REPLACEWITH = "ReplaceWith";//$NON-NLS-1$

}
