package com.valredor.connectors.jtext;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorBase;
import AppSide_Connector.ConnectorInterface;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.jtext.ftp.FTPConnectionPool;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Connector Agent for the JText connector.
 */

public class ConnectorAgent extends ConnectorBase implements ConnectorInterface {

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";
	protected static ConnectorAgent connectorAgent = null;
	private JTextBOHandler jtextBOHandler;
	
	private String valueGenerateTemplate;
    private String valueOutputLog;
    private String valueEventLog;
    private String valueInRecoveryWindow;
    private String valueOutRecoveryWindow;
    private String valuepMaxEvent;
    private String valueArchivingEnabled;
    private String valueEventRecoveryEnabled;

    private String propGenerateTemplate = "GenerateTemplate";
    private String propOutputLog = "OutputLog";
    private String propEventLog = "EventLog";
    private String propMaxEvent = "PollQuantity";
    private String propArchivingEnabled = "ArchivingEnabled";

	private String connectorName = "JText";
                
	private boolean initDone = false;
	Workbin2 WBin;

	private final String eventRecovery = "EventRecovery";
    private String eveRecValue; // event recovery value, abort or retry

	public static final int FORMATTER 	= 0;
	public static final int DATAHANDLER = 1;
	public static int PROCESS_TYPE = -1;  // means uninitialized
	private static final String packageStr = "com.valredor.connectors.jtext";

	/**
	 * Initializes the connector
	 * 
	 * @exception None
	 * @return 0 if no errors are found during connector initialization,
	 *         otherwise -1
	 */
	public int init() {
        if (JavaConnectorUtil.isTraceEnabled(4)) {
            JavaConnectorUtil.traceWrite(4,
            		ConnectorUtil.NEWLINE + "\t JText.ConnectorAgent :: Entering init() ");
        }
		
		try {

			String configName = JavaConnectorUtil.getConfigProp("ConnectorName");
			Workbin2.generateAndLogMsg(
					101012, 2,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{configName, getVersion()});

			// validate Connector Name
			if (configName == null || configName.compareTo("") == 0) {
				Workbin2.generateAndLogMsg(
						101001,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				return -1;
			}

			// The connector name is the text before "Connector", e.g. "JTextConnector" gives
			// "JText". A name starting with "Connector" gives an empty string. Without "Connector"
			// the name falls back to "JText".
			int i = configName.indexOf("Connector");
			if (i >= 0 && i < configName.length()) {
				connectorName = configName.substring(0, i);
			} else {
				connectorName = "JText";
			}

			valueGenerateTemplate = JavaConnectorUtil.getConfigProp(propGenerateTemplate);
			valueOutputLog = JavaConnectorUtil.getConfigProp(propOutputLog);
			valueEventLog = JavaConnectorUtil.getConfigProp(propEventLog);
			valuepMaxEvent = JavaConnectorUtil.getConfigProp(propMaxEvent);
			valueArchivingEnabled = JavaConnectorUtil.getConfigProp(propArchivingEnabled);
			// The recovery event is created before the Abort check below reads it through
			// getRecoveryEvent.
			EventRecovery.createRecoveryEvent();
			eveRecValue = JavaConnectorUtil.getConfigProp(eventRecovery);
			StringBuffer connectPropLogs = new StringBuffer();

			String msg = connectorName;

            if (JavaConnectorUtil.isTraceEnabled(1)) {
                JavaConnectorUtil.traceWrite(1, msg);  
            }
         	
        	// Initialize the various BOHandlers (Binary, String)
        	JTextBOStringHandler.configure();
        	JTextBOBinaryHandler.configure();
        	        	
        	Workbin2.createWorkbin();
   			WBin = Workbin2.getWorkbin();

   			try
   			{
   				MOManager.configure(this);
   			}
   			catch (Exception e)
   			{
				Workbin2.generateAndLogMsg(101002,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.toString()});

				return -1;   				
   			}
   			
   			// Returns -1 without logging anything itself.
   			boolean bRet = MOManager.isValidConfigProperty();
   			if ( !bRet)
   				return -1;
   			
   			// log the config properties

			connectPropLogs.append(ConnectorUtil.NEWLINE).append(	propGenerateTemplate).append(" : ");
			connectPropLogs.append(valueGenerateTemplate).append(ConnectorUtil.NEWLINE);

			connectPropLogs.append(propOutputLog).append(" : ");
			connectPropLogs.append(valueOutputLog).append(ConnectorUtil.NEWLINE);

			connectPropLogs.append(propEventLog).append(":");
			connectPropLogs.append(valueEventLog).append(ConnectorUtil.NEWLINE);

			connectPropLogs.append(propMaxEvent).append(" : ");
			connectPropLogs.append(valuepMaxEvent).append(ConnectorUtil.NEWLINE);
			
			connectPropLogs.append(propArchivingEnabled).append(" : ");
			connectPropLogs.append(valueArchivingEnabled);

			Workbin2.generateAndLogMsg(101003,
					2,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { connectorName, connectPropLogs.toString()});

			/* ----------------------------------------------
			 * EventRecovery must be either Abort or Retry
			 * ---------------------------------------------- */
            if (eveRecValue == null) {
				Workbin2.generateAndLogMsg(101004,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				return -1;
            }
            // Under Abort, init fails when the event log's first line is not "#" and a file is
            // still marked for recovery. A missing event log passes, and so does an empty one,
            // for which readLine returns null.
            if (eveRecValue.equalsIgnoreCase("Abort")) {
                String oldFileName = new String("");
		        try{
					/*
					 * if there is no event log --> ignore
					 * if the event log holds an event record and a file
					 * still has to be recovered --> fail
					 */
					
					File evlF = new File(valueEventLog); 
			        if (evlF.exists()) //if it really exist then compare with recovery file
			        {
             		    /*
						 * In Aborting case
						 * event log is available	            	
						 * First check whether there is an event record
						 */   
                    	RandomAccessFile event = new RandomAccessFile(valueEventLog, "r");
                    	oldFileName = event.readLine();
                    	event.close();
                    	if (oldFileName != null && oldFileName.compareTo("#") != 0) //since there is an event record, check whether the event record is recorded OK
                    	{
                    		EventRecovery.getLatestBOSeqFromLog(oldFileName); // reads the event record
                    		oldFileName = EventRecovery.getFileNameToBeRecovered();
                    		if (oldFileName != null) 
   		    	        		throw new Exception();
                    	}		                    	
			        }
		        }catch (Exception e){
					Workbin2.generateAndLogMsg(101005,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{eveRecValue, oldFileName});
					return -1;
		        }

            } else if (eveRecValue.equalsIgnoreCase("Retry")) {
            	// Retry needs no further check
            } 
            else
            {
            	// unsupported EventRecovery value
				Workbin2.generateAndLogMsg(101006,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{eveRecValue});
				return -1;
            }

			// Start Archiver and File Parser
		   Archiver.createArchiver(ConnectorUtil.readBoolProperty(propArchivingEnabled, true));
		   FileParser.createFileParser();
            
		    // Set only after every check above has passed; any earlier return leaves it false.
		    initDone = true;

			Workbin2.generateAndLogMsg(101007,
							2,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{connectorName, getVersion()});


		}  //try 
		catch (Exception e) {
			Workbin2.generateAndLogMsg(101008,
					8,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.getMessage()});

			return -1;
		}

		return 0;

	}

	boolean firstTime = true;

	/**
	 * The getBOHandlerForBO method returns the BOHandler associated with the
	 * BO. SUBSCRIPTION METHOD
	 * 
	 * @param boName name of the BO
	 * @return The BOHandler object for this BO type
	 */
	public BOHandlerBase getBOHandlerForBO(String boName) {
		if (JavaConnectorUtil.isTraceEnabled(4)) {
			JavaConnectorUtil.traceWrite(4,
					"ConnectorAgent.class: getBOHandlerForBO method!  BOName: " + boName);
		}

		// The handler is created and templates are generated only on the first call; later calls
		// return the same handler for every BO name.
		if ( firstTime ) {
			jtextBOHandler = new JTextBOHandler();
			generateBOTemplates();
			firstTime = false;
		}
		return jtextBOHandler;
	}

	private void generateBOTemplates() {
		
		if (valueGenerateTemplate != null) {
			ArrayList boList = new ArrayList();
			// GenerateTemplate is a semicolon-separated list of BO names, e.g. "Customer; ;Order"
			// gives "Customer", "", "Order". StringTokenizer drops empty runs between delimiters
			// such as ";;", but a blank token is trimmed to "".
			StringTokenizer tk = new StringTokenizer(valueGenerateTemplate, ";");
			while (tk.hasMoreTokens()) {
				boList.add((tk.nextToken().trim()));
			}

			ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
			BusinessObject bo;

			int count = boList.size();
			String boName;

			// The record writer must exist before doVerbFor writes the templates.
			FileRecordWriter.createRecordWriter();
			// generate the BO templates
			for (int i = 0; i < count; i++) {
				boName = (String) boList.get(i);

				if (MOManager.isRegistered(boName)) {
					bo = ConnectorUtil.createAndFillBusinessObject(boName, false);
					// One status descriptor is shared by all calls, and its result is not checked.
					jtextBOHandler.doVerbFor(bo, rsd);
				}
				else {
					// Unregistered names are logged and skipped; the remaining names are still
					// processed.
					Workbin2.generateAndLogMsg(
							101009,
							4,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{boName});
				}
			}
		}
	}


	/** Updates the file list and sends the pending work units.
	 * @return 0 IF no error.
	 * -1 on an FTP wrapper error
	 * -2 on any other error; all FTP connections are closed
	 */

	public synchronized int pollForEvents() {
		if (JavaConnectorUtil.isTraceEnabled(4)) {
			JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE
					+ "\t ConnectorAgent:: Entering pollForEvents");
		}

		int status = 0;
		try {

			// The file list is refreshed before sending, because sendWorkUnit works only from
			// Workbin2.fileList.
			WBin.updateFileList();
			sendWorkUnit();

		} 
		catch (FTPWrapperException e) {
			e.printStackTrace();
			// log the stack to error log
			Workbin2.generateAndLogMsg(106005, 
									4, 
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
									new String[]{Workbin2.printStackTraceAsString(e)});
			Workbin2.generateAndLogMsg(
					101010,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.toString()});

			status = -1;
		}
		catch (Exception e) {
			e.printStackTrace();
			// log the stack to error log
			Workbin2.generateAndLogMsg(106005, 
					4, 
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[]{Workbin2.printStackTraceAsString(e)});
			Workbin2.generateAndLogMsg(
					101010,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.toString()});
			//close all connection in the pool to force the connector off and restart it again
			try {
				// Only non-FTP errors close every pooled connection. An IOException while closing
				// is ignored, so the result is still -2.
				FTPConnectionPool pool = FTPConnectionPool.getConnectionPool();
				if (pool != null)
					pool.CloseAllFTPConnection();
			}
			catch(IOException ey) {}
			status = -2;
		      
		} //end of catch
		
		if (status == 0) {
	        if (JavaConnectorUtil.isTraceEnabled(4)) {			
	            JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE
	        		+ "\t ConnectorAgent:: returning from pollForEvents SUCCESSFULLY");
	        }
		}
		
		System.gc();

		return status;
    
	}// End of pollForEvents

	//get Agent Version method:
	public String getVersion() {
		String connectorVersion = " ";
		Package pack = Package.getPackage(packageStr);
		// Comes from the jar manifest's Implementation-Version and is null when that entry is
		// missing.
		connectorVersion = pack.getImplementationVersion();
			
		return connectorVersion;
	}

	/** Terminate the Listener Agent. Return 0 if no
	 * errors were encountered. @returns Integer
	 */
	public int terminate() {

		// terminating FileParser
		FileParser Parser = FileParser.getFileParser();
		if (Parser != null)
			Parser.terminate();

        //FTP Close Connection
		try
		{
			FTPConnectionPool pool = FTPConnectionPool.getConnectionPool();
			if (pool != null)
				pool.CloseAllFTPConnection();
		}
		catch(IOException ey) 
		{
			// Returns -1 only when closing the FTP connections throws. The parser is terminated
			// before that in every case.
			return -1; 
		}
		
		return 0;
 	}

    /** 
     * This method determines the agent instance name for 
     * this connector by stripping the term connector from
     * the connector name.
     * @param connectorName
     * @return String
     **/
    protected String getAgentInstanceName(String connectorName) {
        if (connectorName == null) {
            throw new IllegalArgumentException(
            		"INTERNAL ERROR : Invalid Inputs");
        }
        String agentInstanceName = null;
        int connectorIndex = connectorName.indexOf("Connector");
        // "JTextConnector" gives "JText". Without "Connector" this returns null, unlike init,
        // which falls back to "JText".
        if (connectorIndex > -1) {
            agentInstanceName = connectorName.substring(0, connectorIndex);
        }
        return agentInstanceName;
    }

	/**
	 * This is called by sendWorkUnit after a workUnit has been taken from the work bin.
	 * @param WorkUnit: to be posted
	 * @param lastSeq: last sequence number recorded in the event recovery log for the source file.
	 * @return 0 on success, -1 on failure, -7 if the BO is not subscribed,
	 * -2 if the connector is inactive
	 */
    public int postBO(Workunit WorkUnit, int lastSeq) throws IOException
    {
    	int retVal = 0;
		int last_status = 0;
		Archiver arcSwitch = Archiver.getArchiver();
		
		
		JavaConnectorUtil.traceWrite(4,
				ConnectorUtil.NEWLINE + " \t ConnectorAgent :: "
						+ "Entering postBO(), this is where we Post BOs");
		if (WorkUnit == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		

		//if current seq > lastSeq --> the work unit is still to be posted
		//else --> only archive-only work units are handled
		
		if (WorkUnit.seq > lastSeq  || WorkUnit.archiveOnly == true)
		{
			if (WorkUnit.archiveOnly == true) 
			{
				JavaConnectorUtil.traceWrite(5,"Only archiving BO " + WorkUnit.seq);
				arcSwitch.archiveWorkUnit(WorkUnit);
				// set the return value based on work unit status
				if (WorkUnit.status == Workunit.STATUS_SUCCESS )
					retVal = 0;
				else if (WorkUnit.status == 2 )
					retVal = -1;
				else if (WorkUnit.status == Workunit.STATUS_FAIL_SUBSCRIPTION )
					retVal = -7;
				
				WorkUnit = null;
			}	
			else
			{
				// A unit that failed parsing is logged with its own status and archived, and
				// always returns -1.
				if ( !WorkUnit.post ) // This is a parsing failed worker. No post. but it still generates an archive operation
				{
					EventRecovery.updateRecoveryLogWithBOSeqAndStatus(
							WorkUnit.source, Archiver.getFileTimeStamp(WorkUnit.source),WorkUnit.seq, WorkUnit.status,WorkUnit.lastWorkUnit, WorkUnit.isLargeObject);						
					JavaConnectorUtil.traceWrite(5,"Posted fail BO with seq = " + WorkUnit.seq);
					arcSwitch.archiveWorkUnit(WorkUnit);
					WorkUnit = null;
					retVal = -1 ; // setting fail
				}
				else //good worker
				{
					// Only status 4 with a BO is sent. Any other status returns 0 with nothing
					// logged or archived.
					if (WorkUnit.bo != null && WorkUnit.status == Workunit.STATUS_FORMATTED_SUCCESS)
					{
						 BusinessObjectInterface bo = WorkUnit.bo;	//same thing as WorkUnit.bo
		                 if (JavaConnectorUtil.isTraceEnabled(5)) {
		                     JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE + "\t postBO(): about to send  BO to server : " + bo.dump());
		                 }
		                 			                 
		                 if (isSubscribed(bo.getName(), bo.getVerb())) 
		                 {
		                     last_status = gotApplEvent(bo); // Agent pushes the BO to the App

		                     // The log records status 1 right after the send. The branches below
		                     // overwrite it with 2 or 3 when the result is a failure.
		                     EventRecovery.updateRecoveryLogWithBOSeqAndStatus(WorkUnit.source, Archiver.getFileTimeStamp(WorkUnit.source),
		                    		 	 										WorkUnit.seq, 1, WorkUnit.lastWorkUnit, WorkUnit.isLargeObject);

		               		 
		                     JavaConnectorUtil.traceWrite(1, ConnectorUtil.NEWLINE
		                    		 + "\t postBO() : {" + "}  Sent BO = {" + bo.getName() + "', sequence # "
									+ WorkUnit.seq + ". Result :" + ((last_status == 0) ? "SUCCESS" : "FAILED"));

		                     // Result mapping: -1 gives status 2 and returns -1; -10 gives status
		                     // 3 and -7; -9 gives status 2 and -2; anything else gives status 1
		                     // and 0.
		                     if (last_status == -1) // application error
		                     {
		                    	 WorkUnit.status = 2;
		                    	 	retVal = last_status;

		                    	 EventRecovery.updateRecoveryLogWithBOSeqAndStatus(
		                    			 	WorkUnit.source, Archiver.getFileTimeStamp(WorkUnit.source),
		                    			 	WorkUnit.seq,2, WorkUnit.lastWorkUnit, WorkUnit.isLargeObject);	                 
		                     }
		                     else if (last_status == -10) //possibly not subscribe
		                     {
		                    	 WorkUnit.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
		                    	 JavaConnectorUtil.traceWrite(1,ConnectorUtil.NEWLINE + "\t ---- @@@@ BO is not subscribed @@@@ ----" );
		                    	 retVal = -7;
		                    	 EventRecovery.updateRecoveryLogWithBOSeqAndStatus(
						                    		WorkUnit.source, Archiver.getFileTimeStamp(WorkUnit.source),
						                    		WorkUnit.seq, 3, WorkUnit.lastWorkUnit, WorkUnit.isLargeObject);
		                     }
		                     else if (last_status == -9) //the connector is inactive
		                     {
		                    	 WorkUnit.status = 2;
		                    	 JavaConnectorUtil.traceWrite(1,ConnectorUtil.NEWLINE + "\t ---- @@@@ Connector is inactive @@@@ ----" );
		                    	 retVal = -2;
		                    	 EventRecovery.updateRecoveryLogWithBOSeqAndStatus(
						                    	 	WorkUnit.source, Archiver.getFileTimeStamp(WorkUnit.source),
						                    	 	WorkUnit.seq,2, WorkUnit.lastWorkUnit, WorkUnit.isLargeObject);	                 	                    
		                     }
		                     
		                     else
		                     {
		                    	 WorkUnit.status = Workunit.STATUS_SUCCESS;
		                     }
		                 }
		                 else //BO is not subscribed. Something is wrong since connector should already subscribe for whichever WorkUnit.Verb x BO.Name
		                 {
		                	
		                	 Workbin2.generateAndLogMsg(
		                			 101011,
		                			 6,
		                			 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{bo.getName(), bo.getVerb()});
		                	 WorkUnit.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
		                	 
		                	 retVal = -7;//see above
		                	 
		                	 // change the rec log fr unsub
		                	 EventRecovery.updateRecoveryLogWithBOSeqAndStatus( WorkUnit.source,
		                			 													Archiver.getFileTimeStamp(WorkUnit.source),WorkUnit.seq, 
		                			 													WorkUnit.status, WorkUnit.lastWorkUnit, WorkUnit.isLargeObject);
						JavaConnectorUtil.traceWrite(5,"Updated Event Recovery log with status unsub ");

		                 }
		                 
						// Skipping the archive when the connector is inactive leaves the file in
						// place for a later poll.
						if ( retVal != -2 ) // archive the work unit except when the connector is inactive
						{
							// An archive failure returns -1 even when the post succeeded, while
							// the recovery log still holds the posted status.
							if (arcSwitch.archiveWorkUnit(WorkUnit)==false)	
							{
								WorkUnit = null;
								retVal = -1;
							}
						}
					}
				}//end of else of good worker
			}// end of else of normal worker posting
		}
		
		JavaConnectorUtil.traceWrite(4,
				ConnectorUtil.NEWLINE + " \t ConnectorAgent ::"
						+ " Leaving postBO() ");

        WorkUnit = null;
        return retVal;
    }

	public void sendWorkUnit() throws Exception {
		
		int num = 0;
		int reTurn = 0;
		int maxEventCount = ConnectorUtil.readIntProperty(propMaxEvent, 25);
		
		JavaConnectorUtil.traceWrite(4,
			    ConnectorUtil.NEWLINE + "\t ConnectorAgent:: Entering sendWorkUnit()");

		// Cleanup runs only on a poll that found no files: the archive time table is cleared and
		// every damaged file is moved away. Otherwise damaged files that have not changed are only
		// dropped from this poll's list.
		if (Workbin2.fileList.size() == 0 && (FileParser.damagedFileTable.size() > 0 || Archiver.timeTable.size() > 0))
		{
			if (!Archiver.timeTable.isEmpty())
			{
				for (Enumeration e = Archiver.timeTable.keys() ; e.hasMoreElements(); )
				{	
					String key = (String) e.nextElement();
					Archiver.timeTable.remove(key);
				}
			}

			if (!FileParser.damagedFileTable.isEmpty())
			{
				// move each damaged file to its archive directory
				for (Enumeration e = FileParser.damagedFileTable.keys() ; e.hasMoreElements(); )
				{	
					String key = (String) e.nextElement();
					File thisFile = new File(key);
					FileParser.damagedFileTable.remove(key);
					
					String thisFilePath = thisFile.getParent();
					int mos_grp_indx = MOManager.belongsToWhichList(thisFilePath);
					String fileMask = null;
					// Group 1 uses the file's own extension as its mask; other groups use the mask
					// configured for the directory. Both feed getMOName to find the archive
					// directory.
					if (mos_grp_indx ==  1)
					{
						fileMask = ConnectorUtil.getFileExtension(thisFile.getAbsolutePath());
					}
					else
					{
						fileMask = MOManager.getFileMask(thisFilePath);
					}

					String moName = MOManager.getMOName(thisFilePath, fileMask, mos_grp_indx);
					String arcDir = MOManager.getMOConfigValue(moName, MOManager.PROP_ARCHIVE_DIR);
					// Builds a unique archive name, e.g. "orders.txt" with 123456 millis gives
					// arcDir/orders.txt_123456.damage.
					String fullArcPath = arcDir + File.separator + thisFile.getName() + "_" + System.currentTimeMillis() + ".damage";
					// The original is deleted only after a successful rename, so a failed rename
					// leaves the file in the poll directory.
					if (thisFile.renameTo(new File(fullArcPath)))
					thisFile.delete();
				}
			}
		} 
		else
		{
			// drop files that are still damaged and have not been modified
			for (int i = 0; i < Workbin2.fileList.size(); i++) 
			{
				String key = ((File) Workbin2.fileList.get(i)).getAbsolutePath();
				if (FileParser.damagedFileTable.containsKey(key) == true) 
				{ //if this file is still bad
					if (FileParser.fileHasBeenModified((File) Workbin2.fileList.get(i), null) == false) 
					{
						// Decrementing i after the removal makes the loop test the entry that
						// shifted into slot i; without it that file would be skipped.
						Workbin2.fileList.remove(i); 
						i--;
					} 
				}
			}

		}

		JavaConnectorUtil.traceWrite(5,
				"Workbin2.fileList.size() = " + Workbin2.fileList.size());

		// At most PollQuantity work units (default 25) are handled per poll. A null work unit
		// neither counts toward the limit nor removes anything from the list.
		while (Workbin2.fileList.size() > 0 && num < maxEventCount) { // <-- logic:
															// for each agent
															// poll is a loop
															// for num of BO
															// triggered

				EventRecovery evRec = EventRecovery.getRecoveryEvent();
				Workunit WorkUnit = WBin.getFormattedWorkUnit();
				// need check if a work unit is null
				if (WorkUnit != null) {
					// A work unit with a null source is removed and counted without being posted.
					if (WorkUnit.source != null) {
						int lastSeq = evRec.getLatestBOSeq(WorkUnit.source);

						JavaConnectorUtil.traceWrite(5,
								"Current Seq from work unit = " + WorkUnit.seq);
						JavaConnectorUtil.traceWrite(5,
								"lastSeq = " + lastSeq);
						JavaConnectorUtil.traceWrite(5,
								"isLastWorkUnit = " + WorkUnit.lastWorkUnit);
						

						// A negative lastSeq means the event log has no record for this file, so
						// every work unit is new.
						if ( lastSeq < 0 ) // there is really no entry of the file in the evenLog - new file
						{
							// do nothing
						}
						else // there is an entry of event log
						{
							// A work unit whose seq equals the last recorded seq is the one that
							// was in flight. If it was not archived yet it becomes archive-only,
							// so postBO archives it without sending it again.
							if (WorkUnit.seq == lastSeq )// Setting the archive timestamp.
							{
								if (EventRecovery.isLastPostedBOArchived() == false)
								{
								 	WorkUnit.archiveOnly = true;
									JavaConnectorUtil.traceWrite(5,"Setting ArchiveOnly to true = " + WorkUnit.seq);
								}
								
								int[] archiveStatus = EventRecovery.getArchiveStatus();
								// Restores the status of the last archive entry. An empty array
								// would throw here.
								WorkUnit.status = archiveStatus[archiveStatus.length - 1];
								
								JavaConnectorUtil.traceWrite(5,"Setting last status to = " +  WorkUnit.status);
								String timestamp = EventRecovery.getFileTimestamp();
								JavaConnectorUtil.traceWrite(5,"Setting timestamp = " + timestamp);
								// Reuses the recorded file timestamp, so the archive and recovery
								// log keep the timestamp from the earlier run.
								Archiver.setFileTimeStamp(WorkUnit.source,timestamp);
							}
						}//end of Else : IF there is/are worker already in event LOg

						reTurn = postBO(WorkUnit, lastSeq);

						// An inactive connector aborts the whole poll. removeWorkUnitfromList is
						// skipped for this unit, and pollForEvents returns -2 after closing the
						// FTP connections.
						if (reTurn == -2) {
							//- connector agent is not active
							throw new Exception("Connector is not active");
						}
					}
					Workbin2.removeWorkUnitfromList();
					num++;
				} // checking null
			} // end of while loop

		JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE
			+ "\t ConnectorAgent:: Leaving sendWorkUnit()");
	} // End Of sendWorkUnit

	public static String stackTostring(Exception e) {
		try {

			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));

			StringBuffer eStackTrace = new StringBuffer(sw.toString());

			// Wraps the trace between "------\r\n" marker lines. If writing the trace fails, a
			// fixed text is returned instead.
			return ("------\r\n" + eStackTrace + "------\r\n");

		} catch (Exception e2) {

			return "bad stack2string";
		}

	}

}
