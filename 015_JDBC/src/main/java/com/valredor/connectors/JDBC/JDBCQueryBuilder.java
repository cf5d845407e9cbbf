package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.InvalidAttributePropertyException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds SQL statements for the Java JDBC connector.
 */
public class JDBCQueryBuilder {

	/**
	 * Every builder returns a Vector with the SQL at index 0 and the parameter list at index 1.
	 * Parameters are added in the same order as the "?" placeholders, which binding relies on.
	 */
	public static final String   COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	/**
	 * Build a retrieve statement based on contents of bus object.  
	 * The key attributes provide input criteria.
	 * 
	 * This method also stores the list of key and parent key indexes if they have not already been stored.
	 * 
	 * If forUpdate is true and the RDBMS vendor is Oracle, "FOR UPDATE NOWAIT" will be added to the SQL statement.
	 *	
	 * @return A collection with the SQL statement in the first element and the
	 *  list of associated parameters in the second element.
	 *  
	 */
public static Vector
retrieveSQL(CWConnectorBusObj appBO, CWConnectorBusObj appParentBO, boolean forUpdate)
		throws JDBCQueryBuilderException
	{

		Vector returnSQL = new Vector();

		// Build the SQL statement piece by piece using these variables.
		String selectSQL = "";
		String selectSQLForTrace = "";
		String whereSQL = "";
		String whereSQLForTrace = "";

		Vector returnParams = new Vector();

		JDBCAppSpecInfo appSpec = null;

		JDBCASIRetriever asiRetriever = new JDBCASIRetriever();

		JDBCAttributeInfo attrInfo;

		try	{
			appSpec = asiRetriever.retrieve(appBO.getName());
		}
		catch(JDBCASIRetrieverException e)	{

			// Couldn't get the Application Specific Info: throw an exception

			JDBCUtility.logMsg(90007, 6);

			throw new JDBCQueryBuilderException();

		}


		// Check if already built this SQL.
		
		boolean cached = appSpec.isVerbCached("Retrieve");
		
		if (cached)	{
			
			return retrieveCachedSQL(appBO, appParentBO, forUpdate, appSpec);
			
		} else {
			
			// If we get here, then it's the 1st time through.  It's time to build/cache the statement.
		
			// 1) Get list of columns in the "select" clause
			
			String selectClause = "";
					
			// 2) Collect the key and parent key criteria for the where clause.
		
			Vector keyCriteria = new Vector();
			Vector parentKeyCriteria = new Vector();
			Hashtable keyIndexToSQL = new Hashtable();
			Hashtable parentKeyIndexToSQL = new Hashtable();
		
			// The last attribute is the verb and is never a column. Example: 6 attributes gives
			// indexes 0 to 4.
			int attrCount = appBO.getAttrCount() - 1; // -1 because of Verb.
			
			for (int index = 0; index < attrCount; index++)	{
							
				try	{
									
					// Skip attributes which aren't mapped to the RDBMS.
			
					if (JDBCBusinessObject.isPlaceHolder(appBO, index))	continue;		
			
					attrInfo = appSpec.getAttributeInfo(index);
									
					String colName = attrInfo.getColumnName();
												
					// Attributes without a column are neither selected nor used as criteria.
					if (colName == null)	continue;		
			
					if (appBO.isObjectType(index))	continue; // exclude child BO cards
						
					if (selectClause.length() == 0)	{
					
						selectClause += colName;
						
					} else {
						selectClause += ("," + colName);				
						
					}

					// An attribute may be both a key and a pick-parent-key, and then it is
					// recorded in both criteria lists.
					if (appBO.isKeyAttr(index) || attrInfo.getPickParentKey()) {

						String val = appBO.getStringValue(index);

						if (appParentBO != null)	{
							
							// String and text attributes may use the 'like' operator.
							if  (appBO.getTypeNum(index) == 5 || appBO.getTypeNum(index) == 7 ) {
								if (attrInfo.getUseLike())	attrInfo.setComparisonOperator(" like ");
								else attrInfo.setComparisonOperator("=");
							}
						} else {
							
						// Parent Business Object is null.  Always use = operator.
							
							attrInfo.setComparisonOperator("=");
						}

						if (appBO.isKeyAttr(index))	{
							keyCriteria.add(new Integer(index));
							// The map holds the column name with its operator already attached,
							// such as "ID=" or "NAME like ". The placeholder is appended when the
							// statement is built. The operator is fixed when the cache is first
							// built, so later calls reuse the choice made for that first call's
							// parent object.
							keyIndexToSQL.put(new Integer(index),colName + attrInfo.getComparisonOperator());
						}
						
						if (attrInfo.getPickParentKey()) {
							parentKeyCriteria.add(new Integer(index));
							parentKeyIndexToSQL.put(new Integer(index),colName + attrInfo.getComparisonOperator());
							
						}
					}
			
				} catch(AttributeNotFoundException e)	{
			
					// Internal error: attribute not found
			
					JDBCUtility.logMsg(34009, 6, Integer.toString(index), appBO.getName());
		
					throw new JDBCQueryBuilderException();
			
				}	catch(WrongAttributeException e)	{
					
					// This shouldn't happen either
					
					JDBCUtility.logMsg(34019, 6, Integer.toString(index), appBO.getName());
									
					throw new JDBCQueryBuilderException();					
					
				}			
			}

			// Store the select clause.
						
			Vector v = new Vector();
			
			// The order of these five elements is the contract with retrieveCachedSQL, which reads
			// them back by index and casts them. Reordering them breaks those casts.
			v.add(selectClause);
			v.add(keyCriteria);
			v.add(keyIndexToSQL);
			v.add(parentKeyCriteria);
			v.add(parentKeyIndexToSQL);
						
			appSpec.setCacheForVerb("Retrieve", v);
					
			return retrieveCachedSQL(appBO, appParentBO, forUpdate, appSpec);
		}
	}
	
	/**
	 * Constructs a select statement whose where clause is built from the non-null
	 * attributes of the business object, plus any where clause from the ASI.
	 * 
	 * <p>This method does not use the verb cache.</p>
	 * 
	 * @param bo the inbound business object
	 */
public static Vector
retrieveByContentSQL(CWConnectorBusObj bo)
		throws JDBCQueryBuilderException {	

	// Build the SQL statement piece by piece using these variables.
	String selectClause = "";
	String whereSQL = "";
	String whereSQLForTrace = "";

	JDBCAppSpecInfo appSpec = null;

	JDBCAttributeInfo attrInfo;
	
	// Trace strings with the actual values are built only at trace level 4.
	boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);

	Vector returnVec = new Vector();
	Vector returnParams = new Vector();

	JDBCASIRetriever asiRetriever = new JDBCASIRetriever();

	try	{	
		appSpec = asiRetriever.retrieve(bo.getName());
	}
	catch(JDBCASIRetrieverException e)	{
		
		// Couldn't get the Application Specific Info: throw an exception
				
		JDBCUtility.logMsg(90007, 6);
		
		throw new JDBCQueryBuilderException();

	}
	
	int attrCount = bo.getAttrCount() - 1; // -1 because of Verb.
	
	// Loop through attributes in the Retrieve By Content card and build select/where clause.
	
	for (int index = 0; index < attrCount; index++)	{
						
		attrInfo = appSpec.getAttributeInfo(index);
		
		if (attrInfo.getColumnName() == null)	continue;		

		try	{

			String val = bo.getAppText(index);
			
			if (bo.isObjectType(index))	continue; // exclude child BO cards
				
			if (JDBCBusinessObject.isPlaceHolder(bo, index))		continue;

			// Add the column to the select clause.
			
			if (selectClause.length() == 0)	{
			
				selectClause += attrInfo.getColumnName();
				
			} else {
				selectClause += ("," + attrInfo.getColumnName());				
				
			}
					
			String attrVal = bo.getStringValue(index);
							
			// If the attribute is non-null in the Business Object, construct a where clause based upon it.
	
			if (attrVal != null)	{
						
				// String and text attributes may use the 'like' operator.
										
				if  (bo.getTypeNum(index) == 5 || bo.getTypeNum(index) == 7 ) {
					if (attrInfo.getUseLike())	{
											
						attrInfo.setComparisonOperator(" like ");
						
						attrVal = attrInfo.getAttrValueWithWildcard(attrVal);
						
						
					} else {
						
						attrInfo.setComparisonOperator("=");
					}
				}
				
				if (attrInfo.getFixedCharValue() )	{
					
						int m = attrVal.length();
						
						int maxLen = bo.getMaxLength(index);
						
						// Fixed-char handling runs after the wildcard is applied and before null
						// substitution and escaping, so each later step sees the adjusted value.
						if (maxLen < m) {
							attrVal = attrVal.substring(0,maxLen);
						} else {
						// Avoid adding padding if using 'like' operator.
						if (!attrInfo.getUseLike())	{
						
														
							for (int n = m; n < maxLen; n++)	{
											
								attrVal += " ";
								
							} // end padding loop							
						}
					}
				}				
								
				// Null-value substitution comes after padding, so the substituted string is bound
				// unpadded.
				if (attrInfo.getUseNullValue() && bo.isBlank(index))	{
					attrVal = attrInfo.getNullValueStr();
				}				
				
				// Replace escape characters if necessary.
			
				if (attrInfo.getReqEscaping())	{
					// Escaping is the last change, so it applies to exactly the value that is
					// bound and traced.
					attrVal = JDBCUtility.replaceStr(attrVal);
				}
				
				if (whereSQL.length()== 0)	{
					
					whereSQL += attrInfo.getColumnName() + attrInfo.getComparisonOperator() + "?";
					
					if (isTracing)	whereSQLForTrace += attrInfo.getColumnName() + attrInfo.getComparisonOperator() + attrVal;
					
				} else {
					whereSQL += " and " + attrInfo.getColumnName() + attrInfo.getComparisonOperator() + "?";
					
					if (isTracing)	whereSQLForTrace += " and " + attrInfo.getColumnName() + attrInfo.getComparisonOperator() + attrVal;
					
				}				
				
				JDBCPrepAttribute prepAttr = new JDBCPrepAttribute(bo.getTypeNum(index),attrVal);
				
				setByteFlagIf(prepAttr, attrInfo);
				
				// One parameter per "?" appended above, in the same loop order. Only non-null
				// attributes add either one.
				returnParams.add(prepAttr);
								
			}			 			
	
		} catch(AttributeNotFoundException e)	{
	
			// Internal error: attribute not found
	
			JDBCUtility.logMsg(34009, 6, Integer.toString(index), bo.getName());

			throw new JDBCQueryBuilderException();
	
		}	catch(WrongAttributeException e)	{
			
			// This shouldn't happen either
			
			JDBCUtility.logMsg(34019, 6, Integer.toString(index), bo.getName());
						
			throw new JDBCQueryBuilderException();					
			
		}			
		
		catch(InvalidAttributePropertyException e)	{
			
			JDBCUtility.logMsg(34020, 6, Integer.toString(index), bo.getName());
						
			throw new JDBCQueryBuilderException();					
			
		}			
		
	}
					
	// Check where clause from ASI to see if there any additional filters.	
	
	String valStr = "";
	String traceValStr = "";
	String tmpStr = "";
	
	Vector clause = appSpec.getWhereClause("RetrieveByContent");
	
	if (clause != null)	{
		
	int elCount = clause.size();
	
		for (int m = 0; m<elCount; m++)	{
					
	try	{
	
		// Parameters are on the odd elements; the others are SQL text.
		
		if ((m == 1) || (m %2 > 0))	{
			
			String token = clause.elementAt(m).toString();
			
			if (token != null)	{	token = token.trim();	}
									
			valStr = valStr + "?";
						
			// These parameters follow all the attribute parameters, because this text is appended
			// after the attribute criteria.
			if (isTracing)	traceValStr = traceValStr + bo.getStringValue(token);	
			
			returnParams.add(new JDBCPrepAttribute(bo.getTypeNum(token),bo.getStringValue(token)));
			
		} else {
			
		// Not parameter token: append token 'as-is' to the where clause	
			valStr = valStr + clause.elementAt(m).toString();
		
			if (isTracing)	traceValStr = traceValStr + clause.elementAt(m).toString()	;
		}
	}
	catch(AttributeNotFoundException e)	{	
			// This shouldn't happen
							
			JDBCUtility.logMsg(34009, 6);
			
			throw new JDBCQueryBuilderException();					
					
					}
					catch(WrongAttributeException e)	{
						// This shouldn't happen either
										
						JDBCUtility.logMsg(34019, 6);
														
						throw new JDBCQueryBuilderException();						
					}				
				}
		
		if (valStr.length() > 0)	{

			// " and " is needed only when attribute criteria already exist.
			String addOn = (whereSQL.length() == 0)?"":" and ";
				
			whereSQL += addOn + valStr;

			if (isTracing)	whereSQLForTrace+= addOn + traceValStr;
		
		} else {
	
			if (isTracing)	{
		
				whereSQLForTrace += " and " + traceValStr;
		
			}
		
		}
		
	}
	
	// Compile where clause

	if (whereSQL.length() == 0)	{

	// A content retrieve with no criteria at all is rejected, so no statement without a where
	// clause is produced.
	JDBCUtility.logMsg(35018,
		6, bo.getName());
											
	throw new JDBCQueryBuilderException();					
											
	}
		
	// Compile the select SQL.
	
	String sql = "select " + selectClause + " from " + appSpec.getTableName() + " where " + whereSQL + " ";
	
	String traceSql = null;

	if (isTracing)	{
		traceSql = "select " + selectClause + " from " + appSpec.getTableName() + " where " + whereSQLForTrace + " ";	
	}
	
	if (appSpec.getIsOrderBy())	{
		
			sql += appSpec.getOrderByStr();

			if (isTracing)	traceSql += appSpec.getOrderByStr();
				
		}
	
	JDBCUtility.trace(4,traceSql);

	// Add to return vector.
	
	returnVec.add(sql);
	
	returnVec.add(returnParams);
	
	return returnVec;
}


	/**
	 * Build the create statement based on the contents of the current bus object.
	 * @return A collection with the SQL statement in the first element and the
	 *  list of associated parameters in the second element.
	 *
	 *	The returned statement is of the form: 
	 *		"insert into table_name(column1,column2,column3) values(?,?,?)"
	 *
	 */
public static Vector
createSQL(CWConnectorBusObj bo) throws JDBCQueryBuilderException
	{	

	Vector returnVec = new Vector();
	Vector returnParams = new Vector();
	
	String sql = "insert into ";
	String sqlForTrace = null;
	
	boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);
	
	if (isTracing)	sqlForTrace = "insert into ";

	String columnList = ""; // Area after 'insert into tablename(...'
	String variablesList = ""; // Area after 'values(...'
	
	String variablesListForTrace = "";

	JDBCAppSpecInfo appSpec = null;

	JDBCASIRetriever asiRetriever = new JDBCASIRetriever();

	try	{
		
		appSpec = asiRetriever.retrieve(bo.getName()); 
		
	}
	catch(JDBCASIRetrieverException e)	{
		
		// Couldn't get the Application Specific Info: throw an exception
				
		JDBCUtility.logMsg(90007, 6);
		
		throw new JDBCQueryBuilderException();

	}

	
	sql += appSpec.getTableName() + "(";

	String RDBMS = JDBCConfigProps.config.getProperty("RDBMSVendor");
	
	if (isTracing)	{
		sqlForTrace += appSpec.getTableName() + "(";	
	}

	int attrCount = bo.getAttrCount();

	JDBCAttributeInfo attrInfo;

	String tmpStr = "";

	for (int m = 0; m < (attrCount - 1); m++)	{
		
		attrInfo = appSpec.getAttributeInfo(m);
				
		try	{
			
			// Ignored attributes get no column and no parameter.
			if (bo.isIgnore(m))	{ continue; }
			
		// Auto-generated keys are left to the database.
		if (RDBMS.equalsIgnoreCase("MSSQLServer") || RDBMS.equalsIgnoreCase("DB2") )	{

			// For these two vendors, attributes whose UID type is AUTO are left out of both the
			// column list and the values list. For other vendors they are inserted like any other
			// column.
			String uidtype = attrInfo.getUidType();			
			if (uidtype != null)	{
				if (uidtype.equalsIgnoreCase("AUTO"))	{
					continue;
				}
			}
		}
		
			String val = bo.getAppText(m);

			if (bo.isObjectType(m))	{		continue;	} // exclude child BO cards

			if (JDBCBusinessObject.isPlaceHolder(bo, m))	{		continue;	}
	
			// Unlike retrieve, which skips such attributes, create treats a missing column name as
			// an ASI error.
			if (attrInfo.getColumnName() == null)	{
				
				// App-specific info is incomplete - throw an error
				
				JDBCUtility.logMsg(34002, 6, bo.getAttrName(m));
				
				throw new JDBCQueryBuilderException();
			}			

			if (columnList.length() == 0)	{ 
			
				columnList += attrInfo.getColumnName();
				
			} else {
			
				columnList += ("," + attrInfo.getColumnName());
				
			}

		tmpStr = bo.getStringValue(m);

		if (attrInfo.getUseNullValue() && bo.isBlank(m))	{
			tmpStr = attrInfo.getNullValueStr();
		}		

		// Replace escape characters if necessary.
	
		if (attrInfo.getReqEscaping())	{
			tmpStr = JDBCUtility.replaceStr(tmpStr);
		}				

		// The column list and the values list grow together, one "?" per column and one parameter
		// per "?".
		if (variablesList.length() == 0)	{
			variablesList += "?";
			variablesListForTrace += tmpStr;
		} else {
			variablesList += ",?";
			variablesListForTrace += "," + tmpStr;
		}

		JDBCPrepAttribute prepAttr = new JDBCPrepAttribute(bo.getTypeNum(m),tmpStr);
		
		setByteFlagIf(prepAttr, attrInfo);
		prepAttr.isCLOB = attrInfo.getCLOBType();
		prepAttr.isTS = attrInfo.getIsTimeStamp();
		
		returnParams.add(prepAttr);
			 
		}
	catch(AttributeNotFoundException e)	{

		// Internal error: attribute not found

		JDBCUtility.logMsg(34009, 6, Integer.toString(m), bo.getName());

		throw new JDBCQueryBuilderException();

	}	catch(WrongAttributeException e)	{
		
		// This shouldn't happen either
		
		JDBCUtility.logMsg(34019, 6, Integer.toString(m), bo.getName());
					
		throw new JDBCQueryBuilderException();					
		
	}
		
	}

	sql += columnList + ") values(" + variablesList + ")";

	if (isTracing)	{
		sqlForTrace += columnList + ") values(" + variablesListForTrace + ")";
	}

	JDBCUtility.trace(4, sqlForTrace);
	
	returnVec.add(sql);
	
	returnVec.add(returnParams);

	return returnVec;


}



	/**
	* Build the update statement based on the contents of the current bus object.

	* @return A collection with the SQL statement in the first element and the
	*  list of associated parameters in the second element.
	*
	*	The returned statement is of the form:
	*		"update table_name set column1=?,column2=? where key1=? and key2=?"
	*
	*/
public static Vector
updateSQL(CWConnectorBusObj bo) throws JDBCQueryBuilderException
{

	Vector returnVec = new Vector();
	Vector returnParams = new Vector();

	String sql = "update ";
	String sqlForTrace = null;
	
	boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);

	if (isTracing)	{
		sqlForTrace = "update ";
	}
	String setClause = ""; // Area after 'update tablename set '
	String whereClause = "";

	String setClauseForTrace = "";
	String whereClauseForTrace = "";

	JDBCAppSpecInfo appSpec = null;

	JDBCASIRetriever asiRetriever = new JDBCASIRetriever();

	try	{
		appSpec = asiRetriever.retrieve(bo.getName()); 
				
	}
	catch(JDBCASIRetrieverException e)	{
		
		// Couldn't get the Application Specific Info: throw an exception
				
		JDBCUtility.logMsg(90007, 6);
		
		throw new JDBCQueryBuilderException();

	}

	
	sql += appSpec.getTableName() + " set ";
	
	if (isTracing)	{
		sqlForTrace += appSpec.getTableName() + " set ";
	}
	

	int attrCount = bo.getAttrCount();
	
	JDBCAttributeInfo attrInfo;

	String tmpStr = "";

	// Build the 'set' clause
	for (int m = 0; m < (attrCount - 1); m++)	{
		
		attrInfo = appSpec.getAttributeInfo(m);
				
		try	{

			// Ignored attributes are still written when the ASI marks them as parent-value-ignore.
			if (bo.isIgnore(m) && (!attrInfo.getIsParentValueIgnore())) 	continue;	

			tmpStr = bo.getAppText(m);

			if (bo.isObjectType(m))	continue;	// exclude child BO cards

			if (JDBCBusinessObject.isPlaceHolder(bo, m))	continue;										

			// Key attributes go into the where clause, not the set clause.
			
			if (bo.isKeyAttr(m))	{continue;}			
				
			// Value for the set clause.
	
			tmpStr = bo.getStringValue(m);
			
			// A null value is still written as "col=?" with a null parameter. Only the
			// substitution and escaping are skipped.
			if (tmpStr != null)	{
						
				if (attrInfo.getUseNullValue() && bo.isBlank(m))	{					
					tmpStr = attrInfo.getNullValueStr();
				}				
				
				// Replace escape characters if necessary.
			
				if (attrInfo.getReqEscaping())	{
					tmpStr = JDBCUtility.replaceStr(tmpStr);
				}
				
			}
			
			// All set parameters are added before any where parameters, matching their order in
			// the statement.
			if (setClause.length() == 0) {

				setClause += attrInfo.getColumnName();
					
				if (isTracing)	{
					setClauseForTrace += attrInfo.getColumnName();	
				}
				
			} else {
				
				setClause += "," + attrInfo.getColumnName();
			
				if (isTracing)	{
					setClauseForTrace += "," +  attrInfo.getColumnName();	
				}
			}

			setClause += "=?";

			if (isTracing)	{
		
				setClauseForTrace += "=" + tmpStr;

			}

			JDBCPrepAttribute prepAttr = new JDBCPrepAttribute(bo.getTypeNum(m),tmpStr);
			
			setByteFlagIf(prepAttr, attrInfo);
			prepAttr.isCLOB = attrInfo.getCLOBType();
			prepAttr.isTS = attrInfo.getIsTimeStamp();
			
			returnParams.add(prepAttr);

		}
		catch(AttributeNotFoundException e)	{

			// Internal error: attribute not found

			JDBCUtility.logMsg(34009, 6, Integer.toString(m), bo.getName());

			throw new JDBCQueryBuilderException();
	
		}	catch(WrongAttributeException e)	{
		
			// This shouldn't happen either
		
			JDBCUtility.logMsg(34019, 6, Integer.toString(m), bo.getName());
					
			throw new JDBCQueryBuilderException();					
		
		}
	}

	// Build the where clause from the key attributes.

		
	for (int i = 0; i < attrCount-1; i++)	{
				
		try	{
	
			if (bo.isObjectType(i))	{	continue;	} // exclude child BO cards
		
			if (bo.isKeyAttr(i))	{
				
				String val = bo.getStringValue(i);
				
				
				attrInfo = appSpec.getAttributeInfo(i);
				
				if (attrInfo.getFixedCharValue() && val != null)	{
				
					int m = val.length();
					
					int maxLen = bo.getMaxLength(i);
					
					if (maxLen >= m) {
					
					
						for (int n = m; n < maxLen; n++)	{
						
							val += " ";
						
						} // end padding loop
					} else {
					
						val = val.substring(0,maxLen);
						
					}				
				}
						
				if (attrInfo.getUseNullValue() && bo.isBlank(i))	{ val = attrInfo.getNullValueStr(); }
				
				// Replace escape characters if necessary.
			
				if (attrInfo.getReqEscaping() && val != null)	{
					val = JDBCUtility.replaceStr(val);
				}
				
				if (whereClause.length() == 0)	{
					
					// A blank key whose null value is NULL gets no "=?" placeholder.
					if (!(attrInfo.getUseNullValue() && bo.isBlank(i)) || val != null)	{
						whereClause = attrInfo.getColumnName() + "=?";
						
						if (isTracing)	{
							whereClauseForTrace += attrInfo.getColumnName() + "=" + val;	
						}							
						
					} else {
					
						if (val == attrInfo.getNullValueStr())	{
							whereClause = attrInfo.getColumnName() + " is null ";
						
							if (isTracing)	{
								whereClauseForTrace += attrInfo.getColumnName() + " is null ";
							}							
							
						}

					}					
				} else {
				
					if (!(attrInfo.getUseNullValue() && bo.isBlank(i)) || val != null)	{
				
						whereClause += " and " + attrInfo.getColumnName() + "=?";
						if (isTracing)	whereClauseForTrace += " and " + attrInfo.getColumnName() + "=" + val;	
						
					} else {
						
						if (val == attrInfo.getNullValueStr())	{
						
							whereClause += " and " + attrInfo.getColumnName() + " is null ";
							if (isTracing)	{
								whereClauseForTrace += " and " + attrInfo.getColumnName() + " is null ";
							}							
							
						}
					}
				}
				
				// Every "=?" placeholder added above gets a parameter, even a null one.
				if (!(attrInfo.getUseNullValue() && bo.isBlank(i)) || val != null)	{

					JDBCPrepAttribute prepAttr =  new JDBCPrepAttribute(bo.getTypeNum(i),val);

					setByteFlagIf(prepAttr, attrInfo);
					prepAttr.isCLOB = attrInfo.getCLOBType();
					prepAttr.isTS = attrInfo.getIsTimeStamp();
					
					returnParams.add(prepAttr);
			
				}

			}
		}
		catch(AttributeNotFoundException e)	{
	
			// Internal error: attribute not found
	
			JDBCUtility.logMsg(34009, 6, Integer.toString(i), bo.getName());
			
			throw new JDBCQueryBuilderException();
						
		}	catch(WrongAttributeException e)	{
			
			// This shouldn't happen either
			
			JDBCUtility.logMsg(34019, 6, Integer.toString(i), bo.getName());
						
			throw new JDBCQueryBuilderException();					
			
		}
	
		catch(InvalidAttributePropertyException e)	{
			
			JDBCUtility.logMsg(34020, 6, Integer.toString(i), bo.getName());
						
			throw new JDBCQueryBuilderException();					
			
		}			
					
	}

	sql += setClause + " where " + whereClause;

	if (isTracing)	{
		sqlForTrace += setClauseForTrace + " where " + whereClauseForTrace;
	}

	JDBCUtility.trace(4, sqlForTrace);
	
	returnVec.add(sql);
	returnVec.add(returnParams);


	return returnVec;
}

	/**
	 * Build a logical delete that sets the status column from the ASI.
	 *
	 * update <tableName> set <statusCol> = '<statusColVal>'
	 * where <key1> = <val1> and <key2>= <val2> and ....
	 */
public static Vector
logicalDeleteSQL(CWConnectorBusObj bo)
		throws JDBCQueryBuilderException
{

	Vector returnVec = new Vector();
	Vector returnParams = new Vector();

	String sql = "update ";

	boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);

	String sqlForTrace = "update ";
	String whereClauseForTrace = "";
	
	if (isTracing)	{
		sqlForTrace = "update ";
		whereClauseForTrace = "";
	}
	
	String whereClause = "";

	JDBCAppSpecInfo appSpec = null;

	JDBCASIRetriever asiRetriever = new JDBCASIRetriever();

	JDBCAttributeInfo attrInfo;

	try	{	
		appSpec = asiRetriever.retrieve(bo.getName());
	}
	catch(JDBCASIRetrieverException e)	{
		
		// Couldn't get the Application Specific Info: throw an exception
				
		JDBCUtility.logMsg(90007, 6);
		
		throw new JDBCQueryBuilderException();

	}

	int attrCount = bo.getAttrCount();

	// Build the where clause from the non-null key attributes.

	for (int i = 0; i < attrCount-1; i++)	{
				
		try	{
			attrInfo = appSpec.getAttributeInfo(i);		
			
			if (bo.isObjectType(i))	{	continue;	} // exclude child BO cards
		
			// Logical delete uses only the keys that have a value. Null keys add neither a
			// criterion nor a parameter.
			if (bo.isKeyAttr(i) && bo.getStringValue(i) != null)	{
				
				String val = bo.getStringValue(i);
										
				if (attrInfo.getFixedCharValue())	{
				
					int m = val.length();
					
					int maxLen = bo.getMaxLength(i);
					
					if (maxLen >= m) {
					
					
						for (int n = m; n < maxLen; n++)	{
						
							val += " ";
						
						} // end padding loop
					} else {
					
						val = val.substring(0,maxLen);
						
					}				
				}
						
				// Replace escape characters if necessary.
			
				if (attrInfo.getReqEscaping())	{
					val = JDBCUtility.replaceStr(val);
				}
		
				if (whereClause.length() == 0)	{
				
					whereClause = attrInfo.getColumnName() + "=?";
				
					if (isTracing)	whereClauseForTrace = attrInfo.getColumnName() + "=" + val;	
					
				} else {
				
					whereClause += " and " + attrInfo.getColumnName() + "=?";
					
					if (isTracing)	whereClauseForTrace += " and " + attrInfo.getColumnName() + "=" + val;	
					
				}
				
				JDBCPrepAttribute prepAttr = new JDBCPrepAttribute(bo.getTypeNum(i),val);
				
				setByteFlagIf(prepAttr, attrInfo);
				
				returnParams.add(prepAttr);
			
				
			}			
		}
		catch(AttributeNotFoundException e)	{
	
			// Internal error: attribute not found
	
			JDBCUtility.logMsg(34009, 6, Integer.toString(i), bo.getName());
									
			throw new JDBCQueryBuilderException();		
				
		}	catch(WrongAttributeException e)	{
			
			// This shouldn't happen either
			
			JDBCUtility.logMsg(34019, 6, Integer.toString(i), bo.getName());
			
			throw new JDBCQueryBuilderException();					
						
		}
		catch(InvalidAttributePropertyException e)	{
			
			JDBCUtility.logMsg(34020, 6, Integer.toString(i), bo.getName());
							
			throw new JDBCQueryBuilderException();					
			
		}			
					
	}

	// The status value is placed in the SQL as a quoted literal, not as a parameter. Only the
	// where clause has placeholders.
	sql += appSpec.getTableName() + " set " + appSpec.getStatusColName() + "=";
	sql += "'" + appSpec.getStatusColValue() + "'" + " where " + whereClause;

	if (isTracing)	{
		sqlForTrace += appSpec.getTableName() + " set " + appSpec.getStatusColName() + "=";
		sqlForTrace += "'" + appSpec.getStatusColValue() + "'" + " where " + whereClauseForTrace;
	}

	JDBCUtility.trace(4,sqlForTrace);

	returnVec.add(sql);

	returnVec.add(returnParams);
	
	return returnVec;
}

	/**
	 * Build a delete based on the contents of the current bus object.
	 *
	 * delete from <tableName>
	 * where <key1> = <val1> and <key2>= <val2> and ....
	 */
public static Vector
deleteSQL(CWConnectorBusObj bo)
		throws JDBCQueryBuilderException
{

	Vector returnVec = new Vector();
	Vector returnParams = new Vector();
		
	String sql = "delete from ";
	
	String sqlForTrace = null;
	
	boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);
	
	if (isTracing)	{
		sqlForTrace = "delete from ";
	}
	
	String whereClause = "";
	
	String whereClauseForTrace = null;
	
	if (isTracing)	{
		whereClauseForTrace = "";
	}

	JDBCAppSpecInfo appSpec = null;

	JDBCASIRetriever asiRetriever = new JDBCASIRetriever();

	JDBCAttributeInfo attrInfo;


	try	{
		appSpec = asiRetriever.retrieve(bo.getName());

	}
	catch(JDBCASIRetrieverException e)	{
		
		// Couldn't get the Application Specific Info: throw an exception
				
		JDBCUtility.logMsg(90007, 6);
		
		throw new JDBCQueryBuilderException();

	}

	int attrCount = bo.getAttrCount();

	// Build the where clause from the key attributes.


	for (int i = 0; i < attrCount-1; i++)	{

		try	{

		// Ignored attributes are skipped before their ASI entry is read.
		if (bo.isIgnore(i))	{ continue; }

		attrInfo = appSpec.getAttributeInfo(i);

		if (bo.isObjectType(i))	{	continue;	} // exclude child BO cards

		// Only key attributes form the delete criteria.
		if (!bo.isKeyAttr(i))	{continue;}

		String val = bo.getStringValue(i);

		if (attrInfo.getFixedCharValue() && val != null)	{
		
			int m = val.length();
					
			int maxLen = bo.getMaxLength(i);
					
			if (maxLen >= m) {
							
				for (int n = m; n < maxLen; n++)	{							
					val += " ";							
				} // end padding loop
			} else {							
				val = val.substring(0,maxLen);							
			}				
		}
						
		if (attrInfo.getUseNullValue() && bo.isBlank(i))	{ val = attrInfo.getNullValueStr(); }
		
		// Replace escape characters if necessary.
			
		if (attrInfo.getReqEscaping() && val != null)	{
			val = JDBCUtility.replaceStr(val);
		}

		if (whereClause.length() == 0)	{

			if (!(attrInfo.getUseNullValue() && bo.isBlank(i)) || val != null)	{

				whereClause = attrInfo.getColumnName() + "=?";
				
				if (isTracing)	{
					whereClauseForTrace = attrInfo.getColumnName() + "=" + val;
				}
				
			} else {
					
				if (val == attrInfo.getNullValueStr())	{
					whereClause = attrInfo.getColumnName() + " is null ";
					
					if (isTracing)	{					
						whereClauseForTrace = attrInfo.getColumnName() + " is null ";								
					}
					
				}
				
			}

		} else {

			if (!(attrInfo.getUseNullValue() && bo.isBlank(i)) || val != null)	{
				
				whereClause += " and " + attrInfo.getColumnName() + "=?";
			
				if (isTracing)	{
					whereClauseForTrace += " and " + attrInfo.getColumnName() + "=" + val;
				}
				
			} else {
						
				if (val == attrInfo.getNullValueStr())	{
							
					whereClause += " and " + attrInfo.getColumnName() + " is null ";
							
					if (isTracing)	{
						whereClauseForTrace += " and " + attrInfo.getColumnName() + " is null ";
					}
					
				}
			}
		}
		if (!(attrInfo.getUseNullValue() && bo.isBlank(i)) || val != null)	{

			JDBCPrepAttribute prepAttr =  new JDBCPrepAttribute(bo.getTypeNum(i),val);
			
			setByteFlagIf(prepAttr, attrInfo);
			prepAttr.isCLOB = attrInfo.getCLOBType();
			prepAttr.isTS = attrInfo.getIsTimeStamp();
			
			returnParams.add(prepAttr);
	
		}
	}
		catch(AttributeNotFoundException e)	{
			// Internal error: attribute not found
			
			JDBCUtility.logMsg(34009, 6, Integer.toString(i), bo.getName());
									
			throw new JDBCQueryBuilderException();		
			
		}	catch(WrongAttributeException e)	{
			
			// This shouldn't happen either
					
		JDBCUtility.logMsg(34019, 6, Integer.toString(i), bo.getName());
							
		throw new JDBCQueryBuilderException();					
		
		}
		catch(InvalidAttributePropertyException e)	{
			
			JDBCUtility.logMsg(34020, 6, Integer.toString(i), bo.getName());
							
			throw new JDBCQueryBuilderException();					
			
		}			
					
	}

	sql += appSpec.getTableName() + " where " + whereClause;
	
	if (isTracing)	{
		sqlForTrace += appSpec.getTableName() + " where " + whereClauseForTrace;
	}

	JDBCUtility.trace(4,sqlForTrace);

	returnVec.add(sql);
	returnVec.add(returnParams);
	
	return returnVec;

}


	// Builds the retrieve statement from the cached select clause and criteria.
	// The parent key criteria are tried first; if they give an empty where clause,
	// the key criteria are used.  The where clause is replicated for the trace
	// statement when tracing is enabled.
	
	private static Vector
	retrieveCachedSQL(CWConnectorBusObj bo, CWConnectorBusObj parentBO, boolean forUpdate, JDBCAppSpecInfo appSpec)
			throws JDBCQueryBuilderException	{

		// Cache layout, read back by position: 0 is the select clause, 1 the key indexes, 2 the
		// key index to "column + operator" map, 3 the parent key indexes, 4 the parent key map. It
		// must match the order stored in retrieveSQL.
		Vector cacheVec = appSpec.getCacheForVerb("Retrieve");
		
		// Build the SQL statement piece by piece using these variables.
		String selectClause = (String)cacheVec.elementAt(0);		
		
		String whereSQL = "";
		String whereSQLForTrace = "";
	
		boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);

		Vector returnVec = new Vector();
		Vector returnParams = new Vector();
		
		JDBCAppSpecInfo pci = null;
		
		Vector keyCriteria = (Vector) cacheVec.elementAt(1);
		
		Hashtable keyIndexToSQL = (Hashtable) cacheVec.elementAt(2);

		Vector parentKeyCriteria = (Vector) cacheVec.elementAt(3);
		
		Hashtable parentKeyIndexToSQL = (Hashtable) cacheVec.elementAt(4);
		
		int index;
			
		boolean searchingParentCrit = false;
		boolean searchingKeys = false;
		
		int critCount = 0;
		int k;
		
		// Runs at most two passes. The flag starts false and is flipped on entry, so the first
		// pass uses the parent key criteria. A second pass uses the key criteria, and only if the
		// first pass left the where clause empty. After the second pass the flag is false and the
		// loop ends. Key criteria are never combined with parent key criteria in one statement.
		do	{

			searchingParentCrit = !searchingParentCrit;
					
			k = 0;	
			
			Vector criteria;
			
			Hashtable crit2SQL;
					
			if (searchingParentCrit == true)	{
				
				critCount = parentKeyCriteria.size();
				
				criteria = parentKeyCriteria;
				crit2SQL = parentKeyIndexToSQL;
				
			} else {
				// Search the key fields
				critCount = keyCriteria.size();
				criteria = keyCriteria;
				crit2SQL = keyIndexToSQL;					
			}
			
			for (k=0;k<critCount;k++)	{
			
		
			index = ((Integer)criteria.elementAt(k)).intValue();
		
			try	{
		
				// Ignored attributes add no criterion. If every criterion in a pass is ignored,
				// that pass yields an empty where clause.
				if (bo.isIgnore(index))	{ continue; }
		
				JDBCAttributeInfo attrInfo = appSpec.getAttributeInfo(index);
			
				String val = bo.getStringValue(index);
				
				if (parentBO != null)	{				
				
				// Wildcards are added only when a parent object is present and the operator
				// cached for this criterion is like.
				if  ((bo.getTypeNum(index)== 5 || bo.getTypeNum(index)== 7) && ((String)crit2SQL.get(criteria.elementAt(k))).endsWith(" like ")) {
					
					// Add wildcards to the value if performing a LIKE test.
					
					if (attrInfo.getUseLike())	{
					
						val = attrInfo.getAttrValueWithWildcard(val);
					}
				}

				} 
				
				if (attrInfo.getFixedCharValue() )	{
					
						if (val != null)	{
							
							int m = val.length();
							
							int maxLen = bo.getMaxLength(index);
							
							// Fixed-char values are cut to the attribute's maximum length or
							// padded with spaces up to it. Example: "AB" with a maximum length of
							// 5 is bound as "AB   ". Padding is skipped for a like comparison so
							// that no spaces follow the pattern.
							if (maxLen < m)	{
								val = val.substring(0,maxLen);
							} else {				
								
								// Avoid adding padding if using 'like' operator.
								if (!attrInfo.getUseLike())	{ 
													
									for (int n = m; n < maxLen; n++)	{
													
										val += " ";
										
									} // end padding loop
								}
							}
						}
					}
				
				
				if (attrInfo.getUseNullValue() && bo.isBlank(index))	{ val = attrInfo.getNullValueStr(); }
				
				// Replace escape characters if necessary.
				
					if (attrInfo.getReqEscaping() && val != null)	{
						val = JDBCUtility.replaceStr(val);	
					}			
				
				if (whereSQL.length() == 0)	{
					
					if (!(attrInfo.getUseNullValue() && bo.isBlank(index)) || val != null)	{
						whereSQL += crit2SQL.get(criteria.elementAt(k)) + "?";
							
						if (isTracing)	{
							// Trace output only: on the key pass, a value of "NULL" in any case is
							// shown as "is NULL". The statement itself still uses the placeholder.
							if (!searchingParentCrit && "NULL".equalsIgnoreCase(val))	{
								whereSQLForTrace += attrInfo.getColumnName() + " is " + val;
							} else {
								whereSQLForTrace += crit2SQL.get(criteria.elementAt(k)) + val;
							}
						}	
					
					} else {
											
						if (val == attrInfo.getNullValueStr())	{
							whereSQL += attrInfo.getColumnName() + " is null ";
													
							if (isTracing)	{
								whereSQLForTrace += attrInfo.getColumnName() + " is " + val;	
							}
														
						}
						
					}
						
				} else {
										
					if (!(attrInfo.getUseNullValue() && bo.isBlank(index)) || val != null)	{
						
						whereSQL += " and " + crit2SQL.get(criteria.elementAt(k)) + "?";
						if (isTracing)	{
							if (!searchingParentCrit && "NULL".equalsIgnoreCase(val))	{
								whereSQLForTrace += " and " + attrInfo.getColumnName() + " is " + val;
							} else {
								whereSQLForTrace += " and " + crit2SQL.get(criteria.elementAt(k)) + val;
							}
						}
												
					} else {
								
						if (val == attrInfo.getNullValueStr())	{
									
							whereSQL += " and " + attrInfo.getColumnName() + " is null ";
										
							if (isTracing)	{
								whereSQLForTrace += " and " + attrInfo.getColumnName() + " is " + val;
							}
									
						}
					}
				}
			
				if (!(attrInfo.getUseNullValue() && bo.isBlank(index)) || val != null)	{
					JDBCPrepAttribute prepAttr =  new JDBCPrepAttribute(bo.getTypeNum(index),val);
				
					setByteFlagIf(prepAttr, attrInfo);
					prepAttr.isCLOB = attrInfo.getCLOBType();
					prepAttr.isTS = attrInfo.getIsTimeStamp();
					
					// Save item so it can be set later.
				
					returnParams.add(prepAttr);			
				
				}
				
			} catch(AttributeNotFoundException e)	{
	
				// Internal error: attribute not found
	
				JDBCUtility.logMsg(34009, 6, Integer.toString(index), bo.getName());
							
				throw new JDBCQueryBuilderException();		
						
			}	catch(WrongAttributeException e)	{
						
				// This shouldn't happen either
			
				JDBCUtility.logMsg(34019, 6, Integer.toString(index), bo.getName());
							
				throw new JDBCQueryBuilderException();					
											
			}
			catch(InvalidAttributePropertyException e)	{
						
				JDBCUtility.logMsg(34020, 6, Integer.toString(index), bo.getName());
							
				throw new JDBCQueryBuilderException();					
									
			}
		}
	
		} while ((whereSQL.length() == 0) && (searchingParentCrit == true ));	
								
		if (whereSQL.length() == 0)	{
		
			JDBCUtility.logMsg(35018,
				6, bo.getName());
									
			throw new JDBCQueryBuilderException();					
						
		}
	
		// The ASI where clause parameters are added after the key parameters. This matches their
		// position after the key criteria in the statement.
		Vector clauseVec = buildExtraWhereClause(bo, parentBO, appSpec, "Retrieve", returnParams);
		
		if (clauseVec != null)	{
				
			String extraWhere = (String)clauseVec.elementAt(0);
			String extraWhereForTrace = null;
			
			if (isTracing)	extraWhereForTrace = (String)clauseVec.elementAt(1);
			
			// An empty string means the ASI clause was dropped entirely, so " and " must not be
			// appended.
			if (extraWhere.length() > 0)	{
		
				whereSQL += " and " + extraWhere;
				
				if (isTracing)	whereSQLForTrace += " and " + 	extraWhereForTrace;	
			}}
		
		String sql = "select " + selectClause + " from " + appSpec.getTableName() + " where " + whereSQL;

		String sqlForTrace = null;
		
		if (isTracing)	{
			sqlForTrace = "select " + selectClause + " from " + appSpec.getTableName() + " where " + whereSQLForTrace;
		}
		
		if (appSpec.getIsOrderBy())	{
		
			// The order-by text is separated by a space here. The retrieve-by-content statement
			// relies on the trailing space already in the SQL instead.
			sql += " " + appSpec.getOrderByStr();

			if (isTracing)	sqlForTrace += " " + appSpec.getOrderByStr();	
		
		}
		
		// If forUpdate, then append 'FOR UPDATE NOWAIT' clause (Oracle only)

		if (forUpdate && JDBCConfigProps.config.getProperty("RDBMSVendor").equalsIgnoreCase("Oracle") )	{
		
		// Oracle only. With NOWAIT, the lock request fails at once instead of waiting when the
		// rows are already locked.
		sql += " FOR UPDATE NOWAIT";
		
		if (isTracing)	sqlForTrace += " FOR UPDATE NOWAIT";	

		}	


		JDBCUtility.trace(4,sqlForTrace);
		
		returnVec.add(sql);
		returnVec.add(returnParams);
		return returnVec;
	
	}

	// buildExtraWhereClause formulates the object's ASI where clause for the given verb.
	// Returns the clause and its trace form, or null if no where clause is defined for the verb.
	
	private static Vector buildExtraWhereClause(CWConnectorBusObj bo, CWConnectorBusObj parentBO, JDBCAppSpecInfo appSpec, String verb,  Vector returnParams)
	throws JDBCQueryBuilderException {

		Vector clause = appSpec.getWhereClause(verb);
		
		if (clause == null)	return null; // no entry exists for the specified verb

		String extraWhere = "";
		String extraWhereForTrace = "";
		
		int addType = 0;
		String attrName="";		
		String condition = "";
		String conditionForTrace = "";
		String attrVal = "";
		JDBCPrepAttribute prepAttr = null;
		Object returnItem  = null;
		Object returnItemForTrace = null;
		boolean isTracing = JavaConnectorUtil.isTraceEnabled(4);
	
		
		if (clause != null)	{
			int elCount = clause.size();
		
			for (int m = 0; m <elCount; m++)	{
						
			try	{
		
				// Parameters are on the odd elements; the others are SQL text.
				
				if (((m == 1) || (m %2 > 0)))	{
					
					// A "..name" token is bound from the parent object, and any other token from
					// this object. The first two characters are stripped before the lookup.
					String token = clause.elementAt(m).toString();
					if (token != null)	{	token = token.trim();	}
					
					// A '..' prefix refers to an attribute of the parent business object.
					if (token.startsWith(".."))	{
										
						// A parent-object criterion with no parent object is removed. The clause
						// is cut at the first occurrence of the preceding text element. If it is
						// the first parameter, "1=1" takes its place so that the following " and
						// ..." text still parses. Example: ["A=", "..pid", " and B=", "x"] becomes
						// "1=1 and B=?" with one parameter.
						if (parentBO == null)	{
	
							// Input parent criteria are null, but an input criterion was specified in the child's where clause.  

							extraWhere = extraWhere.substring(0, extraWhere.indexOf((String)clause.elementAt(m-1)));
							
							int cutPoint = extraWhereForTrace.indexOf((String)clause.elementAt(m-1));
							if (isTracing)	{
								extraWhereForTrace = extraWhereForTrace.substring(0, cutPoint);
							}
							
							if (m == 1) {
								extraWhere += "1=1";
								
								if (isTracing)	extraWhereForTrace += "1=1";	
							}
							
							JDBCUtility.logMsg(34028, 4, token, verb, bo.getName());

						} else {

							attrName = token.substring(2);	
							extraWhere += "?";
														
							attrVal = parentBO.getStringValue(attrName);

							// A null parent value turns the comparison into an 'is null' / 'is not null' test.
							if (attrVal == null)	{
	
								// A null parent value replaces the operator and placeholder with
								// "is null", or "is not null" for "!=". This is appended directly
								// after the text before the operator, so the ASI text needs a
								// space there. Example: "PARENT_ID =?" becomes "PARENT_ID is
								// null", which binds no parameter.
								int l1 = extraWhereForTrace.length();
								int l2 = extraWhere.length();

								int op1 = extraWhereForTrace.lastIndexOf("!=");
								int op2 = extraWhere.lastIndexOf("!=");

								int op3 = extraWhereForTrace.lastIndexOf("=");
								int op4 = extraWhere.lastIndexOf("=");

								boolean isNotEqualOp = ((op2 > 0) && (op2 + 1 == op4));
								StringTokenizer n1 = (isNotEqualOp)?new StringTokenizer(extraWhereForTrace, "!="):new StringTokenizer(extraWhereForTrace, "=");
								StringTokenizer n2 = (isNotEqualOp)?new StringTokenizer(extraWhere, "!="):new StringTokenizer(extraWhere, "=");
	
								int nc1 = n1.countTokens();
								
								if (nc1 > 1)	{	
									if (isNotEqualOp)	{
										if (isTracing)	extraWhereForTrace = extraWhereForTrace.substring(0,op1) + "is not null";	
									}	else {
										
										if (isTracing)	extraWhereForTrace = extraWhereForTrace.substring(0,op3) + "is null";
									}								
								}

								int nc2 = n2.countTokens();
								
								if (nc2 > 1)	{	
									if (isNotEqualOp)	{
										extraWhere = extraWhere.substring(0,op2) + "is not null";	
									}	else {
										extraWhere = extraWhere.substring(0,op4) + "is null";
									}								
								}						
	
							}

							// A parameter is added only for a non-null parent value, because the
							// null case above leaves no placeholder to bind.
							if (attrVal != null)	{
								if (isTracing)	{
									extraWhereForTrace += parentBO.getStringValue(attrName);	
								}
								JDBCPrepAttribute prepAttr2 = new JDBCPrepAttribute(parentBO.getTypeNum(attrName),parentBO.getStringValue(attrName));
								returnParams.add(prepAttr2);
							}
							
						}				
					}
					else	{
					// Parameter refers to an attribute of this business object.
						
						extraWhere += "?";
						
						if (isTracing)	{
							extraWhereForTrace += bo.getStringValue(token);	
						}
						
						JDBCPrepAttribute prepAttr2 = new JDBCPrepAttribute(bo.getTypeNum(token),bo.getStringValue(token));
						returnParams.add(prepAttr2);
					}
				} else {
			
				// Not parameter token: append token 'as-is' to the where clause	
					extraWhere += clause.elementAt(m).toString();
					
					if (isTracing)	{
						extraWhereForTrace += clause.elementAt(m).toString();
					}
				}
				}
			
			catch(AttributeNotFoundException e)	{	
	
			// This shouldn't happen
							
			JDBCUtility.logMsg(34009, 6);

			throw new JDBCQueryBuilderException();					
					
			}
			catch(WrongAttributeException e)	{
			// This shouldn't happen either
				
				JDBCUtility.logMsg(34019, 6);
								
				throw new JDBCQueryBuilderException();						
				}				
			}
		}						

		Vector v = new Vector();
		// A clause that was reduced to exactly "1=1", or to blank text, is returned as empty, so
		// the caller appends nothing.
		if (extraWhere.equals("1=1") || extraWhere.trim().length() == 0)	{
			extraWhere = "";
			extraWhereForTrace = "";
		}
		
		v.add(extraWhere);
		v.add(extraWhereForTrace);
	
		return v;
	}
	
		
	/**
	 * This only ever sets the flag and never clears it.
	 */
	private static void setByteFlagIf(JDBCPrepAttribute prepAttr, JDBCAttributeInfo attrInfo)	{
		if (attrInfo.isByteArray())	{
			prepAttr.isByteArray = true;
		}
	}	
}
