package com.valredor.connectors.MetaSolv.EventTable;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.MetaSolv.Exception.GeneralException;
import com.valredor.connectors.MetaSolv.Exception.InitException;
import com.valredor.connectors.MetaSolv.LogAndTrace;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Gateway event table methods are implemented in this class
 */
public class GatewayEventTableDB {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";

	/**
	 * Set to null at the start of every connect attempt and stays null if that attempt fails.
	 */
	private Connection m_DBConnection = null;

	private final String m_szEventTable;
	private final String m_szDBMSBrand;
	private final String m_szUser;
	private final String m_szPassword;
	private String m_szDatabaseURL;


	/**
	 * Loaded only when the brand is Oracle; for other brands DriverManager must already have a
	 * suitable driver registered.
	 */
	private static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
	private static final String ORACLE = "Oracle";

	private static final String CONNECTOR_ID = "ConnectorId";

	private static final String SELECT_FROM = "select * from ";
	private static final String WHERE_EVENT_STATUS = " where event_status = ";
	private static final String ORDER_BY = " order by event_id ";
	private static final String NO_EVENTS = "No events to Process";
	private static final String DELETE_FROM = "Delete from ";
	private static final String WHERE_EVENT = " where event_id = ";
	private static final String UPDATE = "update ";
	private static final String SET = " set ";
	private static final String EQUAL = " = ";
	private static final String WHERE = " where ";
	private static final String TABLE_COULD_NOT_BE_QUERIED = "Event table could not be queried, database connection is invaild";
	/**
	 * Compares the event id as a quoted string, unlike WHERE_EVENT, which deleteEvent uses
	 * unquoted.
	 */
	private static final String WHERE_EVENT_ID = " where Event_Id = '";
	private static final String QUOTE = "'";
	private static final String CONNECTION_INVALID = "Event table could not be queried, database connection is invaild";
	private static final String INSERT_INTO = "insert into ";
	/**
	 * Ten placeholders, filled by archiveEvent in the archive table's column order.
	 */
	private static final String VALUES = " values (?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Constructor
	 * 
	 * @param szDBMSBrand Database Brand
	 * @param szUser Database User
	 * @param szPassword Database Password
	 * @param szEventTable Table Name
	 * @param szDatabaseURL Database URL
	 */
	public GatewayEventTableDB(String szDBMSBrand, String szUser,
			String szPassword, String szEventTable, String szDatabaseURL)
			throws InitException {
		m_szDBMSBrand = szDBMSBrand;
		m_szUser = szUser;
		m_szPassword = szPassword;
		m_szEventTable = szEventTable;
		m_szDatabaseURL = szDatabaseURL;

		// Connects at construction, so an unreachable database makes the constructor throw
		// InitException.
		try {
			connectToDB();
		} catch (Exception e) {

			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
			throw new InitException(600006, e.toString());
		}
		LogAndTrace.traceMethodExit();

	}

	/**
	 * Retrieves new events from the event table and constructs gateway events
	 * 
	 * @param pollQuantity Number of events to retrieve
	 * @return vEvents Vector of Gateway events
	 * @exception Exception
	 */
	public Vector retrieveEvents(int pollQuantity) throws Exception {
		// Returns at most pollQuantity events with status 0, one GatewayEvent per row, or an empty
		// vector when none are ready.
		LogAndTrace.traceMethodEntrance();

		Vector vEvents = new Vector();
		int numrows = 0;
		Statement stmt = null;
		ResultSet rs = null;

		try {

			JavaConnectorUtil.getConfigProp(CONNECTOR_ID);
			// status 0: new event, ready to be polled
			String sSQL = SELECT_FROM + "(" + SELECT_FROM + m_szEventTable.trim() + WHERE_EVENT_STATUS
					+ 0 + ORDER_BY + ")" + WHERE + "rownum <= " + pollQuantity;

			String szTableName = null;
			LogAndTrace.logMsg(600028, sSQL);
			stmt = m_DBConnection.createStatement();
			rs = stmt.executeQuery(sSQL);
			while (rs.next()) {
				vEvents.addElement(new GatewayEvent(rs));
				numrows++;
			}
			stmt.close();
			rs.close();
			if (numrows == 0) {
				LogAndTrace.trace(1, NO_EVENTS);
			}
		} catch (Exception e) {
			LogAndTrace.traceMethodExit();
			JavaConnectorUtil.logMsg(e.getMessage(), 6);
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e3) {
					// ignored
				}
			}
			closeStatement(stmt);
			// Rebuilds the connection so the next poll starts fresh, then rethrows the original
			// error; if reconnecting fails, that error is thrown instead.
			try {
				connectToDB();
			} catch (Exception e2) {
				LogAndTrace.logError(600006, e2.toString());
				throw e2;
			}
			throw e;
		}
		LogAndTrace.traceMethodExit();
		return vEvents;
	}

	/**
	 * Connect to the database
	 * 
	 * @exception GeneralException
	 */
	private void connectToDB() throws GeneralException {
		LogAndTrace.traceMethodEntrance();
		if (m_DBConnection != null) {
			try {
				m_DBConnection.close();
			} catch (SQLException e) {
				// ignored, a new connection is opened below
			}
		}
		m_DBConnection = null;
		String szDriver = ORACLE_DRIVER;

		// Throwable is caught so a missing driver class or linkage error also surfaces as
		// GeneralException.
		try {
			if (m_szDBMSBrand.equalsIgnoreCase(ORACLE)) {
				Class.forName(szDriver).newInstance();
			}

			LogAndTrace.logMsg(600034, szDriver);
			m_DBConnection = DriverManager.getConnection(m_szDatabaseURL,
					m_szUser, m_szPassword);

		} catch (Throwable e) {
			LogAndTrace.traceMethodExit();
			JavaConnectorUtil.logMsg(e.getMessage(), 6);
			throw new GeneralException(e);
		}
		LogAndTrace.traceMethodExit();
	}

	private void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	public boolean isClosed() {

		// Reports false when the driver throws, so callers treat the connection as open in that
		// case.
		boolean isClosed = false;
		try {
			isClosed = m_DBConnection == null || m_DBConnection.isClosed();
		} catch (SQLException e) {
			return false;

		}
		return isClosed;
	}

	public void closeConnection() throws SQLException {

		LogAndTrace.traceMethodEntrance();
		// Logs any close failure and rethrows it.
		try {
			m_DBConnection.close();

		} catch (SQLException sqle) {
			LogAndTrace.traceMethodExit();
			JavaConnectorUtil.logMsg(sqle.getMessage(), 6);
			throw sqle;
		}
		LogAndTrace.traceMethodExit();
	}

	/**
	 * Mark the event as sent and delete it from the event table
	 * 
	 * @param eventId
	 *            event ID
	 * @exception Exception
	 */
	public int removeProcessedEvent(long eventId) throws Exception {
		// status 1: sent
		updateEventStatus(eventId, 1);
		// The status update is committed before the delete, so if the delete fails the row keeps
		// status 1 and is not polled again.
		return deleteEvent(eventId);
	}

	/**
	 * Mark the event as unsubscribed and delete it from the event table
	 * 
	 * @param eventId
	 *            event ID
	 * @exception Exception
	 */
	public int removeUnsubscribedEvent(long eventId) throws Exception {
		// status 2: unsubscribed
		updateEventStatus(eventId, 2);
		// Same order as removeProcessedEvent: the status is committed first, then the row is
		// deleted.
		return deleteEvent(eventId);
	}

	/**
	 * Mark the event as failed and delete it from the event table
	 * 
	 * @param eventId
	 *            event ID
	 * @exception Exception
	 */
	public int removeFailedEvent(long eventId) throws Exception {
		// status -1: failed
		updateEventStatus(eventId, -1);
		// Same order as removeProcessedEvent: the status is committed first, then the row is
		// deleted.
		return deleteEvent(eventId);
	}

	/**
	 * Delete event from event table
	 * 
	 * @param eventId
	 *            event ID
	 * @exception SQLException
	 *                ,GeneralException
	 */
	private int deleteEvent(long eventId) throws SQLException, GeneralException {
		// Returns the number of rows deleted, 0 when no row has this id. Reconnects first if the
		// connection is closed.
		Statement stmt = null;
		int numrows = 0;
		String sql = DELETE_FROM + m_szEventTable.trim() + WHERE_EVENT + eventId;

		try {
			if (m_DBConnection == null || m_DBConnection.isClosed()) {
				try {
					connectToDB();
				} catch (GeneralException ge) {
					LogAndTrace.logError(600006, ge.toString());
					throw ge;
				}
			}
			LogAndTrace.logMsg(600028, sql);
			stmt = m_DBConnection.createStatement();
			numrows = stmt.executeUpdate(sql);
			stmt.close();
			m_DBConnection.commit();

		} catch (SQLException sqle) {
			LogAndTrace.traceMethodExit();
			JavaConnectorUtil.logMsg(sqle.getMessage(), 6);
			closeStatement(stmt);
			// Reconnects so later calls get a fresh connection, then rethrows the SQL error; a
			// failed reconnect throws GeneralException instead.
			try {
				connectToDB(); // attempt to reconnect
				throw sqle;
			} catch (GeneralException ge) {
				LogAndTrace.logError(600006, ge.toString());
				throw ge;
			}
		}
		return numrows;
	}

	/**
	 * Reset events in process so that they are polled again
	 * 
	 * @exception SQLException
	 */
	public int convertInprogressToReadyforPoll() throws SQLException,
	GeneralException {
		// Returns how many rows were reset from status 3 to 0; 0 when none were in progress.
		Statement stmt = null;

		int numrows = 0;
		// convert all status=3 rows back to 0 so that they are ready to be
		// polled again
		String szForeignKey = null;
		try {
			JavaConnectorUtil.getConfigProp(CONNECTOR_ID);

			szForeignKey = WHERE + "EVENT_STATUS" + EQUAL + 3;
			String sql = UPDATE + m_szEventTable.trim() + SET + "EVENT_STATUS"
					+ EQUAL + 0 + szForeignKey;

			if (m_DBConnection == null || m_DBConnection.isClosed()) {
				try {
					connectToDB();
				} catch (GeneralException ge) {
					LogAndTrace.logError(600006, ge.toString());
					throw ge;
				}
			}
			LogAndTrace.logMsg(600028, sql);
			stmt = m_DBConnection.createStatement();
			numrows = stmt.executeUpdate(sql);
			stmt.close();
			m_DBConnection.commit();

		} catch (SQLException sqle) {
			LogAndTrace.logMsg(TABLE_COULD_NOT_BE_QUERIED, 6);
			LogAndTrace.traceMethodExit();
			closeStatement(stmt);
			// Same reconnect-then-rethrow rule as deleteEvent.
			try {
				connectToDB(); // attempt to reconnect
				throw sqle;
			} catch (GeneralException ge) {
				LogAndTrace.logError(600006, ge.toString());
				throw ge;
			}
		}
		return numrows;
	}

	/**
	 * Update the status of an event in the event table
	 * 
	 * @param eventId
	 *            event ID
	 * @param status
	 *            new event status
	 * @exception SQLException
	 *                ,GeneralException
	 */
	public int updateEventStatus(long eventId, int status) throws GeneralException, SQLException {
		// Returns rows updated, 0 when no row has this id; the remove methods ignore this count
		// and delete anyway.
		Statement stmt = null;
		int numrows = 0;
		try {
			String sql = UPDATE + m_szEventTable.trim() + SET + "EVENT_STATUS"
					+ EQUAL + status + WHERE_EVENT_ID + eventId + QUOTE;

			if (m_DBConnection == null || m_DBConnection.isClosed()) {
				try {
					connectToDB();
				} catch (GeneralException ge) {
					LogAndTrace.logError(600006, ge.toString());
					throw ge;

				}
			}

			LogAndTrace.logMsg(600028, sql);
			stmt = m_DBConnection.createStatement();
			numrows = stmt.executeUpdate(sql);

			stmt.close();
			m_DBConnection.commit();

		} catch (SQLException sqle) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(sqle.getMessage(), 6);
			closeStatement(stmt);
			// Same reconnect-then-rethrow rule as deleteEvent.
			try {
				connectToDB(); // attempt to reconnect
				throw (sqle);
			}

			catch (GeneralException ge) {
				LogAndTrace.logError(600006, ge.toString());
				throw ge;

			}
		}
		return numrows;

	}

	/**
	 * Archive processed events
	 * 
	 * @param event
	 *            event
	 * @param tableName
	 *            archive table name
	 * @exception SQLException
	 */
	public void archiveEvent(GatewayEvent event, String tableName)
	throws SQLException, GeneralException {
		// Copies every event field and adds the current time as the archive status date. tableName
		// is used as given, not trimmed like m_szEventTable.
		LogAndTrace.traceMethodEntrance();
		long eventId = event.getm_iEventId();
		int type = event.getm_iConnectorId();
		String filename = event.getm_iObjectKey();
		String changekeys = event.getm_iObjectName();
		String changetype = event.getm_iObjectVerb();
		int priority = event.getm_iEventPriority();
		java.sql.Date eventDate = event.getm_ieDate();
		int status = event.getm_iStatus();
		String comment = event.getm_iComment();
		long date = System.currentTimeMillis();
		java.sql.Date archiveStatusDate = new java.sql.Date(date);

		String sql = INSERT_INTO + tableName + VALUES;
		PreparedStatement prep = null;

		// This check is outside the try, so a SQLException from isClosed propagates without a
		// reconnect attempt.
		if (m_DBConnection == null || m_DBConnection.isClosed()) {
			try {
				connectToDB();
			} catch (GeneralException ge) {
				LogAndTrace.logError(600006, ge.toString());
				throw ge;

			}
		}
		try {
			prep = m_DBConnection.prepareStatement(sql);
			prep.setLong(1, eventId);
			prep.setInt(2, type);
			prep.setString(3, filename);
			prep.setString(4, changekeys);
			prep.setString(5, changetype);
			prep.setInt(6, priority);
			prep.setDate(7, eventDate);
			prep.setDate(8, archiveStatusDate);
			prep.setInt(9, status);
			prep.setString(10, comment);

			prep.execute();
			prep.close();
			m_DBConnection.commit();

		} catch (SQLException e) {
			LogAndTrace.traceMethodExit();

			JavaConnectorUtil.logMsg(e.getMessage(), 6);
			closeStatement(prep);
			// Same reconnect-then-rethrow rule as deleteEvent.
			try {
				connectToDB(); // attempt to reconnect
				throw e;

			} catch (GeneralException ge) {
				LogAndTrace.logError(600006, ge.toString());
				throw ge;

			}
		}

		LogAndTrace.traceMethodExit();
	}

}
