/*
 * Checked exception carrying an error text; toString returns that text alone, while getMessage
 * stays null.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

public 
    class DBException extends java.lang.Exception { 

    private final String m_szError;

    public DBException( String szErr)
	{
        	m_szError = szErr;
    	}

    @Override
    public String toString()
	{
		return m_szError;
	}
}
