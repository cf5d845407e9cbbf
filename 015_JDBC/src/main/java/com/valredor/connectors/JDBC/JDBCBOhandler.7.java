package com.valredor.connectors.JDBC;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCChildDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerCompareException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.DefaultSettingFailedException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import java.util.Vector;

/**
 * JDBC Connector Business Object handler.
 *
 */
public class JDBCBOhandler extends CWConnectorBOHandler {

  /**
   * stored procedure retriever
   */
  JDBCSPRetriever spRtrvr = null;

  /**
   * Brings the children at container attribute pAttrIndex in line with CWBusObj. Children found in
   * pTmpBusObj are updated and the others are created. Children only in pTmpBusObj are then
   * deleted or soft-deleted. Always returns 0; any failure throws.
   */
  public int doContainerCompare(CWConnectorBusObj CWBusObj,
    CWConnectorBusObj pTmpBusObj,
    int pAttrIndex,
    JDBCSessionServices services) throws JDBCContainerCompareException {
    JDBCUtility.trace(4, 90018, "doContainerCompare");
    JDBCUtility.TimingStats(3, "doContainerCompare Begin :");

    CWConnectorBusObj TmpBusObj = null;
    CWConnectorBusObj ContainedObj = null;

    int isCont;
    int ContainedObjIndex = 0;
    int objcnt;

    try {
      objcnt = CWBusObj.getObjectCount(pAttrIndex);
    } catch (AttributeNotFoundException eAtt) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(pAttrIndex));
      throw new JDBCContainerCompareException();
    }

    for (int i = 0; i < objcnt; i++) {
      try {
        TmpBusObj = CWBusObj.getBusObjValue(pAttrIndex, i);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerCompareException();
      } catch (WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerCompareException();
      }
      if (TmpBusObj == null) {
        JDBCUtility.logMsg(20037, 6, Integer.toString(i));
        throw new JDBCContainerCompareException();
      }

      // check whether the TmpBusObj is contained
      isCont = -1;
      try {
        // The handled results are -1 for an error, the index of the match in pTmpBusObj, or -7
        // when the child is absent. Any other value leaves this child untouched.
        isCont = JDBCBusinessObject.isContainedIn(pTmpBusObj, TmpBusObj, pAttrIndex);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      } catch (WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      } catch (AttributeNullValueException attNullEx) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      } catch (AttributeValueException eValueException) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      }
      if (isCont == -1) {
        JDBCUtility.logMsg(35032, 6);
        throw new JDBCContainerCompareException();
      }
      else if (isCont >= 0) {
        try {
          ContainedObj = pTmpBusObj.getBusObjValue(pAttrIndex, isCont);
        } catch (AttributeNotFoundException eAtt) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(isCont));
          throw new JDBCContainerCompareException();
        } catch (WrongAttributeException eWrgAtt) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(isCont));
          throw new JDBCContainerCompareException();
        }
        try {
          // The incoming child is the first argument and its matching child from pTmpBusObj the
          // second.
          doUpdate(TmpBusObj, ContainedObj, services);
        } catch (JDBCUpdateException eCreate) {
          JDBCUtility.logMsg(35904, 6);
          throw new JDBCContainerCompareException();
        }
      } // isCont >= 0, i.e. index of the matching object
      else if (isCont == -7) {
        // An absent property means false. Boolean.valueOf gives true only for "true" in any letter
        // case.
        String useDefaultForChild = JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs");
        boolean useDefaultForChildBO = false;

        if (useDefaultForChild != null) {
          useDefaultForChildBO = Boolean.valueOf(useDefaultForChild).booleanValue();
        }
        if (useDefaultForChildBO) {
          try {
            // Defaults are filled in before the create only when the property above is set.
            CWConnectorUtil.initAndValidateAttributes(TmpBusObj);
          } catch (DefaultSettingFailedException e) {
            JDBCUtility.logMsg(35023, 6);
            throw new JDBCContainerCompareException();
          } catch (SpecNameNotFoundException specEx) {
            JDBCUtility.logMsg(90003, 6, TmpBusObj.getName());
            throw new JDBCContainerCompareException();
          }
        }
        try {
          doCreate(TmpBusObj, services);
        } catch (JDBCCreateException eCreate) {
          JDBCUtility.logMsg(35903, 6);
          throw new JDBCContainerCompareException();
        }
      } // isCont == -7, i.e. not contained
    }

    // Children of the second object that are missing in the first one are deleted
    // (physically or softly), unless their relation is kept.
    try {
      objcnt = pTmpBusObj.getObjectCount(pAttrIndex);
    } catch (AttributeNotFoundException eAtt) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(pAttrIndex), ContainedObj.getName());
      throw new JDBCContainerCompareException();
    }

    for (int i = 0; i < objcnt; i++) {
      try {
        ContainedObj = pTmpBusObj.getBusObjValue(pAttrIndex, i);
        isCont = JDBCBusinessObject.isContainedIn(CWBusObj, ContainedObj, pAttrIndex);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      } catch (WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      } catch (AttributeNullValueException eAttNull) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      } catch (com.valredor.cwconnectorapi.exceptions.AttributeValueException eAttValue) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      }

      // Only children missing from CWBusObj are removed; matched ones were already updated by the
      // first loop.
      if (isCont == -7) {
        //First get the name
        String name = ContainedObj.getName();

        //get the parent container BO.
        CWConnectorBusObj container = ContainedObj.getParentBusinessObject();

        //scan for the attribute whose type name is the object's name
        for (int j = 0; j < container.getAttrCount() - 1; j++) {
          try {
            if (container.isObjectType(j)) {
              try {
                String typeName = container.getTypeName(j);

                if (typeName.equals(name)) {
                  // A keep-relation attribute leaves the child in place. Otherwise a chldUpdPhyDel
                  // of "true", in any letter case, deletes the row, and any other value
                  // soft-deletes it. The last attribute of the container is never examined.
                  if (!JDBCBusinessObject.isKeepRelation(container, j)) {
                    if (
                      JDBCConfigProps.config.getProperty("chldUpdPhyDel").equalsIgnoreCase("true")) {
                      try {
                        doDelete(ContainedObj, services);
                      } catch (JDBCDeleteException exc) {
                        JDBCUtility.logMsg(35913, 6);
                        throw new JDBCContainerCompareException();
                      }
                    }
                    else {
                      try {
                        doSoftDelete(ContainedObj, services);
                      } catch (JDBCSoftDeleteException exc) {
                        JDBCUtility.logMsg(35916, 6);
                        throw new JDBCContainerCompareException();
                      }
                    }
                  }
                  // Only the first attribute of this type is considered, whether or not a delete
                  // ran.
                  break;
                }
              } catch (AttributeNotFoundException eAtt) {
                JDBCUtility.logMsg(90000, 6, Integer.toString(j), container.getName());
                throw new JDBCContainerCompareException();
              }
            }
          } catch (AttributeNotFoundException eAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), container.getName());
            throw new JDBCContainerCompareException();
          }

        } //eof for loop
      } //eof if (isCont == -7)
    } //eof for (int i = 0; i < objcnt; i++)

    JDBCUtility.TimingStats(3, "doContainerCompare End :");
    JDBCUtility.trace(4, 90019, "doContainerCompare");

    return 0;
  }

  /**
   * Writes one business object and, through doChildDeltaUpdate and doContainerDeltaUpdate, its
   * whole child tree. The steps run in this order: before stored procedure, copy attributes,
   * single children, foreign keys, own verb, child foreign keys, container children, after stored
   * procedure. Wrapper BOs skip the stored procedures, the key setting and their own verb, and
   * only pass the work on to their children. Returns 1 on success. An ASI lookup failure returns
   * -1, and every other failure throws.
   */
  private int doDeltaUpdate(CWConnectorBusObj pCWBusObj, JDBCSessionServices services) throws JDBCDeltaUpdateException {
    JDBCUtility.trace(4, 90018, "doDeltaUpdate");

    int status = 0;
    int result;
    JDBCAppSpecInfo asinfo = null;

    JDBCASIRetriever aASIRetriever = new JDBCASIRetriever();
    try {
      asinfo = aASIRetriever.retrieve(pCWBusObj.getName());
    } catch (JDBCASIRetrieverException ee) {
      JDBCUtility.logMsg(90007, 6);
      // This failure is reported as -1 rather than thrown, unlike every later failure in this
      // method.
      return -1;
    }

    JDBCDBManager aDBManager = services.getDBManager();

    // Both key checks run for wrapper BOs too, and either failure aborts before any database call.
    if (JDBCBusinessObject.hasAllPrimaryKeys(pCWBusObj) == -1) {
      JDBCUtility.logMsg(35018, 6, pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }
    if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(pCWBusObj) == -1) {
      JDBCUtility.logMsg(35018, 6, pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }

    // wrapper BO support
    if (!asinfo.getIsWrapper()) {
      JDBCStoredProcedureInfo spiobj;
      spiobj = spRtrvr.getSPBeforeDeltaUpdate(pCWBusObj.getName());
      try {
        // Runs before copy attributes are set or any child is written.
        aDBManager.execSP(spiobj, pCWBusObj, "DUMMY");
      } catch (JDBCDBManagerException e) {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCDeltaUpdateException();
      }
    }
    try {
      JDBCBusinessObject.setCopyAttributes(pCWBusObj, null);
    } catch (WrongAttributeException wrgAttE) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    } catch (AttributeNotFoundException attNotFoundE) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    } catch (AttributeNullValueException attNullExcep) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    } catch (AttributeValueException e) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }

    // Single-cardinality children are written before the parent's own verb runs. Their rows
    // therefore exist before setForeignKeys and the parent's create, delete or update.
    try {
      status = doChildDeltaUpdate(pCWBusObj, services);
    } catch (JDBCChildDeltaUpdateException eChldDelUpat) {
      JDBCUtility.logMsg(35959, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }

    // check the status
    if (status == -1) {
      return -1;
    }

    // wrapper BO support
    if (!asinfo.getIsWrapper()) {
      try {
        JDBCBusinessObject.setForeignKeys(pCWBusObj);
      } catch (AttributeNotFoundException ee) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      } catch (WrongAttributeException ew) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      } catch (AttributeValueException ev) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      } catch (AttributeNullValueException attNullExcep) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
      String verb = pCWBusObj.getVerb();
      // An empty verb fails. Any verb other than Create, Delete or DeltaUpdate fails at the else
      // branch below.
      if (verb.equals("")) {
        JDBCUtility.logMsg(20036, 6, pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
      else if (verb.equals("Create")) {
        try {
          doCreate(pCWBusObj, services);
        } catch (JDBCCreateException eCreate) {
          JDBCUtility.logMsg(35903, 6, Integer.toString(0), pCWBusObj.getName());
          throw new JDBCDeltaUpdateException();
        }
      }
      else if (verb.equals("Delete")) {
        try {
          doDelete(pCWBusObj, services);
        } catch (JDBCDeleteException eCreate) {
          JDBCUtility.logMsg(35913, 6, Integer.toString(0), pCWBusObj.getName());
          throw new JDBCDeltaUpdateException();
        }
      }
      else if (verb.equals("DeltaUpdate")) {
        // A configured delta-update stored procedure replaces the generated UPDATE statement
        // entirely.
        JDBCStoredProcedureInfo spiobj = spRtrvr.getSPForDeltaUpdate(pCWBusObj.getName());
        if (spiobj != null) {
          try {
            aDBManager.execSP(spiobj, pCWBusObj, "DUMMY");
          } catch (JDBCDBManagerException eDBManager) {
            JDBCUtility.logMsg(37005, 6);
            throw new JDBCDeltaUpdateException();
          }
        }
        else {
          boolean hasAnyQAtt = false;
          try {
            hasAnyQAtt = JDBCBusinessObject.hasAnyQueryAttribs(pCWBusObj);
          } catch (AttributeNotFoundException attError) {
            JDBCUtility.logMsg(90000, 6);
            throw new JDBCDeltaUpdateException();
          }
          // without query attributes there is nothing to update
          if (hasAnyQAtt) {
            Vector stVect;
            try {
              stVect = JDBCQueryBuilder.updateSQL(pCWBusObj);
            } catch (JDBCQueryBuilderException qbE) {
              JDBCUtility.logMsg(35027, 6);
              throw new JDBCDeltaUpdateException();
            }
            try {
              aDBManager.setValuesOnPrepStmt(stVect);
              result = aDBManager.execPrepCUDStmt();
            } catch (JDBCDBManagerException eCreate) {
              JDBCUtility.logMsg(37005, 6);
              throw new JDBCDeltaUpdateException();
            }
            try {
              // The statement is closed only after a successful execute; the row count is checked
              // after closing.
              aDBManager.closePrepStmt();
            } catch (JDBCDBManagerException dbMan) {
              JDBCUtility.logMsg(37012, 6);
              throw new JDBCDeltaUpdateException();
            }

            // exactly one row is expected to be updated
            if (result == 0 || result > 1) {
              JDBCUtility.logMsg(35031, 6);
              throw new JDBCDeltaUpdateException();
            }
          }
        }

      }
      else {
        JDBCUtility.logMsg(10503, 6, verb, pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
      // set the foreign key values in the child BOs
      JDBCBusinessObject.setChildForeignKeys(pCWBusObj);
    }

    // Container children are handled only after the parent's verb and setChildForeignKeys have
    // run, so they are written after the parent row. Each container's app text is passed on as the
    // parent ID. The last attribute is never examined.
    for (int j = 0; j < pCWBusObj.getAttrCount() - 1; j++) {
      try {
        if (pCWBusObj.isObjectType(j) && pCWBusObj.isMultipleCard(j)) {
          String parentID = "";
          parentID = pCWBusObj.getAppText(j);
          try {
            doContainerDeltaUpdate(pCWBusObj, parentID, j, services);
          } catch (JDBCContainerDeltaUpdateException eDelUpat) {
            JDBCUtility.logMsg(35955, 6);
            throw new JDBCDeltaUpdateException();
          }
        }
      } catch (AttributeNotFoundException att_Error) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
    }

    // wrapper BO support
    if (!asinfo.getIsWrapper()) {
      JDBCStoredProcedureInfo spiobj;
      spiobj = spRtrvr.getSPAfterDeltaUpdate(pCWBusObj.getName());
      try {
        // Runs last, after every container child has been written.
        aDBManager.execSP(spiobj, pCWBusObj, "DUMMY");
      } catch (JDBCDBManagerException eDBManager) {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCDeltaUpdateException();
      }
    }

    JDBCUtility.trace(4, 90019, "doDeltaUpdate");
    return 1;
  }

  /**
   * Processes the single-cardinality child attributes in attribute order. The first failure throws
   * and stops the rest. Returns 1 otherwise.
   */
  public int doChildDeltaUpdate(CWConnectorBusObj pCWBusObj,
    JDBCSessionServices services
    ) throws JDBCChildDeltaUpdateException {
    JDBCUtility.trace(4, 90018, "doChildDeltaUpdate");
    JDBCUtility.TimingStats(2, "ChildDeltaUpdate Begin :");

    CWConnectorBusObj TmpBusObj = null;
    int isOwner = -1;

    // Containers are left to doDeltaUpdate, and the last attribute is skipped.
    for (int j = 0; j < (pCWBusObj.getAttrCount() - 1); j++) {
      try {
        if ((pCWBusObj.isObjectType(j)) && !(pCWBusObj.isMultipleCard(j))) { //single cardinality
          //get the value
          try {
            TmpBusObj = pCWBusObj.getBusObjValue(j);
          } catch (AttributeNotFoundException eAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
            throw new JDBCChildDeltaUpdateException();
          } catch (WrongAttributeException eWrgAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
            throw new JDBCChildDeltaUpdateException();
          }
          boolean isRequired = false;

          try {
            isRequired = pCWBusObj.isRequiredAttr(j);
          } catch (AttributeNotFoundException eAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
            throw new JDBCChildDeltaUpdateException();
          }

          // A null optional child is allowed, but a null required child fails.
          if (isRequired && TmpBusObj == null) {
            JDBCUtility.logMsg(20037, 6, Integer.toString(j));
            throw new JDBCChildDeltaUpdateException();
          }

          int ownershipLevelAft = -1;

          if (TmpBusObj != null) {
            try {
              ownershipLevelAft = JDBCBusinessObject.isOwnership(pCWBusObj, j);
            } catch (AttributeNotFoundException eAtt) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
              throw new JDBCChildDeltaUpdateException();
            }

            // Ownership 0 or 1 lets the child's own verb decide what is written. Any other level
            // fails at the else branch, because isOwner stays -1.
            if (ownershipLevelAft == 0 || ownershipLevelAft == 1) {
              // Verb dispatch for the child mirrors the parent's: an empty or unknown verb fails.
              if (TmpBusObj.getVerb().equals("")) {
                JDBCUtility.logMsg(20036, 6, pCWBusObj.getName());
                throw new JDBCChildDeltaUpdateException();
              }
              else if (TmpBusObj.getVerb().equals("Create")) {
                try {
                  doCreate(TmpBusObj, services);
                } catch (JDBCCreateException eWrite) {
                  JDBCUtility.logMsg(35903, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }
              else if (TmpBusObj.getVerb().equals("DeltaUpdate")) {
                try {
                  // The return value is ignored, so a -1 from doDeltaUpdate does not stop this
                  // loop.
                  doDeltaUpdate(TmpBusObj, services);
                } catch (JDBCDeltaUpdateException eDelUpat) {
                  JDBCUtility.logMsg(35954, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }

              else if (TmpBusObj.getVerb().equals("Delete")) {
                try {
                  doDelete(TmpBusObj, services);
                } catch (JDBCDeleteException eDelAtt) {
                  JDBCUtility.logMsg(35913, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }

              else {
                JDBCUtility.logMsg(10503, 6, TmpBusObj.getVerb(), TmpBusObj.getName());
                throw new JDBCChildDeltaUpdateException();
              }
            }
            else {
              if ((isOwner != 1) || (isOwner == -7)) {
                JDBCUtility.logMsg(35030, 6, pCWBusObj.getName());
                throw new JDBCChildDeltaUpdateException();
              }
            }
          }

          else { //TmpBusObj is NULL
            try {
              ownershipLevelAft = JDBCBusinessObject.isOwnership(pCWBusObj, j);
            } catch (AttributeNotFoundException eAtt) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
              throw new JDBCChildDeltaUpdateException();
            }

            String useDefaultForChild = JDBCConfigProps.config.getProperty("chldUpdPhyDel");

            if ((TmpBusObj != null) && (ownershipLevelAft == 0)) {
              if (useDefaultForChild.equalsIgnoreCase("true")) {
                try {
                  doDelete(TmpBusObj, services);
                } catch (JDBCDeleteException eDelBO) {
                  JDBCUtility.logMsg(35913, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }
              else {
                try {
                  doSoftDelete(TmpBusObj, services);
                } catch (JDBCSoftDeleteException eDelBO) {
                  JDBCUtility.logMsg(35916, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }
            }
          }
        } //if(pCWBusObj.isObjectType(j) && !(pCWBusObj.isMultipleCard(j))) //BO & single cardinality
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
        throw new JDBCChildDeltaUpdateException();
      }
    }

    JDBCUtility.TimingStats(2, "ChildDeltaUpdate End :");
    JDBCUtility.trace(4, 90019, "doChildDeltaUpdate");
    return 1;
  }

  public void doContainerDeltaUpdate(CWConnectorBusObj pCWBusObj,
    String ParentID,
    int ChildAttrIndex,
    JDBCSessionServices services) throws JDBCContainerDeltaUpdateException {
    JDBCUtility.trace(4, 90018, "doContainerDeltaUpdate");
    JDBCUtility.TimingStats(2, "ContainerDeltaUpdate Begin :");

    CWConnectorBusObj TmpBusObj = null;

    int i = 0;
    int objCount = 0;
    try {
      objCount = pCWBusObj.getObjectCount(ChildAttrIndex);
    } catch (AttributeNotFoundException eAtt) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(ChildAttrIndex));
      throw new JDBCContainerDeltaUpdateException();
    }

    // i advances only after a successful update, and a failure leaves through the exception.
    // Children are written in container order, and the first failure stops the rest.
    while (i < objCount) {
      try {
        TmpBusObj = pCWBusObj.getBusObjValue(ChildAttrIndex, i);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerDeltaUpdateException();
      } catch (com.valredor.cwconnectorapi.exceptions.WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerDeltaUpdateException();
      }

      // A null entry inside the container is an error, unlike a null single child.
      if (TmpBusObj == null) {
        JDBCUtility.logMsg(20037, 6, Integer.toString(i));
        throw new JDBCContainerDeltaUpdateException();
      }
      try {
        doDeltaUpdate(TmpBusObj, services);
        i++;
      } catch (JDBCDeltaUpdateException eDelUpat) {
        throw new JDBCContainerDeltaUpdateException();
      }
    }
    JDBCUtility.TimingStats(2, "doContainerDeltaUpdate End :");
    JDBCUtility.trace(4, 90019, "doContainerDeltaUpdate");
  }

}
