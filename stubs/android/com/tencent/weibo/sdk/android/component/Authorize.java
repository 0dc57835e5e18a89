/*
 * Stand-in for the Tencent Weibo SDK (the sign-in service is not rebuilt; nothing here contacts a
 * network): the sign-in screen. It shows nothing and finishes at once with AUTH_RESULT set to
 * answer, which is AUTH_CANCEL unless a test sets it. AUTH_SUCCESS also keeps accessToken as the
 * "ACCESS_TOKEN" value, as a passed sign-in would; without an accessToken it answers AUTH_FAIL.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;

public class Authorize extends Activity {
	public static final int REQUEST_CODE = 1024;
	public static final String AUTH_RESULT = "auth_result";
	public static final int AUTH_SUCCESS = 1;
	public static final int AUTH_FAIL = 2;
	public static final int AUTH_CANCEL = 3;

	/** What the sign-in answers. */
	public static int answer = AUTH_CANCEL;
	/** The token a successful sign-in keeps. */
	public static String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int result = answer;
		if (result == AUTH_SUCCESS) {
			if (TextUtils.isEmpty(accessToken))
				result = AUTH_FAIL;
			else
				Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", accessToken);
		}
		setResult(RESULT_OK, new Intent().putExtra(AUTH_RESULT, result));
		finish();
	}
}
