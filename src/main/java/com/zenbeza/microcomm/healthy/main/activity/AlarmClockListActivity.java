/*
 * Shows the alarms saved for the default device as a list and reloads them each time the screen
 * resumes. initData picks the default device and its type. initView wires the title's add button
 * and binds the adapter to the list field. readAlarmClock refills that same list from serialized
 * storage, and removeAlarmClock then drops one-shot alarms whose time has passed and writes the
 * shorter list back. The adapter holds this list instance, so it is always cleared and refilled in
 * place and never replaced.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.AlarmClockBean;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.main.adapter.AlarmClockListAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟列表
 */

public class AlarmClockListActivity extends BaseActivity {
    private TitleView titleView;
    private ListView listView;
    private AlarmClockListAdapter adapter;
    private DbUtil mDbUtil;
    private String TAG = AlarmClockListActivity.class.getSimpleName();
    private BlueToothUtil mBlueToothUtil;
    private DeviceBean mDevice;
    /**
     * The one list instance handed to the adapter in initView; every change is made in place with
     * clear, addAll or remove, then shown with notifyDataSetChanged.
     */
    private List<AlarmClockBean> list = new ArrayList<AlarmClockBean>();
    private String type;

    private final int RESULT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock_list);
        // initData must run first because the add button's listener reads type and the adapter is
        // built around list.
        initData();
        initView();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(null);
        mDbUtil = DbUtil.getInstance(null);
        mDevice = mBlueToothUtil.getDefaultDevice();
        // The device type string; the add button compares it against "W002H" to decide whether
        // more than one alarm is allowed.
        type = Keeper.getDeviceType(mContext);
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.clock_list_title);
        listView = (ListView) findViewById(R.id.clock_listview);
        titleView.setTitle(getResources().getString(R.string.smart_alarm));
        titleView.setRightBtnResources(R.drawable.device_list_add);
        titleView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a W002H device only one alarm may exist, so if any alarm is already listed a
                // tip dialog opens instead of the add screen.
                if(type.equals("W002H")){
                    if(list.size()>0){
                        MineMessageDialog mineMessageDialog = new MineMessageDialog(mContext);
                        mineMessageDialog.setTitle_text(getString(R.string.alarm_tip));
                        mineMessageDialog.show();
                    }else{
                        startActivity(new Intent(mContext, AddAlarmClockActivity.class));
                    }
                }else{
                    startActivity(new Intent(mContext, AddAlarmClockActivity.class));
                }
            }
        });
        adapter = new AlarmClockListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the list pick up whatever was stored under the device key
        // while another screen, such as the add screen, was open.
        readAlarmClock();
    }

    /**
     * 已经过时的时间，删除
     */
    private void readAlarmClock() {
        if (mDevice != null) {
            // The storage key is the device address followed by "AlarmClock"; with no default
            // device or nothing stored, list keeps its previous contents.
            Object obj = StorageUtil.readSerialObject(mContext, mDevice.getAddress() + "AlarmClock");
            if (obj != null) {
                List<AlarmClockBean> tempList = (List<AlarmClockBean>) obj;
                list.clear();
                list.addAll(tempList);
                // Pruning runs before the notify call, so the adapter never draws expired one-shot
                // alarms.
                removeAlarmClock();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void removeAlarmClock() {
        if (list == null) {
            return;
        }
        // The loop walks backwards so removing an entry does not shift the entries that are still
        // to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            AlarmClockBean bean = list.get(i);
            // Only alarms with repeat type 0 can be removed, and only when their time is at or
            // before the current time. The check compares time of day only, so a one-shot alarm
            // set for earlier today is dropped on the next load.
            if (DateTimeUtil.convertHourMinToInt(bean.getTime()) <= DateTimeUtil.getCurrtIntTime() && bean.getRepeatType() == 0) {
                list.remove(bean);
            }
        }
        // The pruned list is written back under the same key so expired alarms do not come back on
        // the next load; this write happens even when nothing was removed.
        StorageUtil.writeSerialObject(mContext, list, mDevice.getAddress() + "AlarmClock");
    }


    private void updateListAdapter() {
        Calendar calendar = Calendar.getInstance(); //得到日历的实例
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//得到小时
        int mint = calendar.get(Calendar.MINUTE);//得到分钟
        int repeatType = mDevice.getAlarmRepeatDay();
        int alarmTime = mDevice.getAlarmTime();
        // alarmTime is in minutes past midnight, and -1 means no alarm is set, in which case list
        // is left unchanged. For example 485 gives h = 8 and m = 5, which is padded to "08:05".
        if (alarmTime != -1) {
            int h = alarmTime / 60;
            int m = alarmTime % 60;
            String date = h + ":";
            if (h < 10) {
                date = "0" + date;
            }
            if (m < 10) {
                date = date + "0" + m;
            } else {
                date = date + m;
            }
            AlarmClockBean bean = new AlarmClockBean();
            bean.setRepeatType(repeatType);
            bean.setTime(date);
            bean.setOpen(true);
            // The device's single alarm replaces everything in the list.
            list.clear();
            list.add(bean);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
