/*
 * Runs the screen that finds a nearby wearable over Bluetooth LE and binds it to the signed-in
 * account. Startup walks a chain of checks: Bluetooth enabled, location permission, then GPS on.
 * Only then does a scan start, and its listener fills a bottom list dialog. Picking a row, or
 * moving past a skipped candidate, leads to a server query of the bound state, then an SDK bind, a
 * serial-number read and a server bind request, and finally a local save. Several fields carry
 * state between these asynchronous steps: devicesList, bindPosition, isDoingBind, skip, isRebind
 * and mSerialNumber.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.bracelet.bean.BleUserInfoBean;
import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.BindDeviceResponse;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.QueryBindResponse;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.RegularUtil;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.microcomm.healthy.view.dialog.ListViewDialog;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;
import com.zenbeza.sdk.BindDeviceListener;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.ScanDeviceListener;
import com.zenbeza.sdk.ZenbezaSDK;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 添加设备Activity
 */
public class AddDeviceActivity extends BaseActivity implements OnClickListener, DeviceStateObserver,
        OnItemClickListener {

    private String TAG = AddDeviceActivity.class.getSimpleName();
    private TranTitleView tranTitleView;// 标题栏

    private ImageView img_anim;// 搜索设备动画帧动画
    /**
     * rela_search holds the scanning animation and rela_error holds the result panel;
     * showWaveAnimation and showSearchResult switch between them so only one shows at a time.
     */
    private RelativeLayout rela_search;
    private RelativeLayout rela_error;
    private ImageView img_result;// 搜索结果对应图片
    private TextView tv_message;// 搜索设备文提示
    private TextView tv_device_name;// 搜索到的设备名称
    /**
     * Its click meaning depends on skip: it moves on to the next candidate while skip is true, and
     * otherwise restarts the whole Bluetooth and scan sequence.
     */
    private TextView tv_add_device;// 添加该设备
    
    /**
     * The three expanding rings of the search animation; the handler starts the second and third
     * rings late so the waves are staggered.
     */
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private AnimationDrawable anim;

    // 启用蓝牙Result
    private static final int REQUEST_ENABLE_BT = 1;
    // 获取位置信息权限Result
    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * Request code for the system location settings screen; onActivityResult checks again whether
     * GPS is on when it returns.
     */
    private static final int REQUEST_ENABLE_LOCATION = 2;

    // 默认跳转到手环绑定界面
    private int deviceType;

    // 手环设备
    public static final int DEVICE_BAND = 1;
    // 成人手表
    public static final int DEVICE_WATCH = 2;

    // 蓝牙相关类
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the locally saved devices; containDevice on it is used to leave already-saved
     * addresses out of scan results and bind candidates.
     */
    private BlueToothUtil mBlueToothUtil;

    /**
     * One set per ring, each from initAnimationSet, so every ring has its own animation object and
     * timing.
     */
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;

    /**
     * Set by queryBind and continueBind and read later by saveDevice, so they must hold the
     * candidate that reached bindSuccess.
     */
    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * Stays null until the serial read finishes, is trimmed on success and set to "" on failure;
     * bindDevice swaps in a fallback code for null or "".
     */
    private String mSerialNumber;
    // 是否已经绑定
    private boolean mBinded;

    /**
     * Created on the first scan start and reused on later rescans.
     */
    private ListViewDialog mListViewDialog;
    /**
     * Set by the first onComplete from the SDK bind; any later onComplete returns at once, so the
     * serial read and server bind run only once.
     */
    private boolean mUserHadClicked;

    /*
     * 直接连接最小信号强度
     */
    private final int DERECIT_CONNECT_MIN_RSSI = -60;

    /*
     * 可以连接最小限号强度
     */
    private final int CAN_CONNECT_MIN_RSSI = -100;
    /**
     * Lock for the check-and-set of mUserHadClicked in onComplete.
     */
    private Object mLock = new Object();

    private ZenbezaSDK zenbezaSDK = ZenbezaSDK.getInstance();// 实例化连接SDK的对象
    /**
     * Index in devicesList of the candidate being bound; the retry button resumes from
     * bindPosition + 1 when skip is set.
     */
    private int bindPosition = 0;
    /**
     * Becomes true when the SDK asks for on-device confirmation (onClickToBind); it is reset when
     * the button is used to move to the next candidate.
     */
    private boolean skip = false;
    /**
     * True from queryBind until a failure or final outcome, and doBack refuses to leave while it
     * is set.
     */
    private boolean isDoingBind = false;
    /**
     * Emptied at each scan start and re-sorted after each insert, so row positions in the dialog
     * match indices here for onItemClick and bindNext.
     */
    private ArrayList<BluetoothDeviceBean> devicesList = new ArrayList<BluetoothDeviceBean>();
    /**
     * Set from the server's bound state; when true the server bind request is skipped and the
     * device is only saved locally.
     */
    private boolean isRebind;
    /**
     * Read from the "isFromPay" extra; when true, bindSuccess returns to the caller and does not
     * open MainActivity.
     */
    private boolean isFromPayMoudle;

    /**
     * Scan callbacks: startScan resets the list and UI, scanFindOneDevice collects and sorts
     * matching devices, and scanFinish shows either the list or a failure.
     */
    private ScanDeviceListener scanDeviceListener = new ScanDeviceListener() {

        @Override
        public void scanFindOneDevice(BluetoothDeviceBean deviceBean) {
            Lug.i(TAG, "-------------scanFindOneDevice-------------------");
            Log.i("scanFindOneDevice", deviceBean.getAddress() + "name = " + deviceBean.getName()
                    + " rssi =" + deviceBean.getRssi());
            // Only addresses not already in the saved device list are added.
            if (isComplanyDevice(deviceBean)) {
                devicesList.add(deviceBean);
                // Sorting on every insert keeps the dialog rows and devicesList indices in step.
                Collections.sort(devicesList);
                mListViewDialog.setmListView(devicesList);
                Log.i(TAG, "mBinded = " + mBinded);
                if (mBinded) {
                    return;
                }
            }
        }

        @Override
        public void startScan() {
            Log.i(TAG, "--------startScan-------------");
            // The dialog is shown, or re-shown, before the list is cleared, so a rescan from its
            // refresh button reuses the same dialog.
            showScanResultDialog();
            devicesList.clear();
            showWaveAnimation();
            // Refresh is turned off while scanning and turned back on by scanFinish.
            mListViewDialog.setRefreshState(false);
        }

        @Override
        public void scanFinish() {
            Lug.i(TAG, "---------------scanFinish-----------------");
            if (mBinded) {
                return;
            }
            Collections.sort(devicesList);
            // An empty result closes the dialog and shows the failure panel with the retry button
            // visible.
            if (devicesList.size() == 0) {
                showSearchFail();
                mListViewDialog.dismiss();
            } else {
                mListViewDialog.setmListView(devicesList);
                showCurrentState("", true, getResources().getString(R.string.search_device_complete));
            }
            mListViewDialog.setRefreshState(true);
        }
    };

    /**
     * Creates the dialog once, then on every call rewires its listeners and shows it pinned to the
     * bottom at 90% of the screen width.
     */
    private void showScanResultDialog() {
        if (mListViewDialog == null) {
            mListViewDialog = new ListViewDialog(this);
        }
        mListViewDialog.setmListView(devicesList);
        mListViewDialog.setOnItemClickListener(this);
        // Cancelling the dialog closes the whole screen, not only the list.
        mListViewDialog.setOnCancelListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mListViewDialog.dismiss();
                finish();
            }
        });
        mListViewDialog.setOnRefreshClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping first lets the next start call startScan again, which clears the list
                // before new results arrive.
                zenbezaSDK.stopScanDevice();
                zenbezaSDK.startScanDevice(scanDeviceListener);
            }
        });
        mListViewDialog.setTitle(getResources().getString(R.string.select_new_device));
        mListViewDialog.initListView();
        mListViewDialog.show();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = mListViewDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

        // The cast truncates; for example a 1080-pixel-wide display gives 972, and 1081 gives 972
        // as well (972.9 truncated).
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        mListViewDialog.getWindow().setGravity(Gravity.BOTTOM);
        mListViewDialog.getWindow().setAttributes(p);

    }

    /**
     * Failure view used for an empty scan and when bindNext runs past the last candidate; with
     * skip false, the visible button restarts the full search.
     */
    private void showSearchFail() {
        Log.i(TAG, "showSearchFail");
        ToastUtil.showTextToast(getResources().getString(R.string.device_search_fail));
        showSearchResult();
        tv_message.setText(getResources().getString(R.string.device_search_fail));
        tv_device_name.setText("");
        img_result.setImageResource(R.drawable.add_error);
        tv_add_device.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the result panel with a name, a message and a success or error icon, and hides the
     * retry button; the flag only picks the icon.
     */
    private void showCurrentState(String deviceName, boolean isSuccess, String message) {
        tv_device_name.setText(deviceName);
        tv_message.setText(message);
        if (isSuccess) {
            img_result.setImageResource(R.drawable.add_success);
        } else {
            img_result.setImageResource(R.drawable.add_error);
        }
        showSearchResult();
        tv_add_device.setVisibility(View.GONE);
    }

    /**
     * First step of the startup chain: enable Bluetooth, then location permission, then GPS, then
     * scan. It also resets mBinded and stops early if the device has no Bluetooth adapter.
     */
    private void initBle() {
        mBinded = false;
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter == null) {
            ToastUtil.showTextToast(getString(R.string.device_not_support_bluetooth));
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {// 判断蓝牙是否开启
            // 未开启，请求开启该设备蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back in onActivityResult under REQUEST_ENABLE_BT; a refusal
            // closes the screen.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            mayRequestLocation();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1, the DEVICE_BAND value, and is stored later in
            // saveDevice.
            deviceType = intent.getIntExtra("data", 1);
            isFromPayMoudle = intent.getBooleanExtra("isFromPay", false);
        }
        setContentView(R.layout.activity_add_device);
        initView();
        mBlueToothUtil = BlueToothUtil.getInstance(null);
        // Clears the stored bound-band flag before any new bind is tried.
        Keeper.setUserHasBindBand(this, false);
        // Registered here and removed in onDestroy.
        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
        initBle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Stopping the scan keeps scan callbacks from updating views and the dialog after the
        // screen is gone.
        zenbezaSDK.stopScanDevice();/* 结束搜索 */
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);// 取消监听
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Used by both the system back key and the title back button, so leaving is blocked the same
     * way during a bind.
     */
    private void doBack() {
        if (isDoingBind) {
            ToastUtil.showTextToast(R.string.binding_wait);
        } else {
            finish();
        }
    }

    /**
     * Returns true only when the address is not already in the saved device list.
     */
    private boolean isComplanyDevice(BluetoothDeviceBean device) {
        return mBlueToothUtil.containDevice(device.getAddress()) ? false : true;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tranTitleView = (TranTitleView) findViewById(R.id.add_device_title);
        img_anim = (ImageView) findViewById(R.id.add_device_img);
        
         img1 = (ImageView) findViewById(R.id.add_img1);
         img2 = (ImageView) findViewById(R.id.add_img2);
         img3 = (ImageView) findViewById(R.id.add_img3);
        img_result = (ImageView) findViewById(R.id.add_device_img_error);
        rela_search = (RelativeLayout) findViewById(R.id.add_device_rela_search);
        rela_error = (RelativeLayout) findViewById(R.id.add_device_rela_error);
        tv_message = (TextView) findViewById(R.id.add_device_tv_message);
        tv_device_name = (TextView) findViewById(R.id.add_device_device_name);
        tv_add_device = (TextView) findViewById(R.id.add_device_tv_eg);
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setRightBtnResources(-1);
        tranTitleView.setTitle(getResources().getString(R.string.add_device));
        tv_add_device.setOnClickListener(this);
        tranTitleView.setBackListener(this);

        mAnimationSet1 = initAnimationSet();
        mAnimationSet2 = initAnimationSet();
        mAnimationSet3 = initAnimationSet();
        // The waves start as soon as the views exist, before the Bluetooth checks finish.
        showWaveAnimation();
    }

    /*
     * 检查是否已经提供了位置信息权限
     */
    private void mayRequestLocation() {
        Lug.i(TAG, "-----------mayRequestLocation----------");
        // Runtime permissions apply only from API 23; older versions start the scan at once with
        // no GPS check.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            // 0 is PackageManager.PERMISSION_GRANTED, so any other value means the permission is
            // missing.
            if (checkCallPhonePermission != 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(AddDeviceActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(AddDeviceActivity.this, getString(R.string.may_need_location_permison),
                            Toast.LENGTH_LONG).show();
                }
                // The answer arrives in onRequestPermissionsResult under REQUEST_FINE_LOCATION,
                // even though coarse location is what is requested.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION, }, REQUEST_FINE_LOCATION);
                return;
            } else {
                openGPS();
            }
        } else {
            Lug.i(TAG, "-----------zenbezaSDK.startScanDevice(scanDeviceListener);----------");
            zenbezaSDK.startScanDevice(scanDeviceListener);
        }
    }

    /**
     * Scans when the GPS provider is on; otherwise it opens location settings and leaves the
     * decision to onActivityResult.
     */
    private void openGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Log.i(TAG, "openGPS");
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_ENABLE_LOCATION);
        } else {
            zenbezaSDK.startScanDevice(scanDeviceListener);
        }
    }

    /**
     * Recursively walks the list from index i to the first candidate that is not saved locally and
     * has a strong enough signal, then starts queryBind for it. Running past the end shows the
     * search failure.
     */
    private void bindNext(ArrayList<BluetoothDeviceBean> list, int i) {
        // Network and SDK callbacks can reach here after the screen closes, so work stops once it
        // is destroyed.
        if (isDestroyed()) {
            Log.i(TAG, "bindNext isDestroyed");
            return;
        }
        Log.i(TAG, "bindNext i =" + i + " size=" + list.size());
        if (i >= list.size()) {
            showSearchFail();
            return;
        }
        BluetoothDeviceBean bindDevice = list.get(i);
        Log.i(TAG, "bindNext bindDevice = " + bindDevice.getName() + " address ="
                + bindDevice.getAddress() + " rssi = " + bindDevice.getRssi());
        Log.i("bindNext i is ", String.valueOf(i));
        // The RSSI test is strict: -99 passes, while -100 or weaker is skipped.
        if (!mBlueToothUtil.containDevice(bindDevice.getAddress())
                && bindDevice.getRssi() > CAN_CONNECT_MIN_RSSI) {
            bindPosition = i;
            queryBind(bindDevice);
        } else {
            // Recursion depth is at most the number of remaining entries.
            bindNext(list, i + 1);
        }

    }

    /**
     * Asks the server whether this device is bound already. The reply decides between a fresh
     * bind, a rebind, or stopping with an "already bound" message.
     */
    private void queryBind(final BluetoothDeviceBean bluetoothBean) {
        if (isDestroyed()) {
            return;
        }
        // Set before the request so that back presses are refused until one of the callbacks
        // clears it or the bind completes.
        isDoingBind = true;
        final String url = String
                .format("https://api.healthband.example/hw_comm/comm?action=getBound&uid=%1$s&deviceId=%2$s&access_token=%3$s",
                        HwApiUtil.suid,
                        bluetoothBean.getAddress().replace(":", ""),
                        application.token);
        mDeviceAddress = bluetoothBean.getAddress();
        Lug.i(TAG, "------queryBind--deviceId---------------------->" + bluetoothBean.getAddress());
        showCurrentState(bluetoothBean.getName(), true, getResources().getString(R.string.query_bind_state));

        GsonRequest<QueryBindResponse> request = new GsonRequest<QueryBindResponse>(url,
                QueryBindResponse.class, null, new Response.Listener<QueryBindResponse>() {

                    @Override
                    public void onResponse(final QueryBindResponse response) {
                        Lug.e("zheng", "getBound    TASK_\n" + response);

                        // Bound state 0 goes to a full bind and 2 goes to a rebind that skips the
                        // server bind later; any other value ends here.
                        if (response.getBound() == 0) {
                            isRebind = false;
                            continueBind(bluetoothBean);
                        } else if(response.getBound() == 2) {
                            isRebind = true;
                            continueBind(bluetoothBean);
                        } else {
                            isDoingBind = false;
                            showCurrentState(bluetoothBean.getName(), true,
                                    getResources().getString(R.string.already_bind));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed query also clears the busy flag, so the user can leave, but
                        // bindNext does not move on to the next candidate.
                        isDoingBind = false;
                        showCurrentState(bluetoothBean.getName(), true,
                                getResources().getString(R.string.getbind_failed));
                        ToastUtil.showTextToast(getResources().getString(R.string.getbind_failed));
                    }
                });
        request.setShouldCache(false);
        SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
    }
    
    /**
     * Sets up the SDK with the user's profile and starts the SDK bind. Success goes on to the
     * serial-number read, and a confirmation request switches the retry button into skip mode.
     */
    private void continueBind(BluetoothDeviceBean bluetoothBean){
        if (isDestroyed()) {
            Log.i(TAG, "页面已经destroyed");
            return;
        }
        mDeviceAddress = bluetoothBean.getAddress();
        mDeviceName = bluetoothBean.getName();
        showCurrentState(mDeviceName, true, getResources().getString(R.string.device_connecting));
        // init receives the user info from getBleUserInfoBean before bindDevice is called.
        zenbezaSDK.init(getApplication(), getBleUserInfoBean());
        Lug.i(TAG, "----------continueBind--------start-bindDevice-----mDeviceName------mDeviceAddress------>"
                        + mDeviceName + "     -->" + mDeviceAddress);
        // 开始连接设备
        zenbezaSDK.bindDevice(mDeviceName, mDeviceAddress, new BindDeviceListener() {

            @Override
            public void onFail(String reason) {
                Lug.i(TAG, "----------continueBind--------onFail-----------------" + mDeviceName);
                isDoingBind = false;
                // A failed SDK bind only changes the message and icon; the retry button keeps
                // whatever visibility it had.
                showBindFail();
            }

            @Override
            public void onComplete() {
                Lug.i(TAG, "----------continueBind--------onComplete------------------");
                synchronized (mLock) {
                    if (mUserHadClicked) {
                        return;
                    }
                    mUserHadClicked = true;
                    // Only for the stored device name checked here are parameters synced, twice
                    // with the same argument, before the serial read.
                    if (Keeper.getBindDeviceName(mContext).equals("Smart-bracelet-Air")) {
                        mBlueToothUtil.syncParms(7000);
                        mBlueToothUtil.syncParms(7000);
                    }

                    // When the screen has already closed, the new connection is dropped instead of
                    // being left open.
                    if (isDestroyed()) {
                        Log.i(TAG, "onComplete  isDestroyed");
                        zenbezaSDK.disConnectDevice();
                        return;
                    }
                    // The flow continues in readSerialNumberCallBack.
                    zenbezaSDK.readDeviceSerialNumber(readSerialNumberCallBack);
                }
            }

            @Override
            public void onClickToBind() {
                Lug.i(TAG, "----------continueBind--------onClickToBind-----------------");
                // The button shown here, with skip set, lets the user give up on this device and
                // try the next candidate.
                showBindOnClick();
            }
        });
    }

    public void showBindFail() {
        tv_message
                .setText(getResources().getString(R.string.bind_failed2));
        img_result.setImageResource(R.drawable.add_error);
    }

    public void showBindOnClick() {
        tv_message.setText(R.string.device_confirm_prompt);
        skip = true;
        tv_add_device.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定设备接口
     * 
     * @param uid
     * @param macAddress
     */
    public void bindDevice(final Context context, final String uid, final String macAddress) {
        final String deviceId = macAddress.replace(":", "");
        final StringBuilder sb = new StringBuilder();
        // Only the device name is URL-encoded; the ROM version is appended as is, unquoted, so it
        // is expected to be numeric.
        sb.append("{\"deviceName\":\"")
                .append(URLEncoder.encode(Keeper.getBindDeviceName(context)))
                .append("\",\"romVersion\":").append(Keeper.getDeviceRomVersion(context))
                .append("}");

        String mSerialNumber2 = mSerialNumber;
        // The fallback is the stored device type followed by eleven zeros; for example, type "T1"
        // gives "T100000000000".
        if (mSerialNumber == null || "".equals(mSerialNumber)) {
            mSerialNumber2 = Keeper.getDeviceType(context) + "00000000000";
        }
        String type = Keeper.getDeviceType(context);
         String deviceName =  Keeper.getBindDeviceName(context);
         Log.i(TAG, "type = " +type + " deviceName = " + deviceName);
        // When no type is stored and the stored name matches this one, both the type and the code
        // are replaced by fixed strings.
        if (type.isEmpty() && deviceName.equals("Smart-bracelet-Air")) {
            type = "W107M";
            mSerialNumber2 = "W107MZDA00000000";
        }
        final String url = String
                .format("https://api.healthband.example/hw_comm/hw_bound?uid=%1$s&deviceId=%2$s&type=%3$s&code=%4$s&json=%5$s&access_token=%6$s",
                        uid, deviceId,
                        type,
                        mSerialNumber2, sb.toString(),
                        application.token);
        Lug.i(TAG, "------bindDevice--deviceId---------------------->"
                + deviceId);
        GsonRequest<BindDeviceResponse> request = new GsonRequest<BindDeviceResponse>(url,
                BindDeviceResponse.class, null, new Response.Listener<BindDeviceResponse>() {

                    @Override
                    public void onResponse(BindDeviceResponse response) {
		        // isDestroyed exists only from API 17, so older versions skip the check and always
		        // go on.
		        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                            zenbezaSDK.disConnectDevice();
                            return;
                        }
                        Lug.e("zheng", "hw_bound\n" + response);
                        Lug.e("zheng", "lastBond: " + response.getLastBound());
                        // error_code 0 means the server accepted the bind; any other code shows a
                        // dialog whose buttons both close the screen.
                        if (response.error_code == 0) {
                            bindSuccess();

                        } else {
                            final MineMessageDialog dialog = new MineMessageDialog(mContext);
                            dialog.setTitle_text(getString(R.string.bind_failed2));
                            dialog.setOkListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.setCancelListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport-level failure shows a dialog with only an OK action, which
                        // closes the screen.
                        final MineMessageDialog dialog = new MineMessageDialog(mContext);
                        dialog.setTitle_text(getString(R.string.bind_failed));
                        dialog.setOkListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
        request.setShouldCache(false);
        SingleRequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Final step for both new binds and rebinds: clears the busy flag, saves the device locally,
     * opens MainActivity unless launched from the pay flow, reports RESULT_OK and closes.
     */
    private void bindSuccess() {
        isDoingBind = false;
        saveDevice();
        if (!isFromPayMoudle) {
            startActivity(new Intent(this, MainActivity.class));
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Completion of the serial-number read; both success and failure go on, to bindSuccess for a
     * rebind or to the server bind otherwise.
     */
    private BleCallBack readSerialNumberCallBack = new BleCallBack() {

        @Override
        public void onStart(Object obj) {
            showCurrentState(mDeviceName, true,
                    getResources().getString(R.string.wrap));
        }

        @Override
        public void onFinish(Object obj) {
            Lug.e("zheng", obj == null ? null : obj.toString().trim());
            if (obj != null) {
                // The result is cast to String, so the SDK must report the serial as a string.
                mSerialNumber = ((String) obj).trim();
            }
            if (isRebind) {
                bindSuccess();
            } else {
                bindDevice(mContext, HwApiUtil.getUserId(),
                        Keeper.getBindDeviceMacAddress(mContext));
            }
        }

        @Override
        public void onFailed(Object obj) {
            Lug.e("zheng", "读取序列号失败");
            // An empty serial makes bindDevice use its fallback code.
            mSerialNumber = "";
            if (isRebind) {
                bindSuccess();
            } else {
                bindDevice(mContext, HwApiUtil.suid,
                        Keeper.getBindDeviceMacAddress(mContext));
            }
        }
    };

    /**
     * 初始化动画
     * 
     * @return
     */
    private AnimationSet initAnimationSet() {
        // The scale and fade share one interpolator (true) and both loop forever, so a ring pulses
        // until clearAnimation.
        AnimationSet animationSet = new AnimationSet(true);
        // Grows from 1x to 2.3x around the view's center (pivot 0.5, 0.5) over 1800 ms while
        // fading from full to 0.1 opacity.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1800);// 设置动画时间
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
        aa.setDuration(1800);
        aa.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(sa);
        animationSet.addAnimation(aa);
        return animationSet;
    }

    /**
     * 启动波浪动画
     */
    private void showWaveAnimation() {
        // Makes the rings visible and schedules the second ring at 600 ms and the third at 1200 ms
        // through mHandler.
        rela_search.setVisibility(View.VISIBLE);
        rela_error.setVisibility(View.GONE);
        img1.setVisibility(View.VISIBLE);
        img2.setVisibility(View.VISIBLE);
        img3.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, 300 * 2);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, 300 * 4);
    }
    private static final int MSG_WAVE2_ANIMATION = 2;
    private static final int MSG_WAVE3_ANIMATION = 3;
    /**
     * 结束波段动画
     */
    private void clearWaveAnimation(){
        // Pending ring starts are removed first, so a delayed message cannot restart a ring after
        // the result panel is shown.
        mHandler.removeMessages(MSG_WAVE2_ANIMATION);
        mHandler.removeMessages(MSG_WAVE3_ANIMATION);
        img1.clearAnimation();
        img2.clearAnimation();
        img3.clearAnimation();
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        img3.setVisibility(View.INVISIBLE);
    }
    /**
     * Created on the thread that builds the activity, so the delayed ring starts run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_WAVE2_ANIMATION:
                img2.startAnimation(mAnimationSet2);
                break;
            case MSG_WAVE3_ANIMATION:
                img3.startAnimation(mAnimationSet3);
                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tran_title_img_left:
                doBack();
                break;

            case R.id.add_device_tv_eg:
                // With skip set, the search goes on from the candidate after the skipped one and
                // the scan is not repeated.
                if (skip) {
                    bindNext(devicesList, bindPosition + 1);
                    skip = false;
                } else {
                    // Otherwise the Bluetooth service is unbound and the whole check-and-scan
                    // chain runs again from initBle.
                    VLBleServiceManager.getInstance().unBindService(getApplication());
                    showWaveAnimation();
                    initBle();
                    rela_search.setVisibility(View.VISIBLE);
                    rela_error.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the profile passed to SDK init from the stored user. Each field keeps its default
     * when parsing fails: age from a fixed birth year, 169 cm, 58 kg and gender 0.
     */
    public BleUserInfoBean getBleUserInfoBean() {
        User mUser = MovnowApplication.getInstance().getUser_2();
        // The default age counts years from 1990 up to the current year.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // The language flag is 1 for "zh" and 0 for anything else.
        int languageType = DeviceUtil.getLanuageString(AddDeviceActivity.this).equals("zh") ? 1 : 0;
        int genderType = 0;
        float heightzCm = 169;
        float weightKg = 58;
        if (mUser != null) {
            UserResponse userResponse = mUser.getUserResponse();
            try {
                String weight = userResponse.getWeight();
                String weightValue = RegularUtil.getHeightOrWeight(weight);
                if (weightValue != null) {
                    weightKg = Float.parseFloat(weightValue);
                }
                // A value ending in "lb" is converted from pounds; a null weight string throws,
                // and the exception is caught so the default stays.
                if (weight.endsWith("lb")) {
                    weightKg = StepDataConverterUtil.lb2kg(weightKg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String height = userResponse.getHeight();
                String heightValue = RegularUtil.getHeightOrWeight(height);
                if (heightValue != null) {
                    heightzCm = Float.parseFloat(heightValue);
                }
                // For "ft in" the number is split into feet and inches: 58 gives 58/10 = 5 and
                // 8/12 ≈ 0.667, so 5.667 ft goes to ft2cm.
                if (height.endsWith("ft in")) {
                    heightzCm = StepDataConverterUtil.ft2cm((int) heightzCm / 10 + heightzCm % 10 / 12);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                genderType = Integer.parseInt(userResponse.getSex());
                // The server and the SDK use opposite codes, so 0 and 1 are swapped; other values
                // pass through unchanged.
                if (genderType == 0) {
                    genderType = 1;
                } else if (genderType == 1) {
                    genderType = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A birthday in yyyy-MM-dd form replaces the default age; a missing or badly
                // formed value leaves it as is.
                age = StringUtil.getAgeByBirthday(new SimpleDateFormat("yyyy-MM-dd")
                        .parse(userResponse.getBirthday()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BleUserInfoBean mBleUserInfoBean = new BleUserInfoBean(100, 0, 1, genderType, age,
                weightKg, heightzCm, 0, 0, languageType, 0, 0, 0);
        Lug.i(TAG, "--------bean------->" + mBleUserInfoBean.toString());
        return mBleUserInfoBean;
    }

    /**
     * Builds the local record from the bound address, name and stored device data, with fixed
     * reminder and schedule defaults. It is added to the local device list, so later scans leave
     * this device out.
     */
    public void saveDevice() {
        DeviceBean bean = new DeviceBean(mDeviceAddress, mDeviceName, deviceType, true);
        bean.setDeviceType(Keeper.getDeviceType(mContext));
        bean.setOldProtocol(Keeper.getChangeToOldProtocol(mContext));
        try {
            String protocolVersion;
            Log.i(TAG, "deviceName = " + mDeviceName + "fuck type = " + Keeper.getDeviceType(mContext));
            // The two names checked here get fixed type strings; the first also gets protocol
            // version "0" instead of the stored one.
            if(mDeviceName.equals("Smart-bracelet-Air")){
                bean.setDeviceType("W107M");
                protocolVersion = "0";
            }else{
                if (mDeviceName.contains("Dk-1")) {
                    bean.setDeviceType("W030P");
                    protocolVersion = Keeper.getProtocolVersion(mContext);
                    Log.i(TAG, "protocolVersion = " + protocolVersion);
                }else{
                    protocolVersion = Keeper.getProtocolVersion(mContext);
                }
            }
            // A non-numeric stored protocol version throws here, and the bean keeps whatever
            // protocol version it had.
            bean.setProtocolVersion(Integer.parseInt(protocolVersion));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.i(TAG, "romVersion = " +Keeper.getDeviceRomVersion(mContext));
            // The ROM version is parsed only when one is stored, and the name checked below forces
            // it to 0 in any case.
            if (Keeper.getDeviceRomVersion(mContext) != null
                    && !Keeper.getDeviceRomVersion(mContext).isEmpty()) {
                bean.setRomVersion(Integer.parseInt(Keeper.getDeviceRomVersion(mContext)));
            }
            if(mDeviceName.equals("Smart-bracelet-Air")){
                bean.setRomVersion(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Lug.i(TAG, "getsuid=" + HwApiUtil.getsuid() + "suid=" + HwApiUtil.suid);
        bean.setLastTime(System.currentTimeMillis());

        // Fixed defaults for the sedentary window, its interval and the sleep window are written
        // on every new save.
        bean.setSedentaryStartTime(540);
        bean.setSedentaryEndTime(1260);
        bean.setSedentaryInterval(30);

        bean.setSleepStartTime(1260);
        bean.setSleepEndTime(540);

        bean.setIsRemindCall(false);
        bean.setIsRemindSMS(false);
        bean.setAlarmTime(-1);
        bean.setSerialNumber(mSerialNumber);
        bean.setUid(HwApiUtil.getsuid());
        BlueToothUtil.getInstance(getApplication()).addDevices(bean);
    }

    /**
     * These device-state callbacks only log; the bind flow relies on BindDeviceListener.
     */
    @Override
    public void blueToothClose() {
    }

    @Override
    public void connecting() {
        Log.i(TAG, "connecting");
    }

    @Override
    public void connected() {
        Log.i(TAG, "connected");
    }

    @Override
    public void disConnected() {
        Log.i(TAG, "disConnected");
    }

    /**
     * Swaps in the result panel and stops the waves; each result and failure view calls it.
     */
    private void showSearchResult() {
        rela_search.setVisibility(View.GONE);
        rela_error.setVisibility(View.VISIBLE);
        clearWaveAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
        case REQUEST_ENABLE_BT:
            if (resultCode == Activity.RESULT_OK) {
                mayRequestLocation();
            } else {
                finish();
            }
            break;
        case REQUEST_ENABLE_LOCATION:
            if (resultCode == Activity.RESULT_OK) {
                zenbezaSDK.startScanDevice(scanDeviceListener);
            }else{
                // The settings screen may not report RESULT_OK, so the provider itself is checked
                // before giving up.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    zenbezaSDK.startScanDevice(scanDeviceListener);
                }else{
                    finish();
                }
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGPS();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mListViewDialog.dismiss();
        zenbezaSDK.stopScanDevice();
        bindPosition = position;
        queryBind(devicesList.get(position));
    }


}
