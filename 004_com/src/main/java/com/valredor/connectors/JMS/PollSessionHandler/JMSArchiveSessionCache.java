/*
 * Keeps a pool of transacted JMS sessions for archiving, each able to cache message producers
 * keyed by destination name. initialize stores the connector's managers and the session count in
 * static fields, builds the single instance, creates the thread-local, and then warms the sessions
 * by creating producers for the configured error, archive, unsubscribed and in-progress
 * destinations. A thread calls getArchiveSession first, which records its resource in the
 * thread-local. It then calls getMessageProducer and returnMessageProducer against that resource,
 * and returnArchiveSession last.
 */
package com.valredor.connectors.JMS.PollSessionHandler;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectionManager;
import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.BasePropertyManager;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.WrapperUtil;
import com.ibm.adapters.resourcecache.Capability;
import com.ibm.adapters.resourcecache.CapabilityList;
import com.ibm.adapters.resourcecache.ICapability;
import com.ibm.adapters.resourcecache.ICapabilityList;
import com.ibm.adapters.resourcecache.IResource;
import com.ibm.adapters.resourcecache.Resource;
import com.ibm.adapters.resourcecache.ResourceCache;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class JMSArchiveSessionCache extends ResourceCache {

  public static final String copyright = "(C) Copyright Acme Vendor 2005.";

  /**
   * These static fields stay null until initialize assigns them.
   */
  protected static BaseConnectionManager connMgr = null;
  protected static BasePropertyManager propMgr = null;
  protected static BaseConnectorAgent connectorAgent = null;
  protected static ThreadLocal jmsArchiveResource = null;	
  private static JMSArchiveSessionCache singletonSC = null;

  private static final String traceID = "JMSArchiveSessionCache";
  /**
   * Read by the constructor as the pool size, so initialize must assign it before constructing the
   * instance.
   */
  private static int archiveSessionCount = 0;

  /**
   * forPoll false makes the delegate build transacted sessions; the third super argument is false,
   * the value JMSSessionCache passes when EnableMessageProducerCache is "true".
   */
  private JMSArchiveSessionCache(BaseConnectorAgent connectorAgent)
      throws Exception {
    super(archiveSessionCount,
          new JMSPollSessionBuilderDelegate(connectorAgent.
                                            getConnectionManager(),
                                            false), false);

    // Trace-only: reports how many sessions the pool actually holds.
    StringBuffer sb = new StringBuffer();
    if (JavaConnectorUtil.isTraceEnabled(5) == true) {
      sb.setLength(0);
      sb.append(traceID).append(" Obtained resources for archive ").
          append(resources.length);
      JavaConnectorUtil.traceWrite(5, sb.toString());
    }
  }

  /**
   * Returns null until initialize has run.
   */
  protected static JMSArchiveSessionCache getInstance() {
    WrapperUtil.traceEnter(traceID, "getInstance");
    WrapperUtil.traceExit(traceID, "getInstance");
    return singletonSC;
  }

  protected static void initialize(BaseConnectorAgent connectorAgent,
                                   int archiveSessionCount) throws Exception {
    WrapperUtil.traceEnter(traceID, "initialize");
    // Order matters: the static fields come before construction, because the constructor reads
    // archiveSessionCount. The thread-local comes before initializeResources, because
    // initArchiveSenders records and reads the current resource through it.
    propMgr = connectorAgent.getPropertyManager();
    connMgr = connectorAgent.getConnectionManager();
    JMSArchiveSessionCache.connectorAgent = connectorAgent;
    JMSArchiveSessionCache.archiveSessionCount = archiveSessionCount;

    singletonSC = new JMSArchiveSessionCache(connectorAgent);
    jmsArchiveResource = new ThreadLocal();

    initializeResources(singletonSC);
    WrapperUtil.traceExit(traceID, "initialize");
  }

  private static void initializeResources(JMSArchiveSessionCache sessionCache) throws
      ConfigurationException,
      UnrecoverableProcessingException {
    // Initialize the Archive sessions
    sessionCache.initArchiveSenders(archiveSessionCount);
  }

    /**
     * Each of archiveSessionCount passes takes a session, gets and returns a producer for each
     * configured destination, then returns the session. Example: a count of 2 with only
     * ErrorDestination and ArchiveDestination set gives four getMessageProducer calls and two "not
     * configured" trace lines per pass. Any JMSException ends the loop as a
     * ConfigurationException.
     */
    protected void initArchiveSenders(int archiveSessionCount) throws
    ConfigurationException, UnrecoverableProcessingException {

    // initialize the sessions for archiving
    String destName = null;
    // srcDestName holds the property name of the destination being set up, so the failure message
    // can report both name and value.
    String srcDestName=null;
    MessageProducer mProd = null;
    String errMsg;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < archiveSessionCount; ++i) {
      try {
        // getter creates and returns session on demand
        getArchiveSession();
      } catch (JMSException ex1) {
        // A session that cannot be obtained stops initialization; the message includes the
        // connection description and the linked exception.
        errMsg = WrapperUtil.generateMsg(31002,
                                         6,
                                         JavaConnectorUtil.
                                         CONNECTOR_MESSAGE_FILE, new String[] {BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()), 
                                         ex1.getMessage(), 
                                         ""+ex1.getLinkedException()});
        JavaConnectorUtil.logMsg(traceID + ":" + errMsg, 6);
        throw new ConfigurationException(errMsg);
      }
      // Now that we have the session, create the message producers
      try {
          // A null property skips that destination; returning the producer right away leaves it
          // open when cached, stored as a capability on this session for later use.
          destName = connectorAgent.getPropertyManager().getProperty("ErrorDestination");
          if (destName != null ){
          srcDestName = "ErrorDestination";
            mProd = getMessageProducer(destName); // for error destination
          returnMessageProducer(mProd); }
          else
          {if (JavaConnectorUtil.isTraceEnabled(5) == true) {
            sb.setLength(0);
            sb.append(traceID).append(
                "No error destination configured. ");
            JavaConnectorUtil.traceWrite(5, sb.toString());
          }
        }
        
        destName = connectorAgent.getPropertyManager().getProperty("ArchiveDestination");
        if (destName != null ){
                srcDestName = "ArchiveDestination";
            mProd = getMessageProducer(destName); // for archive destination
            returnMessageProducer(mProd); }
        else
        {if (JavaConnectorUtil.isTraceEnabled(5) == true) {
              sb.setLength(0);
              sb.append(traceID).append(
                  "No archive destination configured. ");
              JavaConnectorUtil.traceWrite(5, sb.toString());
            }
        }
        
      destName = connectorAgent.getPropertyManager().getProperty("UnsubscribedDestination");
              if (destName != null ){
                srcDestName = "UnsubscribedDestination";
                        mProd = getMessageProducer(destName); // for unsubscribed destination
                       returnMessageProducer(mProd); }
                  else
          {if (JavaConnectorUtil.isTraceEnabled(5) == true) {
              sb.setLength(0);
              sb.append(traceID).append(
                  "No unsubscribed destination configured. ");
              JavaConnectorUtil.traceWrite(5, sb.toString());
            }
        }
        
      destName = connectorAgent.getPropertyManager().getProperty("InProgressDestination");
              if (destName != null ){
                srcDestName = "InProgressDestination";
                        mProd = getMessageProducer(destName); // for in progress destination
                       returnMessageProducer(mProd); }
                  else
          {if (JavaConnectorUtil.isTraceEnabled(5) == true) {
              sb.setLength(0);
              sb.append(traceID).append(
                  "No in progress destination configured. ");
              JavaConnectorUtil.traceWrite(5, sb.toString());
            }
            }
    } catch (JMSException ex) {
        errMsg = WrapperUtil.generateMsg(22013, 6,
                                         JavaConnectorUtil.
                                         CONNECTOR_MESSAGE_FILE,
                                         new String[] {destName, srcDestName, BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()), ex.getMessage(), ""+ex.getLinkedException()});
        JavaConnectorUtil.logMsg(traceID + ":" + errMsg, 6);
        // The session is returned before rethrowing so the thread-local is cleared; a failure
        // there is only logged so the original error is what surfaces.
        try {
          returnArchiveSession();
        } catch (JMSException ex2) {
          JavaConnectorUtil.logMsg(traceID + ":" + ex2.getMessage(), 6);
        }
        throw new ConfigurationException(errMsg);
      }

      // return the session to the cache, or close it if it is not cached
      try {
        // Returning the session after every pass clears the thread-local, so the next pass's
        // getArchiveSession records its own resource.
        returnArchiveSession();
      } catch (JMSException ex3) {
        errMsg = WrapperUtil.generateMsg(40013, 6,
                                         JavaConnectorUtil.
                                         CONNECTOR_MESSAGE_FILE,
                                         new String[] {ex3.getMessage(), ""+ex3.getLinkedException()});
        JavaConnectorUtil.logMsg(traceID + ":" + errMsg, 6);
        throw new ConfigurationException(errMsg);
      }
    }
  }

  /**
   * Unlike JMSSessionCache.getSession, there is no lookup by key. It uses the least capable pooled
   * resource, and falls back to a new transacted session outside the pool when the pool is empty
   * or hands out nothing.
   */
  protected Session getArchiveSession() throws JMSException {

    Session retrievedSession;
    IResource resource;

    if (noSessionCache()) {
      retrievedSession = connMgr.createSession(true);
      resource = new Resource(retrievedSession, null);
      if (JavaConnectorUtil.isTraceEnabled(5) == true) {
        JavaConnectorUtil.traceWrite(5, traceID + ":" +
                                     WrapperUtil.generateMsg(31004, 1,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null));
      }
    } else {
      if (JavaConnectorUtil.isTraceEnabled(5) == true) {
        JavaConnectorUtil.traceWrite(5, traceID + ":" +
                                     WrapperUtil.generateMsg(31005, 1,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null));
      }
      resource = getLeastCapableResource();
      if (resource == null) {
        if (JavaConnectorUtil.isTraceEnabled(5) == true) {
          JavaConnectorUtil.traceWrite(5, traceID + ":" +
                                       WrapperUtil.generateMsg(31006, 1,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null));
        }
        retrievedSession = connMgr.createSession(true);
        resource = new Resource(retrievedSession, null);
      }
    }
    retrievedSession = (Session) resource.getContainedResource();
    // Recorded for this thread; each call must be matched by returnArchiveSession on the same
    // thread.
    jmsArchiveResource.set(resource);
    return retrievedSession;
  }

  protected MessageProducer getMessageProducer(String destName) throws
      JMSException,
      UnrecoverableProcessingException {

    MessageProducer mc = null;
    // Precondition: getArchiveSession ran earlier on this thread; otherwise resource is null and
    // the next line throws NullPointerException.
    IResource resource = (IResource) jmsArchiveResource.get();
    ICapabilityList capList = resource.getCapabilities();
    Session s = (Session) resource.getContainedResource();

    // In these cases a new producer is made on every call, and returnMessageProducer closes it
    // again.
    if (noSessionCache() || resourceNotInCache(resource) ||
        noMessageProducerCache()) {
      mc = connMgr.createProducer(s, destName);
    } else {
      if (JavaConnectorUtil.isTraceEnabled(5) == true) {
        JavaConnectorUtil.traceWrite(5, traceID + ":" +
                                     WrapperUtil.generateMsg(31007, 1,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {destName}));
      }
      // Keyed by destination name, so a second request for the same name on the same pooled
      // session returns the producer created during warm-up.
      if (capList.hasCapability(destName)) {
          ICapability cap = capList.getCapability(destName);
          mc = (MessageProducer) cap.getProvider();
      } else {
        if (JavaConnectorUtil.isTraceEnabled(5) == true) {
          JavaConnectorUtil.traceWrite(5, traceID + ":" +
                                       WrapperUtil.generateMsg(31008, 1,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {destName}));
        }
          mc = connMgr.createProducer(s, destName);
          capList.insert(new Capability(destName, mc));
        
      } 

    }
    return mc;
  }

  protected void returnArchiveSession() throws JMSException {

    IResource resource = (IResource) jmsArchiveResource.get();
    jmsArchiveResource.set(null);
    Session s;

    // Pooled resources, and a null one, go to returnResource; only sessions made outside the pool
    // are closed.
    if ((!noSessionCache() && !resourceNotInCache(resource)) || resource == null) {
      returnResource(resource);
    } else {
      s = (Session) resource.getContainedResource();
      s.close();
    }
  }

  protected void returnMessageProducer(MessageProducer mc) throws
      JMSException {

    IResource resource = (IResource) jmsArchiveResource.get();

    // Cached producers stay open for reuse; a null mc is ignored.
    if ( (noMessageProducerCache() || resourceNotInCache(resource)) &&
        (mc != null)) {
      mc.close();
    }
  }

  /**
   * True when initialize was given an archiveSessionCount of zero, so every archive session is
   * created and closed per use.
   */
  protected boolean noSessionCache() {
    if (resources.length == 0)
      return true;
    return false;
  }

  protected boolean noMessageProducerCache() {
    return simpleCache;
  }

  protected void closeAllSessionsAndMessageProducers() throws JMSException {

    WrapperUtil.traceEnter(traceID,
                           "closeAllSessionsAndMessageProducers");
    Session s;
    MessageProducer mc;
    for (int i = 0; i < resources.length; i++) {
      if (!noSessionCache()) {
        s = (Session) resources[i].getContainedResource();
        if (!noMessageProducerCache()) {
          CapabilityList capList = (CapabilityList) resources[i].
              getCapabilities();
          ICapability[] capArray = capList.getCapabilityArray();
          // The capability count is read once, before any producer is closed.
          int size = capList.size();
          for (int j = 0; j < size; j++) {
            // Checked before the cast: a non-producer capability throws here, stopping the loop
            // and leaving later producers and sessions open.
            if (!(capArray[j].getProvider() instanceof MessageProducer)) {
              String errorMsg = WrapperUtil.generateMsg(40001, 6,
                  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
              JavaConnectorUtil.logMsg(traceID + ":" +
                                       errorMsg, 6);
              throw new JMSException(errorMsg);
            }

            mc = (MessageProducer) capArray[j].getProvider();
            mc.close();
          }
        }
        s.close();
      }
    }
    WrapperUtil.traceExit(traceID,
                          "closeAllSessionsAndMessageConsumersProducers");
  }


}
