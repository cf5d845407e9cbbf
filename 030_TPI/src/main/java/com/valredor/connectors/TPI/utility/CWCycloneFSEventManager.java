package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataSplitter.Exceptions.PersisterException;
import com.valredor.DataSplitter.FilePersister;
import com.valredor.DataSplitter.FilePersisterConfig;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventLoadFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.TPI.exceptions.RecoverFatalErrorException;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

 /**   
   * This is the FileSystem Event Manager.  It is responsible for interacting with 
   * the meta-data directory.  It will load events from it and perform recovery
   * as appropriate.
   *
   * @see CWDocMailBox 
   */

public class CWCycloneFSEventManager
{
   
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
  //
  //---------------------------------------------------------------------------
  // These private inner classes are FilenameFilters.  They allow for targetted
  // file listing from various directories.
  //---------------------------------------------------------------------------
  private class InProgFilter implements FilenameFilter
  {
    /**
     * Accepts any name ending in ".inprogress", split or original alike.
     */
    public boolean accept( File dir, String name ) 
    {
      if ( name.endsWith( ".inprogress" ) ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  private class OrigInProgFilter implements FilenameFilter
  {
    /**
     * Picks in-progress original events only. With the splitter configured, a name containing the
     * split-file suffix is a split event and is left out.
     */
    public boolean accept( File dir, String name ) 
    {
      if ( mConfigInfo.mSplitterConfigured )
      {
        if ( name.endsWith( ".inprogress" ) &&
             name.indexOf( mConfigInfo.mSplitFilesSuffix ) == -1 )
        {
          return true;
        } // endif
      }
      else 
      {
        if ( name.endsWith( "inprogress" ) ) 
        {
          return true;
        } // endif
      } // endif
      
      return false;
    }
  }
  /**
   * Matches the in-progress split files of one original event. The match is by name prefix, so
   * every split file whose name starts with mStartsWith and contains the split suffix is taken.
   */
  private class SplitInProgFilter implements FilenameFilter
  {
    String mStartsWith=null;
    
    public SplitInProgFilter(String startsWith)
    {
      mStartsWith = startsWith;
    }
    
    public boolean accept( File dir, String name ) 
    {
      if ( name.startsWith( mStartsWith ) && name.endsWith( ".inprogress" ) &&
           name.indexOf( mConfigInfo.mSplitFilesSuffix ) != -1 ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  /**
   * Picks original event meta-data files. With the splitter configured, names holding the
   * split-file suffix are split events and are excluded here.
   */
  private class OrigEventFilter implements FilenameFilter
  {
    public boolean accept( File dir, String name ) 
    {
      if ( mConfigInfo.mSplitterConfigured )
      {
        if ( name.endsWith( ".event" ) &&
             name.indexOf( mConfigInfo.mSplitFilesSuffix ) == -1 )
        {
          return true;
        } // endif
      }
      else 
      {
        if ( name.endsWith( ".event" ) ) 
        {
          return true;
        } // endif
      } //endif

      return false;
    }
  }
  /**
   * Split event files of one original event, found by prefix plus split suffix, as in the other
   * split filters.
   */
  private class SplitEventFilter implements FilenameFilter
  {
    String mStartsWith=null;
    
    public SplitEventFilter(String startsWith)
    {
      mStartsWith = startsWith;
    }
    
    public boolean accept( File dir, String name ) 
    {
      if ( name.startsWith(mStartsWith)                       && 
           name.indexOf( mConfigInfo.mSplitFilesSuffix ) != -1 &&
           name.endsWith( ".event" )                             ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  private class SplitArchivedFilter implements FilenameFilter
  {
    String mStartsWith=null;
    
    public SplitArchivedFilter(String startsWith)
    {
      mStartsWith = startsWith;
    }
    
    public boolean accept( File dir, String name ) 
    {
      if ( name.startsWith(mStartsWith)                       && 
           name.indexOf( mConfigInfo.mSplitFilesSuffix ) != -1 &&
           name.endsWith( ".archive" )                          ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  private class SplitFailedFilter implements FilenameFilter
  {
    String mStartsWith=null;
    
    public SplitFailedFilter(String startsWith)
    {
      mStartsWith = startsWith;
    }
    
    public boolean accept( File dir, String name ) 
    {
      if ( name.startsWith(mStartsWith)                       && 
           name.indexOf( mConfigInfo.mSplitFilesSuffix ) != -1 &&
           name.endsWith( ".fail" )                            ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  private class SplitUnsubscribedFilter implements FilenameFilter
  {
    String mStartsWith=null;
    
    public SplitUnsubscribedFilter(String startsWith)
    {
      mStartsWith = startsWith;
    }
    
    public boolean accept( File dir, String name ) 
    {
      if ( name.startsWith(mStartsWith)                       && 
           name.indexOf( mConfigInfo.mSplitFilesSuffix ) != -1 &&
           name.endsWith( ".unsubscribed" )                         ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  /**
   * Every split file of one original event, whatever its state extension. clearSplitData uses it
   * to delete them all.
   */
  private class SplitFilter implements FilenameFilter
  {
    String mStartsWith=null;
    
    public SplitFilter(String startsWith)
    {
      mStartsWith = startsWith;
    }
    
    public boolean accept( File dir, String name ) 
    {
      if ( name.startsWith(mStartsWith) && 
           name.indexOf( mConfigInfo.mSplitFilesSuffix ) != -1 ) 
      {
        return true;
      } // endif
      return false;
    }
  }
  //---------------------------------------------------------------------------------------
  // End of FilenameFilter inner classes.
  //---------------------------------------------------------------------------------------
  //
  private CWDocMailBox          mDocMailBox; // the instance of the mail box
  /**
   * Set by configure(). The filters and every method read it, so configure() must run first.
   */
  private CWCycloneFSEventConfig    mConfigInfo; // the configuration information 
  
  // the reference to the fileDataSplitter's configuration object
  private FilePersisterConfig mPersisterConfigObj; 
  
  /**
   * This method assists in sequencing a new (recovered or loaded) event
   * in natural event arrival order into a vector of events.
   * @param v The vector to insert the event into.
   * @param e The event to be inserted.
   */
  private void insertAscending(Vector v, CWCycloneFSEvent e)
  {
    // The event goes before the first entry whose time is equal or later, so among equal times the
    // newest insert comes first. For times [10, 20, 20, 30], inserting 20 gives index 1. An empty
    // vector gives index 0.
    int i=0;
    // Walk through vector v to find where to put it
    while (i < v.size())
    {
      // try and find which is earlier
      if (((CWCycloneFSEvent)(v.elementAt(i))).getEventTime() >= e.getEventTime())
      {
        break; // exit while loop
      }
      i++;
    }
    v.insertElementAt(e, i);
  }
  
  /**
   * This method attempts to find event meta-data files and load each of them.
   * The meta-data files are loaded in proper corresponding object or variant: 
   * --> CWCycloneFSEvent or
   * --> CWCycloneServerEvent 
   * @return A vector containing the loaded events.
   * @param callerThreadName For tagging trace output.
   */ 
  private Vector getOriginalEvents(String callerThreadName) 
    throws CWCycloneEventLoadFailException
  {
    // The order of the events follows the directory listing, which is not sorted.
    Vector newEvents = new Vector();
    JavaConnectorUtil.traceWrite(1, 
      callerThreadName + "Getting Original events from: " + mConfigInfo.mMetaEventDir );
    try 
    {
      // get all the normal new events & add them to the vector
      File[]  foundFiles = (new File(mConfigInfo.mMetaEventDir)).listFiles(new OrigEventFilter());

      // listFiles gives null when the directory is missing or cannot be read; that is treated as
      // no events, not as an error.
      if (foundFiles == null) 
      {
        return newEvents;
      }
      
      for (int i=0; i<foundFiles.length; i++) 
      {
        // This first load only decides the event type. The file is then read a second time as the
        // matching subclass.
        CWCycloneBaseEvent newEvent = new CWCycloneBaseEvent(foundFiles[i].getPath());
        CWCycloneBaseEvent loadedEvent;
        
        try
        {
          // determine which kind of event we have (don't really want to bother loading
          // twice but at this time not sure how else to do it).
          if (newEvent.isInterchangeEvent(callerThreadName))
          {
            loadedEvent = new CWCycloneServerEvent(foundFiles[i].getPath());
            loadedEvent.retrieveEvent(callerThreadName);
          }
          else // then it's not a TPI Event
          {
            loadedEvent = new CWCycloneFSEvent(foundFiles[i].getPath());
            loadedEvent.retrieveEvent(callerThreadName);
          }
        }
        catch (CWCycloneRetrieveEventFailException e)
        {
          // A single unreadable meta-data file aborts the whole load, and no events are returned.
          throw new CWCycloneEventLoadFailException();
        }
        catch (CWCycloneRetrieveEventFatalErrorException e)
        {
          throw new CWCycloneEventLoadFailException();
        }
        newEvents.add(loadedEvent);
      } 
    } 
    catch(SecurityException e) 
    {
      ConnectorMessageUtil.logMsg(38003, 6, callerThreadName, 
          e.getMessage());
      throw new CWCycloneEventLoadFailException();
    } // end try-catch
   
    return newEvents;
  } // end getOriginalEvents()
  
 /**   
   * Gets any in-doubt events.
   * Find events that were in-doubt from last poll (e.g. crash).
   * @param callerThreadName - For tagging the output trace display.
   * @return A vector of String reppresenting the paths of in-doubt events.
   * @throws RecoverFatalErrorException
   */
  public Vector getIndoubtEvents(String callerThreadName) throws RecoverFatalErrorException
  {
    JavaConnectorUtil.traceWrite(5, 
      "Getting in-doubt events.");
    Vector inDoubts = new Vector();
    File[] indoubtFiles = null;

    try 
    {
      // These are original events left in progress by an earlier poll that did not finish.
      indoubtFiles = (new File(mConfigInfo.mMetaEventDir)).listFiles(new OrigInProgFilter());
     
      if( indoubtFiles != null )
      { 
        // insert any original in-progress events - for polling error recovery.
        for (int i=0; i<indoubtFiles.length; i++) 
        {
          // Only regular files are returned, so a directory whose name matches the filter is
          // skipped.
          if (indoubtFiles[i].isFile())
          {
             inDoubts.add(indoubtFiles[i].getPath());
          }
        }
      }
    } 
    catch(SecurityException e) 
    {
      ConnectorMessageUtil.logMsg(38002, 6, callerThreadName, e.getMessage());
      throw new RecoverFatalErrorException();
    }
    
    if (inDoubts.size() > 0)
    {
      JavaConnectorUtil.traceWrite(5, 
        callerThreadName + "Found in-doubt events in: " + mConfigInfo.mMetaEventDir);
    }
    return inDoubts;
  } // end of getIndoubtEvents()
  
  /**   
   * Rename any previously known in-doubt events (see getIndoubtEvents()), so 
   * that then can be picked up by loadEvents.
   * @param inDoubtEvents - a vector of filenames that are in-doubt original (not split) events
   * @param callerThreadName for tagging the output trace display.
   */
  public void recoverEvents(Vector inDoubtEvents, String callerThreadName) throws RecoverFatalErrorException
  {
    /* 
     * rename the file without the 'inprogress' so that it can then be picked 
     * up by loadEvents and also the split files for recovery scenario 
     */
    boolean recoverSplitFiles = true;
    if ( inDoubtEvents != null )
    {
      if ( inDoubtEvents.size() > 0 )
      {
        for ( int i=0; i<inDoubtEvents.size(); i++ ) 
        {
          String fileName = (String)inDoubtEvents.elementAt(i);
          
          // Entries are full paths from getIndoubtEvents(); a null or empty vector makes this
          // method do nothing.
          File inDoubtFileObj = new File (fileName);
          
          // Interchange events carry their data in the event itself and are never split, so they
          // skip split recovery.
          if (isInterchangeEvent(callerThreadName, fileName))
          {
            recoverSplitFiles = false;
          }
          else
          {
            recoverSplitFiles = true;
          }
          
          // Split handling has to run before the rename below. clearSplitData reads the original
          // meta file under its in-progress name.
          if ( ( mConfigInfo.mSplitterConfigured ) && 
               ( recoverSplitFiles                 )    ) 
          {
            // The comparison ignores case. Any other value recovers the split events rather than
            // clearing them.
            if ( mConfigInfo.mSplitFailureHandling.equalsIgnoreCase("ClearFailData") )
            {
              clearSplitData(inDoubtFileObj, callerThreadName);
            }
            else
            {
              recoverSplitEvents(inDoubtFileObj, callerThreadName);
            }  
          } // endif 
          
          // Only the last extension is removed. "07.07.00_14.20.15.inprogress" becomes
          // "07.07.00_14.20.15", and its ".event" file is then picked up by loadEvents().
          String evtName = CWCycloneUtil.removeExtension(inDoubtFileObj.getName());
          try 
          {
             inDoubtFileObj.renameTo(new File(mConfigInfo.mMetaEventDir, evtName + ".event"));
          } 
          catch(SecurityException e2) 
          {
            ConnectorMessageUtil.logMsg(38008, 7, 
                callerThreadName, inDoubtFileObj.getPath(), e2.getMessage());
            throw new RecoverFatalErrorException();
          } // end try-catch
        } // end for
      } // endif <there are events to be recovered>
    } // endif <recoveredEvents not non-null>
    return;
  } // end of recoverEvents()  
  
  /**   
   * see if an event is for a TPI 
   * @param aCallerThreadName - for tagging the thread. 
   * @param aEventPath - the event path to check. 
   * @return true if the event meta-data file contains the TPI event property.
   */
  public boolean isInterchangeEvent(String aCallerThreadName, String aEventPath) 
    throws RecoverFatalErrorException
  {
    // Only the presence of the "TpiEvent" key counts; its value is not read.
    boolean isInterchange = false;
    FileInputStream inStream;
    Properties props = new Properties();
    
    try 
    {
      inStream = new FileInputStream(new File(aEventPath)); 
      try {
        props.load( inStream );
      } finally {
        inStream.close();
      }

      if ( props.containsKey("TpiEvent") ) 
      {
        isInterchange = true;
      }
    } 
    catch(FileNotFoundException e) 
    {
      ConnectorMessageUtil.logMsg(38010, 6, aCallerThreadName, aEventPath);
      // A missing event file is fatal for recovery.
      throw new RecoverFatalErrorException();
    }
    catch (IOException ioe) 
    {
      // could not read or close the input stream (you have a broken event!)
    }
    
    return isInterchange;
  }
  
  /**   
   * rename any .inprogress split event meta-data files
   */
  private void recoverSplitEvents( File fileObj, String callerThreadName ) throws RecoverFatalErrorException
  {
    JavaConnectorUtil.traceWrite(5, 
        callerThreadName + "Entering recoverSplitEvents()");
    JavaConnectorUtil.traceWrite(5, 
        callerThreadName+" Recovering event meta file-name: " + fileObj.getPath());
    
    String evtName = CWCycloneUtil.removeExtension(fileObj.getName());
          
    try 
    {
      // attempt to recover any .inprogress split-file event meta-data files and then exit
      
      File[] inProgFiles = ( new File( mConfigInfo.mMetaEventDir ) ).
                                                listFiles( new SplitInProgFilter(evtName) );
                           
      // If any in-progress split files exist, renaming them back to ".event" is the whole
      // recovery, and the archive directory is not checked.
      if ( ( inProgFiles                       != null ) && 
           ( inProgFiles.length                > 0     )    )
      {
        for ( int x=0; x<inProgFiles.length; x++ ) 
        {
          if (inProgFiles[x].isFile())
          {
            JavaConnectorUtil.traceWrite(5, callerThreadName + 
              "Recovering split event meta file-name: " + inProgFiles[x].getPath());
          
            inProgFiles[x].getName();
            String recoverName = CWCycloneUtil.removeExtension(inProgFiles[x].getName()) + ".event";
            try
            {
              inProgFiles[x].renameTo ( new File(mConfigInfo.mMetaEventDir, recoverName) );
            }
            catch (SecurityException se)
            {
              ConnectorMessageUtil.logMsg(38006, 7, callerThreadName, 
                recoverName, fileObj.getPath(), se.getMessage());
              throw new RecoverFatalErrorException();
            }
           }
        } // end for
        
        return;
      } // endif
      
      // if there were no .inprogress split files to recover, but there 
      // were split files in the archive directory or other split directories then 
      // recover the in-doubt original event meta-data file, otherwise clear the split
      // data
      
      // count the archived, failed and unsubscribed split files if any
      
      int splitCount = countSplitFileOfType(evtName, 
                                            1, 
                                            callerThreadName);
      if ( splitCount <= 0 )
      {
        splitCount = countSplitFileOfType(evtName, 
                                          2, 
                                          callerThreadName);
      }
      if ( splitCount <= 0 )
      {
        splitCount = countSplitFileOfType(evtName, 
                                          3, 
                                          callerThreadName);
      }
      
      // if no type of split files exist then clear out the data, else the original
      // event meta-data files will be recovered
      
      if ( splitCount <= 0 )
      {
        clearSplitData( fileObj, callerThreadName );
      } // endif
      
    } // endtry
    catch(SecurityException se2) 
    {
      ConnectorMessageUtil.logMsg(38008, 7, callerThreadName, 
          fileObj.getPath(), se2.getMessage());
      throw new RecoverFatalErrorException();
    } // end try-catch
  
  } // endof recoverSplitEvents()
  
  
  /**   
   * clear out any split event data
   */
  private void clearSplitData( File fileObj, String callerThreadName ) 
    throws RecoverFatalErrorException
  {
    String evtName = null;
        
    JavaConnectorUtil.traceWrite(5,
      callerThreadName + "Entering CWCycloneFSEventManager.clearSplitEvents()");
      
    evtName = CWCycloneUtil.removeExtension(fileObj.getName());
    try 
    {
      // determine the doc file-name (./07.07.00_14.20.15' in "/BSC_Proc_Directory/07.07.00_14.20.15.inprogress" and 
      // delete any such document files numbered sequentially
      CWCycloneFSEvent metaEvt = new CWCycloneFSEvent(fileObj.getName());
      metaEvt.retrieveEvent(callerThreadName);
      String docFileName = metaEvt.getDocPath();
      // mPersisterConfigObj is shared. Its input source is overwritten for each cleared event
      // before the FilePersister is created.
      mPersisterConfigObj.setInputDataSource(docFileName);
      FilePersister fp = new FilePersister(mPersisterConfigObj);
      // The split data files are removed first. After that the split meta files in both the meta
      // and the archive directories are deleted.
      fp.clear();
      
      JavaConnectorUtil.traceWrite(5, callerThreadName +
        "Deleting split events from MetaEventDir: " + mConfigInfo.mMetaEventDir + " MetaEventFileName: " +  fileObj.getPath());
      File[] fileList = ( new File( mConfigInfo.mMetaEventDir ) ).listFiles( new SplitFilter(evtName) );

      if( fileList != null )
      {
        for ( int x=0; x<fileList.length; x++ ) 
        {
          if (fileList[x].isFile())
          {
            // The result of delete() is not checked, so a file that cannot be removed stays where
            // it is.
            fileList[x].delete();
          }
        } // end for
      } // endif
      
      // also delete any archived split events
      JavaConnectorUtil.traceWrite(5, callerThreadName +
        "Deleting split events from ArchiveEventDir: " 
        + mConfigInfo.mArchiveEventDir + " MetaEventFileName: " +  fileObj.getPath());
      File[] afileList = ( new File( mConfigInfo.mArchiveEventDir ) ).listFiles( new SplitFilter(evtName) );
                           
      if( afileList != null )
      {
        for ( int x=0; x<afileList.length; x++ ) 
        {
          if (afileList[x].isFile())
          {
            afileList[x].delete();
          }
        } // end for
      } // endif
      
    } // endtry for try to delete the event files
    catch ( PersisterException pe )
    {
      throw new RecoverFatalErrorException();
    }
    catch (CWCycloneRetrieveEventFailException crerfe)
    {
      throw new RecoverFatalErrorException();
    }
    catch (CWCycloneRetrieveEventFatalErrorException crerfee)
    {
      throw new RecoverFatalErrorException();
    }
    catch(SecurityException se1) 
    {
      ConnectorMessageUtil.logMsg(38005, 6, 
        callerThreadName, fileObj.getPath(), se1.getMessage());
      throw new RecoverFatalErrorException();
    } // end try-catch
  } // end of clearSplitData()
  
  /**
   * Loads an array of events as instances of CWCycloneFSEventBin.
   * @param callerThreadName For tagging trace output.
   * @exception RecoverFatalErrorException
   * @exception CWCycloneEventLoadFailException
   * @see getOriginalEvents()
   * @see getSplitEvents()
   */
   public void loadEvents(String callerThreadName) throws RecoverFatalErrorException, 
     CWCycloneEventLoadFailException
   {
     int splitEventCount       = 0;
     int splitArchivedCount    = 0;
     int splitFailedCount      = 0;
     int splitUnsubscribedCount= 0;
     int i = 0;
    
     //get original events in the Metadata directory and return in vector
     Vector originalEvents = getOriginalEvents(callerThreadName);
     // Maintain a flag that indicates if we are dealing with a TPI
     // event -- i.e. is the event sent by JavaAgent and contains
     // doc data in the event itself.  If so, we should not
     // count any splits.  They are not split.
     boolean handlingTPIEvent = false;

     while ( i < originalEvents.size() ) 
     {
       CWCycloneBaseEvent event;
       if (originalEvents.elementAt(i) instanceof CWCycloneServerEvent)
       {
         event = (CWCycloneServerEvent)originalEvents.elementAt(i);
         handlingTPIEvent = true;
       }
       else 
       {
         event = (CWCycloneFSEvent)originalEvents.elementAt(i);
         handlingTPIEvent = false;
       }
       
       // Create an instance of the new data structure
       CWCycloneFSEventBin newEvent = new CWCycloneFSEventBin(event);
       
       // if the splitter is configured and we are not handling a Tpi Export event
       // then get the split events 
       
       if ( ( mConfigInfo.mSplitterConfigured ) && 
            ( !handlingTPIEvent               )    ) 
       {
         // get the associated split events
         CWCycloneFSEvent[] theSplitEvents = getSplitEvents(event, callerThreadName);
         if (theSplitEvents != null)
         {
           // getSplitEvents() returns null rather than an empty array when there are no split
           // files.
           splitEventCount = theSplitEvents.length;
         }
         else
         {
           splitEventCount = 0;
         }
         
         // count any archived, failed and unsubscribed split event meta-data files
         try
         {
           // Failed and unsubscribed files are added together below into one counter on the bin.
           splitArchivedCount = countSplitFileOfType(event.getMetaFileNameNoExt(), 
             1, callerThreadName);
           splitFailedCount   = countSplitFileOfType(event.getMetaFileNameNoExt(), 
             2, callerThreadName);
           splitUnsubscribedCount = 
             countSplitFileOfType(event.getMetaFileNameNoExt(), 
             3, callerThreadName);
         }
         catch (SecurityException se)
         {
           ConnectorMessageUtil.logMsg(38007, 7, 
             callerThreadName, event.getMetaFileName(), se.getMessage());
           throw new RecoverFatalErrorException();    
         }
        
         // Without the splitter, or for a TPI event, the bin keeps no split array and its counters
         // are never set here.
         newEvent.setSplitEventArray(theSplitEvents);
         newEvent.setSplitEventCounters(splitEventCount, splitArchivedCount, 
           (splitFailedCount + splitUnsubscribedCount));
         
       } // end-if <Splitter was configured and not a TPI event>
       
       try
       {
         // An event already in the mailbox is a fatal error, and the events after it in this pass
         // are not deposited.
         mDocMailBox.depositDocument(newEvent);
       }
       catch (DuplicateDocumentArrivalException e)
       {
         ConnectorMessageUtil.logMsg(38009, 7, 
           callerThreadName, event.getUniqueId(), event.getMetaFileName());
         throw new RecoverFatalErrorException();
       }
       
       i++;
    } // end while ()
    
    return;

  } // end of loadEvents()
  
 /**   
   * Just count the split meta-data files of the given type in the archive event directory. 
   * @param aEvtNameNoExt        - The root file name for the split files.
   * @param aSplitFileDirSwitch - archived/failed/unsubscribed switch.
   * @param aCallerThreadName   - thread ID for tagging output.
   * @return An int representing the number of files in the sub-directory.
   */
  private int countSplitFileOfType( String aEvtNameNoExt, 
                                    int    aSplitFileDirSwitch,
                                    String aCallerThreadName)    
    throws SecurityException
  {
    JavaConnectorUtil.traceWrite(5,
      aCallerThreadName + "Entering countSplitFileOfType()");
    int count = 0;
    File toDirObj = null;
    File[] fileList = null;
    
    // All three types are looked for in the archive event directory. A switch other than 1
    // (archived), 2 (failed) or 3 (unsubscribed) counts 0.
    toDirObj = new File ( mConfigInfo.mArchiveEventDir );
    switch ( aSplitFileDirSwitch )
    {   
      case 1:
        fileList = toDirObj.listFiles( new SplitArchivedFilter(aEvtNameNoExt) );
        break;
      case 2:
        fileList = toDirObj.listFiles( new SplitFailedFilter(aEvtNameNoExt) );
        break;
      case 3:
        fileList = toDirObj.listFiles( new SplitUnsubscribedFilter(aEvtNameNoExt) );
        break;
      default:
        break;
    }
    
    if( fileList != null )
    {
      for ( int i=0; i<fileList.length; i++ ) 
      {
        if (fileList[i].isFile())
        {
          count++;
        }
      }
    }  
    return count;
    
  } // end countSplitFileOfType()
  
  /**   
   * Gets all the split meta data files for a given document and reconstructs 
   * a CycloneFSEvent object to represent each. 
   * @param origEvent The original meta data file object. 
   * @param callerThreadName for tagging the output trace display.
   * @return An array of CycloneFSEvent representing each split file meta data file.
   * @exception RecoverFatalErrorException
   */
  private CWCycloneFSEvent[] getSplitEvents( CWCycloneBaseEvent origEvent, 
                                             String callerThreadName) 
                                             throws RecoverFatalErrorException
  {
    JavaConnectorUtil.traceWrite(5,
      callerThreadName + "Entering getSplitEvents()");
    
    CWCycloneFSEvent[] newEvents = null;
    CWCycloneFSEvent   tempEvent = null;
    Vector splitEvents = new Vector();
    File   metaEvtDir  = null;
    File[] metaEvtFiles = null;
    
    try
    {
      metaEvtDir = new File( mConfigInfo.mMetaEventDir );
      // evtFileName is the old event filename, minus the extenstion 
      String evtFileName = origEvent.getMetaFileNameNoExt();
      metaEvtFiles = metaEvtDir.listFiles( new SplitEventFilter(evtFileName) );

      if( metaEvtFiles != null )
      {
        for ( int i=0; i<metaEvtFiles.length; i++ ) 
        {
          if (metaEvtFiles[i].isFile())
          {
            // The split event is built from the bare file name, not the full path.
            tempEvent = new CWCycloneFSEvent(metaEvtFiles[i].getName());
            tempEvent.retrieveEvent(callerThreadName);
          
            splitEvents.addElement(tempEvent);
          }
        }  
       
      }
    }
    catch (SecurityException se)
    {
      ConnectorMessageUtil.logMsg(38007, 7, 
        callerThreadName, origEvent.getMetaFileName(), se.getMessage());
      throw new RecoverFatalErrorException();    
    }
    catch (CWCycloneEventFailException wbifex)
    {
      // Problem recreating one of the split events... throw an exception
      // as the file system must be corrupted?
      throw new RecoverFatalErrorException();
    }
    catch (CWCycloneEventFatalErrorException wbiffex)
    {
      throw new RecoverFatalErrorException();
    }
    
    // Returns null, not an empty array, when no split files were found. Callers must check for
    // null.
    if (splitEvents.size() > 0)
    {
      newEvents = new CWCycloneFSEvent[splitEvents.size()];
      for (int x=0; x < splitEvents.size(); x++)
      {
        newEvents[x] = (CWCycloneFSEvent)splitEvents.get(x);
      }
    }
    return newEvents;
  } // end of getSplitEvents()

  /**
   * Configures the manager and internal configuration object.
   * @param docMailBox The reference to the instance of the doc mailbox.
   * @param configInfoObj The reference to the initialized configuration object. 
   */
  public void configure( CWDocMailBox docMailBox, CWCycloneFSEventConfig configInfoObj ) 
  {
    mDocMailBox = docMailBox;
    mConfigInfo = configInfoObj;
    // A new persister configuration is made on every call. Its input source is filled in later,
    // for each event, by clearSplitData().
    mPersisterConfigObj = new FilePersisterConfig();
      
    mPersisterConfigObj.setArchivedDirectory ( mConfigInfo.mArchiveSplitDataDir );
    mPersisterConfigObj.setOutputDirectory   ( mConfigInfo.mSplitDataDir        );
    mPersisterConfigObj.setOutputSuffix      ( mConfigInfo.mSplitFilesSuffix    );

  }
  
  /**
   *Returns the instance of the active configuration data object.
   *@see CWCycloneFSEventConfig   
   */
  public Object getConfiguration() 
  {
    return mConfigInfo;
  }
  
} // end of class CWCycloneFSEventManager
