package com.valredor.connectors.JDBC;

/**
 * Holds the JDBCDBManager of one request, that is the connection the request works on.
 */
public class JDBCSessionServices {

	private JDBCDBManager dbMgr = null;

	public void setDBManager(JDBCDBManager dbMgr) {
		this.dbMgr = dbMgr;
	}

	public JDBCDBManager getDBManager() {
		return dbMgr;
	}
}
