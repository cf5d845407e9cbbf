/*
 * Polls an event table over JDBC for rows whose status column is 0, turns each row into a
 * JDBCEvent, and lets the caller update, delete or archive those events by id. The constructor
 * reads ConnectorID, EventOrderBy, EventQueryType and SchemaName from JDBCConfigProps, settles the
 * nine column names, and prepares the select, delete and status-update statements once for reuse.
 * retrieveEvents must run before deleteEvent, updateEventStatus or archiveEvent, because it
 * records the SQL type of the event id column in a static field that those methods use to choose
 * how to bind the id. Statements run through a JDBCDBManager built on the same connection, and
 * each change is committed right after it executes.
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

public class JDBCEventMonitor {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";

	// Variables
	//
	String eventTableName = null;
	/**
	 * Maximum events per poll; it sizes the events array and caps the select's row count.
	 */
	int pollQuantity = 0;
	String archiveTableName = null;
	String schemaName = null;
	/**
	 * Result buffer reused by every retrieveEvents call and returned to the caller, so its
	 * contents change on the next poll.
	 */
	JDBCEvent[] events = null;
	Connection connxn = null;
	JDBCDBManager dbm = null;
	Timestamp eDate = null;

	// Prepared once in the constructor and reused on each call.
	//
	PreparedStatement preparedEventQuery = null;
	PreparedStatement preparedDeleteEventSql = null;
	PreparedStatement preparedUpdateStatusSql = null;

	// Event table column variables.  Initialized with "standard" column names
	//
	private static String EVENT_ID = "event_id";
	/**
	 * These names are static, so a Dynamic lookup in any constructor call changes them for every
	 * instance of this class.
	 */
	private static String CONNECTOR_ID = "connector_id";
	private static String OBJECT_KEY = "object_key";
	private static String OBJECT_NAME = "object_name";
	private static String OBJECT_VERB = "object_verb";
	private static String EVENT_PRIORITY = "event_priority";
	private static String EVENT_TIME = "event_time";
	private static String EVENT_STATUS = "event_status";
	private static String EVENT_COMMENT = "event_comment";
	// Event id column type, determined in retrieveEvents()
	//
	private static boolean eventIDTypeKnown = false;
	/**
	 * Holds a java.sql.Types code, with -9999 meaning not yet found, which retrieveEvents checks
	 * after scanning the result columns; being static, one value serves all instances.
	 */
	public static int eventIdType = -9999;


	/**
	 * Constructor
	 *
	 */
	public JDBCEventMonitor() {
	}

	/**
	 * Constructor
	 *
	 */
	public JDBCEventMonitor(String eventTableName) {
	}

	/**
	 * Constructor
	 *
	 */
	public JDBCEventMonitor(
		String eventTableName,
		int pollQuantity,
		String archiveTableName,
		Connection connxn)
		throws JDBCEventMonitorException {

		this.connxn = connxn;
		// The manager wraps the same connection, so the commits it issues also commit work done on
		// statements prepared here.
		dbm = new JDBCDBManager(this.connxn);
			
		this.eventTableName = eventTableName;
		this.archiveTableName = archiveTableName;
		this.pollQuantity = pollQuantity;

		// Variables & Strings created for building prepared statements.
		//
		String selectQueryString = "";
		// Each of these values is dereferenced below, so the properties must be set; an empty
		// SchemaName means no schema prefix, and a ConnectorID of NONE drops the connector filter.
		String connectorID = JDBCConfigProps.config.getProperty("ConnectorID");
		String eventOrderString = JDBCConfigProps.config.getProperty("EventOrderBy");
		String eventQueryType = JDBCConfigProps.config.getProperty("EventQueryType");
		schemaName = JDBCConfigProps.config.getProperty("SchemaName");
		
		// If EventQueryType = Dynamic, the program will attempt to retrieve table
		// column names from the database metadata,
		// otherwise hard-coded default names will be used 
		//
		if (eventQueryType.equalsIgnoreCase("Dynamic")) {
						
			ResultSet rsColumns = null;
			try {
				DatabaseMetaData dmd = this.connxn.getMetaData();
			
				// If SchemaName supplied, note use of eventTableName in uppercase.
				//
				if (schemaName.length() > 0) {
					// Column 4 of a getColumns row is COLUMN_NAME; the table name is passed
					// uppercased, so the match relies on the catalog storing the name that way.
					rsColumns = dmd.getColumns(null, schemaName, eventTableName.toUpperCase(), "%");
				} else {
					rsColumns = dmd.getColumns(null, null, eventTableName.toUpperCase(), "%");
				}
			
				// Confirms event table was found
				//
				if (rsColumns.next()) {
				
					// Column name is at position 4 of the metadata result.
					//
					int colIndex = 0;
					 
					// Maps columns by position, not by name: the first nine metadata rows, in the
					// order the driver returns them, overwrite the nine names in declaration
					// order. With columns ID, CONN, KEY and so on, the select would use ID for the
					// event id and CONN for the connector; a table with fewer than nine columns
					// keeps the defaults for the rest.
					do {
						switch(colIndex) {
						case 0: EVENT_ID = rsColumns.getString(4); 
							break;
						case 1: CONNECTOR_ID = rsColumns.getString(4); 
							break;
						case 2: OBJECT_KEY = rsColumns.getString(4); 
							break;
						case 3: OBJECT_NAME = rsColumns.getString(4); 
							break;
						case 4: OBJECT_VERB = rsColumns.getString(4); 
							break;
						case 5: EVENT_PRIORITY = rsColumns.getString(4); 
							break;
						case 6: EVENT_TIME = rsColumns.getString(4); 
							break;
						case 7: EVENT_STATUS = rsColumns.getString(4); 
							break;
						case 8: EVENT_COMMENT = rsColumns.getString(4); 
							break;
						} // switch

						colIndex++;

					} while (rsColumns.next() && (colIndex < 9));

				} else {
					// No column rows means the table was not found under that name and schema, so
					// construction fails.
					JDBCUtility.trace(33022, this.eventTableName);
					throw new JDBCEventMonitorException();
				}

			} catch (SQLException sqle) {
				JDBCUtility.logMsg(37000, 6, sqle.toString());
				// The SQLException is logged and replaced, so callers see only a
				// JDBCEventMonitorException without the cause.
				throw new JDBCEventMonitorException();
			} finally {
				// Closing the metadata result runs whether the lookup succeeded or threw; a
				// failure to close is only logged.
				try {
					if (rsColumns != null) {
						rsColumns.close();
					}
				} catch (SQLException sqle) {
					JDBCUtility.logMsg(37000, 6, sqle.toString());
				}
			}
		} // EventQueryType = Dynamic.

		// Begins constructing the prepared query statement and binds parameters.
		//
		String thisTableName = "";

		// If schema name provided, appended to table name.
		//
		if (schemaName.length() > 0) {
			// The select, delete and update use the qualified schema.table form, while the
			// metadata lookup above passed the schema as a separate argument.
			thisTableName = schemaName + "." + eventTableName;
		} else {
			thisTableName = eventTableName;
		}

		// The first placeholder takes the status to poll for, bound to 0 below; retrieveEvents
		// reads columns back by name, so the select list order does not matter there.
		selectQueryString =
			"select " + EVENT_ID + ", " + CONNECTOR_ID + ", " + OBJECT_KEY + ", " + OBJECT_NAME
				+ ", "
				+ OBJECT_VERB
				+ ", "
				+ EVENT_PRIORITY
				+ ", "
				+ EVENT_TIME
				+ ", "
				+ EVENT_STATUS
				+ ", "
				+ EVENT_COMMENT
				+ " from "
				+ thisTableName
				+ " where "
				+ EVENT_STATUS
				+ " = ?";

		// Adds a second placeholder only when filtering by connector, and the binding after
		// prepareStatement must mirror this condition.
		if (!connectorID.equalsIgnoreCase("NONE")) {
			selectQueryString += " and " + CONNECTOR_ID + " = ? ";
		}

		// EventOrderBy handling: an empty value gives order by time then priority, NONE gives no
		// ordering, and any other text is appended as given, e.g. "event_priority desc" yields "
		// order by event_priority desc".
		if (eventOrderString.length() <= 0) {
			selectQueryString += " order by " + EVENT_TIME + ", " + EVENT_PRIORITY;
		}

		if ((eventOrderString.length() > 0) && (!eventOrderString.equalsIgnoreCase("NONE"))) {
			selectQueryString += " order by " + eventOrderString;
		}
		
		JDBCUtility.trace(5, selectQueryString);

		String deleteEventSqlString = "delete from " + thisTableName + " where " + EVENT_ID + " = ? ";

		String updateStatusSqlString = "";

		updateStatusSqlString = " update " + thisTableName;

		updateStatusSqlString += "  set " + EVENT_STATUS + " = ? ";

		updateStatusSqlString += "  where " + EVENT_ID + " = ? ";

		try {
			preparedEventQuery = this.connxn.prepareStatement(selectQueryString);
			// Caps the rows the driver returns at pollQuantity; retrieveEvents also stops at that
			// count, keeping writes inside the events array.
			preparedEventQuery.setMaxRows(pollQuantity);
			// Status 0 is what the poll selects; convertInprogressToReadyforPoll resets rows with
			// status 3 to 0 so they are picked up again.
			preparedEventQuery.setInt(1, 0);
			if (!connectorID.equalsIgnoreCase("NONE")) {
				preparedEventQuery.setString(2, connectorID);
			}

			preparedDeleteEventSql = this.connxn.prepareStatement(deleteEventSqlString);

			preparedUpdateStatusSql = this.connxn.prepareStatement(updateStatusSqlString);

		} catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
			throw new JDBCEventMonitorException();
		} 

		events = new JDBCEvent[pollQuantity];
	}

	/**
	 * Sets the table name of the JDBC Event Table
	 *
	 */
	public void setEventTableName(String tableName) {
		this.eventTableName = tableName;
	}

	/**
	 * Gets the table name of the JDBC Event Table
	 *
	 */
	public String getEventTableName() {
		return this.eventTableName;
	}

	/**
	 * Deletes an event
	 *
	 */
	public int deleteEvent(String evntId) throws JDBCEventMonitorException {

		try {

			// The id arrives as text and is converted to match the column type recorded by
			// retrieveEvents; a non-numeric id for a numeric column throws NumberFormatException,
			// which is not caught here.
			if (eventIdType == Types.INTEGER) {
				preparedDeleteEventSql.setInt(1, Integer.parseInt(evntId));
			}

			// NUMERIC and DECIMAL ids are bound as long, so they must be whole numbers within long
			// range.
			if ((eventIdType == Types.BIGINT)
				|| (eventIdType == Types.NUMERIC)
				|| (eventIdType == Types.DECIMAL)) {
				preparedDeleteEventSql.setLong(1, Long.parseLong(evntId));
			}

			if (eventIdType == Types.VARCHAR) {
				preparedDeleteEventSql.setString(1, evntId);
			}

		} catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString(), 6);

			throw new JDBCEventMonitorException();
		}

		try {
			// A commit follows each single delete, so every call is its own transaction.
			dbm.execPrepDeleteStmt(preparedDeleteEventSql);
			dbm.commit();

		} catch (JDBCDBManagerException dbme) {
			JDBCUtility.logMsg(37005, 6, 6);

			throw new JDBCEventMonitorException();
		} 

		// Returns 0 on every path that does not throw.
		return 0;
	}

	/**
	 * Updates the status of an event
	 *
	 */
	public boolean updateEventStatus(String evntId, int statusVal)
		throws JDBCEventMonitorException {
		boolean success = true;

		try {
			// Parameter 1 is the new status and parameter 2 the id, matching the update built in
			// the constructor.
			preparedUpdateStatusSql.setInt(1, statusVal);

			if (eventIdType == Types.INTEGER) {
				preparedUpdateStatusSql.setInt(2, Integer.parseInt(evntId));
			}

			if ((eventIdType == Types.BIGINT)
				|| (eventIdType == Types.NUMERIC)
				|| (eventIdType == Types.DECIMAL)) {
				preparedUpdateStatusSql.setLong(2, Long.parseLong(evntId));
			}

			if (eventIdType == Types.VARCHAR) {
				preparedUpdateStatusSql.setString(2, evntId);
			}

		} catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString(), 6);

			throw new JDBCEventMonitorException();
		}

		try {
			dbm.execPrepCUDStmt(preparedUpdateStatusSql);
			dbm.commit();

		} catch (JDBCDBManagerException dbme) {
			JDBCUtility.logMsg(37005, 6, 6);

			throw new JDBCEventMonitorException();

		} 

		// success is never changed, so a normal return is true and failures surface only as
		// exceptions.
		return success;
	}

	/**
	 * gets the "Events x" (where x= polling quantity) events from the event table
	 *
	 */
	public JDBCEvent[] retrieveEvents() throws JDBCEventMonitorException {
		
		// Zeroes out events from prevoius poll.
		//
		for (int i = 0; i < events.length; i++) {
			// Clears the shared buffer so slots beyond this poll's rows read as null; callers can
			// stop at the first null entry.
			events[i] = null;
		}
		ResultSet evnts = null;

		boolean moreRows = false;

		try {
			evnts = dbm.execPrepStmt(preparedEventQuery);

		} catch (JDBCDBManagerException dbme) {
			JDBCUtility.logMsg(37005, 6);

			throw new JDBCEventMonitorException();
		} 

		// A null result from the manager is passed on as a null return rather than as an empty
		// array.
		if (evnts == null) {
			// No result set returned.
			//
			return null;
		}

		int i = 0;

		String eventId = "";

		try {
			
			// Retrieve the column metadata for the event table if not already known to determine the datatype.
			//
			if (!eventIDTypeKnown) {

				// Finds the id type from this result's metadata, matching EVENT_ID
				// case-insensitively among the result columns; the first match sets the static
				// eventIdType.
				ResultSetMetaData rsmd = evnts.getMetaData();

				for (int l = 1; l < rsmd.getColumnCount(); l++) {

					if (rsmd.getColumnName(l).equalsIgnoreCase(EVENT_ID)) {
						eventIdType = rsmd.getColumnType(l);
						break;
					}
				}

				// Still -9999 means no column matched EVENT_ID.
				if (eventIdType == -9999) {
					JDBCUtility.logMsg(32014, 6);

					throw new JDBCEventMonitorException();
				}

				// Only these five id types have binding code in the delete, update and archive
				// methods, so any other type is rejected.
				if ( 
					eventIdType != Types.INTEGER 
					&& eventIdType != Types.BIGINT
					&& eventIdType != Types.NUMERIC
					&& eventIdType != Types.DECIMAL
				 	&& eventIdType != Types.VARCHAR
					) {
									
					JDBCUtility.logMsg(32015, 6);

					throw new JDBCEventMonitorException();
				}

			}
			// Error checking complete.

			moreRows = evnts.next();

			// while there are events in the table, up to pollQuantity events
			//
			while (moreRows) {

				// eventId is normalized to a string whatever the column type; for example, an
				// INTEGER id 42 becomes "42", which deleteEvent later parses back.
				if (eventIdType == Types.INTEGER){
					eventId = Integer.toString(evnts.getInt(EVENT_ID));
				}

				if (eventIdType == Types.BIGINT || eventIdType == Types.NUMERIC || eventIdType == Types.DECIMAL) {
					eventId = Long.toString(evnts.getLong(EVENT_ID));
				}

				if (eventIdType == Types.VARCHAR) {
					eventId = evnts.getString(EVENT_ID);
				}

				String connectorId = (evnts.getString(CONNECTOR_ID));

				String objKey = evnts.getString(OBJECT_KEY);

				// Object name and verb are trimmed, stripping padding that fixed-width CHAR
				// columns can carry; key and comment are kept as read.
				String objName = evnts.getString(OBJECT_NAME).trim();

				String objVerb = evnts.getString(OBJECT_VERB).trim();

				int priority = evnts.getInt(EVENT_PRIORITY);

				// The timestamp's toString form, yyyy-mm-dd hh:mm:ss.fffffffff, is what
				// archiveEvent later parses back with Timestamp.valueOf.
				eDate = evnts.getTimestamp(EVENT_TIME);
				String dateString = eDate.toString();

				int status = evnts.getInt(EVENT_STATUS);

				String comment = evnts.getString(EVENT_COMMENT);

				JDBCEvent currEvent =
					new JDBCEvent(
						eventId,
						connectorId,
						objKey,
						objName,
						objVerb,
						priority,
						dateString,
						status,
						comment);

				// Advances before storing and checks the count after, so with pollQuantity 3 and
				// five matching rows the loop fills slots 0 to 2 and stops.
				moreRows = evnts.next();

				events[i++] = currEvent;

				if (i == pollQuantity) {
					break;
				}
			} // while (more rows)
		} catch (SQLException sqle) {

			JDBCUtility.logMsg(37000, 6, sqle.toString());

			throw new JDBCEventMonitorException();

		} finally {
			// The result set is closed on both the normal and the exception path; here a close
			// failure is rethrown, unlike in the constructor.
			try {
				if (evnts != null) {
					evnts.close();

				}

			} catch (SQLException sqle) {
				JDBCUtility.logMsg(37000, 6, sqle.toString());

				throw new JDBCEventMonitorException();
			}

		}
		return events;
	}

	/**
	 * Archives an event into the archive table
	 *
	 */
	public void archiveEvent(JDBCEvent evnt) throws JDBCEventMonitorException {

		// Temporary striong variables to hold event data.
		//
		String eventId = evnt.getEventId();
		String connectorID = evnt.getConnectorID();
		String objectKey = evnt.getObjectKey();
		String objectName = evnt.getObjectName();
		String objectVerb = evnt.getObjectVerb();
		int priority = evnt.getPriority();
		int pollStatus = evnt.getStatus();
		String comment = evnt.getComment();

		// Archive time comes from the local clock, not from the database.
		Timestamp archiveDate = new Timestamp(System.currentTimeMillis());

		String insertSql = "";

		// If schema name provided, appended to table name.
		//
		String thisTableName = "";
		if (schemaName.length() > 0) {
			thisTableName = schemaName + "." + archiveTableName;
		} else {
			thisTableName = archiveTableName;
		}

		// With no column list, the archive table's columns must follow this order: id, connector,
		// key, name, verb, priority, event time, archive time, status, comment.
		insertSql = "insert into " + thisTableName + " values (?,?,?,?,?,?,?,?,?,?)";

		PreparedStatement preparedInsertSql = null;

		try {
			// Prepared on each call rather than once like the other statements; the finally block
			// releases it on every path.
			preparedInsertSql = this.connxn.prepareStatement(insertSql);

			if (eventIdType == Types.INTEGER) {
				preparedInsertSql.setInt(1, Integer.parseInt(eventId));
			}

			if ((eventIdType == Types.BIGINT)
				|| (eventIdType == Types.NUMERIC)
				|| (eventIdType == Types.DECIMAL)) {
				preparedInsertSql.setLong(1, Long.parseLong(eventId));
			}
			
			if (eventIdType == Types.VARCHAR) {
				preparedInsertSql.setString(1, eventId);
			}

			preparedInsertSql.setString(2, connectorID);
			preparedInsertSql.setString(3, objectKey);
			preparedInsertSql.setString(4, objectName);
			preparedInsertSql.setString(5, objectVerb);
			preparedInsertSql.setInt(6, priority);
			// Timestamp.valueOf needs the escape format that retrieveEvents produced with
			// toString; any other format throws IllegalArgumentException.
			preparedInsertSql.setTimestamp(7, Timestamp.valueOf(evnt.getDate()));
			preparedInsertSql.setTimestamp(8, archiveDate);
			preparedInsertSql.setInt(9, pollStatus);
			preparedInsertSql.setString(10, comment);

		} catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString(), 6);
			// Closed here because the finally block below covers only the execution step, not this
			// binding step.
			closeInsertStmt(preparedInsertSql);

			throw new JDBCEventMonitorException();
		}

		try {
			dbm.execPrepCUDStmt(preparedInsertSql);
			// Closed before the commit; the later close in finally then acts on a closed
			// statement, which JDBC treats as having no effect.
			preparedInsertSql.close();
			dbm.commit();

		} catch (SQLException sqle) {

			JDBCUtility.logMsg(37000, 6, sqle.toString(), 6);

			throw new JDBCEventMonitorException();

		} catch (JDBCDBManagerException dbme) {

			JDBCUtility.logMsg(37005, 6, 6);

			throw new JDBCEventMonitorException();
		} finally {
			closeInsertStmt(preparedInsertSql);
		}
	}

	/**
	 * Logs rather than throws, so it cannot mask the exception being propagated from a catch
	 * block.
	 */
	private void closeInsertStmt(PreparedStatement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
		}
	}

	/**
	* Converts all events in the inprogress state back to events ready for poll state
	*
	*/
	public void convertInprogressToReadyforPoll() throws JDBCEventMonitorException {

		// If schema name provided, appended to table name.
		//
		String thisTableName = "";
		if (schemaName.length() > 0) {
			thisTableName = schemaName + "." + eventTableName;
		} else {
			thisTableName = eventTableName;
		}

		String updateStatusSqlString = "";
		// Same shape as the constructor's update but keyed on the current status instead of an id,
		// so one statement moves every row with status 3.
		updateStatusSqlString = " update " + thisTableName;
		updateStatusSqlString = updateStatusSqlString + "  set ";
		updateStatusSqlString = updateStatusSqlString + EVENT_STATUS + " = ";
		updateStatusSqlString = updateStatusSqlString + "?";
		updateStatusSqlString = updateStatusSqlString + "  where ";
		updateStatusSqlString = updateStatusSqlString + EVENT_STATUS + " = ";
		updateStatusSqlString = updateStatusSqlString + "?";

		// The manager takes a Vector holding the SQL text followed by a Vector of parameter values
		// in placeholder order.
		Vector statement = new Vector<>();

		statement.addElement(updateStatusSqlString);

		Vector values = new Vector<>();

		// New status 0, current status 3
		values.addElement(
			new JDBCPrepAttribute(
				2,
				String.valueOf(0)));
		values.addElement(
			new JDBCPrepAttribute(
				2,
				String.valueOf(3)));

		statement.addElement(values);

		try {
			// The order of calls matters: values are set on the manager's own statement, then it
			// is executed, committed and only then closed.
			dbm.setValuesOnPrepStmt(statement);
			dbm.execPrepCUDStmt();
			dbm.commit();

			dbm.closePrepStmt();

		} catch (JDBCDBManagerException dbme) {

			JDBCUtility.logMsg(37005, 6, 6);

			throw new JDBCEventMonitorException();

		} 
	}
}
