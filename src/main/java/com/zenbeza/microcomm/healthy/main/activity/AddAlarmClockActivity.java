/*
 * Lets the user pick an alarm time on two wheels and a repeat choice from a list, then saves the
 * alarm in the default device's stored alarm list and sends it to the band over Bluetooth.
 * initData must run before initView, because initView reads oldBean to preset the wheels and the
 * repeat selection. When editing and the time changed, the old entry is removed from storage and
 * cancelled on the band by its old time. A save leaves exactly one stored entry for the chosen
 * time, placed first.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbeza.bracelet.bean.BleAlarmRemindParam;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.AlarmClockBean;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.adapter.AddAlarmClockAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.NumericWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加/编辑闹钟：时间（时、分）和重复方式（0 一次，1 周一至周五，2 周一至周六，3 每天）。
 * 保存到默认设备的闹钟列表（StorageUtil，键 mac + "AlarmClock"）并发送到手环。
 */
public class AddAlarmClockActivity extends BaseActivity {
    private String TAG = AddAlarmClockActivity.class.getSimpleName();
    private TitleView titleView;
    private WheelView wv_hour, wv_min;
    private ListView listView;
    private AddAlarmClockAdapter adapter;
    /**
     * Shared Bluetooth helper; it supplies the default device and sends alarm set and cancel
     * commands.
     */
    private BlueToothUtil mBlueToothUtil;
    /**
     * May be null when no device is bound, in which case saving is refused.
     */
    private DeviceBean mDevice;
    /**
     * 编辑时为列表传来的闹钟，新建时为 null
     */
    private AlarmClockBean oldBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm_clock);
        initData();
        initView();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(null);
        mDevice = mBlueToothUtil.getDefaultDevice();
        // Without extras, oldBean stays null and the screen works in new-alarm mode.
        if (getIntent().getExtras() != null) {
            oldBean = (AlarmClockBean) getIntent().getExtras().getSerializable("alarmClock");
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.add_clock_title);
        titleView.setTitle(getResources().getString(R.string.smart_alarm));
        titleView.setRightBtnText(getResources().getString(R.string.save));
        titleView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarmClock();
            }
        });
        wv_hour = (WheelView) findViewById(R.id.add_clock_hour);
        wv_min = (WheelView) findViewById(R.id.add_clock_min);
        // Both adapters start at 0, so a wheel's current index is the hour or minute itself, which
        // saveAlarmClock relies on.
        wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_min.setAdapter(new NumericWheelAdapter(0, 59));
        // Cyclic wheels wrap, so scrolling past 23 returns to 0.
        wv_hour.setCyclic(true);
        wv_min.setCyclic(true);
        listView = (ListView) findViewById(R.id.add_clock_listview);
        adapter = new AddAlarmClockAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row index becomes the repeat type stored with the alarm (0 to 3, as
                // in the class comment).
                adapter.setClockSelector(position);
            }
        });
        if (oldBean != null) {
            // The stored "HH:mm" string is split back into hour and minute indexes.
            wv_hour.setCurrentItem(DateTimeUtil.convertStrTimeToHour(oldBean.getTime()));
            wv_min.setCurrentItem(DateTimeUtil.convertStrTimeToMinute(oldBean.getTime()));
            adapter.setClockSelector(oldBean.getRepeatType());
        } else {
            // A new alarm defaults to the current time; the repeat selector keeps the adapter's
            // default.
            Calendar calendar = Calendar.getInstance();
            wv_hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
            wv_min.setCurrentItem(calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * 同一时间只保留一个闹钟（手环按时间取消闹钟）；新的或修改后的闹钟放在列表最前，并打开。
     */
    private void saveAlarmClock() {
        // With no bound device there is no storage key and no band to send to, so nothing is
        // saved.
        if (mDevice == null) {
            ToastUtil.showTextToast(getString(R.string.no_device_bind));
            return;
        }
        int hour = wv_hour.getCurrentItem();
        int minute = wv_min.getCurrentItem();
        int repeat = adapter.getClockSelector();
        // Zero-padding keeps the format stable for equals comparisons, e.g. hour 7 and minute 5
        // give "07:05".
        String time = String.format("%02d:%02d", hour, minute);
        String key = mDevice.getAddress() + "AlarmClock";
        // A missing or unreadable stored list comes back null and is replaced by an empty one.
        List<AlarmClockBean> list = (List<AlarmClockBean>) StorageUtil.readSerialObject(mContext, key);
        if (list == null) {
            list = new ArrayList<AlarmClockBean>();
        }
        // When the time is unchanged, the old entry is instead removed by the next call.
        if (oldBean != null && !oldBean.getTime().equals(time)) {
            removeByTime(list, oldBean.getTime());
            mBlueToothUtil.cancelAlarm(oldBean.getTime());
        }
        // Drops any alarm already at the new time, including the edited one when its time did not
        // change.
        removeByTime(list, time);
        AlarmClockBean bean = new AlarmClockBean();
        bean.setTime(time);
        bean.setRepeatType(repeat);
        bean.setOpen(true);
        list.add(0, bean);
        StorageUtil.writeSerialObject(mContext, list, key);
        // The band gets the alarm only after the list is written, and the screen closes right
        // after.
        mBlueToothUtil.setRemind(new BleAlarmRemindParam(hour, minute, getRepeatDate(repeat)));
        finish();
    }

    private void removeByTime(List<AlarmClockBean> list, String time) {
        // Walking backwards means removing index i never shifts an element not yet checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (time.equals(list.get(i).getTime())) {
                list.remove(i);
            }
        }
    }

    /**
     * 周一到周日 7 位开关，与 AlarmClockListAdapter.getRepeatDate 相同
     */
    private int[] getRepeatDate(int repeat) {
        // Example: repeat 2 gives [1,1,1,1,1,1,0], repeat 1 gives five ones then two zeros, and
        // repeat 0 gives all zeros.
        int[] repeatSet = new int[7];
        for (int i = 0; i < 7; i++) {
            repeatSet[i] = (repeat == 3 || (repeat == 2 && i < 6) || (repeat == 1 && i < 5)) ? 1 : 0;
        }
        return repeatSet;
    }
}
