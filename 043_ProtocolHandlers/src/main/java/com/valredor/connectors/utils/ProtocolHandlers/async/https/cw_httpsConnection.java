/*
 * Sends a business object as an HTTPS POST and reports how the server answered, without reading
 * the reply body. getContent sets the request headers and turns the object into a UTF-8 stream
 * through a DataHandler. It writes that stream, optionally Base64-encoded, followed by a digital
 * certificate. It then starts a thread on this object whose run() fetches the response code and
 * message, and sleeps before reading the volatile fields run() fills. The outcome is null for 200,
 * "401" for 401, the failure text when reading the response threw, or an exception.
 */
package com.valredor.connectors.utils.ProtocolHandlers.async.https;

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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class cw_httpsConnection extends CWURLConnection implements Runnable {

	private HttpsURLConnection httpsConn;
	private static final String DEFAULT_FORMAT = "application/x-www-form-urlencoded";
	/**
	 * Holds -1 while no failure is recorded; run() sets it to 0 when reading the response throws,
	 * and getContent resets it to -1 before returning that outcome.
	 */
	private volatile int Loginflag = -1;
	/**
	 * Stays 0 until run() stores the server's status code, so 0 together with Loginflag -1 means
	 * the reply has not arrived yet.
	 */
	private volatile int responseCode;
	/**
	 * Milliseconds the caller sleeps before its first look at the reader thread's results.
	 */
	private long sleeptime = 2000;
	private volatile String serverResponseMsg = "Unknown";
	/**
	 * Text of the exception run() caught while reading the response; getContent returns it as the
	 * result.
	 */
	private volatile String Runexception;

	public cw_httpsConnection(URL url, HttpsURLConnection uc) {
		super(url);
		this.httpsConn = uc;
	}

	public String getContentType() {
		return super.trimMimeType(httpsConn.getContentType());
	}

	public void connect() throws IOException {
		// The connected flag keeps repeated calls from reaching httpsConn.connect() a second time.
		if (!connected) {
			if (JavaConnectorUtil.isTraceEnabled(5))
				JavaConnectorUtil.traceWrite(5, "cw_httpsConnection::connect() : calling HttpsURLConnection.connect()");
			
			httpsConn.connect();
			connected = true;
		}
	}

	

	public Object getContent(Object doc, String format, String BOprefix, Long timeoutval,String basicAuth) throws IOException {

		boolean useBase64Encoding = readBoolProperty("Base64Encoding", false);

		if (JavaConnectorUtil.isTraceEnabled(3))
			JavaConnectorUtil.traceWrite(3, "cw_httpsConnection::getContent(Object=" + doc.toString() + ", mimeType=" + format + ", BOprefix=" + BOprefix + ")" + ", useBase64Encoding=" + useBase64Encoding);

		// Only business objects are accepted; any other input fails before a header is set or a
		// connection made.
		if (!(doc instanceof BusinessObjectInterface))
			throw new IOException("input [" + doc.toString() + "] is not an instance of BusinessObjectInterface!  Not supported!!");
		
		String tmpPrefix = "";

		// All request settings must come before connect(), because a URLConnection rejects them
		// once connected.
		httpsConn.setDoInput(true);
		httpsConn.setDoOutput(true);
		httpsConn.setRequestMethod("POST");
		httpsConn.setRequestProperty("Content-Type", format);
		// basicAuth is appended unchanged after "Basic ", so the caller must pass credentials that
		// are already encoded.
		httpsConn.setRequestProperty("Authorization", "Basic " + basicAuth);
		if (useBase64Encoding)
			httpsConn.setRequestProperty("Content-Encoding", "base64");

		connect();

		//
		// If we got here, the doc object had better be a
		// BusinessObjectInterface object!
		//
		InputStream input = null;
		try {
			// Any failure creating the handler or serializing the object is rethrown as an
			// IOException carrying only its text.
			DataHandler dh = DataHandler.createHandler(null, trimMimeType(format), BOprefix);
			dh.setEncoding("UTF-8");
			if (JavaConnectorUtil.isTraceEnabled(3))
				JavaConnectorUtil.traceWrite(3, "cw_httpsConnection::getContent(): input is a BO, obtained datahandler [ " + dh.toString() + "]");
			input = dh.getStreamFromBO((BusinessObjectInterface) doc, null);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}

		DataOutputStream out = null;

		StringBuffer sb = new StringBuffer();
		// With Base64Encoding the encoder wraps the connection's stream, so the payload and the
		// certificate are both encoded as they are written.
		if (useBase64Encoding)
			out = new DataOutputStream(new BASE64EncoderStream(httpsConn.getOutputStream()));
		else
			out = new DataOutputStream(httpsConn.getOutputStream());

		byte[] buf = new byte[4096];
		int size = -1;
		try {
		// Copies in 4096-byte chunks; at trace level 5 a copy is also kept, decoded with the
		// platform charset, for the trace line only.
		while ((size = input.read(buf)) > -1) {
			out.write(buf, 0, size);
			if (JavaConnectorUtil.isTraceEnabled(5))
				sb.append(new String(buf, 0, size));
			size = -1;
		}
		input.close();
		input = null;

		if (JavaConnectorUtil.isTraceEnabled(5))
			JavaConnectorUtil.traceWrite(5, "async.http.Handler::getContent() : Trying to write the following content to URL " + ConnectorUtil.NEWLINE + "[" + sb.toString() + "]");

		// Append the digital certificate to the payload.
		writeDigitalCertificate(out, useBase64Encoding);

		// Closing the output stream completes the request body; the response is read only after
		// this.
		out.flush();
		out.close();
		out = null;
		} finally {
			// Closes whichever stream is still open if the copy or the certificate write throws;
			// the nulling above keeps them from being closed twice on success.
			if (input != null)
				input.close();
			if (out != null)
				out.close();
		}

		// send the payload to the Server and wait for response.
		Object o = null;
		long timeout = timeoutval.longValue();
		// run() executes on this thread and blocks while fetching the response code, so the caller
		// can stop waiting without stopping it.
		Thread t = new Thread(this);
		try {

			t.start();
			// sleep is static, so it pauses the calling thread, not t.
			t.sleep(sleeptime);

		} catch (Exception e) {
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
			throw new IOException(e.toString());
		}

		InputStream in = null;
		// Loginflag is set to 0 when reading the response failed.
		if (Loginflag==-1&&responseCode==0) {
			// With timeout 5000 the caller waits 2000 ms, then keeps waiting on the same reader
			// 5000 ms more, about 7000 ms in all.
			if (timeout <= sleeptime) {
				// No extra waiting time configured: report a timeout.
				httpsConn.disconnect();
				throw (new CW_URLTimedOutException("Timed Out when reading from URL." + ConnectorUtil.NEWLINE));

			} else {
				// 'timeout' is longer than the initial wait: sleep for the
				// extra time.
				try {
					t.sleep(timeout);

				} catch (Exception e) {
					JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40030, 6, 0, 0, null));
					throw new IOException(e.toString());
				}

			}

			if (responseCode==0&&Loginflag==-1) {// if there is no response from Called Server even
									// after waiting for extra time,throw
									// Exception.

				httpsConn.disconnect();
				throw (new CW_URLTimedOutException("Timed Out when reading from URL." + ConnectorUtil.NEWLINE));
			} else {
				if (responseCode==0&&Loginflag==0) {
					Loginflag=-1;
					if(Runexception!="")
						return Runexception;
					else
					return "401";
				}
			}
		}else{
			// run() failed within the first wait, so the failure text is returned as the result.
			if (responseCode==0&&Loginflag==0) {
				Loginflag=-1;
				if(Runexception!="")
					return Runexception;
				else
				return "401";
			}
		}

		// Here we have got response to check for the response code.
		if (responseCode == HttpsURLConnection.HTTP_OK) {

			if (JavaConnectorUtil.isTraceEnabled(3))
				JavaConnectorUtil.traceWrite(3, "async.cw_httpsConnection::getContent(): URL response code is 'HTTP_OK'" + ConnectorUtil.NEWLINE + "Server said '" + serverResponseMsg + "'." + ConnectorUtil.NEWLINE + "  Returning 'null' as configured");

			// A 200 reply returns null because the body is never read.
			return null;

		} else if (responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT ||
					   responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT) {

			if (JavaConnectorUtil.isTraceEnabled(3))
				JavaConnectorUtil.traceWrite(3, "async.cw_httpsConnection::getContent(): URL response code is 'HTTP_[CLIENT/GATEWAY]_TIMEOUT." + ConnectorUtil.NEWLINE + "Server said '" + serverResponseMsg + "'." + ConnectorUtil.NEWLINE);

			
			throw new CW_URLTimedOutException("Timed Out when reading from URL." + ConnectorUtil.NEWLINE +
												  "Server said '" + serverResponseMsg + "'." + ConnectorUtil.NEWLINE);
		
		}else if(responseCode==HttpsURLConnection.HTTP_UNAUTHORIZED){
			
			// Rejected credentials come back as the string "401" rather than an exception, the
			// same value used when a read failure has no text.
			return "401";
			
		} else {

			if (JavaConnectorUtil.isTraceEnabled(3))
				JavaConnectorUtil.traceWrite(3, "async.cw_httpsConnection::getContent(): URL response code is unknown" + ConnectorUtil.NEWLINE + "Server said '" + serverResponseMsg + "'." + ConnectorUtil.NEWLINE);

			throw new IOException("Invalid response from server [" + serverResponseMsg + "]");
		}

	}
	
	/**
	 * Runs on the thread started by getContent; getResponseCode() blocks until the status line
	 * arrives.
	 */
	public void run() {
	
		try {
			responseCode = httpsConn.getResponseCode();
			serverResponseMsg = httpsConn.getResponseMessage();
			
		} catch (IOException e) {
			Loginflag=0;
			Runexception=e.toString();
		} 
	}
}
