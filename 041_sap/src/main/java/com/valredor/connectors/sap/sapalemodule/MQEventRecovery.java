package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.jms.JMSException;

/******************************************
 * MQ Recovery only 
 */
public class MQEventRecovery {

    public static final String copyrights = 
        "Licensed Material - Property of IBM" + 
        " IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17."+
        " (C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved."+
        " US Government Users Restricted Rights - Use, duplication or"+
        " disclosure restricted by GSA ADP Schedule Contract with"+
        " IBM Corp.";
    
	/**
	 * The log holds one line: msgID, this delimiter, then each BO as sequence number plus status
	 * letter, with later entries joined by sep, e.g. "ID :: 0S , 1F". The readers below search for
	 * "::" literally and skip two characters past each separator, so these values and any log
	 * already on disk must stay in step.
	 */
	private static final String delim = " :: "; // DO NOT CHANGE this value
    
    private static final String sep = " , "; // DO NOT CHANGE this value
    
    private final String mDefaultEventLog = "EventState.log";

    private String processStatus;
    
    /**
     * Set during startup recovery when every BO of the logged message is already logged and the
     * last status is F or U. getLatestBOSeq(MQWorkunit) then archives that message, and
     * recoverFinalBO resets the flag.
     */
    public static boolean recovLastBo = false;

    private RandomAccessFile raf = null;

    private static MQEventRecovery singleton = null;

    /**
     * One instance per JVM, so every caller shares the one open file handle and the synchronized
     * methods serialize access to the log.
     */
    public static synchronized MQEventRecovery getMQEventRecovery() throws IOException {
        if (singleton == null) {
            singleton = new MQEventRecovery();
        }
        return singleton;
    }

    /**
     * Opens <dir path>event<separator>EventState.log in "rw" mode, creating the file if absent.
     * The event directory itself must exist, or a FileNotFoundException is raised.
     */
    private MQEventRecovery() throws IOException {
        
        StringBuffer eventStateLog = new StringBuffer();
        eventStateLog.append(VSapALEConnectorAgent.getDirPath());
        eventStateLog.append("event").append(File.separator);
        eventStateLog.append(mDefaultEventLog);
        raf = new RandomAccessFile(eventStateLog.toString(), "rw");
    }

    
    /**
     * Updates the recovery log after processing each BO under each 
     * message.
     * This function will be invoked twice if there are two bos in the 
     * one message, not once.
     * @param msgID
     * @param seq
     * @param status
     * @return the log line as written
     * @throws IOException
     */
	public synchronized String updateRecoveryLog(String msgID, int seq, int status) throws IOException {

		// Status 1, 2 and 3 map to S, F and U. Any other value writes the sequence number with no
		// letter.
		SapConnectorUtil.traceMessage(3, 26048, 2, null, null, null, null);
		String sStatus = "";
		processStatus = "";
	
		if (status == MQWorkunit.STATUS_SUCCESS)
			sStatus="S";  //Event Status - "Success"
		else if (status == 2)
		    sStatus="F";  //Event Status - "Failed"
		else if (status == MQWorkunit.STATUS_FAIL_SUBSCRIPTION)
		    sStatus="U";  //Event Status - "Unsubscribed"
		try {
		    // go to the beginning of file
            raf.seek(0);
            // read the log line
            String event = raf.readLine();
            // Empty file: readLine returned null without moving the pointer, so the write lands at
            // offset 0.
            if (event == null){
                // overwrite the line with new value
                raf.writeBytes(msgID + delim + seq + (sStatus));
                processStatus = msgID + delim + seq + (sStatus);
            }  // if // if no event present
            else if (event.compareTo("#")==0){
                // The file holds only the "#" left by ClearRecoveryLog. Rewind because readLine
                // moved past it. The new line is longer than "#", so nothing of it survives.
                raf.seek(0);
                raf.writeBytes(msgID + delim + seq + (sStatus));
                processStatus = msgID + delim + seq + (sStatus);
            }  // else if // pointer only present
            else{
                // Rewrites the line in place with the new entry appended. The result is always
                // longer than the old line, so it covers it fully. E.g. "ID :: 0S" plus seq 1,
                // status 2 gives "ID :: 0S , 1F".
                raf.seek(0); 
                raf.writeBytes(event + sep + seq + (sStatus));
                processStatus = event + sep + seq + (sStatus);
            } //else // append seq to current event
            
            // Forces the entry to disk before returning, so it survives a crash while the next BO
            // is processed.
            raf.getFD().sync(); // Forces all system buffers to synchronize with the underlying device
        }//try
        catch(IOException e)
        {
        	throw new IOException(" In updateRecoveryLog(() :: Unable to update recovery log.., " +
        	" File operation failed..");
        }

		return processStatus;
	}

    /**
     * Reinitialize recovery log
     * invoked to clear up file
     */
    public synchronized boolean ClearRecoveryLog() throws IOException{

        int retry = 0;
        
        SapConnectorUtil.traceMessage(3, 26049, 2, null, null, null, null);
        try {
            // Leaves exactly "#". getMessageIDToBeRecovered then returns null (no delimiter), and
            // updateRecoveryLog overwrites it with the next first entry.
            raf.setLength(0); //empties file
            raf.writeBytes("#"); //set file character to #
            raf.getFD().sync();
            return true;
        }catch(IOException e){
        	throw new IOException(" In ClearRecoveryLog():: Unable to clear recoveryLog");
        }
    }
    
    
    /**
     * Invoked when a new message is to be processed by the connector
     * Find out last BO archived for this msgID
     * @return -2 if msgID does not match, seq of last BO archived
     */
    public synchronized int getLatestBOSeq(MQWorkunit workunit) throws IOException,Exception,JMSException {
        // -2 means the file is empty or its line does not contain msgID. indexOf is a substring
        // test, not an exact match.
        int result = -2;
        
        String msgID = workunit.msgId;
        try {
        	SapConnectorUtil.traceMessage(3, 26050, 2, null, null, null, null);
            // go to the begining of file
            raf.seek(0);
            // read the log line
            String readMsgID = raf.readLine(); // MsgID :: SEQ
    
            if (readMsgID == null) {
                result = -2;
            } else if (readMsgID.indexOf(msgID) == -1) {
                result = -2;
            }  else {
                // Several entries: take the text after the last sep, e.g. "ID :: 0S , 1F" gives
                // "1F", then drop the status letter to get 1.
                if(readMsgID.indexOf((sep))>0){
                    readMsgID = readMsgID.substring(readMsgID.lastIndexOf((sep))+2).trim();
                    String s_readMsgID = readMsgID.substring(0, readMsgID.length()-1);
                    if(s_readMsgID!=null){
                        Integer i_readMsgID = new Integer(s_readMsgID);
                        result = i_readMsgID;
                        // Only when startup recovery set the flag and this is the final BO of the
                        // message.
                        if(recovLastBo && i_readMsgID == (workunit.totalBOs-1)){
                            recoverFinalBO(workunit);
                        }
                    } // if
                } // if 
                else if(readMsgID.indexOf("::")>0){
                    // Single entry: take the two characters after "::", e.g. "ID :: 0S" gives "
                    // 0", trimmed to 0.
                    readMsgID = readMsgID.substring(readMsgID.lastIndexOf("::")+2,readMsgID.lastIndexOf("::")+4).trim();
                    if(readMsgID!=null){
                        Integer i_readMsgID = new Integer(readMsgID);
                        result = i_readMsgID;
                        if(recovLastBo && i_readMsgID == (workunit.totalBOs-1)){
                            recoverFinalBO(workunit);
                        }
                    } // if
                } // else if
            } // else
        } catch (FileNotFoundException fne) {
            // Only FileNotFoundException is logged and answered with -2. Other IOExceptions reach
            // the caller.
            SapConnectorUtil.logMessage(
                26020,
                6,
                "MQEventRecovery.getLatestBOSeq()",
                fne.getMessage(),
                null,
                null);
        }
            
        return result;
    }
    
    /**
     * Uses its own MQ session. On F or U it archives the message to the failed or unsubscribed
     * path, tags it with the overall event status and clears the log. On any other status it only
     * stops the session.
     */
    private void recoverFinalBO(MQWorkunit workunit) throws IOException,Exception,JMSException{
        
        String status = getLatestStatus();
        MQServerSessionManager mqSession = new MQServerSessionManager();
        try{
            mqSession.createSession();
        }catch(Exception e){
            throw new Exception(e.toString());
        }
        
        try {
        if(status.equalsIgnoreCase("F")){
            //Archive failed Message
            String errMsg = SapConnectorUtil.generateMessage(26101,2,null,null,null,null);
            SapConnectorUtil.logMessage(errMsg);
			mqSession.updateFailRecoveryMessage(workunit,errMsg);

            // Update Message Status
            String TIDStatus = getEventStatus();
            mqSession.updateRecoveryMessage(workunit.msgId,TIDStatus);
            
            ClearRecoveryLog(); //clear recovery log
            
            // Reset so the override is applied to one message only.
            recovLastBo = false;
            
        }else if(status.equalsIgnoreCase("U")){
			//Archive unsubscribed Message
			String errMsg = SapConnectorUtil.generateMessage(26102,2,null,null,null,null);
			SapConnectorUtil.logMessage(errMsg);
			mqSession.updateUnsubscribedRecoveryMessage(workunit,errMsg);

			// Update Message Status
			String TIDStatus = getEventStatus();
			mqSession.updateRecoveryMessage(workunit.msgId,TIDStatus);
            
            ClearRecoveryLog(); //clear recovery log
            
            recovLastBo = false;
        }
        } finally {
            mqSession.stopSession();
        }
    }
    
    /**
     * Invoked when a new message is to be processed by the connector
     * Find out last BO archived for this msgID
     * @return -2 if msgID does not match, seq of last BO archived
     */
    public synchronized int getLatestBOSeq(String msgID) throws IOException {
        int result = -2;
        try {
        	SapConnectorUtil.traceMessage(3, 26050, 2, null, null, null, null);
            // go to the begining of file
            raf.seek(0);
            // read the log line
            String readMsgID = raf.readLine(); // MsgID :: SEQ
    
            if (readMsgID == null) {
                result = -2;
            } else if (readMsgID.indexOf(msgID) == -1) {
                result = -2;
            }  else {
                if(readMsgID.indexOf((sep))>0){
                    readMsgID = readMsgID.substring(readMsgID.lastIndexOf((sep))+2).trim();
                    String s_readMsgID = readMsgID.substring(0, readMsgID.length()-1);
                    if(s_readMsgID!=null){
                        Integer i_readMsgID = new Integer(s_readMsgID);
                        result = i_readMsgID;
                    } // if
                } // if 
                else if(readMsgID.indexOf("::")>0){
                    readMsgID = readMsgID.substring(readMsgID.lastIndexOf("::")+2,readMsgID.lastIndexOf("::")+4).trim();
                    if(readMsgID!=null){
                        Integer i_readMsgID = new Integer(readMsgID);
                        result = i_readMsgID;
                    } // if
                } // else if
            } // else
        } catch (FileNotFoundException fne) {
            SapConnectorUtil.logMessage(
                26020,
                6,
                "MQEventRecovery.getLatestBOSeq()",
                fne.getMessage(),
                null,
                null);
        }
        return result;
    }

    /**
     * get messageID from recovery log
     */
    public synchronized String getMessageIDToBeRecovered() {
        int endindex = 0;
        String result = null;
        int i = 0;
        
        if(JavaConnectorUtil.isTraceEnabled(4)){
        	SapConnectorUtil.traceMessage(3, 26051, 2, null, null, null, null);
        }
        try {
        	// go to the begining of file
            raf.seek(0);
            // read the line from file
        	result = raf.readLine();
            // Returns the text before " :: ", or null when the log is empty or holds only "#".
            if (result != null) {
                // get the msgID substring
                endindex = result.indexOf(delim);
                if (endindex != -1) {
                    result = result.substring(0, endindex).trim();
                }else {
                    result = null;
                }
            }            
        } catch (IOException ioe) {
            SapConnectorUtil.logMessage(
                26020,
                6,
                "MQEventRecovery.getFileNameToBeRecovered()",
                ioe.getMessage(),
                null,
                null);
        }
        
        return result;
    }

    /*
     * get the log line from recovery log
     */
    public synchronized String getFile() {
        // Raw log line, or null when the file is empty or the read fails.
        String eveName = null;

        try {//try
            /* go to the begining of file */
            raf.seek(0);
			eveName = raf.readLine();
        }catch (IOException ioe){
        SapConnectorUtil.logMessage(
           26020,
           6,
           "MQEventRecovery.getFileNameToBeRecovered()",
           ioe.getMessage(),
           null,
           null);
        }

		return eveName;
    }

    
    /**
    * Return Status of most recently processed Workunit.
    */
    public String getProcessingStatus(){
		// Empty until updateRecoveryLog has run. After that it holds the line it last wrote.
		if(processStatus == null)
			processStatus = "";
		return processStatus;    	
    }
    
    /*
     * get event status from recovery log 
     */
    public String getEventStatus(){
    	
    	int index = 0;
        String eventStatus = "";
        String curFile = getFile();	// Get the log line from recovery log
        
		// Scanning starts at the second colon of the delimiter, so letters inside msgID are not
		// counted.
		index = curFile.indexOf(delim) + 2;	// Locate the index of the Sequence numbers in the log line
		if(index == -1)
			index = 0;

		// S with no F or U gives success. S with F or U gives partial. F without S gives fail,
		// whether or not U occurs. Only U gives unsubscribed. No letter, as for "#", gives "".
		// E.g. "ID :: 0S , 1F" is partial.
		if(curFile.indexOf("S", index) != -1)			//If there is either a Success or Partial BO
		{
			if((curFile.indexOf("F", index) == -1) && (curFile.indexOf("U", index) == -1))
				eventStatus = "success";
			else if((curFile.indexOf("F", index) != -1) || (curFile.indexOf("U", index) != -1))
				eventStatus = "partial";
		}
		else if(curFile.indexOf("F", index) != -1)		//If there is no Succesful BO's
		{
			if((curFile.indexOf("S", index) == -1) && (curFile.indexOf("U", index) == -1))
				eventStatus = "fail";
			else if(curFile.indexOf("U", index) != -1)
				eventStatus = "fail";
		}
		else if(curFile.indexOf("U", index) != -1)
		{
			if((curFile.indexOf("S", index) == -1) && (curFile.indexOf("F", index) == -1))
				eventStatus = "unsubscribed";
		}
        return eventStatus;
    }


    public synchronized String getLatestStatus() throws IOException {
        String result = "";
    
        try {
            // go to the begining of file
            raf.seek(0);
            // read the log line
            String readMsgID = raf.readLine(); // MsgID :: SEQ
    
            // The status letter is always the last character. With no sep, lastIndexOf gives -1,
            // so the substring starts at 1 and still ends with that letter.
            result = readMsgID.substring(readMsgID.lastIndexOf((sep))+2).trim();
            if(result!=null){
                result = result.substring(result.length()-1);
            }else{
                result = "S"; // Successful Status
            }

        } catch (FileNotFoundException fne) {
            SapConnectorUtil.logMessage(
                26020,
                6,
                "MQEventRecovery.getLatestBOSeq()",
                fne.getMessage(),
                null,
                null);
        }
        return result;
    }


}
