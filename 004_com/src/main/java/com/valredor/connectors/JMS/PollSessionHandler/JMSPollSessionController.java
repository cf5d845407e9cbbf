package com.valredor.connectors.JMS.PollSessionHandler;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.BasePropertyManager;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.WrapperUtil;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * The jmsSessionController manages JMS and archive sessions.
 *
 */
public class JMSPollSessionController {

	static public final String copyright = "(C) Copyright Example Corp. 2005.";

	//  The cache handles the JMS sessions for JMS polling. 
	private static JMSPollSessionCache jmsPollSessionCache = null;

	//  The cache handles archive sessions.  
	private static JMSArchiveSessionCache jmsArchiveSessionCache = null;

	//  The jmsSessionController manages the JMS and archive sessions separately.
	private static boolean archiveSeparate = false;

	//  The propMgr stores the configuration data.
	private static BasePropertyManager propMgr = null;

	// The baseSessionCount is the larger of workerThreadCount and
	// inputDestinationCount, or 0 when there are no receivers.
	private static int baseSessionCount = 0;

	// totalSessionCount equals pollSessionCount, unless an
	// ArchivalConnectionFactoryName is specified, in which case it is
	// pollSessionCount + archiveSessionCount
	private static int totalSessionCount = 0;

	// pollSessionCount is one more than the baseSessionCount.
	private static int pollSessionCount = 0;

	// archiveSesionCount equals baseSessionCount when an ArchivalConnectionFactoryName
	// is specified, otherwise it is one more than the baseSessionCount
	private static int archiveSessionCount = 0;

	//the workerThreadCount is a configuration setting which represents the number
	// of concurrent operations which are allowed
	private static int workerThreadCount = 0;

	//  The inputDestinationCount is the number of receivers in the array receivers
	private static int inputDestinationCount = 0;

	private static String[] receivers = null;

	/**
	 * Stays null until initialize reaches its end; getInstance hands it back as is.
	 */
	private static JMSPollSessionController singletonSessContoller = null;

	private static final String traceID = "JMSPollSessionController";

	private JMSPollSessionController() throws Exception {
	}

	/**
	 * Returns null if initialize has not run, or threw before creating the singleton.
	 */
	public static JMSPollSessionController getInstance() {
		WrapperUtil.traceEnter(traceID, "getInstance");
		WrapperUtil.traceExit(traceID, "getInstance");
		return singletonSessContoller;
	}

	/**
	 * Must run before getInstance or any session call. It sets every count first, then builds the
	 * poll cache, then the archive cache, and only then the singleton, so a failure leaves no
	 * controller.
	 */
	public static void initialize(BaseConnectorAgent agent) throws Exception {
		String message; // for exception messages

		WrapperUtil.traceEnter(traceID, "initialize");

		propMgr = agent.getPropertyManager();
		receivers = agent.getReceivers();
		// A missing or non-numeric WorkerThreadCount makes parseInt throw NumberFormatException,
		// so initialize stops before any cache is built.
		workerThreadCount = Integer.parseInt(propMgr.getProperty("WorkerThreadCount"));
		if (receivers == null)
			inputDestinationCount = 0;
		else
			inputDestinationCount = receivers.length;
		if (inputDestinationCount == 0)
			baseSessionCount = 0;
		else
			if (workerThreadCount < inputDestinationCount)
				baseSessionCount = inputDestinationCount;
			else
				baseSessionCount = workerThreadCount;

		// Check for ArchivalConnectionFactoryName
		if (propMgr.getProperty("ArchivalConnectionFactoryName") != null) {
			// Example: 5 worker threads and 3 receivers give a base of 5, so 6 poll sessions, 5
			// archive sessions and 11 in total.
			totalSessionCount = (baseSessionCount * 2) + 1;
			pollSessionCount = baseSessionCount + 1;
			archiveSessionCount = baseSessionCount;
			archiveSeparate = true;
		} else {
			// Without an archival factory, archiving draws on the poll cache, so
			// archiveSessionCount mirrors pollSessionCount and adds nothing to the total. With 5
			// threads and 3 receivers there are 6 sessions in all.
			totalSessionCount = baseSessionCount + 1;
			pollSessionCount = baseSessionCount + 1;
			archiveSessionCount = baseSessionCount + 1;
			archiveSeparate = false;
		}

		//  Initialize session cache.
		JMSPollSessionCache.initialize(agent, pollSessionCount, receivers);
		// A null cache here means it could not be built; failing with ConfigurationException keeps
		// a controller from existing without a poll pool.
		jmsPollSessionCache = JMSPollSessionCache.getInstance();
		if (jmsPollSessionCache == null) {
			message = WrapperUtil.generateMsg(40014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
			throw new ConfigurationException(message);
		}

		//  Archive session cache if required.
		if (archiveSeparate) {
			// Built only when archiving is separate; otherwise every archive call below is routed
			// to the poll cache instead.
			JMSArchiveSessionCache.initialize(agent, archiveSessionCount);
			jmsArchiveSessionCache = JMSArchiveSessionCache.getInstance();
			if (jmsArchiveSessionCache == null) {
				message = WrapperUtil.generateMsg(40014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
				throw new ConfigurationException(message);
			}
		}
		// The jmsSessionController is a singleton. Build and save the instance.
		singletonSessContoller = new JMSPollSessionController();

		WrapperUtil.traceExit(traceID, "initialize");
	}

	public static void printResourcesInCache() {
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			if (jmsPollSessionCache == null)
				return;
			jmsPollSessionCache.printResources(jmsPollSessionCache);
		}
		if (archiveSeparate) {
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				if (jmsArchiveSessionCache == null)
					return;
				jmsArchiveSessionCache.printResources(jmsArchiveSessionCache);
			}
		}
	}

	public static int getBaseSessionCount() {
		return baseSessionCount;
	}

	public static int getArchiveSessionCount() {
		return archiveSessionCount;
	}

	public static int getPollSessionCount() {
		return pollSessionCount;
	}

	public static boolean getArchiveSeparate() {
		return archiveSeparate;
	}

	public static int getTotalSessionCount() {
		return totalSessionCount;
	}

	/**
	 * Callers get either a session or a JMSException, never null.
	 */
	public Session getSession(String selector) throws JMSException {
		Session session = null;
		String message; // for exception messages

		session = jmsPollSessionCache.getSession(selector);
		if (session == null) {
			message = WrapperUtil.generateMsg(40096, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
			throw new JMSException(message);
		}
		return session;
	}

	public Session getSession() throws JMSException {
		Session session = null;
		String message; // for exception messages

		session = jmsPollSessionCache.getSession();
		if (session == null) {
			message = WrapperUtil.generateMsg(40096, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
			throw new JMSException(message);
		}
		return session;
	}

	/**
	 * Release with returnArchiveSession, not returnSession. Both choose the cache by
	 * archiveSeparate, so the session goes back to the cache it came from.
	 */
	public Session getArchiveSession() throws JMSException {
		Session session = null;
		String message; // for exception messages

		if (archiveSeparate)
			session = jmsArchiveSessionCache.getArchiveSession();
		else
			session = jmsPollSessionCache.getSession();

		if (session == null) {
			message = WrapperUtil.generateMsg(40096, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
			throw new JMSException(message);
		}
		return session;
	}

	/**
	 * Producers come from the archive cache when it is separate, else from the poll cache.
	 * returnMessageProducer makes the same choice, so give each producer back through it.
	 */
	public MessageProducer getMessageProducer(String publisher)

		throws JMSException, UnrecoverableProcessingException {

		MessageProducer mp = null;
		String message; // for exception messages

		if (!archiveSeparate)
			mp = jmsPollSessionCache.getMessageProducer(publisher);
		else
			mp = jmsArchiveSessionCache.getMessageProducer(publisher);

		if (mp == null) {
			message = WrapperUtil.generateMsg(40011, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
			throw new JMSException(message);
		}
		return mp;
	}

	/**
	 * Consumers always come from the poll cache, whatever archiveSeparate is.
	 */
	public MessageConsumer getMessageConsumer(String selector)

		throws JMSException, UnrecoverableProcessingException {

		MessageConsumer mc = null;
		String message; // for exception messages

		mc = jmsPollSessionCache.getMessageConsumer(selector);
		if (mc == null) {
			message = WrapperUtil.generateMsg(40005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + message, 6);
			throw new JMSException(message);
		}
		return mc;
	}

	public void returnMessageConsumer(MessageConsumer mc) throws JMSException {
		jmsPollSessionCache.returnMessageConsumer(mc);
	}

	public void returnMessageProducer(MessageProducer mp) throws JMSException {
		if (archiveSeparate)
			jmsArchiveSessionCache.returnMessageProducer(mp);
		else
			jmsPollSessionCache.returnMessageProducer(mp);
	}

	public void returnSession() throws JMSException {
		jmsPollSessionCache.returnSession();
	}

	public void returnArchiveSession() throws JMSException {
		if (archiveSeparate)
			jmsArchiveSessionCache.returnArchiveSession();
		else
			jmsPollSessionCache.returnSession();
	}
	/**
	 * The poll cache is closed first. The archive cache exists, and is closed, only when archiving
	 * is separate.
	 */
	public void closeAllSessionsAndMessageConsumersProducers() throws JMSException {
		WrapperUtil.traceEnter(traceID, "closeAllSessionsAndMessageConsumersProducers");

		//close all the session and message consumers and 
		//message producers
		jmsPollSessionCache.closeAllSessionsAndMessageConsumersProducers();
		if (archiveSeparate)
			jmsArchiveSessionCache.closeAllSessionsAndMessageProducers();

		WrapperUtil.traceExit(traceID, "closeAllSessionsAndMessageConsumersProducers");
	}
}
