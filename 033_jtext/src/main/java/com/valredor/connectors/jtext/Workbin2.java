package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.jtext.exception.CW_ArchivalFailureException;
import com.valredor.connectors.jtext.ftp.FTPConnectionPool;
import com.valredor.connectors.jtext.ftp.FTPWrapper;
import com.valredor.connectors.jtext.ftp.exception.FTPConnectionRefusedException;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

/**
 * Process-wide polling state. It holds the files queued for a cycle (fileList, stagingFileList), a
 * Workunit list bounded by PollQuantity, a BO count per file and a file-name table. All of it is
 * static, so every caller shares one state.
 */
public class Workbin2 {
	public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";

	/**
	 * Keyed by file name. Entries are added only when absent and are removed only in deleteFile.
	 */
	private static Hashtable fileTable = new Hashtable();
	private static Workbin2 workbin2 = null; // Workbin2 instance.

	public static ArrayList fileList = null;
	public static ArrayList stagingFileList = new ArrayList();

	protected static ArrayList workUnitList;

	protected FileParser fParser;

	private static int pollQuantity = 0;

	// Used to store mapping of FileName and NumofBOs
	private static Hashtable boCountList = null;

	private static String propPollEvent = "PollQuantity";
	
	/**
	 * Separates the tokens of the end-of-BO delimiter property parsed in getEOLCnt.
	 */
	private static final String boDelimSeparator = ";";
	
    /**
     * The default end-of-BO marker, used when the MO config gives none.
     */
    private static final String boStartSeparator = "<EndBO:";

    private final String ASTERIX = "*";
    
    private static String propFTPPollFrequency = "FTPPollFrequency";
    
    private static int ftpPollFrequency = 0;
    
    private static int ftpPollCounter = -1;
    
    private static boolean firstTimeFtpPolled = false;
    
    private static boolean sortFilesOnTimestamp = false;
    
    private static String propSortFilesOnTimestamp = "SortFilesOnTimestamp";
    
    public final static String NO_VALUE = new String();
    
	/**
	 * Creates the Workbin2 instance and reads the polling properties.
	 */
	public static void createWorkbin() {
		// Not synchronized. Only the first call reads PollQuantity (default 25), FTPPollFrequency
		// (default 0, which turns off remote FTP polling) and SortFilesOnTimestamp (default
		// false). Later calls change nothing.
		if (workbin2 == null) {
			workbin2 = new Workbin2();
			pollQuantity = ConnectorUtil.readIntProperty(propPollEvent, 25);
			workUnitList = new ArrayList(pollQuantity);
			fileList = new ArrayList();
			boCountList = new Hashtable();
			//Read the FTPPollFrequency property
			ftpPollFrequency = ConnectorUtil.readIntProperty(propFTPPollFrequency, 0);
			//Read the SortFilesOnTimestamp property
			sortFilesOnTimestamp = ConnectorUtil.readBoolProperty(propSortFilesOnTimestamp, false);
		}
	}

	public static Workbin2 getWorkbin() {
		if (workbin2 == null) {
			createWorkbin();
		}
		return workbin2;
	}

	/**
	 * Add an unique entry into fileTable hashtable with key 'fileName'
	 * and value 'workunit'
	 */
	public static void addFile(String fileName, Workunit workunit) {

		if (fileName == null || workunit == null || fileName.equals("")) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		// An existing entry is kept, so a second add for the same name drops the new workunit.
		// notify wakes a single thread waiting on fileTable.
		if (fileTable.get(fileName) == null) {
		    
            JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + ConnectorUtil.NEWLINE + " Adding file '" + fileName + "' to the fileList");

			FileRecord fileRec = new FileRecord();
			fileRec.fileName = fileName;
			fileRec.workunit = workunit;

			synchronized (fileTable) {

				fileTable.put(fileName, fileRec);

				fileTable.notify();
			}
		}

	}

	/**
	 * Here alone fileTable's entries are deleted.
	 */
	public static void deleteFile(String fileName) {

		if (fileName == null || fileName.equals("")) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}
		if (fileTable.get(fileName) != null) {
			fileTable.remove(fileName);
		}
	}

	/**
	 * To check whether a 'fileName' is present in fileTable.
	 */
	public boolean isFileinTable(String fileName) {

		if (fileName == null || fileName.equals("")) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		boolean status = false;

		if (fileTable.get(fileName) != null) {
			status = true;
		}
		return status;

	}

	/**
	 * Return the fileRecord object associated with the file 'fileName'
	 */
	public Object getFileRecord(String fileName) {

		if (fileName == null || fileName.equals("")) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		return fileTable.get(fileName);
	}

	/**
	 * Adds a Workunit object represented by 'workunit' to work unit list.
	 */
	public void updateWorkUnitList(Workunit workunit) {
		if (workunit == null || workUnitList == null) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		synchronized (workUnitList) {
			// Producers wait here while the list holds PollQuantity units, and notifyAll in
			// removeWorkUnitfromList wakes them. An interrupt ends the wait without adding the unit.
			while (workUnitList.size() >= pollQuantity) {
				try {
					workUnitList.wait();
				} catch (InterruptedException ignored) {
					Thread.currentThread().interrupt();
					return;
				}
			}

            JavaConnectorUtil.traceWrite(3,
                    ConnectorUtil.NEWLINE + '\t' + " Workbin2 :: adding Workunit to WorkUnitList .");
            
			workUnitList.add(workunit);

		}

	}

	/**
	 * This method scans the event directories of all subscribed MOs and adds
	 * the files found there to 'fileList' while it holds fewer than
	 * 'PollQuantity' files.
	 */

	public synchronized void updateFileList()
		throws
			FTPWrapperException,
			java.io.IOException,
			FTPConnectionRefusedException, 
			CW_ArchivalFailureException {

		//Get all subscribed MOs
		Iterator moNameSet = MOManager.getAllSubscribedMOs();
		
		if (moNameSet == null) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}
		
		boolean polledFtp = false;
		
		//Ensure counter is not greater than frequency 

		if (ftpPollCounter >= ftpPollFrequency) {
			ftpPollCounter = 0;
		}	
	
		ftpPollCounter++;

		JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE + '\t'
				+ " Workbin2 :: updateFileList() :: Updating fileList for polling.");
		
		if (fileList == null) {
			throw new IllegalArgumentException(
					"INTERNAL ERROR : Invalid Inputs");
	
		}
		
		// The counter advances even when the list is already full. An FTP turn that falls on a
		// full cycle is therefore not polled and is not carried over.
		if ((fileList.size() < pollQuantity)) {
			polledFtp = updateFileListForAllMOs(moNameSet);				
		}
		
		if (polledFtp) {
			firstTimeFtpPolled = true;
		}

		//If counter has reached the frequency value
		if (ftpPollCounter == ftpPollFrequency) {
			ftpPollCounter = 0;
		}
	}
	
	public boolean updateFileListForAllMOs(Iterator moNameSet)
	throws
		FTPWrapperException,
		java.io.IOException,
		FTPConnectionRefusedException,
		CW_ArchivalFailureException {
		
		boolean polledFtp = false;
		
		if (moNameSet == null) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");
		}

		boolean polledFtpForAnyMO = false;

		while (moNameSet.hasNext()) {

			String moName = (String) moNameSet.next();

			//Get the event dir for this MO
			String scanDir = MOManager.getMOConfigValue(moName, MOManager.PROP_EVENT_DIR);

			String extEvent = MOManager.getMOConfigValue(moName, MOManager.PROP_EXT_EVENT);
			
			String dataEnc = MOManager.getMOConfigValue(moName, MOManager.PROP_DATA_ENCODING);
			
			if (moName == null || scanDir == null) {
				throw new IllegalArgumentException(
					"INTERNAL ERROR : Invalid Inputs");
			}
		
			if (scanDir.toLowerCase().startsWith("file:")) {
				scanDir = MOManager.getDirOutFromURL(scanDir);
			}

			//Get the event dir for this MO
			if (!(polledFtp = handleFTPPolling(moName, scanDir)) && !scanDir.toLowerCase().startsWith("ftp")) {
				scanDir = MOManager.getMOConfigValue(moName, MOManager.PROP_EVENT_DIR);
				if (scanDir.toLowerCase().startsWith("file:")) {
					scanDir = MOManager.getDirOutFromURL(scanDir);
				}
			}
			else {
				scanDir = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_LOCAL_EVENT_DIR);
			}
			polledFtpForAnyMO |= polledFtp;
			
			File dir = new File(scanDir);
			String[] fileNameArray = null;
			
			// When the FTP callback ran for this MO, it has already scanned the local dir and
			// queued its files. Both branches here are skipped in that case so the dir is not
			// scanned twice.
			if ((extEvent == null || extEvent.compareTo("") == 0) && !polledFtp) {
				//Create a list without file extension filter
				this.getFileListWithoutExt(scanDir, dataEnc);
			}			
			else if (new File(scanDir).isDirectory() && new File(scanDir).canRead() && !polledFtp) {
								
				JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE + " " + '\t' + " Scanning dir '"
						+ scanDir + "'");
								
				// filter the files on the event extension
				if (sortFilesOnTimestamp) {
				    // When sorting, the filter is built without the PollQuantity argument, so the
				    // staging sort sees everything it returns for this extension.
				    fileNameArray = dir.list(new JTextFileFilter(extEvent));						
				}
				else {
					fileNameArray = dir.list(new JTextFileFilter(extEvent, pollQuantity));
				}

				if (fileNameArray != null && fileNameArray.length > 0) {
							//Add these file objects to the fileList
							addFileObjectsToWBinFileList(fileNameArray, scanDir, extEvent, dataEnc, moName);
				}
			}						
		}

		// Staged files from all MOs, including those from FTP callbacks, join fileList here in one
		// batch.
		if (sortFilesOnTimestamp) {
			moveStagingFileList();
		}	
		
		return polledFtpForAnyMO;
	
	}
	
	public boolean handleFTPPolling(String moName, String scanDir)
	throws
		FTPWrapperException,
		java.io.IOException,
		FTPConnectionRefusedException,
		CW_ArchivalFailureException {
			
			if (scanDir == null) {
				throw new IllegalArgumentException(
						"INTERNAL ERROR : Invalid Inputs");
			}		
						
			if (scanDir.toLowerCase().startsWith("ftp")){
	
				// A zero frequency turns remote polling off entirely. Otherwise the first poll
				// happens on the first chance, and later polls only when the counter equals the
				// frequency.
				if (ftpPollFrequency != 0 && (!firstTimeFtpPolled || ftpPollCounter == ftpPollFrequency)) {
					//Poll this URL...
					FTPCallBack(scanDir, moName);
					return true;
				}
				JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + "\t 'FTPPollFrequency' is set to '"
						+ ftpPollFrequency
						+ "' so ignoring FTP for the poll cycle '"
						+ ftpPollCounter + "'");
				return false;
			}		
			return false;
	}
	
	public void addFileObjectsToWBinFileList(String[] fileNameArray, String scanDir, String extEvent, String dataEnc, String moName) {
		
		if (fileNameArray == null || fileList == null) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}
		
		int fileListCount = fileNameArray.length;		
		File file = null;
		
		for (int i = 0; i < fileListCount; i++) {
			file = new File(scanDir + File.separator + fileNameArray[i]);
			
			// Check whether 'fileList' contains the filename, if not
			// add it
			if (!(fileList.contains(file))) {
				
				int totalBOCnt = 0;
				
				String boStartSep = MOManager.getMOConfigValue(scanDir, extEvent,  MOManager.PROP_END_BO_DELIMITER);
										
				if (boStartSep == null || boStartSep.compareTo("") == 0) {
					boStartSep = this.boStartSeparator;
				}
				
				//Get EOL count 
				EventRecovery fRecovery = EventRecovery.getRecoveryEvent();
				int eolCnt= 0;
				
				// Each file ends one of three ways: finished files are deleted; other files are
				// queued only if they are absent from FileParser.damagedFileTable or have changed
				// since; and a queued file must also be a readable, writable regular file.
				try {
					// Get latest processed BO seq number from Binary File
					int latestBOSeqNo = fRecovery.getLatestBOSeqFromLog(file.getAbsolutePath());
										
					String mode = MOManager.getMOConfigValue(moName, MOManager.PROP_DATA_PROCESSING_MODE);
					
					// An absent or empty mode, or "Text" in any case, counts BOs as text using the
					// delimiter. Any other mode uses the binary counter. Only the text branch
					// records the logged sequence number in the recovery table here.
					if ((mode == null) || (mode.equals("")) || ("Text".equalsIgnoreCase(mode))) {

						fRecovery.updateRecoveryTable(file.getAbsolutePath(), latestBOSeqNo);
	
						eolCnt = getEOLCnt(boStartSep);
						
						totalBOCnt = FileParser.getTotalBos(file.getAbsolutePath(), dataEnc, boStartSep, eolCnt);
					}
					else {
						
						String fixedBOSize = MOManager.getMOConfigValue(moName, MOManager.PROP_FIXED_BO_SIZE);
						String eofDelimiter = MOManager.getMOConfigValue(moName, MOManager.PROP_END_OF_FILE_DELIMITER);
						String endBOMarker = MOManager.getMOConfigValue(moName, MOManager.PROP_END_BO_DELIMITER);
						
						int bosize = -1;
						
						// bosize stays -1 when FixedBOSize is unset. A non-numeric value throws
						// NumberFormatException, which the IOException handler below does not
						// catch, so it leaves this method.
						if (fixedBOSize != null && !fixedBOSize.equals("")) {
							bosize = Integer.parseInt(fixedBOSize);
						}
						
						totalBOCnt = FileParser.getTotalBOForBinaryFile(file.getAbsolutePath(), bosize, endBOMarker, eofDelimiter);
					}
					
					// Add the file if and only if It was not in the lst
					// of damaged Files or, If it was only when the file was modified.
					if ((totalBOCnt) == (latestBOSeqNo + 1)) {
						// Reached when the BO count equals the last logged sequence number plus
						// one. For example, 5 BOs with last sequence 4 means every BO was
						// processed, so the file is deleted instead of queued.
						JavaConnectorUtil.traceWrite(3,
								ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: "
						         + "UpdateFileList(() :: Total No. of BOs in the file equals Latest seq No. in Event Log."
						         + " Meaning, all BOs in the file '" + file.getAbsolutePath() + "' are processed in last poll. So deleting this file '"
						         + file.getAbsolutePath() + "' from eventDir." );
						
						file.delete();						
					}
					else if ((!(FileParser.damagedFileTable.containsKey(file.getAbsolutePath()))) || (FileParser.fileHasBeenModified(file, boStartSep))) {
						
						// If all of above verifications are ok, add the file to the fileList.
						if (file.isFile() && file.canWrite()  && file.canRead()) {	

                            JavaConnectorUtil.traceWrite(5,
                                ConnectorUtil.NEWLINE
                                        + '\t'
									+ " Workbin2 :: updateFileList() :: "
									+ "Adding file '"
									+ file.getAbsolutePath()
									+ "' to the fileList ");
							
							/*
							 * FileList sorted on timestamp
							 * We do this based on the SortFilesOnTimestamp property
							 * and if it is not true we just add the file
							 * object to the end of the fileList
							 */
							if (sortFilesOnTimestamp) {
								addToStagingFileList(file);
							}
							else {
								fileList.add(file);
							}
							
							// Keep count of total to create for the number of BO's the file.
							UpdateTotalBOCnt(file.getAbsolutePath(), totalBOCnt);

						}
						else {

                            JavaConnectorUtil.traceWrite(5,
                                ConnectorUtil.NEWLINE
									+ '\t'
									+ " Workbin2 :: updateFileList() :: "
									+ "Unable to add file '"
									+ file.getAbsolutePath()
									+ "' to the file List. Check file permission.");

						}
					}
				}
				catch (java.io.IOException excep) {
					// A read failure skips only this file, and the loop goes on with the rest.
					String[] inserts = { excep.toString(), excep.getMessage()};
					generateAndLogMsg(
	                        108001,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							inserts);												
				}
			}
		}
	}
		
	/** This method returns the File object 'currently' being
	 *  processed by CW.
	 */
	public File getFileFromList(int indx)
	{
		File file = null;
		try {
			// Out-of-range indexes, negative ones included, return null instead of throwing.
			if (fileList.size() > 0 && (indx < fileList.size()))
			{
                JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + ConnectorUtil.NEWLINE + " Getting file from fileList");
				file = (File) fileList.get(indx);
			}
		}
		catch (Exception inde) {
		}
		return file;
	}

	/**
	 * Clears 'fileList' when 'fileName' is its last File Object.
	 */
	public void removeFileFromList(String fileName)
	{
		if (fileList == null) {

			throw new IllegalArgumentException(
					"INTERNAL ERROR : Invalid Inputs");

		}
		File file = null;
		String str = null;

		if (fileList.size() > 0) {
			file = (File) fileList.get(fileList.size() - 1);
			str = file.getAbsolutePath();
			// The whole list is cleared only when the given name exactly equals the absolute path
			// of the last entry. Any other name leaves the list untouched. fileIndex is reset so
			// reading restarts at index 0. A null name with a non-empty list throws
			// NullPointerException.
			if (str.compareTo(fileName) == 0) {

                JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE + '\t'
						+ " Workbin2 :: removeFileFromList() :: clearing fileList.");

                fileList.clear();
				FileParser.fileIndex = 0;

			}

		}
	}

	/**
	 * Returns the first Workunit object of the work unit list, or null.
	 */
	public Workunit getFormattedWorkUnit() {
		if (workUnitList == null) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		Workunit workunit = null;

		synchronized (workUnitList) {
			if (workUnitList.size() > 0) {
				// Peeks only. The unit stays at the head until removeWorkUnitfromList is called.
				workunit = (Workunit) workUnitList.get(0);

			}
		}
		return workunit;
	}

	/**
	 * Removes the first Workunit object of the work unit list.
	 */
	public static void removeWorkUnitfromList() {
		if (workUnitList == null) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		synchronized (workUnitList) {

            JavaConnectorUtil.traceWrite(4,
                ConnectorUtil.NEWLINE
					+ '\t'
					+ " Workbin2 :: removeWorkUnitfromList() :: removing archived Workunit from"
					+ " workUnitList.");

			// Throws IndexOutOfBoundsException on an empty list. The removed unit's payload fields
			// are cleared before blocked producers are woken.
			Workunit workunit = (Workunit) workUnitList.remove(0);
			
			workunit.bo = null;
			workunit.boString = null;
			workunit.arrBOBytes = null;
			workunit = null;
			workUnitList.notifyAll();

		}
	}

	/**
	 * Stores the BO count value for filename 'fileName' if none is stored yet.
	 */
	public static void UpdateTotalBOCnt(String fileName, int boCount) {

		if (fileName == null || boCountList == null) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		if (!(boCountList.containsKey(fileName))) {

            JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + ConnectorUtil.NEWLINE + " Updating boCountList");

			Integer cnt = new Integer(boCount);

			boCountList.put(fileName, cnt);

		}

	}

	/**
	 * Return the BO count value associated with filename 'fileName'
	 */
	public static int getBOCount(String fileName) {

		if (fileName == null || boCountList == null) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		// An unknown file gives 0, the same as a stored count of 0.
		int total = 0;

		Object obj = boCountList.get(fileName);

		if (obj != null) {
			total = ((Integer) (obj)).intValue();

		}
		return total;
	}

	/** 
	 * This method adds the files without an extension in the eventDir to the fileList
	 * 
	 * @param eventDir the eventDir to get the files from
	 */
	
	private void getFileListWithoutExt(String eventDir, String dataEnc) {
        String[] filenames = null;
        /**
         * get the Files in directory
         */
        File file = new File(eventDir);

    	FilenameFilter filter = ConnectorUtil.createFileNameFilter(null);
    	
    	filenames = file.list(filter);

    	if (filenames != null && filenames.length > 0) {
    		int fileListCount = filenames.length;	
    		File pollFile = null;
    		int index;		
    		String boStartSep = MOManager.getMOConfigValue(eventDir, "", MOManager.PROP_END_BO_DELIMITER);
			
			if (boStartSep == null || boStartSep.compareTo("") == 0) {
				boStartSep = this.boStartSeparator;
			}
												
			int eolCnt = getEOLCnt(boStartSep);
			for (int i = 0; i < fileListCount; i++) {
				pollFile = new File(eventDir + File.separator + filenames[i]);
				// A negative index means the name has no '.' at all. Only such files are taken
				// here.
				index = filenames[i].indexOf(".");
				// Check whether 'fileList' contains the filename, if not
				// add it
				
				if (!(fileList.contains(pollFile)) && index < 0) {
					
					EventRecovery fRecovery = EventRecovery.getRecoveryEvent();
									
					try {
						// Get latest processed BO seq number from Binary File
						int latestBOSeqNo = fRecovery.getLatestBOSeqFromLog(pollFile.getAbsolutePath());
						
						fRecovery.updateRecoveryTable(pollFile.getAbsolutePath(), latestBOSeqNo);
						
						// Get total BO count from file parser.
						int totalBOCnt = FileParser.getTotalBos(pollFile.getAbsolutePath(), dataEnc, boStartSep, eolCnt);
						
						String mode = MOManager.getMOConfigValue(eventDir, "", MOManager.PROP_DATA_PROCESSING_MODE);
						
						if ((mode == null) || (mode.equals("")) || ("Text".equalsIgnoreCase(mode))) {
		
							totalBOCnt = FileParser.getTotalBos(pollFile.getAbsolutePath(), dataEnc, boStartSep, eolCnt);
						}
						else {	
							
							String fixedBOSize = MOManager.getMOConfigValue(eventDir, "", MOManager.PROP_FIXED_BO_SIZE);
							String eofDelimiter = MOManager.getMOConfigValue(eventDir, "", MOManager.PROP_END_OF_FILE_DELIMITER);
							String endBOMarker = MOManager.getMOConfigValue(eventDir, "", MOManager.PROP_END_BO_DELIMITER);
							
							int bosize = -1;
							
							if (fixedBOSize != null && !fixedBOSize.equals("")) {
								bosize = Integer.parseInt(fixedBOSize);
							}
							
							totalBOCnt = FileParser.getTotalBOForBinaryFile(pollFile.getAbsolutePath(), bosize, endBOMarker, eofDelimiter);								
						}
												
						// Add the file if and only if It was not in the lst
						// of damaged Files or, If it was only when the file was modified.
						if ((totalBOCnt )==(latestBOSeqNo+1)) {
							JavaConnectorUtil.traceWrite(3,
									ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: "
							         + "UpdateFileList(() :: Total No. of BOs in the file equals Latest seq No. in Event Log."
							         + " Meaning, all BOs in the file '" + pollFile.getAbsolutePath() + "' are processed in last poll. So deleting this file '"
									 + pollFile.getAbsolutePath() + "' from eventDir." );
							
							pollFile.delete();						
						}
						else if ((!(FileParser.damagedFileTable.containsKey(pollFile.getAbsolutePath()))) || (FileParser.fileHasBeenModified(pollFile, boStartSep))) {
						
							// If all of above verifications are ok, add the file to the fileList.
							if (pollFile.isFile() && pollFile.canWrite() && pollFile.canRead()) {
	
	                            JavaConnectorUtil.traceWrite(5,
										 ConnectorUtil.NEWLINE
											+ '\t'
											+ " Workbin2 :: updateFileList() :: "
											+ "Adding file '"
											+ pollFile.getAbsolutePath()
											+ "' to the fileList ");	
									
									/*
									 * FileList sorted on timestamp
									 * We do this based on the SortFilesOnTimestamp property
									 * and if it is not true we just add the file
									 * object to the end of the fileList
									 */
									if (sortFilesOnTimestamp) {
										addToStagingFileList(pollFile);
									}
									else {
										fileList.add(pollFile);
									}
												
								UpdateTotalBOCnt(pollFile.getAbsolutePath(), totalBOCnt);
		
								}
								else {
		
		                            JavaConnectorUtil.traceWrite(5,
		                                ConnectorUtil.NEWLINE
												+ '\t'
												+ " Workbin2 :: updateFileList() :: "
												+ "Unable to add file '"
												+ pollFile.getAbsolutePath()
												+ "' to the file List. Check file permission.");
		
								}
						}
					}				
					catch (java.io.IOException excep) {
						String[] inserts = { excep.toString(), excep.getMessage()};
						generateAndLogMsg(
	                        108001,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								inserts);												
					}
					}
				}
			}
		return;
		}
	/**
	 * Remove the Count of BOs for processing of given file
	 */
	public static void removeBOCount(String fileName) {

		if (fileName == null || boCountList == null) {

			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}
		boCountList.remove(fileName);
	}

	public static int getEOLCnt(String BOStartSeparator)
	{
		
		if (BOStartSeparator == null ) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");

		}

		int total_EOL = 0;
		String str = null;
		String temp = null;
		
		try {
			// The delimiter property holds the marker followed by ';'-separated options, each
			// trimmed. Every option equal to EOL in any case adds one: "<EndBO:;EOL;EOL" gives 2,
			// and a lone "<EndBO:" gives 0. If the marker itself is NONE, each option is logged as
			// 108002 and ignored. Any other option is logged as invalid (108003).
			StringTokenizer st = new StringTokenizer(BOStartSeparator, boDelimSeparator);

			int total_tokens = st.countTokens();
			if (total_tokens >= 1) {
				str = st.nextToken().trim();
				temp = str;
				while (st.hasMoreTokens()) {
					str = st.nextToken().trim();
					if (temp.compareToIgnoreCase("NONE") == 0) {
						
						String[] inserts = { temp.toUpperCase()};
						generateAndLogMsg(
		                        108002,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								inserts);		
															
						continue;
					}
					if (str.compareToIgnoreCase("EOL") == 0) {
						total_EOL++;
						continue;
					}

		    		/**
					 * Invalid Property Configuration
					 */
					String[] inserts = { temp, str, };
					generateAndLogMsg(
	                        108003,
							4,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							inserts);								
				}
			}
		}
		catch (NoSuchElementException noelExcep) {
    		/**
			 * Invalid Property Configuration
			 */
			String[] inserts = { temp, str, };
			generateAndLogMsg(
                    108004,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					inserts);				
		}

		return total_EOL;
	}

	private synchronized void FTPCallBack(String FTPservername, String moName) throws FTPWrapperException,
		java.io.IOException, FTPConnectionRefusedException, CW_ArchivalFailureException {
		
		String fileListingFormat;
		
		String ftpOSPlatform = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_OS_PLATFORM);

		FTPWrapper ftpwrapper = null;

		String keepConnectionOpenProp = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
		
		try {
			// The pool is used when KeepConnectionOpen is absent or is "true" in any case. Only
			// another explicit value gets a fresh, unpooled wrapper.
			if (keepConnectionOpenProp != null && 
				     keepConnectionOpenProp.compareToIgnoreCase("true") != 0) {
					ftpwrapper = new FTPWrapper(moName, FTPservername);
				}
				else {
					FTPConnectionPool pool = FTPConnectionPool.getConnectionPool(FTPservername, moName);
					// This key must match the one passed to removeConnection in the handlers
					// below.
					String objId = getWorkbin().getConnectionString(FTPservername, moName);
					ftpwrapper = pool.getConnection(objId, FTPservername, moName);	
				}
			initialiseFTPServer(ftpwrapper, moName);
		}
		catch (FTPWrapperException ftpExcep) {
		String[] inserts = { "FTPWrapperException in Workbin2.FTPCallback()\n" + ftpExcep.toString()};
		generateAndLogMsg(
	                    101010,
			        	6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						inserts);	
		}
		
		//The complete event folder name
		String eventDir = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_LOCAL_EVENT_DIR);

		String fileMask = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_EVENT_FILE_MASK);
		
		String ext = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_RENAME_EXT);
		
		String archiveDir = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_ARCHIVE_DIR);
		
		String extEvent = MOManager.getMOConfigValue(moName, MOManager.PROP_EXT_EVENT);
		
		String dataEnc = MOManager.getMOConfigValue(moName, MOManager.PROP_DATA_ENCODING);
		
		ArrayList ftpFileArrayList = null;

		fileListingFormat = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_FILE_LISTING_FORMAT);
		
		try {
			if (ftpwrapper == null) {
				// No wrapper could be obtained, so the remote step is skipped for this cycle.
			}
			else if (fileMask != null && !fileMask.equals("")) {

				/**
				 * Get a list of files from the wrapper based on the filemask
				 */
				if (ftpOSPlatform != null && ftpOSPlatform.compareToIgnoreCase("MVS") == 0) {

					ftpFileArrayList = ftpwrapper.remoteGetMaskForMVS(moName, fileMask, ext, eventDir);

				}
				else {

					ftpFileArrayList = ftpwrapper.remoteGetMask(moName, fileMask, ext, eventDir, fileListingFormat);

				}	

			}
			else {
		
				/**
				 * Get a list of files from the wrapper based on the file
				 * extension/suffix
				 */

				ftpFileArrayList = ftpwrapper.remoteGetExt(moName, extEvent, eventDir, fileListingFormat);


			}
		}
		catch (FTPConnectionClosedException ftpConEx) {
		String[] inserts = { "FTPConnectionClosedException in Workbin2.FTPCallback()\n" + ftpConEx.toString()};
		generateAndLogMsg(
	                    101010,
	        	6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				inserts);							
		// A closed connection is dropped from the pool under the same key, so the next poll opens
		// a new one. The local scan below still runs.
		FTPConnectionPool pool = FTPConnectionPool.getConnectionPool(FTPservername, moName);
		String objId = getWorkbin().getConnectionString(FTPservername, moName);
		pool.removeConnection(objId);
		}
		catch (FTPConnectionRefusedException ftpConRfEx) {
		String[] inserts = { "FTPConnectionRefusedException in Workbin2.FTPCallback()\n" + ftpConRfEx.toString()};
		generateAndLogMsg(
	                    101010,
	        	6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				inserts);	
		}
		catch (FTPWrapperException ftpExcep) {
		String[] inserts = { "FTPWrapperException in Workbin2.FTPCallback()\n" + ftpExcep.toString()};
		generateAndLogMsg(
	                    101010,
	        	6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				inserts);	
		}

		if (ftpFileArrayList != null && ftpFileArrayList.size() > 0) {
			try {
				// Renaming is attempted only when the listing returned names. A false result is
				// traced, not raised.
				if (!ftpwrapper.remoteRename(moName, ftpFileArrayList, ext, archiveDir)) {

					JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE
							+ '\t' + " @@@@ INFO :: Workbin2 :: Renaming and/or Deleting of all remote files was not successful !");

				}
			}
				catch (FTPConnectionClosedException ftpConEx) {
			String[] inserts = { "FTPConnectionClosedException in Workbin2.FTPCallback()\n" + ftpConEx.toString()};
			generateAndLogMsg(
		                    101010,
		        	6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					inserts);			
			FTPConnectionPool pool = FTPConnectionPool.getConnectionPool(FTPservername, moName);
			String objId = getWorkbin().getConnectionString(FTPservername, moName);
			pool.removeConnection(objId);
			}
			catch (FTPConnectionRefusedException ftpConRfEx) {
				String[] inserts = { "FTPConnectionRefusedException in Workbin2.FTPCallback()\n" + ftpConRfEx.toString()};
				generateAndLogMsg(
			                    101010,
			        	6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						inserts);					
			}
			catch (FTPWrapperException ftpExcep) {
				String[] inserts = { "FTPWrapperException in Workbin2.FTPCallback()\n" + ftpExcep.toString()};
				generateAndLogMsg(
			                    101010,
			        	6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						inserts);	
			}
		}
		// The local event dir is scanned on every callback, even after a failed remote step, so
		// files left from earlier cycles are still queued. If no local event dir is set, the
		// callback fails with message 108006.
		if (eventDir != null && eventDir != "") {
			File dir = new File(eventDir);

			String[] fileNameArray = null;
		
			// The dir must also be writable. Otherwise nothing is queued and no error is raised.
			if (dir.isDirectory() && dir.canRead() && dir.canWrite()) {
								
                JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE
						+ '\t'
						+ " Scanning dir '"
                        + eventDir + "'");
					
					
				// get a list of files in local directory
				fileNameArray = dir.list();
									
				// filter the files on the file mask or the extension
				if (fileMask != null && fileMask.compareTo("") != 0) {
					ftpFileArrayList = this.getFileListWithFileMask(eventDir, fileNameArray, fileMask);
				}
				else if (extEvent != null && extEvent.compareTo("") != 0) {
					ftpFileArrayList = this.getFileListWithExt(eventDir, fileNameArray, extEvent);
				}
				else {				
					ftpFileArrayList = this.getFileListWithoutExt(eventDir, fileNameArray);
				}

				// add file names to the 'fileList' object which is
				// having the info of
				// files to be processed.
				if (ftpFileArrayList != null && ftpFileArrayList.size() > 0) {
					addFilesToList(ftpFileArrayList, eventDir, extEvent, dataEnc);
				}
			}
		}
		else {

		     String[] inserts = { moName };
    	     String msg = generateMsg (108006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);	
			throw new FTPWrapperException(msg);
		}	
	}
	
	/** 
	 * This method returns the names of the readable and writable files
	 * without an extension in the eventDir
	 * 
	 * @param eventDir the eventDir to get the files from
	 */
	
	private ArrayList getFileListWithoutExt(String eventDir, String[] list) {
		
		// This local list shadows the static fileList, so the shared queue is not touched here.
		// Returns null when the listing is null.
		ArrayList fileList = null;
    	if (list != null) {
					
			fileList = new ArrayList();
			
			for (int i = 0; i < list.length; i++) {
			   
				File filter = new File (eventDir + File.separator + list[i]);
								
				// Names with a '.' anywhere, such as "a.b" or ".x", are excluded.
				if ((filter.isFile() && filter.canRead() && filter.canWrite())
					&& (list[i].indexOf(".") < 0) && !(fileList.contains(list[i]))) {				
					fileList.add(list[i]);
                    JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE
							+ '\t'
							+ " @@@@ INFO :: Adding remoteFile "
							+ "' " + list[i]
							+ " ' to fileList for Polling ");
				}				
			}
		}	
		return fileList;
	}
	
	/** 
	 * This method returns the names of the readable and writable files
	 * ending with 'ext' in the eventDir
	 * 
	 * @param eventDir the eventDir to get the files from
	 */
	private ArrayList getFileListWithExt(String eventDir, String[] list, String ext) {
		
		ArrayList fileList = null;
		if (list != null) {
					
			fileList = new ArrayList();
			
			for (int i = 0; i < list.length; i++) {
			   
				File filter = new File (eventDir + File.separator + list[i]);
								
				// This is a plain, case-sensitive suffix match. ext ".in" takes "a.in", and "in"
				// would also take "main".
				if ((filter.isFile() && filter.canRead() && filter.canWrite())
					&& (list[i].endsWith(ext)) && !(fileList.contains(list[i]))) {				
					fileList.add(list[i]);
                    JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE
							+ '\t'
							+ " @@@@ INFO :: Adding remoteFile "
							+ "' " + list[i]
							+ " ' to fileList for Polling ");
				}				
			}
		}	
		return fileList;
	}		
	
	/**
	  * This method initialises the FTPWrapper instance. If the user name &
	  * password are empty in the wrapper they are read from the config
	  * parameters of the MO.
	  */
	public void initialiseFTPServer(FTPWrapper ftpwrapper, String moName) throws FTPWrapperException {
		
		if (ftpwrapper == null) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");
		}

		// Values already set on the wrapper win, and config fills only null or empty ones. The
		// password is masked in the trace.
		if (ftpwrapper.getFTPUserId() == null || ftpwrapper.getFTPUserId().compareTo("") == 0) {
			String ftpUserId = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_USER_ID);
			ftpwrapper.setFTPUserId(ftpUserId);
		}
		
		if (ftpwrapper.getFTPPassword() == null || ftpwrapper.getFTPPassword().compareTo("") == 0) {
			String ftpPassword = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_PASSWORD);
			ftpwrapper.setFTPPassword(ftpPassword);
		}

        JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE
				+ '\t'
				+ " @@@@ INFO :: Workbin2 :: FTP Server Name = '"
				+ ftpwrapper.getFTPServer()
				+ "'"
				+ ConnectorUtil.NEWLINE
				+ '\t'
				+ " @@@@ INFO :: Workbin2 :: FTP Port = '"
				+ ftpwrapper.getFTPPort()
				+ "'"
				+ ConnectorUtil.NEWLINE
				+ '\t'
				+ " @@@@ INFO :: Workbin2 :: FTP User Id = '"
				+ ftpwrapper.getFTPUserId()
				+ "'"
				+ ConnectorUtil.NEWLINE
				+ '\t'
				+ " @@@@ INFO :: Workbin2 :: FTP Password = '"
				+ "********" + "'");

	}
		
	private void addFilesToList(ArrayList ftpFileArrayList, String eventDir, String ext, String dataEnc) {

		int totList = ftpFileArrayList.size();

		File pollFile = null;

		for (int i = 0; i < totList; i++) {

			pollFile = new File(eventDir + File.separator + ftpFileArrayList.get(i));
			
			// Check whether 'fileList' contains the filename, if not
			// add it
			
			if (!(fileList.contains(pollFile))) {
				
				// belongsToWhichList returns a number. For 1 the extension is the config key;
				// otherwise the file mask for the dir is looked up.
				int moName = MOManager.belongsToWhichList(eventDir); 
				
				String fileMask = null;
				if (moName == 1) {
					fileMask = ext;
				}
				else {
					fileMask = MOManager.getFileMask(eventDir);
				}
				
				String boStartSep = MOManager.getMOConfigValue(eventDir, fileMask,  MOManager.PROP_END_BO_DELIMITER, moName);
				
				if (boStartSep == null || boStartSep.compareTo("") == 0) {
					boStartSep = this.boStartSeparator;
				}
				
				EventRecovery fRecovery = EventRecovery.getRecoveryEvent();
								
				try {
					// Get latest processed BO seq number from Binary File
					int latestBOSeqNo = fRecovery.getLatestBOSeqFromLog(pollFile.getAbsolutePath());
					
					fRecovery.updateRecoveryTable(pollFile.getAbsolutePath(), latestBOSeqNo);
					
					// Files fetched by FTP are counted as binary when the data processing mode is
					// set and not Text.
					int eolCnt = getEOLCnt(boStartSep);
					
					// Get total BO count from file parser.
					int totalBOCnt;
					String mode = MOManager.getMOConfigValue(eventDir, fileMask, MOManager.PROP_DATA_PROCESSING_MODE, moName);
					if ((mode == null) || (mode.equals("")) || ("Text".equalsIgnoreCase(mode))) {
						totalBOCnt = FileParser.getTotalBos(pollFile.getAbsolutePath(), dataEnc, boStartSep, eolCnt);	
					}
					else {
						String fixedBOSize = MOManager.getMOConfigValue(eventDir, fileMask, MOManager.PROP_FIXED_BO_SIZE, moName);
						int bosize = -1;
						if (fixedBOSize != null && !fixedBOSize.equals("")) {
							bosize = Integer.parseInt(fixedBOSize);
						}
						String eofDelimiter = MOManager.getMOConfigValue(eventDir, fileMask, MOManager.PROP_END_OF_FILE_DELIMITER, moName);
						String endBOMarker = MOManager.getMOConfigValue(eventDir, fileMask, MOManager.PROP_END_BO_DELIMITER, moName);
						totalBOCnt = FileParser.getTotalBOForBinaryFile(pollFile.getAbsolutePath(), bosize, endBOMarker, eofDelimiter);
					}
					
					// Add the file if and only if It was not in the lst
					// of damaged Files or, If it was only when the file was modified.
					if ((totalBOCnt) == (latestBOSeqNo + 1)) {
						JavaConnectorUtil.traceWrite(3,
								ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: "
						         + "UpdateFileList(() :: Total No. of BOs in the file equals Latest seq No. in Event Log."
						         + " Meaning, all BOs in the file '" + pollFile.getAbsolutePath() + "' are processed in last poll. So deleting this file '"
								 + pollFile.getAbsolutePath() + "' from eventDir." );
						
						pollFile.delete();
					}
					else if ((!(FileParser.damagedFileTable.containsKey(pollFile.getAbsolutePath()))) || (FileParser.fileHasBeenModified(pollFile, boStartSep))) {
						
						// If all of above verifications are ok, add the file to the fileList.
						if (pollFile.isFile() && pollFile.canWrite() && pollFile.canRead()) {

                            JavaConnectorUtil.traceWrite(5,
                                ConnectorUtil.NEWLINE
										+ '\t'
										+ " Workbin2 :: updateFileList() :: "
										+ "Adding file '"
										+ pollFile.getAbsolutePath()
										+ "' to the fileList ");	
								
								/*
								 * FileList sorted on timestamp
								 * We do this based on the SortFilesOnTimestamp property
								 * and if it is not true we just add the file
								 * object to the end of the fileList
								 */
								if (sortFilesOnTimestamp) {
									addToStagingFileList(pollFile);
								}
								else {
									fileList.add(pollFile);
								}
							
							UpdateTotalBOCnt(pollFile.getAbsolutePath(), totalBOCnt);
	
							}
							else {

                                JavaConnectorUtil.traceWrite(5,
                                    ConnectorUtil.NEWLINE
										+ '\t'
										+ " Workbin2 :: updateFileList() :: "
										+ "Unable to add file '"
										+ pollFile.getAbsolutePath()
										+ "' to the file List. Check file permission.");
	
							}
					}
				}				
				catch (java.io.IOException excep) {
					String[] inserts = { excep.toString(), excep.getMessage()};
					// Read failures here log 108005 at severity 4 and skip only this file.
					generateAndLogMsg(
	                    108005,
						4,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						inserts);												
				}
				}
			}
		}
	
	/** 
	 * This method returns the names of the readable and writable files
	 * matching 'mask' in the eventDir
	 * 
	 * @param eventDir the eventDir to get the files from
	 */
	private ArrayList getFileListWithFileMask(String eventDir, String[] fileList, String mask) {
		
		ArrayList fileArr = new ArrayList();
		String startMask = null;
		String endMask = null;
		
    	// A mask ending in '*' becomes a prefix made of everything before the last '*'. "ORD*"
    	// matches "ORD1.txt", and "A*B*" needs the literal prefix "A*B". Other masks go through
    	// FTPWrapper.getMaskValue and become a suffix match. A null mask throws
    	// NullPointerException, so the caller passes only non-empty masks.
    	if(mask.endsWith(this.ASTERIX)) {
    		startMask = mask.substring(0, mask.lastIndexOf(this.ASTERIX));
    	}
    	else { 
    		endMask = FTPWrapper.getMaskValue(mask);
    	}
    	
		if (fileList != null) {
			
			for (int i = 0; i < fileList.length; i++) {
			   
				File filter = new File (eventDir + File.separator + fileList[i]);
								
				if ((filter.isFile() && filter.canRead() && filter.canWrite())
					&& (((endMask != null && fileList[i].endsWith(endMask)) || (startMask != null && fileList[i].startsWith(startMask))) && 
						!(fileArr.contains(fileList[i])))) {				
					fileArr.add(fileList[i]);
                    JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE
							+ '\t'
							+ " @@@@ INFO :: Adding remoteFile "
							+ "' " + fileList[i]
							+ "' to fileList for Polling ");
				}				
			}
		}	
		return fileArr;
	}

	public static String generateMsg(int id, int severity,
			int bundleType, String[] args) {

			Vector argList = new Vector();
			
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					// Each argument is appended to "", so a null becomes the text "null" instead
					// of failing.
					argList.addElement(args[i] + "");
				}
			}
			return JavaConnectorUtil.generateMsg(id, severity, bundleType, argList.size(), argList);
			
	}
	    
	public static String generateAndLogMsg(int id, int severity,
			int bundleType, String[] args) {

			String msg = generateMsg(id, severity, bundleType, args);
			// Nothing is logged when no message could be generated, and the null is still
			// returned.
			if (msg != null) {								
                JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "\t" + msg, severity);						
			}
			
			return msg;
	}	
	
	public String getConnectionString(String ftpUrl, String moName) throws FTPWrapperException {
		
		if (ftpUrl == null || ftpUrl.equals("") ) {
			throw new IllegalArgumentException(
				"INTERNAL ERROR : Invalid Inputs");
		}
		
		String[] connString = new String[5];
		
		MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_OS_PLATFORM);
		
		String[] ftpURLArray = null;

		/**
		 * Parse the URL; index 0 holds the FTP User Id and index 1 the FTP Password.
		 */		
		if (ftpUrl.indexOf("@") == -1) {
					ftpURLArray = FTPWrapper.parseURLWithoutAtTheRate(ftpUrl, moName);	
		}
		else {
			ftpURLArray = FTPWrapper.parseURLWithAtTheRate(ftpUrl, moName);	
		}
		
		/**
		 * The user name is not specified in the URL and has
		 * to be taken from Config Parameters
		 */
		if (ftpURLArray[0] == null || ftpURLArray[0].compareTo("") == 0) {	
			String ftpUserId = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_USER_ID);
			ftpURLArray[0] = ftpUserId;
		}
		
		/**
		 * The password is not specified in the URL and have to be taken
		 * from Config Parameters
		 */
		if (ftpURLArray[1] == null || ftpURLArray[1].compareTo("") == 0) {
			String ftpPassword = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_PASSWORD);
			ftpURLArray[1] = ftpPassword;
		}
		
		// The pool key is fields 0, 1, 2 and 4 joined with '$', leaving out field 3.
		// {"u","p","s","t","21"} gives "u$p$s$21". Because the password is part of the key, a
		// changed password maps to a different pooled connection. Null fields appear as "null".
		// The parsed array needs at least five entries.
		String connectionString = ftpURLArray[0]; //User Id
		
		// Join elements 1 and 2 and then element 4 with '$'
		for(int i=1; i<3; i++) {
			connectionString = connectionString + "$" + ftpURLArray[i];
		}
		
		connectionString = connectionString + "$" + ftpURLArray[4];
		
		return connectionString;
	}
	
	/**
	 * Inserts 'file' into the staging list, ordered by ascending last modified time.
	 */
	private static void addToStagingFileList (File file) {
		
		File stagingFile = null;

		// A file already queued or staged is ignored, so repeated scans don't duplicate it.
		if ((fileList.contains(file)) || (stagingFileList.contains(file))) {
			return;
		}
		
		if (stagingFileList.size() == 0) {
			stagingFileList.add(file);
		}
		else {
			
			// Inserts before the first staged file whose lastModified is equal or later, keeping
			// ascending order. Staged [10, 20, 30] plus a new 20 gives [10, 20(new), 20, 30].
			int j = 0;
			for (; j<stagingFileList.size(); j++) {
				stagingFile = (File) stagingFileList.get(j);
				if (stagingFile.lastModified() >= file.lastModified()) {
					break;
				}
			}
			stagingFileList.add(j, file);
		}
	}
	
	private static void moveStagingFileList () {
		
		// Staged files are appended after whatever fileList already holds. Timestamp order
		// therefore holds only within one cycle's batch.
		for (int i=0; i<stagingFileList.size(); i++) {
			fileList.add(stagingFileList.get(i));

		}
		stagingFileList.clear();
	}

	
}
