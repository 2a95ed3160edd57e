/*
 * Runs a one-shot heart-rate test on the connected band and shows the result. testHeartRate asks
 * the SDK to start the test and starts a one-second Timer; each tick posts PROGRESS_UPDATE to a
 * main-thread Handler, which advances a ring up to 60 steps. The SDK delivers live readings
 * through receiveHeartRate and the final value through endHeartRateTest. A final value above 40 is
 * appended to a per-device list kept in serialized storage. Reaching 60 ticks, a failed start, a
 * disconnect or Bluetooth turning off each cancel the timer and bring back the test button.
 * Observers registered in initData are unregistered in onDestroy.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.BloodRingView;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.HeartRateObserver;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class HeartRateActivity extends BaseActivity implements
        View.OnClickListener,HeartRateObserver,DeviceStateObserver {
	private static final String TAG = "HeartRateActivity";
    private static final int UPDATE_MSG = 0;
	private static final int PROGRESS_UPDATE = 1;
	/**
	 * 60 one-second ticks cap the on-screen test at about a minute, and initView sets the ring's
	 * maximum to the same 60.
	 */
	private static final int PROGRESS_MAX = 60;
	private TranTitleView tranTitleView;
	private BloodRingView bloodRingView;
	private TextView tv_heart_rate, tvHeartRateTest, tvButtonTest;
	private BlueToothUtil mBlueToothUtil;
	private DeviceBean defaultDevice;
	private DbUtil dbUtil;
	private ScheduledExecutorService scheduledThreadPool;
	private int progress = 0;
	private Timer mTimer;
	private boolean IsTest=false;
	private List<HeartRateBean> dataList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The transparent status bar is applied before super.onCreate and setContentView.
    	StatusBarUtil.setImgTransparent(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_rate);
		initView();
		// initView must run first, because initData calls testHeartRate, which touches the button,
		// ring and label.
		initData();
	}

	private void initData() {
        ZenbezaSDK.getInstance().registerHeartRateObserver(this);
        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
		mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
		dbUtil = DbUtil.getInstance(this);
		defaultDevice = mBlueToothUtil.getDefaultDevice();
        // The test starts automatically when the screen opens; mBlueToothUtil has to be assigned
        // above, since testHeartRate checks its connection state.
        testHeartRate();
		scheduledThreadPool = Executors.newScheduledThreadPool(1);
	}

	private void initView() {
		tranTitleView = (TranTitleView) findViewById(R.id.heartrate_title);
		tranTitleView.setTitle(getString(R.string.main_rate));
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
		tranTitleView.setBackListener(this);
		bloodRingView = (BloodRingView) findViewById(R.id.bloodRingView);
		tv_heart_rate = (TextView) findViewById(R.id.tv_heart_rate);
		tvHeartRateTest = (TextView) findViewById(R.id.heart_test_tv);
		tvButtonTest = (TextView) findViewById(R.id.tv_button_test);
		bloodRingView.setmProgress(0);
		bloodRingView.setmMax(60);
		tvButtonTest.getBackground().setAlpha(180);
		tvButtonTest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_button_test:
			testHeartRate();
			break;
		case R.id.tran_title_img_left:
			finish();
			break;

		}
	}
	/**
	 * The null check and reset let every stop path call this more than once without error.
	 */
	private void cancelTimer(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	/**
	 * progress restarts at 0 for each run. The TimerTask runs on the Timer's own thread, so it
	 * only posts a message, and the Handler updates the views on the main thread.
	 */
	private void startTimer()
	{
		progress = 0;
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 需要做的事:发送消息
				Message message = new Message();
				message.what = PROGRESS_UPDATE;
				handler.sendMessage(message);
			}
		};
		// The first tick comes one second after start, then one every second.
		mTimer.schedule(task, 1000, 1000);
	}
	private void testHeartRate() {
		// When no device is connected, only a toast appears; no test, timer or UI change happens.
		if(mBlueToothUtil.isConnected()) {
			ZenbezaSDK.getInstance().openOrCloseOneTimeHeartRateTest(bleCallBack,true);
			tvButtonTest.setVisibility(View.GONE);
			bloodRingView.setmProgress(0);
			tvHeartRateTest.setVisibility(View.VISIBLE);
			startTimer();
		}else{
			ToastUtil.showTextToast(R.string.device_disconnected);
		}

	}

	@SuppressWarnings("unchecked")
	private void readHeartRateData() {
		// The previously saved list is loaded from the key formed from the device address plus
		// "HeartRateBean". If nothing is stored, dataList keeps its current contents.
		if (defaultDevice != null) {
			if (StorageUtil.readSerialObject(mContext,
					defaultDevice.getAddress() + "HeartRateBean") != null)
				dataList = (List<HeartRateBean>) StorageUtil
						.readSerialObject(mContext, defaultDevice.getAddress()
								+ "HeartRateBean");

		}
	}

    /**
     * A Handler created with no arguments binds to the Looper of the thread that creates it. Here
     * that is the main thread, since the activity is constructed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_MSG:
                    if(IsTest) {
                        Log.i(TAG,"无正常结束心率测试"+progress);
                        bloodRingView.setmProgress(100);
                        tvButtonTest.setVisibility(View.VISIBLE);
                        tvHeartRateTest.setVisibility(View.GONE);
                    }
                    break;
				case PROGRESS_UPDATE:
					Log.i(TAG,"PROGRESS_UPDATE"+progress);
				   // Each tick adds one step. After 60 ticks, progress reaches PROGRESS_MAX, the
				   // ring is pinned at full, the button returns and the timer is cancelled.
				   progress++;
				   bloodRingView.setmProgress(progress);
				   if(progress>=PROGRESS_MAX) {
					   bloodRingView.setmProgress(PROGRESS_MAX);
					   tvButtonTest.setVisibility(View.VISIBLE);
					   tvHeartRateTest.setVisibility(View.GONE);
					   cancelTimer();
				   }
				break;
                default:
                    break;
            }
        }

    };
    /**
     * onStart marks a test as running. onFailed undoes what testHeartRate set up: it stops the
     * timer, empties the ring and swaps the label back to the button.
     */
    BleCallBack bleCallBack = new BleCallBack() {
		@Override
		public void onStart(Object o) {
            IsTest=true;
		}

		@Override
		public void onFinish(Object o) {
		}

		@Override
		public void onFailed(Object o) {
			cancelTimer();
			progress = 0;
			bloodRingView.setmProgress(progress);
			tvButtonTest.setVisibility(View.VISIBLE);
			tvHeartRateTest.setVisibility(View.GONE);
		}
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZenbezaSDK.getInstance().unregisterHeartRateObserver(this);
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);
        scheduledThreadPool.shutdown();
        cancelTimer();
        // cancelTimer stops new ticks, and clearing the handler drops ticks already queued, so
        // none reach the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void receiveHeartRate(int heartRate) {
        Log.d(TAG, "receiveHeartRate heartRate=" + heartRate);
        tv_heart_rate.setText(heartRate+"");
    }

    @Override
    public void endHeartRateTest(int heartRate) {
        Log.d(TAG, "endHeartRateTest heartRate=" + heartRate);
        IsTest=false;
        progress = 0;
        // The ring is shown full on completion, whatever tick the timer had reached.
        bloodRingView.setmProgress(PROGRESS_MAX);
        cancelTimer();
        tvButtonTest.setVisibility(View.VISIBLE);
        tvHeartRateTest.setVisibility(View.GONE);
        tv_heart_rate.setText(heartRate+"");
        // Readings of 40 or less are shown but not saved. The stored list is re-read before
        // appending, so the new entry is added to what was already saved for this device.
        if(heartRate>40){
            int time=DateTimeUtil.getCurrtIntTime();
            int date=DateTimeUtil.getDateTimeInt(new Date());
            readHeartRateData();
            HeartRateBean bean=new HeartRateBean(heartRate,time,date);
            dataList.add(bean);
            StorageUtil.writeSerialObject(mContext, dataList,
                    defaultDevice.getAddress() + "HeartRateBean");
        }
    }
    @Override
    public void connecting() {

    }

    @Override
    public void connected() {

    }

    @Override
    public void disConnected() {
        // A disconnect resets the UI the same way a failed start does.
        cancelTimer();
        progress = 0;
        bloodRingView.setmProgress(progress);
        tvButtonTest.setVisibility(View.VISIBLE);
        tvHeartRateTest.setVisibility(View.GONE);
    }

    @Override
    public void blueToothClose() {
        // Bluetooth turning off gets the same reset as a disconnect.
        cancelTimer();
        progress = 0;
        bloodRingView.setmProgress(progress);
        tvButtonTest.setVisibility(View.VISIBLE);
        tvHeartRateTest.setVisibility(View.GONE);
    }
}
