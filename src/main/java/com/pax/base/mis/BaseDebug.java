/*
 * Wraps Android's Log with five per-level switches that all start off, so nothing is written until
 * debug(true) runs or a flag is set directly. Each message that is logged gets the local time
 * prefixed as month-day hour:minute:second.millis.
 */
package com.pax.base.mis;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDebug {

	public static boolean DEBUG_V = false;
	public static boolean DEBUG_D = false;
	public static boolean DEBUG_I = false;
	public static boolean DEBUG_W = false;
	public static boolean DEBUG_E = false;

	/**
	 * Turns all five levels on or off together; a single level can still be toggled through its
	 * public field.
	 */
	public static void debug(boolean t) {
		DEBUG_V = t;
		DEBUG_D = t;
		DEBUG_I = t;
		DEBUG_W = t;
		DEBUG_E = t;
	}
	
	public static void v(String TAG, String msg) {
		if(DEBUG_V)
			Log.v(TAG, buildMsg(msg));
	}

	public static void d(String TAG, String msg) {
		if(DEBUG_D)
			Log.d(TAG, buildMsg(msg));
	}

	public static void i(String TAG, String msg) {
		if(DEBUG_I)
			Log.i(TAG, buildMsg(msg));
	}

	public static void w(String TAG, String msg) {
		if(DEBUG_W)
			Log.w(TAG, buildMsg(msg));
	}

	public static void e(String TAG, String msg) {
		if(DEBUG_E)
			Log.e(TAG, buildMsg(msg));
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String buildMsg(String msg) {
		StringBuffer sb = new StringBuffer();
		// Creates a new SimpleDateFormat on each call, so no instance of that non-thread-safe
		// class is shared between threads; it uses the default time zone.
		sb.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date())).append(" ");
		sb.append(msg);
		return sb.toString();
	}
}
