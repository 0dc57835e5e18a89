/*
 * Stand-in for the QQ SDK (the share service is not rebuilt; nothing here contacts a network).
 * A share is answered on the main looper as a test set it: by default QQ is not installed (error
 * -6, which the app reads as such); with installed set, error fails it, cancel cancels it, and
 * otherwise it completes. The parameters of the last share are kept in lastParams.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
	/** Whether QQ is installed here; false unless a test sets it. */
	public static boolean installed;
	/** With QQ installed: the error a share fails with, or null. */
	public static UiError error;
	/** With QQ installed and no error: whether the user cancels the share. */
	public static boolean cancel;
	/** The parameters of the last share, or null. */
	public static Bundle lastParams;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastParams = params;
		final boolean isInstalled = installed;
		final UiError answer = error;
		final boolean cancelled = cancel;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isInstalled)
					listener.onError(new UiError(-6, "QQ is not installed", null));
				else if (answer != null)
					listener.onError(answer);
				else if (cancelled)
					listener.onCancel();
				else
					listener.onComplete(new JSONObject());
			}
		});
	}
}
