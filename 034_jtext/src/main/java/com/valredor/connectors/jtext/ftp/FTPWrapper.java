package com.valredor.connectors.jtext.ftp;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.jtext.FileFilter;
import com.valredor.connectors.jtext.FileRecordWriter;
import com.valredor.connectors.jtext.MOManager;
import com.valredor.connectors.jtext.Workbin2;
import com.valredor.connectors.jtext.exception.CW_ArchivalFailureException;
import com.valredor.connectors.jtext.ftp.exception.FTPConnectionRefusedException;
import com.valredor.connectors.jtext.ftp.exception.FTPMvsSeqNumberOutOfBoundException;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

/**
 * This class represents a FTP client that can connect
 * directly with a remote FTP server and append new file and can put data in remote-file
 */
public class FTPWrapper extends org.apache.commons.net.ftp.FTPClient {

	/**
	 * Host name filled in by setFtpInfoWithUserInfo or setFtpInfoWithoutUserInfo; both connect
	 * methods pass it to ftp.connect, and the error messages quote it.
	 */
	protected String FTPServer;
	/**
	 * Zero means the URL named no port: the connect methods then use the one-argument connect,
	 * setDirFileTypePort leaves the client's default port alone, and getFTPPort reports
	 * ftp.getDefaultPort() instead.
	 */
	protected int FTPPort = 0;
	protected String FTPUserId;
	/**
	 * FTPDir starts empty and becomes null when the URL has no directory; setDirFileTypePort skips
	 * the directory change in both cases. For MVS the parsers store the dataset prefix without a
	 * leading slash; on other platforms the path keeps its leading slash.
	 */
	protected String FTPPassword, FTPDir = "";
	/**
	 * True while a connect and login is still needed on the keep-connection-open path;
	 * connectAndLoginIfRequired sets it to false after its first successful login, and that is the
	 * only place in this class that changes it.
	 */
	protected boolean LoginStatus = true;
	/**
	 * Copied from the MO's OS platform setting in the constructor; isMVSPlatform and
	 * setDirFileTypePort compare it case-insensitively with MVS_PLATFORM to choose dot-separated
	 * dataset names over slash paths.
	 */
	protected String FTPPlatform; //value will be from MO

    //to create unique filename
    private SimpleDateFormat dateFormatter;
	/**
	 * Last suffix handed out by appendTimeStamp or appendTimeStampMVS; both share it, and a new
	 * stamp equal to it gets a numeric counter, so two archive names made in the same millisecond
	 * still differ.
	 */
	private String lastTimeStamp = "";
    /**
     * Result reported by remoteRename(FISName, list, ...): remoteHandleSingleFile sets it to false
     * when a delete or rename fails, or assigns it the result of remoteRenameForMVS, so after the
     * loop it holds the last assignment made.
     */
    private boolean status = true;
	/**
	 * The methods here do all network work through this separate client, created in the
	 * constructor, rather than through the state inherited from FTPClient.
	 */
	protected org.apache.commons.net.ftp.FTPClient ftp = null;
	public static final String AT_THE_RATE = "@";
	public static final String FORWARD_SLASH = "/";
	public static final String BACK_SLASH = "\\";
	public static final String FTP_LITERAL = "ftp";
	public static final String COLON = ":";
	/**
	 * The "ftp:" prefix; remoteRename checks the destination for it to decide whether to re-parse
	 * the destination as a full URL or use it as a plain directory.
	 */
	public static final String FTP_PROTOCOL_ID = FTP_LITERAL+COLON;
	public static final String MVS_PLATFORM = "MVS";
    private final String ASTERIX = "*";
    private final String DOT = ".";
    /**
     * Static and overwritten from the connector property in every constructor call, so the last
     * FTPWrapper built decides the behaviour for all instances; when true, the get methods fetch
     * MDTM timestamps and copy them onto the downloaded local files.
     */
    private static boolean sortFilesOnTimestamp = false;
    private static String propSortFilesOnTimestamp = "SortFilesOnTimestamp";
    /**
     * Data-connection timeout in milliseconds, that is 30 seconds; a read that exceeds it surfaces
     * in retrieveFile as an InterruptedIOException, which triggers a reconnect and a new attempt.
     */
    private static int SOCKET_TIMEOUT = 30000;
	/**
	 * Like sortFilesOnTimestamp, this flag is static and reset by each constructor; when it is
	 * true, the get-quantity cap from getFTPFileCount is skipped and every listed file is
	 * eligible.
	 */
	private static boolean sortFilesOnFileName = false;
	private static String propSortFilesOnFileName = "SortFilesOnFileName";

    //Constants to check weather we are calling from polling area or request process area
    public final static int POLLING_MODE = 1;
    public final static int REQUEST_MODE = 2;


	/**
	 * Constructs a FTPWrapper Object for normal appending or writing.
	 * Its written here separately if the user does'nt specify any value for rename and archive.
	 */
	public FTPWrapper(String FISName, String remoteDirUrl) throws FTPWrapperException,
		java.io.IOException, FTPConnectionClosedException {
		// Checked before any MO lookup, so an empty FIS name or URL fails at once with
		// IllegalArgumentException instead of reaching the parsers.
		if(FISName == null || remoteDirUrl == null || FISName.equals("") || remoteDirUrl.equals(""))
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

		//set the class member variable as per OS Platform and initialize connection parameter
		String FTPPlatform = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_OS_PLATFORM);


        // Fetching the value for Sorting of Files
        sortFilesOnTimestamp = ConnectorUtil.readBoolProperty(propSortFilesOnTimestamp, false);

		//Fetching the value for Sorting of Files on FileName
		sortFilesOnFileName = ConnectorUtil.readBoolProperty(propSortFilesOnFileName, false);

        //Setting the SocketTimeout for Connection
        if (ftp == null)
            ftp = new org.apache.commons.net.ftp.FTPClient();
        // Set once here on the new client; retrieveFile sets it again after each reconnect it
        // performs.
        ftp.setDataTimeout(SOCKET_TIMEOUT);

		this.FTPPlatform = FTPPlatform;

		//Initialize connection parameters
		URLParser(remoteDirUrl, FISName);
	}



	/**
	 * URL Parser extracts the username, password, hostname, port and directory from the user
	 * specified formatted path.
	 */
	private void URLParser(String FTPServerString, String FISName) throws FTPWrapperException {
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into URLParser.");

		if(FTPServerString == null)
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

		// Slots filled by both parsers: 0 user id, 1 password, 2 host, 3 directory, 4 port; a slot
		// stays null when the URL lacks that part. The array created here is replaced by the
		// parser's own array.
		String[] fisConfigInfo = new String[5];

		if(FTPServerString.indexOf(AT_THE_RATE) == -1){  //IF userid:pass@ is not specified
			fisConfigInfo = parseURLWithoutAtTheRate(FTPServerString, FISName);
			setFtpInfoWithoutUserInfo(fisConfigInfo);
		}
		else{
			fisConfigInfo = parseURLWithAtTheRate(FTPServerString, FISName);
			setFtpInfoWithUserInfo(fisConfigInfo);
		}

		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving URLParser().");
	}

	/**
     * remoteAppend
	 * <p>
	 * Appends the given java string to remote-file,user-specified.
	 * Relative path is derived from remote-dir,
	 * but the remote file name can be an absolute path as well.
	 * When we fail to append the string, then we tried to put this string into file.
	 */
	public void remoteAppend(String FISName, String strToAppend, String file) throws FTPWrapperException,
		java.io.IOException, FTPConnectionRefusedException, FTPConnectionClosedException {

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into remoteAppend(String strToAppend, String file).");
	  try{
		// Depending on the MO keep-open setting, this either reuses the session logged in earlier
		// or connects and logs in anew; connection failures raise FTPWrapperException by default,
		// because the request-side terminate setting defaults to false.
		connectAndLoginWhenReqProcess(FISName);

		//setDirFileTypePort
		setDirFileTypePort(FISName);

		// On MVS the configured SITE command goes out before the data connection opens, so its
		// allocation parameters apply to the file written below.
		sendSiteCommandIfRequired(FISName, file);
    // getBytes uses the JVM default charset; the overload with a dataEncoding argument is the one
    // that honours a configured encoding.
    byte[] bytes = strToAppend.getBytes();
    // appendFileStream returns null when the server rejects APPE. The block below then creates an
    // empty file with STOR, closes that stream and calls completePendingCommand to consume the
    // transfer-complete reply before it asks for an append stream again; skipping that call would
    // leave the stale reply for the next command.
    OutputStream os =	ftp.appendFileStream(file);
	    //sometimes os is null in the case when file does not exist on remote machine
	    if(os == null){
		//create new one..
		OutputStream os2 = ftp.storeFileStream(file);
		if(os2 != null){
		  os2.close();
		  ftp.completePendingCommand();
		  // Once we have created the file, get again an appender to the file.
		  os = ftp.appendFileStream(file);
		}
	    }
	    // Still null after the create attempt means neither APPE nor STOR was accepted, so the
	    // write is abandoned with an error naming the file.
	    if(os == null){
		  String msg = Workbin2.generateMsg(110007,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{file});
		  throw new FTPWrapperException(msg);
	    }
	    os.write(bytes);
	    os.close();
	    // completePendingCommand reads the server's final reply for the transfer; a negative reply
	    // is only logged, so the method still returns normally after a rejected append.
	    if(!ftp.completePendingCommand()){
		  Workbin2.generateAndLogMsg(110001,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
	    }
	    else{
	      JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: remote Append "+" has done successfully.");
	    }

        //No finally block will be included here, here donot checking the connection is open or not,
		//as we have specified that if it is open then it will be logout and disconnect
		logoutandDisconnIfRequired(FISName, ftp);
	  }
	  catch(FTPConnectionClosedException ftpe){
			// FTPConnectionClosedException extends IOException, so this catch must come before the
			// IOException one for the closed-connection case to reach the caller unchanged.
			ftpe.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ftpe)});
			throw ftpe;
		}
	  catch(IOException ioException){
		//printing stack trace as string for the trace file
		ioException.printStackTrace();
		Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
		// Any other I/O failure drops the connection and is reported as FTPWrapperException
		// carrying the server name; the original exception survives only in the logged stack
		// trace.
		if(ftp.isConnected())
			ftp.disconnect();
		String msg = Workbin2.generateMsg(110008,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{this.getFTPServer()});
		throw new FTPWrapperException(msg);
	  }

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteAppend(String strToAppend, String file).");
	}


     /**
     * remoteAppend
	 * <p>
	 * Appends the given java string to remote-file,user-specified.
	 * Relative path is derived from remote-dir,
	 * but the remote file name can be an absolute path as well.
	 * When we fail to append the string, then we tried to put this string into file.
	 * This method supports Data encoding also.
	 */
	public void remoteAppend(String FISName, String boString, String outFileName, String dataEncoding,String boDelim,int noOfEOLToInsert) throws FTPWrapperException,
		java.io.IOException, FTPConnectionRefusedException, FTPConnectionClosedException {

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into remoteAppend(String boString, String outFileName, String dataEncoding, String boDelim, int noOfEOLs).");
	  try{
		connectAndLoginWhenReqProcess(FISName);

		//setDirFileTypePort
		setDirFileTypePort(FISName);

		sendSiteCommandIfRequired(FISName, outFileName);

		//Set the Data Structure
		String dataStruct = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_DATA_STRUCTURE);
		// Record structure (STRU R) is requested only when the MO asks for Record structure and
		// Binary processing together; any other combination, or a missing setting, leaves the
		// client's default file structure.
		String dataProcMode = MOManager.getMOConfigValue(FISName, MOManager.PROP_DATA_PROCESSING_MODE);
		if(dataStruct!=null && dataProcMode!=null)
		{
			if(dataStruct.equalsIgnoreCase("Record")&& dataProcMode.equalsIgnoreCase("Binary"))
			{
			 ((org.apache.commons.net.ftp.FTP)ftp).stru(org.apache.commons.net.ftp.FTP.RECORD_STRUCTURE);
			}
		}

		OutputStream os = null;
		OutputStreamWriter osWriter = null;

		try{
	      os =	ftp.appendFileStream(outFileName);
	      //sometimes os is null in the case when file does not exist on remote machine
	      if(os == null){
  		    //create new one..
		    OutputStream os2 = ftp.storeFileStream(outFileName);
		    if(os2 != null){
		      os2.close();
		      ftp.completePendingCommand();
		      // Once we have created the file, get again an appender to the file.
		      os = ftp.appendFileStream(outFileName);
		    }
	      }
	      if(os == null){
		    String msg = Workbin2.generateMsg(110007,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{outFileName});
		    throw new FTPWrapperException(msg);
		  }
		  // A null or empty encoding falls back to the JVM default charset; an unknown name throws
		  // UnsupportedEncodingException, which is handled just below.
		  if(dataEncoding != null && dataEncoding.compareTo("") != 0)
		    osWriter = new OutputStreamWriter(os, dataEncoding);
		  else
			osWriter = new OutputStreamWriter(os);
		}
		catch(UnsupportedEncodingException ef){
		  ef.printStackTrace();
		  Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ef)});
		  if(os != null)os.close();
		  if(new File(outFileName).exists())
			new File(outFileName).delete();

		  // Rethrown as a plain IOException, so the outer catch disconnects and turns it into
		  // FTPWrapperException.
		  String msg = Workbin2.generateMsg(110009,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{ef.toString(),ef.getMessage()});
		  throw new IOException(msg);
		}

		// Any delimiter other than EOF, EOL or NONE (case-insensitive) is appended literally:
		// "abc" with "|" becomes "abc|". EOL adds NEWLINE only if the text doesn't already end
		// with one, and noOfEOLToInsert extra NEWLINEs follow in every case, so "abc" with EOL and
		// 2 gives "abc" plus three NEWLINEs. A null boDelim throws NullPointerException here.
		if((boDelim.compareToIgnoreCase("EOF") !=0)&&(boDelim.compareToIgnoreCase("EOL") !=0)&&(boDelim.compareToIgnoreCase("NONE") !=0)){
				boString = boString+boDelim;
			}

			if((boDelim.compareToIgnoreCase("EOL")==0)&&! boString.endsWith(ConnectorUtil.NEWLINE))
				boString = boString +ConnectorUtil.NEWLINE;
			for(int j=0; j<noOfEOLToInsert; j++)
			boString = boString+ConnectorUtil.NEWLINE;

		try{
			// The writer is flushed before the underlying stream closes so no buffered characters
			// are lost; completePendingCommand must follow the close, because the server sends the
			// final transfer reply only once the data connection ends.
			osWriter.write(boString);
		    osWriter.flush();
		    os.close();
		    osWriter.close();
	        if(!ftp.completePendingCommand()){
	          Workbin2.generateAndLogMsg(110001,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
	        }
		    else{
		      JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: remote Append "+" has done successfully.");
		    }
		}
		catch(IOException ef){
		  ef.printStackTrace();
		  Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ef)});
		  if(os != null)os.close();
		  if(osWriter != null)osWriter.close();
		  String msg = Workbin2.generateMsg(110009,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{ef.toString(),ef.getMessage()});
		  throw new IOException(msg);
		}
        //No finally block will be included here, here donot checking the connection is open or not,
		//as we have specified that if it is open then it will be logout and disconnect
		logoutandDisconnIfRequired(FISName, ftp);
	  }
	  catch(FTPConnectionClosedException ftpe){
			ftpe.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ftpe)});
			throw ftpe;
		}
	  catch(IOException ioException){
		//printing stack trace as string for the trace file
		ioException.printStackTrace();
		Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
		if(ftp.isConnected())
			ftp.disconnect();
		String msg = Workbin2.generateMsg(110008,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{this.getFTPServer()});
		throw new FTPWrapperException(msg);
	  }

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteAppend(String boString, String outFileName, String dataEncoding, String boDelim, int noOfEOLs).");
	}

	/**
     * remotePut
	 * <p>
	 * Puts the given java string in remote-file,user-specified.
	 * Relative path is derived from remote-dir,
	 * but the remote file name can be an absolute path as well.
	 * This method supports Data encoding also.
	 */
	public void remotePut(String FISName,
						  String outFileName,
					      String dataEncoding,
					      String boString,
					      String boDelim,
					      int noOfEOLToInsert) throws FTPWrapperException,
												      java.io.IOException,
												      FTPMvsSeqNumberOutOfBoundException,
													  FTPConnectionRefusedException,
													  FTPConnectionClosedException {

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into remotePut(String outFileName,String dataEncoding,String boString,String boDelim , int EOLCnt) method.");
	  try{
		connectAndLoginWhenReqProcess(FISName);

		//setDirFileTypePort
		setDirFileTypePort(FISName);

		sendSiteCommandIfRequired(FISName, outFileName);

		//Set the Data Structure
		String dataStruct = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_DATA_STRUCTURE);
		String dataProcMode = MOManager.getMOConfigValue(FISName, MOManager.PROP_DATA_PROCESSING_MODE);
		if(dataStruct!=null && dataProcMode!=null)
		{
			if(dataStruct.equalsIgnoreCase("Record")&& dataProcMode.equalsIgnoreCase("Binary"))
			{
			 ((org.apache.commons.net.ftp.FTP)ftp).stru(org.apache.commons.net.ftp.FTP.RECORD_STRUCTURE);
			}
		}

		//check Unique name of the output file
		checkUniqueOutFileMVS(outFileName);
	      // checkUniqueOutFileMVS has just thrown FTPMvsSeqNumberOutOfBoundException if any name
	      // in the directory listing equals outFileName exactly, on every platform, so STOR here
	      // only writes names absent from that listing.
	      OutputStream os = ftp.storeFileStream(outFileName);

    	  if(os == null){
		    String msg = Workbin2.generateMsg(110007,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{outFileName});
		    throw new FTPWrapperException(msg);
		  }

    	  OutputStreamWriter osWriter = null;
		  // Same encoding fallback as in the append overload, but an unsupported encoding here
		  // goes straight to the outer IOException catch.
		  if(dataEncoding != null && dataEncoding.compareTo("") != 0)
		    osWriter = new OutputStreamWriter(os, dataEncoding);
		  else
			osWriter = new OutputStreamWriter(os);

				osWriter.write(boString);

		    osWriter.flush();
		    os.close();
		    osWriter.close();
	        // A negative final reply is logged with the put-failure message, and the method still
	        // returns normally.
	        if(!ftp.completePendingCommand()){
	          Workbin2.generateAndLogMsg(110002,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
	        }
		    else{
		      JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: remote put "+" has done successfully.");
		    }


        logoutandDisconnIfRequired(FISName, ftp);
	  }
	  catch(FTPConnectionClosedException ftpe){
			ftpe.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ftpe)});
			throw ftpe;
		}
	  catch(IOException ioException){
		//printing stack trace as string for the trace file
		ioException.printStackTrace();
		Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
		if(ftp.isConnected())
			ftp.disconnect();
		// Unlike the append methods, the wrapper exception here carries the original I/O message
		// rather than the server name.
		throw new FTPWrapperException(ioException.getMessage());
	  }

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remotePut(String outFileName,String dataEncoding,String boString,String boDelim , int EOLCnt) method.");
	}



	/**
     * remotePut
	 * <p>
	 * Puts the given java string in remote-file,user-specified.
	 * Relative path is derived from remote-dir,
	 * but the remote file name can be an absolute path as well.
	 */
	public void remotePut(String FISName, String strToAppend, String file) throws FTPWrapperException,
		java.io.IOException, FTPMvsSeqNumberOutOfBoundException, FTPConnectionRefusedException, FTPConnectionClosedException {

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into remotePut(String strToAppend, String file) method.");
	  try{
		connectAndLoginWhenReqProcess(FISName);

		//setDirFileTypePort
		setDirFileTypePort(FISName);

		//check Unique name of the output file
		checkUniqueOutFileMVS(file);
		// Here the uniqueness check runs before the SITE command, the reverse of the encoding
		// overload; both happen before STOR, so a duplicate name stops the call before any data is
		// sent.
		sendSiteCommandIfRequired(FISName, file);

	    // Default-charset bytes, as in the three-argument remoteAppend.
	    byte[] bytes = strToAppend.getBytes();
	    OutputStream os =	ftp.storeFileStream(file);

		if(os == null){
  		    String msg = Workbin2.generateMsg(110007,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{file});
		    throw new FTPWrapperException(msg);
          }

	    os.write(bytes);
	    os.close();

        if(!ftp.completePendingCommand()){
		  Workbin2.generateAndLogMsg(110002,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
	    }
		else{
		  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: remote put "+" has done successfully.");
		}

        logoutandDisconnIfRequired(FISName, ftp);
	  }
	  catch(FTPConnectionClosedException ftpe){
			ftpe.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ftpe)});
			throw ftpe;
		}
	  catch(IOException ioException){
		//printing stack trace as string for the trace file
		ioException.printStackTrace();
		Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
		if(ftp.isConnected())
			ftp.disconnect();
		throw new FTPWrapperException(ioException.getMessage());
	  }

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remotePut(String strToAppend, String file) method.");
	}

	/**
	 * remoteGetMask
	 * <p>
	 * copies the files from remote-dir to local-inbound-dir.
	 * This method is supposed to be called by the file-based connectors polling-thread.
	 */
	public ArrayList remoteGetMask(String FISName, String mask, String excludeExt, String localInboundDir, String remoteDirUrl) throws FTPWrapperException,
		java.io.IOException, FileNotFoundException, FTPConnectionClosedException,
		org.apache.commons.net.io.CopyStreamException, FTPConnectionRefusedException {

		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into remoteGetMask method.");
		OutputStream os = null;
		ArrayList retrievedFiles = new ArrayList();
		String remoteFileName;
		String baseName = null, maskExt = null;
		// Polling-side connect: when the MO's poll-terminate setting is missing it defaults to
		// true, so connection failures surface as FTPConnectionRefusedException rather than
		// FTPWrapperException.
		connectAndLoginWhenPolling(FISName);

		//setDirFileTypePort
		setDirFileTypePort(FISName);

		//Set the Data Structure
		String dataStruct = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_DATA_STRUCTURE);
		String dataProcMode = MOManager.getMOConfigValue(FISName, MOManager.PROP_DATA_PROCESSING_MODE);
		if(dataStruct!=null && dataProcMode!=null)
		{
			if(dataStruct.equalsIgnoreCase("Record")&& dataProcMode.equalsIgnoreCase("Binary"))
			{
			 ((org.apache.commons.net.ftp.FTP)ftp).stru(org.apache.commons.net.ftp.FTP.RECORD_STRUCTURE);
			}
		}

		// separate the filemask and the extension
		if(mask.endsWith(ASTERIX))
		{
			// A trailing asterisk makes the mask a prefix: "ORD*" gives baseName "ORD". Otherwise
			// getMaskValue keeps the text after the last dot, so "*.txt" gives maskExt "txt"; a
			// mask with neither leaves both null, and the download block below is skipped.
			baseName = mask.substring(0,mask.lastIndexOf(ASTERIX));
		}
		else
		{
			maskExt = getMaskValue(mask);
		}
		org.apache.commons.net.ftp.FTPFile[] remoteFileNames = null;
		// remoteDirUrl carries the MO's FTPFileListingFormat, the system type of the listing.
		if(!(remoteDirUrl==null||remoteDirUrl.compareTo("")==0))
			ftp.configure(new org.apache.commons.net.ftp.FTPClientConfig(remoteDirUrl));
		// The mask itself is sent as the LIST argument, so the server narrows the listing first
		// and the name checks below filter it again.
		remoteFileNames = ftp.listFiles(mask);

		long[] listOfTimestamps =  null; // to store list of timestamps of files sorted on timestamp

		// Nothing is fetched unless the mask produced a prefix or an extension.
		if(remoteFileNames!=null&& (baseName!=null||maskExt!=null))
		{
            // Timestamps are taken for every listed entry, in listing order and before any
            // download, with one MDTM round trip each (see getTimestamp).
            if (sortFilesOnTimestamp)
            {
                // Calculating the timestamp of all the files and storing it separately in a long[]
                listOfTimestamps   = new long[remoteFileNames.length];
                for (int i=0;i<listOfTimestamps.length;i++)
                    listOfTimestamps[i] = getTimestamp(remoteFileNames[i]);
            }

			// With either sort flag every listed entry is eligible; otherwise getFTPFileCount caps
			// the count with the MO get-quantity setting. Example: 10 entries and a quantity of 3
			// stop the loop after the third matching download.
			int quantity = 0;
			if (sortFilesOnTimestamp)
				quantity = remoteFileNames.length;
			else if (sortFilesOnFileName)
				quantity = remoteFileNames.length;
			else
				quantity = getFTPFileCount(FISName, remoteFileNames.length);

			// quantity drops only on a successful matching download, so directories and
			// non-matching names never use up the cap.
			for(int i=0; quantity>0 && i<remoteFileNames.length; i++)
			{
				if(remoteFileNames[i].isFile())
				{
					remoteFileName = remoteFileNames[i].getName();
					// A name that carries a path is cut to the part after the last slash, and that
					// part is used both for matching and as the local file name.
					if(remoteFileName.lastIndexOf("/")!=-1)
					{
						remoteFileName = remoteFileName.substring(remoteFileName.lastIndexOf("/")+1);
					}
					// Extension masks use a plain suffix test, so "txt" also matches "reporttxt";
					// prefix masks also exclude names ending in excludeExt.
					if((maskExt!=null && remoteFileName.endsWith(maskExt))||
						(baseName!=null&&remoteFileName.startsWith(baseName) && !remoteFileName.endsWith(excludeExt)) )
					{
						// localInboundFile rejects names that would resolve outside
						// localInboundDir before FileOutputStream creates anything.
						os = new FileOutputStream(localInboundFile(localInboundDir, remoteFileName));
						// A failed retrieval aborts the whole poll with FTPWrapperException; files
						// already fetched stay in the local directory, but no list is returned.
						if(!retrieveFile(remoteFileName, (FileOutputStream)os, FISName))
						{
						   String msg = Workbin2.generateMsg(110015,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
						   throw new FTPWrapperException(msg);
						}
						os.close();
						JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: adding File  "+i+"   "+remoteFileName);
						retrievedFiles.add(remoteFileName);
						quantity--;
					}
				}
			}

            if (sortFilesOnTimestamp)
			{
                // Each downloaded file's local modification time is set from listOfTimestamps at
                // the same index as its position in retrievedFiles.
                for(int i=0; i<retrievedFiles.size(); i++)
                {
                    (new File(localInboundDir+File.separator
                                            +(String)retrievedFiles.get(i))).setLastModified(listOfTimestamps[i]);
                }
            }
		}
		// we have to do this as in remoteRename we have check for isConnected()
		// which will fail if we have disconnected already
		logoutandDisconnIfRequired(FISName, ftp);
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteGetMask method.");
		return retrievedFiles;
	}



	/**
     * remoteGetExt
	 * <p>
	 * copies the files from remote-dir to local-inbound-dir
	 * whose filename ends the given extension.
	 * This method is supposed to be called by the file-based connectors polling-thread.
	 */
	public ArrayList remoteGetExt(String FISName, String ext, String localInboundDir, String remoteDirUrl) throws FTPWrapperException,
		java.io.IOException, FileNotFoundException, FTPConnectionClosedException,
		org.apache.commons.net.io.CopyStreamException, FTPConnectionRefusedException {

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering remoteGetExt() method.");
	  ArrayList retrievedFiles = new ArrayList();
	  connectAndLoginWhenPolling(FISName);

	  //setDirFileTypePort
	  setDirFileTypePort(FISName);

		ArrayList remoteFiles = new ArrayList();

		//get the list of the files from the ftp-connection.
		org.apache.commons.net.ftp.FTPFile[] ftpSnapshot = null;
		// With a directory URL the listing comes from that path; otherwise it comes from the
		// working directory set above.
		// remoteDirUrl carries the MO's FTPFileListingFormat, the system type of the listing.
		if(!(remoteDirUrl==null||remoteDirUrl.compareTo("")==0))
			ftp.configure(new org.apache.commons.net.ftp.FTPClientConfig(remoteDirUrl));
		// Lists the working directory chosen by setDirFileTypePort; only regular files (isFile)
		// are kept below, by name.
		ftpSnapshot = ftp.listFiles();

        long[] listOfTimestamps = null;
	  if(ftpSnapshot != null)
	  {
		for (int index = 0; index < ftpSnapshot.length; index++)
		{
			if(ftpSnapshot[index].isFile())
				remoteFiles.add(ftpSnapshot[index].getName());
		}

        // Calculating the timestamp of all the files and storing it separately in a long[]
        if (sortFilesOnTimestamp)
		{
			JavaConnectorUtil.traceWrite(5,"TIMESTAMPS OF FILES IN FTP SERVER");
            // One MDTM timestamp per kept file, read from ftpSnapshot at the same index; the trace
            // line also prints each value through formatTimestamp.
            listOfTimestamps   = new long[remoteFiles.size()];
            for (int i=0;i<listOfTimestamps.length;i++)
			{
                listOfTimestamps[i] = getTimestamp(ftpSnapshot[i]);
				JavaConnectorUtil.traceWrite(5,"FILE NAME = "+ftpSnapshot[i].getName()+ " TIMESTAMP = "+listOfTimestamps[i]+" ==> "+formatTimestamp(listOfTimestamps[i]));
			}
		}

		// A non-empty ext selects files ending in it; a null or empty ext selects only names
		// without a dot. Both helpers delete or archive each remote file right after fetching it,
		// unlike remoteGetMask, which leaves that step to remoteRename.
		if(ext!=null && ext.compareTo("")!=0)
			retrievedFiles = getFileListWithExt(FISName, localInboundDir, remoteFiles, ext);
		else
			retrievedFiles = getFileListWithoutExt(FISName, localInboundDir, remoteFiles);
	  }
        if (sortFilesOnTimestamp)
		{
			ftpSnapshot = null; // just to save memory
            // Same timestamp copy as in remoteGetMask, indexed by position in retrievedFiles.
            for(int i=0; i<retrievedFiles.size(); i++)
			{
                (new File(localInboundDir+File.separator
                                        +(String)retrievedFiles.get(i))).setLastModified(listOfTimestamps[i]);
            }
        }

        // we have to do this as in remoteRename we have check for isConnected()
		// which will fail if we have disconnected already
		logoutandDisconnIfRequired(FISName, ftp);
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteGetExt() method.");
	  return retrievedFiles;
	}


	// to create unique filename
	private String appendTimeStamp(String fileName)
	{

    // The pattern yields year_month_day_hour_minute_second_millis; the formatter is rebuilt on
    // every call and stored in the shared field.
    dateFormatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    String timeZone = dateFormatter.format(new Date());
    String newTimeZone = timeZone;
    int increment = 0;
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering appendTimeStamp()");
	  //to check unique filename
	  while (newTimeZone.equals(lastTimeStamp)) {
		// Only a match with the most recent stamp is detected; the counter then grows until the
		// result differs, so a second name within the same millisecond gets "_1".
		while (newTimeZone.equals(lastTimeStamp)) {
		  newTimeZone = timeZone + "_" + (++increment);
		}
	  }
	  timeZone = newTimeZone;
	  lastTimeStamp = newTimeZone;
	  // prepare the file name
	  int dotPos = fileName.indexOf('.');
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving appendTimeStamp()");


	  // The stamp goes before the first dot: "a.b.txt" becomes "a_<stamp>.b.txt". A name with no
	  // dot, or whose dot sits at index 0 as in ".cfg", gets the stamp at the end.
	  if(dotPos > 0){
		 return fileName.substring(0,dotPos) + "_" + timeZone + fileName.substring(dotPos, fileName.length());
	  }

	  else
	  {
		return fileName + "_" + timeZone;
	  }
	}

	private String appendTimeStampMVS(String fileName)
	{

    // The pattern splits into three dot-separated groups of 6, 6 and 5 digits (yyyyMM, ddHHmm,
    // ssSSS), one per qualifier.
    dateFormatter = new SimpleDateFormat("yyyyMM.ddHHmm.ssSSS");
    String timeZone = dateFormatter.format(new Date());
    String newTimeZone = timeZone;
	int increment = 0;
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering appendTimeStamp()");
	  //to check unique filename
	  while (newTimeZone.equals(lastTimeStamp)) {
		while (newTimeZone.equals(lastTimeStamp)) {
		  // A collision appends ".1", ".2" and so on, which adds a fourth token for the loop
		  // below.
		  newTimeZone = timeZone + "." + (++increment);
		}
		}
	  timeZone = newTimeZone;
	  lastTimeStamp = newTimeZone;
	  // prepare the file name, every qualifier starts with "TS"

	  StringTokenizer st = new StringTokenizer(lastTimeStamp,".");
      StringBuffer strBuf = new StringBuffer();
      int count = 1;
      // Every qualifier gets a TS prefix because an MVS qualifier must start with a letter; TS
      // plus at most six digits stays within eight characters.
      strBuf.append("TS");
	  while(st.hasMoreTokens()){
		  strBuf.append(st.nextToken().toString());
		  // Only the first two tokens are followed by ".TS", so groups A, B and C give
		  // TSA.TSB.TSC, and a collision token 1 is joined onto the third qualifier as TSC1.
		  if(count==1)
		  {
			  strBuf.append(".TS");
		  }
		  else if(count==2)
		  {
			  strBuf.append(".TS");
		  }
		  count=count+1;
	  }
	  // Adds three qualifiers to fileName: "HLQ.DATA" becomes "HLQ.DATA.TSA.TSB.TSC".
	  return fileName + "." + strBuf.toString();
	}

	private void remoteHandleSingleFile(String remoteFileName,String renameExt,String remoteArchiveDir,String FISName) throws FTPWrapperException,
				java.io.IOException, FTPConnectionClosedException, CW_ArchivalFailureException
	{
		// Chooses the post-download action from which of renameExt and remoteArchiveDir are empty:
		// both empty deletes, archive only moves with a timestamp, extension only renames in
		// place, and both moves and renames. Failures are logged and recorded in the status field
		// rather than thrown, except CW_ArchivalFailureException from remoteRenameForMVS. Neither
		// argument may be null, since both are compared with equals first.
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE + "\t FTPWrapper :: Entering remoteHandleSingleFile()");

		// Read for every call, but only the MVS branches compare it with "Record".
		String dataStruct = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_DATA_STRUCTURE);

		if(renameExt.equals("") && remoteArchiveDir.equals(""))
		{
			if(!ftp.deleteFile(remoteFileName))
			{
				Workbin2.generateAndLogMsg(110003,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
			  	status = false;
			}
		}
		else if(renameExt.equals("") && !remoteArchiveDir.equals(""))
		{
			if(isMVSPlatform())
			{
				String ToFile=null;
				// On MVS, an archive directory of "/" keeps the target under FTPDir: FTPDir
				// "HLQ.IN" and file "DATA" give "HLQ.IN.DATA" plus three TS qualifiers. Any other
				// value is inserted as qualifiers, so archive "BKP" gives "HLQ.IN.BKP.DATA" plus
				// the TS qualifiers.
				if(remoteArchiveDir.equals(FORWARD_SLASH))
				{
					ToFile = FTPDir+DOT+remoteFileName;
					ToFile = appendTimeStampMVS(ToFile);
				}
				else
				{
					ToFile = FTPDir+DOT+remoteArchiveDir+DOT+remoteFileName;
					ToFile = appendTimeStampMVS(ToFile);
				}

				StringTokenizer str_MVS = new StringTokenizer(ToFile,".");
				int MVS_Count = str_MVS.countTokens();
	            // A target with more than eight dot-separated tokens is not renamed: the name is
	            // logged and the source is deleted, so the file is removed rather than archived.
	            // The seven-qualifier example above passes.
	            if((MVS_Count > 8))
				{
					Workbin2.generateAndLogMsg(110017,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{ToFile});
				 	if(!ftp.deleteFile(remoteFileName))
					{
						Workbin2.generateAndLogMsg(110003,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
				   		status = false;
					}
				}
				else
				{
				 	// Both names carry the FTPDir prefix because remoteRenameForMVS climbs to the
				 	// top level before renaming.
				 	status = remoteRenameForMVS(FTPDir+DOT+remoteFileName,ToFile);
				}
			}
			else
			{
				// Non-MVS archive: with FTPDir "/in", file "a.txt" and archive "/arc", "/in/a.txt"
				// is renamed to "/arc/a_<stamp>.txt".
				if(!ftp.rename(FTPDir+FORWARD_SLASH+remoteFileName,remoteArchiveDir+FORWARD_SLASH+appendTimeStamp(remoteFileName)))
				{
					Workbin2.generateAndLogMsg(110004,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
					status = false;
				}
			}
		}
		else if(!renameExt.equals("") && remoteArchiveDir.equals(""))
		{
			if(isMVSPlatform())
			{
				String toFile;
				// With Record structure, renameMVS renames using names relative to the working
				// directory, deleting an existing target and retrying once; otherwise the
				// FTPDir-prefixed names go through remoteRenameForMVS.
				if(dataStruct.equalsIgnoreCase("Record"))
				{
					if(!renameMVS(remoteFileName,renameExt))
					{
						Workbin2.generateAndLogMsg(110004,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
						status = false;
					}
				}
				else
				{
			  		// On MVS, extension only appends the extension as further qualifiers: "HLQ.IN"
			  		// and "DATA" with "DONE" give "HLQ.IN.DATA.DONE", with no timestamp.
			  		toFile = FTPDir+DOT+remoteFileName+DOT+renameExt;
			  		status = remoteRenameForMVS(FTPDir+DOT+remoteFileName,toFile);
			 	}
			}
			else
			{
				// On other platforms, extension only keeps the file in FTPDir: "a.txt" with "done"
				// becomes "a_<stamp>.txt.done".
				if(!ftp.rename(FTPDir+FORWARD_SLASH+remoteFileName,FTPDir+FORWARD_SLASH+appendTimeStamp(remoteFileName)+DOT+renameExt))
				{
					Workbin2.generateAndLogMsg(110004,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
					status = false;
				}
			}
		}
		else // in this case : Archive Dir and Ext should be given
		{
			if(isMVSPlatform())
		    {
		  		String ToFile;
		  		String archiveFileName;
				// Archive "/" keeps the target under FTPDir with the extension and no timestamp.
				// Otherwise makeRemoteArchiveFile inserts the archive qualifiers after the first
				// qualifier of FTPDir.name, and the TS qualifiers and extension follow: FTPDir
				// "HLQ", file "DATA", archive "BKP" and extension "DONE" give
				// "HLQ.BKP.DATA.TSA.TSB.TSC.DONE".
				if(remoteArchiveDir.equals(FORWARD_SLASH))
				  ToFile = FTPDir+DOT+remoteFileName+DOT+renameExt;
				else
				{
					archiveFileName = FTPDir + DOT + remoteFileName;
			  		remoteArchiveDir = makeRemoteArchiveFile(archiveFileName,remoteArchiveDir);
			  		remoteArchiveDir = appendTimeStampMVS(remoteArchiveDir);
			  		ToFile = remoteArchiveDir+DOT+renameExt;
				}
				StringTokenizer token = new StringTokenizer(ToFile,".");
				int count = token.countTokens();
				// Here Record structure also forces the delete path, so on MVS a record-structured
				// file is never archived with an extension.
				if((count > 8) || (dataStruct.equalsIgnoreCase("Record")))
				{
					Workbin2.generateAndLogMsg(110017,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{ToFile});
				 	if(!ftp.deleteFile(remoteFileName))
					{
				   		Workbin2.generateAndLogMsg(110003,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
				   		status = false;
					}
		  		}
				else
				{
					status = remoteRenameForMVS(FTPDir+DOT+remoteFileName,ToFile);
				}
			}
			else
			{
				// On other platforms, "/in/a.txt" goes to "/arc/a_<stamp>.txt.done" for archive
				// "/arc" and extension "done".
				if(!ftp.rename(FTPDir+FORWARD_SLASH+remoteFileName,remoteArchiveDir+FORWARD_SLASH+appendTimeStamp(remoteFileName)+DOT+renameExt))
				{
					Workbin2.generateAndLogMsg(110004,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
					status = false;
				}
			}
		}
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE + "\t FTPWrapper :: Leaving remoteHandleSingleFile()");
	 }

	/**
     * <p>
	 * Returned with a boolean to say whether the renaming was successful or not
	 * <p>
	 * Renames or archives the retrieved remote-files with the user-specified extension
	 * and archive directory, or deletes them when neither is given.
	 */
	public boolean remoteRename(String FISName, ArrayList retrievedFiles, String renameExt, String remoteArchiveDir) throws FTPWrapperException,
		java.io.IOException, FTPConnectionClosedException, FTPConnectionRefusedException, CW_ArchivalFailureException
	{
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering FTPWrapper method remoteRename(ArrayList retrievedFiles, String renameExt).");
	  // Runs remoteHandleSingleFile on each name in list order, after the same polling connect and
	  // directory setup the get methods use; a null or empty list just connects, sets up and
	  // disconnects as configured.
	  connectAndLoginWhenPolling(FISName);
	  //setDirFileTypePort
	  setDirFileTypePort(FISName);


	  if(retrievedFiles != null && !retrievedFiles.isEmpty())
	  {
		for(Iterator it = retrievedFiles.iterator(); it.hasNext();)
		{
			remoteHandleSingleFile((String)it.next(),renameExt,remoteArchiveDir,FISName);
        }
	  }
	  logoutandDisconnIfRequired(FISName, ftp);
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteRename(ArrayList retrievedFiles, String renameExt).");
		return status;
	}


	/**
	 * remoteDelete
	 *
	 * <p>
	 * Delete the remote-file ie 'file'. relative path is derived from FTPDir or
	 * abs path is used as such.
	 */
	public boolean remoteDelete(String FISName, String filename) throws FTPWrapperException,
		java.io.IOException, FTPConnectionClosedException, FTPConnectionRefusedException
	{
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering FTPWrapper method remoteDelete.");
		boolean result = false;

	  connectAndLoginWhenReqProcess(FISName);

	  //setDirFileTypePort
	  setDirFileTypePort(FISName);

	   // Returns the server's answer as it is; a refused delete is neither logged nor thrown.
	   result = ftp.deleteFile(filename);

	  logoutandDisconnIfRequired(FISName, ftp);
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteDelete.");

	  return result;
	}

	public String getFTPUserId()
	{
	  return FTPUserId;
	}

	public void setFTPUserId(String s)
	{
	  FTPUserId = s;
	}

	public String getFTPServer()
	{
	  return FTPServer;
	}

	public void setFTPServer(String s)
	{
	  FTPServer = s;
	}

	public int getFTPPort()
	{
	  // Zero means the URL gave no port, so the client's current default port is reported instead.
	  if(FTPPort!=0)
	  	return FTPPort;
	  else
	  	return ftp.getDefaultPort();
	}

	public void setFTPPort(int i)
	{
	  FTPPort = i;
	}

	public String getFTPPassword()
	{
	  return FTPPassword;
	}



	public void setFTPPassword(String s)
	{
	  FTPPassword = s;
	}

	public String getFTPDir()
	{
	  return FTPDir;
	}

	public void setFTPDir(String s)
	{
	  FTPDir = s;
	}

	public static String[] parseURLWithoutAtTheRate(String remoteUrl, String FISName) throws FTPWrapperException{
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering parseURLWithoutAtTheRate.");

		if(remoteUrl == null || FISName == null)
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

        // The platform is read from the MO directly because this static parser has no instance; on
        // MVS the directory is kept without its leading slash.
        String FTPPlatform = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_OS_PLATFORM);
		String remoteDirOnlyUrl;
		int portIndex = 0;
		StringTokenizer st = new StringTokenizer(remoteUrl, COLON);  // remoteUrl = ftp://<host>:<port>/dir
		String[] fisConfigInfo = new String[5];
		int count = st.countTokens();
		if(count == 0)
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		st.nextToken();
		remoteDirOnlyUrl = st.nextToken().trim();
		if(remoteDirOnlyUrl == null || remoteDirOnlyUrl.compareTo("")==0)
		{
		  String msg = Workbin2.generateMsg(110005,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
		  throw new FTPWrapperException(msg);
		}
		else if(count < 3){ //ftp://ftpServer/dir
			// Drops the leading "//": "//host/in/x" becomes "host/in/x", giving host "host" and
			// directory "/in/x", or "in/x" on MVS. Without a slash, the whole rest is the host and
			// the directory stays null.
			remoteDirOnlyUrl = remoteDirOnlyUrl.substring(2);
			portIndex = remoteDirOnlyUrl.indexOf(FORWARD_SLASH);
			if(portIndex != -1)
			{
				fisConfigInfo[2] = remoteDirOnlyUrl.substring(0, portIndex);

				if(FTPPlatform != null && FTPPlatform.compareToIgnoreCase(MVS_PLATFORM)==0 )
			    {
				  fisConfigInfo[3] = remoteDirOnlyUrl.substring(portIndex+1);
				  if(fisConfigInfo[3] == null || fisConfigInfo[3].equals(""))
					JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: EventDir not specified completely");
				}
				else
	          {
				fisConfigInfo[3] = remoteDirOnlyUrl.substring(portIndex);
			  }
			}
			else
				fisConfigInfo[2] = remoteDirOnlyUrl;
		}
		else{ //ftp://ftpServer:<port>/dir
			// With three or more tokens, the second is "//host" and loses its first two
			// characters; the third holds the port and an optional directory, so "2121/in" gives
			// port "2121" and directory "/in" ("in" on MVS), while "2121" alone sets only the
			// port.
			fisConfigInfo[2] = remoteDirOnlyUrl.substring(2);

			String dirOnlyAtPort = st.nextToken().trim();

			if(dirOnlyAtPort!=null && dirOnlyAtPort.compareTo("") != 0){
				portIndex = dirOnlyAtPort.indexOf(FORWARD_SLASH);

				if (portIndex != -1){
					// new Integer throws NumberFormatException for a non-numeric port, and the
					// round trip normalises it, so "0021" becomes "21".
					Integer ret = new Integer(dirOnlyAtPort.substring(0,portIndex));
					if(ret!=null)
						fisConfigInfo[4] = ret.toString();
					if(FTPPlatform != null && FTPPlatform.compareToIgnoreCase(MVS_PLATFORM)==0 )
					  fisConfigInfo[3] = dirOnlyAtPort.substring(portIndex+1);
					else
					  fisConfigInfo[3] = dirOnlyAtPort.substring(portIndex);

				}
				else{
					// Stored unparsed; setFtpInfoWithoutUserInfo converts it later and throws
					// NumberFormatException if it is not a number.
					fisConfigInfo[4] = dirOnlyAtPort; //port specified and no dir
				}
			}
		}
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving parseURLWithoutAtTheRate.");
		return fisConfigInfo;
	}

	public static String[] parseURLWithAtTheRate(String remoteUrl, String FISName) throws FTPWrapperException{
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering parseURLWithAtTheRate.");

		if(remoteUrl==null || FISName == null)
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

		String remoteDirOnlyUrl;
		String platform = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_OS_PLATFORM);
		// The token before the first '@' holds the protocol and credentials, and the next one
		// holds host, port and directory, so neither user id nor password may contain '@'; tokens
		// after a second '@' are ignored.
		StringTokenizer st = new StringTokenizer(remoteUrl, AT_THE_RATE); //ftp://uId:pw@host:21/dir
		if(st.countTokens() == 0)
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		String remoteUrlWithoutAtTheRate = st.nextToken();
		String[] fisConfigInfo = new String[5];
		StringTokenizer st1 = new StringTokenizer(remoteUrlWithoutAtTheRate, COLON);
		st1.nextToken();
		fisConfigInfo[0] = st1.nextToken().substring(2); // UserId
		fisConfigInfo[1] = st1.nextToken(); // Password
		remoteDirOnlyUrl = st.nextToken(); // host:port/dir or host/dir
		if(remoteDirOnlyUrl == null || remoteDirOnlyUrl.compareTo("")==0){
			Workbin2.generateAndLogMsg(110005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
			throw new FTPWrapperException();
		}
		// No colon after the '@' means no port: "host/in" gives host "host" and directory "/in"
		// ("in" on MVS), while a bare "host" leaves the directory null, so the login directory is
		// used.
		if(remoteDirOnlyUrl.indexOf(":") == -1){
		  if(remoteDirOnlyUrl.indexOf(FORWARD_SLASH) != -1){
			fisConfigInfo[2] = remoteDirOnlyUrl.substring(0, remoteDirOnlyUrl.indexOf(FORWARD_SLASH));
			if(platform != null && platform.compareToIgnoreCase(MVS_PLATFORM)==0)
			{
			  fisConfigInfo[3] = remoteDirOnlyUrl.substring(remoteDirOnlyUrl.indexOf(FORWARD_SLASH)+1);
			  if(fisConfigInfo[3] == null || fisConfigInfo[3].equals(""))
				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: EventDir not specified completely");
			}
			else fisConfigInfo[3] = remoteDirOnlyUrl.substring(remoteDirOnlyUrl.indexOf(FORWARD_SLASH));
		  }
		  else{
			fisConfigInfo[2] = remoteDirOnlyUrl;
			JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t  @@@@ INFO :: FTPWrapper :: Directory is not specified at the end of URL '"+remoteUrl+"'. FTP login directory will be used.");
		  }
	    }
	    else
	    {
		  // With a colon, "host:2121/in" gives host "host", port "2121" normalised through
		  // Integer, and directory "/in" ("in" on MVS); "host:2121" sets only the port, unparsed.
		  st1 = new StringTokenizer(remoteDirOnlyUrl,COLON);
		  fisConfigInfo[2] = st1.nextToken().trim(); //host
		  if(fisConfigInfo[2] == null || fisConfigInfo[2].compareTo("")==0){
			  Workbin2.generateAndLogMsg(110005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
			  throw new FTPWrapperException();
		  }
		  String dirOnlyAtPort = st1.nextToken().trim();
		  if(dirOnlyAtPort.indexOf(FORWARD_SLASH) != -1)
		  {
			Integer ret = new Integer(dirOnlyAtPort.substring(0,dirOnlyAtPort.indexOf(FORWARD_SLASH)));
			fisConfigInfo[4] = ret.toString();
			if(platform != null && platform.compareToIgnoreCase(MVS_PLATFORM)==0)
			  fisConfigInfo[3] = dirOnlyAtPort.substring(dirOnlyAtPort.indexOf(FORWARD_SLASH)+1);
			else
			  fisConfigInfo[3] = dirOnlyAtPort.substring(dirOnlyAtPort.indexOf(FORWARD_SLASH));
		  }
		  else
		  {
			fisConfigInfo[4] = dirOnlyAtPort;
		  }

		}
	    JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving parseURLWithAtTheRate.");
		return fisConfigInfo;
	}

	private void setFtpInfoWithUserInfo(String[] fisConfigInfo){
	 //These sequence of info on fisConfig[n] is defined on url parsing ops
		FTPUserId 	= fisConfigInfo[0]; // UserId;
		FTPPassword = fisConfigInfo[1]; // Password;
		FTPServer 	= fisConfigInfo[2]; // ServerName;
		// May become null when the URL has no directory; setDirFileTypePort then leaves the
		// working directory as it is.
		FTPDir 		= fisConfigInfo[3]; // Directory;

		// An empty port slot keeps whatever FTPPort held before, which matters when remoteRename
		// re-parses a destination URL on an existing instance; a non-numeric port throws
		// NumberFormatException.
		if(fisConfigInfo[4]!=null && fisConfigInfo[4].compareTo("")!=0)
			FTPPort 	= new Integer(fisConfigInfo[4]); // PortNumber;

	}
	private void setFtpInfoWithoutUserInfo(String[] fisConfigInfo){
		if(fisConfigInfo == null)
		  throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

		// User id and password are left untouched, so a URL without credentials keeps any set
		// earlier through the setters or a previous parse.
		FTPServer 	= fisConfigInfo[2]; // ServerName;
		FTPDir 		= fisConfigInfo[3]; // Directory;

		if(fisConfigInfo[4]!=null && fisConfigInfo[4].compareTo("")!=0)
			FTPPort 	= new Integer(fisConfigInfo[4]); // PortNumber;

	}

	private void connectAndLoginWhenPolling(String FISName)
		throws FTPWrapperException, java.io.IOException, FTPConnectionRefusedException, FTPConnectionClosedException
	{
		// A missing or "true" keep-open setting uses connectAndLoginIfRequired, which logs in once
		// per instance; any other value connects and logs in on every call through
		// alwaysConnectAndLogin. The terminate-if-server-down value, "true" by default here, only
		// picks the exception type thrown on failure.
		String keepConnectionOpen = MOManager.getMOConfigValue(FISName,
					  MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
		String pollingTimeoutValue = MOManager.getMOConfigValue(FISName,
					  MOManager.PROP_FTP_POLL_TERMINATE_IF_SERVER_DOWN);
		if(pollingTimeoutValue == null || pollingTimeoutValue.compareTo("") == 0)
		  pollingTimeoutValue = "true";
		if(keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true")==0)
		  this.connectAndLoginIfRequired(pollingTimeoutValue);
		else
		  this.alwaysConnectAndLogin(pollingTimeoutValue);
	}

	private void connectAndLoginWhenReqProcess(String FISName)
		throws FTPWrapperException, java.io.IOException, FTPConnectionRefusedException, FTPConnectionClosedException
	{
		// Same choice as the polling variant, but the request-side terminate setting defaults to
		// "false", so failures during request processing surface as FTPWrapperException unless the
		// MO says otherwise.
		String keepConnectionOpen = MOManager.getMOConfigValue(FISName,
					  MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
		String reqTimeOutValue = MOManager.getMOConfigValue(FISName,
					  MOManager.PROP_FTP_REQUEST_TERMINATE_IF_SERVER_DOWN);
		if(reqTimeOutValue == null || reqTimeOutValue.compareTo("") == 0)
		  reqTimeOutValue = "false";
		if(keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true")==0)
		  this.connectAndLoginIfRequired(reqTimeOutValue);
		else
		  this.alwaysConnectAndLogin(reqTimeOutValue);
	}

	private void setDirFileTypePort(String FISName) throws FTPConnectionClosedException, FTPWrapperException, java.io.IOException{
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering setDirFileTypePort.");
		try{
		  // Directory setup is skipped entirely when FTPDir is null or empty, leaving the login
		  // directory in use.
		  if(FTPDir!=null && FTPDir.compareTo("")!=0)
		  {
			if(FTPPlatform != null && FTPPlatform.compareToIgnoreCase(MVS_PLATFORM) == 0)
			{
				// On MVS the reported directory, with quotes stripped below, is compared
				// case-insensitively with FTPDir. On a mismatch, changeToRootDir issues one CDUP
				// per dot-separated qualifier of the current name, and only then is FTPDir
				// entered, so FTPDir is taken from the top level; a refused change throws
				// FTPWrapperException.
				String wd = ftp.printWorkingDirectory();
				if((wd!=null)||(!wd.equals("")))
				{
				    // the working directory is reported in quotes
				    String name = wd.substring(1,wd.length()-1);
				    if(!name.equalsIgnoreCase(FTPDir))
				    {
						changeToRootDir(name);
						if(!ftp.changeWorkingDirectory(FTPDir))
						{
						 	String msg = Workbin2.generateMsg(110016,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{FTPDir});
							throw new FTPWrapperException(msg);
					  	}
					}
				}
			}
			else //for unix
			{
		  		// Other platforms compare the PWD result with FTPDir ignoring case and issue CWD
		  		// on a mismatch; the CWD reply is not checked, and the trace below shows the
		  		// directory actually in use.
		  		if(!FTPDir.equalsIgnoreCase(ftp.printWorkingDirectory()))
		  		{
		  			ftp.changeWorkingDirectory(FTPDir);
		  		}
			}
		  }
		  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: FTP Dir = '"+ftp.printWorkingDirectory()+"'.");
		}
		catch(FTPConnectionClosedException e)
		{
			e.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(e)});
			throw e;
		}
		catch(java.io.IOException ere){
			ere.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ere)});
			// Other I/O failures during directory setup are reported as a closed connection, so
			// callers see FTPConnectionClosedException.
			throw new FTPConnectionClosedException(ere.toString());
		}
		catch(Exception wex){
			// Runtime failures, such as an empty PWD reply failing the substring above, become
			// FTPWrapperException naming FTPDir.
			wex.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(wex)});
			String msg = Workbin2.generateMsg(110016,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{FTPDir});
			throw new FTPWrapperException("\nException in FTPWrapper::setDirFileTypePort():: "+msg);
		}

		//set the FileType Ascii or binary as per user is requested
		String fileTypeStr = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_TRANSFER_TYPE);
		// The transfer type is ASCII only for an explicit case-insensitive "ASCII"; anything else,
		// including a missing setting, means binary.
		if(fileTypeStr != null && fileTypeStr.compareToIgnoreCase("ASCII") == 0){
			ftp.setFileType(org.apache.commons.net.ftp.FTPClient.ASCII_FILE_TYPE);
		}else{
			ftp.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
		}
		//FTP Port Number
		if(FTPPort != 0)
			ftp.setDefaultPort(FTPPort);
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving setDirFileTypePort.");
	}

	public void logoutAndDisconnect(org.apache.commons.net.ftp.FTPClient ftp)
	  throws java.io.IOException
    {
      // Public, and it takes the client as an argument; a null client is rejected, and an
      // unconnected one is left alone.
      if(ftp == null){
		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");

      }
      if (ftp.isConnected())
	  {
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering FTPWrapper method logoutAndDisconnect.");
		// The remote address is captured before logout so the log messages can still name the host
		// after the session ends.
		InetAddress server = ftp.getRemoteAddress();
        // Restores port 21, the standard FTP port, so a later one-argument connect doesn't reuse a
        // port set through setDirFileTypePort.
        ftp.setDefaultPort(21);  // reset the port to the FTP default
		// A refused QUIT is only logged; disconnect runs either way.
		if (!ftp.logout()){
		  Workbin2.generateAndLogMsg(110006,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{server.getHostName()});
		}
		else
		{
		  Workbin2.generateAndLogMsg(110010,2,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{server.getHostName()});
		}
		ftp.disconnect();
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving FTPWrapper method logoutAndDisconnect.");
	  }
	}

	private boolean existsInLocalEventDir(String s, String localInboundDir){

		// File.list returns null when localInboundDir is missing or not a directory, which counts
		// as not present. The name comparison is exact and case-sensitive, and the directory is
		// listed again on every call, once per remote file.
		File f = new File(localInboundDir);
    String[] ftpFileList = null;
			ftpFileList = f.list();
	JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering existsInLocalEventDir()");
      if(ftpFileList == null)
        return false;
      if(ftpFileList.length == 0)
        return false;
      for(int fileCnt = 0; fileCnt<ftpFileList.length; fileCnt++)
		if(ftpFileList[fileCnt].equals(s)){
		  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving existsInLocalEventDir()");
		  return true;
		}
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving existsInLocalEventDir()");
		return false;
	}

	private File localInboundFile(String localInboundDir, String remoteFileName) throws java.io.IOException, FTPWrapperException {
		// Both paths are made canonical so ".." segments are resolved before the containment test.
		// The separator appended to base stops a sibling with a longer name from passing: with
		// base "/data/in/", "/data/inbox/x" fails, as does "../x", which resolves to "/data/x".
		String base = new File(localInboundDir + File.separator).getCanonicalPath();
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		File target = new File(localInboundDir + File.separator + remoteFileName);
		if(!target.getCanonicalPath().startsWith(base))
		{
			String msg = Workbin2.generateMsg(110015,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
			throw new FTPWrapperException(msg);
		}
		return target;
	}

	/**
     * copies the files without an extension from remote-dir to local-inbound-dir
	 * and deletes or archives them on the remote side.
	 * This method is supposed to be called just by the file-based connectors polling-thread
	 */
	private ArrayList getFileListWithoutExt(String FISName, String localInboundDir, ArrayList ftpListedFiles) throws FTPWrapperException,
		java.io.IOException, FileNotFoundException, FTPConnectionClosedException,
		org.apache.commons.net.io.CopyStreamException, FTPConnectionRefusedException {

	  ArrayList retrievedFiles = new ArrayList();
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering getFileListWithoutExt()");
	  if(ftpListedFiles!=null)
	  {
		// The cap applies to positions in the list, not to downloads: with quantity 3, only the
		// first three listed names are considered, whether they have a dot, already exist locally
		// or fail to download.
		int quantity = 0;
            if (sortFilesOnTimestamp)
                quantity = ftpListedFiles.size();
		else if (sortFilesOnFileName)
                quantity = ftpListedFiles.size();
            else
                quantity = getFTPFileCount(FISName, ftpListedFiles.size());

		for(int i=0; i<quantity; i++)
		{
			// Names already present in the inbound directory are skipped, so a file left from an
			// earlier poll is neither fetched again nor archived.
			if(!existsInLocalEventDir((String)ftpListedFiles.get(i), localInboundDir))
			{
				String remoteFileName = (String)ftpListedFiles.get(i);
					if(remoteFileName.indexOf(DOT) < 0)
					{
					  FileOutputStream os = new FileOutputStream(localInboundFile(localInboundDir, remoteFileName));
					  // A name is added only once, even if the listing repeats it.
					  if(retrieveFile(remoteFileName, os, FISName) && !retrievedFiles.contains(remoteFileName)){
						  retrievedFiles.add(remoteFileName);
						  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: Adding remoteFile "+"' " + remoteFileName + " ' to fileList for Polling ");
					  }
					  os.close();
					  // The rename extension and archive directory come from the MO for each file,
					  // and remoteHandleSingleFile deletes or moves the remote file right away,
					  // before the next name is processed.
					  String extension = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_RENAME_EXT);
					  String remoteArchiveDir = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_ARCHIVE_DIR);
					  try{
					    //delete or archive the file after downloading
					    remoteHandleSingleFile(remoteFileName,extension,remoteArchiveDir,FISName);
					  }catch(CW_ArchivalFailureException ceaf){
						// Archival failures are converted so that callers of this method only need
						// to handle FTPWrapperException.
						throw new FTPWrapperException(ceaf.getMessage());
					  }
					}
			}
		}
	  }
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving getFileListWithoutExt()");
	  return retrievedFiles;
	}



	private ArrayList getFileListWithExt(String FISName, String localInboundDir, ArrayList ftpListedFiles, String ext) throws FTPWrapperException,
		java.io.IOException, FileNotFoundException, FTPConnectionClosedException,
		org.apache.commons.net.io.CopyStreamException, FTPConnectionRefusedException {

	  ArrayList retrievedFiles = new ArrayList();
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering getFileListWithExt()");
		if(ftpListedFiles!=null)
	  {
		int quantity = 0;
        if (sortFilesOnTimestamp)
                quantity = ftpListedFiles.size();
		else if (sortFilesOnFileName)
                quantity = ftpListedFiles.size();
        else
                quantity = getFTPFileCount(FISName, ftpListedFiles.size());

		// Walks the list until quantity reaches zero; quantity drops on a successful download and
		// on a name already present locally, but not on other names. Example: quantity 2 and names
		// [a.txt present locally, b.csv, c.txt, d.txt] with ext "txt": a.txt counts (1 left),
		// b.csv is passed over, c.txt is fetched (0 left), and d.txt waits for the next poll.
		int i=0;
		while(quantity>0 && i< ftpListedFiles.size())
		{
			if(!existsInLocalEventDir((String)ftpListedFiles.get(i), localInboundDir))
			{
			  String remoteFileName = (String)ftpListedFiles.get(i);
			  if(remoteFileName.endsWith(ext) && !retrievedFiles.contains(remoteFileName)){
				FileOutputStream os = new FileOutputStream(localInboundFile(localInboundDir, remoteFileName));
				if(retrieveFile(remoteFileName, os, FISName))
				{
					retrievedFiles.add(remoteFileName);
					JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: Adding remoteFile "+"' " + remoteFileName + " ' to fileList for Polling ");
				  quantity--;
				}
				os.close();
				// As in getFileListWithoutExt, the remote file is deleted or archived immediately
				// after its download attempt.
				String extension = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_RENAME_EXT);
				String remoteArchiveDir = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_ARCHIVE_DIR);
				try{
				  remoteHandleSingleFile(remoteFileName,extension,remoteArchiveDir,FISName);
				}catch(CW_ArchivalFailureException ceaf){
				  throw new FTPWrapperException(ceaf.getMessage());
				}
			  }
			  i++;
			}
			else{
			  quantity--;
			  i++;
			}
		}
	  }
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving getFileListWithExt()");
	  return retrievedFiles;
	}

	public ArrayList remoteGetMaskForMVS(String FISName, String mask, String excludeExt, String localInboundDir) throws FTPWrapperException,
		java.io.IOException, FileNotFoundException, FTPConnectionClosedException,
		org.apache.commons.net.io.CopyStreamException, FTPConnectionRefusedException {

	  	JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering into remoteGetMaskForMVS()");
	    OutputStream os = null;
	    ArrayList retrievedFiles = new ArrayList();
	    String remoteFileName;
	    connectAndLoginWhenPolling(FISName);
	    //setDirFileTypePort
	    setDirFileTypePort(FISName);

	    //Set the Data Structure
		String dataStruct = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_DATA_STRUCTURE);
		String dataProcMode = MOManager.getMOConfigValue(FISName, MOManager.PROP_DATA_PROCESSING_MODE);
		if(dataStruct!=null && dataProcMode!=null)
		{
			if(dataStruct.equalsIgnoreCase("Record")&& dataProcMode.equalsIgnoreCase("Binary"))
			{
			 ((org.apache.commons.net.ftp.FTP)ftp).stru(org.apache.commons.net.ftp.FTP.RECORD_STRUCTURE);
			}
		}

		// NLST returns bare dataset names relative to the working directory, which FileFilter then
		// matches against mask and excludeExt.
		String[] remoteFileNames = ftp.listNames(); // This code just for MVS
		if(remoteFileNames!=null)
		{
			//build a filemask with the remoteFileNames
			ArrayList filteredFiles= new FileFilter().applyFileFilter(remoteFileNames,mask,excludeExt);
			if(filteredFiles!=null){
				// The cap is computed from the full listing size, not from the filtered count, and
				// neither sort flag is consulted here.
				int quantity = getFTPFileCount(FISName, remoteFileNames.length);
				int i=0;
				while(quantity>0 && i< filteredFiles.size())
				{
					remoteFileName=(String)filteredFiles.get(i);
					os = new FileOutputStream(localInboundFile(localInboundDir, remoteFileName));
					if(!retrieveFile(remoteFileName, (FileOutputStream)os, FISName))
					{
						// A failed retrieval is only logged; the name is left out of the result
						// but still uses up one unit of quantity.
						Workbin2.generateAndLogMsg(110015,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{remoteFileName});
					}else{
						JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" @@@@ INFO :: FTPWrapper :: adding File  "+i+"   "+remoteFileName);
						retrievedFiles.add(remoteFileName);
					}
					os.close();
					quantity--;
					i++;
				}
			}
		}
		logoutandDisconnIfRequired(FISName, ftp);
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving remoteGetMaskForMVS()");
		return retrievedFiles;
	}

	public static String getMaskValue(String fileName)
	{
		// Returns the text after the last dot, without the dot: "*.txt" gives "txt" and "A.B.C"
		// gives "C". With no dot the result is null, which remoteGetMask treats as no extension
		// filter.
		if(fileName==null)
			throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		String str=null;
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: Entering getMaskValue()");
		if(fileName.indexOf(".") >= 0)
			str = fileName.substring(fileName.lastIndexOf(".")+1);
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: Leaving getMaskValue()");
		return (str);
	}

	private void checkUniqueOutFileMVS(String outFileName) throws FTPMvsSeqNumberOutOfBoundException,java.io.IOException {
	  // Lists the working directory with NLST, and a null listing means there is nothing to
	  // compare. The comparison is exact and case-sensitive, and a match throws
	  // FTPMvsSeqNumberOutOfBoundException before any data connection opens.
	  String[] ftpFileList = ftp.listNames();
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: Entering checkUniqueOutFileMVS()");
	  if(ftpFileList == null)
	  {
		//No Files in that Directory for Checking
	  }
	  else
	  {
	  	for(int fileCnt = 0; fileCnt<ftpFileList.length; fileCnt++)
	  	{
			if(ftpFileList[fileCnt].compareTo(outFileName)==0)
			{
			  String msg = Workbin2.generateMsg(110014,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{outFileName});
			  throw new FTPMvsSeqNumberOutOfBoundException(msg);
			}
	  	}
	  }
	}

	/**
     * <p>
	 * Rename a remote-file from user-specified file to destination.
	 * remote file name can be absolute path as well otherwise it is supposed that
	 * it exists in the current dir.
	 */
	public void remoteRename(String FISName, String from, String to, String platformType) throws FTPWrapperException, java.io.IOException, FTPConnectionClosedException, FTPConnectionRefusedException
	{
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering FTPWrapper method remoteRename(String fromFile, String dirURL,String osType).");

	  if(to == null)
		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
	  // the source file lies in the directory in use before the destination URL is parsed
	  String fromDir = FTPDir;
	  String rawTo = null;
	  String rawFrom = from;

	  // A destination URL is parsed into this instance's fields, so the server, port, credentials
	  // and FTPDir seen by every later call change as well.
	  if(to.startsWith(FTP_PROTOCOL_ID)){
		//handling for ftp:// if applied
		URLParser(to, platformType);
	  }

	  connectAndLoginWhenReqProcess(FISName);
	  //setDirFileTypePort
	  setDirFileTypePort(FISName);

		// platformType, not the FTPPlatform field, chooses the separator here: MVS joins with
		// dots; otherwise the separator found in FTPDir is used, with slash checked first.
		if(platformType != null && platformType.compareToIgnoreCase(MVS_PLATFORM) == 0)
	    {
			if(to.startsWith(FTP_PROTOCOL_ID))
			  rawTo = FTPDir + DOT+ from;
			else rawTo = to + DOT+ from;
			rawFrom = fromDir + DOT+ from;
		}
	    else {
		  if(FTPDir.indexOf(FORWARD_SLASH)>=0){
		  	if(to.startsWith(FTP_PROTOCOL_ID))
			  rawTo = FTPDir + FORWARD_SLASH + from;
			else rawTo = to + FORWARD_SLASH + from;
			rawFrom = fromDir + FORWARD_SLASH + from;
		  }
		  else if(FTPDir.indexOf(BACK_SLASH)>=0){
		  	if(to.startsWith(FTP_PROTOCOL_ID))
			  rawTo = FTPDir + BACK_SLASH + from;
			else rawTo = to + BACK_SLASH + from;
			rawFrom = fromDir + BACK_SLASH + from;
		  }
		}
		// A refused rename is only traced as a warning; the caller gets no indication.
		if(ftp.rename(rawFrom,rawTo)){
		  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+'\t'+" @@@@ INFO :: FTPWrapper :: Successfully renamed file '"+rawFrom+"' to '"+rawTo+"'.");
		}
		else{
		  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+'\t'+" **** WARNING :: FTPWrapper :: Failed to rename file '"+rawFrom+"' to '"+rawTo+"'.");
		}

		logoutandDisconnIfRequired(FISName, ftp);
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving FTPWrapper method remoteRename(String fromFile, String dirURL,String osType).");
	}

	private boolean isMVSPlatform()
	{
		boolean plat = false;
		if(FTPPlatform != null && FTPPlatform.compareToIgnoreCase(MVS_PLATFORM) == 0)
		  plat = true;
		return plat;
	}

	private boolean remoteRenameForMVS(String rawFrom,String rawTo) throws FTPWrapperException,
		java.io.IOException, CW_ArchivalFailureException
	{
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+'\t'+" @@@@ INFO :: FTPWrapper :: Renaming file "+rawFrom+" to file "+rawTo +" on MVS ");

	    // This local status shadows the field; remoteHandleSingleFile stores the returned value in
	    // the field.
	    boolean status = true;

	    // Both names are full dataset names, so the working directory first climbs to the top
	    // level; it is restored to FTPDir after the rename whether or not the rename succeeded.
	    if(ftp.printWorkingDirectory() != null)
		  changeToRootDir(ftp.printWorkingDirectory());

	     try{
		  // An existing target is deleted first; any failure in that step aborts with
		  // CW_ArchivalFailureException and leaves the working directory at the top level.
		  checkUniqueOutFileMVSDelete(rawTo);
		}catch(Exception ex){
			ex.printStackTrace();
			Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ex)});
			throw new CW_ArchivalFailureException("Cannot delete - Check the SDS");
		}

		if(!ftp.rename(rawFrom,rawTo))
	    {
		  Workbin2.generateAndLogMsg(110004,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{rawFrom});
		  status = false;
		}

		ftp.changeWorkingDirectory(getFTPDir());
		return status;
	}


	private void logoutandDisconnIfRequired(String FISName, org.apache.commons.net.ftp.FTPClient ftp) throws IOException
	{
		String keepConnectionOpen = MOManager.getMOConfigValue(FISName,
					  MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
		// Mirrors the connect choice: a missing or "true" keep-open setting leaves the session
		// open for the next call, and any other value ends it through logoutAndDisconnect.
		if(keepConnectionOpen == null || keepConnectionOpen.compareToIgnoreCase("true")==0)
		{
			// keep the connection open
		}
		else logoutAndDisconnect(ftp);
	}

	private void alwaysConnectAndLogin(String pollingTimeoutValue) throws FTPWrapperException, java.io.IOException, FTPConnectionRefusedException
	{
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering FTPWrapper method alwaysConnectAndLogin.");

	  try{
	    // Connects only when not already connected, using the two-argument form when a port was
	    // parsed; any connect failure goes to throwAppropriateExcetpion, which always throws.
	    if(!ftp.isConnected() && FTPPort==0)
	  	    ftp.connect(FTPServer);
	    if(!ftp.isConnected() && FTPPort!=0)
		    ftp.connect(FTPServer,FTPPort);
	  }
	  catch(Exception wex){
		wex.printStackTrace();
		Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(wex)});
			throwAppropriateExcetpion(pollingTimeoutValue, wex.getMessage());
	}
	  // The reply code is checked after the connect step, and a negative one disconnects and
	  // throws. Login is sent on every call, even over a connection that was already open.
	  if(!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode()))
	  {
		ftp.disconnect();
		throwAppropriateExcetpion(pollingTimeoutValue, Workbin2.generateMsg(110012,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{FTPServer}));
	  }
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: Connected to '"+FTPServer+"' ."+ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: Reply string: "+ftp.getReplyString());
		  if(!ftp.login(FTPUserId,FTPPassword))
		  {
			// The password is masked in the message; a refused login throws
			// FTPConnectionRefusedException whatever the terminate setting says.
			String msg = Workbin2.generateMsg(110011,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{FTPServer,FTPUserId,"********"});
			throw new FTPConnectionRefusedException(msg);
		  }

	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Leaving alwaysConnectAndLogin.");

	}

	private void connectAndLoginIfRequired(String pollingTimeoutValue) throws FTPWrapperException, IOException, FTPConnectionRefusedException, FTPConnectionClosedException
	{
	  // Runs only while LoginStatus is true; once login succeeds, the flag is cleared and later
	  // calls do nothing, relying on the session staying open.
	  if(getLoginStatus()){
		try{
		  if(!ftp.isConnected() && FTPPort==0)
		  {
		    ftp.connect(FTPServer);
		  }
		  if(!ftp.isConnected() && FTPPort!=0)
		    ftp.connect(FTPServer,FTPPort);
		}
		catch(Exception wex){
		  wex.printStackTrace();
		  Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(wex)});
			throwAppropriateExcetpion(pollingTimeoutValue, wex.toString());
		}

		if(!ftp.login(FTPUserId, FTPPassword))
		{
			String msg = Workbin2.generateMsg(110011,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{FTPServer,FTPUserId,"********"});
			throw new FTPConnectionRefusedException(msg);
		}
		setLoginStatus(false);
	  }
	}

	private void setLoginStatus(boolean stat){
      LoginStatus = stat;
	}

	// true while a connect and login is still required
	private boolean getLoginStatus(){
	  return LoginStatus;
	}

	private void throwAppropriateExcetpion(String pollingTimeoutValue, String s) throws FTPConnectionRefusedException, FTPWrapperException{
	  // "true" (case-insensitive) selects FTPConnectionRefusedException and any other value
	  // FTPWrapperException; the method never returns normally, and its callers pass a non-null
	  // value from their defaults.
	  if(pollingTimeoutValue.compareToIgnoreCase("true") == 0)
		throw new FTPConnectionRefusedException(s);
	  else throw new FTPWrapperException(s);
	}

	private String makeToFileString(String remoteFileName,String renameExt) throws CW_ArchivalFailureException
	{
		int dotCount =0;
		StringBuffer strBuf = new StringBuffer();
	    StringTokenizer st = new StringTokenizer(remoteFileName,".");
		while (st.hasMoreTokens()){
			strBuf.append((st.nextToken()).toString());
			strBuf.append(DOT);
			dotCount=dotCount+1;
		}

		StringTokenizer strToken = new StringTokenizer(renameExt,".");
		while(strToken.hasMoreTokens()){
			if(dotCount>=8){ //MVS names allow at most 8 qualifiers
				throw new CW_ArchivalFailureException("FileName not suitable for MVS renaming because of SDS restrictions");
			}
			dotCount=dotCount+1;
			strBuf.append((strToken.nextToken()).toString());
			strBuf.append(DOT);
		}
		return (strBuf.substring(0,strBuf.length()-1)).toString();
	}
	private String makeRemoteArchiveFile(String remoteFileName,String remoteArchiveDir) throws CW_ArchivalFailureException
	{
		StringBuffer strBuf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(remoteFileName,DOT);
		StringTokenizer strToken = new StringTokenizer(remoteArchiveDir,DOT);
		// The archive qualifiers are inserted just before the second qualifier of the file name:
		// "HLQ.IN.DATA" with "BKP.OLD" becomes "HLQ.BKP.OLD.IN.DATA". A one-qualifier name never
		// reaches i == 1, so the archive qualifiers are dropped; the trailing dot is cut off at
		// the end.
		int remoteCount = st.countTokens();
		int extCount = strToken.countTokens();

		// the archive qualifiers are inserted after the first qualifier of the file name
		for(int i=0;i<remoteCount;i++){
			if(i==1){
				for(int j=0; j<extCount; j++)
				{
					strBuf.append((strToken.nextToken()).toString());
					strBuf.append(DOT);
				}
			}
			strBuf.append((st.nextToken()).toString());
			strBuf.append(DOT);
		}

		return (strBuf.substring(0,strBuf.length()-1)).toString();
	}

	private void checkUniqueOutFileMVSDelete(String outFileName)throws Exception
	{
	  // NLST is given the target name itself; each listed entry equal to it, ignoring case,
	  // triggers a delete whose reply is not checked.
	  String[] ftpFileList = ftp.listNames(outFileName);
	  JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+" FTPWrapper :: Entering checkUniqueOutFileMVS()");
	  if(ftpFileList == null)
	  {
		//No Files in that Directory for Checking
	  }
	  else
	  {
	  	for(int fileCnt = 0; fileCnt<ftpFileList.length; fileCnt++)
	  	{
			if(ftpFileList[fileCnt].equalsIgnoreCase(outFileName))
			{
				ftp.deleteFile(outFileName);
			}
	  	}
	  }
	}
   private int getFTPFileCount(String FISName, int fileCount)
	{
        Integer fileQuantity = null;
        int quantity = fileCount;
        // The MO get-quantity setting only lowers the count: with 10 files, "3" gives 3, while
        // "0", "20" or an empty value give 10; a non-numeric value throws NumberFormatException.
        String ftpGetQuantity = MOManager.getMOConfigValue(FISName,MOManager.PROP_FTP_GET_QUANTITY);
        if(ftpGetQuantity !=null && ftpGetQuantity.compareTo("") != 0){
            fileQuantity = new Integer(ftpGetQuantity);
            if(fileQuantity.intValue() != 0 && fileQuantity.intValue()<quantity)
                quantity = fileQuantity.intValue();
        }
        return quantity;
	}


	public void writeBOToRemote(String FISName,
                              byte[] boToWriteBytes,
                              String fileToWrite,
                              String eolDelimiter,
                              boolean isAppend)
                              throws FTPWrapperException, IOException,FTPConnectionRefusedException {

	    java.io.OutputStream localOut = null;
		JavaConnectorUtil.traceWrite(5,"FTPWrapper :: Entering into writeBOToRemote()");

		try{
              // isAppend picks APPE, with the same create-then-append fallback as remoteAppend, or
              // else STOR, which replaces the file's content.
              connectAndLoginWhenReqProcess(FISName);
	      setDirFileTypePort(FISName);

          //Set the Data Structure
		  String dataStruct = MOManager.getMOConfigValue(FISName, MOManager.PROP_FTP_DATA_STRUCTURE);
		  String dataProcMode = MOManager.getMOConfigValue(FISName, MOManager.PROP_DATA_PROCESSING_MODE);
		  if(dataStruct!=null && dataProcMode!=null)
		  {
			if(dataStruct.equalsIgnoreCase("Record")&& dataProcMode.equalsIgnoreCase("Binary"))
			{
			 ((org.apache.commons.net.ftp.FTP)ftp).stru(org.apache.commons.net.ftp.FTP.RECORD_STRUCTURE);
			}
		  }

		  if(isAppend){
		    localOut =	ftp.appendFileStream(fileToWrite);
		    //sometimes os is null in the case when file does not exist on remote machine
		    if(localOut == null){
		  	  //create new one..
			  OutputStream os2 = ftp.storeFileStream(fileToWrite);
			  if(os2 != null){
			    os2.close();
			    ftp.completePendingCommand();
			    //once we have created the file, get again an appender to the file.
			    localOut = ftp.appendFileStream(fileToWrite);
			  }
		    }
		  }
		  else
		    localOut =	ftp.storeFileStream(fileToWrite);

		  if(localOut == null){
		    String msg = Workbin2.generateMsg(110007, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{fileToWrite});
		    throw new FTPWrapperException(msg);
		  }

		  localOut.write(boToWriteBytes);

            // FileRecordWriter turns the delimiter name into byte values; OutputStream.write(int)
            // writes the low eight bits of each one.
            int[] chars = FileRecordWriter.getByteFormEndBODelimiter(eolDelimiter);
			for(int k=0;k<chars.length;k++){
				localOut.write(chars[k]);
			}
		  localOut.flush();
		  localOut.close();
		  // A negative final reply is only logged, and the method returns normally.
		  if(!ftp.completePendingCommand()){
		    Workbin2.generateAndLogMsg(110001,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
		  }
		  else{
		    JavaConnectorUtil.traceWrite(5," FTPWrapper :: remote writing completed successfully.");
		  }
		  logoutandDisconnIfRequired(FISName, ftp);
		}
		catch(java.io.IOException ioException){
		  //printing stack trace as string for the trace file
		  ioException.printStackTrace();
		  Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
		  if(ftp.isConnected())
		    ftp.disconnect();
	      String msg = Workbin2.generateMsg(110008,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{this.getFTPServer()});
		  throw new FTPWrapperException(msg);
		}
		finally{
		  // The stream is closed again here so that it is also released on the failure paths; a
		  // close failure at this point also disconnects and becomes FTPWrapperException.
		  try{
			if(localOut != null)
			  localOut.close();
		  }
		  catch(java.io.IOException ioException){
		    //printing stack trace as string for the trace file
		    ioException.printStackTrace();
		    Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
		    if(ftp.isConnected())
		      ftp.disconnect();
		    String msg = Workbin2.generateMsg(110008,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{this.getFTPServer()});
		    throw new FTPWrapperException(msg);
		  }
          JavaConnectorUtil.traceWrite(5,"FTPWrapper :: Leaving writeBOToRemote.");
		}
	}

	private void changeToRootDir(String name) throws FTPWrapperException{

	  // Issues one CDUP per dot-separated qualifier of name and stops at the first refusal, so
	  // "HLQ.IN" climbs at most two levels; I/O failures become FTPWrapperException naming FTPDir.
	  StringTokenizer strToken = new StringTokenizer(name,".");
	  int extCount = strToken.countTokens();
	  try{
	    for(int i=0;i<extCount;i++)
		{
		  if(!ftp.changeToParentDirectory())
		    break;
	    }
	  } catch (java.io.IOException ioException){
	    ioException.printStackTrace();
		Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(ioException)});
        String msg = Workbin2.generateMsg(110016,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{FTPDir});
		throw new FTPWrapperException("ERROR :: FTPWrapperException in changeToRootDir() \n"+msg);
	  }
	}


    /**
     * This method returns the TimeStamp of the file on the FTP Server
     * @param file The remote file
     * @return The timeStamp in long
     */
    private long getTimestamp(org.apache.commons.net.ftp.FTPFile file) throws IOException
    {
        long timestamp = 0L;

        // MDTM answers 213 (FTPReply.FILE_STATUS) with the time value after the code; any other
        // reply falls back to the timestamp from the listing.
        if (ftp.sendCommand("mdtm",file.getName())==FTPReply.FILE_STATUS)
        {
			StringTokenizer tempStr = new StringTokenizer(ftp.getReplyString()," ");
			tempStr.nextToken();
			String str_new	= tempStr.nextToken().trim(); // Format : YYYYMMDDHHMMSS[.sss]

			// The fields are set on a Calendar in the JVM's default time zone, and the month is
			// shifted to Calendar's zero-based numbering.
			Calendar cal= Calendar.getInstance();
			cal.set(Calendar.YEAR, Integer.parseInt(str_new.substring(0,4)));
			cal.set(Calendar.MONTH,Integer.parseInt(str_new.substring(4,6))-1);
			cal.set(Calendar.DATE, Integer.parseInt (str_new.substring(6,8)));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str_new.substring(8,10)));
			cal.set(Calendar.MINUTE,Integer.parseInt(str_new.substring(10,12)));
			cal.set(Calendar.SECOND,Integer.parseInt(str_new.substring(12,14)));
			cal.set(Calendar.MILLISECOND, 0);

			//Checking for Blank Milliseconds
			if(str_new.indexOf(".")>0)
			{
				// With a fraction such as "...45.123", the digits after index 15 become the
				// milliseconds, giving 123; a value ending at the dot keeps 0. Without a dot, any
				// digits past index 14 are used.
				if(str_new.length()>15)
				{
					cal.set(Calendar.MILLISECOND, Integer.parseInt (str_new.substring(15,str_new.length())));
				}
			}
			//For time format without milliseconds
			else
			{
				if(str_new.length()>14)
				cal.set(Calendar.MILLISECOND, Integer.parseInt (str_new.substring(14,str_new.length())));
			}
			timestamp = cal.getTime().getTime();
        }
        else
            timestamp = file.getTimestamp().getTime().getTime();

        return timestamp;
    }

     private void sendSiteCommandIfRequired(String FISName,String destfileName) throws java.io.IOException
     {
       	     String tempStr;
       	     // Only an exact, case-sensitive "MVS" platform sends anything; a missing command, the
       	     // literal "CxBlank" or a single space all mean that no command is configured.
       	     if(FTPPlatform != null && FTPPlatform.equals("MVS"))
		 {
			 tempStr = MOManager.getMOConfigValue(FISName, MOManager.PROP_MVS_SITE_COMMAND);
			 if((tempStr == null)||(tempStr.equals("CxBlank"))||(tempStr.equals(" ")))
			 return;
			 else
			 {
				ftp.sendSiteCommand(tempStr);
			}
		 }
     }

	private boolean renameMVS(String fromFile, String toFile) throws java.io.IOException{
	  // On a refused rename the target is deleted and the rename is tried once more; the delete
	  // reply is ignored, and the second result is returned.
	  boolean status = false;
	  status = ftp.rename(fromFile,toFile);
	  if(!status){
		// remove the existing target and try once more
		ftp.deleteFile(toFile);
		status = ftp.rename(fromFile,toFile);
	  }
	  return status;
	}

	private boolean retrieveFile(String remoteFileName, java.io.FileOutputStream outputStream, String FISName) throws java.io.IOException, FTPConnectionRefusedException, FTPWrapperException{
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: Entering retrieveFile.");

		boolean finished = false;
		// Socket timeouts arrive as InterruptedIOException, since SocketTimeoutException is a
		// subclass. Each one logs out, reconnects through the polling path, restores the data
		// timeout and the directory setup, then tries the same file again, with no limit on
		// attempts; other I/O errors propagate to the caller.
		boolean retry = true;
		// only a timeout leads to a reconnect and a new attempt
		while(retry)
		{
		    retry = false;
		    try
		    {
				// ftp.retrieveFile returns false when the server refuses the transfer, and that
				// result is returned without another attempt.
				finished = ftp.retrieveFile(remoteFileName,outputStream);
				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: retrieveStatus :"+finished);
			}
		    catch(java.io.InterruptedIOException timeoutEx)
		    {
				timeoutEx.printStackTrace();
				Workbin2.generateAndLogMsg(106005,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{Workbin2.printStackTraceAsString(timeoutEx)});
				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: Retries over  ");

				this.logoutAndDisconnect(ftp);

				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: Disconnected  ");
				this.connectAndLoginWhenPolling(FISName);
				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: Connected  ");
				ftp.setDataTimeout(SOCKET_TIMEOUT);
				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: Set socket timeout  ");
				this.setDirFileTypePort(FISName);
				JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t @@@@ INFO :: FTPWrapper :: cwd over  ");

                finished = false;
                retry = true;
			}
		}
		JavaConnectorUtil.traceWrite(5,ConnectorUtil.NEWLINE+"\t FTPWrapper :: retrieveFile.");
		return finished;
	}



	/**
	 * This method formats a timestamp
	 * @param timestamp The timestamp
	 * @return The formatted timestamp in String
	 */
    public static String formatTimestamp(long timestamp)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        // Calendar.MONTH is zero-based and no field is zero-padded, so the output reads as
        // year/month-minus-one/day with unpadded values; the string is also printed to standard
        // output.
        String str = cal.get(Calendar.YEAR)+"/"
                        +cal.get(Calendar.MONTH)+"/"
                        +cal.get(Calendar.DATE)+"  "
                        +cal.get(Calendar.HOUR_OF_DAY)+":"
                        +cal.get(Calendar.MINUTE)+":"
                        +cal.get(Calendar.SECOND)+"."
                        +cal.get(Calendar.MILLISECOND);
        System.out.println(str);
        return str;

	}

}
