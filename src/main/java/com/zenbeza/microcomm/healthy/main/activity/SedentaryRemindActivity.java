/*
 * Lets the user turn the sedentary reminder on or off and pick its interval on a cyclic wheel. On
 * leaving, it saves both to the default device record and sends them to the bracelet. The switch
 * listener changes only the in-memory device flag. saveConfig, run from onBackPressed, saves and
 * sends everything in one step, and does nothing when there is no default device.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.zenbeza.bracelet.bean.BleLongSittingRemindParam;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.pickerview.view.WheelTwo;

public class SedentaryRemindActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = SedentaryRemindActivity.class.getSimpleName();

	private TitleView titleView;
	private int hours;
	private int mins;
	private SwitchCheckBox switchCheckBox;
	private BlueToothUtil mBlueToothUtil;
	private DbUtil dbUtil;
	private DeviceBean defaultDevice;
	WheelTwo wheelTwo;
	/**
	 * 1 when the reminder is on and 0 when it is off; saveConfig recomputes it from the device
	 * flag before sending.
	 */
	private int flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sedentar_remind);
		// initData must run first, because the switch and the wheel both read defaultDevice and
		// mins.
		initData();
		initView();
		initDateView();
	}
	
	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		dbUtil = DbUtil.getInstance(this);
		defaultDevice = mBlueToothUtil.getDefaultDevice();
		if(defaultDevice != null) {
			mins = defaultDevice.getSedentaryInterval();
		}
	}
	
	private void initView(){
		titleView = (TitleView) findViewById(R.id.sedentary_remind_title);
		titleView.setTitle(getResources().getString(R.string.sedentary_remind));
		titleView.setBackListener(this);
		switchCheckBox = (SwitchCheckBox) findViewById(R.id.sedentary_remind_switchbox);
		if(defaultDevice != null) {
			switchCheckBox.setChecked(defaultDevice.isRemindSedentary());
		} 
		
		switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				boolean connected = BlueToothUtil.getInstance(null).isConnected();
				// When the bracelet is not connected, the device flag is left as it was, so
				// saveConfig sends the previous on/off state.
				if(!connected){
					ToastUtil.showTextToast(getString(R.string.please_wait_connect));
					return;
				}
				if (isChecked) {// 开启
					flag = 1;
					defaultDevice.setIsRemindSedentary(true);
				} else {// 关闭
					flag = 0;
					defaultDevice.setIsRemindSedentary(false);
				}

			}
		});
		
	}
	
	private void initDateView() {
		View select_time_vie = findViewById(R.id.sedentary_remind_select_include);
		select_time_vie.setBackgroundColor(getResources().getColor(R.color.app_main_bg_color));
		wheelTwo = new WheelTwo(select_time_vie);
		// Preselects the stored interval; with no default device, mins is still 0.
		wheelTwo.setPicker(mins);
		wheelTwo.setCyclic(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_tv) {
			this.onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i(TAG, "onBackPressed");
		// The title's back button also reaches this through onClick, and this is the only path
		// that saves and sends the settings.
		saveConfig();
		finish();
	}
	
	private void saveConfig() {
		if(defaultDevice == null) {
			return;
		}
		if(defaultDevice.isRemindSedentary()) {
			flag = 1;
		}else {
			flag = 0;
		}
		Log.i(TAG, "wheelTwo time = " + wheelTwo.getTime());
		// The wheel text must be a plain integer, or parseInt throws.
		mins = Integer.parseInt(wheelTwo.getTime()); 
		// The window is fixed at 9:00 to 21:00, stored as minutes since midnight (540 and 1260).
		defaultDevice.setSedentaryStartTime(9*60);
		defaultDevice.setSedentaryEndTime(21*60);
		defaultDevice.setSedentaryInterval(mins);
		// The record is queued for saving before the 60-minute conversion below, so the database
		// keeps 60 while the bracelet gets 1 h 0 min; otherwise hours stays 0.
		dbUtil.asyncUpdate(defaultDevice);
		if(mins == 60) {
			mins = 0;
			hours = 1;
		}
		BleLongSittingRemindParam param = new BleLongSittingRemindParam(hours, mins, 9, 0, 21, 0, flag);
		BlueToothUtil.getInstance(null).setSedantaryAlarm(param);
		
	}
}
