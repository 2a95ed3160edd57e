/*
 * Drives the run screen under Robolectric with GPS fixes fed through the shadow LocationManager.
 * It checks that a run counts distance, speed and calories, ignores movement while paused, and is
 * saved and uploaded. It checks that a goal set on the wheel screen is stored locally and on the
 * server and shown on the run screen. It checks that the history sums a day's runs and replays
 * one. Each test builds ContrailActivity and presses its start button, then uses walk to push
 * fixes one step north until the distance label changes, and until to spin the main looper while
 * background work finishes. Setup writes a serialized 60 kg user and grants location permissions
 * before any activity is built.
 */
package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.Stands;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.main.activity.ContrailActivity;
import com.zenbeza.microcomm.healthy.main.activity.MovementHistoryActivity;
import com.zenbeza.microcomm.healthy.main.activity.MovementTrackActivity;
import com.zenbeza.microcomm.healthy.main.activity.SetAimDistanceActivity;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbManager;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.view.WheelView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 34-36: the GPS track run, the daily goal, the history and its replay. Positions come from the LocationManager shadow. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {
	MovnowApplication app;
	/**
	 * Shadow of the system LocationManager; simulateLocation on it is how every position reaches
	 * the run screen.
	 */
	ShadowLocationManager gps;
	/**
	 * Id of the user written in setup; the local goal lookup and the server goal query in job35
	 * key on it.
	 */
	String uid;

	@Before
	public void userAndGps() throws Exception {
		System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // as on a phone: a shown window is visible, so the chronometers tick
		app = (MovnowApplication) RuntimeEnvironment.getApplication();
		User user = HealthJobsBase.newUser();
		uid = user.getUser_id();
		user.getUserResponse().setWeight("60kg");
		// The user is serialized under User.FILENAME in setup, so it exists before any activity in
		// a test is built.
		SerializeUtils.serialization(User.FILENAME, user);
		// Both location permissions are granted so the run screen's location requests are not
		// refused.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The GPS provider is switched on so the screen finds it available to track with.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void windowsAsBefore() {
		// The property is cleared so later tests run with Robolectric's default window visibility.
		System.clearProperty("robolectric.areWindowsMarkedVisible");
	}

	@Test
	public void job34_trackRunCountsPausesSavesAndUploads() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the run screen
		// is showing before its buttons are pressed.
		ActivityController<ContrailActivity> c = Robolectric.buildActivity(ContrailActivity.class, new Intent(app, ContrailActivity.class)).setup();
		View v = c.get().findViewById(R.id.fl_movement);
		TextView start = v.findViewById(R.id.start_movement), distance = v.findViewById(R.id.movement_distance);
		start.performClick();
		// Waits for the countdown to show 3, proving it started, then for the start button to read
		// as the pause label, which marks the run as tracking.
		until(() -> "3".equals(text(v, R.id.count_down).trim()));
		until(() -> app.getString(R.string.movement_pause).equals(start.getText().toString()));
		// SystemClock is the shadow clock that the looper idling in walk advances, so this span
		// matches the run's own timing.
		long ran = SystemClock.elapsedRealtime();
		walk(distance, 39.9000, 20); // 20 steps of ~22 m north
		ran = SystemClock.elapsedRealtime() - ran;
		String walked = distance.getText().toString();
		// 20 steps of 0.0002 degrees make 19 legs of about 22 m, roughly 422 m, so more than 0.35
		// km must show; the label is parsed after its km suffix is stripped.
		assertTrue(walked, Double.parseDouble(walked.replace("km", "")) > 0.35);
		assertFalse(text(v, R.id.movement_speed).startsWith("0.00"));
		assertFalse(text(v, R.id.movement_cal).startsWith("0"));

		start.performClick(); // pause
		Thread.sleep(1000); // the location library stops on its own thread
		shadowOf(Looper.getMainLooper()).idle();
		// Two steps walked while paused, from 39.9040; the label must stay as it was.
		walk(distance, 39.9040, 2);
		assertEquals(walked, distance.getText().toString());
		assertEquals(ran / 1000, DateTimeUtil.convertStrTimeToInt(text(v, R.id.pause_time_tv)), 3); // the pause screen shows the time run
		// Continue resumes tracking; the resume moment starts the second timed span added to ran
		// below.
		v.findViewById(R.id.btn_continue).performClick();
		long resumed = SystemClock.elapsedRealtime();
		// The first span ended at 39.9038; resuming at 39.9046 leaves a gap that the expected
		// total below does not include.
		walk(distance, 39.9046, 5);
		// Labels of equal width compare as their numbers do, so a greater string means a longer
		// distance.
		assertTrue(distance.getText().toString().compareTo(walked) > 0);
		// Each call sends one fix at its own latitude, ending at 39.90552, the end point used in
		// the expected distance.
		for (int k = 1; k <= 4; k++) walk(distance, 39.9054 + k * 0.00003, 1); // legs of ~3.3 m, each taken with the next
		ran += SystemClock.elapsedRealtime() - resumed;

		// The run is paused again so the pause screen's finish button can be pressed.
		start.performClick();
		// The log's size before finishing marks where the upload's entries begin for loggedSince.
		long from = Files.size(Stands.server().logFile);
		v.findViewById(R.id.btn_finish).performClick();
		until(() -> app.getString(R.string.movement_data_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Stands.loggedSince(from).contains(" POST https://api.example/hw_comm/comm action=uptrackhistorydata")); // the track over TLS
		List<MovementInfo> runs = app.getDaoSession().getMovementInfoDao().loadAll();
		// Exactly one run row is stored for this run.
		assertEquals(1, runs.size());
		assertTrue(runs.get(0).getIsUpload()); // set when the stand-in has taken the track and its positions
		assertEquals(AMapUtils.calculateLineDistance(new LatLng(39.9000, 116.4), new LatLng(39.9038, 116.4)) // the way walked while paused not counted
				+ AMapUtils.calculateLineDistance(new LatLng(39.9046, 116.4), new LatLng(39.90552, 116.4)), runs.get(0).getDistance(), 1);
		assertEquals(ran / 1000, runs.get(0).getDuration(), 3); // the pause not counted (the location library's SystemClock.sleep moves the clock at times)
		// More than 10 stored positions shows the fixes were saved along with the run.
		assertTrue(app.getDaoSession().getPositionDao().count() > 10);

		start.performClick(); // a run with no distance is not kept
		until(() -> app.getString(R.string.movement_pause).equals(start.getText().toString()));
		start.performClick();
		v.findViewById(R.id.btn_finish).performClick();
		// The run_short toast confirms the empty run was refused, and the count below stays at
		// one.
		until(() -> app.getString(R.string.run_short).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, app.getDaoSession().getMovementInfoDao().count());
	}

	@Test
	public void job35_dailyGoalIsStoredSentAndShownOnTheRunScreen() throws Exception {
		ActivityController<ContrailActivity> c = Robolectric.buildActivity(ContrailActivity.class, new Intent(app, ContrailActivity.class)).setup();
		// Opens the goal screen through the title menu; pausing the run screen mirrors it going to
		// the background when another screen starts.
		Intent set = menu(c.get(), 0);
		c.pause();
		ActivityController<SetAimDistanceActivity> s = Robolectric.buildActivity(SetAimDistanceActivity.class, set).setup();
		WheelView wheel = s.get().findViewById(R.id.wv_distance);
		// Row height of the wheel's selected item; a drag of three row heights moves the selection
		// three items.
		int h = wheel.getSelectedView().getHeight();
		// Down, move and up at one x, ending three row heights higher, act as a single finger
		// drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 200 - 3 * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 10, 200 - 3 * h, 0)); // 5 km -> 8 km
		// The title's right image saves the goal; the screen finishes once saving completes.
		s.get().findViewById(R.id.right_img).performClick();
		until(() -> s.get().isFinishing());
		assertEquals(app.getString(R.string.sport_setgoal_success), ShadowToast.getTextOfLatestToast());
		// Today as an int from DateTimeUtil is the key for both the local goal row and the server
		// query.
		String today = String.valueOf(DateTimeUtil.getNowTimeInt());
		assertEquals("8", DbManager.get().getTrailGoalInfo(today, uid).getDistance());
		// The goal must also be on the server, fetched by user id and start date as JSON.
		assertTrue(get("http://web.healthapp.example/hw_comm/per?action=gettrackgoal&userId=" + uid + "&startDate=" + today)
				.contains("\"goalDistance\":\"8\""));
		// The goal screen is torn down and the run screen resumed; the new goal must show once the
		// run screen is back.
		s.pause().stop().destroy();
		c.resume();
		assertEquals("8.0km", text(c.get().findViewById(R.id.fl_movement), R.id.movement_aim_distance));
	}

	@Test
	public void job36_historyListsTheDaysRunsAndReplaysOne() throws Exception {
		ActivityController<ContrailActivity> c = Robolectric.buildActivity(ContrailActivity.class, new Intent(app, ContrailActivity.class)).setup();
		View v = c.get().findViewById(R.id.fl_movement);
		// 6 steps make 5 legs and 4 steps make 3, about 178 m in all, above the 150 m checked
		// below.
		run(v, 39.9000, 6);
		run(v, 39.9012, 4); // on from where the first run ended
		Intent history = menu(c.get(), 1);
		c.pause();
		MovementHistoryActivity h = Robolectric.buildActivity(MovementHistoryActivity.class, history).setup().get();
		ExpandableListView list = h.findViewById(R.id.movement_history_record);
		// The history loads asynchronously; a single group means both runs fall on the same day.
		until(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The group view is built afresh from the adapter so its labels can be read.
		View day = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("10.0km", text(day, R.id.movement_aim_distance)); // each run carries the goal 5; the history sums them
		double walked = 0;
		for (MovementInfo m : app.getDaoSession().getMovementInfoDao().loadAll()) {
			walked += m.getDistance();
		}
		assertTrue(walked > 150);
		// The day's label is the stored metres in km to two decimals, e.g. 178 m shows as 0.18km.
		assertEquals(String.format("%.2fkm", walked / 1000), text(day, R.id.movement_distance));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// Position 0 is the day's group row, so view and position 1 are its first child.
		list.performItemClick(list.getChildAt(1), 1, 0); // the day's first run
		// The replay screen is built from the intent the history screen sent.
		ActivityController<MovementTrackActivity> t = Robolectric.buildActivity(MovementTrackActivity.class, shadowOf(h).getNextStartedActivity()).setup();
		MovementInfo run = t.getIntent().getParcelableExtra("movementInfo");
		View replay = t.get().getWindow().getDecorView();
		assertTrue(run.getDistance() > 50);
		assertEquals(String.format("%.2fkm", run.getDistance() / 1000), text(replay, R.id.distance));
		// Average speed is stored in m/s; times 3.6 gives km/h, e.g. 2 m/s shows as 7.20km/h.
		assertEquals(String.format("%.2fkm/h", run.getAverageSpeed() * 3.6), text(replay, R.id.hour_speed));
		assertEquals(run.getCalorie() + "kcal", text(replay, R.id.cal));
		// The details label ends with the start time as text, with 720 taken off when the stored
		// start is above 720.
		assertTrue(text(replay, R.id.data_details).endsWith(DateTimeUtil.convertIntTimeToStr(run.getStartTime() > 720 ? run.getStartTime() - 720 : run.getStartTime())));
	}

	/** the run screen's title menu: 0 the goal, 1 the history; returns the screen it starts */
	static Intent menu(ContrailActivity a, int item) {
		// The right image opens a popup; idling lets it show before its list is read.
		a.findViewById(R.id.right_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list_listview);
		// The item's position is passed as both position and id.
		menu.performItemClick(menu.getChildAt(item), item, item);
		// The started intent is returned, not run, so the caller builds the target activity
		// itself.
		return shadowOf(a).getNextStartedActivity();
	}

	/** a whole run on the run screen: start, countdown, walk north, pause, finish, uploaded */
	void run(View v, double lat, int steps) throws Exception {
		TextView start = v.findViewById(R.id.start_movement);
		start.performClick();
		until(() -> app.getString(R.string.movement_pause).equals(start.getText().toString()));
		walk(v.findViewById(R.id.movement_distance), lat, steps);
		start.performClick();
		// Toasts are cleared so the success wait cannot match the previous run's toast.
		ShadowToast.reset();
		v.findViewById(R.id.btn_finish).performClick();
		until(() -> app.getString(R.string.movement_data_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** walks north in steps of ~22 m; like a GPS, each position is given once a second until the run screen takes it */
	void walk(TextView distance, double lat, int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			String before = distance.getText().toString();
			// The same fix is resent up to 8 times until the distance label differs from its value
			// before this step; a step that moves nothing, as while paused, still ends after 8
			// tries.
			for (int t = 0; t < 8 && before.equals(distance.getText().toString()); t++) {
				Location l = new Location(LocationManager.GPS_PROVIDER);
				// Step i sits at lat plus i times 0.0002, about 22 m further north each step, at a
				// fixed longitude.
				l.setLatitude(lat + i * 0.0002);
				l.setLongitude(116.4000);
				l.setAccuracy(5);
				// Both timestamps come from the shadow clocks, so each fix is current for the run
				// screen.
				l.setTime(ShadowSystem.currentTimeMillis());
				l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				gps.simulateLocation(l);
				// Advancing the looper a second spaces fixes like a real GPS and lets timers tick;
				// the sleep and idle after it give background threads time to post back.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 400 checks 50 ms apart, about 20 s, running queued main-looper tasks between them;
		// the final assert fails the test if the condition never held.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static String get(String url) throws Exception {
		// openStream issues a plain GET, and the whole body is read as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
