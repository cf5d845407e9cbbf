package com.valredor.connectors.sap.visionframework;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorInterface;
import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.jms.MQClientSessionManager;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.StringTokenizer;
import java.util.Vector;

public class VisionConnectorAgent extends CWConnectorAgent implements ConnectorInterface,
		JCO.PoolChangedListener {

	public static final String copyrights = "Licensed Material - Property of Example Vendor "
			+ "Example Integration Adapters. "
			+ "(C) Copyright Example Vendor - All Rights Reserved. "
			+ "Use, duplication or disclosure restricted by "
			+ "contract with Example Vendor.";

	// Constants that define the configuration settings that define
	// the connection
	private static final String mConnectorName = JavaConnectorUtil
			.getConfigProp("ConnectorName");
	private static final String mPollPoolName = "CWPollPool";
	private static final String mPoolName = "CWConnectionPool";
	private static final String sABAPDebug = SapConnectorUtil.getConfigProp("ABAPDebug");
	private static final String sAshost = SapConnectorUtil
			.getConfigProp("Hostname");
	private static final String sClient = SapConnectorUtil
			.getConfigProp("Client");
	private static final String sGroup = SapConnectorUtil.getConfigProp("Group");
	private static final String sGwService = SapConnectorUtil
			.getConfigProp("gwService");
	private static final String sLanguage = SapConnectorUtil
			.getConfigProp("Language");
	private static final String sPassword = SapConnectorUtil
			.getConfigProp("ApplicationPassword");
	private static final String sProgramId = SapConnectorUtil
			.getConfigProp("RfcProgramId");
	private static final String sR3Name = SapConnectorUtil
			.getConfigProp("SAPSystemID");
	private static final String sRefreshLogonCycle = SapConnectorUtil
			.getConfigProp("RefreshLogonCycle");
	private static final String sRfcTrace = SapConnectorUtil
			.getConfigProp("RfcTraceOn");
	private static final String sSysnr = SapConnectorUtil
			.getConfigProp("Sysnr");
	private static final String sUser = SapConnectorUtil
			.getConfigProp("ApplicationUserName");
	// Names of the business objects registered through getBOHandlerForBO()
	private static Vector boList = new Vector(10);
	private static JCO.PoolManager cwConnPoolManager = null;
	/**
	 * A single instance is created when the class loads. init and the modules reach the pools
	 * through it.
	 */
	private static VisionConnectorAgent cwSapConnManager = new VisionConnectorAgent();
	private static int intNumConn = 0;
	private static boolean mALEServerFunc = false;
	private static String mPartnerCharset = null;
	private static boolean mRFCServerListed = false;
	private static IRepository mRepository = null;
	private static Vector moduleTable = new Vector();
	private static boolean mqClient = false;
 	private static MQClientSessionManager mqClientSession = null;
 	private static boolean mqServer = false;
	private static String sNumConn = null;
	private BOHandlerBase mBOHandler = null;

	public static String getPartnerCharset() {
		return mPartnerCharset;
	}

	/**
	 * Returns true for "true" in any case or for a positive integer, e.g. "3". It returns false
	 * for null, "0", "-1" or any non-numeric text such as "yes".
	 */
	public static boolean getRefreshLogonCycle() {
		if (sRefreshLogonCycle == null) {
			return false;
		} else if (sRefreshLogonCycle.equalsIgnoreCase("true")) {
			return true;
		} else {
			int i = 0;
			try {
				i = new Integer(sRefreshLogonCycle.trim()).intValue();
			} catch (Exception e) {
				return false;
			}
			if (i > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean rfcServerListed() {
		// mRFCServerListed represents whether rfcservermodule is in the list of 
		// modules to enable processing in this connector
		return mRFCServerListed;
	}
	
	public static boolean aleServerFuncExists() {
		// mALEServerFunc is true with a combination of Hostname plus the RfcProgramId plus gwService properties
		// It instructs the framework to populate and drive outbound ALE protocol
		return mALEServerFunc;
	}

	// --------------------------------------------------------------------------
	// Core connector implementation
	// --------------------------------------------------------------------------

	public BOHandlerBase getBOHandlerForBO(String aboName) {
		// Every call appends the name, so repeated calls for one business object add duplicates.
		// All business objects share the single handler created on the first call.
		boList.addElement(aboName);
		if (mBOHandler == null) {
			mBOHandler = new VisionBOHandler(mConnectorName);
		}
		return mBOHandler;
	}

	public static Vector getBOList() {
		return boList;
	}

	public static VisionConnectorAgent getCWSapConnManager() {
		return cwSapConnManager;
	}

	public static String getConnectorName() {
		return mConnectorName;
	}

	public static IRepository getJCORepository() {
		return mRepository;
	}

	/**
	 * @return String[][] example: final String[][] logonParameters = new
	 *         String[][]{ { "client", "800" }, { "user", "example_user" }, {
	 *         "passwd", "abc" }, { "lang", "EN" }, { "trace", "1" }, {
	 *         "jco.trace_level", "<trace level>" }, { "jco.trace_path",
	 *         "<e.g. /usr/temp/jco.trc>" }, { "jco.trace_all", "1" }, {
	 *         "ashost", "sap-host.example" }, { "sysnr", "42" } };
	 */

	public static String[][] getLogonParams() {

		// from config file
		// setting boolean parameters as strings
		String trace = "0";
		// Trace is "1" only for RfcTraceOn "true" in any case. Any other value, or a missing one,
		// gives "0".
		if (sRfcTrace != null && sRfcTrace.equalsIgnoreCase("true")) {
			trace = "1";
		}

		String[][] logonParameters;
		// mshost connection
		if (sGroup != null && !sGroup.equalsIgnoreCase("") && sR3Name != null
				&& !sR3Name.equalsIgnoreCase("")) {
			logonParameters = new String[][] { { "client", sClient },
					{ "user", sUser }, { "passwd", sPassword },
					{ "lang", sLanguage }, { "mshost", sAshost },
					{ "group", sGroup }, { "r3name", sR3Name },
					{ "trace", trace } };
		} else
		// host connection
		{
			logonParameters = new String[][] { { "client", sClient },
					{ "user", sUser }, { "passwd", sPassword },
					{ "lang", sLanguage }, { "trace", trace },
					{ "ashost", sAshost }, { "sysnr", sSysnr } };
		}
		return logonParameters;
	}

	public static int getMaxNumberOfConnections() {
		return intNumConn;
	}

	public static JCO.PoolManager getPoolManager() {
		return cwConnPoolManager;
	}

	public static String getPoolName() {
		return mPoolName;
	}

	public static String getUser() {
		return sUser;
	}

	public JCO.Client getClient(boolean refreshClient) {

		JCO.Client client = null;
		// Retries with no limit for as long as the pool reports JCO_ERROR_RESOURCE, meaning no
		// free connection. Each attempt waits at most the 100 ms set by setMaxWaitTime. Any other
		// JCo error is rethrown to the caller.
		while (client == null) {
			try {
				// Following call returns a connection, or throws an exception
				client = cwConnPoolManager.getClient(getPoolName(), refreshClient);
			} catch (JCO.Exception e) { // jco.Exception
				if (e.getKey().equalsIgnoreCase("JCO_ERROR_RESOURCE")) {
					// wait for connection to become available, or throw new
					// exception
					// TODO: Add code for logging
					continue;
				} else
					throw e;
			}
		}
		return client;
	}
	
	public MQClientSessionManager getMQClientSession() {
		return mqClientSession;
	}

	public JCO.Client getPollClient(boolean refreshClient) {

		JCO.Client client = null;
		while (client == null) {
			try {
				// Following call returns a connection, or throws an exception
				// If the polling client cannot be retrieved because the pool size
				// is only 1, then as a last resort, the general pool will be used 
				// to do application polling.  This would indicate a possible configuration
				// problem with the polling pool. 
				client = cwConnPoolManager.getClient(mPollPoolName, refreshClient);
				// Falls back to the general pool when the poll pool returns no client. That
				// fallback always passes false, not refreshClient.
				if (client == null) {
					client = getClient(false);
				}
			} catch (JCO.Exception e) { // jco.Exception
				// Unlike getClient, a resource error here is logged and rethrown rather than
				// retried, so polling fails instead of waiting.
				if (e.getKey().equalsIgnoreCase("JCO_ERROR_RESOURCE")) {
					SapConnectorUtil.logMessage(24999, 6,
							null, null, null, null);
					throw e;
				} else
					throw e;
			}
		}
		return client;
	}

	public String getVersion() {
		// " " is returned only when an exception is caught. A package manifest without an
		// implementation version makes this return null.
		String version = " ";
		try {
			SapConnectorUtil.logMessage(23044,
					2, JCO.getVersion(), null, null, null);
			version = Package.getPackage(
					"com.valredor.connectors.sap.visionframework")
					.getImplementationVersion();
			return version;
		} catch (Exception e) {
			SapConnectorUtil.logMessage(23041,
					8, "VisionConnectorAgent.getVersion(): ",
					"CxVersionFormatException", e.toString(), null);
		}
		return version;
	}

	public int init() {
		VisionImplementationBase moduleHandler = null;
		try {
			// Clearing these and removing the pool lets a repeated init start over without
			// duplicate modules or a second general pool. Only CWConnectionPool is removed here.
			boList.clear();
			moduleTable.clear();
			removePool();
			String modules = SapConnectorUtil.getConfigProp("Modules");

			// Modules property wasn't found in the config file
			// Load up our own modules.
			if (modules == null || modules.trim().equals("")) {

				SapConnectorUtil.traceMessage(2, 24008, 2,
						null, null, null, null);
				// With no Modules property, only the extension module is loaded.
				modules = "sap.sapextensionmodule.VSapConnectorAgent";
			}

			try {
				// A "sap." anywhere in the list selects the package-path form, for example
				// "sap.bapimodule.VBapiAgent". Otherwise the list is read as short keywords such
				// as "bapi,ale".
				if (modules.indexOf("sap.") >= 0) {
					moduleHandler = buildModules(modules);
					if (moduleHandler == null)
						return (-1);
				} else {
					moduleHandler = buildModulesSimplified(modules);
					if (moduleHandler == null)
						return (-1);
				}
			} catch (Exception e) {
				SapConnectorUtil.logMessage(23041, 8,
						"VisionConnectorAgent.init()", "Exception: ", e
								.toString(), null);
				return (-1);
			}

			int intStatus = 0;
			// Verify that the properties in the config file are correct
			intStatus = checkClientConfigProperties();
			// Only -3 stops init here. checkClientConfigProperties returns either 0 or -3.
			if (intStatus == -3)
				return (intStatus);
			// Initialize ClientConnectionPool
			intNumConn = 1;
			try {
				sNumConn = SapConnectorUtil
						.getConfigProp("MaxNumberOfConnections");
				if (sNumConn == null) {
					sNumConn = "2";
					SapConnectorUtil.logMessage(24021,
							2, sNumConn, null, null,
							null);
					intNumConn = 2;
				}
			} catch (Exception e) {
				SapConnectorUtil.logMessage(24022, 2,
						null, null, null, null);
			}
			try {
				intNumConn = new Integer(sNumConn).intValue();
			} catch (Exception e) {
				SapConnectorUtil.logMessage(24021, 2, null,
						null, null, null);
			}
			if (intNumConn <= 0) {
				SapConnectorUtil.logMessage(24022, 8, null,
						null, null, null);
			}

			intStatus = createConnectionPool(mPoolName, intNumConn);
			if (intStatus != 0) {
				return intStatus;
			}

			// From here on, we can retrieve a client using the normal
			// mechanism.
			com.sap.mw.jco.JCO.Client client = getCWSapConnManager().getClient(
					getRefreshLogonCycle());

			// The partner charset is read once here from a live client and served afterwards by
			// getPartnerCharset.
			mPartnerCharset = client.getAttributes().getPartnerCharset();

			getCWSapConnManager().releaseClient(client);
			// Initialize repository
			mRepository = JCO.createRepository("CWSap", mPoolName);

			// Does the config file list the RFC Server as a module to be used?
			// If so, check to make sure the config file has the properties we
			// need.
			if (rfcServerListed()) {
				intStatus = checkRfcServerConfigProperties();
				if (intStatus == -3)
					return (intStatus);
			}
			
			// mqClient is set only while building modules, when the ALE module is listed. A failed
			// session aborts init with -1.
			if (mqClient == true) {
				// Initialize mq client session
				mqClientSession = new MQClientSessionManager();
				try {
					mqClientSession.createSession();
				} catch (Exception e) {
					SapConnectorUtil.logMessage(23041, 8,
							"VisionConnectorAgent.init()","",e.toString(), null);
					return (-1);
				}
			}
			
			// init each loaded module
			int rtnCode = 0;
			// Modules are initialized in the order they were listed. The first non-zero result
			// stops the loop with -3, and later modules are not initialized.
			for (int i = 0; i < moduleTable.size(); i++) {

				moduleHandler = (VisionImplementationBase) moduleTable.elementAt(i);
				SapConnectorUtil.traceMessage(2, 24002, 2,
						moduleHandler.getClass().getName(), null, null, null);
				rtnCode = moduleHandler.initVision();
				if (rtnCode != 0) {
					return (-3);
				}
			}
		}
		catch (NullPointerException e) {
			SapConnectorUtil.logMessage(24025, 8,moduleHandler.getClass().getName(), null, null, null);
			return (-1);
		} catch (NoClassDefFoundError e) {
			String msg = e.getMessage();
			if (msg != null && msg.toUpperCase().indexOf("JCO") >= 0)
				SapConnectorUtil.logMessage(24014, 8, null,
						null, null, null);
			else {
				SapConnectorUtil.logMessage(23041, 8,
						"VisionConnectorAgent.init", e.getMessage(), e
								.toString(), null);
			}
			return (-1);
		} catch (Exception e) {
			SapConnectorUtil.logMessage(23041, 8,
					"VisionConnectorAgent.init", e.getMessage(), e.toString(),
					null);
			return (-1);
		}
		return (0);
	}

	public int pollForEvents() {
		int rtnCode = 0;
		JCO.Client client = null;
		try {
			// Check the connection with a client from the poll pool.
			client = getPollClient(getRefreshLogonCycle());
			// The attributes are read only to exercise the connection, and the result is
			// discarded.
			client.getAttributes();
		}
		catch (JCO.Exception e) {
			if (e.getKey().equalsIgnoreCase(
					"RFC_ERROR_COMMUNICATION"))
				SapConnectorUtil.logMessage(23010, 8, e
						.getKey(), e.toString(), null, null);
			else if (e.getKey()
					.equalsIgnoreCase("RFC_ERROR_PROGRAM")) {
				SapConnectorUtil.logMessage(23010, 8, e
						.getKey(), e.toString(), null, null);
			} else if (e.getKey().equalsIgnoreCase(
					"RFC_ERROR_LOGON_FAILURE")) {
				SapConnectorUtil.logMessage(23011, 8, e
						.getKey(), e.toString(), null, null);
			} else
				SapConnectorUtil.logMessage(23041, 8,
						"VisionConnectorAgent.pollForEvents", e.getKey(), e
								.toString(), null);
			return -2;
		} catch (Exception e) {
			SapConnectorUtil.logMessage(23041, 8,
					"VisionConnectorAgent.pollForEvents", e.getMessage(), e
							.toString(), null);
			return -2;
		} catch (Throwable t) {
			SapConnectorUtil.logMessage(23041, 8,
					"VisionConnectorAgent.pollForEvents", t.getMessage(), t
							.toString(), null);
			return -2;
		} finally {
			if (client != null)
				releaseClient(client);
		}

		// Call pollforEventsVision() in each module.
		for (int i = 0; i < moduleTable.size(); i++) {
			VisionImplementationBase moduleHandler = (VisionImplementationBase) moduleTable
					.elementAt(i);
			SapConnectorUtil.traceMessage(2, 24003, 2,
					moduleHandler.getClass().getName(), null, null, null);
			rtnCode = moduleHandler.pollforEventsVision();
			if (rtnCode != 0) {
				// A module's -1 is passed through unchanged, and any other non-zero result becomes
				// -2. Polling stops at the first module that fails.
				if (rtnCode == -1)
					return (-1);
				return (-2);
			}
		}
		return (0);
	}

	// Method registered to monitor pool state
	public void poolChanged(JCO.Pool p) {
		return;
	}

	public int releaseClient(JCO.Client client) {
		SapConnectorUtil.traceMessage(2, 24018, 2,
				null, null, null, null);
		cwConnPoolManager.releaseClient(client);
		return 0;
	}

	public int removePool() {
		SapConnectorUtil.traceMessage(2, 24026, 2,
				mPoolName, null, null, null);
		if (cwConnPoolManager != null)
			cwConnPoolManager.removePool(mPoolName);
		return 0;
	}

	public void releasePollClient(JCO.Client client) {
		SapConnectorUtil.traceMessage(2, 24018, 2,
				null, null, null, null);
		cwConnPoolManager.releaseClient(client);
	}
	
	public void setABAPDebugIfConfigured(JCO.Client client, boolean debuggableProgram) {	
		// The client's debug setting is changed only when ABAPDebug is "true" after trimming.
		// Otherwise the client is left as it is.
		if (sABAPDebug != null && sABAPDebug.trim().equalsIgnoreCase("true")) { 
			client.setAbapDebug(debuggableProgram);
		}   
	}

	public int terminate() {
		VisionImplementationBase moduleHandler = null;
		int rtnCode = 0;

		for (int i = 0; i < moduleTable.size(); i++) {

			moduleHandler = (VisionImplementationBase) moduleTable.elementAt(i);
			SapConnectorUtil.traceMessage(2, 24004, 2,
					moduleHandler.getClass().getName(), null, null, null);
			rtnCode = moduleHandler.terminateVision();
			// The first module that fails to terminate ends the loop with -2, and later modules
			// are not terminated.
			if (rtnCode != 0) {
				return (-2);
			}
		}
		// This runs once after every module's terminateVision, and also when no modules are
		// loaded. The poll pool is removed too when it exists.
		if (cwConnPoolManager != null) {
			JCO.removeClientPool(mPoolName);
			if (cwConnPoolManager.getPool(mPollPoolName) != null)
				JCO.removeClientPool(mPollPoolName);
		}
		return (0);
	}

	// --------------------------------------------------------------------------
	// Methods only used by this framework
	// --------------------------------------------------------------------------

	/**
	 * buildModules() reads the configuration param, "Modules", and determines
	 * the list of modules that should be used in the connector. For each module
	 * to be used, an instance of the module is created and added to the local
	 * module table, moduleTable.
	 */
	private VisionImplementationBase buildModules(String modules) {
		String aclassName = "";
		Class aclazz = null;
		VisionImplementationBase moduleHandler = null;
		try {
			// Is the RFC Server in the list of modules to use?
			if (modules.indexOf("sap.rfcservermodule.SapRfcServerConnectorAgent") >= 0) {
				mRFCServerListed = true;
			} else {
				mRFCServerListed = false;
			}
			// Is the appserver an inbound/ outbound appserver server?
			// (depending on Hostname property being there or not)
			if (modules.indexOf("sap.sapalemodule.VSapALEConnectorAgent") >= 0) {
				// ALE server mode needs Hostname, RfcProgramId and gwService all non-blank. If any
				// one is blank, ALE runs without it, and the RFC server module is not added
				// automatically.
				if (sAshost != null && !sAshost.trim().equals("") &&
					sProgramId != null && !sProgramId.trim().equals("") &&
					sGwService != null && !sGwService.trim().equals("")) {
					mALEServerFunc = true;
					// Initialize mq server 
					mqServer = true;
				} else {
					mALEServerFunc = false;
				}
				// Are ALE inbound processing and master data replication controlled 
				// by the connector and not the system administrator?
				// (depending on the RfcProgramId property being there or not AND the 
				// gwService property being there)
				if (mALEServerFunc == true &&
					modules.indexOf("sap.rfcservermodule.SapRfcServerConnectorAgent") < 0) {
					// Adds the RFC server module when ALE server mode is on and the list lacks it.
					// This makes rfcServerListed() false even though the module is loaded, so
					// checkRfcServerConfigProperties is not run for it in init.
					modules = modules.concat(",sap.rfcservermodule.SapRfcServerConnectorAgent");
				}
			}
			StringTokenizer st = new StringTokenizer(modules, ",");
			while (st.hasMoreTokens()) {

				aclassName = st.nextToken().trim();
				// Every token is taken relative to com.valredor.connectors, so entries must
				// start at "sap.".
				aclassName = "com.valredor.connectors." + aclassName;
				
				if (aclassName.equalsIgnoreCase("com.valredor.connectors.sap.sapextensionmodule.VSapConnectorAgent")) {
					// Connector is a Vanilla ABAP/ callback connector
				} else	if (aclassName.equalsIgnoreCase("com.valredor.connectors.sap.bapimodule.VBapiAgent")) {
					// Connector is an IDOC connector
				} else if (aclassName.equalsIgnoreCase("com.valredor.connectors.sap.sapalemodule.VSapALEConnectorAgent")) {
					// Initialize mq client for ALE connector
					mqClient = true;
				}

				aclazz = Class.forName(aclassName);
				moduleHandler = (VisionImplementationBase) aclazz.newInstance();
				SapConnectorUtil.traceMessage(2, 24001, 2,
						aclassName, null, null, null);
				moduleTable.addElement(moduleHandler);
			}
		} catch (ClassNotFoundException e) {
			SapConnectorUtil.logMessage(24006, 8,
					aclassName, null, null, null);
			return null;
		} catch (InstantiationException e) {
			SapConnectorUtil.logMessage(24023, 8,
					aclassName, null, null, null);
			return null;
		} catch (IllegalAccessException e) {
			SapConnectorUtil.logMessage(24024, 8,
					aclassName, null, null, null);
			return null;
		}
		// Returns the last module created, which init only tests for null. On a class loading
		// failure it returns null, but modules created before the failure stay in moduleTable.
		return moduleHandler;
	}

	private VisionImplementationBase buildModulesSimplified(String modules) {
		String aclassName = "";
		Class aclazz = null;
		VisionImplementationBase moduleHandler = null;
		try {
			// Is the RFC Server in the list of modules to use?
			
			modules = modules.toLowerCase();
			if (modules.indexOf("rfcserver") >= 0) {
				mRFCServerListed = true;
			} else {
				mRFCServerListed = false;
			}
			// Is the appserver an inbound/ outbound appserver server?
			// (depending on Hostname property being there or not)
			if (modules.indexOf("ale") >= 0) {
				if (sAshost != null && !sAshost.trim().equals("") &&
					sProgramId != null && !sProgramId.trim().equals("") &&
					sGwService != null && !sGwService.trim().equals("")) {
					 
					mALEServerFunc = true;
					// Initialize mq server 
					mqServer = true;
				} else {
					mALEServerFunc = false;
				}
				// Are ALE inbound processing and master data replication controlled 
				// by the connector and not the system administrator?
				// (depending on the RfcProgramId property being there or not AND the 
				// gwService property being there)
				if (mALEServerFunc == true &&
						modules.indexOf("rfcserver") < 0)
					modules = modules.concat(",rfcserver");
			}
			
		
			StringTokenizer st = new StringTokenizer(modules, ",");
			while (st.hasMoreTokens()) {
				aclassName = st.nextToken().trim();

				if (aclassName.equalsIgnoreCase("extension")) {
					aclassName = "com.valredor.connectors.sap.sapextensionmodule.VSapConnectorAgent";
				}else if (aclassName.equalsIgnoreCase("bapi")) {
					aclassName = "com.valredor.connectors.sap.bapimodule.VBapiAgent";
				} else if (aclassName.equalsIgnoreCase("ale")) {
					aclassName = "com.valredor.connectors.sap.sapalemodule.VSapALEConnectorAgent";
					// Initialize mq client for ALE connector
					mqClient = true;
				} else if (aclassName.equalsIgnoreCase("rfcserver")) {
					aclassName = "com.valredor.connectors.sap.rfcservermodule.SapRfcServerConnectorAgent";
				}

				aclazz = Class.forName(aclassName);
				moduleHandler = (VisionImplementationBase) aclazz.newInstance();
				SapConnectorUtil.traceMessage(2, 24001, 2,
						aclassName, null, null, null);
				moduleTable.addElement(moduleHandler);

			}
		} catch (ClassNotFoundException e) {
			SapConnectorUtil.logMessage(24006, 8,
					aclassName, null, null, null);
			return null;
		} catch (InstantiationException e) {
			SapConnectorUtil.logMessage(24023, 8,
					aclassName, null, null, null);
			return null;
		} catch (IllegalAccessException e) {
			SapConnectorUtil.logMessage(24024, 8,
					aclassName, null, null, null);
			return null;
		}
		return moduleHandler;
	}

	private int checkClientConfigProperties() {
		// Checks run in a fixed order, and only the first missing property is logged. Hostname is
		// required for both logon forms.
		if (sClient == null || sClient.equals(""))
			// Error: config file doesn't contain the correct values
			// TODO:Resolve Correct Error Message Id
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkClientConfigProperties()",
					"Client", sClient, null);
		else if (sUser == null || sUser.equals(""))
			// Error: config file doesn't contain the correct values
			// TODO:Resolve Correct Error Message Id
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkClientConfigProperties()",
					"ApplicationUserName", sUser, null);
		else if (sPassword == null || sPassword.equals(""))
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkClientConfigProperties()",
					"ApplicationPassword", sPassword, null);
		else if (sLanguage == null || sLanguage.equals(""))
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkClientConfigProperties()",
					"Language", sLanguage, null);
		else if (sAshost == null || sAshost.equals(""))
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkClientConfigProperties()",
					"Hostname", sAshost, null);
		else if (sGroup == null || sGroup.equals("")) {
			// When Group is empty, a set SAPSystemID still demands Group, because a message-server
			// logon needs both. With neither set, Sysnr is required for a direct host logon.
			if (sR3Name != null && !sR3Name.equals("")) {
				// Error: config file doesn't contain the correct values
				SapConnectorUtil.logMessage(23049, 6,
						"VisionConnectorAgent.checkClientConfigProperties()",
						"Group", sGroup, null);
			} else if (sSysnr == null || sSysnr.equals("")) {
				// Error: config file doesn't contain the correct values
				SapConnectorUtil.logMessage(23049, 6,
						"VisionConnectorAgent.checkClientConfigProperties()",
						"Sysnr", sSysnr, null);
			} else {
				// Config file contains the correct values
				return 0;
			}
		} else if (sR3Name == null || sR3Name.equals("")) {
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkClientConfigProperties()",
					"SAPSystemID", sR3Name, null);
		} else {
			// Config file contains the correct values
			return 0;
		}
		return -3;
	}

	private int checkRfcServerConfigProperties() {
		// The RFC server needs RfcProgramId, gwService and Hostname. Only the first missing one is
		// reported.
		if (sProgramId == null || sProgramId.equals(""))
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkRfcServerConfigProperties()",
					"RfcProgramId", sProgramId, null);
		else if (sGwService == null || sGwService.equals(""))
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkRfcServerConfigProperties()",
					"gwService", sGwService, null);
		else if (sAshost == null || sAshost.equals(""))
			// Error: config file doesn't contain the correct values
			SapConnectorUtil.logMessage(23049, 6,
					"VisionConnectorAgent.checkRfcServerConfigProperties()",
					"Hostname", sAshost, null);
		else {
			// Config file contains the correct values
			return 0;
		}
		return -3;
	}
	
	private int createConnectionPool(String poolName, int numConnections) {
		try {			
			// With more than one connection and PollFrequency not "no", one connection is split
			// off into a separate poll pool. For example, MaxNumberOfConnections=5 gives 4 in
			// CWConnectionPool and 1 in CWPollPool. Otherwise all connections go to the general
			// pool and no poll pool exists. A missing PollFrequency property makes this call
			// throw, and the Exception handler turns that into -2.
			if (numConnections > 1 && SapConnectorUtil.getConfigProp("PollFrequency").compareToIgnoreCase("no") != 0)
			{
				// allocate a poll pool 
				JCO.addClientPool(poolName, numConnections-1, getLogonParams());
				cwConnPoolManager = JCO.getClientPoolManager();
				// This is the wait for a free connection, in milliseconds, before JCo reports a
				// resource error. getClient retries after each one.
				cwConnPoolManager.setMaxWaitTime(100L);
				JCO.addClientPool(mPollPoolName, 1, getLogonParams());
				// Initialize the factory listener
				cwConnPoolManager.addPoolChangedListener(this);			
			} else {
				JCO.addClientPool(poolName, numConnections, getLogonParams());
				cwConnPoolManager = JCO.getClientPoolManager();
				cwConnPoolManager.setMaxWaitTime(100L);
				// Initialize the factory listener
				cwConnPoolManager.addPoolChangedListener(this);	
			}

			// Test out our connectivity.  If we can't log on successfully, then the client
			// cannot be retrieved from this method.
			JCO.Client client = getCWSapConnManager().getClient(getRefreshLogonCycle());
			SapConnectorUtil.logMessage(23061, 2, client
							.getAttributes().toString(), null, null, null);
			getCWSapConnManager().releaseClient(client);
			
		}
		catch (JCO.Exception e) {
			if (e.getKey().equalsIgnoreCase(
					"RFC_ERROR_COMMUNICATION"))
				SapConnectorUtil.logMessage(23010, 8, e
						.getKey(), e.toString(), null, null);

			else if (e.getKey()
					.equalsIgnoreCase("RFC_ERROR_PROGRAM")) {
				SapConnectorUtil.logMessage(23010, 8, e
						.getKey(), e.toString(), null, null);
			} else if (e.getKey().equalsIgnoreCase(
					"RFC_ERROR_LOGON_FAILURE")) {
				SapConnectorUtil.logMessage(23011, 8, e
						.getKey(), e.toString(), null, null);
			} else
				SapConnectorUtil.logMessage(23041, 8,
						"VisionConnectorAgent.createConnectionPool", e.getKey(), e
								.toString(), null);
			return (-2);

		} catch (Exception e) {
			SapConnectorUtil.logMessage(23041, 8,
					"VisionConnectorAgent.createConnectionPool", e.getMessage(), e
							.toString(), null);
			return (-2);
		} catch (Throwable t) {
			SapConnectorUtil.logMessage(23041, 8,
					"VisionConnectorAgent.createConnectionPool", t.getMessage(), t
							.toString(), null);
			return (-2);
		}

		SapConnectorUtil.logMessage(23009, 2, null,
				null, null, null);
		return 0;
	}

}
