package com.valredor.oda.siebeloda;

import com.valredor.oda.siebeloda.exceptions.SiebelConnectionManagerException;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

/**
 * This class acts as a intermediary between Siebel Business Object
 * and Siebel CRM Server Application by managing the connection
 * and disconnection of the Siebel Business Object with
 * Siebel Appliction.
 * 
 * This class holds a Siebel DataBean Object thru which
 * a Business Object can communicate with the Siebel Server.
 * 
 */
public class SiebelConnectionManager {
	
	/**
	 * Copyright Text.
	 */
	public static final String COPYRIGHT = "(C) Copyright Acme Software yyyy.";
	
	/**
	 * This holds the Siebel DataBean Object
	 */
	private SiebelDataBean m_databean = null;
	
	/**
	 * Constructor
	 */
	public SiebelConnectionManager() { }
	
	/**
	 * Constructor that opens the Siebel Databean object and
	 * connects it with the Login Credentials.
	 * @param username
	 * @param password
	 * @param connectionstring
	 * @param language
	 * @throws SiebelConnectionManagerException
	 */
	public SiebelConnectionManager(String username, String password, String connectionstring, String language) throws SiebelConnectionManagerException {
		SiebelOda.odkUtil.trace(1,9000,4, "Overloaded Constructor Method of SiebelConnectionManager");
		SiebelOda.odkUtil.trace(2,2001,4);
		try {
			m_databean = new SiebelDataBean();
			m_databean.login(username, password, connectionstring, language);
		} catch (SiebelException se) {
			// SiebelException must be caught before Exception, or the general catch would take it.
			SiebelOda.odkUtil.trace(0,2004,7, se.getMessage());
			throw new SiebelConnectionManagerException(SiebelOda.odkUtil.getMsg(2004,7, se.getMessage()));
		} catch (Exception e) {
			SiebelOda.odkUtil.trace(0,2005,7, e.getMessage());
			// Only the trace keeps the original message; the thrown exception carries message 2007
			// without it.
			throw new SiebelConnectionManagerException(SiebelOda.odkUtil.getMsg(2005,7));
		}
		// Reached only after a successful login.
		SiebelOda.odkUtil.trace(2,2002,4);
		SiebelOda.odkUtil.trace(1,9001,4, "Overloaded Constructor Method of SiebelConnectionManager");
	}
	
	/**
	 * This gets the Databean that is once opened
	 * and returns it as a SiebelDataBean to
	 * access the Siebel CRM Application.
	 * @return SiebelDataBean
	 */
	public SiebelDataBean getDataBean(){
		// Returns null when the no-argument constructor was used; a failed login never yields an
		// instance, because the constructor throws.
		return m_databean;
	}
	
	/**
	 * This releases the Siebel Databean that is once opened.
	 * @throws SiebelConnectionManagerException
	 */
	public void releaseAllConnections() throws SiebelConnectionManagerException {
		SiebelOda.odkUtil.trace(1,9000,4, "SiebelConnectionManager's releaseAllConnections()");
		try {
			// If the no-argument constructor was used, m_databean is still null, so this throws a
			// NullPointerException, which the general catch reports under message 2007.
			m_databean.logoff();
		} catch (SiebelException se) {
			SiebelOda.odkUtil.trace(2,2006,4, se.getMessage());
			throw new SiebelConnectionManagerException(SiebelOda.odkUtil.getMsg(2006,7, se.getMessage()));
		} catch (Exception e) {
			SiebelOda.odkUtil.trace(2,2007,4, e.getMessage());
			throw new SiebelConnectionManagerException(SiebelOda.odkUtil.getMsg(2007,7));
		}
		SiebelOda.odkUtil.trace(2,2003,4);
		SiebelOda.odkUtil.trace(1,9001,4, "SiebelConnectionManager's releaseAllConnections()");
	}
}
