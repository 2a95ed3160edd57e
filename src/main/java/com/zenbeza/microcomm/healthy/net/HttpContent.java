/*
 * Holds the endpoints, relative paths, parameter key names and URL templates for the app's HTTP
 * calls, plus a few small helpers. The helpers join a map into a query string, make a random token
 * string, build an empty header map and derive an MD5 session key. Endpoints and paths end with
 * "?" so a query from getHttpGetRequestParams can be appended directly, as done with GET_TOKEN.
 * The templates use String.format specifiers and are filled positionally.
 */
package com.zenbeza.microcomm.healthy.net;

import com.zenbeza.microcomm.healthy.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class HttpContent {
	public static final String TOKEN = "access_token";
	/**
	 * Ends with "/" while the relative paths below start without one, so BASE_URL + LOGIN joins
	 * into a single well-formed URL.
	 */
	public static final String BASE_URL = "https://web.healthapp.example/";
	public static final String QUICK_LOGIN_URL = "https://game.healthapp.example/api/user_info.php?";
	public static final String GET_SERVER = "movnow/get_server?";
	public static final String LOGIN = "movnow/login?";
	public static final String REGISTER = "movnow/register?";
	public static final String GET_VIFICATION_CODE = "movnow/verify_code?";
	public static final String GET_TOKEN = "https://api.healthapp.example/sns/access_token?";
	public static final String UP_LOAD = "movnow/upload_icon.php?";
	public static final String GET_INFO = "movnow/info_get?";
	public static final String SET_INFO_URL = "movnow/info_save?";
	public static final String VERSION_CHECK = "sns/update_msg?";
	public static final String FORGET = "movnow/forget_pwd?";

	public static final String NEARBY_PEOPLE = "hw_comm/comm?";

	/**
	 * Math.random() is in [0, 1), so the result is a decimal string below 1000; for example
	 * 0.12345 gives "123.45". It is neither an integer nor guaranteed unique.
	 */
	public static String createRandomToken() {
		return String.valueOf(Math.random() * 1000);
	}

	/**
	 * The token argument is not used; every call returns a new, mutable, empty HashMap that
	 * callers may fill.
	 */
	public static Map<String, String> creatHttpHeadMap(String token) {
		Map<String, String> headsMap = new HashMap<String, String>();
		return headsMap;
	}

	/**
	 * Hashes the key wrapped in fixed text; for example "42" is hashed as "movnow42sns".
	 */
	public static String calSessionKey(String keyString) {
		String key = "movnow" + keyString + "sns";
		return StringUtil.getMD5Str(key);
	}

	public static final String NICKNAME = "nickname";
	public static final String AGE = "age";
	public static final String SEX = "sex";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String LOCAL = "local";
	public static final String USER_ID = "user_id";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String USER_NICK = "nick";
	public static final String PASSWORD = "password";
	public static final String CODE = "code";
	public static final String LANG = "lang";
	public static final String LG = "lg";
	public static final String LA = "la";
	public static final String STATUS = "status";
	public static final String ICON = "icon";
	public static final String UID = "uid";
	public static final String NEW_PASSWORD = "new_pwd";
	public static final String TYPE = "type";
	public static final String OS = "os";
	public static final String MAC = "mac";
	public static final String VERSION = "version";

	public static final String ACTION = "action";
	public static final String USERID = "userId";
	public static final String SIGN = "sign";
	public static final String LOCATION = "location";
	public static final String BIRTHDAY = "birthday";
	public static final String EXT = "ext";
	public static final String HW_TYPE = "hw_type";
	public static final String V_TYPE = "vtype";

	public static final String REPORT_CONTENT = "reportContent";
	public static final String SOFT_WARE_NAME = "softwareName";

	// 计步URL
	public static final String URL_BIND = "https://web.healthapp.example/hw_comm/hw_bound?uid=%1$s&deviceId=%2$s&type=%3$s&code=%4$s&json=%5$s&access_token=%6$s";
	/**
	 * String.format inserts values unchanged, so JSON, dates or ids placed into these templates
	 * must already be URL-encoded if they contain reserved characters.
	 */
	public static final String URL_UP_HISTORY_DATA = "https://web.healthapp.example/hw_comm/comm?action=uptrackhistorydata&json=%1$s";
	public static final String URL_QUERY = "https://web.healthapp.example/hw_comm/comm?action=getBound&uid=%1$s&deviceId=%2$s&access_token=%3$s";
	/**
	 * Unlike the others this template uses %d, so userId must be an integer type; a String
	 * argument throws IllegalFormatConversionException.
	 */
	public static final String URL_GET_TRACKGOAL = "https://web.healthapp.example/hw_comm/per?action=gettrackgoal&userId=%d&startDate=%s";
	public static final String URL_SET_TRACKGOAL = "https://web.healthapp.example/hw_comm/per?action=settrackgoal&userId=%1$s&date=%2$s&goalDistance=%3$s";

	public static final int EXPIRATION_TIME = 10000;

	/**
	 * Joins entries as key=value pairs separated by "&", with no URL encoding. Pair order follows
	 * the map's iteration order, which for a HashMap is not insertion order. {uid=7, pwd=ab}
	 * yields "uid=7&pwd=ab" or "pwd=ab&uid=7". An empty map yields "", and a null value yields
	 * "key=null".
	 */
	public static String getHttpGetRequestParams(Map<String, String> paramsMap) {
		StringBuffer requestParamStringBuffer = new StringBuffer();
		int count = 0;
		for (Entry<String, String> entry : paramsMap.entrySet()) {
			// The counter puts a separator before every pair but the first, so no leading "&"
			// appears.
			if (count != 0) {
				requestParamStringBuffer.append("&");
			}
			requestParamStringBuffer.append(entry.getKey() + "="
					+ entry.getValue());
			count++;
		}
		return requestParamStringBuffer.toString();
	}
}
