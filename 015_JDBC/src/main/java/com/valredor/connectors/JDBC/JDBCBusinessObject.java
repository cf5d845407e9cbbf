/*
 * Static helpers for a JDBC connector's business objects: they prune child objects, build shallow
 * clones and compare objects by their key attributes. They also move key and copy values between
 * parent and child objects, check that keys are present and map column names to attribute names.
 * Several methods look up per-attribute metadata by the object's name through a freshly created
 * JDBCASIRetriever and read it by attribute index, so the metadata's attribute order must match
 * the object's. Most int-returning methods use 0 for success and -1 for failure after logging,
 * while the others throw the connector API's checked exceptions. No state is kept between calls.
 */
package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds only static methods and a constant, so it is never instantiated for its behaviour. Loops
 * over attributes here run from 0 to getAttrCount() - 1 exclusive, so the highest attribute index
 * is not visited; setKeyAttribs is the one loop that covers every index.
 */
public class JDBCBusinessObject {
  public static final String COPYRIGHT = 
    "(C) Copyright IBM Corporation 2003.";


  /**
   * <b> prune </b>
   * 
   *       Removes the child objects of a business object.
   *       <p>
   *       In order to prune an object, one has to check if it is single cardinality or
   *       not.  If it is single cardinality then set to null. Otherwise, call the
   *       appropriate method to remove all objects of the array.
   * 
   *       
   * @param businessObject CWConnectorBusObj
   * @throws AttributeValueException
   * @throws SpecNameNotFoundException
   * @throws AttributeNotFoundException
   * @throws WrongAttributeException
   * @throws AttributeNullValueException
   *       
   */
  public static void prune(CWConnectorBusObj businessObject) 
    throws AttributeNotFoundException, WrongAttributeException, SpecNameNotFoundException, 
           AttributeValueException, AttributeNullValueException {
    // Ignored attributes and scalar attributes are left as they are; only attributes that hold
    // business objects are cleared.
    for (int i=0; i<businessObject.getAttrCount() - 1; i++) {
      // The nested ifs without braces bind the else to the cardinality test, so a single child is
      // set to null and a child array is emptied.
      if (!businessObject.isIgnore(i))
        if (businessObject.isObjectType(i))
          if (!businessObject.isMultipleCard(i))
            businessObject.setBusObjValue(i, null);
          else
            businessObject.removeAllObjects(i);
    }
  }


  /**
   * Builds a new object with the same name and the given verb, copying only scalar, non-ignored
   * attributes: key attributes and attributes with empty app text go across as strings, and other
   * placeholder attributes go across through the typed copy in setValues. Returns null, after
   * logging, when the object cannot be created.
   */
  public static CWConnectorBusObj shallowClone(CWConnectorBusObj busObj, String newVerb) 
    throws WrongAttributeException, AttributeNotFoundException, AttributeNullValueException, 
           AttributeValueException, SpecNameNotFoundException, InvalidVerbException {
    CWConnectorBusObj ret = CWConnectorUtil.createBusObj(busObj.getName());
    if (ret != null) {
      // Defaults are applied before copying, so any attribute the loop skips (object, ignored or
      // non-placeholder non-key) keeps its default value in the clone.
      ret.setDefaultAttrValues();
      ret.setVerb(newVerb);
      for (int i=0; i < busObj.getAttrCount() - 1; i++) {
        // The two alternatives differ only in key-ness versus an empty app text; both require a
        // non-ignored scalar attribute. Such attributes are copied by string without looking at
        // their type.
        if ((busObj.isKeyAttr(i) && !busObj.isIgnore(i) &&!busObj.isObjectType(i)) ||
             ("".equals(busObj.getAppText(i)) && !busObj.isIgnore(i) && !busObj.isObjectType(i))) {
          ret.setStringValue(i, busObj.getStringValue(i));
        }
        else if (JDBCBusinessObject.isPlaceHolder(busObj, i)) {
          if (!busObj.isObjectType(i) && !busObj.isIgnore(i)) {
            JDBCBusinessObject.setValues(ret, busObj, i);
          }
        }
      }
    }
    else {
      JDBCUtility.logMsg(39013, 6);
    }
    return ret;
  }


  /**
   * Copies one attribute, selected by index in both objects, using the typed getter and setter
   * that match the target's type number. Types outside 1 to 7, such as object types, are skipped
   * without error. A null source value surfaces as an exception from the getter rather than being
   * written.
   */
  public static void setValues(CWConnectorBusObj target, CWConnectorBusObj rebus, int attrCounter)
      throws WrongAttributeException, AttributeNotFoundException, AttributeNullValueException, 
             AttributeValueException {
    // type numbers: 1 boolean, 2 integer, 3 float, 4 double, 5-7 string based
    switch(target.getTypeNum(attrCounter)) {
      case 1: {
        boolean val = rebus.getbooleanValue(attrCounter);
        target.setbooleanValue(attrCounter, val);
        break;
      }
      case 2: {
        int val = rebus.getintValue(attrCounter);
        target.setintValue(attrCounter, val);
        break;
      }
      case 3: {
        float val = rebus.getfloatValue(attrCounter);
        target.setfloatValue(attrCounter, val);
        break;
      }
      case 4: {
        double val = rebus.getdoubleValue(attrCounter);
        target.setdoubleValue(attrCounter, val);
        break;
      }
      case 5:
      case 6:
      case 7: {
        String val = rebus.getStringValue(attrCounter);
        target.setStringValue(attrCounter, val);
        break;
      }
      default:
        break;
    }
  }


  /**
   * Same typed copy as setValues, but reads the source by attribute name and writes the target by
   * index. The type is always taken from the target's attribute, so the named source attribute
   * must be readable as that type.
   */
  public static void setValueGivenAttrName(CWConnectorBusObj target, 
                                           CWConnectorBusObj source, 
                                           int attrCounter, 
                                           String attrName) 
      throws WrongAttributeException, AttributeNotFoundException, AttributeNullValueException, 
             AttributeValueException {
    switch(target.getTypeNum(attrCounter)) {
      case 1: {
        boolean val = source.getbooleanValue(attrName);
        target.setbooleanValue(attrCounter, val);
        break;
      }
      case 2: {
        int val = source.getintValue(attrName);
        target.setintValue(attrCounter, val);
        break;
      }
      case 3: {
        float val = source.getfloatValue(attrName);
        target.setfloatValue(attrCounter, val);
        break;
      }
      case 4: {
        double val = source.getdoubleValue(attrName);
        target.setdoubleValue(attrCounter, val);
        break;
      }
      case 5:
      case 6:
      case 7: {
        String val = source.getStringValue(attrName);
        target.setStringValue(attrCounter, val);
        break;
      }
      default:
        break;
    }
  }


  /**
   * Classifies the attribute's app text as -1 when it contains NO_OWNERSHIP, 0 when it contains
   * OWNERSHIP and 1 otherwise. The match is case-sensitive.
   */
  public static int isOwnership(CWConnectorBusObj source, int attrCounter) 
      throws AttributeNotFoundException, StringIndexOutOfBoundsException {
    String attrInfo = source.getAppText(attrCounter);
    // NO_OWNERSHIP must be tested first because it contains OWNERSHIP; with the order reversed
    // "NO_OWNERSHIP" would give 0 instead of -1.
    if (attrInfo.indexOf("NO_OWNERSHIP") >= 0) {
      return -1;
    }
    else if (attrInfo.indexOf("OWNERSHIP") >= 0) {
      return 0;
    }
    return 1;
  }
  

  /**
   * Upper-cases the app text first, so "keep_relationship=true" also matches, while spaces around
   * the equals sign do not.
   */
  public static boolean isKeepRelation(CWConnectorBusObj source, int attrCounter) 
      throws AttributeNotFoundException {
    String attrInfo = source.getAppText(attrCounter).toUpperCase();
    if (attrInfo .indexOf("KEEP_RELATIONSHIP=TRUE") != -1) {
      return true;
    }
    return false;
  }


  /**
   * Searches the child array at attrCounter for an entry with the same name and key values as
   * targetBOD (see isSameObject). It returns that entry's index, -1 as soon as a null entry is
   * met, even if a match would follow it, and -7 when the array is empty or nothing matches.
   */
  public static int isContainedIn(
        CWConnectorBusObj aBusObj, CWConnectorBusObj targetBOD, int attrCounter)
      throws AttributeNotFoundException, WrongAttributeException, AttributeNullValueException, 
             AttributeValueException {
    CWConnectorBusObj item = null;
    for (int i=0; i<aBusObj.getObjectCount(attrCounter); i++) {
      item = aBusObj.getBusObjValue(attrCounter, i);
      if (item == null) {
        return -1;
      }
      if (isSameObject(targetBOD, item) == 0) {
        return i;
      }

    }
    return -7;
  }


  /**
   * Returns 0 when both objects have the same name and agree on every key attribute of bod1, and
   * -1 otherwise. Non-key attributes are never compared, so two objects with no key attributes and
   * the same name count as the same.
   */
  public static int isSameObject(CWConnectorBusObj bod1, CWConnectorBusObj bod2) 
      throws AttributeNotFoundException, AttributeValueException, WrongAttributeException {

    int ret = 0;

    if (!bod1.getName().equals(bod2.getName()))
      return -1;
    // check key attribs only
    for (int i=0; i < bod1.getAttrCount() - 1; i++)
      if (bod1.isKeyAttr(i)) {
        // Ignore status must agree: both ignored counts as a match for this key, while only one
        // ignored means the objects differ.
        if (bod1.isIgnore(i)) {
          if (bod2.isIgnore(i)) { 
            ret = 0;
          }
          else {
            return -1;
          }
        }
        else if (bod2.isIgnore(i)) {
          return -1;
        }
        else {
          // A null key value in bod1 always counts as a difference, whatever bod2 holds.
          if (bod1.getStringValue(i) == null)
            return -1;

          ret = 0;
          // Comparison uses bod1's type number; for example two int keys 5 and 5 leave ret at 0,
          // while 5 and 6 set it to -1. Strings use equals, so case matters.
          try {
            switch(bod1.getTypeNum(i)) {
              case 1:
                if (bod1.getbooleanValue(i) != bod2.getbooleanValue(i))
                  ret = -1;
                break;
              case 2:
                if (bod1.getintValue(i) != bod2.getintValue(i))
                  ret = -1;
                break;
              case 3:
                if (bod1.getfloatValue(i) != bod2.getfloatValue(i))
                  ret = -1;
                break;
              case 4:
                if (bod1.getdoubleValue(i) != bod2.getdoubleValue(i))
                  ret = -1;
                break;
              case 5:
              case 6:
              case 7:
                if (!bod1.getStringValue(i).equals(bod2.getStringValue(i))) {
                  ret = -1;
                }
                break;
              default:
                break;
            }
          }
          catch (AttributeNullValueException ex) {
            // The typed getters throw on a null value, so this falls back to comparing the raw
            // strings: equal only if both are null.
            if (bod1.getStringValue(i) != null || bod2.getStringValue(i) != null) 
              ret = -1;
            else
              ret = 0;
          }
        }
        // Stops at the first differing key, so the -1 cannot be reset to 0 by a later key.
        if (ret == -1)
          break;
      }
    return ret;
  }
  
  
  /**
   * Copies parent values into each scalar child attribute whose metadata asks for the parent's
   * key, using the parent attribute name given in the metadata. Returns a two-element status:
   * element 0 is -1 only if the metadata lookup fails; element 1 starts at -1 and becomes 0 once
   * at least one value has been copied.
   */
  public static int[] setPrimaryKeys(CWConnectorBusObj targetChildBO,
                                     CWConnectorBusObj sourceParentBO) 
    throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
    int[] ret = {0, -1};
    
    JDBCAppSpecInfo asi = null;
    JDBCASIRetriever ar = new JDBCASIRetriever();
    JDBCAttributeInfo ai = null;
    String parentAttrName = null;
    String valueString = null;

    JDBCUtility.trace(4, 90018, "setPrimaryKeys");
    
    try {
      asi = ar.retrieve(targetChildBO.getName());
    }
    catch (JDBCASIRetrieverException ex) {
      JDBCUtility.logMsg(90007, 6);
      JDBCUtility.logMsg(39010, 6);
      ret[0] = -1;
      return ret;
    }

    for (int i=0; i < targetChildBO.getAttrCount() - 1; i++) {
      if (!targetChildBO.isObjectType(i)) {
        ai = asi.getAttributeInfo(i);
        if (ai.getPickParentKey()) {
          parentAttrName = ai.getParentAttributeName();
          // A parent attribute marked ignore is skipped, and the child attribute keeps its
          // previous value.
          if (!sourceParentBO.isIgnore(parentAttrName)) {
            try {
              valueString = sourceParentBO.getStringValue(parentAttrName);
            }
            catch (AttributeNotFoundException ex) {
              JDBCUtility.logMsg(34024, 2,  targetChildBO.getAttrName(i), targetChildBO.getName());
              // The original exception is replaced by a new one without a message; the log entry
              // just before it names the child attribute and object.
              throw new AttributeNotFoundException();
            }
            ret[1] = 0;
            targetChildBO.setStringValue(i, valueString);
          }
        }
      }
    }
    JDBCUtility.trace(4, 90019, "setPrimaryKeys");
    return ret;
  }


  /**
   * Fills each scalar attribute that picks a child key by scanning this object's
   * single-cardinality child objects for one whose name equals the metadata's child object name,
   * then copying that child's named attribute as a string. Returns -1 only when the metadata
   * lookup fails and 0 otherwise.
   */
  public static int setForeignKeys(CWConnectorBusObj targetChildBO)
      throws WrongAttributeException, AttributeNotFoundException, AttributeNullValueException, 
             AttributeValueException {

    JDBCAppSpecInfo asi = null;
    JDBCASIRetriever ar = new JDBCASIRetriever();
    JDBCAttributeInfo ai = null;
    CWConnectorBusObj parentBO = null;
    String childObjectName = null;
    String childAttrName = null;
    String valueString = null;
    
    JDBCUtility.trace(4, 90018, "setForeignKeys");
    try {
      asi = ar.retrieve(targetChildBO.getName());
    }
    catch (JDBCASIRetrieverException ex) {
      JDBCUtility.logMsg(90007, 6);
      return -1;
    }

    for (int i=0; i<targetChildBO.getAttrCount()-1; i++) {
      if (!targetChildBO.isObjectType(i)) {
        ai = asi.getAttributeInfo(i);
        if (ai.getPickChildKey()) {
          childObjectName = ai.getChildObjectName();
          childAttrName = ai.getChildAttributeName();
          // Reset for every attribute, so that when no child matches and none is null, the
          // attribute is left unchanged.
          valueString = null;
          for (int k=0; k<targetChildBO.getAttrCount()-1; k++) {
            if (targetChildBO.isObjectType(k)) {
              if (!targetChildBO.isMultipleCard(k)) {
                parentBO = targetChildBO.getBusObjValue(k);
                // An empty child slot sets the ignore value and flags the metadata, but the scan
                // goes on; a later child whose name matches overwrites that value.
                if (parentBO == null) {
                  valueString = JavaConnectorUtil.getIgnoreValue();
                  ai.setIsParentValueIgnore(true);
                }
                else {
                  try {
                    String parentName = parentBO.getName();
                    if (parentName.equals(childObjectName)) {
                      valueString = parentBO.getStringValue(childAttrName);
                      // Stops at the first matching child, so with two children of the same name
                      // the first one supplies the value.
                      break;
                    }
                  }
                  catch (AttributeNotFoundException ex) {
                    JDBCUtility.logMsg(34024, 2,  targetChildBO.getAttrName(i), targetChildBO.getName());
                    throw new AttributeNotFoundException();
                  }
                }
              }
            }
          }
          if (valueString != null) {
            targetChildBO.setStringValue(i, valueString);
            parentBO = null;
          }
        }
      }
    }
    JDBCUtility.trace(4, 90019, "setForeignKeys");
    return 0;
  }


  /**
   * Works in the opposite direction to setForeignKeys: for every child object, whether a single
   * child or each entry of a non-ignored child array, it writes this object's values into the
   * child's attributes whose metadata picks the parent key. It catches every error, logs it and
   * returns -1 at once, leaving any children already updated as they are; otherwise it returns 0.
   */
  public static int setChildForeignKeys(CWConnectorBusObj aBusObj) {
    JDBCAppSpecInfo asi = null;
    JDBCASIRetriever ar = new JDBCASIRetriever();

    JDBCAttributeInfo ai = null;
    String valueString = null;
    String childAttrName = null;

    JDBCUtility.trace(4, 90018, "setChildForeignKeys");
    for (int i=0; i<aBusObj.getAttrCount()-1; i++) {
      try {
        if (aBusObj.isObjectType(i)) {
          if (!aBusObj.isMultipleCard(i)) {
            // Null single children are skipped, so an empty slot causes no error.
            CWConnectorBusObj childBO = aBusObj.getBusObjValue(i);
            if (childBO != null) {
              try {
                asi = ar.retrieve(childBO.getName());
              }
              catch (JDBCASIRetrieverException ex) {
                JDBCUtility.logMsg(90007, 6);
                return -1;
              }
              // Unlike setPrimaryKeys this loop does not skip object-type child attributes; any
              // with pick-parent-key metadata are written too.
              for (int k=0; k<childBO.getAttrCount()-1; k++) {
                ai = asi.getAttributeInfo(k);
                if (ai.getPickParentKey()) {
                  childAttrName = ai.getParentAttributeName();
                  try {
                    valueString = aBusObj.getStringValue(childAttrName);
                  }
                  catch (AttributeNotFoundException ex) {
                    JDBCUtility.logMsg(34024, 2,  childBO.getAttrName(k), childBO.getName());
                    return -1;
                  }
                  catch (WrongAttributeException ex) {
                    JDBCUtility.logMsg(34019, 2,  Integer.toString(i), childBO.getName());
                    return -1;
                  }
                  try {
                    childBO.setStringValue(k, valueString);
                  }
                  catch (AttributeNotFoundException ex) {
                    JDBCUtility.logMsg(34009, 6, Integer.toString(k), childBO.getName());
                    return -1;
                  }
                  catch (WrongAttributeException ex) {
                    JDBCUtility.logMsg(34019, 6, Integer.toString(k), childBO.getName());
                    return -1;
                  }
                  catch (AttributeValueException ex) {
                    JDBCUtility.logMsg(34020, 6, Integer.toString(k), childBO.getName());
                    return -1;
                  }
                }
              }
            }
          }
          else if (aBusObj.isMultipleCard(i)) {
            if (!aBusObj.isIgnore(i)) { 
              for (int k=0; k < aBusObj.getObjectCount(i); k++) {
                CWConnectorBusObj childBO = aBusObj.getBusObjValue(i, k);
                if (childBO != null) {
                  try {
                    asi = ar.retrieve(childBO.getName());
                  }
                  catch (JDBCASIRetrieverException ex) {
                    JDBCUtility.logMsg(90007, 6);
                    return -1;
                  }
                  for (int m=0; m<childBO.getAttrCount()-1; m++) {
                    ai = asi.getAttributeInfo(m);
                    if (ai.getPickParentKey()) {
                      childAttrName = ai.getParentAttributeName();
                      try {
                        valueString = aBusObj.getStringValue(childAttrName);
                      }
                      catch (AttributeNotFoundException ex) {
                        JDBCUtility.logMsg(34024, 2,  childBO.getAttrName(m), childBO.getName());
                        return -1;
                      }
                      try {
                        childBO.setStringValue(m, valueString);
                      }
                      catch (AttributeNotFoundException ex) {
                        JDBCUtility.logMsg(34009, 6, Integer.toString(m), childBO.getName());
                        return -1;
                      }
                      catch (WrongAttributeException ex) {
                        JDBCUtility.logMsg(34019, 6, Integer.toString(m), childBO.getName());
                        return -1;
                      }
                      catch (AttributeValueException ex) {
                        JDBCUtility.logMsg(34020, 6, Integer.toString(m), childBO.getName());
                        return -1;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      catch (AttributeNotFoundException ex) {
        JDBCUtility.logMsg(34009, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
      catch (WrongAttributeException ex) {
        JDBCUtility.logMsg(34019, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
    }
    JDBCUtility.trace(4, 90019, "setChildForeignKeys");
    return 0;
  }



  /**
   * For each scalar attribute of bo1 whose metadata names a copy attribute, it copies that
   * attribute's value as a string. The value is read from bo1 itself, or from the parent when the
   * metadata asks for it: bo2 if given, else bo1's own parent. Returns -1 if the metadata lookup
   * fails and 0 otherwise.
   */
  public static int setCopyAttributes(CWConnectorBusObj bo1, CWConnectorBusObj bo2) 
    throws AttributeNotFoundException, WrongAttributeException, AttributeValueException, 
           AttributeNullValueException {

    JDBCASIRetriever ar = new JDBCASIRetriever();
    JDBCAppSpecInfo asi = null;
    JDBCAttributeInfo ai = null;
    String sourceAttrName = null;
    boolean copyParent;

    JDBCUtility.trace(4, 90018, "setCopyAttributes");
    
    try {
      asi = ar.retrieve(bo1.getName());
    }
    catch (JDBCASIRetrieverException ex) {
      JDBCUtility.logMsg(90007, 6);
      return -1;
    }

    for (int i=0; i<bo1.getAttrCount()-1; i++) {
      if (!bo1.isObjectType(i)) {
        ai = asi.getAttributeInfo(i);
        sourceAttrName = ai.getCopyAttribute();
        copyParent = ai.getPickParentAttribute();
        // A null or empty copy-attribute name means the attribute has no copy rule and is skipped.
        if (sourceAttrName != null && sourceAttrName.length() != 0 ) {
          try {
            CWConnectorBusObj source = bo1;
            if (copyParent) {
              if (bo2 == null) {
                source = bo1.getParentBusinessObject();
              }
              else {
                source = bo2;
              }
            }
            // Source attributes that hold objects or are marked ignore are not copied, so the
            // target keeps its value; each copied value is also logged.
            if (!source.isObjectType(sourceAttrName) && !source.isIgnore(sourceAttrName)) {
              bo1.setStringValue(i, source.getStringValue(sourceAttrName));
              JDBCUtility.logMsg(39000, 2, sourceAttrName + ":" + source.getStringValue(sourceAttrName));
            }
          }
          catch (AttributeNotFoundException ex) {
            JDBCUtility.logMsg(34025, 2,  bo1.getAttrName(i));
            throw new AttributeNotFoundException();
          }
        }
      }
    }
    JDBCUtility.trace(4, 90019, "setCopyAttributes");
    return 0;
  }


  /**
   * Returns 0 only when every key attribute visited has a non-null string value. An ignored or
   * blank key still passes here as long as its string value is not null. At the first missing
   * value it logs the object name and returns -1.
   */
  public static int hasAllPrimaryKeys(CWConnectorBusObj aBusObj) {
    boolean hasAllKeys = true;

    for (int i=0; i<aBusObj.getAttrCount()-1; i++) {
      try {
        if (aBusObj.isKeyAttr(i) && (aBusObj.getStringValue(i) == null)) {
          hasAllKeys = false;
          break;
        }
      }
      catch (AttributeNotFoundException ex) {
        JDBCUtility.logMsg(34009, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
      catch (WrongAttributeException ex) {
        JDBCUtility.logMsg(34019, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
    }
    if (!hasAllKeys) {
      JDBCUtility.logMsg(35018, 6, aBusObj.getName());
      return -1;
    }
    return 0;
  }


  /**
   * Looser than hasAllPrimaryKeys: one key attribute that is non-null, not ignored and not blank
   * is enough for 0; otherwise -1 with a log entry.
   */
  public static int hasAtLeastOnePrimaryKey(CWConnectorBusObj aBusObj) {
    boolean hasAtLeastOneKey = false;
    
    for (int i=0; i<aBusObj.getAttrCount()-1; i++) {
      try {
        if (aBusObj.isKeyAttr(i) && 
            (aBusObj.getStringValue(i) != null  && 
             !aBusObj.isIgnore(i) && 
             !aBusObj.isBlank(i))) {
          hasAtLeastOneKey = true;
          break;
        }
      }
      catch (AttributeNotFoundException ex) {
        JDBCUtility.logMsg(34009, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
      catch (WrongAttributeException ex) {
        JDBCUtility.logMsg(34019, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
    }
    if (!hasAtLeastOneKey) {
      JDBCUtility.logMsg(35018, 6, aBusObj.getName());
      return -1;
    }
    return 0;
  }


  /**
   * Accepts key or foreign-key scalar attributes that are not ignored and have a string value of
   * length at least 1. Returns 0 when one is found and -1 otherwise.
   */
  public static int hasActivePrimaryOrForeignKeys(CWConnectorBusObj aBusObj) {
    boolean hasKeys = false;
    String tempStr = null;
    
    for (int i=0; i<aBusObj.getAttrCount()-1; i++) {
      try {
        if ((aBusObj.isKeyAttr(i) || aBusObj.isForeignKeyAttr(i)) && 
             !aBusObj.isIgnore(i) &&
             !aBusObj.isObjectType(i)) {
          tempStr = aBusObj.getStringValue(i);
          if (tempStr != null && tempStr.length() > 0) {
            hasKeys = true;
            break;
          }
        }
      }
      catch (AttributeNotFoundException ex) {
        JDBCUtility.logMsg(34009, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
      catch (WrongAttributeException ex) {
        JDBCUtility.logMsg(34019, 6, Integer.toString(i), aBusObj.getName());
        return -1;
      }
    }
    if (!hasKeys) {
      JDBCUtility.logMsg(35018, 6, aBusObj.getName());
      return -1;
    }
    return 0;
  }


  /**
   * Sets bo's key values from values in one of two forms. With a relationship name of at most one
   * character, values holds plain strings assigned in order to the key attributes. With a longer
   * name it holds two-element Vectors of attribute name and value, set by name. Returns false only
   * when, in the plain form, the number of keys and values differ.
   */
  public static boolean setKeyAttribs(CWConnectorBusObj bo, Vector values, 
                                      String relationshipName) 
    throws AttributeNotFoundException, AttributeValueException, WrongAttributeException {

    Vector item = null;
    int j = 0;

    int size = values.size();
    
    // The plain form runs over every attribute index, including the last, and consumes values in
    // the order the key attributes appear.
    if (relationshipName.length() <= 1) {
      for (int i=0; i < bo.getAttrCount(); i++) {
        if (bo.isKeyAttr(i)) {
          // With more keys than values, j is pushed one past size so the check below fails. For
          // example, 2 values and 3 keys give j = 3 and a false result; 3 values and 2 keys give j
          // = 2 and a false result too.
          if (size-1 < j) {
            j++;
            break;
          }
          bo.setStringValue(i, (String) values.get(j++));
        }
      }
      if (size != j) {
        JDBCUtility.logMsg(39012, 6, Integer.toString(size), Integer.toString(j));
        return false;
      }
    }
    else if (relationshipName.length() > 1) {  // key values with relationship names
      for (int i=0; i<values.size(); i++) {
        item = (Vector) values.get(i);
        // Each entry is read with get(0) as the attribute name and get(1) as the value, both
        // through toString, so a short entry fails with an exception.
        bo.setStringValue(((item.get(0)).toString()), ((item.get(1)).toString()));
      }
    }
    return true;
  }


  /**
   * Marks every scalar non-key attribute with the ignore value, so that only key attributes stay
   * active; object attributes and keys are left as they are.
   */
  public static void setDeleteObjAttrs(CWConnectorBusObj bo) 
    throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
    for (int i=0; i<bo.getAttrCount()-1; i++) {
      if (!bo.isObjectType(i) && !bo.isKeyAttr(i)) {
         bo.setStringValue(i, JavaConnectorUtil.getIgnoreValue());
      }
    }
  }


  /**
   * True as soon as one scalar attribute is non-key, not ignored and not a placeholder, and false
   * when no attribute qualifies.
   */
  public static boolean hasAnyQueryAttribs(CWConnectorBusObj bo)
      throws AttributeNotFoundException {
    boolean ret = false;
    for (int i=0; i<bo.getAttrCount()-1; i++) {
      if (!bo.isKeyAttr(i) && !bo.isIgnore(i) && !bo.isObjectType(i) && !isPlaceHolder(bo, i)) {
        ret = true;
        break;
      }
    }
    return ret;
  }


  /**
   * The prefix test is case-sensitive, and null app text counts as false.
   */
  public static boolean isSPAttribute(CWConnectorBusObj bo, int attrNum) 
    throws AttributeNotFoundException {
    String appText = bo.getAppText(attrNum);
    if (appText != null && appText.startsWith("SPN")) {
      return true;
    }
    return false;
  }

  
  /**
   * Maps each scalar attribute's column name, upper-cased, to its attribute name, skipping the
   * twenty stored-procedure attribute names listed below and attributes with no column name.
   * Returns null if the metadata lookup fails. When two attributes share a column name, the later
   * attribute replaces the earlier one in the map.
   */
  public static Hashtable columnNamesVsAttrNames(CWConnectorBusObj bo) 
    throws AttributeNotFoundException {
    JDBCAppSpecInfo asi = null;
    JDBCAttributeInfo ai = null;
    Hashtable ret = new Hashtable();
    String columnName = null;
    JDBCASIRetriever ar = new JDBCASIRetriever();


    try {
      asi = ar.retrieve(bo.getName());
    }
    catch (JDBCASIRetrieverException ex) {
      JDBCUtility.logMsg(90007, 6);
      return null;
    }
    
    for (int i=0; i < bo.getAttrCount()-1; i++) {
      if (!bo.isObjectType(i)) {
        ai = asi.getAttributeInfo(i);
        String attrName = bo.getAttrName(i);
        if (!attrName.equals("BeforeCreateSP") &&
            !attrName.equals("CreateSP") &&
            !attrName.equals("AfterCreateSP") &&
            !attrName.equals("BeforeUpdateSP") &&
            !attrName.equals("UpdateSP") &&
            !attrName.equals("AfterUpdateSP") &&
            !attrName.equals("BeforeDeltaUpdateSP") &&
            !attrName.equals("DeltaUpdateSP") &&
            !attrName.equals("AfterDeltaUpdateSP") &&
            !attrName.equals("BeforeRetrieveSP") &&
            !attrName.equals("RetrieveSP") &&
            !attrName.equals("AfterRetrieveSP") &&
            !attrName.equals("BeforeDeleteSP") &&
            !attrName.equals("DeleteSP") &&
            !attrName.equals("AfterDeleteSP") &&
            !attrName.equals("BeforeRetrieveByContentSP") &&
            !attrName.equals("RetrieveByContentSP") &&
            !attrName.equals("AfterRetrieveByContentSP") &&
            !attrName.equals("BeforeRetrieveUpdateSP") &&
            !attrName.equals("AfterRetrieveUpdateSP")) {
          columnName = ai.getColumnName();
          if (columnName != null) {
            // Upper-casing the key lets callers look up column names with any case, provided they
            // upper-case their own lookups the same way.
            ret.put(columnName.toUpperCase(), bo.getAttrName(i));
          }
        }
      }
    }
    return ret;
  }


  /**
   * True when the app text is null or empty. Otherwise it is true only if "PH=" is followed
   * directly by "true" in any case. For example "PH=TRUE;X=1" gives true, "PH=false" gives false
   * and "X=1" gives false. If the text ends right after "PH=", regionMatches returns false instead
   * of throwing.
   */
  public static boolean isPlaceHolder(CWConnectorBusObj bo, int attrCounter) 
    throws AttributeNotFoundException {
    boolean ret = false;
    try {
      String attrInfo = bo.getAppText(attrCounter);
      ret = (attrInfo == null || attrInfo.equals(""));
      // not blank so check the value of the PH= key
      if (!ret) {
        int pos = attrInfo.indexOf("PH=");
        if (pos != -1) {
          ret = attrInfo.regionMatches(true, pos + 3, "true", 0, 4);
        }
      }
    }
    catch (AttributeNotFoundException ex) {
      JDBCUtility.logMsg(34024, 2,  bo.getAttrName(attrCounter), bo.getName());
      // A fresh exception without a message is thrown after logging the attribute and object
      // names.
      throw new AttributeNotFoundException();
    }
    return ret;
  }

}
