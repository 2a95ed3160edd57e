package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import band.Band;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.activity.AddDeviceActivity;
import com.zenbeza.microcomm.healthy.main.activity.DeviceSettingActivity;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 11: a user signed up and logged in at the web service stand-in (stored as LoginActivity stores it, with the
 * token MainActivity fetches), the band stand-in in reach, and the user's steps through the band's screens.
 */
public abstract class BandJobsBase extends HealthJobsBase {

	/** this test's bands (the web service stand-in lives as long as the JVM and knows earlier tests' binds) */
	protected String MAC, MAC2;

	/** the user HealthJobsBase signed up logs in, with the token MainActivity fetches */
	@Before
	public void signedIn() throws Exception {
		String n = String.format("%06X", System.nanoTime() & 0xFFFFFF);
		MAC = "C4:7C:" + n.substring(0, 2) + ":" + n.substring(2, 4) + ":" + n.substring(4) + ":01";
		MAC2 = MAC.substring(0, 15) + "02";
		if (System.getenv("BANDLOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		String md5 = StringUtil.getMD5Str(user.getPsw());
		Matcher t = Pattern.compile("\"access_token\"\\s*:\\s*\"(\\w+)").matcher(http(
				"http://web.sns.fitness-vendor.example/movnow/login?access_token=0&user_id=" + user.getEmail() + "&password=" + md5, null));
		assertTrue(t.find());
		app.token = t.group(1);
		// the app's singletons outlive a test in this JVM; a fresh install holds no band
		BlueToothUtil bt = BlueToothUtil.getInstance(null);
		for (DeviceBean b : new java.util.ArrayList<>(bt.getDevices())) bt.deleteDevice(b);
	}

	@Override
	@After
	public void stopBand() {
		ZenbezaSDK.getInstance().onDestory();
		if (band != null) band.stop();
	}

	/** a band stand-in of this type in reach (Bluetooth on) */
	protected Band band(String type, String mac) {
		Band b = new Band("Band-" + type, mac);
		b.type = type;
		b.attach(app);
		return b;
	}

	/**
	 * Adds the band as the user does: AddDeviceActivity (as DeviceSettingActivity starts it) scans, the user picks the
	 * band in the list and taps the band when the screen asks; returns the screen when it finished. On first use the
	 * screen asks for the location and the user allows it.
	 */
	protected AddDeviceActivity addBand(Band b) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		AddDeviceActivity a = open(AddDeviceActivity.class, new Intent(app, AddDeviceActivity.class));
		if (shadowOf(a).getLastRequestedPermission() != null) {
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
			answer(a, 0);
		}
		int[] at = { -1 };
		until(() -> {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			ListView l = d == null || d == before ? null : (ListView) d.findViewById(R.id.lv);
			for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
				Object o = l.getAdapter().getItem(i);
				if (b.mac.equals(((com.zenbeza.bracelet.bean.BluetoothDeviceBean) o).getAddress())) at[0] = i;
			}
			return at[0] >= 0 && text(a, R.id.add_device_tv_message).equals(app.getString(R.string.search_device_complete));
		});
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		int i = at[0];
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		until(() -> a.isFinishing() || text(a, R.id.add_device_tv_message).equals(app.getString(R.string.device_confirm_prompt)));
		if (!a.isFinishing()) {
			b.tap();
			until(a::isFinishing);
		}
		assertTrue(text(a, R.id.add_device_tv_message), a.isFinishing());
		return a;
	}

	/**
	 * the user answers the permission dialog the screen asked for (0 Allow, -1 Deny): the platform's result of the
	 * request, with the screen paused under the dialog and resumed after it
	 */
	protected static void answer(Activity a, int result) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
		screens.get(a).pause();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(names, r.intent.getStringArrayExtra(names))
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result }));
		screens.get(a).resume();
		idle();
	}

	protected DeviceBean defaultDevice() {
		return BlueToothUtil.getInstance(null).getDefaultDevice();
	}

	/** the band bound through AddDeviceActivity, and the device hub as MainActivity opens it */
	protected DeviceSettingActivity hub() {
		band = band("W030P", MAC);
		addBand(band);
		return open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class));
	}

	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> screens = new java.util.WeakHashMap<>();

	/** HealthJobsBase's open, keeping the screen for resume() */
	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		org.robolectric.android.controller.ActivityController<T> s = Robolectric.buildActivity(c, i).setup();
		screens.put(s.get(), s);
		idle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what earlier screens started is behind us: the next started screen is this one's
		}
		return s.get();
	}

	/** the screen shows again after the one on top of it closed */
	protected static void resume(Activity a) {
		screens.get(a).pause().resume();
		idle();
	}

	/** the one screen this screen started, opened as the platform opens it */
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return open(c, next);
	}

	/** taps the view and follows to the one screen the tap started */
	protected static <T extends Activity> T tapTo(Activity from, int id, Class<T> c) {
		tap(from, id);
		return follow(from, c);
	}

	protected static void tap(View v) {
		assertTrue(v.performClick() || v instanceof android.widget.CompoundButton); // a switch toggles without a click listener
		idle();
	}

	protected static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** lets the app and the stand-ins run this long (for what must not happen) */
	protected static void pause(int ms) {
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() >= end);
	}
}
