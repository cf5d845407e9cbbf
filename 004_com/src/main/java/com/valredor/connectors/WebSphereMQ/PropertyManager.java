/*
 * Normalizes and defaults the WebSphere MQ connector's configuration in place before use.
 * validateProperties resolves each destination from either its Destination or Queue property name,
 * fills defaults for polling, session pooling, message format and feedback property names, and
 * writes each result back with setProperty so later readers see one name per setting.
 * WorkerThreadCount is the only value checked, and a bad value stops validation with a
 * ConfigurationException.
 */
package com.valredor.connectors.WebSphereMQ;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BasePropertyManager;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.WrapperUtil;

import java.util.Hashtable;

public class PropertyManager extends BasePropertyManager {
	protected Hashtable contextProperties = null;

	public void validateProperties()
			throws ConfigurationException {
		int workerThreadCount = 0;

		setProperty("ArchiveDestination", getEitherProperty(
				"ArchiveDestination", "ArchiveQueue"));

		setProperty("ErrorDestination", getEitherProperty("ErrorDestination",
				"ErrorQueue"));

		setProperty("InputDestination", getEitherProperty("InputDestination",
				"InputQueue"));

		setProperty("PollQuantity", getPropertyOrDefault("PollQuantity", "1"));

		setProperty("UnsubscribedDestination", getEitherProperty(
				"UnsubscribedDestination", "UnsubscribedQueue"));

		setProperty("ReplyToDestination", getEitherProperty(
				"ReplyToDestination", "ReplyToQueue"));

		String inProgressDest = getEitherProperty(
				"InProgressDestination", "InProgressQueue");

		setProperty("InProgressDestination", inProgressDest);

		// InDoubtEvents gets its Reprocess default only when an in-progress destination is
		// configured; without one it is left as given.
		if (inProgressDest != null) {
			setProperty("InDoubtEvents", getPropertyOrDefault("InDoubtEvents",
					"Reprocess"));
		}

		setProperty("UseDefaults", getPropertyOrDefault("UseDefaults", "false"));

		setProperty("MessageFormatProperty", getPropertyOrDefault(
				"MessageFormatProperty", "JMS_IBM_Format"));
		setProperty("MessageResponseResultProperty", getPropertyOrDefault(
				"MessageResponseResultProperty", "JMS_IBM_Feedback"));

		setProperty("SessionPoolSizeForRequests", getPropertyOrDefault(
				"SessionPoolSizeForRequests", "10"));
		setProperty("EnableMessageProducerCache", getPropertyOrDefault(
				"EnableMessageProducerCache", "true"));

		// WorkerThreadCount must be a whole number above zero: "abc" fails the parse and "0" or
		// "-1" fails the range check, both with the same logged message, while "4" is stored back
		// as "4".
		try {
			workerThreadCount = new Integer(getPropertyOrDefault("WorkerThreadCount",
					"1")).intValue();
		} catch (NumberFormatException nfe) {
			String errorMsg = WrapperUtil
					.generateAndLogMsg(
							21005,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {
									"WorkerThreadCount",
									getPropertyOrDefault(
											"WorkerThreadCount", "1"), ">0" });

			throw new ConfigurationException(errorMsg);
		}

		if (workerThreadCount <= 0) {
			String errorMsg = WrapperUtil.generateAndLogMsg(21005, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
							"WorkerThreadCount", String.valueOf(workerThreadCount), ">0" });

			throw new ConfigurationException(errorMsg);
		}

		setProperty("WorkerThreadCount", String.valueOf(workerThreadCount));

		// The connection mode defaults to client when none is configured.
		String temp = getPropertyOrDefault("ConnectionMode", "client");
		setProperty("ConnectionMode", temp);

		String BOLocalQueueManagerName = getProperty("LocalQueueManagerName");
		if (BOLocalQueueManagerName != null) {
			setProperty("LocalQueueManagerName", BOLocalQueueManagerName);
		}
	}
}
