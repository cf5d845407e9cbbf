package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * <p>
 * This class prepares the business objects and verbs for dynamic transactions
 * <p>
 * This class has the following functions,<br>
 * <tt>1. getDynData ( )</tt> - to retrieve the values <br>
 * <tt>2. generateBO ( )</tt> - to give you the business object defs. <br>
 * <tt>3. getVerbList ( )</tt> - to give you the verbs of the business object defs. 
 */
public class SAPDynamicBoGen
{
	/**
	 * Copyrights
	 */
	public static final java.lang.String copyrights = "Licensed Material - Property of Acme Acme(R) Connector(R) Suite, 5724-D17. (C) Copyright Acme Corp. 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 *  ODK Utility
	 */
	public static ODKUtility odkUtil = null;

	private static SAPConnectionManager mConnMgr = null;
	private static IRepository mRepository = null;

	/**
	 * To generate the Business Object definition for the provide dynamic infotype + subtype
	 */
	private static String dynname = null;
	/**
	 * Used to format the field names 
	 */
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
	/**
	 * Attribute names in the order they were found
	 */
	private static Vector srcVec = null;

	/**
	 * Constructor
	 * <p>
	 * Gets the ODKUtility object and stores it.  
	 * <p>
	 * Receives the connection manager object and stores it.
	 * @param mConn SAPConnectionManager
	 */
	public SAPDynamicBoGen(SAPConnectionManager mConn)
	{
		odkUtil = ODKUtility.getODKUtility();
		mConnMgr = mConn;
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * PRIVATE FUNCTION:
	 * <p>
	 * Retrieve Key-Value pairs to generate HCM dynamic BOs
	 * <p>
	 * This function retrieves the the key-value pairs to generate the dynamic 
	 * business objects for dynamic transactions.
	 * <pre><ul>
	 * <li>	Get the attribute name as the key and field size as the value</li>
	 * <li>	Return them in a Hashtable keyed by the infotype</li>
	 * </ul></pre>
	 * @param objlist Vector
	 * @param infoType String
	 * @return Hashtable
	 * @throws Exception
	 */
	private static Hashtable getDynData(Vector objlist, String infoType)
		throws Exception
	{
		odkUtil.trace(
			1,
			9000,
			4,
			"getDynData");
		// srcVec is static and rebuilt on each call. generateBO reads it right after this call, so
		// the two must run as a pair without another call in between.
		srcVec = new Vector();
		Hashtable dataTable = new Hashtable();
		Hashtable objMain = new Hashtable();
		String dicSizeStr = new String();

		int k = objlist.size();

		// offsets of name, infotype and length inside the WA field
		Integer fNameMinLen =  (Integer) objlist.elementAt(3);
		Integer fNameMaxLen =  (Integer) objlist.elementAt(4);
		Integer fTierMinLen =  (Integer) objlist.elementAt(1);
		Integer fTierMaxLen =  (Integer) objlist.elementAt(2);
		Integer fLenMinLen =   (Integer) objlist.elementAt(5);
		Integer fLenMaxLen =   (Integer) objlist.elementAt(6);

		Integer fNameMinLen2 =  (Integer) objlist.elementAt(11);
		Integer fNameMaxLen2 =  (Integer) objlist.elementAt(12);
		Integer fTierMinLen2 =  (Integer) objlist.elementAt(9);
		Integer fTierMaxLen2 =  (Integer) objlist.elementAt(10);
		Integer fLenMinLen2 =   (Integer) objlist.elementAt(13);
		Integer fLenMaxLen2 =   (Integer) objlist.elementAt(14);

		
		JCO.Table srcTab = (JCO.Table) objlist.elementAt(7);
		JCO.Table srcTab2 = (JCO.Table) objlist.elementAt(15);
		int count = 0;
		int count2 = 0;
		dicSizeStr = "";
		String tmpRec = new String("");
		for (count = 0; count < srcTab.getNumRows(); ++count)
		{
			srcTab.setRow(count);
			int keyMinLen = fNameMinLen.intValue();
			String curString = new String();
			String newString = new String();
			int keyMinLen2 = fTierMinLen.intValue();
			int keyMaxLen2 = fTierMaxLen.intValue();
			dicSizeStr = ((JCO.Record) srcTab).getString("WA").substring(fLenMinLen.intValue(), fLenMaxLen.intValue()).trim();
			newString = ((JCO.Record) srcTab).getString("WA").substring(keyMinLen2, keyMaxLen2).trim();
			curString = ((JCO.Record) srcTab).getString("WA").substring(keyMinLen, fNameMaxLen.intValue()).trim();

			// A size of "000" is treated as 255.
			if (dicSizeStr.equals("000"))
			{
				dicSizeStr = "255";
			}

			// A row is kept only when its type field matches infoType, ignoring case, and its name
			// is non-empty.
			if (infoType.equalsIgnoreCase(newString))
			{
				if (!curString.equals(""))
				{
					String attrNameLCase = null;

					attrNameLCase = formatAttr.formatAttributeName(curString);
					// A repeated name overwrites the stored size but keeps its first position in
					// srcVec.
					dataTable.put(attrNameLCase, dicSizeStr);
					if (!srcVec.contains(attrNameLCase))
						srcVec.add(attrNameLCase);
				}
			}
		}
		for (count2 = 0; count2 < srcTab2.getNumRows(); ++count2)
		{
			srcTab2.setRow(count2);
			int keyMinLen2 = fNameMinLen2.intValue();
			String curString2 = new String();
			String newString2 = new String();
			int keyMinLen3 = fTierMinLen2.intValue();
			int keyMaxLen3 = fTierMaxLen2.intValue();
			int keyMinLen4 = fLenMinLen2.intValue();
			int keyMaxLen4 = fLenMaxLen2.intValue();
			tmpRec = ((JCO.Record) srcTab2).getString("WA").substring(keyMinLen4, keyMaxLen4).trim();
			newString2 = ((JCO.Record) srcTab2).getString("WA").substring(keyMinLen3, keyMaxLen3).trim();
			curString2 = ((JCO.Record) srcTab2).getString("WA").substring(keyMinLen2, fNameMaxLen2.intValue()).trim();

			// A size of "000" is treated as 255, as in the first table.
			if (tmpRec.equals("000"))
			{
				tmpRec = "255";
			}

			if (infoType.equalsIgnoreCase(newString2))
			{
				if (!curString2.equals(""))
				{

					String attrNameLCase = null;

					attrNameLCase = formatAttr.formatAttributeName(curString2);
					// For a name found in both tables, the size from the second table wins.
					dataTable.put(attrNameLCase, tmpRec);
					if (!srcVec.contains(attrNameLCase))
						srcVec.add(attrNameLCase);
				}
			}
		}
		
		objMain.put(infoType, dataTable);
		return objMain;
	}

	/**
	 * <p>
	 * Prepares business objects for dynamic HCM transactions
	 * <p>
	 * This function prepares the business objects for dynamic HCM transactions.
	 * @param infoType String<br>
	 * 				Infotype for the generation of business objects
	 * @param dataVec Vector
	 * @param objlist Vector
	 * @throws Exception
	 * @return int
	 */
	public static int generateBO(String infoType, Vector dataVec, Vector objlist)
		throws Exception
	{
		odkUtil.trace(
			1,
			9000,
			4,
			"buildDynamicObject");

		Hashtable dataTable = getDynData(objlist, infoType);
		Hashtable dataTable2 = null;
		int indIs = 0;

		String rootName = infoType;
		String boname = new String(rootName);
		Vector boNames = new Vector();
		try
		{
			boname = boname.replace('/', '_');
			String newBOName = formatAttr.formatAttributeName(boname);
			BusObjDef newBo = new BusObjDef(newBOName);
			BusObjAttr newAttr;
			String colBoAppInfo = "1.0.0";
			newBo.setAppInfo("AppText");
			dataTable2 = (Hashtable) dataTable.get(infoType);
			boolean key = true;
			dataTable2.size();
			Enumeration allKey = dataTable2.keys();

			if (dataTable2 != null)
			{
				// Attributes follow the order in srcVec. Only the first one is marked as key.
				for (indIs = 0; indIs < srcVec.size(); indIs++)
				{
					String obPK = (String) srcVec.elementAt(indIs);
					String dicValue = (String) dataTable2.get(obPK);
					// The stored size must parse as an integer; otherwise the exception is
					// rethrown as message 4000.
					Integer minLen = new Integer(dicValue);
					newAttr = new BusObjAttr(obPK, 5);
					newAttr.setBOVersion(colBoAppInfo);
					newAttr.setCardinality("1");
					newAttr.setMaxLength(minLen.intValue());
					newAttr.setIsKey(key);
					newAttr.setIsForeignKey(false);
					newAttr.setIsRequiredKey(false);
					newAttr.setAppText(null);
					newAttr.setDefault("");
					newBo.insertAttribute(newAttr, indIs);
					key = false;
				}
			}

			newBo.setVerbList(getVerbList(objlist));
			dataVec.add(newBo);

		}
		catch (Exception e)
		{
			throw new Exception(
				odkUtil.getMsg(
					4000,
					6,
					infoType,
					e.getMessage()));
		}
		return 1;
	}

	/**
	 * Create the Verb list for dynamic BOs
	 * <p>
	 * Creates the Verb list for the dynamic HCM BOs
	 * @throws Exception
	 * @return Vector
	 */
	private static Vector getVerbList(Vector objlist)
		throws Exception
	{
		odkUtil.trace(
			1,
			9000,
			4,
			"getVerbList");
		Vector verblist = new Vector();
		Integer fNameMinLen =  (Integer) objlist.elementAt(0);
		Integer fNameMaxLen =  (Integer) objlist.elementAt(8);
		int p = fNameMinLen.intValue();
		int filled = fNameMinLen.intValue();
		String transAppInfo = ":/CWLD/DYNAMIC_TRANSACTION";
		String retrieveAppInfo = ":/CWLD/DYNAMIC_RETRIEVE";
		// A zero value at objlist index 0 selects the Y_XR_ function names instead of the /CWLD/
		// ones.
		if (p == 0 || filled == 0)
		{
			transAppInfo = ":Y_XR_DYNAMIC_TRANSACTION";
			retrieveAppInfo = ":Y_XR_DYNAMIC_RETRIEVE";
		}
		// Create, Update and Delete share the transaction app info; only Retrieve uses the
		// retrieve function.
		verblist.add(new BusObjVerb("Create", transAppInfo));
		verblist.add(new BusObjVerb("Update", transAppInfo));
		verblist.add(new BusObjVerb("Delete", transAppInfo));
		verblist.add(new BusObjVerb("Retrieve", retrieveAppInfo));
		return verblist;
	}
}
