/*
 * Robolectric tests of the login screen and the home screen it leads to, run against ShopServer
 * through TestSupport. TestSupport.openLogin resets static app state and server data and starts
 * the launcher activity, and TestSupport.login types, taps and waits out the login countdown. Each
 * test then polls the main looper until a toast, a view or Constant.userInfo reflects the reply.
 * TestSupport.once swaps in a single-use reply so that an empty or missing answer can be tried.
 */
package com.belvavik;

import static com.belvavik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvavik.activity.LoginActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.application.Constant;
import com.belvavik.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.time.Duration;

import shopserver.Reply;
import shopserver.ShopServer;

/** Logging in and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	/**
	 * The shop name the default account logs in to; both Constant.userInfo and the home screen's
	 * store-info text are compared with it.
	 */
	private static final String SHOP_NAME = "贝尔维克汽车养护中心";

	// ---- user paths ----

	@Test
	public void loginWithTheSeedAccountOpensHome() {
		// openHome resets state, logs in as shop01/123456 and idles through the five-second
		// countdown before it builds MainActivity from the intent that was started.
		MainActivity main = TestSupport.openHome();
		assertFalse(main.isFinishing());
		assertEquals(SHOP_NAME, Constant.userInfo.getShopName());
		// Only the token's length is checked, so any 32-character token the server issues passes.
		assertEquals(32, Constant.userInfo.getAccess_token().length());
	}

	@Test
	public void homeShowsTheShopAmountsUncertifiedLabelNoticeMarkerAndPrompt() {
		MainActivity main = TestSupport.openHome();
		TextView name = (TextView) main.findViewById(R.id.tv_main_activity_store_info);
		// The name arrives by a request after resume, so it is polled; waitUntil also waits until
		// every queued request is answered, so the amounts read next are already filled.
		waitUntil(() -> SHOP_NAME.equals(name.getText().toString()));
		assertEquals("佣金：356.80元", text(main, R.id.tv_cousss_yu_e));
		assertEquals("账户余额：1280.50元", text(main, R.id.tv_money_yu_e));
		// The label pair is exclusive: uncertified visible and certified gone here, and the
		// reverse in certifiedShopShowsTheCertifiedLabelWithoutPrompt.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_activity_store_info_unauthentication).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_main_activity_store_info_authentication).getVisibility());
		View marker = main.findViewById(R.id.item_notice_center_pictuer_corner);
		waitUntil(() -> marker.getVisibility() == View.VISIBLE);
		// The account starts with certification status "0", which goes with the prompt dialog
		// checked next.
		assertEquals("0", Constant.userInfo.getCertificationStatu());
		assertTrue(promptShowing());

		// a shop info reply without the shop leaves what home shows
		TestSupport.once("ShopCenter_Home/GetShopInfo", r -> Reply.ok(null));
		// Pausing and resuming MainActivity makes it send its home requests again, this time
		// meeting the null shop reply.
		TestSupport.resume(main);
		// idle runs 100 ms of looper time and waits for the replies, so the null reply has been
		// handled before the checks below.
		TestSupport.idle();
		assertEquals(SHOP_NAME, name.getText().toString());
		assertEquals("账户余额：1280.50元", text(main, R.id.tv_money_yu_e));
	}

	// ---- rules ----

	@Test
	public void emptyNameOrPasswordShowsItsToastAndSendsNothing() {
		LoginActivity login = TestSupport.openLogin();
		type(login, "", "123456");
		// login_in_ll_netx is the login button.
		login.findViewById(R.id.login_in_ll_netx).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, "shop01", "");
		login.findViewById(R.id.login_in_ll_netx).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A token that stays null shows that neither tap reached a successful login.
		assertEquals(null, Constant.userInfo.getAccess_token());
		// "remember password" needs both fields.
		CheckBox remember = (CheckBox) login.findViewById(R.id.tv_rember_pass_word);
		// Ticking "remember" with the password field empty is refused with a toast and the box
		// stays unticked.
		remember.performClick();
		assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(remember.isChecked());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() {
		LoginActivity login = TestSupport.openLogin();
		type(login, "shop01", "654321");
		login.findViewById(R.id.login_in_ll_netx).performClick();
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login keeps the login screen open and leaves the token unset.
		assertFalse(login.isFinishing());
		assertEquals(null, Constant.userInfo.getAccess_token());
	}

	@Test
	public void aLoginThatGetsNoAnswerSaysSoAndEndsTheWait() {
		LoginActivity login = TestSupport.openLogin();
		// A handler returning null makes the next login request get a 404.
		TestSupport.once("ShopCenter_Home/Login", r -> null);
		type(login, TestSupport.USER, TestSupport.PASSWORD);
		login.findViewById(R.id.login_in_ll_netx).performClick();
		waitUntil(() -> "请求的资源不存在".equals(ShadowToast.getTextOfLatestToast()));
		// getlDialog is the login screen's wait dialog; it has to be closed after the failed
		// request, not left up.
		assertFalse(login.getlDialog().isShowing());
		// the next tap logs in
		TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);
	}

	@Test
	public void rememberPasswordRefillsTheNextLoginScreen() {
		LoginActivity login = TestSupport.openLogin();
		type(login, TestSupport.USER, TestSupport.PASSWORD);
		login.findViewById(R.id.tv_rember_pass_word).performClick();
		TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);

		// Built directly instead of through openLogin, which would call reset; the saved name and
		// password have to come from what the earlier login stored.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(TestSupport.USER, text(again, R.id.ed_login_account));
		assertEquals(TestSupport.PASSWORD, text(again, R.id.ed_login_password));
		assertTrue(((CheckBox) again.findViewById(R.id.tv_rember_pass_word)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.tv_rember_login)).isChecked());

		// unticked for a login, the next screen is empty
		again.findViewById(R.id.tv_rember_pass_word).performClick();
		TestSupport.login(again, TestSupport.USER, TestSupport.PASSWORD);
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", text(third, R.id.ed_login_password));
		assertFalse(((CheckBox) third.findViewById(R.id.tv_rember_pass_word)).isChecked());
	}

	@Test
	public void autoLoginKeepsTheSavedNameAndPasswordForEveryLaterStart() {
		LoginActivity login = TestSupport.openLogin();
		type(login, TestSupport.USER, TestSupport.PASSWORD);
		// tv_rember_login is the auto-login box; ticking it before a successful login makes later
		// starts log in by themselves.
		login.findViewById(R.id.tv_rember_login).performClick();
		TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);
		// Starts 2 and 3 each go through openLogin and its reset, yet the saved name is still
		// there, so the saved values outlive reset.
		for (int start = 2; start <= 3; start++) {
			LoginActivity again = TestSupport.openLogin();
			assertEquals(TestSupport.USER, text(again, R.id.ed_login_account));
			// No tap here: the token appears only because the login screen logs in on its own.
			waitUntil(() -> Constant.userInfo.getAccess_token() != null);
			// Skips the five-second countdown before the home screen opens, like TestSupport.login
			// does.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			TestSupport.next(again, MainActivity.class);
		}
	}

	@Test
	public void certifiedShopShowsTheCertifiedLabelWithoutPrompt() {
		LoginActivity login = TestSupport.openLogin();
		// Editing the account's JSON on the running server before the tap makes this login return
		// a certified shop with status "3".
		JsonObject account = ShopServer.start().account(TestSupport.USER);
		account.addProperty("Certification", true);
		account.addProperty("CertificationStatu", "3");
		MainActivity main = TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);
		View certified = main.findViewById(R.id.tv_main_activity_store_info_authentication);
		waitUntil(() -> certified.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.tv_main_activity_store_info_unauthentication).getVisibility());
		assertFalse(promptShowing());
	}

	/** The certification prompt is one of the dialogs shown (the update offer may be another). */
	private static boolean promptShowing() {
		// Several dialogs may have been shown; one counts only if it is still showing and its
		// title view holds the prompt text, so a dismissed prompt or a dialog without that view
		// does not match.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) d.findViewById(R.id.tv_dialog_layout_confirm_title_auth);
			if (d.isShowing() && title != null && "当前账户尚未认证，无法提现，请立即认证".equals(title.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets both fields without tapping login, unlike TestSupport.login, so the checks on empty
	 * fields can tap for themselves.
	 */
	private static void type(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.ed_login_account)).setText(name);
		((EditText) login.findViewById(R.id.ed_login_password)).setText(password);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
