/*
 * Stand-in of the app's outside world, one HTTP server on 127.0.0.1:80 for runs and tests:
 * requests whose Host is 127.0.0.1 go to the router (the Wi-Fi DHCP gateway a run sets, RouterStandIn);
 * every other host name the app uses resolves here through stubs/hosts and goes to the cloud services
 * (CloudStandIn). Nothing leaves this machine.
 */
package com.youku.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandInServer {
	public static final RouterStandIn router = new RouterStandIn();
	public static final CloudStandIn cloud = new CloudStandIn();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				String host = exchange.getRequestHeaders().getFirst("Host");
				if (host == null || host.startsWith("127.0.0.1"))
					router.handle(exchange);
				else
					cloud.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, new byte[0]);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			exchange.getResponseBody().write(body);
	}
}
