package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveRetrieveException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>JDBCBOhandler</code> class
 */
public class JDBCBOhandler extends CWConnectorBOHandler
{
  /**
   * Must be assigned before doContainerRetrieve runs, because that method dereferences it without
   * a check.
   */
  JDBCSPRetriever spRtrvr = null;

  /**
   * <code>doContainerRetrieve</code> method
   * 
   * @param jdbcBusinessObject
   *          <code>JDBCBusinessObject</code> The value of
   *          <code>jdbcBusinessObject</code>.
   * @param forUpdate
   *          Whether or not the object must be retrieved for update
   * @exception JDBCContainerRetrieveException
   *              JDBCContainerRetrieveException
   */
  private int doContainerRetrieve(CWConnectorBusObj jdbcBusinessObject, int i, boolean forUpdate, JDBCSessionServices sess) 
                    throws JDBCContainerRetrieveException
  {
    // Retrieves every row for container attribute i of jdbcBusinessObject, stores one child per
    // row in slots 0, 1, 2..., then retrieves each child's own containers. It returns 0 on success
    // and -1 only when the child's attribute info cannot be read; every other failure is logged
    // and thrown as JDBCContainerRetrieveException.
    JDBCUtility.TimingStats(2, "doContainerRetrieve Begin :"); 
    
    JDBCUtility.trace(4, 90018, "doContainerRetrieve"); 

    Vector spVec;
    JDBCDBManager ds = sess.getDBManager();
    ResultSet rs = null;
    CallableStatement csm = null;

    Date d;

    CWConnectorBusObj childBO = null;
    
    // get the jdbcBusinessObject's type
    String busObjType;

    try
    {
      // A fresh child of the container's type. It carries the keys and copied attributes used to
      // build the query or to call the stored procedure.
      childBO = CWConnectorUtil.createBusObj(jdbcBusinessObject.getTypeName(i));
    }
    catch (SpecNameNotFoundException e)
    {
      JDBCUtility.logMsg(90003, 6, jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }
    catch (AttributeNotFoundException e)
    {
      JDBCUtility.logMsg(34009, 6, jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }

    if(childBO == null)
    {
      JDBCUtility.logMsg(90010, 6, jdbcBusinessObject.getName(), Integer.toString(i));
      throw new JDBCContainerRetrieveException();
    }

    busObjType = childBO.getName();
    // A null result means no predefined retrieve procedure exists, and the query is built by
    // JDBCQueryBuilder instead.
    JDBCStoredProcedureInfo spInfo = spRtrvr.getSPForRetrieve(busObjType);
    int keyCount = 0;
    int noOfKeys = 0;
    
    try
    {
      // set primary key
      int[] keys = JDBCBusinessObject.setPrimaryKeys(childBO,jdbcBusinessObject);
      // keys[0] == -1 aborts the retrieve. keys[1] == -1 means no keys, which only matters when
      // there is no stored procedure.
      keyCount = keys[0];
      noOfKeys = keys[1];
    }
    catch(AttributeNotFoundException e)
    {
      JDBCUtility.logMsg(90000, 6, busObjType);
      throw new JDBCContainerRetrieveException();
    }
    catch(WrongAttributeException e)
    {
      JDBCUtility.logMsg(90000, 6, busObjType);
      throw new JDBCContainerRetrieveException();
    }
    catch (AttributeValueException e)
    {
       JDBCUtility.logMsg(90000, 6, busObjType);
       throw new JDBCContainerRetrieveException();
    }
    
    if(keyCount == -1)
    {
      JDBCUtility.logMsg(35028, 6);
      throw new JDBCContainerRetrieveException();
    }

    // if there is a before retrieve stored procedure execute it
    try
    {
      // The before-retrieve procedure runs after the keys are set but before the parent's
      // attributes are copied into the child.
      if(forUpdate)
        ds.execSP(spRtrvr.getSPBeforeRetrieveForUpdate(busObjType), childBO,"CONTAINER");
      else
        ds.execSP(spRtrvr.getSPBeforeRetrieve(busObjType), childBO,"CONTAINER");
    }
    catch(JDBCDBManagerException e)
    {
      JDBCUtility.logMsg(37005, 6);
      throw new JDBCContainerRetrieveException();
    }

    try
    {
    	JDBCBusinessObject.setCopyAttributes(childBO,jdbcBusinessObject);
    }
    catch(WrongAttributeException wae)
    {
	  JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	
    }
    catch(AttributeNotFoundException anfe)
    {
	  JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	
    }
    catch(AttributeNullValueException anve)
    {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	 	  
    }
    catch(AttributeValueException avx)
    {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	
    }

    
    // Stays null unless the stored procedure returned no rows and ReturnDummyBOForSP is "true".
    CWConnectorBusObj dummyBO = null;
    if (spInfo != null)
    {
      try
      {
        // Element 0 is the result set and element 1 the callable statement. The statement is kept
        // so that output parameters can be read later.
        spVec = ds.execSP(spInfo, childBO, "CONTAINER");
        rs = (ResultSet)spVec.elementAt(0);
        csm = (CallableStatement)spVec.elementAt(1);

        boolean boolColommned = false;
        if (rs != null)
        {
          try
          {
            boolColommned = rs.next();
          }
          catch(SQLException e)
          {
            JDBCUtility.logMsg(37000, 6, e.toString());
            throw new JDBCContainerRetrieveException();
          }
        }
        
        // ReturnDummyBOForSP must be configured, because its value is dereferenced directly here
        // and again below.
        String returnyDummy = JDBCConfigProps.config.getProperty("ReturnDummyBOForSP");
        // When the procedure yields no rows, the child is built from the procedure's output
        // parameters instead.
        if ((rs == null || !boolColommned) && returnyDummy.equalsIgnoreCase("true"))
        {
          dummyBO = CWConnectorUtil.createBusObj(jdbcBusinessObject.getTypeName(i));
          // take the values of this object from the output parameters of the sp for retrieve
          setAttrFromOPofSP(dummyBO, csm, spInfo);
          if(JavaConnectorUtil.isTraceEnabled(5))
          {
            JDBCUtility.trace(5, "Business Object with OP when RS=true and empty");
            JDBCUtility.trace(5, dummyBO.dump());
          }
        }
      }
      catch(JDBCDBManagerException e)
      {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCContainerRetrieveException();
      }
      catch(SpecNameNotFoundException snnf)
      {
        JDBCUtility.logMsg(90003, 6, jdbcBusinessObject.getName());
        throw new JDBCContainerRetrieveException();
      }
      catch(AttributeNotFoundException anfe)
      {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
        throw new JDBCContainerRetrieveException();        	
      }
    }
    else
    {
      // No procedure and no keys means no where clause can be built, so the container is left
      // untouched.
      if (noOfKeys == -1)
      {
         // There are no predefined sps and no keys, so no where clause
         // can be built to perform the retrieve.

        JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
        JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
        return 0;
      }
      else
      {
        Vector v;
        try
        {
          v = JDBCQueryBuilder.retrieveSQL(childBO, jdbcBusinessObject, forUpdate);
        }
        catch(JDBCQueryBuilderException e)
        {
          JDBCUtility.logMsg(35027, 6);
          throw new JDBCContainerRetrieveException();
        }
       
        int retryCount = 0;
        int sleepTime = 0;
        // Defaults are retryCount 0 (no retry) and retryInterval 1. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which is unchecked and leaves this method.
        String retryc = JDBCConfigProps.config.getProperty("retryCount", "0");
        String sleept = JDBCConfigProps.config.getProperty("retryInterval", "1");
        retryCount = Integer.parseInt(retryc);
        sleepTime = Integer.parseInt(sleept);
        
        int loopCount = 0;
        boolean errorOnQuery = false;
        int retryCounter = 0;
        boolean retryEnabled = false;
        if (retryCount > 0)
          retryEnabled = true;
        // execute the query, retrying on failure when retrieving for update
        do
        {
          errorOnQuery = false;
          try
          {
            // The values are bound again on every attempt, so each retry runs the same statement.
            ds.setValuesOnPrepStmt(v);
            rs = ds.execPrepStmt();
          }
          catch(JDBCDBManagerException e)
          {
            try
            {
              // Releases the result set and prepared statement from the failed attempt before the
              // next attempt or the failure.
              if (rs != null)
              {
                rs.close();
                try
                {
                  ds.closePrepStmt();
                }
                catch(JDBCDBManagerException ne)
                {
                  JDBCUtility.logMsg(37012, 6); 
                  throw new JDBCContainerRetrieveException();
                }
              }
            }
            catch(SQLException nex)
            {
              JDBCUtility.logMsg(37000, 6, nex.toString());
              throw new JDBCContainerRetrieveException();
            }
            errorOnQuery = true;
            // Only a retrieve for update is retried; any other failure ends on the first error.
            if (!retryEnabled || !forUpdate)
            {
              JDBCUtility.logMsg(37005, 6);
              try
              {
                if (rs != null)
                {
                  rs.close();
                  try
                  {
                    ds.closePrepStmt();
                  }
                  catch(JDBCDBManagerException ne)
                  {
                    JDBCUtility.logMsg(37012, 6); 
                    throw new JDBCContainerRetrieveException();
                  }
                }
              }
              catch(SQLException nex)
              {
                JDBCUtility.logMsg(37000, 6, nex.toString());
                throw new JDBCContainerRetrieveException();
              }
              throw new JDBCContainerRetrieveException();
            }
            retryCounter++;
            justSleep(sleepTime);
          }
        } while (errorOnQuery && ++loopCount <= retryCount);

        // retryCounter only exceeds retryCount when every attempt failed; for example retryCount 2
        // gives retryCounter 3.
        if (retryEnabled && retryCounter > retryCount)
        {
          JDBCUtility.logMsg(37005, 6); 
          throw new JDBCContainerRetrieveException();
        }
      }
    }

    String returnDummy = null;
    // CloseStatement must be configured, because its value is dereferenced whenever a result set
    // is closed.
    String closeStatement = JDBCConfigProps.config.getProperty("CloseStatement");
    try
    {
      returnDummy = JDBCConfigProps.config.getProperty("ReturnDummyBOForSP");
      // Rows are read only when a result set exists and ReturnDummyBOForSP is exactly "false"
      // (ignoring case). Any other value ends the retrieve here.
      if ((rs == null) || (!returnDummy.equalsIgnoreCase("false")))
      {
        // With "true", child slot 0 receives dummyBO, which may be null.
        if (returnDummy.equalsIgnoreCase("true"))
        {
          try
          {
            jdbcBusinessObject.setBusObjValue(i, dummyBO, 0);
          }
          catch(AttributeNotFoundException anfe)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(WrongAttributeException wae)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(AttributeValueException avx)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(SpecNameNotFoundException e)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(AttributeNullValueException e)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
        }

        JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
        JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
        return 0;
      }
      // An empty result means the container gets no children. The result set, and when
      // CloseStatement is "true" its statement, are closed before returning.
      if (!rs.next())
      {
        if (rs != null)
        {
          if(closeStatement.equalsIgnoreCase("true"))
            ds.closeStmt(rs);
          rs.close();
        }

        JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
        JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
        return 0;
      }
    }
    catch(SQLException e)
    {
      JDBCUtility.logMsg(37000, 6, e.toString());
      throw new JDBCContainerRetrieveException();
    }
    catch(JDBCDBManagerException e)
    {
      JDBCUtility.logMsg(35016, 6, jdbcBusinessObject.getName(),  e.getMessage());
      throw new JDBCContainerRetrieveException();
    }

    // the child holding the keys, used for the column to attribute mapping
    CWConnectorBusObj templateBO = childBO;
    try
    {
      String s = null;
      
      int j = 0;
      // The cursor is already on a row at this point, so the body runs once per row. j is the
      // child slot the row is stored in.
      do 
      {
        try
        {
          d = null;
          // initialize the object correctly
          childBO = CWConnectorUtil.createBusObj(jdbcBusinessObject.getTypeName(i));
        }
        catch (SpecNameNotFoundException e)
        {
          JDBCUtility.logMsg(90003, 6, jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }

        try
        
        {
          JDBCBusinessObject.setCopyAttributes(childBO,jdbcBusinessObject);
        }
        catch(WrongAttributeException wae)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	
        }
        catch(AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	
        }
        catch(AttributeNullValueException anve)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	 	  
        }
        catch(AttributeValueException avx)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	
        }
        
        JDBCASIRetriever appSpecRtrv = new JDBCASIRetriever();
        JDBCAppSpecInfo asInfo = null;
        try
        {
          asInfo = appSpecRtrv.retrieve(childBO.getName());
        }
        catch (JDBCASIRetrieverException e1)
        {
          JDBCUtility.logMsg(90007, 6);
          // This returns -1 instead of throwing, so callers must check the result.
          return -1;
        }

        //If there are predefined SPs for retrieve, then we use the Columns
        // information for the attributes, else we need to use the attribute
        // names
        if (spInfo == null)
        {
          // This is the 1-based JDBC column index. It advances only for attributes that are read,
          // so object, placeholder and SP attributes take no column.
          int loopIndex = 1;
          int attrIndex;
          
          // The last attribute is never read from the result set.
          for (attrIndex = 0; attrIndex < childBO.getAttrCount() - 1; attrIndex++)
            try
            {
              // First check if it is a place holder for RootKey
              boolean placeHolder = JDBCBusinessObject.isPlaceHolder(childBO, attrIndex);
              
              if (
                  //Should not want to set the attributes, which belong to the before
                  //copy sp
                    !JDBCBusinessObject.isSPAttribute(childBO, attrIndex)
                  )
              {
                if (!childBO.isObjectType(attrIndex) && !placeHolder)
                {
                    String t = null;
                    d = null;
                    String format = null;
                    try
                    {
  
                      // type number 6 is the date type
                      if (childBO.getTypeNum(attrIndex) == 6)
                      {
                        format = JDBCConfigProps.config.getProperty("DateFormat");
                        StringTokenizer st;
                        //check if it is timestamp and adjust format appropriately
                        if (asInfo.getAttributeInfo(attrIndex).getIsTimeStamp() == false)
                        {
                          st = new StringTokenizer(format);
                          format = st.nextToken();
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
  
                        if (asInfo.getAttributeInfo(attrIndex).getIsTimeStamp() == false)
                          d = rs.getDate(loopIndex++);
  
                        
                        Timestamp ts = rs.getTimestamp(loopIndex++);
                        if (ts != null)
                          d = new Date(ts.getTime());
                          
                          
                          try
                          {
                            if (d != null)
                              t = sdf.format(d);
                            else
                              t = null;
                          }
                          catch(IllegalArgumentException ie)
                          {
                            JDBCUtility.logMsg(90013, 6, Integer.toString(attrIndex), childBO.getName());
                            throw new JDBCContainerRetrieveException();
                          }
                      }
                      else
                      {
                        if (asInfo.getAttributeInfo(attrIndex).isByteArray() == true)
                        	t = JDBCUtility.byteArray2String(rs.getBytes(loopIndex++));
                        else if(asInfo.getAttributeInfo(attrIndex).getCLOBType() == true)
                        {
                          Clob cl = rs.getClob(loopIndex++);
                          t = getClobData(cl, cl.length());
                        }
                        else
                          t = rs.getString(loopIndex++);
                      }
  
                      JDBCAttributeInfo att = asInfo.getAttributeInfo(attrIndex);
                      // A null column becomes the attribute's configured null string if
                      // useNullValue is set, and otherwise the connector's ignore value.
                      if (t == null)
                      {
                        if(att.getUseNullValue() == true)
                        	t = att.getNullValueStr();
                        else
                          t = JavaConnectorUtil.getIgnoreValue();                       	
                      }
                      
                      JDBCUtility.trace(5, 90009, childBO.getAttrName(attrIndex), t);
                      childBO.setStringValue(attrIndex, t);
                    }
                    catch(AttributeNotFoundException anfe)
                    {
                      JDBCUtility.logMsg(90000, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
                      throw new JDBCContainerRetrieveException();
                    }
                    catch(WrongAttributeException wae)
                    {
                      JDBCUtility.logMsg(90000, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
                      throw new JDBCContainerRetrieveException();
                    }
                    catch (AttributeValueException e)
                    {
                      JDBCUtility.logMsg(90000, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
                      throw new JDBCContainerRetrieveException();    
                    }
                }
              } 
            }
            catch (AttributeNotFoundException e)
            {
              JDBCUtility.logMsg(34009, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
              throw new JDBCContainerRetrieveException();
            }
        }
        else
        {
          // if predefined stored procedures are present

          Hashtable colNamesVsAttrNames = null;
          String colName = null;
          try
          {
            // Built from templateBO, because the new child per row carries the same names.
            colNamesVsAttrNames = JDBCBusinessObject.columnNamesVsAttrNames(templateBO);
          }
          catch (AttributeNotFoundException anfe)
          {
            JDBCUtility.logMsg(34009, 6, Integer.toString(0), templateBO.getName());
            throw new JDBCContainerRetrieveException();
          }

          ResultSetMetaData rsm = rs.getMetaData();
            
          int m;
          int count = 0;
          count = rsm.getColumnCount();

          for (m = 1; m <= rsm.getColumnCount(); m++)
          {
              colName = rsm.getColumnName(m);
              // Column names are uppercased before lookup, so the map keys must be uppercase to
              // match.
              colName = colName.toUpperCase();
              
            String attrName = (String)colNamesVsAttrNames.get(colName);
            try
            {
              // type number 6 is the date type
              if (childBO.getTypeNum(attrName) == 6)
              {
                String strValue = "";
                d = null;
                SimpleDateFormat sdf = null;
                StringTokenizer st;
                String format = JDBCConfigProps.config.getProperty("DateFormat");
                  int ind = childBO.getAttrIndex(attrName);
                  //check if it is timestamp and adjust format appropriately
                  if (asInfo.getAttributeInfo(ind).getIsTimeStamp() == false)
                  {
                    st = new StringTokenizer(format);
                    format = st.nextToken();
                  } 
                  sdf = new SimpleDateFormat(format);

                  if (asInfo.getAttributeInfo(ind).getIsTimeStamp() == false)
                    d = rs.getDate(m);
                    
                  Timestamp ts1 = rs.getTimestamp(m);
                  if (ts1 != null)
                    d = new Date(ts1.getTime());
                  
                  try
                  {
                    if (d != null)
                      strValue = sdf.format(d);
                    else 
                      strValue = null;
                  }
                  catch(IllegalArgumentException ie)
                  {
                    JDBCUtility.logMsg(90013, 6, Integer.toString(m), templateBO.getName());
                    throw new JDBCContainerRetrieveException();
                  }
                  
                  childBO.setStringValue(attrName, strValue);
              }
              else
              {//end if datetime check
                int attrNum = childBO.getAttrIndex(attrName);
                if(asInfo.getAttributeInfo(attrNum).isByteArray() == true)
                	s = JDBCUtility.byteArray2String(rs.getBytes(m));
                else if(asInfo.getAttributeInfo(attrNum).getCLOBType() == true)
                {
                  Clob cl = rs.getClob(m);
                  s = getClobData(cl, cl.length());
                }
                else
                  s = rs.getString(m);
                
                // Unlike the attribute-order path, a null column value is stored as is, with no
                // null-value or ignore substitution.
                childBO.setStringValue(attrName, s);
              }
            }
            catch(AttributeValueException e)
            {
              JDBCUtility.logMsg(34020, 6, attrName, templateBO.getName());
              throw new JDBCContainerRetrieveException();
            }
            catch(AttributeNotFoundException anfe)
            {
              JDBCUtility.logMsg(34009, 6, attrName, templateBO.getName());
              throw new JDBCContainerRetrieveException();
            }
            catch(WrongAttributeException wae)
            {
              JDBCUtility.logMsg(34019, 6, attrName, templateBO.getName());
              throw new JDBCContainerRetrieveException();
            }
          }
        }
	
        // set retreived business object to return business object
        try
        {
          // Each row fills the next child slot of container i, starting at 0.
          jdbcBusinessObject.setBusObjValue(i, childBO, j++);
        }
        catch (AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (WrongAttributeException wae)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (AttributeValueException avx)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (SpecNameNotFoundException e)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (AttributeNullValueException e)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }

        // read the next row
      }while (rs.next());
    }
    catch (SQLException e)
    {
      JDBCUtility.logMsg(35016, 6, e.getMessage());
      throw new JDBCContainerRetrieveException();
    }

    try
    {
      int k = 0;
      for (k = 0; k < jdbcBusinessObject.getObjectCount(i); k++)
      {
        try
        {
        	CWConnectorBusObj temp = jdbcBusinessObject.getBusObjValue(i, k);
          // The retrieve procedure's output parameters are copied into every child, not only the
          // first.
          if (spInfo != null)
            setAttrFromOPofSP(temp, csm, spInfo);
          // if sp for after retrieve available invoke it
          if(forUpdate)
            ds.execSP(spRtrvr.getSPAfterRetrieveForUpdate(childBO.getName()), childBO,"CONTAINER");
          else
            ds.execSP(spRtrvr.getSPAfterRetrieve(childBO.getName()), childBO,"CONTAINER");            
        }
        
        catch(AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch(WrongAttributeException wae)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch(JDBCDBManagerException e)
        {
          JDBCUtility.logMsg(37005, 6);
          throw new JDBCContainerRetrieveException();
        }
      }
    }
    catch (AttributeNotFoundException anfe)
    {
      JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }
    finally
    {
      // This runs even when a child step fails, so the result set is released before the exception
      // leaves. An exception thrown here replaces the one in flight.
      try
      {
        if (rs != null)
        {
          if(closeStatement.equalsIgnoreCase("true"))
            ds.closeStmt(rs);
          rs.close();
        }
      }
      catch (SQLException e)
      {
        JDBCUtility.logMsg(37000, 6, e.toString());
        throw new JDBCContainerRetrieveException();
      }
      catch (JDBCDBManagerException e)
      {
        JDBCUtility.logMsg(35016, 6, jdbcBusinessObject.getName(), e.getMessage());
        throw new JDBCContainerRetrieveException();
      }
    }
    
    // recursively retrieve all container children business objects
    CWConnectorBusObj objTemp = null;
    try
    {
      // Children are recursed only after the result set above is closed, so nested retrievals
      // never run while this cursor is open.
      for (int j = 0; j < jdbcBusinessObject.getObjectCount(i); j++)
      {
        try
        {
          objTemp = jdbcBusinessObject.getBusObjValue(i, j);
        }
        catch (AttributeNotFoundException anfe) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (WrongAttributeException wae) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        try
        {
          doRecursiveRetrieve(objTemp, forUpdate, sess);
        }
        catch (JDBCRecursiveRetrieveException e)
        {
          JDBCUtility.logMsg(35901, 6);
          throw new JDBCContainerRetrieveException();
        }
      }
    }
    catch (AttributeNotFoundException e) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }
    JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
    
    JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
    return 0;
  }
}
