/*
 * Opens the connection through the platform HTTP handler, then wraps it in cw_httpConnection so
 * callers get its business-object posting getContent.
 */
package com.valredor.connectors.utils.ProtocolHandlers.async.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Handler extends sun.net.www.protocol.http.Handler {

 	public URLConnection openConnection(URL u) throws IOException {
        URLConnection conn = super.openConnection(u);
        return new cw_httpConnection(u, (HttpURLConnection) conn);
    }

}
