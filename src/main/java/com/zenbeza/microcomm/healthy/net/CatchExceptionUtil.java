/*
 * Reports a caught exception to a remote upload endpoint. It collects app version, device and OS,
 * the caller's function and class names, the full stack trace and a comment into a form map. It
 * then queues a POST GsonRequest on the request queue obtained with the application context. The
 * server's reply and any network error are only logged. getVersion reads this package's
 * versionName and falls back to "0" on any failure.
 */
package com.zenbeza.microcomm.healthy.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;
import com.zenbeza.microcomm.healthy.util.DateTimeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class CatchExceptionUtil {
	public static void uploadCatchException(final String functionName,
			final String className, final Exception exception,
			final String exceptionText) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("version", getVersion());
		// PRODUCT and MODEL are joined with no separator between them.
		paramsMap.put("phoneType", Build.PRODUCT
				+ Build.MODEL);
		paramsMap.put("osVersion", Build.VERSION.RELEASE);
		paramsMap.put("functionName", functionName);
		paramsMap.put("className", className);
		paramsMap.put("exceptionText", getErrorInfo(exception));
		paramsMap.put("source", "0");
		// The timestamp text is only a default; any non-null exceptionText replaces it entirely,
		// an empty string included.
		String tempexceptionText = "product error time is "
				+ DateTimeUtil.createTimeStamp();
		if (exceptionText != null) {
			tempexceptionText = exceptionText;
		}
		paramsMap.put("comment", tempexceptionText);

		String urlString = "http://webapi.healthapp.example/h5api/upload_exception.php?";
		Log.v("uploadCatchException", urlString);
		// creatHttpHeadMap ignores its token argument and returns an empty map, so no custom
		// headers are added here.
		GsonRequest<BaseResponseObject> uploadExceptioinRequest = new GsonRequest<BaseResponseObject>(
				Method.POST,
				urlString,
				BaseResponseObject.class,
				HttpContent.creatHttpHeadMap(HttpContent.createRandomToken()),
				new Listener<BaseResponseObject>() {

					@Override
					public void onResponse(BaseResponseObject response) {
						Log.v("uploadCatchException", response.toString());

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Log.v("uploadCatchException", "onErrorResponse "
								+ error.toString());
					}
				});

		// The form map is attached before queueing so that it is present when the POST body is
		// built.
		uploadExceptioinRequest.setPostParams(paramsMap);
		// Using the application instance as context lets any caller report without holding a
		// Context of its own.
		SingleRequestManager.getInstance(MovnowApplication.getInstance())
				.addToRequestQueue(uploadExceptioinRequest);
	}

	/**
	 * A lookup failure, such as the package name not being found, is printed and reported as
	 * version "0".
	 */
	public static String getVersion() {
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = MovnowApplication.getInstance()
					.getPackageManager();
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(MovnowApplication
					.getInstance().getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * Renders the full stack trace, including any causes, as text; a null exception throws
	 * NullPointerException here and aborts the whole upload.
	 */
	private static String getErrorInfo(Exception exception) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		exception.printStackTrace(pw);
		// Closing the PrintWriter flushes the trace into the StringWriter before it is read.
		pw.close();
		String error = writer.toString();
		if (error == null) {
			return exception.toString();
		}
		return error;
	}
}
