/*
 * Builds a process-template request from a container business object whose cw_mo_wfptcfg meta
 * object carries the settings: template and instance names, the KeepName flag, timeout, execution
 * mode, user ID, whether a timeout is fatal and an external process context. These settings go
 * into the document and also back to the caller through the StringBuffer and the one-element
 * arrays. If the container also holds a request object, it is attached to the document.
 * handleResponseDocument copies the reply into the response business object and marks the status.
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
import com.valredor.connectors.mqworkflow.xml.ProcessTemplateDocument;
import com.valredor.connectors.mqworkflow.xml.ProcessTemplateResponseDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocument;

public class XmlProcessTemplateBOHandler extends XmlBaseBOHandler {

	public XmlProcessTemplateBOHandler() throws ConfigurationException {
		super();
	}

	public WfMessageDocument generateRequestMessage(
			BusinessObjectInterface requestBO,
			ReturnStatusDescriptor statusDescriptor, DataHandler dataHandler,
			StringBuffer userId, int[] responseTimeoutMillis,
			boolean[] fatalTimeout, boolean[] waitForResponse)
			throws InvalidContentException, FatalProcessingException {
		// Get the wrapper
		ContainerObjectHandler wrapper = new ContainerObjectHandler(requestBO);

		// The container listing is built only when level 5 tracing is on.
		if (JavaConnectorUtil.isTraceEnabled(5))
			Util.traceInfo(this, "Parsed object as container:\n"
					+ wrapper.listDetails(), 5);

		// Get the config
		BusinessObjectInterface configBo = wrapper
				.getMetaObject("cw_mo_wfptcfg");
		// Without the config meta object no setting can be read, so the request fails as invalid
		// content.
		if (configBo == null) {
			String msg = Util.generateMsg(23000, 6,
					new Object[] { "cw_mo_wfptcfg" });
			throw new InvalidContentException(msg);
		}
		MetaObjectHandler config = new MetaObjectHandler(configBo);

		// Get config attrs
		String processTemplateName = config.getStringValue(
				"ProcessTemplateName", null, true);
		String procInstName = config.getStringValue("ProcessInstanceName",
				null, false);
		boolean keepName = config.getBooleanValue("KeepName", false, false);
		// The timeout defaults to -1, and waitForResponse is true only when the value is 0 or
		// more, so a missing or negative timeout sends without waiting. The same flag is also
		// passed into the document.
		responseTimeoutMillis[0] = config.getIntValue("ResponseTimeout", -1,
				false);
		waitForResponse[0] = responseTimeoutMillis[0] >= 0;
		// A missing ExecutionMode defaults to Synchronous.
		String executionMode = config.getStringValue("ExecutionMode",
				"Synchronous", false);
		userId.append(config.getStringValue("UserId", "", false));
		fatalTimeout[0] = config.getBooleanValue("TimeoutFatal", false, false);
		String externalProcessContext = config.getStringValue(
				"ExternalProcessContext", null, false);

		String uniqueId = userId.toString();

		// Append the event ID, if the business object has one
		try {
			// For example, user ID wfadmin and event ID 7 give wfadmin:7; a business object
			// without that attribute keeps just the user ID.
			uniqueId += ":" + requestBO.getAttrValue("ObjectEventId");
		} catch (CxObjectNoSuchAttributeException e) {
			// ignore - the business object has no "ObjectEventId" attribute
		}

		ProcessTemplateDocument message;
		String messageType;

		// The mode matches regardless of case. Any value other than the two accepted ones, such as
		// Batch, is rejected with a message naming the attribute, the config object and the value.
		if ("Synchronous".equalsIgnoreCase(executionMode)) {
			messageType = "ProcessTemplateExecute";
		} else if ("Asynchronous".equalsIgnoreCase(executionMode)) {
			messageType = "ProcessTemplateCreateAndStartInstance";
		} else {
			String msg = Util.generateMsg(23001, 6, new Object[] {
					"ExecutionMode", configBo.getName(), executionMode });
			throw new InvalidContentException(msg);
		}

		message = new ProcessTemplateDocument(processTemplateName,
				procInstName, keepName, uniqueId, waitForResponse[0],
				externalProcessContext, messageType);

		// Set the request BO attribute, if the container holds a request object
		String requestAttrName = wrapper.getRequestAttrName();
		// Both the attribute name and the inner object must be present. The whole container is
		// passed together with that name, not the inner object itself.
		if (requestAttrName != null && wrapper.getRequestBO() != null)
			message.setRequestBO(requestBO, requestAttrName, dataHandler);

		return message;
	}

	public void handleResponseDocument(BusinessObjectInterface responseBO,
			DataHandler dataHandler, WfMessageDocument responseDoc,
			ReturnStatusDescriptor statusDescriptor)
			throws InvalidContentException {

		// The cast assumes the reply belongs to a process-template request; any other document
		// type raises ClassCastException.
		ProcessTemplateResponseDocument responseMsg = (ProcessTemplateResponseDocument) responseDoc;
		responseMsg.populateResponseBO(responseBO, dataHandler);
		// The status is set only after population succeeds, so if populateResponseBO throws, the
		// descriptor is left untouched.
		statusDescriptor.setStatus(1);

		if (JavaConnectorUtil.isTraceEnabled(5)) {
			Util.traceInfo(this, "Populated response:\n"
					+ responseBO.dump(), 5);
		}
	}

}
