package com.zenbeza.microcomm.healthy.util;

import android.content.Context;

import com.zenbeza.microcomm.healthy.MovnowApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Java-serialised object per key, one file per key in the app's files directory, and the
 * temporary directory for photos and screenshots.
 */
public class StorageUtil {

	/**
	 * @return the object stored under key, or null when there is none
	 */
	public static Object readSerialObject(Context context, String key) {
		return SerializeUtils.deserialization(new File(context.getFilesDir(), key).getPath());
	}

	public static void writeSerialObject(Context context, Object object, String key) {
		SerializeUtils.serialization(new File(context.getFilesDir(), key).getPath(), object);
	}

	public static void deleteFile(Context context, String key) {
		context.deleteFile(key);
	}

	public static String getTemPath() {
		File dir = new File(MovnowApplication.getInstance().getCacheDir(), "temp");
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * A file name from the current time to the millisecond, e.g. IMG_20240131_081502123.jpg.
	 */
	public static String getPhotoFileName(String ext) {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + "." + ext;
	}
}
