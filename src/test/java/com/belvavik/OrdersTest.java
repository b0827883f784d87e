package com.belvavik;

import static com.belvavik.TestSupport.drag;
import static com.belvavik.TestSupport.idle;
import static com.belvavik.TestSupport.next;
import static com.belvavik.TestSupport.resume;
import static com.belvavik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvavik.activity.CheckOrderActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.activity.NewsActivity;
import com.belvavik.activity.NoticeCenterActivity;
import com.belvavik.activity.OrderActivity;
import com.belvavik.activity.OrderDetailsActivity;
import com.belvavik.adapter.OrderAdapter;
import com.belvavik.application.R;
import com.belvavik.modle.NoticeInfo;
import com.belvavik.modle.OrderInfo;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Reply;
import shopserver.ShopServer;

/** Notices, order lists, order details, verifying a code. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	// ---- user paths ----

	@Test
	public void noticesOpenTheirScreensAndReadingTheLastUnreadOneClearsTheHomeMarker() {
		MainActivity main = TestSupport.openHome();
		View marker = main.findViewById(R.id.item_notice_center_pictuer_corner);
		waitUntil(() -> marker.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.iv_activity_news_main).performClick();
		NoticeCenterActivity center = next(main, NoticeCenterActivity.class);
		ListView list = ((PullToRefreshListView) center.findViewById(R.id.ptrlv_notice_center_list)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 5);
		View first = row(list, 0);
		assertEquals("系统维护通知", text(first, R.id.item_notice_center_tv_title));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_notice_center_tv_pictuer_right_corner).getVisibility());

		// a notice: NewsActivity shows it and marks it read; one unread notice is left
		first.performClick();
		NewsActivity news = next(center, NewsActivity.class);
		assertEquals("系统维护通知", ((TextView) news.findViewById(R.id.iv_activity_news_detial_title)).getText().toString());
		waitUntil(() -> !news.getlDialog().isShowing());
		resume(main);
		idle();
		assertEquals(View.VISIBLE, marker.getVisibility());
		resume(center);
		waitUntil(() -> "1".equals(((NoticeInfo) list.getAdapter().getItem(0)).getStatue()));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_notice_center_tv_pictuer_right_corner).getVisibility());

		// an order message opens the order it names
		View message = row(list, 1);
		assertEquals("您有新订单 请点击查看", text(message, R.id.item_notice_center_tv_context));
		message.performClick();
		OrderDetailsActivity details = next(center, OrderDetailsActivity.class);
		waitUntil(() -> "201603281013".equals(text(details.getWindow().getDecorView(), R.id.activity_order_detial_order)));

		// the last unread notice read: the home marker goes
		row(list, 2).performClick();
		NewsActivity last = next(center, NewsActivity.class);
		waitUntil(() -> !last.getlDialog().isShowing());
		resume(main);
		waitUntil(() -> marker.getVisibility() == View.GONE);
	}

	@Test
	public void eachOrderTileListsItsOrdersAndARowOpensItsDetails() {
		MainActivity main = TestSupport.openHome();
		int[][] tiles = { { R.id.tv_main_activity_order_all, 10 }, { R.id.tv_main_activity_order_waitting_pay, 3 },
				{ R.id.tv_main_activity_order_pay_success, 4 }, { R.id.tv_main_activity_order_complete, 5 } };
		String[] titles = { "全部订单", "待付款", "已付款", "已完成" };
		String[] states = { null, "0", "1", "3|4" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i][0]).performClick();
			OrderActivity orders = next(main, OrderActivity.class);
			OrderAdapter adapter = adapter(orders);
			int count = tiles[i][1];
			waitUntil(() -> adapter.getCount() == count);
			assertEquals(titles[i], ((TextView) orders.findViewById(R.id.iv_activity_order_back_title)).getText().toString());
			for (OrderInfo o : adapter.getData()) {
				assertTrue(states[i] == null || o.getOrderState().matches(states[i]));
			}
		}
		OrderActivity all = openOrders(main, R.id.tv_main_activity_order_all);
		View row = row(adapter(all), 0);
		assertEquals("201603281013", text(row, R.id.item_activity_order_number));
		assertEquals("待销费", text(row, R.id.item_activity_order_service_type));
		assertEquals("333.00", text(row, R.id.item_activity_order_total_price));
		assertEquals(3, ((ListView) row.findViewById(R.id.listview_listview_hhahaha)).getAdapter().getCount());
		row.findViewById(R.id.item_activity_order_line_out).performClick();
		OrderDetailsActivity details = next(all, OrderDetailsActivity.class);
		waitUntil(() -> "201603281013".equals(text(details.getWindow().getDecorView(), R.id.activity_order_detial_order)));
	}

	@Test
	public void orderDetailsShowTheOrderItsGoodsAndTotal() {
		MainActivity main = TestSupport.openHome();
		OrderActivity done = openOrders(main, R.id.tv_main_activity_order_complete);
		row(adapter(done), 0).findViewById(R.id.item_activity_order_line_out).performClick();
		OrderDetailsActivity details = next(done, OrderDetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		waitUntil(() -> "201603241011".equals(text(screen, R.id.activity_order_detial_order)));
		assertEquals("订单已消费", text(screen, R.id.activity_order_detial_staue));
		assertEquals("13910000003", text(screen, R.id.activity_order_detial_phone));
		assertEquals("本田 雅阁", text(screen, R.id.activity_order_detial_car_type));
		assertEquals("洗车", text(screen, R.id.activity_order_detial_order_service_type));
		assertEquals("总金额：¥ 30.00", text(screen, R.id.activity_order_detial_order_total_money));
		ListAdapter goods = ((ListView) details.findViewById(R.id.ptrlv_activity_order_detial_list)).getAdapter();
		assertEquals(1 + 2, goods.getCount());
	}

	@Test
	public void aCodeShowsItsOrderAndSubmitConfirmsIt() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_main_activity_order_check).performClick();
		CheckOrderActivity check = next(main, CheckOrderActivity.class);
		lookUp(check, "834921");
		View submit = check.findViewById(R.id.iv_activity_check_order_goods_submit_order);
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertEquals("订单号：201603281013", text(check, R.id.iv_activity_check_order_munber));
		assertEquals("333.00元", text(check, R.id.iv_activity_check_order_goods_price_total_price));
		assertEquals(3, ((ListView) check.findViewById(R.id.iv_activity_check_order_listview)).getAdapter().getCount());

		submit.performClick();
		dialog("核销成功").findViewById(R.id.tv_dialog_layout_confirm_auth).performClick();
		assertEquals(View.GONE, submit.getVisibility());
		assertEquals(View.VISIBLE, check.findViewById(R.id.wait_for_check_order_no_data).getVisibility());
		assertEquals("", text(check, R.id.iv_activity_check_order_edit));

		// the code is used up
		lookUp(check, "834921");
		assertEquals(View.GONE, submit.getVisibility());
		assertEquals(View.VISIBLE, check.findViewById(R.id.wait_for_check_order_no_data).getVisibility());
	}

	// ---- rules ----

	@Test
	public void pullUpAppendsTheNextPageUntilAShortPageAndPullDownReloadsPageOne() {
		MainActivity main = TestSupport.openHome();
		OrderActivity all = openOrders(main, R.id.tv_main_activity_order_all);
		OrderAdapter adapter = adapter(all);
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.ptrlv_activity_order_list);
		ListView list = pull.getRefreshableView();
		idle();
		assertTrue(list.getChildCount() > 0 && list.getLastVisiblePosition() < 9);

		// at the top, dragging up does not pull the footer: the list scrolls instead
		assertEquals(0, drag(pull, 300, 50));
		assertTrue(list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0);

		// at the bottom, dragging up appends page 2 (3 orders), a short page: pull-up is off
		list.setSelection(9);
		idle();
		OrderInfo firstOfPage1 = adapter.getData().get(0);
		assertTrue(drag(pull, 300, 20) > 0);
		waitUntil(() -> adapter.getCount() == 13);
		assertTrue(firstOfPage1 == adapter.getData().get(0));
		assertEquals("201603041001", adapter.getData().get(12).getOrderNo());
		assertEquals(0, pull.getScrollY());
		idle();
		list.setSelection(12);
		idle();
		assertEquals(0, drag(pull, 300, 20));
		idle();
		assertEquals(13, adapter.getCount());

		// a short drag down is not enough; past the header, page 1 replaces the list
		list.setSelection(0);
		idle();
		assertTrue(drag(pull, 100, 130) < 0);
		idle();
		assertEquals(13, adapter.getCount());
		assertEquals(0, pull.getScrollY());
		drag(pull, 100, 450);
		waitUntil(() -> adapter.getCount() == 10);
		assertEquals(0, pull.getScrollY());
		assertEquals("201603281013", adapter.getData().get(0).getOrderNo());

		// a search after a pull-up starts again at page 1
		list.setSelection(9);
		idle();
		drag(pull, 300, 20);
		waitUntil(() -> adapter.getCount() == 13);
		search((EditText) all.findViewById(R.id.item_activity_order_ed), "201603221010");
		waitUntil(() -> adapter.getCount() == 1);
	}

	@Test
	public void noticesPullUpForTheNextPageAndPullDownOrAReturnReloadsPageOne() {
		MainActivity main = TestSupport.openHome();
		moreNotices();
		main.findViewById(R.id.iv_activity_news_main).performClick();
		NoticeCenterActivity center = next(main, NoticeCenterActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) center.findViewById(R.id.ptrlv_notice_center_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		idle();
		assertTrue(drag(pull, 300, 20) > 0);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertEquals(0, pull.getScrollY());
		list.setSelection(0);
		idle();
		drag(pull, 100, 450);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		assertEquals(0, pull.getScrollY());

		// back from a notice after a pull-up, page 1 again
		list.setSelection(9);
		idle();
		drag(pull, 300, 20);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		resume(center);
		waitUntil(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void orderAndNoticeListsTakeRepliesWithoutRowsAndAskAgainForAFailedNextPage() {
		MainActivity main = TestSupport.openHome();
		// the newest order has no goods
		ShopServer.start().list("orders").get(0).getAsJsonObject().remove("GoodsList");
		OrderActivity all = openOrders(main, R.id.tv_main_activity_order_all);
		PullToRefreshListView orders = all.findViewById(R.id.ptrlv_activity_order_list);
		TestSupport.nextPages(orders, "ShopCenter_Home/GetShopOrderList", 13);
		TestSupport.once("ShopCenter_Home/GetShopOrderList", r -> Reply.ok(null));
		TestSupport.pullDown(orders);
		assertEquals(13, TestSupport.rows(orders));
		// a row that showed an order's goods, reused for the order without goods, shows none
		View row = row(adapter(all), 1);
		assertTrue(((ListView) row.findViewById(R.id.listview_listview_hhahaha)).getAdapter().getCount() > 0);
		assertEquals("201603281013", adapter(all).getData().get(0).getOrderNo());
		adapter(all).getView(0, row, null);
		assertEquals(0, ((ListView) row.findViewById(R.id.listview_listview_hhahaha)).getAdapter().getCount());

		moreNotices();
		main.findViewById(R.id.iv_activity_news_main).performClick();
		NoticeCenterActivity center = next(main, NoticeCenterActivity.class);
		TestSupport.nextPages(center.findViewById(R.id.ptrlv_notice_center_list), "ShopCenter_Home/SendMsg", 13);
	}

	@Test
	public void searchByOrderNumberOrPhoneAndEmptyResultShowsTheEmptyLayout() {
		MainActivity main = TestSupport.openHome();
		OrderActivity all = openOrders(main, R.id.tv_main_activity_order_all);
		OrderAdapter adapter = adapter(all);
		EditText key = (EditText) all.findViewById(R.id.item_activity_order_ed);
		TextView mode = (TextView) all.findViewById(R.id.item_activity_order_ed_title);
		View empty = all.findViewById(R.id.selsect_roder_ll_gone);

		assertEquals("订单号", mode.getText().toString());
		search(key, "201603221010");
		waitUntil(() -> adapter.getCount() == 1);
		assertEquals("201603221010", adapter.getData().get(0).getOrderNo());
		// a phone number is no order number
		search(key, "13910000001");
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, adapter.getCount());

		// the popup switches to phone numbers
		mode.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.activity_order_detial_order_search_phone).performClick();
		assertFalse(popup.isShowing());
		assertEquals("手机号", mode.getText().toString());
		search(key, "13910000001");
		waitUntil(() -> adapter.getCount() == 3);
		assertEquals(View.GONE, empty.getVisibility());
		for (OrderInfo o : adapter.getData()) {
			assertTrue(o.getOrderNo().matches("20160328\\d+|20160318\\d+|20160308\\d+"));
		}
		// the popup marks the current mode
		mode.performClick();
		TextView phone = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.activity_order_detial_order_search_phone);
		assertEquals(all.getResources().getColor(R.color.orange), phone.getCurrentTextColor());
		assertEquals("请输入手机号", key.getHint().toString());

		// cancel empties the box and lists every order again
		all.findViewById(R.id.item_activity_order_cancle).performClick();
		assertEquals("", key.getText().toString());
		waitUntil(() -> adapter.getCount() == 10);
	}

	@Test
	public void unknownOrEmptyCodesAndConfirmingTwice() {
		MainActivity main = TestSupport.openHome();
		main.findViewById(R.id.tv_main_activity_order_check).performClick();
		CheckOrderActivity check = next(main, CheckOrderActivity.class);
		View submit = check.findViewById(R.id.iv_activity_check_order_goods_submit_order);
		View noData = check.findViewById(R.id.wait_for_check_order_no_data);

		check.findViewById(R.id.iv_activity_check_order_edit_cancle).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		lookUp(check, "000000");
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(View.GONE, submit.getVisibility());
		// a served order's code finds nothing either
		lookUp(check, "448210");
		assertEquals(View.VISIBLE, noData.getVisibility());

		// a second submit before the dialog is closed fails
		lookUp(check, "502713");
		assertEquals(View.GONE, noData.getVisibility());
		submit.performClick();
		dialog("核销成功");
		submit.performClick();
		dialog("核销失败");
	}

	// ---- helpers ----

	/** Eight more notices: 13 in all. */
	private static void moreNotices() {
		JsonArray notices = ShopServer.start().list("notices");
		for (int i = 0; i < 8; i++) {
			JsonObject notice = notices.get(0).getAsJsonObject().deepCopy();
			notice.addProperty("Id", String.valueOf(8000 + i));
			notices.add(notice);
		}
	}

	private static OrderActivity openOrders(MainActivity main, int tile) {
		main.findViewById(tile).performClick();
		OrderActivity orders = next(main, OrderActivity.class);
		waitUntil(() -> adapter(orders).getCount() > 0);
		return orders;
	}

	private static OrderAdapter adapter(OrderActivity orders) {
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.ptrlv_activity_order_list)).getRefreshableView();
		return (OrderAdapter) list.getAdapter();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static View row(OrderAdapter adapter, int position) {
		return adapter.getView(position, null, null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void lookUp(CheckOrderActivity check, String code) {
		((EditText) check.findViewById(R.id.iv_activity_check_order_edit)).setText(code);
		check.findViewById(R.id.iv_activity_check_order_edit_cancle).performClick();
		assertTrue(check.getlDialog().isShowing());
		waitUntil(() -> !check.getlDialog().isShowing());
	}

	private static void search(EditText key, String text) {
		key.setText(text);
		key.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static Dialog dialog(String title) {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.tv_dialog_layout_confirm_title_auth) != null
					&& title.equals(text(d.getWindow().getDecorView(), R.id.tv_dialog_layout_confirm_title_auth));
		});
		return ShadowDialog.getLatestDialog();
	}
}
