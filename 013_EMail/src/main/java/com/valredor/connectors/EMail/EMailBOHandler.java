package com.valredor.connectors.EMail;

import AppSide_Connector.BOHandlerBase;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.EMail.exceptions.ConsumeFailException;
import com.valredor.connectors.EMail.utility.EMailConnectorUtil;
import com.valredor.connectors.EMail.utility.EMailMessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 
 *         EMail Business object Handler class.
 *      This class builds an email message from a business object, with the
 *      remaining attributes as attachments, and sends it over SMTP.
 *  
 */
public class EMailBOHandler extends BOHandlerBase {
  Session mSMTPSession;

  //
  //Private Constants definition
  //
  static final String MESSAGE_HEADER_MIME_CHARSET = "MessageHeaderMimeCharset";
  static final String MESSAGE_HEADER_MIME_ENCODING = "MessageHeaderMimeEncoding";
  static final String MESSAGE_CONTENT_MIME_CHARSET = "MessageContentMimeCharset";
  static final String MESSAGE_CONTENT_MIME_ENCODING = "MessageContentMimeEncoding";
  static final String BUSINESS_OBJECT_MIME_CHARSET = "BusinessObjectMimeCharset";
  static final String BUSINESS_OBJECT_MIME_ENCODING = "BusinessObjectMimeEncoding";
  
  private final String HIGH_PRIORITY = "1";
  private final String NORMAL_PRIORITY = "3";
  private final String LOW_PRIORITY = "5";
  private final String DEFAULT_PRIORITY = NORMAL_PRIORITY;

  private final int RECIPIENTNAMEPOS = 0;
  private final int FROMADDRESSPOS = 1;
  private final int MESSAGESUBJECTPOS = 2;
  private final int MESSAGECONTENTPOS = 3;
  private final int MIMETYPEPOS = 4;
  private final int ATTACHMENTEXTENSIONPOS = 5;
  private final int PRIORITY_LEVEL_POS = 6;
  private final int MESSAGE_HEADER_MIME_CHARSET_POS = 7;
  private final int MESSAGE_HEADER_MIME_ENCODING_POS = 8;
  private final int MESSAGE_CONTENT_MIME_CHARSET_POS = 9;
  private final int MESSAGE_CONTENT_MIME_ENCODING_POS = 10;
  private final int BUSINESS_OBJECT_MIME_CHARSET_POS = 11;
  private final int BUSINESS_OBJECT_MIME_ENCODING_POS = 12;

  private String[] mAttrName = { "RecipientName", "FromAddress",
      "MessageSubject", "MessageContent", "MimeType", "AttachmentExtension",
      "PriorityLevel", MESSAGE_HEADER_MIME_CHARSET,
      MESSAGE_HEADER_MIME_ENCODING, MESSAGE_CONTENT_MIME_CHARSET,
      MESSAGE_CONTENT_MIME_ENCODING, 
      BUSINESS_OBJECT_MIME_CHARSET,
      BUSINESS_OBJECT_MIME_ENCODING
  };
  
  // Specifies the Content-Transfer-Encoding header field name.
  private static final String CONTENT_TRANSFER_ENCODING = 
    "Content-Transfer-Encoding";
  
  private String[] mDefaultMimeParameter = new String[6];

  /**
   * 
   * Constructor method for EmailBOHandler.
   *  
   */
  public EMailBOHandler(Session aSession, String boName, ConnectorAgent agent) {
    String handlerName = new String(boName + "BOHandler");
    mSMTPSession = aSession;
    setName(handlerName);
    EMailConnectorUtil.traceWrite(5, "BOHandler initialized for BO:" + boName);
    // Initialize all Mime Parameter with Default from the connector agent
    mDefaultMimeParameter[0] = agent.getDefaultMessageHeaderMimeCharset();
    mDefaultMimeParameter[1] = agent.getDefaultMessageHeaderMimeEncoding();
    mDefaultMimeParameter[2] = agent.getDefaultMessageContentMimeCharset();
    mDefaultMimeParameter[3] = agent.getDefaultMessageContentMimeEncoding();
    mDefaultMimeParameter[4] = agent.getDefaultBusinessObjectMimeCharset();
    mDefaultMimeParameter[5] = agent.getDefaultBusinessObjectMimeEncoding();
  }

  /**
   * 
   * Check the verb for the business object to dispatch to function.
   *  
   */
  public int doVerbFor(BusinessObjectInterface aBusObj,
      ReturnStatusDescriptor hRetStatus) {
    String verb = "Create";
    int k = 0, verbResult = 0;
    int[] attrIndex = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    
    // hRetStatus may be null
    if (aBusObj == null) {
      String errMsg = EMailConnectorUtil.generateMsg(34000, 6);
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      verbResult = -1;
      return verbResult;
    }
    // does this BO match the verb?
    if (verb.compareTo(aBusObj.getVerb()) != 0) {
      String errMsg = EMailConnectorUtil.generateMsg(34001,
          6, aBusObj.getName(), aBusObj.getVerb());
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      verbResult = -1;
      return verbResult;
    }
    // STANDARD VALUE
    // Set mandatory String attributes that aren't set (ignore, null or empty)
    // to default value

    try {
      int acc = aBusObj.getAttrCount();
      for (int i = 0; i < acc - 1; i++) {
        CxObjectAttr attrdesc = aBusObj.getAttrDesc(i);
        // do we have a string?
        if (attrdesc.hasType("String")) {
          String strValue = (String) aBusObj.getAttrValue(i);
          // IF attribute is mandatory AND
          // (isignore OR isnull OR empty)
          if (attrdesc.isRequiredAttr()
              && (aBusObj.isIgnore(i) || (strValue == null) || (strValue
                  .equals("")))) {
            // Set to default value
            // This may be blank
            aBusObj.setAttrValue(i, attrdesc.getDefault());
          }
        }
      }
    } catch (CxObjectNoSuchAttributeException e) {
      // Impossible!
    } catch (CxObjectInvalidAttrException e) {
      // Impossible!
    }

    EMailConnectorUtil.traceWrite(3, "doVerbFor() got business object: "
        + aBusObj.getName());
    EMailConnectorUtil.traceWrite(3, aBusObj.dump());
    // Look up the index of every known attribute. Recipient, from address,
    // subject and content are mandatory; the others are optional.
    for (k = 0; k <= 12; k++) {
      try {
        attrIndex[k] = aBusObj.getAttributeIndex(mAttrName[k]);
      } catch (CxObjectNoSuchAttributeException e) {
        if ((k != MIMETYPEPOS) && (k != ATTACHMENTEXTENSIONPOS) 
          && (k != PRIORITY_LEVEL_POS) && (k != MESSAGE_HEADER_MIME_CHARSET_POS)
          && (k != MESSAGE_HEADER_MIME_ENCODING_POS) 
          && (k != MESSAGE_CONTENT_MIME_CHARSET_POS) 
          && (k != MESSAGE_CONTENT_MIME_ENCODING_POS) 
          && (k != BUSINESS_OBJECT_MIME_CHARSET_POS) 
          && (k != BUSINESS_OBJECT_MIME_ENCODING_POS)){
          String errMsg = EMailConnectorUtil.generateMsg(34002,
              6, aBusObj.getName(), mAttrName[k]);
          EMailConnectorUtil.logMsg(errMsg);
          if (hRetStatus != null) {
            hRetStatus.setErrorString(errMsg);
          }
          return -1;
        }
      }
    }
    
    String[] mimeParam = new String[6];
    // Initialize all Mime Parameter and load all MimeAttribute if Exists
    // Store in array
    for (int i = MESSAGE_HEADER_MIME_CHARSET_POS; 
                i <= BUSINESS_OBJECT_MIME_ENCODING_POS; i++){
      // Check if this attribute is exist in Business object
      int indexAttr = attrIndex[i];
      String attrValue = null;
      mimeParam[i-MESSAGE_HEADER_MIME_CHARSET_POS] 
          = mDefaultMimeParameter[i-MESSAGE_HEADER_MIME_CHARSET_POS];
      
      if (indexAttr >= 0) {
        if (!aBusObj.isBlank(indexAttr) && !aBusObj.isIgnore(indexAttr)) {
          // Get attribute value only if not blank or ignore
          try {
            attrValue = (String) aBusObj.getAttrValue(indexAttr);
          } catch (CxObjectNoSuchAttributeException e) {
            // never reach here

            attrValue = null;
          }
        } else if (aBusObj.isBlank(indexAttr)) {
          // Set attrValue to empty if blank is set
          attrValue = "";
        }
        // else do nothing - eg, ignore
        // Then attrValue will remain null

      }
      if (attrValue != null) {
        if (attrValue.trim().length() == 0){
          // Set to null for blank value
          attrValue = null;
          EMailConnectorUtil.traceWrite(5,"BO: " + 
              aBusObj.getName() + " attribute: " + mAttrName[i] 
                                                + "= blank. Use system default."); 
        } else {
          EMailConnectorUtil.traceWrite(5,"BO: " + 
              aBusObj.getName() + " attribute: " + mAttrName[i] 
                                                + "= " + attrValue); 
        }
        mimeParam[i-MESSAGE_HEADER_MIME_CHARSET_POS] = attrValue;
      }
    }
    // Here mimeParam[0-5] is ready for passing out
    verbResult = doCreate(aBusObj, hRetStatus, attrIndex, mimeParam);
    return verbResult;
  }

  /**
   * 
   * Builds the message from the business object and sends it.
   *  
   */
  private int doCreate(BusinessObjectInterface aBusObj,
      ReturnStatusDescriptor hRetStatus, int attrIndex[] , String[] mimeParamArray) {
    String errMsg = null;
    Message emailMessage = null;
    try {
      emailMessage = new MimeMessage(mSMTPSession);
      
      MimeMultipart mp = new MimeMultipart();
      // save multiple bodypart into the message
      emailMessage.setContent(mp);
      // setPriorityLevel
      setMessagePriorityLevel(aBusObj, emailMessage, hRetStatus);
      // composeHeader
      composeHeader(aBusObj, hRetStatus, attrIndex, emailMessage, mimeParamArray);
      // Set message content first then add the attachments on top.
      // BODY PART Processing
      processAttribute(aBusObj, hRetStatus, emailMessage, attrIndex, mimeParamArray);
      
      emailMessage.saveChanges();
      
      mSMTPSession.getTransport();
      
      Transport.send(emailMessage);

    } catch (ConsumeFailException cfe) {
      // Already took care of error
      return -1;
    } catch (SendFailedException sfe) {

      errMsg = EMailConnectorUtil.generateMsg(34008,
          6, aBusObj.getName(), sfe.toString());
    } catch (MessagingException me) {
      errMsg = EMailConnectorUtil.generateMsg(34008,
          6, aBusObj.getName(), me.toString());
    }
    if (errMsg != null) {

      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      return -1;
    } else {
      return 0;
    }

  }

  /**
   * Helper function to set the X-Priority header of the outgoing message if
   * the Business object has the attribute PriorityLevel.
   *  
   */
  protected void setMessagePriorityLevel(BusinessObjectInterface aBusObj,
      Message aMessage, ReturnStatusDescriptor hRetStatus)
      throws ConsumeFailException {
    String pl = "";
    try {
      pl = (String) aBusObj.getAttrValue(mAttrName[PRIORITY_LEVEL_POS]);
    } catch (CxObjectNoSuchAttributeException e) {
      // This attribute is optional
      // So ignore and proceed
      return;
    }
    if (pl == null) {
      // Just in case
      return;
    }
    
    try {
      if (pl.equalsIgnoreCase("High")) {
        aMessage.addHeader("X-Priority", HIGH_PRIORITY);
      } else if (pl.equalsIgnoreCase("Normal")) {
        aMessage.addHeader("X-Priority", NORMAL_PRIORITY);
      } else if (pl.equalsIgnoreCase("Low")) {
        aMessage.addHeader("X-Priority", LOW_PRIORITY);
      } else {
          String errMsg = EMailConnectorUtil.generateMsg(34005,
              6, aBusObj.getName(),
              "Invalid Value in Attribute 'PriorityLevel'");
          EMailConnectorUtil.logMsg(errMsg);
          if (hRetStatus != null) {
            hRetStatus.setErrorString(errMsg);
          }
          throw new ConsumeFailException();
      }
    } catch (MessagingException me) {
        String errMsg = EMailConnectorUtil.generateMsg(34005,
            6, aBusObj.getName(), me.toString());
        EMailConnectorUtil.logMsg(errMsg);
        if (hRetStatus != null) {
          hRetStatus.setErrorString(errMsg);
        }
        throw new ConsumeFailException();
    }
  }

  /**
   * 
   * Processing the rest of the attributes in the BO apart from the header
   *  
   */
  private int processAttribute(BusinessObjectInterface aBusObj,
      ReturnStatusDescriptor hRetStatus, Message aMessage, int attrIndex[], String[] mimeParamArray)
            throws ConsumeFailException {
    int usedArr = attrIndex.length;    
    String errMsg = null;
    Multipart mp;
    MimeBodyPart mbp = null;
    try {
      // reuse the multipart set in doCreate.
      mp = (Multipart) aMessage.getContent();
      // Skip the attributes listed in attrIndex; they are handled elsewhere.
      for (int i = 0; i < (aBusObj.getAttrCount() - 1); i++) {
        boolean blnAttrFound = false;
        int usedCount = 0;
        while (!blnAttrFound && usedCount < attrIndex.length && usedArr > 0) {
          // check if i maps in the attrIndex
          if (attrIndex[usedCount] == i) {
            // usedArr > 0 means there are still listed attributes left to be
            // matched
            blnAttrFound = true;
            usedArr--;
          } else {
            usedCount++;
          }
        }
        // Only process the current attribute if it is not one of the listed
        // attributes
        if (!blnAttrFound) {
          EMailConnectorUtil.traceWrite(5, "Processing Business object: "
              + aBusObj.getName() + " attribute: " + aBusObj.getAttrName(i));

          Object attrValue = aBusObj.getAttrValue(i);
          if (attrValue != null) {
            CxObjectAttr aObjAttr = aBusObj.getAttrDesc(i);
            if (aObjAttr.hasType("String")) {
              // String attributes hold the name of a file to attach
              String msgText = (String) attrValue;
              if (!msgText.trim().equals("")) {
                mbp = processFile(aBusObj, hRetStatus, i, msgText);
                mp.addBodyPart(mbp);
              }
            } else if (aObjAttr.isObjectType()) {
              mbp = processBO(aBusObj, hRetStatus, i, mimeParamArray);

              mp.addBodyPart(mbp);
            }
          }
        }
      }
    } catch (MessagingException me) {
      errMsg = EMailConnectorUtil.generateMsg(34005,
          6,
          aBusObj.getName(), me.toString());

    } catch (IOException io) {

      errMsg = EMailConnectorUtil.generateMsg(34005,
          6,
          aBusObj.getName(), io.toString());
    } catch (CxObjectNoSuchAttributeException e) {
      // never reach here
    }
    if (errMsg != null) {
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      throw new ConsumeFailException();
    } else {
      return 0;
    }

    
  }

  private MimeBodyPart processFile(BusinessObjectInterface aBusObj,
      ReturnStatusDescriptor hRetStatus, int attrIndex, String aFileName)
      throws ConsumeFailException {
    MimeBodyPart mbp = null;
    String errMsg = null;

    try {
      EMailConnectorUtil.traceWrite(5, "Creating attachment using file: "
          + aFileName);
      // Below codes are required because MIME requires attachment to have
      // filename param.

      File attachmentFile = new File(aFileName);

      if (attachmentFile.exists() && attachmentFile.isFile()
          && attachmentFile.canRead()) {

        String fileName = new String(attachmentFile.getName());
        
        mbp = new MimeBodyPart();
        DataHandler dh = new DataHandler(new FileDataSource(aFileName));
        mbp.setDataHandler(dh);
        mbp.setFileName(fileName);
      } else {

        errMsg = EMailConnectorUtil.generateMsg(34006,
            6,
            aBusObj.getName(), aBusObj.getAttrName(attrIndex), aFileName);
      }
    } catch (CxObjectNoSuchAttributeException e) {
      // never reach here
    } catch (MessagingException mse) {
      errMsg = EMailConnectorUtil.generateMsg(34005,
          6, aBusObj.getName(), mse.toString());
    }
    if (errMsg != null) {
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      throw new ConsumeFailException();
    } else {
      return mbp;
    }

  }

  private MimeBodyPart processBO(BusinessObjectInterface aBusObj,
      ReturnStatusDescriptor hRetStatus, int attrIndex, String[] mimeParamArray)
      throws ConsumeFailException {
    String errMsg = null;
    BusinessObjectInterface aInnerBO = null;
    String data = "";
    String dataMimeType = null;
    String extension = null;
    MimeBodyPart mbp = null;
    
    com.valredor.DataHandlers.DataHandler dataHandler = null;
    
    String boMimeCharset = 
      mimeParamArray[BUSINESS_OBJECT_MIME_CHARSET_POS - MESSAGE_HEADER_MIME_CHARSET_POS];
    String boMimeEncoding = 
      mimeParamArray[BUSINESS_OBJECT_MIME_ENCODING_POS - MESSAGE_HEADER_MIME_CHARSET_POS];
    EMailConnectorUtil.traceWrite(5, "Converting child BO to attachment");

    try {
      extension = (String) aBusObj.getAttrValue(mAttrName[ATTACHMENTEXTENSIONPOS]);

    } catch (CxObjectNoSuchAttributeException e) {
      // This attribute is optional; without it no extension is appended.
    }
    
    try {
      aInnerBO = (BusinessObjectInterface) aBusObj.getAttrValue(attrIndex);

      String mimeTypeAttribute = (String) aBusObj.getAttrValue(mAttrName[MIMETYPEPOS]);

      dataMimeType = EMailMessageUtil.getMimeType(mimeTypeAttribute);
    } catch (CxObjectNoSuchAttributeException e) {
      // Mime type attribute is required when the BO has child BOs
      errMsg = EMailConnectorUtil.generateMsg(
          34002, 6, aBusObj.getName(),
          mAttrName[MIMETYPEPOS]);
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      throw new ConsumeFailException();
    }
   
    String aBOName = "";
    try {
      aBOName = aBusObj.getAttrName(attrIndex);
      dataHandler = com.valredor.DataHandlers.DataHandler.createHandler(null, dataMimeType, null);
      data = dataHandler.getStringFromBO(aInnerBO, null);
    } catch (Exception e) {
      errMsg = EMailConnectorUtil.generateMsg(34007,
          6,
          aBusObj.getName(), aBOName, aInnerBO.getName(), e.toString());

      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      throw new ConsumeFailException();
    } 
    
    // Attach file here
    try {
      mbp = new MimeBodyPart();

      DataHandler dh;

      dh = new DataHandler(new AttachmentDataHandler(aInnerBO.getName(), data,
          dataMimeType, boMimeCharset));
      mbp.setDataHandler(dh);

      if (extension == null) {
        mbp.setFileName(aBusObj.getAttrName(attrIndex));
      } else {

        mbp.setFileName(aBusObj.getAttrName(attrIndex) + "." + extension);
      }
      if (boMimeEncoding != null) {
        if (!boMimeEncoding.toLowerCase().equals("7bit")) {
          // 7Bit is default encoding
          mbp.setHeader(CONTENT_TRANSFER_ENCODING, boMimeEncoding);
        }
      }

    } catch (CxObjectNoSuchAttributeException e) {
    } catch (MessagingException me) {
      errMsg = EMailConnectorUtil.generateMsg(34005,
          6,
          aBusObj.getName(), me.toString());
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      throw new ConsumeFailException();
    }
    return mbp;
  }

  /**
   * Helper function to populate the RFC822 Header information of the
   * BusinessObject
   */
  private void composeHeader(BusinessObjectInterface aBusObj,
      ReturnStatusDescriptor hRetStatus, int[] attrIndex, Message aMessage, String[] mimeParamArray)
                            
      throws ConsumeFailException {

    String address = "";
    String sSubject = "";
    String sContent = "";
    int errCode = -1;
    String errMsg = null;
    InternetAddress[] recpAddress;
    int attrIdx = 0;
        
    String headerMimeType = mimeParamArray[0];
    String headerMimeEncoding = mimeParamArray[1];
    String contentMimeType = mimeParamArray[2];
    String contentMimeEncoding = mimeParamArray[3];

    try {
      EMailConnectorUtil.traceWrite(5,
          "Composing header of the email");

      attrIdx = RECIPIENTNAMEPOS;
      address = (String) aBusObj.getAttrValue(attrIndex[attrIdx]);

      if (address == null) {
        address = new String("");
      }

      // Recipients may be separated by commas
      recpAddress = parse(address);

      aMessage.setRecipients(Message.RecipientType.TO, recpAddress);

      // From address is not mandatory
      attrIdx = FROMADDRESSPOS;
      address = (String) aBusObj.getAttrValue(attrIndex[attrIdx]);
      if (address == null) {
        address = new String("");
      }
      // Set FROM address
      
      if (address.length() > 0) {
        InternetAddress from = new InternetAddress();
        from.setAddress(address);
        aMessage.setFrom(from);
      }

      attrIdx = MESSAGESUBJECTPOS;
      sSubject = (String) aBusObj.getAttrValue(attrIndex[attrIdx]);
      if (sSubject == null) {
        // this is not mandatory field, so let us not process it.
      } else {
        sSubject = EMailMessageUtil.encode(sSubject, headerMimeType, headerMimeEncoding);
        aMessage.setSubject(sSubject);
      }

      Date date = new Date();
      aMessage.setSentDate(date);

      sContent = (String) aBusObj.getAttrValue(attrIndex[MESSAGECONTENTPOS]);
      if (sContent == null || sContent.trim().length() <= 0) {
        // this is not mandatory field, so let us not process it.
      } else {

        Multipart mp = (Multipart) aMessage.getContent();
        MimeBodyPart mbp = new MimeBodyPart();
        
        attrIdx = MESSAGECONTENTPOS;
        
          if (contentMimeType != null) {
            mbp.setText(sContent, contentMimeType);
          } else {
            mbp.setText(sContent);
          }
          if (contentMimeEncoding != null && !contentMimeEncoding.toLowerCase().equals("7bit")) {
          // 7Bit is default encoding
          mbp.setHeader(CONTENT_TRANSFER_ENCODING, contentMimeEncoding);
        }
        
        mp.addBodyPart(mbp);
        
      }
    } catch (AddressException ae) {
      errCode = 34003;
      if (attrIdx == FROMADDRESSPOS) {
        errCode = 34004;
      }
      if (address == null) {
        address = new String("");
      }

      errMsg = ae.toString();
      errMsg = EMailConnectorUtil.generateMsg(errCode,
          6,
          aBusObj.getName(), address, errMsg);
    } catch (MessagingException me) {
      errMsg = EMailConnectorUtil.generateMsg(34005,
          6,
          aBusObj.getName(), me.toString());
    } catch (IOException ioe) {
      errMsg = EMailConnectorUtil.generateMsg(34005,
          6,
          aBusObj.getName(), ioe.toString());
    } catch (CxObjectNoSuchAttributeException e) {
      // This attribute is not defined
      // So ignore and proceed
    }
    if (errMsg != null) {
      EMailConnectorUtil.logMsg(errMsg);
      if (hRetStatus != null) {
        hRetStatus.setErrorString(errMsg);
      }
      throw new ConsumeFailException();
    }
  }

  /**
   * Parses comma separated email addresses and creates an InternetAddress
   * array of it.
   * 
   * @param emailStr email address string, can be separated by comma(s).
   * @return the parsed addresses
   */
  InternetAddress[] parse(String emailStr) throws AddressException {
      int start = 0, end = 0;
      String token;
      Vector emailVector = new Vector();
      do {
        end = emailStr.indexOf(',', start);
        if (end >= 0) {
          token = new String(emailStr.substring(start, end));
        } else {
          token = new String(emailStr.substring(start));
        }
        token = token.trim();
        if (token.length() > 0) {
          emailVector.add(token);
        }
        start = end + 1;
      } while (end >= 0);
      
      InternetAddress [] emails = new InternetAddress[emailVector.size()];
      for(int i = 0; i <emailVector.size(); i++){
          emails[i] = new InternetAddress();
          emails[i].setAddress((String)emailVector.elementAt(i));
      }
      return emails;
      
  }
}
