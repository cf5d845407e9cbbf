package com.valredor.connectors.mqworkflow.xml;

import com.ibm.workflow.api.FmcException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Error document that holds only an exception. Both constructors pass false to the superclass.
 */
public class GeneralErrorDocument extends WfMessageDocument {

	/**
	 * Creates this document from the given <code>Node</code> object.
	 * The node is the <code>//GeneralError</code> element.
	 *
	 * @param generalErrorNode the <code>//GeneralError</code> element
	 */
	public GeneralErrorDocument(Node generalErrorNode) {
        super(false, null);
		// The exception is built from the Exception child of the GeneralError element.
		FmcException excep = createException(getNode(generalErrorNode, "Exception"));

		setException(excep);
	}

	/**
	 * Creates this message document with an exception.
	 *
	 * @param excep the exception
	 */
	public GeneralErrorDocument(FmcException excep) {
        super(false, null);
		setException(excep);
	}

	/**
	 * Creates the XML DOM node for this document with the given owner.
	 * The node it the <code>//GeneralError</code> element.
	 *
	 * @param owner the owner of the node being created
	 * @return the created node
	 */
	public Node createMessageNode(Document owner) {
		Node node = owner.createElement("GeneralError");
		// The exception comes from whichever constructor was used.
		node.appendChild(createExceptionNode(getException(), owner));
		return node;
	}
}
