/*
 * Shows the settings screen for the user's bound wearable. It loads the default device, its
 * product capability flags and stored reminders, shows or hides most setting rows from those
 * flags, and opens a dedicated screen when a row is tapped. onCreate loads data, finds views,
 * fills fixed labels and wires clicks once. onResume reloads the per-device state so changes made
 * in child screens appear on return, and the SDK observer callbacks update the header icon and
 * name as the connection changes. A W002H firmware update runs through startUpdate, the listener's
 * progress and failure callbacks and the handler's disconnect case, which share isUpdate and
 * bindConnectCount to retry up to three times before showing a failure dialog.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.EventBean;
import com.zenbeza.microcomm.healthy.bean.WXSportBean;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.Constant;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SimpleConnectionListenner;
import com.zenbeza.microcomm.healthy.util.StatusBarUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.Utils;
import com.zenbeza.microcomm.healthy.view.GradationScrollView;
import com.zenbeza.microcomm.healthy.view.MineRelativeLayout;
import com.zenbeza.microcomm.healthy.view.RoundImageView;
import com.zenbeza.microcomm.healthy.view.TranTitleView;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;
import com.zenbeza.microcomm.healthy.view.dialog.SingDeviceSettingDialog;
import com.zenbeza.microcomm.healthy.view.dialog.UpdateDialog;
import com.zenbeza.sdk.DeviceStateObserver;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the scroll listener for the fading title bar, the click handler for the rows, header
 * icon and title button, and the SDK's device-state observer.
 */
public class DeviceSettingActivity extends BaseActivity implements GradationScrollView.ScrollViewListener, View.OnClickListener, DeviceStateObserver {
    private RoundImageView device_icon;
    private TextView devieName;
    /**
     * Setting rows. initView decides their visibility from the product flags, setRelaText gives
     * them fixed labels, and the onResume helpers rewrite their right-hand status text.
     */
    private MineRelativeLayout rela_update, rela_call, rela_clock, rela_noti, rela_sms, rela_event, rela_photo, rela_apple, rela_anti_lost, rela_weichat, rela_qq, rela_heartRate,
            rela_sedentariness;
    /**
     * Reminder events stored for the bound device's MAC address; reloaded on every resume, and its
     * size drives the event row's count.
     */
    private List<EventBean> list;
    private boolean isRemindCallOpen = false;
    private DbUtil dbUtil;
    /**
     * Known devices from BlueToothUtil; the title's right button for switching devices gets its
     * arrow icon only when there are two or more.
     */
    private List<DeviceBean> devices = new ArrayList<DeviceBean>();
    /**
     * Capability flags of the default device's product type; for most flags read in initView, a
     * value of 0 means the feature's row is shown.
     */
    public BaseDeviceProduct deviceProduct;
    private BlueToothUtil mBlueToothUtil;
    private DeviceBean defaultDevice;
    private UpdateDialog updateDialog;
    private int bindConnectCount = 0;// 绑定后连接设备的次数
    private final int RETRYBINDCONNECTCOUNT = 3;// 升级后设备时的重连次数
    /**
     * True from startUpdate until the transfer reports 100 percent or startUpdate fails; the
     * disconnect handler only retries while it is true.
     */
    private boolean isUpdate = false;
    private RelativeLayout ivBanner;
    private GradationScrollView scrollView;
    private TranTitleView tranTitleView;
    /**
     * Failure dialog created on the first failure and reused on later ones by both the listener
     * and the handler.
     */
    private SingDeviceSettingDialog deviceDialogUpdate;

    /**
     * Scroll distance over which the title background fades from clear to opaque. It is computed
     * after the first layout, and the scroll listener is attached only after it is set.
     */
    private int height;
    private TextView textView;
    /**
     * Device type code read from Keeper, compared against fixed codes such as W002H and C079H.
     */
    private String type;
    /**
     * ROM version parsed from Keeper; stays 0 when there is no default device or no stored
     * version.
     */
    private int currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImgTransparent(this);
        setContentView(R.layout.activity_device_setting);
        // initData must run first because initView reads deviceProduct and currentVersion, and
        // setRelaText and initListeners need the views that initView looks up.
        initData();
        initView();
        setRelaText();
        initListeners();
    }

    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        dbUtil = DbUtil.getInstance(DeviceSettingActivity.this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
        // With no default device, the factory is asked for an empty type instead of a null one.
        deviceProduct = DeviceProductFactory.createDeviceProduct(defaultDevice != null?defaultDevice.getDeviceType():"");
        // Registers this activity for the connecting, connected, disConnected and blueToothClose
        // callbacks; onDestroy unregisters it.
        ZenbezaSDK.getInstance().registerDeviceStateObserver(this);
        // Events are keyed by the bound MAC address from Keeper rather than by defaultDevice, so
        // this query runs even without a default device.
        list = dbUtil.getEvents("deviceId =?", new String[] {Keeper.getBindDeviceMacAddress(this)});
        devices = mBlueToothUtil.getDevices();
        // Parses the stored version only when a default device exists and the stored value is
        // non-empty; for example, a stored "24" gives 24, which hides the W002H update row.
        if (defaultDevice != null && Keeper.getDeviceRomVersion(mContext) != null && !Keeper.getDeviceRomVersion(mContext).isEmpty()) {
            currentVersion = Integer.parseInt(Keeper.getDeviceRomVersion(DeviceSettingActivity.this));
        }
    }

    private void initView() {
        scrollView = (GradationScrollView) findViewById(R.id.device_set_scrollview);
        ivBanner =  (RelativeLayout) findViewById(R.id.device_set_img_title);
        tranTitleView = (TranTitleView) findViewById(R.id.device_set_title);
        textView = tranTitleView.getBgTextView();
        rela_update = (MineRelativeLayout) findViewById(R.id.device_wechat_sport_update);
        rela_call = (MineRelativeLayout) findViewById(R.id.device_set_rela_call);
        rela_clock = (MineRelativeLayout) findViewById(R.id.device_set_rela_clock);
        rela_noti = (MineRelativeLayout) findViewById(R.id.device_set_rela_noti);
        rela_sms = (MineRelativeLayout) findViewById(R.id.device_set_rela_sms);
        rela_sedentariness = (MineRelativeLayout) findViewById(R.id.device_set_rela_sedentariness);
        rela_heartRate = (MineRelativeLayout) findViewById(R.id.device_all_heart_rate);
        rela_anti_lost = (MineRelativeLayout) findViewById(R.id.device_anti_lost);
        rela_photo = (MineRelativeLayout) findViewById(R.id.device_set_rela_photo);
        rela_event = (MineRelativeLayout) findViewById(R.id.device_set_rela_event);
        rela_apple = (MineRelativeLayout) findViewById(R.id.device_set_rela_apple);
        rela_weichat = (MineRelativeLayout) findViewById(R.id.device_set_rela_weichat);
        rela_qq = (MineRelativeLayout) findViewById(R.id.device_set_rela_qq);
        device_icon = (RoundImageView) findViewById(R.id.device_icon);
        devieName = (TextView) findViewById(R.id.device_set_tv_nick);
        ivBanner.setFocusable(true);
        ivBanner.setFocusableInTouchMode(true);
        tranTitleView.setRightBtnListener(this);
        device_icon.setOnClickListener(this);
        ivBanner.requestFocus();
        // type comes from Keeper, not from defaultDevice, and equals is called on it below, so it
        // must be non-null here.
        type = Keeper.getDeviceType(mContext);
        setHeadAndName();
        // The WeChat update row appears only for W002H devices whose version is not 24; with no
        // stored version currentVersion is 0, so the row shows.
        if (type.equals("W002H") && currentVersion != 24) {
            rela_update.setVisibility(View.VISIBLE);
        } else {
            rela_update.setVisibility(View.GONE);
        }
        // A call-reminder flag of 0 shows the row and other values hide it; the clock, sedentary,
        // notification, SMS, photo and event rows follow the same rule.
        if (deviceProduct.canShowCallRemindView==0){
            rela_call.setVisibility(View.VISIBLE);
        } else {
            rela_call.setVisibility(View.GONE);
        }
        if (deviceProduct.canShowAlarmRemindView==0){
            rela_clock.setVisibility(View.VISIBLE);
        } else {
            rela_clock.setVisibility(View.GONE);
        }
        if (deviceProduct.canShowLongSittingRemindView==0){
            rela_sedentariness.setVisibility(View.VISIBLE);
        } else {
            rela_sedentariness.setVisibility(View.GONE);
        }
        // Heart rate also requires the type not to be C079H, so a C079H device hides the row even
        // when its flag is 0.
        if (deviceProduct.canShowHeartReateModule==0 && !type.equals("C079H")){
            rela_heartRate.setVisibility(View.VISIBLE);
        } else {
            rela_heartRate.setVisibility(View.GONE);
        }
        if(deviceProduct.canShowKeptView==0){
            rela_anti_lost.setVisibility(View.GONE);
        } else {
            rela_anti_lost.setVisibility(View.GONE);
        }
        // WeChat sport is shown when supported, then hidden again for W002H devices not on version
        // 24, so this row and the update row never show together.
        if (deviceProduct.canSupportWinxinJieRu==0){
            rela_weichat.setVisibility(View.VISIBLE);
            if (type.equals("W002H") && currentVersion != 24) {
                rela_weichat.setVisibility(View.GONE);
            }
        } else {
            rela_weichat.setVisibility(View.GONE);
        }
        if (deviceProduct.canShowQQWeiXinRemind==0){
            rela_noti.setVisibility(View.VISIBLE);
        } else {
            rela_noti.setVisibility(View.GONE);
        }
        if (deviceProduct.canShowSmsRemindView==0){
            rela_sms.setVisibility(View.VISIBLE);
        } else {
            rela_sms.setVisibility(View.GONE);
        }
        if (deviceProduct.canShowTakePhotoView==0){
            rela_photo.setVisibility(View.VISIBLE);
        } else {
            rela_photo.setVisibility(View.GONE);
        }
        if (deviceProduct.canShowTextRemind==0){
            rela_event.setVisibility(View.VISIBLE);
        } else {
            rela_event.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the add-device icon and no-device label. A known device then overrides them: its
     * name when connected, or the disconnected label otherwise.
     */
    private void setHeadAndName() {
        device_icon.setImageResource(R.drawable.tianjia);
        devieName.setText(getString(R.string.no_device_bind));
        if (mBlueToothUtil.hasDevice()) {
            if (mBlueToothUtil.isConnected()) {
                devieName.setText(defaultDevice.getName());
                device_icon.setImageResource(R.drawable.shoubiao_contected);
            } else {
                device_icon.setImageResource(R.drawable.shoubiao);
                devieName.setText(getString(R.string.Device_Disconnected));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each tapped view by its id. Rows that only open a screen pass no extras, while
        // the update row asks for confirmation first.
        switch (v.getId()) {
        // startUpdate runs only from the dialog's OK button, after the dialog has been dismissed.
        case R.id.device_wechat_sport_update:
            final MineMessageDialog mineMessageDialog = new MineMessageDialog(mContext);
            mineMessageDialog.setTitle_text(getString(R.string.update_tip));
            mineMessageDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mineMessageDialog.dismiss();
                    startUpdate();
                }
            });
            mineMessageDialog.show();
            break;
        case R.id.device_set_rela_call:
            Intent intent = new Intent(mContext, CallRemindActivity.class);
            startActivity(intent);
            break;
        case R.id.device_set_rela_sms:
            Intent i_sms = new Intent(mContext, NotifySmsActivity.class);
            startActivity(i_sms);
            break;
        case R.id.device_set_rela_noti:
            Intent i_noti = new Intent(mContext, NotifyRemindActivity.class);
            startActivity(i_noti);
            break;
        case R.id.device_set_rela_clock:
            startActivity(new Intent(mContext, AlarmClockListActivity.class));
            break;
        // The title's right button leads to the device list; onResume sets its arrow icon only
        // when two or more devices exist.
        case R.id.tran_title_img_right:
            Intent intent_list = new Intent(DeviceSettingActivity.this, DeviceListActivity.class);
            startActivity(intent_list);
            break;
        case R.id.device_set_rela_sedentariness:
            Intent intent3 = new Intent(mContext, SedentaryRemindActivity.class);
            startActivity(intent3);
            break;
        case R.id.device_all_heart_rate:
            Intent all_heart_intent = new Intent(mContext, AllHeartRateActivity.class);
            startActivity(all_heart_intent);
            break;
        case R.id.device_anti_lost:
            Intent intent_anti_lost = new Intent(mContext, AntiLostRemindActivity.class);
            startActivity(intent_anti_lost);
            break;
        case R.id.device_set_rela_weichat:
            getWXSport();
            break;
        case R.id.device_set_rela_photo:
            //请求相机运行时权限
            Constant.getCameraPermession(mContext, DeviceSettingActivity.this);
            // Camera2 arrives with API 21, so older systems get ControlPhotoActivity and newer
            // ones get Camera2Activity; either screen starts right after the permission request,
            // without waiting for the user's answer.
            if (android.os.Build.VERSION.SDK_INT < 21){
                Intent intent1 = new Intent(mContext, ControlPhotoActivity.class);
                startActivity(intent1);
            } else{
                Intent intent1 = new Intent(mContext, Camera2Activity.class);
                startActivity(intent1);
            }
            break;
        case R.id.device_set_rela_event:
            Intent intent2 = new Intent(DeviceSettingActivity.this, EventRemindListActivity.class);
            startActivity(intent2);
            break;
        // The header icon has three outcomes: add a device when none is bound, open the device's
        // own settings when connected, or start a reconnect.
        case R.id.device_icon:
            Lug.d("devset", "device_icon");
            if (!mBlueToothUtil.hasDevice()) {
                Intent add_intent = new Intent(mContext, AddDeviceActivity.class);
                startActivity(add_intent);
                break;
            }

            if (mBlueToothUtil.isConnected()) {
                devieName.setText(defaultDevice.getName());
                device_icon.setImageResource(R.drawable.shoubiao_contected);
                // The connected device's DeviceBean travels as the "device" serializable extra.
                Intent intentDevice = new Intent(mContext, SingleDeviceSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", defaultDevice);
                intentDevice.putExtras(bundle);
                startActivity(intentDevice);
            } else {
                // The BLE service is unbound and the SDK asked to reconnect; the icon shows
                // "connecting" until a connected or disConnected callback replaces it.
                VLBleServiceManager.getInstance().unBindService(getApplication());
                ZenbezaSDK.getInstance().reConnectDevice();
                device_icon.setImageResource(R.drawable.device_conecting);
                devieName.setText(getString(R.string.device_connecting));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 15:
                if (permissions.length > 0) {
                    int index = grantResults[0];
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads data if any of these is still null, so a device bound after onCreate is picked
        // up here; row visibility from initView is not recomputed.
        if (mBlueToothUtil == null || defaultDevice == null || deviceProduct == null) {
            initData();
        }
        // A fresh connection listener is installed on each resume so firmware update callbacks
        // reach this activity.
        mBlueToothUtil.setListenner(new MyConnectedListenner());
        list = dbUtil.getEvents("deviceId =?", new String[] {Keeper.getBindDeviceMacAddress(this)});
        setRemindCall();
        setLongSitting();
        setRemindNotify();
        setRemindSms();
        setAllHeartRate();
        setAntiLost();
        setHeadAndName();
        // Alarm counts are read only for products whose alarm row is visible.
        if (deviceProduct.canShowAlarmRemindView==0) {
            readAlarmClock();
        }
        if (devices == null) {
            devices = new ArrayList<DeviceBean>();
        }
        // With zero or one device there is nothing to switch to, so -1 is passed instead of the
        // arrow icon.
        if (devices.size() <= 1) {
            tranTitleView.setRightBtnResources(-1);
        }else {
            tranTitleView.setRightBtnResources(R.drawable.device_set_right);
        }
        // For example, 3 stored events formats num_incident with 3 in the highlight color; an
        // empty list shows the no-event text in the muted color.
        if (list.size()>0) {
            rela_event.setRightTxt(String.format(getResources().getString(R.string.num_incident),list.size()));
            rela_event.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
        }else {
            rela_event.setRightTxt(getString(R.string.no_event));
            rela_event.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        }
        // Must run after setRemindNotify: if this app is not an enabled notification listener, it
        // forces the row to "not open" even when the device setting is on.
        refreshNotificationChecked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData so the SDK stops calling into this activity once it
        // is destroyed.
        ZenbezaSDK.getInstance().unregisterDeviceStateObserver(this);
    };

    /**
     * Asks the web API for a WeChat sport QR code for the default device and, on success, opens
     * WXSportActivity with it.
     */
    private void getWXSport() {
        // An empty MAC address leaves nothing to query, so no request is made.
        if (defaultDevice.getAddress().isEmpty()) {
            return;
        }
        String getUrl = "https://webapi.health-service.example/wx_sport/hola.php?mac=%1$s&action=qr_url&access_token=%2$s";
        // The MAC is sent without colons, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and the app
        // token fills the second placeholder.
        String url = String.format(getUrl, defaultDevice.getAddress().replace(":", ""), application.token);
        // the access token is masked in the log
        Lug.i("devset", "Url==" + String.format(getUrl, defaultDevice.getAddress().replace(":", ""), "***"));
        GsonRequest<WXSportBean> volleyRequest = new GsonRequest<WXSportBean>(Request.Method.GET, url, WXSportBean.class, null, new Response.Listener<WXSportBean>() {
            @Override
            public void onResponse(final WXSportBean wxSportBean) {
                // Only error code 0 opens the QR screen; other codes and network errors leave this
                // screen unchanged.
                if (wxSportBean.getError_code() == 0) {
                    try {
                        Lug.i("devset", "getQr=" + wxSportBean.getQr());
                        Intent i = new Intent(mContext, WXSportActivity.class);
                        i.putExtra("wxsport", wxSportBean.getQr());
                        startActivity(i);
                        // By the time Create2DCode can throw WriterException the QR screen has
                        // already been started, so a failure here only prints the trace.
                        Utils.Create2DCode(mContext, wxSportBean.getQr());
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 10-second timeout with zero retries, so a slow or failed request is not repeated.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingleRequestManager.getInstance(mContext).addToRequestQueue(volleyRequest);
    }

    private void refreshNotificationChecked() {
        boolean isRead = isHasReadNotificaiton();
        if (!isRead) {
            rela_noti.setRightTxt(getResources().getString(R.string.not_open));
            rela_noti.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        }

    }

    /**
     * Checks whether this app's package appears in the secure setting that lists enabled
     * notification listeners.
     */
    private boolean isHasReadNotificaiton() {
        Set<String> packageNames = new HashSet<String>();
        String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners != null && !"".equals(enabledListeners)) {
            // The setting holds flattened component names separated by colons; for example,
            // "pkg.a/.Svc:pkg.b/pkg.b.L" yields packages pkg.a and pkg.b, and entries that fail to
            // parse are skipped.
            final String[] names = enabledListeners.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    packageNames.add(cn.getPackageName());
                }
            }
        }
        // A missing or empty setting leaves the set empty, so the result is false.
        return packageNames.contains(getApplication().getPackageName());
    }

    private void readAlarmClock() {
        if (defaultDevice != null) {
            // Alarms are stored as a serialized list under the device address plus "AlarmClock";
            // if nothing is stored, the row keeps its current text.
            Object object = StorageUtil.readSerialObject(mContext, defaultDevice.getAddress() + "AlarmClock");
            if (object != null) {
                List<?> list = (List<?>) object;
                if (list.size()>0) {
                    // For example, two stored alarms format num_alarm_clock with 2 in the
                    // highlight color; an empty list shows the no-alarm text.
                    rela_clock.setRightTxt(String.format(getResources().getString(R.string.num_alarm_clock),list.size()));
                    rela_clock.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
                }else {
                    rela_clock.setRightTxt(getString(R.string.no_alarm));
                    rela_clock.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
                }
            }
        }
    }

    /**
     * Sets the left labels and initial right texts. Several right texts here are defaults that the
     * onResume helpers replace before the screen is first shown.
     */
    private void setRelaText() {
        tranTitleView.setBackBtnResources(R.drawable.back_white_icon);
        tranTitleView.setRightBtnResources(R.drawable.device_set_right);
        tranTitleView.setTitle(getResources().getString(R.string.device));
        rela_update.setLeftTxt(getString(R.string.update_wechat));
        rela_call.setLeftTxt(getResources().getString(R.string.call_reminder));
        rela_clock.setLeftTxt(getResources().getString(R.string.smart_alarm));
        rela_clock.setRightTxt(getString(R.string.no_alarm));
        rela_clock.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        rela_noti.setLeftTxt(getResources().getString(R.string.notification_reminder));
        rela_noti.setRightTxt(getResources().getString(R.string.open));
        rela_noti.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
        rela_sms.setLeftTxt(getResources().getString(R.string.sms_reminder));
        rela_sms.setRightTxt(getResources().getString(R.string.open));
        rela_sms.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
        rela_heartRate.setLeftTxt(getResources().getString(R.string.all_heart_rate));
        rela_heartRate.setRightTxt(getResources().getString(R.string.open));
        rela_heartRate.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
        rela_anti_lost.setLeftTxt(getResources().getString(R.string.anti_lost));
        rela_anti_lost.setRightTxt(getResources().getString(R.string.open));
        rela_anti_lost.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
        rela_sedentariness.setLeftTxt(getResources().getString(R.string.sedentary_remind));
        rela_photo.setLeftTxt(getResources().getString(R.string.control_picture));
        rela_photo.setRightTxt("");
        rela_event.setLeftTxt(getResources().getString(R.string.bell_reminder));
        // num_incident is formatted with 5 here, but onResume replaces it with the real count or
        // the no-event text.
        rela_event.setRightTxt(String.format(getResources().getString(R.string.num_incident),5));
        rela_event.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        rela_apple.setLeftTxt(getResources().getString(R.string.apple_health));
        rela_apple.setRightTxt(getResources().getString(R.string.ununited));
        rela_apple.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        rela_weichat.setLeftTxt(getResources().getString(R.string.wechat_movement));
        rela_weichat.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        rela_qq.setLeftTxt(getResources().getString(R.string.qq_movement));
        rela_qq.setRightTxt(getResources().getString(R.string.open));
        rela_qq.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
    }

    /**
     * Without a default device the row reads "not open"; otherwise the device's call-reminder flag
     * picks "open" in the highlight color or "not open" in the muted color.
     */
    private void setRemindCall() {
        if (defaultDevice == null) {
            rela_call.setRightTxt(getResources().getString(R.string.not_open));
            rela_call.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        } else {
            if (defaultDevice.isRemindCall()) {
                rela_call.setRightTxt(getResources().getString(R.string.open));
                rela_call.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
            } else {
                rela_call.setRightTxt(getResources().getString(R.string.not_open));
                rela_call.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
            }
        }
    }

    /**
     * Same pattern as setRemindCall, driven by the device's message reminder flag;
     * refreshNotificationChecked may still override the result.
     */
    private void setRemindNotify() {
        if (defaultDevice == null) {
            rela_noti.setRightTxt(getResources().getString(R.string.not_open));
            rela_noti.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        } else {
            if (defaultDevice.isRemindMessage()) {
                rela_noti.setRightTxt(getResources().getString(R.string.open));
                rela_noti.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
            } else {
                rela_noti.setRightTxt(getResources().getString(R.string.not_open));
                rela_noti.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
            }
        }
    }

    /**
     * Same pattern as setRemindCall, driven by the device's SMS reminder flag.
     */
    private void setRemindSms() {
        if (defaultDevice == null) {
            rela_sms.setRightTxt(getResources().getString(R.string.not_open));
            rela_sms.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        } else {
            if (defaultDevice.isRemindSMS()) {
                rela_sms.setRightTxt(getResources().getString(R.string.open));
                rela_sms.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
            } else {
                rela_sms.setRightTxt(getResources().getString(R.string.not_open));
                rela_sms.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
            }
        }
    }

    /**
     * Heart rate counts as open for any non-zero getAllDataHearate value, so 1 shows "open" and 0
     * shows "not open".
     */
    private void setAllHeartRate() {
        if (defaultDevice == null) {
            rela_heartRate.setRightTxt(getResources().getString(R.string.not_open));
            rela_heartRate.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        } else {
            if (defaultDevice.getAllDataHearate() != 0) {
                rela_heartRate.setRightTxt(getResources().getString(R.string.open));
                rela_heartRate.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
            } else {
                rela_heartRate.setRightTxt(getResources().getString(R.string.not_open));
                rela_heartRate.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
            }
        }
    }

    /**
     * Same pattern as setRemindCall, driven by the device's anti-lost flag.
     */
    private void setAntiLost() {
        if (defaultDevice == null) {
            rela_anti_lost.setRightTxt(getResources().getString(R.string.not_open));
            rela_anti_lost.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        } else {
            if (defaultDevice.isRemindKept()) {
                rela_anti_lost.setRightTxt(getResources().getString(R.string.open));
                rela_anti_lost.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
            } else {
                rela_anti_lost.setRightTxt(getResources().getString(R.string.not_open));
                rela_anti_lost.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
            }
        }
    }

    /**
     * Same pattern as setRemindCall, driven by the device's sedentary reminder flag.
     */
    private void setLongSitting(){
        if (defaultDevice == null) {
            rela_sedentariness.setRightTxt(getResources().getString(R.string.not_open));
            rela_sedentariness.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
        }else {
            if (defaultDevice != null) {
                if (defaultDevice.isRemindSedentary()) {
                    rela_sedentariness.setRightTxt(getResources().getString(R.string.open));
                    rela_sedentariness.setRightTxtColor(getResources().getColor(R.color.device_txt_selector_color));
                }else {
                    rela_sedentariness.setRightTxt(getResources().getString(R.string.not_open));
                    rela_sedentariness.setRightTxtColor(getResources().getColor(R.color.mine_device_content_color));
                }
            }
        }
    }

    private void initListeners() {
        //获取布局中headImg的高度
        ViewTreeObserver vto = ivBanner.getViewTreeObserver();
        // The banner's height is known only after layout, so the fade distance is computed in a
        // global layout callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The fade distance is the banner height minus a title allowance of 73dp above API
                // 21 and 53dp otherwise; for example, a 600px banner where dip2px gives 219px for
                // 73dp yields 381px.
                if (Build.VERSION.SDK_INT > 21){
                    height = ivBanner.getHeight() - Utils.dip2px(mContext, 73);
                } else {
                    height = ivBanner.getHeight() - Utils.dip2px(mContext, 53);
                }
                //设置滑动监听
                scrollView.setScrollViewListener(DeviceSettingActivity.this);
            }
        });
        // All thirteen rows route their taps to onClick, which dispatches by view id.
        rela_update.setOnClickListener(this);
        rela_call.setOnClickListener(this);
        rela_clock.setOnClickListener(this);
        rela_noti.setOnClickListener(this);
        rela_sms.setOnClickListener(this);
        rela_sedentariness.setOnClickListener(this);
        rela_heartRate.setOnClickListener(this);
        rela_anti_lost.setOnClickListener(this);
        rela_photo.setOnClickListener(this);
        rela_event.setOnClickListener(this);
        rela_apple.setOnClickListener(this);
        rela_weichat.setOnClickListener(this);
        rela_qq.setOnClickListener(this);
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // 随着滑动改变标题栏透明度
        if (y <= 0){
            // All three branches use the same grey RGB (144, 151, 166) and vary only the alpha,
            // from 0 at the top to 255 past height.
            textView.setBackgroundColor(Color.argb((int) 0, 144, 151, 166));
        } else if (y > 0 && y <= height){
            // Alpha scales linearly with scroll; for example, y = 190 with height = 380 gives
            // scale 0.5 and alpha 127.5, cast to 127.
            float scale = (float) y / height;
            float alpha = (255 * scale);
            // 只是标题栏背景透明
            textView.setBackgroundColor(Color.argb((int) alpha, 144, 151, 166));
        } else {
            textView.setBackgroundColor(Color.argb((int) 255, 144, 151, 166));
        }
    }

    @Override
    public void connecting() {
        Lug.d("devset", "connecting");
        // The connecting state is shown only when a device is bound, so an unbound screen keeps
        // its add-device header.
        if (mBlueToothUtil.hasDevice()) {
            device_icon.setImageResource(R.drawable.device_conecting);
            devieName.setText(getString(R.string.device_connecting));
        }
    }

    @Override
    public void connected() {
        Lug.d("devset", "connected");
        // Needs both a bound device and a default device, since the header shows defaultDevice's
        // name.
        if (mBlueToothUtil.hasDevice() && defaultDevice != null) {
            device_icon.setImageResource(R.drawable.shoubiao_contected);
            devieName.setText(defaultDevice.getName());
        }
    }

    @Override
    public void disConnected() {
        // Shows the disconnected header unconditionally and passes the event to mHandler, which
        // decides whether a firmware update retry is due.
        device_icon.setImageResource(R.drawable.shoubiao);
        devieName.setText(getString(R.string.Device_Disconnected));
        mHandler.sendEmptyMessage(DEVICE_DISCONNECTED);
    }

    @Override
    public void blueToothClose() {
        // Bluetooth being switched off replaces this screen with NoDeviceActivity.
        startActivity(new Intent(mContext, NoDeviceActivity.class));
        finish();
    }

    /**
     * Receives firmware update callbacks from BlueToothUtil and drives the update dialog. It reads
     * and writes the activity's isUpdate, bindConnectCount and dialogs directly, so every instance
     * acts on the same state.
     */
    private class MyConnectedListenner extends SimpleConnectionListenner {
        @Override
        public void onUpdateFirmwareStart() {
            Lug.d("devset", "onUpdateFirmwareStart");
            updateDialog = new UpdateDialog(mContext);
            updateDialog.setNo(getResources().getString(R.string.no_update));
            updateDialog.setYes(getResources().getString(R.string.go_update));
            // The dialog always announces version "24" and starts at 0 percent.
            updateDialog.setVersion("24");
            updateDialog.setProgress(0);
            updateDialog.show();
        }

        @Override
        public void onUpdateFirmwareProgress(int progress) {
            // Creates the dialog here too if the start callback did not create it, so progress
            // always has a dialog to show in.
            if (updateDialog == null) {
                updateDialog = new UpdateDialog(mContext);
                Lug.d("devset", "onUpdateFirmwareProgress new updateDialog");
            }
            updateDialog.setVersion("24");
            updateDialog.setProgress(progress);
            updateDialog.show();
            // At 100 percent isUpdate is cleared, so a later disconnect is not treated as a failed
            // attempt, and version 24 is stored so a later visit hides the update row.
            if (progress >= 100) {
                isUpdate = false;
                updateDialog.setNo(getResources().getString(R.string.confirm));
                Keeper.setDeviceRomVersion(mContext, String.valueOf(24));
            }
        }

        @Override
        public void onUpdateFirmwareFinish() {
            // The new version goes to both Keeper and the device record, so initData parses 24
            // next time and the update and WeChat rows follow.
            Keeper.setDeviceRomVersion(DeviceSettingActivity.this.getApplicationContext(), "24");
            defaultDevice.setRomVersion(24);
            dbUtil.asyncUpdate(defaultDevice);
            // After 3000 ms the device is reconnected, the dialog is closed, this screen finishes
            // and MainActivity is opened.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mBlueToothUtil.connectDefault();
                    if (updateDialog!=null) {
                        updateDialog.dismiss();
                    }
                    finish();
                    startActivity(new Intent(mContext, MainActivity.class));
                }
            }, 3000);
        }

        @Override
        public void onServiceDiscoverd() {
            super.onServiceDiscoverd();
        }

        @Override
        public void onUpdateFirmwareFail() {
            // The progress dialog is closed before either retrying or showing the failure dialog.
            if (updateDialog!=null) {
                updateDialog.dismiss();
            }
            // Retries with the same limit as the disconnect handler, and this path also
            // increments bindConnectCount.
            if (deviceProduct.updateFirewareWay == 3 && ++bindConnectCount <= RETRYBINDCONNECTCOUNT) {
                // With update way 3, the counter goes 1, 2 and 3 across three retries; the fourth
                // failure makes it 4 and falls through to the failure dialog.
                startUpdate();
            } else {
                // When retries are used up, or the product does not use update way 3, the shared
                // failure dialog shows with cancel and confirm buttons.
                if (deviceDialogUpdate==null) {
                    deviceDialogUpdate = new SingDeviceSettingDialog(mContext);
                    deviceDialogUpdate.setShowOrHideButton(0);
                    deviceDialogUpdate.setContent(getString(R.string.device_update_false));
                    deviceDialogUpdate.setNo(getResources().getString(R.string.cancel));
                    deviceDialogUpdate.setYes(getResources().getString(R.string.confirm));
                    deviceDialogUpdate.show();
                }else {
                    deviceDialogUpdate.setShowOrHideButton(0);
                    deviceDialogUpdate.setContent(getString(R.string.device_update_false));
                    deviceDialogUpdate.setNo(getResources().getString(R.string.cancel));
                    deviceDialogUpdate.setYes(getResources().getString(R.string.confirm));
                    deviceDialogUpdate.show();
                }
            }
        };
    }

    private static final int DEVICE_CONNECTED = 33;
    /**
     * 34 is the code that disConnected posts to mHandler.
     */
    private static final int DEVICE_DISCONNECTED = 34;
    /**
     * The activity is created on the main thread, so this handler runs its cases there and may
     * touch views and dialogs.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Acts only while isUpdate is true and the product uses update way 3; a disconnect
                // at any other time changes nothing here. bindConnectCount grows in this branch
                // and on a firmware failure.
                case DEVICE_DISCONNECTED:
                    if (isUpdate) {
                        if (deviceProduct.updateFirewareWay == 3) {
                            bindConnectCount++;
                            Log.i("bindConnectCount", bindConnectCount + "");
                            try {
                                // Pauses 2000 ms on the handler's thread before the retry
                                // decision.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Retries while the shared count is at most 3; the fourth counted
                            // disconnect or failure shows the failure dialog instead.
                            if (bindConnectCount <= RETRYBINDCONNECTCOUNT) {
                                startUpdate();
                            } else {// 连接次数大于RETRYBINDCONNECTCOUNT次，提示升级失败
                                if (updateDialog!=null) {
                                    updateDialog.dismiss();
                                }
                                if (deviceDialogUpdate==null) {
                                    deviceDialogUpdate = new SingDeviceSettingDialog(mContext);
                                    deviceDialogUpdate.setShowOrHideButton(0);
                                    deviceDialogUpdate.setContent(getString(R.string.device_update_false));
                                    deviceDialogUpdate.setYes(getResources().getString(R.string.confirm));
                                    deviceDialogUpdate.show();
                                }else {
                                    deviceDialogUpdate.setShowOrHideButton(0);
                                    deviceDialogUpdate.setContent(getString(R.string.device_update_false));
                                    deviceDialogUpdate.setYes(getResources().getString(R.string.confirm));
                                    deviceDialogUpdate.show();
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    int version = msg.arg1;
                    break;
                // A message with what = 1000 starts the update directly, without the confirmation
                // dialog.
                case 1000:// 去更新
                    startUpdate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void startUpdate() {
        // Set before the transfer starts so that disconnects during the update count as retry
        // attempts. If copying the image or starting the update throws, isUpdate is cleared and
        // the failure path runs.
        isUpdate = true;
        try {
            // The image file name is fixed, and the path that saveToSDCard returns is passed to
            // updateFirmWare.
            String updateFilePath = Utils.saveToSDCard(mContext, "W002H_V0.24_V20161025.img");
            BlueToothUtil.getInstance(getApplication()).updateFirmWare(updateFilePath);
        } catch (Throwable e) {
            e.printStackTrace();
            isUpdate = false;
            // A new listener instance runs the same failure logic on the shared fields. With
            // update way 3 this may call startUpdate again, and the counter limits it to three
            // retries before the dialog shows.
            new MyConnectedListenner().onUpdateFirmwareFail();
        }
    }
}
