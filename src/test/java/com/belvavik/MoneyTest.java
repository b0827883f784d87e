package com.belvavik;

import static com.belvavik.TestSupport.drag;
import static com.belvavik.TestSupport.idle;
import static com.belvavik.TestSupport.next;
import static com.belvavik.TestSupport.resume;
import static com.belvavik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvavik.activity.AuthenticationActivity;
import com.belvavik.activity.BalanceActivity;
import com.belvavik.activity.CommissionActivity;
import com.belvavik.activity.CommissionDetialsActivity;
import com.belvavik.activity.CommissionToBalanceActivity;
import com.belvavik.activity.DistributionActivity;
import com.belvavik.activity.LoginActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.adapter.BalanceAdapter;
import com.belvavik.adapter.GuideAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.modle.BalanceInfo;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

/** Balance, commission to balance, withdrawal, distribution records. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	private static final String PHONE = "13800138000";
	private static final int BALANCE_PAGER = R.id.vp_fragment_balcance_list_fragment;
	private static final int RECORDS = R.id.ptrlv_fragment_balance_child_list;
	private static final int DIR_PAGER = R.id.vp_fragment_dir_list_fragment;
	private static final int DIR_RECORDS = R.id.ptrlv_fragment_dir_child_list;

	// ---- user paths ----

	@Test
	public void balanceShowsTheBalanceAndItsThreeRecordTabs() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(main, BalanceActivity.class);
		assertEquals("1280.50", text(balance, R.id.tv_balance_total_money));
		// the translucent status bar is tinted grey
		ViewGroup decor = (ViewGroup) balance.getWindow().getDecorView();
		View tint = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(tint.getHeight() > 0);
		assertEquals(balance.getResources().getColor(R.color.gary), ((ColorDrawable) tint.getBackground()).getColor());
		waitUntil(() -> rows(balance, BALANCE_PAGER, 0, RECORDS) == 3);
		assertEquals("CZ2024061014003", first(balance, BALANCE_PAGER, 0, RECORDS).getSerialNo());

		// a tab shows its page, and a page change checks its tab
		RadioGroup tabs = (RadioGroup) balance.findViewById(R.id.tab_fragment_balance_rg_menu);
		ViewPager pager = (ViewPager) balance.findViewById(BALANCE_PAGER);
		balance.findViewById(R.id.tab_fragment_balance_rg_menu_three).performClick();
		assertEquals(2, pager.getCurrentItem());
		waitUntil(() -> rows(balance, BALANCE_PAGER, 2, RECORDS) == 1);
		assertEquals("-200.00", first(balance, BALANCE_PAGER, 2, RECORDS).getChangeMoney());
		pager.setCurrentItem(1);
		assertEquals(R.id.tab_fragment_balance_rg_menu_two, tabs.getCheckedRadioButtonId());
		waitUntil(() -> rows(balance, BALANCE_PAGER, 1, RECORDS) == 2);

		balance.findViewById(R.id.activity_balance_activity_zhuan_yong).performClick();
		next(balance, CommissionToBalanceActivity.class);
	}

	@Test
	public void commissionMovesToTheBalance() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_get_yu_e).performClick();
		CommissionToBalanceActivity toBalance = next(main, CommissionToBalanceActivity.class);
		waitUntil(() -> "¥   356.80".equals(text(toBalance, R.id.tv_money_share_num)));
		((EditText) toBalance.findViewById(R.id.comm_to_banl_shu_ru)).setText("56.8");
		toBalance.findViewById(R.id.comm_to_balan_step_tv_input).performClick();
		confirm("是否确定提交申请");
		waitUntil(toBalance::isFinishing);
		assertEquals("1337.30", Constant.userInfo.getMoney());
		assertEquals("300.00", Constant.userInfo.getShareMoney());
		assertEquals("300.00", shop().get("ShareMoney").getAsString());

		// the transfer is the newest transfer record, and the balance screen shows the new amount
		main.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(main, BalanceActivity.class);
		assertEquals("1337.30", text(balance, R.id.tv_balance_total_money));
		balance.findViewById(R.id.tab_fragment_balance_rg_menu_two).performClick();
		waitUntil(() -> rows(balance, BALANCE_PAGER, 1, RECORDS) == 3);
		assertEquals("56.80", first(balance, BALANCE_PAGER, 1, RECORDS).getChangeMoney());
	}

	@Test
	public void withdrawalWithTheSmsCodeOpensItsRecords() {
		CommissionActivity cash = openWithdrawal();
		cash.findViewById(R.id.rl_activity_balance_get_yan_zheng_ma).performClick();
		waitUntil(() -> "短信发送成功，请查看手机".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("重新发送(59)", text(cash, R.id.rl_activity_balance_get_yan_zheng_ma));
		fill(cash, "100", "李明", "工商银行", "6222020200112233", "123456", smsCode());
		cash.findViewById(R.id.rl_activity_commission_cash_submit).performClick();
		confirm("申请提现成功，等待后台处理");
		assertEquals("1180.50", shop().get("Money").getAsString());

		CommissionDetialsActivity details = next(cash, CommissionDetialsActivity.class);
		assertTrue(cash.isFinishing());
		Fragment withdrawals = details.getSupportFragmentManager().findFragmentById(R.id.content_layout);
		waitUntil(() -> records(withdrawals, RECORDS) != null && records(withdrawals, RECORDS).getCount() == 2);
		BalanceInfo newest = (BalanceInfo) records(withdrawals, RECORDS).getItem(0);
		assertEquals("-100.00", newest.getChangeMoney());
		assertEquals("提现至工商银行(尾号2233)", newest.getRemark());
		details.findViewById(R.id.activity_comm_detials_activity_back).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void distributionShowsCommissionInAndOut() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_main_activity_check_distribution_records).performClick();
		DistributionActivity dist = next(main, DistributionActivity.class);
		assertEquals("356.80", text(dist, R.id.tv_dir_total_money));
		waitUntil(() -> rows(dist, DIR_PAGER, 0, DIR_RECORDS) == 3);
		dist.findViewById(R.id.tab_fragment_dir_rg_menu_two).performClick();
		assertEquals(1, ((ViewPager) dist.findViewById(DIR_PAGER)).getCurrentItem());
		waitUntil(() -> rows(dist, DIR_PAGER, 1, DIR_RECORDS) == 2);
		assertEquals("-45.50", first(dist, DIR_PAGER, 1, DIR_RECORDS).getChangeMoney());
		((ViewPager) dist.findViewById(DIR_PAGER)).setCurrentItem(0);
		assertEquals(R.id.tab_fragment_dir_rg_menu_one, ((RadioGroup) dist.findViewById(R.id.tab_fragment_dir_rg_menu)).getCheckedRadioButtonId());
	}

	// ---- rules ----

	@Test
	public void commissionToBalanceRefusesAnEmptyAmountAndOneAboveTheCommission() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_get_yu_e).performClick();
		CommissionToBalanceActivity toBalance = next(main, CommissionToBalanceActivity.class);
		waitUntil(() -> !"¥   0.00".equals(text(toBalance, R.id.tv_money_share_num)));
		Dialog before = ShadowDialog.getLatestDialog();
		toBalance.findViewById(R.id.comm_to_balan_step_tv_input).performClick();
		assertEquals("请输入转换金额 ", ShadowToast.getTextOfLatestToast());
		((EditText) toBalance.findViewById(R.id.comm_to_banl_shu_ru)).setText(".");
		toBalance.findViewById(R.id.comm_to_balan_step_tv_input).performClick();
		assertEquals("请输入转换金额 ", ShadowToast.getTextOfLatestToast());
		((EditText) toBalance.findViewById(R.id.comm_to_banl_shu_ru)).setText("356.81");
		toBalance.findViewById(R.id.comm_to_balan_step_tv_input).performClick();
		assertEquals("转出金额大于佣金余额 ", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals("356.8", shop().get("ShareMoney").getAsString());
	}

	@Test
	public void withdrawalChecksEachFieldInOrderAndTheBalance() {
		CommissionActivity cash = openWithdrawal();
		String[][] steps = {
				{ "", "", "", "", "", "", "请填写提现金额" },
				{ "100", "", "", "", "", "", "请正确填写银行名" },
				{ "100", "", "工商银行", "", "", "", "请正确填写银行卡号位数" },
				{ "100", "", "工商银行", "622202", "12345", "", "请输入身份证后6位" },
				{ "100", "", "工商银行", "622202", "123456", "", "请填写验证码" },
				{ "100", "", "工商银行", "622202", "123456", "000000", "请正确填写联系人" },
				{ ".", "李明", "工商银行", "622202", "123456", "000000", "请填写提现金额" },
				{ "1281", "李明", "工商银行", "622202", "123456", "000000", "提现金额应低于账户余额" },
				{ "100", "李明", "工商银行", "622202020011223", "123456", "000000", "请正确填写16位银行卡号或者19位" },
				{ "100", "李明", "工商银行", "6222020200112233", "123456", "000000", "验证码错误" } };
		for (String[] s : steps) {
			fill(cash, s[0], s[1], s[2], s[3], s[4], s[5]);
			cash.findViewById(R.id.rl_activity_commission_cash_submit).performClick();
			waitUntil(() -> s[6].equals(ShadowToast.getTextOfLatestToast()));
		}
		// the screen compares the whole amounts: 1280.90 is above 1280.50
		cash.findViewById(R.id.rl_activity_balance_get_yan_zheng_ma).performClick();
		waitUntil(() -> "短信发送成功，请查看手机".equals(ShadowToast.getTextOfLatestToast()));
		fill(cash, "1280.90", "李明", "工商银行", "6222020200112233445", "123456", smsCode());
		cash.findViewById(R.id.rl_activity_commission_cash_submit).performClick();
		assertEquals("提现金额应低于账户余额", ShadowToast.getTextOfLatestToast());
		assertEquals("1280.5", shop().get("Money").getAsString());
	}

	@Test
	public void theSmsButtonStaysLockedUntilTheCountdownEnds() throws Exception {
		TestSupport.openHome();
		ActivityController<CommissionActivity> first = Robolectric.buildActivity(CommissionActivity.class).setup();
		first.get().findViewById(R.id.rl_activity_balance_get_yan_zheng_ma).performClick();
		waitUntil(() -> smsCode() != null);
		codes().remove(PHONE);

		// a second tap, and the screen opened again during the countdown, send nothing
		first.get().findViewById(R.id.rl_activity_balance_get_yan_zheng_ma).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("重新发送(49)", text(first.get(), R.id.rl_activity_balance_get_yan_zheng_ma));
		first.get().findViewById(R.id.iv_activity_commission_cash_back).performClick();
		first.pause().stop().destroy();
		CommissionActivity again = Robolectric.buildActivity(CommissionActivity.class).setup().get();
		assertEquals("重新发送(48)", text(again, R.id.rl_activity_balance_get_yan_zheng_ma));
		again.findViewById(R.id.rl_activity_balance_get_yan_zheng_ma).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(smsCode());

		// once the count reaches 0 the button is free again and sends a new code
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(again, R.id.rl_activity_balance_get_yan_zheng_ma));
		assertEquals(Constant.MAXTIME, Constant.time);
		again.findViewById(R.id.rl_activity_balance_get_yan_zheng_ma).performClick();
		waitUntil(() -> smsCode() != null);
	}

	@Test
	public void withdrawalOfAnUncertifiedShopShowsItsStatusDialog() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(main, BalanceActivity.class);
		String[][] cases = { { "1", "当前账户已认证，等待后台审核" }, { "2", "当前账户已认证，等待后台审核" },
				{ "4", "当前账户失败，请重新认证" } };
		for (String[] c : cases) {
			status(main, c[0]);
			balance.findViewById(R.id.activity_balance_activity_get_money).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(c[1], ((TextView) dialog.findViewById(R.id.tv_dialog_layout_confirm_title_auth)).getText().toString());
			dialog.findViewById(R.id.tv_dialog_layout_cancel_auth).performClick();
			assertFalse(dialog.isShowing());
		}
		// status "0" and "4": confirming opens the certification screen and leaves the balance screen
		String[][] ask = { { "0", "当前账户尚未认证，无法提现，请立即认证" }, { "4", "当前账户失败，请重新认证" } };
		for (String[] c : ask) {
			status(main, c[0]);
			balance.findViewById(R.id.activity_balance_activity_get_money).performClick();
			confirm(c[1]);
			next(balance, AuthenticationActivity.class);
			assertTrue(balance.isFinishing());
			main.findViewById(R.id.tv_get_yong_ji).performClick();
			balance = next(main, BalanceActivity.class);
		}
		// approved while the app runs: the home screen's refresh lets the withdrawal through
		shop().addProperty("Certification", true);
		status(main, "3");
		balance.findViewById(R.id.activity_balance_activity_get_money).performClick();
		next(balance, CommissionActivity.class);
	}

	@Test
	public void recordsPulledToPageTwoReloadPageOneOnReturn() {
		MainActivity main = TestSupport.openHome();
		JsonArray records = ShopServer.start().list("balanceRecords");
		for (int i = 0; i < 9; i++) {
			JsonObject record = records.get(0).getAsJsonObject().deepCopy();
			record.addProperty("SerialNo", "CZ202407010000" + i);
			records.add(record);
		}
		main.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(main, BalanceActivity.class);
		waitUntil(() -> rows(balance, BALANCE_PAGER, 0, RECORDS) == 10);
		PullToRefreshListView pull = (PullToRefreshListView) page(balance, BALANCE_PAGER, 0).getView().findViewById(RECORDS);
		pull.getRefreshableView().setSelection(9);
		idle();
		assertTrue(drag(pull, 300, 20) > 0);
		waitUntil(() -> rows(balance, BALANCE_PAGER, 0, RECORDS) == 12);
		// to commission-to-balance and back
		balance.findViewById(R.id.activity_balance_activity_zhuan_yong).performClick();
		next(balance, CommissionToBalanceActivity.class);
		resume(balance);
		waitUntil(() -> rows(balance, BALANCE_PAGER, 0, RECORDS) == 10);
	}

	@Test
	public void recordPagesTakeANextPageWithoutRowsAndAskAgainForOneThatFailed() {
		MainActivity main = TestSupport.openHome();
		more("balanceRecords", "1", "2", "3");
		more("commissionRecords", "1", "3");
		main.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(main, BalanceActivity.class);
		int[] tabs = { R.id.tab_fragment_balance_rg_menu_one, R.id.tab_fragment_balance_rg_menu_two, R.id.tab_fragment_balance_rg_menu_three };
		int[] all = { 13, 12, 11 };
		for (int i = 0; i < tabs.length; i++) {
			balance.findViewById(tabs[i]).performClick();
			int tab = i;
			waitUntil(() -> rows(balance, BALANCE_PAGER, tab, RECORDS) == 10);
			TestSupport.nextPages(list(balance, BALANCE_PAGER, i, RECORDS), "ShopCenter_Home/GetBalanceList", all[i]);
		}
		// a row that showed a remark, reused for a record without one, shows none
		BalanceAdapter withdrawals = records(page(balance, BALANCE_PAGER, 2), RECORDS);
		View row = withdrawals.getView(10, null, null);
		assertEquals("申请提现", ((TextView) row.findViewById(R.id.item_activity_balance_money_money)).getText().toString());
		withdrawals.getView(0, row, null);
		assertEquals("", ((TextView) row.findViewById(R.id.item_activity_balance_money_money)).getText().toString());

		main.findViewById(R.id.tv_main_activity_check_distribution_records).performClick();
		DistributionActivity dist = next(main, DistributionActivity.class);
		waitUntil(() -> rows(dist, DIR_PAGER, 0, DIR_RECORDS) == 10);
		TestSupport.nextPages(list(dist, DIR_PAGER, 0, DIR_RECORDS), "ShopCenter_Home/GetYongJinList", 13);
		dist.findViewById(R.id.tab_fragment_dir_rg_menu_two).performClick();
		waitUntil(() -> rows(dist, DIR_PAGER, 1, DIR_RECORDS) == 10);
		TestSupport.nextPages(list(dist, DIR_PAGER, 1, DIR_RECORDS), "ShopCenter_Home/GetYongJinList", 12);
	}

	// ---- helpers ----

	/** Ten more records of each type, newer than the seed's and without remark. */
	private static void more(String key, String... types) {
		JsonArray records = ShopServer.start().list(key);
		for (String type : types) {
			for (int i = 0; i < 10; i++) {
				JsonObject record = records.get(0).getAsJsonObject().deepCopy();
				record.addProperty("type", type);
				record.addProperty("SerialNo", key + type + i);
				record.addProperty("Remark", "");
				records.add(record);
			}
		}
	}

	private static PullToRefreshListView list(Activity a, int pagerId, int index, int listId) {
		return (PullToRefreshListView) page(a, pagerId, index).getView().findViewById(listId);
	}

	/** The server's certification status, brought to the app by the home screen's refresh. */
	private static void status(MainActivity main, String status) {
		shop().addProperty("CertificationStatu", status);
		main.getShopInfo();
		waitUntil(() -> status.equals(Constant.userInfo.getCertificationStatu()));
	}

	/** A certified shop: log in, balance tile, "withdraw". */
	private static CommissionActivity openWithdrawal() {
		LoginActivity login = TestSupport.openLogin();
		shop().addProperty("Certification", true);
		shop().addProperty("CertificationStatu", "3");
		MainActivity main = TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);
		main.findViewById(R.id.tv_get_yong_ji).performClick();
		BalanceActivity balance = next(main, BalanceActivity.class);
		balance.findViewById(R.id.activity_balance_activity_get_money).performClick();
		CommissionActivity cash = next(balance, CommissionActivity.class);
		waitUntil(() -> "¥   1280.50".equals(text(cash, R.id.tv_activity_commission_cash_money)));
		assertEquals("138****8000", text(cash, R.id.ed_activity_commission_cash_phone));
		return cash;
	}

	private static void fill(CommissionActivity cash, String money, String person, String bank, String card, String id, String code) {
		((EditText) cash.findViewById(R.id.ed_activity_commission_cash_get_money)).setText(money);
		((EditText) cash.findViewById(R.id.ed_activity_commission_cash_people)).setText(person);
		((EditText) cash.findViewById(R.id.ed_activity_commission_cash_bank_name)).setText(bank);
		((EditText) cash.findViewById(R.id.ed_activity_commission_cash_bank_card)).setText(card);
		((EditText) cash.findViewById(R.id.ed_activity_commission_cash_person_id)).setText(id);
		((EditText) cash.findViewById(R.id.rl_activity_balance_input_yan_zheng_ma)).setText(code);
	}

	/** Waits for the dialog with this title and taps its confirm button. */
	private static void confirm(String title) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_confirm_title_auth) != null
				&& title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_confirm_title_auth)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_confirm_auth).performClick();
	}

	private static JsonObject shop() {
		return ShopServer.start().account(TestSupport.USER);
	}

	private static JsonObject codes() {
		return ShopServer.start().data().getAsJsonObject("smsCodes");
	}

	/** The code the stand-in made for the shop's phone, or null. */
	private static String smsCode() {
		synchronized (ShopServer.start()) {
			JsonElement e = codes().get(PHONE);
			return e == null ? null : e.getAsString();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Fragment page(Activity a, int pagerId, int index) {
		return ((GuideAdapter) ((ViewPager) a.findViewById(pagerId)).getAdapter()).getItem(index);
	}

	/** The records adapter of a list page, or null before its view exists. */
	private static BalanceAdapter records(Fragment f, int listId) {
		if (f.getView() == null) {
			return null;
		}
		ListAdapter a = ((PullToRefreshListView) f.getView().findViewById(listId)).getRefreshableView().getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return (BalanceAdapter) a;
	}

	/** Rows on a page of the pager, -1 before the page's view exists. */
	private static int rows(Activity a, int pagerId, int index, int listId) {
		BalanceAdapter r = records(page(a, pagerId, index), listId);
		return r == null ? -1 : r.getCount();
	}

	private static BalanceInfo first(Activity a, int pagerId, int index, int listId) {
		return (BalanceInfo) records(page(a, pagerId, index), listId).getItem(0);
	}
}
