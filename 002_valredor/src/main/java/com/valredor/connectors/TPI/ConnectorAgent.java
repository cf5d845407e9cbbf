/*
 * Connects an app engine to a Cyclone server by reading connector properties at startup, building
 * the shared runtime objects and then serving the engine's poll, handler and terminate requests.
 * init sets the data handler and splitter config names, loads mime types and creates three
 * mailboxes and the server. It then fills a poll config, given to CWCycloneFSEvent and the poll
 * manager, and a consume config, given to every BO handler. pollForEvents hands each poll to the
 * poll manager and shuts the server down once the shutdown flag set by terminate is seen. init
 * must succeed before pollForEvents or terminate is called, since both use objects that only init
 * creates.
 */
package com.valredor.connectors.TPI;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.DataSplitter.Exceptions.SplitterMONotFoundException;
import com.valredor.DataSplitter.Splitter;
import com.valredor.connectors.TPI.cyclone.CWCycloneServer;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventLoadFailException;
import com.valredor.connectors.TPI.exceptions.ConsumeConfigErrorException;
import com.valredor.connectors.TPI.exceptions.CycloneConfigFailException;
import com.valredor.connectors.TPI.exceptions.DataHandlerConfigFailException;
import com.valredor.connectors.TPI.exceptions.DataSplitterConfigFailException;
import com.valredor.connectors.TPI.exceptions.MimeTypeConfigException;
import com.valredor.connectors.TPI.exceptions.PollConfigErrorException;
import com.valredor.connectors.TPI.exceptions.PollFailException;
import com.valredor.connectors.TPI.exceptions.RecoverFailonStartupException;
import com.valredor.connectors.TPI.exceptions.RecoverFatalErrorException;
import com.valredor.connectors.TPI.utility.CWCycloneConsumeConfig;
import com.valredor.connectors.TPI.utility.CWCycloneFSEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventConfig;
import com.valredor.connectors.TPI.utility.CWCycloneUtil;
import com.valredor.connectors.TPI.utility.CWDataHandlerLookup;
import com.valredor.connectors.TPI.utility.CWDocMailBox;
import com.valredor.connectors.TPI.utility.CWErrorMailBox;
import com.valredor.connectors.TPI.utility.CWMDNMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;

public class ConnectorAgent extends ConnectorBase {
  private String mConnectorName = "CycloneCommerce";
  /**
   * Used when the PollQuantity property is missing or is not a valid integer.
   */
  private final int DEFAULTPOLLQUANTITY = 25;
  private int mPollQuantity = DEFAULTPOLLQUANTITY;
  /**
   * Set only through setShutdownFlag, which terminate calls; pollForEvents checks it both before
   * and after each poll.
   */
  private boolean mShutdownFlag = false;

  /**
   * The poll config and the consume config both hold this same lookup, so the mime types init
   * loads into it later are seen by both.
   */
  private CWDataHandlerLookup mDataHandlerLookup = new CWDataHandlerLookup();
  private CWPollManager mPollManager;
  private CWDocMailBox mDocMailBox;
  private CWMDNMailBox mMDNMailBox;
  private CWErrorMailBox mErrorMailBox;
  private CWCycloneServer mCWCycloneServer;
  private String mDocumentOutDir;
  /**
   * Filled by configurePoll and then handed both to CWCycloneFSEvent and to the poll manager's
   * init.
   */
  private CWCycloneFSEventConfig mPollConfig = new CWCycloneFSEventConfig();
  /**
   * Every BO handler from getBOHandlerForBO receives this same object, so values set here apply to
   * all of them.
   */
  private CWCycloneConsumeConfig mConsumeConfig = new CWCycloneConsumeConfig();

  /**
   * A missing property stays null, is traced as "null" and is passed on as is; any exception from
   * DataHandler is logged and rethrown, which makes init return -1.
   */
  private void setDataHandlerConfigMO(String aThreadName) throws
    DataHandlerConfigFailException {
    String strDataHandlerConfigMO = JavaConnectorUtil.getConfigProp(
      "DataHandlerConfigMO");
    if (strDataHandlerConfigMO != null) {
      strDataHandlerConfigMO = strDataHandlerConfigMO.trim();
    }
    JavaConnectorUtil.traceWrite(5, aThreadName + "Using " + strDataHandlerConfigMO +
               " for the connector property 'DataHandlerConfigMO'");

    try {
      DataHandler.setConfigMOName(strDataHandlerConfigMO);
    } catch (Exception e) {
      ConnectorMessageUtil.logMsg(30002, 6, aThreadName, e.getMessage());
      throw new DataHandlerConfigFailException();
    }
  }

  private void setDataSplitterConfigMO(String aThreadName) throws
    DataSplitterConfigFailException {
    String strDataSplitterConfigMO = JavaConnectorUtil.getConfigProp(
      "DataSplitterConfigMO");
    if (strDataSplitterConfigMO != null) {
      strDataSplitterConfigMO = strDataSplitterConfigMO.trim();
    }
    JavaConnectorUtil.traceWrite(5, aThreadName + "Using " +
               strDataSplitterConfigMO +
               " for the connector property 'DataSplitterConfigMO'");

    try {
      Splitter.setConfigMOName(strDataSplitterConfigMO);
    } catch (SplitterMONotFoundException e) { }
    catch (Exception e) {
      ConnectorMessageUtil.logMsg(30002, 6, aThreadName, e.getMessage());
      throw new DataSplitterConfigFailException();
    }
  }

  /**
   * The value is not trimmed, so "40" gives 40 while " 40" or "abc" throw NumberFormatException
   * and fall back to 25; a negative number is accepted as parsed.
   */
  private void setPollQuantity(String aThreadName) {
    String strPollQuantity = JavaConnectorUtil.getConfigProp("PollQuantity");
    try {
      if (strPollQuantity == null) {
        mPollQuantity = DEFAULTPOLLQUANTITY;
      } else {
        mPollQuantity = Integer.parseInt(strPollQuantity);
      }
    } catch (NumberFormatException nfe) {
      mPollQuantity = DEFAULTPOLLQUANTITY;
    }
    String quantityStr = Integer.toString(mPollQuantity);
    JavaConnectorUtil.traceWrite(5, aThreadName + "Using " + quantityStr +
               " for the connector property 'PollQuantity'");
  }

  /**
   * MetaEventDir is required and must already exist; a missing or absent directory, or a
   * SecurityException while checking it, logs a message and ends init with -1.
   */
  private void configurePoll(String aThreadName) throws
    PollConfigErrorException {
    JavaConnectorUtil.traceWrite(4, "Configuring polling.");
    mPollConfig.mDataHandlerLookup = mDataHandlerLookup;

    mPollConfig.mMetaEventDir = JavaConnectorUtil.getConfigProp("MetaEventDir");
    if (mPollConfig.mMetaEventDir == null) {
      ConnectorMessageUtil.logMsg(30001, 6, aThreadName, "MetaEventDir");
      throw new PollConfigErrorException();
    }
    try {
      File dir = new File(mPollConfig.mMetaEventDir);
      if (!dir.exists()) {
        ConnectorMessageUtil.logMsg(30003, 6, aThreadName, "MetaEventDir",
               mPollConfig.mMetaEventDir);
        throw new PollConfigErrorException();
      }
    } catch (SecurityException se) {
      ConnectorMessageUtil.logMsg(30004, 6, aThreadName, "MetaEventDir",
             mPollConfig.mMetaEventDir, se.getMessage());
      throw new PollConfigErrorException();
    }
    JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mMetaEventDir +
               " for connector property MetaEventDir.");

    String strArchive = JavaConnectorUtil.getConfigProp("ArchiveProcessedDocInfo");
    if (strArchive == null)
      strArchive = "TRUE";
    // Boolean(String) is true only for "true" in any case, so a missing value defaults to TRUE,
    // but "yes" or "1" turn archiving off.
    Boolean boolArchive = new Boolean(strArchive);

    JavaConnectorUtil.traceWrite(5, "Using " + strArchive +
               " for connector property ArchiveProcessedDocInfo.");
    mPollConfig.mArchive = boolArchive.booleanValue();
    if (mPollConfig.mArchive == false)
      JavaConnectorUtil.traceWrite(1, aThreadName +
                 "ArchiveProcessedDocDir is set to false. " +
                 "Connector will not archive processed document information.");
    mPollConfig.mArchiveEventDir = JavaConnectorUtil.getConfigProp("ArchiveProcessedDocDir");
    if (mPollConfig.mArchiveEventDir == null) {
      // A missing directory becomes an empty path, which File.exists reports as absent. This check
      // runs whatever ArchiveProcessedDocInfo is set to.
      mPollConfig.mArchiveEventDir = "";
    }
    try {
      File dir = new File(mPollConfig.mArchiveEventDir);
      if (!dir.exists()) {
        ConnectorMessageUtil.logMsg(30003, 6, aThreadName, "ArchiveProcessedDocDir",
               mPollConfig.mArchiveEventDir);
        throw new PollConfigErrorException();
      }
    } catch (SecurityException se) {
      ConnectorMessageUtil.logMsg(30004, 6, aThreadName,
             "ArchiveProcessedDocDir", mPollConfig.mArchiveEventDir,
             se.getMessage());
      throw new PollConfigErrorException();
    }
    JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mArchiveEventDir +
               " for connector property ArchiveProcessedDocDir.");

    // SplitDataDir is neither required nor checked, so it may stay null here.
    mPollConfig.mSplitDataDir = JavaConnectorUtil.getConfigProp("SplitDataDir");
    JavaConnectorUtil.traceWrite(5, "Using " + mPollConfig.mSplitDataDir +
               " for connector property SplitDataDir.");

    String strSplitArchive = JavaConnectorUtil.getConfigProp("ArchiveSplitDataFiles");
    if (strSplitArchive == null) {
      strSplitArchive = "FALSE";
    }
    Boolean boolSplitArchive = new Boolean(strSplitArchive);
    mPollConfig.mSplitArchive = boolSplitArchive.booleanValue();
    // The archive directory for split files is read and must exist only when ArchiveSplitDataFiles
    // is "true"; otherwise it is left unset.
    if (mPollConfig.mSplitArchive == true) {
      mPollConfig.mArchiveSplitDataDir = JavaConnectorUtil.getConfigProp(
        "ArchiveSplitDataFilesDir");
      if (mPollConfig.mArchiveSplitDataDir == null) {
        mPollConfig.mArchiveSplitDataDir = "";
      }
      try {
        File dir = new File(mPollConfig.mArchiveSplitDataDir);
        if (!dir.exists()) {
          ConnectorMessageUtil.logMsg(30003, 6, aThreadName,
                 "ArchiveSplitDataFilesDir", mPollConfig.mArchiveSplitDataDir);
          throw new PollConfigErrorException();
        }
      } catch (SecurityException se) {
        ConnectorMessageUtil.logMsg(30004, 6, aThreadName,
               "ArchiveSplitDataFilesDir", mPollConfig.mArchiveSplitDataDir,
               se.getMessage());
        throw new PollConfigErrorException();
      }
    }

    String strSplitSuffix = JavaConnectorUtil.getConfigProp("SplitFilesSuffix");
    // Both a missing and an empty suffix fall back to the default.
    if (strSplitSuffix == null || strSplitSuffix.length() == 0) {
      strSplitSuffix = "_CwDataSplit";
    }
    mPollConfig.mSplitFilesSuffix = strSplitSuffix;
    JavaConnectorUtil.traceWrite(5, "Using " + strSplitSuffix +
               " for connector property SplitFilesSuffix.");

    String strFailHandling = JavaConnectorUtil.getConfigProp("SplitFailureHandling");
    // Only ClearFailData, in any case, is kept, and it is stored exactly as typed; null, "Retry"
    // or any other value becomes ContinueFromFail.
    if (strFailHandling == null || strFailHandling == "" ||
        strFailHandling.equalsIgnoreCase("ClearFailData") == false) {
      strFailHandling = "ContinueFromFail";
    }
    mPollConfig.mSplitFailureHandling = strFailHandling;
    JavaConnectorUtil.traceWrite(5, "Using " + strFailHandling +
               " for connector property SplitFailureHandling.");

    //Set the config for CWCycloneFSEvent
    CWCycloneFSEvent.setFSEventConfig(mPollConfig);
  }

  /**
   * Copies the server and mailbox references at the time of the call, so init must create them
   * before calling this method.
   */
  private void configureConsume(String aThreadName) throws
    ConsumeConfigErrorException {
    JavaConnectorUtil.traceWrite(4, "Configuring consume.");
    mConsumeConfig.mDataHandlerLookup = mDataHandlerLookup;
    mConsumeConfig.mCWCycloneServer = mCWCycloneServer;
    mConsumeConfig.mMDNMailBox = mMDNMailBox;
    mConsumeConfig.mErrorMailBox = mErrorMailBox;

    mConsumeConfig.mDocumentOutDir = JavaConnectorUtil.getConfigProp("DocumentOutDir");
    if (mConsumeConfig.mDocumentOutDir == null) {
      ConnectorMessageUtil.logMsg(30001, 6, aThreadName, "DocumentOutDir");
      throw new ConsumeConfigErrorException();
    }
    try {
      File dir = new File(mConsumeConfig.mDocumentOutDir);
      if (!dir.exists()) {
        ConnectorMessageUtil.logMsg(30003, 6, aThreadName, "DocumentOutDir",
               mConsumeConfig.mDocumentOutDir);
        throw new ConsumeConfigErrorException();
      }
    } catch (SecurityException se) {
      ConnectorMessageUtil.logMsg(30004, 6, aThreadName, "DocumentOutDir",
             mConsumeConfig.mDocumentOutDir, se.getMessage());
      throw new ConsumeConfigErrorException();
    }
    JavaConnectorUtil.traceWrite(5, "Using " + mConsumeConfig.mDocumentOutDir +
               " for the connector property DocumentOutDir.");

    String temp = JavaConnectorUtil.getConfigProp("WaitForMDN");
    String waitMDN;
    // Boolean.valueOf gives false for null, so a missing WaitForMDN means do not wait.
    mConsumeConfig.mWaitForMDN = Boolean.valueOf(temp).booleanValue();
    if (mConsumeConfig.mWaitForMDN) {
      waitMDN = "TRUE";
    } else {
      waitMDN = "FALSE";
    }
    JavaConnectorUtil.traceWrite(5, aThreadName + "Using " + waitMDN +
               " for connector property WaitForMDN");

    temp = JavaConnectorUtil.getConfigProp("BackupRequired");
    String bkupReq;
    // A missing BackupRequired property likewise means false.
    mConsumeConfig.mBackupRequired = Boolean.valueOf(temp).booleanValue();
    if (mConsumeConfig.mBackupRequired) {
      bkupReq = "TRUE";
    } else {
      bkupReq = "FALSE";
    }
    JavaConnectorUtil.traceWrite(5, aThreadName + "Using " + bkupReq +
               " for connector property BackupRequired");
  }

  /**
   * Returns the live config object, so callers see and share any changes to its fields.
   */
  public CWCycloneFSEventConfig getPollConfig() {
    return mPollConfig;
  }

  public void setShutdownFlag() {
    mShutdownFlag = true;
  }

  public boolean getShutdownFlag() {
    return mShutdownFlag;
  }

  public int getPollQuantity() {
    return mPollQuantity;
  }

  public CWCycloneServer getCWCycloneServer() {
    return mCWCycloneServer;
  }

  /**
   * Handle ConnectorInit request from App-engine.
   * Performs the one-time startup processing:
   * - reading and validating connector configuration properties
   * - loading the mime type lookups
   * - creating the mailboxes, poll manager and Cyclone server
   * - recovering pending events and starting the Cyclone server
   */
  public int init() {
    final String fName = "ConnectorInit";
    String threadName = CWCycloneUtil.getThreadName(fName);
    int retVal = 0;
    // Set first, so the consume config points back at this agent before any handler can be built
    // from it.
    mConsumeConfig.mConnectorAgent = this;

    try {
      //Read properties from config file
      mConnectorName = JavaConnectorUtil.getConfigProp("ConnectorName");
      JavaConnectorUtil.traceWrite(1, threadName + "Initializing Connector: " +
                 mConnectorName + " Version: " + getVersion());
      // Steps run in order and the first failing one ends init with -1; poll quantity never fails,
      // since bad values fall back to the default.
      setPollQuantity(threadName);
      setDataHandlerConfigMO(threadName);
      setDataSplitterConfigMO(threadName);

      //Read in Default and Custom Mime Types from file
      mDataHandlerLookup.readDefaultMimeTypes(threadName);
      // Default mime types are read first, then the lookup file.
      mDataHandlerLookup.readMimeTypeLookupFile(threadName);

      //Create MailBoxes
      mDocMailBox = new CWDocMailBox();
      // The mailboxes are created before the server because its constructor takes them, and before
      // configureConsume copies them.
      mMDNMailBox = new CWMDNMailBox();
      mErrorMailBox = new CWErrorMailBox();
      //Create Cyclone server
      mCWCycloneServer = new CWCycloneServer(this, mDocMailBox, mMDNMailBox,
                                             mErrorMailBox);

      //Configures Poll and Consume
      configurePoll(threadName);
      // Runs after configurePoll; it needs the server and mailboxes created just above.
      configureConsume(threadName);

      //Create and initialize Poll Manager
      mPollManager = new CWPollManager(this);
      // Receives the same document mailbox that was given to the server, so that mailbox is shared
      // between poll manager and server.
      mPollManager.init(mDocMailBox, mPollConfig);
      // Pending events are recovered and loaded before the server is initialised and started.
      mPollManager.recoverAndLoadEvents(threadName);
      //Initialize and startup Cyclone Server
      mCWCycloneServer.init(threadName);
      mCWCycloneServer.startup(threadName);
    } catch (CycloneConfigFailException rfe) {
      // Each listed checked exception maps to -1; the messages were already logged where they were
      // thrown. Unchecked exceptions are not caught here.
      return -1;
    } catch (DataHandlerConfigFailException dh) {
      return -1;
    } catch (DataSplitterConfigFailException ds) {
      return -1;
    } catch (MimeTypeConfigException ce) {
      return -1;
    } catch (PollConfigErrorException pe) {
      return -1;
    } catch (ConsumeConfigErrorException ce) {
      return -1;
    } catch (RecoverFatalErrorException e) {
      return -1;
    } catch (RecoverFailonStartupException e) {
      return -1;
    } catch (CWCycloneEventLoadFailException f) {
      return -1;
    }
    // Reached only when every step succeeded, giving 0.
    return retVal;
  }

  /**
   * Terminates the connector agent: sets the shutdown flag, wakes the
   * consume threads and shuts down the Cyclone server.
   *
   * @return 0
   */
  public int terminate() {
    // Setting the flag before waking the consume threads means the next pollForEvents call returns
    // -2.
    setShutdownFlag();
    // Needs init to have created the MDN mailbox; called before init, this line would throw
    // NullPointerException.
    mMDNMailBox.notifyAllConsumeThreads();
    //Shutdown Cyclone Server
    String threadName = CWCycloneUtil.getThreadName("terminate");
    // Shuts the server down here as well; pollForEvents also shuts it down when it sees the flag,
    // so shutdown can be called more than once.
    getCWCycloneServer().shutdown(threadName);
    return 0;
  }

  /**
   * Returns the version of this connector.
   */
  public String getVersion() {
    // Also printed by init in its startup trace.
    return new String("2.1.0");
  }

  /**
   * Returns a new instance of a BOHandler object for each unique Business
   * Object consumed or published by the connector.
   */
  public BOHandlerBase getBOHandlerForBO(String Name) {
    String threadName = CWCycloneUtil.getThreadName("getBOHandlerForBO");
    // A new handler is built on each call, but all of them share mConsumeConfig and the objects it
    // refers to.
    BOHandlerBase bhBOHandler = new CWCycloneBOHandler(Name, mConsumeConfig,
      threadName);
    return bhBOHandler;
  }

  /**
   * Handle PollMessage request from App-engine.
   * Polls for events through the poll manager; shuts the Cyclone server
   * down on shutdown request or poll failure.
   */
  public int pollForEvents() {
    final String fName = "pollForEvents";
    boolean sysErr = false;
    int retVal = 0;
    String threadName = CWCycloneUtil.getThreadName(fName);

    //Check if shutdown flag is true if so shutdown server
    if (getShutdownFlag()) {
      getCWCycloneServer().shutdown(threadName);
      return -2;
    }
    //Poll for events
    try {
      mPollManager.onPoll(threadName);
    } catch (PollFailException pfe) {
      // A poll failure is only recorded here; the server is shut down just below and -2 is
      // returned, as on shutdown.
      sysErr = true;
    }
    if (sysErr) {
      getCWCycloneServer().shutdown(threadName);
      return -2;
    }
    //Check if shutdown flag is true if so shutdown server
    if (getShutdownFlag()) {
      getCWCycloneServer().shutdown(threadName);
      return -2;
    }
    // 0 means the poll finished normally with no shutdown pending.
    return retVal;
  }
}
