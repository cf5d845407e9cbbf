/*
 * Saves document-arrival events as ten-line key=value meta-files in the configured meta-event
 * directory, reads them back, and turns the referenced document into a business object. persist
 * fills the event fields from an IntegrationDocument, and the two persistSplitEvent overloads copy
 * them from a parent event for one split piece. retrieveEvent reloads those fields from a
 * meta-file named by mMetaFileName, and processEvent then uses the document type and sender id to
 * pick a mime type, reads the event file and hands its text to a DataHandler. The label arrays fix
 * the order of the ten values that every writer and the reader share.
 */
package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneProcessEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.utils.ConnectorMessageUtil;
import com.cyclonecommerce.cybervan.api.CompanyId;
import com.cyclonecommerce.cybervan.api.DocumentType;
import com.cyclonecommerce.cybervan.api.IntegrationDocument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Properties;

public class CWCycloneFSEvent extends CWCycloneBaseEvent
{
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
    
  /**
   * Event identity fields, set by persist, persistSplitEvent or retrieveEvent and read by
   * getMimeType, processEvent and the getters.
   */
  private String mControlId;
  private String mReceiverId;
  private String mReceiverName;
  private String mSenderId;
  private String mSenderName;
  private String mDocumentType;
  private String mUniqueId;
  /**
   * Set to true only after retrieveEvent has loaded every field; a later retrieveEvent call then
   * returns at once without reading the file again.
   */
  private boolean mRetrieved = false;
  
  /**
   * Labels used when writing, one per line; index i here is the slot i of every values array, so
   * Time is 0 and UniqueId is 9.
   */
  private static final String mMetaFileFieldLabelWrite[] = 
     { "Time=",
       "ControlId=",
       "FileName=",
       "Path=",
       "ReceiverId=",
       "ReceiverName=",
       "SenderId=",
       "SenderName=",
       "DocumentType=",
       "UniqueId="
     };
  
  /**
   * The same labels without '=', used as Properties keys when reading and as field names in
   * messages; both arrays must keep the same length and order.
   */
  private static final String mMetaFileFieldLabel[] = 
     {
       "Time",
       "ControlId",
       "FileName",
       "Path",
       "ReceiverId",
       "ReceiverName",
       "SenderId",
       "SenderName",
       "DocumentType",
       "UniqueId"
     };
  
  public CWCycloneFSEvent ()
  {
    super();
  }
  
  public CWCycloneFSEvent (String logPrefix)
  {
    super(logPrefix);
  }
  
  /**
   * The persist methods overwrite mEventTime with the current time, so the time given here lasts
   * only until one of them runs.
   */
  public CWCycloneFSEvent (String logPrefix, long eventTime)
  {
    super(logPrefix, eventTime);
  }
  
  /**
   * Builds a split event from a parent and a path, named after the parent plus the configured
   * split suffix and splitName; e.g. parent "event_S1_X12_1000_7", suffix "Split", splitName "A"
   * gives "event_S1_X12_1000_7_SplitA.event".
   */
  public void persistSplitEvent (CWCycloneFSEvent parent, String path, String splitName, String logPrefix) 
     throws CWCyclonePersistEventFailException, CWCyclonePersistEventFatalErrorException
  {
    int i;
    BufferedWriter metaFile;
    String str;
    String values[] = new String[mMetaFileFieldLabelWrite.length];
    Date eventDate = new Date();
    
    // The unique id is read first because it also appears in the messages logged for every later
    // failure.
    mUniqueId = parent.getUniqueId();
    
    if (mUniqueId == null) {
      // Cannot do anything without a unique-id
      ConnectorMessageUtil.logMsg(39010, 6, logPrefix);
      throw new CWCyclonePersistEventFailException();
    }

    // The split event gets the current time as its event time
    mEventTime = eventDate.getTime();
    // Stored as the decimal milliseconds string, which retrieveEvent parses back with
    // Long.parseLong.
    values[0] = Long.toString(mEventTime);

    // Assign the event file name
    mMetaFileNameNoExt = parent.getMetaFileNameNoExt() + "_" + CWCycloneBaseEvent.mConfigObj.mSplitFilesSuffix + splitName;
    mMetaFileName = mMetaFileNameNoExt + ".event";
    
    JavaConnectorUtil.traceWrite(5, logPrefix + "Creating the split event meta-file: " + mMetaFileName);
    
    values[9] = mUniqueId;	
    mControlId = values[1] = parent.getControlId();
    // A null control id is written as "" while mControlId stays null, so getControlId differs
    // before and after a retrieveEvent.
    if (values[1] == null) values[1] = "";
    // In this overload mEventFilePath and values[3] both hold the getPathString form of path,
    // unlike the File overload below.
    mEventFileName = values[2] = (new File(path)).getName();
    mEventFilePath = values[3] = getPathString(path);
    mReceiverId = values[4] = parent.getReceiverId();
    mReceiverName = values[5] = parent.mReceiverName;
    // Only the two names get an empty default; a null receiver id, sender id or document type is
    // left for the check below to reject.
    if (values[5] == null) {mReceiverName = ""; values[5] = mReceiverName;};
    mSenderId = values[6] = parent.getSenderId();
    mSenderName = values[7] = parent.getSenderName();
    if (values[7] == null) {mSenderName = ""; values[7] = mSenderName;};
    mDocumentType = values[8] = parent.getDocumentType();
    
    // Sanity check
    for (i = 0; i <= 9; i++)
    {
      if (values[i] == null)
      {
        ConnectorMessageUtil.logMsg(39011, 6, logPrefix, mMetaFileFieldLabel[i], mUniqueId);
        throw new CWCyclonePersistEventFailException();
      }
    }

    // Now write the event data out
    try
    {
      JavaConnectorUtil.traceWrite(5,  logPrefix + "Persisting the split meta event: " + mMetaFileName);
      
      // FileWriter replaces any existing file with the same name; a failure to open it is caught
      // below as an IOException.
      metaFile = new BufferedWriter(new FileWriter(new File(CWCycloneBaseEvent.mConfigObj.mMetaEventDir, mMetaFileName)));
      
      // The finally block closes the writer even when a write fails, so a partly written meta-file
      // is closed before the fatal exception goes up.
      try {
      for (i = 0; i <= 9; i++)
      {
        // Each value goes through URLEncoder.encode here and through URLDecoder.decode in
        // retrieveEvent.
        str = mMetaFileFieldLabelWrite[i] + URLEncoder.encode(values[i]);
        
        JavaConnectorUtil.traceWrite(5, logPrefix + "Persisting " + str);
        
        metaFile.write(str);
        metaFile.newLine();
      }
      
      } finally {
      metaFile.close();
      }
    }
    catch (IOException ioe)
    {
      ConnectorMessageUtil.logMsg(39001, 7, 
                                  logPrefix, mMetaFileName, ioe.getMessage());
      
      throw new CWCyclonePersistEventFatalErrorException();
    }
  }

  /**
   * Same as the path overload but named by index, e.g. index 2 gives "<parent
   * name>_CwSplit2.event"; mEventFilePath keeps file.getPath() as is, while the file stores its
   * getPathString form.
   */
  public void persistSplitEvent (CWCycloneFSEvent parent, File file, int index, String logPrefix) 
     throws CWCyclonePersistEventFailException, CWCyclonePersistEventFatalErrorException
  {
    int i;
    BufferedWriter metaFile;
    String str;
    String values[] = new String[mMetaFileFieldLabelWrite.length];
    Date eventDate = new Date();
    
    mUniqueId = parent.getUniqueId();
    if (mUniqueId == null) {
      // Cannot do anything without a unique-id
      ConnectorMessageUtil.logMsg(39010, 6, logPrefix);
      throw new CWCyclonePersistEventFailException();
    }

    // The split event gets the current time as its event time
    mEventTime = eventDate.getTime();
    values[0] = Long.toString(mEventTime);

    // Assign the event file name
    mMetaFileNameNoExt = parent.getMetaFileNameNoExt() + "_CwSplit" + index;
    mMetaFileName = mMetaFileNameNoExt + ".event";

    JavaConnectorUtil.traceWrite(5, logPrefix + "Creating the split event meta-file: " + mMetaFileName);
    
    values[9] = mUniqueId;	
    mControlId = values[1] = parent.getControlId();
    // As in the other overload, the written value defaults to "" while mControlId may stay null.
    if (values[1] == null) values[1] = "";
    mEventFileName = values[2] = file.getName();
    mEventFilePath = file.getPath();
    values[3] = getPathString(mEventFilePath);
    mReceiverId = values[4] = parent.getReceiverId();
    mReceiverName = values[5] = parent.mReceiverName;
    if (values[5] == null) {mReceiverName = ""; values[5] = mReceiverName;};
    mSenderId = values[6] = parent.getSenderId();
    mSenderName = values[7] = parent.getSenderName();
    if (values[7] == null) {mSenderName = ""; values[7] = mSenderName;};
    mDocumentType = values[8] = parent.getDocumentType();
    
    // Sanity check
    for (i = 0; i <= 9; i++)
    {
      if (values[i] == null)
      {
        ConnectorMessageUtil.logMsg(39011, 6, logPrefix, mMetaFileFieldLabel[i], mUniqueId);
        throw new CWCyclonePersistEventFailException();
      }
    }

    // Now write the event data out
    try
    {
      JavaConnectorUtil.traceWrite(5,  logPrefix + "Persisting the split meta event: " + mMetaFileName);
      
      metaFile = new BufferedWriter(new FileWriter(new File(CWCycloneBaseEvent.mConfigObj.mMetaEventDir, mMetaFileName)));
      
      // The writer is closed in every case, and any IOException, including one from opening, turns
      // into the fatal-error exception.
      try {
      for (i = 0; i <= 9; i++)
      {
        str = mMetaFileFieldLabelWrite[i] + URLEncoder.encode(values[i]);
        
        JavaConnectorUtil.traceWrite(5, logPrefix + "Persisting " + str);
        
        metaFile.write(str);
        metaFile.newLine();
      }
      
      } finally {
      metaFile.close();
      }
    }
    catch (IOException ioe)
    {
      ConnectorMessageUtil.logMsg(39001, 7,
                                  logPrefix, mMetaFileName, ioe.getMessage());
      
      throw new CWCyclonePersistEventFatalErrorException();
    }

  }

  /**
   * Records a newly arrived IntegrationDocument as an event meta-file with the current time; the
   * caller gets a fail exception for missing data and a fatal one for an I/O error.
   */
  public void persist (IntegrationDocument doc, String logPrefix)
    throws CWCyclonePersistEventFailException, CWCyclonePersistEventFatalErrorException, 
           DuplicateDocumentArrivalException
  {
    int i;
    BufferedWriter metaFile;
    String str;
    String values[] = new String[mMetaFileFieldLabelWrite.length];
    Date eventDate = new Date();
    
    mUniqueId = doc.getUniqueId();
    if (mUniqueId == null) {
      // Cannot do anything without a unique-id
      ConnectorMessageUtil.logMsg(39010, 6, logPrefix);
      throw new CWCyclonePersistEventFailException();
    }
    
    JavaConnectorUtil.traceWrite(5, logPrefix + "Persisting the Cyclone document with unique-id=" + mUniqueId);
    
    // The event time is the current time
    mEventTime = eventDate.getTime();
    values[0] = Long.toString(mEventTime);
    
    values[9] = mUniqueId;
    mControlId = values[1] = doc.getControlId();
    if (values[1] == null) values[1] = "";
    // The stored file name is the document's original name, while the path is the document's
    // current location.
    mEventFileName = values[2] = doc.getOriginalName();
    mEventFilePath = doc.getPath();
    values[3] = getPathString(mEventFilePath);

    
    // Get the receiver and sender id data
    CompanyId compId = doc.getReceiverId();
    // With no receiver CompanyId, slots 4 and 5 stay null and the check below fails; the sender
    // below works the same way.
    if (compId != null) {
      values[4] = mReceiverId = compId.getEDIId();
      values[5] = mReceiverName = compId.getName();
      if (values[5] == null) {mReceiverName = ""; values[5] = mReceiverName;};
    }
    compId = doc.getSenderId();
    if (compId != null) {
      values[6] = mSenderId = compId.getEDIId();
      values[7] = mSenderName = compId.getName();
      if (values[7] == null) {mSenderName = ""; values[7] = mSenderName;};
    }
    
    // Get the cyclone document type.  Binary is the default Cyclone document type if not set.
    values[8] = mDocumentType = "BINARY";
    DocumentType type = doc.getType();
    if (type != null) {
      String str2 = type.getType();
      if (str2 != null)
        values[8] = mDocumentType = str2;
    }
    
    // Get the event file name
    mMetaFileNameNoExt = "event_" + mSenderId + "_" + mDocumentType + "_" + mEventTime + "_" + CWCycloneFSEventConfig.getSeqNumber();
    mMetaFileName = mMetaFileNameNoExt + ".event";

    JavaConnectorUtil.traceWrite(5, logPrefix + "Creating the event meta-file: " + mMetaFileName);
    
    // Sanity check
    for (i = 0; i <= 9; i++)
    {
      if (values[i] == null) {
        ConnectorMessageUtil.logMsg(39011, 6, logPrefix, mMetaFileFieldLabel[i], mUniqueId);
        throw new CWCyclonePersistEventFailException();
      }
    }

    // Now write the event data out
    try
    {
      JavaConnectorUtil.traceWrite(5, logPrefix + "Persisting the document arrival event: " + mMetaFileName);
      
      metaFile = new BufferedWriter(new FileWriter(new File(CWCycloneBaseEvent.mConfigObj.mMetaEventDir, mMetaFileName)));
      
      // The writer is closed even if a write fails; any IOException is reported as a fatal error.
      try {
      for (i = 0; i <= 9; i++)
      {
        str = mMetaFileFieldLabelWrite[i] + URLEncoder.encode(values[i]);
        
        JavaConnectorUtil.traceWrite(5, logPrefix + "Persisting " + str);
        
        metaFile.write(str);
        metaFile.newLine();
      }
      
      } finally {
      metaFile.close();
      }
    }
    catch (IOException ioe)
    {
      ConnectorMessageUtil.logMsg(39001, 7, 
                                  logPrefix, mMetaFileName, ioe.getMessage());
      
      throw new CWCyclonePersistEventFatalErrorException();
    }
  }

  /**
   * Loads the meta-file named by mMetaFileName into the fields; every path that returns gives
   * false, and failures come back as exceptions.
   */
  public boolean retrieveEvent(String logPrefix)
     throws CWCycloneRetrieveEventFailException, CWCycloneRetrieveEventFatalErrorException
  {
    int i;
    Properties metaFile;
    String values[] = new String[mMetaFileFieldLabel.length];
    boolean rc = false;
    
    metaFile = new Properties();
    
    // Once an event has been loaded, later calls skip the file entirely.
    if (mRetrieved) return rc;
    
    // The meta-file name must have been set beforehand, by a persist method or some other way, or
    // nothing can be located.
    if (mMetaFileName == null)
    {
      ConnectorMessageUtil.logMsg(39012, 6, logPrefix);
      throw new CWCycloneRetrieveEventFailException();
    }

    JavaConnectorUtil.traceWrite(5, logPrefix + "Starting retrieval of event file: " + mMetaFileName);
    
    try
    {
      FileInputStream inStream = new FileInputStream(new File(CWCycloneBaseEvent.mConfigObj.mMetaEventDir, mMetaFileName));
      
      try {
        // Properties.load parses the "Label=value" lines written by the persist methods; the
        // stream is closed even when parsing fails.
        metaFile.load(inStream);
      } finally {
        inStream.close();
      }
      
      // Sanity check
      for (i = 0; i <= mMetaFileFieldLabel.length - 1; i++)
      {
        values[i] = metaFile.getProperty(mMetaFileFieldLabel[i]);
        if (values[i] == null)
        {
          ConnectorMessageUtil.logMsg(39009, 6, logPrefix, mMetaFileName, mMetaFileFieldLabel[i]);
          throw new CWCycloneRetrieveEventFailException();
        }
        
        JavaConnectorUtil.traceWrite(5, logPrefix + "Retrieved " + mMetaFileFieldLabel[i] + " = " + values[i]);
      }

      for (i = 0; i <= mMetaFileFieldLabel.length - 1; i++) {
        values[i] = URLDecoder.decode(values[i]);
      }
      
      // A Time value that is not a number leads to the NumberFormatException handler, which
      // reports the Time label.
      mEventTime = Long.parseLong(values[0]);
      mControlId = values[1];
      mEventFileName = values[2];
      mEventFilePath = values[3];
      mReceiverId = values[4];
      mReceiverName = values[5];
      mSenderId = values[6];
      mSenderName = values[7];
      mDocumentType = values[8];
      mUniqueId = values[9];
    }
    catch (FileNotFoundException fnfe)
    {
      ConnectorMessageUtil.logMsg(39013, 6, logPrefix, mMetaFileName);
      throw new CWCycloneRetrieveEventFailException();
    }
    catch (IOException ioe)
    {
      ConnectorMessageUtil.logMsg(39008, 6, logPrefix, mMetaFileName, ioe.getMessage());
      throw new CWCycloneRetrieveEventFailException();
    }
    catch (NumberFormatException nEx)
    {
      ConnectorMessageUtil.logMsg(39009, 6, logPrefix, mMetaFileName, mMetaFileFieldLabel[0]);
      throw new CWCycloneRetrieveEventFailException();
    }
    catch (SecurityException sEx)
    {
      // A SecurityException is the only case here that is reported as a fatal error;
      // file-not-found, I/O and number errors are reported as failures.
      ConnectorMessageUtil.logMsg(39014, 6, logPrefix, mMetaFileName, sEx.getMessage());
      throw new CWCycloneRetrieveEventFatalErrorException();
    }
    
    // Set only after every field was assigned, so a failed attempt can be retried.
    mRetrieved = true;

    return rc;
  }

  /**
   * Picks the mime type by case-insensitive document type and sender id, e.g. "x12" uses the EDI
   * lookup; mDocumentType must be set first, by persist or retrieveEvent.
   */
  public String getMimeType(String logPrefix)
  throws CWCycloneProcessEventFailException
  {
    String mimeType = null;
    
    if (    mDocumentType.compareToIgnoreCase("EDI") == 0
         || mDocumentType.compareToIgnoreCase("X12") == 0
         || mDocumentType.compareToIgnoreCase("EDIFACT") == 0 )
    {
      // EDI Event
    	mimeType = CWCycloneBaseEvent.mConfigObj.mDataHandlerLookup.getEDIMimeType(logPrefix, mSenderId);
    }
    else if (mDocumentType.compareToIgnoreCase("XML") == 0)
    {
      // XML Event
    	mimeType = CWCycloneBaseEvent.mConfigObj.mDataHandlerLookup.getXMLMimeType(logPrefix, mSenderId);
    }
    else if (mDocumentType.compareToIgnoreCase("BINARY") == 0)
    {
      // Binary
			mimeType = CWCycloneBaseEvent.mConfigObj.mDataHandlerLookup.getBinaryMimeType(logPrefix, mSenderId);
    }
    
		// An unknown document type or a lookup with no entry for the sender both leave null, which
		// is logged and reported as a failure.
		if ( mimeType == null )
		{
      ConnectorMessageUtil.logMsg( 39016,
	                                  			 6,
	                                  			 logPrefix,
	                                  			 mSenderId,
	                                  			 mEventFilePath,
	                                  			 mMetaFileName,
	                                  			 mUniqueId );
      
      throw new CWCycloneProcessEventFailException();
		}        

    JavaConnectorUtil.traceWrite(5, logPrefix + "Using mime type: " + mimeType + " for the Cyclone document type: " + mDocumentType);
    
    return mimeType;
  }
  
  /**
   * Turns the event file into a business object: it checks the sender, selects the mime type as
   * getMimeType does, reads the whole file, and has the DataHandler build the object.
   */
  public BusinessObjectInterface processEvent(String logPrefix) 
    throws CWCycloneProcessEventFailException
  {
    BusinessObjectInterface newBO = null;
    
    FileInputStream inFile = null;
    InputStreamReader in = null;
    BufferedReader wrappedInFile = null;
    String mimeType = null;
    
    JavaConnectorUtil.traceWrite(5, logPrefix + "Processing cyclone event. UniqueId: " + mUniqueId + " Meta-File name: " + mMetaFileName + " Event-file name: " + mEventFilePath);

    // Sanity check
    if (mSenderId == null) {
        ConnectorMessageUtil.logMsg(39017, 6, logPrefix, mMetaFileFieldLabel[6], 
                                    mEventFilePath, mMetaFileName, mUniqueId);
      throw new CWCycloneProcessEventFailException();
    }

    if (    mDocumentType.compareToIgnoreCase("EDI") == 0
         || mDocumentType.compareToIgnoreCase("X12") == 0
         || mDocumentType.compareToIgnoreCase("EDIFACT") == 0 )
    {
      // EDI Event
    	mimeType = CWCycloneBaseEvent.mConfigObj.mDataHandlerLookup.getEDIMimeType(logPrefix, mSenderId);
    }
    else if (mDocumentType.compareToIgnoreCase("XML") == 0)
    {
      // XML Event
    	mimeType = CWCycloneBaseEvent.mConfigObj.mDataHandlerLookup.getXMLMimeType(logPrefix, mSenderId);
    }
    else if (mDocumentType.compareToIgnoreCase("BINARY") == 0)
    {
      // Binary
			mimeType = CWCycloneBaseEvent.mConfigObj.mDataHandlerLookup.getBinaryMimeType(logPrefix, mSenderId);
    }
    
		// A type with no matching branch, or a lookup that returns nothing, stops processing
		// before the file is opened.
		if ( mimeType == null )
		{
      ConnectorMessageUtil.logMsg( 39016,
	                                  			 6,
	                                  			 logPrefix,
	                                  			 mSenderId,
	                                  			 mEventFilePath,
	                                  			 mMetaFileName,
	                                  			 mUniqueId );
      
      throw new CWCycloneProcessEventFailException();
		}        

    JavaConnectorUtil.traceWrite(5, logPrefix + "Using mime type: " + mimeType + " for the Cyclone document type: " + mDocumentType);

    try
    {
      String contents = "";
      char[] buf=new char[1024];
	    int numRead;
      
      DataHandler eventHandler = DataHandler.createHandler(null, mimeType, null);
      
      inFile = new FileInputStream(mEventFilePath);
      
      // The DataEncoding property names the charset for decoding the file; without it the platform
      // default charset is used.
      String locale = JavaConnectorUtil.getConfigProp("DataEncoding");

      if (locale != null)
      {
      	in = new InputStreamReader(inFile, locale);
      }
      else
      {
      	in = new InputStreamReader(inFile);
      }
      
      wrappedInFile = new BufferedReader(in);
      // read returns -1 at end of file, so the loop stops there and the chunks of up to 1024 chars
      // are joined in order.
      while ( (numRead = wrappedInFile.read(buf, 0, 1024)) > 0 )
		  {
		    contents += String.valueOf(buf, 0, numRead);
		  }
      
      // If the Locale is set then set that on the data handler.
      String localeString = JavaConnectorUtil.getConfigProp("Locale");
      // The handler's locale is changed only for a Locale property that CWCycloneUtil accepts as
      // valid.
      if (CWCycloneUtil.isValidLocString(localeString))
      {
        eventHandler.setLocale(CWCycloneUtil.getLocaleFromString(localeString));
      }
      
      newBO = eventHandler.getBO(contents, null);
      
      // A null result from the handler is logged with the mime type and file names and treated as
      // a failure.
      if (newBO == null) {
      	ConnectorMessageUtil.logMsg(39019, 6, logPrefix, 
      			                        mimeType, mEventFilePath, mMetaFileName, mUniqueId);
        throw new CWCycloneProcessEventFailException();
      }
      
      // Sanity check on the new BO, set the verb to default if not set.
      String verb = newBO.getVerb();
      // A missing or empty verb is replaced by the DefaultVerb property if that is non-empty,
      // otherwise by "Create".
      if (verb == null || verb.equals(""))
      {
        String defaultVerb = JavaConnectorUtil.getConfigProp("DefaultVerb");
        if (defaultVerb != null && !defaultVerb.equals("")) {
            JavaConnectorUtil.traceWrite(5, logPrefix + "DataHandler returned BO with Verb not set. Setting verb to the default specified in connector property DefaultVerb:" + defaultVerb);
            newBO.setVerb(defaultVerb);
        } else {
            JavaConnectorUtil.traceWrite(5, logPrefix + "DataHandler returned BO with Verb not set and there is no default verb specified in the connector properties. Setting verb to create");
          newBO.setVerb("Create");
        }
      }
          
      // The dump is built only when this trace level is on.
      if (JavaConnectorUtil.isTraceEnabled(5))
        JavaConnectorUtil.traceWrite(5, logPrefix + "DataHandler returned the business object: " + newBO.dump());
    }
    catch ( java.io.FileNotFoundException fnfe ) 
    {
      // A missing event file gets its own message, separate from the message for the other errors
      // below.
      ConnectorMessageUtil.logMsg(39015, 6,
  		                            logPrefix, mEventFilePath, mMetaFileName, mUniqueId);
      
      throw new CWCycloneProcessEventFailException();
    }
    catch ( Exception e )
    {
      ConnectorMessageUtil.logMsg(39018, 6,
	        			                      logPrefix, mimeType, mEventFilePath, mMetaFileName, 
	        			                      mUniqueId, e.getMessage() );
      
      throw new CWCycloneProcessEventFailException();
    } 
    finally
    {
      // The reader chain is closed from the outside in, and each stream is closed only if it was
      // opened; a close failure is logged and reported as a processing failure.
      try
      {
        if (wrappedInFile != null)
        {
          wrappedInFile.close();
        }
        if (in != null)
        {
          in.close();
        }
        if (inFile != null)
        {
          inFile.close();
        }
      }
      catch (IOException e)
      {
        ConnectorMessageUtil.logMsg( 39021,
                6,
                logPrefix,
                mEventFilePath,
                mMetaFileName,
                mUniqueId,
                e.getMessage());
        
        throw new CWCycloneProcessEventFailException();
      }
    }
  
    return newBO;
  }
   
  /**
   * May be null after a persist method even though the meta-file holds "", and is "" after
   * retrieveEvent reads that file.
   */
  public String getControlId ()
  {
    return mControlId;
  }
  
  /**
   * Null until persist, persistSplitEvent or retrieveEvent has set it.
   */
  public String getSenderId ()
  {
    return mSenderId;
  }
  
  public String getSenderName ()
  {
    return mSenderName;
  }
  
  public String getReceiverId ()
  {
    return mReceiverId;
  }
  
  /**
   * Never null after any persist method or a successful retrieveEvent, since a missing name is
   * stored as "".
   */
  public String getReceiverName ()
  {
    return mReceiverName;
  }
  
  /**
   * After persist this is never null, since it defaults to "BINARY".
   */
  public String getDocumentType ()
  {
    return mDocumentType;
  }
  
  /**
   * Set by every persist method before anything else and restored from slot 9 by retrieveEvent.
   */
  public String getUniqueId ()
  {
    return mUniqueId;
  }
 
}
