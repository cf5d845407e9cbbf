package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.ibm.adapters.resourcecache.ICacheObjectBuilderDelegate;

import javax.jms.JMSException;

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
		for (int i = 0; i < size; i++)
			objs[i] = connMgr.createSession(false);
		return objs;
	}
}
