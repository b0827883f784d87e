// Part of the stand-in for the shop backend (money: GetBalanceList, ChangeBalance, ApplyWithdrawals, GetYongJinList, Utils/SendShortMsg).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Money of the account lives in its "Money" (balance) and "ShareMoney" (commission). Records are kept
 * oldest first under "balanceRecords" and "commissionRecords" ({userName, type, the BalanceInfo keys})
 * and served newest first; SMS codes sent by Utils/SendShortMsg under "smsCodes" (phone -> code).
 */
class MoneyApi {
	private static final Random RANDOM = new Random();

	static void register(ShopServer s) {
		s.route("ShopCenter_Home/GetBalanceList", r -> Reply.ok(r.page(records(r, "balanceRecords"))));
		s.route("ShopCenter_Home/GetYongJinList", r -> Reply.ok(r.page(records(r, "commissionRecords"))));
		s.route("ShopCenter_Home/ChangeBalance", MoneyApi::changeBalance);
		s.route("ShopCenter_Home/ApplyWithdrawals", MoneyApi::applyWithdrawals);
		s.route("Utils/SendShortMsg", MoneyApi::sendShortMsg);
	}

	/** The shop's records of the requested type, newest first, without the bookkeeping keys. */
	private static JsonArray records(Request r, String key) {
		String user = r.shop().get("userName").getAsString();
		String type = r.param("type");
		JsonArray list = r.server().list(key);
		JsonArray out = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			JsonObject rec = list.get(i).getAsJsonObject();
			if (user.equals(rec.get("userName").getAsString()) && (type == null || type.equals(rec.get("type").getAsString()))) {
				JsonObject o = rec.deepCopy();
				o.remove("userName");
				o.remove("type");
				out.add(o);
			}
		}
		return out;
	}

	/** Commission -> balance: a type 2 balance record and a type 3 commission record. */
	private static Reply changeBalance(Request r) {
		JsonObject shop = r.shop();
		BigDecimal money = amount(r.param("money"));
		if (money == null) {
			return Reply.fail("400", "请输入正确的转换金额");
		}
		BigDecimal share = amount(shop, "ShareMoney");
		if (money.compareTo(share) > 0) {
			return Reply.fail("400", "转出金额大于佣金余额");
		}
		shop.addProperty("ShareMoney", share.subtract(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
		shop.addProperty("Money", amount(shop, "Money").add(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
		String serial = serial("ZZ");
		add(r, "balanceRecords", "2", serial, money, "佣金转入余额");
		add(r, "commissionRecords", "3", serial, money.negate(), "转入余额");
		return Reply.ok(shop.get("Money").getAsString());
	}

	/** Withdrawal: the SMS code sent to that phone, an amount within the balance; a type 3 record. */
	private static Reply applyWithdrawals(Request r) {
		JsonObject shop = r.shop();
		for (String name : new String[] { "userName", "identNo", "msgCode", "bankNo", "bankName", "money", "phone" }) {
			String v = r.param(name);
			if (v == null || v.trim().isEmpty()) {
				return Reply.fail("400", "缺少参数 " + name);
			}
		}
		JsonObject codes = smsCodes(r.server());
		String phone = r.param("phone");
		if (!codes.has(phone) || !codes.get(phone).getAsString().equals(r.param("msgCode").trim())) {
			return Reply.fail("400", "验证码错误");
		}
		BigDecimal money = amount(r.param("money"));
		if (money == null) {
			return Reply.fail("400", "请填写正确的提现金额");
		}
		BigDecimal balance = amount(shop, "Money");
		if (money.compareTo(balance) > 0) {
			return Reply.fail("400", "提现金额大于账户余额");
		}
		codes.remove(phone);
		shop.addProperty("Money", balance.subtract(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
		String bankNo = r.param("bankNo");
		add(r, "balanceRecords", "3", serial("TX"), money.negate(),
				"提现至" + r.param("bankName") + "(尾号" + bankNo.substring(Math.max(0, bankNo.length() - 4)) + ")");
		return Reply.ok(shop.get("Money").getAsString());
	}

	/** Makes a 6-digit code for the phone; the "SMS" goes to System.out. */
	private static Reply sendShortMsg(Request r) {
		String phone = r.param("MobilePhone");
		if (phone == null || phone.trim().isEmpty()) {
			return Reply.fail("400", "手机号不能为空");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes(r.server()).addProperty(phone, code);
		System.out.println("[shopserver] SMS to " + phone + ": 验证码 " + code);
		return Reply.ok(null);
	}

	private static JsonObject smsCodes(ShopServer s) {
		JsonElement e = s.data().get("smsCodes");
		if (e == null || !e.isJsonObject()) {
			e = new JsonObject();
			s.data().add("smsCodes", e);
		}
		return e.getAsJsonObject();
	}

	private static void add(Request r, String key, String type, String serial, BigDecimal change, String remark) {
		JsonObject rec = new JsonObject();
		rec.addProperty("userName", r.shop().get("userName").getAsString());
		rec.addProperty("type", type);
		rec.addProperty("SerialNo", serial);
		rec.addProperty("RecordDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		rec.addProperty("ChangeMoney", change.setScale(2, RoundingMode.HALF_UP).toPlainString());
		rec.addProperty("Remark", remark);
		r.server().list(key).add(rec);
	}

	private static String serial(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", RANDOM.nextInt(1000));
	}

	/** A positive amount with at most two decimals, or null. */
	private static BigDecimal amount(String s) {
		try {
			BigDecimal d = new BigDecimal(s.trim());
			return d.signum() > 0 && d.scale() <= 2 ? d : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static BigDecimal amount(JsonObject shop, String key) {
		JsonElement e = shop.get(key);
		return e == null || e.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(e.getAsString().trim());
	}
}
