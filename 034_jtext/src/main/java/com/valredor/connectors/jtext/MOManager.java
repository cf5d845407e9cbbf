package com.valredor.connectors.jtext;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;

import com.valredor.connectors.jtext.ftp.FTPWrapper;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

/**
 * This class is used as a manager of Event folders, archive folders and
 * set of other configuration and properties for each of the Monitored folder.
 */

public class MOManager {
	public final static String COPYRIGHT = "(C) Copyright Acme Ltd 2003.";

	/**
	 * The PROP_ constants below pick their names by position in this array, so inserting or
	 * removing an entry shifts every constant after it. Add new names at the end and give the new
	 * constant the next index.
	 */
	private static String[] propNames = {
		
		"ArchiveDir",
		"SuccessArchiveExt",
		"FailArchiveExt",
		
		"EventDir",
		"EventExt",
		"EndBODelimiter",
		
		"OutputDir",
		"OutputExt",
		"OutputFileName",
		
		"FileSeqEnabled",
		"EventFormat",
		"OutputFormat",

		"UnsubscribedArchiveExt",
		"OriginalArchiveExt",
		"PartialArchiveExt",
		
		"EventDataHandler",
		"OutputDataHandler",
		"DataEncoding",
		
		"FTPUserId",
		"FTPPassword",
		"FTPLocalEventDir",
		
		"FTPRenameExt",
		"FTPEventFileMask",
	    "FTPOSPlatform",
	    
		"FTPArchiveDir",
		"StagingDir",
	    "FTPFileListingFormat",
	    
	    "IncludeEndBODelimiter",
	    "FTPPollTerminateIfServerDown",
	    "FTPRequestTerminateIfServerDown",
	    
	    "FTPKeepConnectionOpen",
	    "FTPGetQuantity",
	    "FTPTransferType",
	    
	    "DataProcessingMode",
	    "FixedBOSize",
	    "EndOfFileDelimiter",
	    
	    "FTPDataStructure",
	    "MVSSiteCommand",
	    "LargeObject"

	};
	
		
	public static String PROP_ARCHIVE_DIR									= propNames[0];
	public static String PROP_EXT_SUCCESS_ARCHIVE							= propNames[1];
	public static String PROP_EXT_FAIL_ARCHIVE								= propNames[2];
	
	public static String PROP_EVENT_DIR										= propNames[3];
	public static String PROP_EXT_EVENT										= propNames[4];
	public static String PROP_END_BO_DELIMITER								= propNames[5];
	
	public static String PROP_OUTPUT_DIR									= propNames[6];
	public static String PROP_EXT_OUTPUT									= propNames[7];
	public static String PROP_OUT_FILE_NAME									= propNames[8];	
	
	public static String PROP_FILE_SEQ_ENABLED								= propNames[9];
	public static String PROP_EVENT_FORMAT									= propNames[10];
	public static String PROP_OUTPUT_FORMAT									= propNames[11];
	public static String PROP_EXT_UNSUB_ARCHIVE                             = propNames[12];
	public static String PROP_EXT_ORIG_ARCHIVE                              = propNames[13];
	public static String PROP_EXT_PARTIAL_ARCHIVE                           = propNames[14];
	public static String PROP_EVENT_DATAHANDLER                             = propNames[15];
	public static String PROP_OUTPUT_DATAHANDLER                            = propNames[16];
	public static String PROP_DATA_ENCODING									= propNames[17];
	public static String PROP_FTP_USER_ID									= propNames[18];
	public static String PROP_FTP_PASSWORD									= propNames[19];
	public static String PROP_FTP_LOCAL_EVENT_DIR							= propNames[20];

	public static String PROP_FTP_RENAME_EXT            					= propNames[21]; 
	public static String PROP_FTP_EVENT_FILE_MASK							= propNames[22];
	public static String PROP_FTP_OS_PLATFORM								= propNames[23];
	public static String PROP_FTP_ARCHIVE_DIR								= propNames[24];
	public static String PROP_STAGING_DIR									= propNames[25];
	public static String PROP_FTP_FILE_LISTING_FORMAT						= propNames[26];
	public static String PROP_INCLUDE_ENDBODELIMITER						= propNames[27];
	public static String PROP_FTP_POLL_TERMINATE_IF_SERVER_DOWN 			= propNames[28];
	public static String PROP_FTP_REQUEST_TERMINATE_IF_SERVER_DOWN 			= propNames[29];
	public static String PROP_FTP_KEEP_CONNECTION_OPEN 						= propNames[30];
	public static String PROP_FTP_GET_QUANTITY 								= propNames[31];
	public static String PROP_FTP_TRANSFER_TYPE        						= propNames[32];
	
	public static String PROP_DATA_PROCESSING_MODE							= propNames[33];
	public static String PROP_FIXED_BO_SIZE									= propNames[34];
	public static String PROP_END_OF_FILE_DELIMITER							= propNames[35];
	
	public static String PROP_FTP_DATA_STRUCTURE							= propNames[36];
		
	public final static String TEXT_DATA_PROCESSING_MODE					= "Text";
	public final static String BINARY_DATA_PROCESSING_MODE					= "Binary";
	public final static String RECORD_TRANSFER_MODE							= "Record";
	public final static String FILE_TRANSFER_MODE							= "File";
	
	public final static String PROP_MVS_SITE_COMMAND						= propNames[37];
	
	public final static String PROP_LARGE_OBJECT							= propNames[38];	
	
	/**
	 * All state is static and shared, and configure() replaces every list and map.
	 */
	protected static ConnectorBase mConnectorBase = null;					// reference to our ConnectorBase for generic connector support
	private static String mConnectorName = null;							// ConnectorName
	private static String moPrefix = null;									//The Connector name appended to MO_ 

	private static HashMap propList = null;									// HashMap: ConfigPropName(key) -> ConfigPropValue(value) in defined MOs
	private static ArrayList moList = null;									// ArrayList which has names of all the MOs being monitored
	private static ArrayList boList = null;									// ArrayList which has names of all the BOs being monitored/supported
	private static HashMap eventMOList=null;								// HashMap: EventDir.EventExt(key) -> MONAme
	private static HashMap eventMaskList=null;								// HashMap: FTPLocalDir.FTPEventMask(key) -> MOName
	public final static int EVENT_DIR_LIST = 1;							
	public final static int EVENT_MASK_LIST = 2;
	public static final String FILE_LITERAL = "file";
	public static final String PROTOCOL_DELIM = "://";
	private static final String FORWARD_SLASH = "/";
	private static final String BACKWARD_SLASH = "\\";
	private static final String FILE_PROTOCOL_ID = "file:"; // length 5
	/**
	 * getDirOutFromURL removes at most this many leading slashes after "file:".
	 */
	private static final int    FILE_PROTO_SEP_LEN = 3;

	/**
	 * Constructor: Prevents instantiation of MOManager.
	 */
	private MOManager() {
	}


	/**
	 * Determines and stores the list of subscribed MOs and BOs.
	 */
	public static void configure(ConnectorBase connectorBase) throws Exception { 
		moList = new ArrayList();
		boList = new ArrayList();
		propList = new HashMap();
		eventMOList = new HashMap();
		eventMaskList = new HashMap();
		
		mConnectorBase = connectorBase;
		
		// determine the Connector name
		mConnectorName = JavaConnectorUtil.getConfigProp("ConnectorName");
		// get ALL known BOs, then separate MOs from BOs. Start by getting a list of BOs registered in Repository.
		String[] allsubBODefs = ConnectorUtil.getAllKnownBusinessObjectNames();
		
		// check each registered BO to determine whether it is a subscribed MO or BO.
		moPrefix = "MO_" + mConnectorName + "_";
		// Names starting with "MO_" are MOs. They are kept only when they contain
		// "MO_<ConnectorName>_"; any other MO is logged as belonging to another connector and
		// ignored. Every other name is a BO.
		for (int i=0; i<allsubBODefs.length; i++) {
			// if a Business Object Name starts with MO_ it is an MO, so add it to moList
			if (allsubBODefs[i].startsWith("MO_")) {
				if (allsubBODefs[i].indexOf(moPrefix) >= 0)
				{
					moList.add(allsubBODefs[i]);
				}
				else
				{
					// otherwise this MO belongs to another connector, warn the user and continue
					Workbin2.generateAndLogMsg(107001, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {allsubBODefs[i], mConnectorName});
				}
			}
			// else, since it didn't start with MO_ it is a BO, so add it to boList
			else {
				boList.add(allsubBODefs[i]);
			}
		}
		
		// ensure that at least one MO exists (else we have no MOs configured!)
		if(moList.size() == 0)
		{
			String msg = Workbin2.generateMsg(107017, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			throw new Exception(msg);
		}

		// get all of the MO attributes and their values, so we can store them in propList
		
		for (int i=0; i<moList.size(); i++) {
			// determine the MO name
			String mobj = (String)moList.get(i);
			// get the defaults for this MO
			parseMOAttrs(mobj, null);
			// dump the MO
			if(JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5,dumpAllMOAttributes(mobj));
			else if(JavaConnectorUtil.isTraceEnabled(3))
				JavaConnectorUtil.traceWrite(3,ConnectorUtil.NEWLINE+"\t  MO = "+mobj);
		 
		}
		
		// Each MO's event location must map to exactly one MO. A duplicate key aborts configure()
		// with an exception.
		updateEventDirList();		
		
		// ensure that at least one BO is Subscribed (else we have no BOs to process!)
		if(boList.size() == 0)
		{
			String msg = Workbin2.generateMsg(107018, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			throw new Exception(msg);
		}
		
	}


	/**
	 * Called by MOManager.configure() to recursively parse each of the MOs and determine
	 * their corresponding attributes and assign default values to each attribute.
	 */
	private static void parseMOAttrs(String mo, String level) {
		try {
			BusinessObjectInterface boi = JavaConnectorUtil.createBusinessObject(mo);
			// Get the attribute count.
			int maxAttribute = boi.getAttrCount();
			// Loop through all of the attributes.
			for( int i = 0; i < maxAttribute; i++)
			{
				// determine the child's name and the full name of the parent/child attribute
				String child = boi.getAttrName(i);
				
				String hierAttr;
				// level is null only on the outer call. Keys are "MO.attr" at the top and
				// "MO.attr.subattr" one level down, with each recursive call passing the parent's
				// key as its level.
				if (level == null) // first time in
					level = mo;
				hierAttr = level  + "." + child;
				// determine the data type and default value of the child attribute
				CxObjectAttr attrDesc = boi.getAttrDesc(i);
				// The event id attribute is skipped, so it never appears in propList.
				if (!attrDesc.isObjectEventIdAttr())
				{
					// parse object type attributes into their attribute.subattrbutes
					String type = "";
					if (attrDesc.isObjectType()) {
						type = attrDesc.getTypeName();
					}
					else {
						if (boi.isIgnore(i) || boi.isBlank(i))
							type = boi.getDefaultAttrValue(i);
						else
							type = boi.getDefaultAttrValue(i);
					}
					
					// A duplicate key is logged with the old and new values. The put below still
					// overwrites it, so the value parsed last wins.
					if (propList.containsKey(hierAttr)) {
						String msg = (String) propList.get(hierAttr);
						Workbin2.generateAndLogMsg(107002, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] { hierAttr, msg, type });
					}
					propList.put(hierAttr, type);
					
					// parse the sub-attributes too
					if (attrDesc.isObjectType())
						parseMOAttrs(attrDesc.getTypeName(), hierAttr);				
				}
			}
		}
	    catch (Exception e) {
	      Workbin2.generateAndLogMsg(107003, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	      							new String[] { mo, ConnectorUtil.getExceptionMsg(e)}) ;
	    }
	}


	/**
	 * Gets the MO name of a BO if there is an instance of a MO subscribed,
	 * optionally falling back to the Default MO.
	 * 
	 * @return MONAME, or null if none is found.
	 * @param String boName
	 */
	private static String getMOForBO(String boName, boolean checkForDefault)
	{
		// determine the ConnectorName from the parameters
		String mo = moPrefix + boName;
		
		// if this MO is Subscribed, return the MO
		int idx = moList.indexOf(mo);
		if (idx >= 0)
			return (String)moList.get(idx);
		// else check for a Default MO
		else if (checkForDefault) {
			// determine the ConnectorName from the parameters and try to find the Default MO
			mo = moPrefix + "Default";
			
			// if the Default MO is Subscribed, return the Default MO
			int default_idx = moList.indexOf(mo);
			if (default_idx >= 0)
				return (String)moList.get(default_idx);
			// else, no record for this MO nor a Default
			else
				return null;
		}
		else {
			return null;
		}
		
	}


	/**
	 * Gets the value of the requested MO configuration property.
	 * <pre>
	 * MOs be subscribed to are defined as:
	 *     MO_ConnectorName_BOName
	 * </pre>
     * @return property value.
     * @param String boName
     * @param String attr
	 */
	 public static String getMOConfigValue(String BOname, String attr) {
	 	
		// moPrefix is null until configure() or debug_configure() has run.
		if (BOname == null || attr == null || moPrefix == null) {
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		String propName = new String("");
		
		// If the parameter BOName passed is already MOName return the appropriate value 
		// by retrieving from the propList.
		if(BOname.indexOf(moPrefix) != -1)
		{
			propName = BOname + "." + attr;
		}
		else
		{
			// determine the MO name and property name from the parameters
		 	propName = getMOForBO(BOname, true) + "." + attr;
		}
		// check our propList for the value
		Object prop = propList.get(propName);
		
		// we found the correct value, so return it
		if (prop != null)
			return (String)prop;
		// else - we did NOT find the correct value
		else {
			// if we didn't have default MO, then fail
			if (BOname.equals("Default"))
				return null;
			// else, try to find the attribute in the Default MO
			else
				return getMOConfigValue("Default", attr);
		}
		
	}
	 
	/**
     * getMOConfigValue : This method returns the property value of the MO
     * registered for the given event directory and extension.
     * 
     * @param String boName
     * @param String baseObj
     * @param String attr
     */
    public static String getMOConfigValue(String boName, String baseObj, String attr){
    	String prop = null;
    	String propName=null;
    	if(null != boName){
    		propName = new String("");
	    	
    		// An empty or null baseObj gives the key "boName.", matching MOs keyed with an empty
    		// extension.
    		if(null!=baseObj && 0!=baseObj.compareTo("")){
	    		propName=boName+"."+baseObj;
	    	}else{
	    		propName=boName+".";
	    	}
    		
    		String moName=null;
	    	// A boName starting with "ftp" (case-insensitive) is looked up in the mask list,
	    	// anything else in the event dir list. A miss is logged and null is returned.
	    	if(boName.toLowerCase().startsWith("ftp")){
	    		if(null == eventMaskList){
		    		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		    	}
	    		moName = (String)eventMaskList.get(propName);
			}else{
				if(null == eventMOList){
		    		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		    	}
				moName=(String)eventMOList.get(propName);
			}
	    	
	    	if (null==moName){
			    Workbin2.generateAndLogMsg(107004, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			    							new String[] {boName, baseObj});			    
			}else{
			    prop=MOManager.getMOConfigValue(moName,attr);
			}
    	}//end if
    	
    	return prop;
    }

	 /**
     * Returns the names of all of the MOs in this Connector.
     * Use caution when using this method. Any value that was
     * retrieved from the MO names should be validated
     * before being used by the Agent.
     * @return Iterator containing the MO names.
     */
    public static Iterator getAllSubscribedMOs(){
    	if (null==moList) {
    		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
    	// This iterates the live list, so remove() on the iterator changes moList itself.
    	return(moList.iterator());
    }
	
	
	/**
	 * Returns the names of all of the BOs in this Connector.
	 * Use caution when using this method. Any value that was
	 * retrieved from the BO names should be validated
	 * before being used by the Agent.
	 * @return Iterator containing the BO names.
	 */
	public static Iterator getAllSubscribedBOs()
	{
		if (null==boList){
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		return(boList.iterator());
	}


	/**
	 * Gets the list of all the Business Objects that are linked to a MO
	 * for which we need to look for its events and process.
	 * @param String mo (Monitored Object Name)
	 *
	 * @return Iterator over the BO names.
	 */
	public static Iterator getAllBOsForThisMO(String mo) {
		if ((boList == null) || (mo == null))
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

		ArrayList alb = new ArrayList();
		
		// go through boList to see which ones are linked to this passed in MO.
		for(int i=0; i<boList.size(); i++) {
			// check currBO to see if it is linked to the MO passed in
			String currBO = (String)boList.get(i);
			// A BO without its own MO is attached to the Default MO. Asking for the Default MO
			// returns every such BO.
			String correspondingMO = getMOForBO(currBO, true);

			if (correspondingMO != null && correspondingMO.equals(mo)){
				alb.add(currBO);
			}
		}
		return (alb.iterator());
	}

	
	/**
	 * Determines whether the passed BO is Subscribed to for this particular event type
	 * 
	 * @return Subscription state.
	 * @param boName Business Object Name
	 * @param verb	Event Type
	 */
	public static boolean isSubscribedBO(String boName, String verb) {
		
		if (null==boName || boName.equals("") || mConnectorBase==null){
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		// first, determine if the agent is even subscribed to this BO...ECC subscriptions are local, so this is usually true
		boolean ccSubscribed = mConnectorBase.isSubscribed(boName, verb);
		// next, determine if the BO is registered
		boolean coSubscribed = isRegistered(boName);
		// return true ONLY if the BO is subscribed AND registered
		return (ccSubscribed && coSubscribed);
	}
	
	/**
	 * Determines if a BO is registered
	 *   
	 * @return registration status.
	 * @param String boName
	 */
	public static boolean isRegistered(String boName) {
		
		if (boList == null || boName == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		return (boList.contains(boName));
	}


	/**
	* To display the currently configured values of all a MO config fields.
	* String buffer is returned to the caller for the same.	
    *
    * @param String boName
	* @return String buffer
	*/
	public static String dumpAllMOAttributes(String boName) {
	
		if (propList == null || boName == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		StringBuffer dump;
	
		TreeSet sortedTree = new TreeSet(propList.keySet());
		Iterator iter = sortedTree.iterator();
		dump = new StringBuffer();
		dump.append(ConnectorUtil.NEWLINE + "MO = " + boName);

		while (iter.hasNext())
		{
			String key = (String) iter.next();
			// This is a prefix match, so dumping "MO_X_Ord" also lists keys of "MO_X_Orders". The
			// TreeSet gives natural string order.
			if (key.startsWith(boName))
				dump.append(ConnectorUtil.NEWLINE + "\t- " + key + " = " + (String)propList.get(key));
		}
		return dump.toString();
	}
	
	/**
	 * For Junit testing only
	 * @param key
	 * @param val
	 */
	public static void debug_setAttribute(Object key, Object val) {
			
		if (propList == null || key == null || val == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		propList.put(key, val);
	
	}

	/**
	 * For Junit testing only
	 */
	public static void debug_configure() {
		moList = new ArrayList();
		boList = new ArrayList();
		propList = new HashMap();
		eventMOList = new HashMap();	
		// eventMaskList, mConnectorBase and mConnectorName are left as they were. After this call
		// alone eventMaskList is null, and mask-list lookups through getMONameFromList throw.
		moPrefix = "MO_" + "JTextConnector" + "_";
	
	}
	
	/**
	 * For Junit testing only
	 * @param mo
	 * @param eventExt
	 * @param arch
	 */
	public static void debug_setArchiveDir(String mo, String eventExt, String arch) {
			
		if (null==eventMOList){
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		String moEvent = mo + "." + eventExt;
		// The stored value is what getMOName returns for the key "mo.eventExt".
		eventMOList.put(moEvent, arch);
	}
	
	/**
	 * For Junit testing only
	 * @param mo
	 */
	public static void debug_setMoList(String mo) {
			
		if (null==moList){
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		if(!moList.contains(mo))
			moList.add(mo);
	}
	
	/**
	 * For Junit testing only
	 * @param boName
	 * @param checkForDefault
	 */
	public static String debug_getMOForBO(String boName, boolean checkForDefault)
	{
		if (null==moList){
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		// determine the ConnectorName from the parameters
		String mo = moPrefix + boName;
		
		// if this MO is Subscribed, return the MO
		int idx = moList.indexOf(mo);
		if (idx >= 0)
			return (String)moList.get(idx);
		// else check for a Default MO
		else if (checkForDefault) {
			// determine the ConnectorName from the parameters and try to find the Default MO
			mo = moPrefix + "Default";
			
			// if the Default MO is Subscribed, return the Default MO
			int default_idx = moList.indexOf(mo);
			if (default_idx >= 0)
				return (String)moList.get(default_idx);
			// else, no record for this MO nor a Default
			else
				return null;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * This method scans the whole MO list and creates a mapping
	 * between Event Directory & Event Extension (or FTP file mask) <-> MO which
	 * monitors that pair. If the list does not contain this value, it is added in the 
	 * list else an Exception is thrown.
	 * 
	 * @throws Exception
	 */
	private static void updateEventDirList() throws Exception {
		
		// Scanning the complete list of MOs.
		Iterator it = moList.iterator();
		JavaConnectorUtil.traceWrite(3, "\t"+" MOManager :: Updating EventDirList.");
		String eventDirKey=null;
		while(it.hasNext())
		{
			eventDirKey=null;
			String moName=(String)it.next();
			if(null != moName)
			{
				// See if the event dir start with FTP Scheme.
				String eventDir=getMOConfigValue(moName,PROP_EVENT_DIR);
				if(null == eventDir)
				{
					String msg = Workbin2.generateMsg(107035, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
														new String [] {moName});
					throw new Exception(msg);
				}
				if(!eventDir.toLowerCase().startsWith("ftp"))
				{
					// it now has to be absolute dir-format (protocol=file Or nothing)					
					// Check to see if we have file protocol in place
					if(eventDir.toLowerCase().startsWith(FILE_PROTOCOL_ID))
					{
						String dirURL = getDirOutFromURL(eventDir);
						if(null != dirURL)
						{
							eventDirKey = dirURL + "." + getMOConfigValue(moName,PROP_EXT_EVENT);
						}
					}
					else
					{
						eventDirKey = getMOConfigValue(moName,PROP_EVENT_DIR)+"."+getMOConfigValue(moName,PROP_EXT_EVENT);
					}					
					if(!eventMOList.containsKey(eventDirKey))
					{
						eventMOList.put(eventDirKey,moName);				
					}
					else// throw Exception
					{	
						String msg = Workbin2.generateMsg(107019, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String [] {eventDirKey,(String)eventMOList.get(eventDirKey),moName});
						throw new Exception(msg);				
					}
				}
				else
				{
					// For FTP event dirs, a non-empty file mask keys the MO in eventMaskList as
					// "<FTPLocalEventDir>.<FTPEventFileMask>".
					String maskName=getMOConfigValue(moName,PROP_FTP_EVENT_FILE_MASK);
					if(maskName!=null && !(maskName.compareTo("")==0))
					{
						// File mask present: key on FTPLocalEventDir.FTPEventFileMask
						eventDirKey=getMOConfigValue(moName,PROP_FTP_LOCAL_EVENT_DIR)+"."+getMOConfigValue(moName,PROP_FTP_EVENT_FILE_MASK);						
						if(!(eventMaskList.containsKey(eventDirKey)))
						{							
							eventMaskList.put(eventDirKey,moName);
						}
						else
						{
							String msg = Workbin2.generateMsg(107020, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String [] {getMOConfigValue(moName,PROP_FTP_LOCAL_EVENT_DIR),(String)eventMaskList.get(eventDirKey),moName});
							throw new Exception(msg);
						}
					}
					 else
					{
						// Without a mask, the FTP MO is keyed by "<FTPLocalEventDir>.<EventExt>"
						// in eventMOList. That is the same map as local event dirs, so the two
						// kinds can collide and fail configure().
						eventDirKey=getMOConfigValue(moName,PROP_FTP_LOCAL_EVENT_DIR)+"."+getMOConfigValue(moName,PROP_EXT_EVENT);					
						if(!(eventMOList.containsKey(eventDirKey)))
						{							
							eventMOList.put(eventDirKey,moName);													
						}
						else
						{
							String msg = Workbin2.generateMsg(107021, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String [] {getMOConfigValue(moName,PROP_EVENT_DIR),(String)eventMOList.get(eventDirKey),moName});
							throw new Exception(msg);							
						}						
					}
				}
				
			}
		}
	}
	

	/**
	 * Forms the event MO name at run time.
	 * Dir.ext will form the key.
	 * @return the MO name, or null if none is registered
	 */
	public static String getMOName(String archDir, String ext, int listType)
	{
		String propName = new String("");
		String retName = null;
		// determine the EventDIr and Extension from the parameters
		if (null!=ext && (0!=ext.compareTo(""))) {
			propName = archDir + "." + ext;
		}
		else {
			propName = archDir + ".";
		}
		
		// Any listType other than EVENT_MASK_LIST is treated as the event dir list.
		if (listType == EVENT_MASK_LIST)
		{
			if(eventMaskList !=null && eventMaskList.containsKey(propName))
			{
				retName = (String)eventMaskList.get(propName);
			}
		}
		else // EVENT_DIR_LIST
		{
			if(eventMOList !=null && eventMOList.containsKey(propName))
			{
				retName = (String)eventMOList.get(propName);
			}
		}
		
		if (null==retName) //Search with replacement of slashes
		{
			retName = getMONameFromList(listType,replaceSlashType(propName));
		}		

		if (null==retName) //Search with differt qualifying char.
		{
			propName = getEventKey(archDir+File.separator,ext);
			retName = getMONameFromList(listType,propName);
		}
		return retName;
	}

	
	/**
	* This method scans the whole MO list and checks that each MO has
	* an OutputFileName which is unique (unless it is "Native") and,
	* if absolute, lies in an existing writable directory.
	* @return boolean
	*/
	public static boolean checkUniqueOutputFile() {
	
	if (moList == null)
	{
		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
	}
	String out,msg,mo;
	ArrayList alOut = new ArrayList();
	
	
	// Scanning the complete list of MOs.
	Iterator it = moList.iterator();
	JavaConnectorUtil.traceWrite(4, " MOManager :: Checking outputFileName attribute");
	while(it.hasNext())
	{
	    mo=(String)it.next();
	    out=getMOConfigValue(mo,PROP_OUT_FILE_NAME);
		// The first MO with no OutputFileName ends the scan with false.
		if(null==out || out.compareTo("")==0)
		{
			Workbin2.generateAndLogMsg(107005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			new String[] { mo });
			
			return false;
		}
		
		// "Native" (case-insensitive) is exempt from the uniqueness rule. Any other name may
		// appear in only one MO.
		if(!alOut.contains(out) && out.compareToIgnoreCase("Native") != 0)
		{
			try
			{
				 File f=new File(out);			
	
				 // Only absolute names are checked, and their parent directory must exist and be
				 // writable. Relative names are only tested for uniqueness.
				 if(f.isAbsolute())
				 {
				 	if(!f.getParentFile().exists() || !f.getParentFile().canWrite())
				 	{
				 		msg = Workbin2.generateMsg(107022, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				 								new String[] { out, f.getParent() });
				 		throw new Exception(msg);
				 	}
					alOut.add(out);
				}
				else
				{
					alOut.add(out);				  	
				}
			}
			catch(Exception e)
			{
			   Workbin2.generateAndLogMsg(107006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			      						  new String[] { e.getMessage(), mo });
			   return false;
			}
		}
		else
		{
			if (out.compareToIgnoreCase("Native") != 0) {
			   Workbin2.generateAndLogMsg(107007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			   							  new String[] { mo });
			
				return false;
			}
		}
	}//end while
	JavaConnectorUtil.traceWrite(4,	" MOManager :: outputFileName attribute check done.");
	return true; 
	}
	
	
	
	/**
	* This method is default method for checking whether a MO config property
    * is a valid directory or not
    * @return boolean
    */
	private static boolean checkConfigProp(String prop) {
		if(moList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		String msg,propValue;		
		
		for (int i=0; i < moList.size(); i++) {

			// retrieve each of the MOs
			try
			{
 			    String moName = (String)moList.get(i);
				// determine whether this event property exists
				propValue = getMOConfigValue(moName, prop);
				
				// if it exists, determine whether it is a valid directory.
				if (propValue != null && propValue.compareTo("") != 0) 
				{
					// If it is an FTP prop, there is no need for File checking.
					if(!propValue.toLowerCase().startsWith("ftp") ) 	
					{
						// First Check if it is file protocol.
						if(propValue.toLowerCase().startsWith(FILE_PROTOCOL_ID) ) 	
						{
							propValue= getDirOutFromURL(propValue);
						}
						File f=new File(propValue);
						// Only existence is checked, not whether it is a directory or writable.
						if(!f.exists()) // Not File or Directory. Could have permission prob. so leave it out.
						{														
							msg = Workbin2.generateMsg(107024,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
														new String[] {propValue, prop, moName });
							throw new Exception(msg);
						    
						}
					}
				}
				else // Got null directory
				{				
					msg = Workbin2.generateMsg(107023, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
												new String [] {prop, moName});
					throw new Exception(msg);
				}
			
			}
			catch(Exception e)
			{
				Workbin2.generateAndLogMsg(107008,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									 			new String[] {e.getMessage() });
				return false;
			}
		}
		return true;
	}
	
	
	/**
	* This method checks whether all the configured directory
	* like ArchiveDir, Output, Event are correct or Not.
	* @return boolean
	*/
	public static boolean checkConfigDirs() {
	  
	  JavaConnectorUtil.traceWrite(4, " MOManager :: Checking MO directory attribute.");
	  
	  // Getting different configured properties. Eventdir and OutputDir are Imp. for sure.
	  // Only when archving is not disabled, ArchiveDir giles are checked.
	  String anser = JavaConnectorUtil.getConfigProp("ArchivingEnabled");
  	  String[] configProps;
  	  // Only "false" (case-insensitive) disables archiving. A missing or any other value keeps
  	  // ArchiveDir in the list.
  	  if(null!=anser && anser.equalsIgnoreCase("false"))
  	  {
  	  	configProps = new String [] {PROP_EVENT_DIR, PROP_OUTPUT_DIR};
  	  }
  	  else
  	  {
  	  	configProps = new String [] {PROP_EVENT_DIR, PROP_OUTPUT_DIR, PROP_ARCHIVE_DIR};
  	  }
	  
	  for(int i=0; i<configProps.length; i++)
	  {
	  	if(!(checkConfigProp(configProps[i])))
		{
			return false;
		}
  	  }
  	  JavaConnectorUtil.traceWrite(4, " MOManager :: directory attribute check done.");
  	  return true;
  	}
  
 /**
 * This method checks that all archive extensions are configured
 * for every MO when archiving is enabled.
 *
 * @return boolean FALSE if any field is found to be incorrect, TRUE otherwise.
 */
  public static boolean checkArchiveExts() {
  

   JavaConnectorUtil.traceWrite(4, " MOManager :: Checking archive extension attributes.");

   if (null==moList){
      throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
   }

   String anser = JavaConnectorUtil.getConfigProp("ArchivingEnabled");
   // This uses the same rule as checkConfigDirs: archiving counts as enabled unless
   // ArchivingEnabled is "false". All five extensions are then required for every MO.
   if (null==anser || !anser.equalsIgnoreCase("false"))
   {
   
       String[] configProps = new String [] 
	   {PROP_EXT_FAIL_ARCHIVE, 
	    PROP_EXT_ORIG_ARCHIVE,
	    PROP_EXT_PARTIAL_ARCHIVE, 
	    PROP_EXT_SUCCESS_ARCHIVE, 
	    PROP_EXT_UNSUB_ARCHIVE};
       String out = null;
       
       // Scanning the complete list of Monitoring Customer Objects.
       for (int i=0; i<moList.size(); i++) {
           try {
	       // retrieve each of the MOs
	       String mo = (String)moList.get(i);
	       for(int j=0; j<configProps.length; j++)
	       {
	       	   out = getMOConfigValue(mo,configProps[j]);
	       	   // null or empty string is an error always
	       	   if ((null == out) || (0 == out.compareTo(""))) {
	       	     String msg = Workbin2.generateMsg(107023, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	       								new String [] {configProps[j], mo});
    		     throw new Exception(msg);
	       	   }
               }
    	    }
    	    catch (Exception e) {
    	    	JavaConnectorUtil.logMsg(e.getMessage());
       	        return false;
       	    }         
       }
   }//end if
   else
   {
   	JavaConnectorUtil.traceWrite(4, " MOManager :: Archiving disabled :: No further archive checks required");
   	    return true; // no further checks required since archiving is disabled
   }
   JavaConnectorUtil.traceWrite(4, " MOManager :: Archive extensions check done.");
   return true;
    
  }
  
  
  /**
  * This method will check the processing type for the MOs{BOs} being used
  * Two types
  *    1. Using Formatter for converting Strings to BOs and vice versa
  *    2. Using DataHandlers for conversion
  * 
  * Non-text data requires the DataHandler type.
  */
  public static boolean checkProcessingType() {
  	   	if(moList == null)
	  	{
		  	throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
	  	}
		
		JavaConnectorUtil.traceWrite(4, " MOManager :: Checking Processing type for BOs.");
    	// Scanning the complete list of Monitoring Customer Objects.
    	for (int i=0; i<moList.size(); i++) {
		 
		   String mo = (String)moList.get(i);
		   String eventFormatter=getMOConfigValue(mo,PROP_EVENT_FORMAT);
		   String outputFormatter=getMOConfigValue(mo,PROP_OUTPUT_FORMAT);
		   String eventHandler=getMOConfigValue(mo,PROP_EVENT_DATAHANDLER);
		   String outputHandler=getMOConfigValue(mo,PROP_OUTPUT_DATAHANDLER);		
		   String processingMode = getMOConfigValue(mo, PROP_DATA_PROCESSING_MODE);
		   String dataStructureMode = getMOConfigValue(mo, PROP_FTP_DATA_STRUCTURE);
		   String endBODelimiter = getMOConfigValue(mo, PROP_END_BO_DELIMITER);
		   String eofDelimiter = getMOConfigValue(mo, PROP_END_OF_FILE_DELIMITER);
		   
		   // An empty mode counts as Text and an empty structure counts as File, so these MOs
		   // never fail the binary checks.
		   if((processingMode == null) || processingMode.equals(""))
		   {
		   	// default to text
		   	processingMode = TEXT_DATA_PROCESSING_MODE;
		   }
		   
		   if((dataStructureMode == null) || dataStructureMode.equals(""))
		   {
		   	// default to File
		   	dataStructureMode = FILE_TRANSFER_MODE;
		   }
		   
		   // Formatter and DataHandler modes are mutually exclusive per MO. A formatter pair
		   // requires both formats and no handler. A handler pair requires both handlers and no
		   // output format.
		   if(eventFormatter != null && eventFormatter.compareTo("") != 0)
		   {
		   	if(outputFormatter == null || outputFormatter.compareTo("") == 0)
		   	{
		   		Workbin2.generateAndLogMsg(107010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		   									new String[] { PROP_OUTPUT_FORMAT });
				return false;
				
		   	}
		   	
			if((eventHandler != null && eventHandler.compareTo("") != 0)
				|| (outputHandler != null && outputHandler.compareTo("") != 0) )
			{
				Workbin2.generateAndLogMsg(107009, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String [] {mo});
				return false;
			}			
			else
			{
				// Using Formatter operation mode for processing the BO
				JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE+"\t"+" MOManager :: "+ " 'Formatter' is choosen for Processing BO / BOString ");
				// PROCESS_TYPE is one shared value, 0 for Formatter and 1 for DataHandler. Each MO
				// that sets it overwrites the previous one, and an MO with neither formatter nor
				// handler leaves it as it was.
				ConnectorAgent.PROCESS_TYPE = 0;
			}	
					  	
		   } 
		   else // No formatter usage       	    
			{
				if(eventHandler != null && eventHandler.compareTo("") != 0)
				{
					if(outputHandler == null || outputHandler.compareTo("") == 0)
					{
						Workbin2.generateAndLogMsg(107010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
												new String[] { PROP_OUTPUT_DATAHANDLER });
						return false;
						
					}
					
					if(outputFormatter != null && outputFormatter.compareTo("") != 0)
					{
						Workbin2.generateAndLogMsg(107009, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String [] {mo});
						return false;
					}
					JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE+"\t"+" MOManager :: "+" 'DataHandler' is choosen for Processing BO / BOString ");
					ConnectorAgent.PROCESS_TYPE = 1;
				}
		    }
		    
	    	// we will check for the Binary type of data and config. parameters
	    	// There are certain requirements for it like the data needs to be processed
	    	// by the Datahandler model, and Record data structure needs both delimiters.
			if (! TEXT_DATA_PROCESSING_MODE.equalsIgnoreCase(processingMode))
			{
				if (eventHandler == null || eventHandler.compareTo("") == 0)
				{
					Workbin2.generateAndLogMsg(107033, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { mo });
					return false;	
				}
				if (RECORD_TRANSFER_MODE.equalsIgnoreCase(dataStructureMode))
				{
					if(eofDelimiter == null || eofDelimiter.equals("") || endBODelimiter == null || endBODelimiter.equals(""))
					{
						Workbin2.generateAndLogMsg(107034, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { mo });
						return false;						
					}
				}
			}
		}
		
		JavaConnectorUtil.traceWrite(4, " MOManager :: Processing-Type check done.");
		return true;
  	}
  
  
	/**
	 * Method to get name of BO from MO, if passed MO is subscribed
	 * else returns empty string
	 * @param mo
	 * @return String
	 */
	public static String getBOforMO(String mo) {
		if (null==mo || mo.equals("") || moPrefix==null){
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		String boName  = new String("");
		
		if(mo.startsWith(moPrefix))
		{
			// The MO prefix is stripped, so "MO_JTextConnector_Orders" gives "Orders". A name
			// without the prefix yields "".
			boName = mo.substring(moPrefix.length());
		}		
		return boName;
	}
	
	/**
	 * Determines whether the given event location is monitored through the
	 * event dir list (1), the event mask list (2) or neither (0).
	 * A match in the event mask list takes precedence.
	 */
	public static int belongsToWhichList(String mo)
	{
		int ret = 0;
		// determine the EventDIr and Extension from the parameters
		if(eventMOList != null && eventMOList.size() > 0)
		{
			Object [] objKeys = eventMOList.keySet().toArray();
			for(int i=0;i<objKeys.length;i++)
			{
				String key = objKeys[i].toString();
				if(equivStartsWith(key, mo))
				{
					ret = 1;
					break;
				}
			}
		}
		
		// A match in the mask list returns 2 immediately, so it overrides a match in the dir list.
		// The argument is matched as a location prefix of the keys.
		if(eventMaskList != null && eventMaskList.size() > 0)
		{
			Object [] objKeys = eventMaskList.keySet().toArray();
			for(int i=0;i<objKeys.length;i++)
			{
				String key = objKeys[i].toString();
				if(equivStartsWith(key, mo))
				{
					return 2;
				}
			}
		}
		return ret;
	}
	
	public static String getMOConfigValue(String archDir, String ext, String attr, int listType)
    {
	    	String prop = null;
		if (null != archDir)
		{
			String propName = new String("");
			// determine the EventDir and Extension from the parameters
			propName = getEventKey(archDir,ext);
				
			String moName=getMONameFromList(listType,propName);
					    	
			// This uses the same three-step search as getMOName. A miss is logged and null is
			// returned.
			if (null==moName) //Search with replacement of slashes
			{
				moName = getMONameFromList(listType,replaceSlashType(propName));				
			}
				
			if (null==moName) //Search with differt qualifying char.
			{
				propName = getEventKey(archDir+File.separator,ext);
				moName = getMONameFromList(listType,propName);
			}
			
			if (null==moName){
				Workbin2.generateAndLogMsg(107011, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
										 		new String[] {archDir, ext});
			}
			else{
				prop=MOManager.getMOConfigValue(moName,attr);
			}
				
		}
	    return prop;
	}

	/**
	 * Returns the file mask for a given key for a ftp monitored event directory.
	 * @param key
	 * @return String
	 */
	public static String getFileMask(String key)
	{
		String fileMask = null;
		if(eventMaskList != null)
		{
			Object [] objKeys = eventMaskList.keySet().toArray();
			for(int i=0;i<objKeys.length;i++)
			{
				String _key = objKeys[i].toString();
				// The first matching key in HashMap order wins. The mask is the text after its
				// first dot, so key "/ftp/in.*.dat" gives "*.dat". It is null if the dot is
				// missing or at position 0.
				if(equivStartsWith(_key, key))
				{
					int dotPos = _key.indexOf(".");
					if(dotPos > 0) 
					{
						fileMask = _key.substring(dotPos+1);
					}	
					return fileMask;
				}
			}	
		}
		return fileMask;
	}
	
	
	
	/**
	 * This method checks that every MO whose Event Dir is an FTP one
	 * has an existing FTPLocalEventDir configured.
	 * @return boolean
	 */
	public static boolean checkFTPLocalDir() {
		if(moList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		String propValue, msg;
		
		for (int i=0; i < moList.size(); i++) 
		{

			// retrieve each of the MOs
			try
			{
 			    String moName = (String)moList.get(i);
				// determine whether this event property exists
				propValue = getMOConfigValue(moName, PROP_FTP_LOCAL_EVENT_DIR);
				// cehck if the event dir start with FTP
				if((getMOConfigValue(moName,PROP_EVENT_DIR)).toLowerCase().startsWith("ftp"))
				{	
					// if it exists, determine whether it is a valid directory.
					if (propValue != null && propValue.compareTo("") != 0) 
					{
						File f=new File(propValue);
						if(!f.exists()) // Not File or Directory. Could have permission prob. so leave it out.
						{														
							msg = Workbin2.generateMsg(107024,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { propValue,PROP_FTP_LOCAL_EVENT_DIR,moName });
							throw new Exception(msg);								    
						}		
					}
					else // Got null directory
					{
			
						msg = Workbin2.generateMsg(107025, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String [] {PROP_FTP_LOCAL_EVENT_DIR, moName});
						throw new Exception(msg);
					}
				}

			}
			catch(Exception e)
			{
				Workbin2.generateAndLogMsg(107012,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				 			new String[] {e.toString(),
							e.getMessage() });
				return false;
			}
		}		    
		return true;
	}
	
	
	
	/**
	 * This method checks whether each of the FTPLocalDir is unique
	 * to that of the local Event Directories and other FTPLocalDirs.
	 * Event dirs with a protocol other than FTP are rejected.
	 * @return boolean
	 */
	public static boolean uniqueEventDirFTPEventDir() {
		
		if(moList == null)
		{
			throw new  IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		JavaConnectorUtil.traceWrite(3,  " MOManager :: checking for unique EventDir and FTPLocalEventDir.");
		HashMap map = new HashMap();
		
		Iterator it = moList.iterator();
		boolean bReturn = true;
		
		// Put all the local (non-FTP) event dirs first in the HashMap
		// This way we will be able to check if everything is conforming to 
		// eachother.
		while(it.hasNext())
		{
			String moName = (String)it.next();
			
			if(null!=moName)
			{
				String eventDir = getMOConfigValue(moName,PROP_EVENT_DIR);
				// Any value containing "://" that does not start with "ftp:" fails here. A "file:"
				// URL passes only in a form without "://", such as "file:/in".
				if((eventDir.indexOf(PROTOCOL_DELIM) >= 0) && (!eventDir.toLowerCase().startsWith("ftp:")) ) // Indicates Non-FTP someother protocol.
				{			
					String proto=eventDir.substring(0,eventDir.indexOf(PROTOCOL_DELIM));
					Workbin2.generateAndLogMsg(107013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
										new String[] {proto, moName });
					return false;
				}
				// Local event dirs go in first. Two MOs sharing one local event dir are not
				// rejected here, because the first MO keeps the entry.
				if(!eventDir.toLowerCase().startsWith("ftp"))
				{
					if(!map.containsKey(eventDir))
					{
						map.put(eventDir,moName);				
					}
				}
			}			
		}
		
		
		it = moList.iterator();		
		while(it.hasNext())
		{
			String  moName=(String)it.next();
			if(null != moName)
			{
				String localEventDir = getMOConfigValue(moName,PROP_FTP_LOCAL_EVENT_DIR);
				
				if(localEventDir != null && !localEventDir.equals(""))
				{
					// An FTPLocalEventDir must differ, by exact string, from every local event dir
					// and from every other MO's FTPLocalEventDir.
					if(map.containsKey(localEventDir))
					{
						Workbin2.generateAndLogMsg(107015, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] {localEventDir, moName, (String)map.get(localEventDir)});
						bReturn = false;
						break;
					}
					else
					{
						map.put(localEventDir, moName);
					}									
				}
			}
		}
		return bReturn;
	}
	
	
	/**
	 * This method checks that every MO has an Output Dir and that it
	 * uses no protocol other than FTP.
	 * @return boolean
	 */
	public static boolean checkValidOutputDirURL() {
	
		if(moList == null )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		Iterator it = moList.iterator();
		while(it.hasNext())
		{
			String moName = (String)it.next();	
			String outputDir = getMOConfigValue(moName,PROP_OUTPUT_DIR);
			if (null == outputDir){
				Workbin2.generateAndLogMsg(107035, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { PROP_OUTPUT_DIR,moName });				
				return false;
			}
			if((outputDir.indexOf(PROTOCOL_DELIM) >= 0) && (!outputDir.toLowerCase().startsWith("ftp:"))) // Indicates Non-FTP someother protocol.
			{			
				String proto=outputDir.substring(0,outputDir.indexOf(PROTOCOL_DELIM));
				Workbin2.generateAndLogMsg(107016, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
											new String[] {proto, moName});				
				return false;
			}			
		}
		return true;
	}

	/**
	 * Runs all MO configuration checks.
	 * @return true only if every check passes
	 */
	public static boolean isValidConfigProperty() throws FTPWrapperException, IOException, FTPConnectionClosedException {
		
		// The && chain stops at the first failing check, so one call reports at most one problem.
		// Later checks such as checkUniqueOutputAndStagingDirs dereference OutputDir, which
		// checkValidOutputDirURL has already shown to be non-null. Keep that order.
		if(checkProcessingType() && 
			checkValidOutputDirURL() && 
			uniqueEventDirFTPEventDir() && 
			checkConfigDirs() && 
			checkFTPLocalDir() && 
			checkArchiveExts() && 
			checkUniqueOutputFile() &&
			checkOuputAndStagingDirURL() &&
			checkStagingDirAndFileSeq() &&
			checkUniqueOutputAndStagingDirs() &&
			checkFTPConnectionStatus())
		{
			return true;
		}
		return false;
	}

	/** 
	 * To get the actual file location from the URL string.
	 * @param urlPath	the actural URL contaning the location and the "file:" literal for file protocol
	 * @return String with the leading "file:" and up to three slashes removed, keeping the root slash of a "file:///" path without a drive letter
	 */
	public static String getDirOutFromURL(String urlPath)
	{
		String dirPath = null;
		// Null, empty, or shorter than "file:" (5 characters) is rejected.
		if(null == urlPath || urlPath.equals("") || urlPath.length() < FILE_PROTOCOL_ID.length())
		{
			throw new  IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		dirPath = urlPath.trim().substring(FILE_PROTOCOL_ID.length());
		// as we should have already verified that we have string of length atleast 5 here for FILE_PROTOCOL_ID		
		// which is "file:" 
		int index = 0;
		// Check if the string we get is "file:/d:/something" or "file://something" or "file:///something.
		while(index < FILE_PROTO_SEP_LEN && (dirPath.startsWith(FORWARD_SLASH) || dirPath.startsWith(BACKWARD_SLASH)) )
		{
			dirPath = dirPath.substring(1);
			index++;
		}	
		if(index == FILE_PROTO_SEP_LEN && dirPath.indexOf(':') != 1)
		{
			dirPath = urlPath.trim().substring(FILE_PROTOCOL_ID.length() + FILE_PROTO_SEP_LEN - 1);
		}
		return dirPath;
	}
	
	/**
	* This method scans the whole MO list and, when both Output Dir and
	* Staging Dir are FTP URLs, checks that the corresp. FTPUserId's,
	* Passwords and domains match.
	* @return boolean
	*/
	public static boolean checkOuputAndStagingDirURL() throws FTPWrapperException {
	
		if(moList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE +"\t"+ " MOManager :: Entering checkOuputAndStagingDirURL().");		
		
		for(int i=0; i< moList.size(); i++)
		{
				String moName = (String)moList.get(i);
				
				String outputDir = getMOConfigValue(moName, PROP_OUTPUT_DIR);
				String stagingDir = getMOConfigValue(moName, PROP_STAGING_DIR);
				
				// Only when both the staging dir and the output dir are FTP URLs.
				if(stagingDir != null && stagingDir.startsWith("ftp:") && (outputDir != null && outputDir.startsWith("ftp:")))
				{
					String [] curStaging = new String [5];
					String [] curOutput = new String [5];
					
					// Get the info aboutn the Staging Dir & Output
					if(stagingDir.indexOf("@") == -1)
						curStaging = FTPWrapper.parseURLWithoutAtTheRate(stagingDir, moName);
					else
						curStaging = FTPWrapper.parseURLWithAtTheRate(stagingDir, moName);
					
					if(outputDir.indexOf("@") == -1)
						curOutput = FTPWrapper.parseURLWithoutAtTheRate(outputDir,moName);
					else
						curOutput = FTPWrapper.parseURLWithAtTheRate(outputDir, moName);
					
					// Fall back to the configured FTPUserId when the URL has none.
					if(curStaging[0] == null)
						curStaging[0] = getMOConfigValue(moName, PROP_FTP_USER_ID);
						
					if(curOutput[0] == null)
						curOutput[0] = getMOConfigValue(moName, PROP_FTP_USER_ID);
					
					// Check for FTPUserId now.
					if(curStaging[0] == null || curOutput[0] == null || curStaging[0].compareToIgnoreCase(curOutput[0]) != 0)
					{
						Workbin2.generateAndLogMsg(107026, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {outputDir, stagingDir});
						return false;													
					}
					
					// Check if the passwords match
					if(curStaging[1] == null)
						curStaging[1] = getMOConfigValue(moName, PROP_FTP_PASSWORD);
						
					if(curOutput[1] == null)
						curOutput[1] = getMOConfigValue(moName, PROP_FTP_PASSWORD);
						
					if(curStaging[1] == null || curOutput[1] == null || !curStaging[1].equals(curOutput[1]))
					{
						Workbin2.generateAndLogMsg(107027, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {outputDir, stagingDir});
						return false;					
					}
					
					// Domain Name should be same or both can be empty. 
					// Either both should be given or dont compare.
					if(curStaging[2] != null && curOutput[2] != null)
					{
						if(curStaging[2].compareToIgnoreCase(curOutput[2]) != 0)
						{
							Workbin2.generateAndLogMsg(107028, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] {outputDir, stagingDir});
							return false;					
						}
					}
				}				
		}
		
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE +"\t"+ " MOManager :: Leaving checkOuputAndStagingDirURL().");		
		return true;
		
	}
	
	
	/**
	* This method scans the whole MO list and checks whether if Staging dir is configured
	* then file seq. has to be true or not.
	* @return boolean
	*/
	public static boolean checkStagingDirAndFileSeq() {
	
		if(moList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE +"\t"+ " MOManager :: Entering checkStagingDirAndFileSeq().");		
				
		for(int i=0; i< moList.size(); i++)
		{
				String moName = (String)moList.get(i);
				
				String fileSeq = getMOConfigValue(moName, PROP_FILE_SEQ_ENABLED);
				String stagingDir = getMOConfigValue(moName, PROP_STAGING_DIR);
				String outFile = getMOConfigValue(moName,PROP_OUT_FILE_NAME);
				
				// A staging dir requires file sequencing unless the output file name is Native.
				if(stagingDir != null && !(stagingDir.compareTo("")==0)  
					&& ((fileSeq.compareToIgnoreCase("false") == 0) && (outFile.compareToIgnoreCase("Native") != 0))
				 	 )
				{
					Workbin2.generateAndLogMsg(107029, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {moName});
					return false;					
				}				
		}
		
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE +"\t"+ " MOManager :: Leaving checkStagingDirAndFileSeq().");		
		return true;
		
	}
	
	
	/**
	* This method scans the whole MO list and checks 
	* output dirs and staging dirs are unique or not.
	* @return boolean
	*/
	public static boolean checkUniqueOutputAndStagingDirs() {
	
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE +"\t"+ " MOManager :: Entering checkUniqueOutputAndStagingDirs().");		

		if(moList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		for(int i=0; i< moList.size(); i++)
		{
				String moName = (String)moList.get(i);
				
				String outputDir = getMOConfigValue(moName, PROP_OUTPUT_DIR);
				String stagingDir = getMOConfigValue(moName, PROP_STAGING_DIR);
				
				// Only if the staging dir is configured.
				if(stagingDir != null && !(stagingDir.compareTo("")==0)  )
				{
					// The staging dir must differ from the output dir, and an FTP output dir needs
					// an FTP staging dir.
					if(stagingDir.compareTo(outputDir) == 0)
					{
						Workbin2.generateAndLogMsg(107030, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {moName});
						return false;					
					}
					else if(outputDir.toLowerCase().startsWith("ftp:") && (!stagingDir.toLowerCase().startsWith("ftp:")) )
					{
						Workbin2.generateAndLogMsg(107031, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {moName});
						return false;					
						
					}
				}				
		}
		
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE +"\t"+ " MOManager :: Leaving checkUniqueOutputAndStagingDirs().");		
		return true;
		
	}
	
	
	/**
	* This method scans the whole MO list and checks 
	* the keepFTP property of each. 
	* @return boolean
	*/
	private static boolean checkFTPConnectionStatus() throws FTPWrapperException {
	
		HashMap map  = new HashMap();
		
		for(int i=0; i< moList.size(); i++)
		{
			String moName = (String)moList.get(i);
			String keepFTPOpen = getMOConfigValue(moName, PROP_FTP_KEEP_CONNECTION_OPEN);
			String eventURL = getMOConfigValue(moName, PROP_EVENT_DIR);
			String outputDir = getMOConfigValue(moName, PROP_OUTPUT_DIR);
			String archiveDir = getMOConfigValue(moName, PROP_ARCHIVE_DIR);
			
			// only if there is some ftp related info is the property required
			if( (eventURL.toLowerCase().startsWith("ftp") 
				|| outputDir.toLowerCase().startsWith("ftp")
				|| archiveDir.toLowerCase().startsWith("ftp")
				)
					&&
		 			 ((keepFTPOpen == null) || keepFTPOpen.equals(""))
				)
			{
				Workbin2.generateAndLogMsg(107035, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { PROP_FTP_KEEP_CONNECTION_OPEN,moName});
				return false;					
			}
			// MOs that produce the same connection key must agree on FTPKeepConnectionOpen,
			// compared case-insensitively. The first MO with a given key sets the expected value.
			String [] connectionKeys = formConnectionKey(moName);
			for (int j=0; j<3; j++)
			{
				// Empty slots mean that dir is not an FTP URL and takes no part in the comparison.
				if(connectionKeys[j] != null && !connectionKeys[j].equals(""))
				{
					if(!map.containsKey(connectionKeys[j]))
					{
						map.put(connectionKeys[j], keepFTPOpen);
					}
					else if(((String)map.get(connectionKeys[j])).compareToIgnoreCase(keepFTPOpen) != 0)
					{
						Workbin2.generateAndLogMsg(107032, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {connectionKeys[j],ConnectorUtil.NEWLINE});
						return false;								
					}
				}	
			}
		}		
		return true;		
	}
	
	/**
	 * This method accepts the Mo Name and returns a String [3]
	 * of connection keys which when encountered similar strings
	 * in different MOs should have common settings.
	 * @param moName
	 * @return connection keys for the event, output and staging dirs
	 */
	private static String [] formConnectionKey(String moName) throws FTPWrapperException {
		
		String eventURL, outputDir, stagingDir;
		String [] connectionKeys = new String [3];
		
		eventURL = getMOConfigValue(moName, PROP_EVENT_DIR);
		outputDir = getMOConfigValue(moName, PROP_OUTPUT_DIR);
		stagingDir = getMOConfigValue(moName, PROP_STAGING_DIR);
		
		// Only values starting with lowercase "ftp" get a key. The other slots stay null and are
		// skipped by the caller.
		if(eventURL.startsWith("ftp"))
		{
			connectionKeys[0] = Workbin2.getWorkbin().getConnectionString(eventURL, moName,0);
		}
		if(outputDir.startsWith("ftp"))
		{
			connectionKeys[1] = Workbin2.getWorkbin().getConnectionString(outputDir, moName,0);
		}
		
		if(stagingDir != null && stagingDir.startsWith("ftp"))
		{
			connectionKeys[2] = Workbin2.getWorkbin().getConnectionString(stagingDir, moName,0);
		}
				
		return connectionKeys;
	}
	
	
	/**
	 * Forms the lookup key Dir.ext (or Dir. when ext is empty).
	 * @return the key
	 */
	private static String getEventKey(String archDir, String ext)
	{
		String propName = null;
		// determine the EventDIr and Extension from the parameters
		if (null!=ext && (0!=ext.compareTo(""))) {
			propName = archDir + "." + ext;
		}
		else {
			propName = archDir + ".";
		}		
		return propName;
	}
	
	/**
	 * Obtian the mo name from the List as specified in the parameter
	 * @param listType
	 * @return String
	 */
	private static String getMONameFromList(int listType, String propName)
	{
		String moName = null;
		if(listType == EVENT_MASK_LIST)
		{
			// Unlike getMOName, this throws if the chosen map has not been created.
			if(null == eventMaskList)
			{
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
			}
						
			moName = (String)eventMaskList.get(propName);
			
		}
		else
		{
			if(null == eventMOList )
			{
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
			}
						
			moName = (String)eventMOList.get(propName);
		}	
		return moName;
	}
	
	/*
	*  This one will check for whether the strings being compared are there in the same format
	*  or not, even if one is using \ and other is using /
	*  returns true if the strings start with same substring.
	*/		
	private static boolean equivStartsWith(String str, String substr)
	{
		// A plain prefix match is tried first. Otherwise both strings have their separators
		// replaced by "#", and str is cut at its first dot before an exact comparison. For
		// example, key "C:\in.txt" against "C:/in" gives "C:#in" on both sides and matches. The
		// keys passed in are built as dir + "." + ext, so they always contain a dot.
		if(str.startsWith(substr))
		{
			return true;
		}
		else
		{
			boolean retValue = false;
			
			StringBuffer sb0 = new StringBuffer(str.length());
			sb0.insert(0,str);
			// Only one separator type is rewritten per string: "/" if one occurs after position 0,
			// otherwise "\". A string whose first character is the separator is left unchanged by
			// both loops, because indexOf returns 0.
			if(sb0.toString().indexOf("/") > 0)
			{
				while(sb0.toString().indexOf("/") > 0)
				{
					sb0.replace(sb0.toString().indexOf("/"), sb0.toString().indexOf("/")+1, "#");				
				}
			}
			else if(sb0.toString().indexOf("\\") > 0)
			{
				while(sb0.toString().indexOf("\\") > 0)
				{
					sb0.replace(sb0.toString().indexOf("\\"), sb0.toString().indexOf("\\")+1, "#");				
				}
			}
			
			StringBuffer sb1 = new StringBuffer(substr.length());
			sb1.insert(0,substr);
			if(sb1.toString().indexOf("/") > 0)
			{
				while(sb1.toString().indexOf("/") > 0)
				{
					sb1.replace(sb1.toString().indexOf("/"), sb1.toString().indexOf("/")+1, "#");				
				}
			}
			else if(sb1.toString().indexOf("\\") > 0)
			{
				while(sb1.toString().indexOf("\\") > 0)
				{
					sb1.replace(sb1.toString().indexOf("\\"), sb1.toString().indexOf("\\")+1, "#");				
				}
			}
			
			String tempString0= sb0.toString().substring(0, sb0.toString().indexOf("."));
			String tempString1= sb1.toString();

			if(tempString0.equals(tempString1))
				retValue = true;

			return retValue;
		
		}
	}
	

	/**
	 * This flips "/" to "\" if any "/" occurs after position 0, otherwise "\" to "/". For example,
	 * "C:/in.txt" becomes "C:\in.txt". A string starting with its separator is returned unchanged.
	 */
	private static String replaceSlashType(String str)
	{
		StringBuffer sb0 = new StringBuffer(str);
		
		if(sb0.toString().indexOf("/") > 0)
		{
			while(sb0.toString().indexOf("/") > 0)
			{
				sb0.replace(sb0.toString().indexOf("/"), sb0.toString().indexOf("/")+1, "\\");
			}				
		}
		else if(sb0.toString().indexOf("\\") > 0)
		{
			while(sb0.toString().indexOf("\\") > 0)
			{
				sb0.replace(sb0.toString().indexOf("\\"), sb0.toString().indexOf("\\")+1, "/");				
			}
		}
		
		return sb0.toString();
	}
	
		
}
