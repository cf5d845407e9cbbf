package com.valredor.connectors.TPI;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataSplitter.Exceptions.PersisterException;
import com.valredor.DataSplitter.Exceptions.SplitterClassNotFoundException;
import com.valredor.DataSplitter.Exceptions.SplitterMONotFoundException;
import com.valredor.DataSplitter.FilePersister;
import com.valredor.DataSplitter.FilePersisterConfig;
import com.valredor.DataSplitter.Persister;
import com.valredor.DataSplitter.Splitter;
import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventListFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventLoadFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFailException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.TPI.exceptions.PollFailException;
import com.valredor.connectors.TPI.exceptions.RecoverFailonStartupException;
import com.valredor.connectors.TPI.exceptions.RecoverFatalErrorException;
import com.valredor.connectors.TPI.utility.CWCycloneEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventBin;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventConfig;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventManager;
import com.valredor.connectors.TPI.utility.CWDocMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;
import java.util.Vector;

/**
 * Drains the document mailbox for one poll. Each bin is either split into split events that go to
 * the connector one at a time, or its original document is sent as a single business object. The
 * original is then archived, failed, marked partial or deleted.
 */
public class CWPollManager {
	
	private ConnectorAgent mConnectorAgent;
	private CWDocMailBox mDocMailBox;
	private Splitter splitter = null;
	private Persister persist = null;

	private CWCycloneFSEventConfig mPollConfig;
    
	/**
	 * Outcome codes for an event. PROCESSEVENT leaves the event as it is, and FAILPOLL ends the
	 * poll loop.
	 */
	private final int PROCESSEVENT = 0;
	private final int ARCHIVEEVENT = 1;
	private final int FAILEVENT = 2;
	private final int UNSUBSCRIBEDEVENT = 3;
	private final int FAILPOLL = 4;
	/**
	 * Bin status values: DO_SPLIT means the original still has to be split, START_PROCESSING means
	 * events can be sent, and EXCEPTION means the original could not be marked in progress.
	 */
	private int DO_SPLIT = 0;
	private int START_PROCESSING = 1;
	private int EXCEPTION = -1;

	/**
	 * Index of the next split event to send in the current bin. It is kept across polls so a bin
	 * cut short by the poll quantity resumes where it stopped. It belongs to the manager, not the
	 * bin, and is reset to 0 only when a bin is removed after its split events.
	 */
	private int processedSplitEvents=0;
	

	/**
	 * Constructor.
	 * 
	 * Creates a new instance of PollManager and stores a reference to
	 * the ConnectorAgent.
	 */
	public CWPollManager(ConnectorAgent connectorAgent) {
		mConnectorAgent = connectorAgent;
	}
	
	
	/**
     * Initializes the PollManager.
     */
	public void init(CWDocMailBox docMailBox, CWCycloneFSEventConfig pollConfig) {
		mDocMailBox = docMailBox;
		mPollConfig = pollConfig;
		return;
	}

	
	/**
     * Initiates the polling cycle.
     * 
     * If files are found, creates an event and gives it to the connector agent to process.
     * Performs the appropriate cleanup after going through the cycle.
     * 
     * @param contextString A prefix for trace/error messages
     */
	public void onPoll(String contextString) throws PollFailException {
		int pollQuantity;
		int returnCode = 0;
		CWCycloneFSEvent originalEvent = null;
		CWCycloneFSEvent currentSplitEvent=null;		
		int splitReturnCode;
		int originalSplitEvents = 0;
	    
		// Create an event manager
		CWCycloneFSEventManager eventManager = new CWCycloneFSEventManager();
		eventManager.configure(mConnectorAgent.getPollConfig());
		
		// Debug trace.
		JavaConnectorUtil.traceWrite(5, contextString + "Entering poll for events");
			
		// Check for events.
		
		pollQuantity = mConnectorAgent.getPollQuantity();

		// Runs until the mailbox is empty or the poll quantity is used up, which both return
		// normally. Any other exit from the loop, whether FAILPOLL or shutdown, ends in
		// PollFailException.
		do {
			splitReturnCode = 0;
			returnCode=0;

			if (mConnectorAgent.getShutdownFlag() == true) {
				returnCode = 4;
				throw new PollFailException();
			}

			CWCycloneFSEventBin docBin = null;
			
			// Get the next document from the mailbox
			docBin = mDocMailBox.getNextDocument();
			
			// An empty mailbox is the normal end of a poll.
			if (docBin == null) {
				return;
			}


			String mimeType=null;
			try {
				
				originalEvent = (CWCycloneFSEvent) docBin.getOriginalEvent(); 
				
				Vector splitFiles=null; 
				
				// The setup runs only when starting a bin at index 0, including bins recovered
				// with START_PROCESSING. A resumed bin reuses the splitter and persister created
				// on an earlier poll.
				if ( processedSplitEvents == 0) {
					
					originalEvent.markInprogress(contextString);
					
					/*
					 * Get the mime type of the file
					 */
					mimeType = originalEvent.getMimeType(contextString);
					
					splitter = Splitter.createSplitter(null, mimeType);
					
					splitFiles = new Vector();
					
					FilePersisterConfig filePersisterConfig = new FilePersisterConfig();

					filePersisterConfig.setInputDataSource(originalEvent.getDocPath());

					if ((mPollConfig.mSplitDataDir == null) || "".equals(mPollConfig.mSplitDataDir)) {

						 /*
						  * The Split Data Output directory must be configured in order to process the
						  * original.
						  */
						JavaConnectorUtil.traceWrite(5, contextString + "Split data output dir not configured.");

						// Throw an exception to indicate that the poll failed.
						throw (new PollFailException());
					}
					
					File splitDataDirFile = null;
					try {
						splitDataDirFile = new File(mPollConfig.mSplitDataDir);
						if ( ! splitDataDirFile.exists() )
						{
							ConnectorMessageUtil.logMsg(30003, 6, contextString, "SplitDataDir", mPollConfig.mSplitDataDir);
							 
							// Throw an exception to indicate that the poll failed.
							throw (new PollFailException());
						}
					}
					
					catch (SecurityException secEx) {
						ConnectorMessageUtil.logMsg(30004, 6, contextString, "SplitDataDir", mPollConfig.mSplitDataDir, secEx.getMessage() );
						 
						// Throw an exception to indicate that the poll failed.
						throw (new PollFailException());
					}
					
				    filePersisterConfig.setOutputDirectory(mPollConfig.mSplitDataDir);
				    filePersisterConfig.setOutputSuffix(mPollConfig.mSplitFilesSuffix);
					filePersisterConfig.setArchivedDirectory(mPollConfig.mArchiveSplitDataDir);
					
					persist = new FilePersister(filePersisterConfig);
					
				}
				
				// Recovered bins that already have split events skip the split and go straight to
				// sending.
				if(docBin.getStatus()==DO_SPLIT){
					persist.clear();
					splitter.doSplit(splitFiles, persist);

					CWCycloneFSEvent[] splitEventArray = new CWCycloneFSEvent[splitFiles.size()];	
					for( int i=0;i<splitFiles.size();i++){
						CWCycloneFSEvent currentSplitFSEvent = new CWCycloneFSEvent();
						// Split events are numbered from 1, in the order the splitter returned the
						// files.
						currentSplitFSEvent.persistSplitEvent(originalEvent, new File((String)splitFiles.elementAt(i)), i+1, contextString);
						splitEventArray[i] = currentSplitFSEvent;
						currentSplitEvent=null;
					}

					docBin.setSplitEventArray(splitEventArray);
					docBin.setStatus(START_PROCESSING);
				}
				
			}catch (CWCycloneMarkEventFailException cyMarkEventFailException) {
				/*
				 * The original could not be marked as in progress, so the
				 * corresponding split events are not started.
				 */
				returnCode = PROCESSEVENT;
				// The EXCEPTION status keeps this bin out of both the sending and the failure
				// branches below.
				docBin.setStatus(EXCEPTION);
				// The bin is removed so the poll moves on; the original is left as it is.
				mDocMailBox.removeDocument(originalEvent.getUniqueId());
			} catch(CWCycloneEventFailException eventFailException) {
				returnCode=FAILEVENT;
			} catch (CWCycloneEventFatalErrorException e1) {
				returnCode = FAILPOLL;
			}catch (SplitterMONotFoundException splitterMOException) {
				/*
				 *  Trace the problem; the original document is processed
				 *  as a single BO
				 */
				JavaConnectorUtil.traceWrite(5, contextString + "Cannot find the Splitter MO for the mimeType: " + mimeType + 
						". Processing the original event "
						+ originalEvent.getMetaFileName() + 
						" as a single BO");
				// No split array is set, so the original is sent whole in the branch below.
				docBin.setStatus(START_PROCESSING);
			}catch (SplitterClassNotFoundException splitterClassException) {
				/*
				 *  Trace the problem and fail the original document
				 */
				JavaConnectorUtil.traceWrite(5, contextString + "Cannot find the Splitter class for the mimeType: " + mimeType + 
						". Failing the original Event: "
						+ originalEvent.getMetaFileName() );
				returnCode= FAILEVENT;
			} catch (PollFailException pollFailEx) {
				throw pollFailEx;
			} catch (Exception e1){
				returnCode= FAILEVENT;
			}
			

			/* 
			 * Once we have sucessfully split the original event,
			 * unpersist the event and send it to the Connector for
			 * processing one at a time.
			 * Note: we keep track of how many iterations through the doSplitEvents so that we can resume
			 * from this point when we run out of poll quantity
			 */
			if(docBin.getStatus()==START_PROCESSING ){
				// A null split array means single-document processing. An array, even an empty
				// one, means the original is finalised from the success and fail flags.
				if(docBin.getSplitEventArray()!=null){
					// The archive flag is set on recovery for bins whose split events were all
					// handled before.
					if(!docBin.getArchive()){
						CWCycloneEvent[] splitEventArray = docBin.getSplitEventArray();

						for(int i=processedSplitEvents;i<splitEventArray.length;i++){
							// The quota is checked before each event and shared with single
							// documents. For example, with a poll quantity of 5 and 8 split
							// events, this poll sends indexes 0 to 4 and returns. The bin stays in
							// the mailbox with the index at 5, so a later poll sends 5 to 7 and
							// then finalises the original. A quantity of 0 sends nothing.
							if(originalSplitEvents==pollQuantity){
								return;
							}
							else{
								originalSplitEvents++;
							}
							try{
								currentSplitEvent = (CWCycloneFSEvent)splitEventArray[i];
								currentSplitEvent.markInprogress(contextString);
								BusinessObjectInterface inboundBO = currentSplitEvent.processEvent(contextString);
								/*
								 * Check if the BO verb is subscribed to.
								 */
								if (! ((ConnectorBase) mConnectorAgent).isSubscribed(inboundBO.getName(), 
		                                inboundBO.getVerb())) {

									ConnectorMessageUtil.logMsg(32003, 6, contextString, inboundBO.getName(), 
	                                    inboundBO.getVerb(), currentSplitEvent.getMetaFileName(), currentSplitEvent.getEventFileName(), currentSplitEvent.getUniqueId());
									splitReturnCode = UNSUBSCRIBEDEVENT;
								}
								else {
									// Any nonzero result from the connector counts as a failed
									// event.
									splitReturnCode = ((ConnectorBase) mConnectorAgent).gotApplEvent(inboundBO);
									if (splitReturnCode != 0) {
										ConnectorMessageUtil.logMsg(32004, 6, contextString, inboundBO.getName(), 
		                                    inboundBO.getVerb(), currentSplitEvent.getMetaFileName(), currentSplitEvent.getEventFileName(), currentSplitEvent.getUniqueId());
										splitReturnCode = FAILEVENT;
									}
									else {
										splitReturnCode = ARCHIVEEVENT;
									}	
								}
							}catch (CWCycloneMarkEventFailException cyEventMarkException) {
								/*
								 * The split event could not be marked in progress;
								 * it is left as it is.
								 */
								splitReturnCode = PROCESSEVENT;

							} catch (CWCycloneEventFailException cyEventFailException) {
								splitReturnCode = FAILEVENT;
							} catch (CWCycloneEventFatalErrorException cyEventFatalErrorException) {
								/*
								 * Set the return code to fail the poll.
								 */
								splitReturnCode = FAILPOLL;
							} finally {
								try {
									// PROCESSEVENT and FAILPOLL have no case, so the split event
									// is left in its current state.
									switch (splitReturnCode) {
									case ARCHIVEEVENT: 
										currentSplitEvent.archive(contextString);
										docBin.setFlagSuccess();
										break;
									case FAILEVENT:
										currentSplitEvent.markFail(contextString);
										docBin.setFlagFail();
										break;
									case UNSUBSCRIBEDEVENT:
										currentSplitEvent.markUnsubscribed(contextString);
										docBin.setFlagFail();
										break;
									}
									// With split archiving on, each split data file is archived
									// right after its event. Otherwise the persister is cleared
									// once the whole bin is done.
									if(mPollConfig.mSplitArchive && docBin.getSplitEventArray()!=null ){									 
										// Archive the split data file of this event
										persist.archive(new File(currentSplitEvent.getDocPath()));
									}
								} catch (CWCycloneEventFailException e) {
									/*
									 * There was a failure. Fail the split file.
									 */
									splitReturnCode = FAILEVENT;
								} catch (CWCycloneEventFatalErrorException e) {
									splitReturnCode = FAILPOLL;
								}catch (PersisterException persEx) {
									// Archiving failures of split data are ignored
								}
								// The index advances even when the event was left unprocessed, so
								// a resumed poll never sends the same split event twice.
								processedSplitEvents++;
								// Shutdown is checked after every split event, so a large split
								// can be interrupted between events.
								if (splitReturnCode == FAILPOLL || mConnectorAgent.getShutdownFlag() == true) {
									splitReturnCode = FAILPOLL;
									throw new PollFailException();
								}
							}
						}
					}
					else{
						/*
						 * If getArchive is TRUE, then all of the split files have
						 * already been processed
						 */
						returnCode = ARCHIVEEVENT;
					}

					try{
						if(!mPollConfig.mSplitArchive && docBin.getSplitEventArray()!=null ){
							// Clear the persister's split data
							persist.clear();
						}

						/*
						 * We are done, clear the bin in the MailBox
						 * Set the index to 0 for the next split file.
						 */
						if (originalEvent.getUniqueId() != null) {
							// The bin is removed and the index reset before the original is
							// finalised, so a failure while finalising does not make this bin
							// reload on the next poll.
							mDocMailBox.removeDocument(originalEvent
									.getUniqueId());
							processedSplitEvents = 0;
						}

						// Fail flag only, or an earlier split failure, marks the original failed.
						// Both flags make it partial, and success only archives it. With neither
						// flag set, the original is left as it is.
						if (mPollConfig.mArchive == true) {
							boolean successBit = docBin.getFlagSuccess();
							boolean failBit = docBin.getFlagFail();
							if (returnCode == FAILEVENT
									|| (!successBit && failBit)) {
								originalEvent.markFail(contextString);
							} else if (successBit && failBit) {
								originalEvent.markPartial(contextString);
							} else if (successBit && !failBit) {
								originalEvent.archive(contextString);
							}
						} else {
							// Without archiving, the original is deleted, and so are any archived
							// split files listed under its meta file name.
							originalEvent.delete(contextString);
							File[] archivedSplitEvents = null;
							archivedSplitEvents = eventManager
									.getSplitArchiveList(originalEvent
											.getMetaFileNameNoExt(),
											contextString);
							if(archivedSplitEvents.length>0){
								// remove the  split and events from the archive
								for (int i = 0; i < archivedSplitEvents.length; i++) {
									File splitFile = archivedSplitEvents[i];
									splitFile.delete();
								}
							}
						}
					}catch(PersisterException persEx){
						/*
						 * Clearing the persisted data failed.
						 * Remove the bin so that we do not attempt to process the event again
						 */
						mDocMailBox.removeDocument(originalEvent.getUniqueId());
						processedSplitEvents = 0;
						JavaConnectorUtil.traceWrite(5, contextString+persEx.getMessage());
					}catch (CWCycloneEventFailException cyEventFailException) {
						/*
						 * Error on "Original Event" will cause return code to
						 * be failed.
						 */
						returnCode = FAILEVENT;
					} catch (SecurityException se) {
						returnCode = FAILPOLL;
					} catch (CWCycloneEventFatalErrorException e) {
						returnCode = FAILPOLL;
					}

				}else{
					// no split process the original document
					if(originalSplitEvents==pollQuantity){
						return;
					}
					else{
						originalSplitEvents++;
					}

					/*
					 * Check if the original BO verb is subscribed to.
					 */
					try{
						BusinessObjectInterface originalBO = originalEvent.processEvent(contextString);
						if (! ((ConnectorBase) mConnectorAgent).isSubscribed(originalBO.getName(), 
								originalBO.getVerb())) {

							ConnectorMessageUtil.logMsg(32003, 6, contextString, originalBO.getName(), 
									originalBO.getVerb(), originalEvent.getMetaFileName(), originalEvent.getEventFileName(), originalEvent.getUniqueId());

							returnCode = UNSUBSCRIBEDEVENT;
						}
						else {
							returnCode = ((ConnectorBase) mConnectorAgent).gotApplEvent(originalBO);
							if (returnCode != 0) {
								ConnectorMessageUtil.logMsg(32004, 6, contextString, originalBO.getName(), 
										originalBO.getVerb(), originalEvent.getMetaFileName(), originalEvent.getEventFileName(), originalEvent.getUniqueId());
								returnCode = FAILEVENT;
							}
							else{
								returnCode = ARCHIVEEVENT;
							}
						}
					}catch(CWCycloneEventFailException cyEventFailException){
						returnCode = FAILEVENT;
					}finally{
						try{
							/* 
							 * Remove the bin, then archive, fail, mark unsubscribed
							 * or delete the original event.
							 */
							if (originalEvent.getUniqueId() != null) {
								// The bin is removed first, so whatever happens while finalising,
								// the original is not sent again from this bin.
								mDocMailBox.removeDocument(originalEvent
										.getUniqueId());
							}

							switch (returnCode) {
							case FAILEVENT:
								/*
								 * The process event failed, the original Event
								 * is deleted or moved to the error directory.
								 */
								if (mPollConfig.mArchive == true) {
									originalEvent.markFail(contextString);
								} else {
									originalEvent.delete(contextString);
								}
								break;
							case ARCHIVEEVENT:
								if (mPollConfig.mArchive == true) {
									originalEvent.archive(contextString);
								} else {
									originalEvent.delete(contextString);
								}
								break;
							case UNSUBSCRIBEDEVENT:
								if (mPollConfig.mArchive == true) {
									originalEvent.markUnsubscribed(contextString);
								} else {
									/*
									 * Delete the event
									 */
									originalEvent.delete(contextString);
								}
							}
						}
						catch (CWCycloneEventFailException cyFailEx) {
							/*
							 * Error on "Original Event" will cause return code to
							 * be failed.
							 */
							returnCode = FAILEVENT;
						} catch (CWCycloneEventFatalErrorException cyFatalEx) {
							returnCode = FAILPOLL;
						}
					}
				}
			}
			else{
				// Only a split failure is handled here. A bin with status EXCEPTION, or one that
				// failed the poll, is not removed in this branch.
				if(returnCode==FAILEVENT){
					/*
					 * An error occured during the split, and the return
					 * code has been set appropriately
					 * Remove the bin from the MailBox
					 * Move the original document to the error directory
					 * or delete it.
					 */
					if (originalEvent.getUniqueId() != null) {
						mDocMailBox.removeDocument(originalEvent
								.getUniqueId());
					}
					
					try {
						if (mPollConfig.mArchive == true) {
							originalEvent.markFail(contextString);
						} else {
							originalEvent.delete(contextString);
						}
					} catch (CWCycloneEventFailException e) {
						/*
						 * Error on "Original Event" will cause return code to
						 * be failed.
						 */
						returnCode = FAILEVENT;
					} catch (CWCycloneEventFatalErrorException e) {
						returnCode = FAILPOLL;
					}
				}
			}
		} while ((splitReturnCode != FAILPOLL) && (returnCode != FAILPOLL) && (mConnectorAgent.getShutdownFlag() != true));

		// Return.
		throw new PollFailException();
	}
	
	
	/**
	 * Maps EventRecovery to the codes used in recoverAndLoadEvents: Ignore 1, Reprocess 2,
	 * LogError 3 and FailOnStartup 4. The match ignores case and surrounding whitespace. A missing
	 * value or any other value gives 4.
	 */
	private int getEventRecoveryConfigProp() {
		// Get the recovery config prop.
		String configProp = JavaConnectorUtil.getConfigProp("EventRecovery");

		// Default to fail on startup.
		if (configProp == null) {
			configProp = "FailOnStartup";
		}

		// Remove leading and trailing whitespace.
		configProp = configProp.trim();

		// Check for ignore.
		if (configProp.compareToIgnoreCase("Ignore") == 0) {
			// Return.
			JavaConnectorUtil.traceWrite(1, "EventRecovery set to " + configProp);
			return 1;
		}

		// Check for reprocess.
		if (configProp.compareToIgnoreCase("Reprocess") == 0) {
			// Return.
			JavaConnectorUtil.traceWrite(1, "EventRecovery set to " + configProp);
			return 2;
		}

		// Check for logerror.
		if (configProp.compareToIgnoreCase("LogError") == 0) {
			// Return.
			JavaConnectorUtil.traceWrite(1, "EventRecovery set to " + configProp);
			return 3;
		}

		// Assume failonstartup.
		// Return.
		JavaConnectorUtil.traceWrite(1, "EventRecovery set to " + (configProp = "FailOnStartup"));
		return 4;
	}
	
    /**
     * Terminates the PollManager.
     */
    public void terminate() {
    }
    

	/**
     * Recovers events that were in-doubt and loads pending events for processing.
     */
	public void recoverAndLoadEvents(String contextString) throws RecoverFailonStartupException, RecoverFatalErrorException, CWCycloneEventLoadFailException {
		CWCycloneFSEvent currentFsEvent;
		CWCycloneFSEventBin docBin = null;
		int eventRecoveryConfigProp;

		
		// Get the config prop.
		eventRecoveryConfigProp = getEventRecoveryConfigProp();

		// Create a polling manager.
		CWCycloneFSEventManager eventManager = new CWCycloneFSEventManager();
		eventManager.configure(mConnectorAgent.getPollConfig());
		
		// Get a list of the in doubt events.
		Vector indoubtEvents = eventManager.getIndoubtEvents(contextString);
		Vector eventList = null;
		
		// In-doubt events are handled before any event is loaded into the mailbox.
		if (indoubtEvents.size() > 0) {
			/*
			 * There are in-doubt events
			 * First Trace that there are in-doubt events to recover
			 */
			JavaConnectorUtil.traceWrite(1, contextString + "In-doubt events found.");
			
			// With Ignore and LogError, the in-doubt events are not recovered here.
			switch (eventRecoveryConfigProp) {
			case 1:
				/* Display a trace message and continue */
				JavaConnectorUtil.traceWrite(1, contextString + "Ignoring failed events, because EventRecovery is set to IGNORE.");
				break;
			case 2:
				/*
				 * Recover the in-doubt events
				 */
				JavaConnectorUtil.traceWrite(5, contextString + "Recovering failed events");
				eventManager.recoverEvents(indoubtEvents, contextString);
				break;
			case 3:
				/* Log an error and continue */
				ConnectorMessageUtil.logMsg(32002, 6, contextString, mPollConfig.mMetaEventDir);
				break;
			case 4:
				/*
				 * Log an error and throw an exception to fail startup.
				 */
				ConnectorMessageUtil.logMsg(32001, 6, contextString, mPollConfig.mMetaEventDir);
				// Startup fails before any event has been deposited.
				throw new RecoverFailonStartupException();
			default:
				break;
			}
		}
		

		/*
		 * Now get a list of all the event files
		 */
		currentFsEvent = null;

		try {
			eventList = eventManager.getEventList(contextString);
			int currentIndex = 0;
			while (currentIndex < eventList.size()) {
				
				currentFsEvent = (CWCycloneFSEvent) eventList.get(currentIndex);
				// ClearFailData discards existing split events, so the original is split again
				// from the start.
				if (mPollConfig.mSplitFailureHandling.equalsIgnoreCase("ClearFailData")) {
					/*
					 * Remove the split events of this event and
					 * load the event for processing from the start
					 */
					eventManager.deleteSplitEvents(currentFsEvent.getMetaFileNameNoExt(), contextString);
					docBin = new CWCycloneFSEventBin(currentFsEvent);
					mDocMailBox.depositDocument(docBin);
				}
				else {
					/*
					 * Load the event for single or split processing, based upon
					 * whether or not the event has split events
					 */
					Vector splitEvents = eventManager.getSplitEventList(currentFsEvent.getMetaFileNameNoExt(), contextString);
					// null means the event has no split association. An empty vector means it has
					// one but no split events are left.
					if (splitEvents == null) {
						/*
						 * The event is not associated with a split.
						 * Create a bin and load the data.
						 */
						docBin = new CWCycloneFSEventBin(currentFsEvent);
						mDocMailBox.depositDocument(docBin);
						/*
						 * We do not put any splits on the split queue for
						 * this event.  Indicate that we want this file to be archived,
						 * and that we are in a state of process singular
						 * by setting getArchive true and START_PROCESSING
						 */
						// store associated archive event in the bin
						eventManager.getArchivalStatus(docBin,contextString);
						// An empty array plus the archive flag sends onPoll straight to finalising
						// the original from the archival status stored in the bin, without sending
						// anything.
						docBin.setSplitEventArray(new CWCycloneFSEvent[0]);
						docBin.setArchive();
						docBin.setStatus(START_PROCESSING);
					}else{
						/* There are split events, so add them to
						 * the split event array of the bin
						 */
						
						if(!splitEvents.isEmpty()){
							// The status is set to START_PROCESSING, so onPoll skips splitting and
							// sends these events starting at the index held by the manager.
							docBin = new CWCycloneFSEventBin(currentFsEvent);
							CWCycloneFSEvent[] splitEventArray = new CWCycloneFSEvent[splitEvents.size()];
							for(int i=0; i< splitEvents.size(); i++){
								splitEventArray[i]= (CWCycloneFSEvent)splitEvents.elementAt(i);
							}
							docBin.setSplitEventArray(splitEventArray);
							docBin.setStatus(START_PROCESSING);
							eventManager.getArchivalStatus(docBin, contextString);
							mDocMailBox.depositDocument(docBin);
						}else{
							// This bin is deposited with no status set here and no split array.
							docBin = new CWCycloneFSEventBin(currentFsEvent);
							mDocMailBox.depositDocument(docBin);
						}
					}
				}
				
				currentIndex++;

			}// end while file list loop
		} catch (CWCycloneArchiveEventListFailException e1) {
			throw new CWCycloneEventLoadFailException(e1.getMessage());
		} catch(DuplicateDocumentArrivalException e2){
			ConnectorMessageUtil.logMsg(32005, 6, contextString, mPollConfig.mMetaEventDir,
					currentFsEvent.getMetaFileName(), 
					currentFsEvent.getEventFileName(), 
					currentFsEvent.getUniqueId());
			throw new CWCycloneEventLoadFailException();
		}
		return;
	}
	
	
}
