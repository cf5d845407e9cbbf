package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;

/**
 * <p> Agent-specific configuration properties.</p>
 *
 */
public class SsaAgentProperties
{
	//	agent properties
	boolean	duplicateEventElimination	= false;
	/**
	 * These fields are package-private and read directly by the handlers. They keep these defaults
	 * (false or null) when a property is unset.
	 */
	String	userName					= null;
	String	password					= null;
	boolean testBackendConnection		= false;
	String	businessObjectNamePrefix	= null;
	String	backendBusComponent			= null;
	String	agentBusComponent			= null;
	boolean	backendTransactionSupport	= false;
	boolean	logByTransaction			= false;
	String 	transactionLogFolder		= null;
	
	/**
	 * The <code>SsaAgentProperties</code> class's default constructor.
	 * 
	 * @throws	PropertyNotSetException	When one of the required agent
	 * 									configuration properties is not set.
	 */
	public SsaAgentProperties()
		throws PropertyNotSetException
	{
		super();
		SsaUtility.trace(1, "SsaAgentProperties()");
		
		//	get all the configuration properties
		SsaUtility.trace(1, "Retrieving Configuration Properties...");
		// Properties are read in this order. A missing required property throws at once, so the
		// properties after it are never read or traced.
		String sDuplicateElimination 		= getConfigPropertyValue("DuplicateEventElimination", false);
		this.userName				 		= getConfigPropertyValue("UserName", false);
		this.password						= getConfigPropertyValue("Password", false);
		String sTestBackendConnection		= getConfigPropertyValue("TestBackendConnection", true);
		this.agentBusComponent				= getConfigPropertyValue("AgentBusComponent", false);
		this.backendBusComponent			= getConfigPropertyValue("BackendBusComponent", false);
		// The value is discarded; the call only makes construction fail when
		// DataHandlerMetaObjectName is missing.
		getConfigPropertyValue("DataHandlerMetaObjectName", true);
		this.businessObjectNamePrefix		= getConfigPropertyValue("BusinessObjectNamePrefix", false);
		String sBackendTransactionSupport	= getConfigPropertyValue("BackendTransactionSupport", true);
		String sLogByTransaction			= getConfigPropertyValue("LogByTransaction", true);
		this.transactionLogFolder			= getConfigPropertyValue("TransactionLogFolder", false);

		//	perform the string-to-builtin conversions
		if (null != sDuplicateElimination)
			this.duplicateEventElimination = sDuplicateElimination.trim().equalsIgnoreCase("true");
		
		// Only "true", ignoring case and surrounding whitespace, gives true: " TRUE " becomes
		// true, while "yes" or "1" become false.
		if (null != sTestBackendConnection)
			this.testBackendConnection = sTestBackendConnection.trim().equalsIgnoreCase("true");
		
		if (null != sBackendTransactionSupport)
			this.backendTransactionSupport = sBackendTransactionSupport.trim().equalsIgnoreCase("true");
		
		if (null != sLogByTransaction)
			this.logByTransaction = sLogByTransaction.trim().equalsIgnoreCase("true");
		
		SsaUtility.trace(1, "All needed configuration properties where successfully retrieved.");
	}	//	SsaAgentProperties()

	/**
	 * Retrieve the value of the specified configuration property.
	 * <p>
	 * If there is no value for the property and it is required,
	 * a <code>PropertyNotSetException</code> is thrown.</p>
	 * 
	 * @param	szConfigName		The name of the desired config property.
	 * @param	bRequired			<code>true</code> if the config property
	 * 								is required and no value will cause an
	 * 								exception to be thrown; <code>false</code>
	 * 								if the config property value is optional.
	 * 
	 * @return	The configuration value.
	 */
	private String getConfigPropertyValue(String szConfigName, boolean bRequired)
		throws PropertyNotSetException
	{
		//	obtain the config property value
		String szValue = CWConnectorUtil.getConfigProp(szConfigName);
		//	never write the password value to the trace
		String szTraceValue = ("Password".equals(szConfigName) && null != szValue) ? "********" : szValue;
		SsaUtility.trace(1, "Config Property Name: '" + szConfigName + "' Value: '" + szTraceValue + "'");
		
		//	check the config property value
		if ((null == szValue) || (szValue.trim().equals("")))
		{
			// A blank value counts as missing. An optional property only logs a warning and still
			// returns its raw null or blank value, which is why callers test for both null and "".
			if (bRequired)
			{
				//	generate the message code 
				String szFormattedMessage = SsaUtility.generateAndLogMessage(null, 50101, 4, szConfigName, "PropertyNotSetException");
				CWConnectorExceptionObject exception = new CWConnectorExceptionObject();
				exception.setMsg(szFormattedMessage);
				// This status of -1 is what the framework receives in the PropertyNotSetException.
				exception.setStatus(-1);
				throw new PropertyNotSetException(exception);
			}
			else
			{
				//	just log the missing config property value with a warning severity
				SsaUtility.generateAndLogMessage(null, 50102, 3, szConfigName, "PropertyNotSetException");
			}
		}
		
		//	return the property value
		return szValue;
	}	//	getConfigPropertyValue
}
