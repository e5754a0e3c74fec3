/*
 * Bound on loopback at the port of the endomondo.url property, with one handler for every path.
 */
package net.talvitec.sportstrackerexport.trial;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * The tests' own server at the workout service's address (the endomondo.url setting): answers
 * every request with the body last given and keeps the last request's path and query.
 */
public class TestServer {

	private final HttpServer server;
	public volatile String path;
	public volatile String query;
	public volatile String body;

	public TestServer(String body) throws IOException {
		this.body = body;
		int port = URI.create(System.getProperty("endomondo.url")).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			query = exchange.getRequestURI().getQuery();
			// body is read on the server's thread at each request, hence the volatile fields, so a
			// change made by the test applies to the next request.
			byte[] bytes = this.body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public void stop() {
		// Stopping without delay frees the fixed port for the next test's server.
		server.stop(0);
	}
}
