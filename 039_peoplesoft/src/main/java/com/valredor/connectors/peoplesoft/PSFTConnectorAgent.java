/*
 * Polls an application server's event table through the CWEVENT_CI component and turns each
 * pending event row into a business object that is passed to gotApplEvent. init publishes
 * configuration to PSFTGlobals.config through getConfigurationInfo and builds the shared static
 * connection manager. When isAgentCapableOfPolling is true, init also fetches the session and
 * event component and returns rows stuck at INPROGRESS to READYFORPOLL. pollForEvents then selects
 * ready rows and marks each INPROGRESS before work. It retrieves the object through its verb
 * handler and records SENTTOICS, NOSUBSCRFORBO, ERROR or ERROR_SENDICS on the row. The session and
 * eventCompInterface fields set by init are reused by pollForEvents and terminate, so init must
 * run first.
 */
package com.valredor.connectors.peoplesoft;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.peoplesoft.exceptions.PSFTConnectionManagerException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTDynMethodInvokerException;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.util.Locale;

import psft.pt8.joa.ISession;

/**
 * Connector agent built on CWConnectorAgent that holds the application session, the event
 * component and every configuration value read at startup.
 */
public class PSFTConnectorAgent extends CWConnectorAgent
{
  private String version;
  private String connectorName = null;
  
  // Event Status values
  public static final String READYFORPOLL = "0";
  /**
   * Event status codes written to the row's CwStatus field; ERROR_SENDICS separates a failed
   * hand-off in gotApplEvent from a failure while building or retrieving the object, which gets
   * ERROR.
   */
  public static final String SENTTOICS = "1";
  public static final String NOSUBSCRFORBO = "2";
  public static final String INPROGRESS = "3";
  public static final String ERROR = "-1";
  public static final String ERROR_SENDICS = "-2";// Set when sending to ICS fails
               
  // base class configuration variables
  private String agentTraceLevel;
  private String applicationName;
  private String characterEncoding;
  private String controllerStoreAndForwardMode;
  private String controllerTraceLevel;
  private String deliveryTransport;
  private String logAtInterchangeEnd;
  private String logFileName;
  private String messageFileName;
  private String pollEndTime;
  private String pollFrequency;
  private String pollQuantity;
  private String pollStartTime;
  private String traceFileName;
  private String eventKeyDelimiters;
  private String locale;
  private String connectorID;
  
  // connector specific configuration variables
  private String appServerMachineNameOrIP;
  private String applicationPassword;
  private String applicationUserName;
  private String concurrentEventTriggeredFlows;
  private String connectErrors;
  private String peopleToolsVersion;
  private String portNumber;
  private String priority;
  private String useDefaults;
  private String convertToPrimitiveFloat;
  /**
   * Kept as text; pollForEvents acts on it only when it equals "true" exactly.
   */
  private String reconnectSessionOnGetFail;
  private String setLangCode;
  private String disableCrossReferencing;
    
  /**
   * Fetched from conxionMgr in init; pollForEvents compares it with conxionMgr.fetchConnection()
   * to detect that the manager now holds a different session.
   */
  private ISession session;
  /**
   * Serves as a query template: search keys are set on it and then find returns the matching event
   * rows.
   */
  private Object eventCompInterface = null;
  /**
   * Static, so it is shared by every instance of this class, and each call to init replaces it.
   */
  public static PSFTConnectionManager conxionMgr = null;  
  /**
   * Returns the result of getConfigurationInfo, or -1 if the connection manager cannot be built. A
   * configuration result of -1 does not stop the event reset below; it is only returned at the
   * end.
   */
  public int init()
  {
    int configRet;
    long numInvalEvents;
    Object objInvalidEvent = null;
    
    int ret = -1;
    
    connectorName = JavaConnectorUtil.getConfigProp("ConnectorName");
    JavaConnectorUtil.logMsg("" + connectorName + " initializing, version "
        + getVersion());
    configRet = getConfigurationInfo();

    try{
    	// Built after getConfigurationInfo, so the settings published to PSFTGlobals.config are
    	// already in place when the manager is constructed.
    	conxionMgr = new PSFTConnectionManager();
    }
    catch(PSFTConnectionManagerException cme) {
    	PSFTUtility.logMsg(90006, 6);  	
    	return -1;
    }

    
    if (isAgentCapableOfPolling()) {
    	
      session = conxionMgr.fetchConnection();
      
      try {
        // A failure here is only logged and leaves eventCompInterface null.
        eventCompInterface = session.getComponent("CWEVENT_CI");
        
      } catch (Exception e) {
        PSFTUtility.logMsg(5, 33015, e.toString());
      }
      // reConnect renews the manager's connection, but the session field and eventCompInterface
      // are not refreshed here. pollForEvents picks up the new session when
      // reconnectSessionOnGetFail is "true".
      if (eventCompInterface == null) {
        PSFTUtility.logMsg(90014, 6, "CWEVENT_CI");
     // Attempt to reconnect if the event component could not be obtained
        try{
        	conxionMgr.reConnect();        	
        }
        catch(Exception e) {
        	PSFTUtility.logMsg("Reconnection failed !",7);
        }
      }

      // reset events left in progress so they are polled again
      try {
        // The search is narrowed by connector ID only when one is configured; an empty or missing
        // ID leaves that key unset.
        if (connectorID != null && connectorID.length() != 0){
          PSFTDynMethodInvoker.set(eventCompInterface, "setCwconnid", connectorID);
        }
        // Selects rows left at status "3", which happens when processing stopped after
        // pollForEvents marked an event but before it saved a final status.
        PSFTDynMethodInvoker.set(eventCompInterface, "setCwStatus",
            INPROGRESS);
        Object eventRowset = PSFTDynMethodInvoker
            .find(eventCompInterface);

        numInvalEvents = PSFTDynMethodInvoker.getItemCount(eventRowset);

        // Each row is loaded with get, reset to "0" and saved. For example, four stuck rows give
        // four saves and a trace of "4".
        for (long j = 0; j < numInvalEvents; j++) {
          objInvalidEvent = PSFTDynMethodInvoker.getItem(eventRowset, j);
          PSFTDynMethodInvoker.get(objInvalidEvent);
          PSFTDynMethodInvoker.set(objInvalidEvent, "setCwStatus",
              READYFORPOLL);
          PSFTDynMethodInvoker.save(objInvalidEvent);

        }
        PSFTUtility.trace(5, 33013, String.valueOf(numInvalEvents));
      } catch (Exception e) {
        PSFTUtility.logMsg(5, 33014, e.toString());
      }
    }

    PSFTUtility.trace(5, 33016, String.valueOf(configRet));

    return configRet;
  }
  

  /**
   * Returns 0 on success. Returns -1 when ApplicationUserName, ApplicationPassword,
   * AppServerMachineNameOrIP or PortNumber is null, or when the delimiter is not two characters
   * long. Properties read before the failing one are already stored in PSFTGlobals.config.
   */
  public int getConfigurationInfo()
  {
    
    PSFTUtility.trace(4, 33003);
  //Grab Locale & set it to PSFTGlobals
    String lc = JavaConnectorUtil.getConfigProp("Locale");
    
    if (lc == null || lc.trim().length() == 0) {
    		// With a JVM default of language "en" and country "US", this gives "en_US".
    		lc = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }
    PSFTGlobals.config.setProperty("Locale", lc);
    PSFTUtility.trace(5, "Locale=" + lc);
    
    //Grab ConnectorID from the Connector configuration file
    connectorID = JavaConnectorUtil.getConfigProp("ConnectorID");
    
    PSFTUtility.trace(5, "ConnectorID=" + connectorID);
    
    // Get the Application User Name.
    applicationUserName = JavaConnectorUtil.getConfigProp("ApplicationUserName");
    // Only null counts as missing; an empty string is accepted and stored. The else-if branch is
    // always true whenever it is reached.
    if (applicationUserName == null) {
      PSFTUtility.logMsg(PSFTUtility.generateMsg(33018, 6) + " : ApplicationUserName");
      return -1;
    } else if (applicationUserName != null) {
      PSFTGlobals.config.setProperty("appUserName", applicationUserName);
    }
    PSFTUtility.trace(5, "ApplicationUserName=" + applicationUserName);

    // Get the Application Password.
    applicationPassword = JavaConnectorUtil.getConfigProp("ApplicationPassword");
    if (applicationPassword == null) {
      PSFTUtility.logMsg(PSFTUtility.generateMsg(33018, 6) + " : ApplicationPassword");
      return -1;
    } else {
      PSFTGlobals.config.setProperty("appPassWord", applicationPassword);
    }
    // The password is masked in the trace.
    PSFTUtility.trace(5, "ApplicationPassword=********");
    

    // Get the Application Server Machine name or IP
    appServerMachineNameOrIP = JavaConnectorUtil.getConfigProp("AppServerMachineNameOrIP");
    if (appServerMachineNameOrIP == null) {
      PSFTUtility.logMsg(PSFTUtility.generateMsg(33018, 6) + " : AppServerMachineNameOrIP");
      return -1;
    } else {
      PSFTGlobals.config.setProperty("appServerMachineName", appServerMachineNameOrIP);
    }
    PSFTUtility.trace(5, "App Server machine Name = " + appServerMachineNameOrIP);

    // Get the Port Number.
    portNumber = JavaConnectorUtil.getConfigProp("PortNumber");
    if (portNumber == null) {
      PSFTUtility.logMsg(PSFTUtility.generateMsg(33018, 6) + " : PortNumber");
      return -1;
    } else {
      PSFTGlobals.config.setProperty("portNumber", portNumber);
    }
    PSFTUtility.trace(5, "App Server port number = " + portNumber);

    // get poll quantity
    try {
      pollQuantity = JavaConnectorUtil.getConfigProp("PollQuantity");
      // Parsing only validates the value, which is kept as a string. "abc" logs 33019 and becomes
      // "1", and null also becomes "1". "0" passes, and pollForEvents would then process no
      // events.
      if (pollQuantity != null) Integer.parseInt(pollQuantity);
    } catch (NumberFormatException e) {
      PSFTUtility.logMsg(33019, 6);
      pollQuantity = "1";
    }

    if (pollQuantity == null) {
      pollQuantity = "1";
    }
    PSFTGlobals.config.setProperty("pollQuantity", pollQuantity);
    PSFTUtility.trace(5, "pollQuantity=" + pollQuantity);
    
	//Convert To Primitive Float
    convertToPrimitiveFloat = JavaConnectorUtil
    .getConfigProp("ConvertToPrimitiveFloat");


    // Only null or empty is replaced by "false"; any other text is stored exactly as given.
    if ((convertToPrimitiveFloat == null) || (convertToPrimitiveFloat.length() == 0)) {
    	convertToPrimitiveFloat = "false";
    	PSFTUtility.logMsg(PSFTUtility.generateMsg(33020, 6) + convertToPrimitiveFloat);
    }
    
    PSFTGlobals.config.setProperty("convertToPrimitiveFloat", convertToPrimitiveFloat);
    PSFTUtility.trace(5, "ConvertToPrimitiveFloat=" + convertToPrimitiveFloat);
    
    //Reconnecting with app server if the getComponent() failed at the first time
    reconnectSessionOnGetFail = JavaConnectorUtil.getConfigProp("ReconnectSessionOnGetFail");

    // Because pollForEvents tests equals("true"), values such as "TRUE" or "yes" behave like
    // "false".
    if ((reconnectSessionOnGetFail == null) || (reconnectSessionOnGetFail.length() == 0)) {
    	reconnectSessionOnGetFail = "false";
    	PSFTUtility.logMsg(PSFTUtility.generateMsg(33021, 6) + reconnectSessionOnGetFail);
    }
    
    PSFTGlobals.config.setProperty("reconnectSessionOnGetFail", reconnectSessionOnGetFail);
    PSFTUtility.trace(5, "reconnectSessionOnGetFail=" + reconnectSessionOnGetFail);

  //Set Language Code
    setLangCode = JavaConnectorUtil.getConfigProp("SetLangCode");

    if ((setLangCode == null) || (setLangCode.length() == 0)) {
    	setLangCode = "false";
    	PSFTUtility.logMsg(PSFTUtility.generateMsg(33022, 6) + setLangCode);
    }
    
    PSFTGlobals.config.setProperty("setLangCode", setLangCode);
    PSFTUtility.trace(5, "setLangCode=" + setLangCode);  
    
    //Set Event Key Delimiters Code
    eventKeyDelimiters = JavaConnectorUtil.getConfigProp("EventKeyDelimiter");

    // Now set defaults
    if (eventKeyDelimiters == null) {
      PSFTUtility.trace(5, "Setting eventKeyDelimiters to Default Value =: ");
      eventKeyDelimiters = "=:";
    }

    // The value must be exactly two characters long; the default "=:" passes, while ";" or "=::"
    // makes the method return -1.
    if (eventKeyDelimiters.length() != 2) {

      PSFTUtility.trace(5, "Invalid eventKeyDelimiters ! It Should be of length 2: "
          + eventKeyDelimiters);
      return -1;
    }

    PSFTGlobals.config.setProperty("eventKeyDelimiters", eventKeyDelimiters);
    PSFTUtility.trace(5, "eventKeyDelimiters = " + eventKeyDelimiters);   
    
    //Cross Reference Feature Set              
    disableCrossReferencing = JavaConnectorUtil.getConfigProp("disableCrossReferencing");
    // Now set defaults
    if (disableCrossReferencing == null) {
        // Only null is defaulted; an empty string is stored as it is.
        PSFTUtility.trace(5, "Setting disableCrossReferencing to Default Value false ");
        disableCrossReferencing = "false";
    }
    PSFTGlobals.config.setProperty("disableCrossReferencing", disableCrossReferencing);     
    PSFTUtility.trace(5, "disableCrossReferencing" + disableCrossReferencing);    

    PSFTUtility.trace(4, PSFTUtility.generateMsg(33006, 4));
    return 0;

  }

  /**
   * Always returns 0. It disconnects only when isAgentCapableOfPolling is true, the only case in
   * which init fetched a session.
   */
  public int terminate()
  {
    int ret = 0;

    PSFTUtility.trace(4, 33011);

    // Disconnect from Application Server
    if (isAgentCapableOfPolling())
    {
      session.disconnect();   
      
    }

    PSFTUtility.trace(4, 33012);
    return ret;
  }


  /**
   * Returns 0 when no rows match or every polled row is handled, and -2 when gotApplEvent returns
   * -9. Returns -1 at the first failing event, which leaves later rows at "0" for the next poll.
   */
  public int pollForEvents()
  {
    PSFTUtility.trace(4, 33007);

    // *** Handling Events when polling

    Object eventRowset = null;
    // Despite its name, this holds the READYFORPOLL value, so the find below selects events
    // waiting to be polled.
    String statusInProgress = "0"; // Ready for Poll
    int status = 0;      
    Object currentEvent = null;
    
    // Refreshes the session and event component when the flag is "true" and the manager now holds
    // a different connection, for example after reConnect in init.
    if (reconnectSessionOnGetFail.equals("true") && !session.equals(conxionMgr.fetchConnection()) ) {
    	session = conxionMgr.fetchConnection();
        // Trying again to get event component interface
        try {
          eventCompInterface = session.getComponent("CWEVENT_CI");
        } catch (Exception e) {
          PSFTUtility.logMsg(33017, 6);
          return -1;
        }
  	
    }
    
    

    try
    {
      if (connectorID != null && connectorID.length() != 0){
    	  PSFTDynMethodInvoker.set(eventCompInterface, "setCwconnid", connectorID);
      }
      PSFTDynMethodInvoker.set(eventCompInterface, "setCwStatus",
          statusInProgress);
      eventRowset = PSFTDynMethodInvoker.find(eventCompInterface);

      long numEvents = PSFTDynMethodInvoker.getItemCount(eventRowset);
      if (numEvents == 0)
      {
        PSFTUtility.trace(5, "No Events to Process !");
        return 0;
      }
      else
      {
        long i = 0;

        // Stops at the smaller of the row count and pollQuantity. With 10 rows and pollQuantity 3,
        // items 0 to 2 are handled and the other 7 stay at "0". pollQuantity is parsed again on
        // every iteration.
        for (; (i < numEvents) && (i < Integer.parseInt(PSFTGlobals.config.getProperty("pollQuantity"))); i++)
        {
          currentEvent = PSFTDynMethodInvoker.getItem(eventRowset, i);
          // construct the PSFTEvent object
          PSFTEvent thisEvent = new PSFTEvent();
          // The row is saved as INPROGRESS before any work, so an interrupted run leaves it at
          // "3", which init resets to "0".
          PSFTDynMethodInvoker.get(currentEvent);
          PSFTDynMethodInvoker.set(currentEvent, "setCwStatus",
              INPROGRESS);
          PSFTDynMethodInvoker.save(currentEvent);
          
          String eventId;
          String objectName;
          String objectVerb;
          String objectKey;
          BusinessObjectInterface bobj = null;
          
          eventId = (String)PSFTDynMethodInvoker.get(currentEvent, "getCwEventId");
          objectName = (String)PSFTDynMethodInvoker.get(currentEvent, 
          "getCwObject");
          thisEvent.setObjectName(objectName);
          objectVerb = (String)PSFTDynMethodInvoker.get(currentEvent, 
          "getCwVerb");
          thisEvent.setObjectVerb(objectVerb);
          objectKey = (String)PSFTDynMethodInvoker.get(currentEvent,
          "getCwObjKeys");
          thisEvent.setObjectKey(objectKey);
          
            boolean isSubscribed = isSubscribed(objectName, objectVerb);
            
            if (isSubscribed) {                
                try {
                    bobj = JavaConnectorUtil.createBusinessObject(objectName);
                    try {
                        bobj.setLocale(PSFTGlobals.config.getProperty("Locale"));
                    } catch (Exception e) {
                        return -1;
                    }
                    
                } catch (BusObjSpecNameNotFoundException boe) {
                    // An unknown object name marks the row ERROR and ends the poll.
                    PSFTUtility.logMsg(90012, 6, objectName);
                    PSFTDynMethodInvoker.set(currentEvent, "setCwStatus",
                            ERROR);
                    PSFTDynMethodInvoker.save(currentEvent);
                    return -1;
                }   
                // set the default attibute values on the BO
                if (PSFTUtility.setToDefaults(bobj) == -1) {
                    PSFTUtility.trace(5, "Setting of Default "
                    + "Attribute Values Failed!");
                    PSFTDynMethodInvoker.set(currentEvent, 
                    "setCwStatus", ERROR);
                    PSFTDynMethodInvoker.save(currentEvent);
                    return -1;
                }
                // set the key attributes from the event keys
                if (PSFTUtility.setEventKeys2BO(bobj, objectKey) == -1) {
                    PSFTUtility.trace(5, "Setting of Key Attributes from Event Failed!");
                    PSFTDynMethodInvoker.set(currentEvent, "setCwStatus", ERROR);
                    PSFTDynMethodInvoker.save(currentEvent);
                    return -1;
                }
                
                // Set the verb to Retrieve before calling the verb handler
                try {
                    // The verb is forced to Retrieve so doVerbFor runs the handler's Retrieve path
                    // against the keys set above. The event's own verb is restored afterwards,
                    // before the object is sent.
                    bobj.setVerb("Retrieve"); //$NON-NLS-1$
                } catch (BusObjInvalidVerbException ibe) {
                    PSFTUtility.trace(5, "Setting of Verb Failed! "
                    + "Invalid Verb"
                    + objectVerb);
                    PSFTDynMethodInvoker.set(currentEvent, 
                    "setCwStatus", ERROR);
                    PSFTDynMethodInvoker.save(currentEvent);
                    return -1;
                }
                // call the verb handler for the object
                status = bobj.doVerbFor(new ReturnStatusDescriptor());
                // If the manager's session has changed and the flag is "true", a fresh CWEVENT_CI
                // is fetched from the new session. It is keyed by eventId and loaded, and ERROR is
                // saved on it instead of on currentEvent. If the flag is not "true", currentEvent
                // is used.
                if (status == -1) {
                	Object failedEvent = currentEvent;
                	if (!session.equals(conxionMgr.fetchConnection() )) {
                		// Mark the event as failed through a component from the new session
                		if (reconnectSessionOnGetFail.equals("true")) {
                			session = conxionMgr.fetchConnection();
                			try {
                				failedEvent = session.getComponent("CWEVENT_CI");
                			} catch (Exception e) {
                				PSFTUtility.logMsg(33017, 6);
                				return -1;
                        	 }
                			PSFTDynMethodInvoker.set(failedEvent, "setCwEventId", eventId);
                			PSFTDynMethodInvoker.get(failedEvent);
                		}  
                    }
                	else
                		failedEvent = currentEvent;
                	
                    PSFTDynMethodInvoker.set(failedEvent, "setCwStatus",
                            ERROR);
                    PSFTDynMethodInvoker.save(failedEvent);
                    return -1;
                }
                // After a successful retrieve, a changed session makes the poll return -1 so that
                // the next poll refreshes the session at the top. The row stays at INPROGRESS.
                if (reconnectSessionOnGetFail.equals("true") && !session.equals(conxionMgr.fetchConnection())) {
                	PSFTUtility.trace(5, "Returning Fail from Poll to do " +
                			 " session reinitialization!");
                		return -1;
                }
                // set the Verb from the Event
                String event_verb = thisEvent.getObjectVerb();
                // A doVerbFor status other than 1 or -1 still reaches this point, but it skips the
                // send block and leaves the row at INPROGRESS.
                try {
                    bobj.setVerb(event_verb);
                } catch (BusObjInvalidVerbException ibe) {
                    PSFTUtility.trace(5, "Setting of Verb Failed! "
                    + "Invalid Verb"
                    + objectVerb);
                    PSFTDynMethodInvoker.set(currentEvent, 
                    "setCwStatus", ERROR);
                    PSFTDynMethodInvoker.save(currentEvent);
                    return -1;
                }
                
                // send the BO to ICS only if it was processed successfully
               if (status == 1)
               {
                   // send event to ICS
            	   status = gotApplEvent(bobj);
            	   // -9 ends the poll with -2 without touching the row, which stays at INPROGRESS.
            	   // Any other nonzero result marks the row ERROR_SENDICS.
            	   if(status == -9) {                   	   
            		   return -2;
            	   }
            	   if (status != 0)
            	   {
            		   PSFTDynMethodInvoker.set(currentEvent, "setCwStatus",
                        ERROR_SENDICS);
            		   PSFTDynMethodInvoker.save(currentEvent);
                    PSFTUtility.trace(5, "Failed to send BusinessObject to ICS ");
                    return -1;
                }
                   else {
                	  PSFTDynMethodInvoker.set(currentEvent, "setCwStatus",SENTTOICS);
          		   PSFTDynMethodInvoker.save(currentEvent);
                      PSFTUtility.trace(5, "BusinessObject sent to ICS successfully");
                   }
               } 

            }
            else {    // object/verb not subscribed
                // update the status in Event database   
                PSFTUtility.trace(5, "Unsubscribed Event!");
                // Unlike the error paths, an unsubscribed event does not end the poll; the loop
                // moves on to the next row.
                PSFTDynMethodInvoker.set(currentEvent, "setCwStatus",
                        NOSUBSCRFORBO);
                PSFTDynMethodInvoker.save(currentEvent);        
            }
        }           
       }
    }
    catch(PSFTDynMethodInvokerException e) {    	
    	// Any invoker failure ends the poll with -1; rows already saved keep the status they were
    	// given.
    	PSFTUtility.logMsg(90013, 6);
    	return -1;
    }
    
    PSFTUtility.trace(4, 33009);
    return 0;
  }
  
  private void archiveEvent(PSFTEvent evt) {
  	try {
      	Object archiveCI = this.session.getComponent("EVENT_ARCHIVE_COMPONENT");
      	PSFTDynMethodInvoker.create(archiveCI);      	
      	PSFTDynMethodInvoker.insertItem(archiveCI,0);
      	evt.getObjectName();
      	evt.getObjectVerb();
      	evt.getStatus();
      }
      catch (Exception ex) {
      	
      }
  }

  /**
   * Also stores the string in the version field before returning it; init logs this value.
   */
  public String getVersion()
  {
    version = "2.1.2";
    return version;
  }

  /**
   * sName is ignored, and each call returns a new PSFTBOHandler.
   */
  public BOHandlerBase getBOHandlerForBO(String sName)
  {
    return new PSFTBOHandler();
  }
  
}
