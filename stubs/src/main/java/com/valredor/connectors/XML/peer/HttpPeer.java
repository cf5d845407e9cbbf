// Stand-in for the web application that the XML connector posts business objects to: a small HTTP
// server on loopback (the JDK's com.sun.net.httpserver) for runs and tests.
package com.valredor.connectors.XML.peer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

/**
 * java com.valredor.connectors.XML.peer.HttpPeer PORT FOLDER [USER:PASSWORD]
 *
 * A request to /status/NNN is answered with the status NNN; one to /NAME with the XML document
 * FOLDER/NAME.xml, or 404 when there is none. Given USER:PASSWORD, a request without these Basic
 * credentials is answered 401. Each request is printed and kept with its Authorization header.
 */
public class HttpPeer {

	private final HttpServer server;
	private final File folder;
	private final String authorization;
	/** "METHOD PATH AUTHORIZATION" and the body, for each request. */
	public final List<String> received = new Vector<String>();

	public HttpPeer(int port, File folder, String credentials) throws IOException {
		this.folder = folder;
		authorization = credentials == null ? null
				: "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String request = exchange.getRequestMethod() + " " + path + " " + auth + "\n"
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.add(request);
		System.out.println(request);
		byte[] reply = new byte[0];
		int status = 404;
		File document = new File(folder, path.substring(1) + ".xml");
		if (authorization != null && !authorization.equals(auth)) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"peer\"");
			status = 401;
		} else if (path.startsWith("/status/")) {
			status = Integer.parseInt(path.substring(8));
		} else if (document.isFile()) {
			reply = Files.readAllBytes(document.toPath());
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			status = 200;
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: HttpPeer PORT FOLDER [USER:PASSWORD]");
			System.exit(2);
		}
		new HttpPeer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
	}
}
