/*
 * Wraps the AMap location client in one lazily created instance that starts continuous location,
 * passes each callback on to an optional outside listener, and handles successful fixes itself. On
 * a fix with error code 0 it copies the location fields into a string map, stores that map on the
 * application object, and then uploads latitude and longitude as a GET request. The upload reads
 * the map back from the application object, so it relies on that map having been stored first.
 * initMap must run before destoryAmapLoacation, because the client field is only assigned in
 * initMap.
 */
package com.zenbeza.microcomm.healthy.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

import java.util.HashMap;
import java.util.Map;

public class AMapLoacationUtil implements AMapLocationListener {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AMapLoacationUtil aMapLoacationUtil;

	/**
	 * Gets every callback, including failed fixes and a null location, before this util does its
	 * own handling; passing null to the setter turns forwarding off.
	 */
	private AMapLocationListener externListener;

	/**
	 * Null until initMap assigns it; each initMap call replaces it with a new client.
	 */
	AMapLocationClient locationClientContinue;

	private AMapLoacationUtil() {

	}

	public void setExternAMapLocationListener(AMapLocationListener externListener) {
		this.externListener = externListener;
	}

	public static AMapLoacationUtil getInstance() {
		if (aMapLoacationUtil == null) {
			aMapLoacationUtil = new AMapLoacationUtil();
		}

		return aMapLoacationUtil;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Forwarding happens before the error check, so the outside listener sees failures as
		// well.
		if (externListener != null) {
			externListener.onLocationChanged(amapLocation);
		}
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			// Keys are the getter names, and each value is made a string with + "", so a null
			// field such as the city becomes the text "null".
			Map<String, String> locationMap = new HashMap();
			StringBuffer sb = new StringBuffer();
			sb.append("\namapLocation.getLatitude()--------:" + amapLocation.getLatitude());
			locationMap.put("getLatitude", amapLocation.getLatitude() + ""); // 获取纬度
			sb.append("\namapLocation.getLongitude()--------:" + amapLocation.getLongitude());
			locationMap.put("getLongitude", amapLocation.getLongitude() + ""); // 获取经度
			sb.append("\namapLocation.getAccuracy()--------:" + amapLocation.getAccuracy());
			locationMap.put("getAccuracy", amapLocation.getAccuracy() + ""); // 获取精度信息
			sb.append("\namapLocation.getProvider()--------:" + amapLocation.getProvider());
			locationMap.put("getProvider", amapLocation.getProvider() + "");
			sb.append("\namapLocation.getAddress()--------:" + amapLocation.getAddress());
			locationMap.put("getAddress", amapLocation.getAddress() + "");
			// Province is the one field whose null is stored as an empty string instead of the
			// text "null".
			if (null == amapLocation.getProvince()) {
				sb.append("\namapLocation.getProvince()--------:null");
				locationMap.put("getProvince", "");
			} else {
				sb.append("\namapLocation.getProvince()--------:" + amapLocation.getProvince());
				locationMap.put("getProvince", amapLocation.getProvince() + "");
			}
			sb.append("\namapLocation.getCity()--------:" + amapLocation.getCity());

			locationMap.put("getCity", amapLocation.getCity() + "");

			sb.append("\namapLocation.getDistrict()--------:" + amapLocation.getDistrict());
			locationMap.put("getDistrict", amapLocation.getDistrict() + "");

			sb.append("\namapLocation.getRoad()--------:" + amapLocation.getRoad());
			locationMap.put("getRoad", amapLocation.getRoad() + "");

			sb.append("\namapLocation.getPoiName()--------:" + amapLocation.getPoiName());
			locationMap.put("getPoiName", amapLocation.getPoiName() + "");

			sb.append("\namapLocation.getCityCode()--------:" + amapLocation.getCityCode());
			locationMap.put("getCityCode", amapLocation.getCityCode() + "");

			sb.append("\namapLocation.getAdCode()--------:" + amapLocation.getAdCode());
			locationMap.put("getAdCode", amapLocation.getAdCode() + "");

			// Must come before the upload, which reads the map back from the application object
			// instead of taking it as a parameter.
			MovnowApplication.getInstance().setLocationMap(locationMap);
			UploaLatitudeLongitude();

		} else {
			// 定位失败时，通过 getErrorCode() 得知失败原因
			Lug.i(TAG, "Location ERR:" + (amapLocation == null ? "null" : amapLocation.getErrorCode()));
		}

	}

	/**
	 * Starts continuous location. The client reports to this util, which hands each callback to
	 * the outside listener set at that time.
	 */
	public void initMap() {
		// 初始化定位

		locationClientContinue = new AMapLocationClient(MovnowApplication.getInstance().getmContext());
		// 设置定位回调监听
		locationClientContinue.setLocationListener(this);
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// Asks for a fix every 3000 ms, and each successful fix starts one upload request, so
		// about twenty requests a minute while location runs.
		locationOption.setInterval(3000L);
		locationClientContinue.setLocationOption(locationOption);
		// 启动定位
		locationClientContinue.startLocation();
	}

	/**
	 * Needs initMap to have run first; otherwise locationClientContinue is null and the
	 * stopLocation call throws a NullPointerException.
	 */
	public void destoryAmapLoacation() {
		// 取消定位请求
		locationClientContinue.stopLocation();
		// Removes this util, the listener registered in initMap.
		locationClientContinue.unRegisterLocationListener(this);
	}

	/**
	 * 上传用户的位置信息
	 */
	public void UploaLatitudeLongitude() {
		// The random token goes only into the request headers through creatHttpHeadMap, not into
		// the query parameters.
		String nonce_str = HttpContent.createRandomToken();

		Map<String, String> locationMap = MovnowApplication.getInstance().getLocationMap();
		
		// 构建URL请求的参数
		Map<String, String> params = new HashMap<>();
		params.put("action", "uppersontype");
		String userId = MovnowApplication.getInstance().getUser_2().getUser_id();
		// With no logged-in user id, nothing is sent.
		if (userId == null || userId.equals("")) {
			return;
		}
		
		params.put("userId", userId);

		// "la" and "lg" carry the latitude and longitude strings stored by onLocationChanged.
		params.put("la", locationMap.get("getLatitude"));
		

		params.put("lg", locationMap.get("getLongitude"));

		String getArg = HttpContent.getHttpGetRequestParams(params);
		// 最终URL
		String URI = MovnowApplication.getInstance().getWebApiBaseUrl() + "hw_comm/comm?" + getArg;
	

		GsonRequest<BaseResponseObject> request = new GsonRequest<BaseResponseObject>(URI, BaseResponseObject.class,
				HttpContent.creatHttpHeadMap(nonce_str), new Response.Listener<BaseResponseObject>() {
					@Override
					public void onResponse(BaseResponseObject response) {
						// Both branches call showErrorRemind with the returned code; on success
						// that code is 0.
						if (response.error_code == 0) {
							NetErrorCode.showErrorRemind(MovnowApplication.getInstance().getmContext(), 0);
						} else {
							NetErrorCode.showErrorRemind(MovnowApplication.getInstance().getmContext(),
									response.error_code);
						}
					}
				}, new Response.ErrorListener() {
					// Network failures are handled here with an empty body, so the user sees
					// nothing.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		SingleRequestManager.getInstance(MovnowApplication.getInstance().getmContext()).addToRequestQueue(request);
		
	}
}
