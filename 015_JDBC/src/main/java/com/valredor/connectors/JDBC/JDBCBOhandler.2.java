package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCRetrieveException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Business object handler for the JDBC connector; only retrieve by content is implemented here.
 */
public class JDBCBOhandler extends CWConnectorBOHandler
{
	JDBCSPRetriever spRtrvr = null;

	/**
	 * Returns 1 on success, -7 when no row matches, -5 when more than one row matches and -1 when
	 * the attribute info cannot be read; other failures are logged and thrown. The order is fixed:
	 * before-SP, copy attributes, query or SP, after-SP, then recursive retrieve.
	 */
	private int doRetrieveByContent(CWConnectorBusObj busObject,
			                        JDBCSessionServices cspSession) 
			throws JDBCRetrieveException
	{
		JDBCUtility.trace(1, 90018, "doRetrieveByContent");
		ResultSet resultSet = null;
		// set to 1 when more than one row matched the content
		int blankRowRet = 0;
		JDBCConfigProps.config.getProperty("DateFormat");
		int status = 1;
		boolean isStrictSyntax = false;
		Vector preparedStmtValues = null;
		JDBCStoredProcedureInfo spInfo = null;
		JDBCDBManager dbManager = cspSession.getDBManager();
		try
		{
        	// Any failure of the before-SP aborts the retrieve before a query is run.
        	dbManager.execSP(spRtrvr.getSPBeforeRetrieveByContent(busObject.getName()), 
        			        busObject, "SINGLE");
		}
		catch (JDBCDBManagerException e)
		{
			JDBCUtility.logMsg(37005, 6);
			throw new JDBCRetrieveException();
		}
		
		try
		{
			JDBCBusinessObject.setCopyAttributes(busObject, null);
		}
		catch (WrongAttributeException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}
		catch (AttributeNotFoundException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}
		catch (AttributeNullValueException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}
		catch (AttributeValueException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}

		spInfo = spRtrvr.getSPForRetrieveByContent(busObject.getName());
		// When no stored procedure is set for retrieve by content, SQL is generated from the
		// object's attributes and the first row is read here.
		if (spInfo == null)
		{
			try
			{
				preparedStmtValues = JDBCQueryBuilder.retrieveByContentSQL(busObject);
			}
	        catch (JDBCQueryBuilderException e)	
			{
	        	JDBCUtility.logMsg(35026, 6);
	        	throw new JDBCRetrieveException();
			}
			try
			{
				dbManager.setValuesOnPrepStmt(preparedStmtValues);
				resultSet = dbManager.execPrepStmt();
			}
			catch (JDBCDBManagerException e)
			{
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCRetrieveException();
			}
			try
			{
				isStrictSyntax = resultSet.next();
			}
			catch (SQLException e)
			{
				JDBCUtility.logMsg(35016, 
		                           6, busObject.getName(), e.getMessage());
				throw new JDBCRetrieveException();
			}
			// No matching row: the result set and prepared statement are closed and -7 is returned
			// before the after-SP and recursive retrieve run.
			if (!isStrictSyntax)
	        {
	        	JDBCUtility.logMsg(35030, 
	        			           6, busObject.getName());
	        	try
	            {
	        		if (resultSet != null)
	        		{
	        			resultSet.close();
	        			try
	        			{
	        				dbManager.closePrepStmt();
	        			}
	        			catch (JDBCDBManagerException e)
	        			{
	        				JDBCUtility.logMsg(37012,
	        						           6);	            	
	        				throw new JDBCRetrieveException();
	        			}
	        		}
	            	return -7;
	            }
	            catch (SQLException e)
	            {
	            	JDBCUtility.logMsg(37000, 6, e.toString());	            	
	            	throw new JDBCRetrieveException();
	            }
	        }
			boolean rowsLeft = true;
			int i = 0;
			try
			{
				JDBCASIRetriever asiRetriever = new JDBCASIRetriever();
				JDBCAppSpecInfo appSpecInfo = asiRetriever.retrieve(busObject.getName());		
				// JDBC column index, starting at 1. It moves only for attributes that read a
				// column, so the generated select must list the simple, non-SP, non-placeholder
				// attributes in attribute order.
				int blankRowCol = 1;
				// The last attribute is never read from the result set.
				for (i = 0; i < busObject.getAttrCount() - 1; i++)
				{
					if((JDBCBusinessObject.isSPAttribute(busObject, i) == true) ||
					   (JDBCBusinessObject.isPlaceHolder(busObject, i) == true))
					{
						// Ignore stored procedure attributes and HLO place holders
						continue;
					}
					Date attrValueDate = null;
					java.sql.Timestamp sqlAttrValueTimestamp = null;
					Clob clobAttr = null;
					String attrValueStr = null;
					if (!busObject.isObjectType(i))
					{
						// if attribute is not an ABO
						// checking if it is of date type
						if(busObject.getTypeNum(i) == 6)
						{
							String tmpStr = JDBCConfigProps.config.getProperty("DateFormat");
		                    DateFormat df;
		                    if (appSpecInfo.getAttributeInfo(i).getIsTimeStamp())
		                    {
			                    df = new SimpleDateFormat(tmpStr);		                    	
		                    }
		                    else
		                    {
		                    	// If date format from configuration file (passed to Connector at startup)
		                    	// has date and time, but the date/time here does not have time, then use
		                    	// only the date part of the date format from configuration file.
		                    	StringTokenizer tok = new StringTokenizer(tmpStr);
		                    	// Keeps the first whitespace-separated token, e.g. "yyyy-MM-dd
		                    	// HH:mm:ss" becomes "yyyy-MM-dd". A format with no space is used
		                    	// whole.
		                    	tmpStr = tok.nextToken();
		                    	df = new SimpleDateFormat(tmpStr);
		                    }
							if (!appSpecInfo.getAttributeInfo(i).getIsTimeStamp())
							{
								attrValueDate = resultSet.getDate(blankRowCol);
								blankRowCol++;
							}
							else
							{
								sqlAttrValueTimestamp = resultSet.getTimestamp(blankRowCol);
								blankRowCol++;
							}
							// Timestamps are turned into a Date so both branches are formatted by
							// the same formatter.
							if (sqlAttrValueTimestamp != null)
							{
								attrValueDate = new Date(sqlAttrValueTimestamp.getTime());
							}
	                        if (attrValueDate != null)
	                        {
		                        try
		                        {
		                        	attrValueStr = df.format(attrValueDate);
		                        }
		                        catch (IllegalArgumentException ex)
		                        {
		                        	JDBCUtility.logMsg(90013,
		                                       6, String.valueOf(i), busObject.getName());	
		                        	throw new JDBCRetrieveException();
		                        }
	                        }
						}
						else
						{
							if (appSpecInfo.getAttributeInfo(i).isByteArray())
							{
								attrValueStr = JDBCUtility.byteArray2String(resultSet.getBytes(blankRowCol));	
								blankRowCol++;
							}
							else
							{
								if (appSpecInfo.getAttributeInfo(i).getCLOBType())
								{
									clobAttr = resultSet.getClob(blankRowCol);
									blankRowCol++;
									attrValueStr = getClobData(clobAttr, clobAttr.length());
								}
								else
								{
									attrValueStr = resultSet.getString(blankRowCol);
									blankRowCol++;
								}
							}
					    }
						// if a column has null value, check for a database specific
						// null value, and if none, use default null value
	                    if (attrValueStr == null)
	                    {
	                        JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
	                        JDBCAppSpecInfo specInfo = asiRtrvr.retrieve(busObject.getName());
	                        JDBCAttributeInfo objAttrInfo = specInfo.getAttributeInfo(i);
	                        if (objAttrInfo.getUseNullValue() == true)
	                        {
                            	attrValueStr = objAttrInfo.getNullValueStr(); // use the DB Specific null value
                            }
                            else
                            {
                            	attrValueStr = JavaConnectorUtil.getIgnoreValue(); // use CW DEFAULT null value
                            }
                        }
						JDBCUtility.trace(5,
					                      90009, busObject.getAttrName(i), attrValueStr);
						// Every simple attribute is set as a string, dates already formatted.
						busObject.setStringValue(i, attrValueStr);	
					}
				}
			}
			catch (JDBCASIRetrieverException e)
			{
				JDBCUtility.logMsg(90007, 6);
				return -1;
			}
			catch (AttributeNotFoundException e)
			{
				JDBCUtility.logMsg(34009,
						           6, String.valueOf(i), busObject.getName());
				throw new JDBCRetrieveException();
			}
			catch (AttributeValueException e)
			{
				JDBCUtility.logMsg(90000,
						           6, String.valueOf(i), busObject.getName());
				throw new JDBCRetrieveException();
			}
			catch (WrongAttributeException e)
			{
				JDBCUtility.logMsg(34019,
						           6, String.valueOf(i), busObject.getName());
				throw new JDBCRetrieveException();
			}
			catch (SQLException e)
			{
				JDBCUtility.logMsg(35016, 6,
						           busObject.getName(), e.getMessage());
				throw new JDBCRetrieveException();
			}
			finally
			{
				try
				{
					// Runs after the first row is mapped, and also when the mapping threw. A
					// second next() shows whether more rows matched, and the result set is closed
					// when none did.
					if (!resultSet.next())
					{
						rowsLeft = false;
						if (resultSet != null)
						{
							resultSet.close();
						}
					}
				}
				catch(SQLException e)
				{
					JDBCUtility.logMsg(37000, 6, e.toString());
					throw new JDBCRetrieveException();
				}
			}
			// Several rows matched: the object keeps the values of the first row. The after-SP and
			// recursive retrieve still run, and -5 is returned at the end.
			if (rowsLeft == true)
			{
				JDBCUtility.trace(4,
						          35017);
				blankRowRet = 1;
				try
				{
					if (resultSet != null)
					{
						resultSet.close();
					}
				}
				catch (SQLException e)
				{
					JDBCUtility.logMsg(37000, 6, e.toString());	
					throw new JDBCRetrieveException();
				}					
			}
		}
		else
		{
			try
			{
				// The stored procedure path never sets the several-rows flag, so on success it
				// always returns 1.
				dbManager.execSP(spInfo, busObject, "SINGLE");
			}
			catch (JDBCDBManagerException e)
			{
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCRetrieveException();					
			}
		}			
		try
		{
			dbManager.execSP(spRtrvr.getSPAfterRetrieveByContent(busObject.getName()), 
					        busObject, "SINGLE");
		}
		catch (JDBCDBManagerException e)
		{
			JDBCUtility.logMsg(37005, 6);
			throw new JDBCRetrieveException();
		}			

		try
		{
			// Runs on both paths, including when several rows matched, so children are fetched for
			// the values set above.
			doRecursiveRetrieve(busObject, false, cspSession);
		}
		catch (JDBCRecursiveRetrieveException e)
		{
			JDBCUtility.logMsg(35901, 6);
			throw new JDBCRetrieveException();
		}
		JDBCUtility.trace(1,
				          90019, "doRetrieveByContent");
		if (blankRowRet == 1)
		{
			JDBCUtility.logMsg(35017, 6);
			return -5;
		}
		return status;		
	}
}
