/*
 * Binds the wheels found in a given view to numeric ranges and converts between their indexes and
 * date values. The type only decides which wheels are visible; hidden wheels keep their values.
 * The day wheel gets no adapter until setDayRange runs, which happens from setPicker and from any
 * release on the year or month wheel. So setPicker must be called before the day wheel is used.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.view;

import android.view.View;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.TimePickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.NumericWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;
import com.zenbeza.microcomm.healthy.view.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The year, month, day, hour and minute wheels of a view; the type decides which are shown.
 */
public class WheelTime {
	/**
	 * Its pattern matches getTime's output, which TimePickerView parses with it.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private int startYear;
	private int endYear;

	public WheelTime(View view, TimePickerView.Type type, boolean cyclic, int startYear, int endYear) {
		this.view = view;
		this.startYear = startYear;
		this.endYear = endYear;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		boolean date = type == TimePickerView.Type.YEAR_MONTH_DAY;
		wv_year.setVisibility(date ? View.VISIBLE : View.GONE);
		wv_month.setVisibility(date ? View.VISIBLE : View.GONE);
		wv_day.setVisibility(date ? View.VISIBLE : View.GONE);
		wv_hours.setVisibility(date ? View.GONE : View.VISIBLE);
		wv_mins.setVisibility(date ? View.GONE : View.VISIBLE);
		// Each wheel maps index to value as start + index. Year index 0 is startYear, and the
		// month index equals Calendar's 0-based month.
		wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		// the day wheel follows the year and the month (28 to 31 days)
		OnItemSelectedListener dayRange = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				setDayRange();
			}
		};
		wv_year.setOnItemSelectedListener(dayRange);
		wv_month.setOnItemSelectedListener(dayRange);
		setCyclic(cyclic);
	}

	private void setDayRange() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time's fields, so only the year, the month and day 1 decide
		// which month is measured.
		c.clear();
		c.set(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		// For example, 2024 with month index 1 gives 29, and 2023 gives 28.
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, max));
		// Clamps the day: index 30 (the 31st) in a 30-day month becomes 29.
		if (wv_day.getCurrentItem() > max - 1) {
			wv_day.setCurrentItem(max - 1);
		}
	}

	/** month is 0-based, as Calendar gives it. */
	public void setPicker(int year, int month, int day, int h, int m) {
		// Year and month must be set before setDayRange reads them, and the day after it, against
		// the new range. For example, 2024 with startYear 1900 is index 124.
		wv_year.setCurrentItem(year - startYear);
		wv_month.setCurrentItem(month);
		setDayRange();
		wv_day.setCurrentItem(day - 1);
		wv_hours.setCurrentItem(h);
		wv_mins.setCurrentItem(m);
	}

	public void setCyclic(boolean cyclic) {
		wv_year.setCyclic(cyclic);
		wv_month.setCyclic(cyclic);
		wv_day.setCyclic(cyclic);
		wv_hours.setCyclic(cyclic);
		wv_mins.setCyclic(cyclic);
	}

	/** "yyyy-MM-dd HH:mm" of the wheels, read with dateFormat. */
	public String getTime() {
		// For example, year index 124, month 2, day 4, hour 9 and minute 5 give "2024-03-05
		// 09:05".
		return String.format("%d-%02d-%02d %02d:%02d", startYear + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1,
				wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	/** "H:mm" of the hour and minute wheels. */
	public String getHourMin() {
		// Hours are not padded: 9 and 5 give "9:05".
		return wv_hours.getCurrentItem() + ":" + String.format("%02d", wv_mins.getCurrentItem());
	}
}
