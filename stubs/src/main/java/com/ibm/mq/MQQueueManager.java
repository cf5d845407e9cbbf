// Stand-in for the MQ client's queue manager connection: a connection to the queue manager's
// embedded broker (see QueueManagerBrokers), with one unit of work for syncpoint gets and puts.
package com.ibm.mq;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

public class MQQueueManager extends MQManagedObject {

	QueueConnection connection;
	/** Gets and puts under syncpoint, committed or backed out together. */
	QueueSession syncpoint;
	/** Gets and puts outside syncpoint, done at once. */
	QueueSession immediate;

	/** The environment's settings name no network here: the queue manager is of this process. */
	public MQQueueManager(String queueManagerName, Hashtable environment) throws MQException {
		this(queueManagerName);
	}

	public MQQueueManager(String queueManagerName) throws MQException {
		name = QueueManagerBrokers.brokerName(queueManagerName);
		MQEnvironment.trace(this, "connect");
		try {
			connection = QueueManagerBrokers.factory(queueManagerName).createQueueConnection();
			connection.start();
			syncpoint = connection.createQueueSession(true, Session.SESSION_TRANSACTED);
			immediate = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_Q_MGR_NOT_AVAILABLE, this, e);
		}
	}

	public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		return new MQQueue(this, queueName, openOptions);
	}

	public void commit() throws MQException {
		MQEnvironment.trace(this, "commit");
		try {
			syncpoint.commit();
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_CONNECTION_BROKEN, this, e);
		}
	}

	public void backout() throws MQException {
		MQEnvironment.trace(this, "backout");
		try {
			syncpoint.rollback();
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_CONNECTION_BROKEN, this, e);
		}
	}

	/** Ends the connection; a unit of work still open is backed out. */
	public void disconnect() throws MQException {
		try {
			if (isOpen) {
				connection.close();
			}
			isOpen = false;
		} catch (JMSException e) {
			throw MQException.of(MQException.MQRC_CONNECTION_BROKEN, this, e);
		}
	}

	public void close() throws MQException {
		disconnect();
	}

	public String toString() {
		return name;
	}
}
