package com.valredor.connectors.mqworkflow;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.exceptions.WfMessageException;
import com.valredor.connectors.mqworkflow.xml.ActivityImplInvokeDocument;
import com.valredor.connectors.mqworkflow.xml.ActivityImplInvokeResponseDocument;
import com.valredor.connectors.mqworkflow.xml.GeneralErrorDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocumentFactory;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.ibm.mq.MQMessage;
import com.ibm.workflow.api.FmcException;

import java.util.StringTokenizer;

/**
 * Connector agent for MQ Workflow.  This class overrides the init, terminate
 * and poll methods and the BO handler creation.  Access to the terminate
 * method is serialized, while the init and poll methods are not.
 */

public class MQWorkflowConnectorAgent extends CWConnectorAgent {
	/**
	 * The class copyright string.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5724H36\n(C) Copyright Examplesoft 2003. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

	private static final String packageStr = "com.valredor.connectors.mqworkflow";

	public static String VERSION = "";

	//---------------------------------------------------------------------------
	// Members
	//---------------------------------------------------------------------------

	private boolean m_pollingEnabled;
	private MQSeriesMessageDriver m_messageDriver;
	private int m_pollQuantity;

	private static final int DEFAULT_POLL_QUANTITY = 1;

	/**
	 * Data handler for converting PFE message data to and from business objects.
	 */

	private DataHandler m_pfeDataHandler;

	private String m_processedMessageQueue;

	private String m_errorQueueName;

	private String m_unsubscribedQueueName;

	/**
	 * A lock for serializing access to the terminate method.
	 */

	private final Object TERMINATE_METHOD_LOCK = new Object();

	/**
	* A business object to hold onto that could not be posted to connector. 
	* Will be retried on subsequent poll calls.
	* 
	*/
	BusinessObjectInterface businessObjectOnHold = null;

	//---------------------------------------------------------------------------
	/**
	 * Initializes the connector agent.
	 * 
	 * @return 0 on success, -1 on failure
	 **/

	public int init() {
		Util.traceMethodEnter(this, "init", null);
		int ret = 0;

		Util.traceInfo(this, "Intializing connector, version = " + getVersion(), 0);
		// Polling capability is fixed here. When it is false, the holding queues and
		// m_pfeDataHandler are never set, and pollForEvents returns -1 before touching them.
		m_pollingEnabled = isAgentCapableOfPolling();

		try {
			// The message driver is initialized whether or not polling is enabled, because
			// terminate always closes it.
			m_messageDriver = MQSeriesMessageDriver.getInstance();
			m_messageDriver.init();
			if (m_pollingEnabled) {
				// Poll quantity.
				String pollQuantityStr = JavaConnectorUtil.getConfigProp("PollQuantity");
				// An unset or empty PollQuantity falls back to DEFAULT_POLL_QUANTITY, so each poll
				// reads at most one message.
				if (pollQuantityStr != null && pollQuantityStr.length() > 0) {
					try {
						m_pollQuantity = Integer.parseInt(pollQuantityStr);
						// The parsed value is clamped into the range 1 to 65535. For example, "0"
						// and "-5" both become 1, and "70000" becomes 65535. Only non-numeric text
						// is rejected.
						m_pollQuantity = Math.min(m_pollQuantity, 65535);
						m_pollQuantity = Math.max(m_pollQuantity, DEFAULT_POLL_QUANTITY);
					} catch (NumberFormatException ne) {
						String errMsg =
							Util.generateMsg(
								22001,
								6,
								new Object[] {
									"PollQuantity",
									pollQuantityStr,
									"1-65535" });
						throw new ConfigurationException(errMsg);
					}
				} else
					m_pollQuantity = DEFAULT_POLL_QUANTITY;

				// Names of holding queues.
				m_processedMessageQueue = JavaConnectorUtil.getConfigProp("ArchiveQueue");
				m_errorQueueName = JavaConnectorUtil.getConfigProp("ErrorQueue");
				m_unsubscribedQueueName = JavaConnectorUtil.getConfigProp("UnsubscribedQueue");

				// Create data handler for processing ASI of incoming PFE ActivityImplInvoke Message
				m_pfeDataHandler = new DataHandlerFactory().createDataHandler();

			}
		} catch (ConfigurationException cfge) {
			JavaConnectorUtil.logMsg(cfge.getMessage(), 6);
			ret = -1;
		}
		Util.traceMethodExit(this, "init", null, new Integer(ret));
		return ret;
	}

	//---------------------------------------------------------------------------
	/**
	 * Shuts down the connector agent.
	 * 
	 * @return 0 on success, -1 on failure
	 **/

	public int terminate() {
		Util.traceMethodEnter(this, "terminate", null);
		int ret = 0;

		// Only one thread at a time runs the close sequence. The handler instances are closed
		// before the message driver, since the handlers also obtain the driver through
		// MQSeriesMessageDriver.getInstance().
		synchronized (TERMINATE_METHOD_LOCK) {
			Util.traceInfo(this, Thread.currentThread() + " acquired terminate lock.", 5);
			try {
				ProcessInstanceBOHandler.closeAllInstances(5000L);
				XmlBaseBOHandler.closeAllInstances(5000L);
				m_messageDriver.close();
			} catch (Exception e) {
				Util.generateAndLogMsg(39000, 6, new Object[] { e.getMessage()});
				ret = -1;
			}
		}
		Util.traceMethodExit(this, "terminate", null, new Integer(ret));
		return ret;
	}

	//---------------------------------------------------------------------------
	/**
	 * Returns the handler for the business object, chosen from the object's application-specific text.
	 * 
	 * @param boName The name of the business object.
	 * @return The handler responsible for processing the business object.
	 **/

	public BOHandlerBase getBOHandlerForBO(String boName) {
		Object[] args = { boName };
		Util.traceMethodEnter(this, "getBOHandlerForBO", args);
		BOHandlerBase boHandler = null;

		try {
			BusinessObjectInterface bo = JavaConnectorUtil.createBusinessObject(boName);

			// The application text is split on ';' and each token is matched by prefix. A
			// "cw_mo_wfactivityresponse" token wins over a "ProcessInstance" token in any order.
			StringTokenizer st = new StringTokenizer(bo.getAppText(), ";");
			boolean xmlParsingActivityResponse = false;
			boolean connectorDrivenPI = false;
			boolean requestForProcessInstance = false;

			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (s.startsWith("cw_mo_wfactivityresponse")) {
					xmlParsingActivityResponse = true;
				}
				if (s.startsWith("ProcessInstance")) {
					requestForProcessInstance = true;

					// The JavaCorbaApi property selects the CORBA API handler; an unset property counts as false
					String corbaStr = JavaConnectorUtil.getConfigProp("JavaCorbaApi");
					// new Boolean(null) is false, and only "true" in any letter case gives true.
					Boolean b = new Boolean(corbaStr);
					if (b.booleanValue()) {
						connectorDrivenPI = true;
					}
				}

			}

			if (xmlParsingActivityResponse) {
				boHandler = new XmlActivityImplInvokeResponseBOHandler();
			} else if (connectorDrivenPI) {
				boHandler = new ProcessInstanceBOHandler();
			} else if (requestForProcessInstance && !connectorDrivenPI) {

				//Return XML process instance BOHandler
				boHandler = new XmlProcessInstanceBOHandler();
			} else {

				//Return Generic XML BOHandler
				boHandler = new XmlProcessTemplateBOHandler();
			}
		} catch (BusObjSpecNameNotFoundException bonfe) {
			// On either failure no handler is built and null is returned.
			Util.generateAndLogMsg(21007, 6, new Object[] { boName });
		} catch (ConfigurationException cfge) {
			JavaConnectorUtil.logMsg(cfge.getMessage(), 6);
		}

		Util.traceMethodExit(this, "getBOHandlerForBO", args, boHandler);
		return boHandler;
	}

	//---------------------------------------------------------------------------
	/**
	 * Polls for events from the underlying application, and forwards them as business object requests
	 * to the controller component.
	 * 
	 * @return 0 on success, -1 if the agent cannot poll, -2 on fatal processing failure
	 **/

	public int pollForEvents() {
		Util.traceMethodEnter(this, "pollForEvents", null);

		// Make sure the agent is currently capable of polling.
		if (!m_pollingEnabled) {
			Util.traceInfo(this, "Agent is not capable of polling.", 1);
			return -1;
		}

		int ret = 0;

		try {
			WfMessageDocumentFactory factory = new WfMessageDocumentFactory();

			// Use factory to get document object for each message retrieved.

			for (int i = 1; i <= m_pollQuantity; i++) {
				Util.traceInfo(this, "Polling for messages: iteration " + i + "/" + m_pollQuantity + ".", 5);

				// A held object is retried before any new message is read. After the retry the
				// poll returns, so a held object costs the rest of this poll's quantity.
				if (businessObjectOnHold != null) {
					int returnCode = postAsynchronously(businessObjectOnHold);
					if (returnCode == 0 && businessObjectOnHold != null) {
						// Still held: the message stays unsettled until a later poll posts it
						return ret;
					}
					ActivityImplRequestResult result = new ActivityImplRequestResult();
					if(returnCode == 0) {
						result.archiveQueue = m_processedMessageQueue;
					}
					else {
						result.archiveQueue = m_errorQueueName;
					}
					result.response = null;
					// This acceptMessage call settles the message whose object was put on hold in
					// an earlier poll.
					m_messageDriver.acceptMessage(result.archiveQueue, result.response);
					return ret;
				}

				// A null message means the queue has nothing more, which ends the loop before
				// m_pollQuantity is reached.
				MQMessage message = m_messageDriver.getNextMessage();

				// Stop when no more messages are available.

				if (message == null) {
					Util.traceInfo(this, "No message(s) available.", 1);
					break;
				}

				Util.traceInfo(this, "Retrieved message: " + Util.describe(message), 1);
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					Util.traceInfo(
						this,
						"Message:\n" + MQSeriesMessageDriver.dumpMessage(message),
						5);
				}

				// Process the message through the factory.

				try {
					WfMessageDocument wfmessage =
						factory.createDocument(MQSeriesMessageDriver.getMessageText(message));

					if (wfmessage instanceof ActivityImplInvokeDocument) {
						ActivityImplRequestResult result = processActivityImplInvokeRequest(
							(ActivityImplInvokeDocument)wfmessage,
							message);

						// While the object is on hold, acceptMessage is not called for this
						// message, and result.archiveQueue may be null or unused. The message is
						// settled by the retry branch on a later poll.
						if(businessObjectOnHold != null) {
							// The object is held and retried on the next poll
							return 0;
						}

						m_messageDriver.acceptMessage(result.archiveQueue, result.response);

					} else if (wfmessage instanceof GeneralErrorDocument) {
						GeneralErrorDocument gdoc = (GeneralErrorDocument)wfmessage;
						Util.generateAndLogMsg(
								31003,
								6,
								new Object[] { gdoc.getException().messageText});
						// A general error from the Workflow server is logged and moved to the
						// error queue without a reply.
						m_messageDriver.acceptMessage(m_errorQueueName);
					} else {
						// If we don't know how to process the document, return an error.
						// Create an error document to return and put it on the unsubscribed queue
						String errMsg =
							Util.generateAndLogMsg(
								21008,
								6,
								new Object[] { wfmessage });
						// Unrecognised document types get a GeneralErrorDocument reply and are
						// moved to the unsubscribed queue.
						FmcException wex =
							new FmcException(1102, "pollForEvents", null, errMsg);
						GeneralErrorDocument errorDoc = new GeneralErrorDocument(wex);
						m_messageDriver.acceptMessage(
							m_unsubscribedQueueName,
							createResponseMsg(message, errorDoc.toXml()));
					}
				} catch (WfMessageException wfme) {
					// A message that cannot be parsed is moved to the error queue with an error
					// document as its reply, and polling continues with the next message.
					JavaConnectorUtil.logMsg(wfme.getMessage(), 6);
					FmcException wex = new FmcException(1107, "pollForEvents", null, wfme.getMessage());
					GeneralErrorDocument errorDoc = new GeneralErrorDocument(wex);
					String errorResponse = errorDoc.toXml();
					m_messageDriver.acceptMessage(
						m_errorQueueName,
						createResponseMsg(message, errorResponse));
				}
			}
		} catch (FatalProcessingException txpe) {
			// A fatal error stops the whole poll, even partway through the quantity, and is
			// reported as -2.
			JavaConnectorUtil.logMsg(txpe.getMessage(), 7);
			ret = -2;
		}
		Util.traceMethodExit(this, "pollForEvents", null, new Integer(ret));
		return ret;
	}

	//---------------------------------------------------------------------------
	/**
	 * Posts the given business object to the controller component.
	 * 
	 * @param dataObj  The business object to post.
	 * 
	 * @return An ActivityImplInvokeResponse document (result of the operation).
	 * 
	 * @throws FatalProcessingException Thrown upon processing failure.
	 * @throws InvalidContentException Thrown upon data handler failure.
	 **/

	private ActivityImplInvokeResponseDocument postSynchronously(
		ActivityImplInvokeDocument requestDoc,
		BusinessObjectInterface dataObj,
		String collaborationName)
		throws FatalProcessingException, InvalidContentException {
		// A collaboration name is required to post synchronously.

		if (collaborationName == null) {
			// A null collaboration name is fatal, not a content error, so it ends the current
			// poll.
			String errMsg = Util.generateMsg(31002, 7, null);
			throw new FatalProcessingException(errMsg);
		}

		ReturnStatusDescriptor status = new ReturnStatusDescriptor();

		Util.traceInfo(
			this,
			"Posting object "
				+ Util.describe(dataObj)
				+ " synchronously to collaboration \""
				+ requestDoc.getCollaborationName()
				+ "\" via method consumeSync.",
			2);

		executeCollaboration(collaborationName, dataObj, status);

		// Any non-negative status counts as posted. The raw status is still copied into the
		// response, and the caller archives only on exactly 0.
		boolean postingOK = (status.getStatus() >= 0);

		if (postingOK) {
			Util.traceInfo(
				this,
				"Posted object "
					+ Util.describe(dataObj)
					+ " to collaboration \""
					+ requestDoc.getCollaborationName()
					+ "\". Result code = "
					+ status.getStatus(),
				2);
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				Util.traceInfo(this, "Object after post:\n" + dataObj.dump(), 5);
			}
		} else {
			Util.generateAndLogMsg(
					31000,
					6,
					new Object[] {
						dataObj.getName(),
						dataObj.getVerb(),
						requestDoc.getCollaborationName(),
						String.valueOf(status.getStatus()),
						status.getErrorString()});
		}

		String correlId = requestDoc.getCorrelId();
		ActivityImplInvokeResponseDocument responseDoc =
			new ActivityImplInvokeResponseDocument(correlId);
		responseDoc.setReturnCode(status.getStatus());

		ContainerObjectHandler containerHandler = new ContainerObjectHandler(dataObj);
		String responseAttrName = containerHandler.getResponseAttrName();
		BusinessObjectInterface responseBO = containerHandler.getResponseBO();
		// The response object is attached only when the container has both a response attribute
		// name and a response object. Otherwise the document carries only the return code.
		if ((responseAttrName != null) && (responseBO != null))
			responseDoc.setResponseBO(dataObj, responseAttrName, m_pfeDataHandler);

		return responseDoc;
	}

	//---------------------------------------------------------------------------
	/**
	 * Posts the given business object to the controller component.
	 * 
	 * @param dataObj  The business object to post.
	 *
	 * @return 0 on success or when the object is held for retry, -10 if the object is not subscribed, -1 otherwise.
	 *  
	 * @throws FatalProcessingException Thrown upon processing failure.
	 **/

	private int postAsynchronously(BusinessObjectInterface dataObj) throws FatalProcessingException {
		Util.traceInfo(
			this,
			"Posting object "
				+ Util.describe(dataObj)
				+ " to InterChange Server via method gotApplEvents.",
			2);

		// -9 means the connector is not active. That case returns 0 just like success, so callers
		// must also check businessObjectOnHold to tell a posted object from a held one.
		int postStatus = gotApplEvent(dataObj);
		if (postStatus == 0) {
			Util.traceInfo(
				this,
				"Posted object "
					+ Util.describe(dataObj)
					+ " asynchronously to InterChange Server. Result code = "
					+ postStatus,
				2);

			// A successful post clears any hold, including the one being retried from
			// pollForEvents.
			businessObjectOnHold = null;
			return 0;
		}
		else {
			// connector not active: hold the object for the next poll
			if (postStatus == -9) {
				// Only one object is held at a time. pollForEvents retries it and returns before
				// reading another message, so it is not overwritten.
				businessObjectOnHold = dataObj;
				Util.traceInfo(
					this,
					"Trying to post object "
						+ Util.describe(dataObj)
						+ " asynchronously to InterChange Server. Found Connector not Active ",
					3);
				
					return 0;
			}

			//special case connector was not subscribed
			if (postStatus == -10) {
				Util.generateAndLogMsg(
						31005,
						6,
						new Object[] { dataObj.getName(), dataObj.getVerb()});
				
				return -10;
			} else {
				Util.generateAndLogMsg(
						31001,
						6,
						new Object[] {
							dataObj.getName(),
							dataObj.getVerb(),
							String.valueOf(postStatus)});
				
				return -1;
			}
		}
	}

	//===========================================================================
	// Code to process requests
	//===========================================================================

	private static class ActivityImplRequestResult {
		/**
		 * The name of the queue to which the request message should then be archived
		 */
		public String archiveQueue;
		/**
		 * The response message to post to the invoking process (if not null)
		 */
		public MQMessage response;
	}

	//---------------------------------------------------------------------------
	/**
	 * Processes an ActivityImplInvoke request received from the Workflow server.
	 * @param aeiDoc The ActivityImplInvoke request document.
	 * @param message The MQMessage that the document was read from (used to link messages).
	 * @return An object describing the result of the request processing.
	 *
	 * @throws FatalProcessingException Thrown upon processing failure.
	 **/
	private MQWorkflowConnectorAgent.ActivityImplRequestResult processActivityImplInvokeRequest(
		ActivityImplInvokeDocument aeiDoc,
		MQMessage message)
		throws FatalProcessingException {
		ActivityImplRequestResult result = new ActivityImplRequestResult();

		try {
			BusinessObjectInterface requestObj = aeiDoc.getContainerBO(m_pfeDataHandler);
			Util.traceInfo(
				this,
				"Converted data structure in ActivityImplInvoke message to object: "
					+ Util.describe(requestObj),
				1);
			if (JavaConnectorUtil.isTraceEnabled(5))
				Util.traceInfo(this, "Container object:\n" + requestObj.dump(), 5);

			// When responseRequired is set to 'true', the Workflow engine
			// expects a synchronous response.

			if (aeiDoc.getResponseRequired()) {
				// With a collaboration name the object is posted via executeCollaboration,
				// otherwise via gotApplEvent.
				String collaborationName = aeiDoc.getCollaborationName();
				if (collaborationName == null) {
					// No collaboration name: use gotApplEvent
					Util.traceInfo(this, "MQWF sync - Connector async", 5);
					// Subscription is checked before posting, so unsubscribed objects go to the
					// unsubscribed queue without calling gotApplEvent.
					if (!isSubscribed(requestObj.getName(), requestObj.getVerb())) {
						Util.generateAndLogMsg(
								  31005,
								  6,
								  new Object[] {
									requestObj.getName(),
									requestObj.getVerb()});
							  result.archiveQueue = m_unsubscribedQueueName;
					} else {
						int returnCode = postAsynchronously(requestObj);
						// When the object was put on hold, archiveQueue stays null here. The
						// caller returns before using it.
						if(returnCode == 0 && businessObjectOnHold == null) {
							result.archiveQueue = m_processedMessageQueue;
						}
						else if(returnCode != 0)
							{
								Util.generateAndLogMsg(
										  31001,
										  6,
										  new Object[] {
											requestObj.getName(),
											requestObj.getVerb(),
											String.valueOf(returnCode)});
								result.archiveQueue = m_errorQueueName;
							}
					}
					// Although the Workflow engine asked for a response, no reply is sent when the
					// object goes through gotApplEvent.
					result.response = null;
				}//end of if collab name == null
				else { // collaboration name given: post synchronously
					Util.traceInfo(this, "MQWF sync - Connector sync", 5);
					ActivityImplInvokeResponseDocument responseDoc =
						postSynchronously(aeiDoc, requestObj, collaborationName);
					int returnCode = responseDoc.getReturnCode();
					// A reply to the invoking process is created only for return code 0. A failed
					// synchronous post sends no reply and is moved to the error queue.
					if (returnCode == 0) {
						result.archiveQueue = m_processedMessageQueue;
						result.response = createResponseMsg(message, responseDoc.toXml());
					} else {
						result.archiveQueue = m_errorQueueName;
						Util.generateAndLogMsg(
								31001,
								6,
								new Object[] {
									requestObj.getName(),
									requestObj.getVerb(),
									String.valueOf(responseDoc.getReturnCode())});
						result.response = null;
					}
				}
			} else { //responseRequired = false - so post asynchronously
				Util.traceInfo(this, "MQWF async - Connector async", 5);
				if (!isSubscribed(requestObj.getName(), requestObj.getVerb())) {
					Util.generateAndLogMsg(
							  31005,
							  6,
							  new Object[] {
								requestObj.getName(),
								requestObj.getVerb()});
					result.archiveQueue = m_unsubscribedQueueName;
				} 
				else {
					int returnCode = postAsynchronously(requestObj);
					// When the object was put on hold, this falls into the else branch, but the
					// caller returns before using archiveQueue.
					if(returnCode == 0 && businessObjectOnHold == null) {
						result.archiveQueue = m_processedMessageQueue;
					}
					else {
						Util.generateAndLogMsg(
								  31001,
								  6,
								  new Object[] {
									requestObj.getName(),
									requestObj.getVerb(),
									String.valueOf(returnCode)});
						result.archiveQueue = m_errorQueueName;
					}
				}
				result.response = null;
			} //end process for responseRequired = false
		} catch (InvalidContentException ice) {
			// A data handler conversion failure moves the request message to the error queue,
			// with an error reply when the workflow awaits one.
			JavaConnectorUtil.logMsg(ice.getMessage(), 6);
			FmcException wex = new FmcException(1110, "pollForEvents", null, ice.getMessage());
			String correlId = aeiDoc.getCorrelId();
			ActivityImplInvokeResponseDocument responseDoc =
				new ActivityImplInvokeResponseDocument(correlId);
			responseDoc.setException(wex);
			result.archiveQueue = m_errorQueueName;
			result.response = aeiDoc.getResponseRequired() ? createResponseMsg(message, responseDoc.toXml()) : null;
		}
		return result;
	}

	//---------------------------------------------------------------------------
	/**
	   * Gets the version of the connector agent.
	   **/

	public String getVersion() {
		// getImplementationVersion gives null when the jar manifest has no Implementation-Version.
		// The result also overwrites the static VERSION.
		Package p = Package.getPackage(packageStr);
		VERSION = p.getImplementationVersion();
		return VERSION;
	}

	private MQMessage createResponseMsg(MQMessage requestMsg, String text)
		throws FatalProcessingException {
		MQMessage replyMessage = new MQMessage();

		// Copy MQMD values from original, but change message type from <request> to <reply>.

		replyMessage.format = "MQSTR   ";
		// Message type 2 marks the message as a reply.
		replyMessage.messageType = 2;
		// The correlation ID is copied so the requester can match this reply to its request. Only
		// the correlation ID and the user ID are taken from the request.
		replyMessage.correlationId = requestMsg.correlationId;
		replyMessage.userId = requestMsg.userId;

		MQSeriesMessageDriver.setMessageText(replyMessage, text);
		return replyMessage;
	}

}
