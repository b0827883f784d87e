/*
 * Robolectric tests that drive the shop app's screens the way a user would: clicking views, typing
 * into fields and answering the intents a screen starts with canned results. Each test then checks
 * what the screens show (labels, toasts, dialogs) and what the server recorded. Server state is
 * read through ShopServer's account object or fetched over plain HttpURLConnection requests. Tests
 * share process-wide state: the static Constant.userInfo, the ImageLoader singleton, and
 * Robolectric's "latest" toast and dialog. Private fields of the screens, such as their popup
 * windows, are read by reflection through field().
 */
package com.belvavik;

import static com.belvavik.TestSupport.next;
import static com.belvavik.TestSupport.openHome;
import static com.belvavik.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvavik.activity.AboutUsActivity;
import com.belvavik.activity.AuthenticationActivity;
import com.belvavik.activity.BalanceActivity;
import com.belvavik.activity.CustomerService;
import com.belvavik.activity.LoginActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.activity.MyChannelActivity;
import com.belvavik.activity.ResetPassWordActivity;
import com.belvavik.activity.SettingActivity;
import com.belvavik.activity.StoreInfoActivity;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.modle.UpdateInfo;
import com.belvavik.modle.UserInfo;
import com.belvavik.view.LayoutDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import shopserver.Reply;
import shopserver.ShopServer;

/**
 * Runs under Robolectric, so Android framework classes are shadowed and intents are recorded
 * rather than delivered. Each test starts from openHome() or from an activity built directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopSettingsTest {

	// ---------- update ----------

	@Test
	public void updateIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		// The test relies on the home screen having already shown an update offer, picked up below
		// as the latest AlertDialog.
		MainActivity home = openHome();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// Accepting starts the download; idling the main looper runs the posted work so the
		// progress dialog exists before it is looked up.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		// The bar is taken now so its final value can still be read after the dialog has closed.
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.progress);
		// The install intent appears only after the download ends, so this wait also waits for the
		// download.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the installer is pointed at must hold all 65536 bytes the server serves for the
		// package.
		assertEquals(65536, new File(install.getData().getPath()).length());
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
	}

	// ---------- head photo ----------

	@Test
	public void headPhotoFromCameraAndFromGalleryIsCroppedUploadedAndShown() throws Exception {
		MainActivity home = openHome();
		// Declares a camera on the device so that the menu's first button starts an image capture.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// camera -> crop -> upload
		byte[] first = image(0xFF0000, "jpg");
		photoMenu(home, R.id.popview_button1);
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Stands in for the camera app by writing the photo to the file the app asked for in
		// EXTRA_OUTPUT.
		Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), first);
		// the home screen is made anew while the camera is open: the photo still goes to the crop
		home = recreate(home);
		// The result goes straight to the new instance, carrying the old request code, so the new
		// instance can only find the photo through what it restored from the saved Bundle.
		home.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		String url1 = crop(home, null);
		assertArrayEquals(first, fetch(url1));
		// The server's shop record now points at the uploaded image, read back with the app's own
		// token.
		assertEquals(url1, shopInfo().get("Photo").getAsString());
		// The image must also have been decoded and shown, which puts it in the loader's memory
		// cache.
		waitUntil(() -> cached(url1));
		// gallery -> crop -> upload replaces it
		File picked = new File(home.getExternalCacheDir(), "picked.png");
		Files.write(picked.toPath(), image(0x00FF00, "png"));
		photoMenu(home, R.id.popview_button2);
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// receiveResult matches the recorded gallery request and hands back a file Uri to the
		// picked PNG.
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The crop writes a different (blue JPEG) image to its output, so the upload must carry
		// the cropped bytes rather than the picked green PNG.
		byte[] second = image(0x0000FF, "jpg");
		String url2 = crop(home, second);
		assertFalse(url1.equals(url2));
		assertArrayEquals(second, fetch(url2));
		assertEquals(url2, shopInfo().get("Photo").getAsString());
		// Besides the server record, the in-memory user must hold the new URL too.
		assertEquals(url2, Constant.userInfo.getPhoto());
		waitUntil(() -> cached(url2));
	}

	/** The screen as the system makes it again from its saved state (as after a rotation or a low-memory kill). */
	private static MainActivity recreate(MainActivity home) {
		// Saves state through the activity's own Instrumentation, read by reflection, then builds
		// a new MainActivity from the same intent and runs setup with that Bundle. The old
		// instance is not destroyed here.
		Bundle state = new Bundle();
		((Instrumentation) ReflectionHelpers.getField(home, "mInstrumentation")).callActivityOnSaveInstanceState(home, state);
		return Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup(state).get();
	}

	/** Answers the crop request (writing bytes into its output when given) and waits for the upload. */
	private String crop(MainActivity home, byte[] bytes) throws Exception {
		// The crop request is the next started-for-result intent after the camera or gallery
		// result.
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		if (bytes != null) {
			Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), bytes);
		}
		// The wait below ends only when the user's photo URL changes, so an upload that returned
		// the same URL would never satisfy it.
		String before = Constant.userInfo.getPhoto();
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitUntil(() -> Constant.userInfo.getPhoto() != null && !Constant.userInfo.getPhoto().equals(before));
		return Constant.userInfo.getPhoto();
	}

	/**
	 * Clicks the avatar to open the private "popupwindow" menu, then clicks one of its buttons.
	 * The menu must close on that click.
	 */
	private void photoMenu(MainActivity home, int button) throws Exception {
		home.findViewById(R.id.ci_main_user_center_icon).performClick();
		PopupWindow menu = field(home, "popupwindow");
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		assertFalse(menu.isShowing());
	}

	// ---------- push ----------

	@Test
	public void pushedMessageIsShownAndAliasIsSet() {
		MainActivity home = openHome();
		// Setting the push alias at start-up is observable only through a log line under the tag
		// "steven".
		assertTrue(ShadowLog.getLogsForTag("steven").stream().anyMatch(l -> l.msg.contains("alias success")));
		// The broadcast carries both the message and the extras string; idling the looper delivers
		// it to the home screen's receiver.
		home.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "新订单到店")
				.putExtra(MainActivity.KEY_EXTRAS, "{\"orderNo\":\"1\"}"));
		ShadowLooper.idleMainLooper();
		// The toast joins the two values as "message : <message>" and "extras : <extras>", each
		// followed by a newline.
		assertEquals("message : 新订单到店\nextras : {\"orderNo\":\"1\"}\n", ShadowToast.getTextOfLatestToast());
	}

	// ---------- store info ----------

	@Test
	public void storeInfoNumbersAreCheckedSavedAndShownAfterReload() throws Exception {
		StoreInfoActivity store = openStore();
		TextView phone = store.findViewById(R.id.iv_activity_store_info_user_phone);
		TextView tel = store.findViewById(R.id.iv_activity_store_info_user_home_phone);
		assertEquals("贝尔维克汽车养护中心", ((TextView) store.findViewById(R.id.iv_activity_store_info_name)).getText().toString());
		// A rejected mobile number produces a toast and leaves the label on the number loaded from
		// the server.
		assertFalse(edit(store, "mobilePopup", phone, "1234"));
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", phone.getText().toString());
		assertTrue(edit(store, "mobilePopup", phone, "13912345678"));
		assertFalse(edit(store, "landlinePopup", tel, "88886666"));
		assertEquals("请输入固定电话", ShadowToast.getTextOfLatestToast());
		assertTrue(edit(store, "landlinePopup", tel, "010-12345678"));
		// The submit button is visible once the numbers have been edited. It is hidden (GONE)
		// after the save reply is handled, which is what the wait below checks.
		View submit = store.findViewById(R.id.iv_activity_store_info_submit_modify);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		waitUntil(() -> submit.getVisibility() == View.GONE);
		// The server account now holds both new numbers.
		assertEquals("13912345678", account().get("ContractPhone").getAsString());
		assertEquals("010-12345678", account().get("TelNumber").getAsString());
		// The completion dialog is a LayoutDialog; its inner Dialog sits in the private mDialog
		// field, read reflectively to click confirm.
		LayoutDialog done = field(store, "dialog");
		assertTrue(done.isShowing());
		((Dialog) field(done, "mDialog")).findViewById(R.id.tv_dialog_layout_confirm_auth).performClick();
		// A fresh screen loads from the server, so its labels show the saved numbers only once its
		// request completes.
		StoreInfoActivity again = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		TextView phone2 = again.findViewById(R.id.iv_activity_store_info_user_phone);
		waitUntil(() -> "13912345678".equals(phone2.getText().toString()));
		assertEquals("010-12345678", ((TextView) again.findViewById(R.id.iv_activity_store_info_user_home_phone)).getText().toString());

		// a reply without the shop ends the wait and leaves the labels as they were
		TestSupport.once("ShopCenter_Home/GetShopInfo", r -> Reply.ok(null));
		StoreInfoActivity empty = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		TestSupport.idle();
		// Even with nothing to show, the loading dialog must be closed once the reply is handled.
		assertFalse(empty.getlDialog().isShowing());
	}

	/**
	 * Waits until the mobile label shows the seed number, so edits always start from loaded data
	 * rather than from an empty label.
	 */
	private StoreInfoActivity openStore() {
		MainActivity home = openHome();
		home.findViewById(R.id.tv_main_activity_store_info).performClick();
		StoreInfoActivity store = next(home, StoreInfoActivity.class);
		TextView phone = store.findViewById(R.id.iv_activity_store_info_user_phone);
		waitUntil(() -> "13800138000".equals(phone.getText().toString()));
		return store;
	}

	/** Opens the number popup from its label, types and confirms; true when the label took the number. */
	private boolean edit(StoreInfoActivity store, String popup, TextView label, String number) throws Exception {
		// Both popups use the same EditText and confirm-button ids; only the reflected field name
		// tells them apart. The popup must close whether or not the number was accepted.
		label.performClick();
		PopupWindow window = field(store, popup);
		assertTrue(window.isShowing());
		((EditText) window.getContentView().findViewById(R.id.iv_activity_store_info_user_phone_pop)).setText(number);
		window.getContentView().findViewById(R.id.btn_my_info_sure).performClick();
		assertFalse(window.isShowing());
		return number.equals(label.getText().toString());
	}

	// ---------- my channel ----------

	@Test
	public void myChannelShowsAvatarNameAndTheSpreadImage() throws Exception {
		MainActivity home = openHome();
		home.findViewById(R.id.tv_get_main_dist_channel).performClick();
		MyChannelActivity channel = next(home, MyChannelActivity.class);
		assertEquals("贝尔维克汽车养护中心", ((TextView) channel.findViewById(R.id.tv_user_name_my)).getText().toString());
		// The avatar is drawn as soon as the screen opens, without waiting.
		assertNotNull(((ImageView) channel.findViewById(R.id.ci_user_photo_icon)).getDrawable());
		ImageView img = channel.findViewById(R.id.ic_qr_code_create);
		// The QR image's tag holds its URL once the spread image has been generated.
		waitUntil(() -> img.getTag() != null);
		String url = (String) img.getTag();
		assertTrue(url.startsWith("https://api.shop-backend.example/"));
		byte[] png = fetch(url);
		// The served spread image decodes to a PNG 200 pixels wide.
		assertEquals(200, ImageIO.read(new java.io.ByteArrayInputStream(png)).getWidth());
		waitUntil(() -> cached(url));
		// Choosing a share target must close the share popup.
		channel.findViewById(R.id.activity_my_channel_share).performClick();
		PopupWindow share = field(channel, "popupWindow");
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.tv_activity_share_wx1).performClick();
		assertFalse(share.isShowing());
	}

	// ---------- certification ----------

	@Test
	public void certificationIsStoredAndHomeAndBalanceRouteByTheWaitingStatus() throws Exception {
		MainActivity home = openHome();
		home.findViewById(R.id.tv_main_activity_store_info_unauthentication).performClick();
		AuthenticationActivity auth = next(home, AuthenticationActivity.class);
		// Fills every field and picks both ID photos, so every check on submit passes.
		fillCertification(auth, "李四", "13912345678", "330106199001011234", true, true);
		auth.findViewById(R.id.activity_authentication_submit).performClick();
		// The form closes itself once the server accepts the certification.
		waitUntil(auth::isFinishing);
		JsonObject c = account().getAsJsonObject("certification");
		assertEquals("李四", c.get("certificationName").getAsString());
		assertEquals("330106199001011234", c.get("certificationIdenNo").getAsString());
		assertEquals("1", c.get("certificationStatu").getAsString());
		// certificationImg joins the two uploaded URLs with a comma, front first; the front must
		// serve exactly the PNG bytes that pick() wrote.
		assertEquals(2, c.get("certificationImg").getAsString().split(",").length);
		assertArrayEquals(image(0x112233, "png"), fetch(c.get("certificationImg").getAsString().split(",")[0]));
		assertEquals("1", account().get("CertificationStatu").getAsString());
		assertEquals("1", Constant.userInfo.getCertificationStatu());
		// home: the label now shows the waiting dialog instead of the form
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		// The loop above drains every intent started so far, including the one that opened the
		// form. The null check below therefore sees only what this click starts; with status "1"
		// the click shows a dialog instead.
		home.findViewById(R.id.tv_main_activity_store_info_unauthentication).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("当前账户已认证，等待后台审核", dialogTitle());
		// balance: withdrawal also says the review is pending
		home.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(home, BalanceActivity.class);
		balance.findViewById(R.id.activity_balance_activity_get_money).performClick();
		// Withdrawal also starts nothing while the review is pending.
		assertNull(shadowOf(balance).getNextStartedActivity());
		assertEquals("当前账户已认证，等待后台审核", dialogTitle());
	}

	/**
	 * Checks run in the order name, phone, ID number, front photo, back photo, and the first one
	 * that fails decides the toast.
	 */
	@Test
	public void certificationToastsEachEmptyFieldAndSendsNothing() throws Exception {
		MainActivity home = openHome();
		home.findViewById(R.id.tv_main_activity_store_info_unauthentication).performClick();
		AuthenticationActivity auth = next(home, AuthenticationActivity.class);
		// Each row is name, phone, ID number and the expected toast. A phone of one space counts
		// as empty, and an ID of "1" passes because only emptiness is checked here.
		String[][] cases = { { "", "13912345678", "1", "请输入真实姓名" }, { "李四", " ", "1", "请输入手机号码" },
				{ "李四", "13912345678", "", "请输入身份证号" } };
		for (String[] c : cases) {
			fillCertification(auth, c[0], c[1], c[2], false, false);
			auth.findViewById(R.id.activity_authentication_submit).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		fillCertification(auth, "李四", "13912345678", "1", false, false);
		auth.findViewById(R.id.activity_authentication_submit).performClick();
		assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
		fillCertification(auth, "李四", "13912345678", "1", true, false);
		auth.findViewById(R.id.activity_authentication_submit).performClick();
		assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());
		// Nothing was sent: the form stays open and the server's certification is still JSON null.
		assertFalse(auth.isFinishing());
		assertTrue(account().get("certification").isJsonNull());
	}

	/** Types the fields; picks the front/back photo from the gallery when asked. */
	private void fillCertification(AuthenticationActivity auth, String name, String phone, String id, boolean front,
			boolean back) throws Exception {
		((EditText) auth.findViewById(R.id.ed_person_name)).setText(name);
		((EditText) auth.findViewById(R.id.ed_person_phone)).setText(phone);
		((EditText) auth.findViewById(R.id.de_person_id)).setText(id);
		if (front) {
			// After a front photo is picked, its placeholder text is hidden.
			pick(auth, R.id.activity_authentication_person_photo_qian, 0x112233);
			assertEquals(View.GONE, auth.findViewById(R.id.tv_activity_authentication_person_photo_qian).getVisibility());
		}
		if (back) {
			pick(auth, R.id.activity_authentication_person_photo_hou, 0x445566);
		}
	}

	/**
	 * Answers the gallery request with a one-colour PNG. The file is named after the view id, so
	 * the front and back files differ; the view must show a drawable afterwards.
	 */
	private void pick(Activity activity, int view, int colour) throws Exception {
		activity.findViewById(view).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File file = new File(activity.getExternalCacheDir(), "id" + view + ".png");
		Files.write(file.toPath(), image(colour, "png"));
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertNotNull(((ImageView) activity.findViewById(view)).getDrawable());
	}

	// ---------- settings ----------

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		ResetPassWordActivity reset = openReset();
		password(reset, "123456", "654321", "654321");
		waitUntil(reset::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// login() reads the code from the JSON body, so "400" is the server refusing the old
		// password while the HTTP request itself succeeded.
		assertEquals("400", login("123456"));
		assertEquals("200", login("654321"));
		// Clears the in-memory user, then logs in through a fresh LoginActivity with the new
		// password.
		Constant.userInfo = new UserInfo();
		TestSupport.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), TestSupport.USER, "654321");
	}

	@Test
	public void passwordChecksStopBeforeTheServerAndAWrongOldPasswordIsRefused() throws Exception {
		ResetPassWordActivity reset = openReset();
		// Each row is old, new and confirm password plus the expected toast. The checks run in
		// that order, and the last row differs only in the confirmation.
		String[][] cases = { { "", "1", "1", "请输入旧密码" }, { "123456", " ", "1", "请输入新密码" },
				{ "123456", "1", "", "请输入确认新密码" }, { "123456", "654321", "654320", "两次输入的新密码不一致" } };
		for (String[] c : cases) {
			password(reset, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A wrong old password passes the local checks and reaches the server; idling lets the
		// reply arrive.
		password(reset, "111111", "654321", "654321");
		TestSupport.idle();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.getlDialog().isShowing());
		assertFalse(reset.isFinishing());
		// The refusal changed nothing on the server: the old password stands and the new one
		// cannot log in.
		assertEquals("123456", account().get("password").getAsString());
		assertEquals("400", login("654321"));
	}

	private ResetPassWordActivity openReset() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.tv_activity_setting_change_password).performClick();
		return next(setting, ResetPassWordActivity.class);
	}

	/**
	 * Fills the three fields and submits; the caller reads the outcome from the toast or the
	 * server.
	 */
	private void password(ResetPassWordActivity reset, String old, String now, String confirm) {
		((TextView) reset.findViewById(R.id.tv_reset_old_password)).setText(old);
		((TextView) reset.findViewById(R.id.tv_reset_new_password)).setText(now);
		((TextView) reset.findViewById(R.id.tv_reset_new_sure_password)).setText(confirm);
		reset.findViewById(R.id.rl_reset_submit_new_password).performClick();
	}

	@Test
	public void cacheSizeIsShownAndClearedOnConfirm() throws Exception {
		MainActivity home = openHome();
		// the home screen's replies (which Volley also caches on disk) are in before the size is taken
		TestSupport.waitUntil(() -> "贝尔维克汽车养护中心".equals(((TextView) home.findViewById(R.id.tv_main_activity_store_info)).getText().toString())
				&& !home.getlDialog().isShowing());
		// Writes 4096 zero bytes into the cache directory so that clearing has something visible
		// to delete.
		File junk = new File(home.getCacheDir(), "junk.bin");
		Files.write(junk.toPath(), new byte[4096]);
		home.findViewById(R.id.iv_activity_main_setting).performClick();
		SettingActivity setting = next(home, SettingActivity.class);
		TextView clear = setting.findViewById(R.id.tv_activity_setting_clear_huancun);
		// The size also includes whatever Volley cached on disk, so only the format is checked:
		// digits, two decimals, KB.
		assertTrue(clear.getText().toString().matches("清除缓存\\d+\\.\\d\\dKB"));
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_confirm_auth).performClick();
		// After confirming, the label reads 0B and the junk file is gone.
		assertEquals("清除缓存0B", clear.getText().toString());
		assertFalse(junk.exists());
	}

	@Test
	public void customerServiceAndAboutUsOpenAndGoBack() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.tv_activity_setting_custorm).performClick();
		CustomerService service = next(setting, CustomerService.class);
		service.findViewById(R.id.help_center_layout_telephone_help_cent_phnoe).performClick();
		Intent call = shadowOf(service).getNextStartedActivity();
		// The hotline is dialled directly with ACTION_CALL to a tel: Uri, not just shown in the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0000-000", call.getDataString());
		service.findViewById(R.id.iv_activity_customer_back).performClick();
		// Each screen's back button finishes it.
		assertTrue(service.isFinishing());
		setting.findViewById(R.id.tv_activity_setting_aboutus).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.activity_about_us_vou_name)).getText().toString());
		about.findViewById(R.id.iv_activity_about_us_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndTheSavedLoginAndReturnsToLogin() {
		MainActivity home = openHome();
		home.findViewById(R.id.iv_activity_main_setting).performClick();
		SettingActivity setting = next(home, SettingActivity.class);
		// Stores an auto-login flag first, so the test can see that logging out clears it.
		setting.getSharedPreferences("isCanAutoLogin", 0).edit().putString("isCanAutoLogin", "true").commit();
		setting.findViewById(R.id.login_out_ll_netx).performClick();
		assertEquals("是否退出登录？", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_confirm_auth).performClick();
		assertNull(Constant.userInfo);
		assertTrue(setting.getSharedPreferences("UserInfo", 0).getAll().isEmpty());
		assertTrue(setting.getSharedPreferences("isCanAutoLogin", 0).getAll().isEmpty());
		// Logging out starts the login screen and finishes the settings screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// no logged-in screen stays behind the login screen
		assertTrue(home.isFinishing());
	}

	private SettingActivity openSetting() {
		MainActivity home = openHome();
		home.findViewById(R.id.iv_activity_main_setting).performClick();
		return next(home, SettingActivity.class);
	}

	// ---------- rules: numbers, version ----------

	@Test
	public void popupsAcceptOnlyMobileAndLandlineNumbers() throws Exception {
		// The cases show the rules: a mobile number is 11 digits starting with 1 and a second
		// digit such as 3, 5 or 9. A landline is an area code of 3 or 4 digits starting with 0, an
		// optional hyphen, then 7 or 8 digits. For example, "0571-8888666" is 4 plus 7 digits, and
		// "010-123456" fails with only 6.
		StoreInfoActivity store = openStore();
		TextView phone = store.findViewById(R.id.iv_activity_store_info_user_phone);
		TextView tel = store.findViewById(R.id.iv_activity_store_info_user_home_phone);
		for (String ok : new String[] { "13012345678", "15912345678", "19987654321" }) {
			assertTrue(ok, edit(store, "mobilePopup", phone, ok));
		}
		for (String bad : new String[] { "12012345678", "1391234567", "139123456789", "2391234567a", "010-12345678" }) {
			assertFalse(bad, edit(store, "mobilePopup", phone, bad));
		}
		for (String ok : new String[] { "010-12345678", "0571-8888666", "075588886666", "02112345678" }) {
			assertTrue(ok, edit(store, "landlinePopup", tel, ok));
		}
		for (String bad : new String[] { "88886666", "010-123456", "0571-123456789", "13912345678", "010 12345678" }) {
			assertFalse(bad, edit(store, "landlinePopup", tel, bad));
		}
	}

	@Test
	public void updateIsOfferedOnlyAboveTheInstalledVersionAndLaterCloses() {
		openHome();
		// Clears the dialog openHome showed, so that the null check below tests only the Version 1
		// screen.
		ShadowAlertDialog.reset();
		String apk = "\"DownloadUrl\":\"https://api.shop-backend.example/files/shop-app-2.apk\"}";
		UpdateInfo same = new Gson().fromJson("{\"Version\":1," + apk, UpdateInfo.class);
		// The update info reaches MainActivity through the "updateInfo" extra; the test expects no
		// offer for Version 1 and an offer for Version 2.
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("updateInfo", same)).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		UpdateInfo newer = new Gson().fromJson("{\"Version\":2," + apk, UpdateInfo.class);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("updateInfo", newer)).setup().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// "Later" closes the offer. No new alert dialog appears, and nothing is started, so no
		// download or install follows.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(offer.isShowing());
		assertTrue(offer == ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---------- helpers ----------

	private static String dialogTitle() {
		// Reads the title view of the confirm layout that the app's dialogs use; the latest dialog
		// must be showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_dialog_layout_confirm_title_auth)).getText().toString();
	}

	private static JsonObject account() {
		// Returns the seed user's record as ShopServer's account(...) holds it.
		return ShopServer.start().account(TestSupport.USER);
	}

	/** The shop as GetShopInfo serves it now (through the app's own token). */
	private static JsonObject shopInfo() throws Exception {
		// A GET to the shop-info URL with the current user's token; the shop itself sits under
		// "source".
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.getStoreInfoUrl).openConnection();
		c.setRequestProperty("Token", Constant.userInfo.getAccess_token());
		return com.google.gson.JsonParser.parseString(new String(read(c), "UTF-8")).getAsJsonObject().getAsJsonObject("source");
	}

	/** The code the stand-in's Login answers for the seed user with this password. */
	private static String login(String password) throws Exception {
		// setDoOutput turns the request into a POST whose body is the form-encoded user name and
		// password.
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.loginUrl).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userName=" + TestSupport.USER + "&password=" + password).getBytes("UTF-8"));
		}
		return com.google.gson.JsonParser.parseString(new String(read(c), "UTF-8")).getAsJsonObject().get("code").getAsString();
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test here, before the body is read.
		assertEquals(200, c.getResponseCode());
		return read(c);
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		// getInputStream throws for HTTP error statuses, so every caller gets a body only from a
		// successful response.
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** True once the image loader holds the decoded image for url in memory (it was shown). */
	private static boolean cached(String url) {
		// The image loader keys its memory cache as the URL, an underscore, then the decoded size,
		// so the prefix matches the image at whatever size it was shown.
		return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_"));
	}

	/** A real 40x40 image of one colour. */
	private static byte[] image(int rgb, String format) throws Exception {
		// Fills a 40x40 RGB image with one colour. Callers compare encoded file bytes, never
		// pixels, so lossy JPEG does not matter.
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so the field must be declared
		// there, not on a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
