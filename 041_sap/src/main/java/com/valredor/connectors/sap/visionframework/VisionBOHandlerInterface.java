package com.valredor.connectors.sap.visionframework;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.util.ArrayList;

/**
 * This class provides a public interface for the connector's business object handlers.
 */
public interface VisionBOHandlerInterface  {

    /**
     * VisionBOHandler creates implementations by class name through a public no-argument
     * constructor, with a fresh instance per call. A return value of 1 is what triggers its
     * post-call trace dump. In the initial-exchange variant, additional business objects are
     * appended to the passed ArrayList, which the caller then reads back.
     */
    public static final String copyrights = "Licensed Material - Property of IBM " +
    "IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
    "(C) Copyright IBM Corp. 1997, 2002 - All Rights Reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with IBM Corp.";

    /**
     * This method exposes the BOHandler to be able to operate on
     * the doVerbFor method.
     *
     * @param bo  Business object
     * @param srd  status return descriptor
     * @return Java int status return of doVerb
     */
    public int doVerbForVision(BusinessObjectInterface bo,ReturnStatusDescriptor srd);

    /**
     * This method exposes the BOHandler to be able to operate on
     * the doVerbFor method when this is a attempt to construct an initial exchange.
     *
     * This is almost identical to the other doVerbFor, except that it is called
     * with the additional context of other business objects (in the event
     * that more than one needs to be constructed).  The handler may add
     * further business objects to the list.
     *
     * @param VerbCode  Code for verb
     * @param boSource      The triggering business object
     * @param al            An ArrayList of additional objects that can be
     * 						added into by the handler.
     * @param srd           Status return descriptor.
     *
     * @return              Status code
     */
    public int doVerbForVision(int VerbCode,
            BusinessObjectInterface boSource,
            ArrayList al,
            ReturnStatusDescriptor srd);
}
