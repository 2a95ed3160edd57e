/*
 * A Volley POST request that sends a form map and parses a JSON object reply into clazz with Gson.
 * The request serves as its own RetryPolicy, so its timeout and retry decisions come from the
 * methods at the end of the class. parseNetworkResponse decodes the body with the response
 * charset, trims it and rejects text not framed by braces, then hands it to Gson. Each caught
 * failure is reported through CatchExceptionUtil and becomes a ParseError. setPostParams must be
 * called before the request is queued, or no body is sent.
 */
package com.zenbeza.microcomm.healthy.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.CustomHttpHeaderParser;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenbeza.microcomm.healthy.util.Lug;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonPostRequest<T> extends Request<T> implements RetryPolicy {

	private String TAG = "GsonPostRequest";
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Listener<T> listener;
	private Map<String, String> postParamsMap;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour, passed to CustomHttpHeaderParser when building the
	 * cache entry.
	 */
	private long cacheTime = 1000 * 60 * 60;
	private final Response.ErrorListener errorListener;

	/**
	 * Make a POST request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param headers
	 *            Map of request headers
	 */
	public GsonPostRequest(String url, Class<T> clazz,
			Map<String, String> headers, Listener<T> listener,
			ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
		this.errorListener = errorListener;
		// With this object as the policy, each attempt uses Volley's default timeout, and retry()
		// rethrows, so a failed attempt is final.
		setRetryPolicy(this);
		// Volley keys its cache by URL: a cached answer would stand in for the next POST to the same URL
		setShouldCache(false);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Starting from "" lets the catch blocks report whatever text was decoded, which stays
		// empty if decoding itself failed.
		String parsed = "";
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			parsed = parsed.trim();
			Lug.i(TAG, "原始json---->" + parsed);
			// Only a top-level JSON object passes: "[{}]" or "ok" returns ParseError at once, and
			// this early return is not uploaded as an exception.
			if (TextUtils.isEmpty(parsed) || !parsed.startsWith("{")|| !parsed.endsWith("}")) {
				return Response.error(new ParseError());
			}
		} catch (UnsupportedEncodingException e) {
			CatchExceptionUtil.uploadCatchException("parseNetworkResponse",
					"GsonRequest", e, parsed);
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			CatchExceptionUtil.uploadCatchException("parseNetworkResponse",
					"GsonRequest", e, parsed);
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			CatchExceptionUtil.uploadCatchException("parseNetworkResponse",
					"GsonRequest", e, parsed);
			return Response.error(new ParseError(e));
		}
		// Gson errors such as a type mismatch inside an otherwise well-framed object are caught
		// here and reported along with the raw text.
		try {
			return Response
					.success(gson.fromJson(parsed, clazz),
							CustomHttpHeaderParser.parseCacheHeaders(response,
									cacheTime));
		} catch (Exception e) {
			CatchExceptionUtil.uploadCatchException("parseNetworkResponse",
					"GsonRequest", e, parsed);
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Runs with the object parsed above; listener must be non-null or delivery throws.
		listener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returns null until setPostParams is called, in which case Volley sends the POST with no
		// body.
		return postParamsMap;
	};

	public void setPostParams(Map<String, String> postParamsMap) {
		this.postParamsMap = postParamsMap;
	}

	@Override
	public int getCurrentTimeout() {
		return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	}

	@Override
	public int getCurrentRetryCount() {
		// Reported to Volley only; retry below rethrows every error, so no further attempt
		// follows.
		return 3;
	}

	@Override
	public void retry(VolleyError error) throws VolleyError {
		// Rethrowing tells Volley to stop and deliver the error to the ErrorListener.
		throw error;
	}

}
