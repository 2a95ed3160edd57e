/*
 * Holds, in static fields, the fd00 service and its characteristics for the OTA code on a
 * connected BLE device. initConfig stores the connection and copies the write and notify
 * characteristics from the shared VLBleService's characteristicMap. It then looks up the fd00
 * service on the connection and overwrites those fields from it. Both the notify and control
 * fields point to the fd02 characteristic, and the write field holds fd01. getInstance only
 * provides a lazily created object carrying mtu; all other state is static.
 */
package com.zenbeza.otaUpate;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Debug;

import java.util.UUID;

public class BleServiceConfig {

	public static String UuidOtaNotificationChar = "0000fd02-0000-1000-8000-00805f9b34fb";
	public static String UuidOtaWriteChar = "0000fd01-0000-1000-8000-00805f9b34fb";
	public static String seviceUuid = "0000fd00-0000-1000-8000-00805f9b34fb";

	/**
	 * 私有通信服务 notification characteristic
	 */
	public static UUID UUID_BLE_NOTIFY = UUID
			.fromString(UuidOtaNotificationChar);

	public static UUID UUID_BLE_RX = UUID.fromString(UuidOtaWriteChar);

	/**
	 * 无线升级服务
	 */
	public static UUID UUID_BLE_SERVICE = UUID.fromString(seviceUuid);

	public static UUID UUID_BLE_SHIELD_SERVICE = UUID
			.fromString(VLBleServiceManager.gattAttributes.BLE_SHIELD_SERVICE);

	public static int connStateSave;

	public static BluetoothGattCharacteristic OtaNotificationCharacteristicSave;

	public static BluetoothGattCharacteristic OtaCharacteristicSave;

	public static BluetoothGattCharacteristic OtaCtrlCharacteristic;

	static BleServiceConfig bleServiceConfig;

	public static BluetoothGatt bluetoothGatt;

	public int mtu;

	protected static VLBleService mBluetoothLeService;

	public static BleServiceConfig getInstance() {
		if (bleServiceConfig == null)
			bleServiceConfig = new BleServiceConfig();
		return bleServiceConfig;
	}

	public static void initConfig(BluetoothGatt connectGatt) {

		// bluetoothGatt is assigned before the null check, so a null argument clears it while the
		// characteristic fields keep their earlier values.
		bluetoothGatt = connectGatt;
		if (bluetoothGatt == null) {
			return;
		}
		mBluetoothLeService = VLBleServiceManager.getInstance()
				.getVLBleService();
		if (mBluetoothLeService == null) {
			return;
		}
		OtaCharacteristicSave = mBluetoothLeService.characteristicMap
				.get(UUID_BLE_RX);
		OtaNotificationCharacteristicSave = mBluetoothLeService.characteristicMap
				.get(UUID_BLE_NOTIFY);
		OtaCtrlCharacteristic = mBluetoothLeService.characteristicMap
				.get(UUID_BLE_NOTIFY);

		// This log call also does work: its argument runs the service lookup and the reassignment,
		// so removing the line drops that step.
		Log.i("xwj", "isVLBGattService="
				+ (isContaioVLBGattService(getOneSupportedGattService()))
						.booleanValue());
	}

	@TargetApi(18)
	public static BluetoothGattService getOneSupportedGattService() {

		// The UUIDs are rebuilt from the public string fields on each call, so changes to those
		// strings take effect here.
		if (bluetoothGatt == null) {
			return null;
		}
		UUID_BLE_NOTIFY = UUID
				.fromString(UuidOtaNotificationChar);
		UUID_BLE_RX = UUID.fromString(UuidOtaWriteChar);
		UUID_BLE_SERVICE = UUID.fromString(seviceUuid);
		return bluetoothGatt.getService(UUID_BLE_SERVICE);
	}

	@TargetApi(18)
	public static Boolean isContaioVLBGattService(BluetoothGattService service) {
		// Returns false only for a missing service. Otherwise it returns true, even when
		// getCharacteristic finds nothing and leaves the fields null.
		if (service == null) {
			return false;// 服务不存在
		}
		Debug.logBle("getGattService 获取读写服务");
		OtaCtrlCharacteristic = service.getCharacteristic(UUID
				.fromString(UuidOtaNotificationChar));
		OtaNotificationCharacteristicSave = service.getCharacteristic(UUID
				.fromString(UuidOtaNotificationChar));

		OtaCharacteristicSave = service.getCharacteristic(UUID.fromString(UuidOtaWriteChar));
		return true;
	}
}
