package com.valredor.connectors.mqworkflow.resmng;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.mqworkflow.Util;
import com.ibm.workflow.api.Agent;
import com.ibm.workflow.api.ExecutionService;
import com.ibm.workflow.api.FmcException;
import com.ibm.workflow.api.Service;
import com.ibm.workflow.api.ServicePackage.AbsenceIndicator;
import com.ibm.workflow.api.ServicePackage.SessionMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Default factory for Workflow execution service
 */
public class ExecutionServiceResourceFactory implements ResourceFactory {

	/**
	 * These keys name both the entries of defaultArgs and the overrides that createResource
	 * accepts.
	 */
	public static final String SYSTEM_GROUP = "SysGrp";

	public static final String SYSTEM_NAME = "SysName";

	public static final String USER_ID = "UserName";

	public static final String USER_PASSWORD = "UserPwd";

	public static final String AGENT_NAME = "AgentName";

	public static final String LOCATOR_POLICY = "LocPolicy";

	/**
	 * Map, mapping argument names of {@link #createResource(Map)} onto default
	 * arguments
	 */
	private Map defaultArgs = new HashMap();

	/**
	 * Defaults are read once, here. Later configuration changes are not seen by this instance.
	 */
	public ExecutionServiceResourceFactory() {
		defaultArgs.put(SYSTEM_GROUP,
				JavaConnectorUtil.getConfigProp("WorkflowSystemGroup"));
		defaultArgs.put(SYSTEM_NAME,
				JavaConnectorUtil.getConfigProp("WorkflowSystemName"));
		defaultArgs.put(USER_ID,
				JavaConnectorUtil.getConfigProp("ApplicationUserID"));
		defaultArgs.put(USER_PASSWORD,
				JavaConnectorUtil.getConfigProp("ApplicationPassword"));
		defaultArgs.put(AGENT_NAME,
				JavaConnectorUtil.getConfigProp("WorkflowAgentName"));
		defaultArgs.put(LOCATOR_POLICY,
				JavaConnectorUtil.getConfigProp("WorkflowAgentLocatorPolicy"));
	}

	/**
	 * @param args
	 *            Name-value pairs from
	 *            {@link com.valredor.connectors.mqworkflow.resmng.ResourcePool#acquireResource(Map)}.
	 *            Values given here override the defaults read from the
	 *            connector configuration. The following name-value pairs are
	 *            supported (all are optional):
	 *            <ul>
	 *            <li><code>SysGrp</code> - String. System group name.</li>
	 *            <li><code>SysName</code> - String. System name.</li>
	 *            <li><code>UserName</code> - String. User ID.</li>
	 *            <li><code>UserPwd</code> - String. User password.</li>
	 *            <li><code>AgentName</code> - String. Agent name.</li>
	 *            <li><code>LocPolicy</code> - String. Agent locator policy.
	 *            "LOC" (default) or "OSA".</li>
	 *            </ul>
	 * @return Instance of {@link com.ibm.workflow.api.ExecutionService}.
	 * @throws CreateResourceException
	 *             if the locator policy is invalid, or if locating the agent
	 *             or logging on fails
	 * @see com.valredor.connectors.mqworkflow.resmng.ResourceFactory#createResource(Map)
	 */
	public Object createResource(Map args) throws CreateResourceException {
		ExecutionService agent = null;
		try {
			// Merges onto a copy so that defaultArgs is never changed by a call. A key given with
			// a null value overrides the default and is later sent as an empty string. A null args
			// map fails here and comes back as a CreateResourceException.
			Map config = new HashMap(defaultArgs);
			config.putAll(args);

			int locatorPolicy;
			String policy = (String) config.get(LOCATOR_POLICY);
			// A missing policy means LOC, and matching ignores case. Any other value is rejected
			// with the valid options listed.
			if (policy == null || policy.equalsIgnoreCase("LOC")) {
				locatorPolicy = 4;
			} else if (policy.equalsIgnoreCase("OSA")) {
				locatorPolicy = 1;
			} else {
				String[] validOptions = new String[] { "LOC", "OSA" };
				String msg = Util.generateMsg(
						22001,
						6,
						new Object[] {
								"WorkflowAgentLocatorPolicy",
								policy,
								Arrays.asList(validOptions)
										.toString() });
				// Thrown inside the try, so the general catch below wraps this message again as
				// message 50001.
				throw new CreateResourceException(msg);
			}
			// Trace a copy of the configuration with the password hidden
			Map traceConfig = new HashMap(config);
			if (traceConfig.get(USER_PASSWORD) != null)
				traceConfig.put(USER_PASSWORD, "********");
			com.valredor.connectors.mqworkflow.Util.traceInfo(this,
					"Connecting to MQSeries Workflow. Configuration: "
							+ traceConfig, 5);

			Agent agentLocator = new Agent();
			agentLocator.setLocator(locatorPolicy);
			// Missing names and credentials are passed to the workflow API as empty strings, never
			// as null.
			agentLocator.setName(convertNullToBlank(config.get(AGENT_NAME)));
			agent = agentLocator.locate(convertNullToBlank(config
					.get(SYSTEM_GROUP)), convertNullToBlank(config
					.get(SYSTEM_NAME)));
			// Logon needs the agent returned by locate, so it must come after it.
			agent.logon2(convertNullToBlank(config.get(USER_ID)),
					convertNullToBlank(config.get(USER_PASSWORD)),
					SessionMode.DEFAULT, AbsenceIndicator.LEAVE);

			com.valredor.connectors.mqworkflow.Util.traceInfo(this,
					"Connected to MQSeries Workflow as "
							+ ((Service) agent).userID(), 5);
			return agent;
		} catch (FmcException e) {
			String msg = Util.generateMsg(50002, 6,
					new Object[] { e.messageText });
			throw new CreateResourceException(msg);
		} catch (Exception e) {
			String msg = Util.generateMsg(50001, 6,
					new Object[] { e.getMessage() });
			throw new CreateResourceException(msg);
		}
	}

	/**
	 * @param input
	 *            Object to convert to <code>String</code>
	 * @return Passed object as a <code>String</code>. <code>null</code> is
	 *         converted to empty string.
	 */
	private String convertNullToBlank(Object input) {
		// String.valueOf lets non-String values in the argument map be used too.
		return input == null ? "" : String.valueOf(input);
	}

	/**
	 * Logs off from workflow service and discards the resource.
	 *
	 * @param resource
	 *            Instance of {@link com.ibm.workflow.api.ExecutionService}.
	 * @throws Throwable
	 *             If call to logoff fails.
	 * @see com.valredor.connectors.mqworkflow.resmng.ResourceFactory#destroyResource(Object)
	 */
	public void destroyResource(Object resource) throws Throwable {
		((ExecutionService) resource).logoff();
		// Clears only the local parameter; the caller's reference is unchanged.
		resource = null;
	}
}
