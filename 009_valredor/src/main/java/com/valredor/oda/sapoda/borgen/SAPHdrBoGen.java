/*
 * Builds a business object definition from the column metadata of one SAP table. The constructor
 * stores the connection manager, its repository and the ODK utility in static fields, and the
 * static generateBO reads them, so an instance must be built before generateBO is called.
 * generateBO runs RFC_READ_TABLE with NO_DATA set and reads the returned FIELDS table. It turns
 * each field row into an attribute through prepareAttribute and createSimpleAttribute, filters the
 * attributes by agent properties and appends the finished definition to the caller's vector.
 */
package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.SAPUtilities;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Vector;

public class SAPHdrBoGen {

	public static final String copyrights = "Licensed Material - Property of Examplesoft "
			+ "Examplesoft(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
			+ "(C) Copyright Examplesoft Corp. 1997, 2002 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	private static String hdrname = null;

	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();

	private static boolean serversupport = false;

	public static ODKUtility odkUtil = null;

	private static SAPConnectionManager mConnMgr = null;

	private static JCO.Client mClient = null;

	private static IRepository mRepository = null;

	private static IFunctionTemplate mTemplate;
	
	private static JCO.Function mFunction = null;

	private static Vector gBoReturnList = null;

	/**
	 * These are static fields, so each new instance replaces the manager and repository that every
	 * later generateBO call uses.
	 */
	public SAPHdrBoGen(SAPConnectionManager manager) {
		odkUtil = ODKUtility.getODKUtility();
	
		mConnMgr = manager;
		
		mRepository = mConnMgr.getRepository(); 
	}

	/**
	 * Returns 1 when it succeeds and adds exactly one BusObjDef to outBoReturnList. Any failure
	 * after the template lookup is rethrown as message 4000, with the table name and the original
	 * message.
	 */
	public static int generateBO(String strhdrname, String BOLocalPrefix, Vector outBoReturnList) throws Exception {
		AgentProperty[] agentProperties = null;

		odkUtil.trace(1, 9000, 4, "generateBO in Hdr");
		JCO.ParameterList tableParams = null;
		BusObjDef BoDef = null;
		gBoReturnList = outBoReturnList;
		BusObjAttr attr = null;
		hdrname = strhdrname;
		Vector Attributelist = new Vector();

		try {
			/*
			 * Get the function template of RFC_READ_TABLE from the Repository
			 */
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null)
				throw new Exception(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "generateBO"));
		} catch (Exception e) {
			// A repository error and a null template both end in the same message 4200.
			throw new Exception(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "generateBO"));
		}

		/*
		 * Get the RFC_READ_TABLE function based on the template, then prepare
		 * the import parameter, execute the RFC_READ_TABLE function with a
		 * client of the connection manager and receive the result as a FIELDS table.
		 */
		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.ParameterList importParams = mFunction.getImportParameterList();
			importParams.setValue(hdrname, "QUERY_TABLE");
			importParams.setValue("X", "NO_DATA"); /*
										 * Only header information is retrieved
										 */

			mClient = mConnMgr.getClient(); 
			// The finally block returns the client to the manager even when execute throws. The
			// FIELDS table is then read from mFunction, not from the client.
			try {
				mClient.execute(mFunction);
			} finally {
				mConnMgr.releaseClient(mClient);
			}
			tableParams = mFunction.getTableParameterList();
			JCO.Table fieldsTable = tableParams.getTable("FIELDS");

			String BoName = strhdrname;

			/*
			 * A leading "/" is dropped, any other "/" becomes "_" in the BO name
			 */
			if (BoName.startsWith("/"))
				BoName = BOLocalPrefix + BoName.substring(1, BoName.length());
			else
				BoName = BOLocalPrefix + BoName;
			// For example, with prefix "Sap" and table "/ABC/T01", the name goes "SapABC/T01",
			// then "SapABC_T01", then "sapabc_t01". The formatter then replaces any other symbols
			// that came from the prefix.
			BoName = BoName.replace('/', '_');
			BoName = BoName.toLowerCase();
			BoName = formatAttr.formatAttributeName(BoName);
			BoDef = new BusObjDef(BoName);
/*
 * Check on n. of rows.
 */			
			int nrows = 0;
			// The outer catch wraps this 4240 message, so the caller receives message 4000 with
			// the 4240 text inside it.
			if((fieldsTable.getNumRows())==0){
					throw new Exception(odkUtil.getMsg(4240, 6, hdrname));
			}
	
			
			/*
			 * For each record in the metadata table FIELDS, retrieve the FIELDNAME, LENGTH and FIELDTEXT
			 */
			for (int i = 0; i < fieldsTable.getNumRows(); i++) {
				String fieldName = null;
				int length = 0;
				String fieldDoc = null;
				fieldsTable.setRow(i);
				fieldName = fieldsTable.getString("FIELDNAME");
				length = fieldsTable.getInt("LENGTH");
				fieldDoc = fieldsTable.getString("FIELDTEXT");
				/*
				 * Skip the client field MANDT
				 */
				if (fieldName.equalsIgnoreCase("MANDT"))
					continue;
				/*
				 * For each field, on the Business Object, create an
				 * corresponding Attribute
				 */
				attr = prepareAttribute(hdrname, fieldName, length, fieldDoc);

				// The first attribute becomes the key
				if (Attributelist.isEmpty() ) {
					// MANDT rows are skipped before this check, so the key is the first field that
					// is not the client field.
					attr.setIsKey(true);
				}
				Attributelist.add(attr);
				BoDef.insertAttribute(attr);
			}
			SAPUtilities util = new SAPUtilities();
			String[] verbs = null;

			String Value = "";
			int counter = 0;

			agentProperties = new AgentProperty[Attributelist.size()];
			// The filter below reads agentProperties[i] for the attribute at position i, so it
			// depends on this array matching Attributelist position by position.
			boolean isAllDefaultDel = util.getAgentProps(Attributelist, BoName, agentProperties);

			Vector<BusObjAttr> tmpAttributelist = new Vector<BusObjAttr>();

			// With agent properties present, keep only attributes whose first default value is "Yes"
			for (int i = 0; i < Attributelist.size(); i++) {
				attr = (BusObjAttr) Attributelist.elementAt(i);
				String attrName = attr.getName();
				if (isAllDefaultDel) {
					Value = "";
					// Only the first default value is compared, and the comparison ignores case.
					if (agentProperties[i].allDefaultValues[0].toString().equalsIgnoreCase("Yes"))
						tmpAttributelist.add(attr);
				} else
					tmpAttributelist.add(attr);
			}
			Attributelist = tmpAttributelist;
			// insertAttribute above added every field, so this call replaces that full list with
			// the filtered one.
			BoDef.setAttributeList(Attributelist);
			BoDef.addDefaultVerbs();
			BoDef.getVerb("Retrieve").setAppInfo("sap.bapimodule.vDynRetBOH");
			gBoReturnList.add(BoDef);
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4000, 6, hdrname, e.getMessage()));
		}
		return 1;
	}

	/**
	 * Builds the attribute name from the formatted field text, then "_", then the formatted field
	 * name. For example, text "Sales Doc." with field "VBELN" gives "Sales_Doc__VBELN". A null
	 * field text gives "null_" as the start of the name.
	 */
	private static BusObjAttr prepareAttribute(String tablename, String fieldname, int length, String fieldDoc) throws Exception {
	    Vector allowedBusObjects = null;
	    BusObjDef bodeftemp = null;
	    BusObjAttr attr = null;
	    boolean serverSupport = false;
	    String name = null;
	    String doctmp = null;
	    String attribName = formatAttr.formatAttributeName(fieldname);
	    String newfieldDoc = formatAttr.formatAttributeName(fieldDoc);
	    if (attribName == null || attribName.equalsIgnoreCase(""))
	    	attribName = fieldname;
	    name = newfieldDoc + "_" + attribName;
	    // The app text keeps the raw table and field names as "TN=<table>:CN=<field>".
	    attr = createSimpleAttribute(5, name, length, "TN=" + tablename + ":" + "CN=" + fieldname, fieldname);
	    return attr;
	  }

	/**
	 * Any failure while creating the attribute or setting its length or text is rethrown as
	 * message 4106, naming the attribute.
	 */
	private static BusObjAttr createSimpleAttribute(int attType, String attName, int length, String attDocs, String sapFieldName) throws Exception {
		BusObjAttr newAttr = null;

		try {
			newAttr = new BusObjAttr(attName, attType);
			newAttr.setMaxLength(length);
			newAttr.setAppText(attDocs);
		} catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4106, 6, attName, "createSimpleAttribute", e.getMessage()));
		}
		return newAttr;
	}
}
