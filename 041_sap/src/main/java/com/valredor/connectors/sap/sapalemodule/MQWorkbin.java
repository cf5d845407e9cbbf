package com.valredor.connectors.sap.sapalemodule;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.TextMessage;

/**
 * Shared state for the poller, parser and archiver: a table of message records keyed by message
 * ID, a first-in-first-out list of work units, and a BO count per message. The fields are static,
 * so every caller sees the one set that createWorkbin builds.
 */
public class MQWorkbin {
    private static final String propPollEvent     = "PollQuantity";
    private static final String wip_queue_name    = SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
    private static final String event_queue_name  = SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
    private static final String archive_queue_name= SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
    
    static Hashtable msgRecTable = new Hashtable();
    private static MQWorkbin workbin;
    protected static ArrayList workUnitList;
    private static int pollQuantity;
    private static Hashtable boCountList;
    MQServerSessionManager mqSession = new MQServerSessionManager();
    
    /**
     * Opens the JMS session and reads the poll quantity
     * 
     * @throws Exception
     */
    public MQWorkbin () throws Exception {
        mqSession.createSession();
        // Integer.valueOf throws NumberFormatException when the poll quantity is null or not
        // numeric, so the workbin is then never created.
        pollQuantity = Integer.valueOf(VSapALEConnectorAgent.getPollQuantity()).intValue();
    }
    
    /**
     * Returns this object of workbin
     * 
     * @return this
     */
    public static MQWorkbin getWorkbin() {
        return workbin;
    }
    
    /**
     * Make sure there is only one workbin at any instance
     * 
     * @throws Exception
     */
    public static void createWorkbin() throws Exception {
        // Only the first call builds anything; later calls keep the existing lists and records.
        if (workbin == null) {
            workbin = new MQWorkbin();
            // This relies on the constructor on the line above having set pollQuantity. It is only
            // the initial capacity, not a limit on the list size.
            workUnitList = new ArrayList(pollQuantity);
            boCountList = new Hashtable();
        }
    }
    
    /**
     * Adds a message record into the Hashtable with message ID
     * and notifies a thread waiting on the table
     * 
     * @param String
     * @param MQWorkunit
     */
    public static void addMessage(String msgID, MQWorkunit workunit) {
        /* At any point the same messageID cannot have two entries
         * This check is very important because there could more than
         * one thread to be checking the table. When the parser after
         * an exception synchronizes messages the poller may get an
         * already formatted message. Again the parser when it restarts
         * may post the same message. Hence prevent the occurrence of
         * such duplicate message so that archiver always gets one copy
         */
        synchronized (msgRecTable) {
        if(msgRecTable.get(msgID) == null){
	        MQMessageRecord obj = new MQMessageRecord();
	        obj.msgID = msgID;
	        obj.workunit = workunit;
	        
	        // notify must be called while holding the table's monitor, so the put and the notify
	        // share this lock.
	        synchronized (msgRecTable) {
	            msgRecTable.put(msgID, obj); // put messageID and record into the table
	            msgRecTable.notify(); // wake up a thread waiting for a record
	        }
        }
        }
    }
    
	public TextMessage getMessageFromList(int msgIndex) throws JMSException, CW_FatalJMSException, Exception{
	    TextMessage msg = null;
        MQEventRecovery recovery = null;
	    
	    try {
            msg = mqSession.browsMessageUsingIndex(mqSession.getEventQueue(), msgIndex);
        } catch (CW_FatalJMSException fe) {
            throw new CW_FatalJMSException(fe.getMessage());
        }
        return msg;
	}
	
	/**
	 * Checks if the message is present in the table
	 * 
	 * @param String
	 * @return boolean
	 */
	public boolean isMsginTable(String msgID){
		boolean insertStatus = false;
		if (msgRecTable.get(msgID) != null) {
			insertStatus = true;
		}
		return insertStatus;
	}
	
	/**
	 * Returns the corresponding MessageID record from
	 * the table
	 * 
	 * @param String
	 * @return MQMessageRecord : Formatted message record
	 */
	public Object getMessageRecord(String msgID){
		return msgRecTable.get(msgID);
	}
	
	/**
	 * Poller would add the message being formatted
	 * 
	 * @param MQWorkunit
	 */
	public void updateWorkUnitList(MQWorkunit workunit){
	    synchronized(workUnitList){
	        SapConnectorUtil.traceMessage(3, 26062, 2, null, null, null, null);
		    workUnitList.add(workunit);
		    
		    // Waiting threads are woken only when the list goes from empty to one element, not on
		    // every add.
		    if(workUnitList.size() == 1)
		        workUnitList.notifyAll();
	    }
	}
	
	/**
	 * Returns a workunit which is ready for archiving
	 * 
	 * @return MQWorkunit
	 */
	public MQWorkunit getFormattedWorkUnit(){
	    MQWorkunit workunit = null;
	    synchronized(workUnitList){
	        if (workUnitList.size() > 0) {
				// The head stays in the list, so repeated calls return the same unit until
				// removeWorkUnitfromList drops it.
				workunit = (MQWorkunit) workUnitList.get(0);
				workUnitList.notifyAll();
	        }
	    }
    	return workunit;
	}
	
	public static void removeWorkUnitfromList(){
	    synchronized(workUnitList){
	        SapConnectorUtil.traceMessage(4, 26067, 2, null, null, null, null);
	        // This throws IndexOutOfBoundsException on an empty list; sendWorkUnittoICS calls it
	        // only after getFormattedWorkUnit returned a unit.
	        workUnitList.remove(0);
	        workUnitList.notifyAll();
	    }
	}
	
	/**
	 * Stores the count of BOs formatted from the message, once per message
	 * 
	 * @param JMSTextMessage, Integer
	 * @throws JMSException
	 */
	public static void updateTotalBOCnt(TextMessage msg, int noOfBos) throws JMSException{
		// The first count stored for a message ID wins, and later calls for the same ID are
		// ignored.
		if(!boCountList.containsKey(msg.getJMSMessageID())){
			boCountList.put(msg.getJMSMessageID(), new Integer(noOfBos));
		}
	}
	
	/**
	 * Returns the bocount of the message
	 * 
	 * @param String
	 * @return int
	 */
	public static int getTotalBoCnt(String msgID){
		int boCount = 0;
		// A message with no stored count reports 0.
		if(boCountList.get(msgID) != null)
			boCount = ((Integer)boCountList.get(msgID)).intValue();
		return boCount;
	}
	
	/**
	 * Removes the object from this hashtable when archival for all its
	 * bos is done
	 * 
	 * @param String
	 */
	public synchronized void removeMessageRecord(String msgID){
		msgRecTable.remove(msgID);
	}
	
	/**
	 * Removes the BO count stored for the message
	 * 
	 * @param String
	 */
	public static void removeBOCount(String msgID){
		boCountList.remove(msgID);
	}
}
