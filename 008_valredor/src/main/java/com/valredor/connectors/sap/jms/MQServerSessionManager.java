package com.valredor.connectors.sap.jms;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * This class MQServerSessionManager is MQ-series JMS server-side session
 * manager for communication to MQ-Series. It provides JMS communication methods
 * to the BC level.
 */
public class MQServerSessionManager {

	/**
	 * Read once when the class is initialised, like every static setting below, so changed
	 * configuration is not seen by an already loaded class.
	 */
	private final static String queue_manager = JavaConnectorUtil
			.getConfigProp("SAPtid_QueueManager");

	private final static String queue_manager_login = JavaConnectorUtil
			.getConfigProp("SAPtid_QueueManagerLogin");

	private final static String queue_manager_password = JavaConnectorUtil
			.getConfigProp("SAPtid_QueueManagerPassword");

	private final static String queue_manager_host = JavaConnectorUtil
			.getConfigProp("SAPtid_QueueManagerHost");

	/**
	 * Kept as text; createSession turns it into an Integer, and null or empty means no port is
	 * passed to the factory.
	 */
	private final static String mq_port = JavaConnectorUtil
			.getConfigProp("SAPtid_MQPort");

	private final static String mq_channel = JavaConnectorUtil
			.getConfigProp("SAPtid_MQChannel");

	/**
	 * Resolved into a Queue by createSession; checkConfigProperties rejects an empty wip or event
	 * name but only logs an empty archive name.
	 */
	private final static String wip_queue_name = JavaConnectorUtil
			.getConfigProp("SAPALE_Wip_Queue");

	private final static String event_queue_name = JavaConnectorUtil
			.getConfigProp("SAPALE_Event_Queue");

	private final static String archive_queue_name = JavaConnectorUtil
			.getConfigProp("SAPALE_Archive_Queue");

	/**
	 * The connection objects and queues below stay null until createSession succeeds, so every
	 * other method requires that call first.
	 */
	private QueueConnectionFactory queueConnectionFactory = null;

	private QueueConnection queueConnection = null;

	private QueueSession session = null;

	private Queue wip_queue = null;

	private Queue event_queue = null;

	private Queue archive_queue = null;

	/**
	 * Applied only to the marker messages built in createMessage; messages passed to sendMessage
	 * keep whatever mode they already carry.
	 */
	int deliveryMode = DeliveryMode.PERSISTENT;

	/**
	 * Passed to createQueueSession together with transacted=true, and JMS ignores the acknowledge
	 * mode for transacted sessions, so delivery is settled by commit and rollback.
	 */
	int ackMode = QueueSession.AUTO_ACKNOWLEDGE;

	/**
	 * Looks for the TID in wip, then event, then archive, stopping at the first queue that has a
	 * message for it; for example a TID found in the event queue with TIDStatus EXECUTED returns
	 * "EXECUTED" and the wip queue is left untouched. A message that lacks TIDStatus also yields
	 * null and makes the search go on to the next queue.
	 */
	public String mqOnCheckTID(String TID) throws JMSException, Exception {
		try {
			String tidStatus = getTIDStatus(wip_queue, TID);
			if (tidStatus == null) {
				tidStatus = getTIDStatus(event_queue, TID);
				if (tidStatus == null) {
					tidStatus = getTIDStatus(archive_queue, TID);
				}
			}

			if (tidStatus == null) {
				// No queue knows the TID, so an empty-bodied marker with status CREATED and
				// processing status "unknown" is put into wip, and the commit makes it visible to
				// other consumers at once.
				createMessage(wip_queue, TID, "CREATED", "unknown");
				session.commit();

				tidStatus = "CREATED";
			}

			return tidStatus;

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.mqOnCheckTID() : "
					+ ",Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Takes the wip message for the TID and sends a copy marked EXECUTED to the event queue;
	 * committing right after makes the removal from wip and the arrival in the event queue happen
	 * together, or neither.
	 */
	public void mqOnCommit(String TID) throws JMSException, Exception {
		TextMessage txtMsg = null;
		try {
			txtMsg = receiveMessage(wip_queue, TID);
			if (txtMsg == null) {
				throw new Exception(SapConnectorUtil.generateMessage(30006, 6,
						"MQServerSessionManager.mqOnCommit()", TID,
						wip_queue_name, null));
			} else {
				// The text is saved first because clearBody below empties it.
				String btMsg = txtMsg.getText();

				// A received message has read-only properties and body until clearProperties and
				// clearBody are called, so both are cleared before new values are set; the
				// correlation ID is a header and survives, so the copy keeps its TID.
				txtMsg.clearProperties();
				txtMsg.setStringProperty("TIDStatus", "EXECUTED");
				txtMsg.setStringProperty("IDocProcessStatus", "unknown");
				txtMsg.clearBody();
				txtMsg.setText(btMsg);

				sendMessage(event_queue, txtMsg);
				session.commit();
			}

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.mqOnCommit() : "
					+ ",Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Marks the wip message ROLLBACK by receive and resend; nothing is committed here, so the
	 * caller must call commit() to make it durable.
	 */
	public void mqOnRollback(String TID) throws JMSException, Exception {
		try {
			updateTIDStatus(TID, "ROLLBACK");

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.mqOnRollback() : "
					+ ",Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Browses without consuming, so the message stays on the queue; returns the TIDStatus of the
	 * first message whose correlation ID equals the TID, or null when none matches.
	 */
	private String getTIDStatus(Queue queue, String TID) throws JMSException,
			Exception {
		String tidStatus = new String();

		try {
			String selector = "JMSCorrelationID = '" + TID + "'";

			QueueBrowser browser = session.createBrowser(queue, selector);
			Enumeration messageEnumeration = (Enumeration) browser
					.getEnumeration();
			browser.close();

			if (messageEnumeration.hasMoreElements()) {
				Message message = (Message) messageEnumeration.nextElement();
				tidStatus = message.getStringProperty("TIDStatus");
			} else {
				tidStatus = null;
			}

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.getTIDStatus() :  "
					+ queue.getQueueName() + ",CorrelationID:" + TID + ","
					+ "Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
		return tidStatus;
	}

	/**
	 * Builds a marker with no body and the given statuses and sends it on its own short-lived
	 * sender; in the transacted session the send stays pending until the next commit.
	 */
	public void createMessage(Queue queue, String correlationID,
			String tidStatus, String ideocStatus) throws JMSException,
			Exception {
		try {
			QueueSender qs = session.createSender(queue);
			TextMessage txtMsg = session.createTextMessage();

			txtMsg.setJMSDeliveryMode(deliveryMode);
			txtMsg.setStringProperty("JMS_IBM_Format", "MQSTR   ");
			txtMsg.setJMSCorrelationID(correlationID);
			txtMsg.setStringProperty("TIDStatus", tidStatus);
			txtMsg.setStringProperty("IDocProcessStatus", ideocStatus);

			try {
				qs.send(txtMsg);
			} finally {
				qs.close();
			}

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.getTIDStatus() :  "
					+ queue.getQueueName() + ",CorrelationID:" + correlationID
					+ "," + "Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Hands out an empty TextMessage from the shared session, for callers to fill and pass to
	 * sendMessage.
	 */
	public TextMessage getNewMessage() throws JMSException, Exception {
		TextMessage txtMsg = null;
		try {
			txtMsg = session.createTextMessage();
			return txtMsg;

		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.getNewMessage() : ERROR : "
							+ je.toString() + ",ErrorCode:" + je.getErrorCode()
							+ ",LinkedException:"
							+ je.getLinkedException());
		}
	}

	/**
	 * Rewrites the wip message for the TID by receiving it and sending it back, replacing the body
	 * only when ibuffer is non-null and non-empty; properties are kept as received. No commit is
	 * made, so until the caller commits, the old message is held by the transaction and the new
	 * one is not yet visible.
	 */
	public void updateWipMessage(String TID, String ibuffer)
			throws JMSException, Exception {
		TextMessage txtMsg = null;
		try {
			txtMsg = receiveMessage(wip_queue, TID);

			if (txtMsg == null) {
				throw new Exception(SapConnectorUtil.generateMessage(30006, 6,
						"MQServerSessionManager.updateWipMessage()", TID,
						wip_queue_name, null));
			} else {
				// set recovery buffer text message, if buffer is available
				if ((ibuffer != null) && !(ibuffer.equalsIgnoreCase(""))) {
					// clearBody is required before setText because the body of a received message
					// is read-only.
					txtMsg.clearBody();
					txtMsg.setText(ibuffer);
				}
			}
			sendMessage(wip_queue, txtMsg);

		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.updateWipMessage() :  "
							+ wip_queue_name + ",CorrelationID:" + TID + ","
							+ "Error:" + je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException());
		}
	}

	/**
	 * Requires the message to carry a TIDStatus property. A ROLLBACK status is reset to CREATED on
	 * the in-memory message only, so the caller must still send the message for the change to
	 * reach a queue.
	 */
	private String checkTIDStatus(Message msg) throws JMSException, Exception {
		String tidStatus = null;
		String correlationId = null;

		try {
			correlationId = msg.getJMSCorrelationID();

			tidStatus = msg.getStringProperty("TIDStatus");

			if (tidStatus.equals("ROLLBACK")) {
				updateTIDStatus(msg, "CREATED");
				tidStatus = "CREATED";
			}

		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.checkTIDStatus() : MQMessage CorrelationID : "
							+ correlationId + ",Error:" + je.toString() + ","
							+ "ErrorCode:" + je.getErrorCode()
							+ ",LinkedException:"
							+ je.getLinkedException());
		}

		return tidStatus;
	}

	/**
	 * Clears every property before setting the two new ones, so any earlier IDocProcessStatus is
	 * replaced by "unknown"; the correlation ID header is kept. Only the in-memory message
	 * changes.
	 */
	void updateTIDStatus(Message msg, String tidStatus) throws JMSException,
			Exception {
		String correlationId = null;
		try {
			correlationId = msg.getJMSCorrelationID();
			msg.clearProperties();
			msg.setStringProperty("TIDStatus", tidStatus);
			msg.setStringProperty("IDocProcessStatus", "unknown");

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.updateTIDStatus() :  "
					+ wip_queue_name + ",CorrelationID:" + correlationId + ","
					+ "Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Receives the wip message, rewrites its status and resends it to wip; the caller's commit
	 * finalises the swap. A TID missing from wip within the receive timeout raises an Exception.
	 */
	void updateTIDStatus(String TID, String tidStatus) throws JMSException,
			Exception {
		TextMessage txtMsg = null;
		try {
			txtMsg = receiveMessage(wip_queue, TID);
			if (txtMsg == null) {
				throw new Exception(SapConnectorUtil.generateMessage(30006, 6,
						"MQServerSessionManager.updateTIDStatus()", TID,
						wip_queue_name, null));
			}
			updateTIDStatus(txtMsg, tidStatus);
			sendMessage(wip_queue, txtMsg);
		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.updateTIDStatus() :  "
					+ wip_queue_name + ",CorrelationID:" + TID + "," + "Error:"
					+ je.toString() + ",ErrorCode:" + je.getErrorCode()
					+ ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Opens and closes a sender for each call; the finally block closes the sender even when send
	 * fails. On a JMSException the details are logged and the thrown Exception carries only a
	 * fixed text.
	 */
	public void sendMessage(Queue queue, TextMessage message)
			throws JMSException, Exception {
		String correlationId = null;
		String queueName = null;
		try {
			queueName = queue.getQueueName();
			correlationId = message.getJMSCorrelationID();
			QueueSender qs = session.createSender(queue);
			try {
				qs.send(message);
			} finally {
				qs.close();
			}

		} catch (JMSException je) {
			SapConnectorUtil.logMessage(30011, 7,
					"MQServerSessionManager.sendMessage()", queueName
							+ ",CorrelationID:" + correlationId + "," + "Error:"
							+ je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException(), null, null);
			throw new Exception(
					"JMSException occured in MQServerSessionManager.sendMessage()");
		}
	}

	/**
	 * Waits up to 5000 ms for a message with the TID as correlation ID and returns null on
	 * timeout. In the transacted session the message leaves the queue only on commit and returns
	 * to it on rollback; a non-text message raises an Exception.
	 */
	public TextMessage receiveMessage(Queue queue, String TID)
			throws JMSException, Exception {
		String queueName = null;
		TextMessage txtMsg = null;
		try {
			queueName = queue.getQueueName();
			String selector = "JMSCorrelationID = '" + TID + "'";

			MessageConsumer qr = session.createReceiver(queue, selector);
			Message mqm;
			try {
				mqm = qr.receive(5000);
			} finally {
				qr.close();
			}

			if (mqm == null) {
				return null;
			} else if (!(mqm instanceof TextMessage)) {
				throw new Exception(SapConnectorUtil.generateMessage(30007, 6,
						"MQServerSessionManager.receiveMessage()", TID, queue
								.getQueueName(), null));
			}

			txtMsg = (TextMessage) mqm;

		} catch (JMSException je) {
			SapConnectorUtil.logMessage(30011, 7,
					"MQServerSessionManager.receiveMessage()", queueName
							+ ",CorrelationID:" + TID + "," + "Error:"
							+ je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException(), null, null);
			throw new Exception(
					"JMSException occured in MQServerSessionManager.receiveMessage()");
		}
		return txtMsg;
	}

	/**
	 * Same as the TID variant but takes any message on the queue, and names the message's own
	 * correlation ID when it is not a TextMessage.
	 */
	public TextMessage receiveMessage(Queue queue) throws JMSException,
			Exception {
		String queueName = null;
		TextMessage txtMsg = null;
		try {
			queueName = queue.getQueueName();
			MessageConsumer qr = session.createReceiver(queue);
			Message mqm;
			try {
				mqm = qr.receive(5000);
			} finally {
				qr.close();
			}
			if (mqm == null) {
				return null;
			} else if (!(mqm instanceof TextMessage)) {
				throw new Exception(SapConnectorUtil.generateMessage(30007, 6,
						"MQServerSessionManager.receiveMessage()", mqm
								.getJMSCorrelationID(), queue.getQueueName(),
						null));
			}

			txtMsg = (TextMessage) mqm;

		} catch (JMSException je) {
			SapConnectorUtil.logMessage(30011, 7,
					"MQServerSessionManager.receiveMessage()", queueName
							+ ",Error:" + je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException(), null, null);
			throw new Exception(
					"JMSException occured in MQServerSessionManager.receiveMessage()");
		}
		return txtMsg;
	}

	/**
	 * For each archived message of the TID whose IDocProcessStatus is "success", sends a copy
	 * marked "partial", removes one "success" message and commits. For example, two success
	 * messages lead to two rounds, each consuming one success message, adding one partial message
	 * and committing once.
	 */
	public void updateProcessingStatusToPartial(String TID)
			throws JMSException, Exception {
		try {
			String ideocStatus = new String();
			String selector = "JMSCorrelationID = '" + TID + "'";
			QueueBrowser browser = session.createBrowser(archive_queue,
					selector);
			Enumeration messageEnumeration = (Enumeration) browser
					.getEnumeration();
			browser.close();

			TextMessage messageForModification = null;

			while (messageEnumeration.hasMoreElements()) {
				messageForModification = (TextMessage) messageEnumeration
						.nextElement();

				ideocStatus = messageForModification
						.getStringProperty("IDocProcessStatus");
				if ("success".equals(ideocStatus)) {

					String tidStatus = messageForModification
							.getStringProperty("TIDStatus");

					String bufferedMessage = messageForModification.getText();

					// Browsed messages also have read-only properties and body, so both are
					// cleared before the rebuilt values are set.
					messageForModification.clearProperties();

					messageForModification.clearBody();

					messageForModification.setStringProperty("TIDStatus",
							tidStatus);
					messageForModification.setStringProperty(
							"IDocProcessStatus", "partial");
					messageForModification.setText(bufferedMessage);

					// The selector is narrowed to status 'success' so only a success copy for the
					// TID is consumed, never its original or recovery messages; receiveNoWait
					// returns null at once when none is left.
					MessageConsumer qr = session.createReceiver(archive_queue,
							selector + " AND IDocProcessStatus = 'success'");
					try {
						qr.receiveNoWait();
					} finally {
						qr.close();
					}
					sendMessage(archive_queue, messageForModification);

					session.commit();
				}
			}

		} catch (javax.jms.JMSException je) {
			throw new Exception(
					"MQServerSessionManager.updateProcessingStatusToPartial() :  "
							+ archive_queue_name + ",CorrelationID:" + TID
							+ "," + "Error:" + je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException());
		}
	}

	/**
	 * Returns true as soon as any archived message for the TID has the given IDocProcessStatus; a
	 * null IDOCStatus matches messages that have no such property, and false means none matched.
	 */
	public boolean checkProcessingStatus(String TID, String IDOCStatus)
			throws JMSException, Exception {
		try {
			String selector = "JMSCorrelationID = '" + TID + "'";
			TextMessage txtMsg = null;

			QueueBrowser browser = session.createBrowser(archive_queue,
					selector);

			Enumeration messageEnumeration = (Enumeration) browser
					.getEnumeration();

			browser.close();

			while (messageEnumeration.hasMoreElements()) {
				txtMsg = (TextMessage) messageEnumeration.nextElement();
				String status = txtMsg.getStringProperty("IDocProcessStatus");
				if (status == null ? IDOCStatus == null : status.equals(IDOCStatus)) {
					return true;
				}
			}

		} catch (javax.jms.JMSException je) {
			throw new Exception(
					"MQServerSessionManager.checkProcessingStatus() :  "
							+ archive_queue_name + ",CorrelationID:" + TID
							+ "," + "Error:" + je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException());
		}

		return false;
	}

	/**
	 * Returns the first archived message for the TID with the given processing
	 * status; if none matches, the last archived message for the TID (or null).
	 */
	public TextMessage getMessageForProcessingStatus(String TID,
			String IDOCStatus) throws JMSException, Exception {
		try {
			String selector = new String();

			selector = "JMSCorrelationID = '" + TID + "'";
			QueueBrowser browser = session.createBrowser(archive_queue,
					selector);
			Enumeration messageEnumeration = (Enumeration) browser
					.getEnumeration();
			browser.close();

			TextMessage textMessageEnumeration = null;

			// A null IDOCStatus matches messages without the property; the variable keeps the last
			// browsed message, which is what falls through when nothing matches.
			while (messageEnumeration.hasMoreElements()) {
				textMessageEnumeration = (TextMessage) messageEnumeration
						.nextElement();
				String status = textMessageEnumeration.getStringProperty("IDocProcessStatus");
				if (status == null ? IDOCStatus == null : status.equals(IDOCStatus)) {
					return textMessageEnumeration;
				}
			}
			return textMessageEnumeration;

		} catch (javax.jms.JMSException je) {
			throw new Exception(
					"MQServerSessionManager.getMessageForProcessingStatus() :  "
							+ archive_queue_name + ",CorrelationID:" + TID
							+ "," + "Error:" + je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException());
		}
	}

	/**
	 * browsMessage() browses the queue for the messages with the given TID and
	 * returns the last TextMessage found for further processing
	 */
	public TextMessage browsMessage(Queue queue, String TID)
			throws JMSException, Exception {
		TextMessage txms = null;
		try {
			queue.getQueueName();
			String selector = new String();
			selector = "JMSCorrelationID = '" + TID + "'";

			QueueBrowser browser = session.createBrowser(queue, selector);
			Enumeration messageEnumeration = (Enumeration) browser
					.getEnumeration();

			browser.close();

			TextMessage txtmsg;
			// The loop overwrites txms on every pass, so the last message in browse order is kept;
			// no match leaves it null.
			while (messageEnumeration.hasMoreElements()) {
				txtmsg = (TextMessage) messageEnumeration.nextElement();
				txms = txtmsg;
			}

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.browsMessage() :  "
					+ archive_queue_name + ",CorrelationID:" + TID + ","
					+ "Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
		return txms;

	}

	/**
	 * Takes the event-queue message for the TID and sends a copy to archive with its TIDStatus
	 * kept and processing status "original". Nothing is committed, so the caller's commit
	 * completes the move.
	 */
	public void moveOriginalMessageToArchive(String TID) throws JMSException,
			Exception {
		TextMessage txtMsg = null;
		try {
			txtMsg = receiveMessage(event_queue, TID);
			if (txtMsg == null) {
				throw new Exception(SapConnectorUtil.generateMessage(30006, 6,
						"MQServerSessionManager.moveOriginalMessageToArchive()",
						TID, wip_queue_name, null));
			}
			String tidStatus = txtMsg.getStringProperty("TIDStatus");

			String bufferedMessage = txtMsg.getText();

			txtMsg.clearProperties();

			txtMsg.clearBody();

			txtMsg.setStringProperty("TIDStatus", tidStatus);
			txtMsg.setStringProperty("IDocProcessStatus", "original");
			txtMsg.setText(bufferedMessage);

			sendMessage(archive_queue, txtMsg);

		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.moveOriginalMessageToArchive() :  "
							+ wip_queue_name + '/' + archive_queue_name
							+ ",CorrelationID:" + TID + "," + "Error:"
							+ je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException());
		}

	}

	/**
	 * Sends a copy of the last archived message for the TID back to archive as "recovery", then
	 * moves the event message to archive as "original". The browsed archive message is not
	 * consumed, so archive ends up with both new messages beside it, all pending until the caller
	 * commits.
	 */
	public void updateRecoveryMessage(String TID) throws JMSException,
			Exception {
		TextMessage txtMsg = null;
		try {
			txtMsg = browsMessage(archive_queue, TID);
			if (txtMsg == null) {
				throw new Exception(SapConnectorUtil.generateMessage(30006, 6,
						"MQServerSessionManager.moveOriginalMessageToArchive()",
						TID, wip_queue_name, null));

			}
			String tidStatus = txtMsg.getStringProperty("TIDStatus");

			String bufferedMessage = txtMsg.getText();

			txtMsg.clearProperties();

			txtMsg.clearBody();

			txtMsg.setStringProperty("TIDStatus", tidStatus);
			txtMsg.setStringProperty("IDocProcessStatus", "recovery");
			txtMsg.setText(bufferedMessage);
			sendMessage(archive_queue, txtMsg);

			this.moveOriginalMessageToArchive(TID);

		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.moveOriginalMessageToArchive() :  "
							+ wip_queue_name + '/' + archive_queue_name
							+ ",CorrelationID:" + TID + "," + "Error:"
							+ je.toString() + ",ErrorCode:"
							+ je.getErrorCode() + ",LinkedException:"
							+ je.getLinkedException());
		}
	}

	/**
	 * removeMessage() removes the TextMessage corresponding to the TID from the
	 * given queue
	 */

	public void removeMessage(Queue queue, String TID) throws JMSException,
			Exception {

		try {
			queue.getQueueName();
			// The received message is discarded, so it leaves the queue when the session commits;
			// if none arrives within the receive timeout, nothing happens and no error is raised.
			receiveMessage(queue, TID);

		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.removeMessage() : "
					+ archive_queue_name + ",CorrelationID:" + TID + ","
					+ "Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Copies every browsed event message into a Vector so the returned enumeration no longer
	 * depends on the browser, which is closed afterwards. The messages stay on the queue.
	 */
	public Enumeration getEventMessageEnum() throws JMSException, Exception {
		Enumeration enumText = null;
		try {
			QueueBrowser browser = session.createBrowser(event_queue);

			Enumeration browsed = (Enumeration) browser.getEnumeration();
			Vector messages = new Vector();
			while (browsed.hasMoreElements()) {
				messages.add(browsed.nextElement());
			}
			enumText = messages.elements();

			browser.close();

		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.getEventMessageEnum() : "
							+ event_queue_name + ",Error:" + je.toString()
							+ ",ErrorCode:" + je.getErrorCode()
							+ ",LinkedException:"
							+ je.getLinkedException());
		}

		return enumText;

	}

	/**
	 * Steps run in a fixed order: check config, parse the port, get the factory, connect, start,
	 * open the session, resolve the queues. A port of "1414" becomes Integer 1414, a port of "abc"
	 * raises an Exception, and an empty port passes null.
	 */
	public void createSession() throws Exception {
		checkConfigProperties();
		// Optional port of the queue manager
		Integer pi_mq_port = null;
		if (mq_port != null && (!mq_port.equals(""))) {
			try {
				pi_mq_port = new Integer(mq_port);
			} catch (java.lang.NumberFormatException nfe) {
				throw new Exception(SapConnectorUtil
						.generateMessage(23049, 6,
								"MQServerSessionManager.createSession",
								"SAPtid_MQPort", nfe.toString(), null));
			}
		}

		try {
			queueConnectionFactory = getQueueConnectionFactory(queue_manager,
					queue_manager_host, mq_channel, pi_mq_port);
			// It means that we are working in local bindings
			// No host name is specified
			if (queue_manager_host == null
					|| queue_manager_host.trim().equals("")) {
				SapConnectorUtil.traceMessage(
						2, 30005, 5,
						"MQServerSessionManager", null, null, null);
				queueConnection = queueConnectionFactory
						.createQueueConnection();
			}
			// A remote MQ Server connection is configured
			else {
				if (queue_manager_login == null
						|| queue_manager_login.trim().equals("")) {
					// This Exception is caught by the general catch below, which logs it, closes
					// any connection and wraps its text again.
					throw new Exception(SapConnectorUtil
							.generateMessage(30008, 6,
									"MQServerSessionManager.createSession",
									queue_manager_host, null, null));
				} else {
					SapConnectorUtil.traceMessage(
							2, 30004, 5,
							"MQServerSessionManager", queue_manager, null, null);
					queueConnection = queueConnectionFactory
							.createQueueConnection(queue_manager_login,
									queue_manager_password);
				}
			}
			// The connection is started before any consumer is created, since consumers receive no
			// messages from a stopped connection.
			queueConnection.start();

			// true makes the session transacted: sends and receives stay pending until commit,
			// which is what the receive-then-resend methods rely on.
			session = queueConnection.createQueueSession(true, ackMode);

			wip_queue = session.createQueue(wip_queue_name);
			event_queue = session.createQueue(event_queue_name);
			archive_queue = session.createQueue(archive_queue_name);

		} catch (JMSException jmse) {
			// Logs the JMS error and, when present, its error code and linked exception, then
			// stops and closes any half-opened connection and sets it to null before rethrowing.
			SapConnectorUtil.logMessage(30001, 6,
					"MQServerSessionManager", jmse.toString(), null, null);
			java.lang.Exception linked_exception = jmse.getLinkedException();
			String jmse_errorCode = jmse.getErrorCode();
			if (linked_exception != null) {
				SapConnectorUtil.logMessage(30002, 6,
						"MQServerSessionManager", jmse_errorCode,
						linked_exception.toString(), null);
			}
			if (queueConnection != null) {
				try {
					queueConnection.stop();

					queueConnection.close();
					queueConnection = null;
				} catch (JMSException jmse2) {
					SapConnectorUtil.logMessage(30003, 6,
							"MQServerSessionManager", jmse2.toString(), null, null);
				}
			}
			throw new Exception(
					"MQServerSessionManager.createSession() : " + jmse);
		} catch (java.lang.Exception e) {
			SapConnectorUtil.logMessage(30001, 6,
					"MQServerSessionManager", e.toString(), null, null);
			if (queueConnection != null) {
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				} catch (JMSException jmse2) {

					SapConnectorUtil.logMessage(30003, 6,
							"MQServerSessionManager", jmse2.toString(), null, null);
				}
			}
			throw new Exception("MQServerSessionManager.createSession() : "
					+ e.toString());
		}

	}

	/**
	 * Queue manager, wip queue and event queue are required and raise an Exception when null or
	 * empty; a missing archive queue name is only logged, and createSession goes on.
	 */
	private void checkConfigProperties() throws Exception {
		if (queue_manager == null || queue_manager.equals("")) {
			throw new Exception(SapConnectorUtil.generateMessage(23049, 6,
					"MQServerSessionManager.checkConfigProperties()",
					"SAPtid_QueueManager", queue_manager, null));
		}

		if (wip_queue_name == null || wip_queue_name.equals("")) {
			throw new Exception(SapConnectorUtil.generateMessage(23049, 6,
					"MQServerSessionManager.checkConfigProperties()",
					"SAPALE_Wip_Queue", wip_queue_name, null));
		}

		if (event_queue_name == null || event_queue_name.equals("")) {
			throw new Exception(SapConnectorUtil.generateMessage(23049, 6,
					"MQServerSessionManager.checkConfigProperties()",
					"SAPALE_Event_Queue", event_queue_name, null));
		}

		if (archive_queue_name == null || archive_queue_name.equals("")) {
			SapConnectorUtil.logMessage(23049, 6,
					"MQServerSessionManager.checkConfigProperties()",
					"SAPALE_Archive_Queue", archive_queue_name, null);
		}
	}

	/**
	 * getWipQueue() returns the Queue instance, which represents the Wip
	 * queue of the MQ Manager
	 */
	public Queue getWipQueue() {
		return wip_queue;
	}

	public Queue getEventQueue() {
		return event_queue;
	}

	public Queue getArchiveQueue() {
		return archive_queue;
	}

	/**
	 * Commits every pending send and receive of the shared session, completing the methods that do
	 * not commit themselves.
	 */
	public void commit() throws JMSException, Exception {
		try {
			session.commit();
		} catch (JMSException je) {
			throw new Exception("MQServerSessionManager.commit() : "
					+ ",Error:" + je.toString() + ",ErrorCode:"
					+ je.getErrorCode() + ",LinkedException:"
					+ je.getLinkedException());
		}
	}

	/**
	 * Returns the JMSRedelivered flag; the correlation ID is read only so it can appear in the
	 * error text.
	 */
	boolean checkRedelivered(Message msg) throws JMSException, Exception {
		String correlationID = null;
		try {
			correlationID = msg.getJMSCorrelationID();
			return msg.getJMSRedelivered();
		} catch (JMSException je) {
			throw new Exception(
					"MQServerSessionManager.checkRedelivered() :" + ",CorrelationID:"
							+ correlationID + ",Error:" + je.toString() + ","
							+ "ErrorCode:" + je.getErrorCode()
							+ ",LinkedException:"
							+ je.getLinkedException());
		}
	}

	/**
	 * Closing the connection also closes its session; called before createSession, the null
	 * connection causes an exception that is wrapped like any other.
	 */
	public void stopSession() throws Exception {
		try {
			queueConnection.stop();
			queueConnection.close();
			queueConnection = null;

		} catch (java.lang.Exception e) {
			throw new Exception("MQServerSessionManager.stopSession() : "
					+ e.toString());
		}
	}

	/**
	 * Delegates factory creation to a new MQConnectionFactory instance with the given queue
	 * manager, host, channel and optional port.
	 */
	public static QueueConnectionFactory getQueueConnectionFactory(
			String queueManagerName, String hostName, String channelName,
			Integer mq_port) throws Exception {
		QueueConnectionFactory queueConnectionFactory = null;
		MQConnectionFactory mcf = new MQConnectionFactory();
		queueConnectionFactory = mcf.getQueueConnectionFactory(
				queueManagerName, hostName, channelName, mq_port);
		return queueConnectionFactory;
	}

	/**
	 * Loads the named class and invokes its public getQueueConnectionFactory(String, String,
	 * String, Integer) with the Class object as target, which works only if that method is static;
	 * the result is cast to QueueConnectionFactory.
	 */
	public static QueueConnectionFactory getQueueConnectionFactory(
			String class_name, String queueManagerName, String hostName,
			String channelName, Integer mq_port) throws Exception {
		Class mqcfClass = Class.forName(class_name);
		Method getQueueConnectionFactory = null;

		Class[] paramClass = new Class[] {
				Class.forName("java.lang.String"),
				Class.forName("java.lang.String"),
				Class.forName("java.lang.String"),
				Class.forName("java.lang.Integer") };

		getQueueConnectionFactory = mqcfClass.getMethod(
				"getQueueConnectionFactory", paramClass);
		Object[] args = new Object[] { queueManagerName, hostName, channelName,
				mq_port };

		return (QueueConnectionFactory) getQueueConnectionFactory.invoke(
				mqcfClass, args);

	}

}
