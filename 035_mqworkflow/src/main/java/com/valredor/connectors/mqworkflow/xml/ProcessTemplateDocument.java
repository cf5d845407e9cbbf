/*
 * Builds an outgoing process template request, either execute or create-and-start, carrying BO
 * data as its input. Callers construct it with the template and instance names and the method
 * element name. They then call setRequestBO to turn either a single attribute or the whole BO into
 * a parsed XML document, and finally call createMessageNode. That method adds the template name,
 * an optional instance name, the keep-name flag and a ProcInstInputData element holding a copy of
 * the parsed BO root.
 */
package com.valredor.connectors.mqworkflow.xml;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.Util;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ProcessTemplateDocument extends WfMessageDocument 
{

    /**
     * Dictates whether to create a ProcessTemplateExecute or Create&Start Verb"
     */
    public static final String EXECUTE =
        "ProcessTemplateExecute";

    public static final String CREATE_AND_START =
        "ProcessTemplateCreateAndStartInstance";

    private String procTemplateName;

    private String procInstName;

    private boolean keepNameFlag;

    private String processMethod ;

    private Document boDocument;

    /**
     * externalProcessContext value passed in at construction
     */
    private String externalProcessContext;

    public ProcessTemplateDocument(String procTemplateName,
                                   String procInstName, boolean keepNameFlag,
                                   String dataAttrName, boolean keepUniquename,
                                   String externalProcessContext,
                                   String method)
    {

        // The keep-unique-name flag and data attribute name go to the base class; setRequestBO
        // takes the attribute name again as its own parameter rather than reading it from here.
        super(keepUniquename,dataAttrName);

        Object[] inputValues = new Object[]
            { procTemplateName, procInstName,
                new Boolean(keepNameFlag), dataAttrName,
                new Boolean(keepUniquename),method, externalProcessContext };
        Util.traceMethodEnter(this, "(constructor)", inputValues);

        this.procTemplateName = procTemplateName;
        this.procInstName = procInstName;
        this.keepNameFlag = keepNameFlag;
        processMethod = method;
        this.externalProcessContext=externalProcessContext;
        Util.traceMethodExit(this, "(constructor)", inputValues, this);
    }

    public void setRequestBO(
    		BusinessObjectInterface boi,
    		String dataAttrName,
    		DataHandler dataHandler)
    	throws InvalidContentException {

        Object[] inputValues = new Object[] { boi, dataAttrName, dataHandler };
        Util.traceMethodEnter(this, "setRequestBO", inputValues);

        String boString = "";

        try {
            // An attribute name that is null, empty or only whitespace selects the whole-BO
            // branch.
            if (dataAttrName != null && !dataAttrName.equalsIgnoreCase("") && !dataAttrName.trim().equals("")) {
                /*
                 * Create a temp BO, and copy the value into that BO in case
                 * the data handler expects it to be a child of its BO.
                 */
				BusinessObjectInterface tempBO = JavaConnectorUtil.createBusinessObject(boi.getName());
				// Only the named attribute is copied into a fresh BO of the same type, so the data
				// handler sees the child inside its usual parent while the fresh BO's other
				// attributes stay as created.
				Object childValue = boi.getAttrValue(dataAttrName);
				tempBO.setAttrValue(dataAttrName, childValue);
				boString = dataHandler.getStringFromBO(tempBO, null);
            } else {
                boString = dataHandler.getStringFromBO(boi, null);
            }
            // Tracing at level 5 logs the entire converted XML, so the message is built only when
            // that level is on.
            if (JavaConnectorUtil.isTraceEnabled(5)) {
                Util.traceInfo(
                    this,
                    "Converted attribute \""
                        + dataAttrName
                        + "\" of object \""
                        + Util.describe(boi)
                        + "\" to xml:\n"
                        + boString,
                    5);
            }
            InputSource inputSource = new InputSource(new StringReader(boString));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness makes the parser recognise element namespaces in the data
			// handler output.
			factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            boDocument = builder.parse(inputSource);
        } catch (Exception e) {
            // Any failure, from BO creation through parsing, becomes an InvalidContentException
            // naming the attribute, the data handler class and the cause message; boDocument keeps
            // its earlier value.
            String msg = Util.generateMsg(60103, 6, new Object[] { dataAttrName, dataHandler.getClass().getName(), e.getMessage()});
            throw new InvalidContentException(msg);
        }

        Util.traceMethodExit(this, "setRequestBO", inputValues, Util.NO_VALUE);
    }

    public Node createMessageNode(Document owner) {
        Object[] inputValues = new Object[] { owner };
        Util.traceMethodEnter(this, "createMessageNode", inputValues);

        Node inputDataNode = null;

        // The element name is taken directly from the method passed at construction.
        Node processTemplateMethod = owner.createElement(processMethod);
        // Only the two known methods get the template fields and an input data element; for any
        // other name the element stays empty and the BO data is dropped.
        if ((processMethod.equals(ProcessTemplateDocument.EXECUTE)
            || processMethod.equals(ProcessTemplateDocument.CREATE_AND_START ))) {

            processTemplateMethod.appendChild(
                createTextElement("ProcTemplName", procTemplateName, owner));

            if (procInstName != null) {
                processTemplateMethod.appendChild(
                    createTextElement("ProcInstName", procInstName, owner));
            }

            // Example: a template named OrderFlow, no instance name and keepNameFlag false give
            // ProcTemplName OrderFlow, KeepName false and then ProcInstInputData, in that order.
            String keepNameFlagString = keepNameFlag ? "true" : "false";
            processTemplateMethod.appendChild(
                createTextElement("KeepName", keepNameFlagString, owner));

            inputDataNode = processTemplateMethod.appendChild(owner.createElement("ProcInstInputData"));
        }

        Node dataNode = null;
        if (boDocument != null) { dataNode = boDocument.getDocumentElement(); }
        if (dataNode != null) {
            Node clonedNode = dataNode.cloneNode(true);
            // Data is attached only inside ProcInstInputData, which exists only for the two known
            // methods.
            if (inputDataNode != null)
                inputDataNode.appendChild(owner.importNode(clonedNode, true));
        }
        Util.traceMethodExit(this, "createMessageNode", inputValues, processTemplateMethod);

        return processTemplateMethod;
    }
}
