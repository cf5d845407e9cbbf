package com.valredor.connectors.TPI.utility;

/**
 * CWCycloneFSEventConfig is a helper class used to store 
 * any configuration data associated with default event handling
 * using the {@link CWCycloneFSEventManager} class.
 * 
 */

public class CWCycloneFSEventConfig {
  /**
   * CWCycloneFSEventManager.configure copies only the three directory fields. The remaining fields
   * are neither stored nor returned by getConfiguration.
   */
  public boolean              mArchive;
  public String               mMetaEventDir;
  public String               mArchiveEventDir;
  public String               mArchiveSplitDataDir;
  public CWDataHandlerLookup  mDataHandlerLookup;
  
  // Split handling
  public String               mSplitDataDir;
  public boolean              mSplitArchive;
  public String               mSplitFilesSuffix;
  public String               mSplitFailureHandling;

  // Numbers the event meta-files, so two of the same millisecond get different names
  public static int            seqNumber;
  public static synchronized int getSeqNumber() { return seqNumber++; }
}
