package com.valredor.oda.jdbcoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBAnalyzerException;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** 
 * This class reads schema, table, key and column information from the
 * database metadata.
 */
public class JDBCDBAnalyzer 
{
	DatabaseMetaData dbmd = null;
	JDBCDBManager dbMgrForAnalysis = null;

	/**
	 * Constructor
	 * This saves the dbManager in a field and queries the metadata
	 * from it.
	 * @throws JDBCDBAnalyzerException 
	 */
	public JDBCDBAnalyzer(JDBCDBManager dbMgr) throws JDBCDBAnalyzerException
	{
		// The metadata is read once here, and every later query uses this same object. Any failure
		// while connecting is wrapped in JDBCDBAnalyzerException.
		dbMgrForAnalysis = dbMgr;

		try 
		{
			dbmd = dbMgrForAnalysis.getConnection().getMetaData();
		} catch (Exception e) {
			throw new JDBCDBAnalyzerException(e.getMessage());
		}

	}

	/**
	 * return the DatabaseMetaData for this analyzer.
	 */
	public DatabaseMetaData getDatabaseMetaData() 
	{
		return dbmd;
	}

	/**
	 * Get the String[] of schemas available in this JDBCDBMgr.
	 * If currentSchema is not null, only that schema is returned
	 * when it exists.
	 */
	public String[] getSchemas(String currentSchema, int flag) throws JDBCDBAnalyzerException 
	{		
		
		ODKUtility odkUtil = JDBCOda.odkUtil;										
										
		odkUtil.trace(1, 9000, 4, "getSchemas");
		
		ResultSet rs = null;
		String[] schemas = null;
        Vector vSchemas = new Vector();
	    
		try
		{
		    rs = dbmd.getSchemas();
	    
		    while(rs.next())
		    {
				String schema = new String ( rs.getString(1));
				// The match is exact and case-sensitive. A schema that is not found gives an empty
				// array, not null.
				if (currentSchema == null || currentSchema.equals(schema))
					vSchemas.add(schema);
		    }
		    rs.close();
		   
		    schemas = new String[vSchemas.size()];
		    vSchemas.copyInto(schemas);
		} 
		catch (SQLException e) 
		{
		    odkUtil.trace(0, 3000, 6, e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3000, 6, e.getMessage()));
		}
		catch (Exception e)
		{
		    odkUtil.trace(0, 3001, 6, e.getMessage());  
            throw new JDBCDBAnalyzerException(odkUtil.getMsg(3001, 6, e.getMessage()));
		}
		
		
		odkUtil.trace(1, 9001, 4, "getSchemas");
		
		return schemas;
	}

	
	/**
	 * Get the String[] of tables available in this schema.
	 */
	public String[] getTables(String schemaName, int flag) throws JDBCDBAnalyzerException 
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;										
		
		
		odkUtil.trace(1, 9000, 4, "getTables");
		
		ResultSet rs = null;
		String[] tables = null;	
		String[] jdbcTableNames = {"TABLE"};

		Vector vTables = new Vector();
		
		try
		{
		    // A null catalog leaves the catalog out of the search, "%" matches every name, and
		    // only rows of type TABLE are returned. Column 3 is TABLE_NAME.
		    rs = dbmd.getTables(null, schemaName, "%", jdbcTableNames);
	    
		    while(rs.next())
				vTables.add(new String (rs.getString(3)));		    
		
		    rs.close();
        
		    tables = new String[vTables.size()];
		    vTables.copyInto(tables);
		} 
		catch (SQLException e) 
		{
		    odkUtil.trace(0, 3003, 6, e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3003, 6, e.getMessage()));
		}
		
		
		odkUtil.trace(1, 9001, 4, "getTables");
		
		return tables;

	}

	/**
	 * Get the String[] of views available in this schema.
	 */
	public String[] getViews(String schemaName, int flag) throws JDBCDBAnalyzerException 
	{
		ResultSet rs = null;
		String[] views = null;	
		String[] jdbcTableNames = {"VIEW"};	
		
		ODKUtility odkUtil = JDBCOda.odkUtil;										
		
		odkUtil.trace(1, 9000, 4, "getViews");

		Vector vViews = new Vector();
		
		try
		{
		    // This is the same query as getTables, but limited to type VIEW.
		    rs = dbmd.getTables (null, schemaName, "%", jdbcTableNames);
		
		    while(rs.next())
				vViews.add(new String (rs.getString(3)));		    

		    rs.close();

		    views = new String[vViews.size()];
		    vViews.copyInto(views);
		} 
		catch (SQLException e) 
		{
		    odkUtil.trace(0, 3005, 6, e.getMessage());  
            throw new JDBCDBAnalyzerException(odkUtil.getMsg(3005, 6, e.getMessage()));  
		}		
		
		odkUtil.trace(1, 9001, 4, "getViews");

		return views;
	}

	/**
	 * Get the primary key column names for a particular table.
	 * This returns an empty Vector if the table has no primary keys.
	 */
	public Vector getPrimaryKeys(String schemaName, String tableName) throws JDBCDBAnalyzerException 
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;										
		
		
		odkUtil.trace(1, 9000, 4, "getPrimaryKeys");
		
		ResultSet rs = null;

		Vector primaryKeys = new Vector();

		try
		{
		    // Column 4 is COLUMN_NAME. A table without a primary key gives an empty vector.
		    rs = dbmd.getPrimaryKeys(null, schemaName, tableName );	
	        
		    while(rs.next())
		        primaryKeys.add(new String(rs.getString(4)));	      

		    rs.close();
		} 
		catch (SQLException e) 
		{
		    odkUtil.trace(0, 3007, 6, e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3007, 6, e.getMessage()));    
        }
		catch(Exception e)
		{
		    odkUtil.trace(0, 3008, 6, e.getMessage());
		    throw new JDBCDBAnalyzerException();
		}
	
		odkUtil.trace(1, 9001, 4, "getPrimaryKeys");
		
		return primaryKeys;
	}

	/**
	 * Get the column names for this table. 
	 */
	public String[] getColumns(String schemaName, String tableName) throws JDBCDBAnalyzerException 
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;										
		
		
		odkUtil.trace(1, 9000, 4, "getColumns");
		
		ResultSet rs = null;
		String[] columns = null;
		Vector vColumns = new Vector();
		
		try
		{
		    // The schema and table names are JDBC search patterns here, so "_" or "%" in a name
		    // also matches other tables. Column 4 is COLUMN_NAME, and JDBC orders these rows by
		    // ordinal position, which fixes the attribute order.
		    rs = dbmd.getColumns(null, schemaName, tableName,"%");
		    
		    while(rs.next())
		        vColumns.add(new String(rs.getString(4)));
		        
		    rs.close();
	      
		    columns = new String[vColumns.size()];
		    vColumns.copyInto(columns);
		} 
		catch (SQLException e) 
		{
		    odkUtil.trace(0, 3009, 6, e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3009, 6, e.getMessage()));
		}
        catch(Exception e)
        {
            odkUtil.trace(0, 3010, 6, e.getMessage()); 
            throw new JDBCDBAnalyzerException();
        }
		
		odkUtil.trace(1, 9001, 4, "getColumns");
		
		return columns;
	}

	
	/**
	 * Check if this column is nullable.  If column is nullable, then TRUE will 
	 * be returned.  Otherwise, return FALSE.
	 *
	 * This will return FALSE if the column does not exist.
	 */
	public boolean isColumnNullable(String schemaName, String tableName, String columnName) throws JDBCDBAnalyzerException 
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;										
		
		ResultSet rs = null;
		String isNullableAsString = null;
		boolean isNullable = false;

		try
		{
		    // Here the column name is also a search pattern, and only the first matching row is
		    // read.
		    rs = dbmd.getColumns(null, schemaName, tableName, columnName);

			if ( rs.next()  )
			{                
				 // column 18 is IS_NULLABLE
				 isNullableAsString = rs.getString(18);
                 // Only the exact value "YES" counts as nullable. "NO", an empty value, null or a
                 // missing column all give false.
                 if (isNullableAsString == null)
                     isNullable = false;
                else if (isNullableAsString.toString().equals("YES"))
					isNullable = true;
				else
					isNullable = false;
			}
			rs.close();
		} 
		catch (SQLException e) 
		{
		    odkUtil.trace(0, 3011, 6,
		            columnName,e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3011, 6, e.getMessage()));
		}
		catch (Exception e)
		{
		    odkUtil.trace(0, 3012, 6,
		            columnName,e.getMessage());  
		    throw new JDBCDBAnalyzerException();
		}
		return isNullable;
	}

	
	/**
	 * Get the column type from the DBMS for this particular column.
	 * This should return null if there is no such column.
	 */
	public String getColumnType(String schemaName, String tableName, String columnName) 
															throws JDBCDBAnalyzerException  
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;										
		
		ResultSet rs = null;
		String colType = null;
		
		try
		{
        	rs = dbmd.getColumns(null, schemaName, tableName, columnName);
        
        	if ( rs.next() )
        	{
        		// DATA_TYPE holds a java.sql.Types code, which is returned as text for
        		// translateDataType to parse. If no row is found, the result stays null.
        		colType = new String(rs.getString("DATA_TYPE"));
        	}
		} 
		catch (SQLException e)
		{
		    odkUtil.trace(0, 3013, 6,
		            columnName,e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3013, 6, e.getMessage()));
		}
		catch (Exception e)
		{
		    odkUtil.trace(0, 31014, 6,
		            columnName,e.getMessage());  
		    throw new JDBCDBAnalyzerException();
		}
		finally
		{
			if (rs != null)
			{
				try { rs.close(); } catch (SQLException e) { }
			}
		}
		
		return colType;
	}

	/**
	 * Get the column size from the DBMS for this particular column.
	 * This should return 0 if there is no such column.
	 */
	public int getColumnSize(String schemaName, String tableName, String columnName) throws JDBCDBAnalyzerException 
	{
		ODKUtility odkUtil = JDBCOda.odkUtil;
		
		ResultSet rs = null;
		String colSizeAsString = null;
		int colSizeAsInt = 0;
		
		try
		{
        	rs = dbmd.getColumns(null, schemaName, tableName, columnName);
        	
        	if ( rs.next() )
        	{
        		// column 7 is COLUMN_SIZE
        		colSizeAsString = rs.getString(7);
        		rs.close();
        		
        		if (colSizeAsString == null)
                    colSizeAsString = "0";
        		colSizeAsInt = Integer.parseInt(colSizeAsString);
        	}
        	else
        		rs.close();
		} 
		catch (SQLException e)
		{
		    odkUtil.trace(0, 3015, 6,
		                    columnName,e.getMessage());  
		    throw new JDBCDBAnalyzerException(odkUtil.getMsg(3015, 6, e.getMessage()));
		    
		}
		catch(Exception e)
		{
			e.printStackTrace();
		    odkUtil.trace(0, 3016, 6,
		            columnName,e.getMessage());  
		    throw new JDBCDBAnalyzerException();
		}

        
		return colSizeAsInt;
	}
	

}
