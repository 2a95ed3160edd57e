/*
 * Owns one GATT connection to the band. connect starts it, and the callback then discovers
 * services, enables notifications on the receive characteristic, publishes every found
 * characteristic in characteristicMap, and broadcasts readiness. Incoming notifications go first
 * to each registered BleTask and then out as an app-local broadcast, while write completions go
 * only to the tasks. A disconnect closes the GATT and, when allowed, schedules a reconnect to the
 * bound address after 3 s on the main thread. Callbacks from any GATT other than the current one
 * are ignored.
 */
package com.zenbeza.hw.bleservice;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.hw.bleservice.profile.BraceletGattAttributes;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.Keeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 持有BluetoothGatt的服务：连接、发现服务、打开通知、收发数据、RSSI、自动重连
 */
public class VLBleService extends Service {

	/**
	 * These broadcast actions carry the link state; ACTION_DATA_AVAILABLE and ACTION_GATT_RSSI
	 * carry their payload in EXTRA_DATA.
	 */
	public static final String ACTION_GATT_CONNECTING = "com.zenbeza.hw.bleservice.ACTION_GATT_CONNECTING";
	public static final String ACTION_GATT_CONNECTED = "com.zenbeza.hw.bleservice.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.zenbeza.hw.bleservice.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.zenbeza.hw.bleservice.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_RSSI = "com.zenbeza.hw.bleservice.ACTION_GATT_RSSI";
	public static final String ACTION_DATA_AVAILABLE = "com.zenbeza.hw.bleservice.ACTION_DATA_AVAILABLE";
	public static final String ACTION_USER_HAD_CLICK_DEVICE = "com.zenbeza.hw.bleservice.ACTION_USER_HAD_CLICK_DEVICE";
	public static final String ACTION_TAKE_PHOTO = "com.zenbeza.hw.bleservice.ACTION_TAKE_PHOTO";
	public static final String EXTRA_DATA = "EXTRA_DATA";

	private static final String TAG = "VLBleService";
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private static final long RECONNECT_DELAY = 3000L;

	/** 与VLBleServiceManager.setAutoReConnect共用的自动重连开关 */
	static volatile boolean autoReConnect = true;
	/**
	 * Copy-on-write lets callbacks iterate while tasks register or unregister, without a
	 * ConcurrentModificationException.
	 */
	private static final List<BleTask> observers = new CopyOnWriteArrayList<BleTask>();

	/**
	 * Not final: onServicesDiscovered swaps in whichever of the two service UUIDs the band offers.
	 */
	public UUID UUID_BLE_SHIELD_SERVICE = UUID.fromString(BraceletGattAttributes.BLE_SHIELD_SERVICE);
	public UUID UUID_BLE_SHIELD_TX = UUID.fromString(BraceletGattAttributes.BLE_SHIELD_TX);
	public UUID UUID_BLE_SHIELD_RX = UUID.fromString(BraceletGattAttributes.BLE_SHIELD_RX);
	/** 发现服务并打开通知后才填入（所有服务的特征，含OTA fd01/fd02） */
	public Map<UUID, BluetoothGattCharacteristic> characteristicMap = new ConcurrentHashMap<UUID, BluetoothGattCharacteristic>();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;
	private volatile int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Holds characteristics found during discovery but not yet published, kept until the
	 * notification descriptor write completes.
	 */
	private Map<UUID, BluetoothGattCharacteristic> foundCharacteristics;
	/**
	 * The reconnect runnable runs on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public VLBleService getService() {
			return VLBleService.this;
		}
	}

	/**
	 * Only the first application given is kept.
	 */
	public static void initStaticVal(Application app) {
		if (VLBleServiceManager.application == null) {
			VLBleServiceManager.application = app;
		}
	}

	public static void setAutoReConnect(boolean auto) {
		autoReConnect = auto;
	}

	/**
	 * Adds a task only once, so it is not notified twice.
	 */
	public static void registerObserver(BleTask task) {
		if (!observers.contains(task)) {
			observers.add(task);
		}
	}

	public static void unregisterObserver(BleTask task) {
		observers.remove(task);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Drops any pending reconnect before closing, so an unbound service does not reconnect on
		// its own.
		mHandler.removeCallbacksAndMessages(null);
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	/**
	 * Obtains the manager and adapter lazily and only once; returns false when no adapter could be
	 * obtained.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		if (mBluetoothManager != null && mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	/**
	 * @return true 已连接或已开始连接
	 */
	public synchronized boolean connect(String address) {
		// Fails fast when the address is empty or when Bluetooth is unavailable or switched off.
		if (address == null || "".equals(address) || !initialize() || !mBluetoothAdapter.isEnabled()) {
			return false;
		}
		// A call for the same address with a live GATT that is connecting or connected is reported
		// as success without opening a second connection.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null
				&& mConnectionState != STATE_DISCONNECTED) {
			return true;
		}
		// The old GATT is closed first; its late callbacks then fail the gatt == mBluetoothGatt
		// check and are dropped.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// Cleared so that no characteristic from an earlier link is written before the new
		// discovery finishes.
		characteristicMap.clear();
		BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			return false;
		}
		mBluetoothDeviceAddress = address;
		// The state moves to connecting before connectGatt, so a repeat call for the same address
		// while this one is pending returns true.
		mConnectionState = STATE_CONNECTING;
		broadcastUpdate(ACTION_GATT_CONNECTING);
		// From Android M the LE transport is requested explicitly; autoConnect is false, so
		// reconnection relies on scheduleReconnect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		}
		Debug.logBle("connect " + address + " gatt=" + mBluetoothGatt);
		if (mBluetoothGatt == null) {
			mConnectionState = STATE_DISCONNECTED;
			return false;
		}
		return true;
	}

	/**
	 * Only requests the disconnect; cleanup happens when the callback reports STATE_DISCONNECTED.
	 */
	public synchronized void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Releases the GATT and forgets the published characteristics; it is also called from the
	 * disconnect callback.
	 */
	public synchronized void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		characteristicMap.clear();
		mConnectionState = STATE_DISCONNECTED;
	}

	/** 链路已连接（服务可能仍在发现中；写特征在characteristicMap中出现后才可写） */
	public boolean isConnected() {
		return mConnectionState == STATE_CONNECTED;
	}

	public String getConnectedAddress() {
		return isConnected() ? mBluetoothDeviceAddress : null;
	}

	/** 手环主服务（连接就绪后），否则null */
	public BluetoothGattService getOneSupportedGattService() {
		BluetoothGatt gatt = mBluetoothGatt;
		// An empty characteristicMap means discovery has not finished, so null is returned even on
		// a live link.
		if (gatt == null || characteristicMap.isEmpty()) {
			return null;
		}
		return gatt.getService(UUID_BLE_SHIELD_SERVICE);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null) {
			return false;
		}
		Debug.logBleByTag(TAG, "write " + Helper.bytesToHexString(value));
		// From API 33 the write takes the value directly and returns a status code, while earlier
		// levels store the value on the characteristic first. In either case true only means the
		// write was started; completion arrives in onCharacteristicWrite.
		if (Build.VERSION.SDK_INT >= 33) {
			return gatt.writeCharacteristic(characteristic, value,
					BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == android.bluetooth.BluetoothStatusCodes.SUCCESS;
		}
		characteristic.setValue(value);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		return gatt.writeCharacteristic(characteristic);
	}

	public boolean readRemoteRssi() {
		BluetoothGatt gatt = mBluetoothGatt;
		return gatt != null && gatt.readRemoteRssi();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Ignores events from a GATT that has been replaced or closed.
			if (gatt != mBluetoothGatt) {
				return;
			}
			Debug.logBle("onConnectionStateChange status=" + status + " newState=" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery starts right after the link is up, and characteristics stay
				// unpublished until it completes.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// close nulls mBluetoothGatt, so any further callbacks from this GATT are dropped.
				close();
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				scheduleReconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			Map<UUID, BluetoothGattCharacteristic> found = new HashMap<UUID, BluetoothGattCharacteristic>();
			// Collects the characteristics of every service keyed by UUID; a later service with
			// the same UUID replaces an earlier one.
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					found.put(characteristic.getUuid(), characteristic);
				}
			}
			BluetoothGattService shield = gatt.getService(UUID.fromString(BraceletGattAttributes.BLE_SHIELD_SERVICE));
			if (shield == null) {
				// Falls back to the second service UUID when the main one is absent.
				shield = gatt.getService(UUID.fromString(BraceletGattAttributes.SIX_BLE_SHIELD_SERVICE));
			}
			foundCharacteristics = found;
			BluetoothGattCharacteristic rx = shield == null ? null : shield.getCharacteristic(UUID_BLE_SHIELD_RX);
			if (shield != null) {
				UUID_BLE_SHIELD_SERVICE = shield.getUuid();
				// The shield service's own TX and RX override any entries with the same UUID;
				// nulls stored here are filtered out in servicesReady.
				found.put(UUID_BLE_SHIELD_TX, shield.getCharacteristic(UUID_BLE_SHIELD_TX));
				found.put(UUID_BLE_SHIELD_RX, rx);
			}
			if (rx != null) {
				// Enabling notifications locally is not enough; the client configuration
				// descriptor must also be written before the band sends notifications.
				gatt.setCharacteristicNotification(rx, true);
				BluetoothGattDescriptor descriptor = rx
						.getDescriptor(UUID.fromString(BraceletGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
				if (descriptor != null) {
					boolean started;
					if (Build.VERSION.SDK_INT >= 33) {
						started = gatt.writeDescriptor(descriptor,
								BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == android.bluetooth.BluetoothStatusCodes.SUCCESS;
					} else {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						started = gatt.writeDescriptor(descriptor);
					}
					if (started) {
						return; // 在onDescriptorWrite中完成
					}
				}
			}
			// Reached when there is no RX, no descriptor, or the descriptor write could not start;
			// the map is then published without waiting.
			servicesReady();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Publishes whatever the write status, and only once, because servicesReady clears the
			// pending map.
			if (gatt == mBluetoothGatt && foundCharacteristics != null) {
				servicesReady();
			}
		}

		// Below API 33 the value is read from the characteristic; from API 33 the overload below
		// receives it directly.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			dataAvailable(characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			dataAvailable(value);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Write completions are forwarded to every registered task, and nothing is broadcast.
			for (BleTask task : observers) {
				task.deviceOnCharacteristicWrite(gatt, characteristic, status);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Failed RSSI reads are dropped silently.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Intent intent = new Intent(ACTION_GATT_RSSI);
				intent.putExtra(EXTRA_DATA, rssi);
				sendAppBroadcast(intent);
			}
		}
	};

	private void servicesReady() {
		// Taking and then nulling the pending map makes a second call do nothing.
		Map<UUID, BluetoothGattCharacteristic> found = foundCharacteristics;
		foundCharacteristics = null;
		if (found == null) {
			return;
		}
		for (Map.Entry<UUID, BluetoothGattCharacteristic> entry : found.entrySet()) {
			// ConcurrentHashMap rejects null values, which is why this check is needed.
			if (entry.getValue() != null) {
				characteristicMap.put(entry.getKey(), entry.getValue());
			}
		}
		Debug.logBle("services discovered, characteristics: " + characteristicMap.keySet());
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
	}

	private void dataAvailable(byte[] value) {
		if (value == null) {
			return;
		}
		Debug.logBleAllDataByTag(TAG, "receive " + Helper.bytesToHexString(value));
		// Tasks see the bytes before the broadcast is sent.
		for (BleTask task : observers) {
			task.onDataAvailable(value);
		}
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_DATA, value);
		sendAppBroadcast(intent);
	}

	private void scheduleReconnect() {
		if (!autoReConnect || VLBleServiceManager.cysmartUpdateing) {
			return;
		}
		// Removing first keeps at most one reconnect pending.
		mHandler.removeCallbacks(reconnectRunnable);
		mHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
	}

	private final Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			String mac = Keeper.getBindDeviceMacAddress(VLBleService.this);
			// The conditions are checked again when the delay ends, since the switch, the update
			// flag or the state may have changed in those 3 s; an empty bound address means no
			// reconnect.
			if (autoReConnect && !VLBleServiceManager.cysmartUpdateing && !"".equals(mac)
					&& mConnectionState == STATE_DISCONNECTED) {
				Debug.logBle("auto reconnect " + mac);
				connect(mac);
			}
		}
	};

	void stopReconnect() {
		mHandler.removeCallbacks(reconnectRunnable);
	}

	private void broadcastUpdate(String action) {
		sendAppBroadcast(new Intent(action));
	}

	private void sendAppBroadcast(Intent intent) {
		// Pinning the package keeps these broadcasts inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
