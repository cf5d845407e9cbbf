/*
 * Builds IBM MQ queue connection factories, returned as the plain JMS QueueConnectionFactory type.
 * Each method creates a fresh factory, sets the queue manager, optionally applies client
 * connection settings, and wraps the work in a pair of trace calls.
 */
package com.valredor.connectors.sap.jms;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.QueueConnectionFactory;

public class MQConnectionFactory {
	public final static String copyrights = 
	"Licensed Material - Property of IBM " +
	"IBM(R) ValreDor(R) Servers(R) Version 4.1, 5724-C10. " +
	"(C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Only the queue manager is set; every other setting keeps the library default.
	 */
	public static QueueConnectionFactory getQueueConnectionFactory (String queueManager) throws Exception {
        SapConnectorUtil.traceMessage(4, 29055, 4, "getQueueConnectionFactory", null, null, null);
		MQQueueConnectionFactory mqQueueConnectionFactory 	= new MQQueueConnectionFactory();

					mqQueueConnectionFactory.setQueueManager(queueManager);
		
		SapConnectorUtil.traceMessage(4, 29056, 4, "getQueueConnectionFactory", null, null, null);
        return mqQueueConnectionFactory;
	}  
	
	/**
	 * Null or empty host and channel, and a null port, are skipped, so a call with only a queue
	 * manager matches the one-argument overload.
	 */
	public static QueueConnectionFactory getQueueConnectionFactory (String queueManager, String host, String channel, Integer port) throws  Exception {
        SapConnectorUtil.traceMessage(4, 29055, 4, "getQueueConnectionFactory", null, null, null);
		MQQueueConnectionFactory mqQueueConnectionFactory 	= new MQQueueConnectionFactory();

		mqQueueConnectionFactory.setQueueManager(queueManager);
		// Transport changes only when a host is given; a channel or port supplied without a host
		// keeps the default transport.
		if (host != null && !host.equals("")) 
		{
			mqQueueConnectionFactory.setHostName(host);
			// client transport
			mqQueueConnectionFactory.setTransportType(1);
		}
		if (channel != null && !channel.equals(""))
			mqQueueConnectionFactory.setChannel(channel);
		if (port != null)
			mqQueueConnectionFactory.setPort(port.intValue());
		
		SapConnectorUtil.traceMessage(4, 29056, 4, "getQueueConnectionFactory", null, null, null);
		return mqQueueConnectionFactory;
	}
}
