/*
 * Protocol handler that opens plain HTTP connections through the inherited handler and returns
 * each one wrapped in cw_httpConnection, which adds posting with a timed wait.
 */
package com.valredor.connectors.utils.ProtocolHandlers.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Handler extends sun.net.www.protocol.http.Handler {

	public URLConnection openConnection(URL u) throws IOException {
		return new cw_httpConnection(u, (HttpURLConnection)super.openConnection(u));
	}

}
