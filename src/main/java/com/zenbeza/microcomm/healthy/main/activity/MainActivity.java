/*
 * Drives the home screen for a paired wearable. It shows step, sleep, heart-rate, blood-oxygen,
 * temperature and blood-pressure summaries, read from serialized caches keyed by the device
 * address, and runs a pull-to-refresh sync with the device over Bluetooth. A refresh calls
 * syncStepData. Each finish callback in MyConnectListenner then starts the next supported data
 * type, in the order steps, sleep, heart rate, oxygen, pressure, temperature, sport mode, and
 * posts the received records to a background HandlerThread that merges them into the cache,
 * uploads or parks them for a later upload, and updates the views through runOnUiThread. getData
 * reloads mDeviceBean and deviceProduct and redraws every panel, so the sync steps, the state
 * checks and the upload replays all rely on it having run. Today's sport totals and the current
 * tab are shared fields that decide whether the ring shows steps or sleep.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenbeza.bracelet.bean.BleDeviceData;
import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.bracelet.bean.BloodPressBean;
import com.zenbeza.bracelet.bean.DeviceSleepData;
import com.zenbeza.bracelet.bean.DeviceSportData;
import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.bracelet.bean.ThermometerBean;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.bleservice.util.OpenBluetoothUtil;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.AppManager;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.BloodPressureBean;
import com.zenbeza.microcomm.healthy.bean.BloodPressureData;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.ErrorJson;
import com.zenbeza.microcomm.healthy.bean.ErrorsJson;
import com.zenbeza.microcomm.healthy.bean.HeartRateData;
import com.zenbeza.microcomm.healthy.bean.OxygenBean;
import com.zenbeza.microcomm.healthy.bean.SleepData;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;
import com.zenbeza.microcomm.healthy.bean.SportData;
import com.zenbeza.microcomm.healthy.bean.SportDataList;
import com.zenbeza.microcomm.healthy.bean.SportModeData;
import com.zenbeza.microcomm.healthy.bean.ThermometerData;
import com.zenbeza.microcomm.healthy.bean.UpdateFirmwareResponse;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.main.adapter.MainSportGridViewAdapter;
import com.zenbeza.microcomm.healthy.mvp.GetTokenPresenter;
import com.zenbeza.microcomm.healthy.mvp.impl.GetTokenPresenterImpl;
import com.zenbeza.microcomm.healthy.mvp.view.TokenView;
import com.zenbeza.microcomm.healthy.net.GsonPostRequest;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.HttpGetParams;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.net.pojo.personalInfoResponse;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.SimpleConnectionListenner;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.BloodRingView;
import com.zenbeza.microcomm.healthy.view.GradationScrollView;
import com.zenbeza.microcomm.healthy.view.MyViewPager;
import com.zenbeza.microcomm.healthy.view.NoScrollGridView;
import com.zenbeza.microcomm.healthy.view.PullToRefreshLayout;
import com.zenbeza.microcomm.healthy.view.SleepDataGraph;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.microcomm.healthy.view.dialog.CommentRemindDialog;
import com.zenbeza.microcomm.healthy.view.dialog.SingDeviceSettingDialog;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.HeartRateObserver;
import com.zenbeza.sdk.ZenbezaSDK;
import com.viewpagerindicator.TabPageIndicator;
import com.zhy.base.fileprovider.FileProvider7;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home activity. It listens to the scroll view to fade the title bar, handles clicks for every
 * panel and tab, observes SDK connection state and live heart rate, and receives the access token
 * as a TokenView.
 */
public class MainActivity extends BaseActivity implements GradationScrollView.ScrollViewListener,
        View.OnClickListener, DeviceStateObserver
        , HeartRateObserver, TokenView {
    /**
     * Message codes handled by mHandler. CONNECT_SUCCESS is sent from onServiceDiscoverd to close
     * the pull-to-refresh as succeeded.
     */
    public static final int CONNECT_SUCCESS = 1000;
    public static final int CONNECT_FAIL = 1100;

    public static final int STATE_CONNECTING = 2000;
    public static final int STATE_CONNECTED = 2001;
    public static final int STATE_BLUETOOTH_CLOSE = 2002;
    public static final int STATE_CONNECT = 2003;

    /**
     * Codes for messages sent to the handler field from the Volley responses of querySportData and
     * querySleeptData.
     */
    private static final int REFRESH_SPORT_DATA = 0;
    private static final int REFRESH_SLEEP_DATA = 1;
    private static final int REFRESH_HEART_DATA = 2;

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000). autoRefresh pulls a new sync only
     * when the last sport sync is at least this old.
     */
    public static final int REFRESH_INTERVAL = 5 * 60 * 1000;

    private TranTitleView tranTitleView;
    private GradationScrollView scrollView;
    private TextView textView, tv_tab_sport, tv_tab_health;
    private RelativeLayout ivBanner, main_rela;
    /**
     * Banner height, measured after the first layout pass. onScrollChanged uses it as the scroll
     * distance over which the title bar goes from transparent to opaque.
     */
    private int height;
    private TextView tv_main_unit;
    private BloodRingView bloodRingView;
    private LinearLayout lin_hearlth;
    private TextView tv_rate_data, tv_rate_time;
    private TextView tv_power_percent, tv_sport_step, tv_sleep_time;
    private TextView tv_heart_line, tv_bloodoxygen_line, tv_bloodpressure_line, tv_temp_line;
    private RelativeLayout rl_heart_rate;
    private RelativeLayout rl_sleep_view;
    private RelativeLayout rl_blood_oxygen;
    private RelativeLayout rl_main_temp;
    private RelativeLayout rl_blood_pressure;
    private TextView tv_oxygen_time, tv_oxygen_data, tv_temp_time, tv_temp_data, tv_temp_unit, tv_pressure_time, tv_pressure_data;
    private TextView bind_device_msg;
    private SleepDataGraph mSleepDataGraph;
    private TextView tv_deepSleep, tv_lightSleep, tv_totleSleep;
    private View contentView;
    private ImageView mImageShare;
    private GetTokenPresenter getTokenPresenter;
    private TokenView tokenView;
    /**
     * Credentials read from the application's user in initToken and passed to the token presenter.
     */
    private String uid, psw;
    private LinearLayout rl_unbind_device;
    private MyViewPager viewPager;
    private ImageView img_tab_left, img_tab_right;
    private TabPageIndicator indicator;
    private PagerAdapter mAdapter;
    private List<View> mViews;
    private int[] mImgIds;
    private Button btnSportMode, btnTrail;
    private NoScrollGridView gridView;

    private BluetoothAdapter mBluetoothAdapter;
    private BlueToothUtil mBlueToothUtil;
    /**
     * Default device loaded by getData and checkUpdate. Every cache key is its address plus a type
     * suffix, and most sync and upload code dereferences it without a null check.
     */
    private DeviceBean mDeviceBean;
    private MyConnectListenner mConnectListener;
    private SingDeviceSettingDialog dialogUpdate;

    /**
     * Capability flags for the default device, built from its type in getData. A flag equal to 0
     * shows that module's panel and runs its sync step.
     */
    private BaseDeviceProduct deviceProduct;
    /**
     * Looper of mHandlerThread. The upload runnables and the delayed sleep sync run on it, off the
     * main thread, and it stops when onDestroy quits the thread.
     */
    private Handler mAsyncHandler;
    private HandlerThread mHandlerThread;
    private DbUtil mDbUtil;

    private String mDeviceType;
    private String mSerialNumber;
    /**
     * Device address with its colons removed, set by getData. The server queries use it to
     * identify the device.
     */
    private String devId;
    private String TAG = MainActivity.class.getSimpleName();

    private PullToRefreshLayout mPtr;
    public TextView mTvPullState;


    /**
     * String forms of today's sport totals as the grid shows them. initSportdata resets them to
     * "0" before each rebuild.
     */
    private String mGridTotalStep = "0", mLongSittime = "0", mSportTime = "0",
            mDistance = "0", mGridCalories = "0", mActive = "0";
    /**
     * Grid values in the order distance, calories, steps, sport time, long-sit count, active
     * count. The array copies the String references at construction, so later reassignments of the
     * fields show only after updateGridViewAdapter builds a new array.
     */
    private String[] data = {mDistance, mGridCalories,
            mGridTotalStep, mSportTime, mLongSittime, mActive};

    /**
     * Today's step count. It is shared by the cache reader, the server response handler and live
     * step callbacks, and it drives the ring progress.
     */
    private int mTotalSteps = 0;
    /**
     * Current tab: 0 is sport and 1 is health. Step refreshes redraw the ring only when it is 0,
     * and sleep refreshes write the sleep text and ring only when it is 1.
     */
    private int switchType = 0;
    private double mTotalCalories = 0;
    /**
     * Deep plus light sleep in minutes, from the last refreshSleepData. refreshSleepRingView
     * splits it into hours and minutes.
     */
    private int totalSleepTime;
    private MainSportGridViewAdapter mainSportGridViewAdapter;

    private Gson gson = new Gson();
    /**
     * Last list given to refreshSleepData. swtichTab(1) redraws the health tab from it without
     * reading the cache again.
     */
    private List<SleepData.SleepDataBean> sleepDataList = new ArrayList<>();
    private int lang;
    private int unit;
    /**
     * Counts CONNECT_FAIL messages that arrive while still disconnected. It resets at 3 and is
     * never cleared on success.
     */
    private int connectFailCount;

    /**
     * Created on the main thread with the no-argument constructor, so it runs on the main looper
     * and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_SUCCESS:
                    mPtr.refreshFinish(PullToRefreshLayout.SUCCEED);
                    break;
                case CONNECT_FAIL:
                    Log.i(TAG, "mBlueToot is Connected = " + mBlueToothUtil.isConnected());
                    // A failure message is ignored if a connection has come up since it was sent.
                    if (!mBlueToothUtil.isConnected()) {
                        connectFailCount++;
                        // Every third failure resets the counter and closes the refresh with the
                        // extra 3000 argument and the connecting text. Counts 1 and 2 close it
                        // plainly and show the failed text.
                        if (connectFailCount >= 3) {
                            Log.i(TAG, "connectFailCount = " + connectFailCount);
                            connectFailCount = 0;
                            mPtr.refreshFinish(PullToRefreshLayout.FAIL, 3000);
                            mTvPullState.setText(R.string.device_connecting);
                        } else {
                            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
                            mTvPullState.setText(R.string.device_connect_failed);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImgTransparent(this);
        lang = PreferenceUtils.getPrefInt(this.mContext, HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 0);
        // Runs before setContentView so that any locale change it makes is in effect when the
        // layout inflates.
        DeviceUtil.changeLanguage(lang, mContext);
        setContentView(R.layout.activity_main);
        // initData must run before the refresh listener and onResume use mBlueToothUtil and
        // mConnectListener.
        initData();
        initView();
        initToken();
        Permession();
        ivBanner.setFocusable(true);
        ivBanner.setFocusableInTouchMode(true);
        ivBanner.requestFocus();
        initListeners();
        // The adapter starts on the initial all-"0" array. Later totals reach it only through
        // updateGridViewAdapter.
        mainSportGridViewAdapter = new MainSportGridViewAdapter(this);
        mainSportGridViewAdapter.setDatas(data);
        gridView.setAdapter(mainSportGridViewAdapter);

        // Runs with whatever token the application already holds. getToke calls getPersonal again
        // once the presenter returns a token.
        getPersonal();
    }

    /**
     * The token comes back asynchronously through getToke, which stores it where every request in
     * this class reads it.
     */
    private void initToken() {
        uid = MovnowApplication.getInstance().getUser_2().getUser_id();
        psw = MovnowApplication.getInstance().getUser_2().getPsw();
        getTokenPresenter = new GetTokenPresenterImpl(mContext, this);
        getTokenPresenter.getToken(uid, psw);
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        mDbUtil = DbUtil.getInstance(mContext);
        mConnectListener = new MyConnectListenner();
        mHandlerThread = new HandlerThread("async");
        // The thread must be started before getLooper, because HandlerThread.getLooper returns
        // null for a thread that is not alive.
        mHandlerThread.start();
        mAsyncHandler = new Handler(mHandlerThread.getLooper());
        // Stays null on hardware without Bluetooth. setBindDevice repeats this lookup.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

    }

    private void initView() {
        Log.i(TAG, "initView");
        // Binds every view. Click targets use this activity's onClick, and the grid, share button,
        // pager and pull-to-refresh get listeners of their own.
        mPtr = (PullToRefreshLayout)
                findViewById(R.id.refresh_view);
        mTvPullState = (TextView) findViewById(R.id.state_tv);
        main_rela = (RelativeLayout) findViewById(R.id.main_rela);
        tranTitleView = (TranTitleView) findViewById(R.id.main_titleview);
        scrollView = (GradationScrollView) findViewById(R.id.scrollview);
        textView = tranTitleView.getBgTextView();
        ivBanner = (RelativeLayout) findViewById(R.id.img_title);
        tv_tab_sport = (TextView) findViewById(R.id.main_tab_tv_sport);
        tv_tab_health = (TextView) findViewById(R.id.main_tab_tv_hearlth);
        mImageShare = (ImageView) findViewById(R.id.main_sport_img_share);
        img_tab_left = (ImageView) findViewById(R.id.main_tab_img_left);
        img_tab_right = (ImageView) findViewById(R.id.main_tab_img_right);
        tv_main_unit = (TextView) findViewById(R.id.main_sport_tv_step);
        bloodRingView = (BloodRingView) findViewById(R.id.main_bloodRingView);
        gridView = (NoScrollGridView) findViewById(R.id.main_gridview);
        btnSportMode = (Button) findViewById(R.id.bt_sport_mode);
        lin_hearlth = (LinearLayout) findViewById(R.id.main_lin_hearlth);
        tv_rate_data = (TextView) findViewById(R.id.rate_tv_data);
        tv_rate_time = (TextView) findViewById(R.id.rate_tv_time);
        tv_power_percent = (TextView) findViewById(R.id.main_tv_info);
        tv_sport_step = (TextView) findViewById(R.id.main_sport_tv_stepNum);
        tv_sleep_time = (TextView) findViewById(R.id.sleep_tv_time);
        tv_deepSleep = (TextView) findViewById(R.id.cleep_tv_deepSleep);
        tv_lightSleep = (TextView) findViewById(R.id.cleep_tv_lightSleep);
        tv_totleSleep = (TextView) findViewById(R.id.cleep_tv_totleSleep);

        tv_heart_line = (TextView) findViewById(R.id.tv_heart_line);
        tv_bloodoxygen_line = (TextView) findViewById(R.id.tv_bloodoxygen_line);
        tv_bloodpressure_line = (TextView) findViewById(R.id.tv_bloodpressure_line);
        tv_temp_line = (TextView) findViewById(R.id.tv_temp_line);
        tv_oxygen_time = (TextView) findViewById(R.id.bloodoxygen_tv_time);
        tv_oxygen_data = (TextView) findViewById(R.id.bloodoxygen_tv_data);
        tv_temp_time = (TextView) findViewById(R.id.tem_tv_time);
        tv_temp_data = (TextView) findViewById(R.id.tem_tv_data);
        tv_temp_unit = (TextView) findViewById(R.id.tem_tv_unit);
        tv_pressure_time = (TextView) findViewById(R.id.bloodpressure_tv_time);
        tv_pressure_data = (TextView) findViewById(R.id.bloodpressure_tv_data);

        bind_device_msg = (TextView) findViewById(R.id.bind_device_msg);

        mSleepDataGraph = (SleepDataGraph) findViewById(R.id.sleepDataGraph);
        rl_sleep_view = (RelativeLayout) findViewById(R.id.rl_sleep_view);
        rl_heart_rate = (RelativeLayout) findViewById(R.id.rl_heart_rate);
        rl_blood_oxygen = (RelativeLayout) findViewById(R.id.rl_bloodoxygen_view);
        rl_main_temp = (RelativeLayout) findViewById(R.id.rl_main_temp);
        rl_blood_pressure = (RelativeLayout) findViewById(R.id.rl_bloodpressure_view);
        rl_unbind_device = (LinearLayout) findViewById(R.id.rl_unbind_device);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        btnTrail = (Button) findViewById(R.id.bt_trail);
        btnTrail.setOnClickListener(this);
        rl_sleep_view.setOnClickListener(this);
        rl_heart_rate.setOnClickListener(this);
        rl_blood_oxygen.setOnClickListener(this);
        rl_main_temp.setOnClickListener(this);
        rl_blood_pressure.setOnClickListener(this);
        rl_unbind_device.setOnClickListener(this);
        btnSportMode.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick position = " + position);
                // Grid positions 0 to 2 open the records screen. The other positions do nothing.
                startActivityStepsRecords(position);
            }
        });

        mImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decor view covers the whole window, so the screenshot includes the title bar
                // and tabs.
                contentView = getWindow().getDecorView();

                String screenShootFilePath = Utils.screenShoot(contentView);
                shareMsg(screenShootFilePath);
            }
        });

        // The pager holds four entries but only two View objects: sport, health, sport, health.
        // Landing on an outer entry (0 or 3) is redirected to the inner copy, so swiping past
        // either end appears to wrap.
        mViews = new ArrayList<>();
        LayoutInflater mLi = getLayoutInflater();
        View view1 = mLi.inflate(R.layout.main_item_view, null);
        View view2 = mLi.inflate(R.layout.main_item_healthy, null);
        mViews.add(view1);
        mViews.add(view2);
        mViews.add(view1);
        mViews.add(view2);

        // instantiateItem only registers the view with MyViewPager and returns it. destroyItem
        // removes nothing, so the same two views are kept for the whole life of the activity.
        mAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // A page matches its key by identity, because instantiateItem returns the view
                // itself as the key.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                viewPager.setObjectForPosition(mViews.get(position), position);
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
            }
        };
        viewPager.setAdapter(mAdapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Starts on entry 1, the inner sport page, so the user can swipe either way from the first
        // screen.
        indicator.setViewPager(viewPager, 1);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "position=" + position);
                // Trace: position 0 maps to 2 (health) and position 3 maps to 1 (sport). Positions
                // 1 and 2 are kept. With fewer than two views nothing is remapped.
                int pagepos = position;
                // wrap the outer pages around to the inner ones
                if (mViews.size() > 1) {
                    if (position < 1) {
                        pagepos = 2;
                    }
                    if (position > 2) {
                        pagepos = 1;
                    }
                }

                // Jumps without animation so the switch from an outer copy to its inner twin is
                // not visible.
                viewPager.setCurrentItem(pagepos, false);
                // After mapping, 1 is the sport page and everything else is health, so the tab
                // header and ring follow the page.
                if (pagepos == 1) {
                    swtichTab(0);
                } else {
                    swtichTab(1);
                }
            }
        });


        mPtr.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                Log.i(TAG, "onRefresh");
                // Three checks decide the outcome: Bluetooth off, no bound device, or not
                // connected and not connecting. Each shows its reason and closes the refresh as
                // failed. Only a connected or connecting device goes on to sync.
                if (!OpenBluetoothUtil.bluetoothIsOpen(mContext)) {
                    try {
                        OpenBluetoothUtil.openBluetoothWithSystemDialog(mContext);
                    } catch (NoClassDefFoundError | NullPointerException error) {
                        ToastUtil.showTextToast(R.string.device_not_support_bluetooth);
                    }
                    Log.i(TAG, "onRefresh1");
                    mTvPullState.setText(R.string.bluetooth_closed);
                    mPtr.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    if (!mBlueToothUtil.hasDevice()) {
                        //用户没绑定
                        mTvPullState.setText(R.string.no_bind_device);
                        mPtr.refreshFinish(PullToRefreshLayout.FAIL);
                        Log.i(TAG, "onRefresh2");
                    } else {
                        if (!ZenbezaSDK.getInstance().isConnected() && !ZenbezaSDK.getInstance().isConnecting()) {
                            //设备未连接
                            Log.i(TAG, "onRefresh3");
                            mTvPullState.setText(R.string.Device_Disconnected);
                            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
                            // The refresh is closed first, and then a reconnect to the default
                            // device is attempted in the background.
                            mBlueToothUtil.connectDefault();
                        } else {
                            // Starts the sync chain. The refresh stays open until
                            // onSyncSportModeFinish, the end of syncSportModeData, or any failure
                            // callback closes it.
                            syncStepData();
                        }
                    }
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    /**
     * Maps the grid's first three cells to a record type: position 0 (distance) gives 1000, 1
     * (calories) gives 1001 and 2 (steps) gives 1002. Any other position leaves 0, and no activity
     * starts.
     */
    private void startActivityStepsRecords(int position) {
        int recordType = 0;
        if (position == 0) {
            recordType = 1000;
        } else if (position == 1) {
            recordType = 1001;
        } else if (position == 2) {
            recordType = 1002;
        }

        if (recordType != 0) {
            Intent intent = new Intent(mContext, StepsRecordActivity.class);
            intent.putExtra("SPORT_RECORD_TYPE", recordType);
            startActivity(intent);
        }
    }

    /**
     * Shares the screenshot through the system chooser. FileProvider7 builds a content URI from
     * the file so the receiving app can read it.
     */
    public void shareMsg(String screenShootFilePath) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        File file = new File(screenShootFilePath);
        // The image MIME type and stream are added only when the screenshot path names an existing
        // regular file.
        if (file != null && file.exists() && file.isFile()) {
            intent.setType("image/*");
            Uri u = FileProvider7.getUriForFile(this, file);
            intent.putExtra(Intent.EXTRA_STREAM, u);
        }
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(this, file));
        // NEW_TASK lets the chooser start as a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void initListeners() {
        // getHeight is only known after layout, so the height and the scroll listener are set in
        // the first global-layout callback, and the listener removes itself on that first call.
        ivBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on first call, so the height is read once and not on every later layout
                // pass.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = ivBanner.getHeight();
                scrollView.setScrollViewListener(MainActivity.this);
            }
        });
        // Both title buttons route to onClick, where their ids select the settings or profile
        // screen.
        tranTitleView.setBackListener(this);
        tranTitleView.setRightBtnListener(this);
        tv_tab_sport.setOnClickListener(this);
        tv_tab_health.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.bt_trail:
                jumpToTrailActivity();
                break;
            case R.id.tran_title_img_right://跳转到设备设置Activity
                // Device settings need both a bound device and an enabled adapter. Otherwise the
                // no-device screen opens.
                if (mBlueToothUtil.hasDevice() && mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(mContext, DeviceSettingActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, NoDeviceActivity.class));
                }
                break;
            case R.id.tran_title_img_left://跳转到个人信息Activity

                Intent intent_personal_info = new Intent(mContext, MineInfoActivity.class);
                startActivity(intent_personal_info);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.main_tab_tv_hearlth://健康tab
                // Entry 2 is the inner health page and entry 1 the inner sport page, matching the
                // remapping in onPageSelected.
                viewPager.setCurrentItem(2, false);
                swtichTab(1);
                break;
            case R.id.main_tab_tv_sport://运动tab
                viewPager.setCurrentItem(1, false);
                swtichTab(0);
                break;
            case R.id.rl_heart_rate://跳转到心率
                startActivity(new Intent(mContext, HeartRateRecordActitvity.class));
                break;
            case R.id.rl_sleep_view://跳转到睡眠
                startActivity(new Intent(mContext, SleepRecordActivity.class));
                break;
            case R.id.rl_bloodoxygen_view://跳转到血氧
                startActivity(new Intent(mContext, OxygenRecordActivity.class));
                break;
            case R.id.rl_main_temp://跳转到体温
                startActivity(new Intent(mContext, ThermometerRecordActivity.class));
                break;
            case R.id.rl_bloodpressure_view://跳转到血压
                startActivity(new Intent(mContext, BloodPressureRecordActivity.class));
                break;
            case R.id.bt_sport_mode:
                Intent sportModeIntent = new Intent(this, SportModeActivity.class);
                startActivity(sportModeIntent);
                break;
            case R.id.rl_unbind_device://跳转到配对界面
                // While Bluetooth is off the tile only asks to turn it on and returns. The next
                // tap either opens pairing (no bound device) or reconnects (bound but idle).
                if (!OpenBluetoothUtil.bluetoothIsOpen(mContext)) {
                    try {
                        OpenBluetoothUtil.openBluetoothWithSystemDialog(mContext);
                    } catch (NoClassDefFoundError | NullPointerException error) {
                        ToastUtil.showTextToast(R.string.device_not_support_bluetooth);
                    }
                    return;
                }

                if (!mBlueToothUtil.hasDevice()) {
                    startActivity(new Intent(mContext, AddDeviceActivity.class));
                } else {
                    Log.i(TAG, "reConnectDevice()");
                    // A connect is skipped while the SDK already reports connected or connecting,
                    // so taps don't start parallel attempts.
                    if (!ZenbezaSDK.getInstance().isConnected() && !ZenbezaSDK.getInstance().isConnecting()) {
                        mBlueToothUtil.connectDefault();
                    }
                }
                break;
        }
    }

    private void jumpToTrailActivity() {
        Intent intent = new Intent(this, ContrailActivity.class);
        startActivity(intent);
    }

    /**
     * Switches the header, visibility and ring colour to one tab and records it in switchType.
     * Values other than 0 and 1 change nothing. Each branch ends by redrawing the ring from that
     * tab's data: steps from the totals, sleep from sleepDataList.
     */
    private void swtichTab(int i) {

        Log.i(TAG, "swtichTab type = " + i);
        if (i == 0) {
            switchType = 0;
            tv_tab_sport.setTextColor(Color.WHITE);
            tv_tab_sport.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_sport_icon_hl), null, null);
            tv_tab_health.setTextColor(getResources().getColor(R.color.main_text_no_selector_color));
            tv_tab_health.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_hearlth_icon), null, null);
            img_tab_left.setVisibility(View.VISIBLE);
            img_tab_right.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
            lin_hearlth.setVisibility(View.GONE);
            // The sport-mode button needs a loaded device product with canShowSportMode equal to
            // 0. Before getData has run, it stays hidden.
            if (deviceProduct != null) {
                btnSportMode.setVisibility(deviceProduct.canShowSportMode == 0 ? View.VISIBLE : View.GONE);
            } else {
                btnSportMode.setVisibility(View.GONE);
            }
            main_rela.setBackgroundResource(R.drawable.main_bg);
            tv_main_unit.setText(getResources().getString(R.string.step));
            bloodRingView.setmSelectorColor(getResources().getColor(R.color.sport_selector_color));
            btnTrail.setVisibility(View.VISIBLE);
            refreshStepRingView();
        } else if (i == 1) {
            switchType = 1;
            tv_tab_sport.setTextColor(getResources().getColor(R.color.main_text_no_selector_color));
            tv_tab_sport.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_sport_icon), null, null);
            tv_tab_health.setTextColor(Color.WHITE);
            tv_tab_health.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_hearlth_icon_hl), null, null);
            img_tab_left.setVisibility(View.INVISIBLE);
            img_tab_right.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            lin_hearlth.setVisibility(View.VISIBLE);

            main_rela.setBackgroundResource(R.drawable.main_bg_hearlth);
            tv_main_unit.setText(getResources().getString(R.string.hour));
            btnSportMode.setVisibility(View.GONE);
            btnTrail.setVisibility(View.GONE);
            bloodRingView.setmSelectorColor(getResources().getColor(R.color.hearlth_selector_color));
            refreshSleepData(sleepDataList);
        }
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Alpha is 255 × y / height. Example: with a 400 px banner, y = 100 gives scale 0.25 and
        // alpha 63 after the int cast. At y = 0 or above it the bar is fully clear, and past the
        // banner it is fully opaque.
        if (y <= 0) {
            textView.setBackgroundColor(Color.argb(0, 144, 151, 166));
        } else if (y > 0 && y <= height) {
            float scale = (float) y / height;
            float alpha = (255 * scale);

            textView.setBackgroundColor(Color.argb((int) alpha, 144, 151, 166));
        } else {
            textView.setBackgroundColor(Color.argb(255, 144, 151, 166));    //滑到顶部设置为完全不透明状态
        }
    }

    /**
     * Sets the status tile from the first matching state: adapter off, no bound device,
     * connecting, or disconnected. Only a bound and connected device hides the tile.
     */
    private void setBindDevice() {
        Log.i(TAG, "是否有绑定设备" + mBlueToothUtil.hasDevice() + "设备是否连接" + mBlueToothUtil.isConnected());

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!mBluetoothAdapter.isEnabled()) {
            rl_unbind_device.setVisibility(View.VISIBLE);
            bind_device_msg.setText(getString(R.string.bluetooth_closed));
        } else if (!mBlueToothUtil.hasDevice()) {
            rl_unbind_device.setVisibility(View.VISIBLE);
            bind_device_msg.setText(getString(R.string.ununited));
        } else if (mBlueToothUtil.hasDevice() && mBlueToothUtil.isConnecting()) {
            rl_unbind_device.setVisibility(View.VISIBLE);
            bind_device_msg.setText(getString(R.string.device_connecting));
        } else if (mBlueToothUtil.hasDevice() && !mBlueToothUtil.isConnecting() && !mBlueToothUtil.isConnected()) {
            rl_unbind_device.setVisibility(View.VISIBLE);
            bind_device_msg.setText(getString(R.string.Device_Disconnected));

        } else { //设备已连接
            rl_unbind_device.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the profile with the token and user id in the query string. On error_code 0 it
     * copies the id, phone and email into the application's User and serializes it to
     * User.FILENAME. Other codes show their error, and transport failures show a network toast.
     */
    public void getPersonal() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", application.token);
        params.put("user_id", MovnowApplication.getInstance().getUser_2().getUser_id());
        String get_params_str = HttpContent.getHttpGetRequestParams(params);
        String info_get_base_url = MovnowApplication.getInstance().getWebApiBaseUrl()
                + "fitband/info_get?";
        String info_get_http_url = info_get_base_url + get_params_str;
        // the query string carries the access token, so only the base url is logged
        Lug.i(TAG, "查询个人信息url---->" + info_get_base_url);
        final GsonRequest<personalInfoResponse> personalRequest = new GsonRequest<>(
                info_get_http_url,
                personalInfoResponse.class,
                null,
                new Response.Listener<personalInfoResponse>() {
                    @Override
                    public void onResponse(
                            personalInfoResponse explainResponse) {
                        if (explainResponse.error_code == 0) {
                            NetErrorCode.showErrorRemind(mContext, 0);
                            User user = MovnowApplication.getInstance().getUser_2();
                            UserResponse response = explainResponse.user;
                            // The response may carry no nested user. A fresh UserResponse keeps
                            // the email and M0 fields, which come from the top level, from being
                            // lost.
                            response = response == null ? new UserResponse() : response;
                            response.setEmail(explainResponse.getEmail());
                            response.setM0(explainResponse.getM0());

                            user.setUser_id(explainResponse.getUser_id());
                            // The M0 value is stored both as the user's phone and on the nested
                            // response.
                            user.setPhone(explainResponse.getM0());
                            user.setEmail(explainResponse.getEmail());
                            user.setUserResponse(response);
                            SerializeUtils.serialization(User.FILENAME, user);
                        } else {
                            NetErrorCode.showErrorRemind(mContext, explainResponse.error_code);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showTextToast(getResources().getString(R.string.network_error));
            }
        });
        // 将此请求加入请求队列中
        SingleRequestManager.getInstance(mContext).addToRequestQueue(personalRequest);
    }

    @Override
    public void connecting() {
        Log.i(TAG, "connecting");
    }

    @Override
    public void connected() {
        Log.i(TAG, "onConnected");
        checkConnectDeviceState();
    }

    @Override
    public void disConnected() {
        // Only the status tile is updated here. Reconnecting is left to checkConnectDeviceState
        // and the refresh handler.
        Log.i(TAG, "onDisconnected");
        setBindDevice();
    }

    @Override
    public void blueToothClose() {
        Log.i(TAG, "blueToothClose");
        bind_device_msg.setText(getString(R.string.bluetooth_closed));
    }

    @Override
    public void receiveHeartRate(int hr) {
        tv_rate_data.setText(hr + "");
    }

    @Override
    public void endHeartRateTest(int hr) {
        tv_rate_data.setText(hr + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read before getData because the cache readers format distance and temperature by this
        // unit (0 for one system, anything else for the other).
        unit = PreferenceUtils.getPrefInt(mContext, MovnowApplication.SETTING_UNIT, 0);
        Lug.i(TAG, "onResume" + "mBlueToothUtil" + mBlueToothUtil.isConnected() +
                " mBlueToothUtil.hasDevice()" + mBlueToothUtil.hasDevice()
                + mConnectListener);

        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
        ZenbezaSDK.getInstance().registerHeartRateObserver(this);
        mBlueToothUtil.setListenner(mConnectListener);
        // getData sets deviceProduct, which the state check reads to show the sport-mode button.
        getData();
        checkConnectDeviceState();
        // Needs mDeviceBean, set by getData above, to build the file keys.
        if (Utils.isNetworkConnected(mContext) && mDeviceBean != null) {
            // isHistory true makes a successful upload clear this flag and delete the stored JSON.
            // A server error or a transport failure leaves both for the next resume.
            if (PreferenceUtils.getPrefBoolean(mContext, "hasSportDataNotUpdate", false)) {
                String json = (String) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean_not_update");
                Lug.i(TAG, "上传历史运动数据json=" + json);
                UpdateSportData(json, true);
            }
            if (PreferenceUtils.getPrefBoolean(mContext, "hasSleepDataNotUpdate", false)) {
                String json = (String) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SleepData.SleepDataBean_not_update");
                Lug.i(TAG, "上传历史运动数据json=" + json);
                updateSleepData(json, true);
            }
            if (PreferenceUtils.getPrefBoolean(mContext, "hasHeartRateBeanNotUpdate", false)) {
                String json = (String) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "HeartRateBean" + "_not_update");
                // updateDeviceData clears the heart-rate pending flag and file on success, which
                // matches the data replayed here.
                updateDeviceData("https://web.sns.fitband.example/fitband/update_heartrate_data", json, true);
            }
        }

    }

    /**
     * Reconciles the SDK with the bound device. A connected default device gets its step target
     * (default 6000) and the sport tab. A bound idle device gets a connect attempt. A connection
     * with no bound device is dropped and the BLE service unbound. Every path ends by updating the
     * status tile.
     */
    public void checkConnectDeviceState() {
        if (!ZenbezaSDK.getInstance().isBlueToothOpen()) {
            ToastUtil.showTextToast(R.string.bluetooth_closed);
        }

        if (mBlueToothUtil.hasDevice()) {
            // Both must hold: the SDK reports a connection and that connection is to the default
            // device. Otherwise the bound device is treated as not connected.
            if (ZenbezaSDK.getInstance().isConnected() && mBlueToothUtil.isConnectedDefault()) {
                Log.i(TAG, "设备已连接");
                mBlueToothUtil.syncParms(PreferenceUtils.getPrefInt(mContext, "device_target_steps", 6000));
                swtichTab(0);


            } else {
                Log.i(TAG, "设备未连接+ isConnecting = " + mBlueToothUtil.isConnecting());
                // Avoids starting a second connect while one is in progress. The listener's
                // connecting and onConnected callbacks report progress.
                if (!mBlueToothUtil.isConnecting()) {
                    mBlueToothUtil.connectDefault();
                }
            }
        } else {
            Log.i(TAG, "无绑定设备");
            if (ZenbezaSDK.getInstance().isConnected()) {
                Log.i(TAG, "设备已连接");
                ZenbezaSDK.getInstance().disConnectDevice();
                VLBleServiceManager.getInstance().unBindService(getApplication());
            }
        }
        setBindDevice();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Closes any open refresh as failed when the screen leaves the foreground. Sync callbacks
        // that arrive later can still update the views.
        mPtr.refreshFinish(PullToRefreshLayout.FAIL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestory");
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);
        ZenbezaSDK.getInstance().unregisterHeartRateObserver(this);
        // Removes pending connection messages so none reach mHandler after the activity is gone.
        mHandler.removeMessages(CONNECT_FAIL);
        mHandler.removeMessages(CONNECT_SUCCESS);
        // Quitting the looper drops upload runnables that haven't started, so records synced just
        // before destruction may not be cached or uploaded.
        mHandlerThread.quit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishAllActivity();
        }
        return false;
    }

    /**
     * Reloads the default device and redraws every panel from the caches. It replaces
     * deviceProduct, and if connected it syncs the language, queries the battery and may
     * auto-refresh. Each module flag equal to 0 shows its panel with its last sync time and reads
     * its cache, and other values hide it. The step totals are rebuilt last, even with no device.
     */
    public void getData() {
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
        if (mDeviceBean == null) {
            rl_heart_rate.setVisibility(View.GONE);
            // With no device, the sleep header shows today's date instead of a sync time.
            tv_sleep_time.setText(DateTimeUtil.formatChineseDate(mContext, DateTimeUtil.getToday()));
        } else {
            deviceProduct = DeviceProductFactory.createDeviceProduct(mDeviceBean.getDeviceType());

            if (ZenbezaSDK.getInstance().isConnected()) {
                syncLanguage();
                mBlueToothUtil.queryPower();
                // Can start a pull-to-refresh sync. The check inside keeps it from firing when the
                // last sport sync is recent.
                autoRefresh();
            }

            if (deviceProduct.canShowHeartReateModule == 0) {
                tv_heart_line.setVisibility(View.VISIBLE);
                rl_heart_rate.setVisibility(View.VISIBLE);
                // Heart rate, oxygen, temperature and pressure show the sport sync time. Only
                // sleep has a time of its own, set in onSyncSleepFinish.
                tv_rate_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSportTime()));
                readHeartRateData();
            } else {
                tv_heart_line.setVisibility(View.GONE);
                rl_heart_rate.setVisibility(View.GONE);
            }
            if (deviceProduct.canShowSleepModule == 0) {
                rl_sleep_view.setVisibility(View.VISIBLE);
                tv_sleep_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSleepTime()));
                readSleepObject();
            } else {
                rl_sleep_view.setVisibility(View.GONE);
            }
            if (deviceProduct.canShowBloodOxygen == 0) {
                tv_bloodoxygen_line.setVisibility(View.VISIBLE);
                rl_blood_oxygen.setVisibility(View.VISIBLE);
                tv_oxygen_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSportTime()));
                readOxygenData();
            } else {
                tv_bloodoxygen_line.setVisibility(View.GONE);
                rl_blood_oxygen.setVisibility(View.GONE);
            }
            if (deviceProduct.canShowThermometer == 0) {
                tv_temp_line.setVisibility(View.VISIBLE);
                rl_main_temp.setVisibility(View.VISIBLE);
                tv_temp_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSportTime()));
                readThermometerData();
            } else {
                tv_temp_line.setVisibility(View.GONE);
                rl_main_temp.setVisibility(View.GONE);
            }
            if (deviceProduct.canShowBloodPressure == 0) {
                tv_bloodpressure_line.setVisibility(View.VISIBLE);
                rl_blood_pressure.setVisibility(View.VISIBLE);
                tv_pressure_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSportTime()));
                readBloodPressureData();
            } else {
                tv_bloodpressure_line.setVisibility(View.GONE);
                rl_blood_pressure.setVisibility(View.GONE);
            }
            devId = mDeviceBean.getAddress();
            // Colons are stripped for the server queries. For example "AB:CD" becomes "ABCD".
            devId = devId.replace(":", "");
        }
        readStepsObject();
    }

    /**
     * Sends the device language code derived from this context to the bracelet. getData calls it
     * only while connected.
     */
    private void syncLanguage() {

        Log.i(TAG, "syncLanguage = " + DeviceUtil.getDeviceLanuageCode(this));
        mBlueToothUtil.syncLanguage(DeviceUtil.getDeviceLanuageCode(this));
    }

    /**
     * Rebuilds today's sport totals from the cache. The active and long-sit counts use the
     * deduplicated raw records before they are grouped. The grouped list is sorted, and only a
     * first entry dated today fills steps, calories, time and distance; otherwise they stay "0".
     * Heart-rate calories are added afterwards. With no cache file the server is queried instead.
     */
    private void readStepsObject() {
        if (mDeviceBean != null) {
            Object serialObject = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean");
            if (serialObject != null) {
                // Clears the totals first so that this rebuild and the calorie additions in
                // readHrCalorieData don't pile onto values from an earlier call.
                initSportdata();
                List<SportData.SportDataBean> list = (List<SportData.SportDataBean>) serialObject;
                list = Utils.removeDuplicate(list);

                mActive = CalculateActivite(list) + "";
                mLongSittime = CalculateLongSitting(list) + "";
                list = Utils.getDateStepList(list);
                Lug.i(TAG, "list==" + gson.toJson(list));
                if (list != null && list.size() > 0) {
                    Collections.sort(list);
                    if (list.get(0).getDate().equals(DateTimeUtil.getDateTime(new Date()))) {
                        mTotalSteps = list.get(0).getSportStep();
                        mGridTotalStep = String.valueOf(mTotalSteps);
                        mTotalCalories = list.get(0).getCalorie();
                        mGridCalories = Utils.roundOne(mTotalCalories) + "";
                        // Sport time in hours assumes 0.67 s per step. For example, 10000 steps
                        // give 6700 / 3600 ≈ 1.86 before roundOne.
                        mSportTime = Utils.roundOne(mTotalSteps * 0.67 / 3600) + "";
                        // unit 0 uses the one-argument distance conversion, and any other unit
                        // uses the overload with 0 as its second argument.
                        if (unit == 0)
                            mDistance = StepDataConverterUtil.getDistance(mTotalSteps) + "";
                        else
                            mDistance = StepDataConverterUtil.getDistance(mTotalSteps, 0) + "";
                    }
                }
                // Must run after the step calories are set, because it adds today's sport-mode
                // heart-rate calories on top of mTotalCalories.
                readHrCalorieData();
                if (switchType == 0) {
                    refreshStepRingView();
                }
            } else {
                //读服务器上的数据
                querySportData();
            }
        }
    }

    /**
     * Adds the heart-rate calories of every sport-mode record dated today to mTotalCalories. For
     * example, records of 12.5 and 7.5 add 20 to the step calories. The grid refreshes even when
     * no sport-mode file exists.
     */
    private void readHrCalorieData() {

        Log.i(TAG, "readHrCalorieData");
        if (mDeviceBean != null) {
            Log.i(TAG, "mDeviceBean !=null");
            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportModeBeans");
            if (object != null) {
                List<SportModeBean> list = (List<SportModeBean>) object;
                for (SportModeBean sportModeBean : list) {
                    Log.i(TAG, "sportModeBean = " + sportModeBean.toString());
                    // The bean's date is turned into a String and compared with today's date in
                    // the same DateTimeUtil format.
                    if (String.valueOf(sportModeBean.getDate()).equals(DateTimeUtil.getDateTime(new Date()))) {
                        mTotalCalories = mTotalCalories + sportModeBean.getHrCalorie();
                        mGridCalories = Utils.roundOne(mTotalCalories) + "";
                    }
                }
            }
            updateGridViewAdapter();
        }
    }

    /**
     * Shows the first heart-rate entry after deduplication and sorting by the bean's natural
     * order. The cache file is read once for the null check and again to load it.
     */
    private void readHeartRateData() {
        if (mDeviceBean != null && StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "HeartRateBean") != null) {
            List<HeartRateBean> list = Utils.removeHeartRateDuplicate((List<HeartRateBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "HeartRateBean"));
            if (list != null && list.size() > 0) {
                Collections.sort(list);
                tv_rate_data.setText(list.get(0).getHeartRate() + "");
            }
        }
    }

    /**
     * Shows the first cached temperature after sorting and deduplication. The value is stored in
     * tenths of a degree.
     */
    private void readThermometerData() {
        if (mDeviceBean != null && StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "ThermometerData") != null) {
            List<ThermometerBean> list1 = (List<ThermometerBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "ThermometerData");
            if (list1 != null && list1.size() > 0) {
                Collections.sort(list1);
                List<ThermometerBean> list = Utils.removeTempDuplicate(list1);
                if (unit == 0) {
                    // Celsius is rebuilt from tenths: 365 gives 365 / 10 = 36 and 365 % 10 = 5, so
                    // it shows "36.5".
                    tv_temp_data.setText(list.get(0).getTemp() / 10 + "." + list.get(0).getTemp() % 10);
                    tv_temp_unit.setText("℃");
                } else {
                    // Fahrenheit converts the raw stored value through the utility, then rounds it
                    // for display.
                    tv_temp_data.setText(Utils.roundOne(Utils.tempetureToFahrenheit(list.get(0).getTemp()))
                            + "");
                    tv_temp_unit.setText("℉");
                }
            }
        }
    }

    /**
     * Shows the first cached blood-oxygen value after deduplication and sorting. Nothing changes
     * when the file is missing or empty.
     */
    private void readOxygenData() {
        if (mDeviceBean != null && StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodOxygenBean") != null) {
            List<BloodOxygenBean> list = (List<BloodOxygenBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodOxygenBean");
            Lug.i("dbg", new Gson().toJson(list));
            list = Utils.removeOxygenDuplicate(list);
            if (list != null && list.size() > 0) {
                Collections.sort(list);
                tv_oxygen_data.setText(list.get(0).getBloodOxygen() + "");
            }
        }
    }

    private void readBloodPressureData() {
        if (mDeviceBean != null && StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodPressureBean") != null) {
            List<BloodPressureData> list = (List<BloodPressureData>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodPressureBean");
            Lug.i("dbg", new Gson().toJson(list));
            list = Utils.removeBloodPressureDuplicate(list);
            if (list != null && list.size() > 0) {
                Collections.sort(list);
                // Shown as systolic over diastolic from the first sorted entry, for example
                // "120/80".
                tv_pressure_data.setText(list.get(0).getShrink() + "/" + list.get(0).getDiastolic());
            }
        }
    }

    /**
     * @return 运动时长
     */
    private int CalculateActivite(List<SportData.SportDataBean> list) {
        // Counts today's records with more than 900 steps, one per record. For example, today's
        // 1200, 950 and 400 give 2. Records of other dates are ignored.
        int i = 0;
        for (SportData.SportDataBean sportData : list) {
            Log.i(TAG, "活动  步数=" + sportData.getSportStep() + "   日期 = " + sportData.getDate());
            if (sportData.getSportStep() > 900 && sportData.getDate().equals(DateTimeUtil.getDateTime(new Date()))) {
                i++;
            }
        }
        return i;
    }

    /**
     * @return 久坐时长
     */
    private int CalculateLongSitting(List<SportData.SportDataBean> sd) {
        // Counts today's records under 60 steps whose time of day, in minutes since midnight,
        // falls between 480 and 1080 inclusive, that is 08:00 to 18:00. For example, 20 steps at
        // 09:30 (570) counts, but the same at 19:00 (1140) does not.
        int k = 0;
        for (SportData.SportDataBean sportData : sd) {
            if (sportData.getSportStep() < 60 && sportData.getDate().equals(DateTimeUtil.getDateTime(new Date()))
                    && sportData.getSportTime() >= 480 && sportData.getSportTime() <= 1080) {
                k++;
            }
        }
        return k;
    }

    /**
     * Asks the server for sport data when no cache exists. An empty header string (from device id,
     * today and token) means no request is sent. The response goes to the handler as
     * REFRESH_SPORT_DATA, and failures are ignored.
     */
    private void querySportData() {
        String date = DateTimeUtil.getDateTime(new Date());
        String header = HttpGetParams.getHttpHeader(devId, date, application.token);
        if (header.equals("")) return;
        String url = "https://web.sns.fitband.example/fitband/query_movedata?" + header;
        Lug.d(TAG, "Url===" + url);

        GsonRequest<SportDataList> request = new GsonRequest<>(Request.Method.GET,
                url,
                SportDataList.class,
                null,
                new Response.Listener<SportDataList>() {
                    @Override
                    public void onResponse(SportDataList sportDataList) {

                        Message msg = handler.obtainMessage();
                        msg.what = REFRESH_SPORT_DATA;
                        msg.obj = sportDataList;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        // 10 s timeout, no retries, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Main-thread handler that turns server responses into totals and sleep views. It is separate
     * from mHandler, which handles only connection messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SPORT_DATA: {
                    SportDataList sportDataList = (SportDataList) msg.obj;
                    List<SportDataList.Bean> records = sportDataList.getRecords();
                    List<SportData.SportDataBean> list = new ArrayList<>();
                    Lug.d(TAG, "sportDataList=" + sportDataList.toString());
                    // Totals are reset, then every returned record is summed whatever its date.
                    // For example, ss values "3000" and "2000" give 5000 steps. Sport time, grid
                    // strings and distance are derived from those sums.
                    initSportdata();
                    if (records != null) {
                        for (SportDataList.Bean bean : records) {
                            mTotalSteps += Integer.parseInt(bean.getSs());
                            mTotalCalories += Double.parseDouble(bean.getC());
                            SportData.SportDataBean bean1 = new SportData.SportDataBean();
                            bean1.setDate(bean.getD());
                            bean1.setCalorie(Double.parseDouble(bean.getC()));
                            bean1.setSportStep(Integer.parseInt(bean.getSs()));
                            bean1.setSportTime(Integer.parseInt(bean.getSt()));
                            list.add(bean1);
                        }
                        // The server records are converted to SportDataBean first so the same
                        // active and long-sit rules apply to them.
                        mActive = CalculateActivite(list) + "";
                        mLongSittime = CalculateLongSitting(list) + "";
                    }
                    mSportTime = Utils.roundOne(mTotalSteps * 0.67 / 3600) + "";
                    mGridTotalStep = mTotalSteps + "";
                    mGridCalories = Utils.roundOne(mTotalCalories) + "";
                    // With no records, the steps and calories stay 0 and the derived values are
                    // computed from 0.
                    if (unit == 0)
                        mDistance = StepDataConverterUtil.getDistance(mTotalSteps) + "";
                    else
                        mDistance = StepDataConverterUtil.getDistance(mTotalSteps, 0) + "";
                    if (switchType == 0) {
                        refreshStepRingView();
                    }
                    break;
                }
                case REFRESH_SLEEP_DATA: {
                    // The body is parsed as a JSON array of objects with the string fields d, du,
                    // s and st. A JSONException is logged and the sleep view keeps its previous
                    // data.
                    String json = (String) msg.obj;
                    List<SleepData.SleepDataBean> list = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            SleepData.SleepDataBean bean = new SleepData.SleepDataBean();
                            bean.setDate(object.getString("d"));
                            bean.setDuration(Integer.parseInt(object.getString("du")));
                            bean.setStartTime(Integer.parseInt(object.getString("s")));
                            bean.setStatus(Integer.parseInt(object.getString("st")));
                            list.add(bean);
                        }
                        refreshSleepData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // No sender of this code is shown, and it does nothing.
                case REFRESH_HEART_DATA: {
                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Loads the sleep cache, deduplicates and sorts it, keeps the entries getCurrentSleepData
     * selects, and draws them. Without a cache file it asks the server.
     */
    private void readSleepObject() {
        if (mDeviceBean != null) {
            Object serialObject = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SleepData.SleepDataBean");
            if (serialObject != null) {
                List<SleepData.SleepDataBean> list = (List<SleepData.SleepDataBean>) serialObject;
                list = Utils.removeSleepDuplicate(list);
                Collections.sort(list);
                list = Utils.getCurrentSleepData(list);
                refreshSleepData(list);
            } else {
                //读服务器上的数据
                querySleeptData();
            }
        }
    }

    /**
     * Builds a TLS socket factory that trusts one X.509 certificate read from a stream. It returns
     * null if any of the caught exceptions is thrown.
     */
    private SSLSocketFactory initSSLSocketFactory() {
        // Load CAs from an InputStream
        CertificateFactory cf = null;
        SSLSocketFactory sSLSocketFactory = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new ByteArrayInputStream(null);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                try {
                    caInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

// Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty keystore, which KeyStore requires before
            // setCertificateEntry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

// Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = null;

            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            sSLSocketFactory = context.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sSLSocketFactory;
    }

    /**
     * Sleep counterpart of querySportData. It uses a plain StringRequest because the body is
     * parsed by hand in the handler's REFRESH_SLEEP_DATA case.
     */
    private void querySleeptData() {
        String date = DateTimeUtil.getDateTime(new Date());
        String header = HttpGetParams.getHttpHeader(devId, date, application.token);
        if (header.equals("")) return;
        String url = "https://web.sns.fitband.example/fitband/query_sleepdata?" + header;
        Lug.d(TAG, "Url===" + url);

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        Message msg = handler.obtainMessage();
                        msg.what = REFRESH_SLEEP_DATA;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Starts a refresh when the device has never synced sport data or the last sync is at least 5
     * minutes away from now. For example, 6 min gives 360000 ≥ 300000 and refreshes, while 2 min
     * does not. Math.abs also triggers on a sync time more than 5 minutes in the future.
     */
    private void autoRefresh() {
        if (mDeviceBean == null) {
            return;
        }
        long lastSyncTime = mDeviceBean.getLastSyncSportTime();
        if (lastSyncTime <= 0 || Math.abs(System.currentTimeMillis() - mDeviceBean.getLastSyncSportTime()) >= REFRESH_INTERVAL) {
            mPtr.autoRefresh();
        }
    }

    @Override
    public void getToke(String token) {
        if (token != null) {
            application.token = token;
            getPersonal();
        }
    }

    /**
     * First link of the sync chain. A last sync time of 0 or less asks for a full step sync, and
     * otherwise a sync from that time. It reads mDeviceBean without a check, so getData must have
     * loaded the default device.
     */
    private void syncStepData() {
        long lastSyncTime = mDeviceBean.getLastSyncSportTime();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (lastSyncTime <= 0) {
            mBlueToothUtil.syncStepData();
        } else {
            mBlueToothUtil.syncStepData(lastSyncTime);
        }
    }

    /**
     * Sleep link. Devices that support sleep sync after a 1000 ms delay on the background thread,
     * from the last sleep sync time or in full if there is none. Other devices skip to heart rate.
     */
    private void syncSleepData() {
        if (deviceProduct.canShowSleepModule == 0) {
            final long last_time = mDeviceBean.getLastSyncSleepTime();
            final Date date = new Date();
            mAsyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (last_time <= 0) {
                        mBlueToothUtil.syncSleepData();
                    } else {
                        mBlueToothUtil.syncSleepData(last_time);
                    }
                }
            }, 1000);
        } else {
            syncHeartRateData();
        }
    }

    /**
     * Heart-rate link. canShowMinute equal to 0 selects the "New" request variant. Unsupported
     * devices skip to oxygen.
     */
    private void syncHeartRateData() {
        if (deviceProduct.canShowHeartReateModule == 0) {
            if (deviceProduct.canShowMinute == 0) {
                mBlueToothUtil.syncHeartRateNewData(mDeviceBean.getLastSyncSportTime());
            } else {
                mBlueToothUtil.syncHeartRateData(mDeviceBean.getLastSyncSportTime());
            }
        } else {
            syncBloodOxgenData();
        }
    }


    /**
     * Oxygen link, with the same variant choice as heart rate. Unsupported devices skip to blood
     * pressure.
     */
    private void syncBloodOxgenData() {
        if (deviceProduct.canShowBloodOxygen == 0) {
            Lug.d(TAG, "同步血氧数据");
            if (deviceProduct.canShowMinute == 0) {
                mBlueToothUtil.syncBloodOxygenNewData(mDeviceBean.getLastSyncSportTime());
            } else {
                mBlueToothUtil.syncBloodOxygenData(mDeviceBean.getLastSyncSportTime());
            }
        } else {
            syncBloodPressData();
        }
    }

    /**
     * Blood-pressure link. Unsupported devices skip to temperature.
     */
    private void syncBloodPressData() {
        if (deviceProduct.canShowBloodPressure == 0) {
            Lug.d(TAG, "同步血压数据");
            if (deviceProduct.canShowMinute == 0) {
                mBlueToothUtil.synccBloodPressNewData(mDeviceBean.getLastSyncSportTime());
            } else {
                mBlueToothUtil.synccBloodPressData(mDeviceBean.getLastSyncSportTime());
            }
        } else {
            syncTemptureData();
        }
    }

    /**
     * Temperature link, which syncs from the last sport sync time. Unsupported devices skip to
     * sport mode, the last link.
     */
    private void syncTemptureData() {
        if (deviceProduct.canShowThermometer == 0) {
            Lug.d(TAG, "同步温度数据");
            mBlueToothUtil.syncThermometerData(mDeviceBean.getLastSyncSportTime(), true);
        } else {
            syncSportModeData();
        }
    }

    /**
     * Last link. Devices without sport mode end the chain here, just as onSyncSportModeFinish does
     * for devices that have it.
     */
    private void syncSportModeData() {
        if (deviceProduct.canShowSportMode == 0) {
            mBlueToothUtil.syncSportModeData(mDeviceBean.getLastSyncSportTime());
        } else {
            // The later links sync from the last sport sync time, so it is recorded once the chain
            // ends; getData then shows it on the panels.
            mDbUtil.updateLastSyncSportTime(mDeviceBean);
            getData();
            mPtr.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    /**
     * Merges the synced sport-mode records into the cached list. A record equal to a cached one
     * replaces it and moves to the end, new ones are appended, and the merged list is written
     * back. Only the list is stored.
     */
    private void saveData(List<SportModeBean> list) {
        SportModeData sportModeData = new SportModeData();
        User user = MovnowApplication.getInstance().getUser_2();
        // Without a logged-in user the literal text "null" is used as the id.
        String uid = user != null ? user.getUser_id() : "null";
        sportModeData.setUid(uid);
        sportModeData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));

        Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportModeBeans");
        List<SportModeBean> readlist = (List<SportModeBean>) (object == null ? new ArrayList<SportModeBean>() : object);
        for (SportModeBean sportModeBean : list) {
            Log.i(TAG, "saveData " + sportModeBean.toString());
            if (!readlist.contains(sportModeBean)) {
                readlist.add(sportModeBean);
            } else {
                readlist.remove(sportModeBean);
                readlist.add(sportModeBean);
            }
        }
        sportModeData.setRecords(readlist);
        StorageUtil.writeSerialObject(mContext, readlist, mDeviceBean.getAddress() + "SportModeBeans");
    }

    /**
     * Posts sport JSON with the token. On error 0 and isHistory, the pending flag is cleared and
     * the stored JSON deleted. Live uploads (isHistory false) never touch pending state. Transport
     * errors are ignored, with no retry.
     */
    private void UpdateSportData(String json, final Boolean isHistory) {
        GsonPostRequest<ErrorJson> request = new GsonPostRequest<>(
                "https://web.sns.fitband.example/fitband/updatemovedata",
                ErrorJson.class,
                null,
                new Response.Listener<ErrorJson>() {
                    @Override
                    public void onResponse(ErrorJson errorJson) {

                        if (errorJson.getError() == 0) {
                            Lug.i(TAG, "上传运动数据成功");
                            if (isHistory) {
                                PreferenceUtils.setPrefBoolean(mContext, "hasSportDataNotUpdate", false);
                                StorageUtil.deleteFile(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean_not_update");
                            }

                        } else {
                            Lug.i(TAG, "上传失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        params.put("access_token", application.token);
        request.setPostParams(params);
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);

    }

    /**
     * Sleep counterpart of UpdateSportData. It reads error_code instead of error and clears the
     * sleep pending flag and file.
     */
    private void updateSleepData(String json, final Boolean isHistory) {
        GsonPostRequest<ErrorsJson> request = new GsonPostRequest<>(
                "https://web.sns.fitband.example/fitband/updatesleepdata",
                ErrorsJson.class,
                null,
                new Response.Listener<ErrorsJson>() {
                    @Override
                    public void onResponse(ErrorsJson errorJson) {

                        if (errorJson.getError_code() == 0) {
                            Lug.d(TAG, "上传睡眠数据成功");
                            if (isHistory) {
                                PreferenceUtils.setPrefBoolean(mContext, "hasSleepDataNotUpdate", false);
                                StorageUtil.deleteFile(mContext, mDeviceBean.getAddress() + "SleepData.SleepDataBean_not_update");
                            }

                        } else {
                            Lug.d(TAG, "上传失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        params.put("access_token", application.token);
        request.setPostParams(params);
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);

    }


    /**
     * Posts JSON to the given URL. Whatever URL is passed, the success path clears the heart-rate
     * pending flag and file, and both callers here pass the heart-rate upload endpoint.
     */
    private void updateDeviceData(String url, String json, final Boolean isHistory) {
        Log.d(TAG, "上传数据url=" + url);
        GsonPostRequest<ErrorsJson> request = new GsonPostRequest<>(
                url,
                ErrorsJson.class,
                null,
                new Response.Listener<ErrorsJson>() {
                    @Override
                    public void onResponse(ErrorsJson errorJson) {

                        if (errorJson.getError_code() == 0) {
                            Lug.d(TAG, "上传成功");
                            if (isHistory) {
                                PreferenceUtils.setPrefBoolean(mContext, "hasHeartRateBeanNotUpdate", false);
                                StorageUtil.deleteFile(mContext, mDeviceBean.getAddress() + "HeartRateBean" + "_not_update");
                            }
                        } else {
                            Lug.d(TAG, "上传失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        params.put("access_token", application.token);
        request.setPostParams(params);
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
        Log.d(TAG, "上传数据json=" + json);
    }

    /**
     * Runs on the background thread after a step sync. It converts the device records, appends
     * them to the cached list, deduplicates when there are two or more, and writes it back. It
     * then uploads the new batch, or stores it as pending when offline, and finally reloads the
     * screen on the main thread.
     */
    private class UploadSportDataRunnable implements Runnable {

        private List<DeviceSportData> syncSportDataResult;

        public UploadSportDataRunnable(BleDeviceData bleDeviceData) {
            syncSportDataResult = bleDeviceData.syncSportDataResult;
        }

        @Override
        public void run() {
            SportData sportData = new SportData();
            User user = MovnowApplication.getInstance().getUser_2();
            String uid = user != null ? user.getUser_id() : "null";
            sportData.setId(uid);
            sportData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            List<SportData.SportDataBean> recordsList = new ArrayList<>();


            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean");
            List<SportData.SportDataBean> list = (List<SportData.SportDataBean>) object;
            for (DeviceSportData deviceSportData : syncSportDataResult) {
                SportData.SportDataBean sportDataBean = new SportData.SportDataBean();
                String sportTime = deviceSportData.sportTime;
                // sportTime is a digit string: characters 0–7 are the date, 8–9 the hour and 10–11
                // the minute. For example, hour "14" and minute "30" give a sport time of 14 × 60
                // + 30 = 870 minutes, the scale the long-sit rule checks.
                sportDataBean.setDate(sportTime.substring(0, 8));
                sportDataBean.setSportStep(deviceSportData.sportStep);
                sportDataBean.setSportTime(Integer.parseInt(sportTime.substring(8, 10)) * 60 + Integer.parseInt(sportTime.substring(10, 12)));
                sportDataBean.setSportType(1);
                // The device sends only steps, so calories are derived from the step count.
                sportDataBean.setCalorie(StepDataConverterUtil.getCalByStep(deviceSportData.sportStep));
                recordsList.add(sportDataBean);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(sportDataBean);
            }
            sportData.setRecords(recordsList);
            // Deduplication is skipped for a list of one entry. A null list, when no cache existed
            // and nothing was synced, is written as is.
            list = list != null && list.size() > 1 ? Utils.removeDuplicate(list) : list;
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "SportData.SportDataBean");
            List<SportData.SportDataBean> out = (List<SportData.SportDataBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean");
            Log.d(TAG, "上传运动数据url=https://web.sns.fitband.example/fitband/updatemovedata");

            if (Utils.isNetworkConnected(mContext)) {
                UpdateSportData(gson.toJson(sportData), false);
                Lug.i(TAG, "上传运动数据json=" + gson.toJson(sportData));
            } else {

                PreferenceUtils.setPrefBoolean(mContext, "hasSportDataNotUpdate", true);
                StorageUtil.writeSerialObject(mContext, gson.toJson(sportData), mDeviceBean.getAddress() + "SportData.SportDataBean_not_update");
            }
            // Totals are zeroed on the main thread so that getData's readStepsObject rebuilds them
            // from the updated cache.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSportdata();
                    getData();
                }
            });
        }
    }

    /**
     * Background sleep upload. Every synced record is appended to the cache without deduplication
     * (readSleepObject deduplicates on read). The whole batch is uploaded or parked, and only
     * records dated today, by DateTimeUtil's format, are drawn.
     */
    private class uploadSleepDataRunnable implements Runnable {

        private List<DeviceSleepData> mmData;

        uploadSleepDataRunnable(List<DeviceSleepData> data) {
            mmData = data;
        }

        @Override
        public void run() {
            SleepData sleepData = new SleepData();
            User user = MovnowApplication.getInstance().getUser_2();
            String uid = user != null ? user.getUser_id() : "null";
            sleepData.setId(uid);
            sleepData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            String date = DateTimeUtil.getDateTime(new Date());
            List<SleepData.SleepDataBean> beanList = new ArrayList<>();
            List<SleepData.SleepDataBean> mList = new ArrayList<>();
            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SleepData.SleepDataBean");
            List<SleepData.SleepDataBean> list = (List<SleepData.SleepDataBean>) object;
            for (DeviceSleepData deviceSleepData : mmData) {
                SleepData.SleepDataBean bean = new SleepData.SleepDataBean();
                bean.setDate(deviceSleepData.dateTime);
                bean.setDuration(deviceSleepData.sleepDuration);
                bean.setStartTime(deviceSleepData.startTime);
                bean.setStatus(deviceSleepData.sleepState);
                beanList.add(bean);
                // Only today's records are collected for the immediate redraw. Older ones reach
                // the view through the cache on the next load.
                if (deviceSleepData.dateTime.equals(date))
                    mList.add(bean);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(bean);
            }
            sleepData.setRecords(beanList);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "SleepData.SleepDataBean");

            if (Utils.isNetworkConnected(mContext)) {
                updateSleepData(gson.toJson(sleepData), false);
            } else {

                PreferenceUtils.setPrefBoolean(mContext, "hasSleepDataNotUpdate", true);
                StorageUtil.writeSerialObject(mContext, gson.toJson(sleepData), mDeviceBean.getAddress() + "SleepData.SleepDataBean_not_update");
            }
            Log.d(TAG, "上传睡眠数据json=" + gson.toJson(sleepData));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSleepData(mList);
                }
            });
        }
    }

    /**
     * Background heart-rate upload. A null batch does nothing. The records are appended to the
     * cache, the figure is updated on the main thread, and the batch is then uploaded or parked
     * for the replay in onResume.
     */
    private class uploadHeartDataRunnable implements Runnable {

        private List<HeartRateBean> mmData;

        uploadHeartDataRunnable(List<HeartRateBean> data) {
            mmData = data;
        }

        @Override
        public void run() {
            if (mmData == null) {
                return;
            }
            HeartRateData heartData = new HeartRateData();
            User user = MovnowApplication.getInstance().getUser_2();
            String uid = user != null ? user.getUser_id() : "null";
            heartData.setId(uid);
            heartData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            List<HeartRateData.HeartRateDataBean> beanList = new ArrayList<>();
            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "HeartRateBean");
            List<HeartRateBean> list = (List<HeartRateBean>) object;
            for (HeartRateBean bean : mmData) {
                HeartRateData.HeartRateDataBean sdb = new HeartRateData.HeartRateDataBean();
                sdb.setDate(bean.getDate());
                sdb.setMinute(bean.getMinute());
                sdb.setHeartRate(bean.getHeartRate());
                beanList.add(sdb);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(bean);
            }
            heartData.setRecords(beanList);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "HeartRateBean");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the first entry of the batch by the bean's natural order, the same
                    // rule readHeartRateData applies to the cache.
                    if (mmData.size() > 0) {
                        Collections.sort(mmData);
                        tv_rate_data.setText(mmData.get(0).getHeartRate() + "");
                    }
                }
            });
            if (Utils.isNetworkConnected(mContext)) {
                updateDeviceData("https://web.sns.fitband.example/fitband/update_heartrate_data", gson.toJson(heartData), false);
            } else {

                PreferenceUtils.setPrefBoolean(mContext, "hasHeartRateBeanNotUpdate", true);
                StorageUtil.writeSerialObject(mContext, gson.toJson(heartData), mDeviceBean.getAddress() + "HeartRateBean" + "_not_update");
            }
        }
    }

    /**
     * Background oxygen step. It caches the synced records and shows the first by natural order.
     * An OxygenBean is built but not sent anywhere here.
     */
    private class uploadBloodOxygenDataRunnable implements Runnable {

        private List<BloodOxygenBean> mmData;

        uploadBloodOxygenDataRunnable(List<BloodOxygenBean> data) {
            mmData = data;
        }

        @Override
        public void run() {
            OxygenBean oxygenBean = new OxygenBean();
            User user = MovnowApplication.getInstance().getUser_2();
            String uid = user != null ? user.getUser_id() : "null";
            oxygenBean.setUid(uid);
            oxygenBean.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            List<OxygenBean.BloodOxygenDataBean> beanList = new ArrayList<>();
            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodOxygenBean");
            List<BloodOxygenBean> list = (List<BloodOxygenBean>) object;
            for (BloodOxygenBean bean : mmData) {
                OxygenBean.BloodOxygenDataBean sdb = new OxygenBean.BloodOxygenDataBean();
                sdb.setDate(bean.getDate());
                sdb.setMinute(bean.getMinute());
                sdb.setBloodOxygen(bean.getBloodOxygen());
                beanList.add(sdb);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(bean);
            }
            oxygenBean.setRecords(beanList);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "BloodOxygenBean");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mmData.size() > 0) {
                        Collections.sort(mmData);
                        tv_oxygen_data.setText(mmData.get(0).getBloodOxygen() + "");
                    }
                }
            });

        }
    }

    /**
     * Background temperature step. The cache is sorted before writing, and the display uses the
     * same tenths and unit rules as readThermometerData.
     */
    private class uploadTempDataRunnable implements Runnable {

        private List<ThermometerBean> mmData;

        uploadTempDataRunnable(List<ThermometerBean> data) {
            mmData = data;
        }

        @Override
        public void run() {
            Lug.i(TAG, "ThermometerBean mmData=" + gson.toJson(mmData));
            ThermometerData data = new ThermometerData();
            User user = MovnowApplication.getInstance().getUser_2();
            String uid = user != null ? user.getUser_id() : "null";
            data.setUid(uid);
            data.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            List<ThermometerData.ThermometerDataBean> beanList = new ArrayList<>();
            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "ThermometerData");
            List<ThermometerBean> list = (List<ThermometerBean>) object;
            for (ThermometerBean bean : mmData) {
                ThermometerData.ThermometerDataBean sdb = new ThermometerData.ThermometerDataBean();
                sdb.setDate(bean.getDate());
                sdb.setMinute(bean.getMinute());
                sdb.setTemp(bean.getTemp());
                sdb.setType(bean.getTempType());
                beanList.add(sdb);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(bean);
            }
            data.setRecords(beanList);
            if (list != null) {
                Collections.sort(list);
            }
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "ThermometerData");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mmData.size() > 0) {
                        Collections.sort(mmData);
                        if (unit == 0) {
                            tv_temp_data.setText(mmData.get(0).getTemp() / 10 + "." + mmData.get(0).getTemp() % 10);
                            tv_temp_unit.setText("℃");
                        } else {
                            tv_temp_data.setText(Utils.roundOne(Utils.tempetureToFahrenheit(mmData.get(0).getTemp()))
                                    + "");
                            tv_temp_unit.setText("℉");
                        }

                    }
                }
            });

        }
    }

    /**
     * Background blood-pressure step. Device beans are converted so that the high value becomes
     * shrink and the low value diastolic, and the converted form is cached. Here the device id is
     * the raw address, colons included.
     */
    private class uploadBloodPresuessDataRunnable implements Runnable {

        private List<BloodPressBean> mmData;

        uploadBloodPresuessDataRunnable(List<BloodPressBean> data) {
            mmData = data;
        }

        @Override
        public void run() {
            Lug.d(TAG, "BloodPressBean mmData=" + gson.toJson(mmData));
            BloodPressureBean da = new BloodPressureBean();
            User user = MovnowApplication.getInstance().getUser_2();
            String uid = user != null ? user.getUser_id() : "null";
            da.setUid(uid);
            da.setDeviceId(mDeviceBean.getAddress());
            List<BloodPressureData> beanList = new ArrayList<>();
            Object object = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodPressureBean");
            List<BloodPressureData> list = (List<BloodPressureData>) object;
            for (BloodPressBean bean : mmData) {
                BloodPressureData sdb = new BloodPressureData();
                sdb.setDate(bean.getDate());
                sdb.setMinute(bean.getMinute());
                sdb.setDiastolic(bean.getLowpress());
                sdb.setShrink(bean.getHightpress());
                beanList.add(sdb);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(sdb);
            }
            da.setRecord(beanList);
            if (list != null) {
                Collections.sort(list);
            }
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "BloodPressureBean");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sorting an empty list is harmless. The size check only guards the get(0)
                    // that follows.
                    Collections.sort(mmData);
                    if (mmData.size() > 0) {
                        tv_pressure_data.setText(mmData.get(0).getHightpress() + "/" + mmData.get(0).getLowpress());
                    }

                }
            });

        }
    }

    /**
     * Zeroes the numeric totals and their grid strings. readStepsObject, the server handler and
     * the post-sync reload call it before rebuilding.
     */
    private void initSportdata() {
        mTotalSteps = 0;
        mTotalCalories = 0;
        mGridTotalStep = "0";
        mSportTime = "0";
        mGridCalories = "0";
        mDistance = "0";
        mActive = "0";
        mLongSittime = "0";
    }

    private int targetStep;

    /**
     * Ring progress is a whole-number percentage: steps × 100 / target. For example, 4500 of 6000
     * gives 75, and 9000 gives 150 because it isn't capped. targetStep keeps the value read here,
     * and onServiceDiscoverd sends it to the device, so it is 0 until this method has run once.
     */
    private void refreshStepRingView() {
        if (mBlueToothUtil.hasDevice()) {
            tv_sport_step.setText(mTotalSteps + "");
        } else {
            tv_sport_step.setText("--");
        }
        targetStep = PreferenceUtils.getPrefInt(mContext, "device_target_steps", 6000);
        bloodRingView.setmProgress(mTotalSteps * 100 / targetStep);
        updateGridViewAdapter();
    }

    /**
     * Builds a fresh array because the old one still holds the previous strings.
     */
    private void updateGridViewAdapter() {
        data = new String[]{mDistance, mGridCalories,
                mGridTotalStep, mSportTime, mLongSittime, mActive};
        mainSportGridViewAdapter.setDatas(data);
    }

    /**
     * Stores the list for tab switches and always updates the graph. The minute totals and the
     * ring change only on the health tab. For example, 450 minutes shows as 7 h 30 min.
     */
    private void refreshSleepData(List<SleepData.SleepDataBean> list) {
        sleepDataList = list;
        SleepDataStatistics sleepDataStatics = Utils.analysisSleepData(sleepDataList, mDeviceBean);
        mSleepDataGraph.setVisibility(View.VISIBLE);
        mSleepDataGraph.setData(sleepDataStatics);

        totalSleepTime = sleepDataStatics.totalDeepSleep + sleepDataStatics.totalLightSleep;
        if (switchType == 1) {
            tv_totleSleep.setText(mContext.getResources().getString(R.string.sleep_time, totalSleepTime / 60, totalSleepTime % 60));
            tv_deepSleep.setText(mContext.getResources().getString(R.string.sleep_time, sleepDataStatics.totalDeepSleep / 60, sleepDataStatics.totalDeepSleep % 60));
            tv_lightSleep.setText(mContext.getResources().getString(R.string.sleep_time, sleepDataStatics.totalLightSleep / 60, sleepDataStatics.totalLightSleep % 60));
            refreshSleepRingView();
        }
    }

    /**
     * Progress uses whole hours: 450 min gives 7, and 7 × 100 / 8 = 87 with the default 8-hour
     * target. The minutes are dropped before the percentage.
     */
    private void refreshSleepRingView() {
        if (mBlueToothUtil.hasDevice()) {
            tv_sport_step.setText(mContext.getResources().getString(R.string.sleep_time_h, totalSleepTime / 60));
            tv_main_unit.setText(mContext.getResources().getString(R.string.sleep_time_m, totalSleepTime % 60));
        } else {
            tv_sport_step.setText("--");
        }
        int targetSleep = PreferenceUtils.getPrefInt(mContext, "device_target_sleep", 8);
        bloodRingView.setmProgress(totalSleepTime / 60 * 100 / targetSleep);

    }

    /**
     * Receives connection and sync events from BlueToothUtil. The Finish callbacks move the sync
     * chain on and hand the data to the background runnables, and the Failed callbacks end it by
     * closing the refresh as failed.
     */
    private class MyConnectListenner extends SimpleConnectionListenner {

        @Override
        public void connecting() {
            Log.i(TAG, "listener connecting");
            rl_unbind_device.setVisibility(View.VISIBLE);
            // The tile always becomes visible while connecting. Its text says whether the adapter
            // is still off.
            if (mBluetoothAdapter.isEnabled()) {
                bind_device_msg.setText(getString(R.string.device_connecting));
            } else {
                bind_device_msg.setText(getString(R.string.bluetooth_closed));
            }
        }

        @Override
        public void blueToothClose() {
            Log.i(TAG, "listener blueToothClose");
        }


        @Override
        public void onConnected() {
            Log.i(TAG, "listener onConnected");
            checkConnectDeviceState();
            // After the state check, asks the server whether newer firmware exists for the
            // connected device.
            checkUpdate();
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "listener onDisconnected");
            setBindDevice();
        }

        @Override
        public void onServiceDiscoverd() {
            Log.i(TAG, "listener onServiceDiscoverd");
            setBindDevice();
            // Sends targetStep as last set by refreshStepRingView, then asks for the battery
            // level. CONNECT_SUCCESS closes any refresh that was waiting on the connection.
            mBlueToothUtil.syncParms(targetStep);
            mBlueToothUtil.queryPower();
            mHandler.sendEmptyMessage(CONNECT_SUCCESS);
        }

        @Override
        public void onReceivedSportStep(int step) {
            // A live step count replaces today's total. Calories are only reformatted, not
            // recomputed from steps.
            mTotalSteps = step;
            mSportTime = Utils.roundOne(mTotalSteps * 0.67 / 3600) + "";
            mGridTotalStep = "" + mTotalSteps;
            mGridCalories = Utils.roundOne(mTotalCalories) + "";
            if (switchType == 0) {
                refreshStepRingView();
            }
        }

        @Override
        public void onSyncSportStart() {
            Log.i(TAG, "listener onSyncSportStart");
            mTvPullState.setText(R.string.sync_sport_satrt);
        }

        @Override
        public void onSyncSportProgress(int progress) {
            Log.i(TAG, "listener onSyncSportProgress progress = " + progress);
            // The progress value fills the localized format string, and "%" is appended outside
            // it.
            String text = String.format(getString(R.string.sync_sport_progress), progress);
            mTvPullState.setText(text + "%");
        }

        @Override
        public void onSyncSportFinish(BleDeviceData bleDeviceData) {
            Lug.d(TAG, "同步步数成功");
            // The next link starts before the upload is queued, so the device keeps syncing while
            // the background thread merges and sends the steps.
            syncSleepData();
            mAsyncHandler.post(new UploadSportDataRunnable(bleDeviceData));
        }

        @Override
        public void onSyncSportFailed() {
            Log.i(TAG, "listener onSyncSportFailed");
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSyncSleepStart() {
            Log.i(TAG, "listener onSyncSleepStart");
            mTvPullState.setText(R.string.sync_sleep_satrt);
        }

        @Override
        public void onSyncSleepProgress(int progress) {
            Log.i(TAG, "listener onSyncSleepProgress prgrgess=" + progress);
            String text = String.format(getString(R.string.sync_sleep_progress), progress);
            mTvPullState.setText(text + "%");
        }

        @Override
        public void onSyncSleepFinish(BleDeviceData bleDeviceData) {
            Log.i(TAG, "listener onSyncSleepFinish bleDeviceData = " + bleDeviceData.toString());
            syncHeartRateData();

            // The sleep sync time is recorded as soon as sleep finishes. The sport time waits for
            // the end of the chain.
            mDbUtil.updateLastSyncSleepTime(mDeviceBean);
            mAsyncHandler.post(new uploadSleepDataRunnable(bleDeviceData.syncSleepDataResult));
        }

        @Override
        public void onSyncSleepFailed() {
            // A failure here ends the chain. Heart rate and the later links are not synced in this
            // refresh.
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onPowerChange(int power) {
            Log.i(TAG, "onPowerChange " + power);
            // Shows the level reported on change. onQueryPower writes the same text for explicit
            // queries.
            tv_power_percent.setText(getString(R.string.device_power) + power + "%");
        }

        @Override
        public void onSyncHeartRateStart() {
            mTvPullState.setText(R.string.sync_heart_satrt);
        }

        @Override
        public void onSyncHeartRateProgress(int progress) {
            String text = String.format(getString(R.string.sync_heart_progress), progress);
            mTvPullState.setText(text + "%");
        }

        @Override
        public void onSyncHeartRateFinish(BleDeviceData bleDeviceData) {
            // Moves the chain to oxygen and queues the heart-rate merge and upload on the
            // background thread.
            syncBloodOxgenData();
            mAsyncHandler.post(new uploadHeartDataRunnable(bleDeviceData.syncHeartRateDataResult));
        }

        @Override
        public void onSyncHeartRateFailed() {
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }


        @Override
        public void onSyncBloodOxygenStart() {
            mTvPullState.setText(R.string.sync_oxygen_satrt);
        }

        @Override
        public void onSyncBloodOxygenProgress(int progress) {
            String text = String.format(getString(R.string.sync_oxygen_progress), progress);
            mTvPullState.setText(text + "%");
        }

        @Override
        public void onSyncBloodOxygenFinish(BleDeviceData bleDeviceData) {
            syncBloodPressData();
            mAsyncHandler.post(new uploadBloodOxygenDataRunnable(bleDeviceData.syncBloodOxygenDataResult));
        }

        @Override
        public void onSyncBloodOxygenFailed() {
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSyncThermometerStart() {
            mTvPullState.setText(R.string.sync_thermometer_satrt);
        }

        @Override
        public void onSyncThermometerProgress(int progress) {
            String text = String.format(getString(R.string.sync_thermometer_progress), progress);
            mTvPullState.setText(text + "%");
        }

        @Override
        public void onSyncThermometerFinish(BleDeviceData bleDeviceData) {
            // Temperature leads to sport mode, the last link, which records the sync time and
            // closes the refresh.
            syncSportModeData();
            mAsyncHandler.post(new uploadTempDataRunnable(bleDeviceData.syncThermometerDataResult));
        }

        @Override
        public void onSyncThermometerFailed() {
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSyncBloodPressStart() {
            mTvPullState.setText(R.string.sync_blood_press_satrt);
        }

        @Override
        public void onSyncBloodPressProgress(int progress) {
            String text = String.format(getString(R.string.sync_blood_press_progress), progress);
            mTvPullState.setText(text + "%");
        }

        @Override
        public void onSyncBloodPressFinish(BleDeviceData bleDeviceData) {
            syncTemptureData();
            // Pressure leads to temperature, and the pressure records are cached on the background
            // thread.
            mAsyncHandler.post(new uploadBloodPresuessDataRunnable(bleDeviceData.syncBloodPressDataResult));
        }

        @Override
        public void onSyncBloodPressFailed() {
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onReadSerialNumberFinish(String serialNumber) {
            Log.i(TAG, "onReadSerialNumberFinish serialNumber  =" + serialNumber);
        }

        @Override
        public void onReadSerialNumberFail() {
            Log.i(TAG, "onReadSerialNumberFail ");
        }

        /**
         * End of the sync chain. Sport-mode records are merged into the cache, the sync time is
         * recorded, getData reloads the panels with it and rebuilds today's totals (picking up
         * heart-rate calories), and only then is the refresh closed as succeeded.
         */
        @Override
        public void onSyncSportModeFinish(BleDeviceData bleDeviceData) {
            Log.i(TAG, "onSyncSportModeFinish ");
            saveData(bleDeviceData.syncSportModeDataResult);
            mDbUtil.updateLastSyncSportTime(mDeviceBean);
            getData();
            mPtr.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onSyncSportModeFailed() {
            Log.i(TAG, "onSyncSportModeFailed");
            mPtr.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSyncSportModeStart() {
            Log.i(TAG, "onSyncSportModeStart");
            mTvPullState.setText(R.string.sync_sport_satrt);
        }

        @Override
        public void onSyncSportModeProgress(int progress) {
            Log.i(TAG, "onSyncSportModeProgress" + progress);
            mTvPullState.setText(String.format(getString(R.string.sync_sport_progress), progress) + "%");
        }

        @Override
        public void onQueryPower(int power) {
            Log.i(TAG, "onQueryPower " + power);
            tv_power_percent.setText(getString(R.string.device_power) + power + "%");
        }

        @Override
        public void onChangeColor() {

        }

        @Override
        public void onUpdateFirmwareStart() {

        }

        @Override
        public void onUpdateFirmwareFinish() {

        }

        @Override
        public void onUpdateFirmwareProgress(int progress) {

        }

        @Override
        public void onUpdateFirmwareFail() {

        }

        @Override
        public void onClearCacheStart() {

        }

        @Override
        public void onClearCacheSuccess() {

        }

        @Override
        public void onClearCacheFail() {

        }

        @Override
        public void onUnbindSuccess() {
            Log.i(TAG, "onUnbindSuccess");

            // After an unbind the tile is updated. The panels keep their data until getData runs
            // again.
            setBindDevice();
        }

        @Override
        public void onDeviceReturn(List<DeviceBean> value) {
            Log.i(TAG, "onDeviceReturn");
            // Posted to the main thread because getData touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            });

        }
    }

    /**
     * Asks for the listed runtime permissions in one RxPermissions request, whose Boolean is true
     * only when all are granted. The result is not acted on here.
     */
    private void Permession() {

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.GET_ACCOUNTS
                        , Manifest.permission.CALL_PHONE
                        , Manifest.permission.WRITE_CONTACTS
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.SEND_SMS
                        , Manifest.permission.READ_SMS
                        , Manifest.permission.RECEIVE_SMS
                        , Manifest.permission.CAMERA
                        , Manifest.permission.READ_CALL_LOG
                       )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // 用户已经同意该权限
                        }
                    }
                });


    }

    /**
     * Request code passed to requestPermissions in getCameraPermession.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 5;

    /**
     * On API 23 and above, requests every listed permission not yet granted. If one needs a
     * rationale, a dialog pointing to the app's settings page is shown and the loop stops, and the
     * permissions gathered before it are still requested. permissionsNeeded is a field, so each
     * call appends the same names again.
     */
    private void getCameraPermession() {
        if (Build.VERSION.SDK_INT >= 23) {
            permissionsNeeded.add("android.permission.RECEIVE_SMS");
            permissionsNeeded.add("android.permission.READ_SMS");
            permissionsNeeded.add("android.permission.BROADCAST_SMS");
            permissionsNeeded.add("android.permission.READ_CONTACTS");
            permissionsNeeded.add("android.permission.WRITE_CONTACTS");
            permissionsNeeded.add("android.permission.ACCESS_COARSE_LOCATION");
            permissionsNeeded.add("android.permission.ACCESS_FINE_LOCATION");
            permissionsNeeded.add("android.permission.RECORD_AUDIO");
            permissionsNeeded.add("android.permission.CALL_PHONE");
            permissionsNeeded.add("android.permission.READ_PHONE_STATE");
            permissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
            permissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionsNeeded.add("android.permission.CAMERA");

            List<String> listPermissionsNeeded = new ArrayList<>();

            for (int i = 0; i < permissionsNeeded.size(); i++) {
                if (ContextCompat.checkSelfPermission(mContext,
                        permissionsNeeded.get(i))
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissionsNeeded.get(i))) {

                        final CommentRemindDialog dialog = new CommentRemindDialog(mContext);
                        dialog.setTitle_text(getResources().getString(R.string.permison_dialog_title));
                        dialog.setRemind_text(getResources().getString(R.string.permison_dialog_content));
                        dialog.setYesColor(Color.RED);
                        dialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                );
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                        dialog.getBtn_no().setVisibility(View.GONE);

                        break;
                    }
                    listPermissionsNeeded.add(permissionsNeeded.get(i));
                }
            }
            if (listPermissionsNeeded.size() > 0) {

                requestPermissions((String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }

    }

    private List<String> permissionsNeeded = new ArrayList<>();

    /**
     * Asks the server for firmware newer than the device ROM. It reloads the default device and
     * returns if there is none. On error_no 0 with a higher FW_NO, a single reused dialog offers
     * the update. Code 1005 is only logged. An HTTP 400 response clears mSerialNumber and repeats
     * the check.
     */
    private void checkUpdate() {
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
        if (mDeviceBean == null) {
            return;
        }

        String url = MovnowApplication.getInstance().getWebApiBaseUrl() + "/hw_comm/hw_update?" + HttpContent.getHttpGetRequestParams(this.getParams_2());
        Log.i(TAG, "url = " + url);

        GsonRequest<UpdateFirmwareResponse> request = new GsonRequest<>(url, UpdateFirmwareResponse.class, null, new Response.Listener<UpdateFirmwareResponse>() {

            @Override
            public void onResponse(UpdateFirmwareResponse updateFirmwareResponse) {
                int errorNo = updateFirmwareResponse.getError_no();
                switch (errorNo) {
                    case 0:

                        // Compares integers. For example, ROM 12 against FW_NO 15 offers the
                        // update, while 15 against 15 does not.
                        int deviceRomVersion = Integer.parseInt(Keeper.getDeviceRomVersion(mContext));
                        int fwNo = updateFirmwareResponse.getFW_NO();
                        if (deviceRomVersion < fwNo
                                && !MainActivity.this.isFinishing()
                                ) {
                            // One dialog instance is kept and dismissed before being reconfigured,
                            // so repeated checks don't stack dialogs.
                            if (dialogUpdate == null) {
                                dialogUpdate = new SingDeviceSettingDialog(mContext);
                            }
                            if (dialogUpdate.isShowing())
                                dialogUpdate.dismiss();
                            dialogUpdate.setContent(getResources().getString(R.string.update_rom_tip));
                            dialogUpdate.setNo(getResources().getString(R.string.no_update));
                            dialogUpdate.setYes(getResources().getString(R.string.go_update));
                            dialogUpdate.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainActivity.this.jumpToRomUpdate(updateFirmwareResponse);
                                    dialogUpdate.dismiss();

                                }
                            });
                            dialogUpdate.show();
                        }

                        break;
                    case 1005: //服务器中没有固件
                        Lug.d(TAG, "没有固件下载");

                        break;
                    default:
                        break;

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    mSerialNumber = "";
                    checkUpdate();
                }
            }

        });


        request.setShouldCache(false);
        request.setTag(TAG);
        // 10 s timeout with Volley's default retry count and backoff, unlike the data requests
        // above, which never retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingleRequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Builds the firmware query from the ROM version and device type. For types outside the four
     * listed, it also sends the trimmed serial number as "code", or a fixed code for one listed
     * type. It also stores the serial in mSerialNumber.
     */
    private Map<String, String> getParams_2() {
        String type = Keeper.getDeviceType(mContext);
        mSerialNumber = mDeviceBean.getSerialNumber();
        HashMap<String, String> params = new HashMap<>();
        params.put("version", Keeper.getDeviceRomVersion(mContext) + "");
        Log.i(TAG, "mRomVersion = " + Keeper.getDeviceRomVersion(mContext));
        params.put("fwType", mDeviceBean.getDeviceType());
        if (type.equals("W027G") || type.equals("W079K") || type.equals("W179K") || type.equals("W080A")) {
        } else {
            if (mSerialNumber != null) {
                mSerialNumber = mSerialNumber.trim();
            }

            if (type.equals("W002H")) {
                mSerialNumber = "W002HSJA55257B0Y";
            }

            if (mSerialNumber != null) {
                params.put("code", mSerialNumber);
            }
        }
        return params;
    }

    /**
     * Opens the single-device settings screen with the device and the firmware response as
     * Serializable extras. Nothing happens if no device is loaded.
     */
    private void jumpToRomUpdate(UpdateFirmwareResponse updateFirmwareResponse) {
        if (mDeviceBean != null) {
            Intent intent = new Intent(mContext,
                    SingleDeviceSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", mDeviceBean);
            bundle.putSerializable("UpdateFirmwareResponse", updateFirmwareResponse);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void resetConnTipState() {
    }
}
