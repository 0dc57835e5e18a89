/*
 * Stand-in for the Sina Weibo SDK (the sign-in service is not rebuilt; nothing here contacts a
 * network). authorize answers on the main looper as a test set it: with authValues it completes
 * with those values, with authError it fails with that message, and otherwise the user cancels.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	/** The values a sign-in completes with, or null. */
	public static Bundle authValues;
	/** Without authValues: the message a sign-in fails with, or null for a cancelled sign-in. */
	public static String authError;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = authValues;
		final String error = authError;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values != null)
					listener.onComplete(values);
				else if (error != null)
					listener.onWeiboException(new WeiboException(error));
				else
					listener.onCancel();
			}
		});
	}

	/** authorize starts no other screen here, so no result comes back to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
