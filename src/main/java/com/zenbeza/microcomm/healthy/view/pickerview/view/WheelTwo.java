/*
 * Shows a single wheel of the values 30 to 60 in steps of 5, seven entries from "30" to "60". It
 * reuses a layout holding date and time wheels and hides the day, hour, year and month wheels. The
 * constructor stores the view and fills the min wheel. setPicker then selects an entry by value,
 * and getTime returns the selected string.
 */
package com.zenbeza.microcomm.healthy.view.pickerview.view;

import android.view.View;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.ArrayWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WheelTwo {
	public static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private View view;
	private WheelView wv_one;

	ArrayList<String> list_one = new ArrayList<String>();

	public WheelTwo(View view) {
		super();
		this.view = view;
		setView(view);
		init();
	}

	private void init() {

		list_one = new ArrayList<String>();

		for (int i = 30; i <= 60; i += 5) {
			list_one.add((i < 10 ? "0" : "") + i);
		}

		view.getContext();
		wv_one = (WheelView) view.findViewById(R.id.min);
		wv_one.setAdapter(new ArrayWheelAdapter<String>(list_one));
		wv_one.setCurrentItem(0);

		view.findViewById(R.id.day).setVisibility(View.GONE);
		view.findViewById(R.id.hour).setVisibility(View.GONE);
		view.findViewById(R.id.year).setVisibility(View.GONE);
		view.findViewById(R.id.month).setVisibility(View.GONE);

		wv_one.setTextSize(24);

	}

	public void setCyclic(boolean cyclic) {

		wv_one.setCyclic(cyclic);
	}

	public void setPicker(int time) {

		// Matching is by string, so 45 selects index 3, while a value not in the list, such as 42,
		// leaves the selection unchanged.
		for (int i = 0; i < list_one.size(); i++) {

			if (list_one.get(i).equals(String.valueOf(time))) {

				wv_one.setCurrentItem(i);
			}
		}
	}

	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public String getTime() {
		return list_one.get(wv_one.getCurrentItem());
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
