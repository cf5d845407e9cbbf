/*
 * Sends a plain-text failure notice over SMTP to one administrator address, with an empty subject
 * and the failure text followed by a fixed line. It does nothing when the server or address is
 * null, and prints rather than rethrows any mail error so callers carry on.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class TroubleMail 
{
    public void sendAdminMail(String szMailServer, String szAdminMail, String szFailureDetails)
    {

      try
      {
          if(szMailServer==null || szAdminMail ==null)
        	  return;

    	  
      	  boolean debug = false;
          Properties props = new Properties();
          props.put("mail.smtp.host", szMailServer);

          // getDefaultInstance returns the process-wide default session, so the host given on the
          // first call is kept for later calls.
          Session session = Session.getDefaultInstance(props, null);
          session.setDebug(debug);

          Message msg = new MimeMessage(session);

          String to = szAdminMail;

          InternetAddress from = new InternetAddress("gateway-alerts@mailer.example");
          msg.setFrom(from);

          InternetAddress[] address = {new InternetAddress(to)};
          msg.setRecipients(Message.RecipientType.TO, address);

          msg.setSubject("");

          String msgText = szFailureDetails+System.getProperty("line.separator");
          msgText += "Database Administrator needs to take care of it";
          msg.setContent(msgText,"text/plain");

          Transport.send(msg); 
      
      }
      catch(Exception ex)
      {
    	  ex.printStackTrace();
      }
    }
}
