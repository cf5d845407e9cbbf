package com.valredor.connectors.TPI;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.exceptions.CWCycloneEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventLoadFailException;
import com.valredor.connectors.TPI.exceptions.PollFailException;
import com.valredor.connectors.TPI.exceptions.RecoverFailonStartupException;
import com.valredor.connectors.TPI.exceptions.RecoverFatalErrorException;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventBin;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventConfig;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventManager;
import com.valredor.connectors.TPI.utility.CWDocMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.util.Vector;

/**
 * This class is responsible for general polling
 */

 
public class CWPollManager  
{

  public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";

  private CWCycloneFSEventBin     mCurrentEventBin;
  private ConnectorAgent			mConnectorAgent;  
  private CWDocMailBox		 	    mDocMailBox;  
  private CWCycloneFSEventConfig  mPollConfig;
	
  public	CWPollManager(ConnectorAgent   theAgent)
  {
  	mConnectorAgent = theAgent;
	// Set on the class, so it applies to every bin.
	CWCycloneFSEventBin.setConnectorAgent(mConnectorAgent);
  } 
   
  /**
  *This method is called by the Agent prior to polling
  *@param	theMailbox		The document mail box used by the current controller
  *<p>
  *@param	theConfig		The configuration data from the configuration file
  *<p>
  */
  public void 	init			(CWDocMailBox 		theMailbox,
								 CWCycloneFSEventConfig 	theConfig)
  {
	// Must run before onPoll or recoverAndLoadEvents, which both use these fields.
	mDocMailBox		= theMailbox;
	mPollConfig 		= theConfig;
  }
  
  /**
   * Returns -2 when startCycloneServer reports -1 and 0 otherwise; throws PollFailException on
   * shutdown or fatal error.
   */
  public int 		onPoll		(String	theCorelationID) throws PollFailException
  {

	// start the cyclone server
	if (-1 == mConnectorAgent.startCycloneServer())
	{
		// connector is not connected, do not poll
		return -2;
	}

	int 		localCompletedEvntCnt  = 0;
	int			pollQuantity	    = mConnectorAgent.getPollQuantity (); 

 	// Entering poll for events, verbose trace			
	JavaConnectorUtil.traceWrite (5,
								  theCorelationID + "Entering poll for events");
	
	// until cyclone event stream becomes empty or
	// poll quantity is met stay in the loop
	while  	(true)
	{
		// a shutdown request fails the poll
		if (mConnectorAgent.getShutdownFlag())
		{
			throw new PollFailException();
		}

		// A poll quantity of zero or less returns 0 before any document is read.
		if (localCompletedEvntCnt >= pollQuantity)
		{
			return 0;
		}
		
		try
		{
			// A new document is taken only when no bin is in progress from an earlier call.
			if (mCurrentEventBin == null)
			{
				
				// Get the next event from mailbox
				
				mCurrentEventBin  = mDocMailBox.getNextDocument ();
				// An empty mailbox ends the poll with 0.
				if (mCurrentEventBin == null)
					return 0;
					
				// Mark it inprogress and persist
			
				mCurrentEventBin.markInprogress (theCorelationID);

				// Split and persist if splitter configured
				if (mPollConfig.mSplitterConfigured)
				{
					mCurrentEventBin.splitAndPersist (theCorelationID);
				}
			}
					
			// event is marked inprogress, persisted and configurations looked up
			// process this event till its complete by invoking splitter etc.	    
	    
			while (true)
			{
				// A per-event failure is caught below and the inner loop is re-entered on the same
				// bin, so only that event is skipped and it does not count toward the poll
				// quantity.
				try  {
					while (true)
					{
						// The quota can be met mid-bin; mCurrentEventBin stays set, so the next
						// onPoll resumes this bin instead of fetching a new document.
						if (localCompletedEvntCnt >= pollQuantity)
						{
							return 0;
						}

						// stop when the bin has no more events, unless the controller was found inactive
						if	(!mConnectorAgent.mControllerPrevFoundInActive &&
								 (! mCurrentEventBin.processNextEvent (theCorelationID)))
						{
							break;
						}
	    
						// deliver the current business object to Business Graph	    
						mCurrentEventBin.deliverCurrentBO (theCorelationID, "CWPollManager");
						if (mConnectorAgent.mControllerPrevFoundInActive)
						{
							return 0;
						}
						
						// The count rises before archiving, so an event whose archive fails has
						// still used up quota.
						++localCompletedEvntCnt;
	    
						// persist status with BO Delivered
						mCurrentEventBin.archiveEvent (theCorelationID);
					}
				} catch (CWCycloneEventFailException e) {
					// There was a failure in processing this business object
					// Move on to the next business object
					continue;
				}

				// All events of the bin are processed, archive it and remove it from the mailbox
				mCurrentEventBin.archiveBin(theCorelationID);
				mDocMailBox.removeDocument(mCurrentEventBin.getUniqueId());
				// Cleared only after archiving and removal, so the next pass reads a fresh
				// document.
				mCurrentEventBin = null;
				break;
			}
			
		} catch (CWCycloneEventFailException e) {
			// There was a failure in processing this bin
		 	// remove the bin 
		 	if (mCurrentEventBin != null)
		 		mDocMailBox.removeDocument(mCurrentEventBin.getUniqueId());
			 
		   	// Clearing the bin makes the next pass fetch the next document; the poll itself
		   	// carries on.
		   	mCurrentEventBin = null;
			
		} catch (CWCycloneEventFatalErrorException fe) {
			
			// A fatal error ends the poll but leaves mCurrentEventBin set, so the same bin is
			// resumed later.
			throw new PollFailException();
			
		}

	}
  }

  

  
	// Other private methods

	/*************************************************************************
	 * getEventRecoveryConfigProp routine
	 *
	 * This routine is used to read the EventRecovery connector configuration
	 * parameter.  Returns the value of the parameter by number constant:
	 * 1 Ignore, 2 Reprocess, 3 LogError, 4 FailOnStartup.
	 *************************************************************************/  	
  	private int getEventRecoveryConfigProp() 
	{
	String		 			eventRecoveryProp;
	// Missing or unrecognised values map to 4; matching trims and ignores case, so " reprocess "
	// gives 2.
	int 		 			tempValue = 4;
	
		// Get the value provided for the EventRecovery parameter
		eventRecoveryProp =  JavaConnectorUtil.getConfigProp("EventRecovery");

		// Set default if property was not provided
		if (eventRecoveryProp == null)
		{
			eventRecoveryProp = "FailOnStartup";
		}
		eventRecoveryProp = eventRecoveryProp.trim();
		if (eventRecoveryProp.compareToIgnoreCase("Ignore") == 0) 
		{
			tempValue = 1;
		}
		else if (eventRecoveryProp.compareToIgnoreCase("Reprocess") == 0) 
		{
			tempValue = 2;
		}
		else if (eventRecoveryProp.compareToIgnoreCase("LogError") == 0) 
		{
			tempValue = 3;
		}
		else
		{
			tempValue = 4;
		    // Keeps the trace showing the effective setting, not the raw value.
		    eventRecoveryProp = "FailOnStartup";
		}	    		
		JavaConnectorUtil.traceWrite(1,
				   "EventRecovery set to " + eventRecoveryProp);

		return(tempValue);
	}    
  
	
  /**
   * This routine looks at the event recovery property we are using. Ignores,
   * reprocesses, logs a message or throws a failonStartup exception if event
   * recovery has been set to failonStartup
 *
 * theCorrelID  The correlation ID for this tracing session
 *
 * throws RecoverFailonStartupException  The event.recovery parameter was set to failOnStartup
 *
 *
  */
	public void  recoverAndLoadEvents (String theCorrelID)
	      throws RecoverFailonStartupException,
	      	 RecoverFatalErrorException,
			 CWCycloneEventLoadFailException
	      
    {

		// inform the Mailbox about any events to recover
		int iERF = getEventRecoveryConfigProp ();
 		CWCycloneFSEventManager documentManager = new CWCycloneFSEventManager ();
 		documentManager.configure (mDocMailBox, mConnectorAgent.getPollConfig());
  		Vector 		failedEvents = documentManager.getIndoubtEvents (theCorrelID);

  		// If there are unprocessed events   		 
		if (failedEvents.size() > 0)
		{
			JavaConnectorUtil.traceWrite (1, theCorrelID + "In-doubt events found.");		
			// Test event recovery property and ERF result action
			switch (iERF)
			{
				case 1: 
				{
					JavaConnectorUtil.traceWrite(1,
					theCorrelID + "" +
					"Ignoring failed events, because EventRecovery is set "
					+ "to IGNORE.");
					break;
				}
	       
				case 2: 
				{
					JavaConnectorUtil.traceWrite(5,
					theCorrelID + "Recovering failed events");	
					documentManager.recoverEvents (failedEvents, theCorrelID);
					break;
				}	
	    
				case 3:
				{
					// Only logs; loading still proceeds below.
					ConnectorMessageUtil.logMsg(32002, 6, theCorrelID, mPollConfig.mMetaEventDir);
					break;
				}
	       
				case 4: 
				{
					// Throwing here skips loadEvents, so nothing is loaded while in-doubt events
					// remain.
					ConnectorMessageUtil.logMsg(32001, 6, theCorrelID, mPollConfig.mMetaEventDir);
					throw (new RecoverFailonStartupException());
			 	}       
			} // switch (iERF)
		}
	       	
  		// Load events into collaboartion mailbox
		documentManager.loadEvents (theCorrelID);
  	
  	} // end recoverAndLoadEvents
	    

  /**
   * Terminates the poll manager; there is nothing to clean up.
   */
	public void 	terminate	()
    {
		
	}
  
}
