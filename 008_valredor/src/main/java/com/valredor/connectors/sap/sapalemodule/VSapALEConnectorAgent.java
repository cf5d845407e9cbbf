package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.connectors.sap.sapalemodule.exception.CW_ArchivalFailureException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionImplementationBase;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.io.File;
import java.io.IOException;

/**
 * ALE polling side of the connector. initVision reads PollQuantity and AleEventDir and creates the
 * wip, event and archive folders; each poll then posts up to PollQuantity queued work units.
 */
public class VSapALEConnectorAgent extends VisionImplementationBase{

	private static int mStatus = 0;
	public static final VisionConnectorAgent mConnectorAgent = VisionConnectorAgent.getCWSapConnManager();


	public static final String dirName_Archive = "archive";
	public static final String dirName_Event = "event";
	public static final String dirName_Wip = "wip";

	private static final String propMaxEvent = "PollQuantity";
	private static String sPollQuantity = null;

	private static final String dirPathProp = "AleEventDir";
	private static String dirPath = null;
	private Workbin2 WBin;



	public int initVision() {
		// If the ALE server function is absent, init and poll do nothing and report 0.
		if (!VisionConnectorAgent.aleServerFuncExists())
		{
			return 0;
		}
		//if polling is enabled
		if (((CWConnectorAgent)mConnectorAgent).isAgentCapableOfPolling()){
			try {
				//Get the poll quantity
				sPollQuantity = JavaConnectorUtil.getConfigProp(propMaxEvent);
				if (sPollQuantity == null || sPollQuantity.equals("")) {
					SapConnectorUtil.traceMessage(1, 23032, 5, null,null, null, null);
					//default poll quantity is set to 20.
					sPollQuantity = "20";
				}

				//Get fileroot path
				dirPath = JavaConnectorUtil.getConfigProp(dirPathProp);

				//If no directory name is specified, fileroot dir is set to 'ale' under the working directory
				if (dirPath == null || dirPath.equals("")) {
					// A relative name, so the folder sits under the process working directory.
					dirPath = new File("ale").getAbsolutePath();
				}

				//Create directories wip, event and archive
				try {
					// A trailing separator lets dirPath plus a folder name form a child path.
					// Workbin2 builds its event path the same way.
					if (!dirPath.endsWith(java.lang.System.getProperty("file.separator"))){
						dirPath = dirPath + java.lang.System.getProperty("file.separator");
					}

					//directory named 'wip' under dirPath
					// if directory does not exist,it will create it.
					checkAndCreateDirectory(dirPath + dirName_Wip);

					//event files will be stored in directory named 'event' under dirPath
					// if directory does not exist,it will create it.
					checkAndCreateDirectory(dirPath + dirName_Event);

					//archive will be stored in directory named 'archive' under dirPath
					// if directory does not exist,it will create it.
					checkAndCreateDirectory(dirPath + dirName_Archive);


				}
				catch (Exception Ex) {
					SapConnectorUtil.logMessage(26020, 6, "initVision", Ex.getMessage(), null, null);
					return -2;
				}

				// create archiver
				Archiver.createArchiver(true);

				// create workbin
				Workbin2.createWorkbin();
				WBin = Workbin2.getWorkbin();

				//create file parser
				try {
					FileParser.createFileParser();
				} catch (CW_ArchivalFailureException e) {
					return -2;
				}

			} catch (Exception e) {
				SapConnectorUtil.logMessage(26020, 6, "VSapALEConnectorAgent.initVision", e.getMessage(),null, null);
				return -2;
			}
		}
		return 0;
	}


	public int pollforEventsVision() {
		if (!VisionConnectorAgent.aleServerFuncExists())
		{
			return 0;
		}
		int mStatus = 0;

		SapConnectorUtil.traceMessage(4, 26068, 5, null, null, null, null);
		//update and send work unit to the Integration Component
		try {
			WBin.updateFileList();

			sendWorkUnittoICS();

		} catch(Exception e) {
			SapConnectorUtil.logMessage(26020, 6, "VSapALEConnectorAgent.pollForEventsVision", e.getMessage(), null, null);
			mStatus = -2;
		}
		if (mStatus == 0) SapConnectorUtil.traceMessage(4, 26069, 5, null, null, null, null);
		return mStatus;
	}

	public int terminateVision() {
		return 0;
	}

	// posts up to pollquantity number of WorkUnits
	private void sendWorkUnittoICS() throws IOException {
		int poststatus = 0;
		// A non-numeric PollQuantity throws NumberFormatException here, and pollforEventsVision
		// turns that into -2.
		int iPollQty = Integer.valueOf(sPollQuantity).intValue();

		SapConnectorUtil.traceMessage(4, 26070, 5, null, null, null, null);

		//for each file
		for(int i =0; i < Workbin2.fileList.size(); i++)
		{
			File file = (File)Workbin2.fileList.get(i);
			String fileName = file.getAbsolutePath();

			// Drops files the parser marked damaged. The i-- re-checks the element that shifted
			// into slot i.
			if(FileParser.damagedFileList.contains(fileName)){
				Workbin2.fileList.remove(i);
				i--;
			}
		}
		// At most iPollQty units per poll; with the default of 20, the 21st waits for the next
		// poll.
		while ((Workbin2.fileList.size() > 0) && (poststatus < iPollQty)) {

			EventRecovery evRec = new EventRecovery();

			//Get formatted workunit
			Workunit curWorkUnit = WBin.getFormattedWorkUnit();

			// A null unit neither counts nor removes anything; the loop stops and the remaining
			// files wait for the next poll.
			if (curWorkUnit == null) {
				break;
			}
			if (curWorkUnit != null) {
				//post to ICS
				if (curWorkUnit.source != null) {
					// A unit with a null source is still removed and counted, but never posted.
					postToICS(curWorkUnit, evRec.getLatestBOSeq(curWorkUnit.source));
				}
				// getFormattedWorkUnit only peeks, so the unit leaves the queue only after the
				// post attempt.
				Workbin2.removeWorkUnitfromList();
				poststatus++;
			}
		}

		SapConnectorUtil.traceMessage(4, 26071, 5, null, null, null, null);

	}

	//Post the work unit to ICS and hand it to the archiver
	public int postToICS(Workunit curWorkUnit, int latestBOSeq) throws IOException {

		int poststatus = 0;
		Archiver archiver = Archiver.getArchiver();

		SapConnectorUtil.traceMessage(4, 26072, 5, null, null, null, null);

		// Only units newer than the latest recorded sequence for their source are posted. With
		// latest 5, seq 5 is skipped and seq 6 is posted; a skipped unit returns 0.
		if (curWorkUnit.seq > latestBOSeq) {
			if (curWorkUnit.bo != null) {
				if(curWorkUnit.status == Workunit.STATUS_FORMATTED_SUCCESS){
					BusinessObjectInterface bo = curWorkUnit.bo;
					if (JavaConnectorUtil.isTraceEnabled(5)) SapConnectorUtil.traceMessage(5, 26073, 5, bo.dump(),null, null, null);

					boolean isSubscribed = ((ConnectorBase)mConnectorAgent).isSubscribed(bo.getName(), bo.getVerb());
					//post business object to ICS
					if (isSubscribed) {
						poststatus = ((ConnectorBase)mConnectorAgent).gotApplEvent(bo);
						String statusStr = (poststatus == 0) ? "SUCCESS" : "FAILED";
						SapConnectorUtil.traceMessage(1, 26074, 5, bo.getName(), String.valueOf(curWorkUnit.seq), statusStr, null);

						//set the status
						if (poststatus == -1){
							curWorkUnit.status = Workunit.STATUS_FAIL_FORMATTER;
						}
						else {
							curWorkUnit.status = Workunit.STATUS_SUCCESS;
						}
					} else {
						//if business object is not subscribed
						SapConnectorUtil.logMessage(26029, 6, bo.getName(), bo.getVerb(), null, null);
						curWorkUnit.status = Workunit.STATUS_FAIL_SUBSCRIPTION;
					}

					//notify the archiver
					boolean bresult = archiver.archiveWorkUnit(curWorkUnit);
					if(bresult == false){
						return -1;
					}
				}
			}
		}

		SapConnectorUtil.traceMessage(4, 26075, 5, null, null, null, null);

		return poststatus;
	}

	// checks to see whether the directory specified exists
	private static void checkAndCreateDirectory(String mDirPath) throws Exception {
		if (mDirPath == null || mDirPath.compareTo("") == 0) {
			throw new Exception("Invalid directory name:" + mDirPath + "'. Specify valid name");
		}
		File workingDir = new File(mDirPath);
		// An existing path is accepted even if it is not a directory.
		if (!workingDir.exists()) {
			if (!workingDir.mkdirs()){
				String errMsg = SapConnectorUtil.logMessage(26027,6,mDirPath,null, null, null);
				throw new Exception (errMsg);
			}
			else{
				SapConnectorUtil.traceMessage(1,26078,5,mDirPath, null, null, null);
			}
		}
	}

	public static String getPollQuantity() {
		return sPollQuantity;
	}

	public static String getDirPath() {
		return dirPath;
	}
}
