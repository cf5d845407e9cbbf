package com.valredor.connectors.mqworkflow.resmng;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.mqworkflow.Util;
import com.ibm.workflow.api.Agent;
import com.ibm.workflow.api.ExecutionService;
import com.ibm.workflow.api.FmcException;
import com.ibm.workflow.api.ServicePackage.AbsenceIndicator;
import com.ibm.workflow.api.ServicePackage.SessionMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Class containing methods to create, test, and manage
 *   <code>ExecutionService</code> connections to MQ Series Workflow.
 */


public class ExecutionServiceResourceFactory implements com.valredor.connectors.mqworkflow.resmng.ResourceFactory
{

  /**
   * Notice embedded into the object code.
   */
  public static final String COPYRIGHT =
    "(C) Copyright Sample Vendor 2002.";

  /**
   * CTOR. Creates an instance of <code>ExecutionServiceResourceFactory</code>
   */
  public ExecutionServiceResourceFactory()
  {
	// Prepare default arguments for logon
	m_defaultArgs.put(SYSTEM_GROUP, JavaConnectorUtil.getConfigProp("WorkflowSystemGroup"));
	// Values are read once, at construction, and may be null. createResource passes nulls on as
	// empty strings.
	m_defaultArgs.put(SYSTEM_NAME, JavaConnectorUtil.getConfigProp("WorkflowSystemName"));
	m_defaultArgs.put(USER_ID, JavaConnectorUtil.getConfigProp("ApplicationUserID"));
	m_defaultArgs.put(USER_PASSWORD, JavaConnectorUtil.getConfigProp("ApplicationPassword"));
	m_defaultArgs.put(AGENT_NAME, JavaConnectorUtil.getConfigProp("WorkflowAgentName"));
	m_defaultArgs.put(LOCATOR_POLICY, JavaConnectorUtil.getConfigProp("WorkflowAgentLocatorPolicy"));
  }

  /**
   * Creates an instance of<code>ExecutionService</code> and logs on a given
   * user to a specified system group and name. The <code>AgentName</code>
   * may also be optionally provided. Optionally specify a locator policy to
   * be used in locating the MQ Series Workflow server. Takes the following
   * parameters, which override the configured defaults:
   * <ul>
   *	 <li><code>SysGrp</code> Name of system group
   *	 <li><code>SysName</code> Name of server managing the system group
   *	 <li><code>UserName</code> MQ Workflow login ID
   *	 <li><code>UserPwd</code> MQ Workflow login password
   *	 <li> <code>AgentName</code> Agent name (Optional)
   *	 <li> <code>LocPolicy</code> Locator policy (Optional: Default is <code>LOC</code>)
   * </ul>
   *
   * @return An object of type <code>com.ibm.workflow.api.ExecutionService</code>
   *
   * @throws CreateResourceException Thrown by this method if the return
   *                                 object could not be instantiated.
   */
  public Object createResource(Map receivedArgs)
    throws CreateResourceException
  {
    ExecutionService exeSrv = null;
	int locPolicy;

    try
    {
		// Validate and use received arguments
		Map args = new HashMap(m_defaultArgs);
		args.putAll(receivedArgs);
		String locatorPolicy = (String) args.get(LOCATOR_POLICY);

		// Matching ignores case, and an absent policy counts as LOC. LOC maps to 4 and OSA maps to
		// 1. Any other value, such as "xyz", fails with the acceptable values listed.
		if(locatorPolicy == null || locatorPolicy.equalsIgnoreCase("LOC")) {
			locPolicy = 4;
		}
		else if(locatorPolicy.equalsIgnoreCase("OSA")) {
			locPolicy = 1;
		}
		else {
			String[] acceptableValues = new String[] {"LOC","OSA"};
			String msg = Util.generateMsg(22001, 6, new Object[] {"WorkflowAgentLocatorPolicy", locatorPolicy, Arrays.asList(acceptableValues).toString()});
			throw new CreateResourceException(msg);
		}

		// Null values are passed on as empty strings.
		// The password is masked in the trace output.
		Map traceArgs = new HashMap(args);
		// Only the trace copy is masked; args keeps the real password for logon.
		if (traceArgs.get(USER_PASSWORD) != null) {
			traceArgs.put(USER_PASSWORD, "********");
		}
		Util.traceInfo(this, "Connecting to MQSeries Workflow. Configuration: " + traceArgs, 5);

		Agent agent = new Agent();
		agent.setLocator(locPolicy);
		agent.setName(convertNullToBlank(args.get(AGENT_NAME)));
        // setLocator and setName must come before locate so the agent uses them.
        exeSrv = agent.locate(convertNullToBlank(args.get(SYSTEM_GROUP)),convertNullToBlank(args.get(SYSTEM_NAME)));

		exeSrv.logon2(convertNullToBlank(args.get(USER_ID)),convertNullToBlank(args.get(USER_PASSWORD)), SessionMode.DEFAULT, AbsenceIndicator.LEAVE);
		Util.traceInfo(this, "Connected to MQSeries Workflow as " + exeSrv.userID(), 5);
    }
    catch(FmcException e)
    {
    	// FmcException carries its text in messageText. Any other exception falls to the general
    	// handler and uses getMessage. Both are rethrown as CreateResourceException.
    	String msg = Util.generateMsg(50002, 6, new Object[] {e.messageText});
		throw new CreateResourceException(msg);
    }
    catch (Exception e)
    {
		String msg = Util.generateMsg(50001, 6, new Object[] {e.getMessage()});
		throw new CreateResourceException(msg);
    }

    return exeSrv;
  }


  /**
   * String.valueOf on a null reference yields "null", so null is checked first and becomes "".
   */
  private String convertNullToBlank (Object obj) {
      String result = "";
       // if String comes over as null - don't cast otherwise result will be "null"
	  if (obj != null) {
	     result = String.valueOf(obj);
	  }
	  return result;
  }
//*--------------------------------------------------------------------------------------------------------**

  /**
   * Closes and destroys the given <code>ExecutionService</code> .
   *
   * @param obj the <code>ExecutionService</code> to log off.
   *
   * @throws java.lang.Throwable Thrown by this method if the object
   *                             could not be closed.
   */
  public void destroyResource(Object obj) throws Throwable
  {
    ((ExecutionService)obj).logoff();

    obj = null;
  }


//*--------------------------------------------------------------------------------------------------------**

  //**********************************************************
  //MEMBER VARIABLES
  //**********************************************************
    /**
	 * The name of the optional system group parameter.
	 */
	public static final String SYSTEM_GROUP = "SysGrp";

	/**
	 * The name of the optional system name parameter.
	 */
	public static final String SYSTEM_NAME = "SysName";

	/**
	 * The name of the required workflow user id parameter.
	 */
	public static final String USER_ID = "UserName";

	/**
	 * The name of the required workflow password parameter.
	 */
	public static final String USER_PASSWORD = "UserPwd";


	/**
	 * The name of the optional agent name parameter.
	 */
	public static final String AGENT_NAME = "AgentName";

	/**
	 * The name of the optional locator policy.
	 */
	public static final String LOCATOR_POLICY = "LocPolicy";

	/**
	 * Map of default arguments
	 */
	private Map m_defaultArgs = new HashMap();
//*--------------------------------------------------------------------------------------------------------**

}
