/*
 * Turns a business object request into a JMS request message, sends it and, when a reply is
 * expected, folds the reply back into the same business object. doVerbFor checks the verb, builds
 * per-request conversion properties from the repository and the object's dynamic child
 * meta-object, borrows a session from JMSSessionCache and resolves the output destination before
 * calling doRequest. doRequest builds, sends and commits the message, then may wait through
 * ResponseHandler and pass the reply to onResponse, which asks the subclass for a status and calls
 * populateObjectWithChanges. Sessions and producers taken from the cache are handed back in
 * finally blocks. Subclasses supply getReturnStatus and setConnectorSpecificProperties.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Iterator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * Concrete subclasses decide how a reply maps to a status (getReturnStatus) and may stamp extra
 * properties on every outgoing request (setConnectorSpecificProperties); everything else in the
 * request/reply cycle lives here.
 */
public abstract class BaseBOHandler extends BOHandlerBase {
	public static final String COPYRIGHT = "(C) Copyright IBM Corp. 1997, 2003.";

	private static final String traceID = "BaseBOHandler";
	protected BaseConnectionManager connMgr = null;
	protected MessageFormatRepos repos = null;
	protected	BasePropertyManager	propMgr = null;
	/**
	 * Public and settable from outside; used as the reply-to only when no per-object reply-to name
	 * is configured and the reply timeout is above zero.
	 */
	public Destination connLevelReplyDestination = null;
	/**
	 * Shared by every instance and filled once by the static initializer below; lookups against it
	 * are exact and case-sensitive.
	 */
	private static HashSet verbs = null;

	static {
		verbs = new HashSet(6);
		verbs.add("Create");
		verbs.add("Update");
		verbs.add("Delete");
		verbs.add("Retrieve");
		verbs.add("RetrieveByContent");
		verbs.add("Exists");
	}

	public BaseBOHandler(BaseConnectionManager connMgr, MessageFormatRepos repos, BasePropertyManager propMgr ) {
		this.connMgr = connMgr;
		this.repos = repos;
		this.propMgr	= propMgr;
	}

	/**
	 * Uses HashSet.contains, so "create" or "CREATE" is rejected and a null verb returns false,
	 * which sends doVerbFor into its invalid-verb branch.
	 */
	public boolean isValidVerb(String verb) {
		return verbs.contains(verb);
	}

	/**
	 * Returns whatever status ends up in returnStatus: set by doRequest or onResponse on the
	 * normal path, or by the catch blocks and the session-return finally below.
	 */
	public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor returnStatus) {
		WrapperUtil.traceEnter(traceID,
								new StringBuffer().append("doVerbFor for business object ").append(WrapperUtil.describe(bo)).toString());
		StringBuffer sb = new StringBuffer();
		if (JavaConnectorUtil.isTraceEnabled(1)) {
			sb.setLength(0);
			sb.append(traceID).append(": Received business object ").append(WrapperUtil.describe(bo));
			JavaConnectorUtil.traceWrite(1, sb.toString());
		}

		if (JavaConnectorUtil.isTraceEnabled(5)) {
			sb.setLength(0);
			sb.append(traceID).append(": Received business object:\n").append(bo.dump());
			JavaConnectorUtil.traceWrite(5, sb.toString());
		}

		// Declared here so finally block can use it
		javax.jms.Session session = null;
		// Read once and reused for validation, the Create check and every error message.
		String verb = bo.getVerb();

		if (isValidVerb(verb)) {
			try {
				// Only a verb that already matched the set exactly reaches here, so in practice
				// this fires for "Create" only; other verbs skip attribute defaulting and
				// validation.
				if (verb.equalsIgnoreCase("Create")) {
					// InitAndValidate Creates only
					JavaConnectorUtil.initAndValidateAttributes(bo);
				}

				BusinessObjectInterface dynamicMO = MessageUtil.getChildMetaObject(bo);
				ConversionProperties cProps = null;
				// The repository returns the properties registered for this object's name and
				// verb; null means nothing is configured for that pair.
				ConversionProperties repoProps = repos.getConversionProperties(bo);
				// The dynamic meta-object overrides are applied to the object returned by
				// getClonedConversionProperties, not to repoProps itself.
				cProps = (repoProps == null) ? null : repoProps.getClonedConversionProperties();
				if ((dynamicMO != null) && (cProps != null)) {
					repos.updateConversionProperties(cProps, dynamicMO);
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						sb.setLength(0);
						sb.append(traceID).append(": Updated Configuration properties from the Dynamic Meta Object ").append(dynamicMO.getName());
						JavaConnectorUtil.traceWrite(5, sb.toString());
					}
				}
				else if (cProps == null) {
					String msg = WrapperUtil.generateAndLogMsg(27001,
																							6,
																							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																							new String[] { bo.getName(), bo.getVerb() });
					returnStatus.setStatus(-1);
					returnStatus.setErrorString(msg);
					// Caught by the ConfigurationException handler below, which logs again and
					// replaces the error string with this same message while keeping status -1.
					throw new ConfigurationException(msg);
				}

				try {
					// The session is keyed by the output destination name; even when this throws,
					// the finally block still calls returnSession.
					session = JMSSessionCache.getInstance().getSession(cProps.outputDestinationName);
				}
				catch (javax.jms.JMSException jme) {
					String msg = WrapperUtil.generateAndLogMsg(31002,
																							6,
																							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																							new String[] {
																								BaseConnectionManager.describeConnection(connMgr.getConnection()), jme.getMessage(),
																								new StringBuffer().append("").append(jme.getLinkedException()).toString()
																							});
					// Reaches the ConfigurationException handler, so the result is status -1.
					throw new ConfigurationException(msg);
				}

				// The looked-up destination is stored on cProps only when it is still null, so
				// later requests with the same properties skip the lookup.
				try {
					if (cProps.outputDestination == null)
					cProps.outputDestination = connMgr.lookupDestination(cProps.outputDestinationName, session);
				}
				catch (javax.jms.JMSException jme) {
					// A failed lookup is only logged; outputDestination stays null and doRequest
					// then reports status -1 with its own message.
					WrapperUtil.generateAndLogMsg(22013,
																						6,
																						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																						new String[] {
																							cProps.outputDestinationName, "OutputDestination",
																							BaseConnectionManager.describeConnection(connMgr.getConnection()), jme.getMessage(),
																							new StringBuffer().append("").append(jme.getLinkedException()).toString()
																						});
				}

				doRequest(bo, cProps.outputDestination, returnStatus, cProps, session);
			}
			catch (BusObjSpecNameNotFoundException e) {
				String msg = WrapperUtil.generateAndLogMsg(21007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																						new String[] { bo.getName() });
				returnStatus.setStatus(-1);
				returnStatus.setErrorString(msg);
			}
			catch (SetDefaultFailedException e) {
				String msg = WrapperUtil.generateAndLogMsg(21018, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																						new String[] { bo.getName(), e.getMessage() });
				returnStatus.setStatus(-1);
				returnStatus.setErrorString(msg);
			}
			catch (ConfigurationException e) {
				String msg = null;
				msg = WrapperUtil.generateAndLogMsg(21011, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																						new String[] { e.getMessage() });
				returnStatus.setErrorString(e.getMessage());
				returnStatus.setStatus(-1);
			}
			catch (UnrecoverableProcessingException e) {
				String msg = null;
				msg = WrapperUtil.generateAndLogMsg(21010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				returnStatus.setErrorString(e.getMessage());
				returnStatus.setStatus(-2);
			}
			finally {
				try {
					JMSSessionCache.getInstance().returnSession();
				}
				catch (javax.jms.JMSException jms) {
					returnStatus.setErrorString(jms.toString());
					returnStatus.setStatus(-2);
				}
			}
		}
		else {
			returnStatus.setErrorString(WrapperUtil.generateAndLogMsg(21001,
																															6,
																															JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																															new String[] { verb, bo.getName() }));
			returnStatus.setStatus(-1);
		}

		// Statuses 0 and 1 count as success here; any negative value is logged as a failed
		// doVerbFor with the stored error string.
		if (returnStatus.getStatus() >= 0) {
			sb.setLength(0);
			sb.append(traceID).append(": Successfully processed business object ").append(WrapperUtil.describe(
																																				 bo)).append(".");
			JavaConnectorUtil.traceWrite(1, sb.toString());
		}
		else {
			WrapperUtil.generateAndLogMsg(21003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] { "doVerbFor", bo.getName(), verb, returnStatus.getErrorString() });
		}

		WrapperUtil.traceExit(traceID, new StringBuffer().append("doVerbFor for business object ").append(WrapperUtil.describe(bo)).toString(),
													returnStatus.getStatus());
		return returnStatus.getStatus();
	}

	/**
	 * Sets returnStatus directly for request-building and producer failures; send, commit and
	 * producer-return failures escape as UnrecoverableProcessingException so doVerbFor can record
	 * -2.
	 */
	protected void doRequest(BusinessObjectInterface bo,
															  Destination outputDestination,
															  ReturnStatusDescriptor returnStatus,
															  ConversionProperties cProps,
															Session session)
		throws com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException {
		WrapperUtil.traceEnter(traceID,
								new StringBuffer().append("doRequest for business object ").append(WrapperUtil.describe(bo)).toString());
		StringBuffer sb = new StringBuffer();
		// Reached when the destination lookup in doVerbFor failed or yielded nothing; nothing is
		// sent and the session is left uncommitted.
		if (outputDestination == null) {
			returnStatus.setErrorString(WrapperUtil.generateAndLogMsg(27003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																																new String[] { "output destination", cProps.busObjName, cProps.busObjVerb }));
			returnStatus.setStatus(-1);
			WrapperUtil.traceExit(traceID, new StringBuffer().append("doRequest for business object ").append(WrapperUtil.describe(bo)).toString());
			return;
		}

		javax.jms.Message message = null;
		try {
			// The message format comes from the connector property "MessageFormatProperty" and is
			// passed through untouched.
			message = MessageUtil.createRequestMessage(bo, cProps, session, propMgr.getProperty( "MessageFormatProperty" ));
			setReplyToDestinationOnMessage(message, cProps, session);

			// A correlation ID of only spaces is treated as absent, so no CorrelationID header is
			// set.
			if ((cProps.correlationId != null) && (cProps.correlationId.trim().length() != 0)) {
				MessageUtil.setMessageHeader(message, "CorrelationID", cProps.correlationId);
			}

			if (cProps.jmsProperties != null) {
				MessageUtil.parseAndSetJMSProperties(message, cProps.jmsProperties);
			}

			// Any UnrecoverableProcessingException from the subclass hook is not caught in this
			// method and reaches doVerbFor as status -2.
			setConnectorSpecificProperties(message);
		}
		catch (MessageProcessingException mpe) {
			returnStatus.setStatus(-1);
			returnStatus.setErrorString(mpe.getMessage());
			WrapperUtil.traceExit(traceID, new StringBuffer().append("doRequest for business object ").append(WrapperUtil.describe(bo)).toString());
			return;
		}
		catch (ConfigurationException ce) {
			returnStatus.setStatus(-1);
			returnStatus.setErrorString(ce.getMessage());
			WrapperUtil.traceExit(traceID, new StringBuffer().append("doRequest for business object ").append(WrapperUtil.describe(bo)).toString());
			return;
		}

		javax.jms.MessageProducer producer = null;
		try {
			try {
				// Producers are cached per destination name; on failure the method returns -1
				// here, and the finally block still runs with producer still null.
				producer = JMSSessionCache.getInstance().getMessageProducer(cProps.outputDestinationName, outputDestination);
			}
			catch (javax.jms.JMSException jmse) {
				String msg = WrapperUtil.generateAndLogMsg(27013,
																						6,
																						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																						new String[] { WrapperUtil.getDestinationName(
																															outputDestination), jmse.getMessage(),
																																			 new StringBuffer().append("").append(jmse.getLinkedException()).toString()
																						});
				returnStatus.setStatus(-1);
				returnStatus.setErrorString(jmse.getMessage());
				WrapperUtil.traceExit(traceID, new StringBuffer().append("doRequest for business object ").append(WrapperUtil.describe(bo))
																			.toString());
				return;
			}

			// A deliveryMode of -1 means none was configured, so the producer's own default is
			// used; the configured priority is always applied.
			if (cProps.deliveryMode != -1)
				connMgr.send(producer, message, cProps.deliveryMode, cProps.priority, 0);
      else
				connMgr.send(producer, message, producer.getDeliveryMode(), cProps.priority, 0);
			// The send is committed before any reply is awaited, because in a transacted session
			// the request is not delivered until commit and a receiver could never answer
			// otherwise.
			session.commit();

			if (JavaConnectorUtil.isTraceEnabled(3)) {
				sb.setLength(0);
				sb.append(traceID).append(": Delivered busObj ").append(WrapperUtil.describe(bo)).append(" as request message ").
					append(WrapperUtil.describe(message)).append(" to queue ").
					append(WrapperUtil.getDestinationName(outputDestination));
				JavaConnectorUtil.traceWrite(3, sb.toString());
			}

			if (JavaConnectorUtil.isTraceEnabled(5)) {
				sb.setLength(0);
				sb.append(traceID).append(": Delivered busObj ").append(WrapperUtil.describe(bo)).append(" as request message ").
					append(MessageUtil.dumpMessage(message));
				JavaConnectorUtil.traceWrite(5, sb.toString());
			}
		}
		catch (javax.jms.JMSException jmse) {
			String msg = WrapperUtil.generateAndLogMsg(27004,
																					6,
																					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																					new String[] {
																						WrapperUtil.describe(message), WrapperUtil.getDestinationName(outputDestination),
																						BaseConnectionManager.describeConnection(connMgr.getConnection()), jmse.getMessage(),
																						new StringBuffer().append("").append(jmse.getLinkedException()).toString()
																					});
			throw new UnrecoverableProcessingException(msg);
		}
		finally {
			try {
				JMSSessionCache.getInstance().returnMessageProducer(producer);
			}
			catch (javax.jms.JMSException jmse) {
				String msg = WrapperUtil.generateAndLogMsg(31003,
																					6,
																					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																					new String[] {
																						jmse.getMessage(),
																																	 new StringBuffer().append("").append(jmse.getLinkedException()).toString()
																					});
				throw new UnrecoverableProcessingException(msg);
			}
		}

		// A negative timeout means fire-and-forget: status 0 right after commit. Zero or more
		// waits for a reply, though the connection-level reply-to destination is only attached
		// when the timeout is above zero.
		if (cProps.replyTimeout < 0)
			returnStatus.setStatus(0);
		else {
			try {
				javax.jms.Message response = ResponseHandler.getResponse(message, cProps.replyTimeout, bo,
																														session, connMgr);

				if (response != null)
					onResponse(response, bo, returnStatus, cProps);
				else {
					String msg = WrapperUtil.generateAndLogMsg(27006, 6,
																										JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																										new String[] { bo.getName(), bo.getVerb() });

					// The timeoutUnrecoverable setting picks between throwing (status -2 in
					// doVerbFor) and a plain -1 with the timeout message.
					if (cProps.timeoutUnrecoverable)
					throw new com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException(msg);
					else {
						returnStatus.setErrorString(msg);
						returnStatus.setStatus(-1);
					}
				}
			}
			catch (com.valredor.connectors.JMS.Exceptions.MessageProcessingException jmse) {
				returnStatus.setErrorString(jmse.getMessage());
				returnStatus.setStatus(-1);
			}

		}

		WrapperUtil.traceExit(traceID, new StringBuffer().append("doRequest for business object ").append(WrapperUtil.describe(bo)).toString());
	}

	/**
	 * Priority: an explicit per-object reply-to name wins; otherwise the connection-level
	 * destination is used if the timeout is above zero; otherwise no reply-to is set at all.
	 */
	public void setReplyToDestinationOnMessage(Message message, ConversionProperties cProps, Session session)
		throws com.valredor.connectors.JMS.Exceptions.MessageProcessingException {
		try {
			// If the reply to destination name is specified explicitly for
			// this (business object, verb) in the connector configuration file
			// then use it. So this is a dynamic reply to destination specification.
			if (cProps.dynReplyToDestinationName != null) {
				message.setJMSReplyTo(connMgr.lookupDestination(cProps.dynReplyToDestinationName, session));
			}

			// Use the reply to destination from the connection level if the
			// reply timeout is > 0. i.e. The connector really expects a reponse
			else if ((connLevelReplyDestination != null) && (cProps.replyTimeout > 0)) {
				message.setJMSReplyTo(connLevelReplyDestination);
			}

		}
		catch (JMSException jmse) {
			String msg = WrapperUtil.generateAndLogMsg(27016,
																					6,
																					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																					new String[] {
																						jmse.getMessage(),
																														 new StringBuffer().append("").append(jmse.getLinkedException()).toString()
																					});
			throw new com.valredor.connectors.JMS.Exceptions.MessageProcessingException(msg);
		}
	}

	/*
	 * Update the primary object and the dynamic child with the message returned to the
	 * Connector.
	 */
	public void populateObjectWithChanges(Message responseMsg, BusinessObjectInterface bo, String msgBody,
																																					byte[] byteArray, ConversionProperties cp)
		throws UnrecoverableProcessingException,
		com.valredor.connectors.JMS.Exceptions.MessageProcessingException {
		JavaConnectorUtil.traceWrite(3, traceID + ": Populating busObj with serialized data returned in response message.");

		DataHandler dataHandler = null;
		try {
			// A ConfigurationException from handler creation is rethrown as unrecoverable; any
			// other exception, including one from populateChildMO, is logged and rethrown as
			// MessageProcessingException naming the handler class, or "null" if creation failed.
			dataHandler = BaseConnectorAgent.createDataHandler(cp);
			if (cp.messageType.equalsIgnoreCase("binary") && byteArray != null) {
				dataHandler.getBO(new ByteArrayInputStream(byteArray), bo, null);
			}
			else {
				dataHandler.getBO(msgBody, bo, null);
			}

			MessageUtil.populateChildMO(bo, responseMsg, null, propMgr.getProperty( "MessageFormatProperty" ));

			if (JavaConnectorUtil.isTraceEnabled(5)) {
				JavaConnectorUtil.traceWrite(5,
																		new StringBuffer().append(traceID).append(" : Populated busObj with data : \n").append(bo.dump()).toString());
			}
		}
		catch (ConfigurationException ce) {
			throw new UnrecoverableProcessingException(ce.getMessage());
		}
		catch (Exception e) {
			String msg = WrapperUtil.generateAndLogMsg(25000,
																					6,
																					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																					new String[] {
																						(dataHandler == null) ? "null" : dataHandler.getClass().getName(), WrapperUtil.describe(responseMsg),
																						bo.getName(),
																																	 new StringBuffer().append(e.getClass().getName()).append(":").append(e.getMessage()).toString()
																					});
			throw new MessageProcessingException(msg);
		}
	}

	/**
	 * Tries to create a producer for the output destination of every configured verb of
	 * busObjName. The first JMS failure throws ConfigurationException; otherwise, including when
	 * no verbs are configured, it returns true.
	 */
	public boolean isSupported(String busObjName, Session session)
		throws ConfigurationException {
		WrapperUtil.traceEnter(traceID,
								new StringBuffer().append("isSupported for busObj ").append(busObjName).toString());
		Iterator i = null;
		boolean isTypeSupported = true;
		i = this.repos.getConversionPropertiesAnyVerb(busObjName).iterator();
		ConversionProperties cProps = null;
		javax.jms.Destination outputDest = null;

		while (i.hasNext()) {
			try {
				cProps = (ConversionProperties)i.next();
				outputDest = cProps.outputDestination;

				// The producer created here is only a probe; this method keeps no reference to it.
				connMgr.createProducer(session, outputDest);
			}
			catch (javax.jms.JMSException jmse) {
				String msg = WrapperUtil.generateAndLogMsg(27005,
																						6,
																						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																						new String[] {
																							WrapperUtil.getDestinationName(outputDest),
																																		 new StringBuffer().append(cProps.busObjName).append(".").
																							append(cProps.busObjVerb).toString(),
																							BaseConnectionManager.describeConnection(
																								connMgr.getConnection()), jmse.getMessage(),
																								 new StringBuffer().append("").append(jmse.getLinkedException()).toString()
																						});
				throw new ConfigurationException(msg);
			}
		}

		WrapperUtil.traceExit(traceID,
								new StringBuffer().append("isSupported for busObj ").append(busObjName).toString(), Boolean.valueOf(
			isTypeSupported));
		return isTypeSupported;
	}

	/**
	 * Reads the reply body, lets the subclass set the status, then either fills the business
	 * object or makes sure an error string exists for a failing status.
	 */
	protected void onResponse(Message response, BusinessObjectInterface bo, ReturnStatusDescriptor returnStatus,
															ConversionProperties cProps)
		throws MessageProcessingException, UnrecoverableProcessingException {
		WrapperUtil.traceEnter(traceID, new StringBuffer().append("onResponse for response message ").append(WrapperUtil.describe(response)).toString());

		String msgBody = "";
		byte[] byteArray = null;

		try {
			// For binary replies the string form is built only at trace level 5, purely for
			// logging; otherwise msgBody stays "" and only byteArray carries content.
			if (cProps.messageType.equalsIgnoreCase("binary")) {
				byteArray = MessageUtil.getMessageBodyBytes(response, cProps.dataEncoding);
				if (JavaConnectorUtil.isTraceEnabled(5) && (byteArray != null))
					msgBody = MessageUtil.convertbytesToString(byteArray, cProps.dataEncoding);
			}
			else msgBody = MessageUtil.getMessageBody(response, cProps.dataEncoding);
		}
		catch (com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException umce) {
			// An unreadable message class becomes a processing failure, which doRequest turns into
			// status -1.
			throw new MessageProcessingException(umce.getMessage());
		}

		if (JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(5, new StringBuffer().append(traceID).append(": Retrieved response message content:\n").append(msgBody).toString());
		}

		getReturnStatus(response, returnStatus);

		// Statuses 0, 1 and -5 copy reply data into the business object; every other status is
		// treated as an error.
		if ((returnStatus.getStatus() == 0) ||
				(returnStatus.getStatus() == 1) ||
				(returnStatus.getStatus() == -5)) {
			// && binds tighter than ||, so population happens when the text body is non-blank or
			// the byte body is non-empty; an empty reply leaves the object as it was.
			if ((msgBody != null) && (msgBody.trim().length() > 0) ||
					(byteArray != null) && (byteArray.length > 0))
			populateObjectWithChanges(response, bo, msgBody, byteArray, cProps);
		}
    else {
			// Only fills the error string when the subclass left it null or blank; a
			// subclass-supplied message is kept as is.
			if ((returnStatus.getErrorString() == null) ||
					(returnStatus.getErrorString().trim().length() == 0)) {
				// If no error is signaled by the target application, we need to make
				// one up to be passed to AppConnFramework app.
				JavaConnectorUtil.traceWrite(5,
																		"Since feedback code equates to an error, passing message body as the error message to the WBI Broker.");

				if ((msgBody != null) && (msgBody.length() > 0)) {
					// Long bodies are cut to the first 1024 characters, so a 3000-character body
					// yields characters 0 to 1023 as the error string.
					if (msgBody.length() >= 1024)
						msgBody = msgBody.substring(0, 1024);
					returnStatus.setErrorString(msgBody);
				}
				else returnStatus.setErrorString("Application that issued response provided no explanation.");
			}
		}

		WrapperUtil.traceExit(traceID, new StringBuffer().append("onResponse for response message ").append(WrapperUtil.describe(response)).toString());
	}

	/**
	 * Must set status, and may set an error string, from the reply; onResponse relies on the
	 * status to choose between populating the object and reporting an error.
	 */
	protected abstract void getReturnStatus(Message response, ReturnStatusDescriptor returnStatus)
		throws MessageProcessingException, UnrecoverableProcessingException;

	/**
	 * Invoked on every request message after reply-to, correlation ID and JMS properties are set,
	 * just before a producer is taken.
	 */
	protected abstract void setConnectorSpecificProperties(Message msg)
		throws com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
}
