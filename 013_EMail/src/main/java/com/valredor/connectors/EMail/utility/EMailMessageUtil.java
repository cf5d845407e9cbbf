package com.valredor.connectors.EMail.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

/**
 * This class provides functions to extract some email message attributes in string format.
 */
public class EMailMessageUtil {
  public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
  public static final String CONTENT_TRANSFER_ENCODING_7BIT_LOWER_CASE = "7bit";

  /**
   * Collects some message information for a given message and returns them in a string buffer.
   */
  public static String getMessageHeader(Message msg) throws MessagingException
  {
    StringBuffer sbHeader = new StringBuffer();

    // A null message yields an empty string. The other getters in this class dereference msg
    // directly and do not accept null.
    if (msg == null)
    {
        // do nothing
    }
    else
    {
        String strMsgId = "";
        // Only a MimeMessage supplies an ID here. For other messages, or when the header is
        // absent, the ID part is left out.
        if (msg instanceof MimeMessage)
        {
            MimeMessage mimeMsg = (MimeMessage)msg;
            strMsgId = mimeMsg.getMessageID();
        }

        if (strMsgId != null && strMsgId.length() > 0) {
           sbHeader.append(" Message ID: ").append(strMsgId);
        }

        sbHeader.append("Sent date: ").append(getMessageSentDateStr(msg));
        sbHeader.append(" From: ").append(getMessageFromStr(msg));
        sbHeader.append(" To: ").append(getMessageToStr(msg));
        sbHeader.append(" Subject: ").append(getMessageSubject(msg));
    }

    return sbHeader.toString();
  }


  /**
   * Collects some information about a message attachment and returns them in a string buffer.
   */
  public static String getAttachmentHeader(javax.mail.Part attachment, int iAttNum) throws MessagingException
  {
    String strAttachmentHeader = new String("");

    strAttachmentHeader = strAttachmentHeader + " Attachment#: " + Integer.toString(iAttNum);
    strAttachmentHeader = strAttachmentHeader + " File-name: " + getAttachmentFileName(attachment);
    strAttachmentHeader = strAttachmentHeader + " Description: " + getAttachmentDescription(attachment);
    strAttachmentHeader = strAttachmentHeader + " MimeType: " + getAttachmentMimeType(attachment);

    return strAttachmentHeader;
  }

  /**
   * This method extracts the list of all message addressees for a given message.
   */
  public static String getMessageToStr(Message msg) throws MessagingException
  {
    String strToAddresees = new String("");

    Address[] adrAddressees = null;

    // get the list of all message recipients
    adrAddressees = msg.getAllRecipients();
    if(adrAddressees != null)
    {
        for(int i = 0; i < adrAddressees.length; i++)
        {
            Address ar = adrAddressees[i];
            if(ar != null)
                strToAddresees = strToAddresees + ar.toString() + ";";
        }
    }

    // Decoding turns RFC 2047 encoded words back into text. If it fails, the raw joined string is
    // returned unchanged.
    try
    {
        // need to decode the extracted string, the message was encoded to conform proper MIME format
        strToAddresees = MimeUtility.decodeText(strToAddresees);
    }
    catch(Exception ex)
    {
        // do not throw exception to client, it may become too disturbing
    }

    return strToAddresees;
  }

  /**
   * This method extracts the list of all message senders from a given message.
   */
  public static String getMessageFromStr(Message msg) throws MessagingException
  {
    String strFromSenders = new String("");

    Address[] adrAddressees = null;

    // get the list of message senders
    adrAddressees = msg.getFrom();
    if(adrAddressees != null)
    {
        for(int i = 0; i < adrAddressees.length; i++)
        {
            Address ar = adrAddressees[i];
            if(ar != null)
                strFromSenders = strFromSenders + ar.toString() + ";";
        }
    }

    // Same rule as for recipients: the sender list ends with ';', and it is kept undecoded if
    // decoding fails.
    try
    {
        // need to decode the extracted string, the message was encoded to conform proper MIME format
        strFromSenders = MimeUtility.decodeText(strFromSenders);
    }
    catch(Exception ex)
    {
        // do not throw exception to client, it may become too disturbing
    }

    return strFromSenders;
  }

  /**
   * This method extracts the date/time stamp from the message.
   */
  public static String getMessageSentDateStr(Message msg) throws MessagingException
  {
    String strDateSent = new String("");

    Date dateSent = null;

    // get the sent date of the message
    dateSent = msg.getSentDate();

	// A missing sent date gives an empty string. Otherwise the text comes from Date.toString() in
	// the JVM default time zone.
	if(dateSent != null) {
		strDateSent = dateSent.toString();
	}

    return strDateSent;
  }

  /**
   * This method extracts the message subject string.
   */
  public static String getMessageSubject(Message msg) throws MessagingException
  {
    String strMessageSubject = msg.getSubject();
	if(strMessageSubject == null) {
		strMessageSubject = "";
	}
    return strMessageSubject;
  }

  /**
   * This method extracts the attachment file name.
   */
  public static String getAttachmentFileName(javax.mail.Part attachment) throws MessagingException
  {
	  String strFileName = attachment.getFileName();
	  if(strFileName == null) {
		  strFileName = "";
	  }
	  return strFileName;
  }

  /**
   * This method extracts the message attachment description.
   */
  public static String getAttachmentDescription(javax.mail.Part attachment) throws MessagingException
  {
   String strDescription = attachment.getDescription();
   if(strDescription == null) {
     strDescription = "";
   }
   return strDescription;
  }

  /**
   * This method extracts the message attachment mime type.
   */
  public static String getAttachmentMimeType(javax.mail.Part attachment) throws MessagingException
  {
    String strContentType = attachment.getContentType();
	if(strContentType == null) {
		strContentType = "";
	}
	else {
	    // Parameters are dropped, e.g. "text/plain; charset=us-ascii" becomes "text/plain".
	    strContentType = getMimeType(strContentType);
	}
    return strContentType;
  }

  /**
   * This method removes extra qualifiers from Mime Content Type.
   */
  public static String getMimeType(String strContentType) {
	  String strMimeType = new String("");

	  if(strContentType != null) {
		  int pos = strContentType.indexOf(';');
		  String strMT = null;
		  if(pos >= 0) {
			  // reduce the string
			  strMT = strContentType.substring(0, pos);
		  }
		  else {
			  strMT = new String(strContentType);
		  }
	      // Every '.' becomes '/' and the result is lower-cased, e.g. "Application.PDF" gives
	      // "application/pdf". Null input gives "".
	      strMimeType = strMT.replace('.', '/');
	  }
		
	  // pehaps converting to lower case is not the best idea
	  return strMimeType.toLowerCase();
	}
   
  /**
   * This method extracts the message attachment content as String.
   */
  public static String getAttachmentContent(Object objContent) throws java.io.IOException
  {
    String strContent = new String("");

    char[] cbuffer = new char[1024];

    int iRead = -1;

    int idx, istart;
    
    // Content that is neither a String nor an InputStream yields an empty string.
    if (objContent instanceof String)
    {
        strContent = new String((String)objContent);
    }
    else if (objContent instanceof java.io.InputStream)
    {
        java.io.InputStream isIn = (java.io.InputStream) objContent;
        // The stream is decoded with the platform default charset, not the part's declared
        // charset. It is read to its end but not closed.
        java.io.Reader readerIn = new java.io.InputStreamReader(isIn);
        while((iRead = readerIn.read(cbuffer)) != -1)
        {
            String strPartContent = String.copyValueOf(cbuffer,0,iRead);

            strContent = strContent + strPartContent;
        }
    }
    
    // return an empty string if the content consists only of line breaks and tabs
    for(idx = 0, istart = strContent.length(); idx < istart; idx++) {
    	char c = strContent.charAt(idx);
    	if(c == 0x0D || c == 0x0A || c == 0x09) {
    		continue;
    	}
    	else {
    		break;
    	}
    }
    // Only CR, LF and tab count as blank here, so content of a single space is returned as it is.
    // Empty content also gives "".
    if(idx >= istart) {
    	strContent = "";
    }

    return strContent;
  }

  /**
   * This method returns the content of the Part.
   * Text content is returned as a String, other string
   * content as an InputStream of its UTF-8 bytes and
   * non-text streams as they are. Blank content and
   * content of any other kind give null.
   */
  public static Object getContent(Part part)
                throws IOException, MessagingException {
        String charset = null, type = null;
  try {
      // If the content type cannot be parsed, type and charset stay null. String content is then
      // returned as a UTF-8 stream, and stream content is returned unread.
      ContentType _ct = new ContentType(part.getContentType());
      type = _ct.getPrimaryType();
      charset = _ct.getParameter("charset");
      
 } catch(ParseException pex) {
      ; // ignore
  }
  Object o;
  o = part.getContent();
  if (o != null) {
          if (o instanceof String) {
              // Content that is empty after trim gives null, not an empty string.
              if (((String)o).trim().length() == 0)
                  return null;
              if (type != null && type.toLowerCase().equals("text")) {
                  return o;    
               } else {
                  return new ByteArrayInputStream(((String)o).getBytes("UTF-8"));
              }
          } else if (o instanceof InputStream) {
              Reader reader = null;
             if (type != null && type.toLowerCase().equals("text")) {
                if( charset != null) {
                    reader = new InputStreamReader((InputStream)o, 
                                  MimeUtility.javaCharset(charset));
                } else {
                    // A text part without a charset parameter is read as US-ASCII.
                    reader = new InputStreamReader((InputStream)o, "US-ASCII");
                }
            } 
            // Non-text streams are returned without being read, so the caller consumes them.
            if (reader == null)
              return o;
            // else read the characters from the stream
            StringBuffer sb = new StringBuffer(1024);
              char[] buf = new char[1024];
              int count = -1;
              while ((count = reader.read(buf)) != -1) {
                  sb.append(buf, 0, count);
              }
              String s = sb.toString();
              if (s.trim().length() != 0)
                return s;
              else
                return null;
        }
    }
    return null;
  }
  
  /**
   * Encode a string using RFC 2047 rules.  This encoding is suitable for use in mail
   * headers.
   * 
   * @param string  The string to encode.
   * @param charset The charset.
   * @param encoding The encoding method (B = base64, Q = Quoted Printable)
   */
  public static String encode(String string, String charset, String encoding) throws MessagingException
  {
      // string must not be null. An empty string gives an empty result.
      int length = string.length();
      StringBuffer buf = new StringBuffer(length);
      int start = 0;
      /*
       * Split the string into words.
       */
      for (int i = 0; i >= 0; ) {
          /*
           * Find the next space or the end of the string.
           */
          i = string.indexOf(' ',start);
          // indexOf returns -1 when no space is left, which is below start. The remaining word is
          // encoded, and i = -1 then ends the loop.
          if (i < start){
              String word = string.substring(start);
              
              if (word.length() != 0) {
                  try {
                      // An unknown charset surfaces as a MessagingException that wraps the
                      // UnsupportedEncodingException.
                      buf.append(MimeUtility.encodeWord(word,charset,encoding));
                  }
                  catch (java.io.UnsupportedEncodingException ex) {
                      throw new MessagingException("encodeWord",ex);
                  }
              }
          } else {
              /*
               * Found a space; encode the word before it.
               */
              if (i > start) {
                  String word = string.substring(start,i);
                  
                  try {
                      buf.append(MimeUtility.encodeWord(word,charset,encoding));
                  }
                  catch(java.io.UnsupportedEncodingException ex) {
                      throw new MessagingException("encodeWord",ex);
                  }
              }
              /*
               * Add the space that we skipped passed.
               */
              buf.append(' ');
              // Consecutive spaces give i == start, so their empty words are skipped. Every space
              // is kept verbatim and only the words are encoded: "a  b " gives encodeWord("a") + "
              // " + encodeWord("b") + " ".
              start = i + 1;
          }
      }
      
      return buf.toString();
  }

}
