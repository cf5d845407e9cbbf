package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorEvent;
import com.valredor.cwconnectorapi.CWConnectorEventStore;
import com.valredor.cwconnectorapi.CWConnectorReturnStatusDescriptor;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ArchiveFailedException;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.DeleteFailedException;
import com.valredor.cwconnectorapi.exceptions.InvalidStatusChangeException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.StatusChangeFailedException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**<p>
 * SiebelEventStore is derived from CWConnectorEventStore for use in the Siebel 
 * connector. The SiebelEventStore object maintains cursor to 'CW Events' or 
 * 'IBM Events' business object in a Siebel connection, for polling events.
 */
public class SiebelEventStore extends CWConnectorEventStore {
	
	private SiebelBusObject	siebBusObj		  = null;	// Business Object for 'CW Events' or 'IBM Events'.
	private SiebelBusComp 	siebComp	 	  = null; 	// Business Component for 'CW Events' or 'IBM Events' .
	/**
	 * These fields are overwritten by populateCWConnectorEvent and populateArchiveBusComponent for
	 * each record. Between calls they hold the values of the last record read or archived.
	 */
	private String			eventId			  = null;	
	private String			busObjName		  = null;
	private String			verb			  = null;
	private String			IDValues		  = null;
	private int				priority		  = 0;
	private int				status			  = 0;
	private String			connectorID		  = null;
	/**
	 * These three final fields are always null, so every event built here carries a null effective
	 * date, triggering user and delimiter.
	 */
	private final Date 		effectiveDate	  = null;
	private Date		 	eventTimeStamp	  = null;
	private String			description		  = null;
	private final String 	triggeringUser	  = null;
	private final String	delimiter		  = null;
	public static final String copyright = "(C) Copyright IBM Corporation 2004.";

	/**
	 * Constructor() opens the 'IBM Events' business object and component if they were found in the Siebel
	 * connection, otherwise 'CW Events'. On a Siebel error, an error message is logged and an exception thrown.
	 */
	public SiebelEventStore() throws Exception
	{
		SiebelDataBean siebBean = null;
		// The polling bean comes from the agent. cleanupResources releases only the business
		// object opened on it, never the bean.
		siebBean = SiebelConnectorAgent.getPollingBean();

		try {
			// The same ibmEventsFound flag later picks 'IBM Archive' or 'CW Archive' in
			// archiveEvent, so the events and archive components always come from the same naming
			// set.
			if (SiebelConnectorAgent.ibmEventsFound) {
				siebBusObj = siebBean.getBusObject("IBM Events");
				siebComp = siebBusObj.getBusComp("IBM Events");
			}
			else if (!SiebelConnectorAgent.ibmEventsFound) {
				siebBusObj = siebBean.getBusObject("CW Events");
				siebComp = siebBusObj.getBusComp("CW Events");
			}
		}
		catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 8, e.getErrorMessage());
			// The Siebel text is logged here because the thrown exception carries no message.
			// SiebelEventStoreFactoryInstance turns this failure into a null store.
			throw new Exception();
		}
	}

	/**
	 * setEventStoreStatus() function should set the status for the specified 
	 * event in the subscription table to the specified status.
	 * 
	 * @param String - Specifies the ID of the Event to update.
	 * @param int - Status value for the specified event.
	 */
	public void setEventStoreStatus(java.lang.String p_eventID, int p_status)
		throws InvalidStatusChangeException
	{

		try {
			/*-----------------------------------------------------------------------
			* Set the mask for 'CW Events' business component to the proper state
			*----------------------------------------------------------------------*/
			ActivateCWEventsFields();
			
			/*----------------------------------------------------------------------------------
			* Search for the specified 'Event Id' and set its 'Status' field.
			*--------------------------------------------------------------------------------*/
			siebComp.clearToQuery();
			// Only the first record matching the Event Id is changed. Any other rows with the same
			// id keep their status.
			siebComp.setSearchSpec("Event Id", p_eventID);			
			siebComp.executeQuery(true);

			if (!siebComp.firstRecord()) {
				SiebelUtility.logMsg(32017, 6);
				throw new InvalidStatusChangeException();		//cannot find that event id
			}
			// The status is stored as its decimal text, for example -3 becomes "-3". fetchEvents
			// selects only rows whose Status is "0".
			siebComp.setFieldValue("Status", Integer.toString(p_status));

			// A missing event and a failed write both log the same message and throw the same
			// exception.
			if (!siebComp.writeRecord()) {
				SiebelUtility.logMsg(32017, 6);
				throw new InvalidStatusChangeException();
			}
		}
		catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
			throw new InvalidStatusChangeException();
		}

	}

	/**
	 * fetchEvents() function helps to poll the events from 'CW Events' or 'IBM Events'
	 * business object and store the polled Events to the Vector for processing.
	 */
	public void fetchEvents() throws StatusChangeFailedException {
		SiebelUtility.traceMethodEntrance();

		int i = 0;
		int j = 0;
		// PollQuantity must hold an integer. A missing or non-numeric value makes parseInt throw
		// NumberFormatException before any query runs.
		int queryCount = Integer.parseInt((String) SiebelConnectorAgent.connectorProperties.get("PollQuantity"));
		Vector vecOfConnEvents = null;
		CWConnectorEvent connEvObj = null;


	   try {
			 /*---------------------------------------------
			 *Clear the query field of any previous Query
			 *--------------------------------------------*/
			 siebComp.clearToQuery();
			 activateSetPollingSearchAndSortSpec();
			 siebComp.executeQuery(true);

			 // With no pending event the method returns before setEventsToProcess, so nothing is
			 // handed on for this poll.
			 if (!siebComp.firstRecord()) 
				{
				  CWConnectorUtil.generateAndTraceMsg(1, 32000, 0);	
				  return;
				}
			 else
				{
					// A record whose Event Ts cannot be parsed throws StatusChangeFailedException
					// here, which ends the whole poll.
					connEvObj = populateCWConnectorEvent(siebComp);
					vecOfConnEvents = new Vector();
					vecOfConnEvents.add(connEvObj);
					i++;		
				}

			// i counts the records taken and starts at 1 for the first one. With PollQuantity 3,
			// the first record plus two nextRecord calls give three events. With PollQuantity 1 or
			// below, only the first record is taken.
			while ((i < queryCount) && (siebComp.nextRecord()))
			 		{
				   	vecOfConnEvents.add(populateCWConnectorEvent(siebComp));
				   	j++;
					if (j == queryCount)
				   	{
						break;
				   	}
				   i++;
			 		}
	   }//try

	   catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
			// Events already read in this poll are dropped, since setEventsToProcess is not
			// reached.
			throw new StatusChangeFailedException();
	   }

	   this.setEventsToProcess(vecOfConnEvents); 
	   SiebelUtility.traceMethodExit();
	}

	/**
	 * resubmitArchivedEvents() is not supported by this event store and does nothing.
	 * @param String - Specifies the ID of the event to resubmit.
	 * @return int - always 0.
	 */
	public int resubmitArchivedEvents(java.lang.String p_eventID) {
		return 0;
	}

	/**
	 * deleteEvents() function should remove the specified event from the current event business object. Specifies the
	 * ID of the event to delete.
	 * @param String - Specifies the ID of the event to delete.
	 */
	public void deleteEvent(java.lang.String p_eventID)
		throws DeleteFailedException {
			SiebelUtility.traceMethodEntrance();
			try {
				/*--------------------------------------------------------------------
				* clear the query properties on the 'CW Events' or 'IBM Events' 
				* business component
				* ------------------------------------------------------------------*/
				siebComp.clearToQuery();
				ActivateCWEventsFields();
				/*---------------------------------------------------------------------
				* Search of the specified event 
				* --------------------------------------------------------------------*/
				siebComp.setSearchSpec("Event Id", p_eventID);
				siebComp.executeQuery(true);
				if (!siebComp.firstRecord()) {
					SiebelUtility.logMsg(32001, 6);
					throw new DeleteFailedException();
				}
				if (!siebComp.deleteRecord()) {
					throw new DeleteFailedException();
				}
			}
			catch (SiebelException e) {
				CWConnectorUtil.printStackTrace(e);
				SiebelUtility.logMsg(e.getErrorMessage());
				throw new DeleteFailedException();
			}
			SiebelUtility.traceMethodExit();	
	}

	/**
	 * archiveEvent() function copies the current record of the 'CW Events' or 'IBM Events' business  
	 * component into the 'CW Archive' or 'IBM Archive' business component.
	 * @param String - Specifies the ID of the event to archive.
	 * @return int - always 0.
	 */
	public int archiveEvent(java.lang.String p_eventID)
		throws ArchiveFailedException, InvalidStatusChangeException {
			SiebelUtility.traceMethodEntrance();
			try {
				//Siebel Business Component to move events to CW Archive
				SiebelBusComp siebArchiveComp;
				// The record copied is the current row of the events component. The cursor must
				// already rest on the event to archive, as it does after setEventStoreStatus for
				// the same id.
				SiebelBusComp siebEventsComp = this.siebComp;
				
				if (SiebelConnectorAgent.ibmEventsFound) {
					siebArchiveComp = siebBusObj.getBusComp("IBM Archive");
				}
				else {
					siebArchiveComp = siebBusObj.getBusComp("CW Archive");
				}
				
				ActivateCWEventsFields();				
				populateArchiveBusComponent(siebEventsComp, siebArchiveComp);
							
			}
			catch (SiebelException e){
				CWConnectorUtil.printStackTrace(e);
				SiebelUtility.logMsg(e.getErrorMessage());
				throw new ArchiveFailedException();
			}

			SiebelUtility.traceMethodExit();
		return 0;
	}

	/**
	 * activateSetPollingSearchAndSortSpec() function sets up the search and sort specifications on 
	 * the 'CW Events' or 'IBM Events' business component. This function will be called everytime
	 * the poll function is called, so all of the specifications are reset.
	 * @throws SiebelException
	 */
	public void activateSetPollingSearchAndSortSpec() throws SiebelException
	{
		SiebelUtility.traceMethodEntrance();
		String tmpConnId = null;
		
		// Status 0 is the value archived as "Ready for polling", so only rows in that state are
		// selected.
		ActivateCWEventsFields();
		
		/*---------------------------------------------
		 *  Set the Search Spec for Status = 0
		 *---------------------------------------------*/
		siebComp.setSearchSpec("Status", "0");
		
		/*-----------------------------------------------
		 *  Set Search Spec if Connector ID has
		 *  been set in the Connector Properties.
		 *-----------------------------------------------*/
		tmpConnId = (String) SiebelConnectorAgent.connectorProperties.get("ConnectorId");
		// A missing or empty ConnectorId leaves the connector filter off, so events for every
		// Connector Id are polled.
		if (tmpConnId != null && !tmpConnId.equals("")) {
			siebComp.setSearchSpec("Connector Id", tmpConnId);
		}
		// Events come lowest Priority value first, then oldest Event Ts. Together with
		// PollQuantity, this order decides which events one poll takes.
		siebComp.setSortSpec("Priority(ASCENDING), Event Ts(ASCENDING)");

		SiebelUtility.traceMethodExit();
	}


	/**
	 * ActivateCWEventsFields() function activates the fields in the 'CW Events' 
	 * or 'IBM Events' business component.
	 * @throws SiebelException
	 */
	public void ActivateCWEventsFields() throws SiebelException
	{
		
		SiebelUtility.traceMethodEntrance();
		// Siebel returns values only for fields activated before executeQuery. These nine are
		// every field the read and archive methods take from the events component, so a field
		// newly read there must be added here.
		siebComp.activateField("Event Id");
		siebComp.activateField("Object Name");
		siebComp.activateField("Object Key");
		siebComp.activateField("Object Verb");
		siebComp.activateField("Priority");
		siebComp.activateField("Status");
		siebComp.activateField("Event Ts");
		siebComp.activateField("Description");
		siebComp.activateField("Connector Id");
		SiebelUtility.traceMethodExit();
	}

	
	/**
	 * populateCWConnectorEvent() populates the CWConnectorEvent object with data from the 'CW Events' 
	 * or 'IBM Events' Business Component current record.
	 * @param SiebelBusComp
	 * @return CWConnectorEvent
	 * @throws SiebelException
	 * @throws StatusChangeFailedException 
	 */
	public CWConnectorEvent populateCWConnectorEvent(SiebelBusComp siebEventBC) 
		throws SiebelException, StatusChangeFailedException {
		
		SiebelUtility.traceMethodEntrance();
		
		String eventDate = null;
		SimpleDateFormat formatter = null;
		
		eventId = siebEventBC.getFieldValue("Event Id");
		busObjName = siebEventBC.getFieldValue("Object Name");
		IDValues = siebEventBC.getFieldValue("Object Key");
		verb = siebEventBC.getFieldValue("Object Verb");
		// Priority and Status must be integer text. Otherwise NumberFormatException escapes, as it
		// is not caught here.
		priority = Integer.parseInt(siebEventBC.getFieldValue("Priority"));
		status = Integer.parseInt(siebEventBC.getFieldValue("Status"));

		
		try {
			eventDate = siebEventBC.getFieldValue("Event Ts");
			// DateFormat must match how Siebel renders Event Ts, or the parse throws
			// StatusChangeFailedException below. A missing property makes the SimpleDateFormat
			// constructor throw NullPointerException.
			String dateFormat = (String) SiebelConnectorAgent.connectorProperties.get("DateFormat");
			formatter = new SimpleDateFormat(dateFormat);
			eventTimeStamp = formatter.parse(eventDate);
		}
		catch (ParseException e) {
			SiebelUtility.logMsg(32018, 6);
			throw new StatusChangeFailedException();
		}

		description = siebEventBC.getFieldValue("Description");
		connectorID = siebEventBC.getFieldValue("Connector Id");
		CWConnectorEvent connEvObj = new CWConnectorEvent(
											eventId, 
											busObjName, 
											verb, 
											IDValues, 
											status, 
											priority,
											connectorID, 
											eventTimeStamp, 
											effectiveDate, 
											triggeringUser, 
											description,
											delimiter);
		
		SiebelUtility.traceMethodExit();
		
		return connEvObj;
	}

	/**
	 * populateArchiveBusComponent(() function populates the 'CW Archive' or 'IBM Archive' business component
	 * with the data from the 'CW Events' or 'IBM Events' business component to archive the event. 
	 * @param SiebelBusComp - The business component the data is to be retrieved from.
	 * @param SiebelBusComp - The business component the data is to be populated to.
	 * @throws ArchiveFailedException
	 */
	public void populateArchiveBusComponent(SiebelBusComp siebEventBC, SiebelBusComp siebArchiveBC)
		throws ArchiveFailedException {
			
			SiebelUtility.traceMethodEntrance();
			String processedDate = null;
			String dateFormat = null;
			long procTime = 0;
			try {
				/*-----------------------------------------------------------------
				 *  copy the record from 'CW Events' or 'IBM Events' to 'CW Archive' or 'IBM Archive'
				 *  populate the CW Archive or IBM Archive business components
				 *----------------------------------------------------------------*/
				
				siebArchiveBC.newRecord(false);
				
				eventId = siebEventBC.getFieldValue("Event Id");
				siebArchiveBC.setFieldValue("Event Id", eventId);
				
				busObjName = siebEventBC.getFieldValue("Object Name");
				siebArchiveBC.setFieldValue("Object Name", busObjName);
				
				IDValues = siebEventBC.getFieldValue("Object Key");
				siebArchiveBC.setFieldValue("Object Key", IDValues);
				
				verb = siebEventBC.getFieldValue("Object Verb");
				siebArchiveBC.setFieldValue("Object Verb", verb);
				
				// Status is parsed only to choose the description. The raw text is copied
				// unchanged on the next lines.
				status = Integer.parseInt(siebEventBC.getFieldValue("Status"));
				
				siebArchiveBC.setFieldValue("Priority", siebEventBC.getFieldValue("Priority"));
				siebArchiveBC.setFieldValue("Status", siebEventBC.getFieldValue("Status"));
				siebArchiveBC.setFieldValue("Event Ts", siebEventBC.getFieldValue("Event Ts"));
				// Processed Ts is the archiving time, written in the same DateFormat used to parse
				// Event Ts.
				procTime = System.currentTimeMillis();
								
				dateFormat = (String) SiebelConnectorAgent.connectorProperties.get("DateFormat");
				processedDate = new SimpleDateFormat(dateFormat).format(new Date(procTime));
				siebArchiveBC.setFieldValue("Processed Ts", processedDate);
				
				// For a status outside -3 to 3, the description is not reset. It keeps the value
				// left by the last record this store handled.
				if (status == NO_SUBSCRIPTION) {
					description = "Event is UnSubscribed";
				}
				else if (status == SENT) {
					description = "Processing successful";
				}
				else if (status == ERROR) {
					description = "Error processing the event";
				}
				else if (status == -2) {
					description = "Error posting the event";
				}
				else if (status == -3) {
					description = "Error object not found";
				}
				else if (status == READY_FOR_POLL) {
					description = "Ready for polling";
				}
				else if (status == IN_PROGRESS) {
					description = "In Progress";
				}
				
				siebArchiveBC.setFieldValue("Description", description);

				connectorID = siebEventBC.getFieldValue("Connector Id");
				siebArchiveBC.setFieldValue("Connector Id", connectorID);
				  
				// If the archive row cannot be written, the event row is left in place. This
				// method never deletes it.
				if (!siebArchiveBC.writeRecord()) {
					SiebelUtility.logMsg(32002, 6);
					throw new ArchiveFailedException();
				}
			} //try
			catch (SiebelException e) {
				CWConnectorUtil.printStackTrace(e);
				SiebelUtility.logMsg(e.getErrorMessage());
				throw new ArchiveFailedException();
			}
			SiebelUtility.traceMethodExit();

	}

	/**
	 * getBO() returns a business object that corresponds to the given event. The object key of the
	 * event is applied to the business object, a verb is set and the object is retrieved with doVerbFor().
	 * <p>
	 * 
	 * OBJECT KEY FORMAT<br>
	 * -------------------------------<br>
	 * If 'SupportNameValuePair' is true the Object Key holds name/value pairs, separated by the
	 * 'PollAttributeDelimiter' property:<br>
	 *  BusComp1.Attribute1=BusComp1ValueKey<br>
	 * If the ASI gives both parent and child names, the values are set on the top level business object,
	 * otherwise on a child business object of the named BusComp.<br>
	 * <p>
	 * If 'SupportNameValuePair' is false the Object Key holds only the value, which is applied to the
	 * first attribute of the top level business object or of its first child.
	 *  
	 * @param CWConnectorEvent - A CW connector Event object that is to be converted to a CWConnectorBusObj. 
	 * @return CWConnectorBusObj - Returns a CWConnectorBusObject if the operation succeeds.
	 * @throws AttributeNotFoundException
	 * @throws SpecNameNotFoundException
	 * @throws InvalidVerbException
	 * @throws WrongAttributeException
	 * @throws AttributeValueException
	 * @throws AttributeNullValueException
	 */
	public CWConnectorBusObj getBO(CWConnectorEvent event)
		throws
			AttributeNotFoundException,
			SpecNameNotFoundException,
			InvalidVerbException,
			WrongAttributeException,
			AttributeValueException,
			AttributeNullValueException {
				SiebelUtility.traceMethodEntrance();
		
				CWConnectorBusObj busObj = null;
				CWConnectorBusObj childBusObj = null;
				SiebelAppSpecInfo appSpecInfo = null;
				Hashtable connASI = null;
				Hashtable ASIHashtable = null;
				String BSName = null;
				String idValues = null;
				String siebASI = null;
				String bsType = null;
				
				busObj = CWConnectorUtil.createBusObj(event.getBusObjName());
				if (busObj == null)
					throw new AttributeNullValueException();
			
				int ret = 0;
				idValues = event.getIDValues();
				
				String supportNameValuePairStr = (String) SiebelConnectorAgent.connectorProperties.get("SupportNameValuePair") ;
				// Any value other than "false", in any case, enables name/value pairs. A missing
				// property throws NullPointerException here.
				boolean supportNameValuePair = ((supportNameValuePairStr.equalsIgnoreCase("false"))?false:true);

				try {
					// An ASI that cannot be split on ";" is logged, and null is returned without
					// changing the event's status.
					connASI = busObj.getBusObjASIHashtable(";");
				}
				catch (WrongASIFormatException e1) {
					SiebelUtility.logMsg(35081, 6, busObj.getName());
					return null;
				}
				
				String delimiter = (String) SiebelConnectorAgent.connectorProperties.get("PollAttributeDelimiter");
				
				SiebelASIRetriever siebASIRetriever = new SiebelASIRetriever();
				appSpecInfo = null;
				try {
					appSpecInfo = siebASIRetriever.retrieve(busObj.getName());
				}
				catch (SiebelASIRetrieverException e) {
					SiebelUtility.logMsg(35119, 6);
					throw new SpecNameNotFoundException();
				}
				
				ASIHashtable = appSpecInfo.getBusObjASItable();
				BSName = (String) ASIHashtable.get("BSN");
				siebASI = (String) ASIHashtable.get("SiebASI");
				bsType = (String) ASIHashtable.get("BSTYPE");
				// Without a business service name (BSN), the key is applied through business
				// components. Otherwise the business service branch below handles it.
				if (BSName == null) {  //No business service name in the ASI
					String buscompPrefix;
					if (!supportNameValuePair) {
						String parentBuscomp = null;
						// For a value-only key "1-ABC" on an object named Account whose first
						// attribute is Id, idValues becomes "Account.Id=1-ABC". Without both ON
						// and CN, the name and attribute come from the first child type instead.
						if ((connASI.get("ON") != null) && (connASI.get("CN") != null)) { //ASI gives both 'ON' and 'CN'
							parentBuscomp = busObj.getName();
							buscompPrefix = parentBuscomp + "." + busObj.getAttrName(0);
						}
						else { //otherwise use the first child business object
							childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(0));
							parentBuscomp = childBusObj.getName();
							buscompPrefix = parentBuscomp + "." + childBusObj.getAttrName(0);
						} 
						idValues = buscompPrefix + "=" + idValues;
					}
					
					// Every character of PollAttributeDelimiter is a separator. With delimiter
					// ";", the key "Account.Id=1-ABC;Account.Loc=X" gives two pairs. Each pair
					// needs one "." and one "=", and a missing part throws NoSuchElementException.
					// Text after a second "=" or "." is dropped.
					StringTokenizer allBusComps = new StringTokenizer(idValues, delimiter);
	
					while (allBusComps.hasMoreTokens()) {
						String allNameValuePairs = allBusComps.nextToken();
						allNameValuePairs = allNameValuePairs.trim();
					
						StringTokenizer singleNameValuePair = new StringTokenizer(allNameValuePairs, "=");
					
						if (singleNameValuePair != null) {
							String compNameAndFieldName = singleNameValuePair.nextToken();
						
							StringTokenizer siebCompAndField = new StringTokenizer(compNameAndFieldName, ".");
							String compName = siebCompAndField.nextToken();
							String fieldName = siebCompAndField.nextToken();
							
							String fieldValue = singleNameValuePair.nextToken();
						
							// With both CN and ON, the field is set on the top level object.
							// Otherwise the pairs of one BusComp are set on a single child, which
							// is set at attribute index 0.
							if ((connASI.get("CN") != null) && (connASI.get("ON") != null) ) {
								busObj.setStringValue(fieldName, fieldValue);
							}
							else {
								if (childBusObj == null || !compName.equals(childBusObj.getName())) {
									childBusObj = CWConnectorUtil.createBusObj(compName);
								}
								childBusObj.setStringValue(fieldName, fieldValue);
								busObj.setBusObjValue(0,childBusObj);
							}
						
							/*------------------------------------------------------------------------
							* Name/value pairs are separated by the 'PollAttributeDelimiter' property.
							* Buscomp and field are separated by ".", name and value by "=".
							*-----------------------------------------------------------------------*/
						} //siebCompAndField
					} //allBusComps
					
					// The DEE id is the event id followed by the Date.toString() text of the event
					// timestamp, so one id polled at two timestamps gives two DEE ids. A null
					// timestamp throws NullPointerException here.
					busObj.setDEEId(event.getEventID() + event.getEventTimeStamp().toString());	
		
					// Delete events are returned holding only the key values, without calling
					// doVerbFor.
					if ((event.getVerb()).equalsIgnoreCase("Delete")) {
						return busObj;
					}
	
					busObj.setVerb("RetrieveByContent");
				} //if no business service name
						
				else {//Business service name given
					String bcName;
					if (!supportNameValuePair) {
						String buscompPrefix;
						String parentBuscomp = null;
						// This branch parses the key exactly as the one above, but tests IO and IC
						// instead of ON and CN.
						if ((connASI.get("IO") != null) && (connASI.get("IC") != null)) { //ASI gives both 'IO' and 'IC'
							parentBuscomp = busObj.getName();
							buscompPrefix = parentBuscomp + "." + busObj.getAttrName(0);
						}
						else { //otherwise use the first child business object
							childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(0));
							parentBuscomp = childBusObj.getName();
							buscompPrefix = parentBuscomp + "." + childBusObj.getAttrName(0);
						} 
						idValues = buscompPrefix + "=" + idValues;
					}
					
					StringTokenizer allBusComps = new StringTokenizer(idValues, delimiter);
		
					while (allBusComps.hasMoreTokens()) {
						String allNameValuePairs = allBusComps.nextToken();
						allNameValuePairs = allNameValuePairs.trim();
	
						StringTokenizer singleNameValuePair = new StringTokenizer(allNameValuePairs, "=");
	
						if (singleNameValuePair != null) {
							String compNameAndFieldName = singleNameValuePair.nextToken();
	
							StringTokenizer siebCompAndField = new StringTokenizer(compNameAndFieldName, ".");
							bcName = siebCompAndField.nextToken();
							String fieldName = siebCompAndField.nextToken();
	
							String fieldValue = singleNameValuePair.nextToken();
	
							if ((connASI.get("IC") != null) && (connASI.get("IO") != null)) {
								busObj.setStringValue(fieldName, fieldValue);
							}
							else {
								if (childBusObj == null || !bcName.equals(childBusObj.getName())) {
									childBusObj = CWConnectorUtil.createBusObj(bcName);
								}
								childBusObj.setStringValue(fieldName, fieldValue);
								busObj.setBusObjValue(0,childBusObj);
							}
						} //if
					} //while
		
					busObj.setDEEId(event.getEventID() + event.getEventTimeStamp().toString());
		
					if ((event.getVerb()).equalsIgnoreCase("Delete")) {
						return busObj;
					}
					
					// With SiebASI set, the verb is QueryByExample. Without it, a null or GENERIC
					// BSTYPE gives Query and ASI gives QueryByExample. CUSTOM is logged and, like
					// any other value, sets no verb here.
					if (siebASI == null) {
						if (bsType != null && !bsType.equals("GENERIC")) {
							if (bsType != null && bsType.equals("ASI")) {
								busObj.setVerb("QueryByExample");
							}
						    else {
								if (bsType != null && bsType.equals("CUSTOM")) {
									SiebelUtility.logMsg(32024, 6);
								}
							}
						}
						else {
							busObj.setVerb("Query");
						}
					}
					else {
						busObj.setVerb("QueryByExample");
					}

				}

				CWConnectorReturnStatusDescriptor retStatus = new CWConnectorReturnStatusDescriptor();
				// A return of -2 terminates the connector and -1 returns null. A return of -7
				// marks the event -3, which archives as "Error object not found". Every other code
				// returns the retrieved object.
				ret = busObj.doVerbFor(retStatus);
				if (ret == -2) { //terminate the connector
					SiebelUtility.logMsg(32023, 6);	
					setTerminate();
					return null;
				}
				else if (ret == -1) {
					return null;
				}
				else if (ret == -7){ //object not found
					try {
						// A failed status change is only logged; the caller gets null either way.
						setEventStoreStatus(event.getEventID(), -3);
						return null;
					}
					catch (InvalidStatusChangeException e5) {
						SiebelUtility.logMsg(32019, 6);
						return null;
					}
				}
				else {
					SiebelUtility.traceMethodExit();
					return busObj;
				} //ret
		}
	
	/**
	 * cleanupResources() function releases the Siebel business object when running against
	 * Siebel version 7.
	 *
	 */
	public void cleanupResources()
	{
		SiebelUtility.traceMethodEntrance();

		SiebelBeanPool siebBP = SiebelConnectorAgent.beanPool;
		if (siebBusObj != null) {
			//Release the Siebel Business Object.
			if (siebBP.getSiebelVersion() == 7) {
				siebBusObj.release();
			}
		}
		
		SiebelUtility.traceMethodExit();
	
	}

}
