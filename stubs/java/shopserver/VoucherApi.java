// Part of the stand-in for the shop backend (vouchers and members: GetCouponCategory, GenerateCoupon, ShopCouponList, GetCouponDetail, SendCouponToMembers, GetMyUser).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * vouchers.json: "couponCategories" ({Key, Value}), "coupons" (CouponInfo fields + ShopId, newest
 * first; counts are strings as the app reads them), "members" (MenberInfo fields + ShopId) and
 * "couponGrants" ({RuleId, UserId, Time}, one per voucher given to a member). A voucher is usable
 * while its end date has not passed and some are left to give; otherwise it is used up or expired.
 */
class VoucherApi {

	static void register(ShopServer s) {
		s.route("ShopCenter_Home/GetCouponCategory", r -> Reply.ok(r.server().list("couponCategories")));
		s.route("ShopCenter_Home/GenerateCoupon", VoucherApi::generate);
		s.route("ShopCenter_Home/ShopCouponList", VoucherApi::list);
		s.route("ShopCenter_Home/GetCouponDetail", VoucherApi::detail);
		s.route("ShopCenter_Home/SendCouponToMembers", VoucherApi::send);
		s.route("ShopCenter_Home/GetMyUser", VoucherApi::members);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static Date day(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}") ? null : f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static int count(JsonObject c, String key) {
		return Integer.parseInt(c.get(key).getAsString());
	}

	private static boolean available(JsonObject c) {
		return c.get("EndDate").getAsString().compareTo(today()) >= 0 && count(c, "WithoutGetCount") > 0;
	}

	/** The voucher as the app reads it: with IsAvailable as of today, without the owner. */
	private static JsonObject view(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.remove("ShopId");
		v.addProperty("IsAvailable", available(c));
		return v;
	}

	private static List<JsonObject> own(ShopServer s, String key, JsonObject shop) {
		List<JsonObject> own = new ArrayList<JsonObject>();
		for (JsonElement e : s.list(key)) {
			if (e.getAsJsonObject().get("ShopId").equals(shop.get("ShopId"))) {
				own.add(e.getAsJsonObject());
			}
		}
		return own;
	}

	private static JsonObject coupon(Request r, JsonObject shop, String ruleId) {
		for (JsonObject c : own(r.server(), "coupons", shop)) {
			if (c.get("RuleId").getAsString().equals(ruleId)) {
				return c;
			}
		}
		return null;
	}

	private static boolean isNumber(String s) {
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	/** Form Text, CouponCategory (a category Key), SendCount, ShowPrice, LimitPrice, Start, End, Description. */
	static Reply generate(Request r) {
		JsonObject shop = r.shop();
		String text = r.param("Text");
		String category = null;
		for (JsonElement e : r.server().list("couponCategories")) {
			if (e.getAsJsonObject().get("Key").getAsString().equals(r.param("CouponCategory"))) {
				category = e.getAsJsonObject().get("Value").getAsString();
			}
		}
		String sendCount = r.param("SendCount");
		Date start = day(r.param("Start"));
		Date end = day(r.param("End"));
		if (text == null || text.trim().isEmpty()) {
			return Reply.fail("400", "请输入优惠券名称");
		}
		if (category == null) {
			return Reply.fail("400", "优惠券类型不存在");
		}
		if (sendCount == null || !sendCount.matches("\\d+") || Integer.parseInt(sendCount) <= 0) {
			return Reply.fail("400", "发行数量不正确");
		}
		if (!isNumber(r.param("ShowPrice")) || !isNumber(r.param("LimitPrice"))) {
			return Reply.fail("400", "金额不正确");
		}
		if (start == null || end == null || start.after(end) || r.param("End").compareTo(today()) < 0) {
			return Reply.fail("400", "有效期不正确");
		}
		int max = 0;
		for (JsonElement e : r.server().list("coupons")) {
			max = Math.max(max, e.getAsJsonObject().get("RuleId").getAsInt());
		}
		JsonObject c = new JsonObject();
		c.addProperty("RuleId", String.valueOf(max + 1));
		c.add("ShopId", shop.get("ShopId"));
		c.addProperty("Name", text.trim());
		c.addProperty("CouponName", text.trim());
		c.addProperty("ServiceName", category);
		c.addProperty("CouponCategory", category);
		c.addProperty("ShowPrice", r.param("ShowPrice"));
		c.addProperty("LimitPrice", r.param("LimitPrice"));
		c.addProperty("StartDate", r.param("Start"));
		c.addProperty("EndDate", r.param("End"));
		c.addProperty("StartTime", r.param("Start") + " 00:00:00");
		c.addProperty("EndTime", r.param("End") + " 23:59:59");
		c.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		c.addProperty("SendCount", sendCount);
		c.addProperty("AlreadyGetCount", "0");
		c.addProperty("WithoutGetCount", sendCount);
		c.addProperty("IsUsedCount", "0");
		c.addProperty("Description", r.param("Description") == null ? "" : r.param("Description"));
		JsonArray coupons = r.server().list("coupons");
		JsonArray newest = new JsonArray();
		newest.add(c);
		newest.addAll(coupons);
		r.server().data().add("coupons", newest);
		return Reply.ok(view(c));
	}

	/** isLose 0 all, 2 usable, 1 used up or expired; status 2 (the shop's own vouchers, all kept here); paged. */
	static Reply list(Request r) {
		JsonObject shop = r.shop();
		int isLose = r.intParam("isLose", 0);
		JsonArray items = new JsonArray();
		for (JsonObject c : own(r.server(), "coupons", shop)) {
			if (isLose == 0 || (isLose == 2) == available(c)) {
				items.add(view(c));
			}
		}
		return Reply.ok(r.page(items));
	}

	static Reply detail(Request r) {
		JsonObject c = coupon(r, r.shop(), r.param("ruleId"));
		if (c == null) {
			return Reply.fail("400", "优惠券不存在");
		}
		return Reply.ok(view(c));
	}

	/** JSON {CouponRuleId, UserIdList, IsSendToAllUsers}: one voucher to each listed member, or to all. */
	static Reply send(Request r) {
		JsonObject shop = r.shop();
		JsonObject body = r.json();
		JsonObject c = body == null || !body.has("CouponRuleId") || body.get("CouponRuleId").isJsonNull() ? null
				: coupon(r, shop, body.get("CouponRuleId").getAsString());
		if (c == null) {
			return Reply.fail("400", "优惠券不存在");
		}
		if (!available(c)) {
			return Reply.fail("400", "优惠券已过期或已发完");
		}
		List<JsonObject> members = own(r.server(), "members", shop);
		List<String> to = new ArrayList<String>();
		boolean all = body.has("IsSendToAllUsers") && body.get("IsSendToAllUsers").getAsBoolean();
		if (all) {
			for (JsonObject m : members) {
				to.add(m.get("UserId").getAsString());
			}
		} else if (body.has("UserIdList") && body.get("UserIdList").isJsonArray()) {
			for (JsonElement e : body.getAsJsonArray("UserIdList")) {
				String id = e.getAsString();
				boolean member = false;
				for (JsonObject m : members) {
					member |= m.get("UserId").getAsString().equals(id);
				}
				if (!member) {
					return Reply.fail("400", "会员不存在：" + id);
				}
				if (!to.contains(id)) {
					to.add(id);
				}
			}
		}
		if (to.isEmpty()) {
			return Reply.fail("400", "请选择需要发放的会员");
		}
		if (to.size() > count(c, "WithoutGetCount")) {
			return Reply.fail("400", "优惠券剩余数量不足");
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (String id : to) {
			JsonObject g = new JsonObject();
			g.add("RuleId", c.get("RuleId"));
			g.addProperty("UserId", id);
			g.addProperty("Time", time);
			r.server().list("couponGrants").add(g);
		}
		c.addProperty("AlreadyGetCount", String.valueOf(count(c, "AlreadyGetCount") + to.size()));
		c.addProperty("WithoutGetCount", String.valueOf(count(c, "WithoutGetCount") - to.size()));
		return Reply.ok(to.size());
	}

	/** The shop's members, paged; message is how many it has. */
	static Reply members(Request r) {
		JsonArray items = new JsonArray();
		for (JsonObject m : own(r.server(), "members", r.shop())) {
			JsonObject v = m.deepCopy();
			v.remove("ShopId");
			items.add(v);
		}
		return Reply.ok(r.page(items), String.valueOf(items.size()));
	}
}
