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
 * This is the SAP agent. It builds a browse tree of IDoc, BOR, RFC and dynamic definition nodes,
 * logs on only when a branch needs the system, and caches the generated business object
 * definitions and files for retrieval by index.
 */
public class SAPOda extends ODKAgentBase2
                implements IGeneratesBoDefs, IGeneratesBinFiles {

    public final static String copyrights = "Licensed Material - Property of Example Vendor "
       + "Example Integration Adapters. (C) Copyright Example Vendor - All Rights Reserved.";
      
	// reference to utility class
	public static ODKUtility odkUtil = null;

	// reference to SAP System analyzer
	public static SAPSystemAnalyzer sysAnalyzer = null;

	// IDoc tree node categories
	public final static String SAP_IDOC_TYPES = "IDoc Types";
	public final static String SAP_IDOC_BASIC = "Basic IDoc Types";
	public final static String SAP_IDOC_EXT   = "Extension Types";
	public final static String SAP_IDOC_FILE  = "Generate from File";
	public final static String SAP_IDOC_SYST  = "Generate from System";

	// search options
	public final static String SBN = "Search By Name";
	public final static String SBD = "Search By Description";

	// tree node names
	public final static String SAP_BOR        = "BOR";
	public final static String SAP_RFC        = "RFC";
	public final static String SAP_HDR        = "HDR";
	public final static String SAP_IBM_OBJ    = "Dynamic Definitions";
	public final static String SAP_DYN_OBJ    = "Dynamic Transaction and Retrieve";

	// SAP release version variables
	public static int gSapVersion = 0;
	public static int gSapRelease = 0;

	// Basic/Extension IDoc type variable
	public static int gIDocType = 0;
	/**
	 * This vector is shared by every instance: getTreeNodes hands it to analyzeDYNNode and
	 * generateBoDefs hands it to createBoDefs.
	 */
	public static Vector dataVector = new Vector();
	
	// resource bundle
	public static final String RESOURCE_NAME = "com.valredor.oda.sapoda.SAPOdaMessages";

	// connection manager
	private static SAPConnectionManager connMgr = null;

	// SAP ODA metadata information
	AgentMetaData sapAgentMeta = null;

	// ODA agent property list
	AgentProperty[] agtProperties = null;

	// SAP BO definition content metadata
	ContentMetaData boDefMeta = null;

	// SAP binary file metadata information
	ContentMetaData binFileMeta = null;

	// array of SAP BO definitions
	private static BusObjDef[] busObjDefinitions = null;

	// array of SAP binary files (BO definitions)
	private static File[] busObjFiles = null;

	private boolean isExpandable = false;
	private boolean isGenerable = false;

	/**
	 * This records one successful logonSAP per init. Every branch of getTreeNodes that needs the
	 * system checks it first.
	 */
	private boolean logonAlreadyCompleted = false;

	// variable to hold language option
	private String gLanguage = null;

	public SAPOda() {
		// get reference to utility class
		odkUtil = ODKUtility.getODKUtility();
		// There are nine slots, filled by index 0 to 8 in getAgentProperties.
		agtProperties = new AgentProperty[9];
	}

	/**
	 * Gets message.
	 * 
	 * Load and return a resourced message string from:
	 *            com.valredor.oda.sapoda.SAPOdaMessages
	 * .properties file
	 * @return java.lang.String resourced message
	 * @param key
	 *            java.lang.String message ID
	 */
	public static String getMessage(String key) {
		// The bundle is looked up on every call. A key that is not present makes getString throw
		// MissingResourceException.
		ResourceBundle rb1 = ResourceBundle.getBundle(RESOURCE_NAME);
		return rb1.getString(key);
	}

	/**
	 * Gets metadata for the agent.
	 * 
	 * @return The metadata for SAP ODA agent
	 */
	public AgentMetaData getMetaData() {
		
		sapAgentMeta = new AgentMetaData(this, this.getVersion());
		sapAgentMeta.searchableNodes = true;
		sapAgentMeta.searchPatternDesc = getMessage("5000");

		return sapAgentMeta;

	}

	/**
	 * Gets dynamic properties associated with SAP ODA agent.
	 * 
	 * @return AgentProperty[]
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 */
	public AgentProperty[] getAgentProperties() throws ODKException {

		// local variable
		AgentProperty aProper = null;

		// user name property definition
		aProper = new AgentProperty("UserName", 5, getMessage("5001"), false, false, "1", null, null);
		agtProperties[0] = aProper;

		// Password property definition
		aProper = new AgentProperty("Password", 5, getMessage("5002"), false, false, "1", null, null);
		// The password value is marked hidden so it is not shown as entered.
		aProper.isHidden = true;
		agtProperties[1] = aProper;

		// client property definition
		aProper = new AgentProperty("Client", 5, getMessage("5003"), false, false, "1", null, null);
		agtProperties[2] = aProper;

		// language property definition
		Object[] listR = new Object[1];
		listR[0] = "E";
		aProper = new AgentProperty("Language", 5, getMessage("5004"), false, false, "1", null, listR);
		agtProperties[3] = aProper;

		// system number property definition
		aProper = new AgentProperty("SystemNumber", 5, getMessage("5005"), false, false, "1", null, null);
		agtProperties[4] = aProper;

		// SAP host name property definition
		aProper = new AgentProperty("ASHostName", 5, getMessage("5006"), false, false, "1", null, null);
		agtProperties[5] = aProper;

		// RFC trace property definition
		Object[] listS = new Object[2];
		listS[0] = "False";
		listS[1] = "True";
		Object[] listT = new Object[1];
		listT[0] = "False";
		aProper = new AgentProperty("RFCTrace", 5, getMessage("5007"), true, true, "1",listS, listT);
		agtProperties[6] = aProper;

		// Default BO prefix property definition
		Object[] listU = new Object[1];
		listU[0] = "sap_";
		aProper = new AgentProperty("DefaultBOPrefix", 5, getMessage("5008"), true, false, "1", null, listU);
		agtProperties[7] = aProper;

		// Maximum hits property definition
		Object[] listV = new Object[4];
		listV[0] = "100";
		listV[1] = "300";
		listV[2] = "500";
		listV[3] = "All";
		Object[] listW = new Object[1];
		listW[0] = "100";
		// The offered choices are 100, 300, 500 or All, with 100 as the default.
		aProper = new AgentProperty("MaximumHits", 5, getMessage("5009"), true,true, "1", listV, listW);
		agtProperties[8] = aProper;

		return agtProperties;

	}

	/**
	 * Initializes SAP ODA agent.
	 * 
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 */
	public void init() throws ODKException {
		odkUtil.trace(1, 9000, 4, "init");
		odkUtil.trace(1, 1000, 4, this.getAgentVersion());
		// reset logon state
		logonAlreadyCompleted = false;
		odkUtil.trace(1, 9001, 4, "init");
	}

	/**
	 * Logon to SAP system.
	 * 
	 * @exception Exception
	 *                The exception to be thrown if any error occurs.
	 */
	public void logonSAP() throws Exception {
		odkUtil.trace(1, 9000, 4, "logonSAP");

		// variable declaration
		String userName = null;
		String password = null;
		String systemNumber = null;
		String client = null;
		String asHost = null;
		String language = null;
		String rfcTrace = null;
		String traceFlag = "0";
		String[][] connParams = null;
		AgentProperty agentProperty = null;

		try {

			// user name property
			agentProperty = odkUtil.getAgentProperty("UserName");
			if (agentProperty != null) {
				if (agentProperty.allValues[0] != null) {
					userName = agentProperty.allValues[0].toString();
				}
			}

			// Password property
			agentProperty = odkUtil.getAgentProperty("Password");
			if (agentProperty != null) {
				if (agentProperty.allValues[0] != null) {
					password = agentProperty.allValues[0].toString();
				}
			}

			// client property
			agentProperty = odkUtil.getAgentProperty("Client");
			// Client is mandatory. Values longer than three characters or equal to "XXX" in any
			// case are rejected.
			if (agentProperty == null || agentProperty.allValues[0] == null) {
				throw new Exception(odkUtil.getMsg(1029, 5));
			}
			client = agentProperty.allValues[0].toString();
			// client name checking
			if (client.length() > 3 || client.equalsIgnoreCase("XXX")) {
				throw new Exception(odkUtil.getMsg(1030, 5));
			}

			// language property
			agentProperty = odkUtil.getAgentProperty("Language");
			if (agentProperty == null || agentProperty.allValues[0] == null) {
				throw new Exception(odkUtil.getMsg(1031, 5));
			}
			language = agentProperty.allValues[0].toString();
			// language name checking
			if (language.length() > 2) {
				throw new Exception(odkUtil.getMsg(1032, 5));
			}

			// system number property
			agentProperty = odkUtil.getAgentProperty("SystemNumber");
			if (agentProperty == null || agentProperty.allValues[0] == null) {
				throw new Exception(odkUtil.getMsg(1038, 5));
			}
			systemNumber = agentProperty.allValues[0].toString();
			// system number checking
			if (systemNumber.length() > 2) {
				throw new Exception(odkUtil.getMsg(1039, 5));
			} else {
				StringBuffer temp = new StringBuffer(systemNumber);
				for (int i = 0; i < temp.length(); i++) {
					if (Character.isDigit(temp.charAt(i)) == false) {
						throw new Exception(odkUtil.getMsg(1039, 5));
					}
				}
			}

			// AppServer Host name property
			agentProperty = odkUtil.getAgentProperty("ASHostName");
			if (agentProperty != null) {
				if (agentProperty.allValues[0] != null) {
					asHost = agentProperty.allValues[0].toString();
				}
			}

			// RFC trace property
			agentProperty = odkUtil.getAgentProperty("RFCTrace");
			// The property is expected to exist with a value. Only "True", in any case, turns
			// tracing on, as flag "1".
			rfcTrace = agentProperty.allValues[0].toString();
			if (rfcTrace.equalsIgnoreCase("True")) {
				traceFlag = "1";
			}

			// connection parameters
			connParams = new String[][] { { "client", client },

			{ "user", userName },
			{ "passwd", password },
			{ "lang", language },
			{ "trace", traceFlag },
			{ "ashost", asHost },
			{ "sysnr", systemNumber } };
		} catch (Exception ex) {
			odkUtil.trace(0, 1016, 6, ex.getMessage());
			throw new Exception(odkUtil.getMsg(1033, 6, ex.getMessage()));
		}
		// logon SAP
		try {
			// The connection is opened here; the system analyzer below is built on this connMgr,
			// so the order must stay.
			if (connMgr != null) {
				connMgr.releaseAllConnections();
				connMgr = null;
			}
			connMgr = new SAPConnectionManager(connParams);

			// setup global sap version & release variables
			String sapRelease = connMgr.getSAPRelease();
			// The first two characters of the release string must be digits: a release such as
			// "46C" gives gSapVersion 4 and gSapRelease 6. A non-digit makes parseInt throw
			// NumberFormatException, and a string shorter than two characters makes substring
			// throw.
			gSapVersion = Integer.parseInt(sapRelease.substring(0, 1));
			gSapRelease = Integer.parseInt(sapRelease.substring(1, 2));

			// The language is stored only after the connection succeeds, and later analyzer calls
			// pass it on.
			gLanguage = language;
		} catch (SAPConnectionManagerException ex) {
			odkUtil.trace(0, 1001, 6, ex.getMessage());
			throw new Exception(odkUtil.getMsg(1017, 6));
		} catch (NoClassDefFoundError cdfe) {
			// get jar file name
			String jarName = cdfe.getMessage();

			// adjudicate in order to classify error message properly
			boolean jCheck = false;
			// A message that names JCO takes the 1007 branch below; any other message, or
			// none, takes the 1017 branch.
			if (jarName != null && jarName.indexOf("JCO") != -1) {
				jCheck = false;
			} else {
				jCheck = true;
			}
			if (jCheck) {
				odkUtil.trace(0, 1001, 6, cdfe.getMessage());
				throw new Exception(odkUtil.getMsg(1017, 6));
			} else {
				odkUtil.trace(0, 6, 1007);
				throw new Exception(odkUtil.getMsg(1007, 6));
			}
		}
		// initialize system analyzer
		try {
			// setVersionAndTemplate runs straight after construction, before any analyze call can
			// use the analyzer.
			sysAnalyzer = new SAPSystemAnalyzer(connMgr);
			sysAnalyzer.setVersionAndTemplate();
		} catch (SAPSystemAnalyzerException sysEx) {
			odkUtil.trace(0, 1001, 6, sysEx.getMessage());
			throw new Exception(sysEx.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "logonSAP");
	}

	// end of logonSAP()

	/**
	 * Gets the connection manager object
	 */
	public static SAPConnectionManager getConnManager() {
		return connMgr;
	}

	// end of getConnManager()

	/**
	 * Gets the agent version.
	 */
	public String getAgentVersion() {
		odkUtil.trace(1, 9000, 4, "getAgentVersion");
		String agtVersion = " ";
		try {
			// If the package is not known, the resulting exception is caught and the single-space
			// default is returned. A jar with no implementation version yields null instead.
			agtVersion = Package.getPackage("com.valredor.oda.sapoda").getImplementationVersion();
		} catch (Exception ex) {
			odkUtil.trace(0, 1002, 6, ex.toString());
		}
		odkUtil.trace(1, 9001, 4, "getAgentVersion");
		return agtVersion;
	}

	// end of getAgentVersion()

	/**
	 * Tells the agent to free resources so that it can be terminated cleanly.
	 */
	public void terminate() {
		odkUtil.trace(1, 9000, 4, "terminate");

		boolean deleteSucces = false;
		File binFile = null;
		String binFileName = null;
		// Every file produced by the last generateBoDefs is deleted. A file that cannot be deleted
		// is left in place, and only a SecurityException is traced.
		if (busObjFiles != null) {
			if (busObjFiles.length > 0) {
				for (int i = 0; i < busObjFiles.length; i++) {
					deleteSucces = false;
					binFile = busObjFiles[i];
					binFileName = binFile.getName();

					try {
						if (binFile.exists()) {
							deleteSucces = binFile.delete();
							if (deleteSucces) {
								odkUtil.trace(3, 1008, 4, binFileName);
							}
						}
					} catch (SecurityException seEx) {
						odkUtil.trace(3, 1009, 4, binFileName);
					}
				}
			}
		}
		try {
			// Connections are released even when file deletion was skipped. A release failure is
			// traced and not rethrown.
			if (connMgr != null) {
				connMgr.releaseAllConnections();
			}
		} catch (SAPConnectionManagerException sapCmEx) {
			odkUtil.trace(0, 7, 1005);
		}
		odkUtil.trace(1, 9001, 4, "terminate");
	}

	// end of terminate()

	/**
	 * Gets the type of data format or encoding information for an Application
	 * Connection.
	 */
	public long getContentProtocol(ContentType conType) {
		Byte ct = null;
		// content protocol/data format information
		if (conType.equals(ContentType.BusinessObject)) {
			ct = new Byte((byte) 1);
		} else {
			ct = new Byte((byte) 2);
		}
		return ct.longValue();
	}

	// end of getContentProtocol()

	/**
	 * Gets tree node path and pattern, and returns an array of tree nodes.
	 * 
	 * @return sapTreeNodes tree node array
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 * @param nodePath
	 *            java.lang.String tree node path
	 * @param searchPattern
	 *            java.lang.String search pattern (node name)
	 */
	public TreeNode[] getTreeNodes(String nodePath, String searchPattern)
			throws ODKException {
		odkUtil.trace(1, 9000, 4, "getTreeNodes");

		// variable declaration
		TreeNode[] sapTreeNodes = new TreeNode[0];
		TreeNode sapTree = null;
		Vector vTreeNodes = new Vector();
		String sNodeName = new String();
		String sDescription = null;
		Vector iDocVector = null;
		Vector boRVector = null;
		Vector rfcVector = null;
		Vector dynVector = null;
		Vector dynDefVector = null;

		// variables for top level static nodes determination
		String sapNodeIDOC = SAP_IDOC_TYPES;
		String sapNodeBOR = SAP_BOR;
		String sapNodeRFC = SAP_RFC;
		String sapNodeDYN = SAP_IBM_OBJ;
		String subNodeDYN = SAP_HDR;
		String subsubNodeDYN = SAP_DYN_OBJ;

		// Specific IDoc nodes
		String fileNode = SAP_IDOC_FILE;
		String sysNode = SAP_IDOC_SYST;
		String sbn = SBN;
		String sbd = SBD;

		// mandatory parameters checking
		if (nodePath == null || nodePath.equals("")) {
			try {
				// ------------- Add IDOC tree node ------------------
				sDescription = odkUtil.getMsg(1011, 5);
				sDescription = (sDescription == null ? " " : sDescription);
				sapTree = new TreeNode(sapNodeIDOC, sDescription, false, true);
				vTreeNodes.addElement(sapTree);
				// ------------- Add BOR tree node -------------------
				sDescription = odkUtil.getMsg(1012, 5);
				sDescription = (sDescription == null ? " " : sDescription);
				sapTree = new TreeNode(sapNodeBOR, sDescription, false, true );
				vTreeNodes.addElement(sapTree);
				// ------------- Add RFC tree node -------------------
				sDescription = odkUtil.getMsg(1013, 5);
				sDescription = (sDescription == null ? " " : sDescription);
				sapTree = new TreeNode(sapNodeRFC, sDescription, false, true );
				vTreeNodes.addElement(sapTree);
				// ------------- Add DYNAMIC DEFINITIONS tree node -------------------
				sDescription = odkUtil.getMsg(1036, 5);
				sDescription = (sDescription == null ? " " : sDescription);
				sapTree = new TreeNode(sapNodeDYN, sDescription, false, true);
				vTreeNodes.addElement(sapTree);
				// return tree node array
				sapTreeNodes = new TreeNode[vTreeNodes.size()];
				vTreeNodes.copyInto(sapTreeNodes);
			} // end of try
			catch (Exception tpEx) {
				odkUtil.trace(0, 1006, 6, "getTreeNodes", tpEx.getMessage());
				odkUtil.sendMsg(tpEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
		} // end of if ( nodePath == null )
		else if (nodePath.startsWith(sapNodeIDOC)) {
			try {

				// The file and system choices under IDoc Types need no logon; only the system
				// branch logs on.
				if (nodePath.equalsIgnoreCase(sapNodeIDOC)) {
					// ------------- Add FILE tree node -------------------
					sDescription = fileNode;
					if (checkSearchPattern(sDescription, searchPattern)) {
						sDescription = odkUtil.getMsg(1014, 5);
						sDescription = (sDescription == null ? " " : sDescription);
						sapTree = new TreeNode(fileNode, sDescription, false, false);
						// Only the file node gets polymorphicNature 1, and it is neither generable
						// nor expandable.
						sapTree.polymorphicNature = 1;
						vTreeNodes.addElement(sapTree);
					}
					// ------------- Add SYSTEM tree node -------------------
					sDescription = sysNode;
					if (checkSearchPattern(sDescription, searchPattern)) {
						sDescription = odkUtil.getMsg(1028, 5);
						sDescription = (sDescription == null ? " ": sDescription);
						sapTree = new TreeNode(sysNode, sDescription, false, true);
						vTreeNodes.addElement(sapTree);
					}
				} // end of if ( nodePath.equalsIgnoreCase( sapNodeIDOC ))
				else if (nodePath.startsWith(sapNodeIDOC + ":" + sysNode)) {
					if (nodePath.equalsIgnoreCase(sapNodeIDOC + ":"	+ sysNode)) {
						// logon to SAP
						try {
							// The flag is set only after logonSAP returns normally, so a failed
							// logon is tried again on the next expansion.
							if (!logonAlreadyCompleted) {
								logonSAP();
								logonAlreadyCompleted = true;
							}
						} catch (Exception logEx) {
							odkUtil.sendMsg(logEx.getMessage(), 0);// trace is taken care
							// of in logonSAP()
							sapTreeNodes = new TreeNode[0];
							return sapTreeNodes; // +++ ODA exits on logon error +++
						}
						// A failed logon above sends a message and returns no nodes, so the
						// version checked below comes from a completed logon.
						if (gSapVersion >= 4 && gSapRelease >= 0) { // 4.x release
							boolean bPatternMatch = false;
							// ------------- Add Basic Type IDoc node -------------------
							sDescription = SAP_IDOC_BASIC;
							bPatternMatch = checkSearchPattern(sDescription, searchPattern);
							if (bPatternMatch) {
								sDescription = odkUtil.getMsg(1021, 5);
								sDescription = (sDescription == null ? " " : sDescription);
								sapTree = new TreeNode(SAP_IDOC_BASIC, sDescription, false, true);
								vTreeNodes.addElement(sapTree); // +++ SHOW
								// BASIC TYPE
								// NODE +++
							}
							// ------------- Add Extension Type IDoc node -------------------
							sDescription = SAP_IDOC_EXT;
							bPatternMatch = checkSearchPattern(sDescription, searchPattern);
							if (bPatternMatch) {
								sDescription = odkUtil.getMsg(1022, 5);
								sDescription = (sDescription == null ? " " : sDescription);
								sapTree = new TreeNode(SAP_IDOC_EXT, sDescription, false, true);
								vTreeNodes.addElement(sapTree); // +++ SHOW
								// EXTENSION
								// NODE +++
							}
						} // end of if (( gSapVersion >= 4 ) && (
						// gSapRelease >= 0 ))
						else if (gSapVersion <= 3 && gSapRelease >= 0) { // 3.x release
							// ------------- Add Search by Name node -------------------
							sDescription = sbn;
							if (checkSearchPattern(sDescription, searchPattern)) {
								sDescription = odkUtil.getMsg(1034, 5);
								sDescription = (sDescription == null ? " " : sDescription);
								sapTree = new TreeNode(sbn, sDescription, false, true);
								vTreeNodes.addElement(sapTree); // +++ SHOW
								// SBN NODE +++
							}
							// ------------- Add Search by Description node -------------------
							sDescription = sbd;
							if (checkSearchPattern(sDescription, searchPattern)) {
								sDescription = odkUtil.getMsg(1035, 5);
								sDescription = (sDescription == null ? " " : sDescription);
								sapTree = new TreeNode(sbd, sDescription, false, true);
								vTreeNodes.addElement(sapTree); // +++ SHOW
								// SBD NODE +++
							}
						} // end of else if (( gSapVersion <= 3) &&
						// ( gSapRelease >= 0 ))
					} // end of if ( nodePath.equalsIgnoreCase( sapNodeIDOC +
					// ":" + sysNode ))
					else if (nodePath.endsWith(sysNode + ":" + SAP_IDOC_BASIC)) { // user
						// clicked
						// on
						// Generate
						// from
						// System:Basic
						// IDoc
						// Types
						// node
						// ------------- Add Search by Name node -------------------
						sDescription = sbn;
						if (checkSearchPattern(sDescription, searchPattern)) {
							sDescription = odkUtil.getMsg(1023, 5);
							sDescription = (sDescription == null ? " " : sDescription);
							sapTree = new TreeNode(sbn, sDescription, false, true);
							vTreeNodes.addElement(sapTree); // +++ SHOW SBN
							// NODE +++
						}
						// ------------- Add Search by Description node -------------------
						sDescription = sbd;
						if (checkSearchPattern(sDescription, searchPattern)) {
							sDescription = odkUtil.getMsg(1024, 5);
							sDescription = (sDescription == null ? " " : sDescription);
							sapTree = new TreeNode(sbd, sDescription, false, true);
							vTreeNodes.addElement(sapTree); // +++ SHOW SBD
							// NODE +++
						}
					} // end of else if ( nodePath.endsWith( sysNode + ":" +
					// SAP_IDOC_BASIC ))
					else if (nodePath.endsWith(sysNode + ":" + SAP_IDOC_EXT)) { // user
						// clicked
						// on
						// Generate
						// from
						// System:Extension
						// Types
						// node
						// ------------- Add Search by Name node -------------------
						sDescription = sbn;
						if (checkSearchPattern(sDescription, searchPattern)) {
							sDescription = odkUtil.getMsg(1025, 5);
							sDescription = (sDescription == null ? " " : sDescription);
							sapTree = new TreeNode(sbn, sDescription, false, true);
							vTreeNodes.addElement(sapTree); // +++ SHOW SBN
							// NODE +++
						}
						// ------------- Add Search by Description node -------------------
						sDescription = sbd;
						if (checkSearchPattern(sDescription, searchPattern)) {
							sDescription = odkUtil.getMsg(1026, 5);
							sDescription = (sDescription == null ? " " : sDescription);
							sapTree = new TreeNode(sbd, sDescription, false, true);
							vTreeNodes.addElement(sapTree); // +++ SHOW SBD
							// NODE +++
						}
					} // end of else if ( nodePath.endsWith( sysNode + ":" +
					// SAP_IDOC_EXT ))
					else if (nodePath.endsWith(sbn)) { // user clicked on
						// Search
						// By Name node
						String pattern = searchPattern; // search pattern
						// (node name)
						iDocVector = null;
						String[] nodeVector = null;
						String[] descVector = null;
						int iFlag = 1;
						// Determine Basic or Extension type
						if (nodePath.indexOf(SAP_IDOC_BASIC) == -1) {
							// Extension Type
							gIDocType = 2;
						} else {
							// Basic Type
							gIDocType = 1;
						}
						// call appropriate version analyzer
						if (gSapVersion >= 4 && gSapRelease >= 0) { // 4.x release
							iDocVector = sysAnalyzer.analyzeIDOCNode4x(
									gIDocType, nodePath, pattern, iFlag,
									gLanguage);
						} else { // 3.x release
							iDocVector = sysAnalyzer.analyzeIDOCNode3x(
									nodePath, pattern, iFlag, gLanguage);
						}
						// adjudicate
						if (iDocVector == null) {
							// A null result from the analyzer returns an empty array rather than
							// an error.
							sapTreeNodes = new TreeNode[0];
							return sapTreeNodes;
						}
						// fetch name and description vectors for the IDoc
						// type
						nodeVector = (String[]) iDocVector.get(0);
						descVector = (String[]) iDocVector.get(1);
						for (int k = 0; k < nodeVector.length; k++) {
							sNodeName = ((String) nodeVector[k]).trim();
							sDescription = ((String) descVector[k]);
							// A null or empty description is replaced by a single space, and the
							// same rule applies to every list below.
							sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
							// Search results are generable leaves that cannot be expanded further.
							sapTree = new TreeNode(sNodeName, sDescription, true, false);
							vTreeNodes.addElement(sapTree);
						}
					} // end of else if ( nodePath.endsWith( sbn )) {
					else if (nodePath.endsWith(sbd)) { // user clicked on
						// Search By Description
						// node
						String pattern = searchPattern; // search pattern
						// (node name)
						iDocVector = null;
						String[] nodeVector = null;
						String[] descVector = null;
						int iFlag = 2;
						// Determine Basic or Extension type
						if (nodePath.indexOf(SAP_IDOC_BASIC) >= 0) {
							// Basic Type
							gIDocType = 1;
						} else {
							// Extension Type
							gIDocType = 2;
						}
						// call appropriate version analyzer
						if (gSapVersion >= 4 && gSapRelease >= 0) { // 4.x release
							iDocVector = sysAnalyzer.analyzeIDOCNode4x(
									gIDocType, nodePath, pattern, iFlag,
									gLanguage);
						} else { // 3.x release
							iDocVector = sysAnalyzer.analyzeIDOCNode3x(
									nodePath, pattern, iFlag, gLanguage);
						}
						// adjudicate
						if (iDocVector == null) {
							sapTreeNodes = new TreeNode[0];
							return sapTreeNodes;
						}
						// fetch name and description vectors for the IDoc
						// type
						nodeVector = (String[]) iDocVector.get(0);
						descVector = (String[]) iDocVector.get(1);
						for (int k = 0; k < nodeVector.length; k++) {
							sNodeName = ((String) nodeVector[k]).trim();
							sDescription = ((String) descVector[k]);
							sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
							sapTree = new TreeNode( sNodeName, sDescription, true, false );
							vTreeNodes.addElement(sapTree);
						}
					} // end of else if ( nodePath.endsWith( sbd ) )
				} // end of else if ( nodePath.startsWith( sapNodeIDOC + ":" + sysNode ))

				// return TreeNodeData array
				sapTreeNodes = new TreeNode[vTreeNodes.size()];
				vTreeNodes.copyInto(sapTreeNodes);
			} // end of try
			catch (Exception tpEx) {
				odkUtil.trace(0, 1006, 6, "getTreeNodes", tpEx.getMessage());
				odkUtil.sendMsg(tpEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
		} // end of else if ( nodePath.startsWith( sapNodeIDOC ))
		else if (nodePath.startsWith(sapNodeBOR)) {
			// logon to SAP
			try {
				if (!logonAlreadyCompleted) {
					logonSAP();
					logonAlreadyCompleted = true;
				}
			} catch (Exception logEx) {
				odkUtil.sendMsg(logEx.getMessage(), 0);// trace is taken care
				// of in logonSAP()
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes; // +++ ODA exits on logon error +++
			}
			// access node specific functionality within system analyzer
			try {
				// check if the node should be expanded or not
				boolean toBeExpanded = sysAnalyzer.checkExpand(nodePath);
				// perform node specific analysis
				if (toBeExpanded) {
					boRVector = null;
					String[] nodeVector = null;
					String[] descVector = null;
					String[] generableVector = null;
					String[] expandableVector = null;
					// perform node analysis
					boRVector = sysAnalyzer.analyzeBORNode(nodePath, searchPattern, gLanguage);
					// adjudicate
					if (boRVector == null) {
						return sapTreeNodes;
					}
					// fetch name, description, generable and expandable vectors
					nodeVector = (String[]) boRVector.get(0);
					descVector = (String[]) boRVector.get(1);
					// Elements 2 and 3 carry "X" for generable and for expandable. Any other value
					// means false.
					generableVector = (String[]) boRVector.get(2);
					expandableVector = (String[]) boRVector.get(3);
					// process vectors
					for (int k = 0; k < nodeVector.length; k++) {
						sNodeName = ((String) nodeVector[k]).trim();
						sDescription = ((String) descVector[k]);
						String strLeaf = generableVector[k];
						String strExpDbl = expandableVector[k];
						// A node with a blank name is shown under its description instead.
						sNodeName = ((sNodeName== null || sNodeName.equalsIgnoreCase("")) ? sDescription : sNodeName);
						sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
						// isGenerable nature
						if (strLeaf.equalsIgnoreCase("X")) {
							isGenerable = true;
						} else {
							isGenerable = false;
						}
						// isExpandable nature
						if (strExpDbl.equalsIgnoreCase("X")) {
							isExpandable = true;
						} else {
							isExpandable = false;
						}
						sapTree = new TreeNode(sNodeName, sDescription,
								isGenerable, isExpandable);
						vTreeNodes.addElement(sapTree);
					} // end of for (k)
				} // end of if ( toBeExpanded )
				// return TreeNodeData array
				sapTreeNodes = new TreeNode[vTreeNodes.size()];
				vTreeNodes.copyInto(sapTreeNodes);
			} // end of try
			catch (SAPSystemAnalyzerException bNEx) {
				odkUtil.trace(0, 1003, 6, bNEx.getMessage());
				odkUtil.sendMsg(bNEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
			catch (Exception tpEx) {
				odkUtil.trace(0, 1006, 6, "getTreeNodes", tpEx.getMessage());
				odkUtil.sendMsg(tpEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
		} // end of else if ( nodePath.startsWith( sapNodeBOR ) )
		else if (nodePath.startsWith(sapNodeRFC)) {
			// logon to SAP
			try {
				if (!logonAlreadyCompleted) {
					logonSAP();
					logonAlreadyCompleted = true;
				}
			} catch (Exception logEx) {
				odkUtil.sendMsg(logEx.getMessage(), 0);// trace is taken care
				// of in logonSAP()
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes; // +++ ODA exits on logon error +++
			}
			try {
				// Search-by-name and search-by-description nodes appear only after logon has
				// succeeded, because a logon failure returns above.
				if (nodePath.equalsIgnoreCase(sapNodeRFC)) {
					// ------------- Add Search by Name node -------------------
					sDescription = sbn;
					if (checkSearchPattern(sDescription, searchPattern)) {
						sDescription = odkUtil.getMsg(1015, 5);
						sDescription = (sDescription == null ? " " : sDescription);
						sapTree = new TreeNode(sbn, sDescription, false, true);
						vTreeNodes.addElement(sapTree); // +++ SHOW SBN NODE
						// +++
					}
					// ------------- Add Search by Description node -------------------
					sDescription = sbd;
					if (checkSearchPattern(sDescription, searchPattern)) {
						sDescription = odkUtil.getMsg(1027, 5);
						sDescription = (sDescription == null ? " " : sDescription);
						sapTree = new TreeNode(sbd, sDescription, false, true);
						vTreeNodes.addElement(sapTree); // +++ SHOW SBD NODE
						// +++
					}
				} else if (nodePath.endsWith(sbn)) {
					rfcVector = null;
					String[] nodeVector = null;
					String[] descVector = null;
					// SBN call
					rfcVector = sysAnalyzer.analyzeRFCNode(nodePath, searchPattern, 1, gLanguage);
					// adjudicate
					if (rfcVector == null) {
						sapTreeNodes = new TreeNode[0];
						return sapTreeNodes;
					}
					// process Name and description vector
					nodeVector = (String[]) rfcVector.get(0);
					descVector = (String[]) rfcVector.get(1);
					for (int k = 0; k < nodeVector.length; k++) {
						sNodeName = ((String) nodeVector[k]).trim();
						sDescription = ((String) descVector[k]);
						sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
						sapTree = new TreeNode(sNodeName, sDescription, true,false);
						vTreeNodes.addElement(sapTree);
					}
				} else if (nodePath.endsWith(sbd)) {
					rfcVector = null;
					String[] nodeVector = null;
					String[] descVector = null;
					// SBD call
					rfcVector = sysAnalyzer.analyzeRFCNode(nodePath,searchPattern, 2, gLanguage);
					// adjudicate
					if (rfcVector == null) {
						sapTreeNodes = new TreeNode[0];
						return sapTreeNodes;
					}
					// process the Name and description vectors
					nodeVector = (String[]) rfcVector.get(0);
					descVector = (String[]) rfcVector.get(1);
					for (int k = 0; k < nodeVector.length; k++) {
						sNodeName = ((String) nodeVector[k]).trim();
						sDescription = ((String) descVector[k]);
						sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
						sapTree = new TreeNode(sNodeName, sDescription, true,false);
						vTreeNodes.addElement(sapTree);
					}
				}
			} catch (SAPSystemAnalyzerException bNEx) {
				odkUtil.trace(0, 1003, 6, bNEx.getMessage());
				odkUtil.sendMsg(bNEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} catch (Exception tpEx) {
				odkUtil.trace(0, 1006, 6, "getTreeNodes", tpEx.getMessage());
				odkUtil.sendMsg(tpEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
			// return TreeNodeData array
			sapTreeNodes = new TreeNode[vTreeNodes.size()];
			vTreeNodes.copyInto(sapTreeNodes);
		} // end of else if (nodePath.startsWith(sapNodeRFC ))
		else if (nodePath.startsWith(sapNodeDYN)) {
			// logon to SAP
			try {
				if (!logonAlreadyCompleted) {
					logonSAP();
					logonAlreadyCompleted = true;
				}
			} catch (Exception logEx) {
				odkUtil.sendMsg(logEx.getMessage(), 0);// trace is taken care
				// of in logonSAP()
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes; // +++ ODA exits on logon error +++
			}
			try {
				if (nodePath.equalsIgnoreCase(sapNodeDYN)) {
					// ------------- Add HDR node -------------------
					sDescription = subNodeDYN;
					if (checkSearchPattern(sDescription, searchPattern)) {
						sDescription = odkUtil.getMsg(1018, 5);
						sDescription = (sDescription == null ? " " : sDescription);
						sapTree = new TreeNode(subNodeDYN, sDescription, false,true);
						vTreeNodes.addElement(sapTree);
					}
					// ------------- Add Dynamic Transaction and Retrieve node -------------------
					sDescription = subsubNodeDYN;
					if (checkSearchPattern(sDescription, searchPattern)) {
						sDescription = odkUtil.getMsg(1037, 5);
						sDescription = (sDescription == null ? " " : sDescription);
						sapTree = new TreeNode(subsubNodeDYN, sDescription,	false, true);
						vTreeNodes.addElement(sapTree);
					}
				} // end of if ( nodePath.equalsIgnoreCase( sapNodeDYN ))
				else if (nodePath.startsWith(sapNodeDYN + ":" + subNodeDYN)) {
					if (nodePath.equalsIgnoreCase(sapNodeDYN + ":" + subNodeDYN)) {
						// ------------- Add Search by Name node -------------------
						sDescription = sbn;
						if (checkSearchPattern(sDescription, searchPattern)) {
							sDescription = odkUtil.getMsg(1019, 5);
							sDescription = (sDescription == null ? " " : sDescription);
							sapTree = new TreeNode(sbn, sDescription, false, true);
							vTreeNodes.addElement(sapTree); // +++ SHOW
							// SBN NODE +++
						}
						// ------------- Add Search by Description node -------------------
						sDescription = sbd;
						if (checkSearchPattern(sDescription, searchPattern)) {
							sDescription = odkUtil.getMsg(1020, 5);
							sDescription = (sDescription == null ? " " : sDescription);
							sapTree = new TreeNode(sbd, sDescription, false, true);
							vTreeNodes.addElement(sapTree); // +++ SHOW
							// SBD NODE +++
						}
					} // end of if ( nodePath.equalsIgnoreCase( sapNodeDYN + ":"
					// + subNodeDYN ))
					else if (nodePath.endsWith(sbn)) { // user clicked on Search
						// By Name node
						String pattern = searchPattern; // search pattern
						// (node name)
						dynVector = null;
						String[] nodeVector = null;
						String[] descVector = null;
						int iFlag = 1;
						// call analyzeHDRNode method
						dynVector = sysAnalyzer.analyzeHDRNode(nodePath,
								pattern, iFlag, gLanguage);
						// adjudicate
						if (dynVector == null) {
							sapTreeNodes = new TreeNode[0];
							return sapTreeNodes;
						}
						// fetch name and description vectors
						nodeVector = (String[]) dynVector.get(0);
						descVector = (String[]) dynVector.get(1);
						for (int k = 0; k < nodeVector.length; k++) {
							sNodeName = ((String) nodeVector[k]).trim();
							sDescription = ((String) descVector[k]);
							sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
							sapTree = new TreeNode(sNodeName, sDescription, true, false);
							vTreeNodes.addElement(sapTree);
						}
					} // end of else if ( nodePath.endsWith( sbn )) {
					else if (nodePath.endsWith(sbd)) { // user clicked on
						// Search By Description
						// node
						String pattern = searchPattern; // search pattern
						// (node name)
						dynVector = null;
						String[] nodeVector = null;
						String[] descVector = null;
						int iFlag = 2;
						// call analyzeHDRNode method
						dynVector = sysAnalyzer.analyzeHDRNode(nodePath,	pattern, iFlag, gLanguage);
						// adjudicate
						if (dynVector == null) {
							sapTreeNodes = new TreeNode[0];
							return sapTreeNodes;
						}
						// fetch name and description vectors
						nodeVector = (String[]) dynVector.get(0);
						descVector = (String[]) dynVector.get(1);
						for (int k = 0; k < nodeVector.length; k++) {
							sNodeName = ((String) nodeVector[k]).trim();
							sDescription = ((String) descVector[k]);
							sDescription = ((sDescription == null || sDescription.equalsIgnoreCase("")) ? " " : sDescription);
							sapTree = new TreeNode(sNodeName, sDescription,	true, false);
							vTreeNodes.addElement(sapTree);
						}
					} // end of else if ( nodePath.endsWith( sbd ))
				} // end of else if ( nodePath.startsWith( sapNodeDYN + ":" +
				// subNodeDYN ))
				else if (nodePath.endsWith(subsubNodeDYN)) {
					dynDefVector = null;
					String[] nodeVector = null;
					dynDefVector = sysAnalyzer.analyzeDYNNode(nodePath, searchPattern, gLanguage, dataVector);
					if (dynDefVector == null) {
						sapTreeNodes = new TreeNode[0];
						return sapTreeNodes;
					}
					// fetch name vector; these nodes carry no description
					nodeVector = (String[]) dynDefVector.get(0);
					for (int k = 0; k < nodeVector.length; k++) {
						sNodeName = ((String) nodeVector[k]).trim();
						// These nodes get a single-space description and are generable leaves.
						sapTree = new TreeNode(sNodeName, " ", true, false);
						vTreeNodes.addElement(sapTree);
					}
				}
			} // end of try
			catch (SAPSystemAnalyzerException bNEx) {
				odkUtil.trace(0, 1003, 6, bNEx.getMessage());
				odkUtil.sendMsg(bNEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
			catch (Exception tpEx) {
				odkUtil.trace(0, 1006, 6, "getTreeNodes",
						tpEx.getMessage());
				odkUtil.sendMsg(tpEx.getMessage(), 0);
				sapTreeNodes = new TreeNode[0];
				return sapTreeNodes;
			} // end of catch
			// return TreeNodeData array
			sapTreeNodes = new TreeNode[vTreeNodes.size()];
			vTreeNodes.copyInto(sapTreeNodes);
		} // end of else if ( nodePath.startsWith( sapNodeDYN ))

		odkUtil.trace(1, 9001, 4, "getTreeNodes");
		return sapTreeNodes;
	} // end of getTreeNodes()

	/**
	 * Gets the fully built SAP BO definitions in the form of an array of
	 * BusObjDef objects.
	 * 
	 * @return boDefMeta the number of BO definitions generated
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 * @param boName
	 *            A String array containing the names of SAP BOR objects for
	 *            which the FW is requesting BO definition.
	 */
	public ContentMetaData generateBoDefs(String[] boName) throws ODKException {
		odkUtil.trace(1, 9000, 4, "generateBoDefs");
		// Only the first name is traced, so boName must hold at least one element.
		odkUtil.trace(1, 9000, 4, boName[0]);

		// variable declaration
		SAPBoDefBuilder bdb = null;
		
		// reuse the existing connection when already logged on
		if (logonAlreadyCompleted) {
			bdb = new SAPBoDefBuilder(connMgr);
		} else {
			bdb = new SAPBoDefBuilder();
		}
		// initialize global variables
		busObjDefinitions = null;
		busObjFiles = null;
		Vector vDataObjFile = new Vector();
		try {
			// vDataObjFile collects the generated files, and dataVector is the same static vector
			// that analyzeDYNNode received during tree browsing.
			busObjDefinitions = bdb.createBoDefs(boName, this, vDataObjFile,dataVector);
		} catch (SAPBoDefBuilderException sapdbEx) {
			odkUtil.trace(0, 1004, 6, sapdbEx.getMessage());
			throw new ODKException(odkUtil.getMsg(1004, 6, sapdbEx.getMessage()));
		}
		// return content metadata
		if (this.getVersion().equals("2.0.0")) {
			boDefMeta = new ContentMetaData(ContentType.BusinessObject,busObjDefinitions.length, 0);
		} else {
			boDefMeta = new ContentMetaData(ContentType.BusinessObject, 0, busObjDefinitions.length);
		}
		busObjFiles = new File[vDataObjFile.size()];
		vDataObjFile.copyInto(busObjFiles);
		// return content metadata
		if (this.getVersion().equals("2.0.0")) {
			binFileMeta = new ContentMetaData(ContentType.BinaryFile,busObjFiles.length, 0);
		} else {
			binFileMeta = new ContentMetaData(ContentType.BinaryFile, 0, busObjFiles.length);
		}
		// The binary file metadata is reported here because the files are produced in the same
		// createBoDefs call. generateBinFiles later just hands back this object.
		odkUtil.contentComplete(binFileMeta);
		odkUtil.trace(1, 9001, 4, "generateBoDefs");
		return boDefMeta;
	}

	// end of generateBoDefs()

	/**
	 * Gets all of the SAP BO definitions that have been fully built as a result
	 * of a request from the framework. In the case of the SAP agent, the SAP BO
	 * definitions are independant of each other and therefore cached. As such,
	 * if the fw wants a BO definition at location=2, then the agent can
	 * retrieve a definition from that location and return a 1 element array
	 * containing only that particular BO definition.
	 * 
	 * @return busObjDefinitions BO definition array
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 * @param location
	 *            A long value that represents the position in the array.
	 */
	public BusObjDef[] getBoDefs(long location) throws ODKException {
		odkUtil.trace(1, 9000, 4, "getBoDefs");

		// local variables
		Long but = null;
		BusObjDef[] sapBOs = null;

		// Only a location from 0 up to boDefMeta.length - 1 returns one definition. Any other
		// value, including negatives, returns the whole cached array.
		if ((location < boDefMeta.length) && (location > -1)) {
			but = new Long(location); // convert to numeric object
			// initialize returning value
			sapBOs = new BusObjDef[1];
			sapBOs[0] = busObjDefinitions[but.intValue()];
		} // end of if (( location < boDefMeta.length ) && ( location > -1 ))
		// otherwise return all business object definitions
		else {
			sapBOs = busObjDefinitions;
		}

		odkUtil.trace(1, 9001, 4, "getBoDefs");

		return sapBOs;
	}

	// end of getBoDefs()

	/**
	 * Generate binary files.
	 * 
	 * @return binFileMeta ContentMetaData object
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 * @param binaryNames
	 *            java.lang.String[] binary file name array
	 */
	public ContentMetaData generateBinFiles(java.lang.String[] binaryNames)
			throws ODKException {
		odkUtil.trace(1, 9000, 4, "generateBinFiles");
		odkUtil.trace(1, 9001, 4, "generateBinFiles");
		// This returns the metadata built by the last generateBoDefs call, and null if
		// generateBoDefs has not run yet.
		return binFileMeta;
	}

	// end of generateBinFiles()

	/**
	 * Get the binary file referenced by the id.
	 * 
	 * @return binFile File array
	 * @exception ODKException
	 *                The exception to be thrown if any error occurs.
	 * @param locator
	 *            long value
	 */
	public File[] getBinFile(long locator) throws ODKException {
		odkUtil.trace(1, 9000, 4, "getBinFile");

		// variable declaration
		File[] binFile = null;

		// this locator value requests all binary files
		if (locator == 666666666L) {
			binFile = busObjFiles;
		} else {
			binFile = new File[1];
			binFile[0] = busObjFiles[(int) locator];
		}
		return binFile;
	}

	// end of getBinFile()

	/**
	 * Look for '*' characters in the given search pattern. If '*' is found
	 * then search for the search pattern specified in node name/desc using
	 * the * positioning. Adhere to following semantics 1. *<text> node
	 * name/desc should end with text 2. <text>* node name/desc should begin
	 * with text 3. *<text>* node name/desc should contain text anywhere 4.
	 * <text>*<text> invalid search pattern. An empty pattern matches every
	 * node; a pattern without '*' matches none.
	 * 
	 * @param nodeName
	 *            original node name
	 * @param searchPattern
	 *            search pattern specified by the user
	 */
	public static boolean checkSearchPattern(String nodeName,
			String searchPattern) throws Exception {

		// local variable
		boolean patternMatch = false;

		// search node for a node name with search pattern
		// adjudicate search pattern existence
		if (searchPattern != null && !searchPattern.equalsIgnoreCase("")) {
			String newSP = "";

			// look for * in searchPattern
			if (searchPattern.indexOf("*") != -1) {
				// determine position of * within searchPattern
				if (searchPattern.length() > 1 && searchPattern.startsWith("*") && searchPattern.endsWith("*")) {
					newSP = searchPattern.toLowerCase().substring(1, (searchPattern.length() - 1));
					if (newSP.indexOf("*") != -1) {
						throw new Exception(odkUtil.getMsg(1010, 6));
					}
					// +++ search pattern is of *text* format +++
					if (((nodeName.toLowerCase()).indexOf(newSP)) != -1) {
						patternMatch = true;
					}
				} else if (searchPattern.startsWith("*")) {
					newSP = searchPattern.toLowerCase().substring(1);
					if (newSP.indexOf("*") != -1) {
						throw new Exception(odkUtil.getMsg(1010, 6));
					}
					// +++ search pattern is of *text format +++
					if ((nodeName.toLowerCase()).endsWith(newSP)) {
						patternMatch = true;
					}
				} else if (searchPattern.endsWith("*")) {
					newSP = searchPattern.toLowerCase().substring(0,(searchPattern.length() - 1));
					if (newSP.indexOf("*") != -1) {
						throw new Exception(odkUtil.getMsg(1010, 6));
					}
					// +++ search pattern is of text* format +++
					if ((nodeName.toLowerCase()).startsWith(newSP)) {
						patternMatch = true;
					}
				}
				// this is invalid pattern
				else {
					throw new Exception(odkUtil.getMsg(1010, 6));
				}
			}
			// searchPattern does not contain any *
		} // end of if ( searchPattern != null && !searchPattern.equalsIgnoreCase( "" ) )
		else {
			// A null or empty pattern matches every node. A non-empty pattern with no star leaves
			// patternMatch false, so that node is hidden.
			patternMatch = true;
		}

		// return value
		return patternMatch;
	}

	// end of checkSearchPattern()

	public int getSapVersion() {
		return gSapVersion;
	}
}
