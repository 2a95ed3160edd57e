/*
 * Supplies one row per heart-rate sport session, showing its date, start and end times, average
 * heart rate and a nested list of that session's heart-rate samples. Each bind builds a new
 * SportModeHRItemAdapter for the nested NoScrollListView, so a recycled row lists the samples of
 * the session it now shows. The list given to the constructor is kept by reference and must not be
 * null, since getCount reads its size.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 心率运动模式下的Item
*
*/
public class SportModeHRAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument.
	 */
	private List<SportModeBean> data = new ArrayList<SportModeBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public SportModeHRAdapter(Context context, List<SportModeBean> res) {
		mContext = context;
		data = res;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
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
		SportModeBean bean = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_sportmode_heartrate, null);
			holder = new ViewHolder();
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_sport_date);
			holder.tv_start_time = (TextView)convertView.findViewById(R.id.tv_start_time);
			holder.tv_end_time = (TextView)convertView.findViewById(R.id.tv_end_time);
			holder.tv_average_title = (TextView)convertView.findViewById(R.id.tv_average_title);
			holder.tv_average_data = (TextView)convertView.findViewById(R.id.tv_average_data);
			holder.lv_heartRate=(NoScrollListView)convertView.findViewById(R.id.lv_heart_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_date.setText(DateTimeUtil.convertIntDateToStr(bean.getDate()));
		// start_time and end_time are format templates. Each one receives the time string that
		// DateTimeUtil.convertIntTimeToStr produces from the session's int time.
		holder.tv_start_time.setText(String.format(mContext.getResources().getString(R.string.start_time), DateTimeUtil.convertIntTimeToStr(bean.getStartTime())));
		holder.tv_end_time.setText(String.format(mContext.getResources().getString(R.string.end_time), DateTimeUtil.convertIntTimeToStr(bean.getEndTime())));
		// The average is shown as the bare number with the unit text appended directly and no
		// space.
		holder.tv_average_data.setText(String.valueOf(bean.getAverageHeartRate()) + "bmp");
		// The title is set on every bind. The same layout is also inflated by
		// SportModeStepAdapter, which puts a different title in this view.
		holder.tv_average_title.setText(mContext.getResources().getString(R.string.average_heart_rate));
		// Replacing the nested adapter on every bind stops a reused row from keeping the previous
		// session's samples.
		holder.lv_heartRate.setAdapter(new SportModeHRItemAdapter(mContext,bean.getHeartRateBeanList()));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_date;
		private NoScrollListView lv_heartRate;
		private TextView tv_start_time;
		private TextView tv_end_time;
		private TextView tv_average_title;
		private TextView tv_average_data;
	}
}
