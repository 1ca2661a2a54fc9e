/*
 * Stand-in for the REST service that the library's callers talk to; it is not part of the library.
 * JDK only, started with: java stubs/RestServer.java [port]
 * Keeps one resource, /items, in memory: flat JSON objects with an "id" that the server sets.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {
	private static final Map<Long, String> items = new LinkedHashMap<>();
	private static long lastId = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/items", RestServer::handle);
		server.start();
		System.out.println("RestServer on http://localhost:" + port + "/items");
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/items") || path.equals("/items/")) {
			if (method.equals("POST")) {
				items.put(++lastId, withId(body, lastId));
				reply(exchange, 200, items.get(lastId));
			} else if (method.equals("GET")) {
				String name = queryParam(exchange.getRequestURI().getRawQuery(), "name");
				StringJoiner list = new StringJoiner(",", "[", "]");
				for (String item : items.values()) {
					if (name == null || name.equals(field(item, "name"))) {
						list.add(item);
					}
				}
				reply(exchange, 200, list.toString());
			} else {
				reply(exchange, 405, null);
			}
			return;
		}
		String idText = path.substring("/items/".length());
		Long id = idText.matches("\\d{1,18}") ? Long.valueOf(idText) : null;
		if (!items.containsKey(id)) {
			reply(exchange, 404, "{\"status\":\"NOT_FOUND\",\"code\":\"itemNotFound\",\"message\":\"Item " + idText
					+ " not found\",\"developerMessage\":\"No item is stored under id " + idText
					+ "\",\"moreInfoUrl\":\"/items/" + idText + "\"}");
		} else if (method.equals("GET")) {
			reply(exchange, 200, items.get(id));
		} else if (method.equals("PUT")) {
			items.put(id, withId(body, id));
			reply(exchange, 200, items.get(id));
		} else if (method.equals("DELETE")) {
			items.remove(id);
			reply(exchange, 204, null);
		} else {
			reply(exchange, 405, null);
		}
	}

	/** The JSON object with any "id" it was sent replaced by the given one */
	private static String withId(String json, long id) {
		String fields = json.trim().replaceAll("\"id\"\\s*:\\s*(null|-?\\d+)\\s*,?", "").replaceAll(",\\s*}$", "}");
		return "{\"id\":" + id + (fields.matches("\\{\\s*}") ? "}" : "," + fields.substring(1));
	}

	/** Text of a string field of a flat JSON object, or null */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static String queryParam(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
		}
		exchange.close();
	}
}
