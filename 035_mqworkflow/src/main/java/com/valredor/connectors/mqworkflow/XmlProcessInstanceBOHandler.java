/*
 * Turns a business object whose verb names a process-instance action into a workflow request
 * document, and copies the workflow's reply into a response business object.
 * generateRequestMessage returns the document and hands its settings back to the caller through
 * the StringBuffer and the one-element arrays, each output being element 0. The instance name
 * comes from the ProcInstName meta attribute and the user ID from the connector configuration.
 * handleResponseDocument expects the reply document produced for such a request.
 */
package com.valredor.connectors.mqworkflow;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.xml.ProcessInstanceDocument;
import com.valredor.connectors.mqworkflow.xml.ProcessInstanceResponseDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocument;

public class XmlProcessInstanceBOHandler extends XmlBaseBOHandler {

	public XmlProcessInstanceBOHandler() throws ConfigurationException {
		super();
	}

	public WfMessageDocument generateRequestMessage(
			BusinessObjectInterface requestBO,
			ReturnStatusDescriptor statusDescriptor, DataHandler dataHandler,
			StringBuffer userId, int[] responseTimeoutMillis,
			boolean[] fatalTimeout, boolean[] waitForResponse)
			throws InvalidContentException, FatalProcessingException {
		// ProcInstName is read with an empty-string default, so a business object without it still
		// yields a document.
		String procInstName = new MetaObjectHandler(requestBO).getStringValue(
				"ProcInstName", "", false);
		// Every instance request gets the same settings: a 60,000 ms timeout, always waiting for
		// the reply, and a timeout that is not fatal.
		responseTimeoutMillis[0] = 60 * 1000;
		waitForResponse[0] = true;
		// The ID is appended, not assigned, so any text already in the caller's buffer also ends
		// up at the start of uniqueId.
		userId.append(JavaConnectorUtil.getConfigProp("ApplicationUserID"));
		fatalTimeout[0] = false;
		String uniqueId = userId.toString();

		// Append the event ID, if the business object has one
		try {
			// For example, user ID wfadmin and event ID 42 give the unique ID wfadmin:42, while a
			// business object without that attribute keeps just wfadmin.
			uniqueId += ":" + requestBO.getAttrValue("ObjectEventId");
		} catch (CxObjectNoSuchAttributeException e) {
			// ignore - the business object has no "ObjectEventId" attribute
		}

		String messageType;

		// Verbs match regardless of case, so delete and DELETE both give ProcessInstanceDelete;
		// any other verb, such as Create, is rejected before a document is built.
		if (requestBO.getVerb().equalsIgnoreCase("Delete")) {
			messageType = "ProcessInstanceDelete";
		} else if (requestBO.getVerb().equalsIgnoreCase("Suspend")) {
			messageType = "ProcessInstanceSuspend";
		} else if (requestBO.getVerb().equalsIgnoreCase("Resume")) {
			messageType = "ProcessInstanceResume";
		} else if (requestBO.getVerb().equalsIgnoreCase("Terminate")) {
			messageType = "ProcessInstanceTerminate";
		} else if (requestBO.getVerb().equalsIgnoreCase("Restart")) {
			messageType = "ProcessInstanceRestart";
		} else {
			String msg = Util.generateMsg(21001, 6, new Object[] {
					requestBO.getName(), requestBO.getVerb() });
			throw new InvalidContentException(msg);
		}

		ProcessInstanceDocument message;
		message = new ProcessInstanceDocument(procInstName, uniqueId,
				messageType);
		message.setRequestBO(requestBO, dataHandler);
		return message;
	}

	public void handleResponseDocument(BusinessObjectInterface responseBO,
			DataHandler dataHandler, WfMessageDocument responseDoc,
			ReturnStatusDescriptor statusDescriptor)
			throws InvalidContentException {
		// The cast assumes the reply came from a process-instance request; any other document type
		// raises ClassCastException.
		ProcessInstanceResponseDocument responseMsg = (ProcessInstanceResponseDocument) responseDoc;
		responseMsg.populateResponseBO(responseBO, dataHandler);
		// The status is set only after population succeeds, so if populateResponseBO throws, the
		// descriptor is left unchanged.
		statusDescriptor.setStatus(1);

		// The dump is built only when level 5 tracing is on, so its cost is skipped otherwise.
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			Util.traceInfo(this, "Populated response:\n"
					+ responseBO.dump(), 5);
		}
	}

}
