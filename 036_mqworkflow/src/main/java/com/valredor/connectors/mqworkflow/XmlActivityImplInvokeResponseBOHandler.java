package com.valredor.connectors.mqworkflow;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.xml.ActivityImplInvokeResponseDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocument;

/**
 * Builds ActivityImplInvokeResponse documents from container business objects.
 */
public class XmlActivityImplInvokeResponseBOHandler extends XmlBaseBOHandler {
	/**
	 * The class copyright string.
	 */
	public static final String COPYRIGHT = "(C) Copyright Examplesoft 2003.";

	//==========================================================================
	// Private member variables
	//==========================================================================	

	private DataHandlerFactory ivDHFactory = null;

	/**
	 * The MQ message driver instance.
	 */

	private MQSeriesMessageDriver ivMQMessageDriver = MQSeriesMessageDriver.getInstance();
	
	/**
	 * Output queue name for messages sent to the MQWF server.
	 */
	private String ivToMQWFQueueName = null;
	//---------------------------------------------------------------------------
	/**
	 * Constructs a <code>XmlActivityImplInvokeResponseBOHandler</code> instance
	 *
	 * @throws ConfigurationException Thrown if the OutputQueue property is missing.
	 **/
	
	public XmlActivityImplInvokeResponseBOHandler() throws ConfigurationException {
		
			ivDHFactory = new DataHandlerFactory();
			
			// OutputQueue is required for this handler. Because the constructor throws when it is
			// missing or empty, getBOHandlerForBO logs the error and returns null.
			ivToMQWFQueueName = JavaConnectorUtil.getConfigProp("OutputQueue");
			if (ivToMQWFQueueName == null || ivToMQWFQueueName.length() == 0) {
				String errMsg = Util.generateMsg(22000, 6, new Object[] { "OutputQueue" });
				throw new ConfigurationException(errMsg);
			}
				
	}

	//---------------------------------------------------------------------------
	/**
	 * Generates an ActivityImplInvokeResponse document from the specified container business object.
	 *
	 * @param boContainerRequest The container business object to process.
	 * @param rsdStatus Not used by this handler.
	 * @param dhDataHandler Not used by this handler.
	 * @param sbCollaborationName Receives the starter value, if present.
	 * @param pioRowsOfData Not used by this handler.
	 * @param pioTypeOfMessage Not used by this handler.
	 * @param pioContainerTypeMessage Not used by this handler.
	 * @return The response document.
	 *
	 * @throws InvalidContentException Thrown if the meta-object or the correlation ID is missing.
	 * @throws FatalProcessingException Thrown upon processing failure.
	 **/ 

	public WfMessageDocument generateRequestMessage(
		BusinessObjectInterface boContainerRequest,
		ReturnStatusDescriptor rsdStatus,
		DataHandler dhDataHandler,
		StringBuffer sbCollaborationName, 
		int pioRowsOfData[],
		boolean pioTypeOfMessage[],
		boolean pioContainerTypeMessage[])	
	throws InvalidContentException, FatalProcessingException {
		
		int returnCode = 0;
		String starter = null;
		
		ActivityImplInvokeResponseDocument responseDoc 
			= null;
		
		// A new data handler is created on each call. It is used only to serialise the response
		// object.
		DataHandler uppperDataHandler = ivDHFactory.createDataHandler();


		Util.traceInfo(this, "Received business object: " + Util.describe(boContainerRequest), 1);
		if (boContainerRequest != null) {
			Util.traceInfo(this, "Business object:\n" + boContainerRequest.dump(), 5);
		}
		ContainerObjectHandler ch = new ContainerObjectHandler(boContainerRequest);
		Util.traceInfo(this, "Parsed object as container:\n" + ch.listDetails(), 5);
		
		BusinessObjectInterface moAICRs = ch.getMetaObject("cw_mo_wfactivityresponse");
		Util.traceInfo(this, "activityResponseMO = [" + moAICRs + "]", 5);
		// Without the cw_mo_wfactivityresponse meta-object, no response document can be built, so
		// the request is rejected as invalid content.
		if(moAICRs == null) {
			String errMsg = Util.generateMsg(23000, 6, new Object[] {"cw_mo_wfactivityresponse"});
			throw new InvalidContentException(errMsg);
		}
		
		MetaObjectHandler mo = new MetaObjectHandler(moAICRs);

		
		// The correlation ID is mandatory, and an empty string is rejected just like null. The
		// error message names which of the two it was.
		String actImplCorrelID = mo.getStringValue("ActImplCorrelID", null, true);	//actImplCorrelID is mandatory
		Util.traceInfo(this, "actImplCorrelID = [" + actImplCorrelID + "]", 5);
		if(actImplCorrelID == null || actImplCorrelID.equals("")) {
			String errMsg = Util.generateMsg(70004, 6, new Object[] {(actImplCorrelID == null?"null":"blank charactor")});
			throw new InvalidContentException(errMsg);
		}
		
		
		try {
			// Starter is optional. If reading it fails, sbCollaborationName is left unchanged.
			starter = mo.getStringValue("Starter", null, false);			// starter is optional   
			if (starter != null) {
				sbCollaborationName.append(starter);
			}
		}
		catch(InvalidContentException ice) {
			starter = null;
		}
		Util.traceInfo(this, "starter = [" + starter + "]", 5);
		
		
		try {
			// A missing or unreadable ReturnCode defaults to 0.
			returnCode = mo.getIntValue("ReturnCode", 0, false);			// returnCode is optional   
		}
		catch(InvalidContentException ice) {
			returnCode = 0;
		}
		Util.traceInfo(this, "returnCode = [" + returnCode + "]", 5);
		
		//----------------------------
		 responseDoc = new ActivityImplInvokeResponseDocument(actImplCorrelID);
		
		 responseDoc.setReturnCode(returnCode);
		
		
		// The container's request attribute supplies the object that is written into the response
		// document.
		String responseAttrName = ch.getRequestAttrName();
		BusinessObjectInterface responseBO = ch.getRequestBO();
		
			Util.traceInfo(this, "1st BO name in containerBO = [" + Util.describe(responseAttrName) + "]", 5);
			Util.traceInfo(this, "1st BO obj  in containerBO = [" + Util.describe(responseBO) + "]", 5);
			if (responseBO != null) {
				Util.traceInfo(this, "1st BO dump in containerBO :\n" + responseBO.dump(), 5);
						}
		
			if ((responseAttrName != null) && (responseBO != null)){	
				Util.traceInfo(this, "1st BO is set in responseDoc. responseAttrName = " + responseAttrName + "]", 5);
				responseDoc.setResponseBO(boContainerRequest, responseAttrName, uppperDataHandler);
			}
		
			else {
				Util.traceInfo(this, "1st BO is NOT set in responseDoc", 5);
				// A missing object is not an error here. The document is still returned, carrying
				// only the correlation ID and the return code.
				Util.generateAndLogMsg(70005, 1, null);
			}
		
			return responseDoc;
			}

	/**
	 * This handler sends its document without waiting for an answer, so there is nothing to
	 * process here.
	 */
	public void handleResponseDocument(BusinessObjectInterface boContainerRequest, DataHandler poDataHandler, WfMessageDocument poResponseDoc, ReturnStatusDescriptor rsdStatus)
	throws InvalidContentException {
		// No response handling is needed for this handler.
	}
	

}
