/*
 * Shows the settings screen for one paired band: finding it, unbinding it, making it the default
 * device, and checking for and flashing new firmware. A firmware update runs as a chain.
 * checkUpdate asks the web API for the latest build, and showUpdataDialog compares it with the
 * version stored for the band. On confirmation, downloadFirmWare writes the file with OkHttp and
 * posts 1000 to mHandler, which asks the band for its battery level. onQueryPower then calls
 * startUpdate, which checks the file's MD5 and hands it to BlueToothUtil. MyConnectedListenner
 * reports progress, failure and completion back into the shared dialogUpdate, bindConnectCount and
 * isUpdate fields, while CompleteReceiver turns GATT connect and disconnect broadcasts into
 * mHandler messages.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.bleservice.util.StorageUtil;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.UpdateFirmwareResponse;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.Constant;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.DeviceUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SimpleConnectionListenner;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.MineRelativeLayout;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.LoadingDialog;
import com.zenbeza.microcomm.healthy.view.dialog.MineMessageDialog;
import com.zenbeza.microcomm.healthy.view.dialog.SingDeviceSettingDialog;
import com.zenbeza.sdk.ZenbezaSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 多设备模式下设备设置主页面  中的设备选择下面的设备设置页面
 */
public class SingleDeviceSettingActivity extends BaseActivity implements OnClickListener {
    private String TAG = SingleDeviceSettingActivity.class.getSimpleName();

    private TitleView titleView;
    private MineRelativeLayout rela_search;
    private MineRelativeLayout rela_updata;
    private MineRelativeLayout rela_unbind;
    private MineRelativeLayout rela_switch;

    /**
     * Device passed in through the "device" intent extra; it can differ from defaultDevice, which
     * is the device BlueToothUtil reports as default, and onResume hides the search and update
     * rows in that case.
     */
    private DeviceBean device;
    private SingDeviceSettingDialog dialogUnbind;
    private SingDeviceSettingDialog dialogUpdate;

    private String mDeviceType; //设备型号
    private BlueToothUtil mBlueToothUtil;
    private DeviceBean defaultDevice;
    /**
     * Parsed from Keeper's stored ROM version in initData and stays 0 if no default device exists
     * or parsing fails; it is sent as "version" to the server and compared with the server's
     * FW_NO.
     */
    private int currentVersion; //当前设备的固件版本
    private UpdateFirmwareResponse updateFirmwareResponse;
    public BaseDeviceProduct deviceProduct;//设备产品
    private DbUtil dbUtil;
    private String mSerialNumber; //设备序列号

    /**
     * Set from the server's FW_NO only when an update is offered; the progress dialog displays it,
     * and it is written to Keeper once progress reaches 100.
     */
    private int newVersion; //最新固件版本


    /**
     * Null until initView sets it to false and true from onDestroy on; the download callback,
     * startUpdate and the failure callback check it so that no update work starts after the screen
     * is destroyed.
     */
    private Boolean isDestoryed;
    private int pro = 0;//进度
    private LoadingDialog dialog1;
    /**
     * DownloadManager id that CompleteReceiver compares with the broadcast's EXTRA_DOWNLOAD_ID; at
     * -1 getDownloadFilePath reports STATUS_FAILED without querying.
     */
    private long downloadId = -1;
    /**
     * Location of the downloaded firmware, as a plain path from the OkHttp download or a local URI
     * from getDownloadFilePath; startUpdate does nothing while it is null, and the file is deleted
     * after a finished flash.
     */
    private String mFilePath;
    /**
     * Used only to delay the return to MainActivity by three seconds after a successful flash.
     */
    private Handler handler = new Handler();

    private int bindConnectCount = 0;//唤醒连接重试的次数
    private final int RETRYBINDCONNECTCOUNT = 3;//唤醒连接重试的最大次数
    /**
     * Set by startUpdate and cleared when progress reaches 100 or in onDestroy; a GATT disconnect
     * triggers a retry only while it is true.
     */
    private boolean isUpdate = false;//判断是否正在升级
    private CompleteReceiver completeReceiver = new CompleteReceiver();
    /**
     * Last server answer passed to showUpdataDialog; startUpdate takes the expected MD5 from it
     * and onUpdateFirmwareFinish takes the version to store.
     */
    private UpdateFirmwareResponse mFirmwareInfomation;
    /**
     * Local message codes that CompleteReceiver posts to mHandler when the BLE service broadcasts
     * a GATT connect or disconnect.
     */
    private static final int DEVICE_CONNECTED = 33;
    private static final int DEVICE_DISCONNECTED = 34;

    /**
     * 设备连接状态的监听
     */
    private class MyConnectedListenner extends SimpleConnectionListenner {

        /**
         * Resets the progress dialog to 0% with the target version, reusing dialogUpdate if one
         * exists, and does nothing while the activity is finishing.
         */
        @Override
        public void onUpdateFirmwareStart() {
            if (!isFinishing()) {
                if (dialogUpdate == null) {
                    Lug.d(TAG, "显示升级进度");
                    dialogUpdate = new SingDeviceSettingDialog(mContext);
                    dialogUpdate.setNo(getResources().getString(R.string.no_update));
                    dialogUpdate.setYes(getResources().getString(R.string.go_update));
                    dialogUpdate.setVersion(newVersion + "");
                    dialogUpdate.setProgress(0);
                    dialogUpdate.show();
                } else {
                    dialogUpdate.setNo(getResources().getString(R.string.no_update));
                    dialogUpdate.setYes(getResources().getString(R.string.go_update));
                    dialogUpdate.setVersion(newVersion + "");
                    dialogUpdate.setProgress(0);
                    dialogUpdate.show();
                }
            }
        }

        /**
         * Updates only an existing dialog; a progress report that arrives before any dialog exists
         * is logged and otherwise ignored.
         */
        @Override
        public void onUpdateFirmwareProgress(int progress) {
            Lug.d(TAG, "onUpdateFirmwareProgress=" + progress);
            if (dialogUpdate != null) {
                dialogUpdate.setVersion(newVersion + "");
                dialogUpdate.setProgress(progress);
                dialogUpdate.show();
                // Reaching 100 ends the update state, so a later disconnect no longer restarts the
                // flash, and records the new version before the finish callback does.
                if (progress >= 100) {
                    isUpdate = false;
                    dialogUpdate.setNo(getResources().getString(R.string.confirm));
                    Keeper.setDeviceRomVersion(mContext, String.valueOf(newVersion));
                }
            }
        }

        @Override
        public void onUpdateFirmwareFinish() {
            /**
             * 固件升级完成
             */
            Log.i(TAG, "onUpdateFirmwareFinish");
            // The downloaded image is no longer needed; any failure while deleting it is swallowed
            // so that the version bookkeeping below still runs.
            try {
                File file=new File(mFilePath);
                file.delete();
            }catch (Exception e){}
            // Stores the flashed version both in Keeper and in the database row, so the next
            // initData parses it as currentVersion.
            Keeper.setDeviceRomVersion(getApplicationContext(),
                    "" + mFirmwareInfomation.getFW_NO());
            defaultDevice.setRomVersion(mFirmwareInfomation.getFW_NO());
            DbUtil.getInstance(getApplication()).asyncUpdate(defaultDevice);
            // The three-second delay leaves the final progress state on screen before the dialog
            // closes and control returns to MainActivity.
            handler.postDelayed(new Runnable() {
                public void run() {
                    //延期三秒转向主页面
                    if(dialogUpdate!=null){
                        dialogUpdate.dismiss();
                    }

                    startActivity(new Intent(mContext,
                            MainActivity.class));
                    finish();
                }
            }, 3000);
        }


        @Override
        public void onServiceDiscoverd() {
            super.onServiceDiscoverd();
        }

        /**
         * Reached after mBlueToothUtil.unBindDevice(), which the unbind dialog calls for the
         * default device; it closes this screen and opens MainActivity.
         */
        @Override
        public void onUnbindSuccess() {
            super.onUnbindSuccess();
            Log.i(TAG, "onUnbindSuccess");
            startActivity(new Intent(mContext,
                    MainActivity.class));
            finish();
        }

        @Override
        public void onUpdateFirmwareFail() {
            Log.i(TAG, "onUpdateFirmwareFail");
            /**
             * 升级方式为3时，在重试次数内重新升级
             * 否则显示升级失败对话框
             */
            if (isDestoryed) {
                return;
            }
            // bindConnectCount grows on a disconnect in mHandler and on each failure here, so with
            // RETRYBINDCONNECTCOUNT 3 at most three restarts are made.
            if (deviceProduct.updateFirewareWay == 3 && ++bindConnectCount <= RETRYBINDCONNECTCOUNT) { //做了次数的限制
                startUpdate();
            } else {
                Lug.i("xwj", "升级失败");
                if (dialogUpdate == null) {
                    dialogUpdate = new SingDeviceSettingDialog(mContext);
                    dialogUpdate.setShowOrHideButton(0);
                    dialogUpdate.setContent(getString(R.string.device_update_false));
                    dialogUpdate.setNo(getResources().getString(R.string.confirm));
                    dialogUpdate.show();
                } else {
                    dialogUpdate.setShowOrHideButton(0);
                    dialogUpdate.setContent(getString(R.string.device_update_false));
                    dialogUpdate.setNo(getResources().getString(R.string.confirm));
                    dialogUpdate.show();
                }
            }
        }

        /**
         * Battery gate for flashing, reached through mHandler's 1000 message: at 30 or above the
         * update starts; for example, power 25 only shows a toast with "30%" and "25%" filled into
         * the tip text.
         */
        @Override
        public void onQueryPower(int power) {
            super.onQueryPower(power);
            Log.i(TAG, "onQueryPower " + power);
            if (power >= 30) {
                startUpdate();
            } else {
                ToastUtil.showTextToast(String.format(getResources().getString(R.string.update_low_power_tip), "30%", power + "%"));
            }
        }
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * activity; OkHttp callbacks and the broadcast receiver post here so the Bluetooth calls and
     * dialogs run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Download progress arrives as what 0X001, which equals 1.
                case 1://开始读写文件
                    int progress = msg.arg1;
                    break;
                // Posted after the firmware file is fully written; it asks the band for its power,
                // and onQueryPower continues the chain. Without a break, control falls into the
                // DEVICE_CONNECTED case, which leaves the switch.
                case 1000:
                    Lug.d(TAG, "startUpdate");
                    BlueToothUtil.getInstance(getApplication()).queryPower();
                case DEVICE_CONNECTED:
                    break;
                case DEVICE_DISCONNECTED:
                    // Retries apply only to devices whose update mode is 3 and only while a flash
                    // is in progress.
                    if (isUpdate && deviceProduct.updateFirewareWay == 3) {
                        bindConnectCount++;
                        Log.i("bindConnectCount", bindConnectCount + "");
                        try {
                            // This pauses the handler's thread for two seconds before the update
                            // is restarted.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The first three disconnects during a flash each restart it; on the
                        // fourth, bindConnectCount becomes 4 and the failure dialog is shown
                        // instead.
                        if (bindConnectCount <= RETRYBINDCONNECTCOUNT) {
                            startUpdate();
                        } else {
                            if (dialogUpdate == null) {
                                dialogUpdate = new SingDeviceSettingDialog(mContext);
                                dialogUpdate.setShowOrHideButton(0);
                                dialogUpdate.setContent(getString(R.string.device_update_false));
                                dialogUpdate.setNo(getResources().getString(R.string.cancel));
                                dialogUpdate.setYes(getResources().getString(R.string.confirm));
                                dialogUpdate.show();
                            } else {
                                dialogUpdate.setShowOrHideButton(0);
                                dialogUpdate.setContent(getString(R.string.device_update_false));
                                dialogUpdate.setNo(getResources().getString(R.string.cancel));
                                dialogUpdate.setYes(getResources().getString(R.string.confirm));
                                dialogUpdate.show();
                            }
                        }
                    }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the serial number read from the band, trims it, stores it in mSerialNumber and on
     * defaultDevice, and saves it through dbUtil so later update checks can send it as "code".
     */
    BleCallBack readSerialNumberCallBack = new BleCallBack() {

        @Override
        public void onStart(Object obj) {
        }

        @Override
        public void onFinish(Object obj) {
            Lug.e("zheng", obj == null ? null : obj.toString().trim());
            if (obj != null) {
                mSerialNumber = ((String) obj).trim();
                defaultDevice.setSerialNumber(mSerialNumber.trim());
                dbUtil.asyncUpdate(device);
            }
        }

        @Override
        public void onFailed(Object obj) {
            Lug.e("zheng", "读取序列号失败");
        }
    };

    /**
     * initData must run before initView because initView reads currentVersion and deviceProduct.
     * When the caller already passed an UpdateFirmwareResponse, its dialog is shown straight away
     * without a network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_device_setting);
        device = (DeviceBean) getIntent().getSerializableExtra("device");
        updateFirmwareResponse = (UpdateFirmwareResponse) getIntent().getSerializableExtra("UpdateFirmwareResponse");
        initData();
        initView();
        Constant.getReadStoragePermission(mContext, this);
        Constant.getWriteStoragePermission(mContext, this);
        if (updateFirmwareResponse != null) {
            showUpdataDialog(updateFirmwareResponse);
        }
    }

    /**
     * Loads the default device, its stored ROM version and the product profile for the stored
     * device type, installs the BLE listener, and registers the receiver that onDestroy
     * unregisters.
     */
    private void initData() {
        mBlueToothUtil = BlueToothUtil.getInstance(getApplication());
        dbUtil = DbUtil.getInstance(this);
        defaultDevice = mBlueToothUtil.getDefaultDevice();
        if (defaultDevice != null) {
            mSerialNumber = defaultDevice.getSerialNumber();
            try {
                // A missing or non-numeric stored version becomes 0, so any positive FW_NO from
                // the server counts as newer.
                currentVersion = Integer.parseInt(Keeper.getDeviceRomVersion(mContext));
            } catch (Exception e) {
                currentVersion = 0;
            }
        }
        mDeviceType = Keeper.getDeviceType(SingleDeviceSettingActivity.this);
        Log.i(TAG, "mDeviceType = " + mDeviceType);
        deviceProduct = DeviceProductFactory.createDeviceProduct(mDeviceType);
        Log.i(TAG, "deviceProduct = " + deviceProduct.toString());
        // Replaces BlueToothUtil's listener, so the firmware and unbind callbacks go to this
        // screen while it is alive.
        mBlueToothUtil.setListenner(new MyConnectedListenner());
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        filter.addAction(VLBleService.ACTION_GATT_CONNECTED);
        filter.addAction(VLBleService.ACTION_GATT_DISCONNECTED);
        // DOWNLOAD_COMPLETE comes from the download provider, another app: the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(completeReceiver, filter);
        }
        // The band is asked for its serial only when a non-empty serial is already stored for the
        // default device.
        if (mSerialNumber == null || mSerialNumber.isEmpty()) {
        } else {
            ZenbezaSDK.getInstance().readDeviceSerialNumber(readSerialNumberCallBack);
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.sing_device_set_title);
        rela_search = (MineRelativeLayout) findViewById(R.id.sing_device_set_rela_search);
        rela_updata = (MineRelativeLayout) findViewById(R.id.sing_device_set_rela_update);
        rela_unbind = (MineRelativeLayout) findViewById(R.id.sing_device_set_rela_unbind);
        rela_switch = (MineRelativeLayout) findViewById(R.id.sing_device_set_rela_switch);
        titleView.setTitle(getResources().getString(R.string.setting));
        rela_search.setLeftTxt(getResources().getString(R.string.search_device));
        rela_updata.setLeftTxt(getResources().getString(R.string.firmware_update));
        rela_unbind.setLeftTxt(getResources().getString(R.string.unbind));
        rela_switch.setLeftTxt(getResources().getString(R.string.device_switch));
        //提示当前的固件版本号
        rela_updata.setRightTxt("" + currentVersion);

        // The profile decides the rows: canShowFindDeviceView 0 shows "search device", and
        // updateFirewareWay -1 means no OTA, which hides the firmware row.
        if (deviceProduct.canShowFindDeviceView == 0) {
            rela_search.setVisibility(View.VISIBLE);
        } else {
            rela_search.setVisibility(View.GONE);
        }
        //判断手环是否支持OTA升级
        if (deviceProduct.updateFirewareWay == -1) {
            rela_updata.setVisibility(View.GONE);
        } else {
            rela_updata.setVisibility(View.VISIBLE);
        }
        titleView.setBackListener(this);
        rela_search.setOnClickListener(this);
        rela_unbind.setOnClickListener(this);
        rela_switch.setOnClickListener(this);
        rela_updata.setOnClickListener(this);
        isDestoryed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares MAC addresses; when this screen is for a non-default device, finding and
        // flashing are hidden because both act on the connected default band.
        if (defaultDevice != null && !defaultDevice.getAddress().equals(device.getAddress())) {
            //如果不是默认的那台设备  则不显示寻找手环   和升级  两个按钮
            rela_search.setVisibility(View.GONE);
            rela_updata.setVisibility(View.GONE);
        }
    }

    /**
     * Back, search, unbind, switch and update rows all route here by view id; the firmware row
     * starts the server check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.sing_device_set_rela_search:
                startActivity(new Intent(mContext, SearchDeviceActivity.class));
                break;
            case R.id.sing_device_set_rela_unbind:
                // The unbind dialog is built once and reused on later taps.
                if (dialogUnbind == null) {
                    dialogUnbind = new SingDeviceSettingDialog(mContext);
                    dialogUnbind.setTitle_text(getResources().getString(R.string.unbind));
                    dialogUnbind.setContent(getResources().getString(R.string.affirm_unbind));
                    dialogUnbind.setYes(getResources().getString(R.string.confirm));
                    dialogUnbind.setNo(getResources().getString(R.string.cancel));
                    dialogUnbind.setOkListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Lug.d(TAG, "Address=" + device.getAddress() +
                                    "DefaultDevice=" + mBlueToothUtil.getDefaultDevice().getAddress() +
                                    "isConnected = " + mBlueToothUtil.isConnected() + "isConnecting =" + mBlueToothUtil.isConnecting());
                            // Unbinding the default band goes through BlueToothUtil and finishes
                            // in onUnbindSuccess; it is refused with a toast while a connection
                            // attempt is running. Any other device is deleted locally, and the
                            // screen returns to MainActivity at once.
                            if (mBlueToothUtil.getDefaultDevice().getAddress().equals(device.getAddress())) {
                                /**
                                 * 如果解绑的是默认的设备  正在连接时提示等待
                                 */
                                //解默认绑
                                Lug.d("xwj", "解绑默认设备");
                                if (mBlueToothUtil.isConnecting()) {
                                    ToastUtil.showTextToast(R.string.connecting_wait);
                                } else {
                                    mBlueToothUtil.unBindDevice();
                                }
                            } else {
                                //解绑其他设备
                                Lug.d("xwj", "解绑其他设备");
                                mBlueToothUtil.deleteDevice(device);
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }
                            // Runs after either branch, including after finish() in the
                            // non-default branch.
                            dialogUnbind.dismiss();
                        }
                    });
                    dialogUnbind.setCancelListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogUnbind.dismiss();
                        }
                    });
                }
                dialogUnbind.show();
                break;
            case R.id.sing_device_set_rela_switch:
                showSwitchDeviceDialog();
                break;
            case R.id.sing_device_set_rela_update:
                checkUpdate();
                break;
        }
    }

    /**
     * 显示切换设备的对话框
     */
    private void showSwitchDeviceDialog() {
        // Asks before making this device the default; nothing happens when its address already
        // equals the bound MAC in Keeper.
        final MineMessageDialog dialog = new MineMessageDialog(mContext);
        dialog.setYes(getResources().getString(R.string.confirm));
        dialog.setOkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!device.getAddress().equals(Keeper.getBindDeviceMacAddress(mContext))) {
                    Lug.d(TAG, "切换设备");
                    // The order matters: the device is saved as default in preferences first, then
                    // the old link is dropped and this device is connected, and finally its list
                    // position and last-use time are updated and saved before MainActivity opens.
                    DeviceUtil.saveDeviceToSp(mContext, device);
                    mBlueToothUtil.disConnect();
                    mBlueToothUtil.connect(device);
                    mBlueToothUtil.swapPosition(device);
                    device.setLastTime(System.currentTimeMillis());
                    dbUtil.asyncUpdate(device);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.setTitle_text(String.format(getResources().getString(R.string.change_device), device.getName()));
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
        isDestoryed = true;
        isUpdate = false;
        if (dialogUpdate != null) {
            dialogUpdate.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 13:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {

                    }
                }
                break;

            case 14:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {

                    }
                }
                break;

        }
    }

    /**
     * 没有更新显示对话框
     */
    private void isNewVersionShow() {
        Log.i(TAG, "isNewVersionShow");
        //已经为最新固件
        if(isFinishing()){
            return;
        }
        dialogUpdate = new SingDeviceSettingDialog(mContext);
        dialogUpdate.setContent(getString(R.string.device_already_newest));
        dialogUpdate.setYes(getResources().getString(R.string.confirm));
        dialogUpdate.show();
    }

    /**
     * 获取请求固件参数的   UpdateFirmwareResponse
     *
     * @return
     */
    private Map<String, String> getParams_2() {
        String deviceType = Keeper.getDeviceType(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", currentVersion + "");
        map.put("fwType", mDeviceType);
        //这几种型号不传code
        if (!deviceType.equals("W027G") && !deviceType.equals("W079K") && !deviceType.equals("W179K") && !deviceType.equals("W080A")) {
            if (mSerialNumber != null) {
                mSerialNumber = mSerialNumber.trim();
            }
            // For W002H the serial field is overwritten with a fixed code before it is sent, so
            // every check from this type sends the same code.
            if (deviceType.equals("W002H")) {
                //W002H使用固定的序列号
                mSerialNumber = "W002HSJA55257B0Y";
            }
            // A null serial leaves "code" out entirely; an empty one, as set by the 400 retry, is
            // still sent.
            if (mSerialNumber != null) {
                map.put("code", mSerialNumber);
            }
        }

        return map;
    }

    /**
     * 检查更新
     * 判断手环的版本号
     */
    private void checkUpdate() {
        String url = "";
        url = MovnowApplication.getInstance().getWebApiBaseUrl() + "/hw_comm/hw_update?" + HttpContent.getHttpGetRequestParams(getParams_2());
        Lug.i(TAG, "url=" + url);

        Lug.i(TAG, "mSerialNumber=" + mSerialNumber);
        GsonRequest<UpdateFirmwareResponse> request = new GsonRequest<UpdateFirmwareResponse>(url,
                UpdateFirmwareResponse.class, null, new Response.Listener<UpdateFirmwareResponse>() {

            @Override
            public void onResponse(UpdateFirmwareResponse response) {
                showUpdataDialog(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                if (response.networkResponse != null) {
                    // After a 400, the serial is cleared and the request is rebuilt, so the retry
                    // sends an empty code except for W002H, which gets its fixed code again, and
                    // the four types that send none. Other errors are dropped.
                    if (response.networkResponse.statusCode == 400) { //httpcode为400时清空序列号重新请求
                        mSerialNumber = "";
                        checkUpdate();
                    }
                }

            }
        });
        request.setShouldCache(false);
        request.setTag(TAG);
        // Ten-second timeout, one retry and a backoff multiplier of 1, so the retry also waits ten
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1F));
        SingleRequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 下载固件
     */
    private long downloadFirmWare(String fileUrl, final String file, final String filePath) {
        Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                mHandler.sendEmptyMessage(1001);
                Log.d(TAG, "onFailure");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // A response that arrives after onDestroy is dropped before anything is written.
                if (isDestoryed) {
                    call.cancel();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    Log.i(TAG, "total = " + total);
                    // 储存下载文件的目录
                    File fileDownload = mContext.getFilesDir();

                    // filePath keeps the leading slash from the URL, and File(parent, child) joins
                    // it under getFilesDir(); for example, ".../fw/band.bin" is written to the
                    // app's files directory as band.bin.
                    File file = new File(fileDownload.getAbsolutePath(),
                            filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                        Lug.i(TAG, "创建文件夹");
                    }

                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of the content length written so far; for example, 1024 of 4096
                        // bytes gives (int)(0.25 * 100) = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        Lug.d(TAG, "读写文件progress==" + progress);
                        Message message = mHandler.obtainMessage();
                        message.what = 0X001;
                        message.arg1 = progress;
                        mHandler.sendMessage(message);
                    }
                    fos.flush();
                    // 下载完成
                    mFilePath = file.getPath();
                    mHandler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1001);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Returns the DownloadManager status for the id and, as a side effect, stores the download's
     * local URI in mFilePath; an unknown id or an empty cursor yields STATUS_FAILED.
     */
    private int getDownloadFilePath(long downloadId) {
        if (downloadId == -1) {
            return DownloadManager.STATUS_FAILED;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);
        int status = DownloadManager.STATUS_FAILED;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                mFilePath = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                status = cursor.getInt(columnIndex);
            }
            cursor.close();
        }
        return status;
    }

    /**
     * 开始更新固件
     */
    private void startUpdate() {
        if (mFilePath == null) {
            return;
        } else if (isDestoryed){
            return;
        } else {
            if (dialogUpdate == null) {
                Lug.d(TAG, "显示升级进度");
                dialogUpdate = new SingDeviceSettingDialog(mContext);
                dialogUpdate.setNo(getResources().getString(R.string.no_update));
                dialogUpdate.setYes(getResources().getString(R.string.go_update));
                dialogUpdate.setVersion(newVersion + "");
                dialogUpdate.setProgress(0);
                dialogUpdate.show();
            } else {
                dialogUpdate.setNo(getResources().getString(R.string.no_update));
                dialogUpdate.setYes(getResources().getString(R.string.go_update));
                dialogUpdate.setVersion(newVersion + "");
                dialogUpdate.setProgress(0);
                dialogUpdate.show();
            }
            isUpdate = true;
            // Uri.parse(...).getPath() accepts both a plain file path and the file URI stored by
            // getDownloadFilePath.
            String path = Uri.parse(mFilePath).getPath();
            String fileMD5 = StorageUtil.getFileMD5(path);
            Log.i("server file md5", mFirmwareInfomation.getMD5());
            // The image is sent to the band only if its MD5 matches the server's value
            // case-insensitively; on a mismatch, the dialog stays at 0% and no flash starts.
            if (mFirmwareInfomation.getMD5().equalsIgnoreCase(fileMD5)) {
                BlueToothUtil.getInstance(getApplication()).updateFirmWare(path);
            }
        }
    }

    /**
     * 显示固件更新的对话框
     *
     * @param response
     */
    private void showUpdataDialog(final UpdateFirmwareResponse response) {
        Log.i(TAG, "response = " + response.toString());
        mFirmwareInfomation = response;
        final int error_no = response.getError_no();
        if (error_no == 0) {
            Lug.d(TAG, "error_no == 0 currentVersion = " + currentVersion); //currentVersion 当前设备的固件版本    getFW_NO()服务器的固件版本
            // For example, a current version of 12 against a server version of 15 offers the
            // update with newVersion 15, while 15 against 15 shows the "already newest" dialog.
            if (currentVersion >= response.getFW_NO()) {
                Lug.d(TAG, "最新版本");
                isNewVersionShow();
            } else {
                Lug.d(TAG, "不是最新版本");
                if (!isFinishing()) {
                    newVersion = response.getFW_NO();
                    dialogUpdate = new SingDeviceSettingDialog(mContext);
                    if (dialogUpdate.isShowing()) {
                        dialogUpdate.dismiss();
                    }
                    dialogUpdate.setNo(getResources().getString(R.string.no_update));
                    dialogUpdate.setYes(getResources().getString(R.string.go_update));
                    dialogUpdate.setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUpdate.dismiss();
                            // 请求文件的下载路径
                            String fileURL = response.getURL();
                            String file = response.getFW_NAME();
                            // The download name is everything from the last '/' of the firmware
                            // URL, slash included.
                            String filePath = fileURL.substring(fileURL.lastIndexOf("/"));
                            Lug.d(TAG, "fileURL=" + fileURL);
                            Lug.d(TAG, "filePath=" + filePath);
                            downloadFirmWare(fileURL, file, filePath);
                        }
                    });
                    dialogUpdate.show();
                }
            }
        } else if (error_no == 1005) {
            Lug.d(TAG, "没有固件下载");
            isNewVersionShow();
        }
    }

    /**
     * 固件更新类
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // An intent without the extra yields -1, which equals the initial downloadId, but
            // getDownloadFilePath returns STATUS_FAILED for -1, so no update starts.
            if (reference == downloadId) {
                if (getDownloadFilePath(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    Lug.d(TAG, "下载完成开始更新固件");
                    startUpdate();
                }
            }

            if (action.equals(VLBleService.ACTION_GATT_DISCONNECTED)) {
                mHandler.sendEmptyMessage(DEVICE_DISCONNECTED);
            } else if (action.equals(VLBleService.ACTION_GATT_CONNECTED)) {
                mHandler.sendEmptyMessage(DEVICE_CONNECTED);
            }
        }
    }

    /**
     * Instance initializers run during construction, so this client exists before downloadFirmWare
     * can be called, even though it is declared last.
     */
    OkHttpClient mOkHttpClient = new OkHttpClient();

}
