package com.valredor.connectors.mqworkflow;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.xml.ActivityImplInvokeResponseDocument;
import com.ibm.mq.MQMessage;

/**
 * Sends activity implementation invoke responses to the MQ Workflow output queue as XML messages.
 */
public class XmlActivityImplInvokeResponseBOHandler extends BOHandlerBase {

	
	/** data handler factory */
	private  DataHandlerFactory ivDHFactory = null;
	
	/** MQ Series Agent Gateway component instance */
	private MQSeriesMessageDriver ivMQMessageDriver = MQSeriesMessageDriver.getInstance();
	
	
	/** WFM send-to MQ queue name (Output Queue from the connector's point of view) */
	private String ivToMQWFQueueName = null;

	/**
	 * OutputQueue must be configured and non-empty, or construction fails with a
	 * ConfigurationException.
	 */
	public XmlActivityImplInvokeResponseBOHandler() throws ConfigurationException {
		
	  ivDHFactory = new DataHandlerFactory();

	  /* Get the QUEUE name */
      ivToMQWFQueueName = JavaConnectorUtil.getConfigProp("OutputQueue");
      if(ivToMQWFQueueName == null || ivToMQWFQueueName.length() == 0) {
	    String msg = Util.generateMsg(22000, 6, new Object[] { "OutputQueue" });
	    throw new ConfigurationException(msg);
	  }

	}

  /**
   * @see AppSide_Connector.BOHandlerBase#doVerbFor(CxCommon.BusinessObjectInterface, CxCommon.ReturnStatusDescriptor)
   */
  public int doVerbFor(BusinessObjectInterface businessObject, ReturnStatusDescriptor status) {

    Object[] args = { businessObject, status };
    Util.traceMethodEnter(this, "doVerbFor", args);
     
    String actImplCorrelID = null;
    String starter = null;
    int returnCode = 0;
    ActivityImplInvokeResponseDocument responseDoc;
    
    /* Get the data handler used to serialize the response business object. */   
	DataHandler dataHandlerRef = ivDHFactory.createDataHandler();
	
	
	Util.traceInfo(this, "Received business object: " + Util.describe(businessObject), 1); 
    if (businessObject != null) Util.traceInfo(this, "Business object:\n" + businessObject.dump(), 5); 
      
    try {
  	  ContainerObjectHandler containerBOH = new ContainerObjectHandler(businessObject);
  	  Util.traceInfo(this, "Parsed object as container:\n" + containerBOH.listDetails(), 5); 

      BusinessObjectInterface activityResponseMO = containerBOH.getMetaObject("cw_mo_wfactivityresponse");
      Util.traceInfo(this,"activityResponseMO = [" + activityResponseMO + "]", 5);

  	  // Without the cw_mo_wfactivityresponse meta object, nothing is sent and the status is -1.
  	  if(activityResponseMO == null )
  	  {
  	    String msg = Util.generateMsg(23000, 6, new Object[] { "cw_mo_wfactivityresponse" });
  	    throw new InvalidContentException (msg);
  	  }
  	    
  	  // get meta object handler for the api object 
  	  MetaObjectHandler activityResponseMOH = new MetaObjectHandler (activityResponseMO);
  	  
  	  actImplCorrelID = activityResponseMOH.getStringValue("ActImplCorrelID", null, true /*isMandatory*/);
  	  Util.traceInfo(this,"actImplCorrelID = [" + actImplCorrelID + "]", 5);
  	  
  	  // ActImplCorrelID is mandatory. This check also catches a missing attribute, which leaves
  	  // the null default in place, and an empty value.
  	  if (actImplCorrelID == null || actImplCorrelID.equals(""))
  	  {
  	     String stringNullOrBlanl = ((actImplCorrelID == null) ? "null" : "blank charactor");
      	 String applicationMsg = Util.generateMsg(70004, 6, new Object[] {stringNullOrBlanl});
     	 throw new InvalidContentException(applicationMsg);
  	  }
  	    
  	  // Starter is optional. If it is null, the message user id is left unset.
  	  try {
  	    starter = activityResponseMOH.getStringValue("Starter", null, false /*isMandatory*/);
  	  } catch (InvalidContentException e) {
  	    starter = null;
  	  }
  	  
  	  Util.traceInfo(this,"starter = [" + starter + "]", 5);
  	    
  	  // ReturnCode is optional. A non-numeric value falls back to 0 instead of failing the
  	  // request.
  	  try {
  	    returnCode = activityResponseMOH.getIntValue("ReturnCode", 0, false /*isMandatory*/);
  	  } catch (InvalidContentException e) {
  	    returnCode = 0;
  	  }

  	  Util.traceInfo(this,"returnCode = [" + returnCode + "]", 5);
  	    
  	  // activity response document object to be constructed
      responseDoc = new ActivityImplInvokeResponseDocument (actImplCorrelID);
      // set ReturnCode value
      responseDoc.setReturnCode(returnCode);
  	  
  	  // Set the first BO of the container, if present, into the response document.
  	  String requestBOName = containerBOH.getRequestAttrName();
	  BusinessObjectInterface firstBOInContainerBO = containerBOH.getRequestBO();
	  Util.traceInfo(this,"1st BO name in containerBO = [" + Util.describe(requestBOName) + "]", 5);
	  Util.traceInfo(this,"1st BO obj  in containerBO = [" + Util.describe(firstBOInContainerBO) + "]", 5);
  	  if (firstBOInContainerBO != null)
  		Util.traceInfo(this,"1st BO dump in containerBO :\n" + firstBOInContainerBO.dump(), 5);
	  
  	  // The first container BO is attached only when both its attribute name and its object are
  	  // present. Otherwise message 70005 is logged and the document is sent without it.
  	  if (requestBOName != null && firstBOInContainerBO != null)
  	  {
        Util.traceInfo(this,"1st BO is set in responseDoc. responseAttrName = " + requestBOName + "]", 5);
  	    responseDoc.setResponseBO(businessObject, requestBOName, dataHandlerRef);
  	  }
	  else
	  {
	    Util.traceInfo(this,"1st BO is NOT set in responseDoc", 5);
        Util.generateAndLogMsg(70005, 1, null);
	  }
  	  
  	  // create mq message object
  	  MQMessage qMessage = new MQMessage();
  	  // The MQ format field is eight characters wide, so the name is padded with blanks.
  	  qMessage.format = "MQSTR   ";
  	  qMessage.messageType = 2;
  	  qMessage.userId = starter;
  	    
        // Send the new datagram to the send-to queue.
      Util.traceInfo(this,"responseDoc.toXml() = [" + responseDoc.toXml() + "]", 5);
  	  MQSeriesMessageDriver.setMessageText(qMessage, responseDoc.toXml());
  	  Util.traceInfo(this,"call putDatagram([" + qMessage + "] [" + ivToMQWFQueueName + "])", 5);    
  	    
  	  // next two line is to pass reply-to information to the receiver side

  	  // We set the replyTo fields only if both values can be determined
  	  String replyToQueueName = JavaConnectorUtil.getConfigProp("InputQueue");
  	  String replyToQueueManager= JavaConnectorUtil.getConfigProp( "MQSeriesQueueManager" );
  	  // Reply-to is set only when both the queue and the queue manager are configured, so the
  	  // message never carries half of it.
  	  if (replyToQueueName != null && replyToQueueName.length() > 0 &&
  	      replyToQueueManager != null && replyToQueueManager.length() > 0) 
  	  {
  	    qMessage.replyToQueueName = replyToQueueName;
  	    qMessage.replyToQueueManagerName = replyToQueueManager;
  	  }

  	  ivMQMessageDriver.putDatagram(qMessage, ivToMQWFQueueName);
        
      // Status 0 is reached only after the put returns without an exception.
      status.setStatus(0);
      Util.traceInfo(this,"doVerbFor() success", 5);
    } 
    catch (InvalidContentException e) { 
      Util.traceInfo(this,"InvalidContentException caught", 5);
      Util.traceInfo(this,"e.getMessage() = [" + e.getMessage() + "]", 5);
      JavaConnectorUtil.logMsg(e.getMessage(), 6);
      status.setErrorString(e.getMessage());
      status.setStatus(-1);
    } 
    catch (FatalProcessingException e) {
      Util.traceInfo(this,"FatalProcessingException caught", 5);
      Util.traceInfo(this,"e.getMessage() = [" + e.getMessage() + "]", 5);
      JavaConnectorUtil.logMsg(e.getMessage(), 7);
      status.setErrorString(e.getMessage());
      status.setStatus(-2);
    } 
    finally {
      // The exit trace sits in finally, so it is written for every outcome, even when an unchecked
      // exception escapes.
      Util.traceMethodExit(this, "doVerbFor", args, new Integer(status.getStatus()));    
    }
    
    return status.getStatus();
  } 
  
  // ============== Inner class ========================================================
  private class MetaObjectHandler {
    private BusinessObjectInterface metaObject;
    public MetaObjectHandler (BusinessObjectInterface metaObject) {
      this.metaObject = metaObject;
    }  
    
    /**
     * Return the string value of an attribute in the metaobject, or dflt if the value is absent or unknown.
     * @param attrName name of the attribute in the metaobject
     * @param dflt returned if value does not exist or is empty. May be null to indicate not-set value.
     * @param isMandatory flag to indicate that an exception must be thrown if the retval is not found
     * @return the value of the attribute or dflt if not set or error was detected and isMandatory is set to false.
     */
    private String getStringValue(String attrName, String dflt, boolean isMandatory) throws InvalidContentException
    {
	  Object[] args = { attrName, dflt, new Boolean(isMandatory) };
      Util.traceMethodEnter(this, "getStringValue", args);

      String result = dflt;
      // The empty else pairs with the isMandatory test, and the following else pairs with the
      // blank/ignore test. A blank or ignored, non-mandatory attribute therefore returns dflt.
      if (metaObject.isBlank(attrName) || metaObject.isIgnore(attrName))
        if (isMandatory)
	    {
          String msg = Util.generateMsg(23002, 6, new Object[] { attrName, metaObject.getName() });
          throw new InvalidContentException(msg);
        }	
        else {}
 	  else {
        // A missing attribute leaves the result at dflt.
        try { result = String.valueOf(metaObject.getAttrValue(attrName)); }
        catch (CxObjectNoSuchAttributeException e) {}
      }

      Util.traceMethodExit(this, "getStringValue", args, result);
      return result;
    }

    public int getIntValue(String attrName, int dflt, boolean isMandatory) throws InvalidContentException
    { 
	  // The default is passed as text so that an absent value parses back to it, for example dflt
	  // 0 gives "0", which parses to 0. Any non-numeric text raises InvalidContentException.
	  String strValue = getStringValue(attrName, Integer.toString(dflt), isMandatory);
      int result = dflt;
      try { result = Integer.parseInt(strValue); }
      catch (NumberFormatException e) {
	    String msg = Util.generateMsg(23001, 6, new Object[] { attrName, metaObject.getName() });
		throw new InvalidContentException(msg);    
      }
     
      return result;
    }

    public boolean getBooleanValue(String attrName, boolean dflt, boolean isMandatory) throws InvalidContentException
    {
      String strValue = getStringValue(attrName, dflt + "", isMandatory);
      boolean result = dflt;
      // Only "true", ignoring case, gives true. Any other text gives false.
      result = Boolean.valueOf(strValue).booleanValue();
     
      return result;
    }
  }
}
