/*
 * Wraps one JDBC Connection and runs statements on it for the connector, turning every caught
 * SQLException, or parse failure in a date value, into a logged message and a
 * JDBCDBManagerException that carries no cause. Two fields hold shared state: one current prepared
 * statement and one current callable statement. The prepared path is a two-step sequence:
 * setValuesOnPrepStmt prepares and binds the statement, then one of the no-argument execPrep...
 * methods runs it. execSP builds a stored-procedure call from a JDBCStoredProcedureInfo, binds
 * input values from a business object, registers outputs, runs the call and copies results back
 * into the same object. closePrepStmt, closeStmt and disconnect release the statements, while
 * commit and rollback act on the connection itself.
 */
package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Objects created from this class manage the database connection and establish interaction with 
 * database.
 */


public class JDBCDBManager 
{
   
   /**
    * Null when the no-argument constructor is used; setValuesOnPrepStmt checks for that, but
    * execSP, commit and rollback call it directly.
    */
   private Connection conXion = null;
   /**
    * The statement built by setValuesOnPrepStmt and run by the no-argument execPrep... methods; it
    * is replaced on the next setValuesOnPrepStmt and closed by closePrepStmt or disconnect.
    */
   private PreparedStatement prepStmt = null;
   /**
    * The callable statement of the latest execSP call; it stays open only when execSP hands it to
    * the caller in CONTAINER mode, and closeStmt clears this field when it closes that same
    * statement.
    */
   private CallableStatement cstmt = null;
   
   /**
    * Creates a database object without a connection.
    */
   public JDBCDBManager()
   {
   }

   /**
    * Creates a database object that works on the given connection.
    *
    * @param con The connection to use.
    */
   public JDBCDBManager(Connection con)
   {
      conXion = con;
   }

   /**
    * Returns the Connection object associated with this DBManager object.
    *
    * @return Connection    
    */
   public Connection getConnection()
   {
      return conXion;
   }

   /**
    * This method closes the open prepared and callable statements.
    *    
    * @return true if successfull otherwise false.
    */
   public boolean disconnect()
   {
      // Only the statements are closed here; the connection itself is left open. If closing
      // prepStmt throws, cstmt is not reached and prepStmt keeps its reference.
      boolean bDisConnected = true;
      try
      {
         if (prepStmt != null)
         {
            prepStmt.close();   
            prepStmt = null;
         }
         if (cstmt != null)
         {
            cstmt.close();
            cstmt = null;
         }
      }    
      catch (SQLException ex)
      {
          JDBCUtility.logMsg(77012, 6);
          bDisConnected = false;
      }
      return bDisConnected;
   }
   
   
   
   /**
    * Perform the prepared statement.  The statement is executed and returns a ResultSet.
    *
    * @param stmt the prepared statement
    * @return   ResultSet    
    * @exception  JDBCDBManagerException
    */
   public ResultSet execPrepStmt(PreparedStatement stmt) throws JDBCDBManagerException
   {
      // The ResultSet is returned open; the caller must close it or its statement when done.
      ResultSet rs = null;
      
      Vector vec = null;
      int methodType = 1;
      
      try
      {
         rs =  stmt.executeQuery();         
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37003, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
      return rs;
   }

   /**
    * Perform the prepared statement.  The statement is executed and returns a ResultSet.
    * This method is a overloaded version of the previous method.  This method uses
    * "this.prepStmt" for the statement to perform
    *
    * @return   ResultSet    
    * @exception  JDBCDBManagerException
    */
   public ResultSet execPrepStmt() throws JDBCDBManagerException
   {
      ResultSet rs = null;
      
      Vector vec = null;
      int methodType = 1;
      
      try
      {
         // Requires a prior setValuesOnPrepStmt call; with no statement prepared, prepStmt is null
         // and the call fails with a NullPointerException that this catch does not handle.
         rs = prepStmt.executeQuery();         
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37003, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
      return rs;
   }

   /**
    * Executes a create, update or delete prepared statement and returns the update count.
    */
   public int execPrepCUDStmt(PreparedStatement stmt) throws JDBCDBManagerException
   {
      int numRecs = 0;
      
      try
      {
         // The count is the number of rows the driver reports as affected; for example, an update
         // whose WHERE matches nothing returns 0 without an error.
         numRecs = stmt.executeUpdate();
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37004, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
      
      return numRecs;
   }
   
   
   public int execPrepCUDStmt() throws JDBCDBManagerException
   {
      int numRecs = 0;
      
      try
      {
         // Same precondition as the no-argument execPrepStmt: setValuesOnPrepStmt must have
         // prepared prepStmt first.
         numRecs = prepStmt.executeUpdate();
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37004, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
      
      return numRecs;
   }

   /**
    * Executes a delete prepared statement.  Returns true, failures are thrown.
    */ 
   
   public boolean execPrepDeleteStmt(PreparedStatement stmt) throws JDBCDBManagerException
   {
      // The result is true in every normal return; the boolean from execute() is ignored, so the
      // caller learns nothing about how many rows went, only about failures, which are thrown.
      boolean isDeleted = true;
      
      try
      {
         stmt.execute();
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37004, 6, sqlex.toString());
         throw new JDBCDBManagerException();
         
      }
   
      return isDeleted;
   }
   
   public boolean execPrepDeleteStmt() throws JDBCDBManagerException
   {
      boolean isDeleted = true;
      
      try
      {
         // Runs the statement left by setValuesOnPrepStmt; as in the other no-argument methods,
         // prepStmt must not be null.
         prepStmt.execute();
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37004, 6, sqlex.toString());
         throw new JDBCDBManagerException();
         
      }
   
      return isDeleted;   
   
   }
   
   /**Executes a JDBC CallableStatement that represents a stored procedure.  In CONTAINER mode with
    * a result set, returns a Vector whose first element is the JDBC ResultSet and whose second
    * element is the CallableStatement; otherwise returns null.
    *
    * @param spInfo description of the stored procedure that has to be executed
    * @param busObj business object
    * @param rsMode execute mode, i.e.  SINGLE | CONTAINER | DUMMY
    * @return a Vector containing results, or null
    * @exception JDBCDBManagerException
    */
   public Vector execSP(JDBCStoredProcedureInfo spInfo,
                        CWConnectorBusObj busObj,
                        String rsMode) throws JDBCDBManagerException
   {
      // Entry trace; the matching exit trace is written just before the return at the end.
      JDBCUtility.trace(5, 37017);

      // A missing description is not an error: the method returns null, the same result as any
      // non-CONTAINER run.
      if (spInfo == null)
      {
         JDBCUtility.trace(5, 37014);
         return (Vector) null;
      }

      int paramNumber=0;
      int count=0;
      String spName="";
      Vector returnedResults = null;
      Vector rsVec = null;
      Vector attrParamVec=null;
      String ps="";
      // Each element is a Vector whose entry 0 is the parameter mode ("IP", "OP" or "IO", matched
      // ignoring case) and entry 1 is the business-object attribute path feeding or receiving it.
      attrParamVec=spInfo.getSPParams();
      int attrParamVecSize = 0;
      
      if(attrParamVec == null)
      {
          attrParamVecSize=0;
      }
      else
      {
          attrParamVecSize=attrParamVec.size();
      }
       
      
      // Builds one placeholder per parameter, comma separated; for three parameters the loop adds
      // "?,?," and the step below adds the last "?", giving "?,?,?".
      for(int j=0;j<attrParamVecSize-1;j++)
      {
           ps+="?,";
      }
      
      if(attrParamVecSize>=1)
      {
           ps+="?";
      }

      spName=spInfo.getName();
      // JDBC call escape syntax; a procedure P with two parameters gives "{call P( ?,? )} ", and
      // with no parameters the parentheses are left out, giving "{call P } ".
      String callString = "{call " + spName;
      if(attrParamVecSize!=0)
      {
          callString = callString + "( ";
      }
      
      callString +=ps;
      if(attrParamVecSize!=0)
      {
          callString = callString + " )} ";
      }
      else
      {
          callString = callString + " } ";
      }
      try
      {
         // Any statement from an earlier call is closed first, including one returned to a caller
         // in CONTAINER mode, which also closes its result set, so that result must be consumed
         // before execSP runs again.
         if (cstmt != null)
         {
            cstmt.close();
            cstmt = null;
         }
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37000, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
      try 
      {
         cstmt = conXion.prepareCall(callString);
         paramNumber=0;
         // count is the 1-based JDBC parameter index and paramNumber the 0-based list position;
         // count rises once per parameter whatever its mode, so it always equals paramNumber + 1
         // and matches the placeholder order.
         count=1;
         String key = "";
         String valString = "";
         String sqlTypeString = "";
         String attrTypeString = "";
         String nullString = "";
         // Readable form of the call with the parameter values, for tracing
         String sp = "{call "+spName+"( ";
         for(paramNumber=0;paramNumber<attrParamVecSize;paramNumber++)
         {
              Vector attrVec=(Vector)attrParamVec.get(paramNumber);
              String paramType=(String)attrVec.get(0);
              // Inputs are bound for IP and IO parameters; the OP/IO block below registers
              // outputs, so an IO parameter gets both a value and an output registration on the
              // same index.
              if((paramType.equalsIgnoreCase("IP"))||(paramType.equalsIgnoreCase("IO")))
              {
                   String attributePath=(String)attrVec.get(1);
                   int type=0;
                   try
                   {
                        // The attribute's type number picks the setter: 1 boolean/BIT, 2 int, 3
                        // float, 4 double, 5 string/VARCHAR, 6 timestamp, 7 string/LONGVARCHAR,
                        // and 0 binds nothing.
                        type=busObj.getTypeNum(attributePath);
                        switch(type)
                        {
                             case 0 :
                                  break;
                             case 5 :
                             {
                                  // The string form is read before the ignore check so the trace
                                  // line below shows the value even when SQL NULL is bound; the
                                  // same pattern repeats for types 1 to 4.
                                  valString = busObj.getStringValue(attributePath);               
                                  // A value marked as ignore in the business object is sent as SQL
                                  // NULL with the JDBC type that matches the attribute type, here
                                  // VARCHAR.
                                  if (busObj.isIgnore(attributePath))
                                  {
                                       cstmt.setNull(count, java.sql.Types.VARCHAR);      
                                       break;
                                  }
                                  String attrVal = valString;                                    
                                  cstmt.setString(count,attrVal);
                                  break;
                             }
                             case 1 :
                             {
                                  valString = busObj.getStringValue(attributePath);
                                  if (busObj.isIgnore(attributePath))
                                  {
                                     cstmt.setNull(count, java.sql.Types.BIT);      
                                     break;
                                  }
                                  // Reaching the typed getter means the attribute is not ignored;
                                  // a value it cannot convert raises one of the attribute
                                  // exceptions caught below.
                                  boolean boolVal = busObj.getbooleanValue(attributePath);
                                  cstmt.setBoolean(count,boolVal);
                                  break;
                             }
                             case 2 :
                             {
                                  valString = busObj.getStringValue(attributePath);               
                                  if (busObj.isIgnore(attributePath))
                                  {
                                        cstmt.setNull(count, java.sql.Types.INTEGER);      
                                        break;
                                  }
                                  int intVal = busObj.getintValue(attributePath);
                                   
                                  cstmt.setInt(count,intVal);
                                  break;
                             }
                             case 3 :
                             {
                                  valString = busObj.getStringValue(attributePath);
                                                       
                                  if (busObj.isIgnore(attributePath))
                                  {
                                      cstmt.setNull(count, java.sql.Types.FLOAT);      
                                      break;
                                  }
                                  float floatVal = 0;
                                  floatVal = busObj.getfloatValue(attributePath);

                                  cstmt.setFloat(count,floatVal);
                                  break;
                             }
                             case 4 :
                             {
                                  valString = busObj.getStringValue(attributePath);
                                  if (busObj.isIgnore(attributePath))
                                  {
                                        cstmt.setNull(count, java.sql.Types.DOUBLE);      
                                        break;
                                  }
                                  double doubleVal = busObj.getdoubleValue(attributePath);
                                  cstmt.setDouble(count,doubleVal);
                                  break;
                             }
                             case 6 :
                             {
                                  String stringVal = null;
                                  valString = busObj.getStringValue(attributePath);
                                  stringVal = valString;
                                  // The pattern comes from the DateFormat configuration property
                                  // and must match the string form of date attributes for parsing
                                  // to succeed.
                                  SimpleDateFormat sdf = new SimpleDateFormat(JDBCConfigProps.config.getProperty("DateFormat"));
                                  Date date = null;
                                  Timestamp timeStampDate = null;
                                  String dateFormatPattern = "";
                                  // Unlike types 1 to 5, types 6 and 7 do not consult isIgnore;
                                  // only a null string value produces SQL NULL.
                                  if (stringVal != null)
                                  {
                                     try
                                     {
                                         // SimpleDateFormat.parse(String) reads from the start of
                                         // the text, so trailing characters after a matching
                                         // prefix are accepted and ignored.
                                         date = sdf.parse(stringVal);
                                     }
                                     catch (ParseException prex)
                                     {
                                        // An unparseable date aborts the whole call with a logged
                                        // message instead of binding NULL.
                                        JDBCUtility.logMsg(90012, 6,prex.toString());
                                        throw new JDBCDBManagerException();
                                     }
                                     timeStampDate = new Timestamp(date.getTime());
                                  }
                                  if (timeStampDate == null)
                                  {
                                        cstmt.setNull(count, java.sql.Types.TIMESTAMP);      
                                        break;
                                  }
                                  if (timeStampDate != null)
                                  {
                                      cstmt.setTimestamp(count,timeStampDate);
                                  }
                                  break;
                             }
                             case 7 :
                             {
                                  String stringVal = null;
                                  valString = busObj.getStringValue(attributePath);
                                  stringVal = valString; 
                                  if (stringVal == null)
                                  {
                                        cstmt.setNull(count, java.sql.Types.LONGVARCHAR);      
                                        break;
                                  }
                                  if (stringVal != null)
                                  {
                                      cstmt.setString(count,stringVal);
                                  }
                                  break;
                             }
                             default :
                             {
                                 // An unknown type number is only traced; no value is bound for
                                 // this placeholder.
                                 JDBCUtility.trace(4, 37015, Integer.toString(type));
                             }
                        }
                   }
                   catch(AttributeNotFoundException notfoundException)
                   {
                        // Each attribute failure logs the 0-based parameter position with the
                        // business object's name, then closes and clears cstmt before throwing; an
                        // SQLException from that close goes to the outer catch instead.
                        JDBCUtility.logMsg(34009, 6, Integer.toString(paramNumber), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                   }
                   catch(AttributeNullValueException nullvalueException)
                   {
                        JDBCUtility.logMsg(34023, 6, Integer.toString(paramNumber), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                   }
                   catch(AttributeValueException valueException)
                   {
                        JDBCUtility.logMsg(34020, 6, Integer.toString(paramNumber), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                   }
                   catch(WrongAttributeException wrongException)
                   {
                        JDBCUtility.logMsg(34019, 6, Integer.toString(paramNumber), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                   }
                   catch(NumberFormatException formatException)
                   {
                        JDBCUtility.logMsg(90011, 6, Integer.toString(paramNumber), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                   }
                   // Appends this input to the trace text, writing "null" for a missing value and
                   // leaving the separator off the last parameter.
                   if (valString==null)
                   {
                      if (paramNumber == attrParamVecSize-1)
                      {
                        sp = sp + "null " ;
                      }
                      else
                      {
                        sp = sp + "null, " ;
                      }
                   }
                   else if (valString != null)
                   {
                      if (paramNumber == attrParamVecSize-1)
                      {
                        sp = sp + valString+ " " ;
                      }
                      else
                      {
                        sp = sp + valString+ ", " ;
                      }
                   }                      
              }
              // Output registration uses the same type-number mapping as the input binding above,
              // so an IO parameter is read back with the type it was sent with.
              if ( (paramType.equalsIgnoreCase("OP"))||(paramType.equalsIgnoreCase("IO")))
              {
                    String attributePath=(String)attrVec.get(1);
                    int type=0;
                
                    try
                    {
                        type=busObj.getTypeNum(attributePath);
                        switch(type)
                        {
                            case 0 :
                                break;
                            case 5 :
                                cstmt.registerOutParameter(count, java.sql.Types.VARCHAR);      
                                break;
                            case 1 :
                                cstmt.registerOutParameter(count, java.sql.Types.BIT);      
                                break;
                            case 2 :
                                cstmt.registerOutParameter(count, java.sql.Types.INTEGER);      
                                break;
                            case 3 :
                                cstmt.registerOutParameter(count, java.sql.Types.FLOAT);      
                                break;
                            case 4 :
                                cstmt.registerOutParameter(count, java.sql.Types.DOUBLE);      
                                break;
                            case 6 :
                                cstmt.registerOutParameter(count, java.sql.Types.TIMESTAMP);      
                                break;
                            case 7 :
                                cstmt.registerOutParameter(count, java.sql.Types.LONGVARCHAR);      
                                break;
                            default :
                                JDBCUtility.trace(4, 37015, Integer.toString(type));
                        }
                    }
                    catch(AttributeNotFoundException notfoundException)
                    {
                        JDBCUtility.logMsg(34009, 6, Integer.toString(paramNumber), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                    }
                   // Only pure OP parameters add "OUT" to the trace; an IO parameter has already
                   // appended its input value.
                   if (paramType.equalsIgnoreCase("OP"))
                   {
                    if (paramNumber == attrParamVecSize -1)
                    {
                        sp += "OUT ";
                    }
                    else
                    {
                        sp += "OUT, ";
                    }
                   }

              }
              count ++;
         }
         // For example, P with an IP value "A" followed by an OP parameter traces as "{call P( A,
         // OUT  )} ".
         sp = sp +" )} ";
         JDBCUtility.trace(4,sp);
         
         String rsval = "";
         // The result-set flag is compared ignoring case, while rsMode must match "SINGLE" or
         // "CONTAINER" exactly.
         rsval = spInfo.getRSValue();
         
         // SINGLE mode expects the procedure to return at most one row and copies its columns into
         // the business object.
         if(rsval.equalsIgnoreCase("true") && rsMode.equals("SINGLE"))
         {
            ResultSet rs = cstmt.executeQuery();
            Hashtable colVsAttr = null;
            try
            {
              // Maps upper-cased column names to attribute paths, which is why each column name
              // below is upper-cased before lookup.
              colVsAttr = JDBCBusinessObject.columnNamesVsAttrNames(busObj);
            }
            catch(AttributeNotFoundException anfEx)
            {
              JDBCUtility.logMsg(34009, 6, Integer.toString(paramNumber), busObj.getName());
              throw new JDBCDBManagerException();
            }
           
            ResultSetMetaData rsmd = rs.getMetaData();
          
            String attrPath = "";
            int rsSize = 1;
            rsSize = rsmd.getColumnCount();
            // With no rows nothing is copied and no error is raised; with one row every column is
            // stored.
            if(rs.next())
            {
              for(int i=1;i<=rsmd.getColumnCount();i++)
              {
                String colName = rsmd.getColumnName(i).toUpperCase();
                attrPath = (String)colVsAttr.get(colName);

								try
								{
                  int typeNum = 0;
                	typeNum = busObj.getTypeNum(attrPath);
                  // Timestamp columns are formatted with the DateFormat pattern, and an SQL NULL
                  // is stored as the connector's ignore value; every other column is stored as the
                  // driver's string form, which may be null.
                  if(typeNum == 6)
                  {
                    String jdbcDateFormatPattern = "";
                    Date resDate = null;
                    String resDateString = "";
                    jdbcDateFormatPattern = JDBCConfigProps.config.getProperty("DateFormat");
                    SimpleDateFormat sdf = new SimpleDateFormat(jdbcDateFormatPattern);
                    resDate = (Date) rs.getTimestamp(i);
                    if(resDate != null)
                    {
                      resDate = new Date(resDate.getTime());
                    }
                    try
                    {  
                       if(resDate != null)
                       {
                      	 resDateString = sdf.format(resDate);
                       }
                       else
                       {
                      	 resDateString = JavaConnectorUtil.getIgnoreValue();
                       }  
                    }
                    catch(IllegalArgumentException illegalEx)
                    {                    
                      JDBCUtility.logMsg(90013, 6, Integer.toString(paramNumber), busObj.getName());        
                      throw new JDBCDBManagerException();
                    }
                    busObj.setStringValue(attrPath, resDateString);
					 		   }
                  else
                  { 
                    busObj.setStringValue(attrPath,rs.getString(i));
                  }
                }
                catch (AttributeValueException avEx)
                {
                  JDBCUtility.logMsg(34020, 6, Integer.toString(paramNumber), busObj.getName());
                  throw new JDBCDBManagerException();
                } 
                catch(AttributeNotFoundException anfEx)
                {
                    JDBCUtility.logMsg(34009, 6, Integer.toString(paramNumber), busObj.getName());
                    throw new JDBCDBManagerException();
                }
                catch (WrongAttributeException wrEx)
                {
                    JDBCUtility.logMsg(34019, 6, Integer.toString(paramNumber), busObj.getName());
                    throw new JDBCDBManagerException();
                }
              }
            }
            // A second row breaks the SINGLE contract and fails the whole call after the first row
            // has already been copied.
            if(rs.next())
            {
              JDBCUtility.logMsg(34022, 6);
              throw new JDBCDBManagerException();
            }
         }
         else if(rsval.equalsIgnoreCase("true") && rsMode.equals("CONTAINER"))
         {
            // CONTAINER mode does not read the rows here; the open ResultSet is returned, with
            // cstmt added as the second element at the end, and the caller must release both
            // through closeStmt.
            ResultSet rs = cstmt.executeQuery();
            rsVec = new Vector();
            rsVec.addElement(rs);
         }
         else
         {
            // Used when no result set is flagged or the mode is neither SINGLE nor CONTAINER, for
            // example DUMMY.
            cstmt.execute();
         }        
         // Output parameters are copied back in every case except a CONTAINER call whose result
         // set is flagged "true".
         if(!rsval.equalsIgnoreCase("true") || !rsMode.equals("CONTAINER"))
         {
           int type=0;
           Object att = null;
           // i runs from 1, so it is both the 1-based JDBC index and one more than the list
           // position, matching count in the binding loop.
           for(int i=1;i<=attrParamVecSize;i++)
           {
               Vector atVec=(Vector)attrParamVec.get(i-1);
               if((((String)atVec.get(0)).equalsIgnoreCase("OP"))||(((String)atVec.get(0)).equalsIgnoreCase("IO")))
               {
                   String attributePath=(String)atVec.get(1);
                   try
                   {
                       type=busObj.getTypeNum(attributePath);
                       switch(type)
                       {
                           case 0 :
                               break;
                           case 5 :
                               att = cstmt.getString(i);      
                               busObj.setStringValue(attributePath,(String)att);
                               break;
                           case 1 :
                               // A boolean output reads as true for "true" in any case or for "1"
                               // after trimming; "0" or "yes" give false, and a null output is
                               // stored as a null string.
                               String boolVal = cstmt.getString(i);
                               if(boolVal != null)
                               {
                                  boolean booleanValue = Boolean.parseBoolean(boolVal) || boolVal.trim().equals("1");
                                  busObj.setbooleanValue(attributePath,booleanValue);
                               }
                               else
                               {
                                  busObj.setStringValue(attributePath,boolVal);
                               }
                               break;
                           case 2 :
                               String intVal = cstmt.getString(i);
                               if(intVal != null)
                               {
                                  // A non-numeric output makes parseInt throw
                                  // NumberFormatException, which none of the catches here handle,
                                  // so it reaches the caller unwrapped; the float and double cases
                                  // behave the same way.
                                  int intValue = Integer.parseInt(intVal);    
                                  busObj.setintValue(attributePath,intValue);
                               }
                               else
                               {
                                  busObj.setStringValue(attributePath,intVal);
                               }
                               break;
                           case 3 :
                               String floatVal = cstmt.getString(i);
                               if(floatVal != null)
                               {
                                 float floatValue = Float.parseFloat(floatVal);
                                 busObj.setfloatValue(attributePath,floatValue);
                               }
                               else
                               {
                                 busObj.setStringValue(attributePath,floatVal);
                               }
                               break;
                           case 4 :
                               String doubleVal = cstmt.getString(i);
                               if(doubleVal != null)
                               {
                                 double doubleValue = Double.parseDouble(doubleVal);
                                 busObj.setdoubleValue(attributePath,doubleValue);
                               }
                               else
                               {
                                 busObj.setStringValue(attributePath,doubleVal);
                               }
                               break;
                           case 6 :
                               // A null timestamp output is stored as a null string here, whereas
                               // the SINGLE result-set path stores the ignore value for a null
                               // date column.
                               Timestamp res = cstmt.getTimestamp(i);
                               Date resultDate = null;
                               
                               String resultDateString = null;
                               if(res != null)
                               {
                                    resultDate = new Date(res.getTime());
                                    SimpleDateFormat sdf = new SimpleDateFormat(JDBCConfigProps.config.getProperty("DateFormat"));
                                    try
                                    {
                                      resultDateString = sdf.format(resultDate);
                                    }
                                    catch (IllegalArgumentException e)
                                    {
                                    	JDBCUtility.logMsg(90013, 6, Integer.toString(i), busObj.getName());        
                                    	throw new JDBCDBManagerException();
                                    }
                                }
                                busObj.setStringValue(attributePath,resultDateString);
                                break;
                            case 7 :
                                String longVal = cstmt.getString(i);
                                String longStrVal = longVal;
                                busObj.setStringValue(attributePath,longStrVal);
                                break;
                            default :
                                JDBCUtility.trace(4, 37015, Integer.toString(type));
                        }
                    }
                    catch(AttributeNotFoundException notfoundException)
                    {
                        // Here the logged position is the 1-based index i, not the 0-based
                        // position used in the binding loop.
                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                    }
                    catch(WrongAttributeException wrongException)
                    {
                        JDBCUtility.logMsg(34019, 6, Integer.toString(i), busObj.getName());
                        cstmt.close();
                        cstmt = null;
                        throw new JDBCDBManagerException();
                    }
                    catch(AttributeValueException valueException)
                    {
                       JDBCUtility.logMsg(34020, 6, Integer.toString(i), busObj.getName());
                       cstmt.close();
                       cstmt = null;
                       throw new JDBCDBManagerException();
                    }
               }
           } 
         }
         // Closing the statement also closes any result set it produced. The statement is left
         // open only when the mode is CONTAINER and the flag is not "false", and the next execSP
         // or disconnect closes it.
         if(rsMode.equals("SINGLE") || rsMode.equals("DUMMY") || rsval.equalsIgnoreCase("false"))
         {
            cstmt.close();
            cstmt = null;
         } 
			}
			catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37010, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
      JDBCUtility.trace(5,37018);
			if(rsVec != null)
      {   
          // rsVec is non-null only in CONTAINER mode with a flagged result set, so the returned
          // Vector is then [ResultSet, CallableStatement]; every other path returns null.
          rsVec.addElement(cstmt);
      }
			return rsVec;
   }
   

	/**
	 * Closes the statement behind a ResultSet, which also closes the result set itself, and
	 * forgets cstmt when it is that statement, so disconnect or the next execSP does not close it
	 * again.
	 */
	public void closeStmt(ResultSet resultset_) throws JDBCDBManagerException
   {
      try
      {  
         Statement statement = resultset_.getStatement();
         statement.close();
         if (statement == cstmt)
         {
            cstmt = null;
         }
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37000, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
   }
	
    /**
    * Commit the current transaction to the database.
    * @ return true if successfull; failures are thrown
    * @ exception JDBCDBManagerException
    */
   public boolean commit() throws JDBCDBManagerException
   {
      // The result is true on every normal return; failures are thrown after logging, without the
      // SQLException text.
      boolean bCommit = true;
      try
      {
         conXion.commit();
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37008, 6);
         throw new JDBCDBManagerException();
       }
      return bCommit;
      }

   /**
    * Rollback the current transaction to the database.
    * @ return true if successfull; failures are thrown 
    * @ exception JDBCDBManagerException
    */
   public boolean rollback() throws JDBCDBManagerException
   {
      boolean bRollback = true;
      try
      {
         // Undoes the connection's uncommitted work; like commit, it needs a connection to have
         // been supplied at construction.
         conXion.rollback();
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37009, 6);
         throw new JDBCDBManagerException();
      } 
      return bRollback;
   }

   /**
    * Closes any previous prepared statement, prepares the statement held in the first element
    * of dbInput and binds the JDBCPrepAttribute values held in the Vector at its second element.
    *
    * @param dbInput the statement text and the Vector of JDBCPrepAttribute values
    * @exception JDBCDBManagerException
    */
   public void setValuesOnPrepStmt(Vector dbInput) throws JDBCDBManagerException
   {
      // Check if previous statement exists. If yes then close the simple prepStmt
      try
      {
         if (prepStmt != null)
         {
            // The field still points at the closed statement until the new prepare below succeeds,
            // so a failure before then leaves prepStmt holding a closed statement.
            prepStmt.close();
         }
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37000, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }       
      
      // Create the statement
      String statement = null;
      try
      {
         PreparedStatement pStmt = null;
         Connection connection = getConnection();
         if (connection == null)
         {
            JDBCUtility.logMsg(37013, 6);
            throw new JDBCDBManagerException();
         }
         
         // Now prepare the statement         
         statement  = (dbInput.get(0)).toString();
         // Entry 0 of dbInput supplies the SQL text through toString(), and entry 1 is expected to
         // be a Vector of JDBCPrepAttribute in placeholder order.
         try
         {
            // Any failure while preparing other than an SQLException is logged with the
            // no-connection message and rethrown as JDBCDBManagerException.
            prepStmt = connection.prepareStatement(statement);
         }
         catch(SQLException se)
         {
            JDBCUtility.logMsg(37000, 6, se.toString());
            throw new JDBCDBManagerException();
         }
         catch (Exception e)
         {
            JDBCUtility.logMsg(37013, 6);  
            throw new JDBCDBManagerException();
         }
         
         Vector arguments = (Vector)dbInput.get(1);
         // With no arguments the statement stays prepared with nothing bound, which suits SQL
         // without placeholders.
         if (arguments == null)
         {
            return;
         }
         int numValues = arguments.size();
         if (numValues == 0)
         {
            return;
         }
         JDBCUtility.trace(5, 37016);
         for (int ii = 0; ii < numValues; ii++)
         {
            // Element ii binds placeholder ii + 1 because JDBC parameter indexes start at 1.
            JDBCPrepAttribute prepAttr = (JDBCPrepAttribute)(arguments.get(ii));
            
            // Check the type in order to get the value
            int type = prepAttr.attrType;
            // The type numbers follow the same mapping as execSP: 1 boolean, 2 integer, 3 float, 4
            // double, 5 string or bytes, 6 timestamp, 7 long string, and 0 binds nothing.
            switch (type)
            {
            case 0:
               break;
            case 1:
               JDBCUtility.trace(5, prepAttr.attrValue);
               // The Boolean(String) constructor yields true only for "true" ignoring case, so "1"
               // binds false here, unlike execSP's output parsing where "1" counts as true.
               Boolean booleanValue = new Boolean(prepAttr.attrValue);
               if (prepAttr.attrValue != null)
               {
                  prepStmt.setBoolean(ii + 1, booleanValue.booleanValue());
               }
               else
               {
                  prepStmt.setNull(ii + 1,java.sql.Types.BIT);
               }
               break;
            case 2:
               {              
                  boolean integer = true;
                  JDBCUtility.trace(5, prepAttr.attrValue);
                  
                  String comp = "true";
                  if (prepAttr.attrValue != null)
                  {
                     // To support on column number of type long datatype on some drivers.
                     if (JDBCConfigProps.config.getProperty("DriverSupportForLong").equalsIgnoreCase("false"))
                     {
                        // DriverSupportForLong set to "false", in any case, switches integers to
                        // setInt; any other value binds with setLong.
                        integer = false;
                     }
                     if (integer)
                     {
                        // With setLong, a value such as "3000000000" binds fine, while the setInt
                        // branch would throw NumberFormatException on it, which is caught at the
                        // end of this method.
                        prepStmt.setLong(ii + 1, Long.parseLong(prepAttr.attrValue));
                     }
                     else
                     {
                        prepStmt.setInt(ii + 1, Integer.parseInt(prepAttr.attrValue));
                     }
                  }
                  else
                  {
                     prepStmt.setNull(ii + 1,java.sql.Types.INTEGER);
                  }
                  break;
               }
            case 3:
               JDBCUtility.trace(5, prepAttr.attrValue);
               if (prepAttr.attrValue != null)
               {
                  prepStmt.setFloat(ii + 1, Float.parseFloat(prepAttr.attrValue));
               }
               else
               {
                  prepStmt.setNull(ii + 1,java.sql.Types.FLOAT);
               }
               break;
            case 4:
               JDBCUtility.trace(5, prepAttr.attrValue);
               if (prepAttr.attrValue != null)
               {
                  prepStmt.setDouble(ii + 1, Double.parseDouble(prepAttr.attrValue.toString()));
               }
               else
               {
                  prepStmt.setNull(ii + 1,java.sql.Types.DOUBLE);
               }
               break;
            case 5:
               {
                  boolean isByteData = false;
                  JDBCUtility.trace(5, prepAttr.attrValue);
                  isByteData = prepAttr.isByteArray;
                  // The isByteArray flag makes a string attribute bind as raw bytes converted by
                  // JDBCUtility.string2byteArray; a conversion failure logs the value together
                  // with the SQL text.
                  if (isByteData)
                  {
                     if (prepAttr.attrValue != null)
                     {
                        byte[] binaryValue = null;
                        try
                        {
                           binaryValue = JDBCUtility.string2byteArray(prepAttr.attrValue);
                        }
                        catch(ParseException pe)
                        {
                           JDBCUtility.logMsg(34033, 6, prepAttr.attrValue + ", " + pe.getMessage(), statement);
                           throw new JDBCDBManagerException();
                        }
                        prepStmt.setBytes(ii + 1, binaryValue);
                     }
                     else
                     {
                        prepStmt.setNull(ii + 1,java.sql.Types.BINARY);
                     }                    
                  }   
                  else
                  {
                     if (prepAttr.attrValue != null)
                     {
                        prepStmt.setString(ii + 1, prepAttr.attrValue);
                     }
                     else
                     {
                        prepStmt.setNull(ii + 1,java.sql.Types.VARCHAR);
                     }
                  }
                  break;
               }
            case 6:
               {
                  JDBCUtility.trace(5, prepAttr.attrValue);
                  if (prepAttr.attrValue != null)
                  {
                     // Parsed with the configured DateFormat pattern, as in execSP; a value that
                     // does not match aborts binding with a logged parse message.
                     String pattern = JDBCConfigProps.config.getProperty("DateFormat");
  
                     SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                     Date date;
                     try
                     {
                        date = sdf.parse(prepAttr.attrValue);
                        prepStmt.setTimestamp(ii + 1, new Timestamp(date.getTime()));
                     }
                     catch (ParseException prex)
                     {
                        JDBCUtility.logMsg(90012, 6, prex.toString());
                        throw new JDBCDBManagerException();
                     }
                  }
                  else
                  {
                     prepStmt.setNull(ii + 1,java.sql.Types.TIMESTAMP);
                  }
                  break;
               }
            case 7:
               {
               JDBCUtility.trace(5, prepAttr.attrValue);
               if (prepAttr.attrValue != null)
               {
                  prepStmt.setString(ii + 1, prepAttr.attrValue);
               }
               else
               {
                  prepStmt.setNull(ii + 1,java.sql.Types.LONGVARCHAR);
               }
               break;
               }
            default :
               // An unknown type number is only traced and leaves its placeholder unbound.
               JDBCUtility.trace(4, 37015, Integer.toString(type));
            }
         }
      }
      catch (SQLException sqlex)
      {
			JDBCUtility.logMsg(37000, 6, sqlex.toString());
			throw new JDBCDBManagerException();
      }
      catch (NumberFormatException ex)
      {
         // Reached when a numeric attribute value cannot be parsed for the integer, float or
         // double cases.
         JDBCUtility.logMsg(37011, 6);
         throw new JDBCDBManagerException();
      }
   }

   
   /**
    * Closes and clears the current prepared statement; when none is open it does nothing, so
    * repeated calls are harmless.
    */
   public void closePrepStmt() throws JDBCDBManagerException
   {
      try
      {
         if (prepStmt != null)
         {
            prepStmt.close();
            prepStmt = null;
         }
      }
      catch (SQLException sqlex)
      {
         JDBCUtility.logMsg(37000, 6, sqlex.toString());
         throw new JDBCDBManagerException();
      }
   }
}
