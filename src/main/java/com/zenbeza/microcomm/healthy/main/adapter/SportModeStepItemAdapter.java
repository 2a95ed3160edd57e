/*
 * Adapter for the records of one step-mode session. Each row's value is computed in getView from
 * its bean, so the same list can be shown as steps or as calories by building the adapter with a
 * different type.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.SportModeStepBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;

import java.util.List;

/**
* @Description: 计步运动模式下一次运动的记录: time and steps (type 1002) or calories per row
*
*/
public class SportModeStepItemAdapter extends BaseAdapter {

	private List<SportModeStepBean> data;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * 1002 selects steps; any other value selects calories.
	 */
	private int type;

	public SportModeStepItemAdapter(Context context, List<SportModeStepBean> res, int type) {
		mContext = context;
		data = res;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = mInflater.inflate(R.layout.item_sportmode_item, parent, false);
		}
		SportModeStepBean bean = data.get(position);
		String value;
		if (type == 1002) {
			value = bean.getStep() + mContext.getString(R.string.step);
		} else {
			// Calories are the step-derived value plus the heart-rate calories; the inner
			// parentheses make them add as numbers before the unit is appended, otherwise the two
			// would be joined as text.
			value = (StepDataConverterUtil.getCalByStep(bean.getStep()) + bean.getHrCalorie()) + mContext.getString(R.string.movement_cal_unit);
		}
		((TextView) convertView.findViewById(R.id.sportmode_item_tv_time)).setText(DateTimeUtil.convertIntTimeToStr(bean.getMinute()));
		((TextView) convertView.findViewById(R.id.sportmode_item_tv_value)).setText(value);
		return convertView;
	}
}
