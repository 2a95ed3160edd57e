/*
 * Supplies a ListView with one row per body-temperature reading, reusing the heart-rate record row
 * layout. The list from the constructor or setData is held by reference, and addData appends to it
 * before redrawing. getView shows the date, time and temperature in the unit chosen in
 * preferences. It groups rows by day by showing the header block only on the first row of each
 * date, so readings of the same date must be adjacent. The last row gets a different bottom
 * divider from the others.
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

import com.zenbeza.bracelet.bean.ThermometerBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ThermometerAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument. Since the caller's list is kept rather than copied,
	 * addData also grows that list.
	 */
	private List<ThermometerBean> data = new ArrayList<ThermometerBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public ThermometerAdapter(Context context, List<ThermometerBean> res) {
		mContext = context;
		data = res;
		mInflater = LayoutInflater.from(context);
	}
	
	public void addData(List<ThermometerBean> res){
		data.addAll(res);
		notifyDataSetChanged();
	}
	
	public void setData(List<ThermometerBean> res){
		data = res;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		ThermometerBean bean = data.get(position);
		ViewHolder holder;
		// Child views are found once per inflated row and then reached through the ViewHolder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_heart_rate_record,
					null);
			holder = new ViewHolder();
			holder.ll_item=(LinearLayout)convertView.findViewById(R.id.ll_item);
			holder.tv_key = (TextView)convertView.findViewById(R.id.item_heart_rate_tv_key);
			holder.tv_time = (TextView)convertView.findViewById(R.id.item_heart_rate_tv_time);
			holder.tv_content = (TextView)convertView.findViewById(R.id.item_heart_rate_tv_content);
			holder.top_tv=(TextView)convertView.findViewById(R.id.item_mine_tv_top);
			holder.bottom_tv=(TextView)convertView.findViewById(R.id.item_mine_tv_bottom);
			holder.top_tv1=(TextView)convertView.findViewById(R.id.item_mine_tv_top1);
			holder.bottom_tv1=(TextView)convertView.findViewById(R.id.item_mine_tv_bottom1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every visibility is set on each bind because a recycled row keeps its previous state.
		// The last row shows bottom_tv and every other row shows bottom_tv1.
		holder.top_tv1.setVisibility(View.GONE);
		holder.top_tv.setVisibility(View.GONE);
		if (position ==  data.size()-1) {
			holder.bottom_tv.setVisibility(View.VISIBLE);
			holder.bottom_tv1.setVisibility(View.GONE);
		}else{
			holder.bottom_tv.setVisibility(View.GONE);
			holder.bottom_tv1.setVisibility(View.VISIBLE);
		}
		//温度的单位
		int unit = PreferenceUtils.getPrefInt(mContext, "movnow_setting_unit", 0);
		getDay(bean.getDate()+"");
		StringBuilder sb = new StringBuilder();
		// The unit preference is read on every bind, so a change appears as rows are redrawn. The
		// default 0 gives Celsius through StringUtil.convertTempToString. Any other value converts
		// to Fahrenheit and rounds through Utils.roundOne.
		if (unit == 0) {
			sb.append(StringUtil.convertTempToString(bean.getTemp())).append(" ").append("℃");
		} else {
			sb.append(Utils.roundOne(Utils.tempetureToFahrenheit(bean.getTemp()))).append(" ").append("℉");
		}
		holder.tv_key.setText(DateTimeUtil.convertIntDateToStr(bean.getDate()));
		holder.tv_time.setText(DateTimeUtil.convertIntTimeToStr(bean.getMinute()));
		holder.tv_content.setText(sb);
		// The header shows on the first row and wherever the date differs from the row above. For
		// example, dates A, A, B at positions 0, 1 and 2 give visible, hidden, visible.
		if(position == 0 || !(position > 0 && isSameDay(data.get(position).getDate(), data.get(position - 1).getDate()))){
			holder.ll_item.setVisibility(View.VISIBLE);
		}else{
			holder.ll_item.setVisibility(View.GONE);
		}
		// Alpha 70 out of 255 leaves the background about 27 percent opaque.
		convertView.getBackground().setAlpha(70);
		return convertView;
	}
	
	/**
     * 判断两个时间是否为同一天（比较前10位的日期部分）
     */
    private boolean isSameDay(String pTime1,String pTime2) {
        boolean dayForWeek = false;
        try {
            if(TextUtils.isEmpty(pTime1) || TextUtils.isEmpty(pTime2)){
                return false;
            }
            // A string shorter than ten characters makes substring throw, and the catch turns that
            // into false.
            dayForWeek = pTime1.substring(0, 10).equals(pTime2.substring(0, 10)) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayForWeek;
    }

	/**
	 * Holds a row's child views so the lookups run once per inflated row.
	 */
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
	
	/**
	 * Dates are compared as whole int values, so only identical encoded dates share a header.
	 */
	private boolean isSameDay(int date1, int date2) {
		boolean ret = false;
		try {
			if (date1 == date2) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns two slots from a "yyyy-MM-dd HH:mm:ss" string: the heart_rate_time template filled
	 * with the month and day, and the "HH:mm" part. Both slots stay null for an empty string or
	 * any other length.
	 */
	private String[] getDay(String date) {
		
		String[] day=new String[2];
		try {
			if(TextUtils.isEmpty(date)){
				return day;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(date.length() == "yyyy-MM-dd HH:mm:ss".length()){
				// Indices 5 to 7 give the month and 8 to 10 the day.
				day[0] = String.format(mContext.getResources().getString(R.string.heart_rate_time), date.substring(5, 7),date.substring(8, 10));
				day[1] = date.substring(11, 16);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return day;
	}
}
