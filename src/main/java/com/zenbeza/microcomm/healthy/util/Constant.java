/*
 * Holds shared constants: sport record type codes, external storage paths, app id and secret
 * strings for social platforms, and permission request codes. It also has five helpers that each
 * ask for one runtime permission. Each helper runs only on API 23 or higher; there it checks the
 * permission with the Context and, if it is not granted, asks through the Activity with its
 * matching request code. The answer arrives later in that Activity's permission result callback,
 * so the helpers return nothing.
 */
package com.zenbeza.microcomm.healthy.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class Constant {
	public static final String SPORT_RECORD_TYPE = "SPORT_RECORD_TYPE";
	/**
	 * Three distinct codes, 1000 to 1002, for distance, calorie and step records.
	 */
	public static final int SPORT_RECORD_TYPE_DISTANCE = 1000;
	public static final int SPORT_RECORD_TYPE_CALORIE = 1001;
	public static final int SPORT_RECORD_TYPE_STEP = 1002;
	
	public static final String ISGPSFRAGMENT = "IsGpsFragment";
	
	/**
	 * Same folder as Const.ROOT_PATH, worked out once when the class loads.
	 */
	public static final String BASE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "Movnow";

	/**
	 * The folder name is spelled "screenshoot" as it stands, and nothing here creates that folder.
	 */
	public static final String SCREENSHOT_PATH = BASE_PATH + "/screenshoot";
	
	public final static String WX_APPID = "YOUR_WX_APPID";
	public final static String WX_APPSecret = "YOUR_WX_APP_SECRET";
	
	public final static String TWITTER_APPID = "YOUR_TWITTER_APPID";
	public final static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	
	public final static String QQ_APPID = "YOUR_QQ_APPID";
	public final static String QQ_APPSecret = "YOUR_QQ_APP_SECRET";
	
	/**
	 * Request codes 13 to 17 are all different, so the result callback can tell which helper made
	 * the request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 15;



	public static final int MY_PERMISSIONS_REQUEST_READE_STORAGE = 13;
	public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 14;
	
	public static final int MY_PERMISSIONS_REQUEST_READ_SMS = 16;
	public static final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 17;
	
	/**
	 * Returns right away; the request only shows the system dialog, and the grant or refusal is
	 * reported later to mActivity.
	 */
	public static void getCameraPermession(Context mContext, Activity mActivity){
	// 6.0以上系统需要特殊处理
		if (Build.VERSION.SDK_INT >= 23) {
			int checkPermission = ContextCompat.checkSelfPermission(
					mContext, Manifest.permission.CAMERA);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mActivity,
						new String[] { Manifest.permission.CAMERA },
						MY_PERMISSIONS_REQUEST_CAMERA);
			}
		}
		
	}
	
	/**
	 * Same check and request as for the camera, for READ_EXTERNAL_STORAGE with code 13.
	 */
	public static void getReadStoragePermission(Context mContext, Activity mActivity){
	// 6.0以上系统需要特殊处理
		if (Build.VERSION.SDK_INT >= 23) {
			int checkPermission = ContextCompat.checkSelfPermission(
					mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mActivity,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						MY_PERMISSIONS_REQUEST_READE_STORAGE);
			}
		}
		
	}
	
	/**
	 * Uses code 14, so the callback can tell a write request from a read request with code 13.
	 */
	public static void getWriteStoragePermission(Context mContext, Activity mActivity){
	// 6.0以上系统需要特殊处理
		if (Build.VERSION.SDK_INT >= 23) {
			int checkPermission = ContextCompat.checkSelfPermission(
					mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mActivity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
			}
		}
		
	}
	
	/**
	 * Asks for READ_SMS with code 16, and only when the check finds it not granted.
	 */
	public static void getReadSmsPermission(Context mContext, Activity mActivity){
		// 6.0以上系统需要特殊处理
			if (Build.VERSION.SDK_INT >= 23) {
				int checkPermission = ContextCompat.checkSelfPermission(
						mContext, Manifest.permission.READ_SMS);
				if (checkPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mActivity,
							new String[] { Manifest.permission.READ_SMS },
							MY_PERMISSIONS_REQUEST_READ_SMS);
				}
			}
			
		}
	
	/**
	 * Asks for RECEIVE_SMS with code 17; this is separate from READ_SMS, so each must be requested
	 * on its own.
	 */
	public static void getReceviceSmsPermission(Context mContext, Activity mActivity){
		// 6.0以上系统需要特殊处理
			if (Build.VERSION.SDK_INT >= 23) {
				int checkPermission = ContextCompat.checkSelfPermission(
						mContext, Manifest.permission.RECEIVE_SMS);
				if (checkPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mActivity,
							new String[] { Manifest.permission.RECEIVE_SMS },
							MY_PERMISSIONS_REQUEST_RECEIVE_SMS);
				}
			}
			
		}
	
	
}
