/*
 * Opens a JNDI initial context from the property manager's context properties, looks up the
 * configured connection factory (and an optional archival factory) in it, and creates and starts
 * the JMS connections held in the inherited conn and archiveConn fields. The constructor order
 * matters, because both connection creation and JNDI destination lookups read the context field,
 * so createContext must run first. lookupDestination then resolves names in one of two ways,
 * chosen by the LookupDestinationsUsingJNDI flag: through that context, or by creating dynamic
 * queues or topics on the given session.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * ConnectionManager
 * 
 */
public class ConnectionManager extends BaseConnectionManager {

	private static String traceID = "ConnectionManager";

	private InitialContext context = null;

	/**
	 * Stays false unless the property text is "true" in any letter case; a missing property (null)
	 * also gives false.
	 */
	private boolean lookupUsingJNDI = false;

	/**
	 * Construct a ConnectionManager
	 * 
	 */
	public ConnectionManager(PropertyManager propMgr)
			throws ConfigurationException {
		super();
		// create the initial context
		createContext(propMgr.getContextProperties());

		// create a connection
		createConnection(propMgr);

		setJNDILookup(propMgr
				.getProperty("LookupDestinationsUsingJNDI"));

	}

	
	private void createContext(Hashtable ctxProperties)
			throws ConfigurationException {
		try {
			// A NamingException here becomes a ConfigurationException carrying message 30001, so a
			// bad context aborts construction.
			context = new InitialContext(ctxProperties);
		} catch (NamingException ne) {
			String strMsg = WrapperUtil.generateAndLogMsg(
					30001, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { ne.toString() });
			throw new ConfigurationException(strMsg);
		}
	}

	private void createConnection(PropertyManager propMgr)
			throws ConfigurationException {
		String conFact = propMgr.getProperty("ConnectionFactoryName");
		propMgr.getProperty("ConnectorName");
		String archivalFactory = propMgr.getProperty("ArchivalConnectionFactoryName");
		
		try {
			conn = createConnection(conFact);
			// JMS requires the client ID to be set before the connection is otherwise used. The
			// durable subscriptions created in the base class depend on this ID.
			conn.setClientID(propMgr
					.getProperty("ConnectorName"));
			conn.start();
			// a separate connection is created for archival if configured
			if (archivalFactory != null && !archivalFactory.equalsIgnoreCase("")){
				JavaConnectorUtil.traceWrite(5, traceID + ": " +
										"Connection factory '" + archivalFactory + "' is configured "+
										"for archival purposes. Adapter will lookup the factory and create "+
										"a connection for archival.");
				archiveConn = createConnection(archivalFactory);
				archiveConn.start();
			}
		} catch (JMSException ex) {

			String strMsg = WrapperUtil.generateAndLogMsg(
					22003, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { describeConnection(conn), ex.getMessage(),
							"" + ex.getLinkedException() });
			// The main connection is closed before rethrowing so it is not left open. conn may
			// still be null if the factory lookup failed, which closeQuietly accepts.
			closeQuietly(conn);
			throw new ConfigurationException(strMsg);

		} catch (ConfigurationException ce) {
			closeQuietly(conn);
			throw ce;
		}
		
	}

	/**
	 * Close errors are printed and swallowed so that the caller sees the original failure rather
	 * than the close failure.
	 */
	private void closeQuietly(Connection c) {
		if (c != null) {
			try {
				c.close();
			} catch (JMSException e) {
				CWConnectorUtil.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Method to look up a ConnectionFactory from the JNDI context
	 * @param connFact name of the factory to look up
	 */
	private Connection createConnection(String connFact) throws ConfigurationException, JMSException {
		Connection connection = null;
		Object tmp = null;
		
		try {
			JavaConnectorUtil.traceWrite(5, traceID + ": " +
										"Looking up the connection factory '" + connFact 
										+ "' in the JNDI context");
			// Any lookup failure, including a null name, is turned into a ConfigurationException
			// with message 30002.
			tmp = context.lookup(connFact);		
		} catch (Exception ex) {
			String strMsg = WrapperUtil.generateAndLogMsg(
					30002, 4,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { "ConnectionFactory", 
								   connFact,
								   context.toString(),
								   ex.getMessage() });
			throw new ConfigurationException(strMsg);
		}
		
		// Any factory that is not a QueueConnectionFactory is treated as a topic factory.
		if (tmp instanceof QueueConnectionFactory) {
			QueueConnectionFactory connFactory = (QueueConnectionFactory) tmp;
			connection = connFactory.createQueueConnection();
		} else {
			TopicConnectionFactory connFactory = (TopicConnectionFactory) tmp;
			connection = connFactory.createTopicConnection();
		}
		return connection;
	}

	private void setJNDILookup(String tmp) {
		this.lookupUsingJNDI = Boolean.valueOf(tmp).booleanValue();
	}

	/*
	 * returns the destination based on the parameters Note that the destination may
	 * not exist and the user needs to take that into consideration in authoring the
	 * applications.
	 * 
	 */

	public Destination lookupDestination(String name, Session sess)
			throws JMSException {

		Destination d = null;

		// Null or blank names return null without any lookup or creation.
		if (name == null || name.trim().length() == 0)
			return null;

		if (lookupUsingJNDI) {
			try {
				d = (Destination) context.lookup(name);
			} catch (Exception e) {
				CWConnectorUtil.printStackTrace(e);
				// A failed JNDI lookup is only logged; d stays null, so createProducer and
				// createConsumer return null instead of throwing.
				WrapperUtil.generateAndLogMsg(
							30002,
							4,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { "Destination", name,
								e.getMessage() }
		);
			}

		} else {
			// will create dynamic destination
			if (sess == null)
				return null;
			// The destination kind follows the session kind: a QueueSession yields a Queue, and
			// any other session yields a Topic.
			if (sess instanceof QueueSession) {
				d = ((QueueSession) sess)
						.createQueue(name);
			} else {
				d = ((TopicSession) sess)
						.createTopic(name);
			}
		}

		return d;
	}

}
