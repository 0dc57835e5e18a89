/*
 * Stand-in for the Sina Weibo SDK (the share service is not rebuilt): an error reply
 * ({"error": ..., "error_code": ..., "request": ...}); every field is null when the text is not
 * such JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		if (json == null)
			return info;
		try {
			JSONObject o = new JSONObject(json);
			info.error = o.optString("error", null);
			info.error_code = o.optString("error_code", null);
			info.request = o.optString("request", null);
		} catch (JSONException e) {
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
