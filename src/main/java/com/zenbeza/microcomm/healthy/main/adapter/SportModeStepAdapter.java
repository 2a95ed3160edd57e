/*
 * Supplies one row per step-based sport session, reusing the heart-rate session layout and its
 * view IDs. The type code fixed at construction decides the summary: 1002 shows total steps, and
 * any other code shows calories. The same code is passed to each nested SportModeStepItemAdapter,
 * which lists the session's step records inside the view named lv_heartRate. The constructor's
 * list is kept by reference and must not be null.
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
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SportModeStepAdapter extends BaseAdapter {

	private List<SportModeBean> data = new ArrayList<SportModeBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * 1002 is also the code that SportModeGridViewAdapter labels with the step word.
	 */
	private int type;

	public SportModeStepAdapter(Context context, List<SportModeBean> res,int type) {
		mContext = context;
		data = res;
		this.type = type;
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
		holder.tv_start_time.setText(String.format(mContext.getResources().getString(R.string.start_time), DateTimeUtil.convertIntTimeToStr(bean.getStartTime())));
		holder.tv_end_time.setText(String.format(mContext.getResources().getString(R.string.end_time), DateTimeUtil.convertIntTimeToStr(bean.getEndTime())));
		// Both branches set the title and the value, so a recycled row never keeps the other
		// mode's text.
		if (type == 1002) {			
			// The step count is followed directly by the step word, with no space.
			holder.tv_average_data.setText(String.valueOf(bean.getTotalStep()) + mContext.getString(R.string.step));
			holder.tv_average_title.setText(mContext.getResources().getString(R.string.total_steps));
		}else{
			// The calorie text puts the value from StepDataConverterUtil.getCalByStep for the
			// session's total steps together with the session's heart-rate calorie value, then
			// appends the calorie unit.
			holder.tv_average_data.setText(StepDataConverterUtil.getCalByStep(bean.getTotalStep()) + bean.getHrCalorie()+ mContext.getString(R.string.movement_cal_unit));
			holder.tv_average_title.setText(mContext.getResources().getString(R.string.Calories));
		}
		// A new nested adapter on every bind keeps a recycled row from showing another session's
		// records. The type is passed on so the nested rows follow the same mode.
		holder.lv_heartRate.setAdapter(new SportModeStepItemAdapter(mContext,bean.getStepBeanList(),type));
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
