package com.valredor.connectors.sap.sapextensionmodule;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionImplementationBase;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.net.InetAddress;

/**
 * VSapConnectorAgent contains the methods specific to this connector:
 * logon to SAP, polling of the event queue and termination.
 *
 * @see com.valredor.connectors.sap.visionframework.VisionImplementationBase
 *
 */

public class VSapConnectorAgent extends VisionImplementationBase {

	// File header containing copyrights information.
	public static final String copyrights = "Licensed Material - Property of Example Corp Example(R) WebSphere(R) Business Integration Adapters, 5724-C11 5724-D17 5724-H01. (C) Copyright Example Corp. 1997, 2003, 2004 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static String hostName = " ";
	public static final VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();
	private static final String sConnectorName = VisionConnectorAgent.getConnectorName();
	private static final String sIxServer = JavaConnectorUtil.getConfigProp("InterchangeName");
	private static String sNamespace = SapConnectorUtil.getConfigProp("Namespace");
	private static String sPollQuantity = SapConnectorUtil.getConfigProp("PollQuantity");
	private static String sInDoubtEvents = SapConnectorUtil.getConfigProp("InDoubtEvents");
	private static boolean sResetFlag = VisionConnectorAgent.getRefreshLogonCycle();

	private static JCO.Function eventFunction = null;
	private static JCO.ParameterList eventImport = null;
	private static JCO.ParameterList eventExport = null;
	private static JCO.Table eventTable = null;

	private static JCO.Function eventReturnFunction = null;
	private static JCO.ParameterList eventReturnImport = null;
	private static JCO.ParameterList eventReturnExport = null;
	private static JCO.Table eventReturnTable = null;
	private static boolean setImportParams = false;


/**
 * This method performs the one time initialization required.
 *
 * @return  Integer with message code indicating success or failure.
 */

	public int initVision()
	{
		IRepository jcoRepository = VisionConnectorAgent.getJCORepository();

		// Any Namespace value other than "true" (in any case), null included, becomes "false" and
		// selects the Y_XR_ function names.
		if (sNamespace == null || !sNamespace.equalsIgnoreCase("true"))
			sNamespace = "false";

		// A default PollQuantity is only needed when the agent polls.
		if (((CWConnectorAgent)vc).isAgentCapableOfPolling()) {
			// Set a default PollQuantity of 20 if none specified
			if (sPollQuantity == null || sPollQuantity.equals("")) {
				SapConnectorUtil.traceMessage(1, 23032, 2, null, null, null, null);
				// This value is sent as POLL_QUANTITY on every event request.
				sPollQuantity = "20";
			}
		}

		try {
			// Logon must succeed before any function template is fetched. Any nonzero result, or
			// an exception, ends initialization with -2.
			if( rfc_logon() != 0)
				return -2;
			else
				SapConnectorUtil.traceMessage(4, 23012, 2, null, null, null, null);
		} catch (Exception e) {
			SapConnectorUtil.logMessage(e.getMessage());
			return -2;
		}

		if(((CWConnectorAgent)vc).isAgentCapableOfPolling())
		{
			try {
				IFunctionTemplate fcnTemplate = null;
				// Both namespaces use the same event table name, YXR_EVENT_T, for the request and
				// the return function.
				if (sNamespace.equalsIgnoreCase("true")) {
					fcnTemplate = jcoRepository.getFunctionTemplate("/CWLD/RFC_EVENT_REQUEST");
					eventFunction = new JCO.Function(fcnTemplate);
					eventExport = eventFunction.getExportParameterList();
					eventTable = eventFunction.getTableParameterList().getTable("YXR_EVENT_T");

					fcnTemplate = jcoRepository.getFunctionTemplate("/CWLD/RFC_EVENT_RETURN");
					eventReturnFunction = new JCO.Function(fcnTemplate);
					eventReturnExport = eventReturnFunction.getExportParameterList();
					eventReturnTable = eventReturnFunction.getTableParameterList().getTable("YXR_EVENT_T");
				}
				else {
					fcnTemplate = jcoRepository.getFunctionTemplate("Y_XR_RFC_EVENT_REQUEST");
					eventFunction = new JCO.Function(fcnTemplate);
					eventExport = eventFunction.getExportParameterList();
					eventTable = eventFunction.getTableParameterList().getTable("YXR_EVENT_T");

					fcnTemplate = jcoRepository.getFunctionTemplate("Y_XR_RFC_EVENT_RETURN");
					eventReturnFunction = new JCO.Function(fcnTemplate);
					eventReturnExport = eventReturnFunction.getExportParameterList();
					eventReturnTable = eventReturnFunction.getTableParameterList().getTable("YXR_EVENT_T");
				}
			}
			catch(JCO.Exception ex) {
				SapConnectorUtil.logMessage(23041, 8, ex.getKey(), ex.toString(), null, null);
				return -2;
			}

			// The import lists may not be available. When they are not, setImportParams stays
			// false and no import values are sent on event calls.
			try {
				eventImport = eventFunction.getImportParameterList();
				eventReturnImport = eventReturnFunction.getImportParameterList();
				setImportParams = true;
			} catch (JCO.Exception ex) {
				setImportParams = false;
			} catch (NullPointerException ex) {
				setImportParams = false;
			}
		}

		return 0;
	}

/**
 * This method will issue the RFC_EVENT_REQUEST call in SAP to get the
 * list of events. This will loop through the list of returned events.
 * For each entry in the export table of the RFC_EVENT_REQUEST BOR,
 * this will perform the necessary adapter framework steps of creating
 * the business object instances and calling the application specific
 * event retrieval method for the business object.
 *
 * @return  Integer with message code indicating success or failure.
 */
	public int pollforEventsVision() {
		BusinessObjectInterface pollBusObj = null;

		int tableCounter = 0;

		String SAPBusObj = null;
		String verb = null;
		String keyString = null;
		
		// This repeats the normalization so that later equalsIgnoreCase calls on sNamespace never
		// see null, even if initVision has not run.
		if (sNamespace == null || !sNamespace.equalsIgnoreCase("true"))
			sNamespace = "false";

		if(rfc_event_request() != 0) { // call function to get the list of events
			SapConnectorUtil.logMessage(23014, 6, null, null, null,
				null);
			// Clears the event table so the loop never walks rows left from a failed request.
			eventTable.deleteAllRows();
			return -2;
		}

		for(int i = 0; i < eventTable.getNumRows();i++) {
			try {
				// The return table is reset to exactly one row per event, so each rfc_event_return
				// call reports only the current event.
				eventReturnTable.deleteAllRows();
				eventReturnTable.appendRow();
				eventTable.setRow(i);
				SAPBusObj = eventTable.getValue("OBJ_NAME").toString().trim();
				verb = eventTable.getValue("OBJ_VERB").toString().trim();
				// EVT_ID is copied first so that every outcome reported below refers to this
				// event.
				eventReturnTable.setValue(eventTable.getValue("EVT_ID").toString().trim(),
										  "EVT_ID");
			} catch(JCO.Exception ex) {
				SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
				return -1;
			}

			// Skip events that have no subscription
			if(!((ConnectorBase)vc).isSubscribed(SAPBusObj,verb)) {
				SapConnectorUtil.traceMessage(1, 23016, 1, SAPBusObj, verb, null, null );
				try {
					// RETURN_VAL "2" is reported for events with no subscription. This is also
					// used by the second subscription check after the retrieve.
					eventReturnTable.setValue("2", "RETURN_VAL");
				} catch(JCO.Exception ex) {
					SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
					return -1;
				}

				// Only -2 from rfc_event_return stops the poll. A -1 lets it go on to the next
				// event.
				if (rfc_event_return()==-2) { // call function to notify result of getting the events
					return -2;
				}
			} else {
				SapConnectorUtil.traceMessage(4, 23017, 2, SAPBusObj, verb, null, null);
				tableCounter = 0;
				pollBusObj = null;

				try {
					pollBusObj = JavaConnectorUtil.createBusinessObject(SAPBusObj);
				} catch (Exception ex) {
					SapConnectorUtil.logMessage(20060, 6, SAPBusObj, null, null, null);
					try {
						eventReturnTable.setValue("1", "RETURN_VAL");
					} catch(JCO.Exception jex) {
						SapConnectorUtil.logMessage(23041, 6, jex.getKey(), jex.toString(), null,null);
						return -1;
					}
					if (rfc_event_return()==-2) { // call function to notify result of getting the events
						return -2;
					}
					continue; // move to next event
				}

				// Use the Retrieve verb to fetch the complete object
				try {
					pollBusObj.setVerb("Retrieve");
				} catch (BusObjInvalidVerbException e){
					SapConnectorUtil.logMessage(e.getMessage());
				}

				int attrcount = pollBusObj.getAttrCount();
				CxObjectAttr currAttr = null;
				keyString = null;
				try {
					keyString = eventTable.getValue("OBJ_KEY").toString();
				} catch(JCO.Exception ex) {
					SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
					return -1;
				}

				// First check to see if this is an old event (if delimiter is found, then skip to else)
				if (keyString.indexOf("|Cx|") < 0) {

					for(int j = 0; j < attrcount; j++) {
						try {
							currAttr = pollBusObj.getAttrDesc(j);
						} catch (CxObjectNoSuchAttributeException e1) {
							SapConnectorUtil.logMessage(e1.getMessage());
						}

						if (currAttr.isKeyAttr()) {
							try {
								pollBusObj.setAttrValue(j, keyString);
								// Stops after the first key attribute, whether setting it
								// succeeded or not, so no other attribute receives the key.
								break;
							} catch (CxObjectInvalidAttrException e2) {
								SapConnectorUtil.logMessage(e2.getMessage());
								break;
							} catch (CxObjectNoSuchAttributeException e3) {
								SapConnectorUtil.logMessage(e3.getMessage());
								break;
							}
						}
					}
				} else { // Handle the flow delimiters
					int fReturn = EventUtils.fillKeyFields(pollBusObj, keyString, "|Cx|");
					if (fReturn == -1) {
						try {
							// RETURN_VAL "7" marks an event whose delimited key could not be
							// applied. The retrieve is skipped for that event.
							eventReturnTable.setValue("7", "RETURN_VAL");
						} catch(JCO.Exception ex) {
							SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
							return -1;
						}

						if (rfc_event_return()==-2) { // call function to notify result of getting the events
							return -2;
						}
						continue; // move to next event
					}
				}

				ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
				rsd.setErrorString("pollRetrieve");

				int getObjStatus = -1;

				// Only a status of 1 counts as a successful retrieve.
				getObjStatus = pollBusObj.doVerbFor(rsd);

				if (getObjStatus != 1) {
					SapConnectorUtil.logMessage(20058, 6, SAPBusObj, verb,
						keyString,rsd.getErrorString());
					try {
						// RETURN_VAL "1" reports a failed retrieve.
						eventReturnTable.setValue("1", "RETURN_VAL");
					} catch(JCO.Exception ex) {
						SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
						return -1;
					}
					if (rfc_event_return()==-2)  { // call function to notify result of getting the events
						return -2;
					}
					// Statuses -1 and -2 end the whole poll, but only after the event has been
					// reported. Other failure statuses continue with the next event.
					if ((getObjStatus == -2) || (getObjStatus == -1)) {
						return getObjStatus;
					}
				} else {
					// We are done retrieving the complete BO
					// and for savewithVerb to work
					// the verb should be set to what was subscribed to
					try {
						// The verb was Retrieve for the fetch. It is set back to the event's verb
						// before delivery.
						pollBusObj.setVerb(verb);
					} catch (BusObjInvalidVerbException e){
						SapConnectorUtil.logMessage(e.getMessage());
					}

					// The subscription is checked again for the event's verb before delivery.
					if(!((ConnectorBase)vc).isSubscribed(SAPBusObj,verb)) {
						SapConnectorUtil.traceMessage(1, 23016, 1, SAPBusObj, verb, null, null );

						try {
							eventReturnTable.setValue("2", "RETURN_VAL");
						} catch(JCO.Exception ex) {
							SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
							return -1;
						}

						if(rfc_event_return()==-2) { // call function to notify result of getting the events
							return -2;
						}

					} else {
						getObjStatus = ((ConnectorBase)vc).gotApplEvent(pollBusObj);
						if(getObjStatus != 0) {
							try {
								// RETURN_VAL "3" reports that gotApplEvent returned a nonzero
								// status.
								eventReturnTable.setValue("3", "RETURN_VAL");
							} catch(JCO.Exception ex) {
								SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
								return -1;
							}

							if(rfc_event_return()==-2) { // call function to notify result of getting the events
								return -2;
							}
						} else {
							pollBusObj = null;
							try {
								// RETURN_VAL "0" reports that the event was delivered.
								eventReturnTable.setValue("0", "RETURN_VAL");
							} catch(JCO.Exception ex) {
								SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null,null);
								return -1;
							}

							if(rfc_event_return()==-2) { // call function to notify result of getting the events
								return -2;
							}
						}
					}
				}
			}
		}

		SapConnectorUtil.traceMessage(2, 23047,
								2, null, null, null, null);

		return 0;
	}

/**
 * This method is called from initVision().
 *
 * This method will issue the RFC_LOGON call to confirm the connection to SAP is up.
 *
 * @return  Integer with message code indicating success or failure.
 */
	public static int rfc_logon() {
		IFunctionTemplate fcnTemplate = null;
		JCO.Function logonFunction = null;
		JCO.Table logonTable = null;
		JCO.Client jcoConn_exec = null;
		JCO.ParameterList logonExport = null;
		String rfc_logon_return = null;
		String sFunctionName = null;

		try {
			IRepository jcoRepository = VisionConnectorAgent.getJCORepository();

			fcnTemplate = null;
			if (sNamespace.equalsIgnoreCase("true"))
				sFunctionName = "/CWLD/RFC_LOGON";
			else
				sFunctionName = "Y_XR_RFC_LOGON";
			// The function name is kept in sFunctionName so the not-found messages below can
			// report it.
			fcnTemplate = jcoRepository.getFunctionTemplate(sFunctionName);

			if(fcnTemplate==null) {
				SapConnectorUtil.logMessage(20064, 6, sFunctionName, null, null,null);
				return -2;
			}

			logonFunction = new JCO.Function(fcnTemplate);
			logonTable = logonFunction.getTableParameterList().getTable("RFC_STRUCTURE");
			logonTable.appendRow();
			logonTable.setValue("ConnectorName", "ATTR_NAME");
			logonTable.setValue(sConnectorName, "ATTR_VALUE");
			// hostName keeps its placeholder " " until logon sets it. It is sent later as
			// CONNECTORHOST on every event request.
			hostName = InetAddress.getLocalHost().getHostName();
			logonTable.appendRow();
			logonTable.setValue("ConnectorHost", "ATTR_NAME");
			logonTable.setValue(hostName, "ATTR_VALUE");
			logonTable.appendRow();
			logonTable.setValue("ConnectorIxServer", "ATTR_NAME");
			logonTable.setValue(sIxServer, "ATTR_VALUE");

			// The InDoubtEvents row is sent only when the property is configured. Otherwise the
			// value "Ignore" is assumed, which suppresses message 23053 below.
			if (sInDoubtEvents != null) {
				logonTable.appendRow();
				logonTable.setValue("InDoubtEvents", "ATTR_NAME");
				logonTable.setValue(sInDoubtEvents, "ATTR_VALUE");
			} else {
				sInDoubtEvents = "Ignore";
			}

			jcoConn_exec = vc.getClient(sResetFlag);

			jcoConn_exec.execute(logonFunction);

			logonExport = logonFunction.getExportParameterList();
			rfc_logon_return = logonExport.getString("RETURN_TEXT");

			// The client is released before RETURN_TEXT is evaluated, so a FailOnStartUp return of
			// -2 does not hold a connection.
			vc.releaseClient(jcoConn_exec);

			// With RETURN_TEXT "true", only FailOnStartUp makes logon fail. Reprocess and LogError
			// only log a message. An empty RETURN_TEXT logs nothing.
			if (rfc_logon_return.equalsIgnoreCase("true")) {
				if (sInDoubtEvents.equalsIgnoreCase("Reprocess"))
					SapConnectorUtil.logMessage(23054, 2, null, null, null, null);
				else if (sInDoubtEvents.equalsIgnoreCase("LogError"))
					SapConnectorUtil.logMessage(23051, 6, sInDoubtEvents, null, null, null);
				else if (sInDoubtEvents.equalsIgnoreCase("FailOnStartUp")) {
					SapConnectorUtil.logMessage(23052, 8, sInDoubtEvents, null, null, null);
					return -2;
				}
			}
			else if (!rfc_logon_return.equals("") && !sInDoubtEvents.equalsIgnoreCase("Ignore"))
				SapConnectorUtil.logMessage(23053, 2, null, null, null, null);

			return 0;
		}

		catch(JCO.Exception ex) {
			// The JCO error group selects the message. Group 126 with key FU_NOT_FOUND reports the
			// same message as a null template.
			switch (ex.getGroup()) {
				case 102:
					SapConnectorUtil.logMessage(23010, 8,
						ex.getKey(), ex.toString(), null, null);
					break;
				case 103:
					SapConnectorUtil.logMessage(23011, 8,
						ex.getKey(), ex.toString(), null, null);
					break;
				case 126:
					if(ex.getKey().equalsIgnoreCase("FU_NOT_FOUND")) {
						SapConnectorUtil.logMessage(20064, 6, sFunctionName, null, null, null);
					}
					else{
						SapConnectorUtil.logMessage(23045, 8,
							ex.getKey(), ex.toString(), null, null);
					}
					break;
				default:
					SapConnectorUtil.logMessage(23041, 8,
						ex.getKey(), ex.toString(), null, null);
					break;
			}
			// The client is not yet obtained when the failure happens before logon
			if(jcoConn_exec != null && !jcoConn_exec.isAlive()) {
				SapConnectorUtil.logMessage(20018, 8,
					sConnectorName, null, null, null);
			}
			vc.releaseClient(jcoConn_exec);

			return -2;
		}

		catch(Exception e) {
			SapConnectorUtil.logMessage(23041, 8, e.getMessage(),
				e.toString(), null, null);
			vc.releaseClient(jcoConn_exec);

			return -2;
		}

	}

/**
 * This method is called from pollforEventsVision().
 *
 * This method will call the EventRequest function in SAP to fetch the list of events.
 * It will return the fetched events in the eventTable.
 *
 * @return  Integer with message code indicating success or failure.
 */
	private int rfc_event_request() {
		SapConnectorUtil.traceMessage(2, 23020, 2,
							null, null, null, null);
		JCO.Client jcoConn = null;

		try {
			// Import values are set only when initVision obtained the import lists.
			if (setImportParams) {
				eventImport.setValue(sPollQuantity, "POLL_QUANTITY");
				eventImport.setValue(sConnectorName, "CONNECTORNAME");
				eventImport.setValue(hostName, "CONNECTORHOST");
				eventImport.setValue(sIxServer, "ICSERVER");
			}
			// Rows from the previous poll are removed, so after execute the table holds only this
			// request's events.
			eventTable.deleteAllRows();
			jcoConn = vc.getPollClient(false);
			jcoConn.execute(eventFunction);
			vc.releaseClient(jcoConn);
		} catch (JCO.Exception ex) {
			SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null, null);
			vc.releaseClient(jcoConn);
			if(jcoConn == null || !jcoConn.isAlive()) {
				SapConnectorUtil.logMessage(20018, 8, sConnectorName, null, null, null);
				return -2;
			}
		} catch (Exception e) {
			SapConnectorUtil.logMessage(e.getMessage());
			vc.releaseClient(jcoConn);
			return -2;
		}

		return 0;
	}

/**
 * This method is called from pollforEventsVision().
 *
 * This method will call the EventReturn function in SAP to let it know what happened
 * with each of the events fetched.
 *
 * @return  Integer with message code indicating success or failure.
 */
	private int rfc_event_return() {
		JCO.Client jcoConn = null;

		try {
			if (sNamespace.equalsIgnoreCase("true") && setImportParams)
				eventReturnImport.setValue(sIxServer, "ICSERVER");

			if (setImportParams)
				eventReturnImport.setValue(sIxServer, "ICSERVER");

			jcoConn = vc.getPollClient(false);
			jcoConn.execute(eventReturnFunction);
			vc.releaseClient(jcoConn);

		} catch (JCO.Exception ex) {
			SapConnectorUtil.logMessage(23041, 6, ex.getKey(), ex.toString(), null, null);
			vc.releaseClient(jcoConn);
			// Only a dead connection returns -2, which stops the poll. Other JCO errors return -1,
			// and callers continue past that.
			if(jcoConn == null || !jcoConn.isAlive()) {
				SapConnectorUtil.logMessage(20018, 8, sConnectorName, null, null, null);
				return -2;
			}
			SapConnectorUtil.logMessage(23018, 6, null, null, null, null);
			return -1;
		} 

		SapConnectorUtil.traceMessage(2, 23019, 2,
								null, null, null, null);

		return 0;
	}

	/**
	 * Reports whether initVision obtained the import parameter lists of both event functions.
	 */
	public static boolean getImportParamsFlag () {
		return setImportParams;
	}

	public int terminateVision() {
		if (JavaConnectorUtil.isTraceEnabled(1)) {
			JavaConnectorUtil.traceWrite(1,"****Terminating the Connector: " + sConnectorName);
		}
		return 0;
	}

} // End of the VSap class
