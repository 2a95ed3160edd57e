/*
 * Wraps android.util.Log so that calls are dropped while the public DEBUG flag is false. closeLog
 * turns it off for the whole process, and nothing here turns it back on.
 */
package com.zenbeza.microcomm.healthy.util;

import android.util.Log;

/**
 * 类似Log工具类
 */
public class Lug {

    public static boolean DEBUG = true;

    public static void v(String tag, String msg) {
        if(DEBUG) Log.v(tag, msg);
    }
    /**
     * Logs at verbose level despite its name. A String argument binds to the i(String, String)
     * overload instead, which logs at info.
     */
    public static void i(String tag, Object obj) {
        if(DEBUG) Log.v(tag,String.valueOf(obj));
    }

    public static void v(String tag, String msg, Throwable tr) {
        if(DEBUG) Log.v(tag, msg, tr);
    }
    
    public static void d(String tag, String msg) {
        if(DEBUG) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if(DEBUG) Log.d(tag, msg, tr);
    }
    
    public static void i(String tag, String msg) {
        if(DEBUG) Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if(DEBUG) Log.i(tag, msg, tr);
    }
    
    public static void w(String tag, String msg) {
        if(DEBUG) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if(DEBUG) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if(DEBUG)  Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // Unlike every other method here, this one ignores DEBUG, so errors with a throwable are
        // still logged after closeLog.
        Log.e(tag, msg, tr);
    }

	public static void closeLog() {
		Lug.DEBUG = false;
	}

}
