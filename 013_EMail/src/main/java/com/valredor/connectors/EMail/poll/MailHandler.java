package com.valredor.connectors.EMail.poll;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.EMail.exceptions.EndOfMailException;
import com.valredor.connectors.EMail.exceptions.MessageFormatException;
import com.valredor.connectors.EMail.utility.EMailConnectorUtil;
import com.valredor.connectors.EMail.utility.EMailMessageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

/////////////////////////////////////////////////////////////////
//An instance of this object is used by the worker thread to process the contents
//of a parsed mail message. This object maintains the list of associated
//attachments, and provides facilities to process them in sequence.
//
//Note: This object reads the connector property DefaultVerb once, without
//supporting dynamic updates.
//
/////////////////////////////////////////////////////////////////
public class MailHandler {
	//handle to java connector
	private ConnectorBase mConnectorBase = null;
	
	//handle to the mail message to be processed
	public Message                mPolledMessage = null;
	
	//list of attachments to be processed
	private Vector                mAttachmentList = new Vector();
	//index of next attachment to be processed from attachment list
	private int                   mNextAttachment = -1;
	
	//list of failed attachments in the mail
	public Vector                 mFailedAttachmentList = new Vector();

	//default business object verb name
	private final String DEFAULT_VERB_PROP_NAME = "DefaultVerb";
	/**
	 * Used whenever DefaultVerb is missing, blank, set to the ignore value, or empty after
	 * trimming.
	 */
	private final String DEFAULT_VERB = "Create";
	private String defaultVerbPropVal = DEFAULT_VERB;

	//info related to a failed attachment
	private class ErrorInfo {		
		//position of attachment in the mail
		public int    mAttachmentPos;
		//error message for the attachment
		public String mErrorMsg;
				
		public ErrorInfo(int pos, String msg)
		{	mAttachmentPos = pos;			
			// msg must not be null, because new String(null) throws NullPointerException.
			mErrorMsg = new String(msg);
		}
	}
	
	
	//This is the constructor for this class. Initializes the class with a handle
	//to the java connector object, and reads the default verb property.
	MailHandler(ConnectorBase connectorBase)
	{
		mConnectorBase = connectorBase;
		
		//retrieve config property DefaultVerb from connector property
		String tempDefVerbPropValue=JavaConnectorUtil.getConfigProp(DEFAULT_VERB_PROP_NAME);
		// A null property keeps defaultVerbPropVal at "Create"; a value is only taken once it
		// passes the checks below.
		if(tempDefVerbPropValue != null) {
			tempDefVerbPropValue = tempDefVerbPropValue.trim();
			//process JavaConnectorUtil.BLANK_VALUE
			if(JavaConnectorUtil.isBlankValue(tempDefVerbPropValue))
				tempDefVerbPropValue=DEFAULT_VERB;
			//process -JavaConnectorUtil.IGNORE_VALUE
			if(JavaConnectorUtil.isIgnoreValue(tempDefVerbPropValue))
				tempDefVerbPropValue=DEFAULT_VERB;
			//makes sure if it is an empty string
			if(tempDefVerbPropValue.length() == 0)
				tempDefVerbPropValue=DEFAULT_VERB;
			defaultVerbPropVal=tempDefVerbPropValue;
		}
		EMailConnectorUtil.traceWrite(5, 
				new StringBuffer("Using ").append(defaultVerbPropVal).
				append(" for the connector property '").
				append(DEFAULT_VERB_PROP_NAME).append("'").toString());
	}

	//traverses down the content structure of the part specified, and keeps
	//a note of the part, if it is a non-multipart part.
	private void processContent(Part part)
		throws MessagingException, MessageFormatException
	{
		Object content = null;
		
		try {
  		   // An IOException is turned into MessageFormatException here, while a MessagingException
  		   // propagates to processMessage.
  		   content = part.getContent();
		} catch(IOException e) {
	       	    //content of message is corrupt
		   EMailConnectorUtil.logMsg(
		       EMailConnectorUtil.generateMsg(33002,
				6, e.toString()), 6);
		       throw new MessageFormatException();
		}    
	    
		// Only String and InputStream content become attachments; content of any other type is
		// skipped silently.
		if(content instanceof String)            //attachment is a BodyPart of type "text".
			mAttachmentList.addElement(part);
		else if(content instanceof Multipart)			  {
			Multipart mp = (Multipart)content;
			int count = mp.getCount();
			// The traversal is depth-first, so the attachment list follows the order of parts in
			// the mail; an empty multipart adds nothing.
			for (int i = 0; i < count; i++)
				processContent(mp.getBodyPart(i));
		}	else if(content instanceof InputStream)			{
			mAttachmentList.addElement(part);
		}
	}

	//Dumps details about the polled mail
	private void traceMessageDetails()
		throws MessagingException
	{
		// The check comes before building the header string, so the work is skipped when level 5
		// tracing is off.
		if(!(EMailConnectorUtil.isTraceEnabled(5)))
			return;

		if(mPolledMessage == null)
			return;

		String message = EMailMessageUtil.getMessageHeader(mPolledMessage);
		EMailConnectorUtil.traceWrite(5,
			new StringBuffer().append("Processing message: ").append(message).toString());
	}

	//Dumps details about the input mail attachment part
	private void traceAttachmentDetails(Part part, int attachmentPos)
		throws MessagingException
	{
		if(!(EMailConnectorUtil.isTraceEnabled(5)))
			return;

		String desc = EMailMessageUtil.getAttachmentHeader(part, attachmentPos);
		EMailConnectorUtil.traceWrite(5, 
			new StringBuffer().append("Processing attachment: ").append(desc).toString());
	}

  //Returns the polled mail message being currently processed using this
  //object.
  public Message getPolledMessage()
  {
    return mPolledMessage;  	
  }

	//Checks whether the polled input mail has text/non-text attachment content
	public boolean canProcess()
	{
		// This is false for a null message and for a mail with no text or stream parts.
		if(mAttachmentList.size() > 0)
			return true;

		return false;
	}

	//Clears internal data
	public void cleanup()
	{
		mPolledMessage = null;
		// Reset to -1 so that the first processNextAttachment call advances the index to 0.
		mNextAttachment = -1;
		
		if(mFailedAttachmentList.size() > 0)
			mFailedAttachmentList.removeAllElements();

		if(mAttachmentList.size() > 0)
			mAttachmentList.removeAllElements();		
	}
	
        //Processes the next message.
	//This method parses the high level MimeTypes of all the attachments in the
	//multipart message and keeps a note of them for later processing.
	public void processMessage(Message message)
		throws MessageFormatException
	{
		//clear existing internal data
		cleanup();
		
		// The message is stored before the null check, so a null message leaves the handler empty
		// and canProcess() false.
		mPolledMessage = message;

		if(mPolledMessage == null)
			return;

		try	{
			// A MessagingException from tracing or traversal becomes MessageFormatException, and
			// the attachment list may then be only partly filled.
			traceMessageDetails();
			//make a note of the high level MimeTypes of all
			//attachments in the polled mail
			processContent(message);
		} catch (MessagingException e) {
		    EMailConnectorUtil.logMsg(
		            EMailConnectorUtil.generateMsg(33002,
					6, e.toString()), 6);
			      
		    throw new MessageFormatException();
		}
	}

	//Processes the attachments in the polled mail
	//Each attachment part is converted to into a business object.
	//The business object is sent to the IntegrationBroker if the connector
	//is subscribed to its name and verb.
	//When there are no attachments, or all the attachments are processed,
	//the method throws an EndOfMailException, to indicate that all attachments
	//have been processed.
	public void processNextAttachment(BusinessObjectInterface BO)
		throws EndOfMailException
	{
		//check whether there are any more attachments in the input mail
		if(!(mAttachmentList.size() == 0)&&(mAttachmentList.size() > mNextAttachment + 1))
		{
			// The index advances before the work is done, so a failed attachment is never retried.
			// With 3 parts, the fourth call throws EndOfMailException.
			mNextAttachment++;
			// Every failure below adds one ErrorInfo and returns normally; the caller keeps
			// calling until EndOfMailException.
			Part part = null;

			//process the next available attachment
			try {
				part = (Part)mAttachmentList.get(mNextAttachment);

				// Trace and error messages number attachments from 1, while ErrorInfo stores the
				// 0-based index.
				traceAttachmentDetails(part, mNextAttachment + 1);
							
				//get the mimetype from the attachment part. 
				//This is only a best-guess based on the mimetype of the part.
				String partContentMimeTypeStr = EMailMessageUtil.getAttachmentMimeType(part);
				
				//get the attachment part's data to work by creating the appropriate data  handler				
				try{
					Object content = EMailMessageUtil.getContent(part);
				
					// An empty attachment returns without recording a failure, so it counts as
					// neither delivered nor failed.
					if (content == null){
						//skip the attachment if it is empty
						EMailConnectorUtil.traceWrite(5, "Attachment is empty.");
						return;					
					}
      
					// Any exception here is recorded, not thrown. Assigning BO only changes the
					// parameter copy, and the caller's reference is unchanged.
					DataHandler dataHandler = DataHandler.createHandler(null, partContentMimeTypeStr, null);
					//get business object
					BO = dataHandler.getBO(content, null);
				}
				catch(Exception e){
					String msg = 
						EMailConnectorUtil.generateMsg(33003,
							6, 
								Integer.toString(mNextAttachment + 1),
								EMailMessageUtil.getAttachmentFileName(part),
								EMailMessageUtil.getAttachmentDescription(part),
								EMailMessageUtil.getAttachmentMimeType(part),
								e.toString());	
					mFailedAttachmentList.addElement(
						new ErrorInfo(mNextAttachment, msg));
					return;
				}
				if(BO == null) {
					//the data handler could not create a business object
					//from the given content
					String msg =
						EMailConnectorUtil.generateMsg(33007,
							6,
								Integer.toString(mNextAttachment + 1),
									EMailMessageUtil.getAttachmentFileName(part),
									EMailMessageUtil.getAttachmentDescription(part),
									EMailMessageUtil.getAttachmentMimeType(part));
					mFailedAttachmentList.addElement(
							new ErrorInfo(mNextAttachment, msg));	
					return;
				}
				//check to see if BO does not have the verb attribute
				if(BO.getVerb() == null){
					// A missing verb is a failure, but a blank or ignore verb is replaced with the
					// default below.
					String msg =
						EMailConnectorUtil.generateMsg(33008, 
								   6,
								   BO.getName(),
								   Integer.toString(mNextAttachment + 1),
									 EMailMessageUtil.getAttachmentFileName(part),
									 EMailMessageUtil.getAttachmentDescription(part),
									 EMailMessageUtil.getAttachmentMimeType(part));
					mFailedAttachmentList.addElement(
							new ErrorInfo(mNextAttachment, msg));
					return;
				}
				else{
					//if the verb is blank, "ignore", or string length = 0
					String verb = BO.getVerb();
					verb = verb.trim();
					// The verb is trimmed first, so whitespace-only verbs also fall back to
					// defaultVerbPropVal.
					if((verb.length() == 0)||(JavaConnectorUtil.isBlankValue(verb))||(JavaConnectorUtil.isIgnoreValue(verb))) {
						try{
							BO.setVerb(defaultVerbPropVal);
						}
						catch(Exception e){
							//the default verb could not be set on the business object
							String msg =
								EMailConnectorUtil.generateMsg(33009, 
							           6,
							           BO.getName(),
								   Integer.toString(mNextAttachment + 1),
									 EMailMessageUtil.getAttachmentFileName(part),
									 EMailMessageUtil.getAttachmentDescription(part),
									EMailMessageUtil.getAttachmentMimeType(part));
							mFailedAttachmentList.addElement(
									new ErrorInfo(mNextAttachment, msg));
							return;							
						}
						EMailConnectorUtil.traceWrite(5, 
							      new StringBuffer("Invalid BO verb enountered ").append(verb).
								append(", now set to : ").append(BO.getVerb()).toString());
					}//end of invalid verb=JavaConnectorUtil.BLANK_VALUE, JavaConnectorUtil.IGNORE_VALUE, ""
				}//end of else
				
				// The verb is final at this point, so the dump shows what is actually delivered.
				EMailConnectorUtil.traceWrite(3,
					new StringBuffer("Delivering business object: ").append(BO.getName()).toString());
					EMailConnectorUtil.traceWrite(3, BO.dump());

				//check whether application event is subscribed by a configurator
				if(mConnectorBase.isSubscribed(BO.getName(),BO.getVerb())==false){
					// An unsubscribed name and verb pair is recorded as a failure and never
					// delivered.
					String msg =
						EMailConnectorUtil.generateMsg(33000, 
						   6, 
						   		BO.getName(),
						   		BO.getVerb(),
								   Integer.toString(mNextAttachment + 1),
									 EMailMessageUtil.getAttachmentFileName(part),
									 EMailMessageUtil.getAttachmentDescription(part),
								   EMailMessageUtil.getAttachmentMimeType(part));
					mFailedAttachmentList.addElement(
							new ErrorInfo(mNextAttachment, msg));
					return;
				}

				//deliver BO to IB
				if(mConnectorBase.gotApplEvent(BO) != 0){
					// Any nonzero return from gotApplEvent is treated as a failed delivery.
					String msg =
						EMailConnectorUtil.generateMsg(33001, 
						           6, 
						           BO.getName(), 
						   Integer.toString(mNextAttachment + 1),
							 EMailMessageUtil.getAttachmentFileName(part),
							 EMailMessageUtil.getAttachmentDescription(part),
							EMailMessageUtil.getAttachmentMimeType(part));							   
					mFailedAttachmentList.addElement(
							new ErrorInfo(mNextAttachment, msg));
					return;
				}
								
			} catch(MessagingException e){
				// A MessagingException raised while reading part details records a failure for
				// this attachment only.
				String msg = 
					EMailConnectorUtil.generateMsg(33004,
                                                  6, 
                                                  Integer.toString(mNextAttachment + 1),
						                                      e.toString());
				mFailedAttachmentList.addElement(
						new ErrorInfo(mNextAttachment, msg));
				return;	
			}
		} else {
			//All the attachments in the mail have been processed
			throw new EndOfMailException();
		}
	
		return;	
    }
    	
	//Checks if the message processed using this object resulted in any failure
	public boolean isFailedEvent()
	{
		// True if any attachment failed, even when the others were delivered.
		if(mFailedAttachmentList.size() > 0)
			return true;
		else
			return false;
	}
    
	//If there were failures during message processing, then this method writes
	//details of the failure encountered to the application error log.
	public void logFailedEventDetails(PollLocation pollLocation)
	{
		String msg = new String("");
		  
		//write error msg for each failed attachment
		try {
			// Builds a single log entry: message headers first, then one line for each failed
			// attachment.
			msg = EMailConnectorUtil.generateMsg(33005,
                                               6, 
                                               pollLocation.getPollLocationName(),
		                                       pollLocation.getPollFolderName(),
                                               EMailMessageUtil.getMessageFromStr(mPolledMessage),
                                               EMailMessageUtil.getMessageToStr(mPolledMessage),
			                       EMailMessageUtil.getMessageSubject(mPolledMessage),
                                               EMailMessageUtil.getMessageSentDateStr(mPolledMessage));
			msg = new StringBuffer().append(msg).append(EMailConnectorUtil.NEWLINE).toString();
			
			//log the list of failed attachments
			for(int i = 0; i < mFailedAttachmentList.size(); i++)
			{
				ErrorInfo info = (ErrorInfo)mFailedAttachmentList.get(i);
				msg = new StringBuffer().append(msg).append(info.mErrorMsg).append(EMailConnectorUtil.NEWLINE).toString();
			}

			//log error msg
			EMailConnectorUtil.logMsg(msg, 6);
			
		} catch(MessagingException e) {
			//log exception
			String errorMsg = EMailConnectorUtil.generateMsg(33006,
				                                         6, e.toString());
			// If reading a header fails, the per-attachment error lines are not written at all.
			EMailConnectorUtil.logMsg(errorMsg, 6);
		}
			
		return;
	}
	
}//end of class MailHandler
