/*
 * Keeps SAP transaction-id records in the "SAPTid" relationship in step with incoming business
 * objects. executeMethod reads two config properties and looks up the method name in a static
 * table to reach SAP_TransId_Mgmt_map. That method runs a continuation loop: node 1 sets the path,
 * node 2 calls transformation2, and node 3 returns the one-element output array. transformation2
 * finds the relationship instance id by TransactionId or RequestId through SQL, then adds, updates
 * or deletes an Event or Request participant according to the verb, filling the new SAP_TransId
 * object as it goes. Errors are logged and rethrown as MapFailureException, which the map method
 * wraps in RunTimeEntityException.
 */
package CyteLio;

import Collaboration.BusObj;

import CxCommon.BaseRunTimes.RunTimeContinuationCtx;
import CxCommon.BaseRunTimes.RunTimeEntityException;
import CxCommon.CxExecutionContext;
import CxCommon.Dtp.DtpConnection;
import CxCommon.Dtp.DtpDataConversion;
import CxCommon.Dtp.MapExeContext;
import CxCommon.Exceptions.DtpConnectionException;
import CxCommon.Exceptions.MapFailureException;
import CxCommon.Exceptions.RelationshipRuntimeException;

import DLM.BaseDLM;

import Server.RelationshipServices.Relationship;

import java.util.Hashtable;
import java.util.Vector;

public class SAP_TransId_Mgmt extends BaseDLM {

  /**
   * Maps each method name to the case number used by the switch in executeMethod, so keys, values
   * and cases must stay in step.
   */
  private static Hashtable htMethodDispatcher = new Hashtable();

  CxExecutionContext cwExecCtx;

  /**
   * Both settings are re-read on every executeMethod call; if a value fails to convert, the
   * previous value stays (0 and false before any successful read).
   */
  private int dataValidationLevel = 0;
  boolean failOnInvalidData = false;

  /**
   * Numbers each continuation context; post-incremented every time a path is enqueued.
   */
  protected int _executionPathSeqNum = 0;

  static {
    htMethodDispatcher.put("SAP_TransId_Mgmt_map", new Integer(0));
  }

  public SAP_TransId_Mgmt() throws RunTimeEntityException {
    try {
            _dummyException();
    } catch (RunTimeEntityException rtex) {
      throw rtex;
    }
  }

  void _dummyException() throws RunTimeEntityException {
    // this method is created to mask java compile errors
    // if there's no try and/or no throw in the generated java code,
    // the java compiler would not compile it
    return;
  }

  public Object[] executeMethod(String method, Object[] args, CxExecutionContext executionCtx) throws RunTimeEntityException {
    runningMethod = method;

    // get data-validation-level property
    String strDataValidationLevel = getConfigProperty("DATA_VALIDATION_LEVEL");
    // Conversion failures are swallowed on purpose, so a missing or malformed property never stops
    // the map.
    try {
       dataValidationLevel = DtpDataConversion.toPrimitiveInt(strDataValidationLevel);
    } catch (Exception ex) {
    }

    String strFailOnInvalidData = getConfigProperty("FAIL_ON_INVALID_DATA");
    try {
      failOnInvalidData = DtpDataConversion.toPrimitiveBoolean(strFailOnInvalidData);
    } catch (Exception ex) {
    }

    cwExecCtx = executionCtx;

    // The method name must be a key of htMethodDispatcher to reach a case here.
    switch (((Integer)htMethodDispatcher.get(method)).intValue()) {

      case 0:
        return SAP_TransId_Mgmt_map(args, executionCtx);

      default:
        logWarning("ASSERT: Incorrect generated code.");
        return null;

    }

  }

  public Object[] SAP_TransId_Mgmt_map(Object[] args, CxExecutionContext cxCtx) throws RunTimeEntityException {
    try {
      String xPath = null;
    // The map context supplies the initiator used as session id and the generic BO, both handed on
    // to transformation2.
    MapExeContext mapCtx = (MapExeContext) cxCtx.getContext("MAPCONTEXT");
    String sessionID = mapCtx.getInitiator();
    
    BusObj bo = mapCtx.getGenericBO();

    // args[0] is the input object and must be a BusObj.
    BusObj mgmtBO = (BusObj)args[0];
    _addVariable("ObjSAP_TransId1", mgmtBO);
    BusObj[] retBO = new BusObj[1];

    // A fresh SAP_TransId object is the sole output; transformation2 fills it, and retBO returns
    // it.
    BusObj sapTransIdBO = new BusObj("SAP_TransId");
    retBO[0] = sapTransIdBO;
    _addVariable("ObjSAP_TransId", sapTransIdBO);
  
    // One path is registered, starting at node 1; node 3 decrements the same counter to decide
    // when to return.
    _executionPathCount++;
    _enqueueCC(new RunTimeContinuationCtx(_executionPathSeqNum++, 1, -1, -1));
    
    while (true) {
      // Node 0 carries an exception type and message recorded on the continuation and rethrows
      // them.
      _currCC = _dequeueCC(xPath);
      if (_getExitStatus())
        return null;          
      switch (_currCC.nextNode) {   
        case 0:
          throw new RunTimeEntityException(_currCC.exceptionType, _currCC.exceptionMsg);
        case 1:
          xPath = "TransactionId";
          _codeNext(2, _currCC);
          break;
        case 2:
          try {
            // transformation2 runs only when internalState is 0, so a resumed continuation does
            // not repeat the database work.
            if(_currCC.internalState == 0)
              transformation2(mgmtBO, sapTransIdBO, sessionID, bo, mapCtx);
            _codeReqDone(_currCC);
            _bc[0] = true;
          } catch (Exception t) {
            // The exception goes to _codeException with the current continuation and path, and
            // break skips the branch to node 3.
            _codeException(t, _exp, _expHdl, 0, _currCC, -1, xPath);
            break;
          }
          xPath = null;
          _bcNext[0] = 3;
          // Schedules node 3 as the single branch leaving node 2.
          _codeBranch(_bc, _bcNext, 1, _currCC, "TransactionId");
          break;
        case 3:
           // With the one path, the count goes from 1 to 0 here, so retBO is returned.
           if(--_executionPathCount < 1)
             return retBO;
          break;
      }
    }     

    } catch (Exception e) {
      // Every failure, including MapFailureException from transformation2, leaves as
      // RunTimeEntityException carrying the original toString text.
      throw new RunTimeEntityException(e.toString());
    }
  }

  /**
   * Chooses one branch by verb, compared ignoring case; any other verb does nothing and the output
   * stays empty.
   */
  protected void transformation2(BusObj input, BusObj output, String sessionID, BusObj bo, MapExeContext mapCtx) throws Exception {
      
  DtpConnection connection = null;
  String sql = null;
  Vector sqlParams = new Vector();

  String tid = input.getString("TransactionId");
  String requestId = input.getString("RequestId");
  String verb = input.getVerb();
  String tidStatus = "";

  try {
    // The connection reaches the relationship's tables, so the SQL below can find instance ids
    // directly.
    connection = getRelConnection("SAPTid");
  }
  catch(DtpConnectionException ex) {
    logError(ex.getMessage());
    throw new MapFailureException("DtpConnectionException");
  }

  if(verb.equalsIgnoreCase("EventCreate")) {
    sql = "SELECT INSTANCEID FROM SAPTid_Event_T WHERE TransactionId=?;";
    sqlParams.add(String.valueOf(tid));

    try {
      connection.executeSQL(sql, sqlParams);
      if(connection.hasMoreRows()) {
        // Only the first column of the first matching row is read, taken as the Integer instance
        // id.
        Integer regId = (Integer)connection.nextRow().elements().nextElement();
        // Copying the stored participant keeps its saved fields, so only the fields set below
        // change before the update.
        output.copy(Relationship.retrieveParticipants("SAPTid", "Event", regId)[0].getBusObj());
        tidStatus = output.getString("TidStatus");
        // Example: stored CREATED with EventFileName "a" and input "b" gives WipFileName "a" and
        // EventFileName "b"; EXECUTED stays as stored; ROLLBACK resets to CREATED and takes the
        // input file name.
        if(tidStatus.equalsIgnoreCase("CREATED")) {
          output.set("WipFileName", output.getString("EventFileName"));
          output.set("EventFileName", input.getString("EventFileName"));
        }
        else if(tidStatus.equalsIgnoreCase("EXECUTED")) {
        }
        else if(tidStatus.equalsIgnoreCase("ROLLBACK")) {
          output.set("TidStatus", "CREATED");
          output.set("EventFileName", input.getString("EventFileName"));
        }
        output.setVerb(verb);
        Relationship.updateParticipantByInstance("SAPTid", "Event", regId, output);
      }
      else {
        // No row for this TransactionId, so the input is copied whole and added as a new Event
        // participant.
        output.copy(input);
        output.setVerb(verb);
        Relationship.addParticipant("SAPTid", "Event", output);
      }
    }
    catch(DtpConnectionException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("DtpConnectionException");
    }
    catch(RelationshipRuntimeException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("RelationshipRuntimeException");
    }
    catch(Exception ex) {
      logError(ex.getMessage());
      throw new MapFailureException("Exception");
    }
  }
  else if(verb.equalsIgnoreCase("EventUpdate")) {
    sql = "SELECT INSTANCEID FROM SAPTid_Event_T WHERE TransactionId=?;";
    sqlParams.add(String.valueOf(tid));

    try {
      connection.executeSQL(sql, sqlParams);
      // With no matching row nothing is stored and the output stays an empty SAP_TransId.
      if(connection.hasMoreRows()) {
        Integer regId = (Integer)connection.nextRow().elements().nextElement();
        output.copy(Relationship.retrieveParticipants("SAPTid", "Event", regId)[0].getBusObj());
        // Only TidStatus comes from the input; all other fields keep their stored values.
        output.set("TidStatus", input.getString("TidStatus"));
        output.setVerb(verb);
        Relationship.updateParticipantByInstance("SAPTid", "Event", regId, output);
      }
    }
    catch(DtpConnectionException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("DtpConnectionException");
    }
    catch(RelationshipRuntimeException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("RelationshipRuntimeException");
    }
    catch(Exception ex) {
      logError(ex.getMessage());
      throw new MapFailureException("Exception");
    }
  }
  else if(verb.equalsIgnoreCase("EventDelete")) {
    sql = "SELECT INSTANCEID FROM SAPTid_Event_T WHERE TransactionId=?;";
    sqlParams.add(String.valueOf(tid));

    try {
      connection.executeSQL(sql, sqlParams);
      if(connection.hasMoreRows()) {
        Integer regId = (Integer)connection.nextRow().elements().nextElement();
        output.copy(Relationship.retrieveParticipants("SAPTid", "Event", regId)[0].getBusObj());
        tidStatus = output.getString("TidStatus");
        // The participant is deleted only when its stored status is EXECUTED; any other status
        // leaves it in place.
        if(tidStatus.equalsIgnoreCase("EXECUTED")) {
          output.set("TidStatus", input.getString("TidStatus"));
          output.setVerb(verb);
          Relationship.deleteParticipantByInstance("SAPTid", "Event", regId, output);
        }
      }
    }
    catch(DtpConnectionException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("DtpConnectionException");
    }
    catch(RelationshipRuntimeException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("RelationshipRuntimeException");
    }
    catch(Exception ex) {
      logError(ex.getMessage());
      throw new MapFailureException("Exception");
    }
  }
  else if(verb.equalsIgnoreCase("RequestCreate")) {
    // With no TransactionId, the Request record is only read back by RequestId; nothing is written
    // to the relationship here.
    if(tid == null || tid.equalsIgnoreCase("")) {
      sql = "SELECT INSTANCEID FROM SAPTid_Request_T WHERE RequestId=?;";
      sqlParams.add(String.valueOf(requestId));
      try {
        connection.executeSQL(sql, sqlParams);
        if(connection.hasMoreRows()) {
          Integer regId = (Integer)connection.nextRow().elements().nextElement();
          output.copy(Relationship.retrieveParticipants("SAPTid", "Request", regId)[0].getBusObj());
          output.setVerb(verb);
        }
        else {
          // No stored Request matches, so the input is returned as is without adding a
          // participant.
          output.copy(input);
        }
      }
      catch(DtpConnectionException ex) {
        logError(ex.getMessage());
        throw new MapFailureException("DtpConnectionException");
      }
      catch(RelationshipRuntimeException ex) {
        logError(ex.getMessage());
        throw new MapFailureException("RelationshipRuntimeException");
      }
      catch(Exception ex) {
        logError(ex.getMessage());
        throw new MapFailureException("Exception");
      }
    }
      else {
    // A TransactionId is present, so the input is stored as a new Request participant.
    try {
      output.copy(input);
      output.setVerb(verb);
      Relationship.addParticipant("SAPTid", "Request", output);
    }
    catch(RelationshipRuntimeException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("RelationshipRuntimeException");
    }
    catch(Exception ex) {
      logError(ex.getMessage());
      throw new MapFailureException("Exception");
    }
      }
  }
  else if(verb.equalsIgnoreCase("RequestUpdate")) {
    // Mirrors EventUpdate but is keyed on RequestId in the Request table.
    sql = "SELECT INSTANCEID FROM SAPTid_Request_T WHERE RequestId=?;";
    sqlParams.add(String.valueOf(requestId));

    try {
      connection.executeSQL(sql, sqlParams);
      if(connection.hasMoreRows()) {
        Integer regId = (Integer)connection.nextRow().elements().nextElement();
        output.copy(Relationship.retrieveParticipants("SAPTid", "Request", regId)[0].getBusObj());
        output.set("TidStatus", input.getString("TidStatus"));
        output.setVerb(verb);
        Relationship.updateParticipantByInstance("SAPTid", "Request", regId, output);
      }
    }
    catch(DtpConnectionException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("DtpConnectionException");
    }
    catch(RelationshipRuntimeException ex) {
      logError(ex.getMessage());
      throw new MapFailureException("RelationshipRuntimeException");
    }
    catch(Exception ex) {
      logError(ex.getMessage());
      throw new MapFailureException("Exception");
    }
  }

  }

}
