/*
 * Shows a placeholder screen when no device is bound, and forwards to device settings as soon as
 * one is. onCreate gets the Bluetooth and database helpers, registers a receiver for Bluetooth
 * on/off changes, and binds the views. showIsHasDevice runs on every resume and every state
 * change: it shows a Bluetooth-off notice, opens DeviceSettingActivity and closes this screen, or
 * shows an add-device prompt. Tapping the icon opens AddDeviceActivity. The receiver stays
 * registered until onDestroy.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.view.RoundImageView;
import com.zenbeza.microcomm.healthy.view.TranTitleView;

public class NoDeviceActivity extends BaseActivity implements View.OnClickListener{


    private TranTitleView tranTitleView;

    private TextView tv_device;   //device 说明文字

    private RoundImageView device_icon;

    private DeviceBean defaultDevice;

    private BluetoothAdapter mBluetoothAdapter;

    private BlueToothUtil mBlueToothUtil;

    private DbUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_device);
        initData();
        initRecive();
        initView();
    }

    /**
     *  init view
     */
    private void initView(){
        tranTitleView = (TranTitleView) findViewById(R.id.device_title);
        tranTitleView.setTitle(getString(R.string.device));
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackListener(this);
        tv_device = (TextView) findViewById(R.id.tv_device);

        // The adapter comes from getDefaultAdapter here, and showIsHasDevice uses it without
        // checking again.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        device_icon = (RoundImageView) findViewById(R.id.device_icon);
        device_icon.setOnClickListener(this);
    }



    private void initData(){

        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        dbUtil = DbUtil.getInstance(this);

    }

    private void initRecive(){
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered in onCreate and removed in onDestroy, so state changes are handled even while
        // the screen is paused.
        registerReceiver(bluToothReceiver,intentFilter);
    }
    BroadcastReceiver bluToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the Bluetooth state action is registered, so this check matches every broadcast
            // that reaches the receiver.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                showIsHasDevice();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on resume catches a device that was added in AddDeviceActivity while this
        // screen was in the background.
        showIsHasDevice();
    }

    /**
     *  display in this interface if has device
     */
    private void showIsHasDevice(){
        boolean isEnable = mBluetoothAdapter.isEnabled();
        if (!isEnable) {
            device_icon.setImageResource(R.drawable.nobluetooth);
            tv_device.setText(getString(R.string.bluetooth_closed));
        }else {
            if(mBlueToothUtil.hasDevice()){
                startActivity(new Intent(mContext, DeviceSettingActivity.class));
                // finish removes this screen from the back stack, so pressing back from device
                // settings does not return to the no-device view.
                finish();
            }else{
                device_icon.setImageResource(R.drawable.tianjia);
                tv_device.setText(getString(R.string.no_device));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluToothReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_icon:
                startActivity(new Intent(mContext,AddDeviceActivity.class));
                break;
            // This id belongs to the title view's left image, which forwards its clicks here
            // through setBackListener.
            case R.id.tran_title_img_left:
                finish();
                break;
        }
    }

}
