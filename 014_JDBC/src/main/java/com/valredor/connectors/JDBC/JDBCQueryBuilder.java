/*
 * Builds parameterised SQL for select, insert, update, status-column update and delete from a
 * CWConnectorBusObj, using per-object column metadata that JDBCASIRetriever returns for the
 * object's name. Every public builder returns a two-element Vector: the SQL text with ?
 * placeholders at index 0, and at index 1 a Vector of JDBCPrepAttribute values in the same order
 * as the placeholders. A second string with the values written inline is built alongside and
 * passed only to JDBCUtility.trace. retrieveSQL stores a per-verb cache in JDBCAppSpecInfo that
 * retrieveCachedSQL reads back by position. buildExtraWhereClause also appends to the caller's
 * parameter Vector. Lookup failures are logged and rethrown as JDBCQueryBuilderException.
 */
package com.valredor.connectors.JDBC;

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
 * Every builder is static and keeps nothing between calls, so all state between calls lives in the
 * JDBCAppSpecInfo cache.
 */
public class JDBCQueryBuilder {
	
	public JDBCQueryBuilder(){
	}
	
	/**
	 * Builds the Retrieve select for busObj. A non-null parentObj lets attributes of type number 5
	 * or 7 that ask for like-matching use " like " with wildcards, and forUpdate is passed through
	 * to retrieveCachedSQL. On the first call for an object, one scan records the selected columns
	 * and the key and parent-key indices with their "column+operator" prefixes. The call then
	 * delegates, so both the cached and the uncached path produce the SQL in retrieveCachedSQL.
	 */
	static public Vector retrieveSQL(CWConnectorBusObj busObj,
				CWConnectorBusObj parentObj, boolean forUpdate)
	throws JDBCQueryBuilderException
	{
		String whereClause = "";
		String whereTemplate = "";
		String whereValues = "";
		String colNames = "";
		Vector result = new Vector();
		Vector params = new Vector();
		JDBCPrepAttribute obj = null;
		
		JDBCASIRetriever retriever = new JDBCASIRetriever();
		JDBCAppSpecInfo asiObj = null;
		
		try{
			// Metadata is looked up by the business object's name; without it no column names or
			// operators are known, so the builder stops here.
			asiObj = retriever.retrieve(busObj.getName());
		} 
		catch(JDBCASIRetrieverException jare){
			JDBCUtility.logMsg(90007, (short)6) ;
			throw new JDBCQueryBuilderException();
		}
		
		// When this verb is cached, the attribute scan below is skipped entirely. The operators
		// stored in the cache are the ones chosen on the call that built it, including the
		// parentObj given then.
		boolean useCaching = asiObj.isVerbCached("Retrieve");
		if (useCaching)
			return retrieveCachedSQL(busObj,parentObj, forUpdate, asiObj);
		
		Vector cacheInfo = new Vector();
		Vector keyIndices= new Vector();
		Vector parentKeyIndices=new Vector();
		Hashtable keyOperators = new Hashtable();
		Hashtable parentKeyOperators= new Hashtable();
		
		JDBCAttributeInfo attrInfo = null;
		String colName = null;
		
		// The bound getAttrCount()-1 means the last attribute index is never visited.
		for(int index=0; index < busObj.getAttrCount()-1; index++){
			try{
				// Attributes with null or empty app text are neither selected nor used as keys.
				if ( busObj.getAppText(index)==null ||
						busObj.getAppText(index).equals(""))
					continue;
				
				attrInfo = asiObj.getAttributeInfo(index);
				colName = attrInfo.getColumnName();
				
				// Child-object attributes and attributes with no column name produce no column.
				if (colName != null && busObj.isObjectType(index) == false)
				{
					// Joins column names with commas: columns ID then NAME give "ID,NAME".
					if(colNames.length() == 0) {
						colNames = colNames + colName;
					} else {
						colNames = colNames + "," + colName;
					}
					
					// An attribute can be both a key and a pick-parent key, in which case it lands
					// in both lists with the same operator.
					if(busObj.isKeyAttr(index) || attrInfo.getPickParentKey())
					{
						String attrValue = busObj.getStringValue(index);
												
						// With a parent, type 5 or 7 gets " like " or "=" from getUseLike, and
						// other types keep the operator already held in attrInfo. Without a parent
						// the operator is always "=".
						if (parentObj != null) {
							if (busObj.getTypeNum(index) == 5 ||
									busObj.getTypeNum(index) == 7)
								if (attrInfo.getUseLike())
									attrInfo.setComparisonOperator(" like ");
								else
									attrInfo.setComparisonOperator("=");
						}
						else
							attrInfo.setComparisonOperator("=");
						
						if ( busObj.isKeyAttr(index) ) {
							keyIndices.add(new Integer(index));
							// Stores the column and operator as one prefix, so the template only
							// needs "?" appended: NAME with " like " becomes "NAME like ?" later.
							keyOperators.put(new Integer(index), colName + attrInfo.getComparisonOperator()); 
						}
						if ( attrInfo.getPickParentKey() ) {
							parentKeyIndices.add(new Integer(index));
							parentKeyOperators.put(new Integer(index), colName + attrInfo.getComparisonOperator());
						}
					}
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName()) ;
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName()) ;
				throw new JDBCQueryBuilderException();
			}
		}
		
		// The positions 0 to 4 here are the exact positions retrieveCachedSQL casts and reads
		// back; changing the order breaks that method.
		cacheInfo.add(colNames);
		cacheInfo.add(keyIndices);
		cacheInfo.add(keyOperators);
		cacheInfo.add(parentKeyIndices);
		cacheInfo.add(parentKeyOperators);
		asiObj.setCacheForVerb("Retrieve", cacheInfo);
		
		return retrieveCachedSQL(busObj, parentObj, forUpdate, asiObj);
	}

	/**
	 * Builds a select that matches on every simple attribute carrying app text and a non-null
	 * value, plus the optional RetrieveByContent extra where list. No cache is used, and the call
	 * fails if no condition at all results.
	 */
	static public Vector retrieveByContentSQL(CWConnectorBusObj busObj) 
	throws JDBCQueryBuilderException
	{
		String whereTemplate = "";
		String whereValues = "";
		String sql = "";
		String colNames = "";
		Vector result = new Vector();
		Vector params = new Vector();
		JDBCPrepAttribute obj = null;
		
		JDBCASIRetriever retriever = new JDBCASIRetriever();
		JDBCAppSpecInfo asiObj = null;
				
		String colName = null;
		
		try{
			asiObj = retriever.retrieve(busObj.getName());
		} 
		catch(JDBCASIRetrieverException jare){
			JDBCUtility.logMsg(90007, (short)6);
			throw new JDBCQueryBuilderException();
		}
		
		JDBCAttributeInfo attrInfo = null;
		
		// Attributes whose info has no column name are skipped before the try block, so they can
		// never raise the attribute exceptions below.
		for(int index=0; index < busObj.getAttrCount()-1; index++){
			attrInfo = asiObj.getAttributeInfo(index);
			colName = attrInfo.getColumnName();
			
			if (colName==null)
				continue;
			
			try{
				String appText = null;
				appText = busObj.getAppText(index);
				
				if (busObj.isObjectType(index) == false &&
					appText != null && !appText.equals(""))
				{
					// The column is added to the select list before the null-value test, so an
					// attribute with a null value is still selected but adds no condition.
					if(colNames.length() == 0) {
						colNames = colNames + attrInfo.getColumnName();
					} else {
						colNames = colNames + ","+ attrInfo.getColumnName();
					}
					String attrValue = busObj.getStringValue(index);
					
					if (attrValue==null)
						continue;
					
					// For type 5 or 7 with like enabled, the value gets wildcards through
					// getAttrValueWithWildcard. Other types reuse whatever operator attrInfo
					// already holds.
					if (busObj.getTypeNum(index) == 5 ||
							busObj.getTypeNum(index) == 7)
						if (attrInfo.getUseLike()) {
							attrInfo.setComparisonOperator(" like ");
							attrValue = attrInfo.getAttrValueWithWildcard(attrValue);
						}
						else
							attrInfo.setComparisonOperator("=");
					
					// Fixed-width values are cut to the attribute's maximum length, or
					// right-padded with spaces when like is off. With maximum 5, "AB" becomes "AB
					// " and "ABCDEFG" becomes "ABCDE". Like values are left unpadded so the
					// wildcard is not followed by spaces.
					if ( attrInfo.getFixedCharValue()) {
						int attrLen = attrValue.length();
						int colLen = busObj.getMaxLength(index);
						if ( colLen < attrLen )
							attrValue = attrValue.substring(0, colLen);
						else if ( !attrInfo.getUseLike() ){
							int diff = colLen - attrLen;
							for (int space_index = attrLen; space_index < colLen; space_index++)
								attrValue=attrValue+" ";
						}
					}
					
					// A blank attribute is replaced by the configured null-value string. This runs
					// after padding, so the substitute is not padded.
					if ( attrInfo.getUseNullValue() && busObj.isBlank(index))
						attrValue = attrInfo.getNullValueStr();
						
					// Escaping runs last, so both padded values and the null substitute pass
					// through replaceStr.
					if (attrInfo.getReqEscaping())
						attrValue = JDBCUtility.replaceStr(attrValue);
					
					// The template receives "?" while whereValues receives the literal value, so
					// for NAME with "=" and value Smith the template gets "NAME=?" and the trace
					// gets "NAME=Smith".
					if (whereTemplate.length() == 0) {
						whereTemplate= whereTemplate + attrInfo.getColumnName()
						+ attrInfo.getComparisonOperator() + "?" ;
						whereValues = whereValues + attrInfo.getColumnName()
						+ attrInfo.getComparisonOperator() + attrValue  ;
					} else {
						whereTemplate= whereTemplate 
						+ " and " + attrInfo.getColumnName()
						+ attrInfo.getComparisonOperator() + "?" ;
						whereValues = whereValues 
						+ " and " + attrInfo.getColumnName()
						+ attrInfo.getComparisonOperator() + attrValue  ;
					}
					// Adding the parameter right after its "?" keeps parameter order equal to
					// placeholder order.
					obj = new JDBCPrepAttribute(busObj.getTypeNum(index),attrValue );
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName()) ;
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName()) ;
				throw new JDBCQueryBuilderException();
			} catch (InvalidAttributePropertyException e) {
				JDBCUtility.logMsg(34020, (short)6, Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
		}
		
		// Extra conditions alternate literal SQL and attribute names: entries "REGION=" and
		// "Region" yield "REGION=?" with one parameter taken from the Region attribute. These
		// parameters follow all attribute parameters, matching their placement at the end of the
		// where clause.
		Vector wClauseList = asiObj.getWhereClause("RetrieveByContent");
		String partialWValues="";
		String partialWTemplate="";
		
		if (wClauseList != null) {
			for(int list_i = 0; list_i < wClauseList.size(); list_i++) {
				try{
					// odd entries name business object attributes, even entries are literal SQL
					if (list_i == 1 || (list_i % 2) > 0 ){
						String busAttr = wClauseList.elementAt(list_i).toString();
						if ( busAttr != null ) busAttr = busAttr.trim();
						
						partialWTemplate = partialWTemplate + "?";
						partialWValues = partialWValues + busObj.getStringValue(busAttr);
						obj = new JDBCPrepAttribute(busObj.getTypeNum(busAttr),busObj.getStringValue(busAttr) );
						params.add(obj);
					} else {
						partialWTemplate = partialWTemplate + wClauseList.elementAt(list_i).toString();
						partialWValues = partialWValues + wClauseList.elementAt(list_i).toString();
					}					
				}
				catch(AttributeNotFoundException anfe) {
					JDBCUtility.logMsg(34009, (short)6) ;
					throw new JDBCQueryBuilderException();
				}
				catch(WrongAttributeException wae) {
					JDBCUtility.logMsg(34019, (short)6) ;
					throw new JDBCQueryBuilderException();
				}
				
			}	
			
			// The extra condition is joined with " and " only when attribute conditions already
			// exist. When the list produced no template text, only the trace string is changed and
			// the SQL is unaffected.
			if (partialWTemplate.length() > 0) {
				if ( whereTemplate.length() == 0){
					whereTemplate = whereTemplate + partialWTemplate;
					whereValues = whereValues + partialWValues;
				} else {
					whereTemplate = whereTemplate +" and "+ partialWTemplate;
					whereValues = whereValues +" and "+ partialWValues;
				}
			} else {
				whereValues = whereValues+" and "+ partialWValues;
			}
		}
		
		// A select with no condition is refused, so a business object with no usable values never
		// turns into a query with no filter.
		if (whereTemplate.length() == 0 ) {
			JDBCUtility.logMsg(35018, (short)6, busObj.getName());
			throw new JDBCQueryBuilderException();
		}
		// The trailing space lets the order-by text be appended directly.
		sql = "select "+ colNames +" from "+asiObj.getTableName()+" where " + whereTemplate + " ";
		whereValues  = "select "+ colNames +" from "+asiObj.getTableName()+" where " + whereValues + " ";
		
		if( asiObj.getIsOrderBy() ) {
			sql = sql + asiObj.getOrderByStr();
			whereValues = whereValues + asiObj.getOrderByStr();
		}
		
		JDBCUtility.trace(4, whereValues);
		
		result.add(sql);
		result.add(params);
		return result;	
	}
	
	/**
	 * Builds an insert listing every simple, non-ignored attribute with app text, one "?" per
	 * column. Columns T.A and T.B give "insert into T(A,B) values(?,?)" with two parameters in
	 * that order.
	 */
	static public Vector createSQL(CWConnectorBusObj busObj)
		throws JDBCQueryBuilderException
	{
		String insertSQL = "insert into ";
		String insertSQL_Trace = "insert into ";
		String sql = insertSQL;
		String sql_Trace = insertSQL_Trace;
		String insertColumns = "";
		String colValues = "";
		String colTrace = "";
		Vector result = new Vector();
		
		Vector params = new Vector();
		JDBCPrepAttribute obj = null;		
		
		JDBCASIRetriever retriever = new JDBCASIRetriever();
		JDBCAppSpecInfo asiObj = null;
		
		try{
			asiObj = retriever.retrieve(busObj.getName());
		} 
		catch(JDBCASIRetrieverException jare){
			JDBCUtility.logMsg(90007, (short)6) ;
			throw new JDBCQueryBuilderException();
		}
				
		sql = sql + asiObj.getTableName() + "(";
		// The vendor is read from JDBCConfigProps once and decides only whether database-generated
		// key columns are left out of the insert.
		String rdbmsVendor = JDBCConfigProps.config.getProperty("RDBMSVendor");
		sql_Trace = sql_Trace + asiObj.getTableName() + "(";

		for (int index = 0; index < busObj.getAttrCount() - 1; index++) {
			JDBCAttributeInfo attrInfo = asiObj.getAttributeInfo(index);
			try {
				// Ignored attributes are left out completely, so the database default applies to
				// their columns.
				if(busObj.isIgnore(index)) 
					continue;

				// auto-generated key columns are filled in by the database
				if (rdbmsVendor.equalsIgnoreCase("MSSQLServer") || rdbmsVendor.equalsIgnoreCase("DB2")) {
					final String uidType = attrInfo.getUidType();
					if (uidType != null && uidType.equalsIgnoreCase("AUTO"))
						continue;
				}
								
				String appText = null;
				appText = busObj.getAppText(index);
				
				if (busObj.isObjectType(index) == false &&
					appText != null && !appText.equals("") )
				{
					String colName = attrInfo.getColumnName();
					if(insertColumns.length() == 0) {
						insertColumns = insertColumns + attrInfo.getColumnName();
					} else {
						insertColumns = insertColumns + "," + attrInfo.getColumnName();
					}
					
					// Unlike the retrieve and key paths, insert values are never padded or
					// truncated; only null substitution and escaping apply, in that order.
					String attrValue = busObj.getStringValue(index);
					
					if ( attrInfo.getUseNullValue() && busObj.isBlank(index))
						attrValue = attrInfo.getNullValueStr();
						
					if (attrInfo.getReqEscaping())
						attrValue = JDBCUtility.replaceStr(attrValue);
					
					// colValues and colTrace grow in step, so the nth "?" corresponds to the nth
					// traced value and the nth parameter.
					if(colValues.length() == 0) {
						colValues = colValues + "?";
						colTrace = colTrace + attrValue ;
					} else {
						colValues = colValues + "," + "?" ;
						colTrace = colTrace + "," + attrValue ;
					}
					obj = new JDBCPrepAttribute( busObj.getTypeNum(index),attrValue );
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
		}
		
		sql = sql + insertColumns + ") values(" + colValues + ")";
		sql_Trace = sql_Trace + insertColumns + ") values(" + colTrace + ")";
		JDBCUtility.trace(4, sql_Trace);
		
		result.add(sql);
		result.add(params);
		return result;
	}
	
	/**
	 * Builds "update table set ... where ..." in two passes. The first pass sets every simple
	 * non-key attribute with app text. The second pass matches every simple key attribute with a
	 * non-null value. Parameters are added set values first, then key values, which is the order
	 * the placeholders appear in.
	 */
	static public Vector updateSQL(CWConnectorBusObj busObj)
		throws JDBCQueryBuilderException
	{
		String updateSQL = "update ";
		String updateSql_Trace = "update ";
		String sql = updateSQL;
		String sql_Trace = updateSql_Trace;
		String setClause = "";
		String whereClause = "";
		String setTrace = "";
		String whereTrace = "";
		Vector result = new Vector();
		Vector params = new Vector();
		JDBCPrepAttribute obj = null;
				
		JDBCASIRetriever retriever = new JDBCASIRetriever();
		JDBCAppSpecInfo asiObj = null;
		
		try{
			asiObj = retriever.retrieve(busObj.getName());
		} 
		catch(JDBCASIRetrieverException jare){
			JDBCUtility.logMsg(90007, (short)6);
			throw new JDBCQueryBuilderException();
		}

		boolean 	isKeyType = false;
		sql = sql + asiObj.getTableName() + " set ";
		sql_Trace = sql_Trace + asiObj.getTableName() + " set ";
		int 	count = 0;
		String  attrValue = null;
		
		for (int index = 0; index < busObj.getAttrCount() - 1; index++) {
			JDBCAttributeInfo attrInfo = asiObj.getAttributeInfo(index);
			try {
				// An ignored attribute is still updated when its info reports
				// getIsParentValueIgnore.
				if (busObj.isIgnore(index) && !attrInfo.getIsParentValueIgnore()) {
					continue;
				}
				
				String appText = null;
				appText = busObj.getAppText(index);
				
				if (busObj.isObjectType(index) == false &&
						appText != null && !appText.equals("") )
				{
					attrValue = busObj.getStringValue(index);
					isKeyType = busObj.isKeyAttr(index);
					
					// Keys are never placed in the set clause; they appear only in the where
					// clause built by the second pass.
					if (isKeyType)
						continue;
					
					// A null value skips substitution and escaping but the column is still set,
					// with a parameter holding null.
					if (attrValue !=  null){
						if ( attrInfo.getUseNullValue() && busObj.isBlank(index))
							attrValue = attrInfo.getNullValueStr();
						
						if (attrInfo.getReqEscaping())
							attrValue = JDBCUtility.replaceStr(attrValue);
					}
					
					if (setClause.length() == 0) {
						setClause = setClause + attrInfo.getColumnName();
						setTrace = setTrace + attrInfo.getColumnName();
					} else {
						setClause = setClause + "," + attrInfo.getColumnName();
						setTrace = setTrace + "," + attrInfo.getColumnName();
					}
					
					setClause = setClause + "=" + "?";
					setTrace = setTrace + "=" + attrValue ;
					obj = new JDBCPrepAttribute(busObj.getTypeNum(index),attrValue );
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
			
		}
		
		JDBCAttributeInfo attrInfo = null;
		
		// The second pass checks only the key flag, not app text or ignore, so every simple key
		// with a value constrains the update.
		for (int index = 0; index < busObj.getAttrCount() - 1; index++) {
			try {
				if (busObj.isObjectType(index) == false &&
						busObj.isKeyAttr(index)  == true &&
						busObj.getStringValue(index)!=null)
				{
					attrValue = busObj.getStringValue(index);
					attrInfo = asiObj.getAttributeInfo(index);
					
					// Key values here are always padded or truncated to the maximum length, since
					// like never applies: "7" with maximum 3 becomes "7  ".
					if (attrInfo.getFixedCharValue()) {
						int attrLen = attrValue.length();
						int colLen = busObj.getMaxLength(index);
						if ( colLen >= attrLen){
							 int diff = colLen - attrLen;
							for (int space_index = attrLen; space_index < colLen; space_index++)
								attrValue=attrValue+" ";
						}
						else{ 
							attrValue = attrValue.substring(0, colLen);
						}
					}
					
					if (attrInfo.getReqEscaping())
						attrValue = JDBCUtility.replaceStr(attrValue);
					
					if(whereClause.length() == 0){
						whereClause = whereClause + attrInfo.getColumnName() + "="+"?";
						whereTrace = whereTrace + attrInfo.getColumnName() + "="+attrValue ;
					}
					else {
						whereClause = whereClause + " and " + attrInfo.getColumnName() + "="+"?";
						whereTrace = whereTrace + " and " + attrInfo.getColumnName() + "="+ attrValue ;
					}
					obj = new JDBCPrepAttribute(busObj.getTypeNum(index),attrValue );
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			} catch (InvalidAttributePropertyException e) {
				JDBCUtility.logMsg(34020, (short)6, Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
		}

		// The set parameters were added before the key parameters, matching the set-then-where
		// order of the placeholders in this string.
		sql = sql + setClause + " where " + whereClause;
		sql_Trace = sql_Trace + setTrace + " where " + whereTrace;
		JDBCUtility.trace(4, sql_Trace);


		result.add(sql);
		result.add(params);
		return result;
	}
	
	/**
	 * Marks rows as deleted by setting a status column instead of removing them. The where clause
	 * is built from the key attributes exactly as in updateSQL's second pass.
	 */
	static public Vector logicalDeleteSQL(CWConnectorBusObj busObj)
		throws JDBCQueryBuilderException
	{
		String deleteSQL = "update ";
		String sql = deleteSQL;
		String whereClause = "";
		String whereTrace = "";
		Vector result = new Vector();
		Vector params = new Vector();
		
		JDBCPrepAttribute obj = null;				
		
		JDBCASIRetriever retriever = new JDBCASIRetriever();
		JDBCAppSpecInfo asiObj = null;
		
		try{
			asiObj = retriever.retrieve(busObj.getName());
		} 
		catch(JDBCASIRetrieverException jare){
			JDBCUtility.logMsg(90007, (short)6) ;
			throw new JDBCQueryBuilderException();
		}
		
		String attrValue = null;
		JDBCAttributeInfo attrInfo = null;
		
		for (int index = 0; index < busObj.getAttrCount() - 1; index++) {
			try {
				// Attribute info is fetched before the key test, so every index up to
				// getAttrCount()-2 must have info, not only the keys.
				attrInfo = asiObj.getAttributeInfo(index);
				
				if (busObj.isObjectType(index) == false &&
						busObj.isKeyAttr(index)  == true &&
						busObj.getStringValue(index)!=null)
				{
					attrValue = busObj.getStringValue(index);
					
					if (attrInfo.getFixedCharValue()) {
						int attrLen = attrValue.length();
						int colLen = busObj.getMaxLength(index);
						if ( colLen >= attrLen){
							 int diff = colLen - attrLen;
							for (int space_index = attrLen; space_index < colLen; space_index++)
								attrValue=attrValue+" ";
						}
						else{ 
							attrValue = attrValue.substring(0, colLen);
						}
					}
					
					if (attrInfo.getReqEscaping())
						attrValue = JDBCUtility.replaceStr(attrValue);
					
					if(whereClause.length() == 0){
						whereClause = whereClause + attrInfo.getColumnName() + "=" + "?";
						whereTrace = whereTrace + attrInfo.getColumnName() + "=" + attrValue;
					} else {
						whereClause = whereClause + " and " + attrInfo.getColumnName() + "=" + "?";
						whereTrace = whereTrace + " and " + attrInfo.getColumnName() + "=" + attrValue;
					}
					obj =  new JDBCPrepAttribute(busObj.getTypeNum(index), attrValue);
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			} catch (InvalidAttributePropertyException e) {
				JDBCUtility.logMsg(34020, (short)6, Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
		}
		
		
		// The status value is written into the SQL between single quotes rather than as a
		// parameter, so the parameter Vector holds only key values. A table T, status column S and
		// value X give "update T set S='X' where ID=?".
		sql = sql + asiObj.getTableName() + " set " + asiObj.getStatusColName() 
				+ "=" + "'" + asiObj.getStatusColValue() +"'" + " where " + whereClause;

		String deleteSQL_Trace = "update ";
		String sql_Trace = deleteSQL_Trace + asiObj.getTableName() + " set " 
			+ asiObj.getStatusColName() 
			+ "=" + "'" + asiObj.getStatusColValue() + "'" + " where " + whereTrace;
		JDBCUtility.trace(4, sql_Trace);
		
		
		result.add(sql);
		result.add(params);
		return result;
	}
	
	
	/**
	 * Builds "delete from table where ..." from the simple key attributes that have values, with
	 * the same padding, escaping and parameter order as logicalDeleteSQL.
	 */
	static public Vector deleteSQL(CWConnectorBusObj busObj)
		throws JDBCQueryBuilderException
	{
		String deleteSQL = "delete from ";
		String sql = deleteSQL;
		String whereClause = "";
		String whereTrace = "";
		Vector result = new Vector();
		Vector params = new Vector();
		
		JDBCPrepAttribute obj = null;						
		
		JDBCASIRetriever retriever = new JDBCASIRetriever();
		JDBCAppSpecInfo asiObj = null;
		
		try{
			asiObj = retriever.retrieve(busObj.getName());
		} 
		catch(JDBCASIRetrieverException jare){
			JDBCUtility.logMsg(90007, (short)6) ;
			throw new JDBCQueryBuilderException();
		}
		
		String attrValue = null;
		JDBCAttributeInfo attrInfo = null;
		
		for (int index = 0; index < busObj.getAttrCount() - 1; index++) {
			try {
				attrInfo = asiObj.getAttributeInfo(index);
				if (busObj.isObjectType(index) == false &&
						busObj.isKeyAttr(index)  == true &&
						busObj.getStringValue(index)!=null)
				{
					attrValue = busObj.getStringValue(index);
					
					// Padding keeps the bound value the same width as a fixed-width column.
					if (attrInfo.getFixedCharValue()) {
						int attrLen = attrValue.length();
						int colLen = busObj.getMaxLength(index);
						if ( colLen >= attrLen){
							int diff = colLen - attrLen;
							for (int space_index = attrLen; space_index < colLen; space_index++)
								attrValue=attrValue+" ";
						}
						else{ 
							attrValue = attrValue.substring(0, colLen);
						}
					}
					
					if (attrInfo.getReqEscaping())
						attrValue = JDBCUtility.replaceStr(attrValue);
					
					if(whereClause.length() == 0){
						whereClause = whereClause + attrInfo.getColumnName() + "="+"?";
						whereTrace = whereTrace + attrInfo.getColumnName() + "="+attrValue;
					}
					else {
						whereClause = whereClause + " and " + attrInfo.getColumnName() + "="+"?";
						whereTrace = whereTrace + " and " + attrInfo.getColumnName() + "="+attrValue;
					}
					obj = new JDBCPrepAttribute(busObj.getTypeNum(index),attrValue );
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				
			}
			catch(AttributeNotFoundException anfe) {
				JDBCUtility.logMsg(34009, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
			catch(WrongAttributeException wae) {
				JDBCUtility.logMsg(34019, (short)6, 
						Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			} catch (InvalidAttributePropertyException e) {
				JDBCUtility.logMsg(34020, (short)6, Integer.toString(index), busObj.getName());
				throw new JDBCQueryBuilderException();
			}
		}
		

		
		// Only key values are bound, one per "?" in whereClause.
		sql = sql + asiObj.getTableName() + " where " + whereClause;
		
		String deleteSQL_Trace = "delete from ";
		String sql_Trace = deleteSQL_Trace + asiObj.getTableName() + " where " + whereTrace;
		
		JDBCUtility.trace(4, sql_Trace);
		
		
		result.add(sql);
		result.add(params);
		return result;
	}

	/**
	 * Produces the Retrieve select from the cached lists. Key conditions are tried first, then
	 * parent-key conditions only if no key had a value, then the Retrieve extra where list,
	 * order-by and an Oracle lock clause. Attribute values are read from busObj on every call, so
	 * only column and operator choices come from the cache.
	 */
	static private Vector retrieveCachedSQL(CWConnectorBusObj busObj,
			CWConnectorBusObj parentObj, boolean forUpdate, JDBCAppSpecInfo asiObj) throws JDBCQueryBuilderException
	{
		String whereTemplate = "";
		String whereValues = "";
		String sql = "";
		Vector result = new Vector();
		Vector params = new Vector();
		int		index = 0;
		JDBCPrepAttribute obj = null;
		
		Vector cacheInfo = asiObj.getCacheForVerb("Retrieve");
		String colNames = (String)cacheInfo.elementAt(0);
		Vector keyIndices = (Vector)cacheInfo.elementAt(1);
		Hashtable keyCache = (Hashtable)cacheInfo.elementAt(2);
		Vector parentKeyIndices = (Vector)cacheInfo.elementAt(3);
		Hashtable parentKeyCache = (Hashtable)cacheInfo.elementAt(4);
		
		boolean useKeyCache = false;
		int i;
		
		// key attributes first; parent keys only when no key value was set
		while (true) {
			// The flag starts false, so the first pass uses the key lists and the second the
			// parent-key lists.
			useKeyCache = !useKeyCache;
			Vector cacheToUse;
			Hashtable operatorsToUse;
			int size=2;
			if (useKeyCache){
				cacheToUse = keyIndices;
				operatorsToUse = keyCache;
				size = cacheToUse.size();
			}
			else {
				cacheToUse = parentKeyIndices;
				operatorsToUse = parentKeyCache;
				size = cacheToUse.size();
			}
			
			for(i=0; i < size; i++) {
				index = ( (Integer)cacheToUse.elementAt(i)).intValue();
				
				try{
					JDBCAttributeInfo attrInfo = asiObj.getAttributeInfo(index);
					String attrValue = busObj.getStringValue(index);
					
					// A key with a null value adds no condition, which is what can leave the key
					// pass empty and trigger the parent-key pass.
					if (attrValue == null)
						continue;
					
					// Wildcards are added only when a parent is given and the cached operator is
					// like.
					if (parentObj != null) {
						if ((busObj.getTypeNum(index) == 5 ||
								busObj.getTypeNum(index) == 7) && ((String)operatorsToUse.get(cacheToUse.elementAt(i))).endsWith(" like "))
							if (attrInfo.getUseLike())
								attrValue = attrInfo.getAttrValueWithWildcard(attrValue);
					}
					
					// Fixed-width values are truncated when too long and padded only when like is
					// off, as in retrieveByContentSQL.
					if (attrInfo.getFixedCharValue()) {
						int attrLen = attrValue.length();
						int colLen = busObj.getMaxLength(index);
						if ( colLen < attrLen)
							attrValue = attrValue.substring(0, colLen);
						else if ( !attrInfo.getUseLike() ) {
							int diff = colLen - attrLen;
							for (int space_index = attrLen; space_index < colLen; space_index++)
								attrValue=attrValue+" ";
						}
					}
					
					if (attrInfo.getReqEscaping())
						attrValue = JDBCUtility.replaceStr(attrValue);
					
					if (whereTemplate.length() == 0){
						whereTemplate = whereTemplate + operatorsToUse.get(cacheToUse.elementAt(i)) + "?" ;
						
						// A key whose value is the text NULL reads "column is NULL" in the trace
						// only. The SQL template still uses the cached operator and "?", and the
						// parameter carries the string.
						if (useKeyCache && attrValue.equalsIgnoreCase("NULL"))
							whereValues = whereValues + attrInfo.getColumnName() + " is " + attrValue ;
						else
							whereValues = whereValues + operatorsToUse.get(cacheToUse.elementAt(i)) + attrValue ;
					}
					else{
						whereTemplate = whereTemplate + " and " + operatorsToUse.get(cacheToUse.elementAt(i))+"?";
							
						if (useKeyCache && attrValue.equalsIgnoreCase("NULL"))
							whereValues = whereValues + " and "+ attrInfo.getColumnName() + " is " + attrValue;
						else
							whereValues = whereValues + " and "+ operatorsToUse.get(cacheToUse.elementAt(i))+ attrValue ;
					}
					
					obj = new JDBCPrepAttribute(busObj.getTypeNum(index),attrValue );
					setByteFlagIf(obj, attrInfo);
					params.add(obj);
				}
				catch(AttributeNotFoundException anfe) {
					JDBCUtility.logMsg(34009, (short)6, 
							Integer.toString(index), busObj.getName());
					throw new JDBCQueryBuilderException();
				}
				catch(WrongAttributeException wae) {
					JDBCUtility.logMsg(34019, (short)6, 
							Integer.toString(index), busObj.getName());
					throw new JDBCQueryBuilderException();
				} catch (InvalidAttributePropertyException e) {
					JDBCUtility.logMsg(34020, (short)6, Integer.toString(index), busObj.getName());
					throw new JDBCQueryBuilderException();
				}
			}
			
			// The loop repeats only after an empty key pass; after the parent-key pass it always
			// stops, so there are at most two passes.
			if (whereTemplate.length() == 0 && useKeyCache)
				continue;
			else
				break;
		}
		
		// Neither keys nor parent keys produced a condition, and the select is refused rather than
		// run unfiltered.
		if (whereTemplate.length() == 0 ) {
			JDBCUtility.logMsg(35018, (short)6, busObj.getName());
			throw new JDBCQueryBuilderException();
		}
		
		// buildExtraWhereClause appends its parameters to this same params Vector after the key
		// parameters, matching its text being appended after the key conditions.
		Vector wClauseVector = buildExtraWhereClause(busObj,parentObj,asiObj,"Retrieve",params);
		
		if (wClauseVector!=null){
			String wTemplate, wClause;
			wTemplate = (String)wClauseVector.elementAt(0);
			wClause = (String)wClauseVector.elementAt(1);
			
			if (wTemplate.length() > 0){
					whereTemplate = whereTemplate + " and "+ wTemplate;
					whereValues = whereValues + " and "+ wClause;	
			}
		}

		sql = "select "+ colNames +" from "+asiObj.getTableName()+" where " + whereTemplate;
		String sql_Trace = "select "+ colNames +" from "+asiObj.getTableName()+" where "+ whereValues;
		
		
		if( asiObj.getIsOrderBy() ) {
			String orderByStr = asiObj.getOrderByStr();
			sql = sql + " " + orderByStr;
			sql_Trace = sql_Trace + " " + orderByStr;
		}
		// Only an Oracle vendor gets "FOR UPDATE NOWAIT"; for other vendors forUpdate changes
		// nothing here.
		if (forUpdate) {
			String rdbmsVendor = JDBCConfigProps.config.getProperty("RDBMSVendor");
			if ( rdbmsVendor.equalsIgnoreCase("Oracle")) {
				sql = sql + " " + "FOR UPDATE NOWAIT";
				sql_Trace = sql_Trace + " " + "FOR UPDATE NOWAIT";
			}
		}
		
		JDBCUtility.trace(4, sql_Trace);
		
		result.add(sql);
		result.add(params);
		return result;
	}
	
	/**
	 * Expands the extra where list configured for verb into a template with "?" and a trace
	 * string, adding one parameter per resolved attribute to params. It returns null when no list
	 * exists. Otherwise it returns [template, trace], both empty when the result is blank or
	 * exactly "1=1".
	 */
	static private Vector buildExtraWhereClause(CWConnectorBusObj busObj,
			CWConnectorBusObj parentObj, JDBCAppSpecInfo asiObj,String verb, Vector params)
	throws JDBCQueryBuilderException
	{
		Vector wClauseList = asiObj.getWhereClause(verb);
		if (wClauseList == null)
			return null;
		
		String whereTemplate = "";
		String whereValue = "";
		JDBCPrepAttribute obj=null;
		
		
		if (wClauseList != null) {
			for(int list_i = 0; list_i < wClauseList.size(); list_i++) {
				try{
					// odd entries name attributes ("..name" refers to the parent), even entries are literal SQL
					if (list_i == 1 || (list_i % 2) > 0 ){
						String busAttr = wClauseList.elementAt(list_i).toString();
						if ( busAttr != null ) busAttr = busAttr.trim();
						
						// When there is no parent, the text is cut at the first occurrence of the
						// preceding literal, removing that condition. For list "PID=" then
						// "..PID", the template "PID=" is cut to "", and because this is the first
						// attribute entry it becomes "1=1", which is cleared at the end.
						if ( busAttr.startsWith("..")){
							if (parentObj == null) {
								String attr_name = (String)wClauseList.elementAt(list_i-1);
								whereTemplate = whereTemplate.substring(0,whereTemplate.indexOf(attr_name));
								whereValue = whereValue.substring(0,whereValue.indexOf(attr_name));
								if (list_i == 1) {
									whereTemplate = whereTemplate + "1=1";
									whereValue =  whereValue + "1=1";
								}
								JDBCUtility.logMsg(34028, (short)1, busAttr, verb, busObj.getName());
								continue;
							}
							System.out.println(parentObj);
							// The leading ".." is dropped to get the parent's attribute name.
							busAttr = busAttr.substring(2);
							
							// The "?" is appended before the null test so the code below can
							// locate the operator just in front of it.
							whereTemplate = whereTemplate + "?";
							String rlvalue = parentObj.getStringValue(busAttr);
							if ( rlvalue == null){
								int child_v = whereValue.length();
								int parent_v = whereTemplate.length();
								// isNotequal holds only when a "!" sits directly before the last
								// "=" in both strings. In that case the cut is made at the "!" and
								// not at the "=".
								int v1_pos =  whereValue.lastIndexOf("!=");
								int p1_pos =  whereTemplate.lastIndexOf("!=");
								
								int v2_pos =  whereValue.lastIndexOf("=");
								int p2_pos =  whereTemplate.lastIndexOf("=");
								
								boolean isNotequal = ( v1_pos > 0 && p1_pos > 0 && v1_pos + 1 == v2_pos && p1_pos + 1 == p2_pos)?true:false;
								
								// StringTokenizer treats "!=" as two separate delimiter
								// characters, so more than one token simply means there is text on
								// both sides of an operator.
								StringTokenizer child = 
									isNotequal ?
											new StringTokenizer( whereValue,"!=" )
											:new StringTokenizer( whereValue,"=" );
								StringTokenizer parent = 
									isNotequal ?
											new StringTokenizer( whereTemplate,"!=" )
											:new StringTokenizer( whereTemplate,"=" );
									
								// a null parent value turns the comparison into an is [not] null test
								if (child.countTokens() > 1)
								{
									// Cutting at the operator turns "PARENT_ID = ?" into
									// "PARENT_ID is null". No parameter is added in this case, so
									// placeholders and parameters stay equal in number.
									if ( isNotequal )
										whereValue = whereValue.substring(0, v1_pos) + "is not null";
									else
										whereValue = whereValue.substring(0, v2_pos) + "is null";
								}
								if (parent.countTokens() > 1)
								{
									if ( isNotequal )
										whereTemplate = whereTemplate.substring(0, p1_pos) + "is not null";
									else
										whereTemplate = whereTemplate.substring(0, p2_pos) + "is null";
								}
							}
							
							// Only a non-null parent value gets a parameter, matching the "?" kept
							// for it.
							if (rlvalue !=null) {
								whereValue = whereValue + parentObj.getStringValue(busAttr);
								obj = new JDBCPrepAttribute(parentObj.getTypeNum(busAttr),parentObj.getStringValue(busAttr) );
								params.add(obj);
							}
						}
						else{
							// Names without ".." are read from busObj itself. These parameters are
							// never marked as byte arrays, since setByteFlagIf is not called for
							// them.
							whereTemplate = whereTemplate + "?";
							whereValue = whereValue + busObj.getStringValue(busAttr);
							obj = new JDBCPrepAttribute(busObj.getTypeNum(busAttr),busObj.getStringValue(busAttr) );
							params.add(obj);
						}
					} else {
						whereTemplate = whereTemplate + wClauseList.elementAt(list_i).toString();
						whereValue = whereValue + wClauseList.elementAt(list_i).toString();
					}
				}
				catch(AttributeNotFoundException anfe) {
					JDBCUtility.logMsg(34009, (short)6);
					throw new JDBCQueryBuilderException();
				}
				catch(WrongAttributeException wae) {
					JDBCUtility.logMsg(34019, (short)6);
					throw new JDBCQueryBuilderException();
				}
			}
		}
		
		Vector result = new Vector();
		// A condition reduced to "1=1" or to blank text is returned as empty so callers skip
		// joining it with " and ".
		if ( whereTemplate.equals("1=1") || whereTemplate.trim().length()==0) 
		{
			whereTemplate = "";
			whereValue = "";
		}
		result.add(whereTemplate);
		result.add(whereValue);
		
		return result;	
	}
	
	/**
	 * Sets the byte-array flag on a parameter built from an attribute index when its info says the
	 * column holds bytes. Parameters built from the extra where list do not pass through here.
	 */
	static private void setByteFlagIf(JDBCPrepAttribute obj, JDBCAttributeInfo attrInfo) {
		if (attrInfo.isByteArray()) obj.isByteArray = true;
	}

}
