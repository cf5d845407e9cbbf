/*
 * Tracks one file-based event and moves it between states by renaming its files. The event is
 * named by a meta-data file, and that name without its extension becomes the id and the stem of
 * every later file name. markInprogress renames the meta file to <id>.inprogress inside the
 * meta-event directory. archive, markUnsubscribed, markFail and markPartial then move that
 * in-progress file into the archive directory under a new suffix, and delete removes it. Every
 * instance shares one static configuration that supplies both directories, so setFSEventConfig
 * must run before any file method.
 */
package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneArchiveEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneDeleteEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneMarkEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.CWCycloneProcessEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneRetrieveEventFatalErrorException;
import com.valredor.connectors.utils.ConnectorMessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This is the base class for handling File-based events.
 **/
public class CWCycloneBaseEvent implements CWCycloneEvent {

    //
    // Member-variables
    //
    protected String mMetaFileName;         // Name of the meta-data file
    /**
     * Meta-data file name with its last extension removed; for example "ord42.meta" gives "ord42".
     * It is used as the unique id and as the stem of the .inprogress, .archive, .unsubscribed,
     * .fail and .partial names.
     */
    protected String mMetaFileNameNoExt;    // Id of the event
    /**
     * Set by markInprogress and read by archive, delete and the other mark methods, so those need
     * markInprogress to have run first on the same object.
     */
    protected String mInprogFileName;       // Name of the in-progress meta-data file
    protected String mEventFileName;        // Name of the data doc
    /**
     * No method in this class assigns it; it shows up in trace and log text, and getDocPath
     * returns it with its backslashes doubled.
     */
    protected String mEventFilePath;        // Path of the data doc
    /**
     * Set only by the two-argument constructor; otherwise it stays 0.
     */
    protected long mEventTime;              // timestamp of the meta-data file

    /**
     * Static, so one configuration serves every event object and supplies mMetaEventDir and
     * mArchiveEventDir. It is null until setFSEventConfig is called, and the file methods
     * dereference it without a check.
     */
    protected static CWCycloneFSEventConfig mConfigObj;

    public boolean mSplitterAllowed = true;

    //
    // Methods
    //
    public CWCycloneBaseEvent() {
    }
    
    /**
     * Keeps only the last path element, so "in/ord42.meta" becomes "ord42.meta", and derives the
     * id from it. A null argument makes the File constructor throw NullPointerException.
     */
    public CWCycloneBaseEvent(String metaFileName) {
        this.mMetaFileName = new File(metaFileName).getName();
        this.mMetaFileNameNoExt = removeExtension(this.mMetaFileName);
    }
    
    /**
     * Stores the name exactly as given and derives no id, so getUniqueId returns null for objects
     * built this way.
     */
    public CWCycloneBaseEvent(String metaFilename, long lastModifiedTime) {
        this.mMetaFileName = metaFilename;
        this.mEventTime = lastModifiedTime;
    };

    /**
     * Dummy method.
     *
     * @param   context a <code>String</code>.
     * @return  a <code>boolean</code>.
     * @exception   CWCycloneRetrieveEventFailException
     * @exception   CWCycloneRetrieveEventFatalErrorException
     **/
    public boolean retrieveEvent(String context)
    throws CWCycloneRetrieveEventFailException, CWCycloneRetrieveEventFatalErrorException {
        return false;
    }

    /**
     * Dummy method.
     *
     * @param   context a <code>String</code>.
     * @return  a <code>BusinessObjectInterface</code>.
     * @exception   CWCycloneProcessEventFailException
     **/
    public BusinessObjectInterface processEvent(String context)
    throws CWCycloneProcessEventFailException {
        return null;
    };

   /**
    * Gets the unique id for the event.
    *
    * @return  an <code>String</code>.
    **/
    public String getUniqueId() {
        // Same value as getMetaFileNameNoExt; it is null when the object was built with the
        // no-argument or two-argument constructor.
        return this.mMetaFileNameNoExt;
    }
    
    /**
     * Checks whether the meta-data file describes a Cyclone interchange event.
     *
     * @param   context    a <code>String</code>.
     * @return  a <code>boolean</code> true if this is a Cyclone Interchange File
     *                                 false otherwise.
     **/     
    public boolean isInterchangeEvent(String context) 
    throws CWCycloneRetrieveEventFailException, CWCycloneRetrieveEventFatalErrorException {
            
        boolean isTpiEvent = false;

        Properties metaData = new Properties();
        // A null name is logged and reported as a retrieve failure before any File is built.
        if (this.mMetaFileName == null) {
            ConnectorMessageUtil.logMsg(60006, 6, context);
            throw new CWCycloneRetrieveEventFailException();
        }

        try {
            // First, load the meta-data file
            FileInputStream in = new FileInputStream(new File(CWCycloneBaseEvent.mConfigObj.mMetaEventDir, this.mMetaFileName));
            // The finally block closes the stream whether or not load succeeds. An IOException
            // from load or from close is caught below and leaves the result false.
            try {
                metaData.load(in);                
            } finally {
                in.close();
            }
                
            // Check if the document contains the Cyclone-interchange event properties
            if (metaData.containsKey(CWCycloneConstants.TPIEVENT)) {
                // Only whether the TpiEvent key is present matters; its value is not examined.
                isTpiEvent = true;
            }
                
        } catch (FileNotFoundException fileNotFoundException) {
            // A missing meta-data file is a retrieve failure, while other I/O errors only yield
            // false. Because markInprogress renames the meta file away, this check has to run
            // before markInprogress.
            ConnectorMessageUtil.logMsg(60007, 6, context, this.mMetaFileName);
            throw new CWCycloneRetrieveEventFailException();
        } catch (IOException ioException) { }  // swallow the exception
        
        return isTpiEvent;
    }        
        
    /**
     * Returns the path-string with each backslash doubled.
     *
     * @param   path    a <code>String</code>.
     * @return  a <code>String</code>.
     **/
    public String getPathString(String path) {
        // Finds each backslash from lastSlash onward, copies the text before it plus two
        // backslashes, and resumes after it; for example C:\in\a.xml becomes C:\\in\\a.xml. Null
        // or empty input yields an empty string. A trailing backslash is doubled too, because the
        // loop then ends with an empty final substring.
        String pathString = "";
        int nextSlash = 0;
        int lastSlash = 0;

        if (path != null && path.length() > 0) {
            while (lastSlash < path.length()) {
                nextSlash = path.indexOf("\\", lastSlash);

                if (nextSlash < 0) {
                    break;
                }
                pathString = pathString + path.substring(lastSlash, nextSlash) + "\\\\";
                lastSlash = nextSlash + 1;
            }
            pathString = pathString + path.substring(lastSlash);
        } else {
            pathString = "";
        }

        return pathString;
    }
    
    /**
     * Returns the file-name without the extension.
     *
     * @param   inFileName    a <code>String</code>.
     * @return  a <code>String</code>.
     **/
    public String removeExtension(String inFileName) {
        String outFileName = null;
        // Cuts at the last dot, so "a.b.meta" gives "a.b", ".meta" gives an empty string, and a
        // name without a dot comes back unchanged. A null argument throws NullPointerException.
        int markDot = inFileName.lastIndexOf(".");
        if (markDot >=0) {
            outFileName = inFileName.substring(0, markDot);
        } else {
            outFileName = inFileName;
        }
        return outFileName;
    }
    
    /**
     * Allows the configuration properties to be set in the object.
     *
     * @param   inConfigObj    a <code>CWCycloneFSEventConfig</code>.
     **/
    public static void setFSEventConfig(CWCycloneFSEventConfig inConfigObj) {
        // Replaces the shared configuration for all existing and future event objects at once.
        CWCycloneBaseEvent.mConfigObj = inConfigObj;
    }
    

    //
    // System File-Handling routines
    //
    /**
     * set the event file name with extension.
     */
    public void setMetaFileName(String fileName) {
        // Changes only the full name; mMetaFileNameNoExt keeps its earlier value, so the id and
        // the suffixed names used by the mark methods do not follow this call.
        this.mMetaFileName = fileName;
    }

    /**
     * Archives the event after processing has completed.
     *
     * @param   context a <code>String</code>.
     * @exception   CWCycloneArchiveEventFatalErrorException
     * @exception   CWCycloneArchiveEventFailException
     **/
    public void archive(String context)
    throws CWCycloneArchiveEventFatalErrorException, CWCycloneArchiveEventFailException {
        // For id "ord42" the target is "ord42.archive" in the archive directory.
        String archivedFileName = this.mMetaFileNameNoExt + ".archive";

        JavaConnectorUtil.traceWrite(5, context + 
                   "Archiving event." + 
                   " Meta-file name: " + this.mMetaFileName + 
                   " Event-file name: " + this.mEventFilePath +
                   " Renaming: " + this.mInprogFileName + 
                   " to " + archivedFileName);

        // Reads the in-progress name, so markInprogress must have succeeded first; if
        // mInprogFileName is still null, the File constructor throws NullPointerException.
        File input = new File(mConfigObj.mMetaEventDir, this.mInprogFileName);
        File output = new File(mConfigObj.mArchiveEventDir, archivedFileName);
        try {
            // File.renameTo reports most failures, such as a missing source or a target it cannot
            // replace, by returning false rather than by throwing. That case becomes the ordinary
            // fail exception, while a SecurityException becomes the fatal one.
            boolean retval = input.renameTo(output);
            if (retval != true) {
                ConnectorMessageUtil.logMsg(60003, 6, context, this.mMetaFileName, this.mEventFilePath);                
                throw new CWCycloneArchiveEventFailException();
            }
        } catch (SecurityException se) {
            ConnectorMessageUtil.logMsg(60002, 7, context, this.mMetaFileName, this.mEventFilePath, se.getMessage());
            throw new CWCycloneArchiveEventFatalErrorException();
        }
    }

    /**
     * Deletes the in-progress meta-data file after processing has completed.
     *
     * @param   context a <code>String</code>.
     * @exception   CWCycloneDeleteEventFailException
     **/
    public void delete(String context)
    throws CWCycloneDeleteEventFailException {

        JavaConnectorUtil.traceWrite(5, "Deleting in-progress file: " + 
                   this.mInprogFileName + 
                   " Event File name: " + this.mMetaFileName);

        File deletedFile = new File(mConfigObj.mMetaEventDir, this.mInprogFileName);
        try {
            // Both a false return, as when the file is already gone, and a SecurityException end
            // in the same fail exception; unlike the rename methods, delete has no fatal case.
            boolean retval = deletedFile.delete();
            if (retval != true) {
                ConnectorMessageUtil.logMsg(60005, 6, context, this.mMetaFileName, this.mEventFilePath);
                throw new CWCycloneDeleteEventFailException();
            }
        } catch (SecurityException se) {
            ConnectorMessageUtil.logMsg(60004, 6, context, this.mMetaFileName, this.mEventFilePath, se.getMessage());
            throw new CWCycloneDeleteEventFailException();
        }
    }

    /**
     * Marks the event for inprogress processing.
     *
     * @param   context a <code>String</code>.
     * @exception   CWCycloneMarkEventFailException
     * @exception   CWCycloneMarkEventFatalErrorException
     **/
    public void markInprogress(String context)
    throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {
        // The in-progress name is stored before the rename is tried, so it is set even when the
        // rename fails.
        this.mInprogFileName = this.mMetaFileNameNoExt + ".inprogress";
        
        JavaConnectorUtil.traceWrite(5, context + 
                   "Marking the event as inprogress." + 
                   " Meta-file name: " + this.mMetaFileName + 
                   " Event-file name: " + this.mEventFilePath +
                   " Renaming : " + this.mMetaFileName + 
                   " to " + this.mInprogFileName);

        File input = new File(mConfigObj.mMetaEventDir, this.mMetaFileName);
        // Unlike the later state changes, this rename stays inside the meta-event directory.
        File output = new File(mConfigObj.mMetaEventDir, this.mInprogFileName);
        try {
            boolean retval = input.renameTo(output);
            if (retval != true) {
                ConnectorMessageUtil.logMsg(60003, 6, context, "in progress", this.mMetaFileName, this.mEventFilePath);                
                throw new CWCycloneMarkEventFailException();
            }
        } catch (SecurityException se) {
            ConnectorMessageUtil.logMsg(60001, 6, context, "in progress", this.mMetaFileName, this.mEventFilePath, se.getMessage());
            throw new CWCycloneMarkEventFatalErrorException();
        }
    }

    /**
     * Marks the event for unsubscribed processing.
     *
     * @param   context a <code>String</code>.
     * @exception   CWCycloneMarkEventFailException
     * @exception   CWCycloneMarkEventFatalErrorException
     **/
    public void markUnsubscribed(String context)
    throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {
        String unsubscribedFileName;
        unsubscribedFileName = this.mMetaFileNameNoExt + ".unsubscribed";
        
        JavaConnectorUtil.traceWrite(5, context +  
                   "Marking the event as unsubscribed." + 
                   " Meta-file name: " + this.mMetaFileName + 
                   " Event-file name: " + this.mEventFilePath + 
                   " Renaming : " + this.mInprogFileName + 
                   " to " + unsubscribedFileName);

        File input = new File(mConfigObj.mMetaEventDir, this.mInprogFileName);
        // Moves the file out of the meta-event directory into the archive directory, as archive,
        // markFail and markPartial also do.
        File output = new File(mConfigObj.mArchiveEventDir, unsubscribedFileName);
        try {
            boolean retval = input.renameTo(output);
            if (retval != true) {
                ConnectorMessageUtil.logMsg(60003, 6, context, "unsubscribed", this.mMetaFileName, this.mEventFilePath);                
                throw new CWCycloneMarkEventFailException();
            }
        } catch (SecurityException se) {
            ConnectorMessageUtil.logMsg(60001, 6, context, "unsubscribed", this.mMetaFileName, this.mEventFilePath, se.getMessage());
            throw new CWCycloneMarkEventFatalErrorException();
        }
    }
    
    /**
     * Marks the event for failed processing.
     *
     * @param   context a <code>String</code>.
     * @exception   CWCycloneMarkEventFailException
     * @exception   CWCycloneMarkEventFatalErrorException
     **/
    public void markFail(String context)
    throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {
        String failFileName = this.mMetaFileNameNoExt + ".fail";
        
        JavaConnectorUtil.traceWrite(5, context + 
                   "Marking the event as failed." + 
                   " Meta-file name: " + this.mMetaFileName +
                   " Event-file name: " + this.mEventFilePath +
                   " Renaming : " + this.mInprogFileName +
                   " to " + failFileName);

        File input = new File(mConfigObj.mMetaEventDir, this.mInprogFileName);
        // For id "ord42" this produces "ord42.fail" in the archive directory; the source must be
        // the in-progress file.
        File output = new File(mConfigObj.mArchiveEventDir, failFileName);
        try {
            boolean retval = input.renameTo(output);
            if (retval != true) {
                ConnectorMessageUtil.logMsg(60003, 6, context, "failed", this.mMetaFileName, this.mEventFilePath);                
                throw new CWCycloneMarkEventFailException();
            }
        } catch (SecurityException se) {
            ConnectorMessageUtil.logMsg(60001, 6, context, "failed", this.mMetaFileName, this.mEventFilePath, se.getMessage());
            throw new CWCycloneMarkEventFatalErrorException();
        }
    }
       
    /**
     * Marks the event for partially processed.
     *
     * @param   context a <code>String</code>.
     * @exception   CWCycloneMarkEventFailException
     * @exception   CWCycloneMarkEventFatalErrorException
     **/
    public void markPartial(String context)
    throws CWCycloneMarkEventFailException, CWCycloneMarkEventFatalErrorException {
        String partialFileName = this.mMetaFileNameNoExt + ".partial";
        
        JavaConnectorUtil.traceWrite(5, context + 
                   "Marking the event as partial." + 
                   " Meta-file name: " + this.mMetaFileName +
                   " Event-file name: " + this.mEventFilePath +
                   " Renaming : " + this.mInprogFileName +
                   " to " + partialFileName);

        File input = new File(mConfigObj.mMetaEventDir, this.mInprogFileName);
        File output = new File(mConfigObj.mArchiveEventDir, partialFileName);
        try {
            boolean retval = input.renameTo(output);
            if (retval != true) {
                ConnectorMessageUtil.logMsg(60003, 6, context, "partial", this.mMetaFileName, this.mEventFilePath);                
                throw new CWCycloneMarkEventFailException();
            }
        } catch (SecurityException se) {
            ConnectorMessageUtil.logMsg(60001, 6, context, "partial", this.mMetaFileName, this.mEventFilePath, se.getMessage());
            throw new CWCycloneMarkEventFatalErrorException();
        }
    }
 
    /* Getters */
    public long getEventTime() {
        return this.mEventTime;
    }

    public String getDocPath() {
        // Passes the event file path through getPathString, so null or empty becomes an empty
        // string and each backslash is doubled.
        return getPathString(this.mEventFilePath);
    }
    
    public String getMetaFileName() {
        return this.mMetaFileName;
    }
    
    public String getMetaFileNameNoExt() {
        return this.mMetaFileNameNoExt;
    }
    
    public String getEventFileName() {
        return this.mEventFileName;
    }
    
    public String getEventFilePath() {
        return this.mEventFilePath;
    }

}
