package com.valredor.connectors.sap.sapalemodule;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Singleton holding the event file list and a bounded work unit queue. Producers block in
 * updateWorkUnitList; the poller peeks with getFormattedWorkUnit and removes with
 * removeWorkUnitfromList.
 */
public class Workbin2{

	static Hashtable fileTable = new Hashtable();

	private static Workbin2 workbin2 = null;

	public static ArrayList fileList;
	protected static ArrayList workUnitList;

	protected FileParser fParser;

	private static int pollQuantity;
	private static Hashtable boCountList;
	private static final String propPollEvent = "PollQuantity";
	private static final String propEventPath = "AleEventDir";
	private static String eveDir = null;
	private static final String eveExt = "dat";

	// create the single instance of this class
	// this method should be called just once
	public static void createWorkbin() {
		if (workbin2 == null) {
			workbin2 = new Workbin2();

			// Needs initVision to have set dirPath with its trailing separator, or the event path
			// is wrong.
			eveDir = VSapALEConnectorAgent.getDirPath() + "event" + System.getProperty("file.separator");
			pollQuantity = Integer.valueOf(VSapALEConnectorAgent.getPollQuantity()).intValue();

			workUnitList = new ArrayList(pollQuantity);
			fileList = new ArrayList();
			boCountList = new Hashtable();
		}
	}

	public static Workbin2 getWorkbin() {
		return workbin2;
	}

	/**
	 * addFile Adds a FileRecord to the FileTable
	 * in the workbin
	 */
	public static void addFile(String spfl, Workunit wu) {
		// The first record for a file name wins; later adds are ignored. The check runs outside
		// the lock.
		if (fileTable.get(spfl) == null) {
			FileRecord fRec = new FileRecord();
			fRec.fileName = spfl;
			fRec.workunit = wu;

			synchronized (fileTable) {
				fileTable.put(spfl, fRec);
				// Wakes one thread waiting on fileTable.
				fileTable.notify();
			}
		}
	}

	public boolean isFileinTable(String fileName){
		boolean ret = false;
		if (fileTable.get(fileName) != null) ret = true;
		return (ret);
	}

	public Object getFileRecord(String fileName){
		return (fileTable.get(fileName));
	}

	/**
	 * Add WorkUnit to the workunitList
	 */
	public void updateWorkUnitList(Workunit workUnit) {

		synchronized (workUnitList) {

			// Blocks while the list holds more than pollQuantity entries.
			while (workUnitList.size() > pollQuantity) {
				try {
					// On interrupt the status is restored and the call returns without adding.
					workUnitList.wait();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					return;
				}
			}

			//then add the entry to workunit list
			SapConnectorUtil.traceMessage(3,
					26062, 5,
					null, null, null, null);
			workUnitList.add(workUnit);
			// Consumers are woken only on the empty-to-one transition.
			if (workUnitList.size() == 1)
				workUnitList.notifyAll();
		}
	}

	/**
	 * Reads all the event files into the internal fileList.
	 */
	public synchronized void updateFileList() {
		SapConnectorUtil.traceMessage(3,
				26063, 5,
				null, null, null, null);

		File eveFolder = new File(eveDir);
		String[] fileArray = null;
		int totalFiles = 0;

		// eveExt is the constant "dat", so this branch always runs.
		if (eveExt != null && eveExt.compareTo("") != 0) {

			//first get all the event files under event folder
			if (!((new File(eveDir)).isDirectory()) || !((new File(eveDir)).canRead())) {
				return;
			}

			SapConnectorUtil.traceMessage(3,
					26064, 5,
					eveDir, null, null, null);
			fileArray =
				eveFolder.list(
						ConnectorUtil.createFileNameFilter(eveExt));

			//now store the event files to fileList
			if (fileArray != null) {
				totalFiles = fileArray.length;

				for (int i = 0; i < totalFiles; i++) {
					File currentFile =
						new File(
								eveDir + File.separator + fileArray[i]);
					// Files already listed or marked damaged by the parser are not added again.
					if (!fileList.contains(currentFile) && !FileParser.damagedFileList.contains(currentFile.getAbsolutePath())) {
						if (currentFile.isFile() && currentFile.canWrite() && currentFile.canRead()) {

							SapConnectorUtil.traceMessage(3,
									26065, 5,
									currentFile.getAbsolutePath(), null, null, null);
							fileList.add(currentFile);
						}
					}
				}
			}
		}
		else{
			// eveExt == null; name of event file will look like {root}/event/XCWGRPLE
			getFileListWithoutExt(eveDir);  
		}

	}

	/**
	 * Get the file at the given index from the fileList
	 */
	public File getFileFromList(int index) {
		if (fileList.size() > 0 && index < fileList.size()) {
			return (File) fileList.get(index);

		}
		return null;
	}


	/**
	 *
	 * This method clears the File List when the given file is the last one in it
	 */
	public void removeFileFromList(String filepath) {
		// Clears only when the given path is the last entry. FileParser.fileIndex is reset with it
		// so the index matches the empty list.
		if ((fileList.size() > 0) && ((File)fileList.get(fileList.size() - 1)).getAbsolutePath().compareTo(filepath) == 0) {
			SapConnectorUtil.traceMessage(4,
					26066, 5,
					null, null, null,null);

			// Clear the file list
			fileList.clear();
			FileParser.fileIndex = 0;
		}

	}

	/**
	 * This method is called to get the next formatted workunit from the Workbin
	 * @return The workunit
	 */
	public Workunit getFormattedWorkUnit() {
		synchronized (workUnitList) {
			Workunit workUnit = null;

			if (workUnitList.size() > 0) {
				//Dont remove the workunit till postICS
				workUnit = (Workunit)workUnitList.get(0);
				// Wakes producers blocked on a full list.
				workUnitList.notifyAll();		
			}
			return workUnit;
		}
	}

	/**
	 * This method removes the first workunit from
	 * the Workbin's worklist
	 */
	public static void removeWorkUnitfromList() {
		synchronized (workUnitList) {

			SapConnectorUtil.traceMessage(4,
					26067,5,
					null, null, null,null);

			//remove the work unit
			workUnitList.remove(0);
			workUnitList.notifyAll();		
		}
	}

	public static void UpdateTotalBOCnt(String boName, String verb) {

		// The count is computed once per BO name and kept until removeBOCount.
		if (!boCountList.containsKey(boName)) {
			Integer totalBOs = new Integer(FileParser.getTotalBos(boName, verb));
			boCountList.put(boName, totalBOs);
		}

	}

	public static int getTotalBoCnt(String boName) {

		int BOCnt = 0;
		if (boCountList.get(boName) != null) {
			BOCnt = ((Integer)boCountList.get(boName)).intValue();
		}
		return BOCnt;
	}

	/**
	 * for debugging purposes
	 */
	public static void debug_createWorkbin(int capacity) {
		if (workbin2 == null) {
			workbin2 = new Workbin2();
			workUnitList = new ArrayList(capacity);
			fileList = new ArrayList();
		}
	}

	/**
	 * For debugging purposes
	 */
	public static void debug_addFile(String spfl, Workunit[] wu) {
		if (fileTable.get(spfl) == null) {
			FileRecord fRec = new FileRecord();
			fRec.fileName = spfl;
			fRec.workunits = wu;
			synchronized (fileTable) {
				fileTable.put(spfl, fRec);
				fileTable.notify();
			}
		}
	}

	/**
	 * This method adds all the files in a directory without any extension to the fileList.
	 */
	private void getFileListWithoutExt(String resourceName) {
		String[] fileArray = null;
		int totalFiles = 0;

		File workingDir = new File(resourceName);
		fileArray = workingDir.list(ConnectorUtil.createFileNameFilter(null));

		//now store the event files to fileList
		if (fileArray == null || fileArray.length <= 0) {
			return ;
		}
		totalFiles = fileArray.length;

		for (int i = 0; i < totalFiles; i++) {
			File currentFile = new File(resourceName + File.separator + fileArray[i]);

			// The dot search covers the whole absolute path, so a dot in any parent folder name
			// excludes every file.
			int ind = currentFile.getAbsolutePath().indexOf(".");
			if (!fileList.contains(currentFile) && ind < 0 && !FileParser.damagedFileList.contains(currentFile.getAbsolutePath())) {
				if (currentFile.isFile() && currentFile.canWrite() && currentFile.canRead()) {

					SapConnectorUtil.traceMessage(5,
							26065, 5,
							currentFile.getAbsolutePath(), null, null, null);
					fileList.add(currentFile);
				}
			}
		}
	}

	public static void removeBOCount(String boName){
		boCountList.remove(boName);
	}
}
