/*
 * Drives a BLE firmware update through one shared instance. startUpdate does one of two things: it
 * asks the device, through the regular BLE service, to enter OTA mode, or it goes straight to
 * reconnecting. Reconnecting registers a broadcast receiver and binds BluetoothLeService. The
 * binding connects to the stored device, the receiver turns that connect into service discovery,
 * and discovery hands the OTA GATT service to a CySmartOTAHelper that sends the file. Results and
 * failures go to the caller's BleProgressCallback, and onDestroy drops the previous receiver,
 * binding and pending retries before each new attempt.
 */
package com.caltemex.cysmart.OTAFirmwareUpdate;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.caltemex.cysmart.BLEConnectionServices.BluetoothLeService;
import com.caltemex.cysmart.CommonUtils.Logger;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleCySmartEnterOtaTask;
import com.zenbeza.bracelet.bletask.BleProgressCallback;
import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.sdk.ZenbezaSDK;

public class CySmartOtaUtil {

	private Handler mHandler = new Handler();
	private Context mContext;
	private String filePath;
	/**
	 * Set true once the device is treated as being, or being put, in OTA mode; read through
	 * isInUpdateMode.
	 */
	private boolean isInUpdateMode;
	private BleProgressCallback bleCallBack;
	public boolean isInUpdateMode() {
		return isInUpdateMode;
	}

	public void setInUpdateMode(boolean isInUpdateMode) {
		this.isInUpdateMode = isInUpdateMode;
	}

	private CySmartOtaUtil() {

	}

	/**
	 * Created eagerly with the class, so both Handlers are built on the thread that first loads
	 * the class; that thread must have a Looper or construction throws.
	 */
	private static CySmartOtaUtil cySmartOtaUtil = new CySmartOtaUtil();

	public static CySmartOtaUtil getInstance() {
		return cySmartOtaUtil;
	}

	/**
	 * Safe to call repeatedly: onDestroy runs first, so a receiver or binding left by an earlier
	 * attempt is removed before the fields are replaced.
	 */
	public void startUpdate(Context context,
			final BleProgressCallback cb,
			String filePath) {
		Logger.createDataLoggerFile(context);
		onDestroy();
		mContext = context;
		this.bleCallBack = cb;
		this.filePath = filePath;

		try {
			VLBleService vleBleService = VLBleServiceManager.getInstance()
					.getVLBleService();
			// A live regular service with a supported GATT service leads to the enter-OTA task
			// with auto-reconnect off; a missing service or GATT service shuts the SDK down and
			// reconnects directly.
			if (vleBleService != null && vleBleService.getOneSupportedGattService() != null) {
				isInUpdateMode = false;
				VLBleService.setAutoReConnect(false);
			} else {
				isInUpdateMode = true;
				ZenbezaSDK.getInstance().onDestory();
			}
			// The flag is set before the task runs; both of its callbacks reconnect after 2000 ms.
			if (!isInUpdateMode) {
				isInUpdateMode = true;
				new BleCySmartEnterOtaTask(context, enterOtaModeCallBack)
						.work();
			} else {
				reTryUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reTryUpdate();
		}

	}

	public void reTryUpdate() {
		onDestroy();
		// The 500 ms delay follows teardown; a second call inside that window cancels this post,
		// because onDestroy empties updateHandler.
		updateHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				connectService();
			}
		},500);
	}

	private void connectService() {
		try {
			// Static flag that stays set while this path owns the connection; onDestroy clears it.
			VLBleServiceManager.cysmartUpdateing = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.zenbeza.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
			intentFilter.addAction("com.zenbeza.bluetooth.ACTION_GATT_CONNECTED");
			intentFilter.addAction("com.zenbeza.bluetooth.ACTION_GATT_DISCONNECTED");
			// From API 33 a dynamically registered receiver must say whether it is exported; these
			// broadcasts stay inside the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(receiver, intentFilter);
			}
			// BIND_AUTO_CREATE starts the service if needed; the device connect happens in
			// onServiceConnected.
			Intent gattServiceIntent = new Intent(mContext,
					BluetoothLeService.class);
			mContext.bindService(gattServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		// Drops pending retries on updateHandler, such as the 500 ms and 2000 ms reconnects.
		updateHandler.removeCallbacksAndMessages(null);
		try {
			VLBleServiceManager.cysmartUpdateing = false;
			// If any step throws, for example on the first call while mContext is still null, the
			// remaining steps in this block are skipped and the exception is ignored.
			mContext.unregisterReceiver(receiver);
			mContext.unbindService(mServiceConnection);
			if(cySmartOTAHelper != null){
				cySmartOTAHelper = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This manages the lifecycle of the BLE service. When the service starts we
	 * get the service object and initialize the service.
	 */
	BluetoothLeService mBluetoothLeService;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// A failed initialize is only logged; scanning is still stopped and the connect still
			// runs.
			if (!mBluetoothLeService.initialize()) {
				Logger.d("Service not initialized");
			}
			ZenbezaSDK.getInstance().stopScanDevice();
			ZenbezaSDK.getInstance().onDestory();

			// Connects to the stored bound device by address and name after the SDK has been shut
			// down.
			BluetoothLeService.connect(
					Keeper.getBindDeviceMacAddress(mContext),
					Keeper.getBindDeviceName(mContext), mContext);

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private Handler updateHandler = new Handler();
	CySmartOTAHelper cySmartOTAHelper;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.zenbeza.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
				BluetoothLeService.discoverServices();
			} else if (action
					.equals("com.zenbeza.bluetooth.ACTION_GATT_SERVICES_DISCOVERED")) {

				// Looks up the OTA service among those just discovered.
				final BluetoothGattService mService = BluetoothLeService
						.getOtaGattServices();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					BluetoothLeService.exchangeGattMtu(512);
				}
				// With no OTA service, the GATT cache is refreshed and the link reconnected, so a
				// later connected broadcast triggers discovery again.
				if(mService == null){
					Log.i("BluetoothGattService","mService is null cannot find ota service");
					BluetoothLeService.refreshDeviceCache(BluetoothLeService.mBluetoothGatt);
					BluetoothLeService.reconnect();
				}else{
					// Waits 1500 ms before starting. The helper is created on the first discovery
					// and reused on later ones, so it keeps its first service object.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(cySmartOTAHelper == null){
								cySmartOTAHelper = CySmartOTAHelper.create(mService);
								cySmartOTAHelper.startUpdate(mContext,filePath,bleCallBack);
							}else{
								cySmartOTAHelper.startUpdate(mContext,filePath,bleCallBack);
							}
						}
					},1500);
				}

			} else if (action.equals("com.zenbeza.bluetooth.ACTION_GATT_DISCONNECTED")) {
				// A disconnect at any stage tears down the helper and reports failure to the
				// caller.
				if (cySmartOTAHelper != null){
					cySmartOTAHelper.onDestroy();
					cySmartOTAHelper = null;
				}

				bleCallBack.onFailed("device disconnect ota fail");
			}

		}
	};

	public void stopUpdate() {
		if(cySmartOTAHelper != null){
			// The helper is destroyed only while its static started flag is set; the receiver and
			// binding stay in place.
			if(CySmartOTAHelper.mFileupgradeStarted){
				cySmartOTAHelper.onDestroy();
			}
		}
	}


	/**
	 * Failure and finish of the enter-OTA task are handled the same way, so the device is
	 * reconnected over the OTA path in both cases.
	 */
	private BleCallBack enterOtaModeCallBack = new BleCallBack() {
		@Override
		public void onStart(Object object) {

		}

		@Override
		public void onFailed(Object object) {
			isInUpdateMode = true;
			ZenbezaSDK.getInstance().onDestory();
			updateHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					connectService();
				}
			},2000);
		}

		@Override
		public void onFinish(Object object) {
			isInUpdateMode = true;
			ZenbezaSDK.getInstance().onDestory();
			updateHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					connectService();
				}
			},2000);
		}
	};

}
