package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

/**
 * Archives each work unit after it has been posted: its text is appended to the archive file of
 * its status (SuccessArchiveExt, FailArchiveExt, UnsubscribedArchiveExt) in the MO's ArchiveDir,
 * named after the event file and the time stamp the file got when the parser picked it up. After
 * the file's last work unit the event file itself is moved there (OriginalArchiveExt, or
 * PartialArchiveExt when a work unit failed or was unsubscribed), or deleted when archiving is
 * off, and the recovery log and the work bin's lists are cleared of it.
 */
public class Archiver
{
	private static Archiver archiver = null;
	private static boolean archiverEnabled = true;

	/** Key = event file path, value = the time stamp of its archive file names. */
	public static Hashtable timeTable = new Hashtable();

	/** Statuses archived so far for the file in progress, restored by EventRecovery. */
	private static int numSuccess = 0;
	private static int numFailure = 0;
	private static int numUnsub = 0;
	private static String archiveStatusString = "";

	public static void createArchiver(boolean enabled)
	{
		archiverEnabled = enabled;
		if (archiver == null)
			archiver = new Archiver();
	}

	public static Archiver getArchiver()
	{
		return archiver;
	}

	public static boolean isArchiverEnabled()
	{
		return archiverEnabled;
	}

	/**
	 * Gives the file a new time stamp. A file whose work units are still waiting to be archived
	 * keeps its stamp and is not accepted, so the parser does not read it twice.
	 */
	public boolean addFileTimeStamp(String fileName)
	{
		if (timeTable.containsKey(fileName) && Workbin2.getWorkbin().isFileinTable(fileName))
			return false;
		timeTable.put(fileName, String.valueOf(System.currentTimeMillis()));
		return true;
	}

	public static String getFileTimeStamp(String fileName)
	{
		return (String) timeTable.get(fileName);
	}

	public static void setFileTimeStamp(String fileName, String timeStamp)
	{
		if (fileName != null && timeStamp != null)
			timeTable.put(fileName, timeStamp);
	}

	public static void setNumArchiveStatus(int success, int failure, int unsub)
	{
		numSuccess = success;
		numFailure = failure;
		numUnsub = unsub;
	}

	public static void setArchiveStatusString(String statusString)
	{
		archiveStatusString = statusString;
	}

	/**
	 * Archives the work unit by its status; the file's last work unit also archives the file.
	 * @return false when archiving failed
	 */
	public synchronized boolean archiveWorkUnit(Workunit workunit)
	{
		File source = new File(workunit.source);
		String dir = source.getParent();
		String mask = (workunit.listType == 1) ? ConnectorUtil.getFileExtension(workunit.source)
				: MOManager.getFileMask(dir);
		try
		{
			String archiveBase = null;
			if (archiverEnabled)
			{
				String archiveDir = MOManager.getMOConfigValue(dir, mask, MOManager.PROP_ARCHIVE_DIR, workunit.listType);
				if (archiveDir.toLowerCase().startsWith(MOManager.FILE_LITERAL + ":"))
					archiveDir = MOManager.getDirOutFromURL(archiveDir);
				String name = (workunit.listType == 1) ? ConnectorUtil.getBaseFileName(workunit.source) : source.getName();
				archiveBase = archiveDir + File.separator + name + "_" + getFileTimeStamp(workunit.source) + ".";
				String statusExt = (workunit.status == Workunit.STATUS_SUCCESS) ? MOManager.PROP_EXT_SUCCESS_ARCHIVE
						: (workunit.status == Workunit.STATUS_FAIL_SUBSCRIPTION) ? MOManager.PROP_EXT_UNSUB_ARCHIVE
						: MOManager.PROP_EXT_FAIL_ARCHIVE;
				if (!workunit.isLargeObject)
					writeWorkUnit(workunit, archiveBase + MOManager.getMOConfigValue(dir, mask, statusExt, workunit.listType),
							dir, mask);
			}
			EventRecovery.updateRecoveryLogAfterArchive();
			if (workunit.status == Workunit.STATUS_SUCCESS)
				numSuccess++;
			else if (workunit.status == Workunit.STATUS_FAIL_SUBSCRIPTION)
				numUnsub++;
			else
				numFailure++;
			archiveStatusString += workunit.status + ",";

			if (workunit.lastWorkUnit)
			{
				JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE + "\t Archiver :: '" + workunit.source + "' done: "
						+ numSuccess + " succeeded, " + numFailure + " failed, " + numUnsub + " unsubscribed ("
						+ archiveStatusString + ")");
				if (archiverEnabled)
				{
					String origExt = (numFailure + numUnsub > 0) ? MOManager.PROP_EXT_PARTIAL_ARCHIVE : MOManager.PROP_EXT_ORIG_ARCHIVE;
					Files.move(source.toPath(), new File(archiveBase + MOManager.getMOConfigValue(dir, mask, origExt,
							workunit.listType)).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				else
				{
					source.delete();
				}
				EventRecovery.ClearRecoveryLog();
				EventRecovery.getRecoveryEvent().delRecoveryEntry(workunit.source);
				setNumArchiveStatus(0, 0, 0);
				archiveStatusString = "";
				Workbin2.deleteFile(workunit.source);
				Workbin2.removeBOCount(workunit.source);
				Workbin2.getWorkbin().removeFileFromList(workunit.source);
				timeTable.remove(workunit.source);
			}
			return true;
		}
		catch (Exception e)
		{
			Workbin2.generateAndLogMsg(106005, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {Workbin2.printStackTraceAsString(e)});
			return false;
		}
	}

	/**
	 * Appends the work unit's data, followed by its end-of-BO delimiter, to the archive file.
	 */
	private void writeWorkUnit(Workunit workunit, String archiveFile, String dir, String mask) throws IOException
	{
		OutputStream out = new FileOutputStream(archiveFile, true);
		try
		{
			String endBO = workunit.endBO;
			if (workunit.arrBOBytes != null)
			{
				out.write(workunit.arrBOBytes);
				String fixedSize = MOManager.getMOConfigValue(dir, mask, MOManager.PROP_FIXED_BO_SIZE, workunit.listType);
				if ((fixedSize == null || fixedSize.equals("")) && endBO != null && !endBO.equals(""))
				{
					int[] delimiter = FileRecordWriter.getByteFormEndBODelimiter(endBO);
					for (int i = 0; i < delimiter.length; i++)
						out.write(delimiter[i]);
				}
				return;
			}
			StringBuffer text = new StringBuffer(workunit.boString);
			// An EOL record is the line without its line break, which is added back; an EOF
			// delimiter is already part of the text; another one is added once
			if (endBO != null && endBO.equalsIgnoreCase("EOL"))
				text.append(ConnectorUtil.NEWLINE);
			else if (endBO != null && !endBO.equalsIgnoreCase("EOF") && !workunit.boString.endsWith(endBO))
				text.append(endBO);
			for (int i = 0; i < workunit.noOfEOL; i++)
				text.append(ConnectorUtil.NEWLINE);
			String encoding = MOManager.getMOConfigValue(dir, mask, MOManager.PROP_DATA_ENCODING, workunit.listType);
			out.write((encoding == null || encoding.equals("")) ? text.toString().getBytes()
					: text.toString().getBytes(encoding));
		}
		finally
		{
			out.close();
		}
	}
}
