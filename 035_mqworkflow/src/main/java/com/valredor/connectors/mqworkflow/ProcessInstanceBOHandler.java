package com.valredor.connectors.mqworkflow;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.resmng.CreateResourceException;
import com.valredor.connectors.mqworkflow.resmng.ExecutionServiceResourceFactory;
import com.valredor.connectors.mqworkflow.resmng.ResourcePool;
import com.ibm.workflow.api.ExecutionService;
import com.ibm.workflow.api.FmcException;
import com.ibm.workflow.api.ProcessInstance;

/**
 * Remote process API. Allows retrieving, suspending, resuming and terminating a process instance.
 */
public class ProcessInstanceBOHandler extends BOHandlerBase {

  /**
   * Guards the one-time creation of the execution service pool, which is static and so shared by
   * every handler instance in this JVM.
   */
  private static final Object POOL_INIT_LOCK = new Object();
  
  private static ResourcePool executionServicePool;

  /**
   * Creates the shared execution service pool on first use and checks that an
   * execution service can be obtained from it.
   */
  public ProcessInstanceBOHandler() throws ConfigurationException {

	// Several handlers may be constructed concurrently. Only the first to take this lock creates
	// and checks the pool; the others find it already set.
	synchronized (POOL_INIT_LOCK) {
	    
	    if (executionServicePool == null) {
	      /* Get the connection limit per Agent instance (repository) */
	      long lConnectionPoolLimit = 0L;
	      // If ConnectionLimit is absent, the pool's max size stays 0. Any text that
	      // Long.parseLong rejects stops construction with a ConfigurationException.
	      String strPoolLimit = JavaConnectorUtil.getConfigProp ("ConnectionLimit");
	      if (strPoolLimit != null) {
	        try {
	          lConnectionPoolLimit = Long.parseLong(strPoolLimit);
		    } catch (NumberFormatException e) {
		      String msg = Util.generateMsg (22001, 6, new Object[] {
		        "ConnectionLimit", strPoolLimit, "a positive integer"});
		      throw new ConfigurationException(msg);
		    }
	      }
    	  ExecutionServiceResourceFactory esFactory = new ExecutionServiceResourceFactory();
	      // The idle time is in milliseconds: 5*60*1000 = 300000, which is five minutes.
	      executionServicePool = new ResourcePool("ExecutionServicePool", esFactory,
	          1 /* min size */,
	          lConnectionPoolLimit /* max size */,
	          5*60*1000 /* max idletime in msec*/);
	      
	      try {
	        // Acquiring and returning one execution service shows at construction time that a
	        // connection can be made. Any failure becomes a ConfigurationException carrying the
	        // cause's message. The pool field is already set by this point, so later constructor
	        // calls do not repeat this check.
	        ExecutionService temp4connectionPooing = (ExecutionService)executionServicePool.acquireResource(null);
		    // return created ExecutionService back to the resource pool
	        executionServicePool.returnResource(temp4connectionPooing);
	      }  catch (Exception e) {
	        throw new ConfigurationException (e.getMessage());
	      }
	    }
      }
  }

  /**
   * Closes the shared pool. Any exception raised while closing is discarded.
   */
  public static void closeAllInstances(long waitTimeout) throws InterruptedException {
    try{
      executionServicePool.close();
    }catch(Exception e){
    }
  }
  /**
   * @see AppSide_Connector.BOHandlerBase#doVerbFor(CxCommon.BusinessObjectInterface, CxCommon.ReturnStatusDescriptor)
   */
  public int doVerbFor(BusinessObjectInterface businessObject, ReturnStatusDescriptor status) {

    Object[] args = { businessObject, status };
    Util.traceMethodEnter(this, "doVerbFor", args);
    Util.traceInfo(this, "Received business object " + Util.describe(businessObject), 1);

    if (JavaConnectorUtil.isTraceEnabled(5)) // Only if we need it
      Util.traceInfo(this, businessObject.dump(), 5);
      
    ProcessInstance processInstance = null;
    ExecutionService esi = null;
    try {
      // The execution service is held only for this call and is returned in the finally block. If
      // acquiring fails, esi stays null and nothing is returned.
      esi = (ExecutionService)executionServicePool.acquireResource(null);
      processInstance = toProcessInstance(businessObject, esi);
      // Verbs match case-insensitively. Retrieve fills the business object and reports status 1,
      // while Suspend, Resume and Terminate report 0. Any other verb ends with status -1 through
      // InvalidContentException.
      if (businessObject.getVerb().equalsIgnoreCase("Retrieve")) {
        toBusObj(processInstance, businessObject);
        status.setStatus(1);
      }
      else if (businessObject.getVerb().equalsIgnoreCase("Suspend")) {
        processInstance.suspend(true);
        status.setStatus(0);
      }
      else if (businessObject.getVerb().equalsIgnoreCase("Resume")) {
        processInstance.resume(true);
        status.setStatus(0);
      }
      else if (businessObject.getVerb().equalsIgnoreCase("Terminate")) {
        processInstance.terminate();
        status.setStatus(0);
      }
      else {
        String msg = Util.generateMsg(21001, 6, new Object[] {
            businessObject.getName(), businessObject.getVerb()});
        throw new InvalidContentException(msg);
      }
      // Traced after the verb runs, so a Retrieve shows the copied values.
      Util.traceInfo(this, businessObject.dump(), 5);
    }
    catch (CreateResourceException e) {
      JavaConnectorUtil.logMsg(e.getMessage(), 6);
      status.setStatus(-2);
      status.setErrorString(e.getMessage());
    }
    catch (InvalidContentException e) {
      JavaConnectorUtil.logMsg(e.getMessage(), 6);
      status.setStatus(-1);
      status.setErrorString(e.getMessage());
    }
    catch (FmcException e) {
      JavaConnectorUtil.logMsg(e.messageText, 6);
      // Only FMC return code 805 maps to status -7; every other FMC error maps to -1.
      status.setStatus(e.rc == 805 ? -7 : -1);
      status.setErrorString(e.messageText);
    }
    catch (InterruptedException e) {
      JavaConnectorUtil.logMsg(e.getMessage(), 6);
      status.setStatus(-2);
      status.setErrorString(e.getMessage());      
    } finally {
      if (esi != null)
        executionServicePool.returnResource(esi);
    }

    Util.traceMethodExit(this, "doVerbFor", args, new Integer(status.getStatus()));
    return status.getStatus();
  }



  /**
   * Copies the data of processInstance into the business object.
   * 
   * @param processInstance
   * @param businessObject
   */
  private void toBusObj(ProcessInstance processInstance, BusinessObjectInterface businessObject) throws FmcException {
    Object[] args = { processInstance, businessObject };
    Util.traceMethodEnter(this, "toBusObj", args);

    // This array is indexed by the numeric state value, so its order must match the values of the
    // state type.
    String[] possibleStates = { "UNDEFINED", "READY", "RUNNING", "FINISHED", "TERMINATED", "SUSPENDED", "TERMINATING", "SUSPENDING", "DELETED" }; 
    
    // setAttribute silently skips any attribute the business object does not define.
    setAttribute(businessObject, "ProcInstID", processInstance.persistentOid());
    setAttribute(businessObject, "ProcInstName", processInstance.name());
    setAttribute(businessObject, "ProcInstParentName", processInstance.parentName());
    setAttribute(businessObject, "ProcInstDescription", processInstance.description());
    setAttribute(businessObject, "ProcInstState", possibleStates[processInstance.state().value()]);
    // Times are stored as milliseconds since the epoch, converted to text.
    setAttribute(businessObject, "LastStateChangeTime", processInstance.lastStateChangeTime().getTime());
    setAttribute(businessObject, "LastModificationTime", processInstance.lastModificationTime().getTime());
    // ProcTemplID is always set to the blank value rather than taken from the instance.
    setAttribute(businessObject, "ProcTemplID", JavaConnectorUtil.getBlankValue());
    setAttribute(businessObject, "ProcTemplName", processInstance.processTemplateName());
    setAttribute(businessObject, "Icon", processInstance.icon());
    setAttribute(businessObject, "Category", processInstance.category());

    Util.traceMethodExit(this, "toBusObj", args, Util.NO_VALUE);
  }

  /**
   * Returns ProcessInstance object from data contained in the busiess object.
   * 
   * @param businessObject business object containing a process instance ID.
   * @param esi to use for retrieval.
   * @return ProcessInstance created from the business object
   * @throws InvalidContentException attribute ProcInstID is not defined in busObj or is invalid
   * @throws FmcException FMC API error retrieving ProcessInstance from ESI
   */
  private ProcessInstance toProcessInstance(BusinessObjectInterface businessObject, ExecutionService esi)
    throws InvalidContentException, FmcException
  {
    Object[] args = { businessObject };
    Util.traceMethodEnter(this, "toProcessInstance", args);
    ProcessInstance p = null;
    try {
      Object tmp = businessObject.getAttrValue("ProcInstID");
      // ProcInstID must be a non-null String. Anything else is rejected as invalid content before
      // the lookup is attempted.
      if (tmp == null || !(tmp instanceof String)) throw new InvalidContentException("Attribute 'procInstID' is invalid.");
      String procInstID = (String)tmp;
      Util.traceInfo(this, "Finding process: " + procInstID, 5);
      p = esi.persistentProcessInstance(procInstID);
    }
    catch (CxObjectNoSuchAttributeException e) {
      // A missing ProcInstID attribute is reported as invalid content that names the business
      // object.
      throw new InvalidContentException("Attribute '"
          + "ProcInstID"
          + "' is not defined in busObj "
          + businessObject.getName() + "."
          );
    }

    
    Util.traceMethodExit(this, "toProcessInstance", args, p);
    return p;
  }
  
  
  /**
   * If there is an attribute defined for the given name in the busiess object, set its value to value.
   * If there is no such attribute, nothing is done.
   * 
   * @param businessObject businessObject to get attribute of
   * @param attrName attribute to set value for
   * @param value value to set for it
   * @return true if the attribute was set
   */
  private static boolean setAttribute(BusinessObjectInterface businessObject, String attrName, Object value) {
    boolean result = false;
    
    // value.toString() runs inside the try, so a null value leaves the attribute unchanged and
    // returns false, the same as a missing attribute.
    try { businessObject.setAttrValue(attrName, value.toString()); result = true; } catch (Exception e) { }
    
    return result;
  }
  
}
