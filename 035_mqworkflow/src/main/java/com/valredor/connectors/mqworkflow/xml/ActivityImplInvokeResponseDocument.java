package com.valredor.connectors.mqworkflow.xml;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.ibm.workflow.api.FmcException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Outgoing response to an activity implementation invoke. It carries either an exception, or a
 * return code and output data.
 */
public class ActivityImplInvokeResponseDocument extends WfMessageDocument {

	private String correlId;
	/**
	 * Stays 0 when setReturnCode is never called.
	 */
	private int returnCode = 0;
	private Document boDocument = null;
	
	/**
	 * Creates this document with the given correlation id.
	 */
	public ActivityImplInvokeResponseDocument(String correlationId) {
        super(false, null);
		correlId = correlationId;
	}

	/**
	 * Create the XML DOM node for this message document, with the given owner.
	 * The node is an <code>ActivityImplInvokeResponse</code> element that
	 * holds either an exception, if this document represents an error, or the
	 * program return code and output data.
	 * 
	 * @param owner
	 *            the owner of the node being created.
	 * @return the created node.
	 */
	public Node createMessageNode(Document owner) {

		Object[] inputValues = new Object[] { owner };
		Util.traceMethodEnter(this, "createMessageNode", inputValues);

		Node containerNode = owner.createElement("ActivityImplInvokeResponse");
		// ActImplCorrelID is written in both the error case and the success case.
		containerNode.appendChild(createTextElement("ActImplCorrelID", correlId, owner));

		FmcException exception = getException();
		// A set exception takes precedence, and ProgramRC and ProgramOutputData are then left out.
		if (exception != null) {
			containerNode.appendChild(createExceptionNode(exception, owner));
		} else {
			containerNode.appendChild(createTextElement("ProgramRC", Integer
					.toString(returnCode), owner));

			// ProgramOutputData is always written, and stays empty when no response BO was set.
			Node programOutputDataNode = containerNode.appendChild(owner.createElement("ProgramOutputData"));
			
			Node dataNode = null;
			if (boDocument != null) {
				dataNode = boDocument.getDocumentElement();
			}
			if (dataNode != null) {
				// The data node belongs to another Document, so it must be imported into owner
				// before it can be appended.
				Node clonedNode = dataNode.cloneNode(true);
				programOutputDataNode.appendChild(owner.importNode(clonedNode, true));
			}
		}

		Util.traceMethodExit(this, "createMessageNode", inputValues, containerNode);
		return containerNode;
	}

	/**
	 * Sets the the response BO. The attribute name is the name of the top level
	 * application-specific child in the BO that represents the response BO.
	 * 
	 * @param boi
	 *            the response container.
	 * @param dataAttrName
	 *            the attribute name of the top level application-specific child
	 *            in the BO that represents the response BO.
	 * @param dataHandler
	 *            the data handler to use to convert the BO to an XML document.
	 * @exception InvalidContentException
	 *                if the BO cannot be converted to an XML document.
	 */
	public void setResponseBO(BusinessObjectInterface boi, String dataAttrName,
			DataHandler dataHandler) throws InvalidContentException {
		Object[] inputValues = new Object[] { boi, dataHandler };
		Util.traceMethodEnter(this, "setResponseBO", inputValues);
		// With a null attribute name, boDocument is left unchanged.
		if (dataAttrName != null) {
			try {
				/*
				 * Create a temp BO, and copy the value into that BO in case the
				 * data handler expects it to be a child of its BO.
				 */
				BusinessObjectInterface tempBO = JavaConnectorUtil.createBusinessObject(boi.getName());
				Object childValue = boi.getAttrValue(dataAttrName);
				tempBO.setAttrValue(dataAttrName, childValue);
				appendDummyObjectForArray(tempBO);
				String boString = dataHandler.getStringFromBO(tempBO, null);
				InputSource inputSource = new InputSource(new StringReader(boString));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				// The XML is parsed namespace-aware. Any failure during creation, conversion or
				// parsing becomes an InvalidContentException with message 60103.
				boDocument = builder.parse(inputSource);
			} catch (Exception e) {
				String msg = Util.generateMsg(60103, 6, new Object[] {
						dataAttrName,
						dataHandler.getClass().getName(),
						e.getMessage() });
				throw new InvalidContentException(msg);
			}
		}
		Util.traceMethodExit(this, "setResponseBO", inputValues, Util.NO_VALUE);
	}

	/**
	 * Sets the return code received from the business process.
	 * 
	 * @param code
	 *            the return code received from the business process at the
	 *            endpoint.
	 * @see #getReturnCode
	 */
	public void setReturnCode(int code) {
		returnCode = code;
	}

	/**
	 * Returns the return code received from the business process at the
	 * endpoint.
	 * 
	 * @see #setReturnCode
	 */
	public int getReturnCode() {
		return returnCode;
	}
}
