/*
 * Shows a list of event reminders from a List<EventBean> supplied by the caller. The adapter keeps
 * that same list object, so addData and getData act on the caller's list. getView reuses rows
 * through a ViewHolder kept as the row's tag. It hides both top dividers, shows one of two bottom
 * dividers depending on whether the row is last, and fills in the formatted event time and the
 * event name.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.EventBean;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.Lug;

import java.util.ArrayList;
import java.util.List;

public class EventRemindListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with its argument, so passing null makes getCount
	 * throw a NullPointerException.
	 */
	private List<EventBean> data = new ArrayList<EventBean>();
	private LayoutInflater mInflater;
	private Context mContext;

	public EventRemindListAdapter(Context context, List<EventBean> list) {
		this.data = list;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Inserting at index 0 makes the newest event the first row; every older row moves down one
	 * position, and notifyDataSetChanged makes the list redraw.
	 */
	public void addData(EventBean bean) {
		data.add(0, bean);
		this.notifyDataSetChanged();
	}

	public List<EventBean> getData() {
		return data;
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
		// Position doubles as the id, so an item's id changes when addData puts a new item in
		// front of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventBean bean = data.get(position);
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; the holder saved with setTag lets
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_event_list, null);
			holder = new ViewHolder();

			holder.tv_time = (TextView) convertView
					.findViewById(R.id.item_event_list_tv_right);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.item_event_list_tv_left);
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
		// only the last item shows the closing divider
		holder.top_tv1.setVisibility(View.GONE);
		holder.top_tv.setVisibility(View.GONE);
		// Both branches set both views because a recycled row keeps the visibility from its last
		// use; with three items, position 2 shows bottom_tv and positions 0 and 1 show bottom_tv1.
		if (position == data.size() - 1) {
			holder.bottom_tv.setVisibility(View.VISIBLE);
			holder.bottom_tv1.setVisibility(View.GONE);

		} else {
			holder.bottom_tv.setVisibility(View.GONE);
			holder.bottom_tv1.setVisibility(View.VISIBLE);
		}

		holder.tv_time.setText(DateTimeUtil.formartMin(bean.getEventTime()));

		holder.tv_content.setText(bean.getEventName());

		Lug.d("xwj", "time==" + bean.getEventTime());

		return convertView;
	}

	class ViewHolder {
		private TextView tv_time;
		private TextView tv_content;
		private TextView top_tv;
		private TextView bottom_tv;
		private TextView top_tv1;
		private TextView bottom_tv1;
	}

}
