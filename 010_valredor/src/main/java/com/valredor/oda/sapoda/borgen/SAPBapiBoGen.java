package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjNoSuchVerbException;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

/**
*	Generates business object definitions for SAP BAPIs and RFCs.
*/
public class SAPBapiBoGen {
	public static final String copyrights = "Licensed Material - Property of Example Vendor Example Suite(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * All state is static, so the last constructed instance's connection manager and repository
	 * serve every call. Concurrent generations share fname, verbname and serversupport.
	 */
	private static String fname = null;
	private static String verbname = null;
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
	private static boolean serversupport = false;
	public static ODKUtility odkUtil = null;

	private static SAPConnectionManager mConnMgr = null;
	private static JCO.Client mClient = null;
	private static IRepository mRepository = null;
	private static IFunctionTemplate mTemplate;

	/**
	 * Holds every generated BO by name across calls and is never cleared here. A later BO with the
	 * same name replaces the earlier one.
	 */
	private static Hashtable gBoList = new Hashtable();
	private static Vector gBoReturnList = null; // Returned list

	/**
	* Object constructor. Gets the repository from the connection manager and
	* saves the connection manager internally.
	*/
	public SAPBapiBoGen(SAPConnectionManager connMgr) {
		// generateBO and getInternalLength depend on this constructor having run; before that,
		// odkUtil and mRepository are null.
		odkUtil = ODKUtility.getODKUtility();

		mConnMgr = connMgr;
		mRepository = mConnMgr.getRepository();
	}

	/**
	* This is the entry method for generating the function business objects
	* 
	* @param func 			Name of the function(BAPI/RFC) from SAP system
	* @param verb				Verb that the BO need to support either Create, Update or ServerSupport
	* @param rootBOPrefix	Prefix to be added to the top level BO
	* @param boList		List that receives the BusObjDef for the BO and the
	*						immediate child objects
	* @param filterProperties	Boolean for  filtering the SAP Table and function exposure
	* @param connProps	Connector Specific given by the user
	* @param server_Support		Check if the Server Support is to be provided
	* @param boundtableame  "Yes" to name attributes after the SAP field names instead of their descriptions
	*
	* @return int returnCode ( 1 ) success else an exception
	*/
	public static int generateBO(
		String func,
		String verb,
		String rootBOPrefix,
		Vector boList,
		boolean filterProperties,
		AgentProperty[] connProps,
		String server_Support,
		String boundtableame)
		throws Exception {
		odkUtil.trace(1, 9000, 4, "generateBO in bapi/rfc");
		gBoReturnList = boList;

		BusObjDef topBo = null;
		fname = func;
		verbname = verb;

		// Get the metadata for function
		Hashtable paraTabnames = new Hashtable();
		String tab_name = "";
		String para_name = "";

		// RFC_GET_FUNCTION_INTERFACE lists each parameter with its dictionary type in TABNAME.
		// prepareAttribute uses this map to size BCD fields.
		mTemplate = mRepository.getFunctionTemplate("RFC_GET_FUNCTION_INTERFACE");
		JCO.Function mFunction = new JCO.Function(mTemplate);
		JCO.ParameterList mParamList = new JCO.ParameterList();
		JCO.ParameterList mImportList = mFunction.getImportParameterList();
		mImportList.setValue(fname, "FUNCNAME");

		mClient = null;
		try {
			mClient = mConnMgr.getClient();

			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);
			mClient = null;
		}
		catch (Exception e) {
			if (mClient != null) {
				mConnMgr.releaseClient(mClient);
				mClient = null;
			}
			throw new Exception(
				odkUtil.getMsg(4000, 6, fname, e.getMessage()));
		}

		JCO.ParameterList mExportList = mFunction.getTableParameterList();
		JCO.Table tListTab = mExportList.getTable("PARAMS");
		for (int r = 0; r < tListTab.getNumRows(); r++) {
			tListTab.setRow(r);
			String param_Tab = tListTab.getString("TABNAME");
			String param_Name = tListTab.getString("PARAMETER");
			// A parameter listed twice keeps its last TABNAME.
			paraTabnames.put(param_Name, param_Tab);
		}

		// Only "Yes", in any case, enables server support. server_Support must not be null.
		if (server_Support.equalsIgnoreCase("Yes"))
			serversupport = true;
		else
			serversupport = false;

		// Any failure, including an unknown function name, is reported as message 4200.
		try {
			mTemplate = mRepository.getFunctionTemplate(fname.toUpperCase());
			if (mTemplate == null)
				throw new Exception(
					odkUtil.getMsg(4200, 6, fname, "generateBO"));
		}
		catch (Exception e) {
			throw new Exception(
				odkUtil.getMsg(4200, 6, fname, "generateBO"));
		}

		// A function without import, export or table parameters cannot yield a BO.
		if (mTemplate.getImportParameterList() == null
			&& mTemplate.getExportParameterList() == null
			&& mTemplate.getTableParameterList() == null) {
			throw new Exception(
				odkUtil.getMsg(4201, 6, fname));
		} else {
			try {
				// let's build a BO object based on input parameters
				topBo =
					buildTopLevelObject(
						mTemplate,
						rootBOPrefix,
						filterProperties,
						connProps,
						boundtableame,
						paraTabnames);
				// boList receives the top BO first, then child BOs for import structures, export
				// structures and tables, in that order.
				gBoList.put(topBo.getName(), topBo);
				gBoReturnList.add(topBo);
			}
			catch (Exception e) {
				throw new Exception(
					odkUtil.getMsg(4202, 6, e.getMessage()));
			}
			try {
				// let's build child BO's based on sub-structures and tables
				buildChildObjects(
					mTemplate,
					topBo,
					rootBOPrefix,
					filterProperties,
					connProps,
					boundtableame,
					paraTabnames);
			}
			catch (CwBogenIOException is) {
				throw new Exception(
					odkUtil.getMsg(4228, 6, is.getMessage()));
			}
			catch (Exception e) {
				throw new Exception(
					odkUtil.getMsg(4229, 6, e.getMessage()));
			}
			odkUtil.trace(1, 9001, 4, "generateBO in bapi/rfc");
			return 1;
		}
	} // generateBO()

	private static void buildChildObjects(
		IFunctionTemplate func,
		BusObjDef topBo,
		String rootBOPrefix,
		boolean filterProperties,
		AgentProperty[] connProps,
		String boundtableName,
		Hashtable _paramTabnames)
		throws Exception {
		BusObjDef boBuild = null;
		IMetaData mFieldMetaData = null;

		// hashtable to keep track of the names of attributes and how many times they have been encountered.
		Hashtable attrCounts = new Hashtable();
		String childBOname = null;
		// Integer to store the value from the hashtable retrieving how many time an attr has been encountered.
		Integer attrInstCount = null;
		String appText = "";
		// set when the structure is already present in the top level BO as import and export
		boolean skeletalProp = false;

		// function is to get the subBOs for the function body given. A subBO is the subset of attributes of the main BO

		if (func.getImportParameterList() != null) {
			for (int i = 0; i < func.getImportParameterList().getFieldCount(); i++) {
				if (func.getImportParameterList().isStructure(i)) {
					// With filtering on, a parameter is included only when the first value of its
					// BO-specific property is "Yes", in any case.
					if (!filterProperties
						|| odkUtil.getBOSpecificProperty(
									func.getImportParameterList().getName(i)).allValues[0]
							.toString()
							.equalsIgnoreCase(
							"Yes")) {
						appText =
							formatAppText(
								func.getImportParameterList().getName(i),
								func.getImportParameterList(),
								i);
						childBOname =
							new StringBuffer()
								.append(rootBOPrefix)
								.append(func.getImportParameterList().getName(i))
								.toString()
								.toLowerCase();

						odkUtil.trace(3, 4230, 4, childBOname);

						// create the new BO
						boBuild = new BusObjDef(childBOname);
						boBuild.setAppInfo(appText);
						boBuild.addDefaultVerbs();

						// check if BusObjDef object of same name exists
						if (topBo.getAttributeIndex(childBOname) > 0) {

							// BO of same name exists - is it a spawn candidate?
							BusObjAttr tempAttr = topBo.getAttribute(childBOname);

							// A combined "I...:E..." app text marks a structure used for both
							// import and export. Its child BO and fields then also carry the
							// export part, built below.
							if (tempAttr.getAppText().startsWith("I")
								&& tempAttr.getAppText().indexOf(":E") > 0) {
								skeletalProp = true;
							} else {
								skeletalProp = false;
							}
						}

						String strTmp = func.getImportParameterList().getName(i);
						for (int j = 0;
							j < func.getImportParameterList().getMetaData(i).getFieldCount();
							j++) {
							BusObjAttr boAttr =
								prepareAttribute(
									func.getImportParameterList().getMetaData(i),
									j,
									attrCounts,
									"I",
									boundtableName,
									_paramTabnames,
									strTmp);

							if (skeletalProp) {
								// Copies the text between the leading "I" and the last colon after
								// an "E". "IADDR:" becomes "IADDR:EADDR", and a field "ISTREET:"
								// becomes "ISTREET:ESTREET".
								boBuild.setAppInfo(
									new StringBuffer()
										.append(appText)
										.append("E")
										.append(
											appText.substring(1, appText.lastIndexOf(":")))
										.toString());
								boAttr.setAppText(
									new StringBuffer()
										.append(boAttr.getAppText())
										.append("E")
										.append(
											boAttr.getAppText().substring(
												1,
												boAttr.getAppText().lastIndexOf(":")))
										.toString());
							}

							// is this attrName already present?
							attrCounts.put(boAttr.getName().toLowerCase(), new Integer(0));
							// The first field of each child BO becomes its key.
							if (j == 0)
								boAttr.setIsKey(true);
							boBuild.insertAttribute(boAttr);
						} //for (int j...

						// Reset so the combined form does not carry over to a later structure that
						// is not found in the top BO.
						skeletalProp = false;
						//add to hashtable
						gBoList.put(childBOname, boBuild);
						gBoReturnList.add(boBuild);
						// Clears the name counts so suffix numbering restarts for the next child
						// BO.
						attrCounts.clear();
					} // BO Specific filter
				} // is sub-structure?
			} // for (int i)...
		} // if importparameterlist...

		if (func.getExportParameterList() != null) {
			for (int i = 0; i < func.getExportParameterList().getFieldCount(); i++) {
				if (func.getExportParameterList().isStructure(i)) {
					// Export parameters look up their BO-specific property under the name plus a
					// trailing space. That key differs from an import parameter of the same name,
					// and buildTopLevelObject uses the same keys.
					if (!filterProperties
						|| odkUtil.getBOSpecificProperty(
									func.getExportParameterList().getName(i)
										+ " ")
									.allValues[0]
							.toString()
							.equalsIgnoreCase(
							"Yes")) {

						appText =
							formatAppText(
								func.getExportParameterList().getName(i),
								func.getExportParameterList(),
								i);
						childBOname =
							new StringBuffer()
								.append(rootBOPrefix)
								.append(func.getExportParameterList().getName(i))
								.toString()
								.toLowerCase();

						odkUtil.trace(3, 4230, 4, childBOname);

						// create the new BO
						boBuild = new BusObjDef(childBOname);
						boBuild.setAppInfo(appText);
						boBuild.addDefaultVerbs();

						// check if BusObjDef object of same name exists
						if (topBo.getAttributeIndex(childBOname) > 0) {

							// BO of same name exists - is it a spawn candidate?
							BusObjAttr tempAttr = topBo.getAttribute(childBOname);

							if (tempAttr.getAppText().startsWith("I")
								&& tempAttr.getAppText().indexOf(":E") > 0) {
								// The import loop has already built this child BO with both parts,
								// so the export copy is skipped to keep one BO per name.
								continue;
							} else // Technically a new BO of same name exists
								{
								boBuild = new BusObjDef(childBOname);
								boBuild.setAppInfo(appText);
								boBuild.addDefaultVerbs();
							}
						}

						String strTmp = func.getExportParameterList().getName(i);
						for (int j = 0;
							j < func.getExportParameterList().getMetaData(i).getFieldCount();
							j++) {
							BusObjAttr boAttr =
								prepareAttribute(
									func.getExportParameterList().getMetaData(i),
									j,
									attrCounts,
									"E",
									boundtableName,
									_paramTabnames,
									strTmp);

							if (skeletalProp) {
								boBuild.setAppInfo(
									"I" + appText.substring(2) + appText);
								boAttr.setAppText(
									"I"
										+ boAttr.getAppText().substring(2)
										+ boAttr.getAppText());
							}

							// is this attrName already present?
							attrCounts.put(boAttr.getName().toLowerCase(), new Integer(0));
							if (j == 0)
								boAttr.setIsKey(true);

							boBuild.insertAttribute(boAttr);
						} //for (int j...
						//add to hashtable
						gBoList.put(childBOname, boBuild);
						gBoReturnList.add(boBuild);
						attrCounts.clear();
					} // BO Specific filter
				} // is sub-structure?
			} // for (int i)
		} // if (exportParameterList != null)

		if (func.getTableParameterList() != null) {
			for (int i = 0; i < func.getTableParameterList().getFieldCount(); i++) {
				// Every table parameter becomes a child BO; there is no structure check here.
				if (filterProperties
					&& !odkUtil.getBOSpecificProperty(
								func.getTableParameterList().getName(i)).allValues[0]
						.toString()
						.equalsIgnoreCase(
						"Yes")) {
					continue;
				}

				appText =
					formatAppText(func.getTableParameterList().getName(i), func.getTableParameterList(), i);
				childBOname =
					new StringBuffer()
						.append(rootBOPrefix)
						.append(func.getTableParameterList().getName(i))
						.toString()
						.toLowerCase();

				odkUtil.trace(3, 4230, 4, childBOname);

				// create the new BO
				boBuild = new BusObjDef(childBOname);
				boBuild.setAppInfo(appText);
				boBuild.addDefaultVerbs();

				String strTmp = func.getTableParameterList().getName(i);
				for (int j = 0;
					j < func.getTableParameterList().getMetaData(i).getFieldCount();
					j++) {
					BusObjAttr boAttr =
						prepareAttribute(
							func.getTableParameterList().getMetaData(i),
							j,
							attrCounts,
							"T",
							boundtableName,
							_paramTabnames,
							strTmp);

					// is this attrName already present?
					attrCounts.put(boAttr.getName().toLowerCase(), new Integer(0));
					if (j == 0)
						boAttr.setIsKey(true);
					boBuild.insertAttribute(boAttr);
				} //for (int j...
				//add to hashtable
				gBoList.put(childBOname, boBuild);
				gBoReturnList.add(boBuild);
				attrCounts.clear();
			} // for (int i)...

		} // if (tableparameterList... != null)

		return;
	}

	private static BusObjAttr prepareAttribute(
		IMetaData metaData,
		int fieldInd,
		Hashtable attrCounts,
		String function,
		String boundtableName,
		Hashtable _paramTabnames,
		String strTmp)
		throws Exception {
		BusObjAttr objAttr = null;
		String attrName = null;
		Integer attrInstCount = new Integer(0);
		int attrMaxLength = 255;
		String attrDesc = "";

		// With "Yes", attributes are named after SAP field names. Otherwise they take
		// descriptions, falling back to the field name when a description is empty.
		if (boundtableName.equalsIgnoreCase("Yes")) {

			attrName = formatAttr.formatAttributeName(metaData.getName(fieldInd));
		} else {

			attrDesc = metaData.getDescription(fieldInd);

			if (attrDesc == null || attrDesc.equalsIgnoreCase("")) {
				attrDesc = metaData.getName(fieldInd);
				odkUtil.trace(5, 4244, 1, attrDesc);
			}

			attrName = formatAttr.formatAttributeName(attrDesc);

		}

		// have we already seen this attr name?
		Object tempObj = attrCounts.get(attrName.toLowerCase());
		// Callers store each final name with count 0, so names formatted as "Qty", "Qty", "Qty"
		// become "Qty", "Qty1", "Qty2". Numbering is per BO because callers clear or recreate
		// attrCounts.
		if (tempObj != null) {
			attrInstCount = (Integer) tempObj;
			// increment instance count of this attr
			attrInstCount =
				new Integer(attrInstCount.intValue() + 1);
			// remove previous entry in hashtable
			attrCounts.remove(attrName.toLowerCase());
			// resave entry in hashtable
			attrCounts.put(attrName.toLowerCase(), attrInstCount);
			// add count to attr name (appended)
			attrName =
				new StringBuffer().append(attrName).append(attrInstCount.toString()).toString();
		}

		// A length of zero or less counts as unknown and falls back to 255.
		if (metaData.getLength(fieldInd) <= 0)
			attrMaxLength = 255; // default length
		else
			attrMaxLength = metaData.getLength(fieldInd);

		String original_programme_name = "";

		// The map is keyed by parameter name, not field name, so every field of a structure uses
		// its parameter's TABNAME. The lookup gives null when RFC_GET_FUNCTION_INTERFACE did not
		// list the parameter.
		String Tab_name = (String) _paramTabnames.get(strTmp);

		// For BCD fields the length is read from the dictionary using the parameter's table name.
		// 255 is also what getInternalLength returns on failure, so a dictionary length of exactly
		// 255 falls through to the estimate below.
		if (metaData.getTypeAsString(fieldInd).equalsIgnoreCase("BCD")) {

			if (Tab_name != null) {
				attrMaxLength = getInternalLength(metaData, fieldInd, Tab_name);
			}

			if (attrMaxLength == 255) {
				int Length = 0;

				if (metaData.getLength(fieldInd) <= 0)
					Length = 255; // default length
				else
					Length = metaData.getLength(fieldInd);

				// Estimates packed-decimal digits as two per byte minus one for the sign: 8 bytes
				// give 15, and an unknown length of 255 gives 509.
				attrMaxLength = (Length * 2) - 1;
			}
		}

		objAttr =
			createSimpleAttribute(
				5,
				attrName,
				attrMaxLength,
				formatAppText(metaData.getName(fieldInd), function),
				metaData.getName(fieldInd));

		return objAttr;
	}

	/**
	 * Builds the containment attribute linking the top BO to a child BO. Its name is the prefix
	 * plus the formatted structure name, lower-cased. It matches the child BO name in
	 * buildChildObjects, which uses the raw name, only when formatAttributeName keeps the name
	 * apart from case.
	 */
	private static BusObjAttr prepareChildAttribute(
		IMetaData metaData,
		int fieldInd,
		String rootBOPrefix)
		throws Exception {
		BusObjAttr objAttr = null;
		String attrName = null;
		int attrMaxLength = 255;
		String attrCardinality = null;
		String appText = "";

		// Format the structure name as an attribute name
		attrName = formatAttr.formatAttributeName(metaData.getName(fieldInd));

		// prepend rootBOPrefix and attach to attribute (Child BO) name
		attrName =
			new StringBuffer().append(rootBOPrefix).append(attrName).toString().toLowerCase();

		appText = formatAppText(metaData.getName(fieldInd), metaData, fieldInd);

		// The table check comes last, so it wins. A parameter that is neither a structure nor a
		// table leaves the cardinality null.
		if (metaData.isStructure(fieldInd))
			attrCardinality = "1";
		if (metaData.isTable(fieldInd))
			attrCardinality = "n";

		objAttr = null;
		try {
			objAttr =
				new BusObjAttr(
					attrName,
					0,
					attrName,
					false,
					false,
					false,
					appText,
					attrMaxLength,
					"",
					"1.0.0",
					attrCardinality,
					"Containment",
					false,
					"");
		}
		catch (Exception e) {
			throw new Exception(
				odkUtil.getMsg(4106, 6, attrName, "prepareChildAttribute", e.getMessage()));
		}

		return objAttr;
	}

	/* Builds the application specific info of a parameter: "I<name>:" for import, ":E<name>" for export,
	 "I<name>:E<name>" for table, and an empty string otherwise.
	*/
	private static String formatAppText(String strText, IMetaData metaData, int index) {
		String tempStr = new String("");
		String retVal = new String("");

		tempStr = strText;
		tempStr.trim();

		// Later checks win: a table parameter gets "I<name>:E<name>" even if it is also flagged
		// import or export, and import wins over export.
		if (metaData.isExport(index))
			retVal = new StringBuffer().append(":E").append(tempStr).toString();

		if (metaData.isImport(index))
			retVal = new StringBuffer().append("I").append(tempStr).append(":").toString();

		if (metaData.isTable(index))
			retVal =
				new StringBuffer().append("I").append(tempStr).append(":").append("E").append(tempStr).toString();

		return retVal;
	}

	/* Builds the application specific info of a field for the given function data ("I", "E" or "T");
		 any other value gives an empty string.
		*/
	private static String formatAppText(String strText, String Function) {
		String tempStr = new String("");
		String retVal = new String("");

		tempStr = strText;
		tempStr.trim();

		// "==" compares references, so this works only with the literals "I", "E" and "T" as the
		// callers pass them. An equal string built at run time yields "".
		if (Function == "E")
			retVal = new StringBuffer().append(":E").append(tempStr).toString();

		if (Function == "I")
			retVal = new StringBuffer().append("I").append(tempStr).append(":").toString();

		if (Function == "T")
			retVal =
				new StringBuffer().append("I").append(tempStr).append(":").append("E").append(tempStr).toString();

		return retVal;
	}

	/**
	 * Builds the top-level BO from simple import fields, then simple export fields, then one
	 * containment attribute per import structure, export structure and table. A structure used
	 * both ways shares one attribute.
	 */
	private static BusObjDef buildTopLevelObject(
		IFunctionTemplate func,
		String rootBOPrefix,
		boolean filterProperties,
		AgentProperty[] connProps,
		String boundtableName,
		Hashtable _paramTabnames)
		throws Exception {

		odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

		// hashtable to keep track of the names of attributes and how many times they have been encountered.
		Hashtable attrCounts = new Hashtable();
		Object futureUse = null;
		Integer attrInstCount = new Integer(0);
		String attrName = "";

		// set when the function has simple import or export fields; otherwise a Dummy_key field is inserted
		// as the first attribute and set as the key
		boolean hasImportFlds = false;

		String delim = "/";
		String clientAppInfo = null;
		String nam = null;
		// namespaced function names: replace the slashes and drop the leading one
		String boNameGen = new String(fname);

		// Only names starting with "/" are rewritten: "/ABC/FUNC" becomes "_ABC_FUNC" and then
		// "ABC_FUNC". A slash elsewhere is kept.
		if (fname.indexOf(delim) == 0) {
			boNameGen = boNameGen.replace('/', '_');
			if (boNameGen.startsWith("_")) {
				boNameGen = boNameGen.substring(1, boNameGen.length());
			}

		}
		String rootBOname = new StringBuffer().append(rootBOPrefix).append(boNameGen).toString().toLowerCase();

		odkUtil.trace(3, 4230, 4, rootBOname);

		// create the new BO
		BusObjDef mBo = new BusObjDef(rootBOname);

		if (func.getImportParameterList() != null) {
			for (int i = 0; i < func.getImportParameterList().getFieldCount(); i++) {
				nam = func.getImportParameterList().getName(i);

				if (!(func.getImportParameterList().isStructure(i))) {
					if (!filterProperties
						|| odkUtil.getBOSpecificProperty(
									func.getImportParameterList().getName(i)).allValues[0]
							.toString()
							.equalsIgnoreCase(
							"Yes")) {
						hasImportFlds = true;
						BusObjAttr boFld =
							prepareAttribute(
								func.getImportParameterList(),
								i,
								attrCounts,
								"I",
								boundtableName,
								_paramTabnames,
								nam);
						attrCounts.put(boFld.getName().toLowerCase(), new Integer(0));
						mBo.insertAttribute(boFld);

					}
				}
			}
		}

		if (func.getExportParameterList() != null) {
			for (int i = 0; i < func.getExportParameterList().getFieldCount(); i++) {
				nam = func.getExportParameterList().getName(i);

				if (!(func.getExportParameterList().isStructure(i))) {
					if (!filterProperties
						|| odkUtil.getBOSpecificProperty(
									func.getExportParameterList().getName(i)
										+ " ")
									.allValues[0]
							.toString()
							.equalsIgnoreCase(
							"Yes")) {
						// Simple export fields count too, so the dummy key is added only when no
						// simple field passed the filter.
						hasImportFlds = true;
						BusObjAttr boFld =
							prepareAttribute(
								func.getExportParameterList(),
								i,
								attrCounts,
								"E",
								boundtableName,
								_paramTabnames,
								nam);
						attrCounts.put(boFld.getName().toLowerCase(), new Integer(0));
						mBo.insertAttribute(boFld);

					}
				}

			}
		}

		if (func.getImportParameterList() != null) {
			for (int i = 0; i < func.getImportParameterList().getFieldCount(); i++) {
				if (func.getImportParameterList().isStructure(i)) {
					if (!filterProperties
						|| odkUtil.getBOSpecificProperty(
									func.getImportParameterList().getName(i)).allValues[0]
							.toString()
							.equalsIgnoreCase(
							"Yes")) {
						BusObjAttr boFld = prepareChildAttribute(func.getImportParameterList(), i, rootBOPrefix);
						mBo.insertAttribute(boFld);
					}
				}
			}
		}

		if (func.getExportParameterList() != null) {
			for (int i = 0; i < func.getExportParameterList().getFieldCount(); i++) {
				if (func.getExportParameterList().isStructure(i)) {
					if (!filterProperties
						|| odkUtil.getBOSpecificProperty(
									func.getExportParameterList().getName(i)
										+ " ")
									.allValues[0]
							.toString()
							.equalsIgnoreCase(
							"Yes")) {
						BusObjAttr boFld = prepareChildAttribute(func.getExportParameterList(), i, rootBOPrefix);
						// An export structure named like an import structure is not inserted
						// again. The existing attribute's app text gains the export part instead,
						// e.g. "IADDR:" becomes "IADDR:EADDR". buildChildObjects relies on this
						// combined form.
						if (!handleDuplicateStructures(mBo, boFld.getName(), boFld.getAppText())){
							mBo.insertAttribute(boFld);
						}
					}
				}

			}
		}

		if (func.getTableParameterList() != null) {
			for (int i = 0; i < func.getTableParameterList().getFieldCount(); i++) {
				if (!filterProperties
					|| odkUtil.getBOSpecificProperty(func.getTableParameterList().getName(i)).allValues[0]
						.toString()
						.equalsIgnoreCase(
						"Yes")) {
					BusObjAttr boFld = prepareChildAttribute(func.getTableParameterList(), i, rootBOPrefix);
					mBo.insertAttribute(boFld);
				}
			}
		}

		// Dummy_key goes to index 0, so attribute 0 below always exists and is a simple field or
		// Dummy_key.
		if (!hasImportFlds) {
			// we have to add a dummy key attribute here
			BusObjAttr attr;
			try {
				attr = new BusObjAttr("Dummy_key", 5);
			}
			catch (Exception e) {
				throw new Exception(
					odkUtil.getMsg(4106, 6,  "Dummy_key", "buildTopLevelObject", e.getMessage()));
			}
			attr.setMaxLength(255); // specifies the maximum length for this attribute
			attr.setAppText("Dummy_key");
			mBo.insertAttribute(attr, 0);

		}
		BusObjAttr boAttr = (BusObjAttr) mBo.getAttributeList().get(0);
		boAttr.setIsKey(true);

		// prepare client side verb
		clientAppInfo =
			new StringBuffer()
				.append("bapi.client.")
				.append(convertUpperLowerCases(boNameGen))
				.toString();

		mBo.addDefaultVerbs();

		// With server support the requested verb is not mapped. Only a "Server" verb is added,
		// with "bapi.server.<Name>;Collab=" as app info.
		if (serversupport) {
			mBo.insertVerb(
				"Server",
				new StringBuffer()
					.append("bapi.server.")
					.append(convertUpperLowerCases(boNameGen))
					.append(";Collab=")
					.toString());
		}
		else {
			try {
				// "CREATE" becomes "Create" to match the default verb names. verbname must not be
				// empty, because substring would then throw an exception not caught here.
				String verbname1 = verbname.substring(0, 1).toUpperCase();
				String verbname2 = verbname.substring(1).toLowerCase();

				// For "BAPI_CUSTOMER_GETLIST" the app info is "bapi.client.Bapi_customer_getlist".
				mBo.getVerb(new StringBuffer().append(verbname1).append(verbname2).toString()).setAppInfo(
					clientAppInfo);
			}
			catch (BusObjNoSuchVerbException e1) {
				// When no default verb matches, the verb is added under the spelling the caller
				// passed.
				mBo.insertVerb(verbname, clientAppInfo);
			}
		}
		return mBo;
	}

	/* Lowercases the function name, capitalizes its first letter and prefixes "Rfm_" when it starts with a digit,
	to be used as name of ClientBo
	*/
	private static String convertUpperLowerCases(final String function) {

		// "2ABC" gives "2abc" and then "Rfm_2abc"; "BAPI_X" gives "Bapi_x". An empty name throws
		// at ch[0].
		String func_name = function.toLowerCase();
		char[] ch = func_name.toCharArray();
		ch[0] = Character.toUpperCase(ch[0]);
		func_name = String.copyValueOf(ch);

		if (Character.isDigit(func_name.charAt(0))) {
			func_name = new StringBuffer().append("Rfm_").append(func_name).toString();
		}

		return func_name;
	}

	/**
	* This is a utility method for creating the attributes of business object. This
	* returns the createSimpleAttribute
	*
	* @param appText 		:  application specific info of the field, built from its name and function data (I/E/T)
	* @throws Exception
	*
	* @return "BusObjAttr". If fails it will throw an exception.
	* @see BusObjAttr 
	*/
	// sourceName is not used
	private static BusObjAttr createSimpleAttribute(
		int attrType,
		String name,
		int len,
		String appText,
		String sourceName)
		throws Exception {

		BusObjAttr attr = null;


		try {
			attr = new BusObjAttr(name, attrType);
			attr.setMaxLength(len);
			attr.setAppText(appText);
		}
		catch (Exception e) {
			throw new Exception(
				odkUtil.getMsg(4106, 6,  name, "createSimpleAttribute", e.getMessage()));
		}

		return attr;
	}

	/**
	 * Asks DDIF_FIELDINFO_GET for the length of the field in table array_para. Any failure,
	 * including a non-numeric LENG, gives 255, which prepareAttribute treats as unknown.
	 */
	public static int getInternalLength(IMetaData mMetaData_func, int i, String array_para)
		throws Exception {

		int charlength = 0;

		String Field_name = mMetaData_func.getName(i);
		String original_programme_name = "";
		IFunctionTemplate mTemplate = null;

		JCO.Function mFunction = null;
		JCO.ParameterList mParamList = null;

		String tab_name = array_para;

		// read the field length from the SAP dictionary; 255 if that fails
		mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
		mFunction = new JCO.Function(mTemplate);
		mParamList = new JCO.ParameterList();
		mParamList = mFunction.getImportParameterList();

		mParamList.setValue(tab_name, "TABNAME");
		mParamList.setValue(Field_name, "FIELDNAME");

		mClient = null;
		try {
			mClient = mConnMgr.getClient();

			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);
			mClient = null;

			JCO.ParameterList mExportParamList = mFunction.getTableParameterList();
			JCO.Table mFieldTable = mExportParamList.getTable("DFIES_TAB");

			String len = mFieldTable.getString("LENG");

			charlength = (new Integer(len)).intValue();

			return charlength;
		}
		catch (Exception e) {
			charlength = 255;
			if (mClient != null) {
				mConnMgr.releaseClient(mClient);
				mClient = null;
			}
			return charlength;
		}
	}

	/**
	 * Returns true when mBO already has an attribute of that name, ignoring case, after merging
	 * the app text; the caller must then not insert it. Exceptions are printed, and the result so
	 * far is returned.
	 */
	public static boolean  handleDuplicateStructures(BusObjDef mBO, String attName, String appText) {
		boolean bStructureExists = false;
	
		try {
			for (int i = 0; i < mBO.getAttrCount(); i++) {
				if (mBO.getAttribute(i).getName().compareToIgnoreCase(attName) == 0) {//Structure exists
					BusObjAttr attr = mBO.getAttribute(i);
					// substring(1) drops the leading colon of ":E<name>", so "IADDR:" plus
					// ":EADDR" gives "IADDR:EADDR".
					attr.setAppText(attr.getAppText() + appText.substring(1));
					mBO.removeAttribute(i);
					mBO.insertAttribute(attr);
					bStructureExists = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bStructureExists;
	}

}
