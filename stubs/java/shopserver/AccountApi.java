// Part of the stand-in for the shop backend: log in, the shop's data, the notice marker, the
// certification lookup and the app version with its download.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AccountApi {

	static void register(ShopServer s) {
		s.route("ShopCenter_Home/Login", AccountApi::login);
		s.route("ShopCenter_Home/GetShopInfo", r -> Reply.ok(shopInfo(r.shop())));
		s.route("ShopCenter_Home/IsExistMsg", AccountApi::isExistMsg);
		s.route("ShopCenter_Home/GetCertificationInfo", r -> Reply.ok(r.shop().get("certification")));
		s.route("Utils/UpdateShopAppVersion", AccountApi::version);
	}

	/** userName + password of an account -> source {access_token}. */
	static Reply login(Request r) {
		JsonObject a = r.server().account(r.param("userName"));
		if (a == null || !a.get("password").getAsString().equals(r.param("password"))) {
			return Reply.fail("400", "用户名或密码错误");
		}
		JsonObject source = new JsonObject();
		source.addProperty("access_token", r.server().newToken(a.get("userName").getAsString()));
		return Reply.ok(source);
	}

	/** The account as UserInfo: every field but the log-in data and the certification request. */
	static JsonObject shopInfo(JsonObject account) {
		JsonObject info = account.deepCopy();
		info.remove("userName");
		info.remove("password");
		info.remove("certification");
		return info;
	}

	/** source true while a notice is unread (Statue "0"). */
	static Reply isExistMsg(Request r) {
		r.shop();
		for (JsonElement e : r.server().list("notices")) {
			if ("0".equals(e.getAsJsonObject().get("Statue").getAsString())) {
				return Reply.ok(true);
			}
		}
		return Reply.ok(false);
	}

	/** The newest version as UpdateInfo; asked before log-in, so no token. */
	static Reply version(Request r) {
		JsonObject v = r.server().data().getAsJsonObject("version").deepCopy();
		v.remove("FileSize");
		return Reply.ok(v);
	}

	/** /files/<name>: the newest version's install file, FileSize bytes; other names are not found. */
	static Reply file(ShopServer s, String name) {
		JsonObject v = s.data().getAsJsonObject("version");
		if (!v.get("DownloadUrl").getAsString().endsWith("/files/" + name)) {
			return null;
		}
		byte[] bytes = new byte[v.get("FileSize").getAsInt()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		return Reply.bytes("application/vnd.android.package-archive", bytes);
	}
}
