/*
 * Stand-in for the Tencent Weibo SDK (the share service is not rebuilt): the signed-in account.
 * The stand-in sends no request, so it keeps nothing of it.
 */
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	public AccountModel(String accessToken) {
	}
}
