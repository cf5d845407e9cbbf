package com.valredor.connectors.MetaSolv.EventTable;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.MetaSolv.BOHandler;
import com.valredor.connectors.MetaSolv.Exception.BOValueException;
import com.valredor.connectors.MetaSolv.LogAndTrace;
import com.valredor.connectors.MetaSolv.VerbsConst;

import java.util.StringTokenizer;
import java.util.Vector;

/**
* This entity is responsible for handling gateway events.
* <p>
* It receives the gateway event, performs a retrieve in the associated BO and publish
* its details to CW infrastructure.
* </p>
*/
public class GatewayEventHandler {

  /** The copyright field */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
  /** Data members */
  private GatewayEvent m_Event;
  private BOHandler m_BOHandler;
  // Consts
  private static final String BOVALUEEXCEPTION = "com.valredor.connectors.MetaSolv.Exception.BOValueException";
  private static final String METHOD_GET_OBJECT_KEYS = "GatewayEventHandler.getObjectKeys";
  private static final String METHOD_SET_KEY_ATTRIBS = "GatewayEventHandler.setKeyAttribs";
  private static final String METHOD_DO_EVENT = "GatewayEventHandler.doEvent";
  private static final String RETURN_STATUS = "Return Status ";
  /**
   * Splits a compound OBJECT_KEY, e.g. "12;A7" gives the keys "12" and "A7".
   */
  private static final String DELIMITER = ";";

  /**
   * C'tor
   * 
   * @param ev the gateway event
   */
  public GatewayEventHandler(GatewayEvent ev, BOHandler boHandler) {
    m_Event = ev;
    m_BOHandler = boHandler;
  }

  /**
   * Performs the actual handling of the gateway event and return the new business
   * object.
   * 
   * @return the new business object
   */
  public BusinessObjectInterface doEvent() throws BusObjSpecNameNotFoundException,
      BusObjInvalidVerbException, BOValueException, GatewayEventNotSupportedException {

    LogAndTrace.traceMethodEntrance();
    BusinessObjectInterface boi = null;
    int retCode = 0;
    ReturnStatusDescriptor status = null;

    // The BOValueException thrown after a failed retrieve is caught below and rethrown unchanged.
    // Any other exception becomes a 600002 BOValueException.
    try {

      // The event's OBJECT_NAME must name a business object definition known to the connector.
      boi = JavaConnectorUtil.createBusinessObject(m_Event.getm_iObjectName());
      // get keys
      Vector keysV = getObjectKeys(DELIMITER);
      // Null only when reading the object key threw, for example when OBJECT_KEY was SQL NULL.
      if (keysV == null) {
        LogAndTrace.logError(600055);
        LogAndTrace.traceMethodExit();
        return null;
      }

      try {
        // Only these two attribute exceptions abort the event. A false return for a key-count
        // mismatch does not stop the retrieve.
        setKeyAttribs(boi, keysV);
      } catch (CxObjectInvalidAttrException iae) {
        LogAndTrace.logError(600002, iae.toString());
        LogAndTrace.traceMethodExit();
        return null;
      } catch (CxObjectNoSuchAttributeException nsae) {
        LogAndTrace.logError(600056, nsae.toString());
        LogAndTrace.traceMethodExit();
        return null;
      }

      // keep the verb of the event
      String newV = m_Event.getm_iObjectVerb();

      // set the retrieve verb first, and retrieve the
      // missing attributes, then, set it
      // back to the verb sent

      boi.setVerb(VerbsConst.RETRIEVE);
      // The Retrieve fills the remaining attributes from the keys just set. The descriptor carries
      // the error text used below.
      status = new ReturnStatusDescriptor();
      retCode = m_BOHandler.doVerbFor(boi, status);

      Integer myInt = new Integer(retCode);
      LogAndTrace.logMsg(RETURN_STATUS + myInt.toString(), 2);

      // return status
      if (retCode == -1) {
        // -1 is the only return code treated as failure here.
        LogAndTrace.traceMethodExit();
        throw new BOValueException(600053,
            status.getErrorString());
      }

      // Restoring the event's own verb means the returned object carries the gateway verb, not
      // Retrieve.
      boi.setVerb(newV);
    } catch (Exception e) {
      // is this a BOValueException????
      if (e.getClass().getName().indexOf(BOVALUEEXCEPTION) != -1) {
        LogAndTrace.traceMethodExit();
        throw (BOValueException) e;
      } else {
        LogAndTrace.traceMethodExit();
        throw new BOValueException(600002, e.toString());
      }

    }
    LogAndTrace.traceMethodExit();
    return boi;

  }

  /**
   * Given an object key, this method returns a vector of all keys
   * <p>
   * The object key is a delimited string. Every part in the delimited string is a key.
   * This method reads the content of this field and add all sub strings to a vector
   * </p>
   * 
   * @param delimiter the delimiter
   * @return Vector of keys delimited by ; or simply one value
   */
  public Vector getObjectKeys(String delimiter) {
    LogAndTrace.traceMethodEntrance();

    Vector keys = null;
    try {

      // has delimiter, no delimiter
      if (m_Event.getm_iObjectKey().indexOf(delimiter) == -1) {
        // With no delimiter, the whole key is a single value, even when it is empty.
        keys = new Vector(1);
        keys.add(m_Event.getm_iObjectKey());
        LogAndTrace.traceMethodExit();
        return keys;
      }

      // StringTokenizer skips empty tokens, so "12;;A7" gives two keys and a trailing ";" adds
      // none.
      StringTokenizer tokenizer = new StringTokenizer(m_Event.getm_iObjectKey(),
          delimiter);
      String tmp = null;
      int cnt = 0;

      keys = new Vector(5);
      while (tokenizer.hasMoreTokens()) {
        tmp = tokenizer.nextToken();
        keys.add(tmp);
        ++cnt;
      }
    } catch (Exception e) {
      // On any error the method logs and returns null, which doEvent treats as "no keys".
      LogAndTrace.traceMethodExit();
      JavaConnectorUtil.logMsg(e.getMessage(), 6);
    }
    LogAndTrace.traceMethodExit();
    return keys;

  }

  /**
   * This method sets the key attributes of a BO
   * <p>
   * The connector looks up in the event table for the object key and the object name.
   * Given all the key-attributes of the object, the keys form the event table are
   * assigned to the attributes (one-by-one).
   * </p>
   * 
   * @param boi the business object
   * @param keys the object key
   */
  public static boolean setKeyAttribs(BusinessObjectInterface boi, Vector keys)
      throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException {
    LogAndTrace.traceMethodEntrance();

    boolean retVal = true;
    int numOfKeys = 0;
    int keyCnt = 0;
    String value = null;

    numOfKeys = keys.size();

    // Keys are assigned in order to the key attributes, following the attribute order of the
    // object.
    for (int i = 0; i < boi.getAttrCount(); i++) {
      try {
        if (boi.getAttrDesc(i).isKeyAttr() == true) {
          // running out of keys ends the assignment
          try {
            // Vector.get past the end throws ArrayIndexOutOfBoundsException, but keyCnt has
            // already been incremented.
            value = (String) keys.get(keyCnt++);

          } catch (ArrayIndexOutOfBoundsException aiobe) {

            // no more values
            retVal = false;
            break;
          }
          // Attribute exceptions from setting a value go to the caller; other failures are logged
          // below, and the loop moves on.
          boi.setAttrValue(i, value);
        }
      } catch (Exception cse) {
        if (cse instanceof CxObjectInvalidAttrException) {
          throw (CxObjectInvalidAttrException) cse;
        }
        if (cse instanceof CxObjectNoSuchAttributeException) {
          throw (CxObjectNoSuchAttributeException) cse;
        }
        LogAndTrace.logMsg(cse.getMessage(), 6);
      }
    }
    // For example, with keys ["12","A7"] and three key attributes, keyCnt ends at 3 and the method
    // returns false. With three keys and two key attributes it also returns false.
    if (numOfKeys != keyCnt) {
      return false;
    }
    LogAndTrace.traceMethodExit();
    return retVal;

  }

}
