package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelBeanPoolException;
import com.valredor.connectors.Siebel.Exceptions.SiebelBusinessServiceException;
import com.valredor.connectors.Siebel.Exceptions.SiebelCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeltaUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelExistsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPruneException;
import com.valredor.connectors.Siebel.Exceptions.SiebelRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSynchronizeException;
import com.valredor.connectors.Siebel.Exceptions.SiebelUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.DefaultSettingFailedException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs one verb against Siebel. The application-specific info of the business object picks the
 * route: without a BSN entry the generic verbs run; with one, the integration object verbs run, or
 * a business service method when BSTYPE is "CUSTOM".
 */
public class SiebelBOHandler extends CWConnectorBOHandler {

  private SiebelBeanPool beanPool = null;
  private Vector noMVLvector = null;
  private int siebelVersion = 7;


  public static final String copyright = "(C) Copyright Sample Vendor 2004.";
  private int numOfRetrievedBOs = 1;
  private int retStatus = 1;

  @Override
  public int doVerbFor(CWConnectorBusObj cbo)
    throws VerbProcessingFailedException, ConnectionFailureException
  {
  
    SiebelUtility.traceMethodEntrance();
    // Messages are keyed by thread name, so this clears any entry left on this thread by an
    // earlier call. Otherwise a stale message could be attached to this call's failure or
    // non-success status.
    SiebelConnectorAgent.RSDHashtable.remove(Thread.currentThread().getName().toString());
  
    // The pool is read again from the agent on every call. Whatever the agent holds at that moment
    // is the pool used for both getBean and releaseBean below.
    beanPool = SiebelConnectorAgent.beanPool;
  
    CWConnectorExceptionObject geo = new CWConnectorExceptionObject();
  
    if (cbo == null) {
      SiebelUtility.logMsg(
        35058,
        6);
      geo.setMsg(
        SiebelConnectorAgent.RSDHashtable
          .get(Thread.currentThread().getName())
          .toString());
      geo.setStatus(-1);
      throw new VerbProcessingFailedException(geo);
    }
  
    String verb = cbo.getVerb();
  
    // if the verb is not specified in the business object,
    // fail the execute method.
  
    if (verb == null || verb.equals("")) {
      SiebelUtility.logMsg(
        35059,
        6);
      geo.setMsg(
        SiebelConnectorAgent.RSDHashtable
          .get(Thread.currentThread().getName())
          .toString());
      geo.setStatus(-1);
      throw new VerbProcessingFailedException(geo);
    }
    int status = 0;
    SiebelDataBean lSiebelDataBean = null;
  
    // Get the supported connectErrors properties
  
    String strConnectErrors = (String) SiebelConnectorAgent.connectorProperties.get("ConnectErrors");
    // ConnectErrors is a semicolon-separated list, for example "A;B" gives [A, B]. If the property
    // is absent or empty the list stays empty. Each verb failure passes this list and the error
    // message to checkConnectErrors, which supplies the status instead of a fixed -1.
    Vector connErrVector = new Vector();
    StringTokenizer st = null;
    if (strConnectErrors != null && (!strConnectErrors.equals("")))
      st = new StringTokenizer(strConnectErrors, ";");
    if (strConnectErrors != null && (!strConnectErrors.equals("")))
      while (st.hasMoreTokens()) {
        connErrVector.add(st.nextToken());
      }
  
    SiebelASIRetriever retriever = new SiebelASIRetriever();
    SiebelAppSpecInfo asiRecord = null;
    try {
      asiRecord = retriever.retrieve(cbo.getName());
  
    } catch (SiebelASIRetrieverException e) {
      SiebelUtility.logMsg(
        35119,
        6);
      geo.setMsg(
        SiebelConnectorAgent.RSDHashtable
          .get(Thread.currentThread().getName())
          .toString());
      geo.setStatus(-1);
      throw new VerbProcessingFailedException(geo);
    }
    // BSN and BSTYPE may both be absent. A missing BSTYPE becomes "GenericOrCustom", which is not
    // "CUSTOM" and so sends the call down the integration object branch.
    Hashtable thisAsi = asiRecord.getBusObjASItable();
    String type = null;
    String siebelObName = (String) thisAsi.get("BSN");
  
    type = (String) thisAsi.get("BSTYPE");
    if (type == null) {
      //Set default type to 'GenericOrCustom'
      type = "GenericOrCustom";
    }
  
  
    //get a siebel data bean from the pool
    try {
      // The bean is taken before the try, so a failed getBean never reaches the release in
      // finally. Pool failures are reported as ConnectionFailureException with status -2; verb
      // failures use VerbProcessingFailedException.
      lSiebelDataBean = beanPool.getBean();
    } catch (SiebelBeanPoolException e2) {
  
      SiebelUtility.logMsg(
        35101,
        8);
      geo.setMsg(
        SiebelConnectorAgent.RSDHashtable
          .get(Thread.currentThread().getName())
          .toString());
      geo.setStatus(-2);
      throw new ConnectionFailureException(geo);
    }
    
  
    try {
  
      // Verb matching mixes rules: Create, Update, Retrieve and Delete must match case exactly,
      // while RetrieveByContent, EXISTS and DELTAUPDATE ignore case. A verb that matches nothing
      // throws nothing and leaves status at 0.
      if (siebelObName == null) {
  
        // no business service configured: use the generic verbs
        CWConnectorUtil.generateAndTraceMsg(
          5,
          35157,
          0);
        // Create is the only generic verb whose attributes are initialised and validated before it
        // runs.
        if (verb.equals("Create")) {
          try {
            CWConnectorUtil.initAndValidateAttributes(cbo);
          } catch (DefaultSettingFailedException e) {
            SiebelUtility.logMsg(
              35060,
              6);
            // Only this message carries the exception text; the other failures report the stored
            // thread message alone.
            geo.setMsg(
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString()
                + " Details: "
                + e.getMessage());
            geo.setStatus(
              -1);
            throw new VerbProcessingFailedException(geo);
          } catch (SpecNameNotFoundException e) {
            SiebelUtility.logMsg(
              35061,
              6,
              cbo.getName());
            geo.setMsg(
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString());
            geo.setStatus(
              -1);
            throw new VerbProcessingFailedException(geo);
          }
          try {
            status = doCreate(cbo, lSiebelDataBean);
          } catch (SiebelCreateException e1) {
            SiebelUtility.logMsg(
              35062,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        } else if (verb.equals("Update")) {
          try {
            status = doUpdate(cbo, lSiebelDataBean);
          } catch (SiebelUpdateException e) {
            SiebelUtility.logMsg(
              35063,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        }
  
        else if (
          verb.equalsIgnoreCase("RetrieveByContent")) {
          try {
            status = doRetrieveByContent(cbo, lSiebelDataBean);
          } catch (SiebelRetrieveException e) {
            SiebelUtility.logMsg(
              35064,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        } else if (verb.equals("Retrieve")) {

          try {
            status = doRetrieve(cbo, lSiebelDataBean);
          } catch (SiebelRetrieveException e) {
            SiebelUtility.logMsg(
              35065,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        } else if (verb.equals("Delete")) {
          try {
            status = doDelete(cbo, lSiebelDataBean);
          } catch (SiebelDeleteException e) {
            SiebelUtility.logMsg(
              35066,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        } else if (verb.equalsIgnoreCase("EXISTS")) {
          try {
            status = doExists(cbo, lSiebelDataBean);
          } catch (SiebelExistsException e) {
            SiebelUtility.logMsg(
              35068,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        } else if (
          verb.equalsIgnoreCase("DELTAUPDATE")) {
          try {
            status = doDeltaUpdate(cbo, lSiebelDataBean);
          } catch (SiebelDeltaUpdateException e) {
            SiebelUtility.logMsg(
              35068,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        }
      } else {
        // The check is case-sensitive, so "custom" or any other value takes the integration object
        // verbs.
        if (!type.equals("CUSTOM")) {
          // business service configured: use the integration object verbs
          CWConnectorUtil.generateAndTraceMsg(
            5,
            35150,
            0);
          // Insert is the only integration object verb that initialises and validates attributes
          // first. Upsert/InsertOrUpdate and QueryByExample/Query are synonym pairs. Any other
          // verb falls through with status 0.
          if (verb.equals("Insert")) {
            try {
              CWConnectorUtil.initAndValidateAttributes(cbo);
            } catch (DefaultSettingFailedException e) {
              SiebelUtility.logMsg(
                35060,
                6);
              geo.setMsg(
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString());
              geo.setStatus(
                -1);
              throw new VerbProcessingFailedException(geo);
            } catch (SpecNameNotFoundException e) {
              SiebelUtility.logMsg(
                35061,
                6,
                cbo.getName());
              geo.setMsg(
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString());
              geo.setStatus(
                -1);
              throw new VerbProcessingFailedException(geo);
            }
            try {
              status =
                doIntObjInsert(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelCreateException e) {
              SiebelUtility.logMsg(
                35158,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          } else if (verb.equals("Delete")) {
            try {
              status =
                doIntObjDelete(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelDeleteException e) {
              SiebelUtility.logMsg(
                35066,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          } else if (verb.equals("Update")) {
            try {
              status =
                doIntObjUpdate(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelUpdateException e) {
              SiebelUtility.logMsg(
                35063,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          } else if (
            verb.equals("Upsert")
              || verb.equals("InsertOrUpdate")) {
            try {
              status =
                doIntObjUpsert(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelUpdateException e) {
              SiebelUtility.logMsg(
                35161,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          } else if (verb.equals("QueryById")) {
            try {
              status =
                doIntObjQueryById(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelRetrieveException e) {
              SiebelUtility.logMsg(
                35160,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          } else if (
            verb.equals("QueryByExample")
              || verb.equals("Query")) {
            try {
              status =
                doIntObjQueryByExample(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelRetrieveException e) {
              SiebelUtility.logMsg(
                35159,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          } else if (verb.equals("Synchronize")) {
            try {
              status =
                doIntObjSynchronize(cbo, lSiebelDataBean, siebelObName);
            } catch (SiebelSynchronizeException e) {
              SiebelUtility.logMsg(
                35162,
                6);
              String errMsg =
                SiebelConnectorAgent.RSDHashtable
                  .get(Thread.currentThread().getName())
                  .toString();
              geo.setMsg(errMsg);
              status = checkConnectErrors(connErrVector, errMsg);
              geo.setStatus(status);
              throw new VerbProcessingFailedException(geo);
            }
          }
  
        } else if (type.equals("CUSTOM")) {
  
          try {
            status =
              doInvokeBusinessServiceMethod(
                cbo,
                lSiebelDataBean,
                siebelObName);
          } catch (SiebelBusinessServiceException e) {
            SiebelUtility.logMsg(
              35164,
              6);
            String errMsg =
              SiebelConnectorAgent.RSDHashtable
                .get(Thread.currentThread().getName())
                .toString();
            geo.setMsg(errMsg);
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        }
      }
    }  // End of try
    finally {
      try {
        // This runs on every path once a bean is held, including thrown verb failures. If
        // releaseBean fails, its ConnectionFailureException replaces any exception already in
        // flight from the try block.
        beanPool.releaseBean(lSiebelDataBean);
      } catch (SiebelBeanPoolException e1) {
        SiebelUtility.logMsg(
          35102,
          8);
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-2);
        throw new ConnectionFailureException(geo);
      }
    }
  
  
    // Any status other than 1 is still returned, not thrown. The thread's message is copied onto
    // geo and then removed so it cannot carry over to the next call on this thread. Without a
    // message, only a trace naming the thread is written.
    if (status != 1) {
  
  
      if (SiebelConnectorAgent.RSDHashtable.get(Thread.currentThread().getName()) != null){
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(status);
  
        SiebelConnectorAgent.RSDHashtable.remove(Thread.currentThread().getName());
      }
      else
      
        CWConnectorUtil.generateAndTraceMsg(5,
                                            35120,0, Thread.currentThread().getName());
      
    }
    SiebelUtility.traceMethodExit();
    return status;
  
  }

  /**
   * Overload that takes a BO count and a list for branched objects. Only RetrieveByContent is
   * accepted here, matched case-sensitively unlike the single-object doVerbFor. Every other verb,
   * including a null or empty one, ends in VerbProcessingFailedException with status -1.
   */
  public int doVerbFor(int boCount, CWConnectorBusObj currentBO, ArrayList branchedBOs)
    throws ConnectionFailureException, VerbProcessingFailedException
  {
    String verbName = currentBO.getVerb();
  
    int iiretStatus = 1;
  
  
    CWConnectorExceptionObject geo = new CWConnectorExceptionObject();
    // The retrieved count is reset to 1 at the start of every call, before any verb check.
    setNumOfRetrievedBOs(1);
  
    if (verbName == null || verbName.equals("")) {
      SiebelUtility.logMsg(
        35059,
        6);
      geo.setMsg(
        SiebelConnectorAgent.RSDHashtable
          .get(Thread.currentThread().getName())
          .toString());
      geo.setStatus(-1);
      throw new VerbProcessingFailedException(geo);
    }
    if (verbName.equals("RetrieveByContent")) {
      beanPool = SiebelConnectorAgent.beanPool;
      SiebelDataBean lSiebelDataBean = null;
      try {
        lSiebelDataBean = beanPool.getBean();
      } catch (SiebelBeanPoolException e2) {
        SiebelUtility.logMsg(
          35101,
          8);
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-2);
        throw new ConnectionFailureException(geo);
      }
      SiebelBusObject lSiebelBusObject = null;
      SiebelBusComp lSiebelBusComp = null;
  
      String boName = null;
      String compName = null;
      SiebelASIRetriever retriever = new SiebelASIRetriever();
      SiebelAppSpecInfo asiRecord = null;
      try {
        asiRecord = retriever.retrieve(currentBO.getName());
      } catch (SiebelASIRetrieverException e1) {
        SiebelUtility.logMsg(
          35119,
          6);
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      Hashtable thisAsi = asiRecord.getBusObjASItable();
      // ON is required here, unlike the generic path of the single-object doVerbFor, which reads
      // only BSN and BSTYPE.
      boName = (String) thisAsi.get("ON");
      if (boName == null) {
        SiebelUtility.logMsg(
          35082,
          6,
          currentBO.getName());
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      compName = (String) thisAsi.get("CN");
      try {
        lSiebelBusObject = lSiebelDataBean.getBusObject(boName);
      } catch (SiebelException e) {
        SiebelUtility.logMsg(
          35083,
          6,
          boName,
          e.getErrorMessage());
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
  
      // boName was already checked above, so at this point only a missing CN can fail this test.
      if (boName == null || compName == null) {
        SiebelUtility.logMsg(
          35125,
          6);
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      try {
        lSiebelBusComp = lSiebelBusObject.getBusComp(compName);
      } catch (SiebelException e) {
        SiebelUtility.logMsg(
          35076,
          6,
          compName,
          e.getErrorMessage());
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      try {
        // Order matters: the search spec is built from currentBO after pruning, and the first
        // record is read only after the spec is set.
        prune(currentBO);
      } catch (SiebelPruneException e) {
        SiebelUtility.logMsg(
          35091,
          6,
          currentBO.getName());
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      try {
        SearchSpecForRBC(currentBO, lSiebelBusComp);
      } catch (SiebelSearchSpecException e2) {
        SiebelUtility.logMsg(
          35092,
          6);
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      try {
        if (!lSiebelBusComp.firstRecord()) {
          // no matching record
          SiebelUtility.logMsg(
            35090,
            6,
            currentBO.getName());
          // A search with no match returns -7 without throwing. This return also skips the message
          // handling at the end of this method.
          return -7;
        }
      } catch (SiebelException e) {
        SiebelUtility.logMsg(
          35087,
          6,
          e.getErrorMessage());
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
  
      try {
        // The bean release in the finally below covers only this retrieval call.
        iiretStatus =
          doRetrieveByContentForII(currentBO, branchedBOs, lSiebelBusComp, boCount);
      } catch (SiebelRetrieveException e1) {
        SiebelUtility.logMsg(
          35064,
          6);
        geo.setMsg(
          SiebelConnectorAgent.RSDHashtable
            .get(Thread.currentThread().getName())
            .toString());
        geo.setStatus(-1);
        throw new VerbProcessingFailedException(geo);
      }
      finally {
        try {
          beanPool.releaseBean(lSiebelDataBean);
        } catch (SiebelBeanPoolException e3) {
          SiebelUtility.logMsg(
            35102,
            8);
          geo.setMsg(
            SiebelConnectorAgent.RSDHashtable
              .get(Thread.currentThread().getName())
              .toString());
          geo.setStatus(-2);
          throw new ConnectionFailureException(geo);
        }
      }
      
      // Same handling as the single-object doVerbFor: a status other than 1 is returned, and any
      // thread message is moved onto geo and then removed.
      if (iiretStatus != 1) {
  
        if (SiebelConnectorAgent.RSDHashtable.get(Thread.currentThread().getName()) != null){
          geo.setMsg(
            SiebelConnectorAgent.RSDHashtable
              .get(Thread.currentThread().getName())
              .toString());
          geo.setStatus(iiretStatus);
  
          SiebelConnectorAgent.RSDHashtable.remove(Thread.currentThread().getName());
        }
        else
  
          CWConnectorUtil.generateAndTraceMsg(5,
                                              35120,0, Thread.currentThread().getName());
        
      }
      
      return iiretStatus;
    }
    else
    {
      SiebelUtility.logMsg(
        35059,
        6);
      geo.setMsg(
        SiebelConnectorAgent.RSDHashtable
          .get(Thread.currentThread().getName())
          .toString());
      geo.setStatus(-1);
  
      throw new VerbProcessingFailedException(geo);
    }
  
  }

}
