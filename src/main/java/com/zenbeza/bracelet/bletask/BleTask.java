/*
 * Base class for band commands. work queues a task on one shared single-thread executor, so tasks
 * run one at a time in submission order. run checks Bluetooth, connects through
 * VLBleServiceManager when needed, registers the task as a VLBleService observer and calls doWork,
 * unregistering afterwards even if doWork throws. Inside doWork, a subclass clears
 * mDeviceRespondOk, writes a frame with sendCmdToBleDevice and blocks in waitResponse. Incoming
 * notifications reach onDataAvailable, which wakes the wait when parseData returns 0. Start,
 * progress and results are posted through the static mHandler, or run inline when it is null.
 */
package com.zenbeza.bracelet.bletask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.zenbeza.hw.bledevice.BaseBleDevice;
import com.zenbeza.hw.bledevice.BraceletNewDevice;
import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.Keeper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 蓝牙任务基类：在工作线程上依次执行（同一时间只有一个任务与手环通信），
 * 需要时先连接设备，注册为VLBleService的观察者，发送指令并等待应答，
 * 结果通过静态mHandler投递给回调。
 */
public abstract class BleTask implements Runnable {

	/**
	 * When null, callbacks run directly on the calling thread, such as the executor thread.
	 */
	public static Handler mHandler;
	/** 所有任务共用的单线程执行器，任务按提交顺序执行 */
	protected static ExecutorService longTaskExecutorService = Executors.newSingleThreadExecutor();
	/** 手环内升级进行中，其他任务不再执行 */
	protected static volatile boolean updateing;

	/**
	 * How long connectIfNeed waits, in milliseconds, to see a connected service with a write
	 * characteristic.
	 */
	private static final long CONNECT_TIMEOUT = 10000L;

	protected Context mContext;
	protected BleCallBack mBleCallBack;
	protected BluetoothAdapter mBluetoothAdapter;
	protected VLBleService mBluetoothLeService;
	/**
	 * Refreshed on every connectIfNeed poll.
	 */
	protected boolean isConnected;
	protected String mDeviceAddress;
	/**
	 * Read by the connect, wait and transfer loops, which stop as soon as it becomes true. It is
	 * volatile so that a change made on another thread is seen.
	 */
	protected volatile boolean isStopTask;
	/**
	 * Written by onDataAvailable on the notification side and read by the worker thread. It is
	 * volatile and is also set under mResponseLock to pair with waitResponse.
	 */
	protected volatile boolean mDeviceRespondOk;
	protected BaseBleDevice bleDeviceProfile;

	private final Object mResponseLock = new Object();

	public BleTask(Context context, BleCallBack bleCallBack) {
		mContext = context;
		mBleCallBack = bleCallBack;
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		mDeviceAddress = Keeper.getBindDeviceMacAddress(context);
		// Each task builds its own BraceletNewDevice, so instance parser state is not shared
		// between tasks.
		bleDeviceProfile = new BraceletNewDevice(context);
	}

	public void work() {
		// While an in-band update runs, new tasks fail at once with −100 and are never queued.
		if (updateing) {
			sendOnFialedMessage(-100);
			return;
		}
		try {
			longTaskExecutorService.execute(this);
		} catch (RejectedExecutionException e) {
			longTaskExecutorService = Executors.newSingleThreadExecutor();
			longTaskExecutorService.execute(this);
		}
	}

	@Override
	public void run() {
		// This check runs on the executor thread just before the task executes, not when it is
		// submitted.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Debug.logBle("没有开启蓝牙，任务失败！");
			sendOnFialedMessage(-100);
			return;
		}
		if (!connectIfNeed()) {
			Debug.logBle("连接蓝牙设备超时，任务失败");
			sendOnFialedMessage(-100);
			return;
		}
		// The task is registered only after the connection is ready, so notifications reach its
		// parseData only while it is running.
		registerObserver();
		try {
			sendOnStartMessage(0);
			doWork();
		} catch (Exception e) {
			e.printStackTrace();
			sendOnFialedMessage(-1);
		} finally {
			// Unregistering in finally keeps a failed task from receiving the next task's frames.
			unregisterObserver();
		}
	}

	/**
	 * 服务未绑定或未连接时发起连接，等到写特征可用为止
	 */
	private boolean connectIfNeed() {
		long start = System.currentTimeMillis();
		boolean connectRequested = false;
		// Polls every 100 ms. A connected service with a write characteristic means success;
		// otherwise one connect request is issued and the loop keeps waiting for the link until
		// the timeout or a stop.
		while (System.currentTimeMillis() - start < CONNECT_TIMEOUT && !isStopTask) {
			mBluetoothLeService = VLBleServiceManager.getInstance().getVLBleService();
			isConnected = mBluetoothLeService != null && mBluetoothLeService.isConnected();
			if (isConnected && getWriteCharacteristic() != null) {
				return true;
			}
			if (!connectRequested && !isConnected) {
				if ("".equals(mDeviceAddress)) {
					return false;
				}
				VLBleServiceManager.getInstance().connectDevice(mDeviceAddress);
				connectRequested = true;
			}
			sleep(100);
		}
		return false;
	}

	private BluetoothGattCharacteristic getWriteCharacteristic() {
		VLBleService service = mBluetoothLeService;
		// Returns null when no service or TX UUID is known. connectIfNeed treats that as not
		// ready, and sendCmdToBleDevice as a failed send.
		if (service == null || service.UUID_BLE_SHIELD_TX == null) {
			return null;
		}
		return service.characteristicMap.get(service.UUID_BLE_SHIELD_TX);
	}

	public abstract void doWork();

	/**
	 * 解析手环发来的数据，返回0表示是本任务等待的应答
	 */
	protected int parseData(byte[] data) {
		// The default accepts every frame, so a subclass that does not override this succeeds on
		// the first notification.
		return 0;
	}

	/**
	 * VLBleService收到通知时调用
	 */
	public void onDataAvailable(byte[] value) {
		if (value == null) {
			return;
		}
		int result;
		try {
			// A parser exception is treated as a non-matching frame instead of propagating into
			// the service callback.
			result = parseData(value);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		if (result == 0) {
			// Setting the flag and notifying under the lock means a worker in waitResponse cannot
			// miss the wake-up between its check and its wait.
			synchronized (mResponseLock) {
				mDeviceRespondOk = true;
				mResponseLock.notifyAll();
			}
		}
	}

	/**
	 * 写一帧（不超过20字节）到写特征；链路忙时稍后重试
	 */
	protected boolean sendCmdToBleDevice(byte[] data) {
		Debug.logBleByTag("BleTask send", Helper.bytesToHexString(data));
		long start = System.currentTimeMillis();
		// writeCharacteristic can return false while a previous GATT write is still pending, so
		// the write is retried every 20 ms for up to one second.
		while (System.currentTimeMillis() - start < 1000) {
			BluetoothGattCharacteristic characteristic = getWriteCharacteristic();
			if (characteristic == null) {
				return false;
			}
			if (mBluetoothLeService.writeCharacteristic(characteristic, data)) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	/**
	 * 最多等待millis毫秒，收到应答（mDeviceRespondOk为true）时提前返回
	 */
	protected void waitResponse(int millis) {
		// The deadline is fixed up front, so a spurious wake-up only recomputes the remaining
		// time. With 2000 ms and a wake-up after 500 ms, the next wait is about 1500 ms.
		long end = System.currentTimeMillis() + millis;
		synchronized (mResponseLock) {
			while (!mDeviceRespondOk && !isStopTask) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					mResponseLock.wait(left);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the caller then sees mDeviceRespondOk
					// as it stands.
					break;
				}
			}
		}
	}

	/**
	 * Empty hook that subclasses can override to react to write completions.
	 */
	public void deviceOnCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	}

	protected void registerObserver() {
		VLBleService.registerObserver(this);
	}

	protected void unregisterObserver() {
		VLBleService.unregisterObserver(this);
	}

	protected void sendOnStartMessage(final Object object) {
		post(new Runnable() {
			@Override
			public void run() {
				mBleCallBack.onStart(object);
			}
		});
	}

	protected void sendOnFinishMessage(final Object object) {
		post(new Runnable() {
			@Override
			public void run() {
				mBleCallBack.onFinish(object);
			}
		});
	}

	protected void sendOnFialedMessage(final Object object) {
		post(new Runnable() {
			@Override
			public void run() {
				mBleCallBack.onFailed(object);
			}
		});
	}

	protected void sendOnProgressMessage(final int progress) {
		// Progress is dropped for callbacks that do not implement the progress interface.
		if (!(mBleCallBack instanceof BleProgressCallback)) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				((BleProgressCallback) mBleCallBack).onProgress(progress);
			}
		});
	}

	private void post(Runnable runnable) {
		// A task without a callback posts nothing.
		if (mBleCallBack == null) {
			return;
		}
		if (mHandler != null) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it, so the next waitResponse wait
			// throws at once and returns early.
			Thread.currentThread().interrupt();
		}
	}
}
