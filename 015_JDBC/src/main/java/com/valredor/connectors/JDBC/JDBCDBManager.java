package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sql.CLOB;

/******************************************************************************
 *
 * <P>This is a class containing database operations. 
 *
 *****************************************************************************/
public class JDBCDBManager  {

/**
 *  A static final string with Copywrite information.
 */
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
 
    /** A member variable which holds the JDBC Connection object. */
	private Connection conXion = null; 
    /** A member variable which holds the JDBC Prepared Statement object. */
	private PreparedStatement prepStmt = null;      
    /** A member variable which holds the JDBC Callable Statement object. */
	private CallableStatement cstmt = null;	

    /**
     *  Constructor, no DB connection
     */
	public JDBCDBManager() {
    }	
    
    
    /**
     *  Constructor
     *  @param conXion - takes in a connection.     
     */
    public JDBCDBManager(Connection conXion) {
        // Holds the connection without checking it; setValuesOnPrepStmt rejects a null connection,
        // but execSP calls prepareCall on it directly.
        this.conXion = conXion;
      
    }    
 
	/** 
	 * getConnection() method returns the database connection object.
	 * 
	 * @return Connection
	 */	
	public Connection getConnection() {
		return(this.conXion);    
	}     
	
	
	/** Release the statement objects 
	 * @return boolean - return true if the statements were closed and false if 
	 * they were not closed properly     
	 */
	public boolean disconnect() {
		
		// The prepared statement is closed before the callable one, and each reference is cleared
		// only after its own close succeeds.
		boolean closed = true;
		try {
			if (prepStmt != null) { //if there is a prepared statement, close it
				prepStmt.close();
				prepStmt = null;
			}
			if (cstmt != null) {  //if there is a callable statement, close it
				cstmt.close();
				cstmt = null;          
			}
		}          
		catch (SQLException sqle) {
			// Returns false instead of throwing, so callers must check the result to notice the
			// failure.
			JDBCUtility.logMsg(77012, 6);
			closed = false;    // error closing statements
		}    
		
		return closed;
	}    
	
	/** 
	 * Executes a pass-in prepared statement (SELECT) and returns ResultSet.   
	 * Precondition: ASSUMING JDBCDBManager.setValuesOnPrepSmt() was called earlier to set the values on the parameterized query
	 * 
	 * @param ps - the pre-built prepared statement to execute     
	 * @return java.sql.ResultSet 
	 * @throws JDBCDBManagerException 
	 */
	public ResultSet execPrepStmt(PreparedStatement ps) throws JDBCDBManagerException {
		
		ResultSet resultSet = null;
		// Applied only when the property is set; otherwise the driver's default timeout stays in
		// force.
		int queryTimeout = 1;
	
		try {
			
			// set Query Timeout, but only if the config prop is set
			String queryTimeOutStr = JDBCConfigProps.config.getProperty("QueryTimeOut");            
			// The value "false", in any letter case, turns the timeout off. Any other value must
			// parse as an integer, which setQueryTimeout takes as seconds.
			if (!queryTimeOutStr.equalsIgnoreCase("false")) {            
				queryTimeout= (new Integer(queryTimeOutStr)).intValue();           
				JDBCUtility.trace(4, 32016, queryTimeOutStr);
	            
				ps.setQueryTimeout(queryTimeout);	
			}
			// execute prepared statement
			resultSet = ps.executeQuery();
		}
		catch (SQLException sqle) {
			// Clears only the local copy; the caller's statement object is left as it was.
			ps = null;
			resultSet = null;
			JDBCUtility.logMsg(37003, 6, sqle.toString());
			throw new JDBCDBManagerException();
		}
		return resultSet;
	}    
	
	/** Executes the prepared statement held by this object (SELECT) and returns ResultSet.  
	 * Precondition: ASSUMING JDBCDBManager.setValuesOnPrepSmt() was called earlier to set 
	 * the values on the parameterized query 
	 * <br>
	 * Uses the prepareStmt member variable for this operation.
	 * 
	 * @return java.sql.ResultSet 
	 * @throws JDBCDBManagerException 
	 */
	public ResultSet execPrepStmt() throws JDBCDBManagerException {
	
		ResultSet resultSet = null;
		// Same timeout rule as the overload above, applied to the statement held in prepStmt,
		// which setValuesOnPrepStmt must have created first.
		int queryTimeout = 1;
	
		try {
	
            // set Query Timeout, but only if the config prop is set
            String queryTimeOutStr = JDBCConfigProps.config.getProperty("QueryTimeOut");            
            if (!queryTimeOutStr.equalsIgnoreCase("false")) {            
                queryTimeout = (new Integer(queryTimeOutStr)).intValue();           
                JDBCUtility.trace(4, 32016, queryTimeOutStr);	
                
                prepStmt.setQueryTimeout(queryTimeout);	
            }
		
			resultSet = prepStmt.executeQuery(); // execute prepared statement
		}
		catch (SQLException sqle) {
			resultSet = null;
			JDBCUtility.logMsg(37003, 6, sqle.toString());
			throw new JDBCDBManagerException();
		}
		return resultSet;
	}    
	
	
	/**
	 * Executes a pass-in prepared statement (CUD - create, update, delete) with return code from the operation.
	 * <p>
	 * Precondition: ASSUMING JDBCDBManager.setValuesOnPrepSmt(...) was called earlier to set 
	 * the values on the parameterized query      
	 * 
	 * @param ps - input java.sql.PreparedStatement object
	 * @return int - the return code of the operation
	 * @throws JDBCDBManagerException 
	 */
	public int execPrepCUDStmt(PreparedStatement ps) throws JDBCDBManagerException {

		int returnCode = 0;

		try {
			// The row count from executeUpdate is returned unchanged; a count of 0 is not treated
			// as an error.
			returnCode = ps.executeUpdate();
		}
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37004, 6, sqle.toString());
			throw new JDBCDBManagerException();        
		}	
		return returnCode; 
	} 
	
	/**
	 * Executes the prepared statement held by this object (CUD - create, update, delete) with return code from the operation.
	 * <p>
	 * Precondition: ASSUMING JDBCDBManager.setValuesOnPrepSmt(...) was called earlier to set 
	 * the values on the parameterized query
	 * <br>
	 * Uses the prepareStmt member variable for this operation.
	 * 
	 * @return int - the return code from the operation
	 * @throws JDBCDBManagerException 
	 */
	public int execPrepCUDStmt() throws JDBCDBManagerException {

		int returnCode = 0;

		try {
			 returnCode = prepStmt.executeUpdate();
		} 
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37004, 6, sqle.toString());
			throw new JDBCDBManagerException();        
		}
		return returnCode;
	}     
		
	/**
	 * Executes a pass-in prepared statement (Delete) and returns success.  
	 * Precondition: ASSUMING JDBCDBManager.setValuesOnPrepSmt(...) was called earlier to set 
	 * the values on the parameterized query
	 * 
	 * @param ps - an java.sql.PreparedStatement object     
	 * @return boolean - true if success     
	 * @throws JDBCDBManagerException 
	 */
	public boolean execPrepDeleteStmt(PreparedStatement ps) throws JDBCDBManagerException {
	
		// Always true when it returns; any failure is thrown as JDBCDBManagerException instead.
		boolean success = true;
		
		try {
			ps.execute();
		}
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37004, 6, sqle.toString());
			throw new JDBCDBManagerException();        
		}
		return success; 
	}    
	
	/**
	 * Executes the prepared statement held by this object (Delete) and returns success.  
	 * Precondition: ASSUMING JDBCDBManager.setValuesOnPrepSmt(...) was called earlier to set 
	 * the values on the parameterized query
	 * <br>
	 * Uses the prepareStmt member variable for this operation.
	 * 
	 * @return boolean - true if success     
	 * @see #execPrepCUDStmt(PreparedStatement)
	 * @throws JDBCDBManagerException  
	 */
	public boolean execPrepDeleteStmt() throws JDBCDBManagerException {
	
		// Always true when it returns; failures are thrown, as in the overload above.
		boolean success = true;
		
		try {
			prepStmt.execute();
		}
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37004, 6, sqle.toString());
			throw new JDBCDBManagerException();        
		}
		return success; 
	}    
	
	
	/**	 
	 * The execSP() method executes a stored procedure, binding the in parameters from
	 * the business object and copying the out parameters back into it.
	 *
	 * @param spInfo - a instance of JDBCStoredProcedureInfo
	 * @param cwcbo - the business object, used to retrieve parameter values and store return values
	 * @param callType - the kind of call, e.g. SINGLE, CONTAINER or DUMMY
	 * @return java.util.Vector - the ResultSet (may be null) followed by the CallableStatement
	 * @throws JDBCDBManagerException
	 */
	public Vector execSP(JDBCStoredProcedureInfo spInfo, CWConnectorBusObj cwcbo, String callType)   
		throws JDBCDBManagerException {

		// Builds "{ call name ( ?,... ) }", binds IP and IO values from cwcbo, registers OP and IO
		// outputs, runs the call and copies outputs back into cwcbo. Each element of getSPParams()
		// is a Vector holding the mode ("IP", "IO" or "OP") followed by the attribute name. The
		// name "RS" marks a cursor out parameter.
		JDBCUtility.trace(4, 90018, "execSP");
		
		ResultSet resultSet = null;		
		
		// index of the first out parameter that carries a ResultSet, -1 while none has been found
		int returnValIndex = -1;
		
		boolean oracleCursorFlag = false;
		Object cursorType = null;
	
		
		// A null procedure description returns null, not an empty Vector.
		if (spInfo == null) {
			JDBCUtility.trace(5, 37014);
			return null;
		}
	
		int numActualParameters = 0;
		String placeHolderStr = "";
		Vector returnVector = null;
	
	   /*========================================================================
		intialize the SP string
		==========================================================================*/
	
		Vector attrFunctionInfo = spInfo.getSPParams();
		if (attrFunctionInfo == null) {
			numActualParameters = 0;
		} else {
			numActualParameters = attrFunctionInfo.size();
			JDBCUtility.trace(4, 33025, Integer.toString(numActualParameters));
		}
		// Writes one "?," for every parameter except the last, then a single "?". For 3 parameters
		// this gives "?,?,?"; for 0 it gives "".
		for (int i = 0; i < numActualParameters - 1; i++) {
			placeHolderStr += "?,";
		}
		if (numActualParameters >= 1) {
			placeHolderStr += "?";
		}
		 
		// name of the SP, e.g {call employee.insert(?,?,?)} 
		String objectName = spInfo.getName();
		
		JDBCUtility.trace(5, 31006, objectName);
	
		String queryToExecute = "{ call " + objectName;
	
		// With 3 parameters the call reads "{ call name ( ?,?,? ) } ". With none, the parentheses
		// are left out: "{ call name } ".
		if (numActualParameters != 0) {
			queryToExecute += " ( ";
		}
		queryToExecute += placeHolderStr;
	
		if (numActualParameters != 0) {
			queryToExecute += " ) } ";
		} else {
			queryToExecute += " } ";
		}
	
	  /*====================================================================
	    Create Callable Statement
	   ====================================================================*/
		// close this object if already created       
		try {
			// Only one callable statement is kept. Closing the old one also closes any ResultSet a
			// caller still holds from an earlier execSP call.
			if (this.cstmt != null) {
				this.cstmt.close();
				this.cstmt=null;
			}
		}
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
			throw new JDBCDBManagerException();
		}
	   
		try {
			cstmt = conXion.prepareCall(queryToExecute);
			int paramIndex = -1;
			int batchType = -1;
			// Position goes up once for every parameter, whatever its mode, so position always
			// equals the list index + 1. The copy-back loop below depends on this when it reads
			// with counter.
			int position = 1;
			String paramAttrName = "";
			String paramType = "";
			String paramMode = "";
			String TMPSTR = "";
			String selectVal = "";

			JDBCAppSpecInfo asinfo = null;
			
			// readable form of the call, used for tracing only
			String callStringNamedParams = "{ call " + objectName + " ( ";
	        
			JDBCASIRetriever asir = new JDBCASIRetriever();
	        
			DateFormat dateFormat=null;
			
			int ind;
			try {
				asinfo = asir.retrieve(cwcbo.getName());

				for (ind = 0; ind < numActualParameters; ind++)
				{
					// the first element is the parameter mode (e.g. IO), the second the attribute name
					Vector params = (Vector)attrFunctionInfo.get(ind);
					paramMode = (String)params.get(0);
					if ( (paramMode.equalsIgnoreCase("IP") ) || (paramMode.equalsIgnoreCase("IO")) ) {

						paramAttrName =   (String)params.get(1);
						JDBCUtility.trace(5, 31004, paramMode,paramAttrName);
						try {
							int cbType = cwcbo.getTypeNum(paramAttrName);
	
							JDBCUtility.trace(5, 31005, paramMode, (cwcbo.getTypeName(paramAttrName)) );
							
							switch (cbType) {
							case 0:
								break;
							case 1:
								selectVal = cwcbo.getStringValue(paramAttrName);
								// selectVal is read in every case only to build the traced call
								// string. An ignored attribute is sent as SQL NULL of the matching
								// type.
								if (cwcbo.isIgnore(paramAttrName)) {
									// send in a null because we want to ignore this
									cstmt.setNull(position, Types.BIT);
								} else {
									boolean boolVal = cwcbo.getbooleanValue(paramAttrName);
									cstmt.setBoolean(position, boolVal);
								}    						    
								break;
							case 2:
								selectVal = cwcbo.getStringValue(paramAttrName);
								if (cwcbo.isIgnore(paramAttrName)) {
									// send in a null because we want to ignore this
									cstmt.setNull(position, Types.INTEGER);
								} else {
									int intVal = cwcbo.getintValue(paramAttrName);
									cstmt.setInt(position, intVal);
								}    						    
								break;
							case 3:
								selectVal = cwcbo.getStringValue(paramAttrName);
								if (cwcbo.isIgnore(paramAttrName)) {
									// send in a null because we want to ignore this
									cstmt.setNull(position, Types.FLOAT);
								} else {
									float floatVal = cwcbo.getfloatValue(paramAttrName);
									cstmt.setFloat(position, floatVal);
								}
								break;
							case 4:
								selectVal = cwcbo.getStringValue(paramAttrName);
								if (cwcbo.isIgnore(paramAttrName)) {
									// send in a null because we want to ignore this
									cstmt.setNull(position, Types.DOUBLE);
								} else {
									double dblVal = cwcbo.getdoubleValue(paramAttrName);
									cstmt.setDouble(position, dblVal);
								}
								break;							    
							case 5:
								selectVal = cwcbo.getStringValue(paramAttrName);
								if (cwcbo.isIgnore(paramAttrName)) {
									// send in a null because we want to ignore this
									cstmt.setNull(position, Types.VARCHAR);
								} else {
									String stringVal = cwcbo.getStringValue(paramAttrName);
									cstmt.setString(position, stringVal);									
								}
								break;							    							    
							case 6:
								selectVal = cwcbo.getStringValue(paramAttrName);
	
								Date javaDate = null;
								Timestamp javatimeStamp = null; 
								// Parses the string with the configured DateFormat. For a
								// non-timestamp attribute only the first whitespace-separated
								// token is used, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd",
								// so the time part comes out as midnight in the default time zone.
								if (selectVal != null) {
									// a date attribute uses only the date part (first token) of the configured format
									String browserDateFormat = JDBCConfigProps.config.getProperty("DateFormat");
									String globalDateFormat = browserDateFormat;
									if (! asinfo.getAttributeInfo(cwcbo.getAttrIndex(paramAttrName)).getIsTimeStamp()) {
										StringTokenizer stok = new StringTokenizer(browserDateFormat);
										globalDateFormat = stok.nextToken();
									} 
									dateFormat = new SimpleDateFormat(globalDateFormat);
									
									try {
										javaDate = dateFormat.parse(selectVal);
									}
									catch (ParseException pe) {
										JDBCUtility.logMsg(90012, 6, pe.toString());
										throw new JDBCDBManagerException();										
									}
	
									// if this type is a date, then create a java.sql.Date
									if ( ! asinfo.getAttributeInfo(cwcbo.getAttrIndex(paramAttrName)).getIsTimeStamp() ) {
										javaDate = new java.sql.Date( javaDate.getTime() );
									} 
						
									// Dates and timestamps are both bound with setTimestamp; the
									// java.sql.Date step above does not change the milliseconds.
									javatimeStamp = new Timestamp( javaDate.getTime() );
								}   									
								// A null attribute value leaves both javatimeStamp and javaDate
								// null, so the position is bound as SQL NULL.
								if (javatimeStamp == null) {
									cstmt.setNull(position, Types.TIMESTAMP);                                    
								} else if (selectVal != null) {
									cstmt.setTimestamp(position, javatimeStamp);
								}
								if (javaDate == null) {
									cstmt.setNull(position, Types.DATE);                                    
								} 							    
								break;
							case 7:
								selectVal = cwcbo.getStringValue(paramAttrName);
								if (selectVal == null) {
									cstmt.setNull(position, Types.LONGVARCHAR);
								} else if (selectVal != null) {
									cstmt.setString(position, selectVal);
								}
								break;							    
							default:
								JDBCUtility.trace(4, 37015, Integer.toString(cbType));
								break;
							} // **** end of switch(cbtype) *****
	
						} // end of try
						catch (AttributeNotFoundException asnf) {
							JDBCUtility.logMsg(34009, 6, Integer.toString(ind), cwcbo.getName());
							cstmt.close();
							cstmt = null;
							throw new JDBCDBManagerException();
						} 
						catch (AttributeNullValueException anve) {
							JDBCUtility.logMsg(34023, 6, Integer.toString(ind), cwcbo.getName());
							cstmt.close();
							cstmt = null;
							throw new JDBCDBManagerException();
						}
						catch (AttributeValueException ave) {
							JDBCUtility.logMsg(34020, 6, Integer.toString(ind), cwcbo.getName());
							cstmt.close();
							cstmt = null;
							throw new JDBCDBManagerException();
						}
						catch (WrongAttributeException wae) {
							JDBCUtility.logMsg(34019, 6, Integer.toString(ind), cwcbo.getName());
							cstmt.close();
							cstmt = null;
							throw new JDBCDBManagerException();
						} 				
						catch (NumberFormatException e) {
							JDBCUtility.logMsg(90011, 6, Integer.toString(ind), cwcbo.getName());
							cstmt.close();
							cstmt = null;
							throw new JDBCDBManagerException();
	
						}
	
						// Builds a readable copy of the call for the trace: null values show as
						// "null", others as their string, and the last parameter gets no trailing
						// comma.
						if (selectVal == null) {
							if(ind == numActualParameters - 1) {
								callStringNamedParams +=  "null "; 
							} else {
								callStringNamedParams +=  "null, ";
							}
						} else if(selectVal != null) {
							if(ind == numActualParameters - 1) {
								callStringNamedParams +=  selectVal + " "; 
							} else {
								callStringNamedParams +=  selectVal + ", ";
							}
						}
					} // end if
					
					// register out params for all out parameters
					if ( (paramMode.equalsIgnoreCase("OP") ) || (paramMode.equalsIgnoreCase("IO") ) ) {
	
						paramAttrName =  (String)params.get(1);
						JDBCUtility.trace(5, 31004, paramMode,paramAttrName);
						int cbType = 0;
						try {
	
							// A cursor out parameter is accepted only when RDBMSVendor is Oracle
							// and JDBCDriverClass is exactly "oracle.jdbc.driver.OracleDriver";
							// any other setup throws.
							if (paramAttrName.equals("RS")) {
								// a ResultSet out parameter needs the Oracle cursor type
								if (! oracleCursorFlag) {							
	
									String rdbms = JDBCConfigProps.config.getProperty("RDBMSVendor");
	
									JDBCUtility.trace(5, 31007, rdbms);
	
									if (! rdbms.equalsIgnoreCase("Oracle")) {
										JDBCUtility.logMsg(34041, 6, rdbms,"");
										throw new JDBCDBManagerException();
									}
	
									String jdbcDriverClassName = JDBCConfigProps.config.getProperty("JDBCDriverClass");
	
									// Verify that the the class is type of OracleDriver
									if (! jdbcDriverClassName.equals("oracle.jdbc.driver.OracleDriver")) {
										JDBCUtility.logMsg(34041, 6, rdbms, jdbcDriverClassName);
										throw new JDBCDBManagerException();
									}	
									
									try {
										Class oraType = Class.forName("oracle.jdbc.driver.OracleTypes");
										Object oraTypeObj = null; // CURSOR is static; the driver's class cannot be instantiated
										Field cursorField = oraType.getField("CURSOR");
										cursorType = (Integer)cursorField.get(oraTypeObj);
										oracleCursorFlag = true;
									}
									catch (IllegalAccessException iae) {
										JDBCUtility.logMsg(34042, 6, iae.getMessage());
										throw new JDBCDBManagerException();
									} 
									catch (NoSuchFieldException nsfe) {
										JDBCUtility.logMsg(34042, 6, nsfe.getMessage());
										throw new JDBCDBManagerException();
									} 
									catch (ClassNotFoundException cnfe) {
										JDBCUtility.logMsg(34042, 6, cnfe.getMessage());
										throw new JDBCDBManagerException();
									}
								}
	
								// "RS" has no attribute in cwcbo, so it is routed to case 0, which
								// registers the cursor type and skips copy-back.
								cbType = 0;
							} else {
								cbType = cwcbo.getTypeNum(paramAttrName);
							}
	
							if (paramAttrName.equals("RS")) {
								JDBCUtility.trace(5, 31005, paramMode,"ResultSet");
							} else {
								JDBCUtility.trace(5, 31005, paramMode, (cwcbo.getTypeName(paramAttrName)) );
							}
	
							switch (cbType) {
							case 0:
								if (paramAttrName.equals("RS")) {	
									cstmt.registerOutParameter(position,((Integer)cursorType).intValue());
								}
								// Only the first cursor position is kept; the results of any later
								// "RS" parameters are never read.
								if (returnValIndex == -1) { // remember the first ResultSet parameter
									returnValIndex = position;
								}
								break;
							case 1:
								cstmt.registerOutParameter(position, Types.BIT);        							    
								break;
							case 2:
								cstmt.registerOutParameter(position, Types.INTEGER);        							    
								break;
							case 3:
								cstmt.registerOutParameter(position, Types.FLOAT);
								break;
							case 4:
								cstmt.registerOutParameter(position, Types.DOUBLE);
								break;
							case 5:
								// Whether a string output is registered as CLOB comes from the
								// attribute's app-specific info; the copy-back below must read it
								// with the same choice, getClob or getString.
								if( ! asinfo.getAttributeInfo(cwcbo.getAttrIndex(paramAttrName)).getCLOBType() ) {
									cstmt.registerOutParameter(position, Types.VARCHAR);
								} else {
									cstmt.registerOutParameter(position, Types.CLOB);
								}									
								break;							    
							case 6:
								cstmt.registerOutParameter(position ,Types.TIMESTAMP);
								break;
							case 7:
								cstmt.registerOutParameter(position, Types.LONGVARCHAR);
								break;							    
							default:
								JDBCUtility.trace(4, 37015, Integer.toString(cbType));
								break;
							} 
						}
						catch (AttributeNotFoundException asnf) {
							JDBCUtility.logMsg(34009, 6, Integer.toString(ind), cwcbo.getName());
							cstmt.close();
							cstmt = null;
							throw new JDBCDBManagerException();
						} 
	
						// IO parameters already got their value in the trace string above, so only
						// pure OP parameters add "OUT" here.
						if (paramMode.equalsIgnoreCase("OP")) {
							if(ind == numActualParameters - 1) {
								callStringNamedParams +=  "OUT "; 
							} else {
								callStringNamedParams +=  "OUT, ";
							}
						}
					} // end if
					position++;
				} // end for
	
			  /*============================================================
				execute stmt
			  ============================================================*/     
				JDBCUtility.trace(4, callStringNamedParams + " )} ");
				                
								
				// executeQuery() when RS_Value is true and the call is SINGLE, otherwise execute()
				if ( (spInfo.getRSValue().equalsIgnoreCase("true") && callType.equals("SINGLE")) || returnValIndex != -1 && callType.equals("SINGLE") ) {
					JDBCUtility.trace(5, 31008, spInfo.getRSValue());	
					if (spInfo.getRSValue().equalsIgnoreCase("true") && callType.equals("SINGLE")) {
						resultSet = cstmt.executeQuery();
						JDBCUtility.trace(4, 37023);
					} else {
						cstmt.execute();
					}
					if  ( returnValIndex != -1 ) {
						// A cursor out parameter takes the place of any ResultSet that
						// executeQuery returned.
						resultSet = (ResultSet)cstmt.getObject(returnValIndex);
						JDBCUtility.trace(4, 33026, Integer.toString(returnValIndex));	
					}						
	                String cbAttrName = "";
					Hashtable sqlAttrInfoHash = null;
	                
					try {
						sqlAttrInfoHash = JDBCBusinessObject.columnNamesVsAttrNames(cwcbo);
					} catch (AttributeNotFoundException anfe) {
						JDBCUtility.logMsg(34009, 6, Integer.toString(ind),cwcbo.getName());
						throw new JDBCDBManagerException();
					}
					if (resultSet != null) {						
	
						ResultSetMetaData rsMD = resultSet.getMetaData();
	
						int colCount = 0;
						colCount = rsMD.getColumnCount();
	
						// Only the first row is copied into cwcbo. Columns are matched by their
						// upper-cased name through columnNamesVsAttrNames.
						if (resultSet.next()) {	// move pointer to first record                      
							for (int i = 1; i <= rsMD.getColumnCount(); i++) { 
								String retColName = rsMD.getColumnName(i).toUpperCase();	
								cbAttrName = (String)sqlAttrInfoHash.get(retColName);
								JDBCUtility.trace(5, 37024,cbAttrName, resultSet.getString(i));  
	
								try {
									if (cwcbo.getTypeNum(cbAttrName) != 6) {
										cwcbo.setStringValue(cbAttrName,resultSet.getString(i));
									} else {
	
										// a date attribute uses only the date part (first token) of the configured format
										String browserDateFormat = JDBCConfigProps.config.getProperty("DateFormat");
										String globalDateFormat = browserDateFormat;
		
										if (! asinfo.getAttributeInfo(cwcbo.getAttrIndex(cbAttrName)).getIsTimeStamp()) {
											StringTokenizer stok = new StringTokenizer(browserDateFormat);
											globalDateFormat = stok.nextToken();
										} 
	
										dateFormat = new SimpleDateFormat(globalDateFormat);
	
										String sDate = null;
		
										// Obtaining the generic date/time values from the JDBC driver
		
										Date javaUtilDate = null;
	
										java.sql.Date javaDate = null;
										// For a date attribute getDate is read first, but a
										// non-null getTimestamp on the same column replaces it.
										if( ! asinfo.getAttributeInfo(cwcbo.getAttrIndex(cbAttrName)).getIsTimeStamp() ) {
											javaDate = resultSet.getDate(i);
									
											if (javaDate != null) {
												javaUtilDate = new Date(javaDate.getTime());
											}
										}
		
										Timestamp javaTimestamp = null;
	
										javaTimestamp = resultSet.getTimestamp(i);
										if (javaTimestamp != null) {
											javaUtilDate = new Date(javaTimestamp.getTime());
										}
	
										try {				
											if (javaUtilDate != null) {
												sDate = dateFormat.format(javaUtilDate);    
											} else {
												// An empty date column puts the connector's ignore
												// value into the attribute, not null.
												sDate = JavaConnectorUtil.getIgnoreValue();	// we want to send in Ignore value because the time stamp value is empty 
											}
										}						    					    
										catch (IllegalArgumentException iae) {
											JDBCUtility.logMsg(90013, 6, Integer.toString(ind), cwcbo.getName());
											throw new JDBCDBManagerException();				       	
										}
	
										cwcbo.setStringValue(cbAttrName, sDate);
	
									}                   
								} catch (AttributeValueException ave) {
									JDBCUtility.logMsg(34020, 6, Integer.toString(ind), cwcbo.getName());
									throw new JDBCDBManagerException();
								} 	
								catch (AttributeNotFoundException asnf) {
									JDBCUtility.logMsg(34009, 6, Integer.toString(ind), cwcbo.getName());
									throw new JDBCDBManagerException();
								} 
								catch (WrongAttributeException wae) {
									JDBCUtility.logMsg(34019, 6, Integer.toString(ind), cwcbo.getName());
									throw new JDBCDBManagerException();
								}								                  
							}    
								
						}	
	
						// Multiple records, log error
						if (resultSet.next()) {  
							JDBCUtility.logMsg(34022, 6);
							throw new JDBCDBManagerException();					
						}	                   
					}                    
				} else if (spInfo.getRSValue().equalsIgnoreCase("true") && callType.equals("CONTAINER")) {
					// A CONTAINER call with RS value "true" returns its ResultSet to the caller
					// unread, and its out parameters are not copied back below.
					resultSet = cstmt.executeQuery();
				} else {
					cstmt.execute();
				}
				if (returnValIndex != -1) {
					resultSet = (ResultSet)cstmt.getObject(returnValIndex);
				}						
				// record resultSet (return value) in vector         
				returnVector = new Vector();
				// Element 0 is the ResultSet, which may be null; the callable statement is
				// appended as element 1 at the end.
				returnVector.addElement(resultSet);
	
				// set out parameter values on the business object attributes 
				if (!(spInfo.getRSValue().equalsIgnoreCase("true") && callType.equals("CONTAINER"))) {
					int returnedColIndex = 0;
					String finalString = null;	    	
					// counter starts at 1 and matches the positions used when binding, because
					// position went up once per parameter.
					for (int counter = 1; counter <= numActualParameters; counter++) {
						Vector params = (Vector)attrFunctionInfo.get(counter-1);
					
						if (params.get(0).equals("OP")  || params.get(0).equals("IO")) {
							paramAttrName =  (String)params.get(1);
	
							JDBCUtility.trace(5, 31009, params.get(0).toString(), paramAttrName);
						
							try {
								int cbType = 0;
								if (!paramAttrName.equals("RS")) {
									cbType = cwcbo.getTypeNum(paramAttrName);
								} else {
									cbType = 0;
								}
								
								if (paramAttrName.equals("RS")) {
									JDBCUtility.trace(5, 31005, params.get(0).toString(),"ResultSet");
								} else {
									JDBCUtility.trace(5, 31005, params.get(0).toString(),(cwcbo.getTypeName(paramAttrName)) );
								}
	
								switch (cbType) {
								case 0:
									break;
								case 1:
									boolean boolVal = cstmt.getBoolean(counter);
									// wasNull must be checked right after the getter, since it
									// reports only the last value read. An SQL NULL output sets
									// the attribute to null.
									if (! cstmt.wasNull()) {
										cwcbo.setbooleanValue(paramAttrName, boolVal);
									} else {
										cwcbo.setStringValue(paramAttrName, null);
									}          							    
									break;
								case 2:
									int intVal = cstmt.getInt(counter);
									if (! cstmt.wasNull()) {
										cwcbo.setintValue(paramAttrName, intVal);
									} else {
										cwcbo.setStringValue(paramAttrName, null);
									}          							    
									break;
								case 3:
									float floatVal = cstmt.getFloat(counter);
									if (! cstmt.wasNull()) {
										cwcbo.setfloatValue(paramAttrName, floatVal);
									} else {
										cwcbo.setStringValue(paramAttrName, null);
									}          							    
									break;
								case 4:
									double dblVal = cstmt.getDouble(counter);
									if (! cstmt.wasNull()) {
										cwcbo.setdoubleValue(paramAttrName, dblVal);
									} else {
										cwcbo.setStringValue(paramAttrName, null);
									}
									break;
								case 5:
									if( ! asinfo.getAttributeInfo(cwcbo.getAttrIndex(paramAttrName)).getCLOBType() ) {
										finalString = cstmt.getString(counter);
									} else {
										Clob clobSO = cstmt.getClob(counter);
										try {
											finalString = convertClobToString(clobSO);
										}
										catch (IOException ioe) {
											JDBCUtility.logMsg(37019, 6);
											throw new JDBCDBManagerException();
										}			
										
									}
									cwcbo.setStringValue(paramAttrName, finalString);
									break;							    
								case 6:
									Timestamp timeStampFromRS = cstmt.getTimestamp(counter);
									Date utilDateFromRS = null;
									String timeStampField = null;
									// Output timestamps are always formatted with the full
									// DateFormat, whether or not the attribute is a date-only one.
									if ( timeStampFromRS != null ) { 
										utilDateFromRS = new Date(timeStampFromRS.getTime());  
										String browserDateFormat = JDBCConfigProps.config.getProperty("DateFormat");
										DateFormat dateFormatBrowser = new SimpleDateFormat(browserDateFormat);
										try {
											timeStampField = dateFormatBrowser.format(utilDateFromRS);					    
										}
										catch (IllegalArgumentException iae) {
											JDBCUtility.logMsg(90013, 6, Integer.toString(counter), cwcbo.getName());
											throw new JDBCDBManagerException();				       	
										}
									}
									cwcbo.setStringValue(paramAttrName, timeStampField);
									break;
								case 7:
									finalString = cstmt.getString(counter);
									cwcbo.setStringValue(paramAttrName, finalString);
									break;							    
								default:
									JDBCUtility.trace(4, 37015, Integer.toString(cbType));
									break;
								} // ** end switch **
							} 
							catch (AttributeNotFoundException asnf) {
								JDBCUtility.logMsg(34009, 6, Integer.toString(counter), cwcbo.getName());
								cstmt.close();
								cstmt = null;
								throw new JDBCDBManagerException();
							} 
							catch (WrongAttributeException wae) {
								JDBCUtility.logMsg(34019, 6, Integer.toString(counter), cwcbo.getName());
								cstmt.close();
								cstmt = null;
								throw new JDBCDBManagerException();
							} 
							catch (AttributeValueException ave) {
								JDBCUtility.logMsg(34020, 6, Integer.toString(counter), cwcbo.getName());
								cstmt.close();
								cstmt = null;
								throw new JDBCDBManagerException();
							}					
						} // end if
						
						JDBCUtility.trace(4, 34043, cwcbo.getName(), finalString);            						
										
					} // *** end of for loop over the parameters
				}  

				// close statement
				if ( (callType.equals("SINGLE") || callType.equals("DUMMY") || spInfo.getRSValue().equalsIgnoreCase("false")) && returnValIndex == -1 ) {
					cstmt.close();
					cstmt = null;    	     				
				}
	
			} catch (JDBCASIRetrieverException ase) {
				JDBCUtility.logMsg(90007, 6);
				throw new JDBCDBManagerException();
			} 			
		} // end SQL try
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37010, 6, sqle.toString());
			throw new JDBCDBManagerException(); 
		}    
	
		JDBCUtility.trace(4, 90019, "execSP");
	
		// the ResultSet is the first value in the Vector  
		if (returnVector != null)  {
			// When the statement was closed above, cstmt is null and that null is what gets
			// appended.
			returnVector.addElement(cstmt); // the callable statement is passed out too
		}
	
		return returnVector; 
	}      
	

    
	/**
	 * Closes the Statement object that produced the given ResultSet.
	 * If it is the callable statement held by this object, that reference is cleared.
	 * 
	 * @param resultSet - the resultSet whose Statement should be closed
	 * @exception JDBCDBManagerException
	 * @see #disconnect()
	 */
	public void closeStmt(ResultSet resultSet) throws JDBCDBManagerException {

		int returnVal = 1;
		
		try {
			// Closing the statement also closes the ResultSet that was passed in.
			Statement stmt = resultSet.getStatement();
			stmt.close();
			// The reference is cleared so that disconnect or the next execSP does not close the
			// same statement again.
			if (stmt == this.cstmt) {
				this.cstmt = null; // so closing again will not be attempted
			}
		}
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
			throw new JDBCDBManagerException();
		}
	}    


	/**
	 * Issues a commit on the database using this connection.
	 *
	 * @return boolean - returns true if successful
	 * @throws JDBCDBManagerException 
	 */                
	public boolean commit() throws JDBCDBManagerException {
		
		// Always true when it returns; a failed commit is thrown, not returned.
		boolean committed = true;
		
		try {
			this.conXion.commit();
			JDBCUtility.trace(5, 37021);
		} catch (SQLException sqle) {
			JDBCUtility.logMsg(37008, 6);
			throw new JDBCDBManagerException();
		}
		
		return committed;
	}    


	/**
	 * Issues a rollback on the database using this connection.
	 *
	 * @return boolean - returns true if successful
	 * @throws JDBCDBManagerException 
	 */                
	public boolean rollback() throws JDBCDBManagerException {

		// Always true when it returns; a failed rollback is thrown, not returned.
		boolean rollBackSucc = true;
		
		try {
			this.conXion.rollback();
		}			
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37009, 6);
			throw new JDBCDBManagerException();				       				
		}
		
		return rollBackSucc;
	}    

	/**
	 * Set up and save the PreparedStatement object here.
	 * The first element of spShell is the SQL of the statement, the second a Vector of
	 * JDBCPrepAttribute values that are bound to its parameters in order.
	 *
	 * @param spShell - the statement SQL and its parameter values
	 * @throws JDBCDBManagerException
	 */
	public void setValuesOnPrepStmt(Vector spShell) throws JDBCDBManagerException  {
		
		try {
			// The old prepared statement is closed before a new one replaces it, which also closes
			// any ResultSet read from it.
			if (prepStmt != null) {
				prepStmt.close();
			}
		}  catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
			throw new JDBCDBManagerException();
		} 

		try {
			Object obj = null;
			Connection conn = this.getConnection();    

			if (conn == null) {
				JDBCUtility.logMsg(37013, 6);
				throw new JDBCDBManagerException();
			}

			// spShell.get(0) is the SQL. spShell.get(1) is a Vector of JDBCPrepAttribute, one per
			// '?', in order. A null or empty Vector leaves the statement unbound.
			String prepStmtStr = spShell.get(0).toString(); // get prepared statement SQL

			try {
				prepStmt = conn.prepareStatement(prepStmtStr);
			} catch (SQLException sqle) {
				JDBCUtility.logMsg(37000, 6, sqle.toString());
				throw new JDBCDBManagerException();
			} catch (Exception e) {
				JDBCUtility.logMsg(37013, 6);
				throw new JDBCDBManagerException();
			}
				

			// the values for the '?' placeholders of the query, in order
			Vector attrValues = (Vector)spShell.get(1);
				
			// set values on PreparedStatement                     
			if (attrValues == null || attrValues.size() == 0) {
			
			} else {
            JDBCUtility.trace(5, 37016);
				for (int i = 0; i < attrValues.size(); i++) {
	
					JDBCPrepAttribute jpa = (JDBCPrepAttribute)attrValues.get(i);
					int colType = jpa.attrType;

					switch (colType) {

					case 0:
						break;
					case 1:
						JDBCUtility.trace(5, jpa.attrValue);
						// Any string other than "true", in any letter case, binds false; only a
						// null value binds SQL NULL.
						Boolean booleanVal = Boolean.valueOf(jpa.attrValue);
                        if (jpa.attrValue != null) {					
							prepStmt.setBoolean(i + 1, booleanVal.booleanValue());
						} else {
							prepStmt.setNull(i + 1, Types.BIT);
						}
						break;
                       
					case 2:
						JDBCUtility.trace(5, jpa.attrValue);
                        if (jpa.attrValue != null) {										                           
                            String cfgPropVal = "true";
						    // When DriverSupportForLong is "false" the value must fit in an int;
						    // otherwise it is bound as a long. A malformed number is reported
						    // through the NumberFormatException handler at the end.
						    if (JDBCConfigProps.config.getProperty("DriverSupportForLong").equalsIgnoreCase("false")) {
    							prepStmt.setInt(i + 1, Integer.parseInt(jpa.attrValue));
                            } else {
                                prepStmt.setLong(i + 1, Long.parseLong(jpa.attrValue));                            
                            }    							                            
						} else {
							prepStmt.setNull(i + 1, Types.INTEGER);
						}
						break;							    

					case 3:
						JDBCUtility.trace(5, jpa.attrValue);
                        if (jpa.attrValue != null) {					
    						prepStmt.setFloat(i + 1, Float.parseFloat(jpa.attrValue));
                        } else {
                            prepStmt.setNull(i + 1, Types.FLOAT);
                        }
						break;
	
					case 4:
						JDBCUtility.trace(5, jpa.attrValue);
                        if (jpa.attrValue != null) {					                                
    						prepStmt.setDouble(i + 1, Double.parseDouble(jpa.attrValue));
                        } else {
                            prepStmt.setNull(i + 1, Types.DOUBLE);
                        }
						break;
	

					case 5:
						JDBCUtility.trace(5, jpa.attrValue);
						// Byte-array attributes are converted from their string form; a string
						// that cannot be parsed is logged together with the SQL and throws.
						if (jpa.isByteArray == true) {
							if (jpa.attrValue != null) {
							
								//  get the byte array from the String value                                    
								try {
									byte[] bytesToSet = JDBCUtility.string2byteArray(jpa.attrValue);
								
									prepStmt.setBytes(i + 1, bytesToSet);
								} catch (ParseException pe) {
									JDBCUtility.logMsg(34033, 6, (jpa.attrValue + ", " + pe.getMessage()), prepStmtStr);   
									throw new JDBCDBManagerException();
								}
							} else {
								prepStmt.setNull(i + 1, Types.BINARY);
							} 
						// long CLOB values are passed as an Oracle CLOB object
						}	else if ( jpa.isCLOB == true && jpa.attrValue !=null &&  jpa.attrValue.length() > 4095) {						
							Object clob = null;
                            try {
								clob = getClobObject(jpa.attrValue);	
							}catch (IOException ioe) {
								JDBCUtility.logMsg(37019, 6);
								throw new JDBCDBManagerException();
							} catch (NoSuchMethodError nsme) {
								JDBCUtility.logMsg(37020, 6);
								throw new JDBCDBManagerException();
                            }
							
							prepStmt.setObject(i + 1, clob);
						} else {
							// value to be saved
							if (jpa.attrValue != null) {
								prepStmt.setString(i + 1, jpa.attrValue);
							} else {
								prepStmt.setNull(i + 1, Types.VARCHAR);
							} 
						}
						break;   

					case 6:							    
						JDBCUtility.trace(5, jpa.attrValue);
						// Parses the date/timestamp value into a java.util.Date using the configured format                                     

						if (jpa.attrValue != null) {

							DateFormat dateFormat=null;

							// obtain the global DateFormat
							String ourDateFormat = JDBCConfigProps.config.getProperty("DateFormat");
						
							// check attribute type.                     
							String globalDateFormat = "";
							// Same date rule as in execSP: for a date attribute only the first
							// token of DateFormat is used, and it is bound with setDate instead of
							// setTimestamp.
							if (! jpa.isTS) {
								// obtain date format value only (ignore time) from global format
								StringTokenizer stok = new StringTokenizer(ourDateFormat);
								globalDateFormat = stok.nextToken();
							} else {
								// obtain date/time format, global value
								globalDateFormat = ourDateFormat;
							}
							dateFormat=new SimpleDateFormat(globalDateFormat);
							
							Date javaUtilDate;
						   	                            
							try {
								javaUtilDate = dateFormat.parse(jpa.attrValue);
							}
							catch (ParseException pe) {
								JDBCUtility.logMsg(90012, 6, pe.toString());
								throw new JDBCDBManagerException();											
							}
										
							// if this type is a date, then create a java.sql.Date					
							if ( ! jpa.isTS ) {
								java.sql.Date javaDate = new java.sql.Date( javaUtilDate.getTime() );
						
								// set it
								prepStmt.setDate(i + 1, javaDate);	
							}  else {						
							 	// create a time stamp given the java.util.Date
								Timestamp javatimeStamp = new Timestamp( javaUtilDate.getTime() );
						
								// set it
								prepStmt.setTimestamp(i + 1, javatimeStamp);
							}								
						}
						else {
							// A null date or timestamp is always bound as a TIMESTAMP null, even
							// for a date attribute.
							prepStmt.setNull(i + 1, Types.TIMESTAMP);
						}
						break;
                
					case 7:
						JDBCUtility.trace(5, jpa.attrValue);
						if (jpa.attrValue != null) {
            				prepStmt.setString(i + 1, jpa.attrValue);
						} else {
							prepStmt.setNull(i + 1, Types.LONGVARCHAR);
						}
						break;
						
					default:                             
						JDBCUtility.trace(4, 37015, Integer.toString(colType));
					} // end of switch

				}  // end of for loop 
			}  // else

		} // end of try
		catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
			throw new JDBCDBManagerException();
		} 
		catch (NumberFormatException nfe) {
			JDBCUtility.logMsg(37011, 6);
			throw new JDBCDBManagerException();			
		}
	}


	/**
	 * Closes a Prepared Statement.
	 * 
	 */
	public void closePrepStmt() throws JDBCDBManagerException  {
		try {
			// The reference is cleared so that a later setValuesOnPrepStmt or disconnect does not
			// close it again.
			if (this.prepStmt != null) {
				this.prepStmt.close();
				this.prepStmt = null;
			}
		}  catch (SQLException sqle) {
			JDBCUtility.logMsg(37000, 6, sqle.toString());
			throw new JDBCDBManagerException();
		} 
	}     

	/*
	* Writes the given String into a temporary Oracle CLOB.
	* @param val is String value of the CLOB 
	* @return an instance of clob with string sent by user
	* @throws IOException 
	*/
	private CLOB getClobObject(String val) throws SQLException, IOException, NoSuchMethodError {
		final boolean temporary = true;
		final int mode = 1;
			CLOB clob = null;
			// The temporary CLOB belongs to this object's connection. The same mode value is
			// passed to createTemporary and open.
			clob = CLOB.createTemporary(this.getConnection(), temporary, mode);
			clob.open(mode);
			Writer writer = clob.getCharacterOutputStream();
			writer.write(val);
			// The writer is flushed and closed before clob.close, so the whole string is in the
			// CLOB before it is bound with setObject.
			writer.flush();
			writer.close();
			clob.close();
			return clob;
	}  

	/**
	 * This method gets data from a CLOB object and returns it in a String.
	 * @param clob is the CLOB object returning the data.
	 * @return string of characters from CLOB, empty if clob is null
	 * @throws IOException
	 * @throws SQLException
	 */
    private String convertClobToString(Clob clob) throws IOException, SQLException {
        String returnString = "";
 
        // the CLOB is read in chunks of this size
        final int MAX_STR_LEN = 30000;
 
		// A null CLOB gives an empty string, not null.
		if (clob == null) {
			return "";
		}

		long clobLength = clob.length();
		long pos = 1;
		returnString = "";
			 
		// Reads the CLOB in 30000-character chunks from 1-based positions. For a length of 65000
		// it reads (1, 30000), (30001, 30000) and (60001, 5000), after which the count drops to
		// -25000 and the loop stops.
		for( ; clobLength  > 0 ; clobLength -= MAX_STR_LEN) {
			
			if ( clobLength <= MAX_STR_LEN) {
				returnString = returnString.concat( clob.getSubString(pos, (int)clobLength));
			} else {
				returnString = returnString.concat( clob.getSubString(pos, MAX_STR_LEN));
			}
			
			pos +=  MAX_STR_LEN;
		}

		return returnString;
    }
	
}
