package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

/**
 * 
 * This exception will be thrown when there is error in accessing the database.
 * 
 * 
 */

public class DBException extends Exception {

	/**
	 * The text is returned only by toString. getMessage stays null, since no message reaches the
	 * superclass.
	 */
	private final String m_szError;

	public DBException(String s) {

		m_szError = s;

	}

	public String toString() {

		return m_szError;

	}

}
