/*
 * Runs a pool of JCo RFC server listeners that register at an SAP gateway, and dispatches each
 * incoming RFC or IDoc call to a handler object. initVision validates the gateway settings, sizes
 * the pool and starts a setup thread. That thread waits until the first pollforEventsVision call.
 * It then loads function metadata into a local repository, builds the ALE lookup tables and starts
 * one Server per listener slot. Each Server handles the transactional RFC callbacks (check,
 * request, commit, confirm, rollback) through its own message-session manager and can send an IDoc
 * status message back to SAP. All threads share the static tables and the volatile mKillConnector
 * flag; once any failure raises it, the next poll aborts every listener and returns -2.
 */
package com.valredor.connectors.sap.rfcservermodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import bapi.server.RfcServerExceptionHandler;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.sapalemodule.exception.CW_NoDataException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_SubscriptionException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionImplementationBase;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.JMSException;

/**
 * Runs as the setup thread, and its one instance is registered JCo-wide in the constructor, so
 * exception and state events from every listener it creates reach the same object.
 */
public class SapRfcServerConnectorAgent extends VisionImplementationBase  implements Runnable, JCO.ServerExceptionListener, JCO.ServerStateChangedListener {

	public final static String copyrights = "Licensed Material - Property of Example Vendor "
		+ "Example(R) Integration Adapters. " 
		+ "(C) Copyright Example Vendor - All Rights Reserved. " 
		+ "Use, duplication or disclosure restricted by contract " 
		+ "with Example Vendor."; 

	// Static data items
	/** The Program identifier used for registration with the Gateway. */
	private static final String sProgramId 
		= SapConnectorUtil.getConfigProp("RfcProgramId");
	/** The Hostname for the Gateway. */
	private static final String sGwHost 
		= SapConnectorUtil.getConfigProp("Hostname");
	/** The Gateway service. */
	private static final String sGwService	
		= SapConnectorUtil.getConfigProp("gwService");
	/** The number of listeners to be spawned. */
	private static final String sNumOfListeners 
		= SapConnectorUtil.getConfigProp("NumberOfListeners");
	/** Indicates whether JCo tracing is turned on */
	private static final String sRfcTrace 
		= SapConnectorUtil.getConfigProp("RfcTraceOn");
	/** Indicates whether the IDoc status should be updated or not */
	private static final String sALEUpdateStatus
		= SapConnectorUtil.getConfigProp("ALEUpdateStatus");
	/** Holds the IDoc Success status code */
	private static final String sALESuccessCode
		= SapConnectorUtil.getConfigProp("ALESuccessCode");
	/** Holds the IDoc Failure status code */
	private static final String sALEFailureCode
		= SapConnectorUtil.getConfigProp("ALEFailureCode");
	
	static private final String wip_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
	static private final String event_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
	static private final String archive_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
	
	static private final String mBOForTIDMgmt = "SAP_TransId";
	static private final String mAttrForTID = "TransactionId";
	static private final String mAttrForStatus = "TidStatus";
	static private final String mAttrForWipFN = "WipFileName";
	static private final String mAttrForEventFN = "EventFileName";	

	public final static String SLASH = System.getProperty("file.separator");
	/**
	 * Maps an RFC function name to the handler instance that processes it; filled by
	 * loadJCORepository and loadALEServer, read by every listener in getFunction and
	 * handleRequest.
	 */
	private static Hashtable mFunction2BOHandler = new Hashtable();
	/**
	 * Maps an RFC function name to its business object name; only the handler classes named by a
	 * "Server" verb text add entries, so the two ALE function names have none.
	 */
	private static Hashtable mFunction2BOName = new Hashtable();
	/**
	 * Key is the parent BO name followed by a child BO's upper-cased application text; value is
	 * that child BO's name.
	 */
	private static Hashtable mSegment2BOName = new Hashtable();
	/**
	 * Key is the object key from the BO application text followed by MsgType, MsgCode and
	 * MsgFunction; value is the verb name. Keys must be unique across all BOs.
	 */
	private static Hashtable mVerbKey2Verb = new Hashtable();
	/**
	 * Uses the same keys as mVerbKey2Verb, but the value is the owning BO name.
	 */
	private static Hashtable mObjectKey2ParentBO = new Hashtable();
	/**
	 * BO names that declare AleOutboundVerbs, in BO-list order; each one is the root of a walk in
	 * createSegment2BOName.
	 */
	private static Vector mParentBOList = new Vector();
	
	/**
	 * Shared by the setup thread, every listener thread and the poll caller; many failure paths
	 * set it, and only initVision clears it.
	 */
	private static volatile boolean mKillConnector = false;
	/**
	 * Set by the first poll that finds no failure; it releases run() from its wait loop so the
	 * servers are created only after polling starts.
	 */
	private static boolean mStartCreatingServers = false;

	/**
	 * Not final: onCheckTID replaces a blank value with the absolute path of "ale", and every
	 * listener sees that change.
	 */
	private static String sDirPath = SapConnectorUtil.getConfigProp("AleEventDir");

	/** The number of listeners to be spawned */
	private static int mNumberOfListeners = 0;
	/** Trace turned on/off */
	private static boolean mTraceFlag = false;

	private static Thread mainThread = null;

	private static VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();
	
//	=============================================
//	Array containing references to all SAP Servers
//	=============================================
	private static JCO.Server[] mServerPool = null;

    /**
     * Must run before any server starts, so that exceptions and state changes from the listeners
     * are reported here; terminateVision removes both registrations.
     */
    public SapRfcServerConnectorAgent() {
		// Registers the server exception and state listeners
		JCO.addServerExceptionListener(this);
		JCO.addServerStateChangedListener(this);
	}	

	/**
	 * Clears every lookup table first so that a repeated init starts from empty maps. When the
	 * agent cannot poll, it returns 0 without starting the setup thread or creating a pool.
	 */
	public int initVision() {
		mFunction2BOHandler.clear();
		mFunction2BOName.clear();
		mVerbKey2Verb.clear();
		mObjectKey2ParentBO.clear();
		mSegment2BOName.clear();
		mParentBOList.clear();

		if(((CWConnectorAgent)vc).isAgentCapableOfPolling()) {
			if(sProgramId == null || sProgramId.equals("")) {
				SapConnectorUtil.logMessage(28000,8,"\"RfcProgramId\"",null,null,null); 
				return(-2); 
			}
			if(sGwHost == null || sGwHost.equals("")) {
				SapConnectorUtil.logMessage(28000,8,"\"Hostname\"",null,null,null); 
				return(-2); 
			}		
			if(sGwService == null || sGwService.equals("")) {
				SapConnectorUtil.logMessage(28000,8,"\"gwService\"",null,null,null); 
				return(-2); 
			}
			// A blank or non-numeric listener count falls back to one listener; for example "3"
			// gives three pool slots.
			if(sNumOfListeners == null || sNumOfListeners.equalsIgnoreCase("")) {
				mNumberOfListeners = 1;
			}
			else
			{
				try {
					mNumberOfListeners = (new Integer(sNumOfListeners.trim())).intValue();
				}
				catch(Exception e)
				{
					mNumberOfListeners = 1;
				}
			}
			// Slots stay null until spawnListenerThread fills them, which is why the poll and
			// terminate loops check each slot for null.
			mServerPool = new JCO.Server[mNumberOfListeners];
			if(sRfcTrace != null && sRfcTrace.equalsIgnoreCase("true")) {
				mTraceFlag = true;
			}
			else {
				mTraceFlag = false;
			}
			// Both flags are reset so that a repeated init waits for a fresh first poll.
			mStartCreatingServers = false;
			mKillConnector = false;
			mainThread = new Thread(this,"RfcServer");
			mainThread.start();
		} // end if polling
		return(0);
	}

	/**
	 * Aborts every created listener and returns -2 when the kill flag is set or the setup thread
	 * has ended. Otherwise it releases the server creation and returns 0, so each later call only
	 * repeats this check.
	 */
	public int pollforEventsVision() {
		String message = new String();

		if(mKillConnector) {
			for(int i=0;i<mNumberOfListeners;i++) {
				message = SapConnectorUtil.generateMessage(23050,8,"SapRfcServerConnectorAgent:pollForEventsVision",null,null,null);
				if(mServerPool[i] != null) mServerPool[i].abort(message); // empty until the setup thread fills it
			}
		return(-2);
		}
		
		// While setup and the listeners are healthy, the setup thread stays in its final sleep
		// loop. It ends only after the kill flag is raised.
		if(!mainThread.isAlive()) {
			for(int i=0;i<mNumberOfListeners;i++) {
				message = SapConnectorUtil.generateMessage(23050,8,"SapRfcServerConnectorAgent:pollForEventsVision",null,null,null);
				if(mServerPool[i] != null) mServerPool[i].abort(message); // empty until the setup thread fills it
			}
			return(-2);
		}

/*		==================================================================================
 * 		Start the creation of the Server objects
 * 		i.e., unblock the creator
 * 		==================================================================================	*/

		mStartCreatingServers = true;
		return(0);
	}


	/**
	 * Stops each listener that has been created and ends its message session, then removes the
	 * global listeners. Raising the kill flag also ends the setup thread within one sleep period.
	 */
	public int terminateVision() {
		String message = new String();
		
		for(int i=0;i<mNumberOfListeners; i++) {
			message = SapConnectorUtil.generateMessage(23050,8,"SapRfcServerConnectorAgent:pollForEventsVision",null,null,null);
			// Servers are created only after the first poll, so a slot may still be empty.
			if(mServerPool[i] != null) {
				mServerPool[i].stop();
				((Server) mServerPool[i]).mqSession.terminate();
			}
		}
		JCO.removeServerExceptionListener(this);
		JCO.removeServerStateChangedListener(this);
		mKillConnector = true;
		return(0);
	}

	/**
	 * Polls every 2.5 seconds until the first poll or a kill, then builds the repository, adds the
	 * ALE functions when they are configured and starts the listeners in slot order. Any non-zero
	 * step status raises the kill flag instead of returning an error.
	 */
	public void run() {
		final int sleepForEver = 2500;
		int status = -2;

		while (!mStartCreatingServers && !mKillConnector) {
			try
			{
				Thread.sleep(sleepForEver);
			}
			catch(InterruptedException e) {
				SapConnectorUtil.logMessage(28070,6,null,null,null,null); 
				mKillConnector = true;
				
				}
		}
		if (mKillConnector) return;
		
	//	====================================================
	//	At this point, the servers may be created
	//	====================================================	
		
		status = loadJCORepository();
		if(status != 0) mKillConnector = true;

		// ALE functions are loaded only after the handler repository loaded without error, because
		// both write into the same tables.
		if(VisionConnectorAgent.aleServerFuncExists() && status==0) {
			status = loadALEServer();
			
			if(status != 0) mKillConnector = true;
		}

		if(status == 0) {
			// Stops at the first slot that fails; listeners that already started stay in the pool,
			// where the next poll aborts them.
			for(int i=0;i<mNumberOfListeners;i++) {
				status = spawnListenerThread(i);
				if(status != 0) {
					mKillConnector = true;
					break;
				}
			}
		}

		if(status == 0) {
			// mainThread is this thread, so the loop ends only when the kill flag rises; keeping
			// the thread alive is how pollforEventsVision tells that setup is still healthy.
			while (mainThread.isAlive() && !mKillConnector) {
				try {
					Thread.sleep(sleepForEver*2);
				}
				catch(InterruptedException e) {
					SapConnectorUtil.logMessage(28070,6,null,null,null,null); 
					mKillConnector = true;
					}
			}
		}
	}

	
	/**
	 * Each server uses mRepository, so it can serve only the functions whose metadata
	 * loadJCORepository or loadALEServer copied into the cache. A JCo or null-pointer failure is
	 * logged and returned as -2.
	 */
	private int spawnListenerThread(int threadNo) {
		try {
			mServerPool[threadNo] = new Server(sGwHost,sGwService,sProgramId,mRepository);
			mServerPool[threadNo].setTrace(mTraceFlag);
			mServerPool[threadNo].start();
		}
		catch(JCO.Exception e) {
			SapConnectorUtil.logMessage(28002,6,null,null,null,null);
			return(-2);
		}
		catch(NullPointerException e) {
			SapConnectorUtil.logMessage(28036,6,e.getMessage(),e.toString(),null,null); 
			return(-2);
		}
		return(0);
	}
	
	/**
	 * Walks the connector's BO list once. A BO with a "Server" verb text supplies a handler class
	 * whose function interface and table structures are copied into mRepository. When ALE
	 * functions exist, each BO with AleOutboundVerbs adds its verb keys. Any missing BO, bad
	 * handler class, JCo error or duplicate key stops the load with -2.
	 */
	private static int loadJCORepository() {
		BusinessObjectInterface bo = null;
		String rfcFunctionName = null;
		String boName = null;
		IMetaData functionInterface = null;
		JCO.Repository boRepository = null;
		String verbConfig = null;
		RfcServerFunction function = null;
		String serverClassName = null;
		String verb = null;
		String verbValue = null;
		StringTokenizer stk = null;
		String msgType = null;
		String msgCode = null;
		String msgFunction = null;
		String objKey = null;
		String verbKey = null;
		String extValue = "";
		String pnValue = "";
		String ptValue = "";
		String pfValue = "";
		String bAppText = null;
		int status = 0;
		StringTokenizer appTextStk = null;
		StringTokenizer paramStk = null;
		
		Vector boList = VisionConnectorAgent.getBOList();
		for(int m=0;m<boList.size();m++)
		{
			try {
				boName = (String)boList.get(m);
				bo = JavaConnectorUtil.createBusinessObject(boName);
			} catch (BusObjSpecNameNotFoundException e) {
				SapConnectorUtil.logMessage(28016,6,e.getMessage(),null,null,null); 
				return(-2);
			}
			if(bo.getVerbAppText("Server") != null) {
				if (VisionConnectorAgent.rfcServerListed()) {
					// The first token of the "Server" verb text names the handler class
					stk = new StringTokenizer(bo.getVerbAppText("Server"),";");
					serverClassName = stk.nextToken();
				if(serverClassName != null)
				{
					try
					{
						// The class named in the verb text must have a no-argument constructor
						// that can be called from here; the instance is shared by all listeners.
						function = (RfcServerFunction)Class.forName(serverClassName).newInstance();
						rfcFunctionName = function.getRfcFunctionName();
						mFunction2BOHandler.put(rfcFunctionName,function);
						mFunction2BOName.put(rfcFunctionName,boName);
						boRepository = function.getBORepository();
						functionInterface = boRepository.getFunctionInterface(function.getRfcFunctionName());
						mRepository.addFunctionInterfaceToCache(functionInterface);
						// Only fields with a table name refer to a structure, so only those
						// definitions are fetched from the handler's own repository and cached.
						for(int i=0;i<functionInterface.getFieldCount();i++)
						{
							String tabName = functionInterface.getTabName(i);
							if(tabName != null){
								mRepository.addStructureDefinitionToCache(boRepository.getStructureDefinition(
									tabName));
							}
						}

				} catch (ClassNotFoundException e){
					SapConnectorUtil.logMessage(28022,6,e.getMessage(),null,null,null); 
					return(-2);
				} catch (InstantiationException e){
					SapConnectorUtil.logMessage(28022,6,e.getMessage(),null,null,null);
					return(-2);
				} catch (IllegalAccessException e){
					SapConnectorUtil.logMessage(28022,6,e.getMessage(),null,null,null); 
					return(-2);
				} catch (JCO.Exception e){
					SapConnectorUtil.logMessage(28036,6,e.getMessage(),e.toString(),null,null); 
					return(-2);
				}
				}
				}
			}
			if(VisionConnectorAgent.aleServerFuncExists())
			{
				// Reset for each BO so that Ext/Pn/Pt/Pf values from the previous BO do not leak
				// into this key.
				objKey = "";
				verbKey = "";
				extValue = "";
				pnValue = "";
				ptValue = "";
				pfValue = "";
				bAppText = null;
				appTextStk = null;
				verbConfig = bo.getVerbAppText("AleOutboundVerbs");
				if(verbConfig != null)
				{
					
					// Tokens without a recognized prefix are upper-cased and joined; the Ext, Pn,
					// Pt and Pf values are appended in that fixed order, whatever order they were
					// written in. For example "Matmas, Ext=zx,Pn=ab" gives "MATMAS" + "ZX" + "AB"
					// = "MATMASZXAB".
					bAppText = bo.getAppText();
					if(bAppText == null || bAppText.equalsIgnoreCase("")) {
						SapConnectorUtil.traceMessage(4,
							28056,4,bo.getName(),null,null,null);
						objKey = "";
					}
					else {
						objKey = "";
						appTextStk = new StringTokenizer(bo.getAppText(),",");
						while(appTextStk.hasMoreTokens()) {
							String token = appTextStk.nextToken();
							if(token.startsWith("Ext=")) {
								extValue = token.substring(token.indexOf("=")+1);
								if(extValue != null && !extValue.equalsIgnoreCase("")) {
									extValue = extValue.trim().toUpperCase();		
								}
							}
							else if(token.startsWith("Pn=")) {
								pnValue = token.substring(token.indexOf("=")+1);
								if(pnValue != null && !pnValue.equalsIgnoreCase("")) {
									pnValue = pnValue.trim().toUpperCase();		
								}
							}
							else if(token.startsWith("Pt=")) {
								ptValue = token.substring(token.indexOf("=")+1);
								if(ptValue != null && !ptValue.equalsIgnoreCase("")) {
									ptValue = ptValue.trim().toUpperCase();		
								}
							}
							else if(token.startsWith("Pf=")) {
								pfValue = token.substring(token.indexOf("=")+1);
								if(pfValue != null && !pfValue.equalsIgnoreCase("")) {
									pfValue = pfValue.trim().toUpperCase();		
								}
							}
							else
							{
								objKey += token.trim().toUpperCase();
							}
						}
						// When every token had a prefix, the key falls back to the whole
						// application text, trimmed but not upper-cased.
						if(objKey.equalsIgnoreCase("")) {
							objKey = bo.getAppText().trim();
						}
						else {
							objKey = objKey+extValue+pnValue+ptValue+pfValue;
						}
					}
					// Each listed verb's own text is read from the part after its first comma, as
					// semicolon-separated name=value pairs. Parameter names match
					// case-insensitively, and a pair with no "=" is ignored.
					appTextStk = new StringTokenizer(verbConfig,",");
					while(appTextStk.hasMoreTokens())
					{
						bAppText = null;
						msgType = "";
						msgCode = "";
						msgFunction = "";
						verb = appTextStk.nextToken().trim();
						verbValue = bo.getVerbAppText(verb);
						if(verbValue != null) {
							if(verbValue.length() >= verbValue.indexOf(",")+1 && 
								verbValue.indexOf(",") != -1) {
								bAppText = verbValue.substring(verbValue.indexOf(",")+1);
								
							}
							else {
								bAppText = null;
							}
							
							if(bAppText != null) {
								paramStk = new StringTokenizer(bAppText,";");
								while(paramStk.hasMoreTokens()) {
									String token = paramStk.nextToken().trim();
									String paramName = null;
									bAppText = null;
									if(token != null && !token.equalsIgnoreCase("")) {
										if(token.length() >= token.indexOf("=")+1 && 
											token.indexOf("=") != -1) {
											paramName = token.substring(0,token.indexOf("=")).trim();
											bAppText = token.substring(token.indexOf("=")+1).trim();
										}
										else
										{
											paramName = null;
											bAppText = null;
										}
										if(paramName != null) {
											if(paramName.equalsIgnoreCase("MsgType")) {
												msgType = bAppText;
											}
											else if(paramName.equalsIgnoreCase("MsgCode")) {
												msgCode = bAppText;
											}
											else if(paramName.equalsIgnoreCase("MsgFunction")) {
												msgFunction = bAppText;
											}
										}
									}
								}
							}
						}
						// A verb whose three parameters are all empty adds no key. Otherwise, with
						// object key "MATMASZXAB", MsgType "T1", MsgCode "" and MsgFunction "F2",
						// the key is "MATMASZXABT1F2".
						verbKey = msgType+msgCode+msgFunction;
						if(verbKey != null && !verbKey.equalsIgnoreCase("")) {
							verbKey = objKey+verbKey;
							// A second verb or BO that produces the same key is reported with both
							// verb names and fails the whole load.
							if(mVerbKey2Verb.containsKey(verbKey)) {
								SapConnectorUtil.logMessage(28057,8,boName,(String)mVerbKey2Verb.get(verbKey),verb,null); 
								return(-2);
							}
							mVerbKey2Verb.put(verbKey,verb);
							mObjectKey2ParentBO.put(verbKey,boName.trim());
						}
					}
					mParentBOList.add(boName.trim());
				}
			}

		}
		// Segment keys are built only after every parent is known, so a duplicate is caught across
		// all parents.
		for (int index = 0; index < mParentBOList.size(); index++) {
			String parentBoName = (String)mParentBOList.get(index);
			status = createSegment2BOName(parentBoName,parentBoName);
			if(status == -2) {
				return(-2);
			}
		}

		return(0);
	}

	/**
	 * Creates one ALE handler instance by a fixed class name and registers it for two IDoc inbound
	 * functions, so every listener shares it. Metadata comes from the connector's JCo repository
	 * rather than from the handler.
	 */
	private static int loadALEServer() {

		IMetaData functionInterface = null;
		RfcServerFunction function = null;
		
			try
			{
					function = (RfcServerFunction)Class.forName("com.valredor.connectors.sap.sapalemodule.ALEServerBOHandler").newInstance();
			} catch (ClassNotFoundException e){
					SapConnectorUtil.logMessage(28022,6,e.getMessage(),null,null,null); 
					return(-2);
				} catch (InstantiationException e){
					SapConnectorUtil.logMessage(28022,6,e.getMessage(),null,null,null);
					return(-2);
				} catch (IllegalAccessException e){
					SapConnectorUtil.logMessage(28022,6,e.getMessage(),null,null,null); 
					return(-2);
				}

		IRepository oRep = VisionConnectorAgent.getJCORepository();

		try{
/*
Add the function interfaces and structure definitions to the local repository via
addFunctionInterfaceToCache and addStructureDefinitionToCache
*/
						
			String functionName = "IDOC_INBOUND_ASYNCHRONOUS";
			// The asynchronous IDoc function is optional; if it cannot be fetched, the failure is
			// only traced and loading goes on.
			try
			{                         
				SapConnectorUtil.traceMessage(4, 26024,
						2, functionName, null,null,null);
				functionInterface = oRep.getFunctionInterface(functionName);
				mRepository.addFunctionInterfaceToCache(functionInterface);
				for(int i=0;i<functionInterface.getFieldCount();i++)
				{
					String tabName = functionInterface.getTabName(i);
					if(tabName != null){
						mRepository.addStructureDefinitionToCache(oRep.getStructureDefinition(
							tabName));
					}
				}
				mFunction2BOHandler.put(functionName,function);
				SapConnectorUtil.traceMessage(4, 26025,
						2, functionName, null,null,null);
			}
			catch(JCO.Exception e) { SapConnectorUtil.traceMessage(4, 26026,
						2, functionName, null,null,null);
			}
			catch(Exception e) { SapConnectorUtil.traceMessage(4, 26026,
						2, functionName, null,null,null);
			}
			// This function is required: any failure from here on is logged and returns -2.
			functionName = "INBOUND_IDOC_PROCESS";

			SapConnectorUtil.traceMessage(4, 26024,
						2, functionName, null,null,null);
			functionInterface = oRep.getFunctionInterface(functionName);
			mRepository.addFunctionInterfaceToCache(functionInterface);
			for(int i=0;i<functionInterface.getFieldCount();i++)
				{
					String tabName = functionInterface.getTabName(i);
					if(tabName != null){
						mRepository.addStructureDefinitionToCache(oRep.getStructureDefinition(
							tabName));
					}
				}
			mFunction2BOHandler.put(functionName,function);
			SapConnectorUtil.traceMessage(4, 26025,
						2, functionName, null,null,null);
			}

	catch(JCO.Exception e) { SapConnectorUtil.traceMessage(4, 26026,
						2, "INBOUND_IDOC_PROCESS", null,null,null);
				SapConnectorUtil.logMessage(28036,6,e.getMessage(),e.toString(),null,null);
				return(-2);
	} catch(Exception e) {SapConnectorUtil.traceMessage(4, 26026,
						2, "INBOUND_IDOC_PROCESS", null,null,null);
				SapConnectorUtil.logMessage(28036,6,e.getMessage(),e.toString(),null,null);
				return(-2);
				}		
			
				return(0);		
	}

	/**
	 * Records the key for boName under ParentBoName, then recurses into every object-typed
	 * attribute with the same parent. The key is the parent name plus the trimmed, upper-cased
	 * comma tokens of this BO's application text. For example, parent "P" and child text "e1ab, x"
	 * give "PE1ABX". A BO reached twice under one parent produces the same key and returns -2,
	 * which also stops recursion through a type that contains itself.
	 */
	private static int createSegment2BOName(String ParentBoName, String boName) {

		BusinessObjectInterface bo = null;
		String verbKey = null;
		StringTokenizer appTextStk = null;
		String objKey = "";
		String bAppText = null;

		try {
			bo = JavaConnectorUtil.createBusinessObject(boName);
		} catch (BusObjSpecNameNotFoundException e) {
			SapConnectorUtil.logMessage(28016,6,e.getMessage(),null,null,null); 
			return(-2);
		}
	
						bAppText = bo.getAppText();
						// With an empty application text the key is the parent name alone, so only
						// one such BO is allowed per parent, counting the parent itself.
						if(bAppText == null || bAppText.equalsIgnoreCase("")) {
							SapConnectorUtil.traceMessage(4,
								28058,4,bo.getName(),null,null,null);
							objKey = "";
						}
						else {
								objKey = "";
								appTextStk = new StringTokenizer(bo.getAppText(),",");
								while(appTextStk.hasMoreTokens()) {
									String token = appTextStk.nextToken().trim();
									objKey += token.toUpperCase();
								}
								if(objKey.equalsIgnoreCase("")) {
									objKey = bo.getAppText().trim();
								}
						}

	// Key: parent BO name + this BO's application text
	verbKey = ParentBoName+objKey;
	if(mSegment2BOName.containsKey(verbKey)) {
		SapConnectorUtil.logMessage(28059, 8, ParentBoName,
				(String) mSegment2BOName.get(verbKey), bo.getName(), null);
		return (-2);
	}
	mSegment2BOName.put(verbKey,bo.getName());

		for (int i = 0; i < bo.getAttrCount(); i++) {
			try {
				if (bo.getAttrDesc(i).isObjectType()) {
					if (-2 == createSegment2BOName(ParentBoName,bo.getAttrDesc(i).getTypeName())) {
						return (-2);
					}
				}
			} catch (CxObjectNoSuchAttributeException e) {
				SapConnectorUtil.logMessage(28060, 8, bo.getName(), e.getMessage(), null, null);
				return (-2);
			}
		}

		return (0);
	}
	
	/**
	 * Any listener exception raises the kill flag, so the next poll aborts every listener, not
	 * just this one.
	 */
	public void serverExceptionOccurred(JCO.Server server, Exception e) {
		SapConnectorUtil.logMessage(28037,6,server.getThread().getName(),e.toString(),null,null);
		mKillConnector = true;
	}
	
	/**
	 * Translates the state bit masks into names for the trace. The checks run in a fixed order and
	 * a later match overwrites an earlier one, so when several bits are set the last one wins:
	 * bits 2 and 4 together trace as " BUSY ".
	 */
	public void serverStateChangeOccurred(JCO.Server server, int oldState, int newState) {
		String oldStr = new String();
		String newStr = new String();
		if ((oldState&1) != 0)
			oldStr = " STOPPED ";
		if ((oldState&2) != 0)
			oldStr = " STARTED ";
		if ((oldState&8) != 0)
			oldStr = " LISTENING ";
		if ((oldState&0x20) != 0)
			oldStr = " TRANSACTION ";
		if ((oldState&4) != 0)
			oldStr = " BUSY ";

		if ((newState&1) != 0)
			newStr = " STOPPED ";
		if ((newState&2) != 0)
			newStr = " STARTED ";
		if ((newState&8) != 0)
			newStr = " LISTENING ";
		if ((newState&0x20) != 0)
			newStr = " TRANSACTION ";
		if ((newState&4) != 0)
			newStr = " BUSY ";
		SapConnectorUtil.traceMessage(4,
			28039,2,server.getThread().getName(),oldStr,newStr,null);
	}
	/**
	 * Returns null for a function that no "Server" BO registered, including the two ALE functions.
	 */
	public static String	getBOName(String functionName) {
		return((String)mFunction2BOName.get(functionName));
	}
	/**
	 * Returns the live shared table rather than a copy, so callers see later reloads and any
	 * changes they make affect the lookups.
	 */
	public static Hashtable	getSegment2BOName() {
		return mSegment2BOName;
	}
	public static Hashtable	getVerbKey2Verb() {
		return mVerbKey2Verb;
	}
	public static Hashtable	getObjectKey2ParentBO() {
		return mObjectKey2ParentBO;
	}

	/**
	 * A JCo basic repository that is given metadata explicitly through the cache-add calls instead
	 * of fetching it from a system.
	 */
	private static class Repository extends JCO.BasicRepository implements IRepository
		{
		private Repository(String repositoryName)
			{
			super(repositoryName);
			}
		}

	/**
	 * One listener bound to the gateway. Its fields carry per-transaction state between callbacks:
	 * the TID from onCheckTID is consumed by handleRequest, and the control-record values and IDoc
	 * numbers from buildIdocListForStatusUpdate are used by updateIdocStatus. noData makes commit,
	 * confirm and rollback skip their session work.
	 */
	private static class Server extends JCO.Server {

		String tempTID = null;
		String sndprt = null;
		String sndprn = null;
		String rcvprt = null;
		String rcvprn = null;
		String mandt = null;
		String mestyp = null;
		String idoctyp = null;
		/**
		 * IDoc numbers of the current request that pass the selective-update filter; they are
		 * replaced on each request when status updates are enabled.
		 */
		Vector idocList = new Vector();
		String mIdocFunction = new String();
		String mEventVerb = new String();
		BufferedWriter outFile = null;
		ReturnStatusDescriptor rtn = new ReturnStatusDescriptor();
		/**
		 * Each listener owns its own session manager; terminateVision ends it after stopping the
		 * server.
		 */
		MQServerSessionManager mqSession = new MQServerSessionManager();
		boolean noData = false;

		
		public Server(String gwhost, String gwserv, String progid, IRepository rep)
		{
			super(gwhost,gwserv,progid,rep);

			try {
				if(VisionConnectorAgent.aleServerFuncExists()) {
					// A session is opened only when ALE functions exist; if it fails, the logged
					// error aborts this listener right after construction.
					mqSession.createSession();
				}
			}
			catch (Exception jme) {
				SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.Server():Constructor",
					this.getThread().getName(),jme.toString(),null);
				this.abort("Check SAP Connector log. "+jme.toString());
			}

		}	

		/**
		 * Stores the TID for handleRequest and asks the session for its status. A session error
		 * aborts this listener and raises the kill flag. Any other error reaches the outer
		 * handler, which aborts the listener without raising the flag. Returning true lets the
		 * request proceed.
		 */
		protected boolean onCheckTID(String tid) {	
			SapConnectorUtil.traceMessage(4,
				29055,1,"onCheckTID",null,null,null);	
			tempTID = tid; // Save TID to be used in handleRequest		
			String threadName = this.getThread().getName();

			try {
				// The default is resolved against the process working directory and then kept for
				// all listeners.
				if(sDirPath == null || sDirPath.equals("")) { // default the location to curLoc/ale
					sDirPath =  new File("ale").getAbsolutePath();
				}
				String status = null;
				try {
					status = mqSession.mqOnCheckTID(tid);
				}
				catch(JMSException jm_exc) {
					SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onCheckTID()",
						threadName,jm_exc.toString(),null);
					this.abort("Check SAP Connector log."+jm_exc.getMessage());
					mKillConnector = true;
					return(false);
				}
				catch(Exception e) {
					SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onCheckTID()",
						threadName,e.toString(),null);
					this.abort("Check SAP Connector log."+e.getMessage());
					mKillConnector = true;
					return(false);
				}
				if(status.equalsIgnoreCase("EXECUTED")) { // transaction already executed: no request follows
					tempTID = null;
					return(false);
				}
			}

			catch(Exception e) {
				SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onCheckTID()",
					threadName,e.toString(),null);
				this.abort("Check SAP Connector log."+e.getMessage());
				return(false);
			}

			SapConnectorUtil.traceMessage(4,
				29056,2,"onCheckTID()",null,null,null);	
			
			return(true);
		}
		
		/**
		 * Commits the message session for the transaction.
		 * Overrides the JCO.Server onCommit implementation.
		 * @param tid transaction id
		 */
		
		protected void onCommit(String tid) {  
			SapConnectorUtil.traceMessage(4,
				29055,2,"onCommit()",null,null,null);
			String threadName = this.getThread().getName();
			if(!noData) { // skipped when there is no data to process
				try {
					mqSession.mqOnCommit(tid);
					}
				catch (JMSException jm_exc) {
					SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onCommit()",
						threadName,jm_exc.toString(),null);
					onRollback(tid);
					this.abort("Check SAP Connector log."+jm_exc.getMessage());
					mKillConnector = true;
					return;
					}
				catch (Exception exc) {
					SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onCommit()",
						threadName,exc.toString(),null);
					onRollback(tid);
					this.abort("Check SAP Connector log."+exc.getMessage());
					mKillConnector = true;
					return;
				}
			}
			SapConnectorUtil.traceMessage(4,
				29056,2,"onCommit()",null,null,null);
			return;
		}

		/**
		 * Confirms the transaction in the message session and updates the IDoc status.
		 * Overrides the JCO.Server onConfirmTID implementation.
		 * @param tid transaction id
		 */
		
		protected void onConfirmTID(String tid) {  
			SapConnectorUtil.traceMessage(4,
				29055,2,"onConfirmTID()",null,null,null);
			String threadName = this.getThread().getName();

			if(!noData) { // skipped when there is no data to process
				try {
					mqSession.mqOnConfirm(tid);
				}
				catch (Exception exc) {
					SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onConfirmTID()",
							threadName,exc.toString(),null);
					updateIdocStatus(sALEFailureCode);
					this.abort(exc.getMessage()+" Check SAP Connector log.");
					mKillConnector = true;
					JCO.AbapException jco_exc = new JCO.AbapException("ERROR","Error in OnConfirmTID.  Check SAP Connector log.");
					throw(jco_exc);
				}
				updateIdocStatus(sALESuccessCode);
			}
			SapConnectorUtil.traceMessage(4,
				29056,2,"onConfirmTID()",null,null,null);	
		}

		/**
		 * Rolls back the message session for the transaction and updates the IDoc status.
		 * Overrides the JCO.Server onRollback implementation.
		 * @param tid transaction id
		 */
		
		protected void onRollback(String tid) {  
			SapConnectorUtil.traceMessage(4,
				29055,2,"onRollback()",null,null,null);
			String threadName = this.getThread().getName();

			if(!noData) { // skipped when there is no data to process
				try {
					try {
						mqSession.mqOnRollback(tid);
						mqSession.commit();
					}
					catch (JMSException jm_exc) {
						SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onRollBack()",
							threadName,jm_exc.toString(),null);
							this.abort("Check SAP Connector log."+jm_exc.getMessage());
							mKillConnector = true;
						return;
					}
					updateIdocStatus(sALEFailureCode);
				}
				catch(Exception e) {
					SapConnectorUtil.logMessage(28050,6,"SapRfcServerConnectorAgent.onRollBack()",
						threadName,e.toString(),null);
						this.abort("Check SAP Connector log."+e.getMessage());
						mKillConnector = true;
					return;
				}
			}

			SapConnectorUtil.traceMessage(4,
				29056,2,"onRollback()",null,null,null);
			return;
		}

		/**
		 * Overridden to create a JCO.Function object
		 * for every incoming RFC
		 * @param funcName is the name of the RFC being called
		 */
		protected JCO.Function getFunction(String funcName)
		{
			SapConnectorUtil.traceMessage(4,
				29055,1,"SapRfcServerConnectorAgent","getFunction",null,null);
			JCO.Function aFunction = null;
			if(mFunction2BOHandler.containsKey(funcName))
				aFunction = super.getFunction(funcName);
			else
				aFunction = new JCO.Function(funcName);
			SapConnectorUtil.traceMessage(4,
				29056,1,"SapRfcServerConnectorAgent","getFunction",null,null);
			return(aFunction);
		}

		/**
		 * The method responsible for handling the requests from the R/3 system
		 *
		 * @param function the request function from the SAP system
		 */
		protected void handleRequest(JCO.Function function)
		{
			SapConnectorUtil.traceMessage(4,
				29055,1,"handleRequest()",null,null,null);

			RfcServerFunction boHandler = null;  
			String threadName = this.getThread().getName();
			int status = -1;
			/*
			 * java.lang.Throwable is also caught here so that errors
			 * are reported back to SAP.
			 */
			/* Collect the IDoc numbers of the incoming function
			 * for the later IDoc status update.
			 */
			buildIdocListForStatusUpdate(function);
			// Reset on each request; only the no-data path sets it again, for the commit, confirm
			// or rollback that follows.
			noData = false;
			if(mFunction2BOHandler.containsKey(function.getName())) {		
				try
				{
					boHandler = (RfcServerFunction)mFunction2BOHandler.get(function.getName());
					// A transactional call passes the session and saved TID to the handler; a
					// synchronous call, with no TID, uses the two-argument form.
					if (tempTID !=null) status = boHandler.process(function,threadName,mqSession,tempTID);
					else status = boHandler.process(function,threadName);
				}
				catch(CW_SubscriptionException jcoe) {
					throw (new JCO.Exception(1000, jcoe.toString(), jcoe.getMessage()));
				}
				catch(CW_NoDataException jcoe) {
					SapConnectorUtil.logMessage(28076,6,threadName,jcoe.getMessage(),null,null); 
					// The TID is saved before clearing so that the work-in-progress message can be
					// moved to the error queue under it. No status update is sent, and the request
					// still fails back to SAP.
					String failedTID = tempTID;
					tempTID = null;
					noData = true;
					/* Move WIP Message to Error Queue */
					try {
							mqSession.moveMessageToError(failedTID,jcoe.getMessage(),mqSession.getWipQueue());

					} catch (Exception ex) {
						SapConnectorUtil.logMessage(27049,6,ex.getMessage(),null,null,null);
						throw (new JCO.Exception(1000, ex.toString(), ex.getMessage()));
					}
						throw (new JCO.Exception(1000, jcoe.toString(), jcoe.getMessage()));
				}
				catch(Exception e)
				{
					SapConnectorUtil.logMessage(28066,6,threadName,e.getMessage(),e.toString(),null); 
					mKillConnector = true;
					tempTID = null;

					updateIdocStatus(sALEFailureCode);
					throw (new JCO.Exception(1000, e.toString(), e.getMessage()));
				}
				catch(Throwable e)
				{
					SapConnectorUtil.logMessage(28066,6,threadName,e.getMessage(),e.toString(),null); 
					mKillConnector = true;
					tempTID = null;

					updateIdocStatus(sALEFailureCode);
					throw (new JCO.Exception(1000, e.toString(), e.getMessage()));
				}

				// Map the return code of the handler
				tempTID = null;
				// Handler results are mapped as follows: 0 is success; -2 is fatal and raises the
				// kill flag; -100 and every other value fail this call only. Each non-zero result
				// reports the failure status and throws an ABAP exception to SAP.
				switch(status)
				{
				case 0:
				break;
				case -2:
					mKillConnector = true;
					SapConnectorUtil.logMessage(28067,6,threadName,null,null,null); 
					updateIdocStatus(sALEFailureCode);
					throw (new JCO.AbapException("Fatal Error in BO Handler.Check SAP Connector log.","Fatal Error in BO Handler.Check SAP Connector log."));
					
				case -100:
					updateIdocStatus(sALEFailureCode);
					SapConnectorUtil.logMessage(28072,6,threadName,null,null,null); 
					throw (new JCO.AbapException("Trans ID not implemented. Check SAP Connector log.","Trans ID not implemented. Check SAP Connector log."));
				default:
					updateIdocStatus(sALEFailureCode);
					SapConnectorUtil.logMessage(28068,6,threadName,null,null,null); 
					throw (new JCO.AbapException("Error in BO Handler.Check SAP Connector log.","Error in BO Handler.Check SAP Connector log."));
				}
			}
			else
			{
				// A 0 from the exception handler lets the call finish quietly. -2 aborts this
				// listener and raises the kill flag, and any other value aborts only this
				// listener.
				RfcServerExceptionHandler exceptionHandler = new RfcServerExceptionHandler();
				status = exceptionHandler.noServerFunctionException(function);
				tempTID = null;
				switch(status)
				{
				case 0:
				break;
				case -2:
					SapConnectorUtil.logMessage(28040,6,threadName,function.getName(),null,null); 
					this.abort("Server function could not be found");
					mKillConnector = true;
					break;
				default:
					SapConnectorUtil.logMessage(28069,6,threadName,function.getName(),null,null); 
					this.abort("Server function could not be found");
					break;
				}
			}
			SapConnectorUtil.traceMessage(4,
				29056,2,"handleRequest()",null,null,null);
			return;
		}

		/**
		 * Sends an ALEAUD status IDoc to SAP for the IDocs collected
		 * in idocList, using the given status code.
		 */
		private void updateIdocStatus(String statusCode)
		{
			// Does nothing unless ALEUpdateStatus is "true" and at least one IDoc was collected.
			// It builds one status message for the whole list, using the tables of whichever
			// inbound function last reached this listener.
			if(sALEUpdateStatus != null && sALEUpdateStatus.equalsIgnoreCase("true") && idocList.size() > 0) {
				SapConnectorUtil.traceMessage(4,
					29055,1,"SapRfcServerConnectorAgent","updateIdocStatus",null,null);
				JCO.Function function = null;
				JCO.Client client = null;
				JCO.Table controlTable = null;
				JCO.Table dataTable = null;
				IRepository oRep = VisionConnectorAgent.getJCORepository();
				IFunctionTemplate funcRep = null;
				String idocFunc = null;

				if(mIdocFunction.equalsIgnoreCase("INBOUND_IDOC_PROCESS")){
					idocFunc = "INBOUND_IDOC_PROCESS";
					funcRep = oRep.getFunctionTemplate(idocFunc);
					function = new JCO.Function(funcRep);
					controlTable = function.getTableParameterList().getTable("IDOC_CONTROL");
					dataTable = function.getTableParameterList().getTable("IDOC_DATA");
				}
				else {
					idocFunc = "IDOC_INBOUND_ASYNCHRONOUS";
					funcRep = oRep.getFunctionTemplate(idocFunc);
					function = new JCO.Function(funcRep);
					controlTable = function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
					dataTable = function.getTableParameterList().getTable("IDOC_DATA_REC_40");
				}
				controlTable.appendRow();
                // Control and data rows use the same fixed document number, so the data segments
                // belong to this one control record.
                controlTable.setValue("0000000000000001", "DOCNUM");
                controlTable.setValue("ALEAUD01","IDOCTYP");
				controlTable.setValue("ALEAUD","MESTYP");
				String mestot = SapConnectorUtil.getConfigProp("ALEStatusMsgCode");
				if(mestot != null && !mestot.equalsIgnoreCase("")) {
					controlTable.setValue(mestot, "MESCOD");
				}
				// Sender and receiver are swapped for the status IDoc
				controlTable.setValue(sndprt, "RCVPRT");
				controlTable.setValue(sndprn, "RCVPRN");
                controlTable.setValue(rcvprt, "SNDPRT");
                controlTable.setValue(rcvprn, "SNDPRN");
                controlTable.setValue(mandt, "MANDT");
				
				// Adds two data rows per collected IDoc: a header segment, and a state segment
				// carrying the IDoc number and status.
				for(int i=0;i<idocList.size();i++) {
					StringBuffer aSegDataBuf = new StringBuffer(1000);
					String idoc = (String) idocList.get(i);

					
					dataTable.appendRow();
					dataTable.setValue("E1ADHDR","SEGNAM");
					dataTable.setValue("0000000000000001","DOCNUM");
					aSegDataBuf.insert(0,"ALEAUD");
					if(mestyp.length() < 6) {
						for(int k=0;k<6 - mestyp.length();k++) {
							aSegDataBuf.append(" ");
						}
					}
					if(mestot != null && !mestot.equalsIgnoreCase("")) {
						aSegDataBuf.insert(6,mestot);
					}

					dataTable.setValue(aSegDataBuf.toString(),"SDATA");

					dataTable.appendRow();
					dataTable.setValue("E1STATE","SEGNAM");
					dataTable.setValue("0000000000000001","DOCNUM");
					aSegDataBuf = new StringBuffer(1000);
					// The IDoc number is padded to 16 characters, the status goes at offset 16
					// padded to 2, eight spaces go at offset 18 and the text at offset 26. For
					// example, number "123" and status "5" give "123", 13 spaces, "5 ", then 8
					// spaces.
					aSegDataBuf.insert(0,idoc);
					if(idoc.length() < 16) {
						for(int k=0;k<16 - idoc.length();k++) {
							aSegDataBuf.append(" ");
						}
					}

					if(statusCode != null && !statusCode.equalsIgnoreCase("")) {
						aSegDataBuf.insert(16,statusCode);
						if(statusCode.length() < 2) {
							for(int k=0;k<2 - statusCode.length();k++) {
								aSegDataBuf.append(" ");
							}
					
						}
					}
					else {
						// A blank status code inserts the digits 39 at offset 16.
						aSegDataBuf.insert(16,39);
					}
					aSegDataBuf.insert(18,"        ");
	
					// Status text comes from a separate config entry for the success code and for
					// the failure code; any other code gets no text.
					if(statusCode != null && statusCode.equalsIgnoreCase(sALESuccessCode)) {
						String successText = JavaConnectorUtil.getConfigProp("ALESuccessText");
						if(successText != null) {
							aSegDataBuf.insert(26,successText);
						}
					}
					else if(statusCode != null && statusCode.equalsIgnoreCase(sALEFailureCode)) {
						String failText = JavaConnectorUtil.getConfigProp("ALEFailureText");
						if(failText != null) {
							aSegDataBuf.insert(26,failText);
						}
					}
					dataTable.setValue(aSegDataBuf.toString(),"SDATA");
				}

				try {
					// The client is taken from the connector's pool and released on success and on
					// a JCo failure. The failure is logged and not rethrown, so the callback that
					// asked for the update goes on.
					client = vc.getClient((VisionConnectorAgent.getRefreshLogonCycle()));
					client.execute(function);
					vc.releaseClient(client);
				}
					
				catch(JCO.Exception jcoe) {
					// Rows are cleared on failure, so the built function does not keep this status
					// data.
					controlTable.deleteAllRows();
					dataTable.deleteAllRows();
					// Free the current client regardless of the failure
					if(client != null) vc.releaseClient( client );
					SapConnectorUtil.logMessage(26020,8,"updateIdocStatus",jcoe.toString(),null,
						null);
					if(client != null && !client.isAlive()) {
						SapConnectorUtil.logMessage(20018, 8,
							VisionConnectorAgent.getConnectorName(),null,null, null);
						rtn.setErrorString( "Connection to SAP lost." );
					}
				}
				SapConnectorUtil.traceMessage(4,
					29056,1,"SapRfcServerConnectorAgent","updateIdocStatus",null,null);
							return;
			}
		}
		
		/**
		 * Finds the last table parameter whose name contains IDOC_CONTROL and takes the partner,
		 * client and type fields from its first row. It adds the DOCNUM of each row only when the
		 * selective filter passes. If the function has no such table, the row loop fails after the
		 * list is cleared; the error is logged and the empty list makes later status updates do
		 * nothing.
		 */
		private void buildIdocListForStatusUpdate(JCO.Function function) {
			if(sALEUpdateStatus != null && sALEUpdateStatus.equalsIgnoreCase("true")) {
				SapConnectorUtil.traceMessage(4,
					29055,1,"SapRfcServerConnectorAgent","buildIdocListForStatusUpdate",null,null);
				try {			
					// Kept per listener, so updateIdocStatus picks its table layout from the
					// last function this listener received.
					mIdocFunction = function.getName();
					JCO.ParameterList pl = function.getTableParameterList();
					JCO.Table table = null;
					for (int i = 0; i < pl.getFieldCount(); i++)
					{
						if (pl.getName(i).indexOf("IDOC_CONTROL") >= 0)
						{
							table = pl.getTable(i);
						}
					}
					idocList.clear();
					for ( int i = 0; i < table.getNumRows(); i++)
					{
						String docNum = null;
						table.setRow(i);
						if(i==0) {
							mandt = table.getField("MANDT").getString();
							rcvprn = table.getField("RCVPRN").getString();
							rcvprt = table.getField("RCVPRT").getString();
							sndprn = table.getField("SNDPRN").getString();
							sndprt = table.getField("SNDPRT").getString();
							mestyp = table.getField("MESTYP").getString();
							idoctyp = table.getField("IDOCTYP").getString();
						}
						// The filter reads the type fields saved from row 0, so it gives the same
						// answer for every row of one request.
						if(checkMessageTypeforIdocStatusUpdate()) {
							docNum = table.getField("DOCNUM").getString();
							idocList.add(docNum);
						}
					}
				}
				catch(Exception e) {
					SapConnectorUtil.logMessage(26020,8,"buildIdocListForStatusUpdate",e.toString(),null,null);
				}
			}
			SapConnectorUtil.traceMessage(4,
				29056,1,"SapRfcServerConnectorAgent","buildIdocListForStatusUpdate",null,null);
		}

		/**
		 * An empty ALESelectiveUpdate accepts every IDoc. Otherwise only a listed pair that
		 * matches both types, ignoring case, accepts: "TYPEA:MSGA" matches IDoc type TYPEA with
		 * message type MSGA. An entry without a colon throws, which is logged and returns false.
		 */
		private boolean checkMessageTypeforIdocStatusUpdate() {
			SapConnectorUtil.traceMessage(4,
				29055,1,"SapRfcServerConnectorAgent","checkMessageTypeforIdocStatusUpdate",null,null);
			try {
			
					String selectiveUpdate = SapConnectorUtil.getConfigProp("ALESelectiveUpdate");
					if(selectiveUpdate != null && !selectiveUpdate.equalsIgnoreCase("")) {
						// Entries have the form IDOCTYP:MESTYP separated by commas
						StringTokenizer selectiveStk = new StringTokenizer(selectiveUpdate,",");
						while(selectiveStk.hasMoreTokens()) {
							String token = selectiveStk.nextToken();
							String idocFlag = token.substring(0,token.indexOf(":"));
							String msgFlag = token.substring(token.indexOf(":")+1);
							if(idocFlag.equalsIgnoreCase(idoctyp) && msgFlag.equalsIgnoreCase(mestyp)) {
								return(true);
							}
						}
					} 
					else {
						return(true);
					}
			} catch(Exception e) {
				SapConnectorUtil.logMessage(26020,8,"checkMessageTypeforIdocStatusUpdate",e.toString(),null,null);
			}
			SapConnectorUtil.traceMessage(4,
				29056,1,"SapRfcServerConnectorAgent","checkMessageTypeforIdocStatusUpdate",null,null);
			return(false);
		}
	}

	/**
	 * Initialized last among the static fields; it is read only by methods that run after class
	 * initialization, so the late position does not matter.
	 */
	private static IRepository mRepository = new Repository("CWServerRepos");
}
