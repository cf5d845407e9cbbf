/*
 * Turns a received workflow request element into a business object for the connector. The
 * constructor scans the element's direct children once. It keeps three text values, the ProgramID
 * and ProgramInputData nodes, and the collab and verb entries parsed from ProgramParameters.
 * getContainerBO then works on a deep copy of ProgramInputData: its inner data structure becomes
 * the request BO, while the stored text values, ProgramID and the rest of the copy fill two meta
 * objects through ContainerObjectHandler. Messages of this type are only read, so
 * createMessageNode throws.
 */
package com.valredor.connectors.mqworkflow.xml;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.ContainerObjectHandler;
import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.exceptions.WfMessageException;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityImplInvokeDocument extends WfMessageDocument {

	// the following guys are non-null when they have been set
	private Node inputDataStructureNode = null;
	private Node programIDNode = null;

	// the following guys are null until they are set
	private String responseRequiredString = null;
	private String correlId = null;
	private String starter = null;
	private String externalProcessContext = null;
	private String collabName = null;
	private String boVerb = null;

	protected ActivityImplInvokeDocument(Node node, String respRequired)
			throws WfMessageException {
        // The response flag is false only for "No" in any letter case: "no" gives false, while
        // "Yes", "" or null give true.
        super(!"No".equalsIgnoreCase(respRequired), null);

		Object[] inputValues = new Object[] { node, respRequired };
		Util.traceMethodEnter(this, "(constructor)", inputValues);

		responseRequiredString = respRequired;

		NodeList children = node.getChildNodes();
		// Only direct children are inspected, and if a name repeats, the later child overwrites
		// the earlier value.
		for (int index = 0; index < children.getLength(); ++index) {
			Node childNode = children.item(index);
			String name = childNode.getNodeName();
			if ("ActImplCorrelID".equals(name)) {
				// A child with no content leaves the field null, which getContainerBO treats as
				// not set.
				Node valueNode = childNode.getFirstChild();
				if (valueNode != null) {
					correlId = valueNode.getNodeValue();
				}
			} else if ("Starter".equals(name)) {
				Node valueNode = childNode.getFirstChild();
				if (valueNode != null) {
					starter = valueNode.getNodeValue();
				}
			} else if ("ProgramID".equals(name)) {
				programIDNode = childNode;
			} else if ("ExternalProcessContext".equals(name)) {
				Node valueNode = childNode.getFirstChild();
				if (valueNode != null) {
					externalProcessContext = valueNode.getNodeValue();
				}
			} else if ("ImplementationData".equals(name)) {
				// ProgramParameters is split into name/value pairs; only the collab and verb
				// entries are kept, and either stays null when absent.
				String programParms = getElementText(childNode,
						"ProgramParameters");
				if (programParms != null) {
					Map pairs = Util.mapNameValuePairs(programParms);
					collabName = (String) pairs.get("collab");
					boVerb = (String) pairs.get("verb");
				}
			} else if ("ProgramInputData".equals(name)) {
				inputDataStructureNode = childNode;
			}
		}

		// ProgramInputData is the one required child, because getContainerBO clones it without a
		// null check.
		if (inputDataStructureNode == null) {
			String msg = Util.generateMsg(60100, 6, new Object[] {
					"ProgramInputData", node.getNodeName() });
			throw new WfMessageException(msg);
		}

		Util.traceMethodExit(this, "(constructor)", inputValues, this);
    }

    /**
     * Received documents are never turned back into XML, so building a node is rejected.
     */
    protected Node createMessageNode(Document owner) {
        throw new java.lang.UnsupportedOperationException("createMessageNode");
    }

	public String getCorrelId() {
		return correlId;
	}

	public String getCollaborationName() {
		return collabName;
	}

	/**
	 * Return a container object, created using the BO prefix.
	 */
	public BusinessObjectInterface getContainerBO(DataHandler dataHandler)
			throws InvalidContentException {

		Object[] inputValues = new Object[] { dataHandler };
		Util.traceMethodEnter(this, "getContainerBO", inputValues);

		BusinessObjectInterface containerBO = null;

		// The deep copy lets the inner data node be removed later without changing the stored
		// tree, so this method can run again on the same document.
		Node copyInputNode = inputDataStructureNode.cloneNode(true);

		Node innerDataNode = findDataStructure(copyInputNode);
		if (innerDataNode == null) {
			String msg = Util.generateMsg(60102, 6, new Object[] { copyInputNode.getNodeName() });
			throw new InvalidContentException(msg);
		}

		BusinessObjectInterface requestBO = null;
		String boPrefix = JavaConnectorUtil.getConfigProp("BOPrefix");
		if (boPrefix == null) {
			boPrefix = "";
		}
		// A null BOPrefix counts as empty; with prefix "Wf" and an inner element named Order, the
		// BO spec looked up is WfOrder.
		String requestBOName = boPrefix + innerDataNode.getNodeName();
		try {
			requestBO = JavaConnectorUtil.createBusinessObject(requestBOName);
		} catch (BusObjSpecNameNotFoundException e) {
			String msg = Util.generateMsg(21007, 6, new Object[] { requestBOName });
			throw new InvalidContentException(msg);
		}

		ContainerObjectHandler containerHandler = new ContainerObjectHandler(requestBO);
		Util.traceInfo(this, "Created container:\n" + containerHandler.listDetails(), 5);

		// A null result leaves the request slot of the container unset rather than failing.
		BusinessObjectInterface requestObject = createAnyChildObject(innerDataNode, requestBO, dataHandler);
		if (requestObject != null) {
			containerHandler.setRequestBO(requestObject);
		}

		BusinessObjectInterface activityRequest = containerHandler.createMetaObject("cw_mo_wfactivityrequest");
		if (activityRequest != null) {
			// problemAttr records the attribute being set so that either catch can name the one
			// that failed; only non-null values are written.
			String problemAttr = null;
			try {
				if (responseRequiredString != null) {
					problemAttr = "ResponseRequired";
					activityRequest.setAttrValue(problemAttr, responseRequiredString);
				}
				if (correlId != null) {
					problemAttr = "ActImplCorrelID";
					activityRequest.setAttrValue(problemAttr, correlId);
				}
				if (starter != null) {
					problemAttr = "Starter";
					activityRequest.setAttrValue(problemAttr, starter);
				}
				if (externalProcessContext != null) {
					problemAttr = "ExternalProcessContext";
					activityRequest.setAttrValue(problemAttr, externalProcessContext);
				}
			} catch (CxObjectInvalidAttrException e) {
				String msg = Util.generateMsg(21102, 6, new Object[] { activityRequest.getName(), problemAttr });
				throw new InvalidContentException(msg);
			} catch (CxObjectNoSuchAttributeException e) {
				String msg = "Attribute '" + problemAttr
					+ "'is not defined in busObj "
					+ activityRequest.getName() + ".";
				throw new InvalidContentException(msg);
			}

			// ProgramID, when present, is mapped into the same activity request object before it
			// is stored in the container.
			if (programIDNode != null) {
				transformNode(programIDNode, activityRequest);
			}
			containerHandler.setMetaObject("cw_mo_wfactivityrequest",
					activityRequest);
		}

		BusinessObjectInterface containerData = containerHandler.createMetaObject("cw_mo_wfcontainer");
		if (containerData != null) {
			// Removing the inner data structure from the copy leaves only the surrounding
			// container fields for the wfcontainer meta object.
			copyInputNode.removeChild(innerDataNode);
			transformNode(copyInputNode, containerData);
			containerHandler.setMetaObject("cw_mo_wfcontainer", containerData);
		}

		// The BO returned is the request BO itself, now holding the meta objects and request
		// object set through the handler.
		containerBO = requestBO;

		// The verb from ProgramParameters applies only when the BO has no verb yet (null or
		// empty); an existing verb is kept.
		if ((containerBO.getVerb() == null || containerBO.getVerb().length() == 0)
				&& boVerb != null) {
			try {
				containerBO.setVerb(boVerb);
			} catch (BusObjInvalidVerbException e) {
				String msg = Util.generateMsg(21002, 6, new Object[] {
						containerBO.getName(), boVerb });
				throw new InvalidContentException(msg);
			}
		}

		Util.traceMethodExit(this, "getContainerBO", inputValues, containerBO);

		return containerBO;
	}
}
