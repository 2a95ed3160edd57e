/*
 * Toggles a continuous temperature measurement on the device and shows each reading in the unit
 * chosen in settings. Whether a measurement runs is kept in the SETTING_THERMOMETER preference,
 * not in a field, so opening the screen flips it: a stored true stops the measurement, false
 * starts it, and each button press flips it again. Start and stop send the same SDK command
 * differing only in the first flag, share one callback, and update the saved flag only while
 * connected. Readings come in through onTemperatureChange.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.bracelet.bean.TemperatureBean;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.BloodRingView;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.TemperatureObserver;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThermometerActivity extends BaseActivity implements View.OnClickListener, TemperatureObserver, DeviceStateObserver {

    private BloodRingView bloodRingView;
    private BlueToothUtil mBlueToothUtil;
    private DbUtil dbUtil;
    private TranTitleView tranTitleView;
    private DeviceBean defaultDevice;
    private TextView tv_temp_data;
    private TextView tvHeartRateTest;
    private TextView tvButtonTest;
    private int progress = 0;

    /**
     * Read once in initView: 0 shows the raw reading as a decimal, any other value converts to
     * Fahrenheit, and a changed setting is seen only when the screen is recreated.
     */
    private int unit;

    /**
     * Set true once the SDK reports a start; this class never resets it.
     */
    private boolean IsTest = false;

    private List<HeartRateBean> dataList = new ArrayList<HeartRateBean>();
    private static final int UPDATE_MSG=0;

    private ScheduledExecutorService scheduledThreadPool;
    BleCallBack bleCallBack = new BleCallBack() {

        @Override
        public void onStart(Object object) {
            // Each onStart adds another repeating task to the one-thread pool, first run 50
            // seconds later and then every 5 seconds, each posting UPDATE_MSG; all of them stop
            // only when onDestroy shuts the pool down.
            IsTest=true;

            //开始循环
            scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {

                    // Posting through the handler hands the work from the pool thread to the main
                    // thread.
                    handler.sendEmptyMessage(UPDATE_MSG);
                }
            }, 50, 5, TimeUnit.SECONDS);

        }

        @Override
        public void onFailed(Object object) {

        }

        @Override
        public void onFinish(Object object) {

        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_MSG:
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thermometer);

        // Views must be bound first, because initData may call testThermometer or stopThermometer
        // at once and both change the button text and visibility.
        initView();
        initData();
    }

    private void initData() {
        //注册体温测量监听
        ZenbezaSDK.getInstance().registerTemperatureObserver(this);
        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());

        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil
                .getDefaultDevice();

        // Must exist before the first start request, since the callback's onStart schedules on it.
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        // A stored true means a measurement was left running, so opening the screen stops it;
        // otherwise one is started.
        if(PreferenceUtils.getPrefBoolean(mContext, MovnowApplication.SETTING_THERMOMETER, false)){
            stopThermometer();
        }else{
            testThermometer();
        }
    }

    private void initView() {
        tranTitleView = (TranTitleView) findViewById(R.id.heartrate_title);
        tranTitleView.setTitle(getString(R.string.thermometer));
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setBackListener(this);

        bloodRingView = (BloodRingView) findViewById(R.id.bloodRingView);
        tv_temp_data = (TextView) findViewById(R.id.tv_temp_data);
        tvHeartRateTest = (TextView) findViewById(R.id.heart_test_tv);
        tvButtonTest = (TextView) findViewById(R.id.tv_button_test);
        // The ring is set to a fixed 100 here and no other method in this class moves it.
        bloodRingView.setmProgress(100);
        tvButtonTest.getBackground().setAlpha(180);
        tvButtonTest.setOnClickListener(this);
        unit = PreferenceUtils.getPrefInt(mContext, MovnowApplication.SETTING_UNIT, 0);
    }

    private void testThermometer(){

        // Uses BlueToothUtil's connection state rather than the SDK's; when disconnected only a
        // toast appears and the preference keeps its old value, so the next press tries the same
        // action again.
        if(mBlueToothUtil.isConnected()) {
            // Same arguments as the stop call except the leading true.
            ZenbezaSDK.getInstance().testThermometer(true, 30, 1, true, bleCallBack);
            tvButtonTest.setText(getString(R.string.thermometer_test_end));
            tvButtonTest.setVisibility(View.VISIBLE);
            tvHeartRateTest.setVisibility(View.GONE);
            // Saved only after the command is sent, so the flag records the last command sent
            // while connected.
            PreferenceUtils.setPrefBoolean(mContext, MovnowApplication.SETTING_THERMOMETER, true);
        }
        else{
            ToastUtil.showTextToast(R.string.device_disconnected);
        }
    }

    private void stopThermometer(){
        if(mBlueToothUtil.isConnected()) {
            ZenbezaSDK.getInstance().testThermometer(false, 30, 1, true, bleCallBack);
            tvButtonTest.setText(getString(R.string.thermometer_test_start));
            tvButtonTest.setVisibility(View.VISIBLE);
            tvHeartRateTest.setVisibility(View.GONE);
            PreferenceUtils.setPrefBoolean(mContext, MovnowApplication.SETTING_THERMOMETER, false);
        }
        else{
            ToastUtil.showTextToast(R.string.device_disconnected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZenbezaSDK.getInstance().unregisterTemperatureObserver(this);
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);
        // Ends the repeating tasks from onStart; no stop command is sent here, so a running
        // measurement leaves the preference true for the next visit.
        scheduledThreadPool.shutdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tran_title_img_left:
                this.finish();
                break;
            case R.id.tv_button_test:
                // Decides by the saved flag rather than IsTest, so each press sends the opposite
                // of the last saved command.
                if(PreferenceUtils.getPrefBoolean(mContext, MovnowApplication.SETTING_THERMOMETER, false)){
                    stopThermometer();
                }else{
                    testThermometer();
                }
                break;
        }
    }


    @Override
    public void disConnected() {

    }

    @Override
    public void blueToothClose() {

    }

    @Override
    public void connecting() {

    }

    @Override
    public void connected() {

    }


    @Override
    public void onTemperatureChange(TemperatureBean temperatureBean) {
        // With unit 0 the reading is split at its last digit by division and remainder, so an int
        // value of 365 becomes "36" + "." + "5" followed by the tem_unit string.
        if(unit == 0){
            tv_temp_data.setText(temperatureBean.temperatureValue/10+"."+temperatureBean.temperatureValue%10+
                    getString(R.string.tem_unit));
        }
        else{
            // Any other unit feeds the same raw reading to tempetureToFahrenheit and rounds it
            // with Utils.roundOne before the fa_unit string is added.
            tv_temp_data.setText(Utils.roundOne(Utils.tempetureToFahrenheit(temperatureBean.temperatureValue))+
                    getString(R.string.fa_unit));
        }
    }
}
