/*
 * Builds the sessions that fill a resource-cache pool: buildArray returns size sessions,
 * non-transacted when forPoll is true and transacted otherwise, and closes any it already created
 * if a later creation fails.
 */
package com.valredor.connectors.JMS.PollSessionHandler;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectionManager;
import com.valredor.connectors.JMS.JMSSessionBuilderDelegate;
import com.valredor.connectors.JMS.WrapperUtil;
import com.ibm.adapters.resourcecache.ICacheObjectBuilderDelegate;

import javax.jms.JMSException;

public class JMSPollSessionBuilderDelegate implements ICacheObjectBuilderDelegate{

	public static final String copyright = "(C) Copyright Acme Vendor 2005.";
	protected BaseConnectionManager connMgr;
  protected boolean forPoll = false;
	
	protected static final String traceID = "JMSPollSessionBuilderDelegate";
	
  public JMSPollSessionBuilderDelegate(BaseConnectionManager connMgr,
                                       boolean forPoll) {
		this.connMgr = connMgr;
    this.forPoll = forPoll;
	}
	
	public Object[] buildArray(int size) throws JMSException{
    Object[] objs = new Object[size];
    // Checked before any session is created, so nothing needs closing on this path.
    if (connMgr == null) {
      String msgErr = WrapperUtil.generateMsg(40004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
      JavaConnectorUtil.logMsg(traceID + ":" + msgErr, 6);
      throw new JMSException(msgErr);
    }
    
    // poll sessions are non-transacted, archive sessions are transacted
    boolean built = false;
    // A size of zero skips both loops and returns an empty array.
    try {
      if (forPoll == true) {
        for (int i = 0; i < size; i++)
          objs[i] = connMgr.createSession(false);
      } else {
        for (int i = 0; i < size; i++)
          objs[i] = connMgr.createSession(true);
      }
      // Set only once every slot is filled; on an exception the finally block closes the partial
      // array, whose later slots are still null, and the exception still propagates.
      built = true;
    } finally {
      if (!built)
        JMSSessionBuilderDelegate.closeSessions(objs);
    }
    
		return objs;
	}
	
}
