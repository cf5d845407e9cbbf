/*
 * Reads catalog information from a database through the JDBC DatabaseMetaData that the constructor
 * takes from a JDBCDBManager's connection. The list methods each run one metadata query and copy
 * one name column from every row into a Vector. They return that Vector as an array, or as the
 * Vector itself for primary keys, and close the result set on success. The per-column methods look
 * up one column of a table or procedure and read its nullability, type or size from the first
 * returned row. Each SQLException is traced and rethrown as a JDBCDBAnalyzerException with a
 * formatted message, so SQL failures reach callers as one exception type.
 */
package com.valredor.oda.jdbcoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBAnalyzerException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JDBCDBAnalyzer {

	/**
	 * Metadata of the manager's connection, set once in the constructor and read by every query
	 * method, so calls belong between creating the manager and releasing it.
	 */
	DatabaseMetaData dbmd = null;
	JDBCDBManager dbMgrForAnalysis = null;

	//Constructor
	public JDBCDBAnalyzer(JDBCDBManager dbMgr) throws JDBCDBAnalyzerException{
		// Any failure here, including a manager built without a connection, is rethrown as an
		// analyzer exception carrying only the cause's message.
		dbMgrForAnalysis = dbMgr;
		Connection conxion = null;
		try {			
			conxion = dbMgrForAnalysis.getConnection();
			dbmd = conxion.getMetaData();
		} catch (Exception ex){
			throw new JDBCDBAnalyzerException(ex.getMessage());
		}
	}

	public DatabaseMetaData getDatabaseMetaData(){
		return dbmd;
	}

	//Get list of schemas

	public String[] getSchemas(String filter, int dbType) throws JDBCDBAnalyzerException {
		// Returns names from the first column (TABLE_SCHEM) of getSchemas. The filter is an exact,
		// case-sensitive match, not a pattern, so filter "HR" yields only "HR" entries, or an
		// empty array when none match.
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getSchemas");
		ResultSet rset = null;
		Vector vlist = new Vector();
		String list[] = null;
		try {
			rset = dbmd.getSchemas();
			while (rset.next()) {
				// A null schema name makes this copy throw NullPointerException, which the general
				// catch below turns into an analyzer exception.
				String schemaName = new String (rset.getString(1));
				if (filter == null || filter.equals(schemaName)){ // if the filter is null then we are going to add them all.
					vlist.add( schemaName );
				}
			}
			rset.close();
			list = new String [vlist.size()];
			vlist.copyInto(list);
		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3000, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3000, 
							6, 
							ex.getMessage() ) );
		} catch ( Exception ex ) {
			odkUtil.trace(
					0, 
					3001, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3001, 
							6, 
							ex.getMessage() ) );
		}	

		odkUtil.trace(1, 9001, 4, "getSchemas");
		return list;
	}

	/**
	 * Lists column 3 (TABLE_NAME) for objects of type TABLE in schemas matching schemaPattern. The
	 * null catalog and the name pattern % put no limit there, and JDBC treats a null schemaPattern
	 * as no schema limit.
	 */
	public String[] getTables(String schemaPattern,int dbType) throws JDBCDBAnalyzerException {
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getTables");
		ResultSet rset = null;
		Vector vlist = new Vector();
		String list[] = null;
		String[] types = { "TABLE" }; 
		try {
			rset = dbmd.getTables(null, schemaPattern, "%", types);
			while (rset.next()) {
				// Only SQLException is translated in this method; a runtime exception, such as
				// from a null name, passes out unchanged.
				vlist.add( new String (rset.getString(3)) );
			}
			rset.close();
			list = new String [vlist.size()];
			vlist.copyInto(list);
		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3003, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3003, 
							6, 
							ex.getMessage() ) );
		}

		odkUtil.trace(1, 9001, 4, "getTables");
		return list;
	}

	/**
	 * Same query as getTables but restricted to type VIEW; gives an empty array when none exist.
	 */
	public String[] getViews(String schemaPattern, int dbType) throws JDBCDBAnalyzerException {
		ResultSet rset = null;
		String[] types = { "VIEW" }; 
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getViews");
		Vector vlist = new Vector();
		String list[] = null;
		try {
			rset = dbmd.getTables(null, schemaPattern, "%", types);
			while (rset.next()) {
				vlist.add( new String (rset.getString(3)) );
			}
			rset.close();
			list = new String [vlist.size()];
			vlist.copyInto(list);
		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3005, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3005, 
							6, 
							ex.getMessage() ) );
		}

		odkUtil.trace(1, 9001, 4, "getViews");
		return list;
	}

	/**
	 * Lists column 3 (PROCEDURE_NAME) of getProcedures for every procedure in the schemas matching
	 * schemaPattern, with no catalog limit.
	 */
	public String[] getStoredProcedures(String schemaPattern, int dbType) throws JDBCDBAnalyzerException {
		ResultSet rset = null;
		String catalog = null;
		String procNamePattern = "%";
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getStoredProcedures");
		Vector vlist = new Vector();
		String list[] = null;
		try {

			rset = dbmd.getProcedures(catalog, schemaPattern, procNamePattern );
			while (rset.next()) {
				vlist.add( new String (rset.getString(3)) );
			}
			rset.close();
			list = new String [vlist.size()];
			vlist.copyInto(list);
		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3005, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3005, 
							6, 
							ex.getMessage() ) );
		}

		odkUtil.trace(1, 9001, 4, "getStoredProcedures");
		return list;
	}

	/**
	 * Same query as getViews but with type SYNONYM; names again come from column 3.
	 */
	public String[] getSynonymsAndNicknames(String schemaPattern, int dbType) throws JDBCDBAnalyzerException {
		ResultSet rset = null;
		String[] types = { "SYNONYM" }; 
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getSynonymsAndNickNames");
		Vector vlist = new Vector();
		String list[] = null;

		try {

			rset = dbmd.getTables(null, schemaPattern, "%", types);
			while (rset.next()) {
				vlist.add( new String (rset.getString(3)) );
			}
			rset.close();
			list = new String [vlist.size()];
			vlist.copyInto(list);

		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3017, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3017, 
							6, 
							ex.getMessage() ) );
		}

		odkUtil.trace(1, 9001, 4, "getSynonymsAndNickNames");
		return list;
	}

	/**
	 * Returns the COLUMN_NAME values (column 4) of getPrimaryKeys for objectName, in the driver's
	 * row order; an object without a primary key gives an empty Vector. Non-SQL failures are
	 * rethrown without a message.
	 */
	public Vector getPrimaryKeys (boolean isProcedure, String schemaPattern, String objectName) throws JDBCDBAnalyzerException
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getPrimaryKeys");
		ResultSet rset = null;
		String catalog = null;
		Vector vlist = new Vector();  //list of primary key column names.
		try {
			rset = dbmd.getPrimaryKeys (catalog, schemaPattern, objectName);
			while (rset.next()) {
				vlist.add( new String (rset.getString(4)) ); //column names.
			}
			rset.close();
		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3007, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3007, 
							6, 
							ex.getMessage() ) );
		} catch ( Exception ex ) {
			odkUtil.trace(
					0, 
					3008, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException();
		}	

		odkUtil.trace(1, 9001, 4, "getPrimaryKeys");
		return vlist;
	}

	/**
	 * Lists column 4, which is COLUMN_NAME in both result shapes, for a procedure's parameters or
	 * for a table's columns. objectName is passed as a pattern, so % or _ in it can match other
	 * objects too.
	 */
	public String[] getColumns(boolean isProcedure, String schemaPattern, String objectName) throws JDBCDBAnalyzerException{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		odkUtil.trace(1, 9000, 4, "getColumns");
		ResultSet rset = null;
		String catalog = null;
		Vector vlist = new Vector();
		String list[] = null;
		try {
			if (isProcedure)
				rset = dbmd.getProcedureColumns(catalog, schemaPattern, objectName, "%");
			else
				rset = dbmd.getColumns(catalog, schemaPattern, objectName, "%");


			while (rset.next()) {
				vlist.add( new String (rset.getString(4)) );
			}
			rset.close();
			list = new String [vlist.size()];
			vlist.copyInto(list);
		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3009, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3009, 
							6, 
							ex.getMessage() ) );
		} catch ( Exception ex ) {
			odkUtil.trace(
					0, 
					3010, 
					6, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException();
		}	

		odkUtil.trace(1, 9001, 4, "getColumns");
		return list;
	}

	/**
	 * Only the first row matching colName is read, and colName is also a pattern. For procedures
	 * the result is true only when NULLABLE equals DatabaseMetaData.procedureNullable (1);
	 * no-nulls and unknown both give false.
	 */
	public boolean isColumnNullable(boolean isProcedure, String schemaPattern, String objectName, String colName) throws JDBCDBAnalyzerException{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		ResultSet rset = null;
		String catalog = null;
		String tmpval = null;


		try {
			if (isProcedure)
				rset = dbmd.getProcedureColumns(catalog, schemaPattern, objectName, colName);
			else
				rset = dbmd.getColumns(catalog, schemaPattern, objectName, colName);

			if (rset.next()) {
				if (isProcedure) {
					int ret = rset.getInt("NULLABLE");
					rset.close();

					if (ret == 1) return true;
					else return false;

				}
				else {
					// Column 18 is IS_NULLABLE; only exactly "YES" counts as nullable, and "NO",
					// an empty string (unknown) or null all give false.
					tmpval = rset.getString(18);
					rset.close();
					if (tmpval == null) return false;
					else if (!tmpval.toString().equals("YES")) return false;
					else return true;
				}

			}
			else {
				// An unknown column is reported as not nullable rather than as an error.
				rset.close();
				return false;
			}

		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3011, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3011, 
							6, 
							ex.getMessage() ) );
		}
		catch ( Exception ex ) {
			odkUtil.trace(
					0, 
					3012, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException();
		}
	}


	/**
	 * Returns COLUMN_TYPE, the parameter kind as a DatabaseMetaData.procedureColumn* constant, of
	 * the first procedure column matching colName. When nothing matches it stays 0, which is
	 * procedureColumnUnknown.
	 */
	public short getSPAttribColumnType(String schemaPattern, String objectName, String colName) throws JDBCDBAnalyzerException{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		ResultSet rset = null;
		String catalog = null;
		short columnType = 0;

		try {
			rset = dbmd.getProcedureColumns(catalog, schemaPattern, objectName, colName);

			if (rset.next()) {
				columnType = rset.getShort("COLUMN_TYPE");
			}
			rset.close();

		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3013, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3013, 
							6, 
							ex.getMessage() ) );
		}
		catch ( Exception ex ) {
			odkUtil.trace(
					0, 
					31014, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException();
		}
		return columnType;
	}


	/**
	 * Returns DATA_TYPE as text, the java.sql.Types code in decimal, or null when no row matches.
	 * Unlike its siblings it closes the result set in finally on both success and failure, and
	 * ignores errors from that close.
	 */
	public String getColumnType(boolean isProcedure, String schemaPattern, String objectName, String colName) throws JDBCDBAnalyzerException{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		ResultSet rset = null;
		String catalog = null;
		String columnType = null;

		try {
			if (isProcedure)
				rset = dbmd.getProcedureColumns(catalog, schemaPattern, objectName, colName);
			else
				rset = dbmd.getColumns(catalog, schemaPattern, objectName, colName);

			if (rset.next()) {
				columnType = new String(rset.getString("DATA_TYPE"));
			}

		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3013, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3013, 
							6, 
							ex.getMessage() ) );
		}
		catch ( Exception ex ) {
			odkUtil.trace(
					0, 
					31014, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException();
		}
		finally {
			if (rset != null) {
				try { rset.close(); } catch ( SQLException e ) { }
			}
		}
		return columnType;
	}

	/**
	 * Returns the declared size of the first matching column. A procedure column uses LENGTH, and
	 * getInt gives 0 for SQL NULL. A table column uses COLUMN_SIZE (column 7), where null counts
	 * as 0. No matching row gives 0.
	 */
	public int getColumnSize(boolean isProcedure, String schemaPattern, String objectName, String colName) throws JDBCDBAnalyzerException{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		ResultSet rset = null;
		String catalog = null;
		String tmpval = null;
		int max = 0;

		try {
			if (isProcedure)
				rset = dbmd.getProcedureColumns(catalog, schemaPattern, objectName, colName);
			else
				rset = dbmd.getColumns(catalog, schemaPattern, objectName, colName);


			if (rset.next()) {
				if (isProcedure) {
					max = rset.getInt("LENGTH");
					rset.close();
				}
				else {
					tmpval = rset.getString(7);
					rset.close();
					if (tmpval == null) tmpval = "0";
					// Text that is not an integer throws NumberFormatException, which the general
					// catch prints, traces and rethrows as an analyzer exception with no message.
					max = Integer.parseInt(tmpval);
				}
			}
			else {
				rset.close();
				return 0;
			}

		} catch ( SQLException ex ) {
			odkUtil.trace(
					0, 
					3015, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException(
					odkUtil.getMsg(
							3015, 
							6, 
							ex.getMessage() ) );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			odkUtil.trace(
					0, 
					3016, 
					6,colName, 
					ex.getMessage() );
			throw new JDBCDBAnalyzerException();
		}
		return max;		
	}

}
