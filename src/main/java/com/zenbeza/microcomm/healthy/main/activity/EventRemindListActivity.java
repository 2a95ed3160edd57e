/*
 * Lists the event reminders saved for the currently bound device and lets the user add or delete
 * them. Each time the screen returns to the foreground, onResume reloads the events from the
 * database, matching the bound device's MAC address, and builds a fresh adapter. Tapping a row
 * asks for confirmation, then removes the event from the shown list, from the database and from
 * the device's alarms. The title bar's add button opens a dialog that is created once and reused.
 * Its confirm handler builds an EventBean, shows it, stores it and sets a matching alarm on the
 * device over Bluetooth.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.EventBean;
import com.zenbeza.microcomm.healthy.main.adapter.EventRemindListAdapter;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.AddEventDialog;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import java.util.List;

/**
 * 事件提醒
 */
public class EventRemindListActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = EventRemindListActivity.class.getSimpleName();

    private TitleView titleView;
    private ListView listView;
    private BlueToothUtil mBlueToothUtil;
    private DeviceBean defaultDevice;
    private DbUtil dbUtil;
    private AddEventDialog dialog;
    private EventRemindListAdapter adapter;
    private List<EventBean> list;
    private final int RESULT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock_list);
        // dbUtil and mBlueToothUtil are assigned here, so they are ready before onResume runs its
        // query and before any click handler uses them.
        intData();
        initView();
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.clock_list_title);
        listView = (ListView) findViewById(R.id.clock_listview);
        titleView.setTitle(getResources().getString(R.string.bell_reminder));
        titleView.setRightBtnResources(R.drawable.device_list_add);
        titleView.setRightBtnListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The event is captured when the row is tapped; the delete handler later uses both
                // it and the same position.
                final EventBean eventBean = list.get(position);
                final MineMessageDialog dialog = new MineMessageDialog(mContext);
                dialog.setTitle_text(getString(R.string.delete_event));
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The row is removed by position from the list that onResume passed to the
                        // adapter; notifyDataSetChanged then redraws the ListView.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        dbUtil.deleteEvent(eventBean);
                        // The stored time is split into hour = time / 60 and minute = time % 60.
                        // For example, 510 gives 8 and 30, which must match the values used when
                        // the alarm was set.
                        BlueToothUtil.getInstance(getApplication()).cancelEventAlarm(eventBean.getEventTime() / 60, eventBean.getEventTime() % 60, eventBean.getEventName());
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new list and adapter are built on every resume, so the screen always reflects what is
        // currently in the database for the bound device.
        list = dbUtil.getEvents("deviceId =?",
                new String[]{Keeper.getBindDeviceMacAddress(this)});
        adapter = new EventRemindListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void intData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                // The dialog and its listener are created only on the first click. Later clicks
                // show the same instance, and the handler reads whatever name and time the dialog
                // holds at confirm time.
                if (dialog == null) {
                    dialog = new AddEventDialog(mContext);
                    dialog.setTitle_text(getResources().getString(
                            R.string.add_event));
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            EventBean eventBean = new EventBean();
                            // The bound MAC address is stored as deviceId so that the onResume
                            // query finds this event again.
                            eventBean.setDeviceId(Keeper.getBindDeviceMacAddress(mContext));
                            eventBean.setEventName(dialog.getEdittextString());
                            // The combined int stored here is what the delete handler splits back
                            // with /60 and %60.
                            eventBean.setEventTime(DateTimeUtil.convertHourMinToInt(dialog.getTime()));
                            adapter.addData(eventBean);
                            dbUtil.addEvent(eventBean);
                            Lug.d("xwj","time="+DateTimeUtil.convertHourMinToInt(dialog.getTime())
                                    +"Hour="+DateTimeUtil.convertStrHourToInt(dialog.getTime())
                                    +"Min="+DateTimeUtil.convertStrMinToInt(dialog.getTime()));
                            // Unlike the stored value, the device alarm gets hour and minute
                            // parsed separately from the same dialog time string.
                            mBlueToothUtil.setEventAlarm(DateTimeUtil.convertStrHourToInt(dialog.getTime()),
                                    DateTimeUtil.convertStrMinToInt(dialog.getTime()), dialog.getEdittextString());
                        }
                    });
                }
                dialog.show();
                break;
        }
    }
}
