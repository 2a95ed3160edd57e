/*
 * Lazily creates one Volley RequestQueue on first use and shares it; every request added through
 * addToRequestQueue goes to that queue.
 */
package com.zenbeza.microcomm.healthy.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole process.
 */
public class SingleRequestManager {

	private static SingleRequestManager mInstance;
	private final RequestQueue mRequestQueue;

	private SingleRequestManager(Context context) {
		// The application context keeps the queue from holding a reference to whichever Activity
		// called first.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized SingleRequestManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SingleRequestManager(context);
		}
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}
}
