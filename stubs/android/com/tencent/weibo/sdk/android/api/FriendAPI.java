/*
 * Stand-in for the Tencent Weibo SDK (the share service is not rebuilt; nothing here contacts a
 * network): checking and adding a followed account fail as unreachable, on the main looper.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class FriendAPI {

	public FriendAPI(AccountModel account) {
	}

	public void friendCheck(Context context, String format, String names, String fopenids, int flag,
			HttpCallback callback, Class<?> cls, int requestType) {
		unreachable(callback);
	}

	public void addFriend(Context context, String format, String name, String fopenids,
			HttpCallback callback, Class<?> cls, int requestType) {
		unreachable(callback);
	}

	private static void unreachable(final HttpCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new ModelResult(false, null, "network unreachable"));
			}
		});
	}
}
