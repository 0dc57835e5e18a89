/*
 * Stand-in for the Sina Weibo SDK (the share service is not rebuilt): a failed sign-in or request.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
