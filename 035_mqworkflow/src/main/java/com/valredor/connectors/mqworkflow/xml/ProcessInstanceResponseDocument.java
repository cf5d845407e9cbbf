package com.valredor.connectors.mqworkflow.xml;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsed response to a process-instance request. It is read-only, and createMessageNode always
 * throws.
 */
public class ProcessInstanceResponseDocument extends WfMessageDocument {

    private Node procInstNode = null;

    /**
     * Create this document from the given <code>Node</code> and the given
     * request type
     * @param receivedNode       an <code>Node</code> containing either a
     * ProcessInstance or ProcessInstance DeleteResponse
     * @param requestType  the request type
     */
    public ProcessInstanceResponseDocument(Node receivedNode, String requestType) {
        super(false, requestType);

        Object[] inputValues = new Object[]{receivedNode, requestType};
        Util.traceMethodEnter(this, "(constructor)", inputValues);

        // If a matching child repeats, the last one wins. An Exception child is recorded alongside
        // any instance node.
        NodeList childNodes = receivedNode.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
            String nodeName = childNodes.item(index).getNodeName();
            if ("ProcessInstance".equals(nodeName)) {
                procInstNode = childNodes.item(index);
            } else if ("Exception".equals(nodeName)) {
                setException(createException(childNodes.item(index)));
            } else if (receivedNode.getNodeName().equals("ProcessInstanceDeleteResponse") &&
                       nodeName.equals("ProcInstName")) {
            	procInstNode = childNodes.item(index);        	
            }
        }
        Util.traceMethodExit(this, "(constructor)", inputValues, this);
    }

    /**
     * Extract the data from this response document into the given container BO.
     * @param containerBO       the ResponseContainer dynamic BO used for
     * holding the response information.
     * @param dataHandler       the data handler
     * @exception InvalidContentException if the content of the XML document is invalid.
     */
    public void populateResponseBO(BusinessObjectInterface containerBO, DataHandler dataHandler) throws InvalidContentException {

        Object[] inputValues = new Object[]{containerBO, dataHandler};
        Util.traceMethodEnter(this, "populateResponseBO", inputValues);

        // The instance node is mapped straight onto the container BO, with no cw_mo_wfpid meta
        // object, unlike the template response.
        transformNode(procInstNode, containerBO);
    }

    /**
     * Not supported for this document.
     * Throws UnsupportedOperationException
     * @param owner       the owner of the node being created.
     */
    public Node createMessageNode(Document owner) {
        throw new UnsupportedOperationException();
    }
}
