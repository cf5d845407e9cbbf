/*
 * Builds business object definitions from the interface of a remote SAP function module, using JCo
 * to read it. generateBO calls RFC_GET_FUNCTION_INTERFACE to map each parameter to its dictionary
 * table, fetches the function's template and builds a top-level object. That object holds the flat
 * import and export parameters plus one containment attribute per structure or table, and
 * buildChildObjects then builds a child object for each structure and table. All state is static:
 * the constructor must run first to set the utility, connection manager and repository, and each
 * generateBO call overwrites the naming mode and query/result key settings. Every object built is
 * stored in a shared name map and appended to the caller's vector, and the result-set key text
 * built along the way is read back through getASI4ResultBO.
 */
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

// This class generates ODA bobj for sap RFC objects.
//
public class SAPBapiBoGen {

	public static final String copyrights = "Licensed Material - Property of Sample Vendor. Sample Integration Adapters, 0000-000. (C) Copyright Sample Vendor 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Function name of the current generateBO call, used for the top-level object name and for
	 * matching query and result keys.
	 */
	private static String fname = null;
	/**
	 * Verb name whose app info is set to the function name when neither server nor result-set mode
	 * applies.
	 */
	private static String verbname = null;
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute ();
	/**
	 * True when generateBO was called with "Yes", which gives the top-level object a Server verb
	 * instead of the request verb.
	 */
	private static boolean serversupport =false;
	/**
	 * Set by the constructor; every method traces and builds error messages through it, so a
	 * constructor call must come before generateBO.
	 */
	public static  ODKUtility odkUtil  = null; 
	private static SAPConnectionManager mConnMgr = null;
	/**
	 * Holds the client most recently borrowed from the connection manager; it is handed back after
	 * each execute.
	 */
	private static JCO.Client mClient = null;
	private static IRepository mRepository =null;
	private static IFunctionTemplate mTemplate;
	/**
	 * Maps object name to definition across calls; entries are only added, so an object built
	 * later under the same name replaces the earlier one.
	 */
	private static Hashtable gBoList= new Hashtable();
	/**
	 * Alias of the caller's vector: the top-level object is appended first, then the children in
	 * import, export, table order.
	 */
	private static Vector gBoReturnList=null;
	/**
	 * Result-set mode, on only when tlotype is 2; queryKey and resultKey are then dotted paths
	 * matched against function, parameter and field names.
	 */
	private static boolean rsSupport = false;
	private static String queryKey = null;
	private static String resultKey = null;
	/**
	 * Foreign-key text built during result-set mode, of the form "FK=BAPI_Query:<object>" followed
	 * by ":<attribute>" for each query field found.
	 */
	private static String asi4FKeyAttr =null;
	/**
	 * Result key text of the form "key=<object>:<attribute>;", or "key=<attribute>;" when the
	 * result field is a flat import.
	 */
	private static String asi4ResultBO =null;
	/**
	 * Chooses the name suffix: 0 none, 1 "_txn", 2 "_rs"; with prefix "sap_" and function BAPI_X,
	 * type 1 gives "sap_bapi_x_txn".
	 */
	private static int currentTLOtype=0;

	/**
	 * Stores the connection manager and its repository in static fields, so every later static
	 * call shares them.
	 */
	public SAPBapiBoGen(SAPConnectionManager pconnmgr) {
		odkUtil  = ODKUtility.getODKUtility();			
		mConnMgr = pconnmgr ;
		mRepository= mConnMgr.getRepository();
	}


	/**
	 *
	 * @param fname : the function name to be processed
	 * @param verbName : the name of the BO Verb
	 * @param bopref : the prefix for BO to be generated
	 * @param r_boList : the Vector represent the BO list to return
	 * @param sysfilter : determine whether to filter BO according to their property 
	 * @param syspropset : the property set 
	 * @param serversupport : to support server verb ("Yes" or "No")
	 * @param rootBOprop : "Yes" to name attributes after the field names instead of their descriptions
	 * @param ql : the query key
	 * @param rs : the result key
	 * @param tlotype : 0 plain, 1 transaction, 2 result set
	 * @return 1
	 * @throws Exception
	 */

	public static int generateBO(String fname, String verbName,
			String bopref, Vector r_boList ,boolean sysfilter,
			 AgentProperty[] syspropset, String serversupport, String rootBOprop,String ql,String rs,int tlotype) throws Exception {

		// Trace ids 9000 and 9001 bracket the method; 9001 is reached only on success.
		odkUtil.trace(1,9000,4,"generateBO in bapi/rfc");
		// Kept statically so the child builder appends to the same vector.
		gBoReturnList = r_boList;
		BusObjDef bobj = null;

		SAPBapiBoGen.fname= fname;
		SAPBapiBoGen.verbname =verbName;

		boolean filterValuesByProperty=sysfilter;

		// Parameter name to dictionary table name; prepareAttribute uses it to look up the real
		// length of BCD fields.
		Hashtable tNames = new  Hashtable();
		String fieldTab=new String();

		IFunctionTemplate funcInterfaceTemplate =null;
		JCO.Function function =null;
		JCO.Table pTable = null;
		String paramStr =null;
		funcInterfaceTemplate = mRepository.getFunctionTemplate("RFC_GET_FUNCTION_INTERFACE");
		function = new JCO.Function(funcInterfaceTemplate);
		// The standard interface-reading function takes the name in FUNCNAME and returns one
		// PARAMS row per parameter.
		function.getImportParameterList().setValue(fname,"FUNCNAME");
		// execute the function
		mClient = null;
		try {
			// The client is released in finally whether execute succeeds or not; a failure is
			// rethrown as message 4000 with the function name.
			mClient = mConnMgr.getClient();
			mClient.execute(function);
			
		} catch (Exception e)   {
			throw  new Exception(odkUtil.getMsg(4000,6,fname,e.getMessage()));
		} finally {
			if (mClient != null)
				mConnMgr.releaseClient(mClient);
		}
        
		JCO.ParameterList pl = function.getTableParameterList();
		pTable =  pl.getTable("PARAMS");
		// A parameter name listed twice keeps the table name of its last row.
		for (int r = 0; r < pTable.getNumRows(); r++){
			pTable.setRow(r);
			paramStr = pTable.getString("PARAMETER");
			fieldTab = pTable.getString("TABNAME");
			tNames.put(paramStr,fieldTab);
		}
			
		
		// The static field is named explicitly because the parameter shadows it; any value other
		// than "Yes", ignoring case, turns server mode off.
		if ((serversupport).equalsIgnoreCase("Yes"))
			SAPBapiBoGen.serversupport = true;
		else
			SAPBapiBoGen.serversupport = false;

		// Values other than 1 and 2 fall back to plain naming.
		if (tlotype == 1)
			currentTLOtype=1;
		else if (tlotype ==2)
			currentTLOtype=2;
		else
			currentTLOtype=0;
		
		// result set objects keep the query and result keys
		
		if ( tlotype ==2 ){
			// In result-set mode the keys are kept for matching; otherwise every key field is
			// cleared so nothing from an earlier call leaks into this one.
			resultKey=rs;
			queryKey =ql;
			rsSupport=true;
		}
		else{
			rsSupport=false;
			queryKey =null;
			resultKey=null;
			asi4FKeyAttr =null;
			asi4ResultBO =null;
		}

		// check whether the function exists
		// now we can create base function structure
		try {
			// get function template			
			mTemplate = mRepository.getFunctionTemplate(fname.toUpperCase());
			// A null template and any repository error both end as message 4200, because the catch
			// below rewraps the exception thrown here.
			if ( mTemplate ==null) {
				throw new Exception(odkUtil.getMsg(4200, 6, fname,"generateBO"));
			}
		}
		catch (Exception e) {
			throw new Exception(odkUtil.getMsg(4200,6,fname,"generateBO"));
		}

		// A function with no import, export or table list yields no attributes and is rejected
		// with message 4201.
		if (mTemplate != null && mTemplate.getImportParameterList()==null && mTemplate.getExportParameterList()==null && mTemplate.getTableParameterList()==null) {
			throw new Exception(odkUtil.getMsg(4201,6,fname));
		}

		try
		{
			// create the top level bo from the flat import and export parameters
			// and the child object attributes
			bobj = buildTopLevelObject(mTemplate, bopref, filterValuesByProperty, syspropset,rootBOprop,tNames);
			gBoList.put(bobj.getName(), bobj);	
			gBoReturnList.add(bobj);

		}
		catch (Exception e)
		{
			throw new  Exception(odkUtil.getMsg(4202, 6, e.getMessage()));

		}
		try {			
			// I/O failures while building children become message 4228; any other failure becomes
			// 4229.
			buildChildObjects(mTemplate, bobj, bopref, filterValuesByProperty,syspropset,rootBOprop, tNames );

		} catch (CwBogenIOException e) {
			throw new Exception (odkUtil.getMsg(4228, 6,e.getMessage()));
		}catch(Exception e) {
			throw new Exception (odkUtil.getMsg(4229, 6,e.getMessage()));
		}
		
		odkUtil.trace(1,9001,4,"generateBO in bapi/rfc");
		// Always 1 on success; every failure is thrown instead.
		return 1;	
	}

	// builds a child business object for every structure and table parameter
	private static void buildChildObjects(IFunctionTemplate mTemplate, BusObjDef  TLbobj,String bopref, boolean filterValuesByProperty, AgentProperty[] syspropset ,String sysprop_rootBO, Hashtable tlNames ) throws Exception{

		BusObjAttr a = null;
		BusObjDef bobj = null;
		String objName = null;
		
		String appstring =null;
		String fieldCField =null;
		String fieldIField =null;
		String fieldNE = new String();
		String fieldTable = null;
		
		// Lower-case attribute names already used in the current child object; cleared after each
		// object so names only need to be unique within one object.
		Hashtable fcolNames = new  Hashtable();
		String paramname = new String();
		// Set when a parameter's table name occurs in the query key, and left set until a field
		// matching the key's end is found, possibly in a later parameter.
		boolean isQueryKey=false;
		boolean isResultKey=false;

		//      prep_childs for input
		if (mTemplate.getImportParameterList() !=null){
			// Only structure imports become children here; flat imports are attributes of the
			// top-level object.
			for(int j=0;j<mTemplate.getImportParameterList().getFieldCount();j++) {
				if (mTemplate.getImportParameterList().isStructure(j)){
					// With filtering on, a parameter is kept only when the first value of the
					// property named after it is "Yes".
					if (!filterValuesByProperty || (odkUtil.getBOSpecificProperty(mTemplate.getImportParameterList().getName(j)).allValues[0].toString()).equalsIgnoreCase("Yes")){
						fieldIField = mTemplate.getImportParameterList().getName(j);
						appstring = formatAppText (fieldIField,mTemplate.getImportParameterList(),j );
						objName = fieldIField;
						if ( currentTLOtype ==0)
							objName=bopref + objName.toLowerCase();
						else if ( currentTLOtype ==1)
							objName=bopref + objName.toLowerCase()+"_txn";
						else if ( currentTLOtype ==2)
							objName=bopref + objName.toLowerCase()+"_rs";
						odkUtil.trace(3,4230,4,objName);

						bobj = new BusObjDef(objName); // Just for building the next level
						bobj.setAppInfo(appstring);
						bobj.addDefaultVerbs(); //append all default verbs to the BO
						paramname =mTemplate.getImportParameterList().getName(j);				

						for (int i=0;i<mTemplate.getImportParameterList().getMetaData(j).getFieldCount();i++) {			
							a= prepareAttribute(
									mTemplate.getImportParameterList().getMetaData(j),
									i,
									fcolNames,
									"I",
									sysprop_rootBO,tlNames,paramname
							);

							// The structure name must occur after the first character of resultKey
							// and the field name must end it, so "FN.S.F" matches field F of
							// structure S; the attribute then carries the foreign-key text.
							if ( rsSupport && (resultKey.indexOf(mTemplate.getImportParameterList().getMetaData(j).getName())>0) &&
									(resultKey.endsWith(mTemplate.getImportParameterList().getMetaData(j).getName(i))) ){
								//now we have prepare attribute for Result
								a.setAppText(asi4FKeyAttr+";"+a.getAppText());
								asi4ResultBO= "key="+objName + ":" + a.getName()+";";
								isQueryKey=false;
							}
							// Stored with count 0, so a later field formatting to the same name
							// gets the suffix 1.
							fcolNames.put(a.getName().toLowerCase(),new Integer(0));
							// The first field of each child becomes its key.
							if (i==0)
							{
								a.setIsKey(true);
							}
							bobj.insertAttribute(a);
						}

						//Add the build child object and add it to the global list for later definition
						gBoList.put(objName, bobj);	
						gBoReturnList.add(bobj);


						fcolNames.clear();


					}
				}
			}
		}

		//      prep_childs for exports
		if (mTemplate.getExportParameterList() !=null){
			for(int j=0;j<mTemplate.getExportParameterList().getFieldCount();j++) {
				if (mTemplate.getExportParameterList().isStructure(j)){
					// Export properties are looked up with a trailing space on the parameter name,
					// the same key the top-level builder uses for exports.
					fieldCField =mTemplate.getExportParameterList().getName(j)+" ";
					if (!filterValuesByProperty || (odkUtil.getBOSpecificProperty(fieldCField).allValues[0].toString()).equalsIgnoreCase("Yes")){
						fieldNE = mTemplate.getExportParameterList().getName(j);
						appstring = formatAppText (fieldNE,mTemplate.getExportParameterList(),j );
						objName = fieldNE;
						if ( currentTLOtype ==0)
							objName=bopref + objName.toLowerCase();
						else if ( currentTLOtype ==1)
							objName=bopref + objName.toLowerCase()+"_txn";
						else if ( currentTLOtype ==2)
							objName=bopref + objName.toLowerCase()+"_rs";
	
						// Matching happens only when the query key begins with the function name;
						// a table name found after the first character restarts the foreign-key
						// text with this object's name.
						if (rsSupport && queryKey.startsWith(fname)){					
							if ( (queryKey.indexOf(mTemplate.getExportParameterList().getTabName(j))) >0 ){
								isQueryKey=true;
								asi4FKeyAttr="FK=BAPI_Query:"+objName;
							}
							else if ( (resultKey.indexOf(mTemplate.getExportParameterList().getTabName(j))) >0 ){
								isResultKey=true;
							}
						}
						odkUtil.trace(3,4230,4,objName);

						bobj = new BusObjDef(objName);
						bobj.setAppInfo(appstring);
						bobj.addDefaultVerbs(); //append all default verbs to the BO 
						paramname =mTemplate.getExportParameterList().getName(j);
						//0 ... n attributs defined for all exports
						for (int i=0;i<mTemplate.getExportParameterList().getMetaData(j).getFieldCount();i++) {			
							a= prepareAttribute(
									mTemplate.getExportParameterList().getMetaData(j),
									i,
									fcolNames,
									"E",
									sysprop_rootBO,tlNames,paramname
							);
							if (rsSupport){
								
								// The first field ending the query key becomes a required key and
								// is appended to the foreign-key text; the flag is then cleared so
								// later fields are not matched.
								if (isQueryKey){	
									if ((queryKey.indexOf(mTemplate.getExportParameterList().getMetaData(j).getName())>0) &&
											(queryKey.endsWith(mTemplate.getExportParameterList().getMetaData(j).getName(i))) ){
										a.setIsRequiredKey(true);
										asi4FKeyAttr += (":"+a.getName());
										isQueryKey=false;
									}
								}
								else if ((resultKey.indexOf(mTemplate.getExportParameterList().getMetaData(j).getName())>0) &&
										(resultKey.endsWith(mTemplate.getExportParameterList().getMetaData(j).getName(i))) ){
									//now we have prepare attribute for Result
									a.setAppText(asi4FKeyAttr+";"+ a.getAppText());
									asi4ResultBO= "key="+objName + ":" + a.getName()+";";
									isQueryKey=false;
								}
							}

							fcolNames.put(a.getName().toLowerCase(),new Integer(0));
							if (i==0)
							{
								a.setIsKey(true);
							}
							bobj.insertAttribute(a);	
						}
						gBoList.put(objName, bobj);	
						gBoReturnList.add(bobj);
						fcolNames.clear();
						

					}
				}
			}
		}

		//      prep_childs for tables
		if (mTemplate.getTableParameterList() !=null){
			// Every table parameter becomes a child object, with no structure check, and its
			// property key has no trailing space.
			for(int j=0;j<mTemplate.getTableParameterList().getFieldCount();j++) {
				if (!filterValuesByProperty || (odkUtil.getBOSpecificProperty(mTemplate.getTableParameterList().getName(j)).allValues[0].toString()).equalsIgnoreCase("Yes")){


					fieldTable = mTemplate.getTableParameterList().getName(j);
					appstring = formatAppText (fieldTable,mTemplate.getTableParameterList(),j );
					objName = fieldTable;
					if ( currentTLOtype ==0)
						objName=bopref + objName.toLowerCase();
					else if ( currentTLOtype ==1)
						objName=bopref + objName.toLowerCase()+"_txn";
					else if ( currentTLOtype ==2)
						objName=bopref + objName.toLowerCase()+"_rs";
					// Same query and result matching as for export structures.
					if (rsSupport && queryKey.startsWith(fname)){
						if ( (queryKey.indexOf(mTemplate.getTableParameterList().getTabName(j))) >0 ){
							isQueryKey=true;
							asi4FKeyAttr="FK=BAPI_Query:"+objName;
						}
						else if ( (resultKey.indexOf(mTemplate.getTableParameterList().getTabName(j))) >0 ){
							isResultKey=true;
						}
					}
					odkUtil.trace(3,4230,4,objName);

					bobj = new BusObjDef(objName);
					bobj.setAppInfo(appstring);
					bobj.addDefaultVerbs(); //append all default verbs to the BO 
					paramname =mTemplate.getTableParameterList().getName(j);

					// Table fields get the "T" direction, which encodes both import and export in
					// the app text.
					for (int i=0;i<mTemplate.getTableParameterList().getMetaData(j).getFieldCount();i++) {
						a= prepareAttribute(
								mTemplate.getTableParameterList().getMetaData(j),
								i,
								fcolNames, 
								"T",
								sysprop_rootBO,tlNames,paramname
						);
						if (rsSupport){
							if (isQueryKey){	
								if ((queryKey.indexOf(mTemplate.getTableParameterList().getMetaData(j).getName())> 0) &&
										(queryKey.endsWith(mTemplate.getTableParameterList().getMetaData(j).getName(i))) ){
									a.setIsRequiredKey(true);
									asi4FKeyAttr += (":"+a.getName());
									isQueryKey=false;
								}
							}
							else if ((resultKey.indexOf(mTemplate.getTableParameterList().getMetaData(j).getName())>0) &&
									(resultKey.endsWith(mTemplate.getTableParameterList().getMetaData(j).getName(i))) ){
								//now we have prepare attribute for Result
								a.setAppText(asi4FKeyAttr+";"+a.getAppText());
								asi4ResultBO= "key="+objName + ":" + a.getName()+";";
								isQueryKey=false;
							}
						}
						fcolNames.put(a.getName().toLowerCase(),new Integer(0));

						if (i==0)
						{
							a.setIsKey(true);
						}
						bobj.insertAttribute(a);
					}

					gBoList.put(objName, bobj);	
					gBoReturnList.add(bobj);
					fcolNames.clear();
				}
			}
		}
	}


	/**
	 * Builds one simple attribute for field pos of mdata; tName is the parameter name, used to
	 * find the dictionary table for BCD lengths.
	 */
	private static BusObjAttr prepareAttribute(
			IMetaData mdata,
			int pos,
			Hashtable fcolNames, 
			String io,
			String sysprop_rootBO,
			Hashtable tlNames ,
			String tName
	) throws Exception{
		String fieldName = null;
		int intcntr=0;
		String formattedAttrName = null;
		String appName =null;
		String prefixstr = null;
		int inttmp=0;
		int oda_Maxlength=0;
		
		String fieldEFieldName = new String();
		String tabName;

		// formats the name of the attribute
		if (sysprop_rootBO.equalsIgnoreCase("Yes"))
			formattedAttrName=formatAttr.formatAttributeName(mdata.getName(pos));
		else {
			fieldName =mdata.getDescription(pos);
			if ((fieldName==null || fieldName.equalsIgnoreCase(""))){
				fieldName =mdata.getName(pos);
				odkUtil.trace(5,4244,1,fieldName);
			}
			formattedAttrName=formatAttr.formatAttributeName(fieldName);
		}

		// make the attribute name unique within the object
		prefixstr = formattedAttrName.toLowerCase();
		// A repeat raises the stored count and appends it: three fields all formatted "Amount"
		// become "Amount", "Amount1" and "Amount2".
		if (fcolNames.containsKey(prefixstr)){
			inttmp=((Integer)fcolNames.get(prefixstr)).intValue()+1;
			fcolNames.remove(prefixstr);
			fcolNames.put(prefixstr,new Integer(inttmp));
			formattedAttrName= formattedAttrName + String.valueOf(inttmp);
		}

		//transform the length of element to  maxlength 
		if (mdata.getLength(pos) <=0)
			oda_Maxlength =255;
		else
			oda_Maxlength=mdata.getLength(pos);

		// detection of maxlength for a BCD attribute
		tabName = (String) tlNames.get(tName);
		intcntr=oda_Maxlength;
		
		 
		// A BCD field with a known table gets its internal length from the dictionary; without a
		// table its byte length is kept unless that is 255.
		if (mdata.getTypeAsString(pos).equalsIgnoreCase("BCD")){
			if (tabName!= null){
				//if  you have table name you can deduce the real internal length
				intcntr = getInternalLength(mdata,pos,tabName);
			}
			// 255 is also what getInternalLength returns on failure; the length is then derived as
			// bytes times two minus one, so 8 bytes give 15.
			if (intcntr==255){
	           intcntr= (mdata.getLength(pos) <=0? 255:mdata.getLength(pos))*2 -1;
			}
		}

		// The direction letter passed by the caller decides the app text form.
		appName= formatAppText(mdata.getName(pos),io);
		fieldEFieldName=mdata.getName(pos);

		// Every simple attribute is created with type code 5.
		return createSimpleAttribute(5,formattedAttrName,intcntr,appName,fieldEFieldName);

	}

	/**
	 * Builds a containment attribute pointing at a child object, using the same prefix and suffix
	 * rule as the children, applied to the formatted field name.
	 */
	private static BusObjAttr prepareChildAttribute(IMetaData mdata,int pos,String bopref)
	throws Exception
	{
		BusObjAttr a = null; 
		int attLength =255;
		String fName =null;
		String apptext = null;
		String opop = null;

		fName =mdata.getName(pos);

//		ASI Name
		fName = formatAttr.formatAttributeName(fName);
		if ( currentTLOtype ==0)
			fName=bopref + fName.toLowerCase();
		else if ( currentTLOtype ==1)
			fName=bopref + fName.toLowerCase()+"_txn";
		else if ( currentTLOtype ==2)
			fName=bopref + fName.toLowerCase()+"_rs";

//		ASI AppInfo
		apptext = formatAppText(mdata.getName(pos),mdata,pos);

		// if structure --> 1
		if (mdata.isStructure(pos))
		{opop="1"; }
		// if table --> n
		if (mdata.isTable(pos))
		{ opop="n"; } 

		String defaultVerb ="";
		try{
			// The name serves as both attribute name and type, with app text, length 255, version
			// "1.0.0" and relationship "Containment"; construction failures become message 4106.
			a =  new BusObjAttr(
					fName,
					0,
					fName,
					false,
					false,
					false,
					apptext,
					attLength,
					"",
					"1.0.0",
					opop,
					"Containment",
					false,
					defaultVerb );
		}catch(Exception e){
			throw new Exception (odkUtil.getMsg(4106, 6,fName,"prepareChildAttribute",e.getMessage()));
		} 


		return a;
	}

	/**
	 * Encodes direction in app text: export ":E<name>", import "I<name>:", table
	 * "I<name>:E<name>"; later tests override earlier ones, and none matching gives "".
	 */
	private static String formatAppText(String fdesc,IMetaData mdata,int pos){
		String output = new String("");
		String prefixstrstrName =null;

		prefixstrstrName =fdesc;
		prefixstrstrName.trim();
		if (mdata.isExport(pos))
			output =":E"+prefixstrstrName;
		if (mdata.isImport(pos))
			output = "I"+prefixstrstrName+":";
		if (mdata.isTable(pos))
			output ="I"+prefixstrstrName+":"+"E"+prefixstrstrName;

		return output;
	}

	/**
	 * Same encoding chosen by letter; the letter is compared by identity, which holds for the
	 * string literals "I", "E" and "T" that the callers pass.
	 */
	private static String formatAppText(String fdesc,String pID){
		String output = new String("");
		String prefixstrstrName =null;

		prefixstrstrName =fdesc;
		prefixstrstrName.trim();
		if (pID =="E")
			output =":E"+prefixstrstrName;
		if (pID =="I")
			output = "I"+prefixstrstrName+":";
		if (pID == "T")
			output ="I"+prefixstrstrName+":"+"E"+prefixstrstrName;

		return output;
	}

	private static BusObjDef   buildTopLevelObject(IFunctionTemplate mTemplate, String bopref, boolean filterValuesByProperty, AgentProperty[] syspropset, String sysprop_rootBO,Hashtable tlNames) throws Exception{
		odkUtil.trace(1,9000,4,"buildTopLevelObject");
		BusObjDef bobj = null;	
		int cntJCO=0;
		BusObjAttr a = null;
		String objName;
		Hashtable fcolNames = new  Hashtable();
		boolean isFindKey=false;
		boolean isFindKeyResult=false;
		// Names beginning with "/" have every slash replaced and the leading underscore dropped,
		// so "/ABC/FUNC" becomes "ABC_FUNC".
		String headerName = new String(fname);
		if (fname.indexOf("/")==0){
			headerName = headerName.replace('/', '_');
			if (headerName.startsWith("_")){
				headerName=headerName.substring(1, headerName.length());
			}
		}

		objName =headerName;
		if ( currentTLOtype ==0)
			objName=bopref + objName.toLowerCase();
		else if ( currentTLOtype ==1)
			objName=bopref + objName.toLowerCase()+"_txn";
		else if ( currentTLOtype ==2)
			objName=bopref + objName.toLowerCase()+"_rs";
		odkUtil.trace(3,4230,4,objName);
		bobj = new BusObjDef(objName);	

		//1 ... n attributs for all imports
		// we want all flat attributes first, so we first handle flat attributes

		if (mTemplate.getImportParameterList() !=null){
			for(int j=0;j<mTemplate.getImportParameterList().getFieldCount();j++) {
				String paramname = mTemplate.getImportParameterList().getName(j);

				//only for table or simple type in Import
				if ((mTemplate.getImportParameterList().isStructure(j))==false){
					if (!filterValuesByProperty || (odkUtil.getBOSpecificProperty(mTemplate.getImportParameterList().getName(j)).allValues[0].toString()).equalsIgnoreCase("Yes")){
						// Counts flat attributes; zero leads to a dummy key below.
						cntJCO++;

						if (rsSupport){
							// A query key ending in "<function>.<param>" makes this import a
							// required key and starts the foreign-key text; a result key ending
							// that way makes it carry that text.
							if (queryKey.endsWith(fname+"."+paramname)) {
								isFindKey=true;
								isFindKeyResult=false;
							}
							else if (resultKey.endsWith(fname+"."+paramname)) {
								isFindKey=false;
								isFindKeyResult=true;
							}
						}

						a= prepareAttribute(
								mTemplate.getImportParameterList(),
								j,
								fcolNames,
								"I",
								sysprop_rootBO,tlNames,paramname);

						if (rsSupport){
							if (isFindKey){
								a.setIsRequiredKey(true);
								asi4FKeyAttr="FK=BAPI_Query:"+a.getName();//flag for query
								isFindKey=false;
							}else if ( isFindKeyResult   ){
								//now we have prepare attribute for Result
								a.setAppText(asi4FKeyAttr+";"+a.getAppText());
								asi4ResultBO= "key="+a.getName()+";";
								isFindKeyResult=false;
							}
						}

						fcolNames.put(a.getName().toLowerCase(),new Integer(0));
						bobj.insertAttribute(a);

					}}
			}
		}
		//1 ... n attributs for all exports

		if (mTemplate.getExportParameterList() !=null){
			for(int j=0;j<mTemplate.getExportParameterList().getFieldCount();j++) {
				String paramname = mTemplate.getExportParameterList().getName(j);

				//only for table or simple type in Export
				if ((mTemplate.getExportParameterList().isStructure(j))==false){
					// A skipped export does not raise the flat count.
					if (filterValuesByProperty && !(odkUtil.getBOSpecificProperty(mTemplate.getExportParameterList().getName(j)+" ").allValues[0].toString()).equalsIgnoreCase("Yes")){
						continue;
					}else{
						cntJCO++;
					}

					a= prepareAttribute(
							mTemplate.getExportParameterList(),
							j,
							fcolNames,
							"E",
							sysprop_rootBO,tlNames,paramname);

					fcolNames.put(a.getName().toLowerCase(),new Integer(0));
					bobj.insertAttribute(a);
				}
			}
		}

		// child object attributes for import structures
		if (mTemplate.getImportParameterList() !=null){
			for(int j=0;j<mTemplate.getImportParameterList().getFieldCount();j++) {
				// The double negation selects structure parameters only.
				if (!((mTemplate.getImportParameterList().isStructure(j))==false)){
					if (filterValuesByProperty && !(odkUtil.getBOSpecificProperty(mTemplate.getImportParameterList().getName(j)).allValues[0].toString()).equalsIgnoreCase("Yes")){
						continue;
					}

					bobj.insertAttribute(prepareChildAttribute(mTemplate.getImportParameterList(),j,bopref));
				}
			}
		}
		// child object attributes for export structures
		if (mTemplate.getExportParameterList() !=null){
			for(int j=0;j<mTemplate.getExportParameterList().getFieldCount();j++) {
				if (!((mTemplate.getExportParameterList().isStructure(j))==false)){
					if (filterValuesByProperty && !(odkUtil.getBOSpecificProperty(mTemplate.getExportParameterList().getName(j)+" ").allValues[0].toString()).equalsIgnoreCase("Yes")){
						continue;
					}

					bobj.insertAttribute(prepareChildAttribute(mTemplate.getExportParameterList(),j,bopref));

				}}}

		// child object attributes for tables
		if (mTemplate.getTableParameterList() != null){
			for(int j=0;j<mTemplate.getTableParameterList().getFieldCount();j++) {
				if (filterValuesByProperty && !(odkUtil.getBOSpecificProperty(mTemplate.getTableParameterList().getName(j)).allValues[0].toString()).equalsIgnoreCase("Yes"))
					continue;

				bobj.insertAttribute(prepareChildAttribute(mTemplate.getTableParameterList(),j,bopref));

			}
		}

		// Without flat attributes a "Dummy_key" string attribute of length 255 is put first, so
		// the list always has an entry for the key below.
		if (cntJCO==0){
			try {
				a= new BusObjAttr("Dummy_key",5);
			} catch (Exception e1) {
				throw new Exception (odkUtil.getMsg(4106, 6,"Dummy_key","buildTopLevelObject",e1.getMessage()));
			}

			a.setMaxLength(255);
			a.setAppText("Dummy_key");
			bobj.insertAttribute(a,0);

		}	
		// The first attribute becomes the object's key.
		a =(BusObjAttr) bobj.getAttributeList().get(0);
		a.setIsKey(true);
		//create the verbs from function name
		String afn = headerName.toUpperCase();

		bobj.addDefaultVerbs(); //append all default verbs to the BO 
		// Server mode adds a verb whose app info is "bapi.server.<Name>;Collab="; result-set mode
		// adds no request-verb app info.
		if (serversupport){

			bobj.insertVerb("Server","bapi.server."+convertUpperLowerCases(headerName)+";"+
					"Collab=");
			
		}
		else if (!rsSupport) {
					try {
					// The verb name is normalized, e.g. "create" to "Create", and must have at
					// least one character; if no default verb matches, the name is inserted as
					// given.
					String firstLetter = verbname.substring(0, 1).toUpperCase();
					String restLetters = verbname.substring(1).toLowerCase();
					bobj.getVerb(firstLetter+restLetters).setAppInfo(afn);
					}
					catch (BusObjNoSuchVerbException e2) {
						bobj.insertVerb(verbname,afn);
					}			
		}
		
		// Object-level app info marks the definition as a BAPI object.
		bobj.setAppInfo("type=bapi");

		return bobj;	
	}

	/**
	 * Lower-cases the name and capitalizes its first character, so "BAPI_X" gives "Bapi_x"; a
	 * leading digit adds "Rfm_", giving "Rfm_1abc" for "1ABC". The name must not be empty.
	 */
	private static String convertUpperLowerCases(String functionName){
		char[] string = functionName.toLowerCase().toCharArray();
		String returnString;
		string[0] = Character.toUpperCase(string[0]);
		returnString = String.copyValueOf(string);
		if (Character.isDigit(returnString.charAt(0))) {
			StringBuffer sb1 = new StringBuffer("Rfm_");
			sb1.append(returnString);
			returnString = sb1.toString();
		}
		return returnString;
		
	}

	/**
	 * Creates an attribute of the given type with the given maximum length and app text;
	 * construction failures become message 4106.
	 */
	private static BusObjAttr createSimpleAttribute(int atype,String aname,int maxlength,String aAppText,String tabName ) throws Exception {
		BusObjAttr oda_attr;
		oda_attr=null;
		try {		
			oda_attr=new BusObjAttr(aname,atype);
			if (maxlength==255)
//				assign default length
				oda_attr.setMaxLength(maxlength);
			else
				oda_attr.setMaxLength(maxlength);
			oda_attr.setAppText(aAppText);
			
			return oda_attr;
		} catch (Exception e) {					
			throw new Exception (odkUtil.getMsg(4106, 6,aname,"createSimpleAttribute",e.getMessage()));
		}
	}	
	
	// reads the internal length of a table field from the dictionary, 255 if it cannot be read
	public static int getInternalLength(IMetaData mdata,int pos,String tabName) throws Exception 
	{
		
		IFunctionTemplate rfctem=null;
		JCO.Function infotableread =null;
		JCO.ParameterList pl = null;
		int fcount=0;
		
		String fieldEField = mdata.getName(pos);
		String paramStr = "";
		JCO.Table pTable = null;
		String paramterName = null;
		
		paramterName = tabName;
//		 Get the function template
		rfctem = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
		infotableread = new JCO.Function(rfctem);
		pl = new JCO.ParameterList();
		
		infotableread.getImportParameterList().setValue(paramterName, "TABNAME");
		infotableread.getImportParameterList().setValue(fieldEField,"FIELDNAME");
	
		
		
		// The client is released right after execute; any later failure, including a LENG value
		// that is not numeric, leads to the catch, which returns 255.
		try {
			mClient = mConnMgr.getClient();
			mClient.execute(infotableread);
			mConnMgr.releaseClient(mClient);
			pl = infotableread.getTableParameterList();
			pTable =  pl.getTable("DFIES_TAB");
			// LENG is read from the table's current row.
			paramStr = pTable.getString("LENG");
			fcount=(new Integer(paramStr)).intValue();
			
		} catch (Exception e)
		{
		//assign default MaxLength for BCD	
		fcount=255;
		mConnMgr.releaseClient(mClient);
		}
		
		return fcount;
	}
	
	/**
	 * Result key text left by the latest generateBO calls; it is reset to null only when a call
	 * runs outside result-set mode.
	 */
	public static String getASI4ResultBO(){
	   return asi4ResultBO;	
	}

}
