/*
 * Builds query strings for GET requests. Each builder fills a HashMap and joins it with
 * HttpContent.getHttpGetRequestParams, so pair order is not fixed and values are not encoded. The
 * two header builders read the user id from the application's current user object. getHttpToken
 * hashes the password twice before sending.
 */
package com.zenbeza.microcomm.healthy.net;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpGetParams {

	public static String getHttpHeader(String deviceID, String currentDict,
			String tokenStr) {

		String userid = MovnowApplication.getInstance().getUser_2().getUser_id();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(HttpContent.ACTION, "getpermovedata");
		paramMap.put("id", userid);
		paramMap.put("deviceId", deviceID);
		paramMap.put("startDate", currentDict);
		paramMap.put(HttpContent.TOKEN, tokenStr);
		return HttpContent.getHttpGetRequestParams(paramMap);
	}

	public static String getHeartHttpHeader(String deviceID, String currentDict,
			String tokenStr) {

		String userid = MovnowApplication.getInstance().getUser_2().getUser_id();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(HttpContent.UID, userid);
		paramMap.put("deviceId", deviceID);
		paramMap.put("startDate", currentDict);
		paramMap.put(HttpContent.TOKEN, tokenStr);
		return HttpContent.getHttpGetRequestParams(paramMap);
	}

	public static String getHttpToken(String userid, String userpd) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", userid);
		// The password is hashed, wrapped as "movnow-" + hash + "-time", and hashed again; only
		// the outer hash is sent. With two pairs the result is never empty.
		String pdupster = "movnow-" + StringUtil.getMD5Str(userpd) + "-time";

		paramMap.put("pwd", StringUtil.getMD5Str(pdupster));

		return HttpContent.getHttpGetRequestParams(paramMap);
	}
}
