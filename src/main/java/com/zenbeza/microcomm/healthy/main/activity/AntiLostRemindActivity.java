/*
 * Turns the anti-lost reminder on or off for the default device. The switch starts from the
 * device's isRemindKept flag. Each change stores the flag, saves the device to the database
 * asynchronously, and calls syncParms with the step goal that was read from preferences when the
 * screen was created.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.TitleView;

public class AntiLostRemindActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private SwitchCheckBox mAntiLostCheckBox;
    /**
     * The preference key for the step goal; syncParms needs that goal as an argument even though
     * this screen only changes the reminder flag.
     */
    private final String DEVICE_TARGET_STEP = "device_target_steps";
    private int mStepGoal;
    private DeviceBean defaultDevice;
    private BlueToothUtil mBlueToothUtil;
    public BaseDeviceProduct deviceProduct;
    private DbUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_lost);
        initData();
        initView();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(this.getApplication());
        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
        deviceProduct = DeviceProductFactory.createDeviceProduct(defaultDevice != null ? defaultDevice.getDeviceType() : "");
        // Read once at creation, this falls back to 6000 steps when no goal has been saved.
        mStepGoal = PreferenceUtils.getPrefInt(mContext, DEVICE_TARGET_STEP, 6000);

    }

    private void initView() {

        titleView = (TitleView)findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.anti_lost));
        titleView.setBackListener(this);

        mAntiLostCheckBox = (SwitchCheckBox) findViewById(R.id.anti_lost_checkbox);
        // This line needs a default device, because defaultDevice is read here with no null check.
        mAntiLostCheckBox.setChecked(defaultDevice.isRemindKept());
        mAntiLostCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // There is no connection check here, so the flag is saved and syncParms is called
                // whether or not Bluetooth is connected.
                defaultDevice.setIsRemindKept(isChecked);
                dbUtil.asyncUpdate(defaultDevice);
                mBlueToothUtil.syncParms(mStepGoal);
            }
        });
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_tv) {
            finish();
        }
    }
}
