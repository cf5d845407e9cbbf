/*
 * Command-line utility that works on one IBM MQ queue through JMS: it can dump messages to a text
 * file, archive messages to a file and remove them, move messages to another queue, or put copies
 * of a message back on its queue. main parses the arguments with loadProps, copies the connection
 * settings into static fields and the queue, file, date and ID options into instance fields, then
 * calls the operation chosen by the Choice option. Each operation makes its own MQUtil, opens a
 * transacted session with createSession, and closes it when done. All console text comes from
 * getMessage, which needs the resource bundle loaded by the constructor first.
 */
package com.ibm.adapters.utils.mq;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringBufferInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQUtil{

	/**
	 * Connection settings shared by every instance; main fills them from the parsed properties
	 * before any operation runs, and createSession reads them. Until then they hold empty strings.
	 */
	private static String queue_manager = "";
	private static String queue_manager_login = "";
	private static String queue_manager_password = "";
	private static String queue_manager_host = "";
	private static String mq_port = "";
	private static String mq_channel = "";
	private static String choice = "";

	/**
	 * Accepted values of the Choice option, compared case-insensitively in loadProps and main;
	 * DEBUG, MOVE_SINGLE and FilterDate are not read anywhere here.
	 */
	public static final String DUMP               = "DUMP"   ;
	public static final String MOVE               = "MOVE"   ;
	public static final String ARCHIVE            = "ARCHIVE";
	public static final String REPLICATE   = "REPLICATE";
	public static final String MOVE_SINGLE = "MOVE_SINGLE";
	public static final String DEBUG       = "debug";

	public static final String FilterDate  = "FilterDate";



	//properties
	public static final String MQQueueManager   = "MQQueueManager";
	/**
	 * ReplicateCount is both the property key stored for "-n" and the key main reads the replicate
	 * count back from.
	 */
	public static final String ReplicateCount   = "ReplicateCount";

	//MQ Props
	public static final String MQUser           = "MQUser" ;
	public static final String MQPassword       = "MQPassword" ;
	public static final String MQHost           = "MQHost" ;
	public static final String MQPort           = "MQPort" ;
	public static final String MQChannel        = "MQChannel" ;

    //command line
	public static final String MODE             = "mode" ;
	/**
	 * Property keys under which loadProps stores the values of the dash flags; main reads them
	 * back by the same keys.
	 */
	public static final String Choice           = "Choice" ;
	public static final String InputQueue       = "InputQueue" ;
	public static final String OutputQueue      = "OutputQueue" ;
	public static final String OutputFile       = "OutputFile" ;
	public static final String ExpiryDate       = "Date" ;
	public static final String MessageID        = "MessageID" ;
	public static final String ReplicationCount = "ReplicationCount";
	public static final String Testing          = "Testing";

    //constants
	public static final String FilterMsgHexID   = "FilterMsgHexID"     ;
	public static final String FilterDateFormat = "FilterDateFormat"   ;

	/**
	 * Pattern for every date this class parses: four-digit year, month and day with no separators.
	 */
	public static final String DEFAULTDATEFORMAT = "yyyyMMdd";

	/**
	 * Base name of the bundle holding all console texts; the constructor loads it.
	 */
	public static final String RESOURCE_BUNDLE = "com.ibm.adapters.utils.mq.MQUtilMessages";
	/**
	 * Two-character flags matched case-insensitively against the first two characters of each
	 * argument, so "-iMYQUEUE" and "-I MYQUEUE" both give InputQueue.
	 */
	private static final String I = "-i";
    private static final String O = "-o";
    private static final String F = "-f";
    private static final String C = "-c";
    private static final String D = "-d";
    private static final String U = "-u";
    private static final String N = "-n";
    private static final String T = "-t";

    /**
     * Per-run options that main copies from the properties; null when the option was not given,
     * which main checks before each operation.
     */
    String mode          = "";
    String in_queue_name = "";
    String out_queue_name= "";
    String out_file_name = "";
    String messageID     = "";
    String count         = "";
    String date          = "";

	//Messages
		private static final int MESSAGE_MISSING                   = 10001;
		/**
		 * Numeric message codes; getMessage turns a code into its decimal string, so 10002 looks
		 * up the key "10002" in the bundle.
		 */
		private static final int CREATE_SESSION_ERROR              = 10002;
		private static final int NOT_TEXT_MESSAGE                  = 10003;
		private static final int LINKED_EXCEPTION                  = 10004;
		private static final int ERROR_READING_MESSAGE             = 10005;
		private static final int ERROR_COPYING_MESSAGE             = 10006;
		private static final int ERROR_COPYING_MESSAGE_TO_FILE     = 10007;
		private static final int INVALID_MESSAGE                   = 10008;
		private static final int FAILED_TO_GET_MESSAGE             = 10009;
		private static final int SERVER_EXCEPTION                  = 10010;
		private static final int ERROR_GETTING_HEADER              = 10011;
		private static final int ERROR_MISSING_MODE                = 10012;
		private static final int OUTPUTFILE_EXIST                  = 10013;
		private static final int OUTPUTFILE_MISSING                = 10014;
		private static final int OUTPUTQUEUE_MISSING               = 10015;
		private static final int INPUTQUEUE_MISSING                = 10016;
		private static final int DATE_MISSING                      = 10017;
	       private static final int PROPERTY_MISSING                  = 10018;
	       private static final int ERROR_QMANAGER_MISSING            = 10019;
	       private static final int ERROR_MOVING_MESSAGE              = 10020;
	       private static final int ERROR_PUTTING_MESSAGE             = 10021;
               private static final int MESSAGE_ID_MISSING                = 10050;
               private static final int TEST_COUNT_MISSING                = 10051;
               private static final int NULL_VALUE_ARGUMENT               = 10052;
		private static final int OPTION_MISSING_MOVE               = 10053;
		private static final int OPTION_MISSING_REPLICATION        = 10054;



	       /**
	        * Informational message codes, used for progress lines rather than errors.
	        */
	       private static final int READING_MESSAGE                   = 10022;
	       private static final int MESSAGE_SUCCEFULLY_WRITTEN        = 10023;
	       private static final int MESSAGE_SUCCEFULLY_MOVED          = 10024;
	       private static final int MOVING_MESSAGE_FORID              = 10025;
	       private static final int WRITING_MESSAGE_FORID             = 10026;
	       private static final int MOVING_MESSAGE_FORDATE            = 10027;
	       private static final int REPLICATING_MESSAGE               = 10028;

	// Mq objects
		private MQQueueConnectionFactory queueConnectionFactory = null;
		private QueueConnection queueConnection = null;
		private QueueSession session = null;

		private Queue current_queue = null;

	// aknowledge mode
		int ackMode = Session.AUTO_ACKNOWLEDGE;

	// Resource bundle for messages
		private static ResourceBundle rsBundle = null;

		 /**
		  * Loads the bundle into the static rsBundle each time an instance is made, so any
		  * getMessage call must come after at least one construction; a missing bundle makes
		  * construction fail.
		  */
		 MQUtil() throws MissingResourceException{
			 try{
				 rsBundle=ResourceBundle.getBundle(RESOURCE_BUNDLE);
			 }catch (MissingResourceException mre){
				 throw mre;
			 }
		 }

    /**
     * Builds a factory from the static settings, opens and starts a connection, and opens a
     * transacted session, so every send or receive stays pending until the caller commits or rolls
     * back. Under a transacted JMS session ackMode has no effect.
     */
    private void createSession() throws Exception{

        Integer port_no = null;

		// A port that is not a number only prints a stack trace; port_no stays null and the
		// factory keeps its default port.
		if (MQUtil.mq_port != null && !MQUtil.mq_port.equals(""))
		{
		   try {
			   port_no = new Integer(MQUtil.mq_port);
		   }catch (NumberFormatException e){
			   e.printStackTrace();
		   }
		}
        try {

			// With a host, the factory is built for a network client connection using host,
			// channel and port; without one, only the queue manager name is set.
			if (MQUtil.queue_manager_host != null && !MQUtil.queue_manager_host.trim().equals(""))
				this.queueConnectionFactory = getQueueConnectionFactory( MQUtil.queue_manager ,MQUtil.queue_manager_host ,MQUtil.mq_channel, port_no );
			else
				this.queueConnectionFactory = getQueueConnectionFactory( MQUtil.queue_manager );


			// Login and password are used only with a host; without a host, or with an empty
			// login, the connection is opened without credentials.
			if (MQUtil.queue_manager_host != null && !MQUtil.queue_manager_host.trim().equals("")){
				if (MQUtil.queue_manager_login != null && !MQUtil.queue_manager_login.trim().equals(""))
				{
					// Create the QueueConnection with Login and Password.
					this.queueConnection = this.queueConnectionFactory.createQueueConnection(MQUtil.queue_manager_login, MQUtil.queue_manager_password);
				}
				else{
					// Create the QueueConnection based on ConnectionFactory
					this.queueConnection =this.queueConnectionFactory.createQueueConnection();
				}
			}
			else{
				// Create the QueueConnection based on ConnectionFactory
				this.queueConnection =this.queueConnectionFactory.createQueueConnection();
			}

			// Start the QueueConnection so that messages begin being delivered
			this.queueConnection.start();

			// Create the QueueSession based on QueueConnection.
			this.session = this.queueConnection.createQueueSession(true, this.ackMode);

        }
        catch(JMSException jmsex)
        {

            // On a JMS failure any opened connection is stopped and closed and the field nulled,
            // then the error is rethrown with the bundle text for CREATE_SESSION_ERROR in front.
            Exception ex = jmsex.getLinkedException();
            String jms_code =jmsex.getErrorCode();
            // If QueueConnection is opened, close it before return.
            if (this.queueConnection != null) {
                try {
                    this.queueConnection.stop();
                    this.queueConnection.close();
                    this.queueConnection = null;
                }
                catch (JMSException jmse) {
                }
            }
			throw new Exception(getMessage(CREATE_SESSION_ERROR) + jmsex);
        }
        catch(Exception ex)
        {
            // Other failures get the same cleanup but are rethrown unchanged after printing.
            if (this.queueConnection != null) {
                try {
                    this.queueConnection.stop();
                    this.queueConnection.close();
                    this.queueConnection = null;
                }
                catch (JMSException jmse) {
                }
            }
            ex.printStackTrace();
            throw ex;
        }
    }

	/**
	 * Factory that names only the queue manager, so the connection is made with the factory's
	 * default transport.
	 */
	public static MQQueueConnectionFactory getQueueConnectionFactory( String qManager ) throws Exception{

    MQQueueConnectionFactory queueConnectionFactory = new MQQueueConnectionFactory();
		queueConnectionFactory.setQueueManager (qManager);
    return queueConnectionFactory;
}

	/**
	 * Factory for a client connection; each of host, channel and port is applied only when given,
	 * so a null port keeps the factory default.
	 */
	public static MQQueueConnectionFactory getQueueConnectionFactory( String qManager ,String hostName ,String channel, Integer port) throws Exception{

    MQQueueConnectionFactory queueConnectionFactory = new MQQueueConnectionFactory();

			queueConnectionFactory.setQueueManager (qManager);

		    //set for client mode (TCP/IP client transport)
			if (hostName !=null && !hostName.equals(""))
			{
				queueConnectionFactory.setHostName (hostName);
				// Transport type 1 is the client transport, per the comment above; it is set only
				// together with a host name.
				queueConnectionFactory.setTransportType(1);
			}

			if (channel !=null && !channel.equals("")){
				queueConnectionFactory.setChannel (channel);
			}

		   // The port is applied independently of the host.
		   if (port !=null){
				queueConnectionFactory.setPort (port.intValue());
			}
		return queueConnectionFactory;
	}

    /**
     * Returns the text of a text message for dump and archive output.
     */
    private String Receive(Message msg) throws Exception {

        String strMsg = "";
        try
        {
            // A null message raises a JMSException that the catch below turns into printed errors,
            // so the caller gets an empty string instead of an exception.
            if (msg == null)
            {

				System.out.println(MQUtil.getMessage(MESSAGE_MISSING));
                throw new JMSException(MQUtil.getMessage(FAILED_TO_GET_MESSAGE));
            }
            else if (msg instanceof TextMessage)
            {

				System.out.println(MQUtil.getMessage(READING_MESSAGE));
                StringBuffer out = new StringBuffer();

                TextMessage txtmsg = (TextMessage)msg;

				strMsg = txtmsg.getText();
            }
            else
            {
                // Non-text messages throw a plain Exception, which the JMSException catch does not
                // handle, so it reaches the caller and stops its loop.
                throw new Exception(MQUtil.getMessage(NOT_TEXT_MESSAGE));
            }
        }
        catch (JMSException jmse)
        {
            // Prints the JMS error and any linked provider exception; the method then returns
            // whatever strMsg held, usually "".
            String errorCode = jmse.getErrorCode();
            Exception linkException = jmse.getLinkedException();
            jmse.printStackTrace();
            System.err.println(MQUtil.getMessage(SERVER_EXCEPTION) + jmse);
            if (linkException != null) {
                System.err.println(MQUtil.getMessage(LINKED_EXCEPTION) + linkException);
            }
        }

        // Empty string when the text could not be read; a text message with null text also yields
        // null here.
        return strMsg;
    }

	/**
     * dumps all messages on the Queue as Text
     * @param queueName
     * @param outputFileName
     */
	public void dumpMessagesToFile(String queueName, String outputFileName){

		// Uses a queue browser, so messages stay on the queue; nothing is received and no commit
		// is needed.
		OutputStreamWriter fw = null;

		StringBuffer bufferToWrite = new StringBuffer();
		// A separate instance holds the session, so this object's own JMS fields are never used.
		MQUtil utilmq = new MQUtil();
        Message aMsg = null;

        try{

			utilmq.createSession();
			Queue inQueue = utilmq.session.createQueue(queueName);
			String messageData = "";

			Message msg = null;
			// The browser enumeration gives each message on the queue in turn without consuming
			// it.
			Enumeration enumeration = utilmq.session.createBrowser(inQueue).getEnumeration();


			int msgCount =0;
			FileOutputStream outputstream = new FileOutputStream(outputFileName);
			fw = new OutputStreamWriter(outputstream);

			// Each message becomes a block of start marker, properties and headers, body text and
			// end marker, written to the file at once.
			while (enumeration.hasMoreElements()) {
				bufferToWrite.append("#########################Message Start###################################\n");
        		aMsg = (Message)enumeration.nextElement();
 				messageData = utilmq.Receive(aMsg);
        		// Headers are read from the browsed message; Receive has already thrown for a
        		// non-text one, ending the dump.
        		bufferToWrite.append(this.getAllHeaderProps(aMsg));
				bufferToWrite.append("<MessageData>").append("\n")
							.append("\t").append(messageData).append("\n").append("</MessageData>")
							.append("");
				msgCount++;

				bufferToWrite.append("\n#########################Message End#####################################\n\n");
				// The block is written per message and the buffer replaced afterwards, so only one
				// message's text is held at a time; the final println therefore prints an empty
				// buffer.
				fw.write(bufferToWrite.toString());
				System.out.println(getMessage(WRITING_MESSAGE_FORID,new Integer(msgCount).toString(),aMsg.getJMSMessageID()));

				aMsg = null;
				bufferToWrite = new StringBuffer();

			}
	        fw.close();
		System.out.println(bufferToWrite.toString());
        System.out.println(MQUtil.getMessage(MESSAGE_SUCCEFULLY_WRITTEN,new Integer(msgCount).toString()));
        // Closed only after the file is closed and the count printed.
        utilmq.session.close();
        utilmq.queueConnection.close();

		}
		catch (Exception ex){
		// On failure the file and JMS objects are closed here; messages written so far stay in the
		// file.
		try{

			System.out.println(MQUtil.getMessage(ERROR_READING_MESSAGE,queueName));
			System.out.println(ex.getMessage());
			if (fw != null) fw.close();
			utilmq.session.close();
	        utilmq.queueConnection.close();

		}
		catch (Exception ex1){
			ex1.printStackTrace();
		}

             ex.printStackTrace();

        }
	}

	/**
	 * Despite its name, outQueueName is the source: messages are browsed and taken from it and
	 * sent to inQueueName. main passes its input queue first. A null filterDate moves every
	 * message, otherwise only messages put on or before that date.
	 */
	public String transferMessagesToQueue(String outQueueName, String inQueueName,String filterDate){
		MQUtil utilmq = new MQUtil();
		        Message aMsg = null;
        try{
			utilmq.createSession();
			Queue outQueue = utilmq.session.createQueue(outQueueName);
			Queue inQueue = utilmq.session.createQueue(inQueueName);

			// Receiver on the source queue, used by the helper only when there is no date filter.
			QueueReceiver destQueueReceiver = utilmq.session.createReceiver(outQueue);
			Message msg = null;

			int msgCount =0;

			// The helper commits after each moved message; the commit below covers anything left
			// pending.
			msgCount = moveMessageHelper(utilmq,outQueue,inQueue,destQueueReceiver,filterDate,msgCount);

            destQueueReceiver.close();

            // Commit before closing; closing a transacted session rolls back uncommitted work.
            utilmq.session.commit();
            utilmq.session.close();
            utilmq.queueConnection.close();

            System.out.println(getMessage(MESSAGE_SUCCEFULLY_MOVED,new Integer(msgCount).toString(),outQueueName,inQueueName));

		} catch (Exception ex)	{
			try{
				ex.printStackTrace();
				System.out.println(getMessage(ERROR_COPYING_MESSAGE,outQueueName,inQueueName));
				System.out.println(ex.getMessage());
				// Rollback undoes only the message in progress; messages already committed by the
				// helper stay moved.
				utilmq.session.rollback();
				utilmq.session.close();
				utilmq.queueConnection.close();
	        	}
			catch (JMSException ex1){
				ex1.printStackTrace();
			}
        }

		// Always returns an empty string; success or failure shows only on the console.
		return "";
	}

	/**
	 * Walks a browser over outQueue and moves messages to inQueue one transaction at a time,
	 * returning msgCount plus the number moved. Each browsed message is cast to TextMessage, so a
	 * non-text message makes the cast fail and ends the move through the catch.
	 */
	private int moveMessageHelper(MQUtil utilmq ,Queue outQueue,Queue inQueue,QueueReceiver destQueueReceiver ,
			String filterDate, int msgCount)throws Exception{

		TextMessage msg = null;
			// The browser only chooses what to move; the actual removal is done by a receive in
			// the same session.
			Enumeration enumeration = utilmq.session.createBrowser(outQueue).getEnumeration();


			while (enumeration != null && enumeration.hasMoreElements()) {
        		msg = (TextMessage)enumeration.nextElement();

				try{
				// The MQ put date property is compared as text in yyyyMMdd form.
				String putDate = msg.getStringProperty("JMS_IBM_PutDate");
				//if Date is passed, move only messages put on or before that date
				if (filterDate!=null) {
				// isLaterDate(putDate, filterDate) is true when filterDate is the same day as or
				// after putDate, so messages put on the filter day itself are moved; later ones
				// are skipped without counting.
				if (isLaterDate(putDate,filterDate)){
					System.out.println(getMessage(MOVING_MESSAGE_FORDATE,new Integer(msgCount+1).toString(),putDate));

					String mID = msg.getJMSMessageID();

					// Receives the exact browsed message by a selector on its ID, so messages put
					// on later days stay on the queue.
					msg = receiveMessage(utilmq.session,outQueue,mID);

					utilmq.putMessage(utilmq.session, msg,inQueue);
					// Committing after each send makes the receive and put of one message a single
					// unit: either it is moved or it stays.
					utilmq.session.commit();
				}else {
					//ignore message
					continue;
				}
				}else{
					System.out.println(getMessage(MOVING_MESSAGE_FORID,new Integer(msgCount+1).toString(),msg.getJMSMessageID()));
					// Without a filter the plain receiver takes whatever is next at the head of
					// the queue, not necessarily the browsed message whose ID was just printed.
					msg = (TextMessage)destQueueReceiver.receiveNoWait();
			        // put this message at the end of queue
			        utilmq.putMessage(utilmq.session, msg,inQueue);
			        utilmq.session.commit();
				}
				}
				catch (Exception ex){
		            // Rolls back the current message's receive and put, prints which message
		            // failed and rethrows, so the caller stops.
		            utilmq.session.rollback();
					System.out.println(getMessage(ERROR_MOVING_MESSAGE,
		            outQueue.getQueueName(),inQueue.getQueueName(),(msg != null ? msg.getJMSMessageID() : "")));
					throw ex;
				}
            // Not reached for skipped messages because of the continue above, so the count is of
            // moved messages only.
            msgCount = msgCount+1;
			}
			return msgCount;
	}

	/**
     * archives to a file and removes from the queue all messages put on or before the filter date
     * @param outQueueName
     * @param filterDate
     * @param outputFileName
     */
	public void archiveRemoveMessages(String outQueueName,String filterDate,String outputFileName){
        // Browses the queue and, for each message whose put date is on or before filterDate,
        // receives it by ID, writes it to the file in the dump format and commits. main refuses an
        // output file that already exists.
        OutputStreamWriter fstream = null;
		StringBuffer bufferToWrite = new StringBuffer();
		MQUtil utilmq = new MQUtil();
        Message aMsg = null;

            try{
				// The session is transacted, so each removal only becomes final at the commit
				// inside the loop.
				utilmq.createSession();
				Queue outQueue = utilmq.session.createQueue(outQueueName);


				// This receiver is opened but the loop takes messages through receiveMessage
				// instead.
				QueueReceiver destQueueReceiver = utilmq.session.createReceiver(outQueue);

          String messageData = "";
          Message msg = null;
          // Browsing does not remove anything; messages after the filter date are left untouched.
          Enumeration enumeration = utilmq.session.createBrowser(outQueue).getEnumeration();
          int msgCount =0;
            FileOutputStream outputstream = new FileOutputStream(outputFileName);
            fstream = new OutputStreamWriter(outputstream);
          while (enumeration.hasMoreElements()) {



				  aMsg = (Message)enumeration.nextElement();

				  // Put date from the browsed copy, compared like in moveMessageHelper.
				  String putDate = aMsg.getStringProperty("JMS_IBM_PutDate");

				  //if put Date is on or before the passed date put message in a file and remove msg from Queue
				  if (isLaterDate(putDate,filterDate)){
					  // Same Message Start and Message End block layout as dumpMessagesToFile, so
					  // archive files and dump files look alike.
					  bufferToWrite.append("#########################Message Start###################################\n");

						String mID = aMsg.getJMSMessageID();
						// Actually removes the message, selected by the browsed ID with a
						// five-second wait.
						msg = receiveMessage(utilmq.session,outQueue,mID);



			   			 // Header properties and text come from the received copy, which is the
			   			 // one leaving the queue.
			   			 messageData = utilmq.Receive(msg);
			  			bufferToWrite.append(this.getAllHeaderProps(msg));
						bufferToWrite.append("<MessageData>").append("\n")
									.append("\t").append(messageData).append("\n").append("</MessageData>")
									.append("");
						msgCount++;

						bufferToWrite.append("\n#########################Message End#####################################\n\n");
						fstream.write(bufferToWrite.toString());
						System.out.println(getMessage(WRITING_MESSAGE_FORID,new Integer(msgCount).toString(),msg.getJMSMessageID()));

	                	msg = null;
						bufferToWrite = new StringBuffer();
						// Commit comes after the write, so a failure while writing rolls the
						// message back onto the queue instead of losing it.
						utilmq.session.commit();
			        }

				}
            System.out.println(bufferToWrite.toString());
            System.out.println(MQUtil.getMessage(MESSAGE_SUCCEFULLY_WRITTEN,new Integer(msgCount).toString()));

            utilmq.session.close();
            utilmq.queueConnection.close();
            // The file is closed after the JMS objects; the finally block closes it again whatever
            // happens.
            fstream.close();

			} catch (Exception ex)	{
			try{

				System.out.println(MQUtil.getMessage(ERROR_READING_MESSAGE,outQueueName));
				System.out.println(ex.getMessage());
				if (fstream != null) fstream.close();
				// Rollback returns only the message whose write had not been committed yet.
				utilmq.session.rollback();
				utilmq.session.close();
				utilmq.queueConnection.close();

        		}
			catch (Exception ex1){
				ex1.printStackTrace();
			}
			ex.printStackTrace();
  		}
 		finally
        {
            try
            {
                // Runs on both paths, so the writer is closed even when the catch block failed
                // before reaching its own close.
                if (fstream != null) fstream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
      }

	/**
	 * As in transferMessagesToQueue, outQueueName is the source queue and inQueueName the target;
	 * main passes its input queue first. mid must be a full JMS message ID, which main checks
	 * starts with "ID:".
	 */
	public String moveMessagesForMsgID(String outQueueName ,String inQueueName, String mid){

		MQUtil utilmq = new MQUtil();
        Message aMsg = null;
        try{
			utilmq.createSession();
			Queue outQueue = utilmq.session.createQueue(outQueueName);
			Queue inQueue = utilmq.session.createQueue(inQueueName);

			Message msg = null;

			// Waits up to five seconds for the message with that ID; if none arrives, a null
			// message reaches putMessage and the catch below rolls back.
			msg = receiveMessage(utilmq.session,outQueue, mid);
			utilmq.putMessage(utilmq.session, msg,inQueue);

			// One commit covers both the removal and the put, so the message moves entirely or not
			// at all.
			utilmq.session.commit();
            utilmq.session.close();
            utilmq.queueConnection.close();

			System.out.println(getMessage(MOVING_MESSAGE_FORID,"1",mid));

		} catch (Exception ex)	{
			try{
			System.out.println(getMessage(ERROR_COPYING_MESSAGE,outQueueName,inQueueName));
			// Only the error text is printed here, not the exception itself.
			utilmq.session.rollback();
			utilmq.session.close();
			utilmq.queueConnection.close();
		        }
			catch (JMSException ex1){
				ex1.printStackTrace();
			}
        }

		return "";

	}
  /**
   * Takes one message off outqueName by ID and puts it back count + 1 times: with count 2 the loop
   * runs for i = 0, 1 and 2, so three copies end up on the queue.
   */
  public String replicateMessage(String outqueName, String mid, int count){
	MQUtil utilmq = new MQUtil();
	Message aMsg = null;
	try{
		utilmq.createSession();
		Queue outQueue = utilmq.session.createQueue(outqueName);

		Message msg = null;

		// Removes the original from the queue; it is uncommitted until the first commit in the
		// loop.
		msg = receiveMessage(utilmq.session,outQueue, mid);
		// The same message object is sent again on each pass.
		for (int i =0; i <= count; i++){
			utilmq.putMessage(utilmq.session, msg,outQueue);

			// The first commit also makes the removal of the original final; each later commit
			// covers one more copy.
			utilmq.session.commit();
			System.out.println(MQUtil.getMessage(REPLICATING_MESSAGE,new Integer(i).toString()));
	}
		utilmq.session.close();
		utilmq.queueConnection.close();

	} catch (Exception ex)	{
		try{
		ex.printStackTrace();
		// No rollback here, so copies committed before the failure stay and the closing session
		// discards the rest.
		utilmq.session.close();
		utilmq.queueConnection.close();
		}
		catch (JMSException ex1){
		ex1.printStackTrace();
		}
	}

	return "";
  }

 /**
  * Opens a sender for one queue, sends and closes it; nothing is committed, so the caller's commit
  * decides whether the message is delivered. Exceptions pass straight to the caller.
  */
 private void putMessage(QueueSession session,Message msg,Queue sndQueue)throws Exception{
		QueueSender sender = null;
		try{
		QueueSender putSender = session.createSender(sndQueue);
		putSender.send(msg);
		putSender.close();
		sender = null;
		System.gc();
		}catch (Exception ex){
			throw ex;
		}
  }

  /**
   * Receives the message with the given ID from rsvQueue, waiting up to five seconds, and returns
   * it as a TextMessage. It returns null on timeout or when a JMSException is caught, and throws
   * an Exception for a message that is not text.
   */
  private TextMessage receiveMessage(QueueSession session,Queue rsvQueue,String msgID) throws JMSException,Exception{
		TextMessage msg = null;
		try
		{
			String inputqueueString = rsvQueue.getQueueName();
			StringBuffer buf = new StringBuffer();
			// Selector string matching the JMS message ID exactly; the ID is quoted as given, so
			// it must be the full "ID:..." form.
			String Hex = "JMSMessageID = '"+msgID+"'";

			QueueReceiver receiver = session.createReceiver(rsvQueue,Hex);
			// Timeout is in milliseconds.
			Message receivedMsg = receiver.receive(5000L);
			// On timeout the receiver is closed and null returned to the caller.
			if (receivedMsg == null) { // receiver message timeout.
				receiver.close();
				return null;
			}

			// checking for message validity, should be JMS Text Message.
			if (receivedMsg instanceof TextMessage)
			{
				// Inside the transacted session, the message is only removed from the queue once
				// the caller commits.
				msg = (TextMessage) receivedMsg;
			}
			else{
				receiver.close();
				throw new Exception(MQUtil.getMessage(INVALID_MESSAGE,msgID));
			}
			receiver.close();
		}
		catch (JMSException jmsex){
			 // JMS errors are printed and swallowed here, so the caller sees a null result.
			 jmsex.printStackTrace();
		 }

		return msg;


  }

  /**
     * returns the message properties and JMS header fields as text
     * @param aMsg
     * @return formatted properties and header fields
     */
 	private String  getAllHeaderProps(Message aMsg) throws Exception{
	// Builds the text written before each message body: all message properties between
	// MessageProperty tags, one per line as name, " -- " and value, then the JMS header fields
	// between HeaderProperty tags as name, "==" and value.
	StringBuffer buffer = new StringBuffer();
	String LINE_SEPARATOR = "\n";
	String TAB = "\t";
	try {

		//Display all the header properties
		buffer.append("<MessageProperty>").append(LINE_SEPARATOR);
		// Every property is read with getStringProperty, which converts numeric and boolean
		// properties to text.
		Enumeration e = aMsg.getPropertyNames();
		while (e.hasMoreElements()) {
			String propName = (String)e.nextElement();
					buffer.append(TAB).append(propName + " -- "+ aMsg.getStringProperty(propName)).append(LINE_SEPARATOR);
		}
		buffer.append("</MessageProperty>").append("\n\n");
		buffer.append("<HeaderProperty>");
		String dests = aMsg.getJMSMessageID();
		if (dests != null) {
			buffer.append(TAB).append("JMSMessageID==" +dests).append(LINE_SEPARATOR);}

		if (aMsg.getJMSCorrelationID() != null) {
			buffer.append(TAB).append("JMSCorrelationID==" +aMsg.getJMSCorrelationID()).append(LINE_SEPARATOR);}

		// Correlation ID bytes are turned into text with the platform default charset.
		byte[] amsgID = aMsg.getJMSCorrelationIDAsBytes();
		if (amsgID != null) {
			buffer.append(TAB).append("JMSCorrelationIDAsBytes==" +new String(amsgID)).append(LINE_SEPARATOR);}

		// Delivery mode, expiration, priority, redelivered flag and timestamp are primitives
		// joined with "", so their strings are never null and these lines are always written.
		String dms= aMsg.getJMSDeliveryMode()+"";
		if (dms != null) {
			buffer.append(TAB).append("JMSDeliveryMode==" +dms).append(LINE_SEPARATOR);}

		Destination de = aMsg.getJMSDestination();
		if (de != null) {
			buffer.append(TAB).append("JMSDestination==" +de.toString()).append(LINE_SEPARATOR);}

		String ex= aMsg.getJMSExpiration()+"";
		if (ex != null) {
			buffer.append(TAB).append("JMSExpiration==" +ex).append(LINE_SEPARATOR);}

		String jms_pr= aMsg.getJMSPriority()+"";
		if (jms_pr != null) {
			buffer.append(TAB).append("JMSPriority==" +jms_pr).append(LINE_SEPARATOR);}

		String jms_red= aMsg.getJMSRedelivered() + "";
		if (jms_red != null) {
			buffer.append(TAB).append("JMSRedelivered==" +jms_red).append(LINE_SEPARATOR);}

		Destination dr = aMsg.getJMSReplyTo();
		if (dr != null) {
			buffer.append(TAB).append("JMSReplyTo==" +dr.toString()).append(LINE_SEPARATOR);}

		String jms_tp=aMsg.getJMSTimestamp()+"";
		if (jms_tp != null) {
			buffer.append(TAB).append("JMSTimestamp==" +jms_tp).append(LINE_SEPARATOR);}

		String jms_t= aMsg.getJMSType();
		if (jms_t != null) {
			buffer.append(TAB).append("JMSType==" +jms_t).append(LINE_SEPARATOR);}

		buffer.append("</HeaderProperty>").append(LINE_SEPARATOR);

        }
	catch (Exception ex){
		// Any failure while reading headers is replaced by the ERROR_GETTING_HEADER text, so the
		// caller loses the original cause except in the printed trace.
		ex.printStackTrace();
		throw new Exception(MQUtil.getMessage(ERROR_GETTING_HEADER));
	}

	return buffer.toString();

	}

	/**
	 * Parses both arguments as yyyyMMdd and returns true when date2 is the same day as or after
	 * date1. Callers pass the message put date as date1 and the filter date as date2, so true
	 * means put on or before the filter date.
	 */
	public static boolean isLaterDate(String date1,String date2){
		Date fromDate = null;

		Date checkDate = null;
		// A new SimpleDateFormat per call, since that class is not safe to share between threads.
		DateFormat formatter=new SimpleDateFormat(DEFAULTDATEFORMAT);
		try {
			fromDate = (Date)formatter.parse(date1);
			// A parse failure only prints a trace and leaves the date null.
			checkDate = (Date)formatter.parse(date2);
			}
			catch (Exception e){
				e.printStackTrace();
			}

			 //Check if passed date is the same as or later than from date.
			if (checkDate.after(fromDate) || checkDate.equals(fromDate))
				return true;
			else
			    return false;
	}

	/**
	 * Parses one yyyyMMdd string, returning null if it cannot be parsed; not called elsewhere in
	 * this class.
	 */
	public static Date getDate(String dateString){
		Date checkdate = null;
		DateFormat formatter=new SimpleDateFormat(DEFAULTDATEFORMAT);
		try{
			checkdate = (Date) formatter.parse(dateString);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}

		return checkdate;
	}

	/**
	 * Sends one persistent text message with a fixed body to queueStr and commits it. cItemID
	 * becomes the JMS correlation ID, status the TIDStatus property and idoc_status the
	 * IDocProcessStatus property; main passes CID, TID and STATUS in that order.
	 */
	private void createMessage(String queueStr, String cItemID, String status, String idoc_status)
	                                            throws JMSException, Exception {

        MQUtil utilmq = new MQUtil();
		QueueSession session = null;
		Queue sendQueue = null;
		QueueSender sender = null;
		// Fixed test body; none of the method arguments appear in it.
		String msg="<BusinessObject>sap_orders05</BusinessObject> \n"
+"<Verb>Create</Verb> \n"
+"<ControlRecord> \n"
+"<CRField>TABNAM=EDI_DC40</CRField> \n"
+"<CRField>MANDT=100</CRField>\n"
+"<CRField>DOCNUM=0000000000314219</CRField>\n"
+"<CRField>DOCREL=46B</CRField>\n"
+"<CRField>STATUS=30</CRField>\n"
+"<CRField>DIRECT=1</CRField>\n"
+"<CRField>OUTMOD=2</CRField> \n"
+"<CRField>EXPRSS=X</CRField>\n"
+"<CRField>IDOCTYP=ORDERS05</CRField>\n"
+"<CRField>MESTYP=ORDERS</CRField>\n"
+"<CRField>STDMES=ORDERS</CRField>\n"
+"<CRField>SNDPOR=SAPD46</CRField>\n"
+"<CRField>SNDPRT=LS</CRField>\n"
+"<CRField>SNDPRN=D46CLNT100</CRField>\n"
+"<CRField>RCVPOR=A000000015</CRField>\n"
+"<CRField>RCVPRT=LS</CRField>\n"
+"<CRField>RCVPRN=TEST-ALE</CRField>\n"
+"<CRField>CREDAT=20030627</CRField>\n"
+"<CRField>CRETIM=100519</CRField>\n"
+"</ControlRecord>\n"
+"<DataRecord>\n"
+"<StartRecord>sap_orders05_cwdata</StartRecord>\n"
+"  <SData></SData>\n"
+" <ParentBO>null</ParentBO>\n"
+"<EndRecord>sap_orders05_cwdata</EndRecord>\n"
+"</DataRecord>\n"
+"<EndBO>sap_orders05</EndBO>";

		try {

			utilmq.createSession();

			sendQueue = utilmq.session.createQueue(queueStr);
			sender = utilmq.session.createSender(sendQueue);


			TextMessage textMessage = utilmq.session.createTextMessage();
			// Persistent delivery so the test message is kept by the queue manager across
			// restarts.
			textMessage.setJMSDeliveryMode (DeliveryMode.PERSISTENT);
			// MQ format name, padded with spaces to eight characters, marking the body as string
			// data.
			textMessage.setStringProperty("JMS_IBM_Format", "MQSTR   ");


			// Correlation ID is the only per-call value on the message besides the two properties
			// below.
			textMessage.setJMSCorrelationID( cItemID);

			textMessage.setStringProperty( "TIDStatus" , status);

			textMessage.setStringProperty( "IDocProcessStatus" , idoc_status );

			textMessage.setText(msg);

			sender.send(textMessage);
			sender.close();

			utilmq.session.commit();

		}catch (JMSException je){
			// The error text includes the queue name, correlation ID, JMS error code and linked
			// exception.
			throw new Exception("MQServerSessionManager.getTIDStatus() :  "
					 +sendQueue.getQueueName() + ",CorrelationID:" + cItemID + ",Error:" + je.toString()
					 +	 ",ErrorCode:"	+ je.getErrorCode() + ",LinkedException:"	+ je.getLinkedException().toString());
		}

	}

	/**
	 * Looks up the text for messageID and replaces "{1}" with variable; the two- and
	 * three-argument forms below do the same with "{1}" to "{3}" in order.
	 */
	public static String getMessage(int messageID, String variable){
		Vector vec =  new Vector();
		vec.add(variable);
		return MQUtil.setParam(MQUtil.getMessage(messageID),vec);
	}

	/**
	 * Instance method, unlike the one-argument form, so static code such as main calls only the
	 * one-argument and plain forms.
	 */
	public String getMessage(int messageID, String variable1, String variable2){
		Vector vec =  new Vector();
		vec.add(variable1);
		vec.add(variable2);
		return MQUtil.setParam(MQUtil.getMessage(messageID),vec);
	}

	public String getMessage(int messageID, String variable1, String variable2,String variable3){
		Vector vec =  new Vector();
		vec.add(variable1);
		vec.add(variable2);
		vec.add(variable3);
		return MQUtil.setParam(MQUtil.getMessage(messageID),vec);
	}

	/**
	 * Wraps one value in a Vector and delegates to the Vector form; not called elsewhere in this
	 * class.
	 */
	private static String setParam(String str, String var1){
		Vector vec =  new Vector();
		vec.add(var1);
		return MQUtil.setParam(str,vec);
	}

	/**
	* add variable substitution to the string
	* @param str      original string
	* @param arrparm  variable to add
	* @return string with variable substitution
	*/

	  private static String setParam(String str, Vector arrparm){

		// Placeholders are numbered from 1 and matched in the order of the values in arrparm.
		int cntr =1;
		StringBuffer buf = new StringBuffer(str);

		// Text without "{1}" comes back unchanged, whatever values were passed.
		if (str.indexOf("{"+cntr+"}") == -1) return str;

		// Each value is used for the next numbered placeholder; a placeholder that is missing is
		// skipped but still uses up its value.
		Enumeration  en = arrparm.elements();
	   	while (en.hasMoreElements()){
			// Searches the current buffer each time, so text inserted by earlier replacements is
			// part of the search.
			int indx = buf.toString().indexOf("{"+cntr+"}");
			String val =(String) en.nextElement();
			// Replaces exactly three characters, the braces and one digit: for "a {1} b" with
			// value "x", "{1}" is found at 2, characters 2 to 4 are replaced, and the result is "a
			// x b".
			if (indx > 0)
				buf = buf.replace(indx,indx+3,val);
			 cntr++;
	    }

		return buf.toString();
	}


	/**
	* returns text held by key in the ResourceBundle
	* @param key
	* @return text for the key
	*/
	public static String getMessage( int key ) {
		// Uses the decimal form of the key as the bundle key; rsBundle is static, so an MQUtil
		// must have been built first, and a missing key throws MissingResourceException.
		return rsBundle.getString(new Integer(key).toString());
	}

	/**
	 * Turns command-line arguments into Properties. An argument whose first two characters match a
	 * dash flag stores the rest, trimmed, under that flag's key; every other argument is kept as a
	 * line of "key=value" text. It fails when Choice is missing or is not DUMP, MOVE, ARCHIVE or
	 * REPLICATE.
	 */
	public Properties  loadProps(String[] args) throws Exception{
		StringBuffer buf = new StringBuffer();
		Properties props = new Properties();
		String key= "-";
		String value = "";
		for (int i = 0; i < args.length; i++) {
			// Splits each argument after two characters: "-oTARGET" gives key "-o" and value
			// "TARGET". An argument shorter than two characters makes substring throw.
			key = args[i].substring(0,2);
			value = args[i].substring(2).trim();
			// A dash key with nothing after it, such as "-o" alone, is rejected with the
			// NULL_VALUE_ARGUMENT text naming the key.
			if (key.charAt(0) == '-' && value.equals("")) throw new Exception(MQUtil.getMessage(NULL_VALUE_ARGUMENT,key));


			 // Flags match case-insensitively; a dash key that matches no flag falls through to
			 // the Properties text below.
			 if (key.equalsIgnoreCase(MQUtil.I))
				 props.put(MQUtil.InputQueue,value);
			 else if (key.equalsIgnoreCase(MQUtil.O))
			 	props.put(MQUtil.OutputQueue,value);
			 else if (key.equalsIgnoreCase(MQUtil.F))
			 	props.put(MQUtil.OutputFile,value);
			 else if (key.equalsIgnoreCase(MQUtil.C))
			 	props.put(MQUtil.Choice,value);
			 else if (key.equalsIgnoreCase(MQUtil.D))
			 	props.put(MQUtil.ExpiryDate,value);
			 else if (key.equalsIgnoreCase(MQUtil.U))
			 	props.put(MQUtil.MessageID,value);

			 else if (key.equalsIgnoreCase(MQUtil.N))
			 	props.put(MQUtil.ReplicateCount,value);
			 else if (key.equalsIgnoreCase(MQUtil.T))
			 	props.put(MQUtil.Testing,value);
			 else buf.append(args[i]).append("\n");
		}
		// The collected lines are parsed with Properties.load, so "MQQueueManager=QM" or
		// "MQHost=server" style arguments set the connection keys. Flag values are put first, so a
		// same-named key in this text replaces them.
		try{
			// The stream reads each character as one byte, so non-ASCII text in these arguments is
			// not kept intact.
			props.load(new StringBufferInputStream(buf.toString()));
		}
		catch (java.io.IOException ex1)
		{
		    ex1.printStackTrace();
		}
		// Choice must be present and name one of the four operations, compared ignoring case.
		if (props.getProperty(MQUtil.Choice) == null) throw new Exception(MQUtil.getMessage(ERROR_MISSING_MODE));
		String mode_local = props.getProperty(MQUtil.Choice);
		// Any other choice value, "SAPTEST" included, throws here, before main ever tests for it.
		if (!(props.getProperty(MQUtil.Choice).equalsIgnoreCase(MQUtil.DUMP)
		    || props.getProperty(MQUtil.Choice).equalsIgnoreCase(MQUtil.MOVE)
		    ||props.getProperty(MQUtil.Choice).equalsIgnoreCase(MQUtil.ARCHIVE)
		    ||props.getProperty(MQUtil.Choice).equalsIgnoreCase(MQUtil.REPLICATE))){
			throw new Exception(MQUtil.getMessage(ERROR_MISSING_MODE));
		}

		return props;
	}

	/**
	 * Entry point: parses arguments, fills the static connection fields, checks the options each
	 * choice needs and runs it. Every exception ends up as a single printed message from the catch
	 * at the end, with no stack trace and no exit code.
	 */
	public static void main (String [] args){

        Properties props = null;


		try
		{
			// Built first so that the resource bundle exists before loadProps or any getMessage
			// call.
			MQUtil utilmq = new MQUtil();


			props =utilmq.loadProps(args);

	    	// The queue manager name is required for every choice; the other connection keys may
	    	// be absent and stay null.
	    	MQUtil.queue_manager= props.getProperty(MQUtil.MQQueueManager);
	    	if (MQUtil.queue_manager == null || MQUtil.queue_manager.equals("")) throw new Exception(MQUtil.getMessage(ERROR_QMANAGER_MISSING));

	    	// These static assignments must happen before any operation, since createSession reads
	    	// them in the new instances the operations create.
	    	MQUtil.queue_manager_login= props.getProperty(MQUtil.MQUser);
	    	MQUtil.queue_manager_password= props.getProperty(MQUtil.MQPassword);
	    	MQUtil.queue_manager_host= props.getProperty(MQUtil.MQHost) ;
                MQUtil.mq_port = props.getProperty(MQUtil.MQPort);
    		MQUtil.mq_channel = props.getProperty(MQUtil.MQChannel);
    		MQUtil.choice = props.getProperty(MQUtil.Choice);
             	utilmq.in_queue_name = props.getProperty(MQUtil.InputQueue);
             	utilmq.out_queue_name= props.getProperty(MQUtil.OutputQueue);
             	utilmq.out_file_name = props.getProperty(MQUtil.OutputFile);
    		utilmq.date = props.getProperty(MQUtil.ExpiryDate);
    		utilmq.messageID  = props.getProperty(MQUtil.MessageID);
    		utilmq.count  = props.getProperty(MQUtil.ReplicateCount);
    		String testing_on_real = props.getProperty(MQUtil.Testing);

    		// Every choice needs "-i", the queue the operation works on.
    		if (utilmq.in_queue_name == null) throw new Exception(MQUtil.getMessage(INPUTQUEUE_MISSING));


        // Dump needs "-f"; an existing file is overwritten by the FileOutputStream in
        // dumpMessagesToFile.
        if (MQUtil.choice.equalsIgnoreCase(MQUtil.DUMP)){
            if (utilmq.out_file_name == null) throw new Exception(MQUtil.getMessage(OUTPUTFILE_MISSING));
            utilmq.dumpMessagesToFile(utilmq.in_queue_name,utilmq.out_file_name);
        }

        // Archive refuses to write into an existing file, so each archive run needs a new file
        // name, and it also needs the "-d" date.
        if (MQUtil.choice.equalsIgnoreCase(MQUtil.ARCHIVE)){
            if (utilmq.out_file_name == null) throw new Exception(MQUtil.getMessage(OUTPUTFILE_MISSING));

			// Checked before the date so a wrong file name is reported first.
			File testFile = new File(utilmq.out_file_name);
			if (testFile.exists()){
				throw new Exception(MQUtil.getMessage(OUTPUTFILE_EXIST,utilmq.out_file_name));
			}

			// The date is passed through unchecked; isLaterDate parses it as yyyyMMdd.
			if (utilmq.date == null) throw new Exception(MQUtil.getMessage(DATE_MISSING));
			utilmq.archiveRemoveMessages(utilmq.in_queue_name, utilmq.date,utilmq.out_file_name);

		}

		if (MQUtil.choice.equalsIgnoreCase(MQUtil.MOVE)){
				if (utilmq.out_queue_name == null) throw new Exception(MQUtil.getMessage(OUTPUTQUEUE_MISSING));
				// Move picks its mode from the options: a message ID starting with "ID:" and at
				// least nine characters moves that one message; otherwise an eight-character date
				// moves messages put on or before it; with neither option every message is moved.
				// Any other mix, such as a malformed ID, is refused.
				if ((utilmq.messageID != null) && (utilmq.messageID.length() >= 9) && (utilmq.messageID.indexOf("ID:") == 0))
					utilmq.moveMessagesForMsgID(utilmq.in_queue_name, utilmq.out_queue_name, utilmq.messageID);
				else if (utilmq.date!= null  && (utilmq.date.length() == 8))
				     utilmq.transferMessagesToQueue(utilmq.in_queue_name, utilmq.out_queue_name,utilmq.date);
				else if (utilmq.messageID == null && utilmq.date == null)
						utilmq.transferMessagesToQueue(utilmq.in_queue_name,
									 utilmq.out_queue_name,null);
				else throw new Exception(MQUtil.getMessage(OPTION_MISSING_MOVE));
		}

		// Replicate needs "-t" with the exact text "Testing", a typed YES on standard input, then
		// "-n" for the count and "-u" for the message ID.
		if (MQUtil.choice != null && MQUtil.choice.equalsIgnoreCase(MQUtil.REPLICATE)){
			// The value is compared case-sensitively with the key name "Testing", unlike the
			// choice values.
			if ( testing_on_real == null || !testing_on_real.equals(MQUtil.Testing)) throw new Exception(MQUtil.getMessage(OPTION_MISSING_REPLICATION));

			System.out.println("Warning !! replicate utility is for testing only !! still you want to do it [YES/NO]");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String continue_answer = in.readLine();

			// Any answer other than YES, ignoring case, ends main silently without touching the
			// queue.
			if (!continue_answer.equalsIgnoreCase("YES")) return;
			if (utilmq.count == null) throw new Exception(MQUtil.getMessage(TEST_COUNT_MISSING));
			if (utilmq.messageID == null) throw new Exception(MQUtil.getMessage(MESSAGE_ID_MISSING));

			// The count is parsed here; a non-numeric value throws NumberFormatException, which
			// the outer catch prints.
			utilmq.replicateMessage(utilmq.in_queue_name,utilmq.messageID, new Integer(utilmq.count).intValue());

		}

		// Test-message choice: reads CID, TID and STATUS as "key=value" arguments and sends one
		// message to the input queue through createMessage.
		if ((MQUtil.choice).equalsIgnoreCase("SAPTEST")){
			String CID=props.getProperty("CID");
			String TID=props.getProperty("TID");
			String STATUS=props.getProperty("STATUS");

			// All three values must be present and non-empty.
			if (CID==null || CID.length()==0 || TID==null || TID.length()==0
					|| STATUS==null || STATUS.length()==0){
				throw new Exception(MQUtil.getMessage(PROPERTY_MISSING));
			}

			//create a test message
			utilmq.createMessage(utilmq.in_queue_name,CID,TID,STATUS);
		}
	     }
	     catch (Exception ex)
	     {
					// Only the message text is printed, so an exception without a message prints
					// "null".
					System.out.println(ex.getMessage());
	     }


		}//end main

}
