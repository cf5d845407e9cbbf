package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjNoSuchVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * This class generates the BAPI business objects by retrieving all the information of the BAPI
 * from the SAP repository and then generates the BOstructures & verbs.
 */
public class SAPBapiBoGen
{
	/**
	 * Copyrights
	 */
	public static final java.lang.String copyrights = "Licensed Material - Property of Acme Acme(R) Connector(R) Suite, 5724-D17. (C) Copyright Acme Corp. 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * Name of the Function to generate BOs
	 */
	private static String fname = null;
	private static String verbname = null;

	/**
	 * Format bapi data to standard format
	 */
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
	/**
	 * is server support enabled
	 */
	private static boolean serversupport = false;
	/**
	 * ODKUtility
	 */
	public static ODKUtility odkUtil = null;
	/**
	 * Connection Manager
	 */
	private SAPConnectionManager mConnMgr = null;
	/**
	 * IRepository
	 */
	private static IRepository mRepository = null;

	private static IFunctionTemplate mTemplate;

	private static Hashtable gBoList = new Hashtable();
	private static Vector gBoReturnList = null;

	/**
	 * 
	 * @param mConn
	 */
	public SAPBapiBoGen(SAPConnectionManager mConn)
	{
		odkUtil = ODKUtility.getODKUtility();
		mConnMgr = mConn;
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * 
	 * <p>
	 * Basically gets the function template from the repository and identifies the
	 * different business objects and the verbs for them and gernerates them.
	 * 
	 * @param fullName : Function Name
	 * @param origVerb : Verb to set the client AppInfo on
	 * @param appInfo : Prefix of the business object names
	 * @param boReturnList : Vector to which the object definitions created hereby are returned
	 * @param coordFlag : only generate the parameters selected in the BO specific properties
	 * @param explicitBOs : BO specific properties
	 * @param supportServer : "Yes" to add the Server verb
	 * @return : An integer to indicate Success or Failure
	 */
	public static int generateBO(
		String fullName,
		String origVerb,
		String appInfo,
		Vector boReturnList,
		boolean coordFlag,
		AgentProperty[] explicitBOs,
		String supportServer)
		throws Exception
	{

		odkUtil.trace(1, 9000, 4, "generateBO in bapi/rfc");

		gBoReturnList = boReturnList;

		// initialize the membership
		fname = fullName;
		verbname = origVerb;

		// supportServer must not be null. Only "Yes", in any case, turns server support on. This
		// and the other static fields set here are shared by every call and read later by
		// buildTopLevelObject, so one call's settings stay in force until the next call.
		if (supportServer.equalsIgnoreCase("Yes"))
			serversupport = true;
		else
			serversupport = false;

		try
		{
			// get a function template
			mTemplate = mRepository.getFunctionTemplate(fname.toUpperCase());
			if (mTemplate == null)
			{
				throw new Exception(odkUtil.getMsg(4200, 6, fname, "generateBO"));
			}
		}
		catch (Exception ex)
		{
			// This catch also catches the exception thrown for a null template just above. A
			// failed repository lookup and a missing function therefore end in the same message
			// 4200.
			throw new Exception(odkUtil.getMsg(4200, 6, fname, "generateBO"));
		}

		// The function must have at least one import, export or table parameter list
		if ((mTemplate.getImportParameterList() == null)
			&& (mTemplate.getExportParameterList() == null)
			&& (mTemplate.getTableParameterList() == null))
		{
			throw new Exception(odkUtil.getMsg(4201, 6, fname));
		}

		BusObjDef boDef;

		// 1. Handle top level data
		try
		{
			boDef = buildTopLevelObject(mTemplate, appInfo, coordFlag, explicitBOs);
			// gBoList is static and never cleared here. A definition with the same name from an
			// earlier call is replaced, and all others stay.
			gBoList.put(boDef.getName(), boDef);
			// The top-level object is added before any child, so it is always the first entry this
			// call adds to the returned list.
			gBoReturnList.add(boDef);
		}
		catch (Exception ex)
		{
			throw new Exception(
				odkUtil.getMsg(4202, 6, ex.getMessage()));
		}

		// 2. Handle all the child objects of this function
		try
		{
			// If this fails, the top-level object is already in boReturnList, and so is every
			// child built before the failure.
			buildChildObjects(mTemplate, boDef, appInfo, coordFlag, explicitBOs);
		}
		catch (CwBogenIOException ie)
		{
			throw new Exception(
				odkUtil.getMsg(4228, 6, ie.getMessage()));
		}
		catch (Exception ex)
		{
			throw new Exception(
				odkUtil.getMsg(4228, 6, ex.getMessage()));
		}

		odkUtil.trace(1, 9001, 4, "generateBO in bapi/rfc");
		// The method always returns 1; failures are reported only by exceptions.
		return 1;
	}

	/**
	 * 
	 * Create child objects
	 */
	private static void buildChildObjects(IFunctionTemplate mTemplate, BusObjDef boDef, String appInfo, boolean coordFlag, AgentProperty[] explicitBOs)
		throws Exception
	{
		BusObjDef childBoDef = null;
		BusObjAttr newAttr;
		Hashtable attrLookupName = new Hashtable();
		String colPrefixUCase = null;

		// Handle the IMPORTS
		if (mTemplate.getImportParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getImportParameterList().getFieldCount(); i++)
			{
				// The type of this field is structure
				// and we get into this loop.
				if ((mTemplate.getImportParameterList().isStructure(i))
					&& ((coordFlag == false)
						|| odkUtil.getBOSpecificProperty(mTemplate.getImportParameterList().getName(i)).allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					String collabAppInfo = formatAppText(mTemplate.getImportParameterList().getName(i), mTemplate.getImportParameterList(), i);

					//Create the BO Definition
					colPrefixUCase = appInfo + mTemplate.getImportParameterList().getName(i);

					// The child BO name is the prefix plus the parameter name, all lower case. For
					// example, "saprfc_" and "ADDRESS" give "saprfc_address".
					colPrefixUCase = colPrefixUCase.toLowerCase();
					odkUtil.trace(3, 4230, 4, colPrefixUCase);

					childBoDef = new BusObjDef(colPrefixUCase);
					childBoDef.setAppInfo(collabAppInfo);

					// Add standard verbs
					childBoDef.addDefaultVerbs();

					// Add top level simple types
					for (int j = 0; j < mTemplate.getImportParameterList().getMetaData(i).getFieldCount(); j++)
					{
						newAttr = prepareAttribute(mTemplate.getImportParameterList().getMetaData(i), j, attrLookupName, "I");

						// The name is registered so a later field that formats to the same name
						// gets a numbered suffix in prepareAttribute.
						attrLookupName.put(newAttr.getName().toLowerCase(), new Integer(0));
						// The first field of the structure is always the key of the child object.
						if (j == 0)
						{
							newAttr.setIsKey(true);
						}
						childBoDef.insertAttribute(newAttr);
					}

					// register the BO and add it to the returned list
					gBoList.put(colPrefixUCase, childBoDef);
					gBoReturnList.add(childBoDef);
					// Clearing here limits duplicate-name numbering to a single child object.
					attrLookupName.clear();
				}
			}//end of loop
		}//end of if		

		// Handle the EXPORTS
		if (mTemplate.getExportParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getExportParameterList().getFieldCount(); i++)
			{
				// The type of this field is structure
				// and we get into this loop.
				if ((mTemplate.getExportParameterList().isStructure(i))
					&& ((coordFlag == false) || odkUtil.getBOSpecificProperty(mTemplate.getExportParameterList().getName(i) + " ").allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					String collabAppInfo = formatAppText(mTemplate.getExportParameterList().getName(i), mTemplate.getExportParameterList(), i);

					//Create the BO Definition
					colPrefixUCase = appInfo + mTemplate.getExportParameterList().getName(i);

					colPrefixUCase = colPrefixUCase.toLowerCase();
					odkUtil.trace(3, 4230, 4, colPrefixUCase);

					childBoDef = new BusObjDef(colPrefixUCase);
					childBoDef.setAppInfo(collabAppInfo);

					// Add standard verbs
					childBoDef.addDefaultVerbs();

					// Add top level simple types
					for (int j = 0; j < mTemplate.getExportParameterList().getMetaData(i).getFieldCount(); j++)
					{
						newAttr = prepareAttribute(mTemplate.getExportParameterList().getMetaData(i), j, attrLookupName, "E");

						attrLookupName.put(newAttr.getName().toLowerCase(), new Integer(0));
						if (j == 0)
						{
							newAttr.setIsKey(true);
						}
						childBoDef.insertAttribute(newAttr);
					}

					// register the BO and add it to the returned list
					gBoList.put(colPrefixUCase, childBoDef);
					gBoReturnList.add(childBoDef);
					attrLookupName.clear();
				}
			}//end of loop
		}//end of if		

		// Handle the TABLES
		if (mTemplate.getTableParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getTableParameterList().getFieldCount(); i++)
			{
				// Every selected table becomes a child object
				if ((coordFlag == false) || (odkUtil.getBOSpecificProperty(mTemplate.getTableParameterList().getName(i)).allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					String collabAppInfo = formatAppText(mTemplate.getTableParameterList().getName(i), mTemplate.getTableParameterList(), i);

					//Create the BO Definition
					colPrefixUCase = appInfo + mTemplate.getTableParameterList().getName(i);

					colPrefixUCase = colPrefixUCase.toLowerCase();
					odkUtil.trace(3, 4230, 4, colPrefixUCase);

					childBoDef = new BusObjDef(colPrefixUCase);
					childBoDef.setAppInfo(collabAppInfo);

					// Add standard verbs
					childBoDef.addDefaultVerbs();

					// Add top level simple types
					for (int j = 0; j < mTemplate.getTableParameterList().getMetaData(i).getFieldCount(); j++)
					{
						newAttr = prepareAttribute(mTemplate.getTableParameterList().getMetaData(i), j, attrLookupName, "T");

						attrLookupName.put(newAttr.getName().toLowerCase(), new Integer(0));
						if (j == 0)
						{
							newAttr.setIsKey(true);
						}

						childBoDef.insertAttribute(newAttr);
					}

					// register the BO and add it to the returned list
					gBoList.put(colPrefixUCase, childBoDef);
					gBoReturnList.add(childBoDef);
					attrLookupName.clear();
				}
			}//end of loop
		}//end of if		

	}

	/**
	 * 
	 * Prepare the BO Attribute for the data
	 * 
	 * @param mdata
	 * @param i
	 * @param attrLookupName
	 * @param tableType
	 * @return
	 * @throws Exception
	 */
	private static BusObjAttr prepareAttribute(
		IMetaData mdata,
		int i,
		Hashtable attrLookupName,
		String tableType)
		throws Exception
	{
		BusObjAttr newAttr = null;
		String newName = null;
		String attrAppInfo = null;
		Integer attrCounter = null;

		// format attr name
		newName = formatAttr.formatAttributeName(mdata.getDescription(i));
		// The technical field name is used when the formatted description is null or empty.
		if (newName == null || newName.equalsIgnoreCase(""))
			newName = mdata.getName(i);

		String attrNameUCase = newName.toLowerCase();

		// Names already used in this BO get a counter appended
		if (attrLookupName.containsKey(attrNameUCase))
		{
			attrCounter = (Integer) attrLookupName.get(attrNameUCase);
			attrCounter = attrCounter.intValue() + 1;

			attrLookupName.remove(attrNameUCase);
			attrLookupName.put(attrNameUCase, attrCounter);
			newName = new StringBuffer().append(newName).append(attrCounter.toString()).toString();
		}

		int dlen = mdata.getLength(i);
		// A length of zero or less is replaced by 255.
		if (dlen <= 0)
			dlen = 255; //HACK to force the length to be 255
		else
			dlen = mdata.getLength(i);

		// The app text encodes the direction. For field NAME, "I" gives "INAME:", "E" gives
		// ":ENAME" and "T" gives "INAME:ENAME".
		attrAppInfo = formatAppText(mdata.getName(i), tableType);

		newAttr = 
			createSimpleAttribute(
				5,
				newName,
				dlen,
				attrAppInfo,
				mdata.getName(i));

		return newAttr;
	}

	private static BusObjAttr prepareChildAttribute(IMetaData mdata, int i, String appInfo)
		throws Exception
	{
		BusObjAttr newAttr = null;
		String newName = null;
		String attrAppInfo = null;
		int dlen = 255;

		// format attr name
		newName = formatAttr.formatAttributeName(mdata.getName(i));

		// Make the names readable
		String attrNameUCase = appInfo + newName;
		attrNameUCase = attrNameUCase.toLowerCase();
		String tableType = null;

		// Set up the AppText
		attrAppInfo = formatAppText(mdata.getName(i), mdata, i);

		// if Structure
		if (mdata.isStructure(i))
		{
			tableType = "1";
		}
		// if Table.
		if (mdata.isTable(i))
		{
			tableType = "n";
		}

		try
		{
			newAttr =
				new BusObjAttr(
					attrNameUCase, 
					0, 
					attrNameUCase, 
					false, 
					false, 
					false, 
					attrAppInfo, 
					dlen, 
					"", 
					"1.0.0", 
					tableType, 
					"Containment", 
					false, 
					"");
		}
		catch (Exception ex)
		{
			throw new Exception(
				odkUtil.getMsg(4106, 6, attrNameUCase, "prepareChildAttribute", ex.getMessage()));
		}
		return newAttr;
	}

	private static String formatAppText(String appname, IMetaData mdata, int i)
	{
		String tableName = new String("");
		String tablePrefix = new String();
		tablePrefix = appname;

		tablePrefix.trim();

		// The checks run in order and a later match overwrites an earlier one, so a table gets the
		// combined "I...:E..." form. If nothing matches, the result is empty.
		if (mdata.isExport(i))
		{
			tableName = new StringBuffer().append(":E").append(tablePrefix).toString();
		}

		if (mdata.isImport(i))
		{
			tableName = new StringBuffer().append("I").append(tablePrefix).append(":").toString();
		}

		if (mdata.isTable(i))
		{
			tableName =
				new StringBuffer().append("I").append(tablePrefix).append(":").append("E").append(tablePrefix).toString();
		}

		return tableName;
	}

	private static String formatAppText(String appname, String mdata)
	{
		String tableName = new String("");
		String tablePrefix = new String();
		tablePrefix = appname;
		tablePrefix.trim();

		if (mdata == "E")
		{
			tableName = new StringBuffer().append(":E").append(tablePrefix).toString();
		}

		if (mdata == "I")
		{
			tableName = new StringBuffer().append("I").append(tablePrefix).append(":").toString();
		}

		if (mdata == "T")
		{
			tableName =
				new StringBuffer().append("I").append(tablePrefix).append(":").append("E").append(tablePrefix).toString();
		}

		return tableName;
	}

	/**
	 * 
	 * Builds the top level object and adds simple types to it.
	 */
	private static BusObjDef buildTopLevelObject(IFunctionTemplate mTemplate, String appInfo, boolean coordFlag, AgentProperty[] explicitBOs)
		throws Exception
	{

		odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

		BusObjDef rootBoDef = null;
		BusObjAttr newAttr = null;

		String attrNameLCase = null;

		Hashtable attrLookupName = new Hashtable();

		/*
		Business Object Name Format: 

		If bapi name starts with '/' then replace all '/' to '_' and delete the
		leading '_'.  Prefix bapi name with collaboration prefix.  The following is an example of 
		how a bapi name will be converted to business object name.  The given collaboration prefix
		was 'saprfc_'

		Bapi Name                              	Business Object Name
		===============================  	  	==================================
		dev                                  	saprfc_dev
		/dev/test                          		saprfc_dev_test
		/dev/test_one                      		saprfc_dev_test_one
		*/
		String boname = new String(fname);

		if (fname.indexOf("/") == 0)
		{
			boname = boname.replace('/', '_');
			if (boname.startsWith("_"))
			{
				boname = boname.substring(1, boname.length());
			}
		}

		// Prefix appInfo and convert Bo Name to all lower case
		String boNameLCase;
		boNameLCase = (appInfo + boname).toLowerCase();

		odkUtil.trace(3, 4230, 4, boNameLCase);

		rootBoDef = new BusObjDef(boNameLCase);

		// Figure out the simple attributes 
		boolean fieldFound = false;
		// Add top level simple types
		if (mTemplate.getImportParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getImportParameterList().getFieldCount(); i++)
			{
				// The type of this field is not a structure
				if (!(mTemplate.getImportParameterList().isStructure(i))
					&& ((coordFlag == false)
						|| odkUtil.getBOSpecificProperty(mTemplate.getImportParameterList().getName(i)).allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					fieldFound = true;
					newAttr = prepareAttribute(mTemplate.getImportParameterList(), i, attrLookupName, "I");
					attrLookupName.put(newAttr.getName().toLowerCase(), new Integer(0));
					rootBoDef.insertAttribute(newAttr);
				}
			}
		}

		if (mTemplate.getExportParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getExportParameterList().getFieldCount(); i++)
			{
				// The type of this field is not a structure
				if (!(mTemplate.getExportParameterList().isStructure(i))
					&& ((coordFlag == false) || odkUtil.getBOSpecificProperty(mTemplate.getExportParameterList().getName(i) + " ").allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					fieldFound = true;
					newAttr = prepareAttribute(mTemplate.getExportParameterList(), i, attrLookupName, "E");
					attrLookupName.put(newAttr.getName().toLowerCase(), new Integer(0));
					rootBoDef.insertAttribute(newAttr);
				}
			}
		}

		// Containers are inserted only after all simple parameters, so attribute 0 is a simple
		// type whenever one exists.
		if (mTemplate.getImportParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getImportParameterList().getFieldCount(); i++)
			{
				// The type of this field is structure

				if ((mTemplate.getImportParameterList().isStructure(i))
					&& ((coordFlag == false)
						|| odkUtil.getBOSpecificProperty(mTemplate.getImportParameterList().getName(i)).allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					newAttr = prepareChildAttribute(mTemplate.getImportParameterList(), i, appInfo);
					rootBoDef.insertAttribute(newAttr);
				}
			}
		}

		if (mTemplate.getExportParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getExportParameterList().getFieldCount(); i++)
			{
				// The type of this field is structure
				if ((mTemplate.getExportParameterList().isStructure(i))
					&& ((coordFlag == false) || odkUtil.getBOSpecificProperty(mTemplate.getExportParameterList().getName(i) + " ").allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					newAttr = prepareChildAttribute(mTemplate.getExportParameterList(), i, appInfo);
					rootBoDef.insertAttribute(newAttr);
				}
			}
		}

		if (mTemplate.getTableParameterList() != null)
		{
			for (int i = 0; i < mTemplate.getTableParameterList().getFieldCount(); i++)
			{
				//The type is table

				if ((coordFlag == false) || (odkUtil.getBOSpecificProperty(mTemplate.getTableParameterList().getName(i)).allValues[0].toString().equalsIgnoreCase("Yes")))
				{
					newAttr = prepareChildAttribute(mTemplate.getTableParameterList(), i, appInfo);
					rootBoDef.insertAttribute(newAttr);
				}
			}
		}

		// This function did not have any simple parameters hence we are creating a Key
		if (fieldFound == false)
		{
			try
			{
				attrNameLCase = "Dummy_key";
				newAttr = new BusObjAttr(attrNameLCase, 5);
			}
			catch (Exception ex)
			{
				throw new Exception(
					odkUtil.getMsg(4106, 6, attrNameLCase, "buildTopLevelObject", ex.getMessage()));
			}

			// set the length to 255
			newAttr.setMaxLength(255);
			newAttr.setAppText(attrNameLCase);
			// insert the simple type at the top of the bo
			rootBoDef.insertAttribute(newAttr, 0);
		}

		// Make the FIRST attribute as KEY ATTRIBUTE
		newAttr = (BusObjAttr) rootBoDef.getAttributeList().get(0);
		newAttr.setIsKey(true);

		// a. Set the appInfo
		appInfo = new StringBuffer().append("bapi.client.").append(convertUpperLowerCases(boname)).toString();

		// b. Add all default verbs
		rootBoDef.addDefaultVerbs();

		// With server support, only the "Server" verb is added and the original verb keeps its
		// default app info.
		if (serversupport)
		{
			// c. overwrite for incoming
			rootBoDef.insertVerb(
				"Server",
				new StringBuffer().append("bapi.server.").append(convertUpperLowerCases(boname)).append(";Collab=").toString());
		}
		else
		{
			try
			{
				// The verb name is normalized to an initial capital, so "CREATE" looks up
				// "Create". verbname must be non-empty. If no such verb exists, it is inserted
				// under the raw name.
				BusObjVerb verb =
					rootBoDef.getVerb(
						new StringBuffer().append(verbname.substring(0, 1).toUpperCase()).append(verbname.substring(1).toLowerCase()).toString());
				verb.setAppInfo(appInfo);
			}
			catch (BusObjNoSuchVerbException e)
			{
				rootBoDef.insertVerb(verbname, appInfo);
			}
		}

		return rootBoDef;
	}

	/**
	 * 
	 * @param boname
	 * @return
	 */
	private static String convertUpperLowerCases(String boname)
	{
		String newboname = boname.toLowerCase();
		char charArray[] = newboname.toCharArray();
		// boname must be non-empty, or this index fails.
		charArray[0] = Character.toUpperCase(charArray[0]);
		newboname = String.copyValueOf(charArray);
		// A leading digit gets a prefix, so "2func" becomes "Rfm_2func".
		if (Character.isDigit(newboname.charAt(0)))
			newboname = new StringBuffer().append("Rfm_").append(newboname).toString();
		return newboname;
	}

	/**
	* 
	* @param typ
	* @param nam
	* @param len
	* @return
	* @throws Exception
	*/
	private static BusObjAttr createSimpleAttribute(
		int typ,
		String nam,
		int len,
		String appInfo,
		String funcName)
		throws Exception
	{
		BusObjAttr newAttr = null;
		try
		{
			newAttr = new BusObjAttr(nam, typ);
			newAttr.setMaxLength(len);
			newAttr.setAppText(appInfo);
		}
		catch (Exception ex)
		{
			// Any construction failure is rethrown as message 4106 naming the attribute.
			throw new Exception(
				odkUtil.getMsg(4106, 6, nam, "createSimpleAttribute", ex.getMessage()));
		}
		return newAttr;
	}
}
