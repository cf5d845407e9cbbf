/*
 * Keeps the shared working state of a file-polling connector: a list of event files waiting to be
 * parsed, a bounded queue of work units, a table of file records and a count of BOs for each file.
 * updateFileList drives each poll. It advances an FTP cycle counter and, while fileList holds
 * fewer than pollQuantity files, scans every subscribed MO's event directory, first downloading
 * from an FTP server into a local directory on FTP cycles. Each new file's BO count is compared
 * with the last sequence number EventRecovery logged for it, and the file is then queued at the
 * front or back, staged for sorting, deleted or skipped. Work units enter through
 * updateWorkUnitList, which blocks while the queue is full, and leave through
 * removeWorkUnitfromList, which frees a slot and wakes waiting producers. createWorkbin, called
 * directly or through getWorkbin, must run before the static lists are used, because they start
 * out null.
 */
package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.jtext.exception.CW_ArchivalFailureException;
import com.valredor.connectors.jtext.ftp.FTPConnectionPool;
import com.valredor.connectors.jtext.ftp.FTPWrapper;
import com.valredor.connectors.jtext.ftp.exception.FTPConnectionRefusedException;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.function.UnaryOperator;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

/**
 * Nearly all state is static. The single instance from getWorkbin matters mainly because
 * updateFileList and FTPCallBack are synchronized on it, which orders those two against each other
 * but not against the static methods.
 */
public class Workbin2 
{

	public static final String COPYRIGHT = 	"(C) Copyright IBM Corporation 2003.";
	/**
	 * Holds at most one record per file name; writes through addFile and setFileRecord notify one
	 * thread waiting on this table's monitor.
	 */
	static private Hashtable fileTable = new Hashtable(); //key = file name, value = a FileRecord object
	private static Workbin2 workbin2 = null; 
	/**
	 * Holds File entries in the order they are to be parsed. Consumers read them by index through
	 * getFileFromList, and removeFileFromList drops the whole list once its last entry is
	 * finished.
	 */
	public static ArrayList fileList = null;
	/**
	 * Holds files back while a sort option is on; moveStagingFileList appends them to fileList in
	 * sorted order after each scan and then empties this list.
	 */
	public static ArrayList stagingFileList = new ArrayList();
	/**
	 * Its capacity is pollQuantity: producers block in updateWorkUnitList while it is full, and
	 * the head is removed through removeWorkUnitfromList.
	 */
	protected static ArrayList workUnitList; //workunits waiting to be processed
	protected	FileParser fParser;
	/**
	 * Read from the PollQuantity property, with a default of 25. It caps the work-unit queue, and
	 * it also decides whether a poll scans directories at all, because scanning happens only while
	 * fileList is shorter than this.
	 */
	private static int pollQuantity = 0; //how many workunits to store in memory
	/**
	 * Keyed by absolute file path. The first count stored for a path is kept until removeBOCount,
	 * or the damaged-file purge in updateFileList, drops it.
	 */
	private static Hashtable boCountList = null; //key= filename, value = number of BOs in that file
	private static String propPollEvent = "PollQuantity";
	/**
	 * Splits a configured end-of-BO delimiter string into tokens in getEOLCnt, as in EOL;NONE;EOL.
	 */
	private static final String boDelimSeparator = ";";
	/**
	 * End-of-BO delimiter used whenever an MO has no delimiter configured or an empty one.
	 */
	private static final String boStartSeparator = "<EndBO:";
	/**
	 * A file mask ending in this character is matched as a prefix in getFileListWithFileMask.
	 */
	private final String ASTERIX = "*";
	private static String propFTPPollFrequency = "FTPPollFrequency";
	/**
	 * With the default of 0 no FTP download ever happens, because handleFTPPolling requires a
	 * non-zero value.
	 */
	private static int ftpPollFrequency = 0;
	/**
	 * Starts at -1, so the first updateFileList call raises it to 0. It counts polls between
	 * downloads and is reset when it reaches ftpPollFrequency.
	 */
	private static int ftpPollCounter = -1;
	/**
	 * Forces a download on the first FTP-eligible poll whatever the counter says. Because it is
	 * static, the first download by any MO clears it.
	 */
	private static boolean firstTimeFtpPolled = true;
	/**
	 * When true, new files with a negative logged sequence are staged and sorted by modification
	 * time. moveStagingFileList checks it before sortFilesOnFileName, so the timestamp sort
	 * applies if both are set.
	 */
	private static boolean sortFilesOnTimestamp = false;
	private static String propSortFilesOnTimestamp = "SortFilesOnTimestamp";
	private static boolean sortFilesOnFileName = false;
	private static String propSortFilesOnFileName = "SortFilesOnFileName";
	
	public static final String NO_VALUE = new String();
	
    /**
     * Only the first call builds the instance and reads the properties; later calls do nothing, so
     * configuration changes are not picked up. With PollQuantity unset, the queue is created with
     * room for 25 work units.
     */
    public static void createWorkbin()
    {
    	if(workbin2 == null)
    	{
    		
    		workbin2 = new Workbin2(); 
    		pollQuantity = ConnectorUtil.readIntProperty(propPollEvent, 25);
    		workUnitList = new ArrayList( pollQuantity);
    		fileList = new ArrayList();
    		
    		boCountList = new Hashtable(); 
    		ftpPollFrequency = ConnectorUtil.readIntProperty(propFTPPollFrequency, 0);
    		sortFilesOnTimestamp = ConnectorUtil.readBoolProperty(propSortFilesOnTimestamp, false);
  			sortFilesOnFileName = ConnectorUtil.readBoolProperty(propSortFilesOnFileName, false);
    	}
    }
    
    /**
     * Creates the instance on first use, so callers need not call createWorkbin themselves.
     */
    public static Workbin2 getWorkbin()
    {
    	if(workbin2 == null)
    	{
    		createWorkbin();
    	}	
    	return workbin2;
    }
    
	/**
	 * Stores a new FileRecord wrapping the work unit only when the name has no entry yet, so a
	 * second call with the same name keeps the first record. Null or empty input throws
	 * IllegalArgumentException.
	 */
	public static void addFile(String key, Workunit fileRecord)
	{
		if(key == null || fileRecord == null || key.equals("") )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		if(fileTable.get(key) == null)
		{
			JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE + ConnectorUtil.NEWLINE
							+ " Adding file '" + key + "' to the fileList");
						
			
			FileRecord fr = new FileRecord();
	        fr.fileName = key;
	        fr.workunit = fileRecord;
	        
	        synchronized(fileTable) 
	        {
	            fileTable.put(key, fr);
	            fileTable.notify();
	        }
		}
	}
	
	/**
	 * Unlike addFile, replaces any existing record and checks neither argument.
	 */
	public static void setFileRecord(String key, FileRecord fileRecord)
	{
		synchronized(fileTable) 
        {
            fileTable.put(key, fileRecord);
            fileTable.notify();
        }
	}
	
	/**
	 * A name with no entry is ignored; a null or empty name throws IllegalArgumentException.
	 */
	public static void deleteFile(String key)
	{
		if(key == null || key.equals("") )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		if(fileTable.get(key) != null)
		{
			fileTable.remove(key);
		}
	}
	
	/**
	 * True only when a record exists for the name; a null or empty name throws.
	 */
	public boolean isFileinTable(String key)
	{
		if(key == null || key.equals("") )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		boolean status = false;
		
		if(fileTable.get(key) != null)
		{
			status = true;
		}
		
		return status;
	}
	
	/**
	 * Returns the stored FileRecord, or null when the name has none.
	 */
	public Object getFileRecord(String key)
	{
		if(key == null || key.equals("") )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		return fileTable.get(key);
	}
	
	/**
	 * Forms the producing side of a bounded queue shared with removeWorkUnitfromList.
	 */
	public void updateWorkUnitList(Workunit workunit)
	{
		if(workunit == null || workUnitList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		// The size check sits in a loop so that a woken producer checks again, because notifyAll
		// in removeWorkUnitfromList wakes every waiter but frees only one slot. With pollQuantity
		// 25 and 25 units queued, the caller waits until one is removed. A pollQuantity of 0 or
		// less makes every call wait until it is interrupted.
		synchronized(workUnitList)
		{
			// wait until there is room for another workunit
			while(workUnitList.size() >= pollQuantity)
			{
				try 
				{
					workUnitList.wait();
				}
				catch(InterruptedException e)
				{
					// Restores the interrupt flag and returns without adding the work unit; the
					// caller gets no sign that the unit was not queued.
					Thread.currentThread().interrupt();
					return;

				}

			}

			JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE + '\t'
												+ " Workbin2 :: adding Workunit to WorkUnitList .");
			workUnitList.add(workunit);
		}
	}
	
	/**
	 * Synchronized on the instance, so two polls cannot interleave their scans or counter updates.
	 */
	public synchronized void updateFileList()
				throws
			  		FTPWrapperException,
			  		IOException,
					FTPConnectionRefusedException,
					CW_ArchivalFailureException

	{
		Iterator moName = MOManager.getAllSubscribedMOs();
		
		if(moName == null )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		
		// Counter trace with FTPPollFrequency 3: successive polls see 0, 1, 2, 3, and after the
		// reset below they see 1, 2, 3 and so on. handleFTPPolling therefore downloads on the
		// first poll through firstTimeFtpPolled, and afterwards whenever the counter reaches 3,
		// that is on polls 4, 7 and 10.
		if(ftpPollCounter >= ftpPollFrequency)
		{
			ftpPollCounter = 0;
		}
		
		ftpPollCounter++;
		
		JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE + '\t' 
												+ " Workbin2 :: updateFileList() :: Updating fileList for polling.");

	
		if(fileList == null )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		// No scan happens while fileList already holds pollQuantity files or more, for example 25
		// pending files under the default setting. FTP downloads are skipped then too, because
		// they run inside the scan.
		if(fileList.size() < pollQuantity)
		{
			updateFileListForAllMOs(moName);
		}				

		// This reset happens even when the scan above was skipped.
		if (ftpPollCounter == ftpPollFrequency)
		{
			ftpPollCounter = 0;
		}
	
		// Counts for damaged files are dropped so that when such a file is accepted again,
		// UpdateTotalBOCnt stores a fresh count instead of keeping the old one.
		if (!FileParser.damagedFileTable.isEmpty())
		{
			Enumeration keys = FileParser.damagedFileTable.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				boCountList.remove(key);
			}
		}
	}
	
	/**
	 * Visits every subscribed MO once and picks a directory to scan for each. The returned flag
	 * comes from the last MO visited, and updateFileList does not use it.
	 */
	public boolean updateFileListForAllMOs(Iterator moName)
					throws
			  			FTPWrapperException,
			  			IOException,
			  			FTPConnectionRefusedException,
			  			CW_ArchivalFailureException
	{
		String eventDir = null;
		String eventExt = null;
		String dataEncoding = null;
		boolean ftpPolled = false;
		if(moName == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
	
		while(moName.hasNext())
		{
		 String subscribedMO = (String) moName.next();
			eventDir = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_EVENT_DIR);
			eventExt = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_EXT_EVENT); 
			dataEncoding = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_DATA_ENCODING);
			
			if(subscribedMO == null || eventDir == null )
			{
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
			}


		// Parse the eventDir and get the Dir out of it for DirOut
			if(eventDir.toLowerCase().startsWith("file:"))
			{
				// A file: URL is reduced to its directory part before it is used as a path.
				eventDir = MOManager.getDirOutFromURL(eventDir);
			}

		// Only FTP the required files with maximum a frequency specified by the user
			if (!(ftpPolled = handleFTPPolling(subscribedMO, eventDir)) && !eventDir.toLowerCase().startsWith("ftp")) //No FTP for the given subscribed MO or currently not the poll cycle when FTP is done.
			{
				// Reached only when handleFTPPolling did not download and the event directory is
				// not an FTP URL, so the configured local path is scanned.
				eventDir = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_EVENT_DIR);	//On FALSE, we use the local directory
				if(eventDir.toLowerCase().startsWith("file:"))
					eventDir = MOManager.getDirOutFromURL(eventDir);
			}
			else	// ftp has been called on the FTP file server so we use the local copy into which we have copied the files.
			{
				// Covers both a fresh download and an FTP MO on a cycle without one. Files already
				// copied to the local FTP directory are therefore still found between downloads.
				eventDir = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_LOCAL_EVENT_DIR);
			}
			File fDir =  new File(eventDir);
			String[] eventFiles = null;


			// Files just fetched by FTP were already queued inside FTPCallBack, so when ftpPolled
			// is true nothing more is listed here. The no-extension branch runs only for MOs with
			// an empty extension and no download on this cycle.
			if(!(eventExt == null || eventExt.compareTo("") == 0) || ftpPolled)
			{
				// files fetched by FTP are already added by FTPCallBack
				if(new File(eventDir).isDirectory() && new File(eventDir).canRead() && ftpPolled == false)
				{	

					JavaConnectorUtil.traceWrite(3,ConnectorUtil.NEWLINE 
														+ " " + '\t' + " Scanning dir '" + eventDir + "'");
					// With either sort option the filter gets no limit, so the sort sees every
					// matching file; only the unsorted case passes pollQuantity to the filter.
					if (sortFilesOnTimestamp)
					{
						eventFiles = fDir.list(new JTextFileFilter(eventExt)); // List all files 
					}
					else if (sortFilesOnFileName)
  					{
  						eventFiles = fDir.list(new JTextFileFilter(eventExt)); // List all files 
  					}
					else
					{
						eventFiles = fDir.list(new JTextFileFilter(eventExt, pollQuantity)); 
						// List files up to a limit of pollQuantity
					}

					if(!(eventFiles == null || eventFiles.length<= 0) )
					{
						addFileObjectsToWBinFileList(eventFiles, eventDir, eventExt,dataEncoding,subscribedMO);	
					}
				}	
			}	
			else //For files with NO extension
			{
				getFileListWithoutExt(eventDir,dataEncoding);
			}

		}
			// Staged files are moved only after all MOs are scanned, so one sorted order covers
			// files from every directory.
			if (sortFilesOnTimestamp) 
			{
				moveStagingFileList();
			}
			else if (sortFilesOnFileName) 
  			{
  				moveStagingFileList();
  			}
		return ftpPolled;
	}

	/**
	 * Returns true only after FTPCallBack finishes without throwing. Any directory that does not
	 * start with ftp, in any case, returns false at once.
	 */
	public boolean handleFTPPolling(String subscribedMO, String eventDir)
					throws
			  		FTPWrapperException,
			  		IOException,
					FTPConnectionRefusedException,
					CW_ArchivalFailureException
	{
		if(eventDir == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		if(eventDir.toLowerCase().startsWith("ftp") )
		{

			// A download needs a non-zero frequency and either no download yet by any MO or a
			// counter equal to the frequency. With frequency 3 and counter 2 the poll is skipped
			// and traced.
			if ( !(ftpPollFrequency == 0) && (firstTimeFtpPolled || (ftpPollCounter == ftpPollFrequency)) 
		// Do FTP only for the first time or when the ftpPollCounter equals ftpPollFrequency
				)
			{
				FTPCallBack(eventDir, subscribedMO);
				firstTimeFtpPolled = false;
				return true;
			}
			
			else
			{
				JavaConnectorUtil.traceWrite(5,	ConnectorUtil.NEWLINE + "\t 'FTPPollFrequency' is set to '" 
															+ ftpPollFrequency + "' so ignoring FTP for the poll cycle '"
															+ ftpPollCounter + "'");
				return false;
			}
			
		}

		return false;
	}

	/**
	 * Files whose File, compared by path, is already in fileList are passed over.
	 */
	public void addFileObjectsToWBinFileList(String[] files, String eventDir, String eventExt,String dataEncoding,String mo )
	{
		if(files == null || fileList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		int numFiles = files.length;
		File f = null;

		for(int ii=0; ii<numFiles;ii++)
		{
			 f =  new File(eventDir + File.separator + files[ii]);
			 int totalBos = 0;
			
			if(!fileList.contains(f))
			{
				// The delimiter is looked up by directory and extension, while the processing mode
				// and binary settings below are looked up by MO name.
				String delimited = MOManager.getMOConfigValue(eventDir, eventExt, MOManager.PROP_END_BO_DELIMITER); 
				if(delimited == null || delimited.compareTo("") == 0)
				{
					delimited = boStartSeparator;
				}
				
				 EventRecovery recoveryEvent = EventRecovery.getRecoveryEvent();
				 int latestSeqNumberInLog = 0;
				try
				{
				/* If processingMode is present and it is not equal to Text then do Binary processing of data */
				 String processingMode = MOManager.getMOConfigValue(mo, MOManager.PROP_DATA_PROCESSING_MODE);
				  // The logged sequence is stored in the recovery table before the BOs are
				  // counted, so it is recorded even when counting then fails.
				  latestSeqNumberInLog = EventRecovery.getLatestBOSeqFromLog(f.getAbsolutePath());
				 JavaConnectorUtil.traceWrite(5, "Last Seq from log = " + latestSeqNumberInLog);
				 recoveryEvent.updateRecoveryTable(f.getAbsolutePath(), latestSeqNumberInLog);
				 
				// A non-numeric fixed size throws NumberFormatException, which propagates past the
				// IOException handler.
				totalBos = getTotalBos(f, processingMode, attr -> MOManager.getMOConfigValue(mo, attr), dataEncoding, delimited);
					// A file is complete when its BO count equals the logged sequence plus one.
					// With 5 BOs and a logged 4 it is finished; with a logged 2 it still has BOs
					// to send.
					if(totalBos != latestSeqNumberInLog + 1)// It means, not all BOs have been posted to websphereIC 
					{


						// A file recorded as damaged is skipped on this poll, with no count
						// stored, until FileParser sees a change in it.
						if (FileParser.damagedFileTable.containsKey(f.getAbsolutePath()))
						{
							if (false == FileParser.fileHasBeenModified(f, delimited))
							{

								
								continue; // Do not add this file to fileList if it hasn't been modified for the damaged file
							}
							
						}
						
						if(f.isFile() && f.canWrite() && f.canRead()) //sanity check
						{
							JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
																+ '\t' + " Workbin2 :: updateFileList() :: "
																+ "Adding file '" + f.getAbsolutePath() + "' to the fileList ");
							
							// A logged sequence of 0 or more sends the file to the front even when
							// a sort option is on, so such files never pass through staging. Files
							// with a negative logged value are staged or appended.
							if (latestSeqNumberInLog >= 0)
							{

								fileList.add(0, f); //Put the file with Exception at the top of the file list.
						
							}
							else if (sortFilesOnTimestamp)
							{
								addToStagingFileList(f);
							}
							else if (sortFilesOnFileName)
  							{
  								addToStagingFileList(f);
  							}
							else
							{
								fileList.add(f); 	// Normal file from the dir or no Expection in the file. Add it to the end of the file list.

							}
							
							
							// Stores the count only if the path has none yet.
							UpdateTotalBOCnt(f.getAbsolutePath(), totalBos); // updating boCountList with key=filepath, value=count
								
						}
						else
						{
							JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
							+ '\t' + " Workbin2 :: updateFileList() :: "
							+ "Unable to add file '" + f.getAbsolutePath() + "' to the file List. Check file permission.");
						}

				
						
					}
					else
					{
						JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE 
								+ '\t' + " @@@@ INFO :: "
								+ "UpdateFileList(() :: Total No. of BOs in the file equals " +
								"Latest seq No. in Event Log."
								+ " Meaning, all BOs in the file '" + f.getAbsolutePath() + "' are processed in last poll. So deleting" +
								" this file '" + f.getAbsolutePath() + "' from eventDir.");
						
						// A complete file is deleted unless EventRecovery reports its last work
						// unit posted and not archived; in that case it goes to the back or to
						// staging instead of the front.
						if(EventRecovery.isLastWorkunitPostedAndNotArchived() == false)
						{
							f.delete(); //this file is done
						}

						else
						{
							// Archive is not done for the last BO. Removal of the file done only when archive completes, 
							// so adding file to the filelist here.
							if (sortFilesOnTimestamp)
							{
								addToStagingFileList(f);
							}
							else if (sortFilesOnFileName)
  							{
  								addToStagingFileList(f);
  							}

							else 
							{
								fileList.add(f);
							}
						}
						
						// The count is stored on both outcomes, including for a file that was just
						// deleted.
						UpdateTotalBOCnt(f.getAbsolutePath(), totalBos); // updating boCountList with key=filepath, value=count	
					}
				}
				catch(IOException e)
				{					
				  // An IOException while reading the log or counting BOs is logged as message
				  // 108001, and the loop continues with the next file.
				  generateAndLogMsg(108001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {e.toString(), e.getMessage()});                       
				}
			}
			
			
		
		}
	}
	
	/**
	 * Returns null for any index past the end. Through the catch, it also returns null for a
	 * negative index, where get throws, and for a null fileList. With three files, index 3 and
	 * index -1 both give null.
	 */
	public File getFileFromList(int index)
	{	try
		{	
			if(fileList.size() > 0 && (index < fileList.size()) )
			{
				JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + ConnectorUtil.NEWLINE
												+ " Getting file from fileList");
				return (File)fileList.get(index);		
			}
		}
		catch(Exception e)
		{
			return null;
		}
		
		return null;
	}
	
	public void removeFileFromList(String fileName)
	{
		if(fileList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		
		// Only the last entry's path triggers the reset. With files a, b and c, passing c's
		// absolute path clears all three and sets FileParser.fileIndex back to 0, while passing a
		// or b changes nothing.
		if(fileList.size() > 0 && (((File)fileList.get(fileList.size() - 1)).getAbsolutePath().compareTo(fileName) == 0) )
		{
			JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE + '\t'
												+ " Workbin2 :: removeFileFromList() :: clearing fileList.");
			fileList.clear();
			FileParser.fileIndex = 0;
		}
	}

	/**
	 * Peeks at the oldest work unit without removing it, and returns null when the queue is empty.
	 */
	public Workunit getFormattedWorkUnit()
	{
		if(workUnitList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		synchronized(workUnitList)
		{
			Workunit workunit = null;
			if (workUnitList.size() > 0)
			{
				workunit = (Workunit)workUnitList.get(0);
			}

			return workunit;
		}
		
		
	}

	/**
	 * Takes the head of the queue, so it must follow a successful getFormattedWorkUnit; on an
	 * empty queue, remove(0) throws IndexOutOfBoundsException.
	 */
	public static void removeWorkUnitfromList() 
	{
		
		if(workUnitList == null )
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		synchronized(workUnitList)
		{
			JavaConnectorUtil.traceWrite(4, ConnectorUtil.NEWLINE + '\t'										
									+ " Workbin2 :: removeWorkUnitfromList() :: removing archived Workunit from"
									+ " workUnitList.");
			Workunit workunit = (Workunit)workUnitList.remove(0);
			// The payload fields are cleared on the object itself, so any other holder of this
			// Workunit sees them as null afterwards.
			workunit.bo = null;
			workunit.boString = null;
			workunit.arrBOBytes = null;	
			workunit = null;
			// notifyAll wakes every producer blocked in updateWorkUnitList; each one checks the
			// size again, and only as many proceed as there is room for.
			workUnitList.notifyAll();
		}
		

	}

	/**
	 * The first count stored for a path wins and later calls change nothing; a file counted at 5
	 * and then at 7 keeps 5.
	 */
	public static void UpdateTotalBOCnt(String fileName, int totalBO)
	{
		if(fileName == null || boCountList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		if(!boCountList.containsKey(fileName))
		{
			JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE + ConnectorUtil.NEWLINE
													+ " Updating boCountList");
			Integer boCount =  new Integer(totalBO);
			boCountList.put(fileName, boCount);
		}
	}
	
	/**
	 * Returns 0 for a path with no stored count, which cannot be told apart from a file counted
	 * with 0 BOs.
	 */
	public static int getBOCount(String fileName)
	{
		if(fileName == null || boCountList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		int totalBO = 0;
		Object boCount = boCountList.get(fileName);
		
		if(boCount != null)
		{
			totalBO = ((Integer)boCount).intValue();
		}
		return totalBO;
	}
	
	/**
	 * Queues files with no dot anywhere in their name, using the same sequence comparison and
	 * placement as addFileObjectsToWBinFileList. Configuration is looked up by directory with an
	 * empty extension.
	 */
	private void getFileListWithoutExt(String eventDirLocal, String dataEncoding)
	{

		String[] eventFileListing = null;
		File f = null;
		File fDir =  new File(eventDirLocal);
		eventFileListing = fDir.list(ConnectorUtil.createFileNameFilter(null));
	
		int totalBos = 0;

		if(! (eventFileListing == null || eventFileListing.length <= 0) )
		{
			int count = eventFileListing.length;
			int eolCount = 0;
			
			String delimited = MOManager.getMOConfigValue(eventDirLocal, "", MOManager.PROP_END_BO_DELIMITER); 
			if(delimited == null || delimited.compareTo("") == 0)
			{
				delimited = boStartSeparator;
			}
			
			// The EOL count depends only on the delimiter, so it is worked out once for the whole
			// directory.
			eolCount = getEOLCnt(delimited);
		  EventRecovery recoveryEvent = EventRecovery.getRecoveryEvent();
			int latestSeqNumberInLog = 0;
			for(int ii = 0; ii < count; ii++)
			{
				f = new File(eventDirLocal + File.separator + eventFileListing[ii]);
				// Any dot excludes a name, so .profile and a.b are both skipped.
				int extension = f.getName().indexOf("."); 
				if(fileList.contains(f) || extension >=0)
				{
					continue;
				}
				
				try
				{
					   latestSeqNumberInLog = EventRecovery.getLatestBOSeqFromLog(f.getAbsolutePath());
					   JavaConnectorUtil.traceWrite(5, "Last Seq from log = " + latestSeqNumberInLog);
					   recoveryEvent.updateRecoveryTable(f.getAbsolutePath(), latestSeqNumberInLog);
					   FileParser.getTotalBos(f.getAbsolutePath() , dataEncoding, delimited, eolCount);
					   String processingMode = MOManager.getMOConfigValue(eventDirLocal, "",MOManager.PROP_DATA_PROCESSING_MODE);
						// A processing mode other than empty or Text, in any case, counts BOs as
						// binary. An unset fixed size becomes -1, and a non-numeric one throws
						// NumberFormatException, which the IOException handler below does not
						// catch.
						if(processingMode != null && !processingMode.equals("") && !"Text".equalsIgnoreCase(processingMode))
						{
							String fixedSizeBO = MOManager.getMOConfigValue(eventDirLocal, "", MOManager.PROP_FIXED_BO_SIZE);
							String endOfFileDelimiter = MOManager.getMOConfigValue(eventDirLocal, "", MOManager.PROP_END_OF_FILE_DELIMITER);
							String endOfBODelimiter =  MOManager.getMOConfigValue(eventDirLocal, "", MOManager.PROP_END_BO_DELIMITER);
							int fixedSize;
							if (fixedSizeBO == null || fixedSizeBO.equals(""))
								fixedSize = -1;
							else
								fixedSize = Integer.parseInt(fixedSizeBO);
							totalBos = FileParser.getTotalBOForBinaryFile(f.getAbsolutePath(), fixedSize, endOfBODelimiter, endOfFileDelimiter);
						}
						else
							totalBos = FileParser.getTotalBos(f.getAbsolutePath() , dataEncoding, delimited, eolCount);
					   
					   
					   
						// Same completeness test as in the other scans: totalBos must equal the
						// logged sequence plus one.
						if(totalBos != latestSeqNumberInLog + 1)// It means, not all BOs have been posted to websphereIC 
						{
							
							if (FileParser.damagedFileTable.containsKey(f.getAbsolutePath()))
							{
								if (false == FileParser.fileHasBeenModified(f, delimited))
								{
									continue; // Do not add this file to fileList if it hasn't been modified for the damaged file
								}

							}
							
							if(f.isFile() && f.canWrite() && f.canRead()) //sanity check
							{
									JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
																			+ '\t' + " Workbin2 :: updateFileList() :: "
																			+ "Adding file '" + f.getAbsolutePath() + "' to the fileList ");

										// As in the other scans, a logged sequence of 0 or more
										// goes to the front even with a sort option on.
										if(latestSeqNumberInLog >= 0)
										{
														
											fileList.add(0, f); //Put the file with Exception at the top of the file list.
										}
										
										else if (sortFilesOnTimestamp)
										{
											// Put it in the staging file list
											addToStagingFileList(f);
										}
						else if (sortFilesOnFileName)
					{
						// Put it in the staging file list
						addToStagingFileList(f);
					}
										else
										{
											
											fileList.add(f);
										}
										
										
										UpdateTotalBOCnt(f.getAbsolutePath(), totalBos); // updating boCountList with key=filepath, value=count
								
									

							}

							else
							{
								JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
								+ '\t' + " Workbin2 :: updateFileList() :: "
								+ "Unable to add file '" + f.getAbsolutePath() + "' to the file List. Check file permission.");
							}
							
							
						}
					
					else
					{
						JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE 
								+ '\t' + " @@@@ INFO :: "
								+ "UpdateFileList(() :: Total No. of BOs in the file equals " +
								"Latest seq No. in Event Log."
								+ " Meaning, all BOs in the file '" + f.getAbsolutePath() + "' are processed in last poll. So deleting" +
								" this file '" + f.getAbsolutePath() + "' from eventDir.");
						
						
						// The file is deleted unless its last work unit is posted but not
						// archived; in that case it is queued again at the back or staged.
						if(EventRecovery.isLastWorkunitPostedAndNotArchived() == false)
						{
							f.delete(); //this file is done
						}
						else
						{
							if (sortFilesOnTimestamp)
							{
								// Put it in the staging file list
									addToStagingFileList(f);
							}
						else if (sortFilesOnFileName)
					{
									addToStagingFileList(f);
					}
							else
							{
								// Normal case, adding it to the normal file list.
								fileList.add(f);
							}
						}
						
						UpdateTotalBOCnt(f.getAbsolutePath(), totalBos);
					}
				}	
				catch(IOException e)
				{
					// Logs message 108001 and continues with the next file.
					generateAndLogMsg(108001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {e.toString(), e.getMessage()});
				}
				
				
			}
			
		}

	}
	
	public static void removeBOCount(String filepath)
	{
		if(filepath == null || boCountList == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
		
		boCountList.remove(filepath);
	}
	
	/**
	 * Counts the BOs of a file. Any processing mode other than empty or "Text" (in any case)
	 * counts them as binary, with the fixed size and delimiters that moValue reads for a
	 * property name; an unset fixed size is passed as -1, and a non-numeric one throws
	 * NumberFormatException. Otherwise the delimited records are counted as text.
	 */
	private static int getTotalBos(File f, String processingMode, UnaryOperator<String> moValue, String dataEncoding, String delimited)
	{
		if(processingMode != null && !processingMode.equals("") && !"Text".equalsIgnoreCase(processingMode))
		{
			String fixedSizeBO = moValue.apply(MOManager.PROP_FIXED_BO_SIZE);
			String endOfFileDelimiter = moValue.apply(MOManager.PROP_END_OF_FILE_DELIMITER);
			String endOfBODelimiter = moValue.apply(MOManager.PROP_END_BO_DELIMITER);
			int fixedSize;
			if (fixedSizeBO == null || fixedSizeBO.equals(""))
				fixedSize = -1;
			else
				fixedSize = Integer.parseInt(fixedSizeBO);
			return FileParser.getTotalBOForBinaryFile(f.getAbsolutePath(), fixedSize, endOfBODelimiter, endOfFileDelimiter);
		}
		// Text counting also passes the number of EOL tokens in the delimiter string; with the
		// default delimiter that number is 0.
		return FileParser.getTotalBos(f.getAbsolutePath(), dataEncoding, delimited, getEOLCnt(delimited));
	}

	/**
	 * Counts EOL tokens after the first token of a semicolon-separated delimiter. Trace for
	 * EOL;NONE;EOL: the first EOL is kept as the start, NONE logs message 108003 with EOL and
	 * NONE, and the last EOL adds 1, giving 1. If the first token is NONE, every later token logs
	 * 108002 and the result is 0. A string without a semicolon, such as the default, gives 0, and
	 * so does an empty string. Tokens are trimmed and compared ignoring case.
	 */
	public static int getEOLCnt(String delimiter)
	{
		int eolCount = 0;
		
		if(delimiter == null)
		 {
		 	throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		 }
		 
		 // This is the set of tokens formed by seperting the delimter string as eg. EOL;NONE;EOL
		  StringTokenizer st = new StringTokenizer(delimiter, boDelimSeparator);
		  int count = st.countTokens();
		  
		  if(count >= 1)
		  {
		  	String boDelim = st.nextToken().trim();
			String start = boDelim;
		  		
		  	try
		  	{
		   	 	while(st.hasMoreTokens())
		    	{
		    		boDelim = st.nextToken().trim();
			
					if(start.compareToIgnoreCase("NONE") == 0)
					{
						generateAndLogMsg(108002, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {start.toUpperCase()});
					}
					else
					{
						if(boDelim.compareToIgnoreCase("EOL") == 0)
							eolCount ++;
						else
								generateAndLogMsg(108003, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] {start, boDelim});

					}	
				}	
		  	}
		  	catch(NoSuchElementException e)
		  	{
						generateAndLogMsg(108004, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {start, boDelim});
		    }
		  }
			return eolCount;
	}
	
	/**
	 * Downloads one MO's event files from its FTP server into the local event directory, renames
	 * and archives the remote files that were fetched, then queues the local files through
	 * addFilesToList. Connection and download failures are logged and do not stop the local scan,
	 * unless the MO's terminate-if-server-down setting is true; in that case they end the call as
	 * FTPConnectionRefusedException.
	 */
	private synchronized void FTPCallBack(String eventDir, String subscribedMO /* the key used for the third tuple*/)
			throws
				FTPWrapperException,
				IOException,
				FTPConnectionRefusedException,
				CW_ArchivalFailureException
	{
		String localEventDir = null;
		String eventFileMask = null;
		String eventExt = null;
		String archiveDir = null;
		String renameExt = null;
		ArrayList remoteFileList = null; 
		ArrayList fileNameList = null;
		String dataEncoding = null;
		String fileListingFormat = null;
	
		
		String osPlatform = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_OS_PLATFORM);
		FTPWrapper ftpserver = null;   
	
		String keepConnectionOpen = null;
		keepConnectionOpen = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
		try
        {
			// A missing setting, or true in any case, uses a pooled connection keyed by
			// getConnectionString with key 1; any other value opens a new FTPWrapper for this
			// call.
			if (keepConnectionOpen== null || keepConnectionOpen.compareToIgnoreCase("true") == 0)
			{
				ftpserver = FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).getConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1),eventDir,subscribedMO);
			}
			else
			{
				ftpserver = new FTPWrapper(subscribedMO, eventDir);
			}
			// Fills in blank credentials from the MO configuration before any transfer.
			initialiseFTPServer(ftpserver, subscribedMO);
        }

		catch(FTPWrapperException e)
		{	
			// A failure here is logged, and execution goes on to the download step.
			e.printStackTrace();
			generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
		
       						
           						generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPWrapperException in Workbin2.FTPCallback()\n" + e.toString()});
           				
		}


		localEventDir = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_LOCAL_EVENT_DIR);
		eventFileMask = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_EVENT_FILE_MASK);
		renameExt = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_RENAME_EXT);
		archiveDir = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_ARCHIVE_DIR);
		eventExt = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_EXT_EVENT); 
		dataEncoding = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_DATA_ENCODING);
		remoteFileList = null;
		fileNameList = null; 
		fileListingFormat = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_FILE_LISTING_FORMAT);

		
		try
		{
			// Get the file from the FTP Server into the localEventDir
			if (eventFileMask == null || eventFileMask.equals("")) // if null or empty string, take the extension into account
			{
				// Without a mask, files are fetched by extension and remoteFileList stays null, so
				// the rename-and-archive step below is skipped.
				ftpserver.remoteGetExt(subscribedMO, eventExt, localEventDir, fileListingFormat); 
				remoteFileList = null;
			}
			else  
			{
				// With a mask, the MVS variant is used when the platform is MVS in any case. Both
				// variants return the remote files fetched, so that they can be renamed and
				// archived.
				if(osPlatform != null && osPlatform.compareToIgnoreCase("MVS") == 0)
					remoteFileList = ftpserver.remoteGetMaskForMVS(subscribedMO, eventFileMask, renameExt, localEventDir);
				else
					remoteFileList = ftpserver.remoteGetMask (subscribedMO, eventFileMask , renameExt, localEventDir, fileListingFormat);
			}
		}
		catch(FTPConnectionClosedException e)
		{
			// The specific catches must come before catch(Exception), because Java rejects a
			// subclass catch placed after its superclass. When pooling is in use, each handler
			// removes the pooled connection under the same key it was fetched with.
			e.printStackTrace();
			generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
           	generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPConnectionClosedException in Workbin2.FTPCallback()\n" + e.toString()});
           	if(keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true") == 0)
			{
			FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
			}
			// Only the value true, in any case, ends this poll with FTPConnectionRefusedException;
			// otherwise the method goes on to scan the local directory.
			String terminateIfServerDown = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_POLL_TERMINATE_IF_SERVER_DOWN);
			if (terminateIfServerDown != null && terminateIfServerDown.equalsIgnoreCase("true") )
			{
				throw new FTPConnectionRefusedException(e.getMessage());
			}
		}

		catch(FTPConnectionRefusedException e)
		{	
			e.printStackTrace();
			generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});

			if (keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true") == 0)
			{
			FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
			}
			generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPConnectionRefusedException in Workbin2.FTPCallback()\n" + e.toString()});
		        	
				String terminateIfServerDown = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_POLL_TERMINATE_IF_SERVER_DOWN);
				if (terminateIfServerDown != null && terminateIfServerDown.equalsIgnoreCase("true") )
				{
					throw new FTPConnectionRefusedException(e.getMessage());
				}
		}

		catch(FTPWrapperException e)
		{
			e.printStackTrace();
			generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
           	generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPWrapperException in Workbin2.FTPCallback()\n" + e.toString()});
		        	if (keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true") == 0)
			{
				FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
                    }
			String terminateIfServerDown = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_POLL_TERMINATE_IF_SERVER_DOWN);
				if (terminateIfServerDown != null && terminateIfServerDown.equalsIgnoreCase("true") )
				{
					throw new FTPConnectionRefusedException(e.getMessage());
				}
		}

		catch(Exception e)
		{
			JavaConnectorUtil.traceWrite(5, "\n\t***** Exception in FTPCallback *****\n\n");
			generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
			if (keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true") == 0)
			{
			FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
			}

			String terminateIfServerDown = MOManager.getMOConfigValue(subscribedMO, MOManager.PROP_FTP_POLL_TERMINATE_IF_SERVER_DOWN);
			if (terminateIfServerDown != null && terminateIfServerDown.equalsIgnoreCase("true") )
			{
				throw new FTPConnectionRefusedException(e.getMessage());
			}
		}
			
// rename and move the remote files to archive dir after they are copied
		if(remoteFileList != null && remoteFileList.size() > 0)
		{
			try 
			{		
				// A false result means not every remote file was renamed or moved, and it is only
				// traced.
				if(!(ftpserver.remoteRename( subscribedMO, remoteFileList, renameExt, archiveDir)))
				{
					JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + '\t' 
									+ " @@@@ INFO :: Workbin2 :: Renaming and/or Deleting of all remote files was not successful !");
				}
			}	
			catch(FTPConnectionClosedException e)
			{
				// Errors while renaming or archiving are logged and never rethrown, so the local
				// scan below still runs.
				e.printStackTrace();
				generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
           		generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPConnectionClosedException in Workbin2.FTPCallback()\n" + e.toString()});
           		if (keepConnectionOpen != null && keepConnectionOpen.compareToIgnoreCase("true") == 0)
		        {
				FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
				}
			}

			catch(FTPConnectionRefusedException e)
			{	
				e.printStackTrace();
				generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
				if (keepConnectionOpen != null && keepConnectionOpen.compareToIgnoreCase("true") == 0)
				{
				FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
				}
				generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPConnectionRefusedException in Workbin2.FTPCallback()\n" + e.toString()});
		        	
			} 

			catch(FTPWrapperException e)
			{
				e.printStackTrace();
				generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																		new String[] {printStackTraceAsString(e)});
           		generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"FTPWrapperException in Workbin2.FTPCallback()\n" + e.toString()});
		        	if (keepConnectionOpen != null && keepConnectionOpen.compareToIgnoreCase("true") == 0)
			{
				FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
                    	}
			}

          	catch (Exception e)
			{
	          		generateAndLogMsg(101010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
													new String[] {"Exception in Workbin2.FTPCallback()\n" + e.toString()});
	          		if (keepConnectionOpen != null && keepConnectionOpen.compareToIgnoreCase("true") == 0)
		        {
				FTPConnectionPool.getConnectionPool(eventDir, subscribedMO).removeConnection(getWorkbin().getConnectionString(eventDir,subscribedMO,1));
			}
			}
        }
        
       

		// Get all the file list for the local event directory path for polling.
			
		if(!(localEventDir == null || localEventDir.equals("")) )
		{
			File fDir =  new File(localEventDir);
			String[] eventFileList = null;

			// The local directory must be readable and writable; otherwise nothing is queued and
			// no error is raised.
			if(fDir.isDirectory() && fDir.canRead() && fDir.canWrite())
			{	
				JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE + '\t' + " Scanning dir '" + localEventDir + "'");
				
				eventFileList = fDir.list();

				// A file mask takes precedence over the extension, and files without an extension
				// are taken only when both are empty.
				if(!(eventFileMask == null || eventFileMask.compareTo("") == 0))
				{	
					 fileNameList = getFileListWithFileMask(localEventDir, eventFileList, eventFileMask);
				}
			
				else if(!(eventExt == null || eventExt.compareTo("") == 0))
				{
					 fileNameList = getFileListWithExt(localEventDir, eventFileList, eventExt);
				}
				else //For files with NO extension
				{
					fileNameList = getFileListWithoutExt(localEventDir, eventFileList);
				}

				if(!(fileNameList == null || fileNameList.size() <= 0) )
				{
					addFilesToList(fileNameList, localEventDir, eventExt,dataEncoding);
				}	

			}
				
		}
		else
		{
				// An MO without a local event directory fails with message 108006, but only after
				// the download and rename steps have already run.
				String msg = generateMsg(108006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {subscribedMO});
				throw new FTPWrapperException(msg);
		}	

 	}
	
// Lists the readable and writable files without an extension in the local FTP directory
	private ArrayList getFileListWithoutExt(String eventDir, String[] eventFileList)
	{
		// Returns null when the listing itself is null and an empty list when no name qualifies; a
		// name already collected is not added twice.
		ArrayList retFileList = null;
		File f = null;

		if(! (eventFileList == null) )
		{

			retFileList = new ArrayList();

			for(int ii = 0; ii < eventFileList.length; ii++)
			{
				f = new File(eventDir + File.separator + eventFileList[ii]);
				
				if(f.isFile() && f.canRead() && f.canWrite() && eventFileList[ii].indexOf(".") < 0
															&& !(retFileList.contains(eventFileList[ii])))
				{
					
					retFileList.add(eventFileList[ii]);

					JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: Adding remoteFile "
							+ "' " + eventFileList[ii] + " ' to fileList for Polling ");
				}
			}
		}

			return 	retFileList;	
	}
	
// Lists the readable and writable files with the given extension in the local FTP directory
	private ArrayList getFileListWithExt(String eventDir, String[] eventFileList, String eventMask)
	{
		// The extension is matched as a plain suffix, so an extension of txt accepts both a.txt
		// and atxt. A null listing gives null.
		ArrayList retFileList = null;
		File f = null;

		if(! (eventFileList == null) )
		{

			retFileList = new ArrayList();

			for(int ii = 0; ii < eventFileList.length; ii++)
			{
				 f = new File(eventDir + File.separator + eventFileList[ii]);
				
				if(f.isFile() && f.canRead() && f.canWrite() && eventFileList[ii].endsWith(eventMask) 
															&& !(retFileList.contains(eventFileList[ii])))
				{
					
					retFileList.add(eventFileList[ii]);

					JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: Adding remoteFile "
							+ "' " + eventFileList[ii] + " ' to fileList for Polling ");
				}
			}
		}

			return 	retFileList;	
	}
	
	/**
	 * Only blank credentials are replaced, so values already set on the wrapper are kept, and the
	 * password is masked in the trace.
	 */
	public void initialiseFTPServer(FTPWrapper currServer,String moName)
                    throws
                    FTPWrapperException
	{
		if(currServer == null)
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}		
		
		if( currServer.getFTPUserId() == null || currServer.getFTPUserId().compareTo("") == 0)
			currServer.setFTPUserId(MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_USER_ID));
		if (currServer.getFTPPassword() == null || currServer.getFTPPassword().compareTo("") == 0)
			currServer.setFTPPassword(MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_PASSWORD));
		JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
											+ '\t' + " @@@@ INFO :: Workbin2 :: FTP Server Name = '" + currServer.getFTPServer() + "'"
											+ ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: Workbin2 :: FTP Port = '" + currServer.getFTPPort() + "'" 
											+ ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: Workbin2 :: FTP User Id = '" + currServer.getFTPUserId() + "'" 
											+ ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: Workbin2 :: FTP Password = '" + "********" + "'");
	}


	/**
	 * Queues FTP-fetched local files with the same sequence test and placement rules as
	 * addFileObjectsToWBinFileList, but resolves configuration through the list that MOManager
	 * assigns to the directory.
	 */
	private void addFilesToList(ArrayList files, String eventDir, String eventExt,String dataEncoding)
	{
		int numFiles = files.size();
		File f = null;

		for(int ii=0; ii<numFiles;ii++)
		{
			 f =  new File(eventDir + File.separator + files.get(ii));
			 int totalBos = 0;
			
			if(!fileList.contains(f))
			{
					// When belongsToWhichList reports 1, the MO is keyed by extension; otherwise
					// it is keyed by the directory's file mask. That key is then used for every
					// config lookup of this file.
					int subscribedMO = MOManager.belongsToWhichList(eventDir);
					String fileMask = null;
					if (subscribedMO == 1) // Only given an Ext name
					{
						fileMask = eventExt;
					}
					else 
					{
						fileMask = MOManager.getFileMask(eventDir);
					}
					String delimited = MOManager.getMOConfigValue(eventDir, fileMask, MOManager.PROP_END_BO_DELIMITER, subscribedMO); 
					if(delimited == null || delimited.compareTo("") == 0)
					{
							delimited = boStartSeparator;
					}

					EventRecovery recoveryEvent = EventRecovery.getRecoveryEvent();
					int latestSeqNumberInLog = 0;
					try
					{
							 latestSeqNumberInLog = EventRecovery.getLatestBOSeqFromLog(f.getAbsolutePath());
							JavaConnectorUtil.traceWrite(5, "Last Seq from log = " + latestSeqNumberInLog);
							recoveryEvent.updateRecoveryTable(f.getAbsolutePath(), latestSeqNumberInLog);

							String processingMode = MOManager.getMOConfigValue(eventDir, fileMask, MOManager.PROP_DATA_PROCESSING_MODE, subscribedMO);
							// Copied into a new local because fileMask is assigned in two
							// branches, so it is not effectively final, and a lambda requires an
							// effectively final variable.
							String moFileMask = fileMask;
							totalBos = getTotalBos(f, processingMode, attr -> MOManager.getMOConfigValue(eventDir, moFileMask, attr, subscribedMO), dataEncoding, delimited);

						if(totalBos != latestSeqNumberInLog + 1)// It means, not all BOs have been posted to websphereIC 
						{


							if (FileParser.damagedFileTable.containsKey(f.getAbsolutePath()))
							{
								if (false == FileParser.fileHasBeenModified(f, delimited))
								{


									continue; // Do not add this file to fileList if it hasn't been modified for the damaged file
								}
								
							}
							
							if(f.isFile() && f.canWrite() && f.canRead()) //sanity check
							{
								JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
																		+ '\t' + " Workbin2 :: updateFileList() :: "
																		+ "Adding file '" + f.getAbsolutePath() + "' to the fileList ");

								// A logged sequence of 0 or more puts the file first even with
								// sorting on.
								if (latestSeqNumberInLog >= 0)
								{
									fileList.add(0, f); //Put the file with Exception at the top of the file list.
								}
								else if (sortFilesOnTimestamp)
								{
									addToStagingFileList(f);
								}
							else if (sortFilesOnFileName)
					{
										addToStagingFileList(f);
					}
								else
								{
									fileList.add(f); 	// Normal file from the dir or no Expection in the file. Add it to the end of the file list.
								}

								UpdateTotalBOCnt(f.getAbsolutePath(), totalBos);
							}								
							else
							{
									JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE 
									+ '\t' + " Workbin2 :: updateFileList() :: "
									+ "Unable to add file '" + f.getAbsolutePath() + "' to the file List. Check file permission.");
							}		
						}
						else
						{
							JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE 
									+ '\t' + " @@@@ INFO :: "
									+ "UpdateFileList(() :: Total No. of BOs in the file equals " +
									"Latest seq No. in Event Log."
									+ " Meaning, all BOs in the file '" + f.getAbsolutePath() + "' are processed in last poll. So deleting" +
									" this file '" + f.getAbsolutePath() + "' from eventDir.");
							
							// Here either sort flag sends a re-queued complete file to staging.
							if(EventRecovery.isLastWorkunitPostedAndNotArchived() == false)
								f.delete(); //this file is done
							else
							{

								if (sortFilesOnTimestamp || sortFilesOnFileName)
								{
									// Put it in the staging file list
									addToStagingFileList(f);
								}
									
								else 
								{
									fileList.add(f);	
								}
								
							}
							UpdateTotalBOCnt(f.getAbsolutePath(), totalBos);
						}	
					}				
				
				catch(IOException e)
				{
                                // IOException is logged here as message 108005, not 108001 as in
                                // the directory scans, and the next file is tried.
                                generateAndLogMsg(108005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] {e.toString(), e.getMessage()});                       
				}
			}

		
			
		}
	}
	
	/**
	 * Unlike the other two listers, returns an empty list even when the listing is null.
	 */
	private ArrayList getFileListWithFileMask(String eventDir, String[] eventFileList, String eventMask)
	{
		ArrayList retFileList = new ArrayList();
		File f = null;
		String start = null;
		String end = null;

		// For a mask ending in the wildcard, the text before its last occurrence becomes the
		// prefix, so ORD* matches ORD001.dat. Any other mask is turned into a suffix by
		// FTPWrapper.getMaskValue, and only one of start and end is ever set.
		if(eventMask.endsWith(ASTERIX))//wildcard will always be at the end
		{
			start = eventMask.substring(0, eventMask.lastIndexOf(ASTERIX));
		}

		else
		{
			end = FTPWrapper.getMaskValue(eventMask);
		}
		
		if(! (eventFileList == null) )
		{
			for(int ii = 0; ii < eventFileList.length; ii++)
			{
				f = new File(eventDir + File.separator + eventFileList[ii]);

				if(f.isFile() && f.canRead() && f.canWrite() && ((end != null && eventFileList[ii].endsWith(end) )
										|| ( start != null && eventFileList[ii].startsWith(start)) )
															&& !(retFileList.contains(eventFileList[ii])))
				{
					
					retFileList.add(eventFileList[ii]);
				
					JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + '\t' + " @@@@ INFO :: Adding remoteFile "
							+ "' " + eventFileList[ii] + "' to fileList for Polling ");

				}
			}
		}
			return 	retFileList;	
	}
	
	static public String generateMsg(int msgID, int severity, int whichMsgFile, String[] Msgs) 
        {
		Vector params = new Vector();
		
		
		if(Msgs != null) 
		{
			for(int i=0; i<Msgs.length; i++) 
			{
				 // Concatenating with the empty string turns a null argument into the text null
				 // rather than a null element.
				 params.addElement("" + Msgs[i]);
			}
		}
	     return JavaConnectorUtil.generateMsg(msgID, severity, whichMsgFile, params.size(),
																params);
	}
	
	/**
	 * Logs at the requested severity, and only when a message text was produced; the text is
	 * returned either way and may be null.
	 */
	static public String generateAndLogMsg(int msgID, int severity, int whichMsgFile, String[] Msgs) 
        {
         String finalMsg = generateMsg(msgID, severity, whichMsgFile, Msgs);
		
           if (finalMsg != null) 
        	   JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "\t" + finalMsg, severity);

           return finalMsg;
	}

	
	/**
	 * Captures the full stack trace as text so it can be included in a logged message.
	 */
	static public String printStackTraceAsString(Exception e)
	{
		
		StringWriter printStackTraceMsg = null;
		
		if (e != null)
		{
			printStackTraceMsg = new StringWriter();
			PrintWriter pw = new PrintWriter(printStackTraceMsg);
			e.printStackTrace(pw);
			pw.close();
		}
		return printStackTraceMsg.toString();
	} 
	
	
	/**
	 * Builds the key that identifies a pooled FTP connection from the parsed event URL.
	 */
	public String getConnectionString(String eventDir, String moName,int key)
	throws FTPWrapperException
	{
		if(!(eventDir == null || eventDir.equals("") ))
		{
			int k;
			String cs = null;
			String[] ftpFields= new String[5]; 
			MOManager.getMOConfigValue(moName,MOManager.PROP_FTP_OS_PLATFORM);
			// URLs with and without an @ are parsed by different FTPWrapper methods into a
			// five-element array. Its first two slots are filled from the MO's user id and
			// password when blank.
			if(eventDir.indexOf("@")==-1)
			{
				ftpFields=FTPWrapper.parseURLWithoutAtTheRate(eventDir,moName);
			}
			else
			{
				ftpFields=FTPWrapper.parseURLWithAtTheRate(eventDir,moName);
			}    
			if( ftpFields[0] == null || ftpFields[0].compareTo("") == 0)
				ftpFields[0] = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_USER_ID);
			if (ftpFields[1] == null || ftpFields[1].compareTo("") == 0)
				ftpFields[1] = MOManager.getMOConfigValue(moName, MOManager.PROP_FTP_PASSWORD);
			// Joins slots 0, 1, 2 and 4 with $, leaving out slot 3, then appends the key when it
			// is above 0. Slots u, p, h, x, n with key 1 give u$p$h$n$1, and with key 0 give
			// u$p$h$n. A null or empty event directory throws IllegalArgumentException.
			cs = ftpFields[0];
			for (k=1;k<3;k++)
			{
				cs = cs + "$" + ftpFields[k];
			}
			cs = cs + "$" +ftpFields[4];
			if (key > 0)
			{
				cs = cs + "$" + key;
			}
			return cs;
			
		}
		else
		{
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}
	}	
	// Inserts the file into the staging list, ordered by ascending modification time
	private static void addToStagingFileList(File f) 
	{
		int i = 0;
		File stagedFile = null;
		
		//If the current file is already present in fileList or stagingFileList, get out now 
		if (fileList.contains(f) || stagingFileList.contains(f))
			return;
		
		// Trace with staged times 10, 20 and 30: a file with time 25 stops at 30 and is inserted
		// at index 2, and a file with time 40 runs to the end and is appended. A file with time 20
		// stops at the existing 20 and goes in before it. A file already in fileList or in staging
		// is ignored.
		if (stagingFileList.size() == 0)
			stagingFileList.add(f);
		
		else
		{
			do 
			{
				stagedFile = (File) stagingFileList.get(i);
					
				if (stagedFile.lastModified() < f.lastModified())
					i++;
				else
					break;
				
				if (i == stagingFileList.size())
					break;
				
			}while(true);
			
			stagingFileList.add(i, f);
			
		}
	}
	/**
	 * Runs at the end of a directory scan. It copies the staged files to an array, sorts them by
	 * the active option, appends them after whatever fileList already holds and clears the staging
	 * list.
	 */
	private static void moveStagingFileList()
	{
		int i;
		if (stagingFileList.size() == 0)
			return;
		Object[] arrFile = stagingFileList.toArray();
  		if (sortFilesOnTimestamp)
  		{
	
			JavaConnectorUtil.traceWrite(5, "FILE LIST BEFORE SORTING");
	
			for (i=0; i< arrFile.length; i++)
			{
				JavaConnectorUtil.traceWrite(5, "FILE NAME = " 
					+ ((File) arrFile[i]).getName()  + " TIMESTAMP = " + ((File) arrFile[i]).lastModified()
					+ " ==> " +  FTPWrapper.formatTimestamp(((File) arrFile[i]).lastModified()));
			}	
		
  			java.util.Arrays.sort(arrFile, new FileTimestampComparator());
		
			JavaConnectorUtil.traceWrite(5, "FILE LIST AFTER SORTING");
		
			for (i=0; i< arrFile.length; i++)
			{
				JavaConnectorUtil.traceWrite(5, "FILE NAME = " 
					+ ((File) arrFile[i]).getName()  + " TIMESTAMP = " + ((File) arrFile[i]).lastModified()
					+ " ==> " +  FTPWrapper.formatTimestamp(((File) arrFile[i]).lastModified()));
			}
  		}
// Sort the staging file list on file name
  		else if (sortFilesOnFileName)
  		{
  			JavaConnectorUtil.traceWrite(5, "FILE LIST BEFORE SORTING"); 
			 
  			for (i=0; i< arrFile.length; i++)
  			{
  				JavaConnectorUtil.traceWrite(5, "FILE NAME = " + ((File) arrFile[i]).getName());
  			} 
			
  			// File's natural ordering compares whole pathnames, so files from different
  			// directories are grouped by directory before name, and whether case matters depends
  			// on the platform.
  			java.util.Arrays.sort(arrFile);
			 
  			JavaConnectorUtil.traceWrite(5, "FILE LIST AFTER SORTING");
			 
  			for (i=0; i< arrFile.length; i++)
  			{
  				JavaConnectorUtil.traceWrite(5, "FILE NAME = " + ((File) arrFile[i]).getName());
  			} 
  		}
  		// The list size still equals the array length here, because the list is cleared only
  		// afterwards.
  		for (i=0; i< stagingFileList.size(); i++)
  		{
  			 fileList.add(arrFile[i]);
  		}
  		stagingFileList.clear();
  	}

  }
