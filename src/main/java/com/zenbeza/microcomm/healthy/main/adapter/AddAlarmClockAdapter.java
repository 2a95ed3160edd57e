/*
 * Supplies the four repeat-mode choices shown when adding an alarm and marks one of them as
 * selected. The labels are read once in the constructor from the only_one, workday, workday_sat
 * and every_day string resources. The selected index is held in selector, which starts at 0.
 * setClockSelector changes it and redraws the list, so only the row whose position equals it gets
 * the highlighted icon.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加闹钟界面重复方式选择列表的Adapter
 *
 */

public class AddAlarmClockAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> data ;
	/**
	 * Index of the chosen row, from 0 to 3, in the order initData builds the list. It stays 0
	 * until setClockSelector is called. A value outside that range leaves no row highlighted.
	 */
	private int selector = 0;
	
	public AddAlarmClockAdapter(Context context) {
		data = initData(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Stores the new index, then calls notifyDataSetChanged so that visible rows rebind and the
	 * icon moves to the new row.
	 */
	public void setClockSelector(int selector){
		this.selector = selector;
		notifyDataSetChanged();
	}
	
	public int getClockSelector(){
		return selector;
	}
	
	/**
	 * Returns the field itself, so callers see and share the same list that getCount and getView
	 * read.
	 */
	public List<String> getData(){
		return data;
	}
	
	/**
	 * The order of these adds fixes what each position means, and the selector index follows the
	 * same order.
	 */
	private List<String> initData(Context mContext){
		List<String> string = new ArrayList<String>();
		string.add(mContext.getResources().getString(R.string.only_one));
		string.add(mContext.getResources().getString(R.string.workday));
		string.add(mContext.getResources().getString(R.string.workday_sat));
		string.add(mContext.getResources().getString(R.string.every_day));
		return string;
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
		ViewHolder holder;
		if (convertView == null) {
			// Each row is inflated once and its child views are cached in a ViewHolder stored as
			// the tag; recycled rows get the holder back through getTag.
			convertView = mInflater.inflate(R.layout.item_add_alarm_clock, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_add_clock_tv);
			holder.img = (ImageView) convertView.findViewById(R.id.item_add_clock_img);
			holder.top_tv = (TextView) convertView.findViewById(R.id.item_mine_tv_top);
			holder.bottom_tv = (TextView) convertView.findViewById(R.id.item_mine_tv_bottom);
			holder.top_tv1 = (TextView) convertView.findViewById(R.id.item_mine_tv_top1);
			holder.bottom_tv1 = (TextView) convertView.findViewById(R.id.item_mine_tv_bottom1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both top dividers are hidden on every row. Only the last row shows bottom_tv, and every
		// other row shows bottom_tv1. Views are recycled, so each visibility has to be set on
		// every bind, not only when the row is inflated.
		holder.top_tv1.setVisibility(View.GONE);
		holder.top_tv.setVisibility(View.GONE);
		if(position == data.size() - 1){
			holder.bottom_tv.setVisibility(View.VISIBLE);
			holder.bottom_tv1.setVisibility(View.GONE);
		}else{
			holder.bottom_tv.setVisibility(View.GONE);
			holder.bottom_tv1.setVisibility(View.VISIBLE);
		}
		//数据操作
		holder.tv.setText(data.get(position));
		// The icon is set on every bind, so a recycled row that was highlighted is reset once its
		// position no longer equals selector.
		holder.img.setImageResource(selector == position ? R.drawable.add_clock_icon_selector : R.drawable.add_clock_icon);
		
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv;
		private TextView top_tv;
		private TextView bottom_tv;
		private TextView top_tv1;
		private TextView bottom_tv1;
		private ImageView img;
	}

}
