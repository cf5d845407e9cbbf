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

/**
 * This class encapsulates a busObj body of a "activityimplinvoke" Event.
 */
public class ActivityImplInvokeDocument
	extends WfMessageDocument {

	/**
	 * Copyright.
	 */
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	private Node inputDataStructureNode = null;
	private Node programIDNode = null;
	private String responseRequiredString = null;
	private String correlId = null;
	private String starter = null;
	private String externalProcessContext = null;
	private String collabName = null;
	private String boVerb = null;
	private String objectEventId = "";


    /**
     * Construct a new busObj document based on the supplied WFM format document
     * node
     * 
     * @param node
     *            a parsed W'flow Document node
     * @param aResponseRequiredString
     *            the value already exstracted from the header
     * @exception WfMessageException
     *                thrown if the ProgramInputData element is missing.
     */

	protected ActivityImplInvokeDocument(
		Node node,
		String aResponseRequiredString)
		throws WfMessageException {
		// A response is required unless the header value is "No" in any letter case, so a null or
		// any other value counts as required.
		super(
			!"No".equalsIgnoreCase(aResponseRequiredString),
			null);

        // debug tracing
		Object[] parms = { node, aResponseRequiredString };
		Util.traceMethodEnter(this, "(constructor)", parms);

		responseRequiredString = aResponseRequiredString;

		NodeList children = node.getChildNodes();
		Node child, textNode;
		String name = null;
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);
			name = child.getNodeName();
			if ("ActImplCorrelID".equals(name)) {
				textNode = child.getFirstChild();
				if (textNode != null) {
					correlId = textNode.getNodeValue();
				}
			}
			else if ("Starter".equals(name)) {
				textNode = child.getFirstChild();
				if (textNode != null) {
					starter = textNode.getNodeValue();
				}
			}
			else if ("ProgramID".equals(name)) {
				programIDNode = child;
			}
			else if ("ExternalProcessContext".equals(name)) {
				textNode = child.getFirstChild();
				if (textNode != null) {
					externalProcessContext = textNode.getNodeValue();
					// ExternalProcessContext text always wins for the object event id, whatever
					// the element order: the _PROCESS fallback below runs only while the id is
					// still null or empty, and this line overwrites it.
					objectEventId = externalProcessContext;
				}
			}
			else if ("ImplementationData".equals(name)) {
				String programParameters =
					WfMessageDocument.getElementText(
						child,
						"ProgramParameters");
				if (programParameters != null) {
					// Missing "collab" or "verb" keys leave the matching field null. The verb is
					// then never applied to the container.
					Map pParms = Util.mapNameValuePairs(programParameters);
					collabName = (String) pParms.get("collab");
					boVerb = (String) pParms.get("verb");
				}
			}
			else if ("ProgramInputData".equals(name)) {
				// Only ProgramInputData is mandatory. If it appears more than once, the last one
				// is kept.
				inputDataStructureNode = child;
				NodeList ChildrenList  = inputDataStructureNode.getChildNodes();
				// fall back to the _PROCESS element for the object event id
				if((objectEventId == null)||(objectEventId.compareTo("")== 0)){
					for (int j = 0; j < ChildrenList.getLength(); j++) {
						Node _Child = ChildrenList.item(j);
						// If several _PROCESS children carry text, the last one becomes the object
						// event id.
						if("_PROCESS".equals(_Child.getNodeName())){
							Node  textNodeOD = _Child.getFirstChild();
							if (textNodeOD != null) {
								objectEventId = textNodeOD.getNodeValue();
								
							}
						}
					}
				}
			}
		}

		// check if we have all the data elements
		if (inputDataStructureNode == null) {
			String errMsg =
				Util.generateMsg(
					60100,
					6,
					new Object[] { "ProgramInputData", node.getNodeName()});
			throw new WfMessageException(errMsg);
		}

		// successful return
		Util.traceMethodExit(this, "(constructor)", parms, this);
		
	}
 
 
	/**
	 *  not used for this class
	 * @param aDoc
	 * @return Node
	 */
	protected Node createMessageNode(Document aDoc) {
		throw new UnsupportedOperationException("createMessageNode");
	}

	/**
	 *  retrieves the correlation id
	 * @return dataItem correlID
	 */
	public String getCorrelId() {
		return correlId;
	}
	
	/**
	 *  retrieves the collaboration name
	 * @return the "collab" program parameter
	 */
	public String getCollaborationName() {
		return collabName;
	}

	/**
	 * Maps the WfM Activity Implementation Invocation to a container metabusObj.
	 * @param bindings
	 * @return BusinessObjectInterface
	 * @throws InvalidContentException
	 */
	public BusinessObjectInterface getContainerBO(DataHandler bindings)
		throws InvalidContentException {

        // debug tracing
		Object[] parms = { bindings};
		Util.traceMethodEnter(this, "getContainerBO", parms);

        // get THE top node from the inputDataStructureNode (i.e. container)
        // and clone the document so we can remove subsequent structures again
        Node dataNode = inputDataStructureNode.cloneNode(true);
		Node rootStruct = findDataStructure(dataNode);
		if (rootStruct == null) {
			String errMsg =
				Util.generateMsg(
					60102,
					6,
					new Object[] { dataNode.getNodeName()});
			throw new InvalidContentException(errMsg);
		}

        // get the configured busObj name prefix
        String parent = "";
        // A missing BOPrefix gives an empty prefix. For example, prefix "X_" with root element
        // "Order" gives the name "X_Order", and no prefix gives just "Order".
        parent = JavaConnectorUtil.getConfigProp("BOPrefix");
        if (parent == null)
            parent = "";

		// build name for child bus obj
		StringBuffer boname = new StringBuffer(parent);
		boname.append(rootStruct.getNodeName());
		BusinessObjectInterface containerBO = null;

		// instantiate new busObj
		try {
			containerBO =
				JavaConnectorUtil.createBusinessObject(boname.toString());
		} catch (BusObjSpecNameNotFoundException ex) {
			String errMsg =
				Util.generateMsg(
					21007,
					6,
					new Object[] { boname.toString()});
            throw new InvalidContentException(errMsg);
		} 

        // attach message to BO
		ContainerObjectHandler coh =
			new ContainerObjectHandler(containerBO);
		Util.traceInfo(
			this,
			"Created container:\n" + coh.listDetails(),
			5);

		// retrieve the child object and set it in the container object
		BusinessObjectInterface requestBO = null;
		requestBO =createAnyChildObject(rootStruct, containerBO, bindings);
			
		try{
			// Any exception from setting ObjectEventId, such as the container lacking that
			// attribute, is ignored and mapping continues.
			if((objectEventId!= null)&&(objectEventId.compareTo("")!= 0)){
				containerBO.setAttrValue("ObjectEventId",objectEventId);
				}
		}
		catch(Exception _ex){}
		// A null child object leaves the container without a request busObj.
		if (requestBO != null) {
			coh.setRequestBO(requestBO);
		}

		// set activity request attributes
		BusinessObjectInterface mo =
			coh.createMetaObject("cw_mo_wfactivityrequest");
		// If the container has no activity request meta object, none of these header values or the
		// program id are stored.
		if (mo != null) {
			String attr = null;
			try {
				if (this.responseRequiredString != null) {
					// attr is assigned before each setAttrValue so that both catch blocks can name
					// the attribute that failed.
					attr = "ResponseRequired";
					mo.setAttrValue(
						attr,
						responseRequiredString);
				}

				if (correlId != null) {
					attr = "ActImplCorrelID";
					mo.setAttrValue(
						attr,
						correlId);
				}

				if (starter != null) {
					attr = "Starter";
					mo.setAttrValue(
						attr,
						starter);
				}

				if (externalProcessContext != null) {
					attr = "ExternalProcessContext";
					mo.setAttrValue(
						attr,
						externalProcessContext);
				}
			} catch (CxObjectInvalidAttrException ex) {
				String errMsg =
					Util.generateMsg(
						21102,
						6,
						new Object[] { mo.getName(), attr });
				throw new InvalidContentException(errMsg);
			} catch (CxObjectNoSuchAttributeException ex) {
				throw new InvalidContentException(
					"Attribute '"
						+ attr
						+ "'"
						+ "is not defined in busObj "
						+ mo.getName()
                        + ".");
			}

			// process the program id
			if (programIDNode != null) {
				transformNode(programIDNode, mo);
			}

			// store updated busObj back
			coh.setMetaObject(
				"cw_mo_wfactivityrequest",
				mo);
		}

		// set container rest
		mo =
			coh.createMetaObject("cw_mo_wfcontainer");
		if (mo != null) {
			// The wfcontainer meta object must get only the structures left after the one already
			// mapped as the request busObj. DOM removeChild throws NOT_FOUND_ERR if rootStruct is
			// not a direct child of dataNode.
			dataNode.removeChild(rootStruct);
			transformNode(dataNode, mo);
			// store updated busObj back
			coh.setMetaObject(
				"cw_mo_wfcontainer",
				mo);
		}

        // set the verb from the program parameters if the busObj has none
        if (((containerBO.getVerb() == null) || (containerBO.getVerb().length()==0))&& boVerb != null) {
			try {
				containerBO.setVerb(boVerb);
			} catch (BusObjInvalidVerbException ex) {
				String errMsg =
					Util.generateMsg(
						21002,
						6,
						new Object[] {
							containerBO.getName(),
							boVerb });
				throw new InvalidContentException(errMsg);
			}
		}

        // successful return
        Util.traceMethodExit(this, "getContainerBO", parms, containerBO);
		return containerBO;
	}

}
