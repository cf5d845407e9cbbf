/*
 * Keeps a process-wide pool of JMS sessions for polling, each of which can hold cached consumers
 * and producers keyed by destination name. initialize must run first: it stores the connector's
 * managers, builds the singleton on top of ResourceCache and then pre-creates sessions. It binds a
 * consumer to a session for each configured receiver and, unless archiving is separate, attaches
 * producers for the optional error, archive, unsubscribed and in-progress destinations. At run
 * time a thread calls getSession, then any getMessageProducer/getMessageConsumer and their return
 * methods, and finally returnSession. The session a thread has checked out between these calls is
 * held in a ThreadLocal. closeAllSessionsAndMessageConsumersProducers closes every cached session
 * together with the producers and consumers attached to it.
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
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class JMSPollSessionCache extends ResourceCache {
	public static final String copyright = "(C) Copyright IBM Corp. 2005.";
	
	/**
	 * Shared collaborators assigned by initialize; the constructor reads connMgr, so these must be
	 * set before the singleton is built.
	 */
	protected static BaseConnectionManager connMgr = null;
	protected static BasePropertyManager propMgr = null;
	protected static BaseConnectorAgent connectorAgent = null;
	
	/**
	 * Holds the IResource the current thread checked out with getSession; the producer, consumer
	 * and return methods read it, and returnSession clears it.
	 */
	public static ThreadLocal jmsResource = null;	
	
	/**
	 * Stays null until initialize runs, so getInstance returns null before then.
	 */
	private static JMSPollSessionCache singletonSC = null; // inst of SC
	
	/**
	 * Passed as the first argument of the superclass constructor; when the inherited resources
	 * array is empty, noSessionCache reports that sessions are not cached.
	 */
	private static int pollSessionCount = 0;
	private final static String traceID = "JMSPollSessionCache";	
	
	/**
	 * Receive destination names; null means polling only the default destination, in which case no
	 * consumers or archive producers are pre-created.
	 */
	private static String[] receivers = null;
	
	/**
	 * Private so the only instance is the one initialize builds; the trace reports how many
	 * resources the superclass allocated.
	 */
	private JMSPollSessionCache() throws Exception{
		super(pollSessionCount, new JMSPollSessionBuilderDelegate(connMgr,true),false);		
		StringBuffer buff = new StringBuffer();
		
		if	(JavaConnectorUtil.isTraceEnabled(5)) {
			buff.setLength(0);
			buff.append(traceID).append(" Obtained resources for poll ").append(resources.length);
			JavaConnectorUtil.traceWrite(5, buff.toString());
		}
	}
	
	/**
	 * Trace enter/exit only; returns the current singleton without creating one.
	 */
	protected static JMSPollSessionCache getInstance() {
		WrapperUtil.traceEnter(traceID, "getInstance");
		WrapperUtil.traceExit(traceID, "getInstance");
		return singletonSC;
	}
	
	/**
	 * Initialize the SessionCache with session count once
	 * @param connectorAgent
	 * @param pollSessionCount Cache Size
	 * @param receivers receive destinations, or null to receive on the default destination
	 */
	protected static void initialize(BaseConnectorAgent connectorAgent, int pollSessionCount , String[] receivers)  throws Exception{
		WrapperUtil.traceEnter(traceID, "initialize");
		propMgr = connectorAgent.getPropertyManager();
		connMgr = connectorAgent.getConnectionManager();
		JMSPollSessionCache.connectorAgent = connectorAgent;
		JMSPollSessionCache.pollSessionCount = pollSessionCount;
		JMSPollSessionCache.receivers = receivers;
		// The statics above must already be assigned, because the constructor hands connMgr and
		// pollSessionCount to the superclass.
		singletonSC = new JMSPollSessionCache();
		// Created before initializeResources, because every getSession call during warm-up stores
		// its resource here; calling initialize again replaces both the singleton and this
		// ThreadLocal.
		jmsResource =  new ThreadLocal();
		initializeResources(singletonSC);
		WrapperUtil.traceExit(traceID, "initialize");
	}
	
	
	/**
	 * Create the required Resources
	 * @param sc
	 * @throws ConfigurationException
	 * @throws UnrecoverableProcessingException
	 */
	private static void initializeResources(JMSPollSessionCache sc)
	throws ConfigurationException, UnrecoverableProcessingException {			
		
		// Receivers are warmed first so that, with caching on, the sender pass can find the
		// session already serving each receiver.
		sc.initReceivers(pollSessionCount);		
		
		// Archive senders are pre-created only when archiving does not run separately, sized by
		// the controller's archive session count.
		if (!JMSPollSessionController.getArchiveSeparate())
		{
			sc.initArchiveSenders(JMSPollSessionController.getArchiveSessionCount());		
		}
	}
	
	/**
	 * Checks out and returns cacheSize sessions in turn, creating a consumer on receivers[i] for
	 * each index inside the array. With cacheSize 3 and receivers {"A","B"}, passes 0 and 1 bind
	 * consumers for A and B, and pass 2 only takes and returns a session. Any JMS failure is
	 * logged and rethrown as a ConfigurationException.
	 */
	private void initReceivers(int cacheSize)
	throws ConfigurationException, UnrecoverableProcessingException
	{		
		Session session = null;
		MessageConsumer cons = null;
		int i=0;
		int count = 0;
		
		//receive on default destination
		if (receivers == null)
		{
			// For the default destination one session is taken and handed back only to prove the
			// connection works; a failure becomes message 31002 with the connection description
			// and the linked exception.
			try
			{
				session = getSession();		
				returnSession();				
				return;
			}
			catch (JMSException jmse)
			{
				Exception linked = jmse.getLinkedException();
				
				String msg = WrapperUtil.generateMsg(31002, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()),
						jmse.getMessage(), 
						"" + linked});
				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);		
				
				throw new ConfigurationException(msg);
			}	
		}
		
		//receive on specified receivers
		while (count < cacheSize)
		{
			try
			{
				// Indexes past the end of receivers still check out a session, just without
				// destination preference or consumer.
				if (i < receivers.length)
				{
					session = getSession(receivers[i]);	
				}
				else
				{
					session = getSession();	
				}
				
			}
			catch (JMSException jmse)
			{
				Exception linked = jmse.getLinkedException();
				
				String msg = WrapperUtil.generateMsg(31002, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()),
						jmse.getMessage(), 
						"" + linked});
				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);		
				
				throw new ConfigurationException(msg);
			}	
			
			try
			{				
				// returnMessageConsumer closes the consumer only when consumers are not cached;
				// otherwise it stays in the session's capability list for later polls.
				if (i < receivers.length)
				{
					cons = getMessageConsumer(receivers[i]);
					returnMessageConsumer(cons);
				}		
			}
			catch (JMSException jmse)
			{
								
				// The session is handed back before throwing so it is not left checked out on this
				// thread; a second failure here is swallowed so the consumer error is what gets
				// reported.
				try {
					returnSession();
				}
				catch (JMSException e) {
					// The consumer failure is reported below.
				}
				String msg = WrapperUtil.generateMsg(22012, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						receivers[i],
						BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()), 
						jmse.getMessage(),
						"" + jmse.getLinkedException()});                      				

				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);
				
				
				throw new ConfigurationException(msg);
			}
			
			try
			{
				// Returning each session before the next pass also clears the thread's slot, so
				// the next getSession starts without a leftover resource.
				returnSession();
			}
			catch (JMSException jmse)
			{								
				String msg = WrapperUtil.generateMsg(40013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						jmse.getMessage(),
						"" + jmse.getLinkedException()});                      				
				
				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);
				
				throw new ConfigurationException(msg);
			}
			
			// i indexes receivers and count bounds the loop; they advance together, so receivers
			// beyond cacheSize get no pre-bound consumer.
			i++;
			count++;
		}		
	}
	
	/**
	 * Runs cacheSize passes, picking sessions as initReceivers does, and attaches producers for
	 * each of the four optional destination properties that is set. Failures become
	 * ConfigurationExceptions that name the destination being processed.
	 */
	private void initArchiveSenders(int cacheSize) 
	throws ConfigurationException, UnrecoverableProcessingException {
		int i=0;
		int count = 0;
		String destName = null;
		String destType = null;
		Session session = null;
		MessageProducer prod = null;
		StringBuffer buff = new StringBuffer();
		
		// Don't initialize senders if only receiving to default destination
		if (receivers == null) {
			// With only the default destination in use, no archive producers are prepared.
			return;
		}
		
		while (count < cacheSize) {
			try {			
				// Asking for receivers[i] prefers a cached session already holding that receiver's
				// consumer, so its producers live on the same session.
				if (i < receivers.length) {
					session = getSession(receivers[i]);	
				}
				else {
					session = getSession();	
				}
			}
			catch (JMSException jmse)
			{
				Exception linked = jmse.getLinkedException();
				
				String msg = WrapperUtil.generateMsg(31002, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()),
						jmse.getMessage(), 
						"" + linked});
				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);		
				
				throw new ConfigurationException(msg);
			}
						
			try {
				// Error destination is not required
				destType = "ErrorDestination";
                destName = connectorAgent.getPropertyManager().getProperty(destType);
				// A null property means the destination is not configured; it is skipped with a
				// trace entry instead of an error.
				if (destName != null) {
					prod = getMessageProducer(destName);
					returnMessageProducer(prod);
				}
				else {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						buff.setLength(0);
						buff.append(traceID).append("No error destination configured. ");				
						JavaConnectorUtil.traceWrite(5, buff.toString());
					}
				}
				
                // Archive destination is not required
				destType = "ArchiveDestination";
			    destName = connectorAgent.getPropertyManager().getProperty(destType);
				if (destName != null) {
					prod = getMessageProducer(destName);
					returnMessageProducer(prod);
				}
				else {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						buff.setLength(0);
						buff.append(traceID).append("No archive destination configured. ");
						JavaConnectorUtil.traceWrite(5, buff.toString());
					}
				}
                
                // Unsubscribed destination is not required
                destType = "UnsubscribedDestination";
			    destName = connectorAgent.getPropertyManager().getProperty(destType);
			    if (destName != null) {
			    	prod = getMessageProducer(destName);
			    	returnMessageProducer(prod);
			    }
			    else {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						buff.setLength(0);
						buff.append(traceID).append("No unsubscribed destination configured. ");
						JavaConnectorUtil.traceWrite(5, buff.toString());
					}
			    }
                
                // InProgress destination is not required.
			    destType = "InProgressDestination";
			    destName = connectorAgent.getPropertyManager().getProperty(destType);
			    if (destName != null) {
			    	prod = getMessageProducer(destName);
			    	returnMessageProducer(prod);
			    }
			    else {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						buff.setLength(0);
						buff.append(traceID).append("No in progress destination configured. ");
						JavaConnectorUtil.traceWrite(5, buff.toString());
					}
			    }
			}
			catch (JMSException jmse) {								
				// As in initReceivers, the session is released first and a secondary close failure
				// is ignored in favour of the producer error.
				try {
					returnSession();
				}
				catch (JMSException e) {
					// The producer failure is reported below.
				}
				String msg = WrapperUtil.generateMsg(22013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						destName, destType,
						BaseConnectionManager.describeConnection(connectorAgent.getConnectionManager().getConnection()), 
						jmse.getMessage(),
						"" + jmse.getLinkedException()});                      				

				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);
			
				throw new ConfigurationException(msg);
			}
					
			// i advances before the session is returned; if the return fails the exception ends
			// the loop, so the ordering has no further effect.
			i++;
						
			try
			{
				returnSession();
			}
			catch (JMSException jmse) {								
				
				String msg = WrapperUtil.generateMsg(40013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{
						jmse.getMessage(),
						"" + jmse.getLinkedException()});                      				
				
				JavaConnectorUtil.logMsg(traceID + ":" + msg, 6);
			
				throw new ConfigurationException(msg);
			}
			count++;
		}		
	}
	
	/**
	 * Get a Session for the given receive destination
	 * @return Session
	 */
	protected Session getSession(String receive) throws JMSException {
		IResource resource = null;
		Session ses;
		
		// Without a session cache every call opens a new session, which returnSession closes again
		// because noSessionCache stays true.
		if (noSessionCache() == true) {
			ses = connMgr.createSession(false);
			resource = new Resource(ses, null);

			if (JavaConnectorUtil.isTraceEnabled(5)){
				String msg = WrapperUtil.generateMsg(31004, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
			}
		}
		else {
			if (JavaConnectorUtil.isTraceEnabled(5)){
				String msg = WrapperUtil.generateMsg(31005, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
			}
			
			// Get a cached resource that already serves this destination.
			resource = getResourceWithCapability(receive);

			if (resource == null) {				
				// Get the least capable resource.
				resource = getLeastCapableResource();
				// A null result means the cache handed out nothing, so a session is created and
				// wrapped in a new Resource instead.
				if (resource == null) {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						String msg = WrapperUtil.generateMsg(31006, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
						JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
					}
					ses = connMgr.createSession(false);
					resource = new Resource(ses, null);					
				}
			}
		}
		ses = (Session)resource.getContainedResource();
		// Recording the checkout here is what lets the producer, consumer and return methods find
		// this session without it being passed in.
		jmsResource.set(resource);
		return ses;
	}
	
	/**
	 * Same selection as getSession(String) without the destination preference: uncached session,
	 * least capable cached resource, or a new session.
	 */
	protected Session getSession() throws JMSException {
		IResource resource = null;
		Session ses;
		
		if (noSessionCache() == true) {
			ses = connMgr.createSession(false);
			resource = new Resource(ses, null);

			if (JavaConnectorUtil.isTraceEnabled(5)){
				String msg = WrapperUtil.generateMsg(31004, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
			}
		}
		else {
			if (JavaConnectorUtil.isTraceEnabled(5)){
				String msg = WrapperUtil.generateMsg(31005, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
			}
			
			// Get the least capable resource.
			resource = getLeastCapableResource();
			if (resource == null) {
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					String msg = WrapperUtil.generateMsg(31006, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
					JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
				}
				ses = connMgr.createSession(false);
				resource = new Resource(ses, null);					
			}
		}		
		ses = (Session)resource.getContainedResource();
		jmsResource.set(resource);
		return ses;
	}
	

	/**
	 * Retrieve a MessageProducer from a cached resource
	 * @return JMSMessageProducer
	 */
	protected MessageProducer getMessageProducer(String dest) throws JMSException,
	UnrecoverableProcessingException
	{
		// Requires a prior getSession on the same thread, since the session and its capability
		// list come from jmsResource.
		MessageProducer prod = null;
		IResource resource = null;
		ICapabilityList capabilityList = null;
		ICapability capability = null;

		resource = (IResource) jmsResource.get();
		capabilityList = resource.getCapabilities();
		Session ses = (Session)resource.getContainedResource();
		// On the uncached path a new producer is created every call, and returnMessageProducer
		// closes it again.
		if (noSessionCache() == true || resourceNotInCache(resource) || noMessageProducerCache()) {
			prod = connMgr.createProducer(ses, dest); 
		}
		else {
			if	(JavaConnectorUtil.isTraceEnabled(5)){
				String msg = WrapperUtil.generateMsg(31007, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {dest});
				JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
			}
			// Capabilities are keyed by destination name, so each cached session keeps at most one
			// producer per destination, created on first request and reused afterwards.
			if (capabilityList.hasCapability(dest) == true) {
				capability = capabilityList.getCapability(dest);
				prod = (MessageProducer) capability.getProvider();
			}
			else {			
				if	(JavaConnectorUtil.isTraceEnabled(5)) {
					String msg = WrapperUtil.generateMsg(31008, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {dest});
					JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
				}
				prod = connMgr.createProducer(ses, dest);
				capabilityList.insert(new Capability(dest, prod));
			}
		}
		return prod;
	}

	/**
	 * Retrieve MessageConsumer from the cached resource
	 * @return JMSMessageConsumer
	 */
	protected MessageConsumer getMessageConsumer(String dest) throws JMSException,
	UnrecoverableProcessingException
	{
		// Consumers are non-durable with no subscription name unless the UseDurableSubscriptions
		// property reads "true" in any case; a missing property yields false.
		return getMessageConsumer(dest, null, new Boolean(connectorAgent.getPropertyManager().getProperty("UseDurableSubscriptions")).booleanValue());
	}

 	/**
	 * Retrieve MessageConsumer from the cached resource
	 * @return JMSMessageConsumer
	 */
 	protected MessageConsumer getMessageConsumer(String dest, String subName, boolean durable) 
         throws JMSException,
	                UnrecoverableProcessingException
 	{
 		MessageConsumer consumer = null;
 		IResource resource = null;
 		ICapabilityList capabilityList = null;
 		ICapability capability = null;
 		
 		resource = (IResource) jmsResource.get();
 		capabilityList = resource.getCapabilities();
 		Session ses = (Session)resource.getContainedResource();
 		// Mirrors getMessageProducer: a fresh consumer when nothing is cached, otherwise one
 		// consumer per destination stored in the session's capability list.
 		if (noSessionCache() == true || resourceNotInCache(resource) || noMessageConsumerCache()) {
 			consumer = connMgr.createConsumer(ses, dest, subName, durable);
 		}
 		else {
 			if (JavaConnectorUtil.isTraceEnabled(5)){
 				String msg = WrapperUtil.generateMsg(31012, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {dest});
 				JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
 			}
 			
 			if (capabilityList.hasCapability(dest)) {
 				capability = capabilityList.getCapability(dest);
 				consumer = (MessageConsumer) capability.getProvider();
 			}
 			else {
 				if	(JavaConnectorUtil.isTraceEnabled(5)) {
 					String msg = WrapperUtil.generateMsg(31013, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {dest});
 					JavaConnectorUtil.traceWrite(5, traceID + ":" + msg);
 				}
 				consumer = connMgr.createConsumer(ses, dest, subName, durable);
 				capabilityList.insert(new Capability(dest, consumer));
 			}
 		}
 		return consumer;
 	}
 	
 	/**
 	 * Exposes the per-thread checkout slot to callers outside this class.
 	 */
 	public ThreadLocal getJMSRes(){
 		return jmsResource;
 	}

	/**
	 * Returns the current thread's session to the cache, or closes it if it is not cached
	 */
	protected void returnSession() throws JMSException {
		IResource resource = null;
		resource = (IResource) jmsResource.get();
		
		// Uncached sessions are closed outright; cached ones go back to the superclass pool for
		// reuse.
		if ((noSessionCache() == true || resourceNotInCache(resource)) && resource != null) {
			((Session)resource.getContainedResource()).close();
		} else {
			returnResource(resource);
		}
		
		// Cleared so a later producer or consumer call on this thread cannot act on a session it
		// no longer owns.
		jmsResource.set(null);
	}

	/**
	 * Close producer if caching is disabled or it is not cached
 	 * @param prod JMS Producer to close
	 * @throws JMSException
	 */
	protected void returnMessageProducer(MessageProducer prod) throws JMSException {
        IResource resource = (IResource) jmsResource.get();
        // Cached producers stay open because they belong to the session's capability list; only
        // uncached ones are closed here.
        if ((noMessageProducerCache() == true || resourceNotInCache(resource)) && prod != null) {
			prod.close();
		}
	}

	/**
	 * Close consumer if caching is disabled or it is not cached
	 * @param cons Consumer to close
	 * @throws JMSException
	 */
	protected void returnMessageConsumer(MessageConsumer cons) throws JMSException {
        IResource resource = (IResource) jmsResource.get();
        // Same rule as returnMessageProducer, applied to consumers.
        if ((noMessageConsumerCache() == true || resourceNotInCache(resource)) && cons != null) {
			cons.close();
		}
	}
		
	protected boolean noSessionCache() {
		
		// An empty resources array, such as one from a zero poll session count, means every
		// session is opened per use and closed on return.
		if ( resources.length == 0)
		 return true;
		return false;
	}
	
	protected boolean noMessageConsumerCache() {
		// Both consumer and producer caching are turned off by the same inherited simpleCache
		// flag.
		return simpleCache;
	}
	
	protected boolean noMessageProducerCache() {
		return simpleCache;
	}
		
	protected void closeAllSessionsAndMessageConsumersProducers() throws JMSException {
		Session ses = null;
		MessageProducer prod = null;
		MessageConsumer consumer = null;
		
		WrapperUtil.traceEnter(traceID, "closeAllSessionsAndMessageConsumersProducers");
		// Walks the cached resources only; sessions created outside the cache are closed by
		// returnSession instead.
		for (int i=0; i<resources.length; i++) {
			if (noSessionCache() == false) {
				ses = (Session)resources[i].getContainedResource();
				// Consumers are closed under the producer-cache check as well, which matches
				// because both checks read simpleCache.
				if (noMessageProducerCache() == false) {
					CapabilityList capabilities = (CapabilityList)resources[i].getCapabilities();
					ICapability[] capArray = capabilities.getCapabilityArray();
					int size = capabilities.size();
					// Only the first size() entries of the capability array are visited; each
					// provider is closed according to whether it is a producer or a consumer.
					for (int j=0; j<size; j++) {
						if (capArray[j].getProvider() instanceof MessageProducer) {
							prod = (MessageProducer)capArray[j].getProvider();
							prod.close();
						}
						else if (capArray[j].getProvider() instanceof MessageConsumer) {
							consumer = (MessageConsumer)capArray[j].getProvider();
							consumer.close();
						}
					}
				}
				// The session is closed after the producers and consumers created on it.
				ses.close();
			}		
		}
		WrapperUtil.traceExit(traceID, "closeAllSessionsAndMessageConsumersProducers");
	}
	   

}
