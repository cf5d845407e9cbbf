package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * <p> Business Object Handler</p>
 *
 */
public class SsaBOHandler
	extends CWConnectorBOHandler
{
	/**
	 * This properties object is shared with the agent and every other handler.
	 */
	private SsaAgentProperties		agentProperties = null;
	
	/**
	 * The <code>SsaBOHandler</code> class's constructor.
	 * 
	 * @param	boName	A <code>String</code> object containing the 
	 * 					business object name.
	 */
	public SsaBOHandler(String boName, SsaAgentProperties agentProperties)
	{
		super();
		SsaUtility.trace(1, "SsaBOHandler()");
		
		this.setName(boName);
		this.agentProperties = agentProperties;
	}

	/**
	 * Performs the processing necessary to process a
	 * <code>CWConnectorBusObj</code> type business object and perform the requested
	 * business operation on one or more backend processes.
	 * 
	 * @param	businessObject		The Business Object to process.
	 * 
	 * @return A status code whose meaning is defined by
	 *         the agent's implementation of the connector
	 *         schema's >&lt;success&gt; and
     *         &lt;.fail&gt; declarations.
	 */
	public int doVerbFor(CWConnectorBusObj businessObject)
		throws VerbProcessingFailedException, ConnectionFailureException
	{
		SsaUtility.trace(1, "SsaBOHandler.doVerbFor()");
		
		//	Open the transaction log.
		PrintWriter transLog = null;
			
		try
		{
			//	Open the transaction log, if destination folder specified
			try
			{
				// A log file is opened only when LogByTransaction is true and a non-empty folder
				// is configured. Its name is the millisecond timestamp, "_", the BO name and
				// ".log".
				if ((agentProperties.logByTransaction) &&
					(null != this.agentProperties.transactionLogFolder) &&
					(!this.agentProperties.transactionLogFolder.equals("")))
				{
					java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
					String szTimestamp = formatter.format(new java.util.Date()); 
					FileWriter logFile = new FileWriter(this.agentProperties.transactionLogFolder +
														File.separator +
														szTimestamp +
														"_" +
														this.getName() +
														".log");
					transLog = new PrintWriter(new BufferedWriter(logFile));
				}
			}
			catch (java.io.IOException eIO)
			{
				//	The transaction log is not available.  Log the log file failure.
				SsaUtility.generateAndLogMessage(null, 50301, 2, SsaUtility.stackTraceToString(eIO));
			}
			
			//	Generate the incoming transaction message.
			SsaUtility.generateAndLogMessage(transLog, 50302, 1);
			
			//	make sure the incoming object is not null
			SsaUtility.trace(1, "Making sure the incoming business object is not null...");
			if (null == businessObject)
			{
				// Throwing inside the outer try still reaches the finally block that closes the
				// log.
				CWConnectorExceptionObject msgobj = SsaUtility.generateAndLogException(transLog, -7, 50303, 3, getName());
				throw new VerbProcessingFailedException(msgobj);
			}
			SsaUtility.trace(1, "Incoming business object is valid: " + businessObject.getName());
		
			//	obtain and validate the active verb
			SsaUtility.trace(1, "Obtaining the active verb...");
			String szVerb = businessObject.getVerb();
			SsaUtility.trace(1, "Active verb = " + szVerb);
			SsaUtility.trace(1, "Making sure the active verb is neither null nor empty...");
			// A verb made only of whitespace is rejected just like a null one.
			if ((null == szVerb) || (szVerb.trim().equals("")))
			{
				CWConnectorExceptionObject msgobj = SsaUtility.generateAndLogException(transLog, -7, 50304, 3, getName());
				throw new VerbProcessingFailedException(msgobj);
			}
			SsaUtility.trace(1, "The active verb is OK.");
		
			//	obtain the (optional) locale
			SsaUtility.trace(1, "Obtaining the locale from business object...");
			// The locale is used here only for tracing.
			String szLocale = businessObject.getLocale();
			SsaUtility.trace(1, "Locale = " + szLocale);
			
			//	obtain the BO type
			SsaUtility.trace(1, "Obtaining the BO type from the App Specific Text associated with the business object...");
			// Stays "message" when getAppText throws; any exception from it is ignored.
			String szBOType = "message";	//	the default
			try
			{
				szBOType = businessObject.getAppText("type", ":");
			}
			catch(Exception eType)
			{}
			
			// Only the exact, case-sensitive value "consolidated" goes to the BDE handler; any
			// other value, including the default, goes to the XML handler.
			SsaUtility.trace(1, "The BO type = " + szBOType);
			
			//	log the BO
			SsaUtility.generateAndLogMessage(transLog, 50305, 1, businessObject.dump());
			
			//	route the processing to a BDE BO handler or an XML BO handler
			//	based on the type of business object
			if(szBOType.equals("consolidated"))
			{
				//	handle a BDE BO
				SsaBDEBOHandler bdeBOHandler = new SsaBDEBOHandler(transLog, this.agentProperties, this.getName());
				try
				{
					return bdeBOHandler.doVerbFor(businessObject);
				}
				finally
				{
					// terminate runs whether doVerbFor returns or throws, and it runs before the
					// outer finally closes the log the sub-handler was given.
					bdeBOHandler.terminate();
				}
			}
			else
			{
				//	handle an XML BO
				SsaXMLBOHandler xmlBOHandler = new SsaXMLBOHandler(transLog, this.agentProperties, this.getName());
				try
				{
					return xmlBOHandler.doVerbFor(businessObject);
				}
				finally
				{
					xmlBOHandler.terminate();
				}
			}
		}
		finally
		{
			//	Close the transaction log
			if (null != transLog)
			{
				// The log is closed last, so anything a sub-handler writes during terminate still
				// reaches the file.
				transLog.flush();
				transLog.close();
			}
		}
	}	//	doVerbFor()

}
