/*
 * Sends a plain-text alert mail through the JavaMail API to one recipient via the given SMTP host.
 * When either the host or the recipient is null nothing is sent, and any failure is printed rather
 * than thrown, so callers never see an exception.
 */
package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import java.util.Properties;

/**
 *
 *This class sends mails to the administrator when any error occurs. 
 *
 *
 */

public class TroubleMail {
   	
   	 /**
   	  *  
   	  * This method send a mail to the administrator.
   	  * 
   	  */
   	  
   	  public void sendAdminMail(String mailServerName, String mailId, String errDescrip){
   	  
   	  	try {
   	  	
   	  		if(mailServerName == null || mailId == null) return;
		   	
		   	String to;
		   	String from;
		   	String host;
		   	String subject;
		   	String messageText;
		 
		    javax.mail.Session session;
		   	
		   	javax.mail.internet.InternetAddress address[];
		   	
		   	javax.mail.Message message;
		   	
			boolean debug = false;
	
			// Mail Server Name
			
			host = mailServerName;
			
			Properties properties = new Properties();
			
			properties.put("mail.smtp.host", host);
			
			// The default session is shared across the JVM: these properties take effect only on
			// the first call, and later calls reuse that session.
			session = javax.mail.Session.getDefaultInstance(properties,
			null); 
			
			session.setDebug(debug);
		
			// Recipient and sender
			
			to = mailId;
			from = "gateway-alerts@mail.example";
			
			subject = "";
			messageText = "Database Administrator needs to take care of it";
			
		
			//Now format the mail 
			message = new javax.mail.internet.MimeMessage(session);
			
			message.setFrom(new javax.mail.internet.InternetAddress(
			from)); 
			
			address = new javax.mail.internet.InternetAddress[1];
			
			address[0] = new javax.mail.internet.InternetAddress(to); 
			
			message.setRecipients(
			javax.mail.Message.RecipientType.TO, address);
			
			message.setSubject(subject);
		
			// The body puts the error description first, then a line break, then the fixed note,
			// so "Event verb not specified" becomes two lines.
			messageText =  errDescrip + System.getProperty("line.separator") + messageText;
			
			message.setContent(
			messageText,
			"text/plain");
		
			// Send mail
		
			javax.mail.Transport.send(message);
			
		
		} catch (Exception e) {
			
				e.printStackTrace();
		}
	
   	}  
   	  
}
