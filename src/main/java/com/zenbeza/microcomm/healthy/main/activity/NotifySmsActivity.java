/*
 * Shows and saves the SMS-reminder switch for the default device. Turning it on first asks for the
 * SMS read and receive permissions, and only after they are granted saves and syncs. Turning it
 * off saves and syncs straight away. Each save writes the flag into the device record and resends
 * the parameter set with the stored step goal.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.TitleView;

import io.reactivex.functions.Consumer;

/**
 * 短信提醒开关：保存到默认设备记录，再同步参数到手环（与 CallRemindActivity 相同）。
 * 短信本身由 SmsAndPhoneReceiver 转发。
 */
public class NotifySmsActivity extends BaseActivity {
	private final String DEVICE_TARGET_STEP = "device_target_steps";
	private static final String TAG = "NotifySmsActivity";
	private TitleView titleView;
	private BlueToothUtil mBlueToothUtil;
	private DbUtil dbUtil;
	private DeviceBean defaultDevice;
	private SwitchCheckBox switchCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_sms);
		initData();
		initView();
	}

	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		dbUtil = DbUtil.getInstance(this);
		defaultDevice = mBlueToothUtil.getDefaultDevice();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.sms_remind_title);
		switchCheckBox = (SwitchCheckBox) findViewById(R.id.sms_remind_switchbox);
		titleView.setTitle(getResources().getString(R.string.sms_reminder));
		if (defaultDevice != null) {
			// Restored before the listener is attached, so the initial state causes no permission
			// request or sync.
			switchCheckBox.setChecked(defaultDevice.isRemindSMS());
		}
		switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only enabling needs the permissions; disabling needs none.
				if (isChecked) {
					PermessionSmsRemind();
				} else {
					OpenOrCloseSmsRemind(false);
				}
			}
		});
	}

	/**
	 * 打开时申请读、收短信权限；拒绝则开关回到关闭。
	 */
	private void PermessionSmsRemind() {
		RxPermissions mRxPermissions = new RxPermissions(this);
		// RxPermissions emits true only when both permissions are granted.
		mRxPermissions.request(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							Log.i(TAG, "SMS ，权限申请成功");
							OpenOrCloseSmsRemind(true);
						} else {
							Log.i(TAG, "SMS ，权限申请失败");
							switchCheckBox.setChecked(false);
						}
					}
				});
	}

	private void OpenOrCloseSmsRemind(boolean openAlert) { // 短信提醒
		// Without a default device nothing is saved, but the parameters are still sent to the
		// bracelet.
		if (defaultDevice != null) {
			defaultDevice.setIsRemindSMS(openAlert);
			dbUtil.asyncUpdate(defaultDevice);
		}
		// Falls back to a 6000 step goal when none is stored; syncParms divides it by 100.
		int stepsNumber = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_STEP, 6000);
		mBlueToothUtil.syncParms(stepsNumber);
	}
}
