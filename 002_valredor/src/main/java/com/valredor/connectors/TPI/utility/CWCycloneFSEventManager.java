package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventListFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventLoadFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.RecoverFatalErrorException;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * CWCycloneFSEventManager provides the default implementation of the
 * <code>CWCycloneEventManager</code> interface. 
 * 
 * <p> 
 * 
 * It defines the behaviour to load, rename, recover and delete event files
 * held in the configuration specified directories.
 * 
 */

public class CWCycloneFSEventManager implements CWCycloneEventManager {
  
  public String mMetaEventDir;
  public String mArchiveEventDir;
  public String mArchiveSplitDataDir;
  
  /**
   * Inner class for filtering in progress processes
   * 
   */
  private class InProgFilter implements FilenameFilter {
    /**
     * Matches both original and split in-progress files, unlike InProgOrigFilter.
     */
    public boolean accept(File dir, String name) {
      // All inprogress files in a dir are valid
      if (name.endsWith(".inprogress")) return true;
      return false;
    }
  }
  
  private class InProgOrigFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      // Only inprogress files that are not split files are valid
      if (name.endsWith(".inprogress") && (name.indexOf("_CwSplit") == -1)) return true;
      return false;
    }
  }
  
  private class InProgSplitFilter implements FilenameFilter {
	String                      mStartsWith = null;
	
	public InProgSplitFilter(String simName){
		this.mStartsWith = simName;
	}
	
	 public boolean accept(File dir, String name) {
	    // Only inprogress split files of the given original event are valid
	    if (name.startsWith(mStartsWith) && name.endsWith(".inprogress") && name.indexOf("_CwSplit") != -1 ) return true;
	    return false;
	}
  }
  
  private class ArchiveFilter implements FilenameFilter {
    String                      mStartsWith = null;
    
    public ArchiveFilter(String simName){
      this.mStartsWith = simName;
    }
    
    public boolean accept(File dir, String name) {
      // Only archived split files of the given original event are valid
      if (name.startsWith(mStartsWith + "_CwSplit")) return true;
      return false;
    }
  }
  
  /**
   * Inner class for filtering persisted event files
   */
  private class EventFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
    	if(name.endsWith(".event") && (name.indexOf("_CwSplit") == -1)){
    		return true;
    	}
    	return false;
    }
  }
  
  
  /**
   * Inner class for filtering persisted SPLIT event files
   */
  private class SplitEventFilter implements FilenameFilter {
	String                      mStartsWith = null;
		
	public SplitEventFilter(String simName){
		this.mStartsWith = simName;
	}
	public boolean accept(File dir, String name) {
	  if(name.startsWith(mStartsWith) && name.indexOf("_CwSplit") != -1 && name.endsWith(".event")){
		  return true;
	  }
	  return false;
	}
  }

  /**
   * Helper method to insert events into an event list. The event is placed
   * after all events whose event time is not earlier than its own.
   * 
   * @param      eventList  Vector containing a list of cyclone events
   * @param      event  the event to be inserted
   * 
   */

  private void insertAscending(Vector eventList, CWCycloneFSEvent event){
    // The list ends up newest first, not ascending. An event goes after every event with an equal
    // or later time. For example, inserting 4 into [5,3] gives [5,4,3], and a tie lands after the
    // existing equal entries.
    int k = 0;
    
    while (k < eventList.size()) {
      if (((CWCycloneFSEvent) eventList.elementAt(k)).getEventTime()
      >= event.getEventTime()) {
        k++;
      } else {
        break;
      }
    }
    eventList.insertElementAt(event,k);
  }
  /**
   * Method which implements the <code>getEventList()</code> method.
   * Returns a java.util.Vector containing each event found in the metaEventDir.
   * The result will be empty if no events are found.
   * 
   * @param       traceString   diagnostic trace string
   * @return      Vector containing each cyclone event found in the metaEventDir
   * @exception   CWCycloneEventLoadFailException        failure to create vector
   * @see         CWCycloneEvent
   */
  public Vector getEventList(String traceString) throws CWCycloneEventLoadFailException{
    Vector eventVector = new Vector();
    
    JavaConnectorUtil.traceWrite(1, traceString+
        "Loading events from: " +
        mMetaEventDir);
    
    try {
      File eventPath = new File(mMetaEventDir);
      File fileList[] = eventPath.listFiles(new EventFilter());
      
      // listFiles returns null when the directory is missing or unreadable. That case yields an
      // empty list rather than a failure.
      if (fileList == null) {
        return eventVector;
      }
      
      CWCycloneFSEvent event;
      for (int k=0;k < fileList.length;k++){
        event = new CWCycloneFSEvent(fileList[k].getPath());
        try {
          // A single event that cannot be retrieved aborts the whole load, and no partial list is
          // returned.
          event.retrieveEvent(traceString);
        } catch (CWCycloneRetrieveEventFailException e) {
          throw new CWCycloneEventLoadFailException();
        }
        insertAscending(eventVector,event);
      }
      return eventVector;
    } catch (CWCycloneRetrieveEventFatalErrorException e) {
      throw new CWCycloneEventLoadFailException();
    } catch (SecurityException e) {
      ConnectorMessageUtil.logMsg(38003,6,traceString,e.getMessage());
      throw new CWCycloneEventLoadFailException();
    }
  }
  
  public Vector getSplitEventList(String simpleName, String traceString) throws RecoverFatalErrorException, CWCycloneEventLoadFailException{
	  Vector splitFiles = new Vector();
	  Vector eventVector = new Vector();
	  
	  JavaConnectorUtil.traceWrite(5, "Getting any recoverable split events for the original meta event" + simpleName);

	  try{
		  File eventPath = new File(mMetaEventDir);
		  // This expects mMetaEventDir to be an existing, listable directory, because the listing
		  // is used without a null check.
		  File[] fileList = eventPath.listFiles(new InProgSplitFilter(simpleName));
		  if(fileList.length > 0){
			  // Cycles through the split files found for the original event
			for(int k=0; k<fileList.length; k++){
				if(fileList[k].isFile())
				  splitFiles.add(fileList[k].getPath());
			}
			// calls for recovery
			recoverEvents(splitFiles, traceString);
			// gets the recovered event files and creates the corresponding split events
			eventVector = buildRecoveredSplitEvents(simpleName, traceString);
			// If no split ".event" files exist even after recovery, this is treated as a load
			// failure.
			if(eventVector != null)
				return eventVector;
			else{
				throw new CWCycloneEventLoadFailException();
			}
		  } else{
			  // With no in-progress splits, the archive decides the path. If any split was
			  // archived, the remaining ".event" splits are rebuilt. That rebuild returns null
			  // when none are left, and that null is passed back to the caller.
			  File[] fileList2 = getSplitArchiveList(simpleName, traceString);
			  if(fileList2 == null)
				  throw new CWCycloneArchiveEventListFailException();
			  if(fileList2.length != 0){
				// Some split files were already archived, rebuild the remaining split events
				eventVector = buildRecoveredSplitEvents(simpleName, traceString);
			  } else{
				// No recoverable split files remain, clean up what is left
				deleteSplitEvents(simpleName, traceString);
			  }
		  }
		   
		  return eventVector;

	  } catch (CWCycloneArchiveEventListFailException e) {
		  throw new RecoverFatalErrorException(e.getMessage());
	  } catch (SecurityException e) {
		  ConnectorMessageUtil.logMsg(38005,6,traceString,simpleName + ".event",e.getMessage());
		  throw new RecoverFatalErrorException(e.getMessage());
	  }
  }
  
  /*
   * Sets the bin's flags from the status of the archived split files
   */
  public void getArchivalStatus(CWCycloneFSEventBin currentBin, String traceString) throws CWCycloneArchiveEventListFailException{
	  JavaConnectorUtil.traceWrite(5, "Reading the status of the archived split events during " +
	  		"eventRecovery for the original meta event" + currentBin.getOriginalEvent().getMetaFileNameNoExt());
	  // Get the archived split files for this orig meta file.
	  File[] fl = getSplitArchiveList(currentBin.getOriginalEvent().getMetaFileNameNoExt(), traceString);
	  if(fl == null) throw new CWCycloneArchiveEventListFailException();
	  // Both flags can be set by the same archive listing when it holds a mix of ".fail" and
	  // ".archive" files.
	  for(int i = 0; i < fl.length; i++){
		  if(fl[i].getName().endsWith(".fail")) currentBin.setFlagFail();
		  else if(fl[i].getName().endsWith(".archive")) currentBin.setFlagSuccess();
	  }
  }
  
  /**
   * Returns null rather than an empty Vector when no split ".event" files exist. The element order
   * follows listFiles and is not sorted. Any retrieve failure aborts the build.
   */
  public Vector buildRecoveredSplitEvents(String simpleName, String traceString)  throws CWCycloneEventLoadFailException {
	  File eventPath = new File(this.mMetaEventDir);
	  File[] fList = eventPath.listFiles(new SplitEventFilter(simpleName));
	  if(fList.length == 0){
		  return null;
	  } else{
		  Vector ecVector = new Vector();
		  CWCycloneFSEvent cf = null;
		  for(int k=0; k<fList.length; k++){
			  try{
				  cf = new CWCycloneFSEvent(fList[k].getPath());
				  cf.retrieveEvent(traceString);
				  ecVector.add(cf);
				  cf = null;
			  } catch(CWCycloneRetrieveEventFailException e){
				  throw new CWCycloneEventLoadFailException();
			  } catch(CWCycloneRetrieveEventFatalErrorException e){
				  throw new CWCycloneEventLoadFailException();
			  }
		  }
		  return ecVector;
	  }
  }
  
  /**
   * Method which implements the <code>getIndoubtEvents()</code> method.
   * Returns a java.util.Vector containing each 'indoubt' event file name
   * found in the metaEventDir.
   * 
   * @param       traceString   diagnostic trace string
   * @return      Vector containing each 'indoubt' event file name
   * @exception   RecoverFatalErrorException        fatal error recovering events
   * @see         CWCycloneEvent
   */
  public Vector getIndoubtEvents(String traceString) throws RecoverFatalErrorException{
    
    JavaConnectorUtil.traceWrite(5, "Getting in-doubt events.");

    Vector inDoubtVector = new Vector();
    
    try {
    	File path = new File(mMetaEventDir);
    	// Only gives us the inprogress files that weren't split
    	File[] flist = path.listFiles(new InProgOrigFilter());
    	if(flist != null){
    		for(int i=0; i<flist.length; i++){
    			if(flist[i].isFile()){
    			  inDoubtVector.add(flist[i].getPath());
    			}
    		}
    	}
    } catch (SecurityException e) {
      ConnectorMessageUtil.logMsg(38002,6,traceString,e.getMessage());
      throw new RecoverFatalErrorException();
    }
    
    if (inDoubtVector.size() > 0){
      JavaConnectorUtil.traceWrite(5, traceString +
          "Found in-doubt events in: " +
          mMetaEventDir);
    }
    return inDoubtVector;
  }
  
  public File[] getSplitArchiveList(String simpleName, String traceString) throws CWCycloneArchiveEventListFailException{
	  File[] fList = null;
	  JavaConnectorUtil.traceWrite(1, traceString+
		        "Loading archived files from: " +
		        mArchiveEventDir);
	  
	  try{
		File path = new File(mArchiveEventDir);
		// listFiles returns null if the archive directory is missing or unreadable, and that null
		// is returned as is.
		fList = path.listFiles(new ArchiveFilter(simpleName));
	  } catch(SecurityException e){
		  ConnectorMessageUtil.logMsg(
		          38003,
		          6, traceString, e.getMessage());
		      throw new CWCycloneArchiveEventListFailException();
	  }
	  return fList;
  }
  
  /**
   * Method which implements the <code>recoverEvents()</code> method.
   * Rename all events found in the in doubt file list from
   * '.inprogress' back to '.event'.
   * 
   * @param       eventList   the in doubt file list
   * @param       traceString diagnostic trace string
   * @exception   RecoverFatalErrorException         fatal error recovering events
   */
  public void recoverEvents(Vector eventList, String traceString)
  throws RecoverFatalErrorException{

    String fileName = "";
    JavaConnectorUtil.traceWrite(5, "Recovering events.");
    
	// A null list is a no-op. An empty list only writes the trace line.
	if(eventList == null) return;

    try {
      for (int j = 0; j < eventList.size(); j++){
        fileName = (String) eventList.elementAt(j);
        // Only names containing ".inprogress" are renamed, and the last occurrence is replaced.
        // For example, "/meta/doc1_CwSplit2.inprogress" becomes "/meta/doc1_CwSplit2.event".
        int pos = fileName.lastIndexOf(".inprogress");
        if (pos >= 0) {
          File evt_file = new File(fileName);
          fileName = fileName.substring(0, pos);
          fileName += ".event";
          // A failed rename is only logged, and the loop continues with the next file. Only a
          // SecurityException stops recovery.
          if (! evt_file.renameTo(new File(fileName))) {
            ConnectorMessageUtil.logMsg(38001,6,traceString,fileName);
          }
        }
      }
    } catch (SecurityException e) {
      // By this point fileName may already hold the target ".event" name rather than the source
      // name.
      ConnectorMessageUtil.logMsg(38002,6,traceString,fileName,e.getMessage());
      throw new RecoverFatalErrorException();
    }
  }
  
  /**
   * The return values of File.delete are ignored, so files that cannot be deleted remain silently.
   * The method removes split files from the meta directory (".event" and ".inprogress") and
   * archived split files from the archive directory.
   */
  public void deleteSplitEvents(String simpleName, String traceString) throws SecurityException {
	  File dir = new File(this.mMetaEventDir);
	  File dirInProg = new File(this.mMetaEventDir); // Same directory, just making sure easier in/out
	  File arcDir = new File(this.mArchiveEventDir);
	  
	  // list of still valid events
	  File[] evFiles = dir.listFiles(new SplitEventFilter(simpleName));
	  // list of inProgress events
	  File[] inProgFiles = dirInProg.listFiles(new InProgSplitFilter(simpleName));
	  // list of archived split files
	  File[] archvFiles = arcDir.listFiles(new ArchiveFilter(simpleName));
	  
	  // All three listings are taken before any deletion starts, so deleting one group does not
	  // change what the others found.
	  if(inProgFiles.length != 0){
        for(int k=0; k<inProgFiles.length; k++){
      	  inProgFiles[k].delete();
        }
      }
	  
	  if(evFiles.length != 0){
		  for(int i=0; i<evFiles.length; i++){
			  evFiles[i].delete();
		  }
	  }
	  
	  if(archvFiles.length != 0){
		  for(int p=0; p<archvFiles.length; p++){
			  archvFiles[p].delete();
		  }
	  }
  }
  
  /**
   * Method which implements the <code>configure()</code> method.
   * Sets the internal directory path attributes using the fully populated
   * config input object.
   * 
   * @param       mgrConfig  CWCycloneFSEventConfig.
   */
  public void configure(Object mgrConfig){
    // The argument must be a CWCycloneFSEventConfig, otherwise a ClassCastException is thrown.
    // Only the three directory paths are copied.
    CWCycloneFSEventConfig fsConfig = (CWCycloneFSEventConfig) mgrConfig;
    this.mMetaEventDir = fsConfig.mMetaEventDir;
    this.mArchiveEventDir = fsConfig.mArchiveEventDir;
    this.mArchiveSplitDataDir = fsConfig.mArchiveSplitDataDir;
  }
  
  /**
   * Method which implements the <code>getConfiguration()</code> method.
   * Returns the currently configured configuration data as supplied
   * using the <code>configure()</code> method.
   * 
   * @return      Object   CWCycloneFSEventConfig.
   */
  public Object getConfiguration(){
    // A new object is built on each call, so a change to it does not affect this manager. Fields
    // other than the three directories stay at their defaults.
    CWCycloneFSEventConfig fsConfig = new CWCycloneFSEventConfig();
    fsConfig.mMetaEventDir = mMetaEventDir;
    fsConfig.mArchiveEventDir = mArchiveEventDir;
    fsConfig.mArchiveSplitDataDir = mArchiveSplitDataDir;
    return fsConfig;
  }
   
}
