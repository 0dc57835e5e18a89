/*
 * Stand-in for the Tencent Weibo SDK (the sign-in service is not rebuilt): the token of a passed
 * sign-in through the Tencent Weibo client.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
