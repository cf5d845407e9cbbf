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

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for generating BO definitions for each BAPI/RFC
 * function module by accessing JCo API RFC interface.
 * 
 */
public class SAPBapiBoGen {

	private static String fname = null;
	private static String verbname = null;
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
	private static boolean serversupport = false;
	public static ODKUtility odkUtil = null;
	private SAPConnectionManager mConnMgr = null;
	private static IRepository mRepository = null;
	private static IFunctionTemplate mTemplate;
	private static Hashtable gBoList = new Hashtable();
	private static Vector gBoReturnList = null;

	/**
	 * The constructor must run before generateBO, because it fills the static odkUtil and
	 * mRepository that every static method uses.
	 */
	public SAPBapiBoGen(SAPConnectionManager conMgr) {
		odkUtil = ODKUtility.getODKUtility();
		mConnMgr = conMgr;
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * Returns 1 on success and never any other value; every failure is rethrown as a plain
	 * Exception carrying only the formatted message text.
	 */
	public static int generateBO(String funcName, String desiredVerb,
			String objPrefix, Vector boReturnList,
			boolean useBetweenListMappings, AgentProperty[] allCategories,
			String isServer) throws Exception {

		int retval = 0;
		odkUtil.trace(1, 9000, 4, "generateBO in bapi/rfc");
		gBoReturnList = boReturnList;
		BusObjDef newBoDef = null;
		fname = funcName;
		verbname = desiredVerb;

		// isServer must be non-null; any value other than "Yes", in any case, selects client mode.
		if (isServer.equalsIgnoreCase("Yes")) {
			serversupport = true;
		} else
			serversupport = false;

		// retrieve the Function Template
		try {
			// The repository is queried with the upper-cased name, but fname itself keeps its case
			// for the object and verb names.
			mTemplate = mRepository.getFunctionTemplate(fname.toUpperCase());
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4200, 6, fname));
		}

		// A lookup that throws and one that returns null both report the same message, 4200.
		if (mTemplate == null) {
			throw new Exception(odkUtil.getMsg(4200, 6, fname));
		}

		// A function with no import, export or table parameters has nothing to map and is
		// rejected.
		if (mTemplate.getImportParameterList() == null
				&& mTemplate.getExportParameterList() == null
				&& mTemplate.getTableParameterList() == null) {
			throw new Exception(odkUtil.getMsg(4201, 6, fname));
		}

		try {
			// The top-level object goes into the return list before its children, so the first
			// element added by this call is always the parent.
			newBoDef = buildTopLevelObject(mTemplate, objPrefix,
					useBetweenListMappings, allCategories);
			// store the object in our hashtable (used to avoid creating
			// duplicates)
			gBoList.put(newBoDef.getName(), newBoDef);
			// add the object to the Vector that will be returned to the caller
			gBoReturnList.add(newBoDef);
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4202, 6, e
					.getMessage()));
		}

		// build ALL of the required child objects, regardless of whether we are
		// able to set up their relationships correctly
		try {
			// Children are built from the same parameter lists and the same "Yes" filter as the
			// containment attributes of the parent, so each containment attribute has a matching
			// child object.
			buildChildObjects(mTemplate, newBoDef, objPrefix,
					useBetweenListMappings, allCategories);
		} catch (CwBogenIOException iox) {
			throw new Exception(odkUtil.getMsg(4228, 6, iox
					.getMessage()));
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4228, 6, e
					.getMessage()));
		}

		odkUtil.trace(1, 9001, 4, "generateBO in bapi/rfc");
		retval = 1;

		return retval;
	}

	/**
	 * build ALL of the required child objects in one set, regardless of whether
	 * we are able to set up their relationships correctly
	 */

	private static void buildChildObjects(IFunctionTemplate mTemplate,
			BusObjDef newBoDef, String objPrefix,
			boolean useBetweenListMappings, AgentProperty[] allCategories)
			throws Exception {

		BusObjDef newChildDef = null;
		String boname = null;
		// initialize the structure field tracking list
		Hashtable structAttributeList = new Hashtable();
		String appinfo = null;

		// iterate through the import parameters, and create objects
		// for structure values
		if (mTemplate.getImportParameterList() != null) {
			for (int i = 0; i < mTemplate.getImportParameterList()
					.getFieldCount(); i++) {
				if (mTemplate.getImportParameterList().isStructure(i)) {
					// only build structures that have a value of YES for this
					// Interface, Business Object, Application, Method.
					if (!useBetweenListMappings
							|| (odkUtil.getBOSpecificProperty(
									mTemplate.getImportParameterList().getName(
											i)).allValues[0].toString()
									.equalsIgnoreCase("Yes"))) {
						// The child object name is prefix plus the raw parameter name;
						// prepareChildAttribute builds the containment attribute from the same raw
						// name, so the two agree.
						appinfo = formatAppText(mTemplate
								.getImportParameterList().getName(i),
								mTemplate.getImportParameterList(), i);
						boname = new StringBuffer().append(objPrefix).append(
								mTemplate.getImportParameterList().getName(i))
								.toString().toLowerCase();
						odkUtil.trace(3, 4230, 4, boname);

						newChildDef = new BusObjDef(boname);
						newChildDef.setAppInfo(appinfo);
						newChildDef.addDefaultVerbs();

						for (int j = 0; j < mTemplate
								.getImportParameterList().getMetaData(i)
								.getFieldCount(); j++) {
							BusObjAttr newBoa = prepareAttribute(mTemplate
									.getImportParameterList().getMetaData(i),
									j, structAttributeList, "I");
							structAttributeList.put(newBoa.getName()
									.toLowerCase(), new Integer(0));
							// The first field of every child structure or table becomes its key.
							if (j == 0) {
								newBoa.setIsKey(true);
							}
							newChildDef.insertAttribute(newBoa);
						}
						gBoList.put(boname, newChildDef);
						gBoReturnList.add(newChildDef);
						structAttributeList.clear();
					}
				}
			}
		}

		// iterate through the export parameters, and create objects
		// for structure values
		if (mTemplate.getExportParameterList() != null) {
			for (int i = 0; i < mTemplate.getExportParameterList()
					.getFieldCount(); i++) {
				if (mTemplate.getExportParameterList().isStructure(i)) {
					// only build structures that have a value of YES for this
					// Interface, Business Object, Application, Method.
					if (!useBetweenListMappings
							|| (odkUtil.getBOSpecificProperty(
									mTemplate.getExportParameterList().getName(
											i)
											+ " ").allValues[0].toString()
									.equalsIgnoreCase("Yes"))) {
						appinfo = formatAppText(mTemplate
								.getExportParameterList().getName(i),
								mTemplate.getExportParameterList(), i);
						boname = new StringBuffer().append(objPrefix).append(
								mTemplate.getExportParameterList().getName(i))
								.toString().toLowerCase();
						odkUtil.trace(3, 4230, 4, boname);

						newChildDef = new BusObjDef(boname);
						newChildDef.setAppInfo(appinfo);
						newChildDef.addDefaultVerbs();

						for (int j = 0; j < mTemplate
								.getExportParameterList().getMetaData(i)
								.getFieldCount(); j++) {
							BusObjAttr newBoa = prepareAttribute(mTemplate
									.getExportParameterList().getMetaData(i),
									j, structAttributeList, "E");
							structAttributeList.put(newBoa.getName()
									.toLowerCase(), new Integer(0));
							if (j == 0) {
								newBoa.setIsKey(true);
							}
							newChildDef.insertAttribute(newBoa);
						}
						gBoList.put(boname, newChildDef);
						gBoReturnList.add(newChildDef);
						structAttributeList.clear();
					}
				}
			}
		}

		// iterate through the table parameters, and create objects
		// for each table
		if (mTemplate.getTableParameterList() != null) {
			// Every table parameter becomes a child object; unlike import and export, there is no
			// structure check here.
			for (int i = 0; i < mTemplate.getTableParameterList()
					.getFieldCount(); i++) {
				if (!useBetweenListMappings
						|| (odkUtil.getBOSpecificProperty(
								mTemplate.getTableParameterList().getName(i)).allValues[0]
								.toString().equalsIgnoreCase("Yes"))) {
					appinfo = formatAppText(mTemplate.getTableParameterList()
							.getName(i), mTemplate.getTableParameterList(), i);
					boname = new StringBuffer().append(objPrefix).append(
							mTemplate.getTableParameterList().getName(i))
							.toString().toLowerCase();
					odkUtil.trace(3, 4230, 4, boname);

					newChildDef = new BusObjDef(boname);
					newChildDef.setAppInfo(appinfo);
					newChildDef.addDefaultVerbs();

					for (int j = 0; j < mTemplate.getTableParameterList()
							.getMetaData(i).getFieldCount(); j++) {
						BusObjAttr newBoa = prepareAttribute(mTemplate
								.getTableParameterList().getMetaData(i), j,
								structAttributeList, "T");
						structAttributeList.put(newBoa.getName().toLowerCase(),
								new Integer(0));
						if (j == 0) {
							newBoa.setIsKey(true);
						}
						newChildDef.insertAttribute(newBoa);
					}
					// Putting an existing name replaces the earlier entry in gBoList, but the
					// return list still receives both objects.
					gBoList.put(boname, newChildDef);
					gBoReturnList.add(newChildDef);
					structAttributeList.clear();
				}
			}
		}
		return;
	}

	private static BusObjAttr prepareAttribute(IMetaData metadata, int node,
			Hashtable structAttributeList, String type) throws Exception {

		String attrName = null;
		String smallAttrName = null;
		Integer nameCount = new Integer(0);
		int count = 0;

		// format the attribute name
		attrName = formatAttr.formatAttributeName(metadata.getDescription(node));
		if (attrName == null || attrName.equalsIgnoreCase("")) {
			attrName = metadata.getName(node);
		}

		// insure attribute names are unique within the current object
		// (occassionally, RFC fields have the same description, which causes
		// formatAttributeName() to create identical fields names).
		// In this case, we will put in extra generation code to catch
		// any duplicates and assign the rest a unique tag
		// this code looks for the duplication, then references the
		// attribute list to get the value

		// first, convert the attrName to all lowercase characters.
		// when we reference the structAttributeList, the key will be converted
		// to lowercase as well
		smallAttrName = attrName.toLowerCase();
		// The caller stores each returned name with count 0 after this method returns, so three
		// fields described "Order date" yield Order_date, Order_date1, Order_date2.
		if (structAttributeList.containsKey(smallAttrName)) {
			nameCount = (Integer) structAttributeList.get(smallAttrName);
			// we need to replace this value in the list with a new number
			count = nameCount.intValue();
			count++; // increment the count
			structAttributeList.remove(smallAttrName); // first remove old entry
			structAttributeList.put(smallAttrName, new Integer(count));
			attrName = new StringBuffer().append(attrName).append(
					String.valueOf(count)).toString();
		}

		// if we have a length of 0, then we should use the default string
		// length
		int length = 0;
		// A zero or negative length becomes 255.
		if (metadata.getLength(node) <= 0) {
			length = 255;
		} else {
			length = metadata.getLength(node);
		}
		// create a basic widget of the appopriate type
		// make everything string
		int aType = 5;
		// The app text records the field name and its direction, not the formatted attribute name.
		String appInfo = formatAppText(metadata.getName(node), type);
		BusObjAttr boa = createSimpleAttribute(aType, attrName, length,
				appInfo, metadata.getName(node));
		return boa;
	}

	private static BusObjAttr prepareChildAttribute(IMetaData metadata,
			int node, String rootname) throws Exception {

		String attrName = null;
		// structs and tables only
		int maxLength = 255;
		String value = null;
		String appInfo = null;
		BusObjAttr boa = null;

		attrName = metadata.getName(node);
		// prepend the parent body object's name to the attribute,
		// then convert to all lowercase letters
		attrName = new StringBuffer().append(rootname).append(attrName)
				.toString().toLowerCase();
		// prepare the application specific information for the business object
		appInfo = formatAppText(metadata.getName(node), metadata, node);

		// cardinality: "1" for structures, "n" for tables
		if (metadata.isStructure(node)) {
			value = "1";
		}
		if (metadata.isTable(node)) {
			value = "n";
		}
		try {
			boa = new BusObjAttr(attrName, 0, attrName, false, false, false,
					appInfo, maxLength, "", "1.0.0", value, "Containment",
					false, "");
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4106, 6,
					attrName, "prepareChildAttribute", e.getMessage()));
		}

		return boa;
	}

	private static String formatAppText(String fieldname, IMetaData metadata,
			int node) {

		String appInfo = new String("");
		String newname = new String();

		newname = fieldname;
		newname.trim();
		// Later checks overwrite earlier ones, so a table wins; no match yields "". For an export
		// field RETURN this gives ":ERETURN", for a table ITEMS "IITEMS:EITEMS".
		if (metadata.isExport(node)) // return parameters of bapi
		{
			appInfo = new StringBuffer().append(":E").append(newname)
					.toString();
		}
		if (metadata.isImport(node)) // import parameters
		{
			appInfo = new StringBuffer().append("I").append(newname).append(
					":").toString();
		}

		if (metadata.isTable(node)) // table children
		{
			appInfo = new StringBuffer().append("I").append(newname).append(
					":").append("E").append(newname).toString();
		}

		return appInfo;
	}

	/**
	 * Same formats as the metadata overload, selected by the type code "I", "E" or "T"; any other
	 * code yields "".
	 */
	private static String formatAppText(String fieldname, String type) {
		String appInfo = new String("");
		String newname = new String();

		newname = fieldname;
		newname.trim();
		if (type == "E") // return parameters of bapi
		{
			appInfo = new StringBuffer().append(":E").append(newname)
					.toString();
		}
		if (type == "I") // import parameters
		{
			appInfo = new StringBuffer().append("I").append(newname).append(
					":").toString();
		}

		if (type == "T") // table children
		{
			appInfo = new StringBuffer().append("I").append(newname).append(
					":").append("E").append(newname).toString();
		}
		return appInfo;
	}

	private static BusObjDef buildTopLevelObject(IFunctionTemplate template,
			String objPrefix, boolean useBetweenListMappings,
			AgentProperty[] allCategories) throws Exception {

		odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

		// This object is used to track multiple attributes with the same name
		Hashtable structAttributeList = new Hashtable();

		// variable flags if a non-structure scalar variable has been discovered
		boolean scalarBasicDataTypes = false;

		// prepare basic elements for the object
		String tmpFname = new String(fname);
		// Only names starting with "/" are rewritten: "/ABC/FUNC" becomes "ABC_FUNC" after every
		// slash turns into an underscore and the leading one is dropped.
		if (fname.indexOf("/") == 0) {
			tmpFname = tmpFname.replace('/', '_');
			if (tmpFname.startsWith("_")) {
				tmpFname = tmpFname.substring(1, tmpFname.length());
			}
		}

		StringBuffer sbbuff = new StringBuffer();
		sbbuff.append(objPrefix).append(tmpFname);
		String boname = sbbuff.toString().toLowerCase();
		odkUtil.trace(3, 4230, 4, boname);
		BusObjDef newBoDef = new BusObjDef(boname);

		// if scalar import parameters are present, then we need to add
		// attributes for them in this object.
		if (template.getImportParameterList() != null) {
			for (int i = 0; i < template.getImportParameterList()
					.getFieldCount(); i++) {
				// get only scalars here
				if (template.getImportParameterList().isStructure(i) == false) {
					if ((!useBetweenListMappings)
							|| (odkUtil.getBOSpecificProperty(
									template.getImportParameterList().getName(i)).allValues[0]
									.toString().equalsIgnoreCase("Yes"))) {
						// Set only for scalars that pass the filter, so a filtered-out scalar does
						// not stop the dummy key from being added.
						scalarBasicDataTypes = true;
						BusObjAttr newBoa = prepareAttribute(template
								.getImportParameterList(), i,
								structAttributeList, "I");
						structAttributeList.put(newBoa.getName().toLowerCase(),
								new Integer(0));
						newBoDef.insertAttribute(newBoa);
					}
				}
			}
		}

		// if scalar export parameters are present, then we need to add
		// attributes for them in this object.
		if (template.getExportParameterList() != null) {
			for (int i = 0; i < template.getExportParameterList()
					.getFieldCount(); i++) {
				// get only scalars here
				if (template.getExportParameterList().isStructure(i) == false) {
					if ((!useBetweenListMappings)
							|| (odkUtil.getBOSpecificProperty(
									template.getExportParameterList().getName(i)
											+ " ").allValues[0].toString()
									.equalsIgnoreCase("Yes"))) {
						scalarBasicDataTypes = true;
						BusObjAttr newBoa = prepareAttribute(template
								.getExportParameterList(), i,
								structAttributeList, "E");
						structAttributeList.put(newBoa.getName().toLowerCase(),
								new Integer(0));
						newBoDef.insertAttribute(newBoa);
					}
				}
			}
		}

		// now, add the import structure fields as child objects
		if (template.getImportParameterList() != null) {
			for (int i = 0; i < template.getImportParameterList()
					.getFieldCount(); i++) {
				// get only the structures here
				if (template.getImportParameterList().isStructure(i) == true) {
					if ((!useBetweenListMappings)
							|| (odkUtil.getBOSpecificProperty(
									template.getImportParameterList().getName(i)).allValues[0]
									.toString().equalsIgnoreCase("Yes"))) {
						BusObjAttr newBoa = prepareChildAttribute(template
								.getImportParameterList(), i, objPrefix);
						newBoDef.insertAttribute(newBoa);
					}
				}
			}
		}

		// now, add the export structure fields as child objects
		if (template.getExportParameterList() != null) {
			for (int i = 0; i < template.getExportParameterList()
					.getFieldCount(); i++) {
				// get only the structures here
				if (template.getExportParameterList().isStructure(i) == true) {
					if ((!useBetweenListMappings)
							|| (odkUtil.getBOSpecificProperty(
									template.getExportParameterList().getName(i)
											+ " ").allValues[0].toString()
									.equalsIgnoreCase("Yes"))) {
						BusObjAttr newBoa = prepareChildAttribute(template
								.getExportParameterList(), i, objPrefix);
						newBoDef.insertAttribute(newBoa);
					}
				}
			}
		}

		// now, add the table fields as child objects
		if (template.getTableParameterList() != null) {
			for (int i = 0; i < template.getTableParameterList().getFieldCount(); i++) {
				if ((!useBetweenListMappings)
						|| (odkUtil.getBOSpecificProperty(
								template.getTableParameterList().getName(i)).allValues[0]
								.toString().equalsIgnoreCase("Yes"))) {
					BusObjAttr newBoa = prepareChildAttribute(template
							.getTableParameterList(), i, objPrefix);
					newBoDef.insertAttribute(newBoa);
				}
			}
		}

		// if the object has no basic attribute types,
		// then add a dummy attribute as the key to the object
		if (scalarBasicDataTypes == false) {
			BusObjAttr newBoa = null;
			try {
				newBoa = new BusObjAttr("Dummy_key", 5);
			} catch (Exception e) {
				throw new Exception(odkUtil.getMsg(4106, 6,
						"Dummy_key", "buildTopLevelObject", e.getMessage()));
			}
			newBoa.setMaxLength(255);
			newBoa.setAppText("Dummy_key");
			newBoDef.insertAttribute(newBoa, 0);
		}
		// and then set the object key
		BusObjAttr keyBoa = (BusObjAttr) newBoDef.getAttributeList().get(0);
		keyBoa.setIsKey(true);

		// set the verb application info
		String verbappinfo = "bapi.client."
				+ convertUpperLowerCases(new String(tmpFname));
		newBoDef.addDefaultVerbs();

		if (serversupport) {
			// Server mode adds a Server verb and leaves the desired verb without client app info.
			newBoDef.insertVerb("Server", "bapi.server."
					+ convertUpperLowerCases(new String(tmpFname)) + ";"
					+ "Collab=");
		} else {
			try {
				String tempVerb = null;
				// Capitalizes the verb, "CREATE" to "Create", to match a default verb name; an
				// empty verbname throws here and is not caught.
				tempVerb = verbname.substring(0, 1).toUpperCase();
				String tempVerbName = verbname.substring(1, verbname.length())
						.toLowerCase();
				tempVerbName = tempVerb + tempVerbName;
				newBoDef.getVerb(tempVerbName).setAppInfo(verbappinfo);
			} catch (BusObjNoSuchVerbException e) {
				// The fallback inserts verbname exactly as passed, without the capitalization.
				newBoDef.insertVerb(verbname, verbappinfo);

			}
		}

		return newBoDef;

	}

	/**
	 * Lower-cases all, then upper-cases only the first character: "BAPI_X" gives "Bapi_x". An
	 * empty text throws on charArray[0].
	 */
	private static String convertUpperLowerCases(String text) {
		text = text.toLowerCase(); // Lower case the string.
		char[] charArray = text.toCharArray();
		char character = charArray[0];
		charArray[0] = Character.toUpperCase(character);
		String returnText = String.copyValueOf(charArray);
		return returnText;
	}

	/*
	 * builds a BOA of the selected type and returns a pointer
	 */
	private static BusObjAttr createSimpleAttribute(int aType,
			String attrName, int theLength, String appinfo, String origname)
			throws Exception {
		BusObjAttr boa = null;
		try {
			boa = new BusObjAttr(attrName, aType);
			boa.setMaxLength(theLength);
			boa.setAppText(appinfo);
			return boa;
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4106, 6,
					attrName, "createSimpleAttribute", e.getMessage()));
		}
	}
}
