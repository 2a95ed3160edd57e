/*
 * Checks whether the Bluetooth adapter is on, and asks the user through the system dialog to turn
 * it on.
 */
package com.zenbeza.hw.bleservice.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

public class OpenBluetoothUtil {

	public static boolean bluetoothIsOpen(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager or adapter means there is no Bluetooth, and it reads as off.
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * 弹出系统对话框请求用户打开蓝牙
	 */
	public static void openBluetoothWithSystemDialog(Context context) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
