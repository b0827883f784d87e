// Stand-in for the shop backend at Constant.publicUrl (https://api.shop-backend.example/), which is not
// available here: a small HTTPS server that keeps the shop's data in memory, starting from the seed files.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves every path under /api/ through the handlers the area files register (path after /api/, e.g.
 * "ShopCenter_Home/Login"), and the update files under /files/. All handlers run one at a time on the
 * server's thread, so the in-memory data needs no further locking.
 *
 * Data: the top-level keys of the seed files in shopserver/ on the class path, merged into one object.
 * account.json: "accounts" (list of {userName, password, the UserInfo fields, "certification": a
 * CertificationIn or null}) and "version" (UpdateInfo fields + FileSize). orders.json: "orders" and
 * "notices" (NoticeInfo fields; Statue "0" unread / "1" read). money.json and vouchers.json: their owners'.
 */
public class ShopServer {
	public static final int PORT = 443;
	/** The backend's host name, which the stand-in's certificate is made out to. */
	static final String HOST = "api.shop-backend.example";
	static final String[] SEEDS = { "account.json", "orders.json", "money.json", "vouchers.json" };

	/** One path's work: reads the request, changes the data, returns the reply. */
	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	private static ShopServer running;

	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** token -> userName of the account it was given to */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private JsonObject data;

	private ShopServer(int port) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http = https;
		http.createContext("/", this::exchange);
		load();
		AccountApi.register(this);
		OrderApi.register(this);
		MoneyApi.register(this);
		VoucherApi.register(this);
		ShopApi.register(this);
		http.start();
	}

	/** Starts the stand-in on port 443 once; later calls return the running one. */
	public static ShopServer start() {
		return start(PORT);
	}

	public static synchronized ShopServer start(int port) {
		if (running == null) {
			try {
				running = new ShopServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in cannot listen on port " + port, e);
			}
		}
		return running;
	}

	/** Back to the seed data (and no tokens); starts the stand-in when it is not running yet. */
	public static void reset() {
		ShopServer s = start();
		synchronized (s) {
			s.load();
		}
	}

	/** Serves path with h from now on; returns the handler it served before, or null. */
	public synchronized Handler route(String path, Handler h) {
		return routes.put(path, h);
	}

	/**
	 * TLS with a new self-signed certificate for HOST, made by the JDK's keytool. This JVM is made to
	 * trust that certificate, as a device trusts the real server's, so the app's https requests reach
	 * the stand-in with the app's code unchanged.
	 */
	private static SSLContext tls() throws IOException {
		File store = File.createTempFile("shopserver", ".p12");
		store.delete();
		char[] password = "shopserver".toCharArray();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
					"-alias", "shopserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make the stand-in's certificate");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keys);
			SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
			server.init(keyManagers.getKeyManagers(), null, null);
			SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
			client.init(null, trustManagers.getTrustManagers(), null);
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			return server;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			store.delete();
		}
	}

	/** All the data, as merged from the seed files; handlers read and change it in place. */
	public JsonObject data() {
		return data;
	}

	/** The array under key, made empty when a seed has none. */
	public JsonArray list(String key) {
		if (!data.has(key) || !data.get(key).isJsonArray()) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The account with this user name, or null. */
	public JsonObject account(String userName) {
		for (JsonElement e : list("accounts")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("userName").getAsString().equals(userName)) {
				return a;
			}
		}
		return null;
	}

	/** A fresh token for the account. */
	public String newToken(String userName) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userName);
		return token;
	}

	/** The account the token was given to, or null. */
	public JsonObject accountForToken(String token) {
		String name = token == null ? null : tokens.get(token);
		return name == null ? null : account(name);
	}

	private void load() {
		JsonObject merged = new JsonObject();
		for (String name : SEEDS) {
			InputStream in = ShopServer.class.getResourceAsStream("/shopserver/" + name);
			if (in == null) {
				continue;
			}
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
					merged.add(e.getKey(), e.getValue());
				}
			} catch (IOException e) {
				throw new IllegalStateException("seed " + name, e);
			}
		}
		data = merged;
		tokens.clear();
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Reply reply;
		synchronized (this) {
			try {
				Request r = new Request(this, ex);
				Handler h = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
				if (h != null) {
					reply = h.handle(r);
				} else if (path.startsWith("/files/")) {
					reply = AccountApi.file(this, path.substring(7));
				} else {
					reply = null;
				}
				if (reply == null) {
					reply = Reply.notFound();
				}
			} catch (Reply.Failure f) {
				reply = f.reply;
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.fail("500", "服务器错误：" + e);
			}
		}
		System.out.println("[shopserver] " + ex.getRequestMethod() + " " + path + " -> " + reply.status
				+ (reply.code != null ? " " + reply.code : ""));
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** java -cp ... shopserver.ShopServer [port] */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("[shopserver] listening on port " + port);
	}
}
