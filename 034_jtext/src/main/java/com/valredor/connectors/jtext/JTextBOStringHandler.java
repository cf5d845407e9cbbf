package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectBase;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.jtext.format.Formatter;
import com.valredor.connectors.jtext.ftp.FTPConnectionPool;
import com.valredor.connectors.jtext.ftp.exception.FTPConnectionRefusedException;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

public class JTextBOStringHandler
{
	public static final String COPYRIGHT =
          "(C) Copyright IBM Corporation 2002.";
    protected static JTextBOStringHandler boStringHandler = null;
    //if the boString and/or file name parameters are not returned correctly,
    //then the bo has problems and should be skipped
    public static boolean boStatusCorrupted = false; 

    public static void configure()
    { 
        if (boStringHandler == null)
            boStringHandler = new JTextBOStringHandler(); 
    }

    public static JTextBOStringHandler getJTextBOStringHandler()
    {
        return boStringHandler;
    }

	public static final String MO_PROP_DELIM = ";";
	public static final String MO_NAME_VALUE_DELIM ="=";
	public static final String EXT_DELIM = ".";
	public static final String SEQ_DELIM = "_";

    public synchronized int handleBOEvent(BusinessObject bo, ReturnStatusDescriptor status)
    {
        if (bo == null || status == null)
        {
			throw new IllegalArgumentException ("INTERNAL ERROR : Invalid Inputs");
        }
        int ret = 0;
        FileRecordWriter rw;
        rw = FileRecordWriter.createRecordWriter();
		
		JavaConnectorUtil.traceWrite (4, ""
					+ ConnectorUtil.NEWLINE + "\t JTextBOStringHandler:: Entering handleBOEvent()"
		);

		BusinessObject processedBO = bo;
		boolean isWrapperBO = WrapperBO.isWrapperBO (bo);

		//extract the BO from rhe Wrapper
		//if the wrapper does not contain any BO then treat it as a normal BO
		if (isWrapperBO)
		{
			processedBO = WrapperBO.extractBOFromWrapper (bo);
			if (processedBO == null)
			{
				processedBO = bo;
				Workbin2.generateAndLogMsg(106001, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {((CxObjectBase)bo).getName()});
				isWrapperBO = false;
			}
		}

		BusinessObjectInterface dynamicChildBO = getDynamicChildBO (bo);
		String childMOFileName = null;
		int childMOFileWriteMode = WrapperBO.DCHILD_WRITE_MODE_APPEND;

        if (dynamicChildBO != null)
		{
			childMOFileName = getFileNameFromChildMO (dynamicChildBO);
		}

		if (childMOFileName != null)
		{
			childMOFileWriteMode = getWriteModeFromChildMO (dynamicChildBO);
		}

		if (dynamicChildBO == null)
		{
			if (boStatusCorrupted)
			{
				status.setErrorString ("**** ERROR :: You can have either WrapperBO or Dynamic Child MO, but not both. '"
										 + ((CxObjectBase)bo).getName() + "' contains both. "
										 + "This combination is not allowed. "
										 + "Ignoring this BO."
										);
				ret = -1;
			}
		}

		String boName = ((CxObjectBase)processedBO).getName();
		String wrapperFileName = WrapperBO.getFileNameFromWrapper (bo);

		if  (isWrapperBO)
		{
			int wrapperFileWriteMode = WrapperBO.getWriteModeFromWrapper (bo);
			//Add the BO to the cache. so that all related BOs can be written
			//into the same file
		    WrapperBO.addWrappedBO (boName, wrapperFileName, wrapperFileWriteMode);

			if (wrapperFileName != null)
            {
                if (JavaConnectorUtil.isTraceEnabled (3))
                {
                    JavaConnectorUtil.traceWrite (3, ""
                                    + "Using Wrapper Object '"
                                    + ((CxObjectBase)bo).getName() + "'" + "\n"
                                    + "    Processing BO   : "
                                    + ((CxObjectBase)processedBO).getName() + "."
                                    + processedBO.getVerb() + "\n"
                                    + "    FileName        : "
                                    + wrapperFileName + "\n"
                                    + "    FileWriteMode   : "
                                    + (wrapperFileWriteMode == WrapperBO.FILE_WRITE_MODE_OVERWRITE ? "OVERWRITE" : "APPEND")
                    );
                }
            } 
		}

		String boString = null;
		BOFile boFileObj = null;

		try
		{
		try
		{
			switch (ConnectorAgent.PROCESS_TYPE)
			{
				case 0:
						Formatter formatter = Formatter.getFormatter (boName, '\u0001');
						if (formatter == null)
						{
						    Workbin2.generateAndLogMsg(106002, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {boName});
						    break;
					    }

						if (JavaConnectorUtil.isTraceEnabled (4))
						{
							JavaConnectorUtil.traceWrite (4, ""
									+ "\t JTextBOStringHandler::handleBOEvent() : Formatter = {"
									+ formatter.toString()
									+ "} selected for BO = {"
									+ boName
									+ "}"
							);
						}

						formatter.setBO (processedBO);
						boString = formatter.getBOString (true);

						break;

				case 1:
						//Get the data handler class name and set the properties
						String propName = MOManager.PROP_OUTPUT_DATAHANDLER + "." + "ClassName";
						String dataHandlerClass = MOManager.getMOConfigValue(boName, propName);

						if (dataHandlerClass != null)
						{
							DataHandler dataHandler = DataHandler.createHandler(dataHandlerClass, null, null);

							if (JavaConnectorUtil.isTraceEnabled (4))
							{
								JavaConnectorUtil.traceWrite (4, ""
										+ "\t JTextBOStringHandler::handleBOEvent() : DataHandler = {"
										+ dataHandler.toString()
										+ "} selected for BO = {"
										+ boName
										+ "}"
								);
							}

							dataHandler.setOption("TracingSubSystem", "JTextConnectorConnectorAgent");
							dataHandler.setOption ("BOName", boName);
							//set the name of the Data Handler attribute
							String mo_name = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DATAHANDLER);
							
							if (mo_name != null)
							{
								DataHandler.setConfigMOName(mo_name);
							}
							boString = dataHandler.getStringFromBO(processedBO, JavaConnectorUtil.createBusinessObject(mo_name));

							if (JavaConnectorUtil.isTraceEnabled (4))
							{
								JavaConnectorUtil.traceWrite (4, ""
										+ "\t JTextBOStringHandler::handleBOEvent() : Created the string= {"
										+ boString
										+ "} from  BO= {"
										+ ((CxObjectBase)processedBO).getName()
										+ " } successfully"
								);
							}
						}
						else
						{
							status.setErrorString ( ""
								+ ConnectorUtil.NEWLINE
								+ "\t **** ERROR ::"
								+ "Unable to create DataHandler. "
								+ "Reason :: Unable to get the value of the attribute '"
								+ "ClassName"
								+ "'. "
								+ "Check the '" + "ClassName"
								+ "' attribute of DataHandler MO"
							);
							ret = -1;
						}

						break;

				default:
						break;
			}

			if (isWrapperBO)
			{
				//get the boFileobject from the cache
				boFileObj = WrapperBO.getBOFileObject(boName);
				//remove the BO from the cache after getting data from the boFileObject
				//otherwise, you may run into memory leaks
				WrapperBO.removeBOFileObject(boName);
				if (boFileObj.fileWriteMode == WrapperBO.FILE_WRITE_MODE_FAILURE)
				{
					Workbin2.generateAndLogMsg(106003, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {boFileObj.filename});
				}
				else
				{
					if ((boString == null) || (boStatusCorrupted == true))
					{
						//if the boString is corrupted do not write any thing in the file
					}
					else
					{
						rw.writeBOStringToFile (((CxObjectBase)processedBO).getName(), boString, boFileObj.filename, boFileObj.fileWriteMode);
					}
				}
			}
			else if (dynamicChildBO != null)
			{
				if (childMOFileWriteMode == WrapperBO.DCHILD_WRITE_MODE_FAILURE)
				{
					Workbin2.generateAndLogMsg(106003, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {childMOFileName});
				}
				else
				{
					if (boStatusCorrupted == true)
					{
						//if the boString is corrupted do not write any thing in the file
					}
					else
					{
						JavaConnectorUtil.traceWrite (3, "" 
							+ ConnectorUtil.NEWLINE
							+ "\t Using Dynamic Child MO '"
							+ dynamicChildBO.getName() + "'" + "\n "
							+ "   Processing BO   : "
							+ ((CxObjectBase)processedBO).getName() + "."
							+ processedBO.getVerb() + "\n"
							+ "    FileName        : "
							+ childMOFileName + "\n"
							+ "    FileWriteMode   : "
							+ (childMOFileWriteMode == 1 ? "OVERWRITE" : "APPEND")
						);						

						rw.writeBOStringToFile(((CxObjectBase)processedBO).getName(), boString, childMOFileName, childMOFileWriteMode);
					}
				}
			}
			else
			{
				//This BO is neither a wrapper nor Dynamic con
				//check whether the connection has to be kept open or not
				String keepFTPConnectionOpen = MOManager.getMOConfigValue(boName, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
				int retryCount = 0;
				final int RETRY_COUNT = 100;

				boolean boWritten = false;
				while ( (boWritten == false) && (retryCount < RETRY_COUNT))
				{
					try
					{
						if (boString == null)
						{
							//if the boString is corrupted do not write any thing in the file
							break;
						}
						else if (boStatusCorrupted == true)
						{
							//if the boString is corrupted do not write any thing in the file
							break;
						}
						else
						{
							rw.writeBOStringToFile(((CxObjectBase)processedBO).getName(), boString, null, -1);
							//this is a success case. no need to retry. set the boWritten flag
							boWritten = true;	
						}
					}
					catch (FTPConnectionClosedException cce)
					{
						retryCount++;
						Workbin2.generateAndLogMsg(106005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {"Retrying for FTPConnectionClosedException : " + retryCount});
						boWritten = false;
						if (keepFTPConnectionOpen.equalsIgnoreCase("true"))
						{
							//remove the closed connection from the pool
							String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
							FTPConnectionPool connectionPool = FTPConnectionPool.getConnectionPool(outputDir, boName);
							String connectionString = Workbin2.getWorkbin().getConnectionString(outputDir,
																								boName,
																								2);
							connectionPool.removeConnection(connectionString);
						}
					}
					catch (FTPConnectionRefusedException cere)
					{
						retryCount++;
						Workbin2.generateAndLogMsg(106005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {"Retrying for FTPConnectionRefusedException : " + retryCount});
						boWritten = false;
						if (keepFTPConnectionOpen.equalsIgnoreCase("true"))
						{
							//remove the closed connection from the pool
							String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
							FTPConnectionPool connectionPool = FTPConnectionPool.getConnectionPool(outputDir, boName);
							String connectionString = Workbin2.getWorkbin().getConnectionString(outputDir,
																								boName,
																								2);
							connectionPool.removeConnection(connectionString);
						}
					}
					catch (IOException ioe)
					{
						retryCount++;
						Workbin2.generateAndLogMsg(106005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {"Retrying for IOException : " + retryCount});
						boWritten = false;
						if (keepFTPConnectionOpen.equalsIgnoreCase("true"))
						{
							//remove the closed connection from the pool
							String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
							FTPConnectionPool connectionPool = FTPConnectionPool.getConnectionPool(outputDir, boName);
							String connectionString = Workbin2.getWorkbin().getConnectionString(outputDir,
																								boName,
																								2);
							connectionPool.removeConnection(connectionString);
						}
					}
					catch (Exception e)
					{
						//throw the exception here
						if (e instanceof FTPWrapperException)
						{
							throw new FTPWrapperException(e.getMessage());
						}
						else
						{
							retryCount++;
							Workbin2.generateAndLogMsg(106005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {"Retrying for Exception : " + retryCount});
							boWritten = false;
							if (keepFTPConnectionOpen.equalsIgnoreCase("true"))
							{
								//remove the closed connection from the pool
								String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
								FTPConnectionPool connectionPool = FTPConnectionPool.getConnectionPool(outputDir, boName);
								String connectionString = Workbin2.getWorkbin().getConnectionString(outputDir,
																									boName,
																									2);
								connectionPool.removeConnection(connectionString);
							}
						}
					}
				} //end while

				//if all reties (RETRY_COUNT) are over then write the BO
				if (boWritten == false && boString != null && boStatusCorrupted == false)
				{
					rw.writeBOStringToFile(((CxObjectBase)processedBO).getName(), boString, null, -1);
				}
			}
		}
		catch (FTPConnectionClosedException cce)
		{
			if (MOManager.getMOConfigValue(boName, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN).equalsIgnoreCase("true"))
			{
				//remove the closed connection from the pool
				String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
				FTPConnectionPool connectionPool = FTPConnectionPool.getConnectionPool(outputDir, boName);
				String connectionString = Workbin2.getWorkbin().getConnectionString(outputDir,
																					boName,
																					2);
				connectionPool.removeConnection(connectionString);
			}
            Workbin2.generateAndLogMsg(106004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {cce.toString()});
            status.setErrorString("**** ERROR : " + cce.getMessage());
			ret = -1;
        }
		catch(FTPConnectionRefusedException fce)
		{
			String keepFTPConnectionOpen = MOManager.getMOConfigValue(boName, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
			Workbin2.generateAndLogMsg(106004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {fce.toString()});
			status.setErrorString("**** ERROR : " + fce.getMessage());

			if(keepFTPConnectionOpen.equalsIgnoreCase("true"))
			{
				try
				{
					FTPConnectionPool connectionPool = FTPConnectionPool.getConnectionPool();
					if (connectionPool != null)
					{
						connectionPool.CloseAllFTPConnection();
					}
				}
				catch (IOException ie)
				{}
			}

			ret = -1;
		}
		catch (Exception e)
		{
			Workbin2.generateAndLogMsg(106004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString()});
			status.setErrorString("**** ERROR : " + e.getMessage());
			ret = -1;
		}
	}
	catch (Exception e)
	{
		Workbin2.generateAndLogMsg(106005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString()});
		status.setErrorString("**** ERROR : " + e.getMessage());
		ret = -1;
	}
	
		//the wrapper has no file name yet; build one from the output
		//directory, BO name, sequence number and extension
		if (isWrapperBO && wrapperFileName == null)
		{
			int seqNo = FileRecordWriter.getFileSeqNo(boName) - 1;
			String ext = MOManager.getMOConfigValue(boName, MOManager.PROP_EXT_OUTPUT);
			String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
			String newWrapperFileName = null;
        
			if (ext != null && ext.compareTo("") != 0)
			{
				newWrapperFileName = outputDir + File.separator + boName + JTextBOStringHandler.SEQ_DELIM + seqNo 
							+ JTextBOStringHandler.EXT_DELIM + ext;
			}
			else
			{
				newWrapperFileName = outputDir + File.separator + boName + JTextBOStringHandler.SEQ_DELIM + seqNo;
				JavaConnectorUtil.traceWrite (3, ""
					+ ConnectorUtil.NEWLINE
          		    + "\t @@@@ INFO:: "
					+ "There is no value configured for 'OutputExt' for BO '"
					+ boName + "'. "
					+ "Generating file without any Extension"
				);
			}

			//Set the filename in the Wrapper. so that it can be used for
			//processing the remaining BOs in the wrapper
			WrapperBO.setFileNameInWrapper(bo, newWrapperFileName);
			if (JavaConnectorUtil.isTraceEnabled (3))
			{
				JavaConnectorUtil.traceWrite (3, ""
						+ "Using Wrapper Object '"
						+ ((CxObjectBase)bo).getName() + "'" + "\n"
						+ "    Processed BO    : "
						+ ((CxObjectBase)processedBO).getName() + "."
						+ processedBO.getVerb() + "\n"
						+ "    Output FileName : "
						+ newWrapperFileName + "\n"
				);
			}

			//at this stage it seems that the boString has been written to file
			//so set the ret to message
			if (ret != -1)
			{
				ret = 1;
			}
		}
		else if (dynamicChildBO != null && childMOFileName == null)
		{
			// BO does not have 'OutFileName' configured. Need to give it a name 
			// here.
			int seqNo = FileRecordWriter.getFileSeqNo(boName) - 1;
			String ext = MOManager.getMOConfigValue(boName, MOManager.PROP_EXT_OUTPUT);
			String outputDir = MOManager.getMOConfigValue (boName, MOManager.PROP_OUTPUT_DIR);
			String newChildMOFileName = null;
        
			if (ext != null && ext.compareTo("") != 0)
			{
				newChildMOFileName = outputDir + File.separator + boName + JTextBOStringHandler.SEQ_DELIM + seqNo 
							+ JTextBOStringHandler.EXT_DELIM + ext;
			}
			else
			{
				newChildMOFileName = outputDir + File.separator + boName + JTextBOStringHandler.SEQ_DELIM + seqNo;
				JavaConnectorUtil.traceWrite (3, ""
					+ ConnectorUtil.NEWLINE
          		    + "\t @@@@ INFO:: "
					+ "There is no value configured for 'OutputExt' for BO '"
					+ boName + "'. "
					+ "Generating file without any Extension"
				);
			}
			JavaConnectorUtil.traceWrite (5, ""
				+ "There is no value specified for 'OutFileName' attribute of dynamic MO "
				+ ".Taking OutfileName as '"
				+ newChildMOFileName + "'"
			);	

			//Set the filename in the Child MO. so that it can be used for
			//processing the remaining BOs
			setFileNameInChildMO(dynamicChildBO, newChildMOFileName);		
			if (JavaConnectorUtil.isTraceEnabled (3))
			{
				JavaConnectorUtil.traceWrite (3, ""
					+ "Using Dynamic child Meta Object '"
					+ dynamicChildBO.getName() +  "'" + "\n"
					+ "    Processed BO    : "
					+ ((CxObjectBase)processedBO).getName() + "."
					+ processedBO.getVerb() + "\n"
					+ "    Output FileName : "
					+ newChildMOFileName + "\n"
				);						
			}

			// at this stage it seems that the boString has been written to file
			// so set the ret to message
			if (ret != -1)
			{
				ret = 1;
			}
		}

		JavaConnectorUtil.traceWrite (4, ""
			+ ConnectorUtil.NEWLINE
			+ "\t JTextBOStringHandler:: Leaving handleBOEvent()"
		);
		boStatusCorrupted = false; //set it to initial value
		return ret;
	}

	private static BusinessObjectInterface getDynamicChildBO(BusinessObjectInterface bo)
	{
		if (bo == null)
		{
			throw new IllegalArgumentException ("INTERNAL ERROR : Invalid Inputs");
		}

		//check whether the Meta Object for JTextConfig is configured as the child
		BusinessObjectInterface dynamicChildBO = null;
		String appText = bo.getAppText();

		if (appText == null || (appText.length() <= 0))
		{
			return null;
		}

		int ind = appText.toLowerCase().indexOf("jtextconfig");

		if (ind < 0)
		{
			return null;
		}
		//bo contains jtextConfig
		int ind1 = appText.toLowerCase().indexOf("jtextwrapper");
		if (ind1 >= 0)
		{
			//jtextWrapper. present
			//set the boStatus to corrupted flag so that the bo is not written
			//to file
			Workbin2.generateAndLogMsg(106006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {bo.getName()});
			boStatusCorrupted = true;     
			return dynamicChildBO ;
		}

		int propEnd = appText.indexOf(MO_PROP_DELIM, ind);
		String mo_name = "";
		String propString;

		if (propEnd > 0)
		{
			propString = appText.substring(ind, propEnd);
		}
		else
		{
			propString = appText.substring(ind);
		}

		int nameValue = propString.indexOf(MO_NAME_VALUE_DELIM);

		if (nameValue > 0)
		{
			mo_name = propString.substring(nameValue+1);
			mo_name = mo_name.trim();
		}

		try
		{
			dynamicChildBO = (BusinessObjectInterface) bo.getAttribute(mo_name);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			dynamicChildBO = null;
		}

		return dynamicChildBO;
	}

	private static String getFileNameFromChildMO(BusinessObjectInterface childMO)
	{
        try
		{
			//check whether the attributes are present in the Child BO
            Object obj = childMO.getAttrValue("OutFileName");

			if (obj != null && !obj.equals(""))
			{
				String fileName = obj.toString();
				return fileName.trim();
			}

			//OutFileName attribute holds null. Take file name as BOName
			JavaConnectorUtil.traceWrite (4, ""
				+ ConnectorUtil.NEWLINE
            	+ "\t @@@@ INFO:: "
            	+ "Could not get "
            	+ "value for 'OutFileName' attribute from '"
            	+ childMO.getName() + "'. Taking BOName as FileName."
			);

			return null;
		}
        catch (Exception e)
		{
			Workbin2.generateAndLogMsg(106007, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString(), e.getMessage()});
			return null;
		}
	}

	private static int getWriteModeFromChildMO(BusinessObjectInterface childMO)
	{
		int writeMode = WrapperBO.DCHILD_WRITE_MODE_APPEND;

		try
		{
			//check whether the attributes are present in the Childs
			Object obj = childMO.getAttrValue("FileWriteMode");

			//if the value does not start with 'o' and the end delimiter
			//is EOF then take writeMode as SKIP

			String eolStr = MOManager.getMOConfigValue(childMO.getName(), MOManager.PROP_END_BO_DELIMITER);

			if (obj == null || (!(obj instanceof String)))
			{
				JavaConnectorUtil.traceWrite (4, ""
					+ ConnectorUtil.NEWLINE
            		+ "\t @@@@ INFO:: "
					+ "Could'nt get value for 'FileWriteMode' for BO '"
					+ childMO.getName() + "'. Taking Default Write mode as 'Append'."
				);
			}
			else
			{
				String val = (String) obj;
				//case insensitive check
				if (val.startsWith("o") || val.startsWith("O"))
				{
					writeMode = WrapperBO.DCHILD_WRITE_MODE_OVERWRITE;
				}
				else if (eolStr.compareToIgnoreCase("EOF") == 0)
				{
					writeMode = WrapperBO.DCHILD_WRITE_MODE_FAILURE;
				}
			}
		}
		catch (Exception e)
		{
			Workbin2.generateAndLogMsg(106008, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {e.toString(), e.getMessage()});
		}

		return writeMode;
	}

	//Helper method to set the OutFileName attribute of Dynamic Child MO
	public static void setFileNameInChildMO (BusinessObjectInterface childMO, String fileName)
	{
		if (childMO == null)
		{
            throw new IllegalArgumentException ("INTERNAL ERROR : Invalid Inputs");		
		}

		if (fileName == null)
		{
			return;
		}

		try
		{
	        //set the attribute only if it is blank or ignored
        	if (childMO.isBlank("OutFileName") || childMO.isIgnore("OutFileName"))
			{
				childMO.setAttrValue("OutFileName", fileName);
			}
		}
		catch (Exception e)
		{
			Workbin2.generateAndLogMsg(106009, 5, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {fileName, childMO.getName(), e.toString()});
		}
	}
}
