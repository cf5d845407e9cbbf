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
 * This is the JDBC connector agent class.
 */
public class JDBCConnectorAgent extends CWConnectorAgent
{
	/**
	 * Copyright statement.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Works\n " +
			"5724-C11, 5724-D17,5724-H05,5724-H39,5724-G97,5724-H15,5724-H12," +
			"5724-H13,5724-H34,5724-H35,5724-H16,5724-H24,5724-H14,5724-H28 (C) " +
			"Copyright Example Works 2000, 2003. All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + 
			"restricted by GSA ADP Schedule Contract with Example Works.\n\n";

	/**
	 * Agent handle.
	 */
	static JDBCConnectorAgent agentHandle = null;
	/**
	 * Pool of JDBC connections.
	 */
	static JDBCConnPool conPool = null;
	/**
	 * Database Manager object.
	 */
	JDBCDBManager dbMgr = null;
	/**
	 * Event Monitor object.
	 */
	JDBCEventMonitor eMonitor = null;
	/**
	 * This is replaced by an empty table each time init() runs.
	 */
	static Hashtable RSDhashtable = null;
	/**
	 * The reserved connection for UID (in one transaction)
	 */
	static Connection ReservedConnForUID = null;
	
    /* START OF CONFIG PROPERTIES FROM THE AGENT SPECIFIC PROPERTIES */

	// AgentTraceLevel
	/**
	 * The level of trace messages that the connector agent and controller are to generate. A value of 0 indicates minimal tracing.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String agentTraceLevel;

	// ApplicationUserName
	/**
	 * The user name of a security account that must exist in the target application<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String applicationUserName;

	// CharacterEncoding
	/**
	 * The character encoding scheme to be used to represent messages.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String characterEncoding;

	// ControllerStoreAndForwardMode
	private String controllerStoreAndForwardMode;

	// ControllerTraceLevel
	/**
	 * The level of trace messages that the connector controller is to generate.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String controllerTraceLevel;

	// DeliveryTransport
	/**
	 * The transport method used to publish events to the connector controller.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String deliveryTransport;

	// LogAtInterchangeEnd
	private String logAtInterchangeEnd;

	// LogFileName
	/**
	 * The file to which the connector agent and controller log messages are written.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String logFileName;

	// MessageFileName
	/**
	 * The valid message file for this connector.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String messageFileName;

	// PingFrequency The interval at which the connector
	// agent sends a ping to the connector controller.
	private String pingFrequency;

	// PollEndTime
	private String pollEndTime;

	// PollStartTime
	private String pollStartTime;

	// PollFrequency The frequency at which the connector will
	// poll for event messages.
	private String pollFrequency;

	// RequestTransport The transport method to be used to retrieve
	// information in response to requests from the connector controller.
	private String requestTransport;

    /* START OF CONFIG PROPERTIES FROM THE CONNECTOR SPECIFIC PROPERTIES */
    // ApplicationObjectPrefix The prefix associated with the connector
	// application.
	private String applicationObjectPrefix;

	// ApplicationName The name of the connector application.
	private String applicationName;

	// ApplicationUser - The user name for accessing the application.
	private String applicationUser;

	// ApplicationPassword - The password for accessing the application.
	private String applicationPassword;

	// ArchiveProcessed - Indicates whether to archive or delete the
	// processed events.
	private String archiveProcessed;

	// ArchiveTableName - The connector archive table name.
	private String archiveTableName;

	// ConnectorErrorNum
	private String connectorErrorNum;

	// ConvertBlanks
	private String convertBlanks;

	// databaseURL The URL of the RDBMS database.
	private String databaseURL;

	// DatabaseDateFormat The format of the Date column type.
	private String databaseDateFormat;

	// eventKeyDel - The delimiter of the keys in an event.
	private String eventKeyDel;

	// eventTableName - The name of the event table.
	private String eventTableName;

	// uniqueIDTableName - The name of the uniqueID table.
	private String uniqueIDTableName;

	// multiConnectorSupport
	private String multiConnectorSupport;

	// pollQuantity The number of events to process in one poll.
	private int pollQuantity;

	// retryCountAndInterval - The retry count and retry interval, separated by a comma.
	private String retryCountAndInterval;

	// SkipRetrieve
	private String skipRetrieve;

	// TimingStats
	private String timingStats;

	// useDefaults - The use defaults flag. It is used for setting a default
	// value for attributes.
	private String useDefaults;

	// convertPhysicalDeletes
	private String convertPhysicalDeletes;

	// RDBMSVendor - RDBMS vendor
	private String RDBMSVendor;

	// RDBMSInitSession - The statement to initialize RDBMS session
	private String RDBMSInitSession;

	/**
	 * The database URL.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String url;
	
	/**
	 * The application user name.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String dbUserName;
	
	/**
	 * The application user password.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String dbUserPwd;
	
	/**
	 * The maximum number of database connections.<br>&nbsp;&nbsp;&nbsp;&nbsp;
	 */
	private String dbMaxConn;
	
	/**
	 * ConnectorID - An unique identifier for each connector
	 */
	private String connectorID;
	
	/**
	 * StrDelimiter - The first character separates an old value from its new value,
	 * the second character separates the pairs in ReplaceStrList
	 */
	private String strDelim;
	
	/**
	 * ReplaceStrList - The list of old and new string pairs to replace
	 */
	private String replaceStrLst;
	
	/**
	 * ReplaceAllStr - if true, StrDelimiter and ReplaceStrList must be specified
	 */
	private String replaceAllStr;
	
	/**
	 * ChildUpdatePhyDelete - physical delete flag for child BOs in update
	 */
	private String chldUpdPhyDel;
	
	/**
	 * PingQuery - The Query to ping the database
	 */
	private String pingQuery;
	
	/**
	 * The jdbc driver class name
	 */
	private String JDBCDriverClass;
	
	/**
	 * CloseStatement is stored as "FALSE" when not configured.
	 */
	private String closeStatement;
	
	/**
	 * EventOrderBy is the order by clause the event table records will be ordered by while polling 
	 */
	private String eventOrderBy;
	
	/**
	 * DateFormat is the date format to be used
	 */
	private String dateFormat;
	
	/**
	 * AutoCommit is JDBC AutoCommit property can be true or false, default false
	 */
	private String autoCommit;
	
	/**
	 * SchemaName the schema name used to qualify the tables
	 */
	private String schemaName;
	
	/**
	 * EventQueryType, default Fixed
	 */
	private String eventQueryType;
	
	/**
	 * PreserveUIDSeq, if false a connection is reserved for the UID table
	 */
	private String preserveUIDSeq;
	
	/**
	 * CloseDBConnection property to close the database connection when the poll is complete, valid values are true and false
	 */
	private String closeDBConnection;
	
	/**
	 * SPBeforePollCall has the stored procedure to be called before poll 
	 */
	private String spBeforePollCall;
	
	/**
	 * CheckForEventTableInInit is a flag to indicate whether the event table should be checked for existence or not
	 */
	private String checkForEventTableInInit;
	
	/**
	 * DriverConnectionProperties is the additional properties to be specified while loading jdbc driver
	 */
	private String driverConnectionProperties;
	
	/**
	 * Driver Support for long
	 */
	private String driverSupportForLong;
	
	/**
	 * UseDefaultsForCreatingChildBOs can be either true or false, default false
	 */
	private String useDefaultsForCreatingChildBOs;
	
	/**
	 * UseDefaultsForRetrieve can be true, false or undefined; if true or undefined the attribute defaults
	 * are set on the business objects built for polled events
	 */
	private String useDefaultsForRetrieve;

	/**
	 * The JDBC connection reserved for polling (in one transaction)
	 */
	Connection ReservedConnForPolling;
	
	/* MEMBER METHODS */
	/**
	 * Initializes the connector: reads the configuration, creates the connection pool,
	 * checks the event and archive tables and resets the in progress events.
	 * 
	 * @returns 	0 	- Continue processing<br>
	 * 				-1 	- Unrecoverable error<br>
	 * 				-2 	- The event or archive table does not exist
	 */
	public int init() {
		// Holds -2 when the event or archive table is missing. It is kept apart from status so the
		// init connection is still released before -2 is returned.
		int subStatus = 0;

		agentHandle = this;
		// Creating the static configuration properties object
		JDBCDBGeneric.configProp = new JDBCConfigProps();

		RSDhashtable = new Hashtable();

		/* Getting Configuration Info */
		int status = getConfigurationInfo();

		/* If Error in Getting Configuration Info */
		if (status == -1) {
			// getConfigurationInfo() fails only for a missing DatabaseURL and DatabaseServerName,
			// a missing RDBMSVendor, or ReplaceAllStr true without StrDelimiter and
			// ReplaceStrList. No pool exists yet, so nothing needs releasing.
			JDBCUtility.logMsg(33005, 6);
			return status;
		}

		/* Connection Object. */
		Connection conn = null;
		Connection pollConn = null;
		
		JDBCConnectorAgent jdbcAgent = agentHandle;
		// Up to three connections are taken here. The polling one is kept for the connector's
		// life, or only for this init when CloseDBConnection is true. Then comes the init
		// connection, and one reserved for the UID table when PreserveUIDSeq is false.
		try {
			conPool = new JDBCConnPool();
			
			if (jdbcAgent.isAgentCapableOfPolling()) {
				// An event table named "null", in any case, turns event handling off, so no
				// polling connection is taken.
				if(!eventTableName.equalsIgnoreCase("null")) {
					if(!closeDBConnection.equalsIgnoreCase("true"))
						ReservedConnForPolling = conPool.fetchConnection(false);
					else
						pollConn = conPool.fetchConnection(false);
				}
			}
			
			conn = conPool.fetchConnection(false);
			
			// This is read back from the configuration written by getConfigurationInfo(), which
			// defaults it to "true", so it is never null here.
			preserveUIDSeq = JDBCConfigProps.config.getProperty("PreserveUIDSeq");
			if(preserveUIDSeq.equalsIgnoreCase("false"))
				ReservedConnForUID = conPool.fetchConnection(false);
		} catch (JDBCConnectionPoolException eGetConnex) {
			JDBCUtility.logMsg(90006, 6);
			return -1;
		}

		/* Initialize the database session */
		status = initDatabaseSession(conn);
		/* If the agent or connector supports polling */
		if (status == 0) {
		    if (jdbcAgent.isAgentCapableOfPolling() == true) {
			if (eventTableName.equalsIgnoreCase("null")) {
			    subStatus = 0;
	
			} else {
			    // CheckForEventTableInInit defaults to true, and any other value skips both
			    // existence checks.
			    if(checkForEventTableInInit.equalsIgnoreCase("true")) {
				    try {
						DatabaseMetaData dbmd = conn.getMetaData();
				
						/* Check for the existence of event table, first in upper case */
						ResultSet rs;
						String[] str = null;
						// Only objects of type TABLE are matched, so a view of that name does not
						// count.
						str = new String[] {"TABLE"};			
						
						// An empty SchemaName is passed as null, which leaves the schema out of
						// the search.
						if (schemaName.length() > 0) {
							rs = dbmd.getTables(null, schemaName, eventTableName.toUpperCase(), str);
						} else {
							rs = dbmd.getTables(null, null, eventTableName.toUpperCase(), str);
						} 
						
						// The upper-case name is tried first and the name as configured second.
						// For example, xworlds_events is looked up as XWORLDS_EVENTS, then as
						// xworlds_events.
						if (!rs.next()) {
							rs.close();
							if (schemaName.length() > 0) {
								rs = dbmd.getTables(null, schemaName, eventTableName, str);
							} else {
								rs = dbmd.getTables(null, null, eventTableName, str);
							} 
							if (!rs.next()) {
						    	JDBCUtility.logMsg(33022, 6, eventTableName);
								// A missing event table does not return at once. The archive table
								// is still checked and both are logged.
								subStatus = -2;
							}
						}
						rs.close();
				
					    // If ArchiveProcessed flag is set to true, check for the
					    // archive table as well.
					    if (archiveProcessed.equalsIgnoreCase("true")) {
							// The archive table only matters when processed events are archived.
							if (schemaName.length() > 0) {
								rs = dbmd.getTables(null, schemaName, archiveTableName.toUpperCase(), str);
							} else {
								rs = dbmd.getTables(null, null, archiveTableName.toUpperCase(), str);
							} 
							if (!rs.next()) {
								rs.close();
								if (schemaName.length() > 0) {
									rs = dbmd.getTables(null, schemaName, archiveTableName, str);
								} else {
									rs = dbmd.getTables(null, null, archiveTableName, str);
								} 
								if (!rs.next()) {
								    JDBCUtility.logMsg(33022, 6, archiveTableName);
								    subStatus = -2;
								}
						    }
						    rs.close();
				    }
				    } catch (SQLException eSQL) {
				    	JDBCUtility.logMsg(37000, 6, eSQL.getMessage());
				    	releaseToPool(conn);
				    	releaseToPool(pollConn);
				    	releaseToPool(ReservedConnForPolling);
				    	releaseToPool(ReservedConnForUID);
				    	return -1;
				    }
			    }
			}
		    }
		}

		//Disconnect now
		try {
			// The init connection goes back to the pool on every path that reaches here, including
			// a failed session initialization, before status is judged.
			conPool.releaseConnection(conn);
		} catch (JDBCConnectionPoolException e) {
			JDBCUtility.logMsg(33014, 6);
			return -1;
		}

		// A session failure outranks a missing table, and the event monitor is built only when
		// both checks succeeded.
		if (status == -1) {
		    releaseToPool(pollConn);
		    return -1;
		} else if (subStatus == -2) {
		    releaseToPool(pollConn);
		    return -2;
		} else if (jdbcAgent.isAgentCapableOfPolling()) {
			if (!eventTableName.equalsIgnoreCase("null")) {
		    	/*
				 * Create the event monitor object for the future calls and
				 * re-initialize the in progress records
				 */
		    	try {
		    		// The monitor is bound to the connection polling will use. pollConn is
		    		// released below, so with CloseDBConnection true pollForEvents builds its own
		    		// monitor each poll.
		    		if(!closeDBConnection.equalsIgnoreCase("true")) {
						eMonitor = new JDBCEventMonitor(eventTableName, pollQuantity,
										archiveTableName, ReservedConnForPolling);
						// status takes the result of initInprogressEvents, 0 or -1, which init
						// returns.
						status = initInprogressEvents(eMonitor, ReservedConnForPolling);
		    		} else {
		    			eMonitor = new JDBCEventMonitor(eventTableName, pollQuantity,
		    					archiveTableName, pollConn);
		    			status = initInprogressEvents(eMonitor, pollConn);
		    		}
				} catch (JDBCEventMonitorException eSQL) {
				    JDBCUtility.logMsg(32013, 6);
				    releaseToPool(pollConn);
				    return -1;
				}
			}

	    	try {
	    		// These are the same conditions under which pollConn was fetched, so it is
	    		// released exactly when it exists.
	    		if (closeDBConnection.equalsIgnoreCase("true") && !eventTableName.equalsIgnoreCase("null")) {
					conPool.releaseConnection(pollConn);
	    		}
	    	} catch (JDBCConnectionPoolException e) {
	    		JDBCUtility.logMsg(90006, 6);
				return -1;
	    	}
		}

		return status;
	}

	/** initInprogressEvents is used to initialize the in progress events. */
	public int initInprogressEvents(JDBCEventMonitor eMonitor, Connection ReservedConn) {
	    if (eventTableName.equals("null")) {
			JDBCUtility.logMsg(20058, 6);
			return 0;
	    }
		// Reset the in progress events to ready for poll
	    try {
	    	// Events left in progress by a run that stopped mid-poll become ready for poll again.
	    	eMonitor.convertInprogressToReadyforPoll();
	    } catch (JDBCEventMonitorException eSql) {
			JDBCUtility.logMsg(32013, 6);
			return -1;
	    }

		try {
			// The reset is committed on the monitor's connection, and a failed commit fails init.
			ReservedConn.commit();
		} catch (SQLException eCommitEx) {
			JDBCUtility.logMsg(90005, 6, eCommitEx.getMessage());
			return -1;
		}

	    eMonitor = null;
	    return 0;
	}

	/** Returns a connection to the pool, if one was taken. */
	private static void releaseToPool(Connection c) {
		if (c == null)
			return;
		try {
			conPool.releaseConnection(c);
		} catch (JDBCConnectionPoolException e) {
			JDBCUtility.logMsg(90006, 6);
		}
	}

	/** initDatabaseSession is used to initialize the database session. */
	private int initDatabaseSession(Connection conn) {
		JDBCDBManager dbMgr = null;
		Vector stmtValues = null;

		// This is stored only when configured and non-empty, so without it no session statement
		// runs.
		String aStmt = JDBCConfigProps.config.getProperty("RDBMS.initsession");
		if (aStmt != null && !aStmt.equals("")) {
			try {
				dbMgr = new JDBCDBManager(conn);
				stmtValues = new Vector();
				stmtValues.addElement(aStmt);
				stmtValues.addElement(null);
				dbMgr.setValuesOnPrepStmt(stmtValues);
				dbMgr.execPrepCUDStmt();

				dbMgr.disconnect();
				dbMgr = null;
				return 0;
			} catch (JDBCDBManagerException eMgrEx) {
				JDBCUtility.logMsg(33010, 6);
				return -1;
			}

		}
		return 0;
	}

	/**
	 * getConfigurationInfo gets the basic info required for making the JDBC
	 * connection. The method also reads the agent trace level.
	 * 
	 * @returns -1 if Error, 0 if no Errors
	 */
	public int getConfigurationInfo() {
		String retryCount = null;
		String retryInterval = null;

		JDBCUtility.trace(4, 33003);

	    /* Getting the tracing level. */

		agentTraceLevel = JavaConnectorUtil.getConfigProp("AgentTraceLevel");
		if (agentTraceLevel == null || agentTraceLevel.equals("")) {
			JDBCUtility.logMsg(33015, 6);
			agentTraceLevel = "0";
		}

		applicationName = JavaConnectorUtil.getConfigProp("ApplicationName");
	    JDBCUtility.trace(5, "applicationName="+applicationName);

		dbUserName = JavaConnectorUtil.getConfigProp("ApplicationUserName");
		// An empty user name or password only draws a severity 1 message, and configuration goes
		// on.
		if (dbUserName == null || dbUserName.equals("")) {
			JDBCUtility.logMsg(33016, 1, "ApplicationUserName");
		}
		JDBCConfigProps.config.setProperty("dbUserName", dbUserName);
		JDBCUtility.trace(5, "ApplicationUserName="+dbUserName);

		dbUserPwd = JavaConnectorUtil.getConfigProp("ApplicationPassword");
		if (dbUserPwd == null || dbUserPwd.equals("")) {
			JDBCUtility.logMsg(33016, 1, "ApplicationPassword");
		}
		JDBCConfigProps.config.setProperty("dbUserPwd", dbUserPwd);
		// The password value is never traced.
		JDBCUtility.trace(5, "ApplicationPassword= ***** ");

		
		databaseURL = JavaConnectorUtil.getConfigProp("DatabaseURL");
		if(databaseURL == null || databaseURL.equals("")) {
			// DatabaseServerName is accepted in place of DatabaseURL, and one of the two is
			// required.
			databaseURL = JavaConnectorUtil.getConfigProp("DatabaseServerName");
			if(databaseURL == null || databaseURL.equals("")) {
				JDBCUtility.logMsg(33016, 6, "DatabaseURL");
				return -1;
			} else {
				JDBCUtility.logMsg(33021, 1);  // DatabaseServerName is used instead of DatabaseURL
			}
		}
		
		JDBCConfigProps.config.setProperty("url", databaseURL);
		JDBCUtility.trace(5, "databaseURL="+databaseURL);

		archiveProcessed = JavaConnectorUtil.getConfigProp("ArchiveProcessed");
		if (archiveProcessed == null || archiveProcessed.equals("")) {
			JDBCUtility.logMsg(33017, 6);
			archiveProcessed = "true";
		}
		JDBCConfigProps.config.setProperty("ArchiveProcessed", archiveProcessed);
		JDBCUtility.trace(5, "archiveProcessed="+archiveProcessed);

		archiveTableName = JavaConnectorUtil.getConfigProp("ArchiveTableName");
		if (archiveTableName == null || archiveTableName.equals("")) {
			JDBCUtility.logMsg(33018, 6, "ArchiveTableName");
			archiveTableName = "xworlds_archive_events";
		}
		JDBCConfigProps.config.setProperty("ArchiveTableName", archiveTableName);
		JDBCUtility.trace(5, "archiveTableName="+archiveTableName);

		connectorErrorNum = JavaConnectorUtil
			.getConfigProp("ConnectorErrorNum");
		if (connectorErrorNum != null && connectorErrorNum != "") {
			JDBCUtility.trace(5, "connectorErrorNum="+connectorErrorNum);
		}

		eventKeyDel = JavaConnectorUtil.getConfigProp("EventKeyDel");
		if (eventKeyDel == null || eventKeyDel.equals("")) {
			JDBCUtility.logMsg(33018, 6, "EventKeyDel");
			// Its length decides in pollForEvents between Retrieve (one character) and
			// RetrieveByContent (more).
			eventKeyDel = ";";
		}
		JDBCUtility.trace(5, "eventKeyDel="+eventKeyDel);

		eventTableName = JavaConnectorUtil.getConfigProp("EventTableName");
		if (eventTableName == null || eventTableName.equals("")) {
			JDBCUtility.logMsg(33018, 6, "EventTableName");
			// eventTableName is kept only in this field, not in the shared configuration. The
			// value "null" turns event handling off.
			eventTableName = "xworlds_events";
		}
		JDBCUtility.trace(5, "eventTableName="+eventTableName);

		uniqueIDTableName = JavaConnectorUtil.getConfigProp("UniqueIDTableName");
		if (uniqueIDTableName == null || uniqueIDTableName.equals("")) {
			JDBCUtility.logMsg(33018, 6, "UniqueIDTableName");
			uniqueIDTableName = "xworlds_uid";
		}
		JDBCConfigProps.config.setProperty("UniqueIDTableName", uniqueIDTableName);
		JDBCUtility.trace(5, "uniqueIDTableName="+uniqueIDTableName);

		try {
			String pqStr = JavaConnectorUtil.getConfigProp("PollQuantity");
			// A missing or non-numeric PollQuantity becomes 1, since Integer.parseInt also throws
			// NumberFormatException on null. Negative values are taken as given.
			pollQuantity = Integer.parseInt(pqStr);
		} catch (NumberFormatException eVal) {
			JDBCUtility.logMsg(33016, 6, "pollQuantity");
			pollQuantity = 1;
		}
		JDBCUtility.trace(5, "pollQuantity="+pollQuantity);

		// now for break up retryCount, retryInterval
		retryCountAndInterval = JavaConnectorUtil
			.getConfigProp("RetryCountAndInterval");
		JDBCUtility.trace(5, "retryCountAndInterval="+retryCountAndInterval);
		if (retryCountAndInterval == null || retryCountAndInterval.equals("")) {
			JDBCUtility.logMsg(33016, 6, "RetryCountAndInterval");
			JDBCUtility.logMsg(33018, 6, "RetryCountAndInterval");
			retryCountAndInterval = "3,5";
		}
		// The value must hold a count and an interval separated by a comma. For example, "3,5"
		// gives retryCount "3" and retryInterval "5", and both stay strings.
		StringTokenizer sTok = new StringTokenizer(retryCountAndInterval, ",");
		retryCount = sTok.nextToken();
	    JDBCUtility.trace(5, "retryCount="+retryCount);

	    JDBCConfigProps.config.setProperty("retryCount", retryCount);
		retryInterval = sTok.nextToken();
	    JDBCUtility.trace(5, "retryInterval="+retryInterval);

	    JDBCConfigProps.config.setProperty("retryInterval", retryInterval);
		skipRetrieve = JavaConnectorUtil.getConfigProp("SkipRetrieve");
	    JDBCUtility.trace(5, "skipRetrieve="+skipRetrieve);

		timingStats = JavaConnectorUtil.getConfigProp("TimingStats");
		if (timingStats == null || timingStats.equals("")) {
			JDBCUtility.logMsg(33018, 6, "TimingStats");
			timingStats = "0";
		}
		JDBCConfigProps.config.setProperty("TimingStats", timingStats);
	    JDBCUtility.trace(5, "timingStats="+timingStats);

		dbMaxConn = JavaConnectorUtil.getConfigProp("MaximumDatabaseConnections");
		if (dbMaxConn == null || dbMaxConn.equals("")) {
			JDBCUtility.logMsg(33016, 6, "MaximumDatabaseConnections");
    		dbMaxConn = "5";
		}
		JDBCConfigProps.config.setProperty("dbMaxConn", dbMaxConn);
	    JDBCUtility.trace(5, "MaximumDatabaseConnections="+dbMaxConn);
	    
		connectorID = JavaConnectorUtil.getConfigProp("ConnectorID");
		if (connectorID != null && connectorID != "") {
		    JDBCConfigProps.config.setProperty("ConnectorID", connectorID);
			JDBCUtility.trace(5, "ConnectorID="+connectorID);
		}
		if (connectorID == null || connectorID.equals("")) {
			connectorID = "NONE";
			JDBCConfigProps.config.setProperty("ConnectorID", "NONE");
		}
		
		closeStatement = JavaConnectorUtil.getConfigProp("CloseStatement");
		if (closeStatement != null && closeStatement != "") {
		    JDBCConfigProps.config.setProperty("CloseStatement", closeStatement);
			JDBCUtility.trace(5, "CloseStatement="+closeStatement);
		}
		if (closeStatement == null || closeStatement.equals("")) {
			JDBCConfigProps.config.setProperty("CloseStatement", "FALSE");
		}

		RDBMSVendor = JavaConnectorUtil.getConfigProp("RDBMSVendor");
		// RDBMSVendor is mandatory, and its absence fails the configuration.
		if (RDBMSVendor == null || RDBMSVendor.equals("")) {
			JDBCUtility.logMsg(33016, 6, "RDBMSVendor"); 
			return -1;
		}

		JDBCConfigProps.config.setProperty("RDBMSVendor", RDBMSVendor);
		JDBCUtility.trace(5, "RDBMSVendor="+RDBMSVendor);

		RDBMSInitSession = JavaConnectorUtil.getConfigProp("RDBMS.initsession");
		// This is stored only when set, and initDatabaseSession takes its absence as no session
		// statement.
		if (RDBMSInitSession != null && !RDBMSInitSession.equals("")) {
			JDBCConfigProps.config.setProperty("RDBMS.initsession", RDBMSInitSession);
			JDBCUtility.trace(5, "RDBMS.initsession="+RDBMSInitSession);
		}
		
		/*
		 * ReplaceStrList holds the old and new string pairs to replace.
		 * The first character of StrDelimiter separates an old value from its new value,
		 * the second character separates the pairs.
		 * An old value of "Q" stands for a single quote, a new value of "DSQ" for two single quotes.
		 * If ReplaceAllStr is true, StrDelimiter and ReplaceStrList must be specified.
		 */
		
		replaceAllStr = JavaConnectorUtil.getConfigProp("ReplaceAllStr");
		if (replaceAllStr == null || replaceAllStr.equals("")) {
			replaceAllStr = "false";
		}
		// Any value other than true, in any case, becomes "false".
		if(!replaceAllStr.equalsIgnoreCase("true"))
			replaceAllStr = "false";
		JDBCConfigProps.config.put("replaceAllStr", replaceAllStr);
		JDBCUtility.trace(5, "ReplaceAllStr="+replaceAllStr);

		strDelim = JavaConnectorUtil.getConfigProp("StrDelimiter");
		JDBCUtility.trace(5, "StrDelimiter="+strDelim);

		replaceStrLst = JavaConnectorUtil.getConfigProp("ReplaceStrList");
		JDBCUtility.trace(5, "ReplaceStrList="+replaceStrLst);
		
		// With ReplaceAllStr true, both StrDelimiter and ReplaceStrList must be non-empty or the
		// configuration fails.
		if (replaceAllStr.equalsIgnoreCase("true")){
			if (strDelim == null || replaceStrLst == null){
				JDBCUtility.logMsgWithSubMsg(33016, 6, 88000);
				return -1;
			} else if(strDelim.length() == 0 || replaceStrLst.length() == 0){
				JDBCUtility.logMsgWithSubMsg(33016, 6, 88000);
				return -1;
			}
		}
			

		// The pairs are parsed even when ReplaceAllStr is false. For example, StrDelimiter ":,"
		// with ReplaceStrList "Q:DSQ,&:and" gives {"'" -> "''", "&" -> "and"}. A later pair with
		// the same old value replaces an earlier one.
		if (strDelim != null && replaceStrLst!=null){
			if (strDelim.length() != 0 && replaceStrLst.length() != 0) {
				char strDel = strDelim.charAt(0); 
				// StrDelimiter therefore needs at least two characters.
				if (strDelim.length() < 2) {
					JDBCUtility.logMsgWithSubMsg(33016, 6, 88000);
					return -1;
				}
				String strLstDel = ""+ strDelim.charAt(1);
				StringTokenizer st = new StringTokenizer(replaceStrLst, strLstDel);
				Hashtable hshReplaceStr = new Hashtable(); 
				while (st.hasMoreTokens()) {
					String str = st.nextToken();
					int index = str.indexOf(strDel);
					if (index < 0) {
						continue;
					}
					String old = str.substring(0,index);
					String New = str.substring((index+1));
					// Q and DSQ are matched in any case.
					if (old.equalsIgnoreCase("Q"))
						old="'";
					if (New.equalsIgnoreCase("DSQ"))
						New="''";
					hshReplaceStr.put(old,New);
				}	
				JDBCConfigProps.config.put("hshReplaceStr", hshReplaceStr);
			}
		} 

		chldUpdPhyDel = JavaConnectorUtil.getConfigProp("ChildUpdatePhyDelete");
		if (chldUpdPhyDel == null || chldUpdPhyDel.length() == 0) {
			chldUpdPhyDel = "false";
		}
		JDBCUtility.trace(5, "ChildUpdatePhyDelete="+chldUpdPhyDel);
		JDBCConfigProps.config.setProperty("chldUpdPhyDel", chldUpdPhyDel);

		pingQuery = JavaConnectorUtil.getConfigProp("PingQuery");
		if (pingQuery == null || pingQuery.length() == 0) {
			pingQuery = "";
		}
		JDBCUtility.trace(5, "PingQuery="+pingQuery);
		JDBCConfigProps.config.setProperty("pingQuery", pingQuery);

		JDBCDriverClass = JavaConnectorUtil.getConfigProp("JDBCDriverClass");
	    JDBCUtility.trace(5, "JDBCDriverClass="+JDBCDriverClass);

		if (JDBCDriverClass == null || JDBCDriverClass.length() == 0) {
			JDBCDriverClass = "";
		}
		JDBCConfigProps.config.setProperty("JDBCDriverClass", JDBCDriverClass);

		eventOrderBy = JavaConnectorUtil.getConfigProp("EventOrderBy");
	    JDBCUtility.trace(5, "EventOrderBy="+eventOrderBy);

		if (eventOrderBy == null || eventOrderBy.length() == 0) {
			eventOrderBy = "";
		}
		JDBCConfigProps.config.setProperty("EventOrderBy", eventOrderBy);

		dateFormat = JavaConnectorUtil.getConfigProp("DateFormat");
	    JDBCUtility.trace(5, "DateFormat="+dateFormat);

		if (dateFormat == null || dateFormat.length() == 0) {
			dateFormat = "MM/dd/yyyy HH:mm:ss"; 
		}
		JDBCConfigProps.config.setProperty("DateFormat", dateFormat);

		autoCommit = JavaConnectorUtil.getConfigProp("AutoCommit");
	    JDBCUtility.trace(5, "AutoCommit="+autoCommit);

		if (autoCommit == null || autoCommit.length() == 0) {
			autoCommit = "false"; 
		}
		JDBCConfigProps.config.setProperty("AutoCommit", autoCommit);

		schemaName = JavaConnectorUtil.getConfigProp("SchemaName");
	    JDBCUtility.trace(5, "SchemaName="+schemaName);

		if (schemaName == null || schemaName.length() == 0) {
			schemaName = "";
		}
		JDBCConfigProps.config.setProperty("SchemaName", schemaName);

		eventQueryType = JavaConnectorUtil.getConfigProp("EventQueryType");
	    JDBCUtility.trace(5, "EventQueryType="+eventQueryType);

		if (eventQueryType == null || eventQueryType.length() == 0) {
			eventQueryType = "Fixed";
		}
		JDBCConfigProps.config.setProperty("EventQueryType", eventQueryType);

		preserveUIDSeq = JavaConnectorUtil.getConfigProp("PreserveUIDSeq");
	    JDBCUtility.trace(5, "PreserveUIDSeq="+preserveUIDSeq);

		if (preserveUIDSeq == null || preserveUIDSeq.length() == 0) {
			// init() reads this value back to decide whether to reserve a UID connection.
			preserveUIDSeq = "true";
		}
		JDBCConfigProps.config.setProperty("PreserveUIDSeq", preserveUIDSeq);
		
		closeDBConnection = JavaConnectorUtil.getConfigProp("CloseDBConnection");
	    JDBCUtility.trace(5, "CloseDBConnection="+closeDBConnection);

		if (closeDBConnection == null || closeDBConnection.length() == 0) {
			// The default of false keeps one polling connection reserved for the connector's life.
			closeDBConnection = "false";
		}
		JDBCConfigProps.config.setProperty("CloseDBConnection", closeDBConnection);
		
		spBeforePollCall = JavaConnectorUtil.getConfigProp("SPBeforePollCall");
	    JDBCUtility.trace(5, "SPBeforePollCall="+spBeforePollCall);

		if (spBeforePollCall == null || spBeforePollCall.length() == 0) {
			// NOVALUE marks that no stored procedure is configured, and pollForEvents tests for
			// it.
			spBeforePollCall = "NOVALUE";
		}
		JDBCConfigProps.config.setProperty("SPBeforePollCall", spBeforePollCall);
		
		checkForEventTableInInit = JavaConnectorUtil.getConfigProp("CheckForEventTableInInit");
	    JDBCUtility.trace(5, "CheckForEventTableInInit="+checkForEventTableInInit);

		if (checkForEventTableInInit == null || checkForEventTableInInit.length() == 0) {
			checkForEventTableInInit = "true";
		}
		JDBCConfigProps.config.setProperty("CheckForEventTableInInit", checkForEventTableInInit);
		
		driverConnectionProperties = JavaConnectorUtil.getConfigProp("DriverConnectionProperties");
	    JDBCUtility.trace(5, "DriverConnectionProperties="+driverConnectionProperties);

		if (driverConnectionProperties == null || driverConnectionProperties.length() == 0) {
			driverConnectionProperties = "";
		}
		JDBCConfigProps.config.setProperty("DriverConnectionProperties", driverConnectionProperties);
		
		driverSupportForLong = JavaConnectorUtil.getConfigProp("DriverSupportForLong");
	    JDBCUtility.trace(5, "DriverSupportForLong="+driverSupportForLong);
	    
		if (driverSupportForLong == null || driverSupportForLong.length() == 0) {
			driverSupportForLong = "true";
		}
		JDBCConfigProps.config.setProperty("DriverSupportForLong", driverSupportForLong);
		
		useDefaultsForCreatingChildBOs = JavaConnectorUtil.getConfigProp("UseDefaultsForCreatingChildBOs");
	    JDBCUtility.trace(5, "UseDefaultsForCreatingChildBOs="+useDefaultsForCreatingChildBOs);

		if (useDefaultsForCreatingChildBOs == null || useDefaultsForCreatingChildBOs.length() == 0) {
			useDefaultsForCreatingChildBOs = "false";
		}
		JDBCConfigProps.config.setProperty("UseDefaultsForCreatingChildBOs", useDefaultsForCreatingChildBOs);
		
		JDBCUtility.trace(4, JDBCUtility.generateMsg(33006, 4));

		useDefaultsForRetrieve = JavaConnectorUtil.getConfigProp("UseDefaultsForRetrieve");
	    JDBCUtility.trace(5, "UseDefaultsForRetrieve="+useDefaultsForRetrieve);

		if (useDefaultsForRetrieve == null || useDefaultsForRetrieve.length() == 0) {
			// The value is normalized to exactly true, false or undefined, and any other text
			// counts as undefined.
			useDefaultsForRetrieve = "undefined";
		} else {
		    if (useDefaultsForRetrieve.equalsIgnoreCase("false")) {
			useDefaultsForRetrieve = "false";
		    } else if (useDefaultsForRetrieve.equalsIgnoreCase("true")) {
			useDefaultsForRetrieve = "true";
		    } else {
			useDefaultsForRetrieve = "undefined";
		    }
		}
		JDBCConfigProps.config.setProperty("UseDefaultsForRetrieve", useDefaultsForRetrieve);

		JDBCUtility.trace(4, JDBCUtility.generateMsg(33006, 4));

		return 0;
	}

	/**
	 * The terminate() method cleans up the connection pool.
	 *
	 * @return 0 on Success, -2 if the connection pool could not be cleaned up.
	 */
	public int terminate() {
		JDBCUtility.trace(4, JDBCUtility.generateMsg(33011, 4));

		try {
			conPool.cleanup();
		} catch (JDBCConnectionPoolException e) {
			JDBCUtility.logMsg(90006, 6);
			return -2;
		}
		conPool = null;

		JDBCUtility.trace(4, JDBCUtility.generateMsg(33012, 4));
		return 0;
	}

	/**
	 * The pollForEvents() method reads the events from the event table, builds
	 * the business objects for the subscribed ones and delivers them with
	 * gotApplEvent(). The status of each event is updated and the event is
	 * archived or deleted.
	 *
	 * @returns 0 - complete, normal termination<br>
	 * -1 - abnormal termination, delivery or connection handling failed<br>
	 * -2 - abnormal termination, could not read or update the event data
	 */

	public int pollForEvents() {
		JDBCUtility.trace(1, JDBCUtility.generateMsg(33007, 4));
	    
	    //Check if pollQuantity is 0
	    if (pollQuantity == 0) {
	    	// A PollQuantity of 0 turns polling off before any connection is touched.
	    	JDBCUtility.trace(1, JDBCUtility.generateMsg(33013, 4));
			return 0;
	    }
        
        //Check eventTableName for Value 'null'		
	    if (eventTableName.equalsIgnoreCase("null")) {
			//Return with an error if eventTableName = 'null'.
			JDBCUtility.logMsg(20058, 6);
			// init() accepts an event table named "null", but here it counts as an error.
			return -2;
		 }
		
		JDBCEvent[] records = null;
		Connection pollConn = null;
		/*
		 * SPBeforePollCall is NOVALUE if no stored procedure is configured, otherwise the
		 * stored procedure is called with the ConnectorID and PollQuantity before polling.
		 */
		String spBeforePollCall = (String)JDBCConfigProps.config.getProperty("SPBeforePollCall");		
		// With CloseDBConnection true, a connection is fetched for this poll alone and released on
		// each later way out. Otherwise the connection reserved in init() serves every poll.
		try {
			if(closeDBConnection.equalsIgnoreCase("true")) {
				pollConn = conPool.fetchConnection(false);
				
				/** Execute the stored procedure if user has specified */
				try {
					// The stored procedure runs only when SPBeforePollCall is set, ConnectorID is
					// not NONE and pollQuantity is nonzero, and always before the events are read.
					if(!spBeforePollCall.equals("NOVALUE") && !connectorID.equals("NONE") && pollQuantity != 0) {
						execSPBeforePollCall(pollConn, (String)spBeforePollCall, (String)connectorID, (int)pollQuantity);
					}
				} catch (SQLException eUdValSP) {
					JDBCUtility.logMsg(37000, 6, eUdValSP.toString());
					conPool.releaseConnection(pollConn);
					return -1;
				}
			} else {
				try {
					/** Execute the stored procedure if user has specified */
					if(!spBeforePollCall.equals("NOVALUE") && !connectorID.equals("NONE") && pollQuantity != 0) {
						execSPBeforePollCall(ReservedConnForPolling, (String)spBeforePollCall, (String)connectorID, (int)pollQuantity);
					}
				} catch (SQLException eUdValSP) {
					JDBCUtility.logMsg(37000, 6, eUdValSP.toString());
					return -1;
				}
			}
		    try {
				// With CloseDBConnection true, a new monitor is built on this poll's connection.
				// Otherwise the monitor built in init() on the reserved connection is reused.
				if(closeDBConnection.equalsIgnoreCase("true")) {
					eMonitor = new JDBCEventMonitor(eventTableName, pollQuantity, archiveTableName, pollConn);
				}
				records = eMonitor.retrieveEvents();
		    } catch (JDBCEventMonitorException me) {
				JDBCUtility.logMsg(32013, 6);
				try {
					if(closeDBConnection.equalsIgnoreCase("true"))
						conPool.releaseConnection(pollConn);
					return -2;
				} catch (JDBCConnectionPoolException e) {
					JDBCUtility.logMsg(90006, 6);
					return -1;
				}
		    }
		} catch (JDBCConnectionPoolException eGetConnex) {
			JDBCUtility.logMsg(90006, 6);
			return -1;
		}
		// Parse through the records and process them
		if (records[0] == null) {
		    JDBCUtility.trace(4, 33024);
		    
	    	try {
	    		if(closeDBConnection.equalsIgnoreCase("true"))
	    			conPool.releaseConnection(pollConn);
	    		return 0; // Normal Termination
	    	} catch (JDBCConnectionPoolException e) {
	    		JDBCUtility.logMsg(90006, 6);
				return -1;
	    	}
		}
		// The finally block releases the poll connection on every way out of the loop
		try {
			JDBCEvent jrec = null;
			int verb_code = 0;
	
			// Status codes written in this loop: 3 in progress, 1 delivered, 2 not subscribed, -1
			// could not be built or retrieved, -2 delivery failed, 0 back to ready for poll.
			for (int i = 0; i < records.length; i++) {
			    jrec = records[i];
			    records[i] = null;
		    
			    // retrieveEvents() may return fewer events than pollQuantity, and the first null
			    // element ends the poll normally.
			    if (jrec == null) {
					JDBCUtility.trace(4, 33024);
					return 0;
			    }
			    String eventId = jrec.getEventId();
		
			    // Update the event status to in progress
			    try {
					// The event is marked in progress (3) before any work on it. An event cut off
					// by a stop is then found by init(), which turns in-progress events back to
					// ready for poll.
					eMonitor.updateEventStatus(eventId, 3);
					jrec.setStatus(3);
			    } catch (JDBCEventMonitorException eex) {
					JDBCUtility.logMsg(32004, 6, Integer
						.toString(3));
					return -2; // Abnormal Termination
			    }
		    
		    // check to see if the business object has been subscribed to. If
		    // not subscribed, we should skip polling this event type.
		    boolean subTo = isSubscribed(jrec.getObjectName(), jrec
			    .getObjectVerb());
		    if(subTo ) {
		    	/* Create root simple object */
			    CWConnectorBusObj obj = null;

				try {
				    obj = CWConnectorUtil.createBusObj(jrec.getObjectName());
				} catch (SpecNameNotFoundException eSpex) {
				    JDBCUtility.logMsg(90001, 6, jrec
					    .getObjectName());
				    jrec.setStatus(-1);
				    // Every per-event failure below follows one pattern: mark it -1, record it
				    // through handleEventStatus and go on to the next event. Only a failure to
				    // write the status ends the poll, with -2.
				    if (handleEventStatus(jrec, eMonitor) == -2) {
						return -2; // Abnormal Termination
					}
					continue;
				}

				//Set the attribute defaults
				String useDef = JDBCConfigProps.config.getProperty("UseDefaultsForRetrieve");
				
				// UseDefaultsForRetrieve is stored only as true, false or undefined, so defaults
				// are applied unless it is false.
				if (useDef.equals("true") || useDef.equals("undefined")) {
					obj.setDefaultAttrValues();
				} 
				
				/* Set Keys of the object. */
				Vector eventKeyVals = jrec.getObjectKeys(eventKeyDel);
				if (eventKeyVals == null) {
				    JDBCUtility.logMsg(33019, 6);
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
						return -2; // Abnormal Termination
					}
				   continue;
				}
				boolean bStat = false;
				try {
					//Setting the BO Key attributes
					bStat = JDBCBusinessObject.setKeyAttribs(obj,
						eventKeyVals, eventKeyDel);
				} catch (AttributeNotFoundException eACex) {
				    JDBCUtility.logMsg(34009, 6, Integer
					    .toString(i), jrec.getObjectName());
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
						return -2; // Abnormal Termination
					}
				continue;
				} catch (AttributeValueException eAVex) {
				    JDBCUtility.logMsg(34020, 6, Integer
					    .toString(i), jrec.getObjectName());
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
						return -2; // Abnormal Termination
					}
				continue;
				} catch (WrongAttributeException eAEex) {
				    JDBCUtility.logMsg(34019, 6, Integer
					    .toString(i), jrec.getObjectName());
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
						return -2; // Abnormal Termination
					}
				continue;
				}
				if (!bStat) {
				    JDBCUtility.logMsg(33020, 6);
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
						return -2; // Abnormal Termination
					}
				continue;
				}
				/*
				 * For a Delete event set the verb and the delete attributes,
				 * otherwise retrieve the business object first
				 */
				boolean haveDelObj = jrec.getObjectVerb().equalsIgnoreCase("Delete");
				// A Delete event is not retrieved. The object carries only its keys and the delete
				// attributes, and it is delivered whatever verb_code holds.
				if (haveDelObj) {
					try {
						obj.setVerb("Delete");
					} catch (InvalidVerbException verbEx) {
					    JDBCUtility.logMsg(20027, 6);
					    jrec.setStatus(-1);
					    if (handleEventStatus(jrec, eMonitor) == -2) {
							return -2; // Abnormal Termination
						}
						continue;
					}
					try {
					    JDBCBusinessObject.setDeleteObjAttrs(obj);
					} catch (AttributeNotFoundException eATex) {
					    JDBCUtility.logMsg(34009, 6, Integer
						    .toString(i), jrec.getObjectName());
					    jrec.setStatus(-1);
					    if (handleEventStatus(jrec, eMonitor) == -2) {
							return -2; // Abnormal Termination
						}
						continue;
					} catch (WrongAttributeException excep) {
					    JDBCUtility.logMsg(34019, 6, Integer
						    .toString(i), jrec.getObjectName());
					    jrec.setStatus(-1);
					    if (handleEventStatus(jrec, eMonitor) == -2) {
							return -2; // Abnormal Termination
						}
						continue;
					} catch (AttributeValueException excep) {
					    JDBCUtility.logMsg(34020, 6, Integer
						    .toString(i), jrec.getObjectName());
					    jrec.setStatus(-1);
					    if (handleEventStatus(jrec, eMonitor) == -2) {
							return -2; // Abnormal Termination
						}
						continue;
					}
				}
				else {
					// A key delimiter of more than one character selects RetrieveByContent
					if(eventKeyDel.length() <= 1) {
						try {
							obj.setVerb("Retrieve");
						} catch (InvalidVerbException verbEx) {
						    JDBCUtility.logMsg(20027, 6);
						    jrec.setStatus(-1);
						    if (handleEventStatus(jrec, eMonitor) == -2) {
								return -2; // Abnormal Termination
							}
							continue;
						}	
					} else if (eventKeyDel.length() > 1) {
						try {
							obj.setVerb("RetrieveByContent");
						} catch (InvalidVerbException verbEx) {
						    JDBCUtility.logMsg(20027, 6);
						    jrec.setStatus(-1);
						    if (handleEventStatus(jrec, eMonitor) == -2) {
								return -2; // Abnormal Termination
							}
							continue;
						}
					}
					// Retrieve the business object from the application.
				    CWConnectorReturnStatusDescriptor outstd = new CWConnectorReturnStatusDescriptor();
				    // -1 and -7 each end this event only, and delivery below happens only for a
				    // verb_code of 1.
				    verb_code = obj.doVerbFor(outstd);
				    if (verb_code == -1) {
						jrec.setStatus(-1);
						if (handleEventStatus(jrec, eMonitor) == -2) {
						    return -2; // Abnormal Termination
						}
						continue;
				    }
				    if (verb_code == -7) {
						JDBCUtility.logMsg(35030, 7, obj.getName());
						jrec.setStatus(-1);
						if (handleEventStatus(jrec, eMonitor) == -2) {
						    return -2; // Abnormal Termination
						}
						continue;
				    }
				    // Set verb to Verb To Apply
				    try {
						// The retrieved object is delivered with the verb recorded in the event,
						// not with the retrieve verb.
						obj.setVerb(jrec.getObjectVerb()); // VerbToApply.
				    } catch (InvalidVerbException verbEx) {
				    	JDBCUtility.logMsg(20027, 6);
				    	jrec.setStatus(-1);
				    	if (handleEventStatus(jrec, eMonitor) == -2) {
				    		return -2; // Abnormal Termination
				    	}
				    	continue;
				    }
				}
				// Set DEE Info
				String food = jrec.getEventId().concat( eMonitor.getEventTableName()).
					concat(jrec.getDate());
				try {
				    obj.setDEEId(food);
				} catch (AttributeValueException eAVex) {
				    JDBCUtility.logMsg(34040, 6, food, jrec
					    .getObjectName());
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
					return -2; // Abnormal Termination
				    }
				    // Unlike the failures above, a DEE id that cannot be set ends the whole poll
				    // with -1, after the event is recorded as -1.
				    return -1;
				} catch (AttributeNotFoundException eAEx) {
				    JDBCUtility.logMsg(34040, 6, food, jrec
					    .getObjectName());
				    jrec.setStatus(-1);
				    if (handleEventStatus(jrec, eMonitor) == -2) {
					return -2; // Abnormal Termination
				    }
				    return -1;
				} if (verb_code == 1 || haveDelObj) {
				    int logApl = 0;
				    logApl += gotApplEvent(obj);
				    
			    // -9 from gotApplEvent means subscription filtering failed. The event is set back
			    // to 0 with updateEventStatus alone, so it is neither archived nor deleted. The
			    // poll stops with -1, so the event is read again on a later poll.
			    if (logApl == -9) {
		        // Subscription filtering has failed, the event is set back to ready for poll.
				JDBCUtility.logMsg(33008, 7, obj.getName());
				jrec.setStatus(0);
				try {
				    eMonitor.updateEventStatus(jrec.getEventId(),
					    jrec.getStatus());
				} catch (JDBCEventMonitorException ee) {
				    JDBCUtility.logMsg(32004, 6);
				    return -2; // Abnormal Termination
				}
			    return -1;
			} else if (logApl != 0) {
		        // Sending message to collaboration failed.
				JDBCUtility.logMsg(33008, 6, obj.getName());
				// Any other nonzero result marks the event -2, lets handleEventStatus archive it
				// or leave it in the table, and stops the poll with -1.
				jrec.setStatus(-2);
				if (handleEventStatus(jrec, eMonitor) == -2) {
				    return -2; // Abnormal Termination
				}
				return -1;
			}
		        // Handle event status in database.
		        jrec.setStatus(1);
  			// Only a delivered event reaches status 1, the one status handleEventStatus deletes
  			// when archiving is off.
  			if (handleEventStatus(jrec, eMonitor) == -2) {
		            return -2; // Abnormal Termination
		        }
		    } else {
		    	jrec.setStatus(-1);
		    	if (handleEventStatus(jrec, eMonitor) == -2) {
		    		return -2; // Abnormal Termination
		    	}
		    }
		    }
		    else {
			/* business object is not subscribed */
			JDBCUtility.logMsg(20026, 6, jrec.getObjectName(),
				jrec.getObjectVerb());
			jrec.setStatus(2);
			if (handleEventStatus(jrec, eMonitor) == -2) {
				return -2; // Abnormal Termination
			}
		    }
	    } // end for loop
		} finally {
			// This runs on every return from the loop, so a per-poll connection goes back to the
			// pool after normal and abnormal ends alike.
			try {
				if(closeDBConnection.equalsIgnoreCase("true"))
					conPool.releaseConnection(pollConn);
			} catch (JDBCConnectionPoolException e) {
				JDBCUtility.logMsg(90006, 6);
				return -1;
			}
		} 
		JDBCUtility.trace(1, JDBCUtility.generateMsg(33009, 4));
		return 0;
	}

	/**
	 * Return the JDBC Agent version.
	 * 
	 * @return Returns the JDBC Agent Version
	 */
	public String getVersion() {
	     return "2.4.2";
	}

	/**
	 * getConnectorBOHandlerForBO This method will get and return the
	 * Connector BOHandler.
	 * 
	 * @param	boName  business object type name
	 * @return 	An object that implements CWConnectorBOHandler
	 */
	public CWConnectorBOHandler getConnectorBOHandlerForBO(String boName) {
	     // The same handler type serves every business object, and boName is not consulted.
	     return new JDBCBOhandler();
	}

	/**
	 * The method will update the event status and will handle the deletion and archiving of the event.
	 * @param aRec	An JDBCEvent object.
	 * @param eMo	An JDBCEventMonitor object.
	 * @return Returns 0 on Success, -2 if it encountered an error
	 */
	public int handleEventStatus(JDBCEvent aRec, JDBCEventMonitor eMo) {
	    try {
			eMo.updateEventStatus(aRec.getEventId(), aRec.getStatus());
	    } catch (JDBCEventMonitorException eex) {
			JDBCUtility.logMsg(32004, 6);
			return -2; // Abnormal Termination
	    }
	    // Archiving copies the event before deleting it, so a failed archive leaves the row in the
	    // event table. Events of every status are archived.
	    if (archiveProcessed.equalsIgnoreCase("true")) { // If Archiving Processed Events
		try {
		    eMo.archiveEvent(aRec); // Archive status record
		    eMo.deleteEvent(aRec.getEventId()); // Delete status record from
							// event table
		} catch (JDBCEventMonitorException eex) {
		    JDBCUtility.logMsg(32011, 6);
		    return -2; // Abnormal Termination
		}
	    }
	    else { /* If Deleting Processed Events */
		// Without archiving, only delivered events (status 1) are deleted, and all others stay in
		// the event table with their status.
		if (aRec.getStatus() == 1) { /* If the event was delivered */
		    try {
			eMo.deleteEvent(aRec.getEventId()); // Delete the record
		    } catch (JDBCEventMonitorException eex) {
			JDBCUtility.logMsg(32011, 6);
			return -2; // Abnormal Termination
		    }
		}
	    }
	    return 0;
	}

		public static void execSPBeforePollCall(Connection pollConn, String spName, String connID, int pollQty) throws SQLException {
			// This uses the JDBC call escape syntax. For example, spName "sp_prep" gives "{ call
			// sp_prep( ?, ? )}", bound to the connector id and the poll quantity.
			CallableStatement stmtHandle = pollConn.prepareCall(new StringBuffer().append("{ call ").append(spName).append("( ?, ? )}").toString());
			try {
				stmtHandle.setString(1, connID);
				stmtHandle.setInt(2, pollQty);
				stmtHandle.execute();
			} finally {
				stmtHandle.close();
			}
		}
	}
