/*
 * Runs one background thread that splits each polled JMS text message from the workbin into
 * business objects and puts one work unit per BO back into the workbin. createMessageParser first
 * settles any message left in the recovery log by an earlier run, then builds the single instance,
 * whose constructor opens a session and starts the thread. run waits until parsing is switched on
 * and a message exists at the shared message index, cuts its text at the BO markers, converts each
 * BO through createAndFormatWorkUnit, and advances the index until the poll quantity is reached or
 * the list runs out, then switches parsing off. terminate stops the loop through the shared
 * volatile flag and drops the instance.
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
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;

/**
 * MQMessageParser takes the messages from the workbin, splits each of
 * them into BOs and adds a work unit for every BO to the workbin.
 * This class uses the MQWorkunit and MQWorkbin to create the work units
 * and add them into the work bin.
 */
public class MQMessageParser implements Runnable
{
    public static final String copyrights =
          "Licensed Material - Property of IBM "
        + "IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
        + "(C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted "
        + "by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * Opens the block that closes each BO; BOEndSeparator closes it, and run rebuilds that block
     * as the work unit's endBO.
     */
    protected static final String BOStartSeparator = "<EndBO>";
    protected static final String BOEndSeparator = "</EndBO>";


    private static final String wip_queue_name =SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
    private static final String event_queue_name =SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
    private static final String archive_queue_name =SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
    private Thread thread;
    /**
     * Cleared by terminate or by a failed constructor and checked throughout run; volatile makes a
     * change from another thread visible to the parsing thread.
     */
    private static volatile boolean keepRunning = true;
    /**
     * currentMsg and the three fields below describe the message being split;
     * createAndFormatWorkUnit copies them into each work unit.
     */
    private TextMessage currentMsg = null;
    private String currentMsgCid = null;
    private String currentMsgID = null;
    private String currentMsgTidStatus = null;
    /**
     * Sequence for the next work unit of the current message, starting at 0 and reset for each
     * message.
     */
    private int boSeqNo = 0;
    private String eveDir;
    private String eveExt;

    private static  MQMessageParser msgParser = null;
   /**
	* <b>Configuration Property</b><br>
	* <br>
	* The number of messages that will be processed for each polling.<br>
	* <br>
	* Property Name : PollQuantity
	* <br>
	* Possible Values : A valid integer number
	* <br>
	*/
    private static String PropPollEvent = "PollQuantity";

    /**
     * Readers over the current message text, shared with createAndFormatWorkUnit, which closes
     * them when the last BO fails to convert.
     */
    StringReader reader;
    BufferedReader fReader;
    private int boCount = 0;
    /**
     * Static BO count of the message being split, copied into every work unit and reset to 0 after
     * the message.
     */
    public static int totalBOs = 0;
    /**
     * Most messages parsed per poll; run ends parsing once the shared index reaches it.
     */
    private static int pollQty = new Integer(VSapALEConnectorAgent.getPollQuantity()).intValue();
    private MQServerSessionManager mqSession = new MQServerSessionManager();

    /**
     * On session failure keepRunning is cleared and the error rethrown with only its text; on
     * success the flag is set and the parsing thread starts at once.
     */
    private MQMessageParser()throws Exception {
        try{ mqSession.createSession();}
        catch (Exception jme) {
            keepRunning = false;
            throw new Exception(jme.toString());
        }
        keepRunning = true;
        thread = new Thread(this, "VSapALEConnectorAgent-MQFileParser");
        thread.start();
    }

    /**
     * Builds the parser once. Before that, if the recovery log names a message, it browses that
     * message on the event queue and, when the log shows its last BO was reached, either arms
     * MQEventRecovery.recovLastBo for a failed or unsubscribed last BO, so the work unit path
     * finishes recovery, or for a successful one posts the message's overall status and clears the
     * log.
     */
    public static void createMessageParser() throws CW_ArchivalFailureException, IOException,JMSException,Exception
    { MQServerSessionManager outBoundServer;
      if (msgParser == null)
      	{
      		MQEventRecovery mEveReco = new MQEventRecovery();
      		String msgIdToRec = mEveReco.getMessageIDToBeRecovered();
      		if (msgIdToRec != null) {
      			outBoundServer = new MQServerSessionManager();

      			outBoundServer.createSession();
      			TextMessage  msg=null;
      			try{
      			try
      			{msg = outBoundServer.browsMessageUsingMessageID(outBoundServer.getEventQueue(),msgIdToRec);}
      			catch (JMSException e)
      			{throw new JMSException("MQMessageParser.createMessageParser() :  " + outBoundServer.getEventQueue().toString() +",Error:"+e.toString() +",ErrorCode:"+
      			  e.getErrorCode() +",LinkedException:"+String.valueOf(e.getLinkedException()));}
      			String lastStatus = mEveReco.getLatestStatus();
      			int bSeq =mEveReco.getLatestBOSeq(msgIdToRec);
      			// Counted with the end marker, as run does, so tBos matches the totalBOs the work
      			// units carried when their outcomes were logged.
      			int tBos =getTotalBos(msg,"</EndBO>");
      			String eveStatus =mEveReco.getEventStatus();
      			// Acts only when the log shows the last BO was reached. A -2 from getLatestBOSeq,
      			// meaning no entry for this message, never passes this check, nor does a message
      			// moved off the event queue since it was logged.
      			if(msg != null && bSeq >= tBos-1)
      			{
      				try {
      					if (lastStatus.equalsIgnoreCase("F")) { // last message failed
              				MQEventRecovery.recovLastBo=true;
      					}
              		else if (lastStatus.equalsIgnoreCase("U")) { // last message Unsubscribed
                             MQEventRecovery.recovLastBo=true;
              		}
              		else if (lastStatus.equalsIgnoreCase("S")) {
              			// Every BO succeeded: post the summary from getEventStatus and empty the
              			// log so the next start finds nothing to recover.
              			outBoundServer.updateRecoveryMessage(msgIdToRec, eveStatus);
                    	MQEventRecovery.ClearRecoveryLog();
                    	}
              	outBoundServer.commit();

      				}
      				catch (JMSException jme) {
      					// JMS failures in this step are logged with the message ID and rethrown as
      					// an archival failure; the finally block still stops the session.
      					String message = SapConnectorUtil.logMessage(26076, 6, msgIdToRec, null, null, null);
      					throw new CW_ArchivalFailureException(message);
      				}

              	}
      			}finally{
      			outBoundServer.stopSession();
      			}
      			outBoundServer = null;
      			}
      		// Reached only while msgParser is null; the constructor starts the parsing thread.
      		msgParser = new MQMessageParser(); }
      }

    public static MQMessageParser getMessageParser() {
    	return msgParser;
    }
    public synchronized void run()
    {
        MQWorkbin wBin = MQWorkbin.getWorkbin();
        SapConnectorUtil.traceMessage(3, 26052, 5, null, null, null, null);
        while (keepRunning)
        {
            try {
                // Waits while parsing is off, the index has hit pollQty, or the workbin has no
                // message at the index. Because || stops at the first true test, currentMsg is
                // refetched only when the first two tests are false; otherwise the checks below
                // see its previous value.
                while (keepRunning && ((!SapConnectorUtil.isParsing()) ||
                       (SapConnectorUtil.getMsgIndex() == pollQty) ||
                       (currentMsg = wBin.getMessageFromList(SapConnectorUtil.getMsgIndex())) == null))
					{
                        if (currentMsg == null)
                        	{
                            // No message at a non-zero index below pollQty means the list ran out
                            // early, so this poll's parsing ends; at index 0 parsing stays on to
                            // wait for a first message.
                            if (SapConnectorUtil.getMsgIndex() != 0)
                            	{	if(SapConnectorUtil.getMsgIndex() < pollQty)
                            		SapConnectorUtil.setIsParsing(false);
                            	}
                            }
						else
						if(SapConnectorUtil.getMsgIndex() == pollQty) {
							SapConnectorUtil.setIsParsing(false);
						}
                        try {
                            // Checks again every 5 seconds; an interrupt is ignored.
                            Thread.sleep(5000);
                        } catch (Exception e) {}
                     }

            if (!keepRunning) {return;}

			int msgInd = SapConnectorUtil.getMsgIndex();
			SapConnectorUtil.traceMessage(5, 26053, 5, String.valueOf(msgInd + 1), null, null, null);

			String delim = BOStartSeparator;
			String token2 = BOStartSeparator;
			String temp = new String("");
			String tempStr = null;
			currentMsgCid = ((Message) currentMsg).getJMSCorrelationID();
			currentMsgID =  ((Message) currentMsg).getJMSMessageID();
			currentMsgTidStatus = ((Message) currentMsg).getStringProperty("TIDStatus");
			// Copied into each work unit so the recovery log can tell when the final BO, seq
			// totalBOs - 1, is reached.
			totalBOs = getTotalBos(currentMsg,BOEndSeparator);
			tempStr = ((TextMessage) currentMsg).getText();
			if (tempStr != null) {
                reader = new StringReader(tempStr);
                fReader = new BufferedReader(reader);
                temp = null;
                token2 = null;
                String token = null;
                boSeqNo = 0;
                boCount = 0;
				boolean lastWkUnit = false;
                wBin.updateTotalBOCnt(currentMsg, delim);
                if (delim.compareToIgnoreCase("EOL") == 0) {
                    	token = ConnectorUtil.readNextToken(fReader, ConnectorUtil.NEWLINE, false);
                } else if (delim.compareToIgnoreCase("EOF") == 0) {
                	    token = ConnectorUtil.readNextToken(fReader);
                	    token = token + ConnectorUtil.NEWLINE;
                } else {
                        // Reads the first token up to the start marker before the loop, so the
                        // loop always holds one token ahead.
                        token = ConnectorUtil.readNextToken(fReader, delim, false);
				}

                boCount++;
                SapConnectorUtil.traceMessage(3, 26054, 5, currentMsgCid, null, null, null);

                // Each pass turns the token in hand into one work unit: the text up to the end
                // marker becomes its endBO, then the next token is read ahead, and a null there
                // marks the current BO as the message's last.
                while (!(!keepRunning || token == null))
                {
                    if (delim.compareTo(BOStartSeparator) == 0) {
                        temp = ConnectorUtil.readNextToken(fReader, BOEndSeparator, false);
                        // The markers consumed as delimiters are put back around the block.
                        token2 = "<EndBO>" + temp + "</EndBO>";
                    }
                    temp = token;
                    if (delim.compareToIgnoreCase("EOL") == 0) {
                    	token = ConnectorUtil.readNextToken(fReader, ConnectorUtil.NEWLINE, true);
                    } else {
                        token = ConnectorUtil.readNextToken(fReader, delim, false);
                    }
                    boCount++;
					if (token == null)
						lastWkUnit = true;
			        // Sequence numbers run 0, 1, 2 in read order, so a message with three BOs
			        // yields seq 0 to 2 and only the last has lastWkUnit set.
			        MQWorkunit currentWorkunit = createAndFormatWorkUnit(temp, token2, lastWkUnit);
			        if (currentWorkunit != null) {wBin.updateWorkUnitList(currentWorkunit);}

				}
                    // On terminate this returns without closing the readers or moving the index.
                    if (!keepRunning) {
                        return;
                    }
                    reader.close();
				    fReader.close();
                    // reset values.
                boSeqNo = 0;
                boCount = 0;
                totalBOs=0;
                 msgInd++;
                 SapConnectorUtil.setMsgIndex(msgInd);
            } else {
                	// A message with no text is logged, moved by ID from the event queue to the
                	// error queue, and committed; the index is not advanced on this path.
                	String errMsg = SapConnectorUtil.logMessage(26100, 6, currentMsgCid, null, null, null);
                	Queue gqm = mqSession.getEventQueue();
                	mqSession.moveMessageToErrorUsingMessageID(currentMsgID,errMsg,gqm);
					mqSession.commit();
                    currentMsg = null;
                }
        }
        catch (CW_FatalJMSException jme) {
            // A fatal JMS error stops the loop through terminate and asks the whole connector to
            // shut down.
            terminate();
            SapConnectorUtil.logMessage(30014, 7, jme.getMessage(), null, null, null);
            SapConnectorUtil.setKillConnector(true);
        } catch (Exception e) {
            SapConnectorUtil.logMessage(26037, 6, this.currentMsgCid, e.getMessage(), null, null);
            try {
                // The readers may still be null or belong to an earlier message; an error closing
                // them is only logged.
                reader.close();
                fReader.close();
            } catch (Exception rE) {
                SapConnectorUtil.logMessage(26038, 6, e.getMessage(), null, null, null);
            }
            // Steps the message index back by one, floored at 0, and ends this pass, so the poll
            // posts what is queued and the next pass starts again.
            int indx = SapConnectorUtil.getMsgIndex();
			indx--;
			if (indx < 0)
				indx = 0;
			SapConnectorUtil.setMsgIndex(indx);
			SapConnectorUtil.setIsParsing(false);
        }
        }
    }

    /**
     * Builds one work unit for a BO and converts it through SapALEDataHandler. status ends as 4
     * when a BO object comes back, 3 on a subscription error, 2 on an end-of-BO, format or any
     * other error, and stays 0 if getBO returns null; the exception text goes to comment. The unit
     * is returned in every case.
     */
    public MQWorkunit createAndFormatWorkUnit(String currToken, String actStr, boolean lastWkUnit)throws IOException,JMSException,CW_FatalJMSException,Exception
    {
        SapConnectorUtil.traceMessage(4, 26055, 5, "createAndFormatWorkUnit", null, null, null);
        MQWorkbin wBin = MQWorkbin.getWorkbin();
        MQWorkunit currentWorkunit = new MQWorkunit();
        currentWorkunit.boString = currToken;
        SapConnectorUtil.traceMessage(5, 26057, 5,currToken, null, null, null);
        currentWorkunit.endBO = actStr;
        currentWorkunit.seq = boSeqNo;
        currentWorkunit.cid = currentMsgCid;
        currentWorkunit.msgId = currentMsgID;
        currentWorkunit.tidStatus = currentMsgTidStatus;
        currentWorkunit.status = 0;
        currentWorkunit.lastWorkUnit=lastWkUnit;
        currentWorkunit.totalBOs = totalBOs;
        // update the workbin to keep count of active messages in workbin
        wBin.addMessage(currentWorkunit.msgId, currentWorkunit);
        // run resets this to 0 before each message.
        boSeqNo++;
        MQArchiver Archiver = MQArchiver.getArchiver();
        try {
            // A new handler is created for every BO.
            DataHandler dataHandler = DataHandler.createHandler("com.valredor.connectors.sap.sapalemodule.SapALEDataHandler", null, null);
            SapConnectorUtil.traceMessage(5, 26058, 5, String.valueOf(currentWorkunit.seq), currentMsgCid, null, null);
			currentWorkunit.bo = dataHandler.getBO(currToken, null);
            if (currentWorkunit.bo != null) {
                currentWorkunit.status = 4;
            }
        }
		catch (CW_SubscriptionException sE) {
			currentWorkunit.status = 3;
			currentWorkunit.comment = sE.getMessage();
			SapConnectorUtil.logMessage(26039, 6, currentWorkunit.boName, currentWorkunit.comment, null, null);
			// When the failing BO is the message's last, its readers are closed here; run closes
			// them again after its loop.
			if( currentWorkunit.lastWorkUnit==true)
			{reader.close();fReader.close();}
		}
        catch (CW_EndOfBOException endE) {
            currentWorkunit.status = 2;
            currentWorkunit.comment = endE.getMessage();
            SapConnectorUtil.logMessage(26040, 6, currentWorkunit.comment, null, null, null);
            if( currentWorkunit.lastWorkUnit==true)
            {reader.close();fReader.close();}
        }
        catch (CW_BOFormatException bfe) {
            currentWorkunit.status = 2;
            currentWorkunit.comment = bfe.getMessage();
            SapConnectorUtil.logMessage(26040, 6, currentWorkunit.comment, null, null, null);
            if( currentWorkunit.lastWorkUnit==true)
            {reader.close();fReader.close();}
        } catch (Exception e) {
            currentWorkunit.status = 2;
            currentWorkunit.comment = e.getMessage();
            SapConnectorUtil.logMessage(26040, 6, currentWorkunit.comment, null, null, null);
            if( currentWorkunit.lastWorkUnit==true)
            {reader.close();fReader.close();}
        }
        SapConnectorUtil.traceMessage(4, 26056, 5, "createAndFormatWorkUnit", null, null, null);
        return currentWorkunit;
    }

    /**
     * Static, so it stops whichever instance is running: the loop exits at its next keepRunning
     * check, and clearing msgParser lets createMessageParser build a new one. It does not wait for
     * the thread.
     */
    public static void terminate() {
        SapConnectorUtil.traceMessage(4, 26060, 5, null, null, null, null);
        keepRunning = false;
        msgParser = null;
    }
    public static int getTotalBos(TextMessage aMsg, String delim) {
	try{
		int boCnt = 0;
        String token = new String("");
        BufferedReader bR;
        StringReader sR;
        // EOF means the whole text is one BO.
        if(delim.compareTo("EOF")==0) return 1;
		sR = new StringReader(aMsg.getText());
        bR = new BufferedReader(sR);
        // Counts reads until readNextToken returns null; that final null read is counted too,
        // hence boCnt - 1, e.g. three tokens then null give boCnt 4 and a result of 3.
        while (token != null)
			{
            if (delim.compareToIgnoreCase("EOL") == 0)
				{
                token = ConnectorUtil.readNextToken(bR, ConnectorUtil.NEWLINE, true);
            }
			else
				{
                token = ConnectorUtil.readNextToken(bR, delim, false);
            }

            boCnt++;
        	}

        sR.close();
        bR.close();
	return boCnt-1;
	}
    catch (Exception e)
      	{ return 0;}
    }
  }
