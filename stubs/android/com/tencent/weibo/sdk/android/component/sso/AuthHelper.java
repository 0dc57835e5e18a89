/*
 * Stand-in for the Tencent Weibo SDK (the sign-in service is not rebuilt; nothing here contacts a
 * network): a sign-in through the Tencent Weibo client. auth answers the registered listener on
 * the main looper: it passes with token when a test set one, otherwise the client is not
 * installed.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {
	/** The token a sign-in passes with, or null when the client is not installed. */
	public static WeiboToken token;
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void auth(Context context, String name) {
		final WeiboToken answer = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnAuthListener l = listener;
				if (l == null)
					return;
				if (answer != null)
					l.onAuthPassed("", answer);
				else
					l.onWeiBoNotInstalled();
			}
		});
	}

	public static void unregister(Context context) {
		listener = null;
	}
}
