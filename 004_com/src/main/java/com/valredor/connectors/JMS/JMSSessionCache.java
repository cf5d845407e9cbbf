/*
 * Pools JMS sessions for request processing and, optionally, one message producer per key on each
 * pooled session. A thread takes a session with getSession, which records the chosen resource in a
 * thread-local. getMessageProducer and returnMessageProducer then work against that recorded
 * resource, and returnSession clears it and hands the session back to the pool or closes it. With
 * a pool size of zero, every session is created and closed per use; with producer caching off,
 * every producer is.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.ibm.adapters.resourcecache.Capability;
import com.ibm.adapters.resourcecache.CapabilityList;
import com.ibm.adapters.resourcecache.ICapability;
import com.ibm.adapters.resourcecache.ICapabilityList;
import com.ibm.adapters.resourcecache.IResource;
import com.ibm.adapters.resourcecache.Resource;
import com.ibm.adapters.resourcecache.ResourceCache;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class JMSSessionCache extends ResourceCache {

  protected BaseConnectionManager connMgr;
  /**
   * Static, but replaced by each construction, so initialize must run before any thread calls
   * getSession; it carries the resource from getSession to the later calls on the same thread.
   */
  protected static ThreadLocal jmsResource;
	
	private static JMSSessionCache singletonSC = null;
	private static final String traceID = "JMSSessionCache";
		
  /**
   * SessionPoolSizeForRequests must parse as an int or NumberFormatException is thrown. The third
   * super argument is true whenever EnableMessageProducerCache is anything but "true" ignoring
   * case, e.g. "TRUE" gives false and "no" gives true.
   */
  private JMSSessionCache(BaseConnectionManager connMgr, BasePropertyManager propMgr) throws Exception {

    super(Integer.parseInt(propMgr.getProperty("SessionPoolSizeForRequests")),
          new JMSSessionBuilderDelegate(connMgr),
          (!propMgr.getProperty("EnableMessageProducerCache")
            .equalsIgnoreCase("true") ? true : false));
    this.connMgr = connMgr;
    jmsResource = new ThreadLocal();
  }

	/**
	 * Returns null until initialize has run.
	 */
	public static JMSSessionCache getInstance(){
		WrapperUtil.traceEnter(traceID, "getInstance");
		WrapperUtil.traceExit(traceID, "getInstance");
		return singletonSC;
	}

	public static void initialize(BaseConnectionManager connMgr, BasePropertyManager propMgr) throws Exception {
		WrapperUtil.traceEnter(traceID, "initialize");
		singletonSC = new JMSSessionCache(connMgr, propMgr);
		WrapperUtil.traceExit(traceID, "initialize");
	}
	
  /**
   * Resource choice: with no pool, a new session in a Resource outside the cache; otherwise a
   * pooled resource already holding a capability for key, then the least capable one, then a new
   * unpooled session if nothing is handed out. Each call must be matched by returnSession on the
   * same thread.
   */
  public Session getSession(String key) throws JMSException {

		WrapperUtil.traceEnter(traceID, "getSession");
		Session s;
    IResource resource;
    if (noSessionCache()) {
      s = connMgr.createSession(false);
      resource = new Resource(s, null);
      JavaConnectorUtil.traceWrite(5, WrapperUtil.generateMsg(31004, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null));
    }else{
      JavaConnectorUtil.traceWrite(5, WrapperUtil.generateMsg(31005, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null));
      resource = getResourceWithCapability(key);
      if (resource == null) {
        resource = getLeastCapableResource();
        if (resource == null) {
          JavaConnectorUtil.traceWrite(5, WrapperUtil.generateMsg(31006, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null));
          s = connMgr.createSession(false);
          resource = new Resource(s, null);
        }
      }
		}
		// Read back from the resource so every branch returns the session that is recorded for
		// this thread.
		s = (Session)resource.getContainedResource();
		jmsResource.set(resource);
		WrapperUtil.traceExit(traceID, "getSession");
		return s;
	}
	

  public MessageProducer getMessageProducer(String key, Destination dest) throws JMSException {

		WrapperUtil.traceEnter(traceID, "getMessageProducer");

    MessageProducer mc = null;
    // Precondition: getSession ran earlier on this thread; otherwise resource is null and the next
    // line throws NullPointerException.
    IResource resource = (IResource)jmsResource.get();
		ICapabilityList capList = resource.getCapabilities();
    Session s = (Session)resource.getContainedResource();

    // In these cases a new producer is made on every call, and returnMessageProducer closes it
    // again.
    if (noSessionCache() || resourceNotInCache(resource) || noMessageProducerCache()) {
			mc = connMgr.createProducer(s, dest);
		} else {
      JavaConnectorUtil.traceWrite(5, WrapperUtil.generateMsg(31007, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {key}));
      // Producers are keyed by key on this resource, so a repeat call with the same key on the
      // same pooled session reuses it; dest only matters when one is created.
      if (capList.hasCapability(key)) {
        ICapability cap = capList.getCapability(key);
        mc = (MessageProducer)cap.getProvider();
      }else{
        JavaConnectorUtil.traceWrite(5, WrapperUtil.generateMsg(31008, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {key}));
        mc = connMgr.createProducer(s, dest);
        capList.insert(new Capability(key, mc));
      }
    }
		WrapperUtil.traceExit(traceID, "getMessageProducer");
		return mc;
	}
	
	public void returnSession() throws JMSException {

		WrapperUtil.traceEnter(traceID, "returnSession ");
    IResource resource = (IResource)jmsResource.get();
    jmsResource.set(null);
    Session s;

    // Pooled resources, and a null one from a returnSession without getSession, go to
    // returnResource; only sessions made outside the pool are closed here.
    if ((!noSessionCache() && !resourceNotInCache(resource)) || resource == null) {
      returnResource(resource);
    }else{
      s = (Session)resource.getContainedResource();
      s.close();
    }
		WrapperUtil.traceExit(traceID, "returnSession ");
	}
	

  public void returnMessageProducer(MessageProducer mc) throws JMSException {

    WrapperUtil.traceEnter(traceID, "returnMessageProducer ");
    IResource resource = (IResource)jmsResource.get();
    
    // Cached producers stay open on their session for reuse; a null mc is ignored.
    if ((noMessageProducerCache() || resourceNotInCache(resource)) && (mc != null)) {
        mc.close();
    }
    WrapperUtil.traceExit(traceID, "returnMessageProducer ");		
	}
	

	protected boolean noSessionCache() {
    if (resources.length == 0)
      return true;
    return false;
	}

	protected boolean noMessageProducerCache() {
    return simpleCache;
	}

	
  public void closeAllSessionsAndMessageProducers() throws JMSException {

		WrapperUtil.traceEnter(traceID, "closeAllSessionsAndMessageProducers");
    Session s;
    // For each pooled session, closes every cached producer before the session itself.
    for (int i = 0; i < resources.length; i++) {
      if (!noSessionCache()) {
				s = (Session)resources[i].getContainedResource();
        if (!noMessageProducerCache()) {
          CapabilityList capList = (CapabilityList)resources[i].
            getCapabilities();
          ICapability[] capArray = capList.getCapabilityArray();
          MessageProducer mc;
          for (int j = 0; j < capList.size(); j++) {
            mc = (MessageProducer)capArray[j].getProvider();
            mc.close();
          }
        }
        s.close();
      }
    }
		WrapperUtil.traceExit(traceID, "closeAllSessionsAndMessageProducers");
	}

}
