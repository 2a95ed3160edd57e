/*
 * Robolectric tests that place a ChartView or TwoLineView at 700 x 800, tap at x 500 and expect
 * the listener to report point 2. config() builds each chart's settings and also fills the points
 * list. tapAt lays the chart out, draws it, sends a down and an up at one spot, and draws again.
 * The assertions expect the chart to write pixel positions into the same PointValue objects it was
 * given.
 */
package com.quavolix.chartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Both views on a 700 x 800 screen: 7 columns of 100 px put point i at x = (i + 3) * 100, and the
 * scale 40..200 in steps of 20 over 8 rows of 80 px puts a value v at y = 640 - (v - 40) * 4.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

	/**
	 * setup() creates, starts and resumes the activity so that a content view can be set on it.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * JUnit makes a new instance for each test, so this list starts empty; a second config() call
	 * would append ten more points.
	 */
	private final List<PointValue> points = new ArrayList<>();
	/**
	 * Starts at -1 so that a tap the chart never reports fails the index assertion.
	 */
	private int selectedIndex = -1;
	private Object selectedItem;
	private final OnChartViewChangeListener listener = new OnChartViewChangeListener() {
		public void onItemSelected(int index, Object item) { selectedIndex = index; selectedItem = item; }
		public void onChartViewScrolled(int offset) { }
		public void onChartViewScrollDirection(ScrollDirection direction) { }
		public void onIndicatorClick(int index) { }
	};

	@Test
	public void chartViewReportsTheTappedPoint() {
		ChartView chart = new ChartView(activity);
		chart.init(config().setIsSmoothPoint(true)); // smoothed line and fill: ChartViewHelper's control points
		chart.setOnChartViewChangeListener(listener);
		tapAt(chart, 500);

		// Point 2 sits at x (2 + 3) * 100 = 500, exactly where tapAt taps.
		assertEquals(2, selectedIndex);
		assertSame(points.get(2), selectedItem);
		assertEquals(500, points.get(2).x, 0);
		// 640 - (70 - 40) * 4 = 520.
		assertEquals(520, points.get(2).y, 0); // 70
	}

	@Test
	public void twoLineViewReportsTheTappedPointWithBothValues() {
		TwoLineView chart = new TwoLineView(activity);
		chart.init(config());
		chart.setOnChartViewChangeListener(listener);
		tapAt(chart, 500);

		assertEquals(2, selectedIndex);
		PointValue p = (PointValue) selectedItem;
		assertSame(points.get(2), p);
		assertEquals(520, p.y, 0); // verical_value 70
		// 640 - (120 - 40) * 4 = 320.
		assertEquals(320, p.y1, 0); // second_value 120
	}

	@Test
	public void twoLineViewDrawsAScaleWhoseStepIsBelowOne() {
		TwoLineView chart = new TwoLineView(activity);
		// A scale of 36..40 in 0.5 steps. x depends only on the columns, so the tap still lands on
		// point 2.
		chart.init(config().setVerical_unit_start(36).setVerical_unit_end(40).setVerical_unit_incremetal(0.5f));
		chart.setOnChartViewChangeListener(listener);
		tapAt(chart, 500);

		assertEquals(2, selectedIndex);
	}

	/** Lays the chart out, draws it, taps it at x and draws it again. */
	private void tapAt(View chart, float x) {
		FrameLayout root = new FrameLayout(activity);
		root.addView(chart, new FrameLayout.LayoutParams(700, 800));
		activity.setContentView(root);
		// Runs pending main-looper work so that layout happens before the first draw.
		shadowOf(Looper.getMainLooper()).idle();
		Canvas canvas = new Canvas(Bitmap.createBitmap(700, 800, Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share time and position, which makes a tap; only x matters to the
			// assertions.
			MotionEvent e = MotionEvent.obtain(t, t, action, x, 100, 0);
			chart.dispatchTouchEvent(e);
			e.recycle();
		}
		// The second draw runs with a selection in place.
		root.draw(canvas);
	}

	private ChartViewConfig config() {
		List<KeduValue> kedu = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			KeduValue k = new KeduValue();
			k.display_value = "0" + i + ":00";
			k.value = "" + i;
			kedu.add(k);
			PointValue p = new PointValue();
			p.horizontal_value = "" + i;
			// Point i gets 60 + 5i and 110 + 5i, so point 2 gets 70 and 120.
			p.verical_value = "" + (60 + i * 5);
			p.second_value = "" + (110 + i * 5);
			points.add(p);
		}
		int red = android.R.color.holo_red_dark, grey = android.R.color.darker_gray;
		// (200 - 40) / 20 = 8 steps over eight 80 px rows gives 4 px per unit. Seven 100 px
		// columns fill the 700 px width.
		return new ChartViewConfig().setCloumn(7).setRow(8).setItem_height(80).setItem_width(100)
				.setGrid_line_color(grey).setGrid_line_kedu_color(grey).setIsShowGridLine(true)
				.setIsShowGridHorizontalLine(true).setIsShowGridVericalLine(true).setIsGridLinePathEffect(true)
				.setVerical_kedu_leftmargin(80).setVerical_unit_text("bpm").setVerical_unit_start(40)
				.setVerical_unit_end(200).setVerical_unit_incremetal(20).setVerical_lable_value_type(0)
				.setVerical_unit_lable_color(grey).setUnit_show(true).setHorizontal_line_show(true).setLableLine(true)
				.setListHorizontalKeduAndValueType(kedu, 0, "1").setListPoint(points).setIsFillPointRegion(true)
				.setRegion_connect_color(red).setFill_color(0xFF00FF00).setIsFill(true).setPath_line_color(red)
				.setPoint_circle_color_interval(red).setPoint_circle_color_outside(red).setSecPath_line_color(grey)
				.setSecPoint_circle_color_outside(grey).setHorizontal_unit_text("");
	}
}
