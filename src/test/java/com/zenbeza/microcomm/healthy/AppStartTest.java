package com.zenbeza.microcomm.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.main.activity.GuidePageActivity;
import com.zenbeza.microcomm.healthy.main.activity.LoginActivity;
import com.zenbeza.microcomm.healthy.main.activity.MainActivity;
import com.zenbeza.microcomm.healthy.main.activity.SplashActivity;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The start as the platform makes it lands on the right screen, once, for each stored state. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startLandsOnTheScreenForTheStoredState() throws Exception {
		Stands.server();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(GuidePageActivity.class.getName(), startFromSplash());
		PreferenceUtils.setPrefBoolean(app, "isfirst", false);
		assertEquals(LoginActivity.class.getName(), startFromSplash());
		User user = new User();
		user.setUser_id("10001");
		SerializeUtils.serialization(User.FILENAME, user);
		assertEquals(MainActivity.class.getName(), startFromSplash());
	}

	/** the one screen that SplashActivity opens, once the server config has been answered */
	private static String startFromSplash() throws InterruptedException {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		shadowApp.clearNextStartedActivities();
		Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Intent next = shadowApp.getNextStartedActivity();
		assertNull("opened twice", shadowApp.getNextStartedActivity());
		return next.getComponent().getClassName();
	}
}
