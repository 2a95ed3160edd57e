/*
 * Shows the stored alarms, one row per AlarmClockBean, with its time, a repeat label, the time
 * remaining or a closed label, and an on/off switch. Toggling the switch sends a set-remind or
 * cancel-alarm command through BlueToothUtil, updates the bean and saves the whole list with
 * StorageUtil under the default device's address plus "AlarmClock". A long press asks for
 * confirmation, then cancels, removes and saves the alarm in the same way. A tap opens
 * AddAlarmClockActivity with the bean. The adapter holds the caller's list directly, so additions,
 * deletions and toggles change that list too.
 */
package com.zenbeza.microcomm.healthy.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.BleAlarmRemindParam;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.AlarmClockBean;
import com.zenbeza.microcomm.healthy.main.activity.AddAlarmClockActivity;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.TimeUtils;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 闹钟列表的ListBaseAdapter
 *
 */

public class AlarmClockListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * This initial list is replaced in the constructor by the caller's list, which is then shared
	 * rather than copied.
	 */
	private List<AlarmClockBean> data = new ArrayList<AlarmClockBean>();

	public AlarmClockListAdapter(Context mContext, List<AlarmClockBean> data) {

		this.data = data;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * New alarms are inserted at index 0, so the newest one appears at the top.
	 */
	public void addData(AlarmClockBean bean) {
		this.data.add(0, bean);
		this.notifyDataSetChanged();
	}

	public List<AlarmClockBean> getData() {
		return this.data;
	}

	/**
	 * 过滤掉已过期的单次闹钟
	 */
	private List<AlarmClockBean> filterData(List<AlarmClockBean> data2) {

		// Null or empty input returns null rather than an empty list.
		if (data2 == null || data2.size() == 0) {
			return null;
		}
		List<AlarmClockBean> data = new ArrayList<AlarmClockBean>();
		String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date());
		if (data2 != null && data2.size() > 0) {
			for (int i = 0; i < data2.size(); i++) {
				// Repeat type 0, which getDifferString labels only_one, keeps an alarm only if its
				// time string sorts after the formatted current time. Every other repeat type is
				// kept unconditionally.
				if (data2.get(i).getRepeatType() == 0) {
					if (data2.get(i).getTime().compareTo(nowTime) > 0) {
						data.add(data2.get(i));
					}
				} else {
					data.add(data2.get(i));
				}
			}
		}
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The bean is read before binding so that the listeners below capture this row's bean and
		// position.
		final AlarmClockBean bean = data.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_alarm_clock_list, null);
			holder = new ViewHolder();
			holder.rela = (RelativeLayout) convertView
					.findViewById(R.id.item_clock_rela);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.item_clock_tv_time);
			holder.tv_repeat = (TextView) convertView
					.findViewById(R.id.item_clock_tv_repeat);
			holder.tv_differ = (TextView) convertView
					.findViewById(R.id.item_clock_tv_differ);
			holder.top_tv = (TextView) convertView
					.findViewById(R.id.item_mine_tv_top);
			holder.bottom_tv = (TextView) convertView
					.findViewById(R.id.item_mine_tv_bottom);
			holder.top_tv1 = (TextView) convertView
					.findViewById(R.id.item_mine_tv_top1);
			holder.bottom_tv1 = (TextView) convertView
					.findViewById(R.id.item_mine_tv_bottom1);
			holder.switchCheckBox = (SwitchCheckBox) convertView
					.findViewById(R.id.item_clock_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.top_tv1.setVisibility(View.GONE);
		holder.top_tv.setVisibility(View.GONE);
		// Same divider rule as elsewhere: the last row shows bottom_tv, and all other rows show
		// bottom_tv1.
		if (position == data.size() - 1) {
			holder.bottom_tv.setVisibility(View.VISIBLE);
			holder.bottom_tv1.setVisibility(View.GONE);
		} else {
			holder.bottom_tv.setVisibility(View.GONE);
			holder.bottom_tv1.setVisibility(View.VISIBLE);
		}

		// 填充数据
		holder.tv_time.setText(bean.getTime());
		holder.tv_repeat.setText(getDifferString(bean.getRepeatType()));
		// An open alarm shows the differ_time format filled with TimeUtils.getClockString's text
		// for the bean. A closed one shows only the close string.
		holder.tv_differ
				.setText(bean.isOpen() ? String.format(
						mContext.getString(R.string.differ_time),
						TimeUtils.getClockString(mContext, bean))
						: mContext.getResources().getString(R.string.close));

		// 判断选中状态
		holder.switchCheckBox.setOnCheckedChangeListener(null);
		// The previous listener is cleared on the line above first. Without that, setChecked on a
		// recycled row would fire the old row's listener and send a Bluetooth command or save
		// data.
		holder.switchCheckBox.setChecked(bean.isOpen());
		holder.switchCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						// Turning the switch on converts the bean's time string into hour and
						// minute and maps its repeat type to a seven-entry mask with
						// getRepeatDate. Both are sent as a BleAlarmRemindParam. Turning it off
						// cancels the alarm by its time string.
						if (isChecked) {
							int hour = DateTimeUtil.convertStrTimeToHour(bean
									.getTime());
							int minutes = DateTimeUtil.convertStrTimeToMinute(bean
									.getTime());
							int repeat = bean.getRepeatType();
							int[] repeatSet = getRepeatDate(repeat);
							BleAlarmRemindParam alarmRemindParam = new BleAlarmRemindParam(
									hour, minutes, repeatSet);
							BlueToothUtil.getInstance(null).setRemind(
									alarmRemindParam);
						} else {
							BlueToothUtil.getInstance(null).cancelAlarm(
									bean.getTime());
						}
						// bean and data.get(position) are the same element as long as the list has
						// not changed since binding. The whole list is then written under the
						// device address plus "AlarmClock" before the redraw.
						bean.setOpen(isChecked);
						data.get(position).setOpen(isChecked);
						StorageUtil.writeSerialObject(
								mContext,
								data,
								BlueToothUtil.getInstance(null)
										.getDefaultDevice().getAddress()
										+ "AlarmClock");
						notifyDataSetChanged();
					}
				});

		// Open alarms get a white background with normal text colours. Closed ones use the app
		// background and the dimmed clock_no_open_txt_color for all three texts.
		if (bean.isOpen()) {
			holder.rela.setBackgroundColor(Color.WHITE);
			holder.tv_time.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.tv_repeat.setTextColor(mContext.getResources().getColor(
					R.color.clock_time_color));
			holder.tv_differ.setTextColor(mContext.getResources().getColor(
					R.color.clock_time_color));
		} else {
			holder.rela.setBackgroundColor(mContext.getResources().getColor(
					R.color.app_main_bg_color));
			holder.tv_time.setTextColor(mContext.getResources().getColor(
					R.color.clock_no_open_txt_color));
			holder.tv_repeat.setTextColor(mContext.getResources().getColor(
					R.color.clock_no_open_txt_color));
			holder.tv_differ.setTextColor(mContext.getResources().getColor(
					R.color.clock_no_open_txt_color));
		}

		// 长按事件
		holder.rela.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// The long press only opens a confirmation dialog. Nothing is deleted until its OK
				// button is pressed.
				final MineMessageDialog dialog = new MineMessageDialog(mContext);
				dialog.setTitle_text(mContext
						.getString(R.string.delete_alarm));
				dialog.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 删除数据
						BlueToothUtil.getInstance(null).cancelAlarm(
								bean.getTime());
						// The row is removed by the position captured at bind time, after the
						// alarm is cancelled on the device. The list is saved after the redraw is
						// requested.
						data.remove(position);
						notifyDataSetChanged();
						StorageUtil.writeSerialObject(
								mContext,
								data,
								BlueToothUtil.getInstance(null)
										.getDefaultDevice().getAddress()
										+ "AlarmClock");
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the click listener below does not
				// also open the editor.
				return true;
			}
		});

		// 短按事件
		holder.rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AddAlarmClockActivity.class);
				Bundle bundle = new Bundle();
				// The bean is passed as a Serializable extra under the key alarmClock.
				bundle.putSerializable("alarmClock", bean);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Maps repeat types 0 to 3 to the same labels, in the same order, as AddAlarmClockAdapter's
	 * list. Any other value falls back to the only_one label.
	 */
	private String getDifferString(int flag) {
		switch (flag) {
		case 0:
			return mContext.getResources().getString(R.string.only_one);
		case 1:
			return mContext.getResources().getString(R.string.workday);
		case 2:
			return mContext.getResources().getString(R.string.workday_sat);
		case 3:
			return mContext.getResources().getString(R.string.every_day);
		default:
			return mContext.getResources().getString(R.string.only_one);
		}
	}

	class ViewHolder {
		private TextView top_tv1;
		private TextView tv_time;
		private TextView tv_repeat;
		private TextView tv_differ;
		private RelativeLayout rela;
		private TextView top_tv;
		private TextView bottom_tv;
		private TextView bottom_tv1;
		private SwitchCheckBox switchCheckBox;
	}

	/**
	 * Builds a seven-entry mask in which 1 means active. For example, type 1 gives 1,1,1,1,1,0,0,
	 * so the first five slots are on and the last two are off. An unknown type returns the
	 * zero-filled array created first, the same as type 0.
	 */
	public int[] getRepeatDate(int repeatStatus) {
		int[] repeatSet = new int[7];
		if (repeatStatus == 0) {
			repeatSet = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		} else if (repeatStatus == 1) {
			repeatSet = new int[] { 1, 1, 1, 1, 1, 0, 0 };
		} else if (repeatStatus == 2) {
			repeatSet = new int[] { 1, 1, 1, 1, 1, 1, 0 };
		} else if (repeatStatus == 3) {
			repeatSet = new int[] { 1, 1, 1, 1, 1, 1, 1 };
		}
		return repeatSet;
	}
}
