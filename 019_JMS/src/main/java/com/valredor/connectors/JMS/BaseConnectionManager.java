package com.valredor.connectors.JMS;

import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * BaseConnectionManager
 * 
 */
public abstract class BaseConnectionManager {

	/**
	 * Not read by any code in this class.
	 */
	public final static String COPYRIGHT = "(C) Copyright IBM Corp. 1997, 2003.";
	private static final String traceID = "BaseBOHandler";

	/**
	 * reference to the connection
	 */
	protected Connection conn = null;

	protected Connection archiveConn = null;
	/**
	 * Default constructor
	 *  
	 */
	public BaseConnectionManager() {
	}

	/**
	 * Returns null until a subclass assigns conn.
	 */
	public Connection getConnection() {
		return conn;
	}

	/**
	 * Returns a transacted session based on the archival connection if
	 * requested, otherwise on the default connection.
	 * 
	 * @param archival
	 * @return
	 * @throws JMSException
	 */
	public Session createSession(boolean archival) throws JMSException {
		if(archival)
			return createSession(true, Session.AUTO_ACKNOWLEDGE, archiveConn);		
		return createSession(true, Session.AUTO_ACKNOWLEDGE, conn);
	}	
	
	/**
	 * Describes the JMS provider of the given connection.
	 * 
	 * @param conn
	 * @return
	 */
	public static String describeConnection(Connection conn) {
		// With a null connection or no provider name this returns just "JMS Provider". A metadata
		// failure is appended to the text and never thrown.
		StringBuffer sb = new StringBuffer();
		sb.append("JMS Provider");
		if (conn != null)
			try {
				String providerName = conn.getMetaData().getJMSProviderName();
				if (providerName != null) {
					sb.append(" (").append(providerName).append(")");
				}
			} catch (JMSException e) {
				CWConnectorUtil.printStackTrace(e);
				sb.append(" n/a due to an error: ").append(e.getMessage())
						.append(". ").append("" + e.getLinkedException());
			}

		return sb.toString();
	}

	public static String dumpConnection(Connection conn) {
		StringBuffer sb = new StringBuffer();
		sb.append("Connected to the following service provider:");
		try {
			// Metadata errors become part of the returned text, so callers always get a printable
			// description.
			ConnectionMetaData cmd = conn.getMetaData();
			sb.append("\n \"").append(cmd.getJMSProviderName()).append(
					"\" version ");
			sb.append(cmd.getProviderVersion()).append(
					"\n Supports JMS version ").append(cmd.getJMSVersion());
		} catch (JMSException e) {
			CWConnectorUtil.printStackTrace(e);
			sb.append("\n Unable to retrieve information.  Reason: ").append(
					e.getMessage());
			sb.append("" + e.getLinkedException());
		}
		return sb.toString();
	}

	/**
	 * Returns a new queue or topic session on the given connection.
	 * @param transacted
	 * @param acknowledgeMode
	 * @param connectionToUse
	 * @return
	 */
	public Session createSession(boolean transacted, int acknowledgeMode,
			Connection connectionToUse) throws JMSException {
		Session ses = null;
		// Anything that is not a QueueConnection is cast to TopicConnection, so a connection of
		// neither kind throws ClassCastException.
		if (connectionToUse instanceof QueueConnection) {
			QueueConnection qc = (QueueConnection) connectionToUse;
			ses = (Session) qc.createQueueSession(transacted, acknowledgeMode);
		} else {

			TopicConnection tc = (TopicConnection) connectionToUse;
			ses = (Session) tc.createTopicSession(transacted, acknowledgeMode);
		}
		return ses;
	}

	public MessageConsumer createConsumer(Session ses, String destName,
			String filter, boolean durable) throws JMSException {
		// A null destination, for example from a failed JNDI lookup, yields a null consumer rather
		// than an exception.
		Destination d = lookupDestination(destName, ses);
		if (d == null)
			return null;

		return createConsumer(ses, d, filter, durable);
	}

	/**
	 * Returns a consumer associated with the destination specified by the
	 * dest parameter. Note that the destination does NOT have to exist on
	 * the JMS Server, i.e. it may be created programmatically.
	 * 
	 * @return
	 */
	public MessageConsumer createConsumer(Session ses, Destination dest,
			String filter, boolean durable) throws JMSException {
		// created either the QueueReceiver or a TopicSubscriber depending on
		// whether
		// we have a Topic or Queue Connections.
		MessageConsumer c = null;

		// Queue or topic is chosen by the session type, and dest must match it or the cast fails.
		if (ses instanceof QueueSession) {
			QueueSession qs = (QueueSession) ses;
			c = qs.createReceiver((Queue) dest, filter);
		} else {
			TopicSession ts = (TopicSession) ses;
			// A durable subscriber's name comes from the destination name, so the same topic gets
			// the same subscription each time it is opened.
			if (durable) {
				if (filter == null) {
					c = ts.createDurableSubscriber((Topic) dest,
							getDurableSupscriptionID(dest));
				} else {
					// The final false lets this subscriber receive messages published on its own
					// connection.
					c = ts.createDurableSubscriber((Topic) dest, filter,
							getDurableSupscriptionID(dest), false);
				}
			} else {
				if (filter == null) {
					c = ts.createSubscriber((Topic) dest);
				} else {
					c = ts.createSubscriber((Topic) dest, filter, false);
				}

			}
		}
		return c;
	}

	public MessageProducer createProducer(Session ses, String destName)
			throws JMSException {
		// the destination is resolved by the subclass' lookupDestination()
		Destination d = lookupDestination(destName, ses);
		if (d == null)
			return null;

		return createProducer(ses, d);
	}

	/**
	 * Returns a producer associated with the destination specified by the
	 * dest parameter. Note that the destination does NOT have to exist on
	 * the JMS Server, i.e. it may be created programmatically.
	 * 
	 * @return
	 */
	public MessageProducer createProducer(Session ses, Destination dest)
			throws JMSException {
		// created either the QueueSender or a TopicPublisher depending on
		// whether
		// we have a Topic or Queue Connections.
		MessageProducer p = null;

		// As with consumers, dest must be a Queue for a queue session and a Topic otherwise.
		if (ses instanceof QueueSession) {
			p = ((QueueSession) ses).createSender((Queue) dest);
		} else {
			p = ((TopicSession) ses).createPublisher((Topic) dest);
		}
		return p;
	}

	/**
	 * Returns the number of messages in the pointed queue
	 * 
	 * @param ses
	 * @param cons
	 * @return
	 */
	public int getMessageCount(Session ses, MessageConsumer cons)
			throws JMSException {
		int res = 0;
		// A queue can be counted through a browser without removing anything.
		if (cons instanceof QueueReceiver) {
			QueueReceiver reveiver = (QueueReceiver) cons;
			QueueBrowser browser = ((QueueSession) ses)
					.createBrowser(reveiver.getQueue());
			try {
				Enumeration msgs = browser.getEnumeration();
				while (msgs.hasMoreElements()) {
					res++;
					msgs.nextElement();
				}
			} finally {
				browser.close();
			}
		} else {
			// consume the messages to count them, then roll the receipt back
			Message m = cons.receiveNoWait();
			// A topic has no browser, so messages are received until none is waiting. The rollback
			// returns them for redelivery, which works only on a transacted session. The count
			// covers only messages already delivered to this consumer.
			while (m != null) {
				res++;
				m = cons.receiveNoWait();
			}
			ses.rollback();
		}
		return res;
	}

	/**
	 * Publishes/sends the message
	 * 
	 * @param prod
	 * @param m
	 * @throws JMSException
	 */
	public void send(MessageProducer prod, Message m, int delMode,
			int priority, long lifetime) throws JMSException {
		// Only QueueSender and TopicPublisher are supported; any other producer fails the cast.
		if (prod instanceof QueueSender) {
			QueueSender sender = (QueueSender) prod;
			sender.send(m, delMode, priority, lifetime);
		} else {
			TopicPublisher publisher = (TopicPublisher) prod;
			publisher.publish(m, delMode, priority, lifetime);
		}
	}

	/**
	 * Derives the durable subscription name from the destination name. For example, "a:b:c"
	 * becomes "a_b_c". Returns null for a null destination or name.
	 */
	public String getDurableSupscriptionID(Destination dest) {
		String s = null;
		if (dest == null)
			return null;
		s = WrapperUtil.getDestinationName(dest);
		if (s != null) {
			s = s.replace(':', '_');
		}
		return s;
	}

	/**
	 * Unsubscribes the durable subscription of the destination specified by
	 * the destName parameter.
	 * 
	 * @return
	 */
	public void unsubscribe(String destName, Session ses)
			throws JMSException {
		// only needed for topic
		if (ses instanceof QueueSession)
			return;

		Destination d = lookupDestination(destName, ses);
		if (d == null)
			return;

		// This uses the same derivation as createConsumer, so it removes the subscription created
		// there for this destination.
		String sid = getDurableSupscriptionID(d);
		if (sid == null)
			return;

		TopicSession ts = (TopicSession) ses;
		ts.unsubscribe(sid);
	}

	/**
	 * Resolves a name to a Queue or Topic matching the session type. Returns null when the name
	 * cannot be resolved, and callers treat that as "nothing to do".
	 */
	public abstract Destination lookupDestination(String destName, Session ses)
			throws JMSException;

}
