/*
 * Lists blood pressure readings, one row each, with a date header, a time and the getShrink and
 * getDiastolic values as text, using the heart-rate record row layout. Rows are grouped by day: a
 * row hides its header when its getDate equals the previous row's, so readings of one day must sit
 * next to each other in the list. The list can be appended to with addData or replaced with
 * setData, and getCount treats a null list as empty.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.BloodPressureData;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BloodRessureAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * This initial list is replaced in the constructor by the caller's list, which is used
	 * directly.
	 */
	private List<BloodPressureData> data = new ArrayList<BloodPressureData>();

	public BloodRessureAdapter(Context mContext, List<BloodPressureData> data) {
		this.mContext = mContext;
		this.data = data;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Appends to the current list, which is the caller's own list unless setData has replaced it.
	 */
	public void addData(List<BloodPressureData> list) {
		this.data.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Swaps in the given list without copying it. A null list is accepted and shows no rows,
	 * because getCount checks for null.
	 */
	public void setData(List<BloodPressureData> list) {
		this.data = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		BloodPressureData dataObj = data.get(position);
		if (convertView == null) {

			convertView = mInflater
					.inflate(R.layout.item_heart_rate_record, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.tv_key = (TextView) convertView
					.findViewById(R.id.item_heart_rate_tv_key);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.item_heart_rate_tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.item_heart_rate_tv_content);
			holder.top_tv = (TextView) convertView
					.findViewById(R.id.item_mine_tv_top);
			holder.bottom_tv = (TextView) convertView
					.findViewById(R.id.item_mine_tv_bottom);
			holder.top_tv1 = (TextView) convertView
					.findViewById(R.id.item_mine_tv_top1);
			holder.bottom_tv1 = (TextView) convertView
					.findViewById(R.id.item_mine_tv_bottom1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.top_tv1.setVisibility(View.GONE);
		holder.top_tv.setVisibility(View.GONE);
		if (position == data.size() - 1) {
			holder.bottom_tv.setVisibility(View.VISIBLE);
			holder.bottom_tv1.setVisibility(View.GONE);
		} else {
			holder.bottom_tv.setVisibility(View.GONE);
			holder.bottom_tv1.setVisibility(View.VISIBLE);
		}

		String[] timeString = getDay(dataObj.getDate() + "");

		// 设置内容
		StringBuilder bpString = new StringBuilder();
		// For example, the values 120 and 80 become "120/80mmHg", with no space before the unit.
		bpString.append(dataObj.getShrink()).append("/")
				.append(dataObj.getDiastolic()).append("mmHg");

		// The header shows the int date and the time line shows the int minute value, each
		// converted to text by DateTimeUtil.
		holder.tv_key.setText(DateTimeUtil.convertIntDateToStr(dataObj
				.getDate()));
		holder.tv_time.setText(DateTimeUtil.convertIntTimeToStr(dataObj.getMinute()));
		holder.tv_content.setText(bpString);
		// Row 0 always shows its header. A later row hides it when its int date equals the row
		// above: if rows 0 and 1 share a date, row 0 shows the header and row 1 hides it. Both
		// branches set the visibility because rows are recycled.
		if (position != 0 && position > 0
				&& isSameDay(data.get(position).getDate(), data.get(position - 1).getDate())) {
			holder.ll_item.setVisibility(View.GONE);
		} else {
			holder.ll_item.setVisibility(View.VISIBLE);
		}
		{
			// Sets the row background's alpha to 70 out of 255 on every bind.
			convertView.getBackground().setAlpha(70);
		}
		return convertView;

	}

	/**
	 * 判断两个时间字符串是否是同一天
	 * 
	 * @param dateStr1
	 * @param dateStr2
	 * @return
	 */
	private boolean isSameDay(String dateStr1, String dateStr2) {
		try {
			if (TextUtils.isEmpty(dateStr1) || TextUtils.isEmpty(dateStr2)) {
				return false;
			}
			// Only the first ten characters are compared, the date part of a "yyyy-MM-dd ..."
			// string. A shorter string throws, is caught, and the method returns false.
			String day1 = dateStr1.substring(0, 10);
			String day2 = dateStr2.substring(0, 10);
			return day1.equals(day2);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 得到时间数组
	 * 
	 * @param date
	 * @return
	 */
	private String[] getDay(String date) {
		try {
			if (TextUtils.isEmpty(date)) {
				return new String[2];
			}
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Only a 19-character "yyyy-MM-dd HH:mm:ss" string is split: month from characters
			// 5–7, day from 8–10 and HH:mm from 11–16. Any other length returns an array of two
			// nulls.
			if (date.length() == 19) {
				String month = date.substring(5, 7);
				String day = date.substring(8, 10);
				String time = date.substring(11, 16);
				return new String[] {
						String.format(mContext.getResources().getString(
								R.string.heart_rate_time), month, day), time };
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return new String[2];
	}

	/**
	 * 判断两个日期是否是同一天
	 * 
	 * @param dateStr1
	 * @param dateStr2
	 * @return
	 */
	private boolean isSameDay(int dateStr1, int dateStr2) {
		try {
			// This is the int overload that getView calls with getDate values; it is plain
			// equality.
			return dateStr1 == dateStr2;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	class ViewHolder {

		private LinearLayout ll_item;
		private TextView tv_key;
		private TextView tv_time;
		private TextView tv_content;
		private TextView top_tv;
		private TextView bottom_tv;
		private TextView top_tv1;
		private TextView bottom_tv1;
	}
}
