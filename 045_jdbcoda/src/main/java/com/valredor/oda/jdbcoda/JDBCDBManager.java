/*
 * Opens one JDBC connection plus a default statement from a user name, password, URL and driver
 * class, and closes both on release. Failures are traced through JDBCOda's shared utility and
 * rethrown as JDBCDBManagerException. JDBCOda.odkUtil must be set before the constructor or
 * releaseAllConnections runs.
 */
package com.valredor.oda.jdbcoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBManagerException;
import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCDBManager {
    private Connection conxion;
    private Statement stmt; //Default Statement for the Connection.

 public JDBCDBManager(){
 }   

	public JDBCDBManager(String userName, String password, String DatabaseUrl, String driver) throws JDBCDBManagerException {
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "DBManager Init");
		odkUtil.trace(2, 2001, 4); 	
		
		try {
			// Loading the driver class lets it register with DriverManager; the created instance
			// itself is discarded.
			Class.forName(driver).newInstance();
			conxion = DriverManager.getConnection(DatabaseUrl, userName, password);
			//Unlock the embedded Merant driver.
			if (DatabaseUrl.startsWith("jdbc:ibm-valredor:") && conxion instanceof ExtEmbeddedConnection
					&& !((ExtEmbeddedConnection)conxion).unlock("UNLOCK_KEY_PLACEHOLDER") )
			{
				odkUtil.trace(1, 4, "Unable to unlock the Merant Driver");
			}
			// A failed unlock is only traced, so construction goes on and still creates the
			// statement.
			stmt = conxion.createStatement();
		} catch (SQLException s) {
			odkUtil.trace(0, 7, s.getMessage());
			s.printStackTrace();
			throw new JDBCDBManagerException(
				odkUtil.getMsg(2003, 7, s.getMessage()));		
		} catch (Exception e) {
			e.printStackTrace();
			odkUtil.trace(0, 6, 2005, e.getMessage());
			throw new JDBCDBManagerException(odkUtil.getMsg(2003, 7));
		}

		odkUtil.trace(2, 2002, 4); 
		odkUtil.trace(1, 9001, 4, "DBManager Init");
	}
	
	/**
	 * Returns the connection to the database.
	 * @return the database connection
	 */
	public Connection getConnection() {
		return conxion;
	}

	public void releaseAllConnections() throws JDBCDBManagerException {
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "releaseAllConnections");     
		//Close the connections down.
		try {
			// The statement closes before its connection; null fields left by the no-argument
			// constructor end in the generic catch.
			stmt.close();
			conxion.close();			
		} catch (SQLException s) {
			odkUtil.trace(2, 4, 2003, s.getMessage()); 
			throw new JDBCDBManagerException("Unable to close  the DB Connections");
		} catch (Exception e) {
			odkUtil.trace(2, 4, 2003, e.getMessage());
			throw new JDBCDBManagerException("Unable to close  the DB Connections");
		}
		
		odkUtil.trace(1, 9001, 4, "releaseAllConnections");    	
	}

}
