/*
 * Runs the ALE side of the SAP connector. initVision prepares the event and request directories,
 * creates the archiver, the shared MQWorkbin and the message parser, and starts the request-file
 * cleanup thread. pollforEventsVision then drains formatted work units from the workbin list,
 * posts each business object through gotApplEvent and archives the unit. The list is filled by the
 * parser, so draining happens only while SapConnectorUtil.isParsing() is false; an empty list
 * hands control back to parsing. terminateVision stops the parser and cleanup thread and ends the
 * workbin and archiver sessions.
 */
package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_ArchivalFailureException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionImplementationBase;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.io.File;

import javax.jms.JMSException;

public class VSapALEConnectorAgent extends VisionImplementationBase {
    public static final String copyrights =
            "Licensed Material - Property of IBM " +
            "IBM(R) WebSphere(R) Business Integration Adapters, " +
            "5724-C11 5724-D17 5724-H01. " +
            "(C) Copyright IBM Corp. 1997, 2003, 2004 - All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or " +
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Shared connector manager; it is cast to CWConnectorAgent to check polling ability and to
     * ConnectorBase to check subscriptions and post events.
     */
    public static final VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();

    /**
     * Read from the AleEventDir property when the class loads; initVision replaces an empty value
     * and appends a separator, and the endsWith check keeps a second call from adding another.
     */
    private static String dirPath = SapConnectorUtil.getConfigProp("AleEventDir" );
    /**
     * Starts null and is never read from configuration, so initVision always sets it to the
     * absolute "ale" directory, e.g. "/opt/conn/ale/", whose "request" subfolder RequestFileDelete
     * scans.
     */
    private static String requestPath = null;
    private boolean                            mKillConnector = false;
    private static int mStatus = 0;

    private MQWorkbin WBin;
    /**
     * Kept as text because the MQWorkbin constructor reads it through getPollQuantity to size its
     * work list, so it must be set before createWorkbin.
     */
    private static String sPollQuantity = null;
    
    public VSapALEConnectorAgent() {
    }

    public boolean getKillConnector() {
        return mKillConnector;
    }
    
    public void setKillConnector(boolean aValue) {
        mKillConnector = aValue;
    }

    /**
     * @return Returns the directoryPath.
     */
    public static String getDirPath() {
        return dirPath;
    }

    /**
     * @return Returns the requestPath.
     */
    public static String getRequestDirPath() {
        return requestPath;
    }
    
    public static String getPollQuantity(){
        return sPollQuantity;
    }

    public int initVision() {

        SapConnectorUtil.traceMessage(4, 29055, 1, "VSapALEConnectorAgent",	"initVision", null, null);
        // Without the ALE server function, initVision returns 0 having created nothing, not even
        // the cleanup thread.
        if (!VisionConnectorAgent.aleServerFuncExists()) return 0;
        // An agent that cannot poll skips all setup below but still starts the RequestFileDelete
        // thread.
        if (((CWConnectorAgent) vc).isAgentCapableOfPolling()) {
            try {
                sPollQuantity = SapConnectorUtil.getConfigProp("PollQuantity" );
                if(sPollQuantity == null || sPollQuantity.equals("")){
                    SapConnectorUtil.traceMessage(1, 23032, 2, null, null, null, null);
                    // Missing or empty PollQuantity is traced and replaced with 20.
                    sPollQuantity = "20";   // defaulting
                }
                
	            if (dirPath == null || (dirPath.equals(""))) {
	                dirPath = new File("ale").getAbsolutePath();
	            }
	            if( requestPath == null || (requestPath.equals(""))){
	                requestPath = new File("ale").getAbsolutePath();
	            }
	            // Make sure the path ends in a file separator.
	            try {
	                if (!dirPath.endsWith(System.getProperty("file.separator")))
	                    dirPath += System.getProperty("file.separator");
	                if(!requestPath.endsWith(System.getProperty("file.separator")))
	                    requestPath += System.getProperty("file.separator");
	                
	                // Both folders are created here, so a failure to create either returns -2
	                // before any archiver or workbin exists.
	                checkAndCreateDirectory(dirPath + "event");
	                checkAndCreateDirectory(requestPath + "request");
	            }
	            catch (Exception e) {
	                SapConnectorUtil.logMessage(26020,
	                        6, "initVision", e.getMessage(), null, null);
	                
	                return -2;
	            }

	            // Creating the archiver with archiving turned on.
	            MQArchiver.createArchiver(true);
	            
	            // createWorkbin builds the workbin only once; a repeated initVision reuses the
	            // existing one and its list.
	            MQWorkbin.createWorkbin();
	            WBin = MQWorkbin.getWorkbin();
                
	            try {
                    // Parser creation failures are mapped to return codes: -1 when archiving
                    // fails, -2 for JMS errors or any other exception caught by the outer block.
                    MQMessageParser.createMessageParser();
                } catch (CW_ArchivalFailureException cwe) {
                    return -1;
                } catch (JMSException jme) {
                    return -2;
                }
            } catch (Exception e) {
                SapConnectorUtil.logMessage(26020,
                        6,
                        "VSapALEConnectorAgent.initVision", e.getMessage(), null, null);
                
                return -2;
            }
	    }
        // Create the RequestFileDelete thread so that it can run simultaneously during running
	    RequestFileDelete requestFileDel = new RequestFileDelete();
        
        SapConnectorUtil.traceMessage(4, 29056, 1, "VSapALEConnectorAgent", "initVision", null, null);
	    return 0;
    }
    
    
    
    /**
     * This method is called by the connectivity architecture
     * in a steady state, to poll for events from the application.
     *
     * Returns 0 when the available work units have been dealt with,
     * -2 when the connector is killed or posting fails.
     */
    public int pollforEventsVision() {
        
        SapConnectorUtil.traceMessage(4, 29055, 1, "VSapALEConnectorAgent", "pollforEventsVision", null, null);
        // The kill flag is refreshed from SapConnectorUtil on every poll, so a value given to
        // setKillConnector lasts only until the next poll.
        mKillConnector = SapConnectorUtil.getKillConnector();
        if (mKillConnector == true) return -2;
        
        if (!VisionConnectorAgent.aleServerFuncExists()) return 0;
        SapConnectorUtil.traceMessage(4, 26068, 2, null, null, null, null);
        
        int             eventStatus = 0;
        try {
            // Any exception while draining, including a fatal JMS one, is logged and turned into
            // -2.
            sendWorkUnittoICS();
            
        } catch (Exception e) {
            SapConnectorUtil.logMessage(26020,
                    6,
                    "VSapALEConnectorAgent.pollForEventsVision", e.toString(), null, null);
            
            eventStatus = -2;
        }
        // The completion trace is written only when draining finished without an exception.
        if (eventStatus == 0)
        SapConnectorUtil.traceMessage(4, 26069, 2, null, null, null, null);
        
        SapConnectorUtil.traceMessage(4, 29056, 1, "VSapALEConnectorAgent", "pollforEventsVision", null, null);
        return eventStatus;
    }

    
    
    /**
     * Posts the business object of the work unit to the business process
     * engine when it is newer than the latest posted sequence, then archives
     * the work unit.
     *
     * @param helper MQWorkunit
     * @param boCount int latest BO sequence already handled
     *
     * @return int result of the post, or -1 when archiving fails
     *
     * @throws Exception
     * @throws CW_FatalJMSException
     */
    public int postToICS(MQWorkunit helper, int boCount) throws CW_FatalJMSException, Exception {
	    SapConnectorUtil.traceMessage(4, 29055, 1, "VSapALEConnectorAgent", "postToICS", null, null);
	    
	    int result = 0;
	    BusinessObjectInterface bo = null;
        MQArchiver archiver = MQArchiver.getArchiver();
	    
        SapConnectorUtil.traceMessage(4, 26072, 2, null, null, null, null);
	    try {
	        // Only units newer than the latest sequence recorded by event recovery are handled;
	        // with boCount 3, a unit with seq 3 is neither posted nor archived and 0 is returned,
	        // while seq 4 goes on.
	        if(helper.seq > boCount){
		        // A unit that is not successfully formatted or has no business object skips
		        // posting but is still archived below with its current status.
		        if (helper.bo != null && helper.status == MQWorkunit.STATUS_FORMATTED_SUCCESS) {
		            bo = helper.bo;
		            
		            if(JavaConnectorUtil.isTraceEnabled(5)){
		                SapConnectorUtil.traceMessage(5, 26073, 2, bo.dump(), null, null, null);
		            }
		            
		            if (((ConnectorBase) vc).isSubscribed(bo.getName(), bo.getVerb())) {
		                result = ((ConnectorBase) vc).gotApplEvent(bo);
		                SapConnectorUtil.traceMessage(1, 26074, 2,bo.getName(), String.valueOf(helper.seq), result == 0 ? "SUCCESS" : "FAILED",helper.msgId);
		                // Only a -1 return sets status 2; any other return from gotApplEvent sets
		                // STATUS_SUCCESS.
		                if (result == -1) {
		                    helper.status = 2;
		                } else {
		                    helper.status = MQWorkunit.STATUS_SUCCESS;	//	BO_SUCCESS
		                } 
		            } else {
		                SapConnectorUtil.logMessage(26029, 6, bo.getName(), bo.getVerb(), null, null);
		                helper.status = MQWorkunit.STATUS_FAIL_SUBSCRIPTION;
		            }
		        }
		        // Archiving covers posted, unsubscribed and unformatted units alike; a false
		        // result returns -1 before the exit traces.
		        if(!(archiver.archiveWorkUnit(helper))){
                    return -1;
                }
	        }
	    } catch (CW_FatalJMSException fe) {
	        // Only the message is carried into the new fatal exception; other exceptions propagate
	        // as they are.
	        throw new CW_FatalJMSException(fe.getMessage());
	    }
	    SapConnectorUtil.traceMessage(4, 26075, 2, null, null, null, null);
	    
	    SapConnectorUtil.traceMessage(4, 29056, 1, "VSapALEConnectorAgent", "postToICS", null, null);
	    return result;
	}
    
    
    public int terminateVision() {
        SapConnectorUtil.traceMessage(4, 29055, 1, "VSapALEConnectorAgent", "terminateVision", null, null);
        // The parser is stopped first so it no longer adds work units while the sessions below are
        // ended.
        MQMessageParser.terminate();
        RequestFileDelete.terminate();
        // the work queue sessions of the workbin and the archiver end with the module
        if (MQWorkbin.getWorkbin() != null) MQWorkbin.getWorkbin().mqSession.terminate();
        if (MQArchiver.getArchiver() != null) MQArchiver.getArchiver().mqSession.terminate();
        SapConnectorUtil.traceMessage(4, 29056, 1, "VSapALEConnectorAgent", "terminateVision", null, null);
        return 0;
    }

    private static void checkAndCreateDirectory(String dir) throws Exception {
        SapConnectorUtil.traceMessage(4, 29055, 1, "VSapALEConnectorAgent",	"checkAndCreateDirectory", null, null);
        
        // Null or empty names throw; an existing path is accepted without change, and a failed
        // mkdirs throws with the text returned by logMessage.
        if ((dir != null) && (dir.compareTo("") != 0)) {
            File d1 = new File(dir);
            if (d1.exists() == false) {
                if (d1.mkdirs() == false) {
                    String exceptionMsg = SapConnectorUtil.logMessage(26027, 6, dir, null, null, null);
                    throw new Exception(exceptionMsg);
                } else {
                    SapConnectorUtil.traceMessage(1, 26078, 2, dir, null, null, null);
                }
            }
            SapConnectorUtil.traceMessage(4, 29056, 1, "VSapALEConnectorAgent", "checkAndCreateDirectory", null, null);
        } else {
            throw(new Exception("Invalid directory name:" + dir + "'. Specify valid name"));
        }
    }

    private void sendWorkUnittoICS() throws Exception {
        SapConnectorUtil.traceMessage(4, 29055, 1, "VSapALEConnectorAgent", "sendWorkUnittoICS", null, null);
        SapConnectorUtil.traceMessage(4, 26070, 2, null, null, null, null);
        MQWorkunit workunit = null;

        MQEventRecovery eventRecovery = null;
        /* First check if already formatted message is available to post.
         * Suppose if it is present then we can reuse it
         */
        
        while((workunit = WBin.getFormattedWorkUnit()) != null && !SapConnectorUtil.isParsing()){
            // The recovery object supplies the latest sequence already handled for this unit's
            // message, which postToICS compares against the unit's seq.
            eventRecovery = MQEventRecovery.getMQEventRecovery();
            // A unit without a message ID is removed without being posted or archived.
            if(workunit.msgId != null){
                postToICS(workunit, eventRecovery.getLatestBOSeq(workunit));
            }
            
            // A -1 from postToICS does not stop removal, so a unit whose archiving failed is still
            // taken off the list.
            MQWorkbin.removeWorkUnitfromList();
        }
        
        // Only an empty list hands control back to the parser by setting the parsing flag and
        // resetting the message index; if the loop stopped because parsing was already on, pending
        // units stay queued.
        if(WBin.getFormattedWorkUnit() == null){
            SapConnectorUtil.setIsParsing(true);
            SapConnectorUtil.resetMsgIndex();
        }
        
        SapConnectorUtil.traceMessage(4, 26071, 2, null, null, null, null);
        SapConnectorUtil.traceMessage(4, 29056, 1, "VSapALEConnectorAgent", "sendWorkUnittoICS", null, null);
    }
}
