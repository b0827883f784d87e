// Part of the stand-in for the shop backend: one request as the handlers see it.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters come from the query string, a form body (Volley's POST) or a JSON body (async-http);
 * header names are case-insensitive.
 */
public class Request {
	private final ShopServer server;
	private final HttpExchange ex;
	private final Map<String, String> params = new HashMap<String, String>();
	private JsonObject json;

	Request(ShopServer server, HttpExchange ex) throws IOException {
		this.server = server;
		this.ex = ex;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			// The app puts values into the URL unencoded, so a "+" there is a plus.
			parse(query.replace("+", "%2B"));
		}
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String type = header("Content-Type");
		if (body.length() > 0) {
			if (type != null && type.contains("json") || body.trim().startsWith("{")) {
				json = JsonParser.parseString(body).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					JsonElement v = e.getValue();
					params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
				}
			} else {
				parse(body);
			}
		}
	}

	private void parse(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public ShopServer server() {
		return server;
	}

	/** A parameter from the query, the form body or the JSON body (arrays/objects as JSON text), or null. */
	public String param(String name) {
		return params.get(name);
	}

	/** A parameter as a number, or def when it is missing or not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The JSON body, or null when the body is not JSON. */
	public JsonObject json() {
		return json;
	}

	/** Header value, name case-insensitive, or null. */
	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The account of the Token header; otherwise the request ends with a code "401" reply. */
	public JsonObject shop() {
		JsonObject a = server.accountForToken(header("Token"));
		if (a == null) {
			throw new Reply.Failure(Reply.fail("401", "登录已失效，请重新登录"));
		}
		return a;
	}

	/** The page pageIndex (from 1) of pageSize items (10 when not given) out of items. */
	public JsonArray page(JsonArray items) {
		int index = Math.max(1, intParam("pageIndex", 1));
		int size = Math.max(1, intParam("pageSize", 10));
		JsonArray page = new JsonArray();
		for (int i = (index - 1) * size; i < items.size() && i < index * size; i++) {
			page.add(items.get(i));
		}
		return page;
	}
}
