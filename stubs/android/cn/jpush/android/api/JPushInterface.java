/*
 * Stand-in for the JPush push SDK (a push service, not rebuilt): the calls the app makes keep
 * their state in this process, and a notification reaches the app only as the broadcast that the
 * SDK would send (ACTION_NOTIFICATION_OPENED with EXTRA_EXTRA) to the app's receiver.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static String registrationId;

	public static void setDebugMode(boolean debug) {
	}

	public static synchronized void init(Context context) {
		if (registrationId == null)
			registrationId = UUID.randomUUID().toString().replace("-", "");
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static synchronized String getRegistrationID(Context context) {
		return registrationId == null ? "" : registrationId;
	}

	/**
	 * This stub answers at once with code 0 and the given alias and tags; JPush reports its
	 * server's answer later.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
