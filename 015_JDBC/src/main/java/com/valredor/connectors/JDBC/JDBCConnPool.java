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
* Class to keep a pool of connections whose size is as specified in the dbMaxConn
* property in configuration file. To increase/decrease the size of the pool, change parameter
* in configuration file and restart connector.
*
*/
public class JDBCConnPool {

	public static final String COPYRIGHT =
		"(C) Copyright IBM Corporation 2003.";
	// Vector storing connections in use
	private Vector inUseVector;

	// Vector storing connections that are free
	private Vector freeVector;

	// url to database
	private String url;

	// username for connecting to database
	private String userName;

	// corresponding password to access the database
	private String userPwd;

	// name of rdbms vendor
	private String rdbmsType;

	// fully-qualified name of jdbc driver
	private String driverClass;

	// maximum number of connection to maintain
	private int maxConn;

	// licence key passed to the MSSQLServer driver
	private static final String MSSQLSERVER4_LICENCEKEY = "<MSSQLSERVER4_LICENCE_KEY>";

	/**
	 * Constructor: Reads configuration for maximum number of connections to
	 * maintain in the pool and creates Vectors for storing connections in use
	 * and those that are free
	 */
	public JDBCConnPool() throws JDBCConnectionPoolException {
		
		// Read the max connections from configuration
		String max =
			JDBCConfigProps.config.getProperty("dbMaxConn", "5");

		try {
			// An unparseable dbMaxConn is logged and replaced by 5, the same default used when the
			// property is absent. The value must be above zero: with 0 every fetchConnection waits
			// indefinitely, and a negative value makes it return null.
			maxConn = Integer.parseInt(max);
		} catch (NumberFormatException e) {
			JDBCUtility.logMsg(36000, 6);
			// maxConn is set to default
			maxConn = 5;
		}

		// Read the database url from configuration
		url =
			JDBCConfigProps.config.getProperty(
				"url",
				"jdbc:weblogic:oracle:blackhole");

		// Read the database username from configuration
		userName =
			JDBCConfigProps.config.getProperty("dbUserName", "scott");

		// Read the database password from configuration
		userPwd =
			JDBCConfigProps.config.getProperty("dbUserPwd", "tiger");

		// Read the database vendor from configuration
		rdbmsType =
			JDBCConfigProps.config.getProperty("RDBMSVendor", "");

		// Read the database driver from configuration
		driverClass =
			JDBCConfigProps.config.getProperty("JDBCDriverClass");

		// Initialize vectors
		inUseVector = new Vector();

		freeVector = new Vector();

		try {
			// Load the configured driver class if given, otherwise the
			// WebLogic driver for the configured vendor
			if( driverClass == null || driverClass.equals("") )
			{
			  // Without JDBCDriverClass, only the vendors "Oracle" and "MSSQLServer" (any case)
			  // load a driver here. For any other vendor nothing is loaded, and getConnection
			  // relies on a driver already registered with DriverManager.
			  if (rdbmsType.equalsIgnoreCase("Oracle"))
			  {
			  	  Class.forName("weblogic.jdbc.oci.Driver").newInstance();
			  	  Class.forName("Server.CxWeblogicOci").newInstance();
			  }
			  else if 	(rdbmsType.equalsIgnoreCase("MSSQLServer"))
					Class.forName("weblogic.jdbc.mssqlserver4.Driver").newInstance();
			}
			else
			{
				if ( driverClass != null || driverClass.length() > 0 )
					Class.forName(driverClass).newInstance();
			}			

		} catch (Exception e) {
			// Any load or instantiation failure, such as an unknown class name, aborts
			// construction.
			JDBCUtility.logMsg(36001, 6, e.toString());
			throw new JDBCConnectionPoolException();
		}

	}

	/**
	 * This method is used to get a free connection. If the connection pool has
	 * reached its limit and all connections are in use, this method waits for a
	 * connection to be released and puts it on the free vector and grabs that
	 * connection
	 *
	 * If no connection is free it creates a new connection, puts it in the
	 * in use vector and returns it. If the number of connections in use exceeds
	 * the maximum, returns null
	 *
	 * @return Connection
	 */
	public synchronized Connection fetchConnection(boolean isCleararDeadCons)
		throws JDBCConnectionPoolException {

		JDBCUtility.trace(4, 90018, "fetchConnection");

		Connection conn = null;
		
		String dbConnProps =
			JDBCConfigProps.config.getProperty("DriverConnectionProperties");

		// Load Driver connection properties
		Properties connectionProperties = new Properties();
		
		// Add the username/password to the connection properties
		connectionProperties.put("user", userName);
		connectionProperties.put("password", userPwd);
		
		// The property is read as "key=value;key=value", so "a=1;b=2" adds a=1 and b=2. Only the
		// first two '='-separated tokens are used: "k=x=y" stores k=x, and an entry with no '='
		// throws NoSuchElementException. An entry named user or password replaces the value put
		// above.
		if (dbConnProps != null && dbConnProps.length() > 0) {
			
			StringTokenizer st = new StringTokenizer(dbConnProps, ";");
			
			StringTokenizer st1;
			
			while (st.hasMoreTokens()) {
				st1 = new StringTokenizer(st.nextToken(), "=");
				connectionProperties.put(st1.nextToken(), st1.nextToken());
			}
		}
		
		// This runs while the monitor is held. Afterwards freeVector holds only the fresh
		// connection, which the free-connection branch below hands out once a slot is available.
		if (isCleararDeadCons)
			cleanInvalidConnections(dbConnProps, connectionProperties);

		// If reached the maximum number of connections, wait
		while (inUseVector.size() == maxConn) {

			JDBCUtility.trace(
  				4,
  				36002);
  				
			// wait() releases the monitor so releaseConnection can run. The enclosing while
			// rechecks the count after waking, because another thread may take the freed slot
			// first.
			try {
				
				//Wait until some connection is freed
				wait();
				
			} catch (InterruptedException ex) {
				
				JDBCUtility.logMsg(36003, 6);
					
				throw new JDBCConnectionPoolException();
			}
		}

		// If number of connections in use is less than the
		// maximum then we can create a new connection
		
		if (inUseVector.size() < maxConn) {
			
			//	If there are no connections in the free vector
			//	create a new one and add it to the vector. Else
			//	grab one from the free vector
			
			if (freeVector.isEmpty()) {
				
				try {
					
					// Make a new connection.
					
					// MSSQLServer requires the licence key in the
					// connection properties
					if( driverClass == null || driverClass.equals("") )
					{
						if (rdbmsType.equalsIgnoreCase("MSSQLServer"))
						{
							// for MSSQLServer
							connectionProperties.put("license", MSSQLSERVER4_LICENCEKEY);
							conn = DriverManager.getConnection(url, connectionProperties);	
						}
						else
						{
							// for other dbvendor
							conn = 
							DriverManager.getConnection(
								url, connectionProperties);
						}
					}
					else
					{					    
						if ( driverClass != null || driverClass.length() > 0 )
						{
							conn = 
							DriverManager.getConnection(
								url, connectionProperties);
						}
					}				
							
					
					// The unlock comes before the init session and autocommit calls, so both run
					// on the unlocked connection.
					if(url.startsWith("jdbc:ibm-valredor:"))
					{
						if(conn instanceof ExtEmbeddedConnection)
						{
							ExtEmbeddedConnection eConn = (ExtEmbeddedConnection) conn;	
            			eConn.unlock("<DATADIRECT_UNLOCK_KEY>");
						}
					}               

					// Execute init sessions if specified
					
					String execInitSession =
						JDBCConfigProps.config.getProperty(
							"RDBMS.initsession");
							
					if (execInitSession != null && !execInitSession.equals("")) {
						
						try {
							
							JDBCDBManager dbMgr = new JDBCDBManager(conn);

							// The vector holds the statement text followed by null;
							// cleanInvalidConnections builds the same two-element vector.
							Vector one = new Vector();
							
							one.addElement(execInitSession);
							
							one.addElement(null);
							
							dbMgr.setValuesOnPrepStmt(one);

							dbMgr.execPrepCUDStmt();
							
							dbMgr.closePrepStmt();

						} catch (JDBCDBManagerException je) {
							closeQuietly(conn);
							
							JDBCUtility.logMsg(33010, 6);
								
							throw new JDBCConnectionPoolException();
						}

					} 
					
					// Set autocommit based on the CJ config property
					String setAutoCom =
						JDBCConfigProps.config.getProperty("AutoCommit");
						
					try {
						
						// Boolean.valueOf gives true only for "true" in any case. An absent
						// AutoCommit (null) or any other text gives false.
						boolean autoCom =
							Boolean.valueOf(setAutoCom).booleanValue();
						
						conn.setAutoCommit(autoCom);
						JDBCUtility.trace(
							5,
							36011,
							setAutoCom);

					} catch (SQLException se) {
						
						JDBCUtility.logMsg(36010, 6, setAutoCom);
						closeQuietly(conn);
							
						throw new JDBCConnectionPoolException();
					}

					// The connection joins the in-use list only after setup succeeds, so a
					// connection whose init session or autocommit fails never counts toward
					// maxConn.
					inUseVector.addElement(conn);

					JDBCUtility.trace(
						4,
						36004);
						
					JDBCUtility.trace(
						3,
						39015,
						new Integer(inUseVector.size()).toString());

					// Return the connection
					
					JDBCUtility.trace(4, 90019, "fetchConnection");
					
					return conn;

				} catch (SQLException se) {
					
					JDBCUtility.logMsg(36007, 6, se.toString());
						
					throw new JDBCConnectionPoolException();
					
				}
				
			} else {
				
				// There are free connections, so grab one
				
				try {
					conn = (Connection) freeVector.firstElement();

					inUseVector.addElement(conn);

					if (!freeVector.removeElement(conn)) {
						JDBCUtility.trace(
							4,
							36004);
					}
					JDBCUtility.trace(
						3,
						39015,
						new Integer(inUseVector.size()).toString());
						
					JDBCUtility.trace(4, 90019, "fetchConnection");

					// Return the connection
					return conn;

				} catch (NoSuchElementException ne) {
					
					// Vector is empty but it passed the isEmpty() test
					
					JDBCUtility.logMsg(36009, 6);
						
					throw new JDBCConnectionPoolException();
				}
			}
		}
		// This should never be the case. Number of connections in use
		// can never be greater than the configured max. If it is, return null
		
		return null;
		
	}//fetchConnection

	// this method is used to clear all invalid connection from the maintained
	// connection pool, then reset the connection pool. 
	
	public void cleanInvalidConnections(String dbConnProps, Properties connectionProperties) throws JDBCConnectionPoolException
	{
		
		// This method is not synchronized itself. Called from fetchConnection, it runs under the
		// pool's monitor, and its releaseConnection calls re-enter that monitor. Other in-use
		// connections are left as they are.
		JDBCUtility.trace(4, 90018, "cleanInvalidConnections");

	    Connection conn = null;
		boolean reservedForPollingFlag = false;
		boolean reservedForUIDFlag = false;
		//	Release the reserved connections; they are reopened below
		if (JDBCConnectorAgent.ReservedConnForPolling != null)
	    {
			// Each old reserved connection is either closed now or put into freeVector and closed
			// by the sweep below, depending on CloseDBConnection. The flags record which reserved
			// connections to reopen.
			releaseConnection(JDBCConnectorAgent.ReservedConnForPolling);
			reservedForPollingFlag = true;
	    }
		if (JDBCConnectorAgent.ReservedConnForUID != null)
	    {
			releaseConnection(JDBCConnectorAgent.ReservedConnForUID);
			reservedForUIDFlag = true;
	    }
		try{
			if( driverClass == null || driverClass.equals("") )
			{
		    	if (rdbmsType.equalsIgnoreCase("MSSQLServer"))
		    	{
		    		connectionProperties.put("license", MSSQLSERVER4_LICENCEKEY);		    	
					conn = DriverManager.getConnection(url, connectionProperties);	
		    		if (reservedForPollingFlag)
		    			JDBCConnectorAgent.ReservedConnForPolling = DriverManager.getConnection(url, connectionProperties);
		    		if (reservedForUIDFlag)
		    			JDBCConnectorAgent.ReservedConnForUID = DriverManager.getConnection(url, connectionProperties);
						
		    	}
		    	else
		    	{
		    		conn = DriverManager.getConnection(url, connectionProperties);
					if (reservedForPollingFlag)
						JDBCConnectorAgent.ReservedConnForPolling = DriverManager.getConnection(url, connectionProperties);
					if (reservedForUIDFlag)
						JDBCConnectorAgent.ReservedConnForUID = DriverManager.getConnection(url, connectionProperties);
	    	}
			}
		    else
		    {
		    	if ( driverClass != null || driverClass.length() > 0 )
		      {
		          conn = DriverManager.getConnection(url, connectionProperties);
	  					if (reservedForPollingFlag)
	  						JDBCConnectorAgent.ReservedConnForPolling = 
	  							DriverManager.getConnection(url, connectionProperties);
	  					if (reservedForUIDFlag)
	  						JDBCConnectorAgent.ReservedConnForUID = 
	  							DriverManager.getConnection(url, connectionProperties);
		      }
		    }		    		
	    
	    if(url.startsWith("jdbc:ibm-valredor:"))
	    {
	      if(conn instanceof ExtEmbeddedConnection)
		    {
					ExtEmbeddedConnection eConn = (ExtEmbeddedConnection) conn;	
					eConn.unlock("<DATADIRECT_UNLOCK_KEY>");
					// The reserved connections are cast without a type check, on the premise that
					// the same url and driver yield the same class as conn.
					if (reservedForPollingFlag)
	           ((ExtEmbeddedConnection) JDBCConnectorAgent.ReservedConnForPolling).unlock("<DATADIRECT_UNLOCK_KEY>");
					if (reservedForUIDFlag)
	           ((ExtEmbeddedConnection) JDBCConnectorAgent.ReservedConnForUID).unlock("<DATADIRECT_UNLOCK_KEY>");
		    }
	    }
  	String execInitSession2 = JDBCConfigProps.config.getProperty("RDBMS.initsession");
  	if (execInitSession2 != null && !execInitSession2.equals(""))
  	{
  		try
  		{
  			// fake a dbMgr and execute the init session statement with new connection 
  			JDBCDBManager dbMgr = new JDBCDBManager(conn);
  		    Vector one = new Vector();
  		    one.addElement(execInitSession2);
  		    one.addElement(null);
  		    dbMgr.setValuesOnPrepStmt(one);
  		    dbMgr.execPrepCUDStmt();
  		    //close the statement
  		    dbMgr.closePrepStmt();
  		    if (reservedForPollingFlag)
  		    {
  		    	JDBCDBManager dbMgr2 = new JDBCDBManager(JDBCConnectorAgent.ReservedConnForPolling);
  		  		Vector one2 = new Vector();
  		  		one2.addElement(execInitSession2);
  		  		one2.addElement(null);
  		  		dbMgr2.setValuesOnPrepStmt(one2);
  		  		dbMgr2.execPrepCUDStmt();
  		  		//close the statement
  		  		dbMgr2.closePrepStmt();
  		    }
  		    if (reservedForUIDFlag)
  		    {
  	  		    	JDBCDBManager dbMgr3 = new JDBCDBManager(JDBCConnectorAgent.ReservedConnForUID);
  	  		  		Vector one3 = new Vector();
  	  		  		one3.addElement(execInitSession2);
  	  		  		one3.addElement(null);
  	  		  		dbMgr3.setValuesOnPrepStmt(one3);
  	  		  		dbMgr3.execPrepCUDStmt();
  	  		  		//close the statement
  	  		  		dbMgr3.closePrepStmt();
  		    }
   		}
  		catch (JDBCDBManagerException je)
  		{
  			JDBCUtility.logMsg(33010, 6);
  			closeQuietly(conn);
				throw new JDBCConnectionPoolException();
		  }
  	} 
  	  
  	// Reset autocommit based on the CJ config property
  	String setAutoCom2 = JDBCConfigProps.config.getProperty("AutoCommit");
  	try
  	{
  		boolean autoCom = Boolean.valueOf(setAutoCom2).booleanValue();
  	  conn.setAutoCommit(autoCom);
  	  if (reservedForPollingFlag)
  	  	JDBCConnectorAgent.ReservedConnForPolling.setAutoCommit(autoCom);
	  	  if (reservedForUIDFlag)
	  	  	JDBCConnectorAgent.ReservedConnForUID.setAutoCommit(autoCom);
  	}
  	catch (SQLException se)
  	{
  	  JDBCUtility.logMsg(36010, 6, setAutoCom2);
  	  closeQuietly(conn);
  	  throw new JDBCConnectionPoolException();
  	}
  }
  catch (SQLException se)
  {
  	JDBCUtility.logMsg(36007, 6, se.toString());
		throw new JDBCConnectionPoolException();
  }

  // clean the free pool
  int freeCount = freeVector.size();
  for (int i= 0; i < freeCount; i++)
  {
  	// freeCount is taken before the loop and index 0 is removed each time, so exactly the
  	// connections present before the sweep are closed. Removal comes before close, so a connection
  	// leaves the pool even if close throws. Errors from close are ignored, so one dead connection
  	// does not stop the sweep.
  	Connection tmp = (Connection) freeVector.elementAt(0);
  	try
  	{
  		freeVector.removeElementAt(0);
  		tmp.close();
  } // try
   	catch (SQLException e){}
  } // for
 	// The new connection is added only after the sweep, so the sweep never closes it.
 	JDBCUtility.trace(4, 90019, "cleanInvalidConnections");
 	  
 	//	Add the new Connection to the free pool 
	freeVector.addElement(conn);
	}// cleanInvalidConnections
	
	/**
	 * This method is used to release connection when ever a call to release a
	 * connection is made or when a connection is being put back to free vector.
	 *
	 * @return void
	 */
	public synchronized void releaseConnection(Connection conn)
		throws JDBCConnectionPoolException {

		JDBCUtility.trace(4, 90018, "releaseConnection");
		try {

			// If property value for closing DB connections is "false" the
			// connection is kept in the free vector for later use, else it is closed.
			String closeDBCon =
				JDBCConfigProps.config.getProperty(
					"CloseDBConnection");
					
			// CloseDBConnection has no default here. Only "false" in any case keeps the connection
			// open for reuse; either branch wakes a thread waiting in fetchConnection.
			if (closeDBCon.equalsIgnoreCase("false")) {
				
				// A connection absent from inUseVector is still added to freeVector; the failed
				// removal is only traced.
				freeVector.addElement(conn);
				
				if(!inUseVector.removeElement(conn)) 
				{
					JDBCUtility.trace(4, 36006);
				}
				
				//notifies the thread going into wait
				notify();
				
			} else {
				
				try {
					// The connection leaves the in-use list before close, so it no longer counts
					// toward maxConn even if close throws.
					if(!inUseVector.removeElement(conn)) 
					{				
						JDBCUtility.trace(4, 36006);
					}					
					notify();
					conn.close();
					
				} catch (SQLException se) {
					JDBCUtility.logMsg(37000, 6, se.toString());
					throw new JDBCConnectionPoolException();	
					
				}
				
			}

		} catch (NoSuchElementException ne) {
			
			JDBCUtility.logMsg(36008, 6);
			throw new JDBCConnectionPoolException();
		}

		JDBCUtility.trace(4, 90019, "releaseConnection");

	}

	private void closeQuietly(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * This method is used to release all the connections  when ever cleanup of connections
	 * is required 
	 *
	 * @return void
	 */
	public void cleanup() throws JDBCConnectionPoolException {
		// This method is not synchronized. A failed close is logged and the others are still
		// closed; the failure is thrown after both loops. Closed connections stay in both vectors.
		JDBCUtility.trace(4, 90018, "cleanup");
		boolean closeFailed = false;
		
		// Close all connections in free vector
		int count = 0;
		while (count < freeVector.size()) {
			Connection con = (Connection) freeVector.elementAt(count);
			count++;
			try {
				con.close();
			} catch (SQLException se) {
				JDBCUtility.logMsg(36008, 6);
				closeFailed = true;
			}
		}

		// Close all connections in useVector
		int counter = 0;
		while (counter < inUseVector.size()) {
			Connection con = (Connection) inUseVector.elementAt(counter);
			counter++;
			try {
				con.close();
			} catch (SQLException se) {
				JDBCUtility.logMsg(36008, 6);
				closeFailed = true;
			}
		}
		if (closeFailed) {
			throw new JDBCConnectionPoolException();
		}
		JDBCUtility.trace(4, 90019, "cleanup");
	}

	
}
