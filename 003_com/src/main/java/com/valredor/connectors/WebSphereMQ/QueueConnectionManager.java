/*
 * Builds an IBM MQ JMS queue connection from connector properties and creates queue destinations
 * from sessions. The constructor hands its PropertyManager to getQueueConnection and stores the
 * started connection in the inherited conn field. Each factory setting reads a named property and
 * falls back to the matching MQEnvironment value or the factory's own default. JMS and
 * number-parsing failures become ConfigurationException; any other exception is printed and the
 * method returns whatever result holds.
 */
package com.valredor.connectors.WebSphereMQ;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectionManager;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.WrapperUtil;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

public class QueueConnectionManager extends BaseConnectionManager {
	public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2003.";
	private static String traceID = "QueueConnectionManager";

	public QueueConnectionManager(PropertyManager propertyManager) throws ConfigurationException {
		super();
		conn = getQueueConnection(propertyManager);
	}

	protected QueueConnection getQueueConnection(PropertyManager propertyManager) throws ConfigurationException {
		WrapperUtil.traceEnter(traceID, "initQueueConnection");
		QueueConnection result = null;
		try {
			
			// MQEnvironment.properties is a static table, so this entry applies to the whole
			// process, not just this factory.
			MQEnvironment.properties.put("transport", "MQSeries");
			
			// set up connection factory
			JavaConnectorUtil.traceWrite(5, traceID + ": Requesting connection factory.");
			// Port, ReplyToQueuePollFrequency and CCSID go through Integer.parseInt, so a value
			// such as "abc" throws NumberFormatException and ends in the ConfigurationException
			// below.
			MQQueueConnectionFactory fact = new MQQueueConnectionFactory();
			

			// set host name
			fact.setHostName(propertyManager.getPropertyOrDefault("HostName", MQEnvironment.hostname));
			
			// set channel
			fact.setChannel(propertyManager.getPropertyOrDefault("Channel", MQEnvironment.channel));
			
			// set port
			fact.setPort(Integer.parseInt(propertyManager.getPropertyOrDefault("Port", Integer.toString(MQEnvironment.port))));
			
			// set MQ transport type (client)
			fact.setTransportType(1);
			
			// set Polling Interval, if present
			fact.setPollingInterval(Integer.parseInt(propertyManager.getPropertyOrDefault("ReplyToQueuePollFrequency", 
					Integer.toString(fact.getPollingInterval()))));
			
			// set CCSID, if present
			String ccsid = propertyManager.getPropertyOrDefault("CCSID", null);
			// With no CCSID property the factory keeps its own default and setCCSID is not called.
			if (ccsid != null) {
				JavaConnectorUtil.traceWrite(5, traceID + ": Setting CCSID=" + ccsid + " for QueueConnection.");
				fact.setCCSID(Integer.parseInt(ccsid));
			} else {
				JavaConnectorUtil.traceWrite(5, traceID + ": Using default CCSID for QueueConnection.");
			}
			
			// Both security exit values are passed on even when the property is absent and the
			// value is null.
			fact.setSecurityExit(propertyManager.getPropertyOrDefault("SecurityExitClassName", null));
			fact.setSecurityExitInit(propertyManager.getPropertyOrDefault("SecurityExitInitParam", null));

			// get connection from the connection factory
			JavaConnectorUtil.traceWrite(5, traceID + ": Requesting QueueConnection from MQSeries factory.");
			// User name and password default to MQEnvironment.userID and MQEnvironment.password
			// when the properties are missing.
			result = fact.createQueueConnection(
					propertyManager.getPropertyOrDefault("ApplicationUserName", MQEnvironment.userID),
					propertyManager.getPropertyOrDefault("ApplicationPassword",MQEnvironment.password));

			
			// A JMS connection does not deliver incoming messages to its sessions' consumers until
			// start is called.
			result.start();
			JavaConnectorUtil.traceWrite(5, traceID + ": Established connection to MQSeries.");
		} catch (JMSException jmse) {
			// result is non-null here only when createQueueConnection succeeded and start failed,
			// so the half-made connection is closed before reporting.
			if (result != null) {
				try {
					result.close();
				} catch (JMSException closeEx) {
					JavaConnectorUtil.traceWrite(5, traceID + ": Could not close QueueConnection: " + closeEx.getMessage());
				}
			}
			// Concatenating with "" turns a null linked exception into the text "null" for the
			// message insert.
			String errMsg = WrapperUtil.generateAndLogMsg(22003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { "MQSeries", jmse.getMessage(), jmse.getLinkedException() + "" });
			jmse.printStackTrace();
			throw new ConfigurationException(errMsg);
		} catch (NumberFormatException nfe) {
					String errMsg =
						WrapperUtil.generateAndLogMsg(
							22003,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { "MQSeries", nfe.getMessage(), "" });
					throw new ConfigurationException(errMsg);
		} catch (Exception e) {
			// Other exceptions fall through, so the caller gets null unless the connection was
			// already created.
			System.out.println(e.getMessage());
		}
		WrapperUtil.traceExit(traceID, "initQueueConnection", result);
		return result;
	}
	/**
	 * A null session yields null; a non-null session is cast to QueueSession, so any other session
	 * type throws ClassCastException.
	 */
	public Destination lookupDestination(String queueName, Session session) throws JMSException {
		WrapperUtil.traceEnter(traceID, "lookupQueue for queue named \"" + queueName + "\" using session " + session);
		Queue result = null;
		if (session != null) {
			result = ((QueueSession) session).createQueue(queueName);
		}
		WrapperUtil.traceExit(traceID, "lookupQueue for queue named \"" + queueName + "\" using session " + session, result);
		return result;
	}
}
