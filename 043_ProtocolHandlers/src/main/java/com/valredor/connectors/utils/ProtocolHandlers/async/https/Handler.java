/*
 * Protocol handler that opens HTTPS connections through the inherited handler and returns each one
 * wrapped in cw_httpsConnection, which adds the timed posting of business objects.
 */
package com.valredor.connectors.utils.ProtocolHandlers.async.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class Handler extends com.ibm.net.ssl.www.protocol.https.Handler {

	public URLConnection openConnection(URL u) throws IOException {
		return new cw_httpsConnection(u, (HttpsURLConnection)super.openConnection(u));
	}

}
