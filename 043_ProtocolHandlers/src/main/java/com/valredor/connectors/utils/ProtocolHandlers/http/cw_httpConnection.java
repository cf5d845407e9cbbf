/*
 * Posts a business object, stream or string over plain HTTP and returns the reply, converted back
 * to a business object when the input was one. The five-argument getContent writes the request
 * body, then calls getContent(Long), which starts a thread on this object. That thread's run()
 * calls c.getContent() and stores the result in content, or stores the exception text in
 * Runexception and sets Loginflag to 0. The caller sleeps and then inspects those volatile fields,
 * so a slow server yields "Server is Busy" rather than a blocked caller.
 */
package com.valredor.connectors.utils.ProtocolHandlers.http;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.utils.ProtocolHandlers.CWURLConnection;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class cw_httpConnection extends CWURLConnection implements Runnable {
	
	private HttpURLConnection c;
	/**
	 * Exception text from run(); it becomes the message of the IOException the caller throws.
	 */
	private volatile String Runexception;
	private static String newline = System.getProperty("line.separator");
	private static long ServerTimeout = 0;
	private long timeout;
	/**
	 * Set by run(); null means no reply has arrived yet.
	 */
	private volatile Object content = null;
	private int responsecode;
	/**
	 * Holds -1 while no failure is recorded; run() sets it to 0 when c.getContent() throws, and
	 * the caller resets it before acting on it.
	 */
	private volatile int Loginflag = -1;
	/**
	 * Milliseconds of the first wait before the caller checks the reader thread.
	 */
	private long sleeptime=2000;

	public cw_httpConnection(URL url, HttpURLConnection uc) {
		super(url);
		this.c = uc;
	}

	public String getContentType() {
		String type = super.trimMimeType(c.getContentType());
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContentType () : returning '" + type + "'");
		return type;
	}


	/**
	 * Returns "Server is Busy" on timeout, throws the read failure (or returns "401" when it has no
	 * text), returns the body as a String when the content is a stream, otherwise the content object.
	 */
	public Object getContent(Long timeoutval) throws IOException {
		String id = (String) this.getProperty("TracingSubSystem");
	
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent() :");
		}
		
		// connect() does nothing after its first call, so calling it here is harmless when the
		// five-argument method has already connected.
		this.connect();
		// Cleared so that a reply left from an earlier call on this object is not taken as the new
		// one.
		content=null;
		timeout=timeoutval.longValue();
		//Call the run method in different thread.
		   Thread t=new Thread(this);
		   
		   
		    try {
		    	t.start();
		    	// Thread.sleep is static, so this pauses the caller for sleeptime ms while t
		    	// reads.
		    	t.sleep(sleeptime);
			    if (content == null && Loginflag == -1) {
			    	 // For example, a timeout of 1500 gives up after 2000 ms, while a timeout of
			    	 // 3000 waits 2000 + 3000 = 5000 ms before giving up.
			    	 if (timeout <= sleeptime) {
			    		JavaConnectorUtil.traceWrite(5,
								"TimeOut Exception:Unable to get Response from Server ");
						c.disconnect();
						return "Server is Busy";
			    	 }else{
			    		t.sleep(timeout);
			    	
			    	 if (content == null && Loginflag == -1) {
			    		JavaConnectorUtil.traceWrite(5,
								"TimeOut Exception:Unable to get Response from Server  with in :" + timeout + "ms");
			    		c.disconnect();
			    		return "Server is Busy";
			    	 }
			    	 if (content == null && Loginflag == 0) {
			    		 Loginflag=-1;
						 if(Runexception!="")
			    		    throw new IOException(Runexception);
			    		 else
						 return "401";
					 }
			    	}
			    }
			    // Reached when run() failed within the first 2000 ms.
			    if (content == null && Loginflag == 0) {
			    	 Loginflag=-1;
					 if(Runexception!="")
				    	throw new IOException(Runexception);
					 else
					 return "401";
		    	 }
	        } catch(Exception e) {
	        	// A read failure is rethrown; other exceptions during the wait are only logged, and
	        	// execution falls through to the content checks.
	        	JavaConnectorUtil.logMsg(JavaConnectorUtil
	    				.generateMsg(
	    						40030,
	    						6, 0, 0, null));
	        	if (e instanceof IOException)
	        		throw (IOException) e;
	        }
	        
	      	

		// The reply body is read afresh from c.getInputStream(); the stream object held in content
		// only selects this branch.
		if (content instanceof InputStream) {
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent() : HttpURLConnection.getContent() returned an InputStream.  Converting to a String...");
			InputStream in = null;
			try{
				in=c.getInputStream();
			}catch (Exception e) {
				JavaConnectorUtil.logMsg(JavaConnectorUtil
	    				.generateMsg(
	    						40030,
	    						6, 0, 0, null));
	        }
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int size = -1;
			try {
			while ((size = in.read(buf)) != -1) {
				// The whole body is decoded with the platform default charset once read.
				result.write(buf, 0, size);
				size = -1;
			}
			} finally {
			in.close();
			}
			return(result.toString());
		}
		
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent() : HttpURLConnection.getContent() returned an Object [" + content.toString() + "]");

		return(content);
	}

	/**
	 * Executes on the thread started by getContent(Long); Runexception is written before
	 * Loginflag, so a caller that sees Loginflag 0 also sees the text.
	 */
	public void run() {
		try {
			content=c.getContent();
	} catch (Exception e) {
		Runexception=e.toString();
		Loginflag=0;
	}
	}

	/**
	 * Synchronized so that concurrent callers cannot both reach c.connect(); a failure there is
	 * only logged.
	 */
	public synchronized void connect() throws IOException {
		if (!connected) {
			String id = (String) this.getProperty("TraceSubSystem");
			
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "cw_httpConnection::connect() : calling HttpURLConnection.connect()");
			try{
				c.connect();
			}catch(Exception e) {
				JavaConnectorUtil.logMsg(JavaConnectorUtil
	    				.generateMsg(
	    						40031,
	    						6, 0, 0, null));
	        }
		}
		// Set even when c.connect() failed, so later connect() calls on this object do not try
		// again.
		connected = true;
	}

	public Object getContent(Object doc, String format, String BOprefix, Long timeoutval,String basicAuth) throws IOException {

		String id = (String) this.getProperty("TracingSubSystem");
		boolean useBase64Encoding = this.readBoolProperty("Base64Encoding", false);
		
		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent(Object=" + doc.toString() + ", mimeType=" + format + ", BOprefix=" + BOprefix + ")");
		
		// All request settings come before connect(), as a URLConnection requires.
		c.setDoInput(true);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", format);
		c.setRequestProperty("Authorization", "Basic " + basicAuth);
		if (useBase64Encoding)
		{
			c.setRequestProperty("Content-Encoding", "base64");
		}

		// Let the run-time system (RTS) handle assignment of UI dispatcher for
		// authentication...
		c.setAllowUserInteraction(true);

		this.connect();

		InputStream input = null;
		DataOutputStream out = null;
		try{
			// Submit the BO
			if (doc instanceof BusinessObjectInterface) {
				// The object is serialized as UTF-8 through a DataHandler chosen by the trimmed
				// request format.
				DataHandler dh = DataHandler.createHandler(null, this.trimMimeType(format), BOprefix);
				dh.setEncoding("UTF-8");
				if (JavaConnectorUtil.isTraceEnabled(5))
					JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent(): input is a BO, obtained datahandler [ " + dh.toString() + "]");
				input = dh.getStreamFromBO((BusinessObjectInterface) doc, null);

			} else if (doc instanceof InputStream) {
				if (JavaConnectorUtil.isTraceEnabled(5))
					JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent(): input is an InputStream");
				// A caller's stream is sent as is and is closed here after copying.
				input = (InputStream) doc;
			}
		
		if (useBase64Encoding)
			out = new DataOutputStream(new BASE64EncoderStream(c.getOutputStream()));
		else
			out = new DataOutputStream(c.getOutputStream());
		
		// String input skips the copy loop and is written as bytes in the platform default
		// charset.
		if (!(doc instanceof String)) {
			byte[] buf = new byte[4096];
			
			int size = -1;
			
			while ((size = input.read(buf)) > -1) {
				out.write(buf, 0, size);
			}
			input.close();
		} else {
			out.write(((String) doc).getBytes());
		}
		// Closing out completes the request body, which must happen before getContent(Long) reads
		// the reply.
		out.close();
		out = null;
	    Object o = null;
		// send the payload to the Server and wait for response.
		try {
				// Any failure while waiting is logged and rewrapped, so the caller sees an
				// IOException carrying only the original text.
				o = this.getContent(timeoutval);
				
			}catch(Exception e) {
				JavaConnectorUtil.logMsg(JavaConnectorUtil
						.generateMsg(
								40030,
								6, 0, 0, null));
				throw new IOException(e.toString());
				}
		// The two sentinel strings go straight back to the caller without conversion.
		if(o.equals("Server is Busy"))
			return "Server is Busy";
		else if(o.equals("401"))
			return "401";
		else{
			if (JavaConnectorUtil.isTraceEnabled(5) )
				JavaConnectorUtil.traceWrite(5,
									"cw_httpConnection::getContent(): Read from URL, response : " + o.toString());
		}
			
		Object retval = null;
		
		//convert the response to a BO.
		
		if(doc instanceof BusinessObjectInterface)
		{	
			// The reply's own content type picks the handler, so it may differ from the format
			// used for the request.
			String oFormat = this.getContentType();
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent(): Content type from URL is " + oFormat);
			DataHandler dh = DataHandler.createHandler(null, oFormat, BOprefix);
			
			dh.setOption("TracingSubSystem", id);
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent(): obtained datahandler to convert reply to BO.  dh : [ " + dh.toString() + "]");
			retval = dh.getBO(o, oFormat);
			
		} else {
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "cw_httpConnection::getContent(): returning bare reply from URL.   response : [" + o.toString() + "]");
			
			retval = o;
		}

		return retval;

		}catch(Exception e) {
			if (input != null) try { input.close(); } catch (IOException ce) { }
			if (out != null) try { out.close(); } catch (IOException ce) { }
			throw new IOException(e.toString());
		}
	}

}
