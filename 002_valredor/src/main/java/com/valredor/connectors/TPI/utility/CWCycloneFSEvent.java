/*
 * Keeps a document-arrival event as a small key=value meta-file and moves that file through a
 * file-based lifecycle. persist or persistSplitEvent write the meta-file into the configured
 * meta-event directory, and retrieveEvent reads it back through Properties into the instance
 * fields. markInprogress renames it to an .inprogress name in the same directory; archive,
 * markUnsubscribed, markFail and markPartial then move that in-progress file into the archive
 * directory under another extension, while delete removes it. processEvent reads the document file
 * the event names and turns it into a business object through a DataHandler chosen by document
 * type and sender. Every instance shares the static config, which setFSEventConfig must supply
 * before any file operation.
 */
package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneDeleteEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFatalErrorException;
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
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Properties;

/**
 * Each instance stands for one meta-file. The in-progress name recorded by markInprogress is what
 * archive, delete and the other mark methods act on, so those calls must follow markInprogress on
 * the same instance.
 */
public class CWCycloneFSEvent implements CWCycloneEvent {

	/**
	 * Milliseconds from Date.getTime when persisted, the constructor value, or the Time value
	 * parsed back by retrieveEvent.
	 */
	private long   mEventTime      ;
	private String mControlId      ;
	private String mEventFileName  ;
	/**
	 * Raw document path. The meta-file stores it with backslashes doubled, and Properties loading
	 * restores the raw form on retrieval.
	 */
	private String mEventFilePath  ;
	private String mReceiverId     ;
	private String mReceiverName   ;
	private String mSenderId       ;
	private String mSenderName     ;
	private String mDocumentType   ;
	private String mUniqueId       ;
	/**
	 * Base name without extension, from which the .inprogress, .archive, .unsubscribed, .fail,
	 * .partial and split names are built. Only the path constructor, persist and persistSplitEvent
	 * set it.
	 */
	private String mMetaFileNameNoExt;
	private String mMetaFileName   ;
	/**
	 * Assigned by markInprogress before its rename is tried, so it holds the new name even when
	 * that rename fails.
	 */
	private String mInprogFileName ;
	/**
	 * Static, so one config holding the directories and the data-handler lookup serves every
	 * instance.
	 */
	private static CWCycloneFSEventConfig mConfigObj;

	/**
	 * Set only after a fully successful retrieveEvent, so a failed load can be retried and a
	 * successful one is not repeated.
	 */
	private boolean mRetrieved = false;

	/**
	 * Index i here, in mMetaFileFieldLabel and in the fieldvalue arrays below all name the same
	 * field: 0 is the time and 9 the unique id. The three must keep one order.
	 */
	private static final String[] mMetaFileFieldLabelWrite = {
		"Time=", "ControlId=", "FileName=", "Path=", "ReceiverId=", "ReceiverName=",
		"SenderId=", "SenderName=", "DocumentType=", "UniqueId=" };

	/**
	 * Keys for reading back with Properties and for naming a field in log messages. Properties
	 * parses a line such as Time=123 into key Time and value 123.
	 */
	private static final String[] mMetaFileFieldLabel = {
		"Time", "ControlId", "FileName", "Path", "ReceiverId", "ReceiverName",
		"SenderId", "SenderName", "DocumentType", "UniqueId" };

	// Doubles every backslash in the path so it survives Properties loading.
	private String getPathString(String file) {
		String s = "";
		int i = 0;
		// Null or empty input gives an empty string.
		if (file != null && file.length() > 0) {
			while (i < file.length()) {
				// Each pass copies the text up to the next backslash, appends two backslashes,
				// then resumes just past it, so C:\in\a.edi becomes C:\\in\\a.edi.
				int j = file.indexOf("\\", i);
				if (j < 0)
					break;
				s = s + file.substring(i, j) + "\\\\";
				i = j + 1;
			}
			// Appends whatever follows the last backslash, or the whole input when it has none.
			return s + file.substring(i);
		} else {
			return "";
		}
	}

	private String removeExtension(String metaFile) {
        // lastIndexOf keeps earlier dots, so a.b.event gives a.b, and a name with no dot comes
        // back whole.
        int j = metaFile.lastIndexOf(".");
        
		String s = "";
		
        if (j >= 0) {
            s = metaFile.substring(0, j);
        } else {
        	s = metaFile;
        }
        
        return s;
    }

	public CWCycloneFSEvent() {}

	public CWCycloneFSEvent(String path) {
		File f = new File(path);
		// Only the last path element is kept, because every file operation resolves the name
		// against the configured meta-event directory.
		mMetaFileName = f.getName();
		mMetaFileNameNoExt = removeExtension(mMetaFileName);
	}

	/**
	 * Sets only the name and time. The other fields stay null until retrieveEvent loads them.
	 */
	public CWCycloneFSEvent(String metafile, long time) {
		mMetaFileName = metafile;
		mEventTime    = time;
	}

	public static void setFSEventConfig(CWCycloneFSEventConfig configobj) {
		mConfigObj = configobj;
	}

	public void setMetaFileName(String metaFilename) {
		mMetaFileName = metaFilename;
	}

	/**
	 * Writes a meta-file for one piece of a split document. Sender, receiver, type, control and
	 * unique ids come from the parent event, the file name and path come from splitFile, and the
	 * time is new. The name extends the parent's base: parent event_ABC_X12_1000_5 with sseq 2
	 * gives event_ABC_X12_1000_5_CwSplit2.event.
	 */
	public void persistSplitEvent(
		CWCycloneFSEvent event, File splitFile, int sseq, String traceprefix)
			throws CWCyclonePersistEventFailException, CWCyclonePersistEventFatalErrorException {

		// The unique id is checked before anything else, so no name or file is built without it.
		mUniqueId = event.getUniqueId();
		if (mUniqueId == null) {
			ConnectorMessageUtil.logMsg(39010,
				6, traceprefix);
			throw new CWCyclonePersistEventFailException();
		}

		// Timestamp
		Date d = new Date();

		String[] fieldvalue = new String[10];

		mEventTime = d.getTime();
		fieldvalue[0] = Long.toString(mEventTime);
		mMetaFileNameNoExt = event.getMetaFileNameNoExt() + "_CwSplit" + sseq;
		mMetaFileName = mMetaFileNameNoExt + ".event";

	    JavaConnectorUtil.traceWrite(
	    	5,
	    	traceprefix + "Creating the split event meta-file: " + mMetaFileName);

	    fieldvalue[9] = mUniqueId;

		mControlId = fieldvalue[1] = event.getControlId();
		// A null control id is written as empty, but mControlId stays null. The receiver and
		// sender names below become empty in both the field and the slot.
		if (fieldvalue[1] == null) { fieldvalue[1] = ""; }
		mEventFileName = fieldvalue[2] = splitFile.getName();
		mEventFilePath = splitFile.getPath();
		fieldvalue[3] = getPathString(mEventFilePath);

		mReceiverId = fieldvalue[4] = event.getReceiverId();
		mReceiverName = fieldvalue[5] = event.mReceiverName;
		if (fieldvalue[5] == null) { fieldvalue[5] = ""; mReceiverName = ""; }

		mSenderId = fieldvalue[6] = event.getSenderId();
		mSenderName = fieldvalue[7] = event.getSenderName();
		if (fieldvalue[7] == null) { fieldvalue[7] = ""; mSenderName = ""; }

		mDocumentType = fieldvalue[8] = event.getDocumentType();

		// Validate
		for (int i = 0; i <= 9; ++i) {
			// Only receiver id, sender id and document type can still be null here, since the
			// other slots are filled or defaulted above. The first null aborts before any file is
			// created.
			if (fieldvalue[i] == null) {
				ConnectorMessageUtil.logMsg(39011,
						6, traceprefix, mMetaFileFieldLabel[i], mUniqueId);
				throw new CWCyclonePersistEventFailException();
			}
		}		

			// Writer
		try {
			JavaConnectorUtil.traceWrite(
		    	5,
		    	traceprefix + "Persisting the split meta event: " + mMetaFileName);

			// FileWriter replaces any existing file of the same name.
			BufferedWriter w =
				new BufferedWriter(new FileWriter(new File(mConfigObj.mMetaEventDir, mMetaFileName)));

			// The finally closes the writer even when a write fails. An IOException from opening,
			// writing or closing becomes the fatal error below.
			try {
			// Write data to the file
			for (int i = 0; i <= 9; ++i) {
				String msg = mMetaFileFieldLabelWrite[i] + fieldvalue[i];
				JavaConnectorUtil.traceWrite(
					5,
					traceprefix + "Persisting " + msg);
				w.write(msg);
				w.newLine();
			}
			} finally {
			// Close the file
			w.close();
			}

		} catch (IOException e) {
			ConnectorMessageUtil.logMsg(39001,
					7, traceprefix, mMetaFileName);
			throw new CWCyclonePersistEventFatalErrorException();
		};
	}

	/**
	 * Builds and writes the meta-file for a newly arrived document. Ids and names come from its
	 * CompanyId objects and its type from DocumentType, and the instance fields are filled from
	 * the same values.
	 */
	public void persist(IntegrationDocument doc, String traceprefix)
			throws CWCyclonePersistEventFailException, CWCyclonePersistEventFatalErrorException,
				   DuplicateDocumentArrivalException {

		CompanyId cid;
		DocumentType dt;

		mUniqueId = doc.getUniqueId();
		if (mUniqueId == null) {
			ConnectorMessageUtil.logMsg(39010,
				6, traceprefix);
			throw new CWCyclonePersistEventFailException();
		}

	    JavaConnectorUtil.traceWrite(
	    	5,
	    	traceprefix + "Persisting the Cyclone document with unique-id=" + mUniqueId);

		// Timestamp
		Date d = new Date();

		String[] fieldvalue = new String[10];

		mEventTime = d.getTime();
		fieldvalue[0] = Long.toString(mEventTime);

	    fieldvalue[9] = mUniqueId;

		mControlId = fieldvalue[1] = doc.getControlId();
		if (fieldvalue[1] == null) { fieldvalue[1] = ""; }
		mEventFileName = fieldvalue[2] = doc.getOriginalName();
		mEventFilePath = doc.getPath();
		fieldvalue[3] = getPathString(mEventFilePath);

		// If the receiver CompanyId is null, slots 4 and 5 stay null and validation rejects the
		// event. The same holds for the sender.
		cid = doc.getReceiverId();
		if (cid != null) {
			mReceiverId = fieldvalue[4] = cid.getEDIId();
			mReceiverName = fieldvalue[5] = cid.getName();
			if (fieldvalue[5] == null) { fieldvalue[5] = ""; mReceiverName = ""; }
		}

		cid = doc.getSenderId();
		if (cid != null) {
			mSenderId = fieldvalue[6] = cid.getEDIId();
			mSenderName = fieldvalue[7] = cid.getName();
			if (fieldvalue[7] == null) { fieldvalue[7] = ""; mSenderName = ""; }
		}

		// BINARY stays unless the document reports a non-null type string.
		fieldvalue[8] = "BINARY";
		mDocumentType = "BINARY";
		dt = doc.getType();
		if (dt != null) { if (dt.getType() != null) { mDocumentType = fieldvalue[8] = dt.getType(); } }

		// The name comes from the sender, the type, the millisecond timestamp and a sequence
		// number, so two documents of one millisecond get two files: sender "ABC", type "X12",
		// time 1000 and number 5 give "event_ABC_X12_1000_5.event". A missing sender puts "null"
		// in the name, and validation below then rejects the event because fieldvalue[6] is still
		// null.
		mMetaFileNameNoExt = "event_" + mSenderId + "_" + mDocumentType + "_" + mEventTime + "_" + CWCycloneFSEventConfig.getSeqNumber();
		mMetaFileName = mMetaFileNameNoExt + ".event";

		JavaConnectorUtil.traceWrite(
			5,
			traceprefix + "Creating the event meta-file: " + mMetaFileName);

		// Validate
		for (int i = 0; i <= 9; ++i) {
			// A null slot here comes from a missing original name, receiver or sender. The check
			// runs after the name is built but before any file is written.
			if (fieldvalue[i] == null) {
				ConnectorMessageUtil.logMsg(39011,
						6, traceprefix, mMetaFileFieldLabel[i], mUniqueId);
				throw new CWCyclonePersistEventFailException();
			}
		}		

			// Writer
		try {
			JavaConnectorUtil.traceWrite(
		    	5,
		    	traceprefix + "Persisting the document arrival event: " + mMetaFileName);

			// Written in the same layout as persistSplitEvent, so retrieveEvent reads both kinds
			// alike.
			BufferedWriter w =
				new BufferedWriter(new FileWriter(new File(mConfigObj.mMetaEventDir, mMetaFileName)));

			try {
			// Write data to the file
			for (int i = 0; i <= 9; ++i) {
				String msg = mMetaFileFieldLabelWrite[i] + fieldvalue[i];
				JavaConnectorUtil.traceWrite(
					5,
					traceprefix + "Persisting " + msg);
				w.write(msg);
				w.newLine();
			}
			} finally {
			// Close the file
			w.close();
			}

		} catch (IOException e) {
			ConnectorMessageUtil.logMsg(39001,
					7, traceprefix, mMetaFileName);
			throw new CWCyclonePersistEventFatalErrorException();
		};
	}

	/**
	 * Loads the meta-file named by mMetaFileName from the meta-event directory and sets every data
	 * field from it. Fields are assigned only after all ten keys are present and the time parses,
	 * so a failed call leaves them as they were.
	 */
	public void retrieveEvent(String traceprefix)
		throws CWCycloneRetrieveEventFailException, CWCycloneRetrieveEventFatalErrorException {

		Properties p = new Properties();

		String[] fieldvalue = new String[10];

		// Repeat calls on an already loaded instance return at once without touching the file.
		if (mRetrieved) { return; }

		if (mMetaFileName == null) {
			ConnectorMessageUtil.logMsg(39012,
					6, traceprefix);
			throw new CWCycloneRetrieveEventFailException();
		}

		JavaConnectorUtil.traceWrite(
			5,
			traceprefix + "Starting retrieval of event file: " + mMetaFileName);

		// Properties
		try {
			FileInputStream in =
				new FileInputStream(new File(mConfigObj.mMetaEventDir, mMetaFileName));
			try {
				// Properties.load turns the doubled backslashes of the Path line back into single
				// ones.
				p.load(in);
			} finally {
				in.close();
			}

			for (int i = 0; i <= 9; ++i) {
				fieldvalue[i] = p.getProperty(mMetaFileFieldLabel[i]);
				// A missing key aborts, with that key's label in the log.
				if (fieldvalue[i] == null) {
					ConnectorMessageUtil.logMsg(39009,
						6, traceprefix, mMetaFileName, mMetaFileFieldLabel[i]);
					throw new CWCycloneRetrieveEventFailException();
				}
				JavaConnectorUtil.traceWrite(
					5,
					traceprefix + "Retrieved " + mMetaFileFieldLabel[i] + " = " + fieldvalue[i]);
			}
				
			// All parameters are retrieved. Initialize the object's instance fields.
			mEventTime      = Long.parseLong(fieldvalue[0]);
			mControlId      = fieldvalue[1];
			mEventFileName  = fieldvalue[2];
			mEventFilePath  = fieldvalue[3];
			mReceiverId     = fieldvalue[4];
			mReceiverName   = fieldvalue[5];
			mSenderId       = fieldvalue[6];
			mSenderName     = fieldvalue[7];
			mDocumentType   = fieldvalue[8];
			mUniqueId       = fieldvalue[9];

		} catch (FileNotFoundException e) {
			// A missing meta-file gets its own message. This subclass is caught ahead of
			// IOException, which the compiler requires.
			ConnectorMessageUtil.logMsg(39013,
					6, traceprefix, mMetaFileName);
			throw new CWCycloneRetrieveEventFailException();
		} catch (IOException e) {
			ConnectorMessageUtil.logMsg(39008,
					6, traceprefix, mMetaFileName, e.getMessage());
			throw new CWCycloneRetrieveEventFailException();
		} catch (NumberFormatException e) {
			ConnectorMessageUtil.logMsg(39009,
					6, traceprefix, mMetaFileName, mMetaFileFieldLabel[0]);
			throw new CWCycloneRetrieveEventFailException();
		} catch (SecurityException e) {
			// Only a SecurityException is fatal here; every other failure is a plain retrieve
			// failure.
			ConnectorMessageUtil.logMsg(39014,
					6, traceprefix, mMetaFileName, e.getMessage());
			throw new CWCycloneRetrieveEventFatalErrorException();
		}

		mRetrieved = true;
	}

	/**
	 * Moves the in-progress meta-file into the archive directory as base plus .archive.
	 */
	public void archive(String traceprefix) throws CWCycloneArchiveEventFatalErrorException, CWCycloneArchiveEventFailException {

		String archiveFileName = mMetaFileNameNoExt + ".archive";

		JavaConnectorUtil.traceWrite(
			5,
			traceprefix + "Archiving event." +
			" Meta-file name: " + mMetaFileName +
			" Event-file name: " + mEventFilePath +
			" Renaming: " + mInprogFileName +
			" to " + archiveFileName);

		// Rename the file
		File src = new File(mConfigObj.mMetaEventDir, mInprogFileName);
		File dest = new File(mConfigObj.mArchiveEventDir, archiveFileName);

		// Archive the meta-event file
		try {
			// renameTo reports most failures by returning false, which becomes a plain failure;
			// only a SecurityException is fatal.
			if (!src.renameTo(dest)) {
				ConnectorMessageUtil.logMsg(39004,
						6, traceprefix, mMetaFileName, mEventFilePath);
				throw new CWCycloneArchiveEventFailException();
			}
		} catch (SecurityException e) {
			ConnectorMessageUtil.logMsg(39003,
					7, traceprefix, mMetaFileName, mEventFilePath, e.getMessage());
			throw new CWCycloneArchiveEventFatalErrorException();
		};
	}

	/**
	 * Deletes the in-progress meta-file from the meta-event directory. Unlike the rename methods,
	 * both a false result and a SecurityException give the same failure exception.
	 */
	public void delete(String traceprefix) throws CWCycloneDeleteEventFailException {

		JavaConnectorUtil.traceWrite(
			5,
			"Deleting in-progress file: " + mInprogFileName +
			" Event File name: " + mMetaFileName);

		// Delete the file
		File f = new File(mConfigObj.mMetaEventDir, mInprogFileName);

		try {
			if (!f.delete()) {
				ConnectorMessageUtil.logMsg(39007,
						6, traceprefix, mMetaFileName, mEventFilePath);
				throw new CWCycloneDeleteEventFailException();
			}
		} catch (SecurityException e) {
			ConnectorMessageUtil.logMsg(39006,
					6, traceprefix, mMetaFileName, mEventFilePath, e.getMessage());
			throw new CWCycloneDeleteEventFailException();
		}
	}

	/**
	 * Renames the meta-file to base plus .inprogress within the meta-event directory, so
	 * event_ABC_X12_1000_5.event becomes event_ABC_X12_1000_5.inprogress. The later archive, mark
	 * and delete calls find the file by that new name.
	 */
	public void markInprogress(String traceprefix)
		throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {

		mInprogFileName = mMetaFileNameNoExt + ".inprogress";
			
		JavaConnectorUtil.traceWrite(5,
			traceprefix + "Marking the event as inprogress." +
			" Meta-file name: " + mMetaFileName +
			" Event-file name: " + mEventFilePath +
			" Renaming : " + mMetaFileName +
			" to " + mInprogFileName);
		
		// Rename the file
		File src = new File(mConfigObj.mMetaEventDir, mMetaFileName);
		File dest = new File(mConfigObj.mMetaEventDir, mInprogFileName);
	
		// Mark the meta-event file as in progress
		try {
			if (!src.renameTo(dest)) {
				ConnectorMessageUtil.logMsg(39004,
						6, traceprefix, "in progress", mMetaFileName, mEventFilePath);
				throw new CWCycloneMarkEventFailException();
			}
		} catch (SecurityException e) {
			ConnectorMessageUtil.logMsg(39002,
				6, traceprefix, "in progress", mMetaFileName, mEventFilePath, e.getMessage());
			throw new CWCycloneMarkEventFatalErrorException();
		};
	}

	/**
	 * Moves the in-progress file into the archive directory as base plus .unsubscribed. The
	 * extension alone tells this outcome apart from archive, fail and partial.
	 */
	public void markUnsubscribed(String traceprefix)
		throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {

		String archiveFileName = mMetaFileNameNoExt + ".unsubscribed";
			
		JavaConnectorUtil.traceWrite(5,
			traceprefix + "Marking the event as unsubscribed." +
			" Meta-file name: " + mMetaFileName +
			" Event-file name: " + mEventFilePath +
			" Renaming : " + mInprogFileName +
			" to " + archiveFileName);
		
		// Rename the file
		File src = new File(mConfigObj.mMetaEventDir, mInprogFileName);
		File dest = new File(mConfigObj.mArchiveEventDir, archiveFileName);
	
		// Archive the meta-event file
		try {
			if (!src.renameTo(dest)) {
				ConnectorMessageUtil.logMsg(39004,
						6, traceprefix, "unsubscribed", mMetaFileName, mEventFilePath);
				throw new CWCycloneMarkEventFailException();
			}
		} catch (SecurityException e) {
			ConnectorMessageUtil.logMsg(39002,
				6, traceprefix, "unsubscribed", mMetaFileName, mEventFilePath, e.getMessage());
			throw new CWCycloneMarkEventFatalErrorException();
		};
	}

	/**
	 * The same move as markUnsubscribed, with the .fail extension.
	 */
	public void markFail(String traceprefix)
		throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {

		String archiveFileName = mMetaFileNameNoExt + ".fail";
			
		JavaConnectorUtil.traceWrite(5,
			traceprefix + "Marking the event as failed." +
			" Meta-file name: " + mMetaFileName +
			" Event-file name: " + mEventFilePath +
			" Renaming : " + mInprogFileName +
			" to " + archiveFileName);
		
		// Rename the file
		File src = new File(mConfigObj.mMetaEventDir, mInprogFileName);
		File dest = new File(mConfigObj.mArchiveEventDir, archiveFileName);
	
		// Archive the meta-event file
		try {
			if (!src.renameTo(dest)) {
				ConnectorMessageUtil.logMsg(39004,
						6, traceprefix, "failed", mMetaFileName, mEventFilePath);
				throw new CWCycloneMarkEventFailException();
			}
		} catch (SecurityException e) {
			ConnectorMessageUtil.logMsg(39002,
				6, traceprefix, "failed", mMetaFileName, mEventFilePath, e.getMessage());
			throw new CWCycloneMarkEventFatalErrorException();
		};
	}

	/**
	 * The same move into the archive directory, with the .partial extension.
	 */
	public void markPartial(String traceprefix)
		throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {

		String archiveFileName = mMetaFileNameNoExt + ".partial";
			
		JavaConnectorUtil.traceWrite(5,
			traceprefix + "Marking the event as inprogress." +
			" Meta-file name: " + mMetaFileName +
			" Event-file name: " + mEventFilePath +
			" Renaming : " + mMetaFileName +
			" to " + mInprogFileName);
		
		// Rename the file
		File src = new File(mConfigObj.mMetaEventDir, mInprogFileName);
		File dest = new File(mConfigObj.mArchiveEventDir, archiveFileName);
	
		// Archive the meta-event file
		try {
			if (!src.renameTo(dest)) {
				ConnectorMessageUtil.logMsg(39004,
						6, traceprefix, "partial", mMetaFileName, mEventFilePath);
				throw new CWCycloneMarkEventFailException();
			}
		} catch (SecurityException e) {
			ConnectorMessageUtil.logMsg(39002,
				6, traceprefix, "in progress", mMetaFileName, mEventFilePath, e.getMessage());
			throw new CWCycloneMarkEventFatalErrorException();
		};
	}

	/**
	 * Maps the document type, ignoring case, to one of three lookups keyed by sender id. EDI, X12
	 * and EDIFACT share the EDI lookup, so type x12 from sender ABC asks getEDIMimeType for ABC.
	 * Any other type, or a lookup returning null, fails. mDocumentType must already be set by
	 * persist, persistSplitEvent or retrieveEvent.
	 */
	public String getMimeType(String traceprefix)
		throws CWCycloneProcessEventFailException {

		String mimetype = null;

		if (mDocumentType.compareToIgnoreCase("EDI") == 0 ||
			mDocumentType.compareToIgnoreCase("X12") == 0 ||
			mDocumentType.compareToIgnoreCase("EDIFACT") == 0 ) {
			mimetype = mConfigObj.mDataHandlerLookup.getEDIMimeType(traceprefix, mSenderId);
		} else if (mDocumentType.compareToIgnoreCase("XML") == 0) {
			mimetype = mConfigObj.mDataHandlerLookup.getXMLMimeType(traceprefix, mSenderId);
		} else if (mDocumentType.compareToIgnoreCase("BINARY") == 0) {
			mimetype = mConfigObj.mDataHandlerLookup.getBinaryMimeType(traceprefix, mSenderId);
		}

		if (mimetype == null) {
			ConnectorMessageUtil.logMsg(39016,
					6, traceprefix,
					mSenderId, mEventFilePath, mMetaFileName, mUniqueId);
			throw new CWCycloneProcessEventFailException();
		}

		JavaConnectorUtil.traceWrite(
			5,
			traceprefix + "Using mime type: " + mimetype +
			" for the Cyclone document type: " + mDocumentType);

		return mimetype;
	}

	/**
	 * Checks the sender and picks the mime type the same way getMimeType does. It then reads the
	 * whole document file and asks a DataHandler for that mime type to build the business object,
	 * filling in a verb if none came back.
	 */
	public BusinessObjectInterface processEvent(String traceprefix) throws CWCycloneProcessEventFailException {

		BusinessObjectInterface bo = null;
		String mimetype = null;
		InputStreamReader fr = null;
		BufferedReader br = null;

		JavaConnectorUtil.traceWrite(
			5,
			traceprefix + "Processing cyclone event." 
		    + " UniqueId: " + mUniqueId + " Meta-File name: " + mMetaFileName
		    + " Event-file name: " + mEventFilePath );

		// Find mime type

		if (mSenderId == null) {
		    // The sender id is checked first because every lookup below is keyed on it.
		    ConnectorMessageUtil.logMsg(
				39017, 6, traceprefix,
				mMetaFileFieldLabel[6], mEventFilePath, mMetaFileName, mUniqueId);
			throw new CWCycloneProcessEventFailException();		
		}

		if (mDocumentType.compareToIgnoreCase("EDI") == 0 ||
			mDocumentType.compareToIgnoreCase("X12") == 0 ||
			mDocumentType.compareToIgnoreCase("EDIFACT") == 0 ) {
			mimetype = mConfigObj.mDataHandlerLookup.getEDIMimeType(traceprefix, mSenderId);
		} else if (mDocumentType.compareToIgnoreCase("XML") == 0) {
			mimetype = mConfigObj.mDataHandlerLookup.getXMLMimeType(traceprefix, mSenderId);
		} else if (mDocumentType.compareToIgnoreCase("BINARY") == 0) {
			mimetype = mConfigObj.mDataHandlerLookup.getBinaryMimeType(traceprefix, mSenderId);
		}

		if (mimetype == null) {
			ConnectorMessageUtil.logMsg(39016,
					6, traceprefix, mSenderId, mEventFilePath, mMetaFileName, mUniqueId);
			throw new CWCycloneProcessEventFailException();
		}

		JavaConnectorUtil.traceWrite(
			5,
			traceprefix + "Using mime type: " + mimetype +
			" for the Cyclone document type: " + mDocumentType);

		try {
			try {
				// Read the input file into a string, and populate BO structure using DataHandler.
				String s = null;
				String filereadstr = "";
				char cbuf[] = new char[1024];
				int off = 0;
				int len = 1024;
				int nread = 0;

				// The handler is created before the file is opened, so a handler failure comes
				// before any reading.
				DataHandler dh = DataHandler.createHandler(null, mimetype, null);
			
				fr = new FileReader(mEventFilePath);
				br = new BufferedReader(fr);
				
				// read returns -1 at end of file, which ends the loop. off stays 0, so each pass
				// refills the buffer from its start, and only the first nread chars are appended.
				while ((nread = br.read(cbuf, off, len)) > 0) {
					s = String.valueOf(cbuf, 0, nread);
					filereadstr += s;
				}

				// The whole document goes to the handler as one string, so memory use grows with
				// the file size.
				bo = dh.getBO(filereadstr, null);

				if (bo != null) {
					// A null or empty verb is replaced by the DefaultVerb connector property, or
					// by Create when that property is unset or empty.
					if (bo.getVerb() == null || "".equals(bo.getVerb())) {
						// Default verb not set. Set the default Verb.
						String defverb = JavaConnectorUtil.getConfigProp("DefaultVerb");
						if ((defverb != null) && !"".equals(defverb)) {
							JavaConnectorUtil.traceWrite(5,
								traceprefix + "DataHandler returned BO with Verb not set." +
								" Setting verb to the default specified in connector property DefaultVerb:" +
								defverb);
							bo.setVerb(defverb);
						} else {
							// Default verb is not set. Set the verb to Create.
							JavaConnectorUtil.traceWrite(5,
								traceprefix + "DataHandler returned BO with Verb not set and there is no default verb specified in the connector properties." +
								" Setting verb to create");
							bo.setVerb("Create");
						}
					}
			
					// The trace-level check avoids building the dump string when level 5 tracing
					// is off.
					if (JavaConnectorUtil.isTraceEnabled(5)) {
							JavaConnectorUtil.traceWrite(
							5,
							traceprefix + "DataHandler returned the business object: " + bo.dump());
					}
				} else {
					ConnectorMessageUtil.logMsg(39019,
							6, traceprefix, mimetype, mEventFilePath, mMetaFileName, mUniqueId);
					throw new CWCycloneProcessEventFailException();
				}

			}
			catch (FileNotFoundException e) {
				// A missing document file gets its own message. Every other exception, including
				// failures inside the handler, is logged with its message and turned into a plain
				// failure.
				ConnectorMessageUtil.logMsg(39015,
					6, traceprefix, mEventFilePath, mMetaFileName, mUniqueId);
				throw new CWCycloneProcessEventFailException();
			}
			catch (Exception e) {
				ConnectorMessageUtil.logMsg(39018,
					6, traceprefix, mimetype, mEventFilePath, mMetaFileName, mUniqueId, e.getMessage());
					throw new CWCycloneProcessEventFailException();
			}
		} finally {
		    // br is closed first. An IOException while closing becomes a failure that replaces any
		    // exception already leaving the try.
		    try {
				if (br != null) br.close();
				if (fr != null) fr.close();
			} catch (IOException ex) {
				ConnectorMessageUtil.logMsg(39021, 
					6, traceprefix, mEventFilePath, mMetaFileName, mUniqueId, ex.getMessage());
				throw new CWCycloneProcessEventFailException();
			}
		}

		return bo;
	}

	public long   getEventTime()      { return mEventTime;       }
	public String getControlId()      { return mControlId;       }
	/**
	 * Returns the path with backslashes doubled, the form written to the meta-file, not the raw
	 * mEventFilePath.
	 */
	public String getDocPath()        { return getPathString(mEventFilePath);   }
	public String getSenderId()       { return mSenderId;        }
	public String getSenderName()     { return mSenderName;      }
	public String getReceiverId()     { return mReceiverId;      }
	public String getReceiverName()   { return mReceiverName;    }
	public String getDocumentType()   { return mDocumentType;    }
	public String getUniqueId()       { return mUniqueId;        }
	public String getMetaFileName()   { return mMetaFileName;    }
	public String getMetaFileNameNoExt() { return mMetaFileNameNoExt; }
	public String getEventFileName()  { return mEventFileName; }
}
