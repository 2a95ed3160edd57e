/*
 * Shows and saves the message-reminder switch for the default device and tracks whether this app
 * holds notification-listener access. Each toggle writes the flag to the device record, then sends
 * the full parameter set to the bracelet with the saved step goal. Turning it on also either
 * rebinds the listener service or opens the system access screen.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.service.RegisNotificationServiceUtil;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.TitleView;

/**
 * 应用消息提醒：开关保存到默认设备记录并同步到手环；通知使用权（NotificationListener 需要）
 * 未打开时进入系统设置；"添加提醒应用"进入 ChooseNotifyRemind。
 */
public class NotifyRemindActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Preference key of the step goal, read only to fill the parameter sync.
	 */
	private final String DEVICE_TARGET_STEP = "device_target_steps";
	private TitleView titleView;
	private SwitchCheckBox switchCheckBox;
	private RelativeLayout rela_access, rela_apps;
	private TextView tv_access;
	private BlueToothUtil mBlueToothUtil;
	private DbUtil dbUtil;
	private DeviceBean defaultDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_remind);
		initData();
		initView();
	}

	private void initData() {
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		dbUtil = DbUtil.getInstance(this);
		// Null when no device is bound; the switch then keeps its layout default and toggles are
		// not saved.
		defaultDevice = mBlueToothUtil.getDefaultDevice();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.notify_remind_title);
		titleView.setTitle(getResources().getString(R.string.notification_reminder));
		switchCheckBox = (SwitchCheckBox) findViewById(R.id.notify_remind_switchbox);
		rela_access = (RelativeLayout) findViewById(R.id.notify_remind_rela_access);
		rela_apps = (RelativeLayout) findViewById(R.id.notify_remind_rela_apps);
		tv_access = (TextView) findViewById(R.id.notify_remind_tv_access);
		if (defaultDevice != null) {
			// Set before the listener is attached, so showing the stored state triggers no save or
			// sync.
			switchCheckBox.setChecked(defaultDevice.isRemindMessage());
		}
		switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				OpenOrCloseNotifyRemind(isChecked);
			}
		});
		rela_access.setOnClickListener(this);
		rela_apps.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从系统设置返回时刷新通知使用权的状态
		tv_access.setText(getResources().getString(isHasReadNotificaiton() ? R.string.open : R.string.not_open));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notify_remind_rela_access:
			openNotificationAccess();
			break;
		case R.id.notify_remind_rela_apps:
			startActivity(new Intent(mContext, ChooseNotifyRemind.class));
			break;
		}
	}

	private void OpenOrCloseNotifyRemind(boolean openAlert) { // 消息提醒
		if (defaultDevice != null) {
			// The in-memory bean is changed first and asyncUpdate then persists it; the sync below
			// runs even when there is no device record.
			defaultDevice.setIsRemindMessage(openAlert);
			dbUtil.asyncUpdate(defaultDevice);
		}
		// 6000 is used when no goal has been saved.
		int stepsNumber = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_STEP, 6000);
		mBlueToothUtil.syncParms(stepsNumber);
		// Turning the switch off leaves notification access as it is.
		if (openAlert) {
			if (isHasReadNotificaiton()) {
				// 已有使用权：让系统重新绑定监听服务
				RegisNotificationServiceUtil.toggleNotificationListenerService(getApplication());
			} else {
				openNotificationAccess();
			}
		}
	}

	private void openNotificationAccess() {
		// The user grants or revokes access on that screen, and onResume picks up the change.
		startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	/**
	 * 与 DeviceSettingActivity 相同：enabled_notification_listeners 中是否有本应用
	 */
	private boolean isHasReadNotificaiton() {
		// The setting holds flattened component names joined by colons, for example
		// pkg.a/.Listener:pkg.b/.Other; only the package is compared, so any listener of this app
		// counts.
		String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
		// A missing or empty setting means no listener is enabled.
		if (enabledListeners != null && !"".equals(enabledListeners)) {
			for (String name : enabledListeners.split(":")) {
				ComponentName cn = ComponentName.unflattenFromString(name);
				if (cn != null && cn.getPackageName().equals(getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}
}
