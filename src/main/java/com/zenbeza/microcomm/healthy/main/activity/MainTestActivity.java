package com.zenbeza.microcomm.healthy.main.activity;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zenbeza.bracelet.bean.BleDeviceData;
import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.bracelet.bean.DeviceSleepData;
import com.zenbeza.bracelet.bean.DeviceSportData;
import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.hw.bleservice.util.OpenBluetoothUtil;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.ErrorJson;
import com.zenbeza.microcomm.healthy.bean.ErrorsJson;
import com.zenbeza.microcomm.healthy.bean.HeartRateData;
import com.zenbeza.microcomm.healthy.bean.OxygenBean;
import com.zenbeza.microcomm.healthy.bean.SleepData;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;
import com.zenbeza.microcomm.healthy.bean.SportData;
import com.zenbeza.microcomm.healthy.bean.SportDataList;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.main.adapter.MainSportGridViewAdapter;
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
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.HeartRateObserver;
import com.zenbeza.sdk.ZenbezaSDK;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll, click, device-state and heart-rate callbacks itself, so the SDK observers
 * and the title-bar listeners all point back to this instance.
 */
public class MainTestActivity extends BaseActivity implements GradationScrollView.ScrollViewListener, View.OnClickListener, DeviceStateObserver, HeartRateObserver {
    /**
     * Message codes for the handler field; its switch uses the literals 0 and 1, so these values
     * must stay equal to those cases.
     */
    private static final int REFRESH_SPORT_DATA = 0;
    private static final int REFRESH_SLEEP_DATA = 1;
    private static final int REFRESH_HEART_DATA = 2;
    /**
     * Message codes for mHandler; onDestroy removes pending messages with both codes so none run
     * after the screen is gone.
     */
    public static final int CONNECT_SUCCESS = 1000;
    public static final int CONNECT_FAIL = 1100;
    /**
     * 5 * 60 * 1000 = 300000 ms; autoRefresh starts a pull refresh when the last sport sync is at
     * least this far from the current time.
     */
    public static final int REFRESH_INTERVAL = 5 * 60 * 1000;

    private String TAG = MainTestActivity.class.getSimpleName();

    private RelativeLayout main_rela, rl_sleep_view, rl_heart_rate, rl_blood_oxygen;
    private GradationScrollView scrollView;
    private RelativeLayout ivBanner;
    private TranTitleView tranTitleView;
    private TextView textView;
    private TextView tv_tab_sport, tv_tab_health;
    private ImageView img_tab_left, img_tab_right;
    private TextView tv_power_percent;//电量百分比

    private TextView tv_main_unit, tv_sport_step, tv_sleep_time, tv_rate_time, tv_rate_data, tv_oxygen_time, tv_oxygen_data;
    private SleepDataGraph mSleepDataGraph;
    private TextView tv_deepSleep, tv_lightSleep, tv_totleSleep;
    private NoScrollGridView gridView;
    private LinearLayout lin_hearlth;
    private MyViewPager viewPager;
    private TabPageIndicator indicator;

    private PullToRefreshLayout mPtr;
    public TextView mTvPullState;

    private BloodRingView bloodRingView;
    /**
     * Banner height in pixels, measured once after the first layout; onScrollChanged treats it as
     * the scroll distance over which the title background fades in.
     */
    private int height;
    private List<ImageView> imageViews;
    private int[] mImgIds;
    private MainSportGridViewAdapter mainSportGridViewAdapter;

    private List<View> mViews;
    private PagerAdapter mAdapter;
    private BlueToothUtil mBlueToothUtil;
    private Handler mAsyncHandler;
    private HandlerThread mHandlerThread;
    private MyConnectListenner mConnectListener;
    /**
     * Consecutive connection failures; reset to zero when services are discovered or when the
     * third failure is reached.
     */
    private int connectFailCount;
    private DbUtil mDbUtil;
    private DeviceBean mDeviceBean;
    private BaseDeviceProduct deviceProduct;
    private String devId;

    /**
     * Grid texts start as "0" and are later replaced by new String objects, so the data array
     * below keeps the old references until updateGridViewAdapter builds a fresh array.
     */
    private String mGridTotalStep = "0";
    private String mLongSittime = "0";
    private String mSportTime = "0";
    private String mDistance = "0";
    private String mGridCalories = "0";
    private String mActive = "0";
    /**
     * Position matters: the adapter gets distance, calories, total steps, active, long-sit and
     * sport time in this order, the same order updateGridViewAdapter uses.
     */
    private String[] data = new String[]{mDistance, mGridCalories, mGridTotalStep, mActive, mLongSittime, mSportTime};
    private int mTotalSteps = 0;
    /**
     * 0 while the sport tab is shown, 1 for the health tab; step and sleep refreshes check it so
     * they only redraw the shared ring when their own tab is visible.
     */
    private int switchType = 0;
    private double mTotalCalories = 0f;
    private Gson gson = new Gson();
    /**
     * Last sleep list handed to refreshSleepData, kept so switching to the health tab can redraw
     * sleep without reading the cache again.
     */
    private List<SleepData.SleepDataBean> sleepDataList = new ArrayList<>();

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * connection results are handled there and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_SUCCESS:
                    mPtr.refreshFinish(0);
                    break;

                case CONNECT_FAIL:
                    // A failure report is ignored if the helper already reports a connection by
                    // the time the message runs.
                    if (!mBlueToothUtil.isConnected()) {
                        ++connectFailCount;
                        // With the counter at 2, a third failure makes it 3, so it is reset to 0,
                        // the refresh closes after 3000 ms and the state reads as connecting; the
                        // first and second failures close at once with a failed text.
                        if (connectFailCount >= 3) {
                            connectFailCount = 0;
                            mPtr.refreshFinish(1, 3000L);
                            mTvPullState.setText(R.string.device_connecting);
                        } else {
                            mPtr.refreshFinish(1);
                            mTvPullState.setText(R.string.device_connect_failed);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Applies server query results posted from the Volley listeners in querySportData and
     * querySleeptData; what 0 carries is a SportDataList, what 1 carries is the raw sleep JSON
     * string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<SportDataList.Bean> records;
                    SportDataList sportDataList = (SportDataList) msg.obj;
                    records = sportDataList.getRecords();
                    Lug.d(TAG, "sportDataList=" + sportDataList.toString());
                    // Totals are zeroed before summing so a repeated query replaces rather than
                    // adds to the previous numbers; a null record list leaves all three at 0.
                    mTotalSteps = 0;
                    mTotalCalories = 0;
                    if (records != null) {
                        for (SportDataList.Bean part : records) {
                            // Step and calorie fields arrive as strings and are parsed here, for
                            // example records with "1200" and "800" steps give mTotalSteps 2000.
                            mTotalSteps += Integer.parseInt(part.getSs());
                            mTotalCalories += Double.parseDouble(part.getC());
                        }
                    }
                    mGridTotalStep = mTotalSteps + "";
                    mGridCalories = Utils.roundOne(mTotalCalories) + "";
                    mDistance = StepDataConverterUtil.getDistance(mTotalSteps) + "";
                    // Fields are updated either way, so if the health tab is showing, the new
                    // steps appear when the user switches back and swtichTab redraws.
                    if (switchType == 0) {
                        refreshStepRingView();
                    }
                    break;
                case 1:
                    String jsonResult = (String) msg.obj;
                    List<SleepData.SleepDataBean> sleeps = new ArrayList<>();
                    try {
                        // Each array element's string fields d, du, s and st become the date,
                        // duration, start time and status of one sleep record; a JSONException on
                        // any element drops the whole response and leaves the previous sleep
                        // display.
                        JSONArray jsonArray = new JSONArray(jsonResult);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            SleepData.SleepDataBean Sleep = new SleepData.SleepDataBean();
                            Sleep.setDate(jsonObject.getString("d"));
                            Sleep.setDuration(Integer.parseInt(jsonObject.getString("du")));
                            Sleep.setStartTime(Integer.parseInt(jsonObject.getString("s")));
                            Sleep.setStatus(Integer.parseInt(jsonObject.getString("st")));
                            sleeps.add(Sleep);
                        }
                        refreshSleepData(sleeps);
                        Lug.d(TAG, "records===" +  gson.toJson(sleeps));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImgTransparent(this);
        setContentView(R.layout.activity_main_test);
        // Permissions are checked before any views or data are set up; the request result arrives
        // asynchronously and this method does not wait for it.
        getCameraPermession();//获取权限
        this.initData();
        // initData must run before initView so the Bluetooth helper and background handler exist
        // before any listener set up in initView can use them.
        this.initView();
        ivBanner.setFocusable(true);
        ivBanner.setFocusableInTouchMode(true);
        ivBanner.requestFocus();
        this.initListeners();
        // The grid adapter is created only after initView has found gridView, and it starts with
        // the all-"0" data array.
        mainSportGridViewAdapter = new MainSportGridViewAdapter(this);
        mainSportGridViewAdapter.setDatas(data);
        gridView.setAdapter(mainSportGridViewAdapter);
        // Fetches the profile from the server on every creation; the result only updates the
        // cached user, not the views.
        getPersonal();
    }

    private void initData() {
        // Both observers are unregistered in onDestroy, so every registration here is paired with
        // a removal there.
        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
        ZenbezaSDK.getInstance().registerHeartRateObserver(this);
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        mDbUtil = DbUtil.getInstance(mContext);
        mConnectListener = new MyConnectListenner();

        // Background thread for the upload runnables and the delayed sleep sync; mAsyncHandler
        // posts to its looper and onDestroy quits it.
        mHandlerThread = new HandlerThread("async");
        mHandlerThread.start();
        mAsyncHandler = new Handler(mHandlerThread.getLooper());

    }

    // 获取控件
    private void initView() {

        mPtr = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mTvPullState = (TextView) findViewById(R.id.state_tv);

        main_rela = (RelativeLayout) findViewById(R.id.main_rela);
        tranTitleView = (TranTitleView) findViewById(R.id.main_titleview);
        scrollView = (GradationScrollView) findViewById(R.id.scrollview);
        textView = tranTitleView.getBgTextView();
        ivBanner = (RelativeLayout) findViewById(R.id.img_title);
        tv_tab_sport = (TextView) findViewById(R.id.main_tab_tv_sport);
        tv_tab_health = (TextView) findViewById(R.id.main_tab_tv_hearlth);
        img_tab_left = (ImageView) findViewById(R.id.main_tab_img_left);
        img_tab_right = (ImageView) findViewById(R.id.main_tab_img_right);
        tv_main_unit = (TextView) findViewById(R.id.main_sport_tv_step);
        bloodRingView = (BloodRingView) findViewById(R.id.main_bloodRingView);
        gridView = (NoScrollGridView) findViewById(R.id.main_gridview);
        lin_hearlth = (LinearLayout) findViewById(R.id.main_lin_hearlth);
        tv_rate_data = (TextView) findViewById(R.id.rate_tv_data);
        tv_rate_time = (TextView) findViewById(R.id.rate_tv_time);
        tv_power_percent = (TextView) findViewById(R.id.main_tv_info);
        tv_sport_step = (TextView) findViewById(R.id.main_sport_tv_stepNum);
        tv_sleep_time = (TextView) findViewById(R.id.sleep_tv_time);
        tv_deepSleep = (TextView) findViewById(R.id.cleep_tv_deepSleep);
        tv_lightSleep = (TextView) findViewById(R.id.cleep_tv_lightSleep);
        tv_totleSleep = (TextView) findViewById(R.id.cleep_tv_totleSleep);
        tv_oxygen_time = (TextView) findViewById(R.id.bloodoxygen_tv_time);
        tv_oxygen_data = (TextView) findViewById(R.id.bloodoxygen_tv_data);
        mSleepDataGraph = (SleepDataGraph) findViewById(R.id.sleepDataGraph);
        rl_sleep_view = (RelativeLayout) findViewById(R.id.rl_sleep_view);
        rl_heart_rate = (RelativeLayout) findViewById(R.id.rl_heart_rate);
        rl_blood_oxygen = (RelativeLayout) findViewById(R.id.rl_bloodoxygen_view);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        rl_sleep_view.setOnClickListener(this);
        rl_heart_rate.setOnClickListener(this);

        // Any grid cell, whatever its position, opens the step records screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(new Intent(mContext, StepsRecordActivity.class));
            }
        });
        // The ring starts empty until step or sleep data arrives.
        bloodRingView.setmProgress(0);
        bloodRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Lug.d(TAG, "with=" + getResources().getDisplayMetrics().widthPixels + "height=" + getResources().getDisplayMetrics().heightPixels);
        // Four pages are two copies of the sport layout and the health layout in turn; with the
        // pager starting on page 1, a swipe either way lands on a page that onPageSelected maps
        // back into 1 or 2, which makes the two tabs wrap around.
        mViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.main_item_view, null);
        View view2 = inflater.inflate(R.layout.main_item_healthy, null);
        mViews.add(view1);
        mViews.add(view2);

        mViews.add(inflater.inflate(R.layout.main_item_view, null));
        mViews.add(inflater.inflate(R.layout.main_item_healthy, null));

        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Lug.d(TAG, "viewparage 滑动 position=" + position);
                // The stored view is added itself rather than a new inflation, and MyViewPager is
                // told which view belongs to the position; destroyItem removes the same view, so
                // each page view is only ever in the container once.
                container.addView(mViews.get(position));
                viewPager.setObjectForPosition(mViews.get(position), position);
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(mViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        };
        viewPager.setAdapter(mAdapter);
        indicator = ((TabPageIndicator) findViewById(R.id.indicator));
        // Starts on page 1, the first sport layout, matching the sport tab that switchType 0
        // stands for.
        indicator.setViewPager(viewPager, 1);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "position=" + position);
                // Example: swiping back from page 1 selects 0, which becomes 2 (health); swiping
                // on from page 2 selects 3, which becomes 1 (sport); the jump has no animation so
                // the wrap is not visible.
                if (position < 1) {
                    position = 2;
                }
                if (position > 2) {
                    position = 1;
                }
                viewPager.setCurrentItem(position,false);
                if (position == 1) {
                    swtichTab(0);
                } else {
                    swtichTab(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPtr.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The refresh path checks in order: Bluetooth on, a bound device, a live
                // connection, and only then starts a sync; every earlier exit closes the refresh
                // except the Bluetooth dialog branch.
                if (!OpenBluetoothUtil.bluetoothIsOpen(mContext)) {
                    try {
                        // Either error from opening the system Bluetooth dialog is treated as a
                        // device without Bluetooth support and only shown as a toast.
                        OpenBluetoothUtil.openBluetoothWithSystemDialog(mContext);
                    } catch (NoClassDefFoundError error) {
                        ToastUtil.showTextToast(R.string.device_not_support_bluetooth);
                    } catch (java.lang.NullPointerException exception) {
                        ToastUtil.showTextToast(R.string.device_not_support_bluetooth);
                    }
                } else {
                    if (!mBlueToothUtil.hasDevice()) {
                        mTvPullState.setText(R.string.no_bind_device);
                        mPtr.refreshFinish(1);
                    } else {
                        // When not connected the refresh is closed as failed straight away and a
                        // reconnect is started; the user must pull again once connected.
                        if (!ZenbezaSDK.getInstance().isConnected()) {
                            mPtr.refreshFinish(1);
                            ZenbezaSDK.getInstance().reConnectDevice();
                        } else {
                            // A last sport sync time of 0 or less means the device has never
                            // synced, so a full sync runs; otherwise only data after that time is
                            // requested.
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
                    }
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    private void initListeners() {
        ViewTreeObserver observer = ivBanner.getViewTreeObserver();
        // The scroll listener is attached only after the banner has been laid out and measured, so
        // onScrollChanged never divides by a zero height; the layout listener removes itself so
        // this runs once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = ivBanner.getHeight();
                scrollView.setScrollViewListener(MainTestActivity.this);
            }
        });

        tranTitleView.setBackListener(this);
        tranTitleView.setRightBtnListener(this);
        tv_tab_sport.setOnClickListener(this);
        tv_tab_health.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both title-bar buttons close the screen; the tab labels move the pager to page 1 or 2
        // and restyle the tabs the same way a swipe does.
        switch (view.getId()) {
            case R.id.tran_title_img_left:
            case R.id.tran_title_img_right:
                finish();
                break;
            case R.id.main_tab_tv_sport:
                viewPager.setCurrentItem(1,false);
                swtichTab(0);
                break;
            case R.id.main_tab_tv_hearlth:
                viewPager.setCurrentItem(2,false);
                swtichTab(1);
                break;
            case R.id.rl_sleep_view:
                startActivity(new Intent(mContext, SleepRecordActivity.class));
                break;
            case R.id.rl_heart_rate:
                startActivity(new Intent(mContext, HeartRateRecordActitvity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Swaps highlight colours, icons, the arrow marker, the grid and health panels, the background
     * and the unit label, then redraws the shared ring from steps (type 0) or from the last sleep
     * list (type 1); any other value changes nothing.
     */
    private void swtichTab(int type) {
        if (type == 0) {
            switchType = 0;
            tv_tab_sport.setTextColor(Color.WHITE);
            tv_tab_sport.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_sport_icon_hl), null, null);
            tv_tab_health.setTextColor(getResources().getColor(R.color.main_text_no_selector_color));
            tv_tab_health.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_hearlth_icon), null, null);
            img_tab_left.setVisibility(View.VISIBLE);
            img_tab_right.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
            lin_hearlth.setVisibility(View.GONE);
            main_rela.setBackgroundResource(R.drawable.main_bg);
            tv_main_unit.setText(getResources().getString(R.string.step));

            bloodRingView.setmSelectorColor(getResources().getColor(R.color.sport_selector_color));
            refreshStepRingView();
        } else if (type == 1) {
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

            bloodRingView.setmSelectorColor(getResources().getColor(R.color.hearlth_selector_color));
            refreshSleepData(sleepDataList);
        }

    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y <= 0) {
            textView.setBackgroundColor(Color.argb((int) 0, 144, 151, 166));
        } else if (y > 0 && y <= height) {
            float scale = (float) y / height;
            float alpha = (255 * scale);
            textView.setBackgroundColor(Color.argb((int) alpha, 144, 151, 166));
        } else {
            textView.setBackgroundColor(Color.argb((int) 255, 144, 151, 166));
        }
    }


    /**
     * Turns on all-day heart rate on the device once, then stores a preference flag so later calls
     * skip the command.
     */
    private void openAllDateHeartRate() {
        boolean isOpenAllDateHeartRate = PreferenceUtils.getPrefBoolean(mContext, "IsOpenAllDateHeartRate", false);
        if (!isOpenAllDateHeartRate) {
            mBlueToothUtil.switchHeartRate(true);
            PreferenceUtils.setPrefBoolean(mContext, "IsOpenAllDateHeartRate", true);
        }
    }

    /**
     * Requests the user's profile with a new random token, sent both as a query parameter and
     * through the header map, and on error code 0 merges email and phone into the cached user and
     * writes it to User.FILENAME.
     */
    public void getPersonal() {
        String access_token = HttpContent.createRandomToken();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", access_token);
        paramsMap.put("user_id", MovnowApplication.getInstance().getUser_2().getUser_id());
        String paramsStr = HttpContent.getHttpGetRequestParams(paramsMap);
        String url = MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/info_get";
        String url2 = url + "?" + paramsStr;
        // the query carries the access token, so only the base url is logged
        Lug.i(TAG, "查询个人信息url---->" + url);
        GsonRequest<personalInfoResponse> request = new GsonRequest<personalInfoResponse>(url2, personalInfoResponse.class,
                HttpContent.creatHttpHeadMap(access_token),
                new Response.Listener<personalInfoResponse>() {
                    @Override
                    public void onResponse(personalInfoResponse info) {
                        if (info.error_code == 0) {
                            NetErrorCode.showErrorRemind(mContext, 0);
                            User user = MovnowApplication.getInstance().getUser_2();
                            UserResponse response = info.user;
                            // A profile without a user object still gets one, so the email and
                            // phone can be saved on it.
                            if (response == null) {
                                response = new UserResponse();
                            }
                            response.setEmail(info.getEmail());
                            response.setM0(info.getM0());
                            user.setUser_id(info.getUser_id());
                            user.setPhone(info.getM0());
                            user.setEmail(info.getEmail());
                            user.setUserResponse(response);

                            SerializeUtils.serialization(User.FILENAME, user);
                        } else {
                            // Non-zero error codes are shown through NetErrorCode; a network
                            // failure only shows a toast and leaves the cached user untouched.
                            NetErrorCode.showErrorRemind(mContext, info.error_code);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showTextToast(getResources().getString(R.string.network_error));
                    }
                });
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    @Override
    public void connected() {
        // A fresh connection reads the battery level, which arrives through onQueryPower in the
        // listener.
        mBlueToothUtil.queryPower();
    }

    @Override
    public void disConnected() {
        // Stops automatic reconnecting after a disconnect; reconnecting then happens only from a
        // pull to refresh via reConnectDevice.
        ZenbezaSDK.getInstance().stopAutoReConnected();
        Lug.d(TAG, "设备断开连接");
    }

    @Override
    public void blueToothClose() {

    }

    @Override
    public void connecting() {

    }

    @Override
    public void receiveHeartRate(int i) {
        // Both the live reading and the final test reading replace the heart rate text with the
        // integer value as it arrives.
        tv_rate_data.setText(i + "");
    }

    @Override
    public void endHeartRateTest(int i) {
        tv_rate_data.setText(i + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches this screen's listener to the shared Bluetooth helper every time the screen
        // comes to the front, then warns only when a device is bound but Bluetooth is off.
        mBlueToothUtil.setListenner(mConnectListener);
        boolean isOpenBlueTooth = ZenbezaSDK.getInstance().isBlueToothOpen();
        if (mBlueToothUtil.hasDevice() && !isOpenBlueTooth) {
            ToastUtil.showTextToast(R.string.bluetooth_closed);
        }
        // Reloads device state and cached data on every resume, so returning from the record
        // screens redraws with current data.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);
        ZenbezaSDK.getInstance().unregisterHeartRateObserver(this);
        mHandler.removeMessages(CONNECT_FAIL);
        mHandler.removeMessages(CONNECT_SUCCESS);
        // quit() on the HandlerThread discards runnables still queued on it, including pending
        // uploads and a delayed sleep sync.
        mHandlerThread.quit();
    }

    public void getData() {
        // With no default device only the heart rate panel is hidden and the sleep label shows
        // today's date; the sleep and oxygen panels keep their current visibility.
        mDeviceBean = mBlueToothUtil.getDefaultDevice();
        if (mDeviceBean == null) {
            rl_heart_rate.setVisibility(View.GONE);
            tv_sleep_time.setText(DateTimeUtil.formatChineseDate(mContext, DateTimeUtil.getToday()));
        } else {
            // The product object built from the device type supplies the module flags read here
            // and by the sync chain in MyConnectListenner.
            deviceProduct = DeviceProductFactory.createDeviceProduct(mDeviceBean.getDeviceType());
            // Power query and auto refresh happen only with a live connection; otherwise the
            // screen shows cached or server data alone.
            if (ZenbezaSDK.getInstance().isConnected()) {
                mBlueToothUtil.queryPower();
                autoRefresh();
            }
            // A flag value of 0 means the product supports that module, so its panel is shown with
            // the matching last sync time.
            if (deviceProduct.canShowHeartReateModule == 0) {
                rl_heart_rate.setVisibility(View.VISIBLE);
                tv_rate_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSportTime()));
            } else {
                rl_heart_rate.setVisibility(View.GONE);
            }
            if (deviceProduct.canShowSleepModule == 0) {
                rl_sleep_view.setVisibility(View.VISIBLE);
                tv_sleep_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSleepTime()));
            } else {
                rl_sleep_view.setVisibility(View.GONE);
            }
            if (deviceProduct.canShowBloodOxygen == 0) {
                rl_blood_oxygen.setVisibility(View.VISIBLE);
                tv_oxygen_time.setText(DateTimeUtil.formatDate(mDeviceBean.getLastSyncSportTime()));
            } else {
                rl_blood_oxygen.setVisibility(View.GONE);
            }
            // The device id is the Bluetooth address with the colons removed, for example
            // "AA:BB:CC" becomes "AABBCC", and both server queries use it.
            devId = mDeviceBean.getAddress();
            devId = devId.replace(":", "");

        }
        // Both reads do nothing without a device; each uses the cache if one exists, otherwise it
        // queries the server.
        readStepsObject();
        readSleepObject();
    }

    /**
     * Reads this device's cached step records, removes duplicates, groups them per date with
     * Utils.getDateStepList and sorts them, then uses the head entry only if its date equals
     * today's date string.
     */
    private void readStepsObject() {
        if (mDeviceBean != null) {
            List<SportData.SportDataBean> stepList = new ArrayList<>();
            List<SportData.SportDataBean> temp;
            List<SportData.SportDataBean> resultStepList;
            Object serObj = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean");
            if (serObj != null) {
                temp = (List<SportData.SportDataBean>) serObj;
                stepList = Utils.removeDuplicate(temp);
                resultStepList = Utils.getDateStepList(stepList);
                Collections.sort(resultStepList);
                // If the head entry is not today, the totals keep their earlier values; an empty
                // grouped list would make get(0) throw.
                if (resultStepList.get(0).getDate().equals(DateTimeUtil.getDateTime(new Date()))) {
                    mTotalSteps = resultStepList.get(0).getSportStep();
                    mGridTotalStep = mTotalSteps + "";
                    mTotalCalories = resultStepList.get(0).getCalorie();
                    mGridCalories = Utils.roundOne(mTotalCalories) + "";
                    mDistance = StepDataConverterUtil.getDistance(mTotalSteps) + "";
                    if (switchType == 0) {
                        refreshStepRingView();
                    }
                }
            } else {
                // The server is queried only when no cache file exists at all, not when the cache
                // lacks today.
                querySportData();
            }
        }

    }

    /**
     * Asks the server for today's sport records for devId; the answer is forwarded to handler with
     * REFRESH_SPORT_DATA and failures are ignored.
     */
    private void querySportData() {
        String date = DateTimeUtil.getDateTime(new Date());
        String httpParams = HttpGetParams.getHttpHeader(devId, date, "");
        // An empty parameter string from HttpGetParams stops the query without sending anything.
        if (httpParams.equals("")) {
            return;
        }
        String url = "https://api.example/movnow/query_movedata?" + httpParams;
        Lug.d(TAG, "Url===" + url);
        GsonRequest<SportDataList> request = new GsonRequest(Request.Method.GET, url, SportDataList.class, null,
                new Response.Listener<SportDataList>() {
                    @Override
                    public void onResponse(SportDataList sportDataList) {
                        Message msg = handler.obtainMessage();
                        msg.what = REFRESH_SPORT_DATA;
                        msg.obj = sportDataList;
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        // Volley policy of a 10000 ms timeout, zero retries and backoff multiplier 1.0, so a
        // timed-out request is dropped after one attempt.
        RetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1.0f);
        request.setRetryPolicy(policy);
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Reads this device's cached sleep records, removes duplicates, sorts them and keeps the
     * current night's part through Utils.getCurrentSleepData before drawing it.
     */
    private void readSleepObject() {
        if (mDeviceBean != null) {
            List<SleepData.SleepDataBean> sleepList = new ArrayList<>();
            List<SleepData.SleepDataBean> temp;
            List<SleepData.SleepDataBean> resultSleepList;
            Object serObj = StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SleepData.SleepDataBean");
            if (serObj != null) {
                temp = (List<SleepData.SleepDataBean>) serObj;
                sleepList = Utils.removeSleepDuplicate(temp);
                Collections.sort(sleepList);
                resultSleepList = Utils.getCurrentSleepData(sleepList);
                refreshSleepData(resultSleepList);
            } else {
                querySleeptData();
            }
        }
    }

    /**
     * Same flow as querySportData but the body is taken as a plain string, parsed later in handler
     * case 1.
     */
    private void querySleeptData() {
        String date = DateTimeUtil.getDateTime(new Date());
        String mparams = HttpGetParams.getHttpHeader(devId, date, "");
        if (mparams.equals("")) {
            return;
        }
        String url = "https://api.example/movnow/query_sleepdata?" + mparams;
        Lug.d(TAG, "Url===" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String jsonResult) {
                Message msg = handler.obtainMessage();
                msg.what = REFRESH_SLEEP_DATA;
                msg.obj = jsonResult;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        RetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        SingleRequestManager.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    private void autoRefresh() {
        if (mDeviceBean == null) {
            return;
        }
        // Example: a last sync six minutes ago is 360000 ms away, which is at least 300000, so the
        // layout starts a refresh; Math.abs makes a time in the future count by its distance as
        // well.
        if (mDeviceBean.getLastSyncSportTime() <= 0 || Math.abs(System.currentTimeMillis() - mDeviceBean.getLastSyncSportTime()) >= REFRESH_INTERVAL) {
            mPtr.autoRefresh();
        }
    }

    /**
     * Ring progress is the percent of the step target from preferences, default 6000: 3000 steps
     * give 3000 * 100 / 6000 = 50.
     */
    private void refreshStepRingView() {
        tv_sport_step.setText(mTotalSteps + "");
        int setTargetS = PreferenceUtils.getPrefInt(mContext, "device_target_steps", 6000);
        bloodRingView.setmProgress((mTotalSteps * 100) / setTargetS);
        updateGridViewAdapter();
    }

    /**
     * A new array is needed because the old one still holds the strings captured when it was
     * built, not the reassigned fields.
     */
    private void updateGridViewAdapter() {
        data = new String[]{mDistance, mGridCalories, mGridTotalStep, mActive, mLongSittime, mSportTime};
        mainSportGridViewAdapter.setDatas(data);
    }

    /**
     * Sum of deep and light sleep from the latest analysis, kept for refreshSleepRingView.
     */
    private int totalSleepTime;

    /**
     * Stores the list for tab switches and always updates the graph, but sets the text and ring
     * only while the health tab is shown.
     */
    private void refreshSleepData(List<SleepData.SleepDataBean> sleeps) {
        sleepDataList = sleeps;
        // Utils.analysisSleepData gets the current device as well, which may be null when no
        // device is bound.
        SleepDataStatistics sleepDataStatistics = Utils.analysisSleepData(sleeps, mDeviceBean);
        mSleepDataGraph.setVisibility(View.VISIBLE);
        mSleepDataGraph.setData(sleepDataStatistics);
        totalSleepTime = sleepDataStatistics.totalDeepSleep + sleepDataStatistics.totalLightSleep;
        if (switchType == 1) {
            if (totalSleepTime < 60) {
                // The total is divided by 60 and printed with one decimal, so a value of 90 shows
                // as "1.5".
                tv_totleSleep.setText(String.format("%1$.1f", totalSleepTime / 60f));
            } else {
                tv_totleSleep.setText(String.format("%1$.1f", totalSleepTime / 60f));
            }

            if (sleepDataStatistics.totalDeepSleep < 60) {
                tv_deepSleep.setText(String.format("%1$.1f", sleepDataStatistics.totalDeepSleep / 60f));
            } else {
                tv_deepSleep.setText(String.format("%1$.1f", sleepDataStatistics.totalDeepSleep / 60f));
            }

            if (sleepDataStatistics.totalLightSleep < 60) {
                tv_lightSleep.setText(String.format("%1$.1f", sleepDataStatistics.totalLightSleep / 60f));
            } else {
                tv_lightSleep.setText(String.format("%1$.1f", sleepDataStatistics.totalLightSleep / 60f));
            }
            refreshSleepRingView();
        }

    }

    /**
     * Integer division first: a total of 450 becomes 450 / 60 = 7, then 7 * 100 / 8 = 87 with the
     * default target of 8.
     */
    private void refreshSleepRingView() {
        tv_sport_step.setText(String.format("%1$.1f", totalSleepTime / 60f));
        int setTargetS = PreferenceUtils.getPrefInt(mContext, "device_target_sleep", 8);
        bloodRingView.setmProgress((totalSleepTime / 60 * 100) / setTargetS);
    }


    /**
     * Request code passed to requestPermissions for the batch gathered below.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 5;

    private List<String> permissionsNeeded= new ArrayList<>();
    /**
     * On API 23 and above, checks 12 runtime permissions, collects the ones not granted and
     * requests them in one call; below API 23 it does nothing.
     */
    private void getCameraPermession() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
            permissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            permissionsNeeded.add(Manifest.permission.CALL_PHONE);
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsNeeded.add(Manifest.permission.CAMERA);
            permissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
            permissionsNeeded.add(Manifest.permission.READ_SMS);
            List<String> permission = new ArrayList<String>();
            for (int i = 0; i < permissionsNeeded.size(); i++) {
                if (ContextCompat.checkSelfPermission(mContext, permissionsNeeded.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale should be shown, a dialog with only an OK button opens the
                    // app's system settings page instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissionsNeeded.get(i))) {
                        //already rejected by user.
                        final CommentRemindDialog dialog = new CommentRemindDialog(mContext);
                        dialog.setTitle_text(getResources().getString(R.string.permison_dialog_title));
                        dialog.setRemind_text(getResources().getString(R.string.permison_dialog_content));
                        dialog.setYesColor(Color.RED);
                        dialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                        dialog.getBtn_no().setVisibility(View.GONE);
                        // The loop stops at the first permission needing a rationale, so later
                        // permissions are neither checked nor requested this time.
                        break;
                    } else {
                        permission.add(permissionsNeeded.get(i));
                    }
                }
            }
            // Permissions gathered before that stop are still requested.
            if (permission.size() > 0) {
                this.requestPermissions(permission.toArray(new String[permission.size()]), MY_PERMISSIONS_REQUEST_CAMERA);
            }
            return;
        }
    }

    /**
     * Sync callbacks form the chain sport → sleep → heart rate → blood oxygen; each finish starts
     * the next stage the product supports, or closes the refresh as successful when none follows.
     */
    private class MyConnectListenner extends SimpleConnectionListenner {
        @Override
        public void onConnected() {
            mBlueToothUtil.queryPower();
        }

        @Override
        public void onServiceDiscoverd() {
            // Service discovery counts as a successful connection, so the failure streak is
            // cleared and the refresh closes through mHandler.
            connectFailCount = 0;
            mHandler.sendEmptyMessage(CONNECT_SUCCESS);
        }

        @Override
        public void onSyncSportStart() {
            mTvPullState.setText(R.string.sync_sport_satrt);
        }

        @Override
        public void onSyncSportProgress(int progress) {
            // The progress value fills the localized format and a percent sign is appended, for
            // example 40 gives the format's text followed by "40%".
            mTvPullState.setText(String.format(getString(R.string.sync_sport_progress), progress) + "%");
        }

        @Override
        public void onSyncSportFinish(BleDeviceData data) {
            Lug.d(TAG, "同步步数成功");
            // Sleep is synced next only if the product has it; otherwise heart rate follows, or
            // the refresh ends if that is also missing.
            if (deviceProduct.canShowSleepModule == 0) {
                final long last_time = mDeviceBean.getLastSyncSleepTime();
                // A last sleep sync time at or after now skips the sleep stage and moves straight
                // to heart rate.
                if (last_time >= new Date().getTime()) {
                    if (deviceProduct.canShowHeartReateModule == 0) {
                        mBlueToothUtil.syncHeartRateData(mDeviceBean.getLastSyncSportTime());
                    } else {
                        mPtr.refreshFinish(0);
                    }
                } else {
                    // Sleep sync runs 1000 ms later on the background thread; the upload runnable
                    // posted below reaches that thread first and runs before it.
                    mAsyncHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                    if (last_time <= 0) {
                                        mBlueToothUtil.syncSleepData();
                                    } else {
                                        mBlueToothUtil.syncSleepData(last_time);
                                    }
                                }
                            }, 1000
                    );

                }
            } else {
                if (deviceProduct.canShowHeartReateModule == 0) {
                    mBlueToothUtil.syncHeartRateData(mDeviceBean.getLastSyncSportTime());
                } else {
                    mPtr.refreshFinish(0);
                }
            }
            // Upload and sync-time update happen whichever stage comes next.
            mAsyncHandler.post(new UploadSportDataRunnable(data));
            mDbUtil.updateLastSyncSportTime(mDeviceBean);
        }

        @Override
        public void onSyncSportFailed() {
            // Any stage failure closes the refresh as failed and ends the chain; stages already
            // finished keep their uploads.
            mPtr.refreshFinish(1);
        }

        @Override
        public void onSyncSleepStart() {
            mTvPullState.setText(R.string.sync_sleep_satrt);
        }

        @Override
        public void onSyncSleepProgress(int progress) {
            mTvPullState.setText(String.format(getString(R.string.sync_sleep_progress), progress) + "%");
        }

        @Override
        public void onSyncSleepFinish(BleDeviceData data) {
            // Heart rate sync starts from the device's last sleep sync time here, but from the
            // last sport sync time when sleep is skipped.
            if (deviceProduct.canShowHeartReateModule == 0) {
                mBlueToothUtil.syncHeartRateData(mDeviceBean.getLastSyncSleepTime());
            } else {
                mPtr.refreshFinish(0);
            }
            mDbUtil.updateLastSyncSleepTime(mDeviceBean);
            // Only the sleep part of the result is handed to the upload runnable.
            mAsyncHandler.post(new uploadSleepDataRunnable(data.syncSleepDataResult));
        }

        @Override
        public void onSyncSleepFailed() {
            mPtr.refreshFinish(1);
        }

        @Override
        public void onSyncHeartRateStart() {
            mTvPullState.setText(R.string.sync_heart_satrt);
        }

        @Override
        public void onSyncHeartRateProgress(int progress) {
            mTvPullState.setText(String.format(getString(R.string.sync_heart_progress), progress) + "%");
        }

        @Override
        public void onSyncHeartRateFinish(BleDeviceData data) {
            // Blood oxygen is the last stage; when the product lacks it, the refresh ends here.
            if (deviceProduct.canShowBloodOxygen == 0) {
                Lug.d(TAG, "同步血氧数据");
                mBlueToothUtil.syncBloodOxygenData(mDeviceBean.getLastSyncSportTime());
            } else {
                mPtr.refreshFinish(0);
            }
            mAsyncHandler.post(new uploadHeartDataRunnable(data.syncHeartRateDataResult));
        }

        @Override
        public void onSyncHeartRateFailed() {
            mPtr.refreshFinish(1);
        }

        @Override
        public void onSyncBloodOxygenStart() {
            mTvPullState.setText(R.string.sync_oxygen_satrt);
        }

        @Override
        public void onSyncBloodOxygenProgress(int progress) {
            mTvPullState.setText(String.format(getString(R.string.sync_oxygen_progress), progress) + "%");
        }

        @Override
        public void onSyncBloodOxygenFinish(BleDeviceData data) {
            mPtr.refreshFinish(0);
            mAsyncHandler.post(new uploadBloodOxygenDataRunnable(data.syncBloodOxygenDataResult));
        }

        @Override
        public void onSyncBloodOxygenFailed() {
            mPtr.refreshFinish(1);
        }

        @Override
        public void onPowerChange(int power) {
            // Both the pushed power change and the queried power show as a percent in the info
            // text.
            tv_power_percent.setText(power + "%");
        }

        @Override
        public void onQueryPower(int power) {
            tv_power_percent.setText(power + "%");

        }

        @Override
        public void onDeviceReturn(List<DeviceBean> list) {
            // getData touches views, so it is run on the main thread after the device list
            // returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            });
        }

        /**
         * The callbacks from here to the end of this class have empty bodies and do nothing on
         * this screen.
         */
        @Override
        public void blueToothClose() {

        }

        @Override
        public void connecting() {

        }

        @Override
        public void onChangeColor() {

        }

        @Override
        public void onClearCacheFail() {

        }

        @Override
        public void onClearCacheStart() {

        }

        @Override
        public void onClearCacheSuccess() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onReadSerialNumberFail() {

        }

        @Override
        public void onReadSerialNumberFinish(String serialNumber) {

        }

        @Override
        public void onReceivedSportStep(int step) {

        }

        @Override
        public void onUnbindSuccess() {

        }

        @Override
        public void onUpdateFirmwareFail() {

        }

        @Override
        public void onUpdateFirmwareFinish() {

        }

        @Override
        public void onUpdateFirmwareProgress(int i) {

        }

        @Override
        public void onUpdateFirmwareStart() {

        }


    }

    /**
     * On the background thread, converts synced heart rate readings to upload records, appends
     * them to the device's cached list, shows the latest reading and posts the batch through
     * updateDeviceData.
     */
    private class uploadHeartDataRunnable implements Runnable {
        private List<HeartRateBean> mmData;


        uploadHeartDataRunnable(List<HeartRateBean> data) {
            mmData = data;
        }

        @Override
        public void run() {
            // A null result skips storing and uploading; an empty list still writes the cache and
            // posts an empty batch.
            if (mmData == null) {
                return;
            }
            HeartRateData heartRateData = new HeartRateData();
            User user = MovnowApplication.getInstance().getUser_2();
            // Without a cached user the id is sent as the text "null".
            heartRateData.setId(user != null ? user.getUser_id() : "null");
            heartRateData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            List<HeartRateData.HeartRateDataBean> records = new ArrayList<>();
            // The cache key is the device address plus a type name; new readings are appended, so
            // repeated syncs grow the file.
            List<HeartRateBean> list = (List<HeartRateBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "HeartRateBean");
            for (HeartRateBean data : mmData) {
                HeartRateData.HeartRateDataBean heartRateDataBean = new HeartRateData.HeartRateDataBean();
                heartRateDataBean.setDate(data.getDate());
                heartRateDataBean.setMinute(data.getMinute());
                heartRateDataBean.setHeartRate(data.getHeartRate());
                records.add(heartRateDataBean);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(data);
            }
            heartRateData.setRecords(records);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "HeartRateBean");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sorted on the main thread just before reading the last element, which is
                    // then shown as the current heart rate.
                    Collections.sort(mmData);
                    int size = mmData.size();
                    if (size > 0) {
                        tv_rate_data.setText(mmData.get(size - 1).getHeartRate() + "");
                    }
                }
            });
            // Runs after the UI update has been queued, so the screen may change before the upload
            // is sent.
            updateDeviceData("https://api.example/movnow/update_heartrate_data", gson.toJson(heartRateData));
        }
    }

    /**
     * Like the heart rate runnable, but it only stores the readings and shows the latest value; it
     * sends no request.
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
            oxygenBean.setUid(user != null ? user.getUser_id() : "null");
            oxygenBean.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            List<OxygenBean.BloodOxygenDataBean> records = new ArrayList<>();
            List<BloodOxygenBean> list = (List<BloodOxygenBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "BloodOxygenBean");
            Lug.d(TAG, "mmData=" + gson.toJson(mmData));
            // A null result would throw here, since no null check comes first.
            for (BloodOxygenBean data : mmData) {
                OxygenBean.BloodOxygenDataBean bloodOxygenDataBean = new OxygenBean.BloodOxygenDataBean();
                bloodOxygenDataBean.setDate(data.getDate());
                bloodOxygenDataBean.setMinute(data.getMinute());
                bloodOxygenDataBean.setBloodOxygen(data.getBloodOxygen());
                records.add(bloodOxygenDataBean);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(data);
            }
            oxygenBean.setRecords(records);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "BloodOxygenBean");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Collections.sort(mmData);
                    int size = mmData.size();
                    if (size > 0) {
                        tv_oxygen_data.setText(mmData.get(size - 1).getBloodOxygen() + "");
                    }
                }
            });
        }
    }


    /**
     * Converts synced sleep segments to upload records, appends them to the device's sleep cache,
     * posts them to the server and redraws sleep from this batch.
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
            sleepData.setId(user != null ? user.getUser_id() : "null");
            sleepData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            final List<SleepData.SleepDataBean> records = new ArrayList<>();
            List<SleepData.SleepDataBean> list = (List<SleepData.SleepDataBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SleepData.SleepDataBean");
            Lug.d(TAG, "list===" + gson.toJson(list));
            for (DeviceSleepData part : mmData) {
                SleepData.SleepDataBean sleepDataBean = new SleepData.SleepDataBean();
                sleepDataBean.setDate(part.dateTime);
                sleepDataBean.setDuration(part.sleepDuration);
                sleepDataBean.setStartTime(part.startTime);
                sleepDataBean.setStatus(part.sleepState);
                records.add(sleepDataBean);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(sleepDataBean);
            }
            sleepData.setRecords(records);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "SleepData.SleepDataBean");

            // The body is the whole SleepData object as JSON in a form field named "json"; the
            // response is only logged and network errors are ignored.
            GsonPostRequest<ErrorsJson> sleepRequest = new GsonPostRequest<ErrorsJson>(
                    "https://api.example/movnow/updatesleepdata", ErrorsJson.class,
                    null,
                    new Response.Listener<ErrorsJson>() {
                        @Override
                        public void onResponse(ErrorsJson jsonResult) {
                            if (jsonResult.getError_code() == 0) {
                                Lug.d(TAG, "上传成功");
                            } else {
                                Lug.d(TAG, "上传失败");
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }

                    });
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("json", gson.toJson(sleepData));
            sleepRequest.setPostParams(paramsMap);

            RetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1.0f);
            sleepRequest.setRetryPolicy(policy);
            SingleRequestManager.getInstance(mContext).addToRequestQueue(sleepRequest);
            Log.d(TAG, "上传睡眠数据json=" + gson.toJson(sleepData) + "paramsMap=" + paramsMap.get("json"));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws from this sync's records only, not from the full cache.
                    refreshSleepData(records);
                }
            });
        }
    }

    /**
     * Converts synced sport records, appends them to the device's step cache, uploads them and
     * rebuilds today's totals from this batch.
     */
    private class UploadSportDataRunnable implements Runnable {
        private List<DeviceSportData> syncSportDataResult;

        public UploadSportDataRunnable(BleDeviceData d) {
            // Only the sport list is kept; the rest of the sync result is not used here.
            syncSportDataResult = d.syncSportDataResult;
        }

        @Override
        public void run() {
            SportData sportData = new SportData();
            User user = MovnowApplication.getInstance().getUser_2();
            sportData.setId(user != null ? user.getUser_id() : "null");
            sportData.setDeviceId(mDeviceBean.getAddress().replace(":", ""));
            final List<SportData.SportDataBean> records = new ArrayList<>();
            List<SportData.SportDataBean> list = (List<SportData.SportDataBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean");
            for (DeviceSportData part : syncSportDataResult) {
                SportData.SportDataBean sportDataBean = new SportData.SportDataBean();
                String sportTime = part.sportTime;
                // The time string is split by position: the first 8 characters are the date, then
                // hour and minute, so characters "1230" at positions 8 to 11 give 12 * 60 + 30 =
                // 750 minutes.
                sportDataBean.setDate(sportTime.substring(0, 8));
                sportDataBean.setSportStep(part.sportStep);
                int time = Integer.parseInt(sportTime.substring(8, 10)) * 60 + Integer.parseInt(sportTime.substring(10, 12));
                sportDataBean.setSportTime(time);
                sportDataBean.setSportType(1);
                // Calories are derived from the step count here, not taken from the device.
                sportDataBean.setCalorie(StepDataConverterUtil.getCalByStep(part.sportStep));
                records.add(sportDataBean);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(sportDataBean);
            }

            sportData.setRecords(records);
            StorageUtil.writeSerialObject(mContext, list, mDeviceBean.getAddress() + "SportData.SportDataBean");
            // The cache is read back after writing only to log its content.
            List<SportData.SportDataBean> lists = (List<SportData.SportDataBean>) StorageUtil.readSerialObject(mContext, mDeviceBean.getAddress() + "SportData.SportDataBean");
            Lug.d(TAG, "lists=" + gson.toJson(lists));
            Log.d(TAG, "上传运动数据url=https://api.example/movnow/updatemovedata");
            GsonPostRequest<ErrorJson> gsonJsonRequest = new GsonPostRequest<ErrorJson>(
                    "https://api.example/movnow/updatemovedata", ErrorJson.class,
                    null,
                    new Response.Listener<ErrorJson>() {
                        @Override
                        public void onResponse(ErrorJson jsonResult) {
                            if (jsonResult.getError() == 0) {
                                Lug.d(TAG, "上传成功");
                            } else {
                                Lug.d(TAG, "上传失败");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }

                    });
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("json", gson.toJson(sportData));
            gsonJsonRequest.setPostParams(paramsMap);
            RetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1.0f);
            gsonJsonRequest.setRetryPolicy(policy);
            SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonJsonRequest);
            Log.d(TAG, "上传运动数据json=" + gson.toJson(sportData));

            // Totals are cleared and then rebuilt on the main thread from this sync's records
            // only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTotalSteps = 0;
                    mTotalCalories = 0;

                    mGridTotalStep = "0";
                    mGridCalories = "0";
                    mDistance = "0";
                    if (records.size() > 0) {
                        for (SportData.SportDataBean part : records) {
                            Lug.d(TAG, "date===" + part.getDate());
                            // A record counts toward today when its date string appears inside the
                            // current time text from DateTimeUtil.getNowTime.
                            if (DateTimeUtil.getNowTime().contains(part.getDate())) {
                                Lug.d(TAG, "mTotalSteps===" + mTotalSteps);
                                mTotalSteps += part.getSportStep();
                                mTotalCalories += part.getCalorie();
                            }
                        }
                        mGridTotalStep = mTotalSteps + "";
                        mGridCalories = Utils.roundOne(mTotalCalories) + "";
                        mDistance = StepDataConverterUtil.getDistance(mTotalSteps) + "";
                        // The grid and ring are redrawn only on the sport tab and only when this
                        // batch had records.
                        if (switchType == 0) {
                            refreshStepRingView();
                        }
                    }
                }
            });

        }
    }

    /**
     * Shared POST helper used for heart rate: sends the JSON in a form field named "json", makes a
     * single 10000 ms attempt, logs the error code and ignores network errors.
     */
    private void updateDeviceData(final String url, String json) {
        //执行数据上传操作
        Log.d(TAG, "上传数据url=" + url);
        GsonPostRequest<ErrorsJson> gsonJsonRequest = new GsonPostRequest<ErrorsJson>(
                url, ErrorsJson.class,
                null,
                new Response.Listener<ErrorsJson>() {
                    @Override
                    public void onResponse(ErrorsJson jsonResult) {
                        if (jsonResult.getError_code() == 0) {
                            Lug.d(TAG, "上传成功");
                        } else {
                            Lug.d(TAG, "上传失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                });
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("json", json);
        gsonJsonRequest.setPostParams(paramsMap);
        RetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1.0f);
        gsonJsonRequest.setRetryPolicy(policy);
        SingleRequestManager.getInstance(mContext).addToRequestQueue(gsonJsonRequest);
        Log.d(TAG, "上传数据json=" + json);
    }
}
