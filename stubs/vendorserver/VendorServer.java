// Stand-in for the plug-in vendor's server, which can't be had here: an HTTP server on localhost
// with the order endpoint that IAPWrapper.getPayOrderId calls and the access-token endpoint that
// UserWrapper.getAccessToken calls. The example and the tests start it in their own process.
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class VendorServer {
	private static final AtomicLong sNextOrder = new AtomicLong(System.currentTimeMillis());

	/** Starts the server on localhost at the port of url (an endpoint's address). */
	public static HttpServer start(String url) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress("localhost", URI.create(url).getPort()), 0);
		server.createContext("/order", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> order = form(exchange);
				String error = null;
				try {
					if (!(Double.parseDouble(order.getOrDefault("money", "")) > 0)) {
						error = "money must be positive";
					}
				} catch (NumberFormatException e) {
					error = "money is not a number";
				}
				if (order.get("plugin_id") == null || order.get("Product_Name") == null) {
					error = "plugin_id and Product_Name are required";
				}
				answer(exchange, error != null ? refusal(1001, error)
						: "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + sNextOrder.incrementAndGet() + "\"}}");
			}
		});
		server.createContext("/access_token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String token = form(exchange).getOrDefault("mToken", "");
				answer(exchange, token.isEmpty() ? refusal(2001, "token is empty")
						: "{\"status\":\"ok\",\"common\":{\"uid\":\"" + uidFor(token) + "\"},\"ext\":\"\"}");
			}
		});
		server.start();
		return server;
	}

	/** The user id that the server gives the holder of token. */
	public static String uidFor(String token) {
		return "uc" + Integer.toUnsignedString(token.hashCode());
	}

	private static String refusal(int errorNo, String error) {
		return "{\"status\":\"fail\",\"data\":{\"error_no\":\"" + errorNo + "\",\"error\":\"" + error + "\"}}";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
