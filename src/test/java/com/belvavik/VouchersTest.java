/*
 * Robolectric tests of the voucher screens reached from the home screen's tiles: generating a
 * voucher, giving one to members, listing vouchers by state, reading one voucher's details, and
 * the member list. Each test starts from TestSupport.openHome, so server data and static state are
 * fresh. It then drives views with clicks, text and synthetic touch drags, and checks toasts,
 * dialog titles, list rows and ShopServer's live JSON data. The helpers at the end open screens,
 * fill the generate form, turn picker wheels, read rows and copy or look up coupons in the
 * server's "coupons" array.
 */
package com.belvavik;

import static com.belvavik.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.activity.CouponActivity;
import com.belvavik.activity.GenerateVouchersActivity;
import com.belvavik.activity.GrantVouchersActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.activity.MyMenberActivity;
import com.belvavik.activity.VouchersActivity;
import com.belvavik.activity.VouchersDetailsActivity;
import com.belvavik.adapter.GuideAdapter;
import com.belvavik.application.R;
import com.belvavik.modle.CouponInfo;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.belvavik.view.ChangeAddressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shopserver.ShopServer;

/** Generate, give, list and read vouchers; the member list. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

	// ---- generate ----

	@Test
	public void generateVoucherWithPickersCreatesItOnTheServer() {
		MainActivity home = TestSupport.openHome();
		GenerateVouchersActivity gen = openGenerate(home);
		TextView type = gen.findViewById(R.id.activity_generate_vouchers_choose_type);
		// turn the type wheel two steps: 洗车券 通用券 保养券
		type.performClick();
		// getLatestDialog is the type picker that the click just opened.
		Dialog picker = ShadowDialog.getLatestDialog();
		// idle lets the dialog lay out so the wheel has a height; drag divides that height and
		// fails if the step comes out as zero.
		idle();
		// drag counts a fifth of the wheel's height as one item: for a 250 px wheel, 2.2 items is
		// 11 px per move and 110 px in all. The wheel then settles two items on, from the first
		// label to the third.
		drag(picker.findViewById(R.id.wv_address_province), 2.2f);
		picker.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("保养券", type.getText().toString());
		assertFalse(picker.isShowing());

		// Name, count 30, face value 50, minimum spend 200.
		fill(gen, "保养大礼包", "30", "50", "200");
		// start: today as the wheels open; end: the year wheel turned one year on
		gen.findViewById(R.id.activity_generate_vouchers_start_time).performClick();
		// The start dialog is confirmed without turning a wheel, so it keeps today's date as the
		// wheels open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		gen.findViewById(R.id.activity_generate_vouchers_end_time).performClick();
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		idle();
		// 1.3 items on the year wheel settles one year on.
		drag(end.findViewById(R.id.yearwheel), 1.3f);
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(day(0), text(gen, R.id.activity_generate_vouchers_start_time));
		// The expected end date is today's date with its four leading year digits replaced by next
		// year.
		assertEquals(day(0).replaceFirst("^\\d{4}", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)),
				text(gen, R.id.activity_generate_vouchers_end_time));

		gen.findViewById(R.id.activity_generate_vouchers_next).performClick();
		// The server starts with five coupons (generateDateRules checks 5 before any success), so
		// 6 means the new one was stored; it is read at index 0, where the new coupon sits.
		TestSupport.waitUntil(() -> coupons().size() == 6);
		JsonObject c = coupons().get(0).getAsJsonObject();
		assertEquals("保养大礼包", c.get("Name").getAsString());
		assertEquals("保养券", c.get("CouponCategory").getAsString());
		// The whole count of 30 is stored as not yet given out.
		assertEquals("30", c.get("WithoutGetCount").getAsString());
		TestSupport.waitUntil(() -> "生成成功".equals(ShadowToast.getTextOfLatestToast()));
		// dialogTitle reads the confirm dialog's title only while that dialog is still showing.
		assertEquals("生成代金券成功", dialogTitle());

		// the new voucher is offered for giving
		CouponActivity give = open(home, R.id.tv_main_activity_give_new_vouchers, CouponActivity.class);
		ListView list = give.findViewById(R.id.activity_coupon_list_view);
		// Two vouchers are offered for giving before this one, so 3 means the new one is offered
		// too, in the first row.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("保养大礼包", ((CouponInfo) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void generateChecksEachEmptyFieldInOrder() {
		GenerateVouchersActivity gen = openGenerate(TestSupport.openHome());
		// Each step fills the field the previous toast asked for and submits again, so each toast
		// names the first field still empty in form order; the first step fills nothing. Ids are
		// kept as strings in the array and parsed back.
		String[][] steps = {
				{ "请输入优惠券名称", null }, { "请输入优惠券类型", "" + R.id.activity_generate_vouchers_title },
				{ "请输入优惠券数量", "" + R.id.activity_generate_vouchers_choose_type },
				{ "请输入优惠券面额", "" + R.id.activity_generate_vouchers_generate_munber },
				{ "请输入优惠券最低消费金额", "" + R.id.activity_generate_vouchers_money },
				{ "请输入优惠券开始时间", "" + R.id.activity_generate_vouchers_limit_money },
				{ "请输入优惠券结束时间", "" + R.id.activity_generate_vouchers_start_time } };
		for (String[] step : steps) {
			if (step[1] != null) {
				int id = Integer.parseInt(step[1]);
				((TextView) gen.findViewById(id)).setText(id == R.id.activity_generate_vouchers_choose_type ? "洗车券"
						: id == R.id.activity_generate_vouchers_start_time ? day(1) : "10");
			}
			gen.findViewById(R.id.activity_generate_vouchers_next).performClick();
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void generateDateRules() {
		GenerateVouchersActivity gen = openGenerate(TestSupport.openHome());
		// The type is written straight into its text view, skipping the picker.
		fill(gen, "洗车周", "10", "5", "20");
		((TextView) gen.findViewById(R.id.activity_generate_vouchers_choose_type)).setText("洗车券");

		// A start later than the end is refused.
		submitDates(gen, day(3), day(2));
		assertEquals("开始时间晚于结束时间，请重新输入时间", ShadowToast.getTextOfLatestToast());
		// Yesterday as the start is refused as lying in the past.
		submitDates(gen, day(-1), day(2));
		assertEquals("开始时间早于北京当前时间，请重新输入时间", ShadowToast.getTextOfLatestToast());
		// the wheels offer day 30 in every month; February has none
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		// Next year's February 30th is late enough to pass the past-date rule, so only the missing
		// date is reported.
		submitDates(gen, year + "-02-30", year + "-03-05");
		assertEquals("所选日期不存在，请重新输入时间", ShadowToast.getTextOfLatestToast());
		idle();
		// idle lets any request finish; still five coupons shows that none of the three refused
		// submits reached the server.
		assertEquals(5, coupons().size());

		// one day, today, is a valid period
		submitDates(gen, day(0), day(0));
		TestSupport.waitUntil(() -> "生成成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, coupons().size());
		// The stored end date has the same yyyy-MM-dd form as day().
		assertEquals(day(0), coupons().get(0).getAsJsonObject().get("EndDate").getAsString());
	}

	@Test
	public void aTypeListThatDoesNotComeSaysSoAndATapAsksForItAgain() {
		MainActivity home = TestSupport.openHome();
		// The next GetCouponCategory, the type list the generate screen asks for on opening, is
		// answered 404.
		TestSupport.once("ShopCenter_Home/GetCouponCategory", r -> null);
		GenerateVouchersActivity gen = open(home, R.id.tv_main_activity_create_new_vouchers, GenerateVouchersActivity.class);
		TestSupport.waitUntil(() -> "请求的资源不存在".equals(ShadowToast.getTextOfLatestToast()));
		TextView type = gen.findViewById(R.id.activity_generate_vouchers_choose_type);
		// The first tap after the failure asks for the list again and idle handles the reply; the
		// second tap then finds the types and opens the picker.
		type.performClick();
		idle();
		type.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeAddressDialog);
	}

	@Test
	public void generateMapsEachTypeLabelToItsCategory() {
		GenerateVouchersActivity gen = openGenerate(TestSupport.openHome());
		// The minimum spend is 0, and the same fields are reused for every label.
		fill(gen, "分类券", "5", "10", "0");
		String[] labels = { "洗车券", "通用券", "保养券", "美容券", "装潢券" };
		for (int i = 0; i < labels.length; i++) {
			((TextView) gen.findViewById(R.id.activity_generate_vouchers_choose_type)).setText(labels[i]);
			// Clearing the toasts keeps waitUntil from matching the previous round's success
			// toast.
			ShadowToast.reset();
			submitDates(gen, day(1), day(30));
			TestSupport.waitUntil(() -> "生成成功".equals(ShadowToast.getTextOfLatestToast()));
			// Five at the start plus one for each label so far, e.g. 8 after the third.
			assertEquals(6 + i, coupons().size());
			assertEquals(labels[i], coupons().get(0).getAsJsonObject().get("CouponCategory").getAsString());
		}
		// a label outside the five goes out as an empty category, which the server refuses
		((TextView) gen.findViewById(R.id.activity_generate_vouchers_choose_type)).setText("其他券");
		submitDates(gen, day(1), day(30));
		TestSupport.waitUntil(() -> "优惠券类型不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("生成代金券失败", dialogTitle());
		// Ten is the five at the start plus the five from the loop; the refused label adds none.
		assertEquals(10, coupons().size());
	}

	// ---- give ----

	@Test
	public void giveOneVoucherToPickedMembers() {
		CouponActivity give = open(TestSupport.openHome(), R.id.tv_main_activity_give_new_vouchers, CouponActivity.class);
		ListView list = give.findViewById(R.id.activity_coupon_list_view);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		// Row 0 holds rule 1005, the coupon checked below.
		row(list, 0).findViewById(R.id.item_coupon_layout_parent).performClick();
		give.findViewById(R.id.activity_coupon_submit).performClick();
		GrantVouchersActivity grant = TestSupport.next(give, GrantVouchersActivity.class);

		ListView members = ((PullToRefreshListView) grant.findViewById(R.id.ptrlv_grant_vouchers_list)).getRefreshableView();
		// The member list shows its first page of 10 while the count label gives the total of 12.
		TestSupport.waitUntil(() -> members.getAdapter().getCount() == 10);
		assertEquals("（12）", text(grant, R.id.activity_grant_vouchers_menbers_number));
		// Ticks the members in rows 0 and 2.
		row(members, 0).findViewById(R.id.activity_grant_vouchers_alone).performClick();
		row(members, 2).findViewById(R.id.activity_grant_vouchers_alone).performClick();
		grant.findViewById(R.id.activity_grant_vouchers_submit).performClick();
		TestSupport.waitUntil(() -> "发放成功".equals(dialogTitle()));

		JsonObject c = coupon("1005");
		// Two grants leave 14 given out and 86 not, which still add up to the circulation of 100.
		assertEquals("14", c.get("AlreadyGetCount").getAsString());
		assertEquals("86", c.get("WithoutGetCount").getAsString());
		Set<String> to = new HashSet<String>();
		// couponGrants holds one entry per member a voucher was given to.
		for (JsonElement g : ShopServer.start().data().getAsJsonArray("couponGrants")) {
			to.add(g.getAsJsonObject().get("UserId").getAsString());
		}
		// Members 2001 and 2003 are the two ticked rows.
		assertEquals(Set.of("2001", "2003"), to);
	}

	@Test
	public void couponListKeepsAtMostOnePick() {
		CouponActivity give = open(TestSupport.openHome(), R.id.tv_main_activity_give_new_vouchers, CouponActivity.class);
		ListView list = give.findViewById(R.id.activity_coupon_list_view);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		give.findViewById(R.id.activity_coupon_submit).performClick();
		assertEquals("请选择需要发放的代金券", ShadowToast.getTextOfLatestToast());
		// A refused submit starts no screen.
		assertTrue(shadowOf(give).peekNextStartedActivity() == null);

		tapCoupon(list, 0);
		tapCoupon(list, 1);
		// A tap on row 1 moves the pick there from row 0, so one row stays picked.
		assertFalse(item(list, 0).isSellected());
		assertTrue(item(list, 1).isSellected());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_coupon_alreandy_choose).getVisibility());
		// The chosen marker is INVISIBLE rather than GONE, so the row keeps its size.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.item_coupon_alreandy_choose).getVisibility());
		// Tapping the picked row again unpicks it, leaving none.
		tapCoupon(list, 1);
		assertFalse(item(list, 1).isSellected());
		give.findViewById(R.id.activity_coupon_submit).performClick();
		assertEquals("请选择需要发放的代金券", ShadowToast.getTextOfLatestToast());

		tapCoupon(list, 1);
		give.findViewById(R.id.activity_coupon_submit).performClick();
		GrantVouchersActivity grant = TestSupport.next(give, GrantVouchersActivity.class);
		ListView members = ((PullToRefreshListView) grant.findViewById(R.id.ptrlv_grant_vouchers_list)).getRefreshableView();
		TestSupport.waitUntil(() -> members.getAdapter().getCount() == 10);
		@SuppressWarnings("unchecked")
		List<CouponInfo> picked = (List<CouponInfo>) grant.getIntent().getSerializableExtra("couponInfo");
		assertEquals(1, picked.size());
		assertEquals("1004", picked.get(0).getRuleId());
	}

	@Test
	public void giveToAllReachesEveryMember() {
		CouponActivity give = open(TestSupport.openHome(), R.id.tv_main_activity_give_new_vouchers, CouponActivity.class);
		ListView list = give.findViewById(R.id.activity_coupon_list_view);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		tapCoupon(list, 1);
		give.findViewById(R.id.activity_coupon_submit).performClick();
		GrantVouchersActivity grant = TestSupport.next(give, GrantVouchersActivity.class);
		ListView members = ((PullToRefreshListView) grant.findViewById(R.id.ptrlv_grant_vouchers_list)).getRefreshableView();
		TestSupport.waitUntil(() -> members.getAdapter().getCount() == 10);

		grant.findViewById(R.id.activity_grant_vouchers_submit).performClick();
		// Submitting with no member ticked is refused with a toast.
		assertEquals("请选择需要发放的会员", ShadowToast.getTextOfLatestToast());
		grant.findViewById(R.id.activity_grant_vouchers_all).performClick();
		grant.findViewById(R.id.activity_grant_vouchers_submit).performClick();
		TestSupport.waitUntil(() -> "发放成功".equals(dialogTitle()));
		// all twelve, also the two on the page not loaded yet
		assertEquals("15", coupon("1004").get("AlreadyGetCount").getAsString());
		// Twelve grants, as many as the count label's total, not the ten rows loaded.
		assertEquals(12, ShopServer.start().data().getAsJsonArray("couponGrants").size());
	}

	// ---- lists and details ----

	@Test
	public void voucherTabsListByStateAndRowOpensDetails() {
		VouchersActivity vouchers = open(TestSupport.openHome(), R.id.tv_main_activity_vouchers_all, VouchersActivity.class);
		// the pages hold all 5, usable 2, used up or expired 3 (the pager keeps the shown page and its neighbours)
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(5, 2)));
		// The third tab holds its own list of 3 and keeps the usable tab's 2 as its neighbour.
		vouchers.findViewById(R.id.tab_fragment_order_rb_3).performClick();
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(2, 3)));
		vouchers.findViewById(R.id.tab_fragment_order_rb_1).performClick();
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(5, 2)));

		// page finds the all-vouchers list by its row count of 5.
		ListView all = page(vouchers, 5).getRefreshableView();
		assertEquals(0, ((ViewPager) vouchers.findViewById(R.id.vp_fragment_order)).getCurrentItem());
		row(all, 0).findViewById(R.id.item_coupon_layout_parent).performClick();
		VouchersDetailsActivity details = TestSupport.next(vouchers, VouchersDetailsActivity.class);
		// The details are filled by a request, so the title is polled.
		TestSupport.waitUntil(() -> "春季洗车优惠".equals(text(details, R.id.activity_vouchers_details_titel_id)));
		assertEquals("20元", text(details, R.id.activity_vouchers_details_face_value_id));
		assertEquals("100元", text(details, R.id.activity_vouchers_details_limit_amount_id));
		assertEquals("100张", text(details, R.id.activity_vouchers_details_circulation_id));
		assertEquals("洗车券", text(details, R.id.activity_vouchers_details_type_id));
		assertEquals("12张", text(details, R.id.activity_vouchers_details_already_sum_id));
		assertEquals("88张", text(details, R.id.activity_vouchers_details_not_sum_id));
		assertEquals("5张", text(details, R.id.activity_vouchers_details_use_sum_id));
		assertEquals("2024-03-01", text(details, R.id.activity_vouchers_details_start_tome_id));
		assertEquals("2035-12-31", text(details, R.id.activity_vouchers_details_over_time_id));
		assertEquals("否", text(details, R.id.activity_vouchers_details_isuse_id));
		// the rows scroll: the last one can be brought fully into the window
		View isUse = details.findViewById(R.id.activity_vouchers_details_isuse_id);
		// Asks the parents to scroll until the last row's whole rectangle is in view.
		isUse.requestRectangleOnScreen(new Rect(0, 0, isUse.getWidth(), isUse.getHeight()), true);
		idle();
		Rect shown = new Rect();
		// A visible rectangle as tall as the view means it is shown fully, not clipped.
		assertTrue(isUse.getGlobalVisibleRect(shown) && shown.height() == isUse.getHeight());
	}

	@Test
	public void aRebuiltAllTabStartsAtPageOneAndRecycledRowsTakeTheirVouchersColours() {
		MainActivity home = TestSupport.openHome();
		// Eight copies of 1001 with rule ids 2000 to 2007 make 13 vouchers; the usable count stays
		// 2, so 1001 counts as used up or expired.
		copies("1001", 8, 2000);
		VouchersActivity vouchers = open(home, R.id.tv_main_activity_vouchers_all, VouchersActivity.class);
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(10, 2)));
		PullToRefreshListView pull = page(vouchers, 10);
		ListView all = pull.getRefreshableView();
		// Row 9 is the last of page one; the upward drag from y 300 to 20 pulls the footer like
		// TestSupport.pullUp and loads the last 3 rows.
		all.setSelection(9);
		idle();
		assertTrue(TestSupport.drag(pull, 300, 20) > 0);
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(13, 2)));

		// a used voucher's row, recycled for a usable one, is drawn in the usable colours
		View used = all.getAdapter().getView(2, null, all);
		assertFalse(item(all, 2).isIsAvailable());
		assertEquals(vouchers.getResources().getColor(R.color.gary), ((TextView) used.findViewById(R.id.item_coupon_money)).getCurrentTextColor());
		assertTrue(item(all, 0).isIsAvailable());
		// The used row is passed as the row to recycle for usable position 0; both text views must
		// come out orange, so the adapter has to set the colours on every row it is handed.
		View usable = all.getAdapter().getView(0, used, all);
		assertEquals(vouchers.getResources().getColor(R.color.orange), ((TextView) usable.findViewById(R.id.item_coupon_money)).getCurrentTextColor());
		assertEquals(vouchers.getResources().getColor(R.color.orange), ((TextView) usable.findViewById(R.id.tt_tt_tt)).getCurrentTextColor());

		// the third tab drops the all tab's view; back on it, the rebuilt list shows page 1
		vouchers.findViewById(R.id.tab_fragment_order_rb_3).performClick();
		// The third tab shows its first page of 10 of 11 used up or expired, beside the usable
		// tab's 2; the all tab is no longer held.
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(2, 10)));
		vouchers.findViewById(R.id.tab_fragment_order_rb_1).performClick();
		// Back on the all tab the rebuilt list shows 10 again, not the 13 it had reached.
		TestSupport.waitUntil(() -> pageCounts(vouchers).equals(Set.of(10, 2)));
	}

	@Test
	public void voucherTabsTakeANextPageWithoutRowsAndAskAgainForOneThatFailed() {
		MainActivity home = TestSupport.openHome();
		// ten more used up and ten more usable: 25 in all (two pages: 20), 12 usable, 13 used up or expired
		copies("1001", 10, 3000);
		copies("1004", 10, 4000);
		VouchersActivity vouchers = open(home, R.id.tv_main_activity_vouchers_all, VouchersActivity.class);
		int[] tabs = { R.id.tab_fragment_order_rb_1, R.id.tab_fragment_order_rb_2, R.id.tab_fragment_order_rb_3 };
		// Rows expected after two pages on each tab, taken from the counts in the comment above.
		int[] twoPages = { 20, 12, 13 };
		for (int i = 0; i < tabs.length; i++) {
			vouchers.findViewById(tabs[i]).performClick();
			// GuideAdapter.getItem(i) is the fragment behind tab i; its view exists only after the
			// pager has created it, hence the wait.
			Fragment tab = ((GuideAdapter) ((ViewPager) vouchers.findViewById(R.id.vp_fragment_order)).getAdapter()).getItem(i);
			TestSupport.waitUntil(() -> tab.getView() != null);
			// nextPages checks a next page with no rows, then a failed next page that the next
			// pull-up asks for again.
			TestSupport.nextPages(tab.getView().findViewById(R.id.ptrlv_fragment_order_child_list), "ShopCenter_Home/ShopCouponList", twoPages[i]);
		}
	}

	// ---- members ----

	@Test
	public void myMembersShowsFirstPageAndCount() {
		MyMenberActivity members = open(TestSupport.openHome(), R.id.tv_main_activity_check_my_menber, MyMenberActivity.class);
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.ptrlv_activity_my_menber_list)).getRefreshableView();
		// The first page of 10 of the 12 members.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10);
		assertEquals("（12）", text(members, R.id.ed_activity_my_menber_number));
		// idle lets the list lay out so row 0 has a child view.
		idle();
		assertEquals("13912345600", ((TextView) row(list, 0).findViewById(R.id.item_activity_my_menber_phone)).getText().toString());
		// The bar with this id stays GONE on the plain member list.
		assertEquals(View.GONE, members.findViewById(R.id.selsect_my_menber_ll_gone).getVisibility());
	}

	@Test
	public void memberListsTakeANextPageWithoutRowsAndAskAgainForOneThatFailed() {
		MainActivity home = TestSupport.openHome();
		MyMenberActivity members = open(home, R.id.tv_main_activity_check_my_menber, MyMenberActivity.class);
		// Only 12 members exist, so the second page adds 2 rows.
		TestSupport.nextPages(members.findViewById(R.id.ptrlv_activity_my_menber_list), "ShopCenter_Home/GetMyUser", 12);

		CouponActivity give = open(home, R.id.tv_main_activity_give_new_vouchers, CouponActivity.class);
		ListView list = give.findViewById(R.id.activity_coupon_list_view);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		tapCoupon(list, 0);
		give.findViewById(R.id.activity_coupon_submit).performClick();
		GrantVouchersActivity grant = TestSupport.next(give, GrantVouchersActivity.class);
		// The grant screen pages its members through the same GetMyUser path.
		TestSupport.nextPages(grant.findViewById(R.id.ptrlv_grant_vouchers_list), "ShopCenter_Home/GetMyUser", 12);
	}

	// ---- helpers ----

	private static <T extends Activity> T open(MainActivity home, int tile, Class<T> cls) {
		home.findViewById(tile).performClick();
		// next fails unless the tile started exactly cls.
		return TestSupport.next(home, cls);
	}

	/** The generate screen, once its type list is in (the type picker opens; cancelled again). */
	private static GenerateVouchersActivity openGenerate(MainActivity home) {
		GenerateVouchersActivity gen = open(home, R.id.tv_main_activity_create_new_vouchers, GenerateVouchersActivity.class);
		// The click sits inside the condition, so each poll taps again until a ChangeAddressDialog
		// is the latest dialog, which happens once the type list is in.
		TestSupport.waitUntil(() -> {
			gen.findViewById(R.id.activity_generate_vouchers_choose_type).performClick();
			return ShadowDialog.getLatestDialog() instanceof ChangeAddressDialog;
		});
		// Cancels the picker so the test starts with the form unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return gen;
	}

	private static void fill(Activity a, String name, String count, String money, String limit) {
		((EditText) a.findViewById(R.id.activity_generate_vouchers_title)).setText(name);
		((EditText) a.findViewById(R.id.activity_generate_vouchers_generate_munber)).setText(count);
		((EditText) a.findViewById(R.id.activity_generate_vouchers_money)).setText(money);
		((EditText) a.findViewById(R.id.activity_generate_vouchers_limit_money)).setText(limit);
	}

	private static void submitDates(Activity a, String start, String end) {
		((TextView) a.findViewById(R.id.activity_generate_vouchers_start_time)).setText(start);
		((TextView) a.findViewById(R.id.activity_generate_vouchers_end_time)).setText(end);
		a.findViewById(R.id.activity_generate_vouchers_next).performClick();
	}

	/**
	 * A local calendar date offset by fromToday days; Calendar.add rolls over months and years,
	 * e.g. day(-1) on the 1st of a month gives the last day of the month before.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown, the latest was dismissed, or it has no such title view.
		TextView title = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialog_layout_confirm_title_auth);
		return title == null ? null : title.getText().toString();
	}

	/** Drags the wheel up by this many items, slowly (no fling), and lets it come to rest. */
	private static void drag(View wheel, float items) {
		// One item is taken as a fifth of the wheel's height, split into ten moves.
		float step = wheel.getHeight() / 5f * items / 10;
		assertTrue(step > 0);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// The moves are 500 ms apart, so the drag is slow enough that the wheel does not fling
			// on release.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y - step * i, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - step * 10, 0));
		// One second of looper time lets the wheel settle on the nearest item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View row(ListView list, int position) {
		// idle first, so the list has laid out the rows; the child index is the position less the
		// first visible one, and a row out of view gives null.
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static CouponInfo item(ListView list, int position) {
		return (CouponInfo) list.getAdapter().getItem(position);
	}

	private static void tapCoupon(ListView list, int position) {
		row(list, position).findViewById(R.id.item_coupon_layout_parent).performClick();
	}

	/** The shown pull list of the voucher pager that holds this many rows. */
	private static PullToRefreshListView page(VouchersActivity a, int rows) {
		ViewGroup pager = a.findViewById(R.id.vp_fragment_order);
		for (int i = 0; i < pager.getChildCount(); i++) {
			PullToRefreshListView page = pager.getChildAt(i).findViewById(R.id.ptrlv_fragment_order_child_list);
			// The first held page whose list has this many rows wins; null if none has.
			if (page.getRefreshableView().getAdapter().getCount() == rows) {
				return page;
			}
		}
		return null;
	}

	private static Set<Integer> pageCounts(VouchersActivity a) {
		ViewGroup pager = a.findViewById(R.id.vp_fragment_order);
		Set<Integer> counts = new HashSet<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only pages the pager currently holds as children are counted, so dropped tabs are
			// absent.
			View page = pager.getChildAt(i).findViewById(R.id.ptrlv_fragment_order_child_list);
			counts.add(((PullToRefreshListView) page).getRefreshableView().getAdapter().getCount());
		}
		return counts;
	}

	private static JsonArray coupons() {
		// The server's live array; adding to it changes what later replies list.
		return ShopServer.start().data().getAsJsonArray("coupons");
	}

	/** Adds count copies of the voucher, with rule ids from firstRuleId on. */
	private static void copies(String ruleId, int count, int firstRuleId) {
		for (int i = 0; i < count; i++) {
			// deepCopy keeps the new RuleId off the original coupon.
			JsonObject copy = coupon(ruleId).deepCopy();
			copy.addProperty("RuleId", String.valueOf(firstRuleId + i));
			coupons().add(copy);
		}
	}

	private static JsonObject coupon(String ruleId) {
		for (JsonElement e : coupons()) {
			// The first coupon with this RuleId; null is returned when none matches.
			if (e.getAsJsonObject().get("RuleId").getAsString().equals(ruleId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
