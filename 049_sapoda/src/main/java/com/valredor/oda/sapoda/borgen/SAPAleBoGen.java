package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidAttrException;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPUtilities;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 	<p>
 *   APIs in this file provide support for generating object definition for
 *   SAP ALE data structures from dictionary format file provided for IDocs.
 *   </p>
 */

public class SAPAleBoGen {
	public static final String copyrights = "Licensed Material - Property of Acme Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright Acme 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme.";

	/**
	 * All parsing state lives in static fields and is shared by every call. generateBO clears
	 * gBoList and gRecordList and replaces gBoReturnList.
	 */
	public static ODKUtility odkUtil = null;
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
	private static boolean gIDocFound = false;
	private static boolean gIDocSection = false;
	private static boolean gRecordSection = false;
	private static boolean gCwDataSet = false;
	private static boolean gSegmentTypeFound = false;
	private static int gMasterCounter = 0;
	private static int gNoSegDefCount = 0;
	private static String gIDocBoAppInfo = new String();
	private static String gIDocBoName = new String();
	private static String gIDocType = new String();
	private static String gTopLevelAppText = new String();
	private static String gControlRecName = new String();
	private static String gCwDataAppInfo = new String();
	private static Hashtable gBoList = new Hashtable();
	private static Vector gBoReturnList = new Vector();
	private static Hashtable gRecordList = new Hashtable();

	public static final String NEWLINE = System.getProperty("line.separator");

    //Default constructor
    @SuppressWarnings("static-access")
	public SAPAleBoGen() {
		// generateBO uses odkUtil from its first line, so an instance must be constructed before
		// the static entry point is called.
		odkUtil = odkUtil.getODKUtility();
	}

	/**
	 *
	 * Generate objects from a dictionary format file
	 *
	 * @param aleData - data from the dictionary file
	 * @param boNamePrefix - prefix used to form object names
	 * @param boList - list of objects generated
	 * @param objectType - ALE or Extension
	 * @param attrFormat - "Yes" to name attributes after the field name instead of the field text
	 * @return 1 on success
	 * @throws Exception - exception that occurred in generation
	 *
	 */
	@SuppressWarnings("unchecked")
	public static int generateBO(byte[] aleData, String boNamePrefix,
			Vector boList, String objectType, String attrFormat)
			throws Exception {
		odkUtil.trace(1, 9000, 4,
				"generateBO for IDoc");

		// holds the lines read from the data file
		Vector dataFile = new Vector();

		// entire data file contents is stored here
		String fileContents = new String();
		String nextLine = new String();
		StringTokenizer fileTokenizer = null;

		// reference the global boList
		gBoReturnList = boList;
		int boCount = boList.size();

		// clear BOList
		gBoList.clear();
		gRecordList.clear();

		// The bytes are decoded with the platform default charset.
		fileContents = new String(aleData);

		// StringTokenizer treats each character of the separator as its own delimiter and yields
		// no empty tokens. With "\r\n" as the separator, "\n"-only files still split, and blank
		// lines never reach the parser.
		fileTokenizer = new StringTokenizer(fileContents,
				SAPAleBoGen.NEWLINE);
		while (fileTokenizer.hasMoreTokens()) {
			nextLine = fileTokenizer.nextToken().toString();
			nextLine = nextLine.trim();
			dataFile.addElement(nextLine);
		}
		// Parsing restarts at the first line. Nested groups move this shared cursor forward.
		gMasterCounter = 0;

		try {
			buildObjects(dataFile, gMasterCounter, boNamePrefix, objectType,
					attrFormat);
		} catch (Exception e) {
			throw e;
		}

		// Fails only if neither records nor objects were built in this call.
		if ((gRecordList.size() == 0) && (gBoReturnList.size() == boCount)) {
			throw new Exception(odkUtil.getMsg(4111, 6));
		}
		odkUtil.trace(1, 9001, 4,
				"generateBO for IDoc");
		return 1;
	}

	/**
	 *
	 * Build objects from the provided data
	 *
	 * @param dataFile
	 *            - vector of lines from data file
	 * @param masterCounter
	 *            - marks where we are in dataFile
	 * @param boNamePrefix - prefix used to form object names
	 * @param objectType - ALE or Extension
	 * @param attrFormat - "Yes" to name attributes after the field name instead of the field text
	 * @return the container attribute for the parent segment, or null
	 * @throws Exception - exception that occurred in build
	 *
	 */
	@SuppressWarnings("unchecked")
	private static BusObjAttr buildObjects(Vector dataFile, int masterCounter,
			String boNamePrefix, String objectType, String attrFormat) throws Exception {
		odkUtil.trace(1, 9000, 4,
				"buildObjects");
		BusObjAttr returnAttr = null;
		BusObjDef currentBo = null;
		Vector attrList = new Vector();
		BusObjAttr attr = null;
		Hashtable attrNameList = null;

		String parentName = new String();
		String parentOccurs = new String();
		String parentLoop = new String();
		String parentMandatory = new String();
		int parentLevel = 0;
		int currentLevel = 0;
		String currentLevelPlain = null;
		int childCount = 0;

		String segName = new String();

		String overallString = new String();
		String currentTag = new String();
		String AppText = new String();
		String Occurs = new String();
		String loopInfo = new String();
		String Mandatory = new String();
		String Text = new String();
		String Name = new String();
		int Length = 0;
		String Value = new String();
		int fieldPos = 0;
		int byteFirst = 0;
		int bytePos = 0;

		int attrNameLock = 0;
		int parsingAttr = 0;

		int parentLocker = 0;
		long loopMin = 0;
		long loopMax = 0;

		String key1 = new String();
		String key2 = new String();
		String key3 = new String();

		for (int masterIndex = masterCounter; masterIndex < dataFile.size(); masterIndex++) {
			try {
				overallString = (String) dataFile.get(masterIndex);
			} catch (Exception ex) {
				throw (new Exception(odkUtil.getMsg(4100, 6,
						ex.getMessage())));
			}
			// lines without a space hold a tag only
			if (overallString.indexOf(" ") == -1) {
				// ignore blank lines
				if (overallString.equalsIgnoreCase("")) {
					continue;
				}
				// beginning and end of idoc type segment definitions
				else if (overallString.startsWith("BEGIN_SEGMENT_SECTION")) {
					gIDocSection = true;
					continue;
				}
				else if (overallString.startsWith("END_SEGMENT_SECTION")) {
					gIDocSection = false;
					continue;
				}
				// beginning and end of record type record definitions
				else if (overallString.startsWith("BEGIN_RECORD_SECTION")) {
					gRecordSection = true;
					continue;
				}
				else if (overallString.startsWith("END_RECORD_SECTION")) {
					gRecordSection = false;
					continue;
				}
				// alloc BusObjdefs and BusObjAttrs for begins
				else if (overallString.startsWith("BEGIN_CONTROL_RECORD")
						|| overallString.startsWith("BEGIN_DATA_RECORD")
						|| overallString.startsWith("BEGIN_STATUS_RECORD")) {
					// A fresh list per record, so fields from earlier records or segments do not
					// leak in. The tag then falls through to the tag handler, where it matches
					// nothing.
					attrList = new Vector();
					attrNameList = new Hashtable();
				} else if (overallString.startsWith("END_CONTROL_RECORD")) {
					// create and store the busobdef

					try {
						((BusObjAttr) (attrList.get(0))).setIsKey(true);

						// The structure version is told apart only by field count: 38 means
						// EDI_DC, 37 means EDI_DC40, and any other count means unknown.
						if (attrList.size() == 38) {
							gControlRecName = boNamePrefix + "idoc_edidc"
									+ "_control";
							AppText = "Control record for the EDI_DC structure";
						} else if (attrList.size() == 37) {
							gControlRecName = boNamePrefix + "idoc_edidc40"
									+ "_control";
							AppText = "Control record for the EDI_DC40 structure";
						} else {
							gControlRecName = boNamePrefix + "idoc_unknown"
									+ "_control";
							AppText = "Unknown Control record version";
						}

						currentBo = null;
						try {
							odkUtil
									.trace(3, 4230,
											4, gControlRecName);
							currentBo = new BusObjDef(gControlRecName);
							currentBo.setAttributeList(attrList);
							currentBo.addDefaultVerbs();
							// app info describes the EDI_DC structure
							currentBo.setAppInfo(AppText);
						} catch (BusObjInvalidDefException ex) {
							throw (new Exception(odkUtil.getMsg(4105, 6,
									gControlRecName,
									"END_CONTROL_RECORD", ex.getMsg())));
						}
						// Records are keyed by name, and the first definition wins.
						if (!gRecordList.containsKey(gControlRecName)) {
							gRecordList.put(gControlRecName, currentBo);
							gBoReturnList.add(currentBo);
						}
					} catch (ODKException oex) {
						throw (new Exception(odkUtil.getMsg(4101, 6,
								"END_CONTROL_RECORD",
								oex.getMessage())));
					} catch (Exception ex) {
						throw (new Exception(odkUtil.getMsg(4102, 6,
								"END_CONTROL_RECORD",
								ex.getMessage())));
					}
				}  else if (overallString.startsWith("END_DATA_RECORD")) {
					// create and store the busobdef
					try {
						((BusObjAttr) (attrList.get(0))).setIsKey(true);

						// 10 fields means EDI_DD, 8 means EDI_DD40, and any other count means
						// unknown.
						if (attrList.size() == 10) {
							segName = boNamePrefix + "idoc_edidd" + "_data";
							AppText = "Data record for the EDI_DD structure";
						} else if (attrList.size() == 8) {
							segName = boNamePrefix + "idoc_edidd40" + "_data";
							AppText = "Data record for the EDI_DD40 structure";
						} else {
							segName = boNamePrefix + "idoc_unknown" + "_data";
							AppText = "Unknown Data record version";
						}

						currentBo = null;
						try {
							odkUtil.trace(3, 4230,
									4, segName);
							currentBo = new BusObjDef(segName);
							currentBo.setAttributeList(attrList);
							currentBo.addDefaultVerbs();
							// app info describes the EDI_DD structure
							currentBo.setAppInfo(AppText);
						} catch (BusObjInvalidDefException ex) {
							throw (new Exception(odkUtil.getMsg(4105, 6,
									segName,
									"END_DATA_RECORD", ex.getMsg())));
						}
						if (!gRecordList.containsKey(segName)) {
							gRecordList.put(segName, currentBo);
							gBoReturnList.add(currentBo);
						}
					} catch (ODKException oex) {
						throw (new Exception(odkUtil.getMsg(4101, 6,
								"END_DATA_RECORD", oex
										.getMessage())));
					} catch (Exception ex) {
						throw (new Exception(odkUtil.getMsg(4102, 6,
								"END_DATA_RECORD", ex
										.getMessage())));
					}
				}  else if (overallString.startsWith("END_STATUS_RECORD")) {
					// create and store the busobdef
					try {
						((BusObjAttr) (attrList.get(0))).setIsKey(true);

						// 23 fields means EDI_DS, 25 means EDI_DS40, and any other count means
						// unknown.
						if (attrList.size() == 23) {
							segName = boNamePrefix + "idoc_edids"
									+ "_status";
							AppText = "Status record for the EDI_DS structure";
						} else if (attrList.size() == 25) {
							segName = boNamePrefix + "idoc_edids40"
									+ "_status";
							AppText = "Status record for the EDI_DS40 structure";
						} else {
							segName = boNamePrefix + "idoc_unknown"
									+ "_status";
							AppText = "Unknown Status record version";
						}

						currentBo = null;
						try {
							odkUtil.trace(3, 4230,
									4, segName);
							currentBo = new BusObjDef(segName);
							currentBo.setAttributeList(attrList);
							currentBo.addDefaultVerbs();
							// app info describes the EDI_DS structure
							currentBo.setAppInfo(AppText);
						} catch (BusObjInvalidDefException ex) {
							throw (new Exception(odkUtil.getMsg(4105, 6,
									segName,
									"END_STATUS_RECORD", ex.getMsg())));
						}
						if (!gRecordList.containsKey(segName)) {
							gRecordList.put(segName, currentBo);
							gBoReturnList.add(currentBo);
						}
					} catch (ODKException oex) {
						throw (new Exception(odkUtil.getMsg(4101, 6,
								"END_STATUS_RECORD", oex.getMessage())));
					} catch (Exception ex) {
						throw (new Exception(odkUtil.getMsg(4102, 6,
								"END_STATUS_RECORD", ex
										.getMessage())));
					}
				}  else if (overallString.startsWith("BEGIN_SEGMENT")) {
					// found segment definition without name
					gNoSegDefCount++;
					// The generated name becomes Value, and currentTag is then "BEGIN_SEGMENT", so
					// the segment handler uses it as the segment name. gNoSegDefCount is static
					// and is not reset by generateBO, so numbering continues across runs, for
					// example no_segment_name_1, then no_segment_name_2.
					Value = "no_segment_name_" + String.valueOf(gNoSegDefCount);
					odkUtil.trace(0, 4238,
							4, Value, gIDocBoName);
				}
				// the whole line is the tag
				currentTag = overallString;
			} else {
				// extract the field tag and contents from overallString
				try {
					currentTag = overallString.substring(0, overallString
							.indexOf(" "));
					// The tag is everything before the first space, and Value is the trimmed
					// remainder. "LEVEL 02" gives tag LEVEL and Value "02".
					Value = overallString.substring(
							overallString.indexOf(" ")).trim();
				} catch (Exception except) {
					throw (new Exception(
							odkUtil.getMsg(4103, 6, except
											.getMessage())));
				}
			}
			// Outside a BEGIN_FIELDS..END_FIELDS block only structure tags are handled. Inside
			// one, only the field tags below are honored, and structure tags are ignored until
			// END_FIELDS resets parsingAttr.
			if (parsingAttr == 0) {
				if (currentTag.equalsIgnoreCase("BEGIN_IDOC")) {
					// blank the globals
					gIDocFound = false;
					gSegmentTypeFound = false;
					gIDocBoAppInfo = new String("");
					gIDocBoName = new String("");
					gIDocType = new String("");
					gTopLevelAppText = new String("");
					parentMandatory = new String("");
					parentOccurs = new String("");
					parentName = new String("");
					parentLoop = new String("");
					parentLevel = 0;
					currentLevel = 0;
					gCwDataSet = false;
					gCwDataAppInfo = new String("");

					// The globals are blanked before this check, so a rejected BEGIN_IDOC still
					// leaves them cleared.
					if (!gIDocSection) {
						throw (new Exception(odkUtil.getMsg(4104, 6)));
					}
					gIDocFound = true;
					// Example with prefix "p_" and Value "ABC X": the name is "p_abc_x", the type
					// "abc_x", the app info "ABC,Ext=X" and the cwdata app info "ABC_X".
					if (Value.indexOf(" ") == -1) {
						gIDocBoAppInfo = Value;
						gIDocBoName = boNamePrefix + Value.toLowerCase();
						gIDocType = Value.toLowerCase();
						gCwDataAppInfo = Value;
					} else {
						// we have an extension
						String extensionName = Value.substring(Value
								.indexOf(" ")).trim();
						Value = Value.substring(0, Value.indexOf(" "));
						gIDocBoAppInfo = Value + ",Ext=" + extensionName;
						gIDocBoName = boNamePrefix + Value.toLowerCase() + "_"
								+ extensionName.toLowerCase();
						gIDocType = Value.toLowerCase() + "_"
								+ extensionName.toLowerCase();
						gCwDataAppInfo = Value + "_" + extensionName;
					}
				}  else if (currentTag.equalsIgnoreCase("END_IDOC")) {
					try {
						// For ALE, the wrapper contains parentName, which is the cwdata container
						// by this point.
						if (objectType.equalsIgnoreCase("ALE")) {
							createParentWrapper(parentName, false, "");
						}
					} catch (Exception excep) {
						throw excep;
					}
					try {
						currentBo = (BusObjDef) gBoList.get(parentName);
						attrList = currentBo.getAttributeList();
						((BusObjAttr)attrList.get(0)).setIsKey(true);
						if (objectType.equalsIgnoreCase("Extension")) {
							Object oldBo = gBoList.remove(parentName);
							// remove oldBo from Return list
							int idx = gBoReturnList.indexOf(currentBo);
							// The position is kept so the rebuilt definition goes back into the
							// same slot of the caller's list.
							gBoReturnList.remove(idx);

							// drop the last attribute
							attrList.remove(attrList.lastElement());

							// prepare to redo parent bo
							gIDocBoName = formatAttr
									.formatAttributeName(gIDocBoName);
							BusObjDef newDef = new BusObjDef(gIDocBoName);
							newDef.setAppInfo(gIDocBoAppInfo);
							newDef.setAttributeList(attrList);
							// set ObjectEventId for extentions
							attr = newDef.getAttribute("ObjectEventId");
							// Example: old app info "SEG" gives "SEG:ObjectEventId".
							attr.setAppText(((BusObjDef) oldBo).getAppInfo()
									+ ":ObjectEventId");
							newDef.addDefaultVerbs();
							// set idoc handler app info

							Hashtable idocHashTable = new Hashtable();
							SAPUtilities sapUtil= new SAPUtilities();
                            try {
								// get properties for an idoc function
								idocHashTable = sapUtil.getFunctionProps(gIDocBoName.toString());
								// set verb node app info & idoc handler exits

								String modName = ":/CWLD/IDOC_HANDLER:";

								// Create
								String verbAppInfo = modName
										+ (String) idocHashTable.get("Create");
								newDef.getVerb("Create").setAppInfo(verbAppInfo);
								// Update
								verbAppInfo = modName
										+ (String) idocHashTable.get("Update");
								newDef.getVerb("Update").setAppInfo(verbAppInfo);

								// Delete

								verbAppInfo = modName
										+ (String) idocHashTable.get("Delete");
								newDef.getVerb("Delete").setAppInfo(verbAppInfo);

								// Retrieve

								verbAppInfo = modName
										+ (String) idocHashTable.get("Retrieve");
								newDef.getVerb("Retrieve").setAppInfo(verbAppInfo);
							} catch (Exception exc) {
								// without function properties the object is not stored, and the
								// generation fails
								throw exc;
							}
							// put newDef in BoList
							gBoList.put(gIDocBoName, newDef);
							gBoReturnList.insertElementAt(newDef, idx);
						}
					} catch (Exception excep) {
						throw (new Exception(odkUtil.getMsg(4102, 6,
								"END_IDOC", excep
										.getMessage())));
					}
				} else if (currentTag.equalsIgnoreCase("EXTENSION")) {
					// This extends the names built at BEGIN_IDOC, so it must follow that tag.
					gIDocBoAppInfo = gIDocBoAppInfo + ",Ext=" + Value;
					gIDocBoName = gIDocBoName + "_" + Value.toLowerCase();
					gIDocType = gIDocType + "_" + Value.toLowerCase();
					gCwDataAppInfo = gCwDataAppInfo + "_" + Value;
				} else if (currentTag.equalsIgnoreCase("LEVEL")) {
					// LEVEL is only valid after BEGIN_IDOC.
					if (!gIDocFound) {
						throw (new Exception(odkUtil.getMsg(4108, 6)));
					}
					currentLevelPlain = Value;
					try {
						currentLevel = Integer.valueOf(Value).intValue();
					} catch (Exception excep) {
						throw (new Exception(odkUtil.getMsg(4109, 6,
								"LEVEL", excep
										.getMessage())));
					}
					// The parent level is the first LEVEL seen, and it is not changed once it is
					// set, including -1 from a cwdata container.
					if (parentLevel == 0) {
						parentLevel = currentLevel;
					}
				} else if (currentTag.equalsIgnoreCase("STATUS")) {
					// Any status other than MANDATORY, in any case, means optional.
					if (Value.equalsIgnoreCase("MANDATORY")) {
						Mandatory = "true";
					} else {
						Mandatory = "false";
					}
					if (parentMandatory.equalsIgnoreCase("")) {
						parentMandatory = Mandatory;
					}
				}  else if (currentTag.equalsIgnoreCase("LOOPMIN")) {
					try {
						loopMin = Long.valueOf(Value).longValue();
					} catch (Exception excep) {
						throw (new Exception(odkUtil.getMsg(4109, 6,
								"LOOPMIN", excep
										.getMessage())));
					}
				}  else if (currentTag.equalsIgnoreCase("LOOPMAX")) {
					try {
						loopMax = Long.valueOf(Value).longValue();
					} catch (Exception excep) {
						throw (new Exception(odkUtil.getMsg(4109, 6,
								"LOOPMAX", excep
										.getMessage())));
					}
					// Occurs is "n" whenever more than one occurrence is allowed. min 1 and max 2
					// gives "n", while max 1 gives "1". LOOPMIN must precede LOOPMAX;
					// otherwise loopMin keeps the earlier segment's value.
					if (loopMax > 1) {
						Occurs = "n";
					} else {
						Occurs = "1";
					}
					if (objectType.equalsIgnoreCase("ALE")) {
						// build the loop info value with the level and the
						// max and min
						loopInfo = currentLevelPlain + ','
								+ Long.toString(loopMin).trim() + ','
								+ Long.toString(loopMax).trim();
					} else {
						// loop info is blank
						loopInfo = "";

					}

					// Only the first segment's occurrence and loop info are kept for the parent.
					if (parentOccurs.equalsIgnoreCase("")) {
						parentOccurs = Occurs;
						parentLoop = loopInfo;

					}
				}  else if (currentTag.equalsIgnoreCase("BEGIN_GROUP")) {
					// For ALE, the first group or segment creates a <idoc>_cwdata container that
					// holds every segment. A parentLevel of -1 then makes each END_SEGMENT attach
					// its segment to that container.
					if (!gCwDataSet
							&& objectType.equalsIgnoreCase("ALE")) {
						// for ALE, construct a group to act as the parent for
						// this IDoc
						// add parent to boList and return list
						gCwDataSet = true;
						parentName = gIDocBoName + "_cwdata";
						loopInfo = gCwDataAppInfo + "_CWDATA";
						attrList = new Vector();
						currentBo = null;
						try {
							parentName = formatAttr
									.formatAttributeName(parentName);
							odkUtil.trace(3, 4230,
									4, parentName);
							currentBo = new BusObjDef(parentName);
							currentBo.setAttributeList(attrList);
							currentBo.addDefaultVerbs();
							// set the AppInfo loopinfo value
							currentBo.setAppInfo(loopInfo);
						} catch (BusObjInvalidDefException ex) {
							throw (new Exception(odkUtil.getMsg(4105, 6,
									parentName,
									"BEGIN_GROUP", ex.getMsg())));
						}
						if (!gBoList.containsKey(parentName)) {
							gBoList.put(parentName, currentBo);
							gBoReturnList.add(currentBo);
						}

						// we will have no care to hang attributes from this
						// parent
						// so indicate that we have no parent by negation
						parentLevel = -1;
					}
					gMasterCounter = masterIndex;
					gMasterCounter++;
					try {
						// The recursive call starts with fresh locals: parentName is empty,
						// parentLevel is 0 and parentLocker is 0. Inside a group, the first
						// segment therefore becomes the parent of the group's later segments.
						attr = buildObjects(dataFile, gMasterCounter,
								boNamePrefix, objectType, attrFormat);						
					} catch (Exception excep) {
						throw excep;
					}
					childCount++;
					// mark this object if this is the first entry for the Data
					// Object
					if ((parentLocker == 0) && (parentLevel != -1)) {
						parentName = attr.getName();
					}

					else {
						// add the attr to the parent in the boList
						try {
							// gBoList keys are formatted names, so the lookup must use the same
							// formatting.
							parentName = formatAttr
									.formatAttributeName(parentName);
							((BusObjDef) (gBoList.get(parentName)))
									.insertAttribute(attr);
                        } catch (BusObjInvalidAttrException e) {
                            throw new Exception(odkUtil.getMsg(4102, 6,
                                    "Parent Level",
                                    ((ODKException) e).getMsg()));
                        } catch (Exception e) {
                            throw new Exception(odkUtil.getMsg(4102, 6,
                                    "Parent Level",
                                    e.getMessage()));
                        }						
					}

					// reset masterIndex to last known location
					masterIndex = gMasterCounter;
				}  else if (currentTag.equalsIgnoreCase("END_GROUP")) {
					// return an attribute which is a pointer to the newly
					// build objdef
					gMasterCounter = masterIndex;
					// gMasterCounter records where this group ended so the caller can resume
					// there. returnAttr is set only when a segment's END_SEGMENT matched
					// parentName; otherwise this returns null.
					return returnAttr;
				} else if (currentTag.equalsIgnoreCase("BEGIN_SEGMENT")) {
					if (!gCwDataSet
							&& objectType.equalsIgnoreCase("ALE")) {
						// for ALE, construct a group to act as the parent for
						// this IDoc

						// add parent to boList and return list
						gCwDataSet = true;
						parentName = gIDocBoName + "_cwdata";
						loopInfo = gCwDataAppInfo + "_CWDATA";
						attrList = new Vector();
						currentBo = null;
						try {
							parentName = formatAttr
									.formatAttributeName(parentName);
							odkUtil.trace(3, 4230,
									4, parentName);
							currentBo = new BusObjDef(parentName);
							currentBo.setAttributeList(attrList);
							currentBo.addDefaultVerbs();
							// set the AppInfo loopinfo value
							currentBo.setAppInfo(loopInfo);
						} catch (BusObjInvalidDefException ex) {
							throw (new Exception(odkUtil.getMsg(4105, 6,
									parentName,
									"BEGIN_GROUP", ex.getMsg())));
						}
						if (!gBoList.containsKey(parentName)) {
							try {
								gBoList.put(parentName, currentBo);
								gBoReturnList.add(currentBo);
							} catch (Exception excep) {
								throw (new Exception(odkUtil.getMsg(4102, 6,
										"BEGIN_GROUP", excep.getMessage())));
							}
						}

						// we will have no care to hang attributes from this
						// parent
						// so indicate that we have no parent by negation
						parentLevel = -1;
					}
					// need more input to create BusObjDef
					attrList = new Vector();
					attrNameList = new Hashtable();
					AppText = Value;
					// construct a name from idoc type passed in and segment
					// name
					segName = boNamePrefix + gIDocType + "_"
							+ Value.toLowerCase();
					// we want to take the first idoc/segment as the parent
					if (parentLocker == 0) {
						// mark this object if this is the first entry for the
						// Data Object
						parentLocker = 1;
						// A segment becomes the parent only if no group has been processed yet and
						// no cwdata container exists.
						if ((childCount == 0) && (parentLevel != -1)) {
							// This is compared unformatted at END_SEGMENT, where segName is also
							// still unformatted.
							parentName = segName;
						}
					}
				} else if (currentTag.equalsIgnoreCase("SEGMENTTYPE")) {
					// This tells BEGIN_FIELDS that no derived segment type is needed.
					gSegmentTypeFound = true;
					// extensions use the segment type as app info
					if (objectType.equalsIgnoreCase("Extension")) {
						AppText = Value;
					}

				} else if (currentTag.equalsIgnoreCase("END_SEGMENT")) {
					// Attribute will be a container for the children, add to
					// parent
					// only if not first entry in the idoc
					if ((parentLevel == currentLevel) || (parentLevel == -1)) {
						try {

							if (parentName.equalsIgnoreCase(segName)) {
								// this is the case where parent = IDoc = child
								returnAttr = createChildAttribute(
										parentName,
										parentName,
										parentOccurs,
										parentMandatory, parentLoop);
							} else {
								attr = createChildAttribute(segName, segName,
										Occurs, Mandatory, loopInfo);
								addAttributeToParent(parentName, attr);
							}
						} catch (Exception excep) {
							throw excep;
						}
					}
					// The first field is always the key. A segment without fields makes get(0)
					// throw, which is reported as message 4102.
					try {
						((BusObjAttr) (attrList.get(0))).setIsKey(true);
					} catch (Exception excep) {
						throw (new Exception(odkUtil.getMsg(4102, 6,
								"END_SEGMENT", excep
										.getMessage())));
					}
					currentBo = null;
					try {
						// The formatted name is used as both the definition name and the gBoList
						// key.
						segName = formatAttr.formatAttributeName(segName);
						odkUtil.trace(3, 4230,
								4, segName);
						currentBo = new BusObjDef(segName);
						currentBo.setAttributeList(attrList);
						currentBo.addDefaultVerbs();

						// app info holds the segment type
						currentBo.setAppInfo(AppText);

						// set ObjectEventId for extentions
						if (objectType.equalsIgnoreCase("Extension")) {
							attr = currentBo.getAttribute("ObjectEventId");
							attr.setAppText(AppText + ":ObjectEventId");
						}
                    } catch (BusObjInvalidDefException ex) {
                        throw (new Exception(odkUtil.getMsg(4105, 6,
                                segName, "END_SEGMENT",
                                ex.getMsg())));
                    }
					// The first definition stored under a name wins, and later segments with the
					// same formatted name are dropped.
					if (!gBoList.containsKey(segName)) {
						try {
							gBoList.put(segName, currentBo);
							gBoReturnList.add(currentBo);
						} catch (Exception excep) {
							throw (new Exception(odkUtil.getMsg(4102, 6,
									"END_SEGMENT",
									excep.getMessage())));
						}
					}

					// Deeper segments are attached to the parent after their own definition has
					// been stored.
					if ((parentLevel != currentLevel) && (parentLevel != -1)) {
						// add the segment to its parent attribute
						try {
							attr = createChildAttribute(segName, segName,
									Occurs, Mandatory, loopInfo);
							addAttributeToParent(parentName, attr);
						} catch (Exception excep) {
							throw excep;
						}
					}
					// reset segmenttype_found
					gSegmentTypeFound = false;

				} else if (currentTag.equalsIgnoreCase("BEGIN_FIELDS")) {
					parsingAttr = 1;
					attrNameLock = 0;

					// without a segment type, derive a segment's type from its name:
					// the second character becomes '1' and a trailing
					// three-digit suffix is cut off
					if ((!gSegmentTypeFound) && (!gRecordSection) && (objectType.equalsIgnoreCase("Extension"))) {
						// The derivation needs AppText of at least three characters. Shorter text
						// makes the StringBuffer calls throw a StringIndexOutOfBoundsException
						// that is not wrapped here. Example: "X2ABC001" becomes "X1ABC001", and
						// its digit suffix is cut, giving "X1ABC". "X2ABCD" only becomes "X1ABCD".
						int lastDigit = 0;

						boolean notFound = false;

						StringBuffer fileContents2 = new StringBuffer(AppText);
						// set the second character to '1'
						fileContents2.setCharAt(1, '1');

						// check whether the last three characters are digits
						lastDigit = fileContents2.length();
						for (int digitLoc = lastDigit - 3; digitLoc < lastDigit; digitLoc++) {
							if (!Character.isDigit(fileContents2
									.charAt(digitLoc))) {
								notFound = true;
								break;
							}
						}
						// cut off and reform AppText with result

						if (notFound) {
							AppText = fileContents2.toString();
						} else {
							AppText = fileContents2.substring(0,
									lastDigit - 3);
						}
						gSegmentTypeFound = true;
					}
				}
				// when the field tag read in is Name, a newly defined attribute
				// is added to the Attrlist
				// check if this is the one & load all the new values read into
				// the attribute list
			} else if (currentTag.equalsIgnoreCase("NAME")) {
				// first one, just save the name - second and subsequent read
				// in cause data insertion in attrlist
				if (attrNameLock == 0) {
					attrNameLock = 1;
				} else {
					// insert the previous tag value into the attrList
					try {
						attr = createAttribute(Text, Length, Name, byteFirst,
								bytePos, key1, key2, key3, AppText,
								objectType, attrFormat);						
						key1 = "";
						key2 = "";
						key3 = "";
					} catch (Exception excep) {
						throw excep;
					}
					try {
						addAttrToAttrList(attr, attrList, attrNameList);
					} catch (Exception excep) {
						throw excep;
					}
				}
				Name = Value;
			}  else if (currentTag.equalsIgnoreCase("TEXT")) {
				Text = Value;
			}  else if (currentTag.equalsIgnoreCase("LENGTH")) {
				try {
					Length = Integer.valueOf(Value).intValue();
				} catch (Exception excep) {
					throw (new Exception(odkUtil.getMsg(4109, 6,
							"LENGTH", excep
									.getMessage())));
				}
			}  else if (currentTag.equalsIgnoreCase("FIELD_POS")) {
				try {
					fieldPos = Integer.valueOf(Value).intValue();
				} catch (Exception excep) {
					throw (new Exception(odkUtil.getMsg(4109, 6,
							"FIELD_POS", excep
									.getMessage())));
				}
			}  else if (currentTag.equalsIgnoreCase("BYTE_FIRST")) {
				try {
					byteFirst = Integer.valueOf(Value).intValue();
				} catch (Exception excep) {
					throw (new Exception(odkUtil.getMsg(4109, 6,
							"BYTE_FIRST",
							excep.getMessage())));
				}
				// FIELD_POS must come before BYTE_FIRST. The first field's start byte becomes the
				// base for the relative offsets written into the attribute app text.
				if (fieldPos == 1) {
					bytePos = byteFirst;
				}
			} else if (currentTag.equalsIgnoreCase("END_FIELDS")) {
				// insert the last listed value into the attrList
				try {
					attr = createAttribute(Text, Length, Name, byteFirst,
							bytePos, key1, key2, key3, AppText, objectType,
							attrFormat);
					key1 = "";
					key2 = "";
					key3 = "";
				} catch (Exception excep) {
					throw excep;
				}

				try {
					addAttrToAttrList(attr, attrList, attrNameList);
					parsingAttr = 0;
				} catch (Exception excep) {
					throw excep;
				}
			}
			// else other tags are ignored
		}
		odkUtil.trace(1, 9001, 4,
				"buildObjects");
		return returnAttr;
	}

	/**
	 *
	 * Create the parent data structure wrapper for the data structure
	 *
	 * @param dataBoName
	 *            - the name of the wrapped data structure
	 * @param required
	 *            - whether the record attributes are required
	 * @param dataAppText
	 *            - the app text for the data record attribute
	 *
	 */
	@SuppressWarnings("unchecked")
	private static void createParentWrapper(String dataBoName, boolean required,
			String dataAppText) throws Exception {
		BusObjDef currentBo = null;
		BusObjAttr attr = null;
		String appInfo = "";
		// new BusObjDef
		currentBo = null;
		try {
			// The formatted name is written back to the global, so later lookups use the same
			// form.
			gIDocBoName = formatAttr.formatAttributeName(gIDocBoName);
			odkUtil.trace(3, 4230, 4,
					gIDocBoName);
			currentBo = new BusObjDef(gIDocBoName);
			currentBo.setAppInfo(gIDocBoAppInfo);
		} catch (BusObjInvalidDefException ex) {
			throw (new Exception(odkUtil.getMsg(4105, 6,
					gIDocBoName, "createParentWrapper", ex.getMsg())));
		}
		String attrName = null;
		try {

			attrName = "Dummy_key";
			// add a dummy key for ODK & engine usage
			attr = createSimpleAttribute(5, attrName, 255,
					"DummyKey");
			attr.setIsKey(true);
			currentBo.insertAttribute(attr);
			// add a TransactionID key for ODK use only
			attrName = "TransactionId";
			attr = createSimpleAttribute(5, attrName, 24,
					"Northwind TID");
			currentBo.insertAttribute(attr);
			// add IDoc control record
			// name control recordname
			appInfo = "sap_idoccontrol";
			attrName = "Control_record";
			// The control record type is the fixed name sap_idoccontrol, whatever the prefix.
			attr = new BusObjAttr(attrName, 0, appInfo, false, false,
					required, "", 255, "", "1.0.0", "1", "Containment", false,
					"");
			currentBo.insertAttribute(attr);
			// add IDoc data record
			// name data record
			attrName = "Data_record";
			attr = new BusObjAttr(attrName, 0, dataBoName, false, false,
					required, dataAppText, 255, "", "1.0.0", "1",
					"Containment", false, "");
			currentBo.insertAttribute(attr);
		} catch (BusObjInvalidAttrException ex) {
			throw (new Exception(odkUtil.getMsg(4106, 6,
					attrName, "createParentWrapper", ex.getMsg())));
		} catch (Exception ex) {
			throw (new Exception(odkUtil.getMsg(4106, 6,
					attrName, "createParentWrapper", ex.getMessage())));
		}

		String verbName = null;
		try {
			Vector vVerbs = new Vector();
			
			// create verb handlers for Create, Update, Delete and Retrieve
			String verbAppText = "sap.sapalemodule.VSapALEBOHandler,MsgType=;MsgCode=;MsgFunction=";

			// Create verb
			verbName = "Create";
			// verb object
			vVerbs.add(new BusObjVerb(verbName, verbAppText));

			// Update verb
			verbName = "Update";
			// verb object
			vVerbs.add(new BusObjVerb(verbName, verbAppText));
			// Delete verb
			verbName = "Delete";
			// verb object
			vVerbs.add(new BusObjVerb(verbName, verbAppText));
			// Retrieve verb
			verbName = "Retrieve";
			// verb object
			vVerbs.add(new BusObjVerb(verbName, verbAppText));

			// An extra verb lists the four outbound verbs in its app text.
			verbName = "AleOutboundVerbs";
			vVerbs.add(new BusObjVerb(verbName, "Create,Update,Delete,Retrieve"));	
			
			currentBo.setVerbList(vVerbs);
		} catch (BusObjInvalidVerbException ex) {
			throw (new Exception(odkUtil.getMsg(4107, 6,
					verbName, "createParentWrapper",
					ex.getMsg())));
		}
		try {
			// add parsed and built BusObjDef to BOList and return boList
			gBoList.put(gIDocBoName, currentBo);
			gBoReturnList.add(currentBo);
		} catch (Exception ex) {
			throw (new Exception(odkUtil.getMsg(4102, 6,
					"createParentWrapper", ex.getMessage())));
		}
	}

	/**
	 *
	 * Add the given attribute to the given objectdef
	 *
	 * @param parentName - name of the object that has the desired attribute list
	 * @param attr - the attribute to add to the list of attributes
	 *
	 *
	 */
	private static void addAttributeToParent(String parentName,
			BusObjAttr attr) throws Exception {
		try {
			parentName = formatAttr.formatAttributeName(parentName);
			((BusObjDef) (gBoList.get(parentName))).insertAttribute(attr);
        } catch (BusObjInvalidAttrException e) {
            throw new Exception(odkUtil.getMsg(4110, 6,
                    attr.getName(), "addAttributeToParent", ((ODKException) e)
                            .getMsg()));
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4110, 6,
                    attr.getName(), "addAttributeToParent", e.getMessage()));
        }
	}

	/**
	 *
	 * Create attribute based on input the the attribute properties
	 *
	 * @param Text - field text
	 * @param Length - length of the attribute
	 * @param Name - field name
	 * @param byteFirst - first byte of the field
	 * @param bytePos - first byte of the segment's first field
	 * @param key1 - first key qualifier
	 * @param key2 - second key qualifier
	 * @param key3 - third key qualifier
	 * @param AppText - app text of the segment
	 * @param objectType - ALE or Extension
	 * @param attrFormat - "Yes" to name the attribute after the field name
	 *
	 * @return an attribute instance
	 *
	 */
	private static BusObjAttr createAttribute(String Text, int Length,
			String Name, int byteFirst, int bytePos, String key1, String key2,
			String key3, String AppText, String objectType, String attrFormat) throws Exception {
		BusObjAttr attr = null;
		String attrName = new String();
		String attrApptext = new String();
		String qualObj = new String();
		String tempString = new String();

		int secondByte = 0;
		String addressInfo = new String();
		try {
			// construct name if asked to do so

			if (attrFormat.equalsIgnoreCase("Yes")) {
				// But if no name then name attribute "No_attribute_name"
				if (Name == null) {
					Name = "No_attribute_name";
				}
				attrName = formatAttr.formatAttributeName(Name);

			} else {
				// A field without text falls back to its name, then to "No_attribute_name".
				if (Text == null || Text.equalsIgnoreCase("")) {
					if (Name == null || Name.equalsIgnoreCase("")) {
						Text = "No_attribute_name";
					} else {
						Text = Name;
						odkUtil.trace(5, 4244,
								1, Text);

					}
				}
				attrName = formatAttr.formatAttributeName(Text);
			}

			// take the contract or default integer length
			if (Length == 0) {
				Length = 255;
			}

			if (Name == null) {
				Name = "";
			}

			// store attrname in App Info for 'record' type idocs
			if (gRecordSection) {
				// Record fields keep just the field name as app text, without an offset.
				attrApptext = Name.trim();
			} else {

				if (objectType.equalsIgnoreCase("Extension")) {
					attrApptext = AppText.trim() + ":" + Name.trim();
				} else {
					// The offset is relative to the segment's first field. With the first field at
					// byte 1 and this field at byte 11, the app text starts "10+NAME".
					secondByte = byteFirst - bytePos;
					addressInfo = String.valueOf(secondByte);
					attrApptext = addressInfo + "+" + Name.trim();
				}
			}
			// add key attrs
			if (!key1.equalsIgnoreCase("")) {
				qualObj = qualObj + "+[" + key1;
			}
			if (!key2.equalsIgnoreCase("")) {
				if (key1.equalsIgnoreCase("")) {
					qualObj = qualObj + "+[";
				}
				qualObj = qualObj + key2;
			}
			if (!key3.equalsIgnoreCase("")) {
				if (key1.equalsIgnoreCase("") && key3.equalsIgnoreCase("")) {
					qualObj = qualObj + "+[";
				}
				qualObj = qualObj + key3;
			}

			if ((!key1.equalsIgnoreCase(""))
					|| (!key2.equalsIgnoreCase(""))
					|| (!key3.equalsIgnoreCase(""))) {
				tempString = qualObj.substring(0, qualObj.length() - 1);
				tempString = tempString + "]";
				attrApptext = attrApptext + tempString;
				qualObj = "";
			}

		} catch (Exception ex) {
			throw (new Exception(odkUtil.getMsg(4110, 6,
					attrName, "createAttribute", ex.getMessage())));
		}
		attr = null;
		try {
			// create the attribute based on all the known information
			attr = createSimpleAttribute(5, attrName, Length,
					attrApptext);
		} catch (Exception ex) {
			throw (new Exception(odkUtil.getMsg(4106, 6,
					attrName, "createAttribute", ex.getMessage())));
		}
		// return the newly crafted simple type attribute
		return attr;
	}

	/**
	 *
	 * Add this BusObjAttr to the Attribute list and check for duplicates
	 *
	 * attr - the given attribute to add to the attr list
	 *
	 * a duplicate name gets the running count of its occurrences appended
	 *
	 */
	private static void addAttrToAttrList(BusObjAttr attr, Vector attrList,
			Hashtable attrNameList) throws Exception {
		String temp = new String();
		Integer tempInt = null;
		// create hash key and see if it is primed with value = 0
		temp = attr.getName().toLowerCase();
		if (attrNameList.containsKey(temp)) {
			// have we encountered this before? Yes - so bump up
			tempInt = (Integer) attrNameList.get(temp);
			int numberPlusOne = tempInt.intValue() + 1;
			while (attrNameList.containsKey(temp + String.valueOf(numberPlusOne)))
				numberPlusOne++;
			attrNameList.remove(temp);
			attrNameList.put(temp, new Integer(numberPlusOne));
			try {
				attr.setName(attr.getName() + String.valueOf(numberPlusOne));
				temp = temp + String.valueOf(numberPlusOne);
			} catch (Exception odke) {
				throw (new Exception(odkUtil.getMsg(4106, 6,
						attr.getName(), "addAttrToAttrList", odke.getMessage())));
			}

		}
		// Entries start at 0, so the first repeat gets suffix 1.
		attrNameList.put(temp, new Integer(0));
		attrList.add(attr);
	}

	/**
	 *
	 * Create an attribute representing a child object def
	 *
	 * @param attrName - the name of the attribute
	 * @param className - the name of the child object
	 * @param occurs - indicator of how many times this child BO can be present
	 * @param mandatoryStr - child BO is mandatory if "true"
	 * @param LoopInfo - indicator of loop max and min plus levels
	 *
	 * @return attribute for this child object
	 *
	 */

	private static BusObjAttr createChildAttribute(String attrName,
			String className, String occurs, String mandatoryStr, String LoopInfo) throws Exception {
		BusObjAttr attr = null;
		attr = null;
		boolean mandatory = false;
		// Only "true", in any case, makes the child mandatory.
		if (mandatoryStr.equalsIgnoreCase("true")) {
			mandatory = true;
		}
		// Both names are formatted so they match the gBoList keys used for the child definitions.
		attrName = formatAttr.formatAttributeName(attrName);
		className = formatAttr.formatAttributeName(className);
		try {
			attr = new BusObjAttr(attrName, 0, className, false, false,
					mandatory, LoopInfo, 255, "", "1.0.0", occurs, "Containment",
					false, "");
        } catch (BusObjInvalidAttrException e) {
            throw new Exception(odkUtil.getMsg(4106, 6,
                    attrName, "createChildAttribute", ((ODKException) e)
                            .getMsg()));
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4106, 6,
                    attrName, "createChildAttribute", e.getMessage()));
        }
		return attr;
	}

	/**
	 *
	 * Create a simple attribute
	 *
	 * @param keyType - attribute type
	 * @param attrName - attribute name
	 * @param contArrOrDefaultReadLength - length of attribute
	 * @param appText - app string for this attribute
	 *
	 */
	private static BusObjAttr createSimpleAttribute(int keyType, String attrName,
			int contArrOrDefaultReadLength, String appText) throws Exception {
		BusObjAttr attr;
		attr = null;
		try {
			attr = new BusObjAttr(attrName, keyType);
			attr.setMaxLength(contArrOrDefaultReadLength);
			attr.setAppText(appText);
			return attr;
		} catch (BusObjInvalidAttrException ex) {
			throw (new Exception(odkUtil.getMsg(4106, 6,
					attrName, "createSimpleAttribute", ex.getMsg())));
		} catch (Exception ex) {
			throw (new Exception(odkUtil.getMsg(4106, 6,
					attrName, "createSimpleAttribute", ex.getMessage())));
		}
	}
}
