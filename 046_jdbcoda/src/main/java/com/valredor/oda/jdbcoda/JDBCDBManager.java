/*
 * Opens one JDBC connection and one Statement from the user, password, URL and driver class given
 * to the constructor. It hands the connection to callers such as JDBCDBAnalyzer and closes both in
 * releaseAllConnections. The no-argument constructor leaves both null, so getConnection returns
 * null and releasing throws.
 */
package com.valredor.oda.jdbcoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBManagerException;
import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class JDBCDBManager {
	private Connection conxion;
	private Statement stmt;

	public JDBCDBManager() {
	}

	public JDBCDBManager(String user, String password, String connectString, String driverString) throws JDBCDBManagerException {
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "DBManager Init");
		odkUtil.trace(2, 2001, 4);

		try {
			// Loading and instantiating the driver class before getConnection lets the driver
			// register with DriverManager.
			Class.forName(driverString).newInstance();
			Properties prop = new Properties();
			prop.put("user",user);
			prop.put("password",password);
			prop.put("includeSynonyms", "true");
			conxion =  DriverManager.getConnection(connectString, prop);
			
			// embedded driver connections must be unlocked before use
			if (connectString.startsWith("jdbc:ibm-valredor:")){
				// The unlock is tried only when the URL has this prefix and the driver returned
				// that extension type. A failed unlock is only traced, and construction still
				// succeeds.
				if (conxion instanceof ExtEmbeddedConnection){
					if (!((ExtEmbeddedConnection)conxion).unlock("UNLOCK_PASSWORD_PLACEHOLDER")){
						odkUtil.trace(1, 2006, 4);
					}

				}
			}
			stmt = conxion.createStatement();
		} catch (SQLException ex) {
			odkUtil.trace(0, 7, ex.getMessage());
			// A missing driver class is reported through message 9917, which names the class.
			// Other non-SQL failures are printed and reported generically.
			throw new JDBCDBManagerException(odkUtil.getMsg(2003, 7, ex.getMessage()));		
		}catch (ClassNotFoundException e) {
			odkUtil.trace(0, 2007, 7, driverString );
			throw new JDBCDBManagerException(odkUtil.getMsg(2003, 7, odkUtil.getMsg(9917, 7, driverString ) ) );		
		} catch (Exception ex) {
			ex.printStackTrace();
			odkUtil.trace(0, 6, 2005, ex.getMessage());
			throw new JDBCDBManagerException(odkUtil.getMsg(2003, 7));		
		}
		odkUtil.trace(2, 2002, 4);
		odkUtil.trace(1, 9001, 4, "DBManager Init");
	}

	public Connection getConnection(){
		return conxion;
	}


	public void releaseAllConnections() throws JDBCDBManagerException  {
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "releaseAllConnections");
		try { 
			// The statement is closed before its connection; if closing it throws, the connection
			// close is skipped and the failure surfaces as a manager exception.
			stmt.close(); 
			conxion.close();
		} catch (SQLException ex) {
			odkUtil.trace(2, 4, 2003, ex.getMessage()  );
			throw new JDBCDBManagerException(odkUtil.getMsg(9911, 6 ) );		
		} catch(Exception ex) { 
			odkUtil.trace(2, 4, 2003, ex.getMessage()  );
			throw new JDBCDBManagerException(odkUtil.getMsg(9911, 6 ) );		
		}
		odkUtil.trace(1, 9001, 4, "releaseAllConnections");
	}
}
