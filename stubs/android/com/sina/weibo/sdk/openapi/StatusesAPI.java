/*
 * Stand-in for the Sina Weibo SDK (the share service is not rebuilt; nothing here contacts a
 * network). A post is kept in lastStatus and lastUrl (null for a text post) and answered on the
 * main looper: with reply set by a test it completes with that text, otherwise it fails as
 * unreachable.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	/** The reply text a post completes with, or null for a failure. */
	public static String reply;
	public static String lastStatus;
	public static String lastUrl;

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		post(status, imageUrl, listener);
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		post(status, null, listener);
	}

	private static void post(String status, String url, final RequestListener listener) {
		lastStatus = status;
		lastUrl = url;
		final String answer = reply;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer != null)
					listener.onComplete(answer);
				else
					listener.onWeiboException(new WeiboException("network unreachable"));
			}
		});
	}
}
