/*
 * Stand-in for the maker's org.canson library, which no registry serves.
 */
package org.canson.utils.debug;

import android.util.Log;

public class QLLog {
	private static final String TAG = "QLLog";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
