/*
 * Keeps a one-line recovery log on disk for the JMS message being processed: the message ID, then
 * the sequence number and outcome (S, F or U) of each business object handled so far, e.g. "ID ::
 * 0S , 1F". updateRecoveryLog grows that line, the two getLatestBOSeq methods and getLatestStatus
 * read its last entry back, getEventStatus sums up the whole line, and ClearRecoveryLog empties
 * the file once a message is settled. The log path sits in a static field set by the constructor,
 * so an instance must be built before the static ClearRecoveryLog is used. While the static
 * recovLastBo flag is set, reaching a message's final BO in getLatestBOSeq(MQWorkunit) triggers
 * recoverFinalBO, which reports a failed or unsubscribed final BO over a new session and clears
 * the log.
 */
package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.jms.JMSException;

/**
 * MQEventRecovery is responsible for efficient failure recovery logic
 */
public class MQEventRecovery
{
    public static final String copyrights =
          "Licensed Material - Property of IBM "
        + "IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
        + "(C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted "
        + "by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * delim separates the message ID from the first entry and sep separates later entries, as
     * written by updateRecoveryLog and parsed back by the readers below.
     */
    private static final String delim = " :: ";
    private static final String sep = " , ";
    /**
     * Static path of the log file, rewritten by every constructor call and read by all methods,
     * including the static ClearRecoveryLog, which sees null until an instance exists.
     */
    private static String mEventLogValue;
    private final String mDefaultEventLog = "EventState.log";
    /**
     * Last line written by updateRecoveryLog, handed out by getProcessingStatus.
     */
    private String processStatus;
    /**
     * Set by MQMessageParser.createMessageParser when start-up recovery finds the last logged BO
     * failed or was unsubscribed; getLatestBOSeq(MQWorkunit) then calls recoverFinalBO when that
     * BO's sequence comes round, and recoverFinalBO clears it again.
     */
    public static boolean recovLastBo=false;
    public MQEventRecovery() {
        // The agent directory is joined to "event" without adding a separator before it.
        mEventLogValue = VSapALEConnectorAgent.getDirPath() + "event" + File.separator + mDefaultEventLog;
    }

    /**
     * Adds one BO outcome to the log and returns the resulting line; mQueueResult 1, 2 and 3 map
     * to S, F and U, and any other value adds the sequence with no status letter.
     */
    public String updateRecoveryLog(String filName, int boSeq, int mQueueResult) throws IOException 
    {
        SapConnectorUtil.traceMessage(3, 26048, 5, null, null, null, null);
        processStatus = "";
        String statusCode = "";
        if(mQueueResult == 1)
            statusCode = "S";
        else if(mQueueResult == 2)
            statusCode = "F";
        else if(mQueueResult == 3)
            statusCode = "U";

        try {
            // Opened read/write so the first line can be read and then rewritten from offset 0;
            // the new text always extends what it replaces, so no stale bytes remain after it.
            RandomAccessFile raf = new RandomAccessFile(mEventLogValue, "rw");
            String lastState = (String) raf.readLine();
            if (lastState == null) {
                // Empty log, or a file just created by "rw": start a new line for this message,
                // e.g. "ID :: 0S".
                raf.writeBytes(filName + delim + boSeq + statusCode);
                processStatus =filName + delim + boSeq + statusCode;
            }
            else if (lastState.compareTo("#") == 0) {
        	    raf.seek(0);
                raf.writeBytes(filName + delim + boSeq + statusCode);
                processStatus = filName + delim + boSeq + statusCode;
            } 
            else { // append all status of the bos to the log file
        	    // filName is not checked on this path: the entry goes onto whatever line is there,
        	    // e.g. "ID :: 0S" plus boSeq 1 with result 2 becomes "ID :: 0S , 1F".
        	    raf.seek(0);
                raf.writeBytes(lastState + sep + boSeq + statusCode);
                processStatus = lastState + sep + boSeq + statusCode;
            }
            raf.close();
        } catch (IOException e) {
            throw new IOException(" In updateRecoveryLog(() :: Unable to update recovery log..,  File operation failed..");
        }
        return processStatus;
    }

    /**
     * Truncates the log to zero length by opening a FileWriter on it, so the next
     * updateRecoveryLog starts a fresh line; returns true whenever it does not throw.
     */
    public static boolean ClearRecoveryLog() throws IOException {
        SapConnectorUtil.traceMessage(3, 26049, 5, null, null, null, null);
        int i=0;

        try {
            FileWriter fw = new FileWriter(mEventLogValue);
			fw.flush();
			fw.close();
        } catch (IOException e) {
            throw new IOException(" In ClearRecoveryLog():: Unable to clear recoveryLog");
        }
        return true;
    }
    /**
     * Returns the sequence of the last logged BO when the log line contains wUnit's message ID,
     * else -2 (empty log, other message, or file that cannot be opened); a non-numeric entry
     * throws NumberFormatException.
     */
    public int getLatestBOSeq(MQWorkunit wUnit) throws IOException, Exception, JMSException {
        int latestSeq = -2;
        String filNam= wUnit.msgId;
        RandomAccessFile raf;
        try {
            SapConnectorUtil.traceMessage(3, 26050, 5, null, null, null, null);
            raf = new RandomAccessFile(mEventLogValue, "rw");
            String lastState = raf.readLine();
            if (lastState == null) {
            	latestSeq = -2;
            } else if (lastState.indexOf(filNam) == -1) {
            	latestSeq = -2;
            } else if (lastState.indexOf(sep) > 0) {
                String aLine = lastState.substring(lastState.lastIndexOf(sep) + 2).trim();
                String temp = aLine.substring(0, aLine.length() - 1);
                if (temp != null)
                	{latestSeq = new Integer(temp).intValue();
                	// The final-BO recovery runs only when recovery armed the flag and this entry
                	// is the message's last BO, seq totalBOs - 1.
                	if(recovLastBo==true&&latestSeq==(wUnit.totalBOs - 1))
                	{recoverFinalBO(wUnit);
                	}
                	}
            }             
            else if (lastState.indexOf("::") > 0) {
                 String aLine = lastState.substring(lastState.lastIndexOf("::") + 2, lastState.lastIndexOf("::") + 4).trim();
                 if (aLine != null)
                 	{latestSeq = new Integer(aLine).intValue();
                 	if(recovLastBo==true&&latestSeq==(wUnit.totalBOs - 1))
                	{ recoverFinalBO(wUnit);}
                 	}
            }
            raf.close();
        } catch (FileNotFoundException e) {
            SapConnectorUtil.logMessage(26020, 6, "MQEventRecovery.getLatestBOSeq()", e.getMessage(), null, null);
        }
        return latestSeq;
    }

    /**
     * Reads the newest status letter and, for F or U, logs message 26101 or 26102, passes it to
     * the session's fail or unsubscribed update for wUnit, posts the whole-message status from
     * getEventStatus, clears the log and resets recovLastBo; for S it only opens and stops the
     * session.
     */
    private void recoverFinalBO(MQWorkunit wUnit) throws IOException, Exception, JMSException {
        String latestState = getLatestStatus();
        String eveStatus;
        MQServerSessionManager mqFailSession = new MQServerSessionManager();
        try{ mqFailSession.createSession();}
        catch (Exception jme) {
            throw new Exception(jme.toString());
        }

        try {
        if (latestState.equalsIgnoreCase("F")) { // last message failed
         	//log about the latest bo.
            String message = SapConnectorUtil.generateMessage(26101, 5, null, null, null, null);
            SapConnectorUtil.logMessage(message);
        	mqFailSession.updateFailRecoveryMessage(wUnit, message);
        	// getEventStatus reads the log file, so it has to run before ClearRecoveryLog empties
        	// it.
        	eveStatus =getEventStatus();
        	mqFailSession.updateRecoveryMessage(wUnit.msgId, eveStatus);
        	ClearRecoveryLog();
        	recovLastBo=false;
        	}
        else if (latestState.equalsIgnoreCase("U")) { // last message Unsubscribed
         	//log about the latest bo.
        	 String message = SapConnectorUtil.generateMessage(26102, 5, null, null, null, null);
        	 SapConnectorUtil.logMessage(message);
        	 mqFailSession.updateUnsubscribedRecoveryMessage(wUnit, message);
         	 eveStatus =getEventStatus();
         	 mqFailSession.updateRecoveryMessage(wUnit.msgId, eveStatus);
         	 ClearRecoveryLog();
         	 recovLastBo=false;
        	}
        } finally {
            // Stopping in finally releases the session whether or not one of the updates throws.
            mqFailSession.stopSession();
        }

    }
     /**
      * Same parsing as getLatestBOSeq(MQWorkunit) but with no recovery side effect; start-up uses
      * it to see how far the logged message got.
      */
     public int getLatestBOSeq(String fileName) throws IOException {
        int latestSeq = -2;
        RandomAccessFile raf;
        try {
            SapConnectorUtil.traceMessage(3, 26050, 5, null, null, null, null);
            raf = new RandomAccessFile(mEventLogValue, "rw");
            String lastState = raf.readLine();
            if (lastState == null) {
            	latestSeq = -2;
            } else if (lastState.indexOf(fileName) == -1) {
            	latestSeq = -2;
            } else if (lastState.indexOf(sep) > 0) {
                String aLine = lastState.substring(lastState.lastIndexOf(sep) + 2).trim();
                String temp = aLine.substring(0, aLine.length() - 1);
                if (temp != null)
                	latestSeq = new Integer(temp).intValue();

            }
            else if (lastState.indexOf("::") > 0) {
                 String aLine = lastState.substring(lastState.lastIndexOf("::") + 2, lastState.lastIndexOf("::") + 4).trim();
                 if (aLine != null)
                 	latestSeq = new Integer(aLine).intValue();
            }

            raf.close();
        } catch (FileNotFoundException e) {
            SapConnectorUtil.logMessage(26020, 6, "MQEventRecovery.getLatestBOSeq()", e.getMessage(), null, null);
        }
        return latestSeq;
    }

    /**
     * Returns the trimmed text before " :: " on the log line, or null when the log is empty,
     * cannot be opened, or has no " :: "; e.g. "ID :: 0S , 1F" gives "ID".
     */
    public String getMessageIDToBeRecovered() {
        String msgIdToReco = null;
        int tempInd = 0;
        if(JavaConnectorUtil.isTraceEnabled(4))
        {SapConnectorUtil.traceMessage(3, 26051, 5, null, null, null, null);}
        RandomAccessFile raf;
        try {
                raf = new RandomAccessFile(mEventLogValue, "r");
                msgIdToReco = (String) raf.readLine();
                if (msgIdToReco != null) {
                    tempInd = msgIdToReco.indexOf(delim);
                    if (tempInd != -1)
                        msgIdToReco = msgIdToReco.substring(0, tempInd).trim();
                    else
						msgIdToReco = null;
				}
                raf.close();
        } catch (IOException e) {
            SapConnectorUtil.logMessage(26020, 6, "MQEventRecovery.getFileNameToBeRecovered()", e.getMessage(), null, null);
        }
        return msgIdToReco;

    }
    /**
     * Returns the raw first log line, or null when the file is empty or cannot be read, with the
     * error logged.
     */
    public String getFile() {
        RandomAccessFile raf;
        String lastState = null;
        try {
                raf = new RandomAccessFile(mEventLogValue, "r");
                lastState = (String) raf.readLine();
                raf.close();
        } catch (IOException e) {
            SapConnectorUtil.logMessage(26020, 6, "MQEventRecovery.getFileNameToBeRecovered()", e.getMessage(), null, null);
        }
        return lastState;
    }
    public String getProcessingStatus()
    {
        if (processStatus == null)
        	processStatus = "";
        return processStatus;
    }

    /**
     * Sums up every status letter after the message ID: S alone gives "success", S with F or U
     * gives "partial", F without S gives "fail", U alone gives "unsubscribed", and no letter gives
     * "". E.g. "ID :: 0S , 1F" gives "partial". Expects getFile to return a line.
     */
    public String getEventStatus(){
    	String eStatus = "";
    	String aLine = getFile();
    	// The search starts two characters into " :: ", past any letters of the message ID; in "ID
    	// :: 0S" the delimiter is at 2, so loc is 4.
    	int loc = aLine.indexOf(delim)+2;
    	if (loc==-1) loc = 0;
    	if(aLine.indexOf("S",loc) != -1)
    	{
    		if(aLine.indexOf("F",loc) == -1 && aLine.indexOf("U",loc) == -1)
    			eStatus = "success";
    		else if(aLine.indexOf("F",loc) != -1 || aLine.indexOf("U",loc) != -1)
    			eStatus ="partial";
    	}
    	else if(aLine.indexOf("F",loc) != -1)
        {
        	if(aLine.indexOf("S",loc) == -1 && aLine.indexOf("U",loc) == -1)
        		eStatus = "fail";
        	else if(aLine.indexOf("U",loc) != -1)
        		eStatus = "fail";
        }
    	else if(aLine.indexOf("U",loc) != -1)
        {
        	if(aLine.indexOf("S",loc) == -1 && aLine.indexOf("F",loc) == -1)
        		eStatus = "unsubscribed";
        }

    	return eStatus;
    }
    /**
     * Returns the last non-blank character of the log line, the newest status letter. With several
     * entries the line is cut after the last " , "; with one entry lastIndexOf gives -1, the cut
     * starts at index 1 and still ends in the same letter, e.g. "ID :: 0S" gives "S". Expects a
     * non-empty log.
     */
    public String  getLatestStatus() throws IOException
    {String latestState="";
    RandomAccessFile raf;
    try {
        raf = new RandomAccessFile(mEventLogValue, "rw");
        String lastState = raf.readLine();
        latestState = lastState.substring(lastState.lastIndexOf(sep) + 2).trim();
        if (latestState != null)
        	latestState = latestState.substring(latestState.length()-1);
        else latestState = "S";
        raf.close();
    }  catch (FileNotFoundException e) {
        SapConnectorUtil.logMessage(26020, 6, "MQEventRecovery.getLatestBOSeq()", e.getMessage(), null, null);
    }
    return latestState;
	}
}
