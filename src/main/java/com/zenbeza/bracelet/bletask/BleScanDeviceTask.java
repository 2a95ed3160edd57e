/*
 * Runs one BLE scan and reports each newly seen device address once to the listener. The scan ends
 * on timeout, on scan failure, on an explicit stop, or at once when Bluetooth is off. State is
 * handled on the main looper: execute posts startScan, the timeout is a delayed post, and
 * stopScanTask called from another thread posts the same finish path. Because finish is guarded by
 * the finished flag, it stops the scanner, clears the SDK's scanning flag and calls scanFinish at
 * most once per instance.
 */
package com.zenbeza.bracelet.bletask;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.sdk.ScanDeviceListener;
import com.zenbeza.sdk.ZenbezaSDK;

import java.util.HashSet;
import java.util.Set;

/**
 * 扫描BLE设备，每个地址回调一次，到时(默认10秒)或stopScanTask后结束。回调都在主线程。
 */
public class BleScanDeviceTask {

	private Application application;
	private ScanDeviceListener scanDeviceListener;
	/**
	 * In milliseconds. Set it before execute, because startScan reads it when it posts the
	 * timeout.
	 */
	private long scan_timeout = 10000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Deduplicates results by address, since a scanner reports the same device repeatedly. Entries
	 * are never cleared, so one instance reports each address at most once.
	 */
	private final Set<String> foundAddress = new HashSet<String>();
	private BluetoothLeScanner scanner;
	/**
	 * Once true, startScan, scan results and further finish calls are all ignored, so an instance
	 * cannot be restarted.
	 */
	private boolean finished;

	public BleScanDeviceTask(Application application, ScanDeviceListener scanDeviceListener) {
		this.application = application;
		this.scanDeviceListener = scanDeviceListener;
	}

	public void setScan_timeout(long scan_timeout) {
		this.scan_timeout = scan_timeout;
	}

	/**
	 * The params argument is ignored; the scan always starts on the main looper, whatever thread
	 * calls this.
	 */
	public void execute(Integer... params) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				startScan();
			}
		});
	}

	private void startScan() {
		if (finished) {
			return;
		}
		BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		scanner = (adapter == null || !adapter.isEnabled()) ? null : adapter.getBluetoothLeScanner();
		// startScan is reported before the Bluetooth check, so when Bluetooth is off the listener
		// still sees startScan followed immediately by scanFinish.
		scanDeviceListener.startScan();
		if (scanner == null) {
			Debug.logBle("bluetooth not open, scan finish");
			finish();
			return;
		}
		scanner.startScan(scanCallback);
		// The timeout is posted only after the scan really started, so the early return above
		// never leaves a stray timeout behind.
		handler.postDelayed(timeoutRunnable, scan_timeout);
	}

	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			if (finished || result.getDevice() == null) {
				return;
			}
			// Set.add returns false for an address already seen, so repeat advertisements from the
			// same device are dropped.
			if (foundAddress.add(result.getDevice().getAddress())) {
				scanDeviceListener.scanFindOneDevice(new BluetoothDeviceBean(result.getDevice(), result.getRssi()));
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			Debug.logBle("scan failed: " + errorCode);
			finish();
		}
	};

	public void stopScanTask() {
		// On the main thread, finish runs directly. From any other thread, timeoutRunnable is
		// posted instead, so finish and the scanner calls stay on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finish();
		} else {
			handler.post(timeoutRunnable);
		}
	}

	private void finish() {
		if (finished) {
			return;
		}
		finished = true;
		// Removes the pending timeout so a manual stop or failure does not trigger a second finish
		// later; the finished guard would ignore it anyway.
		handler.removeCallbacks(timeoutRunnable);
		if (scanner != null) {
			// stopScan can throw if the adapter was turned off meanwhile. The exception is logged
			// so that the flag reset and scanFinish below still run.
			try {
				scanner.stopScan(scanCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ZenbezaSDK.getInstance().setScanning(false);
		scanDeviceListener.scanFinish();
	}
}
