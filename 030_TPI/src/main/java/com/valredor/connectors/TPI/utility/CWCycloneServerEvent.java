/*
 * Turns trading-partner interchange events into a flat key=value meta file and later turns that
 * file into a business object. persistEvent checks the event's document type against the connector
 * configuration. It then writes URL-encoded "TpiEvent..." lines, built by setInterchangeEvent, to
 * a file named from the event source, event code, current time and a sequence number.
 * retrieveEvent loads that file as Properties and decodes each known key into htEventBOAttributes
 * under its short name. processEvent then creates the configured event business object and copies
 * matching map values into it. The map and the text buffer are instance state, so retrieveEvent
 * must fill the map on the same instance before processEvent reads it.
 */
package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.InterchangeExceptions;

import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneProcessEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.utils.ConnectorMessageUtil;
import com.valredor.connectors.utils.ConnectorUtil;
import com.cyclonecommerce.cybervan.api.IntegrationDocument;
import com.cyclonecommerce.cybervan.api.InterchangeEventDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Manages interchange server events for the file system adapter.
 */
public class CWCycloneServerEvent extends CWCycloneBaseEvent {
    public final static String COPYRIGHT =
        "(C) Copyright IBM Corporation 2003.";
    
    /**
     * Set to "True" once an event carrying an integration document is populated, and written as
     * the TpiEvent.IntegrationDocument flag line that retrieveEvent checks before it reads any
     * document keys.
     */
    private String mTpiEventIntegrationDocument = null;
    /**
     * Keys are short attribute names such as "Type" or "ControlId", matching business object
     * attribute names. The persist path stores raw values and the retrieve path stores decoded
     * ones; readBO clears the map after use.
     */
    private Hashtable htEventBOAttributes = new Hashtable(); // Information from Event File will be stored into this Hash table into key value Pairs 
    /**
     * Properties-format text for the current event, one key=value line per field.
     * populateInterchangeEvent resets it at the start of each call and setInterchangeEvent appends
     * to it.
     */
    private String strInterchangeEvents = null;
    
    /**
     * EQUAL separates key from value in each meta-file line; SLASH joins document type and subtype
     * when writing and splits them when building the business object, as in X12/270.
     */
    private final String EQUAL = "=";
    private final String SLASH = "/";
    
    
        /**
         * Constructor.
         */
        public CWCycloneServerEvent() {
            // Each of the three constructors sets the inherited mSplitterAllowed flag to false
            // after any base construction.
            mSplitterAllowed = false;
        }
    
        public CWCycloneServerEvent(String aLogMsgPrefix) {
            super(aLogMsgPrefix);
            mSplitterAllowed = false;
        }
    
        public CWCycloneServerEvent(String aLogMsgPrefix, long aTime) {
            super(aLogMsgPrefix, aTime);
            mSplitterAllowed = false;
        }

    //////////////////////////////////////////////////////////////////////////////////////////////
    private BusinessObjectInterface getBO(String aLogMsgPrefix)  throws CWCycloneProcessEventFailException, CWCyclonePersistEventFailException
    {
    	// Builds the event business object from htEventBOAttributes. The event is rejected unless
    	// the doctype ASI entry is set and the stored document type passes
    	// isDocumentInterchangeEventDoc. The object is then created from the eventbo entry, given
    	// the eventboverb verb and filled by readBO. Configuration and creation failures are
    	// logged and surface as CWCycloneProcessEventFailException.
    	final String baseMethodName = "CWCycloneServerEvent.eventArriving.getBO";
    	JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Entering " + baseMethodName);

    	// The BO-level ASI table supplies the three entries this method reads: doctype, eventbo
    	// and eventboverb.
    	Hashtable hashTable = mConfigObj.mBOLevelASIInfo;
		String docType = "";
		boolean boolValue = false;
		
		// Verify the DocType in Meta Event File corresponds to DocType in Connector Starter ASI
		if ((docType = (String) hashTable.get("doctype")) != null && docType.compareTo("") != 0) {
			// "Type" holds the type/subtype string that populateDocumentAttributes wrote, so it is
			// only present when the event carried an integration document.
			String Type = (String) htEventBOAttributes.get("Type");
			Type = URLDecoder.decode(Type); //Decoding the Type Attribute Value i.e X12/270
			StringTokenizer st = new StringTokenizer (Type, SLASH);
			// Only the first token is checked, so "X12/270" is tested as "X12"; a value with no
			// slash is tested whole.
			Type = st.nextToken(); // X12 or Other
			
	        if (Type != null) {
	        	// Checks whether DocType is Interchange event document type or not.
	        	boolValue = isDocumentInterchangeEventDoc(Type);
	        }
	        // A rejected document type logs message 50002 with the configured doctype, not the
	        // event's type, and stops processing.
	        if (!boolValue){
	            ConnectorMessageUtil.logMsg(50002, 1, aLogMsgPrefix, docType, mConfigObj.mserverEventMOName);
	            throw new CWCycloneProcessEventFailException();
	        }
		}
		else {
            // A missing or empty doctype entry makes every event fail here with the same message
            // 50002.
            ConnectorMessageUtil.logMsg(50002, 1, aLogMsgPrefix, docType, mConfigObj.mserverEventMOName);
			throw new CWCycloneProcessEventFailException();
		}

		// Determine the name of the business event object.
		String eventBOName = (String) hashTable.get("eventbo");
		// eventbo has no default, so without it no business object can be built and the event
		// fails with message 50001.
		if (eventBOName == null) {
			ConnectorMessageUtil.logMsg(50001, 1, aLogMsgPrefix, mConfigObj.mserverEventMOName);
			throw new CWCycloneProcessEventFailException();
		}

		// Determine the verb of the business event object.
		String eventVerb = (String) hashTable.get("eventboverb");
		// Only eventbo is required; when eventboverb is absent the verb falls back to notify.
		if (eventVerb == null) {
			eventVerb = "notify";           
		}

		BusinessObjectInterface rtrnObj = null;

		try
		{
			// The verb must be set before readBO, because readBO copies bo.getVerb() onto the
			// IntegrationDocument child it creates.
			rtrnObj = JavaConnectorUtil.createBusinessObject(eventBOName); // Create New BO
			rtrnObj.setVerb(eventVerb);
			readBO(rtrnObj, aLogMsgPrefix);
		}
		catch (BusObjSpecNameNotFoundException e) {
			// The business object could not be created, so log the configured name and verb
	         ConnectorMessageUtil.logMsg(50004, 6, aLogMsgPrefix, eventBOName, eventVerb,  ((InterchangeExceptions) e).getMessage());
	         throw new CWCycloneProcessEventFailException();
		 }
		 catch (BusObjInvalidVerbException e) {
	         // An invalid verb fails the event without logging a connector message.
	         throw new CWCycloneProcessEventFailException();   
		 }
		
		return rtrnObj;
    }
    
    
   /**
    * Populate the Business Object from Event Meta File
    *
    * @param bo - the business object
    */
    private void readBO(BusinessObjectInterface bo, String aLogMsgPrefix) throws CWCycloneProcessEventFailException {
        // Enter
        final String baseMethodName = "CWCycloneServerEvent.eventArriving.readBO";
        JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Entering " + baseMethodName);       
        
        BusinessObjectInterface newBo;
		CxObjectAttr attrDesc;
		String AttributeNm;

		// cnt is one less than the attribute count and the loop runs while i < cnt, so the last
		// attribute is never visited. With 5 attributes, only indexes 0 to 3 are examined.
		int cnt = bo.getAttrCount()-1;
		for (int i = 0; i < cnt; i++)
		{
			try {
				
				attrDesc = bo.getAttrDesc(i);
				AttributeNm = attrDesc.getName();
				//Populate the simple attributes from the Meta Event File.
				if(htEventBOAttributes.get(AttributeNm) != null && !attrDesc.isObjectType()){
					JavaConnectorUtil.traceWrite(5, aLogMsgPrefix+ " Populating BO Attribute "+ AttributeNm + " with value " + htEventBOAttributes.get(AttributeNm));
					bo.setAttrValue(AttributeNm, htEventBOAttributes.get(AttributeNm));
				}
				else if(htEventBOAttributes.get(AttributeNm) == null && !attrDesc.isObjectType()){
					JavaConnectorUtil.traceWrite(5, aLogMsgPrefix+ " No Value find in the Meta Event File " + "Corresponding to BO Attribute "+ AttributeNm );
				}
				//Populate the BO that has Integration Document has child Attribute.
				else if(attrDesc.isObjectType() && attrDesc.getName().equalsIgnoreCase("IntegrationDocument")){

					// The child is created from the attribute's type name and reads the same flat
					// map. A child attribute therefore receives the same value as any parent
					// attribute with the same name.
					newBo = JavaConnectorUtil.createBusinessObject(attrDesc.getTypeName());
					newBo.setVerb(bo.getVerb());
					CxObjectAttr subAttrDesc;
					String subAttributeNm;
					// Same bound as the outer loop: the child's last attribute is skipped.
					// Object-type attributes inside the child are never filled.
					int subCnt = newBo.getAttrCount()-1;
					for(int j =0; j < subCnt; j++)
					{
						subAttrDesc = newBo.getAttrDesc(j);
						subAttributeNm = subAttrDesc.getName();
						if(htEventBOAttributes.get(subAttributeNm) != null && !subAttrDesc.isObjectType()){
							JavaConnectorUtil.traceWrite(5, aLogMsgPrefix+ " Populating BO Attribute "+ subAttributeNm + " with value " + htEventBOAttributes.get(subAttributeNm));
							newBo.setAttrValue(subAttributeNm, htEventBOAttributes.get(subAttributeNm));
						}
						else if(htEventBOAttributes.get(subAttributeNm) == null && !subAttrDesc.isObjectType()){
							JavaConnectorUtil.traceWrite(5, " No Value find in the Meta Event File Corresponding to BO Attribute "+ subAttributeNm );
						}
					}
					// The filled child is attached only after all its simple attributes are set,
					// replacing any value the parent attribute already had.
					bo.setAttrValue(attrDesc.getName(),newBo);		
				}
			}
			catch (CxObjectNoSuchAttributeException e) {
				// Attribute-level errors are traced and the loop moves on, so the business object
				// can come back partly filled instead of failing.
				JavaConnectorUtil.traceWrite(5, " Attribute name not found " + ((InterchangeExceptions) e).getMessage());
			}
			catch (CxObjectInvalidAttrException e) {
				JavaConnectorUtil.traceWrite(5, " Invalid Attribute  " + ((InterchangeExceptions) e).getMessage());
			}   
			catch (BusObjSpecNameNotFoundException e) {
		         // An unknown child object type is the one error that aborts the whole read. It
		         // logs the parent's name and verb with the cause.
		         ConnectorMessageUtil.logMsg(50004, 6, aLogMsgPrefix, bo.getName(), bo.getVerb(),  ((InterchangeExceptions) e).getMessage());
		         throw new CWCycloneProcessEventFailException();   		        
			 }
			catch (BusObjInvalidVerbException e) {
				JavaConnectorUtil.traceWrite(5, "Invalid Verb " + ((InterchangeExceptions) e).getMessage());   
			} 
		}   
		// Clearing keeps values from this event out of the next one; it is reached only if the
		// loop finishes without throwing.
		htEventBOAttributes.clear();
    }
    
    /**
     * Uses the map filled by retrieveEvent to build the business object handed back to the caller.
     * Persist failures from getBO are traced and rethrown, so callers only ever see
     * CWCycloneProcessEventFailException.
     */
    public BusinessObjectInterface processEvent(String aLogMsgPrefix) throws CWCycloneProcessEventFailException {
        final String baseMethodName = "CWCycloneServerEvent.processEvent, ";
        JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Entering " + baseMethodName + " take Event From MetaEvent Directory and convert it into Business Object  "); 
        //Now Process the Event data to Create Business Object and return to Connector Framework.
        BusinessObjectInterface businessObject = null;
        
        try
          {
          	businessObject = getBO(aLogMsgPrefix);
      	
          	// Guards against a null result so callers never receive null.
          	if(businessObject == null)
          	{
          		throw new CWCycloneProcessEventFailException();
          	}
          		
          }
          catch (CWCyclonePersistEventFailException e)
          {
        	  // The original exception's message reaches only the trace. The rethrown exception
        	  // carries no cause.
        	  JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Fail to Process Event  " + e.getMessage()); 
        	  throw new CWCycloneProcessEventFailException();
          } 
          return businessObject;        
    }
    
    
    /**
     * Rebuilds the event text from scratch: a TpiEvent=True line, an IntegrationDocument=True line
     * when a document is attached, then lines for the present event fields and, if there is a
     * document, the document fields. The buffer is reset first, so repeated calls for the same
     * event give the same string instead of doubling it. Map entries are overwritten with the same
     * values.
     */
    private String populateInterchangeEvent(InterchangeEventDescription evt, String aLogMsgPrefix) throws CWCyclonePersistEventFatalErrorException, CWCyclonePersistEventFailException {
    	// Enter
		final String baseMethodName = "CWCycloneServerEvent.populateInterchangeEvent Populating Interchange Event " +
		                              "Information and Interchange Document Information to persist into file ";
		JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Entering "+ baseMethodName);

		// Create tpiEvents attribute
		StringBuffer tpiEvent = new StringBuffer();
		tpiEvent.append( "TpiEvent" + EQUAL + URLEncoder.encode("True") + ConnectorUtil.NEWLINE);
		strInterchangeEvents = tpiEvent.toString();			

		IntegrationDocument tpiEventIDoc = null;
		if (evt.getDocument() != null) {
			mTpiEventIntegrationDocument = "True";
			tpiEvent.append( "TpiEvent.IntegrationDocument" + EQUAL + URLEncoder.encode(mTpiEventIntegrationDocument) + ConnectorUtil.NEWLINE);
			strInterchangeEvents = tpiEvent.toString();			
			tpiEventIDoc = evt.getDocument();
		}
		
		// Event fields are appended before document fields; both go through setInterchangeEvent,
		// which also fills htEventBOAttributes.
		populateTPIEventAttributes(evt);
		
		if(tpiEventIDoc != null){
			populateDocumentAttributes(tpiEventIDoc);
		}

		return strInterchangeEvents;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////
    public void persistEvent(InterchangeEventDescription evt, String aLogMsgPrefix) throws
                                    CWCyclonePersistEventFailException,
                                    CWCyclonePersistEventFatalErrorException,
                                    DuplicateDocumentArrivalException {
    	
    	// isDocSpecifiedInASI dereferences evt.getDocument().getType(), and so does the failure
    	// log below, so events passed here must carry a typed document.
    	Date nowDate = new Date();
        
        // Create the file name from Source_EventCode_EventTime_SeqNumber

		int docTypeIndex          = 0;
		boolean docSpecifiedInASI = isDocSpecifiedInASI(evt, aLogMsgPrefix);
         	 
    	// An unconfigured document type is logged with the event's own type and fails the persist
    	// without writing a file.
    	if (!docSpecifiedInASI) {
    		ConnectorMessageUtil.logMsg(50002, 1, aLogMsgPrefix, evt.getDocument().getType().getType(), mConfigObj.mserverEventMOName);
    		throw new CWCyclonePersistEventFailException();
    	}
				
		if (docSpecifiedInASI)  {
			// The file name uses the time of persisting, not the event's own time from
			// evt.getTime().
			mEventTime = nowDate.getTime();
			
		    // Its return value is not kept here; it fills htEventBOAttributes, and the call at
		    // write time rebuilds the same text.
		    populateInterchangeEvent(evt,aLogMsgPrefix);
		    int eventCode = evt.getEventCode();
			String source = evt.getSource();
			
        	// For example, source S, event code 12, time 1000 and sequence number 7 give
        	// event_S_12_1000_7, then event_S_12_1000_7.event below.
        	mMetaFileNameNoExt = 
        			"event_" + 
						source + "_" +
						eventCode + "_" + 
			    		mEventTime + "_" + CWCycloneFSEventConfig.getSeqNumber();

        	mMetaFileName = mMetaFileNameNoExt + ".event";
        	JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Creating the event meta-file: " + mMetaFileName);

        	// Persist the PropertyFile
        	try {
        		JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Persisting the document arrival event: " + mMetaFileName);
				
				// FileOutputStream creates or truncates the file in the meta event directory. The
				// writer uses the platform default charset, but keys and URL-encoded values are
				// plain ASCII.
				FileOutputStream fos = new FileOutputStream(new File(mConfigObj.mMetaEventDir,mMetaFileName));
				OutputStreamWriter os = new OutputStreamWriter(fos);
				try {
				
				String strEvent = populateInterchangeEvent(evt, aLogMsgPrefix);
				JavaConnectorUtil.traceWrite(5, aLogMsgPrefix + "Persisting Interchange Event Information "+strEvent + " into Meta Event File :" + mMetaFileName);				
				os.write(strEvent);

				} finally {
				// Closing the writer flushes the text and closes the underlying stream, even when
				// the write throws.
				os.close();
				}
			} catch (IOException e) {
	            // Any I/O failure, including a missing directory reported as
	            // FileNotFoundException, logs message 50005 with the file name and fails the
	            // persist.
	            ConnectorMessageUtil.logMsg(50005, 6, aLogMsgPrefix, mMetaFileName, e.getMessage());
	            throw new CWCyclonePersistEventFailException();
			}
		}  
    }
    
    
    /**
     * Returns whether the event's document type is accepted by the configuration. A null type
     * returns false. A missing or empty doctype entry throws instead of returning false, so
     * callers cannot mistake it for a mere mismatch.
     */
    private boolean isDocSpecifiedInASI(InterchangeEventDescription evt, String aLogMsgPrefix) throws CWCyclonePersistEventFailException 
    {
		Hashtable hashTable     = mConfigObj.mBOLevelASIInfo;
		String docTypeFromEvent = evt.getDocument().getType().getType();
		String docType          = ""; 
		boolean boolValue       = false;
		
		// Verify the DocType in Meta Event File corresponds to DocType in Connector Starter ASI
		if ((docType = (String) hashTable.get("doctype")) != null && docType.compareTo("") != 0) {
			
	        if (docTypeFromEvent != null) {
	        	// Checks whether DocType is Interchange event document type or not.
	        	boolValue = isDocumentInterchangeEventDoc(docTypeFromEvent);
	        }
	        return boolValue;
		}
		else {
            ConnectorMessageUtil.logMsg(50002, 1, aLogMsgPrefix, docType, mConfigObj.mserverEventMOName);
			throw new CWCyclonePersistEventFailException();
		}
    }

    /**
     * The first of "*", "EDI" or "RNIF" that the configured doc types contain decides which family
     * test runs; if that test fails, a direct match on docType is tried last. With config EDI,
     * "x12" gives true and "XML" gives false unless XML is also listed. With config EDI and RNIF,
     * "ROSETTANET" reaches only the direct match.
     */
    public boolean isDocumentInterchangeEventDoc(String docType) 
	{
		if (mConfigObj.mBOLevelASIDocType.contains("*")) {
			return true;
		}
		else if (mConfigObj.mBOLevelASIDocType.contains("EDI")) {
			if (docType.equalsIgnoreCase("X12") ||
					docType.equalsIgnoreCase("EDI") ||
					docType.equalsIgnoreCase("EDIFACT") )
					{
				return true;
					}
		}
		else if (mConfigObj.mBOLevelASIDocType.contains("RNIF")) {
			if (docType.equalsIgnoreCase("ROSETTANET") ) {
				return true;
			}
		}
		if (mConfigObj.mBOLevelASIDocType.contains(docType)) {
			return true;
		}
		return false;
	}
    
    /**
     * Appends one line per present event field. Null strings are skipped, and EventCode and Time
     * are skipped when zero, so after retrieval a zero value looks the same as a missing one.
     */
    private void populateTPIEventAttributes(InterchangeEventDescription evt)
    {
		if(evt.getAlertTitle() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getAlertTitle(), "AlertTitle", "TpiEvent.AlertTitle");
		}
		// getCompleteMessage is called twice, once for the test and once for the value, both times
		// with "\r" as its argument.
		if(evt.getCompleteMessage("\r") != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getCompleteMessage("\r"), "CompleteMessage", "TpiEvent.CompleteMessage");
		}
		if(evt.getConsoleMessage() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getConsoleMessage(), "ConsoleMessage", "TpiEvent.ConsoleMessage");
		}

		
		if(evt.getDescription() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getDescription(), "Description", "TpiEvent.Description");
		}
		
		if(evt.getDetails() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getDetails(), "Details", "TpiEvent.Details");
		}
	
		// The int code is turned into decimal text before encoding; 12 becomes the line
		// TpiEvent.EventCode=12.
		if(evt.getEventCode() !=0) {
			strInterchangeEvents = setInterchangeEvent(new Integer(evt.getEventCode()).toString(), "EventCode", "TpiEvent.EventCode");
		}
		
		if(evt.getMessageParticulars() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getMessageParticulars(), "MessageParticulars", "TpiEvent.MessageParticulars");
		}
		
		if(evt.getSource() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getSource(), "Source", "TpiEvent.Source");
		}
		
		if(evt.getTime() != 0) {
			strInterchangeEvents = setInterchangeEvent(new Long(evt.getTime()).toString(), "Time", "TpiEvent.Time");
		}

		if(evt.getTimeString() != null) {
			strInterchangeEvents = setInterchangeEvent(evt.getTimeString(), "TimeString", "TpiEvent.TimeString");
		}
    }
    
    
    /**
	 * Retrieves the properties saved in the event meta-file.
     */ 
    public boolean retrieveEvent(String aLogMsgPrefix) 
    		throws CWCycloneRetrieveEventFatalErrorException, CWCycloneRetrieveEventFailException {
    	// Reads the file named by mMetaFileName in the meta event directory, so that name must
    	// already point at a meta file written by persistEvent. Properties.load parses the
    	// key=value lines it wrote.
    	Properties props = new Properties();
		try { 
			FileInputStream in = new FileInputStream(new File(mConfigObj.mMetaEventDir, mMetaFileName));
			try {
				props.load(in);
			} finally {
				in.close();
			}
			
		} catch (FileNotFoundException e) {
			// A missing file and a read failure are both reported as fatal retrieve errors, not
			// ordinary failures.
			throw new CWCycloneRetrieveEventFatalErrorException();
		} catch (IOException e) {
			throw new CWCycloneRetrieveEventFatalErrorException();
		}
		
		// Event keys are always read. Document keys are read only when the flag line is present,
		// which persistEvent writes only for events with a document.
		retrieveEventAttributeFromFile(props);
			
		// Do document specific processing if the Integration Document flag is present
		 if (props.containsKey("TpiEvent.IntegrationDocument") ) 
		 {
			 retrieveDocumentAttributeFromFile(props);
		 }
		
		// Returns false on every successful path; errors are reported only through the exceptions.
		return false;
    }    
    
    
    /**
     * Decodes the stored value and files it under the short name. For example,
     * TpiEvent.IntegrationDocument.Type=X12%2F270 is stored under "Type" as X12/270. Callers check
     * containsKey first, so the lookup is never absent here.
     */
    private void retrieveAttributeFromFile(Properties props, String attrNm, String attributKey) {
		String attributValue = (String) props.get(attributKey);
		attributValue = URLDecoder.decode(attributValue);
		htEventBOAttributes.put(attrNm, attributValue);
		JavaConnectorUtil.traceWrite(5, " Value Retrieved from the Meta Event File For BO Attribute " + attrNm + " is " + attributValue);
	}
	
    /**
     * Stores the raw value in the map under the short name, then appends the URL-encoded line. For
     * example, value "a b=c" for TpiEvent.Details appends TpiEvent.Details=a+b%3Dc. Encoding keeps
     * line breaks, "=" and ":" out of the value, so Properties.load reads it back as one entry.
     */
    private String setInterchangeEvent(String attributeValue, String attributeName , String InterchangeEventName){
	   htEventBOAttributes.put(attributeName, attributeValue);
	   attributeValue = URLEncoder.encode(attributeValue);
	   strInterchangeEvents = strInterchangeEvents + InterchangeEventName + EQUAL + attributeValue + ConnectorUtil.NEWLINE;
	   return strInterchangeEvents;	
    }
    
    /**
     * Reads a fixed list of event keys and skips any that the file lacks, so the map holds only
     * fields that were present when persisted.
     */
    private void retrieveEventAttributeFromFile(Properties props) {
		
		if(props.containsKey("TpiEvent.AlertTitle"))
			retrieveAttributeFromFile(props,"AlertTitle", "TpiEvent.AlertTitle");
		
		if(props.containsKey("TpiEvent.CompleteMessage"))
			retrieveAttributeFromFile(props,"CompleteMessage", "TpiEvent.CompleteMessage");
		
		if(props.containsKey("TpiEvent.ConsoleMessage"))
			retrieveAttributeFromFile(props,"ConsoleMessage", "TpiEvent.ConsoleMessage");
		
		if(props.containsKey("TpiEvent.Description"))
			retrieveAttributeFromFile(props,"Description", "TpiEvent.Description");
		
		if(props.containsKey("TpiEvent.Details"))
			retrieveAttributeFromFile(props,"Details", "TpiEvent.Details");
		
		if(props.containsKey("TpiEvent.EventCode"))
			retrieveAttributeFromFile(props,"EventCode", "TpiEvent.EventCode");
		
		if(props.containsKey("TpiEvent.EventMessage"))
			retrieveAttributeFromFile(props,"EventMessage", "TpiEvent.EventMessage");
		
		if(props.containsKey("TpiEvent.Level"))
			retrieveAttributeFromFile(props,"Level", "TpiEvent.Level");
		
		if(props.containsKey("TpiEvent.MessageParticulars"))
			retrieveAttributeFromFile(props,"MessageParticulars", "TpiEvent.MessageParticulars");
		
		if(props.containsKey("TpiEvent.Source"))
			retrieveAttributeFromFile(props,"Source", "TpiEvent.Source");
		
		if(props.containsKey("TpiEvent.Time"))
			retrieveAttributeFromFile(props,"Time", "TpiEvent.Time");
		
		if(props.containsKey("TpiEvent.TimeString"))
			retrieveAttributeFromFile(props,"TimeString", "TpiEvent.TimeString");
    }
    
    
    /**
     * Scans the document class's public methods for the given name and calls a match with no
     * arguments. It returns the text of the first non-null result, or "" when no match exists or
     * every match returns null. Callers treat "" as absent.
     */
    private String invokeMethod(String methodName, IntegrationDocument doc) throws CWCyclonePersistEventFatalErrorException, CWCyclonePersistEventFailException {
		// Invokes optional getters (ebXML action and service, Interchange HTTPS URL, packaging type and version) by reflection
    	try{
    		Method methods[] = doc.getClass().getMethods();
    		for (int i = 0; i < methods.length; i++){
    			// Retrieve the methods from Class and then compare the invoked method with existing methods 
    			// If method exits then invoke it.
    			if (methods[i].getName().equals(methodName)){
    				// A match whose result is null is passed over, and the scan continues with any
    				// other method of the same name.
    				if (methods[i].invoke(doc, null) != null) {
       					return methods[i].invoke(doc, null).toString();
    				}
    			}
    		}
    	}
    	catch (InvocationTargetException e) {
    		// Both reflection failures are traced and turned into an ordinary persist failure,
    		// which stops the event from being written.
    		JavaConnectorUtil.traceWrite(5, " Can not Invoke target Method " + e.getMessage());   
    		throw new CWCyclonePersistEventFailException();
    	}
    	catch (IllegalAccessException e) {
    		JavaConnectorUtil.traceWrite(5, " Illegal Access to the target Method " + e.getMessage()); 
    		throw new CWCyclonePersistEventFailException();
    	}
    	return "";
    }
    
    
    
   /**
    * Adds the attributes of an <code>IntegrationDocument</code> to the interchange event string.
    *
    * @param objInteractionDoc the integration document
    */
    private String populateDocumentAttributes(IntegrationDocument objInteractionDoc) 
    				throws CWCyclonePersistEventFatalErrorException, CWCyclonePersistEventFailException {
    	
		// Appends one line per present document field and mirrors each raw value into the map.
		// Null strings are skipped, and OriginalSize, SequenceId and TransportSize are skipped
		// when zero.
		IntegrationDocument tpiEventIDoc = objInteractionDoc;
		
		if(tpiEventIDoc.getControlId() != null) {
		strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getControlId(), "ControlId", "TpiEvent.IntegrationDocument.ControlId");
		}

		if(tpiEventIDoc.getCorrelationId() != null) {
		strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getCorrelationId(), "CorrelationId", "TpiEvent.IntegrationDocument.CorrelationId");
		}
		
		if(tpiEventIDoc.getName() != null) {
		strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getName(), "Name", "TpiEvent.IntegrationDocument.Name");
		}
		
		if(tpiEventIDoc.getOriginalName() != null) {
		strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getOriginalName(), "OriginalName", "TpiEvent.IntegrationDocument.OriginalName");
		}
		
		if(tpiEventIDoc.getOriginalSize() != 0) {
		strInterchangeEvents = setInterchangeEvent(new Integer(tpiEventIDoc.getOriginalSize()).toString(), "OriginalSize", "TpiEvent.IntegrationDocument.OriginalSize");
		}
		
		if(tpiEventIDoc.getPath() != null) {
		strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getPath(), "Path", "TpiEvent.IntegrationDocument.Path");
		}
		
		if(tpiEventIDoc.getPersistedName() != null) {
		strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getPersistedName(), "PersistedName", "TpiEvent.IntegrationDocument.PersistedName");
		}
		
		// getReceiverId() and getSenderId() are dereferenced before getId() is checked, so the
		// document must have both identifiers.
		if(tpiEventIDoc.getReceiverId().getId() != null) {
			strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getReceiverId().getId(), "ReceiverId", "TpiEvent.IntegrationDocument.ReceiverId");
		}
		
		if(tpiEventIDoc.getSenderId().getId() != null) {
			strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getSenderId().getId(), "SenderId", "TpiEvent.IntegrationDocument.SenderId");
		}
		
		if(tpiEventIDoc.getSequenceId() != 0) {
			strInterchangeEvents = setInterchangeEvent(new Integer(tpiEventIDoc.getSequenceId()).toString(), "SequenceId", "TpiEvent.IntegrationDocument.SequenceId");
		}
		
		if(tpiEventIDoc.getTransport() != null) {
			strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getTransport(), "Transport", "TpiEvent.IntegrationDocument.Transport");
		}
		
		if(tpiEventIDoc.getTransportSize() != 0) {
			strInterchangeEvents = setInterchangeEvent(new Integer(tpiEventIDoc.getTransportSize()).toString(), "TransportSize", "TpiEvent.IntegrationDocument.TransportSize");
		}
		
		if(tpiEventIDoc.getType() != null) {
			// Written as type/subtype, for example X12/270; getBO later splits this on the slash
			// and checks only X12.
			strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getType().getType() + SLASH + tpiEventIDoc.getType().getSubtype(), "Type", "TpiEvent.IntegrationDocument.Type");
		}
	
		if(tpiEventIDoc.getUniqueId() != null) {
			strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getUniqueId(), "UniqueId", "TpiEvent.IntegrationDocument.UniqueId");
		}
		
		if (tpiEventIDoc.getInterchangeURL() != null) {
			// The URL object is stored as its toString() text and URL-encoded like any other
			// value.
			strInterchangeEvents = setInterchangeEvent(tpiEventIDoc.getInterchangeURL().toString(), "InterchangeURL", "TpiEvent.IntegrationDocument.InterchangeURL");
		}
		
		// These five fields are read by reflection through invokeMethod. An empty result, from a
		// missing method or a null value, writes no line.
		String attributeValue = invokeMethod("getEbXmlAction",tpiEventIDoc);
		if(attributeValue != null && attributeValue.compareTo("")!=0) {
			strInterchangeEvents = setInterchangeEvent(attributeValue, "EbXmlAction", "TpiEvent.IntegrationDocument.EbXmlAction");
		}			
		
		attributeValue = invokeMethod("getEbXmlService",tpiEventIDoc);
		if(attributeValue != null && attributeValue.compareTo("")!=0) {
			strInterchangeEvents = setInterchangeEvent(attributeValue, "EbXmlService", "TpiEvent.IntegrationDocument.EbXmlService");
		}	
		
		attributeValue = invokeMethod("getInterchangeHttpsURL",tpiEventIDoc);
		if(attributeValue != null && attributeValue.compareTo("")!=0) {
			strInterchangeEvents = setInterchangeEvent(attributeValue, "InterchangeHttpsURL", "TpiEvent.IntegrationDocument.InterchangeHttpsURL");
		}	
		
		attributeValue = invokeMethod("getPackagingType",tpiEventIDoc);
		if(attributeValue != null && attributeValue.compareTo("")!=0) {
			strInterchangeEvents = setInterchangeEvent(attributeValue, "PackagingType", "TpiEvent.IntegrationDocument.PackagingType");
		}	
		
		attributeValue = invokeMethod("getPackagingVersion",tpiEventIDoc);
		if(attributeValue != null && attributeValue.compareTo("")!=0) {
			strInterchangeEvents = setInterchangeEvent(attributeValue, "PackagingVersion", "TpiEvent.IntegrationDocument.PackagingVersion");
		}	
		
		return strInterchangeEvents;
    }

    /**
     * Reads a fixed list of document keys, skipping absent ones. None of these short names matches
     * an event key, so document values do not overwrite event values in the map.
     */
    private void retrieveDocumentAttributeFromFile(Properties props) {
		if(props.containsKey("TpiEvent.IntegrationDocument.ControlId"))
			retrieveAttributeFromFile(props,"ControlId", "TpiEvent.IntegrationDocument.ControlId");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.CorrelationId"))
			retrieveAttributeFromFile(props,"CorrelationId", "TpiEvent.IntegrationDocument.CorrelationId");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.EbXmlAction"))
			retrieveAttributeFromFile(props,"EbXmlAction", "TpiEvent.IntegrationDocument.EbXmlAction");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.EbXmlService"))
			retrieveAttributeFromFile(props,"EbXmlService", "TpiEvent.IntegrationDocument.EbXmlService");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.InterchangeHttpsURL"))
			retrieveAttributeFromFile(props,"InterchangeHttpsURL", "TpiEvent.IntegrationDocument.InterchangeHttpsURL");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.InterchangeURL"))
			retrieveAttributeFromFile(props,"InterchangeURL", "TpiEvent.IntegrationDocument.InterchangeURL");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.Name"))
			retrieveAttributeFromFile(props,"Name", "TpiEvent.IntegrationDocument.Name");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.OriginalName"))
			retrieveAttributeFromFile(props,"OriginalName", "TpiEvent.IntegrationDocument.OriginalName");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.OriginalSize"))
			retrieveAttributeFromFile(props,"OriginalSize", "TpiEvent.IntegrationDocument.OriginalSize");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.PackagingType"))
			retrieveAttributeFromFile(props,"PackagingType", "TpiEvent.IntegrationDocument.PackagingType");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.PackagingVersion"))
			retrieveAttributeFromFile(props,"PackagingVersion", "TpiEvent.IntegrationDocument.PackagingVersion");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.Path"))
			retrieveAttributeFromFile(props,"Path", "TpiEvent.IntegrationDocument.Path");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.PersistedName"))
			retrieveAttributeFromFile(props,"PersistedName", "TpiEvent.IntegrationDocument.PersistedName");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.ReceiverId"))
			retrieveAttributeFromFile(props,"ReceiverId", "TpiEvent.IntegrationDocument.ReceiverId");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.SenderId"))
			retrieveAttributeFromFile(props,"SenderId", "TpiEvent.IntegrationDocument.SenderId");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.SequenceId"))
			retrieveAttributeFromFile(props,"SequenceId", "TpiEvent.IntegrationDocument.SequenceId");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.Transport"))
			retrieveAttributeFromFile(props,"Transport", "TpiEvent.IntegrationDocument.Transport");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.TransportSize"))
			retrieveAttributeFromFile(props,"TransportSize", "TpiEvent.IntegrationDocument.TransportSize");
		
		if(props.containsKey("TpiEvent.IntegrationDocument.Type"))
			retrieveAttributeFromFile(props,"Type", "TpiEvent.IntegrationDocument.Type");

		if(props.containsKey("TpiEvent.IntegrationDocument.UniqueId"))
			retrieveAttributeFromFile(props,"UniqueId", "TpiEvent.IntegrationDocument.UniqueId");
    }
}
