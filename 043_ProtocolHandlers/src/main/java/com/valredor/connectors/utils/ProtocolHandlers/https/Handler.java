package com.valredor.connectors.utils.ProtocolHandlers.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
  *
  * IBM HTTPS Connection specialization.
  */
public class Handler extends com.ibm.net.ssl.www.protocol.https.Handler {
	/**
	  *
	  * The method to open the URL and wrap the
	  * IBM-specific HTTPS connection.
	  * @param u - URL to open
	  * @throws java.io.IOException if the connection cannot be opened.
	  * @return a cw_httpsConnection wrapping the native HttpsURLConnection implementation.
	  */
	public URLConnection openConnection(URL u) throws IOException {
		// The cast requires the parent handler to return an HttpsURLConnection; the wrapper then
		// routes connect, content type and content reads through it.
		return new cw_httpsConnection(u, (HttpsURLConnection)super.openConnection(u));
	}


}
