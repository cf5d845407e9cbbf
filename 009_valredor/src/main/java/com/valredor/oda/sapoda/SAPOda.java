/*
 * Implements a discovery agent that lets a host tool browse an SAP system as a tree of IDoc, BOR,
 * RFC and dynamic-definition nodes, and then turns the chosen leaves into business object
 * definitions plus temporary binary files. The host reads the metadata and property list, calls
 * init, and then calls getTreeNodes repeatedly with colon-joined paths such as "IDoc
 * Types:Generate from System". The first call into a branch that needs the system runs logonSAP,
 * which builds the static connection manager and system analyzer that later browse calls use.
 * generateBoDefs stores definitions and files in static arrays, and getBoDefs, generateBinFiles
 * and getBinFile serve from those arrays until terminate deletes the files and releases the
 * connections.
 */
package com.valredor.oda.sapoda;

import com.valredor.ODK.AgentMetaData;
import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ContentMetaData;
import com.valredor.ODK.ContentType;
import com.valredor.ODK.IGeneratesBinFiles;
import com.valredor.ODK.IGeneratesBoDefs;
import com.valredor.ODK.ODKAgentBase2;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODK.TreeNode;
import com.valredor.oda.sapoda.exceptions.SAPBoDefBuilderException;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.valredor.oda.sapoda.exceptions.SAPSystemAnalyzerException;

import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	The SAPOda agent is an Object Discovery Agent that discovers business 
 *	object definitions for objects on an SAP/R3 system.  The SAPOda agent 
 *	discovers IDOCS, BAPIs, and RFCs.
 *
 */
public class SAPOda extends ODKAgentBase2 implements IGeneratesBoDefs, IGeneratesBinFiles {


	//--------------------------  constants  ----------------------------

	public static final String copyrights = "Licensed Material - Property of Acme "
											+ "Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
											+ "(C) Copyright Acme Corp. 1997, 2002 - All Rights Reserved. "
											+ "US Government Users Restricted Rights - "
											+ "Use, duplication or disclosure restricted by GSA ADP "
											+ "Schedule Contract with Acme Corp.";

	/**
	 * Shared utility for tracing, message lookup and agent property access; it is set by the
	 * constructor, so static helpers such as checkSearchPattern need an instance to have been
	 * created first.
	 */
	static public ODKUtility odkUtil = null;
	/**
	 * Created only by logonSAP; every analyzer call in getTreeNodes depends on a successful logon
	 * having happened earlier in the session.
	 */
	static public SAPSystemAnalyzer sysAnalyzer = null;
	
	/**
	 * These labels are both node names and path segments; getTreeNodes matches them against
	 * parentName with startsWith, endsWith and equalsIgnoreCase, so renaming one changes which
	 * branch a path reaches.
	 */
	public final static String SAP_IDOC_TYPES = "IDoc Types";
	public final static String SAP_IDOC_BASIC = "Basic IDoc Types";
	public final static String SAP_IDOC_EXT = "Extension Types";
	public final static String SAP_IDOC_FILE = "Generate from File";
	public final static String SAP_IDOC_SYST = "Generate from System";
	public final static String SBN = "Search By Name";
	public final static String SBD = "Search By Description";
	public final static String SAP_BOR = "BOR";
	public final static String SAP_RFC = "RFC";
	public final static String SAP_HDR = "HDR";
	public final static String SAP_IBM_OBJ = "Dynamic Definitions";
	public final static String SAP_DYN_OBJ = "Dynamic Transaction and Retrieve";
	
	/**
	 * Filled from the first two characters of the release string at logon, so a release beginning
	 * "46" gives version 4 and release 6; both stay 0 until then.
	 */
	public static int gSapVersion = 0;
	public static int gSapRelease = 0;
	/**
	 * Set to 1 when the IDoc search path contains "Basic IDoc Types" and to 2 otherwise, and then
	 * passed to the 4.x IDoc analyzer.
	 */
	public static int gIDocType = 0;
	/**
	 * The same static vector is passed to analyzeDYNNode while browsing and to createBoDefs during
	 * generation, which links the two steps across calls.
	 */
	public static Vector dataVector = new Vector(); // for dynamic definitions
	
	public static final String RESOURCE_NAME = "com.valredor.oda.sapoda.SAPOdaMessages";
	/**
	 * Looks the key up in the agent's resource bundle on each call; a key that is absent from the
	 * bundle makes ResourceBundle throw MissingResourceException.
	 */
	public static String getMessage(String key) {
		return ResourceBundle.getBundle(RESOURCE_NAME).getString(key);
	}


	//--------------------------  variables  ----------------------------
	private static SAPConnectionManager connMgr = null;
    //Application specific metadata object
	AgentMetaData sapAgentMeta = null;
    //Property declaration
    AgentProperty agtProperties[] = null;
	/**
	 * Set only by generateBoDefs; getBoDefs reads its length to check the index, so getBoDefs must
	 * not be called before a generation.
	 */
	ContentMetaData boDefMeta = null;
    /**
     * Set only by generateBoDefs and returned as-is by generateBinFiles; getBinFile uses its
     * length as the bound for the index.
     */
    ContentMetaData binFileMeta = null;
    /**
     * Static, so the results of the latest generation are shared by every instance and are
     * replaced by the next generateBoDefs.
     */
    private static BusObjDef[] busObjDefinitions = null;
    /**
     * Holds the temporary files from the latest generation; terminate deletes each of them that
     * still exists.
     */
    private static File[] busObjFiles = null;
    private boolean isExpandable = false;
    private boolean isGenerable = false;
    /**
     * Guards the lazy logon in getTreeNodes so the connection is built once per session; init
     * clears it so the next browse logs on again.
     */
    private boolean logonAlreadyCompleted = false;
    /**
     * Language code copied from the properties at a successful logon and passed to every analyzer
     * search.
     */
    private String gLanguage = null;


    //----------------------------  constructor  ----------------------------
    /**SAPOda constructor. Initializes the ODA agent with the 
    * corresponding agent object.
    */
    public SAPOda() {
		odkUtil = ODKUtility.getODKUtility();
        // Nine slots, matching indices 0 to 8 that getAgentProperties fills.
        agtProperties = new AgentProperty[9];       
    }


    //----------------------------  getMetaData()  ----------------------------
    /**
    * getMetaData returns an AgentMetaData object, encapsulating 
    * the syntax that will be used for search pattern handling.
    */
    public AgentMetaData getMetaData() {
        
        // A new metadata object is built on every call; searchableNodes tells the host that
        // getTreeNodes accepts the search pattern that checkSearchPattern evaluates.
        sapAgentMeta = new AgentMetaData(this,getVersion());
        sapAgentMeta.searchableNodes = true;
        sapAgentMeta.searchPatternDesc = getMessage("5000");
        
        return sapAgentMeta;
    }


    //------------------------------  getAgentProperties()  ----------------------------
    /**
    * getAgentProperties returns all agent environment properties for this agent.  
    *
    */
    public AgentProperty[] getAgentProperties() throws ODKException {
        
    	// Each property below is built with the same type and flag arguments; only the name,
    	// message, allowed values and defaults differ, and each one is stored at a fixed index of
    	// agtProperties.
    	AgentProperty agtProp = null;
    	Object[] allValues = null;
    	Object[] defaultValues = null;

        //
        // User name property
        //
		agtProp = new AgentProperty("UserName",
                                    5,
                                    getMessage("5001"),
									false, false, "1",
                                    null,
                                    null);
        agtProperties[0] = agtProp;
        
        //
        // Password property
        //
        agtProp = new AgentProperty("Password",
                                    5,
                                    getMessage("5002"),
									false, false, "1",
                                    null, 
                                    null);
        // Marks the password as hidden so the host does not show its value.
        agtProp.isHidden = true;
        agtProperties[1] = agtProp;
        
        //
        // Client property
        //
		agtProp = new AgentProperty("Client",
                                    5,
                                    getMessage("5003"),
									false, false, "1",
                                    null, 
                                    null);
        agtProperties[2] = agtProp;
        
        //
        // Language property
        //
        defaultValues = new Object[1];
        // Default language value offered to the user; logonSAP later rejects any language longer
        // than two characters.
        defaultValues[0] = "E";
		agtProp = new AgentProperty("Language",
                                    5,
                                    getMessage("5004"),
									false, false, "1",
                                    null,
									defaultValues);
        agtProperties[3] = agtProp;
        
        //
        // System Number property
        //
		agtProp = new AgentProperty("SystemNumber",
                                    5,
                                    getMessage("5005"),
									false, false, "1",
                                    null, 
                                    null);
        agtProperties[4] = agtProp;
        
        //
        // Host Name property
        //
		agtProp = new AgentProperty("ASHostName",
                                    5,
                                    getMessage("5006"),
									false, false, "1",
                                    null, 
                                    null);
        agtProperties[5] = agtProp;
        
        //
        // RFC Trace property
        //
        allValues = new Object[2];
        // The only two choices; logonSAP compares the chosen value with "True" ignoring case and
        // maps it to "1", and any other value to "0".
        allValues[0] = "False";
        allValues[1] = "True";
        defaultValues = new Object[1];
        defaultValues[0] = "False";
		agtProp = new AgentProperty("RFCTrace",
                                    5,
                                    getMessage("5007"),
                                    true, true, "1",
                                    allValues,                                    
                                    defaultValues);
        agtProperties[6] = agtProp;
        
        //
        // Default BoDef prefix
        //
        defaultValues = new Object[1];
        // Default prefix offered for generated definition names.
        defaultValues[0] = "sap_";
		agtProp = new AgentProperty("DefaultBOPrefix",
                                    5,
                                    getMessage("5008"),
                                    true, false, "1",
                                    null,
                                    defaultValues);
        agtProperties[7] = agtProp;
        
        //
        // Maximum hits property
        //
        allValues = new Object[4];
        // Fixed choices for the hit limit, with "100" as the default.
        allValues[0] = "100";
        allValues[1] = "300";
        allValues[2] = "500";
        allValues[3] = "All";
        
        defaultValues = new Object[1];
        defaultValues[0] = "100";
        
		agtProp = new AgentProperty("MaximumHits",
                                    5,
                                    getMessage("5009"),
                                    true, true, "1",
                                    allValues,
                                    defaultValues);
        agtProperties[8] = agtProp;
        
        // Returns the shared array itself, so every call rebuilds and overwrites the same nine
        // entries.
        return agtProperties;
    }


	//  --------------------------  init()  ------------------------------
    /**
      * Initializes the agent. 
      */
    public void init() throws ODKException {

		odkUtil.trace(1,9000,4,"init");
		odkUtil.trace(1,1000,4, getAgentVersion());
		// Forces the next getTreeNodes call that needs the system to run logonSAP again.
		logonAlreadyCompleted = false;
		odkUtil.trace(1,9001,4,"init");
    }


    //  --------------------------  logonSAP()  ------------------------------
    /**
      * Logs on to the SAP system as specified in the agent environment properties. 
      *
      */
    public void logonSAP() throws Exception {
		
    	String msg = null;
		odkUtil.trace(1,9000,4,"logonSAP");
		AgentProperty agtProp = null;
		StringBuffer temp = null;
		String[][] connectionParams = null;
		String language = null;

		// Every property is read from allValues[0] of the value the host returns, which is the
		// user's entry and not the default built in getAgentProperties. Any validation failure is
		// rethrown below as message 1033 that carries the original text.
		try {
			//
			// Get agent environment properties
			//
			agtProp = odkUtil.getAgentProperty("UserName");
			String userName = null;
			// User name and password are optional here; a missing value is passed on to the
			// connection as null.
			if (agtProp != null && agtProp.allValues[0] != null) {
				userName = agtProp.allValues[0].toString();
			}
			agtProp = odkUtil.getAgentProperty("Password");
			String passWord = null;
			if (agtProp != null && agtProp.allValues[0] != null) {
				passWord = agtProp.allValues[0].toString();
			}
			agtProp = odkUtil.getAgentProperty("Client");
			String Client = null;
			if (agtProp != null && agtProp.allValues[0] != null) {
				Client = agtProp.allValues[0].toString();
				// Client must be at most three characters and not "XXX"; a missing client is
				// rejected with message 1029.
				if (Client.length() > 3 || Client.equalsIgnoreCase("XXX")) {
					msg = odkUtil.getMsg(1030, 64);
					throw new Exception(msg);
				}
			}
			else {
				msg = odkUtil.getMsg(1029, 64);
				throw new Exception(msg);
			}
			agtProp = odkUtil.getAgentProperty("Language");
			if (agtProp != null && agtProp.allValues[0] != null) {
				language = agtProp.allValues[0].toString();
				// Language must be present and no longer than two characters, so "EN" passes and
				// "ENG" is rejected.
				if (language.length() > 2) {
					msg = odkUtil.getMsg(1032, 64);
					throw new Exception(msg);
				}
			}
			else {
				msg = odkUtil.getMsg(1031, 64);
				throw new Exception(msg);
			}
			agtProp = odkUtil.getAgentProperty("SystemNumber");
			String systemNumber = null;
			if (agtProp != null && agtProp.allValues[0] != null) {
				systemNumber = agtProp.allValues[0].toString();
				// System number must be at most two characters, all digits; "00" passes and "0A"
				// fails on its second character. An empty string passes, because the loop never
				// runs.
				if (systemNumber.length() > 2) {
					msg = odkUtil.getMsg(1039, 64);
					throw new Exception(msg);
				}
				else {
					temp = new StringBuffer(systemNumber);
					for (int i = 0; i < temp.length(); i++) {
						if (!Character.isDigit(temp.charAt(i))) {
							msg = odkUtil.getMsg(1039, 64);
							throw new Exception(msg);
						}
					}
				}
			}
			else {
				msg = odkUtil.getMsg(1038, 64);
				throw new Exception(msg);
			}
			agtProp = odkUtil.getAgentProperty("ASHostName");
			String asHostName = null;
			if (agtProp != null && agtProp.allValues[0] != null) {
				asHostName = agtProp.allValues[0].toString();
			}
			agtProp = odkUtil.getAgentProperty("RFCTrace");
			String rfcTrace = "0";
			// Any value other than "True" in any case leaves the trace flag at "0".
			if (agtProp.allValues[0].toString().equalsIgnoreCase("True")) {
				rfcTrace = "1";
			}

			// Parameter pairs in the form the connection manager takes; the order of the pairs is
			// the order in which they are handed over.
			connectionParams = new String[][] {{"client",  Client }, {"user",  userName }, {"passwd",  passWord }, 
											   {"lang",  language }, {"trace",  rfcTrace }, 
											   {"ashost",  asHostName }, {"sysnr",  systemNumber }};
		}
		catch (Exception e) {
			odkUtil.trace(0,1016,6, e.getMessage());
			throw new Exception(odkUtil.getMsg(1033, 16, e.getMessage()));
		}

		//
		// Logon to SAP system
		//
		
		try {
			// Releases the connections of an earlier logon before replacing the static manager, so
			// a repeated logon does not leave old connections open.
			if (connMgr != null)
				connMgr.releaseAllConnections();
			connMgr = new SAPConnectionManager(connectionParams);
			String sapRelease = connMgr.getSAPRelease();
			// Takes the version from the first character of the release string and the release
			// from the second; a non-digit in either place makes parseInt throw
			// NumberFormatException, which this block does not catch.
			gSapVersion = Integer.parseInt(sapRelease.substring(0,1));
			gSapRelease = Integer.parseInt(sapRelease.substring(1,2));
			gLanguage = language;
		}
		catch (SAPConnectionManagerException e) {
			odkUtil.trace(0,1001,6, e.getMessage());
			throw new Exception(odkUtil.getMsg(1017, 16));
		}
		catch (NoClassDefFoundError e) {
			// A missing class whose message mentions JCO is reported with its own message 1007;
			// any other missing class gets the general connection failure message 1017.
			if (e.getMessage() != null && e.getMessage().indexOf("JCO") != -1) {
				odkUtil.trace(0,6,1007);
				throw new Exception(odkUtil.getMsg(1007, 16));
			}
			else {
				odkUtil.trace(0,1001,6,e.getMessage());
				throw new Exception(odkUtil.getMsg(1017,16));
			}
		}

		//
		// Create system analyzer
		//
		
		try {
			// Built on the new connection manager; setVersionAndTemplate must run before the
			// analyzer is used for browsing.
			sysAnalyzer = new SAPSystemAnalyzer(connMgr);
			sysAnalyzer.setVersionAndTemplate();
		}
		catch(SAPSystemAnalyzerException e) {
			odkUtil.trace(0,1001,6, e.getMessage());
			throw new Exception(e.getMessage());
		}

		odkUtil.trace(1,9001,4,"logonSAP");
	}

    /**
      * Gives the SAPConnectionManager to other classes.
      */
    public static SAPConnectionManager getConnManager() {
	    // Static accessor for other classes; it returns null before the first logon and the latest
	    // manager after each logon.
	    return connMgr;
    }


	//  --------------------------  getAgentVersion()  ------------------------------
    /**
      * Returns the current version of the Object Discovery Agent.
      */
    public String getAgentVersion() {
		
		odkUtil.trace(1,9000,4,"getAgentVersion");
		// Returns " " if the lookup throws, for example when the package object is null.
		// getImplementationVersion itself returns null when the jar manifest gives no version.
		String aVer = " ";
		try {
			Package sapPack = Package.getPackage("com.valredor.oda.sapoda");
			aVer = sapPack.getImplementationVersion();
		}
		catch (Exception e) {
			odkUtil.trace(0,1002,6, e.toString());
		}
		odkUtil.trace(1,9001,4,"getAgentVersion");
		
		return aVer;
	}


	//------------------------   terminate()  --------------------------------
    /**
    * Terminates the object discovery agent. 
    * Is called after use of the Object Discovery Agent.
	* Cleans up files created during generation and closes the R3 interface.
    */
    public void terminate() {
		
		odkUtil.trace(1,9000,4,"terminate");
	
		// Deletes each temporary file from the last generation; a SecurityException on one file is
		// traced and the loop goes on with the rest.
		if (busObjFiles != null && busObjFiles.length > 0) {
			for (int i = 0; i < busObjFiles.length; i++) {
				File tmpFile = busObjFiles[i];
				String fn = tmpFile.getName();
				try {
					if (tmpFile.exists()) {
						boolean r = tmpFile.delete();
						if (r) {
							odkUtil.trace(3,1008,4, fn);
						}
					}
				}
				catch (SecurityException e) {
					odkUtil.trace(3,1009,4, fn);
				}
			}
		}
		
		// Releases connections only when a logon has happened; a release failure is traced and not
		// rethrown, so terminate always finishes.
		try {
			if (connMgr != null) {
				connMgr.releaseAllConnections();
			}
		}
		catch (SAPConnectionManagerException ce) {
			odkUtil.trace(0,7,1005);
		}

		odkUtil.trace(1,9001,4,"terminate");
	}


    //  --------------------------  getContentProtocol()  ------------------------------
    /**
	  * Returns the content protocol used for the given content type.
      */
    public long getContentProtocol(ContentType type) {
        // Business objects use protocol 1 and every other content type uses protocol 2.
        Byte protocol = null;
		
        if (type.equals(ContentType.BusinessObject)) {
            protocol = new Byte((byte) 1);
		}
        else {
            protocol = new Byte((byte) 2);
		}
        
        return protocol.longValue(); 
    }


    //  --------------------------  getTreeNodes()  ------------------------------
    /**
      * Returns all or some nodes matching the specified search pattern for an set of IDOCs.
      * Builds the entire tree structure of SAP R/3 relevant objects.
      */
    public TreeNode[] getTreeNodes(String parentName, String searchPattern) throws ODKException {
		
		// Starts as an empty array, so a parentName that matches no branch below returns no
		// children.
		TreeNode treeNodeResults[] = new TreeNode[0];
		Vector treeNodeVector = new Vector();
		Vector vNodes = null;
		String msg = new String();
		TreeNode treeNode = null;
		odkUtil.trace(1,9000,4,"getTreeNodes");
		
		// An empty or null parent asks for the four top-level categories; this level needs no
		// logon.
		if (parentName == null || parentName.equals("")) {
			try {
				msg = odkUtil.getMsg(1011, 64);
				if (msg == null) msg = " ";
				treeNode = new TreeNode(SAP_IDOC_TYPES, msg, false, true);
				treeNodeVector.addElement(treeNode);
				msg = odkUtil.getMsg(1012, 64);
				if (msg == null) msg = " ";
				treeNode = new TreeNode(SAP_BOR, msg, false, true);
				treeNodeVector.addElement(treeNode);
				msg = odkUtil.getMsg(1013, 64);
				if (msg == null) msg = " ";
				treeNode = new TreeNode(SAP_RFC, msg, false, true);
				treeNodeVector.addElement(treeNode);
				msg = odkUtil.getMsg(1036, 64);
				if (msg == null) msg = " ";
				treeNode = new TreeNode(SAP_IBM_OBJ, msg, false, true);
				treeNodeVector.addElement(treeNode);

				treeNodeResults = new TreeNode[treeNodeVector.size()];
				treeNodeVector.copyInto(treeNodeResults);
			}
			catch (Exception e1) {
				odkUtil.trace(0,1006,6,"getTreeNodes",e1.getMessage());
				odkUtil.sendMsg(e1.getMessage(), 0L);
				return new TreeNode[0];
			}
		}
		else if (parentName.startsWith(SAP_BOR)) {
			try {
				if (!logonAlreadyCompleted) {
					logonSAP();
					logonAlreadyCompleted = true;
				}
			}
			catch (Exception le) {
				odkUtil.sendMsg(le.getMessage(), 0L);
				return new TreeNode[0];
			}
			try {
				// If the analyzer says the node does not expand, the vector stays empty and an
				// empty array is returned.
				boolean toExpand = sysAnalyzer.checkExpand(parentName);
				if (toExpand) {
					vNodes = sysAnalyzer.analyzeBORNode(parentName, searchPattern, gLanguage);
					if (vNodes != null) {					
						// The analyzer returns four parallel arrays: names, descriptions, a
						// generable flag and an expandable flag, where "X" in any case means true.
						String[] childNodeName = (String[])vNodes.get(0);
						String[] childNodeDesc = (String[])vNodes.get(1);
						String[] childNodeGen = (String[])vNodes.get(2);
						String[] childNodeExp = (String[])vNodes.get(3);
						for (int i = 0; i < childNodeName.length; i++) {
							String nodeName = childNodeName[i].trim();
							String nodeDesc = childNodeDesc[i];
							String gen = childNodeGen[i];
							String exp = childNodeExp[i];
							// A child with an empty name takes its description as its display
							// name, and an empty description becomes a single space.
							if (nodeName == null || nodeName.equalsIgnoreCase("")) {
								nodeName = nodeDesc;
							}
							if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
								nodeDesc = " ";
							}
							if (gen.equalsIgnoreCase("X")) {
								isGenerable = true;
							}
							else {
								isGenerable = false;
							}
							if (exp.equalsIgnoreCase("X")) {
								isExpandable = true;
							}
							else {
								isExpandable = false;
							}
							treeNode = new TreeNode(nodeName, nodeDesc, isGenerable, isExpandable);
							treeNodeVector.addElement(treeNode);
						}
					}
					else {
						return new TreeNode[0]; 
					}
				}
				
				treeNodeResults = new TreeNode[treeNodeVector.size()];
				treeNodeVector.copyInto(treeNodeResults);
			}
			catch (SAPSystemAnalyzerException e2) {
				odkUtil.trace(0,1003,6, e2.getMessage());
				odkUtil.sendMsg(e2.getMessage(), 0L);
				return new TreeNode[0];
			}
			catch (Exception e3) {
				odkUtil.trace(0,1006,6,"getTreeNodes",e3.getMessage());
				odkUtil.sendMsg(e3.getMessage(), 0L);
				return new TreeNode[0];
			}
		}
		else if (parentName.startsWith(SAP_RFC)) {
			try {
				if (!logonAlreadyCompleted) {
					logonSAP();
					logonAlreadyCompleted = true;
				}
			}
			catch (Exception le) {
				odkUtil.sendMsg(le.getMessage(), 0L);
				return new TreeNode[0];
			}
			try {
				// The RFC root offers the two search modes as children; deeper paths end in one of
				// them and select search option 1 for name or 2 for description.
				if (parentName.equalsIgnoreCase(SAP_RFC)) {
					if (checkSearchPattern(SBN, searchPattern)) {
						msg = odkUtil.getMsg(1015, 64);
						if (msg == null) msg = " ";
						treeNode = new TreeNode(SBN, msg, false, true);
						treeNodeVector.addElement(treeNode);
					}
					if (checkSearchPattern(SBD, searchPattern)) {
						msg = odkUtil.getMsg(1027, 64);
						if (msg == null) msg = " ";
						treeNode = new TreeNode(SBD, msg, false, true);
						treeNodeVector.addElement(treeNode);
					}
				}
				else if (parentName.endsWith(SBN)) {
					int searchOption = 1;
					vNodes = sysAnalyzer.analyzeRFCNode(parentName, searchPattern, searchOption, gLanguage);
					if (vNodes != null) {
						String[] childNodeName = (String[])vNodes.get(0);
						String[] childNodeDesc = (String[])vNodes.get(1);
						
						for (int i = 0; i < childNodeName.length; i++) {
							String nodeName = childNodeName[i].trim();
							String nodeDesc = childNodeDesc[i];
							if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
								nodeDesc = " ";
							}
							// RFC results are leaves that can be generated but not expanded.
							treeNode = new TreeNode(nodeName, nodeDesc, true, false);
							treeNodeVector.addElement(treeNode);
						}
					}
					else {
						return new TreeNode[0]; 
					}
				}
				else if (parentName.endsWith(SBD)) {
					int searchOption = 2;
					vNodes = sysAnalyzer.analyzeRFCNode(parentName, searchPattern, searchOption, gLanguage);
					if (vNodes != null) {
						String[] childNodeName = (String[])vNodes.get(0);
						String[] childNodeDesc = (String[])vNodes.get(1);
						
						for (int i = 0; i < childNodeName.length; i++) {
							String nodeName = childNodeName[i].trim();
							String nodeDesc = childNodeDesc[i];
							if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
								nodeDesc = " ";
							}
							treeNode = new TreeNode(nodeName, nodeDesc, true, false);
							treeNodeVector.addElement(treeNode);
						}
					}
					else {
						return new TreeNode[0]; 
					}
				}
			}
			catch (SAPSystemAnalyzerException e2) {
				odkUtil.trace(0,1003,6, e2.getMessage());
				odkUtil.sendMsg(e2.getMessage(), 0L);
				return new TreeNode[0];
			}
			catch (Exception e3) {
				odkUtil.trace(0,1006,6,"getTreeNodes",e3.getMessage());
				odkUtil.sendMsg(e3.getMessage(), 0L);
				return new TreeNode[0];
			}

			treeNodeResults = new TreeNode[treeNodeVector.size()];
			treeNodeVector.copyInto(treeNodeResults);
		}
		else if (parentName.startsWith(SAP_IDOC_TYPES)) {
			try {
				// The IDoc root needs no logon; the file node is a leaf that can be neither
				// generated nor expanded and is flagged with polymorphicNature 1.
				if (parentName.equalsIgnoreCase(SAP_IDOC_TYPES)) {
					if (checkSearchPattern(SAP_IDOC_FILE, searchPattern)) {
						msg = odkUtil.getMsg(1014, 64);
						if (msg == null) msg = " ";
						treeNode = new TreeNode(SAP_IDOC_FILE, msg, false, false);
						treeNode.polymorphicNature = 1;
						treeNodeVector.addElement(treeNode);
					}
					if (checkSearchPattern(SAP_IDOC_SYST, searchPattern)) {
						msg = odkUtil.getMsg(1028, 64);
						if (msg == null) msg = " ";
						treeNode = new TreeNode(SAP_IDOC_SYST, msg, false, true);
						treeNodeVector.addElement(treeNode);
					}
				}
				else if (parentName.startsWith(SAP_IDOC_TYPES + ":" + SAP_IDOC_SYST)) {
					// The logon for IDoc types happens only at this level; deeper IDoc paths call
					// sysAnalyzer on the assumption that this level was expanded first in the same
					// session.
					if (parentName.equalsIgnoreCase(SAP_IDOC_TYPES + ":" + SAP_IDOC_SYST)) {
						try {
							if (!logonAlreadyCompleted) {
								logonSAP();
								logonAlreadyCompleted = true;
							}
						}
						catch (Exception le) {
							odkUtil.sendMsg(le.getMessage(), 0L);
							return new TreeNode[0];
						}
						// Version 4 and higher browses basic and extension types separately. Lower
						// versions go straight to search by name or by description.
						if (gSapVersion >= 4 && gSapRelease >= 0) {
							if (checkSearchPattern(SAP_IDOC_BASIC, searchPattern)) {
								msg = odkUtil.getMsg(1021, 64);
								if (msg == null) msg = " ";
								treeNode = new TreeNode(SAP_IDOC_BASIC, msg, false, true);
								treeNodeVector.addElement(treeNode);
							}
							if (checkSearchPattern(SAP_IDOC_EXT, searchPattern)) {
								msg = odkUtil.getMsg(1022, 64);
								if (msg == null) msg = " ";
								treeNode = new TreeNode(SAP_IDOC_EXT, msg, false, true);
								treeNodeVector.addElement(treeNode);
							}
						}
						else if (gSapVersion <= 3 && gSapRelease >= 0) {
							if (checkSearchPattern(SBN, searchPattern)) {
								msg = odkUtil.getMsg(1034, 64);
								if (msg == null) msg = " ";
								treeNode = new TreeNode(SBN, msg, false, true);
								treeNodeVector.addElement(treeNode);
							}
							if (checkSearchPattern(SBD, searchPattern)) {
								msg = odkUtil.getMsg(1035, 64);
								if (msg == null) msg = " ";
								treeNode = new TreeNode(SBD, msg, false, true);
								treeNodeVector.addElement(treeNode);
							}
						}
					}
					else if (parentName.endsWith(SAP_IDOC_SYST + ":" + SAP_IDOC_BASIC)) {
						if (checkSearchPattern(SBN, searchPattern)) {
							msg = odkUtil.getMsg(1023, 64);
							if (msg == null) msg = " ";
							treeNode = new TreeNode(SBN, msg, false, true);
							treeNodeVector.addElement(treeNode);
						}
						if (checkSearchPattern(SBD, searchPattern)) {
							msg = odkUtil.getMsg(1024, 64);
							if (msg == null) msg = " ";
							treeNode = new TreeNode(SBD, msg, false, true);
							treeNodeVector.addElement(treeNode);
						}
					}
					else if (parentName.endsWith(SAP_IDOC_SYST + ":" + SAP_IDOC_EXT)) {
						if (checkSearchPattern(SBN, searchPattern)) {
							msg = odkUtil.getMsg(1025, 64);
							if (msg == null) msg = " ";
							treeNode = new TreeNode(SBN, msg, false, true);
							treeNodeVector.addElement(treeNode);
						}
						if (checkSearchPattern(SBD, searchPattern)) {
							msg = odkUtil.getMsg(1026, 64);
							if (msg == null) msg = " ";
							treeNode = new TreeNode(SBD, msg, false, true);
							treeNodeVector.addElement(treeNode);
						}
					}
					else if (parentName.endsWith(SBN)) {
						int searchOption = 1;
						String[] childNodeName = null;
						String[] childNodeDesc = null;
						
						// For example, "IDoc Types:Generate from System:Extension Types:Search By
						// Name" lacks the basic label, so gIDocType becomes 2. The value is used
						// only by the 4.x analyzer.
						if (parentName.indexOf(SAP_IDOC_BASIC) == -1) {
							gIDocType = 2;
						}
						else {
							gIDocType = 1;
						}
						if (gSapVersion >= 4 && gSapRelease >= 0) {
							vNodes = sysAnalyzer.analyzeIDOCNode4x(gIDocType, parentName, searchPattern, searchOption, gLanguage);
						}
						else {
							vNodes = sysAnalyzer.analyzeIDOCNode3x(parentName, searchPattern, searchOption, gLanguage);
						}
						if (vNodes != null) {
							childNodeName = (String[])vNodes.get(0);
							childNodeDesc = (String[])vNodes.get(1);

							for (int i = 0; i < childNodeName.length; i++) {
								String nodeName = childNodeName[i].trim();
								String nodeDesc = childNodeDesc[i];
								if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
									nodeDesc = " ";
								}
								treeNode = new TreeNode(nodeName, nodeDesc, true, false);
								treeNodeVector.addElement(treeNode);
							}
						}
						else {
							return new TreeNode[0]; 
						}
					}
					else if (parentName.endsWith(SBD)) {
						int searchOption = 2;
						String[] childNodeName = null;
						String[] childNodeDesc = null;
						// Same classification as the name search: a path containing the basic
						// label gives 1 and any other path gives 2.
						if (parentName.indexOf(SAP_IDOC_BASIC) >= 0) {
							gIDocType = 1;
						}
						else {
							gIDocType = 2;
						}
						if (gSapVersion >= 4 && gSapRelease >= 0) {
							vNodes = sysAnalyzer.analyzeIDOCNode4x(gIDocType, parentName, searchPattern, searchOption, gLanguage);
						}
						else {
							vNodes = sysAnalyzer.analyzeIDOCNode3x(parentName, searchPattern, searchOption, gLanguage);
						}
						if (vNodes != null) {
							childNodeName = (String[])vNodes.get(0);
							childNodeDesc = (String[])vNodes.get(1);
							for (int i = 0; i < childNodeName.length; i++) {
								String nodeName = childNodeName[i].trim();
								String nodeDesc = childNodeDesc[i];
								if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
									nodeDesc = " ";
								}
								treeNode = new TreeNode(nodeName, nodeDesc, true, false);
								treeNodeVector.addElement(treeNode);
							}
						}
						else {
							return new TreeNode[0]; 
						}
					}
				}
				treeNodeResults = new TreeNode[treeNodeVector.size()];
				treeNodeVector.copyInto(treeNodeResults);
			}
			catch (Exception e4) {
				odkUtil.trace(0,1006,6,"getTreeNodes",e4.getMessage());
				odkUtil.sendMsg(e4.getMessage(), 0L);
				return new TreeNode[0];
			}
		} // end IDOCS
		else if (parentName.startsWith(SAP_IBM_OBJ)) {
			try {
				if (!logonAlreadyCompleted) {
					logonSAP();
					logonAlreadyCompleted = true;
				}
			}
			catch (Exception le) {
				odkUtil.sendMsg(le.getMessage(), 0L);
				return new TreeNode[0];
			}
			try {
				// The dynamic root offers the HDR node and the dynamic transaction node; HDR then
				// offers search by name or by description.
				if (parentName.equalsIgnoreCase(SAP_IBM_OBJ)) {
					if (checkSearchPattern(SAP_HDR, searchPattern)) {
						msg = odkUtil.getMsg(1018, 64);
						if (msg == null) msg = " ";
						treeNode = new TreeNode(SAP_HDR, msg, false, true);
						treeNodeVector.addElement(treeNode);
					}
					if (checkSearchPattern(SAP_DYN_OBJ, searchPattern)) {
						msg = odkUtil.getMsg(1037, 64);
						if (msg == null) msg = " ";
						treeNode = new TreeNode(SAP_DYN_OBJ, msg, false, true);
						treeNodeVector.addElement(treeNode);
					}
				}
				else if (parentName.startsWith(SAP_IBM_OBJ + ":" + SAP_HDR)) {
					if (parentName.equalsIgnoreCase(SAP_IBM_OBJ + ":" + SAP_HDR)) {
						if (checkSearchPattern(SBN, searchPattern)) {
							msg = odkUtil.getMsg(1019, 64);
							if (msg == null) msg = " ";
							treeNode = new TreeNode(SBN, msg, false, true);
							treeNodeVector.addElement(treeNode);
						}
						if (checkSearchPattern(SBD, searchPattern)) {
							msg = odkUtil.getMsg(1020, 64);
							if (msg == null) msg = " ";
							treeNode = new TreeNode(SBD, msg, false, true);
							treeNodeVector.addElement(treeNode);
						}
					}
					else if (parentName.endsWith(SBN)) {
						int searchOption = 1;
						vNodes = sysAnalyzer.analyzeHDRNode(parentName, searchPattern, searchOption, gLanguage);
						if (vNodes != null) {
							String[] childNodeName = (String[])vNodes.get(0);
							String[] childNodeDesc = (String[])vNodes.get(1);

							for (int i = 0; i < childNodeName.length; i++) {
								String nodeName = childNodeName[i].trim();
								String nodeDesc = childNodeDesc[i];
								if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
									nodeDesc = " ";
								}
								treeNode = new TreeNode(nodeName, nodeDesc, true, false);
								treeNodeVector.addElement(treeNode);
							}
						}
						else {
							return new TreeNode[0]; 
						}
					}
					else if (parentName.endsWith(SBD)) {
						int searchOption = 2;
						vNodes = sysAnalyzer.analyzeHDRNode(parentName, searchPattern, searchOption, gLanguage);
						if (vNodes != null) {
							String[] childNodeName = (String[])vNodes.get(0);
							String[] childNodeDesc = (String[])vNodes.get(1);

							for (int i = 0; i < childNodeName.length; i++) {
								String nodeName = childNodeName[i].trim();
								String nodeDesc = childNodeDesc[i];
								if (nodeDesc == null || nodeDesc.equalsIgnoreCase("")) {
									nodeDesc = " ";
								}
								treeNode = new TreeNode(nodeName, nodeDesc, true, false);
								treeNodeVector.addElement(treeNode);
							}
						}
						else {
							return new TreeNode[0]; 
						}
					}
				}
				else if (parentName.endsWith(SAP_DYN_OBJ)) {
					// Dynamic results carry only names, so each leaf gets a single-space
					// description; the shared dataVector is handed to the analyzer here and later
					// to the definition builder.
					vNodes = sysAnalyzer.analyzeDYNNode(parentName, searchPattern, gLanguage, dataVector);
					if (vNodes != null) {
						String[] childNodeName = (String[])vNodes.get(0);
						for (int i = 0; i < childNodeName.length; i++) {
							String nodeName = childNodeName[i].trim();
							treeNode = new TreeNode(nodeName, " ", true, false);
							treeNodeVector.addElement(treeNode);
						}
					}
					else {
						return new TreeNode[0]; 
					}
				}
			}
			catch (SAPSystemAnalyzerException e2) {
				odkUtil.trace(0,1003,6, e2.getMessage());
				odkUtil.sendMsg(e2.getMessage(), 0L);
				return new TreeNode[0];
			}
			catch (Exception e3) {
				odkUtil.trace(0,1006,6,"getTreeNodes",e3.getMessage());
				odkUtil.sendMsg(e3.getMessage(), 0L);
				return new TreeNode[0];
			}

			treeNodeResults = new TreeNode[treeNodeVector.size()];
			treeNodeVector.copyInto(treeNodeResults);
		}

		odkUtil.trace(1,9001,4,"getTreeNodes");

		return treeNodeResults;
	}

    
    //  --------------------------  generateBoDefs()  ------------------------------
    /**
      * Generates one or more SAP business object definitions for a specific SAP object.
      */
    public ContentMetaData generateBoDefs(String[] BoNames) throws ODKException {

		odkUtil.trace(1,9000,4,"generateBoDefs");
		odkUtil.trace(1,9000,4,BoNames[0]);
        SAPBoDefBuilder busObjDefBuilder = null;

		// After a logon the builder reuses the session's connection manager; otherwise it is
		// created without one, for example for IDoc generation from a file.
		if (logonAlreadyCompleted) {
			busObjDefBuilder = new SAPBoDefBuilder(connMgr);
		}
		else {
			busObjDefBuilder = new SAPBoDefBuilder();
		}
        // Clears the previous results before building, so after a builder failure both static
        // arrays stay null instead of holding old data.
        busObjDefinitions = null;
        busObjFiles = null;
		Vector vFiles = new Vector();

		try {
			// The builder fills vFiles with the temporary files it writes; they are copied into
			// busObjFiles below.
			busObjDefinitions = busObjDefBuilder.createBoDefs(BoNames, this, vFiles, dataVector);
		}
		catch (SAPBoDefBuilderException b) {
			odkUtil.trace(0,1004,6, b.getMessage());
			throw new ODKException(odkUtil.getMsg(1004, 6, b.getMessage()));
		}
        
        //Keeping the boDef temp file(s).
        boDefMeta = new ContentMetaData(ContentType.BusinessObject, busObjDefinitions.length,0L);
        busObjFiles = new File[vFiles.size()];
        vFiles.copyInto(busObjFiles);
        binFileMeta = new ContentMetaData(ContentType.BinaryFile, busObjFiles.length,0L);
        
        //The binary file meta data is made available before returning.
        odkUtil.contentComplete(binFileMeta);      
		// The binary-file metadata has already been passed to contentComplete above; only the
		// definition metadata is returned to the caller.
		odkUtil.trace(1,9001,4,"generateBoDefs");

        //Return the meta data of the created definitions.
        return boDefMeta; 
    }


    //  --------------------------  getBoDefs()  ------------------------------
    /**
      * Returns the business object definition generated from system and has the specified index.
      * Returns the generated business object definitions corresponding to the indexItem.
      */
    public BusObjDef[] getBoDefs(long indexItem) throws ODKException {

	    BusObjDef returnVal[] = null;
		odkUtil.trace(1,9000,4,"getBoDefs");
	    Long indexItemVal = null;
	    //If the parameter value exists within the range
	    if(indexItem < boDefMeta.length && indexItem > -1) {
		    indexItemVal = new Long(indexItem);
		    returnVal = new BusObjDef[1];
		    returnVal[0] = busObjDefinitions[indexItemVal.intValue()];
	    }
	    else {
		    //If the index item is negative or not less than the number
		    //of definitions, return the entire busObjDef objects.
		    returnVal = busObjDefinitions;
	    }
		odkUtil.trace(1,9001,4,"getBoDefs");

	    return returnVal;
    }


    //  --------------------------  generateBinFiles()  ------------------------------
    /**
      * Returns the meta data of the binary files generated by generateBoDefs.
      */
    public ContentMetaData generateBinFiles(String[] names) throws ODKException {
        // Generates nothing itself and ignores names; it returns the file metadata that the last
        // generateBoDefs produced, or null if none has run.
        odkUtil.trace(1,9000,4,"generateBinFiles");
		odkUtil.trace(1,9001,4,"generateBinFiles");

        return binFileMeta;
    }


    //  --------------------------  getBinFile()  ------------------------------
    /**
      * Takes the files that are generated and stored temporarily.
      * gets the files corresponding to the index and returns the same
      */
    public File[] getBinFile(long indexItem) throws ODKException {

	    File returnVal[] = null;
		odkUtil.trace(1,9000,4,"getBinFile");
	    Long indexItemVal = null;
	    //If the parameter value exists within the range
	    if(indexItem < binFileMeta.length && indexItem > -1) {
		    indexItemVal = new Long(indexItem);
		    returnVal = new File[1];
		    returnVal[0] = busObjFiles[indexItemVal.intValue()];
	    }
	    else {
		    //If the index item is out of range,
		    //return entire array of generated files.
		    returnVal = busObjFiles;
	    }
		odkUtil.trace(1,9001,4,"getBinFile");

	    return returnVal;
    }


	//  --------------------------  checkSearchPattern()  ------------------------------
    /**
      * Checks the user-specified search pattern for the use of '*' as wildcard and 
      * checks for the condition where it is used in the middle of the pattern,
      * which should not happen at all.
      */
    public static boolean checkSearchPattern(String str, String searchPattern) throws Exception {
		
		// A null or empty pattern matches every node.
		if (searchPattern == null) return true;
		if (searchPattern.equalsIgnoreCase("")) return true;

		// A pattern with no '*' at all skips this block and returns false, so only wildcard
		// patterns can match a category node.
		if (searchPattern.indexOf("*") != -1) {
			String subStr = null;
			String msg = null;
			// "*ame*" matches any label containing "ame" ignoring case. A lone "*" fails the
			// length test and falls to the next branch, where the empty suffix matches every
			// label.
			if (searchPattern.length() > 1 && searchPattern.startsWith("*") && searchPattern.endsWith("*")) {
				subStr = searchPattern.toLowerCase().substring(1, searchPattern.length() - 1);
				// A '*' anywhere other than the first or last position is rejected with message
				// 1010, so "*a*b*" throws.
				if (subStr.indexOf("*") != -1) {
					msg = odkUtil.getMsg(1010, 6);
					throw new Exception(msg);
				}
				else {
					if (str.toLowerCase().indexOf(subStr) != -1) return true;
				}
			}
			else if (searchPattern.startsWith("*")) {
				// "*Name" matches labels ending in "name" ignoring case, such as "Search By Name".
				subStr = searchPattern.toLowerCase().substring(1);
				if (subStr.indexOf("*") != -1) {
					msg = odkUtil.getMsg(1010, 6);
					throw new Exception(msg);
				}
				else {
					if (str.toLowerCase().endsWith(subStr)) return true;
				}
			}
			else if (searchPattern.endsWith("*")) {
				// "Search*" matches labels starting with "search" ignoring case.
				subStr = searchPattern.toLowerCase().substring(0, searchPattern.length() - 1);
				if (subStr.indexOf("*") != -1) {
					msg = odkUtil.getMsg(1010, 6);
					throw new Exception(msg);
				}
				else {
					if (str.toLowerCase().startsWith(subStr)) return true;
				}
			}
			else {
				// The only remaining case is a '*' in the middle with neither end starred, for
				// example "Se*ch"; it is always rejected.
				msg = odkUtil.getMsg(1010, 6);
				throw new Exception(msg);
			}
		}

 		return false;
	}

	/**
	 * Returns the major version parsed at the last logon, or 0 if no logon has succeeded.
	 */
	public int getSapVersion () {
		return gSapVersion;
	}
}
