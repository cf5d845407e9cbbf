package com.valredor.connectors.jtext;

/***************************************************************************
 * class FileRecord
 ***************************************************************************/
 
// Entry kept per file name in the Workbin2 file table
// It consists of information about the corresponding file
class FileRecord
{
    String   fileName;
    Workunit workunit;
    /**
     * Set from logged statuses 1, 2 and 3 in EventRecovery.resetRecoveryData.
     */
    boolean  SUCCESS = false;
    boolean  FAILURE = false;
    boolean  UNSUB = false;
    boolean PARTIAL = false;
    
    Workunit[] workunits;
}
