package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxListBuffer;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.jtext.exception.CW_BOFormatException;
import com.valredor.connectors.jtext.exception.CW_EndOfBOException;
import com.valredor.connectors.jtext.exception.CW_SubscriptionException;
import com.valredor.connectors.jtext.format.Formatter;
import com.valredor.connectors.utils.ConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import java.nio.charset.MalformedInputException;

/**
 * This Runnable class ,structures the byte data as Workunit.
 */
public class FileParser implements Runnable
{
    public static final String COPYRIGHT = "(C) Copyright Example Corporation 2003.";

    /**The BO separator string.*/
    protected static final String BOStartSeparator = "<EndBO:";


    /**The end of BO string.*/
    protected final String BOEndSeparator=">";
    /**The worker thread that runs the workbin.*/
    private Thread thread = null;

    /**KeepRunning is set to false when the FileParser has to be terminated.
     */
    private volatile boolean keepRunning = true;


    /** CurrentFile Which is being processed by Fileparser thread */
    protected File currentFile = null;
    /** Sequence no of the Bo in file progress.*/
    private int boSeqNo = 0;
    /**
     * The directory and file mask of the current file; together they select its MO settings.
     */
    private String eveDir;
    private String eveMask;
    private String strEndBODelimiter;

    /**The singleton instance of the FileParser class.*/
    private static FileParser fileParser = null;

    /**The pollQuantity configuration property. */
    private static int pollQuantity = 0;
    /**The configuration property name for polling wait time quantum.*/
    private static String PropPollEvent = "PollQuantity";

    /**
     * This is the position in Workbin2.fileList of the file to process next. It is static and
     * shared with other classes.
     */
    public static int fileIndex = 0;
    BufferedReader buffReader;
    InputStreamReader inStreamReader;

    /**BO count in the processing file*/
    private int boCount = 0;


    /**A hash table that stores the list of files which contain
     * bad data. This is used to compare the timestamp when the
     * files are reprocessed .
     */
    public static Hashtable damagedFileTable = null;

    /**The BO count of the file being processed.*/
    public static int totalBOs = 0;

    private static final String boDelimSeparator = ";";

    /**Token string indicating the end of a file.*/
    private static final String END_OF_FILE = "EOF";

    /**Token string indicating the end of a line in the file.*/
    private static final String END_OF_LINE = "EOL";

    /**
     * Holds the absolute paths of files whose BO count hit malformed input.
     */
    private static Hashtable malformedInputTable = null;


    /**The factory method used to create a unique instance
     * of FileParser class.
     */
    public static void createFileParser()
    {
        // A new parser is built only when none exists or its thread has died; a live parser is
        // kept as it is. Replacing a dead one clears the archiver's timestamps and starts again at
        // the first file.
        boolean isAlive = true;
        if (fileParser != null)
        {
            isAlive = fileParser.isThreadAlive();
            if (!isAlive)
            {
                // stop archiving the earlier failed BO
                Archiver.timeTable.clear();
                fileIndex = 0;
            }
        }

        if (fileParser == null|| !isAlive)
        {
            fileParser = new FileParser();

            //read the default polling quantum
            pollQuantity = ConnectorUtil.readIntProperty(PropPollEvent,25);
            // The damaged and malformed tables are recreated with each new parser, so earlier
            // records are dropped.
            damagedFileTable = new Hashtable();
            malformedInputTable = new Hashtable();
        }
    }

    /**Finds the status of the thread.
     * @return boolean
     */
    private boolean isThreadAlive()
    {
        return thread.isAlive();
    }

    /**
     * Returns the instance of the fileParser object, or null
     * if none has been created yet.
     * @return FileParser the instance of fileparser object
     */
    public static FileParser getFileParser()
    {
        return fileParser;
    }


    /**
     * The constructor that does the following
     * 1. Creates a file parser thread object
     * 2. Starts the thread.
     */
    private FileParser()
    {
        // Each new instance starts its own thread here.
        thread = new Thread(this,"Jtext-FileParser");    //create a thread
        thread.start();                                 //start the thread

    }

    /**
     * The entry point for the FileParser thread. It does the following
     * during the run of the FileParser thread.
     * 1. Waits until the workbin holds a file at the current file index.
     * 2. Reads the BOs of that file in binary or text mode and
     *    generates a workunit for every BO.
     * 3. Repeats steps 1 to 2 until the parser is terminated.
     */
    public synchronized void run()
    {
        Workbin2 workbin = Workbin2.getWorkbin();

        Workunit workunit = null;
        boolean lastBO = false;

        JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + "\t FileParser :: FileParser thread started.");
        FileInputStream fileInStrm = null;

        while (keepRunning)
        {
            // This polls once a second until the workbin has a file at fileIndex; terminate ends
            // the wait.
            while (keepRunning&& (currentFile = workbin.getFileFromList(fileIndex)) == null)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception exp) {
                	// the exception is intentionally ignored
                }
            }

            if (!keepRunning)
            {
                return;
            }

            JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE +"\t "+ "FileParser :: run() :: picked up "+(fileIndex+1)+" file from the fileList.");
            // When the archiver does not accept the file's timestamp, the file is not read on this
            // pass and fileIndex is not advanced.
            if (Archiver.isArchiverEnabled())
            {
                if (!Archiver.getArchiver().addFileTimeStamp(currentFile.getAbsolutePath()))
                {
                    continue;

                }
            }

            String endBODelimiter = null;
            //Get the subscribed file's path, ext and encoding


            eveDir = currentFile.getParent();

            // List type 1 takes the mask from the file's own extension; other types take the mask
            // set for its directory. Directory and mask select every MO setting read below.
            int listType = MOManager.belongsToWhichList(eveDir);
            // list type 1: the file mask is the file's own extension
            if(listType == 1)
                eveMask = ConnectorUtil.getFileExtension(currentFile.getAbsolutePath());
            else
            	eveMask = MOManager.getFileMask(eveDir);

            endBODelimiter  = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_END_BO_DELIMITER,listType);
            boolean isLargeObjSupportReg = false;
			String largeObjectFlag = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_LARGE_OBJECT, listType);
			if(largeObjectFlag != null)
				isLargeObjSupportReg = largeObjectFlag.equalsIgnoreCase("true");

            String sDataProcessingMode = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_DATA_PROCESSING_MODE, listType);
            fileInStrm = null;
            String dataEncoding = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_DATA_ENCODING, listType);


            try
            {
                // A file flagged damaged and not modified since is rejected through an
                // IOException. The handler below then removes it from the file list without
                // reading it.
                if ((damagedFileTable.containsKey(currentFile.getAbsolutePath()))&& !fileHasBeenModified(currentFile, endBODelimiter))
                {
                    throw new IOException();
                }
                if((sDataProcessingMode!=null)&&(sDataProcessingMode.equalsIgnoreCase("Binary")))
                {
                	JavaConnectorUtil.traceWrite(3, "FileParser:: Entering Binary Mode processing for "+currentFile.getName());
                    fileInStrm = new FileInputStream(currentFile);
                    byte[] arrBOBytes = null;
                    boolean last = false;
                    byte[] arrAllBytes = null;
                    boSeqNo = 0;
                    boCount = 0;
                    if(fileInStrm.available() != -1)
                    {
                    	arrAllBytes = new byte[fileInStrm.available()];
                    }

                    fileInStrm.read(arrAllBytes);

                    int intFixedBOSize = -1;

                    String strFixedBOSize = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_FIXED_BO_SIZE, listType);

                    if((strFixedBOSize != null)&&(!strFixedBOSize.equals(""))) {

                    	intFixedBOSize = Integer.parseInt(strFixedBOSize);
                    }

                    if( intFixedBOSize != -1) {

                    	JavaConnectorUtil.traceWrite(3, "FileParser:: Using FixedBOSize "+intFixedBOSize+" for the File "+currentFile.getName());

                    	// Trailing bytes shorter than one record are ignored: 1000 bytes with
                    	// FixedBOSize 300 give 3 BOs and drop the last 100 bytes. Zero records is
                    	// logged with 103012 and leaves boCount 0, which flags the file damaged
                    	// below.
                    	totalBOs = arrAllBytes.length / intFixedBOSize ;

                        if(totalBOs <= 0){
                        	Workbin2.generateAndLogMsg(103012, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{currentFile.getAbsolutePath(), strFixedBOSize });
                        }

                        for(int index = 0; index<totalBOs;index++)
                        {
                        	if(index == totalBOs -1)
                        		last = true;

                        	// Record index covers bytes [index*size, (index+1)*size).
                        	workunit = createAndFormatWorkUnit(getFixedBytesForProcessing(arrAllBytes,index*intFixedBOSize,index*intFixedBOSize+intFixedBOSize),
                        																									                            		last, listType, isLargeObjSupportReg);
                        	if(workunit != null)
                            {
                            workbin.updateWorkUnitList(workunit);
                            }

                        	boCount++;
                        	workunit = null;
                        }

                    }
                    else {

						int index =0;
						int allBytesLen = arrAllBytes.length;
						int eofDelLength = 0;
						String fileStrctr = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_FTP_DATA_STRUCTURE, listType);
						if((fileStrctr != null)&&(fileStrctr.equalsIgnoreCase("Record")))
						{
							String strEOF = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_END_OF_FILE_DELIMITER, listType);
							// With the Record structure, parsing stops once half or less of the
							// EOF delimiter's length in bytes remains. A 4-character value stops
							// with 2 bytes left.
							if(strEOF != null)
								eofDelLength = strEOF.length();
						}
						JavaConnectorUtil.traceWrite(3, "FileParser:: Using EndBODelimiter \""+endBODelimiter+"\" for the file "+currentFile.getName());
						int[] intArr = FileRecordWriter.getByteFormEndBODelimiter(endBODelimiter);
						int endBOLen = intArr.length;

						while((index < allBytesLen) && (allBytesLen - index  >(eofDelLength/2)))
						{
							// If no delimiter follows index, this logs 103004 and fails the file.
							// BOs already handed to the workbin stay there.
							arrBOBytes = getBOBytesTillEndBODelimiter(arrAllBytes, intArr, index);
							if(arrBOBytes == null){

								Workbin2.generateAndLogMsg(103004, 6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{currentFile.getAbsolutePath()});
								throw new Exception();

							}
							// This steps past the BO and its delimiter: a 10-byte BO with a 2-byte
							// delimiter moves index by 12.
							index += arrBOBytes.length;
							index += endBOLen;

							if((index >= allBytesLen) || (allBytesLen - index  <=(eofDelLength/2) ))
								last = true;

							workunit = createAndFormatWorkUnit(arrBOBytes, last, listType, isLargeObjSupportReg);

							if(workunit != null)
	                        {
	                        workbin.updateWorkUnitList(workunit);
	                        }
							// In delimiter mode totalBOs counts the BOs handed out so far. The
							// binary createAndFormatWorkUnit adds 1 for the current one, so the
							// n-th workunit carries n.
							totalBOs++;
							boCount++;

	                        workunit = null;

						}
					}

                   }
                else
                {
                   	JavaConnectorUtil.traceWrite(3, "FileParser:: Using 'Text' processing mode for the File "+currentFile.getName());

                String includeEndBODelimiter = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_INCLUDE_ENDBODELIMITER, listType);
                if((endBODelimiter!=null)&&(endBODelimiter.compareToIgnoreCase("NONE")==0))
                    {
                    Workbin2.generateAndLogMsg(103001, 6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{endBODelimiter.toUpperCase()});
                    }

                if(endBODelimiter==null)
                {

                    JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                            "\t **** WARNING :: 'EndBODelimiter' attribute is missing for MO '")
                            .append(MOManager.getMOName(eveDir, eveMask, listType)).append("'. Taking default value as '")
                            .append(BOStartSeparator).append("'").toString());

                    endBODelimiter = "";
                }

                // The delimiter setting is a ';'-separated list. The first token is the delimiter,
                // and each further EOL token adds one line break to skip after every delimiter.
                // Other tokens are logged with 103002 and ignored. For example "##;EOL" gives the
                // delimiter "##" and eolCount 1. An empty value has no tokens and stays empty.
                StringTokenizer stkEndBODelim = new StringTokenizer(endBODelimiter,boDelimSeparator);

                int intTokenCount = stkEndBODelim.countTokens();
                int eolCount= 0;
                if(intTokenCount>=1)
                {
                    endBODelimiter = stkEndBODelim.nextToken().trim();
                    try
                    {
                        while (stkEndBODelim.hasMoreTokens())
                        {
                            String string = stkEndBODelim.nextToken().trim();
                            // A NONE delimiter is reported here once per further token; a lone
                            // NONE is reported only by the earlier check.
                            if(endBODelimiter.compareToIgnoreCase("NONE")==0)
                            {
                                Workbin2.generateAndLogMsg(103001, 6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{endBODelimiter.toUpperCase()});

                            }
                            else if (string.compareToIgnoreCase(END_OF_LINE)==0)
                            {
                                eolCount++;
                            }
                            else
                            {
                                Workbin2.generateAndLogMsg(103002, 4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{endBODelimiter,string});                                }

                        }
                    }
                    catch (NoSuchElementException nSEExp)
                    {
                        Workbin2.generateAndLogMsg(103003, 6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {nSEExp.toString(), nSEExp.getMessage() } );

                    }
                }

                // endBODelimiterBackup is the delimiter text stored in each workunit as endBO. It
                // is also appended to the BO when IncludeEndBODelimiter is true.
                String endBODelimiterBackup = endBODelimiter;
                // An empty or missing delimiter falls back to the "<EndBO:" prefix, and the loop
                // below rebuilds its full text for each BO.
                if (endBODelimiter.compareTo("") == 0)
                {
                    endBODelimiter = BOStartSeparator;
                }


                try
                {
                    // An empty encoding counts as unset, and the platform default charset is used.
                    if ((dataEncoding != null) && (dataEncoding.compareTo("") != 0))
                    {
                        JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE)
                                .append("@@@@ INfO :: FileParser :: run() :: ").append("The value Specified for 'DataEncoding' = ").append(
                                        dataEncoding).append(". Using this for ").append("encoding input stream .").toString());
                        fileInStrm = new FileInputStream(currentFile);
                        inStreamReader = new InputStreamReader(fileInStrm, dataEncoding);
                    }
                    else
                    {
                        JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                                "@@@@ INfO :: FileParser :: run() :: ").append(" There is no value specified for ").append(
                                "'DataEncoding' property of MO. Taking default encoding as ascii.").toString());

                        inStreamReader = new InputStreamReader(new FileInputStream(currentFile));
                    }
                }
                catch ( UnsupportedEncodingException e )
                {

                    String errMsg =Workbin2.generateMsg(103003, 6,
                                                       JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]
                                                       { e.toString(), e.getMessage() });
                    // An unknown encoding is reported as an IOException, which drops the file from
                    // the list.
                    throw new IOException(errMsg);

                }


                buffReader     = new BufferedReader(inStreamReader);
                String strBufferedBOString=null;

                lastBO = false;
                boolean isEofatStart = false;
                workunit = null;
                boSeqNo = 0;
                boCount = 0;
                totalBOs = 0;

                int totalLines           = Workbin2.getBOCount(currentFile.getAbsolutePath());
                int initialInternalBufSize = 16;

                // A count of 0 or less flags the file damaged, unless getTotalBos recorded
                // malformed input for it. Such a file goes on to be read, and a
                // MalformedInputException is handled by the first IOException branch below.
                if ((totalLines <= 0)&& !malformedInputTable.containsKey(currentFile.getAbsolutePath()))
                {


                    addDamagedFile(currentFile); //put this file in bad file list
                }
                else if ((totalLines != 0) && (currentFile.length() != 0))
                {
                    initialInternalBufSize = (int) currentFile.length() / totalLines;
                    if ((int) currentFile.length() % totalLines != 0)
                    {
                        initialInternalBufSize++;
                    }
                }
                CxListBuffer strBuffer = new CxListBuffer(initialInternalBufSize);
                CxListBuffer strBufPrevBO = null;


                //checks if bad file is modified
                if ( ( damagedFileTable.containsKey( currentFile.getAbsolutePath() ) ) &&
                     !fileHasBeenModified( currentFile, endBODelimiter ) )
                {
                    throw new IOException();
                }
                // The first BO is read before the loop. With EOL every line is one BO. With EOF
                // the whole stream is one BO, ended with a newline if it lacks one. Any other
                // value is used as the literal delimiter.
                if ( endBODelimiter.compareToIgnoreCase(END_OF_LINE) == 0 )
                {
                    isEofatStart = ConnectorUtil2.readNextTokenInto(strBuffer, buffReader, ConnectorUtil.NEWLINE, true);
                    // After a delimiter, this skips the eolCount line breaks the setting asks for,
                    // so they do not start the next BO.
                    for (int i = 0; i < eolCount; i++) {
                    	ConnectorUtil2.skipNextToken(buffReader, ConnectorUtil.NEWLINE, false);
                    }

                }
                else if(endBODelimiter.compareToIgnoreCase(END_OF_FILE) !=0)
                {
                    isEofatStart = ConnectorUtil2.readNextTokenInto( strBuffer, buffReader,
                                                             endBODelimiter,
                                                             false );

                    for (int i = 0; i < eolCount; i++) {
                    	ConnectorUtil2.skipNextToken(buffReader, ConnectorUtil.NEWLINE, false);
                    }

                }else
                {
                    isEofatStart = ConnectorUtil2.readNextTokenInto(strBuffer,buffReader);
                    if ( ( isEofatStart ) && ( !strBuffer.endsWith( ConnectorUtil.NEWLINE ) ) )
                    {
                        strBuffer.append( ConnectorUtil.NEWLINE );
                    }

                }

                // boCount counts reads, not BOs, so it stays one ahead of the BOs emitted. That is
                // why a text file with boCount 1 is treated as empty below and why the trace
                // prints boCount-1.
                boCount++;

                if((isEofatStart)&&(strBuffer.length() != 0))
                {
                JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE).append("\t @@@ Processing File :: ").append(currentFile.getAbsolutePath()).toString());
                }
                else
                {
                JavaConnectorUtil.traceWrite(3, new StringBuffer().append(ConnectorUtil.NEWLINE).append("\t @@@ Invalid File :: "      ).append(currentFile.getAbsolutePath()).toString());
                }

                // This loop reads one BO ahead. Each pass moves the buffered BO into strBufPrevBO,
                // reads the next one into a fresh buffer, and only then emits the previous one.
                // The BO emitted on the pass whose read returns false is therefore flagged last.
                // With three BOs, boCount is 1 after the first read, 2 and 3 after the next two
                // passes, and 4 on the pass whose read returns false, which gives totalBOs 3.
                while ((keepRunning) && (isEofatStart) && (currentFile.length()) != 0)
                {
                    // With the default marker, the rest of the tag up to '>' is read off the
                    // stream. endBO then holds the whole tag, e.g. "<EndBO:Customer>", rather than
                    // only its prefix.
                    if (endBODelimiter.compareTo(BOStartSeparator) == 0)
                    {
                        String reqWord = ConnectorUtil.readNextToken(buffReader, ">", false);
                        endBODelimiterBackup = BOStartSeparator + reqWord +">" ;
                    }
                    strBufPrevBO = strBuffer;

                    strBuffer = new CxListBuffer(initialInternalBufSize);
                    if ( endBODelimiter.compareToIgnoreCase( END_OF_LINE ) == 0 )
                    {
                        isEofatStart = ConnectorUtil2.readNextTokenInto(strBuffer, buffReader,
                                                           ConnectorUtil.NEWLINE, true);
                    }
                    else
                    {
                        isEofatStart = ConnectorUtil2.readNextTokenInto(strBuffer, buffReader,
                                                           endBODelimiter, false);
                    }

                    if(isEofatStart)
                    {
                        // Line breaks after a delimiter are skipped only when a delimiter was
                        // found.
                        for (int i = 0; i < eolCount; i++) {
                        	ConnectorUtil2.skipNextToken(buffReader, ConnectorUtil.NEWLINE, false);
                        }
                    }


                    boCount++;
                    if (!isEofatStart)
                    {
                        lastBO   = true;
                        // totalBOs stays 0 until this point. In text mode only the last workunit
                        // carries the BO count; earlier ones carry 0.
                        totalBOs = boCount - 1;
                    }

                    if ((includeEndBODelimiter != null) && (includeEndBODelimiter.trim().compareToIgnoreCase("true") == 0))
                    {
                        strBufPrevBO.append(endBODelimiterBackup);
                    }

                    strBufferedBOString = strBufPrevBO.toString();

                    workunit = null;



                    workunit = createAndFormatWorkUnit(strBufferedBOString,endBODelimiterBackup,lastBO,listType, isLargeObjSupportReg);

                    if(workunit != null)
                    {
                    	workunit.noOfEOL = eolCount;
                    	workbin.updateWorkUnitList(workunit);
                        workunit = null;
                    }
                }


                workunit = null;

                }

                // a file from which no BO could be read is added to the damaged files
                if(keepRunning)
                {

                	// A file counts as yielding no BO when binary mode read none, or when text
                	// mode got only the initial read (boCount 1). A processing mode other than
                	// Binary, Text or empty is never judged here. Such a file is removed from the
                	// list, flagged damaged, and fileIndex steps back because the later entries
                	// shift down by one.
                	if ( (currentFile.exists()) &&
                		 (( (sDataProcessingMode != null ) && (sDataProcessingMode.equalsIgnoreCase("Binary")) && (boCount == 0)) ||
                		  ( (((sDataProcessingMode == null) || (sDataProcessingMode.equals(""))||(sDataProcessingMode.equalsIgnoreCase("Text"))) && (boCount == 1)))
                	    ) )
                    {

                        Workbin2.generateAndLogMsg(103004, 6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{currentFile.getAbsolutePath()});
                    	Workbin2.fileList.remove(currentFile);
                    	fileIndex--;
                    if(fileIndex < 0)
                    {
                    	fileIndex = 0;
                    }
                    	addDamagedFile(currentFile);
                }
                else {

						if ((sDataProcessingMode != null)
								&& (sDataProcessingMode.equals("Binary"))) {
							JavaConnectorUtil
									.traceWrite(
											4,
											new StringBuffer()
													.append(
															ConnectorUtil.NEWLINE)
													.append(
															"FileParser :: run() :: ")
													.append(
															" No. of BOs read from file ")
													.append(
															currentFile
																	.getAbsolutePath())
													.append(" = ").append(
															boCount)
													.toString());
						} else {

                    JavaConnectorUtil.traceWrite(4, new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                            "FileParser :: run() :: ").append(" No. of BOs read from file ").append(currentFile.getAbsolutePath()).append(" = ").append(boCount-1).toString());
						}
                }
                }
                else
                {
                    return;
                }

                totalBOs = 0;
                boSeqNo = 0;
                boCount = 0;

                //Get Next BO To Process
                //If the fileList has only one file
                //and that file is getting processed
                //then it has to be appended at the end
                    //i.e. Next BO to process= Current BO
                if (Workbin2.fileList.size() == 1)
                {
                    if(workbin.getFileFromList(0).compareTo(currentFile)!=0)
                    {
                        //This File Is Removed From fileList So Next BO
                        //Will Be With Index 0
                        fileIndex=0;
                    }
                    else
                    {
                        fileIndex++;
                    }

                }
                else if (fileIndex < Workbin2.fileList.size())
                {
                    fileIndex++;
                }
            }    /* process one subscription completes

             */

            catch (IOException e)
            {

            	// This branch handles input that does not decode with the configured DataEncoding.
            	// The file is deleted when ArchivingEnabled is false, otherwise renamed into the
            	// archive directory. It is then dropped from the file list and from the BO count
            	// table.
            	if(e instanceof MalformedInputException) // this file may not be read using the encoding specified in MO
            	{
            		Workbin2.generateAndLogMsg(106005, 4,
                               JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                               new String[] { Workbin2.printStackTraceAsString(e) });
                    try {
						if(inStreamReader!=null)
								inStreamReader.close();
						if(buffReader!=null)
						        buffReader.close();
						if(fileInStrm!=null)
				        fileInStrm.close();

						String fileDir = currentFile.getParent();
					    String fileMask = null;
						if(listType == 1)
						    fileMask = ConnectorUtil.getFileExtension(currentFile.getAbsolutePath());
						else
						    fileMask = MOManager.getFileMask(eveDir);


					String failArchDir = MOManager.getMOConfigValue(fileDir, fileMask, MOManager.PROP_ARCHIVE_DIR, listType);
					String failArchExt = MOManager.getMOConfigValue(fileDir, fileMask, MOManager.PROP_EXT_FAIL_ARCHIVE, listType);

					//get the timeStamp corresponding to the failed bo's file from the timeTable hashTable
					String timeStamp = (String) Archiver.timeTable.get(currentFile.getAbsolutePath());
					String moDirectory = MOManager.getMOConfigValue(eveDir, fileMask, MOManager.PROP_ARCHIVE_DIR, listType);
					File newFile = null;
					String archiveFileMask = null;
					// The archive name is built from, for list type 1, the name from
					// getBaseFileName, otherwise the full file name, then '_', the archiver
					// timestamp and the fail extension. For example, orders.txt with extension
					// fail becomes orders.txt_<timestamp>.fail in the second case.
					if(listType == 1)
					    archiveFileMask = moDirectory + File.separator + ConnectorUtil.getBaseFileName( currentFile.getAbsolutePath() )+ "_" + timeStamp + "."+ failArchExt;
					else
					    archiveFileMask = moDirectory + File.separator + currentFile.getName() + "_" + timeStamp + "."+ failArchExt;
					newFile = new File(archiveFileMask);
					String sArchiveEnabled = JavaConnectorUtil.getConfigProp("ArchivingEnabled");
					if(sArchiveEnabled != null && sArchiveEnabled.equalsIgnoreCase("false"))
					{
						//the file has to be deleted
						boolean delFile = currentFile.delete();
						if(delFile)
						{
                            StringBuffer errMsg = new StringBuffer(new StringBuffer().append("Deleting the file ").append(currentFile.getAbsolutePath()).append(" due to sun.io.MalformedInputException. The specified MO property 'DataEncoding' may not be appropriate to read the contents of the event file. ").toString());
                            errMsg.append("The Connector Property 'ArchivingEnabled' is set to 'False'");
                            Workbin2.generateAndLogMsg(140001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { errMsg.toString() });

						}
					}
					else
					{
						//rename the file
                        StringBuffer errMsg = new StringBuffer(new StringBuffer().append("Renaming the file ").append(currentFile.getAbsolutePath()).append(" to ").append(newFile.getAbsolutePath()).toString());
                        errMsg.append(" due to sun.io.MalformedInputException. The specified MO property 'DataEncoding' may not be appropriate to read the contents of the event file. ");
                        Workbin2.generateAndLogMsg(140001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { errMsg.toString() });

						currentFile.renameTo(newFile);
					}
			        // The index is moved before the file leaves the list. The continue skips the
			        // index step-back used by the other handlers, while the outer finally block
			        // still runs and closes the streams again.
			        if(Workbin2.fileList.size()==1)
                    {
                        fileIndex=0;
                    }
                    else
                    {
                        fileIndex++;
                    }
			        malformedInputTable.remove(currentFile.getAbsolutePath());
			        workbin.removeFileFromList(currentFile.getAbsolutePath());//remove the file from fileList of Workbin
			        Workbin2.removeBOCount(currentFile.getAbsolutePath());//remove the file from list of table, bocount of workbin
			        continue;

                    } catch (Exception ex)
                    {
                    	Workbin2.generateAndLogMsg(106005, 4,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] { Workbin2.printStackTraceAsString(ex) });

                    }
            	}
            	else
            	{
					Workbin2.generateAndLogMsg(106005,
							4,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { Workbin2
									.printStackTraceAsString(e) });

					Workbin2
							.generateAndLogMsg(
									103005,
									6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] {
											currentFile.getAbsolutePath(),
											e.toString() });
                    // The file is dropped from the list but left on disk, and it is not marked
                    // damaged here. fileIndex steps back because later entries shift down, never
                    // below 0.
                    Workbin2.fileList.remove(currentFile);
                fileIndex--;
                if(fileIndex < 0){
                	fileIndex = 0;
                }

                }

            }
            catch (Exception e)
            {
                // Any other failure is handled the same way, including a missing binary delimiter
                // or a FixedBOSize that is not a number.
                e.printStackTrace();
                Workbin2
						.generateAndLogMsg(
								103005,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { currentFile.getAbsolutePath(),
										e.toString() });
                Workbin2.fileList.remove(currentFile);
                fileIndex--;
                if(fileIndex < 0)
                {
                	fileIndex = 0;
                }
            }
            finally
            {
                try
                {
                	if(inStreamReader!=null)
                			inStreamReader.close();
                	if(buffReader!=null)
                		buffReader.close();
                	if(fileInStrm!=null)
                        fileInStrm.close();


                }
                catch (Exception ioexp)
                {
                    Workbin2.generateAndLogMsg(
							103009,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {
									ioexp.toString(),
									ioexp.getMessage() });
                }
            }

        }    /* while keeprunning completes
                           */

    }

    /**
     * This method returns the BO from data by using either Datahandler
     * or Formatter.
     *
     * @param boString  string data for the BO to be got from Data Handlers or Formatter
     * @param endBO     string for the current BO
     * @param lastWorkUnit a boolean for the lastWorkUnit to take decision for closing the
     *            reader resources
     * @param listType int to tell whether MO or SO
     * @param isLargeObjSupportReg true if the BO string is not kept in the workunit
     * @return workUnit object after processing the data
     * @throws IOException for any input output related error
     */
    public Workunit createAndFormatWorkUnit(String boString,
                                            String endBO, boolean lastWorkUnit, int listType,boolean isLargeObjSupportReg)
            throws IOException
     {
        JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE + "\t FileParser :: Entering createAndFormatWorkUnit()");

        Workbin2.getWorkbin();
        Workunit workunit = new Workunit();

        // For large objects the workunit keeps a single space instead of the data. The full string
        // is still passed to the formatter or data handler below.
        if(isLargeObjSupportReg){
                    workunit.boString = " ";
                    workunit.isLargeObject = true;
                }else
                workunit.boString      = boString;


        if ( JavaConnectorUtil.isTraceEnabled(5) )
        {
            JavaConnectorUtil.traceWrite(5, new StringBuffer().append(
                                             ConnectorUtil.NEWLINE).append(" BOString read { ").append(
                                                 boString).append(" }").toString());

        }

        workunit.endBO         = endBO;
        // Post-increment makes text sequence numbers start at 0; the binary method pre-increments
        // and starts at 1.
        workunit.seq           = boSeqNo++;
        workunit.source        = currentFile.getAbsolutePath();
        workunit.status        = Workunit.STATUS_RAW;
        workunit.lastWorkUnit  = lastWorkUnit;
        workunit.totalBOs      = totalBOs;
        workunit.listType      = listType;

        // The workunit is registered with the workbin before parsing, so workunits that fail are
        // registered too.
        Workbin2.addFile(workunit.source,workunit);
        String moName		   = MOManager.getMOName(eveDir, eveMask, listType);


        // The inner try turns BO errors into CW_SubscriptionException or a plain Exception. The
        // outer catches turn these into status 3 or 2 with post set to false. So this method only
        // throws the IOException that closing the readers can raise.
        try
        {
        try
        {
            // Only 0 (Formatter) and 1 (DataHandler) are handled. Any other value leaves bo null,
            // and the workunit ends with status 2.
            switch (ConnectorAgent.PROCESS_TYPE) {
                case 0:
                    //process String with Formatter
                    Formatter fmt = Formatter.getFormatter(eveDir, eveMask,
                                                           '\0', listType); // get the built-in formatter
                    if ( JavaConnectorUtil.isTraceEnabled(5) )
                    {
                        JavaConnectorUtil.traceWrite(5,
                                          new StringBuffer()
                                        .append(ConnectorUtil.NEWLINE)
                                        .append("FileParser::createAndFormatWorkUnit() : Formatter =")
                                        .append(fmt)
                                        .append(" is choosen for ")
                                        .toString());
                    }

                    if ( JavaConnectorUtil.isTraceEnabled(5) )
                    {
                        JavaConnectorUtil.traceWrite(5,
                                          new StringBuffer()
                                         .append("FileParser::createAndFormatWorkUnit() : about to process BusinessObject {")
                                         .append(workunit.seq)
                                         .append("} from file '")
                                         .append(currentFile.getAbsolutePath())
                                         .append("'")
                                         .toString());
                    }

                    fmt.getBO(workunit, boString);		// get BO from string
                	fmt.getBOValue(workunit);			// get all attributes value from string
                    break;
                case 1:
                    //process String with Data Handler
                    String strDataHandlerClassName=MOManager.getMOConfigValue(eveDir, eveMask,
                            MOManager.PROP_EVENT_DATAHANDLER+"."+"ClassName", listType);//get the class name of the Data Handler

                    // Without a configured DataHandler class, the workunit gets message 103011 as
                    // its comment and then fails as a null BO with status 2.
                    if(strDataHandlerClassName!=null)
                    {
                        DataHandler dh = DataHandler.createHandler(strDataHandlerClassName, null, null);

                        JavaConnectorUtil.traceWrite(5,
                                          new StringBuffer()
                                        .append(ConnectorUtil.NEWLINE)
                                        .append("FileParser::createAndFormatWorkUnit() : DataHandler =")
                                        .append(dh.toString())
                                        .append(" is choosen for ")
                                        .toString());

                        if ( JavaConnectorUtil.isTraceEnabled(5) )
                        {
                            JavaConnectorUtil.traceWrite(5,
                                          new StringBuffer()
                                         .append("FileParser::createAndFormatWorkUnit() : about to process BusinessObject {")
                                         .append(workunit.seq)
                                         .append("} from file '")
                                         .append(currentFile.getAbsolutePath())
                                         .append("'")
                                         .toString());
                        }

                        dh.setOption("TracingSubSystem",
                                     "JTextConnectorConnectorAgent");
                        dh.setOption("BOName",MOManager.getBOforMO(moName));
                        dh.setOption("InFileName",workunit.source);

                        String strConfigMoName=MOManager.getMOConfigValue(eveDir, eveMask,
                                MOManager.PROP_EVENT_DATAHANDLER, listType);	//for other properties

                        if(strConfigMoName!=null)
                            DataHandler.setConfigMOName(strConfigMoName);

		                workunit.bo = dh.getBO(boString, JavaConnectorUtil.createBusinessObject(strConfigMoName));
                    }
                    else
                        workunit.comment = Workbin2.generateMsg(
                								103011,
                								6,
                								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                								null);
                    break;
            }

            if (workunit.bo == null)
            {
                workunit.status = Workunit.STATUS_FAIL_FORMATTER;
                throw new CW_BOFormatException(workunit.comment);
            }
            // An empty or missing verb defaults to Create.
            if ((workunit.bo.getVerb()== null) || (workunit.bo.getVerb().compareTo("") == 0))
            {
                workunit.bo.setVerb("Create");
            }
            workunit.status = Workunit.STATUS_FORMATTED_SUCCESS;

            workunit.bo = populateChildBO(workunit); //initiate populate Child BO from Formatter

        }
        catch (BusObjInvalidVerbException e)
        {
            throw new CW_SubscriptionException(e.getMessage());
        }
        catch (BusObjSpecNameNotFoundException e)
        {
            throw new Exception(e.getMessage());
        }
        catch(CW_EndOfBOException eofExp)
        {
        	 throw new Exception(eofExp.getMessage());
        }
        catch (CW_SubscriptionException cwExp)
        {
            throw cwExp;
        }
        catch (CW_BOFormatException cwFormatExp)
        {
             throw new Exception(cwFormatExp.getMessage());
        }
        }
        catch (CW_SubscriptionException cwExp)
        {
            workunit.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
            workunit.comment = cwExp.getMessage();
            Workbin2.generateAndLogMsg(103006, 6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] { workunit.boName, workunit.comment });

            // The readers are closed here only when the failing workunit is the last one of the
            // file.
            if (workunit.lastWorkUnit)
            {
            	if(inStreamReader!=null)
                inStreamReader.close();
				if(buffReader!=null)
                buffReader.close();
            }
            workunit.post = false;
        }
        catch (Exception ex)
        {
            workunit.status = Workunit.STATUS_FAIL_FORMATTER;
            workunit.comment = ex.getMessage();
            Workbin2.generateAndLogMsg(103007, 6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] { workunit.comment });

            if (workunit.lastWorkUnit)
            {
            	if(inStreamReader!=null)
                inStreamReader.close();
				if(buffReader!=null)
                buffReader.close();
            }
            workunit.post = false;
        }
        JavaConnectorUtil.traceWrite(5, new StringBuffer().append(ConnectorUtil.NEWLINE).append("\t FileParser :: Leaving createAndFormatWorkUnit()").toString());
        return workunit;
    }

    /**
     * The method stops the FileParser polling thread.
     * The file handlers opened by the thread will
	    * be closed and then the thread is told to stop.
     */
    public void terminate()
    {

        JavaConnectorUtil.traceWrite(4, "\t FileParser :: Entering terminate()");
        // The readers are closed only once a file has been picked up. After keepRunning is
        // cleared, run returns at its next check without advancing fileIndex.
        if (currentFile != null)
        {
            try
            {
				if (inStreamReader != null)
					inStreamReader.close();
				if (buffReader != null)
					buffReader.close();
            }
            catch (Exception e)
            {
            }
        }
        keepRunning = false;	//note that the thread is going to die
        JavaConnectorUtil.traceWrite(4, "\t FileParser :: Leaving terminate()");
    }


    /**
     * This method returns the BO count of a text file whose BOs are
	 * separated by the given EndBO delimiter.
     *
     * @param filePath path of the file along with its name
     * @param encoding encoding used to read the file
     * @param endBODelimiter delimiter between the BOs
     * @param expectedRows number of lines read after every delimiter
     * @return int 1 for the EOF delimiter, 0 on errors or for a damaged file,
     *             the BO count otherwise
     */

    public static int getTotalBos(String filePath, String encoding, String endBODelimiter, int expectedRows)
    {

    	int rows =0;

		JavaConnectorUtil
				.traceWrite(
						5,
						new StringBuffer()
								.append(" FileParser :: Entering getTotalBos() for file '")
								.append(filePath).append("'").toString());
    	InputStreamReader inStreamReader = null;
        BufferedReader buffReader = null;
        FileInputStream fileInStrm = null;
        try{
        	File tmpFile = new File(filePath);

        	// The delimiter setting's first token is the delimiter; its EOL tokens are expectedRows.
        	endBODelimiter = new StringTokenizer(endBODelimiter, boDelimSeparator).nextToken().trim();
        	// An EOF-delimited file always counts as one BO, and the file is not opened.
        	if(endBODelimiter.compareToIgnoreCase(END_OF_FILE) == 0)
        		return 1;

            inStreamReader=null;
            if ((encoding != null) && (encoding.compareTo("") != 0))
             {
                 fileInStrm = new FileInputStream(filePath);
                 inStreamReader = new InputStreamReader(fileInStrm,encoding);

             }
             else
             {
                 inStreamReader = new InputStreamReader(new FileInputStream(filePath));
             }

            buffReader     = new BufferedReader(inStreamReader);
            boolean isEOFtrue = true;

            // Each pass skips up to the next delimiter, then checks that the expectedRows lines
            // after it are empty. The pass that runs into the end of the stream is counted too,
            // hence rows-1: three delimiters give four passes and a count of 3.
            while(isEOFtrue)
            {
            	//by pass this row
            	if(endBODelimiter.compareToIgnoreCase(END_OF_LINE) == 0)
            		isEOFtrue = ConnectorUtil2.skipNextToken(buffReader, ConnectorUtil.NEWLINE, true);
            	else
                    isEOFtrue = ConnectorUtil2.skipNextToken(buffReader, endBODelimiter, false);

            	for(int j=0; j< expectedRows;j++)
                {
                	String strTemp = ConnectorUtil.readNextToken(buffReader, ConnectorUtil.NEWLINE ,true);
                	// A non-empty line where an empty one is expected flags the file damaged and
                	// returns 0. If the file is already flagged and unchanged, counting goes on
                	// instead.
                	if ((strTemp != null) && (strTemp.compareTo(ConnectorUtil.NEWLINE)!=0))
                    {
                        if ((!damagedFileTable.containsKey(filePath)) || fileHasBeenModified(tmpFile, endBODelimiter))
                        {
                        	Workbin2.generateAndLogMsg(103008, 6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{filePath});
                            addDamagedFile(tmpFile);
                            if(inStreamReader!=null)
                                inStreamReader.close();
                            if(buffReader!=null)
                                buffReader.close();

                            JavaConnectorUtil.traceWrite(
    								5,
    								new StringBuffer()
    										.append(ConnectorUtil.NEWLINE)
    										.append(
    												"\t FileParser :: Leaving getTotalBos()")
    										.toString());

                            return 0;
                        }
                    }
                    // Reaching the end of the stream inside the expected empty lines also ends the
                    // count.
                    if(strTemp == null)
                    {
                    	isEOFtrue = false;
                    }
            	}
            	rows++;
            }
             if(inStreamReader!=null)
                inStreamReader.close();
             if(buffReader!=null)
                buffReader.close();

             JavaConnectorUtil.traceWrite(
						5,
						new StringBuffer()
								.append(ConnectorUtil.NEWLINE)
								.append("\t FileParser :: Leaving getTotalBos() with BO count = '").append(rows-1).append("'")
								.toString());
			return (rows-1);
        }
        catch (Exception ex)
        {
            try {
                if(inStreamReader!=null)
                    inStreamReader.close();
                if(buffReader!=null)
                    buffReader.close();
                if(fileInStrm!=null)
                    fileInStrm.close();

            } catch (Exception exc)
            {
                Workbin2.generateAndLogMsg(106005, 4,
                           JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                           new String[] { Workbin2.printStackTraceAsString(exc) });

            }
        	// Recording the path in malformedInputTable keeps run from flagging the file damaged
        	// because of the 0 returned here.
        	if(ex instanceof MalformedInputException) // this file may not be read using the encoding specified in MO
        	{
                	Workbin2.generateAndLogMsg(106005, 4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] { Workbin2.printStackTraceAsString(ex) });
                	if(filePath!=null)
                    {
                            malformedInputTable.put(filePath,"true");
                     }
            }
            JavaConnectorUtil.traceWrite(5, " FileParser :: Leaving getTotalBos()");
            return 0;
        }
       }

    /**
     * This method populates the child BO contained with the BO
     * as a second level child.
     * @param workunit the parent workunit
     * @return BusinessObject the parent workunit with populated workunit
    **/
    private BusinessObjectInterface populateChildBO(Workunit workunit)
            throws CW_BOFormatException,
            CW_SubscriptionException
   {
        BusinessObjectInterface parentBO = workunit.bo;
        String appTextConfig = null;

        /* The application specific information of the BO holds
         * JTextConfig=childAttributeName;...
         */
        String configText = parentBO.getAppText();
        if ((configText != null) && (configText.length() > 0))
        {
            //check if JTextConnector specific values are present in the appInfo string
            int startIndex = configText.toLowerCase().indexOf("jtextconfig");
            if (startIndex >= 0)
            {
                if(configText.toLowerCase().indexOf("jtextwrapper") >= 0)
                {
                	String userBOName = parentBO.getName();
                	String errMsg = Workbin2.generateMsg(103010, 6,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] { userBOName });

                	throw new CW_BOFormatException(errMsg);
                }
                // The value ends at the first ';' of the whole text, or at its end when there is
                // none.
                int endIndex = configText.indexOf(";");

                if (endIndex > 0)
                {
                    appTextConfig = configText.substring(startIndex,
                        endIndex);

                }
                else
                {
                    appTextConfig = configText.substring(startIndex);
                }
                int equIndex       = appTextConfig.indexOf("=");
                String childAttrName = "";
                // Without '=' after a leading character, the attribute name stays empty.
                if (equIndex > 0)
                {
                    childAttrName = appTextConfig.substring(equIndex + 1).trim();
                }
                if (childAttrName != null)
                {
                    // Missing or invalid attributes become format errors; an unknown BO spec
                    // becomes a subscription error.
                    try
                    {
                        // A child BO of the attribute's type is created, defaulted to the Create
                        // verb, given the source file path in InFileName, and set on the parent.
                        BusinessObjectInterface childBO = JavaConnectorUtil.createBusinessObject(parentBO.
                            getAttrDesc(childAttrName).getTypeName());
                        if (childBO != null)
                        {
                            try
                            {
                                if ((childBO.getVerb() == null) ||
                                    (childBO.getVerb().compareTo("") == 0))
                                {
                                    childBO.setVerb("Create");
                                }
                            }
                            catch (BusObjInvalidVerbException invalidVerbExp)
                            {
                                throw new CW_BOFormatException(invalidVerbExp.getMessage());
                            }
                            JavaConnectorUtil.traceWrite(5, new StringBuffer().append(
                                ConnectorUtil.NEWLINE).append("\t ").append(
                                "FileParser::populateChildBO():: populating child MO '").append(
                                childBO.getName()).append("' for BO '").append(parentBO.getName()).append(
                                "'").toString());

                            //set the MO attribute - InFileName
                            childBO.setAttrValue("InFileName", workunit.source);

                            JavaConnectorUtil.traceWrite(5, new StringBuffer().append(
                                ConnectorUtil.NEWLINE).append("\t ").append(
                                "FileParser::populateChildBO()::Setting 'InFileName' ").append(
                                "attribute of MO '").append(childBO.getName()).append("' in BO '").append(parentBO.getName()).append("'").toString() );
                            parentBO.setAttrValue(childAttrName, childBO);
                        }
                    }
                    catch (CxObjectNoSuchAttributeException noSuchAttrExp)
                    {
                        throw new CW_BOFormatException(noSuchAttrExp.getMessage());
                    }
                    catch (BusObjSpecNameNotFoundException busObjSpecExp)
                    {
                        throw new CW_SubscriptionException(busObjSpecExp.getMessage());
                    }
                    catch (CxObjectInvalidAttrException cxObjInvalidAttrExp)
                    {
                        throw new CW_BOFormatException(cxObjInvalidAttrExp.getMessage());
                    }
                }
            }
        }
        return parentBO;
    }

   /**
     * When a file is found to contain damaged contents of a file
     * then the file is added to the bad list indicating this fact.
     * @param file the bad file
     */
    public static void addDamagedFile(File file)
    {
        // This records the file's lastModified time at the moment it is flagged, for
        // fileHasBeenModified to compare against. It throws for a null or empty path, or when the
        // table does not exist yet, as before createFileParser.
        if ((file != null) && (!file.getAbsolutePath().equals("")) && (damagedFileTable != null))
        {
            Long timeStamp = new Long(file.lastModified());
            damagedFileTable.put(file.getAbsolutePath(), timeStamp);
        }
        else
        {
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
        }
    }

    /**
     * This method checks if a damaged file has been in any way modifed
     * after it has been added to the damged files list. The modification
     * can be done by means of editing the file or through appending
     * of data to an existing file.
     * @param file the input file
     * @param endBODelimiter the EndBO delimiter of the file, EOF if null
     * @return boolean true if file edited
     *                 false otherwise
     */
    public static boolean fileHasBeenModified(File file,String endBODelimiter)
    {
        if ((file != null) && (!file.getAbsolutePath().equals("")) && (damagedFileTable != null))
        {
            Long timeStamp = new Long(0);

            // A missing delimiter is treated as EOF.
            if(endBODelimiter == null)
            {
            	endBODelimiter = END_OF_FILE;
            }

            // Only an EOF-delimited file can count as modified, meaning its lastModified is newer
            // than the time addDamagedFile recorded. For any other delimiter this returns false,
            // so such a damaged file stays rejected for as long as its entry stays in
            // damagedFileTable.
            if (((timeStamp = (Long) damagedFileTable.get(file.getAbsolutePath())) != null) &&
            		(endBODelimiter.compareToIgnoreCase(END_OF_FILE)==0) &&
					(timeStamp.compareTo(new Long(file.lastModified())) < 0))
            {
                return true;
            }

            return false;
        }
        else
        {
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
        }
    }

    /**
     * This method returns the BO from binary data
     * @param arrBOBytes represents BO's to be got from Data Handlers
     * @param lastWorkUnit a boolean for the lastWorkUnit to take decision for closing the
     *            reader resources
     * @param listType int to tell whether MO or SO
     * @param isLargeObjectSupportRequired true if the BO bytes are not kept in the workunit
     * @return workUnit object after processing the data
     * @throws IOException for any input output related error
     * @throws CW_SubscriptionException Contains message related to CW_SubscriptionException
     * @throws Exception Contains the message of a BO related error
     **/
    public Workunit createAndFormatWorkUnit(byte[] arrBOBytes, boolean lastWorkUnit, int listType,boolean isLargeObjectSupportRequired)
            throws IOException,CW_SubscriptionException, Exception
    {
    	JavaConnectorUtil.traceWrite(5,"FileParser :: Entering createAndFormatWorkUnit() - binary mode processing");

    	Workbin2.getWorkbin();
        Workunit workunit = new Workunit();

        if(isLargeObjectSupportRequired == true) {
        workunit.arrBOBytes = null;
                    workunit.isLargeObject = true;
                }else
        workunit.arrBOBytes = arrBOBytes;

        workunit.seq           = ++boSeqNo;
        workunit.source        = currentFile.getAbsolutePath();
        workunit.status        = Workunit.STATUS_RAW;
        workunit.lastWorkUnit = lastWorkUnit;
		String strFixedBOSize = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_FIXED_BO_SIZE);

		if((strFixedBOSize != null)&&(!strFixedBOSize.equals(""))) {
			// In fixed-size mode, totalBOs was computed for the whole file before the first call.
			// In delimiter mode, run increments totalBOs only after this call, so the current BO
			// is added here.
			workunit.totalBOs = totalBOs; /*Totalbos to be post to source Q by finish() function*/
		}
		else
			workunit.totalBOs = totalBOs + 1; /*Totalbos to be post to source Q by finish() function*/

        workunit.listType	   = listType;
        workunit.endBO = MOManager.getMOConfigValue(eveDir, eveMask, MOManager.PROP_END_BO_DELIMITER,listType);
        Workbin2.addFile(workunit.source,workunit);
        String moName		   = MOManager.getMOName(eveDir, eveMask, listType);


        // Exceptions rethrown by the first four catch clauses below leave this method, because
        // sibling catch clauses of the same try do not see them. These cover an invalid verb, an
        // unknown BO spec, end of BO and format errors, including a null BO. Only a
        // CW_SubscriptionException or another exception raised inside the try body becomes status
        // 3 or 2 here. Anything that leaves reaches run's handlers, which remove the file from the
        // list and read no more of it.
        try
        {

            String strDataHandlerClassName=MOManager.getMOConfigValue(eveDir, eveMask,
                                MOManager.PROP_EVENT_DATAHANDLER+"."+"ClassName", listType);//get the class name of the Data Handler

        	if(strDataHandlerClassName!=null)
            {
            	DataHandler dh = DataHandler.createHandler(strDataHandlerClassName, null, null);

            	JavaConnectorUtil.traceWrite(5, new StringBuffer()
							.append(ConnectorUtil.NEWLINE).append(
							"FileParser::createAndFormatWorkUnit() : DataHandler =")
							.append(dh.toString())
							.append(" is choosen for ").toString());

            	if (JavaConnectorUtil.isTraceEnabled(5)) {
            		JavaConnectorUtil.traceWrite(5, new StringBuffer()
								.append("FileParser::createAndFormatWorkUnit() : about to process BusinessObject {").append(
								workunit.seq).append("} from file '").append(
								currentFile.getAbsolutePath()).append("'").toString());
            	}

            	dh.setOption("TracingSubSystem", "JTextConnectorConnectorAgent");
            	dh.setOption("BOName", MOManager.getBOforMO(moName));
            	dh.setOption("InFileName", workunit.source);

            	String strConfigMoName = MOManager.getMOConfigValue(eveDir,
						eveMask, MOManager.PROP_EVENT_DATAHANDLER, listType); //for other properties

            	if (strConfigMoName != null)
            		DataHandler.setConfigMOName(strConfigMoName);

                workunit.bo = dh.getBO(arrBOBytes, JavaConnectorUtil.createBusinessObject(strConfigMoName));
                workunit.boName = workunit.bo.getName();
            }
        	else
                workunit.comment = Workbin2.generateMsg(
                								103011,
                								6,
                								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                								null);

            if (workunit.bo == null)
            {
                workunit.status = Workunit.STATUS_FAIL_FORMATTER;
                throw new CW_BOFormatException(workunit.comment);
            }
            if ((workunit.bo.getVerb()== null) || (workunit.bo.getVerb().compareTo("") == 0))
            {
                workunit.bo.setVerb("Create");
            }
            workunit.status = Workunit.STATUS_FORMATTED_SUCCESS;

            workunit.bo = populateChildBO(workunit); //initiate populate Child BO from Formatter
        }
        // catch CW Subscription and BO exceptions
        catch (BusObjInvalidVerbException e)
        {
            throw new CW_SubscriptionException(e.getMessage());
        }
        catch (BusObjSpecNameNotFoundException e)
        {
            throw new Exception(e.getMessage());
        }
        catch (CW_EndOfBOException eofExp)
        {
        	 throw new Exception(eofExp.getMessage());
        }
        catch (CW_BOFormatException cwFormatExp)
        {
             throw new Exception(cwFormatExp.getMessage());
        }
        catch (CW_SubscriptionException cwExp)
        {
            workunit.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
            workunit.comment = cwExp.getMessage();
            Workbin2.generateAndLogMsg(103006, 6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] { workunit.boName, workunit.comment });
            workunit.post = false;
        }
        catch (Exception ex)
        {
            workunit.status = Workunit.STATUS_FAIL_FORMATTER;
            workunit.comment = ex.getMessage();
            Workbin2.generateAndLogMsg(103007, 6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] { workunit.comment });
            if (workunit.lastWorkUnit)
            {
            	if(inStreamReader!=null)
                inStreamReader.close();
				if(buffReader!=null)
                buffReader.close();

            }
            workunit.post = false;
        }
        JavaConnectorUtil.traceWrite(5, "FileParser :: Leaving createAndFormatWorkUnit() - binary mode processing");

        return workunit;

    }

	/**
	 * This method read the data stored into a byte array with a specified range
	 * and return it in another byte array.
	 *
	 * @param arrBytes the byte array which contains data to be read
	 * @param intStart index from where the execution should start
	 * @param intStop index upto where the execution should end
	 * @return byte[] the byte array containing the data for specified range
	 */
	private byte[] getFixedBytesForProcessing(byte[] arrBytes, int intStart, int intStop)
	{
		// This copies [intStart, intStop); equal bounds give an empty array.
		if((arrBytes == null)||(intStart > intStop))
			throw new IllegalArgumentException();

		byte[] arrTmpBytes = new byte[intStop - intStart];
		for (int i = intStart; i < intStop; i++)
		{
			arrTmpBytes[i-intStart] = arrBytes[i];
		}
		return arrTmpBytes;
	}

	/**
	 * This method get the EndBO Delimiter value and a byte array - of INT type to check the end of a BO string
	 *
	 * @param arrBytes the byte array which contains data to be read
	 * @param endBODelim represent the value of EndBO delimiter
	 * @param intStart the index from where the methods execution should start
	 * @return byte[] return the byte array containing BO read till the EndBO delimiter,
	 *         null if no delimiter is found
	 */
	private static byte[] getBOBytesTillEndBODelimiter(
													byte[] arrBytes,
													int[] endBODelim,
													int intStart)
									{

		JavaConnectorUtil.traceWrite(5, "FileParser :: Entering getBOBytesTillEndBODelimiter()");

		if((arrBytes == null)||(intStart >= arrBytes.length) || (endBODelim == null))
			throw new IllegalArgumentException("Check the End BO Delimiter and the BO files");

		byte[] arrTemp = null;
		boolean isDelim = false;
		int tmpIndx = intStart;
		int tmpArrLen = 0;
		int delimLen = endBODelim.length;

		while((tmpIndx<arrBytes.length))
		{
			isDelim = false;

			// The length check keeps tmpIndx+j inside the array while the rest of the delimiter is
			// compared.
			if(arrBytes[tmpIndx]==(new Integer(endBODelim[0]).byteValue()) && (arrBytes.length - delimLen) >= tmpIndx)
			{
				isDelim = true;
				for(int j =1; j<delimLen;j++)
				{
					if(arrBytes[tmpIndx+j] != endBODelim[j])
					{
						isDelim = false;
						break;
					}
					else
						isDelim = true;
				}
			}
			// The BO is the bytes from intStart up to the delimiter, without the delimiter. A
			// delimiter right at intStart gives an empty array; null is returned when no delimiter
			// follows.
			if(isDelim)
			{
				tmpArrLen = tmpIndx - intStart;
				arrTemp = new byte[tmpArrLen];
				for(int i=0; (i<tmpArrLen)&&(intStart<=tmpIndx);i++,intStart++)
				{
					arrTemp[i] = arrBytes[intStart];
				}
				break;
			}
			else
				tmpIndx++;
		}

		JavaConnectorUtil.traceWrite(5, "FileParser :: Leaving getBOBytesTillEndBODelimiter()");

		return arrTemp;

	}

	/**
	* This method returns the total BO count from a binary file
	* @param filePath the path of the binary file
	* @param intFixedBOSize specifies the FixSize of BO Strings in binary file
	* @param strEndBODelimiter specifies the EndBODelimiter for BO Strings in binary file
	* @param strEOFDelimiter specifies the EOFDelimiter for BO String in binary file
	* 
	* @return int the BO count, 0 on errors
	*/
	public static int getTotalBOForBinaryFile(String filePath, int intFixedBOSize,String strEndBODelimiter,String strEOFDelimiter)
	{
		JavaConnectorUtil.traceWrite(5,"FileParser :: Entering getTotalBOForBinaryFile() for file '"+filePath+"'");

		FileInputStream fileInStrm = null;
		int count = 0;
		try
		{
			fileInStrm = new FileInputStream(filePath);
			byte[] arrAllBytes = null;

			if(fileInStrm.available() != -1)
            {
            	arrAllBytes = new byte[fileInStrm.available()];
            }

            fileInStrm.read(arrAllBytes);

            // In fixed-size mode only whole records count, and trailing bytes are ignored.
            if(intFixedBOSize != -1)
            	count = arrAllBytes.length / intFixedBOSize;
            else {

                int index =0;
                byte[] arrBOBytes = null;
				int allBytesLen = arrAllBytes.length;
				int eofDelLength = 0;
				if(strEOFDelimiter!=null)
				eofDelLength = strEOFDelimiter.length();

				int[] intArr = FileRecordWriter.getByteFormEndBODelimiter(strEndBODelimiter);
				int endBOLen = intArr.length;

				// Counting stops once no more than the EOF delimiter's length in bytes remains.
				while((index < allBytesLen) && (allBytesLen - index  >eofDelLength))
				{
					arrBOBytes = getBOBytesTillEndBODelimiter(arrAllBytes, intArr, index);
					if(arrBOBytes == null)
					{
						Workbin2.generateAndLogMsg(103004, 4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{filePath});
						throw new Exception();
					}
					index += arrBOBytes.length;
					index += endBOLen;
					// Each step skips the BO, the delimiter and one further byte: a 10-byte BO
					// with a 2-byte delimiter moves index by 13.
					index += 1; //to increment the index to next byte
					count++;
				}

            }

		}
		catch(Exception exp)
		{
			// Any failure, including a missing delimiter, counts as 0 BOs.
			JavaConnectorUtil.traceWrite(5, ConnectorUtil.NEWLINE+"\t FileParser :: Leaving getTotalBOForBinaryFile()");
			return 0;
		}
		finally
		{
			JavaConnectorUtil.traceWrite(5, "\t FileParser :: Leaving getTotalBOForBinaryFile() for file '"+filePath+"'");
			try {
				if(fileInStrm!=null)
					fileInStrm.close();
			}catch (IOException e) {
				// A failure while closing still returns the count already computed.
				return count;
			}
		}

		return count;

	}

 }
