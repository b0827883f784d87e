package com.belvavik;

import static org.junit.Assert.assertTrue;

import com.belvavik.activity.LoginActivity;
import com.belvavik.modle.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherFetchesTheNewestVersionAndOpensLogin() {
		LoginActivity login = TestSupport.openLogin();
		UpdateInfo updateInfo = (UpdateInfo) login.getIntent().getSerializableExtra("updateInfo");
		assertTrue(updateInfo.getVersion() > 1);
		assertTrue(updateInfo.getDownloadUrl().startsWith("https://api.shop-backend.example/"));
	}
}
