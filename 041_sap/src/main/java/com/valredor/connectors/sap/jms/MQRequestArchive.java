/*
 * Writes empty marker files, named by the caller, into an ale/request directory resolved against
 * the process's working directory. The constructor resolves that path once into a static field
 * shared by all instances and adds a trailing separator. createRequestFile then joins the path
 * with the file name.
 */
package com.valredor.connectors.sap.jms;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.io.File;

/**********************************************************************************
*  Class      : MQRequestArchive                                      
*                                                                    
*  Description: This class will create a file in the ale/request
* 				 directory only for those LUW's requests 
* 				which have been executed successfully at back end
*
*  Methods    : 
*				createRequestFile	
*************************************************************************************/
public class MQRequestArchive {
	public static final String copyrights = "Licensed Material - Property of Example Corp Example(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Corp. 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


	/**
	 * Static, so the first constructed instance fixes the path for the rest of the process; later
	 * constructors only re-check the trailing separator.
	 */
	private static String dirPath = null;

	/** Creates a new instance of MQRequestArchive */
	public MQRequestArchive() {
		String fileSep = System.getProperty("file.separator");
		try {
			if (dirPath == null || dirPath.equals("")) {
				dirPath =
						new File(
								"ale" + fileSep + "request")
								.getAbsolutePath();
			}

			// Ensures that dirPath + fileName in createRequestFile names a file inside the
			// directory rather than a sibling name.
			if (!dirPath.endsWith(System.getProperty("file.separator")))
				dirPath += System.getProperty("file.separator");

		} catch (Exception ex) {
			// Failures are only logged, so construction always succeeds.
			SapConnectorUtil.logMessage(26020, 6,
					"initVision", ex.getMessage(), null, null);

		}
	}

	/*****************************************************************************
    *  Method      : createRequestFile                                      
    *                                                                    
    *  Description : creates a file <target qualifier_TID_date>.executed in ale/request             
    *			     
    *  Parameters  : file name        
    *  Return      : None
    ****************************************************************************/ 	
	public void createRequestFile(String fileName) throws Exception {
		SapConnectorUtil.traceMessage(4, 29055, 1, "MQRequestArchive", "createRequestFile", null, null);
		// An existing file is left as it is, so repeated calls with the same qualifier, TID and
		// day do not fail. File.createNewFile does not create missing parent directories, so
		// ale/request must already exist or an IOException propagates.
		File f = new File(dirPath + fileName);
		if (!f.exists())
			f.createNewFile();

		SapConnectorUtil.traceMessage(4, 29056, 1, "MQRequestArchive", "createRequestFile", null, null);
	}

	/****************************************************************************
	 *
	 * Method  : checkAndCreateDirectory()
	 * Purpose : creates the directory if it does not exist
	 *
	 * @param dirName
	 *
	 * @throws Exception
	 *
	 ****************************************************************************/
	private static void checkAndCreateDirectory(String dirName) throws Exception {
		SapConnectorUtil.traceMessage(4, 29055,      1, "VSapALEConnectorAgent","checkAndCreateDirectory", null, null);

		// A null or empty name is rejected before any file system call.
		if (dirName == null || dirName.compareTo("") == 0) {
			throw new Exception("Invalid directory name:" + dirName + "'. " +
					"Specify valid name");
		}

		File dirFile = new File(dirName);
		if (!dirFile.exists()) {

			// mkdirs also creates missing parent directories. If it returns false, the logged text
			// for 26027 becomes the exception message.
			if (!dirFile.mkdirs()) {
				String errMessage = SapConnectorUtil.logMessage
				(26027, 6, dirName, null, null, null);

				throw new Exception(errMessage);
			} else {
				SapConnectorUtil.traceMessage(
						1,
						26078,
						2,
						dirName,
						null,
						null,
						null);
			}
		}

		SapConnectorUtil.traceMessage(4, 29056,      1, "VSapALEConnectorAgent","checkAndCreateDirectory", null, null);
	}

}
