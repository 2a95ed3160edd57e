/*
 * Lets the user switch call reminders on or off for the default paired device. initData must run
 * before initView, because the switch's starting state is read from the device record. Each toggle
 * first goes through a READ_CALL_LOG request. When it is granted, OpenOrCloseCallRemind stores the
 * flag on the device, writes it to the database asynchronously and calls syncParms on
 * BlueToothUtil. The ignoreCheckChange flag is shared by the change listener and the denial path,
 * so a revert made by the code is not handled as a user toggle.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;

import io.reactivex.functions.Consumer;

public class CallRemindActivity extends BaseActivity{
	private final String DEVICE_TARGET_STEP = "device_target_steps";
	private static final String TAG = "CallRemindActivity";
	private TitleView titleView;
    private BlueToothUtil mBlueToothUtil;
    private DbUtil dbUtil;
    private boolean isOpen;
    private DeviceBean defaultDevice;
    private MineMessageDialog dialog;
    private SwitchCheckBox switchCheckBox;
    /**
     * True only while the code itself resets the switch; the change listener does nothing while it
     * is set.
     */
    private boolean ignoreCheckChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_remind);
		initData();
		initView();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.call_remind_title);
		switchCheckBox = (SwitchCheckBox) findViewById(R.id.call_remind_switchbox);
		titleView.setTitle(getResources().getString(R.string.call_reminder));
        // The stored state is applied before the listener is attached, so this setChecked does not
        // start a permission request.
        if (defaultDevice != null) {
        	switchCheckBox.setChecked(defaultDevice.isRemindCall());
        }
		switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!ignoreCheckChange) {
					PermessionCallRemind(isChecked);
				}
			}
		});
		
	}
	
	private View.OnTouchListener checkBoxTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch so the switch cannot flip while disconnected;
			// returning false lets the normal toggle go ahead.
			if(!BlueToothUtil.getInstance(null).isConnected()){
				ToastUtil.showTextToast(getString(R.string.please_wait_connect));
				return true;
			}else{
				return false;
			}
			
		}
	};
	
	
	
	/**
	 * Asks for READ_CALL_LOG on every toggle. The chosen state is saved and synced once the
	 * permission is granted. On denial a switch-on is undone without another request, and a
	 * switch-off is still saved and synced.
	 */
	private void PermessionCallRemind(final boolean isChecked) {
		RxPermissions mRxPermissions = new RxPermissions(this);
		mRxPermissions.request(Manifest.permission.READ_CALL_LOG)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							Log.i(TAG, "READ_CALL_LOG ，权限申请成功");
							OpenOrCloseCallRemind(isChecked);
						} else {
							Log.i(TAG, "READ_CALL_LOG ，权限申请失败");
							if (isChecked) {
								// Without this guard, unchecking would fire the listener with
								// isChecked false, make a second permission request and, on
								// denial, run the switch-off save and sync.
								ignoreCheckChange = true;
								switchCheckBox.setChecked(false);
								ignoreCheckChange = false;
							} else {
								OpenOrCloseCallRemind(false);
							}
						}
					}
				});
	}
	
	private void OpenOrCloseCallRemind(boolean openAlert) { // 来电提醒
		if (openAlert) {
			// The dialog is built once and then reused, so each later switch-on only shows it
			// again.
			if (dialog == null) {
				dialog = new MineMessageDialog(mContext);
				dialog.setTitle_text(getResources().getString(R.string.open_call_dialog_msg));
				dialog.setYes(getResources().getString(R.string.confirm));
				dialog.setNo(getResources().getString(R.string.no_visit));
			}
			dialog.show();
		}
		// The flag is saved only when a default device exists, but the sync below runs in either
		// case.
		if (defaultDevice != null) {
			defaultDevice.setIsRemindCall(openAlert);
			dbUtil.asyncUpdate(defaultDevice);
		}
			// The sync sends the stored target step count, or 6000 when the preference is unset,
			// which gives syncParms(6000).
			int stepsNumber = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_STEP, 6000);
			mBlueToothUtil.getInstance(getApplication()).syncParms(stepsNumber);
	}


    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
    }
}
