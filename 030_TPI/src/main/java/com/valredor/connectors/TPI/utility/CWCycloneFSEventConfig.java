package com.valredor.connectors.TPI.utility;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Used by the pollman and cycloneFSEvent classes to store the configuration information from the node configuraiton properties.
 */

public class CWCycloneFSEventConfig {


   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
   //Meta-event directory name
   public String mMetaEventDir;

   //Split data files directory name
   public String mSplitDataDir;

   //archive event directory name
   public String mArchiveEventDir;

   //archive split data files directory name
   public String mArchiveSplitDataDir;

   //Split entry file name suffix
   public String mSplitFilesSuffix;

   //Action taken if document cannot be splitted
   public String mSplitFailureHandling;

   //Archive flag. If true, all the incoming meta-event-files and data-files will be 
   //archived accordingly.
   //Otherwise the files are deleted.
   public boolean mArchive;

   //Archive flag for split data files. If true, the split data files will be archived.
   public boolean mSplitArchive;

   // used to resolve a data handler DLL to a mime type
   public CWDataHandlerLookup mDataHandlerLookup;

   /**
    * The wait time and wait count are kept as strings and parsed at each use, so they must be
    * decimal numbers or delivery throws NumberFormatException.
    */
   public String mserverEventMOName;
   public boolean mSplitterConfigured = true;
   public String mWaitForController;
   public String mControllerWaitCount;
   public Hashtable mBOLevelASIInfo = new Hashtable();
   public Vector mBOLevelASIDocType = new Vector();
   public static int seqNumber;
   
   /**
    * Returns the current value and then increments it. Synchronizing on the class gives concurrent
    * callers distinct numbers, but writing the public field directly gets around that.
    */
   public static synchronized int  getSeqNumber() { return seqNumber++; }

}
