/*
 * Parses an MQWorkflow XML message string into a DOM, finds its WfMessage element and builds the
 * WfMessageDocument subclass that matches the element child inside it. The ResponseRequired and
 * UserContext values are read from the optional WfMessageHeader and passed to the chosen document.
 * Any parse failure, a missing WfMessage element or an unrecognised child name is raised as a
 * WfMessageException with a generated message. Method entry and exit are traced through Util.
 */
package com.valredor.connectors.mqworkflow.xml;

import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.WfMessageException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A class that parses an MQWorkflow message into an appropriate WfMessageDocument
 */

public class WfMessageDocumentFactory {

	/**
	 * Constructs a new instance.
	 */
	public WfMessageDocumentFactory() {
		super();
	}

	/**
	 * Creates and returns the requested WfMessageDocument.
	 * 
	 * @param xml
	 * @return WfMessageDocument
	 * @throws WfMessageException
	 */
	public WfMessageDocument createDocument(String xml) 
		throws WfMessageException {

		Object[] parms = { xml };
		Util.traceMethodEnter(this, "createDocument", parms);

		WfMessageDocument result = null;

		Document document = null;
		try {
                  InputSource ips = new InputSource(new StringReader(xml));
                  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  // Namespace awareness is set on the factory before the builder is created, because later
		  // settings do not affect an existing builder.
		  factory.setNamespaceAware(true);
		  DocumentBuilder builder = factory.newDocumentBuilder();
		  // do not resolve external entities
		  builder.setEntityResolver(new EntityResolver() {
		    public InputSource resolveEntity(String publicId, String systemId) {
		      // Each external entity reference resolves to empty content, so the parser never
		      // fetches external resources.
		      return new InputSource(new StringReader(""));
		    }
		  });
		  document = builder.parse(ips);
		}
		catch (Exception e) {
			// Every parse-stage exception, from malformed XML to builder configuration errors, is
			// reported with its own message as the sole argument.
			String msg = Util.generateMsg(60000, 6, new Object[] { e.getMessage()});
			throw new WfMessageException(msg);
		}
		// Retrieve the message type
		Node messageNode = WfMessageDocument.getNode(document, "WfMessage");
		if (messageNode == null) {
			// Invalid message
			String msg = Util.generateMsg(60101, 6, null);
			throw new WfMessageException(msg);
		}
		// Scan the WfMessage for the appropriate message
		NodeList nl = messageNode.getChildNodes();

        String responseRequired = null;
        String userContext = null;
        Node header = WfMessageDocument.getNode(messageNode, "WfMessageHeader");
        if (header != null) {
            responseRequired = WfMessageDocument.getElementText(header, "ResponseRequired");
            userContext = WfMessageDocument.getElementText(header, "UserContext");
            // The header is removed because the DOM child list is live, so the loop below would
            // otherwise meet WfMessageHeader and throw it out as an unknown message name.
            messageNode.removeChild(header);
        } else {
            Util.traceInfo(this, "Failed to find message header.", 5);
        }
        
		// Each recognised child overwrites result, so with several message elements the last one
		// wins. With none, result stays null.
		for (int i = 0; i < nl.getLength(); i++) {
 			Node child = nl.item(i);
			if (WfMessageDocument.isValidElement(child)) {
				String name = child.getNodeName();
				if ("ActivityImplInvoke".equals(name)) {
					// Only ActivityImplInvoke uses responseRequired, the response documents use
					// userContext, and GeneralError uses neither header value.
					result = new ActivityImplInvokeDocument(child, responseRequired);
				}
				else if ("ProcessTemplateExecuteResponse".equals(name)) {
					result = new ProcessTemplateResponseDocument(child, userContext);
				}
				else if ("ProcessTemplateCreateAndStartInstanceResponse".equals(name)) {
					result = new ProcessTemplateResponseDocument(child, userContext);
				}
				else if ("ProcessInstanceDeleteResponse".equals(name)) {
					result = new ProcessInstanceResponseDocument(child, userContext);
				}
				else if ("ProcessInstanceRestartResponse".equals(name)) {
					result = new ProcessInstanceResponseDocument(child, userContext);
				}
				else if ("ProcessInstanceResumeResponse".equals(name)) {
					result = new ProcessInstanceResponseDocument(child, userContext);
				}
				else if ("ProcessInstanceSuspendResponse".equals(name)) {
					result = new ProcessInstanceResponseDocument(child, userContext);
				}
				else if ("ProcessInstanceTerminateResponse".equals(name)) {
					result = new ProcessInstanceResponseDocument(child, userContext);
				}
				else if ("GeneralError".equals(name)){
					result = new GeneralErrorDocument(child);
				}
				else {
					// Invalid message
					String msg = Util.generateMsg(60001, 6, new Object[] { name });				
					throw new WfMessageException(msg);
				}
			}
		}
		Util.traceMethodExit(this, "createDocument", parms, result);
		// The result is null when WfMessage has no child that passes isValidElement.
		return result;
    }

}
