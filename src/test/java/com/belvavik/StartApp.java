package com.belvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvavik.activity.LoginActivity;
import com.belvavik.activity.MainActivity;
import com.belvavik.application.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): launches the manifest's MAIN/LAUNCHER activity under Robolectric
 * against the backend stand-in and prints what each screen it reaches shows. With -Duser= and
 * -Dpassword= it types them into the login screen and goes on to the home screen.
 * Not part of the test suite (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LoginActivity login = TestSupport.openLogin();
		print(login);
		String user = System.getProperty("user");
		String password = System.getProperty("password");
		if (user == null || password == null) {
			return;
		}
		MainActivity home = TestSupport.login(login, user, password);
		// The home screen fills itself from three requests on resume.
		TestSupport.waitUntil(() -> Constant.userInfo.getMoney() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		print(home);
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() == 0 && text instanceof EditText ? "(" + text.getHint() + ")"
					: text.getText().toString();
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
