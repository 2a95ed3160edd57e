/*
 * Drives MainActivity with a band bound through the base class's bind and checks the home screen
 * end to end. The first test loads two days of records into the band and syncs while the network
 * reports nothing active, so uploads are only flagged in preferences. It then restores the network
 * and forces a pause and resume to send them, and queries the server for what arrived. Next it
 * pushes live steps and battery, and ends with a pull-to-refresh drag that carries newer records
 * to the server. The second test clicks share and inspects the chooser intent and the saved
 * screenshot.
 */
package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.Stands;
import com.zenbeza.microcomm.healthy.main.activity.MainActivity;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeJobsTest extends HealthJobsBase {

	@Test
	public void job25_syncFillsThePanelsQueuesOfflineUploadsOnResumeAndShowsLiveStepsAndBattery() throws Exception {
		// The log size before the test, so loggedSince only searches requests made from here on.
		long from = Files.size(Stands.server().logFile);
		band("W179K");
		// Today's entries are raised by v = 10, so the asserted panel values can only come from
		// today: 3010, 80 and 98 are 3000, 70 and 88 plus 10.
		for (String d : new String[] { RecordJobsTest.YESTERDAY, RecordJobsTest.TODAY }) {
			int day = Integer.parseInt(d), v = d.equals(RecordJobsTest.TODAY) ? 10 : 0;
			band.add(0x03, day, 16, 3000 + v);
			band.add(0x07, day, 1380, 200 + v, 2);
			band.add(0x20, day, 600, 70 + v);
			band.add(0x1B, day, 600, 88 + v);
			band.add(0x1C, day, 600, 360 + v);
			band.add(0x1D, day, 600, 110 + v, 70 + v);
			band.add(0x21, day, 500, 120, 30);
			// Also a sport session per day, because the wait below needs the SportModeBeans cache
			// that the sync writes.
			band.sportSessions.put(day, new int[] { 480, 490, 1 });
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network info can be put back later.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the sync still fills the panels but leaves its uploads queued.
		shadowOf(cm).setActiveNetworkInfo(null); // the server is out of reach

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
		Activity a = c.get();
		// Polls on two conditions: the sport-mode cache exists and the blood pressure panel has
		// its high/low text.
		until(() -> StorageUtil.readSerialObject(app, MAC + "SportModeBeans") != null && text(a, R.id.bloodpressure_tv_data).contains("/"));
		assertEquals("3010", text(a, R.id.main_sport_tv_stepNum));
		assertEquals("80", text(a, R.id.rate_tv_data));
		assertEquals("98", text(a, R.id.bloodoxygen_tv_data));
		assertEquals("37.0", text(a, R.id.tem_tv_data));
		assertEquals("120/80", text(a, R.id.bloodpressure_tv_data));
		assertTrue(text(a, R.id.rate_tv_time).startsWith(RecordJobsTest.dashed(RecordJobsTest.TODAY))); // the sync's time
		a.findViewById(R.id.main_tab_tv_hearlth).performClick(); // the health tab shows the night
		idle();
		// 3 h 30 min is 210 minutes, the total later found in the server's sleep data.
		assertEquals(app.getString(R.string.sleep_time, 3, 30), text(a, R.id.cleep_tv_totleSleep));
		a.findViewById(R.id.main_tab_tv_sport).performClick();
		idle();
		// Set because the upload could not be sent while offline.
		assertTrue(PreferenceUtils.getPrefBoolean(app, "hasSportDataNotUpdate", false));

		shadowOf(cm).setActiveNetworkInfo(online); // back in reach: the next resume sends the queue
		c.pause().resume();
		// Both reads default to true, so a flag that was never written keeps the loop waiting.
		until(() -> !PreferenceUtils.getPrefBoolean(app, "hasHeartRateBeanNotUpdate", true)
				&& !PreferenceUtils.getPrefBoolean(app, "hasSportDataNotUpdate", true));
		// Starts at yesterday so both synced days fall in the queried range. Reused for moves and
		// sleep.
		String q = "?action=getpermovedata&id=" + user.getUser_id() + "&deviceId=" + DEV + "&startDate=" + RecordJobsTest.YESTERDAY;
		assertTrue(http("https://web.sns.fitband.example/fitband/query_movedata" + q, null).contains("3010"));
		assertTrue(http("https://web.sns.fitband.example/fitband/query_sleepdata" + q, null).contains("210"));
		String hrUrl = "https://web.sns.fitband.example/fitband/query_heartrate_data?uid=" + user.getUser_id() + "&deviceId=" + DEV
				+ "&startDate=" + RecordJobsTest.YESTERDAY, hr = http(hrUrl, null);
		// Yesterday's 70 and today's 80, as quoted strings in the server's answer.
		assertTrue(hr, hr.contains("\"70\"") && hr.contains("\"80\""));
		assertTrue(Stands.loggedSince(from).contains(" GET https://api.healthapp.example/sns/access_token")); // the password's salted hash over TLS

		// Live values pushed by the band are shown without a new sync.
		band.steps = 4567;
		band.pushSteps();
		band.battery = 64;
		band.pushBattery();
		until(() -> text(a, R.id.main_sport_tv_stepNum).equals("4567") && text(a, R.id.main_tv_info).endsWith("64%"));
		assertEquals(app.getString(R.string.device_power) + "64%", text(a, R.id.main_tv_info));

		// a pull online: new steps and a reading taken after the day's first sync reach the server too
		band.add(0x03, Integer.parseInt(RecordJobsTest.TODAY), 20, 1234);
		band.add(0x20, Integer.parseInt(RecordJobsTest.TODAY), 700, 91);
		// Waits until the refresh header shows its idle label, so the drag starts from a resting
		// state.
		until(() -> text(a, R.id.state_tv).equals(app.getString(R.string.pull_to_refresh)));
		View pull = a.findViewById(R.id.refresh_view);
		// One gesture at x = 10: down at y 100, moves to 200 and 2000, up at 2000, a drag far past
		// any refresh threshold.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 2000 },
				{ MotionEvent.ACTION_UP, 2000 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		String moves = "https://web.sns.fitband.example/fitband/query_movedata" + q;
		// Uses get, which returns an empty string on a failed request, so a transient error only
		// means another round.
		until(() -> get(moves).contains("1234") && get(hrUrl).contains("\"91\""));
		assertTrue(get(moves), get(moves).contains("1234"));
		assertTrue(get(hrUrl), get(hrUrl).contains("\"91\""));
	}

	/**
	 * Swallows every exception into an empty string for use inside until conditions.
	 */
	static String get(String url) {
		try {
			return http(url, null);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void job26_theShareButtonSharesAScreenshotOfTheHomeScreen() throws Exception {
		band("W030P");
		Activity a = open(MainActivity.class, intent(MainActivity.class));
		a.findViewById(R.id.main_sport_img_share).performClick();
		// The share click starts a chooser wrapping the actual send intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes out as a content Uri of the app's FileProvider, not as a plain file path.
		assertEquals("com.zenbeza.microcomm.healthy.android7.fileprovider", shot.getAuthority());
		// The file is looked up in the temp folder by the Uri's last segment. Its width equals the
		// decor view's, so the shot covers the whole window.
		Bitmap b = BitmapFactory.decodeFile(new File(StorageUtil.getTemPath(), shot.getLastPathSegment()).getPath());
		assertEquals(a.getWindow().getDecorView().getWidth(), b.getWidth());
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
