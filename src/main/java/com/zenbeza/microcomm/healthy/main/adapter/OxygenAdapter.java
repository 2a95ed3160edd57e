/*
 * Supplies a ListView with one row per blood-oxygen reading, reusing the heart-rate record row
 * layout. The list passed to the constructor or to setData is held by reference, and addData
 * appends to that same list before asking the view to redraw. getView shows each reading's date,
 * time of day and percentage. It groups rows by day by showing the header block only on the first
 * row of each date, so readings of the same date must sit next to each other in the list. The last
 * row gets a different bottom divider from all the others.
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

import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OxygenAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument. Because the caller's list is kept rather than copied,
	 * addData also grows the caller's list.
	 */
	private List<BloodOxygenBean> data = new ArrayList<BloodOxygenBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public OxygenAdapter(Context context, List<BloodOxygenBean> res) {
		mContext = context;
		data = res;
		mInflater = LayoutInflater.from(context);
	}
	
	public void addData(List<BloodOxygenBean> res){
		data.addAll(res);
		notifyDataSetChanged();
	}
	
	public void setData(List<BloodOxygenBean> res){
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
		BloodOxygenBean bean = data.get(position);
		ViewHolder holder;
		// Child views are inflated and looked up only for a fresh row. A recycled row carries its
		// ViewHolder in its tag, so the findViewById calls run once per row view.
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
		// Every visibility is set on each bind because a recycled row keeps the state its previous
		// position left. The last row shows bottom_tv and every other row shows bottom_tv1.
		holder.top_tv1.setVisibility(View.GONE);
		holder.top_tv.setVisibility(View.GONE);
		if (position ==  data.size()-1) {
			holder.bottom_tv.setVisibility(View.VISIBLE);
			holder.bottom_tv1.setVisibility(View.GONE);
		}else{
			holder.bottom_tv.setVisibility(View.GONE);
			holder.bottom_tv1.setVisibility(View.VISIBLE);
		}
		
		getDay(bean.getDate()+"");
		StringBuilder sb = new StringBuilder();
		// The content is the value, a space and a percent sign, so a reading of 97 shows as "97
		// %".
		sb.append(bean.getBloodOxygen()).append(" ").append("%");
		holder.tv_key.setText(DateTimeUtil.convertIntDateToStr(bean.getDate()));
		holder.tv_time.setText(DateTimeUtil.convertIntTimeToStr(bean.getMinute()));
		holder.tv_content.setText(sb);
		// The header block shows on the first row and wherever the date differs from the row
		// above. For example, dates A, A, B at positions 0, 1 and 2 give visible, hidden, visible.
		if(position == 0 || !(position > 0 && isSameDay(data.get(position).getDate(), data.get(position - 1).getDate()))){
			holder.ll_item.setVisibility(View.VISIBLE);
		}else{
			holder.ll_item.setVisibility(View.GONE);
		}
		// Drawable alpha runs from 0 to 255, so 70 leaves the row background about 27 percent
		// opaque.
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
	 * Holds a row's child views so they are found once at inflation and fetched back through the
	 * view tag.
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
	 * Dates are compared as whole int values, so two rows share a header only when their encoded
	 * dates are identical.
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
	 * Builds a two-slot label from a string in the "yyyy-MM-dd HH:mm:ss" layout. Slot 0 is the
	 * heart_rate_time template filled with the month and day, and slot 1 is the hours and minutes.
	 * For an empty string, or a string of any other length, both slots stay null.
	 */
	private String[] getDay(String date) {
		
		String[] day=new String[2];
		try {
			if(TextUtils.isEmpty(date)){
				return day;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(date.length() == "yyyy-MM-dd HH:mm:ss".length()){
				// Characters 5 to 7 hold the month and 8 to 10 the day, and substring(11, 16)
				// takes "HH:mm" out of the time part.
				day[0] = String.format(mContext.getResources().getString(R.string.heart_rate_time), date.substring(5, 7),date.substring(8, 10));
				day[1] = date.substring(11, 16);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return day;
	}
}
