/*
 * Turns all-day heart rate monitoring on or off for the default device. The switch starts from the
 * device's stored flag and is disabled when there is no default device. When the user flips it
 * while Bluetooth is connected, the flag is stored as 1 or 0, saved to the database
 * asynchronously, and switchHeartRate is sent the new state. When the user flips it while
 * disconnected, the switch is set back to the stored flag and a toast reports the disconnection.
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
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.SwitchCheckBox;
import com.zenbeza.microcomm.healthy.view.TitleView;

public class AllHeartRateActivity extends BaseActivity implements View.OnClickListener {


    private TitleView titleView;
    private SwitchCheckBox mHeartRateCheckBox;
    private DeviceBean defaultDevice;
    private BlueToothUtil mBlueToothUtil;
    private DbUtil dbUtil;
    public BaseDeviceProduct deviceProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_heart_rate);
        initData();
        initView();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(this.getApplication());
        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
        // With no default device an empty type string is passed, so a product object is still
        // created.
        deviceProduct = DeviceProductFactory.createDeviceProduct(defaultDevice != null ? defaultDevice.getDeviceType() : "");

    }

    private void initView() {

        titleView = (TitleView)findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.all_heart_rate));
        titleView.setBackListener(this);

        mHeartRateCheckBox = (SwitchCheckBox) findViewById(R.id.heart_rate_checkbox);
        //全天心率检测结果　
        mHeartRateCheckBox.setChecked(defaultDevice != null && defaultDevice.getAllDataHearate() != 0);
        // Disabling the switch when there is no device keeps the user from reaching the listener
        // below, which reads defaultDevice without a null check.
        mHeartRateCheckBox.setEnabled(defaultDevice != null);
        mHeartRateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mBlueToothUtil.isConnected()) {
                    // Setting the switch back to the stored flag keeps the screen in step with the
                    // device when the change cannot be sent.
                    mHeartRateCheckBox.setChecked(defaultDevice.getAllDataHearate() != 0);
                    ToastUtil.showTextToast(R.string.device_disconnected);
                    return;
                }
                // The local record is updated and queued for saving before the command goes to the
                // band; the flag is stored as an int, 1 for on and 0 for off.
                defaultDevice.setAllDataHearate(isChecked ? 1 : 0);
                dbUtil.asyncUpdate(defaultDevice);
                mBlueToothUtil.switchHeartRate(isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // back_tv is the back control of the title view, which was given this activity as its
        // listener.
        if (view.getId() == R.id.back_tv) {
            finish();
        }
    }
}
