package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

/**
 * Like HttpHeaderParser.parseCacheHeaders, but the entry is kept for the given time whatever the
 * server's cache headers say.
 */
public class CustomHttpHeaderParser extends HttpHeaderParser {

	public static Cache.Entry parseCacheHeaders(NetworkResponse response, long cacheTime) {
		long now = System.currentTimeMillis();
		Map<String, String> headers = response.headers;
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = headers.get("ETag");
		String date = headers.get("Date");
		if (date != null) {
			entry.serverDate = parseDateAsEpoch(date);
		}
		entry.softTtl = now + cacheTime;
		entry.ttl = entry.softTtl;
		entry.responseHeaders = headers;
		return entry;
	}
}
