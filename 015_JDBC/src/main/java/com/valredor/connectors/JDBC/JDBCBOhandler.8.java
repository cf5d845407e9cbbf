package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCSoftDeleteException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Deletes and logically deletes business objects and their child objects through JDBC, and copies
 * stored procedure output parameters back into business object attributes.
 */
public class JDBCBOhandler extends CWConnectorBOHandler {
  /**
   * doDelete calls this for every non-wrapper object, so it must be assigned before any delete
   * reaches that point.
   */
  JDBCSPRetriever spRtrvr = null;
  
  /**
   * Logically deletes the object's own row first, then its children. Fails up front when the
   * object has no active primary or foreign key. Returns 1 on success; every failure is logged and
   * rethrown as JDBCSoftDeleteException.
   */
  private int doSoftDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ)
    throws JDBCSoftDeleteException {
      JDBCUtility.trace(4, 90018, "doSoftDelete");
      if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(Obj) == -1) {
        JDBCUtility.logMsg(35018, 6, Obj.getName());
        throw new JDBCSoftDeleteException();
      } 
      JDBCDBManager DBMgr = SessionServ.getDBManager();
      Vector Params = null;
      try {
        Params = JDBCQueryBuilder.logicalDeleteSQL(Obj);
      } catch (JDBCQueryBuilderException e2) {
        JDBCUtility.logMsg(35027, 6);
        throw new JDBCSoftDeleteException();
      } 
      try {
        DBMgr.setValuesOnPrepStmt(Params);
        DBMgr.execPrepCUDStmt();
      } catch (JDBCDBManagerException e1) {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCSoftDeleteException();
      } 
      try {
        // The recursive step below prepares child statements on the same DBMgr, so the parent's
        // statement is closed before recursing.
        DBMgr.closePrepStmt();
      } catch (JDBCDBManagerException e) {
        JDBCUtility.logMsg(37012, 6);
        throw new JDBCSoftDeleteException();
      } 
      try {
        doRecursiveSoftDelete(Obj, SessionServ);
      } catch (JDBCRecursiveSoftDeleteException e) {
        JDBCUtility.logMsg(35912, 6);
        throw new JDBCSoftDeleteException();
      } 
      JDBCUtility.trace(4, 90019, "doSoftDelete");
      return 1;
    }
      
  /**
   * Walks the object's attributes and logically deletes child objects. Multiple-cardinality
   * children go through doContainerSoftDelete. A single-cardinality child is deleted only when
   * isOwnership returns 0. An ignored child that is required fails the whole call.
   */
  private int doRecursiveSoftDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ)
    throws JDBCRecursiveSoftDeleteException {
      JDBCUtility.trace(4, 90018, "doRecursiveSoftDelete");
      JDBCUtility.TimingStats(2, "doRecursiveSoftDelete Begin :");
      CWConnectorBusObj cBO = null;
      // The bound stops one short of getAttrCount(), so the last attribute is never visited.
      for (int i = 0; i < Obj.getAttrCount() - 1; i++) {
        try {
          if (Obj.isObjectType(i)) {
            try {
              if (!Obj.isMultipleCard(i))
                cBO = Obj.getBusObjValue(i); 
            } catch (AttributeNotFoundException e) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
              throw new JDBCRecursiveSoftDeleteException();
            } catch (WrongAttributeException e) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
              throw new JDBCRecursiveSoftDeleteException();
            } 
            if (Obj.isMultipleCard(i)) {
              try {
                doContainerSoftDelete(Obj, i, SessionServ);
              } catch (JDBCContainerSoftDeleteException e) {
                JDBCUtility.logMsg(35910, 6);
                throw new JDBCRecursiveSoftDeleteException();
              } 
              continue;
            } 
            if (!Obj.isIgnore(i)) {
              try {
                if (JDBCBusinessObject.isOwnership(Obj, i)==0)
                  doSoftDelete(cBO, SessionServ); 
              } catch (AttributeNotFoundException e) {
                JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                throw new JDBCRecursiveSoftDeleteException();
              } catch (JDBCSoftDeleteException e) {
                JDBCUtility.logMsg(35916, 6);
                throw new JDBCRecursiveSoftDeleteException();
              } 
              continue;
            } 
            try {
              if (Obj.isRequiredAttr(i)) {
                JDBCUtility.logMsg(90004, 6, Integer.toString(i), Obj.getName());
                throw new JDBCRecursiveSoftDeleteException();
              } 
            } catch (AttributeNotFoundException e) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
              throw new JDBCRecursiveSoftDeleteException();
            } 
          } 
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
          throw new JDBCRecursiveSoftDeleteException();
        } 
      } 
      JDBCUtility.TimingStats(2, "doRecursiveSoftDelete End :");
      JDBCUtility.trace(4, 90019, "doRecursiveSoftDelete");
      return 0;
    }
    
  /**
   * Logically deletes every element of the container at pos, unless the attribute is ignored. A
   * null element aborts the call, and any elements already processed stay deleted.
   */
  private int doContainerSoftDelete(CWConnectorBusObj Obj, int pos, JDBCSessionServices SessionServ)
      throws JDBCContainerSoftDeleteException {
    JDBCUtility.trace(4, 90018, "doContainerSoftDelete");
    JDBCUtility.TimingStats(2, "doContainerSoftDelete Start :");
    CWConnectorBusObj cBO = null;
    if (!Obj.isIgnore(pos)) {
      int numBO = 0;
      try {
        numBO = Obj.getObjectCount(pos);
      } catch (AttributeNotFoundException e) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(pos));
        throw new JDBCContainerSoftDeleteException();
      }
      for (int j = 0; j < numBO; j++) {
        try {
          cBO = Obj.getBusObjValue(pos, j);
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerSoftDeleteException();
        } catch (WrongAttributeException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerSoftDeleteException();
        } 
        if (cBO == null) {
          JDBCUtility.logMsg(20037, 6, Integer.toString(j));
          throw new JDBCContainerSoftDeleteException();
        } 
        try {
          doSoftDelete(cBO, SessionServ);
        } catch (JDBCSoftDeleteException e) {
          JDBCUtility.logMsg(35916, 6);
          throw new JDBCContainerSoftDeleteException();
        } 
      } 
    } 
    JDBCUtility.TimingStats(2, "doContainerSoftDelete End :");
    JDBCUtility.trace(4, 90019, "doContainerSoftDelete");
    return 0;
  }


  /**
   * Deletes one object and its children. For a non-wrapper object the order is: container
   * children, the before-delete SP, the object's own row, single-cardinality children, then the
   * after-delete SP. A wrapper object has no row of its own, so only its children are deleted.
   * Returns 1 on success.
   */
  private int doDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ)
    throws JDBCDeleteException {
      JDBCUtility.trace(4, 90018, "doDelete");
      JDBCASIRetriever ASIRtrvr = new JDBCASIRetriever();
      JDBCAppSpecInfo ASI = null;
      JDBCStoredProcedureInfo SPInfo = null;
      try {
        ASI = ASIRtrvr.retrieve(Obj.getName());
      } catch (JDBCASIRetrieverException e1) {
        JDBCUtility.logMsg(90007, 6);
        // This path returns -1 instead of throwing. doRecursiveDelete and doContainerDelete ignore
        // the return value, so it does not stop a parent's delete.
        return -1;
      } 
      if (!ASI.getIsWrapper()) {
        if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(Obj) == -1) {
          JDBCUtility.logMsg(35018, 6, Obj.getName());
          throw new JDBCDeleteException();
        } 
        try {
          // The false pass handles only multiple-cardinality children, and it runs before the
          // parent row is removed.
          doRecursiveDelete(Obj, SessionServ, false);
        } catch (JDBCRecursiveDeleteException e2) {
          JDBCUtility.logMsg(35914, 6);
          throw new JDBCDeleteException();
        } 
		JDBCDBManager DBMgr = SessionServ.getDBManager();
        SPInfo = spRtrvr.getSPBeforeDelete(Obj.getName());
        try {
           DBMgr.execSP(SPInfo , Obj, "DUMMY");
        } catch (JDBCDBManagerException e1) {
           JDBCUtility.logMsg(37005, 6);
           throw new JDBCDeleteException();
        } 
        Vector Params = null;
        int retcode = 0;
        // A configured delete SP replaces the generated SQL entirely.
        SPInfo = spRtrvr.getSPForDelete(Obj.getName());
        if(SPInfo != null){
          try {
            DBMgr.execSP(SPInfo , Obj, "DUMMY");
          } catch (JDBCDBManagerException e1) {
             JDBCUtility.logMsg(37005, 6);
             throw new JDBCDeleteException();
          } 

      	} else {
      	  // With no status column the row is removed physically. Otherwise the row is only marked
      	  // through logicalDeleteSQL.
      	  if (ASI.getStatusColName() == null || ASI.getStatusColName().equals("")) {
      		try {
      		  	Params = JDBCQueryBuilder.deleteSQL(Obj);
      		    } catch (JDBCQueryBuilderException e1) {
      		      JDBCUtility.logMsg(35027, 6);
      		      throw new JDBCDeleteException();
      		} 		    
              } else if (ASI.getStatusColName() != null && ASI.getStatusColName().length() > 0) {
                  try {
                    Params = JDBCQueryBuilder.logicalDeleteSQL(Obj);
                  } catch (JDBCQueryBuilderException e) {
                    JDBCUtility.logMsg(35027, 6);
                    throw new JDBCDeleteException();
                  } 
                } 
	      try {
	        DBMgr.setValuesOnPrepStmt(Params);
	        retcode = DBMgr.execPrepCUDStmt();
	      } catch (JDBCDBManagerException e) {
	        JDBCUtility.logMsg(37005, 6);
	        throw new JDBCDeleteException();
	      } 
	      try {
	        DBMgr.closePrepStmt();
	      } catch (JDBCDBManagerException e) {
	        JDBCUtility.logMsg(37012, 6);
	        throw new JDBCDeleteException();
	      } 
	  
          // A return of 0 is only logged, not treated as failure.
          if(retcode == 0)
            JDBCUtility.logMsg(35917, 2, 2);
        }
        try {
          // The true pass handles single-cardinality children, after the parent row has been
          // removed.
          doRecursiveDelete(Obj, SessionServ, true);
        } catch (JDBCRecursiveDeleteException e3) {
          JDBCUtility.logMsg(35914, 6);
          throw new JDBCDeleteException();
        }  

   	    SPInfo = spRtrvr.getSPAfterDelete(Obj.getName());
   	    try {
   	        DBMgr.execSP(SPInfo , Obj, "DUMMY");
   	    } catch (JDBCDBManagerException e1) {
   	        JDBCUtility.logMsg(37005, 6);
   	        throw new JDBCDeleteException();
   	    } 
      } else {
      	// If it is wrapper, delete children
        try {
          doRecursiveDelete(Obj, SessionServ, true);
          doRecursiveDelete(Obj, SessionServ, false);
        } catch (JDBCRecursiveDeleteException e2) {
          JDBCUtility.logMsg(35914, 6);
          throw new JDBCDeleteException();
        }         
      }
      JDBCUtility.trace(4, 90019, "doDelete");
      return 1;
  }
  
  /**
   * With singleCard false, only multiple-cardinality attributes are processed, via
   * doContainerDelete. With singleCard true, only single-cardinality children are deleted, and
   * containers are not passed to doContainerDelete. A child is deleted only when isOwnership
   * returns 0.
   */
  private int doRecursiveDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ, boolean singleCard)
    throws JDBCRecursiveDeleteException {
      JDBCUtility.trace(4, 90018, "doRecursiveDelete");
      JDBCUtility.TimingStats(2, "doRecursiveDelete Begin :");
      CWConnectorBusObj cBO = null;
      for (int i = 0; i < Obj.getAttrCount() - 1; i++) {
        try {
          if (Obj.isObjectType(i)) {
            if (!Obj.isMultipleCard(i))
              if(singleCard) {
                try {
                  cBO = Obj.getBusObjValue(i);
                } catch (AttributeNotFoundException e) {
                  JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                  throw new JDBCRecursiveDeleteException();
                } catch (WrongAttributeException e) {
                  JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                  throw new JDBCRecursiveDeleteException();
                } 
              } 
            if (!Obj.isMultipleCard(i) || singleCard) {
              if(singleCard) {
                // A missing child is skipped unless the attribute is required, in which case the
                // delete fails.
                if (cBO != null) {
                  try {
                    if (JDBCBusinessObject.isOwnership(Obj, i)==0)
                      doDelete(cBO, SessionServ);
                  } catch (AttributeNotFoundException e) {
                    JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                    throw new JDBCRecursiveDeleteException();
                  } catch (JDBCDeleteException e) {
                    JDBCUtility.logMsg(35913, 6);
                    throw new JDBCRecursiveDeleteException();
                  } 
                } else {
                  try {
                    if (Obj.isRequiredAttr(i)) {
                      JDBCUtility.logMsg(90004, 6, Integer.toString(i), Obj.getName());
                      throw new JDBCRecursiveDeleteException();
                    } 
                  } catch (AttributeNotFoundException e) {
                    JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                    throw new JDBCRecursiveDeleteException();
                  } 
                } 
              }
            } else {
              try {
                doContainerDelete(Obj, i, SessionServ);
              } catch (JDBCContainerDeleteException e) {
                JDBCUtility.logMsg(35915, 6);
                throw new JDBCRecursiveDeleteException();
              } 
            } 
          } 
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
          throw new JDBCRecursiveDeleteException();
        } 
      } 
      JDBCUtility.TimingStats(2, "doRecursiveDelete End :");
      JDBCUtility.trace(4, 90019, "doRecursiveDelete");
      return 0;
    }
  
  /**
   * Runs a full doDelete, including its own recursion, on every element of the container at pos,
   * unless the attribute is ignored. A null element aborts the call.
   */
  private int doContainerDelete(CWConnectorBusObj Obj, int pos, JDBCSessionServices SessionServ)
      throws JDBCContainerDeleteException {
    JDBCUtility.trace(4, 90018, "doContainerDelete");
    JDBCUtility.TimingStats(2, "doContainerDelete Start :");
    CWConnectorBusObj cBO = null;
    if (!Obj.isIgnore(pos)) {
      int numBO = 0;
      try {
        numBO = Obj.getObjectCount(pos);
      } catch (AttributeNotFoundException e) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(pos));
        throw new JDBCContainerDeleteException();
      } 
      for (int j = 0; j < numBO; j++) {
        try {
          cBO = Obj.getBusObjValue(pos, j);
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerDeleteException();
        } catch (WrongAttributeException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerDeleteException();
        } 
        if (cBO == null) {
          JDBCUtility.logMsg(20037, 6, Integer.toString(j));
          throw new JDBCContainerDeleteException();
        } 
        try {
          doDelete(cBO, SessionServ);
        } catch (JDBCDeleteException e) {
          JDBCUtility.logMsg(35913, 6);
          throw new JDBCContainerDeleteException();
        } 
      } 
    } 
    JDBCUtility.TimingStats(2, "doContainerDelete End :");
    JDBCUtility.trace(4, 90019, "doContainerDelete");
    return 0;
  }

  
  /**
   * Must be synchronized because wait() needs this object's monitor. It also returns early on
   * notify or on interrupt; an interrupt is only logged. A timeout of 0 waits until notified. The
   * seconds are multiplied into an int, so values above 2147483 overflow.
   */
  public synchronized void justSleep(int timeoutInSecs) {
    try {
      wait(timeoutInSecs * 1000);
    } catch (InterruptedException ie) {
      JDBCUtility.logMsg(35033, 6);
    } 
  }
  
  /**
   * Returns false when no DBMgr exists or when the ping fails. An empty pingQuery returns true
   * without touching the database.
   */
  public boolean testDBStatus(JDBCSessionServices SessionServ) {
    JDBCUtility.trace(4, 90018, "testDBStatus");
    JDBCDBManager DBMgr = SessionServ.getDBManager();
    if (DBMgr == null)
      return false; 
    try {
      String pingQuery = JDBCConfigProps.config.getProperty("pingQuery");
      // Only a JDBCDBManagerException counts as a failed check.
      if (pingQuery.length() > 0) {
        JDBCUtility.trace(5, 35960);
        JDBCUtility.trace(5, 35961, pingQuery);
        Vector<String> pingQryParams = new Vector<>();
        pingQryParams.addElement(pingQuery);
        pingQryParams.addElement(null);
        DBMgr.setValuesOnPrepStmt(pingQryParams);
        DBMgr.execPrepStmt();
        DBMgr.closePrepStmt();
      } 
    } catch (JDBCDBManagerException e) {
      JDBCUtility.logMsg(35921, 6);
      return false;
    } 
    JDBCUtility.trace(4, 90019, "testDBStatus");
    return true;
  }

  
  /**
   * Reads the CLOB in chunks of at most 30000 characters, with positions starting at 1 as
   * getSubString requires. Example: clobLen 65000 reads (1, 30000), (30001, 30000), then (60001,
   * 5000). A clobLen of 0 returns "".
   */
  private String getClobData(Clob aClob, long clobLen) throws SQLException {
    long substringReadSize = 1L;
    String tattrval = "";
    long clobLenExp = clobLen;
    while (clobLenExp > 0L) {
      if (clobLenExp <= 30000L) {
        tattrval = tattrval.concat(aClob.getSubString(substringReadSize, (int)clobLenExp));
      } else {
        tattrval = tattrval.concat(aClob.getSubString(substringReadSize, 30000));
      } 
      substringReadSize += 30000L;
      clobLenExp -= 30000L;
    } 
    return tattrval;
  }
  
  /**
   * Copies OP and IO stored procedure parameters into same-named attributes of BusObj. Parameters
   * of other kinds, and any named RS, are skipped.
   */
  public void setAttrFromOPofSP(CWConnectorBusObj BusObj, CallableStatement Stmt, JDBCStoredProcedureInfo spinfo) throws JDBCContainerRetrieveException {
      int _attrPos = -1;
      // SP parameters may not be set; treat them as none
      Vector _spParams = spinfo.getSPParams();
      int _nSPParams = (_spParams == null) ? 0 : _spParams.size();
      String tattrName = "";
      String tattrVal = "";
      String tattrrefernce = "";
      int tattrtype = 0;
      JDBCAppSpecInfo _tASI = null;
      try {
        Vector tattrVector = null;
        // JDBC parameter indexes start at 1, while the Vector index starts at 0, hence i - 1.
        for (int i = 1; i <= _nSPParams; i++) {
          tattrVector = (Vector)_spParams.get(i - 1);
          if (tattrVector.get(0).equals("OP") || tattrVector.get(0).equals("IO")) {
            tattrName = (String)tattrVector.get(1);
            if(!tattrName.equals("RS")) {
              try {
                // The switch selects on the attribute's type number, not on a position. Type 0 and
                // unlisted types leave the attribute unchanged.
                _attrPos = BusObj.getTypeNum(tattrName);
                switch (_attrPos) {
                  case 0:
                	break;
                  case 5:
                	BusObj.setStringValue(tattrName, Stmt.getString(i));
                	break;
                  case 7:
                	BusObj.setStringValue(tattrName, Stmt.getString(i));
                	break;
                  case 6:
                	java.util.Date ud;
                        java.sql.Timestamp sts = Stmt.getTimestamp(i);
                        if (sts != null) {
                            ud = new java.util.Date(sts.getTime());
                            // The timestamp is turned into text using the DateFormat configuration
                            // property, and the attribute is set from that string.
                            DateFormat dateFormatDB = new SimpleDateFormat(JDBCConfigProps.config.getProperty("DateFormat"));
                            try {
                              tattrVal = dateFormatDB.format(ud);
                            } catch (IllegalArgumentException iae) {
                              JDBCUtility.logMsg(90013, 6, Integer.toString(i), BusObj.getName());
                              throw new JDBCContainerRetrieveException();
                            } 
                        } else {
                            // a NULL timestamp leaves the attribute null
                            tattrVal = null;
                        }
                        BusObj.setStringValue(tattrName, tattrVal);
                	break;
                  case 2:
                	int intvalue = Stmt.getInt(i);
                	// getInt, getDouble, getBoolean and getFloat return 0 or false for SQL NULL,
                	// so wasNull is what tells a NULL apart from a real zero or false.
                	if (Stmt.wasNull()) {
                	  BusObj.setStringValue(tattrName, null);
                	} else {
                	    BusObj.setintValue(tattrName, intvalue);
                	}
                	break;
                  case 4:
                	double doublevalue = Stmt.getDouble(i);
                	if (Stmt.wasNull()) {
                	  BusObj.setStringValue(tattrName, null);
                	} else {
                	  BusObj.setdoubleValue(tattrName, doublevalue);
                	}
                	break;
                  case 1:
                	boolean boolvalue = Stmt.getBoolean(i);
                	if (Stmt.wasNull()) {
                      BusObj.setStringValue(tattrName, null);
            		} else {
            		  BusObj.setbooleanValue(tattrName, boolvalue);
            		}
                	break;
                  case 3:
                	float floatvalue = Stmt.getFloat(i);
                	if (Stmt.wasNull()) {
                  	  BusObj.setStringValue(tattrName, null);
                  	} else {
                	    BusObj.setfloatValue(tattrName, floatvalue);
                  	}
                	break;
                  default:
                    JDBCUtility.trace(4, 37015, Integer.toString(_attrPos));
                }
              } catch (AttributeNotFoundException anfe) {
                JDBCUtility.logMsg(34009, 6, Integer.toString(i), BusObj.getName());
                // Attribute errors close the statement before rethrowing. An SQLException does not
                // close it.
                Stmt.close();
                Stmt = null;
                throw new JDBCContainerRetrieveException();
              } catch (WrongAttributeException wae) {
                JDBCUtility.logMsg(34019, 6, Integer.toString(i), BusObj.getName());
                Stmt.close();
                Stmt = null;
                throw new JDBCContainerRetrieveException();
              } catch (AttributeValueException ave) {
                JDBCUtility.logMsg(34020, 6, Integer.toString(i), BusObj.getName());
                Stmt.close();
                Stmt = null;
                throw new JDBCContainerRetrieveException();
              } catch (SQLException se) {
                JDBCUtility.logMsg(37010, 6, se.toString());
                throw new JDBCContainerRetrieveException();
              } 
            }
          } 
      } 
      } catch (SQLException se) {
        JDBCUtility.logMsg(37010, 6, se.toString());
        throw new JDBCContainerRetrieveException();
      } 
    }
    
  }
