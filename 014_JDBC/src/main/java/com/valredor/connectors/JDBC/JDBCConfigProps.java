/*
 * Holds one class-wide Properties table, and each new instance replaces it with an empty one.
 */
package com.valredor.connectors.JDBC;

import java.util.Properties;

public class JDBCConfigProps {

	/**
	 * Shared by all instances, and null until the first constructor call.
	 */
	static Properties config = null;
	
	public JDBCConfigProps() {
		config = new Properties();
	}
}
