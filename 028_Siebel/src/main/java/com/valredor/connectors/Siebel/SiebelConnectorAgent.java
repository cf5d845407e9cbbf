/*
 * Connector entry point. agentInit checks the required logon properties and writes defaults for
 * optional ones into the static connectorProperties table. It then builds the shared
 * SiebelBeanPool and, when event processing is on, borrows a polling bean and resets in-progress
 * events to new. The pool constructor reads that table, so defaults must be stored before the pool
 * is created. terminate logs off the pool, and getConnectorBOHandlerForBO returns a new
 * SiebelBOHandler on every call.
 */
package com.valredor.connectors.Siebel;

import AppSide_Connector.JavaConnectorUtil;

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
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.util.Hashtable;

public class SiebelConnectorAgent extends CWConnectorAgent
{
    /**
     * Shared by SiebelBeanPool and the other classes; it is null until agentInit loads it.
     */
    public static Hashtable connectorProperties = null;
    /**
     * Keyed by thread name; agentInit reads the current thread's entry after logMsg to fill each
     * exception message.
     */
    public static Hashtable RSDHashtable = null;
    public static SiebelBeanPool beanPool = null;

    /**
     * Borrowed from the pool in agentInit and not released there, so it occupies one of the pool's
     * maxBeans slots.
     */
    public static SiebelDataBean pollingBean = null;
	public static final String copyright = "\n\nLicensed Materials - Property of Example Corp.\n"+
									"5724-C11, 5724-D17 ,5724-H43\n"+
									"(C) Copyright Example Corp. 1999, 2003. All Rights Reserved.\n"+
									"US Government Users Restricted Rights - Use, duplication or disclosure\n"+
									"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	/**
	 * Set by initInProgressEvents when the "IBM Events" business object is found; otherwise "CW
	 * Events" is used.
	 */
	public static boolean ibmEventsFound = false; //true when the newer events business object is used
	
	public void agentInit() throws PropertyNotSetException, ConnectionFailureException, InProgressEventRecoveryFailedException, LogonFailedException {
		connectorProperties = JavaConnectorUtil.getAllConnectorAgentProperties();
		CWConnectorExceptionObject ce = new CWConnectorExceptionObject();
		RSDHashtable = new Hashtable();
		// A missing user name, password or connect string stops startup with
		// PropertyNotSetException and status -2.
		if(JavaConnectorUtil.getConfigProp("ApplicationUserName") == null) {
			SiebelUtility.logMsg(31000, 6, "ApplicationUserName");
			ce.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
			ce.setStatus(-2);
			throw(new PropertyNotSetException(ce));
		}
		if(JavaConnectorUtil.getConfigProp("ApplicationPassword") == null) {
			SiebelUtility.logMsg(31000, 6, "ApplicationPassword");
			ce.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
			ce.setStatus(-2);
			throw(new PropertyNotSetException(ce));
		}
		if(((JavaConnectorUtil.getConfigProp("ConnectString") == null)) || ((JavaConnectorUtil.getConfigProp("ConnectString")).equals("")))	{
			SiebelUtility.logMsg(31000, 6, "ConnectString");
			ce.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
			ce.setStatus(-2);
			throw(new PropertyNotSetException(ce));
		}
 		String eventProcForExt = (String)connectorProperties.get("EventProcessingSupport");
		//default values for properties that are not set
		if((eventProcForExt == null) || (eventProcForExt.equals(""))){
			eventProcForExt = (String)"true";
			connectorProperties.put("EventProcessingSupport", eventProcForExt);
		}

		// A missing SiebelVersion is stored as "NONE"; the pool only compares it with "6.0.1" or
		// parses it when event processing is off.
		String siebVersion = (String)connectorProperties.get("SiebelVersion");
		if((siebVersion == null) || (siebVersion.equals("")))
		{
			siebVersion = (String)"NONE";
			connectorProperties.put("SiebelVersion", siebVersion);
		}

		String pollQuantity = (String)connectorProperties.get("PollQuantity");
		if((pollQuantity == null) || (pollQuantity.equals("")))
		{
			pollQuantity = (String)"1";
			connectorProperties.put("PollQuantity", pollQuantity);
		}

		String dateFmt = (String)connectorProperties.get("DateFormat");
		if((dateFmt == null) || (dateFmt.equals("")))
		{
			dateFmt = (String)"MM/dd/yyyy HH:mm:ss";
		}
		connectorProperties.put("DateFormat", dateFmt);

		String snvPairs = (String)connectorProperties.get("SupportNameValuePair");
		if((snvPairs == null) || (snvPairs.equals("")))
		{
			snvPairs = (String)"false";
		}
		connectorProperties.put("SupportNameValuePair", snvPairs);

		String nvpDelimiter = (String)connectorProperties.get("PollAttributeDelimiter");
		if((nvpDelimiter == null) || (nvpDelimiter.equals("")))
		{
			nvpDelimiter = (String)";";
		}
		connectorProperties.put("PollAttributeDelimiter", nvpDelimiter);
		String beanPoolSize = null;
		beanPoolSize = (String)connectorProperties.get("DataBeanPoolSize");
		// Only an absent pool size gets "5"; an empty string is left in place.
		if(beanPoolSize == null)
		{
			beanPoolSize = (String) "5";
			connectorProperties.put("DataBeanPoolSize", beanPoolSize);
		}

		String languageCode = JavaConnectorUtil.getConfigProp("SiebelLanguageCode");
		if((languageCode == null) || (languageCode.equals("")))
		{
			languageCode = (String)"enu";
			connectorProperties.put("SiebelLanguageCode", languageCode);
		}
		String archive = JavaConnectorUtil.getConfigProp("ArchiveProcessed");
		if((archive == null) || (archive.equals("")))
		{
			connectorProperties.put("ArchiveProcessed", "true");
		}

		try
		{
			// Created only after the defaults above are stored, because the constructor reads
			// them; any pool failure becomes ConnectionFailureException.
			beanPool = new SiebelBeanPool();
		}
		catch(SiebelBeanPoolException se)
		{
			SiebelUtility.logMsg(35100, 7);
			ce.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
			ce.setStatus(-2);
			throw (new ConnectionFailureException(ce));
		}

		if (eventProcForExt.equalsIgnoreCase("true"))
		{
			try
			{
				pollingBean = beanPool.getBean();
			}
			catch(SiebelBeanPoolException se)
			{
				SiebelUtility.logMsg(35101, 6);
				ce.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
				ce.setStatus(-2);

				throw(new ConnectionFailureException(ce));
			}
			try
			{
				// A failure to reset events is reported with status -1, unlike the -2 used for
				// property and connection failures.
				initInProgressEvents(pollingBean);

			}
			catch (SiebelException e)
			{
				SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
				ce.setMsg(RSDHashtable.get(Thread.currentThread().getName()).toString());
				ce.setStatus(-1);
				throw(new InProgressEventRecoveryFailedException(ce));
			}
		}
	}
	
	/**
	 * Logs off the SiebelDataBean connections held by the bean pool.
	 * Returns -1 if the pool could not be cleaned up, 0 otherwise.
	*/
	public int terminate() {
		// Returns -1 when pool cleanup throws and 0 otherwise.
		CWConnectorUtil.generateAndTraceMsg(33002, 4, 0);
		try {
			SiebelConnectorAgent.beanPool.cleanup();
		}
		catch(SiebelBeanPoolException se) {
			SiebelUtility.logMsg(35102, 6);
			return -1;
		}
		CWConnectorUtil.generateAndTraceMsg(33003, 4, 0);
		return 0;
	}

	public String getVersion() {
        return "4.4.1";
    }

    public CWConnectorBOHandler getConnectorBOHandlerForBO(String controllingObject) {
        return new SiebelBOHandler();
    }
    
	/**
	* Resets the status of all in-progress events back to new
	*/
	
	public void initInProgressEvents(SiebelDataBean sdb) throws SiebelException {
		CWConnectorUtil.generateAndTraceMsg(33004, 4, 0);
		SiebelBusComp CWEventsBusComp = null;
		try{
			// The "IBM Events" lookup is tried first; a SiebelException only logs at level 1 and
			// leads to the "CW Events" fallback.
			CWEventsBusComp = sdb.getBusObject("IBM Events").getBusComp("IBM Events");
			ibmEventsFound = true;
		}
		catch(SiebelException se){
			SiebelUtility.logMsg(35163, 1, se.getErrorMessage());
		}
		if(!ibmEventsFound)
			CWEventsBusComp = sdb.getBusObject("CW Events").getBusComp("CW Events");
		
		CWEventsBusComp.clearToQuery();
		ActivateAllCWEventsFields(CWEventsBusComp);
		// Selects records with Status "1" and rewrites each as "0", walking from firstRecord
		// through nextRecord until it returns false.
		CWEventsBusComp.setSearchSpec("Status", "1");
		CWEventsBusComp.executeQuery(true);
		if(CWEventsBusComp.firstRecord()){
			CWEventsBusComp.setFieldValue("Status","0");
			CWEventsBusComp.writeRecord();
			while(true){
				if(!CWEventsBusComp.nextRecord())
					break;
				CWEventsBusComp.setFieldValue("Status","0");
				CWEventsBusComp.writeRecord();
			}
			CWConnectorUtil.generateAndTraceMsg(33005, 4, 0);
		}
	}
	
	/**
	 * Activates every event field the connector reads; it must run after clearToQuery and before
	 * executeQuery so the query loads these fields.
	 */
	public void ActivateAllCWEventsFields(SiebelBusComp CWEventsBusComp) throws SiebelException {
	    CWConnectorUtil.generateAndTraceMsg(32011, 4, 0);
		CWEventsBusComp.activateField("Event Id");
		CWEventsBusComp.activateField("Object Name");
		CWEventsBusComp.activateField("Object Key");
		CWEventsBusComp.activateField("Object Verb");
		CWEventsBusComp.activateField("Priority");
		CWEventsBusComp.activateField("Status");
		CWEventsBusComp.activateField("Event Ts");
		CWEventsBusComp.activateField("Description");
		CWEventsBusComp.activateField("Connector Id");
		CWConnectorUtil.generateAndTraceMsg(32012, 4, 0);
	}
}
