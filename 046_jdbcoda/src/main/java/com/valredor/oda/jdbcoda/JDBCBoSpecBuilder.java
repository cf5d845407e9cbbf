/*
 * Builds business object definitions for database tables, views or stored procedures from spec
 * strings whose schema comes before the first colon and whose object name comes after the last
 * colon. createSpecs parses each spec and prompts once through the ODK utility for prefix, verbs
 * and a stored procedure flag. For each spec it then turns the analyzer's column list into
 * attributes through getObjectAttributes, and it can append per-verb stored procedure attributes
 * through getObjectSPAttributes. All methods share wereAllAttrbsGenerated, which records any
 * dropped column or object, and bidiStyle, which must be set before attributes are built.
 */
package com.valredor.oda.jdbcoda;

import AppSide_Connector.CwBiDiEngine;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidAttrException;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.jdbcoda.exceptions.JDBCBoSpecBuilderException;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBAnalyzerException;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Vector;

public class JDBCBoSpecBuilder {
	
	/**
	 * Bound to JDBCOda.dbMgr in the constructor; every column, key, nullability, type and stored
	 * procedure lookup in this class goes through it.
	 */
	JDBCDBAnalyzer dba = null;
	/**
	 * Used for tracing, messages and prompting the user for property values, whose answers are
	 * then read back by property name.
	 */
	ODKUtility odkUtil = null;
	
	/**
	 * Cleared at the start of createSpecs and set false wherever a column, stored procedure entry
	 * or whole object is dropped; read once after the loop to decide on the status message.
	 */
	boolean wereAllAttrbsGenerated = true;
	
    /**
     * Target style of every name conversion; a conversion runs only when bidiStyle's first
     * character differs from this constant's first character.
     */
    private static final String bidiDefaultStyle = "ILYNN";
    private String bidiStyle;
    
    /**
     * Needs to be called before createSpecs, because every attribute method reads
     * bidiStyle.charAt(0).
     */
    public void setBidiStyle(String bidiStyle) {
    	this.bidiStyle = bidiStyle;
    }
        
	/**
	 * The utility is fetched first so that the catch block can trace through it; an analyzer
	 * failure is rethrown as a builder exception without a message.
	 */
	public JDBCBoSpecBuilder()
			throws JDBCBoSpecBuilderException {
		try {
			odkUtil = ODKUtility.getODKUtility();
			dba = new JDBCDBAnalyzer(JDBCOda.dbMgr);
		} catch (JDBCDBAnalyzerException e) {
			odkUtil.trace(0, 4018, 6, e.toString());
			throw new JDBCBoSpecBuilderException();
		}
	}
	
	/**
	 * Returns an array the same length as the input, where entries stay null for specs that
	 * produced no attributes or whose attribute or verb list was rejected, so callers must skip
	 * nulls. The prefix, verb vector and stored procedure property come from one prompt and are
	 * shared by every spec in the call.
	 */
	public BusObjDef[] createSpecs(String[] specsToCreate)
	throws JDBCBoSpecBuilderException {
		
		odkUtil.trace(1, 9000, 4, "createSpecs");
		// Reset so that a skipped column from an earlier call does not trigger the status message
		// again.
		wereAllAttrbsGenerated = true;
		
		int count = specsToCreate.length;
		BusObjDef[] boDefs = new BusObjDef[count];
		
		AgentProperty boPrefixProp = null;
		AgentProperty vVerbsProp = null;
		AgentProperty vSPProp = null;
		AgentProperty spFlagProp = null;

		// Flags for Loop initialization
		boolean firsttime = true;
		// Stays null unless the verbs property comes back, and the same Vector instance is given
		// to every BusObjDef built in this call.
		Vector verbs = null;
		for (int i = 0; i < count; i++) {
			
			boolean isSP = false;
			
			int svIndx = 0;
			int evIndx = 0;
			String schemaName = null;
			String tableName = null;
			
			try {
				// The text between the first and last colon is ignored, so "dbo:Tables:ORDERS"
				// gives schema "dbo" and table "ORDERS"; a spec with no colon makes substring(0,
				// -1) throw, which aborts the whole call with message 4013.
				int firstColon = specsToCreate[i].indexOf(":");
				int lastColon = specsToCreate[i].lastIndexOf(":");
				 
				schemaName = specsToCreate[i].substring(0, firstColon);
				tableName = specsToCreate[i].substring(lastColon + 1);
				 
				// The literal "ALL SCHEMAS" is passed on as a null schema to every analyzer call
				// for this spec.
				if (schemaName.equals("ALL SCHEMAS"))
					schemaName = null;
				 
				// A spec containing "Stored Procedures" anywhere is treated as a procedure, and
				// the flag is passed to every analyzer lookup for its columns.
				if (specsToCreate[i].indexOf("Stored Procedures") != -1)
					isSP = true;

			} catch (Exception e) {
				odkUtil.sendMsg(odkUtil.getMsg(4013, 5),
						21L);
				odkUtil.trace(0, 6, 4013, specsToCreate[i]);
				throw new JDBCBoSpecBuilderException(odkUtil.getMsg(
						4013, 6, specsToCreate[i]));
			}
			  		
			// Create a new BO, BOA and BOV objects
			   Vector boas= new Vector(1, 10);
			   Vector bovs= new Vector(1, 10);
			   
			   // Trace the new spec being built.
			   odkUtil.trace(1, 4001, 4, tableName, schemaName);   
			   // Check if we are creating specs for the first time. If yes, then do this step
			   if (firsttime) {
				   // Runs only for the first spec, so the user is prompted once per createSpecs
				   // call.
				   odkUtil.trace(1, 4002, 4);
				   firsttime = false;
				   
				   // Create the array of AgentProperty objects
				   // that are the BusObjectDef specific attributes
				   AgentProperty[] boProps = new AgentProperty[3];
				   // Also create an array for storing the Stored Procedure specific attributes
				   AgentProperty[] vSPAttributes = new AgentProperty[1];
				   
				   // Build the object specific properties
				   getObjectSpecificProperties (boProps);
				   
					// The values are read back by name in the order getObjectSpecificProperties
					// filled the array: index 0 is the prefix, 1 the verbs, 2 the stored procedure
					// flag.
					try {
						odkUtil.getBOSpecificProps(boProps,
								odkUtil.getMsg(9901, 5));
						// get the values from the properties
						boPrefixProp = odkUtil.getBOSpecificProperty(boProps[0].propName);
						vVerbsProp = odkUtil.getBOSpecificProperty(boProps[1].propName);
						spFlagProp = odkUtil.getBOSpecificProperty(boProps[2].propName);

						// Get the BO specific attributes
						odkUtil.trace(1, 4007, 4);
						 
						// Build up an array of verb objects
						if (vVerbsProp != null) {
							// Each selected verb name becomes a BusObjVerb in this vector.
							verbs = new Vector();
							getObjectVerbs (
									vVerbsProp, verbs);
						}

						// Get the SP indicator flag
						odkUtil.trace(1, 4008, 4);
						// A null value counts as "YES", but the flag is forced to "NO" when no
						// verbs were chosen, since stored procedure entries are generated per
						// verb.
						String tVString = spFlagProp.allValues[0].toString();
						if (tVString == null)
							tVString = "YES";
						if (verbs.size() == 0)
							tVString = "NO";

						// Get the stored procedure specific properties		 
						if (tVString.equalsIgnoreCase("YES")) {
							// Builds one multi-valued property listing the Before, main and After
							// procedure entries of each verb and prompts for it; a non-null
							// vSPProp later makes getObjectSPAttributes run for every spec.
							getVerbSpecificSPProps(verbs, vSPAttributes);
							
							odkUtil.getBOSpecificProps(vSPAttributes,
									odkUtil.getMsg(9901, 5));
							vSPProp = odkUtil.getBOSpecificProperty(vSPAttributes[0].propName);
						}
					} catch (Exception e) {
						// Any failure while prompting or reading the answers aborts the whole call
						// rather than skipping one spec.
						odkUtil.sendMsg(odkUtil.getMsg(4000, 5),
								21L);
						odkUtil.trace(0, 6, 4000, e.getMessage());
						throw new JDBCBoSpecBuilderException();
					}
			   }

			   
			   // Retrieve the object specific properties.
			   String vPrefix = null;
			   // A null prefix value becomes empty, so the object name is then just the cleaned
			   // table name.
			   if (boPrefixProp.allValues[0] == null)
			      vPrefix = "";
			   else
			      vPrefix = boPrefixProp.allValues[0].toString(); 
			    
			   // Trace and build the attributes for the current BO being generated
			   odkUtil.trace(1, 4003, 4);
			   // An empty vector means no usable column, so this spec is skipped and boDefs[i]
			   // stays null.
			   boas = getObjectAttributes (isSP, schemaName, tableName);

			   if (boas.size() == 0) {
			    odkUtil.trace(0, 6, 4014, schemaName, tableName);
			    wereAllAttrbsGenerated = false;
			   }
			   else {
			     odkUtil.trace(1, 4004, 4);
			     odkUtil.trace(1, 4005, 4);
			     // Stored procedure attributes go after the column attributes and are added only
			     // when the stored procedure property was obtained.
			     if (vSPProp != null)
			     	getObjectSPAttributes (vSPProp, boas, 
			     			schemaName);
			    
			        odkUtil.trace(1, 4006, 4);
				    StringBuffer fullBOName= null;
				    BusObjDef boD = null;
				    try {
				    	
				    	// For example prefix "Db" and table "ORDER-LINES" give the name
				    	// "DbORDERLINES", since only letters, digits and underscores survive.
				    	String finalStr = removeSpecialCharacters(tableName);
						
				    	fullBOName = new StringBuffer().append(vPrefix).append(finalStr);
				    	
				    	// A failure here aborts the whole call, unlike a rejected attribute or
				    	// verb list below, which only skips this object.
				    	boD = new BusObjDef(fullBOName.toString());
					} catch (BusObjInvalidAttrException e) {
						 odkUtil.sendMsg(odkUtil.getMsg(9902, 6),
								 21L);
						 odkUtil.trace(0, 9903, 6, e.getMsg());
						 throw new JDBCBoSpecBuilderException(
						   odkUtil.getMsg(9903, 6, e.getMessage()));
					} catch (BusObjInvalidDefException e) {
						 odkUtil.sendMsg(odkUtil.getMsg(9904, 6),
								 21L);
						 odkUtil.trace(0, 9903, 6, e.getMsg());
						 throw new JDBCBoSpecBuilderException(
						   odkUtil.getMsg(9905, 6, e.getMessage()));
					}

				    // Set the table name in the app info
				    StringBuffer tempAppInfo = new StringBuffer("TN=");
				    // The app info keeps the raw table name, not the cleaned one, so "ORDER-LINES"
				    // gives "TN=ORDER-LINES;SCN=" with the SCN value left empty.
				    tempAppInfo.append(tableName);
				    tempAppInfo.append(";");
				    tempAppInfo.append("SCN=");
				    boD.setAppInfo(tempAppInfo.toString());
				    
				    try {
				    	// If either setter throws, boDefs[i] stays null, the flag is cleared and
				    	// the loop goes on to the next spec.
				    	boD.setAttributeList(boas);
				    	boD.setVerbList(verbs);
				    	
				    	boDefs[i] = boD;
				    } catch (BusObjInvalidAttrException e) {
				    	odkUtil.trace(0, 6, e.getMsg());
				    	wereAllAttrbsGenerated = false;
				    } catch (BusObjInvalidVerbException e) {
				    	odkUtil.trace(0, 6, 4010, e.getMsg());
				    	wereAllAttrbsGenerated = false;
				    }
			     odkUtil.trace(1, 4009, 4);
			     odkUtil.trace(1, 4, boD);
			   }
		}
		
		// wereAllAttrbsGenerated is reset at the start of each createSpecs call.
		if (!wereAllAttrbsGenerated)
			odkUtil.sendStatusMsg(odkUtil.getMsg(4017, 5),
					64L);

		odkUtil.trace(1, 9001, 4, "createSpecs");
		return boDefs;
	}
	
	 /**
	  * Builds one attribute per column the analyzer reports for the table or procedure and returns
	  * them in column order. Returns an empty vector when the column list fails or is empty; any
	  * failure on one column skips only that column and clears the flag.
	  */
	 public Vector getObjectAttributes (boolean isSP, String schName, String tabName)
	 throws JDBCBoSpecBuilderException
	 {
	   odkUtil.trace(1, 9000, 4, "getObjectAttributes");
	   Vector boAtts = new Vector();
	   String colName = null;
	   String[] colArray = null;

	   // Converted before any analyzer call, so every lookup below uses the names in the default
	   // style.
	   if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0)){
	    	schName = CwBiDiEngine.BiDiStringTransformation(schName,bidiStyle,bidiDefaultStyle);
	    	tabName = CwBiDiEngine.BiDiStringTransformation(tabName,bidiStyle,bidiDefaultStyle);}
	    
	   try {
		   colArray = dba.getColumns(isSP, schName, tabName);
	   } catch(JDBCDBAnalyzerException e) {
	    odkUtil.trace(1, 4021, 4, tabName);
	    // Does not clear the flag itself; createSpecs clears it when it sees the empty vector.
	    return boAtts;
	   }

	   if (colArray.length == 0) {
	    odkUtil.trace(1, 4021, 4, tabName, schName);
	    wereAllAttrbsGenerated = false;
	    return boAtts;
	   }
	   
	   for (int i = 0; i < colArray.length; i++) {
	    try {
	     colName = colArray[i];      
	     BusObjAttr newA = null;
      
	     // get the data type
	     odkUtil.trace(1, 4022, 4, colName, tabName, schName);
		     
	     // The type comes back as a decimal JDBC type code string, or null, which
	     // translateDataType maps to -1.
	     String retStr = dba.getColumnType(isSP, schName, tabName, colName);
		     
	     // Serves both as a marker for binary columns and as the multiplier for their length.
	     int lobLength = 1;
	     int dType = translateDataType(retStr);
	     if (retStr != null) {
	    	 // Binary columns become string attributes of double the column size
	    	 int tDType = Integer.parseInt(retStr);
	    	 // BINARY and VARBINARY are not in translateDataType's map; they are forced to type 5
	    	 // with lobLength 2, so a VARBINARY(16) column becomes an attribute of maximum length
	    	 // 32 with app text ending ":BYTEARRAY=TRUE".
	    	 if (tDType == Types.BINARY || tDType == Types.VARBINARY){
	    		 lobLength = 2;
	    		 dType = 5;
	    	 }		     
	     }
	     // An unsupported type skips only this column; the remaining columns are still built.
	     if (dType == -1) {
	      odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tabName, schName));
	      wereAllAttrbsGenerated = false;
	      
	      continue;
	     }

	    // The attribute name is cleaned and then converted, while the app text below keeps the
	    // full column name.
	    String attrName = removeSpecialCharacters(colName);
	    if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0))
	    	attrName = CwBiDiEngine.BiDiStringTransformation(attrName,bidiStyle,bidiDefaultStyle);
	    
	    newA = new BusObjAttr(attrName, dType);
	    newA.setAttrType(dType);
  
	    // Uses the column name as the analyzer returned it, because colName is not converted until
	    // after the lookups.
	    int maxLen = dba.getColumnSize(isSP, schName, tabName, colName);
	    maxLen *= lobLength;
	    // set the length
	    newA.setMaxLength(maxLen);
	   
	    // Check for the primary key
	    if (dba.getPrimaryKeys(isSP, schName, tabName).contains(colName)) {
	    	newA.setIsKey(true);
	    }

	    // isRequiredKey
	    boolean isNullable = dba.isColumnNullable(isSP, schName, tabName, colName);
	    // Key columns keep their default required flag; any other column is required exactly when
	    // it is not nullable.
	    if (!newA.isKey()) {
	    	newA.setIsRequiredKey(!isNullable);
	    }
	    
	    // Compose the APPText
	    if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0))
	    	colName = CwBiDiEngine.BiDiStringTransformation(colName,bidiStyle,bidiDefaultStyle);
	    
	    StringBuffer appText = new StringBuffer("CN=").append(colName);

	    // Mark binary columns
	    if (lobLength != 1)
	    	appText.append(":BYTEARRAY=TRUE");
	    
	    newA.setAppText(appText.toString());
	    boAtts.add(newA);

	    } catch (JDBCDBAnalyzerException e) {
	     odkUtil.trace(0, 4011, 6, e.getMessage());
	     odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tabName, schName));
	     wereAllAttrbsGenerated = false;     
	    } catch (BusObjInvalidAttrException e) {
	     odkUtil.trace(0, 4015, 6, colName, tabName, schName);
	     odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tabName, schName));
	     wereAllAttrbsGenerated = false;
	    } catch (Exception e) {
	    	e.printStackTrace();
		     odkUtil.trace(0, 4011, 6, e.toString());
		     odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tabName, schName));
		     wereAllAttrbsGenerated = false;      	
	    }
	   }
	   
	   odkUtil.trace(1, 9001, 4, "getObjectAttributes");
	   return boAtts;
	 }
	 
	 /**
	  * Appends one BusObjVerb per selected value, in the order chosen; a null value array leaves
	  * the vector empty, which createSpecs then treats as "NO" stored procedures.
	  */
	 public void getObjectVerbs (
			 AgentProperty vVerbsProp,
			 Vector verbs)
	 throws JDBCBoSpecBuilderException
	 {
		odkUtil.trace(1, 9000, 4, "getObjectVerbs");
		
		if (vVerbsProp.allValues == null)
			return;
	 	
		int vCount = vVerbsProp.allValues.length;
		
	 	// Build a BusObjVerb object for each selected verb
	 	for (int i = 0; i < vCount; i++) {
	 		try {
	 			verbs.add(new BusObjVerb(vVerbsProp.allValues[i].toString(), ""));
	 		} catch (BusObjInvalidVerbException e) {
	 			odkUtil.trace(0, 4012, 6, e.toString());
	 			// An invalid verb name aborts the whole createSpecs call.
	 			throw new JDBCBoSpecBuilderException();
	 		}
	 	}
	 	
	    odkUtil.trace(1, 9001, 4, "getObjectVerbs");
	 }
	 
	 /**
	  * For each procedure entry chosen earlier, such as "BeforeCreateSP", prompts for one of the
	  * schema's stored procedures and appends a string attribute named after the entry. Its app
	  * text lists the procedure and its parameters. This runs once per object, so the user is
	  * prompted for each spec, and any failure aborts the whole createSpecs call.
	  */
	 public void getObjectSPAttributes (AgentProperty verbSPSpecProps,
			 Vector boas,
			 String schName
	 )
	 throws JDBCBoSpecBuilderException
	 {
	  odkUtil.trace(1, 9000, 4, "getObjectSPAttributes");

	  if (verbSPSpecProps.allValues == null)
			return;
	  
	  // Converted once here and then used both to list the procedures and to query their
	  // parameters.
	  if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0))
		  	schName = CwBiDiEngine.BiDiStringTransformation(schName,bidiStyle,bidiDefaultStyle);

	  int vCount = verbSPSpecProps.allValues.length;
	  AgentProperty[] vVerbProps = new AgentProperty[vCount];
	  try {
	   // Get the array of stored procedure names
		   String [] arrStrSPs = dba.getStoredProcedures(schName,
		     0);

		   int spCount = arrStrSPs.length;

		   Object[] arrStrStrObject = new Object[spCount];
		   Object[] arrStrIntObject = new Object[1];

		    if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0))
		    	for (int i = 0; i < spCount; i++)
		    		arrStrSPs[i] = CwBiDiEngine.BiDiStringTransformation(arrStrSPs[i],bidiStyle,bidiDefaultStyle);
		      
		   for (int i = 0; i < spCount; i++)
		    arrStrStrObject[i] = arrStrSPs[i];

		    String vName = null;
		    for (int i = 0; i < vCount; i++) {
		    	boolean bl = false;
		    	vName = verbSPSpecProps.allValues[i].toString();
		    	// One single-valued property per entry, named after the entry and offering all
		    	// procedure names, with a default array whose only element is null.
		    	vVerbProps[i] = new AgentProperty(
		    		vName, 5,
		    		"Select the Stored Procedure for this attribute", 
		    		bl,
		    		true, "1", arrStrStrObject,arrStrIntObject);
		    }

	   // The answers are read back by property name in the loop below.
	   odkUtil.getBOSpecificProps(vVerbProps, odkUtil.getMsg(9901, 5));
	  } catch (Exception e) {
	   odkUtil.trace(0, 4012, 6, e.toString());
	   throw new JDBCBoSpecBuilderException(e.getMessage());          
	  }

	  odkUtil.trace(1, 4023, 4);
	  for (int i = 0; i < vCount; i++) {
	   try {
		 String vName = verbSPSpecProps.allValues[i].toString(); 
		   
	     String spName = null;
	     // Create the attribute with stored procedure information in the app text
	     // attribute name is same as the verb name
	     String attrName = vName;
	     //Set the type as STRING
	     int dType = 5; 
	     String appInfo = "";
	     AgentProperty verbSPSpecProp = null;
	     verbSPSpecProp = odkUtil.getBOSpecificProperty(vVerbProps[i].propName);
	     
	    // With no procedure chosen, the attribute is still added, with empty app text.
	    if (verbSPSpecProp.allValues[0] == null) {
	      odkUtil.trace(1, 4020, 4, attrName);
	     }
	     else {
	      spName = verbSPSpecProp.allValues[0].toString();
	     String originalSPName = spName;
	     if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0))
	    	spName = CwBiDiEngine.BiDiStringTransformation(spName,bidiStyle,bidiDefaultStyle);
	     // Parameters are queried with the converted name, while the app text records the name as
	     // the user chose it.
	     String[] colArray = dba.getColumns(true, schName, spName);
	    
       String inputTypeNames = null;
       String outputTypeNames = null;
       String inoutputTypeNames = null;
        
	     for (int i1 = 0; i1 < colArray.length; i1++) {
	      String colName = colArray[i1];
	      short type = dba.getSPAttribColumnType(schName, spName, colName);
	      
	      if (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0))
		    	colName = CwBiDiEngine.BiDiStringTransformation(colName,bidiStyle,bidiDefaultStyle);
	      
	      // Parameters are sorted by their JDBC DatabaseMetaData column kind: IN into the IP list,
	      // INOUT into the IO list, OUT and result columns into the OP list; return values and
	      // unknown kinds are dropped.
	      switch (type) {
	       case DatabaseMetaData.procedureColumnReturn:
	       case DatabaseMetaData.procedureColumnUnknown:
	        break; 
	        
	       case DatabaseMetaData.procedureColumnIn:
	    	   if(inputTypeNames==null){
	    		   inputTypeNames = colName;
	    	   }else{
	    		   inputTypeNames = inputTypeNames + ":" + colName;
	    	   }

	    	   break;

	       case DatabaseMetaData.procedureColumnInOut:
	    	   if(inoutputTypeNames==null){
	    		   inoutputTypeNames = colName;
	    	   }else{
	    		   inoutputTypeNames = inoutputTypeNames + ":" + colName;
	    	   }

	    	   break;
	        
	       case DatabaseMetaData.procedureColumnResult:
	       case DatabaseMetaData.procedureColumnOut:
	    	   if(outputTypeNames==null){
	    		   outputTypeNames = colName;
	    	   }else{
	    		   outputTypeNames = outputTypeNames + ":" + colName;
	    	   }

	    	   break;

	       default:
	        System.out.println("UNKNOWN TYPE");
	        break;
	      }
	     }
	        // For procedure P with IN a, IN b and OUT c this gives "SPN=P;IP=a:b;OP=c"; lists with
	        // no members are left out, and the order is always SPN, IP, OP, IO.
	        appInfo = "SPN="+originalSPName;
            if (inputTypeNames!=null){
            	appInfo = appInfo + ";" + "IP=" + inputTypeNames;
            }
            if(outputTypeNames!=null){
           	  appInfo = appInfo + ";" + "OP=" + outputTypeNames;
            }
            if(inoutputTypeNames!=null){
           	  appInfo = appInfo + ";" + "IO=" + inoutputTypeNames;
            }
	     }
	    
	     BusObjAttr ba = new BusObjAttr(attrName,dType);
	     // String length for stored procedure attributes
	     ba.setMaxLength(255);
	     ba.setAppText(appInfo);
	     boas.add(ba);
	   } catch (Exception e) {
	    odkUtil.trace(0, 4012, 6, e.toString());
	    throw new JDBCBoSpecBuilderException(e.getMessage());          
	   }
	  }

	  odkUtil.trace(1, 9001, 4, "getObjectSPAttributes");
	 }
	 
	 /**
	  * Fills the first three slots of the caller's array in the order createSpecs reads them, so
	  * the array needs at least three slots. Prefix is single-valued and defaults to the
	  * DefaultBOPrefix agent property, or to empty when that is null. Verbs takes many values from
	  * six names, all preselected. The third entry offers Yes or No and defaults to Yes.
	  */
	 public void getObjectSpecificProperties (AgentProperty[] bo_props)
	 {
	  odkUtil.trace(1, 9000, 4, "getObjectSpecificProperties");

	  Object retObj = null;
      AgentProperty boPrefProName = odkUtil.getAgentProperty("DefaultBOPrefix");
      String prefixVal = null;
      if (boPrefProName.allValues[0] == null )
   	   prefixVal = "";
      else
   	  prefixVal = boPrefProName.allValues[0].toString();

      Object[] arrStrPrefix = new Object[1];
      arrStrPrefix[0] = prefixVal;

      Object[] arrStrStr = new Object[6];
      arrStrStr[0] = new String("Create");
      arrStrStr[1] = new String("Retrieve");
      arrStrStr[2] = new String("Delete");
      arrStrStr[3] = new String("Update");
      arrStrStr[4] = new String("RetrieveByContent");
      arrStrStr[5] = new String("DeltaUpdate");
      
      // Same names as the choices, so every verb is preselected.
      Object[] arrStrDef = new Object[6];
      arrStrDef[0] = new String("Create");
      arrStrDef[1] = new String("Retrieve");
      arrStrDef[2] = new String("Delete");
      arrStrDef[3] = new String("Update");
      arrStrDef[4] = new String("RetrieveByContent");
      arrStrDef[5] = new String("DeltaUpdate");
      
      Object[] arrStrStrS = new Object[2];
      arrStrStrS[0] = "Yes";
      arrStrStrS[1] = "No";

      Object[] arrStrDefS = new Object[1];
      arrStrDefS[0] = "Yes";
      
 	 boolean bl = false;
     int iType = 5; 
	 bo_props[0] = new AgentProperty("Prefix", iType, odkUtil.getMsg(9906, 5),
		bl, false, "1", null, arrStrPrefix);
		
	 bo_props[1] = new AgentProperty("Verbs", iType, odkUtil.getMsg(9907, 5),
		bl, true, "N", arrStrStr, arrStrDef);

	 bo_props[2] = new AgentProperty(odkUtil.getMsg(9908, 5), iType, odkUtil.getMsg(9909, 5),
	 bl, true, "1", arrStrStrS, arrStrDefS);		

	  odkUtil.trace(1, 9001, 4, "getObjectSpecificProperties");
	 }

	 
	 /**
	  * Method getVerbSpecificSPProps.
	  * @param verbs the BusObjVerb objects
	  * @param vSPSpecProps receives the stored procedure property
	  */
	 public void getVerbSpecificSPProps (
	   Vector verbs,
	   AgentProperty[] vSPSpecProps)
	 {
	  odkUtil.trace(1, 9000, 4, "getVerbSPecSPAttributes");
	  
	  int count = verbs.size();
	  // Each verb takes three slots and Update takes three more, so Create and Update fill all (2
	  // + 1) * 3 = 9 slots; any unused trailing slots stay null.
	  Object[] topLevelNames = new Object[(count + 1) * 3];
	  Object[] topLevelDefaults = new Object[(count + 1) * 3];
	  Object retObj = null;
	  // createSpecs never reaches this branch, because it forces the flag to "NO" when the verb
	  // list is empty.
	  if (verbs.size() == 0) {
	   vSPSpecProps[0] = new AgentProperty("StoredProcedure", 5, false, false, true, odkUtil.getMsg(9910, 5), false,
	     "1", null, null);
	   
	   odkUtil.trace(1, 9001, 4, "getVerbSPecSPAttributes");
	   return;
	  }

	  int topLevelNamesIndex = 0;
	  int topLevelDefaultsIndex = 0;
	  String supSuffix = "SP";
	  for (int i = 0; i < count; i++) {
		  BusObjVerb vNames = (BusObjVerb)verbs.elementAt(i);
		  String strVerbName = vNames.getName();
		  // For verb Create this gives BeforeCreateSP, CreateSP and AfterCreateSP.
		  topLevelNames[topLevelNamesIndex++] = new StringBuffer("Before").append(strVerbName).append(supSuffix).toString();
		  topLevelNames[topLevelNamesIndex++] = new StringBuffer(strVerbName).append(supSuffix).toString();
		  topLevelNames[topLevelNamesIndex++] = new StringBuffer("After").append(strVerbName).append(supSuffix).toString();
          topLevelDefaults[topLevelDefaultsIndex++] = new StringBuffer("Before").append(strVerbName).append(supSuffix).toString();
          topLevelDefaults[topLevelDefaultsIndex++] = new StringBuffer(strVerbName).append(supSuffix).toString();
          topLevelDefaults[topLevelDefaultsIndex++] = new StringBuffer("After").append(strVerbName).append(supSuffix).toString();
          // Update also gets BeforeRetrieveUpdateSP, RetrieveUpdateSP and AfterRetrieveUpdateSP.
          if (strVerbName.equals("Update")) {
        	  topLevelNames[topLevelNamesIndex++] = new StringBuffer("BeforeRetrieve").append(strVerbName).append(supSuffix).toString();
        	  topLevelNames[topLevelNamesIndex++] = new StringBuffer("Retrieve").append(strVerbName).append(supSuffix).toString();
        	  topLevelNames[topLevelNamesIndex++] = new StringBuffer("AfterRetrieve").append(strVerbName).append(supSuffix).toString();
              topLevelDefaults[topLevelDefaultsIndex++] = new StringBuffer("BeforeRetrieve").append(strVerbName).append(supSuffix).toString();
              topLevelDefaults[topLevelDefaultsIndex++] = new StringBuffer("Retrieve").append(strVerbName).append(supSuffix).toString();
              topLevelDefaults[topLevelDefaultsIndex++] = new StringBuffer("AfterRetrieve").append(strVerbName).append(supSuffix).toString();            	  
          }

	  }
	  boolean bl = false;
	  int iType = 5; 
	  // Names and defaults are identical, so every entry is preselected, and each chosen entry
	  // later becomes one attribute in getObjectSPAttributes.
	  vSPSpecProps[0] = new AgentProperty("StoredProcedure", iType, odkUtil.getMsg(9910, 5), bl, 
			  true, "N", topLevelNames, topLevelDefaults);
	  odkUtil.trace(1, 9001, 4, "getVerbSPecSPAttributes");
	 }
	 
	 /**
	  * Method translateDataType.
	  * @param retStrType JDBC type code as a string
	  * @return ODK attribute type, or -1 if unsupported
	  */
	 public int translateDataType(String retStrType)
	 {
	  // Maps a JDBC type code string to an attribute type; null or any unlisted code gives -1,
	  // which tells getObjectAttributes to skip the column.
	  odkUtil.trace(1, 9000, 4, "translateDataType");
	  int retType = -1;
	  if (retStrType == null){
		  
		  odkUtil.trace(1, 4019, 4, retStrType);
		  
		  return retType;
	  }

      // A non-numeric string throws NumberFormatException, which getObjectAttributes catches as a
      // failure on that one column.
      int dataType = Integer.parseInt(retStrType);
	  switch (dataType) // map JDBC types to ODK attribute types
	  {
	   case Types.BIT:         retType = 1; break;
	   case Types.TINYINT:     retType = 2; break;
	   case Types.BIGINT:      retType = 2; break;
	   case Types.NUMERIC:     retType = 2; break;
	   case Types.INTEGER:     retType = 2; break;
	   case Types.SMALLINT:    retType = 2; break;
	   case Types.LONGVARCHAR: retType = 5; break;
	   case Types.CHAR:        retType = 5; break;
	   case Types.VARCHAR:     retType = 5; break;
	   // DECIMAL gets the same type as the character types, while NUMERIC gets the same type as
	   // the integer types.
	   case Types.DECIMAL:     retType = 5; break;
	   case Types.FLOAT:       retType = 4; break;
	   case Types.DOUBLE:      retType = 4; break;
	   case Types.REAL:        retType = 3; break;
	   case Types.DATE: 	     retType = 6; break;		  
	   case Types.TIME: 	     retType = 6; break;
	   case Types.TIMESTAMP: 	 retType = 6; break;
	  
	   default: 		odkUtil.trace(1, 4019, 4, retStrType);
		   				retType = -1; break;
	  }
	  odkUtil.trace(1, 9001, 4, "translateDataType");
	  return retType;
	 }

	 /**
	  * Method removeSpecialCharacters.
	  * @param name String
	  * @return String
	  */
	 public String removeSpecialCharacters(String name) {
	  // Keeps underscores and anything Character.isLetterOrDigit accepts, including non-ASCII
	  // letters, and drops the rest, so "ORDER LINES#2" becomes "ORDERLINES2" and a name with no
	  // such characters becomes empty.
	  StringBuffer sb = new StringBuffer();

	  int len = name.length();
	  char curChar;

	  for (int i = 0; i < len; i++) {
	   curChar = name.charAt(i);
	   if (curChar == '_') {
	    sb.append(curChar);
	   }
	   else if (Character.isLetterOrDigit(curChar)) {
	    sb.append(curChar);
	   }
	  }

	  return sb.toString();
	 }
}
