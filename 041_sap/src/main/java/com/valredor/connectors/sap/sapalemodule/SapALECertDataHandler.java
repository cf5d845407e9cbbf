/*
 * Converts between SAP IDoc data and business objects in both directions. Inbound, getBO reads a
 * file name from the reader, loads that binary file into gDataBytes and walks its length-prefixed
 * LIFA, LIFB and LIFC records into a creditor hierarchy. Each field is decoded at the position and
 * type named in its attribute's app text, and each creditor gets a control record filled from
 * sapcontrol.ini. Outbound, getStringFromBO takes the idoc number and type from Control_record and
 * renders the Data_record tree as BEGIN_IDOC, BEGIN_GROUP and BEGIN_SEGMENT text through
 * processObject. The byte readers share gDataBytes, so they only work after getBO has loaded a
 * file.
 */
package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.DataHandlers.Exceptions.CW_BOFormatException;
import com.valredor.DataHandlers.Exceptions.MalformedDataException;
import com.valredor.DataHandlers.Exceptions.NotImplementedException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapALECertDataHandler extends DataHandler {

   /**
    * Line break written before each line of outbound text; it is the platform's separator, so the
    * same object renders differently on Windows and Unix hosts.
    */
   public final String newline = System.getProperty("line.separator");
   /**
    * Joins the working directory to the input file name and to sapcontrol.ini.
    */
   public static final String SLASH = System.getProperty("file.separator");

    /**
     * Holds the whole inbound file once getBO has loaded it; getIntValue, getCharString and
     * getStringFromBytes index it by absolute offset. It starts at 1000 bytes and is replaced by a
     * larger copy as chunks arrive.
     */
    private byte[] gDataBytes = new byte[1000];

   // Record counter within the file.
	private int gRecCount = 0;

   /**
    * Default Constructor
    */
    public SapALECertDataHandler() {
    }

   /**
    * public void getBO(Reader fileIn,
    *   BusinessObjectInterface junk,
    *   Object cxConnection)
    * throws Exception
    *
    * Does nothing.
    */
    public void getBO(Reader fileIn,
            BusinessObjectInterface junk,
            Object cxConnection)
            throws Exception {

    }

   /**
    * public BusinessObjectInterface getBO(Reader inputStream,
    *   Object contObj)
    * throws Exception
    *
    * This method will parse sap idoc files into WQF event 
    * and data BusinessObjects
    */
    public BusinessObjectInterface getBO(Reader fileReader,
            Object contObj)
            throws Exception {

        JavaConnectorUtil.traceWrite(1, "Entered getBO().");

        BusinessObjectInterface creditorBO = null;
        BusinessObjectInterface lifbBO = null;
        CxObjectContainerInterface creditorContainer = null;

        // read the name of the input file
        char[] charBuf = new char[100];
        StringBuffer xmlStringBuf = new StringBuffer(100);
        int readCount = 0;
        // The reader's content is not parsed as data; it is taken whole as the name of the file to
        // load.
        while((readCount = fileReader.read(charBuf)) != -1){
            xmlStringBuf.append(new String(charBuf, 0, readCount));
        }

        String xmlString = new String(xmlStringBuf);
        String filename = xmlString;
      
        //In some agents with no apparent reason the last chars are \r\n
        if ((xmlString.endsWith(ConnectorUtil.NEWLINE))) {
            // Drops the last two characters when the text ends with ConnectorUtil.NEWLINE, so a
            // trailing line break does not become part of the file name.
            filename = xmlString.substring(0, xmlString.length() - 2);
        }
        String filenameToRead = "." + SLASH + filename;
      
        // create the File and open it
        File fileIn = new File(filenameToRead);
        // Canonical paths are compared, so a name whose '..' segments or links lead outside the
        // working directory is refused before the file is opened.
        if (!isInsideFolder(new File("."), fileIn)) {
            throw new Exception("The " + filenameToRead +
                " file is not inside the folder where the agent bat file is.");
        }
        if (!fileIn.exists()) {
            throw new Exception("Cannot find the " + filenameToRead +
                " file.  Should be where the agent bat file is.");
        }

        // read the file and extract data fields
        FileInputStream inputStream = new FileInputStream(fileIn);
        byte[] data = new byte[1000];
        int recordlength;
        int totalDataLength = 0;
        int offset = 0;
        int bytesRead = 0;

        try {
	     // Each chunk is copied at offset, then the buffer grows by a full 1000 bytes and offset
	     // advances by 1000; totalDataLength counts only bytes actually read and bounds the record
	     // loop below.
	     while ((bytesRead = inputStream.read(data)) != -1) {
                System.arraycopy(data, 0, gDataBytes, offset, bytesRead);
                // extend the byte array
                gDataBytes = biggerArray(gDataBytes, data.length);
                offset += data.length;
	        totalDataLength += bytesRead;
		}
	} catch (Exception e) {
            // Any read failure is rethrown as a plain Exception carrying only the message.
            String err_msg = e.getMessage();
            throw new Exception(err_msg);
        } finally {
            // Runs on both the normal and the failure path, so the stream is closed either way.
            inputStream.close();
        }
     
        recordlength = 0;
        offset = 0;

        // create sap_idoccontrol business object
        BusinessObjectInterface controlRec = null;
        try {
            controlRec = JavaConnectorUtil.createBusinessObject("sap_idoccontrol");
        } catch (BusObjSpecNameNotFoundException e) {
            throw new Exception(e.toString());
        }

        // Must run before the names are chosen, since Name_of_table_structure is read from the
        // filled control record.
        setDefaultControlRec(controlRec);

        String lifaBOName;
        String lifbBOName;
        String lifcBOName;
        String deBOName;

        if (((String) controlRec.getAttrValue("Name_of_table_structure")).equalsIgnoreCase("EDI_DC")) {
            lifaBOName = "sap_creditor_lifa";
            lifbBOName = "sap_creditor_lifb";
            lifcBOName = "sap_creditor_lifc";
            deBOName = "sap_creditor_30d";
        }
        else {
            lifaBOName = "sap_creditor_lifa";
            lifbBOName = "sap_creditor_lifb";
            lifcBOName = "sap_creditor_lifc";
            deBOName = "sap_creditor_30d";

        }

        // Cleared when a creditor is rejected so its following LIFB and LIFC records are skipped;
        // the next LIFA record sets it again.
        boolean isAcceptableRecord = true;
        String id = new String();


        // create the top level creditor business object
        BusinessObjectInterface messageBO = null;
        try {
            // The one object returned; each LIFA record adds a creditor below it.
            messageBO = JavaConnectorUtil.createBusinessObject(deBOName);
        } catch (BusObjSpecNameNotFoundException e) {
            throw new Exception(e.toString());
        }

        do {
            // Each record starts with a 4-byte big-endian length that counts the 8 header bytes,
            // then a 4-character id. For a header 00 00 00 2C followed by LIFA, the length is 44,
            // 36 data bytes follow, and offset ends 44 bytes past the record start.
            recordlength = getIntValue(offset, 4);
            offset +=4;

            id = getCharString(offset, 4);
            offset +=4;
            recordlength -=8; // 4 for length, 4 for LIFA

            BusinessObjectInterface outBo = null;

            try {
                // A LIFA record opens a new creditor and gets its own clone of the control record,
                // so creditors do not share one control object.
                if( id.equalsIgnoreCase("LIFA")){
                    isAcceptableRecord = true;
                    creditorBO = JavaConnectorUtil.createBusinessObject(lifaBOName);
                    outBo = creditorBO;
                    messageBO.setAttrValue(lifaBOName,outBo);

                    // add control rec BO to new business obj
                    JavaConnectorUtil.createBusinessObject("sap_idoccontrol");
                    creditorBO.setAttrValue("Control_record", (BusinessObjectInterface) controlRec.clone());
                }
                else if( id.equalsIgnoreCase("LIFB") ){
                    // LIFB attaches to the latest creditor and becomes the parent of following
                    // LIFC records.
                    if (isAcceptableRecord) {
                        lifbBO = JavaConnectorUtil.createBusinessObject(lifbBOName);
                        outBo = lifbBO;
                        creditorBO.setAttrValue(lifbBOName,outBo);
                    }
                }
                else if( id.equalsIgnoreCase("LIFC") ){
                    // LIFC attaches to the latest LIFB, so it depends on a LIFB having come before
                    // it in the file.
                    if (isAcceptableRecord) {
                        outBo = JavaConnectorUtil.createBusinessObject(lifcBOName);

                        //add lifc to lifbBO
                        lifbBO.setAttrValue(lifcBOName, outBo);
                    }
                }
            }
            catch (BusObjSpecNameNotFoundException e) {
                throw new Exception(e.toString());
            }
            catch (CxObjectInvalidAttrException e) {
                throw new Exception(e.toString());
            }
            catch (CxObjectNoSuchAttributeException e) {
                throw new Exception(e.toString());
            }

            int parseok;

            try {
                if (isAcceptableRecord) {
                    // Fields are read from offset, the first byte after the 8-byte header.
                    parseok = parseRecord(outBo, offset, recordlength);
                } else {
                    parseok = 0;
                }
            } catch (CxObjectNoSuchAttributeException e) {
                // A missing attribute during parsing is reported as a format error rather than a
                // generic one.
                throw new CW_BOFormatException("Error parsing input file.");
            } catch (Exception e) {
                throw(e);
            }
            // -1 comes from parseRecord when an attribute's app text cannot be interpreted, and it
            // stops the whole file.
            if (parseok == -1) {
                throw new Exception("Error parsing the ValreDor BO.");
            }
            else if (parseok == -2) {
                // Remove the last creditor from the container
                isAcceptableRecord = false;
                // A -2 result rejects the current creditor by removing the last entry of the
                // creditor container, which is the one most recently added by a LIFA record.
                try {
                    creditorContainer = (CxObjectContainerInterface) messageBO.getAttrValue(lifaBOName);
                    creditorContainer.removeBusinessObjectAt(creditorContainer.getObjectCount() - 1);
                } catch (CxObjectNoSuchAttributeException e) {
                    throw new Exception(e.toString());
                }

            }
            // Moves to the next header; the loop ends once two or fewer bytes remain, so up to two
            // trailing bytes after the last record are ignored.
            offset += recordlength;
        } while (offset < totalDataLength-2); //see if we're at the end of the inbound file.

        // check for valid Creditor to process
        if (creditorContainer != null) {
            // creditorContainer is set only after a rejection; then an empty container means every
            // creditor was removed, which is an error. Without any rejection this check is
            // skipped.
            if (((CxObjectContainerInterface)messageBO.getAttrValue(lifaBOName)).getObjectCount() == 0) {
                throw new Exception("No valid creditor records to process.");
            }
        }
        messageBO.setVerb("Create");
        return messageBO;
    }

    /**
     * public BusinessObjectInterface getBO(InputStream stream, 
     *                                      Object contObj) throws Exception
     * Test method that creates an empty sap_idoccontrol business object.
     * 
     * @param stream
     * @param contObj
     * @return BusinessObjectInterface
     * @throws Exception
     */
     public BusinessObjectInterface getBO(InputStream stream,
                                         Object contObj) throws Exception {
         // Ignores the stream and returns a new, unfilled control record.
         BusinessObjectInterface reBO = null;
         JavaConnectorUtil.traceWrite(1, "This is Dana's Part.");
	  reBO = JavaConnectorUtil.createBusinessObject("sap_idoccontrol");
         return reBO;
     }

    /**
    * public String getBOName(Reader streamIn)
    * throws MalformedDataException,
    *       NotImplementedException
    *
    * Always returns null.
    */
    public String getBOName(Reader streamIn)
            throws MalformedDataException,
            NotImplementedException {
        String returnString = null;
        // we don't really care what is in this stream.
        return returnString;
    }

   /**
    * public String getStringFromBO(BusinessObjectInterface inputBO, 
    * 				    Object contObj)
    * throws Exception
    *
    *
    */
    public String getStringFromBO(BusinessObjectInterface inputBO,
            Object contObj)
            throws Exception {

        String controlRecord = "Control_record";
        String dataRecord = "Data_record";
        String returnString = null;
        StringBuffer sbBuf = new StringBuffer();
        BusinessObjectInterface bo = null;
        String appText = null;
        String idocNumber = null;
        String idocType = null;

        try {
            JavaConnectorUtil.traceWrite(4, "Entered getStringFromBO()");
            // Control_record may hold a single object or a container; for a container only its
            // first entry is used.
            if (inputBO.getAttrDesc(controlRecord).isMultipleCard()) {
                // pull container object and get Control_Record object
                bo = (BusinessObjectInterface)
                        ((CxObjectContainerInterface) inputBO.getAttrValue(controlRecord)).
                        getBusinessObject(0);
            } else {
                // pull Control_Record object
                bo = (BusinessObjectInterface) inputBO.getAttrValue(controlRecord);
            }

            if (bo == null) {
                JavaConnectorUtil.logMsg("Error: Control_Record object is null",
                                         5);
                throw new CW_BOFormatException("Error: Control_Record object is null");
            }

            // Cycle through the Control_Record and get the IDOC Number and type;
            for (int i = 0;i < bo.getAttrCount()-1; i++) {
                // Scans every attribute but the last; the app text up to the first '+' names the
                // control field. Nonblank DOCTYP and IDOCTYP both set the type, and whichever
                // comes later in attribute order wins.
                if (!bo.isBlank(i) && (!bo.isIgnore(i))) {
                    appText = bo.getAttrDesc(i).getAppText();
                    StringTokenizer strTok =new StringTokenizer(appText,"+");
                    // An empty app text makes nextToken throw; that and other runtime errors reach
                    // the general catch and come out as CW_BOFormatException.
                    String tempString = strTok.nextToken();
                    if (tempString.equalsIgnoreCase("DOCNUM")) {
                        idocNumber = bo.getAttrValue(i).toString().trim();
                    }
                    if (tempString.equalsIgnoreCase("IDOCTYP")) {
                        idocType = bo.getAttrValue(i).toString().trim();
                    }
                    // DOCTYP also gives the idoc type
                    if (tempString.equalsIgnoreCase("DOCTYP")) {
                        idocType = bo.getAttrValue(i).toString().trim();
                    }
                }
            }

            // Both values are required; a blank or missing one stops conversion before any text is
            // built.
            if ((idocNumber == null) || (idocNumber.equalsIgnoreCase(""))) {
                JavaConnectorUtil.logMsg("Error: Could not determine idoc number",
                                         6);
                throw new CW_BOFormatException("Error: Could not determine idoc number");
            }
            if ((idocType == null) || (idocType.equalsIgnoreCase(""))) {
                JavaConnectorUtil.logMsg("Error: Could not determine idoc type.",
                                         6);
                throw new CW_BOFormatException("Error: Could not determine idoc type.");
            }

            bo = (BusinessObjectInterface) inputBO.getAttrValue(dataRecord);
            // Without a Data_record the method returns null instead of throwing.
            if (bo != null){
                 // Create header file for inputBO.
                sbBuf.append("BEGIN_IDOC DOCTYP=");
                sbBuf.append(idocType);
                sbBuf.append(" DOCNUM=");
                sbBuf.append(idocNumber);
                sbBuf.append(newline);
                String cwData = idocType +"_CWDATA";
                // When the data record's app text is the idoc type plus _CWDATA, the top object
                // writes no group markers; its children are still handled normally.
                boolean isCwData = bo.getAppText().equalsIgnoreCase(cwData) ? true : false;
                // Pass control to generic method to traverse inputBO hierarchy producting
                // string data output

                sbBuf= processObject(bo,sbBuf,isCwData);
                sbBuf.append(newline);
                sbBuf.append("END_IDOC DOCTYP= ");
                sbBuf.append(idocType);
                sbBuf.append(" DOCNUM=");
                sbBuf.append(idocNumber);
                returnString = new String( sbBuf );

            }
        } catch (CxObjectNoSuchAttributeException e) {
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
            throw new CW_BOFormatException(e.getMessage());
        } catch (CW_BOFormatException e) {
            throw new CW_BOFormatException(e.getMessage());
        } catch (Exception e) {
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
            throw new CW_BOFormatException(e.getMessage()) ;
        }
        JavaConnectorUtil.traceWrite(4, "ReturnString: " + returnString);
        return ( returnString );
    }

   /**
    * public InputStream getStreamFromBO(BusinessObjectInterface inBO,
    *   Object obj)
    * throws Exception
    *
    *
    */
    public InputStream getStreamFromBO(BusinessObjectInterface inBO,
            Object obj)
            throws Exception{
       // Only logs and traces; it returns null for any input.
       JavaConnectorUtil.logMsg("logging a message", 5);
       if (JavaConnectorUtil.isTraceEnabled(3)) {
           JavaConnectorUtil.traceWrite(3, "Level 3 trace msg");
       }
       return null;
    }

   /**
    * private BusinessObjectInterface getBOFromString(BusinessObjectInterface)
    * throws Exception
    *
    *
    */
    private BusinessObjectInterface getBOFromString(BusinessObjectInterface inBO) throws Exception {
        // Returns its argument unchanged.
        traceWrite("Entering getBOFromString(String)", 4);

        return(inBO);

    }

    //***************************************************************************
    //*                                                                         *
    //*  Support Methods section                                                *
    //*                                                                         *
    //***************************************************************************

    private String getStringFromBytes(int curOffset, int length) {
        String returnString = null;
        String binString = null;

        returnString = new String();

        // Appends two lowercase hex digits per byte, so bytes 01 23 4C give the text 01234c;
        // packed fields in parseRecord take their digits and sign from this text.
        for(int i = curOffset; i< curOffset + length; i++){
            binString = convertByteToString(gDataBytes[i]);
            returnString = returnString + binString;
        }

        return returnString;
    }

    /**
     * Reads length bytes of gDataBytes as an unsigned big-endian number. Each byte is parsed from
     * its two hex digits and multiplied by 16 to twice its place from the right: for 00 00 01 02,
     * 0x01 counts 256 and 0x02 counts 1, giving 258. With four bytes and a leading byte of 0x80 or
     * more, the sum wraps past the int range.
     */
    private int getIntValue(int curOffset, int length) {

        int returnInt = 0;
        int place = length;
        int multiplier = 1;
        String hexString = null;

        for(int i = curOffset; i< curOffset +length; i++){
            place = place -1;
            multiplier = 1;
            for(int j = 0; j<(place *2); j++){
                multiplier = multiplier * 16;
            }
            hexString = convertByteToString(gDataBytes[i]);
            returnInt = returnInt + (Integer.parseInt(hexString, 16) * multiplier);
        }
        return returnInt;
    }

    /**
     * A negative byte sign-extends, for example to ffffff80, so only the last two hex digits are
     * kept. Values below 0x10 are padded with a leading zero.
     */
    private String convertByteToString(byte inByte) {

        int hex2int = 0;
        String hexString = null;
        hex2int = inByte;
        hexString = Integer.toHexString(hex2int);

        int len = hexString.length();
        if ( len < 2 ) {
            return ("0" + hexString);
        } else {
            return (hexString.substring(len-2, len));
        }
    }

    /**
     * Builds the text from the raw bytes with the platform default charset; a range past the end
     * of gDataBytes throws IndexOutOfBoundsException.
     */
    private String getCharString(int curOffset, int length) {

        byte[] dataBytes = new byte[length];

        System.arraycopy(gDataBytes, curOffset, dataBytes, 0, length);

        return new String(dataBytes);
    }

    /**
     * Fills the simple attributes, all but the last, of dataBO from the record data starting at
     * offset. Each app text reads position+type, the position counting from the data start and the
     * field length being the attribute's max length: an attribute with app text 12+binary and max
     * length 2 reads two bytes at offset+12. Returns -1 after logging on a null app text, a
     * missing '+' or a non-numeric position, leaving earlier attributes set, and 0 otherwise.
     */
    private int parseRecord(BusinessObjectInterface dataBO, int offset, int dataLength)
            throws CxObjectNoSuchAttributeException,
            Exception {
        int retVal = 0;
        int parmOffset = 0;
        String appText = null;
        String ttlAppText = null;
        int tokenPos = -1;
        String value = null;

        int attrCount = dataBO.getAttrCount();
        CxObjectAttr attr = null;
        for (int i = 0; i < attrCount-1; i++) {
            try {
                attr = dataBO.getAttrDesc(i);
            } catch (CxObjectNoSuchAttributeException e) {
                JavaConnectorUtil.logMsg("Error: An attribute name does not match an attribute position in the business object.", 6);
                return(-1);
            }
            // Child-object attributes are skipped; getBO attaches the children itself.
            if (!attr.isObjectType()) {
                appText = attr.getAppText();
                // Validate App Text
                if (appText == null) {
                    JavaConnectorUtil.logMsg("Error: Unable to interpret the AppText of attribute " +
                                             dataBO.getAttrName(i) + " in object " + dataBO.getName() +
                                             " because the App Text is null.",
                                             6);
                    return(-1);
                }
                tokenPos = appText.indexOf("+");
                if (tokenPos == -1) {
                    JavaConnectorUtil.logMsg("Error: Unable to interpret the AppText of attribute " +
                                             dataBO.getAttrName(i) + " in object " + dataBO.getName() +
                                             " because the delimiter ''+'' not found.",
                                             6);
                    return(-1);
                }

                try {
                    parmOffset = Integer.valueOf(appText.substring(0,tokenPos)).intValue();
                } catch (NumberFormatException e) {
                    JavaConnectorUtil.logMsg("Error: Unable to interpret the AppText of attribute " +
                                             dataBO.getAttrName(i) + " in object " + dataBO.getName() +
                                             " because a non-numeric value found before the ''+'' delimiter.",
                                             6);
                    return(-1);
                }
			 
                ttlAppText = appText.substring(tokenPos + 1);

                // the text after the '+' gives the field type: binary, packed or character
                if (ttlAppText.equalsIgnoreCase("binary")) {
                    //get the int value and convert it into String

                    int tempInt = getIntValue(parmOffset + offset, attr.getMaxLength());

                    // Stored as a decimal string.
                    value = Integer.toString(tempInt);
                }
                else if (ttlAppText.equalsIgnoreCase("packed")) {
                        //get numric part and sign nibble
                    String temp = getStringFromBytes(parmOffset + offset, attr.getMaxLength());

                    // A packed field's last hex digit is its sign: c gives +, d gives -, so 01 23
                    // 4C becomes +01234. Any other final digit leaves the whole hex text, that
                    // digit included.
                    int strLength = temp.length();
                    if (temp.substring(strLength-1).equalsIgnoreCase("c")) {
                        value="+" + temp.substring(0,strLength-1);
                    }

                    else if (temp.substring(strLength-1).equalsIgnoreCase("d")) {
                        value="-" + temp.substring(0,strLength-1);
                    }
                    else {
                        value = temp;

                    }
                }
                else {
                    // Any other type is copied as raw text of max-length bytes, padding included.
                    value = getCharString(parmOffset + offset, attr.getMaxLength());
                    
                }
                dataBO.setAttrValue(i,value);

            }
        }
        return(retVal);
    }

    /**
     * Fills every attribute but the last of the control record from ./sapcontrol.ini, keyed by the
     * attribute's trimmed app text; an attribute with no matching key gets a single space. Each
     * line splits at its first '=' with both sides trimmed, and a later duplicate key replaces an
     * earlier one. An empty file or any line without '=', blank lines included, raises an
     * exception.
     */
    private void setDefaultControlRec(BusinessObjectInterface cntrlRec)
            throws Exception {
        Hashtable ht = new Hashtable();
        String value = null;

        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String dateTime = null;
        String date = null;
        String time = null;

        // get the sapcontrol.ini file for key-value pairs
        String line;
        String key;
        String item;
        int pos;

        String controlFileName = "." +SLASH +"sapcontrol.ini";
        File controlFile = new File(controlFileName);

        if (!controlFile.exists()) {
            throw new Exception("Cannot find the sapcontrol.ini file.  Should be where the agent bat file is.");
        }

        BufferedReader  br  = new BufferedReader(new FileReader(controlFile));

        if ((line = br.readLine()) == null) {
            br.close();
            throw new Exception("No data read.  Check the sapcontrol.ini file.");
        }

        while (line != null) {

            // find divider
            pos = line.indexOf("=");
            if ( pos == -1 ) {
                br.close();
                throw new Exception("Error reading sapcontrol.ini file.  Missing '=' in name-value pair.");
            }

            key = (line.substring(0, pos)).trim();
            item = (line.substring(pos+1)).trim();

            ht.put(key, item);
            line  =  br.readLine();
        }
        br.close();

        // add current date and time to hashtable
        // get current date and time
        dateTime = formatter.format(new Date());
        // The substrings depend on the fixed widths of the pattern: the first 8 characters are
        // yyyyMMdd, the next 6 are HHmmss, and the milliseconds are dropped.
        date = dateTime.substring(0, 8);
        time = dateTime.substring(8, 14);

        // Put after the file is read, so these current values replace any CREDAT or CRETIM the
        // file gives.
        ht.put("CREDAT", date);
        ht.put("CRETIM", time);

        // populate the sap_idoccontrol object from the hashtable
        BusinessObjectInterface boi = cntrlRec;
        CxObjectAttr attr;
        String appText;
        for (int i = 0; i < boi.getAttrCount()-1; i++) {
            attr = boi.getAttrDesc(i);
            // An attribute with a null app text makes trim throw NullPointerException.
            appText = (attr.getAppText()).trim();
            value = (String) ht.get(appText);
            if (value != null) {
                cntrlRec.setAttrValue(i, value);
            } else {
                cntrlRec.setAttrValue(i, " ");
            }
        }
    }

    /**
     * Both paths are made canonical, so '.', '..' and symbolic links are resolved first. The
     * separator is appended so a sibling such as /work2 does not pass as inside /work; the base
     * folder itself fails too, since its path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * Returns a copy longer by growth bytes, the old contents at the front and zeros after them.
     */
    private byte[] biggerArray(byte[] origArray, int growth) {
        byte[] newArray = new byte[origArray.length + growth];
        System.arraycopy(origArray, 0, newArray, 0, origArray.length);
        return newArray;
    }	
	
	
    /**
     * Returns true at the first child-object attribute; unlike the other loops here, this one
     * checks the last attribute too.
     */
    private boolean hasChildObject(BusinessObjectInterface inBO)
            throws CW_BOFormatException {
        try {
            for (int i = 0;i < inBO.getAttrCount(); i++) {
                if (inBO.getAttrDesc(i).isObjectType()) {
                    return true;
                }
            }
        } catch (CxObjectNoSuchAttributeException e) {
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
            throw new CW_BOFormatException(e.getMessage());
        }
        return false;
    }
    /*
     * This is a generic method to process inputBO hierachy
     * and traverse thru objects to attributes.
     */
    private StringBuffer processObject(BusinessObjectInterface inBO, StringBuffer sbBuf, boolean isCwData)
            throws CW_BOFormatException {
        String value = null;
        boolean hasChild = false;
        String appText = null;
        boolean firstTime = true;

        try {
            // Check if current object has child
            if (hasChildObject(inBO) && !isCwData) {
                // If object has child then output BEGIN_GROUP
                sbBuf.append(newline);
                sbBuf.append("BEGIN_GROUP");

                // Set flag to indicate need to output END_GROUP
                hasChild = true;

            }

            //Cycle through the Data_Record and build output
            for (int i = 0;i < inBO.getAttrCount()-1; i++) {
                // Only nonempty simple values are written, each as name=value, where name is the
                // second '+'-separated token of the app text. A segment with app text S and one
                // field 5+NAME holding v yields the lines BEGIN_SEGMENT S, NAME=v and END_SEGMENT
                // S.
                if (!inBO.getAttrDesc(i).isObjectType()) {
                	
                    appText = (inBO.getAttrDesc(i)).getAppText();
                    String numericField = null;
                    if (appText != null) {
                        appText = appText.trim();

                        StringTokenizer strTok =new StringTokenizer(appText,"+");
                        strTok.nextToken();
                        numericField = strTok.nextToken();
                    }
                    

                    value = null;
                    if (inBO.getAttrValue(i) != null) {
                        value = inBO.getAttrValue(i).toString();
                    }

                    if ((value != null) && (!value.equalsIgnoreCase(""))) {

                        // BEGIN_SEGMENT is written just before the first nonempty value, so a
                        // segment without values writes no segment lines but can still write group
                        // markers and children.
                        if (firstTime) {
                            String segmentText = inBO.getAppText();
                            if (segmentText != null) {
                                segmentText = segmentText.trim();
                            }

                            // Every line is appended after a line break, so the text starts with
                            // one.
                            sbBuf.append(newline);
                            sbBuf.append("BEGIN_SEGMENT ");
                            sbBuf.append(segmentText);
                            }
                        sbBuf.append(newline);
                        sbBuf.append(numericField);
                        sbBuf.append("=");
                        sbBuf.append(value);
                        firstTime = false;
					}
                }
            }

            // If there are attributes close off segment
            if (!firstTime) {
                // Runs only when BEGIN_SEGMENT was written.
                appText = (inBO.getAppText());
                sbBuf.append(newline);
                sbBuf.append("END_SEGMENT ");
                sbBuf.append(appText);
            }

            // Traverse through child objects
            for (int i = 0;i < inBO.getAttrCount()-1; i++) {

                if (inBO.getAttrDesc(i).isObjectType()) {
                    // Children follow the parent's segment in attribute order, and container
                    // entries follow in index order.
                    if (inBO.getAttrDesc(i).isMultipleCard()) {
                        // get the container object
                        CxObjectContainerInterface contObj =
                                (CxObjectContainerInterface) inBO.getAttrValue(i);
                        if (contObj != null) {
                            // for each object found, walk thru object
                            for (int counter = 0; counter < contObj.getObjectCount(); counter++ ) {
                                sbBuf = processObject(contObj.getBusinessObject(counter), sbBuf,false);
                            }
                        }
                    } else {
                        // A single child is skipped when it is both blank and ignore, or when its
                        // value is null.
                        if (!(inBO.isBlank(i) && inBO.isIgnore(i))) {
                            if (inBO.getAttrValue(i) != null) {
                                // walk thru single object
                                sbBuf = processObject((BusinessObjectInterface) inBO.getAttrValue(i),
                                                      sbBuf,false);
                            }
                        }
                    }
                }
            }

            // if hasChild is true then there is a GROUP that
            //    needs to be terminated.
            if (hasChild && !isCwData) {
                sbBuf.append(newline);
                sbBuf.append("END_GROUP");
            }

        } catch (CxObjectNoSuchAttributeException e) {
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
            throw new CW_BOFormatException(e.getMessage());
        } catch (CW_BOFormatException e) {
            // Rethrown with the same message, without logging again.
            throw new CW_BOFormatException(e.getMessage());
        }
        return (sbBuf);
    }
}
