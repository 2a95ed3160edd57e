/*
 * Adapter for per-day step records. The type and unit fixed at construction pick what each row
 * shows, and setData swaps the list without building a new adapter.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.RecordInfo;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.Utils;

import java.util.List;

/**
* @Description: 步数记录: one day per row, showing steps (type 1002), calories (1001) or
* distance (1000; unit 0 km, else mile)
*
*/
public class StepRecordAdapter extends BaseAdapter {

	private List<RecordInfo> data;
	private Context mContext;
	private LayoutInflater mInflater;
	private int type;
	private int unit;

	public StepRecordAdapter(Context context, List<RecordInfo> res, int type, int unit) {
		mContext = context;
		data = res;
		this.type = type;
		this.unit = unit;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<RecordInfo> res) {
		data = res;
		// Refreshes the rows right away; passing null empties the list.
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_step_record, parent, false);
		}
		RecordInfo info = data.get(position);
		String date = info.getDate();
		// An eight-character date such as 12345678 becomes 1234-56-78; null, or any other length,
		// is shown unchanged.
		if (date != null && date.length() == 8) {
			date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
		}
		String value;
		switch (type) {
			case 1001:
				value = Utils.roundOne(info.getCalorie()) + mContext.getString(R.string.movement_cal_unit);
				break;
			case 1000:
				// Distance is computed from the step count, not read from the record: unit 0 uses
				// the one-argument getDistance with the km label, and any other unit uses the
				// two-argument form with the mile label.
				value = unit == 0 ? StepDataConverterUtil.getDistance(info.getStep()) + mContext.getString(R.string.movement_distance_unit_km)
						: StepDataConverterUtil.getDistance(info.getStep(), 0) + mContext.getString(R.string.movement_distance_unit_mile);
				break;
			// Any type other than 1000 and 1001, including 1002, shows the raw step count.
			default:
				value = info.getStep() + mContext.getString(R.string.step);
				break;
		}
		((TextView) convertView.findViewById(R.id.step_record_tv_date)).setText(date);
		((TextView) convertView.findViewById(R.id.step_record_tv_value)).setText(value);
		return convertView;
	}
}
