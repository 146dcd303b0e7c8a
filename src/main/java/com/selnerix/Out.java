/*
 * Static logging helpers that write debug and error lines under TAG, which any caller can change.
 */
package com.selnerix;

import android.util.Log;

/**
 * Logs through android.util.Log under TAG.
 */
public final class Out {
	public static String TAG = "Out";
	public static String logToSend = "";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void ex(Exception ex) {
		Log.e(TAG, ex.toString(), ex);
	}
}
