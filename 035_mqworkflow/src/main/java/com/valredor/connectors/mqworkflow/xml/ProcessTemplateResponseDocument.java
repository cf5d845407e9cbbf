/*
 * Reads a received process template response and copies its content into a container BO. The
 * constructor keeps the ProcessInstance and ProcInstOutputData children and records an Exception
 * child on the base class. populateResponseBO then maps the process instance into the wfpid meta
 * object and turns the inner output data structure into the response BO through
 * ContainerObjectHandler. The document cannot be turned back into XML.
 */
package com.valredor.connectors.mqworkflow.xml;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.ContainerObjectHandler;
import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessTemplateResponseDocument extends WfMessageDocument {

    private Node procInstNode = null;

    private Node outputDataStructureNode = null;

    /**
     * Create this document from the given <code>Node</code> and the given
     * request type
     *
     * @param receivedNode      an <code>Node</code> representing
     * ProcessTemplateResponse object.
     * @param requestType  the request type
     */
    public ProcessTemplateResponseDocument(Node receivedNode,
                                           String requestType) {
        super(false, requestType);

        Object[] inputValues = new Object[]{receivedNode, requestType};
        Util.traceMethodEnter(this, "(constructor)", inputValues);

        NodeList children = receivedNode.getChildNodes();
        // Only direct children are matched; a repeated name keeps the last one seen, and unknown
        // children are ignored.
        for (int index = 0; index < children.getLength(); ++index) {
            String nodeName = children.item(index).getNodeName();
            if ("ProcessInstance".equals(nodeName)) {
                procInstNode = children.item(index);
            } else if ("ProcInstOutputData".equals(nodeName)) {
                outputDataStructureNode = children.item(index);
            } else if ("Exception".equals(nodeName)) {
                setException(createException(children.item(index)));
            }
        }

        Util.traceMethodExit(this, "(constructor)", inputValues, this);
    }

    public void populateResponseBO(BusinessObjectInterface containerBo, DataHandler dataHandler) throws InvalidContentException {
        Object[] inputValues = new Object[]{containerBo, dataHandler};
        Util.traceMethodEnter(this, "populateResponseBO", inputValues);

        ContainerObjectHandler containerBoHandler = new ContainerObjectHandler(containerBo);

        BusinessObjectInterface procInstBo = containerBoHandler.createMetaObject("cw_mo_wfpid");
        // If the response had no ProcessInstance or the handler returns no wfpid meta object, that
        // part is skipped without error.
        if (procInstNode != null && procInstBo != null) {
			transformNode(procInstNode, procInstBo);
			containerBoHandler.setMetaObject("cw_mo_wfpid", procInstBo);
			if (JavaConnectorUtil.isTraceEnabled(5)) {
			    Util.traceInfo(this, "Created process instance object:\n" + procInstBo.dump(), 5);
			}
        }

        if (outputDataStructureNode != null) {
            // The field is replaced by a deep copy, so removing the inner data node below does not
            // alter the received tree.
            outputDataStructureNode = outputDataStructureNode.cloneNode(true);
            Node innerDataNode = findDataStructure(outputDataStructureNode);
            if (innerDataNode != null) {
                // The output object is built from the inner element against the container BO and
                // is set as the response BO only when non-null.
                BusinessObjectInterface outputDataBO = createAnyChildObject(innerDataNode, containerBo, dataHandler);
                if (outputDataBO != null) {
                    containerBoHandler.setResponseBO(outputDataBO);
                }
                outputDataStructureNode.removeChild(innerDataNode);
            }
        }
        Util.traceMethodExit(this, "populateResponseBO", inputValues, Util.NO_VALUE);
    }

    /**
     * Not supported for this document; always throws
     * UnsupportedOperationException.
     *
     * @param owner  the owner of the node being created.
     */
    public Node createMessageNode(Document owner) {
        // Received responses are only parsed, never rebuilt as XML.
        throw new java.lang.UnsupportedOperationException();
    }
}
