package com.valredor.connectors.sap.sapalemodule;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.sap.sapalemodule.exception.CW_ArchivalFailureException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_BOFormatException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_EndOfBOException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_SubscriptionException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This Class scans the input file passed from WorkBin Workbin2,  parses it
 * breaks it into BO's and notifies the bin
 * 
 */
public class FileParser implements Runnable{
	
	 
	/**
	 * Parser thread
	 */
	private Thread thread;
	private volatile boolean keepRunning = true;

	protected static final String BOStartSeparator = "<EndBO>";
	protected static final String BOEndSeparator   = "</EndBO>";
	protected File currentFile = null;
    
    private int boSeqNo = 0;
    private String eveDir;
    private String eveExt;
	
    //singleton pattern
    private static FileParser fileParser;
    /**
     * Poll state, shared by all callers: fileIndex is the workbin slot being read, and
     * damagedFileList collects files that were skipped.
     */
    private static String PropPollEvent = "PollQuantity";
    public static int fileIndex = 0;
    FileReader reader;
    BufferedReader fReader;
    
    private int boCount = 0;
    
    public static Vector damagedFileList;
    public static int totalBOs = 0;
    
	public static void createFileParser() throws CW_ArchivalFailureException, IOException 
	{    
		// This startup check runs only once, before the parser thread exists.
		if (fileParser == null)
		{   
			damagedFileList = new Vector();
			
			/*
			 * If the file named in the recovery log was already processed
			 * up to its last work unit, move it to the archive directory as
			 * a recovery file, record it as damaged and clear the log.
			 */
			EventRecovery recovery = new EventRecovery();
			String filename = recovery.getFileNameToBeRecovered();

			if(null!=filename){  
				 int lastSuccessfulWorkUnit = recovery.getLatestBOSeq(filename);
				 int NoOfWorkUnits = getTotalBos(filename, BOEndSeparator); 	

				 // Sequence numbers are zero-based, so the last unit is NoOfWorkUnits-1. Example:
				 // 3 units with a logged last seq of 2 means the file is finished. With no log
				 // entry the value is -2, which never passes this test. A file that is gone has
				 // nothing to move; getLatestBOSeq has already cleared its log.
				 if(lastSuccessfulWorkUnit>=NoOfWorkUnits-1 && new File(filename).exists()){
					
					 String logTxt = SapConnectorUtil.logMessage(26077,
	                                                             6, filename, null, null, null);
	                 damagedFileList.add(filename);
	                 
					 // Moving the file into the archive directory
				
	                 final File fsrc = new File(filename);
			         final String destDir = VSapALEConnectorAgent.getDirPath() + "archive" + System.getProperty("file.separator");
			         if (!fsrc.renameTo(new File(destDir + fsrc.getName().substring(0, fsrc.getName().indexOf("."))+ "." + "recovery")))
			         {
				       /**
				        * File could not be moved to archive folder ... throw archival failure
				        */
			        	 logTxt =  SapConnectorUtil.logMessage(26076, 6, filename, null, null, null);
				         throw new CW_ArchivalFailureException(logTxt);
			         }
			         EventRecovery.ClearRecoveryLog();	
			         
				 }
			}
			
			fileParser = new FileParser();
		}
			
	}
    
	/**
	 * Returns an instance of fileParser
	 * @return the singleton FileParser, or null if not yet created
	 */
	public static FileParser getFileParser() {
		return fileParser;
	}
	/**
     * Constructor for FileParser
     */
    private FileParser() { 
		// Creating the singleton starts the parser thread right away.
		thread = new Thread(this, "VSapALEConnectorAgent-FileParser");
        thread.start();                       
    }
    
    
    public  synchronized void run() {
    	Workbin2 workbin = Workbin2.getWorkbin();
    	Archiver archive = Archiver.getArchiver();
		
    	SapConnectorUtil.traceMessage(3, 26052, 5, null, null,null, null);
    	
    	while(keepRunning) {
			// Polls the workbin once a second until a file appears at fileIndex or the parser is
			// stopped.
			while (keepRunning && (currentFile = workbin.getFileFromList(fileIndex)) == null ) {
				try {
					Thread.sleep(1000);
				}
				catch (Exception ex) {}
			}
			   
			if (!keepRunning) {
				return;
			}
			
	        SapConnectorUtil.traceMessage(5, 26053, 5, String.valueOf(fileIndex+1), null, null, null);
	        
	        archive.addFileTimeStamp(currentFile.getAbsolutePath());
	        eveDir = currentFile.getParent();
	        eveExt = ConnectorUtil.getFileExtension(currentFile.getAbsolutePath());
	        String sep = BOStartSeparator;
	        String container = new String("");
    		try {
		    	reader = new FileReader(currentFile);
		    	fReader = new BufferedReader(reader);					    		
				
		    	// the separator is always the well known "<EndBO>"
			
				String bo = null;
				
				boolean bLastWorkUnit = false;
				// These counters are reset for each file because they are instance and static
				// fields, not locals.
				boSeqNo = 0;								
				boCount = 0;
				totalBOs = 0;
													
				// This will check if the fileList vector already contains the current file
				// If yes , We don't need to register this opint again.
				Workbin2.UpdateTotalBOCnt(currentFile.getAbsolutePath(), sep);
				
				if(sep.compareToIgnoreCase("EOL") ==0 ){
					bo = ConnectorUtil.readNextToken(fReader, ConnectorUtil.NEWLINE, false);
				}
				else if(sep.compareToIgnoreCase("EOF") ==0 ){
					String token = ConnectorUtil.readNextToken(fReader);
					bo = token + ConnectorUtil.NEWLINE;				
				}
				else{				
					bo = ConnectorUtil.readNextToken(fReader, sep, false);
				}
				
				// boCount counts reads, including the final read that returns null.
				boCount++;									
			   	SapConnectorUtil.traceMessage(3, 26054, 5, currentFile.getAbsolutePath(), null, null, null);					
				while(keepRunning && bo!=null) { 
						
					//before the container string ( which is the string extracted before data to be processed) 
					//is initialized with some value , it should be set to null. Else if the file has more 
					//than one BO, the second BO's data is added at the end of fist BO, like in <EndBO>2</EndBO>
					//the 2 gets added at the end of the first BO. 
	
					container="";
					if(sep.compareTo(BOStartSeparator) == 0)
					{
						// Reads up to the closing tag and re-wraps it, so endBO holds the full
						// "<EndBO>...</EndBO>" block.
						container = ConnectorUtil.readNextToken(fReader, BOEndSeparator, false);
						
						container = new StringBuffer(BOStartSeparator).append(container).append(BOEndSeparator).toString();
					}
						
					String tempBo = bo;

					if(sep.compareToIgnoreCase("EOL") ==0 ){
						bo = ConnectorUtil.readNextToken(fReader, ConnectorUtil.NEWLINE, true);
					}
					else{
						bo = ConnectorUtil.readNextToken(fReader, sep, false);
					}
					
					boCount++;					
					if (null == bo) {
						// Example: with two BOs, the reads push boCount to 3 when null is seen, so
						// totalBOs = 2.
						bLastWorkUnit = true;
						totalBOs = boCount-1;
					}
					
					//create and format the work unit
					Workunit workUnit = createAndFormatWorkUnit(tempBo, container,bLastWorkUnit);
					// A null return means the unit was already archived as failed, so it is not
					// queued.
					if (null != workUnit ) {
						workbin.updateWorkUnitList(workUnit);
					}
				} // while (File has more events || Keep Running)
				
				if (!keepRunning) {
					reader.close();
					fReader.close();
					return;
				}
			
				// boCount == 1 means the very first read returned null. The file held no BO and is
				// recorded as damaged.
				if(currentFile.exists() && boCount == 1){
					
					Workbin2.fileList.remove(currentFile);
					// Removing the file shifts later entries down, so the index steps back and the
					// increment below lands it on the next file.
					fileIndex = fileIndex - 1;
					
					String logTxt = SapConnectorUtil.logMessage(26036, 6, currentFile.getAbsolutePath(), null, null, null);
					damagedFileList.add(currentFile.getAbsolutePath());
				
                }
				else
				{
					SapConnectorUtil.traceMessage(4, 26055, 5, currentFile.getAbsolutePath(), String.valueOf(boCount-1), null, null);
				}
		               
				reader.close();
			    fReader.close();
			    
			    boSeqNo = 0;
			    boCount = 0;
			    totalBOs = 0;
			    
			    // The index advances only while it is inside the list. Otherwise it waits at the
			    // end for a new file.
			    if(fileIndex < Workbin2.fileList.size()){
			        fileIndex = fileIndex + 1;
			    }
		           
		        
	        } catch (IOException e) {
	        	String logTxt = SapConnectorUtil.logMessage(26037, 6, currentFile.getAbsolutePath(), e.getMessage(), null, null);
	        	try {
		        	reader.close();
				    fReader.close();
	        	}
	        	catch(Exception ex) {
	        		logTxt = SapConnectorUtil.logMessage(26038, 6, e.getMessage(), null, null, null);
	        	}
	        	// A file that cannot be read is dropped from the list; the next file shifts into
	        	// its slot, so the index stays.
	        	Workbin2.fileList.remove(currentFile);
	        	if(fileIndex < 0)
        		{
		    		fileIndex = 0;
        		} 	           
	        }
        }
    }

    /**
     * Creates a WorkUnit, makes BO from the data parsed from input file
     * and updates WorkUnitList Vector  of the WorkBin Workbin2
     */
    public  Workunit createAndFormatWorkUnit(String data,
    								 String container, boolean bLastWorkUnit) throws IOException {
    
		SapConnectorUtil.traceMessage(4, 26056, 5, null, null, null, null);
    	
    			Workbin2 workbin = Workbin2.getWorkbin();
    			Workunit workUnit = new Workunit();
    			workUnit.boString = data;
    			
    			SapConnectorUtil.traceMessage(4, 26057, 5, data, null, null,null);
    			
    			workUnit.endBO = container;
    			// seq is taken before the increment, so the first BO of a file gets seq 0.
    			workUnit.seq = boSeqNo;
    			workUnit.source = currentFile.getAbsolutePath();
    			// Status values used here: 0 for new, 4 for a built BO, 2 for a format or other
    			// failure, and 3 for a subscription failure. Both failure statuses are archived.
    			workUnit.status = Workunit.STATUS_RAW;
    			workUnit.lastWorkUnit = bLastWorkUnit;
    			workUnit.totalBOs = totalBOs;
    			
    			
    			Workbin2.addFile(workUnit.source, workUnit);
    			boSeqNo++;	
    			
    			


				Archiver archiver = Archiver.getArchiver();
 				
			 	try {
					 		        	
			 			try {
			 				
			 				DataHandler handler = DataHandler.createHandler(
				 			        "com.valredor.connectors.sap.sapalemodule.SapALEDataHandler", null, null);
			 				
			 	    		SapConnectorUtil.traceMessage(5, 26058, 5, String.valueOf(workUnit.seq), currentFile.getAbsolutePath(), null, null);
			 	    		
			 				workUnit.bo = handler.getBO(data, null);				 
					        
			 				if(workUnit.bo!=null)
			 				{
			 					workUnit.status = Workunit.STATUS_FORMATTED_SUCCESS;
			 				}
			 				else
			 				{
					 			workUnit.status = Workunit.STATUS_FAIL_FORMATTER;
					 			archiver.archiveWorkUnit(workUnit);
					 			workUnit = null;
			 				}	
			 				
			 			}
			 			catch(CW_EndOfBOException eobexception) {
			 				// The end-of-BO and format errors are re-thrown as plain Exceptions so
			 				// they reach the status-2 handler below. Subscription errors pass
			 				// through unchanged.
			 				throw new Exception(eobexception.getMessage());
			 			}
			 			catch(CW_SubscriptionException sexception) {
					 		throw sexception;
			 			}
			 			catch (CW_BOFormatException bofexception) {
			 				throw new Exception(bofexception.getMessage());
			 			}

				 		
			 			
	    			}
	    			catch (CW_SubscriptionException e)
				 	{
			 			workUnit.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
			 			workUnit.comment = e.getMessage();
			 			String mesID = SapConnectorUtil.logMessage(26039, 6, workUnit.boName, workUnit.comment, null, null);
			 			// For the last unit of a file, the readers are closed here before
			 			// archiving.
			 			if(workUnit.lastWorkUnit)
			 			{
			 				reader.close();
			 			   	fReader.close();
			 			}
			 			
			 			archiver.archiveWorkUnit(workUnit);
			 			workUnit = null;
				 	}
				 	catch (Exception e) {
				 		workUnit.status = Workunit.STATUS_FAIL_FORMATTER;
				 		workUnit.comment = e.getMessage();
				 		String mesID1 = SapConnectorUtil.logMessage(26040, 6, workUnit.comment, null, null, null);
				 		if(workUnit.lastWorkUnit)
			 			{
			 				reader.close();
			 			   	fReader.close();
			 			}
				 		archiver.archiveWorkUnit(workUnit);
				 		workUnit=null;
				 	}
    			SapConnectorUtil.traceMessage(4, 26059, 5, null, null, null, null);
				return workUnit;		
    }
	
	
    public void terminate() {
    	
		SapConnectorUtil.traceMessage(4, 26060, 5, null, null,null,null);

		{
			
			keepRunning = false;			
		}
		
		SapConnectorUtil.traceMessage(4, 26061, 5, null, null,null,null);
    	
    }
    

	/**
	 * Returns the Total Number of BOs
	 * @return number of BOs in the file, or 0 if the file cannot be read
	 */
    public static int getTotalBos (String fileName, String boEndSeperator)
    { 	int boCount = 0;
    	InputStreamReader reader = null;
    	try
    	{
    		if(boEndSeperator.compareTo("EOF") == 0)
    		{
    			// An "EOF" separator means the whole file is one BO.
    			return 1;
    		}
    		reader = new FileReader(fileName);
    		BufferedReader fbrd = new BufferedReader(reader);
    		String bo = new String("");
    		
    		while(bo != null){
	    		if(boEndSeperator.compareToIgnoreCase("EOL") ==0 ){
					bo = ConnectorUtil.readNextToken(fbrd, ConnectorUtil.NEWLINE, true);
				}
				else{
					bo = ConnectorUtil.readNextToken(fbrd, boEndSeperator, false);
				}
				boCount++;
    		}
    		reader.close();
	    	fbrd.close();
	    	// The loop also counts the final null read, hence the -1. Example: two tokens make
	    	// three passes and return 2. Any exception returns 0.
	    	return boCount-1;					    		
    	}
    	catch(Exception e)
    	{
    		return 0;
    	}
    	finally
    	{
    		if(reader != null)
    		{
    			try { reader.close(); } catch(IOException ex) {}
    		}
    	}
    }


 }
