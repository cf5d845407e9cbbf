package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCConnectionPoolException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCEventMonitorException;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorReturnStatusDescriptor;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* JDBCConnectorAgent
* 
* The base class of the custom connector. It contains all the methods
* that a connector is required to implement.
* 
*/
public class JDBCConnectorAgent extends CWConnectorAgent
{

  public static final String COPYRIGHT =
    "\n\nLicensed Materials - Property of Example Vendor\n 5724-C11, "
      + "5724-D17,5724-H05,5724-H39,5724-G97,5724-H15,5724-H12,"
      + "5724-H13,5724-H34,5724-H35,5724-H16,5724-H24,5724-H14,5724-H28"
      + " (C) Copyright Example Vendor 2000, 2003, 2004. "
      + "All Rights Reserved.\nUS Government Users Restricted Rights -"
      + " Use, duplication or disclosure\nrestricted by GSA ADP Schedule "
      + "Contract with Example Vendor.\n\n";

  private String applicationUserName;
  private String agentTraceLevel;
  private String characterEncoding;
  private String controllerStoreAndForwardMode;
  private String controllerTraceLevel;
  private String deliveryTransport;
  private String logAtInterchangeEnd;
  private String logFileName;
  private String messageFileName;
  private String pingFrequency;
  private String pollEndTime;
  private String pollStartTime;
  private String pollFrequency;
  private String requestTransport;
  private String applicationObjectPrefix;

  private String applicationName;
  private String applicationUser;
  private String applicationPassword;
  private String archiveProcessed;
  private String archiveTableName;
  private String connectorErrorNum;
  private String convertBlanks;
  private String databaseURL;
  private String databaseDateFormat;
  private String eventKeyDel;
  private String eventTableName;
  private String uniqueIDTableName;
  private String multiConnectorSupport;
  private int pollQuantity;
  private String retryCountAndInterval;
  private String skipRetrieve;
  private String timingStats;
  private String useDefaults;
  private String convertPhysicalDeletes;
  private String RDBMSVendor;
  private String RDBMSInitSession;

  private String url;
  private String dbUserName;
  private String dbUserPwd;
  private String dbMaxConn;
  private String connectorID;
  private String strDelim;
  private String replaceStrLst;
  private String replaceAllStr;
  private String chldUpdPhyDel;
  private String pingQuery;
  private String JDBCDriverClass;
  private String closeStatement;
  private String eventOrderBy;
  private String dateFormat;
  private String autoCommit;
  private String schemaName;
  private String eventQueryType;
  private String preserveUIDSeq;
  private String closeDBConnection;
  private String spBeforePollCall;
  private String checkForEventTableInInit;
  private String driverConnectionProperties;
  private String driverSupportForLong;
  private String useDefaultsForCreatingChildBOs;
  private String useDefaultsWhenPolling;
  private String queryTimeOut;
  private String returnDummyBOForSP;
  private String selectiveCommitForPoll;
  /**
   * init stores the running agent here.
   */
  static JDBCConnectorAgent agentHandle = null;

  // To hold onto our connection pool object
  //
  static JDBCConnPool conPool = null;

  // To hold onto our DB Manager and Event Monitor objects
  //
  JDBCDBManager dbMgr = null;
  JDBCEventMonitor eMonitor = null;

  // Hashtable where we store as key "hashkey" as RecSpecData obj...
  // This hashtable will hold only key attributes for a RS.
  //
  static Hashtable RSDhashtable = null;
  /**
   * This connection is held only when PreserveUIDSeq is "false".
   */
  static Connection ReservedConnForUID = null;

  // Connection kept for polling when CloseDBConnection is not true
  //
  static Connection ReservedConnForPolling;

  /**
   * init - Supposed to contain configuration and source
   * data load. If we return a failure code from here, the
   * initialization of the Connector might not be clean and
   * lots of methods will not be called.
   */
  public int init()
  {
    // Used to return return code(s)
    //
    int returnCode = 0;
    // Set to -2 when the event table or archive table is not found
    // 
    int tmpflag = 0;

    // Save ourselves in a static variable
    //
    agentHandle = this;

    // Creating an object of JDBCConfigProps
    //
    JDBCDBGeneric.configProp = new JDBCConfigProps();

    // Created here and populated in JDBCBOHandler
    //
    RSDhashtable = new Hashtable();

    // Read the configuration properties and place them in
    // variables
    //
    returnCode = getConfigurationInfo();

    // Configuration failed before any pool existed, so nothing has to be released.
    if (returnCode == -1)
    {
      // JDBC Connector: [{0}]: Unable to obtain configuration
      // properties.
      //
      JDBCUtility.logMsg(33005, 6);
      return returnCode;
    }

    // To hold onto our connection object
    //
    Connection con = null;
    Connection cPc = null;

    try
    {
      // Create an instance of the connection pool
      //
      conPool = new JDBCConnPool();

      // create separate connection object for polling.
      //
      if (agentHandle.isAgentCapableOfPolling()
        && (!eventTableName.equalsIgnoreCase("null")))
      {
        // With CloseDBConnection other than "true", a dedicated polling connection is kept for the
        // agent's lifetime. Otherwise cPc lives only through init and is released at the end of
        // this method.
        if (!closeDBConnection.equalsIgnoreCase("true"))
        {
          // create connection which will be used during polling.
          // The connection stays with its object.
          //
          ReservedConnForPolling = conPool.fetchConnection(false);
        }
        else
        { // get connection and close it at end of polling
          cPc = conPool.fetchConnection(false);
        }
      }
    }
    catch (JDBCConnectionPoolException e)
    {
      JDBCUtility.logMsg(90006, 6);

      // A pool or connection failure here returns -1 before the init connection is fetched.
      return -1;
    }

    try
    {
      con = conPool.fetchConnection(false);
      // PreserveUIDSeq defaults to "true" in getConfigurationInfo, so a separate UID connection is
      // reserved only when it is set to "false", in any case.
      preserveUIDSeq =
        JDBCConfigProps.config.getProperty("PreserveUIDSeq");
      if (preserveUIDSeq.equalsIgnoreCase("false"))
      {
        // Reserve a connection for unique id generation
        //
        ReservedConnForUID = conPool.fetchConnection(false);
      } // end of if
    } /* end of try */
    catch (JDBCConnectionPoolException e)
    {
      JDBCUtility.logMsg(90006, 6);
      return -1;
    }

    // The RDBMS.initsession statement is run only on con, not on the polling or UID connections
    // fetched above.
    returnCode = initDatabaseSession(con);

    if (returnCode == 0 && agentHandle.isAgentCapableOfPolling())
    {
      if (eventTableName.equalsIgnoreCase("null"))
      {
        returnCode = 0;
      }
      else
      {
        if (checkForEventTableInInit.equalsIgnoreCase("true"))
        {
          // create data base metadata object to get metadata information 
          //    
          DatabaseMetaData dbmd;
          try
          {
            dbmd = con.getMetaData();

            // Table names are looked up in upper case first, then exactly as configured. For
            // example, "xworlds_events" is tried as "XWORLDS_EVENTS" and then as "xworlds_events".
            // Only when both lookups miss is the -2 result recorded.
            String[] types = { "TABLE" };
            ResultSet resultSet = null;
            // check for existance of key table.
            // in oracle table names are saved in uppercase format. 
            if (schemaName.length() > 0)
            {
              // An empty SchemaName is passed as null, which per JDBC leaves the schema out of the
              // search. Passing "" would instead match only tables without a schema.
              resultSet =
                dbmd.getTables(
                  null,
                  schemaName,
                  eventTableName.toUpperCase(),
                  types);
            }
            else
            {
              resultSet =
                dbmd.getTables(
                  null,
                  null,
                  eventTableName.toUpperCase(),
                  types);
            }
            if (!resultSet.next())
            {
              resultSet.close();
              if (schemaName.length() > 0)
              {
                resultSet =
                  dbmd.getTables(null, schemaName, eventTableName, types);
              }
              else
              {
                resultSet = dbmd.getTables(null, null, eventTableName, types);
              }
              if (!resultSet.next())
              {
                //  Connector Error :  Cant find table: [{0}] the data base.
                JDBCUtility.logMsg(33022, 6, eventTableName);

                tmpflag = -2;
              }
            }
            resultSet.close();

            // check for existance of arch table if needed
            if (archiveProcessed.equalsIgnoreCase("true"))
            {
              if (schemaName.length() > 0)
              {
                resultSet =
                  dbmd.getTables(
                    null,
                    schemaName,
                    archiveTableName.toUpperCase(),
                    types);
              }
              else
              {
                resultSet =
                  dbmd.getTables(
                    null,
                    null,
                    archiveTableName.toUpperCase(),
                    types);
              }
              if (!resultSet.next())
              {
                resultSet.close();
                if (schemaName.length() > 0)
                {
                  resultSet =
                    dbmd.getTables(null, schemaName, archiveTableName, types);
                }
                else
                {
                  resultSet =
                    dbmd.getTables(null, null, archiveTableName, types);
                }
                if (!resultSet.next())
                {
                  //  Connector Error :  Cant find table: [{0}] the data base.
                  JDBCUtility.logMsg(33022, 6, archiveTableName);

                  tmpflag = -2;
                }
              }
              resultSet.close();
            }
          } /* end of try */
          catch (SQLException e)
          {
            // Unexpected error.Error code=[{0}], Error msg=[{1}] 
            //
            JDBCUtility.logMsg(37000, 6, e.getMessage());
            returnCode = -1;
          }
        } // end of check for event table
      }
    } //outer if  

    try
    {
      // The init connection is returned to the pool before the result codes are checked, so it is
      // not held after a failed session start or a missing table.
      conPool.releaseConnection(con);
    }
    catch (JDBCConnectionPoolException e)
    {
      JDBCUtility.logMsg(33014, 6);

      return -1;
    }

    // tmpflag is handled here so that the return code
    // is not altered by the table check
    //  
    if (returnCode == -1)
    {
      releasePollConnection(cPc);
      return returnCode;
    }

    // A missing table returns -2 before any event monitor is built, so in-progress events are not
    // reset.
    if (tmpflag == -2)
    {
      releasePollConnection(cPc);
      return -2;
    }
    // check to make sure we can poll the RDBMS
    //
    if (agentHandle.isAgentCapableOfPolling())
    {

      if (!eventTableName.equalsIgnoreCase("null"))
      {
        // Create an event monitor to mark any inprogress events as ready to
        // be polled
        //
        if (!closeDBConnection.equalsIgnoreCase("true"))
        {
          try
          {
            eMonitor =
              new JDBCEventMonitor(
                eventTableName,
                pollQuantity,
                archiveTableName,
                ReservedConnForPolling);
            // The result of resetting in-progress events replaces the session result and becomes
            // init's return value.
            returnCode = initInprogressEvents(eMonitor, ReservedConnForPolling);

          } //end of try
          catch (JDBCEventMonitorException e)
          {
            // {0}: Event monitor could not be initialized.
            //
            JDBCUtility.logMsg(32013, 6);

            return -1;
          }
        } // above data is applicable for closeDBConnection = false
        else
        { // data below will be applicable if closeDBConnection is true
          try
          {

            eMonitor =
              new JDBCEventMonitor(
                eventTableName,
                pollQuantity,
                archiveTableName,
                cPc);
            returnCode = initInprogressEvents(eMonitor, cPc);

          } //end of try
          catch (JDBCEventMonitorException e)
          {
            // JDBC Connector: Event monitor could not be initialized.
            JDBCUtility.logMsg(32013, 6);

            releasePollConnection(cPc);
            return -1;
          }
        } //above data is appicable if closeDBConnection is true
      } // end of check for event table name

      try
      {
        if (closeDBConnection.equalsIgnoreCase("true"))
        { // close DB connection if flag is true
          if (!eventTableName.equalsIgnoreCase("null"))
          {
            // The temporary polling connection is handed back here. Later polls fetch their own.
            conPool.releaseConnection(cPc);
          }
        }
      }
      catch (JDBCConnectionPoolException e)
      {
        JDBCUtility.logMsg(90006, 6);

        return -1;
      }
    }

    return returnCode;
  }

  /*
   *  This is the method called by init() method.    
   */
  public int initInprogressEvents(
    JDBCEventMonitor eMonitor,
    Connection cPc)
  {

    // If the user wants to poll, the event table name must be supplied.
    if (eventTableName.equals("null"))
    {
      // Connector : {0} : Event Polling is not performed as per
      // application setting.
      //
      JDBCUtility.logMsg(20058, 6);

      return 0;

    }

    // this function looks for any records that are marked
    // as inprogress in the event table
    //
    try
    {
      eMonitor.convertInprogressToReadyforPoll();
    }
    catch (JDBCEventMonitorException e)
    {
      JDBCUtility.logMsg(32013, 6);

      return -1;
    }

    // Commit so that the updated records are visible in the DB
    //
    try
    {
      // The caller still owns this connection. It is neither released nor closed here.
      cPc.commit();
    }
    catch (SQLException e)
    {
      // Unexpected error.Error code=[{0}],
      // Error msg=[{1}]
      //
      JDBCUtility.logMsg(90005, 6, e.getMessage());
      return -1;
    }

    // Clearing the parameter affects only this method's copy and leaves the caller's reference
    // unchanged.
    cPc = null;

    return 0;
  }

  /*
   *  This is the method called by init() method.    
   */
  private int initDatabaseSession(Connection con)
  {

    // Execute this statement for each connection in the connection pool
    //
    String initsess = JDBCConfigProps.config.getProperty("RDBMS.initsession");

    // Null check
    //
    if ((initsess == null) || (initsess.equals("")))
    {
      return 0;
    } // End of if

    JDBCDBManager dMgr = null;
    try
    {
      dMgr = new JDBCDBManager(con);

      // Statement;
      //
      Vector obj = new Vector();
      // Statement submitting the work to be performed on the source database
      //
      obj.addElement(initsess);

      // Parameters to the 'Statement' (no parameters here)
      //
      obj.addElement(null);

      dMgr.setValuesOnPrepStmt(obj);
      dMgr.execPrepCUDStmt();

      // Clean out the DB Manager object
      //
      dMgr.disconnect();
      dMgr = null;

    } // try

    catch (JDBCDBManagerException e)
    {
      // Unable to execute the INIT session statement
      //
      JDBCUtility.logMsg(33010, 6);

      return -1;
    } /* end of catch */

    return 0;
  }

  /**
   * getConfigurationInfo - obtains the JDBC configuration properties
   */
  public int getConfigurationInfo()
  {
    // Setting trace for getConfigurationInfo method 
    //
    JDBCUtility.trace(4, 90018, "Initialization of configuration properties");

    // Get the AgentTraceLevel configuration property
    // (required)
    // 
     agentTraceLevel = JavaConnectorUtil.getConfigProp("AgentTraceLevel");

    if ((agentTraceLevel == null) || (agentTraceLevel.equals("")))
    {
      // Warning that indicates missing optional configuration property 
      //
      JDBCUtility.logMsg(33015, 6);

      // if the 'agentTraceLevel' configuration property is
      // missing or invalid, set it to 0
      //
      agentTraceLevel = "0";
    }

    // Get the ApplicationName configuration property
    // (required)
    //
    applicationName = JavaConnectorUtil.getConfigProp("ApplicationName");

    JDBCUtility.trace(5, "applicationName=" + applicationName);

    // Get the ApplicationUserName configuration property
    // (required)
    //
     dbUserName = JavaConnectorUtil.getConfigProp("ApplicationUserName");

    // A missing user name is only logged, and the value is stored as read.
    if ((dbUserName == null) || (dbUserName.equals("")))
    {
      // Connector: Missing required configuration property. Configuration
      // property=[{0}].
      //
      JDBCUtility.logMsg(33016, 4, "ApplicationUserName");
    }

    JDBCConfigProps.config.setProperty("dbUserName", dbUserName);

    JDBCUtility.trace(5, "ApplicationUserName=" + dbUserName);

    // Get the ApplicationPassword configuration property
    // (required)
    //
     dbUserPwd = JavaConnectorUtil.getConfigProp("ApplicationPassword");

    // A missing password is only logged. The value itself is never traced.
    if ((dbUserPwd == null) || (dbUserPwd.equals("")))
    {
      // Connector: Missing required configuration property. Configuration
      // property=[{0}].
      //
      JDBCUtility.logMsg(33016, 4, "ApplicationPassword");
    }

    JDBCConfigProps.config.setProperty("dbUserPwd", dbUserPwd);

    JDBCUtility.trace(5, "ApplicationPassword= ***** ");

    // Get the DatabaseURL configuration property
    // (required)
    //
     databaseURL = JavaConnectorUtil.getConfigProp("DatabaseURL");

    // Only a missing DatabaseURL, a missing RDBMSVendor or an incomplete replace setup makes this
    // method return -1. Every other property is defaulted or left as read.
    if ((databaseURL == null) || (databaseURL.equals("")))
    {
      // Fall back to the deprecated DatabaseServerName property
      //

       databaseURL = JavaConnectorUtil.getConfigProp("DatabaseServerName");

      if ((databaseURL == null) || (databaseURL.equals("")))
      {

        JDBCUtility.logMsg(33016, 6, "DatabaseURL");

        return -1;
      }
      else
      {
        // Connector Info : The configuration property 'DatabaseServerName'
        // has been deprecated. The connector is using this property to
        // connect to the data source.
        //
        JDBCUtility.logMsg(33021, 4);

      }

    }

    JDBCConfigProps.config.setProperty("url", databaseURL);

    JDBCUtility.trace(5, "databaseURL=" + databaseURL);

    // Get the ArchiveProcessed configuration property
    // (required)
    //
     archiveProcessed = JavaConnectorUtil.getConfigProp("ArchiveProcessed");

    if ((archiveProcessed == null) || (archiveProcessed.equals("")))
    {
      // If the 'ArchiveProcessed' configuration property is
      // missing or invalid, set it to true
      //

      JDBCUtility.logMsg(33017, 6);

      archiveProcessed = "true";
    }

    JDBCConfigProps.config.setProperty("ArchiveProcessed", archiveProcessed);

    JDBCUtility.trace(5, "archiveProcessed=" + archiveProcessed);

    // Get the ArchiveTableName configuration property
    // (optional)
    //
     archiveTableName = JavaConnectorUtil.getConfigProp("ArchiveTableName");

    if ((archiveTableName == null) || (archiveTableName.equals("")))
    {
      // JDBC Connector: Missing optional configuration property.
      // Optional configuration property=[{0}] missing.
      //
      JDBCUtility.logMsg
        (
          33018, 6, "ArchiveTableName");

      // If the 'ArchiveTableName' configuration property is
      // missing or invalid, set it to xworlds_archive_events
      //
      archiveTableName = "xworlds_archive_events";
    }

    JDBCConfigProps.config.setProperty("ArchiveTableName", archiveTableName);

    JDBCUtility.trace(5, "archiveTableName=" + archiveTableName);

    // Get the ConnectorErrorNum configuration property
    // (optional)
    //
     connectorErrorNum = JavaConnectorUtil.getConfigProp("ConnectorErrorNum");

    if (connectorErrorNum != null && connectorErrorNum != "")
    {
      JDBCUtility.trace(5, "connectorErrorNum=" + connectorErrorNum);

    }

    // Get the EventKeyDel configuration property
    // (optional)
    //
     eventKeyDel = JavaConnectorUtil.getConfigProp("EventKeyDel");

    if ((eventKeyDel == null) || (eventKeyDel.equals("")))
    {
      // JDBC Connector: Missing optional configuration property.
      // Optional configuration property=[{0}] missing.
      //
      JDBCUtility.logMsg(33018, 6, "EventKeyDel");

      // If the 'EventKeyDel' configuration property is
      // missing or invalid, set it to ;
      //
      eventKeyDel = ";";
    }

    JDBCUtility.trace(5, "eventKeyDel=" + eventKeyDel);

    // Get the EventTableName configuration property
    // (optional)
    //
     eventTableName = JavaConnectorUtil.getConfigProp("EventTableName");

      if ((eventTableName == null) || (eventTableName.equals("")))
      {
        // JDBC Connector: Missing optional configuration property.
        // Optional configuration property=[{0}] missing.
        //
        JDBCUtility.logMsg(33018, 6, "EventTableName");

        // If the 'EventTableName' configuration property is
        // missing or invalid, set it to xworlds_events
      //
      eventTableName = "xworlds_events";
    }

    JDBCUtility.trace(5, "eventTableName=" + eventTableName);

     uniqueIDTableName = JavaConnectorUtil.getConfigProp("UniqueIDTableName");

    if ((uniqueIDTableName == null) || (uniqueIDTableName.equals("")))
    {
      // JDBC Connector: Missing optional configuration property.
      // Optional configuration property=[{0}] missing.
      //
      JDBCUtility.logMsg(33018, 6, "UniqueIDTableName");

      // If the 'UniqueIDTableName' configuration property is
      // missing or invalid, set it to xworlds_uid
      //
      uniqueIDTableName = "xworlds_uid";
    }

    JDBCConfigProps.config.setProperty("UniqueIDTableName", uniqueIDTableName);

    JDBCUtility.trace(5, "uniqueIDTableName=" + uniqueIDTableName);

    // Get the PollQuantity configuration property
    // (optional)
    //

    try
    {

      // A missing PollQuantity reaches parseInt as null and throws NumberFormatException, so
      // missing and non-numeric values both fall back to 1. A value of 0 disables polling.
      pollQuantity = Integer.parseInt(JavaConnectorUtil.getConfigProp("PollQuantity"));

    }
    catch (NumberFormatException e)
    {
      // JDBC Connector: Missing required configuration property.
      // Configuration property=[{0}].
      //
      JDBCUtility.logMsg(33016, 6, "pollQuantity");

      // If the 'PollQuantity' configuration property is missing, set
      // it 1
      //
      pollQuantity = 1;
    }

    JDBCUtility.trace(5, "pollQuantity=" + pollQuantity);

    // Get the RetryCountAndInterval configuration property
    // (optional)
    //
     retryCountAndInterval = JavaConnectorUtil.getConfigProp("RetryCountAndInterval");
    JDBCUtility.trace(5, "retryCountAndInterval=" + retryCountAndInterval);

    if ((retryCountAndInterval == null) || (retryCountAndInterval.equals("")))
    {
      //  Connector: Missing required configuration property.
      // Configuration property=[{0}].
      //
      JDBCUtility.logMsg(33016, 6, "RetryCountAndInterval");

      // JDBC Connector: Missing optional configuration property.
      // Optional configuration property=[{0}] missing.
      //
      JDBCUtility.logMsg(33018, 6, "RetryCountAndInterval");

      // If the 'RetryCountAndInterval' configuration property is missing,
      // set it to default values
      //
      retryCountAndInterval = "3,5";
    }

    // Parse the retry count and interval from the
    // 'retryCountAndInterval' string
    //
    StringTokenizer retryTokens = new StringTokenizer(retryCountAndInterval, ",");

    // Get retryCount
    //
    String retryCount = retryTokens.nextToken();
    JDBCUtility.trace(5, "retryCount=" + retryCount);

    JDBCConfigProps.config.setProperty("retryCount", retryCount);

    // Get retryInterval
    //
    String retryInterval = retryTokens.hasMoreTokens() ? retryTokens.nextToken() : "5";
    JDBCUtility.trace(5, "retryInterval=" + retryInterval);

    JDBCConfigProps.config.setProperty("retryInterval", retryInterval);

     skipRetrieve = JavaConnectorUtil.getConfigProp("SkipRetrieve");
    JDBCUtility.trace(5, "skipRetrieve=" + skipRetrieve);

     timingStats = JavaConnectorUtil.getConfigProp("TimingStats");

    if ((timingStats == null) || (timingStats.equals("")))
    {
      // JDBC Connector: Missing optional configuration property.
      // Optional configuration property=[{0}] missing.
      //
      JDBCUtility.logMsg(33018, 6, "TimingStats");

      // If the 'TimingStats' configuration property is
      // missing or invalid, set it to 0
      //
      timingStats = "0";
    }

    JDBCConfigProps.config.setProperty("TimingStats", timingStats);
    JDBCUtility.trace(5, "timingStats=" + timingStats);

     dbMaxConn = JavaConnectorUtil.getConfigProp("MaximumDatabaseConnections");

    if ((dbMaxConn == null) || (dbMaxConn.equals("")))
    {
      // Connector: Missing required configuration property. Configuration
      // property=[{0}].
      //
      JDBCUtility.logMsg
        (
          33016, 6, "MaximumDatabaseConnections");

      // If the 'MaximumDatabaseConnections' configuration property is
      // missing, set it to default value
      //
      dbMaxConn = "5";
    }

    JDBCConfigProps.config.setProperty("dbMaxConn", dbMaxConn);

    JDBCUtility.trace
      (
        5, "MaximumDatabaseConnections=" + dbMaxConn);

     connectorID = JavaConnectorUtil.getConfigProp("ConnectorID");
    // ConnectorID is stored as read, or as "NONE" when missing. The config entry is never left
    // empty.
    if (connectorID != null && connectorID != "")
    {
      JDBCConfigProps.config.setProperty("ConnectorID", connectorID);
      JDBCUtility.trace(5, "ConnectorID=" + connectorID);

    }
    if ((connectorID == null) || (connectorID.equals("")))
    {
      connectorID = "NONE";
      JDBCConfigProps.config.setProperty("ConnectorID", "NONE");
    }

     // Set CloseStatement
    //
    closeStatement = JavaConnectorUtil.getConfigProp("CloseStatement");
    if (closeStatement != null && closeStatement != "")
    {
      JDBCConfigProps.config.setProperty("CloseStatement", closeStatement);
      JDBCUtility.trace(5, "CloseStatement=" + closeStatement);

    }

    if ((closeStatement == null) || (closeStatement.equals("")))
    {
      JDBCConfigProps.config.setProperty("CloseStatement", "FALSE");
    }

    // Get the RDBMSVendor configuration property
    // (required)
    //
     RDBMSVendor = JavaConnectorUtil.getConfigProp("RDBMSVendor");

    if ((RDBMSVendor == null) || (RDBMSVendor.equals("")))
    {
      // Connector: Missing required configuration property.
      // Configuration property=[{0}].
      //
      JDBCUtility.logMsg(33016, 6, "RDBMSVendor");

      return -1;
    }

    JDBCConfigProps.config.setProperty("RDBMSVendor", RDBMSVendor);

    JDBCUtility.trace(5, "RDBMSVendor="+ RDBMSVendor);
    
     // Get the RDBMSInitSession configuration property
    // (optional)
    //

    RDBMSInitSession = JavaConnectorUtil.getConfigProp("RDBMS.initsession");

    if ( (RDBMSInitSession != null)
        && (!RDBMSInitSession.equals("")))
    {
      // Add this to the JDBCConfigProps
      //
      JDBCConfigProps.config.setProperty("RDBMS.initsession", RDBMSInitSession);

      JDBCUtility.trace(5, "RDBMS.initsession=" + RDBMSInitSession);
      
    } // if 

    replaceAllStr = JavaConnectorUtil.getConfigProp("ReplaceAllStr");
    if ((replaceAllStr == null) || (replaceAllStr.equals("")))
    {
      // Set by Default to false
      replaceAllStr = "false";
    }

    // Any value other than "true", in any case, is stored as "false".
    if (!replaceAllStr.equalsIgnoreCase("true"))
    {
      replaceAllStr = "false";
    }

    JDBCConfigProps.config.put("replaceAllStr", replaceAllStr);

    JDBCUtility.trace(5, "ReplaceAllStr=" + replaceAllStr);
    
     // To Return Dummy BO for SP
    returnDummyBOForSP = JavaConnectorUtil.getConfigProp("ReturnDummyBOForSP");
    JDBCUtility.trace(5, "ReturnDummyBOForSP=" + returnDummyBOForSP);

    // Only "true", in any case, turns this on; every other value is stored as "false".
    if( returnDummyBOForSP == null || returnDummyBOForSP.length() == 0 )
    {
      returnDummyBOForSP = "false";
    }
    else if( returnDummyBOForSP.equalsIgnoreCase( "true") )
    {
      returnDummyBOForSP = "true";
    }
    else
    {
      returnDummyBOForSP = "false";
    }

    // Store the property of ReturnDummyBOForSP
    //
    JDBCConfigProps.config.setProperty
      (
        "ReturnDummyBOForSP", returnDummyBOForSP);

     strDelim = JavaConnectorUtil.getConfigProp("StrDelimiter");

    JDBCUtility.trace(5, "StrDelimiter=" + strDelim);

    replaceStrLst = JavaConnectorUtil.getConfigProp("ReplaceStrList");
    JDBCUtility.trace(5, "ReplaceStrList=" + replaceStrLst);
    

    // With ReplaceAllStr true, both StrDelimiter and ReplaceStrList are required, and missing or
    // empty values fail the whole configuration.
    if (replaceAllStr.equalsIgnoreCase("true") == true)
    {
      if ((strDelim == null) || (replaceStrLst == null))
      {
        // Connector: Missing required configuration property.
        // Configuration property=[{0}].
        //
        JDBCUtility.logMsgWithSubMsg(33016, 6, 88000);

        return (-1);
      }

      if ((strDelim.length() == 0) || (replaceStrLst.length() == 0))
      {
        // Connector: Missing required configuration property.
        //
        JDBCUtility.logMsgWithSubMsg(33016, 6, 88000);
        return (-1);
      }
    }

    // This parsing runs whenever both properties are non-empty, even when ReplaceAllStr is
    // "false".
    if ( (strDelim != null)
        && (replaceStrLst != null)
        && (strDelim.length() != 0)
        && (replaceStrLst.length() != 0))
    {
      // First char of StrDelimiter separates a key from its replacement,
      // second char separates the entries of ReplaceStrList
      //
      char startReplace = strDelim.charAt(0);
      String deliminator = new String("");
      // The delimiter needs at least two characters.
      if (strDelim.length() < 2)
      {
        JDBCUtility.logMsgWithSubMsg(33016, 6, 88000);
        return (-1);
      }
      deliminator = deliminator + strDelim.charAt(1);

      StringTokenizer st = new StringTokenizer(replaceStrLst, deliminator);

      String tok = null;
      Hashtable hshReplaceStr = new Hashtable();

      while (st.hasMoreTokens())
      {
        tok = st.nextToken();

        // Parse it and insert it into HashTable
        //
        int tokenLen = tok.indexOf(startReplace);
        if (tokenLen == -1)
        {
          continue;
        }

        String strKey = tok.substring(0, tokenLen);
        String strReplaceVal = tok.substring(tokenLen + 1);

        // "Q" stands for a single quote and "DSQ" for two single quotes, in any case.
        if (strKey.equalsIgnoreCase("Q"))
          strKey = "'";

        if (strReplaceVal.equalsIgnoreCase("DSQ"))
          strReplaceVal = "''";

        hshReplaceStr.put(strKey, strReplaceVal);

      }

      JDBCConfigProps.config.put("hshReplaceStr", hshReplaceStr);
      
    }

    // Get the ChildUpdatePhyDelete configuration property
    //
    chldUpdPhyDel = JavaConnectorUtil.getConfigProp("ChildUpdatePhyDelete");

    if ((chldUpdPhyDel == null) || (chldUpdPhyDel.length() == 0))
    {
      chldUpdPhyDel = "false";
    }

    JDBCUtility.trace(5, "ChildUpdatePhyDelete=" + chldUpdPhyDel);

    JDBCConfigProps.config.setProperty("chldUpdPhyDel", chldUpdPhyDel);
    
     // Get the PingQuery configuration property
    //
    pingQuery = JavaConnectorUtil.getConfigProp("PingQuery");

    if ((pingQuery == null) || (pingQuery.length() == 0))
    {
      pingQuery = ""; // default 
    }

    JDBCUtility.trace(5, "PingQuery=" + pingQuery);
    

    JDBCConfigProps.config.setProperty("pingQuery", pingQuery);

    // Get the JDBCDriverClass configuration property
    //
    JDBCDriverClass = JavaConnectorUtil.getConfigProp("JDBCDriverClass");
    JDBCUtility.trace(5, "JDBCDriverClass=" + JDBCDriverClass);

    if ((JDBCDriverClass == null) || (JDBCDriverClass.length() == 0))
    {
      JDBCDriverClass = ""; // default 
    }

    JDBCConfigProps.config.setProperty("JDBCDriverClass", JDBCDriverClass);

    // Get the EventOrderBy configuration property
    //
    eventOrderBy = JavaConnectorUtil.getConfigProp("EventOrderBy");
    JDBCUtility.trace(5, "EventOrderBy=" + eventOrderBy);

    if ((eventOrderBy == null) || (eventOrderBy.length() == 0))
    {
      eventOrderBy = ""; // default 
    }

    JDBCConfigProps.config.setProperty("EventOrderBy", eventOrderBy);

    // Get the DateFormat configuration property
    //
    dateFormat = JavaConnectorUtil.getConfigProp("DateFormat");
    JDBCUtility.trace(5, "DateFormat=" + dateFormat);

    if ((dateFormat == null) || (dateFormat.length() == 0))
    {

      dateFormat = "MM/dd/yyyy HH:mm:ss"; // default 
    }

    JDBCConfigProps.config.setProperty("DateFormat", dateFormat);

    // Get the AutoCommit configuration property
    //
    autoCommit = JavaConnectorUtil.getConfigProp("AutoCommit");
    JDBCUtility.trace(5, "AutoCommit=" + autoCommit);

    if ((autoCommit == null) || (autoCommit.length() == 0))
    {
      // default is false
      autoCommit = "false";
    }

    JDBCConfigProps.config.setProperty("AutoCommit", autoCommit);

    // Get the SchemaName configuration property
    //
    schemaName = JavaConnectorUtil.getConfigProp("SchemaName");
    JDBCUtility.trace(5, "SchemaName=" + schemaName);

    if ((schemaName == null) || (schemaName.length() == 0))
    {
      schemaName = ""; // default 
    }

    JDBCConfigProps.config.setProperty("SchemaName", schemaName);

    // Get the EventQueryType configuration property
    //
    eventQueryType = JavaConnectorUtil.getConfigProp("EventQueryType");
    JDBCUtility.trace(5, "EventQueryType=" + eventQueryType);

    if ((eventQueryType == null) || (eventQueryType.length() == 0))
    {
      // Default: Fixed
      eventQueryType = "Fixed";
    }

    JDBCConfigProps.config.setProperty("EventQueryType", eventQueryType);

    // Get the PreserveUIDSeq configuration property
    //
    preserveUIDSeq = JavaConnectorUtil.getConfigProp("PreserveUIDSeq");
    JDBCUtility.trace(5, "PreserveUIDSeq=" + preserveUIDSeq);

    if ((preserveUIDSeq == null) || (preserveUIDSeq.length() == 0))
    {
      // Default: true
      preserveUIDSeq = "true";
    }

    JDBCConfigProps.config.setProperty("PreserveUIDSeq", preserveUIDSeq);

    // Get the CloseDBConnection configuration property
    //
    closeDBConnection = JavaConnectorUtil.getConfigProp("CloseDBConnection");
    JDBCUtility.trace(5, "CloseDBConnection=" + closeDBConnection);

    if ((closeDBConnection == null) || (closeDBConnection.length() == 0))
    {
      // Default: false
      closeDBConnection = "false";
    }

    JDBCConfigProps.config.setProperty("CloseDBConnection", closeDBConnection);

    // Get the SPBeforePollCall configuration property
    //
    spBeforePollCall = JavaConnectorUtil.getConfigProp("SPBeforePollCall");
    JDBCUtility.trace(5, "SPBeforePollCall=" + spBeforePollCall);

    if ((spBeforePollCall == null) || (spBeforePollCall.length() == 0))
    {
      // Default: NOVALUE
      spBeforePollCall = "NOVALUE";
    }

    JDBCConfigProps.config.setProperty("SPBeforePollCall", spBeforePollCall);

    // Get the CheckForEventTableInInit configuration property
    //
    checkForEventTableInInit = JavaConnectorUtil.getConfigProp("CheckForEventTableInInit");
    JDBCUtility.trace(5, "CheckForEventTableInInit=" + checkForEventTableInInit);

    if ((checkForEventTableInInit == null) || (checkForEventTableInInit.length() == 0))
    {
      // Default: true
      checkForEventTableInInit = "true";
    }

    JDBCConfigProps.config.setProperty("CheckForEventTableInInit", checkForEventTableInInit);

    // Get the DriverConnectionProperties configuration property
    //
    driverConnectionProperties = JavaConnectorUtil.getConfigProp("DriverConnectionProperties");
    JDBCUtility.trace(5, "DriverConnectionProperties=" + driverConnectionProperties);

    // driverConnectionProperties default is an empty string.
    if ((driverConnectionProperties == null) || (driverConnectionProperties.length() == 0))
    {
      driverConnectionProperties = "";
    }

    JDBCConfigProps.config.setProperty("DriverConnectionProperties", driverConnectionProperties);

    // Get the DriverSupportForLong configuration property
    //
    driverSupportForLong = JavaConnectorUtil.getConfigProp("DriverSupportForLong");
    JDBCUtility.trace(5, "DriverSupportForLong=" + driverSupportForLong);

    if ((driverSupportForLong == null) || (driverSupportForLong.length() == 0))
    {
      // Default: true
      driverSupportForLong = "true";
    }

    JDBCConfigProps.config.setProperty("DriverSupportForLong", driverSupportForLong);

    // Get the UseDefaultsForCreatingChildBOs configuration property
    //
    useDefaultsForCreatingChildBOs = JavaConnectorUtil.getConfigProp("UseDefaultsForCreatingChildBOs");
    JDBCUtility.trace(5, "UseDefaultsForCreatingChildBOs=" + useDefaultsForCreatingChildBOs);

    if ((useDefaultsForCreatingChildBOs == null)
        || (useDefaultsForCreatingChildBOs.length() == 0))
    {
      // Default: useDefaultsForCreatingChildBOs = false
      useDefaultsForCreatingChildBOs = "false";
    }

    JDBCConfigProps.config.setProperty(
      "UseDefaultsForCreatingChildBOs",
      useDefaultsForCreatingChildBOs);

    JDBCUtility.trace(4,JDBCUtility.generateMsg(90019, 1,"Initialization of configuration properties"));

    // Get the UseDefaultsWhenPolling configuration property
    //
    useDefaultsWhenPolling = JavaConnectorUtil.getConfigProp("UseDefaultsWhenPolling");
    JDBCUtility.trace(5, "UseDefaultsWhenPolling=" + useDefaultsWhenPolling);

    // Values other than true or false, in any case, are stored unchanged. pollForEvents compares
    // with "true", so such values act as false.
    if ((useDefaultsWhenPolling == null)
        || (useDefaultsWhenPolling.length() == 0))
    {
      useDefaultsWhenPolling = "true";
    }
    else if (useDefaultsWhenPolling.equalsIgnoreCase("false"))
    {
      useDefaultsWhenPolling = "false";
    }
    else if (useDefaultsWhenPolling.equalsIgnoreCase("true"))
    {
      useDefaultsWhenPolling = "true";
    }

    JDBCConfigProps.config.setProperty("UseDefaultsWhenPolling", useDefaultsWhenPolling);
    
    // Get the QueryTimeOut configuration property
    //
    queryTimeOut = JavaConnectorUtil.getConfigProp("QueryTimeOut");
    // "false" marks the query timeout as unused.
    if ((queryTimeOut == null) || (queryTimeOut.length() == 0))
    {
      // Default: not used
      queryTimeOut = "false";
    }

    JDBCUtility.trace(5, "QueryTimeOut=" + queryTimeOut);

    JDBCConfigProps.config.setProperty("QueryTimeOut", queryTimeOut);
    
    // Get the SelectiveCommitForPoll configuration property
    //
    selectiveCommitForPoll = JavaConnectorUtil.getConfigProp("SelectiveCommitForPoll");
    JDBCUtility.trace(5, "SelectiveCommitForPoll=" + selectiveCommitForPoll);

    if ((selectiveCommitForPoll == null)
        || (selectiveCommitForPoll.length() == 0))
    {
      // Default is false
      selectiveCommitForPoll = "false";
    }

    JDBCConfigProps.config.setProperty("SelectiveCommitForPoll", selectiveCommitForPoll);    
    
    JDBCUtility.trace(4,JDBCUtility.generateMsg(90019, 1,"Initialization of configuration properties"));
    
    // Return value for success
    //
    return 0;
  }

  /*
   * terminate - 'terminate' is called when the connector is gracefully
   * shutting down.
   */

  public int terminate()
  {
    // JDBC Connector: Executing agent terminate() method.
    //      
    JDBCUtility.trace(4,JDBCUtility.generateMsg(90018, 1,"Terminate"));

    // A cleanup failure returns -2 and leaves conPool set.
    try
    {
      // Cleanup the connection pool
      //
      conPool.cleanup();
    }
    catch (JDBCConnectionPoolException e)
    {
      JDBCUtility.logMsg(90006, 6);

      return -2;
    }

    conPool = null;

    JDBCUtility.trace(4,JDBCUtility.generateMsg(90019, 1,"Terminate"));
    
    // JDBC Connector: Finished executing agent
    // terminate() method.
    //
    return 0;
  }

  /** 
   * pollForEvents - Responsible for event monitoring.
   */
  public int pollForEvents()
  {
    JDBCUtility.trace(1,JDBCUtility.generateMsg(90018, 1,"pollForEvents"));
     
    // -1 is the result only if no later branch sets one.
    int pollRetVal = -1; // default

    // A PollQuantity of 0 turns polling off. The method returns before any connection is fetched
    // or any procedure is run.
    if (pollQuantity == 0)
    {
      // JDBC Connector: Polling will not be performed.
      //
      JDBCUtility.trace(1, JDBCUtility.generateMsg(33013, 1));

      pollRetVal = 0;
      return (pollRetVal);
    }

    // If the user wants to poll, the event table name must be supplied.
    if (eventTableName.equalsIgnoreCase("null"))
    {
      // Connector : {0} : Event Polling is not performed as per
      // application setting.
      //
      JDBCUtility.logMsg(20058, 6);

      return -2;
    }

    String spName;
    Connection cPc = null;
    try
    {
      // Retrieving value of SpBeforePollCall property
      spName =
        JDBCConfigProps.config.getProperty("SPBeforePollCall");

      // Check if close DB connection
      if (closeDBConnection.equalsIgnoreCase("true"))
      {
        // Fetch a connection from the connection pool for this poll
        // 
        cPc = conPool.fetchConnection(false);
        try
        {
          // call SP only if the property value is not equal to novalue
          // and if connector Id is not equal to none
          //
          if ((!spName.equals("NOVALUE"))
            && (!connectorID.equals("NONE"))
            && (pollQuantity != 0))
          {
            execSPBeforePollCall(cPc, spName, connectorID, pollQuantity);
          }
        }
        catch (SQLException e)
        {
          // Unexpected error.Error code=[{0}], Error msg=[{1}]
          JDBCUtility.logMsg(37000, 6, e.toString());
          releasePollConnection(cPc);
          return -2;
        }
      }
      else // close connection property is false then use the
        // reserved connection for polling
        //
      {
        try
        {
          // call SP only if the property value is not equal to novalue
          // and if connector Id is not equal to none
          //
          if ((!spName.equals("NOVALUE"))
            && (!connectorID.equals("NONE"))
            && (pollQuantity != 0))
          {
            execSPBeforePollCall(ReservedConnForPolling, spName, connectorID, pollQuantity);
          }
        } /* end of try */
        catch (SQLException e)
        {
          // Unexpected error.Error code=[{0}], Error msg=[{1}]
          JDBCUtility.logMsg(37000, 6, e.toString());
          return -2;
        }
      } // end of reserved connection
      
    } 
    catch (JDBCConnectionPoolException e)
    {
      JDBCUtility.logMsg(90006, 6);
      return -2;
    }

    // Retrieve the event(s)
    //
    JDBCEvent[] event;
    try
    {

      if (closeDBConnection.equalsIgnoreCase("true"))
      { // create new event monitor so that cPc can be used 
        // With CloseDBConnection true, each poll has a fresh connection, so a new monitor bound to
        // it replaces the previous one. Otherwise the monitor created in init, bound to
        // ReservedConnForPolling, is reused.
        eMonitor =
          new JDBCEventMonitor(
            eventTableName,
            pollQuantity,
            archiveTableName,
            cPc);
      }
      event = eMonitor.retrieveEvents();
    }
    catch (JDBCEventMonitorException e)
    {

      JDBCUtility.logMsg(32013, 6);

      // A retrieval failure returns -2 after releasing the per-poll connection. A failed release
      // returns -1 instead.
      pollRetVal = -2;
      try
      {
        if (closeDBConnection.equalsIgnoreCase("true"))
        {
          conPool.releaseConnection(cPc);
        } // release connection fetched for polling 
      }
      catch (JDBCConnectionPoolException f)
      {
        JDBCUtility.logMsg(90006, 6);
        pollRetVal = -1;
        return pollRetVal;
      }
      return (pollRetVal);
    }

    // An empty first slot means nothing was retrieved. The per-poll connection still has to be
    // released before returning 0.
    if (event[0] == null)
    {
      JDBCUtility.trace(4, 33024); //No events to poll
      try
      {
        if (closeDBConnection.equalsIgnoreCase("true"))
        {
          // release connection fetched for polling 
          //
          conPool.releaseConnection(cPc);
        }
      }
      catch (JDBCConnectionPoolException f)
      {
        JDBCUtility.logMsg(90006, 6);
        pollRetVal = -1; //reset to -1
        return pollRetVal;
      }
      pollRetVal = 0;
      return (pollRetVal);
    }

    // Obtain busObjs from events
    //
    Vector objectKeys;
    CWConnectorBusObj busObj;

    int appEventSucc;
    int retVal = 1;

    try
    {
      int returnCode = -1;
      // pollRetVal is set to 0 before the loop; every break sets -1 or -2, so 0 remains only when
      // the loop runs to its end.
      String recordUid = "";

      // Every break below sets a failure code; running through all
      // events leaves the result at 0
      //
      pollRetVal = 0;

      for (int i = 0; i < event.length; i++)
      {
        // Get the object name and verb from the current event
        //
        JDBCEvent currentEvent = event[i];
        // The array slot is cleared as soon as the event is taken, so the array does not keep
        // processed events.
        event[i] = null;

        // A null entry marks the end of the retrieved batch. The return still passes through the
        // finally block below.
        if (currentEvent == null)
        {
          JDBCUtility.trace(4, 33024); //No events to poll
          pollRetVal = 0;
          return (pollRetVal);
        }

        // Update the status of the event to 'in progress'
        //
        try
        {
          // Get the UniqueID of the event (this is needed
          // so that we will change the status properly)
          //
          recordUid = currentEvent.getEventId();
          // The event is marked 3 in the table before any other work. A failure here stops the
          // poll with -2 before anything is sent for this event.
          eMonitor.updateEventStatus(recordUid, JDBCEvent.INPROGRESS);
          currentEvent.setStatus(JDBCEvent.INPROGRESS);
        }
        catch (JDBCEventMonitorException e)
        {
          // JDBCEventMonitor: Failed to update current event [{0}] in Event Table
          //

          JDBCUtility.logMsg(32004, 6, recordUid);
          pollRetVal = -2;
          break;
        }

        // Events for objects or verbs that are not subscribed are
        // only marked and not sent
        //
        if (!isSubscribed(
          currentEvent.getObjectName(),
          currentEvent.getObjectVerb()))
        {
          // Unsubscribed events get status 2. They are archived when ArchiveProcessed is "true";
          // otherwise they stay in the event table, because only status 1 rows are deleted.
          JDBCUtility.logMsg(20026,8,currentEvent.getObjectName(),currentEvent.getObjectVerb());

          currentEvent.setStatus(JDBCEvent.NOSUBSCRFORBO);
          returnCode = handleEventStatus(currentEvent, eMonitor);

          if (returnCode == -2)
          {
            pollRetVal = -2;
            break;
          }
          else
          {
            continue;
          }
        }

        // create the specified business object
        //
        try
        {
          busObj =
            CWConnectorUtil.createBusObj(currentEvent.getObjectName());
        }
        catch (SpecNameNotFoundException e)
        {
          //  JDBC Connector: System unable to handle the following
          // business object name: [{0}]
          //
          JDBCUtility.logMsg(90001, 6, currentEvent.getObjectName());

          currentEvent.setStatus(JDBCEvent.ERROR);

          returnCode = handleEventStatus(currentEvent, eMonitor);

          if (returnCode == -2)
          {
            pollRetVal = -2;
            break;
          }
          else
          {
            continue;
          }
        }
           
        // The config value was normalized in getConfigurationInfo, and only "true" applies
        // defaults before the keys are set.
        String useDefaults = JDBCConfigProps.config.getProperty("UseDefaultsWhenPolling");
        if (useDefaults.equals("true"))
        {
            busObj.setDefaultAttrValues();
        }
         
        // Proccess the key attributes
        //
        objectKeys = currentEvent.getObjectKeys(eventKeyDel);

        // Return value of setKeyAttribs
        //
        boolean retKey = false;
        // An event whose keys cannot be split is failed with -1 and skipped, and polling goes on.
        if (objectKeys == null)
        {
          // {0}: Unable to process the key attributes for this
          // event.
          //
          JDBCUtility.logMsg(33019, 6);
          currentEvent.setStatus(JDBCEvent.ERROR);
          returnCode = handleEventStatus(currentEvent, eMonitor);
          if (returnCode == -2)
          {
            pollRetVal = -2;
            break;
          }
          else
          {
            continue;
          }
        }

        try
        {
          retKey =
            JDBCBusinessObject.setKeyAttribs(
              busObj,
              objectKeys,
              eventKeyDel);

        }
        catch (AttributeNotFoundException e)
        {
          JDBCUtility.logMsg(
            34009,
            6,
            Integer.toString(i),
            currentEvent.getObjectName());

          currentEvent.setStatus(JDBCEvent.ERROR);

          returnCode = handleEventStatus(currentEvent, eMonitor);

          if (returnCode == -2)
          {
            pollRetVal = -2;
            break;
          }
          else
          {
            continue;
          }
        }
        catch (AttributeValueException attribute_value_except)
        {
          JDBCUtility.logMsg(
            34020,
            6,
            Integer.toString(i),
            currentEvent.getObjectName());

          currentEvent.setStatus(JDBCEvent.ERROR);

          returnCode = handleEventStatus(currentEvent, eMonitor);

          if (returnCode == -2)
          {
            pollRetVal = -2;
            break;
          }
          else
          {
            continue;
          }
        }
        catch (WrongAttributeException wae)
        {
          // The business object does not have the key attributes
          // which we are trying to set.
          //
          JDBCUtility.logMsg(34019,
            6,
            Integer.toString(i),
            currentEvent.getObjectName());
          currentEvent.setStatus(JDBCEvent.ERROR);
          if (handleEventStatus(currentEvent, eMonitor) == -2)
          {
            pollRetVal = -2;
            break;
          }          
          continue;
        } // end of catch

        if (retKey)
        {          
          // Delete events skip the lookup, and only their key and delete attributes are set before
          // sending.
          if (currentEvent.getObjectVerb().equalsIgnoreCase("Delete"))
          {
            try
            {
              busObj.setVerb("Delete");
            }
            catch (InvalidVerbException e)
            {
              JDBCUtility.logMsg(20027, 6);
              currentEvent.setStatus(JDBCEvent.ERROR);

              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }
            try
            {
              JDBCBusinessObject.setDeleteObjAttrs(busObj);
            }
            catch (AttributeNotFoundException e)
            {
              JDBCUtility.logMsg(
                34009,
                6,
                Integer.toString(i),
                currentEvent.getObjectName());

              currentEvent.setStatus(JDBCEvent.ERROR);

              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }
            catch (WrongAttributeException e)
            {
              JDBCUtility.logMsg(34019,
                6,
                Integer.toString(i),
                currentEvent.getObjectName()); 
              currentEvent.setStatus(JDBCEvent.ERROR);
              if (handleEventStatus(currentEvent, eMonitor) == -2)
              {
                pollRetVal = -2;
                break;
              }          
              continue;
            }
            catch (AttributeValueException e)
            {
              JDBCUtility.logMsg(34020,
                6,
                Integer.toString(i),
                currentEvent.getObjectName()); 
              currentEvent.setStatus(JDBCEvent.ERROR);
              if (handleEventStatus(currentEvent, eMonitor) == -2)
              {
                pollRetVal = -2;
                break;
              }          
              continue;
            } // end of attr value exception
          } // end of delete verb
          else
          {
            try
            {
              // A single-character key delimiter means a plain Retrieve,
              // otherwise RetrieveByContent
              if (eventKeyDel.length() <= 1)
              {
                busObj.setVerb("Retrieve");
              }
              else if (eventKeyDel.length() > 1)
{
                busObj.setVerb("RetrieveByContent");              
              }
            }
            catch (InvalidVerbException e)
            {
              JDBCUtility.logMsg(20027, 6);

              currentEvent.setStatus(JDBCEvent.ERROR);

              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }

            // Check if the application keys exist
            //
            retVal = busObj.doVerbFor(new CWConnectorReturnStatusDescriptor());
            // A failed lookup (any status but 1) and -7 (too many instances) fail only this
            // event, and polling goes on with the next one.
            if (retVal != 1 && retVal != -7)
            {
              // JDBC Connector: Failed to retrieve application object.
              //
              currentEvent.setStatus(JDBCEvent.ERROR);
              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }
            else if (retVal == -7)
            {
              // MaxRetrieveExceeded - Connector: Retrieving too many business
              // object instances for business object: objName={0}.
              //
              JDBCUtility.logMsg(35030, 8, busObj.getName());
              currentEvent.setStatus(JDBCEvent.ERROR);
              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }

            // Set the busObj's verb to original event's verb
            //
            try
            {
              // The verb is restored after the lookup, so the object sent on carries the event's
              // own verb rather than Retrieve.
              busObj.setVerb(currentEvent.getObjectVerb());
            }
            catch (InvalidVerbException e)
            {
              // Connector: Failed to obtain verb
              //
              JDBCUtility.logMsg(20027, 6);
              currentEvent.setStatus(JDBCEvent.ERROR);

              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }
          }
          
          // DEE id: event id, event table name and event date without
          // hyphens, colons and spaces
          //
          String DEEIdTemp = currentEvent.getEventId().concat(eMonitor.getEventTableName());
          DEEIdTemp = DEEIdTemp.concat(currentEvent.getDate());
          int hyphenPos = DEEIdTemp.indexOf('-');
          while (hyphenPos != -1)
            {
            DEEIdTemp = DEEIdTemp.substring(0, hyphenPos).concat(DEEIdTemp
                .substring(hyphenPos + 1, DEEIdTemp.length()));
              hyphenPos = DEEIdTemp.indexOf('-');
            }
          int colonPos = DEEIdTemp.indexOf(':');
          while (colonPos != -1)
            {
            DEEIdTemp = DEEIdTemp.substring(0, colonPos).concat(DEEIdTemp
                .substring(colonPos + 1, DEEIdTemp.length()));
              colonPos = DEEIdTemp.indexOf(':');
            }

          int spacePos = DEEIdTemp.indexOf(' ');
          while (spacePos != -1)
          {
            DEEIdTemp = DEEIdTemp.substring(0, spacePos).concat(
                DEEIdTemp.substring(spacePos + 1, DEEIdTemp.length()));
            spacePos = DEEIdTemp.indexOf(' ');
          }

          try
          {
            busObj.setDEEId(DEEIdTemp);
          }
          catch (AttributeValueException e)
          {
            //  JDBC Connector: DEE Id - [{0}] could not be set on business object -[{1}]

            JDBCUtility.logMsg(34040, 6, DEEIdTemp, currentEvent.getObjectName());
            
            // Unlike most failures in this loop, a DEE id that cannot be set ends the whole poll
            // with -1 instead of skipping to the next event.
            currentEvent.setStatus(JDBCEvent.ERROR);

            returnCode = handleEventStatus(currentEvent, eMonitor);

            if (returnCode == -2)
            {
              pollRetVal = -2;
              break;
            }
            else
            {
              pollRetVal = -1;
              break;
            }
          }
          catch (AttributeNotFoundException e)
          {
            // JDBC Connector: DEE Id - [{0}] could not be set on business object -[{1}]       
            JDBCUtility.logMsg(34040, 6, DEEIdTemp, currentEvent.getObjectName());
            
            currentEvent.setStatus(JDBCEvent.ERROR);

            returnCode = handleEventStatus(currentEvent, eMonitor);

            if (returnCode == -2)
            {
              pollRetVal = -2;
              break;
            }
            else
            {
              pollRetVal = -1;
              break;
            }
          }
          // Only a retrieve result of 1, or a Delete event (which never runs doVerbFor), reaches
          // this point, and the object is sent.
          if (retVal == 1 || currentEvent.getObjectVerb().equalsIgnoreCase("Delete"))
          {
            // Send the business object to the IAgent
            //
            appEventSucc = gotApplEvent(busObj);
            // The controller did not take the event. The event is reset to status 0 directly,
            // bypassing handleEventStatus, so it is neither archived nor deleted. The poll then
            // stops with -1.
            if (appEventSucc == -9)
            {

              // JDBC Connector: Controller didn't receive request event to process
              //

              JDBCUtility.logMsg(33008,8,busObj.getName());
              
              currentEvent.setStatus(JDBCEvent.READYFORPOLL);

              try
              {
                eMonitor.updateEventStatus(
                  currentEvent.getEventId(),
                  currentEvent.getStatus());
                pollRetVal = -1;
                break;
              }
              catch (JDBCEventMonitorException e)
              {
                JDBCUtility.logMsg(32004, 6);
                pollRetVal = -2;
                break;
              }
            }

            // If there was a problem processing the event, set the
            // event's status to 'failed'
            //
            else if (appEventSucc != 0)
            {
              // JDBC Conector: Controller failed to process request event
              //

              JDBCUtility.logMsg(33008,6,busObj.getName());
              
              // A processing failure marks the event -2 and hands it to handleEventStatus for
              // archiving. The poll stops with -1 even if that succeeds, so the remaining events
              // wait for the next poll.
              currentEvent.setStatus(JDBCEvent.ERROR_SENDICS);
              returnCode = handleEventStatus(currentEvent, eMonitor);

              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                pollRetVal = -1;
                break;
              }
            }
            else
            {
              // The event succeeded. handleEventStatus archives it, or deletes it when archiving
              // is off, and the loop continues with the next event.
              currentEvent.setStatus(JDBCEvent.SENTTOICS);
              returnCode = handleEventStatus(currentEvent, eMonitor);
              if (returnCode == -2)
              {
                pollRetVal = -2;
                break;
              }
              else
              {
                continue;
              }
            }
          } // end for verb event
        } // end for retKey
        else
        {
          // JDBC Connector (agent): Could not set key attributes on business object.
          // 
          JDBCUtility.logMsg(33020, 6);
          
          // setKeyAttribs reported false. The event is failed with -1, and polling continues
          // unless the status update fails.
          currentEvent.setStatus(JDBCEvent.ERROR);
          returnCode = handleEventStatus(currentEvent, eMonitor);

          if (returnCode == -2)
          {
            pollRetVal = -2;
            break;
          }
          else
          {
            continue;
          }
        }
      } // end of for loop

    } /* end of try */
    finally
    {
      // Close DB connection if set by closeDBConnection property
      //
      try
      {
         
        // This finally block also runs for the returns and breaks inside the try, including the
        // return at the first null event. The per-poll connection is therefore released on every
        // exit. A failed release replaces the poll result with -1.
        if (closeDBConnection.equalsIgnoreCase("true"))
        {
          conPool.releaseConnection(cPc);
        } // release connection fetched for polling 
      }
      catch (JDBCConnectionPoolException f)
      {
        JDBCUtility.logMsg(90006, 6);
        pollRetVal = -1;
        return -1;
      }
        
    } /* end of finally */

    // Exit trace only when all events were processed
    //
    if (pollRetVal == 0)
    {
      // The exit trace is written only for a poll that processed every event.
      JDBCUtility.trace(1,JDBCUtility.generateMsg(90019, 1,"pollForEvents"));
    }

    return pollRetVal;
        
  }

  /**
   * getVersion - returns a String indicating the version of the connector
   */
  public String getVersion()
  {
    return "2.5.1";
  }

  /**
   * getConnectorBOHandlerForBO - Obtains the connector for the
   * specified business object name
   * @param  boName business object name for which a connector is
   *    requested
   * @return The connector for the specific business object name
   */
  public CWConnectorBOHandler getConnectorBOHandlerForBO(String boName)
  {
    // Create a JDBCBOHandler and return it
    //
    return (new JDBCBOhandler());
  }

  /**
   * handleEventStatus - in charge of setting the event's status field
   * @param  currentEvent is the current event being processed
   * @param  eMonitor is the JDBCEventMonitor object
   * @return -2 if the event could not be updated, archived or deleted
   *          0 if successful
   */
  public int handleEventStatus(JDBCEvent currentEvent, JDBCEventMonitor eMonitor)
  {
    // Update the event's status
    //
    try
    {
      // The status is written first, so an event that fails later in archiving or deleting still
      // carries its updated status.
      eMonitor.updateEventStatus(
        currentEvent.getEventId(),
        currentEvent.getStatus());
    }
    catch (JDBCEventMonitorException e)
    {
      //JDBCEventMonitor: Failed to update the status of the current event in Event Table.
      //
      JDBCUtility.logMsg(32004, 6);

      return -2;
    }

    // If the event should be archived, archive it and then
    // delete it from the Event Table
    //
    if (archiveProcessed.equalsIgnoreCase("true"))
    {
      // ArchiveProcessed is compared ignoring case, as in init. Any status is archived, and the
      // row is deleted only after a successful archive, so a failed archive leaves the row in the
      // event table.
      try
      {
        eMonitor.archiveEvent(currentEvent);
        eMonitor.deleteEvent(currentEvent.getEventId());
      }
      catch (JDBCEventMonitorException e)
      {
        // JDBCEventMonitor: Failed to archive event
        //
        JDBCUtility.logMsg(32011,6);

        return -2;
      }
    }
    else if (currentEvent.getStatus() == JDBCEvent.SENTTOICS)
    {
      // Otherwise a successful event does not need to be archived,
      // delete it from the Event Table
      //
      try
      {
        eMonitor.deleteEvent(currentEvent.getEventId());
      }
      catch (JDBCEventMonitorException e)
      {
        JDBCUtility.logMsg(32011,6);

        return -2;
      }
    }

    return 0;
  }

  /**
   * execSPBeforePollCall - This function will execute the proc
   * call before poll call, arguments to this is connection, name of sp,
   * connector ID and poll quantity
   */
  public static void execSPBeforePollCall( Connection cPcC, String spName,
                                    String connectorID,
                                    int pollQuantity
   )
   throws SQLException
   {  
     // spName is placed as-is inside the JDBC call escape. For example, "SP_MARK" gives "{ call
     // SP_MARK( ?, ? )}", with ConnectorID and PollQuantity as the two parameters.
     String cmd = "{ call "+spName+"( ?, ? )}";     
     CallableStatement pStmt = cPcC.prepareCall(cmd);
     try
     {
       // 1st argument to call the sp is connectorID  
       pStmt.setString( 1, connectorID );
       // 2nd argument to sp is pollQuantity 
       pStmt.setInt( 2, pollQuantity );
       pStmt.execute();
     }
     finally
     {
       pStmt.close();
     }
   }

  /**
   * releasePollConnection - returns a connection fetched for polling to the pool, if any
   */
  private static void releasePollConnection(Connection c)
  {
    if (c == null)
    {
      return;
    }
    try
    {
      conPool.releaseConnection(c);
    }
    catch (JDBCConnectionPoolException e)
    {
      JDBCUtility.logMsg(90006, 6);
    }
  }
   

} /* end of JDBCConnectorAgent class */
