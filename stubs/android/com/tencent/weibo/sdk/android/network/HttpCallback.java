/*
 * Stand-in for the Tencent Weibo SDK (the share service is not rebuilt): how a request's result
 * (a ModelResult) is reported.
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
