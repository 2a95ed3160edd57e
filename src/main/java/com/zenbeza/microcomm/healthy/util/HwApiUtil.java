/*
 * Holds action and broadcast-extra names for data requests plus result codes, and caches the
 * signed-in user's id read from a serialized User file. Each getter deserializes the file again on
 * every call and refreshes the static suid (and uid, in getUser), which other code can read
 * directly. The static block calls getUser once when the class is first loaded, so these fields
 * are filled early.
 */
package com.zenbeza.microcomm.healthy.util;

import android.content.Context;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.bean.User;

public class HwApiUtil {
	
	private static String sClassName = "com/zenbeza/social/sport/util/HwApiUtil";
	
	public static final String ACTION_GET_GOAL = "action_get_goal";
	public static final String ACTION_SET_GOAL = "action_set_goal";
	public static final String ACTION_SYNC_DATA = "action_sync_data";
	
	public static final String ACTION_SYNC_TRAIL_DATA = "action_sync_trail_data";
	
	public static final String ACTION_GET_RANKING = "action_get_ranking";
	
	public static final String ACTION_GET_DISTANCE = "action_get_distance";
	public static final String ACTION_SET_DISTANCE = "action_set_distance";
	
	public static final String ACTION_GET_SPORT = "action_get_sport";
	public static final String ACTION_GET_SLEEP = "action_get_sleep";
	public static final String ACTION_GET_HEALTH= "action_get_health";
	
	public static final String ACTION_GET_TRAIL_LIST = "action_get_trail_list";
	public static final String ACTION_GET_TRAIL_INFO = "action_get_trail_info";
	
	public static final String ACTION_GET_DAYDATA = "action_get_daydata";
	public static final String ACTION_GET_MONTHDATA = "action_get_monthdata";
	public static final String ACTION_GET_YEARDATA = "action_get_yeardata";
	
	
	public static final String ACTION_GET_SLEEP_MONTHDATA = "action_get_sleep_monthdata";
	public static final String ACTION_GET_SLEEP_YEARDATA = "action_get_sleep_yeardata";

	public static final String ACTION_GET_HEARATRATE_DATA = "action_get_heartrate_data";//心率数据
	public static final String ACTION_SYNC_HEARATRATE_DATA ="action_sync_heartrate_data";
	public static final String ACTION_UPLOAD_HEARATRATE_DATA ="action_upload_heartrate_data";
	
	public static final String ACTION_UPLOAD_TRACK_DATA="action_upload_track_data";
	public static final String ACTION_UPLOAD_SPORT = "action_upload_sport";
	public static final String ACTION_UPLOAD_SLEEP = "action_upload_sleep";
	
	public static final String ACTION_GET_WEATHER = "action_get_weather";
	
	/**
     * 接口请求结果
     * 
     */
	public static final String BROADCAST_EXTRA_DATA_RESULT = "broadcast_extra_data_result";
	public static final int CODE_FAIL = -1;
	public static final int CODE_SUCCESS = 0;
	
	/**
	 * 返回的数据
	 */
	public static final String BROADCAST_EXTRA_DATA = "broadcast_extra_data";
	
	
	/**
	 * Last parsed numeric id. It keeps its previous value, initially 0, when no user file exists
	 * or the id is not an integer.
	 */
	public static int uid;
	public static String suid;
	private static Context sContext = MovnowApplication.getInstance();
	
	

	/**
	 * Returns null when nothing is stored, leaving uid and suid untouched. The cast throws
	 * ClassCastException if the file holds some other type.
	 */
	public static User getUser() {
		// 读取用户存储
		Object object = SerializeUtils.deserialization(User.FILENAME);
		if (object == null) {
			return null;
		}
		User user = (User) object;
		if (user != null) {
			suid = user.getUser_id();
			if (suid != null) {
				try {
					// A non-numeric id is ignored here, so suid is updated while uid keeps its old
					// value. For example, an id "abc" leaves uid at 0 on first load.
					uid = Integer.parseInt(suid);
				} catch (Exception e) {

				}
			}
		}
		return user;
	}

	/**
	 * getsuid and getUserId behave the same way. Each rereads the file and returns null if it is
	 * missing; otherwise it sets suid to the stored id, which may itself be null.
	 */
	public static String getsuid() {
		// 读取用户存储
		Object object = SerializeUtils.deserialization(User.FILENAME);
		if (object == null) {
			return null;
		}
		User user = (User) object;
		if (user != null) {
			suid = user.getUser_id();
		}
		return suid;
	}


	public static String getUserId() {
		Object object = SerializeUtils.deserialization(User.FILENAME);
		if (object == null) {
			return null;
		}
		User user = (User) object;
		if (user != null) {
			suid = user.getUser_id();
		}
		return suid;
	}

	static {
		// Static initializers run in textual order, so this runs after sContext is set but before
		// SETTING_LANG_SELECT_SHARE_KEY below is assigned. Code reached from getUser must not rely
		// on that key.
		getUser();
    }

	public static String SETTING_LANG_SELECT_SHARE_KEY="sys_lang_select"  ;

}
