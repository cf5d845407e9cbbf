package com.valredor.oda.jdbcoda;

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

import java.sql.Types;
import java.util.Vector;

/**
 * This class constructs specs from lists of BOs to be generated.
 * The spec string passed in to create is &lt;SchemaName&gt;:...:&lt;TableName&gt;
 */
public class JDBCBoSpecBuilder 
{
	JDBCDBAnalyzer dba = null;

	ODKUtility odkUtil = null;
	
	boolean wereAllAttrbsGenerated = true;

	public JDBCBoSpecBuilder() throws JDBCBoSpecBuilderException 
	{
		try
		{	
			odkUtil = ODKUtility.getODKUtility();
			dba = new JDBCDBAnalyzer (JDBCOda.dbMgr);
			
		}
		catch (JDBCDBAnalyzerException e)
		{
			odkUtil.trace(0, 6,
			                "Unable to construct SpecBuilder! " + e.toString());
			throw new JDBCBoSpecBuilderException();	
		}
	}

	/**
	 * Generate a BusObjDef for each String passed in.
	 * @param specNames	The list of schema:...:table names to generate.
	 * @return 	An array of BusObjDef, one entry per spec name; entries for
	 * 			tables without attributes stay null.
	 * @throws JDBCBoSpecBuilderException                 
	 */
	public BusObjDef[] createSpecs(java.lang.String[] specNames) throws JDBCBoSpecBuilderException
	{
		odkUtil.trace(1, 9000, 4, "createSpecs");
		wereAllAttrbsGenerated = true;

		
		int numOfSpecsIn = specNames.length;
		BusObjDef[] boDefs = new BusObjDef[numOfSpecsIn];
		
		AgentProperty objPrefix = null;
		AgentProperty objVerbs = null;
		AgentProperty multiSPs = null;
		AgentProperty objAddSPSelection=null;
		
		AgentProperty[] objProps = new AgentProperty[3];
		AgentProperty[] verbSpProps = new AgentProperty[1];
		boolean firstTime = true;
		Vector objVerbs2 = null;
		
		for ( int specIndex = 0; specIndex < numOfSpecsIn; specIndex++ )
		{

			String tabName = null;
			String nameSpace = null;
			
			/*
			 * The schema name is the part before the first ":" and the
			 * table name is the part after the last ":".
			 */
			try
			{
				// The schema is the text before the first colon and the table is the text after
				// the last one, so "HR:X:EMP" gives schema "HR" and table "EMP". A spec with no
				// colon makes substring(0, -1) throw, which fails the whole call with message
				// 4013.
				int firstcolonIndex = specNames[specIndex].indexOf(":") ; 
				int lastcolonIndex = specNames[specIndex].lastIndexOf(":") ;
				nameSpace = specNames[specIndex].substring(0, firstcolonIndex);
				tabName = specNames[specIndex].substring(lastcolonIndex+1);
 			}
			catch(Exception e)
			{
				odkUtil.sendMsg(odkUtil.getMsg(4013, 5), 21);
				odkUtil.trace(0, 6, 4013, specNames[specIndex]);
 				throw (new JDBCBoSpecBuilderException(odkUtil.getMsg(4013, 6, specNames[specIndex])));
			}

			
			Vector odtVerbs = new Vector(1,10);
			Vector odtVerbAttrbs = new Vector(1,10);

			odkUtil.trace(1, 4001, 4, tabName, nameSpace);
			
			/* If this is the first time in the loop, initialize vender specific props and
			 * the verbs.
			 */
			if (firstTime == true)
			{
				odkUtil.trace(1, 4002, 4);
				firstTime = false;
				getObjectSpecificProperties(objProps);
				try {
						odkUtil.getBOSpecificProps(objProps, "For all the Tables selected");
						odkUtil.getBOSpecificProperty(objProps[0].propName);
						objPrefix = odkUtil.getBOSpecificProperty(objProps[0].propName);
						objVerbs =  odkUtil.getBOSpecificProperty(objProps[1].propName);
						objAddSPSelection = odkUtil.getBOSpecificProperty(objProps[2].propName);

						// convert to Vector of BusObjVerb
						odkUtil.trace(1, 4007, 4);
						if (objVerbs != null){
							objVerbs2 = new Vector();
							getObjectVerbs(objVerbs, objVerbs2);
						}
						
						odkUtil.trace(1, 4008, 4);
						String addSP = objAddSPSelection.allValues[0].toString();
						
						if( addSP == null) 
							addSP = "YES" ;
						/*
						 * If the objects are not associated with any verbs, the
						 * SP flag is disabled even if the YES option is selected.
						 */							
						if(objVerbs2.size() == 0) // If none of the verbs are elected, disable the SP selection.  
							addSP = "NO" ;
						// The comparison ignores case because the offered options are "Yes" and
						// "No" while the fallback set above is "YES".
						if (addSP.equalsIgnoreCase("YES"))
						{	
							getVerbSpecificSPProps(objVerbs2, verbSpProps);
							odkUtil.getBOSpecificProps(verbSpProps, "For all the Tables selected");
							multiSPs = odkUtil.getBOSpecificProperty(verbSpProps[0].propName);
						}
				}
				catch (Exception e)
				{
					odkUtil.sendMsg(odkUtil.getMsg(4000, 5), 21);
					odkUtil.trace(0, 6, 4000,
								    e.getMessage());
					throw new JDBCBoSpecBuilderException();
				}
			}
	 
			
			String theObjPrefix = null;

			/**
			 * Retrieves and sets Object Specific Properties & Verbs
			 */
			if (objPrefix.allValues[0] == null){
				theObjPrefix = "";
			}
			else
				theObjPrefix = objPrefix.allValues[0].toString();

			BusObjDef boDef = null;
			
			odkUtil.trace(1, 4003, 4);
			
			odtVerbAttrbs = getObjectAttributes(nameSpace, tabName);

			// A table with no usable columns keeps a null entry in the returned array at its
			// index, and later tables are still generated. Callers must allow for null entries.
			if (odtVerbAttrbs.size() == 0){
				odkUtil.trace(0, 6, 4014, nameSpace, tabName);	
                // This flag is a field that is reset at the start of each createSpecs call.
                wereAllAttrbsGenerated = false;
                continue;				
            }

            odkUtil.trace(1, 4004, 4);

            /**
			 * Retrieves and creates Stored Procedure attributes from Properties
			 */
            odkUtil.trace(1, 4005, 4);
            
		    // Stored procedure attributes are appended after the column attributes, so they always
		    // come last in the attribute list.
		    if (multiSPs != null){
				getObjectSPAttributes(multiSPs, odtVerbAttrbs);
			}

			odkUtil.trace(1, 4006, 4);
			
			try
			{
				// The business object name is the prefix joined directly to the table name, so
				// prefix "Db_" and table "EMP" give "Db_EMP".
				boDef = new BusObjDef(theObjPrefix + tabName);
			} 
			catch (BusObjInvalidAttrException e1) 
			{
				odkUtil.sendMsg("Invalid Attribute encountered",  21);
				odkUtil.trace(0, 6, "Invalid Attribute Found!" + e1.getMsg());
				throw (new JDBCBoSpecBuilderException("Invalid Attribute! " + e1.getMessage()));
			} 
			catch (BusObjInvalidDefException e2) 
			{
				odkUtil.sendMsg("Invalid BusObjDef",  21);
				odkUtil.trace(0, 6, "Invalid Attribute Found!" + e2.getMsg());
				throw (new JDBCBoSpecBuilderException("Invalid BusObjDef! " + e2.getMessage()));
			}
			
			// Sets the BOAppInfo String using the following strings as keys
			String appInfoStr = "TN=" + tabName + ";SCN=" ;
			boDef.setAppInfo(appInfoStr);
			
	
			try
			{
				boDef.setAttributeList (odtVerbAttrbs);
				boDef.setVerbList(objVerbs2);
				boDefs[specIndex] = boDef;
			}
			catch (BusObjInvalidAttrException e1)
			{
				odkUtil.trace(0, 6, e1.getMsg());
				throw (new JDBCBoSpecBuilderException("Invalid Attribute! " + e1.getMessage()));
			}
			catch (BusObjInvalidVerbException e2)
			{
				odkUtil.trace(0, 6, 4010, e2.getMsg());
				throw (new JDBCBoSpecBuilderException(odkUtil.getMsg(4010, 6, e2.getMessage())));
			}
			
			odkUtil.trace(1, 4009, 4);
			odkUtil.trace(1, 4, boDef);
			
		}
		
		// This is sent once per call, after all tables, if any table or column was skipped.
		if(!wereAllAttrbsGenerated) odkUtil.sendStatusMsg(odkUtil.getMsg(4017, 5), 64);
		
		odkUtil.trace(1, 9001, 4, "createSpecs");
		return boDefs;
}

	public Vector getObjectAttributes(String schemaName, String tableName)
				throws JDBCBoSpecBuilderException
	{
		odkUtil.trace(1, 9000, 4, "getObjectAttributes");
		
		Vector attrbs = new Vector();
		String colName = null;
		String[] cols = null;
		String colAsJDBCString = null;
		int colAsODAType = -1;
		BusObjAttr theAttribute = null;
		boolean currentColAsJDBC_Nullable = false;
		
		try
		{
		    /**
		     *  Gets Column Names for Specified Table
		     */
			cols = dba.getColumns(schemaName,tableName);
		} 
		
		catch (JDBCDBAnalyzerException e1) 
		{
            /**
			 * Returns an empty Vector if the columns cannot be read
			 */
			return attrbs;
		}
		
		// Each column is handled on its own. A failure traces the column, clears the flag and
		// moves on to the next column.
		for (int currentColIndex = 0; currentColIndex < cols.length; currentColIndex++)
		{
			try
			{					
				/**
				 * Gets Column Name and column DataType for each Column
				 */
				colName = cols[currentColIndex];
				// A column with no metadata row yields a null type, and parsing it in
				// translateDataType throws. The general catch below then skips that column.
				colAsJDBCString = dba.getColumnType(schemaName, tableName, colName);

				/**
				 * Translates JDBC DataType into ODA Data Type
				 */
				colAsODAType = translateDataType(colAsJDBCString);
			
				if (colAsODAType == -1)
				{
					odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tableName, schemaName));
					wereAllAttrbsGenerated=false;
				}
				else
				{
					theAttribute = new BusObjAttr(colName, colAsODAType );
					theAttribute.setAttrType(colAsODAType);

                    /**
					 * Retrieves Maximum Length for current Column
					 */
					theAttribute.setMaxLength(dba.getColumnSize(schemaName,tableName,colName));

					// The primary keys are read again for every column.
					Vector primaryKeys = dba.getPrimaryKeys(schemaName, tableName);
					if (primaryKeys.contains(colName))
						theAttribute.setIsKey(true);

					currentColAsJDBC_Nullable = dba.isColumnNullable(schemaName, tableName, colName);

					/*
					 * If the column is not a key, set isRequiredKey based on if it is
					 * nullable. Key columns are left unchanged.
					 */
					if (!theAttribute.isKey())
						theAttribute.setIsRequiredKey(!currentColAsJDBC_Nullable);
				
					/**
					 * Sets AppInfoText which acts as communication between ODA agent & mapper
					 */
				    String appTextString = "CN=" + colName;
					    
					theAttribute.setAppText(appTextString);
				
					attrbs.add(theAttribute);
				}
			} 
			catch (JDBCDBAnalyzerException e2) 
			{
			    odkUtil.trace(0, 4011, 6, e2.getMessage());
			    odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tableName, schemaName));
				wereAllAttrbsGenerated = false;
			}
			catch (BusObjInvalidAttrException e)
			{
                /**
				 * Logs details of exception and continues to the next Attribute
				 */
			    odkUtil.trace(0, 4015, 6, colName, tableName, schemaName);
			    odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tableName, schemaName));
				wereAllAttrbsGenerated=false;
			}
			catch (Exception e)
			{
			    odkUtil.trace(0, 4011, 6, e.toString());
			    odkUtil.trace(0, 4016, 1, odkUtil.getMsg(4015, 6, colName, tableName, schemaName));
				wereAllAttrbsGenerated=false;
			}
		}

		odkUtil.trace(1, 9001, 4, "getObjectAttributes");
		
		return attrbs;

	}

	public void getObjectVerbs(AgentProperty selectedVerbsProp, Vector allVerbs)
						throws JDBCBoSpecBuilderException
	{
		
		odkUtil.trace(1, 9000, 4, "getObjectVerbs");
		
		/**
		 * return if no selected verbs for a table
		 */
		if (selectedVerbsProp.allValues == null)
			return;
		
		for (int currentVerbIndex = 0;
				currentVerbIndex < selectedVerbsProp.allValues.length; 
					currentVerbIndex++)
		{
			try 
			{
				/**
				 *  Extract the verbs into a vector
				 */
				allVerbs.add(new BusObjVerb(selectedVerbsProp.allValues[currentVerbIndex].toString(),""));
			} 
			catch (BusObjInvalidVerbException e) 
			{
			    odkUtil.trace(0, 4012, 6, e.toString());
				throw new JDBCBoSpecBuilderException();
			}
		}

		
		odkUtil.trace(1, 9001, 4, "getObjectVerbs");
	}
	public void getObjectSPAttributes(AgentProperty multiSPs, Vector SPAttrbs)
			throws JDBCBoSpecBuilderException
    {
		
		odkUtil.trace(1, 9000, 4, "getObjectSPAttributes");
		/**
		 * return if no Stored Procedure attributes
		 */
		if (multiSPs.allValues == null)
			return;
		
		for (int currentSPAttrbIndex = 0; 
				currentSPAttrbIndex < multiSPs.allValues.length; currentSPAttrbIndex++)
		{
			// Each selected stored procedure name becomes an attribute with type 5, the same code
			// translateDataType gives character columns, and a maximum length of 255.
			String attrbName = multiSPs.allValues[currentSPAttrbIndex].toString();
			int attrbType = 5;
			BusObjAttr theAttribute = null;
			try 
			{
                /**
				 * Creating Stored Procedure attributes
				 */
				theAttribute = new BusObjAttr(attrbName,attrbType);
				theAttribute.setMaxLength(255);
				SPAttrbs.add(theAttribute);				
			} 
			catch (Exception e) 
			{
			    odkUtil.trace(0, 4012, 6, e.toString());
			    throw new JDBCBoSpecBuilderException(e.getMessage());
			}
		}
		
		odkUtil.trace(1, 9001, 4, "getObjectSPAttributes");
    }
	/**
	 * Get properties that hold BO specific values.
	 * 
	 * @param objProps
	 *            array of properties that receives the BO name prefix, the BO
	 *            verbs and the option for adding stored procedure attributes.
	 */
	public void getObjectSpecificProperties(AgentProperty[] objProps)
	{
		odkUtil.trace(1, 9000, 4, "getObjectSpecificProperties");
		
		AgentProperty defPrefix = odkUtil.getAgentProperty("DefaultBOPrefix");
		// The DefaultBOPrefix agent property must hold at least one value, or this line throws.
		String strDefPrefix = defPrefix.allValues[0].toString();
		Object[] objDefPrefix = new Object[1];
		objDefPrefix[0] = strDefPrefix;
		
		/**
		 * Verbs that are applicable to all the selected objects.
		 */
		Object[] verbTypes = new Object[5];
		verbTypes[0] = new String("Create");
		verbTypes[1] = new String("Retrieve");
		verbTypes[2] = new String("Delete");
		verbTypes[3] = new String("Update");
		verbTypes[4] = new String("RetrieveByContent");

		Object[] verbTypesVals = new Object[5];
		/**
		 * By Default all 5 verbs are selected. 
		 */
		verbTypesVals[0] = new String("Create");
		verbTypesVals[1] = new String("Retrieve");
		verbTypesVals[2] = new String("Delete");
		verbTypesVals[3] = new String("Update");
		verbTypesVals[4] = new String("RetrieveByContent");
		/**
		 * The options for enabling/disabling the stored procedure
		 */
		Object[] spOptionTypes = new Object[2];
		spOptionTypes[0] = "Yes";
		spOptionTypes[1] = "No";
		
		Object[] spOptionTypesVals = new Object[1];
		spOptionTypesVals[0] = "Yes";
		
		boolean attrbBool = false;

		/**
		 * Default BO Name Prefix.
		 */
		objProps[0] = new AgentProperty("Prefix",
										5,
										"Prefix that should be applied to each business object name",
										attrbBool,
										false,
										"1",
										null,
										objDefPrefix);
		/**
		 * List of verbs that are applicable to all the selected objects
		 */
		objProps[1] = new AgentProperty("Verbs",
								        5,
								        "Verbs that are applicable to all the selected objects",
										attrbBool,
										true,
										"N",
										verbTypes,
										verbTypesVals);
		/**
		 * Option deciding whether stored procedure attributes are added
		 */
		objProps[2] = new AgentProperty("Add Stored Procedure Attributes",
										5,
										"Used to decide if stored procedure attributes are to be added",
										attrbBool,
										true,
										"1",
										spOptionTypes,
										spOptionTypesVals);	
		
		odkUtil.trace(1, 9001, 4, "getObjectSpecificProperties");
	}
	/**
	 * Three names are built per verb, and all of them are both offered and preselected. Verbs
	 * Create and Delete give 6 entries: SPBeforeCreate, SPForCreate, SPAfterCreate,
	 * SPBeforeDelete, SPForDelete and SPAfterDelete. The result is written to objProps[0].
	 */
	public void getVerbSpecificSPProps(Vector objVerbs2, AgentProperty[] objProps)
	{
		odkUtil.trace(1, 9000, 4, "getVerbSPecSPAttributes");

		String verbName = null;
		int totalNumOfProps = objVerbs2.size()  * 3;
		BusObjVerb theVerb = null;
		
		Object[] emtObj = new Object[totalNumOfProps];
		Object[] defObj = new Object[totalNumOfProps];
		
		/**
		 *  Retrieves Name of Each Verb and creates Stored Procedure attributes for ODT
		 */
		
		int emtInx = 0;
		int defInx = 0;
		int currentPropFlag = 0;
		
		// With no verbs, a property with no choices and no defaults is still stored, so
		// objProps[0] is never left unset.
		if (objVerbs2.size() == 0){
			objProps[0] = new AgentProperty("StoredProcedure",
					5,
					false,
					false,
					true,
					"Stored Procedure attributes that are applicable to all the selected objects",
					false,
					"1",
					null,
					null);
		
			odkUtil.trace(1, 9001, 4, "getVerbSPecSPAttributes");
			return;
		}
		
		for (int verbIndex = 0; verbIndex < objVerbs2.size(); verbIndex++)
		{
			theVerb = (BusObjVerb)objVerbs2.elementAt(verbIndex);
			verbName = theVerb.getName();
			emtObj[emtInx++] =  "SPBefore" + verbName;
			emtObj[emtInx++] =  "SPFor" + verbName;
			emtObj[emtInx++] =  "SPAfter" + verbName;
			defObj[defInx++] = "SPBefore" + verbName;
			defObj[defInx++] = "SPFor" + verbName;
			defObj[defInx++] = "SPAfter" + verbName;
			
		}
		
		objProps[currentPropFlag] = new AgentProperty("StoredProcedure",
						5,
						"Stored Procedure attributes that are applicable to all the selected objects",
						false,
						true,
						"N",
						emtObj,
						defObj);
		odkUtil.trace(1, 9001, 4, "getVerbSPecSPAttributes");	
	}

	/**
	 * The input is a java.sql.Types code as decimal text, so "12" (VARCHAR) gives 5. Codes that
	 * are not mapped give -1. Text that is not a number throws NumberFormatException to the
	 * caller.
	 */
	public int translateDataType(String jdbcDataTypeString)
	{
		odkUtil.trace(1, 9000, 4, "translateDataType");

		int attrType = -1;
		boolean unsupported = false;

		int dataType = Integer.parseInt(jdbcDataTypeString);
		
		switch(dataType)
		{
		    // All integer and exact decimal types share code 2, so scale is not kept here.
		    case Types.BIGINT:
		    case Types.INTEGER:
		    case Types.NUMERIC:
		    case Types.SMALLINT:
		    case Types.DECIMAL:
		    case Types.TINYINT: 
		    { 	
		        attrType = 2;
		        break;
		    }
		    case Types.FLOAT:
		    case Types.REAL:
		    { 
		        attrType = 3;
		        break;
		    }
		    case Types.DOUBLE:
		    { 
		        attrType = 4;
		        break;
		    }
		    case Types.BIT:
		    	attrType = 1;
		        break;
		    case Types.DATE:
		    case Types.TIME:
		    case Types.TIMESTAMP:
		    	attrType = 6;
		        break;
		    case Types.CHAR:
		    case Types.LONGVARCHAR:
		    case Types.VARCHAR:
		    	attrType = 5;
		    	break;		  
		    default:
		    {
		    	unsupported = true;
		    	break;
		    }
		    
		}
		
		if (unsupported)
		{
		    odkUtil.trace(1, 4, "UnKnown Data Type encountered : " + jdbcDataTypeString);
			attrType = -1;
		}

		odkUtil.trace(1, 9001, 4, "translateDataType");
			return attrType;
	}
}
