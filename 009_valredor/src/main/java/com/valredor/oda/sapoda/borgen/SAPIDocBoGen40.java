/*
 * Builds business object definitions for one IDoc type from the SAP system's metadata and appends
 * them to a caller-supplied list. generateBO reads the IDoc segment syntax, then setSegmentInfo
 * resolves each segment's definition name and field count into shared static tables. It then
 * builds either an extension parent object or a data-record object plus a wrapper, and finally one
 * object per segment. Every step reads and writes static fields, so the constructor must run first
 * to set the connection manager, repository and utility that all later calls depend on.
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

/**
 * Holds all of its state in static fields, so each generateBO run overwrites what the previous run
 * left behind.
 */
public class SAPIDocBoGen40 {
	
	public static final String copyrights = "Licensed Material - Property of Northwind "+
			"Northwind(R) WebSphere(R) Business Integration Adapters, 5724-D17. "+
			"(C) Copyright Northwind Corp. 1997, 2002 - All Rights Reserved. "+
			"US Government Users Restricted Rights - "+
			"Use, duplication or disclosure restricted by GSA ADP Schedule "+
	        "Contract with Northwind Corp.";
	
	/**
	 * Sets the static utility, connection manager and repository used by every static method, so
	 * an instance must be created before generateBO is called.
	 */
	public SAPIDocBoGen40(SAPConnectionManager aConnMgr) {
		odkUtil = ODKUtility.getODKUtility();
		mConnMgr = aConnMgr;
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * Returns 1 on success and otherwise throws an Exception whose message is built from a message
	 * number and the underlying error text. The list receives, in order, either the wrapper, the
	 * data-record object and the segment objects, or, when edifactIdoc is "Extension", the
	 * extension parent and the segment objects.
	 */
	public static int generateBO(String boName, String cwNameSpec, String idocRel,
	                             Vector boReturnList, int idocType,
	                             String edifactIdoc, Hashtable verbNames) throws Exception {
		odkUtil.trace(1, 9000, 4,
		              "generateBO in SAPIDocBoGen40");

		String linkedIDoc = null;

		// These statics are read by every helper below, so they must be set before any of them
		// runs.
		gBoReturnList = boReturnList;
		gIDocBoName = boName;
		gIDocType = idocType;
		gIDocRel = idocRel;

		// An extension IDoc (type 2) is based on a basic IDoc that has to be looked up first
		if( gIDocType == 2 ) {
			try {
				linkedIDoc = lookForLinkedBasicIdoc();
				gLinkedIDoc = linkedIDoc;
			} catch( Exception e ) {
				throw new Exception(odkUtil.getMsg(4233,
				                                   6,
				                                   gIDocBoName));
			}
		}

		// A missing template and a lookup failure both produce the same message, because the inner
		// throw is caught and rethrown by the outer catch.
		try {
			mTemplate = mRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET");
			if( mTemplate == null )
				throw new Exception(odkUtil.getMsg(4200,
				                                   6,
				                                   "EDI_IDOC_SYNTAX_GET",
				                                   "generateBO"));
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4200,
			                                   6,
			                                   "EDI_IDOC_SYNTAX_GET",
			                                   "generateBO"));
		}

		// Declared outside the try so the segment loop further down can reuse the rows that were
		// fetched here.
		JCO.Table syntaxStructureTable;
		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record importList = mFunction.getImportParameterList();
			// Type 1 sends only the IDoc type, while type 2 sends the basic type found by
			// lookForLinkedBasicIdoc together with the extension name. Any other type leaves both
			// import fields unset.
			if( gIDocType == 1 ) {
				importList.setValue(gIDocBoName, "PI_IDOCTYP");
			} else if( gIDocType == 2 ) {
				importList.setValue(linkedIDoc, "PI_IDOCTYP");
				importList.setValue(gIDocBoName, "PI_CIMTYP");
			}
			// The client is returned to the connection manager in finally, so it is released even
			// when execute throws. Results are read afterwards from mFunction, which still holds
			// the returned tables.
			mClient = mConnMgr.getClient();
			try {
				mClient.execute(mFunction);
			} finally {
				mConnMgr.releaseClient(mClient);
			}
			syntaxStructureTable = ((JCO.Record) mFunction.getTableParameterList()).getTable("PT_SYNTAX_TABLE");
			// An empty syntax table means no segments are known for this IDoc, so generation stops
			// before any object is built.
			if( syntaxStructureTable.getNumRows() == 0 ) {
				throw new Exception(odkUtil.getMsg(4234,
				                                   6,
				                                   gIDocBoName));
			}
			// Must run before any getSegmentDefinition or buildChildObjects call, because it fills
			// gSegDefHash and gSegDefNumFields, which those methods read.
			setSegmentInfo(syntaxStructureTable);

			BusObjDef parentObject = null;
			if( edifactIdoc.equalsIgnoreCase("Extension") ) {
				// The first segment becomes the parent object of an extension
				syntaxStructureTable.setRow(0);
				String parentSegment = syntaxStructureTable.getString("SEGTYP");
				String parentSegSAPDef = getSegmentDefinition(gSegDefHash, parentSegment);
				JCO.Table parentDefinitionTable = getFieldTableInfo(parentSegment);
				if( parentDefinitionTable.getNumRows() == 0 )
					throw new Exception(odkUtil.getMsg(4236,
					                                   6,
					                                   parentSegment));
				parentDefinitionTable.setRow(0);
				String extParentSAPDescription = parentDefinitionTable.getString("FIELDTEXT");
				// A missing description on the first field row only sends a message; generation
				// continues.
				if( (extParentSAPDescription == null) || extParentSAPDescription.equalsIgnoreCase("") ) {
					String message = odkUtil.getMsg(4239,
					                                64,
					                                parentSegment,
					                                gIDocBoName);
					odkUtil.sendMsg(message, 0L);
				}
				parentObject = buildExtensionParent(syntaxStructureTable,
				                                    parentSegment,
				                                    parentSegSAPDef,
				                                    parentDefinitionTable,
				                                    cwNameSpec);
				// The verb handler prefix depends on whether the repository has the
				// "/CWLD/RFC_LOGON" function. A lookup that throws is treated the same as a
				// missing function.
				String prefix = null;
				try {
					if( mRepository.getFunctionTemplate("/CWLD/RFC_LOGON") == null )
						prefix = "Y_XR_IDOC_HANDLER";
					else
						prefix = "/CWLD/IDOC_HANDLER";
				} catch( Exception e ) {
					prefix = "Y_XR_IDOC_HANDLER";
				}
				// For example, if verbNames maps "Create" to "C1" and the function exists, the
				// Create verb gets ":/CWLD/IDOC_HANDLER:C1".
				String alephHandler = ":" + prefix + ":";
				parentObject.insertVerb("Create",
				                        alephHandler + verbNames.get("Create"));
				parentObject.insertVerb("Update",
				                        alephHandler + verbNames.get("Update"));
				parentObject.insertVerb("Delete",
				                        alephHandler + verbNames.get("Delete"));
				parentObject.insertVerb("Retrieve",
				                        alephHandler + verbNames.get("Retrieve"));
			} else {
				// Outside extension mode the data-record object and its wrapper are built.
				// createParentWrapper adds the wrapper to the list itself, so it ends up ahead of
				// the data-record object added just below.
				parentObject = buildTopLevelObject(syntaxStructureTable, cwNameSpec);
				createParentWrapper(cwNameSpec, false, "");
			}
			gBoReturnList.add(parentObject);
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4000,
			                                   6,
			                                   gIDocBoName,
			                                   e.getMessage()));
		}

		try {
			// In extension mode row 0 was already turned into the parent by buildExtensionParent,
			// so the loop starts at row 1 to avoid building that segment twice.
			int intLoopStart = 0;
			if( edifactIdoc.equalsIgnoreCase("Extension") ) {
				intLoopStart = 1;
			}
			for( int k = intLoopStart; k < syntaxStructureTable.getNumRows(); k++ ) {
				syntaxStructureTable.setRow(k);
				String segment = syntaxStructureTable.getString("SEGTYP");
				String segSAPDef = getSegmentDefinition(gSegDefHash, segment);
				JCO.Table segDefinitionTable = getFieldTableInfo(segment);
				if( segDefinitionTable.getNumRows() == 0 )
					throw new Exception(odkUtil.getMsg(4236,
					                                   6,
					                                   segment));
				segDefinitionTable.setRow(0);
				String extSAPDescription = segDefinitionTable.getString("FIELDTEXT");
				if( (extSAPDescription == null) || extSAPDescription.equalsIgnoreCase("") ) {
					String message = odkUtil.getMsg(4239,
					                                64,
					                                segment,
					                                gIDocBoName);
					odkUtil.sendMsg(message, 0L);
				}
				buildChildObjects(syntaxStructureTable, segment, segSAPDef, segDefinitionTable,
				                  cwNameSpec, edifactIdoc);
			}
		} catch( CwBogenIOException e ) {
			throw new Exception(odkUtil.getMsg(4228,
			                                   6,
			                                   e.getMessage()));
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4229,
			                                   6,
			                                   e.getMessage()));
		}
		odkUtil.trace(1, 9001, 4, "generateBO in SAPIDocBoGen40");
		return 1;
	}

	/**
	 * Builds the "_cwdata" object whose attributes are the root segments of the IDoc, meaning rows
	 * with a blank PARSEG.
	 */
	private static BusObjDef buildTopLevelObject(JCO.Table parameterList,
	                                             String cwNameSpec) throws Exception {
		odkUtil.trace(1, 9000, 4, "buildTopLevelObject");
		BusObjAttr busAttributeObj = null;
		BusObjDef parentObject = null;
		String boName = new String();

		// For type 2, for example, basic type "B1" with extension "E1" gives the object name
		// "B1_E1".
		if( gIDocType == 1 ) {
			boName = gIDocBoName;
		} else {
			boName = gLinkedIDoc + "_" + gIDocBoName;
		}
		// basCwName, without the "_cwdata" suffix, is the prefix for the attribute names.
		// createParentWrapper builds the same "_cwdata" name for its Data_record attribute, which
		// ties the two objects together.
		String cwName = (cwNameSpec + boName).toLowerCase();
		cwName = formatAttr.formatAttributeName(cwName);
		String basCwName = cwName;
		cwName = cwName + "_cwdata";
		odkUtil.trace(3,
		              4230,
		              4,
		              cwName);
		parentObject = new BusObjDef(cwName);
		String sapName = boName + "_CWDATA";
		parentObject.setAppInfo(sapName);
		// Only root segments (no parent segment) are contained in the data record
		for( int k = 0; k < parameterList.getNumRows(); k++ ) {
			parameterList.setRow(k);
			String parentSegment = parameterList.getString("PARSEG");
			if( parentSegment.trim().equalsIgnoreCase("") ) {
				String segment = parameterList.getString("SEGTYP");
				String segSAPDef = getSegmentDefinition(gSegDefHash, segment);
				String hLevel = parameterList.getString("HLEVEL");
				// OCCMIN and OCCMAX must be numeric strings, otherwise Long.parseLong throws and
				// the whole generation fails.
				long minOccurs = Long.parseLong(parameterList.getString("OCCMIN"));
				long maxOccurs = Long.parseLong(parameterList.getString("OCCMAX"));
				String cardinality = "";
				// For example, OCCMAX 1 gives cardinality "1" and OCCMAX 99 gives "n"; anything up
				// to 1 counts as single.
				if( maxOccurs > 1 ) {
					cardinality = "n";
				} else {
					cardinality = "1";
				}
				// For example, HLEVEL "02 ", OCCMIN 1 and OCCMAX 99 give the header "02,1,99".
				String parentHeader = hLevel.trim() + "," + Long.toString(minOccurs) +
					  "," + Long.toString(maxOccurs);
				busAttributeObj = createChildAttribute(basCwName, segSAPDef, parentHeader, cardinality);
				// Only the exact value "X", compared case-insensitively, marks the segment as
				// mandatory.
				String mustFill = parameterList.getString("MUSTFL");
				if( mustFill.equalsIgnoreCase("X") ) {
					busAttributeObj.setIsRequiredKey(true);
				} else {
					busAttributeObj.setIsRequiredKey(false);
				}
				parentObject.insertAttribute(busAttributeObj);
			}
		}
		// The first root segment becomes the key, so at least one root-segment row must exist for
		// this to succeed.
		busAttributeObj = (BusObjAttr) parentObject.getAttributeList().get(0);
		busAttributeObj.setIsKey(true);

		parentObject.addDefaultVerbs();
		return parentObject;
	}

	/**
	 * Creates a containment attribute named "<cwName>_<segSAPDef>". It is lowercased before
	 * formatting, and the same formatted name is passed in both name positions of the constructor.
	 */
	private static BusObjAttr createChildAttribute(String cwName,
	                                               String segSAPDef,
	                                               String parentHeader,
	                                               String cardinality) throws Exception {
		String finalCwName =
			  cwName + "_" + segSAPDef;
		finalCwName = finalCwName.toLowerCase();
		finalCwName = formatAttr.formatAttributeName(finalCwName);
		BusObjAttr busAttributeObj = null;
		try {
			busAttributeObj = new BusObjAttr(finalCwName, 0,
			                                 finalCwName, false,
			                                 false, false,
			                                 parentHeader, 255,
			                                 "", "1.0.0", cardinality, "Containment",
			                                 false, "");
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4106,
			                                   6,
			                                   finalCwName,
			                                   "createChildAttribute",
			                                   e.getMessage()));
		}
		return busAttributeObj;
	}

	/**
	 * Wraps BusObjAttr construction so any failure is reported with message 4106, the attribute
	 * name and this method's name.
	 */
	private static BusObjAttr createSimpleAttribute(int type, String name,
	                                                int maxLen, String description) throws Exception {
		BusObjAttr attributeObj = null;
		try {
			attributeObj = new BusObjAttr(name, type);
			attributeObj.setMaxLength(maxLen);
			attributeObj.setAppText(description);
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4106,
			                                   6,
			                                   name,
			                                   "createSimpleAttribute",
			                                   e.getMessage()));
		}
		return attributeObj;
	}

	/**
	 * Builds one object per segment. The segment's own fields become simple attributes, and its
	 * direct child segments (rows whose PARSEG equals sapKeyName) become containment attributes.
	 * The object is appended to gBoReturnList.
	 */
	private static void buildChildObjects(JCO.Table parameterList, String sapKeyName,
	                                      String segSAPDef, JCO.Table segmentDefinitionTable,
	                                      String cwNameSpec, String edifactIdoc)
		  throws Exception {
		String finalCwName = null;
		Hashtable secondaryLookupTable = new Hashtable();
		BusObjDef busObjectDefinition = null;
		BusObjAttr busAttributeObj = null;
		String attrName = new String();
		int valueCounter = 0;
		int prevValueLength = 0;

		// Unlike createChildAttribute, this name is formatted before it is lowercased.
		if( gIDocType == 1 ) {
			finalCwName = cwNameSpec + gIDocBoName +
				  "_" + segSAPDef;
		} else {
			finalCwName = cwNameSpec + gLinkedIDoc +
				  "_" + gIDocBoName +
				  "_" + segSAPDef;
		}
		finalCwName = formatAttr.formatAttributeName(finalCwName);
		finalCwName = finalCwName.toLowerCase();
		odkUtil.trace(3,
		              4230,
		              4,
		              finalCwName);
		busObjectDefinition = new BusObjDef(finalCwName);
		// In extension mode the app info is the segment type, otherwise it is the resolved segment
		// definition name from setSegmentInfo.
		if( edifactIdoc.equalsIgnoreCase("Extension") ) {
			busObjectDefinition.setAppInfo(sapKeyName);
		} else {
			busObjectDefinition.setAppInfo(segSAPDef);
		}

		// The loop bound is the FIELDNUM count stored by setSegmentInfo, not the row count of the
		// field table. A segment missing from that table makes the cast fail on null.
		int fieldCount = ((Integer) gSegDefNumFields.get(sapKeyName)).intValue();
		for( int i = 0; i < fieldCount; i++ ) {
			segmentDefinitionTable.setRow(i);
			String tableName = segmentDefinitionTable.getString("TABNAME");
			// Rows belonging to another table name are skipped, and they add nothing to the
			// running offset.
			if( tableName.equalsIgnoreCase(sapKeyName) ) {
				String fieldSAPName = segmentDefinitionTable.getString("FIELDNAME");
				fieldSAPName = formatAttr.formatAttributeName(fieldSAPName);
				String fieldSAPDesription = segmentDefinitionTable.getString("FIELDTEXT");
				if( (fieldSAPDesription == null) ||
					  fieldSAPDesription.equalsIgnoreCase("") ) {
					fieldSAPDesription = fieldSAPName;
				} else {
					fieldSAPDesription = formatAttr.formatAttributeName(fieldSAPDesription);
				}
				// Extension fields use app text "<segment>:<field>" with the segment name trimmed.
				if( edifactIdoc.equalsIgnoreCase("Extension") ) {
					attrName = sapKeyName.trim() + ":" +
						  fieldSAPName;
				} else {
					// App text is "<offset>+<field>", the offset being the sum of the preceding field lengths
					if( i == 0 ) {
						valueCounter = 0;
					} else {
						valueCounter = valueCounter + prevValueLength;
					}
					attrName = String.valueOf(valueCounter) + "+" +
						  fieldSAPName;
				}
				// INTLEN is used both as the attribute's maximum length and as the step for the
				// next field's offset.
				prevValueLength = segmentDefinitionTable.getInt("INTLEN");
				busAttributeObj = prepareAttribute(fieldSAPDesription,
				                                   prevValueLength, secondaryLookupTable, attrName);
				busObjectDefinition.insertAttribute(busAttributeObj);
			}
		}
		// The first field attribute becomes the key. Child segment attributes are added after it,
		// so they never take position 0.
		busAttributeObj = (BusObjAttr) busObjectDefinition.getAttribute(0);
		busAttributeObj.setIsKey(true);

		// This prefix matches the one buildTopLevelObject and buildExtensionParent use, so the
		// names of contained attributes line up with those objects' naming scheme.
		String parentName = "";
		if( gIDocType == 1 ) {
			parentName = cwNameSpec + gIDocBoName;
		} else {
			parentName = cwNameSpec + gLinkedIDoc +
				  "_" + gIDocBoName;
		}
		for( int j = 0; j < parameterList.getNumRows(); j++ ) {
			parameterList.setRow(j);
			String parentSegment = parameterList.getString("PARSEG");
			if( parentSegment.equalsIgnoreCase(sapKeyName) ) {
				String segment = parameterList.getString("SEGTYP");
				String segSAPDefN = getSegmentDefinition(gSegDefHash, segment);
				String hLevel = parameterList.getString("HLEVEL");
				long minOccurs = Long.parseLong(parameterList.getString("OCCMIN"));
				long maxOccurs = Long.parseLong(parameterList.getString("OCCMAX"));
				String cardinality;
				if( maxOccurs > 1 ) {
					cardinality = "n";
				} else {
					cardinality = "1";
				}
				// Extension mode leaves the header empty, while the normal mode stores
				// "HLEVEL,OCCMIN,OCCMAX" as in buildTopLevelObject.
				String header = "";
				if( edifactIdoc.equalsIgnoreCase("Extension") ) {
					header = "";
				} else {
					header = hLevel.trim() + "," + Long.toString(minOccurs) +
						  "," + Long.toString(maxOccurs);
				}
				busAttributeObj = createChildAttribute(parentName, segSAPDefN,
				                                       header, cardinality);
				String mustFill = parameterList.getString("MUSTFL");
				if( mustFill.equalsIgnoreCase("X") ) {
					busAttributeObj.setIsRequiredKey(true);
				} else {
					busAttributeObj.setIsRequiredKey(false);
				}
				busObjectDefinition.insertAttribute(busAttributeObj);
			}
		}
		// Default verbs are added before the object is appended to the shared return list.
		busObjectDefinition.addDefaultVerbs();
		gBoReturnList.add(busObjectDefinition);
	}

	/**
	 * Builds the top object of an extension from the first syntax row. Its fields become
	 * attributes with "<segment>:<field>" app text, and it contains every root segment plus the
	 * direct children of that first segment.
	 */
	private static BusObjDef buildExtensionParent(JCO.Table parameterList,
	                                              String parentSegment,
	                                              String parentSegSAPDef,
	                                              JCO.Table parentDefinitionTable,
	                                              String cwNameSpec) throws Exception {
		BusObjAttr busAttributeObj = null;
		BusObjDef objectDefinition = null;
		String attrName = "";
		Hashtable secondaryLookupTable = new Hashtable();
		String finalCwName = new String();
		String hLevel = "";
		long minOccurs = 0;
		long maxOccurs = 0;

		if( gIDocType == 1 ) {
			finalCwName = cwNameSpec + gIDocBoName;
		} else {
			finalCwName = cwNameSpec + gLinkedIDoc +
				  "_" + gIDocBoName;
		}
		finalCwName = formatAttr.formatAttributeName(finalCwName);
		finalCwName = finalCwName.toLowerCase();
		odkUtil.trace(3,
		              4230,
		              4,
		              finalCwName);
		objectDefinition = new BusObjDef(finalCwName);
		// For type 2 the app info is "<basic type>,Ext=<extension>", for example "B1,Ext=E1".
		if( gIDocType == 1 ) {
			objectDefinition.setAppInfo(gIDocBoName);
		} else {
			objectDefinition.setAppInfo(gLinkedIDoc +
				                        ",Ext=" + gIDocBoName);
		}

		// As in buildChildObjects, the field count comes from setSegmentInfo and only rows whose
		// TABNAME equals the parent segment are used.
		int fieldCount = ((Integer) gSegDefNumFields.get(parentSegment)).intValue();
		for( int i = 0; i < fieldCount; i++ ) {
			parentDefinitionTable.setRow(i);
			String tableName = parentDefinitionTable.getString("TABNAME");
			if( tableName.equalsIgnoreCase(parentSegment) ) {
				String fieldSAPName = parentDefinitionTable.getString("FIELDNAME");
				fieldSAPName = formatAttr.formatAttributeName(fieldSAPName);
				String fieldSAPDesription = parentDefinitionTable.getString("FIELDTEXT");
				if( (fieldSAPDesription == null) ||
					  fieldSAPDesription.equalsIgnoreCase("") ) {
					fieldSAPDesription = fieldSAPName;
				} else {
					fieldSAPDesription = formatAttr.formatAttributeName(fieldSAPDesription);
				}
				attrName = parentSegment.trim() + ":" +
					  fieldSAPName;
				busAttributeObj = prepareAttribute(fieldSAPDesription,
				                                   parentDefinitionTable.getInt("INTLEN"),
				                                   secondaryLookupTable, attrName);
				objectDefinition.insertAttribute(busAttributeObj);
			}
		}
		// The first field of the parent segment becomes the key.
		busAttributeObj = (BusObjAttr) objectDefinition.getAttribute(0);
		busAttributeObj.setIsKey(true);

		String parentName = "";
		if( gIDocType == 1 ) {
			parentName = cwNameSpec + gIDocBoName;
		} else {
			parentName = cwNameSpec + gLinkedIDoc +
				  "_" + gIDocBoName;
		}
		// Row 0 is the parent segment itself; root segments and its children become contained attributes
		for( int j = 1; j < parameterList.getNumRows(); j++ ) {
			parameterList.setRow(j);
			String parentSegmentN = parameterList.getString("PARSEG");
			// A blank PARSEG is compared untrimmed here, whereas buildTopLevelObject trims it
			// first.
			if( parentSegmentN.equalsIgnoreCase("") ||
				  parentSegmentN.equalsIgnoreCase(parentSegment) ) {
				String segment = parameterList.getString("SEGTYP");
				String segSAPDef = getSegmentDefinition(gSegDefHash, segment);
				hLevel = parameterList.getString("HLEVEL");
				minOccurs = Long.parseLong(parameterList.getString("OCCMIN"));
				maxOccurs = Long.parseLong(parameterList.getString("OCCMAX"));
				String cardinality;
				if( maxOccurs > 1 ) {
					cardinality = "n";
				} else {
					cardinality = "1";
				}
				// Child headers are always empty for the extension parent, regardless of HLEVEL or
				// occurrences.
				busAttributeObj = createChildAttribute(parentName, segSAPDef,
				                                       "", cardinality);
				String mustFill = parameterList.getString("MUSTFL");
				if( mustFill.equalsIgnoreCase("X") ) {
					busAttributeObj.setIsRequiredKey(true);
				} else {
					busAttributeObj.setIsRequiredKey(false);
				}
				objectDefinition.insertAttribute(busAttributeObj);
			}
		}
		return objectDefinition;
	}

	/**
	 * Creates a simple field attribute, appending a running number when a name repeats within one
	 * segment. Uniqueness is tracked per object through the lookup table passed in by the caller.
	 */
	private static BusObjAttr prepareAttribute(String name, int value,
	                                           Hashtable secondaryLookupTable,
	                                           String attrName) throws Exception {
		BusObjAttr busAttributeObj = null;
		odkUtil.trace(1, 9000, 4, "prepareAttribute");
		Integer occurance = new Integer(0);
		// Lookups ignore case, so "Date" and "DATE" count as the same name.
		String tempName = name.toLowerCase();
		// Duplicate attribute names get a running number appended
		if( secondaryLookupTable.containsKey(tempName) ) {
			occurance = (Integer) secondaryLookupTable.get(tempName);
			occurance = new Integer(occurance.intValue() + 1);
			secondaryLookupTable.remove(tempName);
			secondaryLookupTable.put(tempName, occurance);
			name = name + String.valueOf(occurance);
		}
		// For example, three fields described as "Date" become "Date", "Date1" and "Date2",
		// because the base entry's counter climbs 0, 1, 2.
		busAttributeObj = createSimpleAttribute(5,
		                                        name, value, attrName);
		// The final name is also recorded, so a later field literally named "Date1" is renamed
		// too.
		secondaryLookupTable.put((name.toLowerCase()), new Integer(0));
		return busAttributeObj;
	}

	/**
	 * Finds the basic IDoc type behind the extension name in gIDocBoName by reading table EDCIM
	 * through RFC_READ_TABLE. The IDOCTYP column is then cut out of the first returned data row.
	 */
	private static String lookForLinkedBasicIdoc() throws Exception {
		odkUtil.trace(1, 9000, 4,
		              "look For Linked Basic Idoc");

		try {
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if( mTemplate == null )
				throw new Exception(odkUtil.getMsg(4200,
				                                   6,
				                                   "RFC_READ_TABLE",
				                                   "lookForLinkedBasicIdoc"));
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4200,
			                                   6,
			                                   "RFC_READ_TABLE",
			                                   "lookForLinkedBasicIdoc"));
		}

		mFunction = new JCO.Function(mTemplate);
		JCO.Record importList = mFunction.getImportParameterList();
		// The selection is a single option row, "CIMTYP = '<name>'".
		importList.setValue("EDCIM", "QUERY_TABLE");
		JCO.Table table = ((JCO.Record) mFunction.getTableParameterList()).getTable("OPTIONS");
		table.appendRow();
		// Single quotes are doubled so the name stays inside the literal of the selection
		String cimType = (gIDocBoName == null) ? null : gIDocBoName.replace("'", "''");
		table.setValue("CIMTYP = '" + cimType + "'", "TEXT");
		mClient = mConnMgr.getClient();
		try {
			mClient.execute(mFunction);
		} finally {
			mConnMgr.releaseClient(mClient);
		}
		table = ((JCO.Record) mFunction.getTableParameterList()).getTable("FIELDS");
		// No FIELDS rows means the read returned no column layout, so no offset can be found and
		// the method throws.
		if( table.getNumRows() == 0 ) {
			throw new Exception(odkUtil.getMsg(4237,
			                                   6,
			                                   gIDocBoName));
		}
		int start = 0;
		int end = 0;

		// If no IDOCTYP column is listed, start and end stay 0 and an empty string is returned.
		for( int k = 0; k < table.getNumRows(); k++ ) {
			table.setRow(k);
			String field = table.getString("FIELDNAME");
			if( field.equalsIgnoreCase("IDOCTYP") ) {
				start = table.getInt("OFFSET");
				end = start + table.getInt("LENGTH");
				break;
			}
		}

		// Only the current, first row of DATA is read, so only one matching EDCIM entry is ever
		// used.
		table = ((JCO.Record) mFunction.getTableParameterList()).getTable("DATA");
		String value = table.getString("WA");
		value = value.trim();
		// OFFSET and LENGTH are character positions in the work area string WA. For example,
		// offset 10 and length 30 take characters 10 to 39.
		value = value.substring(start, end);
		value = value.trim();
		return value;
	}

	/**
	 * Builds the outer wrapper object that pairs a control record with the "_cwdata" data-record
	 * object, and adds it straight to gBoReturnList.
	 */
	private static void createParentWrapper(String cwName, boolean required,
	                                        String descriptionN) throws Exception {
		odkUtil.trace(1, 9000, 4, "createParentWrapper");
		BusObjDef newBusObject = null;
		BusObjAttr newAttribute = null;
		String boName = null;
		String attrName = null;
		String sapName = null;
		try {
			// For type 2 the app info is the uppercased "<basic>,Ext=<extension>", for example
			// "B1,Ext=E1".
			if( gIDocType == 2 ) {
				sapName = gLinkedIDoc.toUpperCase() + ",Ext=" +
					  gIDocBoName.toUpperCase();
				boName = cwName + gLinkedIDoc +
					  "_" + gIDocBoName;
			} else {
				sapName = gIDocBoName.toUpperCase();
				boName = cwName + gIDocBoName;
			}
			boName = boName.toLowerCase();
			odkUtil.trace(3,
			              4230,
			              4,
			              boName);
			// The name is lowercased before formatting, the same order buildTopLevelObject uses,
			// so the Data_record reference below matches that object's name.
			boName = formatAttr.formatAttributeName(boName);
			newBusObject = new BusObjDef(boName);
			newBusObject.setAppInfo(sapName);
		} catch( BusObjInvalidDefException e ) {
			throw new Exception(odkUtil.getMsg(4105,
			                                   6,
			                                   boName,
			                                   "createParentWrapper",
			                                   e.getMessage()));
		}
		try {
			// The wrapper's key is a fixed Dummy_key attribute with a maximum length of 255.
			attrName = "Dummy_key";
			newAttribute = createSimpleAttribute(5,
			                                     attrName, 255, "DummyKey");
			newAttribute.setIsKey(true);
			newBusObject.insertAttribute(newAttribute);

			// TransactionId holds at most 24 characters.
			attrName = "TransactionId";
			newAttribute = createSimpleAttribute(5,
			                                     attrName, 24,
			                                     "Contoso TID");
			newBusObject.insertAttribute(newAttribute);

			// The control record is a single containment of the object named "sap_idoccontrol".
			sapName = "sap_idoccontrol";
			attrName = "Control_record";
			newAttribute = new BusObjAttr(attrName, 0,
			                              sapName, false,
			                              false, required,
			                              "", 255,
			                              "", "1.0.0", "1", "Containment", false,
			                              "");
			newBusObject.insertAttribute(newAttribute);

			// The data record refers to "<boName>_cwdata", the object buildTopLevelObject created.
			sapName = boName + "_cwdata";
			attrName = "Data_record";
			newAttribute = new BusObjAttr(attrName, 0,
			                              sapName, false,
			                              false, required,
			                              descriptionN, 255,
			                              "", "1.0.0", "1", "Containment", false,
			                              "");
			newBusObject.insertAttribute(newAttribute);
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4106,
			                                   6,
			                                   attrName,
			                                   "createParentWrapper",
			                                   e.getMessage()));
		}
		String verbName = null;
		try {
			Vector verbList = new Vector();
			// All four verbs share the same handler app text, with empty MsgType, MsgCode and
			// MsgFunction entries.
			String alephSAPName = "sap.sapalemodule.VSapALEBOHandler,"+
			                      "MsgType=;"+
			                      "MsgCode=;"+
			                      "MsgFunction=";
			verbName = "Create";
			BusObjVerb verbObj = new BusObjVerb(verbName, alephSAPName);
			verbList.add(verbObj);
			verbName = "Update";
			verbObj = new BusObjVerb(verbName, alephSAPName);
			verbList.add(verbObj);
			verbName = "Delete";
			verbObj = new BusObjVerb(verbName, alephSAPName);
			verbList.add(verbObj);
			verbName = "Retrieve";
			verbObj = new BusObjVerb(verbName, alephSAPName);
			verbList.add(verbObj);
			// AleOutboundVerbs lists the four verb names as its app text.
			verbName = "AleOutboundVerbs";
			verbObj = new BusObjVerb(verbName,
			                         "Create,Update,Delete,Retrieve");
			verbList.add(verbObj);
			// setVerbList is given the complete list at once, rather than inserting the verbs one
			// at a time.
			newBusObject.setVerbList(verbList);
		} catch( BusObjInvalidVerbException e ) {
			throw new Exception(odkUtil.getMsg(4107,
			                                   6,
			                                   verbName,
			                                   "createParentWrapper",
			                                   e.getMessage()));
		}
		try {
			gBoReturnList.add(newBusObject);
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4102,
			                                   6,
			                                   "createParentWrapper",
			                                   e.getMessage()));
		}
	}

	/**
	 * For each syntax row, reads that segment's rows from EDISDEF through RFC_READ_TABLE and
	 * records its SEGDEF name and FIELDNUM count. The results are published to gSegDefHash and
	 * gSegDefNumFields only after every segment succeeds.
	 */
	private static void setSegmentInfo(JCO.Table parameterList) throws Exception {
		Hashtable segmentDefinitionTable = new Hashtable();
		Hashtable segmentNumFieldsTable = new Hashtable();
		String segment = new String();

		try {
			odkUtil.trace(1, 9000, 4, "setSegmentInfo");
			for( int i = 0; i < parameterList.getNumRows(); i++ ) {
				parameterList.setRow(i);
				segment = parameterList.getString("SEGTYP");

				try {
					// The template is fetched and a new function built for every segment, so each
					// read starts with fresh OPTIONS and DATA tables.
					mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
					if( mTemplate == null )
						throw new Exception(odkUtil.getMsg(4200,
						                                   6,
						                                   "RFC_READ_TABLE",
						                                   "setSegmentInfo"));
				} catch( Exception e ) {
					throw new Exception(odkUtil.getMsg(4200,
					                                   6,
					                                   "RFC_READ_TABLE",
					                                   "setSegmentInfo"));
				}
				mFunction = new JCO.Function(mTemplate);
				JCO.Record importList = mFunction.getImportParameterList();
				// The selection is a single option row, "SEGTYP = '<segment>'".
				importList.setValue("EDISDEF", "QUERY_TABLE");
				JCO.Table tempTable = ((JCO.Record) mFunction.getTableParameterList()).getTable("OPTIONS");
				tempTable.appendRow();
				tempTable.setValue("SEGTYP = '" + segment + "'", "TEXT");
				mClient = mConnMgr.getClient();
				try {
					mClient.execute(mFunction);
				} finally {
					mConnMgr.releaseClient(mClient);
				}

				tempTable = ((JCO.Record) mFunction.getTableParameterList()).getTable("FIELDS");
				// No FIELDS rows means no column offsets are known, so the segment cannot be
				// parsed and the method throws.
				if( tempTable.getNumRows() == 0 ) {
					throw new Exception(odkUtil.getMsg(4235,
					                                   6,
					                                   gIDocBoName));
				}
				int start = 0;
				int end = 0;
				int relStart = 0;
				int relEnd = 0;
				int fieldNumStart = 0;
				int fieldNumEnd = 0;

				// Records the character ranges of the SEGDEF, RELEASED and FIELDNUM columns within
				// each WA string.
				for( int k = 0; k < tempTable.getNumRows(); k++ ) {
					tempTable.setRow(k);
					String field = tempTable.getString("FIELDNAME");
					if( field.equalsIgnoreCase("SEGDEF") ) {
						start = tempTable.getInt("OFFSET");
						end = start + tempTable.getInt("LENGTH");
					}
					if( field.equalsIgnoreCase("RELEASED") ) {
						relStart = tempTable.getInt("OFFSET");
						relEnd = relStart + tempTable.getInt("LENGTH");
					}
					if( field.equalsIgnoreCase("FIELDNUM") ) {
						fieldNumStart = tempTable.getInt("OFFSET");
						fieldNumEnd = fieldNumStart + tempTable.getInt("LENGTH");
					}
				}
				tempTable = ((JCO.Record) mFunction.getTableParameterList()).getTable("DATA");
				if( tempTable.getNumRows() == 0 ) {
					throw new Exception(odkUtil.getMsg(4235,
					                                   6,
					                                   gIDocBoName));
				} else if( tempTable.getNumRows() == 1 ) {
					// With exactly one version there is nothing to choose, so that row is used
					// directly.
					segmentDefinitionTable.put(segment,
					                           tempTable.getString("WA").substring(start, end).trim());
					// FIELDNUM must parse as an integer, otherwise the exception is logged and
					// rethrown by the catch below.
					segmentNumFieldsTable.put(segment,
					                          new Integer(tempTable.getString("WA").substring(fieldNumStart, fieldNumEnd).trim()));
				} else if( tempTable.getNumRows() > 1 ) {
					boolean myBoolean = false;

					// Several segment versions: pick the one matching the release, else the one before it, else the last
					for( int j = 0; j < tempTable.getNumRows(); j++ ) {
						// setRow(j) repositions the cursor at the start of each pass, undoing the
						// nextRow call made in the previous pass.
						tempTable.setRow(j);
						String release = tempTable.getString("WA").substring(relStart, relEnd).trim();
						// The comparison is lexicographic. For releases "30A", "40B" and "46C"
						// with gIDocRel "45B", rows 0 and 1 compare greater, and row 2 compares
						// less, so the code steps back and takes "40B".
						int comp = gIDocRel.compareTo(release.trim());
						if( comp == 0 ) {
							segmentDefinitionTable.put(segment,
							                           tempTable.getString("WA").substring(start, end).trim());
							segmentNumFieldsTable.put(segment,
							                          new Integer(tempTable.getString("WA").substring(fieldNumStart, fieldNumEnd).trim()));
							break;
						} else if( comp < 0 ) {
							myBoolean = tempTable.previousRow();
							segmentDefinitionTable.put(segment,
							                           tempTable.getString("WA").substring(start, end).trim());
							segmentNumFieldsTable.put(segment,
							                          new Integer(tempTable.getString("WA").substring(fieldNumStart, fieldNumEnd).trim()));
							break;
						} else if( comp > 0 ) {
							// nextRow reports false only on the last row. Reaching it with the
							// release still greater, for example gIDocRel "50A", selects that last
							// row.
							myBoolean = tempTable.nextRow();
							if( !myBoolean ) {
								segmentDefinitionTable.put(segment,
								                           tempTable.getString("WA").substring(start, end).trim());
								segmentNumFieldsTable.put(segment,
								                          new Integer(tempTable.getString("WA").substring(fieldNumStart, fieldNumEnd).trim()));
							}
						}
					}
				}
			}
		} catch( Exception e ) {
			// Every failure is traced before being rethrown unchanged, which leaves the previous
			// static tables in place.
			String message = e.getMessage();
			odkUtil.trace(0,
			              4229,
			              6,
			              message);
			throw e;
		}
		gSegDefHash = segmentDefinitionTable;
		gSegDefNumFields = segmentNumFieldsTable;
	}

	/**
	 * Returns the trimmed definition name stored for a segment, or an empty string when the
	 * segment is not in the table.
	 */
	public static String getSegmentDefinition(Hashtable table, String segment)
		  throws Exception {
		String value = new String();
		try {
			if( table.containsKey(segment) ) {
				value = (String) table.get(segment);
			}
		} catch( Exception e ) {
			String message = e.getMessage();
			odkUtil.trace(0,
			              4229,
			              6,
			              message);
			throw e;
		}
		return value.trim();
	}

	/**
	 * Returns the field list of a segment structure through DDIF_FIELDINFO_GET. Each row supplies
	 * TABNAME, FIELDNAME, FIELDTEXT and INTLEN to the builders.
	 */
	public static JCO.Table getFieldTableInfo(String segment) throws Exception {
		JCO.Table segmentDefinitionTable = null;
		odkUtil.trace(1, 9000, 4, "getFieldTableInfo");
		try {
			mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
			if( mTemplate == null )
				throw new Exception(odkUtil.getMsg(4200,
				                                   6,
				                                   "DDIF_FIELDINFO_GET",
				                                   "getFieldTableInfo"));
		} catch( Exception e ) {
			throw new Exception(odkUtil.getMsg(4200,
			                                   6,
			                                   "DDIF_FIELDINFO_GET",
			                                   "getFieldTableInfo"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record importList = mFunction.getImportParameterList();
			// The segment type is passed as the table name, so the returned rows describe that
			// segment's fields.
			importList.setValue(segment, "TABNAME");
			mClient = mConnMgr.getClient();
			try {
				mClient.execute(mFunction);
			} finally {
				mConnMgr.releaseClient(mClient);
			}
			segmentDefinitionTable = ((JCO.Record) mFunction.getTableParameterList()).getTable("DFIES_TAB");
		} catch( Exception e ) {
			String message = e.getMessage();
			odkUtil.trace(0,
			              4229,
			              6,
			              message);
			throw e;
		}
		return segmentDefinitionTable;
	}

	/**
	 * These statics carry the current IDoc's name, linked basic type, release, type and output
	 * list between generateBO and its helpers.
	 */
	private static String gIDocBoAppInfo = new String();
	private static String gIDocBoName = new String();
	private static String gLinkedIDoc = new String();
	private static String gIDocRel = new String();
	private static int gIDocType = 0;
	private static Vector gBoReturnList = null;
	/**
	 * Keyed by segment type: definition names and field counts, both filled by setSegmentInfo.
	 */
	private static Hashtable gSegDefHash = null;
	private static Hashtable gSegDefNumFields = null;
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();

	public static ODKUtility odkUtil = null;

	/**
	 * Shared connection objects. mTemplate, mFunction and mClient are overwritten by each remote
	 * call, so each method uses them right after setting them.
	 */
	private static SAPConnectionManager mConnMgr = null;
	private static JCO.Client mClient = null;
	private static IRepository mRepository = null;
	private static IFunctionTemplate mTemplate;
	private static JCO.Function mFunction = null;
}
