// Part of the stand-in for the shop backend (orders and notices: GetShopOrderList, GetOrderDeatil, CheckCode, OrderSure, SendMsg, UpdateMsgStatus).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Orders live under "orders", newest first: the OrderInfo keys plus OrderId, Phone, CarInfo and the
 * verification Code. OrderState: "0" new (not paid), "1" paid and waiting to be served, "2" cancelled
 * by the user, "3" served (its code verified), "4" rated. The home tiles' types ask for: "0" all,
 * "1" waiting payment = state 0, "3" paid = state 1, "4" complete = states 3 and 4.
 * Notices live under "notices", newest first, with the NoticeInfo keys (Statue "0" unread, "1" read).
 */
class OrderApi {

	static void register(ShopServer s) {
		s.route("ShopCenter_Home/GetShopOrderList", OrderApi::orderList);
		s.route("ShopCenter_Home/GetOrderDeatil", OrderApi::orderDetail);
		s.route("ShopCenter_Home/CheckCode", OrderApi::checkCode);
		s.route("ShopCenter_Home/OrderSure", OrderApi::orderSure);
		s.route("ShopCenter_Home/SendMsg", r -> {
			r.shop();
			return Reply.ok(r.page(r.server().list("notices")));
		});
		s.route("ShopCenter_Home/UpdateMsgStatus", OrderApi::updateMsgStatus);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** States the list type asks for, as "|s|s|". */
	private static String states(String type) {
		if ("1".equals(type)) {
			return "|0|";
		} else if ("3".equals(type)) {
			return "|1|";
		} else if ("4".equals(type)) {
			return "|3|4|";
		}
		return "|0|1|2|3|4|";
	}

	/** type, searchType ("1" order number, "2" phone) + searchText, pageIndex/pageSize -> OrderInfo list. */
	static Reply orderList(Request r) {
		r.shop();
		String states = states(r.param("type"));
		String searchType = r.param("searchType");
		String text = r.param("searchText");
		JsonArray found = new JsonArray();
		for (JsonElement e : r.server().list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (!states.contains("|" + str(o, "OrderState") + "|")) {
				continue;
			}
			if (text != null && "1".equals(searchType) && !str(o, "OrderNo").contains(text)) {
				continue;
			}
			if (text != null && "2".equals(searchType) && !str(o, "Phone").contains(text)) {
				continue;
			}
			JsonObject info = new JsonObject();
			for (String key : new String[] { "OrderNo", "OrderState", "ProjectType", "TotalMoney", "CreateTime", "GoodsList" }) {
				info.add(key, o.get(key));
			}
			found.add(info);
		}
		return Reply.ok(r.page(found));
	}

	private static final String[] STATE_NAMES = { "新订单", "待消费", "用户已取消", "订单已消费", "订单已评价" };

	/** An order as OrderDetialsInfo. */
	private static JsonObject details(JsonObject o) {
		JsonObject d = new JsonObject();
		d.add("OrderId", o.get("OrderId"));
		d.add("OrderNo", o.get("OrderNo"));
		d.addProperty("Status", STATE_NAMES[Integer.parseInt(str(o, "OrderState"))]);
		d.add("Phone", o.get("Phone"));
		d.add("CarInfo", o.get("CarInfo"));
		d.add("OrderTime", o.get("CreateTime"));
		d.add("ProjectName", o.get("ProjectType"));
		d.add("TotalMoney", o.get("TotalMoney"));
		d.add("Ls", o.get("GoodsList"));
		return d;
	}

	private static JsonObject find(Request r, String key, String value) {
		for (JsonElement e : r.server().list("orders")) {
			if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** orderNo -> OrderDetialsInfo. */
	static Reply orderDetail(Request r) {
		r.shop();
		JsonObject o = find(r, "OrderNo", r.param("orderNo"));
		return o == null ? Reply.fail("400", "订单不存在") : Reply.ok(details(o));
	}

	/** code -> the paid, not yet served orders with that code (an empty list when none). */
	static Reply checkCode(Request r) {
		r.shop();
		String code = r.param("code");
		JsonArray found = new JsonArray();
		for (JsonElement e : r.server().list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (code != null && code.equals(str(o, "Code")) && "1".equals(str(o, "OrderState"))) {
				found.add(details(o));
			}
		}
		return Reply.ok(found);
	}

	/** orderId of a paid order -> served (state 3); its code is used up. */
	static Reply orderSure(Request r) {
		r.shop();
		JsonObject o = find(r, "OrderId", r.param("orderId"));
		if (o == null) {
			return Reply.fail("400", "订单不存在");
		}
		if (!"1".equals(str(o, "OrderState"))) {
			return Reply.fail("400", "该订单不能核销");
		}
		o.addProperty("OrderState", "3");
		return Reply.ok(null);
	}

	/** messageId -> the notice is read. */
	static Reply updateMsgStatus(Request r) {
		r.shop();
		for (JsonElement e : r.server().list("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (str(n, "Id").equals(r.param("messageId"))) {
				n.addProperty("Statue", "1");
				return Reply.ok(null);
			}
		}
		return Reply.fail("400", "消息不存在");
	}
}
