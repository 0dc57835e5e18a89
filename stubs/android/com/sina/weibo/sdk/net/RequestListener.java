/*
 * Stand-in for the Sina Weibo SDK (the share service is not rebuilt): how a request's reply is
 * reported.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
