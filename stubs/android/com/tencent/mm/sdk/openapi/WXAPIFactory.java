/*
 * Stand-in for the WeChat SDK (the share service is not rebuilt; nothing here contacts a network).
 * WeChat counts as not installed unless a test sets installed; every request the app sends is
 * kept in lastReq, so a test can read the message the app built, and sendReq answers whether
 * WeChat took it (only when installed).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	/** Whether WeChat is installed here; false unless a test sets it. */
	public static boolean installed;
	/** The last request the app sent, or null. */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String appId) {
				registered = installed;
				return registered;
			}

			@Override
			public void unregisterApp() {
				registered = false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return installed && registered;
			}
		};
	}
}
