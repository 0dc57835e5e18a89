/*
 * Stand-in for the Tencent Weibo SDK (the share service is not rebuilt): the result of a request.
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean success;
	private final Object obj;
	private final String errorMessage;

	public ModelResult(boolean success, Object obj, String errorMessage) {
		this.success = success;
		this.obj = obj;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}

	public String getError_message() {
		return errorMessage;
	}
}
