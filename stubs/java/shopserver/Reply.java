// Part of the stand-in for the shop backend: the replies, {"code","msg","source","message"} as JSON.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	final int status;
	final String code;
	final String contentType;
	final byte[] body;

	private Reply(int status, String code, String contentType, byte[] body) {
		this.status = status;
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	private static Reply json(String code, String msg, Object source, Object message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("source", GSON.toJsonTree(source));
		if (message != null) {
			o.add("message", GSON.toJsonTree(message));
		}
		return new Reply(200, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** code "200" with source (a JsonElement, a String, a Boolean, ... or null). */
	public static Reply ok(Object source) {
		return json("200", "成功", source, null);
	}

	/** code "200" with source and message. */
	public static Reply ok(Object source, Object message) {
		return json("200", "成功", source, message);
	}

	/** A failure: code other than "200" with its message, source null. */
	public static Reply fail(String code, String msg) {
		return json(code, msg, null, null);
	}

	/** Plain bytes (a download). */
	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, null, contentType, body);
	}

	static Reply notFound() {
		return new Reply(404, null, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Thrown by a handler (e.g. Request.shop()) to end the request with this reply. */
	public static class Failure extends RuntimeException {
		final Reply reply;

		public Failure(Reply reply) {
			super(reply.code);
			this.reply = reply;
		}
	}
}
