/*
 * Holds folder paths under an app folder on external storage, plus key name strings. getRecodeParh
 * returns the file folder path and first tries to create that folder if it does not exist.
 */
package com.zenbeza.microcomm.healthy.util;

import android.os.Environment;

import java.io.File;

public class Const {
	public static final String FIRST_APP = "first_app";
	public static String ROOT_PATH = Environment.getExternalStorageDirectory()
			.getPath()
			+ File.separator
			+ "Movnow";
	public static String LOG_PATH = ROOT_PATH + File.separator + "log";

	public static String RECORD_ROOT_PATH = ROOT_PATH + "/record";

	public static String FILE_ROOT_PATH = ROOT_PATH + "/file";
	
	public static String VIDEO_ROOT_PATH = ROOT_PATH + "/video";
	
	public final static String EXTRA_ISFROMPAY = "isFromPay";
	
	public final static String BOOLEAN_REGISTER_OR_FORGET = "boolean_register_or_forget";

	public static String getRecodeParh() {
		String recodePath = FILE_ROOT_PATH;
		File file = new File(recodePath);
		if (!file.exists()) {
			if (!file.isDirectory()) {
				// mkdir creates only the last level, so if ROOT_PATH is missing it returns false
				// and the path is still returned.
				file.mkdir();
			}
		}
		return recodePath;
	}

}
