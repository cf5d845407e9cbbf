package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * maintains event recovery log file, and helps in cleaning up recovery log file
 * 
 */
public class EventRecovery {
	/**
	 * Log format: first line holds "file :: seq , seq , ..." while recovery is pending, or "#"
	 * once recovery is complete.
	 */
	private final String mDefaultEventLog = "EventState.log";
	private static String mEventLogValue = null;
	private static final String delim = " :: ";
	private static final String sep = " , ";

	/**
	 * Every construction rewrites the shared static path. The static ClearRecoveryLog() relies on
	 * it, so an instance must be built first.
	 */
	public EventRecovery() {
		// get the full path for eventState.log
		mEventLogValue = VSapALEConnectorAgent.getDirPath() + "event"
				+ File.separator + mDefaultEventLog;
	}

	/**
	 * This function tracks read events from the file - fileName by Connector
	 * and writes the information in the EventState.log file
	 */
	public void updateRecoveryLog(String fileName, int seq) throws IOException {
		SapConnectorUtil.traceMessage(3, 26048, 5, null,
				null, null, null);

		RandomAccessFile fstream = null;
		try {
			fstream = new RandomAccessFile(
					EventRecovery.mEventLogValue, "rw");
			String strLine = null;

			strLine = fstream.readLine();
			// Each write starts at offset 0 without truncating. This works because the new text is
			// never shorter than the line it overwrites.
			if (strLine == null) {
				//1. empty log, write a new entry
				fstream.writeBytes(fileName + delim + seq);
			} else if (strLine.compareTo("#") == 0) {
				//2. the events recoverd already,which is marked by by #				
				fstream.seek(0);
				fstream.writeBytes(fileName + delim + seq);
			} else {
				//3. otherwise append the seq to the existing entry
				fstream.seek(0);
				// Example: "f :: 0" becomes "f :: 0 , 1" after seq 1.
				fstream.writeBytes(strLine + sep + seq);
			}
			fstream.close();
		} catch (IOException e) {
			// Catch exception if any
			throw new IOException(
					" In updateRecoveryLog(() :: Unable to update recovery log..,  File operation failed..");
		} finally {
			if (fstream != null) {
				fstream.close();
			}
		}
	}

	/**
	 * This function is called when all the events from recovery file
	 * are successfully processed so as to mark event recovery completion
	 * 
	 * @throws IOException 
	 */
	public static boolean ClearRecoveryLog() throws IOException {
		int count = 0;
		SapConnectorUtil.traceMessage(3,
				26049, 5, null, null,
				null, null);
		try {
			// FileWriter truncates the file, so only "#" remains.
			FileWriter fstream = new FileWriter(mEventLogValue);
			fstream.write("#");
			fstream.flush();
			fstream.close();
		} catch (IOException e) {
			throw new IOException(
					" In ClearRecoveryLog():: Unable to clear recoveryLog");
		}
		return true;
	}

	/**
	 * This gives no. of last successful event processed for recoveryFileName
	 * which may be used to recover same
	 * 
	 * @param strBOName, name looked up in the recovery log entry
	 * @return int latest EventNumber processed
	 * @throws IOException, the recovery log cannot be cleared
	 */
	public int getLatestBOSeq(String strBOName) throws IOException {
		String recoveryFileName = getFileNameToBeRecovered();
		//recoveryFileName is the absolute path of the file under recovery
		String strLine = null;
		// -2 means there is nothing to recover, and it is also returned when the log cannot be
		// opened.
		int seqNo = -2;

		SapConnectorUtil.traceMessage(3,
				26050, 5, null, null,
				null, null);

		RandomAccessFile fstream = null;
		try {

			fstream = new RandomAccessFile(
					EventRecovery.mEventLogValue, "rw");

			strLine = fstream.readLine();
			if (strLine == null) {
				//there is no recovery needd for this file
				seqNo = -2;
			} else if (strLine.indexOf(strBOName) == -1) {
				//there is no recovery needd for this file
				seqNo = -2;
			} else if (strLine.indexOf(sep) > 0) {
				//there are multiple recoveries, fetch the last one
				String seqStr = strLine.substring(strLine.lastIndexOf(sep) + 2)
						.trim();
				if (seqStr != null) {
					seqNo = new Integer(seqStr);
				}
				//there is only one recovery already
			} else if (strLine.indexOf("::") > 0) {

				// fetch seq from file and set;
				//beware it will fetch seq of failed too
				String seqStr = strLine.substring(
						strLine.lastIndexOf("::") + 2).trim();
				if (seqStr != null) {
					seqNo = new Integer(seqStr);
				}
			}
			fstream.close();
			// If the file under recovery is gone, the log is reset, but the sequence number just
			// read is still returned.
			if (recoveryFileName != null) {
				if (!new File(recoveryFileName).exists()) {
					//marked value of no. of last success event to be processed
					String logTxt = String.valueOf(seqNo);
					SapConnectorUtil.logMessage(
							26035, 6, logTxt,
							recoveryFileName, recoveryFileName, null);
					//clean the recoveryFile as recovery not possible from missing or moved file
					ClearRecoveryLog();
				}
			}
		} catch (FileNotFoundException e) {
			SapConnectorUtil.logMessage(26020, 6,
					"EventRecovery.getLatestBOSeq()", e.getMessage(), null,
					null);
		} finally {
			if (fstream != null) {
				fstream.close();
			}
		}

		return seqNo;
	}

	/**
	 * This function gives name of the file to be recovered
	 * 
	 * @return String 
	 * <ul> name of the input file to be recovered 
	 * <li>null, means don't recover</li>
	 * </ul>
	 */
	public String getFileNameToBeRecovered() {
		RandomAccessFile fstream;
		String strLine = null;
		String filename = null;
		int index = 0;

		if (JavaConnectorUtil.isTraceEnabled(4)) {
			SapConnectorUtil.traceMessage(3,
					26051, 5,
					null, null, null, null);
		}

		try {
			fstream = new RandomAccessFile(EventRecovery.mEventLogValue, "r");

			strLine = fstream.readLine();

			// Returns the text before the first " :: ". The result is null for an empty log, for
			// "#", or when the log is unreadable.
			if (strLine != null) {
				index = strLine.indexOf(delim);
				if (index != -1) {
					index = strLine.indexOf(delim);
					filename = strLine.substring(0, index).trim();
				}
			}
			fstream.close();
		} catch (IOException e) {
			SapConnectorUtil.logMessage(26020, 6,
					"EventRecovery.getFileNameToBeRecovered()", e.getMessage(),
					null, null);
		}
		return filename;
	}

}
