/*
 * Polls an event table over one JDBC connection and manages the rows it finds. The four-argument
 * constructor builds and prepares the select, delete and status-update statements, optionally
 * taking column names from database metadata; the other constructors only read the commit setting.
 * retrieveEvents runs the select and records the event ID column type from its result metadata;
 * deleteEvent, updateEventStatus and archiveEvent bind the ID according to that type, so
 * retrieveEvents must run first. Column names, the ID type and the commit flag are static and so
 * shared by every instance.
 */
package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCEventMonitorException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
*  <P> The JDBCEventMonitor class provides functionality for the InterChange Server to 
* interact with RDBMS Events Table, to perform Select, Delete and Update SQL
* operations on Events Table and to archive Events in Events Table
* to the appropriate Archive Table.
*
*/


public class JDBCEventMonitor {

public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";

	String eventTableName                   = null;		// Event table name as provided in Agent Configuration file
	int pollQuantity                        = 0;		// Poll Quantity as provided in the Agent Configuration file
	String archiveTableName                 = null;		// Archive Event Table Name as provided in Agent Configuration file
	/**
	 * Empty means table names are used unqualified; otherwise every statement uses schema.table.
	 */
	String schemaName						= null;
	/**
	 * Buffer of length pollQuantity that retrieveEvents clears and refills, returning this same
	 * array on each call.
	 */
	JDBCEvent[] events                      = null;
	Connection connxn						= null;
	/**
	 * Wraps connxn; all statement execution and commits go through it.
	 */
	JDBCDBManager dbm						= null;
	/**
	 * Time of the most recently read event row.
	 */
	Timestamp eDate							= null;

	/**
	 * Created only by the four-argument constructor; the other constructors leave these
	 * statements, connxn and dbm null.
	 */
	PreparedStatement preparedEventQuery;
	PreparedStatement preparedDeleteEventSql;
	PreparedStatement preparedUpdateStatusSql;

	/**
	 * Defaults used when EventQueryType is not Dynamic; Dynamic mode overwrites them from table
	 * metadata, and because they are static the new names apply to every instance.
	 */
	private static String EVENT_ID			= "event_id";
	private static String CONNECTOR_ID		= "connector_id";
	private static String OBJECT_KEY		= "object_key";
	private static String OBJECT_NAME		= "object_name";
	private static String OBJECT_VERB		= "object_verb";
	private static String EVENT_PRIORITY	= "event_priority";
	private static String EVENT_TIME		= "event_time";
	private static String EVENT_STATUS		= "event_status";
	private static String EVENT_COMMENT		= "event_comment";

	private static boolean eventIDTypeKnown = false;
	/**
	 * -9999 means not yet known; retrieveEvents sets it to the java.sql.Types code of the event ID
	 * column, and the ID-binding branches match only INTEGER, BIGINT, NUMERIC, DECIMAL or VARCHAR.
	 */
	public static int eventIdType			= -9999;
	/**
	 * When true, status updates and archive inserts commit at once; the constructors only ever set
	 * it to false, so one instance built with SelectiveCommitForPoll true turns it off for the
	 * whole class.
	 */
	public static boolean commitFlagForPoll = true;

	public JDBCEventMonitor() {
		
		if ( JDBCConfigProps.config.getProperty("SelectiveCommitForPoll").equalsIgnoreCase("true")) {
			commitFlagForPoll = false;
		}

	}

    public JDBCEventMonitor(String agentConfigFile) {
	    
			if (  JDBCConfigProps.config.getProperty("SelectiveCommitForPoll").equalsIgnoreCase("true")  ) {
				commitFlagForPoll = false;
			}
    }		
    
    
	public JDBCEventMonitor(String eTblName, int pollQty, String archiveTblName, Connection connxn) throws JDBCEventMonitorException {
		
		String mSelect           = "";
		String mDelete           = "";
		String mUpdateStatus     = "";


        
		if (  JDBCConfigProps.config.getProperty("SelectiveCommitForPoll").equalsIgnoreCase("true")  ) {
			commitFlagForPoll = false;
		}

		
		this.connxn = connxn;
		dbm = new JDBCDBManager(this.connxn);

        eventTableName = eTblName;
        archiveTableName = archiveTblName;
        pollQuantity = pollQty;
        
		String connId  = JDBCConfigProps.config.getProperty("ConnectorID");
		String orderBy  = JDBCConfigProps.config.getProperty("EventOrderBy");
		String queryType  = JDBCConfigProps.config.getProperty("EventQueryType");
		schemaName = JDBCConfigProps.config.getProperty("SchemaName");

		// In Dynamic mode the nine column names come from the table's real columns instead of the
		// defaults.
		if (queryType.equalsIgnoreCase("Dynamic")) {

			//Get Event Table Meta Data and Retrieve Event table
			//column names.
		
			try {
				DatabaseMetaData dbmd = this.connxn.getMetaData();
				ResultSet rs = null; 
				// A null schema pattern makes getColumns ignore the schema; the table name is
				// upper-cased for the lookup.
				if(schemaName.length() > 0)
					rs = dbmd.getColumns(null, schemaName, eventTableName.toUpperCase(), "%");
				else
					rs = dbmd.getColumns(null, null, eventTableName.toUpperCase(), "%");
		
				try {
				if(rs.next()) {
					// Column 4 of a getColumns row is COLUMN_NAME and rows come in ordinal order,
					// so the first nine table columns map by position to event ID, connector ID,
					// object key, name, verb, priority, time, status and comment; the table must
					// use that column order.
					for (int index = 0; index < 9; index++){
						switch (index){
							case 0:
								EVENT_ID = rs.getString(4);
								break;
							case 1:
								CONNECTOR_ID = rs.getString(4);
								break;
							case 2:
								OBJECT_KEY = rs.getString(4);
								break;
							case 3:
								OBJECT_NAME = rs.getString(4);
								break;
							case 4:
								OBJECT_VERB = rs.getString(4);
								break;
							case 5:
								EVENT_PRIORITY = rs.getString(4);
								break;
							case 6:
								EVENT_TIME = rs.getString(4);
								break;
							case 7:
								EVENT_STATUS = rs.getString(4);
								break;
							case 8:
								EVENT_COMMENT = rs.getString(4);
								break;
							}                    
						 // A table with fewer than nine columns ends the mapping early, and the
						 // remaining names keep their earlier values.
						 if (!rs.next())
							break;
						}
	        		}
				else {
					// No metadata rows at all means no table matched that name and schema.
					JDBCUtility.trace(33022, eventTableName); 		// No columns found for the event table
					throw new JDBCEventMonitorException();
				}
				}
				finally {
					rs.close();
				}
			}
			catch (SQLException se) {
				JDBCUtility.logMsg(37000, 6, se.toString());
				throw new JDBCEventMonitorException(); 		
			}

		}
		String tbl = "";
		
		if(schemaName.length() > 0)
			tbl = schemaName +"." + eventTableName;
		else
			tbl = eventTableName;
		// With the defaults and no schema this yields, e.g., "select event_id, ..., event_comment
		// from T where event_status = ?".
		mSelect = "select " + EVENT_ID + ", " + CONNECTOR_ID + ", " + OBJECT_KEY 
			+ ", " + OBJECT_NAME + ", " + OBJECT_VERB + ", " + EVENT_PRIORITY
			+ ", " + EVENT_TIME + ", " + EVENT_STATUS + ", " + EVENT_COMMENT 
	        + " from " + tbl + " where " + EVENT_STATUS + " = ?";

		// Check to see if source connector supports multiple connectors.  
		if (!connId.equalsIgnoreCase("NONE")) {
			// A ConnectorID other than NONE adds a second parameter so only this connector's rows
			// are selected.
			mSelect = mSelect + " and " + CONNECTOR_ID + " = ? ";
		} 
	
		// Empty EventOrderBy sorts by time then priority; NONE adds no order by; any other value
		// is appended verbatim, e.g. "event_priority desc" gives " order by event_priority desc".
		if (orderBy.length() <= 0) {
    		mSelect = mSelect + " order by " + EVENT_TIME + ", " + EVENT_PRIORITY;
		} 
		if ((orderBy.length() > 0) && (!orderBy.equalsIgnoreCase("NONE")) ) {
    		mSelect = mSelect + " order by " + orderBy;
		} 
		JDBCUtility.trace(5, mSelect); 		

			
		mDelete = "delete from " + tbl + " where " + EVENT_ID + " = ? ";
		PreparedStatement ps = null;


		mUpdateStatus  =  " update " + tbl;
		mUpdateStatus += "  set " + EVENT_STATUS + " = ? ";
		mUpdateStatus += "  where " + EVENT_ID + " = ? ";
  
		try {

			preparedEventQuery = this.connxn.prepareStatement(mSelect);
			// Caps rows fetched per poll at pollQuantity, the same size as the events array.
			preparedEventQuery.setMaxRows(pollQuantity);
            
			// Parameters are bound once here and reused on every later execution of the query.
			preparedEventQuery.setInt(1, JDBCEvent.READYFORPOLL);	// Event Status always set to unprocessed, for query
			if (!connId.equalsIgnoreCase("NONE")) {
				preparedEventQuery.setString(2, connId);
			}
			preparedDeleteEventSql = this.connxn.prepareStatement(mDelete);
			preparedUpdateStatusSql = this.connxn.prepareStatement(mUpdateStatus);
		} 
		catch (SQLException e) {
			JDBCUtility.logMsg(37000, 6, e.toString());
			throw new JDBCEventMonitorException(); 		
		}	
			
			events = new JDBCEvent[pollQuantity];		
	}

	public void setEventTableName(String eventTblName){
		this.eventTableName = eventTblName;
	}

	public String getEventTableName(){
		return eventTableName;
	}

	/* 
	 * This method is called to delete an Event from a Database Events Table.
	 *
	 * @param eventId	A String denoting Event ID of the event to be deleted in the Events Table.
	 * @return int always 0; failures are reported by throwing JDBCEventMonitorException.
	 */
	public int deleteEvent(String eventId) throws JDBCEventMonitorException 
	{
		// Binds the ID according to eventIdType, deletes the row and always commits. While
		// eventIdType is still -9999 no branch binds the parameter. A non-numeric ID with a
		// numeric type throws NumberFormatException, which is not caught here.
		JDBCUtility.trace(4, 90018, "deleteEvent");

		try {
	    	       	if (eventIdType == Types.INTEGER ) { // int
                    		preparedDeleteEventSql.setInt(1, Integer.parseInt(eventId));
                        }

	               	if (eventIdType == Types.BIGINT || eventIdType == Types.NUMERIC || eventIdType == Types.DECIMAL) { // long 
                    		preparedDeleteEventSql.setLong(1, Long.parseLong(eventId));
	                }

        	        if (eventIdType == Types.VARCHAR) { // string
                            	preparedDeleteEventSql.setString(1, eventId);
                	}
		} 
		catch (SQLException se) {
			JDBCUtility.logMsg(37000, 6, se.toString(), 6);
			throw new JDBCEventMonitorException(); 		
		}

		try {
			dbm.execPrepDeleteStmt(preparedDeleteEventSql);	
	        // commit
		dbm.commit();
			JDBCUtility.trace(5, 37022); 
		} 
		catch (JDBCDBManagerException e) {
			JDBCUtility.logMsg(37005, 6, 6);
			throw new JDBCEventMonitorException(); 		
		}

		JDBCUtility.trace(4, 90019, "deleteEvent");
		return 0;
	
	}

	/*
	 * updateEventStatus(String eventId, int newStatus) 
	 * This method is called to update the status of an Event in a Database Events Table.
	 *
	 * @param	eventId	A String denoting Event ID of the event to be updated in the Events Table.
	 * @param	newStatus	A int denoting the new status value of the Event.
	 * @return	always true; failures are reported by throwing JDBCEventMonitorException.
	 */
	public boolean updateEventStatus(String eventId, int newStatus) throws JDBCEventMonitorException 
	{
	
		JDBCUtility.trace(4, 90018, "updateEventStatus");
	
		boolean flag = true;
	
		try {
			// Status goes in parameter 1 and the ID in parameter 2, matching "set status = ? where
			// id = ?".
			preparedUpdateStatusSql.setInt(1, newStatus);
		    	       	if (eventIdType == Types.INTEGER ) { // int
                    		preparedUpdateStatusSql.setInt(2, Integer.parseInt(eventId));
                        }

	               	if (eventIdType == Types.BIGINT || eventIdType == Types.NUMERIC || eventIdType == Types.DECIMAL) { // long 
                    		preparedUpdateStatusSql.setLong(2, Long.parseLong(eventId));
	                }

        	        if (eventIdType == Types.VARCHAR) { // string
                            	preparedUpdateStatusSql.setString(2, eventId);
                	}

		}
		catch (SQLException se) {
				JDBCUtility.logMsg(37000, 6, se.toString(), 6);
				throw new JDBCEventMonitorException(); 		
		}
		
		try {
			dbm.execPrepCUDStmt(preparedUpdateStatusSql);

			// With selective commit the update stays in the open transaction for the caller to
			// commit, except an ERROR status, which is committed at once.
			if ( commitFlagForPoll  ||  (newStatus == JDBCEvent.ERROR)  ){ // If commit is set to true  OR  if the update is about a poison event 
				dbm.commit();
			}
			JDBCUtility.trace(5, 37022); 
		} 
		catch (JDBCDBManagerException e) {
			JDBCUtility.logMsg(37005, 6, 6);
			throw new JDBCEventMonitorException(); 		
		}

        JDBCUtility.trace(4, 90019, "updateEventStatus");
        
        return flag;

	}

	public JDBCEvent[] retrieveEvents() throws JDBCEventMonitorException {

		JDBCUtility.trace(4, 90018, "retrieveEvents");

		//retrieve event table rows here & setup events[] array
		JDBCEvent event = null; //local variable                    
		// index starts at 1; when it reaches pollQuantity+1, pollQuantity rows have been stored,
		// e.g. pollQuantity 3 stops the loop after the third row.
		int index = 1;
		// Entries beyond the rows read in this poll are null rather than left over from an earlier
		// poll.
		for(int i=0;i<events.length;i++) // resetting the array.
			events[i] = null;

		boolean more = false;
		ResultSet reset = null;

		try 
		{
			reset = dbm.execPrepStmt(preparedEventQuery);
		}
		catch (JDBCDBManagerException dbme) {
			JDBCUtility.logMsg(37005, 6);
			throw new JDBCEventMonitorException(); 		
		}
		
		// A null result from dbm yields null rather than the array.
		if(reset==null) return null;

		String eventKey = "";
		int count=0;
		try {
			
		       	// Reads the event ID column type from the result metadata and fails if it is not
		       	// found or is not one of the five supported types.
		       	if (eventIDTypeKnown == false ) {
	       			ResultSetMetaData rsmd = reset.getMetaData();

				for(int i = 1; i < rsmd.getColumnCount() ; i++) {
                
					if (rsmd.getColumnName(i).equalsIgnoreCase(EVENT_ID) == true) {
						eventIdType = rsmd.getColumnType(i);
						break;
					}
				}

                if (eventIdType == -9999) {
                        JDBCUtility.logMsg(32014, 6); // Unable to retrieve Event ID column type. 
						throw new JDBCEventMonitorException(); 		
                } else if (!(eventIdType == Types.INTEGER  || eventIdType == Types.BIGINT || eventIdType == Types.NUMERIC || eventIdType == Types.DECIMAL || eventIdType == Types.VARCHAR)) {
                                JDBCUtility.logMsg(32015, 6); // Invalid Event ID column type
								throw new JDBCEventMonitorException(); 		
                        }
               }


			int tm=0;
		
			more = reset.next();
			while (more) {
			 	
				//following may vary with databases
				if (eventIdType == Types.INTEGER ) { // int
					// The key is kept as a string whatever the column type, so the other methods
					// parse it back using eventIdType.
					eventKey = Integer.toString(reset.getInt(EVENT_ID));
				}
	               	if (eventIdType == Types.BIGINT || eventIdType == Types.NUMERIC || eventIdType == Types.DECIMAL) { // long 
					eventKey = Long.toString(reset.getLong(EVENT_ID));
				
				}
                	if (eventIdType == Types.VARCHAR) { // string
				        eventKey = reset.getString(EVENT_ID);
				}

				String connId = reset.getString(CONNECTOR_ID);
				String objKey = reset.getString(OBJECT_KEY);
				// trim strips padding such as that of fixed-width CHAR columns; a null name or
				// verb throws NullPointerException here.
				String objName = reset.getString(OBJECT_NAME).trim();
				String objVerb = reset.getString(OBJECT_VERB).trim();
				int priority = reset.getInt(EVENT_PRIORITY);
				
				eDate = reset.getTimestamp(EVENT_TIME);
				// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form that
				// Timestamp.valueOf can parse again.
				String evtTime = eDate.toString();
				int eStatus = reset.getInt(EVENT_STATUS);
				String evtComment = reset.getString(EVENT_COMMENT);
				event = new JDBCEvent(eventKey, connId, objKey, objName, objVerb, priority, evtTime, eStatus, evtComment);

				JDBCUtility.trace(4, 32016, eventKey, objName, objVerb);
		
				more = reset.next();
                // The next row is fetched before storing, so count still indexes the current
                // event.
                events[count] = event;
				index++;
				if(index == (pollQuantity+1))
					more = false;
				count++;	
			
			} // end of while(more)
		}
        catch (SQLException se) {
            JDBCUtility.logMsg(37000, 6, se.toString());
			throw new JDBCEventMonitorException(); 		
		}
        finally {
			try {
				if(reset!=null) reset.close();
			}
			catch (SQLException se2) {
				JDBCUtility.logMsg(37000, 6, se2.toString());
				throw new JDBCEventMonitorException(); 				
			}
				
		}

		JDBCUtility.trace(4, 90019, "retrieveEvents");
		return events;
	}

	/**
	 * Inserts by position, so the archive table's columns must be, in order: event ID, connector
	 * ID, object key, name, verb, priority, event time, archive time, status and comment.
	 */
	public void archiveEvent(JDBCEvent eEvent) throws JDBCEventMonitorException {

//		get the contents of JDBCEvent into local variables, then
//		use JDBC preparedStatement to insert one row into ArchiveEvent Table

		String eventId =  eEvent.getEventId();
		String connectorID =  eEvent.getConnectorID();
		String objectKey =  eEvent.getObjectKey();
		String objectName = eEvent.getObjectName();
		String objectVerb = eEvent.getObjectVerb();
		int priority =  eEvent.getPriority();
		int status =  eEvent.getStatus();
		String comment = eEvent.getComment();


		// Add timestamp event has been archived
		long tempMillis = System.currentTimeMillis();
		// Archive time, written to column 8.
		Timestamp aDate = new Timestamp(tempMillis);

		PreparedStatement stmt = null; 
		String insSql = "";
		String tbl = "";
		
		if(schemaName.length() > 0)
                	tbl = schemaName +"." + archiveTableName;
		else
			tbl = archiveTableName;

		insSql = "insert into " + tbl + " values (?,?,?,?,?,?,?,?,?,?)";

	    try {
			stmt = connxn.prepareStatement(insSql);	
			if (eventIdType == Types.INTEGER ) { // int
                		stmt.setInt(1, Integer.parseInt(eventId));
            }

           	if (eventIdType == Types.BIGINT || eventIdType == Types.NUMERIC || eventIdType == Types.DECIMAL) { // long 
                   	stmt.setLong(1, Long.parseLong(eventId));
               	}

               	if (eventIdType == Types.VARCHAR) { // string
                            	stmt.setString(1, eventId);
                }

			stmt.setString(2, connectorID);
			stmt.setString(3, objectKey);
			stmt.setString(4, objectName);
			stmt.setString(5, objectVerb);
			stmt.setInt(6, priority);
			// Timestamp.valueOf throws IllegalArgumentException unless getDate is in JDBC
			// timestamp escape format; that exception is not caught here.
			stmt.setTimestamp(7, Timestamp.valueOf(eEvent.getDate()));	
			stmt.setTimestamp(8, aDate);
			stmt.setInt(9, status);
			stmt.setString(10, comment);
			
	    } catch (SQLException se){
				// Closes the statement on a binding failure, because the finally below covers only
				// the execute block.
				if (stmt != null) {
					try { stmt.close(); } catch (SQLException ce) { }
				}
				JDBCUtility.logMsg(37000, 6, se.toString(), 6);
				throw new JDBCEventMonitorException(); 		
            }

            
	    try {
			dbm.execPrepCUDStmt(stmt);

			stmt.close();

			// Same selective-commit rule as updateEventStatus, but without the ERROR exception.
			if ( commitFlagForPoll ){
				dbm.commit();
			}
			JDBCUtility.trace(5, 37022);
	    } catch (SQLException se){
				JDBCUtility.logMsg(37000, 6, se.toString(), 6);
				throw new JDBCEventMonitorException(); 		
	    } catch (JDBCDBManagerException e) {
			JDBCUtility.logMsg(37005, 6, 6);
			throw new JDBCEventMonitorException(); 		
		}
	    finally {
			try { stmt.close(); } catch (SQLException ce) { }
	    }
	    
	   
	}

	/**
	 * Sets every row in INPROGRESS back to READYFORPOLL so those events are polled again; unlike
	 * the other statements, this one is prepared by dbm itself and always commits.
	 */
	public void convertInprogressToReadyforPoll() throws JDBCEventMonitorException {


		String tbl = "";
		if(schemaName.length() > 0)
                	tbl = schemaName +"." + eventTableName;
		else
			tbl = eventTableName;

        String mUpdateStatus= " update " + tbl;
        mUpdateStatus += "  set " + EVENT_STATUS + " = ";
        mUpdateStatus += "?";
        mUpdateStatus += "  where " + EVENT_STATUS + " = ";
        mUpdateStatus += "?";

        Vector sqlVector = new Vector();
	sqlVector.addElement(mUpdateStatus);


        Vector changeVector = new Vector();
	changeVector.addElement(new JDBCPrepAttribute(2, String.valueOf(JDBCEvent.READYFORPOLL))); // Status (Ready for Poll)
	changeVector.addElement(new JDBCPrepAttribute(2, String.valueOf(JDBCEvent.INPROGRESS))); // if the event is stuck in Inprogress status (STATUS 3), make it ready for poll

	// The vector holds the SQL, then a vector of parameter attributes in placeholder order: new
	// status first, then the status to match.
	sqlVector.addElement(changeVector);

	try {
		dbm.setValuesOnPrepStmt(sqlVector);
	   	dbm.execPrepCUDStmt();
                // commit
        	dbm.commit();
        	JDBCUtility.trace(5, 37022); 
		dbm.closePrepStmt();
	} 
	catch (JDBCDBManagerException e) {
    	JDBCUtility.logMsg(37005, 6, 6);
    	throw new JDBCEventMonitorException(); 		
	}

		
	}
	
}
