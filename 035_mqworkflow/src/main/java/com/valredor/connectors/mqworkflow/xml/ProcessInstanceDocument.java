/*
 * Builds an outgoing process instance request whose element name is the chosen method, such as the
 * suspend or resume constants. Callers construct it, may call setRequestBO to convert a BO to XML
 * and read its deep flag, then call createMessageNode. That method copies the parsed BO root under
 * the method element. Only suspend and resume messages also get a Deep child.
 */
package com.valredor.connectors.mqworkflow.xml;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ProcessInstanceDocument extends WfMessageDocument {
	// dictate what kind of ProcessInstance Verb to create
	public static final String SUSPEND = "ProcessInstanceSuspend";

	public static final String RESUME = "ProcessInstanceResume";

	public static final String TERMINATE = "ProcessInstanceTerminate";

	public static final String DELETE = "ProcessInstanceDelete";

	public static final String RESTART = "ProcessInstanceRestart";

	private String procInstName;

	private String processMethod;

	/**
	 * Stays "false" unless the application-specific text of the verb yields another value in
	 * setRequestBO.
	 */
	private String deepFlagValue = "false";

	private Document boDocument;

	public ProcessInstanceDocument(String procInstName, String requestType,
			String procMethod) {
		super(true, requestType);

		Object[] inputValues = new Object[] { procInstName, requestType,
				procMethod };
		Util.traceMethodEnter(this, "(constructor)", inputValues);

		this.procInstName = procInstName;
		processMethod = procMethod;

		Util.traceMethodExit(this, "(constructor)", inputValues, this);
	}

	public void setRequestBO(BusinessObjectInterface boi,
			DataHandler dataHandler) throws InvalidContentException {

		Object[] inputValues = new Object[] { boi, dataHandler };
		Util.traceMethodEnter(this, "setRequestBO", inputValues);

		String boString = "";

		/*
		 * get the application specific information in the BO and determine if
		 * the deep flag should be set
		 */
		deepFlagValue = getDeepASIValue(boi);

		try {
			// The whole BO is converted, unlike ProcessTemplateDocument, which can convert a
			// single attribute.
			boString = dataHandler.getStringFromBO(boi, null);
			if (JavaConnectorUtil
					.isTraceEnabled(5)) {
				Util
						.traceInfo(
								this,
								"Converted Business object \""
										+ Util.describe(boi)
										+ "\" to xml:\n" + boString,
								5);
			}
			boDocument = convertXmlToXmlDocument(boString);
		} catch (Exception e) {
			// A failure in conversion or parsing is wrapped as InvalidContentException; the
			// message gets null in place of an attribute name because the whole BO was converted.
			String msg = Util.generateMsg(60103, 6, new Object[] { null,
					dataHandler.getClass().getName(), e.getMessage() });
			throw new InvalidContentException(msg);
		}

		Util.traceMethodExit(this, "setRequestBO", inputValues, Util.NO_VALUE);
	}

	/**
	 * Reads the application-specific text of the BO's current verb; when there is none the field
	 * keeps its previous value, so a later call whose verb lacks text returns the earlier result.
	 */
	private String getDeepASIValue(BusinessObjectInterface boi) {
		if (boi.getVerbAppText(boi.getVerb()) != null) {
			String appSpecificText = boi.getVerbAppText(boi.getVerb());
			if (appSpecificText != null) {
				deepFlagValue = Util.getASIValue(appSpecificText);
			}
		}
		return deepFlagValue;
	}

	public Node createMessageNode(Document owner) {
		Object[] inputValues = new Object[] { owner };
		Util.traceMethodEnter(this, "createMessageNode", inputValues);

		Node processMethodNode = owner
				.createElement(processMethod);

		Node dataNode = null;
		// Without a prior setRequestBO call, boDocument is null and the element carries no data
		// child.
		if (boDocument != null) {
			dataNode = boDocument.getDocumentElement();
		}
		if (dataNode != null) {
			// importNode copies the node into the owner document, since a node from the BO
			// document cannot be appended to another document directly.
			Node clonedNode = dataNode.cloneNode(true);
			processMethodNode
					.appendChild(owner.importNode(clonedNode, true));
		}

		/*
		 * Suspend and Resume both takes a Deep flag
		 */

		if (processMethod
				.equals(ProcessInstanceDocument.RESUME)
				|| processMethod
						.equals(ProcessInstanceDocument.SUSPEND)) {
			// Deep is written only for resume and suspend; terminate, delete and restart carry
			// just the BO data.
			processMethodNode.appendChild(createTextElement("Deep",
					deepFlagValue, owner));
		}

		Util.traceMethodExit(this, "createMessageNode", inputValues,
				processMethodNode);

		return processMethodNode;
	}

}
