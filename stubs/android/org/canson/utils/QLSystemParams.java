/*
 * Stand-in for the maker's org.canson library, which no registry serves: the device's ids. An app
 * may no longer read the IMEI or IMSI, so the Android id stands for both when they are refused.
 */
package org.canson.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class QLSystemParams {
	private final Context context;

	private QLSystemParams(Context context) {
		this.context = context;
	}

	public static QLSystemParams getInstance(Context context) {
		return new QLSystemParams(context.getApplicationContext());
	}

	private String androidId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getImei() {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
			return id != null ? id : androidId();
		} catch (RuntimeException e) {
			return androidId();
		}
	}

	public String getImsi() {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return id != null ? id : androidId();
		} catch (RuntimeException e) {
			return androidId();
		}
	}
}
