/*
 * Sends business objects as JMS request messages and, when a reply timeout is configured, waits
 * for the reply. All handler instances share static state: the environment table, the queue
 * connection, one transacted session, a cache of senders and one response handler.
 * setQueueConnection and the environment entries must be in place before the first instance is
 * constructed, because the constructor opens the shared session from that connection. doVerbFor
 * works out the conversion properties for the object, then doRequest builds the message through
 * the subclass hook createRequestMessage, sends and commits it under a lock, and passes any reply
 * to the subclass hook onResponse.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import java.util.Hashtable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Subclasses decide the message content through createRequestMessage and how a reply updates the
 * object and status through onResponse.
 */
public abstract class BaseBOHandler extends BOHandlerBase {
	protected static final String traceID = "BOHandler";

	public static final String ENV_MESSAGE_FORMAT_REPOS = "MessageFormatRepos";

	public static final String ENV_REPLYTO_QUEUE = "ReplyToQueue";

	public static final String ENV_MESSAGE_FORMAT_PROPERTY = "MessageFormatProperty";

	public static final String ENV_MESSAGE_RESPONSE_RESULT_PROPERTY = "MessageResponseResultProperty";

	public static final String DEFAULT_ERROR_MESSAGE = "Application that issued response provided no explanation.";

	/**
	 * Shared by every instance and returned as-is by getEnvironment, so callers fill it in
	 * directly using the ENV_ keys (repository, reply queue, format property name).
	 */
	private static final Hashtable env = new Hashtable();

	/**
	 * Must be set through setQueueConnection before the first constructor call; otherwise
	 * createQueueSession is called on null.
	 */
	private static QueueConnection conn = null;

	/**
	 * Built at most once, and only if a ReplyToQueue entry is present when an instance is
	 * constructed; while it is null, isSupported rejects verbs that wait for replies.
	 */
	private static RequestResponseHandler responseHandler = null;

	/**
	 * Maps each Queue to its cached QueueSender, so each output queue gets one sender on the
	 * shared session; guarded by doRequestSessionLock.
	 */
	private static final Hashtable senderTable = new Hashtable();

	/**
	 * Transacted, so a sent message is only delivered once doRequest commits the session.
	 */
	private static QueueSession doRequestSession = null;

	/**
	 * Serializes all use of the shared session and the sender cache, since one JMS session must
	 * not be used by several threads at once.
	 */
	private static final Object doRequestSessionLock = new Object();

	/**
	 * The first instance creates the shared session and later instances reuse it; a failure to
	 * create it is reported as a ConfigurationException.
	 */
	public BaseBOHandler() throws ConfigurationException {
		QueueConnection conn = getQueueConnection();

		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "BOHandler: Environment:\n" + getEnvironment());
		if (doRequestSession == null) {
			try {
				// With a transacted session the acknowledge mode argument has no effect under JMS;
				// completion is governed by commit.
				doRequestSession = conn.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
				JavaConnectorUtil.traceWrite(5, "BOHandler: Created new shared session for doRequest method.");
			} catch (JMSException caught) {
				String msg = WrapperUtil.generateAndLogMsg(21014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { MessageUtil.describeConnection(conn), caught.getMessage(), });
				throw new ConfigurationException(msg);
			}
		}
		// The reply queue is optional; without it no response handler exists and no verb can wait
		// for replies.
		Queue readerQueue = (Queue) getEnvironment().get(ENV_REPLYTO_QUEUE);
		if (readerQueue != null && responseHandler == null)
			responseHandler = new RequestResponseHandler(conn, readerQueue);
	}

	public static void setQueueConnection(QueueConnection conn) {
		BaseBOHandler.conn = conn;
	}

	public static QueueConnection getQueueConnection() {
		return conn;
	}

	public static Hashtable getEnvironment() {
		return env;
	}

	/**
	 * Throws when a sender cannot be opened for any configured output queue of this object;
	 * returns false (after logging) when some verb has a reply timeout but no response handler
	 * exists.
	 */
	public boolean isSupported(String busObj) throws ConfigurationException {
		WrapperUtil.traceEnter(traceID, "isSupported for busObj " + busObj);
		boolean result = true;
		String msg = null;

		// The repository must already be in the environment; this returns the properties of every
		// verb configured for the object.
		ConversionProperties[] cp = ((MessageFormatRepos) getEnvironment().get(ENV_MESSAGE_FORMAT_REPOS))
				.getConversionPropertiesAnyVerb(busObj);

		for (int i = 0; i < cp.length; i++) {
			// Test to see that we can use the output queue.
			try {
				// Opening the sender also caches it in senderTable, so doRequest later reuses it.
				getQueueSender(cp[i].outputQueue);
			} catch (JMSException caught) {

				String qName = WrapperUtil.getQueueName(cp[i].outputQueue);
				msg = WrapperUtil.generateAndLogMsg(27005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
						qName,
						("" + cp[i].busObjName + "." + cp[i].busObjVerb), MessageUtil
								.describeConnection(getQueueConnection()), caught.getMessage() });
				throw new ConfigurationException(msg);
			}

			// If there is a reply timeout, test to see whether we
			// can support waiting for replies from this verb.
			if (cp[i].replyTimeout >= 0 && null == responseHandler) {
				msg = WrapperUtil.generateAndLogMsg(27007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
						busObj, cp[i].busObjVerb });
				result = false;
			}
		}

		// result stays true unless a verb waits for replies while no
		// response handler exists.
		WrapperUtil.traceExit(traceID, "isSupported for busObj " + busObj, new Boolean(result));
		return result;

	}

	/**
	 * Returns the status left in rsd: 0 on success, -1 when only this object failed, and -2 after
	 * an UnrecoverableProcessingException.
	 */
	public int doVerbFor(BusinessObjectInterface busObj, ReturnStatusDescriptor rsd) {
		WrapperUtil.traceEnter(traceID, "doVerbFor for business object " + WrapperUtil.descr(busObj));
		JavaConnectorUtil.traceWrite(1, traceID + ": Received business object " + WrapperUtil.descr(busObj));
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, traceID + ": Received business object:\n" + busObj.dump());
		// Concatenating with an empty string turns a null verb into "null", which then fails the
		// verb check below instead of throwing.
		String verb = "" + busObj.getVerb();
		if (!(verb.equalsIgnoreCase("Create") || verb.equalsIgnoreCase("Update") || verb.equalsIgnoreCase("Delete")
				|| verb.equalsIgnoreCase("Retrieve") || verb.equalsIgnoreCase("RetrieveByContent") || verb
				.equalsIgnoreCase("Exists"))) {
			// Can't have any other verb.

			rsd.setErrorString(WrapperUtil.generateAndLogMsg(21001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					(new String[] { busObj.getName(), verb })));
			rsd.setStatus(-1);
		} else {
			try {

				MessageFormatRepos repos = (MessageFormatRepos) getEnvironment().get(ENV_MESSAGE_FORMAT_REPOS);
				BusinessObjectInterface dynamicMetaObject = repos.getChildMetaObject(busObj);
				ConversionProperties convProp = null;

				// Four cases on whether the object carries a dynamic meta object and whether the
				// ConfigurationMetaObject property is set; only the case with neither fails
				// outright.
				if (dynamicMetaObject != null
						&& WrapperUtil
								.getConfigPropOrDefault("ConfigurationMetaObject", null) != null) {

					// If the repository has no entry, a child created from the dynamic default is
					// updated, as in the next branch.
					convProp = repos.getConversionProperties(busObj, null);
					if (convProp == null)
						convProp = repos.getDynDefaultCP().createChild(busObj.getName(), busObj.getVerb());

					// update the convProp from the meta object values
					repos.updateConversionProperties(convProp, dynamicMetaObject);

					// register input format
					repos.registerInputFormat(convProp);
					JavaConnectorUtil.traceWrite(5,
									"BOHandler: Updated Configuration properties from the Dynamic Meta Object "
										+ (dynamicMetaObject.getName() != null ? dynamicMetaObject.getName()
														: "null"));

				} else if (dynamicMetaObject != null
						&& WrapperUtil.getConfigPropOrDefault("ConfigurationMetaObject", null) == null) {

					// use dynDefaultCP as a template
					convProp = repos.getDynDefaultCP().createChild(busObj.getName(), busObj.getVerb());

					// update the convProp from the meta object values
					repos.updateConversionProperties(convProp, dynamicMetaObject);

					// register input format
					repos.registerInputFormat(convProp);
					JavaConnectorUtil.traceWrite(5,
									"BOHandler: Retrieved Configuratin properties from the Dynamic Meta Object "
										+ (dynamicMetaObject.getName() != null ? dynamicMetaObject.getName()
														: "null"));

				} else if (dynamicMetaObject == null
						&& WrapperUtil.getConfigPropOrDefault("ConfigurationMetaObject", null) == null) {

					// Neither a meta object nor a configured repository can supply properties, so
					// the object is rejected with status -1.
					String msg = WrapperUtil.generateAndLogMsg(21008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { busObj.getName() });
					throw new ConfigurationException(msg);
				} else if (dynamicMetaObject == null
						&& WrapperUtil.getConfigPropOrDefault("ConfigurationMetaObject", null) != null) {

					// get conversion properties from repository
					convProp = repos.getConversionProperties(busObj, null);
				}

				// A meta object supplies only a queue name, so the queue object is built from the
				// shared session. If that fails, this object fails with status -1.
				if (dynamicMetaObject != null && convProp != null) {
					// we have ConvProp from the Dynamic Meta Object, define fully
					// qualified output queue

					try {
						// The meta object gives only a queue name, so a Queue is created on the
						// shared session, under the lock because that session is shared.
						synchronized (doRequestSessionLock) {
							convProp.outputQueue = doRequestSession.createQueue(convProp.outputQueueName);
						}
					} catch (JMSException err) {
						String msg = WrapperUtil
								.generateAndLogMsg(22013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
										convProp.outputQueueName, MessageUtil.describeConnection(getQueueConnection()),
										err.getMessage() });
						// continue with other busobb - do not throw
						// UnrecoverableProcessingException
						throw new ConfigurationException(msg);
					}
				}

				/*
				 * Fill in missing data handler settings from the default
				 * conversion properties.
				 */
				if (convProp != null) {
					// Defaults are copied only when no data handler class is named and at least
					// one of config name or MIME type is blank; e.g. class "", config "X", MIME ""
					// copies only the default MIME type and keeps "X".
					if ((convProp.dataHandlerClassName.trim().length() == 0)
							&& ((convProp.dataHandlerConfigMOName.trim().length() == 0)
									|| (convProp.dataHandlerMimeType.trim().length() == 0))) {
						ConversionProperties defaultCP = repos.getDefaultConversionProperties();
						if (convProp.dataHandlerConfigMOName.trim().length() == 0)
							convProp.dataHandlerConfigMOName = defaultCP.dataHandlerConfigMOName;
						if (convProp.dataHandlerMimeType.trim().length() == 0)
							convProp.dataHandlerMimeType = defaultCP.dataHandlerMimeType;
					}
				}

				if (convProp != null) {

					// The output queue may still be null here; doRequest reports that case as
					// status -1.
					doRequest(busObj, convProp.outputQueue, rsd, convProp);
				} else {
					// no conversion properties are found for this verb
					String msg = WrapperUtil.generateAndLogMsg(27001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							(new String[] { busObj.getName(), busObj.getVerb() }));
					rsd.setStatus(-1);
					rsd.setErrorString(msg);
				}
			} catch (ConfigurationException caught) {
				// The logged generic message is not stored; rsd gets the exception's own text so
				// the specific cause reaches the caller.
				String msg = WrapperUtil.generateAndLogMsg(21011, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				rsd.setErrorString(caught.getMessage());
				rsd.setStatus(-1);
			} catch (UnrecoverableProcessingException caught) {
				String msg = WrapperUtil.generateAndLogMsg(21010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				rsd.setErrorString(caught.getMessage());
				// -2 separates unrecoverable failures from the -1 failures that affect only this
				// object.
				rsd.setStatus(-2);
			}
		}

		// Only negative statuses count as failures, and each one is logged with the verb and error
		// text.
		if (rsd.getStatus() >= 0) {
			JavaConnectorUtil.traceWrite(1, traceID + ": Successfully processed business object "
					+ WrapperUtil.descr(busObj) + ".");
		} else {
			WrapperUtil.generateAndLogMsg(21003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { "doVerbFor",
					busObj.getName(), verb, rsd.getErrorString() });
		}
		WrapperUtil.traceExit(traceID, "doVerbFor for business object " + WrapperUtil.descr(busObj), rsd.getStatus());
		return rsd.getStatus();
	}

	/**
	 * Sends one request; failures to build or route the message set status -1, while a failed send
	 * or commit, or a timeout marked unrecoverable, is thrown as unrecoverable.
	 */
	protected void doRequest(BusinessObjectInterface busObj, Queue queue, ReturnStatusDescriptor rsd,
			ConversionProperties cp) throws UnrecoverableProcessingException
	{
		WrapperUtil.traceEnter(traceID, "doRequest for business object " + WrapperUtil.descr(busObj));
		// A null queue happens when the conversion properties name no output queue or none could
		// be resolved.
		if (queue == null) {
			rsd.setErrorString(WrapperUtil.generateAndLogMsg(27003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					(new String[] { "output queue", cp.busObjName, cp.busObjVerb })));
			rsd.setStatus(-1);
			WrapperUtil.traceExit(traceID, "doRequest for business object " + WrapperUtil.descr(busObj));
			return;
		}

		QueueSender sender = null;
		Message msg = null;

		{
			// Create JMS message matching the input format of queue
			// specified at Connector startup
			try {
				msg = createRequestMessage(busObj, cp);
			} catch (MessageProcessingException caught) {
				rsd.setStatus(-1);
				rsd.setErrorString(caught.getMessage());
				WrapperUtil.traceExit(traceID, "doRequest for business object " + WrapperUtil.descr(busObj));
				return;
			}
		}

		try {
			// The lock covers both send and commit; a commit applies to every send on the session
			// since the last one, so without it another thread's message could be committed or
			// lost with this one.
			synchronized (doRequestSessionLock) {
				sender = null;
				try {

					sender = getQueueSender(queue);

				} catch (JMSException e) {
					String msgErr = WrapperUtil.generateAndLogMsg(27013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { WrapperUtil.getQueueName(queue) });
					rsd.setStatus(-1);
					rsd.setErrorString(e.getMessage());
					WrapperUtil.traceExit(traceID, "doRequest for business object " + WrapperUtil.descr(busObj));
					return;
				}
				// Persistent delivery at default priority; DEFAULT_TIME_TO_LIVE is 0 under JMS, so
				// the message does not expire.
				sender.send(msg, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
				doRequestSession.commit();
				JavaConnectorUtil.traceWrite(3, traceID + ": Delivered busObj " + WrapperUtil.descr(busObj)
						+ " as request message " + WrapperUtil.descr(msg) + " to queue "
						+ WrapperUtil.getQueueName(queue));
				if (JavaConnectorUtil.isTraceEnabled(5))
					JavaConnectorUtil.traceWrite(5, traceID + ": Delivered busObj " + WrapperUtil.descr(busObj)
							+ " as request message: " + MessageUtil.dumpMessage(msg));
			}
		} catch (JMSException caught) {
			String errMsg = WrapperUtil.generateAndLogMsg(27004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					(new String[] { WrapperUtil.descr(msg), WrapperUtil.getQueueName(queue),
							MessageUtil.describeConnection(getQueueConnection()), caught.getMessage() }));
			throw new UnrecoverableProcessingException(errMsg);
		}

		// Wait for response if it is requested.
		if (cp.replyTimeout < 0) {
			rsd.setStatus(0);
		} else {
			try {
				// Relies on the handler created from ReplyToQueue; a null result is treated as no
				// reply within cp.replyTimeout.
				msg = responseHandler.getResponse(msg, cp.replyTimeout);
				if (null != msg) {
					onResponse(msg, busObj, rsd, cp);
				} else {
					String errMsg = WrapperUtil.generateAndLogMsg(27006, 6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							(new String[] { busObj.getName(), busObj.getVerb() }));
					// When a timeout is marked unrecoverable, every thread waiting for a reply is
					// interrupted with the same exception, and throwing it makes doVerbFor return
					// -2.
					if (cp.timeoutUnrecoverable) {
						UnrecoverableProcessingException uex = new UnrecoverableProcessingException(errMsg);
						responseHandler.interruptAllThreads(uex);
						throw uex;
					} else {
						rsd.setErrorString(errMsg);
						rsd.setStatus(-1);
					}
				}
			} catch (MessageProcessingException caught) {
				rsd.setErrorString(caught.getMessage());
				rsd.setStatus(-1);
			}
		}
		WrapperUtil.traceExit(traceID, "doRequest for business object " + WrapperUtil.descr(busObj));
	}

	/**
	 * Sets every attribute except the object event id to the connector's ignore value, leaving
	 * only the identifier; any failure along the way is raised as unrecoverable.
	 */
	protected static void stripBusObj(BusinessObjectInterface busObj) throws UnrecoverableProcessingException {
		WrapperUtil.traceEnter(traceID, "stripBusObj for business object " + WrapperUtil.descr(busObj));
		try {
			for (int ii = 0; ii < busObj.getAttrCount(); ii++) {
				if (!busObj.getAttrDesc(ii).isObjectEventIdAttr()) {
					busObj.setAttrValue(ii, JavaConnectorUtil.getIgnoreValue());
				}
			}
		} catch (Exception caught) {
			String msg = WrapperUtil.generateAndLogMsg(26026, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { caught.getMessage() });
			throw new UnrecoverableProcessingException(msg);
		}
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, traceID + ": Stripped busObj:\n " + busObj.dump());
		WrapperUtil.traceExit(traceID, "stripBusObj for business object " + WrapperUtil.descr(busObj));
	}

	protected abstract void onResponse(Message response, BusinessObjectInterface busObj,
			ReturnStatusDescriptor rsd, ConversionProperties cp) throws MessageProcessingException,
			UnrecoverableProcessingException;

	protected abstract Message createRequestMessage(BusinessObjectInterface busObj, ConversionProperties cp)
			throws MessageProcessingException, UnrecoverableProcessingException;

	/**
	 * Where the format goes depends on the MessageFormatProperty entry: "JMSType" uses that
	 * header, any other name a string property, and with no entry nothing is set.
	 */
	public static void setMessageFormat(Message msg, String format) throws MessageProcessingException {
		String propName = (String) getEnvironment().get(ENV_MESSAGE_FORMAT_PROPERTY);

		try {
			if (propName != null) {
				if (propName.equals("JMSType")) {
					msg.setJMSType(format);
				} else {
					msg.setStringProperty(propName, format);
				}
			}
		} catch (JMSException caught) {
			String errMsg = WrapperUtil.generateAndLogMsg(26020, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { propName, format, MessageUtil.describeConnection(getQueueConnection()),
							caught.getMessage() });
			throw new MessageProcessingException(errMsg);
		}
	}

	/**
	 * Reads the format from the place setMessageFormat writes it; returns null when no property
	 * name is configured or the message lacks the property, otherwise the value with surrounding
	 * spaces removed.
	 */
	public static String getMessageFormat(Message msg) throws MessageProcessingException {
		String propName = (String) getEnvironment().get(ENV_MESSAGE_FORMAT_PROPERTY);
		String format = null;

		try {
			if (propName != null) {
				if (propName.equals("JMSType")) {
					format = msg.getJMSType();
				} else {
					if (msg.propertyExists(propName)) {
						format = msg.getStringProperty(propName);
					}
				}
			}
		} catch (JMSException caught) {
			String errMsg = WrapperUtil.generateAndLogMsg(26003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { format, MessageUtil.describeConnection(getQueueConnection()), caught.getMessage() });
			throw new MessageProcessingException(errMsg);
		}
		// Trim the format name, if it exists.
		if (format != null) {
			format = format.trim();
		}

		return format;
	}

	/**
	 * This method returns a Queue sender for the given queue.
	 * 
	 * @param aQueue
	 * @return QueueSender
	 * @throws JMSException
	 * 
	 * @see javax.jms.QueueSender
	 */
	private QueueSender getQueueSender(Queue aQueue) throws JMSException {
		WrapperUtil.traceEnter(traceID, "getQueueSender for queue " + WrapperUtil.getQueueName(aQueue));

		QueueSender queueSender = null;
		// Java locks are reentrant, so doRequest can call this while it already holds
		// doRequestSessionLock.
		synchronized (doRequestSessionLock) {
			// The sender is created on the shared session only when the cache has none for this
			// queue; later calls for the same queue reuse it.
			if (null == (queueSender = (QueueSender) senderTable.get(aQueue))) {
				queueSender = doRequestSession.createSender(aQueue);
				senderTable.put(aQueue, queueSender);
				JavaConnectorUtil.traceWrite(5, traceID + ": Created new QueueSender for queue "
						+ WrapperUtil.getQueueName(aQueue) + ".");
			}
		}

		WrapperUtil.traceExit(traceID, "getQueueSender for queue " + WrapperUtil.getQueueName(aQueue), queueSender);

		return queueSender;
	}
}
