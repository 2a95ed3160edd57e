/*
 * Volley request that turns the reply body into an object of clazz with Gson and hands it to the
 * listener. Headers fall back to Volley's defaults when none are given. Form parameters come from
 * setPostParams, which must be called before the queue sends the request.
 */
package com.zenbeza.microcomm.healthy.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose JSON reply is parsed with Gson into clazz. A reply that is not a JSON
 * object of that shape is delivered as a ParseError to the error listener.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Listener<T> listener;
	private Map<String, String> postParamsMap;

	/**
	 * GET request.
	 */
	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Listener<T> listener, ErrorListener errorListener) {
		this(Method.GET, url, clazz, headers, listener, errorListener);
	}

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Listener<T> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Null until setPostParams is called; Volley then sends no form body.
		return postParamsMap;
	}

	public void setPostParams(Map<String, String> postParamsMap) {
		this.postParamsMap = postParamsMap;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes using the charset named in the reply headers.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			T result = gson.fromJson(json, clazz);
			// Gson gives null for an empty body, which would otherwise reach the listener as a
			// null result.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			// The cache entry is built from the reply's own cache headers.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Reached only after a successful parse; every error goes to the error listener given in
		// the constructor.
		listener.onResponse(response);
	}
}
