/*
 * Acts as the single entry point an app uses to drive a Bluetooth LE wearable, on top of
 * VLBleServiceManager and a family of task objects. init must come first. It stores the
 * Application as the context, creates the shared Handler and the ParseDevicePushData parser, and
 * registers one BroadcastReceiver. That receiver is the hub: it turns service and system
 * broadcasts into changes of the isConnected, isConnecting, isDoBingDevice and bindConnectCount
 * fields, runs the bind handshake once services are discovered, and retries or gives up after
 * disconnects. Events are relayed to per-kind observer lists. Every device operation builds a task
 * with mContext and a callback and starts it with work(), so results arrive asynchronously through
 * that callback.
 */
package com.zenbeza.sdk;

import android.annotation.TargetApi;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zenbeza.bracelet.bean.BleAlarmRemindParam;
import com.zenbeza.bracelet.bean.BleEventRemindParam;
import com.zenbeza.bracelet.bean.BleLongSittingRemindParam;
import com.zenbeza.bracelet.bean.BleUserInfoBean;
import com.zenbeza.bracelet.bean.BloodOxygenData;
import com.zenbeza.bracelet.bean.BloodPressuessData;
import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.bracelet.bean.TemperatureBean;
import com.zenbeza.bracelet.bletask.BleAppConfirmBindSuccess;
import com.zenbeza.bracelet.bletask.BleAppFindDevices;
import com.zenbeza.bracelet.bletask.BleAutoTestTask;
import com.zenbeza.bracelet.bletask.BleBloodOxygenTestTask;
import com.zenbeza.bracelet.bletask.BleBloodPressTestTask;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleCardiographSettingTask;
import com.zenbeza.bracelet.bletask.BleChangeLightColorTask;
import com.zenbeza.bracelet.bletask.BleKeptNonTask;
import com.zenbeza.bracelet.bletask.BleLockOrUnLockKeyTask;
import com.zenbeza.bracelet.bletask.BleProgressCallback;
import com.zenbeza.bracelet.bletask.BleQueryFirmareVersionTask;
import com.zenbeza.bracelet.bletask.BleQueryPowerValueTask;
import com.zenbeza.bracelet.bletask.BleReBootOrResetParamsDeviceRask;
import com.zenbeza.bracelet.bletask.BleReadSerialNumberTask;
import com.zenbeza.bracelet.bletask.BleRequestBindDevice;
import com.zenbeza.bracelet.bletask.BleRequestUnBindDevice;
import com.zenbeza.bracelet.bletask.BleScanDeviceTask;
import com.zenbeza.bracelet.bletask.BleSendLongMsgTask;
import com.zenbeza.bracelet.bletask.BleSendShortMsgRemindTask;
import com.zenbeza.bracelet.bletask.BleSettingRemindParamsTask;
import com.zenbeza.bracelet.bletask.BleSettingTimeIntervalTask;
import com.zenbeza.bracelet.bletask.BleSyncLanguageValueTask;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.bracelet.bletask.BleSyncParamsTask;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.bracelet.bletask.BleThermometerTestTask;
import com.zenbeza.bracelet.bletask.BleTurnOnOffAllDateHeartRateTestTask;
import com.zenbeza.bracelet.bletask.UpdateFirmwareUtil;
import com.zenbeza.charge.citylink.BleNFCEnableTask;
import com.zenbeza.charge.shenzhentong.BleReadAllCardInfoTask;
import com.zenbeza.charge.shenzhentong.BleTianyuTask;
import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.bleservice.util.PinYinUtil;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements every observer interface itself, so the instance can be passed wherever such an
 * observer is expected; each callback loops over the matching registered list and forwards the
 * event unchanged, in registration order.
 */
public class ZenbezaSDK implements DeviceStateObserver, HeartRateObserver, PowerObserver, SittingRemindObserver, StepObserver, FindPhoneObserver, TemperatureObserver ,BloodOxygenObserver,BloodPressuessObserver{

	public static final String TAG = "ZenbezaSDK";
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set true by either startScanDevice overload and cleared only by stopScanDevice or
	 * setScanning(false); while it stays true, both start methods return without starting a scan
	 * and the new listener gets no calls.
	 */
	private boolean isScanning;
	/**
	 * Raw connection flag: set true on ACTION_GATT_SERVICES_DISCOVERED and false on
	 * ACTION_GATT_DISCONNECTED; the public isConnected() also checks that the service exists
	 * before trusting it.
	 */
	private boolean isConnected;
	/**
	 * Set by connecting() and cleared by connected(), disConnected(), blueToothClose() and the
	 * receiver's give-up paths; the screen-on branch reads it to avoid starting a reconnect while
	 * one is already under way.
	 */
	private boolean isConnecting;

	/**
	 * Holds the scan started by startScanDevice or by the M+ path of connectOtherOneDevice;
	 * stopScanDevice stops it and sets it back to null, and connectOtherOneDevice treats non-null
	 * as "a scan is running".
	 */
	private BleScanDeviceTask scanDeviceTask;
	private Application application;
	private Context mContext;

	private String deviceTpye;
	/**
	 * Capability record for the stored device type. requestBindDevice always rebuilds it from
	 * Keeper, while the message and reminder methods create it only when it is still null, so they
	 * keep using the last built record until the next bind handshake.
	 */
	private BaseDeviceProduct deviceProduct;
	/**
	 * True from bindDevice until the next ACTION_GATT_SERVICES_DISCOVERED; it forces a parameter
	 * sync on connect and sends disconnects down the bind retry path instead of the plain
	 * reconnect path.
	 */
	private boolean isDoBingDevice;
	/**
	 * Counts disconnects in a row. bindDevice, reConnectDevice and a successful service discovery
	 * reset it to 0, and the receiver compares it with RETRYBINDCONNECTCOUNT to decide when to
	 * give up.
	 */
	private int bindConnectCount;
	private boolean isBindSuccess;
	/**
	 * Receives onClickToBind, onFail and onComplete during a bind; bindDeviceSucess sets it to
	 * null after onComplete, so failures after a success reach no listener.
	 */
	private BindDeviceListener bindDeviceListener;
	/**
	 * User profile handed to BleSyncParamsTask when a connection needs a parameter sync; set by
	 * the two-argument init or by syncParams, and otherwise it keeps its earlier value, which is
	 * null if neither ran.
	 */
	private BleUserInfoBean bleUserInfoBean;
	/**
	 * Receives every ACTION_DATA_AVAILABLE payload; it is rebuilt on each init with the new
	 * context and Handler.
	 */
	private ParseDevicePushData parseDevicePushData;
	
	/**
	 * Created by init with the no-argument Handler constructor, so it is tied to the Looper of the
	 * calling thread; that thread must have one, and posted work from the parser and tasks runs
	 * there.
	 */
	private Handler mHandler;
	
	/**
	 * The nine observer lists are plain ArrayLists and only the device-state list rejects
	 * duplicates. The dispatch methods iterate them directly, so registering or unregistering from
	 * inside a callback during dispatch can make the iteration throw
	 * ConcurrentModificationException.
	 */
	private List<DeviceStateObserver> deviceStateObservers = new ArrayList<DeviceStateObserver>();
	private List<HeartRateObserver> heartRateObservers = new ArrayList<HeartRateObserver>();
	private List<PowerObserver> powerObservers = new ArrayList<PowerObserver>();
	private List<SittingRemindObserver> sittingRemindObservers = new ArrayList<SittingRemindObserver>();
	private List<StepObserver> stepObservers = new ArrayList<StepObserver>();
	private List<FindPhoneObserver> findPhoneObservers = new ArrayList<FindPhoneObserver>();
	private List<TemperatureObserver> temperatureObservers = new ArrayList<TemperatureObserver>();
	private List<BloodOxygenObserver> bloodOxygenObservers = new ArrayList<BloodOxygenObserver>();
	private List<BloodPressuessObserver> bloodPressuessObservers = new ArrayList<BloodPressuessObserver>();
	/**
	 * Last listener given to getRssi; it is kept, so it receives every later ACTION_GATT_RSSI
	 * broadcast and not just the reply to that one call.
	 */
	private RssiListener rssiListener;
	/**
	 * Shared by the three scan callbacks in connectOtherOneDevice: cleared at startScan and set
	 * once the target address is seen, so scanFinish does not connect a second time.
	 */
	private boolean canFindTargetConnectDevices;
	
	/**
	 * With 3, during a bind the first and second disconnects (count 1 and 2) trigger a reconnect,
	 * and the third (count 3) stops auto-reconnect, disconnects and reports a bind failure.
	 */
	private final int RETRYBINDCONNECTCOUNT = 3;
	
	/**
	 * Created eagerly when the class loads; every context-dependent field stays null until init
	 * runs.
	 */
	private static  ZenbezaSDK zenbezaSDK = new ZenbezaSDK();
	
	public static  ZenbezaSDK getInstance(){
		return zenbezaSDK;
	}
	
	private ZenbezaSDK(){}

	/**
	 * @param application 广播等监听是在您传入的application中注册。
	 * @param bleUserInfoBean 当需要同步数据时，此参数将作为必选项
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void init(Application application, BleUserInfoBean bleUserInfoBean) {
		// Stored before delegating to init so that a parameter sync triggered by a later service
		// discovery already has the profile.
		this.bleUserInfoBean = bleUserInfoBean;
		init(application);
	}

	/**
	 * @param application 广播等监听是在您传入的application中注册。
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void init(Application application) {
	    Log.i("wfq", "ZenbezaSDK  init");
		// Any exception while reaching the Bluetooth service leaves both references null;
		// isBlueToothOpen then returns false, closeBlueTooth does nothing, and adapter state
		// broadcasts are handled as "Bluetooth closed".
		try {
		    mBluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
		} catch (Exception e) {
		    mBluetoothManager = null;
		    mBluetoothAdapter = null;	
		}
		// Re-running init drops every observer registered before it, so callers must register
		// again after each init.
		deviceStateObservers.clear();
		heartRateObservers.clear();
		powerObservers.clear();
		sittingRemindObservers.clear();
		stepObservers.clear();
		findPhoneObservers.clear();
		temperatureObservers.clear();
		bloodOxygenObservers.clear();
		bloodPressuessObservers.clear();
		this.application = application;
		mContext = application;
		VLBleServiceManager.getInstance();
		VLBleServiceManager.application=application;
        // The Handler is created before ParseDevicePushData and before it is published to BleTask,
        // because both take the same instance and would otherwise get null or a stale one.
        mHandler = new Handler();
        parseDevicePushData = new ParseDevicePushData(mContext, mHandler);
        BleTask.mHandler=mHandler;
        VLBleService.initStaticVal(application);
        // Registration comes last, after parseDevicePushData exists, because the receiver's data
        // branch dereferences it as soon as broadcasts arrive.
        initReciver();
	}

	/**
	 * Clears the observers, then unregisters the receiver, stops auto-reconnect and unbinds the
	 * service inside one try block with an empty catch. If an early step throws, for example
	 * unregisterReceiver with a receiver that is not registered (IllegalArgumentException), the
	 * remaining steps are skipped without any sign.
	 */
	public void onDestory() {
	    Log.i("wfq","ZenbezaSdk onDestory");
	    try {
	        deviceStateObservers.clear();
	        heartRateObservers.clear();
	        powerObservers.clear();
	        sittingRemindObservers.clear();
	        stepObservers.clear();
	        findPhoneObservers.clear();
	        temperatureObservers.clear();
	        bloodOxygenObservers.clear();
	        bloodPressuessObservers.clear();
	        application.unregisterReceiver(getdeviceMessageReceiver);
	        VLBleServiceManager.getInstance().stopAutoReConnect();
	        VLBleServiceManager.getInstance().unBindService();
	    } catch (Exception e) {
	        
	    }
	}
	
	/**
	 * Switches only the Debug utility's logging; the direct Log calls in this class are not
	 * affected.
	 */
	public void setDebugMode(boolean isDebug) {
		if (isDebug) {
			Debug.openLog();
		}else {
			Debug.closeLog();
		}
	}

	/**
	 * The outer catch swallows every exception, so if registration fails the SDK gets no
	 * connection, data or Bluetooth-state events and reports nothing. The inner catch covers the
	 * first call, when the receiver was never registered.
	 */
	private void initReciver(){
	    try {
            // init可再次调用（AddDeviceActivity），先注销，否则每个广播处理两次
            try {
                application.unregisterReceiver(getdeviceMessageReceiver);
            } catch (IllegalArgumentException e) {

            }
            // The custom VLBleService actions carry connection and data events;
            // ACTION_STATE_CHANGED and ACTION_SCREEN_ON are system broadcasts used to react to the
            // adapter switching and to wake-ups for reconnects.
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(VLBleService.ACTION_GATT_CONNECTING);
            intentFilter.addAction(VLBleService.ACTION_GATT_CONNECTED);
            intentFilter.addAction(VLBleService.ACTION_GATT_DISCONNECTED);
            intentFilter.addAction(VLBleService.ACTION_GATT_SERVICES_DISCOVERED);
            intentFilter.addAction(VLBleService.ACTION_USER_HAD_CLICK_DEVICE);
            intentFilter.addAction(VLBleService.ACTION_GATT_RSSI);
            intentFilter.addAction(VLBleService.ACTION_DATA_AVAILABLE);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // From Android 13 the export flag can be passed; NOT_EXPORTED blocks broadcasts from
            // other apps, while system broadcasts such as adapter state and screen on are still
            // delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(getdeviceMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                application.registerReceiver(getdeviceMessageReceiver, intentFilter);
            }
        } catch (Exception e) {
            
        }
	}

	/**
	 * Single handler for all registered actions; it checks the action string against each constant
	 * in turn and updates the connection fields and observers on the main-thread callback.
	 */
	BroadcastReceiver getdeviceMessageReceiver = new BroadcastReceiver() {
	    @Override
	    @TargetApi(Build.VERSION_CODES.ECLAIR)
        public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i("ZenbezaSDK","action = "+action);
			if (action.equals(VLBleService.ACTION_DATA_AVAILABLE)) {// 接收数据广播信息
				// The same "EXTRA_DATA" key carries a byte array for data broadcasts and an int
				// for RSSI broadcasts, so the extra has to be read with the getter that matches
				// the action.
				final byte[] data = intent.getByteArrayExtra("EXTRA_DATA");
				parseDevicePushData.parseByteData(data);
			} else if (action.equals(VLBleService.ACTION_GATT_SERVICES_DISCOVERED)) {
				// Service discovery, not ACTION_GATT_CONNECTED, marks the link as usable; the
				// CONNECTED broadcast is accepted but ignored, so isConnected stays false until
				// services are known.
				bindConnectCount = 0;
				isConnected = true;
				isConnecting = false;
				Log.v("ZenbezaSDK", "ACTION_GATT_SERVICES_DISCOVEREDisConnecting =" + isConnecting+"isDoBingDevice = "+isDoBingDevice);
                    Log.i("ZenbezaSDK", "type="+Keeper.getDeviceType(mContext)+" DeviceName="+ Keeper.getBindDeviceName(mContext));
                    // The advertised name overrides the stored device type before binding: an
                    // exact match on "Smart-bracelet-Air" or any name containing "Dk-1" selects a
                    // fixed type. These devices skip the parameter sync below and go straight to
                    // the bind request.
                    if (Keeper.getBindDeviceName(mContext).equals("Smart-bracelet-Air")) {//添加多一次这个判断，为了兼容后面出的新手表
                        Keeper.setDeviceType(mContext, "W107M");
                        parseDevicePushData.reFreshDeviceProduct();
                        requestBindDevice();
                    } else if (Keeper.getBindDeviceName(mContext).contains("Dk-1")) {//同上
                        Keeper.setDeviceType(mContext, "W030P");
                        parseDevicePushData.reFreshDeviceProduct();
                        requestBindDevice();
                    } else {
                        // When Keeper reports that the time must be set automatically, or a bind
                        // is in progress, parameters are synced first. Only its onFinish records
                        // the sync time and continues with requestBindDevice; onFailed reports a
                        // bind failure and the bind request is never sent.
                        if (Keeper.isNeedAutoSetTime(mContext) || isDoBingDevice) {
                            //需要自动同步
                            new BleSyncParamsTask(mContext,new BleCallBack() {
                                @Override
                                public void onStart(Object object) {
                                }
                                @Override
                                public void onFinish(Object object) {
                                    parseDevicePushData.reFreshDeviceProduct();
                                    Keeper.setKeyLastSetTime(mContext, System.currentTimeMillis());
                                    requestBindDevice();
                                }
                                @Override
                                public void onFailed(Object object) {
                                    bindDeviceFail();
                                }},bleUserInfoBean).work();
                        } else {
                            parseDevicePushData.reFreshDeviceProduct();
                            requestBindDevice();
                        }
                    }
                    // Observers hear "connected" right away, before the asynchronous sync and bind
                    // finish. isDoBingDevice is also cleared here, so a disconnect while the sync
                    // is still pending is handled by the reconnect branch, not the bind retry
                    // branch.
                    ZenbezaSDK.this.connected();
					isDoBingDevice = false;
			} else if (action.equals(VLBleService.ACTION_GATT_DISCONNECTED)) {
				    // Incremented on every disconnect before any branch is taken, including when
				    // Bluetooth is off; the reset happens only on service discovery, bindDevice or
				    // reConnectDevice.
				    bindConnectCount++;
				    isConnected = false;
				    Log.i("bindConnectCount", bindConnectCount+"isDoBingDevice = "+isDoBingDevice);
				    if(isBlueToothOpen()){
						if(isDoBingDevice){
						    if (bindConnectCount < RETRYBINDCONNECTCOUNT) {
	                            VLBleService vlBleService = VLBleServiceManager.getInstance().getVLBleService();
	                            // With no live service the manager is asked to bind the service
	                            // again rather than to connect; the stored address is used only
	                            // when a service instance exists.
	                            if(vlBleService==null){
	                                VLBleServiceManager.getInstance().bindService(application);
	                            } else {
		                            Log.i("ZenbezaSDK", "绑定连接设备");
		                            // An empty stored address means there is nothing to reconnect
		                            // to, so the connecting flag is dropped without issuing a
		                            // connect.
		                            if(! ("".equals(Keeper.getBindDeviceMacAddress(mContext)))){
	                                    vlBleService.connect(Keeper.getBindDeviceMacAddress(mContext));
	                                }else{
	                                    isConnecting = false;
	                                }
	                            }
	                        } else {
	                            // Giving up during a bind stops auto-reconnect before
	                            // disconnecting so the manager does not reopen the link, then
	                            // notifies observers and the bind listener.
	                            Log.i("ZenbezaSDK","绑定尝试连接次数超过3告知连接失败");
	                            VLBleServiceManager.getInstance().stopAutoReConnect();
	                            VLBleServiceManager.getInstance().disConnectDevice();
	                            disConnected();
	                            bindDeviceFail();
	                            isConnecting = false;
	                        }
						} else {
						    // Outside a bind, disconnects below the limit only notify observers;
						    // this code sends no connect request on that path.
						    if (bindConnectCount < RETRYBINDCONNECTCOUNT) {
						        disConnected();
	                        } else {
	                            Log.i("ZenbezaSDK","重连尝试连接次数超过3告知连接失败");
	                            VLBleServiceManager.getInstance().stopAutoReConnect();
	                            VLBleServiceManager.getInstance().disConnectDevice();
	                            isConnecting = false;
	                            disConnected();
	                            bindDeviceFail();
	                            
	                        }
						}
				    } else {
				    	// With the adapter off, retrying is pointless, so auto-reconnect is
				    	// stopped whatever the counter is and both observers and the bind listener
				    	// are told.
				    	VLBleServiceManager.getInstance().stopAutoReConnect();
                        disConnected();
                        bindDeviceFail();
                    }
			} else if (action.equals(VLBleService.ACTION_GATT_CONNECTING)) {
				connecting();
			} else if (action.equals(VLBleService.ACTION_GATT_CONNECTED)) {//蓝牙已经连接上
			} else if (action.equals(VLBleService.ACTION_USER_HAD_CLICK_DEVICE)) {
				// The device reports that the user confirmed on it; the confirmation is sent back
				// and success is reported at once, without waiting for that task's callback.
				sureUserBindDevice();
				bindDeviceSucess();
			} else if (action.equals(VLBleService.ACTION_GATT_RSSI)) {
				// Defaults to 0 when the extra is missing; the value goes only to the listener
				// stored by getRssi.
				int rssi = intent.getIntExtra("EXTRA_DATA", 0);
				if (rssiListener != null) {
					rssiListener.rssiChange(rssi);
				}
			} else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // The branch reads the adapter's current state instead of the intent's state
                // extra, so for example a "turning on" broadcast is treated the same as "off"
                // until isEnabled() becomes true.
                if(mBluetoothAdapter!=null){
                    if(!mBluetoothAdapter.isEnabled()){
                        Log.v(TAG, "bluetooth close");
    	                VLBleServiceManager.getInstance().stopAutoReConnect();
    					disConnected();
    					blueToothClose();
    				} else {
    					// When Bluetooth comes back and an address is stored, observers are set to
    					// connecting before the reconnect is requested, so they see the state
    					// change before any connect result.
    					if(!("".equals(Keeper.getBindDeviceMacAddress(mContext)))){
    					    connecting();
    	            		reConnectDevice();
    					}
    				}
                } else {
                    disConnected();
                    blueToothClose();
                }
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                //屏幕点亮时的广播
                if(!isConnected() && !isConnecting){
                    // Reconnects on wake-up only when neither connected nor already connecting,
                    // and only if an address is stored; this covers links that dropped while the
                    // screen was off.
                    Log.i("ZenbezaSDK", "设备醒屏自动重连");
                    if(!("".equals(Keeper.getBindDeviceMacAddress(mContext)))){
                        connecting();
                        reConnectDevice();
                    }
                }
            }
		}
	};

	/**
	 * 非阻塞式扫描，扫描停止时间系统默认
	 * 
	 * @param scanDeviceListener 扫描结果回调
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void startScanDevice(ScanDeviceListener scanDeviceListener) {
		// Starts a scan with the task's own default timeout. The isScanning guard keeps a second
		// call from replacing scanDeviceTask while a scan runs.
		Log.v(TAG,"startScanDevice   0");
		if (isScanning)
			return;
		
			Log.v(TAG,"startScanDevice   1");
			isScanning = true;
			scanDeviceTask = new BleScanDeviceTask(application, scanDeviceListener);
			scanDeviceTask.execute(0);

	}

	/**
	 * 非阻塞式扫描
	 * 
	 * @param scanDeviceListener 扫描结果回调
	 * @param millis 扫描停止时间,单位毫秒
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void startScanDevice(ScanDeviceListener scanDeviceListener, long millis) {
		// Same as the one-argument overload except that the scan timeout in milliseconds is passed
		// to the task before execute.
		Log.v(TAG,"startScanDevice   0");
				if (isScanning) {
					return;
				}
					Log.v(TAG,"startScanDevice   1");
					isScanning = true;
					scanDeviceTask = new BleScanDeviceTask(application, scanDeviceListener);
					scanDeviceTask.setScan_timeout(millis);
					scanDeviceTask.execute(0);

	}

	/**
	 * 停止扫描设备
	 */
	public void stopScanDevice() {
		// Does nothing when no task is held; isScanning is then left as it is, so a stuck true
		// flag can only be cleared through setScanning.
		if (scanDeviceTask != null) {
			isScanning = false;
			scanDeviceTask.stopScanTask();
			scanDeviceTask = null;
		}
	}

	/**
	 * Lets other code correct the scanning flag, for example once a scan ends on its own timeout,
	 * since stopScanDevice is the only other place that clears it.
	 */
	public void setScanning(boolean isScanning) {
		this.isScanning = isScanning;
	}

	/**
	 * 判断SDK是否处于扫描设备状态
	 *
	 */
	public boolean isScanning() {
		// Reports the flag only; it can be true after a scan has ended if nothing reset it.
		return isScanning;
	}

	/**
	 * 判断SDK是否处于连接设备状态
	 */
	public boolean isConnected() {
	    // A missing service counts as disconnected even when the flag is still true, for example
	    // after onDestory unbinds the service.
	    if ((VLBleServiceManager.getInstance().getVLBleService()) == null) {
	        return false;
	    } 
		return isConnected;
	}

    /**
     * 判断是否在连接中
     *
     */
    public boolean isConnecting() {
        // Reflects the flag kept by the state callbacks; it is not checked against the service.
        return isConnecting;
    }

	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean isBlueToothOpen() {
		// Returns false when the adapter could not be obtained in init, as well as when it is
		// switched off.
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void closeBlueTooth() {
		// The disable request is asynchronous and its result is ignored; once the adapter goes
		// off, the receiver's state-change branch stops auto-reconnect and notifies observers.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * Starts a bind: it stores the name and address, switches to bind mode with a fresh retry
	 * count, and connects. The flow continues in the receiver: services discovered, parameter
	 * sync, requestBindDevice, then onClickToBind, onComplete or onFail on the listener.
	 * Auto-reconnect is turned off after the connect request, so the receiver's bind retries drive
	 * the reconnects.
	 */
	public void bindDevice(String name,String mac,BindDeviceListener bindDeviceListener) {
		Keeper.setBindDeviceMacAddress(application, mac);
		Keeper.setBindDeviceName(application, name);
        isDoBingDevice = true;
        bindConnectCount = 0;
        this.bindDeviceListener = bindDeviceListener;
        VLBleServiceManager.getInstance().connectDevice(mac);
        VLBleServiceManager.setAutoReConnect(false);
	}

	/**
	 * On both outcomes the stored bind data is cleared and the service unbound; on failure the
	 * listener gets onFail and then onComplete as well, so onComplete alone does not mean success.
	 * The listener must be non-null.
	 */
	public void unBindDevice(final UnBindDeviceListener unBindDeviceListener) {
	    BleCallBack BleCallBack = new BleCallBack(){

            @Override
            public void onStart(Object object) {
                
            }

            @Override
            public void onFinish(Object object) {
                Keeper.clearBindDeviceMessage(application);
                VLBleServiceManager.getInstance().unBindService();
                unBindDeviceListener.onComplete();
            }

            @Override
            public void onFailed(Object object) {
                unBindDeviceListener.onFail("fail");
                Keeper.clearBindDeviceMessage(application);
                VLBleServiceManager.getInstance().unBindService();
                unBindDeviceListener.onComplete();
            }
	        
	    };
	    new BleRequestUnBindDevice(mContext, BleCallBack, (byte)0x02).work();
	}

	/**
	 * Three outcomes. If the product uses bind way 1 and no bind has been recorded yet, the bind
	 * request is sent and, once it finishes, the user is prompted to confirm on the device; the
	 * later ACTION_USER_HAD_CLICK_DEVICE broadcast completes the bind. If it uses way 1 and a bind
	 * is already recorded, confirmation and success are sent at once. Any other bind way succeeds
	 * immediately.
	 */
	private void requestBindDevice() {
		deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(mContext));
		
		boolean isSuccess = Keeper.getUserHasBindBand(mContext);
		if (deviceProduct.bindDeviceWay == 1) {
			if (!isSuccess) {
			    new BleRequestBindDevice(mContext, new BleCallBack() {
					@Override
					public void onStart(Object object) {
					}

					@Override
					public void onFinish(Object object) {
						remindUserClickToBindDevice();
					}

					@Override
					public void onFailed(Object object) {
						bindDeviceFail();

					}
				}).work();
			} else {
				sureUserBindDevice();
				bindDeviceSucess();
			}
		} else {
			bindDeviceSucess();
		}

	}

	/**
	 * Same effect as stopAutoConnect; both only stop the manager's auto-reconnect.
	 */
	public void stopAutoReConnected(){
	    VLBleServiceManager.getInstance().stopAutoReConnect();
	}
	
	/**
	 * Sends the confirmation and ignores its outcome; callers report success right after starting
	 * it, not after it finishes.
	 */
	private void sureUserBindDevice() {
		new BleAppConfirmBindSuccess(mContext, new BleCallBack() {
			@Override
			public void onStart(Object object) {

			}

			@Override
			public void onFinish(Object object) {

			}

			@Override
			public void onFailed(Object object) {

			}
		}).work();
	}

	/**
	 * Clears the stored device and unbinds the service, but neither resets isDoBingDevice nor
	 * tells the bind listener.
	 */
	public void stopBindDevice() {
		Keeper.clearBindDeviceMessage(application);
		VLBleServiceManager.getInstance().unBindService();
	}

	/**
	 * The listener is kept, so each later failure calls onFail again; the text is always "device
	 * disconnected", even when the cause was a failed sync or bind request.
	 */
	private void bindDeviceFail() {
		isBindSuccess = false;
		if (bindDeviceListener != null) {
			bindDeviceListener.onFail("device disconnected");
		}
	}
	/**
	 * Persists the bound state that requestBindDevice and isHasBindDevice read, turns
	 * auto-reconnect off, and notifies the listener once before dropping it.
	 */
	private void bindDeviceSucess() {
		isBindSuccess = true;
		Keeper.setUserHasBindBand(mContext, true);
		VLBleServiceManager.setAutoReConnect(false);
		if (bindDeviceListener != null) {
			bindDeviceListener.onComplete();
			bindDeviceListener = null;
		}
	}

	/**
	 * Reached only after the bind request task finishes; the user then has to act on the device.
	 */
	private void remindUserClickToBindDevice() {
		if (bindDeviceListener != null) {
			bindDeviceListener.onClickToBind();
		}
	}

	/**
	 * Auto-reconnect is not stopped here; the resulting disconnect broadcast goes through the
	 * receiver's normal counting.
	 */
	public void disConnectDevice() {
		VLBleServiceManager.getInstance().disConnectDevice();

	}

	public void stopAutoConnect() {
		VLBleServiceManager.getInstance().stopAutoReConnect();
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void reConnectDevice() {
	    Log.i("ZenbezaSDK", "reConnectDevice");
	    bindConnectCount=0;
		// The counter is reset first so a manual reconnect gets a fresh three-disconnect
		// allowance.
		VLBleServiceManager.getInstance().reConnectDevice();
	}

	/**
	 * Only stores the target; nothing connects until a reconnect, a screen-on or a Bluetooth-on
	 * event uses the stored address.
	 */
	public void setBindDeviceInfo(String address, String name) {
		Keeper.setBindDeviceMacAddress(application, address);
		Keeper.setBindDeviceName(application, name);
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void connectOtherOneDevice(String address, String name) {
		Keeper.setBindDeviceMacAddress(application, address);
		Keeper.setBindDeviceName(application, name);
		// Unlike bindDevice, bind mode is not set, so later disconnects follow the plain reconnect
		// path and no parameter sync is forced.
		VLBleServiceManager.setAutoReConnect(false);
        VLBleServiceManager.getInstance().connectDevice(address);
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void connectOtherOneDevice(final String macaddress, String deviceName,final boolean autoRecon) {
		Keeper.setBindDeviceMacAddress(application, macaddress);
		Keeper.setBindDeviceName(application,deviceName);
		// Below Android M it connects directly. From M on it connects only after a scan: it stops
		// a running scan if there is one, or otherwise starts a 500 ms scan and connects when the
		// stored address is seen, or at scan finish if it was never seen. The shown callbacks
		// issue one connect per scan either way. This path does not set isScanning.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			VLBleServiceManager.setAutoReConnect(autoRecon);
			VLBleServiceManager.getInstance().connectDevice(macaddress);
		}else{
			if(scanDeviceTask!=null){
				stopScanDevice();
				VLBleServiceManager.setAutoReConnect(autoRecon);
				VLBleServiceManager.getInstance().connectDevice(macaddress);
			} else {
				scanDeviceTask = new BleScanDeviceTask(application, new ScanDeviceListener() {
					@Override
					public void startScan() {
					    Log.i("ZenbezaSDK", "startScan to ConnectDevice");
					    canFindTargetConnectDevices = false;
					}
					@Override
					public void scanFinish() {
						if (!canFindTargetConnectDevices) {
							VLBleServiceManager.setAutoReConnect(autoRecon);
							VLBleServiceManager.getInstance().connectDevice(macaddress);
						}
					}
					@Override
					public void scanFindOneDevice(BluetoothDeviceBean deviceBean) {
						// Compared with the address stored a few lines above, which equals
						// macaddress, so only the requested device ends the scan early.
						if(deviceBean.getAddress().equals(Keeper.getBindDeviceMacAddress(mContext))){
						    canFindTargetConnectDevices = true;
							stopScanDevice();
							VLBleServiceManager.setAutoReConnect(autoRecon);
							VLBleServiceManager.getInstance().connectDevice(macaddress);
						}
					}
				});
				// 500 ms keeps the delay short: for example a device that never shows up is still
				// connected to about half a second later via scanFinish.
				scanDeviceTask.setScan_timeout(500L);
				scanDeviceTask.execute(0);
			}
		}
	}

	public void getRssi(RssiListener rssiListener) {
		// The listener is stored before the read is requested because the value comes back later
		// as an ACTION_GATT_RSSI broadcast, not as a return value.
		this.rssiListener = rssiListener;
		VLBleServiceManager.getInstance().readRssi();
	}

	public String getConnectedMac(){
	   // Asks the service manager directly; it does not look at the address stored in Keeper.
	   return VLBleServiceManager.getInstance().readConnectedMac();
	}
	
	@Override
	public void connecting() {
	    // The flag is updated before notifying, so observers that call isConnecting() during the
	    // callback already see true.
	    isConnecting = true;
	    Iterator<DeviceStateObserver> it = deviceStateObservers.iterator();
	    while (it.hasNext()) {
	        DeviceStateObserver observer = it.next();
	        Log.i("wfq","ZenbezaSDK connecting obser = "+observer.toString());
	        observer.connecting();
	    }
    }
	
	@Override
	public void connected() {
	    // Clears connecting and notifies; the raw isConnected flag is set by the receiver, not
	    // here.
	    isConnecting = false;
	    Iterator<DeviceStateObserver> it = deviceStateObservers.iterator();
        while (it.hasNext()) {
            DeviceStateObserver observer = it.next();
            Log.i("wfq","ZenbezaSDK connected obser = "+observer.toString());
            observer.connected();
        }
	}

	@Override
	public void disConnected() {
	    // Only isConnecting is cleared here; isConnected is set false by the receiver's disconnect
	    // branch, so calling this method directly leaves it unchanged.
	    isConnecting = false;
		Iterator<DeviceStateObserver> it = deviceStateObservers.iterator();
        while (it.hasNext()) {
            DeviceStateObserver observer = it.next();
            Log.i("wfq","ZenbezaSDK disConnected obser = "+observer.toString());
            observer.disConnected();
        }
	}

	@Override
	public void blueToothClose() {
	    // Same as disConnected but with the Bluetooth-off callback; the receiver calls both, one
	    // after the other, when the adapter turns off.
	    isConnecting = false;
		Iterator<DeviceStateObserver> it = deviceStateObservers.iterator();
        while (it.hasNext()) {
            DeviceStateObserver observer = it.next();
            Log.i("wfq","ZenbezaSDK blueToothClose obser = "+observer.toString());
            observer.blueToothClose();
        }
	}
	
	@Override
	public void receiveHeartRate(int heartRate) {
		// An observer registered twice is called twice, since this list does not reject
		// duplicates.
		for (HeartRateObserver heartRateObserver : heartRateObservers) {
			heartRateObserver.receiveHeartRate(heartRate);
		}
	}
	
	@Override
	public void endHeartRateTest(int heartRate) {
	    // Forwards the closing value of a test run to the same heart-rate observers as live
	    // readings.
	    for (HeartRateObserver heartRateObserver : heartRateObservers) {
            heartRateObserver.endHeartRateTest(heartRate);
        }
	}
	

	@Override
	public void powerChange(int power) {
		// Forwards the level unchanged to each power observer.
		for (PowerObserver powerObserver : powerObservers) {
			powerObserver.powerChange(power);
		}
	}

	@Override
	public void onReceiveSittingRemind() {
		for (SittingRemindObserver sittingRemindObserver : sittingRemindObservers) {
			sittingRemindObserver.onReceiveSittingRemind();
		}
	}

	@Override
	public void stepCountChange(int step) {
		for (StepObserver stepObserver : stepObservers) {
			stepObserver.stepCountChange(step);
		}
	}
	
	@Override
	public void onReceiveFindPhoneCmd() {
	    // Logs the observer count to show whether anyone will react to the device's find-phone
	    // request.
	    Log.e("ZenbezaSDK", "onReceiveFindPhoneCmd"+findPhoneObservers.size());
		for (FindPhoneObserver findPhoneObserver : findPhoneObservers) {
			findPhoneObserver.onReceiveFindPhoneCmd();
		}
	}
	
	@Override
	public void onTemperatureChange(TemperatureBean mTemperatureBean) {
		// The same bean instance is handed to every observer, so one observer changing it affects
		// what the next one sees.
		for (TemperatureObserver temperatureObserver : temperatureObservers) {
			temperatureObserver.onTemperatureChange(mTemperatureBean);
		}
	}
	
	@Override
	public void onBloodOxygenChange(BloodOxygenData mBloodOxygenData) {
		// Forwards the same data object to each blood oxygen observer in turn.
		for (BloodOxygenObserver bloodOxygenObserver : bloodOxygenObservers) {
			bloodOxygenObserver.onBloodOxygenChange(mBloodOxygenData);
		}
	}

	@Override
	public void BloodPressuessChange(BloodPressuessData mBloodPressuessData) {
		// Forwards the same data object to each blood pressure observer in turn.
		for (BloodPressuessObserver bloodPressuessObserver : bloodPressuessObservers) {
			bloodPressuessObserver.BloodPressuessChange(mBloodPressuessData);
		}
	}

	public void registerDeviceStateObserver(DeviceStateObserver deviceStateObserver) {
	    // The observer must be non-null because it is logged through toString; duplicates are
	    // rejected by equals, unlike the other register methods.
	    Log.i("wfq","registerDeviceStateObserver ob = "+deviceStateObserver.toString());
	    if (!deviceStateObservers.contains(deviceStateObserver)) {
	        deviceStateObservers.add(deviceStateObserver);
        }
		
	}
	
	public void unregisterDeviceStateObserver(DeviceStateObserver deviceStateObserver) {
	    Log.i("wfq","unregisterDeviceStateObserver ob = "+deviceStateObserver.toString());
		// Removes the first equal entry; nothing happens if it was not registered.
		deviceStateObservers.remove(deviceStateObserver);
	}
	
	public void registerHeartRateObserver(HeartRateObserver heartRateObserver) {
		// No duplicate check: registering twice means two callbacks per reading and requires two
		// unregister calls.
		heartRateObservers.add(heartRateObserver);
	}
	
	public void unregisterHeartRateObserver(HeartRateObserver heartRateObserver) {
		heartRateObservers.remove(heartRateObserver);
	}
	
	public void registerPowerObserver(PowerObserver powerObserver) {
		powerObservers.add(powerObserver);
	}
	
	public void unregisterPowerObserver(PowerObserver powerObserver) {
		powerObservers.remove(powerObserver);
	}
	
	public void registerSittingRemindObserver(SittingRemindObserver sittingRemindObserver) {
		sittingRemindObservers.add(sittingRemindObserver);
	}
	
	public void unregisterSittingRemindObserver(SittingRemindObserver sittingRemindObserver) {
		sittingRemindObservers.remove(sittingRemindObserver);
	}
	
	public void registerStepObserver(StepObserver stepObserver) {
		stepObservers.add(stepObserver);
	}
	
	public void unregisterStepObserver(StepObserver stepObserver) {
		stepObservers.remove(stepObserver);
	}
	
	public void registerFindPhoneObserver(FindPhoneObserver findPhoneObserver) {
		findPhoneObservers.add(findPhoneObserver);
	}
	
	public void unregisterFindPhoneObserver(FindPhoneObserver findPhoneObserver) {
		findPhoneObservers.remove(findPhoneObserver);
	}
	
	public void registerTemperatureObserver(TemperatureObserver temperatureObserver) {
		temperatureObservers.add(temperatureObserver);
	}
	
	public void unregisterTemperatureObserver(TemperatureObserver temperatureObserver) {
		temperatureObservers.remove(temperatureObserver);
	}
	
	public void registerBloodOxygenObserver(BloodOxygenObserver bloodOxygenObserver) {
		bloodOxygenObservers.add(bloodOxygenObserver);
	}
	
	public void unregisterBloodOxygenObserver(BloodOxygenObserver bloodOxygenObserver) {
		bloodOxygenObservers.remove(bloodOxygenObserver);
	}
	
	public void registerBloodPressuessObserver(BloodPressuessObserver bloodPressuessObserver) {
		bloodPressuessObservers.add(bloodPressuessObserver);
	}
	
	public void unregisterBloodPressuessObserver(BloodPressuessObserver bloodPressuessObserver) {
		bloodPressuessObservers.remove(bloodPressuessObserver);
	}
	
	/**
	 * 判断用户是否已经绑定过设备
	 */
	public boolean isHasBindDevice() {
		// Reads the flag written by bindDeviceSucess; it is the same value requestBindDevice uses
		// to skip the bind request.
		return Keeper.getUserHasBindBand(mContext);
	}

	/**
	 * @param deviceParams 初始化设备配置。
	 * @param bleCallBack   同步结果回调
	 */
	public void syncParams(BleUserInfoBean deviceParams, BleCallBack bleCallBack) {
		// Also replaces the stored profile, so later connects that trigger an automatic sync use
		// these parameters.
		this.bleUserInfoBean = deviceParams;
	    BleSyncParamsTask bleSyncParamsTask = new BleSyncParamsTask(mContext, bleCallBack,deviceParams);
		bleSyncParamsTask.work();
	}

	/**
	 * 非必填，指上传数据的时间间隔
	 * @param timeInterval 时间间隔
	 * @param bleCallBack    结果回调
	 */
	public void setInterval(int timeInterval,BleCallBack bleCallBack) {
		// Starts the interval task as it is; the value is not checked here.
		new BleSettingTimeIntervalTask(mContext,bleCallBack,timeInterval).work();
	}
	
	/**
	 *同步运动数据，-- 几点到几点的
	 * @param starttime 开始时间戳
	 * @param endtime   结束时间戳
	 * @param bleProgressCallback
	 */
	public void syncStepData(long starttime, long endtime, BleProgressCallback bleProgressCallback) {
		// Both arguments are milliseconds since the epoch, turned into Dates for the task; their
		// order is not checked here.
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,1,d1,d2); 
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 同步所有可同步的设备数据
	 * @param bleProgressCallback
	 */
	public void syncAllStepData(BleProgressCallback bleProgressCallback) {
		// Without dates the task gets only the type code, 1, the same code the ranged step sync
		// passes.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,1);
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 同步睡眠数据，-- 几点到几点的
	 * @param starttime 开始时间戳
	 * @param endtime   结束时间戳
	 * @param bleProgressCallback
	 */
	public void syncSleepData(long starttime, long endtime, BleProgressCallback bleProgressCallback) {
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Type code 2 is shared with syncAllSleepData; only the range differs.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,2,d1,d2);
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 同步所有可同步的睡眠数据
	 * @param bleProgressCallback
	 */
	public void syncAllSleepData(BleProgressCallback bleProgressCallback) {
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,2);
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 同步心率数据，无特殊处理-- 几点到几点的
	 * @param starttime 开始时间戳
	 * @param endtime   结束时间戳
	 * @param bleProgressCallback
	 */
	public void syncHeartRateData(long starttime, long endtime, BleProgressCallback bleProgressCallback) {
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,3,d1,d2);
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 同步心率新数据-- 几点到几点的
	 * @param starttime 开始时间戳
	 * @param endtime   结束时间戳
	 * @param bleProgressCallback
	 */
	public void syncHeartRateNewData(long starttime, long endtime, BleProgressCallback bleProgressCallback) {
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Same type code 3 as syncHeartRateData, with the extra false argument as the only
		// difference; syncThermometerData passes that argument from the caller.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,3,d1,d2,false);
		bleSyncNewDeviceDataTask.work();		
	}
	
	
	/**
	 * 同步所有可同步的心率数据
	 * @param bleProgressCallback
	 */
	public void syncAllHeartRateData(BleProgressCallback bleProgressCallback) {
		// Same type code 3 as the ranged heart-rate syncs, without a date range.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,3);
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 查询固件版本
	 * @param bleCallBack
	 */
	public void queryFirmwareVersion(BleCallBack bleCallBack) {
		// The version arrives through the callback, not as a return value.
		BleQueryFirmareVersionTask bleQueryFirmareVersionTask = new BleQueryFirmareVersionTask(mContext,bleCallBack);
		bleQueryFirmareVersionTask.work();
	}

	/**
	 * 升级固件rom
	 * @param path 传入的bin文件路径String
	 * @param bleCallBack
	 */
	public void otaFirmwareRom(String path,BleProgressCallback bleCallBack) {
		// The file at path is handed to the update helper; progress and the result come through
		// the progress callback.
		UpdateFirmwareUtil.update(mContext,bleCallBack,path);
	}

	public void factoryReset(BleCallBack bleCallBack) {
		// factoryReset, resetMcu and clearPreUserData share one task class and differ only in the
		// byte passed: 0, 1 and 2.
		BleReBootOrResetParamsDeviceRask bleReBootOrResetParamsDeviceRask = new BleReBootOrResetParamsDeviceRask(mContext,bleCallBack,(byte) 0);
		bleReBootOrResetParamsDeviceRask.work();
	}

	/**
	 * 重启bracelet,但不清除重置恢复出厂设置,已有用户数据
	 * @param bleCallBack
	 */
	public void resetMcu(BleCallBack bleCallBack) {
		// Uses byte 1 of the shared reboot/reset task.
		BleReBootOrResetParamsDeviceRask bleReBootOrResetParamsDeviceRask = new BleReBootOrResetParamsDeviceRask(mContext,bleCallBack,(byte) 1);
		bleReBootOrResetParamsDeviceRask.work();		
	}

	 /**
	  * 清除上一用户存在bracelet中的数据
	  * @param bleCallBack
	  */
	public void clearPreUserData(BleCallBack bleCallBack) {
		// Uses byte 2 of the shared reboot/reset task.
		BleReBootOrResetParamsDeviceRask bleReBootOrResetParamsDeviceRask = new BleReBootOrResetParamsDeviceRask(mContext,bleCallBack,(byte) 2);
		bleReBootOrResetParamsDeviceRask.work();		
	}

	/**
	 * 查询设备当前电量
	 * @param bleCallBack
	 */
	public void queryDevicePower(BleCallBack bleCallBack) {
		// The current level comes back through the callback; pushed changes go to the power
		// observers instead.
		BleQueryPowerValueTask bleQueryPowerValueTask = new BleQueryPowerValueTask(mContext,bleCallBack);
		bleQueryPowerValueTask.work();
	}

	/**
	 * 同步设备语言
	 * @param bleCallBack
	 * @param language  语言
	 */
	public void syncDeviceLanguage(BleCallBack bleCallBack,int language) {
		// The language code is passed to the task unchanged.
		BleSyncLanguageValueTask bleSyncLanguageValueTask = new BleSyncLanguageValueTask(mContext,bleCallBack,language);
		bleSyncLanguageValueTask.work();
	}
	
	/**
	 * 开始寻找手环
	 */
	public void findDevice(BleCallBack bleCallBack) {
		BleAppFindDevices bleAppFindDevices = new BleAppFindDevices(mContext,bleCallBack);
		// The request is sent to the device; its outcome comes back through the callback.
		bleAppFindDevices.work();
	}
	
	/**
	 * 锁屏模式--开启拍照
	 * @param bleCallBack
	 * @param time 使用完拍照后自动锁定时间
	 */
	public void changeToPhotoMode(BleCallBack bleCallBack,int time){
		// The time is passed to the task unchanged.
		BleLockOrUnLockKeyTask bleLockOrUnLockKeyTask = new BleLockOrUnLockKeyTask(mContext,bleCallBack,true,time);
		bleLockOrUnLockKeyTask.work();
	}
	
	/**
	 * 开启锁屏
	 * @param bleCallBack
	 */
	public void backToNomalMode(BleCallBack bleCallBack){
		// Uses the same task as changeToPhotoMode with false and a fixed time of 30.
		BleLockOrUnLockKeyTask bleLockOrUnLockKeyTask = new BleLockOrUnLockKeyTask(mContext,bleCallBack,false,30);
		bleLockOrUnLockKeyTask.work();
	}

	public void changeLightColor(BleCallBack bleCallBack, int color) {
		// The color value is passed unchanged to the task.
		new BleChangeLightColorTask(mContext, bleCallBack, color).work();
	}
	
	/**
	 * 发送来电提醒
	 * @param bleCallBack
	 * @param name 来电人名称
	 * @param number 电话号码
	 */
	public void sendCallMsgRemind(BleCallBack bleCallBack,String name, String number){
		// The name is sent as pinyin by default; for products whose canShowTextRemind is 0 the
		// original name bytes are sent instead. The number goes in helper-encoded form along with
		// its character count, for example "12345" with length 5. getBytes uses the platform
		// default charset.
		String pingYinString = PinYinUtil.getPingYin(name);
		Log.i("xwj", "pinyinString="+pingYinString);
		byte[] sendContent = pingYinString.getBytes();
		if (deviceProduct == null) {
			deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(mContext));
		}
		if (deviceProduct.canShowTextRemind == 0) {
				sendContent = name.getBytes();
		}
		BleSendShortMsgRemindTask bleSendShortMsgRemindTask = new BleSendShortMsgRemindTask(mContext,bleCallBack,(byte) 1,Helper.getNeedSendNumberByteArray(number),number.length(),sendContent);
		bleSendShortMsgRemindTask.work();
	}

	/**
	 * 发送短信提醒
	 * @param bleProgressCallback
	 * @param content 消息内容
	 * @param number 电话号码
	 */
	public void sendSmsRemind(BleProgressCallback bleProgressCallback,String content, String number) {
		// Two formats. With canShowTextRemind 0 the raw content goes through the long-message task
		// with code 2 and the number is not sent. Otherwise the pinyin text and the encoded number
		// go through the short-message task, also with code 2.
		String pingYinString = PinYinUtil.getPingYin(content);
		byte[] sendContent = pingYinString.getBytes();
		deviceTpye = Keeper.getDeviceType(mContext);
		if (deviceProduct == null) {
			deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(mContext));
		}
		if (deviceProduct.canShowTextRemind == 0) {
				sendContent = content.getBytes();
		    BleSendLongMsgTask bleSendLongMsgTask = new BleSendLongMsgTask(mContext,bleProgressCallback,2,sendContent);
		    bleSendLongMsgTask.work();
		}else{
			BleSendShortMsgRemindTask bleSendShortMsgRemindTask = new BleSendShortMsgRemindTask(mContext,bleProgressCallback,(byte) 2,Helper.getNeedSendNumberByteArray(number),number.length(),sendContent);
			bleSendShortMsgRemindTask.work();
		}
	}
	
	/**
	 * 发送app消息提醒
	 * @param bleProgressCallback
	 * @param commandId 消息类型命令
	 * @param appName
	 */
	public void sendAppNotificationRemind(BleProgressCallback bleProgressCallback, byte commandId, String appName) {
		if (deviceProduct == null) {
			deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(mContext));
		}
		// Code 5 is sent with a null number and the byte length of the name as the length
		// argument. Other codes follow the same capability split as sendSmsRemind, but without any
		// number.
		if (commandId == 5) {
			// 该类型始终按短消息格式发送
			BleSendShortMsgRemindTask bleSendShortMsgRemindTask = new BleSendShortMsgRemindTask(mContext,bleProgressCallback,commandId,null,appName.getBytes().length,appName.getBytes());
			bleSendShortMsgRemindTask.work();
		} else {
			byte[] sendContent;
			if (deviceProduct.canShowTextRemind == 0) {
					sendContent = appName.getBytes();
				BleSendLongMsgTask bleSendLongMsgTask = new BleSendLongMsgTask(mContext,bleProgressCallback,commandId,sendContent);
				bleSendLongMsgTask.work();
			}else{
				// This short-message variant gets only the code and the name bytes, with no number
				// or length arguments.
				BleSendShortMsgRemindTask bleSendShortMsgRemindTask = new BleSendShortMsgRemindTask(mContext,bleProgressCallback,commandId,appName.getBytes());
				bleSendShortMsgRemindTask.work();
			}
		}
	}

	/**
	 * 设置久坐提醒
	 * @param bleCallBack
	 * @param bleLongSittingRemindParam
	 */
	public void setLongSittingRemind(BleCallBack bleCallBack,
			BleLongSittingRemindParam bleLongSittingRemindParam) {
		// Sitting and alarm settings share the same task class, which takes the parameter object
		// it is given.
		BleSettingRemindParamsTask bleSettingRemindParamsTask = new BleSettingRemindParamsTask(mContext,bleCallBack,bleLongSittingRemindParam);
		bleSettingRemindParamsTask.work();
	}

	/**
	 * 设置闹钟提醒
	 * @param bleCallBack
	 * @param bleAlarmRemindParam
	 */
		public void setAlarmRemind(BleCallBack bleCallBack,
				BleAlarmRemindParam bleAlarmRemindParam) {
			// Same task as setLongSittingRemind, here given the alarm parameter object.
			BleSettingRemindParamsTask bleSettingRemindParamsTask = new BleSettingRemindParamsTask(mContext,bleCallBack,bleAlarmRemindParam);
			bleSettingRemindParamsTask.work();
		}

		/**
		 * 设置事件提醒
		 * @param bleCallBack
		 * @param hour  开始时间
		 * @param minnute 开始分钟
		 * @param event 事件名称
		 */
	public void setEventRemind(BleCallBack bleCallBack,
			int hour, int minnute, String event){
		if (deviceProduct == null) {
			deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(mContext));
		}
		// With canShowTextRemind 0 an event reminder dated today is sent, with the text cut to its
		// first two chars: "Meeting" becomes "Me". The cut counts chars, not bytes, so two CJK
		// chars still make six bytes in UTF-8. Other products get a daily alarm at the same time
		// with all seven day flags set to 1, and the text is not sent.
		if (deviceProduct.canShowTextRemind == 0) {
			Calendar c = Calendar.getInstance();
			// Calendar months start at 0, so 1 is added: January gives 1.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			if (event.length() > 2) {
				event = event.substring(0,2);
			}
			BleEventRemindParam bleEventRemindParam = new BleEventRemindParam(1,month,day,hour,minnute,1,event.getBytes());
			
			BleSettingRemindParamsTask bleSettingRemindParamsTask = new BleSettingRemindParamsTask(mContext,bleCallBack,bleEventRemindParam);
			bleSettingRemindParamsTask.work();
		}else{
			BleAlarmRemindParam bleAlarmRemindParam = new BleAlarmRemindParam(hour, minnute, new int[]{1,1,1,1,1,1,1});
			
			BleSettingRemindParamsTask bleSettingRemindParamsTask = new BleSettingRemindParamsTask(mContext,bleCallBack,bleAlarmRemindParam);
			bleSettingRemindParamsTask.work();
		}
	}

	/**
	 * 设置不离身提醒
	 * @param bleCallBack
	 * @param flag 开关
	 */
	public void setKeptNonRemind(BleCallBack bleCallBack,boolean flag) {
		BleKeptNonTask bleKeptNonTask = new BleKeptNonTask(mContext,bleCallBack,flag);
		bleKeptNonTask.work();
	}

	/**
	 * 设置单次心率测试
	 * @param bleCallBack
	 * @param flag
	 */
	public void openOrCloseOneTimeHeartRateTest(BleCallBack bleCallBack,boolean flag){
		// Only the on/off flag comes from the caller; 1 and 30 are fixed.
		BleCardiographSettingTask bleCardiographSettingTask = new BleCardiographSettingTask(mContext,bleCallBack,flag,1,30);
		bleCardiographSettingTask.work();
	}

	/**
	 * 设置全天心率测试
	 */
	public void openOrCloseDateHeartRateTest(BleCallBack bleCallBack,boolean flag){
		// The flag is passed unchanged to the all-day test task.
		BleTurnOnOffAllDateHeartRateTestTask bleTurnOnOffAllDateHeartRateTestTask = new BleTurnOnOffAllDateHeartRateTestTask(mContext,bleCallBack,flag);
		bleTurnOnOffAllDateHeartRateTestTask.work();
	}

	/**
	 * 读取设备的序列号
	 */
	public void readDeviceSerialNumber(BleCallBack bleCallBack){
		// The serial number arrives through the callback.
		BleReadSerialNumberTask bleReadSerialNumberTask = new BleReadSerialNumberTask(mContext,bleCallBack);
		bleReadSerialNumberTask.work();
	}
	
	/**
	 * 读所有卡余额
	 * @param callBack
	 */
	public void readCardBalance(BleCallBack callBack){
		// Card information comes back through the callback.
		BleReadAllCardInfoTask task = new BleReadAllCardInfoTask(mContext, callBack);
		task.work();
	}
	
	/**
	 * 卡片充值
	 * @param cardParams
	 * @param callBack
	 */
	public void chargeCard(String[] cardParams, BleCallBack callBack){
		// This BleTianyuTask comes from the shenzhentong package; sendTransactionData uses a
		// different class of the same name and therefore writes its package out in full.
		BleTianyuTask task = new BleTianyuTask(cardParams,mContext, callBack);
		task.work();
	}

	/**
	 * 打开城市卡
	 * @param callBack
	 */
	public void openChannel(BleCallBack callBack){
		// openChannel and closeChannel share the task and differ only in the true or false flag.
		BleNFCEnableTask task = new BleNFCEnableTask(mContext, callBack,true);
		task.work();
	}

	/**
	 * 关闭城市卡
	 * @param callBack
	 */
	public void closeChannel(BleCallBack callBack){
		BleNFCEnableTask task = new BleNFCEnableTask(mContext, callBack,false);
		task.work();
	}

	/**
	 * 上传交易记录
	 * @param cardParams
	 * @param callBack
	 */
	public void sendTransactionData(String[] cardParams, BleCallBack callBack){
		// The fully qualified tianyu-package class, not the imported shenzhentong one used by
		// chargeCard.
		com.zenbeza.charge.tianyu.BleTianyuTask task = new com.zenbeza.charge.tianyu.BleTianyuTask(cardParams,mContext, callBack);
		task.work();
	}

	/**
	 * 工厂测试设备
	 * @param testType 测试类型
	 * @param bleCallBack
	 */
	public void factoryAutoTestDevice(int testType,BleCallBack bleCallBack){
		// The test type is passed through unchanged.
		new BleAutoTestTask(mContext,bleCallBack,testType).work();
	}

	/**
	 * 工厂体温测量测试
	 * @param status
	 * @param k
	 * @param b
	 * @param unit
	 * @param bleCallBack
	 */
	public void testThermometer(boolean status,int k,int b,Boolean unit,BleCallBack bleCallBack){
		// status, k, b and unit go to the task unchanged; unit is a boxed Boolean, so a null
		// reaches the task as null.
		new BleThermometerTestTask(mContext,bleCallBack,status,k,b,unit).work();
	}

	/**
	 * 同步全部体温数据
	 * @param bleProgressCallback
	 */
	public void syncThermometerData(BleProgressCallback bleProgressCallback){
		// Syncs everything the device has for type code 5; the ranged overload below adds dates
		// and an old-data flag.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,5);
		bleSyncNewDeviceDataTask.work();
	}

	/**
	 * 同步指定时间段的体温数据
	 */
	public void syncThermometerData(long starttime, long endtime,boolean isSyncOldData,BleProgressCallback bleProgressCallback){
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// isSyncOldData is the argument that the "New" variants of heart rate, blood oxygen and
		// blood pressure fix to false.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,5,d1,d2,isSyncOldData);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncBloodOxygenData(BleProgressCallback bleProgressCallback){
		// Type code 4 with no range syncs everything the device holds for that type.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,4);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncBloodOxygenData(long starttime,long endtime,BleProgressCallback bleProgressCallback){
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Same code 4 with a date range; syncBloodOxygenNewData adds the false flag.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,4,d1,d2);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncBloodOxygenNewData(long starttime,long endtime,BleProgressCallback bleProgressCallback){
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Same code and range as syncBloodOxygenData, plus the false flag.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,4,d1,d2,false);
		bleSyncNewDeviceDataTask.work();
	}

	public void testBloodOxygen(boolean status,BleCallBack bleCallBack){
		// Only status comes from the caller; 30 and 1 are fixed, and the blood pressure test
		// passes the same pair.
		new BleBloodOxygenTestTask(mContext,bleCallBack,status, 30, 1).work();
	}

	public void testBloodPress(boolean status,BleCallBack bleCallBack){
		// Uses the same fixed 30 and 1 as testBloodOxygen.
		new BleBloodPressTestTask(mContext,bleCallBack,status, 30, 1).work();
	}

	public void syncBloodPressData(BleProgressCallback bleProgressCallback){
		// Type code 6 with no range syncs all stored blood pressure data.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,6);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncBloodPressData(long starttime, long endtime,BleProgressCallback bleProgressCallback){
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Code 6 limited to the given millisecond range.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,6,d1,d2);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncBloodPressNewData(long starttime, long endtime,BleProgressCallback bleProgressCallback){
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Same as the ranged blood pressure sync, plus the false flag.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,6,d1,d2,false);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncSportModeData(long starttime, long endtime, BleProgressCallback bleProgressCallback){
		Date d1 = new Date(starttime);
		Date d2 = new Date(endtime);
		// Type code 7 with a range; the overload below drops the dates.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext,bleProgressCallback,7,d1,d2);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncSportModeData(BleProgressCallback bleProgressCallback){
		// Code 7 without a date range.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext, bleProgressCallback, 7);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncFootballData(long startTime, long endTime, BleProgressCallback bleProgressCallback){
		Date d1 = new Date(startTime);
		Date d2 = new Date(endTime);
		// Type code 8 with a range; the overload below drops the dates.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext, bleProgressCallback, 8,d1,d2);
		bleSyncNewDeviceDataTask.work();
	}

	public void syncFootballData(BleProgressCallback bleProgressCallback){
		// Code 8 without a date range.
		BleSyncNewDeviceDataTask bleSyncNewDeviceDataTask = new BleSyncNewDeviceDataTask(mContext, bleProgressCallback, 8);
		bleSyncNewDeviceDataTask.work();
	}


}
