/*
 * Runs one blood pressure measurement on the connected device and fills a ring over a fixed
 * 60-second window while it runs. Creating the screen registers it for device-state and blood
 * pressure callbacks and starts a measurement at once; when disconnected, only a toast appears. A
 * background Timer posts one PROGRESS_UPDATE message per second to a main-thread Handler, which
 * advances the ring and, at the limit, stops the timer and brings back the button for another run.
 * Readings arrive separately through BloodPressuessChange, so the value shown is not tied to the
 * timer.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.BloodPressuessData;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.BloodRingView;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.BloodPressuessObserver;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.Timer;
import java.util.TimerTask;

public class TestBloodPressActivity extends Activity implements View.OnClickListener, DeviceStateObserver, BloodPressuessObserver {
    private TitleView titleView;
    private TextView mTvTestInfo;
    private BlueToothUtil mBlueToothUtil;
    private DbUtil mDbUtil;
    private DeviceBean mDeviceBean;
    private TextView mTvBloodPressData;
    private BloodRingView bloodRingView;
    /**
     * Serves both as the ring's maximum and as the tick count at which the handler ends the run,
     * so the ring is full exactly when the run stops.
     */
    private static final int PROGRESS_MAX = 60;  // 最多60s
    private static final int PROGRESS_UPDATE = 1;
    private Timer timer;
    private final static String TAG = "TestBloodPressActivity";
    private TranTitleView tranTitleView;
    private TextView tvHeartRateTest;
    private TextView tvButtonTest;
    private TextView mTvTestBloodPress;
    private TextView tv_temp_data;
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_test_blood_press);

        initData();
        initView();
        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);//注册设备的连接状态观察者
        ZenbezaSDK.getInstance().registerBloodPressuessObserver(this);//注册血压检测监听者
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        mDbUtil = DbUtil.getInstance(this);
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
    }

    /**
     * Seconds elapsed in the current run; only the main thread writes it, through the start path
     * and the handler, never the timer thread.
     */
    private int progress = 0;
    private void initView() {
        tranTitleView = (TranTitleView) findViewById(R.id.heartrate_title);
        tranTitleView.setTitle(getString(R.string.blood_pressure_test));
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setBackListener(this);

        bloodRingView = (BloodRingView) findViewById(R.id.bloodRingView);
        mTvBloodPressData = (TextView) findViewById(R.id.tv_blood_press_data);
        tvButtonTest = (TextView) findViewById(R.id.tv_button_test);
        mTvTestInfo = (TextView) findViewById(R.id.heart_test_tv);
        bloodRingView.setmProgress(0);
        bloodRingView.setmMax(PROGRESS_MAX);
        // Drawable alpha runs from 0 to 255, so 180 leaves the button background partly
        // transparent.
        tvButtonTest.getBackground().setAlpha(180);
        tvButtonTest.setOnClickListener(this);
        // Starts a measurement as soon as the views are bound, because it needs mTvTestInfo,
        // tvButtonTest and bloodRingView already set.
        testBloodPressuess();
    }

    private void testBloodPressuess() {
        // Uses the SDK's own connection state; when it is false no command is sent and no timer is
        // created.
        if(ZenbezaSDK.getInstance().isConnected()){
            mTvTestInfo.setVisibility(View.VISIBLE);
            tvButtonTest.setText(getString(R.string.blood_pressure_test));
            // The button stays hidden for the whole run and reappears only in the handler next to
            // cancelTimer, so a click cannot start a second timer while one is running.
            tvButtonTest.setVisibility(View.GONE);
            progress = 0;
            Log.i("xwj", "testBloodPressuess");
            bloodRingView.setmProgress(progress);
            // The callback only logs the start, failure and finish events; none of them changes
            // the UI or stops the timer.
            ZenbezaSDK.getInstance().testBloodPress(true, new BleCallBack() {

                @Override
                public void onStart(Object object) {
                    Log.i(TAG, "onStart " + object.toString());
                }

                @Override
                public void onFailed(Object object) {
                    Log.i(TAG, "onFailed " + object.toString());
                }

                @Override
                public void onFinish(Object object) {
                    Log.i(TAG, "onFinish " + object.toString());
                }
            });
            //计时器
            startTimer();
        }else {
            ToastUtil.showTextToast(R.string.device_disconnected);
        }

    }
    /**
     * Does nothing when no timer exists, and nulling the field turns later calls, such as the one
     * in onDestroy, into no-ops.
     */
    private void cancelTimer(){
        if(timer != null){
            timer.cancel();   //停止计时器
            timer.purge();// 从内存中取消掉这个全局定时器
            timer = null;}
    }
    private void startTimer(){
        progress=0;
        // A new Timer is needed for each run because a cancelled java.util.Timer cannot schedule
        // further tasks.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts a message and leaves every view
                // update to the handler.
                Message msg = new Message();
                msg.what= PROGRESS_UPDATE;
                handler.sendMessage(msg);

            }
        };
        // First tick after one second, then one per second: tick 1 sets progress to 1 and tick 60
        // reaches PROGRESS_MAX.
        timer.schedule(timerTask, 1*1000,1*1000);
    }
    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_UPDATE:
                    progress++;
                    Log.i("xwj","progress="+progress);
                    // On the 60th tick the run ends and the ring is drawn at 60 of 60; the clamp
                    // holds the value at 60 if a message already queued is handled after the
                    // cancel.
                    if(progress >= PROGRESS_MAX){
                        progress = PROGRESS_MAX;
                        mTvTestInfo.setVisibility(View.GONE);
                        tvButtonTest.setVisibility(View.VISIBLE);
                        cancelTimer();

                    }
                    bloodRingView.setmProgress(progress);
                    break;
            }
        }

    };
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);//解注册设备的连接状态观察者
        ZenbezaSDK.getInstance().unregisterBloodPressuessObserver(this);//解注册血压检测监听者
        cancelTimer();
        // Drops PROGRESS_UPDATE messages still in the queue so none reaches the views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void disConnected() {
        ToastUtil.showTextToast(getString(R.string.device_disconnected));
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
    public void BloodPressuessChange(BloodPressuessData bloodPressuessData) {
        // Hides the in-progress text as soon as any reading arrives, even while the timer still
        // runs; values 120 and 80 show as "120/80 mmHg".
        mTvTestInfo.setVisibility(View.GONE);
        count = 0;
        mTvBloodPressData.setText(bloodPressuessData.hightBloodPressuess + "/" + bloodPressuessData.lowBloodPressuess + " mmHg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The title's back image closes the screen; the test button starts a new run through
            // the same connection check.
            case R.id.tran_title_img_left:
                this.finish();
                break;
            case R.id.tv_button_test:
                testBloodPressuess();
                break;
        }
    }
}
