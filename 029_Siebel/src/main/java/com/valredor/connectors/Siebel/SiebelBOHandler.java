/*
 * Executes a connector business object's verb against a Siebel application, using a SiebelDataBean
 * borrowed from the shared pool for one doVerbFor call. Without a "BSN" entry in the object's
 * application-specific info, generic verbs map onto business components: searches, field reads and
 * writes, deletes, pick lists and multi-value groups. With one, the object becomes a property set
 * passed to a business service, either as an integration object verb or, for type CUSTOM, as any
 * method. Helpers log through SiebelUtility and throw, and doVerbFor turns that into a status.
 * Instance fields carry state between nested calls: a queued child, batch-retrieve counters and
 * the Siebel version.
 */
package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelActivateFieldsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelAssociationException;
import com.valredor.connectors.Siebel.Exceptions.SiebelBeanPoolException;
import com.valredor.connectors.Siebel.Exceptions.SiebelBusinessServiceException;
import com.valredor.connectors.Siebel.Exceptions.SiebelChildVerbProcessingException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCompareAndProcessException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateAndCommitException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeltaUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeltaUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelExistsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelGetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPickListCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetToBusObjFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPruneException;
import com.valredor.connectors.Siebel.Exceptions.SiebelRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSetSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSynchronizeException;
import com.valredor.connectors.Siebel.Exceptions.SiebelUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.DefaultSettingFailedException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The nested helper calls of a verb read and write the instance fields (the queued child in
 * noMVLvector, the batch counters, siebelVersion, beanPool). One handler object therefore must not
 * run two verbs at the same time.
 */
public class SiebelBOHandler extends CWConnectorBOHandler {

  /**
   * Copied from SiebelConnectorAgent.beanPool at the start of each doVerbFor. The helper methods
   * read it in their finally blocks to learn the Siebel version, so they rely on a doVerbFor
   * having set it first.
   */
  private SiebelBeanPool beanPool = null;
  /**
   * Flat list of triples (child business object, its verb, the multi-value group component) filled
   * by doVerbForChild for children of type NOMVL. doVerbForChild replaces it with a fresh vector
   * on each such child, so it holds at most one triple. doComponentCreateAndCommit takes it and
   * sets the field to null; doComponentUpdate reads it and leaves it in place.
   */
  private Vector noMVLvector = null;
  /**
   * Refreshed from beanPool.getSiebelVersion() just before each release, and business objects and
   * components are released explicitly only when it is 7. Every release step re-reads it first, so
   * the initial 7 is never what decides a release.
   */
  private int siebelVersion = 7;


  public static final String copyright = "(C) Copyright Sample Vendor 2004.";
  /**
   * Count of business objects collected so far by doRetrieveByContentForII. The batch doVerbFor
   * resets it to 1 because the first record is added before any increment happens.
   */
  private int numOfRetrievedBOs = 1;
  /**
   * Result of the batch RetrieveByContent, returned through getStatus. It stays 1 until
   * doRetrieveByContentForII reaches its record limit with records left, and then becomes -5.
   */
  private int retStatus = 1;

  /**
   * Entry point for one business object: checks the object and its verb, reads the ConnectErrors
   * property, looks up the application-specific info, borrows a bean and dispatches by route and
   * verb. A helper failure becomes a VerbProcessingFailedException with status -2 when the logged
   * message starts with a configured connect error, and -1 otherwise. Pool failures become a
   * ConnectionFailureException with -2. A verb that matches no branch leaves status at 0, which is
   * returned like any other non-1 result.
   */
  @Override
  public int doVerbFor(CWConnectorBusObj cbo)
    throws VerbProcessingFailedException, ConnectionFailureException
  {
  
    SiebelUtility.traceMethodEntrance();
    // Clears any message left under this thread's name by an earlier call, so the text read back
    // after the next log call belongs to this call.
    SiebelConnectorAgent.RSDHashtable.remove(Thread.currentThread().getName().toString());
  
    // The field is set here because the helpers called below read beanPool for the Siebel version
    // whenever they release objects.
    beanPool = SiebelConnectorAgent.beanPool;
  
    CWConnectorExceptionObject geo = new CWConnectorExceptionObject();
  
    // Each failure branch logs first, then reads the message text back from RSDHashtable under the
    // thread name and puts it into the exception object.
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
    Vector connErrVector = new Vector();
    StringTokenizer st = null;
    // The tokenizer is created only for a non-empty property, and the same test guards the loop,
    // so st is never used while null.
    if (strConnectErrors != null && (!strConnectErrors.equals("")))
      st = new StringTokenizer(strConnectErrors, ";");
    if (strConnectErrors != null && (!strConnectErrors.equals("")))
      while (st.hasMoreTokens()) {
        connErrVector.add(st.nextToken());
      }
  
    SiebelASIRetriever retriever = new SiebelASIRetriever();
    SiebelAppSpecInfo asiRecord = null;
    try {
      // The info is keyed by the business object's name. A lookup failure is reported as status -1
      // before any bean is taken, so nothing has to go back to the pool.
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
    // BSN names a business service; when it is absent the generic verbs are used. BSTYPE matters
    // only when BSN is present: a missing value becomes "GenericOrCustom", and every value other
    // than exactly "CUSTOM" selects the integration object verbs.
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
      // The bean is taken outside the try whose finally returns it, so a failed borrow never leads
      // to releasing a bean that was not obtained.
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
  
      // Generic route. Create, Update, Retrieve and Delete must match exactly, while
      // RetrieveByContent, EXISTS and DELTAUPDATE are compared without regard to case. A verb
      // matching none of them runs nothing and leaves status at 0.
      if (siebelObName == null) {
  
        // no business service configured: use the generic verbs
        CWConnectorUtil.generateAndTraceMsg(
          5,
          35157,
          0);
        // Create first applies default values and validates the attributes. Failures at this step
        // are always status -1, without the connect-error check used for failures that Siebel
        // reports.
        if (verb.equals("Create")) {
          try {
            CWConnectorUtil.initAndValidateAttributes(cbo);
          } catch (DefaultSettingFailedException e) {
            SiebelUtility.logMsg(
              35060,
              6);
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
            // doCreate returns 1 whenever it does not throw.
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
            // Maps the message to -2 if it starts with one of the configured connect errors,
            // comparing letters and digits only, and to -1 otherwise.
            status = checkConnectErrors(connErrVector, errMsg);
            geo.setStatus(status);
            throw new VerbProcessingFailedException(geo);
          }
        } else if (verb.equals("Update")) {
          try {
            // doUpdate passes -5 and -7 from the component update through. Those values reach the
            // caller as non-1 statuses rather than as exceptions.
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
            // Returns 1 on success, -7 when no record matched and -5 when more than one did. The
            // last two are returned, not thrown.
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
            // Retrieve by keys returns 1 on success, -7 for no record, and -5 when the keys
            // matched more than one record.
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
            // doDelete returns 0 on success, so a completed Delete reaches the caller as status 0
            // through the non-1 branch at the end.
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
            // doExists returns 0 and throws when the record is missing. A missing record is
            // therefore reported through the exception, with status -1 or -2.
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
            // doDeltaUpdate returns 1 whenever it does not throw.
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
        // Integration object route: the business service named by BSN is called with a property
        // set. Insert, Delete, Update, Upsert/InsertOrUpdate, QueryById, QueryByExample/Query and
        // Synchronize are matched exactly, and any other verb leaves status at 0.
        if (!type.equals("CUSTOM")) {
          // business service configured: use the integration object verbs
          CWConnectorUtil.generateAndTraceMsg(
            5,
            35150,
            0);
          // Insert is the only verb on this route that applies defaults and validates attributes
          // before the call.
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
              // Returns 1, or 0 when mapping the output property set back into the object returned
              // false.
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
              // Both verb names reach the same method, which sends the object's own verb string as
              // the business service method name.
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
              // QueryById sends only the primary row id, and returns -1 when mapping the output
              // back returned false.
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
              // The verb string itself is the service method name, so QueryByExample and Query
              // call different service methods.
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
              // Returns 1, or 0 when mapping the output back into the object returned false.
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
  
          // CUSTOM uses the verb as the name of a business service method. The object's Request
          // attribute supplies the input and its Response attribute receives the output.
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
      // The bean goes back to the pool on every way out of the try, including the exceptions
      // thrown above. A failure to release replaces any exception already in flight with a
      // ConnectionFailureException of status -2.
      try {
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
  
  
    // A non-1 status is returned, not thrown. Any message the helpers logged under this thread is
    // copied into geo and removed from RSDHashtable; when there is none, a trace message is
    // written instead.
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
   * Batch variant used for RetrieveByContent only. Records matching the object's non-null
   * attribute values are each read into their own copy of the object and added to branchedBOs,
   * with boCount as the record limit (0 means no limit). Returns 1, -7 when nothing matched, or -5
   * when the limit stopped the read with records left. Any other verb, including a blank one,
   * fails with status -1.
   */
  public int doVerbFor(int boCount, CWConnectorBusObj currentBO, ArrayList branchedBOs)
    throws ConnectionFailureException, VerbProcessingFailedException
  {
    String verbName = currentBO.getVerb();
  
    int iiretStatus = 1;
  
  
    CWConnectorExceptionObject geo = new CWConnectorExceptionObject();
    // The retrieved count and the status are reset to 1 at the start of every call, before any
    // verb check.
    setNumOfRetrievedBOs(1);
    setStatus(1);
  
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
      // The bean goes back to the pool on every way out, the early returns and throws included.
      try {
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
      // ON names the Siebel business object and CN the business component. Both are required here,
      // unlike the generic doRetrieveByContent, which treats a missing CN as a nested object whose
      // attributes are children.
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
  
      // boName was already checked above, so this test can fail only for a missing CN.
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
        // Clears the object's child attributes before the search, so children from the request do
        // not survive into the results; only simple attribute values feed the search.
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
        // Search specs come from every non-null simple attribute value. The query runs inside
        // SearchSpecForRBC, before firstRecord positions the component on the first match.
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
        // Returning -7 here still passes through the finally below, so the bean is released.
        if (!lSiebelBusComp.firstRecord()) {
          // no matching record
          SiebelUtility.logMsg(
            35090,
            6,
            currentBO.getName());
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
        // The component already sits on its first record. The helper reads it, then recurses once
        // for each further record until boCount is reached.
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
      
      // As in the single-object doVerbFor, a non-1 status is returned after any logged message is
      // moved into geo and cleared from RSDHashtable.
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
    }
    else
    {
      // The batch entry supports only RetrieveByContent. Any other verb is rejected with the same
      // logged message as a blank verb.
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


    /**
     * Status of the last batch retrieve: 1, or -5 when doRetrieveByContentForII hit its limit.
     */
    public int getStatus(){
        return retStatus;
    }
    public void setStatus(int status){
        retStatus = status;
    }
    /**
     * Returns -2 when msg, stripped to letters and digits, starts with one of errorStrings reduced
     * the same way, and -1 otherwise. For example, the entry "Conn lost" and the message
     * "Conn-lost: server" reduce to "Connlost" and "Connlostserver", which gives -2. errorStrings
     * must hold Strings, and msg must not be null.
     */
    public int checkConnectErrors(Vector errorStrings, String msg){
        int size = errorStrings.size();
        msg = removeAllControlChars(msg);
        for ( int i = 0; i < size; i++)
            if (msg.startsWith(removeAllControlChars((String)errorStrings.get(i))))
                return -2;
        return -1;
    }
    /**
     * Builds a new string from the letters and digits of msg only, so spaces, punctuation and
     * control characters are all dropped; for example "A-1 b\n" becomes "A1b". The trim then has
     * nothing left to remove. A null msg throws NullPointerException.
     */
    public  String removeAllControlChars( String msg ){
        String removeChars = "";
        for ( int i = 0; i < msg.length(); i++ ){
            char ch = msg.charAt(i);
            if ( ( Character.isLetter( ch ) || Character.isDigit( ch ) ) ){
                Character ch2 = new Character( ch );
                removeChars += ch2.toString();
            }
        }
        removeChars = removeChars.trim();
        return removeChars;
    }

    /**
     * String.replaceAll reads from as a regular expression and to as a replacement string. For
     * example, from "'" and to "''" turn O'Brien into O''Brien, while a from of "." would replace
     * every character. A null msg throws NullPointerException.
     */
    public  String replaceSpecialChars( String msg, String from, String to ){
        String removeChars = "";
        removeChars = msg.replaceAll( from, to );
        return removeChars;
    }

    // Number of business objects retrieved.
    
    public void incrementNumofRetrievedBOs(){
    	// Called once per extra record in the batch retrieve; the reset to 1 already counts the
    	// first record.
    	numOfRetrievedBOs++;
    }
    
    /**
     * Compared with the batch limit before each extra record is read.
     */
    public int getNumOfRetrievedBOs(){
    	return numOfRetrievedBOs;
    }
    
    public void setNumOfRetrievedBOs(int num){
    	numOfRetrievedBOs = num;
    }
    
    /**
     * Attempts to execute the child business object (i.e. do a component "create", "delete", etc. operation.
     * @param pComp the parent business component
     * @param pBusObj the child business object
     * @param pCompASItable the child's application-specific info
     * @return The status code of the performed operation.
     * @throws SiebelChildVerbProcessingException
     */
    public int doVerbForChild(SiebelBusComp pComp, CWConnectorBusObj pBusObj, Hashtable pCompASItable) throws SiebelChildVerbProcessingException{
        // Works out the child's verb and component type, gets the Siebel component that holds the
        // child's records, and applies Create, Update or Delete to it. NOMVL children are only
        // queued in noMVLvector, and PICK children go to doPickListComponent; both return early.
        // For other types, a verb other than Create, Update or Delete, or a type that no branch
        // names, changes nothing. Returns the status of the last operation, 0 by default.
        SiebelUtility.traceMethodEntrance();
        int statusCode = 0;
		if(null != pBusObj){
			String verb = pBusObj.getVerb();
	        
	        // Retrieve the child's application-specific info; it supplies the component name and mapped field names.
	        SiebelASIRetriever retriever = new SiebelASIRetriever();

	        SiebelAppSpecInfo appSpecInfo = null;
	        try{
	            appSpecInfo = retriever.retrieve(pBusObj.getName());
	        }
	        catch(SiebelASIRetrieverException ex){
	            SiebelUtility.logMsg(35119, 6);
	            throw new SiebelChildVerbProcessingException();
	        }
	        
	        SiebelBusComp pickListBusComp = null;
	        CWConnectorBusObj parentBO = null;
	        String parentVerb = null;
	        SiebelBusComp addFieldBusComp = null;
	        SiebelBusComp associateBusComp = null;
	        
	        // Check to see if the verb is blank.
	        if(verb.equals("")){
	        	// For example, a child with verb "" under a parent with "Update" is set to
	        	// "Update". If the parent's verb is blank as well but the grandparent's is
	        	// "Create", the child gets "Create". When both are blank, the child cannot be
	        	// processed.
	        	parentBO = pBusObj.getParentBusinessObject();
	
	        	if(null != parentBO)
	        		parentVerb = parentBO.getVerb();
	        	
	        	if(null == parentVerb || parentVerb.equals("")){
	        		if(null != parentBO){
	        			// Fall back to the grandparent's verb.
	                	CWConnectorBusObj metaBO = parentBO.getParentBusinessObject();
	
	                	if(null != metaBO)
	                		parentVerb = metaBO.getVerb();
	
	                	if(null == parentVerb || parentVerb.equals("")){
			        		// We have nothing left to use as a verb.
			        		SiebelUtility.logMsg(35070, 6, parentBO.getName());
			        		throw new SiebelChildVerbProcessingException();
			        	}
	                }
	        	}
	        	
	        	verb = parentVerb;
		        try{
		        	// The inherited verb is stored on the child, so the verb switch below and any
		        	// later reader of the child see it.
		        	pBusObj.setVerb(verb);
		        }
		        catch(InvalidVerbException ive){
		        	SiebelUtility.logMsg(35071, 6, verb, pBusObj.getName());
		        	throw new SiebelChildVerbProcessingException();
		        }
	        }
	        
	        // The type comes from the parent attribute's info (pCompASItable), not from the
	        // child's own info. See getComponentType for how LFN, MVL, Assoc, AssocNoMVF and PL
	        // decide it.
	        String componentType = getComponentType(pCompASItable);
	        
	        if (componentType.equals("NOMVL")){
			  // A NOMVL child is not written now. The child, its verb and its multi-value group
			  // component are stored for doComponentCreateAndCommit or doComponentUpdate to handle
			  // once the parent's record has been processed. The vector is replaced on each call,
			  // so only the latest such child is kept.
			  noMVLvector = new Vector();
			  noMVLvector.add(pBusObj);
			  noMVLvector.add(verb);
			  // Get the name of the list field to which the child business object belongs.
	          String nestedLFN = (String)pCompASItable.get("LFN");
	
	          pickListBusComp = null;
	          try{
	              pickListBusComp = pComp.getMVGBusComp(nestedLFN);
	          }
	          catch(SiebelException busCompEx){
	        	  CWConnectorUtil.printStackTrace(busCompEx);
	              SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	              throw new SiebelChildVerbProcessingException();
	          }
			  noMVLvector.add(pickListBusComp);
			  // 0 tells the caller the step succeeded; the queued child is processed later.
			  return 0;
	        }
	        // Check if component type is "PICK".
	        else if (componentType.equals("PICK")){
				// First, get parent CWConnectorBusObj which represents the pick list parent.
	        	parentBO = pBusObj.getParentBusinessObject();
	        	// From names the parent's attribute whose value links the parent to the pick list
	        	// record.
	        	String pickListFieldName = (String)pCompASItable.get("From");
	        	
	        	// Check to see if the verb is "Delete".  If so, clear the pick field out of parent's business object.
				if(verb.equals("Delete")){
	              // Get the mapped field name for the pick list.
	              Hashtable aiTable = null;
	              Hashtable pickAttributeInfoHash = null;
	              String fieldName = null;
	              try{
					// The parent attribute's info string is split at ';' to find FN, the Siebel
					// field that holds the pick value.
					pickAttributeInfoHash = parentBO.getAttrASIHashtable(pickListFieldName, ";");
	            	aiTable = pickAttributeInfoHash;
	              
	            	  Object fn = aiTable.get("FN");
	            	  if(null != fn)
	            		  fieldName = (String)fn;
	            	  
	            	  try{
	            		  // Once FN is known, the pick field on the parent's current record is set
	            		  // to empty. No writeRecord is issued here, so the change is saved by the
	            		  // caller's own write of pComp.
	            		  if(null == fieldName){
	                			SiebelUtility.logMsg(35122, 6, parentBO.getName(), pickListFieldName);
	                			throw new SiebelChildVerbProcessingException();
	            		  }
	            		  
	            		  // Now set the pick field in the parent business object to empty.
	            		  pComp.setFieldValue(fieldName, "");
	            		  return statusCode;
	            	  }
	            	  catch(SiebelException se){
	                	  CWConnectorUtil.printStackTrace(se);
	            		  SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
	            		  throw new SiebelChildVerbProcessingException();
	            	  }
	              }	
	              catch(WrongASIFormatException wasie){
	            	  SiebelUtility.logMsg(35079, 6, parentBO.getName(), pickListFieldName);
	            	  throw new SiebelChildVerbProcessingException();
	              }
	              catch(AttributeNotFoundException anfe){
	                  SiebelUtility.logMsg(35072, 6,parentBO.getName(), pickListFieldName);
	                  throw new SiebelChildVerbProcessingException();
	              }
	              
			    }
				// Otherwise, copy the pick value to the child and process the pick list.
				else{
					// When the parent's linking attribute is ignored, nothing is copied and the
					// child keeps its own To value.
					if(!parentBO.isIgnore(pickListFieldName)){
						String pickListValue = null;
				        try{
				        	pickListValue = parentBO.getStringValue(pickListFieldName);
	          			}
	          			catch(AttributeNotFoundException anfe){
	              			SiebelUtility.logMsg(35072, 6,parentBO.getName(), pickListFieldName);
	              			throw new SiebelChildVerbProcessingException();
	          			}
	          			catch(WrongAttributeException wae){
	          				SiebelUtility.logMsg(35073, 6, parentBO.getName(), pickListFieldName);
	              			throw new SiebelChildVerbProcessingException();
	          			}
	      
	          			// To names the child's attribute that receives the parent's value, so the
	          			// pick list search can match it. For example, a parent From attribute
	          			// holding "Gold" sets the child's To attribute to "Gold" before the
	          			// search.
	          			String pickBOField = (String)pCompASItable.get("To");
	
	              		if(pickBOField == null){
	              			SiebelUtility.logMsg(35103, 6,pBusObj.getName());
	              			throw new SiebelChildVerbProcessingException();
	              		}
	
	          			try{
	          				pBusObj.setStringValue(pickBOField, pickListValue);
	          			}
	          			catch(AttributeNotFoundException anfe){
	                		SiebelUtility.logMsg(35072, 6, pBusObj.getName(), pickBOField);
	                		throw new SiebelChildVerbProcessingException();
	            		}
	            		catch(WrongAttributeException wae){
	            			SiebelUtility.logMsg(35073, 6, pBusObj.getName(), pickBOField);
	                		throw new SiebelChildVerbProcessingException();
	            		}
	            		catch(AttributeValueException ave){
	            			SiebelUtility.logMsg(35074, 6, pBusObj.getName(), pickBOField);
	                		throw new SiebelChildVerbProcessingException();
	            		}
					}

					try{
						// Runs the pick list operation with the child's verb and returns its
						// result as is, including -1 when no pick list component exists.
						statusCode = doPickListComponent(pComp, pBusObj, verb, pCompASItable);
					}
					catch(SiebelPickListCreateException plce){
	          			SiebelUtility.logMsg(35075, 6, pBusObj.getName(), verb);
	          			throw new SiebelChildVerbProcessingException();
					}
					return statusCode;
				}
			}
	        // else check to see if the component type is SL.
	        else if (componentType.equals("SL")){
	        	try{
	        		// Get the business component named by the child's component name.
	        		String declaredBusCompName = (String)appSpecInfo.getBusObjASItable().get("CN");
	        		pickListBusComp = pComp.busObject().getBusComp(declaredBusCompName);
	        	}
	            catch(SiebelException busCompEx){
	            	CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35087, 6, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
	            }
	        }
			// Otherwise, check to see if the component type is MVL or ASSOCIATE
			String nestedLFN = null;
			// MVL and ASSOCIATE children are reached through the multi-value group of the parent's
			// field named by LFN.
			if(componentType.equals("MVL") || componentType.equals("ASSOCIATE")){
				pickListBusComp = null;
				try{
					// Get the name of the list field to which the child business object belongs.
					nestedLFN = (String)pCompASItable.get("LFN");
					
	          		pickListBusComp = pComp.getMVGBusComp(nestedLFN);
				}
				catch(SiebelException busCompEx){
	                CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
				}
			}
			
			if(componentType.equals("ASSOCIATE")){
				try{
					// ASSOCIATE also needs the association component of that group, where
					// doAssociate looks records up and associates them.
					associateBusComp = pickListBusComp.getAssocBusComp();
				}
				catch(SiebelException busCompEx){
	                CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
				}
			}
			
			if(componentType.equals("ASSOCNOMVF")){
				try{
					nestedLFN = (String)pCompASItable.get("LFN");
					// For ASSOCNOMVF, the LFN value names a business component of the same
					// business object, not a field. That component is reset and queried without
					// search specs before the verb is applied.
					addFieldBusComp = pComp.busObject().getBusComp(nestedLFN);
					addFieldBusComp.clearToQuery();
					addFieldBusComp.executeQuery(false);
				}
				catch(SiebelException busCompEx){
	                CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
				}
			}

	        // Check to see if this is an update, create or delete.
			String fieldName = null;
			String fieldValue = null;
			int attributeCount = 0;
	        // Create on MVL or SL adds and writes a record here. ASSOCIATE and ASSOCNOMVF go
	        // through doAssociate, which finds or creates the record and associates it.
	        if(verb.equals("Create")){
	        	if(componentType.equals("MVL") || componentType.equals("SL")){
					try{
						statusCode = doComponentCreate(pBusObj, pickListBusComp);
						// doComponentCreate only fills the new record, so the write that saves it
						// happens here. On a failed write, the record is undone so the component
						// is not left holding a pending new row.
						boolean valid = pickListBusComp.writeRecord();
						
						if(!valid){
							// Undo the failed write.
							pickListBusComp.undoRecord();
							throw new SiebelChildVerbProcessingException();
						}
					}
					catch(SiebelException se){
						CWConnectorUtil.printStackTrace(se);
						SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
						throw new SiebelChildVerbProcessingException();
					}catch(SiebelComponentCreateException sce){
						SiebelUtility.logMsg(35077, 6, pBusObj.getName());
						throw new SiebelChildVerbProcessingException();
					}
				}
				else if (componentType.equals("ASSOCIATE")){
	        		try{
	        			statusCode = doAssociate(pBusObj, associateBusComp);
	        		}
	        		catch(SiebelAssociationException e){
	        			SiebelUtility.logMsg(35078, 6, pBusObj.getName());
	        			throw new SiebelChildVerbProcessingException();
	        		}
	        		
	        		// When the parent attribute has a From entry, the associated child may be
	        		// marked primary. setPrimaryChild compares the parent's From value with the
	        		// child's To value to decide.
	        		String primaryFromField = (String)pCompASItable.get("From");
	        		
	        		// Set the primary child if a "From" attribute is given.
	        		if(null != primaryFromField){
	        			parentBO = pBusObj.getParentBusinessObject();
	        			setPrimaryChild(pBusObj, pickListBusComp, primaryFromField, (String)pCompASItable.get("To"));
	        		}
	        	}
				else if (componentType.equals("ASSOCNOMVF")){
					SiebelBusComp asbsCmp;
					try{
						// The association component comes from the component named by LFN, which
						// was prepared above by clearToQuery and executeQuery.
						asbsCmp = addFieldBusComp.getAssocBusComp();
		        	}
		            catch(SiebelException busCompEx){
		                CWConnectorUtil.printStackTrace(busCompEx);
		                SiebelUtility.logMsg(35087, 6, busCompEx.getErrorMessage());
		                throw new SiebelChildVerbProcessingException();
		            }
	        		try{
	        			statusCode = doAssociate(pBusObj, asbsCmp);
	        		}
	        		catch(SiebelAssociationException e){
	        			SiebelUtility.logMsg(35078, 6, pBusObj.getName());
	        			throw new SiebelChildVerbProcessingException();
	        		}
	        	}
	        }
	        // Second, check to see if the verb is "Update". If so, we need to do a query first.
	        else if(verb.equals("Update")){
	          // Select Siebel component.
	          try{
	              // Update finds the child's record by its key attributes. It then copies every
	              // non-key, non-object, non-ignored attribute into the field named by that
	              // attribute's FN. As in every attribute loop of this class, the last attribute
	              // is never visited.
	              if(componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE")){
	            	  // Select Siebel component.
	            	  SearchSpec(pBusObj, pickListBusComp);
	                  pickListBusComp.firstRecord();
	                  for(attributeCount = 0; attributeCount < (pBusObj.getAttrCount() - 1); attributeCount++){
	            		// just set the components's non-key values with BO's non-key data
	            		// skip key, child-object and ignored attributes
	            		if(!pBusObj.isKeyAttr(attributeCount) && !pBusObj.isObjectType(attributeCount) && !pBusObj.isIgnore(attributeCount)){
	            			fieldName = (String)appSpecInfo.getAttributeInfo(attributeCount).getAttrASItable().get("FN");
	
	            			fieldValue = pBusObj.getStringValue(attributeCount);
	
	            			if(fieldName == null){
	                    		SiebelUtility.logMsg(35122, 6, pBusObj.getName(), Integer.toString(attributeCount) );
	                    		throw new SiebelChildVerbProcessingException();
	            			}
	
	            			pickListBusComp.setFieldValue(fieldName, fieldValue);
	            			CWConnectorUtil.generateAndTraceMsg(5, 35121, 0, fieldName, fieldValue);
	            		}
	            	  }
				    }else if(componentType.equals("ASSOCNOMVF")){
						// Same field copy for ASSOCNOMVF, done against the component named by LFN.
						SearchSpec(pBusObj, addFieldBusComp);
	                    addFieldBusComp.firstRecord();
	                    for(attributeCount = 0; attributeCount < (pBusObj.getAttrCount() - 1); attributeCount++){
	            		  // just set the components's non-key values with BO's non-key data
	            		  // skip key, child-object and ignored attributes
	            		  if(!pBusObj.isKeyAttr(attributeCount) && !pBusObj.isObjectType(attributeCount) && !pBusObj.isIgnore(attributeCount)){
	            			  fieldName = (String)appSpecInfo.getAttributeInfo(attributeCount).getAttrASItable().get("FN");
	
	            			  fieldValue = pBusObj.getStringValue(attributeCount);
	
	            			  if(fieldName == null){
	            				  SiebelUtility.logMsg(35122, 6, pBusObj.getName(), Integer.toString(attributeCount) );
	            				  throw new SiebelChildVerbProcessingException();
	            			  }
	
	            			  addFieldBusComp.setFieldValue(fieldName, fieldValue);
	            			  CWConnectorUtil.generateAndTraceMsg(5, 35121, 0, fieldName, fieldValue);
	            		  }
	            	  
	            	  }
	            	  
				    
				    }//else if for componentType.
	            
	              // For MVL, SL and ASSOCIATE with a From entry, setPrimaryChild runs before this
	              // method's own write of the component.
	              String fromField = (String)pCompASItable.get("From");
						
	              if(fromField != null && (componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE"))){
	            	  parentBO = pBusObj.getParentBusinessObject();

	            	  setPrimaryChild(pBusObj, pickListBusComp, fromField, (String)pCompASItable.get("To"));
	              }
	              
	              if(componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE")){
	            	  // A failed write is undone so the component does not keep the unsaved
	            	  // changes, and is then reported as a failure.
	            	  boolean valid = pickListBusComp.writeRecord();
					
	            	  if(!valid){
	            		  // Undo the failed write.
	            		  pickListBusComp.undoRecord();
	            		  throw new SiebelChildVerbProcessingException();
	            	  }
	              }else if(componentType.equals("ASSOCNOMVF")){
	            	  boolean valid = addFieldBusComp.writeRecord();
  
	            	  if(!valid){
	            		  // Undo the failed write.
	            		  addFieldBusComp.undoRecord();
	            		  throw new SiebelChildVerbProcessingException();
	            	  }
	              
	              }
	          }
	          catch(SiebelException se){
	        	  CWConnectorUtil.printStackTrace(se);
	        	  SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
	        	  throw new SiebelChildVerbProcessingException();
	          }
	          catch(AttributeNotFoundException anfe){
	        	  SiebelUtility.logMsg(35072, 6, pBusObj.getName(), Integer.toString(attributeCount));
	        	  throw new SiebelChildVerbProcessingException();
	          }
	          catch(WrongAttributeException wae){
	        	  SiebelUtility.logMsg(35073, 6, pBusObj.getName(), Integer.toString(attributeCount));
	        	  throw new SiebelChildVerbProcessingException();
	          }
	          catch(SiebelSearchSpecException sse){
	        	  SiebelUtility.logMsg(35092, 6);
	        	  throw new SiebelChildVerbProcessingException();
	          }
	        }// else block for verb.Update.
	        
	        // Third, check to see if the verb is "Delete".
	        else if (verb.equals("Delete")) {
	          try{
	        	  // Delete goes through doComponentDelete, which needs all key values, searches by
	        	  // them and deletes the first match. Its -7 for a missing record is not passed
	        	  // on, so a missing record still leaves 0.
	        	  if(componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE")){
					doComponentDelete(pBusObj, pickListBusComp);
	        	  }else if(componentType.equals("ASSOCNOMVF")){
	        		  doComponentDelete(pBusObj, addFieldBusComp);
	        	  }
	          }
	          catch(SiebelComponentDeleteException sde){
	        	  SiebelUtility.logMsg(35080, 6, pBusObj.getName(), Integer.toString(attributeCount));
	        	  throw new SiebelChildVerbProcessingException();
	          }
	        }// else block for verb.Delete.
		}
		else{
			// Trying to process a null business object.  This is an error.
			SiebelUtility.logMsg(35069, 6);
			throw new SiebelChildVerbProcessingException();
		}
	    
		SiebelUtility.traceMethodExit();
        return statusCode;
      }
    
    /**
     * Marks the child's record as the primary record in the Siebel application when the
     * parent's field value equals the child's field value.
     * 
     * @param pBusObj the child business object
     * @param pComp the child business component
     * @param parentField the attribute read from the parent
     * @param childField the attribute read from the child
     */
    public void setPrimaryChild(CWConnectorBusObj pBusObj, SiebelBusComp pComp, String parentField, String childField) throws SiebelChildVerbProcessingException{
    	// Get the parent element.
    	CWConnectorBusObj oParent = pBusObj.getParentBusinessObject();
    	// Both values are read before the comparison, and a null parent value never matches. For
    	// example, parentField "1-ABC" on the parent and childField "1-ABC" on the child mark the
    	// child's record by setting "SSA Primary Field" to "Y" and writing it. Different or
    	// missing values change nothing. The record is located again with the child's keys, which
    	// re-queries pComp.
    	String oParentValue = null;
    	String oChildValue = null;
    	
    	try{
    		oParentValue = oParent.getStringValue(parentField);
    		oChildValue = pBusObj.getStringValue(childField);

    		if(oParentValue != null && oParentValue.equals(oChildValue)){
    			// Find the child's record.
    			SearchSpec(pBusObj, pComp);
    						
    			boolean rc = pComp.firstRecord();
	
    			if(rc){
    				pComp.setFieldValue("SSA Primary Field", "Y");
    				pComp.writeRecord();
    			}
    		}
    	}
    	catch(AttributeNotFoundException anfe){
    		if(oParentValue == null){
    			SiebelUtility.logMsg(35072, 6, pBusObj.getName(), parentField);
    		}
    		else if(oChildValue == null){
    			SiebelUtility.logMsg(35072, 6, pBusObj.getName(), childField);
    		}
    		
    		throw new SiebelChildVerbProcessingException();
        }
        catch(WrongAttributeException wae){
        	if(oParentValue == null){
        		SiebelUtility.logMsg(35073, 6, pBusObj.getName(), parentField);
        	}
        	else if(oChildValue == null){
        		SiebelUtility.logMsg(35073, 6, pBusObj.getName(), childField);
        	}
        	
        	throw new SiebelChildVerbProcessingException();
        }
        catch(SiebelSearchSpecException sse){
        	SiebelUtility.logMsg(35092, 6);
        	throw new SiebelChildVerbProcessingException();
        }
        catch(SiebelException se){
        	SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
        	throw new SiebelChildVerbProcessingException();
        }
    }


	/*
	 * Runs the create, update, retrieve and delete operations against a Siebel
	 * business object and its child components.
	 */
	public int doCreate(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelCreateException {
		// Creates the object's records. With a CN entry, the object is one record written by
		// doComponentCreateAndCommit. Without CN, each non-ignored attribute is taken as a child
		// object and created in the component named by the child's own CN, within the same Siebel
		// business object. ON is required in both cases. Returns 1 whenever nothing is thrown.
		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		int rc = 1;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelCreateException();
		}
		Hashtable busObjInfo = aSI.getBusObjASItable();
		String busObjName = (String)busObjInfo.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelCreateException();
		}
		String busCompName = (String)busObjInfo.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelCreateException();
		}
		// The objName & busCompName != null -> flat agent
		if(busObjName != null && busCompName != null){
			// busObjName was checked above, so CN alone decides between one component and
			// per-child components.
			try{		
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelCreateException();
				}
				try{
					doComponentCreateAndCommit(connectorBusObj, busComp);
				}catch(SiebelComponentCreateAndCommitException e){
					SiebelUtility.logMsg(35077, 6, connectorBusObj.getName());
					throw new SiebelCreateException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			// Retrieve data from all Connector Business Object attributes
			try{
				// In the nested case, every attribute except ignored ones and the last is taken as
				// a child object. All children are created in the single business object named by
				// the parent's ON.
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					if(connectorBusObj.isIgnore(i)){
						continue;
					}
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException e){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelCreateException();
						}
						busObjInfo = bCInfo.getBusObjASItable();
						// Each child needs its own CN. The child's ON plays no part, because all
						// children are written in the parent's business object.
						busCompName = (String)busObjInfo.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelCreateException();
						}
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelCreateException();
						}
						try{
							doComponentCreateAndCommit(nestedConnectorBusObj, busComp2);
						}catch(SiebelComponentCreateAndCommitException e){
							SiebelUtility.logMsg(35077, 6, nestedConnectorBusObj.getName());
							throw new SiebelCreateException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelCreateException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35073, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelCreateException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		return rc;
	}
	
	/**
	 * Same flat-or-nested split as doCreate, with doComponentUpdate on each component: it reads
	 * the stored record by keys, reconciles child objects and writes the changed simple fields. In
	 * the nested case rc holds only the last child's result. -5 or -7 from doComponentUpdate reach
	 * doVerbFor as statuses.
	 */
	public int doUpdate(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelUpdateException {
		SiebelUtility.traceMethodEntrance();
		int rc = 1;
		Hashtable objElement = null;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelUpdateException();
		}
		objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelUpdateException();
		}
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		// Try to retrieve the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelUpdateException();
		}
		// The objName & busCompName != null -> flat agent
		if(busObjName != null && busCompName != null ){
			try{
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelUpdateException();
				}
				try{
					rc = doComponentUpdate(connectorBusObj, busComp);
				}catch(SiebelComponentUpdateException e){
					SiebelUtility.logMsg(35085, 6, connectorBusObj.getName());
					throw new SiebelUpdateException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			try{
				// Retrieve data from all Connector Business Object attributes
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					// Ignored attributes are skipped, so only children present in the request are
					// updated, and each child's result overwrites rc.
					if(connectorBusObj.isIgnore(i)){
						continue;
					}
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						// Retrieve the ASI element according to the name of Connector Business Object
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException e){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelUpdateException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelUpdateException();
						}
						// Try to get the right Siebel Business Component from Siebel Business Object
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelUpdateException();
						}
						try{
							rc = doComponentUpdate(nestedConnectorBusObj, busComp2);
						}catch(SiebelComponentUpdateException e){
							SiebelUtility.logMsg(35085, 6, nestedConnectorBusObj.getName());
							throw new SiebelUpdateException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelUpdateException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35073, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelUpdateException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		if(rc == -7 && rc == -5){
			rc = 1;
		}
		return rc;
	}
	
	/**
	 * Reads by key. Flat objects fill from one component record; without CN, every attribute,
	 * ignored ones included, is treated as a child read from its own component. The final mapping
	 * keeps -7 and -5 and turns every other value into 1. In the nested case only the last child's
	 * result survives: a first child at -7 followed by a second at 1 returns 1.
	 */
	public int doRetrieve(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelRetrieveException {
		SiebelUtility.traceMethodEntrance();
		int rc = 1;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelRetrieveException();
		}
		Hashtable objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelRetrieveException();
		}
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelRetrieveException();
		}
		if(busObjName != null && busCompName != null){
			try{
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelRetrieveException();
				}
				try{
					rc = doComponentRetrieve(connectorBusObj, busComp);
				}catch(SiebelComponentRetrieveException e){
					SiebelUtility.logMsg(35086, 6, connectorBusObj.getName());
					throw new SiebelRetrieveException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			// Retrieve data from all Connector Business Object attributes
			try{
				// Unlike doCreate and doUpdate, ignored attributes are not skipped here; every
				// attribute but the last is read as a child.
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						// Retrieve the ASI element according to the name of Connector Business Object
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException e){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelRetrieveException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelRetrieveException();
						}
						try{
							rc = doComponentRetrieve(nestedConnectorBusObj, busComp2);
						}catch(SiebelComponentRetrieveException e){
							SiebelUtility.logMsg(35086, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35073, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		if(rc == -7 || rc == -5){
			return rc;
		}else{
			rc = 1;
			return rc;
		}
	}

	/**
	 * Like doRetrieve, but each search uses every non-null attribute value instead of the keys.
	 * The flat case passes bFirst false, so a second match gives -5 after the object already holds
	 * the first record. In the nested case, isMultiCard stays true for the remaining attributes
	 * once it has been set. doComponentRetrieveByContent returns 0 on success, which the final
	 * mapping turns into 1.
	 */
	public int doRetrieveByContent(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelRetrieveException {
		SiebelUtility.traceMethodEntrance();
		int rc = 1;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelRetrieveException();
		}
		Hashtable objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		if(busObjName == null){
			SiebelUtility.logMsg(35082, 6, connectorBusObj.getName());
			throw new SiebelRetrieveException();
		}
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		SiebelAppSpecInfo bCInfo = null;
		boolean isMultiCard = false;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35083, 6, busObjName, siebelException.getErrorMessage());
			throw new SiebelRetrieveException();
		}
		if(busObjName != null && busCompName != null){
			try{
				// Retrieve the Siebel Business Component
				try{
					busComp = busObject.getBusComp(busCompName);
				}catch(SiebelException siebelException){
					CWConnectorUtil.printStackTrace(siebelException);
					SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
					throw new SiebelRetrieveException();
				}
				try{
					rc = doComponentRetrieveByContent(connectorBusObj, busComp, isMultiCard, connectorBusObj, 0);
				}catch(SiebelComponentRetrieveException e){
					SiebelUtility.logMsg(35087, 6, connectorBusObj.getName());
					throw new SiebelRetrieveException();
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			// Retrieve data from all Connector Business Object attributes
			try{
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					CWConnectorBusObj nestedConnectorBusObj;
					try{
						if(connectorBusObj.isMultipleCard(i)){
							// The first child object (index 0) of a multiple-cardinality attribute
							// holds the search values. doComponentRetrieveByContent then stores
							// every matching record into that attribute, starting at index 0.
							nestedConnectorBusObj = connectorBusObj.getBusObjValue(i,0);
							isMultiCard = true;
						}else{
							nestedConnectorBusObj = connectorBusObj.getBusObjValue(i);
						}
						// Retrieve the ASI element according to the name of Connector Business Object
						try{
							bCInfo = aSIRetriever.retrieve(nestedConnectorBusObj.getName());
						}catch(SiebelASIRetrieverException e){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelRetrieveException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						if(busCompName == null){
							SiebelUtility.logMsg(35084, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
						try{
							busComp2 = busObject.getBusComp(busCompName);
						}catch(SiebelException siebelException){
							CWConnectorUtil.printStackTrace(siebelException);
							SiebelUtility.logMsg(35076, 6, busCompName, siebelException.getErrorMessage());
							throw new SiebelRetrieveException();
						}
						try{
							rc = doComponentRetrieveByContent(nestedConnectorBusObj, busComp2, isMultiCard, connectorBusObj, i);
						}catch(SiebelComponentRetrieveException e){
							SiebelUtility.logMsg(35087, 6, nestedConnectorBusObj.getName());
							throw new SiebelRetrieveException();
						}
					}catch(AttributeNotFoundException notFoundException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}catch(WrongAttributeException wrongAttrException){
						SiebelUtility.logMsg(35072, 6, connectorBusObj.getName(), Integer.toString(i));
						throw new SiebelRetrieveException();
					}
				}
			}finally{
				// Release Siebel bus object
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}
		SiebelUtility.traceMethodExit();
		if(rc == -7 || rc == -5){
			return rc;
		}else{
			rc = 1;
			return rc;
		}
	}
	
	/**
	 * Deletes by key values. Flat objects delete one record from the CN component; nested ones
	 * delete each non-ignored child's record from the child's own component. Returns 0 whenever
	 * nothing is thrown, including when doComponentDelete found no record and answered -7.
	 */
	public int doDelete(CWConnectorBusObj connectorBusObj, SiebelDataBean siebelDataBean) throws SiebelDeleteException {
		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo aSI = null;
		try{
			aSI = aSIRetriever.retrieve(connectorBusObj.getName());
		}catch(SiebelASIRetrieverException exception){
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelDeleteException();
		}
		Hashtable objElement = aSI.getBusObjASItable();
		String busObjName = (String)objElement.get("ON");
		String busCompName = (String)objElement.get("CN");
		SiebelBusComp busComp = null;
		SiebelBusComp busComp2 = null;
		SiebelBusObject busObject = null;
		int rc = 1;
		// Try to get the Siebel Business Object from the SiebelDataBean
		try{
			busObject = siebelDataBean.getBusObject(busObjName);
		}catch(SiebelException siebelException){
			CWConnectorUtil.printStackTrace(siebelException);
			SiebelUtility.logMsg(35087, 6, siebelException.getErrorMessage());
			throw new SiebelDeleteException();
		}
		if(busObjName != null && busCompName != null){
			try{
				busComp = busObject.getBusComp(busCompName);
				try{
					rc = doComponentDelete(connectorBusObj, busComp);
				}catch(SiebelComponentDeleteException e){
					throw new SiebelDeleteException();
				}
			}catch(SiebelException siebelException){
				CWConnectorUtil.printStackTrace(siebelException);
				SiebelUtility.logMsg(35087, 6, siebelException.getErrorMessage());
				throw new SiebelDeleteException();
			}finally{
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}
		}else{
			// nestedness
			try{
				// Ignored attributes are skipped, and each child's record is found by that child's
				// own keys in its own component.
				for(int i=0; i<connectorBusObj.getAttrCount()-1; i++){
					if(connectorBusObj.isIgnore(i)){
						continue;
					}
					// Retrieve data from all Connector Business Object attributes	
					try{
						// Retrieve the ASI element according to the name of Connector Business Object
						SiebelAppSpecInfo bCInfo = null;
						try{
							bCInfo = aSIRetriever.retrieve(connectorBusObj.getBusObjValue(i).getName());	
						}catch(SiebelASIRetrieverException e){
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelDeleteException();
						}
						// Retrieve the Bus Component Name from the ASI element
						objElement = bCInfo.getBusObjASItable();
						busCompName = (String)objElement.get("CN");
						busComp2 = busObject.getBusComp(busCompName);
						try{
							rc = doComponentDelete(connectorBusObj.getBusObjValue(i), busComp2);
						}catch(AttributeNotFoundException notFoundException){
							throw new SiebelDeleteException();
						}catch(WrongAttributeException wrongAttrException){
							throw new SiebelDeleteException();
						}catch(SiebelComponentDeleteException e){
							throw new SiebelDeleteException();
						}
					}catch(AttributeNotFoundException notFoundException){
						throw new SiebelDeleteException();
					}catch(WrongAttributeException wrongAttrException){
						throw new SiebelDeleteException();
					}
				}
			}catch(SiebelException siebelException){
				CWConnectorUtil.printStackTrace(siebelException);
				SiebelUtility.logMsg(35087, 6, siebelException.getErrorMessage());
				throw new SiebelDeleteException();
			}finally{
				siebelVersion = beanPool.getSiebelVersion();
				if(siebelVersion==7){
					busObject.release();
				}
			}			
		}
		SiebelUtility.traceMethodExit();
		return 0;
	}


    /**
     * Checks if the specified business component exists in the business object represented by the data bean passed in
     * i.e. depending upon the level of access defined in application specific information this method either calls 
     * doComponentExists to check if the top level business component object exists or calls it on all of the key child 
     * business objects one by one
     * 
     * @param	busObj		CWConnectorBusObj for the business object to be checked
     * @param	sdb			SiebelDataBean used to get the Siebel business object
     * @return	int
     * 			0			Always
     * @exception SiebelExistsException
     */
    public int doExists(CWConnectorBusObj busObj, SiebelDataBean sdb) throws SiebelExistsException
    {
        // doComponentExists throws when the key search finds no record, so this method either
        // returns 0 or throws. In the nested case, only attributes that are keys and not ignored
        // are checked, each as a child object with its own CN.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 0;
        SiebelBusObject sbo = null;
        SiebelBusComp bc = null;
        SiebelAppSpecInfo appItem = null; 
        SiebelASIRetriever asiRetr = new SiebelASIRetriever();
        String busObjectName = "N/A";
        String busCompName = null;
        
        //Retrieve the ASI
        try {
            appItem = asiRetr.retrieve(busObj.getName());   
        } catch (SiebelASIRetrieverException e){
			SiebelUtility.logMsg(35119, 6);
            throw new SiebelExistsException();
        }
        Hashtable busObjAsiTable = appItem.getBusObjASItable();
        
        busObjectName = (String)busObjAsiTable.get("ON");
        if(busObjectName == null) {
            SiebelUtility.logMsg(35082, 6, busObj.getName());
            throw new SiebelExistsException();
        }
        busCompName = (String)busObjAsiTable.get("CN");
        
        //Get SiebelBusObject
        try {
            sbo = sdb.getBusObject(busObjectName);
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35083, 6, busObjectName, e.getErrorMessage());
            throw new SiebelExistsException();
        }
        try {
            
            if(busObjectName != null && busCompName!=null) {
                
                //Get SiebelBusComp
                try {
                    bc = sbo.getBusComp(busCompName);
                } catch (SiebelException e) {
                    CWConnectorUtil.printStackTrace(e);
        			SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                    throw new SiebelExistsException();
                }
                
	            doComponentExists(busObj, bc);
                
            }else{
                //Look for keys in child business object
                //call doComponentExists for each key child business object.
                for(int i=0; i < busObj.getAttrCount()-1; i++){
	                // Attributes that are not keys, or are ignored, play no part in the existence
	                // test.
	                try{
                        if (busObj.isKeyAttr(i) && !busObj.isIgnore(i)) {
                            CWConnectorBusObj childBO = null;
                            childBO = busObj.getBusObjValue(i);
                            appItem = null;
                            try {
                                appItem = asiRetr.retrieve(childBO.getName());   
                            } catch (SiebelASIRetrieverException e){
                    			SiebelUtility.logMsg(35119, 6);
                                throw new SiebelExistsException();
                            }
                            busObjAsiTable = appItem.getBusObjASItable();
                            busCompName = (String)busObjAsiTable.get("CN");
                            if(busCompName == null) {
                                SiebelUtility.logMsg(35084, 6, childBO.getName());
                                throw new SiebelExistsException();   
                            }
                            try {
                                bc = sbo.getBusComp(busCompName);
                            } catch (SiebelException e) {
                                CWConnectorUtil.printStackTrace(e);
					            SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                                throw new SiebelExistsException();
                            }
                            doComponentExists(childBO, bc);
                        }
                    }catch (AttributeNotFoundException e) {
                    	SiebelUtility.logMsg(35072, 6, busObj.getName(),Integer.toString(i));
                        throw new SiebelExistsException();
                    } catch (WrongAttributeException e) {
                    	SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(i));
                        throw new SiebelExistsException();
                    }
                }
            }
        }finally{
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                sbo.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;
    }   //end of doExists

    /**
     * Performs delta update of the business object represented by the data bean passed in
     * i.e. depending upon the level of access defined in application specific information this method either calls 
     * doComponentDeltaUpdate to update the top level business component object or calls it on all of the child 
     * business objects one by one
     * 
     * @param	busObj	CWConnectorBusObj for the business object to be delta updated
     * @param	sdb			SiebelDataBean used to get the Siebel business object
     * @return	int
     * 			1			Always
     * @exception SiebelDeltaUpdateException
     */
    public int doDeltaUpdate(CWConnectorBusObj busObj, SiebelDataBean sdb) throws SiebelDeltaUpdateException
    {
        // Unlike doUpdate, the object's own child verbs decide what happens to each child, with no
        // comparison against stored data; doComponentDeltaUpdate applies them and then the
        // parent's simple fields.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 1;
        SiebelBusObject sbo = null;
        SiebelBusComp bc = null;
        SiebelAppSpecInfo appItem = null; 
        SiebelASIRetriever asiRetr = new SiebelASIRetriever();
        String busObjectName = "N/A";
        String busCompName = null;
        
        //Retrieve the ASI
        try {
            appItem = asiRetr.retrieve(busObj.getName());   
        } catch (SiebelASIRetrieverException e){
			SiebelUtility.logMsg(35119, 6);
            throw new SiebelDeltaUpdateException();
        }
        Hashtable busObjAsiTable = appItem.getBusObjASItable();
        
        busObjectName = (String)busObjAsiTable.get("ON");
        if(busObjectName == null) {
            SiebelUtility.logMsg(35082, 6, busObj.getName());
            throw new SiebelDeltaUpdateException();
        }
        busCompName = (String)busObjAsiTable.get("CN");
        
        //Get SiebelBusObject
        try {
            sbo = sdb.getBusObject(busObjectName);
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35083, 6, busObjectName, e.getErrorMessage());
            throw new SiebelDeltaUpdateException();
        }
        
        try {
            if(busObjectName != null && busCompName!=null) {
                
                //Get SiebelBusComp
                try {
                    bc = sbo.getBusComp(busCompName);
                } catch (SiebelException e) {
                    CWConnectorUtil.printStackTrace(e);
        			SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                    throw new SiebelDeltaUpdateException();
                }
                
                try {
                    doComponentDeltaUpdate(busObj, bc);   
                } catch (SiebelComponentDeltaUpdateException e) {
	                SiebelUtility.logMsg(35077, 6, busObj.getName());
                    throw new SiebelDeltaUpdateException();
                }
            }else{
                //Still searching business components for given business object ....
                for(int i=0; i < busObj.getAttrCount()-1; i++){
	                // Every non-ignored attribute but the last is delta-updated as a child, in the
	                // component named by its own CN.
	                if (!busObj.isIgnore(i)) {
                        try{
                            CWConnectorBusObj childBO = busObj.getBusObjValue(i);
                            appItem = null;
                            try {
                                appItem = asiRetr.retrieve(childBO.getName());   
                            } catch (SiebelASIRetrieverException e){
                    			SiebelUtility.logMsg(35119, 6);
                                throw new SiebelDeltaUpdateException();
                            }
                            busObjAsiTable = appItem.getBusObjASItable();
                            busCompName = (String)busObjAsiTable.get("CN");
                            if(busCompName == null) {
                                SiebelUtility.logMsg(35084, 6, childBO.getName());
                                throw new SiebelDeltaUpdateException();   
                            }
                            try {
                                bc = sbo.getBusComp(busCompName);
                            } catch (SiebelException e) {
                                CWConnectorUtil.printStackTrace(e);
					            SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                                throw new SiebelDeltaUpdateException();
                            }
                            try {
                                doComponentDeltaUpdate(childBO, bc);   
                            } catch (SiebelComponentDeltaUpdateException e) {
                				SiebelUtility.logMsg(35077, 6, childBO.getName());
                                throw new SiebelDeltaUpdateException();
                            }
                        }catch (AttributeNotFoundException e) {
                            SiebelUtility.logMsg(35072, 6, busObj.getName(),Integer.toString(i));
                            throw new SiebelDeltaUpdateException();
                        } catch (WrongAttributeException e) {
                            SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(i));
                            throw new SiebelDeltaUpdateException();
                        }
                    }	//end if
	            }	//end for
            }
        }finally{
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                sbo.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;    
    }

    /**
     * Performs create operation on a business object's record 
     * @param   busObj   CWConnectorBusObj the business object we are processing 
     * @param	bc			SiebelBusComp represents the starting business component
     * @return      int the result of setSimpleAndObjectTypeAttrVal 
     */
    public int doComponentCreate(CWConnectorBusObj busObj, SiebelBusComp bc) throws SiebelComponentCreateException
    {
        // Opens a new record, fills it through setSimpleAndObjectTypeAttrVal (simple fields, pick
        // lists and child objects), and reads key and foreign key values back into the object with
        // GetAttrVal. It does not write: the caller must call writeRecord on bc, or undoRecord to
        // drop the row.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 0;
        
        try {
            bc.newRecord(false);
            try{
                rReturn = setSimpleAndObjectTypeAttrVal(busObj,bc);
                // -1 is passed up from doVerbForChild for a multiple-cardinality child. The record
                // is undone and -1 returned without throwing.
                if(rReturn==-1)
                {
                    bc.undoRecord();
                    return rReturn;
                }
            }catch(SiebelSetAttrException e){
                SiebelUtility.logMsg(35088, 6);
                bc.undoRecord();
                throw new SiebelComponentCreateException();
            }
            try{
                // Passing true reads back only key and foreign key attributes, so values the
                // caller set on other attributes stay as they are.
                GetAttrVal(busObj, bc, true);   
            }catch (SiebelGetAttrException e) {
				SiebelUtility.logMsg(35089, 6);
                bc.undoRecord();
                throw new SiebelComponentCreateException();
            }   

            
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
            throw new SiebelComponentCreateException();
        }
        SiebelUtility.traceMethodExit();
        return rReturn;
    }   //end of doComponentCreate

    /**
     * Performs create and commit operation on a business object's record 
     * @param   busObj   CWConnectorBusObj the business object we are processing 
     * @param	bc			SiebelBusComp represents the starting business component
     * @return      int the result of doComponentCreate 
     */
    public int doComponentCreateAndCommit(CWConnectorBusObj busObj, SiebelBusComp bc) throws SiebelComponentCreateAndCommitException
    {
        // Creates the record and saves it with writeRecord. Only after the parent record is saved
        // does it process the NOMVL child queued during the fill, creating that child on its
        // multi-value group component with a recursive call. Returns doComponentCreate's result,
        // and releases bc on Siebel 7.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 0;
        
        try {
            try {
                rReturn = doComponentCreate(busObj, bc);
            } catch (SiebelComponentCreateException e) {
				SiebelUtility.logMsg(35077, 6, busObj.getName());
                throw new SiebelComponentCreateAndCommitException();
            }
            
            // commit
            if(!bc.writeRecord()) {
                // writeRecord returning false means the save did not happen. The new row is undone
                // before failing, so bc is not left holding it.
                bc.undoRecord();
                throw new SiebelComponentCreateAndCommitException();
            }
            
            //process the vector
            int noMVLvectSize = 0;
            int x = 0;
            CWConnectorBusObj childBusObj = null;
            String childVerb = null;
            SiebelBusComp mvgBusComp = null;
            if(noMVLvector!=null){
                noMVLvectSize = noMVLvector.size();
            }
            // Each triple is read in the order object, verb, component, and the loop needs three
            // entries left. With size 3 it runs once (x goes from 0 to 3); a trailing partial
            // triple would not be read. The child is always created, whatever verb was queued with
            // it.
            if(noMVLvectSize!=0){ 
                CWConnectorUtil.generateAndTraceMsg(4, 35013, 0);
                // take the entries so the nested calls start without them
                Vector pending = noMVLvector;
                noMVLvector = null;
                //unwind the vector and process it
                for(x=0; x + 2 < noMVLvectSize; ){
                    childBusObj = (CWConnectorBusObj)pending.get(x++);
                    childVerb = (String)pending.get(x++);
                    mvgBusComp = (SiebelBusComp) pending.get(x++);
                    // we need to process it, this is the MVL object
                    doComponentCreateAndCommit(childBusObj,mvgBusComp);
                }					
            }
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
            throw new SiebelComponentCreateAndCommitException();
        }finally{
            // The finally also runs in each recursive call, each of which releases its own
            // multi-value group component on Siebel 7.
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                bc.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;    
    } //end of doComponentCreateAndCommit

    /**
     * Performs retrieve operation of the given business component . 
     * @param busObj   CWConnectorBusObj the business object we are processing 
     * @param bc		SiebelBusComp represents the starting business component
     * 					of the business object's hierarchy
     * @return      int
     * 	1		Retrieve was successful
     * 	-5 		Too Many Records
     * 	-7 		No data for the  business object
     */
    public int doComponentRetrieve(CWConnectorBusObj busObj, SiebelBusComp bc) throws SiebelComponentRetrieveException
    {
        // Reads the record matching the object's keys into the object. prune clears old children,
        // all keys must be present, SearchSpec queries by them, GetAttrVal fills the simple
        // attributes and doChildComponentRetrieve the child objects.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 1;
        
        try  {
        
            try {
        		
				// Clean up the business object before retrieving into it
				prune(busObj);
				
            } catch (SiebelPruneException e) {
                SiebelUtility.logMsg(35091, 6, busObj.getName());           
                throw new SiebelComponentRetrieveException();
            }
            
            
            
            // need to check on the key fields
            if (busObj.hasAllPrimaryKeys() == false) {
                // Every key must have a value, so the search built by SetSearchSpec covers all of
                // them.
                SiebelUtility.logMsg(35115, 6, busObj.getName());	
                throw new SiebelComponentRetrieveException();
            }
                       
            try {
                SearchSpec(busObj,bc);
            } catch (SiebelSearchSpecException e) {
            	SiebelUtility.logMsg(35092, 6);
                throw new SiebelComponentRetrieveException();
            }
            // No matching record is not an exception: -7 is returned and the object keeps only its
            // pruned request values.
            if(!bc.firstRecord())
            {
                SiebelUtility.logMsg(35090, 6, busObj.getName());  
                return -7;
            }
            
            // Get the simple and object type attributes before the child components
            try {
                // Simple attributes are read before child objects because doChildComponentRetrieve
                // reads linking values, such as From attributes, from busObj.
                GetAttrVal(busObj, bc, false);  
            } catch (SiebelGetAttrException e) {
                SiebelUtility.logMsg(35089, 6);
                throw new SiebelComponentRetrieveException();
            }   
            
            doChildComponentRetrieve(busObj, bc);
                    
            // Checked after the first record has been read, so on -5 the object still carries the
            // first record's values; the caller decides what that means.
            if(bc.nextRecord())
            {
                SiebelUtility.logMsg(35112, 4, busObj.getName());
                return -5;
            }
            
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
            throw new SiebelComponentRetrieveException();
        } catch (AttributeNotFoundException e) {
            SiebelUtility.logMsg(35096, 6, busObj.getName());
            throw new SiebelComponentRetrieveException();
        } catch (WrongAttributeException e) {
            SiebelUtility.logMsg(35095, 6, busObj.getName());
            throw new SiebelComponentRetrieveException();
        }finally{
            // The component the caller passed in is released here, on Siebel 7 only.
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                bc.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;
    } //end of doComponentRetrieve

	
	
	/**
	 * Fills the child object attributes of busObj from Siebel, starting from parentComp positioned
	 * on busObj's record. For each object attribute, the type from its info picks the component:
	 * MVL and ASSOCIATE use the multi-value group of the LFN field, ASSOCNOMVF the component named
	 * by LFN, and multiple-cardinality SL the component named by the child's CN. Each found record
	 * becomes a new child object, filled by GetAttrVal and recursively by this method. Returns 0
	 * or throws.
	 */
	public int doChildComponentRetrieve(CWConnectorBusObj busObj, SiebelBusComp parentComp) throws SiebelComponentRetrieveException {
  	
		SiebelUtility.traceMethodEntrance();
		
		//--------------------
		// Declare variables
		//--------------------
		CWConnectorBusObj childBusObj = null;
		SiebelBusComp childComp = null,
						mvgComp = null;
		Hashtable attrASIs = null;
		String attrType = null,
			   verbAppText = null,
			   fromFieldVal = null,
			   fromField = null,
			   toField = null;
			   
		SiebelBusObject childBusObj2 = null;
			   
		SiebelAppSpecInfo ASI = null;
		
		SiebelASIRetriever asiRet = null;
		
		// -1 means no limit on the number of records
		int maxRecord = -1,
			index = 0;
		
		int i = -1;

		//----------------------------------------------------------------
		// If verb application text contains max value, get the maxRecord
		//----------------------------------------------------------------
		verbAppText = busObj.getVerbAppText("Retrieve");

		// Verb application text of the form "max=N" limits how many records each
		// multiple-cardinality child attribute receives; for example "max=3" stores indexes 0, 1
		// and 2 and then stops. Any other text, or none, leaves -1, which the index never reaches.
		// A non-numeric N throws NumberFormatException out of the method.
		if(verbAppText != null && verbAppText.startsWith("max=")) {
			maxRecord = Integer.parseInt(verbAppText.substring(4));
		}
	
		
		asiRet = new SiebelASIRetriever();	
				
		// get the ASI of the business object
		try {
			
			ASI = asiRet.retrieve(busObj.getName());
			
		}catch (SiebelASIRetrieverException e) {
			SiebelUtility.logMsg(35119, 6);			 
			throw new SiebelComponentRetrieveException();						 
		}
		
		try {
			
			// loop thru child component Business Objects
			for(i=0; i<busObj.getAttrCount()-1; i++) {

		    	// if child Object, use SiebelBusComp to query record related
		    	if(busObj.isObjectType(i)) {
		        	        		
					attrASIs = ASI.getAttributeInfo(i).getAttrASItable();
					attrType = getComponentType(attrASIs);
					
    				// if single cardinality
    				if(!busObj.isMultipleCard(i)) {				
	    				  
						// get business component based on attribute type	
						if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {
							childComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN")); 		  					    			
						}
	    		 				
	    		
						if(attrType.equals("ASSOCNOMVF")) {
							childBusObj2 = parentComp.busObject();
		    				childComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
		    		
		    				childComp.clearToQuery();
		    				// The component is reset and queried without specs; the key search
		    				// further down then replaces that query.
		    				childComp.executeQuery(true);	    				    							    						    		
						} // end if	    		 				

							// if there is foreign key populate
							childBusObj = null;
							// Single cardinality needs a From entry: the parent's From value is
							// copied into a fresh child's To attribute and drives the search.
							// Without From, or with the parent value ignored or blank, the
							// attribute is left unset.
							if (attrASIs.get("From") != null){
								fromField = (String)attrASIs.get("From");
								
								if(busObj.isIgnore(fromField)) 
									continue;
								
								if (busObj.isBlank(fromField))
									continue;
								
								fromFieldVal = busObj.getStringValue(fromField);
								toField = (String)attrASIs.get("To");
								// if TO field is not specified
								// log the error and fail
								if (toField == null){
								   	SiebelUtility.logMsg(35103, 6, busObj.getTypeName(i));
								   	throw new SiebelComponentRetrieveException();									   				
								}
								else {
									childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
									childBusObj.setStringValue(toField,fromFieldVal);									
								}
							} // end if
							
    				        // if the child is picklist
    				        if (childBusObj != null)
	    					if(attrType.equals("PICK")) {
	    			
	    					  //------------------------
							  // Get Picklist values   
	    					  //------------------------
								try {
									// For PICK, the seeded child is completed from the pick list
									// record and stored, whether or not a pick list record was
									// found.
									doPickListComponent(parentComp, childBusObj, "Retrieve", attrASIs);
									busObj.setBusObjValue(i, childBusObj);										
								}
								catch (SiebelPickListCreateException e) {
									SiebelUtility.logMsg(35075,								
												 6,
												 childBusObj.getName(),
												 "Retrieve");
									throw new SiebelComponentRetrieveException();										 
								}																											
		    				}
		    		    	else {							
																				
		    				  try {
		    					// SetSearchSpec searches with the child's key attributes, so the
		    					// To value narrows the search only when To is one of them. A match
		    					// is read into a new child object, which replaces the seed.
		    					SearchSpec(childBusObj, childComp, true);
								} catch (SiebelSearchSpecException e) {
									SiebelUtility.logMsg(35092, 6); 												 			    	
									throw new SiebelComponentRetrieveException();
								}										
		    					
								// if record is found, negotiate attributes							
		    					if (childComp.firstRecord()) {							
									childBusObj= CWConnectorUtil.createBusObj(busObj.getTypeName(i));																															
									
									GetAttrVal(childBusObj, childComp, false);

									doChildComponentRetrieve(childBusObj, childComp);
							
									busObj.setBusObjValue(i, childBusObj);
		    					}//end if

    		    	} // end else
    			}// end if	

    			else if (busObj.isMultipleCard(i)) {				

    				// get business component based on attribute type	
    				if (attrType.equals("SL")){
    					
    					try {
   							// For SL with multiple cardinality, SF names the parent attribute
   							// whose FN field is read from the parent's current record, and DF the
   							// child attribute that receives that value. The children are then all
   							// records of the child's CN component that match the seed's non-null
   							// values. For example, a parent field value 7 copied into DF selects
   							// every record whose DF field is 7.
   							String sf = (String)attrASIs.get("SF");
   							
	    					// get destination field
	    					String df = (String)attrASIs.get("DF");
	    					
	    					// get the source field value from the parent
	    					Hashtable attrASI = busObj.getAttrASIHashtable(sf, ";");
							String field = (String)attrASI.get("FN");
	    					String fieldVal = parentComp.getFieldValue(field);	    					
	    					
							// get the component named in the child's ASI
							childBusObj2 = parentComp.busObject();
							childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							childBusObj.setStringValue(df, fieldVal);
							
							
							SiebelAppSpecInfo asi = asiRet.retrieve(childBusObj.getName());
					
							Hashtable busAsiHash = asi.getBusObjASItable();
							mvgComp = childBusObj2.getBusComp((String)busAsiHash.get("CN"));
							
							// Unlike the MVL and ASSOCNOMVF branches below, this query keeps the
							// seed's values as search specs, and passes true on to executeQuery.
							SearchSpecForRBC(childBusObj, mvgComp, true);
		
    				    }catch(SiebelException e) {
    				    	CWConnectorUtil.printStackTrace(e);
    				    	SiebelUtility.logMsg(35087,
    						 		             6,
    						 		             e.getErrorMessage());	   					
						    throw new SiebelComponentRetrieveException();
    				    }
						catch (SiebelASIRetrieverException e) {
							SiebelUtility.logMsg(35119, 6);	
							throw new SiebelComponentRetrieveException();
						}
    					catch(WrongASIFormatException e) {
    						SiebelUtility.logMsg(35081,
    											 6,
   												 childBusObj.getName()); 
						    throw new SiebelComponentRetrieveException();
    					}    					
   		                catch (SiebelSearchSpecException e) {
   		        			SiebelUtility.logMsg(35092, 6); 												 			    	
   		        			throw new SiebelComponentRetrieveException();
   		        		}    			    						 
    				}// end if for SL
    				
					
					// MVL and ASSOCIATE children are all records of the multi-value group. Fields
					// are activated first so the query returns their values.
					if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {
						mvgComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN"));
											
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							
						try {
							ActivateFields(childBusObj, mvgComp);					
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();										 	    						
						}						
						mvgComp.clearToQuery();					  				   		    		  				    	
						mvgComp.executeQuery(true);
											 					 					
					}
			 					
					if(attrType.equals("ASSOCNOMVF")) {
						childBusObj2 = parentComp.busObject();
		    			mvgComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
						
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							
						
						try {													
							ActivateFields(childBusObj, mvgComp);
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();							 	    						
						}													
						mvgComp.clearToQuery();					  					    	
						mvgComp.executeQuery(true);
											 					 					
					} // end if
					
    				index = 0;
    				
    				// firstRecord must come before nextRecord; when there is no record, the
    				// attribute is skipped.
    				boolean foundFirst = mvgComp.firstRecord();

    				if (foundFirst){									
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
												
    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieve(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index++);
    				}// end if
    				else if (!foundFirst){
    					continue;
    				}
    					 					  				
    				// Records after the first are stored at index 1, 2 and so on. The break
    				// compares the index just used with maxRecord - 1, so with "max=3" the third
    				// record (index 2) is the last one stored.
    				while(mvgComp.nextRecord() == true) {

    					childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							

    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieve(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index);
						
    					if(index == maxRecord - 1)
    						break;
    					index++;
    				}// end while
        	     } // end else if
				} // end isObjectType
    			
			} // end for
		 	
		} catch(SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
		 		             6,
		 		             e.getErrorMessage());	   					
		    throw new SiebelComponentRetrieveException();
		}
		catch(AttributeNotFoundException e) {
			SiebelUtility.logMsg(35072,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		}		
		catch(WrongAttributeException e) {
			SiebelUtility.logMsg(35073,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();												
		}				
		catch(AttributeNullValueException e) {
			SiebelUtility.logMsg(35099,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();
		}	    				    		
		catch (SiebelGetAttrException e){
			SiebelUtility.logMsg(35089, 6);
			
			throw new SiebelComponentRetrieveException();			
		}
		catch (SpecNameNotFoundException e){
			SiebelUtility.logMsg(35061,
							 	6, busObj.getName());
			
			throw new SiebelComponentRetrieveException();	
		}
		catch(AttributeValueException e) {
			SiebelUtility.logMsg(35098,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		} 		
		
		SiebelUtility.traceMethodExit();
        return 0;	
        	
	}


	/**
	 * Same walk as doChildComponentRetrieve, recursing into itself, with two differences.
	 * Single-cardinality searches use every non-null value of the seeded child (SearchSpecForRBC,
	 * executeQuery(false)) instead of its keys, and a blank From value is not skipped.
	 * Multiple-cardinality SL searches likewise use the two-argument SearchSpecForRBC. Returns 0
	 * or throws.
	 */
	public int doChildComponentRetrieveByContent(CWConnectorBusObj busObj, SiebelBusComp parentComp) throws SiebelComponentRetrieveException {
  	
		SiebelUtility.traceMethodEntrance();
		
		//--------------------
		// Declare variables
		//--------------------
		CWConnectorBusObj childBusObj = null;
		SiebelBusComp childComp = null,
						mvgComp = null;
		Hashtable attrASIs = null;
		String attrType = null,
			   verbAppText = null,
			   fromField = null,
			   toField = null,
			   fromFieldVal = null;
			   

		SiebelBusObject childBusObj2 = null;
			   
		SiebelAppSpecInfo ASI = null;
		
		SiebelASIRetriever asiRet = null;
		
		
		// -1 means no limit on the number of records
		int maxRecord = -1,
			index = 0;
		
		int i = -1;

		//----------------------------------------------------------------
		// If verb application text contains max value, get the maxRecord
		//----------------------------------------------------------------
		verbAppText = busObj.getVerbAppText("Retrieve");

		// Same "max=N" rule as in doChildComponentRetrieve.
		if(verbAppText != null && verbAppText.startsWith("max=")) {
			maxRecord = Integer.parseInt(verbAppText.substring(4));
		}
	
		asiRet = new SiebelASIRetriever();	
				
		// get the ASI of the business object
		try {
			
			ASI = asiRet.retrieve(busObj.getName());

		}catch (SiebelASIRetrieverException e) {
			SiebelUtility.logMsg(35119, 6);			 
			throw new SiebelComponentRetrieveException();						 
		}
		
		try {
		
			// loop thru child component Business Objects
			for(i=0; i<busObj.getAttrCount()-1; i++) {

		    	// if child Object, use SiebelBusComp to query record related
		    	if(busObj.isObjectType(i)) {
		        	        		
					attrASIs = ASI.getAttributeInfo(i).getAttrASItable();
					attrType = getComponentType(attrASIs);
					
    				// if single cardinality
    				if(!busObj.isMultipleCard(i)) {				
	    				  
						// get business component based on attribute type	
						if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {
							childComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN")); 		  					    			
						}
	    		 				
	    		
						if(attrType.equals("ASSOCNOMVF")) {
							childBusObj2 = parentComp.busObject();
		    				childComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
		    		
		    				childComp.clearToQuery();
		    				childComp.executeQuery(true);	    				    							    						    		
						} // end if	    		 				

							// if there is foreign key populate
							childBusObj = null;
							if (attrASIs.get("From") != null){
								fromField = (String)attrASIs.get("From");
								
								if(busObj.isIgnore(fromField)) 
									continue;
																
								// Blank values are not skipped in this variant, so the child is
								// seeded with whatever the parent's From attribute holds.
								fromFieldVal = busObj.getStringValue(fromField);
								toField = (String)attrASIs.get("To");
								// if TO field is not specified
								// log the error and fail
								if (toField == null){
								   	SiebelUtility.logMsg(35103, 6, busObj.getTypeName(i));
								   	throw new SiebelComponentRetrieveException();									   				
								}
								else {
									childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
									childBusObj.setStringValue(toField,fromFieldVal);									
								}
							} // end if
							
    				        // if the child is picklist
    				        if (childBusObj != null)
    	    					if(attrType.equals("PICK")) {
	    			
	    					  //------------------------
							  // Get Picklist values   
	    					  //------------------------
								try {
									doPickListComponent(parentComp, childBusObj, "Retrieve", attrASIs);
									busObj.setBusObjValue(i, childBusObj);										
								}
								catch (SiebelPickListCreateException e) {
									SiebelUtility.logMsg(35075,								
												 6,
												 childBusObj.getName(),
												 "Retrieve");
									throw new SiebelComponentRetrieveException();										 
								}																											
		    				}
		    		    	else {							
																				
		    				  try {
		    					SearchSpecForRBC(childBusObj, childComp);
								} catch (SiebelSearchSpecException e) {
									SiebelUtility.logMsg(35092, 6); 												 			    	
									throw new SiebelComponentRetrieveException();
								}										
		    					
								// if record is found, negotiate attributes							
		    					if (childComp.firstRecord()) {							
									childBusObj= CWConnectorUtil.createBusObj(busObj.getTypeName(i));																															
									
									GetAttrVal(childBusObj, childComp, false);

									doChildComponentRetrieveByContent(childBusObj, childComp);
							
									busObj.setBusObjValue(i, childBusObj);
		    					}//end if

    		    	} // end else
    			}// end if	

    			else if (busObj.isMultipleCard(i)) {				

    				// get business component based on attribute type	
    				if (attrType.equals("SL")){
    					
    					try {
   							String sf = (String)attrASIs.get("SF");
   							
	    					// get destination field
	    					String df = (String)attrASIs.get("DF");
	    					
	    					// get the source field value from the parent
	    					Hashtable attrASI = busObj.getAttrASIHashtable(sf, ";");
							String field = (String)attrASI.get("FN");
	    					String fieldVal = parentComp.getFieldValue(field);	    					
	    					
							// get the component named in the child's ASI
							childBusObj2 = parentComp.busObject();
							childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							childBusObj.setStringValue(df, fieldVal);
							
							
							SiebelAppSpecInfo asi = asiRet.retrieve(childBusObj.getName());
					
							Hashtable busAsiHash = asi.getBusObjASItable();
							mvgComp = childBusObj2.getBusComp((String)busAsiHash.get("CN"));
							
							SearchSpecForRBC(childBusObj, mvgComp);
		
    				    }catch(SiebelException e) {
    				    	CWConnectorUtil.printStackTrace(e);
    				    	SiebelUtility.logMsg(35087,
    						 		             6,
    						 		             e.getErrorMessage());	   					
						    throw new SiebelComponentRetrieveException();
    				    }
    					catch(WrongASIFormatException e) {
    						SiebelUtility.logMsg(35081,
    											 6,
   												 childBusObj.getName()); 
						    throw new SiebelComponentRetrieveException();
    					}    

    					catch (SiebelASIRetrieverException e) {
    						SiebelUtility.logMsg(35119, 6);	
						 	throw new SiebelComponentRetrieveException();
    					}
   		                catch (SiebelSearchSpecException e) {
   		        			SiebelUtility.logMsg(35092, 6); 												 			    	
   		        			throw new SiebelComponentRetrieveException();
   		        		}    			    						 
    				}// end if for SL
    				
					if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {													
						mvgComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN"));
											
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							
						try {
							ActivateFields(childBusObj, mvgComp);					
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();										 	    						
						}						
						mvgComp.clearToQuery();					  				   		    		  				    	
						mvgComp.executeQuery(true);
											 					 					
					}
			 					
					if(attrType.equals("ASSOCNOMVF")) {													
						childBusObj2 = parentComp.busObject();
		    			mvgComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
						
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							
						
						try {													
							ActivateFields(childBusObj, mvgComp);
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();							 	    						
						}													
						mvgComp.clearToQuery();					  					    	
						mvgComp.executeQuery(true);
											 					 					
					} // end if
					
					// retrieve query of data
    				index = 0;
    				
    				if (mvgComp.firstRecord()) {									
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
												
    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieveByContent(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index++);
    				}


    				while(mvgComp.nextRecord() == true) {

    					childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							

    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieveByContent(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index);
						
    					if(index == maxRecord - 1)
    						break;
    					index++;
    				}// end while
        	     } // end else if
				} // end isObjectType
    			
			} // end for
	 	
		} catch(SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
		 		             6,
		 		             e.getErrorMessage());	   					
		    throw new SiebelComponentRetrieveException();
		}
		catch(AttributeNotFoundException e) {
			SiebelUtility.logMsg(35072,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		}		
		catch(WrongAttributeException e) {
			SiebelUtility.logMsg(35073,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();												
		}				
		catch(AttributeNullValueException e) {
			SiebelUtility.logMsg(35099,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();
		}	    				    		
		catch (SiebelGetAttrException e){
			SiebelUtility.logMsg(35089, 6);
			
			throw new SiebelComponentRetrieveException();			
		}
		catch (SpecNameNotFoundException e){
			SiebelUtility.logMsg(35061,
							 	6, busObj.getName());
			
			throw new SiebelComponentRetrieveException();	
		}
		catch(AttributeValueException e) {
			SiebelUtility.logMsg(35098,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		} 		
		
        SiebelUtility.traceMethodExit();
		return 0;	
        	
	}


	/**
	 * Searches busComp with every non-null value of busObj and reads the first match into busObj,
	 * child objects included. With bFirst true, every match is stored into parentObj's attribute
	 * at index; for example, three matches land at positions 0, 1 and 2. With bFirst false, a
	 * second match returns -5 after busObj already holds the first. Returns 0, or -7 when nothing
	 * matched.
	 */
	public int doComponentRetrieveByContent(CWConnectorBusObj busObj, SiebelBusComp busComp, boolean bFirst, CWConnectorBusObj parentObj, int index) throws SiebelComponentRetrieveException {
		
		SiebelUtility.traceMethodEntrance();
		int ret = 0;
		int recordCount = 0;
		
		//---------------------------------------------
		// Prune the business object
		//---------------------------------------------
    
		try {
    		
			try {
				
				prune(busObj);
				
			} catch(SiebelPruneException e) {
				// If the prune verb fails
				SiebelUtility.logMsg(35091,
									 6,
									 busObj.getName()); //BO name
				throw new SiebelComponentRetrieveException();
			}
			
			// The clone is taken after prune, so each later record starts from the request's
			// simple values with no children. busObj itself is overwritten by the first record.
			CWConnectorBusObj tmpBusObj = busObj.objectClone();
			
			//----------------------------------------
			// Build search specification and execute
			//----------------------------------------

			SearchSpecForRBC(busObj, busComp, true);
   			
			//---------------------------------------------------------------------------------------
			// If no record is found, log it and return
			//---------------------------------------------------------------------------------------
				
			if(!busComp.firstRecord()) {
				SiebelUtility.logMsg(35090,6,busObj.getName()); 			
				return -7;
			}     		
    		
			//-------------------------------------------
			// Build the business object for the record.
			//-------------------------------------------	 
			GetAttrVal(busObj, busComp, false);

			doChildComponentRetrieve(busObj, busComp);
			
			//-----------------------------------------------------
			// If bFirst, add every found record to the parent Obj
			//-----------------------------------------------------
			if (bFirst) {
				try {
					// Stores the object that already holds the first record, then clones the
					// template for each further record, so the stored records never share one
					// object.
					parentObj.setBusObjValue(index, busObj, recordCount);
					
					while(busComp.nextRecord()) {
						busObj = tmpBusObj.objectClone();
						GetAttrVal(busObj, busComp, false);
						doChildComponentRetrieve(busObj, busComp);
						recordCount++;
						parentObj.setBusObjValue(index, busObj, recordCount);
					}
				} catch(AttributeNotFoundException e) {
					SiebelUtility.logMsg(35072,
										 6, 
										 busObj.getName(), 
										 Integer.toString(index));
					throw new SiebelComponentRetrieveException();		
				} catch(AttributeNullValueException e){
					SiebelUtility.logMsg(35099,
										 6, 
										 busObj.getName(), 
										 Integer.toString(index));
					throw new SiebelComponentRetrieveException();		
	    	
				} catch(SpecNameNotFoundException e){
					SiebelUtility.logMsg(35061,
										 6,
										 index);			
					throw new SiebelComponentRetrieveException();									     					
				} catch(WrongAttributeException e){
					SiebelUtility.logMsg(35073,
										 6, 
										 busObj.getName(), 
										 index);
					throw new SiebelComponentRetrieveException();	    	    				
				} catch(AttributeValueException e){
					SiebelUtility.logMsg(35098,
										 6, 
										 busObj.getName(), 
										 index);
					throw new SiebelComponentRetrieveException();	    	    				
				}     			
			}else if(busComp.nextRecord()) {
				SiebelUtility.logMsg(35112,4,busObj.getName()); 			
    			return -5;				
			}			

		} catch(SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
	        		             6,
	        		             e.getErrorMessage());
			
	        throw new SiebelComponentRetrieveException();
		} catch (SiebelGetAttrException e){
			SiebelUtility.logMsg(35089, 6);	
			throw new SiebelComponentRetrieveException();			
		} catch (SiebelSearchSpecException e){
			SiebelUtility.logMsg(35092, 6);
			throw new SiebelComponentRetrieveException();							
		}
		finally
		{
			//---------------------------------------------------
			// On Siebel 7 the business component is released
			//---------------------------------------------------
		    siebelVersion = beanPool.getSiebelVersion();
		    if(siebelVersion == 7)
		    	busComp.release();
		    
		    
		}

		SiebelUtility.traceMethodExit();
		return ret;	
	}

	
	

	/******************************************************************************************
	 * 
	 * Name: doRetrieveByContentForII
	 */
	public int doRetrieveByContentForII(	CWConnectorBusObj businessObj, 
											ArrayList alBusinessObjs,
											SiebelBusComp comp, 
											int maxRaws) throws SiebelRetrieveException {
		
		// Expects comp to be already queried and on a record. Reads that record into businessObj,
		// adds it to alBusinessObjs, and recurses with a clone for the next record. For maxRaws 2:
		// the first record is added with the count at 1; the second is added after the count
		// becomes 2; a third record then makes 2 <= 2 true and sets status -5. maxRaws 0 means no
		// limit. Each record adds one level of recursion.
		SiebelUtility.traceMethodEntrance();
		
		int retRetrieve = 1;
		try
		{
			// prune runs on each object in the chain, so the clone passed to the recursive call
			// loses the children copied from the previous record before new ones are read.
			prune(businessObj);
		}
		catch (SiebelPruneException e) {
			SiebelUtility.logMsg(
					35091,
					6, businessObj.getName());
			throw new SiebelRetrieveException();
		}
		
		try {
			GetAttrVal(businessObj, comp, false);
			
			//Retrieve child component
			try {
				doChildComponentRetrieve(businessObj, comp);
			} catch (SiebelComponentRetrieveException e) {
				SiebelUtility.logMsg(
						35086,
						6, businessObj.getName());
				throw new SiebelRetrieveException();
			}
			
			// The object is added before checking for more records, so the list already holds it
			// when the limit stops the read.
			alBusinessObjs.add(businessObj);
			// nextRecord moves the component to the following record, which the recursive call
			// then reads.
			if (comp.nextRecord()) {
				//check if MaxRecords have been reached
				if (maxRaws != 0 && maxRaws <= getNumOfRetrievedBOs()) {
					SiebelUtility.logMsg(	
							35112,
							4, 
							businessObj.getName());
					setStatus(-5);
					return getStatus();
				}				
				incrementNumofRetrievedBOs();
				// -5 from a deeper level travels back through the shared retStatus, which
				// getStatus returns at every level.
				doRetrieveByContentForII(businessObj.objectClone(),  alBusinessObjs, 
											comp, maxRaws);
			} 
		} catch (SiebelException e) {
			SiebelUtility.logMsg(35087,
					6, e
							.getErrorMessage());
			throw new SiebelRetrieveException();
		} catch (SiebelGetAttrException e) {
			SiebelUtility.logMsg(
					35089,
					6);
			throw new SiebelRetrieveException();
		}

		finally {
			// Every level of the recursion runs this finally on the same comp.
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {
				comp.release();
			}
		}
		SiebelUtility.traceMethodExit();
		return getStatus();
	}
	
	/************************************************
	 * 
	 * Name: doComponentUpdate
	 */
	public int doComponentUpdate(CWConnectorBusObj businessObj, SiebelBusComp comp) 
	throws SiebelComponentUpdateException {
		// Reads the stored record into a clone and compares the clone with the request, which sets
		// and runs the child verbs. It then copies the request's non-key, non-object, non-ignored
		// simple values onto the record, writes it and reads the keys back. -5 and -7 from the
		// read are returned unchanged, and a failed key comparison also gives -7. Afterwards, a
		// child queued in noMVLvector is compared with itself and processed.
		SiebelUtility.traceMethodEntrance();
		boolean retRetrieve;
		int retRetrieveBusComp = 1;
		CWConnectorBusObj sourceBusinessObj = businessObj; // Passed source object
		// objectClone gives the read its own object, so the request's values in businessObj are
		// kept for the comparison and the field copy.
		CWConnectorBusObj retrievedBusinessObj = businessObj.objectClone(); // Retrieved object
		String keyInfo = null;
		int retStatus = 1;			
		try {
			retRetrieveBusComp = doComponentRetrieve(retrievedBusinessObj,
					comp);

			// -5 means more than one record matched the keys and -7 means none; both stop the
			// update before anything is written.
			if (retRetrieveBusComp == -5
					|| retRetrieveBusComp == -7) {
				return retRetrieveBusComp;
			}
		} catch (SiebelComponentRetrieveException e) {
			SiebelUtility.logMsg(
					35086,
					6, businessObj.getName());
			throw new SiebelComponentUpdateException();
		}
		if (retRetrieveBusComp == -1) {
			SiebelUtility.logMsg(
					35086,
					6, businessObj.getName());
			return -1;
		}
		
		try {
			// doComponentRetrieve may have moved the component during its extra-record check, so
			// it is put back on the first record before fields are set.
			comp.firstRecord();
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e
							.getErrorMessage());
			throw new SiebelComponentUpdateException();
		}
		try {
			// Child objects are reconciled before the parent's fields are written: the comparison
			// sets verbs such as Create, Update and Delete on the children and runs doVerbForChild
			// for them.
			retRetrieve = doComponentCompareAndProcess(sourceBusinessObj,
					retrievedBusinessObj, comp);
		} catch (SiebelComponentCompareAndProcessException e) {
			SiebelUtility.logMsg(
					35107,
					6, businessObj.getName());
			throw new SiebelComponentUpdateException();
		}
		
		String apiName = null, xwName = null, value = null;
		int i, j;
		SiebelAppSpecInfo asi = null;
		Vector temp = null;
		j = -1;
		SiebelASIRetriever asiRetriever = new SiebelASIRetriever();
		Vector containsMVL = null;
		try {
			asi = asiRetriever.retrieve(sourceBusinessObj.getName());
		} catch (SiebelASIRetrieverException asiex) {
			SiebelUtility.logMsg(35119,
					6);
			throw new SiebelComponentUpdateException();
		}
		if (retRetrieve) { // Compare successful
			try {
				// Setting value for all attributes except key attributes, child bus objects and ignored ones
				for (i = 0; i < sourceBusinessObj.getAttrCount()-1; i++) {
					j = i;

					if (!sourceBusinessObj.isKeyAttr(i)
							&& (!sourceBusinessObj.isObjectType(i)
							&& !(sourceBusinessObj.isIgnore(i)))) {
						Hashtable attrASIhash = asi.getAttributeInfo(i).getAttrASItable();
						
						// Only attributes not part of P Key are updated.	
						apiName = (String) attrASIhash.get("FN");
						value = sourceBusinessObj.getStringValue(i);
						if (apiName == null) {
							SiebelUtility.logMsg(
									35122,
									6,
									sourceBusinessObj.getName(), Integer.toString(i));
							throw new SiebelComponentUpdateException();
						}
						
						comp.setFieldValue(apiName, value);
						CWConnectorUtil.generateAndTraceMsg(
								5,
								35121, 0, apiName,
								value);
					} 
				}
				// A failed write is undone and reported. After a good write, GetAttrVal with true
				// refreshes only the key and foreign key attributes of the request object.
				boolean updateStatus = comp.writeRecord();
				if (updateStatus != true) {
					comp.undoRecord();
					throw new SiebelComponentUpdateException();
				}
				else{
					GetAttrVal(businessObj,comp,true);
				}
				
			} catch (SiebelException e) {
				CWConnectorUtil.printStackTrace(e);
				SiebelUtility.logMsg(35087,
						6, e
								.getErrorMessage());
				throw new SiebelComponentUpdateException();
			} catch (AttributeNotFoundException e) {
				SiebelUtility.logMsg(
						35072,
						6,
						sourceBusinessObj.getName(), j);
				throw new SiebelComponentUpdateException();
			} catch (WrongAttributeException e) {
				SiebelUtility.logMsg(
						35073,
						6,
						sourceBusinessObj.getName(), j);
				throw new SiebelComponentUpdateException();
			} catch (SiebelGetAttrException e) {
				SiebelUtility.logMsg(
						35089,
						6);
				throw new SiebelComponentUpdateException();
			}

			i = 0;
			j = 0;
			
			int cntNoMVL = 0;
			if (noMVLvector != null) {
				cntNoMVL = noMVLvector.size();
			}
			if (cntNoMVL != 0) {
				CWConnectorUtil.generateAndTraceMsg(
						4,
						35013, 0);
				String childVerb = null;
				ArrayList busObjArray = null;
				CWConnectorBusObj tempBusObj = null;
				String busCompName = null;
				SiebelBusComp busComp = null;
				CWConnectorBusObj retrieveBusinessObj = null;

				// noMVLvector holds flat triples (child object, verb, bus comp); the loop reads
				// the object first and stops at the end of the list.
				tempBusObj = (CWConnectorBusObj) noMVLvector.get(i++);
				while (true) {

					if (tempBusObj == null) {
						break;
					}
					childVerb = (String) noMVLvector.get(i++);
					busComp = (SiebelBusComp) noMVLvector.get(i++);
					
					// The queued child is compared with itself, so keys that have values always
					// match, and its children are processed with their current verbs.
					try {
						retRetrieve = doComponentCompareAndProcess(tempBusObj,
								tempBusObj, busComp);
					} catch (SiebelComponentCompareAndProcessException e) {
						SiebelUtility.logMsg(35107,
								6);
						throw new SiebelComponentUpdateException();
					}
					
					// With the usual single triple (size 3), the object is read at 0 and the verb
					// and component at 1 and 2; i becomes 3, the next object is null, and the loop
					// ends. The vector is left in the field afterwards.
					tempBusObj = (i < noMVLvector.size()) ? (CWConnectorBusObj) noMVLvector.get(i++) : null;
				}
			}
		}else{
			SiebelUtility.logMsg(35090,
					6,businessObj.getName());
			return -7;
		}

		SiebelUtility.traceMethodExit();		
		return retRetrieveBusComp;
		
	}
	
	/***********************************************
	 * Name: doComponentDelete
	 */
	public int doComponentDelete(CWConnectorBusObj businessObj,
			SiebelBusComp comp) throws SiebelComponentDeleteException {
		// Requires every key value, searches by them and deletes the first matching record.
		// Returns 0 after a delete and -7 when nothing matched, and releases comp on Siebel 7 in
		// all cases.
		SiebelUtility.traceMethodEntrance();	
		
		int retStatus = 0;
		try {
			boolean keyCheck = businessObj.hasAllPrimaryKeys();
			if (!keyCheck) {
				SiebelUtility.logMsg(35115,
						6,
						businessObj.getName());
				throw new SiebelComponentDeleteException();
			}
			SearchSpec(businessObj, comp);
			boolean isRecord = comp.firstRecord();
			if (isRecord) {
				comp.deleteRecord();
			}
			else{
				SiebelUtility.logMsg(35090,
						6,
						businessObj.getName());
					return -7;
			}
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e.getErrorMessage());			
			throw new SiebelComponentDeleteException();
		} catch (WrongAttributeException e) {
			SiebelUtility.logMsg(35095,
					6,
					businessObj.getName());
			throw new SiebelComponentDeleteException();
		} catch (AttributeNotFoundException e) {
			SiebelUtility.logMsg(
					35096,
					6,
					businessObj.getName());
			throw new SiebelComponentDeleteException();
		} catch (SiebelSearchSpecException e1) {
			SiebelUtility.logMsg(
					35092,
					6);
			throw new SiebelComponentDeleteException();
		} finally {
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {
				comp.release();
			}
		}		
		SiebelUtility.traceMethodExit();
		return retStatus;
	}

	/********************************************************
	 * Name: setSimpleAndObjectTypeAttrVal
	 */
	public int setSimpleAndObjectTypeAttrVal(	CWConnectorBusObj businessObj, SiebelBusComp comp) 
	throws SiebelSetAttrException {
		// Fills the current record of comp from the object before it is written. Simple attributes
		// with a value go to their FN field. A single-cardinality object attribute goes through
		// doPickListComponent with "Create", or, when ignored, may be rebuilt from From/To and
		// passed to doVerbForChild. Each multiple-cardinality child goes through doVerbForChild. A
		// -1 from a child stops all further attributes and is returned; otherwise the last child
		// status, or 0, is returned.
		SiebelUtility.traceMethodEntrance();
		
		String apiName = null;
		String value = null;
		String xwName = null;
		String sibAPIName = null;
		Hashtable attrASIhash = null;
		SiebelAppSpecInfo asi = null;
		int retStatus = 0, j = 0;
		SiebelASIRetriever asiRetriever = new SiebelASIRetriever();
		try {
			asi = asiRetriever.retrieve(businessObj.getName());
			int i = 0;
			// j is kept equal to i, so the catch blocks can name the attribute being processed.
			for (i = 0, j = 0; i < businessObj.getAttrCount()-1; i++, j = i) {
				attrASIhash = asi.getAttributeInfo(i).getAttrASItable();
				
				//Object type?
				boolean isObject = false;
				isObject = businessObj.isObjectType(i);
				if (isObject == true) {
					// object type 
					boolean isMVL = businessObj.isMultipleCard(i);
					
					if (!isMVL) {
						///single cardinality
						boolean isIgnore = businessObj.isIgnore(i);
						if (!isIgnore) {
							CWConnectorBusObj tempBusObj = businessObj.getBusObjValue(i);
							
							
							Hashtable objPlAttrASIhash = attrASIhash;
							
							String lfn = (String) objPlAttrASIhash.get("LFN");
							
							// A non-ignored single child always needs LFN, the name of the pick
							// list on comp.
							if (lfn == null) {
								SiebelUtility.logMsg(35113,
										6);
								throw new SiebelSetAttrException();
							}
							
							try {
								doPickListComponent(comp, tempBusObj, 
										"Create",objPlAttrASIhash);
								
							} catch (SiebelPickListCreateException e1) {
								SiebelUtility.logMsg(35075,
										6,
										tempBusObj.getName(), 
										"Create");
								throw new SiebelSetAttrException();
							}
						} else {
							// Ignored child: build it from the "From"/"To" relation when both are given
							try {
								// For an ignored single child with both From and To, a new child
								// object is attached and processed when the parent's From value is
								// not null. Its blank verb makes doVerbForChild use the parent's
								// verb.
								if (attrASIhash.get("From") != null && attrASIhash.get("To") != null) {
									if (businessObj.getStringValue((String) attrASIhash.get("From")) == null
											|| attrASIhash.get("PL") == null && attrASIhash.get("PL") != null) {
										continue;
									}
									CWConnectorBusObj childBusObj = CWConnectorUtil.createBusObj(businessObj.getTypeName(i));
									businessObj.setBusObjValue(i, childBusObj);
									doVerbForChild(comp, childBusObj, attrASIhash);
								}
							} catch (SpecNameNotFoundException e) {
								SiebelUtility.logMsg(35061,
										6, businessObj.getTypeName(i));
								throw new SiebelSetAttrException();
							} catch (AttributeNullValueException e) {
								throw new SiebelSetAttrException();
							} catch (AttributeValueException e) {
								throw new SiebelSetAttrException();
							} catch (SiebelChildVerbProcessingException cvpe) {
								SiebelUtility.logMsg(35108,
										6);
								throw new SiebelSetAttrException();
							}
						}
						
					}else {
						///MVL
						boolean isIgnore = businessObj.isIgnore(i);
						if(!isIgnore) {
							
							int cntMvl = businessObj.getObjectCount(i);
							CWConnectorBusObj tempParent = businessObj;
							for (int k = 0; k < cntMvl; k++) {	
								try {
									// Children are processed in index order, each with the parent
									// attribute's info attrASIhash. A -1 from doVerbForChild ends
									// both this loop and the outer attribute loop.
									retStatus = doVerbForChild(comp, tempParent.getBusObjValue(i, k), attrASIhash);
									
								} catch (SiebelChildVerbProcessingException cvpe) {
									SiebelUtility.logMsg(35108,
											6);
									throw new SiebelSetAttrException();
								}
								if (retStatus == -1) {
									// Child processing failed
									break;
								}
							}
						}					
						if (retStatus ==  -1) {
							// A preceding child had an error
							break;
						}
					}
				} else {
					//Single Type
						value = businessObj.getStringValue(i);
							// Only values that are neither null nor the connector's ignore marker
							// are set on the record.
							if (!(value == CWConnectorUtil.getIgnoreValue() || value == null)) {
								apiName = (String) attrASIhash.get("FN");
								if (apiName == null) {
									SiebelUtility.logMsg(
											35122,
											6,
											businessObj.getName(), Integer.toString(i));
									throw new SiebelSetAttrException();
								}
								comp.setFieldValue(apiName, value);
								CWConnectorUtil.generateAndTraceMsg(
										5,
										35121, 0, apiName,
										value);
							}
						}
		}
		} catch (AttributeNotFoundException e) {
			SiebelUtility.logMsg(
					35072,
					6,
					businessObj.getName(), Integer.toString(j));
			throw new SiebelSetAttrException();
		} catch (WrongAttributeException e) {
			SiebelUtility.logMsg(
					35073,
					6,
					businessObj.getName(),Integer.toString(j));			
			throw new SiebelSetAttrException();
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e
					.getErrorMessage());
			throw new SiebelSetAttrException();
		} catch (SiebelASIRetrieverException asiHandlerException) {
			SiebelUtility.logMsg(
					35119,
					6);
			throw new SiebelSetAttrException();			
		}	
		SiebelUtility.traceMethodExit();
		return retStatus;
	}

	/*******************************************************
	 * Name: doComponentExists
	 */
	public int doComponentExists(CWConnectorBusObj businessObj,
			SiebelBusComp comp) throws SiebelExistsException {
		
		// Key search on comp: a match only logs, while no match throws SiebelExistsException.
		// Returns 0.
		try {
			SearchSpec(businessObj, comp);
			boolean isRecord = comp.firstRecord();
			if (isRecord) {
				SiebelUtility.logMsg(35116,
						2, businessObj
								.getName());
			}else{
				SiebelUtility.logMsg(35117,
						6, businessObj
								.getName());
				throw new SiebelExistsException();
			}
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e
							.getErrorMessage());			
			throw new SiebelExistsException();
		} catch (SiebelSearchSpecException e1) {
			SiebelUtility.logMsg(
					35092,
					6);
			throw new SiebelExistsException();
		} finally {
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {
				comp.release();
			}
		}

		return 0;
	}

	/**
	 * Searches the Siebel business component for the business object, applies
	 * the child verbs and the changed attributes, and writes the record.
	 */
	public int doComponentDeltaUpdate(CWConnectorBusObj bo, SiebelBusComp comp)
			throws SiebelComponentDeltaUpdateException {
		// Finds the record by key, then for each non-ignored object attribute prepares the
		// component for its type and applies each child's own verb. Create goes through
		// doVerbForChild, Update through a key search and field copy, and Delete through
		// doComponentDelete; a PICK child with Update changes nothing. Afterwards the parent's
		// non-key simple values are written and the keys read back.
		CWConnectorBusObj cbo = null;
		SiebelBusComp hComp = null;
		SiebelBusComp mvComp = null;
		SiebelBusObject bObj = null;
		SiebelBusComp nomvfComp = null;
		String cn = null;

		/* Check if all key attributes are present */
		try {
			// All keys must have values, because the record to change is found by them alone.
			if (!bo.hasAllPrimaryKeys()) {
				SiebelUtility.logMsg(35115, 6);
				throw (new SiebelComponentDeltaUpdateException());
			}
		} catch (WrongAttributeException macv) {
			SiebelUtility.logMsg(35095, 6, bo.getName());
			throw (new SiebelComponentDeltaUpdateException());
		} catch (AttributeNotFoundException mac) {
			SiebelUtility.logMsg(35096, 6, bo.getName());
			throw (new SiebelComponentDeltaUpdateException());
		}

		try {
			SearchSpec(bo, comp);
		} catch (SiebelSearchSpecException sssex) {
			SiebelUtility.logMsg(35092, 6);
			throw (new SiebelComponentDeltaUpdateException());
		}

		try {
			// Move to the first record.
			comp.firstRecord();
		} catch (SiebelException sex) {
			CWConnectorUtil.printStackTrace(sex);
			SiebelUtility.logMsg(35087, 6, sex.getErrorMessage());
			throw (new SiebelComponentDeltaUpdateException());
		}

		SiebelAppSpecInfo asi = null;
		SiebelAppSpecInfo childAsi = null;
		String verb = null;
		int ii = -1;
		int tempIndex = -1;
		Hashtable attrASItable = null;
		SiebelASIRetriever asir = new SiebelASIRetriever();
		String fn = null;
		String val = null;

		try {
			asi = asir.retrieve(bo.getName());
		} catch (SiebelASIRetrieverException asirex) {
			SiebelUtility.logMsg(35119, 6);
			throw (new SiebelComponentDeltaUpdateException());
		}
		try {
			for (ii = 0; ii < (bo.getAttrCount() - 1); ii++) {
				if (bo.isObjectType(ii) && !bo.isIgnore(ii)) {
                    attrASItable = asi.getAttributeInfo(ii).getAttrASItable();
					/****************************************************************************/
					String lfn = null;
					String type = getComponentType(attrASItable);

					// SL uses the component named by the CN in the info of the attribute's object
					// type, found in the same business object. MVL and ASSOCIATE use the
					// multi-value group of LFN.
					if (type.equals("SL")) {
						try {
							SiebelAppSpecInfo cASI = asir.retrieve(bo
									.getTypeName(ii));
							cn = (String) (cASI.getBusObjASItable())
									.get("CN");
							hComp = comp.busObject().getBusComp(cn);
							mvComp = hComp;
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility.logMsg(35087, 6,
									sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						} catch (SiebelASIRetrieverException asirex) {
							SiebelUtility.logMsg(35119, 6);
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					if (type.equals("MVL") || type.equals("ASSOCIATE")) {
						try {
							lfn = (String) (attrASItable.get("LFN"));
							hComp = comp.getMVGBusComp(lfn);
							mvComp = hComp;
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility
							.logMsg(35076, 6,
									lfn, sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					if (type.equals("ASSOCIATE")) {
						try {
							// Updates and deletes further down work on the multi-value group
							// itself (mvComp), not on its association component.
							mvComp.getAssocBusComp();
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility
							.logMsg(35076, 6,
									lfn, sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					if (type.equals("ASSOCNOMVF")) {
						try {
							bObj = comp.busObject();
							lfn = (String) (attrASItable.get("LFN"));
							nomvfComp = bObj.getBusComp(lfn);
							nomvfComp.clearToQuery();
							// The LFN component is queried with no search specs; the per-child key
							// searches below then replace that query.
							nomvfComp.executeQuery(false);
						} catch (SiebelException sex) {
							CWConnectorUtil.printStackTrace(sex);
							SiebelUtility
							.logMsg(35076, 6,
									lfn, sex.getErrorMessage());
							throw (new SiebelComponentDeltaUpdateException());
						}
					}
					/****************************************************************************/
					if (bo.isMultipleCard(ii) && !bo.isIgnore(ii)) {
						for (int jj = 0; jj < bo.getObjectCount(ii); jj++) {
							cbo = bo.getBusObjValue(ii, jj);
							try {
								childAsi = asir.retrieve(cbo.getName());
							} catch (SiebelASIRetrieverException asirex) {
								SiebelUtility.logMsg(35119, 6);
								throw (new SiebelComponentDeltaUpdateException());
							}
							verb = cbo.getVerb();
							// Every child must carry a verb here: unlike doVerbForChild, nothing
							// is inherited from the parent.
							if (verb.equals("")) {
								SiebelUtility.logMsg(35110, 6);
								throw (new SiebelComponentDeltaUpdateException());
							}
							if (verb.equals("Create")) {
								try {
									// Create is handed to doVerbForChild together with the parent
									// attribute's info.
									doVerbForChild(comp, cbo, attrASItable);
								} catch (SiebelChildVerbProcessingException cvcv) {
									SiebelUtility.logMsg(35108, 6);
									throw (new SiebelComponentDeltaUpdateException());
								}
							} else if (verb.equals("Update")) {
								
								if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
									try {
										SearchSpec(cbo, mvComp);

										if (!mvComp.firstRecord()) {
											SiebelUtility.logMsg(35118, 6,
													cbo.getName());
											throw (new SiebelComponentDeltaUpdateException());
										} else {
											// Same copy rule as for the parent: key, object and
											// ignored attributes are skipped, the rest go to their
											// FN fields, and the record is written once after all
											// fields are set.
											for (tempIndex = 0; tempIndex < (cbo.getAttrCount() - 1); tempIndex++) {
												if (cbo.isKeyAttr(tempIndex)|| cbo.isObjectType(tempIndex) || cbo.isIgnore(tempIndex)) {
													continue;
												} else {
													attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
													fn = (String) (attrASItable.get("FN"));
													val = cbo.getStringValue(tempIndex);
													if (fn == null) {
														SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
														throw (new SiebelComponentDeltaUpdateException());
													}
													mvComp.setFieldValue(fn, val);
													CWConnectorUtil
													.generateAndTraceMsg(
															5,
															35121,
															0, fn, val);
												}
											}
											if (mvComp.writeRecord()) {
											} else {
												mvComp.undoRecord();
												throw (new SiebelComponentDeltaUpdateException());
											}
										}
									} catch (SiebelException sex) {
										CWConnectorUtil.printStackTrace(sex);
										SiebelUtility.logMsg(35087, 6,
												sex.getErrorMessage());
										throw (new SiebelComponentDeltaUpdateException());
									} catch (SiebelSearchSpecException sssex) {
										SiebelUtility.logMsg(35092, 6);
										throw (new SiebelComponentDeltaUpdateException());
									}
								} else if (type.equals("ASSOCNOMVF")) {
									try {
										SearchSpec(cbo, nomvfComp);
										if (!nomvfComp.firstRecord()) {
											SiebelUtility.logMsg(35118, 6, cbo.getName());
											throw (new SiebelComponentDeltaUpdateException());
										} else {
											for (tempIndex = 0; tempIndex < (cbo.getAttrCount()- 1); tempIndex++) {
												if (cbo.isKeyAttr(tempIndex) || cbo.isObjectType(tempIndex)|| cbo.isIgnore(tempIndex)) {
													continue;
												} else {
													attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
													fn = (String) (attrASItable.get("FN"));
													val = cbo.getStringValue(tempIndex);
													if (fn == null) {
														SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
														throw (new SiebelComponentDeltaUpdateException());
													}
													nomvfComp.setFieldValue(fn, val);
													CWConnectorUtil
													.generateAndTraceMsg(
															5,
															35121,
															0, fn, val);
												}
											}
											if (nomvfComp.writeRecord()) {
											} else {
												nomvfComp.undoRecord();
												throw (new SiebelComponentDeltaUpdateException());
											}
										}
									} catch (SiebelException sex) {
										CWConnectorUtil.printStackTrace(sex);
										SiebelUtility.logMsg(35087, 6,
												sex.getErrorMessage());
										throw (new SiebelComponentDeltaUpdateException());
									} catch (SiebelSearchSpecException sssex) {
										SiebelUtility.logMsg(35092, 6);
										throw (new SiebelComponentDeltaUpdateException());
									}
								} else if (type.equals("PICK")) {
									
								}
							} else if (verb.equals("Delete")) {
								if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
									// doComponentDelete releases mvComp on Siebel 7, so a fresh
									// handle is fetched before the next child: the component named
									// by cn for SL, the multi-value group of lfn otherwise.
									doComponentDelete(cbo, mvComp);
									try {
										mvComp = type.equals("SL") ? comp.busObject().getBusComp(cn) : comp.getMVGBusComp(lfn);
									} catch (SiebelException sex) {
										CWConnectorUtil.printStackTrace(sex);
										SiebelUtility.logMsg(35087, 6, sex.getErrorMessage());
										throw (new SiebelComponentDeltaUpdateException());
									}
								} else if (type.equals("ASSOCNOMVF")) {
									doComponentDelete(cbo, nomvfComp);
								} else if (type.equals("PICK")) {
									// PICK Delete removes the matching record from the parent's
									// own component, comp.
									doComponentDelete(cbo, comp);
								}
							}
						}
					} else if (!bo.isMultipleCard(ii) && !bo.isIgnore(ii)) {
						cbo = bo.getBusObjValue(ii);
						try {
							childAsi = asir.retrieve(cbo.getName());
						} catch (SiebelASIRetrieverException asirex) {
							SiebelUtility.logMsg(35119, 6);
							throw (new SiebelComponentDeltaUpdateException());
						}
						verb = cbo.getVerb();
						if (verb.equals("")) {
							SiebelUtility.logMsg(35110, 6);
							throw (new SiebelComponentDeltaUpdateException());
						}
						// For the single child, the type is computed again from attrASItable.
						type = getComponentType(attrASItable);
						if (verb.equals("Create")) {
							try {
								doVerbForChild(comp, cbo, attrASItable);
							} catch (SiebelChildVerbProcessingException cvcv) {
								SiebelUtility.logMsg(35108, 6);
								throw (new SiebelComponentDeltaUpdateException());
							}
						} else if (verb.equals("Update")) {
							if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
								try {
									SearchSpec(cbo, mvComp);
									if (!mvComp.firstRecord()) {
										SiebelUtility.logMsg(35118, 6, cbo.getName());
										throw (new SiebelComponentDeltaUpdateException());
									} else {
										for (tempIndex = 0; tempIndex < (cbo.getAttrCount() - 1); tempIndex++) {
											if (cbo.isKeyAttr(tempIndex)|| cbo.isObjectType(tempIndex) || cbo.isIgnore(tempIndex)) {
												continue;
											} else {
												attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
												fn = (String) (attrASItable.get("FN"));
												val = cbo.getStringValue(tempIndex);
												if (fn == null) {
													SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
													throw (new SiebelComponentDeltaUpdateException());
												}
												mvComp.setFieldValue(fn, val);
												CWConnectorUtil
												.generateAndTraceMsg(
														5,
														35121,
														0, fn, val);
											}
										}
										if (mvComp.writeRecord()) {
										} else {
											mvComp.undoRecord();
											throw (new SiebelComponentDeltaUpdateException());
										}
									}
								} catch (SiebelException sex) {
									CWConnectorUtil.printStackTrace(sex);
									SiebelUtility.logMsg(35087, 6,
											sex.getErrorMessage());
									throw (new SiebelComponentDeltaUpdateException());
								} catch (SiebelSearchSpecException sssex) {
									SiebelUtility.logMsg(35092, 6);
									throw (new SiebelComponentDeltaUpdateException());
								}
							} else if (type.equals("ASSOCNOMVF")) {
								try {
									SearchSpec(cbo, nomvfComp);
									if (!nomvfComp.firstRecord()) {
										SiebelUtility.logMsg(35118, 6, cbo.getName());
										throw (new SiebelComponentDeltaUpdateException());
									} else {
										for (tempIndex = 0; tempIndex < (cbo.getAttrCount() - 1); tempIndex++) {
											if (cbo.isKeyAttr(tempIndex)|| cbo.isObjectType(tempIndex) || cbo.isIgnore(tempIndex)) {
												continue;
											} else {
												attrASItable = childAsi.getAttributeInfo(tempIndex).getAttrASItable();
												fn = (String) (attrASItable.get("FN"));
												val = cbo.getStringValue(tempIndex);
												if (fn == null) {
													SiebelUtility.logMsg(35122, 6, cbo.getName(), Integer.toString(tempIndex));
													throw (new SiebelComponentDeltaUpdateException());
												}
												nomvfComp.setFieldValue(fn, val);
												CWConnectorUtil
												.generateAndTraceMsg(
														5,
														35121,
														0, fn, val);
											}
										}
										if (nomvfComp.writeRecord()) {
										} else {
											nomvfComp.undoRecord();
											throw (new SiebelComponentDeltaUpdateException());
										}
									}
								} catch (SiebelException sex) {
									CWConnectorUtil.printStackTrace(sex);
									SiebelUtility.logMsg(35087, 6,
											sex.getErrorMessage());
									throw (new SiebelComponentDeltaUpdateException());
								} catch (SiebelSearchSpecException sssex) {
									SiebelUtility.logMsg(35092, 6);
									throw (new SiebelComponentDeltaUpdateException());
								}
							} else if (type.equals("PICK")) {
								
							}
						} else if (verb.equals("Delete")) {
							if (type.equals("MVL") || type.equals("SL")|| type.equals("ASSOCIATE")) {
								doComponentDelete(cbo, mvComp);
							} else if (type.equals("ASSOCNOMVF")) {
								doComponentDelete(cbo, nomvfComp);
							} else if (type.equals("PICK")) {
								doComponentDelete(cbo, comp);
							}
						}
					}
				}
			}
		} catch (AttributeNotFoundException macv) {
			SiebelUtility.logMsg(35072, 6,
					bo.getName(), Integer.toString(ii));
			throw (new SiebelComponentDeltaUpdateException());
		} catch (WrongAttributeException macv) {
			SiebelUtility.logMsg(35073, 6,
					bo.getName(), Integer.toString(ii));
			throw (new SiebelComponentDeltaUpdateException());
		} catch (SiebelComponentDeleteException scdex) {
			SiebelUtility.logMsg(35080, 6, cbo.getName());
			throw (new SiebelComponentDeltaUpdateException());
		} finally {

			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {

				comp.release();
			}
		}

		fn = null;
		val = null;
		try {
			// Parent pass: after all child changes, non-key, non-object, non-ignored attributes
			// are copied to their FN fields. One write then saves them, and GetAttrVal(true)
			// refreshes the keys and foreign keys.
			for (tempIndex = 0; tempIndex < (bo.getAttrCount() - 1); tempIndex++) {
				if (bo.isKeyAttr(tempIndex)) {
					continue;
				} else if (bo.isObjectType(tempIndex)) {
					continue;
				} else if (bo.isIgnore(tempIndex)) {
					continue;
				} else {
					attrASItable = asi.getAttributeInfo(tempIndex).getAttrASItable();
					fn = (String) (attrASItable.get("FN"));
					val = bo.getStringValue(tempIndex);
					if (fn == null) {
						// bogus field
						SiebelUtility.logMsg(35122, 6, bo.getName(), Integer.toString(tempIndex));
						throw (new SiebelComponentDeltaUpdateException());
					}
					comp.setFieldValue(fn, val);
					CWConnectorUtil.generateAndTraceMsg(5,
							35121, 0, fn, val);
				}
			}
			if (comp.writeRecord()) {
			} else {
				comp.undoRecord();
				throw (new SiebelComponentDeltaUpdateException());
			}
			GetAttrVal(bo, comp, true);
		} catch (SiebelException sex) {
			CWConnectorUtil.printStackTrace(sex);
			SiebelUtility.logMsg(35087, 6, sex.getErrorMessage());
			throw (new SiebelComponentDeltaUpdateException());
		} catch (AttributeNotFoundException macv) {
			SiebelUtility.logMsg(35072, 6, bo.getName(), tempIndex);
			throw (new SiebelComponentDeltaUpdateException());
		} catch (WrongAttributeException macv) {
			SiebelUtility.logMsg(35073, 6, bo.getName(), tempIndex);
			throw (new SiebelComponentDeltaUpdateException());
		} catch (SiebelGetAttrException sgex) {
			SiebelUtility.logMsg(35089, 6);
			throw (new SiebelComponentDeltaUpdateException());
		}

		return 0;
	}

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
    // Looks up the pick list component named by LFN on businessComp and searches it with the
    // object's keys. With no match, or no key to search by, Create adds, writes and picks a new
    // record, and other operations do nothing and return 0. With a match, the object is filled
    // from the pick list record; Update also sets its non-key simple fields on that record without
    // writing; then the object's children are read.
    SiebelUtility.traceMethodEntrance();
    int result = 0;
    String pickListName = (String) h.get("LFN");
    SiebelBusComp picklistComp = null;
    try {
      picklistComp = businessComp.getPicklistBusComp(pickListName);

      // A missing pick list component is not an error: -1 is returned before any search.
      if (null == picklistComp) { return -1; }
      // firstRecord reads the result of the query SearchSpec has just run, so the two calls must
      // stay in this order.
      boolean searchspec = this.SearchSpec(appBO, picklistComp);
      boolean recordExist = picklistComp.firstRecord(); // search exact result
      // searchspec false means no key spec was set, so the query ran without constraints; that
      // case is handled like no match.
      if (!recordExist || !searchspec) {
        if (operation.equals("Create")) {
          result = doComponentCreate(appBO, picklistComp);
          boolean writeResult = picklistComp.writeRecord();
          if (!writeResult) {
            picklistComp.undoRecord();
            throw new SiebelPickListCreateException();
          }
          if (result == -1) { return result; }
          // pick() copies the new pick list record's values into the parent record's fields. It
          // runs only after a successful write, and not when the fill returned -1.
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
            GetAttrVal(appBO, picklistComp,false);
          }
          catch (SiebelGetAttrException ex2) {
            SiebelUtility.logMsg(35089, 6);
            throw new SiebelPickListCreateException();
          }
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
            // Update copies non-key, non-object attributes, ignored ones included, onto the pick
            // list record; nothing in this method writes them.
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
          try {
            // The pick list object's own children are read starting from the pick list component's
            // current record.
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
    // Searches componentObj by the object's keys. With a match and at least one key spec set, the
    // record is associated and its keys and foreign keys are read back. Otherwise a new record is
    // created, written and associated. Returns 1 whenever nothing is thrown.
    SiebelUtility.traceMethodEntrance();
    int result = 0;
    boolean writeResult = false;
    boolean searchSpec = false;
    try {
      searchSpec = this.SearchSpec(appBO, componentObj);
      // Both conditions are needed, because a first record found without any key spec would just
      // be a record of an unconstrained query.
      if (componentObj.firstRecord() && searchSpec) {
        boolean sts1 = componentObj.associate(true);
        if (!sts1) {

          result = -1;
        }
        this.GetAttrVal(appBO, componentObj,true);
      }else{
        result = this.doComponentCreate(appBO, componentObj);
        // doComponentCreate leaves the record unsaved, so it is written here before associate
        // links it.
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
    // Copies the current record of parentbusComp into the object's simple attributes, skipping
    // object attributes and the last attribute. Each value comes from the attribute's FN field,
    // or, when FN is absent, from the pick list named by PLK through doPickListSimpleAttr; an
    // attribute with neither fails. With syncButOID true, only key and foreign key attributes are
    // read: attributes Id (key), Name and AccountId (foreign key) refresh Id and AccountId only.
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
        if (attr_FieldName == null) {
          // no field name: the value comes from a picklist
          String picklistname =  (String) h.get("PLK");
          if(picklistname == null)
             throw new SiebelGetAttrException();
          String temppickListSpec = (String) h.get("Restrict");
          // Restrict, when present, adds further search specs to the pick list query;
          // doPickListSimpleAttr describes its format.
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
    // Removes the child objects of an object and leaves simple attributes alone:
    // single-cardinality object attributes are set to null and multiple-cardinality ones are
    // emptied. Ignored attributes and the last attribute are untouched. Callers run it before a
    // read, so children from the request do not mix with children read from Siebel.
    SiebelUtility.traceMethodEntrance();
    int count = 0;
    try {
      for (count = 0; count < appBO.getAttrCount()-1; count++) {
        if (appBO.isIgnore(count)) {
          continue;
        }

        if (appBO.isObjectType(count)) {		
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
    // Activates the FN field of each non-object attribute on busCompObj, keys and ignored
    // attributes included, so the next query returns their values. Callers run it before
    // clearToQuery and executeQuery.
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
    // Sets one search spec per key attribute that is neither an object nor ignored: the value,
    // after the optional SpecialChar/ReplaceWith replacement, wrapped in double quotes on the
    // attribute's FN field. For example, a key value O'Brien with SpecialChar "'" and ReplaceWith
    // "''" gives the spec O''Brien inside quotes. Returns true when at least one spec was set; it
    // neither clears nor runs the query.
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
        if(spStr != null && replaceWith != null)
        	attrValue = replaceSpecialChars(attrValue, spStr, replaceWith);
        	
        Object _activeField = busCompObj;

        String searchSpec = "\"" +
                            attrValue +
                            "\"";
        ( (SiebelBusComp) _activeField).setSearchSpec(attr_FieldName,
            searchSpec);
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
    // Like SetSearchSpec, but every non-object attribute with a non-null value becomes a quoted
    // search spec, key or not. Returns true when at least one was set.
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
    // Runs a key query on busCompObj in this order: view mode, field activation, clearToQuery, key
    // specs from SetSearchSpec, executeQuery(false), then clearToQuery again to drop the query
    // settings. Callers then move through the results with firstRecord. The view mode comes from
    // the object's VM entry, otherwise from the ViewMode property; when neither gives a non-empty
    // value, the component's mode is left unchanged. Returns false when no key spec was set, in
    // which case the query ran without specs.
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

          // The value is parsed as an int, so a non-numeric entry throws NumberFormatException,
          // which this method does not catch.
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
      busCompObj.executeQuery(false);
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
    // Same steps as the two-argument SearchSpec, except that isParent is passed to executeQuery
    // instead of false.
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
		// Same steps as SearchSpec, with SetSearchSpecForRBC supplying a spec for every non-null
		// value instead of only the keys, and with executeQuery(false).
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

	/**
	 *	Sets the view mode of the component, activates the fields of the business
	 *	object, sets the search specs for the component and executes the query.
	 *
	 * @param     boHandler: the object whose query is to be executed.
	 * @param     busComp: the component to be queried.
	 * @param     shouldQueryBeExecuted: passed on to executeQuery.
	 *
	 */ 
	public boolean SearchSpecForRBC(CWConnectorBusObj boHandler, SiebelBusComp busComp, boolean shouldQueryBeExecuted) throws SiebelSearchSpecException
	{
		// Same steps as the two-argument SearchSpecForRBC, with shouldQueryBeExecuted passed to
		// executeQuery. ViewModeInt starts at 1 rather than -1, but setViewMode is called only
		// after a non-empty string was parsed, so that start value never reaches Siebel.
		SiebelUtility.traceMethodEntrance();
		
		boolean RecFound = false;
		int ViewModeInt = 1;

		try
		{			
			// Set the ViewMode			
			SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
			Hashtable BOAttValueTable = null;

			
			SiebelAppSpecInfo sASIinfo = null;
			try
			{
				sASIinfo = aSIRetriever.retrieve(boHandler.getName());
				BOAttValueTable = sASIinfo.getBusObjASItable();
			} catch (SiebelASIRetrieverException a) {
				SiebelUtility.logMsg(35119,6);
				throw new SiebelSetSearchSpecException();
			}

			String ViewModeVal = (String)BOAttValueTable.get("VM");
			if(ViewModeVal == null)
			{
				// See if ViewMode has been specified at userlevel, i.e as a property
				ViewModeVal = (String)SiebelConnectorAgent.connectorProperties.get("ViewMode");

				if (ViewModeVal != null && !ViewModeVal.equals(""))
					ViewModeInt = Integer.parseInt(ViewModeVal);
			}
			else
			{
				ViewModeInt = Integer.parseInt(ViewModeVal);
			}

			if ((ViewModeVal != null) && !ViewModeVal.equals(""))
				busComp.setViewMode(ViewModeInt);
			
			ActivateFields(boHandler, busComp);
			busComp.clearToQuery();
			RecFound = SetSearchSpecForRBC(boHandler, busComp);
			busComp.executeQuery(shouldQueryBeExecuted);

			// clear the query settings left on the business component so
			// the component may be used by another call of ExecuteQuery.
			busComp.clearToQuery();
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
			throw new SiebelSearchSpecException();
		} catch (SiebelActivateFieldsException e) {
			SiebelUtility.logMsg(35093, 6);
			throw new SiebelSearchSpecException();
		} catch (SiebelSetSearchSpecException e) {
			SiebelUtility.logMsg(35094, 6);
			throw new SiebelSearchSpecException();
		}

		SiebelUtility.traceMethodExit();
		return RecFound;
	}
	/**
	 *	Compares requestBO with persistedBO. Returns false as soon as a simple key
	 *	attribute differs; otherwise sets the verbs of the child objects (Create,
	 *	Update or Delete) according to the differences, processes them and returns true.
	 *
	 *  @param  requestBO contains the business object of the request.
	 *  @param  persistedBO contains the business object to compare against.
	 *  @param  busComp contains the reference to the SiebelBusComp
	 *
	**/
	public boolean doComponentCompareAndProcess(CWConnectorBusObj requestBO, CWConnectorBusObj persistedBO, SiebelBusComp busComp) throws SiebelComponentCompareAndProcessException{
		// Compares attribute by attribute in index order, so children of attributes before a
		// mismatching key have already been processed when false is returned. Key simple
		// attributes must be non-null and equal on both sides. Object attributes get verbs by
		// presence: a child in the request but not stored is created, and a stored child missing
		// from the request is deleted. Children on both sides are matched by a recursive
		// comparison, which itself processes their own children.
		SiebelUtility.traceMethodEntrance();
		String attrName = null;
		CWConnectorBusObj RequestBCBO = null;
		CWConnectorBusObj stashedBCBO = null;
		String RequestBCKey = null;
		String stashedBCKey = null;
		int AttrIndex = -1;
		CWConnectorBusObj  DupCWBO = null;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();


		SiebelAppSpecInfo sASIinfo = null;
		SiebelAppSpecInfo sASIInfoFromDB = null;
		try
		{
			sASIinfo = aSIRetriever.retrieve(requestBO.getName());
		} catch (SiebelASIRetrieverException a) {
			SiebelUtility.logMsg(35119,6);
			throw new SiebelComponentCompareAndProcessException();
		}
		try
		{
		sASIInfoFromDB = aSIRetriever.retrieve(persistedBO.getName());
		}
		catch (SiebelASIRetrieverException a) {
			SiebelUtility.logMsg(35119,6);
			throw new SiebelComponentCompareAndProcessException();
		}
		try{
			// the last attribute is left out of the comparison
			for (AttrIndex=0; AttrIndex < requestBO.getAttrCount()-1; AttrIndex++)
			{
				if(requestBO.isKeyAttr(AttrIndex) && !(requestBO.isObjectType(AttrIndex)) )
				{
					attrName = requestBO.getAttrName(AttrIndex);

					RequestBCKey = requestBO.getStringValue(AttrIndex);
					stashedBCKey = persistedBO.getStringValue(AttrIndex);

					if(RequestBCKey == null || stashedBCKey == null)
					{
						return false;
					}
					else
					{
						if (!RequestBCKey.equals(stashedBCKey)) { 
							return false;
						}
					}
				}
				else if (requestBO.isObjectType(AttrIndex) && !requestBO.isMultipleCard(AttrIndex)) {


					attrName = requestBO.getAttrName(AttrIndex);
					Hashtable AttrASIInfoFromDB = sASIInfoFromDB.getAttributeInfo(AttrIndex).getAttrASItable();
					Hashtable AttrASIInfo = sASIinfo.getAttributeInfo(AttrIndex).getAttrASItable();
					if(!requestBO.isIgnore(AttrIndex))
					{
						RequestBCBO = requestBO.getBusObjValue(AttrIndex);
						if (!persistedBO.isIgnore(attrName))
						{
							// A matching single child keeps its own verb, which doVerbForChild
							// inherits from the parent if blank. A non-matching one is replaced:
							// the stored child is deleted and the requested one created.
							stashedBCBO = persistedBO.getBusObjValue(attrName);
							// Same child on both sides: process it as it is,
							// otherwise replace the persisted child by the requested one
							if (doComponentCompareAndProcess(RequestBCBO, stashedBCBO, busComp))
							{
								doVerbForChild(busComp,RequestBCBO,AttrASIInfo);
							}
							else
							{
								stashedBCBO.setVerb("Delete");
								doVerbForChild(busComp,stashedBCBO,AttrASIInfoFromDB);
								RequestBCBO.setVerb("Create");
								doVerbForChild(busComp,RequestBCBO,AttrASIInfo);
							}
						}
						// The object has been created
						else
						{
							RequestBCBO.setVerb("Create");
							doVerbForChild(busComp,RequestBCBO,AttrASIInfo);
						}
					}
					else if(requestBO.isIgnore(AttrIndex))
					{
						// The object has been Ignored/Nulled out from the request value 
						if(!persistedBO.isIgnore(attrName)){
							RequestBCBO = persistedBO.getBusObjValue(attrName);
							RequestBCBO.setVerb("Delete");
							doVerbForChild(busComp, RequestBCBO, AttrASIInfoFromDB);
						}
						 // A PICK attribute whose From value in the request is not null gets a new
						 // empty child with verb Create, attached to the request and processed.
						 // For other types isParentAttrValNull returns true, and nothing is
						 // created.
						 boolean ParentAttrValNull = isParentAttrValNull(requestBO, AttrASIInfo);
							String ObjFoundAttrType = null;
							// Create blank object , set Action to Create and set attr value to it.
							try{
								if(!ParentAttrValNull){
									ObjFoundAttrType = requestBO.getTypeName(AttrIndex);
									CWConnectorBusObj objFoundOBJ = CWConnectorUtil.createBusObj(ObjFoundAttrType);
									objFoundOBJ.setVerb("Create");
									requestBO.setBusObjValue(AttrIndex,objFoundOBJ);
									doVerbForChild(busComp, objFoundOBJ, AttrASIInfo);
								}
							}
							catch (SpecNameNotFoundException wae) {
								SiebelUtility.logMsg(35061,6,ObjFoundAttrType);
								throw new SiebelComponentCompareAndProcessException();
							}
							catch (AttributeNullValueException e) {
								SiebelUtility.logMsg(35099,6,ObjFoundAttrType,Integer.toString(AttrIndex));
								throw new SiebelComponentCompareAndProcessException();
								}
							catch (AttributeValueException e) {
								SiebelUtility.logMsg(35074,6,ObjFoundAttrType,Integer.toString(AttrIndex));
								throw new SiebelComponentCompareAndProcessException();
							}
					}
				}

				else if (requestBO.isObjectType(AttrIndex) && requestBO.isMultipleCard(AttrIndex))
				{

						boolean ObjFoundInStashedBCBO = false;
						CWConnectorBusObj tempBOH = null;
						Hashtable AttrASIInfo = sASIinfo.getAttributeInfo(AttrIndex).getAttrASItable();

						// If the object has not been Ignored from either the
						// current value or Older value
						if (!requestBO.isIgnore(AttrIndex) && !persistedBO.isIgnore(AttrIndex))
						{
							// Request MBOs and Persisted MVBOs
							for(int j=0;j < requestBO.getObjectCount(AttrIndex); j++) {
								// Each request child is compared against the stored children in
								// order and takes the first match. For example, request [A, B]
								// against stored [A, C] gives A Update and B Create, and the pass
								// below then gives C Delete.
								ObjFoundInStashedBCBO = false;
								RequestBCBO = requestBO.getBusObjValue(AttrIndex,j);

								// look for a matching object in the persisted object
								for(int k=0; k < persistedBO.getObjectCount(AttrIndex); k++){
									tempBOH = persistedBO.getBusObjValue(AttrIndex,k);
									ObjFoundInStashedBCBO = doComponentCompareAndProcess(RequestBCBO, tempBOH, busComp);

									if(ObjFoundInStashedBCBO == true) {
										RequestBCBO.setVerb("Update");
										tempBOH.setVerb("Update");
										doVerbForChild(busComp,RequestBCBO, AttrASIInfo);
										break;
									}
								}
								// If the Object is not found

								if(!ObjFoundInStashedBCBO) {
										RequestBCBO.setVerb("Create");
										doVerbForChild(busComp,RequestBCBO, AttrASIInfo);
								}
							}

							// Persisted objects without a match have no verb yet; delete them
							for(int l=0;l < persistedBO.getObjectCount(AttrIndex); l++) {

								// Stored children that matched now carry Update, so only those
								// with a blank verb, the unmatched ones, are deleted. This relies
								// on stored children arriving with blank verbs.
								DupCWBO = null;
								DupCWBO = persistedBO.getBusObjValue(AttrIndex,l);
								String DupVerb = DupCWBO.getVerb();

								if (DupVerb.equals(""))
								{
									DupCWBO.setVerb("Delete");
									doVerbForChild(busComp, DupCWBO, AttrASIInfo);
								}
							}
						}
						else if(requestBO.isIgnore(AttrIndex) && !persistedBO.isIgnore(AttrIndex))
						{
							// Deletion
							for(int o=0;o < persistedBO.getObjectCount(AttrIndex); o++){
								RequestBCBO = persistedBO.getBusObjValue(AttrIndex,o);
								RequestBCBO.setVerb("Delete");
								doVerbForChild(busComp, RequestBCBO, AttrASIInfo);
							}

						}
						else if(!requestBO.isIgnore(AttrIndex) && persistedBO.isIgnore(AttrIndex))
						{
							// Creation
							for(int n=0;n < requestBO.getObjectCount(AttrIndex); n++){
								RequestBCBO = requestBO.getBusObjValue(AttrIndex,n);
								RequestBCBO.setVerb("Create");
								doVerbForChild(busComp, RequestBCBO, AttrASIInfo);
							}
						}
				}

			} // for all attrs of requestBO
	} catch (AttributeNotFoundException e) {
		SiebelUtility.logMsg(35105,6,Integer.toString(AttrIndex),requestBO.getName());
		throw new SiebelComponentCompareAndProcessException();
	} catch (WrongAttributeException e) {
		SiebelUtility.logMsg(35106,6,Integer.toString(AttrIndex),requestBO.getName());
		throw new SiebelComponentCompareAndProcessException();
	} catch (InvalidVerbException e) {
		SiebelUtility.logMsg(35109,6,Integer.toString(AttrIndex),requestBO.getName());
		throw new SiebelComponentCompareAndProcessException();	
	} catch (WrongASIFormatException e) {
		SiebelUtility.logMsg(35079,6,requestBO.getName(), Integer.toString(AttrIndex));
		throw new SiebelComponentCompareAndProcessException();
	}  
	catch (SiebelChildVerbProcessingException e) {
		SiebelUtility.logMsg(35108,6);
		throw new SiebelComponentCompareAndProcessException();	
	}
	SiebelUtility.traceMethodExit();
	return true;
	}

	/**
	 * Maps attribute info to a child type. Without LFN the type is SL. With LFN, later checks
	 * override earlier ones: MVL=active gives MVL, MVL=inactive gives NOMVL, Assoc gives
	 * ASSOCIATE, Assoc with MVL=inactive or any AssocNoMVF gives ASSOCNOMVF, and PL gives PICK.
	 * For example, LFN with MVL=inactive and Assoc gives ASSOCNOMVF, and LFN with MVL=active and
	 * PL gives PICK. LFN with none of these gives null after a logged message.
	 */
	public String getComponentType(Hashtable ASIHash){
		String comptype = null;
		boolean handled = false;
		boolean isMVLactive = true;
		boolean AssocMVFactive = false;

		if(ASIHash.get("LFN") != null)
		{
			if(ASIHash.get("MVL")!=null) {
				if (ASIHash.get("MVL").toString().equalsIgnoreCase("active"))
				{
					comptype = "MVL";
					handled = true;
				}
				else if (ASIHash.get("MVL").toString().equalsIgnoreCase("inactive"))
				{
					comptype = "NOMVL";
					isMVLactive = false;
					handled = true;
				}
			}

			if(ASIHash.get("Assoc")!=null)
			{
				comptype = "ASSOCIATE";
				AssocMVFactive = true;
				handled = true;
			}
			if ((!isMVLactive && AssocMVFactive) || ASIHash.get("AssocNoMVF")!=null)
			{
				comptype = "ASSOCNOMVF";
				handled = true;
			}
			if(ASIHash.get("PL")!=null)
			{
				comptype = "PICK";
				handled = true;
			}
			if(!handled) {
				SiebelUtility.logMsg(35114,6);
			}
		}
		else
		{
			comptype = "SL";
		}
		return comptype;
	}

	/**
	 * Reads a value through the pick list named attrName on busComp; attrName is used both as the
	 * object's attribute name and as the pick list field name. RestOfPickStr is a comma-separated
	 * list of attribute:field pairs; "Country:Country Code" adds the object's Country value as the
	 * spec on the Country Code field. Values are used without the quotes SetSearchSpec adds. After
	 * the query, pick() copies the selection into busComp's record and the pick list's attrName
	 * field is returned. A pair without ':' throws NoSuchElementException.
	 */
	public String doPickListSimpleAttr(CWConnectorBusObj obj,SiebelBusComp busComp,String attrName, String RestOfPickStr) throws SiebelException, AttributeNotFoundException, WrongAttributeException
	{
		SiebelBusComp picklistBC=null;
		String val = null;
		String restofSearchSpec = null;

		picklistBC = busComp.getPicklistBusComp(attrName);
		picklistBC.setSearchSpec(attrName,obj.getStringValue(attrName));

		if(RestOfPickStr != null)
		{
			StringTokenizer st = new StringTokenizer(RestOfPickStr,",");
			while(st.hasMoreTokens()){
				restofSearchSpec = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(restofSearchSpec,":");
				val = obj.getStringValue(st2.nextToken());
				picklistBC.setSearchSpec(st2.nextToken(), val);
			}
		}
		picklistBC.executeQuery(true);
		picklistBC.pick();

		return picklistBC.getFieldValue(attrName);
	}

	/**
	 * Returns false only for a PICK attribute whose From attribute holds a non-null value in
	 * srcBO; every other case gives true. doComponentCompareAndProcess creates an empty pick child
	 * only on false.
	 */
	public boolean isParentAttrValNull(CWConnectorBusObj srcBO, Hashtable AttrASIInfoFromDB) throws WrongASIFormatException, AttributeNotFoundException, WrongAttributeException{

		String AttrType = getComponentType(AttrASIInfoFromDB);
		boolean retValue = true;
		if(AttrType.equals("PICK"))
		{
			String attrName = (String)AttrASIInfoFromDB.get("From");
			if(srcBO.getStringValue(attrName) == null)
			{
				retValue = true;
			}
			else
			{
				retValue = false;
			}
		}
		else
		{
			retValue = true;
		}
		return retValue;
	}
	/**
	 * Wraps the object's SiebelMessage property set as the only child of the input set and calls
	 * the Insert method of the service named by bcName, which is the BSN value. It then prunes the
	 * object and maps the output back with retrieveFirst true. Returns 1, or 0 when the mapping
	 * returns false.
	 */
	public int doIntObjInsert(CWConnectorBusObj obj, SiebelDataBean dataBean, String bcName)throws SiebelCreateException{
		SiebelUtility.traceMethodEntrance();
		int result = 1;
		SiebelPropertySet parentPropSet = new SiebelPropertySet();
		SiebelPropertySet outPropSet = new SiebelPropertySet();
		SiebelPropertySet testsps= null;

		try
		{
			testsps= constructInputPropSet(obj,false,false);
		}
		catch(SiebelPropSetFailedException e)
		{
			SiebelUtility.logMsg(35129,6);
			throw new SiebelCreateException();
		}

		// Set the property set.
		parentPropSet.addChild(testsps);

		//Now insert this into the Siebel Application
		try
		{
			dataBean.getService(bcName).invokeMethod("Insert", parentPropSet, outPropSet);
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087,6,se.getErrorMessage());
			throw new SiebelCreateException();
		}
		try
		{
			// This is CWConnectorBusObj's own prune, not the static prune of this class. It runs
			// after the call, so the output is mapped into the pruned object.
			obj.prune();
		}
		catch(WrongAttributeException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelCreateException();
		}
		catch(AttributeNotFoundException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelCreateException();
		}

		boolean rc = SiebelASIConstants.OUTPUTPROP_SET;
		try
		{
			rc = propSetToBusObjDataHandler(obj, outPropSet,true);
		}
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130,6);
			throw new SiebelCreateException();
		}

		if (!rc)
			result = 0;

		CWConnectorUtil.generateAndTraceMsg(4, 35124, 0);
		return result;
	}

	/**
	 * Requires all keys, prunes the object first, and sends only key attributes (restrictToKeys
	 * true) in the message to the service's Delete method. The output is mapped back into the
	 * object, and the result is 1, or 0 when the mapping returns false.
	 */
	public int doIntObjDelete(CWConnectorBusObj obj, SiebelDataBean dataBean, String bcName) throws SiebelDeleteException{
		SiebelUtility.traceMethodEntrance();
		int result = 1;

		// Make sure all key fields have values
		 try
		 {
			 if(!obj.hasAllPrimaryKeys())
			 {
				 SiebelUtility.logMsg(35115,6,obj.getName());
				 throw new SiebelDeleteException();
			 }
		 }
		 catch(AttributeNotFoundException wae)
		 {
			 SiebelUtility.logMsg(35096,6,obj.getName());
			 throw new SiebelDeleteException();
		 }
		 catch(WrongAttributeException wae)
		 {
			 SiebelUtility.logMsg(35095,6,obj.getName());
			 throw new SiebelDeleteException();
		 }

		SiebelPropertySet parentPropSet = new SiebelPropertySet();
		SiebelPropertySet outPropSet = new SiebelPropertySet();
		SiebelPropertySet testsps= null;

		try
		{
			obj.prune();
		}
		catch(WrongAttributeException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelDeleteException();
		}
		catch(AttributeNotFoundException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelDeleteException();
		}

		try
		{
			testsps= constructInputPropSet(obj,false,true);
		}
		catch(SiebelPropSetFailedException e)
		{
			SiebelUtility.logMsg(35129,6);
			throw new SiebelDeleteException();
		}

		// Set the property set.
		parentPropSet.addChild(testsps);

		try
		{
			dataBean.getService(bcName).invokeMethod("Delete", parentPropSet, outPropSet);
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087,6,se.getErrorMessage());
			throw new SiebelDeleteException();
		}

		boolean rc = SiebelASIConstants.OUTPUTPROP_SET;

		try
		{
			rc = propSetToBusObjDataHandler(obj, outPropSet,true);
		}
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130,6);
			throw new SiebelDeleteException();
		}

		if (!rc)
			result = 0;

		SiebelUtility.traceMethodExit();
		return result;
	}

	/**
	 * Requires all keys and sends the full message (every non-ignored simple attribute and
	 * multiple-cardinality child) to the Update method. It then prunes the object and maps the
	 * output back with retrieveFirst false. Returns 1, or 0 when the mapping returns false.
	 */
	public int doIntObjUpdate(CWConnectorBusObj obj, SiebelDataBean dataBean, String  bcName)throws SiebelUpdateException{
		SiebelUtility.traceMethodEntrance();
		int result = 1;

		// Make sure all key fields have values
		 try
		 {
			 if(!obj.hasAllPrimaryKeys())
			 {
				 SiebelUtility.logMsg(35115,6,obj.getName());
				 throw new SiebelUpdateException();
			 }
		 }
		 catch(AttributeNotFoundException wae)
		 {
			 SiebelUtility.logMsg(35096,6,obj.getName());
			 throw new SiebelUpdateException();
		 }
		 catch(WrongAttributeException wae)
		 {
			 SiebelUtility.logMsg(35095,6,obj.getName());
			 throw new SiebelUpdateException();
		 }

		SiebelPropertySet parentPropSet = new SiebelPropertySet();
		SiebelPropertySet outPropSet = new SiebelPropertySet();
		SiebelPropertySet testsps= null;

		try
		{
			testsps= constructInputPropSet(obj,false,false);
		}
		catch(SiebelPropSetFailedException e)
		{
			SiebelUtility.logMsg(35129,6);
			throw new SiebelUpdateException();
		}

		// Set the property set.
		parentPropSet.addChild(testsps);

		try
		{
			dataBean.getService(bcName).invokeMethod("Update", parentPropSet, outPropSet);
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087,6,se.getErrorMessage());
			throw new SiebelUpdateException();
		}
		try
		{
			obj.prune();
		}
		catch(WrongAttributeException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelUpdateException();
		}
		catch(AttributeNotFoundException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelUpdateException();
		}

		boolean rc = SiebelASIConstants.OUTPUTPROP_SET;

		try
		{
			rc = propSetToBusObjDataHandler(obj, outPropSet,false);
		}
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130,6);
			throw new SiebelUpdateException();
		}

		SiebelUtility.traceMethodExit();
		if (!rc)
			result = 0;

		return result;
	}

    
    /**
     * This method handle Upsert with "Integration Object" as ObjectType
     * Returns 1 if upsert is successful; failures are thrown as SiebelUpdateException
     * @param cwconnBusinessObject
     * @param siebelDataBean
     * @param busServiceName
     * @return int
     * @throws SiebelUpdateException
     */
    
    public int doIntObjUpsert(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName)
        throws SiebelUpdateException 
    {
        // The service method called is the object's own verb, Upsert or InsertOrUpdate as
        // dispatched by doVerbFor. Returns 1 whenever nothing is thrown. An empty output leaves
        // the pruned object as it is.
        SiebelUtility.traceMethodEntrance();
        int status = 1; 
        SiebelPropertySet spsInput= new SiebelPropertySet();  // property set that will contain input property set to be passed to invokemethod
        SiebelPropertySet spsOutput= new SiebelPropertySet(); //property set that will contain output property set return after calling invokemethod
        SiebelPropertySet spsinternal= null; // property set internally constructed for operating the business object for both input and output
        
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,false,false); 
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelUpdateException();
        }
        spsInput.addChild(spsinternal);
        
        try
        {
            siebelDataBean.getService(busServiceName).invokeMethod(cwconnBusinessObject.getVerb(),spsInput,spsOutput);
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage()); //Siebel Exception message
            throw new SiebelUpdateException();        
        } 
        
        /* Remove all the attributes of the business object which do not have 
        a value */
        try
        {
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelUpdateException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelUpdateException();        
        } 
        
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        try
        {
            propSetToBusObjDataHandler(cwconnBusinessObject, spsOutput,false);
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelUpdateException();
        }     
        
        SiebelUtility.traceMethodExit();
        return status;
    }
    
    /**
     * This method handles  Query By ID  with "Integration Object" as ObjectType
     * @param cwconnBusinessObject  
     * @param siebelDataBean
     * @param busServiceName
     * @return
     * @throws SiebelRetrieveException
     */
    
    public int doIntObjQueryById(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName)
    throws SiebelRetrieveException
    {
        // Prunes the object, then builds a flat input set holding only the PrimaryRowId property
        // (isQuery true). That set goes to the QueryById method directly, not wrapped in a parent
        // set. Returns 1 when the first output record was mapped, and -1 when the mapping returned
        // false.
        SiebelUtility.traceMethodEntrance();
        int status = 1;
        
        SiebelPropertySet spsinternal= null;
        /* Remove all the attributes of the business object which do not have 
        a value */
        try
        {
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        } 
        
        // Construct Property Set
        SiebelPropertySet spsin=new SiebelPropertySet();
        SiebelPropertySet spsout=new SiebelPropertySet();
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,true,false);
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelRetrieveException();
        }
        
        //Perform Query ById
        
        try
        {
            siebelDataBean.getService(busServiceName).invokeMethod("QueryById",spsinternal,spsout);
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage());//Siebel Exception message
            throw new SiebelRetrieveException();        
        }
        
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        try
        {
            success = propSetToBusObjDataHandler(cwconnBusinessObject, spsout,false);
           
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelRetrieveException();
        }
        
        SiebelUtility.traceMethodExit();
        
        if(!success)
            status = -1;
        return status;
       
    }
    
    
    /**
     * This method handles  Query By Example  with "Integration Object" as ObjectType
     * @param cwconnBusinessObject  
     * @param siebelDataBean
     * @param busServiceName
     * @return
     * @throws SiebelRetrieveException
     */
    
    public int doIntObjQueryByExample(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName)
    throws SiebelRetrieveException
    {
        // Prunes before building, so the example set is taken from the pruned object. It then
        // calls the method named by the verb (QueryByExample or Query) with the wrapped message.
        // Only the first output record is mapped into the object, and a false mapping result gives
        // -1.
        SiebelUtility.traceMethodEntrance();
        int status = 1;
        
        SiebelPropertySet spsInput=new SiebelPropertySet(); // Property set that contains input Property set which will be passed to invoke method
        SiebelPropertySet spsOutput=new SiebelPropertySet(); // Property set that contain output property set returned by invoke method
        SiebelPropertySet spsinternal= null; // Property set that is constructed internally for operating the business object for both input and output
        
        //Remove Attributes that dont have any value from the business object
        try
        {
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        } 
        
        //Construct spsinternal from business object
        
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,false,false);
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelRetrieveException();
        }
        spsInput.addChild(spsinternal);
        //call invokemethod by passing appropriate input and output property sets    
        try
        {
            siebelDataBean.getService(busServiceName).invokeMethod(cwconnBusinessObject.getVerb(),spsInput,spsOutput);  
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage());//Siebel Exception message
            throw new SiebelRetrieveException();        
        }
        
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        // Update the business object from the spsOutput
        
        try
        {
            success = propSetToBusObjDataHandler(cwconnBusinessObject, spsOutput,false);
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelRetrieveException();
        }
        
        if(!success)
            status = -1;  
        
        SiebelUtility.traceMethodExit();
        return status;
        
    }
    
    
    /**
     * This method handles  Synchronize  with "Integration Object" as ObjectType
     * @param cwconnBusinessObject  
     * @param siebelDataBean
     * @param busServiceName
     * @return
     * @throws SiebelSynchronizeException 
     */
    
    public int doIntObjSynchronize(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName) 
    throws SiebelSynchronizeException 
    {
        // Builds the full message and sends it to Synchronize, then prunes the object and maps the
        // output back; a false mapping result gives 0 instead of 1. Unlike QueryByExample, pruning
        // happens after the call, so it does not change what is sent.
        SiebelUtility.traceMethodEntrance();
        int status = 1;
        
        SiebelPropertySet spsInput=new SiebelPropertySet(); // Property set that contains input Property set which will be passed to invoke method
        SiebelPropertySet spsOutput=new SiebelPropertySet(); // Property set that contain output property set returned by invoke method
        SiebelPropertySet spsinternal= null; // Property set that is constructed internally for operating the business object for both input and output
        
        //Construct spsinternal from business object
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,false,false);
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelSynchronizeException();
        }
        spsInput.addChild(spsinternal);
        
        //call invokemethod by passing appropriate input and output property sets    
        try
        {
            siebelDataBean.getService(busServiceName).invokeMethod("Synchronize",spsInput,spsOutput);  
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage());//Siebel Exception message
            throw new SiebelSynchronizeException();        
        }
        
        //Remove all the attributes of the business object which do not have 
        //a value
        try
        {
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelSynchronizeException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelSynchronizeException();        
        } 
        
        
        // Update the business object from the spsOutput
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        try
        {
            success = propSetToBusObjDataHandler(cwconnBusinessObject, spsOutput,false);
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelSynchronizeException();
        }
        
        if(!success)
            status = 0;  
        
        SiebelUtility.traceMethodExit();
        return status;
        
    }
    
    
    /**
     *  This method constructs the input property set which has to the passed
     *  to Invoke method.
     *  The property set that is constructed is something like this for instance
     <?xml version="1.0" encoding="UTF-16"?>
     <PropertySet>
     <Property displayname="SiebelMessage" name="IntObjectFormat" value="Siebel Hierarchical" />
     <Property displayname="SiebelMessage" name="MessageType" value="Integration Object" />
     <Property displayname="SiebelMessage" name="MessageId" value="" />
     <Property displayname="SiebelMessage" name="IntObjectName" value="" />
     <PropertySet>
     <Property displayname="ListOfSiebel Hierarchy Root IO S1 (Root)PropertySet" name="" value="ListOfSiebel Hierarchy Root IO S1 (Root)PropertySet" />
     <PropertySet>
     <Property displayname="Siebel Hierarchy Root IO S1 (Root)" name="" value="Siebel Hierarchy Root IO S1 (Root)" />
     <Property displayname="Complex Field 1 Order Attachment IO" name="Complex Field 1 Order Attachment IO" value="Modified value" />
     <Property displayname="Complex Field 2 Order Attachment IO" name="Complex Field 2 Order Attachment IO" value="001-915925" />
     <Property displayname="Complex Field 3 Order Attachment IO" name="Complex Field 3 Order Attachment IO" value="1-QSOK" />
     <Property displayname="Simple Field 1 Order Attachment IO" name="Simple Field 1 Order Attachment IO" value="Simple Field 1_90388" />
     <Property displayname="Simple Field 2 Order Attachment IO" name="Simple Field 2 Order Attachment IO" value="Simple Field 2_2" />
     <PropertySet>
     <Property displayname="ListOfASI Simple Order Attachment IOPropertySet" name="" value="ListOfSiebel Hierarchy Root IO S1 (Root)PropertySet" />
     <PropertySet>
     <Property displayname="ASI Simple Order Attachment IO" name="" value="ASI Simple Order Attachment IO" />
     <Property displayname="Child1 Simple Field 1 Order Attachment IO" name="Child1 Simple Field 1 Order Attachment IO" value="Child1 Simple Field 1_21648" />
     <Property displayname="Child1 Simple Field 2 Order Attachment IO" name="Child1 Simple Field 2 Order Attachment IO" value="Child1 Simple Field 2_5762" />
     </PropertySet>
     </PropertySet>
     </PropertySet>
     </PropertySet>
     *
     * @param busObj
     * @param isQuery
     * @param restrictToKeys
     * @return
     * @throws SiebelPropSetFailedException
     */
    
    public SiebelPropertySet constructInputPropSet(CWConnectorBusObj busObj,boolean isQuery,boolean restrictToKeys)
    throws SiebelPropSetFailedException
    {
        // Turns an object into a service input set. With isQuery true, the result is a flat set
        // whose only property, PrimaryRowId, holds the value of the first attribute flagged
        // isPrimaryRowId; that attribute must exist and must not be ignored. Otherwise the set is
        // a SiebelMessage naming the IO, with one ListOf<IO> child holding one IC set. Each
        // non-ignored simple attribute becomes a property under its FN, each non-ignored
        // multiple-cardinality attribute a ListOf<child IC> set, and single-cardinality objects
        // are left out.
        SiebelUtility.traceMethodEntrance();
        SiebelPropertySet mainPS = new SiebelPropertySet();
        SiebelPropertySet listOfICPS=null; // ListOfICPS PropertySet
        SiebelPropertySet icPS=null; //IC property set
        
        SiebelAppSpecInfo boasi=null;
        SiebelASIRetriever boasiRetriever = new SiebelASIRetriever();
        SiebelAppSpecInfo iasi=null;
        SiebelASIRetriever iasiRetriever = new SiebelASIRetriever();
        
        //Retrieve the ASI table for this business object
        try
        {
            boasi = boasiRetriever.retrieve(busObj.getName());
        }
        catch (SiebelASIRetrieverException gae)
        {
            SiebelUtility.logMsg(35119,6); //Retrieving Application Specific Information failed.
            throw new SiebelPropSetFailedException();
        }
        
        //Retrieve the Integration Object name and IC Name from the ASI Table
        String IOName=null;
        String ICName=null;
        Hashtable boht = boasi.getBusObjASItable();
        IOName = (String)boht.get("IO");
        ICName = (String)boht.get("IC");
        
        if(isQuery)
        {
        	boolean foundPrimaryKey = false;
            //Find the first attribute that is of type PrimaryRowId
            
            for(int i = 0; i < busObj.getAttrCount()-1; i++)
            {            
                // The scan stops at the first attribute flagged isPrimaryRowId in the object's
                // info, so any later flagged attribute is not sent.
                if(boasi.getAttributeInfo(i).isPrimaryRowId)
                {
                	foundPrimaryKey = true;
                	if(busObj.isIgnore(i))
                	{
                		SiebelUtility.logMsg(35151, 6);
                		throw new SiebelPropSetFailedException();
                	}
                    String attribValue = null;
                    try
                    {
                        attribValue = busObj.getStringValue(i);
                    }
                    catch(AttributeNotFoundException anfe)
                    {
                        //Attribute not found
                        SiebelUtility.logMsg(35072,6,busObj.getName(),Integer.toString(i)); //Attribute Not Found
                        throw new SiebelPropSetFailedException();
                    }
                    catch(WrongAttributeException ex)
                    {
                        //Wrong Attribute Type
                        SiebelUtility.logMsg(35073,6,busObj.getName(),Integer.toString(i));//Wrong Attribute Type.
                        throw new SiebelPropSetFailedException();
                    }
                    mainPS.setProperty("PrimaryRowId",attribValue);
                    break;
                }
            }
            if(!foundPrimaryKey)
            {
            	SiebelUtility.logMsg(35152, 6);
            	throw new SiebelPropSetFailedException();
            }
        }
        else 
        {
            // Set Some Property values in Main Property Set
            mainPS.setType("SiebelMessage"); 
            mainPS.setProperty("IntObjectFormat","Siebel Hierarchical");
            mainPS.setProperty("MessageType","Integration Object");
            mainPS.setProperty("MessageId","");
            mainPS.setProperty("IntObjectName",IOName);
            
            // Example: IO "Order IO", IC "Order" and a simple attribute with FN "Status" holding
            // "Open" give SiebelMessage, then ListOfOrder IO, then Order with the property
            // Status=Open.
            String listString = "ListOf"+IOName; // List Of Siebel Hierarchy Root IO
            CWConnectorUtil.generateAndTraceMsg(5,35156,0,listString); // ListOf property = {0}
            
            // Construct ListOf (IO Name) Property Set
            listOfICPS=new SiebelPropertySet();
            listOfICPS.setType(listString);
            
            // Construct IC property set
            
            icPS = new SiebelPropertySet();
            icPS.setType(ICName);
            
            //Put Key Attributes and attributes with values into the IC property Set
            for(int i=0;i<busObj.getAttrCount()-1;i++)
            {
                // With restrictToKeys, only key attributes are considered, so a
                // multiple-cardinality attribute is included only when it is itself a key.
                try
                {
                    // If the flag indicate only to restrict to keyattributes
                    // and the attribute is not a key specfied in method scope
                    // don't set the property
                    if(restrictToKeys && !busObj.isKeyAttr(i))
                    {    continue;}
                    
                    //Check whether the attribute is ignored or an object.
                    if(busObj.isIgnore(i) || busObj.isObjectType(i))
                    {
                        // If the attribute is a non-ignored multiple-cardinality object,
                        // add a ListOf property set for its child objects.
                        if(busObj.isMultipleCard(i) && (!busObj.isIgnore(i)))
                        {
                            // Retrieve the multiobjectname and corresponding ASI information
                            String multiObjName = busObj.getTypeName(i);
                            iasi=null;
                            try
                            {
                                iasi =iasiRetriever.retrieve(multiObjName);
                            }
                            catch (SiebelASIRetrieverException gae)
                            {
                                SiebelUtility.logMsg(35119,6);
                                throw new SiebelPropSetFailedException();
                            }                      
                            
                            // Retrieve the IC name for the corresponding business object
                            Hashtable iaht = iasi.getBusObjASItable();
                            String multiObjICName = (String)iaht.get("IC"); // Retrieve IC name from hashtable
                            
                            // Construct the listofIO Property set and add it as the
                            // child to IC PS Property Set
                            String lString = "ListOf"+multiObjICName; //ListOfSiebel Hierarchy IO S1
                            
                            CWConnectorUtil.generateAndTraceMsg(5,35149,0,lString); // ListOf Property Set Name = {0}
                            
                            SiebelPropertySet listOfIO= new SiebelPropertySet();
                            listOfIO.setType(lString);
                            
                            // Now get the multiobjects from the busObj
                            // And for each of those grab the ASI informaation
                            // and set the value
                            
                            SiebelPropertySet iocPS = null;
                            
                            // Each child object becomes one set of the child's IC type, filled by
                            // recursiveConstructPropSet, in index order.
                            for(int j=0;j<busObj.getObjectCount(i);j++)
                            {
                                CWConnectorBusObj temp = busObj.getBusObjValue(i,j);
                                iocPS= new SiebelPropertySet();
                                iocPS.setType(multiObjICName);
                                recursiveConstructPropSet(temp,iocPS);
                                listOfIO.addChild(iocPS);
                            }
                            
                            // To the IOc  property set add the child propertyset listOfIO
                            icPS.addChild(listOfIO);
                        }
                    }
                    // The attribute does not have an object
                    // set the property with FN value as displayname
                    else
                    {
                        
                        // The value is taken as a string and set under the attribute's FN, so
                        // property names are Siebel field names.
                        String attribValue = busObj.getStringValue(i); // Attribute value
                        //Retrieve the ASI table of the business object attribute
                        Hashtable aht = boasi.getAttributeInfo(i).getAttrASItable();
                        
                        icPS.setProperty((String)aht.get("FN"),attribValue);
                        
                    }
                }
                catch(AttributeNotFoundException anfe)
                {
                    //Attribute not found
                    SiebelUtility.logMsg(35072,6,busObj.getName(),Integer.toString(i)); //Attribute Not Found
                    throw new SiebelPropSetFailedException();
                }
                catch(WrongAttributeException ex)
                {
                    //Wrong Attribute Type
                    SiebelUtility.logMsg(35073,6,busObj.getName(),Integer.toString(i));//Wrong Attribute Type.
                    throw new SiebelPropSetFailedException();
                }
                
            }
            
            listOfICPS.addChild(icPS);
            mainPS.addChild(listOfICPS);
        }
        
        SiebelUtility.traceMethodExit();
        return mainPS;
    }
    
    /**
     * This is a recursive function that will construct the entire Siebel Input Property Set from the ASI
     * @param mh
     * @param icPS
     */
    
    public void recursiveConstructPropSet(CWConnectorBusObj mh,SiebelPropertySet icPS) 
    throws SiebelPropSetFailedException
    {
        // Fills icPS from one child object by the same rules as the non-query branch of
        // constructInputPropSet, without the key restriction. Non-ignored simple attributes become
        // properties under their FN, and non-ignored multiple-cardinality children recurse into
        // ListOf<IC> sets; single-cardinality objects are left out. The caller sets icPS's type.
        SiebelAppSpecInfo boasi=null;
        SiebelASIRetriever boasiRetriever = new SiebelASIRetriever();
        
        
        //Retrieve the ASI table for this business object
        try{
            boasi = boasiRetriever.retrieve(mh.getName());
        }
        catch(SiebelASIRetrieverException ex)
        {
            SiebelUtility.logMsg(35119,6); //Retrieving Application Specific Information failed.
            throw new SiebelPropSetFailedException();
        }
        
        SiebelAppSpecInfo iasi=null;
        SiebelASIRetriever iasiRetriever = new SiebelASIRetriever();
        for(int i=0;i<mh.getAttrCount()-1;i++)
        {
            try
            {
                
                //Check whether the attribute is ignored or an object.
                if(mh.isIgnore(i) || mh.isObjectType(i))
                {
                    // If the attribute is a non-ignored multiple-cardinality object,
                    // add a ListOf property set for its child objects.
                    if(mh.isMultipleCard(i) && (!mh.isIgnore(i)))
                    {
                        
                        // Retrieve the multiobjectname and corresponding ASI information
                        String multiObjName = mh.getTypeName(i);
                        iasi=null;
                        try
                        {
                            iasi =iasiRetriever.retrieve(multiObjName);
                        }
                        catch (SiebelASIRetrieverException gae)
                        {
                            SiebelUtility.logMsg(35119,6);
                            throw new SiebelPropSetFailedException();
                        }                      
                        
                        // Retrieve the IC name for the corresponding business object
                        Hashtable iaht = iasi.getBusObjASItable();
                        String multiObjICName = (String)iaht.get("IC"); // Retrieve IC name from hashtable
                        
                        // Construct the listofIO Property set and add it as the
                        // child to IC PS Property Set
                        String lString = "ListOf"+multiObjICName; //ListOfSiebel Hierarchy IO S1
                        
                        CWConnectorUtil.generateAndTraceMsg(5,35149,0,lString); // ListOf Property Set Name = {0}
                        
                        SiebelPropertySet listOfIO= new SiebelPropertySet();
                        listOfIO.setType(lString);
                        
                        // Now get the multiobjects from the busObj
                        // And for each of those grab the ASI informaation
                        // and set the value
                        
                        SiebelPropertySet iocPS = null;
                        
                        for(int j=0;j<mh.getObjectCount(i);j++)
                        {
                            CWConnectorBusObj temp = mh.getBusObjValue(i,j);
                            iocPS= new SiebelPropertySet();
                            iocPS.setType(multiObjICName);
                            recursiveConstructPropSet(temp,iocPS);
                            listOfIO.addChild(iocPS);
                        }
                        
                        // To the IOc  property set add the child propertyset listOfIO
                        icPS.addChild(listOfIO);
                    }
                }
                // The attribute does not have an object
                else
                {
                    
                    String attribValue = mh.getStringValue(i); // Attribute value
                    //Retrieve the ASI table of the business object attribute
                    Hashtable aht = boasi.getAttributeInfo(i).getAttrASItable();
                    icPS.setProperty((String)aht.get("FN"),attribValue);
                    
                }
            }
            catch(AttributeNotFoundException anfe)
            {
                //Attribute not found
                SiebelUtility.logMsg(35072,6,mh.getName(),Integer.toString(i)); //Attribute Not Found
                throw new SiebelPropSetFailedException();
            }
            catch(WrongAttributeException ex)
            {
                //Wrong Attribute Type
                SiebelUtility.logMsg(35073,6,mh.getName(),Integer.toString(i));//Wrong Attribute Type.
                throw new SiebelPropSetFailedException();
            }
        }
        return;
    }
    
    
    /**
     * This method is of conversion of the output Property Set to Business Object
     * @param busObj
     * @param pSet
     * @param retrieveFirst
     * @return
     */
    public boolean propSetToBusObjDataHandler(CWConnectorBusObj busObj,SiebelPropertySet pSet,boolean retrieveFirst)
    throws SiebelPropSetToBusObjFailedException   
    {
        // Reads the service output as the first child of pSet, then that child's first child,
        // whose children are the records. Only the first record is mapped, and only when its type
        // equals the object's IC; any other type throws. With no records, the method logs and
        // returns OUTPUTPROP_NOTSET without touching the object.
        SiebelUtility.traceMethodEntrance();
        boolean successValue = SiebelASIConstants.OUTPUTPROP_SET; // True= Success False = Failure
        SiebelAppSpecInfo asi=null;
        SiebelASIRetriever asiRetriever = new SiebelASIRetriever();
        try
        {
            asi = asiRetriever.retrieve(busObj.getName());
        }
        catch (SiebelASIRetrieverException gae)
        {
            SiebelUtility.logMsg(35119,6); //Retrieve of ASI table Failed
            throw new SiebelPropSetToBusObjFailedException();
        }
        
        //Retrieve the ASI Table Entries
        String ICName="";  // IC Name
        
        Hashtable aht = asi.getBusObjASItable();
        ICName=(String)aht.get("IC");
        
        /** 
         * Code for getting rid of the top property set in the property set passed
         * PropertySet
         * PropertySet
         * Property displayname="ListOf Siebel Hierarchy Root IO S2 (Root)" name="" value="ListOf Siebel Hierarchy Root IO S2 (Root)" 
         * PropertySet
         * Property displayname="Siebel Hierarchy Root IO S2 (Root)" name="" value="Siebel Hierarchy Root IO S2 (Root)" 
         * Property displayname="Complex Field 1 Order Attachment IO" name="Complex Field 1 Order Attachment IO" value="Complex Field 1_52510" 
         * Property displayname="Complex Field 2 Order Attachment IO" name="Complex Field 2 Order Attachment IO" value="Complex Field 2_1" 
         * Property displayname="Complex Field 3 Order Attachment IO" name="Complex Field 3 Order Attachment IO" value="Complex Field 3_2" 
         * Property displayname="Simple Field 1 Order Attachment IO" name="Simple Field 1 Order Attachment IO" value="Simple Field 1_60016" 
         * Property displayname="Simple Field 2 Order Attachment IO" name="Simple Field 2 Order Attachment IO" value="Simple Field 2_2" 
         * PropertySet
         * Property displayname="ListOf ASI Simple Order Attachment IO" name="" value="ListOf ASI Simple Order Attachment IO" 
         * PropertySet
         * Property displayname="ASI Simple Order Attachment IO" name="" value="ASI Simple Order Attachment IO" 
         * Property displayname="Child1 Simple Field 1 Order Attachment IO" name="Child1 Simple Field 1 Order Attachment IO" value="Child1 Simple Field 1_73245" 
         * Property displayname="Child1 Simple Field 2 Order Attachment IO" name="Child1 Simple Field 2 Order Attachment IO" value="Child1 Simple Field 2_2" 
         *         
         */
        //Retrieving the IO Level property set  
        int countPS = pSet.getChild(0).getChild(0).getChildCount();
        // getChild(0).getChild(0) reaches the list set, and its child count is the number of
        // records returned.
        if(countPS == 0)
        {
            SiebelUtility.logMsg(35148, 4, busObj.getName());
            return SiebelASIConstants.OUTPUTPROP_NOTSET;
        }
        
        pSet = pSet.getChild(0).getChild(0).getChild(0); // Top Level property set ignored
        CWConnectorUtil.generateAndTraceMsg(5,35144,0,pSet.getType()); //Response Property set type =  {0}
        if(pSet.getType().equals(ICName))
        {
            CWConnectorUtil.generateAndTraceMsg(5,35145,0); //Property set type matches with IC name from app specific information 
            // Update the data in the business object from the property set
            recursivePropSetToBusObj(busObj,pSet,retrieveFirst);
        }
        else
        {
            // Bad Property Set
            throw new SiebelPropSetToBusObjFailedException();
        }
        SiebelUtility.traceMethodExit();
        return successValue;
    }
    
    

	/*
	 * Handles the execution of Siebel Business Service Methods
	 * Specifically Invokes Siebel Business Service Methods, converts Business Object Instance
	 * to Siebel Property Set (and vice versa) and retrieves Property Sets for Business service input/Output
	 * Contains other utility methods for Business Object processing
	 *
	 */
	/**
	 * Converts a Siebel Hierarchical Property Set
	 * into an ICS Business Object
	 * 
	 * Param CWConnectorBusObj busObjWrapper, SiebelPropertySet codeOutPS, boolean checkObjectType
	 * Return Void
	 **/
	public void propSetToBusObjForCustomBS(CWConnectorBusObj busObjWrapper, SiebelPropertySet codeOutPS, boolean checkObjectType) throws SiebelPropSetToBusObjFailedException {

		// Maps a custom service's output into busObjWrapper's Response attribute. A new Response
		// object takes its simple attributes from the output's top-level properties. If Response
		// has a SiebelMessage attribute, each record under the output's first child's first child
		// becomes a SiebelMessage object: all of them, at indexes 0, 1 and so on, for multiple
		// cardinality, and only the first otherwise. A wrapper without a Response attribute
		// returns unchanged.
		SiebelUtility.traceMethodEntrance();

		CWConnectorBusObj responseBO = null;
		CWConnectorBusObj siebBO = null;
		SiebelPropertySet siebelMsgSet = null;
		String BOType = null;
		String currentBO = null;
		String attrName = null; 
		
		boolean attrFound = false;

		try
		{
			currentBO = busObjWrapper.getName();
			attrName = "Response";

			// Check if the att Response is present in this busobj
			// If it has attr "Response" then it should be weapper Object
			for (int i=0; i < busObjWrapper.getAttrCount()-1; i++)
			{
				// The scan covers all attributes but the last and goes on after the first match.
				if (busObjWrapper.getAttrName(i).equals("Response"))
				{
					attrFound = true;
				}
			}

			if (attrFound == false)
			{
				return;
			}


			// Create a Busobject wrapper object for the passed in BO
			responseBO = CWConnectorUtil.createBusObj(busObjWrapper.getTypeName("Response"));

			// Fill up the properties defined for this Business Service in the wrapper obj
			currentBO = responseBO.getName();

			retrievePropertiesFromPropSet(codeOutPS, responseBO);

			attrName = "SiebelMessage";
			attrFound = true;
			try
			{
				// Retrieve the name of the BO that represents a Siebel Message
				BOType = responseBO.getTypeName(attrName);
			}
			catch(AttributeNotFoundException e)
			{
				attrFound = false;
			}
			
			// Check if this BO has a Siebel Message within it
				if (attrFound == true)
				{
						// Siebel Message BO exists
						// Fill up Business Object for attribute "SiebelMessage"
						
						// Get the name of the PropSet whose contents will now be transferred to BO
						int numberOfPS = codeOutPS.getChild(0).getChild(0).getChildCount();

						// A SiebelMessage attribute with no records in the output is a failure
						// here, unlike in propSetToBusObjDataHandler, which only logs and returns.
						if (numberOfPS == 0)
						{
							// throw exception
							SiebelUtility.logMsg(35148, 6, busObjWrapper.getName());
							throw new SiebelPropSetToBusObjFailedException();
						}

					
						SiebelAppSpecInfo componentASI = null;
						

						SiebelASIRetriever componentASIRetriever = new SiebelASIRetriever();
						String SiebelIntObjName = null;
						
						// Each child property set must be of the Integration Component type
						// named in the ASI of the Siebel Message BO
							
						try
						{
							componentASI = componentASIRetriever.retrieve(BOType);
						}
						catch (SiebelASIRetrieverException e)
						{
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelPropSetToBusObjFailedException();
						}
						Hashtable mappingTable = componentASI.getBusObjASItable();
						SiebelIntObjName = (String)mappingTable.get("IC");

						attrName = "SiebelMessage";


						// The Siebel Message BO can also be multi card
						// In which case codeOutPS will have more than 1 child PS and we have 
						// to process all of them
						currentBO = responseBO.getName();
							if (responseBO.isMultipleCard(attrName))
							{
								for (int i=0; i < numberOfPS; i++)
								{
									// This will be the hierarchical property set whose contents need to be filled up
									siebelMsgSet = codeOutPS.getChild(0).getChild(0).getChild(i);

									// Create the BO representing Siebel Message
									siebBO = CWConnectorUtil.createBusObj(BOType);
									
									CWConnectorUtil.generateAndTraceMsg(5, 35144, 0, siebelMsgSet.getType());
									
									if (!siebelMsgSet.getType().equals(SiebelIntObjName))
									{
										throw new SiebelPropSetToBusObjFailedException();
									}
									CWConnectorUtil.generateAndTraceMsg(5, 35145, 0);
									
									recursivePropSetToBusObj(siebBO, siebelMsgSet, checkObjectType);
									
									responseBO.setBusObjValue(attrName, siebBO, i);
								}
							}
							else
							{
								// This will be the hierarchical property set whose contents need to be filled up
								siebelMsgSet = codeOutPS.getChild(0).getChild(0).getChild(0);

								// Create the BO representing Siebel Message
								siebBO = CWConnectorUtil.createBusObj(BOType);

								CWConnectorUtil.generateAndTraceMsg(5, 35144, 0, siebelMsgSet.getType());
								
								if (!siebelMsgSet.getType().equals(SiebelIntObjName))
								{
									throw new SiebelPropSetToBusObjFailedException();
								}
								
								CWConnectorUtil.generateAndTraceMsg(5, 35145, 0);
								
								recursivePropSetToBusObj(siebBO, siebelMsgSet, checkObjectType);
								// Now populate response with the item constructed
								responseBO.setBusObjValue(attrName, siebBO);
							}
					}
		
			} // close try
			catch (AttributeNullValueException ex)
			{
				SiebelUtility.logMsg(35099, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeValueException ex)
			{
				SiebelUtility.logMsg(35074, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (WrongAttributeException ex)
			{
				SiebelUtility.logMsg(35073, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (AttributeNotFoundException ex)
			{
				SiebelUtility.logMsg(35072, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (SpecNameNotFoundException ex)
			{
				SiebelUtility.logMsg(35061, 6, currentBO);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch

			try
			{
				// Also set the Response in the top level BO
				attrName = "Response";
				currentBO = busObjWrapper.getName();
				// Response is set on the wrapper only after it has been fully built, so a failure
				// above leaves the wrapper's Response as it was.
				busObjWrapper.setBusObjValue("Response",responseBO);
			}// end try
			catch (AttributeNullValueException ex)
			{
				SiebelUtility.logMsg(35099, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeValueException ex)
			{
				SiebelUtility.logMsg(35074, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (WrongAttributeException ex)
			{
				SiebelUtility.logMsg(35073, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (AttributeNotFoundException ex)
			{
				SiebelUtility.logMsg(35072, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
		
		
		SiebelUtility.traceMethodExit();
	}

	/**
	 * Converts a Siebel Hierarchical Property Set
	 * into an ICS Business Object for Siebel CUstom Business Service Output PS
	 * (Siebel Outputs it in a different way)
	 * 
	 * Param CWConnectorBusObj currentBO, SiebelPropertySet currentPropSet, boolean checkObjectType
	 * Return Void
	 **/

	public void recursivePropSetToBusObj(CWConnectorBusObj currentBO, SiebelPropertySet currentPropSet, boolean checkObjectType) throws SiebelPropSetToBusObjFailedException {

		// Copies one record set into currentBO. Each simple attribute takes the property named by
		// its FN, and is left unchanged when that property is absent (null). Each object attribute
		// takes its children from child sets of type ListOf<child IC>, one new object per record
		// at indexes 0, 1 and so on, recursing into each. For example, IC "Contact" with a child
		// set of type "ListOfContact" holding two records fills the attribute's indexes 0 and 1.
		SiebelUtility.traceMethodEntrance();

		SiebelASIRetriever busObjASIRetriever = new SiebelASIRetriever();
		SiebelASIRetriever childASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo busObjASI = null;

		try
		{
			busObjASI = busObjASIRetriever.retrieve(currentBO.getName());
		}
		catch (SiebelASIRetrieverException e)
		{
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelPropSetToBusObjFailedException();
		}

		int numberOfChildPS = currentPropSet.getChildCount();

		for (int i=0; i < currentBO.getAttrCount()-1; i++)
		{
			try
			{
				if (!currentBO.isObjectType(i))
				{
					// Simple attribute: take the value of the property named by the field name in the ASI
					String fieldName = (String)busObjASI.getAttributeInfo(i).getAttrASItable().get("FN");
					String fieldValue = currentPropSet.getProperty(fieldName);
					if (fieldValue != null)
					{
						currentBO.setStringValue(i, fieldValue);
						CWConnectorUtil.generateAndTraceMsg(5, 35143, 0, fieldName, fieldValue);
					}
				}
				else
				{
					SiebelAppSpecInfo childASI = null;
					try
					{
						childASI = childASIRetriever.retrieve(currentBO.getTypeName(i));
					}
					catch (SiebelASIRetrieverException e)
					{
						SiebelUtility.logMsg(35119, 6);
						throw new SiebelPropSetToBusObjFailedException();
					}
					String intCompName = (String)childASI.getBusObjASItable().get("IC");

					// Child records are held under a property set of type ListOf<IntegrationComponent>
					for (int j=0; j < numberOfChildPS; j++)
					{
						SiebelPropertySet childPS = currentPropSet.getChild(j);
						CWConnectorUtil.generateAndTraceMsg(5, 35153, 0, childPS.getType());
						String listOfType = "ListOf" + intCompName;
						if (childPS.getType().equals(listOfType))
						{
							int numberOfRecords = childPS.getChildCount();
							CWConnectorUtil.generateAndTraceMsg(5, 35154, 0, Integer.toString(numberOfRecords));
							for (int k=0; k < numberOfRecords; k++)
							{
								CWConnectorBusObj childBO = CWConnectorUtil.createBusObj(currentBO.getTypeName(i));
								recursivePropSetToBusObj(childBO, childPS.getChild(k), checkObjectType);
								CWConnectorUtil.generateAndTraceMsg(5, 35155, 0);
								currentBO.setBusObjValue(i, childBO, k);
							}
						}
					}
				}
			}
			catch (AttributeNotFoundException ex)
			{
				SiebelUtility.logMsg(35072, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeValueException ex)
			{
				SiebelUtility.logMsg(35098, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (WrongAttributeException ex)
			{
				SiebelUtility.logMsg(35073, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (SpecNameNotFoundException ex)
			{
				SiebelUtility.logMsg(35061, 6, currentBO.getName());
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeNullValueException ex)
			{
				SiebelUtility.logMsg(35099, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
		}
		
		SiebelUtility.traceMethodExit();

	}// end recursivePropSetToBusObj

	/**
	 * Converts a list of Top level  Siebel Genereated Business Objects
	 * into One Siebel Hierarchical Property Set
	 * conforming to the Siebel Hierarchical Business Service Input Spec
	 * 
	 * Param List of CWConnectorBusObj busObjList
	 * Return Siebel Property Set
	 **/

	public SiebelPropertySet constructInputPropSetForCustomBS(Vector busObjList) throws SiebelPropSetFailedException {

		// Builds one SiebelMessage holding all the given objects. IO and IC are taken from the
		// first object's info and used for every entry, and each object becomes one IC set under a
		// single ListOf<IO> set, filled by recursiveConstructPropSet. The list must not be empty;
		// doInvokeBusinessServiceMethod calls this only with at least one object.
		SiebelUtility.traceMethodEntrance();
		SiebelPropertySet outPS = new SiebelPropertySet();
		SiebelPropertySet topLevelPS = null;

		SiebelASIRetriever componentASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo componentASI = null;
		Hashtable mappingTable = null;
		String IntObjName = null;
		String SiebIntCompName = null;


		CWConnectorBusObj topLevelBO = (CWConnectorBusObj) busObjList.get(0);
		try 
		{
			componentASI = componentASIRetriever.retrieve(topLevelBO.getName());
		}
		catch (SiebelASIRetrieverException e)
		{
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelPropSetFailedException();
		}

      // Retrieve the names of the Integration Object 
      // and the Integration Component for the CBOs passed
      mappingTable = componentASI.getBusObjASItable();
      IntObjName = (String)mappingTable.get("IO");
      SiebIntCompName = (String)mappingTable.get("IC");

      // The output prop set will be of Type "SiebelMessage"
      outPS.setType("SiebelMessage");
      outPS.setProperty("IntObjectFormat", "Siebel Hierarchical");
      outPS.setProperty("MessageType", "Integration Object");
		outPS.setProperty("MessageId", "");
		outPS.setProperty("IntObjectName", IntObjName);

      // Create a dummy prop set of type ListOf<IntegrationObjectName> to hold all the Integration Components
      String listOfIntObjType = "ListOf" + IntObjName;
      CWConnectorUtil.generateAndTraceMsg(5, 35156, 0, listOfIntObjType);
      
      	SiebelPropertySet listOfIntObjPS = new SiebelPropertySet();
      	listOfIntObjPS.setType(listOfIntObjType);

      	// Create a separate property set representing each CBO and add it to the listOfIntObj PropertySet
      	CWConnectorBusObj currBO = null;
      	for (int i=0; i<busObjList.size(); i++)
      	{
			currBO = (CWConnectorBusObj)busObjList.get(i);
			topLevelPS = new SiebelPropertySet();
			topLevelPS.setType(SiebIntCompName);

         recursiveConstructPropSet(currBO ,topLevelPS);
         // Add the CBO representation to the listOfIntObj prop set
         listOfIntObjPS.addChild(topLevelPS);
      	}
      	
      	// Add the listOfIntObjPS as a child to output prop set 
      	outPS.addChild(listOfIntObjPS);
   
      
      SiebelUtility.traceMethodExit();
      return outPS;
	}// end constructInputPropSetForCustomBS


	/**
	 * Process the Top level Siebel Genereated Business Objects
	 * and invoke the Business Service method on them
	 * 
	 * Param CWConnectorBusObj busObj, SiebelDataBean dataBean, String busServiceName
	 * Return int
	 **/

	public int doInvokeBusinessServiceMethod(CWConnectorBusObj busObj, SiebelDataBean dataBean, String busServiceName) throws SiebelBusinessServiceException {

		// Calls the business service method named by the object's verb. The input set holds the
		// Request object's simple values as properties, plus one child SiebelMessage set when
		// Request has SiebelMessage objects. The output is mapped into the object's Response
		// attribute. Returns 1 whenever nothing is thrown.
		int returnValue = 1;
		SiebelUtility.traceMethodEntrance();

		String verb = busObj.getVerb();
		SiebelService busService = null;
		SiebelPropertySet codeInPS = new SiebelPropertySet();
		SiebelPropertySet codeOutPS = new SiebelPropertySet();
		SiebelPropertySet codeInPSHier = new SiebelPropertySet();

		// retrieve  Siebel Message BOs
		Vector siebelMessageBOs = getSiebelMessageBO(busObj);
		int SiebelMsgCount = siebelMessageBOs.size();

		// codeInPSHier is replaced and attached only when there is at least one SiebelMessage
		// object; with none, the input carries properties only.
		if (SiebelMsgCount > 0)
		{
			try{
				codeInPSHier = constructInputPropSetForCustomBS(siebelMessageBOs);
			}
			catch (SiebelPropSetFailedException e)
			{
				SiebelUtility.logMsg(35129, 6);
				throw new SiebelBusinessServiceException();
			}
		}
      // Add all the rest of the relavent prop defined in the ASI for this BO 
      // to input prop set
		addPropertiesToInputPropSet(busObj, codeInPS);
		
		if (SiebelMsgCount > 0)
		{
			codeInPS.addChild(codeInPSHier);
		}

		try
		{
			// get reference to the busService
			busService = dataBean.getService(busServiceName);
			// Call the Service
			busService.invokeMethod(verb, codeInPS, codeOutPS);
		}
		catch(SiebelException e) 
		{
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
			throw new SiebelBusinessServiceException();
		}

		// Convert the output PS back to a top-level ICS CBO
		try
		{
			propSetToBusObjForCustomBS(busObj, codeOutPS, true);
		} 
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130, 6);
			throw new SiebelBusinessServiceException();
		}

		SiebelUtility.traceMethodExit();
		return returnValue;
	}


	/**
	 * Sets one property per simple, non-ignored attribute of the Request object, named by
	 * getPropertyName from that object's info. Object attributes such as SiebelMessage are
	 * collected by getSiebelMessageBO instead.
	 */
	public void addPropertiesToInputPropSet(CWConnectorBusObj busObj, SiebelPropertySet codeInPS) throws SiebelBusinessServiceException{

		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever busObjASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo busObjASI = null;
		int i=0;
        
		try 
		{
			String propertyName = null;
			CWConnectorBusObj spcificBO = null;
			
			spcificBO = busObj.getBusObjValue("Request");
			
			try 
			{
				busObjASI = busObjASIRetriever.retrieve(spcificBO.getName());
			}
			catch (SiebelASIRetrieverException e)
			{
				SiebelUtility.logMsg(35119, 6);
				throw new SiebelBusinessServiceException();
			}

			// Now we iterate through each attribute in the BO and set its value as a property to the property set 
			// Except for SiebelMessage, if exists, which is handled seperately
			for (i=0; i < spcificBO.getAttrCount() - 1; i++)
			{
				if (!spcificBO.isObjectType(i))
				{
					propertyName = busObjASI.getPropertyName(i);

				if (!spcificBO.isIgnore(i))
                {
					codeInPS.setProperty(propertyName, spcificBO.getStringValue(i));
				}
				}
			}//end for
		}
		catch (AttributeNotFoundException ex) 
		{
			SiebelUtility.logMsg(35072, 6, busObj.getName(), Integer.toString(i));
			throw new SiebelBusinessServiceException();
		}
		catch (WrongAttributeException ex) 
		{
			SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(i));
			throw new SiebelBusinessServiceException();
		}

		SiebelUtility.traceMethodExit();

	}
	
	/**
	 * Collects the SiebelMessage objects of the object's Request attribute: all of them in index
	 * order for multiple cardinality, the single one otherwise. A Request object without a
	 * SiebelMessage attribute gives an empty vector, and doInvokeBusinessServiceMethod then sends
	 * properties only.
	 */
	public Vector getSiebelMessageBO(CWConnectorBusObj cbo) throws SiebelBusinessServiceException
	{
		SiebelUtility.traceMethodEntrance();
		Vector resultBOs = new Vector();
		
		CWConnectorBusObj currentBOInstance = null;
		String currentBO = null;
		String attrName = null;

		int j=0, attrIndex = 0;
		boolean attrFound = true;
		
		// The Siebel Message BOs, if any, are held in the SiebelMessage attribute of the Request BO
		try
		{
			currentBO = cbo.getName();
			attrName = "Request";

			currentBOInstance  = cbo.getBusObjValue("Request");

			currentBO = currentBOInstance.getName();
			attrName = "SiebelMessage";
			
			try
			{
				// getAttrIndex serves as a presence test: its AttributeNotFoundException only
				// clears attrFound, while the same exception elsewhere in this try fails the call.
				attrIndex =	currentBOInstance.getAttrIndex(attrName);
	
			}
			catch (AttributeNotFoundException ex)
			{
				attrFound = false;
			}
				
			if (attrFound)
			{
				// Check if it is a single card BO or multicard BO
				if (currentBOInstance.isMultipleCard(attrIndex))
				{
					// Need to loop through the Business Objects
					for (j=0; j < currentBOInstance.getObjectCount(attrIndex); j++)
					{
						resultBOs.add(currentBOInstance.getBusObjValue(attrName, j));
					}
				}
				else
				{
					resultBOs.add(currentBOInstance.getBusObjValue(attrName));  
				}	
			}
		}
		catch (AttributeNotFoundException ex)
		{
			SiebelUtility.logMsg(35072, 6, currentBO, attrName);
			throw new SiebelBusinessServiceException();
		}
		catch (WrongAttributeException ex)
		{
			SiebelUtility.logMsg(35073, 6, currentBO, attrName);
			throw new SiebelBusinessServiceException();
		}
		
		SiebelUtility.traceMethodExit();
		return resultBOs;

	}

	/**
	 * Copies setIn's top-level properties into busObj's simple attributes, each looked up by the
	 * field name from busObj's info. Unlike recursivePropSetToBusObj, it does not skip absent
	 * properties: each simple attribute receives whatever getProperty returns for its name.
	 */
	public void retrievePropertiesFromPropSet(SiebelPropertySet setIn, CWConnectorBusObj busObj) throws SiebelPropSetToBusObjFailedException {

		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever busObjASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo busObjASI = null;
		int j=0;

		try 
		{
			busObjASI = busObjASIRetriever.retrieve(busObj.getName());
		}
		catch (SiebelASIRetrieverException e)
		{
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelPropSetToBusObjFailedException();
		}

		try 
		{
			for (j=0; j < busObj.getAttrCount()-1; j++)
			{
				if (!busObj.isObjectType(j))
				{
					busObj.setStringValue(j, setIn.getProperty(busObjASI.getFieldName(j)));
				}
			}
		}
		catch (AttributeValueException ex)
		{
			SiebelUtility.logMsg(35098, 6, busObj.getName(),Integer.toString(j));
			throw new SiebelPropSetToBusObjFailedException();
		}
		catch (AttributeNotFoundException ex) 
		{
			SiebelUtility.logMsg(35072, 6, busObj.getName(), Integer.toString(j));
			throw new SiebelPropSetToBusObjFailedException();
		}
		catch (WrongAttributeException ex) 
		{
			SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(j));
			throw new SiebelPropSetToBusObjFailedException();
		}

		SiebelUtility.traceMethodExit();
	}

}
