/*
 * Adapter that shows one heart-rate sample per row: the minute value formatted by DateTimeUtil,
 * and the rate followed by its unit string.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;

import java.util.List;

/**
* @Description: 心率运动模式下一次运动的心率: time and heart rate per row
*
*/
public class SportModeHRItemAdapter extends BaseAdapter {

	private List<HeartRateBean> data;
	private Context mContext;
	private LayoutInflater mInflater;

	public SportModeHRItemAdapter(Context context, List<HeartRateBean> res) {
		mContext = context;
		// Keeps the caller's list itself, so changes to it show after notifyDataSetChanged.
		data = res;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of failing.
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
		// Rows are recycled, and both text views are rewritten on every call, so no stale value
		// remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sportmode_item, parent, false);
		}
		HeartRateBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.sportmode_item_tv_time)).setText(DateTimeUtil.convertIntTimeToStr(bean.getMinute()));
		((TextView) convertView.findViewById(R.id.sportmode_item_tv_value)).setText(bean.getHeartRate() + mContext.getString(R.string.heartRate_unit));
		return convertView;
	}
}
