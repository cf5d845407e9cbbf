package com.valredor.connectors.sap.sapalemodule;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.IOException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

public class MQArchiver {

	public final static String copyrights = "Licensed Material - Property of Acme " + "Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. " + "(C) Copyright Acme Corp. 1997, 2003 - All Rights Reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.";

	// queue names from the property file
	private final static String wip_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
	private final static String event_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
	private final static String archive_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
	private static int pollQty = new Integer(VSapALEConnectorAgent.getPollQuantity()).intValue();

	MQServerSessionManager mqSession;
	private QueueSession session = null;
	private boolean hasFailMsg = false;
	private static int msgIndex = 0;
	private static int parserMsgIndex = 0;

	private static MQArchiver archiver = null;

	// to indicate if the message should be archived in the Archive area. Configurable.
	private static boolean mArchiveEnabled;

	// used to hold the key value pairs of message IDs and the archived record counts
	private static Hashtable archivedRec;

	// processing status returned by the recovery log
	private static String boProcessingStatus;

	public MQArchiver() throws Exception {
		mqSession = new MQServerSessionManager();
		mqSession.createSession();
	}

	/**
	 * Only the first call creates the archiver, so isEnabled from later calls is ignored.
	 */
	public static void createArchiver(boolean isEnabled) throws Exception {
		if (archiver == null) {
			archiver = new MQArchiver();
			mArchiveEnabled = isEnabled;
			archivedRec = new Hashtable();
			boProcessingStatus  = new String();
		}
	}

	public static MQArchiver getArchiver() {
		return archiver;
	}

	public boolean archiveWorkUnit(MQWorkunit currentWorkunit) throws JMSException, CW_FatalJMSException, IOException, Exception {
		SapConnectorUtil.traceMessage(4, 26045, 2, null, null, null, null);
		boolean isArchived = true;
		MQWorkbin mqWorkbin = MQWorkbin.getWorkbin();
		boProcessingStatus = MQEventRecovery.getMQEventRecovery().
			updateRecoveryLog(currentWorkunit.msgId, currentWorkunit.seq, currentWorkunit.status);

		Object o = mqWorkbin.getMessageRecord(currentWorkunit.msgId);

		if (o == null){
			throw new Exception(SapConnectorUtil.generateMessage(26088, 6,
					"MQArchiver.archiveWorkUnit()", currentWorkunit.msgId, null, null));
		}

		MQMessageRecord messageRec = (MQMessageRecord) o;

		String IDocStatus = "unknown";
		boolean hasStatus = false;
		// Codes other than 1, 2 or 3 leave the message record flags unchanged.
		switch (currentWorkunit.status) {
		case MQWorkunit.STATUS_SUCCESS:
			messageRec.SUCCESS = true;
			// A success that follows a failure or an unsubscribe marks the message as partial.
			if (messageRec.FAILURE || messageRec.UNSUB)
				messageRec.PARTIAL = true;
			IDocStatus = "success";
			hasStatus = true;
			break;
		case 2:
			messageRec.FAILURE = true;
			IDocStatus = "fail";
			hasStatus = true;
			mqSession.errorMessage(currentWorkunit);
			break;
		case MQWorkunit.STATUS_FAIL_SUBSCRIPTION:
			messageRec.UNSUB = true;
			IDocStatus = "unsubscribed";
			hasStatus = true;
			mqSession.unSubscribeMessage(currentWorkunit);
			break;
		}

		updateRecCount(currentWorkunit);

		// The event is archived only once the count equals the total BO count. For example, with 3
		// BOs, seq 0, 1 and 2 give counts 1, 2 and 3, and archiving happens on the third.
		if(getLatestArchiveCnt(currentWorkunit.msgId) == MQWorkbin.getTotalBoCnt(currentWorkunit.msgId))
		{
			// all workunits of this message are archived, so move the event to the archive queue
			msgIndex++;
			try {
				// Fatal JMS errors keep their type, and every other failure is rethrown as
				// JMSException. The commit runs only if archiving succeeded.
				CheckArchive(messageRec, currentWorkunit.cid, currentWorkunit.msgId);
			}
			catch (CW_FatalJMSException e) {
				throw new CW_FatalJMSException(e.getMessage());
			}catch (Exception e){
				throw new JMSException (e.getMessage());
			}
			mqSession.commit();
		}

		SapConnectorUtil.traceMessage(4, 26047, 2, null, null, null, null);
		return isArchived;
	}

	public void writeRecordsToWip(MQWorkunit currentWorkunit, String IDocStatus) throws JMSException, IOException, Exception {
		int readRecsSize = 0;
		String currentRecordWithProps = null;
		boolean newWipMsg = false;
		TextMessage wipMsg = null;
		if (IDocStatus == "success")
		{

			// A success result is first appended to an existing "partial" WIP message for the same
			// correlation ID, then to a "success" one.
			wipMsg = mqSession.getMessageForProcessingStatus(currentWorkunit.cid, "partial");

			if (wipMsg == null) {
				wipMsg = mqSession.getMessageForProcessingStatus(currentWorkunit.cid, IDocStatus);
			}
		}
		else
			wipMsg = mqSession.getMessageForProcessingStatus(currentWorkunit.cid, IDocStatus);

		if (wipMsg == null) {
			wipMsg = mqSession.getNewMessage();
			wipMsg.setJMSCorrelationID(currentWorkunit.cid);
			wipMsg.setStringProperty("TIDStatus", currentWorkunit.tidStatus);
			wipMsg.setStringProperty("IDocProcessStatus", IDocStatus);
			newWipMsg = true;
		}

		// Records ending in EOF or EOL get no end marker appended, only a trailing newline.
		if (currentWorkunit.endBO.compareToIgnoreCase("EOF") != 0 && currentWorkunit.endBO.compareToIgnoreCase("EOL") != 0) {
			currentRecordWithProps = currentWorkunit.boString + currentWorkunit.endBO;
			updateArchiveMessage(wipMsg, currentRecordWithProps);
		} else {
			if(!currentWorkunit.boString.endsWith(ConnectorUtil.NEWLINE)) {
				currentWorkunit.boString = currentWorkunit.boString + ConnectorUtil.NEWLINE;
			}
			updateArchiveMessage(wipMsg, currentWorkunit.boString);
		}
		// put the message with the records on the WIP queue
		mqSession.sendMessage(mqSession.getWipQueue(), wipMsg);

		SapConnectorUtil.traceMessage(3, 26041, 2, null, null, null, null);
	}
	
	/**
	* Appends the content to the text of the message.
	*/
	private void updateArchiveMessage(TextMessage msg, String content) throws JMSException {
		String text = msg.getText();
		if (text != null) {
			// A received JMS message has a read-only body, and clearBody makes it writable before
			// setText.
			msg.clearBody();
			msg.setText(text+content);
		}
		else {
			msg.setText(content);
		}
	}

	public void CheckArchive(MQMessageRecord messageRec, String CID, String msgId) throws JMSException, IOException, CW_FatalJMSException, Exception {
		MQEventRecovery ler;
		ler = MQEventRecovery.getMQEventRecovery();

		String temp = "";
		final String METHOD = "CheckArchive";

			SapConnectorUtil.traceMessage(4, 26042, 2, null, null, null, null);

		String IDocStatus = messageRec.getStatus();
		TextMessage msg = mqSession.receiveMessageUsingIndex(mqSession.getEventQueue());

		if (msg != null) {
			temp = msg.getText();
			String TIDStatus = msg.getStringProperty("TIDStatus");

			// TIDStatus is read before clearProperties, which makes the properties writable again,
			// so it carries over to the archived message.
			msg.clearProperties();
			msg.setStringProperty("BOProcessingStatus", boProcessingStatus);
			msg.setStringProperty("IDocProcessStatus", IDocStatus);
			msg.setStringProperty("TIDStatus", TIDStatus);

			msg.clearBody();
			msg.setText(temp);

			try {
				mqSession.sendMessage(mqSession.getArchiveQueue(), msg);
				SapConnectorUtil.traceMessage(4, 30015, 2, msgId.toString(), null, null, null);
			} catch (javax.jms.JMSException e) {
				throw new Exception (e.getMessage());
			} catch (CW_FatalJMSException e) {
				throw new CW_FatalJMSException(e.getMessage());
			}
			// The recovery log is cleared only after the send to the archive queue succeeds.
			ler.ClearRecoveryLog();

		} else
		{
			throw new Exception(SapConnectorUtil.generateMessage(30006, 6, "MQArchiver."+METHOD+"()", msgId, event_queue_name, null));
		}

		MQWorkbin mqWorkbin = MQWorkbin.getWorkbin();

		mqWorkbin.removeMessageRecord(msgId);
		boProcessingStatus = "";	// reinitialize processing status
		MQWorkbin.removeBOCount(msgId);
			
		// msgIndex counts archived messages and wraps to 0 once it reaches pollQty.
		if(msgIndex >= pollQty)
		{
			msgIndex = 0;
			SapConnectorUtil.resetMsgIndex();
		}
	}

	/*
	 * Counts the archived workunits per message ID.
	 */
	private void updateRecCount(MQWorkunit currentWorkunit) {
		// check if the message ID is already in the Hashtable; if not, add it with the value seq + 1;
		// else we have to increment the value by 1
		if (!archivedRec.containsKey(currentWorkunit.msgId)) {
			// The first workunit seen for a message sets the count to seq + 1, so a later seq
			// arriving first counts the earlier ones as done.
			archivedRec.put(currentWorkunit.msgId, new Integer(currentWorkunit.seq + 1));
		}
		else {
			int temp = ((Integer) archivedRec.get(currentWorkunit.msgId)).intValue();
			temp++;
			Integer value = new Integer(temp);
			archivedRec.put(currentWorkunit.msgId, value);
		}
	}

	//** check if the message ID is already in the Hashtable and return its latest archive count **//
	private int getLatestArchiveCnt(String docnum) {
		if (!archivedRec.containsKey(docnum)) {
			return 0;
		}
		else {
			//return the record count of the message ID we check in order for us to compare later
			return ((Integer) archivedRec.get(docnum)).intValue();
		}
	}

	/*
	 * Looks at the processing status of each BO in an IDoc processing (U - Unsubscribed, S - Successful, F - Failed ) and
	 * gets the aggregated status of the IDoc (success, fail, partial, unsubscribed).
	 *
	 * ProcessingStatus of TP verb;
	 * Return value - event status of TP verb : success, fail, partial, unsubscribed 	
	 */
	public String getEventStatus(String status) {
		// Examples: "SSF" gives partial, "FU" gives fail, "UU" gives unsubscribed, and a string
		// with none of S, F or U gives "".
		String statusAttr = "";

		//	Some are successful
		if (status.indexOf("S") != -1) {
			//no fail or no unsub
			if (status.indexOf("F") == -1 && status.indexOf("U") == -1) {
				statusAttr = "success";
			}
			//fail or unsub
			else if (status.indexOf("F") != -1 || status.indexOf("U") != -1) {
				statusAttr = "partial";
			}
		}
		//	Some are failed, none successful
		else if (status.indexOf("F") != -1) {
			//no success or no unsub
			if (status.indexOf("S") == -1 && status.indexOf("U") == -1) {
				statusAttr = "fail";
			}
			//unsub
			else if (status.indexOf("U") != -1) {
				// Failed with some unsubscribed but none successful still counts as fail.
				statusAttr = "fail";
			}
		} else if (status.indexOf("U") != -1) {
			//	All are unsubscribed
			if (status.indexOf("S") == -1 && status.indexOf("F") == -1) {
				statusAttr = "unsubscribed";
			}
		}

		return statusAttr;
	}
}
