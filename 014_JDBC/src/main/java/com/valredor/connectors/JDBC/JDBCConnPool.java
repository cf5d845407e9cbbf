package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCConnectionPoolException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Pool of JDBC connections capped at maxConn in use at once. fetchConnection and releaseConnection
 * synchronize on the instance and share the wait/notify monitor.
 */
public class JDBCConnPool {
	// Store the Connections from DB which are currently busy
	private Vector inUseVector;
	private Vector freeVector;
	private String url = null;
	private String userName = null;
	private String userPwd = null;
	private String rdbmsType = null;
	private String driverClass = null;
	private int maxConn = 0;
	private static final String MSSQLSERVER4_LICENCEKEY = "<LICENSE_KEY>";

	public JDBCConnPool() throws JDBCConnectionPoolException {
		// Get the Maximum allowed Connections from the config file.
		String dbMaxConn = JDBCConfigProps.config.getProperty("dbMaxConn", "5");
		try {
			// A non-numeric dbMaxConn is logged and replaced by 5.
			maxConn = Integer.parseInt(dbMaxConn);
		} catch (NumberFormatException e) {
			JDBCUtility.logMsg(36000, 6);
			maxConn = 5;
		}

		// Get remain DB config properties
		url = JDBCConfigProps.config.getProperty("url", "jdbc:weblogic:oracle:blackhole");
		userName = JDBCConfigProps.config.getProperty("dbUserName", "scott");
		userPwd = JDBCConfigProps.config.getProperty("dbUserPwd", "tiger");
		rdbmsType = JDBCConfigProps.config.getProperty("RDBMSVendor", "");
		driverClass = JDBCConfigProps.config.getProperty("JDBCDriverClass");
		// Create the Vectors for Storing the Busy Connections and also the pool
		// Connections for reuse
		inUseVector = new Vector();
		freeVector = new Vector();

		try {
			if ((driverClass != null && !(driverClass.equals(""))) || (driverClass != null && driverClass.length() > 0)) {
				// A configured driver class takes precedence over the vendor defaults
				Class.forName(driverClass).newInstance();
			}
			else if (rdbmsType.equalsIgnoreCase("Oracle")) {
				// Loading a driver class lets it register with DriverManager, so getConnection can
				// match the url. An unmatched vendor loads nothing.
				Class.forName("weblogic.jdbc.oci.Driver").newInstance();
				Class.forName("Server.CxWeblogicOci").newInstance();
			} else if (rdbmsType.equalsIgnoreCase("MSSQLServer"))
			{
				Class.forName("weblogic.jdbc.mssqlserver4.Driver").newInstance();
			}			
		} catch (Exception e) {
			JDBCUtility.logMsg(36001, 6, e.toString());
			throw new JDBCConnectionPoolException();
		}

	}

	/**
	 ** Gets a connection. This method should be synchronized so that only one
	 ** connection gets assigned to one thread.
	 */
	public synchronized Connection fetchConnection(boolean forceCloseInvalidConnections) throws JDBCConnectionPoolException {
	
		JDBCUtility.trace(4, 34012, "fetchConnection");
		Connection conn = null;
		// This property must be present; an empty value adds no extra driver properties.
		String driverConnProp = JDBCConfigProps.config.getProperty("DriverConnectionProperties");
		Properties jdbcConProp = new Properties();
		jdbcConProp.put("user", userName);
		jdbcConProp.put("password", userPwd);
		
		if (driverConnProp.length() > 0) {
			//  The delimiters used here are ; and =
			StringTokenizer st1 = new StringTokenizer(driverConnProp, ";");
	
			// Pairs are separated by ';' and split on '=', so "a=1;b=2" adds a=1 and b=2. A pair
			// with no value throws NoSuchElementException. A "user" or "password" pair overrides
			// the values set above.
			while (st1.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "=");
				jdbcConProp.put(st2.nextToken(), st2.nextToken());
			}
		}
		
		if (forceCloseInvalidConnections) {
			cleanInvalidConnections(driverConnProp, jdbcConProp);
		}
		// If there are too many open connections then simply wait
		// until some of the connections are finished
		while (inUseVector.size() == maxConn) {
			JDBCUtility.trace(4, 36002);
			try {
				this.wait();
			} catch (InterruptedException e) {
				JDBCUtility.logMsg(36003, 6);
				throw new JDBCConnectionPoolException();
			}
		}
	
		if (inUseVector.size() < maxConn) {
			if (freeVector.isEmpty()) {
				try {					
					// There is no connection available to reuse hence
					// create a new connection
					if ((driverClass != null && !(driverClass.equals(""))) || (driverClass != null && driverClass.length() > 0)) {
						conn = DriverManager.getConnection(this.url, jdbcConProp);
					}
					else if (rdbmsType.equalsIgnoreCase("MSSQLServer"))
					{
						((Properties) jdbcConProp).put("license", MSSQLSERVER4_LICENCEKEY);
						conn = DriverManager.getConnection(this.url, jdbcConProp);
					}
					else
					{
						conn = DriverManager.getConnection(this.url, jdbcConProp);
					}

					// Only that url prefix and connection type get unlocked; other drivers are
					// left as returned.
					if (this.url.startsWith("jdbc:ibm-valredor:") && (conn instanceof ExtEmbeddedConnection)) {
						((ExtEmbeddedConnection) conn).unlock("<UNLOCK_KEY>");
					}

					// If a session initialisation statement is configured, run it on the new connection.
					String initsession = JDBCConfigProps.config.getProperty("RDBMS.initsession");
					if (initsession != null && !initsession.equals("")) {
						JDBCDBManager dbMgr = null;
						try {
							dbMgr = new JDBCDBManager(conn);
							Vector parameters = new Vector();
							parameters.addElement(initsession);
							parameters.addElement(null);
							dbMgr.setValuesOnPrepStmt(parameters);
							dbMgr.execPrepCUDStmt();
							dbMgr.closePrepStmt();
							dbMgr = null;
						} catch (JDBCDBManagerException e) {
							JDBCUtility.logMsg(33010, 6);
							closeQuietly(conn);
							throw new JDBCConnectionPoolException();
						}
					}
					// Boolean.valueOf is true only for "true" in any case, so a missing or other
					// value turns autocommit off.
					String autoCommit = JDBCConfigProps.config.getProperty("AutoCommit");
					try {
						conn.setAutoCommit(Boolean.valueOf(autoCommit).booleanValue());
					} catch (java.sql.SQLException e) {
						JDBCUtility.logMsg(36010, 6, autoCommit);
						closeQuietly(conn);
						throw new JDBCConnectionPoolException();
					}
					// The connection counts toward maxConn only once every setup step has
					// succeeded.
					inUseVector.addElement(conn);
	
					JDBCUtility.trace(4, 36004);
					JDBCUtility.trace(3, 39015, new Integer(inUseVector.size()).toString());
					JDBCUtility.trace(4, 34013, "fetchConnection");
					return conn;
				} catch (java.sql.SQLException e) {
					JDBCUtility.logMsg(36007, 6, e.toString());
					throw new JDBCConnectionPoolException();
				}
			} else {
				try {
					// Obtain the first element from the Available Vector,
					// get it deleted and then return back the instance of
					// connection
					conn = (Connection) freeVector.firstElement();
					inUseVector.addElement(conn);
					if (!freeVector.removeElement(conn)) {
						JDBCUtility.trace(4, 36004);
					}
	
					JDBCUtility.trace(3, 39015, new Integer(inUseVector.size()).toString());
					JDBCUtility.trace(4, 34013, "fetchConnection");
					return conn;
				} catch (java.util.NoSuchElementException e) {
					JDBCUtility.logMsg(36009, 6);
					throw new JDBCConnectionPoolException();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Runs without its own lock and relies on the caller holding the pool monitor. In-use
	 * connections are not touched. On success freeVector holds exactly the new connection, which
	 * the caller then takes. The caller's connProps may gain a license entry.
	 */
	public void cleanInvalidConnections(String driverConnProp, Properties connProps) throws JDBCConnectionPoolException {
		// Open a new connection first; if that fails the pool is left untouched.
		// Otherwise all pooled connections are discarded, since they could be all invalid.
		Connection conn = null;		
		
		try {					
			if ((driverClass != null && !(driverClass.equals(""))) || (driverClass != null && driverClass.length() > 0)) {
				conn = DriverManager.getConnection(this.url, connProps);
			}
			else if (rdbmsType.equalsIgnoreCase("MSSQLServer"))
			{
				((Properties) connProps).put("license", MSSQLSERVER4_LICENCEKEY);
				conn = DriverManager.getConnection(this.url, connProps);
			}
			else
			{
				conn = DriverManager.getConnection(this.url, connProps);
			}

			if (this.url.startsWith("jdbc:ibm-valredor:") && (conn instanceof ExtEmbeddedConnection)) {
				((ExtEmbeddedConnection) conn).unlock("<UNLOCK_KEY>");
			}

			// If a session initialisation statement is configured, run it on the new connection.
			String initsession = JDBCConfigProps.config.getProperty("RDBMS.initsession");
			if (initsession != null && !initsession.equals("")) {
				JDBCDBManager dbMgr = null;
				try {
					dbMgr = new JDBCDBManager(conn);
					Vector parameters = new Vector();
					parameters.addElement(initsession);
					parameters.addElement(null);
					dbMgr.setValuesOnPrepStmt(parameters);
					dbMgr.execPrepCUDStmt();
					dbMgr.closePrepStmt();
					dbMgr = null;
				} catch (JDBCDBManagerException e) {
					JDBCUtility.logMsg(33010, 6);
					closeQuietly(conn);
					throw new JDBCConnectionPoolException();
				}
			}
			String autoCommit = JDBCConfigProps.config.getProperty("AutoCommit");
			try {				
				conn.setAutoCommit(Boolean.valueOf(autoCommit).booleanValue());
			} catch (java.sql.SQLException e) {
				JDBCUtility.logMsg(36010, 6, autoCommit);
				closeQuietly(conn);
				throw new JDBCConnectionPoolException();
			}
		} catch (java.sql.SQLException e) {
			JDBCUtility.logMsg(36007, 6, e.toString());
			throw new JDBCConnectionPoolException();
		}
		
		// Now get rid of all the old pooled connections, they may be invalid.
		
		for (int i = freeVector.size() - 1; i >= 0; i--)
		{
			Connection oldConn = (Connection) freeVector.elementAt(i);
			
			try {
				// It is removed before closing, so a failed close still drops it from the pool.
				freeVector.removeElementAt(i);
				oldConn.close();
			}  catch (SQLException e) {  
				// The connection is discarded anyway
			}
		}
		
		// Now make the only free connection in the pool the new one we just got.
		freeVector.addElement(conn);		
		
	}

	/**
	 ** Returns a Connection to the Pool, or closes it unless CloseDBConnection is "false".
	 */
	public synchronized void releaseConnection(Connection conn) throws JDBCConnectionPoolException {
		JDBCUtility.trace(4, 34012, "releaseConnection");

		try {
			// CloseDBConnection must be set. Any value other than "false", in any case, closes the
			// connection instead of pooling it.
			if (((String) JDBCConfigProps.config.getProperty("CloseDBConnection")).equalsIgnoreCase("false")) {
				// Return the Connection back to the pool and delete it from the InUse Vector
				freeVector.addElement(conn);
				if (!inUseVector.removeElement(conn)) {
					JDBCUtility.trace(4, 36006);
				}
				// Wakes one thread blocked in fetchConnection now that the in-use count has
				// dropped.
				this.notify();
			} else {
				try {
					if (!inUseVector.removeElement(conn)) {
						JDBCUtility.trace(4, 36006);
					}
					this.notify();
					conn.close();
				} catch (java.sql.SQLException e) {
					JDBCUtility.logMsg(37000, 6, e.toString());
					throw new JDBCConnectionPoolException();
				}
			}
		} catch (java.util.NoSuchElementException e) {
			JDBCUtility.logMsg(36008, 6);
			throw new JDBCConnectionPoolException();
		}
		JDBCUtility.trace(4, 34013, "releaseConnection");
	}

	/**
	 ** Finish Connection Pool.
	 */
	public void cleanup() throws JDBCConnectionPoolException { // Close the Connections stored in the Vector
		JDBCUtility.trace(4, 34012, "cleanup");
		boolean closeFailed = false;
		for (int i = 0; i < freeVector.size(); i++) {
			Connection conn = (Connection) freeVector.elementAt(i);
			// Close the DB connection
			try {
				conn.close();
			} catch (java.sql.SQLException e) {
				JDBCUtility.logMsg(36008, 6);
				closeFailed = true;
			}
		}

		for (int j = 0; j < inUseVector.size(); j++) {
			Connection conn = (Connection) inUseVector.elementAt(j);
			// Closing the DB connection
			try {
				conn.close();
			} catch (java.sql.SQLException e) {
				JDBCUtility.logMsg(36008, 6);
				closeFailed = true;
			}
		}
		if (closeFailed) {
			throw new JDBCConnectionPoolException();
		}
		JDBCUtility.trace(4, 34013, "cleanup");
	}

	private void closeQuietly(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			// The connection is discarded anyway
		}
	}
}
