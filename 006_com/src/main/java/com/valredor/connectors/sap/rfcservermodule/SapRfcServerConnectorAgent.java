/*
 * Runs a pool of JCo RFC server listeners that take calls from an SAP gateway and pass each call
 * to a handler object chosen by function name, with extra handling for inbound ALE IDocs.
 * initVision checks the gateway settings and starts a background thread. That thread waits for the
 * first pollforEventsVision call, then fills a local function repository and the lookup tables
 * from the configured business object definitions, and starts the listeners. The tables, flags and
 * pool are static, so every listener shares them, while each Server keeps its own session and IDoc
 * status data through JCo's transactional callbacks. Any failure sets a shared kill flag, and the
 * next poll then aborts every listener.
 */
package com.valredor.connectors.sap.rfcservermodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import bapi.server.RfcServerExceptionHandler;

import com.valredor.connectors.sap.sapalemodule.ALEPersistentStorage;
import com.valredor.connectors.sap.sapalemodule.exception.CW_NoDataException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_SubscriptionException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionImplementationBase;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.JMSException;

/**
 * <p> Description: SapRfcServerConnectorAgent is the implementation of VisionImplementation base
 * which is invoked by Vision Framework.
 * </p>
 */
public class SapRfcServerConnectorAgent extends VisionImplementationBase implements Runnable,
			JCO.ServerExceptionListener, JCO.ServerStateChangedListener {

	public static final String copyrights =
			"Licensed Material - Property of IBM IBM(R) WebSphere(R) Business Integration Adapters, 5724-C11 5724-D17 5724-H01. (C) Copyright IBM Corp. 1997, 2003, 2004 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	// RfcProgramIds read from the Configuration Repository
	private static ArrayList	sProgramIds			= new ArrayList();
	/**
	 * The gateway and listener settings are static finals read once, when the class is
	 * initialised, so initVision checks these values but never re-reads the configuration.
	 */
	private static final String	sGwHost					= SapConnectorUtil.getConfigProp("Hostname"); //$NON-NLS-1$
	private static final String	sGwService				= SapConnectorUtil.getConfigProp("gwService"); //$NON-NLS-1$
	private static final String	sNumOfListeners			= SapConnectorUtil.getConfigProp("NumberOfListeners");
	private static final String	sRfcTrace				= SapConnectorUtil.getConfigProp("RfcTraceOn");
	/**
	 * ALEUpdateStatus must equal "true", in any case, before buildIdocListForStatusUpdate and
	 * updateIdocStatus do any work; the success and failure codes are the values written into each
	 * E1STATE segment and compared again to pick the status text.
	 */
	private static final String	sALEUpdateStatus		= SapConnectorUtil.getConfigProp("ALEUpdateStatus");
	private static final String	sALESuccessCode			= SapConnectorUtil.getConfigProp("ALESuccessCode");
	private static final String	sALEFailureCode			= SapConnectorUtil.getConfigProp("ALEFailureCode");
	private static final String	wip_queue_name			= SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
	private static final String	event_queue_name		= SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
	private static final String	archive_queue_name		= SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
	private static final String	mBOForTIDMgmt			= "SAP_TransId"; //$NON-NLS-1$
	private static final String	mAttrForTID				= "TransactionId"; //$NON-NLS-1$
	private static final String	mAttrForStatus			= "TidStatus"; //$NON-NLS-1$
	private static final String	mAttrForWipFN			= "WipFileName"; //$NON-NLS-1$
	private static final String	mAttrForEventFN			= "EventFileName"; //$NON-NLS-1$
	
	public static final String SLASH					= System.getProperty("file.separator");
	
	/**
	 * Maps an RFC function name to the RfcServerFunction instance that processes it.
	 * loadJCORepository and loadALEServer fill it, and Server.getFunction and handleRequest read
	 * it on every call.
	 */
	private static Hashtable	mFunction2BOHandler		= new Hashtable();
	/**
	 * Maps an RFC function name to the business object that declared its handler, for getBOName;
	 * the two IDoc functions registered by loadALEServer have no entry here.
	 */
	private static Hashtable	mFunction2BOName		= new Hashtable();
	/**
	 * Maps a segment key (top parent BO name plus the BO's upper-cased app text with commas
	 * removed) to the BO name; built recursively by createSegment2BOName.
	 */
	private static Hashtable	mSegment2BOName			= new Hashtable();
	/**
	 * Maps a verb key (IDoc prefix plus MsgType, MsgCode and MsgFunction) to the verb name that
	 * declared it; a key may appear only once, or loading fails.
	 */
	private static Hashtable	mVerbKey2Verb			= new Hashtable();
	/**
	 * Holds the same verb keys as mVerbKey2Verb, mapped to the trimmed name of the top-level BO
	 * that declared them.
	 */
	private static Hashtable mObjectKey2ParentBO 		= new Hashtable();
	/**
	 * Names of the BOs that carry an AleOutboundVerbs entry; only these become roots for
	 * createSegment2BOName.
	 */
	private static Vector 		mParentBOList			= new Vector();
	/**
	 * Volatile because listener threads, JCo callbacks and the framework thread all set it while
	 * the RfcServer thread and pollforEventsVision read it.
	 */
	private static volatile boolean mKillConnector				= false;
	/**
	 * Set by pollforEventsVision to release run from its first waiting loop, and reset by
	 * initVision before the thread starts.
	 */
	private static boolean		mStartCreatingServers	= false;
	/**
	 * Directory taken from AleEventDir; onCheckTID replaces a null or empty value with the
	 * absolute path of "ale" under the working directory.
	 */
	private static String		sDirPath				= SapConnectorUtil.getConfigProp("AleEventDir");
	/**
	 * Count of listeners set by initVision; the pool size and every loop over the pool use it.
	 */
	private static int			mNumberOfListeners = 0;
	private static boolean		mTraceFlag = false;
	/**
	 * The RfcServer thread, created in initVision; pollforEventsVision treats its death as a
	 * failure.
	 */
	private static Thread mainThread				= null;
	private static VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();
	/**
	 * One slot per listener, sized by initVision and filled by index in spawnListenerThread.
	 */
	private static JCO.Server[] mServerPool		= null;

	/**
	 * Splits RfcProgramId on ':' into sProgramIds and registers this object for JCo server events.
	 * The ids are appended to a static list.
	 */
	public SapRfcServerConnectorAgent() {
		
		String progId = SapConnectorUtil.getConfigProp("RfcProgramId"); //$NON-NLS-1$
		if (progId != null) {
			int deli = 0; // the ':' delimiter between program IDs
			int start = 0;
			// Walks the ':' positions. For "A:B", deli is 1 and "A" is added with start 2; then
			// deli is -1, "B" is added and the loop ends. Each id is trimmed.
			do {
				deli = progId.indexOf(':', start);
				if (deli == -1) {
					sProgramIds.add(progId.substring(start).trim());
				} else {
					sProgramIds.add(progId.substring(start, deli).trim());
				}
				start = deli + 1;
			} while (deli > 0);
		}
		
		// The state listener is registered only when trace level 4 is on; the flag records that,
		// so terminateVision removes only what was added.
		stateChangeListenerRegistered = false;
		JCO.addServerExceptionListener(this);
		if (JavaConnectorUtil.isTraceEnabled(4)) {
			JCO.addServerStateChangedListener(this);
			stateChangeListenerRegistered = true;
		}

	}
	/**
	 * Do all initialization tasks necessary to start the vision connector.
	 * @return an integer SUCCESS (0) or FAILURE (non-zero)
	 */
	public int initVision() {
		// Clears every lookup table, so a repeated initVision rebuilds them from the current
		// definitions.
		mFunction2BOHandler.clear();
		mFunction2BOName.clear();
		mVerbKey2Verb.clear();
		mObjectKey2ParentBO.clear();
		mSegment2BOName.clear();
		mParentBOList.clear();
		
		// Only a polling-capable agent validates settings and starts the thread; otherwise the
		// method returns 0 with nothing started.
		if (vc.isAgentCapableOfPolling()) {
			
			// Check for null RfcId
			boolean ok = true;
			// Any null or empty program id, or no ids at all, fails with -2 before any other
			// check.
			for (int i=0; i<sProgramIds.size(); i++) {
			    String id = (String)sProgramIds.get(i);
			    if (id == null || id.length()==0) ok = false;
			}
		    if (sProgramIds.size()==0 || !ok) {
		        SapConnectorUtil.logMessage(28000
		                , 8, "\"RfcProgramId\"", null, null, null);
		        return -2;
		    }

		    // Check for null GWHost
		    if (sGwHost == null || sGwHost.equals("")) {
		        SapConnectorUtil.logMessage(28000
		                , 8, "\"Hostname\"", null, null, null);
		        return -2;
		    }

		    // Check for null GWService
		    if (sGwService == null || sGwService.equals("")) {
		        SapConnectorUtil.logMessage(28000
		                , 8, "\"gwService\"", null, null, null);
		        return -2;
		    }
		    // Check for numberOfListeners
		if (sNumOfListeners == null || sNumOfListeners.equalsIgnoreCase("")){
		mNumberOfListeners = 1;
		}else{
		try{
			mNumberOfListeners = (new Integer(sNumOfListeners.trim())).intValue();
    		}catch (Exception e) {
			mNumberOfListeners = 1;
    		}
		}
		mServerPool = new JCO.Server[mNumberOfListeners];

		//Set Trace Flag
		if (sRfcTrace != null && sRfcTrace.equalsIgnoreCase("true")){
		mTraceFlag = true;
		}else{
		mTraceFlag = false;
		}
		// Both flags are reset before the thread starts, so a kill flag left by an earlier
		// terminate does not make run return at once.
		mStartCreatingServers = false;
		mKillConnector = false;
		mainThread = new Thread(this, "RfcServer");
		mainThread.start();
		}
		
		return 0;
	}
	/**
	 * Do steps necessary to terminates the vision connector.
	 * @return an integer SUCCESS (0) or FAILURE (non-zero)
	 */
	public int terminateVision() {
		String txtIdentifier = new String();
		
		// Stops each listener in pool order, then unregisters the listeners added in the
		// constructor.
		for (int i=0; i<mNumberOfListeners; i++) {
			SapConnectorUtil.generateMessage(23050,
							8,
							"SapRfcServerConnectorAgent:pollForEventsVision"
							, null, null, null);
			mServerPool [i].stop();
		}
		JCO.removeServerExceptionListener (this);
		if (stateChangeListenerRegistered)
			JCO.removeServerStateChangedListener (this);
		// The kill flag is set last; run sees it at its next 5-second check and returns.
		mKillConnector = true;
		return 0;
	}
	
	/**
	 * Aborts the listeners if the connector is to be stopped or the main thread died,
	 * otherwise signals the main thread to start the servers.
	 * @return 0 on success, -2 on failure
	 */
	public int pollforEventsVision() {
		String txtIdentifier = new String();
		
		int rc = 0;
		
		// Once the kill flag is set, each poll aborts every listener in the pool and reports -2.
		if (mKillConnector == true) {
			
			for (int i=0; i<mNumberOfListeners; i++) {
			String msg = SapConnectorUtil.generateMessage(23050,
					8,
					"SapRfcServerConnectorAgent:pollForEventsVision"
					, null, null, null);
			mServerPool [i].abort(msg);
			}
			rc = -2;
		} else {
			// A dead RfcServer thread means no listener will be started or watched, so it is
			// handled like a kill.
			if (mainThread.isAlive() == false) {
				
				for (int i=0; i<mNumberOfListeners; i++) {
				String msg = SapConnectorUtil.generateMessage(23050,
					8,
					"SapRfcServerConnectorAgent:pollForEventsVision"
					, null, null, null);
				mServerPool [i].abort(msg);
				}
				rc = -2;
			} else {
				// The first healthy poll releases run's waiting loop; later polls only set the
				// flag again.
				mStartCreatingServers = true;
			}
		}
		
		return rc;
	}
	
	/**
	 * Body of the RfcServer thread: it waits for the first poll, loads the repository, optionally
	 * loads the IDoc functions, starts the listeners in index order and then idles until the kill
	 * flag is set. Each failure step sets the kill flag so the next poll aborts the pool.
	 */
	public void run() {
		
		int rc = -2;
		// Checks every 2.5 seconds; an interrupt is logged and ends the wait through the kill
		// flag.
		while (mStartCreatingServers == false && mKillConnector == false) {
			   try {
				   // sleep is static, so it pauses the calling thread, which is the RfcServer
				   // thread itself.
				   mainThread.sleep (2500);
			   }
			   catch (InterruptedException ex) {
			       SapConnectorUtil.logMessage(28070,
			           6, null, null, null, null);
			       mKillConnector = true;
			   }
		}
		if (mKillConnector) return;
		// The repository must be loaded before any listener exists, because each Server is built
		// on mRepository and getFunction looks in mFunction2BOHandler.
		rc = loadJCORepository();

	    if (rc != 0) {
	        mKillConnector = true;
	    }
		

	    // The IDoc functions are loaded only when the agent reports an ALE server function and the
	    // repository load succeeded.
	    if (VisionConnectorAgent.aleServerFuncExists() && rc == 0) {
	    	rc = loadALEServer();
	    	if (rc != 0) {
	    		mKillConnector = true;
	    	}
	    }

	    if (rc == 0) {
			// Stops at the first listener that fails to start; the listeners started before it
			// stay up until the next poll aborts them.
			for (int currentListener=0;currentListener<mNumberOfListeners;currentListener++) {
			    rc = spawnListenerThread(currentListener);
			    if (rc != 0) {
			        mKillConnector = true;
			        break;
			    }
			}
		}
	    if (rc == 0) {
			// Keeps the thread alive so pollforEventsVision sees it as alive; it returns once the
			// kill flag is set.
			while( mainThread.isAlive() && mKillConnector == false) {
			   try {
				   mainThread.sleep (5000);
			   }
			   catch (InterruptedException ex) {
			       SapConnectorUtil.logMessage(28070,
			           6, null, null, null, null);
			       mKillConnector = true;
			   }
			} 
		}
	
	}
	/**
	 * Creates and starts the listener at the given pool index.
	 * @param offset index into the server pool
	 * @return 0 on success, -2 on failure
	 */
	private int spawnListenerThread(int offset) {
		// Creates the Server at pool index offset on the gateway settings and starts it; returns 0
		// only if construction and start both succeed.
		int rc = -2;
		try {
		    // Program ids are used round-robin: with ids A and B and three listeners, offsets 0, 1
		    // and 2 listen on A, B and A.
		    String progIdToListenTo = (String)sProgramIds.get(offset % sProgramIds.size());
    		String unicodeFlag = "0";
    		// The unicode property is "1" only when the SAP partner system reports itself as
    		// Unicode.
    		if (VisionConnectorAgent.isPartnerUnicode()) {
    		    unicodeFlag = "1";
    		}
		    String[][] connProperties = {
		            {"gwhost",sGwHost},
		            {"gwserv",sGwService},
		            {"progid",progIdToListenTo},
		            {"unicode",unicodeFlag}};
			// Each Server is bound to mRepository, so it sees the function metadata cached by
			// loadJCORepository and loadALEServer.
			mServerPool [offset] = new Server(connProperties, mRepository);
			mServerPool [offset].setTrace(mTraceFlag);
			mServerPool [offset].start();
			rc = 0;
		} catch (JCO.Exception ex) {
		    SapConnectorUtil.logMessage(28002,
		         6, null, null, null, null);
		} catch (NullPointerException npe) {
		    SapConnectorUtil.logMessage(28036,
		             6,
		             npe.getMessage(),
		             npe.toString(), null, null);
		}
		return rc;
    }

	/**
	 * Loads the RFC Server functions based on the object definition.
	 * @return an integer SUCCESS (0) or FAILURE (non-zero)
	 */
	private static int loadJCORepository(){
		int rvalue = -2;
		BusinessObjectInterface bo = null;
		BusinessObjectInterface subBO = null;
		String segName = new String();
		String verbName = new String();
		String verb1Name = new String();
		String actionStr = new String();
		String strObjectKeyPart = new String();
		String strObjectKeyValue = new String();
		String strVerbKeyValue = new String();
		
		// Each BO from the framework list goes through two independent passes: one registers its
		// RFC handler when the BO has a "Server" verb, and one derives IDoc verb keys from its
		// AleOutboundVerbs entry. Segment keys are built last, from the collected parent BOs. Any
		// failure returns -2 at once.
		Vector boList = VisionConnectorAgent.getBOList();
		
		for (int i = 0; i < boList.size(); i++) {
			try {
				segName = (String)boList.get(i);
				// A BO name the framework cannot create stops the whole load.
				bo = JavaConnectorUtil.createBusinessObject(segName);
			} catch (BusObjSpecNameNotFoundException e) {
				SapConnectorUtil.logMessage(28016,
						    6, e.getMessage(), null, null, null);
				return -2;
				       
			}

			// Handlers are registered only if the agent lists RFC server support; the "Server"
			// verb app text names the handler class.
			if ((bo.getVerbAppText("Server") != null) && VisionConnectorAgent.rfcServerListed()) {
				StringTokenizer st = new StringTokenizer (bo.getVerbAppText("Server"), ";");
				
				// Only the first ';' token is used, so "pkg.Handler;extra" loads pkg.Handler.
				String handlerName = st.nextToken();
				
				try {
					if (handlerName != null) {
						RfcServerFunction processor = (RfcServerFunction)
										Class.forName(handlerName).newInstance();
				    	// The handler reports its own function name. A second BO whose handler
				    	// reports the same name replaces the earlier entries in both maps without
				    	// an error.
				    	String funcName = processor.getRfcFunctionName();
						mFunction2BOHandler.put(funcName, processor);
						mFunction2BOName.put(funcName, segName);
						
						IRepository theBORepos = VisionConnectorAgent.getJCORepository();
						
						IMetaData mFuncInterface = null;
						// The SAP repository is tried first; a null result means SAP does not know
						// the function, so the handler's own repository supplies it.
						mFuncInterface = theBORepos.getFunctionInterface(funcName);
						
						if (mFuncInterface == null) {
							
							// not in the SAP repository: take the metadata from the handler's own repository
							JCO.Repository processorBORepos = processor.getBORepository();
						
							mFuncInterface = processorBORepos.getFunctionInterface(funcName);
							
							mRepository.addFunctionInterfaceToCache(mFuncInterface);
							
							// Each field whose getTabName is non-null has its structure cached
							// too, so the server can build that field's table or structure from
							// the local repository alone.
							for (int k=0; k < mFuncInterface.getFieldCount(); k++) {
								
								String structName = mFuncInterface.getTabName(k); 
								if (structName != null)
								mRepository.addStructureDefinitionToCache
								(processorBORepos.getStructureDefinition(structName));
								
							}
							
						} else {
							
							mRepository.addFunctionInterfaceToCache(mFuncInterface);
							
							for (int k=0; k < mFuncInterface.getFieldCount(); k++) {
								
								String structName = mFuncInterface.getTabName(k); 
								if (structName != null)
									mRepository.addStructureDefinitionToCache
										(theBORepos.getStructureDefinition(structName));
							}
						}
					}
				} catch (ClassNotFoundException e) {
					SapConnectorUtil.logMessage(28022,
	                         6, e.getMessage(), null, null, null);
					
					return -2;
				} catch (InstantiationException e) {
					SapConnectorUtil.logMessage(28022,
	                         6, e.getMessage(), null, null, null);
					return -2;
				} catch (IllegalAccessException e) {
					SapConnectorUtil.logMessage(28022,
	                         6, e.getMessage(), null, null, null);
					return -2;
				} catch (JCO.Exception ex) {
					SapConnectorUtil.logMessage(28036,
	                             6,
	                             ex.getMessage(),
	                             ex.toString(), null, null);
					return -2;
				}
				
			}
			
			// IDoc verb keys are built only when the agent reports an ALE server function.
			if (VisionConnectorAgent.aleServerFuncExists()) {
				
				String verbStr = bo.getVerbAppText("AleOutboundVerbs");
				if (verbStr != null) { 
				String boActionPrefix = "";
					// With no BO app text, the prefix is empty and the verb key is only the
					// message fields.
					if (bo.getAppText() == null || bo.getAppText().equalsIgnoreCase("")) {
						SapConnectorUtil.traceMessage(4,
								28056, 4,
								bo.getName(), null, null, null);
						boActionPrefix = "";
					} else {
						String idocType = "";
						String idocExt = "";
						String idocPartner = "";
						String idocPartnerType = "";
						String idocPortno = "";
						Vector actionList = null;
						// App text is split on ',': Ext=, Pn=, Pt= and Pf= fragments fill those
						// fields, and every other fragment is joined into the IDoc type.
						// "abc,Ext=x,Pn=p" gives type "ABC", extension "X" and partner "P".
						StringTokenizer st = new StringTokenizer (bo.getAppText(), ",");
						while (st.hasMoreTokens()) {
						    String appTextFrag = st.nextToken();
						    if (appTextFrag.startsWith("Ext=")) {
						        idocExt = appTextFrag.substring(appTextFrag.indexOf("=")+1);
						        if (idocExt != null && !idocExt.equalsIgnoreCase("")) {
						            idocExt = idocExt.trim().toUpperCase();
						        }
						    } else if (appTextFrag.startsWith("Pn=")) {
		                        idocPartner = appTextFrag.substring(appTextFrag.indexOf("=")+1);
		                        if (idocPartner != null && !idocPartner.equalsIgnoreCase("")) {
		                            idocPartner = idocPartner.trim().toUpperCase();
		                        }
						    } else if (appTextFrag.startsWith("Pt=")) {
		                        idocPartnerType = appTextFrag.substring(appTextFrag.indexOf("=")+1);
		                        if (idocPartnerType != null && !idocPartnerType.equalsIgnoreCase("")) {
		                            idocPartnerType = idocPartnerType.trim().toUpperCase();
		                        }
						    } else if (appTextFrag.startsWith("Pf=")) {
		                        idocPortno = appTextFrag.substring(appTextFrag.indexOf("=")+1);
		                        if (idocPortno != null && !idocPortno.equalsIgnoreCase("")) {
		                            idocPortno = idocPortno.trim().toUpperCase();
		                        }
						    } else {
						        idocType = idocType + appTextFrag.trim().toUpperCase();
						    }
						}
							// With no type fragment the raw trimmed app text is the prefix;
							// otherwise the parts are joined in a fixed order, so the example
							// above gives "ABCXP".
							if (idocType.equalsIgnoreCase("")) {
								boActionPrefix = bo.getAppText().trim();
							} else {
							    boActionPrefix = idocType 
														+ idocExt 
														+ idocPartner
														+ idocPartnerType
														+ idocPortno;
						    }
						}
				// Each comma-separated verb name is looked up as its own verb app text.
				StringTokenizer st = new StringTokenizer (verbStr, ",");
				while (st.hasMoreTokens()) {
					String msgType = "";
					String msgCode = "";
					String msgFunction = "";
					verb1Name = st.nextToken().trim();
					verbName = bo.getVerbAppText(verb1Name);
					if (verbName != null) {
						String tempStr = null;
						// Only text after the first ',' of the verb app text is read, as
						// ';'-separated Key=Value pairs.
						if ((verbName.length() >= verbName.indexOf(",")+1)
										&& (verbName.indexOf(",") != -1)) {
							tempStr = verbName.substring(verbName.indexOf(",")+1);
						}
						if (tempStr != null) {
							StringTokenizer tok = new StringTokenizer (tempStr, ";");
							while (tok.hasMoreTokens()) {
								String tok1 = tok.nextToken().trim();
								if (tok1 == null
										|| tok1.equalsIgnoreCase("")) {
									continue;
								}
								String mRKey = null;
								String mRVal = null;
								// Tokens without '=' give no key and are skipped.
								if ((tok1.length() >= tok1.indexOf("=")+1)
												&& (tok1.indexOf("=") != -1)) {
									mRKey = tok1.substring(0,tok1.indexOf("=")).trim();
									mRVal = tok1.substring(tok1.indexOf("=")+1).trim();
								}
								if (mRKey != null) {
									// Keys match in any case, values are trimmed, and any other
									// key is ignored.
									if (mRKey.equalsIgnoreCase("MsgType")) {
										msgType = mRVal;
									} else if (mRKey.equalsIgnoreCase("MsgCode")) {
										msgCode = mRVal;
									} else if (mRKey.equalsIgnoreCase("MsgFunction")
													) {
										msgFunction = mRVal;
									}
								}
							}
						}
					}
					// The message fields are joined without separators: MsgType=M1;MsgCode=C gives
					// "M1C", and with prefix "ABCXP" the verb key "ABCXPM1C".
					strObjectKeyValue = msgType + msgCode + msgFunction;
					
					// A verb with none of the three fields, or with no app text, registers no key.
					if (strObjectKeyValue != null
									&& !strObjectKeyValue.equalsIgnoreCase("")) {
						strVerbKeyValue = boActionPrefix + strObjectKeyValue;
						// The same verb key from two verbs, in this BO or an earlier one, is
						// logged with both verb names and fails the load.
						if (mVerbKey2Verb.containsKey(strVerbKeyValue)) {
							SapConnectorUtil.logMessage(
									28057,
									8,
									segName,
									(String)mVerbKey2Verb.get(strVerbKeyValue),
									verb1Name, null);
							return -2;
						}
						mVerbKey2Verb.put(strVerbKeyValue, verb1Name);
						mObjectKey2ParentBO.put(strVerbKeyValue, segName.trim());
					}
				}
				// Every BO with an AleOutboundVerbs entry is recorded as a parent, even if none of
				// its verbs produced a key.
				mParentBOList.add(segName.trim());
				}
			}
		}
		
		// Segment keys are built only after all verb keys, and the first failing parent stops the
		// load.
		for (int i=0; i<mParentBOList.size(); i++) {
			segName = (String)mParentBOList.get(i);
			rvalue = createSegment2BOName(segName, segName);
			if (rvalue == -2) {
				return -2;
			}
		}
		return 0;
	}
	
	/*
	 * Creating Function handler for ALE outbound messages
	 * 
	 */
	
	private static int loadALEServer() {
		
		RfcServerFunction processor = null;
		String funcName = new String();
		IMetaData mFuncInterface = null;
		String parentBONameStr = new String();

		        // The IDoc handler class is loaded by name; if it cannot be loaded or created,
		        // loadALEServer returns -2 and run sets the kill flag.
		        try {
		            processor = (RfcServerFunction)
		            	Class.forName("com.valredor.connectors.sap.sapalemodule.ALEServerBOHandler").newInstance();
		        } catch (ClassNotFoundException ex) {
		        	SapConnectorUtil.logMessage(28022,
		                                6,
		                                ex.getMessage(), null, null, null);
		            return -2;
		        } catch (InstantiationException ex) {
		        	SapConnectorUtil.logMessage(28022,
		                                6,
		                                ex.getMessage(), null, null, null);
		            return -2;
		        } catch (IllegalAccessException ex) {
		        	SapConnectorUtil.logMessage(28022,
		                                6,
		                                ex.getMessage(), null, null, null);
		            return -2;
		        }
		        
		        IRepository theBORepos = VisionConnectorAgent.getJCORepository();
		        // IDOC_INBOUND_ASYNCHRONOUS is optional: any failure to fetch or cache it is only
		        // traced, and loading goes on.
		        funcName = "IDOC_INBOUND_ASYNCHRONOUS";
				
		        try {
					SapConnectorUtil.traceMessage(4,
							26024, 2,
							funcName, null, null, null);
					mFuncInterface = theBORepos.getFunctionInterface(funcName);
					mRepository.addFunctionInterfaceToCache(mFuncInterface);
					
					for (int k=0; k < mFuncInterface.getFieldCount(); k++) {
						
						String structName = mFuncInterface.getTabName(k); 
						if (structName != null)
							mRepository.addStructureDefinitionToCache
								(theBORepos.getStructureDefinition(structName));

					}
					
					// The same handler instance is registered for both IDoc functions, so it
					// serves calls from every listener.
					mFunction2BOHandler.put(funcName, processor);
					SapConnectorUtil.traceMessage(4,
							26025, 2,
							funcName, null, null, null);
					
		        } catch (JCO.Exception jcoex) {
					SapConnectorUtil.traceMessage(4,
							26026, 2,
							funcName, null, null, null);
		        } catch (Exception ex) {
					SapConnectorUtil.traceMessage(4,
							26026, 2,
							funcName, null, null, null);
		        }
		        
		        // INBOUND_IDOC_PROCESS is required: a failure here is logged and returns -2.
		        funcName = "INBOUND_IDOC_PROCESS";
		        
		        try {
					SapConnectorUtil.traceMessage(4,
							26024, 2,
							funcName, null, null, null);
					mFuncInterface = theBORepos.getFunctionInterface(funcName);
					mRepository.addFunctionInterfaceToCache(mFuncInterface);
					
					for (int k=0; k < mFuncInterface.getFieldCount(); k++) {
						
						String structName = mFuncInterface.getTabName(k); 
						if (structName != null)
							mRepository.addStructureDefinitionToCache
								(theBORepos.getStructureDefinition(structName));

					}
					
					mFunction2BOHandler.put(funcName, processor);
					SapConnectorUtil.traceMessage(4,
							26025, 2,
							funcName, null, null, null);
					
		        } catch (JCO.Exception jcoex) {
					SapConnectorUtil.traceMessage(4,
							26026, 2,
							funcName, null, null, null);
		        	SapConnectorUtil.logMessage(28036,
		                    6,
		                    jcoex.getMessage(),
		                    jcoex.toString(), null, null);
		        	return -2;
		        } catch (Exception ex) {
					SapConnectorUtil.traceMessage(4,
							26026, 2,
							funcName, null, null, null);
		        	SapConnectorUtil.logMessage(28036,
		                    6,
		                    ex.getMessage(),
		                    ex.toString(), null, null);
		        	return -2;
		        }
	
		return 0;
	}
	
	private static int createSegment2BOName(String parentBONameStr, String strParentBONameOrig) {
		BusinessObjectInterface bo = null;
		String segName = new String();
		String strObjectKeyValue = new String();
		String strObjectKeyPart = new String();
		
		// Registers a key for this BO and recurses into every object-typed attribute, passing the
		// top parent name on unchanged.
		try {
			bo = JavaConnectorUtil.createBusinessObject(parentBONameStr);
		} catch (BusObjSpecNameNotFoundException e) {
			SapConnectorUtil.logMessage(28016,
	                         6, e.getMessage(), null, null, null);
			return -2;
			       
		}
		
		// Empty app text leaves the key as the parent name alone.
		if (bo.getAppText() == null || bo.getAppText().equalsIgnoreCase("")) {
			SapConnectorUtil.traceMessage(4,
					28058, 4,
					bo.getName(), null, null, null);
			strObjectKeyPart = "";
		} else {
			strObjectKeyPart = "";
			// Fragments are trimmed, upper-cased and joined: app text "ab, cd" gives "ABCD". If
			// nothing is left, the raw trimmed app text is used.
			StringTokenizer st = new StringTokenizer (bo.getAppText(), ",");
			while (st.hasMoreTokens()) {
				strObjectKeyPart = strObjectKeyPart + st.nextToken().trim().toUpperCase(); 
			}
			if (strObjectKeyPart.equalsIgnoreCase("")) {
				strObjectKeyPart = bo.getAppText().trim();
			}
		}
		
		// For parent P with app text "x" the key is "PX"; a child C with app text "y" is stored
		// under "PY", since every key in the tree starts with the top parent's name.
		strObjectKeyValue = strParentBONameOrig + strObjectKeyPart;
		// A key already in the map, from this tree or another, is logged with both BO names and
		// fails.
		if (mSegment2BOName.containsKey(strObjectKeyValue)) {
			SapConnectorUtil.logMessage(
					28059,
					8, strParentBONameOrig,
					(String)mSegment2BOName.get(strObjectKeyValue),
					bo.getName(), null);
			return -2;
		}
		mSegment2BOName.put(strObjectKeyValue, bo.getName());
		
		// Only object-typed attributes are followed, depth first; the first failure in any child
		// is returned straight up.
		for (int j=0; j<bo.getAttrCount(); j++) {
			try {
				if (bo.getAttrDesc(j).isObjectType()) {
					if (createSegment2BOName(bo.getAttrDesc(j).getTypeName(), strParentBONameOrig) == -2) {
						return -2;
					}
				}
			} catch (CxObjectNoSuchAttributeException e) {
				SapConnectorUtil.logMessage(
						28060,
						8, bo.getName(),
						e.getMessage(), null, null);
				return -2;
			}
		}
		return 0;
	}
	
    /**
     * Called by JCo when a server thread reports an error.
     * Logs the error and marks the connector to be stopped.
     * @param server
     * @param ex
     */
    public void serverExceptionOccurred(JCO.Server server, Exception ex) {
    	// Called on a JCo server thread: logs the thread name and exception, and sets the kill
    	// flag so the next poll aborts every listener.
    	SapConnectorUtil.logMessage(28037,
                         6,
                         server.getThread().getName(),
                         ex.toString(), null, null);
    	mKillConnector = true;
    }
    
    /**
     * True only if the constructor registered the state listener.
     */
    private boolean stateChangeListenerRegistered;
    
    /**
     * This method is called, when the Server State changes.
     * Registered only when tracing is enabled.
     * @param server
     * @param oldState
     * @param newState
     */
    public void serverStateChangeOccurred(JCO.Server server, int oldState, int newState) {
		String oldStatus = new String();
		String newStatus = new String();

		// The checks run in a fixed order and later matches overwrite earlier ones, so when
		// several bits are set the last label wins: a state of 2|8 reads " LISTENING ", and any
		// state with bit 4 reads " BUSY ".
		if ((oldState & 1) != 0)
			oldStatus = " STOPPED ";
		if ((oldState & 2) != 0)
			oldStatus = " STARTED ";
		if ((oldState & 8) != 0)
			oldStatus = " LISTENING ";
		if ((oldState & 0x20) != 0)
			oldStatus = " TRANSACTION ";
		if ((oldState & 4) != 0)
			oldStatus = " BUSY ";

		if ((newState & 1) != 0)
			newStatus = " STOPPED ";
		if ((newState & 2) != 0)
			newStatus = " STARTED ";
		if ((newState & 8) != 0)
			newStatus = " LISTENING ";
		if ((newState & 0x20) != 0)
			newStatus = " TRANSACTION ";
		if ((newState & 4) != 0)
			newStatus = " BUSY ";
		
		SapConnectorUtil.traceMessage(4,
				28039, 2,
				server.getThread().getName(), oldStatus, newStatus, null);
	}

	/** <p>
	 * Queried by Event Handler to get the BO Name associated with the Function.
	 * </p>
	 * @param function RFC function name
	 * @return String 
	 *
	 */

	public static String getBOName(String function) {
    	// Returns null for a function without a BO entry, which includes both IDoc functions.
    	return (String)mFunction2BOName.get(function);
    }
	
	/**
	 * These getters return the live static tables themselves, so callers see later reloads and
	 * share them with the loader.
	 */
	public static Hashtable getSegment2BOName() {
		return mSegment2BOName;
	}
	public static Hashtable getVerbKey2Verb() {
		return mVerbKey2Verb;
	}
	public static Hashtable getObjectKey2ParentBO() {
		return mObjectKey2ParentBO;
	}
	/**
	 * A JCo basic repository with a fixed name; only this class can create it, and it is filled
	 * through the add-to-cache calls.
	 */
	private static class Repository extends JCO.BasicRepository implements IRepository {
		
		private Repository(String name) { 
			super(name);
			
			
		}
		
    };
    
    /**
     * The single repository every listener is built on, filled by the loaders before any Server
     * starts.
     */
    private static IRepository mRepository = new Repository("CWServerRepos");
    
    /**
     * One JCo listener. Besides dispatching calls, it keeps the transaction id, IDoc control data
     * and a persistent session of its own, and JCo drives its transactional callbacks in order:
     * onCheckTID, handleRequest, onCommit or onRollback, then onConfirmTID.
     */
    private static class Server extends JCO.Server {
    	    	
    	/**
    	 * Set by onCheckTID and cleared by handleRequest; a non-null value selects the
    	 * transactional handler call.
    	 */
    	String	tempTID		= null;
    	/**
    	 * Sender, receiver, client, message type and IDoc type, copied from the first control row
    	 * of the last call and reused when a status IDoc is sent.
    	 */
    	String	sndprt		= null;
    	String	sndprn		= null;
    	String	rcvprt		= null;
    	String	rcvprn		= null;
    	String	mandt		= null;
    	String	mestyp		= null;
    	String	idoctyp		= null;
    	/**
    	 * Document numbers of the current call's IDocs that qualify for a status update; rebuilt
    	 * on each call.
    	 */
    	Vector	idocList	= new Vector();
    	/**
    	 * Name of the last function received, which picks the template and table names in
    	 * updateIdocStatus.
    	 */
    	String	mIdocFunction	= new String();
    	String  mEventVerb		= new  String();
    	
    	BufferedWriter outFile = null;

    	ReturnStatusDescriptor		rtn = new ReturnStatusDescriptor();
    	/**
    	 * The listener's own persistent session, used for transaction checks, commits, rollbacks
    	 * and error reports.
    	 */
    	ALEPersistentStorage		mqSession = new ALEPersistentStorage();
    	
    	/**
    	 * Set when the handler reported no data, so commit, confirm and rollback skip the session
    	 * for that call.
    	 */
    	boolean noData = false;
    	
    	/**
    	 * Constructor
    	 * @param gwHost
    	 * @param gwServ
    	 * @param progId
    	 * @param repository
    	 */
        public Server(String gwHost, String gwServ, String progId, IRepository repository) {
            // The session is opened only when the agent has an ALE server function; if that fails,
            // the error is logged and this server is aborted.
            super(gwHost, gwServ, progId, repository);
            try {
            	if (VisionConnectorAgent.aleServerFuncExists()){
            		mqSession.createSession();
            	}
            } catch (Exception e) {
            	SapConnectorUtil.logMessage(28050, 
            			6,
            			"SapRfcServerConnectorAgent.Server():Constructor",
            			getThread().getName(),
            			e.toString(),
            			null);
            	abort("Check SAP Connector log. " + e.toString());
            }
        }  
        
        public Server(java.util.Properties props, IRepository repository) {
        	super(props, repository);
        	try {
        		if (VisionConnectorAgent.aleServerFuncExists()){
        			mqSession.createSession();
        		}
        	} catch (Exception e) {
        		SapConnectorUtil.logMessage(28050, 
        				6,
        				"SapRfcServerConnectorAgent.Server():Constructor",
        				getThread().getName(),
        				e.toString(),
        				null);
        		abort("Check SAP Connector log. " + e.toString());
        	}
        }
        
        /**
         * This form is the one spawnListenerThread uses; it opens the session the same way as the
         * other constructors.
         */
        public Server(String[][] connProperties, IRepository repository) {
        	super(connProperties, repository);
        	try {
        		if (VisionConnectorAgent.aleServerFuncExists()){
        			mqSession.createSession();
        		}
        	} catch (Exception e) {
        		SapConnectorUtil.logMessage(28050, 
        				6,
        				"SapRfcServerConnectorAgent.Server():Constructor",
        				getThread().getName(),
        				e.toString(),
        				null);
        		abort("Check SAP Connector log. " + e.toString());
        	}
        }
        
        /**
         * This method checks whether a transaction ID has been already processed 
         */
        protected boolean onCheckTID(java.lang.String tid) {
        	    	
	    	SapConnectorUtil.traceMessage(4
					, 29055, 1
	                , "onCheckTID", null, null, null);
	    	// The id is stored so handleRequest can pass it to the handler with the session.
	    	tempTID = tid;
        	String threadName = getThread().getName();
        	try {
            	// Fills in the default event directory in the shared static field on first use.
            	if (sDirPath == null || sDirPath.equals("")) {
            		sDirPath = (new File("ale")).getAbsolutePath();
            	}
            	
            	String sendStatus;
            	try {
            		// The session reports the state of this id; session errors abort the server,
            		// set the kill flag and reject the transaction.
            		sendStatus = mqSession.onCheckTID(tid);
                } catch (JMSException e) {
                	SapConnectorUtil.logMessage(28050, 
                			6,
                			"SapRfcServerConnectorAgent.onCheckTID()",
                			threadName,
                			e.toString(),
                			null);
                	abort("Check SAP Connector log. " + e.getMessage());
                	mKillConnector = true;	
        			return false;
        		} catch (Exception e) {
        			SapConnectorUtil.logMessage(28050, 
        					6,
        					"SapRfcServerConnectorAgent.onCheckTID()",
        					threadName,
        					e.toString(),
        					null);
        			abort("Check SAP Connector log. " + e.getMessage());
        			mKillConnector = true;
        			return false;
        		}
            	// "EXECUTED", in any case, returns false, so JCo does not run the call again.
            	if (sendStatus.equalsIgnoreCase("EXECUTED")) {
            		return false;
            	}
        	} catch (Exception e) {
        		SapConnectorUtil.logMessage(28050, 
        				6,
        				"SapRfcServerConnectorAgent.onCheckTID()",
        				threadName,
        				e.toString(),
        				null);
        		abort("Check SAP Connector log. " + e.getMessage());
    			return false;
        	}
        	SapConnectorUtil.traceMessage(4
					, 29056, 2
	                , "onCheckTID()", null, null, null);
            // True lets JCo go on to handleRequest for this id.
            return true;
        }
        
        protected   void    onCommit(java.lang.String tid) {
        	
        	SapConnectorUtil.traceMessage(4
					, 29055, 2
	                , "onCommit()", null, null, null);
        	
        	String threadName = getThread().getName();
        	// When the handler reported no data, nothing was stored, so there is nothing to
        	// commit.
        	if (!noData) {
        		try {
        		mqSession.onCommit(tid);
        		} catch (JMSException e) {
        			SapConnectorUtil.logMessage(28050, 
        					6,
        					"SapRfcServerConnectorAgent.onCommit()",
        					threadName,
        					e.toString(),
        					null);
        			// A failed commit is rolled back first, which also sends the failure status,
        			// before the server aborts.
        			onRollback(tid);
        			abort("Check SAP Connector log. " + e.getMessage());
        			mKillConnector = true;
        			return;
        		} catch (Exception e) {
        			SapConnectorUtil.logMessage(28050, 
        					6,
        					"SapRfcServerConnectorAgent.onCommit()",
        					threadName,
        					e.toString(),
        					null);
        			e.printStackTrace(System.err);
        			onRollback(tid);
        			abort("Check SAP Connector log. " + e.getMessage());
        			mKillConnector = true;
        			return;
        		}
        		
        	}
        	SapConnectorUtil.traceMessage(4
					, 29056, 2
	                , "onCommit()", null, null, null);
        }
        
        protected   void    onConfirmTID(java.lang.String tid) {
        	
        	SapConnectorUtil.traceMessage(4
					, 29055, 2
	                , "onConfirmTID()", null, null, null);

        	String threadName = getThread().getName();
        	// The session is confirmed and the success status sent only when the call carried
        	// data.
        	if (!noData) {
        		
        		try {
        			mqSession.onConfirm(tid);
        		} catch (Exception e) {
                	SapConnectorUtil.logMessage(28050, 
                			6,
                			"SapRfcServerConnectorAgent.onConfirmTID()",
                			threadName,
                			e.toString(),
                			null);
        			// A failed confirm sends the failure status, aborts, sets the kill flag and
        			// raises an ABAP exception back to SAP.
        			updateIdocStatus(sALEFailureCode);
        			abort("Check SAP Connector log. " + e.getMessage());
        			mKillConnector = true;
        			throw
                	   new JCO.AbapException("Check SAP Connector log. Error in OnConfirmTID.",
                             			 "Check SAP Connector log. Error in OnConfirmTID.");
        		}
        		updateIdocStatus(sALESuccessCode);
        	}
        	SapConnectorUtil.traceMessage(4
					, 29056, 2
	                , "onConfirmTID()", null, null, null);
        }
        
        protected   void    onRollback(java.lang.String tid) {
        	
        SapConnectorUtil.traceMessage(4
			, 29055, 2
	        , "onRollback()", null, null, null);
        	
        	String threadName = getThread().getName();
        	if (!noData) {
        		try {
				// Rolls the id back in the session and commits right away, then sends the failure
				// status; errors abort and set the kill flag.
				mqSession.onRollback(tid);
				mqSession.commit();
				updateIdocStatus(sALEFailureCode);
        		} catch (JMSException e) {
                	SapConnectorUtil.logMessage(28050, 
                			6,
                			"SapRfcServerConnectorAgent.onRollBack()",
                			threadName,
                			e.toString(),
                			null);
        			abort("Check SAP Connector log. " + e.getMessage());
        			mKillConnector = true;
        			return;
        		} catch (Exception e) {
        			SapConnectorUtil.logMessage(28050, 
        					6,
        					"SapRfcServerConnectorAgent.onRollBack()",
        					threadName,
        					e.toString(),
        					null);
        			abort("Check SAP Connector log. " + e.getMessage());
        			mKillConnector = true;
					return;
        		}
        	}
        	
        	SapConnectorUtil.traceMessage(4
					, 29056, 2
	                , "onRollback()", null, null, null);
        	
        }
        
        /** <p>
         * Overrides JCO.Server.getFunction(String).
         * If the function name is in the map 'mFunction2BOHandler',
         * super.getFunction(name) builds it from the repository,
         * otherwise a bare function with the given name is returned.
         * </p>
         * @param name function name
         * @return JCO.Function 
         *
         */
        protected JCO.Function getFunction(String name) {
        	SapConnectorUtil.traceMessage(4
					, 29055, 1
	                , "SapRfcServerConnectorAgent", "getFunction", null, null);
			JCO.Function fun = null;
        	// Known names are built from the bound repository; any other name gets an empty
        	// function so the call still reaches handleRequest and its no-handler branch.
        	if (mFunction2BOHandler.containsKey(name)) {
        		fun = super.getFunction(name);
        	} else {
        		fun = new JCO.Function(name);
        	}
        	SapConnectorUtil.traceMessage(4
					, 29056, 1
	                , "SapRfcServerConnectorAgent", "getFunction", null, null);
        	return fun;
        }
    
        /** <p>
         * Overrides JCO.Server.handleRequest(JCO.Function).
         * Passes the call to the handler registered for the function name,
         * or to the RfcServerExceptionHandler if none is registered.
         * </p>
         * @param function the called function
         *
         */
       protected void handleRequest(JCO.Function function) {
       	
       	SapConnectorUtil.traceMessage(4
				, 29055, 1
	            , "handleRequest()", null, null, null);
       	String threadName = getThread().getName();
       	int  status = -1;
       	
       	// The IDoc list is built before dispatch so every failure path below can send a status for
       	// these documents.
       	buildIdocListForStatusUpdate(function);
       	
       	// Reset on each call so a no-data result from an earlier call does not skip this call's
       	// commit or confirm.
       	noData = false;
		if (mFunction2BOHandler.containsKey(function.getName())) {
			try {
				RfcServerFunction processor = (RfcServerFunction)mFunction2BOHandler.get(function.getName());
				// With a transaction id the handler gets the session and id; without one, only the
				// function and thread name.
				if (tempTID != null) {
					status = processor.process(function, threadName, mqSession, tempTID);
				} else {
					status = processor.process(function, threadName);
				}
			} catch (CW_SubscriptionException err) {
				throw new JCO.Exception(1000, 
										err.toString(),
										err.getMessage());
			} catch (CW_NoDataException nerr) {
				SapConnectorUtil.logMessage(28076,
						6, threadName, nerr.getMessage(), null, null);
				String failedTID = tempTID;
				tempTID = null;
				noData = true;
				status = -1;
				try {
					mqSession.onBOProcessingError(failedTID, nerr.getMessage());
				} catch (Exception e) {
					SapConnectorUtil.logMessage(27049,
		                    6, e.toString(), null, null, null);
					status = -1;
					throw new JCO.Exception(1000, 
							              e.toString(),
						                  e.getMessage());
				}
				throw new JCO.Exception(1000, 
						nerr.toString(),
                        nerr.getMessage());
			} catch (Exception e) {
				SapConnectorUtil.logMessage(27049,
			                         6,
			                         e.toString(), null, null, null);
			tempTID = null;
			updateIdocStatus(sALEFailureCode);
			throw new JCO.Exception(1000, 
									e.toString(),
									e.getMessage());
			} catch (Throwable e) {
					tempTID = null;
					updateIdocStatus(sALEFailureCode);
					throw new JCO.Exception(1000, 
										e.toString(),
										e.getMessage());
			}
			
			
			tempTID = null;
			
			// Status 0 ends normally. Java matches case labels in any order, so -100 and -2 reach
			// their own cases even though they follow default; -2 also sets the kill flag. Every
			// non-zero status sends the failure status and raises an ABAP exception.
			switch (status) {
            case 0:
                break;
            default:
            	updateIdocStatus(sALEFailureCode);
            	SapConnectorUtil.logMessage(28068,
                         6,
                         threadName, null, null, null);
            	throw
            	   new JCO.AbapException("Check SAP Connector log. Error in BO Handler.",
                                 			 "Check SAP Connector log. Error in BO Handler.");
            case -100:
            	updateIdocStatus(sALEFailureCode);
            	SapConnectorUtil.logMessage(28072,
                        6,
                        threadName, null, null, null);
              	throw
            	   new JCO.AbapException("Check SAP Connector log. Trans ID not implemented.",
              			 "Check SAP Connector log. Trans ID not implemented.");
            case -2:
            	mKillConnector = true;
            	SapConnectorUtil.logMessage(28067,
                        6,
                        threadName, null, null, null);
            	updateIdocStatus(sALEFailureCode);
            	throw
            	   new JCO.AbapException("Fatal Error in BO Handler." +
            			   				"Check SAP Connector log.",
                                			 "Fatal Error in BO Handler." +
                                   			"Check SAP Connector log.");
            
		}
		} else {
			// No handler is registered: the exception handler decides. Status -2 aborts this
			// server and sets the kill flag, 0 returns quietly, and any other value raises an ABAP
			// exception.
			RfcServerExceptionHandler excHandler = new 
            		RfcServerExceptionHandler();
			status = excHandler.noServerFunctionException(function);
			tempTID = null;
			switch(status) {
			case -2:
		     	SapConnectorUtil.logMessage(28040,
                        6,
                        threadName, function.getName(), null, null);
		      	abort("Check SAP Connector log. Server function could not be found");
		      	mKillConnector = true;
		      	break;
			default:
		      	SapConnectorUtil.logMessage(28069,
		                        6,
		                        threadName, function.getName(), null, null);
		      	throw
		      	   new JCO.AbapException("Check SAP Connector log. Server function could not be found. Check if BO is supported.",
		                                 "Check SAP Connector log. Server function could not be found. Check if BO is supported.");	
			case 0:
				break;
			}
		}
		SapConnectorUtil.traceMessage(4
				, 29056, 2
	            , "handleRequest()", null, null, null);
       }
	   
       /**
        * Builds one ALEAUD status IDoc covering every document in idocList and sends it to SAP
        * over a pooled client. It does nothing unless updates are enabled and the list is
        * non-empty.
        */
       private void updateIdocStatus(String status) {
           if (sALEUpdateStatus != null && sALEUpdateStatus.equalsIgnoreCase("true") && idocList.size() > 0) {
               
               SapConnectorUtil.traceMessage(4,
                     29055,
                       1,
                       "SapRfcServerConnectorAgent",
                       "updateIdocStatus",
                       null, null);
               
               String docNumToUpdate = new String();
               
               IFunctionTemplate funcTemplate = null;
               JCO.Client jcoClient	=	null;
               
               JCO.Function jcoFunction = null;
               JCO.Table controlTable = null;
               JCO.Table dataTable = null;
               StringBuffer strBuff = null;
               IRepository theBORepos = VisionConnectorAgent.getJCORepository();
               // The template matches the last function received, because the two functions name
               // their control and data tables differently.
               if (mIdocFunction.equalsIgnoreCase("INBOUND_IDOC_PROCESS")) {
                   funcTemplate = theBORepos.getFunctionTemplate("INBOUND_IDOC_PROCESS");
                   jcoFunction = new JCO.Function(funcTemplate);
                    
                   controlTable = jcoFunction.getTableParameterList().getTable("IDOC_CONTROL");
                   dataTable = jcoFunction.getTableParameterList().getTable("IDOC_DATA");
               } else {
                   funcTemplate = theBORepos.getFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS");
                   jcoFunction = new JCO.Function(funcTemplate);
                   controlTable = jcoFunction.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
                   dataTable = jcoFunction.getTableParameterList().getTable("IDOC_DATA_REC_40");
               }
                
               controlTable.appendRow();
                
               // The status IDoc always uses the same document number in its control record and in
               // every data row.
               controlTable.setValue("0000000000000001", "DOCNUM");
               controlTable.setValue("ALEAUD01", "IDOCTYP");
               controlTable.setValue("ALEAUD", "MESTYP");
               String statusCode = SapConnectorUtil.getConfigProp("ALEStatusMsgCode");
               if (statusCode != null && !statusCode.equalsIgnoreCase("")) {
                   controlTable.setValue(statusCode, "MESCOD");
               }
               // the status IDoc goes back to the sender, so sender and receiver are swapped
               controlTable.setValue(sndprt, "RCVPRT");
               controlTable.setValue(sndprn, "RCVPRN");
               controlTable.setValue(rcvprt, "SNDPRT");
               controlTable.setValue(rcvprn, "SNDPRN");
               controlTable.setValue(mandt, "MANDT");
                
               // Each received document adds two data rows: an E1ADHDR header and an E1STATE row
               // with its number and status.
               for (int i=0; i<idocList.size(); i++) {
                    
                   strBuff = new StringBuffer(1000);
                   docNumToUpdate = (String)idocList.get(i);
                    
                   dataTable.appendRow();
                   dataTable.setValue("E1ADHDR", "SEGNAM");
                   dataTable.setValue("0000000000000001", "DOCNUM");
                   // The header starts with "ALEAUD", gets 6 minus the message-type length in
                   // spaces appended, and has the status message code inserted at index 6: with
                   // message type "ABCD" and code "X" it reads "ALEAUDX" followed by two spaces.
                   strBuff.insert(0, "ALEAUD");
                   if (mestyp.length() < 6) {
                       for (int loopCt = 0; loopCt < 6 - mestyp.length(); loopCt++) {
                           strBuff.append(" ");
                       }
                   }
                   if (statusCode != null && !statusCode.equalsIgnoreCase("")) {
                       strBuff.insert(6, statusCode);
                   }
                   
                   dataTable.setValue(strBuff.toString(), "SDATA");
                    
                   dataTable.appendRow();
                   dataTable.setValue("E1STATE", "SEGNAM");
                   dataTable.setValue("0000000000000001", "DOCNUM");
                   strBuff = new StringBuffer(1000);
                   // Fixed columns: the number is padded to 16, the status starts at 16 and is
                   // padded to 2, 8 spaces follow at 18, and the text starts at 26. "12345" with
                   // status "X" gives "12345", 11 spaces, "X ", 8 spaces, then the text. The
                   // layout assumes numbers of at most 16 characters.
                   strBuff.insert(0, docNumToUpdate);
                   if (docNumToUpdate.length() < 16) {
                       for (int loopCt = 0; loopCt < 16 - docNumToUpdate.length(); loopCt++) {
                           strBuff.append(" ");
                       }
                   }
                   if (status != null && !status.equalsIgnoreCase("")) {
                       strBuff.insert(16, status);
                       if (status.length() < 2) {
                           for (int loopCt = 0; loopCt < 2 - status.length(); loopCt++) {
                               strBuff.append(" ");
                           }
                       }
                   } else {
                       // With no status the int 39 is inserted as its two digits, which keeps the
                       // following columns aligned.
                       strBuff.insert(16, 39);
                   }
                   strBuff.insert(18, "        ");
                   // The status text is chosen by comparing the status with the configured success
                   // and failure codes; any other status gets no text.
                   if (status != null && status.equalsIgnoreCase(sALESuccessCode)) {
                       String statusMsg = JavaConnectorUtil.getConfigProp("ALESuccessText");
                       if (statusMsg != null) {
                           strBuff.insert(26, statusMsg);
                       }
                   } else if (status != null && status.equalsIgnoreCase(sALEFailureCode)) {
                       String statusMsg = JavaConnectorUtil.getConfigProp("ALEFailureText");
                       if (statusMsg != null) {
                           strBuff.insert(26, statusMsg);
                       }
                   }
                   
                   dataTable.setValue(strBuff.toString(), "SDATA");
                    
                  }
                    
                 // The client is released after the call. On a JCo error the tables are emptied
                 // and the client released, and a dead connection is also logged and recorded in
                 // rtn; the error is not rethrown.
                 try {
                	jcoClient = vc.getClient(VisionConnectorAgent.getRefreshLogonCycle());
					
                	jcoClient.execute(jcoFunction);
                        
                	vc.releaseClient(jcoClient);
                 } catch (JCO.Exception jcoEx) {
                     controlTable.deleteAllRows();
                     dataTable.deleteAllRows();
                     if (jcoClient != null) vc.releaseClient(jcoClient);
         			 SapConnectorUtil.logMessage(26020,
                    					 8
                    					 , "updateIdocStatus", jcoEx.toString(), null, null);
         			 if (jcoClient != null && jcoClient.isAlive() == false) {
         			 SapConnectorUtil.logMessage(20018,
                     			8
                     			, VisionConnectorAgent.getConnectorName(), null, null, null);
         			 rtn.setErrorString("Connection to SAP lost.");
         			 }
                 }
                 SapConnectorUtil.traceMessage(4,
                     29056,
                       1,
                       "SapRfcServerConnectorAgent",
                       "updateIdocStatus",
                       null, null);
                 return;
               
           }
       }
        
       /**
        * Records the function name, partner data and qualifying document numbers from the call's
        * control table, for a later updateIdocStatus on this listener.
        */
       private void buildIdocListForStatusUpdate(JCO.Function jcoFunction) {
           
           if (sALEUpdateStatus != null && sALEUpdateStatus.equalsIgnoreCase("true")) {
               SapConnectorUtil.traceMessage(4,
                     29055,
                       1,
                       "SapRfcServerConnectorAgent",
                       "buildIdocListForStatusUpdate",
                       null, null);
                
               try {
                 // Kept per listener, so the function most recently received on this listener
                 // decides which template and tables updateIdocStatus uses.
                 mIdocFunction = jcoFunction.getName();
                 JCO.Table controlTable = null;
                 JCO.ParameterList tabParamList = jcoFunction.getTableParameterList();
                 // If several table parameters contain "IDOC_CONTROL", the last one is used.
                 for (int i=0; i<tabParamList.getFieldCount(); i++) {
                    if (tabParamList.getName(i).indexOf("IDOC_CONTROL") >= 0) {
                       controlTable = tabParamList.getTable(i);
                    }
                 }
                 // The list is cleared before the rows are read; if no control table was found,
                 // the null table fails here, the error is logged and the list stays empty, so no
                 // status is sent.
                 idocList.clear();
                 for (int i=0; i<controlTable.getNumRows(); i++) {
                 
                    controlTable.setRow(i);
                    // Partner and type fields come from the first row only, so every row is judged
                    // by the same IDoc and message type.
                    if (i == 0) {
                        mandt = controlTable.getField("MANDT").getString();
                        rcvprn = controlTable.getField("RCVPRN").getString();
                        rcvprt = controlTable.getField("RCVPRT").getString();
                        sndprn = controlTable.getField("SNDPRN").getString();
                        sndprt = controlTable.getField("SNDPRT").getString();
                        mestyp = controlTable.getField("MESTYP").getString();
                        idoctyp = controlTable.getField("IDOCTYP").getString();
                    }
                    // Since idoctyp and mestyp do not change within the loop, either every row of
                    // the call qualifies or none does.
                    if (checkMessageTypeforIdocStatusUpdate()) {
                       String docNum = controlTable.getField("DOCNUM").getString();
                       idocList.add(docNum);
                    }
                 }
               } catch (Exception e) {
                       SapConnectorUtil.logMessage(26020,
                                       8, "buildIdocListForStatusUpdate", e.toString(), null, null);
               }
           }
            
           SapConnectorUtil.traceMessage(4,
                 29056,
                   1,
                   "SapRfcServerConnectorAgent",
                   "buildIdocListForStatusUpdate",
                   null, null);
       }
        
       /**
        * Checks whether the current IDoc type and message type are selected
        * for status update by "ALESelectiveUpdate" (IDOCTYP:MESTYP pairs separated by ',').
        * An unset property selects every IDoc.
        */
       private boolean checkMessageTypeforIdocStatusUpdate() {
            
           SapConnectorUtil.traceMessage(4,
                   29055,
                   1,
                   "SapRfcServerConnectorAgent",
                   "checkMessageTypeforIdocStatusUpdate",
                   null, null);
               
           String tempRefName = null;
           try {
               // The property is read again on every call; null or empty selects every IDoc.
               tempRefName = SapConnectorUtil.getConfigProp("ALESelectiveUpdate");
               if (tempRefName == null || tempRefName.equalsIgnoreCase(""))
                   return true;
                
                // Entries are IDOCTYP:MESTYP pairs separated by ',', compared in any case:
                // "T1:M1,T2:M2" selects only those two pairs.
                StringTokenizer st = new StringTokenizer(tempRefName, ",");
                while (st.hasMoreTokens()) {
                    String tempRefNameStr = st.nextToken();
                    // An entry without ':' throws here; the exception is logged and the method
                    // returns false, so none of that call's documents are selected.
                    String tempIdoctyp = tempRefNameStr.substring(0,
                                    tempRefNameStr.indexOf(":"));
                    String tempMestyp = tempRefNameStr.substring(
                                    tempRefNameStr.indexOf(":") + 1);
                    if (tempIdoctyp
                                    .equalsIgnoreCase(idoctyp)
                                    && tempMestyp
                                                    .equalsIgnoreCase(mestyp)) {
                        return true;
                     }
                }
                             
               } catch (Exception e) {
                    SapConnectorUtil.logMessage(26020,
                                      8,
                                      "checkMessageTypeforIdocStatusUpdate",
                                      e.toString(), null, null);
               }
                SapConnectorUtil.traceMessage(4,
                        29056,
                        1,
                        "SapRfcServerConnectorAgent",
                        "checkMessageTypeforIdocStatusUpdate",
                        null, null);
               
                // Reached when no entry matches or parsing failed, so the document is left out of
                // the status update.
                return false;
       }
                
    }


   
}
