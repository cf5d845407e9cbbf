package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectBase;

import com.valredor.connectors.utils.ConnectorUtil;

import java.util.Hashtable;

/**
 * A class to deal with the wrapper business object.
 * This is the business object used by Jtext collaboration
 * to hold the first child business object, write mode and
 * file name.
 */
public class WrapperBO {

	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";

	/**
	 * getWriteModeFromWrapper returns only the three FILE_WRITE_MODE_ values.
	 */
	public static final int FILE_WRITE_MODE_APPEND = 0;
	public static final int FILE_WRITE_MODE_OVERWRITE = 1;
	public static final int FILE_WRITE_MODE_FAILURE = 2;
	public static final int DCHILD_WRITE_MODE_APPEND = 3;
	public static final int DCHILD_WRITE_MODE_OVERWRITE = 4;
	public static final int DCHILD_WRITE_MODE_FAILURE = 5;
	public static final int WRAPPER_BO = 6;
	public static final int DCHILD = 7;


	/**
	 * This hashtable maintains a mapping between business object names and the
	 * file properties associated with the dynamic file name
	 */
	static Hashtable boFileHash = new Hashtable();

	public WrapperBO() {
		super();
	}
	/**
	 * Return true if the argument has "JtextWrapper" and not "JtextConfig" in its app-specific text
	 * @param bo BusinessObject
	 * @return boolean
	 */
	public static  boolean isWrapperBO(BusinessObject bo) {
		String boTypeName = "";
		try {
			boTypeName = ((BusObjSpec) (Object) ((CxObjectBase) bo).getSpecFor()).getAppText();
		} catch (Exception e) {
		}
		if ((boTypeName.toLowerCase().indexOf("jtextwrapper") > -1) &&
			(boTypeName.toLowerCase().indexOf("jtextconfig") <  0 )) {
			return true;
		}
		return false;
	}
	/**
	 * Get the child business object from the specified wrapper business object
	 * @param wrapper BusinessObject
	 * @return CxCommon.BusinessObject
	 */
	public static BusinessObject extractBOFromWrapper(BusinessObject wrapper) {
		int i = ((CxObjectBase) wrapper).getAttrCount();
		JavaConnectorUtil.traceWrite(4, (ConnectorUtil.NEWLINE) + "\t WrapperBO :: Entering extractBOFromWrapper()");

		for (int j = 0; j < i; j++) {
			try {
			   	CxObjectAttr cxobjectattr = ((CxObjectBase) wrapper).getAttrType(j);
	    		Object attrVal = ((CxObjectBase) wrapper).getAttrValue(j);
	    		if(cxobjectattr.isObjectType() && attrVal != null && attrVal instanceof BusinessObject) {
	    			return (BusinessObject) attrVal;
	    		}
			} 
			catch (Exception e) {
				Workbin2.generateAndLogMsg(109001, 
										   4, 
										   JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							               new String[] { e.toString(), ((CxObjectBase) wrapper).getName(), e.getMessage()});
			}
		}
		// Reached only when no child business object was found.
		JavaConnectorUtil.traceWrite(4, (ConnectorUtil.NEWLINE) + "\t WrapperBO :: Leaving extractBOFromWrapper()");
		return null;
	}
	/**
	 * Get the value of the WrapperBO FileName attribute
	 * @param wrapper BusinessObject
	 * @return String
	 */
	public static String getFileNameFromWrapper(BusinessObject wrapper) {
		String fName = null;
		try {
			Object fileName = ((CxObjectBase)wrapper).getAttrValue("FileName");
				if(fileName != null)
					fName = fileName.toString().trim();
		} 
		catch (Exception e) {}
		return fName;
	}
	/**
	 * Get the value of the WrapperBO FileWriteMode attribute
	 * Convert a string wrapper FileWriteMode to an integer; a non-overwrite
	 * mode becomes failure if the end-business-object-delimiter is EOF.
	 * @param wrapper BusinessObject
	 * @return int
	 */
	public static int getWriteModeFromWrapper(BusinessObject wrapper) {
		try {
			Object writeMode = ((CxObjectBase)wrapper).getAttrValue("FileWriteMode");
			String bo=((CxObjectBase)wrapper).getName();
			String businessObjectEndDelimiter =
					MOManager.getMOConfigValue(bo,MOManager.PROP_END_BO_DELIMITER);					
			if (( writeMode != null) && (writeMode instanceof java.lang.String)) {
				String wMode = (String)writeMode;
				if (wMode.startsWith("o") || wMode.startsWith("O")) return FILE_WRITE_MODE_OVERWRITE;
				if (businessObjectEndDelimiter.compareToIgnoreCase("EOF") == 0)
					return FILE_WRITE_MODE_FAILURE;
			}
		} catch (Exception e) {}
		return FILE_WRITE_MODE_APPEND;
	}
	
	/**
	 * Set the value of the  WrapperBO FileName attribute to 
	 * the value of argument fileName
	 * @param wrapper BusinessObject
	 * @param fileName String
	 */
	public static void setFileNameInWrapper(BusinessObject wrapper, String fileName) {
		if(fileName == null)
			return;
		try {
			if(((CxObjectBase)wrapper).isBlank("FileName") || ((CxObjectBase)wrapper).isIgnore("FileName"))
				((CxObjectBase)wrapper).setAttrValue("FileName", fileName);
		} catch (Exception e) {
			Workbin2.generateAndLogMsg(109002, 
									   5, 
									   JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						               new String[] {fileName, ((CxObjectBase) wrapper).getName(), e.toString()});
											  
			return;
		}
	}

	/**
	 * Synchronized so that the check and the put happen as one step across concurrent add calls.
	 * The first registration for a name wins. A duplicate is logged and returns false, and the
	 * stored BOFile is left unchanged.
	 */
	public static synchronized boolean addWrappedBO(String childBOName, String fileName, int writeMode) {
		boolean retVal = true;
		if(boFileHash.get(childBOName) == null)
			boFileHash.put(childBOName, new BOFile(fileName, writeMode));
		else {
			Workbin2.generateAndLogMsg(109003, 
									   2, 
									   JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
									   new String[] {childBOName});
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Returns null when no BOFile is registered for the name.
	 */
	public static BOFile getBOFileObject(String childBOName) {
		return (BOFile)boFileHash.get(childBOName);
	}

	public static void removeBOFileObject(String childBOName) {
		boFileHash.remove(childBOName);
	}
}
