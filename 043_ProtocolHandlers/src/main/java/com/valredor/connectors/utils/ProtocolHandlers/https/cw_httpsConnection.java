/*
 * Sends a POST body over a wrapped HttpsURLConnection and waits a bounded time for the reply. The
 * body can be a business object serialized by a DataHandler, an InputStream or a String.
 * getContent(Object, ...) configures and writes the request, then calls getContent(Long). That
 * method starts run() on a new thread and, after sleeping, checks the volatile fields that run()
 * writes: content, Loginflag and Runexception. A timeout yields "Server is Busy", and a failed
 * fetch yields either an IOException or "401". For business-object requests, the reply is
 * converted back into a business object using the reply's content type.
 */
package com.valredor.connectors.utils.ProtocolHandlers.https;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.utils.ProtocolHandlers.CWURLConnection;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
  *
  * IBM HTTPS Connection implementation.
  */
class cw_httpsConnection extends CWURLConnection implements Runnable {

	// Native Connector
	private HttpsURLConnection c;

	/**
	 * The background thread writes these three fields and getContent(Long) reads them, so volatile
	 * makes those writes visible to the waiting thread.
	 */
	private volatile Object content= null;
	private long timeout;
	private static long ServerTimeout=0;
	private int responsecode;
	/**
	 * -1 means no failure has been recorded; run() sets it to 0 on an exception, and
	 * getContent(Long) sets it back to -1 once it has reported the failure.
	 */
	private volatile int Loginflag=-1;
	/**
	 * Milliseconds to wait before the first check for a reply.
	 */
	private long sleeptime=2000;
	private volatile String Runexception;
	
	public cw_httpsConnection(URL u, HttpsURLConnection huc) {
		super(u);
		c = huc;
		
	}

	public String getContentType() {
		return super.trimMimeType(c.getContentType());
	}

	// Reads the response on a separate thread and gives up after the given timeout
	public  Object getContent(Long sotimeout) throws IOException {

		if (JavaConnectorUtil.isTraceEnabled(5) ) {
			JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent() :");
		}

		connect();

		// Cleared before each fetch so that a reply from an earlier call is not taken as this
		// call's result.
		content=null;
		timeout=sotimeout;
		Thread srcobj=new Thread(this);
		try{	
			srcobj.start();
			// Example: with sotimeout 5000, after 2000 ms without a reply it sleeps another 5000
			// ms, about 7000 ms in all. With sotimeout 1500 (at most 2000), it gives up after the
			// first 2000 ms.
			Thread.sleep(sleeptime);
			if(content==null && Loginflag==-1){
				if(timeout<=sleeptime){
					JavaConnectorUtil.traceWrite(5, "TimeOut Exception:Unable to get Response from Server ");
					// Disconnecting closes the connection; the fetching thread is not stopped
					// here.
					c.disconnect();
					return "Server is Busy";
				}else{
					Thread.sleep(timeout);
					if(content==null && Loginflag==-1){
						JavaConnectorUtil.traceWrite(5, "TimeOut Exception:Unable to get Response from Server  with in"+ " :" + timeout +"ms");
						c.disconnect();
						return "Server is Busy";
				}else if(content==null && Loginflag==0){
					Loginflag=-1;
					// Loginflag 0 means run() caught an exception, and its text becomes this
					// IOException.
					if(Runexception!="")
						throw new IOException(Runexception);
					else
						return"401";
				}
			}
		}else if(content==null && Loginflag==0){
			Loginflag=-1;
			if(Runexception!="")
				throw new IOException(Runexception);
			else
				return"401";
			
		}
		
		} catch(Exception e){
			
			// Non-IO exceptions, such as an interrupted sleep, are only logged, so execution falls
			// through to inspect content.
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
			if (e instanceof IOException)
				throw (IOException) e;
		}

		// For a stream reply, the body is read from c.getInputStream() in 4096-byte chunks and
		// returned as a String decoded with the platform default charset.
		if (content instanceof InputStream) {
			if (JavaConnectorUtil.isTraceEnabled(5) ) {
				JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent() : " +
										"HttpsURLConnection.getContent() returned an InputStream.");
			}

			InputStream is=null;
			try{
				is = c.getInputStream();
			} catch(Exception e){
				JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
			}


			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] rdata = new byte[4096];
			int read = -1;
			try {
			while ((read = is.read (rdata)) != -1) {
				data.write(rdata, 0, read);
			}
			} finally {
			is.close();
			}
			return data.toString();
		} else {
			if (JavaConnectorUtil.isTraceEnabled(5) ) {
				JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent() : " +
										"HttpsURLConnection.getContent() returned an Object [" + content.toString() + "]");
			}
			return content;
		}
	}

	
	// Fetches the content in the background; records the failure for getContent(Long)
	public void run(){
		try {
			// Blocks on this thread until the server responds or the fetch fails.
			content=c.getContent();
		} catch (Exception e) {
				Loginflag=0;
				Runexception=e.toString();
		}
	}
	
	public void connect() throws IOException {
		// connected is inherited from URLConnection; it is set even when c.connect() fails, which
		// is only logged, so later calls skip the native connect.
		if (! connected) {
			if (JavaConnectorUtil.isTraceEnabled( 5 ) ) {
				JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::connect() : calling HttpsURLConnection.connect()");
			}
			try{
				c.connect();
			}catch(Exception e){
				JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40031, 6, 0,0, null));
			}
			connected = true;
		}
	}


	public Object getContent(Object obj, String mt, String BOPrefix, Long sotimeout, String basicAuthentication) throws IOException {
		// When true, the body passes through a base64 encoder and a Content-Encoding header is
		// added.
		boolean b64 = super.readBoolProperty("Base64Encoding", false);
		DataOutputStream os = null;

		if (JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(Object=" + obj.toString()
												+ ", mimeType=" + mt + ", BOprefix=" + BOPrefix + ")");
		}

		// These settings must precede connect(), because URLConnection rejects request properties
		// once connected.
		c.setDoInput(true);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", mt);
		// The value is placed after "Basic " unchanged, so callers pass already-encoded
		// credentials.
		c.setRequestProperty("Authorization", "Basic " + basicAuthentication);
		if (b64) {
	          c.setRequestProperty("Content-Encoding", "base64");
        }

		connect();
        InputStream is = null;
		try {
			if (obj instanceof BusinessObjectInterface) {
                // The business object is serialized in UTF-8 by a handler chosen from the MIME
                // type and prefix.
                DataHandler dh = DataHandler.createHandler(null, mt, BOPrefix);
                dh.setEncoding("UTF-8");
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(): input is a BO, obtained datahandler [ "
														+ dh.toString() + "]");
				}
				is = dh.getStreamFromBO((BusinessObjectInterface)obj, null);
			} else {
				if (obj instanceof InputStream) {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(): input is an InputStream");
					}
					is = (InputStream)obj;
				}
			}

			if (b64) {
				os = new DataOutputStream(new BASE64EncoderStream(c.getOutputStream()));
			}
			else {
				os = new DataOutputStream(c.getOutputStream());
			}

			// Strings are written with the platform default charset; other inputs are copied in
			// 4096-byte chunks.
			if (! (obj instanceof String)) {
				// copy from inputStream to outputStream
				byte[] rdata = new byte[4096];
				int read = -1;
				while ((read = is.read(rdata)) > -1) {
					os.write(rdata, 0, read);
				}
				is.close();
			}
			else {
				os.write(((String)obj).getBytes());
			}

			// Closing ends the request body and flushes any pending base64 output before the reply
			// is read.
			os.close();
        	Object o=null;

			try{
				o = getContent(sotimeout);
				}catch(Exception e){
				JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
				throw e;
			}
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(): Read from URL, response : " + o.toString());
			}

			//Send back a String if couldnt read Data form Server
			if(o.equals("Server is Busy") == true ){
				return "Server is Busy";
			}else if(o.equals("401") == true ){
				return "401";
			}else if (obj instanceof BusinessObjectInterface) {
				// The reply's own content type, not the request's, selects the handler that
				// converts it back.
				String mt2 = getContentType();
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(): Content type from URL is " + mt2);
				}
				
                DataHandler dh = DataHandler.createHandler(null, mt2, BOPrefix);
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(): obtained datahandler to convert reply to BO.  dh : [ "
														+ dh.toString() + "]");
				}
                return  dh.getBO(o, mt2);
				
				
			}
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::getContent(): returning bare reply from URL." +
												"   response : [" + o.toString() + "]");
			}
			return o;
		} catch (Exception e) {
			// Streams are closed quietly, and the failure is rethrown as a new IOException
			// carrying only the original's toString().
			if (is != null) try { is.close(); } catch (IOException ce) { }
			if (os != null) try { os.close(); } catch (IOException ce) { }
			throw new IOException(e.toString());
		}
	}

}
