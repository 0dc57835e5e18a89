/*
 * Wraps the server's account requests as static asynchronous calls: salt lookup, login, SMS code
 * send and check, registration and password reset. Each method fills a parameter map and points an
 * HttpGet at a path resolved by BaseData.getUrl. It then turns caching off and starts the
 * connection, and the reply arrives later in a QLHttpResult callback. That callback parses the
 * body as JSON, treats jht_error_code 0 as success and reports to the caller's Listener as an
 * Integer status plus a payload, with 1 for success and negative values for failure. The class has
 * no fields, so no state is shared between calls.
 */
package com.bravitor.controller;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.QLStringUtils;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONObject;

public class UserLoginController {
	/**
	 * Reports 1 with the passwordSalt value when the request succeeds and existLoginName equals
	 * the literal tested below. It reports -1 when the flag differs, and -2 with null when json is
	 * null or jht_error_code is not 0.
	 */
	public static void getSalt(final Context context, String loginName,final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/login/getSalt.action"));
		// LinkedHashMap keeps the parameters in the order they are put here.
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("loginName", loginName);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					// A null or cancelled listener has nobody waiting for the result, so the reply
					// is dropped without being parsed.
					if (callBack != null && !callBack.isCancel()) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							if (QLJsonUtil.doString(json.get("existLoginName")).equals("ture")) {
								callBack.onCallBack(1, QLJsonUtil.doString(json.get("passwordSalt")));
							} else {
								callBack.onCallBack(-1, null);
							}
						} else {
							callBack.onCallBack(-2, null);
						}
					}
				} catch (Exception e) {
					// Any exception from parsing or from the listener itself is printed and
					// swallowed, and the listener then gets no further call for this request.
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Sends the login name, the push registration ID from JPushInterface and the getMD5Str value
	 * of the password. The password itself is never put into the request map.
	 */
	public static void userLogin(final Context context, String username, String password,final Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/login/login.action"));
		
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("loginName", username);
		entity.put("registrationId", JPushInterface.getRegistrationID(context));
		String passwordmd5 = QLStringUtils.getMD5Str(password);
		entity.put("passwordMd5", passwordmd5);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							// Success list positions are fixed: 0 user_id, 1 token, 2 alias, 3
							// tag, 4 jht_error_msg.
							List<String> array = new ArrayList<>();
							array.add(QLJsonUtil.doString(json.get("user_id")));
							array.add(QLJsonUtil.doString(json.get("token")));
							array.add(QLJsonUtil.doString(json.get("alias")));
							array.add(QLJsonUtil.doString(json.get("tag")));
							array.add(QLJsonUtil.doString(json.get("jht_error_msg")));
							callBack.onCallBack(1, array);
						} else {
							List<String> array = new ArrayList<>();
							// The failure list holds exactly one element: the server's
							// jht_error_msg when json is not null, otherwise the fixed fallback
							// message.
							array.add(json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
							callBack.onCallBack(-1, array);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取手机验证码
	 * 
	 * @param context
	 * @param mobileNumber
	 * @param forWhat
	 * @param callBack
	 */
	public static void sendMobilevalidateCode(final Context context, String mobileNumber,int forWhat,
			final Listener<Integer, String> callBack) {
		// Reports 1 with the server message on jht_error_code 0 and -1 with the server message on
		// any other code. Only a null json gives -2 with null, whereas checkMobilevalidateCode
		// folds that case into -1.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/login/sendMobileValidateCode.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("mobileNumber", mobileNumber);
		entity.put("forWhat", forWhat);
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null) {
							if (QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
								callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
							}else {
								callBack.onCallBack(-1,QLJsonUtil.doString(json.get("jht_error_msg")));
							}
						} else {
							callBack.onCallBack(-2, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 校验手机验证码
	 * 
	 * @param context
	 * @param mobileNumber
	 * @param forWhat
	 * @param callBack
	 */
	public static void checkMobilevalidateCode(final Context context, String mobileNumber,
			int forWhat, String mobileValidateCode,final Listener<Integer, String> callBack) {
		// Both failure cases share status -1. A non-zero code carries the server's jht_error_msg,
		// and a null json carries the fixed fallback text.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/login/checkMobileValidateCode.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("mobileNumber", mobileNumber);
		entity.put("mobileValidateCode", mobileValidateCode);
		entity.put("forWhat", forWhat);
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else {
							callBack.onCallBack(-1, json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 用户注册
	 * @param context
	 * @param mobileValidateCode
	 * @param mobileNumber
	 * @param passwordSalt
	 * @param password
	 * @param invitationCode
	 * @param callBack
	 */
	public static void userRegister(final Context context,String mobileValidateCode,String mobileNumber, String passwordSalt,String password,String invitationCode, 
			final Listener<Integer, List<String>> callBack) {
		// As in userLogin, the password goes out only as its getMD5Str value, while passwordSalt
		// is sent exactly as the caller passes it.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/login/register.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("mobileNumber", mobileNumber);
		entity.put("mobileValidateCode", mobileValidateCode);
		entity.put("passwordSalt", passwordSalt);
		entity.put("registrationId", JPushInterface.getRegistrationID(context));
		String passwordMd5= QLStringUtils.getMD5Str(password);
		entity.put("passwordMd5", passwordMd5);
		// An empty invitation code leaves the parameter out of the request. A null one throws
		// NullPointerException here, before any request is started.
		if (!invitationCode.equals("")) {
			entity.put("invitationCode", invitationCode);
		}
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							// The success list has three entries, token, alias and tag, at indexes
							// 0 to 2. Unlike userLogin it carries no user_id and no message.
							List<String> array = new ArrayList<>();
							array.add(QLJsonUtil.doString(json.get("token")));
							array.add(QLJsonUtil.doString(json.get("alias")));
							array.add(QLJsonUtil.doString(json.get("tag")));
							callBack.onCallBack(1, array);
						} else {
							// Failure is reported the same way as in userLogin: a single message,
							// from the server or the fallback.
							List<String> array = new ArrayList<>();
							array.add(json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
							callBack.onCallBack(-1,array);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 忘记密码
	 * @param context
	 * @param mobileNumber
	 * @param mobileValidateCode
	 * @param callBack
	 */
	public static void getForgetPassword(final Context context,
			String mobileNumber, String mobileValidateCode,String password,
			final Listener<Integer, List<String>> callBack) {
		// Sends the phone number, the SMS code and the getMD5Str value of the new password. The
		// reply is reported in the same shapes as userRegister: three entries on success, one
		// message on failure.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/login/getForgetPassword.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("mobileNumber", mobileNumber);
		entity.put("mobileValidateCode", mobileValidateCode);
		String passwordMd5= QLStringUtils.getMD5Str(password);
		entity.put("passwordMd5", passwordMd5);
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							List<String> array = new ArrayList<>();
							array.add(QLJsonUtil.doString(json.get("token")));
							array.add(QLJsonUtil.doString(json.get("alias")));
							array.add(QLJsonUtil.doString(json.get("tag")));
							callBack.onCallBack(1, array);
						} else {
							List<String> array = new ArrayList<>();
							array.add(json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
							callBack.onCallBack(-1,array);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
