/*
 * Wraps Android logging behind one static switch that starts off, so nothing is logged until
 * openLog runs. Each method prepends "" so that a null message is logged as the text null.
 */
package com.zenbeza.hw.bleservice.util;

import android.util.Log;

/**
 * 蓝牙日志开关
 */
public class Debug {

	private static final String TAG = "VLBle";
	private static boolean isOpen = false;

	public static void openLog() {
		isOpen = true;
	}

	public static void closeLog() {
		isOpen = false;
	}

	public static void logBle(String msg) {
		if (isOpen) {
			Log.i(TAG, "" + msg);
		}
	}

	public static void logBleByTag(String tag, String msg) {
		if (isOpen) {
			Log.i(tag, "" + msg);
		}
	}

	public static void logBleAllDataByTag(String tag, String msg) {
		if (isOpen) {
			Log.d(tag, "" + msg);
		}
	}

	public static void logV(String tag, String msg) {
		if (isOpen) {
			Log.v(tag, "" + msg);
		}
	}
}
