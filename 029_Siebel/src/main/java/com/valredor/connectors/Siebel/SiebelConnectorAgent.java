/*
 * Sets up the Siebel connector: agentInit loads the agent properties into the shared static
 * connectorProperties, rejects a missing user name, password or connect string, and writes
 * defaults for the optional settings before building the SiebelBeanPool, whose constructor reads
 * those same properties, so the defaults must be in place first. With event processing on, one
 * bean is taken from the pool as the polling bean and events left in progress are reset through
 * it. getPollingBean hands that bean out and counts uses, and terminate asks the pool to clean up
 * its beans.
 */
package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelBeanPoolException;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.InProgressEventRecoveryFailedException;
import com.valredor.cwconnectorapi.exceptions.LogonFailedException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.util.Hashtable;

/*******************************************************************
 *
 * This is the Siebel connector agent interface class.  The Connector
 * Development Kit will call methods provided by this class in order to
 * initialize and manage the Siebel Connector.
 *
 *******************************************************************/
public class SiebelConnectorAgent extends CWConnectorAgent {
  /**
   * Filled by agentInit and read by SiebelBeanPool for login values, pool size, language code and
   * Siebel version.
   */
  public static Hashtable connectorProperties = null;
  /**
   * Keyed by thread name; each error path reads the current thread's entry to build the exception
   * message.
   */
  public static Hashtable RSDHashtable = null;
  public static SiebelBeanPool beanPool = null;
  public static SiebelDataBean pollingBean = null;
  /**
   * Counts getPollingBean calls since the polling bean was last replaced.
   */
  public static int pollingRefCount = 0;
  public final static String copyright = "\n\nLicensed Materials - Property of Acme\n5724-C11, 5724-D17 ,5724-H43\n(C) Copyright Acme Corporation 1999, 2004. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; 
  /**
   * Set by initInProgressEvents when the "IBM Events" business object can be opened.
   */
  public static boolean ibmEventsFound = false;
  
  /*
   * This is the initialization method of the Siebel connector.
   * It initializes all the required instance variables,properties
   * and threads for the Siebel connector.
   */

  public void agentInit()
		throws PropertyNotSetException, 
		       ConnectionFailureException, 
		       InProgressEventRecoveryFailedException, 
		       LogonFailedException {
		       	
    String configValue = null;
    String propValue = null;
    connectorProperties = CWConnectorUtil.getAllConnectorAgentProperties();
    CWConnectorExceptionObject ceo = new CWConnectorExceptionObject();
    RSDHashtable = new Hashtable( );
    
    // Verify required instance to be set as connector instance has not been set
    configValue = CWConnectorUtil.getConfigProp("ApplicationUserName");
    // A missing user name or password ends initialization with status -2 before any Siebel login
    // is tried.
    if (configValue == null) {
      SiebelUtility.logMsg(31000, 6, "ApplicationUserName");
      ceo.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
      ceo.setStatus(-2);
      throw new PropertyNotSetException(ceo);
    }

    configValue = CWConnectorUtil.getConfigProp("ApplicationPassword");
    if (configValue == null) {
      SiebelUtility.logMsg(31000, 6, "ApplicationPassword");
      ceo.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
      ceo.setStatus(-2);
      throw new PropertyNotSetException(ceo);
    }

    configValue = CWConnectorUtil.getConfigProp("ConnectString");
    // An empty connect string is treated like a missing one and falls to the else branch, which
    // throws PropertyNotSetException.
    if ( (configValue != null) && (!(configValue.equals(""))) ) {
      String eventsValue = (String)connectorProperties.get("EventProcessingSupport");
      // The default is written back because the pool constructor calls equalsIgnoreCase on this
      // value without a null check.
      if ( (eventsValue == null) || (eventsValue.equals(""))) { 
        // If EventProcessingSupport is not set, default it to true.
        eventsValue = "true";
        connectorProperties.put("EventProcessingSupport", eventsValue);
      }

      propValue = (String)connectorProperties.get("SiebelVersion");
      // A non-null placeholder is needed since the pool calls siebelVersion.equals("6.0.1")
      // directly; any value other than "6.0.1" selects the login that also passes the language
      // code.
      if ( (propValue == null) || (propValue.equals(""))) 
          connectorProperties.put("SiebelVersion", "NONE");

      propValue = (String)connectorProperties.get("PollQuantity");
      if ( (propValue == null) || (propValue.equals(""))) 
          connectorProperties.put("PollQuantity", "1");

      propValue = (String)connectorProperties.get("DateFormat");
      if ( (propValue == null) || (propValue.equals(""))) 
          propValue = "MM/dd/yyyy HH:mm:ss";
      connectorProperties.put("DateFormat", propValue);
      
      propValue = (String)connectorProperties.get("SupportNameValuePair");
      if ( (propValue == null) || (propValue.equals(""))) 
          propValue = "false";
      connectorProperties.put("SupportNameValuePair", propValue);

      propValue = (String)connectorProperties.get("PollAttributeDelimiter");
      if ( (propValue == null) || (propValue.equals(""))) 
          propValue = ";";
      connectorProperties.put("PollAttributeDelimiter", propValue);
    
      propValue = (String)connectorProperties.get("DataBeanPoolSize");
      if ( (propValue == null) || (propValue.equals(""))) 
         connectorProperties.put("DataBeanPoolSize", "5");

      // getPollingBean parses this value with Integer.parseInt and no fallback, so the default
      // only covers a missing or empty setting.
      propValue = (String)connectorProperties.get("DataBeanRefreshInterval");
      if ( (propValue == null) || (propValue.equals(""))) 
          connectorProperties.put("DataBeanRefreshInterval", "10");

      // Read through getConfigProp but defaulted in connectorProperties, which is where the pool
      // looks for it.
      propValue = CWConnectorUtil.getConfigProp("SiebelLanguageCode");
      if ( (propValue == null) || (propValue.equals(""))) 
          connectorProperties.put("SiebelLanguageCode", "enu");
      
      // ArchiveProcessed defaults to true
      propValue = CWConnectorUtil.getConfigProp("ArchiveProcessed");
      if ( (propValue == null) || (propValue.equals(""))) 
          connectorProperties.put("ArchiveProcessed", "true");

      try {
        // The constructor logs in once to check the credentials and, unless Resonate runs on
        // version 7, logs in every pooled bean up front; any failure surfaces here as
        // ConnectionFailureException.
        beanPool = new SiebelBeanPool();
      }
      catch (SiebelBeanPoolException sbpe) {
        SiebelUtility.logMsg(35100, 8);
        ceo.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
        ceo.setStatus(-2);
        throw new ConnectionFailureException(ceo);
      }

      if (eventsValue.equalsIgnoreCase("true")) {
        try
        {
          // The polling bean counts as in use in the pool, leaving one fewer bean for other
          // callers.
          pollingBean = beanPool.getBean();

        }
	   catch (SiebelBeanPoolException sbpe)
        {
         SiebelUtility.logMsg(35101, 6);
         ceo.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
         ceo.setStatus(-2);
         throw new ConnectionFailureException(ceo);
        }
        try {
          // Runs only after the polling bean exists, because the reset queries go through that
          // bean's session.
          this.initInProgressEvents(pollingBean);
        }
        catch (SiebelException se) {
           CWConnectorUtil.printStackTrace(se);
         SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
          ceo.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
          ceo.setStatus(-1); 
          throw new InProgressEventRecoveryFailedException(ceo);
        }
      }
    }
    else {
      SiebelUtility.logMsg(31000, 6, "ConnectString");
      ceo.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
      ceo.setStatus(-2);
      throw new PropertyNotSetException(ceo);
    }
  }

  /**
   * Returns 0 when cleanup succeeds and -2 when the pool reports a failure.
   */
  public int terminate() {
    
    // Cleanup the beans
    SiebelUtility.traceMethodEntrance();
    try {
      beanPool.cleanup();
    }
    catch (SiebelBeanPoolException sbpe) {
      SiebelUtility.logMsg(35102, 6);
      return -2;
    }
    SiebelUtility.traceMethodExit();
    return 0;
  }

  public CWConnectorBOHandler getConnectorBOHandlerForBO(String b0Name) {
    // The business object name is ignored; each call builds a new handler.
    SiebelBOHandler bo = new SiebelBOHandler();
    return(bo);
  }

  // Set all currently pending events to ready to process
  public void initInProgressEvents(SiebelDataBean intSB) throws SiebelException {

    SiebelUtility.traceMethodEntrance();
    SiebelBusObject intBO = null;
    SiebelBusComp intEventBC = null;
    
    // "IBM Events" is tried first; if it cannot be opened the error is logged at level 4 and "CW
    // Events" is used instead.
    try { 
    	intBO = intSB.getBusObject("IBM Events");
    	intEventBC = intBO.getBusComp("IBM Events");
    	ibmEventsFound = true;	
    }
    catch (SiebelException se) {
       com.valredor.cwconnectorapi.CWConnectorUtil.printStackTrace(se);
       // the "IBM Events" business object not present or not configured on server
       // we'll go on with the "CW Events" business object
       SiebelUtility.logMsg(35163, 4, se.getErrorMessage());
    }
    
    // If "CW Events" is also unavailable, the SiebelException reaches agentInit, which turns it
    // into InProgressEventRecoveryFailedException.
    if (ibmEventsFound == false) {
    	intBO = intSB.getBusObject("CW Events");
    	intEventBC = intBO.getBusComp("CW Events");
    }
    
    intEventBC.clearToQuery();
    ActivateAllCWEventsFields(intEventBC);
    // Status "1" marks events left in progress; each matching record is set to "0" and written one
    // by one, e.g. three such records give one write after firstRecord and two inside the loop.
    intEventBC.setSearchSpec("Status", "1");
    intEventBC.executeQuery(true);

    if (intEventBC.firstRecord()) {
	  // Set Status to 0 (Ready to process)
	  intEventBC.setFieldValue("Status", "0");
	  intEventBC.writeRecord();

	  while (intEventBC.nextRecord()) {
	    intEventBC.setFieldValue("Status", "0");
	    intEventBC.writeRecord();
	  }	    
	  // The exit trace is only written when at least one record matched.
	  SiebelUtility.traceMethodExit();
        }
}

    // Activate all the fields of the CW Event Business component

    public void ActivateAllCWEventsFields(SiebelBusComp intbc) throws SiebelException {
        SiebelUtility.traceMethodEntrance();

	// These activations happen after clearToQuery and before executeQuery so the query returns
	// these fields for reading and updating.
	intbc.activateField("Event Id");
	intbc.activateField("Object Name");
	intbc.activateField("Object Key");
	intbc.activateField("Object Verb");
	intbc.activateField("Priority");
	intbc.activateField("Status");
	intbc.activateField("Event Ts");
	intbc.activateField("Description");
	intbc.activateField("Connector Id");
	
        SiebelUtility.traceMethodExit();
    }
  
    public static SiebelDataBean getPollingBean() throws SiebelBeanPoolException {
    SiebelUtility.traceMethodEntrance();
    String tempStr = (String)connectorProperties.get("DataBeanRefreshInterval");
    // A non-numeric interval throws NumberFormatException to the caller.
    int refInt = Integer.parseInt(tempStr);
    String resInt = (String)connectorProperties.get("ResonateSupport");
    int siebVers = beanPool.getSiebelVersion();

    // The bean is swapped only when the count reaches the interval, Resonate is off and the
    // version is not 7. With interval 10 the first call moves the count from 0 to 1; the eleventh
    // call finds 10, releases and replaces the bean and sets -1, and the increment below leaves
    // the new bean at 0, as after initialization. Otherwise the same bean is returned and the
    // count keeps rising.
    if ( (pollingRefCount == refInt) && ((resInt == null) || (resInt.equalsIgnoreCase("true") == false)) && (siebVers != 7) ) {
      beanPool.releaseBean(pollingBean);
      pollingBean = beanPool.getBean();
      pollingRefCount = -1;
    }
    pollingRefCount++;
    SiebelUtility.traceMethodExit();
    return pollingBean;
  }
}
