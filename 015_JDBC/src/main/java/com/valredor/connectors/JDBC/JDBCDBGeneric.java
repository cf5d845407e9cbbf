/*
 * Assigns and reads back unique key values for a business object's attributes, driven by the
 * per-attribute uid settings that JDBCASIRetriever returns for the object's name. setUID gives
 * OTHERS attributes on Oracle or DB2 the next values of named database sequences, fetched in one
 * select from dual. It gives CW attributes the current counters of a unique id table, then raises
 * those counters with one update. getUID copies the last identity value the database generated on
 * the session's connection into each AUTO attribute. Both methods are synchronized on the
 * instance, and handled attribute and SQL failures are logged by message number and rethrown as
 * JDBCDBGenericException.
 */
package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBGenericException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/*
 * ------------------------------------------------------------------------
 * JDBCDBGeneric class implements generic routines to communicate with any Database
 * ------------------------------------------------------------------------
 */
public class JDBCDBGeneric {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";
	
  public static JDBCConfigProps configProp;

  /**
   * Runs up to three phases in order: OTHERS sequences, CW counter read, then CW counter update.
   * An attribute keeps its current value instead when UseIfMissing is set, it is neither ignored
   * nor blank, and its string value is non-null. Attributes of object type are skipped entirely.
   * Because the method is synchronized, calls on one instance cannot interleave between reading a
   * counter and raising it. Returns 0 on success.
   */
  public synchronized int setUID(   
      CWConnectorBusObj object, 
      JDBCSessionServices jdbcSession) throws JDBCDBGenericException{

    JDBCUtility.trace(
        4,
        90018,
        "setUID");

    JDBCAttributeInfo jdbcAttrInfo;

    String uidType, uidName, uidTableName;
    int uidCount;

    // oracleOthersExists and dBMSOhtersExists are always set together, so either one alone decides
    // the later vendor test.
    boolean 
    useIfMissingFlag=false, 
    isIgnore=false, 
    isBlank=false,
    oracleOthersExists = false,
    dBMSOhtersExists = false,
    cwExists = false;

    String sqlstmt1 = null,    // used for retrieving the next uid value
    uidseqname, 
    uidselectname,
    cwSelectStatement = null;

    // number of sequences already added to sqlstmt1
    int uidSeqCount;
    
	// Counts the CW key columns already appended to cwSelectStatement; 0 means the next key starts
	// the select.
	int numBatch = 0;
    // CW attributes whose column is in the unique id select
    boolean[] cwSelected = new boolean[object.getAttrCount()];
    // Compared with equalsIgnoreCase below, so the RDBMSVendor property has to be set or a
    // NullPointerException follows.
    String vendor = JDBCConfigProps.config.getProperty("RDBMSVendor");
    
    JDBCConnPool connPool = JDBCConnectorAgent.conPool;

    JDBCASIRetriever jdbcRetriever;
    // The session's manager runs the sequence select, and also the CW counter statements unless
    // PreserveUIDSeq is false.
    JDBCDBManager jdbcDBManager =  jdbcSession.getDBManager();
      
    PreparedStatement prepStatement = null;
    ResultSet rs = null;
    
    JDBCAppSpecInfo appSpecInfo = null;

    jdbcRetriever = new JDBCASIRetriever();
    try {
      // The uid settings are looked up by the object's name; a lookup failure logs 90007 and
      // aborts before any query runs.
      appSpecInfo = jdbcRetriever.retrieve(object.getName());
      prepStatement = null;
      rs = null;
      uidSeqCount = 0;
    } catch (JDBCASIRetrieverException e) {
      JDBCUtility.logMsg(
          90007,
          6);
      throw new JDBCDBGenericException();
  }

      /* The following builds a select of the next sequence values for
       * the agent-assigned (OTHERS) attributes of the object, and records
       * the fact that there are such, if there are.
       */
    for(uidCount=0;uidCount<(object.getAttrCount()-1);uidCount++) {
      // With the bound attrCount-1 the last attribute is never examined, here or in the later
      // passes. The same index addresses both the object attribute and its uid settings.
      jdbcAttrInfo = appSpecInfo.getAttributeInfo(uidCount);
      uidType = jdbcAttrInfo.getUidType();
      
      // OTHERS attributes count only on Oracle or DB2; on any other vendor they are passed over
      // and no sequence query is built.
      if((uidType != null) && 
          (uidType.equalsIgnoreCase("OTHERS")) &&
          (vendor.equalsIgnoreCase("Oracle") || 
          vendor.equalsIgnoreCase("DB2"))){

        uidName = jdbcAttrInfo.getUidName();            
        useIfMissingFlag = jdbcAttrInfo.getUseIfMissing();
        isIgnore = object.isIgnore(uidCount);
        isBlank = object.isBlank(uidCount);

        try{             
          /*                
           * A new uid is selected unless UseIfMissing is set and the
           * attribute (not ignored, not blank) already holds a value.
           */
          if(!(object.isObjectType(uidCount))){
            // useIfMissingFlag is reused as the keep-value result, overwriting the configured
            // setting; it is reloaded from the settings for each attribute.
            if (!useIfMissingFlag || isIgnore || isBlank){
              useIfMissingFlag = false;
            }
            else{
              if (object.getStringValue(uidCount) == null){
                useIfMissingFlag = false;
              }
            }
            if(!useIfMissingFlag){
              // Example: sequences S1 then S2 give "select S1.nextval,S2.nextval", and " from dual
              // " is added after the loop. Each value's column position follows this append order.
              if(uidSeqCount == 0)
                sqlstmt1 = "select ";
              if(uidSeqCount != 0)
                sqlstmt1 = sqlstmt1 + ",";
              uidSeqCount++;
              uidselectname = uidName;
              sqlstmt1 = sqlstmt1 + uidselectname;
              sqlstmt1 = sqlstmt1 + ".nextval";
            }
          }
        }
        catch(AttributeNotFoundException atnfe){
          JDBCUtility.logMsg(
              34009,
              6,
              Integer.toString(uidCount),
              object.getName());
          throw new JDBCDBGenericException();
        }
        catch(WrongAttributeException watte){
          JDBCUtility.logMsg(
              34019,
              6,
              Integer.toString(uidCount),
              object.getName());
          throw new JDBCDBGenericException();
        }
        // Set even when the attribute keeps its value, so the block below can be entered with
        // sqlstmt1 still null.
        oracleOthersExists = true;
        dBMSOhtersExists = true;
      }
    }
    
    /* if any agent-assigned attriubutes are found, create a
     * SQL call to the table
     */
    if(sqlstmt1 != null){
      // dual lets the sequence expressions be selected without naming a real table.
      sqlstmt1 = sqlstmt1 + " from dual ";
    }
    /*
     * Use the previously constructed string query if using 
     * OTHERS.
     */
    if(((vendor.equalsIgnoreCase("Oracle")) && (oracleOthersExists == true)) || 
        ((vendor.equalsIgnoreCase("DB2")) && (dBMSOhtersExists == true))){
      // When every OTHERS attribute kept its existing value there is no sequence to query; the CW
      // keys below are still processed.
      if(sqlstmt1 != null){
        try{
            // Every statement in this class is passed in the same two-element shape: SQL text
            // first, then null.
            Vector valuesVector = new Vector();                    
            valuesVector.addElement(sqlstmt1);
            valuesVector.addElement(null);
            jdbcDBManager.setValuesOnPrepStmt(valuesVector);
            rs = jdbcDBManager.execPrepStmt();
        rs.next(); // take first row by default
        }
        catch(JDBCDBManagerException jdme){
          // A failed sequence query disconnects the session's manager before aborting.
          jdbcDBManager.disconnect();
          JDBCUtility.logMsg(
              37005,
              6);
          throw new JDBCDBGenericException();
        }
        catch(SQLException sqle){
          jdbcDBManager.disconnect();
          JDBCUtility.logMsg(
              37000,
              6,
              sqle.toString());
          throw new JDBCDBGenericException();
        }
        
          uidselectname=null;
          // count is the 1-based column of the next unread sequence value. It advances only for
          // attributes that took a new value, which mirrors the append order of the first pass.
          // Example: if attributes 0 and 2 need values and OTHERS attribute 1 keeps its own,
          // attribute 0 reads column 1 and attribute 2 reads column 2.
          int count=1;               
          
          /*traverse the attributes in the object*/
          for(int i=0;i<(object.getAttrCount()-1);i++){    
            jdbcAttrInfo = appSpecInfo.getAttributeInfo(i);
              uidName = jdbcAttrInfo.getUidName();
              // Here a non-null uid name is also required, and the keep-value decision is
              // recomputed with the first pass's rules. An attribute therefore reads a column only
              // if the first pass added one for it.
              if(uidName !=null && "OTHERS".equalsIgnoreCase(jdbcAttrInfo.getUidType())){
                  useIfMissingFlag = jdbcAttrInfo.getUseIfMissing();
                  try{
                  if(!(object.isObjectType(i))){                    
                      isIgnore = object.isIgnore(i);
                      isBlank = object.isBlank(i);
                      String uidValue =  null;
                      /*              
                       * Same conditions used as above
                       */
                      if(!(useIfMissingFlag && !(isIgnore) && !(isBlank))){
                         useIfMissingFlag = false;
                      }
                      else{
                          if (object.getStringValue(i) == null){
                              useIfMissingFlag = false;
                          }
                      }
                      if(uidName !=null && !useIfMissingFlag){
                          try{
                              // Sequence values are read as text and stored through
                              // setStringValue. A read failure logs 37000 without disconnecting
                              // the manager.
                              uidValue = rs.getString(count);
                              count++;
                          }catch(SQLException sqle){
                              JDBCUtility.logMsg(
                                      37000,
                                      6,
                                      sqle.toString());
                              throw new JDBCDBGenericException();
                          }
                          try {
                              JDBCUtility.trace(
                                  3,
                                  38002,
                                  uidValue,
                                  Integer.toString(i));  
                              object.setStringValue(i, uidValue);              
                          } catch (AttributeNotFoundException afne){
                          	 JDBCUtility.logMsg(
                            		34009,
                            		6,
                            		Integer.toString(i), 
                            		object.getName());
                              throw new JDBCDBGenericException();
                          }catch (WrongAttributeException we){
                        	 JDBCUtility.logMsg(
                            		34019,
                            		6,
                            		Integer.toString(i), 
                            		object.getName());
                              throw new JDBCDBGenericException();
                          }catch (AttributeValueException av){
                        	 JDBCUtility.logMsg(
                            		34020,
                            		6,
                            		Integer.toString(i), 
                            		object.getName());
                              throw new JDBCDBGenericException();
                          }
                          
                      }
                      
                  }
              }catch(AttributeNotFoundException atnfe){
                  JDBCUtility.logMsg(
                          34009,
                          6,
                          Integer.toString(i));
                  throw new JDBCDBGenericException();
              }catch(WrongAttributeException watte){
                  JDBCUtility.logMsg(
                          34019,
                          6,
                          Integer.toString(i), 
                          object.getName());
                  throw new JDBCDBGenericException();
              }
              }
          }
      }      
    }
            
    /*
     * Process the CW keys, whose values are kept in the unique id table.
     */
    String PreserveUIDSeq = JDBCConfigProps.config.getProperty("PreserveUIDSeq");
    // For each CW attribute this pass applies the same keep-value rules and marks selected keys in
    // cwSelected. The read pass below then touches only those columns.
    for(int i=0;i<(object.getAttrCount()-1);i++){
        jdbcAttrInfo = appSpecInfo.getAttributeInfo(i);
        uidType = jdbcAttrInfo.getUidType();
        // If not CW key value do nothing.
        if((uidType!= null) && (uidType.equalsIgnoreCase("CW"))){
            uidTableName = JDBCConfigProps.config.getProperty("UniqueIDTableName");
            uidName = jdbcAttrInfo.getUidName();
            useIfMissingFlag = jdbcAttrInfo.getUseIfMissing();
            isIgnore = object.isIgnore(i);
            isBlank = object.isBlank(i);
                /* 
                 * When the key value is present and UseIfMissing is set,
                 * the key is left out of the retrieval sql statement
                 */
            try {  
                if(!(object.isObjectType(i))){
                    if(!(useIfMissingFlag && !(isIgnore) && !(isBlank))){
                        useIfMissingFlag = false;
                    }else{
                        if (object.getStringValue(i) == null){
                            useIfMissingFlag = false;
                        }
                    }
                    if(!useIfMissingFlag){
                        // Example: keys K1 and K2 give "select K1,K2"; " from " and the
                        // UniqueIDTableName value are appended after the loop.
                        if(numBatch > 0){
                            cwSelectStatement = cwSelectStatement + "," + uidName;
                        }
                        if(numBatch == 0){
                            cwSelectStatement = "select "+ uidName ;
                        }
                        numBatch++;
                        cwSelected[i] = true;
                    }                                        
                }
                
            } catch (AttributeNotFoundException afne){
				JDBCUtility.logMsg(
	          		34009,
				      6,
                        Integer.toString(i), 
				      object.getName());
                throw new JDBCDBGenericException();
            } catch (WrongAttributeException we){
				JDBCUtility.logMsg(
	          		34019,
				      6,
                        Integer.toString(i), 
			  	      object.getName());
                throw new JDBCDBGenericException();
            }
        }
    }
    if(cwSelectStatement != null){
        cwSelectStatement = cwSelectStatement + " from " + JDBCConfigProps.config.getProperty("UniqueIDTableName");
        // cwExists is true only when at least one CW key is to be given a new value; otherwise no
        // counter statement runs.
        cwExists = true;
    }
        
    prepStatement = null;
    rs = null;
    
    // PreserveUIDSeq is dereferenced here, so it has to be set whenever a CW key is selected. Any
    // value but false, in any case, uses the session's manager and issues no commit for the
    // counter update.
    if(cwExists == true){                
        if(PreserveUIDSeq.equalsIgnoreCase("false")){                    
            // With false, both the counter read and the update use the agent's reserved
            // connection. They go through a new manager that replaces the session's manager for
            // the rest of this method.
            Connection conn =  JDBCConnectorAgent.ReservedConnForUID;
            jdbcDBManager =  new JDBCDBManager(conn);
            try{
            	Vector valuesVector = new Vector();                    
            	valuesVector.addElement(cwSelectStatement);
	            valuesVector.addElement(null);
                jdbcDBManager.setValuesOnPrepStmt(valuesVector);
                rs = jdbcDBManager.execPrepStmt();  	
            }
            catch(JDBCDBManagerException jdme){
                JDBCUtility.logMsg(
                    37005,
                    6);
                // Only this reserved-connection manager is disconnected on failure; the other
                // branch aborts without disconnecting.
                jdbcDBManager.disconnect();
                jdbcDBManager =  null;
                throw new JDBCDBGenericException();
            }
        }else{
            try{
            	Vector valuesVector = new Vector();                    
            	valuesVector.addElement(cwSelectStatement);
	            valuesVector.addElement(null);
                jdbcDBManager.setValuesOnPrepStmt(valuesVector);
                rs = jdbcDBManager.execPrepStmt();
            }
            catch(JDBCDBManagerException jdme){
                JDBCUtility.logMsg(
                    37005,
                    6);
                throw new JDBCDBGenericException();
            }
        }                
        
        try{
            // Only the first row of the counter table is read. An empty result logs 37013 and
            // aborts before any CW attribute is set, though OTHERS values may already have been
            // stored.
            if(!(rs.next())){
                JDBCUtility.logMsg(
                    37013,
                    6);
                throw new JDBCDBGenericException();
            }                
        }
        catch(SQLException sqle){
            JDBCUtility.logMsg(
                37007,
                6);
            throw new JDBCDBGenericException();
        }
        
        prepStatement = null;  
        int newuidValue=0;
        uidTableName = JDBCConfigProps.config.getProperty("UniqueIDTableName");
        // Each selected CW attribute takes the counter's current value, and the update raises that
        // counter by one, so the value handed out is the one stored before the increment. Example:
        // K1 holding 41 sets the attribute to 41 and builds "update T set K1=K1+1". The update has
        // no where clause, so it applies to every row of the table.
        uidseqname = "update " + uidTableName + " set ";
        String separator = "";
      for(int i=0;i<(object.getAttrCount()-1);i++){            
          jdbcAttrInfo = appSpecInfo.getAttributeInfo(i);
          uidType = jdbcAttrInfo.getUidType();
        // If not CW key value do nothing.
        if((uidType!= null) && (uidType.equalsIgnoreCase("CW")) && cwSelected[i]){
              uidName = jdbcAttrInfo.getUidName();
              
              try{
                  // Columns are read by name here, so the select's column order does not matter,
                  // unlike the positional reads of the OTHERS pass.
                  newuidValue = rs.getInt(uidName);
                  try {
                      JDBCUtility.trace(
                          3,
                          38002,
                          Integer.toString(newuidValue),
                          Integer.toString(i));
                      object.setintValue(i, newuidValue);                    
                      // advance the counter in the unique id table
                      uidseqname = uidseqname + separator + uidName + "=" + uidName +"+1";
                      // The separator is empty only before the first assignment, which keeps the
                      // set list free of a leading comma.
                      separator = ",";
                  } catch (WrongAttributeException reae){
                      JDBCUtility.logMsg(
                          34019,
                          6,
                          Integer.toString(i),
                          object.getName());
                      throw new JDBCDBGenericException();
                  } catch (AttributeNotFoundException afne){
                      JDBCUtility.logMsg(
                          34009,
                          6,
                          Integer.toString(i), 
                          object.getName());
                      throw new JDBCDBGenericException();
                  } catch (AttributeValueException av){
                      JDBCUtility.logMsg(
                          34020,
                          6,
                          Integer.toString(i), 
                          object.getName());
                      throw new JDBCDBGenericException();
                  }
              }
              catch(SQLException sqle){
                  JDBCUtility.logMsg(
                      37000,
                      6,
                      sqle.toString());
                  throw new JDBCDBGenericException();
              }
          }
      }
      // One update raises every counter read above. It runs after the reads because a new
      // statement on the manager closes the result set of the select.
      try{
          if(PreserveUIDSeq.equalsIgnoreCase("false")){
              Vector valuesVector = new Vector();                    
              valuesVector.addElement(uidseqname);
              valuesVector.addElement(null);     
              jdbcDBManager.setValuesOnPrepStmt(valuesVector);
              // A failure of the update logs 37005 and aborts without disconnecting either
              // manager, after the CW values were already stored in the object.
              jdbcDBManager.execPrepCUDStmt();
              // The increment is committed at once, whatever becomes of the session's work.
              jdbcDBManager.commit();
          }else{
              Vector valuesVector = new Vector();                    
              valuesVector.addElement(uidseqname);
              valuesVector.addElement(null);
              jdbcDBManager.setValuesOnPrepStmt(valuesVector);
              jdbcDBManager.execPrepCUDStmt();   
          }
      }
      catch(JDBCDBManagerException sqle){
          JDBCUtility.logMsg(
              37005,
              6);
          throw new JDBCDBGenericException();
      }                              
    }
    
    JDBCUtility.trace(
        4,
        90019,
        "setUID");
    // 0 is the only value returned; failures surface as exceptions instead.
    return(0);
    
  }

  /**
   * This method extracts the last identity value that has been generated by
   * the database for the AUTO unique id attributes.  It then inserts this into
   * the object which has been passed in.
   */

  public synchronized 
  void getUID(CWConnectorBusObj object, JDBCSessionServices jdbcSession) 
  throws JDBCDBGenericException {

    JDBCUtility.trace(
        4,
        38004);
    JDBCUtility.trace(
        4,
        90018,
        "getUID");
    /**********************************************************************
     * Select statements used to get the last generated identity value:
     *
     * Microsoft: SELECT @@identity
     * Sybase: SELECT @@identity
     * DB2:    SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1
     *******************************************************************************/

  String sqlstmt=null, vendor, uidType, retUidValue;
  JDBCAttributeInfo attrInfo;
  PreparedStatement prepStatement = null;
  JDBCDBManager jdbcDBManager =  null;
  ResultSet rs;
  int numUidAttr;
  JDBCASIRetriever jdbcRetriever;
  JDBCAppSpecInfo appSpecInfo = null;
  // The vendor decides the query text below: DB2 uses IDENTITY_VAL_LOCAL, and any other vendor
  // uses @@identity.
  vendor = JDBCConfigProps.config.getProperty("RDBMSVendor");

  if( (!vendor.equalsIgnoreCase("Oracle") ||
      (!vendor.equalsIgnoreCase("DB2"))) ){
    /* 
     * check if we need to issue the query to get the uid value 
     */
    jdbcRetriever = new JDBCASIRetriever();
		try {
			// A lookup failure logs 90007 and aborts. A null result skips every attribute, so only
			// the exit trace runs.
			appSpecInfo = jdbcRetriever.retrieve(object.getName());
		} catch (JDBCASIRetrieverException e) {
		    JDBCUtility.logMsg(
		        90007,
		      6);
		    throw new JDBCDBGenericException();
		}
		if (appSpecInfo != null) {
    
     // The identity queries run on the session's own manager because both @@identity and
     // IDENTITY_VAL_LOCAL report the last identity generated on that connection.
     jdbcDBManager =  jdbcSession.getDBManager();
             // Only AUTO attributes are filled; null, CW and any other uid type are passed over.
             // As in setUID, the last attribute is never examined.
             for(numUidAttr=0;numUidAttr<(object.getAttrCount()-1);numUidAttr++){
                 attrInfo = appSpecInfo.getAttributeInfo(numUidAttr);
                 uidType = attrInfo.getUidType();

                 if(uidType == null){
                   continue;
                 }else if ( uidType.equalsIgnoreCase("CW") ){
                   continue;
                 }
                 else if ( uidType.equalsIgnoreCase("AUTO") ){
                   // The query text is rebuilt and run once per AUTO attribute, so each AUTO
                   // attribute receives the result of its own query on the same connection.
                   sqlstmt = "select @@identity";
                   // DB2 has its own function for the last identity value
                   if(vendor.equalsIgnoreCase("DB2")) {
                     sqlstmt = "SELECT " + "IDENTITY_VAL_LOCAL() " +
                         "FROM SYSIBM.SYSDUMMY1";
                   }                                    

                   retUidValue = null;
                   prepStatement = null;
                     
                   try{
                   	Vector valuesVector = new Vector();                    
                   	valuesVector.addElement(sqlstmt);
            	    valuesVector.addElement(null);
                   jdbcDBManager.setValuesOnPrepStmt(valuesVector);
                   rs = jdbcDBManager.execPrepStmt();    	
                     
                   }
                   catch(JDBCDBManagerException jdme){
                     JDBCUtility.logMsg(
                         37005,
                       6);
                     throw new JDBCDBGenericException();
                     
                   }
                     
                   try{
                     // A query with no row logs 37013 and aborts; otherwise the first column of
                     // the first row is stored as a string.
                     if(!(rs.next())){
                       JDBCUtility.logMsg(
                           37013,
                         6);
                       throw new JDBCDBGenericException();
                     }

                     retUidValue = rs.getString(1);
                     try {
                       object.setStringValue(numUidAttr, retUidValue);                            
                       JDBCUtility.trace(
                           5,
                           38006,
                         retUidValue,
                         Integer.toString(numUidAttr),
                         object.getName());      				
                     } catch (AttributeNotFoundException afne){
                       // All three attribute errors here share message 90000, while setUID logs
                       // 34009, 34019 or 34020.
                       JDBCUtility.logMsg(
                           90000,
                         6,
                         Integer.toString(numUidAttr), 
                         object.getName());
                       throw new JDBCDBGenericException();
                     } catch (WrongAttributeException we){
                       JDBCUtility.logMsg(
                           90000,
                         6,
                         Integer.toString(numUidAttr), 
                         object.getName());
                       throw new JDBCDBGenericException();
                     } catch (AttributeValueException av){
                       JDBCUtility.logMsg(
                           90000,
                         6,
                         Integer.toString(numUidAttr), 
                         object.getName());
                       throw new JDBCDBGenericException();
                     }     
                        
                   }
                   catch (SQLException sqle){
                     JDBCUtility.logMsg(
                         37000,
                       6,
                       sqle.toString());
                     throw new JDBCDBGenericException();
                   }  
                 }
               }    
      }
  }
    JDBCUtility.trace(
        4,
        90019,
        "getUID");
  }
}
