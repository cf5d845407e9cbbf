package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 
 * <code>
 *		Function : EventRecovery class
 *
 * 		INPUT: none
 *		Create:  Reads EventLog property (if one is blank then use "Event.log") , BOName & SeqNo
 *		Retrieve: Reads EventLog property (if one is blank then use "Event.log") & Gets BO name for recovery
 *		Update: updates recovery log for last successful update , adds BO name & seqNo 
 *		Clear: dump existing recovery 
 *		close: close the file pointer
 *		
 *		Error: warn if no EventLog found in properties file
 *		Log: none
 * </code>
 * 
 */


public class EventRecovery {

	public static final String COPYRIGHT =
	"(C) Copyright Example Vendor 2002.";

	private static EventRecovery recoveryEvent = null;
	private static String mEventLogValue; //has full path to event log
	private static HashMap BOSeqList;
    private RandomAccessFile recoveryFile = null;    
    

    private static final String delim = " :: "; //separator between BOName & SeqNo
    private static final String sep = " , "; //separator between SeqNoS    
    
    //TODO review the property name and default value
    private static final String mPropEventLog = "EventLog";  // EventLog Property name
    private static final String mDefaultEventLog = "Event.log"; // Default event log file name
    
    /* ArchiveStatus recovery file related variables */ 
    private static RandomAccessFile archRecoveryFile = null;  //File pointer for Archive Status recovery
    private static String archRecoveryFileName = "ArchiveStatus.log"; //Archive Status recovery file name
    private static char FORWARD_SLASH = '/' ; //Forward slash
    private static char BACKWARD_SLASH = '\\' ; //Backward slash


	/**
	 * Lazily builds the single shared instance; only the first call reads the EventLog property,
	 * and later calls change nothing. A blank or missing property logs warning 102001 and falls
	 * back to "Event.log", a path relative to the working directory.
	 */
	public static void createRecoveryEvent() {
		if (recoveryEvent == null) {
			recoveryEvent = new EventRecovery();
			mEventLogValue = JavaConnectorUtil.getConfigProp(mPropEventLog);
			BOSeqList = new HashMap();

			if (mEventLogValue == null || mEventLogValue.compareTo("") == 0) {
				Workbin2.generateAndLogMsg(102001,2,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
				mEventLogValue = mDefaultEventLog;
			}
		}
	}

 	public static EventRecovery getRecoveryEvent() {
 		return recoveryEvent;
	}

	/**
	 *   updateRecoveryLog method appends a boName :: seqNo entry to the file. This is used as a recovery file 
	 *   
	 *   @param boName BO name that uniquely describes system
	 *   @param seqNo this is seq number
	 *   
	 * @throws IOException
	 */
	public void updateRecoveryLog(String boName, int seqNo) throws IOException {
		JavaConnectorUtil.traceWrite(3,ConnectorUtil.NEWLINE + "\t EventRecovery:: updateRecoveryLog():: updating recovery log.");
		try {
			if (recoveryFile == null) 
                recoveryFile = new RandomAccessFile(mEventLogValue, "rw");

			long fileSize = recoveryFile.length();
			byte xByte = 0;
			recoveryFile.seek(0);
            // A leading '#' marks the recovery file as empty; otherwise the new
            // sequence number is appended to the existing entry.

			if (fileSize == 0)
                recoveryFile.writeBytes(boName + delim + seqNo);
			else {
            xByte = recoveryFile.readByte();
            
			// A file holding only the '#' written by ClearRecoveryLog counts as empty, so its
			// first entry starts a fresh "boName :: seqNo" line.
			if (xByte == '#')	{
                recoveryFile.seek(0);
				// Writing from offset 0 replaces the one-byte '#' marker entirely, because the
				// entry is always longer than one byte.
				recoveryFile.writeBytes(boName + delim + seqNo);
			}
			else {
                                        // Later sequence numbers are appended to the same single
                                        // line, e.g. "Order :: 3 , 4 , 5".
                                        recoveryFile.seek(recoveryFile.length());
				recoveryFile.writeBytes(sep + seqNo);
			}
			}

	} catch (IOException ioe) { 
											// Only the generated message text is kept; the
											// original exception is not attached as the cause.
											String msg =
								Workbin2.generateMsg(
									102005,
									4,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] {
												ioe.toString(),
												ioe.getMessage()});
		throw new IOException(msg);
		} //end catch
	} //end updateRecoveryLog

    /** 
    * ClearRecoveryLog method is used to initialize the recovery file. It will not throw an
    * exception if there is no file by that name.
    * @return true.
    */

    public static boolean ClearRecoveryLog() throws IOException
    {
        FileWriter fwrt = null;
        char aChar = '#';
        
       	JavaConnectorUtil.traceWrite(3,ConnectorUtil.NEWLINE + "\t  EventRecovery::Clearing recovery log .");
        try {
            // FileWriter truncates or creates the file, leaving exactly one '#' byte as the empty
            // marker. createRecoveryEvent must have run first so the path is set.
            fwrt = new FileWriter(mEventLogValue);
            fwrt.write(aChar);
            fwrt.flush();
            fwrt.close();

            return true;
        }
        catch (IOException ioe) { 
                                                     String msg =
                                                                Workbin2.generateMsg(
                                                                        102006,
                                                                        4,
                                                                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                                new String[] { ioe.toString(), ioe.getMessage()});
            throw new IOException(msg);
        } //end catch
        finally {
            if (fwrt != null) {
                try { fwrt.close(); } catch (IOException ce) { }
            }
        }
    } //end ClearRecoveryLog

	/**
	 *   getLatestBOSeqFromLog method returns latest SeqNo for a BO
	 *   
	 *   @param boName BO name 
	 *   @return value of seqNo depends on the success or failure: -2(not found), n(sucessful)
	 *   
	 * @throws IOException
	 */
	public int getLatestBOSeqFromLog(String boName) throws IOException {
		// -2 means no recovery data. It is also returned after a FileNotFoundException is logged.
		// Other IOExceptions and NumberFormatExceptions propagate to the caller.
		int seqNo = -2;
		try {
            // The name before " :: " in the log is treated as a file path. If that file is gone,
            // the log is reset to '#', so the read below finds no match and returns -2.
            String fname = getFileNameToBeRecovered();
            JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + "\t  EventRecovery :: " + "getLatestBOSeq():: Getting latest BO seq NO.");
            
            if (fname != null)
            {
                File fhandle = new File(fname);
                if (!fhandle.exists()) {
                    Workbin2.generateAndLogMsg(102002,4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { fname });
                    ClearRecoveryLog();
                } //end if
            } //end if

            if (recoveryFile == null) 
                recoveryFile = new RandomAccessFile(mEventLogValue, "rw");

			recoveryFile.seek(0);
            // Getting a line. the string can be a name or sequence of sequence nos.
			String line = recoveryFile.readLine();

            // no string indicates no recovery info exist for the connector
			if (line == null)
                return -2;

            // cannot find a line that matches with the current boName so go with initial request.
			int idx = line.indexOf(boName);

			if (idx == -1)
                return -2;
            //get appropriate sequence number from recovered sequence list.    
			if (line.indexOf(sep) > 0) {				
				// sep is three characters, so +2 keeps a leading space, which trim removes; "Order
				// :: 3 , 4" gives 4.
				String str = line.substring(line.lastIndexOf(sep) + 2).trim();

				if (str != null)
                    seqNo = new Integer(str).intValue();
			} //end if
			else {
				if (line.indexOf("::") > 0) {					
					// "Order :: 3" gives 3 after the two-character skip and trim.
					String str = line.substring(line.lastIndexOf("::") + 2).trim();

					if (str != null)
                        seqNo = new Integer(str).intValue();
				} //end if
			} //end else
		} // end try
		catch (FileNotFoundException fe)
          {
            Workbin2.generateAndLogMsg(102003,
            4, 
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
            new String[] {fe.toString(), fe.getMessage()});
          } //end catch 
		return seqNo;
	} //end getLatestBOSeqFromLog

    
    /**
     * Returns null when the log is missing or empty, when the line has no " :: " (including a '#'
     * line), or when an IOException is logged.
     */
    public String getFileNameToBeRecovered()
    {
        String fname= null;
        int lastIdx = 0;
        if (JavaConnectorUtil.isTraceEnabled(4))
            JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+ "\t EventRecovery :: " + " getFileNameToBeRecovered() :: getting file name to be recovered.");
        try {
            
            File fhandle = new File(mEventLogValue);
            
            if (fhandle.exists())
            {
                if (recoveryFile == null) 
                    recoveryFile = new RandomAccessFile(mEventLogValue, "rw");

                recoveryFile.seek(0);
                
                fname = recoveryFile.readLine();
                
                if (fname != null)
                {
                    lastIdx = fname.indexOf(delim);
                    
                    if (lastIdx != -1)
                    {
                        fname = fname.substring(0,lastIdx);
                        fname = fname.trim();
                    }
                    else
  	                    fname = null;
                }
            } 
        } catch (IOException ioe)
          {
            Workbin2.generateAndLogMsg(102004,
            4, 
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
            new String[] {ioe.toString(), ioe.getMessage()});
          } //end catch 

        return fname;

    } //end getFileNameToBeRecovered()
    
	protected void CloseRecoveryLog() throws IOException {
		try {
			if (recoveryFile != null) 
                recoveryFile.close();
			// Resetting the handle makes the next update or read reopen the file.
			recoveryFile = null;
		} //end try
		catch (IOException ioe) {
			throw ioe;
		} //end catch
	
    }


     

	protected void updateRecoveryTable(String boName, int seqNo) {
		
		Integer seqNoVal = new Integer(seqNo);

		BOSeqList.put(boName, seqNoVal);
	
    }

    protected int getLatestBOSeq(String boName) {

		if (BOSeqList.containsKey(boName))
            return ((Integer) BOSeqList.get(boName)).intValue();

		// Unknown names give 0 here, unlike the -2 returned by getLatestBOSeqFromLog.
		return (0);
    }

    protected void delRecoveryEntry(String boName) {
        if (BOSeqList.containsKey(boName))
            BOSeqList.remove(boName);
    }
    
    /**
     * Core method of an application-specific recovery mechanism. It will write the current 
     * recovery state of the connector to a recovery file.
     * @param boName The current business object name.
     * @param fileSeqNo The sequence number to record for the business object.
     */
    public static void writeArchiveStatus(String boName, int fileSeqNo) throws IOException {
	    	// Open (and create if needed) the recovery file
	        if (archRecoveryFile == null) 
	        	archRecoveryFile = new RandomAccessFile(archRecoveryFileName, "rw");
	        
	        long xByte = 0;
	        
	        long fileSize = archRecoveryFile.length(); // length in bytes
	        if (fileSize == 0)
	        	archRecoveryFile.writeBytes(boName+delim+fileSeqNo);
	        else{
	            archRecoveryFile.seek(0);
	            // The first byte is read only when the file is non-empty, so a new file gets
	            // exactly one "boName :: seqNo" entry.
	            xByte = archRecoveryFile.readByte();
	            // This is how a recovery file is marked "empty".
	            if (xByte == '#') {
	            	archRecoveryFile.seek(0);
	            	archRecoveryFile.writeBytes(boName+delim+fileSeqNo);
	            }
	            else {
	            	// Append info to the line
	            	archRecoveryFile.seek(archRecoveryFile.length());
	            	archRecoveryFile.writeBytes(sep + fileSeqNo);
	            }
	        }
    } 
    
    /**
     * Core code of a application-specific recovery mechanism. It reads recovery information
     * from a disk.
     * @return list of sequence no's as string for the given name, or null if none is recorded
     */
    public static String readArchiveStatus(String boName) throws IOException {
	   	String recoveryInfo = null;
		    	// Open (and create if needed) the recovery file
		        if (archRecoveryFile == null) 
		          	archRecoveryFile = new RandomAccessFile(archRecoveryFileName, "rw");
	
		        // Recovery always starts at the beginning of the file
		        archRecoveryFile.seek(0);

		        recoveryInfo = archRecoveryFile.readLine();
	
		        // startsWith is a prefix match, so "Ord" also matches a line for "Order".
		        if (recoveryInfo==null || !recoveryInfo.startsWith(boName)) {
		        	recoveryInfo = null;
		        }
		        else {
		        	// delim is four characters, so +3 keeps one leading space, which trim removes;
		        	// "F :: 1 , 2" gives "1 , 2".
		        	recoveryInfo = recoveryInfo.substring(recoveryInfo.indexOf(delim)+3, recoveryInfo.length()).trim();
		        }

	   	return recoveryInfo;
    } 
    
    /**
     * This method closes the file handle.
     *
     */
    public static void closeArchRecoveryLog() throws IOException{
    	if (archRecoveryFile != null) {
		   archRecoveryFile.close();
		   archRecoveryFile = null;
	   	}
    }

    /** 
     * clearArchRecoveryLog method is used to initialize the archive recovery file. It will not throw an
     * exception if there is no file by that name. If it finds a file, it wipes it out.
     * 
     */

     public static void clearArchRecoveryLog() throws IOException
     {
          FileWriter fwrt = null;
          char aChar = '#';
		  // Truncates or creates ArchiveStatus.log and leaves only the '#' empty marker.
		  fwrt = new FileWriter(archRecoveryFileName);
		  fwrt.write(aChar);
		  fwrt.flush();
		  fwrt.close();
     } 
     
    public static String adjustArchiveStatus(String partialFileName, int maxCount) throws IOException 
    {
	
		if ((partialFileName == null) || (partialFileName.equals(""))) {
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		}

		String recoveredInfo = readArchiveStatus(partialFileName);
		if (recoveredInfo == null) {
			return null;
		}

		// With sep as the delimiter set, both spaces and commas split the line, so each token is
		// one number.
		StringTokenizer strtok = new StringTokenizer(recoveredInfo, sep);
		if (strtok.countTokens() > maxCount) {

			// Keeps the first maxCount numbers recorded. For "1 , 2 , 3" and maxCount 2, the line
			// becomes "name :: 1 , 2".
			recoveredInfo = partialFileName + delim;
			String curToken = null;

			//Writing to a new file is always below the max. threshold
			for (int c = 0; c < maxCount; c++) {
				curToken = strtok.nextToken();
				if (c < (maxCount - 1))
					recoveredInfo += curToken + sep;
				else
					recoveredInfo += curToken;
			}

			FileWriter fwrt = null;
			// FileWriter truncates the file, so the shortened line replaces the whole file
			// content.
			fwrt = new FileWriter(archRecoveryFileName);
			fwrt.write(recoveredInfo);
			fwrt.flush();
			fwrt.close();
		}

		// Returns only the numbers after " :: ", whether or not the line was shortened.
		return recoveredInfo.substring(recoveredInfo.indexOf(delim) + delim.length(), recoveredInfo.length());
	}
    
} //end class
