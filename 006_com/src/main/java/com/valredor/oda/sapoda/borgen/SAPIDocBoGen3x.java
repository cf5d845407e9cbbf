package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds business object definitions for an IDoc type from SAP syntax and field metadata. All
 * state is static and the constructor overwrites it, so only one generation may run at a time and
 * every instance shares one repository.
 */
public class SAPIDocBoGen3x {

	public static final String copyrights =
		"Licensed Material - Property of Example "
			+ "Example(R) WebSphere(R) Business Integration Adapters, "
			+ "5724-D17. "
			+ "(C) Copyright Example Corp. 1997, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example "
			+ "Corp.";

	private static String gIDocBoAppInfo = new String();
	private static String gIDocBoName = new String();
	private static String gIDocRel = new String();
	private static Hashtable gSegDefHash = new Hashtable();

	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();

	public static ODKUtility odkUtil = null;

	private static SAPConnectionManager mConnMgr = null;
	private static JCO.Client mClient = null;
	private static IRepository mRepository = null;
	private static IFunctionTemplate mTemplate;
	private static JCO.Function mFunction = null;

	private static java.util.Vector gBoReturnList = null;

	public SAPIDocBoGen3x(SAPConnectionManager connMgr) {
		odkUtil = ODKUtility.getODKUtility();
		mConnMgr = connMgr;
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * Fills busObjList and returns 1; any failure is thrown as an Exception carrying a message.
	 * For Extension, the list gets the extension parent and then one object per later syntax row.
	 * Otherwise it gets the parent wrapper, then the cwdata object, then one object per syntax
	 * row.
	 */
	public static int generateBO(
		String srcObjName,
		String genObjName,
		String srcVer,
		Vector busObjList,
		String verGenOption,
		Hashtable verbNames,
		String useFieldNames)
		throws Exception {
		odkUtil.trace(1, 9000, 4, "generateBO in SAPIDocBoGen3x");

		JCO.Table syntaxTable = null;
		JCO.Table fieldTable = null;

		gBoReturnList = busObjList;

		gIDocBoName = srcObjName;
		gIDocRel = srcVer;

		//                         CWDATA
		//                        /   |   \
		//                      SEG1 SEG2 SEG3
		//                        \         \
		//                      SEG1a        SEG3a

		try {
			mTemplate =
				mRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET");
			if (mTemplate == null) {
				throw new Exception(
					odkUtil.getMsg(
						4200,
						6,
						"EDI_IDOC_SYNTAX_GET",
						"generateBO"));
			}
		} catch (Exception e) {
			throw new Exception(
				odkUtil.getMsg(
					4200,
					6,
					"EDI_IDOC_SYNTAX_GET",
					"generateBO"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);

			mFunction.getImportParameterList().setValue(
				gIDocBoName,
				"DOCTYP");

			mClient = mConnMgr.getClient();
			try {
				mClient.execute(mFunction);
			} finally {
				mConnMgr.releaseClient(mClient);
			}

			syntaxTable =
				mFunction.getTableParameterList().getTable(
					"SYNTAX_TABLE");

			// An empty syntax table stops generation before any segment lookups.
			if (syntaxTable.getNumRows() == 0) {
				throw new Exception(
					odkUtil.getMsg(
						4234,
						6,
						gIDocBoName));
			}

			// The map must exist before any getSegmentDefinition call. syntaxTable keeps its
			// reference even though the lookups replace mFunction.
			gSegDefHash = getSegDefTables(syntaxTable);
			BusObjDef topLevelObj = null;
			// For Extension, syntax row 0 becomes the top level object itself. That is why the
			// child loop starts at 1.
			if (verGenOption.equalsIgnoreCase("Extension") == true) {

				// Get the segment definition of the 1st row in the syntax table
				syntaxTable.setRow(0);
				String tableSeg =
					syntaxTable.getString("SEGTYP");
				String segmentDefinition =
					getSegmentDefinition(gSegDefHash, tableSeg);

				// Get Field info
				fieldTable = getFieldTableInfo(segmentDefinition);
				if (fieldTable.getNumRows() == 0) {
					throw new Exception(
						odkUtil.getMsg(
							4236,
							6,
							tableSeg));
				}

				// Some fields have no description,
				// so check if at least the first field text exists
				fieldTable.setRow(0);
				String fieldText = fieldTable.getString("FIELDTEXT");
				// A missing first field text only sends a message, and attribute names then fall
				// back to field names.
				if (fieldText == null || fieldText.equalsIgnoreCase("")) {
					String msg =
						odkUtil.getMsg(
							4239,
							5,
							tableSeg,
							gIDocBoName);
					odkUtil.sendMsg(msg, 0);
				}

				topLevelObj =
					buildExtensionParent(
						syntaxTable,
						tableSeg,
						segmentDefinition,
						fieldTable,
						genObjName,
						useFieldNames);

				// Add the verbs to the extension parent.
				String taskStr = null;

				// A failed lookup is treated as the function being absent.
				try {
					// Use the /CWLD handler when /CWLD/RFC_LOGON exists in SAP,
					// otherwise the Y_ handler
					if (mRepository.getFunctionTemplate("/CWLD/RFC_LOGON")
						== null) {
						taskStr = "Y_XR_IDOC_HANDLER";
					} else {
						taskStr = "/CWLD/IDOC_HANDLER";
					}
				} catch (Exception e) {
					taskStr = "Y_XR_IDOC_HANDLER";
				}
				// Verb text is ":handler:" followed by the configured name. A verb absent from
				// verbNames is appended as the text null.
				taskStr =
					":" + taskStr + ":";
				topLevelObj.insertVerb(
					"Create",
					taskStr + verbNames.get("Create"));
				topLevelObj.insertVerb(
					"Update",
					taskStr + verbNames.get("Update"));
				topLevelObj.insertVerb(
					"Delete",
					taskStr + verbNames.get("Delete"));
				topLevelObj.insertVerb(
					"Retrieve",
					taskStr + verbNames.get("Retrieve"));
			} else {
				topLevelObj =
					buildTopLevelObject(syntaxTable, genObjName);
				// Adds the wrapper to the list before the cwdata object that line 201 adds.
				createParentWrapper(genObjName, false, "");
			}

			//now add the top level object to the list of return objects
			gBoReturnList.add(topLevelObj);
		} catch (Exception e) {
			// Any failure is reported as message 4000 with the IDoc name, and the original
			// exception type is lost.
			throw new Exception(
				odkUtil.getMsg(4000, 6, gIDocBoName, e.getMessage()));
		}

		try {
			// Traverse through the syntax table and build children
			int rowNum = 0;
			//start with 1 if at least one row has already been created
			// This is the case with Extension
			if (verGenOption.equalsIgnoreCase("Extension") == true) {
				rowNum = 1;
			}
			for (int i = rowNum;
				i < syntaxTable.getNumRows();
				i++) {
				//segment information table
				syntaxTable.setRow(i);
				String tableSeg = syntaxTable.getString("SEGTYP");

				String segmentDefinition =
					getSegmentDefinition(gSegDefHash, tableSeg);

				// Get Field info
				fieldTable = getFieldTableInfo(segmentDefinition);
				if (fieldTable.getNumRows() == 0) {
					throw new Exception(
						odkUtil.getMsg(
							4236,
							6,
							tableSeg));
				}

				// Some fields have no description,
				// so check if at least the first field text exists
				fieldTable.setRow(0);
				String fieldText = fieldTable.getString("FIELDTEXT");
				if (fieldText == null || fieldText.equalsIgnoreCase("")) {
					String msg =
						odkUtil.getMsg(
							4239,
							5,
							tableSeg,
							gIDocBoName);
					odkUtil.sendMsg(msg, 0);
				}
				// The parameter named srcObjName receives verGenOption here. It is only compared
				// with "Extension".
				buildChildObjects(
					syntaxTable,
					tableSeg,
					segmentDefinition,
					fieldTable,
					genObjName,
					verGenOption,
					useFieldNames);

			}
		} catch (CwBogenIOException cwioe) {
			throw new Exception(
				odkUtil.getMsg(
					4228,
					6,
					cwioe.getMessage()));
		} catch (Exception e) {
			//generate a new exception explaining the error to the user
			throw new Exception(
				odkUtil.getMsg(
					4229,
					6,
					e.getMessage()));
		}

		odkUtil.trace(1, 9001, 4, "generateBO in SAPIDocBoGen3x");
		return 1;
	}

	/**
	 * Builds the business object definition for the top level iDoc
	 * Basically creates a bog object this bog has a relationship
	 * to all its immediate children. AttributeName = segmentName,
	 * Cardinality = n when OCCMAX > 1, otherwise 1
	 */
	private static BusObjDef buildTopLevelObject(
		JCO.Table syntaxTable,
		String genObjName)
		throws Exception {
		// Links the cwdata object to every syntax row with a blank PARSEG. At least one such row
		// is needed, because the first attribute is made the key.
		odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

		BusObjDef cwdata = null;

		String childSeg = gIDocBoName.toLowerCase();
		childSeg = genObjName + childSeg;
		childSeg = formatAttr.formatAttributeName(childSeg);
		// ie SAPLOCAL_idoctype_cwdata

		String cwdataAttrName = childSeg + "_cwdata";
		odkUtil.trace(3, 4230, 4, cwdataAttrName);

		cwdata = new BusObjDef(cwdataAttrName);
		cwdata.setAppInfo(gIDocBoName + "_CWDATA");

		// Get each row of the syntax table 
		// PARSEG is empty for the high level segments
		for (int j = 0; j < syntaxTable.getNumRows(); j++) {
			syntaxTable.setRow(j);
			String parSeg =
				syntaxTable.getString("PARSEG").trim();

			// Create attributes for each high level seg
			if (parSeg.equalsIgnoreCase("")) {
				String segment =
					syntaxTable.getString("SEGTYP");
				String segmentDefinition =
					getSegmentDefinition(gSegDefHash, segment);
				String hlevel =
					syntaxTable.getString("HLEVEL");
				long occmin =
					Long
						.parseLong(
							syntaxTable.getString("OCCMIN"));
				long occmax =
					Long
						.parseLong(
							syntaxTable.getString("OCCMAX"));
				String card = "1";
				// An OCCMAX of 0 or 1 gives cardinality 1.
				if (occmax > 1) {
					card = "n";
				}
				// Application text is "HLEVEL,OCCMIN,OCCMAX". Parsing drops leading zeros, so
				// "02", "0000000001", "9999" give "02,1,9999". A blank or non-numeric count throws
				// NumberFormatException.
				String nameSE = hlevel.trim() +
					"," + Long.toString(occmin).trim() + "," + Long.toString(occmax).trim();
				// Create an attribute pointing to each segment
				BusObjAttr attr =
					createChildAttribute(
						childSeg,
						segmentDefinition,
						nameSE,
						card);
				// Mark this attribute as mandatory if required
				String mandatory = syntaxTable.getString("MUSTFL");
				// Only "X" in MUSTFL marks the attribute as required.
				if (mandatory.equalsIgnoreCase("X")) {
					attr.setIsRequiredKey(true);
				} else {
					attr.setIsRequiredKey(false);
				}
				// Insert new attribute into child object
				cwdata.insertAttribute(attr);
			}
		}

		// Mark the first attribute for the top level object
		BusObjAttr tmpAttr = (BusObjAttr)cwdata.getAttributeList().get(0);
		tmpAttr.setIsKey(true);

		// Add the default verbs to the bog object.
		cwdata.addDefaultVerbs(); 

		return cwdata;
	}

	/**
	 * The name is parentSegment_segmentdefinition, passed through formatAttributeName.
	 */
	private static BusObjAttr createChildAttribute(
		String parentSegment,
		String tableSeg,
		String appText,
		String card)
		throws Exception {
		String attrName = parentSegment + "_" + tableSeg.toLowerCase();
		attrName = formatAttr.formatAttributeName(attrName);
		BusObjAttr attr = null;
		try {
			// The third argument names the contained object, as Data_record does in
			// createParentWrapper. Here it is the attribute name itself.
			attr =
				new BusObjAttr(
					attrName,
					0, //type
					attrName,
					false, //key
					false, //required
					false, //container
					appText, //application text
					255, //max length
					"", //default value
					"1.0.0", //version
					card, //cardinality
					"Containment",
					false,
					""); // Migration table name
		} catch (Exception e) {
			//throw the error up
			throw new Exception(
				odkUtil.getMsg(
					4106,
					6,
					attrName,
					"createChildAttribute",
					e.getMessage()));
		}
		return attr;
	}
//-------------------------------------------------------------------------------
	private static BusObjAttr createSimpleAttribute(int dataType, String attrName, int length, String appText)
		throws Exception {

		BusObjAttr attr = null;
		try {
			attr = (new BusObjAttr(attrName, dataType));
			attr.setMaxLength(length); //length
			attr.setAppText( appText);
			
		} catch (Exception e) {
			//throw the error up
			throw new Exception(
				odkUtil.getMsg(
					4106,
					6,
					attrName,
					"createSimpleAttribute",
					e.getMessage()));
		}
		return attr;
	}
	
	
//-------------------------------------------------------------------------------
	//Create a simple application-specific and business object-specific  substructure.
	private static void buildChildObjects(
		JCO.Table syntaxTable,
		String tableSeg,
		String segmentDefinition,
		JCO.Table fieldTable,
		String genObjName,
		String srcObjName,
		String useFieldNames)
		throws Exception {
		// Builds one object per segment. Fields are taken only from rows whose TABNAME matches the
		// definition, and children are the syntax rows whose PARSEG equals tableSeg. AppInfo is
		// the segment type for Extension and the definition name otherwise.
		BusObjDef segObj = null;
		Hashtable attrNameTable = new Hashtable();
		String currAttrName = new String();
		int offset = 0;
		int segLength = 0;

		//make the name of the new object.
		String childName =
			gIDocBoName + "_" + segmentDefinition;
		childName = genObjName + childName.toLowerCase();
		childName = formatAttr.formatAttributeName(childName);
		odkUtil.trace(3, 4230, 4, childName);

		//create the segment object.
		segObj = new BusObjDef(childName);
		if (srcObjName.equalsIgnoreCase("Extension") == true) {
			segObj.setAppInfo(tableSeg);
		} else {
			segObj.setAppInfo(segmentDefinition);
		}

		int rowNo;
		for (rowNo = 0;
			rowNo < fieldTable.getNumRows();
			rowNo++) {
			fieldTable.setRow(rowNo);
			String fieldTableName =
				fieldTable.getString("TABNAME");
			if (fieldTableName.equalsIgnoreCase(segmentDefinition)) {
				String fieldName = fieldTable.getString("FIELDNAME");
				String fieldText;

				// Use the field name when field names are requested
				// or when the field has no description
				if (useFieldNames.equalsIgnoreCase("Yes")) {
					currAttrName =
						formatAttr.formatAttributeName(fieldName);
				} else {
					fieldText = fieldTable.getString("FIELDTEXT");
					if (fieldText != null
						&& !fieldText.equalsIgnoreCase("")) {
						currAttrName =
							formatAttr.formatAttributeName(fieldText);
					} else {
						currAttrName =
							formatAttr.formatAttributeName(fieldName);
						odkUtil.trace(
							5,
							4244,
							1,
							fieldName);
					}
				}
				String aText = "";

				//adding logic for Extensions
				if (srcObjName.equalsIgnoreCase("Extension") == true) {
					// Extension application text is "SEGMENT:FIELD", with no offset.
					aText =
						tableSeg.trim()
							+ ":"
							+ fieldName;
				} else {
					// offset of this field within the segment
					if (rowNo == 0) {
						offset = 0;
					} else {
						// This is the field's byte offset, made by adding the INTLEN of the
						// matched rows before it. Example: INTLEN 6, 10, 3 give "0+F1", "6+F2",
						// "16+F3".
						offset = offset + segLength;
					}
					aText = Integer.toString(offset) + "+" + fieldName;
				}
				// Read after the offset so that the next matched field starts past this one.
				segLength = fieldTable.getInt("INTLEN");

				// Make the attribute name unique if required
				segObj.insertAttribute(
					prepareAttribute(
						currAttrName,
						segLength,
						attrNameTable,
						aText));

			} //if
		}
		// add application text for the ObjectEventId field
		if (srcObjName.equalsIgnoreCase("Extension") == true) {
			// Extension objects expect a field that formats to ObjectEventId.
			currAttrName = "ObjectEventId";
			String appText =
				tableSeg.trim()
					+ ":"
					+ currAttrName;
			BusObjAttr eventIdAttr = segObj.getAttribute(currAttrName);
			eventIdAttr.setAppText(appText);
		}
		// The first field attribute is the key, so it must be inserted before the child links.
		BusObjAttr attrAt0= segObj.getAttribute(0);
		attrAt0.setIsKey(true);

		String cwdataName =
			genObjName + gIDocBoName.toLowerCase();

		// search through syntaxTable for children nodes of this segment
		for (int i = 0;
			i < syntaxTable.getNumRows();
			i++) {
			//set the row to be processed
			syntaxTable.setRow(i);
			
			//if the parent is parseg, this is a valid child
			if (syntaxTable
				.getString("PARSEG")
				.equalsIgnoreCase(tableSeg)) {
				//get the child segment
				String segment =
					syntaxTable.getString("SEGTYP");
				String childSegDefinition =
					getSegmentDefinition(gSegDefHash, segment);
				String hlevel =
					syntaxTable.getString("HLEVEL");
				long occmin =
					Long
						.parseLong(
							syntaxTable.getString("OCCMIN"));
				long occmax =
					Long
						.parseLong(
							syntaxTable.getString("OCCMAX"));
				//if the occmax > 1, card = n.  Otherwise, card = 1.
				String card = "1";
				if (occmax > 1) {
					card = "n";
				}
				String nameSE ="";
				// Extension child links carry empty application text.
				if (srcObjName.equalsIgnoreCase("Extension") == false) {
					nameSE = hlevel.trim() +
					"," + Long.toString(occmin).trim() + "," + Long.toString(occmax).trim();
				}
				//create a new attribute from this data.
				BusObjAttr attr =
					createChildAttribute(
						cwdataName,
						childSegDefinition,
						nameSE,
						card);
				String mandatory = syntaxTable.getString("MUSTFL");
				if (mandatory.equalsIgnoreCase("X")) {
					attr.setIsRequiredKey(true);
				} else {
					attr.setIsRequiredKey(false);
				}
				//insert the attribute into the list
				segObj.insertAttribute(attr);
			}
		}

		//Add default verbs to this object.
		segObj.addDefaultVerbs();

		//now add the segment object to the return list
		gBoReturnList.add(segObj);
	}

	// Builds the top level object for an extension from the first segment
	// and links it to the segments that follow it
	private static BusObjDef buildExtensionParent(
		JCO.Table syntaxTable,
		String tableSeg,
		String segmentDefinition,
		JCO.Table fieldTable,
		String genObjName,
		String useFieldNames)
		throws Exception {

		// Uses the same object name as createParentWrapper; the Extension and wrapper paths never
		// both run. Fields get "SEGMENT:FIELD" text. The object links to rows from 1 whose PARSEG
		// is blank or equals the first segment.
		BusObjDef segObj = null;
		Hashtable attrNameTable = new Hashtable();
		String currAttrName = new String();

		//make the name of the new object.
		String childName =
			gIDocBoName;
		childName = genObjName + childName.toLowerCase();
		childName = formatAttr.formatAttributeName(childName);
		odkUtil.trace(3, 4230, 4, childName);

		//create the segment object.
		segObj = new BusObjDef(childName);
		segObj.setAppInfo(gIDocBoName);

		int rowNo;
		for (rowNo = 0;
			rowNo < fieldTable.getNumRows();
			rowNo++) {
			fieldTable.setRow(rowNo);
			String fieldTableName =
				fieldTable.getString("TABNAME");
			if (fieldTableName
				.equalsIgnoreCase(segmentDefinition)) {
				String fieldName = fieldTable.getString("FIELDNAME");
				String fieldText;
				
				// Use the field name when field names are requested
				// or when the field has no description
				if ( useFieldNames.equalsIgnoreCase( "Yes"))
				{
					currAttrName =	formatAttr.formatAttributeName(fieldName);										
				}	   
				else
				{
					fieldText = fieldTable.getString("FIELDTEXT");
					if ( fieldText != null && !fieldText.equalsIgnoreCase("") )
					{
						currAttrName = formatAttr.formatAttributeName(fieldText);
					}
					else
					{
						currAttrName = formatAttr.formatAttributeName(fieldName);
						odkUtil.trace(5,4244,1,fieldName );
					}
				}				
				

				//adding logic for Extensions
				String aText =
					tableSeg.trim()
						+ ":"
						+ fieldName;

				// Make the attribute name unique if required
				segObj.insertAttribute(
					prepareAttribute(
						currAttrName,
						fieldTable.getInt("INTLEN"),
						attrNameTable,
						aText));
			}
		}
		// add application text for the ObjectEventId field
		currAttrName = "ObjectEventId";
		// Example: segment "SEG1 " gives "SEG1:ObjectEventId".
		String appText =
			tableSeg.trim()
				+ ":"
				+ currAttrName;
		BusObjAttr eventIdAttr = segObj.getAttribute(currAttrName);
		eventIdAttr.setAppText(appText);

		// Mark the first attribute for the top level object
		BusObjAttr tmpAttr = segObj.getAttribute(0);
		tmpAttr.setIsKey(true);

		//at this point we have the table that tells us what children objects
		//have to be created-- lets make them as well.

		String cwdataName =
			genObjName + gIDocBoName.toLowerCase();

		// search through syntaxTable for children nodes of this segment
		// start with 1 as row 0 is the root segment itself.
		for (int i = 1;
			i < syntaxTable.getNumRows();
			i++) {
			//set the row to be processed
			BusObjAttr attr;
			syntaxTable.setRow(i);
			String parSeg =
				syntaxTable.getString("PARSEG");
			//if the parent is parseg, this is a valid child
			if ( (parSeg.equalsIgnoreCase(""))
				|| (parSeg.equalsIgnoreCase(tableSeg))) {
				//get the child segment
				String segment =
					syntaxTable.getString("SEGTYP");
				String childSegDefinition =
					getSegmentDefinition(gSegDefHash, segment);
				String hlevel =
					syntaxTable.getString("HLEVEL");
				long occmin =
					Long
						.parseLong(
							syntaxTable.getString("OCCMIN"));
				long occmax =
					Long
						.parseLong(
							syntaxTable.getString("OCCMAX"));
				//if the occmax > 1, card = n.  Otherwise, card = 1.
				String card = "1";
				if (occmax > 1) {
					card = "n";
				}
				String nameSE = "";
				//create a new attribute from this data.
				attr =
					createChildAttribute(
						cwdataName,
						childSegDefinition,
						nameSE,
						card);
				String mandatory = syntaxTable.getString("MUSTFL");
				if (mandatory.equalsIgnoreCase("X")) {
					attr.setIsRequiredKey(true);
				} else {
					attr.setIsRequiredKey(false);
				}
				//insert the attribute into the list
				segObj.insertAttribute(attr);
			}
		}
		return segObj;
	}

	private static BusObjAttr prepareAttribute(
		String attrName,
		int length,
		Hashtable attrNameTable,
		String appText)
		throws Exception {
		// Registers every returned name so that later duplicates in the same object get a suffix.
		odkUtil.trace(1, 9000, 4, "prepareAttribute");
		Integer occurance = new Integer(0);
		String tmpAttrName = attrName.toLowerCase();

		//check if this attribute name has already been used
		//and if so, tack on a 1, 2, 3... to keep things
		//running smoothly
		if (attrNameTable.containsKey(tmpAttrName)) {
			// Names are counted case-insensitively, and each generated name is registered too.
			// Example: Name, Name, NAME become Name, Name1, NAME2. A later field that formats to
			// Name1 becomes Name11.
			occurance =
				((Integer) attrNameTable.get(tmpAttrName))
					.intValue()
					+ 1;
			attrNameTable.remove(tmpAttrName);
			attrNameTable.put(tmpAttrName, occurance);
			attrName =
				attrName + String.valueOf(occurance.intValue());
		}

		//create the new attribute and put it in the list of attributes
		BusObjAttr attr =
			createSimpleAttribute(
				5,
				attrName,
				length,
				appText);
		attrNameTable.put(attrName.toLowerCase(), new Integer(0));

		return attr;
	}

	/**
	 * Creates the parent wrapper object that is the business object representation
	 * of an IDoc structure and adds it to the return list.
	 * 
	 * Creates a business object with the following attributes : 
	 * 		Dummy_key --  application text "DummyKey", key attribute
	 * 		TransactionId -- application text "ValreDor TID"
	 * 		Control_record
	 * 		Data_record -- idoc data
	 * 
	 * Also sets the verbs of this object.
	 * 
	 */
	private static void createParentWrapper(
		String genObjName,
		boolean mandatory,
		String nameSE)
		throws Exception {
		// Attribute order is Dummy_key (key, length 255), TransactionId (length 24),
		// Control_record and then Data_record. mandatory feeds the container flag of both object
		// attributes.
		odkUtil.trace(1, 9000, 4, "createParentWrapper");

		BusObjDef 		parentBo = null;
		BusObjAttr      simpleAttr = null;
		BusObjAttr      parentAttr = null;
		String 			name =  null;
		String 			attrName = null;
		String 			bogName = null ;
		try
		{
			String appName = gIDocBoName.toUpperCase();
			bogName = genObjName + gIDocBoName.toLowerCase();
			odkUtil.trace(3, 4230, 4, bogName);
			bogName = formatAttr.formatAttributeName(bogName);

			//create the parent object
			parentBo = new BusObjDef(bogName);
			parentBo.setAppInfo(appName);
			attrName = null;
			
		} catch (BusObjInvalidDefException bogidex) {
			//throw the exception back up
			throw new Exception(
				odkUtil.getMsg(
					4105,
					6,
					bogName,
					"createParentWrapper",
					bogidex.getMessage()));

		}
		
		// attrName is set before each step, so the catch message names the attribute being built.
		try
		{	
			// ------------------------------- key attr -----------------
			attrName = "Dummy_key";
			simpleAttr= createSimpleAttribute( 5, 
			attrName, 255/*max length*/, "DummyKey" /*Application Text*/);
			simpleAttr.setIsKey(true);
			parentBo.insertAttribute(  simpleAttr);

			// ------------------------------- TransactionId -----------------
			attrName = "TransactionId";
			simpleAttr = createSimpleAttribute (5, 
				attrName, 24/*Max length*/, "ValreDor TID");
			parentBo.insertAttribute( simpleAttr );
		

			// ------------------------------- Control_record attr -----------------
			name = "sap_idoccontrol";
			attrName = "Control_record";
			parentAttr = new BusObjAttr(
				attrName, //name
				0, //type of attribute
				name.trim(), //internal name
				false, //is key
				false, //is required
				mandatory, //is a container
				"",      
				255,
				"",  //defaultval
				"1.0.0",
				"1",  //cardinality
				"Containment",
				false,
				""); //migration
			parentBo.insertAttribute( parentAttr );

			// ------------------------------- Data_record attr -----------------
			name =  bogName +"_cwdata"; 
			// The internal name must equal the cwdata object name from buildTopLevelObject. Both
			// are formatAttributeName(genObjName + lowercase IDoc type) + "_cwdata".
			attrName = "Data_record";
			parentAttr = new BusObjAttr(
				attrName, //name
				0, //type of attribute
				name, //internal name
				false, //is key
				false, //is required
				mandatory, //is a container
				nameSE,    
				255,
				"", //default value               
				"1.0.0",   
				"1",   // Data_record has only 1 cardinality
				"Containment",
				false,
				"");
			parentBo.insertAttribute( parentAttr );
		}
		catch (Exception e)
		{
			throw new Exception(
				odkUtil.getMsg(
					4106,
					6,
					attrName,
					"createParentWrapper",
					e.getMessage()));
		}

		try
		{
				// ----------------------------verbs-----------------
		name = null;
		attrName = null;

		Vector verbList = new Vector();
		
		String verbText = "sap.sapalemodule.VSapALEBOHandler,MsgType=;MsgCode=;MsgFunction=";

		attrName="Create"; verbList.add( new BusObjVerb( attrName, verbText) )  ;
		attrName="Update"; verbList.add( new BusObjVerb( attrName, verbText) ) ;
		attrName="Delete"; verbList.add( new BusObjVerb( attrName, verbText) ) ;
		attrName="Retrieve"; verbList.add( new BusObjVerb( attrName, verbText) ) ;

		// AleOutboundVerbs lists the four verbs defined above it.
		attrName="AleOutboundVerbs"; verbList.add( new BusObjVerb( attrName, "Create,Update,Delete,Retrieve") ) ;

		parentBo.setVerbList( verbList );

		}
		catch( BusObjInvalidVerbException bogidvex )
			{
				throw new Exception(
					odkUtil.getMsg(
						4107,
						6,
						attrName,
						"createParentWrapper",
						bogidvex.getMessage()));
		}

		try
		{
			gBoReturnList.add(parentBo);
		}
		catch (Exception e) 
		{
					throw new Exception(
						odkUtil.getMsg(
							4102,
							6,
							"createParentWrapper",
							e.getMessage()));
		}	
	}
	
	//  Create hashtable with segment names and corresponding 
	//  definition table names
	private static Hashtable getSegDefTables( JCO.Table syntaxTable ) throws Exception
	{
		// Maps each SEGTYP in the syntax table to its definition name, using one EDISEG read per
		// row. A segment with no matching row is left out of the map.
		Hashtable segHash = new Hashtable();
		String segDefTabName = new String();

		try
		{
			odkUtil.trace(1, 9000, 4, "getSegDefTables");
    	
			for ( int p = 0; p < syntaxTable.getNumRows(); p++ )
			{
				syntaxTable.setRow(p);
				String idocSeg = syntaxTable.getString("SEGTYP");

				try	{
					mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
					if (mTemplate == null) 
					{
						throw new Exception( odkUtil.getMsg( 4200, 6, "RFC_READ_TABLE", "getSegDefTables") );
					}

				} 
				catch (Exception e) 
				{
					throw new Exception( odkUtil.getMsg( 4200, 6, "RFC_READ_TABLE", "getSegDefTables"));
				}
		
				mFunction = new JCO.Function (mTemplate);
				mFunction.getImportParameterList().setValue("EDISEG","QUERY_TABLE");
				JCO.Table option = mFunction.getTableParameterList().getTable("OPTIONS");
				option.appendRow();
				// Builds the RFC_READ_TABLE filter, for example "SEGTYP = 'SEG1'".
				String str = "SEGTYP" + " = '" + idocSeg +"'";
				option.setValue( str, "TEXT");

				mClient = mConnMgr.getClient();
				try
				{
					mClient.execute(mFunction);
				}
				finally
				{
					mConnMgr.releaseClient(mClient);
				}

				JCO.Table tableName = mFunction.getTableParameterList().getTable("FIELDS");
				if(tableName.getNumRows() == 0)
				{
					throw new Exception( odkUtil.getMsg( 4235, 6, gIDocBoName ) );
				}

				// Offsets stay 0 when FIELDS has no SEGNAM or RELEASED entry, and substring(0,0)
				// then yields an empty definition name.
				int off1 = 0 , off2 =0, rel_offset =0, len_offset = 0;
				for( int j = 0; j < tableName.getNumRows() ; j++ )
				{
					tableName.setRow(j);
					if ( tableName.getString("FIELDNAME").equalsIgnoreCase("SEGNAM") )
					{
						// WA is one fixed-width text line. The column runs from OFFSET to
						// OFFSET+LENGTH. Example: OFFSET 10 and LENGTH 30 give substring(10,40).
						off1 = tableName.getInt("OFFSET");
						off2 = off1 + tableName.getInt("LENGTH");
					}
					if ( tableName.getString("FIELDNAME").equalsIgnoreCase("RELEASED") )
					{
						rel_offset = tableName.getInt("OFFSET");
						len_offset = rel_offset + tableName.getInt("LENGTH");
					}
				}

				JCO.Table syntax_info = mFunction.getTableParameterList().getTable("DATA");
				if(syntax_info.getNumRows() == 0)
				{
					throw new Exception( odkUtil.getMsg( 4235, 6, gIDocBoName ) );
				}
				// With a single EDISEG row, that row is used whatever its release.
				if (syntax_info.getNumRows() == 1)
				{
					//get the offset info from the ddif_fieldinfo
					segDefTabName = syntax_info.getString("WA").substring(off1,off2);
					segDefTabName = segDefTabName.trim();
					segHash.put(idocSeg,segDefTabName);
				}
				else if ( syntax_info.getNumRows() > 1 )
				{
					// Picks the segment definition that matches the IDoc release. It assumes the
					// rows come in ascending RELEASED order, and it compares releases as strings.
					// Example: IDoc release "45B" with rows "40B" and "46C". Row 0 is lower, so
					// the loop moves on. At row 1, "45B" < "46C", so it steps back and uses the
					// "40B" row.
					for ( int n=0 ; n< syntax_info.getNumRows() ; n++ )
					{
						syntax_info.setRow(n);
						// Ordering uses the untrimmed text y, while equality uses the trimmed x.
						String seg_rel = syntax_info.getString("WA").substring(rel_offset,len_offset).trim();
						String x = seg_rel.trim();
						String y = seg_rel;
						// segment and idoc release are equal
						if(gIDocRel.compareTo(x)==0)
						{
							segDefTabName = syntax_info.getString("WA").substring(off1,off2);
							segDefTabName = segDefTabName.trim();
							segHash.put(idocSeg,segDefTabName);
							break;
						}
          		
						else if(gIDocRel.compareTo(y)<0)
						{
							// Steps back to the row just before the first release above the
							// IDoc's.
							syntax_info.previousRow();
							segDefTabName = syntax_info.getString("WA").substring(off1,off2);
							segDefTabName = segDefTabName.trim();
							segHash.put(idocSeg,segDefTabName);
							break;
						}
          		
						// no match found, fetch the one with the highest released
						else if(gIDocRel.compareTo(y)>0)
						{
							// The last row returns false from nextRow, so when the IDoc release is
							// above every row, the highest release wins. On other rows nextRow
							// only moves the cursor, and the loop's setRow(n) puts it back.
							if (syntax_info.nextRow() == false)
							{
								segDefTabName = syntax_info.getString("WA").substring(off1,off2);
								segDefTabName = segDefTabName.trim();
								segHash.put(idocSeg,segDefTabName);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			//log and
			odkUtil.trace(0,4229, 6, e.getMessage() );
			throw e;
		}
		
		return segHash;
	}

	/**
	 * An unknown segment returns an empty string rather than throwing.
	 */
	public static String getSegmentDefinition(
		Hashtable _segDefTypeHashTable, String strSegment) throws Exception
	{
		String segment_def = new String();
		try
		{
			if (_segDefTypeHashTable.containsKey( strSegment) )
			{
				segment_def = (String)_segDefTypeHashTable.get(strSegment);
			}
		}
		catch(Exception ex)
		{
			odkUtil.trace(0,4229, 6, ex.getMessage());
			throw ex;
		}
		segment_def = segment_def.trim();
		return segment_def;
	}

	/**
	 * Returns DFIES_TAB for the given table name, and callers reject an empty result. It replaces
	 * the shared mTemplate and mFunction.
	 */
	public static JCO.Table getFieldTableInfo( String segmentDefinition ) throws Exception 
	{
		JCO.Table table = null;
		odkUtil.trace(1, 9000, 4, "getFieldTableInfo");

		try {
			mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
			if (mTemplate == null) 
			{
				throw new Exception( odkUtil.getMsg( 4200, 6, "DDIF_FIELDINFO_GET", "getFieldTableInfo") );
			}
		} 
		catch (Exception e) 
		{
			throw new Exception( odkUtil.getMsg( 4200, 6, "DDIF_FIELDINFO_GET", "getFieldTableInfo") );
		}
    	
		try 
		{
			mFunction = new JCO.Function(mTemplate);
			mFunction.getImportParameterList().setValue(segmentDefinition,"TABNAME");
        
			mClient = mConnMgr.getClient();
			try
			{
				mClient.execute(mFunction);
			}
			finally
			{
				mConnMgr.releaseClient(mClient);
			}

			table = mFunction.getTableParameterList().getTable("DFIES_TAB");
		} 
		catch (Exception e) 
		{
			odkUtil.trace(0, 4229, 6, e.getMessage() );
			throw e;
		}
        
		return table;
	}

}
