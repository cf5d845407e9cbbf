/*
 * Keeps transaction-ID records in one JMS map message on a configured queue, each keyed by target
 * qualifier with a value of the form tid:status:yyyyMMdd. createSession must run first: it builds
 * a factory by reflection, opens a transacted session, checks the queue and seeds an empty map
 * message if none carries the fixed correlation ID. Writers receive that message, copy its entries
 * into a new one, change one entry, then send and commit, so the old and new message swap in one
 * transaction. Readers browse without consuming and parse the entries, and stopSession closes the
 * connection.
 */
package com.valredor.connectors.sap.jms;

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

/*************************************************************************
*  Class      : MQClientSessionManager                                          
*                                                                      
*  Description: This class will create the JMS session for the tid queue manager.
*                                            
*  Methods    : 
*				createMesage					
*				createSession					
*				formatStatusString	
*				getStatus							
*				getStatusForTIDConfirm
*				getTID	    					
*				getTidStatus
*				getTime
*				getTransId
*				receiveMessage
*				setMapMessageBody
*				stopSession							
*				updateStatus
*********************************************************************************/
public class MQClientSessionManager {
	public static final String copyrights = "Licensed Material - Property of Example Corp Example(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Corp. 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * All connection settings are read once, when the class is initialized, from the connector
	 * configuration, so a changed setting takes effect only after the class is loaded again.
	 * Missing or empty values are rejected later by checkConfigProperties and createSession.
	 */
	private static final String mq_channel = SapConnectorUtil.getConfigProp("SAPtid_MQChannel");
	private static final String mq_port = SapConnectorUtil.getConfigProp("SAPtid_MQPort");
	private static final String queue_manager = SapConnectorUtil.getConfigProp("SAPtid_QueueManager");
	private static final String queue_manager_host = SapConnectorUtil.getConfigProp("SAPtid_QueueManagerHost");
	private static final String queue_manager_login = SapConnectorUtil.getConfigProp("SAPtid_QueueManagerLogin");
	private static final String queue_manager_password = SapConnectorUtil.getConfigProp("SAPtid_QueueManagerPassword");
	private static final String tid_queue_name = SapConnectorUtil.getConfigProp("SAPtid_Queue");

	/**
	 * Day-only pattern that formatStatusString uses for the third field of each entry, so the time
	 * of day is not recorded.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Has no effect on acknowledgement, because createSession opens a transacted session and JMS
	 * ignores the acknowledge mode there; received messages are settled by commit or rollback
	 * instead.
	 */
	private int ackMode = Session.AUTO_ACKNOWLEDGE;
	/**
	 * Persistent delivery is set on every message this class sends, so the provider keeps the TID
	 * map message across its own restarts.
	 */
	private int deliveryMode = DeliveryMode.PERSISTENT;

	private Hashtable messageBody = null;
	private QueueConnection queueConnection = null;
	private QueueConnectionFactory queueConnectionFactory = null;
	/**
	 * Transacted session shared by all reads and writes: a receive and the following send take
	 * effect together at commit, and rollback returns the received message to the queue.
	 */
	private QueueSession session;
	private Queue tid_queue;

	/************************************************************************
    *  Method      : getQueueConnectionFactory                                      
    *                                                                    
    *  Description : call MQ connection factory's match method via java reflection
    *			     
    *  Parameters  : factory class name,  
    * 				 queue manager name, 
    * 				 qmgr host name, 
    * 				 channel name, 
    * 				 port number 
    *  Return      : QueueConnectionFactory
    ********************************************************************/ 
	public static QueueConnectionFactory getQueueConnectionFactory(
		String factoryClassName, String queue_manager, String queue_manager_host, String mq_channel, Integer mq_port)
		throws Exception {

		QueueConnectionFactory qcf = null;

		// The factory class is loaded by name at run time and must expose a public
		// getQueueConnectionFactory(String, String, String, Integer), or getMethod throws
		// NoSuchMethodException.
		Class theClass = Class.forName(factoryClassName);

		Class strClass = Class.forName("java.lang.String");
		Class intClass = Class.forName("java.lang.Integer");
		Class[] classArray = new Class[4];
		classArray[0] = strClass;
		classArray[1] = strClass;
		classArray[2] = strClass;
		classArray[3] = intClass;

		Method matchMethod = theClass.getMethod("getQueueConnectionFactory", classArray);

		Object[] objArray = new Object[4];
		objArray[0] = queue_manager;
		objArray[1] = queue_manager_host;
		objArray[2] = mq_channel;
		objArray[3] = mq_port;

		// The Class object is passed as the invocation target, so this works only if the method
		// found is static, and a null port is passed through unchanged. An exception thrown inside
		// arrives wrapped in InvocationTargetException, and a result that is not a
		// QueueConnectionFactory fails the cast below.
		Object matchMethodRet = matchMethod.invoke(theClass, objArray);
		qcf = (QueueConnectionFactory) matchMethodRet;

		return qcf;
	}

	/**************************************************************************
    *  Method      : createMesage                                      
    *                                                                    
    *  Description : create tid message  
    *			     
    *  Parameters  : targetQualifier, 
    * 				 TransactionID, 
    * 				 Status 
    *  Return      : None
    ***************************************************************************/ 
	public synchronized void createMesage(String targetQualifier, String tid, String status)
		throws JMSException, Exception {

		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "createMesage", null, null);

		// Target qualifiers must not start with a digit. An empty qualifier makes charAt(0) throw
		// StringIndexOutOfBoundsException before any JMS work.
		if (!Character.isDigit(targetQualifier.charAt(0))) {
			QueueSender sender = session.createSender(tid_queue);
			String msgObj = formatStatusString(tid, status);
			// Consumes the current TID map message inside the transaction. receiveMessage waits up
			// to five seconds per call, and this loop repeats without limit until a message with
			// the TID correlation ID arrives.
			MapMessage msg = receiveMessage();
			while (msg == null) {
				msg = receiveMessage();
			}
			// The replacement carries the same correlation ID and format property as the seed
			// message, so the selectors in receiveMessage and browsMessage still find it.
			MapMessage map = session.createMapMessage();
			map.setJMSDeliveryMode(deliveryMode);
			map.setStringProperty("JMS_IBM_Format", "MQSTR   ");
			map.setJMSCorrelationID("SAPConnectorTIDMessage");
			// An empty exclusion key copies every entry. The new entry is set afterwards, so an
			// existing entry for the same qualifier is overwritten rather than duplicated.
			setMapMessageBody(msg, map, "");
			map.setString(targetQualifier, formatStatusString(tid, status));
			sender.send((Message) map);
			sender.close();
			// Commit removes the received message and publishes the replacement together; until
			// then other sessions see neither change.
			session.commit();
			SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "createMesage", null, null);

		} else {
			// Reached when the qualifier starts with a digit; nothing has been received or sent at
			// this point.
			throw new Exception(
					SapConnectorUtil.generateMessage(30013, 
													 8, 
													 "MQClientSessionManager.createMessage", 
													 null, 
													 null, 
													 null));
		}
	}

	/**************************************************************************
    *  Method      : createSession                                      
    *                                                                    
    *  Description : create JMS session for adapter to read and write TIDs          
    *  Parameters  : None
    *  Return      : None
    ***************************************************************************/ 
	public void createSession() throws Exception {
		// The configuration check below runs outside the try block, so its exceptions reach the
		// caller unwrapped and need no connection cleanup.
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "createSession", null, null);
		
		//1.check the queue manager and tid queue are configured
		checkConfigProperties();

		//2.parse the configured port
		try {
			// The port stays null when the setting is missing or empty, and that null is passed on
			// to the factory.
			Integer port = null;
			if (MQClientSessionManager.mq_port != null && !MQClientSessionManager.mq_port.equals("")) {
				try {
					// A non-numeric value such as "14x4" is rejected here. The exception raised is
					// caught by the general handler below, logged and rethrown with the method
					// prefix.
					port = new Integer(MQClientSessionManager.mq_port); //to check the port is numeric
				} catch (NumberFormatException ne) {
					throw new Exception(
							SapConnectorUtil.generateMessage(23049,
												 			 6, 
												 			 "MQClientSessionManager.createSession", 
												 			 "SAPtid_MQPort", 
												 			 ne.toString(), 
												 			 null));
				}

			}
			
			//3.create queue connection factory 
			queueConnectionFactory =
				getQueueConnectionFactory(
					"com.valredor.connectors.sap.jms.MQConnectionFactory", 
					MQClientSessionManager.queue_manager, 
					MQClientSessionManager.queue_manager_host, 
					MQClientSessionManager.mq_channel,
					port);

			//4. create queue connection from queue connection factory
			if (MQClientSessionManager.queue_manager_host != null 
					&& !MQClientSessionManager.queue_manager_host.trim().equals("")) {
				// With a host set but no login, the method fails with message 30008 before any
				// connection is opened. The password is not checked and may be null.
				if (MQClientSessionManager.queue_manager_login == null 
						|| MQClientSessionManager.queue_manager_login.trim().equals("")) { // a remote host requires a login id
					throw new Exception(
							SapConnectorUtil.generateMessage(30008,
															 6, 
															 "MQClientSessionManager.createSession", 
															 MQClientSessionManager.queue_manager_host, 
															 null, 
															 null));
				} else {
					SapConnectorUtil.traceMessage(2, 30004, 2, 
												  "MQClientSessionManager", 
												  MQClientSessionManager.queue_manager, 
												  null, 
												  null);

					queueConnection =
						queueConnectionFactory.createQueueConnection(
								MQClientSessionManager.queue_manager_login,
								MQClientSessionManager.queue_manager_password);
				}
			} else {
				// Without a host, the connection is opened with the factory's defaults and no
				// credentials.
				SapConnectorUtil.traceMessage(2, 30005, 2, 
											  "MQClientSessionManager", 
											  null, 
											  null, 
											  null);
				queueConnection =
					queueConnectionFactory.createQueueConnection();
			}

			//5.create queue session and tid queue
			queueConnection.start();
			// The session is transacted, so validateQueue, checkTIDStatusMessage and every later
			// send or receive take effect only at commit, or are undone by rollback.
			session = queueConnection.createQueueSession(true, ackMode);
			// Creating and closing a sender proves that the queue name resolves. A JMSException
			// here is logged with the property name and then handled by the catch below.
			tid_queue = validateQueue("SAPtid_Queue", MQClientSessionManager.tid_queue_name);
			// Seeds the queue with an empty TID map message when none exists, so the wait loops of
			// readers and writers have a message to find.
			checkTIDStatusMessage();
		} catch (javax.jms.JMSException jmsex) {
			// A JMS failure is logged first; the linked exception, if there is one, is then logged
			// together with the provider's error code.
			SapConnectorUtil.logMessage(30001, 
										6, 
										"MQClientSessionManager", 
										jmsex.toString(), 
										null, 
										null);
			Throwable t = jmsex.getLinkedException();
			String s = jmsex.getErrorCode();
			if (t != null)
				
				SapConnectorUtil.logMessage(30002, 
											6, 
											"MQClientSessionManager", 
											s, t.toString(), 
											null);
			// The connection is stopped, closed and cleared so that a failed call leaves no open
			// connection. A failure while closing is only logged, so the original error is still
			// rethrown.
			if (queueConnection != null) {
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				} catch (javax.jms.JMSException jmsex1) {
					SapConnectorUtil.logMessage(30003, 
												6, 
												"MQClientSessionManager", 
												jmsex1.toString(), 
												null, 
												null);
				}
			}
			// Rethrown as a plain Exception whose message starts with the method name, so callers
			// never see a JMSException type.
			throw new Exception("MQClientSessionManager.createSession() : " + jmsex);
		} catch (Exception e) {
			// Catches every other failure, including the wrapped port error and reflection
			// failures from getQueueConnectionFactory, and applies the same cleanup as above.
			SapConnectorUtil.logMessage(30001, 6,
					"MQClientSessionManager", e.toString(), null, null);

			if (queueConnection != null) {
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				} catch (javax.jms.JMSException jmsex1) {
					SapConnectorUtil.logMessage(30003, 
												6, 
												"MQClientSessionManager", 
												jmsex1.toString(), 
												null, 
												null);
					
				}
			}
			throw new Exception("MQClientSessionManager.createSession() : " + e.toString());
		}
		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "createSession", null, null);
	}

	/************************************************************************
    *  Method      : validateQueue                                      
    *                                                                    
    *  Description : test an MQ queue's connectivity by creating a sender for the queue 
    *			     
    *  Parameters  : category, 
    * 				 queue name 
    *  Return      : Queue
    ***********************************************************************/ 
	public Queue validateQueue(String c, String qn) throws JMSException {
		Queue temp = null;
		QueueSender sender = null;

		try {
			// A JMSException from either step is logged with c as the category and qn as the queue
			// name, then rethrown unchanged.
			temp = session.createQueue(qn);
			sender = session.createSender(temp);
		} catch (javax.jms.JMSException jmse) {
			SapConnectorUtil.logMessage(30029,
										6, 
										c, 
										qn, 
										null, 
										null);
			throw jmse;
		} finally {
			// The sender is only a probe: it is closed on both success and failure and never sends
			// anything.
			if (sender != null) {
				sender.close();
				sender = null;
			}

		}

		return temp;
	}

	/**************************************************************************
    *  Method      : formatStatusString                                      
    *                                                                    
    *  Description : Formats TIDString      
    *			     
    *  Parameters  : TransactionId, 
    * 				 Status, 
    *  Return      : TID status string
    ***********************************************************************/ 
	public String formatStatusString(String tid, String status) {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "formatStatusString", null, null);
		// Example: tid T1 and status OK give T1:OK:yyyyMMdd with today's date. A colon inside tid
		// or status would shift the fields that getTidStatus and getTransId extract.
		String time = dateFormatter.format(new Date());
		String statusMessage = tid + ":" + status + ":" + time;

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "formatStatusString", null, null);
		return statusMessage;
	}

	/**************************************************************************
    *  Method      : getStatus                                      
    *                                                                    
    *  Description : Extracts status from MQ Message Body      
    *			     
    *  Parameters  : tid
    *  Return      : tid status
    ***********************************************************************/
	public String getStatus(String tid) throws JMSException {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "getStatus", null, null);
		String idstatus = "";
		MapMessage mapMsg = null;
		// Browsing leaves the message on the queue. The loop repeats with no delay until a message
		// with the TID correlation ID becomes visible.
		while (mapMsg == null) {
			mapMsg = browsMessage();
		}

		// The argument is used as the map key, which the writers set to the target qualifier.
		String statuslist = mapMsg.getString(tid);

		// A missing or empty entry yields null; otherwise T1:OK:yyyyMMdd yields OK.
		if (statuslist != null && !statuslist.equals("")) {
			idstatus = getTidStatus(statuslist);
		} else
			idstatus = null;

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "getStatus", null, null);
		return idstatus;
	}

	/*******************************************************************************
    *  Method      : getStatusForTIDConfirm                                      
    *                                                                    
    *  Description : Extracts status of the specific tid     
    *			     
    *  Parameters  : targetQualifier
    *  Return      : tid status
    *******************************************************************************/
	public String getStatusForTIDConfirm(String tid) throws JMSException {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "getStatusForTIDConfirm", null, null);
		String idstatus = "";
		MapMessage mapMsg = null;
		String statuslist = null;

		while (mapMsg == null) {
			mapMsg = browsMessage();
		}

		statuslist = mapMsg.getString(tid);

		// Unlike getStatus, the entry is not checked first: a missing entry gives null through
		// getTidStatus, and an empty one makes getTidStatus throw StringIndexOutOfBoundsException.
		idstatus = getTidStatus(statuslist);

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "getStatusForTIDConfirm", null, null);
		return idstatus;
	}

	/************************************************************************
    *  Method      : getTID                                      
    *                                                                    
    *  Description : Extracts TID from MQ Message Body      
    *			     
    *  Parameters  : targetQualifier
    *  Return      : TID
    *********************************************************************/
	public String getTID(String tid) throws JMSException {

		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "getTID", null, null);
		String idstatus = "";
		MapMessage mapMsg = null;
		String tidStr = "";

		while (mapMsg == null) {
			mapMsg = browsMessage();
		}
		// The argument is a map key (a target qualifier), and the result is the transaction ID
		// stored in that entry, e.g. T1 from T1:OK:yyyyMMdd. The result is null if the entry is
		// missing or empty.
		String tidList = mapMsg.getString(tid);

		if (tidList != null && !tidList.equals("")) {
			tidStr = getTransId(tidList);
		} else
			tidStr = null;

		SapConnectorUtil.traceMessage(
			4,
			29056,
			1,
			"MQClientSessionManager",
			"getTID",
			null,
			null);
		return tidStr;
	}

	/*************************************************************************
    *  Method      : getTidStatus                                      
    *                                                                    
    *  Description : Extracts TID status from MQ Message Body      
    *			     
    *  Parameters  : TID String
    *  Return      : TID Status String
    ***************************************************************************/
	public String getTidStatus(String tidString) {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "getTidStatus", null, null);
		String tidStatus = null;
		if (tidString != null) {
			// The status is the text between the first and last colon, so T1:OK:yyyyMMdd gives OK.
			// With a single colon both indexes match and the result is empty; with no colon,
			// substring(0, -1) throws StringIndexOutOfBoundsException.
			int firstIndexSem = tidString.indexOf(":");
			int lastIndexSem = tidString.lastIndexOf(":");
			tidStatus = tidString.substring(firstIndexSem + 1, lastIndexSem);
		}

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "getTidStatus", null, null);
		return tidStatus;
	}

	/**********************************************************************************
    *  Method      : getTime                                      
    *                                                                    
    *  Description : obtains the time from tid message body           
    *			     
    *  Parameters  : tid string
    *  Return      : time
    **********************************************************************************/
	public String getTime(String tidString) {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "getTime", null, null);
		// The result starts at the last colon itself, so T1:OK:yyyyMMdd gives :yyyyMMdd. A string
		// without a colon makes substring(-1) throw, and a null argument throws
		// NullPointerException.
		int lastIndexSem = tidString.lastIndexOf(":");
		String time = tidString.substring(lastIndexSem);

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "getTime", null, null);
		return time;
	}

	/*******************************************************************************
    *  Method      : getTransId                                      
    *                                                                    
    *  Description : obtains the transaction id from the tid message body     
    *			     
    *  Parameters  : TIDstring
    *  Return      : tid
    ****************************************************************************/
	public String getTransId(String tidString) {
		String transId = "";
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "getTransId", null, null);
		// Everything before the first colon is the transaction ID, e.g. T1 from T1:OK:yyyyMMdd. A
		// value with no colon returns the fixed text below instead of throwing, and null throws
		// NullPointerException.
		int firstIndexSem = tidString.indexOf(":");
		if (firstIndexSem > -1)
			transId = tidString.substring(0, firstIndexSem);
		else
			transId = "TID cannot be determined";

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "getTransId", null, null);
		return transId;
	}

	/*******************************************************************************
    *  Method      : receiveMessage                                      
    *                                                                    
    *  Description : Call MQ JMS Consumer to receive a message from a queue   
    *			     
    *  Parameters  : None
    *  Return      : the TID message, or null if none arrived in time
    ***************************************************************************/
	public synchronized MapMessage receiveMessage() throws JMSException, Exception {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager","receiveMessage", 
									  null, 
									  null);
		// A new receiver is created on each call with a selector on the fixed correlation ID, so
		// only TID messages are taken, and it is closed before a result is returned.
		MessageConsumer msgConsumer =
			session.createReceiver(tid_queue, "JMSCorrelationID = 'SAPConnectorTIDMessage'" );
		// Waits at most 5000 ms; null means no matching message arrived in that time. Because the
		// session is transacted, a received message stays on the queue until commit and comes back
		// on rollback.
		Message message = msgConsumer.receive(5000L);
		MapMessage msg;
		if (message != null) {
			if (message instanceof MapMessage) {
				msg = (MapMessage) message;
			} else {
				// A matching message that is not a map message cannot hold TID entries, so it is
				// reported with message 30007.
				throw new Exception(
						SapConnectorUtil.generateMessage(30007,
														 6, 
														 "MQClientSessionManager.receiveMessage()", 
														 "SAPConnectorTIDMessage", 
														 MQClientSessionManager.tid_queue_name, 
														 null));
				}
		} else {
			msg = null;
		}
		msgConsumer.close();

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "receiveMessage", 
									  null, 
									  null);
		return msg;
	}

	/*******************************************************************************
    *  Method      : removeTidEntry
    *                                                                    
    *  Description : delete a tid entry from the queue    
    *			     
    *  Parameters  : targetQualifier, application name      
    *  Return      : None
    ******************************************************************************/
	public synchronized void removeTidEntry(String targetQualifier, String appName)
		throws JMSException, Exception {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "removeTidEntry", null, null);
		// The archive object resolves the request directory now; the marker file is written only
		// after the commit below.
		MQRequestArchive reqArch = new MQRequestArchive();
		// The replacement message gets the same correlation ID and format as every other TID
		// message, so later selectors still match it.
		MapMessage op = session.createMapMessage();
		op.setJMSDeliveryMode(deliveryMode);
		op.setStringProperty("JMS_IBM_Format", "MQSTR   ");
		op.setJMSCorrelationID("SAPConnectorTIDMessage");
		String pStatus = "";
		String tid = "";
		// Unlike createMesage, this waits only once. If no TID message arrives, the method ends
		// with the 30006 error below without a rollback.
		MapMessage msg = receiveMessage();
		if (msg != null) {
			try {
			try {
				// A missing entry is turned into a JMSException so that the catch rolls back,
				// returning the consumed message to the queue, and reports 30006 with the
				// qualifier.
				pStatus = msg.getString(targetQualifier);
				if (pStatus == null) {
					throw new JMSException(targetQualifier);
				}
			} catch (javax.jms.JMSException jmsex) {
				session.rollback();
				throw new Exception(
						SapConnectorUtil.generateMessage(30006,
														 6, 
														 "MQClientSessionManager.removeTidEntry()", 
														 targetQualifier, 
														 MQClientSessionManager.tid_queue_name, 
														 null));
			}
			QueueSender sender = session.createSender(tid_queue);
			// The transaction ID is taken from the entry being removed before that entry is
			// dropped from the copy.
			tid = getTransId(pStatus);
			// Copies every entry except the one whose key matches targetQualifier ignoring case,
			// and leaving it out is what removes the entry.
			setMapMessageBody(msg, op, targetQualifier);

			sender.send(op);
			sender.close();
			// Commit consumes the old message and publishes the shortened one together.
			session.commit();
			String time = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// The marker name is qualifier_tid_yyyyMMdd.executed, e.g. Q1_T1_yyyyMMdd.executed for
			// qualifier Q1 with entry T1:OK:yyyyMMdd.
			reqArch.createRequestFile(targetQualifier + "_" + tid + "_" + time + ".executed");
			SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "removeTidEntry", null, null);
			} catch (Exception e) {
				// Any failure after the receive, including the 30006 error above, rolls back the
				// session and rethrows the same exception.
				session.rollback();
				throw e;
			}
		} else {
			throw new Exception(
					SapConnectorUtil.generateMessage(30006,
													 6, 
													 "MQClientSessionManager.removeTidEntry()", 
													 "SAPConnectorTIDMessage", 
													 MQClientSessionManager.tid_queue_name, 
													 null));
		}
	}

	/*******************************************************************************
    *  Method      : setMapMessageBody                                      
    *                                                                    
    *  Description : sets all values from one Map Message to the other
    *					except for the tqualifier 
    *			     
    *  Parameters  : MapMessage, TargetMapMessage, targetQualifier    
    *  Return      : None
    ******************************************************************************/
	public synchronized void setMapMessageBody(
		MapMessage msg,
		MapMessage op,
		String q)
		throws JMSException, Exception {

		SapConnectorUtil.traceMessage(
		4, 
		29055, 
		1, 
		"MQClientSessionManager",
		"setMapMessageBody", 
		null, 
		null);
			try {
			// Values are read with getString, so every copied entry is written back as a String,
			// whatever type it had.
			Enumeration msgenum = msg.getMapNames();
			while (msgenum.hasMoreElements()) {
				String key = msgenum.nextElement().toString();
				// The match ignores case, so with q equal to Q1 both entries Q1 and q1 are left
				// out. Callers pass an empty q to copy all entries.
				if (!key.equalsIgnoreCase(q)) {
					op.setString(key, msg.getString(key));
				}
			}
		} catch (javax.jms.JMSException e) {
			// copying stops at the first entry that cannot be read
		}

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "setMapMessageBody", null, null);
	}

	/*******************************************************************************
    *  Method      : stopSession                                      
    *                                                                    
    *  Description : closes the JMS Queue Connection 
    *			     
    *  Parameters  : None   
    *  Return      : None
    ******************************************************************************/
	public void stopSession() throws Exception {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "stopSession", null, null);
		try {
			// Closing the connection also closes its session, as JMS defines. Without a prior
			// createSession the field is null, and the resulting NullPointerException is rethrown
			// wrapped like any other failure.
			queueConnection.stop();
			queueConnection.close();
			queueConnection = null;
		} catch (Exception jmsex) {
			throw new Exception("MQClientSessionManager.stopSession() :" + jmsex.toString());
		}

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "stopSession", null, null);
	}

	/*******************************************************************************
    *  Method      : updateStatus                                      
    *                                                                    
    *  Description : updates the TID Message Body with the new status  
    *			     
    *  Parameters  : targetQualifier, status  
    *  Return      : None
    ******************************************************************************/
	public synchronized void updateStatus(String targetQualifier, String status)
		throws JMSException, Exception {
		SapConnectorUtil.traceMessage(
				4, 
				29055, 
				1, 
				"MQClientSessionManager",
				"updateStatus", 
				null, 
				null);
		// The new message uses the same correlation ID and format as the others, so the selectors
		// keep finding it.
		MapMessage op = session.createMapMessage();
		op.setJMSDeliveryMode(deliveryMode);
		op.setStringProperty("JMS_IBM_Format", "MQSTR   ");
		op.setJMSCorrelationID("SAPConnectorTIDMessage");
		String cstatus = "";
		String tid = "";
		// Waits once, for up to five seconds. If no TID message is received, the method fails with
		// 30006 and nothing is changed.
		MapMessage msg = receiveMessage();
		if (msg != null) {
			try {
				// An entry must already exist for the qualifier. A missing one is turned into a
				// JMSException so the catch rolls back, returning the consumed message, and
				// reports 30006.
				cstatus = msg.getString(targetQualifier);
				if (cstatus == null) {
					throw new JMSException(targetQualifier);
				}
			} catch (javax.jms.JMSException jmsex) {
				session.rollback();
				throw new Exception(
						SapConnectorUtil.generateMessage(30006,
														 6, 
														 "MQClientSessionManager.updateStatus()", 
														 targetQualifier, 
														 MQClientSessionManager.tid_queue_name, 
														 null));
			}
			QueueSender sender = session.createSender(tid_queue);
			// The transaction ID is kept from the old entry and only the status and date change,
			// e.g. T1:NEW:yyyyMMdd replaces T1:OLD:yyyyMMdd.
			tid = getTransId(cstatus);
			// All entries are copied first, then the qualifier's entry is overwritten with the new
			// status string.
			setMapMessageBody(msg, op, "");
			op.setString(targetQualifier, formatStatusString(tid, status));
			sender.send(op);
			sender.close();
			// Commit swaps the consumed message for the updated one in a single step.
			session.commit();

			SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "updateStatus", null, null);
		} else {
			throw new Exception(
					SapConnectorUtil.generateMessage(30006,
													 6, 
													 "MQClientSessionManager.updateStatus()", 
													 "SAPConnectorTIDMessage", 
													 MQClientSessionManager.tid_queue_name, 
													 null));
		}
	}

	private MapMessage browsMessage() throws JMSException {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "browsMessage", null, null);
		// The browser uses the same selector as receiveMessage and never removes messages, so
		// reading does not change the queue.
		QueueBrowser browser = session.createBrowser(tid_queue, "JMSCorrelationID = 'SAPConnectorTIDMessage'" );

		MapMessage msg = null;
		// Returns null when no matching message is on the queue. A matching message that is not a
		// MapMessage fails the cast with ClassCastException.
		Enumeration e = browser.getEnumeration();

		// keeps the last matching message on the queue
		while (e.hasMoreElements())
			msg = (MapMessage) e.nextElement();

		browser.close();
		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "browsMessage", null, null);
		return msg;
	}
	
	/************************************************************************
    *  Method      : checkConfigProperties                                      
    *                                                                    
    *  Description : checks if all the required config keys are available or not       
    *			     
    *  Parameters  : None
    *  Return      : None
    **************************************************************************/  
	private void checkConfigProperties() throws Exception {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQClientSessionManager", "checkConfigProperties", null, null);

		// Only the queue manager and TID queue names are required here; port and login are checked
		// in createSession. Each failure reports 23049 with the name of the missing property.
		if (MQClientSessionManager.queue_manager == null
			|| MQClientSessionManager.queue_manager.equals(""))
			throw new Exception(
					SapConnectorUtil.generateMessage(23049,
													 6, 
													 "MQClientSessionManager.checkConfigProperties()", 
													 "SAPtid_QueueManager", 
													 MQClientSessionManager.queue_manager, 
													 null));
			
		else if (
			MQClientSessionManager.tid_queue_name == null
				|| MQClientSessionManager.tid_queue_name.equals(""))
			throw new Exception(
					SapConnectorUtil.generateMessage(23049,
													 6, 
													 "MQClientSessionManager.checkConfigProperties()", 
													 "SAPtid_Queue", 
													 MQClientSessionManager.tid_queue_name, 
													 null));
				else {

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQClientSessionManager", "checkConfigProperties", null, null);
		}
	}

	/*************************************************************************
    *  Method      : checkTIDStatusMessage                                      
    *                                                                    
    *  Description : creates an empty TID status message if the queue has none      
    *			     
    *  Parameters  : None
    *  Return      : None
    ****************************************************************************/
	private void checkTIDStatusMessage() throws JMSException {
		// Browsing first leaves an existing map untouched. Only when none matches is an empty map
		// message with the TID correlation ID and format sent and committed.
		if (browsMessage() == null) {
			QueueSender sender = session.createSender(tid_queue);

			Message tidMsg = session.createMapMessage();
			tidMsg.setJMSDeliveryMode(deliveryMode);
			tidMsg.setStringProperty("JMS_IBM_Format", "MQSTR   ");
			tidMsg.setJMSCorrelationID("SAPConnectorTIDMessage");
			sender.send(tidMsg);
			sender.close();
			session.commit();

		}

	}

}
