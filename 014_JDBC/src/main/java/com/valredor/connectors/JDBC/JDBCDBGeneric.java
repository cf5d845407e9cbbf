/*
 * Fills in generated unique-ID attribute values on a business object, using per-attribute metadata
 * retrieved by the object's name. setUID runs up to two phases: on Oracle it reads nextval from
 * each needed sequence in one select from dual, then for attributes of type CW it reads counters
 * from a unique-ID table and raises them with one update. getUID runs only on other vendors and
 * copies the database's last generated identity into attributes of type AUTO. All queries go
 * through the session's JDBCDBManager, except that setUID moves to a manager over a reserved
 * connection when PreserveUIDSeq is false. Every failure is logged with a message number and
 * rethrown as JDBCDBGenericException.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JDBCDBGeneric {

	public static JDBCConfigProps configProp; 
	
	public JDBCDBGeneric(){}
	
	/*
	 * Return value: 
	 * 0 if succesful
	 *  
	 */
	
	public synchronized int setUID (CWConnectorBusObj busObj, JDBCSessionServices sessHandle ) throws JDBCDBGenericException {
		// Both public methods are synchronized on this instance, so two callers sharing it cannot
		// interleave the read of a counter with its increment. The result is 0 whenever the method
		// returns; every failure is thrown instead.
		JDBCUtility.trace(4,38000);
		// UidFromOracle is set to 1 further down when a CW select is built. UidOther marks that an
		// OTHERS attribute was seen, and UidOtherCnt counts sequences added to the select so the
		// first gets "select " and later ones a comma.
		int 	UidFromOracle = 0;
		int	UidFromCW = 0;
		int UidOther = 0;
		int UidOtherCnt = 0;
		
		// Vendor name from configuration, compared without case; "Oracle" enables the sequence
		// phase.
		String RDBMSVendor = JDBCConfigProps.config.getProperty("RDBMSVendor");
		JDBCConnPool ConnPool = JDBCConnectorAgent.conPool;
		JDBCConnection con = null;
	
		JDBCDBManager dbManager = sessHandle.getDBManager();  
		String oracleUidStmt = null;
		ResultSet rs = null;
		JDBCConfigProps configProps = null;
		
		JDBCASIRetriever  ASIFromDB = new JDBCASIRetriever();
		JDBCAppSpecInfo 	busObjMetaDataFromASI;
		try {
		  // Attribute metadata (UID type, UID name, use-if-missing) comes from the ASI for this
		  // object's name; index i in the metadata pairs with attribute i in busObj.
		  busObjMetaDataFromASI = ASIFromDB.retrieve(busObj.getName());
		} catch (JDBCASIRetrieverException e) {
		  JDBCUtility.logMsg(90007, 6);
		  throw new JDBCDBGenericException();
		}
			
		// The bound getAttrCount()-1 leaves the last attribute unexamined; every loop here uses
		// the same bound so indexes stay aligned.
		for (int i=0; i < busObj.getAttrCount()-1; i++) {
			JDBCAttributeInfo busObjAttrInfo = busObjMetaDataFromASI.getAttributeInfo(i);	
			String UidType = busObjAttrInfo.getUidType();
			// Process OTHERS for Oracle
			if ((UidType != null) && (UidType.equalsIgnoreCase("OTHERS")) && (RDBMSVendor.equalsIgnoreCase("Oracle")) ) {
				// Set even when the attribute keeps its own value and adds no sequence.
				UidOther = 1; 
				String seqName = busObjAttrInfo.getUidName();
					
				boolean bUseInternal = busObjAttrInfo.getUseIfMissing();
				boolean bIgnore = busObj.isIgnore(i);
				boolean bBlank = busObj.isBlank(i);
				Object lData = null;
				  	
				try {
						  // Object-typed attributes are skipped and never receive a sequence
						  // value.
						  if ( !(busObj.isObjectType(i)) ) {
							// check Use If Missing. If it equals to true then the attribute value is kept.
							// If it equals to false then add the sequence to the select statement
							if (bUseInternal && !bIgnore && !bBlank ) {
								// if the attribute has no value then the sequence is used
								lData = busObj.getStringValue(i);
								// A present value is kept only when use-if-missing is true, the
								// attribute is neither ignore nor blank and getStringValue gives
								// non-null; any other case asks for a new sequence value.
								if ( lData == null )
								  bUseInternal = false;
							} 
							else 
								bUseInternal = false;
								
							if (bUseInternal == false) {
								if (UidOtherCnt == 0) 
									oracleUidStmt = "select ";
								if (UidOtherCnt != 0) 
									oracleUidStmt = oracleUidStmt + ",";
									
								UidOtherCnt++;
								// Example: sequences S1 and S2 selected in that order build
								// "select S1.nextval,S2.nextval", completed below with " from dual
								// ".
								oracleUidStmt = oracleUidStmt + seqName + ".nextval";
							}	//if (bUseInternal == false)
						  }  //if ( !(busObj.isObjectType(i)) )
					} catch (AttributeNotFoundException ex) {
						JDBCUtility.logMsg(34009, 6, Integer.toString(i), busObj.getName());
						throw new JDBCDBGenericException();
					} catch (WrongAttributeException ex) {
						JDBCUtility.logMsg(34019, 6, Integer.toString(i), busObj.getName());
						throw new JDBCDBGenericException(); 
					}					
			
				} // if UidType
			} // for       
									
			if (oracleUidStmt != null) 
				oracleUidStmt = oracleUidStmt + " from dual ";
			 
			// UidOther is set for any OTHERS attribute, even one that keeps its own value. When no
			// sequence was added, there is nothing to query here and the CW phase below still runs.
			if ((RDBMSVendor.equalsIgnoreCase("Oracle")) && (UidOther == 1) && (oracleUidStmt != null)) {
			
			  // Run the sequence query
			  Vector param;
			  // The sequence query runs on the session's manager and the cursor is moved to its
			  // first row; on failure the manager is disconnected before the exception is thrown.
			  try {
				param = new Vector();
				param.addElement(oracleUidStmt);
				param.addElement(null);
			dbManager.setValuesOnPrepStmt( param );
				rs = dbManager.execPrepStmt();
			    rs.next();
		 
			  } catch (JDBCDBManagerException e) {
				dbManager.disconnect();
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCDBGenericException();
			  } catch (java.sql.SQLException e) {
        dbManager.disconnect();
        JDBCUtility.logMsg(37000, 6, e.toString());
        throw new JDBCDBGenericException();
			  }
				 
			// Copy the sequence values into the attributes that need them
			int cnt=1;
			String value=null;
			// Column positions in the row follow the order the first loop added sequences, so this
			// loop walks the attributes in the same order and repeats the same keep-or-replace
			// test to decide which ones consume a column.
			for (int i=0; i < busObj.getAttrCount()-1; i++) {
			  // Retrieve the attribute data
			  JDBCAttributeInfo busObjAttrInfo = busObjMetaDataFromASI.getAttributeInfo(i);
			  String UidColName = busObjAttrInfo.getUidName();
					// Only OTHERS attributes with a non-null UID name are considered; the UID name
					// is the sequence name used above.
					if (null !=UidColName && "OTHERS".equalsIgnoreCase(busObjAttrInfo.getUidType())) {
					
						boolean bUseInternal = busObjAttrInfo.getUseIfMissing();
				
					boolean bIgnore;
					boolean bBlank;
					try  
					{
				   	if ( !(busObj.isObjectType(i)) ) 
					{
						bIgnore = busObj.isIgnore(i);
						bBlank = busObj.isBlank(i);
						Object lData = null;
							
						if (bUseInternal && !bIgnore && !bBlank ) 
						{
									// if the attribute has no value then the sequence is used
									lData = busObj.getStringValue(i);
									if ( lData == null )
									bUseInternal = false;
						} 
						else 
							bUseInternal = false;	  
							  
						if (UidColName != null && bUseInternal == false)
						{
							try {
								  // cnt moves only when a column is consumed; with S1 for
								  // attribute 2 and S2 for attribute 5, attribute 2 gets column 1
								  // and attribute 5 gets column 2.
								  value = rs.getString(cnt++);
								try {
						  			JDBCUtility.trace(3,38002,value,Integer.toString(i));
						  			busObj.setStringValue(i, value);
								} catch (AttributeNotFoundException ex) {
									JDBCUtility.logMsg(34009, 6, Integer.toString(i), busObj.getName());
									throw new JDBCDBGenericException();
								} catch (WrongAttributeException ex) {
									JDBCUtility.logMsg(34019, 6, Integer.toString(i), busObj.getName());
									throw new JDBCDBGenericException(); 
								} catch (AttributeValueException ex) {
								JDBCUtility.logMsg(34020, 6, Integer.toString(i), busObj.getName());
								throw new JDBCDBGenericException(); 
								}
							} catch (SQLException e) {
								JDBCUtility.logMsg(37000, 6, e.toString());
								throw new JDBCDBGenericException();
							}
						}	 				
					}   				
					} 
					catch (AttributeNotFoundException ex) 
					{
						
						  JDBCUtility.logMsg(34009, 6, Integer.toString(i));
						  throw new JDBCDBGenericException();
					} 
					catch (WrongAttributeException ex) 
					{
						JDBCUtility.logMsg(34019, 6, Integer.toString(i), busObj.getName());
						throw new JDBCDBGenericException(); 
					}	
				  }
			 }
			} // if (RDBMSVendor.equalsIgnoreCase("Oracle")) 	 
			
			// Processing UIDs generated by CW
			String UniqTblName;
			String cwUidStr = null;
			UidFromCW = 0;	// Find out how many UIDs are required to be generated by CW
			// CW attributes whose column is in the UID select
			boolean[] cwSelected = new boolean[busObj.getAttrCount()];
			// The CW phase runs for every vendor and after the Oracle phase; cwSelected records
			// which attributes got a column in the select so the later read loop touches the same
			// set.
			UidFromOracle  = 0;	
			cwUidStr = null;
			String UidUpdateStmt = null;
			// PreserveUIDSeq equal to "false" (ignoring case) selects the reserved connection and
			// a separate commit; any other value keeps the work in the session's transaction.
			String preserveSeq 	= JDBCConfigProps.config.getProperty("PreserveUIDSeq");
			
			for (int i=0; i < busObj.getAttrCount()-1; i++) {
				JDBCAttributeInfo busObjAttrInfo = busObjMetaDataFromASI.getAttributeInfo(i);
	
				String UidType = busObjAttrInfo.getUidType();
			  // For CW attributes the UID name is a column of UniqueIDTableName holding the next
			  // value to hand out.
			  if ((UidType != null) && (UidType.equalsIgnoreCase("CW")) ) {
				  UniqTblName = JDBCConfigProps.config.getProperty("UniqueIDTableName");
				  String UidCol 	= busObjAttrInfo.getUidName();
					
				  boolean bUseInternal = busObjAttrInfo.getUseIfMissing();
				  boolean bIgnore = busObj.isIgnore(i);
				  boolean bBlank = busObj.isBlank(i);
				  Object lData = null;
					  
				  try {
				  	if ( !(busObj.isObjectType(i)) ) 
					{
						// check Use If Missing. If it equals to true then the attribute value is kept.
						// If it equals to false then add the column to the select statement
						if (bUseInternal && !bIgnore && !bBlank ) 
						{
							// if the attribute has no value then a generated UID is used
							lData = busObj.getStringValue(i);
						  	if ( lData == null )
						  		bUseInternal = false;
						} 
						else 
							bUseInternal = false;
							
						if (bUseInternal == false) 
						{
							if (UidFromCW > 0)
								cwUidStr = cwUidStr + "," + UidCol;
							
							if (UidFromCW == 0) 
								cwUidStr = "select " + UidCol;
							UidFromCW++;	
							// Example: CW columns A and B both selected build "select A,B" and
							// mark both attributes; the table name is appended after the loop.
							cwSelected[i] = true;
							}
				    	}   				
			   		} 
					catch (AttributeNotFoundException ex) 
					{
						JDBCUtility.logMsg(34009, 6, Integer.toString(i), busObj.getName());
						throw new JDBCDBGenericException();
					} catch (WrongAttributeException ex) {
						JDBCUtility.logMsg(34019, 6, Integer.toString(i), busObj.getName());
						throw new JDBCDBGenericException(); 
					}// catch	
 
				} // if UidType CW
			}   // for

			if (cwUidStr != null) {
			  // Building String for retrieving data from database table
			  cwUidStr = cwUidStr + " from "+JDBCConfigProps.config.getProperty("UniqueIDTableName");
			  // Nothing further happens in this method unless at least one CW column was selected.
			  UidFromOracle = 1;
			}
	 
			JDBCConnection locCon = null;			
			con = null;						                            
			ResultSet locRs = null;
			if (UidFromOracle == 1) {
				if (preserveSeq.equalsIgnoreCase("false")){
					// Use the reserved connection so the UID table update is committed on its own
					Connection ReservedConnForUID = JDBCConnectorAgent.ReservedConnForUID;	
					// A manager over JDBCConnectorAgent.ReservedConnForUID takes the place of the
					// session manager for the select, the update and the commit, so the commit
					// covers work on that connection rather than the session's.
					dbManager = new JDBCDBManager(ReservedConnForUID);
				
				// Query UniqueIDTableName
				  Vector param;
				  try {
					param = new Vector();
					param.addElement(cwUidStr);
					param.addElement(null);
					dbManager.setValuesOnPrepStmt( param );
					locRs = dbManager.execPrepStmt();
				  }catch (JDBCDBManagerException e) {
					JDBCUtility.logMsg(37005, 6);
				    dbManager.disconnect();
				    dbManager = null;
				    throw new JDBCDBGenericException();
				  }
			  } else{
				 
						Vector param;
						try {
						  param = new Vector();
						  param.addElement(cwUidStr);
						  param.addElement(null);
						  dbManager.setValuesOnPrepStmt( param );
						  locRs = dbManager.execPrepStmt();
						}catch (JDBCDBManagerException e) {
						  JDBCUtility.logMsg(37005, 6);
						  throw new JDBCDBGenericException();
						}
			  }
 
			boolean hasRow;
			try {
				// The select must return a row; zero rows is logged as 37013 and thrown. Only the
				// first row is read.
				hasRow = locRs.next();
			} catch (SQLException e) {
				JDBCUtility.logMsg(37007, 6);
				throw new JDBCDBGenericException();
			}
			if ( hasRow == false) {
				// Query returned 0 rows
				JDBCUtility.logMsg(37013, 6);
				throw new JDBCDBGenericException();
			}
 
			UidUpdateStmt = null;
		  UniqTblName = JDBCConfigProps.config.getProperty("UniqueIDTableName");
			// UidFromCW is reset and reused here as a count of clauses added to the update.
			UidFromCW = 0;
		  UidUpdateStmt = "update "+UniqTblName+" set ";
		
			for (int i=0; i < busObj.getAttrCount()-1; i++) {
			  JDBCAttributeInfo busObjAttrInfo = busObjMetaDataFromASI.getAttributeInfo(i);
	
			  String UidType = busObjAttrInfo.getUidType();
			  // cwSelected limits reading to attributes whose column is in the select; a CW
			  // attribute that kept its own value is neither read nor incremented.
			  if ((UidType != null) && (UidType.equalsIgnoreCase("CW")) && cwSelected[i]) {
				String UidCol 	= busObjAttrInfo.getUidName();
			  
			  try {
					// The counter is read by column name as an int and stored as the attribute's
					// int value. Example: A=5 and B=12 set the two attributes to 5 and 12 and
					// build "update T set A=A+1,B=B+1".
					int nextUid = locRs.getInt(UidCol);
					try {
					  JDBCUtility.trace(3, 38002,Integer.toString(nextUid), Integer.toString(i));
					  busObj.setintValue(i, nextUid);
					  
					  // The post-increment adds a comma before every clause but the first.
					  if (UidFromCW++ > 0)
						UidUpdateStmt = UidUpdateStmt + ",";
					  UidUpdateStmt = UidUpdateStmt + UidCol+"="+UidCol+"+1";
					} catch (WrongAttributeException ex) {
					  JDBCUtility.logMsg(34019, 6, Integer.toString(i), busObj.getName());
					  throw new JDBCDBGenericException(); 
					} catch (AttributeNotFoundException ex) {
					  JDBCUtility.logMsg(34009, 6, Integer.toString(i), busObj.getName());
					  throw new JDBCDBGenericException();
					} catch (AttributeValueException ex) {
					  JDBCUtility.logMsg(34020, 6, Integer.toString(i), busObj.getName());
					  throw new JDBCDBGenericException();
					}
							
				} catch (SQLException e) {
					JDBCUtility.logMsg(37000, 6, e.toString());
					throw new JDBCDBGenericException();				
				}
			  }// if UidType CW
			}   // for
			// One update raises every counter read above. It runs after the reads because a new
			// statement on the manager closes the result set of the select.
			try {
			  Vector param;
			   
			  param = new Vector();
			  param.addElement(UidUpdateStmt);
			  param.addElement(null);
			 
			  dbManager.setValuesOnPrepStmt( param );
			  // Only the reserved-connection path commits here; otherwise the update is executed
			  // on the session manager and left to that session's transaction.
			  if (preserveSeq.equalsIgnoreCase("false")){
			  	dbManager.execPrepCUDStmt();
			  	dbManager.commit();
			  
			  }
			  else{
			  	dbManager.execPrepCUDStmt();
			  }
			} catch (JDBCDBManagerException e) {
			 JDBCUtility.logMsg(37005, 6);
			 throw new JDBCDBGenericException();
			}
		} 
		
		return (0); 
	}
	
	public synchronized void getUID(CWConnectorBusObj busObj, JDBCSessionServices sessHandle) throws JDBCDBGenericException {
		// Only non-Oracle vendors do anything; for Oracle the method traces entry and exit and
		// returns without touching busObj.
		JDBCUtility.trace(4, 38004);
		String RDBMSVendor = JDBCConfigProps.config.getProperty("RDBMSVendor");
		if ( !(RDBMSVendor.equalsIgnoreCase("Oracle")) ) {
			// Non-Oracle processing
			String query = null;
			String tblName = null;
		
			JDBCASIRetriever  ASIFromDB = new JDBCASIRetriever();
			JDBCAppSpecInfo 	busObjMetaDataFromASI;
			
			try {
			  busObjMetaDataFromASI = ASIFromDB.retrieve(busObj.getName());
			} catch (JDBCASIRetrieverException e) {
			   JDBCUtility.logMsg(90007, 6);
			   throw new JDBCDBGenericException();
			}
			
			Connection con = null;
			ResultSet rs = null;
			
			// Both @@identity and IDENTITY_VAL_LOCAL() report the identity last generated on the
			// current connection, so the result depends on what was last inserted through this
			// session's manager.
			JDBCDBManager dbManager = sessHandle.getDBManager();
		    
			for (int i = 0; i<busObj.getAttrCount()-1; i++) {
				JDBCAttributeInfo busObjAttrInfo = busObjMetaDataFromASI.getAttributeInfo(i);
	
				String UidType = busObjAttrInfo.getUidType();
				// Types other than AUTO and CW fall through both tests and leave the attribute
				// unchanged.
				if ( (UidType != null) && (!UidType.equalsIgnoreCase("CW")) ) {
					if (UidType.equalsIgnoreCase("AUTO")) {
						query = "select @@identity";
						if (RDBMSVendor.equalsIgnoreCase("DB2")) {
							// DB2 uses its own function read from SYSIBM.SYSDUMMY1; every other
							// non-Oracle vendor gets "select @@identity".
							query = "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1";
						}
					
						Vector param;
						try {
								param = new Vector();
								param.addElement(query);
								param.addElement(null);
								 dbManager.setValuesOnPrepStmt( param );
								 rs = dbManager.execPrepStmt();
							
							}catch (JDBCDBManagerException e) {
							 JDBCUtility.logMsg(37005, 6);
							 throw new JDBCDBGenericException();
							}
								
						boolean hasRow;
						try {
							hasRow = rs.next();
						} catch (SQLException e) {
							JDBCUtility.logMsg(37000, 6, e.toString());
							throw new JDBCDBGenericException();
						}
						if (hasRow == false) {
				    		// Query returned 0 rows
					    	JDBCUtility.logMsg(37013, 6);
						    throw new JDBCDBGenericException();
				    	}
				    	try {
				    		// The query runs again for each AUTO attribute and its first column is
				    		// stored as a string, so each AUTO attribute receives the identity
				    		// current on the connection at that moment.
				    		String uid = rs.getString(1);
				    		busObj.setStringValue(i, uid);
				    		JDBCUtility.trace(5,38006, uid, Integer.toString(i), busObj.getName());
						} catch (SQLException e) {
							JDBCUtility.logMsg(37000, 6, e.toString());
							throw new JDBCDBGenericException();
				    	} catch (AttributeNotFoundException ex) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i), busObj.getName());
							throw new JDBCDBGenericException();
						} catch (WrongAttributeException ex) {
                JDBCUtility.logMsg(90000, 6, Integer.toString(i), busObj.getName());
                throw new JDBCDBGenericException();
                } catch (AttributeValueException ex) {
                JDBCUtility.logMsg(90000, 6, Integer.toString(i), busObj.getName());
                throw new JDBCDBGenericException();
                }
					} // if UidType
				} // if UidType
				
			} //for
			
		} // if Oracle
		JDBCUtility.trace(4, 38005);
	}	
	
}
