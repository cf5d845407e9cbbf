/*
 * Splits JMS text messages from a shared workbin into one work unit per business object and
 * formats each one on a background thread. createMessageParser must be called first. It checks the
 * recovery log, browses the logged message on the event queue and settles a message whose BOs were
 * all logged before it starts the thread. The run loop shares SapConnectorUtil's parsing flag and
 * message index with the poll: it parses only while the flag is on and the index is below the poll
 * quantity, and it clears the flag when a pass ends. terminate stops the loop through the static
 * keepRunning flag.
 */
package com.valredor.connectors.sap.sapalemodule;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_ArchivalFailureException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_BOFormatException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_EndOfBOException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_SubscriptionException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;

public class MQMessageParser implements Runnable {

    public static final String copyrights = 
        "Licensed Material - Property of IBM" + 
        " IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17."+
        " (C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved."+
        " US Government Users Restricted Rights - Use, duplication or"+
        " disclosure restricted by GSA ADP Schedule Contract with"+
        " IBM Corp.";
    
    /**
     * Marker string that follows the data of each BO and opens its end block
     */
    protected static final String BOStartSeparator = "<EndBO>";
    
    /**
     * end marker for each BO
     */
    protected static final String BOEndSeparator = "</EndBO>";
    
    private static final String wip_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue"); 
    private static final String event_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Event_Queue"); 
    private static final String archive_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue"); 
    
    private Thread thread;
    /**
     * Volatile so that a terminate call from another thread is seen by the run loop. It is static,
     * so a failed constructor also clears it for the class.
     */
    private static volatile boolean keepRunning = true;
    
    /**
     * Set by run for each message and copied into every work unit by createAndFormatWorkUnit, so
     * both must run on the parser thread in that order.
     */
    private TextMessage currentMsg = null;
    private String currentMsgCid = null;
    private String currentMsgID = null;
    private String currentMsgTidStatus = null;
    
    private String eveDir;
    private String eveExt;
    private static MQMessageParser	msgParser;	
    private static String PropPollEvent = "PollQuantity";
    StringReader reader;
    BufferedReader fReader ;
    /**
     * Read once at class load. A parse pass ends when the shared message index reaches this value.
     */
    private static int pollQty = new Integer(VSapALEConnectorAgent.getPollQuantity()).intValue();
 
    private MQServerSessionManager mqSession = new MQServerSessionManager();
    
    /**
     * The session must be open before the thread starts because run uses it for empty messages. On
     * failure the loop flag is cleared and only the text of the cause is kept in a plain
     * Exception.
     */
    private MQMessageParser()	throws Exception{ // Must be invoked only from createMessageParser 
    	try{
    		mqSession.createSession();    		
    	}catch(Exception e){
    		keepRunning = false;
    		throw new Exception(e.toString());
    	}
    	thread = new Thread( this, "VSapALEConnectorAgent-MQFileParser" );
        thread.start();
	}

    /**
     * Does nothing once a parser exists. If recovery throws, msgParser stays null, so a later call
     * runs recovery again.
     */
    public static void createMessageParser() throws CW_ArchivalFailureException, IOException, JMSException,Exception {
        if( msgParser == null ){
        	
    		MQEventRecovery mqEventRecovery = MQEventRecovery.getMQEventRecovery();
    		String msgToBeRecoverd = mqEventRecovery.getMessageIDToBeRecovered();
			if(msgToBeRecoverd != null){
				MQServerSessionManager mqSession = new MQServerSessionManager();
				mqSession.createSession();
				TextMessage message = null;
				try{
				
				try{
					// Browses the logged message on the event queue without consuming it, so the
					// message is still there for normal polling.
					message = mqSession.browsMessageUsingMessageID(mqSession.getEventQueue(),msgToBeRecoverd);
				}catch(JMSException e){
					// Rethrows with the queue, error code and linked exception in the text.
					throw new JMSException("MQMessageParser.createMessageParser() :  "+ mqSession.getEventQueue().toString()+","+"Error:"+e.toString()+","+"ErrorCode:"+e.getErrorCode()+","+"LinkedException:"+String.valueOf(e.getLinkedException()));
				}
				
				String eventStatus = mqEventRecovery.getLatestStatus(); // Get latest status.
				// For a log line "ID :: 0S , 1F", getLatestStatus gives "F" and this gives 1. A
				// line for another message ID gives -2.
				int lastSeq = mqEventRecovery.getLatestBOSeq(msgToBeRecoverd);
				// A message moved off the event queue since it was logged has nothing to recover.
				int totalBos = message == null ? 0 : getTotalBos(message); // Get total number of Bo's from the backed out message.
				String TIDStatus = mqEventRecovery.getEventStatus();
				// Every BO of the message was logged before the restart. With 3 BOs, a logged seq
				// of 2 passes and a seq of 1 does not. A seq of -2 never passes.
				if( message != null && lastSeq >= totalBos - 1){ //Last BO recovery status override feature
					 
					SapConnectorUtil.logMessage(26077,6,null,null,null,null);
					try{
						
						// For F and U only the override flag is set. getLatestBOSeq(workunit) then
						// runs recoverFinalBO when the last BO comes round, which archives the
						// message and clears the log.
						if(eventStatus.equalsIgnoreCase("F")){
							  MQEventRecovery.recovLastBo = true;  // Set recovery status override
						}else if(eventStatus.equalsIgnoreCase("U")){
						      MQEventRecovery.recovLastBo = true;  // Set recovery status override
						}
						else if(eventStatus.equalsIgnoreCase("S")){
							// All BOs ended in success, so the status from the whole log line is
							// written and the log is cleared at once.
							mqSession.updateRecoveryMessage(msgToBeRecoverd,TIDStatus);
							mqEventRecovery.ClearRecoveryLog();  //Finished with Recover Log
						}
						
						// Reached for all three statuses, including the ones that only set the
						// flag.
						mqSession.commit();
					}catch(JMSException e){
						String errMsg = SapConnectorUtil.logMessage(26076,6,msgToBeRecoverd,null,null,null);
						throw new CW_ArchivalFailureException(errMsg);
					}
				}//end if
				
				}finally{
					// The recovery session is closed even when recovery throws, and before the
					// parser opens its own session.
					mqSession.stopSession();
				}
				message = null;
			}//end if
            msgParser = new MQMessageParser();
		} //end if
    }
        
    
    public static MQMessageParser getMessageParser(){
        return msgParser;
    }
    
    /**
     * Synchronized on the parser, so its monitor is held for the whole life of the thread.
     */
    public synchronized void run() {
        MQWorkbin workbin = MQWorkbin.getWorkbin();
        MQArchiver.getArchiver();

        SapConnectorUtil.traceMessage(3,26052,2,null,null,null,null);
        while(keepRunning) {
            try{
            
                // wait until messages are posted to the list
                while(keepRunning && (!SapConnectorUtil.isParsing() || (SapConnectorUtil.getMsgIndex()==pollQty) || (currentMsg = workbin.getMessageFromList(SapConnectorUtil.getMsgIndex()))==null) ){
                    // With pollQty 10, a null fetch at index 4 means the list ran out mid-pass, so
                    // the pass ends. At index 0 nothing was parsed yet, so it keeps waiting.
                    if(currentMsg == null){
                        //No more messages in the list before the poll quantity was reached
                        if(SapConnectorUtil.getMsgIndex() != 0 && SapConnectorUtil.getMsgIndex() < pollQty){
                            SapConnectorUtil.setIsParsing(false);
                        }
                    }else{
                        //Finished all messages
                        if(SapConnectorUtil.getMsgIndex() == pollQty){
                            SapConnectorUtil.setIsParsing(false);
                        }
                    }//else
                    
                    try {
                        // Polls every 10 ms, which also bounds how long terminate takes to be seen
                        // while idle.
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
                
                // Exits before reading currentMsg, which may be stale or null here.
                if(!keepRunning) break;
                    
                int index = SapConnectorUtil.getMsgIndex();

                SapConnectorUtil.traceMessage(5,26053,2,String.valueOf((index+1)),null,null,null);

                currentMsgCid = ((Message)currentMsg).getJMSCorrelationID();      
                currentMsgID = ((Message)currentMsg).getJMSMessageID();
                currentMsgTidStatus = ((Message)currentMsg).getStringProperty("TIDStatus");

                // Counted before splitting, stored for the message in the workbin and copied into
                // every work unit.
                int totalBos = getTotalBos(currentMsg);
                
                String messageStr = currentMsg.getText();
                
                if( messageStr != null ){ 
                 
                    MQWorkbin.updateTotalBOCnt(currentMsg,totalBos);
                     
                    int beginIndex = 0;
                    // Each BO is its data followed by an end block. In
                    // "A<EndBO>x</EndBO>B<EndBO>y</EndBO>" the first search finds index 1, giving
                    // data "A".
                    int endIndex = messageStr.indexOf(BOStartSeparator,beginIndex);
                    
                    int offset = -1;
                    int seq = 0;
                    // The test is > 0, so a message that begins with <EndBO> yields no work units
                    // at all.
                    while (keepRunning && endIndex > 0) {

                        SapConnectorUtil.traceMessage(3,26054,2,currentMsgCid,null,null,null);
                        String firstBO = messageStr.substring(beginIndex, endIndex);
                                                
                        // update beginning & ending index
                        offset = endIndex + BOStartSeparator.length();
                        // In the example the closing marker sits at 9, so the end block is "x"
                        // wrapped in both markers again. The next search starts at 17, at "B".
                        endIndex = messageStr.indexOf(BOEndSeparator, offset);
                        String bo_name = messageStr.substring(offset, endIndex);
                        
                        bo_name = BOStartSeparator + bo_name +BOEndSeparator;
                        beginIndex = endIndex + BOEndSeparator.length();
                        endIndex = messageStr.indexOf(BOStartSeparator, beginIndex);
                        
                        boolean lastWorkUnit = false;
                        // No further <EndBO> means this BO is the message's last, and its work
                        // unit is flagged so.
                        if(endIndex < 0)
                        	lastWorkUnit = true;
                        // seq starts at 0 for each message, matching the sequence numbers the
                        // recovery log keeps.
                        MQWorkunit workunit = createAndFormatWorkUnit(firstBO,bo_name, lastWorkUnit, totalBos, seq++);
                        
                        if( workunit != null ){
                            workbin.updateWorkUnitList(workunit);
                        }//if
                    }//while
                    
                    // The index advances only after every BO of the message is queued, so the next
                    // wait fetches the next message.
                    index++;
                    SapConnectorUtil.setMsgIndex(index);
                    
                }//if
                else{ // no text in message
                    // A message without text is moved to the error queue by its ID and committed.
                    // The index is not advanced.
                    String customErrorLog = SapConnectorUtil.logMessage(26100,6,currentMsgCid,null,null,null);
                    Queue eventQueue = mqSession.getEventQueue();
					mqSession.moveMessageToErrorUsingMessageID(currentMsgID,customErrorLog,eventQueue);
	                mqSession.commit();
	                currentMsg = null;
                }
                
            } catch (CW_FatalJMSException fatalJMSException) {
			// A fatal JMS error stops the loop and asks for the connector to be killed. The
			// session is then closed after the loop.
			MQMessageParser.terminate();
			SapConnectorUtil.logMessage(30014,8,fatalJMSException.getMessage(),null,null,null); 
			SapConnectorUtil.setKillConnector(true);
		}catch (Exception e) {
            SapConnectorUtil.logMessage(26037,6,currentMsgCid,e.getMessage(),null,null);
            try{
                reader.close();
                fReader.close();
            }catch(Exception ex){
                SapConnectorUtil.logMessage(26038,6,e.getMessage(),null,null,null);
            }
            // Any other error steps the shared index back by one, never below 0, and ends this
            // pass, so the poll posts what is queued and the next pass starts again.
            int currentIndex = SapConnectorUtil.getMsgIndex();
            if( --currentIndex < 0 )
                currentIndex = 0;
            SapConnectorUtil.setMsgIndex(currentIndex);
            SapConnectorUtil.setIsParsing(false);
		}
        }//while
        // Runs once, whichever way the loop ended.
        mqSession.terminate();
    }
    
    /**
     * Builds a RAW unit and registers it under its message ID before formatting, so units that
     * fail are registered too. The status becomes FORMATTED_SUCCESS only for a non-null BO and
     * otherwise stays RAW. A subscription error gives FAIL_SUBSCRIPTION, and every other exception
     * gives FAIL_FORMATTER, with the message kept as the comment. A unit is always returned.
     */
    public MQWorkunit createAndFormatWorkUnit(String boString_eve,String bo_name, boolean lastWorkUnit, int totalBOs, int seq) throws IOException,JMSException,CW_FatalJMSException,Exception{
        SapConnectorUtil.traceMessage(4,26055,2,"createAndFormatWorkUnit",null,null,null);

        MQWorkbin.getWorkbin();
        MQWorkunit workunit = new MQWorkunit();
        workunit.boString = boString_eve;
        SapConnectorUtil.traceMessage(5,26057,2,workunit.boString,null,null,null);
        workunit.endBO = bo_name;
        workunit.seq = seq;
        workunit.cid = currentMsgCid;
        workunit.msgId = currentMsgID;
        workunit.tidStatus = currentMsgTidStatus;
        workunit.status = MQWorkunit.STATUS_RAW; // imported
        workunit.lastWorkUnit = lastWorkUnit;
        workunit.totalBOs = totalBOs;
        MQWorkbin.addMessage(workunit.msgId,workunit);
        MQArchiver.getArchiver();
                        
        try {
            // create a data handler to convert the BO string to a Business Object.
            DataHandler dataHandler = DataHandler.createHandler("com.valredor.connectors.sap.sapalemodule.SapALEDataHandler", null, null);
			SapConnectorUtil.traceMessage(5,26058,2,String.valueOf(workunit.seq),currentMsgCid,null,null);

            workunit.bo = dataHandler.getBO(boString_eve, null);
            if( workunit.bo != null )
                workunit.status = MQWorkunit.STATUS_FORMATTED_SUCCESS; // formatted
        } catch (CW_SubscriptionException e) {
            workunit.status = MQWorkunit.STATUS_FAIL_SUBSCRIPTION; // unsubscribed
            workunit.comment = e.getMessage();
			SapConnectorUtil.logMessage(26039,6,workunit.boName,workunit.comment,null,null);
            if(workunit.lastWorkUnit && reader != null){ // the readers of the file-based parser, never opened here
                reader.close();
                fReader.close();
            }
        } catch (CW_EndOfBOException e) {       
            workunit.status = MQWorkunit.STATUS_FAIL_FORMATTER; // failed
            workunit.comment= e.getMessage();        
			SapConnectorUtil.logMessage(26040,6,workunit.comment,null,null,null);
            if(workunit.lastWorkUnit && reader != null){ // the readers of the file-based parser, never opened here
                reader.close();
                fReader.close();
            }
        } catch (CW_BOFormatException e) {
            workunit.status = MQWorkunit.STATUS_FAIL_FORMATTER; // failed
            workunit.comment = e.getMessage();
			SapConnectorUtil.logMessage(26040,6,workunit.comment,null,null,null);
            if(workunit.lastWorkUnit && reader != null){ // the readers of the file-based parser, never opened here
                reader.close();
                fReader.close();
            }
        } catch (java.lang.Exception e){
			workunit.status = MQWorkunit.STATUS_FAIL_FORMATTER; // failed
			workunit.comment = e.getMessage();
			SapConnectorUtil.logMessage(26040,6,workunit.comment,null,null,null);
			if(workunit.lastWorkUnit && reader != null){ // the readers of the file-based parser, never opened here
				reader.close();
				fReader.close();
			}
        }
                        
        SapConnectorUtil.traceMessage(4,26056,2,"createAndFormatWorkUnit",null,null,null);
        
        return workunit;
    }

    /**
     * Only clears the flag. The loop sees it within one 10 ms wait, or after the current BO while
     * splitting.
     */
    public static void terminate() {
        SapConnectorUtil.traceMessage(4,26060,2,null,null,null,null);
        keepRunning = false;            
    }
    
	/**
	 * Counts the closing markers without overlap: "a</EndBO>b</EndBO>" gives 2, and null text
	 * gives 0.
	 */
	private static int getTotalBos(TextMessage message)throws JMSException{
		int numOfBos = 0;
		String messageStr = message.getText();
		if( messageStr == null ){
			return 0;
		}
		int index = messageStr.indexOf(BOEndSeparator,0);
		while(index >=0){
			numOfBos++;
			index = messageStr.indexOf(BOEndSeparator,index+BOEndSeparator.length());			
		}
		return numOfBos;
	}
    
}
