package com.valredor.connectors.TPI;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.DataSplitter.Exceptions.SplitterMONotFoundException;
import com.valredor.DataSplitter.Splitter;
import com.valredor.connectors.TPI.cyclone.CWCycloneServer;
import com.valredor.connectors.TPI.exceptions.ConsumeConfigErrorException;
import com.valredor.connectors.TPI.exceptions.CycloneInitFailException;
import com.valredor.connectors.TPI.exceptions.DataHandlerConfigFailException;
import com.valredor.connectors.TPI.exceptions.DataSplitterConfigFailException;
import com.valredor.connectors.TPI.exceptions.PollConfigErrorException;
import com.valredor.connectors.TPI.exceptions.PollFailException;
import com.valredor.connectors.TPI.utility.CWCycloneBaseEvent;
import com.valredor.connectors.TPI.utility.CWCycloneConsumeConfig;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventBin;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventConfig;
import com.valredor.connectors.TPI.utility.CWCycloneUtil;
import com.valredor.connectors.TPI.utility.CWDataHandlerLookup;
import com.valredor.connectors.TPI.utility.CWDocMailBox;
import com.valredor.connectors.TPI.utility.CWDocThreadPool;
import com.valredor.connectors.TPI.utility.CWErrorMailBox;
import com.valredor.connectors.TPI.utility.CWMDNMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements a java connector framework for Cyclone Commerce.
 */
public class ConnectorAgent extends ConnectorBase {

    public static final String COPYRIGHT =
	"\n\n"
	+ "Licensed Materials - Property of Exampleco"
	+ "\n" 
	+ "5724H42,5724H41,5724H40"
	+ "\n" 
	+ "(C) Copyright Exampleco 2003. All Rights Reserved."
	+ "\n" 
	+ "US Government Users Restricted Rights - Use, duplication or disclosure"
	+ "\n" 
	+ "restricted by GSA ADP Schedule Contract with Exampleco."
	+ "\n\n";

    private static final String packageStr = "com.valredor.connectors.TPI";
    private static final String cyclonePackageStr="com.cyclonecommerce.cybervan.api.EventConstants";
    // connector name ( also default agent name )
    private String mConnectorName = "CycloneCommerce";

    // the default number of documents we poll for.
    private final int DEFAULTPOLLQUANTITY = 25;

    // the actual number of documents we poll for.
    private int      mPollQuantity = DEFAULTPOLLQUANTITY;

    // whether or not the connector should shutdown
    private boolean  mShutdownFlag = false;

    // data handler lookup table
    private CWDataHandlerLookup mDataHandlerLookup = new CWDataHandlerLookup();

    // poll manager
    private CWPollManager        mPollManager;

    // document mailbox
    private CWDocMailBox mDocMailBox;

    // MDN mailbox
    private CWMDNMailBox mMDNMailBox;

    // error mailbox
    private CWErrorMailBox mErrorMailBox;    

    // cyclone server
    private CWCycloneServer mCWCycloneServer;

    // Document out dir
    private String       mDocumentOutDir;
    
    //Deliver on arrival
    private boolean		mDeliverOnArrival = false;    
    
    private              int	mDeliverOnArrivalThreads = 1;
    
    private				CWDocThreadPool  mDeliverOnArrivalThreadPool;
    
    // event code constants matching the attributes of the server event MO
    private Vector mMOServerEventCode =	new Vector();
    
     //poll config    
    private CWCycloneFSEventConfig mPollConfig = new CWCycloneFSEventConfig();
    //consume config    
    private CWCycloneConsumeConfig mConsumeConfig =  new CWCycloneConsumeConfig();
    public boolean mControllerPrevFoundInActive =false;
    private Object synchObjForServerStart = new Object();
    private static boolean serverStarted = false;
    
    private void setDataHandlerConfigMO(String tname)
    throws DataHandlerConfigFailException
    {
        String DataHandlerConfigMO = JavaConnectorUtil.getConfigProp("DataHandlerConfigMO");

        if (DataHandlerConfigMO != null)  // trim any whitespace from either end of the string
            DataHandlerConfigMO = DataHandlerConfigMO.trim();

        JavaConnectorUtil.traceWrite(5, tname + "Using " + DataHandlerConfigMO +
          " for the connector property 'DataHandlerConfigMO'");

        try {
            DataHandler.setConfigMOName(DataHandlerConfigMO);
        }
        catch (Exception e) {
            ConnectorMessageUtil.logMsg(30002, 6,
              tname, e.getMessage());
            throw new DataHandlerConfigFailException();
        }
    }
    
    
    
    private void setServerEventMOCode(String tname) 
    throws CycloneInitFailException{
    	
    	BusinessObjectInterface mObjectDef = null;
    	// read MO name from the connector configuration
    	mPollConfig.mserverEventMOName  = JavaConnectorUtil.getConfigProp("TPIServerEventMO");
    	
    	// With no event MO configured, no codes are collected, and init skips reading the BO-level
    	// ASI. This check runs before the trim, so a name of only spaces gets past it and is
    	// trimmed to "".
    	if (mPollConfig.mserverEventMOName == null||mPollConfig.mserverEventMOName.compareTo("")==0)
    	{
			return;
    	}
        if (mPollConfig.mserverEventMOName !=null )  // trim any whitespace from either end of the string
            mPollConfig.mserverEventMOName = mPollConfig.mserverEventMOName.trim();

        JavaConnectorUtil.traceWrite(5, tname + "Using " + mPollConfig.mserverEventMOName +
          " for the connector property 'TPIServerEventMO'");
  
        // look up the event constant named by each attribute of the event MO
        try {
        	mObjectDef = JavaConnectorUtil.createBusinessObject(mPollConfig.mserverEventMOName);
        	
        	// A null definition leaves the code list empty without failing init.
        	if(mObjectDef==null)
        	{
        		return;
        	}
        	
        	// set default values
    		mObjectDef.setDefaultAttrValues();
    		
    		// Each attribute name of the event MO is looked up as a static field of the
    		// EventConstants class. Names with no matching field are traced and skipped, so
    		// positions in mMOServerEventCode need not match attribute positions.
    		for (int i = 0; i < mObjectDef.getAttrCount()-1; i++) 
    		{
    			String sAttrName = mObjectDef.getAttrDesc(i).getName();
    			Field f = null;
    			try 
    			{
    				f = Class.forName(cyclonePackageStr).getDeclaredField(sAttrName);		 
    				// Field.get ignores its argument for a static field. The value added is the
    				// constant's value, kept in attribute order.
    				mMOServerEventCode.add(f.get(f));
    			}
	    		catch( ClassNotFoundException e )
    	        {
    	        	JavaConnectorUtil.traceWrite(5, tname + "Class Name " 
    	        	+ cyclonePackageStr 
    	        	+ "Not Found  " 
    	        	+ e.getMessage());
    	        }
    	        catch( NoSuchFieldException e )
    	        {
    	        	JavaConnectorUtil.traceWrite(5, tname + "No Such Field  " 
    	        	+  e.getMessage());
    	        }
    	        catch( IllegalAccessException e )
    	        {
    	        	JavaConnectorUtil.traceWrite(5, tname + "Illegal Access Exception  " 
    	        	+ e.getMessage() );
    	        }
    	        
    		}
    
        }
	        catch (BusObjSpecNameNotFoundException e) {
            ConnectorMessageUtil.logMsg(30007, 6,
              tname, mPollConfig.mserverEventMOName, "", e.getMessage());
              throw new CycloneInitFailException();
        }    	
        catch (CxObjectNoSuchAttributeException e) 
        {
            JavaConnectorUtil.traceWrite(1, tname + "No Such Attribute  " 
            + e.getMessage());
            throw new CycloneInitFailException();
        }    
    }
    /*
  * getServerEventMOCode - mMOServerEventCode vector
  * @return Vector
  */ 
  public Vector getServerEventMOCode()
    {
		return mMOServerEventCode;
    } 
    /**
     * Parses the event MO's application-specific text as "name=value" pairs separated by ";".
     * Names are lower-cased and values kept as written. For example "DocType=edi,XML;Foo=bar"
     * gives {doctype=edi,XML, foo=bar}. Empty text fails init. A pair with no value makes
     * nextToken throw, and init then returns -1.
     */
    private void setBOLevelASI(String tname) 
    throws CycloneInitFailException
    {
    	BusinessObjectInterface eventBO = null;
    	try
    	{
    		eventBO = JavaConnectorUtil.createBusinessObject(mPollConfig.mserverEventMOName);
    		String mBOLevelASI = eventBO.getAppText();
    		if (mBOLevelASI == null ||mBOLevelASI.compareTo("")==0)
    		{
    			ConnectorMessageUtil.logMsg(30008, 1, tname, mPollConfig.mserverEventMOName);
    			throw new CycloneInitFailException();
    		}
		
			StringTokenizer stNameValue = new StringTokenizer(mBOLevelASI, ";");

	    	while(stNameValue.hasMoreTokens())
	    	{
	    	
	    		// Each later pair with the same lower-cased name replaces the earlier value.
	    		String ASIName = stNameValue.nextToken();
	    		StringTokenizer stName  = new StringTokenizer(ASIName, "=");
	    		String sName= stName.nextToken();
	    		sName   = sName.toLowerCase();
	    		String sValue = stName.nextToken();
	    		mPollConfig.mBOLevelASIInfo.put(sName,sValue);
	    	}
    	}
  		catch (BusObjSpecNameNotFoundException e) 
  		{
			throw new CycloneInitFailException();
		}
    }
    /*
 	* checkInterchangeEventDocValidity(String tname) 
 	* @param String tname
 	* @throws CycloneInitFailException
 	*/   
    public void checkInterchangeEventDocValidity(String tname) 
    throws CycloneInitFailException
	{
    	boolean isValidDocumentType = false;
    	// Precondition: setBOLevelASI has stored a "doctype" entry. A null here makes the
    	// StringTokenizer constructor throw.
    	String  docTypes = (String)mPollConfig.mBOLevelASIInfo.get("doctype");
    	StringTokenizer stType  = new StringTokenizer(docTypes, ",");

    	while(stType.hasMoreTokens())
    	{
    		// Types are upper-cased, so "edi" matches "EDI". Tokens are not trimmed, so "EDI, XML"
    		// yields " XML", which is not a known type.
    		String sType =  stType.nextToken().toUpperCase();
    		mPollConfig.mBOLevelASIDocType.add(sType);
    	
    	}
 
		// One recognised type is enough. For example "edi,foo" is accepted, and FOO stays in the
		// list. Repeated calls append to the same list.
		if (mPollConfig.mBOLevelASIDocType.contains("*")||
			mPollConfig.mBOLevelASIDocType.contains("EDI")||
			mPollConfig.mBOLevelASIDocType.contains("XML")||
			mPollConfig.mBOLevelASIDocType.contains("RNIF")||
			mPollConfig.mBOLevelASIDocType.contains("BINARY"))
		{
			isValidDocumentType = true;
		}
    	if (!isValidDocumentType )
    	{
    				
	          	JavaConnectorUtil.traceWrite(5,"Cannot Process the document since docType " + 
												" Specified in tbe ASI BO is not a Valid DocType " +
												                "(EDI,XML,RNIF,BINARY,* )" );
	          	ConnectorMessageUtil.logMsg(30009, 1, tname, docTypes,mPollConfig.mserverEventMOName );
	          	throw new CycloneInitFailException();

    	}
    	return ;
 	}

    private void setDataSplitterConfigMO(String tname)
    throws DataSplitterConfigFailException
    {
        String DataSplitterConfigMO = JavaConnectorUtil.getConfigProp("DataSplitterConfigMO");

        if (DataSplitterConfigMO != null)  // trim any whitespace from either end of the string
            DataSplitterConfigMO = DataSplitterConfigMO.trim();

        JavaConnectorUtil.traceWrite(5, tname + "Using " + DataSplitterConfigMO +
          " for the connector property 'DataSplitterConfigMO'");

        try {
            Splitter.setConfigMOName(DataSplitterConfigMO);
        }
        catch (SplitterMONotFoundException e) {
            // A missing splitter MO is not an error. It only turns splitting off, and
            // configureSplitter then returns at once. Any other failure stops init.
            mPollConfig.mSplitterConfigured = false;
        }
        catch (Exception e) {
            ConnectorMessageUtil.logMsg(30002, 6,
              tname, e.getMessage());
            throw new DataSplitterConfigFailException();
        }
    }

    /**
     * A missing or non-numeric PollQuantity falls back to 25. Integer.parseInt rejects surrounding
     * spaces, so " 10" also gives 25. Zero and negative numbers are kept as parsed.
     */
    private void setPollQuantity(String tname)
    {
        String sQty = null;

        sQty = JavaConnectorUtil.getConfigProp("PollQuantity");

        // parse the polling quantity
        try {
            if (sQty == null)  // property not assigned a value
                mPollQuantity = DEFAULTPOLLQUANTITY;
            else
                mPollQuantity  = Integer.parseInt(sQty);
        }
        catch (NumberFormatException e) {
            mPollQuantity = DEFAULTPOLLQUANTITY;
        }

        sQty = Integer.toString(mPollQuantity);

        JavaConnectorUtil.traceWrite(5, tname + "Using " + sQty +
          " for the connector property 'PollQuantity'");
    }

    /**
     *
     * @param tname java.lang.String
     * @exception PollConfigErrorException
     */
    private void configureSplitter(String tname)
    throws PollConfigErrorException
    {
        // All splitter properties are read only when the splitter MO was found.
        // setDataSplitterConfigMO must therefore run before configurePoll.
        if (mPollConfig.mSplitterConfigured == false)
            return;

        // get the SplitData dir
        mPollConfig.mSplitDataDir = JavaConnectorUtil.getConfigProp("SplitDataDir");

        // An unset directory becomes "". new File("") does not exist, so a missing property fails
        // the check below.
        if (mPollConfig.mSplitDataDir == null)  // property not assigned a value
            mPollConfig.mSplitDataDir = "";

        try {
            File f = new File(mPollConfig.mSplitDataDir);

            // The split directory must exist and be a directory. MetaEventDir and
            // ArchiveProcessedDocDir below are only checked for existence.
            if ((f.exists() == false) || (f.isDirectory() != true)) {
                ConnectorMessageUtil.logMsg(30003, 6,
                  tname, "SplitDataDir", mPollConfig.mSplitDataDir);
                throw new PollConfigErrorException();
            }
        }
        catch (SecurityException e) {
            ConnectorMessageUtil.logMsg(30004, 6,
              tname, "SplitDataDir", mPollConfig.mSplitDataDir, e.getMessage());
            throw new PollConfigErrorException();
        }

        JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mSplitDataDir +
          " for connector property SplitDataDir.");

        // get parameter for if archive need to be created for split data files.
        String archiveSplitFiles = JavaConnectorUtil.getConfigProp("ArchiveSplitDataFiles");

        if (archiveSplitFiles == null) {  // set default
            archiveSplitFiles = "FALSE";
        }

        JavaConnectorUtil.traceWrite(5, "Using " + archiveSplitFiles +
          " for connector property ArchiveSplitDataFiles");

        // Boolean(String) is true only for "true" in any case. "yes" or "1" gives false.
        mPollConfig.mSplitArchive = (new Boolean(archiveSplitFiles)).booleanValue();

        if (mPollConfig.mSplitArchive) {
            mPollConfig.mArchiveSplitDataDir =
              JavaConnectorUtil.getConfigProp("ArchiveSplitDataFilesDir");

            if (mPollConfig.mArchiveSplitDataDir == null)
                mPollConfig.mArchiveSplitDataDir = "";

            // check for permissions on the directory
            try {
                File f = new File(mPollConfig.mArchiveSplitDataDir);

                if ((f.exists() == false) || (f.isDirectory() != true)) {
                    ConnectorMessageUtil.logMsg(30003,
                      6, tname, "ArchiveSplitDataFilesDir",
                      mPollConfig.mArchiveSplitDataDir);
                    throw new PollConfigErrorException();
                }
            }
            catch (SecurityException e) {
                ConnectorMessageUtil.logMsg(30004, 6,
                  tname, "ArchiveSplitDataFilesDir", mPollConfig.mArchiveSplitDataDir, e.getMessage());
                throw new PollConfigErrorException();
            }

            JavaConnectorUtil.traceWrite(5, tname +
              "Using " + mPollConfig.mArchiveSplitDataDir +
              " for connector property ArchiveSplitDataFilesDir");
        }

        String sSplitFilesSuffix =
          JavaConnectorUtil.getConfigProp("SplitFilesSuffix");

        if ((sSplitFilesSuffix == null) || (sSplitFilesSuffix.length() == 0)) {
            sSplitFilesSuffix = "_CwDataSplit";
        }

        mPollConfig.mSplitFilesSuffix = sSplitFilesSuffix;

        JavaConnectorUtil.traceWrite(5, "Using " + sSplitFilesSuffix +
          " for connector property SplitFilesSuffix.");

        String sSplitFailureHandling =
          JavaConnectorUtil.getConfigProp("SplitFailureHandling");

        // Any value other than ClearFailData (case ignored), including none, becomes
        // ContinueFromFail. A matching value is stored with the case it was configured in.
        if ((sSplitFailureHandling == null) || (sSplitFailureHandling == "") ||
          (sSplitFailureHandling.equalsIgnoreCase("ClearFailData") == false)) {
            sSplitFailureHandling = "ContinueFromFail";
        }

        mPollConfig.mSplitFailureHandling = sSplitFailureHandling;

        JavaConnectorUtil.traceWrite(5, "Using " + sSplitFailureHandling +
          " for connector property SplitFailureHandling.");
    }

    private void configurePoll(String tname)
    throws PollConfigErrorException
    {
        JavaConnectorUtil.traceWrite(4, "Configuring polling.");

        // set the data handler lookup
        mPollConfig.mDataHandlerLookup = mDataHandlerLookup;

        // get the poll dir
        mPollConfig.mMetaEventDir = JavaConnectorUtil.getConfigProp("MetaEventDir");

        if (mPollConfig.mMetaEventDir == null)  { // property not assigned a value
            ConnectorMessageUtil.logMsg(30001, 6, tname, "MetaEventDir");
            throw new PollConfigErrorException();
        }

        try {
            File f = new File(mPollConfig.mMetaEventDir);

            if (f.exists() == false) {
                ConnectorMessageUtil.logMsg(30003, 6, tname, "MetaEventDir", mPollConfig.mMetaEventDir);
                throw new PollConfigErrorException();
            }
        }
        catch (SecurityException e) {
            ConnectorMessageUtil.logMsg(30004, 6, tname, "MetaEventDir", mPollConfig.mMetaEventDir, e.getMessage());
            throw new PollConfigErrorException();
        }

        JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mMetaEventDir + " for connector property MetaEventDir.");

        // get flag for archiving doc info
        String archiveInfo = JavaConnectorUtil.getConfigProp("ArchiveProcessedDocInfo");

        // Archiving defaults to on.
        if (archiveInfo == null)  // set default
            archiveInfo = "TRUE";

        Boolean archive = new Boolean(archiveInfo);

        JavaConnectorUtil.traceWrite(5, "Using " + archiveInfo + " for connector property ArchiveProcessedDocInfo.");
        mPollConfig.mArchive = archive.booleanValue();

        if (mPollConfig.mArchive == false)
            JavaConnectorUtil.traceWrite(1, tname + "ArchiveProcessedDocDir is set to false. Connector will not archive processed document information." );

        // get the archive dir (if there is one)
        mPollConfig.mArchiveEventDir = JavaConnectorUtil.getConfigProp("ArchiveProcessedDocDir");

        // ArchiveProcessedDocDir must exist when archiving is on.
        if (mPollConfig.mArchiveEventDir == null)  // property not assigned a value
            mPollConfig.mArchiveEventDir = "";

        try {
            File f = new File(mPollConfig.mArchiveEventDir);

            if (mPollConfig.mArchive && f.exists() == false) {
                ConnectorMessageUtil.logMsg(30003, 6, tname, "ArchiveProcessedDocDir", mPollConfig.mArchiveEventDir);
                throw new PollConfigErrorException();
            }
        }
        catch (SecurityException e) {
            ConnectorMessageUtil.logMsg(30004, 6, tname, "ArchiveProcessedDocDir", mPollConfig.mArchiveEventDir, e.getMessage());
            throw new PollConfigErrorException();
        }

        JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mArchiveEventDir + " for connector property ArchiveProcessedDocDir.");

        // Splitter settings are stored in the same poll config, before it is handed to the event
        // classes below.
        configureSplitter(tname);

        // WaitForController and ControllerWaitCount are kept as strings and are not parsed or
        // range-checked here.
        mPollConfig.mWaitForController = JavaConnectorUtil.getConfigProp("WaitForController");

        // set default
        if (mPollConfig.mWaitForController == null)
            mPollConfig.mWaitForController = "500";

        JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mWaitForController + " for connector property WaitForController.");

        mPollConfig.mControllerWaitCount = JavaConnectorUtil.getConfigProp("ControllerWaitCount");

        // set default
        if (mPollConfig.mControllerWaitCount == null)
            mPollConfig.mControllerWaitCount = "1";

        JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mControllerWaitCount + " for connector property ControllerWaitCount.");

        // The event classes take this config object, so every poll setting must already be filled
        // in at this point.
        CWCycloneFSEventBin.setFSEventConfig(mPollConfig);
        CWCycloneBaseEvent.setFSEventConfig(mPollConfig);

        CWCycloneBaseEvent.setFSEventConfig(mPollConfig);
    }

	/**
	 * When DeliverOnArrival is true, DeliverOnArrivalThreads must parse and be greater than 1. For
	 * example "4" is accepted, while "1", "abc" or a missing value log 30005 and fail init.
	 */
	private void configureDeliverOnArrival(String tname)
	throws PollConfigErrorException
	{
		String deliverOnArrival = JavaConnectorUtil.getConfigProp("DeliverOnArrival");
		boolean isConfigException = false;

		if (deliverOnArrival == null)  // set default
		  deliverOnArrival = "FALSE";

		Boolean deliverOnArrivalFlag = new Boolean(deliverOnArrival);

		JavaConnectorUtil.traceWrite(5, "Using " + deliverOnArrival + " for connector property DeliverOnArrival.");

		mDeliverOnArrival = deliverOnArrivalFlag.booleanValue();

		if (mDeliverOnArrival == false) {
			JavaConnectorUtil.traceWrite(1, tname + "DeliverOnArrival is set to false. Connector will use pollForEvent thread to deliver events." );

			return;
		}

		//mDeliverOnArrival = true, need to get the threads
		String deliverOnArrivalThreads = JavaConnectorUtil.getConfigProp("DeliverOnArrivalThreads");

		// The literal "null" makes parseInt throw, so a missing thread count is reported as a
		// configuration error.
		if (deliverOnArrivalThreads == null)
		  deliverOnArrivalThreads = "null";

		//parse the number of threads
		try {
			mDeliverOnArrivalThreads = Integer.parseInt(deliverOnArrivalThreads);
		}
		catch (NumberFormatException e) {
			isConfigException = true;
		}

		if (mDeliverOnArrivalThreads <= 1) {
			isConfigException = true;
		}

		if (isConfigException) {
			ConnectorMessageUtil.logMsg(30005,
			  6,
			  tname);

			throw new PollConfigErrorException();
		}

		deliverOnArrivalThreads = Integer.toString(mDeliverOnArrivalThreads);
		JavaConnectorUtil.traceWrite(5, tname + "Using " + deliverOnArrivalThreads + " for the connector property 'DeliverOnArrivalThreads'");
	}

    /**
     * Copies references that init must create first: the lookup table, the MDN mailbox and the
     * error mailbox. The server reference is still null here. startCycloneServer sets it again
     * once the server is running.
     */
    private void configureConsume(String tname)
    throws ConsumeConfigErrorException
    {
        JavaConnectorUtil.traceWrite(4, "Configuring consume.");

        // set the data handler lookup
        mConsumeConfig.mDataHandlerLookup = mDataHandlerLookup;

        // set the cyclone server instance for consume
        mConsumeConfig.mCWCycloneServer = mCWCycloneServer;

        // set the MDN mailbox instance for consume
        mConsumeConfig.mMDNMailBox = mMDNMailBox;

		// set the error mailbox instance for consume
		mConsumeConfig.mErrorMailBox = mErrorMailBox;

        // get the DocumentOutDir
        mConsumeConfig.mDocumentOutDir =  JavaConnectorUtil.getConfigProp("DocumentOutDir");

        // DocumentOutDir is required and must exist. It is not checked to be a directory.
        if (mConsumeConfig.mDocumentOutDir == null)  { // property not assigned a value
            ConnectorMessageUtil.logMsg(30001,
              6,  tname, "DocumentOutDir");
            throw new ConsumeConfigErrorException();
        }

        try {
            File f = new File(mConsumeConfig.mDocumentOutDir);

            if (f.exists() == false) {
                ConnectorMessageUtil.logMsg(30003,
                  6,
                  tname, "DocumentOutDir", mConsumeConfig.mDocumentOutDir);
                throw new ConsumeConfigErrorException();
            }
        }
        catch (SecurityException e) {
            ConnectorMessageUtil.logMsg(30004,
              6,
              tname, "DocumentOutDir", mConsumeConfig.mDocumentOutDir, e.getMessage());
            throw new ConsumeConfigErrorException();
        }

        JavaConnectorUtil.traceWrite(5,
          "Using " + mConsumeConfig.mDocumentOutDir +
          " for the connector property DocumentOutDir.");

        // get the WaitForMDN flag
        String sWaitForMDN = JavaConnectorUtil.getConfigProp("WaitForMDN");
        // An unset WaitForMDN or BackupRequired reads as false.
        mConsumeConfig.mWaitForMDN = (new Boolean(sWaitForMDN)).booleanValue();  // get boolean flag
        sWaitForMDN = (mConsumeConfig.mWaitForMDN == true) ? "TRUE" : "FALSE";
        JavaConnectorUtil.traceWrite(5, tname + "Using " + sWaitForMDN +
          " for connector property WaitForMDN");

        // get the BackupRequired flag
        String sBackupRequired = JavaConnectorUtil.getConfigProp("BackupRequired");
        mConsumeConfig.mBackupRequired = (new Boolean(sBackupRequired)).booleanValue();  // get boolean flag
        sBackupRequired = (mConsumeConfig.mBackupRequired) ? "TRUE" : "FALSE";
        JavaConnectorUtil.traceWrite(5, tname + "Using " + sBackupRequired +
          " for connector property BackupRequired");

        // get the DataEncoding
        String sDataEncoding = JavaConnectorUtil.getConfigProp("DataEncoding");

        // An unset or empty DataEncoding uses CWCycloneUtil.DEFAULTDATAENCODING.
        if (sDataEncoding == null || sDataEncoding.length() <= 0)
            mConsumeConfig.mDataEncoding = CWCycloneUtil.DEFAULTDATAENCODING;
        else
            mConsumeConfig.mDataEncoding = sDataEncoding;

        JavaConnectorUtil.traceWrite(5, tname + "Using " +
          mConsumeConfig.mDataEncoding + " for connector property DataEncoding");
    }

    /**
     * get the poll configuration
     * @return CWCycloneFSEventConfig
     */
    public CWCycloneFSEventConfig getPollConfig()
    {
        return mPollConfig;
    }

    /**
     * indicate that the connector is shutting down
     */
    public void setShutdownFlag()
    {
        mShutdownFlag = true;
    }

    /**
     * are we shutting down?
     * @return boolean
     */
    public boolean getShutdownFlag()
    {
        return mShutdownFlag;
    }

    /**
     * the quantity of events to poll for.
     * @return int
     */
    public int getPollQuantity ()
    {
        return mPollQuantity;
    }

    /**
     * get the cyclone server
     * @return CWCycloneServer
     */
    public CWCycloneServer getCWCycloneServer()
    {
        return mCWCycloneServer;
    }

    /** Start the cyclone server.
    */
    protected int startCycloneServer()
    {
    	// The unlocked check is a fast path, and the flag is checked again under the lock. Because
    	// the flag is static, another instance that finds it set returns 0 without creating a
    	// server of its own.
    	if (serverStarted == true) 
    	{
    		return 0;
    	}
    	synchronized (synchObjForServerStart) 
	    {
    		if (serverStarted == false) 
		    {
		        try {
			        String tname = CWCycloneUtil.getThreadName("ConnectorInit");

					mCWCycloneServer = new CWCycloneServer(this, mDocMailBox, mMDNMailBox, mErrorMailBox);

			        // init the cyclone server
				    mCWCycloneServer.init(tname);

			        // startup a cyclone server
				    mCWCycloneServer.startup(tname);

					//set the cyclone server instance for consume
				    mConsumeConfig.mCWCycloneServer = mCWCycloneServer;
				    // Set only after both init and startup succeed. After a failure it stays
				    // false, so a later call tries again.
				    serverStarted = true;
	    		} 
	    		catch (Exception e) 
	    		{
			        // the cyclone server could not be initialized or started
				    return -1;
				}	
		    }
		}
        return 0;
    }    
        
    /**
     * Initialize the connector.
     * @return int The return status:<br>
     *             <UL>
     *               <LI> 0 = Success.</LI>
     *               <LI> [+]x = Warning. The Warning value is number greater than 0. </LI>
     *               <LI> [-]y = Failure. The Failure value is number less than 0. </LI>
     *             </UL>
     */
    public int init()
    {
        String tname = null;

        tname = CWCycloneUtil.getThreadName("ConnectorInit");
    	// Set first so that BO handlers built from this consume config can always reach the agent.
    	mConsumeConfig.mConnectorAgent = this;
        try {
            // Replaces the default name with the configured value, which may be null.
            mConnectorName = JavaConnectorUtil.getConfigProp("ConnectorName");
            JavaConnectorUtil.traceWrite(1, tname  + "Initializing Connector: " + mConnectorName + " Version: " + getVersion());

            // get the poll quantity
            setPollQuantity(tname);
			// The data handler and splitter MO names must be set before any documents are
			// converted or split.
			setDataHandlerConfigMO(tname);
            // get the data splitter config MO name
            setDataSplitterConfigMO(tname);
            setServerEventMOCode(tname);    
            // read the BO level ASI of the server event MO and validate its doc types
            if (mPollConfig.mserverEventMOName !=null && 
                mPollConfig.mserverEventMOName.compareTo("")!=0 &&
                ((mPollConfig.mserverEventMOName !=null ||mPollConfig.mserverEventMOName.compareTo("")!=0))
                )
            {
            	setBOLevelASI(tname);
            	checkInterchangeEventDocValidity(tname);

            } 
            // Read the default MIME types file
            mDataHandlerLookup.readDefaultMimeTypes(tname);

            // read the MIME type lookup file.
            mDataHandlerLookup.readMimeTypeLookupFile(tname);

            //create doc mailbox
            mDocMailBox = new CWDocMailBox();

            //create MDN mailbox
            mMDNMailBox = new CWMDNMailBox();
	    
	    	//create error mailbox
	    	mErrorMailBox = new CWErrorMailBox();	    	
            
			// The mailboxes must exist before these steps, because configureConsume and the poll
			// manager keep references to them.
			configurePoll(tname);
			configureConsume(tname);
			// Must run before the pool is created, because it sets mDeliverOnArrival and the
			// thread count.
			configureDeliverOnArrival(tname);
			        
			if (mDeliverOnArrival) 
	    	{
	    		// The pool is attached to the document mailbox before the poll manager is set up
	    		// and recovered events are loaded. Its threads start only after recovery.
	    		mDeliverOnArrivalThreadPool = new CWDocThreadPool(this, mDocMailBox, mPollConfig, mDeliverOnArrivalThreads);
	    		mDocMailBox.setDocThreadPool(mDeliverOnArrivalThreadPool);
			}
            //create the PollManager
            mPollManager = new CWPollManager(this);

            //init the PollManager
            mPollManager.init(mDocMailBox, mPollConfig);

            mPollManager.recoverAndLoadEvents(tname);
            
            if (mDeliverOnArrival) 
            {
		      	mDeliverOnArrivalThreadPool.startup();
            }
            
            return 0;
        }
        catch (Exception e) {
            
            // Any exception, including unchecked ones from ASI parsing, ends init with -1. Nothing
            // is logged here.
            return -1;
        }
    }

    /**
     * Shutdown the connector. The resources are released.
     * <p>
     * @param none
     * @return int The return status:<br>
     *             <UL>
     *               <LI> 0 - Shutdown Success.</LI>
     *               <LI> non-zero - Shutdown Failure: vary with return code. </LI>
     *             </UL>
     */
    public int terminate()
    {
        // The flag is set first so that polling sees the shutdown before the waiting threads are
        // woken.
        setShutdownFlag();

        // clear out the list
        mMOServerEventCode.removeAllElements();
        // force all waiting threads to wake up and exit
        mMDNMailBox.notifyAllConsumeThreads();

		if (mDeliverOnArrivalThreadPool != null) 
        {
			mDeliverOnArrivalThreadPool.notifyAllThreads();
		}
        String tname = CWCycloneUtil.getThreadName("terminate");

        // shutdown the cyclone server
        if (getCWCycloneServer() != null) 
        {
		    getCWCycloneServer().shutdown(tname);
		}
        return 0;
    }

    /**
     * Get the version of the connector.
     * @return String The version of the connector. The version string will be
     *                displayed in the connector management tool.
     */
    public String getVersion()
    {
        // getImplementationVersion returns null when the jar manifest has no
        // Implementation-Version entry.
        return Package.getPackage(packageStr).getImplementationVersion();
    }

    /**
     * Get the appropiate BusinessObjecthandler martched to the application name
     * @param busObjName String the BO name the connector is requested to handle
     * @return BOHandlerBase
     */

    public BOHandlerBase getBOHandlerForBO(String busObjName) 
    {
        // Each call builds a new handler, and all handlers share the single consume config.
        String tname = CWCycloneUtil.getThreadName("getBOHandlerForBO");

        // create the BOHandler
        return new CWCycloneBOHandler(busObjName, mConsumeConfig, tname);
    }
    
    /**
     * Poll for documents and notify the Controller of arrival
     * @param none
     * @return int The return status:<br>
     *             <UL>
     *               <LI> 0 = Success.</LI>
     *               <LI> non-zero = Failure.</LI>
     *             </UL>
     */
    public int pollForEvents()
    {
        int result = 0;
        boolean restart = false;
        String tname = CWCycloneUtil.getThreadName("pollForEvents");

        // Return codes: -2 means the connector is shutting down or must restart, and 0 means
        // continue.
        if (getShutdownFlag()) {
		        getCWCycloneServer().shutdown(tname);
            return -2;    // shutting down, no more events
        }
        
		// In deliver-on-arrival mode, pool threads deliver documents once the server is up. Until
		// then, polling runs as usual.
		if (mDeliverOnArrival && serverStarted) 
        {
			// document delivery has already been started
            return 0;
		}
        
        try {
            result = mPollManager.onPoll(tname);
            // -2 from the poll manager is passed on without shutting the server down here. Any
            // other result is treated as success.
            if ( result == -2 )
            {
            	return result;
            }
        }
        catch (PollFailException e) {
            // A poll failure is treated as a request to restart the connector.
            restart = true;
        }

        // one of the poll threads indicated that the connector needs to restart.
        if (restart) {
	        // shutdown the cyclone server
	        if (getCWCycloneServer() != null)
		        getCWCycloneServer().shutdown(tname);
            return -2;
        }

        // are we terminating?
        if (getShutdownFlag()) {
	        // shutdown the cyclone server
		    getCWCycloneServer().shutdown(tname);
            return -2;    // shutting down, no more events
        }

        return 0;
    }
}
