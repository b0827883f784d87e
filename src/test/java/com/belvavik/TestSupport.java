package com.belvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.belvavik.activity.LoginActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.application.BaseApplication;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.android.volley.RequestQueue;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.http.VolleySingleton;
import com.belvavik.modle.UserInfo;
import com.belvavik.pullrefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import shopserver.Reply;
import shopserver.ShopServer;

/**
 * Drives the app the way a user does: from the launcher, through the login screen, to the home
 * screen, against the backend stand-in.
 */
public final class TestSupport {

	public static final String USER = "shop01";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/**
	 * Runs the main looper at least once, as a device does right after a tap, and on until the condition holds and the screens
	 * have every reply to the requests they sent; fails after 15 s.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() || !answered()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not reached in 15 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether the app's request queue holds no request whose reply has not yet been handed to its screen. */
	private static boolean answered() {
		RequestQueue queue = queue();
		if (queue == null) {
			return true;
		}
		Set<?> unanswered = ReflectionHelpers.getField(queue, "mCurrentRequests");
		synchronized (unanswered) {
			return unanswered.isEmpty();
		}
	}

	/** The app's request queue, or null before the first request. */
	private static RequestQueue queue() {
		Object volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "mInstance");
		return volley == null ? null : ReflectionHelpers.getField(volley, "mRequestQueue");
	}

	/** Builds and sets up the activity that {@code from} started last, which must be a {@code cls}. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen is left and shown again (as when a screen on top of it closes). */
	public static void resume(Activity a) {
		Instrumentation instrumentation = ReflectionHelpers.getField(a, "mInstrumentation");
		instrumentation.callActivityOnPause(a);
		instrumentation.callActivityOnResume(a);
	}

	/** Runs what is due in the next 100 ms, the window's layout passes too, and waits for every reply. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitUntil(() -> true);
	}

	/** A finger drag on the view from y to toY (view coordinates) in ten moves; returns how far the view was pulled before the release. */
	public static int drag(View v, float y, float toY) {
		long down = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
		}
		int pulled = v.getScrollY();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, toY, 0));
		return pulled;
	}

	/**
	 * The stand-in answers the next request to path (after /api/) with what once gives, then serves the path
	 * as before; a handler that gives null answers 404, as when the request never reaches the backend.
	 */
	public static void once(String path, ShopServer.Handler once) {
		ShopServer server = ShopServer.start();
		ShopServer.Handler[] served = new ShopServer.Handler[1];
		served[0] = server.route(path, r -> {
			server.route(path, served[0]);
			return once.handle(r);
		});
	}

	/** Rows of a pull list's own adapter. */
	public static int rows(PullToRefreshListView pull) {
		ListAdapter a = pull.getRefreshableView().getAdapter();
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	/** At the last row, the footer is pulled up for the next page; waits for the reply. */
	public static void pullUp(PullToRefreshListView pull) {
		pull.getRefreshableView().setSelection(rows(pull) - 1);
		idle();
		assertTrue(drag(pull, 300, 20) > 0);
		idle();
	}

	/** At the first row, the header is pulled down past its height to reload page 1; waits for the reply. */
	public static void pullDown(PullToRefreshListView pull) {
		pull.getRefreshableView().setSelection(0);
		idle();
		drag(pull, 100, 450);
		idle();
	}

	/**
	 * On a paged list that shows a full page 1 of 10 rows: a next page whose reply has no rows changes nothing;
	 * after a pull-down, a next page that fails is asked for again by the next pull-up, which shows twoPages rows.
	 */
	public static void nextPages(PullToRefreshListView pull, String path, int twoPages) {
		waitUntil(() -> rows(pull) == 10);
		once(path, r -> Reply.ok(null));
		pullUp(pull);
		assertEquals(10, rows(pull));
		pullDown(pull);
		once(path, r -> null);
		pullUp(pull);
		assertEquals(10, rows(pull));
		pullUp(pull);
		assertEquals(twoPages, rows(pull));
	}

	/** Fresh app state and stand-in data, then the manifest's launcher activity, up to the login screen. */
	public static LoginActivity openLogin() {
		reset();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity splash;
		try {
			splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash, LoginActivity.class);
	}

	/** Types the name and password and taps login; returns the home screen it leads to. */
	public static MainActivity login(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.ed_login_account)).setText(user);
		((EditText) login.findViewById(R.id.ed_login_password)).setText(password);
		login.findViewById(R.id.login_in_ll_netx).performClick();
		waitUntil(() -> Constant.userInfo.getAccess_token() != null);
		// LoginActivity counts down five seconds before it opens the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return next(login, MainActivity.class);
	}

	/** Launcher, login with the seed account, home screen. */
	public static MainActivity openHome() {
		return login(openLogin(), USER, PASSWORD);
	}

	/** Static state a real process starts with, and the stand-in's seed data. */
	public static void reset() {
		ShopServer.start();
		ShopServer.reset();
		Constant.userInfo = new UserInfo();
		Constant.time = Constant.MAXTIME;
		Constant.remberinfo = false;
		try {
			setStatic(BaseApplication.class, "instance", RuntimeEnvironment.getApplication());
			// A process has one request queue; each test is a new process, so the last one's queue goes.
			RequestQueue running = queue();
			if (running != null) {
				running.cancelAll(request -> true);
				running.stop();
			}
			setStatic(VolleySingleton.class, "mInstance", null);
			setStatic(VolleyHttpClient.class, "mInstance", null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
