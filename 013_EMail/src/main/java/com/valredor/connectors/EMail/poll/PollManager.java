package com.valredor.connectors.EMail.poll;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.EMail.exceptions.ArchiveFailException;
import com.valredor.connectors.EMail.exceptions.EndOfMailException;
import com.valredor.connectors.EMail.exceptions.EndOfPollLocationException;
import com.valredor.connectors.EMail.exceptions.MessageFormatException;
import com.valredor.connectors.EMail.exceptions.PollConfigFailException;
import com.valredor.connectors.EMail.exceptions.PollEventRecoveryFailException;
import com.valredor.connectors.EMail.exceptions.PollFailException;
import com.valredor.connectors.EMail.exceptions.PollInitializeFailException;
import com.valredor.connectors.EMail.exceptions.PollTerminateFailException;
import com.valredor.connectors.EMail.utility.EMailConnectorUtil;

import java.util.Vector;

import javax.mail.Message;

public class PollManager 
{

	// Default properties
	private final int DEFAULT_MAILS_PER_MBOX = 1;
	// Class data
	private int mailsProcessedCurrLoc      = 0;
	private Vector mPollLocationList       = new Vector();
	private MailHandler mMailHandler       = null;
	private ConnectorBase mConnectorBase   = null;
	/**
	 * -1 means no location has been selected yet. The first advance in poll() makes it 0.
	 */
	private int mPollLocationIndex         = -1;
	private int mPollQuantity              = 0;
	private int mMailsPerMBox              = 0; // The number of mails to poll per mailBox
    private int pollLocCount               = 0;
    private int[] pollLocStatusList        = null; // per poll location: 1 = active, 0 = finished or failed

	// The order of these strings must match the index constants below
	// if poller attributes are added or deleted attrNames must be changed too
	public static final String[] attrNames = {
		"PollHostName",
		"UserName",
		"Password",
		"PollFolder",
		"ArchiveFolder",
		"FailFolder",
		"EventRecovery",
		"InDoubtEvents",
		"Reconnect"
	};
    
    // Shortcuts for reading constants values in to an array
    public static final int POLLHOSTNAME    = 0;
    /**
     * Each constant is the index of its name in attrNames and of its value in attrValues.
     */
    public static final int USERNAME       = 1;
    public static final int PASSWORD       = 2;
    public static final int POLLFOLDER     = 3;
    public static final int ARCHIVEFOLDER  = 4;
    public static final int FAILFOLDER     = 5;
    public static final int EVENTRECOVERY  = 6;
    public static final int INDOUBTEVENTS  = 7;
	public static final int RECONNECT      = 8;
    
	////////////////////////////////////////////////////////////////////////////
	//
	// Function:  PollManager (constructor)
	//
	// Purpose:   Create a new PollManager object. There is one PollManager
	//            object per connector.
	//            A PollManager object and may hold one or more poll locations.
	//
	////////////////////////////////////////////////////////////////////////////
	public PollManager(ConnectorBase connectorBase) 
	{
		mConnectorBase = connectorBase;
		mMailHandler = new MailHandler(mConnectorBase);
	}

    ////////////////////////////////////////////////////////////////////////////
    //
    // Function:  setPollQuantity
    //
    // Purpose:   set the number of emails to process on each poll(). Parm
    // quantity is the number of emails to process.
    //
    // Return:    the poll quantity
    //
    // Throws: nothing
    //
    ////////////////////////////////////////////////////////////////////////////
    public int setPollQuantity(int quantity)
    {
    	// No range check is done. With 0 or less, poll() processes nothing and returns at the
    	// quota check.
    	mPollQuantity = quantity;
        return mPollQuantity;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Function:  initialize
    //
    // Purpose:   Allocate and initialize any resources used by the poller.
    //            Any initialization that must be done after the connector is
    //            started but before polling begins should be done here.
    //
    // Parameters:
    //            reset - True when resetting poller: false on start up
    //
    // Throws: PollInitializeFailException if something is seriously bad
    //
    ////////////////////////////////////////////////////////////////////////////
    public void initialize(boolean reset) throws PollInitializeFailException
	{
		EMailConnectorUtil.traceWrite( 5,
			                           "Initializing Polling locations." );

		// Any Initialization should delegate down to the PollLocation Object
		for (int ii = 0; ii < mPollLocationList.size(); ii++) 
		{
			PollLocation pollLoc = (PollLocation)mPollLocationList.elementAt(ii);
			pollLoc.initialize(reset);
		}

		// This is read after the locations are initialized. A bad value throws only after every
		// location's initialize has run.
		String tempStr = JavaConnectorUtil.getConfigProp("MailsPerMailBox");
		
		if (tempStr == null)
		    mMailsPerMBox = DEFAULT_MAILS_PER_MBOX;
		else
		{ // Make sure that the property is valid and is a number before continuing
		    try
		    {
		        // Only the format is checked. Zero or a negative number is accepted and stops all
		        // fetching.
		        mMailsPerMBox = Integer.parseInt(tempStr);
		    } catch (NumberFormatException e) 
		    {
		        EMailConnectorUtil.traceWrite( 1,
		                                       "Could not convert connector property 'MailsPerMailBox' to number");
		        throw (new PollInitializeFailException("Could not convert property MailsPerMailBox to numeric"));
		    }
		}
		// At this point we know that MailsPerMBox is a properly configured numeric number
		tempStr = Integer.toString(mMailsPerMBox);
		EMailConnectorUtil.traceWrite( 5,
                           "Using " + tempStr + " for the connector property 'MailsPerMailBox'");

	}
    ////////////////////////////////////////////////////////////////////////////
    //
    //
    // Function:  poll
    //
    // Purpose:  Poll the locations that have been configured, by processing
    //           mail from a poll location's polling folder into MapSocket
	//           ApplicationEvents.
    //
	// Parameters :
	//           none
    //
	// Return:
	//           0
    //
    // Throws: PollFailException
    //
    ////////////////////////////////////////////////////////////////////////////

    // Summary notes: poll() can abandon mail in each current mail box and begin at the next
    //                sequential one to provide more balanced, circular, and equitable divvy of
    //                processing
    public int poll() throws PollFailException
	{
        int mailsProcessedThisPoll = 0;
        Message message = null;
        
        // The count and status array are rebuilt on every poll. A location that was exhausted or
        // failed to reconnect last time is tried again.
        pollLocCount = mPollLocationList.size();
        if( pollLocCount <= 0 )
        { // Again lack here of poll locations
            EMailConnectorUtil.traceWrite( 5,
                   "There are no polling locations.");
            return 0; // there is no initialized objects to process
        }
    
        // allocate array of status's, one for each poll location, all active
        pollLocStatusList = new int[pollLocCount];
        for( int ii = 0; ii < pollLocCount ; ii++)
            pollLocStatusList[ii] = 1;
        
        // The loop keeps going while the quota is unmet or any location is still active. It
        // actually leaves through the quota break below, through the return when no message could
        // be fetched, or through the final return.
        while( mailsProcessedThisPoll < mPollQuantity ||
        	   pollLocCount > 0 )
        { // Process until we've reached the total number of mails that need to be processed
            
            // The handler can still hold a partly sent message from the previous poll. That
            // message is finished first, before any new one is fetched.
            if( mMailHandler.canProcess() )
            { // Process attachments until all attachments in current message are sent
            	while( mailsProcessedThisPoll < mPollQuantity )
            	{
            		//  process next attachment
		            try
            		{
                		// Each attachment counts toward the poll quantity, not each message. With
                		// a quantity of 3 and a 5-attachment message, 3 are sent now and the other
                		// 2 on the next poll, because the handler keeps its message between calls.
                		mMailHandler.processNextAttachment(null);
                		mailsProcessedThisPoll++;
            		}
            		catch (EndOfMailException e)
            		{// We need to get a new attachment, post whatever we have in the handler and archive
                		// mPollLocationIndex still points at the location that supplied the
                		// handler's message, even when that message was carried over from an
                		// earlier poll. Nothing may move the index between fetching and archiving.
                		PollLocation currentLoc = (PollLocation)mPollLocationList.elementAt(mPollLocationIndex); //the current polled location
                
            		    if( mMailHandler.isFailedEvent() )
            		    {
            		    	mMailHandler.logFailedEventDetails(currentLoc);// log details about failed message
                			try { currentLoc.archive(mMailHandler.getPolledMessage(),false, true);} // attempt to archive as failed
                    		catch (ArchiveFailException ae1){} // It's already been logged, and we can't throw
            		    }
            			else // normal operation
            			{
                    			try { currentLoc.archive(mMailHandler.getPolledMessage(),true, true);} // attempt to archive as success!
                        		catch (ArchiveFailException ae2){} // It's already been logged, and we can't throw
            		    }
            					mMailHandler.cleanup(); // clean up
                			// After archiving, leave the attachment loop so the code below fetches
                			// a fresh message.
                			break; // as there are no more attachments going to archive this message
            		}
            	} // while mailsProcessed < poll quantity
            } // if( mMailhandler.canProcess())
            // This is checked after the handler loop, so a message whose attachments are not all
            // sent stays in the handler for the next poll.
            if( mailsProcessedThisPoll >= mPollQuantity )
                break; // because we've reached poll quantity
            // else we need to move on to the next mail folder, to get another message from it

            message = null;
            // Get the next message from the current poll location
            if (mPollLocationIndex != -1)
            {
                PollLocation pollLocation = (PollLocation)mPollLocationList.elementAt(mPollLocationIndex);
	            boolean success = true;
                // Only attempt auto re-connect if not currently trying to connect and configured for reconnect	
	            if (pollLocation.isReconnect() && !pollLocation.isConnecting())
	            	success = pollLocation.connectLocation();
                if( success )
                	message = fetchNextMessage();
                else
                {
           			pollLocStatusList[mPollLocationIndex] = 0;
           			pollLocCount--;
                }
                		
                if (message == null && pollLocation.isConnecting()) {
                	EMailConnectorUtil.traceWrite( 5,
                		"Reconnecting with Poll Location: " + pollLocation.getPollLocationName());
                }
            }
            
            // Round-robin advance. Moving to a location resets its per-mailbox budget, so each
            // location gets at most mMailsPerMBox messages per visit.
            while( !(message != null) && pollLocCount > 0)
            { // while we don't have another message to poll
                mPollLocationIndex++;
                mailsProcessedCurrLoc = 0; // init counter
                // Wrap to the first location so the search is circular.
                if( mPollLocationIndex >= mPollLocationList.size() )
                    mPollLocationIndex = 0; // wrap
    
				// If this location has any mails to get, then get one
				if( pollLocStatusList[mPollLocationIndex] != 0)
				{ // This poll location is not finished... either configured but has more mails, or has not been configured yet
				    // get next message from the poll location
					PollLocation pollLocation = (PollLocation)mPollLocationList.elementAt(mPollLocationIndex);
		            boolean success = true;
	                // Only attempt auto re-connect if not currently trying to connect and configured for reconnect		            
		            if (pollLocation.isReconnect() && !pollLocation.isConnecting() )
		            	success = pollLocation.connectLocation();
	                if( success )
	           			message = fetchNextMessage();
	                else
	                {
	           			pollLocStatusList[mPollLocationIndex] = 0;
	           			pollLocCount--;
	                }

                	if (message == null && pollLocation.isConnecting()) {
                		EMailConnectorUtil.traceWrite( 5,
            		        "Reconnecting with Poll Location: " + pollLocation.getPollLocationName());
                	}
		        
				}
				else
					continue; // this location is finished or failed, try the next one


				// No messages were found, so check if processing is complete
				// On the pass where we find that all poll locations are now empty, then we can quit
				if( message == null )
				{

					// A location that is still connecting counts as finished here, so a
					// reconnecting location does not keep this loop spinning. An active location
					// that only ran out of budget keeps allFinished false, and the search moves on
					// to the next location.
					boolean allFinished = true;
					
					// check if all poll locations are finished
					for ( int ii = 0; ii < mPollLocationList.size(); ii++)
					{
						//  if any poll location is not finished
						if(( pollLocStatusList[ii] != 0) &&
						   !((PollLocation)mPollLocationList.elementAt(ii)).isConnecting()
						   )
						{ // then we haven't finished yet
							allFinished = false;
							break;
						}
					}

					if (allFinished)
					{
					    // Setting the count to 0 ends the inner while loop; the null-message check
					    // below then returns.
					    pollLocCount = 0; // this will get caught by the enclosing loops
						break; // all poll locations are finished
					}
					
            	}
            }
            // The poll ends here even if the quota is not met, since no location produced a
            // message.
            if (message == null)
            { // we were unable to fetch a message, so end this poll
           		return 0;
            }
            	    
        } // get a new messages and repeatedly(while) poll it
        return 0; // all messages now processed
	} // end poll()
    ////////////////////////////////////////////////////////////////////////////
    //
	// Function:    fetchNextMessage
	//
    // Purpose:     move to the next available mail stored in the current
    //              pollLocation
	//
	// Parameters:
	//              none
	//
	// Return:
	//              message (null if there are not more messages)
	//
	// Throws:      PollFailException
	//
    /////////////////////////////////////////////////////////////////////////////
	// gets message from polling location
	public Message fetchNextMessage() throws PollFailException
	{
		Message message = null;
		PollLocation pollLocation = null; // kept outside the try so a badly formatted message can be archived
		// With mMailsPerMBox at 0 or below the loop body never runs and null is always returned,
		// so no mail is fetched.
		while (mailsProcessedCurrLoc < mMailsPerMBox)
		{ // process messages until we've done the maximum number of mails per pollLocation
			try
			{
				pollLocation = (PollLocation)mPollLocationList.elementAt(mPollLocationIndex);
				// A location that is still connecting returns null without using budget and
				// without being marked finished.
				if (!pollLocation.isConnecting()) {
					message = pollLocation.getNextMessage();
					mMailHandler.processMessage(message);
					mailsProcessedCurrLoc++;
				}
	    			break; // get out of while loop
			}
			catch (EndOfPollLocationException e1)
			{ // this location is exhausted, let poll() move on to the next PollLocation
				// The location is exhausted for this poll. The flag and pollLocCount are both
				// updated so poll() can stop once all are done.
				pollLocStatusList[mPollLocationIndex] = 0; // change the flag
				pollLocCount--;
				mailsProcessedCurrLoc = 0;
	            message = null;
	            break;
			}
			catch (MessageFormatException e2)
			{ // the current message could not be formatted because of bad format or client errors, archive as a fail
				// A malformed message uses budget and the loop tries the next message in the same
				// location. With MailsPerMailBox 1, one bad message ends this location's turn and
				// null is returned.
				mailsProcessedCurrLoc++; 
				// If getNextMessage itself threw, message is null and nothing is archived or
				// cleaned up.
				if( message != null )
				{
					try { pollLocation.archive(message, false /* is success*/, true /* this is a mail error */ ); }
					catch( ArchiveFailException ae1 ) { /* already logged and traced in the archive function */ }
					mMailHandler.cleanup(); // discard the current message
					message = null;
				}
			}
		}
		return message;
	} // end fetchNextMessage

	////////////////////////////////////////////////////////////////////////////
	//
	// Function:   terminate
	//
	// Purpose:    Free up any resources used by the poller object.
	//
	// Return:
	//             0
	//
    ////////////////////////////////////////////////////////////////////////////
	//  Terminate the locations that have been polled
	//  this is the opposite of the initalize method
	//
    ////////////////////////////////////////////////////////////////////////////

    public int terminate()
	{
		for (int ii = 0; ii < mPollLocationList.size(); ii++ )
		{ // then this is the current poll location
			PollLocation pollLoc = (PollLocation)mPollLocationList.elementAt(ii);
			// A terminate failure is swallowed so that every remaining location is still
			// terminated.
			try
			{
				// delegate terminate log message to PollLocation
				pollLoc.terminate();
			} catch( PollTerminateFailException e )
			{ // no exception processing is required here
				
			}
		}
		return 0;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//
	// Function:  configure (well formed config?)
	//
	// Purpose:   Create PollLocation objects for each location on your
	//            repository.  You will need one PollLocation object for each
	//            physical location that you need to poll.  For example, in the
	//            mail connector, mail boxes are divided by folder.  It is possible
	//            to make each poller location a specific mail folder under a
	//            specific mail box.  If more than one location can be associated
	//            with a meta object this function makes sense for the business object
	//            (for example a mail box) the child object (for example a mailbox folder).
	//           Handle the case where you have many columns of PollLocations.
	//            By adopting a naming convention, use a loop to configure the
	//            potentially many PollLocations. For example, put a field named
	//            PollLocation01, PollLocation02... put a field named PollingHost01,
	//            PollingHost02, ... and so forth. Use the same suffix naming convention
    //            with each column of properties.
	//           Best practice would be to restrict this only the child attributes
	//           of Standard Pollers and have the poller set up their parameters from
	//           the meta object or connector object
	//
	// Parameters:
	//            metaName - Name of the BO spec holding polling locations
	//
	// Throws: PollConfigFailException to terminate connector
	//
    ////////////////////////////////////////////////////////////////////////////
	// Comments:
	// TODO: is this the most logical value for connector-specific poll parameters pw, uid, etc???
    public void configure(String metaName) throws PollConfigFailException
    {
		String locationStr = "";

		EMailConnectorUtil.traceWrite( 5,
				                   "Configuring polling locations." );

		// String array to hold values from the configuration meta objects
		String    attrValues[] = new String[attrNames.length];
		BusinessObjectInterface metaObject = null; 
		String                  attrName   = null;

		try 
		{ // create the meta object to hold poll locations
			metaObject = JavaConnectorUtil.createBusinessObject(metaName);
		}
		catch (BusObjSpecNameNotFoundException e) 
		{
			locationStr = EMailConnectorUtil.generateMsg(31000,
								 6,
								 metaName, 
								 e.toString());

			EMailConnectorUtil.logMsg( locationStr );
			
			throw new PollConfigFailException(locationStr);
		}

		JavaConnectorUtil.traceWrite( 5,
						   "Processing meta object: " + metaName );


		/////////////////////////////////////////////////////////////////////
		//
		// Process attributes of the meta object
		//
		/////////////////////////////////////////////////////////////////////
		for (int ii = 0; ii < metaObject.getAttrCount(); ii++)
		{
			BusinessObjectInterface childMo = null;

			try
			{ // attrName might not be found, so wrap it in this try block
				attrName = metaObject.getAttrName(ii);
				CxObjectAttr attr = metaObject.getAttrDesc(ii);
				// Only object-typed attributes become poll locations; all other attributes are
				// ignored.
				if (!attr.isObjectType())   // if this is not an object, get next attr
					continue;

				// A child spec that yields no object is skipped and creates no location.
				if ((childMo = JavaConnectorUtil.createBusinessObject(attr.getTypeName())) == null)
				{ // Try to create this object from metadata, and go to next attr if we can't
					continue;
				}

				EMailConnectorUtil.traceWrite( 5,
				   "Reading child meta object attribute: " + attrName +
				   " of meta object: " + metaName );
			}
			catch (CxObjectNoSuchAttributeException e)
			{
				continue;
			} catch (BusObjSpecNameNotFoundException e)
			{ // then we couldn't read some configuration information from MetaData database
				// Throw an exception to terminate connector
				locationStr = EMailConnectorUtil.generateMsg(31002,
						 6,
						 attrName, 
						 metaName,
						 e.toString());
				EMailConnectorUtil.logMsg( locationStr );
				throw new PollConfigFailException(locationStr);
			}


			/////////////////////////////////////////////////////////////////
			//
			//  We are now processing child meta objects which each represent
			//  a poll location.  Create and initialize a poll location for
			//  each child meta object.
			//
			/////////////////////////////////////////////////////////////////


			// Now create the poll location and configure its parameters
			PollLocation pollLoc = new PollLocation();
			// The location is added before its parameters are read. If validation below throws, it
			// stays in the list.
			mPollLocationList.addElement(pollLoc); // add pollLocation to pollLocation List

			// TODO: This may not be sufficient to get the correct poll location name,
			//       need a better way to do this.
			pollLoc.setPollLocationName(attrName); // the name of the mail session should be ...
			// Don't set individual parameters if default value is not configured
			boolean eventRecoveryParamFound = false;	// One of the EventRecovery parameters found?
			boolean inDoubtParamFound = false;			// Was the InDoubtEvents parameter found?
	        // Values are taken from the child spec's attribute defaults, in attrNames order.
	        for (int jj = 0; jj < attrNames.length; jj++)
			{
				try
				{
					attrValues[jj] = childMo.getDefaultAttrValue(attrNames[jj]);

					// TODO: we may want to make the poll location parameters sensitive
					//       So if they don't look right to the connector, exception out to terminate connector
					//       with a valuable message for the customers
					JavaConnectorUtil.traceWrite( 5,
						   "Using " + attrNames[jj] + ": " + (jj == PASSWORD ? "********" : attrValues[jj]) +
						   " from meta object: " + childMo.getName());
					if (attrNames[jj].equalsIgnoreCase("InDoubtEvents")) {
						inDoubtParamFound = true;
						eventRecoveryParamFound = true; // InDoubtEvents overrides the EventRecovery parameter
					}
					if (attrNames[jj].equalsIgnoreCase("EventRecovery"))
						eventRecoveryParamFound = true;
				} catch (CxObjectNoSuchAttributeException e)
				{ // then we couldn't read some configuration information from MetaData database
					attrValues[jj] = null;
					// Throw an exception to terminate connector, unless the attribute is optional
					if (!attrNames[jj].equalsIgnoreCase("InDoubtEvents") &&
						!attrNames[jj].equalsIgnoreCase("EventRecovery") &&
						!attrNames[jj].equalsIgnoreCase(attrNames[RECONNECT])
						) {
						locationStr = EMailConnectorUtil.generateMsg(31001,
							 6,
							 attrNames[jj],
							 childMo.getName(), // name of meta object being processed
							 e.toString());
						EMailConnectorUtil.logMsg( locationStr );
						throw new PollConfigFailException(locationStr);
					}
					
				}
			}
			// At least one of EventRecovery or InDoubtEvents must be present on every location.
			if (!eventRecoveryParamFound) {
				// It's a configuration error if neither of the event recovery (EventRecovery / InDoubtEvents) 
				// parameters was found on the location - throw a PollConfigFailException!
				locationStr = EMailConnectorUtil.generateMsg(31003,
						 6,
						 attrNames[INDOUBTEVENTS],
						 childMo.getName()); // name of meta object being processed
				EMailConnectorUtil.logMsg( locationStr );
				throw new PollConfigFailException(locationStr);
			}
			pollLoc.setPollHostName(attrValues[POLLHOSTNAME]);
			pollLoc.setUserName(attrValues[USERNAME]);
			pollLoc.setPassword(attrValues[PASSWORD]);
			pollLoc.setPollFolderName(attrValues[POLLFOLDER]);
			pollLoc.setArchiveFolderName(attrValues[ARCHIVEFOLDER]);
			pollLoc.setFailFolderName(attrValues[FAILFOLDER]);
			// Boolean.valueOf yields true only for "true" in any letter case. Any other value, or
			// null, turns reconnect off.
			pollLoc.setReconnect(Boolean.valueOf(attrValues[RECONNECT]).booleanValue());
			
			String eventRecoveryCfg = null;
			// When both are present, InDoubtEvents wins over EventRecovery.
			if (inDoubtParamFound) // InDoubtEvents overrides EventRecovery parameter
				eventRecoveryCfg = attrValues[INDOUBTEVENTS].trim();
			else
				eventRecoveryCfg = attrValues[EVENTRECOVERY].trim();
			
			pollLoc.setEventRecovery(eventRecoveryCfg);
		}
	}

	
	////////////////////////////////////////////////////////////////////////////
	//
	// Function:  recover
	//
	// Purpose:   Let each PollLocation object perform its event recovery.
	//
	// Parameters: none
	//
    ////////////////////////////////////////////////////////////////////////////
	public void recover() throws PollEventRecoveryFailException
	{
		EMailConnectorUtil.traceWrite( 5,
		                           "Recovering events from polling locations." );
		
		// Any Recovery should delegate down to the PollLocation Object
		for (int ii = 0; ii < mPollLocationList.size(); ii++) 
		{
			PollLocation pollLoc = (PollLocation)mPollLocationList.elementAt(ii);
			pollLoc.recover(); // a recovery failure stops the poller
		}
	}
} // end class
