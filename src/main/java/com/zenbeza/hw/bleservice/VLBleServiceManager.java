/*
 * Binds the app to VLBleService through one eagerly created instance and forwards connect,
 * disconnect, reconnect, RSSI and address requests to the bound service. bindService must run
 * first, since it stores the Application that unBindService() and reConnectDevice read. A connect
 * issued before binding finishes waits in pendingConnectMac and is sent from onServiceConnected,
 * which locks the same manager object as the synchronized methods.
 */
package com.zenbeza.hw.bleservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenbeza.hw.bleservice.profile.BraceletGattAttributes;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Keeper;

/**
 * 绑定VLBleService并提供连接、断开、重连、RSSI
 */
public class VLBleServiceManager {

	public static Application application;
	public static BraceletGattAttributes gattAttributes = new BraceletGattAttributes();
	/** CySmart OTA进行中：VLBleService不自动重连 */
	public static volatile boolean cysmartUpdateing;

	private static VLBleServiceManager instance = new VLBleServiceManager();

	/**
	 * Volatile so the unsynchronized methods can copy it to a local once; that copy cannot turn
	 * null between the check and the call.
	 */
	private volatile VLBleService mVLBleService;
	private boolean isBinding;
	/** 服务绑定完成后要连接的地址 */
	private String pendingConnectMac;

	private VLBleServiceManager() {
	}

	public static VLBleServiceManager getInstance() {
		return instance;
	}

	/** 与VLBleService.setAutoReConnect为同一开关 */
	public static void setAutoReConnect(boolean auto) {
		VLBleService.setAutoReConnect(auto);
	}

	public VLBleService getVLBleService() {
		return mVLBleService;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (VLBleServiceManager.this) {
				isBinding = false;
				mVLBleService = ((VLBleService.LocalBinder) service).getService();
				mVLBleService.initialize();
				Debug.logBle("VLBleService bound");
				// Reading and clearing the pending address under the lock sends it once and leaves
				// none behind for a later bind.
				String mac = pendingConnectMac;
				pendingConnectMac = null;
				if (mac != null) {
					mVLBleService.connect(mac);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mVLBleService = null;
			isBinding = false;
		}
	};

	public void bindService(Application app) {
		bindService(app, gattAttributes);
	}

	public synchronized void bindService(Application app, BraceletGattAttributes attributes) {
		application = app;
		if (attributes != null) {
			gattAttributes = attributes;
		}
		if (mVLBleService != null || isBinding) {
			return;
		}
		// Holds the result of bindService, so a refused bind leaves isBinding false and the next
		// call tries again.
		isBinding = app.bindService(new Intent(app, VLBleService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void unBindService() {
		unBindService(application);
	}

	public synchronized void unBindService(Application app) {
		pendingConnectMac = null;
		if (mVLBleService == null && !isBinding) {
			return;
		}
		if (mVLBleService != null) {
			mVLBleService.stopReconnect();
			mVLBleService.close();
		}
		try {
			app.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mVLBleService = null;
		isBinding = false;
	}

	/**
	 * 服务未绑定时先绑定，绑定完成后再连接
	 */
	public synchronized void connectDevice(String mac) {
		if (mVLBleService == null) {
			// If a bind is already running, bindService returns early and only the stored address
			// changes, so the latest request is the one connected.
			pendingConnectMac = mac;
			bindService(application);
		} else {
			mVLBleService.connect(mac);
		}
	}

	public void disConnectDevice() {
		VLBleService service = mVLBleService;
		if (service != null) {
			service.stopReconnect();
			service.disconnect();
		}
	}

	public void reConnectDevice() {
		String mac = Keeper.getBindDeviceMacAddress(application);
		// The saved address is an empty string when none is stored, and then nothing happens.
		if (!"".equals(mac)) {
			connectDevice(mac);
		}
	}

	public void stopAutoReConnect() {
		// Turns off the switch shared with VLBleService, then stops a reconnect already in
		// progress; nothing in this class turns the switch back on.
		setAutoReConnect(false);
		VLBleService service = mVLBleService;
		if (service != null) {
			service.stopReconnect();
		}
	}

	public void readRssi() {
		VLBleService service = mVLBleService;
		if (service != null) {
			service.readRemoteRssi();
		}
	}

	public String readConnectedMac() {
		VLBleService service = mVLBleService;
		return service == null ? null : service.getConnectedAddress();
	}
}
