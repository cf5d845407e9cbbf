package com.valredor.connectors.TPI.utility;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataSplitter.Exceptions.PersisterException;
import com.valredor.DataSplitter.Exceptions.SplitterClassNotFoundException;
import com.valredor.DataSplitter.Exceptions.SplitterException;
import com.valredor.DataSplitter.Exceptions.SplitterMONotFoundException;
import com.valredor.DataSplitter.FilePersister;
import com.valredor.DataSplitter.FilePersisterConfig;
import com.valredor.DataSplitter.Persister;
import com.valredor.DataSplitter.Splitter;
import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneProcessEventFailException;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.util.Vector;

/**
 * Each instance of this class will be used to store the event information.
 * The following information will be stored in each instance of this class.
 * The meta-event-file.
 * The data event file.
 * Array of split events (if splitting turned on)
 * This class will split the event and persist the split part if documentsplitter is
 * on.
 * This class wraps a CWCycloneBaseEvent object. The constructor of this class expects an object of type
 * CWCycloneBaseEvent. Each CWCycloneFSEventBin instance can have either one or more CWCycloneFSEvent objects accosicated with it.
 * 
 */
public class CWCycloneFSEventBin {

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	// This is the event that will be used to inidicate error
	// in Cyclone,like MO not found or mime-type not found.
	// All the information will be available here.
	// If splitter is not turned on or splitting fails then
	// wrap up the originalEvent BO and sent it. It should be in
	// CWCycloneFSEvent format if the original event was FS or it should
	// be in CWCycloneServerEvent format if it was from DIH.
	private CWCycloneBaseEvent mOriginalEvent;

	// Array of events from Splitter for a document. Events are
	// in CWCycloneFSEvent format
	private CWCycloneFSEvent[] mSplitEventArray;

	// This counter will keep track of the next event to be sent
	// in the array.
	private int mNextEvent = -1;

	// Current BO that has to be delivered to the connector framework
	private BusinessObjectInterface mCurrentBO;

	// archive flag set for the current event.
	private int mCurrentArchiveFlag = ARCHIVESUCCESS;

	// This is marker for Ditributed Document Splitter 
	private boolean mSplitterCalled = false;

	// This counter has count of how many number of split events
	// are supposed to be there.
	private int mEventCounter = -1;

	// Persister object that will keep track of all the persisted
	// split files. Should be used to perform all operatrions on
	// archive and split entries.
	private Persister mDocPersister;

	// This is persister config object
	private FilePersisterConfig mPersisterConfigObj;

	private int mFailCounter = 0;


	private static int ARCHIVEFAIL = -1;
	private static int ARCHIVEPARTIAL = 0;
	private static int ARCHIVESUCCESS = 1;
	private static int ARCHIVEUNSUBSCRIBED = 2;

	private static CWCycloneFSEventConfig mConfigObj;
	//ConnectorAgent 
	private static ConnectorAgent mConnectorAgent;
	// Number of delivery attempts while waiting for the controller to become active.
	private int countTryCount=1;
	/**
	 * The agent is shared by all bins, and deliverCurrentBO casts it to ConnectorBase.
	 */
	public static void setConnectorAgent(ConnectorAgent mConnectorAgent) {
		CWCycloneFSEventBin.mConnectorAgent = mConnectorAgent;
	}

	/**
	 *  Default consructor for this class.
	 */
	public CWCycloneFSEventBin() {

		mOriginalEvent = null;
		mSplitEventArray = null;

		// populate the persister configuration object
		mPersisterConfigObj = new FilePersisterConfig();
		// setFSEventConfig must run before any bin is built, because both constructors read the
		// static config and would throw NullPointerException without it.
		mPersisterConfigObj.setOutputDirectory(mConfigObj.mSplitDataDir);
		mPersisterConfigObj.setOutputSuffix(mConfigObj.mSplitFilesSuffix);
		mPersisterConfigObj.setArchivedDirectory(mConfigObj.mArchiveSplitDataDir);
		// We will set the input data source in this object later.
	}

	/**
	 *  * Constructor that expectes an event in CWCycloneBaseEvent format .
	 * 
	 *  @param  aOriginalEvent  the event to be wrapped up by this class.
	 */
	public CWCycloneFSEventBin(CWCycloneBaseEvent  aOriginalEvent)  {

		mOriginalEvent = aOriginalEvent;
		mSplitEventArray = null;

		// populate the persister configuration object
		mPersisterConfigObj = new FilePersisterConfig();
		mPersisterConfigObj.setOutputDirectory(mConfigObj.mSplitDataDir);
		mPersisterConfigObj.setOutputSuffix(mConfigObj.mSplitFilesSuffix);
		mPersisterConfigObj.setArchivedDirectory(mConfigObj.mArchiveSplitDataDir);
		// We will set the input data source in this object later.
	}

	/**
	 * Splitting was already done elsewhere, so mSplitterCalled is set to keep splitAndPersist from
	 * splitting again. For example, 3 ok, 1 warning and 2 failed give mEventCounter 6 and
	 * mFailCounter 2, which archiveBin later turns into a partial archive.
	 */
	public void setSplitEventCounters(int okeventcounter, int warningeventcounter, int faileventcounter) {
		mEventCounter = okeventcounter + warningeventcounter + faileventcounter;
		mFailCounter = faileventcounter;
		if (mEventCounter>0) {
			mSplitterCalled = true;
			mDocPersister = new FilePersister(mPersisterConfigObj);
		}
	}

	// prarameter prettyPrefix - a string prefix for log messages
	public void splitAndPersist(String prettyPrefix) throws CWCycloneEventFailException, CWCycloneEventFatalErrorException {

		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventConfig.splitAndPersist()");

		// If splitting is not allowed for this event then
		// don't even try to split the event BO.
		if (!mOriginalEvent.mSplitterAllowed)
			return;

		// The flag is set before splitting starts, so a failed split is never retried on the same
		// bin.
		if (mSplitterCalled)
			return;
		else
			mSplitterCalled = true;

		CWCycloneFSEvent cycloneFSEvent = null;
		Vector splitFileList = new Vector();
		String errorString = null;

		if (mOriginalEvent instanceof CWCycloneFSEvent) {
			cycloneFSEvent = (CWCycloneFSEvent)mOriginalEvent;
		} else if (mOriginalEvent instanceof CWCycloneServerEvent) {
			// Server events are not split.
			return;
		}

		String mimeType = cycloneFSEvent.getMimeType(prettyPrefix);

		try {
			// set the persister configuration values
			mPersisterConfigObj.setInputDataSource(mOriginalEvent.getEventFilePath());
			// Create the Splitter oject for the mime type
			// TODO: SplitterConfig to be passed as null for now. Will we get the config object from QueryColumn?????
			// TODO: What if the mimetype is not present in the config file????
			Splitter docSplitter = Splitter.createSplitter(null, mimeType);
			// The input data source has to be set on the config before this persister is built
			// from it.
			mDocPersister = new FilePersister(mPersisterConfigObj);
			// Now call the Splitter for the document payload.
			docSplitter.doSplit(splitFileList, mDocPersister);

			// Need to create the array of events now.
			mSplitEventArray = new CWCycloneFSEvent[splitFileList.size()];
			for (int eventIterator = 0; eventIterator < splitFileList.size(); eventIterator++) {
				CWCycloneFSEvent fsEvent = new CWCycloneFSEvent();
				mSplitEventArray[eventIterator] = fsEvent;
				// Split entries get the configured suffix plus a 1-based index, so with suffix
				// "_s" the third file uses "_s3".
				fsEvent.persistSplitEvent(cycloneFSEvent, (String) splitFileList.elementAt(eventIterator), mConfigObj.mSplitFilesSuffix+(eventIterator+1), prettyPrefix); 
			}
			// This replaces any count from setSplitEventCounters with the actual number of split
			// files.
			mEventCounter = mSplitEventArray.length;
		} catch (SplitterMONotFoundException splitterMONotFound) {
			// Writing this in the trace log for now.
			JavaConnectorUtil.traceWrite(5,prettyPrefix+"No splitter specified for mime-type: "+mimeType +
					" The document: " + 
					mOriginalEvent.getEventFilePath() +
					" Meta event file: " +
					mOriginalEvent.getMetaFileName() +
					" will not be splitted."); 
			// mEventCounter stays -1 and no array is built, so processNextEvent handles the
			// original event once, unsplit.
			return;
		} catch (SplitterClassNotFoundException splitClsNotFound) {
			// Just log the exception message and archive the entry
			// with ERROR.
			ConnectorMessageUtil.logMsg(41000, 6, 
					prettyPrefix, mimeType,
					mOriginalEvent.getEventFilePath(), mOriginalEvent.getMetaFileName(), 
					splitClsNotFound.getMessage());
			mCurrentArchiveFlag = ARCHIVEFAIL;
			archiveBin(prettyPrefix);
			throw new CWCycloneEventFailException();
		} catch (SplitterException e) {
			// TODO: To change the following msg as per the new code. If failure
			//      handling is error then writefailed with failure msg and throw CWCycloneEventFailException.
			//       if warning ignore problem and dont throw exception.Write to logonly
			errorString = (e.getMessage() != null) ? e.getMessage() : e.toString();
		} catch (PersisterException e) {
			// TODO: To change the following msg as per the new code. If failure
			//      handling is error then writefailed with failure msg and throw CWCycloneEventFailException
			//       if warning ignore problem and dont throw exception.WRite to logonly
			errorString = (e.getMessage() != null) ? e.getMessage() : e.toString();
		} catch (Exception e) {
			errorString = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}
		if (errorString != null) {
			ConnectorMessageUtil.logMsg(41001, 6, 
					prettyPrefix, mOriginalEvent.getEventFilePath(), mOriginalEvent.getMetaFileName(), errorString);
			mSplitEventArray = null;
			mCurrentArchiveFlag = ARCHIVEFAIL;
			archiveBin(prettyPrefix);
			throw new CWCycloneEventFailException();
		}
	}


	/**
	 * Returns true once for an unsplit event, or once for each split entry in order, and false
	 * after that. A bin whose splitter ran but produced no array returns false at once.
	 */
	public boolean processNextEvent(String prettyPrefix) throws CWCycloneEventFailException, 
	CWCycloneEventFatalErrorException {
		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventBin.processNextEvent()");
		CWCycloneBaseEvent cycloneEvent = null;

		if (mOriginalEvent instanceof CWCycloneFSEvent) {
			cycloneEvent = (CWCycloneFSEvent)mOriginalEvent;
		} else if (mOriginalEvent instanceof CWCycloneServerEvent) {
			cycloneEvent = (CWCycloneServerEvent)mOriginalEvent;
		}

		// mNextEvent starts with -1 so increase the pointer every time !
		// once mNextEvent becomes greater than the lenght of the array
		// then return false to mean that there are no more elements.
		mNextEvent++;

		// First determine if this is a actual split event or not.
		if (mSplitEventArray == null) {
			// if the mSplitEventArray is null then either splitter was not called
			// or splitter was called and it failed. 
			if (mEventCounter>0) {
				// This means that splitter failed and the entries have already been archived.
				// So return false to end the processing of this event bin.
				return false;
			} else {
				// This means its a normal event whose splitter was not called;
				// it is processed only once.
				if (mNextEvent != 0) {
					// This means the event has been processed already.
					return false;
				}
			}
		} else if (mNextEvent >= mSplitEventArray.length) {
			//processing is already done for this event. return false.
			return false;
		} else {
			// Only split entries get their own in-progress mark and a reset of the flag to
			// success. An unsplit event keeps whatever flag it already has.
			cycloneEvent = mSplitEventArray[mNextEvent];
			// Before processing a split entry we should first make it int-process
			try {
				cycloneEvent.markInprogress(prettyPrefix);
			} catch (CWCycloneEventFailException cfex) {
				// If MarkInprogress of a split entry fails then
				// archive the event and flag an error.
				mCurrentArchiveFlag = ARCHIVEFAIL;
				mFailCounter++;
				archiveEvent(prettyPrefix);
				throw cfex;
			}
			mCurrentArchiveFlag = ARCHIVESUCCESS;

		}
		try
		{
			mCurrentBO = cycloneEvent.processEvent(prettyPrefix);
		}
		catch(CWCycloneProcessEventFailException cfex) 
		{
			mCurrentArchiveFlag = ARCHIVEFAIL;
			mFailCounter++;
			// Only a split entry is archived here. An unsplit original is left for archiveBin.
			if (mSplitEventArray != null)
			archiveEvent(prettyPrefix);
			throw cfex;
		}
		return true;

	}



	/**
	 * Delivers the current business object to the connector framework,
	 * waiting for the controller to become active if needed.
	 */
	public void deliverCurrentBO(String prettyPrefix,String callerName) throws CWCycloneEventFailException, 
	CWCycloneEventFatalErrorException {
		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventBin.deliverCurrentBO()"+"for "+countTryCount+"  time");
		// This is cleared on every call, so it only reflects the most recent delivery.
		mConnectorAgent.mControllerPrevFoundInActive=false;
		if (mCurrentBO == null) 
		return;

		CWCycloneFSEvent cycloneFSEvent = null;
		CWCycloneServerEvent cycloneServerEvent = null;
		if (mOriginalEvent instanceof CWCycloneFSEvent) {
			cycloneFSEvent = (CWCycloneFSEvent)mOriginalEvent;
		} else if (mOriginalEvent instanceof CWCycloneServerEvent) {
			cycloneServerEvent = (CWCycloneServerEvent)mOriginalEvent;
		}
		// Get the corresponding cycloneEvent to be used for logging.
		CWCycloneBaseEvent logCycloneEvent;
		if (mSplitEventArray != null)
		logCycloneEvent = mSplitEventArray[mNextEvent];
		else 
		logCycloneEvent = mOriginalEvent;

		// before delivering the event check if it is subscribed for.
		if (!((ConnectorBase)mConnectorAgent).isSubscribed(mCurrentBO.getName(),mCurrentBO.getVerb())) {
			ConnectorMessageUtil.logMsg(32003, 6, 
					prettyPrefix,
					mCurrentBO.getName(),
					mCurrentBO.getVerb(),
					logCycloneEvent.getMetaFileName(),
					logCycloneEvent.getEventFilePath(),
					logCycloneEvent.getUniqueId()); 
			// A BO nobody subscribes to counts toward mFailCounter, so archiveBin can mark the
			// original partial or failed.
			mCurrentArchiveFlag = ARCHIVEUNSUBSCRIBED;
			mFailCounter++;
			if (mSplitEventArray != null)
			archiveEvent(prettyPrefix);
			return;
		}
		int retValue = ((ConnectorBase)mConnectorAgent).gotApplEvent(mCurrentBO);

		// A return of 0 means the BO was delivered and the split entry keeps its success flag.
		if (retValue == 0){
			return;
		}
		//ofcourse the controller is not active
		// Or may be some other problem , we will try to change the state of the controller from the poll man only 
		if(callerName.equals("CWPollManager") && retValue == -9){
			// this may not be true,in the polling mode with
			//no objects in the active state
			mConnectorAgent.mControllerPrevFoundInActive=true;
			// The poll manager handles an inactive controller itself. Nothing is counted or
			// archived, so the same BO can be delivered again later.
			return;
		}

		// countTryCount belongs to the bin and is never reset, so the wait count limits retries
		// for the whole bin, not for each call. With a wait count of "3" and a wait of "5000", at
		// most 3 more tries are made, 5 seconds apart (Thread.sleep takes milliseconds). A
		// shutdown stops the waiting early.
		while(	retValue==-9  && !mConnectorAgent.getShutdownFlag() && countTryCount <= Integer.parseInt(mConfigObj.mControllerWaitCount)){
				JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Controller is not active "+" waiting for controller to become active for "+countTryCount +" times");
				long timeToSleep = Long.parseLong(mConfigObj.mWaitForController);
				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {
					// An interrupt is only logged and the loop goes on. The thread's interrupt
					// status has been cleared by Thread.sleep.
					JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Interrupted while waiting for connector to start!"+e.getMessage());
				}
				retValue = ((ConnectorBase)mConnectorAgent).gotApplEvent(mCurrentBO);
				countTryCount++;
		}
		// Only -1 and -9 are counted as failures. Any other nonzero return is neither counted nor
		// archived.
		if(retValue==-1 || retValue==-9) {
			ConnectorMessageUtil.logMsg(32004, 6, 
					prettyPrefix,
					mCurrentBO.getName(),
					mCurrentBO.getVerb(),
					logCycloneEvent.getMetaFileName(),
					logCycloneEvent.getEventFilePath(),
					logCycloneEvent.getUniqueId()); 
			mCurrentArchiveFlag = ARCHIVEFAIL;
			mFailCounter++;
			if (mSplitEventArray != null)
			archiveEvent(prettyPrefix);
		}
	}

	public CWCycloneBaseEvent getOriginalEvent() { 
		return mOriginalEvent; 
	}

	public String getUniqueId() {
		return mOriginalEvent.getUniqueId();
	}


	/**
	 * A fail exception archives the whole bin before it is rethrown. A fatal exception only sets
	 * the flag and leaves the files where they are.
	 */
	public void markInprogress(String prettyPrefix) throws CWCycloneEventFailException, CWCycloneEventFatalErrorException {
		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventBin.markInprogress()");
		try {
			mOriginalEvent.markInprogress(prettyPrefix);
		} catch (CWCycloneEventFailException cfex) {
			mCurrentArchiveFlag = ARCHIVEFAIL;
			archiveBin(prettyPrefix);
			throw cfex;
		} catch (CWCycloneEventFatalErrorException cfex) {
			mCurrentArchiveFlag = ARCHIVEFAIL;
			throw cfex;
		}
	}


	//We should get both whether the split bin is archived and in which state it was !!
	private void archive(CWCycloneBaseEvent cycloneEvent, int eventStatus, String prettyPrefix)
	throws CWCycloneEventFailException, CWCycloneEventFatalErrorException {
		// With archiving off, the event is deleted whatever its status. A status outside the four
		// constants does nothing.
		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventBin.archive()");
		// Check and see if archive is false.
		if (!mConfigObj.mArchive) {
			cycloneEvent.delete(prettyPrefix);
			return;
		}

		if (eventStatus == ARCHIVESUCCESS) {
			cycloneEvent.archive(prettyPrefix);
		} else if (eventStatus == ARCHIVEPARTIAL) {
			cycloneEvent.markPartial(prettyPrefix);
		} else if (eventStatus == ARCHIVEFAIL) {
			cycloneEvent.markFail(prettyPrefix);
		} else if (eventStatus == ARCHIVEUNSUBSCRIBED) {
			cycloneEvent.markUnsubscribed(prettyPrefix);
		}
	}

	/**
	 * This does nothing for unsplit events. It acts on the split entry at mNextEvent.
	 */
	public void archiveEvent(String prettyPrefix) throws CWCycloneEventFailException, CWCycloneEventFatalErrorException {
		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventBin.archiveEvent");

		if (mSplitEventArray == null)
		return;

		if ((mNextEvent < 0) || (mNextEvent >= mSplitEventArray.length)) {
			// Index out of range; no split datafile to archive through the persister.
		} else {
			// Here archive the datafile corresponding to the entry using the corresponding
			// persisterObject
			try {
				if (mConfigObj.mSplitArchive) {
					JavaConnectorUtil.traceWrite(5,"Archiving split datafile: "+ mSplitEventArray[mNextEvent].getEventFilePath() +
							" split meta file: "+ mSplitEventArray[mNextEvent].getMetaFileName());
					mDocPersister.archive(mSplitEventArray[mNextEvent].getEventFilePath());
				}
			} catch (PersisterException e) {
				ConnectorMessageUtil.logMsg(41003, 6, 
						prettyPrefix,
						mSplitEventArray[mNextEvent].getEventFileName(),
						mOriginalEvent.getEventFilePath(),
						mSplitEventArray[mNextEvent].getMetaFileName(),
						e.getMessage());
				// A status that is already failed or unsubscribed has been counted, so it is kept
				// and not counted twice.
				if (mCurrentArchiveFlag == ARCHIVESUCCESS) {
					mFailCounter++;
					mCurrentArchiveFlag = ARCHIVEFAIL;
				}
				// The meta entry is still marked before the exception goes out, so it is not left
				// in progress.
				archive(mSplitEventArray[mNextEvent], mCurrentArchiveFlag,prettyPrefix);
				throw new CWCycloneEventFailException();
			}
		}
		// Now really archive the split meta entry.
		archive(mSplitEventArray[mNextEvent], mCurrentArchiveFlag,prettyPrefix);
	}

	/**
	 * The original's final state comes from the counters. With 6 events, 0 failed means success, 2
	 * failed means partial, and 6 failed means fail. Zero split files give 0 of 0, which takes the
	 * fail branch because that test comes first.
	 */
	public void archiveBin(String prettyPrefix) throws CWCycloneEventFailException, CWCycloneEventFatalErrorException {
		JavaConnectorUtil.traceWrite(5,prettyPrefix+ "Entering CWCycloneFSEventBin.archiveBin()");

		CWCycloneBaseEvent cycloneEvent = null;
		if (mOriginalEvent instanceof CWCycloneFSEvent) {
			cycloneEvent = (CWCycloneFSEvent)mOriginalEvent;
		} else if (mOriginalEvent instanceof CWCycloneServerEvent) {
			cycloneEvent = (CWCycloneServerEvent)mOriginalEvent;
		}
		// No split happened, so the current flag decides what happens to the original.
		if (mSplitEventArray == null && mEventCounter<=0) {
			// this should be called only in case of errors.
			archive(cycloneEvent, mCurrentArchiveFlag,prettyPrefix);
		} else if (mFailCounter == mEventCounter) {
			archive(cycloneEvent, ARCHIVEFAIL,prettyPrefix);
		} else if (mFailCounter == 0) {
			archive(cycloneEvent, ARCHIVESUCCESS,prettyPrefix);
		} else if (mFailCounter < mEventCounter) {
			archive(cycloneEvent, ARCHIVEPARTIAL,prettyPrefix);
		}
	}

	//   Getter and setter functions
	public CWCycloneFSEvent[] getSplitEventArray() {
		return mSplitEventArray;
	}

	public static void setFSEventConfig(CWCycloneFSEventConfig anFSEventConfig) {
		mConfigObj = anFSEventConfig;
	}

	public void setOriginalEvent(CWCycloneFSEvent mOriginalEvent) {
		this.mOriginalEvent = mOriginalEvent;
	}


	public void setSplitEventArray(CWCycloneFSEvent[] cycloneFSEvents) {
		mSplitEventArray = cycloneFSEvents;
	}

}
