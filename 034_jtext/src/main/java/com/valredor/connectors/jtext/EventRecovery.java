/*
 * Keeps a one-line recovery log on disk and an in-memory name-to-sequence map, so a restart can
 * tell which file was being posted, which sequence was last sent and which entries were archived.
 * The line has the form name(key)TF :: boSeq&wuSeq , boSeq&wuSeq ..., with 'N' in place of 'T'
 * when fileFlag is false, 'Y' replacing the 'F' once the last work unit is posted, and a trailing
 * 'a' after archiving; a lone '#' marks an empty log. createRecoveryEvent must run first to pick
 * the log path, and the writers then share one static RandomAccessFile, opened on first need and
 * released by CloseRecoveryLog. On restart getLatestBOSeqFromLog parses the line and may clear the
 * log or delete the named file. When it finds a sequence, resetRecoveryData passes the numbers
 * after '&', read by getArchiveStatus as status codes, on to Workbin2 and Archiver.
 */
package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.StringTokenizer;

public class EventRecovery
{
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002.";

    // Member variables
    private static EventRecovery recoveryEvent = null;
    /**
     * Log file path from the EventLog config property, or Event.log when that is null or empty;
     * set once by createRecoveryEvent and read by each method that opens the log.
     */
    private static String mEventLogValue = null;
    /**
     * Raw map from object name to Integer sequence, created in createRecoveryEvent; the instance
     * methods below need that call to have run first.
     */
    private static HashMap BOSeqList;

    /**
     * Separates the header from the first entry; getLatestBOSeqFromLog and getArchiveStatus both
     * find the entries by it.
     */
    private static final String delim = " :: ";
    /**
     * Precedes each entry appended after the first one.
     */
    private static final String sep = " , ";
    private static final String mPropEventLog = "EventLog";
    private static final String mDefaultEventLog = "Event.log";
    /**
     * Single handle shared by every reader and writer here; opened in rw mode on first need and
     * set back to null by CloseRecoveryLog, so the next call reopens it.
     */
    private static RandomAccessFile recoveryFile = null;
    /**
     * Splits an entry into its two numbers; getArchiveStatus reads the part after it, and a line
     * ending in it gets "1" appended on recovery.
     */
    public static final String sep1 = "&";
    /**
     * Appended once to the end of the line by updateRecoveryLogAfterArchive; a line ending in it
     * counts as archived.
     */
    private static final String archiveSymbol = "a";
    private static final String lastWorkUnitSymbol = "Y";
    private static final String largeObjectSymbol = "T";

    /**
     * Offset of ")" in the first entry; the "Y" marker goes two bytes after it, in place of the "F"
     * that follows the "T" or "N". It stays -1 until a header is written or read back.
     */
    private static int indexOfClosingBracket = -1;
    /**
     * First line as last read by getLatestBOSeqFromLog, replaced by "#" whenever that method
     * clears the log.
     */
    private static String recoveryStr = null;
    /**
     * Text before '(' in the first line; the recovery code uses it as a path to test for existence
     * and possibly delete.
     */
    private static String fileNameToBeRecovered = null;
    /**
     * Text between '(' and ')' of the first line, which the writers fill from hashKey.
     */
    private static String fileTimestamp = null;
    private static boolean isLastPostedBOArchived = false;
    /**
     * Set from the byte after ')' on each getLatestBOSeqFromLog call; 'T' makes recovery clear the
     * log without deleting the named file.
     */
    private static boolean isLargeObject = false;
    private static boolean isLastWorkunitPostedAndNotArchived = false;
    private static boolean isLastWorkunitPostedAndArchived = false;

    // Creates the single recovery instance and reads the event log name from the config
    public static void createRecoveryEvent()
    {
        // Only the first call does anything; later calls keep the path and map from that call.
        if(recoveryEvent == null)
        {
            recoveryEvent = new EventRecovery();
            mEventLogValue = JavaConnectorUtil.getConfigProp(mPropEventLog);
            BOSeqList = new HashMap();

            // A missing or empty EventLog property logs message 102001 and falls back to
            // Event.log, a relative path resolved against the working directory.
            if (mEventLogValue == null  || mEventLogValue.compareTo("") == 0 )
            {
                Workbin2.generateAndLogMsg (102001,
                    2,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    null);

                mEventLogValue = mDefaultEventLog;
            }
        }

    }

    /**
     * Returns null until createRecoveryEvent has run.
     */
    public static EventRecovery getRecoveryEvent()
    {
        return recoveryEvent;
    }

   /**
    * Truncates the log and writes a single '#', the marker the writers overwrite with a fresh
    * header and getLatestBOSeqFromLog treats as empty. Uses its own FileWriter, not recoveryFile.
    * On failure it logs message 106005 with the stack trace and throws a new IOException whose
    * text comes from message 102006.
    */
   public static boolean ClearRecoveryLog() throws IOException
   {
      JavaConnectorUtil.traceWrite (3, "  EventRecovery::Clearing recovery log .");
      FileWriter fout = null;
      try
      {
         fout = new FileWriter(mEventLogValue);
         fout.write("#");
         fout.flush();
         fout.close();
         return true;
      }
      catch (IOException e)
      {
         Workbin2.generateAndLogMsg (106005,
                            4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] {Workbin2.printStackTraceAsString(e)});
         String ErrorMsg = Workbin2.generateMsg (102006,
                                                 4,
                                                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                 new String[] {e.toString(), e.getMessage()});
         throw new IOException(ErrorMsg);
      }
      finally
      {
         // Closes again in case write or flush threw before the close in the try; an error from
         // this second close is ignored.
         if (fout != null)
         {
            try { fout.close(); } catch (IOException ce) { }
         }
      }
   }

   /**
    * Releases the shared handle; if close throws, the field is not reset and the exception passes
    * to the caller unchanged.
    */
   protected void CloseRecoveryLog() throws IOException
   {
        try
        {
            if (recoveryFile != null)
                recoveryFile.close();
            recoveryFile = null;
        }
        catch (IOException e)
        {
            throw e;
        }
   }

    /**
     * In-memory only: stores the latest sequence for objectName, replacing any earlier value;
     * nothing here writes it to the log.
     */
    protected void updateRecoveryTable (String objectName, int seqNumber)
    {
        Integer seqInObj = new Integer (seqNumber);
        BOSeqList.put (objectName, seqInObj);        
    }

    /**
     * Returns -2 when objectName has no entry, the same value getLatestBOSeqFromLog uses for not
     * found.
     */
    protected int getLatestBOSeq (String objectName)
    {
        int seqNumber = -2;
        if (BOSeqList.containsKey (objectName))
            seqNumber = ( (Integer) BOSeqList.get (objectName)).intValue();
        
        return seqNumber;
    }
    
    /**
     * Removing a name that is not present does nothing.
     */
    protected void delRecoveryEntry (String objectName)
    {
        if (BOSeqList.containsKey(objectName))
            BOSeqList.remove (objectName);
    }
    
    /**
     * Writes a header entry when the log is empty or holds only '#', otherwise appends " ,
     * boSeq&wuSeq" at the end; fileFlag picks 'T' or 'N' after the key. Example: boName in.txt,
     * hashKey 123, fileFlag true, boSeq 4, wuSeq 0 gives "in.txt(123)TF :: 4&0", with ')' at
     * offset 10. Errors log message 106005 and are rethrown as an IOException built from message
     * 102005.
     */
    public static void updateRecoveryLogWithBOSeqAndStatus (String boName,
                                                     String hashKey,
                                                     int boSeq,
                                                     int wuSeq,
                                                     boolean isLastworkUnit,
                                                     boolean fileFlag) throws IOException
    {
        String entry;
        try
        {
            if(recoveryFile==null)
            {
                recoveryFile = new RandomAccessFile (mEventLogValue, "rw");
            }
            long recfSize= recoveryFile.length();
            // b stays 0 when the file was empty, so after a fresh header neither the '#' branch
            // nor the append branch runs.
            byte b=0;
            recoveryFile.seek(0);

            String str = null;

            if(recfSize==0)
            {    //write the BO in the event file
                if(fileFlag)
                {
                    str = boName + "("+hashKey+")" + "TF"+delim+boSeq+sep1+wuSeq;
                    indexOfClosingBracket = str.indexOf(")");
                    recoveryFile.writeBytes (str);
                }
                else
                {
                    str = boName + "("+hashKey+")" + "NF"+delim+boSeq+sep1+wuSeq;
                    indexOfClosingBracket = str.indexOf(")");
                    recoveryFile.writeBytes(str);
                }
            }   // event log file is not empty
            else
            {
                // Reads the first byte only to see whether the log holds the '#' left by
                // ClearRecoveryLog.
                b=recoveryFile.readByte();
            }
            if(b=='#')
            {
                // Overwrites from offset 0; the header is always longer than the one-byte '#', so
                // nothing of the marker remains.
                recoveryFile.seek (0);
                if(fileFlag)
                {
                    str = boName + "("+hashKey+")" + "TF"+delim+boSeq+sep1+wuSeq;
                    indexOfClosingBracket = str.indexOf(")");
                    recoveryFile.writeBytes(str);
                }
                else
                {
                    str = boName + "("+hashKey+")" + "NF"+delim+boSeq+sep1+wuSeq;
                    indexOfClosingBracket = str.indexOf(")");
                    recoveryFile.writeBytes(str);
                }
            }
            else if (recfSize != 0)
            {
                // Any other content is an entry in progress, so the new entry goes at the end,
                // e.g. "in.txt(123)TF :: 4&0 , 5&1".
                recoveryFile.seek(recoveryFile.length());
                entry=sep+boSeq+sep1+wuSeq;
                recoveryFile.writeBytes(entry);
            }

            // Replaces the "F" after the "T" or "N" with "Y", e.g. "in.txt(123)TY :: 4&0", then
            // returns to the end for later appends.
            if (isLastworkUnit)
            {
                // Offset 10 + 2 = 12 in the example above. The append path does not set
                // indexOfClosingBracket, so after a restart it relies on a header write or
                // getLatestBOSeqFromLog having set it first.
                recoveryFile.seek(indexOfClosingBracket + 2);
                recoveryFile.writeBytes(lastWorkUnitSymbol);
                recoveryFile.seek(recoveryFile.length());
            }
        }
        catch (IOException e)
        {
            Workbin2.generateAndLogMsg (106005,
                            4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] {Workbin2.printStackTraceAsString(e)});
            String ErrorMsg = Workbin2.generateMsg (102005,
                                                    4,
                                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                    new String[] {e.toString(), e.getMessage()});
            throw new IOException(ErrorMsg);
        }

    }

    /**
     * Same layout as updateRecoveryLogWithBOSeqAndStatus, with caller text in place of
     * "boSeq&wuSeq". This method sets indexOfClosingBracket whenever it writes a header.
     */
    public static void updateRecoveryLogWithString (String boName, 
                                                    String hashKey, 
                                                    String unProcessedData,
                                                    boolean isLastworkUnit,
                                                    boolean fileFlag) throws IOException
    {
        // unProcessedData is written as given, so a later getLatestBOSeqFromLog reads the text
        // after the last separator, up to any '&', as an integer.
        String entry = null;
        try
        {
            if (recoveryFile==null)
            {
                recoveryFile = new RandomAccessFile (mEventLogValue, "rw");
            }
            long recfSize = recoveryFile.length();
            byte b=0;
            recoveryFile.seek(0);
            if(recfSize==0)
            {
                if(fileFlag)
                {
                    entry=boName+"("+hashKey+")TF"+delim+unProcessedData;
                    indexOfClosingBracket = entry.indexOf(")");
                    recoveryFile.writeBytes(entry);
                }
                else
                {
                    entry=boName+"("+hashKey+")NF"+delim+unProcessedData;
                    indexOfClosingBracket = entry.indexOf(")");
                    recoveryFile.writeBytes(entry);
                }
            }
            else
            {
                b=recoveryFile.readByte();
            }
            // Same '#' handling as the sequence writer: the marker left by ClearRecoveryLog is
            // overwritten by a new header.
            if(b=='#')
            {
                recoveryFile.seek(0);
                if(fileFlag)
                {
                    entry=boName+"("+hashKey+")TF"+delim+unProcessedData;
                    indexOfClosingBracket = entry.indexOf(")");
                    recoveryFile.writeBytes(entry);
                }
                else
                {
                    entry=boName+"("+hashKey+")NF"+delim+unProcessedData;
                    indexOfClosingBracket = entry.indexOf(")");
                    recoveryFile.writeBytes(entry);
                }
            }
            else if (recfSize!=0)
            {
                recoveryFile.seek (recoveryFile.length());
                entry=sep+unProcessedData;
                recoveryFile.writeBytes (entry);
            }
            if (isLastworkUnit)
            {
                // The pointer is left just past the marker; the other writers here each seek to
                // the end before writing.
                recoveryFile.seek (indexOfClosingBracket+2);
                recoveryFile.writeBytes(lastWorkUnitSymbol);
            }
        }
        catch (IOException e)
        {
            Workbin2.generateAndLogMsg (106005,
                            4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] {Workbin2.printStackTraceAsString(e)});
            String ErrorMsg = Workbin2.generateMsg (102005,
                                                    4,
                                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                    new String[] {e.toString(), e.getMessage()} );
            throw new IOException(ErrorMsg);
        }
    }

    /**
     * Marks the current entry as archived by appending 'a', e.g. "... , 5&1" becomes "... , 5&1a".
     * Needs recoveryFile already open and non-empty; failing that, and on any other exception, it
     * logs message 106005 and throws an IOException built from message 102005.
     */
    public static void updateRecoveryLogAfterArchive() throws IOException
    {
        try
        {
            if ( (recoveryFile == null) || (recoveryFile.length() == 0))
            {
                throw new IllegalArgumentException ("INTERNAL ERROR : Recovery file does not exists or invalid recovery file" );
            }
            recoveryFile.seek (recoveryFile.length());
            recoveryFile.writeBytes(archiveSymbol);
        }  
        catch (Exception e)
        {
            Workbin2.generateAndLogMsg (106005,
                        4,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] {Workbin2.printStackTraceAsString(e)} );
            String ErrorMsg = Workbin2.generateMsg (102005,
                                                    4,
                                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                    new String[] {e.toString(), e.getMessage()} );
            throw new IOException(ErrorMsg);
        }
    }

    /**
     * Reads only the first line and sets the recovery flags, file name and timestamp from it.
     * Returns the last entry's sequence if objectName occurs in the line, else -2. The flags here,
     * but the large object flag, are only ever set true.
     */
    public static int getLatestBOSeqFromLog (String objectName) throws IOException
    {
        // isLastPostedBOArchived is set from this line before resetRecoveryData runs at the end,
        // so the counts there see a trailing 'a'. Only FileNotFoundException is caught here; other
        // IOExceptions, including those from ClearRecoveryLog, reach the caller.
        int seqNum = -2;
        try
        {
            if (recoveryFile == null)
            {
                recoveryFile = new RandomAccessFile (mEventLogValue, "rw");
            }
            
            recoveryFile.seek(0);
            recoveryStr = recoveryFile.readLine();

            // A missing or empty first line becomes the '#' marker on disk and in recoveryStr, so
            // the rest of the method treats it as an empty log.
            if (recoveryStr == null || recoveryStr.equals("") )
            {
                ClearRecoveryLog ();
                recoveryStr = "#";
            }
            
            // Restores the marker offset after a restart, so a later append with isLastworkUnit
            // can find the 'F' to replace.
            if ( recoveryStr != null && !recoveryStr.equals("") && !recoveryStr.equals("#") )
                indexOfClosingBracket = recoveryStr.indexOf(")");

            // The byte right after ")" is "T" for a large object, "N" otherwise.
            isLargeObject = recoveryStr.indexOf(")") > -1 && recoveryStr.startsWith(largeObjectSymbol, recoveryStr.indexOf(")") + 1);
            
            // Last work unit posted and archived: the log is cleared, and for a line without 'T'
            // the file named before '(' is also deleted; a failed delete is only traced.
            if ( (recoveryStr != null ) && isLastWorkUnitMarked (recoveryStr) && (recoveryStr.endsWith(archiveSymbol)) )
            {
                isLastWorkunitPostedAndArchived = true;
                JavaConnectorUtil.traceWrite(5, "isLastWorkunitPostedAndArchived = "+isLastWorkunitPostedAndArchived);
                
                if (isLargeObject == true)
                {
                    ClearRecoveryLog ();
                    recoveryStr = "#";
                    JavaConnectorUtil.traceWrite(5, "Clearing Recovery Log due to isLastWorkunitPostedAndArchived and LargeObject=true");
                }
                else  // LargeObject is FALSE
                {
                    int i = recoveryStr.indexOf("(");
                    String f = recoveryStr.substring(0, i).trim();
                    File fDelete = new File (f);
                    boolean delStat = fDelete.delete();
                    JavaConnectorUtil.traceWrite(5, "Deleting event file due to isLastWorkunitPostedAndArchived and LargeObject=false : delete status="+delStat);
                    
                    ClearRecoveryLog ();
                    recoveryStr = "#";
                    JavaConnectorUtil.traceWrite(5, "Clearing Recovery Log due to isLastWorkunitPostedAndArchived and LargeObject=false");
                }
            }
            else if ( (recoveryStr != null ) && isLastWorkUnitMarked (recoveryStr) && (!recoveryStr.endsWith(archiveSymbol)) )
            {
                // Posted but not archived: only the flag is set, and the line is parsed below as
                // usual.
                isLastWorkunitPostedAndNotArchived = true;
                JavaConnectorUtil.traceWrite(5, "isLastWorkunitPostedAndNotArchived = "+isLastWorkunitPostedAndNotArchived);
            }

            JavaConnectorUtil.traceWrite(5, "recoveryStr = "+ recoveryStr);

            int index = -1;
            if (recoveryStr != null)
            {
                index = recoveryStr.indexOf ( "(" );
            }

            if ( (recoveryStr != null) && (index != -1) )
            {
                // E.g. "in.txt(123)TY :: 4&0" gives in.txt; a relative name resolves against the
                // working directory when tested below.
                EventRecovery.fileNameToBeRecovered = recoveryStr.substring (0, index).trim();
                JavaConnectorUtil.traceWrite(5, "fileNameToBeRecovered = "+ EventRecovery.fileNameToBeRecovered);
                
                File fName = new File (EventRecovery.fileNameToBeRecovered);

                // The log is cleared, and recoveryStr is reset so the old line is not parsed
                // below.
                if (fName.exists() == false)
                {
                    Workbin2.generateAndLogMsg(102002,
                                                              4,
                                                              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                              new String[] {EventRecovery.fileNameToBeRecovered} );
                    ClearRecoveryLog ();
                    recoveryStr = "#";
                }
            }

            // After a clear, recoveryStr is "#", so the timestamp keeps its earlier value, or null
            // if none was set.
            if ( (recoveryStr != null) && (recoveryStr.indexOf(")") != -1 ) )
            {
                EventRecovery.fileTimestamp = recoveryStr.substring ( recoveryStr.indexOf("(") + 1,
                                                                      recoveryStr.indexOf(")") ).trim();
                JavaConnectorUtil.traceWrite(5, "fileTimestamp = "+ EventRecovery.fileTimestamp);
            }

            // Any line ending in 'a' counts, whether or not the 'Y' mark is present;
            // resetRecoveryData reads this flag.
            if ( (recoveryStr != null) && (recoveryStr.endsWith(archiveSymbol)) )
            {
                isLastPostedBOArchived = true;
                JavaConnectorUtil.traceWrite(5, "isLastPostedBOArchived = "+isLastPostedBOArchived);
            }

            if (recoveryStr == null)
            {
                seqNum = -2;
            }
            else if (recoveryStr.indexOf (objectName) == -1)
            {
                // indexOf is a plain substring test, so objectName also matches when it appears
                // inside the key or an entry.
                seqNum = -2;
            }
            else if (recoveryStr.indexOf (sep) > 0)  // first line contains multi sequence file
            {
                String str = null;
                int tokenIndex = 0;

                // lastIndexOf(sep) + 2 lands on the space after the comma, which trim removes;
                // e.g. "... :: 4&0 , 5&1a" yields "5&1a", cut at '&' to 5.
                tokenIndex = recoveryStr.lastIndexOf (sep) + 2;
                str = (recoveryStr.substring (tokenIndex)).trim();
                if (str != null) // if the entry is of the form boname :: 2&1,
                {
                    if (str.indexOf (sep1) > 0)
                    {
                        str = str.substring (0,str.indexOf (sep1));
                    }
                    seqNum = (new Integer (str)).intValue();
                }
            }
            else if (recoveryStr.indexOf(delim) > 0)
            {
                String str = null;
                int tokenIndex = 0;
                // Single entry: the text after " :: ", e.g. "4&0" gives 4.
                tokenIndex = recoveryStr.lastIndexOf (delim) + delim.length();
                str = (recoveryStr.substring (tokenIndex)).trim();
                if (str != null)
                {
                    if (str.indexOf (sep1) > 0)
                    {
                        str = str.substring (0,str.indexOf (sep1));
                    }

                    seqNum = (new Integer (str)).intValue();
                }
            }

            // A trailing "&" means no status was logged for the last entry;
            // log it as success (1)
            if ( (recoveryStr != null) && (recoveryStr.endsWith("&")) )
            {
                EventRecovery.appendToRecoveryLog ("1");
                JavaConnectorUtil.traceWrite(5, "appending success during recovery");
            }
            
        } 
        catch (FileNotFoundException e)
        {
            // The handle is opened before any parsing, so when the log cannot be opened the
            // messages 106005 and 102003 are logged and the method returns -2 without throwing.
            Workbin2.generateAndLogMsg (106005,
                                        4,
                                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                        new String[] {Workbin2.printStackTraceAsString(e)});
            Workbin2.generateAndLogMsg (102003,
                                                    4,
                                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                    new String[] {e.toString(), e.getMessage()} );
        }

        // Only a found sequence, 0 or more, rebuilds the archive counters from the log; -2 leaves
        // Workbin2 and Archiver untouched.
        if (seqNum >= 0)
        {
            EventRecovery.resetRecoveryData();
        }
        JavaConnectorUtil.traceWrite(5, "Latest Seq from Log="+seqNum);
        return(seqNum);
    }
    
    /**
     * True when the byte at index two past the first ')' is 'Y', the last-work-unit mark written
     * by the update methods.
     */
    private static boolean isLastWorkUnitMarked (String s)
    {
        int i = s.indexOf(")");
        return i > -1 && s.startsWith(lastWorkUnitSymbol, i + 2);
    }

    /**
     * Rebuilds the file's outcome flags and the Archiver counts from the status numbers on disk.
     * Statuses 1, 2 and 3 set SUCCESS, FAILURE and UNSUB; other values are ignored.
     */
    private static void resetRecoveryData()
    {
        int[] archiveStatusArray = null;
        archiveStatusArray = EventRecovery.getArchiveStatus();
        
        // The FileRecord flags use every entry, the last one included.
        if ( archiveStatusArray != null )
        {
            // Get the filename
            String fileName = EventRecovery.getFileNameToBeRecovered();

            // Create the FileRecord and initialize the success, failure flags
            FileRecord fileRecord = new FileRecord();
            
            // Set the filename
            fileRecord.fileName = fileName;
            
            for ( int i=0; i<archiveStatusArray.length; i++ )
            {
                if ( archiveStatusArray[i] == 1 )
                {
                    fileRecord.SUCCESS = true;
                }
                else if ( archiveStatusArray[i] == 2 )
                {
                    fileRecord.FAILURE = true;
                }
                else if ( archiveStatusArray[i] == 3 )
                {
                    fileRecord.UNSUB = true;
                }
            }
            
            // Now set the fileRecord in the Workbin for this file
            Workbin2.setFileRecord ( fileName, fileRecord );
        }

        int numSuccess = 0;
        int numFailure = 0;
        int numUnsub = 0;
        if ( archiveStatusArray != null )
        {
            // The last entry is left out of the counts unless isLastPostedBOArchived is set. E.g.
            // statuses [1,2,1] without it give limit 2, so 1 success, 1 failure, 0 unsub and the
            // string "1,2,".
            boolean flag = EventRecovery.isLastPostedBOArchived();
            int limit = 0;
            if ( flag )
                limit = archiveStatusArray.length;
            else
                limit = archiveStatusArray.length - 1;

            for ( int i = 0; i < limit; i++ )
            {
                if (archiveStatusArray[i] == 1)
                    numSuccess++;
                else if (archiveStatusArray[i] == 2)
                    numFailure++;
                else if (archiveStatusArray[i] == 3)
                    numUnsub++;
            }

            JavaConnectorUtil.traceWrite(5, "Setting numSuccess = "+ numSuccess);
            JavaConnectorUtil.traceWrite(5, "Setting numFailure = "+ numFailure);
            JavaConnectorUtil.traceWrite(5, "Setting numUnsub = "+ numUnsub);
            Archiver.setNumArchiveStatus(numSuccess,numFailure,numUnsub);

            // Reset In-Memory Structures for subsequent Archival
            // Create the archiveStatusString for later use
            
            String archiveStatusString = "";
            // Each status is followed by a comma, the last one included, so a non-empty string
            // ends in ','.
            for ( int i = 0; i < limit; i++ )
            {
                archiveStatusString += (archiveStatusArray[i] + ",");
            }
            JavaConnectorUtil.traceWrite(5, "Setting archiveStatusString = "+ archiveStatusString);
            Archiver.setArchiveStatusString(archiveStatusString);
        }
    }

    /**
     * Appends s at the end of the log; unlike the update methods, an I/O error is only logged as
     * 106005 and not thrown.
     */
    public static void appendToRecoveryLog (String s) throws IOException
    {
        try
        {
            if (recoveryFile == null)
                recoveryFile = new RandomAccessFile (mEventLogValue, "rw");
            recoveryFile.seek ( recoveryFile.length() );
            recoveryFile.writeBytes ( s );
        }
        catch (IOException e)
        {
            Workbin2.generateAndLogMsg (106005,
                                        4,
                                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                        new String[] {Workbin2.printStackTraceAsString(e)});
        }
    }
    
    /**
     * Returns state left by getLatestBOSeqFromLog, so that method must run first.
     */
    public static boolean isLastWorkunitPostedAndNotArchived() throws IOException
    {
        return EventRecovery.isLastWorkunitPostedAndNotArchived;
    }
    
    public static boolean isLastWorkunitPostedAndArchived() throws IOException
    {
        return EventRecovery.isLastWorkunitPostedAndArchived;
    }

    public static String getFileNameToBeRecovered()
    {
        return EventRecovery.fileNameToBeRecovered;
    }

    public static String getFileTimestamp()
    {
        return EventRecovery.fileTimestamp;
    }

    public static boolean isLastPostedBOArchived()
    {
        return EventRecovery.isLastPostedBOArchived;
    }

    /**
     * Returns the number after '&' for each entry of the first line, in order; e.g. "in.txt(123)TF
     * :: 4&0 , 5&1a" gives [0, 1]. Returns null when the log file does not exist, has no " :: ",
     * or holds a single entry whose status is 0; an I/O error is logged and also gives null.
     */
    public static int[] getArchiveStatus ()
    {
        int archiveStatusArray[] = null;
        try
        {
            File eventFile = new File (mEventLogValue);
            if ( eventFile.exists() )
            {
                if (recoveryFile == null)
                    recoveryFile = new RandomAccessFile (mEventLogValue, "rw");
                recoveryFile.seek (0);
                String line = recoveryFile.readLine();
                if ( (line != null) && ( (line.indexOf (delim)) >= 0) )
                {
                    String seqStatus = line.substring (line.indexOf(delim) + delim.length(), line.length()).trim();
                    // StringTokenizer treats each character of " , " as a delimiter, so a space or
                    // a comma alone also splits tokens.
                    StringTokenizer st = new StringTokenizer (seqStatus, sep);
                    archiveStatusArray = new int[st.countTokens()];
                    int index = 0;
                    String token = null;
                    while (st.hasMoreTokens() )
                    {
                        token = (st.nextToken()).trim();
                        // A trailing 'a' is cut off before parsing, so "5&1a" gives 1.
                        if ( token.endsWith (archiveSymbol) )
                        {
                            archiveStatusArray[index] = Integer.parseInt ( ( token.substring ( (token.indexOf (sep1)) + 1, (token.indexOf (archiveSymbol) ) ) ).trim() );
                        }
                        else
                        {
                            archiveStatusArray[index] = Integer.parseInt ( ( token.substring ( (token.indexOf (sep1)) + 1, token.length() ) ).trim() );
                        }                        
                        index++;
                    }
                    // A lone status of 0 counts as no statuses, e.g. a fresh header "... :: 4&0"
                    // gives null.
                    if ( (archiveStatusArray != null) && (archiveStatusArray.length == 1) )
                    {
                        if ( archiveStatusArray[0] == 0 )
                        {
                            archiveStatusArray = null;
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            Workbin2.generateAndLogMsg (106005,
                        4,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] {Workbin2.printStackTraceAsString(e)} );
        }
        return archiveStatusArray;
    }
}
