/*
 * Archives processed work units into timestamped per-status files and disposes of each source file
 * once all its units are archived. State is static and shared: timeTable maps a source to its
 * timestamp, archivedRec counts archived units per source, and archiveFilesOpened caches open
 * RandomAccessFile handles by archive path. createArchiver must run before addFileTimeStamp or
 * archiveWorkUnit, since it builds the timestamp and count tables. archiveWorkUnit picks the file
 * from the unit's status, appends through writeRecordsToFile, and bumps the count. When the count
 * reaches the Workbin2 total it calls CheckArchive, which deletes the source or keeps it as orig,
 * clears the recovery log and closes every cached handle.
 */
package com.valredor.connectors.sap.sapalemodule;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Archives processed work units into per-status archive files and keeps the
 * event recovery log up to date.</p>
 */

public class Archiver {
  protected static String BODelimiterPretext = "<EndBO:";
  protected static String BODelimiterProtext = ">";
  private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
  /**
   * Last stamp handed out, compared by addFileTimeStamp so consecutive stamps differ even within
   * one millisecond.
   */
  private String lastTimeStamp="";

  /**
   * Singleton built by createArchiver; getArchiver returns null until then.
   */
  private static Archiver archiver;
  /**
   * Set only by the first createArchiver call.
   */
  private static boolean mArchiveEnabled;
  /**
   * Created in createArchiver, so it is null before that call and any lookup then throws.
   */
  static Hashtable timeTable;

  /**
   * Shared by all instances so repeated writes to one archive path append through a single handle
   * until it is closed.
   */
  private static Hashtable archiveFilesOpened;

  /**
   * Compared against the Workbin2 total for a source to detect that all its units are archived.
   */
  private static Hashtable archivedRec;

  /**
   * Each extension follows a dot after the timestamped base name, giving one archive file per
   * status.
   */
  private static final String fileExt_success = "success";
  private static final String fileExt_fail = "fail";
  private static final String fileExt_partial = "partial";
  private static final String fileExt_unsub = "unsub";
  private static final String fileExt_original = "orig";


  public Archiver() {
  }

  /**
   * Only the first call creates the instance and tables; the archive flag passed on later calls
   * has no effect.
   */
  public static void createArchiver(boolean archive) {
    if(archiver == null) {
      archiver = new Archiver();
      mArchiveEnabled = archive;
      timeTable = new Hashtable();
      archivedRec = new Hashtable();
    }
  }

  public static Archiver getArchiver() {
    return archiver;
  }


  /**
   * Write the workunit to the archive file, opening the file if needed. Unless the
   * end delimiter is EOF or EOL, the BO string is followed by its end delimiter.
   * @param currentArchiveFiles String archive file name
   * @param workunit Workunit workunit
   * @throws IOException IOException
   */
  public void writeRecordsToFile(String currentArchiveFiles, Workunit workunit)throws IOException {

    // Created lazily because createArchiver does not build this table.
    if (archiveFilesOpened == null)
    {
        archiveFilesOpened = new Hashtable();
    }

    File testFile = new File(workunit.source);
    String dir = testFile.getParent();
    String fileExt = ConnectorUtil.getFileExtension(testFile.getAbsolutePath());

    EventRecovery recoveryLog = new EventRecovery();

    try {
      //Reuse the archive file if it is already open, otherwise open it
      RandomAccessFile fc = null;

            // Handles are keyed by full archive path and stay open until archiveWorkUnit,
            // CheckArchive or CloseAllArchiveFiles closes them.
            if (archiveFilesOpened.get(currentArchiveFiles) == null)
      {
          // Mode rw creates a missing file and does not truncate an existing one.
          fc = new RandomAccessFile(currentArchiveFiles, "rw");
          archiveFilesOpened.put(currentArchiveFiles, fc);
      }
      else
      {
          fc = (RandomAccessFile)archiveFilesOpened.get(currentArchiveFiles);
      }

      // Seeking to the end makes every write an append, both for a reused handle and for one
      // reopened after a rename.
      fc.seek(fc.length());
      //delimit the boString
      if (workunit.endBO.compareToIgnoreCase("EOF") == 0|| workunit.endBO.compareToIgnoreCase("EOL") == 0)
      {

          // For EOF or EOL the marker itself is not written; a newline alone ends the record and
          // is added only when missing.
          if (!workunit.boString.endsWith(ConnectorUtil.NEWLINE))
          {
              workunit.boString = workunit.boString + ConnectorUtil.NEWLINE;
          }
          // Written in the default encoding, the one FileParser reads the event file with.
          fc.write(workunit.boString.getBytes());
      }else
      {
          // Any other delimiter is written directly after the BO text with no separator between
          // them.
          String boString = workunit.boString + workunit.endBO;
          fc.write(boString.getBytes());
      }

      SapConnectorUtil.traceMessage(3, 26041, 5, null, null, null, null);
        // Only successful units advance the recovery log to their sequence number.
        if (workunit.status == Workunit.STATUS_SUCCESS)
        {
            recoveryLog.updateRecoveryLog(workunit.source, workunit.seq);
        }

    }
    catch (IOException e) {
      throw new IOException("In writeRecordToFile()");
    }
  }

  /**
   * Check the archive files of a fully archived source file, then delete the
   * source file, or keep it as the original when there were failures, and
   * release the bookkeeping for it.
   */
  public static void CheckArchive(FileRecord fileRec, String fn )throws IOException {
    // Slot 0 holds fail, 1 unsub and 2 success or partial; null slots are skipped, so at most
    // three files are checked.
    String[] fileArray = new String[3];

    File testFile = new File(fn);
    String dir = testFile.getParent();
    String fileExt = ConnectorUtil.getFileExtension(testFile.getAbsolutePath());
    String archivePath = VSapALEConnectorAgent.getDirPath() + "archive";
    // Needs addFileTimeStamp to have run for fn; otherwise the timestamp is null and the name ends
    // in _null.
    String timestamp = (String)timeTable.get(fn);

    EventRecovery recoveryLog = new EventRecovery();
    String currentArchiveFiles = archivePath + File.separator + ConnectorUtil.getBaseFileName(fn) + "_" + timestamp;

    boolean originalFileConsidered = true;


    SapConnectorUtil.traceMessage(4, 26042, 5, null, null, null, null);

    if (fileRec.FAILURE)
    {
        fileArray[0] = fileExt_fail;
    }

    if (fileRec.UNSUB)
    {
        fileArray[1] = fileExt_unsub;
    }

    if (fileRec.SUCCESS)
    {
        fileArray[2] = fileExt_success;
    }

    // Tested after SUCCESS so it takes over slot 2; with both flags set only the partial file is
    // checked.
    if (fileRec.PARTIAL)
    {
        fileArray[2] = fileExt_partial;
    }


    for(int i = 0; i < 3; i++)
    {
        if (fileArray[i] == null)
        {
            continue;
        }
        boolean archivePass;

        String source2 = currentArchiveFiles + "." + fileArray[i];

        File curFile = new File(source2);
        archivePass = curFile.exists();
        // Once one expected file is missing the flag stays false, so every later file in the loop
        // is logged with 26031 too.
        originalFileConsidered = originalFileConsidered && archivePass;

        SapConnectorUtil.traceMessage(4, 26043, 5, fileArray[i],null, null, null);
        if(originalFileConsidered)
        {
            SapConnectorUtil.logMessage(26030, 5, source2,null,null,null);
        } else
        {
            SapConnectorUtil.logMessage(26031, 6, source2,null,null,null);
        }

    }
    originalFileConsidered = true;
    //Delete the original file, or keep it as the original archive file when there were failures.
    if (originalFileConsidered) {

      try{
          boolean removedSuccess;

          // Any partial, fail or unsub archive means some unit did not succeed, so the source is
          // renamed to the orig name instead of deleted.
          if ((new File(currentArchiveFiles + "." + fileExt_partial)).exists() ||
              (new File(currentArchiveFiles + "." + fileExt_fail)).exists() ||
               (new File(currentArchiveFiles + "." + fileExt_unsub)).exists())
          {
              removedSuccess = (new File(fn)).renameTo(new File(currentArchiveFiles + "." + fileExt_original));

              //Change the existing success file to a partial file, since we have failures as well.
              testFile = new File(currentArchiveFiles + "." + fileExt_success);
              if (testFile.exists())
              {
                  // The cached handle is closed and dropped first so none remains under the old
                  // success path.
                  if (archiveFilesOpened.get(currentArchiveFiles + "." + fileExt_success) != null)
                  {
                      ((RandomAccessFile)archiveFilesOpened.get(currentArchiveFiles + "." + fileExt_success)).close();
                      archiveFilesOpened.remove(currentArchiveFiles + "." + fileExt_success);
                  }

                  // Leaves no success file beside the failures for this source.
                  testFile.renameTo(new File(currentArchiveFiles + "." + fileExt_partial));
              }
          }
          else
          {
              removedSuccess = (new File(fn)).delete();
          }

          // Runs whether or not the rename or delete worked, and closes handles belonging to other
          // sources as well.
          EventRecovery.ClearRecoveryLog();
          CloseAllArchiveFiles();

          if (removedSuccess)
          {
              Workbin2.getWorkbin().removeFileFromList(fn);
          }
          else
          {
              // A failed rename or delete goes to the handler that logs 26032 and skips the
              // removals below, so the file stays listed and keeps its timestamp and count.
              throw new SecurityException();
          }
          // Dropping the timestamp and count lets a later file at the same path get a fresh
          // archive name and count.
          timeTable.remove(fn);
          archivedRec.remove(fn);
          Workbin2.removeBOCount(fn);
      }catch(SecurityException securityException){
        SapConnectorUtil.logMessage(26032, 6, fn,securityException.getMessage(),null,null);
      }
    }

    SapConnectorUtil.traceMessage(4, 26044, 5,null,null,null,null);
  }


  /**
   * Update a record's timestamp if it has not been added before
   */
  public void addFileTimeStamp (String file){
    // A file keeps its first timestamp; later calls for the same path do nothing.
    if (timeTable.get(file) == null){
      // build the timestamp, adding a suffix when it repeats the last one
      String now = dateFormatter.format(new Date());
      String newStamp = now;
      int idx = 0;
      // Only the immediately preceding stamp is compared; if it equals now, the result becomes
      // now_1.
      while(newStamp.equals(lastTimeStamp)){
        newStamp = now + "_" + String.valueOf(++idx);
      }
      String timestamp = newStamp;
      lastTimeStamp = newStamp;
      //write to time record hash
      if(timestamp != null){
        timeTable.put(file, timestamp);
      }
    }
  }

  /**
   * Archive a work unit into the archive file for its status. Once all BOs of the
   * source file are archived, the archive is checked and the source file is handled.
   */
  public boolean archiveWorkUnit(Workunit wu) throws FileNotFoundException, IOException{
    SapConnectorUtil.traceMessage(4, 26045, 5, null, null, null, null);

    // The source must already be registered in Workbin2, or nothing is written.
    Object obj = Workbin2.getWorkbin().getFileRecord(wu.source);
    if(obj == null)
      throw new FileNotFoundException("Archiver:: file name '" + wu.source + "' not in table");

    FileRecord rec;

    File testFile = new File(wu.source);
    String dir = testFile.getParent();
    String fileExt = ConnectorUtil.getFileExtension(testFile.getAbsolutePath());


    String currentArchiveFiles = "";

    rec = (FileRecord)obj;
    // The path ends with a separator here, so the name below is directory, base name, underscore
    // and timestamp.
    String archivePath = VSapALEConnectorAgent.getDirPath() + "archive" + System.getProperty("file.separator");
    // Unmatched statuses keep this value, sending the unit to a .unknown file without setting any
    // record flag.
    String fileExt1 = "unknown";

    switch(wu.status){
      case Workunit.STATUS_SUCCESS :
              rec.SUCCESS = true;
              // A success after any failure or unsubscription marks the record partial and goes to
              // the partial file.
              if(rec.FAILURE || rec.UNSUB)
              {
                rec.PARTIAL = true;
                fileExt1 = fileExt_partial;
              } else
              {
                fileExt1 = fileExt_success;
              }
              break;
      // Status value 2 flags FAILURE and selects the fail file.
      case 2 :
              rec.FAILURE = true;
              fileExt1 = fileExt_fail;
              break;
      case Workunit.STATUS_FAIL_SUBSCRIPTION :
              rec.UNSUB = true;
              fileExt1 = fileExt_unsub;
              break;
      default :
              break;
    }

    String timeStamp = (String)timeTable.get(wu.source);

      currentArchiveFiles = archivePath + ConnectorUtil.getBaseFileName(wu.source) + "_" + timeStamp;
      String fn = currentArchiveFiles + "." + fileExt1;

      // fileExt1 only ever holds these constants or a literal, so reference comparison matches the
      // partial constant.
      if (fileExt1 == fileExt_partial)
      {
          //get corresponding success file, change it to a partial file instead of a success file.
          File testFile2 = new File(currentArchiveFiles + "." + fileExt_success);
          // On the first partial unit the success archive is closed, renamed to the partial name
          // and reopened, so later writes append after the earlier successes.
          if (testFile2.exists())
              {
                  String fn_temp = currentArchiveFiles + "." + fileExt_success;
                  try
                  {
                      RandomAccessFile rafArchive = (RandomAccessFile)archiveFilesOpened.get(fn_temp);
                      if (rafArchive != null)
                      {
                          rafArchive.close();
                          archiveFilesOpened.remove(fn_temp);
                      }

                      boolean removedSuccess = testFile2.renameTo(new File(fn));

                      // Caching the new handle under the partial name makes writeRecordsToFile
                      // reuse it instead of opening another.
                      rafArchive = new RandomAccessFile(fn, "rw");
                      archiveFilesOpened.put(fn, rafArchive);
                  }catch (FileNotFoundException exception)
                  {
                      throw new FileNotFoundException("In setArchiveFile():: " + exception.getMessage());
                  }
              }
      }

      // The class lock serializes writes and count updates across threads, since the handle table
      // and counts are static.
      synchronized(Archiver.class)
      {
      synchronized(fn)
      {

          writeRecordsToFile(fn, wu);
          updateRecCount(wu);
          SapConnectorUtil.traceMessage(4, 26046, 5, String.valueOf(getLatestArchiveCnt(wu.source)), wu.source, null, null);
          fn.notify();
      }
      }

      // For a source with total 3, CheckArchive runs when the third unit has been counted.
      int latestcnt = getLatestArchiveCnt(wu.source);
      int file1TotalCount = Workbin2.getTotalBoCnt(wu.source);
      if (latestcnt == file1TotalCount)
      {
          CheckArchive(rec, wu.source);
      }

    SapConnectorUtil.traceMessage(4, 26047, 5, null, null, null, null);
    return true;
  }

  private static void CloseAllArchiveFiles()
  {
      // Hashtable key enumerations are not fail-fast, so removing entries while enumerating is
      // allowed; the final clear drops entries whose close failed.
      Enumeration archiveKeys2 = archiveFilesOpened.keys();
      while (archiveKeys2.hasMoreElements())
      {
          try{
            String fn2 = (String)archiveKeys2.nextElement();
            ((RandomAccessFile)archiveFilesOpened.get(fn2)).close();
            archiveFilesOpened.remove(fn2);
        }catch(IOException ioException){
            //write to log file
            SapConnectorUtil.logMessage(26033, 6,ioException.getMessage(), null, null, null);
        }
      }
      archiveFilesOpened.clear();
  }

  private void updateRecCount(Workunit wu)
  {
    // The first unit seen seeds the count from seq plus one, so a first seq of 4 gives 5; each
    // later unit adds one regardless of its seq.
    if(!archivedRec.containsKey(wu.source)){
      archivedRec.put(wu.source, new Integer(wu.seq+1));  // seq starts at 0
    }else{
      int recCount = ((Integer)(archivedRec.get(wu.source))).intValue()+1;
      Integer integer = new Integer(recCount);
      archivedRec.put(wu.source, integer);
    }
  }


  private int getLatestArchiveCnt(String file){
    // Zero for a source with no archived units yet.
    if(!archivedRec.containsKey(file))
      return 0;
    return ((Integer)(archivedRec.get(file))).intValue();
  }
}
