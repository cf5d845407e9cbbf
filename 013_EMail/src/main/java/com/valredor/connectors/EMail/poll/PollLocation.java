package com.valredor.connectors.EMail.poll;

import com.valredor.connectors.EMail.exceptions.ArchiveFailException;
import com.valredor.connectors.EMail.exceptions.EndOfPollLocationException;
import com.valredor.connectors.EMail.exceptions.PollEventRecoveryFailException;
import com.valredor.connectors.EMail.exceptions.PollFailException;
import com.valredor.connectors.EMail.exceptions.PollInitializeFailException;
import com.valredor.connectors.EMail.exceptions.PollTerminateFailException;
import com.valredor.connectors.EMail.utility.EMailConnectorUtil;
import com.valredor.connectors.EMail.utility.EMailMessageUtil;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.internet.MimeMessage;

/**
 * Polls one folder of a JavaMail store. Each message handed out is marked SEEN as the "in
 * progress" marker, and each is later moved to the archive or fail folder. When reconnect is
 * enabled, the object also listens for store and folder connection events so it can reopen them.
 */
public class PollLocation implements ConnectionListener
{

	/**
	 * JavaMail message number, which starts at 1. It is only advanced to skip a message. Once an
	 * expunge removes a message, the next one takes its number, so the same value is polled again.
	 * It is reset to 1 after the store reconnects.
	 */
	private int mCurMsgNo = 1;

	/**
	 * Holds one of the recovery constants, 0..3, which recover() applies to messages left SEEN.
	 */
	private int mEventRecovery; // Defines what to do when we get an event and
								// it doesn't get disposed of.

	private String mPollLocationName = "";

	private String mPollFolderName = "";

	private String mArchiveFolderName = "";

	private String mFailFolderName = "";

	private String mUserName = "";

	private String mPassword = "";

	private String mPollHostName = "";

	private String mProtocol = new String("imap");

	private Folder mPollFolder;

	private Folder mArchiveFolder;

	private Folder mFailFolder;

	// Constants describing recovery values. Order is important, the
	// constants are used as indexes into the recovery type arrays.
	public static final int RESUBMIT = 0;
	/**
	 * The old constants share values with the new ones (RESUBMIT = REPROCESS = 0, ERROR = LOGERROR
	 * = 2, FAIL = FAILONSTARTUP = 3). Index 1 is IGNORE in both name arrays, so either array can
	 * be indexed with either set.
	 */
	public static final int ERROR = 2;
	public static final int FAIL = 3;
	public static final String[] oldRecoveryTypes = { "Resubmit", "Ignore",
			"Error", "Fail" };

	public static final int REPROCESS = 0;
	public static final int IGNORE = 1;
	public static final int LOGERROR = 2;
	public static final int FAILONSTARTUP = 3;
	public static final String[] recoveryTypes = { "Reprocess", "Ignore",
			"LogError", "FailOnStartup" };

	/**
	 * Batch size for recover(). For example, 250 messages are read as 1-100, 101-200 and 201-250.
	 */
	private static final int MESSAGECEIL = 100;

	/**
	 * Set while terminate() closes folders, so the close and disconnect events this causes do not
	 * trigger a reconnect.
	 */
	private boolean boolTerminating = false;

	private static final long DEFAULT_INTERVAL = 5000;

	/**
	 * establishConnection() sets this to 1 when reconnect is enabled and 0 otherwise, so at most
	 * one reconnect attempt is made per event.
	 */
	private long reconnectAttempts = 0;

	private long reconnectInterval = DEFAULT_INTERVAL;

	/**
	 * True while a closed event is being handled. getNextMessage() then reports a
	 * MessagingException as the end of the location rather than as a poll failure.
	 */
	private boolean connecting = false;

	/**
	 * Serializes folder and store access between the polling thread and the connection listener
	 * callbacks.
	 */
	private Object connectionLock = new Object();
	
	private boolean reconnect = false;

	/*
	 * Identifies the message that was last marked SEEN. When we attempt to
	 * recover messages, we will only attempt to recover the message if it
	 * equals currentMessageID. This indicates that we were in the process of
	 * archiving it.
	 */
	private String currentMessageID = null;

	/*
	 * States which indicate if we were in the process of archiving a message
	 * or not when we went down
	 */
	private static final int FAILED_STATE = 1;

	private static final int ARCHIVE_STATE = 2;
	
	private static final int PROCESSING_STATE = 3;

	private static final int UNKNOWN = 4;

	/**
	 * Records whether an archive step was interrupted. It is reset to UNKNOWN only when an archive
	 * completes or a matching message is recovered.
	 */
	private int currentState = UNKNOWN;

	/*
	 * The Store object is kept so that the Folder objects can be
	 * re-established after the connection was closed.
	 */
	private Store mStore = null;

	public String getPollLocationName()
	{
		return mPollLocationName;
	}

	public String getPollFolderName()
	{
		return mPollFolderName;
	}

	/**
	 * Null becomes "", and the value is trimmed. The same rule applies to the folder and host
	 * setters below. User name and password are copied without trimming.
	 */
	public void setPollLocationName(String pollLocationName)
	{
		mPollLocationName = "";
		if (pollLocationName != null)
		{
			mPollLocationName = pollLocationName.trim();
		} //if

	} //setPollLocationName

	public void setPollHostName(String pollHostName)
	{
		mPollHostName = "";
		if (pollHostName != null)
		{
			mPollHostName = pollHostName.trim();
		} //if

	} //END setPollHostName

	public void setPollFolderName(String pollFolderName)
	{
		mPollFolderName = "";
		if (pollFolderName != null)
		{
			mPollFolderName = pollFolderName.trim();
		} //if

	} //setPollFolderName

	public void setArchiveFolderName(String archiveFolderName)
	{
		mArchiveFolderName = "";
		if (archiveFolderName != null)
		{
			mArchiveFolderName = archiveFolderName.trim();
		} //if

	} //setArchiveFolderName

	public void setFailFolderName(String failFolderName)
	{
		mFailFolderName = "";
		if (failFolderName != null)
		{
			mFailFolderName = failFolderName.trim();
		} //if

	} //setFailfolderName

	public void setUserName(String userName)
	{
		mUserName = "";
		if (userName != null)
		{
			mUserName = new String(userName);
		}
	} //END setUserName

	public void setPassword(String password)
	{
		mPassword = "";
		if (password != null)
		{
			mPassword = new String(password);
		}
	} //END setPassword

	public void setEventRecovery(int recovery)
	{
		// Any value outside 0..3 falls back to RESUBMIT (0).
		mEventRecovery = recovery;
		
		//This is allowed for backward compatibility
		if(recovery != ERROR && recovery != FAIL && recovery!=RESUBMIT && recovery!=IGNORE )
		    mEventRecovery =  RESUBMIT;
		
	}

	/**
	 * @param recovery
	 *            value specified in the recovery value array
	 */
	public void setEventRecovery(String recovery)
	{
		// The match is case-insensitive against both the new and old names. Unrecognized text
		// falls back to Reprocess. recovery must not be null, since equalsIgnoreCase is called on
		// it.
		if (recovery.equalsIgnoreCase(recoveryTypes[LOGERROR]) || recovery.equalsIgnoreCase(oldRecoveryTypes[ERROR]))
		{
			setEventRecovery(LOGERROR);
		} else if (recovery.equalsIgnoreCase(recoveryTypes[IGNORE]) || recovery.equalsIgnoreCase(oldRecoveryTypes[IGNORE]))
		{
			setEventRecovery(IGNORE);
		} else if (recovery.equalsIgnoreCase(recoveryTypes[FAILONSTARTUP]) || recovery.equalsIgnoreCase(oldRecoveryTypes[FAIL]))
		{
			setEventRecovery(FAILONSTARTUP);
		} else if (recovery.equalsIgnoreCase(recoveryTypes[REPROCESS]) || recovery.equalsIgnoreCase(oldRecoveryTypes[RESUBMIT]))
		{
			setEventRecovery(REPROCESS);
		}

		else
		{
			// Default Reprocess
			EMailConnectorUtil
			        .traceWrite(5, "Setting Default " + recoveryTypes[REPROCESS] + " for in-doubt events."
			                + recovery + " not recognized.");
			setEventRecovery(REPROCESS);
		} //else

	} //END setEventRecovery

	public void initialize(boolean boolDebug) throws PollInitializeFailException
	{

		int messageType = 0;

		try
		{
			EMailConnectorUtil.traceWrite(5, "Initializing polling location: " + mPollLocationName);

			// The session is built from the JVM system properties, with no authenticator.
			Session session = Session.getDefaultInstance(System.getProperties(), null);
			if (session == null)
			{
				EMailConnectorUtil.logMsg(EMailConnectorUtil.generateMsg(30011,
				        6, mPollLocationName));
				throw new PollInitializeFailException();
			}
			session.setDebug(boolDebug);
			mStore = session.getStore(mProtocol);

			//Will throw exception if store is not connected
			mStore.connect(mPollHostName, mUserName, mPassword);
			//Add connection listener to Store
			if(isReconnect())
			{
				mStore.addConnectionListener(this);			
			}

			// Fails when a named folder is missing or the poll folder cannot keep SEEN as a
			// permanent flag.
			if (!openFolders(mStore))
			{
				mStore.removeConnectionListener(this);
				mStore.close();
				throw new PollInitializeFailException();
			}

			//Depending on fault tolerance specification, add connection
			// listeners to folders
			if(isReconnect())
			{
				mPollFolder.addConnectionListener(this);
				if (mArchiveFolder != null)
					mArchiveFolder.addConnectionListener(this);
				if (mFailFolder != null)
					mFailFolder.addConnectionListener(this);
				
			}

		} //try

		catch (NoSuchProviderException nspe)
		{
			String strNspeErrMsg = EMailConnectorUtil.generateMsg(30006,
			        6, mPollLocationName, nspe.toString());
			EMailConnectorUtil.logMsg(strNspeErrMsg);
			throw new PollInitializeFailException(strNspeErrMsg);
		} catch (AuthenticationFailedException afe)
		{
			String strAe = EMailConnectorUtil.generateMsg(30005,
			        6, mPollLocationName, mPollHostName, mUserName);
			EMailConnectorUtil.logMsg(strAe);
			throw new PollInitializeFailException(strAe);
		} catch (MessagingException me)
		{
			String strMe = EMailConnectorUtil.generateMsg(30006, 6,
			        mPollLocationName, me.toString());
			EMailConnectorUtil.logMsg(strMe);
			throw new PollInitializeFailException(strMe);
		}

	}

	/**
	 * Returns the first message at or after mCurMsgNo that is neither SEEN nor DELETED, after
	 * marking it SEEN. Throws EndOfPollLocationException when the folder has no message at that
	 * number.
	 */
	public Message getNextMessage() throws PollFailException, EndOfPollLocationException
	{
		Message mesg = null;
		String errMsg = null;

		try
		{
			EMailConnectorUtil.traceWrite(5, ("Polling poll location: " + mPollLocationName
			        + " PollFolder: " + mPollFolderName));
			if (mPollFolder == null)
			{
				throw new PollFailException();
			}

			synchronized(connectionLock)
			{
				// The folder may have been closed by a lost connection since the last poll.
				if (!mPollFolder.isOpen())
					mPollFolder.open(Folder.READ_WRITE);

			}

			while (true)
			{
				synchronized(connectionLock)
				{
					mesg = mPollFolder.getMessage(mCurMsgNo);
					if (mesg == null)
					{
						EMailConnectorUtil.traceWrite(5, ("No new message found in PollLocation: "
						        + mPollLocationName + " PollFolderName: " + mPollFolderName + ". Polled null message!"));
						
						throw new EndOfPollLocationException();
					} //EXIT POINT

					/*
					 * A message which has been successfully archived to the
					 * Archive Folder may be found again. Archiving it again
					 * would throw a MessageRemovedException, so this case is
					 * caught here and the message is removed from the Polling
					 * Folder.
					 */
					if (mesg.isSet(Flags.Flag.FLAGGED))
					{
						//Trace that we have already archived this message.
						EMailConnectorUtil.traceWrite(5,
						        "Found a processed message attempting to Archive a message from PollLocation: "
						                + mPollLocationName + " PollFolder: " + mPollFolderName + " to ArchiveFolder: "
						                + mArchiveFolderName);

						String strMessageHdr = "";
						try
						{
							strMessageHdr = EMailMessageUtil.getMessageHeader(mesg);
						} catch (MessagingException me)
						{
							//If the message header cannot be read, an empty
							// header is logged.
						} //END Catch
						EMailConnectorUtil.logMsg(EMailConnectorUtil.generateMsg(30012,
						        5, strMessageHdr, mPollLocationName, mPollFolderName, mArchiveFolderName), 5);

						try
						{
							archive(mesg, true, true);
						} //try
						catch (ArchiveFailException afe)
						{
							EMailConnectorUtil.traceWrite(5,
							        "Failed to Archive a processed message from PollLocation: "
							                + mPollLocationName + " PollFolder: " + mPollFolderName + " to ArchiveFolder: "
							                + mArchiveFolderName + afe.getMessage());
							// If the message was not marked DELETED, step past it so it is not
							// retried at the same number forever.
							if (!(mesg == null))
							{
								if (!mesg.isSet(Flags.Flag.DELETED))
									mCurMsgNo++;
							} //if

						} //archive catch
						catch (PollFailException pe)
						{
							// Do Nothing
						} //PollFailException catch
						// After a successful expunge the following messages shift down, so the
						// same number is read again.
						continue;
					}

					//At this point the message has not been archived before.
					//Only a message that is neither DELETED nor SEEN is
					// marked SEEN and returned for processing.
					if (!mesg.isSet(Flags.Flag.DELETED) && !mesg.isSet(Flags.Flag.SEEN))
					{
						EMailConnectorUtil.traceWrite(5, "PollLocationName: " + mPollLocationName
						        + " PollFolder: " + mPollFolderName + " Setting SEEN flag: IN PROGRESS EVENT");
						// SEEN is the in-progress marker. At startup, recover() treats any SEEN
						// message as in doubt.
						mesg.setFlag(Flags.Flag.SEEN, true);

						/*
						 * Remember the message so it can be recovered if we
						 * went down between appendMessages and setFlag(Delete,
						 * true)
						 */
						if (mesg instanceof MimeMessage)
							currentMessageID = ((MimeMessage) mesg).getMessageID();

						// Set so that recoverPrevMsg() does not treat the message just handed out
						// as one left mid-archive.
						currentState = PROCESSING_STATE;
						
						// mCurMsgNo is not advanced here. Once archiving with expunge removes this
						// message, the next one occupies the same number.
						break;
					}//if

				} //synchronized
				/*
				 * Determines if the previous message was left mid-archive. If
				 * there was a problem recovering, it returns false and skips
				 * over the message to the next one.
				 */
				if (recoverPrevMsg(mesg))
				{
					continue;

				} //If recoverPrevMsg returns true, then poll the current
					// index again
				else
				{
					EMailConnectorUtil.traceWrite(5, ("Found an indoubt message in PollLocation: "
					        + mPollLocationName + " PollFolderName: " + mPollFolderName
					        + " Skipping this message"));
					mCurMsgNo++;
				} //Else

			} //while

		} //try

		/*
		 * IndexOutOfBoundsException is thrown when there is no message at the
		 * current index.
		 * 
		 * IllegalStateException is thrown when a message object is not
		 * contained in a folder or the folder cannot be re-opened.
		 */
		catch (IndexOutOfBoundsException ioobe)
		{
			EMailConnectorUtil.traceWrite(5, "No new message found in PollLocation:"
			        + mPollLocationName);
			throw new EndOfPollLocationException();
		}
		catch (IllegalStateException ise)
		{
			errMsg = ise.toString();
		} //End Catch

		catch (FolderNotFoundException fnfe)
		{
			errMsg = fnfe.toString();
		}//End Catch

		catch (MessagingException me)
		{
			errMsg = me.toString();

			//While reconnecting, treat the failure as the end of the poll
			// location
			if(isConnecting())
			{				
				throw new EndOfPollLocationException();
			}
		}

		if (errMsg != null)
		{
			String msg = EMailConnectorUtil.generateMsg(30007, 6,
			        mPollLocationName, errMsg);
			EMailConnectorUtil.logMsg(msg, 6);
			throw new PollFailException(msg);
		} //errMsg != null

		return mesg;

	} //[END] getNextMessage

	/**
	 * Checks which state we were archiving in and recovers the message if
	 * needed. This method tries to recover as we iterate through each one of
	 * the messages.
	 * 
	 * @return true if the state called for recovery and recovering did not
	 *         fail
	 */
	private boolean recoverPrevMsg(Message msg)
	{
		//Nothing to recover if we were processing or the state is unknown.
		if(currentState == PROCESSING_STATE || currentState == UNKNOWN)
		{
			return false;
		}
		boolean boolRes = false;
		String strMsgID = "";

		if (msg instanceof MimeMessage)
		{
			try
			{
				strMsgID = ((MimeMessage) msg).getMessageID();
			} //try
			catch (MessagingException me)
			{
				return false;
			} //catch
		} //if
		try
		{

			if ((strMsgID != null) && (strMsgID.length() != 0) && (strMsgID.equals(currentMessageID)))
			{
				EMailConnectorUtil.traceWrite(5, "Recovering previous message: " + strMsgID);

				if (currentState == ARCHIVE_STATE)
				{
					//We were in the process of archiving to the Archive Folder.
					//The message was copied to the processed folder, but we
					// did not get a chance to DELETE.
					archive(msg, true, true);
				} //if
				else
				{
					if(currentState == FAILED_STATE)
					{
						archive(msg, false, true);
					} //if
				} //else

				currentState = UNKNOWN;
				
				boolRes = true;
			} //Recovering previous message

		} //try
		catch (ArchiveFailException afe)
		{
			boolRes = false;
			EMailConnectorUtil.traceWrite(5, "Failed to recover previous message: "+ strMsgID);		
		} //Catch
		catch (PollFailException pfe)
		{
			EMailConnectorUtil.traceWrite(5, "Failed to recover previous message: "+ strMsgID);		
			boolRes = false;
		} //Catch

		return boolRes;
	} //recoverPrevMsg

	/**
	 * resumeMessage true sends the message to the archive folder, and false sends it to the fail
	 * folder. boolExpunge false leaves the deleted message in place, without renumbering.
	 */
	public void archive(Message mesg, boolean resumeMessage, boolean boolExpunge) throws ArchiveFailException, PollFailException
	{
		String errMsg = null;
		Folder folder = null;
		Message[] tempMessage = new Message[1];
		tempMessage[0] = mesg;
		
		// The state is set before any work, so a failure partway through leaves ARCHIVE_STATE or
		// FAILED_STATE for recoverPrevMsg().
		if(resumeMessage)
		{
			currentState = ARCHIVE_STATE;			
		}
		else
		{
			currentState = FAILED_STATE;
		}
		
		//Set the flag indicating that we have archived this message, so the
		// message can be removed later if setting the Delete flag fails.
		if(mesg != null & resumeMessage)
		{
			try
			{
				synchronized (connectionLock)
				{
					mesg.setFlag(Flags.Flag.FLAGGED, true);
				}			
			}
			catch(MessagingException me)
			{
				EMailConnectorUtil.traceWrite(5,
			        "Failed to set flag (FLAGGED) while archiving to ArchiveFolder: "
			                + mArchiveFolderName + " Reason: " + me.getMessage());		
			}
		}

		if (resumeMessage)
		{
			EMailConnectorUtil.traceWrite(5, "Archiving message from PollLocation: "
			        + mPollLocationName + " PollFolder: " + mPollFolderName + " to ArchiveFolder: "
			        + mArchiveFolderName);
		} //if
		else
		{
			EMailConnectorUtil.traceWrite(5, "Archiving message from PollLocation: "
			        + mPollLocationName + " PollFolder: " + mPollFolderName + " to FailFolder: "
			        + mFailFolderName);
		} //else

		if (mesg == null)
			return;
		try
		{
			synchronized (connectionLock)
			{
				// When the target folder is not configured, nothing is copied, but the message is
				// still marked DELETED.
				if (resumeMessage && mArchiveFolder != null)
					mArchiveFolder.appendMessages(tempMessage);
				else if (!resumeMessage && mFailFolder != null)
					mFailFolder.appendMessages(tempMessage);

				mesg.setFlag(Flags.Flag.DELETED, true);

				if (mPollFolder == null)
					throw new PollFailException();
				// Expunging renumbers the poll folder. This is why getNextMessage() does not
				// advance mCurMsgNo after a successful archive.
				if (boolExpunge)
					mPollFolder.expunge();
				
				//Set the current state to unknown
				currentState = UNKNOWN;


			}//synchronized
		} //try

		/*
		 * MessageRemovedException is a sub-class of MessagingException so it is
		 * okay to only catch MessagingException.
		 */
		catch (FolderNotFoundException fnfe)
		{
			errMsg = fnfe.toString();
		} //End Catch
		catch (MessagingException me)
		{
			errMsg = me.toString();

		}//End Catch
		catch (IllegalStateException ise)
		{
			errMsg = ise.toString();

		}

		if (errMsg != null)
		{
			String header = null;
			try
			{
				synchronized (connectionLock)
				{
					header = EMailMessageUtil.getMessageHeader(mesg);					
				}
				
			}
			catch(MessagingException me)
			{
				header = new String("");
			}
			
			String fmtMsg = EMailConnectorUtil
			        .generateMsg(30010, 1, mPollLocationName,
			                mPollFolderName, header, errMsg);
			EMailConnectorUtil.traceWrite(5, fmtMsg);
			EMailConnectorUtil.logMsg(fmtMsg, 1);

			throw new ArchiveFailException(errMsg);
		} //if

	} //[END] archive

	/**
	 * Applies mEventRecovery to messages left SEEN. IGNORE does nothing. REPROCESS clears SEEN on
	 * messages 1..count so they are polled again. LOGERROR logs each SEEN message. FAILONSTARTUP
	 * throws at the first one. mPollFolder must already be open.
	 */
	public void recover() throws PollEventRecoveryFailException
	{
		int index = 0;
		Message[] messageBatch = null;

		EMailConnectorUtil.traceWrite(5, "Recovering PollLocation: " + mPollLocationName);

		try
		{
			if (mEventRecovery == IGNORE)
			{
				EMailConnectorUtil.traceWrite(5, "In-Doubt Events configured as "
				        + recoveryTypes[IGNORE] + ". Ignoring PollLocation: "
				        + mPollLocationName);
				return;
			} //IF
			int next = 0;
			int got = 0;
			int messageCount = 0;

			synchronized(connectionLock)
			{
				messageCount = mPollFolder.getMessageCount();
				if (mEventRecovery == REPROCESS)
				{

					EMailConnectorUtil.traceWrite(5, "In-Doubt Events configured as "
					        + recoveryTypes[REPROCESS] + ". Resubmitting in-doubt events for PollLocation: "
					        + mPollLocationName);

					// With an empty folder, setFlags(1, 0, ...) would be an invalid range, so it
					// is skipped.
					if (messageCount > 0)
					{
						/*
						 * This sets the SEEN flag back to false.
						 * Note: this may cause problems if the Folder has been set to leave the messages on USER end,
						 * and new messages have been added since messageCount was obtained,
						 * and it may be better to have individual POP3 setFlags 
						 */
						mPollFolder.setFlags(1, messageCount, new Flags(Flags.Flag.SEEN), false);
					} //If

					return;
				} //if

			}
			
			EMailConnectorUtil.traceWrite(5,
			        ("In-Doubt Events configured as " + recoveryTypes[mEventRecovery] + ". Checking events for PollLocation: " + mPollLocationName));

			//Check the messages in batches of MESSAGECEIL
			next = messageCount / MESSAGECEIL;
			got = messageCount % MESSAGECEIL;
			if (got > 0)
					next++;

				int start = 0;
				int end = 0;
				synchronized(connectionLock)
				{					
					
					for (index = 0; index < next; index++)
					{
						start = end + 1;
						// For example, with end = 100 the next batch is start = 101 and end = 200,
						// capped at messageCount.
						end = start - 1 + MESSAGECEIL;
						if (end > messageCount)
							end = messageCount;
						messageBatch = mPollFolder.getMessages(start, end);
						for (int i = 0; i < messageBatch.length; ++i)
						{
							if (messageBatch[i].isSet(Flags.Flag.SEEN) == true)
							{
	
								String strErrmsg = "";
								String header = EMailMessageUtil.getMessageHeader(messageBatch[i]); 
								
								strErrmsg = EMailConnectorUtil.generateMsg(30012, 6, recoveryTypes[mEventRecovery], mPollLocationName, mPollFolderName, header);
								EMailConnectorUtil.logMsg(strErrmsg);
	
								if (mEventRecovery == FAILONSTARTUP)
								{
									throw new PollEventRecoveryFailException(strErrmsg);
	
								} //if 
							} //IF
						} //IF
					} //OUTER FOR

				}

		} //Try
		catch (FolderNotFoundException fnfe)
		{
			String strErr = EMailConnectorUtil.generateMsg(30008, 6, mPollLocationName, fnfe.toString());
			EMailConnectorUtil.logMsg(strErr);
			throw new PollEventRecoveryFailException(strErr);			
		} //END Catch

		catch (IndexOutOfBoundsException ioobe)
		{
			String strErr = EMailConnectorUtil.generateMsg(30008, 6, mPollLocationName, ioobe.toString());
			EMailConnectorUtil.logMsg(strErr);
			throw new PollEventRecoveryFailException(strErr);			
		} //END Catch

		catch (MessagingException me)
		{
			String strErr = EMailConnectorUtil.generateMsg(30008, 6, mPollLocationName, me.toString());
			EMailConnectorUtil.logMsg(strErr);
			throw new PollEventRecoveryFailException(strErr);			
		} //End Catch

	} //END recover

	/**
	 * close(true) expunges messages already marked DELETED. Folder and store references are
	 * cleared only when every close succeeds. Always returns 0 on success.
	 */
	public int terminate() throws PollTerminateFailException
	{
		// Closing the folders raises closed events, delivered later on the mail event thread; the
		// listeners are removed first so that those events cannot start a reconnect.
		boolTerminating = true;
		try
		{
			if (mStore != null)
				mStore.removeConnectionListener(this);
			if (mPollFolder != null)
				mPollFolder.removeConnectionListener(this);
			if (mArchiveFolder != null)
				mArchiveFolder.removeConnectionListener(this);
			if (mFailFolder != null)
				mFailFolder.removeConnectionListener(this);
			if (mPollFolder != null && mPollFolder.isOpen())
			{
				mPollFolder.close(true);
			}
			if (mArchiveFolder != null && mArchiveFolder.isOpen())
			{
				mArchiveFolder.close(true);
			}
			if (mFailFolder != null && mFailFolder.isOpen())
			{
				mFailFolder.close(true);
			}
			if (mStore != null)
				mStore.close();
			mPollFolder = null;
			mArchiveFolder = null;
			mFailFolder = null;
			mStore = null;
			
		} catch (MessagingException me)
		{
			boolTerminating = false;
			String strErr = EMailConnectorUtil.generateMsg(30008, 6, mPollLocationName, me.toString());
			EMailConnectorUtil.logMsg(strErr);
			throw new PollTerminateFailException(strErr);
		}
		boolTerminating = false;
		return 0;
	}
	
	// IMPLEMENTATION OF THE CONNECTION LISTENER INTERFACE
    public void opened(ConnectionEvent e)
    { 
        // Nothing to do: the folders are opened when the connection is established
    }
    
    /**
     * Holds connecting true for the whole callback. A closed store that is no longer connected is
     * reconnected. A closed folder is reopened only when reconnect is enabled.
     */
    public void closed(ConnectionEvent e)
    { 
        connecting = true;
        if (!boolTerminating)
        {
	        Object o = e.getSource();
	        if(o instanceof Store)
	        {
		        try
				{
			        Store store = (Store)o;
			        if(store.isConnected() == false)
			        {
			            //Attempt to reconnect        
			            establishConnection(store);
			                            
			        }
	            
		        }
		        catch(ClassCastException cce)
		        {
		            //Catch Class cast if event source is neither a Folder nor the
		            // Store
		            
		        }
		        
	        }
	        else if(o instanceof Folder)
	        {
	
	            Folder folder = null;
	            try
	            {
	                if(isReconnect())
	                {
	                    
	                    folder = (Folder) o;
	                    synchronized(connectionLock){
	                        String name = folder.getName();

			                EMailConnectorUtil.traceWrite(5, "Re-Opening Folder: " + name);
			                EMailConnectorUtil.logMsg(EMailConnectorUtil.generateMsg(30013, 5, name), 5);		                    
	                        folder.open(Folder.READ_WRITE);
	                    }//synchronized  
	                }
	            }
	            catch (IllegalStateException ise)
	            {
		            EMailConnectorUtil.traceWrite(5, "Failed to ReOpen Folder: " +  folder.getName() + " Reason: " + ise.getMessage());
	         
	            }
	            catch(MessagingException me)
	            {
	                EMailConnectorUtil.traceWrite(5, "Failed to ReOpen Folder: " +  folder.getName() + " Reason: " + me.getMessage());		
	            }
	            finally
	            {
	                connecting = false;    
	            }
	
	        }
        }
		connecting = false;            
        
    }
    
    /*
     * A disconnect event disconnects the store and all folders, so the Store
     * is connected again and the folders are re-opened.
     */
    public void disconnected(ConnectionEvent e)
    {
        //Ignore if terminating
        EMailConnectorUtil.traceWrite(5, "Disconnected event");
        
	    if (!boolTerminating)
	    {
	        Object o = e.getSource();
	        if( o instanceof Store)
	        {
	            Store store = (Store)o;
				try
				{
				
					establishConnection(store);

				}
				catch (IllegalStateException ise)
				{
					EMailConnectorUtil.traceWrite(5,
							EMailConnectorUtil.getStackTrace(ise));
				}
				
		    }
	    }
    }

    /**
     * When reconnect is disabled the loop does not run and this returns false. If the store had to
     * reconnect, the folders are fetched again through openFolders(). Otherwise only folders that
     * are closed are reopened.
     */
    private boolean establishConnection(Store store)
    {
        boolean connectionEstaibliedHolder = false; 
        boolean reconnectHolder = false;
        if(isReconnect())
        {
            reconnectAttempts = 1;
        }
        else
        {
            reconnectAttempts = 0;
        }
        
	    for(long i=0;i <reconnectAttempts; i++)
	    {
	        synchronized(connectionLock)
		    {
			    try
				{
					Service serviceObj = store;
					    if(serviceObj.isConnected() == false)
					    {
					        EMailConnectorUtil.traceWrite(5, "Re-Establishing lost connection with Store");
					        
					        EMailConnectorUtil.logMsg(EMailConnectorUtil.generateMsg(30014, 5, mPollLocationName));
					        serviceObj.connect(mPollHostName, mUserName, mPassword);            
					        reconnectHolder = true;
					        // Message numbers from before the disconnect no longer apply, so
					        // polling restarts at the first message.
					        mCurMsgNo = 1;
					    }
        
				}
				catch (IllegalStateException ise)
				{
					EMailConnectorUtil.traceWrite(5, "Failed to Restore Connection to: " + mPollLocationName + " : " + mPollHostName + " Reason: " + ise.getMessage());		
				}
				catch(MessagingException me)
				{
				    EMailConnectorUtil.traceWrite(5, "Failed to Restore Connection to: " + mPollLocationName + " : " + mPollHostName +  " Reason: " + me.getMessage());		
						
				}
	        }
			if(reconnectHolder)
			{
			    connectionEstaibliedHolder = openFolders(store);
			    addFolderListeners();
			}
			else
			{
			    //Re-open the folders
				try
				{
				    synchronized(connectionLock)
					    {
						    if(mPollFolder !=null && mPollFolder.isOpen() == false)
						            mPollFolder.open(Folder.READ_WRITE);

						    if(mArchiveFolder !=null && mArchiveFolder.isOpen() == false)
						            mArchiveFolder.open(Folder.READ_WRITE);

						    if(mFailFolder !=null && mFailFolder.isOpen() == false)
						    mFailFolder.open(Folder.READ_WRITE);

					    connectionEstaibliedHolder = true;					    						    
					    }

				}
				catch(MessagingException me)
				{
				    EMailConnectorUtil.traceWrite(5, "Failed to Re-Open Folders at: " + mPollHostName + "Reason: " + me.getMessage());		
				    
				}
				
			}
			
	    }

        return connectionEstaibliedHolder;
        
    } //END establishConnection
    
    /**
     * Fetches and opens the poll folder, plus the archive and fail folders when their names are
     * non-empty. An empty name leaves that folder field unchanged. Returns false if a named folder
     * is missing, if opening fails, or if the poll folder cannot keep SEEN permanently.
     */
    public boolean openFolders(Store store)
    {
	    boolean bOpenedFolders = true;
	    int messageType = 0;
	    try
	    {
	        synchronized(connectionLock)
	        {

		        //POLLING FOLDER
		        messageType = 1;	
			        mPollFolder = store.getFolder(mPollFolderName);
		        if (mPollFolder == null || !mPollFolder.exists())
			        throw new FolderNotFoundException();
		        if (!mPollFolder.isOpen())
		        	mPollFolder.open(Folder.READ_WRITE);
		        Flags flags = mPollFolder.getPermanentFlags();
		        // The SEEN in-progress marker must survive a reconnect. Opening continues, but the
		        // result is reported as a failure.
		        if (!flags.contains(Flags.Flag.SEEN))
		        {
			        EMailConnectorUtil.logMsg(EMailConnectorUtil.generateMsg(30001, 7, mPollLocationName, mPollFolderName));
			        bOpenedFolders = false;
		        } //if
		        
		        //ARCHIVE FOLDER
		        messageType = 2;
		        if (mArchiveFolderName != null && !mArchiveFolderName.equalsIgnoreCase(""))
		        {
			        mArchiveFolder = store.getFolder(mArchiveFolderName);
			        if (mArchiveFolder == null || !mArchiveFolder.exists())
				        throw new FolderNotFoundException();
		        } //If
				        		        
		        if(mArchiveFolder !=null && !mArchiveFolder.isOpen())
		        	mArchiveFolder.open(Folder.READ_WRITE);
		
		        //FAIL FOLDER
		        messageType = 3;
		        if (mFailFolderName != null && !mFailFolderName.equalsIgnoreCase(""))
		        {
			        mFailFolder = store.getFolder(mFailFolderName);
			        if (mFailFolder == null || !mFailFolder.exists())
				        throw new FolderNotFoundException();
		        } //If
				        
		        if(mFailFolder !=null && !mFailFolder.isOpen())
		        	mFailFolder.open(Folder.READ_WRITE);
			
		
		        } //synchronized
		
		        EMailConnectorUtil.traceWrite(5, "Polling location: " + mPollLocationName + " initialized");
		
	        }catch(FolderNotFoundException fnfe)
	        {
		        bOpenedFolders = false;
		        String errMsg = "";
		
		        switch (messageType)
		        {
			        case 1 :
				        errMsg = EMailConnectorUtil.generateMsg(30000, 6, mPollLocationName, mPollFolderName,mPollHostName, mUserName);
				        break;
			        case 2 :
				        errMsg = EMailConnectorUtil.generateMsg(30002, 7, mPollLocationName, mArchiveFolderName, mPollHostName, mUserName);
				        break;
			        case 3 :
				        errMsg = EMailConnectorUtil.generateMsg(30003, 6, mPollLocationName, mFailFolderName, mPollHostName, mUserName );
				        break;
			        default :
				        errMsg = fnfe.toString();
		        }
		
		        EMailConnectorUtil.logMsg(errMsg);
	        } //FolderNotFoundException 
			catch (MessagingException me)
			{
				bOpenedFolders = false;
				EMailConnectorUtil.logMsg(EMailConnectorUtil.generateMsg(30006, 6, mPollLocationName, me.toString()));
				
			}

	    return bOpenedFolders;
	    
    }

    private void addFolderListeners()
    {
        Folder[] folders = { mPollFolder, mArchiveFolder, mFailFolder };
        for (int i = 0; i < folders.length; i++)
        {
            if (folders[i] != null)
            {
                folders[i].removeConnectionListener(this);
                folders[i].addConnectionListener(this);
            }
        }
    }

    /**
     * Uses the store obtained by initialize(), so it must run after initialize() and before
     * terminate().
     */
    public boolean connectLocation()
    {
		return establishConnection(mStore);
	    
    }
    
    public boolean isConnecting()
    {
        return connecting;
    }
    
    public boolean isReconnect()
    {
        return reconnect;
    }
    
    public void setReconnect(boolean reconnect)
    {
        this.reconnect = reconnect;
    }
}//[END] PollLocation
