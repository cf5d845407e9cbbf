/*
 * Builds business object definitions for one SAP IDoc type by calling remote function modules
 * through JCo. generateBO reads the IDoc syntax table, which has one row per segment, and
 * getSegDefTables maps each segment type to its segment definition for the requested release. It
 * then reads each definition's fields through getFieldTableInfo, builds a parent object and one
 * object per segment, and appends them all to the caller's Vector. All state is static, so the
 * constructor must run before generateBO, and generateBO's doc type, release and return list are
 * shared by every helper and by any concurrent call. Each remote call borrows a client from the
 * connection manager and releases it in a finally block.
 */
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

public class SAPIDocBoGen3x
{
	
    public static final String copyrights = "Licensed Material - Property of Example Corp " +
    										 "Example(R) Business Integration Adapters, 5724-D17. " +
    										 "(C) Copyright Example Corp. 1997, 2002 - All Rights Reserved. " +
    										 "US Government Users Restricted Rights - Use, duplication or disclosure " +
    										 "restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private static String				gIDocBoAppInfo = new String();
	private static String				gIDocBoName = new String();
	private static String				gIDocRel = new String();
	/**
	 * Maps segment type (SEGTYP) to segment definition name; getSegDefTables rebuilds it on every
	 * generateBO call.
	 */
	private static Hashtable			gSegDefHash = new Hashtable();
	private static SAPFormatAttribute	formatAttr = new SAPFormatAttribute();
	public static ODKUtility			odkUtil = null;

	private static SAPConnectionManager	mConnMgr = null;
	private static JCO.Client			mClient = null;
	private static IRepository			mRepository = null;
	/**
	 * Every helper that calls a function module reassigns mTemplate and mFunction, so both only
	 * hold the most recent call.
	 */
	private static IFunctionTemplate	mTemplate;
	private static JCO.Function			mFunction = null;
	
	/**
	 * The caller's Vector; createParentWrapper and buildChildObjects append to it directly, and
	 * generateBO appends the parent object.
	 */
	private static Vector 				gBoReturnList = null;

	/**
	 * Must be called before the static generateBO, because this is where odkUtil, mConnMgr and
	 * mRepository are set.
	 */
	public SAPIDocBoGen3x(SAPConnectionManager aConnMgr)
	{
		odkUtil = ODKUtility.getODKUtility();
		mConnMgr = aConnMgr;
		mRepository = mConnMgr.getRepository();
	}


	/**
	 * Returns 1 on success and otherwise throws an Exception carrying a formatted message.
	 * lookupType "Extension" (any case) builds a parent with handler verbs from the first segment.
	 * Any other value builds a wrapper plus a "_cwdata" object from the root segments. In
	 * extension mode, verbNames should hold Create, Update, Delete and Retrieve, because a missing
	 * key is appended as the text "null".
	 */
	public static int generateBO(    String      aDocType,
									 String      aBoNamePrefix,
									 String      aRelNum,
									 Vector      aBoReturnList,
									 String 	 lookupType, Hashtable verbNames)
	 throws Exception
	{
		odkUtil.trace(1, 9000, 4, "generateBO in SAPIDocBoGen3x");

		Object		readData = null;
		Object 		returnData = null;
		Object 		dataRow = null;
		Object 		dataRecord = null;

		gBoReturnList = aBoReturnList;
		gIDocBoName = aDocType;
		gIDocRel = aRelNum;
		
		try
		{
			// A null template and a lookup exception both end in the same message 4200.
			mTemplate = mRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET");
			if ( mTemplate == null )
				throw new Exception(odkUtil.getMsg(4200, 6, "EDI_IDOC_SYNTAX_GET", "generateBO"));
		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4200, 6, "EDI_IDOC_SYNTAX_GET", "generateBO"));
		}

		
		JCO.Table	syntaxTable;
		try
		{
			mFunction	 = new JCO.Function( (IFunctionTemplate)mTemplate );
			JCO.ParameterList inputParams = mFunction.getImportParameterList();
			inputParams.setValue( gIDocBoName, "DOCTYP" );

			
			// The finally block hands the client back even when execute throws, so failures don't
			// hold connections.
			mClient = mConnMgr.getClient();
			try {
				mClient.execute( mFunction );
			} finally {
				mConnMgr.releaseClient(mClient);
			}

			JCO.ParameterList tableParams = mFunction.getTableParameterList();
			syntaxTable = tableParams.getTable("SYNTAX_TABLE");
		
			// An IDoc type with no segment rows is rejected before any object is built.
			if (syntaxTable.getNumRows() == 0)
				throw (new Exception(odkUtil.getMsg(4234, 6, gIDocBoName)));
			
			// Makes one RFC_READ_TABLE call per syntax row, so this step grows with the number of
			// segments.
			gSegDefHash = getSegDefTables(syntaxTable);
			
			BusObjDef	bodef = null;

			// In extension mode, syntax row 0 is the parent segment; its fields become the parent
			// object's attributes, and the child loop below skips that row.
			if (lookupType.equalsIgnoreCase("Extension")) {
				// in this case we need to create the verbs so
				// each use that parent!
				
				syntaxTable.setRow(0);
				String parentSegname = syntaxTable.getString("SEGTYP");
				String parentSegdef = getSegmentDefinition(gSegDefHash, parentSegname);
				Object parentFieldTable = getFieldTableInfo(parentSegdef);
				// A segment with no field info is an error here, while an empty description on its
				// first field only sends a warning message.
				if (((JCO.Table)parentFieldTable).getNumRows() == 0) 
					throw (new Exception(odkUtil.getMsg(4236, 6, parentSegname)));				
				((JCO.Table)parentFieldTable).setRow(0);
				String pDescription = ((JCO.Table)parentFieldTable).getString("FIELDTEXT");
				
				if (pDescription == null || pDescription.equalsIgnoreCase("")) {
					String msg = odkUtil.getMsg(4239, 64, parentSegname, gIDocBoName);
					odkUtil.sendMsg(msg, 0L);	
				}
				
				bodef = (BusObjDef)buildExtensionParent(syntaxTable, parentSegname, parentSegdef, (JCO.Table)parentFieldTable, aBoNamePrefix);
				String handlerObjName = null;
				try {
					// does function /CWLD/RFC_LOGON exist?
					// if yes, the use /CWLD/IDOC_HANDLER; else use legacy Y_XR_IDOC_HANDLER
					String functionname = "/CWLD/RFC_LOGON";
					// The handler is the /CWLD one only if /CWLD/RFC_LOGON is found; a null
					// template or any lookup exception selects the legacy handler.
					if ( mRepository.getFunctionTemplate(functionname) == null )
						handlerObjName = "Y_XR_IDOC_HANDLER";
					else {
						handlerObjName = "/CWLD/IDOC_HANDLER";
					}
				} catch (Exception e)
				{
					handlerObjName = "Y_XR_IDOC_HANDLER";
				}
				// Builds ":Y_XR_IDOC_HANDLER:" or ":/CWLD/IDOC_HANDLER:"; each verb's text is that
				// prefix plus the value in verbNames, e.g. ":Y_XR_IDOC_HANDLER:" followed by the
				// Create entry.
				String handlerName = new StringBuffer().append(":").append(handlerObjName).append(":").toString();
				
				bodef.insertVerb("Create", new StringBuffer().append(handlerName).append(verbNames.get("Create")).toString());
				bodef.insertVerb("Update", new StringBuffer().append(handlerName).append(verbNames.get("Update")).toString());
				bodef.insertVerb("Delete", new StringBuffer().append(handlerName).append(verbNames.get("Delete")).toString());
				bodef.insertVerb("Retrieve", new StringBuffer().append(handlerName).append(verbNames.get("Retrieve")).toString());
			} else {
				// in this case we need to create the top level object
				bodef = buildTopLevelObject(syntaxTable, aBoNamePrefix);
				// create the top level object wrapper if this is the top level
				// wrapper
				SAPIDocBoGen3x.createParentWrapper( aBoNamePrefix, false, "" );
			}
				
			// In normal mode, createParentWrapper has already appended the wrapper, so the list
			// order is wrapper, "_cwdata" object, then segment objects. In extension mode it is
			// the parent, then segments.
			gBoReturnList.add(bodef);

		}
		catch (Exception e)
		{
			// Every failure in this block, including the empty-syntax message, is wrapped again as
			// message 4000 with the doc type.
			throw new Exception(odkUtil.getMsg(4000, 6, gIDocBoName, e.getMessage()));		
		}
				

		try
		{
			// Starting at 1 in extension mode avoids a second object for the parent segment, which
			// already became the parent.
			int startIndex = 0;
			if (lookupType.equalsIgnoreCase("Extension")) {
				startIndex = 1;
			}
			// Each syntax row, in table order, produces exactly one segment object through
			// buildChildObjects.
			for ( int j=startIndex; j < syntaxTable.getNumRows(); j++)
			{
				syntaxTable.setRow(j);
				String appText = syntaxTable.getString("SEGTYP");
				String segmentDefinition = getSegmentDefinition(gSegDefHash, appText);
				JCO.Table attributeTable = getFieldTableInfo(segmentDefinition);
				if (attributeTable.getNumRows() == 0) 
					throw (new Exception(odkUtil.getMsg(4236, 6, appText)));
				attributeTable.setRow(0);
				String description = attributeTable.getString("FIELDTEXT");
				
				if (description == null || description.equalsIgnoreCase("")) {
					String msg = odkUtil.getMsg(4239, 64, appText, gIDocBoName);
					odkUtil.sendMsg(msg, 0L);	
				}
				
				buildChildObjects(syntaxTable, appText, segmentDefinition, (JCO.Table)attributeTable, aBoNamePrefix, lookupType);
			}
		}
		catch (CwBogenIOException e)
		{
			// CwBogenIOException is caught before the general Exception so it keeps its own
			// message 4228; everything else becomes 4229.
			throw new Exception(odkUtil.getMsg(4228, 6, e.getMessage()));		
		}
		catch ( Exception e )
		{
			throw new Exception(odkUtil.getMsg(4229, 6, e.getMessage()));
		}

		odkUtil.trace(1, 9001, 4, "generateBO in SAPIDocBoGen3x");

		return 1;
	}
	
	/**
	 * Names the object prefix+doctype, lowercased and passed through formatAttributeName, plus
	 * "_cwdata". This is the name createParentWrapper gives as the Data_record type, since both
	 * lowercase and then format. Only syntax rows with a blank PARSEG (root segments) become
	 * attributes, and the first one is made the key. If there are no root segments, getting
	 * attribute 0 fails.
	 */
	private static BusObjDef buildTopLevelObject(   JCO.Table aTable, String aBoNamePrefix )
    throws Exception
	{

		odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

		BusObjDef	returnValue = null;
		JCO.Record	dataRow = null;

		String							bodefName;
		String							userVisibleAttrName;
		
		bodefName = (aBoNamePrefix + gIDocBoName).toLowerCase();
		bodefName = formatAttr.formatAttributeName(bodefName);
		userVisibleAttrName = bodefName;
		bodefName = bodefName + "_cwdata";
		odkUtil.trace(3, 4230, 4, bodefName);

		returnValue = new BusObjDef(bodefName);
		
		String appInfo = gIDocBoName + "_CWDATA";
		
		returnValue.setAppInfo(appInfo);
		for (int segLoop=0; segLoop < aTable.getNumRows(); segLoop++)
		{
			BusObjAttr						attr;

			aTable.setRow(segLoop);
			String tempPar = aTable.getString("PARSEG");
			tempPar = tempPar.trim();
			// A blank parent segment marks a root segment; rows with a parent are left for
			// buildChildObjects.
			if(tempPar.equalsIgnoreCase("")){
				String appText = aTable.getString("SEGTYP");
				String segmentDefinition = getSegmentDefinition(gSegDefHash, appText);
				String hLevel = aTable.getString("HLEVEL");
				// OCCMIN and OCCMAX must be numeric text, or Long.parseLong throws
				// NumberFormatException and generation stops.
				long occMin = Long.parseLong(aTable.getString("OCCMIN"));
				long occMax = Long.parseLong(aTable.getString("OCCMAX"));
				
				String sCard = "";
				// Cardinality is "n" only when more than one occurrence is allowed; OCCMAX 1 or 0
				// gives "1".
				if (occMax > 1)
				{
					sCard = "n";
				}
				else
				{
					sCard = "1";
				}

				
				// Containment text is "HLEVEL,OCCMIN,OCCMAX"; for example HLEVEL "02", OCCMIN "1"
				// and OCCMAX "99" give "02,1,99" with cardinality "n".
				attr = createChildAttribute(userVisibleAttrName, segmentDefinition, hLevel.trim()+","+(Long.toString(occMin)).trim()+","+(Long.toString(occMax)).trim(), sCard );

				// MUSTFL "X" marks a mandatory segment; any other value leaves the attribute
				// optional.
				if (aTable.getString("MUSTFL").equalsIgnoreCase("X"))
					attr.setIsRequiredKey(true);
				else
					attr.setIsRequiredKey(false);

				returnValue.insertAttribute(attr);
			}		
		}
		
		((BusObjAttr)returnValue.getAttributeList().get(0)).setIsKey(true);

		returnValue.addDefaultVerbs();

		return (returnValue);

	}
	
	/**
	 * Joins the top-level name and the segment definition with "_", lowercases and formats the
	 * result, and uses it as both the attribute name and its type. This follows the
	 * prefix+doctype+"_"+definition pattern that buildChildObjects uses to name segment objects.
	 * The attribute is a containment with the given cardinality and a max length of 255.
	 */
	private static BusObjAttr createChildAttribute(		String aTopLevelName,
														String aAttrBOName,
														String aContainment,
														String sAttrCard)	
		throws Exception
	{
		String			busObjAttrName;
		BusObjAttr		returnValue = null;

		 busObjAttrName = aTopLevelName + "_" + aAttrBOName;
		 busObjAttrName = busObjAttrName.toLowerCase();
		 busObjAttrName=formatAttr.formatAttributeName(busObjAttrName);

		Object	currValue = null;

		try
		{
			returnValue = new BusObjAttr(busObjAttrName, 0, busObjAttrName, false, false, false, aContainment, 255, "", "1.0.0", sAttrCard, "Containment", false, "");
		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4106, 6, busObjAttrName, "createChildAttribute", e.getMessage()));
		}

		return (returnValue);
	}

	/**
	 * Every caller here passes type code 5. aAltName goes into the app text, which holds the
	 * field's offset form, its "segment:field" form or a fixed label.
	 */
	private static BusObjAttr		createSimpleAttribute(		int aAttrTypeCd,
																String aAttrName,
																int aMaxLength,
																String aAltName)
	throws Exception
	{

		BusObjAttr		returnValue = null;

		Object	currValue = null;

		try
		{
			returnValue = new BusObjAttr(aAttrName, aAttrTypeCd);

			returnValue.setMaxLength(aMaxLength);
			returnValue.setAppText(aAltName);

		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4106, 6, aAttrName, "createSimpleAttribute", e.getMessage()));
		}

		return (returnValue);
	}

	/**
	 * segDef receives the segment type and segMaxCard receives the segment definition name.
	 * fieldTab's rows with TABNAME equal to the definition become simple attributes, and syntax
	 * rows whose PARSEG equals the segment type become containment attributes. The finished
	 * object, with default verbs, is appended straight to gBoReturnList.
	 */
	private static void buildChildObjects(	JCO.Table 	tab1, 
											String 		segDef,
											String 		segMaxCard, 
											JCO.Table 	fieldTab, 
											String 		aBoNamePrefix,
											String		lookupType)
											throws Exception
	{

		BusObjAttr						attr;
		Object	currValue = null;
		BusObjDef						returnValue = null;

		String							bodefName;
		String							userVisibleAttrName;


		Hashtable	nameObj = new Hashtable();
		int 		intOffs = 0; 
		int 		length = 0;
		Object 		fieldName = null;
			
		bodefName = aBoNamePrefix + gIDocBoName + "_" + segMaxCard;
		bodefName = formatAttr.formatAttributeName(bodefName);
		bodefName = bodefName.toLowerCase();
		userVisibleAttrName = bodefName;

		odkUtil.trace(3, 4230, 4, bodefName);

		returnValue = new BusObjDef(bodefName);
		// In extension mode, the app info holds the segment type; otherwise it holds the
		// definition name.
		if (lookupType.equalsIgnoreCase("Extension")) {
			returnValue.setAppInfo(segDef);
		} else {
			returnValue.setAppInfo(segMaxCard);
		}
		for(int a = 0; a < fieldTab.getNumRows(); a++){
			fieldTab.setRow(a);
			// Field rows from other tables are skipped.
			if((fieldTab.getString("TABNAME")).equalsIgnoreCase(segMaxCard)){
				fieldName = fieldTab.getString("FIELDNAME");
				String fieldText = fieldTab.getString("FIELDTEXT");
				String localFieldName;
				String localFieldNameExt = (String)fieldName;
				// Uses the field's description as the attribute name when there is one; otherwise
				// it uses the technical field name.
				if (fieldText == null || fieldText.equalsIgnoreCase("")) {
					localFieldName = (String)fieldName;
				} else {
					localFieldName = fieldText;
				}
				fieldName = formatAttr.formatAttributeName((String)fieldName);
				localFieldName = formatAttr.formatAttributeName(localFieldName);
				// In extension mode, the app text is "SEGTYP:FIELD", e.g. segment type E1ABC and
				// field NAME give "E1ABC:NAME" before the field name is formatted.
				if (lookupType.equalsIgnoreCase("Extension")) {
					localFieldNameExt = segDef.trim() + ":" + (String)fieldName;
				} else {
					localFieldNameExt = "";
					// offset of this field inside the segment data
					if (a == 0) {
						intOffs = 0;
					} else {
						intOffs += length;
					}
					localFieldNameExt = (Integer.toString(intOffs)) + "+" + (String)fieldName;
				}
				// Read after the offset is computed, so on the next matched field it holds this
				// field's length.
				length = fieldTab.getInt("INTLEN");
				attr = prepareAttribute(localFieldName, length, nameObj, localFieldNameExt);
				returnValue.insertAttribute(attr);
			}
		}
		
		((BusObjAttr)returnValue.getAttribute(0)).setIsKey(true);

		//use this name to set parent name of attrs
		String tempBoName = aBoNamePrefix + gIDocBoName;

		// Only direct children, whose PARSEG equals this segment type, are linked; deeper levels
		// are linked by their own parent's object.
		for (int segLoop=0; segLoop < tab1.getNumRows(); segLoop++)
		{
			Object readDataRow = null;

			tab1.setRow(segLoop);
			String appText = tab1.getString("PARSEG");
			
			if(appText.equalsIgnoreCase((String)segDef)){
				appText = tab1.getString("SEGTYP");
				String segMaxCardChild = getSegmentDefinition(gSegDefHash, appText);
				String hLevel = tab1.getString("HLEVEL");
				long occMin = Long.parseLong(tab1.getString("OCCMIN"));
				long occMax = Long.parseLong(tab1.getString("OCCMAX"));
				
				String sCard = "";
				if (occMax > 1)
				{
					sCard = "n";
				}
				else
				{
					sCard = "1";
				}
				
				String containment = "";
				// Extension objects leave the containment text empty; otherwise it is
				// "HLEVEL,OCCMIN,OCCMAX" as in buildTopLevelObject.
				if (!lookupType.equalsIgnoreCase("Extension")) {
					containment = (hLevel.trim()+","+(Long.toString(occMin)).trim()+","+(Long.toString(occMax)).trim());
				}
				attr = createChildAttribute(tempBoName, segMaxCardChild, containment, sCard);

				if (tab1.getString("MUSTFL").equalsIgnoreCase("X"))
					attr.setIsRequiredKey(true);
				else
					attr.setIsRequiredKey(false);

				returnValue.insertAttribute(attr);
			}
			
		}
		// This is the only place segment objects reach the return list; generateBO does not add
		// them itself.
		returnValue.addDefaultVerbs();
		gBoReturnList.add(returnValue);

	}
	
	/**
	 * Builds the extension-mode parent named from prefix+doctype, with no "_cwdata" suffix, and
	 * uses the doc type as app info. Its simple attributes come from the first segment's fields,
	 * with "segment:field" app text. Its containment attributes come from syntax rows after row 0
	 * that are either root segments or children of the first segment. The caller adds the verbs
	 * and appends the result to the list.
	 */
	private static BusObjDef buildExtensionParent(JCO.Table 	tab1, 
			String 		segDef,
			String 		segMaxCard, 
			JCO.Table 	fieldTab, 
			String 		aBoNamePrefix)
		throws Exception
{

		BusObjAttr						attr;
		Object	currValue = null;
		BusObjDef						returnValue = null;

		String							bodefName;
		String							userVisibleAttrName;


		Hashtable	nameObj = new Hashtable();
		Object 		fieldName = null;
			
		bodefName = aBoNamePrefix + gIDocBoName;
		bodefName = formatAttr.formatAttributeName(bodefName);
		bodefName = bodefName.toLowerCase();
		userVisibleAttrName = bodefName;

		odkUtil.trace(3, 4230, 4, bodefName);

		returnValue = new BusObjDef(bodefName);
		returnValue.setAppInfo(gIDocBoName);
		
		for(int a = 0; a < fieldTab.getNumRows(); a++){
			fieldTab.setRow(a);
			if((fieldTab.getString("TABNAME")).equalsIgnoreCase(segMaxCard)){
				fieldName = fieldTab.getString("FIELDNAME");
				String fieldText = fieldTab.getString("FIELDTEXT");
				String localFieldName;
				String localFieldNameExt = (String)fieldName;
				if (fieldText == null || fieldText.equalsIgnoreCase("")) {
					localFieldName = (String)fieldName;
				} else {
					localFieldName = fieldText;
				}
				fieldName = formatAttr.formatAttributeName((String)fieldName);
				localFieldName = formatAttr.formatAttributeName(localFieldName);
				localFieldNameExt = segDef.trim() + ":" + (String)fieldName;
				int length = fieldTab.getInt("INTLEN");

				attr = prepareAttribute(localFieldName, length, nameObj, localFieldNameExt);
				returnValue.insertAttribute(attr);
			}
		}
		
		((BusObjAttr)returnValue.getAttribute(0)).setIsKey(true);

		//use this name to set parent name of attrs
		String tempBoName = aBoNamePrefix + gIDocBoName;

		// Starting at row 1 keeps the first segment from containing itself.
		for (int segLoop=1; segLoop < tab1.getNumRows(); segLoop++)
		{
			Object readDataRow = null;

			tab1.setRow(segLoop);
			String appText = tab1.getString("PARSEG");
			
			// Besides direct children of the first segment, other root segments become attributes,
			// so the parent holds every top-level segment.
			if( appText.equalsIgnoreCase("") ||
				appText.equalsIgnoreCase((String)segDef) ){
				appText = tab1.getString("SEGTYP");
				String segMaxCardChild = getSegmentDefinition(gSegDefHash, appText);
				String hLevel = tab1.getString("HLEVEL");
				long occMin = Long.parseLong(tab1.getString("OCCMIN"));
				long occMax = Long.parseLong(tab1.getString("OCCMAX"));
				
				String sCard = "";
				if (occMax > 1)
				{
					sCard = "n";
				}
				else
				{
					sCard = "1";
				}
				
				String containment = "";
				// in this case we are interested only in parents
				attr = createChildAttribute(tempBoName, segMaxCardChild, containment, sCard);

				if(tab1.getString("MUSTFL").equalsIgnoreCase("X"))
					attr.setIsRequiredKey(true);
				else
					attr.setIsRequiredKey(false);

				returnValue.insertAttribute(attr);
			}
			
		}

		return returnValue;
	}
	
	/**
	 * nameObj is per object and keeps a counter for each lowercased name in use. For three fields
	 * all named "Name", the results are "Name", "Name1" and "Name2". Matching ignores case, but
	 * the suffix is added to the name as given.
	 */
	private static BusObjAttr   prepareAttribute(String aName, int aLength,Hashtable nameObj, String aAltName)throws Exception
	{
	    odkUtil.trace(1, 9000, 4, "prepareAttribute");

		Integer count = new Integer(0);
		int unique = 0;
		String attrName = aName;
		String fieldName = aName.toLowerCase();
		BusObjAttr						returnValue = null;
		
		// make duplicate attribute names unique by appending a counter
		if (nameObj.containsKey(fieldName))
		{
			count = (Integer) nameObj.get(fieldName);
			unique = count.intValue() + 1;
			count = new Integer(unique);
			nameObj.remove(fieldName);
			nameObj.put(fieldName,count);
			attrName = aName + String.valueOf(count);
		}

		returnValue = createSimpleAttribute(5,
												attrName,
												aLength,
												aAltName);
		
		// Records the final name as well, so a later field literally named "Name1" collides and
		// becomes "Name11".
		nameObj.put(attrName.toLowerCase(), new Integer(0));
		
		return returnValue;
	}

	/**
	 * Builds the outer wrapper object named prefix+doctype. It holds a key attribute, a
	 * 24-character TransactionId, and containments for the control record (type sap_idoccontrol)
	 * and the data record (type wrapper name plus "_cwdata"). aCreateFlag and aRole go only into
	 * the BusObjAttr constructors; generateBO passes false and "".
	 */
	private static void createParentWrapper(String aBoNamePrefix,
													boolean aCreateFlag,
													String aRole)
			throws Exception {
		odkUtil.trace(1, 9000, 4, "createParentWrapper");
		BusObjDef returnValue = null;
		BusObjAttr attr;

		Object currValue = null;
		Vector verbs = null;

		String appInfo = null;
		String bodefName = null;
		String userVisibleAttrName = null;

		

		try {
			// The wrapper's app info is the doc type in upper case, unlike the "_CWDATA" suffix on
			// the data object.
			appInfo = gIDocBoName.toUpperCase();

			bodefName = aBoNamePrefix + gIDocBoName;
			bodefName = bodefName.toLowerCase();
			userVisibleAttrName = bodefName;
			
			odkUtil.trace(3, 4230, 4, bodefName);
			bodefName = formatAttr.formatAttributeName(bodefName);
			
			returnValue = new BusObjDef(bodefName);
			returnValue.setAppInfo(appInfo);

		} catch (BusObjInvalidDefException e) {
			throw new Exception(odkUtil.getMsg(4105, 6, bodefName, "createParentWrapper", e.getMessage()));
		}
		
		String busObjAttrName=null;

		try {
			// The key attribute exists only so that the wrapper has a key; the real data lives in
			// the contained records.
			busObjAttrName = "Dummy_key";
			attr = createSimpleAttribute(5, busObjAttrName, 255,	"DummyKey");
			attr.setIsKey(true);
			returnValue.insertAttribute(attr);

			busObjAttrName = "TransactionId";
			attr = createSimpleAttribute(5, busObjAttrName, 24, "Example TID");
			returnValue.insertAttribute(attr);

			String ctlRecord = "sap_idoccontrol";
			busObjAttrName = "Control_record";

			attr = new BusObjAttr(busObjAttrName, 0,
					ctlRecord, false, false, aCreateFlag, "", 255, "", "1.0.0", "1", "Containment", false, "");

			returnValue.insertAttribute(attr);

			String bodefDataName = bodefName + "_cwdata";
			busObjAttrName = "Data_record";
			attr = new BusObjAttr(busObjAttrName, 0,
					bodefDataName, false, false, aCreateFlag, aRole, 255, "", "1.0.0", "1", "Containment", false, "");

			returnValue.insertAttribute(attr);
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4106, 6, busObjAttrName, "createParentWrapper", e.getMessage()));
		}
		
		String verbName=null;
		String verbDefinition=null;

		try {
			verbs = new Vector();
			// The four operation verbs share one handler definition; AleOutboundVerbs lists them
			// by name in a comma-separated string.
			verbDefinition = "sap.sapalemodule.VSapALEBOHandler,MsgType=;MsgCode=;MsgFunction=";
			verbName = "Create";
			verbs.add(new BusObjVerb(verbName, verbDefinition));
			verbName = "Update";
			verbs.add(new BusObjVerb(verbName, verbDefinition));
			verbName = "Delete";
			verbs.add(new BusObjVerb(verbName, verbDefinition));
			verbName = "Retrieve";
			verbs.add(new BusObjVerb(verbName, verbDefinition));

			verbName = "AleOutboundVerbs";
			verbDefinition = "Create,Update,Delete,Retrieve";
			verbs.add(new BusObjVerb(verbName, verbDefinition));

			returnValue.setVerbList(verbs);
		}
		catch(BusObjInvalidVerbException e)
		{
			throw new Exception(odkUtil.getMsg(4107, 6, verbName, "createParentWrapper", e.getMessage()));
		}

		try
		{
			// Appended before generateBO adds the "_cwdata" object, so the wrapper comes first in
			// the list.
			gBoReturnList.add(returnValue);
		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4102, 6, "createParentWrapper", e.getMessage()));
		}

		return;
	}

	
	/**
	 * For each syntax row, this queries table EDISEG through RFC_READ_TABLE with the filter SEGTYP
	 * = '<type>'. The returned FIELDS table gives the offset and length of SEGNAM and RELEASED
	 * inside each DATA row's WA string, and those are cut out with substring. The result maps
	 * segment type to the definition name chosen for gIDocRel. Any failure is traced and rethrown
	 * unchanged.
	 */
	private static Hashtable getSegDefTables(JCO.Table aSyntTab) throws Exception {
		int j;
		Object dataRecord = null;
		String fieldName = new String("");
		Hashtable segDefHash = new Hashtable();
		String segNameVal = new String("");
		String relNumVal = new String("");
		String segDefVal = new String("");
		
		try{
		odkUtil.trace(1, 9000, 4, "getSegDefTables");
		for ( j = 0; aSyntTab.getNumRows() > j ; j++ ){
			aSyntTab.setRow(j);
			Object retData = null;

			
			fieldName = (String)aSyntTab.getString( "SEGTYP" );
			segNameVal = fieldName;
				try
				{
					mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
					if ( mTemplate == null )
						throw new Exception(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "getSegDefTables"));
				}
				catch (Exception e)
				{
					throw new Exception(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "getSegDefTables"));
				}
				
				// read the segment definitions of this segment type from table EDISEG
				mFunction	 = new JCO.Function( (IFunctionTemplate)mTemplate );
				JCO.ParameterList inParams = mFunction.getImportParameterList();
				inParams.setValue( "EDISEG", "QUERY_TABLE" );
		

				
				JCO.ParameterList prams = mFunction.getTableParameterList();
				JCO.Table options = prams.getTable("OPTIONS");
				options.appendRow();
				// The filter is one OPTIONS row holding SQL-like text, with the segment type
				// quoted inside it.
				options.setValue(("SEGTYP = '" + fieldName + "'"),"TEXT");

				mClient = mConnMgr.getClient();
				try {
					mClient.execute( mFunction );
				} finally {
					mConnMgr.releaseClient(mClient);
				}

				JCO.Table		tab1;
				JCO.Table		tab2;

				tab1 = prams.getTable("FIELDS");
				if (tab1.getNumRows() == 0)		
				{    
					throw(new Exception(odkUtil.getMsg(4235, 6, gIDocBoName)));
				}
				
				// If SEGNAM or RELEASED is not among the returned fields, its offset and end stay
				// 0.
				int segNameOffs = 0;
				int segNameEnd = 0;
				int relNumOffs = 0;
				int relNumEnd = 0;
				// Scans every returned field and keeps the last match for each name.
				for ( int i=0; i < tab1.getNumRows(); i++ )
				{
					tab1.setRow(i);
					if (tab1.getString("FIELDNAME").equalsIgnoreCase("SEGNAM"))
					{
						segNameOffs = tab1.getInt("OFFSET");
						segNameEnd = segNameOffs + tab1.getInt("LENGTH");
					}
					if (tab1.getString("FIELDNAME").equalsIgnoreCase("RELEASED"))
					{
						relNumOffs = tab1.getInt("OFFSET");
						relNumEnd = relNumOffs + tab1.getInt("LENGTH");
					}
				}

				// One definition row is used whatever its release; with more than one, the release
				// decides.
				tab2 = prams.getTable("DATA");
				if (tab2.getNumRows() == 0)		
				{    
					throw(new Exception(odkUtil.getMsg(4235, 6, gIDocBoName)));
				}
				else if ( tab2.getNumRows() == 1 )
					segDefHash.put(segNameVal, (tab2.getString("WA")).substring(segNameOffs,segNameEnd).trim());
				else if ( tab2.getNumRows() > 1 )
				{
					// pick the definition matching the IDoc release, else the one released before it
					Object dataRow = null;
					String relNumTest;
					String segName;
					// Compares releases as plain strings. With release "46C" and rows "40B",
					// "620": row 0 is older, so nextRow succeeds and nothing is stored. Row 1 is
					// newer, so previousRow steps back and row 0's definition is stored. An exact
					// match wins at once, and if every row is older, the last row is stored.
					for (int i=0; i < tab2.getNumRows(); i++)
					{
						tab2.setRow(i);
						relNumTest = (tab2.getString("WA")).substring(relNumOffs,relNumEnd).trim();
						if (gIDocRel.compareTo(relNumTest.trim()) == 0)
						{
							segDefHash.put(segNameVal, (tab2.getString("WA")).substring(segNameOffs,segNameEnd).trim());
							break;
						}
						else if (gIDocRel.compareTo(relNumTest) < 0)
						{
							tab2.previousRow();
							segDefHash.put(segNameVal, (tab2.getString("WA")).substring(segNameOffs,segNameEnd).trim());
							break;
						}
						else if (gIDocRel.compareTo(relNumTest) > 0)
						{
							// nextRow only tests for a last row; the next iteration's setRow
							// positions the cursor again.
							if (!tab2.nextRow())
							{
								segDefHash.put(segNameVal, (tab2.getString("WA")).substring(segNameOffs,segNameEnd).trim());
							}

						}
					}
				}

		}
		}catch(Exception e){
			odkUtil.trace(0, 4229, 6, e.getMessage());
			throw e;
		}
		return segDefHash;
	}	
	
	/**
	 * Returns the trimmed definition name, or "" when the segment type is not in the map.
	 */
	public static String getSegmentDefinition(Hashtable aSegDefHash, String aSegment)
	throws Exception
	{
		String fieldName = new String("");
		try{
			fieldName = "";
			if (aSegDefHash.containsKey(aSegment))
				fieldName = (String)aSegDefHash.get(aSegment);
			
		}catch(Exception e){
			odkUtil.trace(0, 4229, 6, e.getMessage());
			throw e;
		}
		
		 return fieldName.trim();
	}
	
	/**
	 * Calls DDIF_FIELDINFO_GET for one dictionary structure and returns its DFIES_TAB. Callers
	 * read that table's TABNAME, FIELDNAME, FIELDTEXT and INTLEN columns. A missing template
	 * becomes message 4200, and call failures are traced and rethrown.
	 */
	public static JCO.Table getFieldTableInfo(String aSegDef)throws Exception
	{
		Object accKeys = null;
			
		odkUtil.trace(1, 9000, 4, "getFieldTableInfo");
	
		try
		{
			mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
			if ( mTemplate == null )
				throw new Exception(odkUtil.getMsg(4200, 6, "DDIF_FIELDINFO_GET", "getFieldTableInfo"));
		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4200, 6, "DDIF_FIELDINFO_GET", "getFieldTableInfo"));
		}
	
	
		try{

			mFunction	 = new JCO.Function( (IFunctionTemplate)mTemplate );
			JCO.ParameterList inputParams = mFunction.getImportParameterList();
			inputParams.setValue( aSegDef, "TABNAME" );
	
			mClient = mConnMgr.getClient();
			try {
				mClient.execute( mFunction );
			} finally {
				mConnMgr.releaseClient(mClient);
			}

			JCO.ParameterList tableParams = mFunction.getTableParameterList();
			return (JCO.Table)tableParams.getTable("DFIES_TAB");
			
		} catch(Exception e){
			odkUtil.trace(0, 4229, 6, e.getMessage());
			throw e;
		}
	}
	


}
