/*
 * Creates the array of sessions that the cache asks for, each from the connection manager given at
 * construction. When one creation fails, the sessions already made are closed before the exception
 * leaves buildArray.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.ibm.adapters.resourcecache.ICacheObjectBuilderDelegate;

import javax.jms.JMSException;
import javax.jms.Session;

/**
 * Builds the request sessions that JMSSessionCache pools, on the main connection.
 */
public class JMSSessionBuilderDelegate implements ICacheObjectBuilderDelegate {

	protected BaseConnectionManager connMgr;

	protected static final String traceID = "JMSSessionBuilderDelegate";

	public JMSSessionBuilderDelegate(BaseConnectionManager connMgr) {
		this.connMgr = connMgr;
	}

	public Object[] buildArray(int size) throws JMSException {
		Object[] objs = new Object[size];
		if (connMgr == null) {
			String msgErr = WrapperUtil.generateMsg(40004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + msgErr, 6);
			throw new JMSException(msgErr);
		}
		// The flag becomes true only after every session is created, so the finally block closes a
		// partly filled array when createSession throws, and the exception still propagates.
		boolean built = false;
		try {
			for (int i = 0; i < size; i++)
				objs[i] = connMgr.createSession(false);
			built = true;
		} finally {
			if (!built)
				closeSessions(objs);
		}
		return objs;
	}

	/** Closes the sessions built so far, logging a failure to close one. */
	public static void closeSessions(Object[] objs) {
		for (int i = 0; i < objs.length; i++) {
			// Slots after the failed creation are still null and fail this test, so they are
			// skipped.
			if (objs[i] instanceof Session) {
				try {
					((Session) objs[i]).close();
				} catch (JMSException e) {
					JavaConnectorUtil.logMsg(traceID + ":" + e.getMessage(), 6);
				}
			}
		}
	}
}
