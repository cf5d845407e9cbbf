package com.valredor.connectors.TPI;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.TPI.exceptions.ConnectorShutdownStartedException;
import com.valredor.connectors.TPI.exceptions.ConsumeTempDocCreationException;
import com.valredor.connectors.TPI.exceptions.ConsumeThreadNotFoundException;
import com.valredor.connectors.TPI.exceptions.ErrorMailBoxDocumentNotFoundException;
import com.valredor.connectors.TPI.exceptions.InvalidBOException;
import com.valredor.connectors.TPI.exceptions.InvalidRoutingInfoException;
import com.valredor.connectors.TPI.exceptions.MDNWaitFailException;
import com.valredor.connectors.TPI.exceptions.PostDocumentFailException;
import com.valredor.connectors.TPI.exceptions.PostDocumentFatalErrorException;
import com.valredor.connectors.TPI.utility.CWCycloneConsumeConfig;
import com.valredor.connectors.TPI.utility.CWCycloneUtil;
import com.valredor.connectors.TPI.utility.CWMDNMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;
import com.cyclonecommerce.cybervan.api.CompanyId;
import com.cyclonecommerce.cybervan.api.DefaultDocument;
import com.cyclonecommerce.cybervan.api.DocumentType;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * CWCycloneBOHandler is the class that handles the verb execution for
 * business objects sent through the Cyclone server.
 * This is subclassed from AppSide_Connector.BOHandlerBase, and implements the doVerbFor() method.
 *
 * For every business object, doVerbFor:
 * 1. Validates the BO and reads its routing information from the child configuration BO.
 * 2. Writes the BO, through a data handler, into a temporary document in the document out dir.
 * 3. Registers the temporary document in the error mailbox and posts it using the Cyclone SEND-API.
 * 4. Sets the uniqueId returned by the SEND-API into the configuration BO.
 * 5. If WaitForMDN is true, waits on an object lock until the MDN for the uniqueId has been processed
 *    in the MDN mail box, and fails if the MDN reports a failure.
 * 6. Deletes the temporary document.
 */
public class CWCycloneBOHandler extends BOHandlerBase
{

    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

    /**
     * CWCycloneRoutingInfo class encapsulates all the routing information for
     * sending a document via Cyclone Server Send-API.
     * 
     * It also encapsulates other parameters necessary for creating the temporary document (OrigName, DocumentExt, BOPrefix).
     */
    private class CWCycloneRoutingInfo
    {
        public String mSenderId; // Sender duns/non-duns
        public String mReceiverId; // Receiver duns/non-duns, ignored for rnif flow
        public int mDocumentType; // Can be Binary, EDI, XML or Cyclone RNIF
        public String mBOPrefix; // The prefix of the BO
        public String mOrigName; // File name to be used
        public String mDocumentExt; // The extension for the temporary document
        /**
         * Both defaults are overwritten by getRoutingInfo, from the child BO or the connector
         * config.
         */
        public boolean mWaitForMDN = true; // If true, then make this call Sync, i.e., Wait for MDN
        public boolean mBackupRequired = true; // Whether the Cyclone server should create a backup
        public String mConfigAttrName; // Name of the attribute, used as the config BO

        // For the Document Type
        public static final int BINARY = 1;
        public static final int EDI = 2;
        public static final int XML = 3;
        public static final int CW_RNIF = 4;

        /**
         * Constructor
         */
        public CWCycloneRoutingInfo()
        {
        }
    }

    // The order of this array should match with the order of the attributes, as expected by the getRoutingInfo method.
    private static String[] mRouteAttribName = { "SenderId", "ReceiverId",
        "DocumentType", "OrignalName",
        "OriginalName", "DocumentExt",
        "BOPrefix", "WaitForMDN", "BackupRequired" };

    private CWCycloneConsumeConfig mConsumeConfig;

    /**
     * CWCycloneBOHandler Constructor. This BO handler needs some information from the CWCycloneConsumeConfig. So, the consumeConfig instance is
     * passed during the construction itself.
     * 
     * @param boName
     *            String name of the BO, this BO handler corresponds to.
     * @param consumeConfig
     *            CWCycloneConsumeConfig corresponding to the Ctrl object's CWCycloneConsumeConfig instance.
     * @param consumeThreadName
     *            String name of the thread, used as the prefix of the trace message.
     */
    public CWCycloneBOHandler(String boName, CWCycloneConsumeConfig consumeConfig, String consumeThreadName)
    {
        super();
        // For example, boName "Order" gives "OrderBOHandler".
        setName(boName + "BOHandler"); // Name of the BO Handler is the name of the BO appended with "BOHandler"
        //
        mConsumeConfig = consumeConfig;
        JavaConnectorUtil.traceWrite(5, consumeThreadName + "BOHandler initialized for BO:" + boName);
    }

    /**
     * Throws InvalidBOException, if the BO being processed is not valid.
     */
    private void validateBO(String consumeThreadName, BusinessObjectInterface bo, ReturnStatusDescriptor statusDesc)
        throws InvalidBOException
    {
        // CHANGE WHEN SUPPORTING MORE VERBS.
        // The Connector only supports the Create verb. So, if the verb is not create, then indicate an error.
        String verb_create = "Create";
        String errorMessage = null;

        if (bo == null) // No BO is provided
        {
            // Connector received a null business object in doVerbFor
            errorMessage = ConnectorMessageUtil.logMsg(40001, 6, consumeThreadName);
            //
            // Save the status in the return status descriptor.
            if (statusDesc != null)
                statusDesc.setErrorString(errorMessage);
            //
            // Throw to indicate the error.
            throw new InvalidBOException();
        }

        // The verb of the business object is not supported.
        if (verb_create.compareTo(bo.getVerb()) != 0)
        {
            errorMessage = ConnectorMessageUtil.logMsg(40002, 6, consumeThreadName, bo.getName(), bo.getVerb());
            //
            // Save the status in the return status descriptor.
            if (statusDesc != null)
                statusDesc.setErrorString(errorMessage);
            //
            // Throw to indicate the error.
            throw new InvalidBOException();
        }

        // Validate the BO.
        try
        {
            // Both exceptions caught below are reported as message 40003 and end in
            // InvalidBOException.
            JavaConnectorUtil.initAndValidateAttributes(bo);
        }
        catch (BusObjSpecNameNotFoundException e)
        {
            errorMessage = ConnectorMessageUtil.logMsg(40003, 6, consumeThreadName, bo.getName(),
                bo.getVerb(), e.getMessage());
        }
        catch (SetDefaultFailedException e)
        {
            errorMessage = ConnectorMessageUtil.logMsg(40003, 6, consumeThreadName, bo.getName(),
                bo.getVerb(), e.getMessage());
        }

        if (errorMessage != null)
        {
            // Save the status in the return status descriptor.
            if (statusDesc != null)
                statusDesc.setErrorString(errorMessage);
            //
            // Throw to indicate the error.
            throw new InvalidBOException();
        }
    }

    /**
     * getConfigAttrName returns the attribute name given by the "cw_mo_cfg" entry of the business object's AppText. This attribute holds the
     * child BO with the routing information for the business object.
     * 
     * If the business object has no AppText, or the configuration attribute could not be identified, then null will be returned.
     */
    private String getConfigAttrName(BusinessObjectInterface bo, String consumeThreadName)
    {
        String configAttrName = null;
        String appText = bo.getAppText();
        final String cw_mo_cfg = "cw_mo_cfg";
        final char equals = '=';
        int indexOfCfg = 0, curPos = 0;

        // A null here makes getRoutingInfo fail with message 40004.
        if (null == appText)
        {
            // Without AppText, the routing information could not be known. So, return!
            return null;
        }

        // Each ';'-separated token is searched in turn, and the first token yielding a name wins.
        // For example, AppText "x=1; cw_mo_cfg = RouteCfg ;y" gives "RouteCfg".
        StringTokenizer strTkz = new StringTokenizer(appText, ";");

        // Search for the AppText token that has the routing information.
        try
        {
            // The loop ends only by break or by the NoSuchElementException nextToken throws once
            // the tokens run out, which returns null.
            while (true) // till returned exception
            {
                String strToken = strTkz.nextToken();
                if (null == strToken) // Should never happen?
                    return null;
                // The key is matched anywhere inside the token, not only at its start. A token
                // holding the key but no '=' or no name is skipped.
                if ((indexOfCfg = strToken.indexOf(cw_mo_cfg)) < 0)
                    continue;
                //
                // cw_mo_cfg is found in the current token.
                //
                curPos = indexOfCfg + cw_mo_cfg.length();
                //
                // Skip the blanks
                for (; curPos < strToken.length() && strToken.charAt(curPos) == ' '; ++curPos)
                    ;
                //
                if (curPos < strToken.length() && strToken.charAt(curPos) == equals)
                {
                    // Found the equals sign
                    ++curPos;
                    //
                    // Skip the blanks
                    for (; curPos < strToken.length() && strToken.charAt(curPos) == ' '; ++curPos)
                        ;
                    //
                    if (curPos >= strToken.length())
                        continue; // No name found
                    //
                    // Check end condition
                    int endOfToken = strToken.indexOf(";", curPos); // Search for theEOT
                    //
                    if (endOfToken < 0)
                        configAttrName = strToken.substring(curPos); // Already reached EOT; hence take the rest of the current token
                    else
                        configAttrName = strToken.substring(curPos, endOfToken);
                    //
                    if (null != configAttrName)
                    {
                        // trim drops blanks after the name; leading blanks were skipped above.
                        configAttrName = configAttrName.trim();
                        break; // Alright, got it!
                    }
                }
            }
        }
        catch (NoSuchElementException nsee)
        {
            // No configAttrName found!
            return null;
        }

        if (null != configAttrName)
            JavaConnectorUtil.traceWrite(5, consumeThreadName
                + "Attribute: " + configAttrName
                + " gives the routing info for the BO: " + bo.getName());

        return configAttrName;
    }

    /**
     * getRoutingInfo returns the routing information of the business object. The routing information is taken from the child BO held by
     * the attribute named in the AppText (see getConfigAttrName), with the SenderId, ReceiverId, DocumentType, OrignalName (or OriginalName),
     * DocumentExt, BOPrefix, WaitForMDN, BackupRequired attributes.
     */
    private CWCycloneRoutingInfo getRoutingInfo(String consumeThreadName, BusinessObjectInterface bo, // BO to find routes
        ReturnStatusDescriptor statusDesc)
        throws InvalidRoutingInfoException
    {
        BusinessObjectInterface configBO = null;
        CWCycloneRoutingInfo routingInfo = null;
        int attrIdx = -1; // The index into the mRouteAttribName array
        String boName = bo.getName();
        //
        JavaConnectorUtil.traceWrite(5, consumeThreadName
            + "Getting routing info for: " + boName);
        //
        //
        // Detect the routing attribute.
        routingInfo = new CWCycloneRoutingInfo();
        routingInfo.mConfigAttrName = getConfigAttrName(bo, consumeThreadName);
        //
        // Check if the BO has the routing business object attached. If yes, then use that routing BO.
        if (null != routingInfo.mConfigAttrName)
        {
            try
            {
                configBO = (BusinessObjectInterface) bo.getAttribute(routingInfo.mConfigAttrName);
            }
            catch (CxObjectNoSuchAttributeException isae)
            {
                configBO = null;
            }
        }
        //
        // If the routing attribute name has been found out, then pick values from the corresponding routing BO.
        if ((null != configBO) && (null != routingInfo.mConfigAttrName))
        //
        {
            JavaConnectorUtil.traceWrite(5, consumeThreadName
                + "The child BO: " + configBO.getName() + " gives the routing info for: " + boName);
            //
            // Get the values from the routing BO.
            try
            {
                // Static attributes
                routingInfo.mSenderId = (String) configBO.getAttribute(mRouteAttribName[++attrIdx]);
                routingInfo.mReceiverId = (String) configBO.getAttribute(mRouteAttribName[++attrIdx]);
                // DocumentType is compared ignoring case and must be one of BINARY, XML, EDI or
                // CW_RNIF. Anything else, or null, throws InvalidRoutingInfoException.
                String tempString = (String) configBO.getAttribute(mRouteAttribName[++attrIdx]);
                // Process Document Type
                if (null == tempString)
                {
                    statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40016, 6, consumeThreadName, tempString));
                    throw new InvalidRoutingInfoException();
                }
                else if (tempString.compareToIgnoreCase("BINARY") == 0)
                    routingInfo.mDocumentType = CWCycloneRoutingInfo.BINARY;
                else if (tempString.compareToIgnoreCase("XML") == 0)
                    routingInfo.mDocumentType = CWCycloneRoutingInfo.XML;
                else if (tempString.compareToIgnoreCase("EDI") == 0)
                    routingInfo.mDocumentType = CWCycloneRoutingInfo.EDI;
                else if (tempString.compareToIgnoreCase("CW_RNIF") == 0)
                    routingInfo.mDocumentType = CWCycloneRoutingInfo.CW_RNIF;
                else
                {
                    // Improper document type setting
                    statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40016, 6, consumeThreadName, tempString));
                    throw new InvalidRoutingInfoException();
                }
                //
                // Dynamic attributes
                try
                {
                    // Fetch the value of the attribute. If the attribute has no value set, then fetch the default value.
                    routingInfo.mOrigName = (String) configBO.getAttribute(mRouteAttribName[++attrIdx]);
                    if (routingInfo.mOrigName == null)
                    {
                        // An attribute with no value set falls back to its default value.
                        routingInfo.mOrigName = configBO.getDefaultAttrValue(mRouteAttribName[attrIdx]);
                    }
                    // Skip the "OriginalName" slot when "OrignalName" was found. Either path
                    // leaves attrIdx at 4, so the next ++attrIdx reads DocumentExt at index 5.
                    ++attrIdx;
                }
                catch (CxObjectNoSuchAttributeException nsae2)
                {
                    // Fall back to the "OriginalName" spelling of the attribute
                    routingInfo.mOrigName = (String) configBO.getAttribute(mRouteAttribName[++attrIdx]);
                    if (routingInfo.mOrigName == null)
                    {
                        routingInfo.mOrigName = configBO.getDefaultAttrValue(mRouteAttribName[attrIdx]);
                    }
                }
                try
                {
                    // Fetch the value of the attribute.
                    routingInfo.mDocumentExt = (String) configBO.getAttrValue(mRouteAttribName[++attrIdx]);
                }
                catch (CxObjectNoSuchAttributeException nsae2)
                {
                    // The document extension is optional
                }
                // OrigName is never null past this point; it starts the temp file name.
                if (null == routingInfo.mOrigName)
                    routingInfo.mOrigName = "";
                //
                // Static attributes...read then without exception processing
                routingInfo.mBOPrefix = (String) configBO.getAttrValue(mRouteAttribName[++attrIdx]);
                //
                // Boolean flags
                tempString = (String) configBO.getAttrValue(mRouteAttribName[++attrIdx]);
                // Either flag, when unset in the child BO, takes the connector-wide setting.
                if (null == tempString) // If attribute not found in the bo, take the default value from the connector configuration
                    routingInfo.mWaitForMDN = mConsumeConfig.mWaitForMDN;
                else
                    routingInfo.mWaitForMDN = new Boolean(tempString).booleanValue(); // Take the value from the business object
                tempString = (String) configBO.getAttrValue(mRouteAttribName[++attrIdx]);
                if (null == tempString)
                    routingInfo.mBackupRequired = mConsumeConfig.mBackupRequired;
                else
                    routingInfo.mBackupRequired = new Boolean(tempString).booleanValue();
            }
            catch (CxObjectNoSuchAttributeException nsae2)
            {
                // attrIdx was incremented before the failing getAttribute call, so mRouteAttribName[attrIdx]
                // names the attribute that was missing.
                statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40005, 6, consumeThreadName,
                    mRouteAttribName[attrIdx], boName));
                throw new InvalidRoutingInfoException();
            }
            //
            // Do some final errorchecking, like some mandatory attribute values are null.
            int badAttrIndex = -1;
            // If both ids are missing, ReceiverId is reported because its check runs last.
            // ReceiverId is not required for CW_RNIF.
            if (routingInfo.mSenderId == null)
                badAttrIndex = 0;
            if (routingInfo.mReceiverId == null && routingInfo.mDocumentType != CWCycloneRoutingInfo.CW_RNIF)
                badAttrIndex = 1;
            if (badAttrIndex >= 0)
            {
                // Some attribute value not found
                statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40005, 6, consumeThreadName,
                    mRouteAttribName[badAttrIndex], boName));
                throw new InvalidRoutingInfoException();
            }
            return routingInfo;
        }
        else
        {
            // Routing attribute does not refer to valid BO
            statusDesc
                .setErrorString(ConnectorMessageUtil.logMsg(40004, 6, consumeThreadName, boName));
            throw new InvalidRoutingInfoException();
        }
    }

    /**
     * closeStream closes the given stream, ignoring any IOException.
     */
    private void closeStream(Closeable stream)
    {
        try
        {
            stream.close();
        }
        catch (IOException ioe)
        {
            // Ignored.
        }
    }

    /**
     * composeDocument returns a Cyclone Document instance.
     */
    DefaultDocument composeDocument(String consumeThreadName, CWCycloneRoutingInfo routingInfo, String tempFileName)
    {
        DefaultDocument cycloneDoc = new DefaultDocument();

        // Populate the CompanyId.
        CompanyId cId = new CompanyId();
        // The same sender value is used as both the id and the EDI id.
        cId.setId(routingInfo.mSenderId);
        cId.setEDIId(routingInfo.mSenderId);
        cycloneDoc.setSenderId(cId);

        // CW_RNIF documents are posted without a receiver id.
        if (routingInfo.mDocumentType != CWCycloneRoutingInfo.CW_RNIF)
        {
            cId = new CompanyId();
            cId.setId(routingInfo.mReceiverId);
            cId.setEDIId(routingInfo.mReceiverId);
            cycloneDoc.setReceiverId(cId);
        }

        // Populate the Document Type.
        // CW_RNIF= XML, XML= XML, EDI= EDI, Binary= Binary
        DocumentType documentType = new DocumentType();
        switch (routingInfo.mDocumentType)
        {
            case CWCycloneRoutingInfo.BINARY:
                documentType.setType("BINARY");
                break;
            case CWCycloneRoutingInfo.EDI:
                documentType.setType("EDI");
                break;
            case CWCycloneRoutingInfo.XML:
                documentType.setType("XML");
                break;
            case CWCycloneRoutingInfo.CW_RNIF:
                // CW_RNIF is sent with the Cyclone type XML.
                documentType.setType("XML");
                break;
            // getRoutingInfo only stores the four constants, so the type is always set above.
            default:
                break;
        }
        cycloneDoc.setType(documentType);

        File tempDocFile = new File(tempFileName);
        // Set the document name to the name of the temporary file
        cycloneDoc.setOriginalName(tempDocFile.getName());

        // Set the path of the file that needs to be sent
        cycloneDoc.setPath(tempDocFile.getAbsolutePath());

        return cycloneDoc;
    }

    /**
     * createBODocument is used to create the temporary document. The BO is converted by the data handler chosen for the document type, and the
     * resulting stream is written into a new file in the document out dir.
     * 
     * The created temporary file name is returned from this method.
     */
    public String createBODocument(String consumeThreadName, BusinessObjectInterface bo, // The BO to be sent
        CWCycloneRoutingInfo routingInfo, // Composed by the getRoutingInfo method
        ReturnStatusDescriptor statusDesc)
        throws ConsumeTempDocCreationException
    {
        String tempFileName = null;
        String mimeType = null;
        byte[] readBuf = null;
        int readCount = 0, bufSize = 1024;
        //
        if (routingInfo.mDocumentType == CWCycloneRoutingInfo.EDI)
        {
            // The mime type is looked up by document type and receiver id. CW_RNIF shares the XML
            // lookup, and its receiver id may be null.
            mimeType = mConsumeConfig.mDataHandlerLookup.getEDIMimeType(consumeThreadName, routingInfo.mReceiverId);
        }
        else if (routingInfo.mDocumentType == CWCycloneRoutingInfo.XML || routingInfo.mDocumentType == CWCycloneRoutingInfo.CW_RNIF)
        {
            mimeType = mConsumeConfig.mDataHandlerLookup.getXMLMimeType(consumeThreadName, routingInfo.mReceiverId);
        }
        else
        {
            mimeType = mConsumeConfig.mDataHandlerLookup.getBinaryMimeType(consumeThreadName, routingInfo.mReceiverId);
        }
        //
        // Convert the BO to a stream using the data handler for the mime type.
        InputStream is = null;
        try
        {
            DataHandler dh = DataHandler.createHandler(null, mimeType, routingInfo.mBOPrefix);
            dh.setEncoding(mConsumeConfig.mDataEncoding);
            is = dh.getStreamFromBO(bo, null);
            // A null stream is turned into an exception so that it is reported through the same
            // 40007 path as handler failures.
            if (is == null)
                throw new Exception("Got null stream from data handler");
        }
        catch (Exception dhe)
        {
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40007, 6, consumeThreadName, bo
                .getName(), bo.getVerb(), dhe.getMessage()));
            throw new ConsumeTempDocCreationException();
        }
        //
        // The ObjectEventId is part of the temporary file name.
        String objectEventId = null;
        try
        {
            objectEventId = (String) bo.getAttribute("ObjectEventId");
        }
        catch (CxObjectNoSuchAttributeException nsae2)
        {
            // A missing ObjectEventId is reported below.
        }
        finally
        {
            // The check is in finally so that both an absent ObjectEventId attribute and a null
            // value stop processing with message 40009.
            if (objectEventId == null)
            {
                closeStream(is);
                statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40009, 6, consumeThreadName, bo
                    .getName(), bo.getVerb()));
                throw new ConsumeTempDocCreationException();
            }
        }

        // Create a file in the Document out dir.
        String fName = routingInfo.mOrigName + "_" + objectEventId + new Date().getTime();
        if (routingInfo.mDocumentExt != null && routingInfo.mDocumentExt.length() > 0)
            fName = fName + "." + routingInfo.mDocumentExt;
        File tempDocFile = new File(mConsumeConfig.mDocumentOutDir, fName);
        try
        {
            // The temporary document should not stick around.
            tempDocFile.deleteOnExit();
            // Because the name includes the ObjectEventId and the time in milliseconds, an
            // existing file means a name clash; the file is not overwritten.
            if (tempDocFile.exists())
            {
                // There is already a document with the same name.
                closeStream(is);
                statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40010, 6, consumeThreadName, bo
                    .getName(), objectEventId));
                throw new ConsumeTempDocCreationException();
            }
        }
        catch (SecurityException sec)
        {
            closeStream(is);
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40006, 6, consumeThreadName, bo
                .getName(), bo.getVerb(), sec.getMessage()));
            throw new ConsumeTempDocCreationException();
        }
        //
        // Copy whatever is in the BO stream to the file
        readBuf = new byte[bufSize];
        FileOutputStream fout = null;
        try
        {
            tempFileName = tempDocFile.getPath();
            fout = new FileOutputStream(tempDocFile);
            // read returns -1 at end of stream, which ends the copy.
            while ((readCount = is.read(readBuf)) > 0)
                fout.write(readBuf, 0, readCount);
            fout.close();
            is.close();
            return tempFileName;
        }
        catch (IOException except)
        {
            if (fout != null)
                closeStream(fout);
            closeStream(is);
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40006, 6, consumeThreadName, bo
                .getName(), bo.getVerb(), except.getMessage()));
            throw new ConsumeTempDocCreationException();
        }
    }

    /**
     * doCleanup deletes the temporary file created for the document that was posted. This doc file is created in the documentOutDir.
     */
    private void doCleanup(String consumeThreadName, BusinessObjectInterface bo, String tempDocFileName, String uniqueId,
        ReturnStatusDescriptor statusDesc)
    {
        // Remove the consume document - Currently, we dont support back-up/move to backup directory.
        File tempDocFile = new File(tempDocFileName);
        String exceptionDesc = "Delete failed."; // Default message
        boolean isFailed = false;
        //
        JavaConnectorUtil.traceWrite(5, consumeThreadName
            + "Deleting temporary consume file: " + tempDocFileName);
        // "???" fills the uniqueId slot of message 40013 when no id was obtained.
        if (uniqueId == null)
            uniqueId = "???";
        try
        {
            if (tempDocFile.delete() == false)
                isFailed = true;
        }
        catch (SecurityException se)
        {
            // Error occured during temp doc file removal.
            isFailed = true;
            exceptionDesc = se.getMessage();
        }
        if (isFailed)
        {
            // A failed delete is logged at level 1 and recorded in statusDesc, but it does not
            // change the value doVerbFor returns.
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40013, 1, consumeThreadName,
                tempDocFileName, bo.getName(), uniqueId, exceptionDesc));
        }
    }

    /**
     * doWaitForMDN is called when CWCycloneRoutingInfo.mWaitForMDN is true. It waits for the MDN corresponding to the uniqueId returned by the Cyclone server
     * SEND-API.
     */
    private void doWaitForMDN(String consumeThreadName, BusinessObjectInterface bo, String uniqueId, String docFileName, Object objLock,
        ReturnStatusDescriptor statusDesc)
        throws MDNWaitFailException
    {
        // SYNC WAIT ON THE OBJECT-LEVEL-MUTEX, WHICH WILL GET NOTIFIED BY THE SYNC MDN CONSUME THREAD.
        JavaConnectorUtil.traceWrite(5, consumeThreadName
            + "STarting WaitForMDN for uniqueId: " + uniqueId + " docFileName: " + docFileName);
        boolean interrupted = false;
        synchronized (objLock)
        {
            try
            {
                // Check if the MDN is processed; it may have been processed before this thread
                // could get back to do the wait!
                while (mConsumeConfig.mMDNMailBox.isProcessed(uniqueId) == false)
                {
                    // wait releases objLock while blocked, so the notifying thread can take the
                    // lock.
                    objLock.wait();
                }
            }
            catch (InterruptedException ie)
            {
                interrupted = true;
            }
            catch (ConsumeThreadNotFoundException ctnfe)
            {
                // Ignored.
            }
        }
        if (interrupted)
        {
            Thread.currentThread().interrupt();
            mConsumeConfig.mMDNMailBox.removeConsumeThread(uniqueId);
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40012, 6, consumeThreadName,
                "Wait for MDN interrupted.", bo.getName(), docFileName, uniqueId));
            throw new MDNWaitFailException();
        }
        JavaConnectorUtil.traceWrite(5, consumeThreadName
            + "Wait for MDN completed for uniqueId: " + uniqueId + " DocFileName: " + docFileName);
        //
        // PROCESS MDN
        // Get the message deliver result from the CWMDNMailBox.
        // Remove the entry after processing.
        CWMDNMailBox.CWMDNMailBoxNode mailBoxNode = mConsumeConfig.mMDNMailBox.removeConsumeThread(uniqueId);
        //
        if (mailBoxNode.mResult == false)
        {
            // Error in delivering MDN
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40012, 6, consumeThreadName,
                mailBoxNode.mErrorMessage, bo.getName(), docFileName, uniqueId));
            throw new MDNWaitFailException();
        }
    }

    /**
     * postDocument posts the document using the Cyclone SEND-API. It throws PostDocumentFailException, if it could not post the document,
     * or if the shutdown has started.
     * PostDocumentFatalErrorException is thrown, if the document is not found in the error mailbox.
     */
    private String postDocument(String consumeThreadName, BusinessObjectInterface bo, CWCycloneRoutingInfo routingInfo, DefaultDocument cycloneDoc,
        String docFileName, Object objLock, ReturnStatusDescriptor statusDesc)
        throws PostDocumentFailException, PostDocumentFatalErrorException
    {
        String uniqueId = null;
        String errorMessage = null, errorString = null; // errorMessage is the returned (SEND-API failure) error message; errorString is the actual error message
        //
        JavaConnectorUtil.traceWrite(5, consumeThreadName
            + "REgistering consume in error mailbox. DocFileName: " + docFileName);
        // The document must be in the error mailbox before the post. Every later getErrorMessage
        // lookup for docFileName expects it there, and a missing entry is treated as fatal (level
        // 7, return -2).
        mConsumeConfig.mErrorMailBox.registerDocument(docFileName);
        //
        try
        {
            // If the shutdown has already started, then do not call the Cyclone server send-API
            if (mConsumeConfig.mConnectorAgent.getShutdownFlag() == true)
                throw new ConnectorShutdownStartedException();
            //
            // Check whether we need to wait for the MDN
            if (routingInfo.mWaitForMDN)
            {
                // Add entry in the MDNMailBox for the document, so that the thread receiving the MDN can
                // find the lock to notify.
                // IMP : The SYNC LOCK on the CWCycloneConsumeConfig's MDNMAILBOX is necessary, because, the
                // consume thread that receives the SYNC MDN should be made to wait, until the entry for
                // the uniqueId is created in the MDNMailBox.
                synchronized (mConsumeConfig.mMDNMailBox)
                {
                    // POST DOCUMENT VIA SEND-CALL
                    uniqueId = mConsumeConfig.mCWCycloneServer.post(cycloneDoc, routingInfo.mBackupRequired);
                    if (uniqueId == null)
                        JavaConnectorUtil.traceWrite(5, consumeThreadName
                            + "Cyclone server SEND-API returned null uniqueId.");
                    else
                    {
                        JavaConnectorUtil.traceWrite(5, consumeThreadName
                            + "Cyclone server SEND-API returned uniqueId: " + uniqueId);
                    }
                    //
                    try
                    {
                        errorMessage = mConsumeConfig.mErrorMailBox.getErrorMessage(docFileName);
                    }
                    catch (ErrorMailBoxDocumentNotFoundException edfne)
                    {
                        statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40014, 7,
                            consumeThreadName, bo.getName(), docFileName));
                        throw new PostDocumentFatalErrorException();
                    }
                    // Register only on a clean post. Otherwise the check after the finally block
                    // throws PostDocumentFailException, and doWaitForMDN is never reached for an
                    // unregistered id.
                    if (uniqueId != null && errorMessage == null)
                    {
                        JavaConnectorUtil.traceWrite(5, consumeThreadName
                            + "Registering consume in MDN mail box. DocFileName: " + docFileName + " UniqueId: " + uniqueId);
                        // Register the consume thread in the MDN mail box - the key being the uniqueId
                        mConsumeConfig.mMDNMailBox.registerConsumeThread(uniqueId, objLock);
                    }
                }
            }
            else
            // Dont wait for MDN
            {
                uniqueId = mConsumeConfig.mCWCycloneServer.post(cycloneDoc, routingInfo.mBackupRequired);
                if (uniqueId == null)
                    JavaConnectorUtil.traceWrite(5, consumeThreadName
                        + "Cyclone server SEND-API returned null uniqueId.");
                else
                {
                    JavaConnectorUtil.traceWrite(5, consumeThreadName
                        + "Cyclone server SEND-API returned uniqueId: " + uniqueId);
                }
            }
        }
        catch (ConnectorShutdownStartedException csse)
        {
            statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40015, 6, consumeThreadName, bo
                .getName(), docFileName));
            throw new PostDocumentFailException();
        }
        catch (java.rmi.RemoteException re)
        {
            // POST FAILED; PERFORM ERROR-HANDLING, I.E., SET THE ReturnStatus APPROPRIATELY.
            try
            {
                errorMessage = mConsumeConfig.mErrorMailBox.getErrorMessage(docFileName);
            }
            catch (ErrorMailBoxDocumentNotFoundException edfne)
            {
                statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40014, 7, consumeThreadName,
                    bo.getName(), docFileName));
                throw new PostDocumentFatalErrorException();
            }
            if (errorMessage != null)
                errorString = ConnectorMessageUtil.logMsg(40011, 6, consumeThreadName, errorMessage, bo
                    .getName(), docFileName);
            else
                errorString = ConnectorMessageUtil.logMsg(40011, 6, consumeThreadName, re.getMessage(), bo
                    .getName(), docFileName);
            statusDesc.setErrorString(errorString);
            throw new PostDocumentFailException();
        }
        finally
        {
            // Get the error message from the mailbox; remove the document from the mailbox...
            // we do not expect to do anything with that entry!
            try
            {
                // This runs on success, on ConnectorShutdownStartedException and on
                // RemoteException, so the error mailbox entry made at registerDocument is always
                // removed. errorMessage is read again here, after the post. A
                // PostDocumentFatalErrorException thrown from this finally replaces any exception
                // already in flight.
                errorMessage = mConsumeConfig.mErrorMailBox.getErrorMessage(docFileName);
                JavaConnectorUtil.traceWrite(5, consumeThreadName
                    + "Removing document from error mail box. DocFileName: " + docFileName);
                mConsumeConfig.mErrorMailBox.removeDocument(docFileName);
            }
            catch (ErrorMailBoxDocumentNotFoundException edfne)
            {
                statusDesc.setErrorString(ConnectorMessageUtil.logMsg(40014, 7, consumeThreadName,
                    bo.getName(), docFileName));
                throw new PostDocumentFatalErrorException();
            }
        }
        // A post can fail without an exception: a null uniqueId or an error message left in the
        // error mailbox both count as failure. The null case gets a fixed message.
        if (uniqueId == null || errorMessage != null) // Indicates some error with the connection to the server, SEND etc.
        {
            if (errorMessage == null)
                errorMessage = "Cyclone Server.send returned null uniqueId.";
            errorString = ConnectorMessageUtil.logMsg(40011, 6, consumeThreadName, errorMessage, bo
                .getName(), docFileName);
            statusDesc.setErrorString(errorString);
            throw new PostDocumentFailException();
        }
        //
        // Return the unique Id.
        return uniqueId;
    }

    /**
     * setUniqueId will set the unique id returned by the Cyclone server, into the configuration child BO.
     * Any CxObjectInvalidAttrException or CxObjectNoSuchAttributeException occuring while doing this operation will be
     * ignored.
     */
    public void setUniqueId(String consumeThreadName, BusinessObjectInterface bo, CWCycloneRoutingInfo routingInfo, String uniqueId)
    {
        JavaConnectorUtil.traceWrite(5, consumeThreadName
            + "Setting uniqueId in the BO. UniqueId returned by Cyclone: " + uniqueId);
        try
        {
            BusinessObjectInterface outgoingConfigBO;
            //
            // The routing information is obtained from the outgoing configuration business object;
            // the UniqueId is set in that child BO.
            outgoingConfigBO = (BusinessObjectInterface) bo.getAttribute(routingInfo.mConfigAttrName);
            // mConfigAttrName is non-null here, because getRoutingInfo succeeded. Failures to set
            // the value are ignored and do not change the flow result.
            outgoingConfigBO.setAttrValue("UniqueId", uniqueId);
        }
        catch (CxObjectInvalidAttrException cioiae2)
        {
            // Setting UniqueId failed; but doesnt affect the processing!
            // Ignore
        }
        catch (CxObjectNoSuchAttributeException cnsae3)
        {
            // Setting UniqueId failed; but doesnt affect the processing!
            // Ignore
        }
    }

    /**
     * Implements the doVerbFor method of the BOHandler. This method returns an integer value indicating the status
     * of the flow (0 on success, -1 on failure, -2 on a fatal failure), and the error status, if any, is updated in the statusDesc object.
     */
    public int doVerbFor(BusinessObjectInterface businessObj, ReturnStatusDescriptor statusDesc)
    {
        // Check if Cyclone has started; start it if it has not; if Cyclone start fails, then
        // return the fatal failure status.
        if (-1 == mConsumeConfig.mConnectorAgent.startCycloneServer())
        {
            return -2;
        }
        // The thread name prefixes every trace and log message for this call.
        String consumeThreadName = CWCycloneUtil.getThreadName("ConsumeThread");
        //
        CWCycloneRoutingInfo routingInfo = null;
        String tempDocFileName = null;
        String uniqueId = null;
        DefaultDocument cycloneDoc = null;
        // Object - (LOCK) which the consume thread waits upon in case of SYNCHRONOUS MDN call.
        Object objectLock = null;

        // dump is built only when trace level 5 is on.
        if (JavaConnectorUtil.isTraceEnabled(5))
        {
            if (businessObj != null)
            {
                JavaConnectorUtil.traceWrite(5, consumeThreadName
                    + "doVerbFor: Connector got a business object: " + businessObj.dump());
            }
        }

        try
        {
            validateBO(consumeThreadName, businessObj, statusDesc);
            routingInfo = getRoutingInfo(consumeThreadName, businessObj, statusDesc);
            tempDocFileName = createBODocument(consumeThreadName, businessObj, routingInfo, statusDesc);
            cycloneDoc = composeDocument(consumeThreadName, routingInfo, tempDocFileName);
            // A new lock per call, so a notification for this uniqueId wakes only this call's
            // waiter.
            objectLock = new Object();
            uniqueId = postDocument(consumeThreadName, businessObj, routingInfo, cycloneDoc, tempDocFileName, objectLock, statusDesc);
            // The UniqueId is set before the MDN wait, so the BO carries it even when the MDN
            // later reports a failure.
            setUniqueId(consumeThreadName, businessObj, routingInfo, uniqueId);
            if (routingInfo.mWaitForMDN)
            {
                // Wait for the MDN
                doWaitForMDN(consumeThreadName, businessObj, uniqueId, tempDocFileName, objectLock, statusDesc);
            } // End of Sync MDN wait
        }
        catch (InvalidBOException ibe)
        {
            // Failures before the post return -1 without doCleanup; the throwing method has
            // already set statusDesc.
            return -1;
        }
        catch (InvalidRoutingInfoException ire)
        {
            return -1;
        }
        catch (ConsumeTempDocCreationException ctdce)
        {
            return -1;
        }
        catch (PostDocumentFailException pdfe)
        {
            // The post failed; so, there is no uniqueId, and the ReturnStatus is already set.
            doCleanup(consumeThreadName, businessObj, tempDocFileName, null, statusDesc);
            return -1;
        }
        catch (MDNWaitFailException mdnfe)
        {
            // uniqueId is known here, so it is passed for the log message.
            doCleanup(consumeThreadName, businessObj, tempDocFileName, uniqueId, statusDesc);
            return -1;
        }
        catch (PostDocumentFatalErrorException pdfee)
        {
            // The fatal return code -2 is used only for a missing error mailbox entry and for a
            // failed Cyclone start.
            doCleanup(consumeThreadName, businessObj, tempDocFileName, uniqueId, statusDesc);
            // RETURN "FATAL ERROR"
            return -2;
        }
        // On success the temp document is always deleted, after any MDN wait has finished.
        doCleanup(consumeThreadName, businessObj, tempDocFileName, uniqueId, statusDesc);
        //
        if (JavaConnectorUtil.isTraceEnabled(5))
        {
            if (businessObj != null)
            {
                JavaConnectorUtil.traceWrite(5, consumeThreadName
                    + "doVerbFor: Connector returning the business object: " + businessObj.dump());
            }
        }
        //
        // RETURN SUCCESS
        return 0;
    }
}
