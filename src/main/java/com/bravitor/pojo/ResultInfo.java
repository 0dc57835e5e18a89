/*
 * Wraps the outcome of a server call, built either empty or from a JSON reply holding a success
 * flag, an error message and an error code.
 */
package com.bravitor.pojo;

import org.android.util.json.JJsonUtil;
import org.canson.utils.debug.QLLog;
import org.json.simple.JSONObject;

/**
 * 控制层返回结果
 */
public class ResultInfo {

	private boolean success = false;//判断是否操作成功
	
	private String msg;//错误信息
	
	private int code = -1;//错误代码
	
	public ResultInfo() {
		
	}
	
	/**
	 * A null object is logged and leaves the defaults, false and -1. Otherwise code 0 forces
	 * success: a reply with success false and error code 0 still yields isSuccess() true.
	 */
	public ResultInfo(JSONObject result) {
		if(result == null) {
			QLLog.e("ResultInfo", "json is null");
			return;
		}
		success = JJsonUtil.doBoolean(result.get("success"));
		msg = JJsonUtil.doString(result.get("jht_error_msg"));
		code = JJsonUtil.doInt(result.get("jht_error_code"));

        if(code == 0)
            success = true;
	}
	
	public String toString() {
		String info = "success : " + success;
		info += " , code : " + code; 
		info += " , msg : " + msg;
		return "[" + info + "]";
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
}
