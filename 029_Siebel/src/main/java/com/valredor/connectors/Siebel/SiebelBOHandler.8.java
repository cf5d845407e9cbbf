package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelActivateFieldsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelAssociationException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelGetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPickListCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPruneException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSetSearchSpecException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelException;
import java.util.Hashtable;

public class SiebelBOHandler extends CWConnectorBOHandler {

  /**
   * Operate a picklist BO using the given operation
   * @param businessComp business component
   * @param appBO picklist business object
   * @param operation operation
   * @param h hashtable containing AppSpecInfo of the attribute holding the picklist
   * @return -1 if no picklist component exists or the create failed, otherwise the create result or 0
   */

  public int doPickListComponent(SiebelBusComp businessComp
                                     , CWConnectorBusObj appBO
                                     , String operation
                                     , Hashtable h ) throws SiebelPickListCreateException {
    SiebelUtility.traceMethodEntrance();
    int result = 0;
    // The picklist name is read from the LFN entry of the attribute's ASI.
    String pickListName = (String) h.get("LFN");
    SiebelBusComp picklistComp = null;
    try {
      picklistComp = businessComp.getPicklistBusComp(pickListName);

      // No picklist component for this name is reported as -1 rather than as an exception.
      if (null == picklistComp) { return -1; }
      boolean searchspec = this.SearchSpec(appBO, picklistComp);
      boolean recordExist = picklistComp.firstRecord(); // search exact result
      // As in doAssociate, a returned record is trusted only when key fields restricted the query.
      // Otherwise the record is created, but only for the Create operation; any other operation
      // leaves the component untouched and returns 0.
      if (!recordExist || !searchspec) {
        if (operation.equals("Create")) {
          result = doComponentCreate(appBO, picklistComp);
          // The record is written before the create result is checked. A failed write is undone so
          // the component is not left with a pending new record.
          boolean writeResult = picklistComp.writeRecord();
          if (!writeResult) {
            picklistComp.undoRecord();
            throw new SiebelPickListCreateException();
          }
          // When the create reports -1, the new record is written but not picked into the calling
          // component.
          if (result == -1) { return result; }
          // pick() applies the current picklist record to the component that owns the picklist.
          picklistComp.pick();
        }
      }
      else {
        if (!recordExist) {
          SiebelUtility.logMsg(35111, 6);
          throw new SiebelPickListCreateException();
        }
        else if (recordExist && searchspec) {
          try {
            // Values from the matched picklist record are copied into the object before any
            // update, so key fields reflect what Siebel holds.
            GetAttrVal(appBO, picklistComp,false);
          }
          catch (SiebelGetAttrException ex2) {
            SiebelUtility.logMsg(35089, 6);
            throw new SiebelPickListCreateException();
          }
          // On Update, every non-key, non-object attribute is written onto the picklist record. An
          // attribute with no FN field name stops the update with an exception.
          if (operation.equals("Update")) {
            SiebelASIRetriever asiretriever = new SiebelASIRetriever();
            SiebelAppSpecInfo thisAppSpecInfo = null;
            try {
              thisAppSpecInfo = asiretriever.retrieve(appBO.getName());
            }
            catch (SiebelASIRetrieverException ex1) {
              SiebelUtility.logMsg(35119, 6);
              throw new SiebelPickListCreateException();
            }
            int count;
            for (count = 0; count < appBO.getAttrCount() - 1; count++) {
              if (!appBO.isKeyAttr(count) && !appBO.isObjectType(count)) {
                String attrFieldName = (String) thisAppSpecInfo.getAttributeInfo(count).getAttrASItable().get("FN");
                String attrFieldValue = appBO.getStringValue(count);
                if (null == attrFieldName)
                {
                  SiebelUtility.logMsg(35122, 6, appBO.getName(), Integer.toString(count));
                    throw new SiebelPickListCreateException();
                }

                picklistComp.setFieldValue(attrFieldName, attrFieldValue);
                CWConnectorUtil.generateAndTraceMsg(5, 35121, 0, attrFieldName, attrFieldValue);

              }
            }
          }
          // Child components are retrieved after the parent picklist record is settled, for both
          // Update and other operations on an existing record.
          try {
            doChildComponentRetrieve(appBO, picklistComp);
          }
          catch (SiebelComponentRetrieveException ex) {
            SiebelUtility.logMsg(
                35086,
                6,
                appBO.getName());
            throw new SiebelPickListCreateException();
          }
        }
      }

    }
    catch (SiebelException ex1) {
      CWConnectorUtil.printStackTrace(ex1);
      SiebelUtility.logMsg(35087, 6, ex1.getErrorMessage());
      throw new SiebelPickListCreateException();
    }
    catch (SiebelComponentCreateException ex) {
      SiebelUtility.logMsg(35077, 6, appBO.getName());
      throw new SiebelPickListCreateException();
    }
    catch (SiebelSearchSpecException ex2)
    {
      SiebelUtility.logMsg(35092, 6);
      throw new SiebelPickListCreateException();
    }
    catch (WrongAttributeException ex)
    {
      SiebelUtility.logMsg(35095, 6, appBO.getName());
      throw new SiebelPickListCreateException();
    }
    catch (AttributeNotFoundException ex3) {
      SiebelUtility.logMsg(35096, 6, appBO.getName());
      throw new SiebelPickListCreateException();
    }

    SiebelUtility.traceMethodExit();
    return result;
  }

  /**
   * Associates the record matching the business object, creating the record first if none is found
   * @param appBO business object
   * @param componentObj business component
   * @throws SiebelAssociationException
   */
  public int doAssociate(CWConnectorBusObj appBO, SiebelBusComp componentObj) throws SiebelAssociationException {
    SiebelUtility.traceMethodEntrance();
    int result = 0;
    boolean writeResult = false;
    boolean searchSpec = false;
    try {
      searchSpec = this.SearchSpec(appBO, componentObj);
      // A record counts as found only when a key search specification was set and the query
      // returned a row. An unrestricted query that happens to return rows falls through to the
      // create branch.
      if (componentObj.firstRecord() && searchSpec) {
        // associate(true) links the current record to the parent. A false return sets the result
        // to -1, but processing continues.
        boolean sts1 = componentObj.associate(true);
        if (!sts1) {

          result = -1;
        }
        // Only key and foreign key values are read back from the associated record.
        this.GetAttrVal(appBO, componentObj,true);
      }else{
        result = this.doComponentCreate(appBO, componentObj);
        // A newly created record must be written before it can be associated. A failed write is
        // undone and aborts the association.
        writeResult = componentObj.writeRecord();
        if (!writeResult) {
          componentObj.undoRecord();
          throw new SiebelAssociationException();
        }
        boolean sts2 = componentObj.associate(true);
        if (!sts2) {
          result = -1;
        }
      }

    }
    catch (SiebelException ex1) {
      CWConnectorUtil.printStackTrace(ex1);
           SiebelUtility.logMsg(35087,
                                6,
                                ex1.getErrorMessage());
           throw new SiebelAssociationException();                         
    }
    catch (SiebelComponentCreateException ex2) {
      SiebelUtility.logMsg(35077,
                           6,
                           appBO.getName());
      throw new SiebelAssociationException();

    }
    catch (SiebelSearchSpecException ex3)
    {
      SiebelUtility.logMsg(35092, 6);
      throw new SiebelAssociationException();
    }
    catch (SiebelGetAttrException ex4)
    {
      SiebelUtility.logMsg(35089, 6);
      throw new SiebelAssociationException();
    }
    SiebelUtility.traceMethodExit();
    return 1;
  }

  /**
   * get the values of the business object's attributes from the current business component
   * @param parentbusObj business object
   * @param parentbusComp business component
   * @param syncButOID if true, only key and foreign key attributes are read
   * @throws SiebelGetAttrException
   */
  public void GetAttrVal(CWConnectorBusObj parentbusObj, SiebelBusComp parentbusComp,boolean syncButOID) throws SiebelGetAttrException {
    SiebelUtility.traceMethodEntrance();
    String attr_FieldName     = null;
    String attr_FieldValue    = null;
    int count                 = -1;
    SiebelASIRetriever asiretriever = new SiebelASIRetriever();
    SiebelAppSpecInfo thisAppSpecInfo = null;
    try {
      thisAppSpecInfo = asiretriever.retrieve(parentbusObj.getName());
    }
    catch (SiebelASIRetrieverException ex1) {
      SiebelUtility.logMsg(35119, 6);
      throw new SiebelGetAttrException();
    }
    // Object-typed attributes are skipped, and the last attribute index is excluded as in the
    // other loops. Any attribute failure aborts the whole read after logging the failing index.
    for (count = 0; count < parentbusObj.getAttrCount()-1; ++count) {
      try {
        if (parentbusObj.isObjectType(count)) { continue; }

        //sync update: only process key/foreignkey
        if (syncButOID)
        {
          if (!(parentbusObj.isKeyAttr(count) || parentbusObj.isForeignKeyAttr(count)) )
            continue;
        }

        Hashtable h = thisAppSpecInfo.getAttributeInfo(count).getAttrASItable();
        attr_FieldName = (String) h.get("FN");
        // An attribute with no FN field name must name a picklist under PLK, and its value is
        // resolved through that picklist, optionally restricted by Restrict. Having neither FN nor
        // PLK is an error.
        if (attr_FieldName == null) {
          // no field name: the value comes from a picklist
          String picklistname =  (String) h.get("PLK");
          if(picklistname == null)
             throw new SiebelGetAttrException();
          String temppickListSpec = (String) h.get("Restrict");
          attr_FieldValue = this.doPickListSimpleAttr(parentbusObj, parentbusComp, picklistname, temppickListSpec);
        }
        else attr_FieldValue = parentbusComp.getFieldValue(attr_FieldName);

        parentbusObj.setStringValue(count, attr_FieldValue);
      }
      catch (AttributeNotFoundException ex2) {
        SiebelUtility.logMsg(35072,
                             6,
                             parentbusObj.getName(), count);
        throw new SiebelGetAttrException();
      }
      catch (WrongAttributeException ex3) {
        SiebelUtility.logMsg(35073,
                             6,
                             parentbusObj.getName(), count);
        throw new SiebelGetAttrException();
      }
      catch (AttributeValueException ex4) {
        SiebelUtility.logMsg(35098, 6,
                             parentbusObj.getName(), count);
        throw new SiebelGetAttrException();
      }
      catch (SiebelException ex5) {
        CWConnectorUtil.printStackTrace(ex5);
        SiebelUtility.logMsg(35087, 6, ex5.getErrorMessage());
        throw new SiebelGetAttrException();
      }
    }
    SiebelUtility.traceMethodExit();
  }

  /**
   * clears all fields that are the object type for business objects
   * and links.
   */
  public static void prune(CWConnectorBusObj appBO) throws SiebelPruneException {
    SiebelUtility.traceMethodEntrance();
    int count = 0;
    try {
      for (count = 0; count < appBO.getAttrCount()-1; count++) {
        // Ignored attributes keep their children. Non-object attributes are never changed here.
        if (appBO.isIgnore(count)) {
          continue;
        }

        if (appBO.isObjectType(count)) {		
          // A single-cardinality child is cleared by setting it to null, while a
          // multiple-cardinality attribute is emptied of all its objects.
          if (!appBO.isMultipleCard(count)) {
            appBO.setBusObjValue(count, null);
          }
          else {
            appBO.removeAllObjects(count);
          }
        }
      }
    }
    catch (AttributeNotFoundException ex) {
      SiebelUtility.logMsg(35072,
                           6,
                           appBO.getName(),
                           Integer.toString(count));
      throw new SiebelPruneException();
    }
    catch (WrongAttributeException ex1) {
      SiebelUtility.logMsg(35073,
                           6,
                           appBO.getName(),
                           Integer.toString(count));
      throw new SiebelPruneException();
    }
    catch (AttributeNullValueException ex2) {
      SiebelUtility.logMsg(35099,
                           6,
                           appBO.getName(),
                           Integer.toString(count));
      throw new SiebelPruneException();
    }
    catch (AttributeValueException ex3) {
      SiebelUtility.logMsg(35098,
                           6,
                           appBO.getName(),
                           Integer.toString(count));
      throw new SiebelPruneException();
    }
    SiebelUtility.traceMethodExit();
  }

  /**
   * activates all fields specified in a business object
   * @param appBO business object
   * @param busCompObj business component
   * @throws SiebelActivateFieldsException
   */
  public static void ActivateFields(CWConnectorBusObj appBO, SiebelBusComp busCompObj) throws SiebelActivateFieldsException {
    SiebelUtility.traceMethodEntrance();
    int count = 0;
    SiebelAppSpecInfo appSpecInfo = null;
    SiebelASIRetriever asiretriever = new SiebelASIRetriever();
    SiebelAppSpecInfo thisAppSpecInfo = null;
    try {
      thisAppSpecInfo = asiretriever.retrieve(appBO.getName());
    }
    catch (SiebelASIRetrieverException ex1) {
      SiebelUtility.logMsg(35119, 6);
      throw new SiebelActivateFieldsException();
    }
    try {
      for (count = 0; count < appBO.getAttrCount() - 1; count++) {
        // Object-typed attributes have no field of their own to activate.
        if (appBO.isObjectType(count)) { continue; }

        appSpecInfo = thisAppSpecInfo;
        Hashtable attrinfo = appSpecInfo.getAttributeInfo(
            count).getAttrASItable();
        Object _activeField = busCompObj;
        String attr_FieldName = (String) attrinfo.get("FN");
        ( (SiebelBusComp) _activeField).activateField(attr_FieldName);
      }
    }
    catch (AttributeNotFoundException ex) {
      SiebelUtility.logMsg(35072,
                           6,
                           appBO.getName(),
                           Integer.toString(count));
      throw new SiebelActivateFieldsException();
    }
    catch (SiebelException ex1) {
      CWConnectorUtil.printStackTrace(ex1);
      SiebelUtility.logMsg(35087, 6, ex1.getErrorMessage());
      throw new SiebelActivateFieldsException();
    }
    SiebelUtility.traceMethodExit();
  }

  /**
   * Sets up key fields for a search specification.
   * @param appBO binding business object
   * @param busCompObj business component
   * @throws SiebelSetSearchSpecException
   * @return true if a search specification was setup
   */
  public boolean SetSearchSpec( CWConnectorBusObj appBO, SiebelBusComp busCompObj) throws SiebelSetSearchSpecException {
    SiebelUtility.traceMethodEntrance();
    int count = 0;
    boolean toReturn = false;
    SiebelASIRetriever asiretriever = new SiebelASIRetriever();
    SiebelAppSpecInfo thisAppSpecInfo = null;
    try {
      thisAppSpecInfo = asiretriever.retrieve(appBO.getName());
    }
    catch (SiebelASIRetrieverException ex2) {
      SiebelUtility.logMsg(35119, 6);
      throw new SiebelSetSearchSpecException();
    }
    try {
      // Only key attributes that are neither object-typed nor ignored become search criteria. The
      // last attribute index is never visited; with five attributes, indices 0 to 3 are processed.
      for (count = 0; count < appBO.getAttrCount() - 1; count++) {
        if (appBO.isObjectType(count)) { continue; }

        if (!appBO.isKeyAttr(count)) { continue; }
        if (appBO.isIgnore(count)) { continue; }

        Hashtable attrInfo = thisAppSpecInfo.getAttributeInfo(
            count).getAttrASItable();

        String attr_FieldName = (String) attrInfo.get(
            "FN");
        String spStr = (String) attrInfo.get("SpecialChar");
        String replaceWith = (String) attrInfo.get("ReplaceWith");

        String attrValue = appBO.getStringValue(count);
        // Special characters are replaced before quoting, and only when both SpecialChar and
        // ReplaceWith are configured for the attribute.
        if(spStr != null && replaceWith != null)
        	attrValue = replaceSpecialChars(attrValue, spStr, replaceWith);
        	
        Object _activeField = busCompObj;

        // The value is quoted so the spec matches the whole value literally, e.g. 1-ABC becomes
        // "1-ABC". A null key value becomes the text "null" through string concatenation.
        String searchSpec = "\"" +
                            attrValue +
                            "\"";
        ( (SiebelBusComp) _activeField).setSearchSpec(attr_FieldName,
            searchSpec);
        // True once at least one key attribute has contributed a spec. It stays false when the
        // object has no usable key attributes.
        toReturn = true;
      }
    }
    catch (AttributeNotFoundException ex) {
      SiebelUtility.logMsg(35072,
                           6,
                           appBO.getName(),
                           count);
      throw new SiebelSetSearchSpecException();
    }
    catch (WrongAttributeException ex1) {
      SiebelUtility.logMsg(35073,
                           6,
                           appBO.getName(),
                           count);
      throw new SiebelSetSearchSpecException();
    }
    catch (SiebelException ex2) {
      CWConnectorUtil.printStackTrace(ex2);
      SiebelUtility.logMsg(35087, 6, ex2.getErrorMessage());
      throw new SiebelSetSearchSpecException();
    }
    
      
    SiebelUtility.traceMethodExit();
    
    return toReturn;
  }

  /**
   * Sets up all non-null attribute values for a search specification.
   * @param appBO binding business object
   * @param busCompObj business component
   * @throws SiebelSetSearchSpecException
   * @return true if a search specification was setup
   */
  public boolean SetSearchSpecForRBC(  CWConnectorBusObj appBO
                                     , SiebelBusComp busCompObj
                                    ) throws SiebelSetSearchSpecException
  {
    SiebelUtility.traceMethodEntrance();
    int count = 0;
    boolean toReturn = false;
      SiebelASIRetriever asiretriever = new SiebelASIRetriever();
      SiebelAppSpecInfo thisAppSpecInfo = null;
      try {
      	thisAppSpecInfo = asiretriever.retrieve(appBO.getName());		
      }
      catch ( SiebelASIRetrieverException ex2 )
      {
        SiebelUtility.logMsg(35119, 6);
        throw new SiebelSetSearchSpecException();
      }
      try
      {
        for (count = 0; count < appBO.getAttrCount()- 1; count++) {
        if (appBO.isObjectType(count)) { continue; }
     
        // Unlike SetSearchSpec, every non-null, non-object attribute becomes a criterion, whether
        // or not it is a key or marked ignore.
        if(appBO.getStringValue(count) == null) { continue; }
        
        Hashtable attrInfo = thisAppSpecInfo.getAttributeInfo(count).getAttrASItable();
        String attr_FieldName = (String)attrInfo.get("FN");
        String spStr = (String)attrInfo.get("SpecialChar");
        String replaceWith = (String)attrInfo.get("ReplaceWith");
     
        String attrValue =   appBO.getStringValue(count);
        if(spStr != null && replaceWith != null)
        {
        	System.out.println("Inside the spStr and replaceWith not null");
        	attrValue = replaceSpecialChars(attrValue, spStr, replaceWith);
        }
        	
        String searchSpec = "\"" + attrValue
                            + "\"";
     
        busCompObj.setSearchSpec(attr_FieldName, searchSpec);
        
        toReturn = true;
        }
      } catch ( AttributeNotFoundException ex )
      {
        SiebelUtility.logMsg(35072,
                             6,
                             appBO.getName(),
                             count);
        throw new SiebelSetSearchSpecException();
      }
      catch ( WrongAttributeException ex1 )
      {
        SiebelUtility.logMsg(
            35073,
            6, appBO.getName(), count );
        throw new SiebelSetSearchSpecException();
      }
      catch ( SiebelException ex2 )
      {
        CWConnectorUtil.printStackTrace(ex2);
        SiebelUtility.logMsg( 35087,
                              6,
                              ex2.getErrorMessage());
        throw new SiebelSetSearchSpecException();
      }
      SiebelUtility.traceMethodExit();
      return toReturn;
  }


  /**
   * Queries the business component using key fields specified in a business object
   * @param appBO binding business object
   * @param busCompObj business component
   * @throws SiebelSearchSpecException
   * @return true if a search specification was set up
   */
  public boolean SearchSpec( CWConnectorBusObj appBO, SiebelBusComp busCompObj ) throws SiebelSearchSpecException {
    SiebelUtility.traceMethodEntrance();
    boolean toReturn = false;
    try {
      SiebelASIRetriever asiretriever = new SiebelASIRetriever();
      SiebelAppSpecInfo thisAppSpecInfo = null;
      try {
        thisAppSpecInfo = asiretriever.retrieve(appBO.getName());
      }
      catch (SiebelASIRetrieverException ex2) {
        SiebelUtility.logMsg(35119,
                             6);
        throw new SiebelSetSearchSpecException();
      }

      // view mode from the business object ASI, else from the connector properties
      String siebelViewMode = (String) thisAppSpecInfo.getBusObjASItable().get("VM");
      int viewModeInt = -1;
      if (siebelViewMode == null) {
        siebelViewMode = (String) SiebelConnectorAgent.connectorProperties.
            get("ViewMode");
        if (siebelViewMode != null && !siebelViewMode.equals("")) {

          viewModeInt = Integer.parseInt(siebelViewMode);
        }
      }
      else {
        viewModeInt = Integer.parseInt(siebelViewMode);
      }
      if (siebelViewMode != null && !siebelViewMode.equals("")) {
        busCompObj.setViewMode(viewModeInt);
      }

      // Fields are activated before the query is built and run, so executeQuery fetches the values
      // that GetAttrVal later reads by field name.
      this.ActivateFields(appBO, busCompObj);
      busCompObj.clearToQuery();
      toReturn = this.SetSearchSpec(appBO, busCompObj);
      // With no key search specification set, executeQuery runs unrestricted, so firstRecord() can
      // succeed on an unrelated record. That is why callers require both a record and a true
      // return before treating it as a match.
      busCompObj.executeQuery(false);
      // Clears the search specification left by this query, so the next query on the same
      // component starts without these key restrictions.
      busCompObj.clearToQuery();
    }
    catch (SiebelException ex) {
      CWConnectorUtil.printStackTrace(ex);
      SiebelUtility.logMsg(35087,
                           6,
                           ex.getErrorMessage());
      throw new SiebelSearchSpecException();
    }
    catch (SiebelActivateFieldsException ex1) {
      SiebelUtility.logMsg(35093,
                           6);
      throw new SiebelSearchSpecException();
    }
    catch (SiebelSetSearchSpecException ex4) {
      SiebelUtility.logMsg(35094,
                           6);
      throw new SiebelSearchSpecException();
    }

    SiebelUtility.traceMethodExit();
    return toReturn;
  }

  /**
   * Queries the business component using key fields specified in a business object
   * @param appBO binding business object
   * @param busCompObj business component
   * @param isParent passed to executeQuery
   * @throws SiebelSearchSpecException
   * @return true if a search specification was set up
   */
  public boolean SearchSpec(CWConnectorBusObj appBO,
                            SiebelBusComp busCompObj,
                            boolean isParent) throws SiebelSearchSpecException {
    SiebelUtility.traceMethodEntrance();
    boolean toReturn = false;
    try {
      SiebelASIRetriever asiretriever = new SiebelASIRetriever();
      SiebelAppSpecInfo thisAppSpecInfo = null;
      try {
        thisAppSpecInfo = asiretriever.retrieve(appBO.getName());
      }
      catch (SiebelASIRetrieverException ex2) {
        SiebelUtility.logMsg(35119,
                             6);
        throw new SiebelSetSearchSpecException();
      }

      String siebelViewMode = (String) thisAppSpecInfo.getBusObjASItable().get("VM");
      int viewModeInt = -1;
      if (siebelViewMode == null) {
        siebelViewMode = (String) SiebelConnectorAgent.connectorProperties.
            get("ViewMode");
        if (siebelViewMode != null && !siebelViewMode.equals("")) {

          viewModeInt = Integer.parseInt(siebelViewMode);
        }
      }
      else {
        viewModeInt = Integer.parseInt(siebelViewMode);
      }
      if (siebelViewMode != null && !siebelViewMode.equals("")) {
        busCompObj.setViewMode(viewModeInt);
      }

      this.ActivateFields(appBO, busCompObj);
      busCompObj.clearToQuery();
      toReturn = this.SetSearchSpec(appBO, busCompObj);
      // isParent is passed unchanged to executeQuery. Otherwise this matches the two-argument
      // SearchSpec, which always passes false.
      busCompObj.executeQuery(isParent);
      busCompObj.clearToQuery();
    }
    catch (SiebelException ex) {
      CWConnectorUtil.printStackTrace(ex);
      SiebelUtility.logMsg(35087,
                           6,
                           ex.getErrorMessage());
      throw new SiebelSearchSpecException();
    }
    catch (SiebelActivateFieldsException ex1) {
      SiebelUtility.logMsg(35093,
                           6);
      throw new SiebelSearchSpecException();
    }
    catch (SiebelSetSearchSpecException ex4) {
      SiebelUtility.logMsg(35094,
                           6);
      throw new SiebelSearchSpecException();
    }

    SiebelUtility.traceMethodExit();
    return toReturn;
  }

	// Queries the business component using every non-null attribute value as search specification
	public   boolean  SearchSpecForRBC( CWConnectorBusObj appBO, SiebelBusComp busCompObj ) throws  SiebelSearchSpecException
	{
		SiebelUtility.traceMethodEntrance();
		boolean toReturn = false;


		try
		{
			SiebelASIRetriever asiretriever = new SiebelASIRetriever();			
			SiebelAppSpecInfo thisAppSpecInfo = null;
			try {
				thisAppSpecInfo = asiretriever.retrieve(appBO.getName());
			}
			catch ( SiebelASIRetrieverException ex2 )
			{
				SiebelUtility.logMsg(35119,6);
				throw new SiebelSetSearchSpecException();
			}

			String  siebelViewMode =  (String) thisAppSpecInfo.getBusObjASItable().get("VM");
			int viewModeInt = -1;
			if(siebelViewMode ==null)
			{
			    siebelViewMode = (String)SiebelConnectorAgent.connectorProperties.get("ViewMode");
			    if(siebelViewMode != null && !siebelViewMode.equals(""))
			    	{
			    	viewModeInt = Integer.parseInt(siebelViewMode);
			    }
			}
			else
			{
			   viewModeInt =Integer.parseInt(siebelViewMode);
			}
			if(siebelViewMode != null && !siebelViewMode.equals(""))
			{
			    busCompObj.setViewMode(viewModeInt);
			}

			this.ActivateFields(appBO,busCompObj);
			busCompObj.clearToQuery();
			// The criteria come from all non-null attribute values rather than from key attributes
			// only.
			toReturn = this.SetSearchSpecForRBC(appBO,busCompObj);

			busCompObj.executeQuery( false );
			busCompObj.clearToQuery();
		}
		catch ( SiebelException ex )
		{
			CWConnectorUtil.printStackTrace(ex);
		    SiebelUtility.logMsg(35087,6,ex.getErrorMessage());
		    throw new SiebelSearchSpecException();
		}
		catch (SiebelActivateFieldsException ex1 )
		{
		    SiebelUtility.logMsg(35093,6);
		    throw new SiebelSearchSpecException();		    
		}
		catch (SiebelSetSearchSpecException ex4 )
		{
		    SiebelUtility.logMsg(35094,6);
		    throw new SiebelSearchSpecException();		    
		}
		
		SiebelUtility.traceMethodExit();
		return toReturn;
	}
}
