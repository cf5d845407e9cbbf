package com.valredor.connectors.sap.jms;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 *  This class manages the interaction with WebSphere MQ Queue.
 */
public class MQClientSessionManager
{
	public static final String copyrights =
		"Licensed Material - Property of Example Corp "
			+ "Example Corp(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
			+ "(C) Copyright Example Corp. 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * JMS API configuration parameters
	 */
	private static final String mq_channel =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_MQChannel");
	/**
	 * These settings are read once when the class loads, so later changes to the connector
	 * properties are not picked up.
	 */
	private static final String mq_port =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_MQPort");
	private static final String queue_manager =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_QueueManager");
	private static final String queue_manager_host =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_QueueManagerHost");
	private static final String queue_manager_login =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_QueueManagerLogin");
	private static final String queue_manager_password =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_QueueManagerPassword");
	private static final String tid_queue_name =
		JavaConnectorUtil.getConfigProp(
			"SAPtid_Queue");

	/**
	 * JMS ignores this because the session is created transacted; commit controls acknowledgement
	 * instead.
	 */
	private int ackMode = Session.AUTO_ACKNOWLEDGE;
	/**
	 * Persistent, so the TID message survives a queue manager restart.
	 */
	private int deliveryMode = DeliveryMode.PERSISTENT;
	private Hashtable messageBody = null;
	private QueueConnection queueConnection = null;
	private QueueConnectionFactory queueConnectionFactory = null;
	private QueueSession session;
	private TIDObject tidObj = new TIDObject();
	private Queue tid_queue;
	private static SimpleDateFormat dateFormatter =
		new SimpleDateFormat("yyyyMMdd");

	/**
	 * Loads the given factory class by name and calls its static
	 * getQueueConnectionFactory(String, String, String, Integer) method.
	 */
	public static QueueConnectionFactory getQueueConnectionFactory(
		String className,
		String queueManager,
		String qmgrHost,
		String mqChannel,
		Integer port)
		throws Exception {
		// Loaded by name at run time. The class must have a public static
		// getQueueConnectionFactory taking three Strings and an Integer, because getMethod finds
		// only public methods with exactly matching types.
		Class cls = Class.forName(className);
		Class stringClass = Class.forName("java.lang.String");
		// Integer, not int: the target method must declare a boxed parameter, and a null port can
		// be passed through.
		Class intClass = Class.forName("java.lang.Integer");
		Class[] argTypes = {
			stringClass,
			stringClass,
			stringClass,
			intClass };
		Method method =
			cls.getMethod("getQueueConnectionFactory", argTypes);
		Object[] methodArgs = {
			queueManager,
			qmgrHost,
			mqChannel,
			port };
		// The receiver argument is ignored for a static method. Any exception the factory throws
		// arrives wrapped in InvocationTargetException.
		return (QueueConnectionFactory) method.invoke(cls, methodArgs);
	}
	/**
	 * Returns the last TID message stored on the MQ queue.
	 */
	public MapMessage browsMessage() throws JMSException {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"browsMessage", null, null);

		// Browse messages on Queue
		QueueBrowser queueBrowser =
			session.createBrowser(
				tid_queue,
				"JMSCorrelationID = " + "'SAPConnectorTIDMessage'");
		Enumeration enumeration = queueBrowser.getEnumeration();

		// get reference of the message
		MapMessage message = null;

		// Browse the messages
		while (enumeration.hasMoreElements()) {
			// Only the last enumerated message is kept; earlier matches are skipped. Browsing
			// leaves all of them on the queue.
			message = (MapMessage) enumeration.nextElement();
		}
		// now close the browse session
		queueBrowser.close();
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"browsMessage", null, null);
		// Null when no message matches the selector.
		return message;
	}
	/**
	 * Creates a TID message for the MQ queue.
	 * 
	 * @param key key of the TID entry in the message
	 * @param juid unique id of the transaction
	 * @param status TID confirmation status
	 */
	public synchronized void createMesage(
		String key,
		String juid,
		String status)
		throws JMSException,
			Exception 
	{
		// Read-modify-write of the TID MapMessage. It takes the message off the queue, waiting up
		// to 5 seconds, copies every entry, sets key to juid:status:yyyyMMdd and sends it back.
		// With no message, a new one holding only this entry is sent.
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"createMesage", null, null);

		// create Queue sender
		QueueSender sender = session.createSender(tid_queue);

		// create / build up Tid string
		String tidString = createTidString(juid, status);

		// Get the top Tid Message from queue
		MapMessage input_message = receiveMessage();

		// *** if no messages on MQQueue
		if (input_message == null) {
			// *** NO *** messages available on MQQueue
			// *** create new message ***

			MapMessage mapmessage = session.createMapMessage();

			// set necessary message headers
			mapmessage.setJMSDeliveryMode(deliveryMode);
			// Blank-padded to eight characters, the fixed width of an MQ format name. Every
			// message sent here carries the same value.
			mapmessage.setStringProperty(
				"JMS_IBM_Format",
				"MQSTR   ");
			// Both the browser and the receiver select on this exact ID, so a message sent without
			// it is never seen by them.
			mapmessage.setJMSCorrelationID(
				"SAPConnectorTIDMessage");

			// add TID string to message
			mapmessage.setString(key, tidString);

			// send message
			sender.send(mapmessage);

		} /* end if */
		else {
		// *** messages available ***
			// *** copy message to new in order to
			// re-send (over write)
			// copy message body	
			MapMessage output_message = session.createMapMessage();

			// Set necessary message headers
			output_message.setJMSDeliveryMode(deliveryMode);
			output_message.setStringProperty(
				"JMS_IBM_Format",
				"MQSTR   ");
			output_message.setJMSCorrelationID(
				"SAPConnectorTIDMessage");

			tidSetBody(
				input_message.getMapNames(),
				input_message,
				output_message,
				"");

			// Each createTidString call stamps the current date, overwriting any earlier entry
			// under the same key.
			output_message.setString(key, 
				createTidString(juid, status));
				
			// This send and the earlier receive belong to the transacted session, so neither takes
			// effect until the commit below; the consumed TID message and its replacement become
			// visible together.
			sender.send(output_message);

		} /* end else */

		// close the message sender
		sender.close();

		// commit the message
		session.commit();
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"createMesage", null, null);

		return;
	} /* end createMesage() */

	/**
	 * Creates MQSession within MQConnection
	 * Requires successful prior creation of QueueConnectionFactory
	 */
	public void createSession() throws Exception {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"createSession", null, null);
			
		// check mandatory config properties
		checkConfigProperties();
		
		try {
			// define port for MQ
			Integer portNum = null;

			// The port is optional; a null or empty value leaves portNum null for the factory.
			if ((mq_port != null) && (!mq_port.equals("")))
			{
		// *** Integer port check ***
				try{
					portNum=new Integer(mq_port);
				}
				catch (NumberFormatException e) {
		// ************ Mandatory config parameter has wrong value ***
					throw new Exception(
					SapConnectorUtil.generateMessage(23049, 6,
						"MQClientSessionManager.createSession",
						"SAPtid_MQPort",
						e.toString(), null));
				} 
			} 
			
			// create the QueueConnectionFactory
			queueConnectionFactory =
				getQueueConnectionFactory(
					"com.valredor.connectors.sap.jms.MQConnectionFactory",
					queue_manager,
					queue_manager_host,
					mq_channel,
					portNum);

			// check queue_manager_host parameter for consistancy
			if ((queue_manager_host != null)
				&& (!queue_manager_host.trim().equals(""))) 
			{
				// check, if login is available
				if ((queue_manager_login != null)
					&& (!queue_manager_login
						.trim()
						.equals(""))) 
				{
					// create MQ Queue Connection WITH password authentification						
					// write trace message
					SapConnectorUtil.traceMessage(
						2, 30004, 5, "MQClientSessionManager",
						queue_manager, null, null);
						
					// A login is required whenever a host is given. The password is passed as
					// configured, even when null or empty.
					queueConnection =
						queueConnectionFactory
							.createQueueConnection(
							queue_manager_login,
							queue_manager_password);
		// ************ mandatory config parameter is missing or has wrong value ***
				} else {
					// QueueManagerHost is available, but Login is missing
					throw new Exception(
					SapConnectorUtil.generateMessage(30008, 6,
						"MQClientSessionManager.createSession",
						queue_manager_host,null,null));
				} 
			} else {
				// create MQ Queue Connection WITHOUT password authentification
				// write trace message
				SapConnectorUtil.traceMessage(
					2, 30005, 5, "MQClientSessionManager",
					null, null, null);
				// Without a host the connection is opened without credentials, and the login
				// settings are ignored.
				queueConnection = queueConnectionFactory.createQueueConnection();
			} 

			// start the connection
			queueConnection.start();

			// create session with MQQueueSession
			session =
				queueConnection.createQueueSession(
					true,
					ackMode);

			// The queue name was checked to be non-empty by checkConfigProperties above.
			tid_queue = session.createQueue(tid_queue_name);

		} catch (JMSException ex) {
			SapConnectorUtil.logMessage(
				30001, 6,"MQClientSessionManager",
				ex.toString(), null, null);
			// The error code and the linked exception are logged only when a linked exception
			// exists.
			Throwable tr = ex.getLinkedException();
			String str = ex.getErrorCode();
			if (tr != null) {
				SapConnectorUtil.logMessage(
					30002,6,"MQClientSessionManager", 
					str, tr.toString(), null);
			} /* end if */
			
			// Stopping MQConnection when exception is detected
			if (queueConnection != null) {
				// Stop and close failures are only logged, so the original error is still
				// rethrown.
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				} catch (JMSException ex1) {
					SapConnectorUtil.logMessage(
						30003,6,
						"MQClientSessionManager",
						ex1.toString(), null, null);
				} 
			} /* end if */
			throw new Exception(
				"MQClientSessionManager.createSession() : " + ex);
		} catch (Exception e) {
			// Also catches the Exceptions thrown above for a bad port or a missing login. The
			// JMSException branch runs first because it is more specific.
			SapConnectorUtil.logMessage(
				30001,6,"MQClientSessionManager",
				e.toString(), null, null);
			// Stopping MQConnection when exception is detected
			if (queueConnection != null) {
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				} catch (JMSException ex) {
					SapConnectorUtil.logMessage(
						30003,6,"MQClientSessionManager",
						ex.toString(), null, null);
				} 
			} /* end if */
			throw new Exception(
				"MQClientSessionManager.createSession() : " + e.toString());
		}
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"createSession", null, null);
	}

	/**
	 * Creates a TID string, build out of juid, status and date
	 * 
	 * @param juid unique id of the transaction
	 * @param status TID confirmation status
	 */
	public  String createTidString(String juid, String status) {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"createTidString", null, null);

		// Only the day is recorded. Juid J1 and status S give J1:S:yyyyMMdd with today's date.
		String sDate = dateFormatter.format(new Date());
		String tidString =
			juid
				+ ":"
				+ status
				+ ":"
				+ sDate;
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"createTidString", null, null);

		return tidString;
	} /* end createTidString() */

	/**
	 * Returns the status stored under a key in the TID MapMessage
	 * 
	 * @param key key of the TID entry
	 */
	public String getStatus(String key) throws JMSException 
	{
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"getStatus", null, null);

		String tidStatus = "";
		String tidString = null;
		MapMessage mapMessage = null;

		mapMessage = browsMessage();

		if (mapMessage != null) {
			// getString yields null for a missing key, and getTidStatus then returns null.
			tidString = mapMessage.getString(key);

			tidStatus = getTidStatus(tidString);
		} /* end if */
		else {
			// Null, unlike the empty initial value, means that no TID message was found.
			tidStatus = null;
		} /* end else */
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"getStatus", null, null);

		return tidStatus;
	} /* end getStatus() */

	/**
	 * Returns the status stored under a key in the TID MapMessage,
	 * browsing the queue until a TID message is found.
	 * 
	 * @param key key of the TID entry
	 */
	public String getStatusForTIDConfirm(String key)
		throws JMSException 
	{
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"getStatusForTIDConfirm", null, null);

		String tidStatus = "";
		String tidString = null;
		MapMessage mapMessage = null;

		do {
			// Repeats the browse with no pause until a TID message exists, so this call does not
			// return while the queue holds none.
			mapMessage = browsMessage();
		} while (mapMessage == null);

		tidString = mapMessage.getString(key);

		tidStatus = getTidStatus(tidString);

		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"getStatusForTIDConfirm", null, null);

		return tidStatus;
	} /* end getStatusForTIDConfirm() */

	/**
	 * Returns the transaction id stored under a key in the TID MapMessage
	 * 
	 * @param key key of the TID entry
	 */
	public String getTID(String key) throws JMSException {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"getTID", null, null);

		String tidStatus = "";
		String tidString = null;
		MapMessage mapMessage = null;

		mapMessage = browsMessage();

		if (mapMessage != null) {
			tidString = mapMessage.getString(key);

			tidStatus = getTransId(tidString);
		}
		else{
			tidStatus = null;
		}

		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"getTID", null, null);

		return tidStatus;
	} /* end getTID() */

	/**
	 * Retrieves transaction status out of a juid-tid-string
	 * 
	 * @param tid the TID string
	 */
	public String getTidStatus(String tid) {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"getTidStatus", null, null);

		String tidString = tid;
		String value = null;

		if (tidString != null) {
			// Takes the text between the first and the last colon. A juid must not contain a
			// colon, while a status may. A string with fewer than two colons makes substring
			// throw.
			value =
				tidString.substring(
					tidString.indexOf(":") + 1,
					tidString.lastIndexOf(":"));
		} /* end if */

		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"getTidStatus", null, null);

		return value;
	} /* end getTidStatus() */

	/**
	 * Retrieves time out of a juid-tid-string
	 * 
	 * @param tid the TID string
	 */
	public String getTime(String tid) {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"getTime", null, null);

		String tidString = tid;
		String value = null;

		// Keeps the last colon: J1:S:yyyyMMdd gives :yyyyMMdd. A null or colon-free string throws.
		value = tidString.substring(tidString.lastIndexOf(":"));
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"getTime", null, null);

		return value;
	} /* end getTime() */

	/**
	 * Retrieves the transaction id from a juid-tid-string
	 * 
	 * @param tid the TID string
	 */
	public String getTransId(String tid) {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"getTransId", null, null);

		String tidString = tid;
		String value = null;

		// Text before the first colon, e.g. J1 from J1:S:yyyyMMdd. A null string or one without a
		// colon throws.
		value = tidString.substring(0, tidString.indexOf(":"));
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"getTransId", null, null);

		return value;
	} /* end getTransId() */

	/**
	 * Returns the top message from the MQ queue.
	 */
	public  synchronized MapMessage receiveMessage() 
		throws JMSException,
			Exception {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"receiveMessage", null, null);
		
		Message jmsMsg = null;
		
		// Unlike browsMessage this consumes the message; the selector limits it to TID messages.
		// The receive waits up to 5000 ms and yields null after the timeout.
		MessageConsumer receiver = session.createReceiver(
						tid_queue,
						"JMSCorrelationID = " + "'SAPConnectorTIDMessage'");

		// get message from queue
		jmsMsg = receiver.receive(5000L);
		receiver.close();
		   
		MapMessage mapmessage = null;

		if (jmsMsg != null) 
		{
		// *** JMS Message is of type MapMessage ***
			if(jmsMsg instanceof MapMessage)
			{
				mapmessage = (MapMessage) jmsMsg;	

				// write exitting message
				SapConnectorUtil.traceMessage(
					4, 29056, 4, "MQClientSessionManager",
					"receiveMessage", null, null);
				return mapmessage;				
			} 
		 	else
		 	{
			// *** JMS Message is other than type MapMessage ***
		 		throw new Exception(
		 	    SapConnectorUtil.generateMessage(30007, 6,
		 	    "MQClientSessionManager.receiveMessage()",
				"SAPConnectorTIDMessage", 
				tid_queue_name,null));
			}	
		}

		// *** no message available ***
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"receiveMessage", null, null);
		return mapmessage;
	} /* end receiveMessage() */

	/**
	 * Removes an entry from the TID message and records it in the
	 * request archive as executed.
	 */
	public synchronized void removeTidEntry(String key, String value) 
		throws JMSException,
			Exception 
	{
		// Needs a TID message on the queue. When none arrives, the exception is thrown before
		// anything is sent.
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"removeTidEntry", null, null);

		// create Archive Request
		MQRequestArchive requestArchive = new MQRequestArchive();

		// a new object message to put to the Queue
		MapMessage output_message = session.createMapMessage();

		// Set necessary message headers
		output_message.setJMSDeliveryMode(deliveryMode);
		output_message.setStringProperty(
			"JMS_IBM_Format",
			"MQSTR   ");
		output_message.setJMSCorrelationID(
			"SAPConnectorTIDMessage");

		// an object message to receive the message from the Queue
		MapMessage input_message = receiveMessage();
		
		// create some necessary variables
		String tidHelpStr = "";
		String juid = "";
		
		// Get the top TID Message of TID Queue
		if (input_message != null) 
		{
			try {
			// *** Trying to get TID entry from the message
			try {
				tidHelpStr = input_message.getString(key);
				if (tidHelpStr == null) {
					throw new JMSException(key);
				}
			} catch (JMSException jEx) {
			// *** Specified key was not found in that MapMessage ***
				session.rollback();
				throw new Exception(
				SapConnectorUtil.generateMessage(30006, 
				6,"MQClientSessionManager.removeTidEntry()",
				key,	tid_queue_name, null));
			}
				
			// Create Queue Sender in MQ
			QueueSender sender = session.createSender(tid_queue);

			// The juid is kept only for the archive file name; the entry itself is left out of the
			// copy.
			juid = getTransId(tidHelpStr);
			
			// Copy Messages from input_message to output_message excluding the part to be removed
			tidSetBody(
				input_message.getMapNames(),
				input_message,
				output_message,
				key);

			// Send message to MQ
			sender.send(output_message);
			sender.close();

			// Commit text message
			session.commit();
			
			// create Archive entry
			SimpleDateFormat MQRequestdateFormatter =
				new SimpleDateFormat("yyyyMMdd");
			String MQRequestStr =
				MQRequestdateFormatter.format(new Date());
			// Written only after the commit, as key_juid_yyyyMMdd.executed.
			requestArchive.createRequestFile(
				key
					+ "_"
					+ juid
					+ "_"
					+ MQRequestStr
					+ ".executed");

			// write exit message
			SapConnectorUtil.traceMessage(
				4, 29056, 4, "MQClientSessionManager",
				"removeTidEntry", null, null);
			} catch (Exception e) {
				session.rollback();
				throw e;
			}
		} else {
			// *** no TID message in the MQQueue ***
			throw new Exception(
			SapConnectorUtil.generateMessage(30006, 
				6,"MQClientSessionManager.removeTidEntry()",
				"SAPConnectorTIDMessage",	tid_queue_name, null));
		}
		return;
	} /* end removeTidEntry() */

	/**
	 * Stops and closes the queue connection.
	 */
	public void stopSession() throws Exception {
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"stopSession", null, null);

		// With no open connection, the null dereference is caught and rethrown as Exception.
		try {
			// stop the session
			queueConnection.stop();
			queueConnection.close();
			queueConnection = null;
		} catch (Exception e) {
			throw new Exception(
				"MQClientSessionManager.stopSession() :" + e.toString());
		} /* end catch */

		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"stopSession", null, null);
	} /* end stopSession() */

	/**
	 *  Clones the body of one message to another message by
	 *  excluding a specified property.
	 * 
	 * @param mapNames names of the entries to copy
	 * @param inputMessage message to copy from
	 * @param outputMessage message to copy to
	 * @param exclKey key that is not copied
	 */
	public  synchronized void tidSetBody(
		Enumeration mapNames,
		MapMessage inputMessage,
		MapMessage outputMessage,
		String exclKey)
		throws JMSException,
			Exception 
	{
				
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"tidSetBody", null, null);
			
		try {
			// loops over all entries of the input message
			while (mapNames.hasMoreElements()) 
			{
				String key = mapNames.nextElement().toString();

				// Case-insensitive, so an entry whose name differs from exclKey only in case is
				// dropped too. An empty exclKey excludes nothing unless an entry name is empty.
				if (!key.equalsIgnoreCase(exclKey)) {
					// Values are read and written as Strings, whatever type they were stored with.
					outputMessage.setString(key, inputMessage.getString(key));
				}

			}
		} catch (JMSException jmsEx) {
			// *** copying stops at the first failing entry ***
		}
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"tidSetBody", null, null);	
	} /* end tidSetBody()*/

	/**
	 * Updates the status of an entry in the TID message, keeping its
	 * transaction id.
	 */
	public synchronized void updateStatus(String key, String value) 
		throws JMSException,
			Exception 
	{
		// Keeps the entry's juid but replaces its status and restamps the date. An empty queue or
		// an unknown key ends in an exception before anything is sent.
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"updateStatus", null, null);

		// a new object message to put to the Queue
		MapMessage output_message = session.createMapMessage();

		// Set necessary message headers
		output_message.setJMSDeliveryMode(deliveryMode);
		output_message.setStringProperty(
			"JMS_IBM_Format",
			"MQSTR   ");
		output_message.setJMSCorrelationID(
			"SAPConnectorTIDMessage");

		// an object message to receive the message from the Queue
		MapMessage input_message = receiveMessage();

		// create some necessary variables
		String tidHelpStr = "";
		String juid = "";

		// Get the top TID Message of TID Queue
		if (input_message != null) 
		{
			// *** Trying to get TID entry from the message
			try {
				tidHelpStr = input_message.getString(key);
				if (tidHelpStr == null) {
					throw new JMSException(key);
				}
			} catch (JMSException jEx) {
			// *** Specified key was not found in that MapMessage ***
				session.rollback();
				throw new Exception(
				SapConnectorUtil.generateMessage(30006,6,
					"MQClientSessionManager.updateStatus()",key,
					tid_queue_name, null));	
			}

			// Create Queue Sender in MQ
			QueueSender sender = session.createSender(tid_queue);

			// Copy JUID
			juid = getTransId(tidHelpStr);
			
			// Copy all entries from input_message to output_message
			tidSetBody(
				input_message.getMapNames(),
				input_message,
				output_message,
				"");

			// set the new status for the key
			output_message.setString(key,createTidString(juid, value));

			// Send message to MQ
			sender.send(output_message);
			sender.close();

			// Commit text message
			session.commit();
			// write exit message
			SapConnectorUtil.traceMessage(
				4, 29056, 4, "MQClientSessionManager",
				"updateStatus", null, null);
		} else {
			// *** no TID message in the MQQueue ***
			throw new Exception(
			SapConnectorUtil.generateMessage(30006,
				6,"MQClientSessionManager.updateStatus()",
				"SAPConnectorTIDMessage",tid_queue_name,null));		
		}
		return;
	} /* end updateStatus() */
	
		/**
		 * Checks availability of mandatory configuration parameters
		 * 
		 * @exception  Exception
		 */
	private void checkConfigProperties() throws Exception 
	{	
		// Only the queue manager and the queue name are mandatory; whitespace-only values pass
		// this check.
		SapConnectorUtil.traceMessage(
			4, 29055, 4, "MQClientSessionManager",
			"checkConfigProperties", null, null);
							
		// check SAPtid_QueueManager parameter
		if((queue_manager==null)
			||(queue_manager.equals((""))))
		{
		// *** SAPtid_QueueManager is missing ***	
			throw new Exception(
			SapConnectorUtil.generateMessage(23049, 6,
			"MQClientSessionManager.checkConfigProperties()",
			"SAPtid_QueueManager", queue_manager,null));
		}

		// check SAPtid_Queue parameter
		if((tid_queue_name==null)
			||(tid_queue_name.equals((""))))
		{
		// *** SAPtid_Queue missing ***
			throw new Exception(
			SapConnectorUtil.generateMessage(23049, 6,
			"MQClientSessionManager.checkConfigProperties()",
			"SAPtid_Queue",tid_queue_name,null));
		}
			
		SapConnectorUtil.traceMessage(
			4, 29056, 4, "MQClientSessionManager",
			"checkConfigProperties", null, null);				
		
	} /* end checkConfigProperties()*/
	
} /* end class MQClientSessionManager() */
