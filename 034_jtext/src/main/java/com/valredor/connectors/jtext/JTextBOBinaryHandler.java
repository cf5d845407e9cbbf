package com.valredor.connectors.jtext;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectBase;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.jtext.ftp.FTPConnectionPool;
import com.valredor.connectors.jtext.ftp.exception.FTPConnectionRefusedException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

/**
 * This class handles the processing of a BO for binary mode.
 * This class contains methods which are used for performing conversions and writing.
 */
public class JTextBOBinaryHandler
{
    /** Copyright String */
    public static final String COPYRIGHT = "(C) Copyright Example Corporation 2003.";

    /** JTextBOBinaryHandler instance */
    private static JTextBOBinaryHandler boBinaryHandlerObject;

    /** A boolean which signifies whether BO is corrupted or not */
    public static boolean blnBOCorrupted = false;

    /*
     * The following constants provide the detail of Child MO details
     */

    /** Constant  MO_PROP_DELIM */
    public static final String MO_PROP_DELIM = ";";

    /** Constant  MO_NAME_VALUE_DELIM */
    public static final String MO_NAME_VALUE_DELIM = "=";

    /** Extension delimeter */
    public static final String EXT_DELIM = ".";

    /** Sequence delimeter */
    public static final String SEQ_DELIM = "_";

    /**
     * Default constructor
     */
    private JTextBOBinaryHandler()
    {
    }

    /**
     * Creates an instance of JTextBOBinaryHandler, if one has not already been created
     */
    public static void configure()
    {
        if (boBinaryHandlerObject == null)
        {
            boBinaryHandlerObject = new JTextBOBinaryHandler();
        }
    }

    /**
     * Returns the instance of JTextBOBinaryHandler Singleton class
     * @return JTextBOBinaryHandler - An instance of this class
     */
    public static JTextBOBinaryHandler getJTextBOBinaryHandler()
    {
        return boBinaryHandlerObject;
    }

    /**
     * This method performs the task of writing data to the file.
     * 
     * @param bo - Business Object to process
     * @param retDesc - return type status descriptor
     * @return -1 on error, 1 if a file name was assigned to a wrapper BO or dynamic child MO, 0 otherwise
     *
     */
    public synchronized int handleBOEvent(BusinessObject bo, ReturnStatusDescriptor retDesc)
    {
        // Trace at entering function
        JavaConnectorUtil
            .traceWrite(
                3,
                "\t JTextBOBinaryHandler:: Entering handleBOEvent() for binary mode processing");

        // Create a file writer
        FileRecordWriter fileWtr = FileRecordWriter.createRecordWriter();
        BusinessObject userBO;
        boolean isWrapperBO = false;

        // Check if this BO has a wrapper attribute or not
        isWrapperBO = WrapperBO.isWrapperBO(bo);

        // Get the User BO in case of Wrapper BO or Assign the same BO 
        if (isWrapperBO)
        {
            JavaConnectorUtil
                .traceWrite(
                    5,
                    "JTextBOBinaryHandler:: handleBOEvent() :: The BO is a wrapper BO");
            userBO = WrapperBO.extractBOFromWrapper(bo);
            if (userBO == null)
            {
                userBO = bo;
                isWrapperBO = false;
                String[] strArgs = new String[1];
                strArgs[0] = ((CxObjectBase)bo).getName();
                Workbin2.generateAndLogMsg(
                    106001,
                    4,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    strArgs);
            }
            JavaConnectorUtil
            .traceWrite(
                5,
                "JTextBOBinaryHandler:: handleBOEvent() :: The Child BO is "
                    + ((CxObjectBase)userBO).getName());
        }
        else
        {
            userBO = bo;
        }

        BusinessObjectInterface dynamicChildBO = getDynamicChildBO(bo); // dynamic child MO present in the WrapperBO/UserBO 
        String fileName = null;//dynamic file name 
        int writeMode = WrapperBO.DCHILD_WRITE_MODE_APPEND; // default is Append
        if (dynamicChildBO != null)
        {
            fileName = getFileNameFromChildMO(dynamicChildBO);
        }
        if (fileName != null)
        {
            writeMode = getWriteModeFromChildMO(dynamicChildBO);
        }

        // ERROR CHECKING : Cannot have both WrapperBO & Dynamic Child MO
        if ((dynamicChildBO == null) && blnBOCorrupted)
        {
            retDesc
                .setErrorString(
                    "**** ERROR :: You can have either WrapperBO or Dynamic Child MO, but not both. '"
                        + ((CxObjectBase)bo).getName()
                        + "' contains both. "
                        + "This combination is not allowed. Ignoring this BO.");
            
            // reset flag
            blnBOCorrupted = false;
            return -1;
        }
        // Get the BO Name
        String boName = ((CxObjectBase)userBO).getName();

        // Get the filename from the Wrapper BO, so that others user BOs can use it
        // If the this BO does not have an filename, then it's null
        String fileName_fromWrapper = WrapperBO.getFileNameFromWrapper(bo);

        // If this is a wrapper BO, then store information in struct
        if (isWrapperBO)
        {
            int nFileWriteMode_fromWrapper = WrapperBO.getWriteModeFromWrapper(bo);
            WrapperBO.addWrappedBO(boName, fileName_fromWrapper, nFileWriteMode_fromWrapper);

            // Trace the info. of Wrapper BO
            if (fileName_fromWrapper != null && JavaConnectorUtil.isTraceEnabled(3))
            {
                JavaConnectorUtil.traceWrite(3, "Using Wrapper Object '"
                    + ((CxObjectBase)bo).getName() + "'\n" + "    Processing BO   : "
                    + ((CxObjectBase)userBO).getName() + "." + userBO.getVerb() + "\n"
                    + "    FileName        : " + fileName_fromWrapper + "\n" + "    FileWriteMode   : "
                    + ((nFileWriteMode_fromWrapper == WrapperBO.FILE_WRITE_MODE_OVERWRITE) ? "OVERWRITE" : "APPEND"));
            }
        }
        try
        {
            String sDataHandlerClass = null;
            DataHandler handler = null;
            String sDataHandlerConfigMO = null;
            String sDataEncoding = null;

            try
            {
                sDataHandlerClass =
                    MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_OUTPUT_DATAHANDLER + "." + "ClassName");

                // Get the required data handler based on user classname
                JavaConnectorUtil.traceWrite(
                    5,
                    "\t JTextBOBinaryHandler:: Creating a DataHandler for the class \""
                        + sDataHandlerClass
                        + "\"");

                if (sDataHandlerClass == null)
                {
                    // Unable to create handler, return error
                    retDesc
                        .setErrorString(
                            ConnectorUtil.NEWLINE
                                + "\t **** ERROR ::Unable to create DataHandler. Reason :: Unable to get the value of the attribute 'ClassName'. "
                                + "Check the 'ClassName' attribute of DataHandler MO");
                    return -1;
                }

                handler =
                    DataHandler
                        .createHandler(sDataHandlerClass, null, null); // this will really create a handler instance
                if (JavaConnectorUtil.isTraceEnabled(4))
                {
                    JavaConnectorUtil
                        .traceWrite(
                            4,
                            "\t JTextBOBinaryHandler::handleBOEvent() : DataHandler = {" + handler.toString()
                                + "} selected for BO = {" + boName + "}");
                }
                handler.setOption("TracingSubSystem", "JTextConnectorConnectorAgent");
                handler.setOption("BOName", boName);

                //Get Your property values now
                sDataHandlerConfigMO =
                    MOManager.getMOConfigValue(boName, MOManager.PROP_OUTPUT_DATAHANDLER);
                sDataEncoding = MOManager.getMOConfigValue(boName, MOManager.PROP_DATA_ENCODING);

                if (sDataEncoding != null)
                {
                    if (sDataEncoding.equals("") == false)
                    {
                        handler.setEncoding(sDataEncoding);
                    }
                }

                if (sDataHandlerConfigMO != null)
                {
                    DataHandler.setConfigMOName(sDataHandlerConfigMO);
                }
               
                byte[] byteDataFromBO =
                    handler.getByteArrayFromBO(
                        userBO,
                        JavaConnectorUtil.createBusinessObject(sDataHandlerConfigMO));
                if (JavaConnectorUtil.isTraceEnabled(4))
                {
                    JavaConnectorUtil
                        .traceWrite(
                            4,
                            "\t JTextBOBinaryHandler::handleBOEvent() : Converted to bytes from  BO= {"
                                + ((CxObjectBase)userBO).getName()
                                + " } successfully");
                }
                if (isWrapperBO == true)
                {
                    JavaConnectorUtil
                        .traceWrite(
                            4,
                            "\t JTextBOBinaryHandler::handleBOEvent() : Writing the BO when the BO is wrapper BO : "
                                + ((CxObjectBase)userBO).getName());

                    BOFile boFileObject = WrapperBO.getBOFileObject(boName);
                    WrapperBO.removeBOFileObject(boName); // remove from LinkedList

                    // STEP 1 : Write the record into the file
                    if (boFileObject.fileWriteMode == WrapperBO.FILE_WRITE_MODE_FAILURE)
                    {
                        String[] strArgs = new String[1];
                        strArgs[0] = boFileObject.filename;
                        Workbin2.generateAndLogMsg(
                            106003,
                            4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            strArgs);
                    }
                    else if (byteDataFromBO != null && blnBOCorrupted == false)
                    {
                        fileWtr
                            .writeBinaryBOToFile(
                                boName,
                                byteDataFromBO,
                                boFileObject.filename,
                                boFileObject.fileWriteMode);
                    }
                }
                else if (dynamicChildBO != null) // process DynamicMO
                {
                    // ERROR CHECKING : Cannot append BO to a file, which is truncated
                    if (writeMode == WrapperBO.DCHILD_WRITE_MODE_FAILURE)
                    {
                        String[] strArgs = new String[1];
                        strArgs[0] = fileName;
                        Workbin2.generateAndLogMsg(
                            106003,
                            4,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            strArgs);
                    }
                    else if (blnBOCorrupted == false)
                    {
                        // Trace the info. of Child MO
                        JavaConnectorUtil.traceWrite(3, ConnectorUtil.NEWLINE+"\t Using Dynamic Child MO '"
                            + dynamicChildBO.getName() + "'\n" + "    Processing BO   : "
                            + ((CxObjectBase)userBO).getName() + "." + userBO.getVerb() + "\n"
                            + "    FileName        : " + fileName + "\n" + "    FileWriteMode   : "
                            + ((writeMode == 1) ? "OVERWRITE" : "APPEND"));

                        fileWtr.writeBinaryBOToFile(
                            ((CxObjectBase)userBO).getName(),
                            byteDataFromBO,
                            fileName,
                            writeMode);
                    }
                }
                else
                {
                    String FTPKeepConnection = "";
                    FTPKeepConnection = MOManager.getMOConfigValue(
                        boName,
                        MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
                    try {
                        if (byteDataFromBO != null && blnBOCorrupted == false)
                        {
                            JavaConnectorUtil
                                .traceWrite(
                                    4,
                                    "\t JTextBOBinaryHandler::handleBOEvent() : Writing the BO : "
                                        + ((CxObjectBase)userBO).getName());
    
                            // STEP 1 : Write the record into the file
                            fileWtr.writeBinaryBOToFile(((CxObjectBase)userBO).getName(), byteDataFromBO, null, -1);
                        }
                    }
                    catch( FTPConnectionClosedException fcce )
                    {
                        if( FTPKeepConnection.equalsIgnoreCase( "true" ) )
                        {
                            String sOutputDir = MOManager.getMOConfigValue(boName, MOManager.PROP_OUTPUT_DIR);
                            FTPConnectionPool.getConnectionPool(sOutputDir, boName).removeConnection(Workbin2.getWorkbin().getConnectionString(sOutputDir, boName, 2));
                        }
    
                        if (byteDataFromBO != null && blnBOCorrupted == false)
                        {
                            JavaConnectorUtil
                                .traceWrite(
                                    4,
                                    "\t JTextBOBinaryHandler::handleBOEvent() : Writing the BO : "
                                        + ((CxObjectBase)userBO).getName());
    
                            // STEP 1 : Write the record into the file
                            fileWtr.writeBinaryBOToFile(((CxObjectBase)userBO).getName(), byteDataFromBO, null, -1);
                        }
                    }
                    catch( Exception e )
                    {
                        if( FTPKeepConnection.equalsIgnoreCase( "true" ) )
                        {
                            String sOutputDir = MOManager.getMOConfigValue(boName, MOManager.PROP_OUTPUT_DIR);
                            FTPConnectionPool.getConnectionPool( sOutputDir, boName ).removeConnection( Workbin2.getWorkbin().getConnectionString(sOutputDir, boName, 2 ) );
                        }
                        
                        if (byteDataFromBO != null && blnBOCorrupted == false)
                        {
                            JavaConnectorUtil
                                .traceWrite(
                                    4,
                                    " JTextBOBinaryHandler::handleBOEvent() : Writing the BO : "
                                        + ((CxObjectBase)userBO).getName());
    
                            // STEP 1 : Write the record into the file
                            fileWtr.writeBinaryBOToFile(((CxObjectBase)userBO).getName(), byteDataFromBO, null, -1);
                        }
                    }
                }
            }
            catch( FTPConnectionClosedException fcce )
            {
                String sKeepConnection = "true";
                sKeepConnection = MOManager.getMOConfigValue(boName, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
                if( sKeepConnection.equalsIgnoreCase( "true" ) )
                {
                    String sOutputDir = MOManager.getMOConfigValue(boName, MOManager.PROP_OUTPUT_DIR);
                    FTPConnectionPool.getConnectionPool( sOutputDir, boName ).removeConnection( Workbin2.getWorkbin().getConnectionString(sOutputDir, boName, 2 ) );
                }
                //ERROR
                String[] strArgs = new String[1];
                strArgs[0] = fcce.toString();
                Workbin2.generateAndLogMsg(
                    106004,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    strArgs);
                retDesc.setErrorString("**** ERROR : " + fcce.getMessage());
                return -1;
            }
            catch( FTPConnectionRefusedException fcre )
            {
                String sKeepConnection = "true";
                sKeepConnection = MOManager.getMOConfigValue(boName, MOManager.PROP_FTP_KEEP_CONNECTION_OPEN);
                //ERROR
                String[] strArgs = new String[1];
                strArgs[0] = fcre.toString();
                Workbin2.generateAndLogMsg(
                    106004,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    strArgs);
                retDesc.setErrorString("**** ERROR : " + fcre.getMessage());
                if( sKeepConnection.equalsIgnoreCase( "true" ) )
                {
                    try {
                        FTPConnectionPool pool = FTPConnectionPool.getConnectionPool();
                        if( pool != null )
                            pool.CloseAllFTPConnection();
                    }
                    catch( IOException e )
                    {
                    }
                }
                return -1;
            }
            catch( Exception e )
            {
                //ERROR
                String[] strArgs = new String[1];
                strArgs[0] = e.toString();
                Workbin2.generateAndLogMsg(
                    106004,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    strArgs);
                retDesc.setErrorString("**** ERROR : " + e.getMessage());
                return -1;
            }

        }
        catch (Exception e)
        {
            //Error code
            String[] strArgs = new String[1];
            strArgs[0] = e.toString();
            Workbin2.generateAndLogMsg(
                106005,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                strArgs);
            retDesc.setErrorString("**** ERROR : " + e.getMessage());
            return -1;
        }

        //STEP 2 : Set the filename if this is wrapper BO and filename is null
        if (isWrapperBO == true && fileName_fromWrapper == null)
        {
            String strOutputFileName;
            // Get the current sequence of the record
            int nSeqNo = FileRecordWriter.getFileSeqNo(boName) - 1;

            // Get the output extension of the file
            String strExtOutput = MOManager.getMOConfigValue(boName, MOManager.PROP_EXT_OUTPUT);

            // Get the output directory
            String strOutputDir = MOManager.getMOConfigValue(boName, MOManager.PROP_OUTPUT_DIR);

            // Prepare the file name
            if (strExtOutput != null && strExtOutput.compareTo("") != 0)
            {
                strOutputFileName =
                    strOutputDir
                        + File.separator
                        + boName
                        + SEQ_DELIM
                        + nSeqNo
                        + EXT_DELIM
                        + strExtOutput;                        
            }
            else
            {
                strOutputFileName = strOutputDir + File.separator + boName + SEQ_DELIM + nSeqNo;
                JavaConnectorUtil
                    .traceWrite(
                        3,
                        ConnectorUtil.NEWLINE
                            + "\t @@@@ INFO:: There is no value configured for 'OutputExt' for BO '"
                            + boName
                            + "'. Generating file without any Extension");
            }

            //Assign back the filename again in order to remember which BO has which filename to append to
            WrapperBO.setFileNameInWrapper(bo, strOutputFileName);

            // Trace the info. of Wrapper BO
            if (JavaConnectorUtil.isTraceEnabled(3))
            {
                JavaConnectorUtil.traceWrite(
                    3,
                    "Using Wrapper Object '"
                        + ((CxObjectBase)bo).getName()
                        + "'\n"
                        + "    Processed BO    : "
                        + ((CxObjectBase)userBO).getName()
                        + "."
                        + userBO.getVerb()
                        + "\n"
                        + "    Output FileName : "
                        + strOutputFileName
                        + "\n");
            }
            return 1;
        }

        // Assign the filename to the child MO, if filename is null and there is dynamic child MO
        if (dynamicChildBO != null && fileName == null)
        {
            String strOutputFileName;
            // Get the current sequence of the record
            int nSeqNo = FileRecordWriter.getFileSeqNo(boName) - 1;

            // Get the output extension of the file
            String strExtOutput = MOManager.getMOConfigValue(boName, MOManager.PROP_EXT_OUTPUT);

            // Get the output directory
            String strOutputDir = MOManager.getMOConfigValue(boName, MOManager.PROP_OUTPUT_DIR);

            // Prepare the file name
            if (strExtOutput != null && strExtOutput.compareTo("") != 0)
            {
                strOutputFileName =
                    strOutputDir
                        + File.separator
                        + boName
                        + SEQ_DELIM
                        + nSeqNo
                        + EXT_DELIM
                        + strExtOutput;
            }
            else
            {
                strOutputFileName = strOutputDir + File.separator + boName + SEQ_DELIM + nSeqNo;
                JavaConnectorUtil
                    .traceWrite(
                        3,
                        ConnectorUtil.NEWLINE
                            + "\t @@@@ INFO:: There is no value configured for 'OutputExt' for BO '"
                            + boName
                            + "'. Generating file without any Extension");
            }

            //Assign back the filename to the dynamicMO, so that others BO can use as filename
            setFileNameInChildMO(dynamicChildBO, strOutputFileName);
            
            // Trace the info. of Child MO
            if (JavaConnectorUtil.isTraceEnabled(3))
            {
                JavaConnectorUtil.traceWrite(
                    3,
                    "Using Dynamic child Meta Object '"
                        + dynamicChildBO.getName()
                        + "'\n"
                        + "    Processed BO    : "
                        + ((CxObjectBase)userBO).getName()
                        + "."
                        + userBO.getVerb()
                        + "\n"
                        + "    Output FileName : "
                        + strOutputFileName
                        + "\n");
            }
            return 1;
        }

        // trace at function exit
        JavaConnectorUtil.traceWrite(
            4,
            "\t JTextBOBinaryHandler:: Leaving handleBOEvent() for Binary processing");
        // reset flag
        blnBOCorrupted = false;
        return 0;
    }

    /**
     * Returns the Dynamic Child MO, either from WrapperBO or UserBO depending on which is passed
     * @param bo - WrapperBO (or) UserBO
     * @return dynamicChildBO - DynamicChildBO
     */
    private static BusinessObjectInterface getDynamicChildBO(BusinessObjectInterface bo)
    {
        // Look if the Business Object has JTextConnector Attribute and get the corresponding MO name
        BusinessObjectInterface dynamicChildBO = null;
        String strAppText = bo.getAppText();
        
        try
        {
            if (strAppText == null || strAppText.length() <= 0)
            {
                return dynamicChildBO;
            }
            
            int nIndex = strAppText.toLowerCase().indexOf("jtextconfig");
            
            if (nIndex >= 0)
            {
                String strMOName = "";
                String strChildMOPresent = "";
    
                nIndex = strAppText.toLowerCase().indexOf("jtextwrapper");
    
                if (nIndex >= 0)
                {
                    String[] strArgs = new String[1];
                    strArgs[0] = bo.getName(); 
    
                    Workbin2.generateAndLogMsg(
                        106006,
                        6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        strArgs);
                    
                    blnBOCorrupted = true;
                    return null;
                }

                int nStartIndex =
                    strAppText.toLowerCase().indexOf("jtextconfig");

                // Look for the property delimiter after the config token
                nIndex = strAppText.indexOf(MO_PROP_DELIM, nStartIndex);
                if (nIndex > 0)
                {
                    strChildMOPresent = strAppText.substring(nStartIndex, nIndex);
                }
                else
                {
                    strChildMOPresent =
                        strAppText.substring(nStartIndex);
                }
    
                nIndex = strChildMOPresent.indexOf(MO_NAME_VALUE_DELIM);
    
                if (nIndex > 0)
                {
                    strMOName = strChildMOPresent.substring(nIndex + 1).trim();
                }
    
                dynamicChildBO = (BusinessObjectInterface) bo.getAttribute(strMOName);
            }
            
        }
        catch (CxObjectNoSuchAttributeException e)
        {
            //If there is no Dynamic Attribute, ignore
        }
        return dynamicChildBO;
    }

    /**
     * Gets the File name from the specified BO.
     * @param childMO - Business Object for which file name is required
     * @return String File name obtained from the specified BO
     */
    private static String getFileNameFromChildMO(BusinessObjectInterface childMO)
    {
        try
        { 
            String fileNameAttrName ="OutFileName";
            Object value = childMO.getAttrValue(fileNameAttrName);

            if (value == null || value.equals("") == true)
            {
                JavaConnectorUtil
                    .traceWrite(
                        4,
                        ConnectorUtil.NEWLINE
                            + "\t @@@@ INFO:: Could not get "
                            + "value for 'OutFileName' attribute from '"
                            + childMO.getName()
                            + "'. Taking BOName as FileName.");
                return null;
            }
            else
            {
                return value.toString().trim();
            }
        }
        catch (Exception re)
        {
            String[] strArgs = new String[2];
            strArgs[0] = re.toString();
            strArgs[1] = re.getMessage();
            Workbin2.generateAndLogMsg(
                106007,
                4,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                strArgs);
            return null;
        }

    }

    /**
     * Gets the Write mode from the specified BO.
     * @param childMO - Business Object for which write mode is required
     * @return int File write mode obtained from the specified BO
     */
    private static int getWriteModeFromChildMO(BusinessObjectInterface childMO)
    {
        String propName = "FileWriteMode";
        int writeMode = WrapperBO.DCHILD_WRITE_MODE_APPEND;
        String endMsgType = null;

        try
        {
            Object value = childMO.getAttrValue(propName);
            endMsgType =
                MOManager.getMOConfigValue(
                    childMO.getName(),
                    MOManager.PROP_END_BO_DELIMITER);
            if (value == null || !(value instanceof String))
            {

                JavaConnectorUtil.traceWrite(
                    4,
                    ConnectorUtil.NEWLINE
                        + "\t @@@@ INFO:: "
                        + "Could'nt get value for 'FileWriteMode' for BO '"
                        + childMO.getName()
                        + "'. Taking Default Write mode as 'Append'.");

            }
            else
            {
                String sValue = (String) value;
                if (sValue.startsWith("O") == true || sValue.startsWith("o") == true)
                    writeMode = WrapperBO.DCHILD_WRITE_MODE_OVERWRITE;
                else if (endMsgType.compareToIgnoreCase("EOF") == 0)                    
                    writeMode = WrapperBO.DCHILD_WRITE_MODE_FAILURE; 
            }

        }
        catch (Exception re)
        {
            String[] strArgs = new String[2];
            strArgs[0] = re.toString();
            strArgs[1] = re.getMessage();
            Workbin2.generateAndLogMsg(
                106008,
                4,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                strArgs);
        }
        return writeMode;
    }

    /**
     * Sets the File name of the specified BO based on its name.If there is no
     * File name previously set, then only a new file name is set.
     * @param childMO - Business Object whose name is under consideration
     * @param strFileName - Name of the file to be set
     */
    public static void setFileNameInChildMO(BusinessObjectInterface childMO, String strFileName)
    {
        if (childMO == null)
        {
            throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
        }

        if (strFileName == null)
        {
            return;
        }

        try
        {
            String attrName = "OutFileName";

            if (childMO.isBlank(attrName) || childMO.isIgnore(attrName))
            {
                childMO.setAttrValue(attrName, strFileName);
            }
        }
        catch (Exception re)
        {
            String[] strArgs = new String[3];
            strArgs[0] = strFileName;
            strArgs[1] = childMO.getName();
            strArgs[2] = re.toString();
            Workbin2.generateAndLogMsg(
                106009,
                5,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                strArgs);
        }
    }

}
