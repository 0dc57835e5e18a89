/*
 * Stand-in for the WeChat SDK (the share service is not rebuilt): the API object the app gets from
 * WXAPIFactory. What it answers is set by WXAPIFactory's public fields.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
