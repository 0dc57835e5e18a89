/*
 * Stand-in for the Tencent Weibo SDK (the sign-in service is not rebuilt): how a sign-in through
 * the Tencent Weibo client is answered.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
