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
import com.valredor.oda.sapoda.cache.CacheManager;
import com.valredor.oda.sapoda.cache.CachedObject;
import com.valredor.oda.sapoda.exceptions.SAPBoDefBuilderException;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.valredor.oda.sapoda.exceptions.SAPSystemAnalyzerException;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The SAP oda agent implementation.
 */
public class SAPOda extends ODKAgentBase2 implements IGeneratesBoDefs, IGeneratesBinFiles {
	public static final String copyrights = "Licensed Material - Property of Example Company " +
											"Example Company(R) WebSphere(R) Business Integration Adapters, 5724-C11 5724-D17 5724-H01. " +
											"(C) Copyright Example Company 1997, 2003, 2004 - All Rights Reserved. " +
											"US Government Users Restricted Rights - Use, duplication or disclosure " +
											"restricted by GSA ADP Schedule Contract with Example Company.";

	/**
	 * The ValreDor ODA utility object.
	 */
	public static ODKUtility odkUtil = null;
	
	/**
	 * The SAP system analyzer object used to search the SAP system.
	 */
	public static SAPSystemAnalyzer sysAnalyzer = null;
	
	/**
	 * Constants used in searching the system.
	 */
	 
	public static final String SAP_IDOC_TYPES = "IDoc Types";
	/**
	 * These labels double as path components. getTreeNodes matches them with startsWith, endsWith
	 * and indexOf, so changing a value changes which branch a path reaches.
	 */
	public static final String SAP_IDOC_BASIC = "Basic IDoc Types";
	public static final String SAP_IDOC_EXT = "Extension Types";
	public static final String SAP_IDOC_FILE = "Generate from File";
	public static final String SAP_IDOC_SYST = "Generate from System";
	public static final String SBN = "Search By Name";
	public static final String SBD = "Search By Description";
	public static final String SAP_BOR = "BOR";
	public static final String SAP_RFC = "RFC";
	public static final String SAP_HDR = "HDR";
	public static final String SAP_IBM_OBJ = "Dynamic Definitions";
	public static final String SAP_DYN_OBJ = "Dynamic Transaction and Retrieve"; 
	
	/**
	 * gSapVersion=SAP Version, indicates the version of sap backend that is used
	 */
	public static int gSapVersion = 0;
	
	/**
	 * gSapRelease=SAP Release,  indicates the release number of sap backend that is used 
	 */
	public static int gSapRelease = 0;
	
	/**
	 * gIDocType=IDocType, used for defining the type of IDoc
	 * (BasicType or Extension)
	 */	
	public static int gIDocType = 0;

	/**
	 * dataVector Declaration
	 */
	public static Vector dataVector = new Vector();

	public static final String RESOURCE_NAME = "com.valredor.oda.sapoda.SAPOdaMessages";

	/**
	 * connMgr - SAPConnectionManager object
	 */
	private static SAPConnectionManager connMgr = null;
	
	/**
	 * AgentMetaData obj for this agent instance. This object is returned
	 * through getMetaData().
	 */
	AgentMetaData sapAgentMeta = null;

	/**
	 * Array which stores the <code>AgentProperty</code> object of every property of this agent instance.
	 * @see AgentProperty
	 */
	AgentProperty[] agtProperties = null;

	/**
	 * BOMetaData obj for BO Definitions
	 */
	ContentMetaData boDefMeta = null;

	/**
	 * FileMetaData obj for BO Files
	 */
	ContentMetaData binFileMeta = null;

	/**
	 * Array for business object definitions
	 */
	private static BusObjDef[] busObjDefinitions = null;

	/**
	 * Array for business Object files
	 */
	private static File[] busObjFiles = null;	
	
	/**
	 * isExpandable denotes if a BOR tree node is expandable or not.
	 * This is false by default. It is reset for each BOR object
	 * according to the expand flag returned by the system analyzer.
	 */
	private boolean isExpandable = false;

	/**
	 * isGenerable denotes if the current BOR node is generable or not.
	 * This is false by default. It is reset for each BOR object
	 * according to the generate flag returned by the system analyzer.
	 */
	private boolean isGenerable = false;
	
	/**
	 * logonAlreadyCompleted - indicates whether the Login to SAP already
	 * happened.
	 */
	private boolean logonAlreadyCompleted = false;
	
	/**
	 * the language for SAP
	 */
	private String gLanguage = null;
	
	/**
	 * separator indicates the character by which the path nodes have to
	 * be separated, depending on the ODK version.
	 * From version 2.0.2 on this is the bullet character.  
	 */
	public static String separator = null;
	
	/**
	 * Constructor.
	 */
	public SAPOda(){
		super();
		odkUtil = odkUtil.getODKUtility();
		// This array is sized for exactly the ten properties built in getAgentProperties, so
		// adding one means enlarging it.
		agtProperties = new AgentProperty[10];
	}
	
	public static String getMessage(String messageID) {
		// The bundle is looked up on each call and throws MissingResourceException when the bundle
		// or the key is absent.
		return ResourceBundle.getBundle(RESOURCE_NAME).getString(messageID);
	}

	/**
	 * Retrieves an <code>AgentMetaData</code> object for this ODA Adapter.
	 * @return an <code>AgentMetaData</code> object that describes the meta data for this ODA Adapter instance..
	 * @see AgentMetaData
	 */
	public AgentMetaData getMetaData() {
		sapAgentMeta = new AgentMetaData(this, getVersion());
		sapAgentMeta.searchableNodes = true;
		sapAgentMeta.searchPatternDesc = getMessage("5000");
		return sapAgentMeta;
	}

	/**
	 * indicates to the caller the properties defined by this agent.
	 * @return an <code>AgentProperty[]</code> object that documents the properties that this agent provides.
	 * @see AgentProperty
	 */
	public AgentProperty[] getAgentProperties()
			throws ODKException {
		Object[] allValues = null;

		// USER NAME
		AgentProperty agentProp = new AgentProperty("UserName", 5, getMessage("5001"), false, false, "1", null, allValues);
		// Slots 0 to 9 are filled in a fixed order, and logonSAP reads the properties back by
		// name.
		agtProperties[0] = agentProp;

		// PASSWORD
		agentProp = new AgentProperty("Password", 5, getMessage("5002"), false, false, "1", null, allValues);
		// The password property is marked hidden.
		agentProp.isHidden = true;
		agtProperties[1] = agentProp;

		// CLIENT
		agentProp = new AgentProperty("Client", 5, getMessage("5003"), false, false, "1", null, allValues);
		agtProperties[2] = agentProp;
		
		// LANGUAGE
		allValues = new Object[1];
		// "E" is the only value listed for the language.
		allValues[0] = "E";
		agentProp = new AgentProperty("Language", 5, getMessage("5004"), false, false, "1", null, allValues);
		agtProperties[3] = agentProp;		

		// SYSTEM NUMBER
		agentProp = new AgentProperty("SystemNumber", 5, getMessage("5005"), false, false, "1", null, null);
		agtProperties[4] = agentProp;
		

		// ASHOSTNAME
		agentProp = new AgentProperty("ASHostName", 5, getMessage("5006"), false, false, "1", null, null);
		agtProperties[5] = agentProp;
		
		// RFCTRACE
		Object[] availRfcTraceValues = new Object[2];
		availRfcTraceValues[0] = "False";
		availRfcTraceValues[1] = "True";
		Object[] defaultRfcTraceValues = new Object[1];
		defaultRfcTraceValues[0] = "False";
		agentProp = new AgentProperty("RFCTrace", 5, getMessage("5007"), true, true, "1", availRfcTraceValues, defaultRfcTraceValues);
		agtProperties[6] = agentProp;
		
		// DEFAULTBOPREFIX
		Object[] defaultBOPrefixValues = new Object[1];
		defaultBOPrefixValues[0] = "sap_";
		agentProp = new AgentProperty("DefaultBOPrefix", 5, getMessage("5008"), true, false, "1", null, defaultBOPrefixValues);
		agtProperties[7] = agentProp;		

		// MAXIMUMHITS
		Object[] availMaxHits = new Object[5];
		availMaxHits[0] = "50";
		availMaxHits[1] = "100";
		availMaxHits[2] = "300";
		availMaxHits[3] = "500";
		availMaxHits[4] = "All";
		Object[] defaultMaxHits = new Object[1];
		//Default Value for MaximumHits is 100	
		defaultMaxHits[0] = "100";
		agentProp = new AgentProperty("MaximumHits", 5, getMessage("5009"), true, true, "1", availMaxHits, defaultMaxHits);
		agtProperties[8] = agentProp;

		// RESULTSET
		Object[] availResultSetValues = new Object[2];
		availResultSetValues[0] = "False";
		availResultSetValues[1] = "True";
		Object[] defaultResultSetValues = new Object[1];
		defaultResultSetValues[0] = "False";
		agentProp = new AgentProperty("ResultSet", 5, getMessage("5010"), true, true, "1", availResultSetValues, defaultResultSetValues);
		agtProperties[9] = agentProp;
		return agtProperties;
	}
	
	/**
	 * Initializes the agent before any other operations are called.
	 */
	public void init() throws ODKException {
		odkUtil.trace(1, 9000, 4,
				"init");
		odkUtil.trace(1, 1000, 4,
				getAgentVersion());

		// logonAlreadyCompleted is a global boolean flag used for avoiding
		// Multiple Logins
		logonAlreadyCompleted = false;
		
		// The ODK version is compared as text, character by character. "2.1.0" and "2.0.2" select
		// the bullet, while "2.0.1" selects the colon. Every path comparison in getTreeNodes joins
		// nodes with this separator, so init must run before the tree is browsed.
		if ((getVersion().compareTo("2.0.2") >= 0)){
			// Use the separator as the bullet character
			separator = "•";
		}else
		{
			// Use the separator as colon character
			separator = ":";	
		}
		// Clean the Cache whenever init() gets called
		CacheManager.cleanCache();
		odkUtil.trace(1, 9001, 4,
					"init");
	}
		
	/**
	 * This method is used to log in to SAP
	 */
	public void logonSAP() throws Exception{
		odkUtil.trace(1, 9000, 4,
				"logonSAP");
		String [][] parameters = null;
		AgentProperty aProp = null;
		String lang = null;
		try{
			// Connect with user-name, password, client number and language
			// passed from the interface. Establish the connection
			// in the SAP Connection Manager.
			aProp =  odkUtil.getAgentProperty("UserName");
			String userName = null; 
			String password = null;
			if((aProp != null) && (aProp.allValues[0] != null)){
				userName = aProp.allValues[0].toString();
			}
			aProp =  odkUtil.getAgentProperty("Password");
			if((aProp != null) && (aProp.allValues[0] != null)){
				password = aProp.allValues[0].toString();
			}
			// CLIENT				
			aProp = odkUtil.getAgentProperty("Client");
			String client = null;
			if((aProp != null)&&(aProp.allValues[0] != null)){
				client = aProp.allValues[0].toString();
				// The client must be at most three characters and must not be "XXX" in any case. A
				// missing client is rejected with message 1029.
				if (client.length() > 3 || client.equalsIgnoreCase("XXX")){
					throw new Exception(odkUtil.getMsg(1030, 5));
				}				
			}
			else {
				throw new Exception(odkUtil.getMsg(1029, 5));
			}
			
			// LANGUAGE
			aProp = odkUtil.getAgentProperty("Language");
			if((aProp != null)&&(aProp.allValues[0] != null)){
				lang = aProp.allValues[0].toString();
				// Language codes longer than two characters are rejected, and a missing language
				// fails with message 1031.
				if(lang.length() > 2 ){
					throw new Exception(odkUtil.getMsg(1032, 5));
				}
			}else {
				throw new Exception(odkUtil.getMsg(1031, 5));
			}
			
			// SYSTEM NUMBER
			aProp = odkUtil.getAgentProperty("SystemNumber");
			String sysnr = null;
			if((aProp != null)&&(aProp.allValues[0] != null)){
				sysnr = aProp.allValues[0].toString();
				// The system number must be at most two characters, all digits, such as "00". Any
				// non-digit character fails with message 1039.
				if(sysnr.length() > 2 ){
					throw new Exception(odkUtil.getMsg(1039, 5));
				}
				StringBuffer sysnrBuffer = new StringBuffer(sysnr);
				for(int j=0;j< sysnrBuffer.length();j++){
					if(!Character.isDigit(sysnrBuffer.charAt(j))){
						throw new Exception(odkUtil.getMsg(1039, 5));							
					}
				}			
			}else {
				throw new Exception(odkUtil.getMsg(1038, 5));
			}
			
			// ASHOSTNAME
			aProp = odkUtil.getAgentProperty("ASHostName");
			String asHostname = null;
			if((aProp != null)&&(aProp.allValues[0] != null)){
				asHostname = aProp.allValues[0].toString();
			}
			// RFCTRACE
			aProp = odkUtil.getAgentProperty("RFCTrace");
			// RFCTrace is read without a null check and relies on the property always having a
			// value, which its default "False" provides. A missing property ends up as message
			// 1033 below.
			String rfcTrace = aProp.allValues[0].toString();
			
			String tempTrc = "0";
			if (rfcTrace.equalsIgnoreCase("True")){
				tempTrc = "1";
			}
			// Parameters are passed as name/value pairs. User name, password and host may still be
			// null here, because only client, language and system number are checked.
			parameters = new String[][]{{"client",client},{"user", userName},{"passwd",password},
					{"lang",lang},{"trace", tempTrc}, {"ashost",asHostname},{"sysnr",sysnr}};
		} catch (Exception ex) {
			odkUtil.trace(0,
					1016, 6,
					ex.getMessage());
			throw new Exception(odkUtil.getMsg(1033, 6, ex.getMessage()));
		}
		try {	
			// The connection manager and the analyzer are static, so a logon from any instance
			// replaces the ones used by all instances.
			if (connMgr != null)
				connMgr.releaseAllConnections();
			connMgr =  new SAPConnectionManager(parameters);
			// The first two digits of the release give the SAP version and release
			String sr = connMgr.getSAPRelease();
			// The first two characters of the release string must be digits; "46C" gives version 4
			// and release 6. A shorter or non-numeric value throws a runtime exception that is not
			// caught here, and logonSAP ends without creating the analyzer.
			gSapVersion = Integer.parseInt(sr.substring(0, 1));
			gSapRelease = Integer.parseInt(sr.substring(1, 2));
			gLanguage = lang;
			} catch (SAPConnectionManagerException e) {
				odkUtil.trace(0,
					1001, 6,
					e.getMessage());
			throw new Exception(odkUtil.getMsg(1017, 6));
		} catch (NoClassDefFoundError ex) {
			 //When some of the SAP native files are missing,
			 //a NoClassDefFoundError is thrown.
			 String exMsg = (ex.getMessage() == null) ? "" : ex.getMessage();
			 StringTokenizer stResult = new StringTokenizer(exMsg,"JCO");
			 int iResult = stResult.countTokens();
			 if(exMsg.indexOf("JCO") != -1){
				 odkUtil.trace(0, 6,
							1007);
				 throw new Exception(odkUtil.getMsg(1007, 6));
			 }else{
				odkUtil.trace(0, 1001,
					6,
					ex.getMessage());
				throw new Exception(odkUtil.getMsg(1017, 6));
			 }
		}
		try {
			// Pass the SAPConnectionManager object to the
			// SAPSystemAnalyzer.
			sysAnalyzer = new SAPSystemAnalyzer(connMgr);
			sysAnalyzer.setVersionAndTemplate();
		} catch (SAPSystemAnalyzerException e) {
			odkUtil.trace(0,
					1001, 6,
					e.getMessage());
			throw new Exception(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"logonSAP");							
	}
	/**
	 * This method is used to get the SAPConnection Manager
	 * @return connMgr - SAPConnectionManager Object
	 */
	public static SAPConnectionManager getConnManager(){
		return connMgr;
	}
	
	/**
	 * This method is used to get the Manifest version of the current code.
	 * In case of an exception, a blank string is returned.
	*/
	public String getAgentVersion(){
		odkUtil.trace(1, 9000, 4, "getAgentVersion");
		String agentVersion = " ";
		//get the version from the manifest file.
		
		try{
		 // An unknown package causes a NullPointerException that is caught, keeping the blank
		 // default. A manifest without an implementation version returns null instead.
		 agentVersion = Package.getPackage("com.valredor.oda.sapoda").getImplementationVersion();
		}
		catch(Exception e){
			odkUtil.trace(0, 1002, 6, e.toString());
		}
		
		odkUtil.trace(1, 9001, 4, "getAgentVersion");
		return agentVersion;
	}
	
	/**
	 * Is called to indicate that the work instance of the agent is being terminated.
	 */
	public void terminate() {

		odkUtil.trace(1, 9000, 4,
				"terminate");

		// Generated files are removed when the instance ends. A delete that returns false is
		// ignored, and a SecurityException is only traced.
		if (busObjFiles != null && busObjFiles.length > 0) {
			for (int i = 0; i < busObjFiles.length; i++) {
				File fileToDelete = busObjFiles[i];
				String nam = fileToDelete.getName();
				try {
					if (fileToDelete.exists()) {
						if (fileToDelete.delete()) 
						{
							odkUtil.trace(3, 1008, 4, nam);
						}
					}
				} catch (SecurityException ex) {
						odkUtil.trace(3, 1009, 4, nam);
				}
			}
		}
		try {
			// connMgr is still null when no logon has ever succeeded.
			if (connMgr != null) {
			connMgr.releaseAllConnections();
			}
		} catch (SAPConnectionManagerException e) {
			odkUtil.trace(0, 7,
					1005);
		}
		
		odkUtil.trace(1, 9001, 4,
				"terminate");
	}

	/**
	 * called by the framework to determine the inner content type
	 */
	public long getContentProtocol(ContentType contentType) {
		Byte protocol = null;
		// 1 marks business object content, and every other content type gets 2.
		if (contentType.equals(ContentType.BusinessObject)) {
			protocol = new Byte((byte) 1);
		} else {
			protocol = new Byte((byte) 2);  
		}
		return protocol.longValue();
	}

	/**
	 * retrieves the tree nodes from the operation
	 */
	public TreeNode[] getTreeNodes(String path, String searchpattern)
			throws ODKException {
		odkUtil.trace(1, 9000, 4,
				"getTreeNodes");
		TreeNode[] tList = new TreeNode[0];
		String nodeName = null;
		Vector dArray = null;
		Vector nameList = new Vector();
		TreeNode treeNode = null;
		// The root lists four fixed nodes without logging on. SAP is contacted only when a branch
		// below them is opened.
		if (path == null || path.equals("")) {
			// Generate the first level of nodes
			try {
				// If no path exists, just display 4 components
				String bdesc = odkUtil.getMsg(1011, 5); 
				if (bdesc == null) bdesc = " ";
				treeNode = new TreeNode(
						SAPOda.SAP_IDOC_TYPES,
						bdesc,
						false, true);
				nameList.addElement(treeNode);		

				bdesc = odkUtil.getMsg(1012, 5); 
				if (bdesc == null) bdesc = " ";
				treeNode = new TreeNode( 
						SAPOda.SAP_BOR,
						bdesc, 
						false, true);						
				nameList.addElement(treeNode);
												
				bdesc = odkUtil.getMsg(1013, 5); 
				if (bdesc == null) bdesc = " ";
				treeNode = new TreeNode(
						SAPOda.SAP_RFC,
						bdesc, 
						false, true);						
				nameList.addElement(treeNode);
				
				bdesc = odkUtil.getMsg(1036, 5);
				if (bdesc == null) bdesc = " ";
				treeNode = new TreeNode( 
						SAPOda.SAP_IBM_OBJ, 
						bdesc, 
						false, true);						
				nameList.addElement(treeNode);
			
				// Copy the List to a TreeNodes array
				tList = new TreeNode[nameList.size()];
				nameList.copyInto(tList);
			} catch (Exception e) {
				odkUtil.trace(0, 1006, 6,
						"getTreeNodes", e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];

			}
		}
		
		/* ************************************************************
		 * 
		 * Dynamic definitions retrieval. Here the path always starts with 
		 * SAP_IBM_OBJ, which is a predefined constant in SAPOda class
		 * with a value of "Dynamic Definitions". 
		 * 
		 * ***********************************************************/
		
		else if (path.startsWith(SAP_IBM_OBJ)) {
			// The tree is opened for the first time - need to log on to SAP				
			try {
				// Logon happens on the first expansion that needs SAP. If it fails, the flag stays
				// false so the next expansion retries, and an empty node list is returned.
				if(!logonAlreadyCompleted)
				{
					logonSAP();
					logonAlreadyCompleted = true;
				}		
			} catch (Exception e) {
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			}			 
									
			try {
				if (path.equalsIgnoreCase(SAP_IBM_OBJ)) {
					
					/* ************************************************************
					 * 
					 * Generate Only HDR and Dynamic Transaction and Retrieve nodes.
					 * 
					 * ***********************************************************/
					
					
					if (SAPOda.checkSearchPattern(SAP_HDR, searchpattern)) {
						String bdesc = odkUtil.getMsg(1018, 5); 
						if (bdesc == null) bdesc = " ";							
						treeNode = new TreeNode(SAP_HDR, bdesc, false, true); 
						nameList.addElement(treeNode);
					}
					
					if (SAPOda.checkSearchPattern(SAP_DYN_OBJ, searchpattern)) {
						String bdesc = odkUtil.getMsg(1037, 5);
						if (bdesc == null) bdesc = " ";
						treeNode = new TreeNode(SAPOda.SAP_DYN_OBJ,bdesc, false, true);				
						nameList.addElement(treeNode);
					}
				} else if (path.startsWith(SAP_IBM_OBJ + separator
						+ SAP_HDR)) {
					if (path.equalsIgnoreCase(SAP_IBM_OBJ + separator
							+ SAP_HDR)) {											
						// User has selected the HDR node
						// Generate the Search By Name and Description Nodes	
						if (SAPOda.checkSearchPattern(SBN, searchpattern)) {
							String bdesc = odkUtil.getMsg(1019, 5); 
							if (bdesc == null) bdesc = " ";
							treeNode = new TreeNode(SBN, bdesc, false, true);
							nameList.addElement(treeNode);
						}
						
						if (SAPOda.checkSearchPattern(SBD, searchpattern)) {
							String bdesc = odkUtil.getMsg(1020, 5); 
							if (bdesc == null) bdesc = " ";
							treeNode = new TreeNode(SBD, bdesc, false, true);
							nameList.addElement(treeNode);
						}
					} else if (path.endsWith(SBN)) {
						// User has chosen 'Search by [Name]'
						// This call generates object(s) whose names match
						// the search pattern
						int sopt = 1;
						dArray = sysAnalyzer.analyzeHDRNode(path, searchpattern,
								sopt, gLanguage);
						if (dArray == null) {
							return new TreeNode[0];
						}
						
						String[] nList = (String[]) dArray.get(0);
						String[] dList = (String[]) dArray.get(1);
						
						for (int i = 0; i < nList.length; i++) {
							nodeName = nList[i].trim();
							String nodeDesc = dList[i];
							
							if (nodeDesc == null
									|| nodeDesc.equalsIgnoreCase(""))
								nodeDesc = " ";

							treeNode = new TreeNode(nodeName, nodeDesc,
									true, false);
							nameList.addElement(treeNode);
						}
						
					} else if (path.endsWith(SBD)) {
						// User has chosen 'Search by Description
						// This call generates objects whose descriptions
						// match the search pattern.
						int sopt = 2;
						dArray = sysAnalyzer.analyzeHDRNode(path, searchpattern,
								sopt, gLanguage);
						if (dArray == null) {
							return new TreeNode[0];
						}
						
						String[] nList = (String[]) dArray.get(0);
						String[] dList = (String[]) dArray.get(1);
						
						for (int i = 0; i < nList.length; i++) {
							nodeName = nList[i].trim();
							String nodeDesc = dList[i];		

							if (nodeDesc == null
									|| nodeDesc.equalsIgnoreCase(""))
								nodeDesc = " ";
							treeNode = new TreeNode(nodeName, nodeDesc, 
									true, false);
							nameList.addElement(treeNode);
						}
						
					}
				}else if(path.endsWith(SAP_DYN_OBJ)) {	
					// User has chosen 'Dynamic Transaction and Retrieve'
					// This call generates objects 
					dArray = sysAnalyzer.analyzeDYNNode(path, searchpattern, gLanguage, dataVector);
					if (dArray == null) {
						return new TreeNode[0];
					}	

					String[] nList = (String[]) dArray.get(0);
					
					for (int i = 0; i < nList.length; i++) {
						nodeName = nList[i].trim();
						treeNode = new TreeNode(nodeName, " ", 
								true, false);
						nameList.addElement(treeNode);
					}
					
				}
				tList = new TreeNode[nameList.size()];
				nameList.copyInto(tList);	
			} catch (SAPSystemAnalyzerException e) {
				odkUtil.trace(0,
						1003, 6,
						e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
				
			} catch (Exception e) {
				odkUtil.trace(0,
						1006, 6,
						"getTreeNodes", e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			}
			
		}
		
	/* ******************************************* BOR NODE ************************************* */	
		
		else if (path.startsWith(SAP_BOR)) {
			// The tree is opened for the first time - need to log on to SAP
			try {
				if(!logonAlreadyCompleted)
				{
					logonSAP();
					logonAlreadyCompleted = true;
				}	
			} catch (Exception e) {
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			}			
			try {
					// When the analyzer reports the path as not expandable, the node list stays
					// empty and an empty array is returned.
					if (sysAnalyzer.checkExpand(path)) {
						String nodeDesc = null;
						String expFlag = null;
						String genFlag = null;
						dArray = sysAnalyzer.analyzeBORNode(path, searchpattern, gLanguage);
						if (dArray == null) {
							return new TreeNode[0];
						}

						String[] nList = (String[]) dArray.get(0);
						String[] dList = (String[]) dArray.get(1);
						String[] gList = (String[]) dArray.get(2);
						String[] vList = (String[]) dArray.get(3);
						
						for (int i = 0; i < nList.length; i++) {
							nodeName = nList[i].trim();
							nodeDesc = dList[i];
							
							genFlag = gList[i];
							expFlag = vList[i];
	
							// An empty name is replaced by its description. Both flags count as
							// set only for "X", ignoring case.
							if (nodeName == null || nodeName.equalsIgnoreCase(""))
								nodeName = nodeDesc;
							if (nodeDesc == null || nodeDesc.equalsIgnoreCase(""))
								nodeDesc = " ";
							if (genFlag.equalsIgnoreCase("X"))
								isGenerable = true;
							else 
								isGenerable = false;
							if (expFlag.equalsIgnoreCase("X"))
								isExpandable = true;
							else 
								isExpandable = false;

							treeNode = new TreeNode(nodeName, nodeDesc,
									isGenerable, isExpandable);
							nameList.addElement(treeNode);
						}
					}
					tList = new TreeNode[nameList.size()];
					nameList.copyInto(tList);	
			} catch (SAPSystemAnalyzerException e) {
				odkUtil.trace(0,
						1003, 6,
						e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			} catch (Exception e) {
				odkUtil.trace(0,
						1006, 6,
						"getTreeNodes", e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			} 			
	} /* ************  RFC NODE ******************* */
		
		else if (path.startsWith(SAP_RFC)) {
			// The tree is opened for the first time - need to log on to SAP
			try {
				if(!logonAlreadyCompleted)
				{				
					logonSAP();
					logonAlreadyCompleted = true;
				}			
			} catch (Exception e) {
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			}		
			
			try {
				if (path.equalsIgnoreCase(SAP_RFC)) {
					// The tree is opened for the first time 
					String msgtxt = odkUtil.getMsg(4248, 5);
					odkUtil.sendMsg(msgtxt, (long) 0);
					
					String bdesc = null;
					if (SAPOda.checkSearchPattern(SBN, searchpattern)) {
						bdesc = odkUtil.getMsg(1015, 5);
						
						if (bdesc == null) bdesc = " ";
						treeNode = new TreeNode(
								SBN, 
								bdesc, 
								false, true);						
						nameList.addElement(treeNode);
					}
					if (SAPOda.checkSearchPattern(SBD, searchpattern)) {
						bdesc = odkUtil.getMsg(1027, 5);
						if (bdesc == null) bdesc = " ";				
						treeNode = new TreeNode(
								SBD, 
								bdesc, 
								false, true);								
						nameList.addElement(treeNode);
					}
				} else if (path.endsWith(SBN)) {
					// Generate the 1st level of RFC function modules
					int sopt = 1;
					
					// RFC searches go through the cache, unlike the other branches, which query
					// SAP directly.
					dArray = processCache(path, searchpattern, sopt, gLanguage);
					if (dArray == null) {
						return new TreeNode[0];
					}
					
					String[] nlist = (String[])dArray.get(0);
					String[] dlist = (String[])dArray.get(1);
					
					for (int i = 0; i < nlist.length; i++) {
						nodeName = nlist[i].trim();
						
						String nodeDesc = dlist[i];
						
						if (nodeDesc == null
								|| nodeDesc.equalsIgnoreCase(""))
							nodeDesc = " ";
						
						treeNode = new TreeNode(nodeName, nodeDesc,
								true, false);
						nameList.addElement(treeNode);
					}
				} else if (path.endsWith(SBD)) {
					// Generate the 1st level of RFC function modules
					int sopt = 2;
					
					dArray = processCache(path, searchpattern, sopt, gLanguage);
					if (dArray == null) {
						return new TreeNode[0];
					}
					
							
					String[] nlist = (String[])dArray.get(0);
					String[] dlist = (String[])dArray.get(1);
					
					for (int i = 0; i < nlist.length; i++) {
						nodeName = nlist[i].trim();
						String nodeDesc = dlist[i];
						
						if (nodeDesc == null
								|| nodeDesc.equalsIgnoreCase(""))
							nodeDesc = " ";
					
						treeNode = new TreeNode(nodeName, nodeDesc,
								true, false);
						nameList.addElement(treeNode);
					}
				}
			} catch (SAPSystemAnalyzerException e) {
				odkUtil.trace(0,
						1003, 6,
						e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			} catch (Exception e) {
				odkUtil.trace(0,
						1006, 6,
						"getTreeNodes", e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			}
			tList = new TreeNode[nameList.size()];
			nameList.copyInto(tList);	

	/* ******************************************* IDOC NODES ************************************* */
			
		} else if (path.startsWith(SAP_IDOC_TYPES)) {
			try {
				if (path.equalsIgnoreCase(SAP_IDOC_TYPES)) {
					// The next level will generate the from File and from System nodes
					String bdesc = null;
					
					/*
					 * 
					 * For the first level of nodes, i.e. IDoc Types, we don't need to 
					 * call the Search Method. This is because, there are only 2 values for 
					 * this level(Generate from File and Generate from System)
					 * 
					 */
					
					  if (SAPOda.checkSearchPattern(SAP_IDOC_FILE, searchpattern)) {
					  	bdesc = odkUtil.getMsg(1014, 5);
					  	if (bdesc == null) bdesc = " ";
					  	TreeNode IDocFileNode = new TreeNode(SAP_IDOC_FILE, bdesc, 
					  		false, false);
					  	// This node is neither generable nor expandable, and polymorphicNature is
					  	// set to 1 only on the file node.
					  	IDocFileNode.polymorphicNature = 1;
					  	nameList.addElement(IDocFileNode);
					  }
			
					 if (SAPOda.checkSearchPattern(SAP_IDOC_SYST, searchpattern)) {
						 bdesc = odkUtil.getMsg(1028, 5);
						 if (bdesc == null) bdesc = " ";
						 treeNode = new TreeNode(SAP_IDOC_SYST,bdesc, 
								 false, true);		
						 nameList.addElement(treeNode);
					 }	
								
				} else if (path.startsWith(SAP_IDOC_TYPES + separator + SAP_IDOC_SYST)) {
					// Generate the Next level Of Trees - Basic or Extension Idoc Types
					
					if (path.equalsIgnoreCase(SAP_IDOC_TYPES + separator + SAP_IDOC_SYST)) {
						// User has chosen Generate from System in IDoc
						// The tree is opened for the first time - need to log on to SAP
						try {
							if(!logonAlreadyCompleted)
							{
								logonSAP();
								logonAlreadyCompleted = true;
							}	
						} catch (Exception e) {
							odkUtil.sendMsg(e.getMessage(), (long) 0);
							return new TreeNode[0];
						}
						
						String bdesc = null;
						
						// Iterate the Second Level Options. These are supposed to have child nodes in all the cases
						// If the sap version is 4.0 or higher its 4X series otherwise it 3X series
						if ((gSapVersion >= 4) && (gSapRelease >= 0)){
							if (SAPOda.checkSearchPattern(SAP_IDOC_BASIC, searchpattern)) {
								bdesc = odkUtil.getMsg(1021, 5);
								if (bdesc == null) bdesc = " ";
								treeNode = new TreeNode(SAP_IDOC_BASIC, bdesc, false, true);
								nameList.addElement(treeNode);
							}		

							if (SAPOda.checkSearchPattern(SAP_IDOC_EXT, searchpattern)) {
								bdesc = odkUtil.getMsg(1022, 5);
								if (bdesc == null) bdesc = " ";
								treeNode = new TreeNode(SAP_IDOC_EXT,bdesc, false, true);
								nameList.addElement(treeNode);
							}												
																
						} else if ((gSapVersion <= 3) && (gSapRelease >= 0)){

							if (SAPOda.checkSearchPattern(SBN, searchpattern)) {
								bdesc = odkUtil.getMsg(1034, 5);
								if (bdesc == null) bdesc = " ";
								treeNode = new TreeNode(SBN, bdesc, false, true);
								nameList.addElement(treeNode);
							}				
							
							if (SAPOda.checkSearchPattern(SBD, searchpattern)) {
								bdesc = odkUtil.getMsg(1035, 5);
								if (bdesc == null) bdesc = " ";
								treeNode = new TreeNode(SBD, bdesc, false, true);
								nameList.addElement(treeNode);								
							}			
						}
					} else if (path.endsWith(SAP_IDOC_SYST + separator + SAP_IDOC_BASIC)){
						String bdesc = null;
						
						// Iterate the next node options for SAP_IDOC_BASIC
						if (SAPOda.checkSearchPattern(SBN, searchpattern)) {		
							bdesc = odkUtil.getMsg(1023, 5);
							if (bdesc == null) bdesc = " ";
							treeNode = new TreeNode(SBN,bdesc, false, true);
							nameList.addElement(treeNode);
						}
													
						if (SAPOda.checkSearchPattern(SBD, searchpattern)) {
							bdesc = odkUtil.getMsg(1024, 5);
							if (bdesc == null) bdesc = " ";
							treeNode = new TreeNode(SBD, bdesc, false, true);											
							nameList.addElement(treeNode);
						}
						
					} else if (path.endsWith(SAP_IDOC_SYST + separator + SAP_IDOC_EXT)){	
							String bdesc = null;
							
							// Iterate the next node options for SAP_IDOC_EXT
							if (SAPOda.checkSearchPattern(SBN, searchpattern)) {						
								bdesc = odkUtil.getMsg(1025, 5);
								if (bdesc == null) bdesc = " ";
								treeNode = new TreeNode(SBN, bdesc, false, true);
								nameList.addElement(treeNode);
							}					

							if (SAPOda.checkSearchPattern(SBD, searchpattern)) {
								bdesc = odkUtil.getMsg(1026, 5);
								if (bdesc == null) bdesc = " ";
								treeNode = new TreeNode(SBD, bdesc, false, true);
								nameList.addElement(treeNode);
							}												

					} else if (path.endsWith(SBN)) {
						// Generate the List Of IDOC Types for this particular type..
						// This generates all the lists of IDOC Types for this particular type
						int sopt = 1;
						
						// Type 1 marks basic IDoc types and 2 extension types, decided by whether
						// the path contains "Basic IDoc Types". Only the 4.x call takes this
						// value.
						if (path.indexOf(SAP_IDOC_BASIC)== -1){
							gIDocType = 2;
						} else {
							gIDocType = 1;
						}
						
						if ((gSapVersion >= 4) && (gSapRelease >= 0)){
							// For the version 4.0 or higher calls the 4X series of functions
							dArray = sysAnalyzer.analyzeIDOCNode4x(gIDocType, path, searchpattern, sopt, gLanguage);
						} else {
							// Otherwise calls the 3X series of functions
							dArray = sysAnalyzer.analyzeIDOCNode3x(path, searchpattern,
								sopt, gLanguage);
						}
						
						if (dArray == null) {
							return new TreeNode[0];
						}
						
						String[] nList = (String[])dArray.get(0);
						String[] dList = (String[])dArray.get(1);
						for (int i = 0; i < nList.length; i++) {
							nodeName = nList[i].trim();
							String nodeDesc = dList[i];							

							if (nodeDesc == null
									|| nodeDesc.equalsIgnoreCase(""))
								nodeDesc = " ";
							
							treeNode = new TreeNode(nodeName, nodeDesc, true, false);
							nameList.addElement(treeNode);
						}
						
					} else if (path.endsWith(SBD)) {
						// Generate the List Of IDOC Types for this particular type..
						// This generates all the lists of IDOC Types for this particular type
						int sopt = 2;
						
						if (path.indexOf(SAP_IDOC_BASIC) >= 0){
							gIDocType = 1;
						} else {
							gIDocType = 2;
						}
						
						if ((gSapVersion >= 4) && (gSapRelease >= 0)){
							// Calls the 4X series of functions
							dArray = sysAnalyzer.analyzeIDOCNode4x(gIDocType, path, searchpattern, sopt, gLanguage);
						} else {
							// Calls the 3X series of functions
							dArray = sysAnalyzer.analyzeIDOCNode3x(path, searchpattern, sopt, gLanguage);
						}
						if (dArray == null) {
							return new TreeNode[0];
						}
						
						String[] nList = (String[])dArray.get(0);
						String[] dList = (String[])dArray.get(1);
						for (int i = 0; i < nList.length; i++) {
							nodeName = nList[i].trim();
							String nodeDesc = dList[i];									
							
							if (nodeDesc == null
									|| nodeDesc.equalsIgnoreCase(""))
								nodeDesc = " ";
							
							treeNode = new TreeNode(nodeName, nodeDesc, true, false);
							nameList.addElement(treeNode);
						}	
					}
				}	
				// Copy the List to a TreeNodes array
				tList = new TreeNode[nameList.size()];
				nameList.copyInto(tList);	
			} catch (Exception e) {
				odkUtil.trace(0,
						1006, 6,
						"getTreeNodes", e.getMessage());
				odkUtil.sendMsg(e.getMessage(), (long) 0);
				return new TreeNode[0];
			}
		} // end of IDOC Tree Nodes
		
		odkUtil.trace(1, 9001, 4,
				"getTreeNodes");
		return tList;
	}

	/**
	 * generates the IBusObjDef associated with the particular path
	 */
	public ContentMetaData generateBoDefs(String[] paths)
			throws ODKException {
		odkUtil.trace(1, 9000, 4,
				"generateBoDefs");
		// paths must hold at least one element, otherwise this trace throws
		// ArrayIndexOutOfBoundsException.
		odkUtil.trace(1, 9000, 4,
						paths[0]);
		SAPBoDefBuilder sapBoDefBuilder = null;
		
		// Without an earlier logon the builder is created without a connection manager. This is
		// the case when generation runs before any SAP branch was browsed.
		if (logonAlreadyCompleted){
			sapBoDefBuilder = new SAPBoDefBuilder(connMgr);
		} else { // Done if log on not done. It means Generate is called directly
			sapBoDefBuilder = new SAPBoDefBuilder();
		}
		
		// These are cleared first, so a failed build leaves no definitions or files from the
		// previous run.
		busObjDefinitions = null;
		busObjFiles = null;
		
		Vector bosFileList = new Vector();
		
		try {
			busObjDefinitions = sapBoDefBuilder.createBoDefs(paths, this, bosFileList, dataVector);			
		} catch (SAPBoDefBuilderException e) {
			odkUtil.trace(0, 1004, 6, e.getMessage());
			throw new ODKException(odkUtil.getMsg(1004, 6, e.getMessage()));
		}

		// ODK "2.0.0" takes the count in the second constructor argument and every other version
		// in the third. The file metadata below follows the same rule.
		if (getVersion().equals("2.0.0")) {
			boDefMeta = new ContentMetaData(ContentType.BusinessObject,
					busObjDefinitions.length, (long) 0);
		} else {
			boDefMeta = new ContentMetaData(ContentType.BusinessObject,
					(long) 0, busObjDefinitions.length);
		}

		// The list was passed to createBoDefs and is copied here. These files are deleted again in
		// terminate.
		busObjFiles = new File[bosFileList.size()];
		bosFileList.copyInto(busObjFiles);
		
		if (getVersion().equals("2.0.0")) {
			binFileMeta = new ContentMetaData(ContentType.BinaryFile,
					busObjFiles.length, (long) 0);
		} else {
			binFileMeta = new ContentMetaData(ContentType.BinaryFile,
					(long) 0, busObjFiles.length);
		}

		// Only the file metadata is reported complete here. generateBinFiles just returns it, so
		// generateBoDefs must run first.
		odkUtil.contentComplete(binFileMeta);
		odkUtil.trace(1, 9001, 4,
				"generateBoDefs");
		return boDefMeta;
	}

	/**
	 * retrieves the generated IBusObjDef or a portion of the IBusObjDef  based on the supplied index.
	 */
	public BusObjDef[] getBoDefs(long index) throws ODKException {
		BusObjDef[] busObjDefs = null;
		odkUtil.trace(1, 9000, 4,
				"getBoDefs");
		Long longRef = null;

		// An index from 0 to length-1 returns that single definition, and any other value,
		// including negatives, returns all of them. boDefMeta is set only by generateBoDefs.
		if ((index < boDefMeta.length) && (index > -1)) {
			// A valid index returns only the definition at that index
			longRef = new Long(index);
			busObjDefs = new BusObjDef[1];
			int i = longRef.intValue();
			busObjDefs[0] = busObjDefinitions[i];
		} else {
			// Otherwise return all definitions
			busObjDefs = busObjDefinitions;
		}
		odkUtil.trace(1, 9001, 4,
				"getBoDefs");
		return busObjDefs;
	}

	/**
	 * Returns the binary file meta data prepared by generateBoDefs.
	 */
	public ContentMetaData generateBinFiles(String[] paths)
			throws ODKException {
		odkUtil.trace(1, 9000, 4,
				"generateBinFiles");
		odkUtil.trace(1, 9001, 4,
				"generateBinFiles");
		return binFileMeta;
	}

	/**
	 * retrieves the File or a portion of the File based on the supplied index.
	 */
	public File[] getBinFile(long index) throws ODKException {
		File[] retFiles = null;

		odkUtil.trace(1, 9000, 4,
				"getBinFile");
		// 666666666 returns every generated file. Any other index must lie within the array, or
		// ArrayIndexOutOfBoundsException is thrown.
		if (index == 666666666) {
			// Batch (Hierarchy) file request
			retFiles = busObjFiles;
		} else {
			// per file requests
			retFiles = new File[] { busObjFiles[(int) index] };
		}
		return retFiles;
	}

	/**	 
	 * This method checks if the string to be search matches 
	 * any of the search pattern, returns true if the strings match.
	 *
	 */
	public static boolean checkSearchPattern(String strTemp, String strSearch)
			throws Exception {
		boolean returnValue = false;
	
		// A null or empty pattern matches every label, so the whole level is listed.
		if (strSearch == null) {
			returnValue = true;
			return returnValue; // full list will be displayed
		}
		if (strSearch.equalsIgnoreCase("")) {
			returnValue = true;
			return returnValue; // full list will be displayed
		}
		
		// A pattern with no '*' falls through this block and never matches, so any non-wildcard
		// pattern hides every fixed node. Matching ignores case, and '*' may only be the first
		// and/or last character. For example, "*doc*" matches "IDoc Types", "Search*" matches both
		// search nodes, and "*Name" matches only "Search By Name".
		if (strSearch.indexOf("*") != -1) { // a pattern exists
			
			/* Only "*" at the start and/or 
			 * end of Search Patterns is allowed. "Contains Impl"
			 */
			
			if (strSearch.length() > 1 && strSearch.startsWith("*") && strSearch.endsWith("*")) {
				String target = strSearch.toLowerCase().substring(1, strSearch.length() - 1);
				// No other '*' allowed in the search pattern
					if (target.indexOf("*") != -1) {
						throw new Exception(odkUtil.getMsg(1010, 6));
					}
				
					
					if (strTemp.toLowerCase().indexOf(target) != -1) returnValue = true;
				
			} else if (strSearch.startsWith("*")) {
				// Take only last part of the string after '*' in pattern
				String target = strSearch.toLowerCase().substring(1);
				if (target.indexOf("*") != -1) { // No other '*' allowed in the search pattern
					throw new Exception(odkUtil.getMsg(1010, 6));
				}
				if (strTemp.toLowerCase().endsWith(target)) returnValue = true;
			} else if (strSearch.endsWith("*")) {
				String target = strSearch.toLowerCase().substring(0,strSearch.length() - 1);
				if (target.indexOf("*") != -1) throw new Exception(odkUtil.getMsg(1010, 6));
				if (strTemp.toLowerCase().startsWith(target)) returnValue = true;
			} else {
				// Unknown search pattern
				throw new Exception(odkUtil.getMsg(1010, 6));
			}
		}
	
		return returnValue;

	}
	
	/**
	 * This method is used to process all the functionality of the cache.
	 * It calls the SAP Call to retrieve the RFC Objects if not present in the Cache, 
	 *puts it in the cache and finally merges all the values from the cache and returns
	 *it back as vectors of names and description
	 * @param path - String .SAP Tree Path for which Nodes are retrieved
	 * @param searchPattern - String. Name or Description of node depending on path
	 * @param searchType - int.
	 * @param language - String.
	 * @return Vector. Vector containing merged result of names and descriptions.
	 */
	public Vector processCache(String path, String searchPattern, int searchType, String language) throws Exception{
		odkUtil.trace(1, 9024, 4);
		AgentProperty agnProp = odkUtil.getAgentProperty("MaximumHits");
		String maxHits  = agnProp.allValues[0].toString();
		Integer MaximumHits = null;
		
		if (!maxHits.equalsIgnoreCase("All")){
			// Any value other than "All" must parse as an integer. Otherwise NumberFormatException
			// reaches getTreeNodes, which reports it and returns no nodes.
			MaximumHits = new Integer(maxHits);
		}
		Vector result = new Vector();
		
		//Append the string path & Search Pattern to create a cache key
		String id = new StringBuffer().append(path).append(searchPattern).toString();
				
		int current = 1;
		if (!CacheManager.isEmpty()){
			//Get the latest insert order to help update a cache Object with an order of insertion. 
			current = CacheManager.getLastOrderOfInsertion();
		}
		boolean searching = true;
		
		//IF the Cache is not Empty
		if (!CacheManager.isEmpty()) {
			Object[] keys = CacheManager.getIDs();
		
			//Compares the CacheKey with all keys in the cache
			int cnt = 0;
			for(; cnt < keys.length; cnt++){
				
				//If a key in the Cache does not match the Current CacheKey 
				//exit from the loop. No lookup in the Cache Required. 
				if(keys[cnt].toString().compareToIgnoreCase(id) != 0){
					searching = false;
					break;
				}
			}
			
			//If any cached key differs from the current key, get 
			// the corresponding values from the System.
			if( searching == false){
				result = sysAnalyzer.analyzeRFCNode(path, searchPattern, searchType,language);
				
				// If there are no Values returned from System,
				// and cache is not Empty then get all values pertaining to "path" from the cache
				if(result == null && CacheManager.getCacheSize() != 0){
					result = fetchFromCache(path);
				}
				
				// If the desired result is reached
				if (result != null){
					// If MaximumHits is All then set MaximumHits to the Actual
					// Number of values received from the Backend
					if (maxHits.equalsIgnoreCase("All")){
						MaximumHits = new Integer(((String[])result.get(0)).length);
					}
					//If the No. of Values returned form the Backend Is Equal to the
					//Value specified For MaximumHits
					 if ((((String[]) result.get(0)).length == MaximumHits.intValue())) {
						//Empty the Cache. 
						CacheManager.cleanCache();
						//Put in Cache
						CachedObject cObj = new CachedObject(result, id, 1);
						CacheManager.putCache(cObj);
					}
					else {
						//If no of values is < MaximumHits. put all values in the Cache
						CachedObject cObj = new CachedObject(result, id, current);
						CacheManager.putCache(cObj);
						CacheManager.checkCacheSize(MaximumHits);
						CacheManager.getIDs();
						result = fetchFromCache(path);
					}
				}
			}
			else{	
				//If all keys in the Cache match the CacheID
				//then retrieve all values from the Cache pertaining to the path.
				result = fetchFromCache(path);
			}
		}	
		
		// If the Cache is Empty
		else{
			// With an empty cache, the system result is returned unsorted and stored under the
			// current key with insertion order 1.
			result = new Vector();
			// Retrieve corresponding values from System.
			result = sysAnalyzer.analyzeRFCNode(path, searchPattern, searchType,language);
			
			if(result != null){
				// Populate Cache
				CacheManager.putCache(new CachedObject(result, id, current));
			}
		}
		

		odkUtil.trace(1, 9025, 4);
		return result;
	}
	
/**
 * This method fetches all the objects matching the path
 * from the Cache. Desired result is merged and sorted.  
 * @param parameter - String - path contained in the CacheIDs.
 * @return result - Vector. with names and descriptions sorted by name.
 */
	public static Vector fetchFromCache(String parameter) throws Exception{
		odkUtil.trace(1, 9026, 4);
		CachedObject cObj;
		Vector value = new Vector();		
		Vector nameList = new Vector();
		Vector descList= new Vector();
		
		Object[] IDs = CacheManager.getIDs();
		
		// Search entire Cache for Matches of the ID with parameter
		for(int cnt = 0; cnt < IDs.length; cnt++){
			String cacheID = IDs[cnt].toString();
			// Keys are matched by substring, so every cached search under this path is merged,
			// whatever its pattern.
			if( cacheID.indexOf(parameter) != -1){
				cObj = (CachedObject) CacheManager.getCache(cacheID);
				value = (Vector)cObj.object;
				String[] NameOfNodes = (String[])value.get(0);
				String[] DescOfNodes = (String[])value.get(1);
				
				// Add each name only once
				for (int count = 0; count <  NameOfNodes.length; count++){
					// Names are kept unique here, keeping the description from the first entry
					// that held the name. getNodesSorted relies on that uniqueness.
					if(!nameList.contains(NameOfNodes[count])){
						nameList.addElement(NameOfNodes[count]);
						descList.addElement(DescOfNodes[count]);
					}						
				}
			}
		}
		// Nodes sorted by name.
		Vector listsSorted = getNodesSorted(nameList, descList);
		
		odkUtil.trace(1, 9027, 4);
		return listsSorted;
	}

	/**
	 * This method sorts the nodes by name in natural order.
	 * Returns the list of names and description as a vector.
	 * @param nameLists - Vector. Contains Name of Nodes.
	 * @param descLists - Vector. Contains Description of Nodes.
	 */
	public static Vector getNodesSorted(Vector nameLists, Vector descLists) throws Exception{
		odkUtil.trace(1, 9028, 4);
		Vector results = new Vector();
		String[] sortedDescList = new String[descLists.size()];
		String[] nameArray= new String[nameLists.size()];
		
		nameLists.copyInto(nameArray);
		//copying the names into a list
		List names = Arrays.asList(nameArray);
		// Arrays.asList is backed by nameArray, so sorting the list reorders the array. Natural
		// String order puts upper case before lower case.
		Collections.sort(names);
		// nodes sorted
		Object[] sortedNameArray = names.toArray();
		String[] nlists = new String[sortedNameArray.length]; 
		for(int x = 0; x < nlists.length; x++){
			nlists[x] = (String)sortedNameArray[x];
		}

		for(int y=0; y< nlists.length; y++ ){
			// Each description is found through the first index of its name in the unsorted list.
			// This pairs correctly only while names are unique.
			String temp = (String)descLists.get((nameLists.indexOf(nlists[y])));
			sortedDescList[y] = temp;
		}
		// sorted names 
		results.addElement(nlists);
		// sorted Description
		results.addElement(sortedDescList);
		
		odkUtil.trace(1, 9029, 4);
		return results;
	}
	
	public int getSapVersion() {
		return gSapVersion;
	}
}
