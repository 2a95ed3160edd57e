/*
 * Holds one GATT connection in static fields, so code without a reference to the service can
 * connect, discover services, request a larger MTU, enable notifications and write
 * characteristics. initialize must run on a bound instance first, because it stores the adapter
 * that connect needs. Connection and discovery results go out as broadcasts limited to this app's
 * package, and the negotiated MTU is kept in mtu. Descriptor-write results and characteristic
 * notifications go to whichever OtaGattListener is installed. Connection-state and discovery
 * callbacks from any BluetoothGatt other than the current one are ignored, so a connection that
 * has been closed cannot raise events.
 */
package com.caltemex.cysmart.BLEConnectionServices;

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
import android.os.IBinder;

import com.caltemex.cysmart.CommonUtils.Logger;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * OTA用的GATT连接服务：连接、发现服务、MTU，OTA特征的通知与写完成交给OtaGattListener
 */
public class BluetoothLeService extends Service {

	/**
	 * Intent actions sent by broadcastUpdate from the GATT callbacks; receivers must be in this
	 * app's package to get them.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.zenbeza.bluetooth.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.zenbeza.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_DISCONNECTED = "com.zenbeza.bluetooth.ACTION_GATT_DISCONNECTED";
	/**
	 * Service that getOtaGattServices looks up on the current connection.
	 */
	public static final UUID OTA_SERVICE = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");

	/** OTA特征事件的接收者（CySmartOTAHelper） */
	public interface OtaGattListener {
		/**
		 * Called from the GATT callback with the notified bytes; a null value is dropped before it
		 * gets here.
		 */
		void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);

		/**
		 * Receives the status of every descriptor write on the connection, not only the OTA one.
		 */
		void onDescriptorWrite(int status);
	}

	/**
	 * Current connection: replaced by connect and set to null by close.
	 */
	public static BluetoothGatt mBluetoothGatt;
	/**
	 * Starts at 23 and changes only after a successful onMtuChanged; the OTA helper works out its
	 * chunk size from it.
	 */
	public static volatile int mtu = 23;
	/**
	 * GATT callbacks read this while other threads set it; volatile makes a newly set listener
	 * visible to them.
	 */
	public static volatile OtaGattListener otaGattListener;
	/**
	 * Application context saved by connect; broadcasts are skipped while it is null.
	 */
	private static Context mContext;
	/**
	 * Last address given to connect, reused by reconnect.
	 */
	private static String mDeviceAddress;
	/**
	 * Set by initialize; while it is null, connect only logs and returns.
	 */
	private static BluetoothAdapter mBluetoothAdapter;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Lets a client in the same process reach this instance, for example to call initialize.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The connection lives in static state, so unbinding closes it for every user.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Returns false when there is no BluetoothManager or adapter, and connect then keeps refusing.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public static void connect(String address, String devicename, Context context) {
		// The context and address are stored before the checks, so reconnect retries the same
		// address even after an early return.
		mContext = context.getApplicationContext();
		mDeviceAddress = address;
		if (mBluetoothAdapter == null || address == null || "".equals(address)) {
			Logger.d("connect: no adapter or address");
			return;
		}
		// The previous connection is closed first, so only one BluetoothGatt is open and its late
		// callbacks fail the identity check.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		Logger.d("connect " + devicename + " " + address);
		// From API 23 the LE transport is asked for explicitly. autoConnect is false in both
		// branches.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		}
	}

	/**
	 * Does nothing until connect has saved a context; the empty name only appears in the log line.
	 */
	public static void reconnect() {
		if (mContext != null) {
			connect(mDeviceAddress, "", mContext);
		}
	}

	/**
	 * The result arrives in onServicesDiscovered, which broadcasts only on GATT_SUCCESS.
	 */
	public static void discoverServices() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.discoverServices();
		}
	}

	public static BluetoothGattService getOtaGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getService(OTA_SERVICE);
	}

	/**
	 * requestMtu exists from API 21. The granted size reaches mtu later through onMtuChanged, so
	 * mtu read straight after this call may still hold the old size.
	 */
	public static void exchangeGattMtu(int size) {
		if (mBluetoothGatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBluetoothGatt.requestMtu(size);
		}
	}

	/** 调用隐藏的BluetoothGatt.refresh()清除服务缓存 */
	public static boolean refreshDeviceCache(BluetoothGatt gatt) {
		if (gatt == null) {
			return false;
		}
		try {
			Method refresh = gatt.getClass().getMethod("refresh");
			// If the reflective call returns null, unboxing throws; that case and a missing method
			// are both caught and reported as false.
			return (Boolean) refresh.invoke(gatt);
		} catch (Exception e) {
			Logger.d("refreshDeviceCache failed: " + e);
			return false;
		}
	}

	/**
	 * Does nothing when no connection is open.
	 */
	public static void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Returns false when there is no connection, the local enable fails or the descriptor is
	 * missing. The write's status comes later through onDescriptorWrite.
	 */
	public static boolean enableNotification(BluetoothGattCharacteristic characteristic) {
		// Local copy, so the field going null through close cannot break the calls below.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || !gatt.setCharacteristicNotification(characteristic, true)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (descriptor == null) {
			return false;
		}
		// API 33 takes the value as an argument and returns a status code; older versions need the
		// value set on the descriptor first.
		if (Build.VERSION.SDK_INT >= 33) {
			return gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
					== android.bluetooth.BluetoothStatusCodes.SUCCESS;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(descriptor);
	}

	public static boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return false;
		}
		// Both branches only report whether the write was started, not how the device answered.
		if (Build.VERSION.SDK_INT >= 33) {
			return gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
					== android.bluetooth.BluetoothStatusCodes.SUCCESS;
		}
		characteristic.setValue(value);
		return gatt.writeCharacteristic(characteristic);
	}

	private static void broadcastUpdate(String action) {
		if (mContext != null) {
			Intent intent = new Intent(action);
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		}
	}

	private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Drops events from a connection that has been replaced or closed.
			if (gatt != mBluetoothGatt) {
				return;
			}
			Logger.d("onConnectionStateChange status=" + status + " newState=" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int newMtu, int status) {
			// A failed negotiation leaves mtu unchanged.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mtu = newMtu;
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The volatile listener is read once, so clearing it at the same moment cannot cause a
			// call on null.
			OtaGattListener listener = otaGattListener;
			if (listener != null) {
				listener.onDescriptorWrite(status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			changed(characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			changed(characteristic, value);
		}

		private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
			OtaGattListener listener = otaGattListener;
			if (listener != null && value != null) {
				listener.onCharacteristicChanged(characteristic, value);
			}
		}
	};
}
