/*
 * Extends the generic JMS connector agent for WebSphere MQ: it builds the
 * feedback-code-to-return-status map used by its BO handler, decides when an incoming message
 * expects a synchronous reply, and sends positive or negative report messages back to the
 * requester. At init, a fixed default map is built, then overlaid with entries from an optional
 * meta-object named by FeedbackCodeMappingMO, and the result is handed to the BOHandler.
 * sendReportMessage picks the report message class from conversion properties, copies JMS
 * properties, correlation ID and message format onto it, and sends it to the queue chosen by
 * getReplyQueue. Session work goes through one static lock. The three initialize methods build
 * this package's property manager, connection manager and BO handler.
 */
package com.valredor.connectors.WebSphereMQ;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.BaseBOHandler;
import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.ConversionProperties;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.connectors.JMS.MessageUtil;
import com.valredor.connectors.JMS.WrapperUtil;
import com.valredor.connectors.JMS.datahandlercache.DataHandlerCache;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class ConnectorAgent extends com.valredor.connectors.JMS.BaseConnectorAgent {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Holdings\n5724-C11 5724-D17 5724-H02 5724-H33 5724-H08 5724-H25 5724-G94 5724-H06 5724-H37 5724-G88 5724-G89 5724-G90 5724-G86 5724-H38\n(C) Copyright Acme Holdings 1997, 2004. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";
	/**
	 * Shared by every instance of the class; each message creation, sender creation and send on
	 * the poll session holds it, so those calls never run concurrently, as JMS sessions are not
	 * meant for concurrent use.
	 */
	private static final Object sessionLock = new Object();

	/**
	 * Reads the Implementation-Version from the package's manifest entry, so the result depends on
	 * how the jar was packaged and is null when none is recorded.
	 */
	public String getVersion() {
		Package myPkg = Package
				.getPackage("com.valredor.connectors.WebSphereMQ");
		return myPkg.getImplementationVersion();
	}

	/**
	 * Returns the handler built by initializeBaseBOHandler; nothing is created here, so it is null
	 * until that has run.
	 */
	protected BaseBOHandler getBOHandler() throws ConfigurationException {
		return this.boHandler;
	}

	/**
	 * Runs the base initialization first, then builds the feedback map. A failure in the custom
	 * mappings makes the result -1 but does not stop the map from being installed: the defaults,
	 * plus any custom entries already put before the failing attribute, still reach the handler.
	 */
	public int init() {
		Map aMap = null;

		int retVal = super.init();

		aMap = getDefaultFeedbackMap();
		try {
			addCustomFeedbackMappings(aMap);
		} catch (ConfigurationException e) {
			CWConnectorUtil.printStackTrace(e);
			retVal = -1;
		}
		// aMap is never null at this point because getDefaultFeedbackMap always returns a new map,
		// so in practice the map is installed whenever a handler exists.
		if (aMap != null && this.boHandler != null) {
			JavaConnectorUtil
					.traceWrite(5,
							"Mappings between feedback codes and return status values: "
									+ aMap);
			((BOHandler) this.boHandler).feedbackMap = aMap;
		} else {
			JavaConnectorUtil.traceWrite(5, "Null feedbackMap");
		}

		return retVal;
	}

	/**
	 * Each row pairs a feedback code with a return status. By parseFeedbackCode, 65536 is
	 * MQFB_APPL_FIRST, 0 is MQFB_NONE, 275 is MQFB_PAN and 276 is MQFB_NAN, so 65539 is offset 3;
	 * the statuses are the values parseReturnStatus yields, for example 65537 maps to -1, the FAIL
	 * value.
	 */
	private Map getDefaultFeedbackMap() {
		int[][] defaultMapping = { { 65536, 0 }, { 65537, -1 },
				{ 65538, 1 }, { 65539, 2 }, { 65540, -5 },
				{ 65541, -4 }, { 65542, -2 },
				{ 65543, -7 }, { 65544, -3 },
				{ 275, 0 }, { 276, -1 },
				{ 0, 1 } };

		Map aMap = new HashMap();

		for (int i = 0; i < defaultMapping.length; ++i) {
			aMap.put(new Integer(defaultMapping[i][0]), new Integer(
					defaultMapping[i][1]));
		}
		return aMap;
	}

	/**
	 * Overlays the map in place with one entry per attribute of the named meta-object: the
	 * attribute name gives the feedback code and its default value the return status. A put on an
	 * existing key replaces it, so an attribute MQFB_APPL_FIRST_OFFSET_7 with default FAIL turns
	 * 65543 -> -7 into 65543 -> -1. Without the property nothing changes.
	 */
	private void addCustomFeedbackMappings(Map map)
			throws ConfigurationException {
		String feedbackCodeMO = this.propMgr
				.getProperty("FeedbackCodeMappingMO");
		if (feedbackCodeMO == null) {
			return;
		}

		try {
			BusinessObjectInterface aBO = JavaConnectorUtil
					.createBusinessObject(feedbackCodeMO);
			// Values are read after this call, so the mapping comes from the attribute defaults
			// defined for the meta-object rather than from any runtime data.
			aBO.setDefaultAttrValues();
			JavaConnectorUtil.traceWrite(5, "Parsing feedback MO:\n "
					+ aBO.dump());

			for (int aCount = 0; aCount < aBO.getAttrCount(); ++aCount) {
				// The event-id attribute and object-typed attributes carry no mapping and are
				// skipped; every other attribute must parse, or the method stops with a
				// ConfigurationException.
				if (!aBO.getAttrDesc(aCount).isObjectEventIdAttr()) {
					if (aBO.getAttrDesc(aCount).isObjectType()) {
						continue;
					}
					int feedbackCode = parseFeedbackCode(aBO
							.getAttrName(aCount));
					int returnStatusCode = parseReturnStatus((String) aBO
							.getAttrValue(aCount));

					map.put(new Integer(feedbackCode), new Integer(
							returnStatusCode));
				}
			}
		} catch (BusObjSpecNameNotFoundException e) {
			// A missing meta-object definition and a missing attribute are reported with the same
			// message and both end with a ConfigurationException.
			String errorMsg = WrapperUtil
					.generateAndLogMsg(
							23023,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { feedbackCodeMO,
									"FeedbackCodeMappingMO",
									e.toString() });

			throw new ConfigurationException(errorMsg);
		} catch (CxObjectNoSuchAttributeException e) {
			String errorMsg = WrapperUtil
					.generateAndLogMsg(
							23023,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { feedbackCodeMO,
									"FeedbackCodeMappingMO",
									e.toString() });

			throw new ConfigurationException(errorMsg);
		}
	}

	/**
	 * Accepts only the five name forms below; any other attribute name, including other MQFB
	 * names, is logged and rejected.
	 */
	private int parseFeedbackCode(String attrName) throws ConfigurationException {
		String errorMsg;
		if (attrName.equals("MQFB_APPL_FIRST")) {
			return 65536;
		}
		// Example: MQFB_APPL_FIRST_OFFSET_12 gives 65536 + 12 = 65548.
		if (attrName.startsWith("MQFB_APPL_FIRST_OFFSET_")) {
			int offset = parseOffsetValue(attrName);
			return 65536 + offset;
		}
		if (attrName.equals("MQFB_NONE")) {
			return 0;
		}
		if (attrName.equals("MQFB_PAN")) {
			return 275;
		}
		if (attrName.equals("MQFB_NAN")) {
			return 276;
		}

		errorMsg = WrapperUtil.generateAndLogMsg(23020, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] { attrName });

		throw new ConfigurationException(errorMsg);
	}

	/**
	 * Takes the text after the last underscore as the offset. A name ending in an underscore, or
	 * with non-digits there, makes parseInt throw, which becomes a ConfigurationException.
	 */
	private int parseOffsetValue(String feedbackCode) throws ConfigurationException {
		try {
			return Integer.parseInt(feedbackCode
					.substring(feedbackCode.lastIndexOf("_") + 1));
		} catch (Exception error) {
			String errorMsg = WrapperUtil.generateAndLogMsg(23022, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
							feedbackCode, error.toString() });

			throw new ConfigurationException(errorMsg);
		}
	}

	/**
	 * Status names are matched case-sensitively; a null value, as from an attribute without a
	 * default, fails every equals check and is rejected like an unknown name.
	 */
	private int parseReturnStatus(String status) throws ConfigurationException {
		String errorMsg;
		if ("SUCCESS".equals(status)) {
			return 0;
		}
		if ("VALDUPES".equals(status)) {
			return 2;
		}
		if ("APPRESPONSETIMEOUT".equals(status)) {
			return -2;
		}
		if ("BO_DOES_NOT_EXIST".equals(status)) {
			return -7;
		}
		if ("FAIL".equals(status)) {
			return -1;
		}
		if ("MULTIPLE_HITS".equals(status)) {
			return -5;
		}
		if ("RETRIEVEBYCONTENT_FAILED".equals(status)) {
			return -4;
		}
		if ("UNABLETOLOGIN".equals(status)) {
			return -3;
		}
		if ("VALCHANGE".equals(status)) {
			return 1;
		}

		errorMsg = WrapperUtil.generateAndLogMsg(23021, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] { status });

		throw new ConfigurationException(errorMsg);
	}

	/**
	 * A message counts as synchronous only if it asks for a positive or negative report and also
	 * names a reply-to destination; either one alone is treated as asynchronous.
	 */
	protected boolean isSyncProcess(Message message)
			throws ConfigurationException {
		try {
			if ((message.propertyExists("JMS_IBM_Report_PAN")) || message.propertyExists("JMS_IBM_Report_NAN")) {
				if (message.getJMSReplyTo() != null) {
					return true;
				}

			}

			return false;
		} catch (JMSException e) {
			String errorMsg = WrapperUtil
					.generateAndLogMsg(
							21013,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { WrapperUtil.describe(message),
									e.getMessage(),
									e.getLinkedException() + "" });

			throw new ConfigurationException(errorMsg);
		}
	}

	/**
	 * Sends at most one report per request: a negative feedback code yields one only if the
	 * request asked for a negative report, a non-negative code only if it asked for a positive
	 * one; otherwise the method returns without sending. For a positive report, only an override
	 * name of "false" (any case) or an empty string makes the response BO be serialized into the
	 * body.
	 */
	protected void sendReportMessage(Message message,
			BusinessObjectInterface responseBO, int feedbackCode,
			String returnStatus,
			String dataHandlerConfigurationMOOverrideName)
			throws ConfigurationException,
			UnrecoverableProcessingException {
		String thisMethod = "sendReportMessage";
		WrapperUtil.traceEnter(this.traceID, thisMethod);
		Message altMsg = null;
		ConversionProperties cp = null;
		QueueSender sender = null;

		Session session = (Session) ((Hashtable) BaseConnectorAgent.currSessionsConsumersAndProducers
				.get()).get("PollSession");
		String correlationIdFallback;
		try {
			String messageFormat = MessageUtil
					.getMessageFormat(message, this.propMgr
							.getProperty("MessageFormatProperty"));

			if (feedbackCode < 0) {
				if (message.propertyExists("JMS_IBM_Report_NAN")) {
					synchronized (sessionLock) {
						altMsg = session.createTextMessage();
					}
				}
			} else if (message.propertyExists("JMS_IBM_Report_PAN")) {
				// Conversion properties for the request's format drive the class: object gives an
				// ObjectMessage, binary or text with an encoding gives a BytesMessage, and any
				// other type or no properties gives a TextMessage.
				cp = this.repos.getConversionProperties(messageFormat, null);
				if (cp != null) {
					if (cp.messageType
							.equalsIgnoreCase("object")) {
						synchronized (sessionLock) {
							altMsg = session
									.createObjectMessage();
						}
					} else if ((cp.messageType
							.equalsIgnoreCase("binary"))
							|| ((cp.messageType
									.equalsIgnoreCase("text")) && (cp.dataEncoding != null))) {
						synchronized (sessionLock) {
							altMsg = session
									.createBytesMessage();
						}
					} else {
						synchronized (sessionLock) {
							altMsg = session.createTextMessage();
						}
					}

				} else {
					synchronized (sessionLock) {
						altMsg = session.createTextMessage();
					}
				}
			}
			// No report was requested for this outcome, so no sender is created and nothing is
			// sent.
			if (altMsg == null) {
				return;
			}
			BusinessObjectInterface messageBO = null;
			// JMS properties named in the response's child meta-object are copied onto the report;
			// a response without a meta-object or without a JMSProperties attribute adds none.
			if (responseBO != null) {
				messageBO = MessageUtil.getChildMetaObject(responseBO);

				if (messageBO != null) {
					BusinessObjectInterface jmsMO = null;
					try {
						jmsMO = (BusinessObjectInterface) messageBO
								.getAttrValue("JMSProperties");
					} catch (CxObjectNoSuchAttributeException notavail) {
					}
					if (jmsMO != null) {
						MessageUtil.parseAndSetJMSProperties(altMsg, jmsMO);
					}
				}
			}

			// Set after the copied properties, so this value wins over any JMS_IBM_MsgType copied
			// from the meta-object.
			altMsg.setIntProperty("JMS_IBM_MsgType", 4);

			// messageBO may be null here; handleCorrelID and getReplyQueue then fall back to
			// values taken from the request message.
			handleCorrelID(message, altMsg, messageBO);

			Queue queue = getReplyQueue(message, messageBO);

			// The format read from the request is echoed onto the report under the same configured
			// property name.
			if (messageFormat != null) {
				MessageUtil.setMessageFormat(altMsg, messageFormat, this.propMgr
						.getProperty("MessageFormatProperty"));
			}
			// Positive report: feedback is set to 275, the MQFB_PAN value in parseFeedbackCode.
			if ((feedbackCode >= 0) && (message.propertyExists("JMS_IBM_Report_PAN"))) {
				altMsg.setIntProperty("JMS_IBM_Feedback", 275);

				if ((dataHandlerConfigurationMOOverrideName.equalsIgnoreCase("false")) || (dataHandlerConfigurationMOOverrideName.equals(""))) {
					String encodingStr = null;
					DataHandler dh = null;
					try {
						// Data handlers are cached per conversion properties; a miss creates one,
						// and any failure getting or creating it is reported with the handler
						// class, MIME type and config meta-object name. The handler goes back into
						// the cache only after the body has been written.
						dh = DataHandlerCache.get(cp);
						if (dh == null) {
							dh = createDataHandler(cp);
						}
					} catch (Exception dhErr) {
						String errorMsg = WrapperUtil
								.generateAndLogMsg(
										23001,
										6,
										JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
										new String[] {
												cp.dataHandlerClassName,
												cp.dataHandlerMimeType,
												cp.dataHandlerConfigMOName,
												dhErr.getMessage() });

						throw new ConfigurationException(errorMsg);
					}

					if (cp.messageType
							.equalsIgnoreCase("object")) {
						MessageUtil.setMessageBody(altMsg, dh
								.getStreamFromBO(responseBO, null));
					} else if (cp.messageType
							.equalsIgnoreCase("binary")) {
						MessageUtil.setMessageBody(altMsg, dh
								.getStreamFromBO(responseBO, null));
					} else if ((cp.messageType
							.equalsIgnoreCase("text"))
							&& (cp.dataEncoding != null)) {
						// Text with an encoding is written as bytes in cp.dataEncoding, matching
						// the BytesMessage chosen above.
						encodingStr = dh.getStringFromBO(responseBO,
								null);
						MessageUtil.setMessageBody(altMsg,
								new ByteArrayInputStream(encodingStr
										.getBytes(cp.dataEncoding)));
					} else {
						MessageUtil.setMessageBody(altMsg, dh
								.getStringFromBO(responseBO, null));
					}

					DataHandlerCache.put(cp, dh);
				}

				// The send uses persistent delivery, priority 4 and a time-to-live of 0, which in
				// JMS means the report never expires.
				synchronized (sessionLock) {
					sender = ((QueueSession) session).createSender(queue);
					sender
							.send(altMsg, 2, 4, 0L);
				}
			} else if ((feedbackCode < 0) && (message.propertyExists("JMS_IBM_Report_NAN"))) {
				// Negative report: feedback 276, the MQFB_NAN value, with the return status text
				// as the whole body; the response BO is not serialized.
				altMsg.setIntProperty("JMS_IBM_Feedback", 276);

				MessageUtil.setMessageBody(altMsg, returnStatus);
				synchronized (sessionLock) {
					sender = ((QueueSession) session).createSender(queue);
					sender
							.send(altMsg, 2, 4, 0L);
				}
			}

			// After a successful send the sender is closed here. On failure it is closed below.
			if (sender != null) {
				sender.close();
				sender = null;
			}

		} catch (ConfigurationException e) {
			// Configuration errors pass through unchanged; message-processing and unexpected
			// errors become unrecoverable, while unsupported message classes and JMS errors become
			// configuration errors, each logged under the same message number.
			throw e;
		} catch (MessageProcessingException e) {
			correlationIdFallback = WrapperUtil.generateAndLogMsg(27014, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { e.getMessage(), "" });

			throw new UnrecoverableProcessingException(correlationIdFallback);
		} catch (UnsupportedMessageClassException e) {
			correlationIdFallback = WrapperUtil.generateAndLogMsg(27014, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { e.getMessage(), "" });

			throw new ConfigurationException(correlationIdFallback);
		} catch (JMSException e) {
			correlationIdFallback = WrapperUtil.generateAndLogMsg(27014, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { e.getMessage(),
							e.getLinkedException() + "" });

			throw new ConfigurationException(correlationIdFallback);
		} catch (Exception e) {
			correlationIdFallback = WrapperUtil.generateAndLogMsg(27014, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { e.getMessage(), "" });

			throw new UnrecoverableProcessingException(correlationIdFallback);
		} finally {
			// The sender is still non-null here only when an exception skipped the close above; a
			// close failure is ignored so the original exception is the one thrown.
			if (sender != null) {
				try {
					sender.close();
				} catch (JMSException closeErr) {
				}
			}
		}

		WrapperUtil.traceExit(this.traceID, thisMethod);
	}

	/**
	 * A non-empty ReplyToQueue attribute in the response meta-object overrides the request's
	 * reply-to destination; a missing attribute is treated like an empty one.
	 */
	private Queue getReplyQueue(Message message,
			BusinessObjectInterface messageBO) throws JMSException {
		Queue queue = null;
		String destName = null;
		Queue jmsReplyTo = null;

		Session session = (Session) ((Hashtable) BaseConnectorAgent.currSessionsConsumersAndProducers
				.get()).get("PollSession");

		if (messageBO != null) {
			try {
				destName = (String) messageBO.getAttrValue("ReplyToQueue");
			} catch (CxObjectNoSuchAttributeException e) {
			}
		}
		if ((destName != null) && (!destName.equalsIgnoreCase(""))) {
			queue = ((QueueSession) session).createQueue(destName);
		} else {
			jmsReplyTo = (Queue) message.getJMSReplyTo();
			// reply to the original queue as a non-JMS (native MQ) target
			destName = jmsReplyTo.getQueueName() + "?targetClient=1";
			queue = ((QueueSession) session).createQueue(destName);
		}
		return queue;
	}

	/**
	 * Precedence: with a meta-object whose CorrelationID holds a value, that value is used; if the
	 * attribute is absent or marked ignore, or there is no meta-object, the ID is derived from the
	 * request; if it is blank, the report gets no correlation ID at all.
	 */
	private void handleCorrelID(Message message, Message altMsg, BusinessObjectInterface messageBO) throws ConfigurationException {
		String correlationId = null;
		try {
			if (messageBO != null) {
				try {
					correlationId = (String) messageBO.getAttrValue("CorrelationID");
				} catch (CxObjectNoSuchAttributeException notavail) {
					setCorrelationID(message, altMsg);
					return;
				}

				if (messageBO.isIgnore("CorrelationID")) {
					setCorrelationID(message, altMsg);
				} else if (messageBO.isBlank("CorrelationID")) {
					JavaConnectorUtil
							.traceWrite(
									5,
									"Not setting the Correlation IDon the report message since the value for 'CorrelationID' is a CxBlank in the response message.");
				} else {
					altMsg.setJMSCorrelationID(correlationId);
				}
			} else {
				setCorrelationID(message, altMsg);
			}
		} catch (JMSException e) {
			String errorMsg = WrapperUtil.generateAndLogMsg(21019, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { e.getMessage() });

			throw new ConfigurationException(errorMsg);
		}
	}

	/**
	 * If the request asked for its correlation ID to be passed through, the report takes the WBIAC
	 * property when present, else the request's correlation ID; otherwise it takes the WBIAM
	 * property when present, else the request's message ID.
	 */
	private void setCorrelationID(Message message, Message altMsg) throws JMSException {
		if (message.propertyExists("JMS_IBM_Report_Pass_Correl_ID")) {
			if (message.propertyExists("WBIAC")) {
				altMsg.setJMSCorrelationID(message.getStringProperty("WBIAC"));
			} else {
				altMsg.setJMSCorrelationID(message.getJMSCorrelationID());
			}
		} else if (message.propertyExists("WBIAM")) {
			altMsg.setJMSCorrelationID(message.getStringProperty("WBIAM"));
		} else {
			altMsg.setJMSCorrelationID(message.getJMSMessageID());
		}
	}

	/**
	 * The casts rely on propMgr and connMgr having been built by the two methods below, so the
	 * property manager, then the connection manager, must exist before the BO handler.
	 */
	protected void initializeBaseBOHandler() throws ConfigurationException {
		this.boHandler = new BOHandler((QueueConnectionManager) this.connMgr,
				this.repos, (PropertyManager) this.propMgr);
	}

	/**
	 * Needs this package's PropertyManager in propMgr; any other subtype fails the cast with a
	 * ClassCastException.
	 */
	protected void initializeBaseConnectionManager()
			throws ConfigurationException {
		this.connMgr = new QueueConnectionManager(
				(PropertyManager) this.propMgr);
	}

	protected void initializeBasePropertyManager() {
		this.propMgr = new PropertyManager();
	}
}
