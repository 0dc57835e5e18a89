/*
 * Stand-in for the Sina Weibo SDK (the sign-in service is not rebuilt): the app's key, redirect
 * address and scope for a sign-in. The stand-in asks no server, so it keeps none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
