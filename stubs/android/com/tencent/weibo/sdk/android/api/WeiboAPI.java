/*
 * Stand-in for the Tencent Weibo SDK (the share service is not rebuilt; nothing here contacts a
 * network). A post is kept in lastContent and lastPicUrl (null for a text or local picture post)
 * and answered on the main looper: it succeeds when a test set postSucceeds, otherwise it fails as
 * unreachable.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	/** Whether a post succeeds; false unless a test sets it. */
	public static boolean postSucceeds;
	public static String lastContent;
	public static String lastPicUrl;

	public WeiboAPI(AccountModel account) {
	}

	public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
			String picUrl, int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int requestType) {
		post(content, picUrl, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int requestType) {
		post(content, null, callback);
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int requestType) {
		post(content, null, callback);
	}

	private static void post(String content, String picUrl, final HttpCallback callback) {
		lastContent = content;
		lastPicUrl = picUrl;
		final ModelResult result = postSucceeds ? new ModelResult(true, null, null)
				: new ModelResult(false, null, "network unreachable");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
