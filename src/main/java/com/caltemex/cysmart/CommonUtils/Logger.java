/*
 * Sends each debug message to logcat. Once createDataLoggerFile has run, it also appends the
 * message with a time stamp to a file named by the day, kept in external app storage or, when that
 * is unavailable, in internal storage.
 */
package com.caltemex.cysmart.CommonUtils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * OTA日志：写logcat，并追加到应用私有目录下的数据日志文件
 */
public class Logger {

	private static final String TAG = "CySmart";
	private static File dataLoggerFile;

	public static void createDataLoggerFile(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		String name = "CySmartOta_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
		dataLoggerFile = new File(dir, name);
	}

	/**
	 * Opens and closes the file for every message. Write errors are only logged as a warning, and
	 * a null message is written as "null".
	 */
	public static void d(String message) {
		Log.d(TAG, "" + message);
		File file = dataLoggerFile;
		if (file == null) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message + "\n");
			writer.close();
		} catch (Exception e) {
			Log.w(TAG, "log file: " + e.getMessage());
		}
	}
}
