// Part of the stand-in for the shop backend: the shop's contact numbers, its head photo,
// the password, the spread image and the certification request, plus the images it serves.
package shopserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

class ShopApi {
	static final String IMAGE_URL = "https://api.shop-backend.example/api/ShopCenter_Home/Image?name=";

	static void register(ShopServer s) {
		s.route("ShopCenter_Home/EditShopInfo", ShopApi::editShopInfo);
		s.route("ShopCenter_Home/UploadHeadImg", ShopApi::uploadHeadImg);
		s.route("ShopCenter_Home/ChangePwd", ShopApi::changePwd);
		s.route("ShopCenter_Home/SpreadShop", ShopApi::spreadShop);
		s.route("ShopCenter_Home/ApplicationCertification", ShopApi::applicationCertification);
		s.route("ShopCenter_Home/Image", ShopApi::image);
	}

	/** contractPhone + telNumber -> the account's ContractPhone and TelNumber. */
	static Reply editShopInfo(Request r) {
		JsonObject a = r.shop();
		String phone = r.param("contractPhone");
		String tel = r.param("telNumber");
		if (phone == null || tel == null) {
			return Reply.fail("400", "参数不完整");
		}
		a.addProperty("ContractPhone", phone);
		a.addProperty("TelNumber", tel);
		return Reply.ok(AccountApi.shopInfo(a));
	}

	/** base64 (its text length in size) -> stored image; the account's Photo and source = its URL. */
	static Reply uploadHeadImg(Request r) {
		JsonObject a = r.shop();
		String base64 = r.param("base64");
		if (base64 == null || base64.isEmpty()) {
			return Reply.fail("400", "请选择图片");
		}
		if (!String.valueOf(base64.length()).equals(r.param("size"))) {
			return Reply.fail("400", "图片上传不完整");
		}
		String url = store(r.server(), "head_" + a.get("ShopId").getAsString() + "_" + System.nanoTime() + ".jpg",
				Base64.getMimeDecoder().decode(base64));
		a.addProperty("Photo", url);
		return Reply.ok(url);
	}

	/** oldPwd must be the account's password; newPwd replaces it. */
	static Reply changePwd(Request r) {
		JsonObject a = r.shop();
		String newPwd = r.param("newPwd");
		if (!a.get("password").getAsString().equals(r.param("oldPwd"))) {
			return Reply.fail("400", "原密码错误");
		}
		if (newPwd == null || newPwd.isEmpty()) {
			return Reply.fail("400", "请输入新密码");
		}
		a.addProperty("password", newPwd);
		return Reply.ok(null);
	}

	/** source = URL of the shop's spread image (drawn from the shop's page address once). */
	static Reply spreadShop(Request r) throws Exception {
		JsonObject a = r.shop();
		String name = "spread_" + a.get("ShopId").getAsString() + ".png";
		if (!images(r.server()).has(name)) {
			store(r.server(), name, spreadImage("http://www.shop.example/weixin/public/Index?userId=" + a.get("ShopId").getAsString()));
		}
		return Reply.ok(IMAGE_URL + name);
	}

	/**
	 * CertificationIn's fields; certificationImg is the front and back photos' Base64 joined by ",".
	 * Stores the request with status "1" (waiting) on the account.
	 */
	static Reply applicationCertification(Request r) {
		JsonObject a = r.shop();
		String name = r.param("certificationName");
		String phone = r.param("certificationPhone");
		String idNo = r.param("certificationIdenNo");
		String img = r.param("certificationImg");
		if (isEmpty(name) || isEmpty(phone) || isEmpty(idNo) || isEmpty(img)) {
			return Reply.fail("400", "请填写完整的认证信息");
		}
		StringBuilder urls = new StringBuilder();
		String[] photos = img.split(",");
		for (int i = 0; i < photos.length; i++) {
			if (i > 0) {
				urls.append(",");
			}
			urls.append(store(r.server(), "cert_" + a.get("ShopId").getAsString() + "_" + System.nanoTime() + "_" + i + ".jpg",
					Base64.getMimeDecoder().decode(photos[i])));
		}
		JsonObject c = new JsonObject();
		c.addProperty("certificationName", name);
		c.addProperty("certificationPhone", phone);
		c.addProperty("certificationIdenNo", idNo);
		c.addProperty("certificationImg", urls.toString());
		c.addProperty("certificationStatu", "1");
		c.addProperty("certificationComment", "");
		c.addProperty("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		c.addProperty("checkTime", "");
		a.add("certification", c);
		a.addProperty("CertificationStatu", "1");
		return Reply.ok(c);
	}

	/** ?name= -> the stored image's bytes. */
	static Reply image(Request r) {
		String name = r.param("name");
		JsonObject images = images(r.server());
		if (name == null || !images.has(name)) {
			return null;
		}
		return Reply.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg",
				Base64.getDecoder().decode(images.get(name).getAsString()));
	}

	private static JsonObject images(ShopServer s) {
		if (!s.data().has("images")) {
			s.data().add("images", new JsonObject());
		}
		return s.data().getAsJsonObject("images");
	}

	/** Keeps the image with the data and returns the URL it is served at. */
	private static String store(ShopServer s, String name, byte[] bytes) {
		images(s).addProperty(name, Base64.getEncoder().encodeToString(bytes));
		return IMAGE_URL + name;
	}

	/** A 200x200 black-and-white block pattern drawn from the text's hash. */
	private static byte[] spreadImage(String text) throws Exception {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		int seed = text.hashCode();
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int cell = (y / 10) * 20 + x / 10;
				boolean black = ((seed >>> (cell % 31)) ^ cell * 7) % 3 == 0;
				img.setRGB(x, y, black ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
