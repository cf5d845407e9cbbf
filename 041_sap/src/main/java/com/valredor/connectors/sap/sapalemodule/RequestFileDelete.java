package com.valredor.connectors.sap.sapalemodule;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A background thread, started from the constructor, that keeps deleting files in the request
 * directory whose name date is older than ArchiveDays until terminate is called.
 */
public class RequestFileDelete implements Runnable {

    public static final String copyrights = "Licensed Material - Property of IBM "
            + "IBM(R) WebSphere(R) Business Integration Adapters, "
            + "5724-D17. "
            + "(C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved. "
            + "US Government Users Restricted Rights - Use, duplication or "
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private Thread thread; // used to run RequestFileDelete
    private static String archiveTime;
    private int fileCnt = 0;
    private static volatile boolean keepRunning = true;

    public RequestFileDelete() {
        // keepRunning is static, so this re-arms the loop for a new instance after an earlier
        // terminate, and terminate stops every instance.
        keepRunning = true;
        thread = new Thread(this, "VSapALEConnectorAgent-RequestFileDelete");
        thread.start();
    }
    
    public static void terminate() {
        SapConnectorUtil.traceMessage(4, 29055, 1, "RequestFileDelete","terminate", null, null);
        SapConnectorUtil.traceMessage(4, 26060, 2, null, null, null, null);
        // The loop sees this only when its current sleep ends, up to 1,000,000 ms later.
        keepRunning = false;
        SapConnectorUtil.traceMessage(4, 29056, 1, "RequestFileDelete","terminate", null, null);
    }

    /** <b>deleteFile</b> method deletes request files that are older than the time period 
     *  specified to retain the files in the request directory.
     *  
     * @throws Exception
     */
    public void deleteFile() throws Exception{
        SapConnectorUtil.traceMessage(5, 29055, 1, "RequestFileDelete","deleteFile()", null, null);
        /*
         * First filter the event age based on the event record time and the duration available
         * if it is more than delete the file
         */
        File fArchiveFile = null;
        
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String fileName = VSapALEConnectorAgent.getRequestDirPath() + "request";
        File requestFile = new File(fileName);
        
        if(requestFile.exists()){
            File[] fileList = requestFile.listFiles();
            fileCnt = fileList.length;
            StringBuffer sb = null;
            
            String todaysDate = df.format(new Date()); // get todays date
            Calendar ca = Calendar.getInstance();
            // archiveTime is set in run and must be numeric, or new Integer throws. The day may
            // drop to zero or below, and the lenient Calendar rolls back into earlier months. For
            // example, 20040305 minus 7 days sets day -2, which gives 20040227.
            ca.set(new Integer(todaysDate.substring(0, 4)).intValue(), // YEAR
                    new Integer(todaysDate.substring(4, 6)).intValue() - 1, // MONTH (zero based)
                    new Integer(todaysDate.substring(6)).intValue() - new Integer(archiveTime).intValue()); // DAY
            
            for(int i = 0; i < fileCnt; i++){
                fArchiveFile = fileList[i];
                String fileExt = fArchiveFile.getName();
                // The date is the text between the last "_" and the first ".", so "x_20040301.txt"
                // gives "20040301". A name without a "." before which the last "_" falls is
                // skipped.
                if (fileExt.indexOf('.') < 0 || fileExt.lastIndexOf("_") + 1 > fileExt.indexOf('.')) {
                    continue;
                }
                String temp = fileExt.substring(fileExt.lastIndexOf("_")+1, fileExt.indexOf('.'));	// get the date portion in the filename
                
                sb = new StringBuffer();
                sb.append(new Integer(ca.get(Calendar.YEAR)).toString());
                sb.append(twoDigits(ca.get(Calendar.MONTH) + 1));
                sb.append(twoDigits(ca.get(Calendar.DATE)));
                String calendarDate = sb.toString();
                // A string compare works because both sides are fixed-width yyyyMMdd. Only files
                // strictly older than the cutoff are deleted.
                int result = calendarDate.compareTo(temp);
                if(result > 0){
                    // A failed delete is logged and the loop goes on to the next file.
                    if(!fArchiveFile.delete()){
                        SapConnectorUtil.logMessage(28074, 4, fArchiveFile.getAbsolutePath(), null, null, null);
                    }
                }
            }
        }
        SapConnectorUtil.traceMessage(5, 29056, 1, "RequestFileDelete","deleteFile()", null, null);
    }
    
    /** <b>run</b> method is invoked when this thread is started. This runs until 
     *  the connector is killed. 
     */
    
    public synchronized void run() {
        SapConnectorUtil.traceMessage(5, 29055, 1, "RequestFileDelete","run()", null, null);
        
        // This is read once per thread start. It defaults to 7 days when missing or empty.
        archiveTime = SapConnectorUtil.getConfigProp("ArchiveDays");
        if(archiveTime == null || archiveTime.equals("")){
            archiveTime = "7";
        }
        
        SapConnectorUtil.traceMessage(3, 28073, 2, "RequestFileDelete","run()", null, null);
        
        String requestDirPath = VSapALEConnectorAgent.getRequestDirPath() + "request";
        
        File requestFile = new File(requestDirPath);
        
        int errCount = 0;
        
        if (keepRunning == false) { // check whether connector has shutdown
            return;
        }

        while (keepRunning) {
           if(requestFile.exists()){
                if(requestFile.listFiles().length > 0){
                    try {
                        deleteFile();
                    } catch (Exception e) {
                        SapConnectorUtil.logMessage(29056, 6, "RequestFileDelete:deleteFile()", e.getLocalizedMessage(), null, null);
                    }
                }
            }
            try {
                // 1,000,000 ms is about 16.7 minutes. An interrupt is swallowed, and the loop then
                // rechecks keepRunning.
                thread.sleep(1000000);  // Sleeping time is kept high as this thread purpose in deleting requests file only 
            } catch (Exception e) {
            }
        }
        SapConnectorUtil.traceMessage(5, 29056, 1, "RequestFileDelete","run()", null, null);
    }

    /** <b>twoDigits</b> method pads a single-digit value with a leading zero.
     *  
     * @param - int theValue
     * @returns - String
     */
    
    public String twoDigits(int theValue) {
        String zero = null;

        // Values 1 to 9 get a leading zero, for example 3 becomes "03". Any other value, such as
        // 12, is returned unpadded.
        switch (theValue) {
        case 1:
            zero = "0";
            break;
        case 2:
            zero = "0";
            break;
        case 3:
            zero = "0";
            break;
        case 4:
            zero = "0";
            break;
        case 5:
            zero = "0";
            break;
        case 6:
            zero = "0";
            break;
        case 7:
            zero = "0";
            break;
        case 8:
            zero = "0";
            break;
        case 9:
            zero = "0";
            break;
        default:
            zero = "";
            break;
        }
        String str = (new Integer(theValue)).toString();
        return zero.concat(str);
    }
}
