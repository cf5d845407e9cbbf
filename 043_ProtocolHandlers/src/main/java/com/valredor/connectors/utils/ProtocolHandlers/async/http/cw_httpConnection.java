/*
 * Posts a business object over HTTP and turns the server's answer into a result. getContent sets
 * the POST headers, serializes the object with a data handler, and copies it, optionally
 * base64-encoded, into the request body. It then starts a thread running run() to fetch the
 * response code, sleeps, and may join it up to the timeout. The volatile fields are the state
 * shared between that thread and the caller. The result is null for 200 and "401" or the failure
 * text for unauthorized or failed reads; no response, 408 or 504 raise a timeout exception, and
 * any other code raises IOException.
 */
package com.valredor.connectors.utils.ProtocolHandlers.async.http;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.utils.ConnectorUtil;
import com.valredor.connectors.utils.ProtocolHandlers.CWURLConnection;
import com.valredor.connectors.utils.exception.CW_URLTimedOutException;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URL connection that posts a business object, serialized by a data handler, to a web application over HTTP.
 *
 * The main function to look at is
 * @see #getContent(java.lang.Object,java.lang.String,java.lang.String,java.lang.Long,java.lang.String)
 */
class cw_httpConnection extends CWURLConnection implements Runnable {

    // ==============================================================================
	// Constants
	// ==============================================================================
    private static final String DEFAULT_FORMAT = "application/x-www-form-urlencoded";

    // ==============================================================================
	// Private Fields
	// ==============================================================================

    private HttpURLConnection httpConn;
    /**
     * -1 means no read failure is recorded; run() sets 0 when reading the response throws, and
     * getContent puts it back to -1 after reporting it.
     */
    private volatile int Loginflag = -1;
    // initial wait for the server response, in milliseconds
    private long sleeptime = 2000;
    private volatile String Runexception;
    /**
     * Zero until a reader thread stores a real status code; getContent treats 0 as no response
     * yet.
     */
    private volatile int mServerResponseCode;
    private volatile String mServerResponseMsg;
    /**
     * Set by the readServerResponse thread so that method can stop polling once reading has begun.
     */
    boolean startedReading;

    // ==============================================================================
	// Constructors
	// ==============================================================================
    public cw_httpConnection(URL u, HttpURLConnection h) {
        super(u);
        httpConn = h;
    }

    public String getContentType() {
        // Returns the wrapped connection's content type without parameters, e.g. "text/html;
        // charset=UTF-8" becomes "text/html".
        return trimMimeType(httpConn.getContentType());
    }
    
    

    // ==============================================================================
	// Public Methods
	// ==============================================================================
    /**
     * @see java.net.URLConnection#connect()
     */
    public synchronized void connect() throws java.io.IOException {
        // Tests this wrapper's inherited connected flag, not the flag of the wrapped connection.
        if (!connected) {
            if (JavaConnectorUtil.isTraceEnabled(5)) {
                JavaConnectorUtil.traceWrite(5,
                    "cw_httpConnection::connect() : calling HttpURLConnection.connect()");
            }
            httpConn.connect();
        }
    }

    /**
     * intSecurity is placed after "Basic " verbatim, so the caller must pass already-encoded
     * credentials. mimeType goes out whole as Content-Type, but only its trimmed form picks the
     * data handler.
     */
    public Object getContent(Object in, String mimeType, String BOPrefix, Long timeout, String intSecurity)
            throws IOException {

        String retval = null;
        boolean	useBase64Encoding = readBoolProperty("Base64Encoding", false);

        if (JavaConnectorUtil.isTraceEnabled(3)) {
            JavaConnectorUtil.traceWrite(3,
                "cw_httpConnection::getContent(Object="+in.toString()+", mimeType="+mimeType+", BOprefix="+
                BOPrefix+")" +
                ", useBase64Encoding="+useBase64Encoding);
        }

        // A null input also fails here, but with a NullPointerException from toString rather than
        // this IOException.
        if (!(in instanceof BusinessObjectInterface)) {
			throw new IOException("input [" + in.toString()
					+ "] is not an instance of BusinessObjectInterface!  Not supported!!");
		}

        String sCLen = "";
        // These settings must come before connect(); URLConnection setters throw
        // IllegalStateException once connected.
        httpConn.setDoInput(true);
        httpConn.setDoOutput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", mimeType);
        httpConn.setRequestProperty("Authorization", "Basic " + intSecurity);

        if (useBase64Encoding) {
	        // The header only announces the encoding; the body itself is encoded by the stream
	        // chosen below.
	        httpConn.setRequestProperty("Content-Encoding", "base64");
        }

        connect();

        InputStream theStream = null;

        try {
        	// A parameterised type such as "text/xml;charset=UTF-8" selects the handler for
        	// "text/xml". Any failure is rethrown as IOException carrying only its text.
        	DataHandler dh = DataHandler.createHandler(null,trimMimeType(mimeType), BOPrefix);

        	dh.setEncoding("UTF-8");
            if (JavaConnectorUtil.isTraceEnabled(3)) {
	            JavaConnectorUtil.traceWrite(3,
						"cw_httpConnection::getContent(): input is a BO, obtained datahandler [ "
								+ dh.toString() + "]");
            }
            theStream = dh.getStreamFromBO(
            	(BusinessObjectInterface) in, null);
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }

        OutputStream os = null;
        StringBuffer debugStr = new StringBuffer();
        // In base64 mode everything written to os is encoded, including the signature marker added
        // later.
        if (useBase64Encoding) {
            os = new DataOutputStream(new BASE64EncoderStream(httpConn.getOutputStream()));
    	} else {
        	os = new DataOutputStream(httpConn.getOutputStream());
    	}

        byte[] buff = new byte[4096];
        int len = -1;
        int avail = -1;
        try {
        // Copies the body in 4096-byte chunks until read returns -1. The trace copy is decoded
        // with the platform default charset and is collected only at trace level 5.
        while ((avail = theStream.read(buff)) > -1) {
            os.write(buff, 0, avail);
            if (JavaConnectorUtil.isTraceEnabled(5))
                debugStr.append(new String(buff,0,avail));
        }
        theStream.close();
        // Nulling the stream tells the finally block it is already closed; after an exception,
        // finally closes whatever is still open.
        theStream = null;
        if (JavaConnectorUtil.isTraceEnabled(5)) {
            JavaConnectorUtil
                    .traceWrite(5,
                            "async.http.Handler::getContent() : Trying to write the following content to URL "
                                    + ConnectorUtil.NEWLINE + "[" + debugStr.toString() + "]");
        }

        // Write Digital Certificate if any
        writeDigitalCertificate(os, useBase64Encoding);
        os.flush();
        // Closing the request stream completes the body before the response is read.
        os.close();
        os = null;
        } finally {
            if (theStream != null)
                theStream.close();
            if (os != null)
                os.close();
        }


    	// Unboxing means a null timeout throws NullPointerException here.
    	long readtimeout = timeout;

    	// run() reads the response on its own thread, so this thread can bound how long it waits.
    	Thread reader = new Thread(this);
    	try {
    		reader.start();
			// The first wait is always sleeptime (2000 ms), whatever the timeout; an interruption
			// is logged and rethrown as IOException.
			Thread.sleep(sleeptime);
		} catch (Exception e) {
            JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
			 throw new IOException(e.toString());
		}

    	// If neither a response code nor a read failure was recorded after the initial wait,
    	// wait once more up to the timeout. A read failure is returned to the caller as the
    	// exception text, or "401" when there is none.
    	retval=null;

    	if (Loginflag == -1 && mServerResponseCode == 0) {
    	    // A timeout no larger than the first wait, such as 1500, gets no second wait and times
    	    // out at once.
    	    if (readtimeout <= sleeptime) {
    	        httpConn.disconnect();
		        throw new CW_URLTimedOutException("Timed Out when reading from URL."
		                + ConnectorUtil.NEWLINE);
            } else {
            	// This thread waits up to the timeout for the first reader thread. For
            	// example, a timeout of 10000 gives at most about 12000 ms after the body was written.
            	try {
            		// join returns early if the reader finishes, so a fast reply is not held for
            		// the whole timeout.
            		reader.join(readtimeout);
        		} catch (Exception ee) {
                    JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
        			 throw new IOException(ee.toString());
        		}
    			if (mServerResponseCode == 0 && Loginflag == -1) {
                    // Disconnecting here releases the connection, which the reader thread may
                    // still be blocked on.
                    httpConn.disconnect();
                    throw new CW_URLTimedOutException("Timed Out when reading from URL."
    		                + ConnectorUtil.NEWLINE);
                } else if (mServerResponseCode == 0 && Loginflag == 0) {
            		// Reset so the flag no longer shows a recorded failure for later calls on this
            		// object.
            		Loginflag = -1;
                	if (Runexception != "") {
                		return Runexception;
                	} else {
                		return "401";
                	}
                }
            }
		}  else if (mServerResponseCode == 0 && Loginflag == 0) {
    		// The same failure case, when the read failed within the first 2000 ms.
    		Loginflag = -1;
        	if (Runexception != "") {
        		return Runexception;
        	} else {
        		return "401";
        	}
        }

        if (mServerResponseCode == HttpURLConnection.HTTP_OK) {

            if (JavaConnectorUtil.isTraceEnabled(3)) {
                JavaConnectorUtil
                    .traceWrite(3,
                            "async.cw_httpConnection::getContent(): URL response code is 'HTTP_OK'"
                                    + ConnectorUtil.NEWLINE + "Server said '"
                                    + mServerResponseMsg + "'." + ConnectorUtil.NEWLINE
                                    + "  Returning 'null' as configured");
            }
            // A 200 reply carries no payload for the caller, so the method returns null.
            retval = null;
        } else if ((mServerResponseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) ||
                   (mServerResponseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)) {
            if (JavaConnectorUtil.isTraceEnabled(3)) {
                JavaConnectorUtil.traceWrite(3,
                            "async.cw_httpConnection::getContent(): URL response code is 'HTTP_[CLIENT/GATEWAY]_TIMEOUT."
                                    + ConnectorUtil.NEWLINE + "Server said '"
                                    + mServerResponseMsg + "'." + ConnectorUtil.NEWLINE);
            }
            // 408 and 504 are both reported as a timeout that includes the server's message.
            throw new CW_URLTimedOutException("Timed Out when reading from URL."
                    + ConnectorUtil.NEWLINE + "Server said '"
                    + mServerResponseMsg + "'." + ConnectorUtil.NEWLINE);
        } else if (mServerResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
        	// An unauthorized reply gives the same "401" string as a read failure with no text.
        	return "401";
        } else {
            if (JavaConnectorUtil.isTraceEnabled(3)) {
                JavaConnectorUtil
                    .traceWrite(3,
                            "async.cw_httpConnection::getContent(): URL response code is unknown"
                                    + ConnectorUtil.NEWLINE + "Server said '"
                                    + mServerResponseMsg + "'."
                                    + ConnectorUtil.NEWLINE);
            }
            // Every other code, including other 2xx codes such as 201, ends in IOException with
            // the server's message.
            throw new IOException(new StringBuffer().append("Invalid response from server [").append(mServerResponseMsg).append("]").toString());
        }

        return retval;

    }

    public void run() {
    	try {
    		// If this call throws, the code stays 0 and the failure goes into Loginflag and
    		// Runexception instead.
    		mServerResponseCode = httpConn.getResponseCode();
        	mServerResponseMsg = httpConn.getResponseMessage();
    	} catch (IOException e) {
    		Loginflag = 0;
    		Runexception = e.toString();
        }
    }

    /**
     * Presets 408 and "Unknown" so that a caller seeing no reply finds a timeout code. It then
     * sleeps timeoutInterval/2 per pass (e.g. 4000 gives 2000 ms) until the reader thread has
     * started. It does not wait for the read to finish.
     */
    private void readServerResponse(long timeoutInterval) throws IOException {
        mServerResponseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        mServerResponseMsg = "Unknown";

        // Read the response on a separate thread so the caller is not blocked by it.
        startedReading = false;
        Thread serverReadThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Set before the blocking call, so the polling loop ends once reading
                        // starts rather than when it completes.
                        startedReading = true;
                        mServerResponseCode = httpConn.getResponseCode();
                        mServerResponseMsg = httpConn.getResponseMessage();
                      } catch (java.io.IOException ex) {

                      }
                  }
        }, "URL Response reading thread");

        serverReadThread.start();
        while(!startedReading){
            try {
                Thread.sleep(timeoutInterval/2);
             } catch (InterruptedException e) {

             }
        }
        if (serverReadThread.isAlive()) {
                // Dropping the local reference does not stop the thread; it keeps running and may
                // still overwrite the response fields later.
                serverReadThread = null;
        }

    }


}
