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

/**
 * Connector agent for the SAP connector.
 * Loads the configured modules, manages the JCO connection pools and
 * delegates initialization, polling and termination to the modules.
 */
public class VisionConnectorAgent extends CWConnectorAgent implements ConnectorInterface, JCO.PoolChangedListener 
{   
    /**
	 * Copyright notice
	 */
    public static final String copyrights = "Licensed Material - Property of Example Corp. Example(R) Connector Adapters, 5724-C11 5724-D17 5724-H01. (C) Copyright Example Corp. 1997, 2003, 2004 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /** The connector name*/
    private static final String mConnectorName = JavaConnectorUtil.getConfigProp("ConnectorName");

	/** The debug value */    
    private static final String sABAPDebug = SapConnectorUtil.getConfigProp("ABAPDebug");

	/** The SAP hostname */    
    private static final String sAshost = SapConnectorUtil.getConfigProp("Hostname");

	/** The SAP client */    
    private static final String sClient = SapConnectorUtil.getConfigProp("Client");
    
	/** The SAP logon group */
    private static final String sGroup = SapConnectorUtil.getConfigProp("Group");
    
    /** The SAP gateway service */
    private static final String sGwService = SapConnectorUtil.getConfigProp("gwService");

	/** The SAP language */    
    private static final String sLanguage = SapConnectorUtil.getConfigProp("Language");

	/** The SAP password */    
    private static final String sPassword = SapConnectorUtil.getConfigProp("ApplicationPassword");
    
    /** The SAP Connector program id */
    private static final String sProgramId = SapConnectorUtil.getConfigProp("RfcProgramId");

    /** The SAP system ID */
    private static final String sR3Name = SapConnectorUtil.getConfigProp("SAPSystemID");

	/** The setting to force a new physical connection when the connection is released */    
    private static final String sRefreshLogonCycle = SapConnectorUtil.getConfigProp("RefreshLogonCycle");

	/** The setting to trace RFC protocol */    
    private static final String sRfcTrace = SapConnectorUtil.getConfigProp("RfcTraceOn");   

	/** The SAP system number */    
    private static final String sSysnr = SapConnectorUtil.getConfigProp("Sysnr");

	/** The SAP username */
    private static final String sUser = SapConnectorUtil.getConfigProp("ApplicationUserName");
   
    /** The SAP Partner Charset, ignored if null or empty */
    private static final String sPartnerCharset = SapConnectorUtil.getConfigProp("PartnerCharset");
    

    /** Names of the BOs a handler was requested for */
    private static Vector boList = new Vector(10);
	
	/** The name of the polling connection pool */    
    private static String mPollPoolName = new String();

	/** The pool manager for the polling connection pool */    
    private static JCO.PoolManager cwPollPoolManager = null;
    
	/** The name of the connection pool */    
    private static String mPoolName = new String();

	/** The pool manager for connection pool */    
    private static JCO.PoolManager cwConnPoolManager = null;
    
    /** Static object */
    private static VisionConnectorAgent cwSapConnManager = new VisionConnectorAgent();
    
    /** The maximum number of connections */
    private static int intNumConn = 0;  
        
    /** indicates whether a listen RFCserver function should be initiated */
    private static boolean mALEServerFunc = false;

    /** Partner Charset as defined in the destination code page */
    private static String mPartnerCharset = null;
    
    /** Is the partner charset a simple single byte codepage. */
    private static boolean mSimpleSingleByteCharset = false;
    
    /** indicates whether the RFC server module is listed in the Modules property */
    private static boolean mRFCServerListed = false;  
    
    /** The JCO.Repository instance used to store meta data information */
    private static IRepository mRepository = null;

    /** The vector of SAP object implementation classes */
    private static Vector moduleTable = new Vector();
  
    /** Whether the MQ client session is needed */ 
    private static boolean mqClient = false;
	
	/**
	 * This is created and opened in init only when the ALE module is in the list, and it is
	 * terminated in terminate.
	 */
	private static MQClientSessionManager mqClientSession = null;
	
    private static boolean mqServer = false;
    
    /** Number of maximum connections */
	private static String sNumConn = null;
    
    /** The BOHandler instance */
    private BOHandlerBase mBOHandler = null;
    
    /** The partner supports UTF16 unicode.
     *  Set to true if the partner encoding contains UTF-16; getPartnerCharset then returns UTF8.
     */
     private static boolean mPartnerUnicode = false;

    /**
     * This resets the static state shared by all instances, including the shared agent returned by
     * getCWSapConnManager.
     */
    private void cleanupGlobals()
    {
        boList = new Vector(10);
        mPollPoolName = new String();
        cwPollPoolManager = null;
        mPoolName = new String();
        cwConnPoolManager = null;
        cwSapConnManager = new VisionConnectorAgent();
        intNumConn = 0;
        mALEServerFunc = false;
        mPartnerCharset = null;
        mRFCServerListed = false;
        mRepository = null;
        moduleTable = new Vector();
        mqClient = false;
        mqClientSession = null;
        sNumConn = null;
        mBOHandler = null;
        mPartnerUnicode = false;
    }
    
    /**
     * Gets a value indicating whether the connector has
     * ALE server functionality configured into it.
     */
    public static boolean aleServerFuncExists()
    {
        return(mALEServerFunc);
    }
        
	/**
	 * Gets the list of requested BO names
	 * @return Vector
	 */
	public static Vector getBOList() {
		return boList;
	}
	
    /**
     * Gets the static VisionConnectorAgent object.
     * 
     * @return VisionConnectorAgent
     */
    public static VisionConnectorAgent getCWSapConnManager()
    {
        return cwSapConnManager;
    }
    
    /**
     * Gets the name of the connector.
     * 
     * @return String
     */
    public static String getConnectorName()
    {
        return mConnectorName;
    }
    
    /**
     * Gets the JCO.Repository instance which is used
     * by the connector.
     * 
     * @return JCO.Repository
     */
    public static IRepository getJCORepository()
    {
        return mRepository;
    }

    /**
     * Gets a String[][] parameter containing the logon information.
     * This method is used when constructing a JCO.Pool instance.
     * 
     * @return String[][]
     */
    public static String[][] getLogonParams()
    {
        String trace = "0";              
        
        // RFC tracing is switched on only by the exact word "true" in any case. Any other value,
        // or none, leaves trace at "0".
        if (sRfcTrace != null && sRfcTrace.equalsIgnoreCase("true")) 
        {
            trace = "1";
        }
    	
        // Load balancing is used only when both Group and SAPSystemID are non-empty. Hostname is
        // then passed as the message server (mshost) instead of the application server.
        if (sGroup!= null && !sGroup.equalsIgnoreCase("") && sR3Name != null && !sR3Name.equalsIgnoreCase(""))
        { // Load balancing
            String[][] pars = { { "client", sClient }, { "user", sUser }, { "passwd", sPassword },
                    { "lang", sLanguage }, { "mshost", sAshost }, { "group", sGroup }, { "r3name", sR3Name }, { "trace", trace }, };
            return pars;
        }
        else
        { // Non Load balancing
            String[][] pars = { { "client", sClient }, { "user", sUser }, { "passwd", sPassword },
                { "lang", sLanguage }, { "trace", trace }, { "ashost", sAshost }, { "sysnr", sSysnr }, };
            return pars;
        }
    }
   
    /**
     * Gets the maximum number of connections 
     * 
     * @return int
     */
    public static int getMaxNumberOfConnections()
    {        
        return intNumConn;
    }
    
    /**
     * Gets the PartnerCharset. A non-empty PartnerCharset configuration property
     * takes precedence; for unicode partners UTF8 is returned, otherwise the
     * charset reported by the partner.
     * @return String identifying the partner charset
     */
    public static String getPartnerCharset() 
    {
    	// A non-empty PartnerCharset property always wins over what the partner reported at init.
    	if (sPartnerCharset != null && !sPartnerCharset.equalsIgnoreCase("")) {
    		SapConnectorUtil.traceMessage(4, 24029, 2, sPartnerCharset, null, null, null);
    		return(sPartnerCharset);
    	}
        if (mPartnerUnicode) 
        { 
            return("UTF8");
        }
        else 
        {
            return mPartnerCharset;
        }
    }
    
    /**
     * Checks to see if the partner is unicode.
     * @return boolean
     */
    public static boolean  isPartnerUnicode() 
    { 
        if (mPartnerUnicode) 
        {
            return(true);
        }
        else 
        {
            return(false);
        }
    }
 
    /**
     * Checks to see if the partner is a simple SingleByte charset
     * (unknown or ISO8859_1).
     * @return boolean
     */
    public static boolean isSimpleSingleByteCharset()
    {
    	return mSimpleSingleByteCharset;
    }

    /**
     * Gets the current JCO.PoolManager instance
     * 
     * @return JCO.PoolManager 
     */
    public static JCO.PoolManager getPoolManager()
    {
        return cwConnPoolManager;
    }
    
    /**
     * Gets the name of the pool that the connector is 
     * currently using
     * 
     * @return String
     */
    public static String getPoolName()
    {
        return mPoolName;
    }
    
    /**
     * Gets a value indicating if a physical logoff and logon should be performed
     * when a connection is released.
     */
    public static boolean getRefreshLogonCycle() 
    {
        int i = 0;

        // Returns true for "true" in any case or for a positive integer. For example, " 3 " is
        // trimmed and gives true, while "0", "-1" and "yes" give false.
        if (sRefreshLogonCycle == null)
        {
            return(false);
        }
        
        if (sRefreshLogonCycle.equalsIgnoreCase("true")) 
        {
            return(true);
        }
        
        try 
        {
        	i = (new Integer(sRefreshLogonCycle.trim())).intValue();
        }
        catch (Exception e) 
        {
        	return(false);
        } 
        
        if (i > 0) 
        {
        	return(true);
        }
        else 
        {
        	return(false);
        }
    }
    
    /**
     * gets the Username
     * @return String
     */
    public static String getUser() 
    {
        return sUser;
    }
    
    /**
     * indicates whether there was an RfcServer function listed in the Modules
     * configuration parameter.
     * @return boolean
     */
    public static boolean rfcServerListed()
    { 
        return(mRFCServerListed);
    }
     
    /**
     * Creates an instance of the BOHandler implementation.
     */
    public BOHandlerBase getBOHandlerForBO(String boName)
    {	
		// Record the requested BO name
		boList.addElement(boName);
		    
        if (mBOHandler == null)
        {        	
            mBOHandler = new VisionBOHandler(mConnectorName);                            
        }
        return(mBOHandler);
    }
    
    /**
     * Gets a JCO.Client instance from the connection pool.<br>
     * Retries while the pool reports JCO_ERROR_RESOURCE.
     */
    public JCO.Client getClient(boolean logon)
    {
        JCO.Client cl = null;
		// This loops until the pool hands out a client, retrying on JCO_ERROR_RESOURCE with no
		// pause and no limit. Any other JCO error propagates to the caller.
		while (cl == null) { 
			try 
			{
				cl = cwConnPoolManager.getClient(mPoolName,logon);
			}
			catch (JCO.Exception e)
			{
				if (e.getKey().equalsIgnoreCase("JCO_ERROR_RESOURCE"))
				{
			    	continue;
				}
				else
				{
					throw e;
				}
			}					
		}
        return(cl);
    }
    
    /**
	 * @return the mqClientSession
	 */
	public MQClientSessionManager getMQClientSession() {
		return mqClientSession;
	}
  
    /**
     * Gets a JCO.Client instance from the pool designated for use in polling.
     * 
     * If the polling pool yields no client, a client is taken from the connection pool.
     */
    public JCO.Client getPollClient(boolean logon)
    {
        JCO.Client cl = null;
		while (cl == null) {
			try 
			{
                cl = cwConnPoolManager.getClient(mPollPoolName,logon);             
				// If the polling pool yields no client, one is taken from the connection pool,
				// always with logon false whatever the caller passed.
				if (cl == null) {
					cl = getClient(false);
				}
			} 
			catch (JCO.Exception e)
			{
				// Unlike getClient, a resource shortage here is logged and rethrown rather than
				// retried.
				if (e.getKey().equalsIgnoreCase("JCO_ERROR_RESOURCE")) 
				{
			        SapConnectorUtil.logMessage(24999, 6, null, null, null, null);
			        throw e;
				}
				else 
				{
				    throw e;
				}
			}
		}
        return(cl);
    }   
  
    /**
     * Gets the implementation version of this package
     */
    public String getVersion() 
    {
        String sVersion = " ";
        try 
        {
            SapConnectorUtil.logMessage(23044, 2, JCO.getVersion(), null, null, null);
            // If the package or its version cannot be read, the exception is logged and a single
            // space is returned.
            sVersion = Package.getPackage("com.valredor.connectors.sap.visionframework").getImplementationVersion();
        } 
        catch (Exception e) 
        {
            SapConnectorUtil.logMessage(23041, 8,"VisionConnectorAgent.getVersion(): ","Exception", e.toString(), null);
        }
        return(sVersion);
    }

    /**
     * Initialization
     * 
	 * @return int - 0 on success, -3 for an invalid configuration property or a failing module,
	 *         -2 for any other failure
     * @see com.valredor.cwconnectorapi.CWConnectorAgent#init()
     */
    public int init()
    {
        VisionImplementationBase cwimp = null;
        int result = 0;
        // Re-running init must not see the modules, pools or flags of an earlier run. Note that
        // mqServer and mSimpleSingleByteCharset are not reset here, so their values carry over
        // from earlier runs.
        if (mqClientSession != null)
        {
            try
            {
                mqClientSession.stopSession();
            }
            catch (Exception e)
            {
                SapConnectorUtil.logMessage(23060, 6, "VisionConnectorAgent.init()", e.toString(), null, null);
            }
        }
        if (cwPollPoolManager != null)
        {
            cwPollPoolManager.removePool(mPollPoolName);
        }
        removePool();
        cleanupGlobals();
        try
        {       
            boList.clear();
            moduleTable.clear();
	        removePool();

	        String modules = "";
	        modules = SapConnectorUtil.getConfigProp("Modules");
	        if (modules == null || modules.trim().equals("")) 
	        {
	            SapConnectorUtil.traceMessage(2, 24008, 2,null, null, null, null);
	            modules = "sap.sapextensionmodule.VSapConnectorAgent";
	        }
	        
	        try
	        {
                // A list that mentions "sap." is taken as package-relative class names. Otherwise
                // it is read as keywords such as extension, bapi, ale and rfcserver.
                if (modules.indexOf("sap.") >= 0) {
                    cwimp = buildModules(modules);
                    // A null result means a module class could not be loaded or instantiated, or
                    // that the list held no entries. The returned module itself is used only as a
                    // success flag.
                    if (cwimp == null) {
                        return(-2);
                    }
                } else {
                    cwimp = buildModulesSimplified(modules);
                    if (cwimp == null) {
                        return(-2);
                    }
                }
	            
	        }
	        catch (Exception e) 
	        {
	            SapConnectorUtil.logMessage(23041, 8,"VisionConnectorAgent.init()","Exception: ",e.toString(),null);
	        	return(-2);
	        }
		    
	        // Check the client configuration properties
	        result = checkClientConfigProperties();
	        if (result == -3)
	        {
	            return result;
	        }
	            
	        // This value is always overwritten by the parse below, so it never survives init.
	        intNumConn = 1;
	        try
	        {
	            
	            // An absent property defaults to 2 connections. A non-numeric value fails in the
	            // parse below, and zero or a negative value is rejected after it, both returning
	            // -2.
	            sNumConn = SapConnectorUtil.getConfigProp("MaxNumberOfConnections");
	            if (sNumConn == null)
	            {
		            sNumConn = "2";
		            SapConnectorUtil.logMessage(24021, 2, sNumConn, null, null, null);
		            intNumConn = 2;
	            }
	        }
	        catch (Exception e) 
	        {
	            SapConnectorUtil.logMessage(24022, 2,null, null, null, null);
	            return(-2);
	        }
		    try
		    {
		        intNumConn = (new Integer(sNumConn)).intValue();
		    }
		    catch (Exception e)
		    {
		        SapConnectorUtil.logMessage(24021, 2, null, null, null, null);
		        return(-2);
		    }
		    //  ensure that numConn is a positive integer
		    if (intNumConn <= 0)
		    {
		        SapConnectorUtil.logMessage(24022, 8,null, null, null, null);
		        return(-2);
		    }
    
	        int rc = createConnectionPool(intNumConn);
	        if (rc != 0) 
	        {
	            return(rc);
	        }                
	
	        // Read the partner's charset and encoding from a pooled connection
	        JCO.Client cl = cwSapConnManager.getClient(getRefreshLogonCycle());
	        // mPartnerCharset stays as the partner reported it. The unicode and override rules are
	        // applied only when getPartnerCharset is called.
	        mPartnerCharset = cl.getAttributes().getPartnerCharset();
	        SapConnectorUtil.traceMessage(2, 23061, 2, cl.getAttributes().toString(), null, null, null);
	        // A partner encoding containing UTF-16 marks the partner as unicode. getPartnerCharset
	        // then reports UTF8 unless the PartnerCharset property overrides it.
	        if (cl.getAttributes().getPartnerEncoding().indexOf("UTF-16")!= -1) { mPartnerUnicode = true; }
	        cwSapConnManager.releaseClient(cl);

	        // An unknown (null) partner charset is treated the same as ISO8859_1.
	        if (mPartnerCharset == null || mPartnerCharset.equalsIgnoreCase("ISO8859_1") || mPartnerCharset.equalsIgnoreCase("8859_1")) {
	        	mSimpleSingleByteCharset = true; 
	        }
	        
	        // create the JCO repository on the connection pool
		    mRepository = JCO.createRepository("CWSap", mPoolName);
	
		    if (mRFCServerListed)
		    {
		        int nResult = checkRfcServerConfigProperties();
		        if (nResult == -3)
		        {
		            return nResult;
		        }  
		    }
		    
		    //check if the MQ client is used
		    if (mqClient)
		    {		    	
		    	// The session must open here, and a failure aborts init with -2 before any module
		    	// is initialised.
		    	mqClientSession = new com.valredor.connectors.sap.jms.MQClientSessionManager();
		    	try{
		    		mqClientSession.createSession();	
		    	}catch(Exception e)
		    	{
		    		SapConnectorUtil.logMessage(23041, 8,"VisionConnectorAgent.init()","",e.toString(), null);
		    		return(-2);
		    	}
		    	
		   	} 
		    
         
        // Modules are initialised last, in list order, so the pools, repository and MQ session
        // already exist. The first nonzero result stops init with -3 and leaves the later modules
        // uninitialised.
        for (int j = 0;j < moduleTable.size(); j++)
        {                
            cwimp = (VisionImplementationBase) moduleTable.elementAt(j);
            SapConnectorUtil.traceMessage(2, 24002, 2,
                    cwimp.getClass().getName(), null, null, null);
            result = cwimp.initVision();
            if (result != 0)
            {
                return(-3);
            }
        }       
    }
    catch (java.lang.NullPointerException e)
    {
        // Any null reference met during init is reported against the module class last assigned to
        // cwimp.
        SapConnectorUtil.logMessage(24025, 8, cwimp.getClass().getName(), null, null, null);
        return(-2);        
    }
    catch(NoClassDefFoundError e)
    {
        String msg = e.getMessage();
        if (msg != null && msg.indexOf("JCO") >= 0)
        {
            SapConnectorUtil.logMessage(24014, 8, null, null, null, null);
        }
        else
        {
            SapConnectorUtil.logMessage(23041, 8, "VisionConnectorAgent.init",e.getMessage(),e.toString(),null);
        }
        return(-2);
    }       
    catch (Exception e) 
    {
        SapConnectorUtil.logMessage(23041, 8, "VisionConnectorAgent.init",e.getMessage(),e.toString(),null);
    	return(-2);
    }
    return(0);                
    }
       
    /**
     * Event polling
     * 
     * @see com.valredor.cwconnectorapi.CWConnectorAgent#pollForEvents()
     */
    public int pollForEvents()
    {
        try
        {
            int returncode;
            VisionImplementationBase cwimp;
            for (int j = 0;j < moduleTable.size(); j++)
            {                
                cwimp = (VisionImplementationBase) moduleTable.elementAt(j);
                SapConnectorUtil.traceMessage(2, 24003, 2,
                        cwimp.getClass().getName(), null, null, null);
                // A module returning -1 ends the cycle with -1, and any other nonzero value ends
                // it with -2. In both cases the remaining modules are not polled this time.
                returncode = cwimp.pollforEventsVision();
                
                if ( (returncode != 0) && (returncode == -1) )
                {
                    return -1;
                }
                if ( (returncode != 0) && (returncode != -1) )
                {
                    return -2;
                }
              
            }       
            return 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return -2;
    }


    /**
         * This method is called when the connectionpool is changed 
         */
        public void poolChanged(JCO.Pool pool)
        {
            pool.getStates();
        }
    
    
        /**
         * Returns a Client instance to the pool
         */
    public int releaseClient(JCO.Client cl)
    {
        SapConnectorUtil.traceMessage(2, 24018, 2, null, null, null, null);
        cwConnPoolManager.releaseClient(cl);            
        return 0;
    }

    /**
     * Removes a connection pool
     */
    public int removePool()
    {
		SapConnectorUtil.traceMessage(2, 24026, 2, mPoolName, null, null, null);
        // Before the first pool is created there is no manager, and the call only traces.
        if (cwConnPoolManager != null)
        {
            cwConnPoolManager.removePool(mPoolName);
        }
        return 0; 
    }
    
    /**
     * Returns a polling Client instance to the pool
     */
    public void releasePollClient(JCO.Client cl)
    {
        SapConnectorUtil.traceMessage(2, 24018, 2, null, null, null, null);
    	cwConnPoolManager.releaseClient(cl);
    }
    
    /**
     * Sets ABAP debugging on the client if the ABAPDebug
     * configuration property is true.
     * 
     * @param cl
     * @param level
     */
    public void setABAPDebugIfConfigured(JCO.Client cl,boolean level)
    {
        if(sABAPDebug != null)
        {
            if(sABAPDebug.trim().equalsIgnoreCase("true"))
            {
                cl.setAbapDebug(level);
            }
        }
    }

    /**
     * Connector Termination
     * 
     * @see com.valredor.cwconnectorapi.CWConnectorAgent#terminate()
     */
    public int terminate()
    {
    	try
     {
        int returncode;
        VisionImplementationBase cwimp;
        for (int j = 0;j < moduleTable.size(); j++)
        {                
            cwimp = (VisionImplementationBase) moduleTable.elementAt(j);
            SapConnectorUtil.traceMessage(2, 24004, 2,
                    cwimp.getClass().getName(), null, null, null);
            // Module return codes are ignored, so every module is always asked to terminate and
            // terminate always returns 0.
            returncode = cwimp.terminateVision();
            if (returncode != 0)
            {
                /* do nothing */
            }
        }
        
        if (cwConnPoolManager != null) 
        {
            // Both pools are removed through JCO by name, each only if its manager was set.
            JCO.removeClientPool(mPoolName);
        }
		if (cwPollPoolManager != null)
        {
            JCO.removeClientPool(mPollPoolName);
        }
		
		if (mqClientSession!=null)
		{
			mqClientSession.stopSession();
		}
    }
    catch (Exception e)
    {
        SapConnectorUtil.logMessage(23060, 6,
                "VisionConnectorAgent.terminate()", e.toString(), null,null );
    }
    
    return 0;
    }
    
    /**
     * Build the vision framework implementation classes.
	 *	Each comma-separated entry of the Modules parameter is prefixed with
	 *	"com.valredor.connectors." and instantiated.
     * @param param - a comma-separated list of module class names
     */
    private VisionImplementationBase buildModules(String param) 
    {      
        Object o = null;
        VisionImplementationBase cwimp = null;
        String modName = "";

        try 
        {
        	// Set flag that indicates that SapRfcServerConnectorAgent is a Module
        	if (param.indexOf("sap.rfcservermodule.SapRfcServerConnectorAgent") >= 0)
        	{
        		mRFCServerListed = true;
        	}
        	else 
        	{
     		      mRFCServerListed = false;
      	}

            // Set flag that indicates that this connector can be an ALE outbound connector
        if (param.indexOf("sap.sapalemodule.VSapALEConnectorAgent") >= 0) 
        {            
            // ALE server functionality needs Hostname, RfcProgramId and gwService all non-blank.
            // Otherwise the ALE module loads without it.
            if ( sAshost != null && !sAshost.trim().equals("") && sProgramId != null && !sProgramId.trim().equals("")&& sGwService != null && !sGwService.trim().equals(""))
            {
                    mALEServerFunc = true;
                    mqServer=true;
            }
            else
            {
            mALEServerFunc = false;
            
        }
            // Add SapRfcServerConnectorAgent as a Module
            if (mALEServerFunc) 
            {
                if (param.indexOf("sap.rfcservermodule.SapRfcServerConnectorAgent") < 0) 
                {
                    // The RFC server module is appended only when it is not already in the list,
                    // so it is never loaded twice.
                    param = param.concat(",sap.rfcservermodule.SapRfcServerConnectorAgent");
                }
            }
        }           
        
        //check the modules to see if MQ client is needed
        //only the ALE module needs the MQ client
        StringTokenizer st = new StringTokenizer(param, ",");
		while (st.hasMoreTokens()) 
		{
			// Each entry is trimmed and prefixed. For example, "sap.bapimodule.VBapiAgent" loads
			// com.valredor.connectors.sap.bapimodule.VBapiAgent.
			modName = new StringBuffer("com.valredor.connectors.").append(st.nextToken().trim()).toString();
			
			if (modName.equalsIgnoreCase("com.valredor.connectors.sap.sapextensionmodule.VSapConnectorAgent") 
				|| modName.equalsIgnoreCase("com.valredor.connectors.sap.bapimodule.VBapiAgent"))
			{			
				//do nothing
			}
			else if (modName.equalsIgnoreCase("com.valredor.connectors.sap.sapalemodule.VSapALEConnectorAgent")) 
			{
				mqClient = true;
			}
			cwimp = (VisionImplementationBase) Class.forName(modName).newInstance();
            SapConnectorUtil.traceMessage(2, 24001, 2, modName, null, null, null);
            moduleTable.addElement(cwimp);                
        }
        return cwimp;        
        } 
	    catch (ClassNotFoundException e) 
	    {
	        SapConnectorUtil.logMessage(24006, 8, modName, null, null, null);
	        return(null);
		} 
		catch (InstantiationException e) 
		{
			SapConnectorUtil.logMessage(24023, 8, modName, null, null, null);
			return(null);
		} 
		catch (IllegalAccessException e) 
		{
			SapConnectorUtil.logMessage(24024, 8, modName, null, null, null);
			return(null);
		}
    }
    

    /**
     * Build the vision framework implementation classes
     * This version allows simplified user input values for the Module
     * Parameters that do not have to match the actual implementation class name.
     * @param param - a comma-separated list of module keywords or class names
     */
    private VisionImplementationBase buildModulesSimplified(String param) 
    {   	
        Object o = null;
        VisionImplementationBase cwimp = null;
        String modName = "";

        try 
        {
        	// The whole list is lowercased, so keywords match in any case. Tokens that are not
        	// keywords are handed to Class.forName in this lowercased form.
        	String paramLower = param.toLowerCase();
        	// Set flag that indicates that SapRfcServerConnectorAgent is a Module
        	if (paramLower.indexOf("rfcserver") >= 0)
        	{
        		mRFCServerListed = true;
        	}
        	else 
        	{
     		      mRFCServerListed = false;
      	}
        	 // Set flag that indicates that this connector can be an ALE outbound connector
            if (paramLower.indexOf("ale") >= 0) 
            {            
                if ( sAshost != null && !sAshost.trim().equals("") && sProgramId != null && !sProgramId.trim().equals("")&& sGwService != null && !sGwService.trim().equals(""))
                {
                        mALEServerFunc = true;
                        mqServer=true;
                }
                else
                {
                mALEServerFunc = false;                
                }
    		
                // Add SapRfcServerConnectorAgent as a Module
                if (mALEServerFunc) 
                {
                    // This reads the flag set a few lines above from the same list, so the order
                    // of these two checks matters.
                    if (!rfcServerListed()) 
                    {
                        paramLower = paramLower.concat(",rfcserver");
                    }
                }
            }
        
	  	  	    StringTokenizer st = new StringTokenizer(paramLower, ",");
		        while (st.hasMoreTokens()) 
		        {
			     	modName = st.nextToken().trim();
				    if (modName.equalsIgnoreCase("extension"))
				    {
					    modName = "com.valredor.connectors.sap.sapextensionmodule.VSapConnectorAgent";
					    // do nothing else for extension module
				    }
				    else if (modName.equalsIgnoreCase("bapi"))
				    {
					    modName = "com.valredor.connectors.sap.bapimodule.VBapiAgent";
					    //nothing else to do for bapi module
				    }  			
				    else if (modName.equalsIgnoreCase("ale")) 
				    {
					    modName = "com.valredor.connectors.sap.sapalemodule.VSapALEConnectorAgent";    					    
					    // the ALE module needs the MQ client
					    mqClient = true;
				    }
				    else if (modName.equalsIgnoreCase("rfcserver"))
				    {
                        modName = "com.valredor.connectors.sap.rfcservermodule.SapRfcServerConnectorAgent";
                   }
					cwimp = (VisionImplementationBase) Class.forName(modName).newInstance();
					SapConnectorUtil.traceMessage(2, 24001, 2, modName, null, null, null);
					moduleTable.addElement(cwimp);                
				}  	
		    return cwimp;
		} 
		catch (ClassNotFoundException e) 
		{
			SapConnectorUtil.logMessage(24006, 8, modName, null, null, null);
			return(null);
		} 
		catch (InstantiationException e) 
		{
			SapConnectorUtil.logMessage(24023, 8, modName, null, null, null);
			return(null);
		} 
		catch (IllegalAccessException e) 
		{
			SapConnectorUtil.logMessage(24024, 8, modName, null, null, null);
			return(null);
		}
    } 
    
    /**
     * Checks the client configuration properties.  If a required property is null
     * or empty, the problem is logged and -3 is returned.  Otherwise 0 is returned.
     *
     * @return int
     */
    private int checkClientConfigProperties()
    {        
		// Checks run in a fixed order and stop at the first missing value, so only one problem is
		// reported per init.
		if (!(sClient != null && !sClient.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "Client", sClient, null);
			return(-3);
		}

		if (!(sUser != null && !sUser.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "ApplicationUserName", sUser, null);
			return(-3);
		}

		if (!(sPassword != null && !sPassword.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "ApplicationPassword", sPassword, null);
			return(-3);
		}

 		if (!(sLanguage != null && !sLanguage.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "Language", sLanguage, null);
			// A property consisting only of spaces passes these checks, since only null and the
			// empty string are rejected.
			return(-3);
 		}

		if (!(sAshost != null && !sAshost.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "Hostname", sAshost, null);
			return(-3);
		} 
		
		// SAPSystemID requires Group
		if (sR3Name!= null && !sR3Name.equals("") && (sGroup== null || sGroup.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "Group", sGroup, null);
			return(-3);
		} else {
			// Must have an R3Name if there is a Group
			if (sGroup!= null && !sGroup.equals("")&& (sR3Name== null || sR3Name.equals("")))
			{
				SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "SAPSystemID", sR3Name, null);
				return(-3);
			}
		}

        // Without load balancing, Sysnr is required. For example, Hostname plus Sysnr passes, but
        // Hostname alone returns -3.
        if (!((sGroup != null && !sGroup.equals("")) 
              ||
              (sR3Name != null && !sR3Name.equals("")) 
              || 
              (sSysnr != null && !sSysnr.equals(""))))                 
	{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkClientConfigProperties()", "Sysnr", sSysnr, null);
			return(-3);
	}
        
        return 0;
    }

    /**
     * Checks the configuration properties for the RFC Server
     */
    private int checkRfcServerConfigProperties()
    {           
		// This is run by init only when the RFC server module was named in the Modules list. Each
		// missing value returns -3.
		if (!(sProgramId != null && !sProgramId.equals("")))
		{
			SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkRfcServerConfigProperties()", "RfcProgramId", sProgramId, null);
			return(-3);
		}

		if (!(sGwService != null && !sGwService.equals("")))
        {
            SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkRfcServerConfigProperties()", "gwService", sGwService, null);
            return(-3);
        }
        
        if (!(sAshost != null && !sAshost.equals("")))
        {
            SapConnectorUtil.logMessage(23049, 6, "VisionConnectorAgent.checkRfcServerConfigProperties()", "Hostname", sAshost, null);
            return(-3);
        }

        return 0;
     
    }
    
    /**
     * Creates a connection pool for the polling and processing connections
     */
    private int createConnectionPool(int nn)
    {
        boolean rc = false;
		int count = 0;
				
		// try up to 9 times if necessary
		while (!rc) {
            // There are at most 9 attempts, one straight after another with no delay. After the
            // ninth failure init receives -2.
            count++;
		    rc = createPool(nn);
		    // A successful attempt leaves the loop at once, and the pool names it set stay in use.
		    if (rc) break;
			if ( count == 9 )
            {
				return(-2);  
		}
		}
		return(0);
    }
    private boolean createPool(int nn)
    {	
        removePool();
        // Both names carry the current time, so each retry in createConnectionPool registers fresh
        // pool names after removePool has dropped the previous connection pool.
        mPollPoolName = new StringBuffer(mConnectorName + "_PollPool_" + SapConnectorUtil.getTime()).toString();
        mPoolName = new StringBuffer(mConnectorName + "_ConnectionPool_" + SapConnectorUtil.getTime()).toString();
        
        try 
        {
            // With more than one connection and polling enabled, one connection is split off into
            // the polling pool so the total stays at nn. For example, MaxNumberOfConnections 5
            // gives a connection pool of 4 and a polling pool of 1.
            if ((nn > 1)&&(!"no".equalsIgnoreCase(SapConnectorUtil.getConfigProp("PollFrequency"))))
            {		           
                JCO.addClientPool(mPoolName, nn - 1, getLogonParams());
                cwConnPoolManager = JCO.getClientPoolManager();                                
                // The wait for a free pooled connection is kept short (100). When it runs out,
                // getClient sees JCO_ERROR_RESOURCE and asks again.
                cwConnPoolManager.setMaxWaitTime(100L);
                JCO.addClientPool(mPollPoolName, 1, getLogonParams());
                cwPollPoolManager = JCO.getClientPoolManager();                                
                cwPollPoolManager.addPoolChangedListener(this);
            }
            else
            {
                // The connection pool gets all nn connections here. The polling pool below is
                // extra, so with nn of 1 and polling enabled two connections are opened in total.
                JCO.addClientPool(mPoolName, nn, getLogonParams());     
                cwConnPoolManager = JCO.getClientPoolManager();                                               
                cwConnPoolManager.setMaxWaitTime(100L);
                cwConnPoolManager.addPoolChangedListener(this);
                // The polling pool exists only when PollFrequency is not "no" in any case.
                // Otherwise getPollClient has no polling pool to draw from.
                if (!"no".equalsIgnoreCase(SapConnectorUtil.getConfigProp("PollFrequency")))
                {
                    JCO.addClientPool(mPollPoolName, 1, getLogonParams());
                    cwPollPoolManager = JCO.getClientPoolManager();                                                                   
                    cwPollPoolManager.addPoolChangedListener(this);
                }           
            }
            return true;
        }
        catch (JCO.Exception e) 
        {
            // Every JCO error ends the attempt with false so createConnectionPool can retry. Only
            // the logged message differs, with logon failures logged separately from communication
            // and program errors.
            if (e.getKey().equalsIgnoreCase("RFC_ERROR_COMMUNICATION")) 
            {
                SapConnectorUtil.logMessage(23010, 6,e.getKey(), e.toString(), null, null);
                return false;
            }
            if (e.getKey().equalsIgnoreCase("RFC_ERROR_PROGRAM"))
            {
                SapConnectorUtil.logMessage(23010, 6,e.getKey(), e.toString(), null, null);
                return false;
            }
            if (e.getKey().equalsIgnoreCase("RFC_ERROR_LOGON_FAILURE")) 
            {
                SapConnectorUtil.logMessage(23011, 6,e.getKey(), e.toString(), null, null);
                return false;
            }
            SapConnectorUtil.logMessage(23041, 6,"VisionConnectorAgent.createConnectionPool", e.getKey(), e.toString(), null);
            return false;
        }        
    }     
}
