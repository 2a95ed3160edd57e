/*
 * Constants for the app's local storage paths and remote endpoints. The storage paths are built
 * once, when the class loads, from Android's external storage directory. The query URLs end in "?"
 * so that callers can append parameters, and the update URLs take none.
 */
package com.zenbeza.microcomm.healthy.util;

import android.os.Environment;

import java.io.File;

public class ServerUrl {

	/**
	 * Unlike the other fields this one is not final, so any code can switch it at run time.
	 */
	public static boolean TEST_UPDATE_MODE = false;

	/**
	 * The separator is followed by a path that itself begins with "/", so the result holds a
	 * doubled slash before "movnow".
	 */
	public static final String BASE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "/movnow/";
	public static final String FILE_PATH = "/ZenbezaSocial/firmware/";
	public static final String UPDATE_PATH = BASE_PATH + File.separator
			+ "firmware/";
	public static final String UPDATE_URL = "/hw_comm/hw_update?";

	public static final String querySportUrl = "https://web.sns.example/app/query_movedata?";
	public static final String querySleepUrl = "https://web.sns.example/app/query_sleepdata?";
	public static final String queryHeartUrl = "https://web.sns.example/app/query_heartrate_data?";
	public static final String updateSportUrl = "https://web.sns.example/app/updatemovedata";
	public static final String updateSleepUrl = "https://web.sns.example/app/updatesleepdata";
	public static final String updateHeartUrl = "https://web.sns.example/app/update_heartrate_data";
	/**
	 * A format string for String.format: %1$s takes the mac value and %2$s the access token, in
	 * that order.
	 */
	public static final String queryWXSport = "https://webapi.sns.example/wx_sport/hola.php?mac=%1$s&action=qr_url&access_token=%2$s";
}
