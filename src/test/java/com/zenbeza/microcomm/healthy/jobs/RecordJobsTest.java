/*
 * Checks the record screens for steps, sleep, heart rate, blood pressure, SpO2, temperature and
 * sport modes. The data is planted either on the server through uploaded or straight in the
 * per-band serialized cache, keyed by MAC plus a type suffix. Each test opens a screen with
 * Robolectric; most compare the visible texts collected by texts with the values handed to the
 * chart, which config reads out of the chart view by reflection. Several follow a button into a
 * one-off measurement screen and wait for the band's reading. The static builders near the end
 * make the records.
 */
package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.bracelet.bean.SportModeStepBean;
import com.zenbeza.bracelet.bean.ThermometerBean;
import com.quavolix.chartview.ChartViewConfig;
import com.quavolix.chartview.PointValue;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.BloodPressureData;
import com.zenbeza.microcomm.healthy.bean.SleepData;
import com.zenbeza.microcomm.healthy.bean.SportData;
import com.zenbeza.microcomm.healthy.main.activity.BloodPressureRecordActivity;
import com.zenbeza.microcomm.healthy.main.activity.HeartRateActivity;
import com.zenbeza.microcomm.healthy.main.activity.HeartRateRecordActitvity;
import com.zenbeza.microcomm.healthy.main.activity.MainActivity;
import com.zenbeza.microcomm.healthy.main.activity.OxygenRecordActivity;
import com.zenbeza.microcomm.healthy.main.activity.TestBloodPressActivity;
import com.zenbeza.microcomm.healthy.main.activity.ThermometerActivity;
import com.zenbeza.microcomm.healthy.main.activity.ThermometerRecordActivity;
import com.zenbeza.microcomm.healthy.main.activity.SleepRecordActivity;
import com.zenbeza.microcomm.healthy.main.activity.SportModeActivity;
import com.zenbeza.microcomm.healthy.main.activity.SportModeHeartActivity;
import com.zenbeza.microcomm.healthy.main.activity.SportModeStepActivity;
import com.zenbeza.microcomm.healthy.main.activity.StepsRecordActivity;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.Utils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RecordJobsTest extends HealthJobsBase {

	/**
	 * Computed once when the class loads, from the system clock in the default time zone, as
	 * yyyyMMdd strings.
	 */
	static final String TODAY = day(0), YESTERDAY = day(-1);

	@Test
	public void job27_stepsCaloriesAndDistanceFromTheServerThenFromTheCacheInTheUnitSet() throws Exception {
		// Only the bind record and device bean are set, with no band object, so band stays null
		// and stopBand skips the SDK shutdown.
		bound("Band-W030P", "W030P");
		SportData up = new SportData();
		up.setId(user.getUser_id());
		up.setDeviceId(DEV);
		List<SportData.SportDataBean> recs = new ArrayList<>();
		// Yesterday's two entries, 3000 + 1000, must show as a single day total of 4000 steps;
		// today's 2500 stands alone.
		recs.add(sport(YESTERDAY, 540, 3000));
		recs.add(sport(YESTERDAY, 600, 1000));
		recs.add(sport(TODAY, 480, 2500));
		up.setRecords(recs);
		uploaded("updatemovedata", up);

		// no cache: the steps record asks the server
		Activity a = open(StepsRecordActivity.class, intent(StepsRecordActivity.class).putExtra("SPORT_RECORD_TYPE", 1002));
		until(() -> texts(a).contains("4000steps"));
		assertTrue(texts(a).toString(), texts(a).containsAll(List.of("2500steps", dashed(YESTERDAY), dashed(TODAY))));
		// One chart value per day: yesterday first, then today.
		assertEquals(List.of("4000", "2500"), chartValues(a));
		onItsLabelHeight(a, "4000");

		// now from the cache the server answer left, in miles
		PreferenceUtils.setPrefInt(app, MovnowApplication.SETTING_UNIT, 1);
		// With SETTING_UNIT 1 the expected text comes from the same converter, so this checks the
		// mile suffix and the cached total, not the conversion formula.
		Activity d = open(StepsRecordActivity.class, intent(StepsRecordActivity.class).putExtra("SPORT_RECORD_TYPE", 1000));
		assertTrue(texts(d).toString(), texts(d).contains(StepDataConverterUtil.getDistance(4000, 0) + "mile"));
		Activity c = open(StepsRecordActivity.class, intent(StepsRecordActivity.class).putExtra("SPORT_RECORD_TYPE", 1001));
		// Each record's calorie was set to steps / 40.0: 3000 / 40 + 1000 / 40 = 75 + 25 = 100.0
		// kcal for yesterday.
		assertTrue(texts(c).toString(), texts(c).contains("100.0kcal"));
		assertEquals(app.getResources().getColor(R.color.step_color), config(c).getFill_color());
	}

	@Test
	public void job28_sleepListAndChartFillFromTheServer() throws Exception {
		bound("Band-W030P", "W030P");
		SleepData up = new SleepData();
		up.setId(user.getUser_id());
		up.setDeviceId(DEV);
		List<SleepData.SleepDataBean> recs = new ArrayList<>();
		// The spans of 120 and 300 minutes, though of different status, add to 420 minutes: one
		// bar of 7.0 hours and the text 7h 0min.
		recs.add(sleep(TODAY, 0, 120, 2));
		recs.add(sleep(TODAY, 120, 300, 1));
		up.setRecords(recs);
		uploaded("updatesleepdata", up);

		Activity a = open(SleepRecordActivity.class, intent(SleepRecordActivity.class));
		// chartValues gives an empty list while the chart has no points, so this loop waits
		// instead of throwing.
		until(() -> chartValues(a).size() == 1);
		assertEquals(List.of("7.0"), chartValues(a));
		assertTrue(texts(a).toString(), texts(a).contains("7h 0min"));
	}

	@Test
	public void job29_heartRateRecordListsTheReadingsAndTheOneOffTestAddsItsEndValue() throws Exception {
		band("W030P");
		// The value the one-off test screen is expected to show.
		band.hr = 77;
		int y = Integer.parseInt(YESTERDAY), t = Integer.parseInt(TODAY);
		// One reading yesterday and two today, written under MAC + "HeartRateBean".
		StorageUtil.writeSerialObject(app, new ArrayList<>(List.of(new HeartRateBean(70, 600, y), new HeartRateBean(80, 610, t),
				new HeartRateBean(83, 620, t))), MAC + "HeartRateBean");
		String bpm = " " + app.getString(R.string.heartRate_unit);
		// The controller is kept so the record screen can be stopped and restarted around the test
		// screen.
		ActivityController<HeartRateRecordActitvity> rc = Robolectric.buildActivity(HeartRateRecordActitvity.class,
				intent(HeartRateRecordActitvity.class)).setup();
		Activity r = rc.get();
		until(() -> texts(r).contains("80" + bpm));
		assertTrue(texts(r).toString(), texts(r).containsAll(List.of("70" + bpm, "80" + bpm, "83" + bpm))); // each reading of a day
		// Sorted because the test does not fix the chart's point order.
		assertEquals(List.of("70", "80", "83"), chartValues(r).stream().sorted().collect(Collectors.toList()));

		r.findViewById(R.id.tv_heart_rate).performClick();
		Intent test = shadowOf(r).getNextStartedActivity();
		// Stops the record screen as navigating away would, so the later restart and resume show
		// what it loads on return.
		rc.pause().stop();
		ActivityController<HeartRateActivity> hc = Robolectric.buildActivity(HeartRateActivity.class, test).setup();
		until(() -> text(hc.get(), R.id.tv_heart_rate).equals("77"));
		hc.pause().stop().destroy();
		rc.restart().resume();
		idle();
		List<String> seen = texts(r);
		// Exactly once: the test's end value must join the list, and the resume must not add it a
		// second time.
		assertEquals(seen.toString(), 1, seen.stream().filter(("77" + bpm)::equals).count());
	}

	@Test
	public void job31_bloodPressureRecordListsBothValuesAndTheTestShowsTheBandsResult() throws Exception {
		band("W030Z");
		// The band's result for the one-off test, expected as 125/85.
		band.bpHigh = 125;
		band.bpLow = 85;
		StorageUtil.writeSerialObject(app, new ArrayList<>(List.of(bp(YESTERDAY, 118, 76), bp(TODAY, 121, 79))), MAC + "BloodPressureBean");
		Activity r = open(BloodPressureRecordActivity.class, intent(BloodPressureRecordActivity.class));
		assertTrue(texts(r).toString(), texts(r).containsAll(List.of("118/76mmHg", "121/79mmHg")));
		List<PointValue> points = config(r).getListPoint();
		// Both values of each point are flattened and sorted numerically; a string sort would put
		// "118" before "76".
		assertEquals(List.of("76", "79", "118", "121"), points.stream().flatMap(p -> java.util.stream.Stream.of(p.verical_value, p.second_value))
				.sorted(java.util.Comparator.comparingInt(Integer::parseInt)).collect(Collectors.toList()));

		r.findViewById(R.id.tv_blood_pressure).performClick();
		Activity b = open(TestBloodPressActivity.class, shadowOf(r).getNextStartedActivity());
		// Waits for the band's answer in the screen's high/low format.
		until(() -> text(b, R.id.tv_blood_press_data).equals("125/85 mmHg"));
		assertEquals("125/85 mmHg", text(b, R.id.tv_blood_press_data));
	}

	@Test
	public void job32_temperaturesListInTheUnitSetAndMeasuringSwitchesOnAndOff() throws Exception {
		band("W179K");
		// The band's reading for the measuring screen, passed through the same Utils conversions
		// as the expected text.
		band.temp = 372;
		PreferenceUtils.setPrefInt(app, MovnowApplication.SETTING_UNIT, 1);
		int y = Integer.parseInt(YESTERDAY), t = Integer.parseInt(TODAY);
		StorageUtil.writeSerialObject(app, new ArrayList<>(List.of(new ThermometerBean(365, 600, y, 0), new ThermometerBean(368, 610, t, 0))),
				MAC + "ThermometerData");
		Activity r = open(ThermometerRecordActivity.class, intent(ThermometerRecordActivity.class));
		// Expected texts use the app's own conversion and rounding, so the check is the unit
		// switch to ℉.
		assertTrue(texts(r).toString(), texts(r).containsAll(List.of(Utils.roundOne(Utils.tempetureToFahrenheit(365)) + " ℉",
				Utils.roundOne(Utils.tempetureToFahrenheit(368)) + " ℉")));

		r.findViewById(R.id.tv_thermometer).performClick();
		Activity m = open(ThermometerActivity.class, shadowOf(r).getNextStartedActivity());
		String f = Utils.roundOne(Utils.tempetureToFahrenheit(372)) + app.getString(R.string.fa_unit);
		until(() -> text(m, R.id.tv_temp_data).equals(f));
		// Opening the measuring screen turns SETTING_THERMOMETER on; the click below turns it off
		// and resets the button text.
		assertTrue(PreferenceUtils.getPrefBoolean(app, MovnowApplication.SETTING_THERMOMETER, false));
		m.findViewById(R.id.tv_button_test).performClick();
		idle();
		assertEquals(false, PreferenceUtils.getPrefBoolean(app, MovnowApplication.SETTING_THERMOMETER, true));
		assertEquals(app.getString(R.string.thermometer_test_start), text(m, R.id.tv_button_test));
	}

	/**
	 * Builds a reading at minute 600; shrink holds the high value and diastolic the low.
	 */
	static BloodPressureData bp(String date, int high, int low) {
		BloodPressureData d = new BloodPressureData();
		d.setDate(Integer.parseInt(date));
		d.setMinute(600);
		d.setShrink(high);
		d.setDiastolic(low);
		return d;
	}

	@Test
	public void job30_spo2ListAndChartFromTheSyncedCache() throws Exception {
		// Only the bind record is set; the screen reads the synced cache without talking to a
		// band.
		bound("Band-W030Z", "W030Z");
		int y = Integer.parseInt(YESTERDAY), t = Integer.parseInt(TODAY);
		// Today's two entries repeat the same value at the same minute.
		StorageUtil.writeSerialObject(app, new ArrayList<>(List.of(new BloodOxygenBean(96, 600, y), new BloodOxygenBean(98, 610, t),
				new BloodOxygenBean(98, 610, t))), MAC + "BloodOxygenBean");
		Activity a = open(OxygenRecordActivity.class, intent(OxygenRecordActivity.class));
		List<String> seen = texts(a);
		assertEquals(seen.toString(), 1, seen.stream().filter("96 %"::equals).count());
		// The repeated entry counts once in the list and once in the chart, giving exactly 96 and
		// 98.
		assertEquals(seen.toString(), 1, seen.stream().filter("98 %"::equals).count());
		assertEquals(List.of("96", "98"), chartValues(a));
	}

	@Test
	public void job33_sportModesShowTheLastSessionOfEachSportAndChartItsHeartRateAndSteps() throws Exception {
		band("W030P");
		RuntimeEnvironment.setQualifiers("+h800dp"); // a phone that shows the second session under the chart
		int y = Integer.parseInt(YESTERDAY), t = Integer.parseInt(TODAY);
		// A flag-1 session yesterday, one today at minute 540, and a flag-2 session today at 1000.
		// The run tab shows today's run: average 150, start 540 min = 09:00.
		List<SportModeBean> sessions = new ArrayList<>(List.of(session(y, 480, 1, 300, 100), session(t, 540, 1, 900, 150),
				session(t, 1000, 2, 0, 110)));
		StorageUtil.writeSerialObject(app, sessions, MAC + "SportModeBeans");

		Activity home = open(MainActivity.class, intent(MainActivity.class)); // the band already connected
		assertEquals(View.VISIBLE, home.findViewById(R.id.bt_sport_mode).getVisibility());
		home.findViewById(R.id.bt_sport_mode).performClick();
		Activity a = open(SportModeActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("150", text(a, R.id.rate_tv_data)); // the run tab, checked on opening
		assertTrue(text(a, R.id.tv_start_time).endsWith("09:00"));
		a.findViewById(R.id.cycle_id).performClick();
		// The cycle tab shows the flag-2 session's average, 110.
		assertEquals("110", text(a, R.id.rate_tv_data));
		a.findViewById(R.id.run_id).performClick();
		assertEquals("150", text(a, R.id.rate_tv_data));

		a.findViewById(R.id.rl_heart_rate).performClick();
		Activity h = open(SportModeHeartActivity.class, shadowOf(a).getNextStartedActivity());
		// Today's run readings are its average ± 10: 140 and 160.
		assertEquals(List.of("140", "160"), chartValues(h).stream().sorted().collect(Collectors.toList()));
		onItsLabelHeight(h, "160"); // above the first scale's top, 145
		ListView runs = h.findViewById(R.id.heartRate_listview);
		// The touch goes through the window so the list's own item click runs. Row 1 is
		// yesterday's run, whose readings are 100 ± 10.
		touch(h, runs.getChildAt(1).findViewById(R.id.tv_sport_date)); // yesterday's run, on its date line
		assertEquals(List.of("110", "90"), chartValues(h).stream().sorted().collect(Collectors.toList()));
		GridView grid = a.findViewById(R.id.main_gridview);
		// Position 1 of the grid is the steps cell.
		grid.performItemClick(null, 1, 1); // the steps cell
		Activity st = open(SportModeStepActivity.class, shadowOf(a).getNextStartedActivity());
		// Today's run splits 900 steps as 900 * 4 / 9 = 400 and 900 * 5 / 9 = 500.
		assertEquals(List.of("400", "500"), chartValues(st).stream().sorted().collect(Collectors.toList()));
		// The inner reading list inside row 1 of the steps list.
		ListView readings = ((ListView) st.findViewById(R.id.steps_listview)).getChildAt(1).findViewById(R.id.lv_heart_rate);
		touch(st, readings.getChildAt(0)); // yesterday's run, on one of its readings
		// Yesterday's 300 steps split as 300 * 4 / 9 = 133 and 300 * 5 / 9 = 166, integer division
		// dropping fractions.
		assertEquals(List.of("133", "166"), chartValues(st).stream().sorted().collect(Collectors.toList()));
		assertEquals(app.getResources().getColor(R.color.step_color), config(st).getFill_color());
	}

	/**
	 * A 20-minute session with two heart readings at average ± 10, at start and start + 10, and
	 * two step entries of 4/9 and 5/9 of steps. Integer division can lose a step: 300 gives 133 +
	 * 166 = 299.
	 */
	static SportModeBean session(int date, int start, int flag, int steps, int avgHr) {
		SportModeBean b = new SportModeBean(date, start, start + 20, steps, flag, 20);
		b.setAverageHeartRate(avgHr);
		b.setHeartRateBeanList(new ArrayList<>(List.of(new HeartRateBean(avgHr - 10, start, date), new HeartRateBean(avgHr + 10, start + 10, date))));
		b.setStepBeanList(new ArrayList<>(List.of(new SportModeStepBean(steps * 4 / 9, start, date, 10),
				new SportModeStepBean(steps * 5 / 9, start + 10, date, 10))));
		return b;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * offset days of 86400000 ms each; the long literal keeps the product from overflowing int.
	 */
	static String day(int offset) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/**
	 * Inserts hyphens after the fourth and sixth characters, turning yyyyMMdd into yyyy-MM-dd; it
	 * needs an eight-character input.
	 */
	static String dashed(String d) {
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
	}

	static SportData.SportDataBean sport(String date, int minute, int steps) {
		SportData.SportDataBean b = new SportData.SportDataBean();
		b.setDate(date);
		b.setSportTime(minute);
		b.setSportStep(steps);
		// The calorie rule that the kcal assertion in job27 relies on.
		b.setCalorie(steps / 40.0);
		b.setSportType(1);
		return b;
	}

	static SleepData.SleepDataBean sleep(String date, int start, int minutes, int status) {
		SleepData.SleepDataBean b = new SleepData.SleepDataBean();
		b.setDate(date);
		b.setStartTime(start);
		b.setDuration(minutes);
		b.setStatus(status);
		return b;
	}

	/** what the screen's chart was given to draw */
	static ChartViewConfig config(Activity a) {
		// Falls back to twoLineView on screens without chartview; with neither, the next line
		// throws NullPointerException.
		View chart = a.findViewById(R.id.chartview) != null ? a.findViewById(R.id.chartview) : a.findViewById(R.id.twoLineView);
		try {
			// getDeclaredFields covers only the view's own class, and the first field of type
			// ChartViewConfig wins.
			for (Field f : chart.getClass().getDeclaredFields()) {
				if (f.getType() == ChartViewConfig.class) {
					f.setAccessible(true);
					return (ChartViewConfig) f.get(chart);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no chart");
	}

	/** the chart, drawn, puts the value at its height on the labelled scale (label i, start + i * step, at (row - i) * item height) */
	static void onItsLabelHeight(Activity a, String value) {
		View chart = a.findViewById(R.id.chartview);
		// Draws onto an offscreen bitmap of at least 1×1 pixels, since createBitmap rejects a zero
		// size, so the points carry the y the drawing gave them.
		chart.draw(new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888)));
		ChartViewConfig c = config(a);
		// findFirst().get() throws if no point has this value.
		PointValue p = c.getListPoint().stream().filter(v -> v.verical_value.equals(value)).findFirst().get();
		// Expected y, within 1 px: with row 5, start 0, step 50 and item height 100, the value 160
		// sits at (5 − 3.2) × 100 = 180.
		assertEquals((c.getRow() - (Float.parseFloat(value) - c.getVerical_unit_start()) / c.getVerical_unit_incremetal()) * c.getItem_height(), p.y, 1);
		assertTrue(value + " is drawn off the chart", p.y >= 0 && p.y <= c.getRow() * c.getItem_height());
	}

	static List<String> chartValues(Activity a) {
		List<PointValue> l = config(a).getListPoint();
		// A chart with no point list yet yields an empty list rather than a NullPointerException.
		return l == null ? List.of() : l.stream().map(p -> p.verical_value).collect(Collectors.toList());
	}
}
