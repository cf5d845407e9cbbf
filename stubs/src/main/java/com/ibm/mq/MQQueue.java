// Stand-in for the MQ client's queue: put, get (wait, match by message or correlation id), depth,
// each a broker operation on the queue of the same name. A message's descriptor fields travel as
// JMS headers and JMS_IBM_* properties, so that JMS clients of the same queues read them too.
package com.ibm.mq;

import java.util.Arrays;
import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

public class MQQueue extends MQManagedObject {

	private static final String MSG_ID = "JMS_IBM_MQMD_MsgId";

	public MQQueueManager connectionReference;
	public int openOptions;

	MQQueue(MQQueueManager queueManager, String queueName, int openOptions) throws MQException {
		this.connectionReference = queueManager;
		this.name = queueName.trim();
		this.openOptions = openOptions;
		if (!queueManager.isOpen) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_HANDLE_NOT_AVAILABLE, this);
		}
	}

	public void put(MQMessage message) throws MQException {
		put(message, new MQPutMessageOptions());
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		check(MQC.MQOO_OUTPUT, MQException.MQRC_NOT_OPEN_FOR_OUTPUT);
		MQEnvironment.trace(this, "put, options " + pmo.options);
		QueueSession session = (pmo.options & MQC.MQPMO_SYNCPOINT) != 0 ? connectionReference.syncpoint
				: connectionReference.immediate;
		if ((pmo.options & MQC.MQPMO_NEW_MSG_ID) != 0 || Arrays.equals(message.messageId, MQC.MQMI_NONE)) {
			message.messageId = new byte[24];
			System.arraycopy(java.util.UUID.randomUUID().toString().replace("-", "").getBytes(), 0, message.messageId, 0, 24);
		}
		try {
			Message m;
			if (MQC.MQFMT_STRING.equals(message.format)) {
				m = session.createTextMessage(new String(message.getData(), message.charset()));
			} else {
				BytesMessage b = session.createBytesMessage();
				b.writeBytes(message.getData());
				m = b;
			}
			m.setStringProperty(MSG_ID, toId(message.messageId));
			if (!Arrays.equals(message.correlationId, MQC.MQCI_NONE)) {
				m.setJMSCorrelationID(toId(message.correlationId));
			}
			if (message.replyToQueueName.trim().length() > 0) {
				m.setJMSReplyTo(session.createQueue(message.replyToQueueName.trim()));
			}
			m.setStringProperty("JMS_IBM_MQMD_ReplyToQMgr", message.replyToQueueManagerName.trim());
			m.setStringProperty("JMS_IBM_MQMD_UserIdentifier", message.userId);
			m.setStringProperty("JMS_IBM_Format", message.format);
			m.setIntProperty("JMS_IBM_MsgType", message.messageType);
			m.setIntProperty("JMS_IBM_MQMD_Report", message.report);
			m.setIntProperty("JMS_IBM_Feedback", message.feedback);
			m.setIntProperty("JMS_IBM_Character_Set", message.characterSet);
			m.setIntProperty("JMS_IBM_Encoding", message.encoding);
			MessageProducer producer = session.createProducer(session.createQueue(name));
			producer.send(m, DeliveryMode.PERSISTENT, Math.max(0, Math.min(9, message.priority)),
					message.expiry > 0 ? message.expiry * 100L : 0L);
			producer.close();
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_CONNECTION_BROKEN, this, e);
		}
	}

	public void get(MQMessage message) throws MQException {
		get(message, new MQGetMessageOptions());
	}

	/**
	 * Takes the next message, matching the message's id and correlation id where the match options
	 * ask and they are not none; with MQGMO_WAIT it waits up to waitInterval. None there gives
	 * MQRC_NO_MSG_AVAILABLE.
	 */
	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
		check(MQC.MQOO_INPUT_SHARED, MQException.MQRC_NOT_OPEN_FOR_INPUT);
		MQEnvironment.trace(this, "get, options " + gmo.options + ", wait " + gmo.waitInterval);
		QueueSession session = (gmo.options & MQC.MQGMO_SYNCPOINT) != 0 ? connectionReference.syncpoint
				: connectionReference.immediate;
		String selector = null;
		if ((gmo.matchOptions & MQC.MQMO_MATCH_MSG_ID) != 0 && !Arrays.equals(message.messageId, MQC.MQMI_NONE)) {
			selector = MSG_ID + " = '" + toId(message.messageId) + "'";
		}
		if ((gmo.matchOptions & MQC.MQMO_MATCH_CORREL_ID) != 0 && !Arrays.equals(message.correlationId, MQC.MQCI_NONE)) {
			String text = new String(message.correlationId).replaceAll("\u0000+$", "").replace("'", "''");
			selector = (selector == null ? "" : selector + " AND ") + "(JMSCorrelationID = '"
					+ toId(message.correlationId) + "' OR JMSCorrelationID = '" + text + "')";
		}
		Message m;
		try {
			MessageConsumer consumer = session.createConsumer(session.createQueue(name), selector);
			if ((gmo.options & MQC.MQGMO_WAIT) == 0) {
				m = consumer.receiveNoWait();
			} else {
				m = gmo.waitInterval < 0 ? consumer.receive() : consumer.receive(Math.max(1, gmo.waitInterval));
			}
			consumer.close();
			if (m != null) {
				read(m, message);
			}
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_CONNECTION_BROKEN, this, e);
		}
		if (m == null) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_NO_MSG_AVAILABLE, this);
		}
	}

	private void read(Message m, MQMessage message) throws JMSException {
		message.messageId = m.propertyExists(MSG_ID) ? fromId(m.getStringProperty(MSG_ID)) : fromId(m.getJMSMessageID());
		message.correlationId = m.getJMSCorrelationID() == null ? MQC.MQCI_NONE.clone() : fromId(m.getJMSCorrelationID());
		message.replyToQueueName = m.getJMSReplyTo() instanceof Queue ? ((Queue) m.getJMSReplyTo()).getQueueName() : "";
		message.replyToQueueManagerName = m.propertyExists("JMS_IBM_MQMD_ReplyToQMgr")
				? m.getStringProperty("JMS_IBM_MQMD_ReplyToQMgr") : connectionReference.name;
		message.userId = m.propertyExists("JMS_IBM_MQMD_UserIdentifier") ? m.getStringProperty("JMS_IBM_MQMD_UserIdentifier") : "";
		message.format = m.propertyExists("JMS_IBM_Format") ? m.getStringProperty("JMS_IBM_Format")
				: m instanceof TextMessage ? MQC.MQFMT_STRING : MQC.MQFMT_NONE;
		message.messageType = m.propertyExists("JMS_IBM_MsgType") ? m.getIntProperty("JMS_IBM_MsgType")
				: m.getJMSReplyTo() != null ? MQC.MQMT_REQUEST : MQC.MQMT_DATAGRAM;
		message.report = m.propertyExists("JMS_IBM_MQMD_Report") ? m.getIntProperty("JMS_IBM_MQMD_Report") : 0;
		message.feedback = m.propertyExists("JMS_IBM_Feedback") ? m.getIntProperty("JMS_IBM_Feedback") : 0;
		message.characterSet = m.propertyExists("JMS_IBM_Character_Set") ? m.getIntProperty("JMS_IBM_Character_Set") : 1208;
		message.encoding = m.propertyExists("JMS_IBM_Encoding") ? m.getIntProperty("JMS_IBM_Encoding") : 273;
		message.priority = m.getJMSPriority();
		if (m instanceof TextMessage) {
			message.setData(((TextMessage) m).getText().getBytes(message.charset()));
		} else if (m instanceof BytesMessage) {
			byte[] bytes = new byte[(int) ((BytesMessage) m).getBodyLength()];
			((BytesMessage) m).readBytes(bytes);
			message.setData(bytes);
		} else {
			message.setData(new byte[0]);
		}
	}

	/** The messages on the queue, those of open units of work left out. */
	public int getCurrentDepth() throws MQException {
		check(MQC.MQOO_INQUIRE, MQException.MQRC_NOT_OPEN_FOR_INQUIRE);
		try {
			QueueBrowser browser = connectionReference.immediate.createBrowser(connectionReference.immediate.createQueue(name));
			int depth = 0;
			for (Enumeration e = browser.getEnumeration(); e.hasMoreElements(); e.nextElement()) {
				depth++;
			}
			browser.close();
			return depth;
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_CONNECTION_BROKEN, this, e);
		}
	}

	private void check(int option, int reason) throws MQException {
		if (!isOpen || !connectionReference.isOpen) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_HANDLE_NOT_AVAILABLE, this);
		}
		if ((openOptions & option) == 0) {
			throw new MQException(MQC.MQCC_FAILED, reason, this);
		}
	}

	/** A 24-byte id as JMS writes it: "ID:" and 48 hex digits; a shorter id is padded with zeros, as a put does. */
	static String toId(byte[] id) {
		StringBuilder s = new StringBuilder("ID:");
		for (byte b : Arrays.copyOf(id, 24)) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	/** The 24-byte id of a JMS id: hex after "ID:", else the text's last 24 bytes, or all padded with zeros. */
	static byte[] fromId(String id) {
		if (id.matches("ID:[0-9a-fA-F]{48}")) {
			byte[] bytes = new byte[24];
			for (int i = 0; i < 24; i++) {
				bytes[i] = (byte) Integer.parseInt(id.substring(3 + 2 * i, 5 + 2 * i), 16);
			}
			return bytes;
		}
		byte[] text = id.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return text.length > 24 ? Arrays.copyOfRange(text, text.length - 24, text.length) : Arrays.copyOf(text, 24);
	}

	public String toString() {
		return name;
	}
}
