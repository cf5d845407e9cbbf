/*
 * Writes business-object records, as text or as raw bytes, to local files or FTP targets, taking
 * names, delimiters and staging from per-BO configuration read through MOManager.
 * createRecordWriter builds the one shared writer, the static sequence map and the log path, and
 * must run before anything else. The synchronized entry points writeBOStringToFile and
 * writeBinaryBOToFile reload sequence numbers from the log, then dispatch on the file name and
 * write mode to append, overwrite or generated-name writers. Generated names carry a per-BO
 * sequence number that is advanced after each file and rewritten to the log. A defined staging
 * directory receives overwrite and generated files before they are moved or renamed into the
 * target.
 */
package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.CxListBuffer;

import com.valredor.connectors.jtext.ftp.FTPConnectionPool;
import com.valredor.connectors.jtext.ftp.FTPWrapper;
import com.valredor.connectors.jtext.ftp.exception.FTPConnectionRefusedException;
import com.valredor.connectors.jtext.ftp.exception.FTPMvsSeqNumberOutOfBoundException;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

/**
 * Used as one shared instance. Its working state (sequence map, log path, sequence-enabled flag,
 * output extension) is held in static fields, so every caller of the class sees the same values.
 */
public class FileRecordWriter {

    public static final String COPYRIGHT =
        "(C) Copyright Example Vendor 2003.";

    /****
     * Static vars
     */

    private static Hashtable fileSeqMap;
    /**
     * Created once by createRecordWriter and returned by every later call.
     */
    private static FileRecordWriter instance;

    private static final String propOutLog = "OutputLog";
    /**
     * Path of the sequence log. It is read from the OutputLog connector property at first creation
     * and falls back to Output.log. A relative value resolves against the process working
     * directory, as java.io.File does.
     */
    private static String propOutLogValue;
    private static final String defaultOutputLog = "Output.log";

    /**
     * Set from the BO's file-sequence-enabled property on each generated-name write. A missing or
     * empty value becomes true.
     */
    private static String propFileSeqEnabValue;
    /**
     * Configured output extension of the BO being written. writeWhenFileNameIsNull sets it, and
     * the name builders and sequence-disabled writers read it afterwards, so it has to be
     * refreshed before those run.
     */
    private static String propOutputExt;

    /**
     * The default text delimiter is this prefix, then the BO name, then the closing bracket, e.g.
     * <EndBO:Order> for BO Order. A configured delimiter value is split on the semicolon: the
     * first part is the delimiter, and each later EOL part adds one blank line.
     */
    private static final String boStartSeparator = "<EndBO:";
    private static final String boEndSeparator = ">";
    private static final String boDelimSeparator = ";";
    /**
     * EOF, EOL and NONE are delimiter keywords, compared without case. EOF and NONE add no text
     * after a record, and EOL only makes sure the record ends with a newline.
     */
    private static final String END_OF_FILE = "EOF";
    private static final String END_OF_LINE = "EOL";

    private final int FORWARD = 1;
    private final int BACKWARD = 2;
    /**
     * Number of digits in an MVS sequence suffix. Shorter numbers are left-padded with zeros to
     * this width.
     */
    private final int MVS_FILE_LENGTH = 7;

    /**
     * Largest sequence written to the log for an MVS platform. A larger stored value is written to
     * the log as RESET_SEQ instead.
     */
    private final int MVS_SEQ_NO_MAX = 9999999;
    private final String RESET_SEQ = "1";
    /**
     * Hex text of the default binary delimiter. getByteFormEndBODelimiter decodes it into the two
     * bytes 0xFF and 0x02.
     */
    private final String BINARY_MODE_END_BO_DELIMITER = "FF02";

    /**
     * Lazily creates the shared writer and the static sequence map, and resolves the log path.
     * Later calls return the same object without rereading the property. The map and the path
     * exist only after the first call, so the other methods depend on it having run.
     */
    public static FileRecordWriter createRecordWriter()
    {
        if (instance == null)
        {
            instance = new FileRecordWriter();
            fileSeqMap = new Hashtable();
            propOutLogValue = JavaConnectorUtil.getConfigProp(propOutLog);
            // An unset or empty OutputLog property is reported with message 104001, and the
            // default log name is used.
            if (propOutLogValue == null
                || propOutLogValue.compareTo("") == 0)
            {
                Workbin2.generateAndLogMsg(
                    104001,
                    2,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    null);
                propOutLogValue = defaultOutputLog;
            }
        }
        return instance;
    }

    /**
     * Records the next sequence value for a BO in the in-memory map only. updateOutputLog has to
     * follow, or the value is lost at the next reload from the log. A null BO name, value or map
     * raises IllegalArgumentException, and an existing entry is replaced.
     */
    public void updateFileSeqNo(String boName, String fileSeqNo)
    {
        if (JavaConnectorUtil.isTraceEnabled(4))
            JavaConnectorUtil.traceWrite(
                4,
                new StringBuffer().append(ConnectorUtil.NEWLINE).append("\t ").append(
                    "FileRecordWriter :: ").append(
                    "Updating FileSeqNo.").toString());
        if (boName != null && fileSeqNo != null && fileSeqMap != null)
            fileSeqMap.put(boName, fileSeqNo);
        else
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");

    }

    /**
     * Returns the stored sequence for a BO, or 1 when none is stored, so the very first generated
     * file for a BO is numbered 1. A stored value that is not a decimal integer makes the Integer
     * constructor throw NumberFormatException.
     */
    public static int getFileSeqNo(String boName)
    {
        if (boName == null || fileSeqMap == null)
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");

        int fileSeqNo = 1;
        String tempFileSeq = (String) fileSeqMap.get(boName);
        if (tempFileSeq != null)
        {
            fileSeqNo = new Integer(tempFileSeq).intValue();
        }

        return fileSeqNo;
    }

    /**
     * Rewrites the whole log from the map, one line per BO in the form name = value. FileWriter
     * opens the file without append, so any previous content is dropped. Lines follow Hashtable
     * enumeration order, which is unspecified. A failure closes the writers and is rethrown as
     * IOException carrying message 104004.
     */
    public void updateOutputLog(String ftpServerOSPlatform) throws IOException
    {
        if (fileSeqMap == null)
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

        Enumeration fileSeqNoKeys = fileSeqMap.keys();
        if (JavaConnectorUtil.isTraceEnabled(4))
            JavaConnectorUtil.traceWrite(
                4,
                new StringBuffer().append(ConnectorUtil.NEWLINE).append("\t ").append(
                    "FileRecordWriter :: ").append(
                    "Updating OutputLog.").toString());
        OutputStreamWriter outLog = null;
        BufferedWriter buffWriter = null;
        try
        {
            outLog = new FileWriter(propOutLogValue);
            buffWriter = new BufferedWriter(outLog);
            String tempKey;
            while (fileSeqNoKeys.hasMoreElements())
            {
                tempKey = (String) fileSeqNoKeys.nextElement();
                buffWriter.write(tempKey + " = ");

                // On an MVS platform a stored value above 9999999 is written as 1, so the next
                // generated name restarts at S0000001. The in-memory map keeps the larger value
                // until the next write reloads the log.
                if (ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    Integer intTempFileSeq =
                        new Integer((String) fileSeqMap.get(tempKey));
                    if (intTempFileSeq.intValue() > MVS_SEQ_NO_MAX)
                    {

                        if (JavaConnectorUtil
                            .isTraceEnabled(5))
                            JavaConnectorUtil.traceWrite(
                                5,
                                new StringBuffer()
                                    .append(ConnectorUtil.NEWLINE)
                                    .append("\t **** WARNING :: ")
                                    .append(
                                        "File Sequence exceeds the maximum limit '")
                                    .append(MVS_SEQ_NO_MAX)
                                    .append("'. ")
                                    .append(
                                        "Resetting File Sequence Number to '")
                                    .append(RESET_SEQ)
                                    .append("'.")
                                    .toString());

                        buffWriter.write(RESET_SEQ);
                    }
                    else
                        buffWriter.write((String) fileSeqMap.get(tempKey));
                }
                else
                    buffWriter.write((String) fileSeqMap.get(tempKey));
                buffWriter.write(ConnectorUtil.NEWLINE);
                // Each line is flushed as it is written, so lines already written are pushed to
                // the file even if a later line fails.
                buffWriter.flush();
            }
            outLog.close();
            buffWriter.close();
        }
        catch (IOException excp)
        {
            if (outLog != null)
                outLog.close();
            if (buffWriter != null)
                buffWriter.close();
            String objects[] =
                { excp.toString(), excp.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104004,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }
    }

    /**
     * Loads sequence values from the log into the map. It adds or replaces entries but never
     * removes entries already held. A missing or unreadable log leaves the map unchanged, so on a
     * first run every BO starts at 1. Lines that lack an equals sign, or that begin with one, are
     * skipped.
     */
    public void updateFileSeqMap() throws IOException
    {
        if (propOutLogValue == null)
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
        RandomAccessFile inLog = null;

        try
        {
            File propOutLog = new File(propOutLogValue);
            if (!propOutLog.exists() || !propOutLog.canRead())
                return;

            inLog = new RandomAccessFile(propOutLogValue, "r");
            String delimiter = "=";
            String oneLine = null;
            String tempKey, tempValue;
            int index;

            while ((oneLine = inLog.readLine()) != null)
            {
                index = oneLine.indexOf(delimiter);
                if (index > 0)
                {
                    // The key ends one character before the equals sign, which drops the space
                    // that updateOutputLog writes there. For the line Order = 7 this gives key
                    // Order and, after trimming, value 7.
                    tempKey = oneLine.substring(0, index - 1);
                    tempValue = oneLine.substring(index + 1);
                    if (tempKey != null)
                    {
                        fileSeqMap.put(tempKey.trim(), tempValue.trim());
                    }
                }
            }
            inLog.close();
        }
        catch (IOException excp)
        {
            if (inLog != null)
                inLog.close();
            String objects[] =
                { excp.toString(), excp.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104005,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }

    }

    /**
     * Because the same FileRecordWriter object is used by several threads,
     * the execution of this subroutine should be synchronous
     * for each object to be executed by only one thread at a time,
     * and thus to avoid the collision of data and to ensure data integrity.
     */
    public synchronized void writeBOStringToFile(
        String boName,
        String boString,
        String outputFileName,
        int writeMode)
        throws
            IOException,
            FTPWrapperException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException
    {
        // The String form only wraps the text in a CxListBuffer and delegates. The delegate is
        // synchronized on the same object, and Java locks are reentrant for the holding thread, so
        // the nested call does not block.
        if (boString == null)
        {
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
        }
        writeBOStringToFile(boName, new CxListBuffer(boString),outputFileName,writeMode);
    }

    /**
     * Resolves the record delimiter, reloads sequence numbers and dispatches. A null file name
     * goes to the generated-name path. Otherwise modes 0 and 3 append and modes 1 and 4 overwrite,
     * and any other mode with a file name writes nothing. The chosen writer may extend the buffer
     * in place with the delimiter and newlines.
     */
    public synchronized void writeBOStringToFile(
        String boName,
        CxListBuffer boString,
        String outputFileName,
        int writeMode)
        throws
            IOException,
            FTPWrapperException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException
    {
        String endBOEleName = null;
        boolean isFtpTarget = false;
        String endBODelim =
            MOManager.getMOConfigValue(boName,MOManager.PROP_END_BO_DELIMITER);
        MOManager.getMOConfigValue(
            boName,
            MOManager.PROP_DATA_ENCODING);
        //		call updateFileSeqMap to get all existing values for file sequence no. from
        //		output log file. This will be used to generate remote file name.
        updateFileSeqMap();

        // Without a configured delimiter the default marker is used, e.g. <EndBO:Order> for BO
        // Order.
        if (endBODelim == null || endBODelim.compareTo("") == 0)
        {
            endBODelim = boStartSeparator + boName + boEndSeparator;
        }

        // Example: the value <EndBO:Order>;EOL;EOL splits into three tokens. The first becomes the
        // delimiter, and each later EOL adds one to defaultLines, giving 2. Any other later token
        // is reported with message 104002 and ignored. A value made only of semicolons gives zero
        // tokens and is kept whole as the delimiter.
        StringTokenizer tempTok =
            new StringTokenizer(endBODelim, boDelimSeparator);

        int defaultLines = 0;

        int endBOTokens = tempTok.countTokens();
        if (endBOTokens >= 1)
        {
            endBODelim = tempTok.nextToken();
            try
            {
                while (tempTok.hasMoreTokens())
                {
                    // Later tokens are trimmed before the EOL test. The first token is used
                    // untrimmed, so spaces around it become part of the written delimiter.
                    endBOEleName = (tempTok.nextToken()).trim();
                    if (endBOEleName.compareToIgnoreCase(END_OF_LINE) == 0)
                    {
                        defaultLines++;
                    }
                    else
                    {
                        Workbin2.generateAndLogMsg(
                            104002,
                            4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[]
                                { boName, endBODelim, endBOEleName });
                    }
                }
            }
            catch (NoSuchElementException noElem)
            {
                Workbin2.generateAndLogMsg(
                    104003,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[] { noElem.toString(), noElem.getMessage()});
            }

        }
        // With no explicit file name, the name is built from BO configuration and, when sequencing
        // is enabled, from the sequence number.
        if (outputFileName == null)
        {
            writeWhenFileNameIsNull(boName, boString, endBODelim, defaultLines);
        }
        else
        {
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
            String stagingDir =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_STAGING_DIR);
            String targetPath =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_OUTPUT_DIR);
            // For the four handled modes, the directory part of the given name replaces the
            // configured output directory. The split uses the last slash, or failing that the last
            // backslash, so /data/out/a.txt gives /data/out. The result only feeds the staging
            // fallback and the FTP test below; the writers split the name again themselves.
            if(writeMode == 0 || writeMode == 1 || writeMode == 3 || writeMode == 4)
            {
            	if (outputFileName.indexOf("/") >= 0)
                {
                    targetPath = outputFileName.substring(0, outputFileName.lastIndexOf("/"));
                }
                else if (outputFileName.indexOf("\\") >= 0)
                {
                    targetPath = outputFileName.substring(0, outputFileName.lastIndexOf("\\"));
                }
            }
            // Without a staging directory, the target directory decides whether the write goes
            // over FTP. FTP is chosen when that path starts with ftp in any letter case.
            if (stagingDir == null || stagingDir.compareTo("") == 0)
                stagingDir = targetPath;

            if (isFTPTarget(stagingDir))
                isFtpTarget = true;

            // Modes 3 and 4 reach the same writers as modes 0 and 1. They differ only in the last
            // argument, and the writers treat 6 and 7 alike: both make the writer split the
            // directory from the name.
            if (writeMode == 0)
            {
                writeWhenWriteModeAppend(
                    outputFileName,
                    boName,
                    endBODelim,
                    defaultLines,
                    boString,
                    isFtpTarget,
                    6);
            }
            else if (writeMode == 1)
            {
                writeWhenWriteModeOverwrite(
                    outputFileName,
                    boName,
                    endBODelim,
                    defaultLines,
                    boString,
                    isFtpTarget,
                    6);
            }
              else if (writeMode == 3)
              {
            	  writeWhenWriteModeAppend(
                      outputFileName,
                      boName,
                      endBODelim,
                      defaultLines,
                      boString,
                      isFtpTarget,
                      7);
              }
              else if (writeMode == 4)
              {
            	  writeWhenWriteModeOverwrite(
                      outputFileName,
                      boName,
                      endBODelim,
                      defaultLines,
                      boString,
                      isFtpTarget,
                      7);
              }           
        }
    }

    /**
     * Appends one record to a named file, locally or over FTP. The directory part of the name, if
     * any, replaces the configured output directory. A defined staging directory is refused with
     * message 104010, so appends are never staged. Locally, the delimiter and blank lines are
     * added to the buffer and the stream opens in append mode. Over FTP, the record text,
     * delimiter and line count are passed to remoteAppend.
     */
    private void writeWhenWriteModeAppend(
        String fileName,
        String boName,
        String endBODelim,
        int defaultLines,
        CxListBuffer boString,
        boolean isFtpTarget,
        int isInBoName)
        throws IOException, FTPWrapperException,
            FTPConnectionRefusedException, FTPConnectionClosedException
    {
        File tempOutputFile;

        if (boString == null)
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

        boolean fileExisted = false;
        FileOutputStream outBOMsg = null;
        OutputStreamWriter boMsgStream = null;
        String encoding =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_DATA_ENCODING);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);

        // Example: the name /data/out/a.txt sets the target directory to /data/out and the name to
        // a.txt. A name with no slash and no backslash keeps the configured output directory.
        if(isInBoName == 6 || isInBoName == 7)
        {
        	if (fileName.indexOf("/") >= 0)
            {
                int lindex = fileName.lastIndexOf("/");
                targetPath  = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
            else if (fileName.indexOf("\\") >= 0)
            {
                int lindex = fileName.lastIndexOf("\\");
                targetPath  = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
        }        
        MOManager.getMOConfigValue(
            boName,
            MOManager.PROP_STAGING_DIR);
        if (isDefinedStagingDir(boName))
        {
            String objects[] = { boName };
            String errStr =
                Workbin2.generateMsg(
                    104010,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }
        // Same default marker as the entry point, so a direct call with an empty delimiter still
        // ends the record with <EndBO:name>.
        if (endBODelim == null || endBODelim.compareTo("") == 0)
        {
            endBODelim = boStartSeparator + boName + boEndSeparator;
        }
        if (!isFtpTarget)
        {
            try
            {
                // A name without the platform separator is joined to the target directory. On a
                // system using slashes, a.txt becomes /data/out/a.txt.
                if (fileName.indexOf(File.separator) < 0)
                {
                    String tempFileName =
                        targetPath + File.separator + fileName;
                    if (JavaConnectorUtil
                        .isTraceEnabled(5))
                        JavaConnectorUtil.traceWrite(
                            5,
                            new StringBuffer().append(ConnectorUtil.NEWLINE)
                                .append("\t ")
                                .append("The file name '")
                                .append(fileName)
                                .append(
                                    "' does'nt have absolute path. Taking default path as '")
                                .append(tempFileName)
                                .append("'.")
                                .toString());
                    fileName = tempFileName;
                }

                // Whether the file existed is captured before FileOutputStream creates it, because
                // the encoding-error cleanup below depends on it.
                fileExisted = new File(fileName).exists();
                outBOMsg = new FileOutputStream(fileName, true);
                // A missing or empty encoding uses OutputStreamWriter's platform default charset.
                // An unknown encoding name throws UnsupportedEncodingException, which becomes
                // IOException with message 104006.
                if (encoding != null && encoding.compareTo("") != 0)
                    boMsgStream = new OutputStreamWriter(outBOMsg, encoding);
                else
                    boMsgStream = new OutputStreamWriter(outBOMsg);

            }
            catch (UnsupportedEncodingException excp)
            {
                if (outBOMsg != null)
                    outBOMsg.close();

                // On an unknown encoding the target file is deleted only if this call created it,
                // so records appended by earlier calls are kept.
                tempOutputFile = new File(fileName);
                if (tempOutputFile.exists() && !fileExisted)
                    tempOutputFile.delete();
                String objects[] =
                    { excp.toString(), excp.getMessage()
                };
                String errStr =
                    Workbin2.generateMsg(
                        104006,
                        4,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        objects);
                throw new IOException(errStr);
            }

            // Delimiter text is appended after the record unless the delimiter is EOF, EOL or
            // NONE. EOL instead adds a newline only when the record lacks one, and each extra EOL
            // token adds one more. With EOL and defaultLines 1, the record abc is written as abc
            // followed by two newlines.
            if (endBODelim.compareToIgnoreCase(END_OF_FILE) != 0
                && endBODelim.compareToIgnoreCase(END_OF_LINE) != 0
                && endBODelim.compareToIgnoreCase("NONE") != 0 )
            {
                boString.append(endBODelim);
            }
            if (endBODelim.compareToIgnoreCase(END_OF_LINE) == 0)
            {
                if (!boString.endsWith(ConnectorUtil.NEWLINE))
                {
                    boString.append(ConnectorUtil.NEWLINE);
                }
            }

            for (int i = 0; i < defaultLines; i++)
                boString.append(ConnectorUtil.NEWLINE);

            try
            {
                // The writer is flushed before the byte stream is closed, so buffered characters
                // reach the file. The trace below prints the buffer, which now includes the
                // delimiter and newlines.
                boString.writeTo(boMsgStream);
                boMsgStream.flush();

                outBOMsg.close();
                boMsgStream.close();

                if (JavaConnectorUtil.isTraceEnabled(5))
                    JavaConnectorUtil.traceWrite(
                        5,
                        new StringBuffer()
                            .append(ConnectorUtil.NEWLINE)
                            .append("\t ")
                            .append("FileRecordWriter :: ")
                            .append("Writing BOString { ")
                            .append(ConnectorUtil.NEWLINE)
                            .append(boString.toString())
                            .append(" }")
                            .append(" ")
                            .append(ConnectorUtil.NEWLINE)
                            .append(" *** ")
                            .append("to Output file ")
                            .append(fileName)
                            .toString());
            }
            catch (IOException ioe)
            {
                // On a write failure both streams are closed and the original IOException is
                // rethrown unchanged. The local overwrite path differs: writeBOString wraps the
                // error with message 104006.
                if (outBOMsg != null)
                    outBOMsg.close();
                if (boMsgStream != null)
                    boMsgStream.close();

                throw ioe;
            }
        }
        else
        {
            String ftpPlatform =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_OS_PLATFORM);
            String connectionOpen =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);

            FTPWrapper ftpWrap = null;

            // A new wrapper is built only when the keep-open property is present and not true in
            // any case. A missing property, or the value true, takes a connection from the pool
            // for the target path instead. The other FTP branches below follow the same rule.
            if (connectionOpen != null
                && connectionOpen.compareToIgnoreCase("true") != 0)
            {
                ftpWrap = new FTPWrapper(boName, targetPath);
            }
            else
            {
                FTPConnectionPool connPool =
                    FTPConnectionPool.getConnectionPool(targetPath, boName);
                String connStr =
                    Workbin2.getWorkbin().getConnectionString(
                        targetPath,
                        boName,
                        2);
                ftpWrap = connPool.getConnection(connStr, targetPath, boName);
            }

            // For non-MVS platforms, getRemoteFileName splits the name into a directory and a file
            // name, falling back to the wrapper's current directory. On MVS it keeps the whole
            // name and uses the current directory. The wrapper is pointed at the resulting
            // directory before the append.
            String tempFileNameArr[] =
                getRemoteFileName(
                    boName,
                    ftpPlatform,
                    fileName,
                    ftpWrap.getFTPDir());
            String tempFileName = tempFileNameArr[1];
            ftpWrap.setFTPDir(tempFileNameArr[0]);

            if (Workbin2.getWorkbin() == null)
            {
                Workbin2.createWorkbin();
            }
            Workbin2.getWorkbin().initialiseFTPServer(ftpWrap, boName);
            ftpWrap.remoteAppend(
                boName,
                boString.toString(),
                tempFileName,
                encoding,
                endBODelim,
                defaultLines);
        }
    }

    /**
     * Replaces a named file with one record. The delimiter text and the EOL newline are added to
     * the buffer up front. Over FTP, the remote file is deleted and written with remotePut; with
     * staging defined it is written in staging and then renamed towards the target. Locally,
     * writeBOString writes the file, into staging when defined, and moveFile then moves it into
     * place.
     */
    private void writeWhenWriteModeOverwrite(
        String fileName,
        String boName,
        String endBODelim,
        int defaultLines,
        CxListBuffer boString,
        boolean isFtpTarget,
        int isInBoName)
        throws
            IOException,
            FTPWrapperException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        if (boString == null)
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

        String encoding =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_DATA_ENCODING);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);

        if(isInBoName == 6 || isInBoName == 7)
        {
        	if (fileName.indexOf("/") >= 0)
            {
                int lindex = fileName.lastIndexOf("/");
                targetPath = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
            else if (fileName.indexOf("\\") >= 0)
            {
                int lindex = fileName.lastIndexOf("\\");
                targetPath = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
        }        
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);

        String localStagingDir = null;
        // When no staging directory is defined, the target directory stands in for it, so the
        // connection and the local file open directly on the target.
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;

        // Unlike the append path, the extra blank lines are not added here. writeBOString or
        // remotePut receives defaultLines and adds them.
        if (endBODelim.compareToIgnoreCase(END_OF_FILE) != 0
            && endBODelim.compareToIgnoreCase(END_OF_LINE) != 0
            && endBODelim.compareToIgnoreCase("NONE") != 0)
            boString.append(endBODelim);

        if (endBODelim.compareToIgnoreCase(END_OF_LINE) == 0)
        {
            if (!boString.endsWith(ConnectorUtil.NEWLINE))
                boString.append(ConnectorUtil.NEWLINE);
        }

        if (isFtpTarget)
        {
            String ftpPlatform =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_OS_PLATFORM);
            String connectionOpen =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);

            FTPWrapper ftpWrap = null;
            if (connectionOpen != null
                && connectionOpen.compareToIgnoreCase("true") != 0)
                ftpWrap = new FTPWrapper(boName, stagingDir);
            else
            {
                FTPConnectionPool connPool =
                    FTPConnectionPool.getConnectionPool(stagingDir, boName);
                String connStr =
                    Workbin2.getWorkbin().getConnectionString(
                        stagingDir,
                        boName,
                        2);
                ftpWrap = connPool.getConnection(connStr, stagingDir, boName);
            }

            String remoteStagingDirArr[] = null;
            // With staging defined, getRemoteFileName splits the name against the wrapper's
            // directory. Its directory part decides the rename destination below.
            if (isDefinedStagingDir(boName))
            {
                remoteStagingDirArr =
                    getRemoteFileName(
                        boName,
                        ftpPlatform,
                        fileName,
                        ftpWrap.getFTPDir());
                fileName = remoteStagingDirArr[1];
            }

            if (Workbin2.getWorkbin() == null)
                Workbin2.createWorkbin();

            Workbin2.getWorkbin().initialiseFTPServer(ftpWrap, boName);

            // Deleting first means any earlier remote file of that name is gone before remotePut
            // writes the record.
            ftpWrap.remoteDelete(boName, fileName);
            ftpWrap.remotePut(
                boName,
                fileName,
                encoding,
                boString.toString(),
                endBODelim,
                defaultLines);
            if (isDefinedStagingDir(boName))
            {
                // Rename destination: if the split directory equals the wrapper's current
                // directory, as when the name carried no directory, the file goes to the target
                // path. Otherwise it goes to the directory taken from the name.
                if (ftpWrap.getFTPDir().compareTo(remoteStagingDirArr[0])
                    == 0)
                    ftpWrap.remoteRename(
                        boName,
                        fileName,
                        targetPath,
                        ftpPlatform);
                else
                    ftpWrap.remoteRename(
                        boName,
                        fileName,
                        remoteStagingDirArr[0],
                        ftpPlatform);
            }
        }
        else
        {
            // A name without the platform separator is placed in staging when staging is defined,
            // otherwise in the target directory, and the target directory becomes the move
            // destination. A name that includes a directory keeps that directory as the move
            // destination, while the file itself is first written into staging under its bare
            // name.
            if (fileName.lastIndexOf(File.separator) < 0)
            {
                String tempFileName;

                if (isDefinedStagingDir(boName))
                    tempFileName =
                        stagingDir + File.separator + fileName;
                else
                    tempFileName =
                        targetPath + File.separator + fileName;

                if (JavaConnectorUtil.isTraceEnabled(5))
                    JavaConnectorUtil.traceWrite(
                        5,
                        new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                            "\t ").append(
                            "The file name '").append(fileName).append(
                            "' does'nt have absolute path .").append(
                            " Taking default path as '").append(
                            tempFileName).append(
                            "'.").toString());
                fileName = tempFileName;
                localStagingDir = targetPath;
            }
            else if (isDefinedStagingDir(boName))
            {
                String tempFileName =
                    fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                tempFileName = stagingDir + File.separator + tempFileName;
                localStagingDir = fileName.substring(
                    0, fileName.lastIndexOf(
                        File.separator));
                fileName = tempFileName;
            }

            // The file is written first and moved only when staging is defined. moveFile logs a
            // failure instead of throwing, so after a failed move the record stays in staging and
            // the caller sees no exception.
            writeBOString(fileName, encoding, boString, endBODelim, defaultLines);

            if (isDefinedStagingDir(boName))
            {
                moveFile(fileName, localStagingDir);
            }
        }
    }

    /**
     * Writes with no extra trailing text. It adds no delimiter text itself, so callers put the
     * delimiter in the buffer first.
     */
    private void writeBOString(
        String boName,
        String outEncoding,
        CxListBuffer boString,
        String localizedEndBO,
        int defaultLines)
        throws IOException {
    	
    	writeBOString(boName, outEncoding,boString,new StringBuffer(),localizedEndBO,defaultLines);
    }

    /**
     * Creates or truncates the file at the path given as the first parameter, then writes the
     * record followed by the extra text. When needed, the caller's StringBuffer is extended in
     * place with the EOL newline and one newline per defaultLines. Encoding and write errors
     * become IOException with message 104006. On an unknown encoding the file at that path is
     * deleted even if it existed before, since FileOutputStream has already truncated it.
     */
    private void writeBOString(
        String boName,
        String outEncoding,
        CxListBuffer boString,
        StringBuffer additionalString,
        String localizedEndBO,
        int defaultLines)
        throws IOException
    {
        if (boName == null || boName.equals(""))
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

        FileOutputStream outBOMsg = null;
        OutputStreamWriter boMsgStream = null;
        File tempOutputFile;

        try
        {
            outBOMsg = new FileOutputStream(boName);
            if (outEncoding != null && outEncoding.compareTo("") != 0)
                boMsgStream = new OutputStreamWriter(outBOMsg, outEncoding);
            else
                boMsgStream = new OutputStreamWriter(outBOMsg);
        }
        catch (UnsupportedEncodingException excp)
        {
            if (outBOMsg != null)
                outBOMsg.close();

            tempOutputFile = new File(boName);
            if (tempOutputFile.exists())
                tempOutputFile.delete();

            String objects[] =
                { excp.toString(), excp.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104006,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }

        if (JavaConnectorUtil.isTraceEnabled(5))
            JavaConnectorUtil.traceWrite(
                5,
                new StringBuffer()
                    .append(ConnectorUtil.NEWLINE)
                    .append("\t ")
                    .append("FileRecordWriter :: ")
                    .append("Writing BOString { ")
                    .append(ConnectorUtil.NEWLINE)
                    .append(boString.toString())
                    .append(" }")
                    .append(" ")
                    .append(ConnectorUtil.NEWLINE)
                    .append(" *** ")
                    .append("to Output file ")
                    .append(boName)
                    .toString());
        
        // The EOL break is added once: not when the record or the text after it ends with one.
        if (localizedEndBO.compareToIgnoreCase(END_OF_LINE) == 0)
        {
            if (!(boString.toString() + additionalString).endsWith(ConnectorUtil.NEWLINE))
                additionalString.append(ConnectorUtil.NEWLINE);
        }

        for (int i = 0; i < defaultLines; i++)
        	additionalString.append(ConnectorUtil.NEWLINE);

        try
        {
            boString.writeTo(boMsgStream);
            boMsgStream.write(additionalString.toString());
            boMsgStream.flush();
            outBOMsg.close();
            boMsgStream.close();
        }
        catch (IOException ioe)
        {
            if (outBOMsg != null)
                outBOMsg.close();
            if (boMsgStream != null)
                boMsgStream.close();

            String objects[] =
                { ioe.toString(), ioe.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104006,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }
    }

    /**
     * Appends one record to the fixed-name local file used when sequencing is disabled, creating
     * the file if it is absent. It looks up the encoding itself and, like the append writer, adds
     * the delimiter text, the EOL newline and the blank lines to the buffer before writing. An
     * unknown encoding deletes the file only if this call created it. Errors surface as
     * IOException with message 104006.
     */
    private void writeWhenNotEOF(
        String tempName,
        String boName,
        String localizedEndBO,
        CxListBuffer boString,
        int defaultLines)
        throws IOException
    {
        File tempOutputFile;

        FileOutputStream outBOMsg = null;
        OutputStreamWriter boMsgStream = null;
        String encoding =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_DATA_ENCODING);
        if (localizedEndBO == null || localizedEndBO.compareTo("") == 0)
        {
            localizedEndBO = boStartSeparator + boName + boEndSeparator;
        }
        boolean fileExisted = new File(tempName).exists();
        try
        {
            outBOMsg = new FileOutputStream(tempName, true);
            if (encoding != null && encoding.compareTo("") != 0)
                boMsgStream = new OutputStreamWriter(outBOMsg, encoding);
            else
                boMsgStream = new OutputStreamWriter(outBOMsg);
        }
        catch (UnsupportedEncodingException excp)
        {
            if (outBOMsg != null)
                outBOMsg.close();

            tempOutputFile = new File(tempName);
            if (tempOutputFile.exists() && !fileExisted)
                tempOutputFile.delete();

            String objects[] =
                { excp.toString(), excp.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104006,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }

        if (localizedEndBO.compareToIgnoreCase(END_OF_FILE) != 0
            && localizedEndBO.compareToIgnoreCase(END_OF_LINE) != 0
            && localizedEndBO.compareToIgnoreCase("NONE") != 0)
        {
            boString.append(localizedEndBO);
        }
        if (localizedEndBO.compareToIgnoreCase(END_OF_LINE) == 0)
        {
            if (!boString.endsWith(ConnectorUtil.NEWLINE))
            {
                boString.append(ConnectorUtil.NEWLINE);
            }
        }

        for (int i = 0; i < defaultLines; i++)
            boString.append(ConnectorUtil.NEWLINE);

        try
        {
            boString.writeTo(boMsgStream);
            boMsgStream.flush();
            outBOMsg.close();
            boMsgStream.close();
        }
        catch (IOException ioe)
        {
            if (outBOMsg != null)
                outBOMsg.close();
            if (boMsgStream != null)
                boMsgStream.close();

            String objects[] =
                { ioe.toString(), ioe.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104006,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }
    }

    /**
     * Prepares the generated-name path. It reads the current sequence number and decides FTP from
     * the staging directory, or from the target directory when no staging is defined. For FTP it
     * opens the connection and takes the connection's working directory as the base. It then
     * resolves the configured outbound name, sets the static sequence flag and output extension,
     * and hands off to the sequence-enabled or sequence-disabled writer. A missing outbound name
     * property raises IllegalArgumentException.
     */
    private void writeWhenFileNameIsNull(
        String boName,
        CxListBuffer boString,
        String localizedEndBO,
        int defaultLines)
        throws
            FTPWrapperException,
            IOException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        boolean isFtpTarget = false;
        // Read before any write. The entry point has just reloaded the map from the log.
        int fileSeqNo = getFileSeqNo(boName);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        MOManager.getMOConfigValue(
            boName,
            MOManager.PROP_DATA_ENCODING);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        FTPWrapper ftpWrap = null;
        if (isFTPTarget(stagingDir))
        {
            isFtpTarget = true;
            if (Workbin2.getWorkbin() == null)
            {
                Workbin2.createWorkbin();
            }
            Workbin2 workb = Workbin2.getWorkbin();
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
            String connectionOpen =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);

            if (connectionOpen != null
                && connectionOpen.compareToIgnoreCase("true") != 0)
            {
                ftpWrap = new FTPWrapper(boName, stagingDir);
            }
            else
            {
                FTPConnectionPool connPool =
                    FTPConnectionPool.getConnectionPool(stagingDir, boName);
                String connStr =
                    Workbin2.getWorkbin().getConnectionString(
                        stagingDir,
                        boName,
                        2);
                ftpWrap = connPool.getConnection(connStr, stagingDir, boName);
            }
            workb.initialiseFTPServer(ftpWrap, boName);
            // For FTP, the wrapper's working directory after initialiseFTPServer replaces the
            // configured path as the base directory.
            stagingDir = ftpWrap.getFTPDir();
        }

        String outboundFileName =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUT_FILE_NAME);
        if (outboundFileName == null)
        {
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");
        }
        // Any outbound name other than Native, compared without case, is a literal name. Over FTP,
        // a leading directory (up to the last slash, or else the last backslash) is moved into the
        // wrapper and the name keeps only its file part, so out/orders.txt sets directory out and
        // name orders.txt. Locally, a name without the platform separator is prefixed with the
        // base directory.
        if (outboundFileName.compareToIgnoreCase("Native") != 0)
        {
            int checkFilePath = 0;
            if (!isFtpTarget)
            {
                checkFilePath = outboundFileName.indexOf(File.separator);
            }
            else
            {
                int endOfDirName = 0;
                if (outboundFileName.indexOf("/") >= 0)
                {
                    endOfDirName = outboundFileName.lastIndexOf("/");
                    String dirName =
                        outboundFileName.substring(0, endOfDirName);
                    if (dirName != null && dirName.compareTo("") != 0)
                    {
                        ftpWrap.setFTPDir(dirName);
                        outboundFileName =
                            outboundFileName.substring(endOfDirName + 1);
                    }
                }
                else if (outboundFileName.indexOf("\\") >= 0)
                {
                    endOfDirName = outboundFileName.lastIndexOf("\\");
                    String dirName =
                        outboundFileName.substring(0, endOfDirName);
                    if (dirName != null && dirName.compareTo("") != 0)
                    {
                        ftpWrap.setFTPDir(dirName);
                        outboundFileName =
                            outboundFileName.substring(endOfDirName + 1);
                    }
                }
            }
            // checkFilePath stays 0 on the FTP branch, so only local bare names receive the base
            // directory.
            if (checkFilePath < 0)
            {
                if (!isFtpTarget)
                {
                    outboundFileName =
                        stagingDir + File.separator + outboundFileName;
                }
            }
        }
        propFileSeqEnabValue =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FILE_SEQ_ENABLED);

        // A missing or empty sequence setting is treated as true, with a warning at trace level 3.
        if (propFileSeqEnabValue == null
            || propFileSeqEnabValue.compareTo("") == 0)
        {
            if (JavaConnectorUtil.isTraceEnabled(3))
                JavaConnectorUtil.traceWrite(
                    3,
                    new StringBuffer()
                        .append(ConnectorUtil.NEWLINE)
                        .append("\t ")
                        .append("**** WARNING :: ")
                        .append(
                            "There is no value specified for '")
                        .append(MOManager.PROP_FILE_SEQ_ENABLED)
                        .append("' attribute for BO '")
                        .append(boName)
                        .append("'. Taking default value as 'true'.")
                        .toString());
            propFileSeqEnabValue = "true";
        }

        propOutputExt =
            MOManager.getMOConfigValue(boName, MOManager.PROP_EXT_OUTPUT);

        // Only the value true, in any letter case, enables sequencing. Any other value, such as
        // false or yes, uses the fixed-name writer.
        if (propFileSeqEnabValue.compareToIgnoreCase("true") == 0)
        {
            writeWhenFileNameNullFileSeqEnabled(
                outboundFileName,
                boName,
                localizedEndBO,
                boString,
                defaultLines,
                isFtpTarget,
                ftpWrap,
                fileSeqNo);
        }
        else
            writeWhenFileNameNullFileSeqDisabled(
                outboundFileName,
                boName,
                localizedEndBO,
                boString,
                defaultLines,
                isFtpTarget,
                ftpWrap);
    }

    /**
     * Writes to a name without a sequence number. For Native, the file is named after the BO plus
     * the configured extension and written whole: deleted and put over FTP, truncated locally. It
     * is then renamed or moved into the target when staging is defined. For a literal name, the
     * record is appended to that file instead, through remoteAppend over FTP or writeWhenNotEOF
     * locally.
     */
    private void writeWhenFileNameNullFileSeqDisabled(
        String outboundFileName,
        String boName,
        String localizedEndBO,
        CxListBuffer boString,
        int defaultLines,
        boolean isFtpTarget,
        FTPWrapper ftpWrap)
        throws
            FTPWrapperException,
            IOException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        String tempName;
        String encoding =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_DATA_ENCODING);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        String ftpServerOSPlatform =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        if (isFtpTarget)
            stagingDir = ftpWrap.getFTPDir();

        if (localizedEndBO == null || localizedEndBO.compareTo("") == 0)
        {
            localizedEndBO = boStartSeparator + boName + boEndSeparator;
        }
        // Example: BO Order with extension xml gives Order.xml over FTP, relative to the wrapper's
        // directory. Locally it gives the base directory, a separator and Order.xml. Without an
        // extension the name is just Order.
        if (outboundFileName.compareToIgnoreCase("Native") == 0)
        {
            if (propOutputExt != null && propOutputExt.compareTo("") != 0)
            {
                if (isFtpTarget)
                    tempName = boName + "." + propOutputExt;
                else
                    tempName =
                        stagingDir
                            + File.separator
                            + boName
                            + "."
                            + propOutputExt;
            }
            else
            {
                if (isFtpTarget)
                    tempName = boName;
                else
                    tempName =
                        stagingDir + File.separator + boName;
            }

            // The delimiter text and the EOL newline go into the buffer here. Blank lines are left
            // to remotePut or writeBOString through defaultLines.
            if (localizedEndBO.compareToIgnoreCase(END_OF_FILE) != 0
                && localizedEndBO.compareToIgnoreCase(END_OF_LINE) != 0
                && localizedEndBO.compareToIgnoreCase("NONE") != 0)
            {
                boString.append(localizedEndBO);
            }
            if (localizedEndBO.compareToIgnoreCase(END_OF_LINE) == 0)
            {
                if (!boString.endsWith(ConnectorUtil.NEWLINE))
                {
                    boString.append(ConnectorUtil.NEWLINE);
                }
            }

            if (isFtpTarget)
            {
                ftpWrap.remoteDelete(boName, tempName);

                ftpWrap.remotePut(
                    boName,
                    tempName,
                    encoding,
                    boString.toString(),
                    localizedEndBO,
                    defaultLines);

                if (isDefinedStagingDir(boName))
                {
                    ftpWrap.remoteRename(
                        boName,
                        tempName,
                        targetPath,
                        ftpServerOSPlatform);
                }
            }
            else
            {
                writeBOString(tempName, encoding, boString, localizedEndBO, defaultLines);

                if (isDefinedStagingDir(boName))
                {
                    moveFile(tempName, targetPath);
                }
            }
        }
        else if (outboundFileName != null)
        {
            int addIndex = outboundFileName.lastIndexOf(".");
            // an extension in the file name takes priority over the configured one

            if (addIndex > 0)
            {

                // For orders.txt, the part before the last dot is orders, and the extension
                // returned by ConnectorUtil.getFileExtension is put back after it. With no dot, as
                // in orders, the configured extension is added, giving orders.xml for xml. A dot
                // in the first position counts as no dot.
                String tempStr = outboundFileName.substring(0, addIndex);

                String bizObjFormat =
                    ConnectorUtil.getFileExtension(outboundFileName);
                if (bizObjFormat != null && bizObjFormat.compareTo("") != 0)
                {

                    tempName = tempStr + "." + bizObjFormat;
                }
                else
                    tempName = tempStr;

            }
            else if (propOutputExt != null && propOutputExt.compareTo("") != 0)
            {

                tempName = outboundFileName + "." + propOutputExt;
            }
            else
                tempName = outboundFileName;
            // A literal name is appended to across records, so the EOF keyword is refused here
            // with message 104007, which names the record and the file.
            if (localizedEndBO.compareToIgnoreCase(END_OF_FILE) == 0)
            {

                String objects[] = { boString.toString(), outboundFileName };
                String errStr =
                    Workbin2.generateMsg(
                        104007,
                        4,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        objects);
                throw new IOException(errStr);
            }

            if (isFtpTarget)
            {
                ftpWrap.remoteAppend(
                    boName,
                    boString.toString(),
                    tempName,
                    encoding,
                    localizedEndBO,
                    defaultLines);

            }
            else
                writeWhenNotEOF(
                    tempName,
                    boName,
                    localizedEndBO,
                    boString,
                    defaultLines);
        }
    }

    /**
     * Writes each record to a new file whose name carries the BO's sequence number, then advances
     * that number and rewrites the log. Delimiter text and the EOL newline are collected in a
     * separate buffer, so the record buffer is left unchanged. Over FTP, the file is deleted, put
     * and, with staging, renamed towards the target. Locally, the file goes into staging under its
     * bare name and is moved afterwards.
     */
    private void writeWhenFileNameNullFileSeqEnabled(
        String outboundFileName,
        String boName,
        String localizedEndBO,
        CxListBuffer boString,
        int defaultLines,
        boolean isFtpTarget,
        FTPWrapper ftpWrap,
        int fileSeqNo)
        throws
            FTPWrapperException,
            IOException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        String tempName;
        String encoding =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_DATA_ENCODING);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        String ftpServerOSPlatform =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        if (isFtpTarget)
            stagingDir = ftpWrap.getFTPDir();

        if (localizedEndBO == null || localizedEndBO.compareTo("") == 0)
        {
            localizedEndBO = boStartSeparator + boName + boEndSeparator;
        }
        if (outboundFileName == null)
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");
        if (outboundFileName.compareToIgnoreCase("Native") == 0)
        {
            // Native gives, for example, Order_4, or Order_4.xml with extension xml, and
            // Order.S0000004.xml on MVS FTP. Locally the base directory is prefixed.
            tempName =
                getFileNameWhenNative(boName, isFtpTarget, ftpWrap, fileSeqNo);
        }
        else
        {
            tempName =
                getFileNameWhenNotNative(
                    outboundFileName,
                    boName,
                    isFtpTarget,
                    ftpWrap,
                    fileSeqNo);
        }
        // The trailing text is kept apart from the record so that writeBOString can write it after
        // the buffer, and so that the FTP branch can join both parts into one string.
        StringBuffer additionalString = new StringBuffer();
        
        if (localizedEndBO.compareToIgnoreCase(END_OF_FILE) != 0
            && localizedEndBO.compareToIgnoreCase(END_OF_LINE) != 0
            && localizedEndBO.compareToIgnoreCase("NONE") != 0)
            additionalString.append(localizedEndBO);

        if (localizedEndBO.compareToIgnoreCase(END_OF_LINE) == 0)
        {
            if (!boString.endsWith(ConnectorUtil.NEWLINE))
                additionalString.append(ConnectorUtil.NEWLINE);
        }

        if (isFtpTarget)
        {
            // Capacity is sized for both parts. The joined string is what remotePut receives.
            StringBuffer tempString = new StringBuffer(boString.length() + additionalString.length());
            tempString.append(boString.toString());
            tempString.append(additionalString);
            String data = new String(tempString);
            // With staging defined, a second wrapper is opened on the raw staging property and
            // replaces the one the caller prepared. The pool-or-new rule is the same as elsewhere.
            if (isDefinedStagingDir(boName))
            {
                String connectionOpen =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
                String targetPath2 =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_STAGING_DIR);
                if (connectionOpen != null
                    && connectionOpen.compareToIgnoreCase("true") != 0)
                {
                    ftpWrap = new FTPWrapper(boName, targetPath2);
                }
                else
                {
                    FTPConnectionPool connPool =
                        FTPConnectionPool.getConnectionPool(
                            targetPath2,
                            boName);
                    String connStr =
                        Workbin2.getWorkbin().getConnectionString(
                            targetPath2,
                            boName,
                            2);
                    ftpWrap =
                        connPool.getConnection(connStr, targetPath2, boName);
                }
            }
            Workbin2.getWorkbin().initialiseFTPServer(ftpWrap, boName);

            ftpWrap.remoteDelete(boName, tempName);

            ftpWrap.remotePut(
                boName,
                tempName,
                encoding,
                data,
                localizedEndBO,
                defaultLines);

            // The rename destination comes from splitting the configured outbound name. If its
            // directory matches the wrapper's current one, as for a bare name, the file goes to
            // the target path; otherwise it goes to the name's own directory.
            if (isDefinedStagingDir(boName))
            {
                String outFile =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_OUT_FILE_NAME);
                String remoteStagingDirArr[] =
                    getRemoteFileName(
                        boName,
                        ftpServerOSPlatform,
                        outFile,
                        ftpWrap.getFTPDir());
                if (ftpWrap.getFTPDir().compareTo(remoteStagingDirArr[0])
                    == 0)
                    ftpWrap.remoteRename(
                        boName,
                        tempName,
                        targetPath,
                        ftpServerOSPlatform);
                else
                    ftpWrap.remoteRename(
                        boName,
                        tempName,
                        remoteStagingDirArr[0],
                        ftpServerOSPlatform);
            }
        }
        else
        {
            // getRemoteFileName is used here only to strip a directory from the generated name,
            // keeping the part after the last slash or backslash. For example,
            // /data/out/Order_4.xml becomes Order_4.xml, which is placed under the staging
            // directory.
            if (isDefinedStagingDir(boName))
            {
                String remoteStagingDirArr[] =
                    getRemoteFileName(
                        boName,
                        ftpServerOSPlatform,
                        tempName,
                        targetPath);
                tempName = stagingDir + File.separator + remoteStagingDirArr[1];
            }
            writeBOString(
                tempName,
                encoding,
                boString,
                additionalString,
                localizedEndBO,
                defaultLines);

            // The move destination is the parent of the configured outbound name when it has one,
            // e.g. /data/final for /data/final/orders.txt. Otherwise it is the output directory,
            // as for Native.
            if (isDefinedStagingDir(boName))
            {
                String tpath =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_OUT_FILE_NAME);
                File tempFile = new File(tpath);
                if (tempFile.getParent() != null)
                    targetPath = tempFile.getParent();
                moveFile(tempName, targetPath);
            }
        }
        // This point is reached only after the write has succeeded, because any exception above
        // skips it. The map and the log then both hold the next number: writing file 4 leaves 5.
        fileSeqNo++;
        updateFileSeqNo(boName, String.valueOf(fileSeqNo));
        updateOutputLog(ftpServerOSPlatform);
    }

    /**
     * Formats a sequence as S plus at least seven digits, zero-padded on the left: 42 gives
     * S0000042 and 9999999 gives S9999999. A longer number is not cut, so 12345678 gives
     * S12345678.
     */
    private String generateMVSFileSeqNumber(int tempFileSeq)
    {
        String tempFileSeqStr = new Integer(tempFileSeq).toString();
        StringBuffer tempBuff = new StringBuffer("S");

        for (int i = 0; i < MVS_FILE_LENGTH - tempFileSeqStr.length(); i++)
        {
            tempBuff.append("0");
        }
        tempBuff.append(tempFileSeqStr);

        return tempBuff.toString();
    }

    /**
     * Returns a two-element array holding the directory, then the file name. For MVS the name is
     * returned whole with the given FTP directory. Otherwise the name is split at its last slash,
     * or failing that its last backslash, and an empty directory part (as in /a.txt) falls back to
     * the given directory. A name with neither separator keeps the given directory. For example,
     * out/a.txt gives out and a.txt.
     */
    private String[] getRemoteFileName(
        String boName,
        String ftpServerOSPlatform,
        String fileName,
        String ftpDir)
        throws FTPWrapperException, IOException
    {
        if (JavaConnectorUtil.isTraceEnabled(5))
            JavaConnectorUtil.traceWrite(
                5,
                new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                    "\t ").append(
                    "FileRecordWriter :: ").append(
                    "Entering getRemoteFileName().").toString());
        int endOfDirName;

        String tempFileDirArr[] = new String[2];

        String tempBoDir = null;
        if (ftpServerOSPlatform != null
            && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
        {
            if (tempBoDir == null || tempBoDir.compareTo("") == 0)
                tempBoDir = ftpDir;
        }
        else
        {
            if (fileName.indexOf("/") >= 0)
            {
                endOfDirName = fileName.lastIndexOf("/");
                tempBoDir = fileName.substring(0, endOfDirName);
                if (tempBoDir == null || tempBoDir.compareTo("") == 0)
                    tempBoDir = ftpDir;
                fileName = fileName.substring(endOfDirName + 1);
            }
            else if (fileName.indexOf("\\") >= 0)
            {
                endOfDirName = fileName.lastIndexOf("\\");
                tempBoDir = fileName.substring(0, endOfDirName);
                if (tempBoDir == null || tempBoDir.compareTo("") == 0)
                    tempBoDir = ftpDir;
                fileName = fileName.substring(endOfDirName + 1);
            }
            else
            {
                if (tempBoDir == null)
                    tempBoDir = ftpDir;
            }
        }
        tempFileDirArr[0] = tempBoDir;
        tempFileDirArr[1] = fileName;
        if (JavaConnectorUtil.isTraceEnabled(5))
            JavaConnectorUtil.traceWrite(
                5,
                new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                    "\t ").append(
                    "FileRecordWriter :: ").append(
                    "Leaving getRemoteFileName() with fileName as '").append(
                    fileName).append(
                    "' and directory as '").append(
                    tempBoDir).append(
                    "'.").toString());
        return tempFileDirArr;
    }

    /**
     * Moves a file into a directory under its own name, replacing any file already there. If the
     * source does not exist, nothing happens apart from tracing. A failure is logged with message
     * 104009 rather than thrown, so callers carry on. A null file name raises
     * IllegalArgumentException.
     */
    public void moveFile(String boName, String localStagingDir)
    {
        if (boName == null)
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
        JavaConnectorUtil.traceWrite(
            5,
            new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                "\t ").append(
                "FileRecordWriter :: ").append(
                "Entering moveFile().").toString());
        File sourceFile = new File(boName);
        // The destination is the directory, a separator and the source's last path element, so
        // /stage/Order_4.xml moved to /data/out becomes /data/out/Order_4.xml.
        File targetFile =
            new File(
                localStagingDir
                    + File.separator
                    + sourceFile.getName());
        if (sourceFile.exists())
        {
            if (targetFile.exists())
                targetFile.delete();
            // File.renameTo returns false instead of throwing, for example across file systems.
            // The contents are then copied and the source removed. If that also fails, the source
            // stays in staging, and a target deleted just above stays deleted.
            if (sourceFile.renameTo(targetFile) || copyAndDelete(sourceFile, targetFile))
            {
                Workbin2.generateAndLogMsg(
                    104008,
                    2,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]
                        {
                        boName,
                        targetFile.getAbsolutePath()});
            }
            else
            {
                Workbin2.generateAndLogMsg(
                    104009,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]
                        {
                        boName,
                        targetFile.getAbsolutePath()});
            }
        }
        JavaConnectorUtil.traceWrite(
            5,
            new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                "\t ").append(
                "FileRecordWriter :: ").append(
                "Leaving moveFile().").toString());
    }

    /**
     * Used when rename fails. It copies the bytes in 8 KB blocks, closes both streams, then
     * deletes the source. Any IOException while opening, copying or closing returns false.
     */
    private boolean copyAndDelete(File sourceFile, File targetFile)
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            out.close();
            // Each stream is set to null after a successful close, so the finally block does not
            // close it a second time.
            out = null;
            in.close();
            in = null;
            sourceFile.delete();
            return true;
        }
        catch (IOException excp)
        {
            return false;
        }
        finally
        {
            try { if (in != null) in.close(); } catch (IOException ignore) { }
            try { if (out != null) out.close(); } catch (IOException ignore) { }
        }
    }

    /**
     * True only when a staging directory is configured, is non-empty and differs textually from
     * the output directory. A staging value equal to the output directory counts as no staging.
     * Once staging is set the output directory is compared against it, so the output directory has
     * to be configured in that case.
     */
    private boolean isDefinedStagingDir(String boName)
    {
        String tempStagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        String tempLocalStagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        if (tempStagingDir != null
            && tempStagingDir.compareTo("") != 0
            && tempLocalStagingDir.compareTo(tempStagingDir) != 0)
            return true;
        else
            return false;

    }

    /**
     * A path counts as FTP when it starts with ftp in any letter case. A null path raises
     * IllegalArgumentException.
     */
    private boolean isFTPTarget(String targetPath)
    {
        if (targetPath == null)
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");
        String ftpPropOption = "ftp";
        return targetPath.toLowerCase().startsWith(ftpPropOption);
    }

    private String populateRemoteFileName(
        String boName,
        String fileName,
        String ftpServerOSPlatform)
    {
        String tempBoName = fileName;
        if (ftpServerOSPlatform != null
            && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
        {
            // On MVS the two parts are joined with a dot, so Order and S0000001 give
            // Order.S0000001.
            tempBoName = boName + "." + fileName;
        }
        else
        {
            if (boName.indexOf("/") >= 0)
            {
                tempBoName = boName + "/" + fileName;
            }
            else if (fileName.indexOf("\\") >= 0)
            {
                tempBoName = boName + "\\" + fileName;
            }
        }

        return tempBoName;
    }

    /**
     * Builds a sequenced name from the BO name: BO_seq[.ext] on non-MVS FTP, BO.Sddddddd[.ext] on
     * MVS FTP, and base directory, separator, BO_seq[.ext] locally. It reads propOutputExt, so the
     * caller must have just set it. For Order with sequence 12 and extension xml, this gives
     * Order_12.xml, or Order.S0000012.xml on MVS.
     */
    private String getFileNameWhenNative(
        String boName,
        boolean isFtpTarget,
        FTPWrapper ftpWrap,
        int fileSeqNo)
        throws FTPWrapperException
    {
        String tempBoName;
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        String ftpServerOSPlatform =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        if (isFtpTarget)
            stagingDir = ftpWrap.getFTPDir();
        if (propOutputExt != null && propOutputExt.compareTo("") != 0)
        {
            if (isFtpTarget)
            {
                if (ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    tempBoName =
                        boName
                            + "."
                            + tempFileSeq
                            + "."
                            + propOutputExt;
                }
                else
                    tempBoName =
                        boName + "_" + fileSeqNo + "." + propOutputExt;
            }
            else
                tempBoName =
                    stagingDir
                        + File.separator
                        + boName
                        + "_"
                        + fileSeqNo
                        + "."
                        + propOutputExt;
        }
        else
        {
            if (isFtpTarget)
            {

                if (ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    tempBoName = boName + "." + tempFileSeq;
                }
                else
                    tempBoName = boName + "_" + fileSeqNo;
            }
            else
                tempBoName =
                    stagingDir
                        + File.separator
                        + boName
                        + "_"
                        + fileSeqNo;
        }
        return tempBoName;
    }

    /**
     * Inserts the sequence number into a literal outbound name. If the name has a dot after its
     * first character, the number goes before the extension returned by
     * ConnectorUtil.getFileExtension. Without such a dot, the configured extension, if any,
     * follows the number. Local names are used as given here, because the caller has already
     * prefixed the base directory. On MVS FTP the number takes the S-padded form, joined with
     * dots.
     */
    private String getFileNameWhenNotNative(
        String outboundFileName,
        String boName,
        boolean isFtpTarget,
        FTPWrapper ftpWrap,
        int fileSeqNo)
        throws FTPWrapperException
    {
        String tempBoName;
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        String ftpServerOSPlatform =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        if (isFtpTarget)
            stagingDir = ftpWrap.getFTPDir();

        if (outboundFileName != null)
        {
            int addIndex = outboundFileName.lastIndexOf(".");
            // For orders.txt with sequence 3, the result is orders_3 followed by a dot and the
            // returned extension, e.g. orders_3.txt, or orders.S0000003.txt on MVS FTP. If no
            // extension is returned, a trailing dot is kept, so orders. gives orders_3 followed by
            // a dot.
            if (addIndex > 0)
            {

                String tempStr = outboundFileName.substring(0, addIndex);
                if (isFtpTarget
                    && ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    String bizObjFormat =
                        ConnectorUtil.getFileExtension(outboundFileName);
                    if (bizObjFormat != null && bizObjFormat.compareTo("") != 0)
                    {

                        tempBoName =
                            tempStr + "." + tempFileSeq + "." + bizObjFormat;
                    }
                    else
                    {
                        if (outboundFileName.endsWith("."))
                            tempBoName =
                                tempStr + "." + tempFileSeq + ".";
                        else if (outboundFileName.endsWith("."))
                            tempBoName = tempStr + "." + tempFileSeq + ".";
                        else
                            tempBoName =
                                tempStr + "." + tempFileSeq;
                    }
                }
                else
                {
                    String bizObjFormat =
                        ConnectorUtil.getFileExtension(outboundFileName);
                    if (bizObjFormat != null && bizObjFormat.compareTo("") != 0)
                    {

                        tempBoName =
                            tempStr + "_" + fileSeqNo + "." + bizObjFormat;
                    }
                    else
                    {
                        if (outboundFileName.endsWith("."))
                            tempBoName =
                                tempStr + "_" + fileSeqNo + ".";
                        else
                            tempBoName =
                                tempStr + "_" + fileSeqNo;
                    }
                }
            }
            else if (propOutputExt != null && propOutputExt.compareTo("") != 0)
            {
                if (isFtpTarget
                    && ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    tempBoName =
                        outboundFileName
                            + "."
                            + tempFileSeq
                            + "."
                            + propOutputExt;
                }
                else
                    tempBoName =
                        outboundFileName
                            + "_"
                            + fileSeqNo
                            + "."
                            + propOutputExt;
            }
            else
            {
                if (isFtpTarget
                    && ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    tempBoName = outboundFileName + "." + tempFileSeq;
                }
                else
                    tempBoName =
                        outboundFileName + "_" + fileSeqNo;
            }

        }
        else if (propOutputExt != null && propOutputExt.compareTo("") != 0)
        {
            if (isFtpTarget)
            {
                if (ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    tempBoName =
                        boName
                            + "."
                            + tempFileSeq
                            + "."
                            + propOutputExt;
                }
                else
                    tempBoName =
                        boName
                            + "_"
                            + fileSeqNo
                            + "."
                            + propOutputExt;
            }
            else
                tempBoName =
                    stagingDir
                        + File.separator
                        + boName
                        + "_"
                        + fileSeqNo
                        + "."
                        + propOutputExt;
        }
        else
        {
            if (isFtpTarget)
            {

                if (ftpServerOSPlatform != null
                    && ftpServerOSPlatform.compareToIgnoreCase("MVS") == 0)
                {
                    String tempFileSeq = generateMVSFileSeqNumber(fileSeqNo);
                    tempBoName = boName + "." + tempFileSeq;
                }
                else
                    tempBoName = boName + "_" + fileSeqNo;
            }
            else
                tempBoName =
                    stagingDir
                        + File.separator
                        + boName
                        + "_"
                        + fileSeqNo;
        }

        return tempBoName;
    }

    /**
     * Writes the raw record, then the delimiter bytes decoded from hex, appending or truncating as
     * requested. With the default FF02, the file gains the bytes 0xFF and 0x02 after the record. A
     * delimiter that cannot be decoded throws IllegalArgumentException after the record bytes are
     * already written. The stream is closed in finally, and write errors become IOException with
     * message 104006.
     */
    private void writeBytesToFile(
        byte[] biBinaryBO,
        String tempName,
        String endBODelim,
        boolean append)
        throws IOException
    {
        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter :: "
                + "writeBytesToFile :: "
                + "Writing BO to Output file "
                + tempName);
        if (biBinaryBO == null)
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

        FileOutputStream outBOMsg = null;

        try
        {
            outBOMsg = new FileOutputStream(tempName, append);
            outBOMsg.write(biBinaryBO);
            int[] byteArray =
                getByteFormEndBODelimiter(endBODelim);
            for (int i = 0; i < byteArray.length; i++)
            {
                // write(int) keeps only the low eight bits, which is all that a two-digit hex
                // value needs.
                outBOMsg.write(byteArray[i]);
            }
            outBOMsg.flush();
        }
        catch (IOException excp)
        {
            String objects[] =
                { excp.toString(), excp.getMessage()
            };
            String errStr =
                Workbin2.generateMsg(
                    104006,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }
        finally
        {
            if (outBOMsg != null)
                outBOMsg.close();
        }

        JavaConnectorUtil.traceWrite(
            5,
            "Leaving FileRecordWriter :: "
                + "writeBytesToFile ::  "
                + "Successfully wrote the BO to Output file "
                + tempName);
    }

    /**
     * Binary counterpart of writeBOStringToFile. The delimiter property is taken whole as hex text
     * and defaults to FF02, with no semicolon splitting and no EOL handling; a value such as EOL
     * fails hex decoding once written. FTP is decided from the staging directory, or the output
     * directory when staging is unset, without looking at the directory in the given file name.
     * Modes 0 and 3 append, 1 and 4 overwrite, and any other mode with a file name writes nothing.
     */
    public synchronized void writeBinaryBOToFile(
        String boName,
        byte[] biBinaryBO,
        String outputFileName,
        int writeOption)
        throws
            IOException,
            FTPWrapperException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        String endBODelim = null;
        boolean isFtpTarget = false;
        endBODelim =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_END_BO_DELIMITER);
        // As on the text path, sequence numbers are reloaded from the log before anything is
        // written.
        updateFileSeqMap();
        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter::"
                + "writeBinaryBOToFile() : "
                + "UpdatedFileSeqMap");

        if (endBODelim == null || endBODelim.compareTo("") == 0)
        {
            endBODelim = BINARY_MODE_END_BO_DELIMITER;
        }

        if (outputFileName == null)
        {
            JavaConnectorUtil.traceWrite(
                5,
                "FileRecordWriter::"
                    + "writeBinaryBOToFile() : "
                    + "Writing the BO to file when the file Name is not specified");
            writeWhenFileNameIsNull(boName, biBinaryBO, endBODelim);
        }
        else
        {
            String localTargetPath =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_STAGING_DIR);
            String targetPath =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_OUTPUT_DIR);
            if (localTargetPath == null || localTargetPath.compareTo("") == 0)
                localTargetPath = targetPath;

            if (isFTPTarget(localTargetPath))
                isFtpTarget = true;
            if (writeOption == 0)
            {
                writeWhenWriteModeAppend(
                    outputFileName,
                    boName,
                    endBODelim,
                    biBinaryBO,
                    isFtpTarget,
                    6);
            }
            else if (writeOption == 1)
            {
                writeWhenWriteModeOverwrite(
                    outputFileName,
                    boName,
                    endBODelim,
                    biBinaryBO,
                    isFtpTarget,
                    6);
            }
            else if (writeOption == 3)
            {
            	writeWhenWriteModeAppend(
                        outputFileName,
                        boName,
                        endBODelim,
                        biBinaryBO,
                        isFtpTarget,
                        7);
            }
            else if (writeOption == 4)
            {
                writeWhenWriteModeOverwrite(
                        outputFileName,
                        boName,
                        endBODelim,
                        biBinaryBO,
                        isFtpTarget,
                        7);            	
            }
        }
    }

    /**
     * Same preparation as the text version: read the sequence number, open the FTP connection on
     * the staging or target directory, split or prefix the literal name, set the sequence flag and
     * the output extension, then dispatch to the binary sequence-enabled or sequence-disabled
     * writer.
     */
    private void writeWhenFileNameIsNull(
        String boName,
        byte[] biBinaryBO,
        String endBODelim)
        throws
            FTPWrapperException,
            IOException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {

        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter::"
                + "writeWhenFileNameIsNull() : "
                + "Entering the method");
        boolean isFtpTarget = false;
        int fileSeqNo = getFileSeqNo(boName);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);

        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        FTPWrapper ftpWrap = null;
        if (isFTPTarget(stagingDir))
        {
            isFtpTarget = true;
            if (Workbin2.getWorkbin() == null)
            {
                Workbin2.createWorkbin();
            }
            Workbin2 workb = Workbin2.getWorkbin();
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);

            String connectionOpen =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
            if (connectionOpen != null
                && connectionOpen.compareToIgnoreCase("true") != 0)
            {
                ftpWrap = new FTPWrapper(boName, stagingDir);
            }
            else
            {
                FTPConnectionPool connPool =
                    FTPConnectionPool.getConnectionPool(stagingDir, boName);
                String connStr =
                    Workbin2.getWorkbin().getConnectionString(
                        stagingDir,
                        boName,
                        2);
                ftpWrap = connPool.getConnection(connStr, stagingDir, boName);
            }
            workb.initialiseFTPServer(ftpWrap, boName);
            stagingDir = ftpWrap.getFTPDir();
        }

        String outboundFileName =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUT_FILE_NAME);
        if (outboundFileName == null)
        {
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");
        }
        if (outboundFileName.compareToIgnoreCase("Native") != 0)
        {
            int checkFilePath = 0;
            if (!isFtpTarget)
            {
                checkFilePath = outboundFileName.indexOf(File.separator);
            }
            else
            {
                int endOfDirName = 0;
                if (outboundFileName.indexOf("/") >= 0)
                {
                    endOfDirName = outboundFileName.lastIndexOf("/");
                    String dirName =
                        outboundFileName.substring(0, endOfDirName);
                    if (dirName != null && dirName.compareTo("") != 0)
                    {
                        ftpWrap.setFTPDir(dirName);
                        outboundFileName =
                            outboundFileName.substring(endOfDirName + 1);
                    }
                }
                else if (outboundFileName.indexOf("\\") >= 0)
                {
                    endOfDirName = outboundFileName.lastIndexOf("\\");
                    String dirName =
                        outboundFileName.substring(0, endOfDirName);
                    if (dirName != null && dirName.compareTo("") != 0)
                    {
                        ftpWrap.setFTPDir(dirName);
                        outboundFileName =
                            outboundFileName.substring(endOfDirName + 1);
                    }
                }
            }
            if (checkFilePath < 0)
            {
                if (!isFtpTarget)
                {
                    outboundFileName =
                        stagingDir + File.separator + outboundFileName;
                }
            }
        }
        propFileSeqEnabValue =
            MOManager.getMOConfigValue(boName,MOManager.PROP_FILE_SEQ_ENABLED);
        if (propFileSeqEnabValue == null
            || propFileSeqEnabValue.compareTo("") == 0)
        {
            if (JavaConnectorUtil.isTraceEnabled(3))
                JavaConnectorUtil.traceWrite(
                    3,
                    new StringBuffer()
                        .append(ConnectorUtil.NEWLINE)
                        .append("\t ")
                        .append("**** WARNING :: ")
                        .append(
                            "There is no value specified for '")
                        .append(MOManager.PROP_FILE_SEQ_ENABLED)
                        .append("' attribute for BO '")
                        .append(boName)
                        .append("'. Taking default value as 'true'.")
                        .toString());
            propFileSeqEnabValue = "true";
        }
        propOutputExt =
            MOManager.getMOConfigValue(boName, MOManager.PROP_EXT_OUTPUT);
        if (JavaConnectorUtil.isTraceEnabled(5))
            JavaConnectorUtil.traceWrite(
                5,
                "FileRecordWriter::"
                    + "writeWhenFileNameIsNull() "
                    + ": Output File Extension as specified in the MO is : \""
                    + propOutputExt
                    + "\"");
        if (propFileSeqEnabValue.compareToIgnoreCase("true") == 0)
        {
            JavaConnectorUtil.traceWrite(
                5,
                "FileRecordWriter::"
                    + "writeWhenFileNameIsNull() : "
                    + "Writing the File with file sequence enabled");
            writeWhenFileNameNullFileSeqEnabled(
                outboundFileName,
                boName,
                endBODelim,
                biBinaryBO,
                isFtpTarget,
                ftpWrap,
                fileSeqNo);
        }
        else
        {
            JavaConnectorUtil.traceWrite(
                5,
                "FileRecordWriter::"
                    + "writeWhenFileNameIsNull() : "
                    + "Writing the File with file sequence disabled");
            writeWhenFileNameNullFileSeqDisabled(
                outboundFileName,
                boName,
                endBODelim,
                biBinaryBO,
                isFtpTarget,
                ftpWrap);
        }

        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter::"
                + "writeWhenFileNameIsNull() : "
                + "Exiting");
    }

    /**
     * Appends the record bytes and delimiter bytes to a named file. As with text, the directory
     * part of the name replaces the output directory, a defined staging directory is refused with
     * message 104010, and a bare local name is joined to the target directory. Over FTP the
     * wrapper is pointed at the split directory and writeBOToRemote is called with append set.
     */
    private void writeWhenWriteModeAppend(
        String fileName,
        String boName,
        String endBODelim,
        byte[] biBinaryBO,
        boolean isFtpTarget,
        int isInBoName)
        throws IOException, FTPWrapperException,
            FTPConnectionRefusedException, FTPConnectionClosedException
    {
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        if(isInBoName == 6 || isInBoName == 7)
        {
        	if (fileName.indexOf("/") >= 0)
            {
                int lindex = fileName.lastIndexOf("/");
                targetPath  = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
            else if (fileName.indexOf("\\") >= 0)
            {
                int lindex = fileName.lastIndexOf("\\");
                targetPath  = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
        }
        MOManager.getMOConfigValue(
            boName,
            MOManager.PROP_STAGING_DIR);
        if (isDefinedStagingDir(boName))
        {
            String objects[] = { boName };
            String errStr =
                Workbin2.generateMsg(
                    104010,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    objects);
            throw new IOException(errStr);
        }
        // This default covers direct calls; the entry point has already applied FF02.
        if (endBODelim == null || endBODelim.compareTo("") == 0)
        {
            endBODelim = BINARY_MODE_END_BO_DELIMITER;
        }
        if (!isFtpTarget)
        {
            if (fileName.indexOf(File.separator) < 0)
            {
                String tempFileName =
                    targetPath + File.separator + fileName;
                if (JavaConnectorUtil
                    .isTraceEnabled(5))
                    JavaConnectorUtil.traceWrite(
                        5,
                        new StringBuffer().append(ConnectorUtil.NEWLINE)
                            .append("\t ")
                            .append("The file name '")
                            .append(fileName)
                            .append(
                                "' does'nt have absolute path. Taking default path as '")
                            .append(tempFileName)
                            .append("'.")
                            .toString());
                fileName = tempFileName;
            }

            // Opened in append mode, so the record and its delimiter follow whatever the file
            // already holds.
            writeBytesToFile(biBinaryBO, fileName, endBODelim, true);
        }
        else
        {
            String ftpPlatform =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_OS_PLATFORM);
            String connectionOpen =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
            FTPWrapper ftpWrap = null;
            if (connectionOpen != null
                && connectionOpen.compareToIgnoreCase("true") != 0)
            {
                ftpWrap = new FTPWrapper(boName, targetPath);
            }
            else
            {
                FTPConnectionPool connPool =
                    FTPConnectionPool.getConnectionPool(targetPath, boName);
                String connStr =
                    Workbin2.getWorkbin().getConnectionString(
                        targetPath,
                        boName,
                        2);
                ftpWrap = connPool.getConnection(connStr, targetPath, boName);
            }

            String tempFileNameArr[] =
                getRemoteFileName(
                    boName,
                    ftpPlatform,
                    fileName,
                    ftpWrap.getFTPDir());
            String tempFileName = tempFileNameArr[1];
            ftpWrap.setFTPDir(tempFileNameArr[0]);

            if (Workbin2.getWorkbin() == null)
            {
                Workbin2.createWorkbin();
            }
            Workbin2.getWorkbin().initialiseFTPServer(ftpWrap, boName);

            ftpWrap.writeBOToRemote(
                boName,
                biBinaryBO,
                tempFileName,
                endBODelim,
                true);
        }
    }

    /**
     * Replaces a named file with the record bytes and delimiter. Over FTP, the remote file is
     * deleted and rewritten with writeBOToRemote, then renamed towards the target when staging is
     * defined, with the destination chosen as in the text version. Locally, the file is written
     * with truncation, into staging when defined, and then moved.
     */
    private void writeWhenWriteModeOverwrite(
        String fileName,
        String boName,
        String endBODelim,
        byte[] biBinaryBO,
        boolean isFtpTarget,
        int isInBoName)
        throws
            IOException,
            FTPWrapperException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        String targetPath =
            MOManager.getMOConfigValue(
            boName,
            MOManager.PROP_OUTPUT_DIR);
        if(isInBoName == 6 || isInBoName == 7)
        {
        	if (fileName.indexOf("/") >= 0)
            {
                int lindex = fileName.lastIndexOf("/");
                targetPath = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
            else if (fileName.indexOf("\\") >= 0)
            {
                int lindex = fileName.lastIndexOf("\\");
                targetPath = fileName.substring(0, lindex);
                fileName = fileName.substring(lindex + 1);
            }
        }
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);

        String localStagingDir = null;
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;

        if (isFtpTarget)
        {
            String ftpPlatform =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_OS_PLATFORM);
            String connectionOpen =
                MOManager.getMOConfigValue(
                    boName,
                    MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
            FTPWrapper ftpWrap = null;
            if (connectionOpen != null
                && connectionOpen.compareToIgnoreCase("true") != 0)
                ftpWrap = new FTPWrapper(boName, stagingDir);
            else
            {
                FTPConnectionPool connPool =
                    FTPConnectionPool.getConnectionPool(stagingDir, boName);
                String connStr =
                    Workbin2.getWorkbin().getConnectionString(
                        stagingDir,
                        boName,
                        2);
                ftpWrap = connPool.getConnection(connStr, stagingDir, boName);
            }

            String remoteStagingDirArr[] = null;
            if (isDefinedStagingDir(boName))
            {
                remoteStagingDirArr =
                    getRemoteFileName(
                        boName,
                        ftpPlatform,
                        fileName,
                        ftpWrap.getFTPDir());
                fileName = remoteStagingDirArr[1];
            }
            if (Workbin2.getWorkbin() == null)
                Workbin2.createWorkbin();

            Workbin2.getWorkbin().initialiseFTPServer(ftpWrap, boName);

            ftpWrap.remoteDelete(boName, fileName);
            ftpWrap.writeBOToRemote(
                boName,
                biBinaryBO,
                fileName,
                endBODelim,
                false);

            if (isDefinedStagingDir(boName))
            {
                if (ftpWrap.getFTPDir().compareTo(remoteStagingDirArr[0])
                    == 0)
                    ftpWrap.remoteRename(
                        boName,
                        fileName,
                        targetPath,
                        ftpPlatform);
                else
                    ftpWrap.remoteRename(
                        boName,
                        fileName,
                        remoteStagingDirArr[0],
                        ftpPlatform);
            }
        }
        else
        {
            if (fileName.lastIndexOf(File.separator) < 0)
            {
                String tempFileName;

                if (isDefinedStagingDir(boName))
                    tempFileName =
                        stagingDir + File.separator + fileName;
                else
                    tempFileName =
                        targetPath + File.separator + fileName;

                if (JavaConnectorUtil.isTraceEnabled(5))
                    JavaConnectorUtil.traceWrite(
                        5,
                        new StringBuffer().append(ConnectorUtil.NEWLINE).append(
                            "\t ").append(
                            "The file name '").append(fileName).append(
                            "' does'nt have absolute path .").append(
                            " Taking default path as '").append(
                            tempFileName).append(
                            "'.").toString());
                fileName = tempFileName;
                localStagingDir = targetPath;
            }
            else if (isDefinedStagingDir(boName))
            {
                String tempFileName =
                    fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                tempFileName = stagingDir + File.separator + tempFileName;
                localStagingDir = fileName.substring(
                    0, fileName.lastIndexOf(
                        File.separator));
                fileName = tempFileName;
            }
            
            // append is false, so the file is truncated and holds only this record and its
            // delimiter.
            writeBytesToFile(biBinaryBO, fileName, endBODelim, false);
            
            if (isDefinedStagingDir(boName))
            {
                moveFile(fileName, localStagingDir);
            }
        }

    }

    /**
     * Binary form of the sequenced writer. It builds the name with getFileNameWhenNative or
     * getFileNameWhenNotNative, writes the bytes and delimiter bytes over FTP or locally, renames
     * or moves the file out of staging, then stores the next sequence number and rewrites the log.
     * It depends on the caller having set propOutputExt just before.
     */
    private void writeWhenFileNameNullFileSeqEnabled(
        String outboundFileName,
        String boName,
        String localizedEndBO,
        byte[] biBinaryBO,
        boolean isFtpTarget,
        FTPWrapper ftpWrap,
        int fileSeqNo)
        throws
            FTPWrapperException,
            IOException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        String ftpServerOSPlatform =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        String tempName;
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        if (isFtpTarget)
            stagingDir = ftpWrap.getFTPDir();
        if (localizedEndBO == null || localizedEndBO.compareTo("") == 0)
        {
            localizedEndBO = BINARY_MODE_END_BO_DELIMITER;
        }

        if (outboundFileName == null)
            throw new IllegalArgumentException(
                "INTERNAL ERROR : Invalid Inputs");

        if (outboundFileName.compareToIgnoreCase("Native") == 0)
        {
            tempName =
                getFileNameWhenNative(boName, isFtpTarget, ftpWrap, fileSeqNo);
        }
        else
        {
            tempName =
                getFileNameWhenNotNative(
                    outboundFileName,
                    boName,
                    isFtpTarget,
                    ftpWrap,
                    fileSeqNo);
        }
        if (isFtpTarget)
        {
            if (isDefinedStagingDir(boName))
            {
                String connectionOpen =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
                String targetPath2 =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_STAGING_DIR);
                if (connectionOpen != null
                    && connectionOpen.compareToIgnoreCase("true") != 0)
                {
                    ftpWrap = new FTPWrapper(boName, targetPath2);
                }
                else
                {
                    FTPConnectionPool connPool =
                        FTPConnectionPool.getConnectionPool(
                            targetPath2,
                            boName);
                    String connStr =
                        Workbin2.getWorkbin().getConnectionString(
                            targetPath2,
                            boName,
                            2);
                    ftpWrap =
                        connPool.getConnection(connStr, targetPath2, boName);
                }
            }
            Workbin2.getWorkbin().initialiseFTPServer(ftpWrap, boName);
            ftpWrap.remoteDelete(boName, tempName);

            ftpWrap.writeBOToRemote(
                boName,
                biBinaryBO,
                tempName,
                localizedEndBO,
                false);

            if (isDefinedStagingDir(boName))
            {
                String outFile =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_OUT_FILE_NAME);
                String remoteStagingDirArr[] =
                    getRemoteFileName(
                        boName,
                        ftpServerOSPlatform,
                        outFile,
                        ftpWrap.getFTPDir());
                if (ftpWrap.getFTPDir().compareTo(remoteStagingDirArr[0])
                    == 0)
                    ftpWrap.remoteRename(
                        boName,
                        tempName,
                        targetPath,
                        ftpServerOSPlatform);
                else
                    ftpWrap.remoteRename(
                        boName,
                        tempName,
                        remoteStagingDirArr[0],
                        ftpServerOSPlatform);
            }
        }
        else
        {

            if (isDefinedStagingDir(boName))
            {
                String remoteStagingDirArr[] =
                    getRemoteFileName(
                        boName,
                        ftpServerOSPlatform,
                        tempName,
                        targetPath);
                tempName = stagingDir + File.separator + remoteStagingDirArr[1];
            }
            // Each sequenced name is new, and the write truncates any file of the same name, so
            // the file holds exactly one record.
            writeBytesToFile(biBinaryBO, tempName, localizedEndBO, false);
            if (isDefinedStagingDir(boName))
            {
                String tpath =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_OUT_FILE_NAME);
                File tempFile = new File(tpath);
                if (tempFile.getParent() != null)
                    targetPath = tempFile.getParent();
                moveFile(tempName, targetPath);
            }
        }
        // Reached only after a successful write: writing sequence 9 stores 10 in both the map and
        // the log.
        fileSeqNo++;
        updateFileSeqNo(boName, String.valueOf(fileSeqNo));
        updateOutputLog(ftpServerOSPlatform);
    }

    /**
     * Native names are written whole (delete then write over FTP, truncate locally) and moved out
     * of staging. A literal name is appended to, locally or through writeBOToRemote in append
     * mode. Unlike the text version, no delimiter value is refused up front; locally, the hex
     * decoding in writeBytesToFile is the only check on it.
     */
    private void writeWhenFileNameNullFileSeqDisabled(
        String outboundFileName,
        String boName,
        String localizedEndBO,
        byte[] biBinaryBO,
        boolean isFtpTarget,
        FTPWrapper ftpWrap)
        throws
            FTPWrapperException,
            IOException,
            FTPMvsSeqNumberOutOfBoundException,
            FTPConnectionRefusedException,
            FTPConnectionClosedException
    {

        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter::"
                + "writeWhenFileNameNullFileSeqDisabled() : "
                + "Entering the method");
        String tempName;
        MOManager.getMOConfigValue(
            boName,
            MOManager.PROP_DATA_ENCODING);
        String targetPath =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_OUTPUT_DIR);
        String stagingDir =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_STAGING_DIR);
        String ftpServerOSPlatform =
            MOManager.getMOConfigValue(
                boName,
                MOManager.PROP_FTP_OS_PLATFORM);
        if (!isDefinedStagingDir(boName))
            stagingDir = targetPath;
        if (isFtpTarget)
            stagingDir = ftpWrap.getFTPDir();
        if (localizedEndBO == null || localizedEndBO.compareTo("") == 0)
        {
            localizedEndBO = BINARY_MODE_END_BO_DELIMITER;
        }
        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter::"
                + "writeWhenFileNameNullFileSeqDisabled() : "
                + "Using the default File Name as : \""
                + outboundFileName
                + "\"");
        if (outboundFileName.compareToIgnoreCase("Native") == 0)
        {
            if (propOutputExt != null && propOutputExt.compareTo("") != 0)
            {
                if (isFtpTarget)
                    tempName = boName + "." + propOutputExt;
                else
                    tempName =
                        stagingDir
                            + File.separator
                            + boName
                            + "."
                            + propOutputExt;
            }
            else
            {
                if (isFtpTarget)
                    tempName = boName;
                else
                    tempName =
                        stagingDir + File.separator + boName;
            }
            if (isFtpTarget)
            {
                ftpWrap.remoteDelete(boName, tempName);
                ftpWrap.writeBOToRemote(
                    boName,
                    biBinaryBO,
                    tempName,
                    localizedEndBO,
                    false);
                if (isDefinedStagingDir(boName))
                {
                    ftpWrap.remoteRename(
                        boName,
                        tempName,
                        targetPath,
                        ftpServerOSPlatform);
                }
            }
            else
            {
                writeBytesToFile(biBinaryBO, tempName, localizedEndBO, false);
                if (isDefinedStagingDir(boName))
                {
                    moveFile(tempName, targetPath);
                }
            }
        }
        else if (outboundFileName != null)
        {
            int addIndex = outboundFileName.lastIndexOf(".");
            // an extension in the file name takes priority over the configured one

            if (addIndex > 0)
            {

                String tempStr = outboundFileName.substring(0, addIndex);

                String bizObjFormat =
                    ConnectorUtil.getFileExtension(outboundFileName);
                if (bizObjFormat != null && bizObjFormat.compareTo("") != 0)
                {

                    tempName = tempStr + "." + bizObjFormat;
                }
                else
                    tempName = tempStr;

            }
            else if (propOutputExt != null && propOutputExt.compareTo("") != 0)
            {

                tempName = outboundFileName + "." + propOutputExt;
            }
            else
                tempName = outboundFileName;
            if (isFtpTarget)
            {
                ftpWrap.writeBOToRemote(
                    boName,
                    biBinaryBO,
                    tempName,
                    localizedEndBO,
                    true);
            }
            else
                writeBytesToFile(biBinaryBO, tempName, localizedEndBO, true);
        }
        JavaConnectorUtil.traceWrite(
            5,
            "FileRecordWriter::"
                + "writeWhenFileNameNullFileSeqDisabled() : "
                + "Leaving the method");
    }

    /**
     * Method to convert bytes in the end BO Delimiter into required format.
     * E.g. when endBODelim is "FF02", this method returns 255, 2 encoded as integers.
     */
    public static int[] getByteFormEndBODelimiter(String endBODelim)
    {
        int byteArray[] = null;
        if (endBODelim == null)
        {
            throw new IllegalArgumentException(
                "End BO Delimiter is not specified");
        }
        int stringLength = endBODelim.length();

        char ch;
        for (int x = 0; x < stringLength; x++)
        {
            ch = endBODelim.charAt(x);
            if (((ch < 65 && ch > 70)
                || (ch < 48 && ch > 57)))
            {
                Workbin2.generateAndLogMsg(
                    104011,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]
                        {
                        endBODelim});

                throw new IllegalArgumentException(
                    "Invalid End BO Delimiter specified");
            }
        }
        // Each byte takes two hex digits, and an odd trailing character is ignored, so FF0 yields
        // just 255. An empty delimiter yields an empty array.
        byteArray = new int[stringLength / 2];
        int hexPos = 0;

        try
        {
            for (int x = 0; x < byteArray.length; x++)
            {
                // Integer.decode parses the 0x prefix. A non-hex pair such as ZZ throws
                // NumberFormatException, which is logged with message 104011 and turned into
                // IllegalArgumentException.
                byteArray[x] =
                    Integer.decode(
                        "0x" + endBODelim.substring(hexPos, hexPos + 2));
                hexPos += 2;
            }
            return byteArray;
        }
        catch (NumberFormatException numExcp)
        {
            Workbin2.generateAndLogMsg(
                104011,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] { endBODelim });
            throw new IllegalArgumentException(
                "Invalid End BO Delimiter specified");
        }
    }

}
