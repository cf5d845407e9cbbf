/*
 * Plugs the JMS-specific managers into the base agent's factory hooks: a PropertyManager, a
 * ConnectionManager built from it, and a BOHandler built from both together with repos. The
 * connection and handler hooks cast the inherited fields to these concrete types. For that reason
 * they work only after initializeBasePropertyManager, and for the handler also
 * initializeBaseConnectionManager, have run.
 */
package com.valredor.connectors.JMS;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import javax.jms.Message;

public class ConnectorAgent extends BaseConnectorAgent {
	public final static String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5724-C11 5724-D17 5724-H02 5724-H33 5724-H08 5724-H25 5724-G94 5724-H06 5724-H37 5724-G88 5724-G89 5724-G90 5724-G86 5724-H38\n(C) Copyright IBM Corporation 1997, 2004. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	public ConnectorAgent() throws ConfigurationException {
		super();
	}

	public int init() {
		return super.init();
	}

	protected void initializeBasePropertyManager() {
		propMgr = new PropertyManager();
	}

	protected void initializeBaseConnectionManager()
			throws ConfigurationException {
		connMgr = new ConnectionManager((PropertyManager) propMgr);

	}

	protected void initializeBaseBOHandler() throws ConfigurationException {
		boHandler = new BOHandler((ConnectionManager) connMgr, repos,
				(PropertyManager) propMgr);

	}

	protected BaseBOHandler getBOHandler() throws ConfigurationException {
		return boHandler;
	}

	/**
	 * Returns null when the manifest gives no implementation version.
	 */
	public String getVersion() {
		// version comes from the package manifest
		return Package.getPackage("com.valredor.connectors.JMS").getImplementationVersion();
	}

	/**
	 * Sends no report message.
	 */
	protected void sendReportMessage(Message m, BusinessObjectInterface bo,
			int result, String shortDesc, String mqReasonCode)
			throws ConfigurationException, UnrecoverableProcessingException {
	}

	/**
	 * Reports every message as not synchronous.
	 */
	protected boolean isSyncProcess(Message m) throws ConfigurationException {
		return false;
	}
}
