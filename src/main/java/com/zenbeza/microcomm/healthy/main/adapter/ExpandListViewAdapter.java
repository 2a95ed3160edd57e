/*
 * Shows movement history as an expandable list. Each HistroyMovementInfo in groupRecord is a day
 * header, and the MovementInfo entries from its getDetails list are that day's child rows. Headers
 * show the day and month, the distance divided by 1000 with two decimals, and the goal distance;
 * children show start time, duration and distance. Both view methods reuse rows through holders
 * kept as view tags, and setList or addList change the data and then ask the view to redraw.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.HistroyMovementInfo;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ExpandListViewAdapter extends BaseExpandableListAdapter {

	private final String TAG = ExpandListViewAdapter.class.getSimpleName();

	private Context mContext;
	private Resources res;
	private LayoutInflater mInflater;

	/**
	 * Formats with exactly two decimals, e.g. 5234 / 1000 = 5.234 gives "5.23".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Public and may be null: only getGroupCount checks for null, so the other methods need a
	 * non-null list.
	 */
	public List<HistroyMovementInfo> groupRecord;

	public ExpandListViewAdapter(Context context,
			List<HistroyMovementInfo> list) {
		this.mInflater = LayoutInflater.from(context);
		this.res = context.getResources();
		this.mContext = context;

		this.groupRecord = list;
	}

	/**
	 * Stores the given list object itself, so later addList calls append to the caller's list.
	 */
	public void setList(List<HistroyMovementInfo> list) {
		this.groupRecord = list;

		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list, which must be non-null and allow addAll; the new days follow
	 * the ones already shown.
	 */
	public void addList(List<HistroyMovementInfo> list) {
		this.groupRecord.addAll(list);

		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupRecord == null ? 0 : groupRecord.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of its details list, which must be non-null.
		List<MovementInfo> smallRecords = groupRecord.get(groupPosition)
				.getDetails();

		Lug.i(TAG, "getChildrenCount:" + smallRecords.size());

		return smallRecords.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		Lug.i(TAG, "getGroup:" + groupRecord.get(groupPosition));

		return groupRecord.get(groupPosition);
	}

	@Override
	public MovementInfo getChild(int groupPosition, int childPosition) {
		List<MovementInfo> list = groupRecord.get(groupPosition).getDetails();
		Lug.i(TAG, "getChild:" + list.get(childPosition));
		return list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because only the child position is used; hasStableIds
		// returning false matches that.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private static class ViewHeadHolder {
		public TextView movement_date;
		public TextView movement_month;
		public TextView movement_distance;
		public TextView movement_aim_distance;
	}

	private static class ViewHolder {
		public TextView movement_time;
		public TextView movement_detail_time;
		public TextView movement_distance_child;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHeadHolder holder;
		if (convertView == null) {
			holder = new ViewHeadHolder();
			convertView = mInflater.inflate(
					R.layout.item_movement_history_group, null);
			holder.movement_date = (TextView) convertView
					.findViewById(R.id.movement_date);
			holder.movement_month = (TextView) convertView
					.findViewById(R.id.movement_month);

			holder.movement_distance = (TextView) convertView
					.findViewById(R.id.movement_distance);
			holder.movement_aim_distance = (TextView) convertView
					.findViewById(R.id.movement_aim_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeadHolder) convertView.getTag();
		}

		HistroyMovementInfo record = groupRecord.get(groupPosition);
		// The record date is turned into a string so that formatDate, substring and TimeUtils can
		// work on its characters.
		String date = String.valueOf(record.getDate());
		
		Lug.i(TAG, "-----date----->" + date);

		String result = formatDate(date);

		Lug.i(TAG, "-----formatString----->" + result + "len = " + date.length());

		if(result.length() == 8) {
			// 2014 06 17
			String m = date.substring(4, 6);//月
			String d =  date.substring(6);//日
			holder.movement_month.setText(m+mContext.getString(R.string.movement_month));
			holder.movement_date.setText(d);
		}else {
			// Month names come from the mon_item array indexed by TimeUtils.getMon minus one, so a
			// month value of 1 selects the first entry.
			String[] mon = mContext.getResources().getStringArray(R.array.mon_item);
			holder.movement_date.setText("" + TimeUtils.getDay(date));
			holder.movement_month.setText(mon[TimeUtils.getMon(date) - 1]);
		}

		// The distance is divided as a float before formatting, so 1500 shows as "1.50" followed
		// by the km unit string.
		holder.movement_distance.setText(df.format(((float) record.getDistance() / 1000))
				+ mContext.getString(R.string.movement_distance_unit_km));

		// Unlike the distance, the goal value is shown without dividing by 1000 or formatting.
		holder.movement_aim_distance.setText(record.getGoalDistance()
				+ mContext.getString(R.string.movement_distance_unit_km));
		Lug.i(TAG, "getGroupView:" + convertView.toString());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_movement_history_child, null);

			holder.movement_time = (TextView) convertView
					.findViewById(R.id.movement_time);
			holder.movement_distance_child = (TextView) convertView
					.findViewById(R.id.movement_distance_child);
			holder.movement_detail_time = (TextView) convertView
					.findViewById(R.id.movement_detail_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MovementInfo small_record = getChild(groupPosition, childPosition);

		holder.movement_time.setText(DateTimeUtil.convertIntTimeToStr(small_record.getStartTime()));
		try 
		{
			// If building the duration text throws NumberFormatException, the row falls back to
			// the text for a duration of 0 instead of failing.
			holder.movement_detail_time.setText(DateTimeUtil.getDuration(small_record.getDuration()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			holder.movement_detail_time.setText(DateTimeUtil.getDuration(0));
		}
		
		try {
			// The distance goes through Double.valueOf before dividing by 1000; a
			// NumberFormatException there leaves "0.00" plus the km unit.
			holder.movement_distance_child.setText(df.format(Double.valueOf(small_record
					.getDistance())/1000) + mContext.getString(R.string.movement_distance_unit_km));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			holder.movement_distance_child.setText(df.format(0) + mContext.getString(R.string.movement_distance_unit_km));
		}

		Lug.i(TAG, "getChildView:" + convertView.toString());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so child click listeners receive clicks.
		return true;
	}

	/**
	 * Only an 8-character string is split into year-month-day with dashes, e.g. "20140617" becomes
	 * "2014-06-17"; any other length is returned unchanged.
	 */
	private String formatDate(String date) {
		String result;
		
		int len = date.length();
		
		StringBuffer sb;
		
		if (len == 8) {
			sb = new StringBuffer();
			sb.append(date.substring(0, 4)).append("-")//年  
					.append(date.substring(4, 6)).append("-")//月
					.append(date.substring(6));//日
			result = sb.toString();
		} else {
			result = date;
		}
		return result;
	}
}
