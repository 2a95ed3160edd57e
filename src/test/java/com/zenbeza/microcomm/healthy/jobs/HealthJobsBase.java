package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import band.Band;

import com.google.gson.Gson;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.Stands;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.sdk.BindDeviceListener;
import com.zenbeza.sdk.ZenbezaSDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 12's jobs: a user signed up at the web service stand-in and stored as LoginActivity stores it, a bound band. */
@RunWith(RobolectricTestRunner.class)
public abstract class HealthJobsBase {

	public static final String MAC = "C4:7C:8D:6A:12:34", DEV = "C47C8D6A1234";
	protected MovnowApplication app;
	protected User user;
	protected Band band;

	@Before
	public void signUpAndStore() throws Exception {
		app = (MovnowApplication) RuntimeEnvironment.getApplication();
		// a fresh process has no service bind under way: one that an earlier test's last BLE task began after that
		// test's shutdown never completes on this application
		VLBleServiceManager.getInstance().unBindService();
		user = newUser();
	}

	/** a user registered on the web service stand-in (captcha, mailed code, register), stored as LoginActivity stores it */
	public static User newUser() throws Exception {
		Stands.server();
		String acc = "h" + System.nanoTime() + "@mail.example", psw = "pass123";
		String base = "http://web.healthapp.example/movnow/";
		http("http://webapi.sns.fitness-vendor.example/sns/captcha/ValidateCode.php?key=" + acc, null);
		http(base + "verify_code?access_token=0&code=" + Stands.logged("captcha for " + acc + ":") + "&user_id=" + acc
				+ "&action=register&lang=3", null);
		String r = http(base + "register?access_token=0&user_id=" + acc + "&password=" + StringUtil.getMD5Str(psw) + "&code="
				+ Stands.logged("mail to " + acc + ": verification code") + "&lang=3", null);
		Matcher m = Pattern.compile("\"user_id\"\\s*:\\s*\"?(\\w+)").matcher(r);
		m.find();
		User user = new User();
		user.setUser_id(m.group(1));
		user.setPsw(psw);
		user.setEmail(acc);
		user.setUserResponse(new UserResponse());
		SerializeUtils.serialization(User.FILENAME, user);
		return user;
	}

	protected DeviceBean bound(String name, String type) {
		return bound(app, name, type);
	}

	/** the band as AddDeviceActivity leaves it after a bind: Keeper's record and the default DeviceBean */
	public static DeviceBean bound(MovnowApplication app, String name, String type) {
		Keeper.setBindDeviceMacAddress(app, MAC);
		Keeper.setBindDeviceName(app, name);
		Keeper.setDeviceType(app, type);
		Keeper.setUserHasBindBand(app, true);
		DeviceBean bean = new DeviceBean(MAC, name, 1, true);
		bean.setDeviceType(type);
		bean.setLastTime(System.currentTimeMillis());
		bean.setUid(HwApiUtil.getsuid());
		BlueToothUtil.getInstance(app).addDevices(bean);
		// the app reloads its bands from the db (as MineInfoActivity does); wait for that answer
		AtomicBoolean back = new AtomicBoolean();
		DbUtil.Callback cb = l -> back.set(!l.isEmpty());
		DbUtil.getInstance(app).addCallback(cb);
		DbUtil.getInstance(app).ayncGetAllDevice(HwApiUtil.getsuid());
		until(back::get);
		DbUtil.getInstance(app).removeCallback(cb);
		return bean;
	}

	/** the band stand-in of the given type, bound as AddDeviceActivity binds it (the user taps the band when asked) */
	protected DeviceBean band(String type) {
		band = new Band("Band-" + type, MAC);
		band.type = type;
		return bind(app, band);
	}

	public static DeviceBean bind(MovnowApplication app, Band band) {
		band.attach(app);
		AtomicReference<String> r = new AtomicReference<>();
		ZenbezaSDK.getInstance().bindDevice(band.name, band.mac, new BindDeviceListener() {
			public void onFail(String s) { r.set("fail " + s); }
			public void onComplete() { r.set("complete"); }
			public void onClickToBind() { band.tap(); }
		});
		until(() -> r.get() != null);
		assertEquals("complete", r.get());
		return bound(app, band.name, Keeper.getDeviceType(app));
	}

	@After
	public void stopBand() {
		if (band != null) {
			ZenbezaSDK.getInstance().onDestory();
			band.stop();
		}
	}

	/** an upload as the phone sent it earlier (MainActivity's POST: form fields json and access_token) */
	protected void uploaded(String what, Object data) throws Exception {
		http("https://web.sns.fitband.example/fitband/" + what, "json=" + URLEncoder.encode(new Gson().toJson(data), "UTF-8")
				+ "&access_token=0");
	}

	protected static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		idle();
		return a.get();
	}

	protected Intent intent(Class<?> c) {
		return new Intent(app, c);
	}

	/** runs the main looper (and its clock) until the condition holds, at most 20 s */
	protected static void until(BooleanSupplier c) {
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	/** a finger on the view where it shows on the screen (a down and an up): the window's top view there gets the touch */
	protected static void touch(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // a list's item click waits out the pressed state
	}

	/** the visible texts of a view tree, in order */
	protected static List<String> texts(View v) {
		List<String> l = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return l;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) l.add(((TextView) v).getText().toString());
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) l.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
