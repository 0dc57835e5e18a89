/*
 * Exposes native features to web pages hosted in Cordova: execute dispatches an action name from
 * JavaScript to token storage, toasts, screen navigation, page parameters or a date picker. The
 * session token lives in QLConstant.token. setToken also writes it to the userinfo table, and
 * getParams and gotoPage copy its current value into what they hand out. getParams takes per-page
 * parameters from static schatActivity fields on the web activities. UI work is posted to the
 * activity's UI thread, and the date picker answers its JavaScript callback later, once the user
 * sets a date.
 */
package com.bravitor.h5.plugins;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Toast;

import com.bravitor.main.activity.BookManagerDetailActivity;
import com.bravitor.main.activity.BookManagerHistoryListWebActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.conditionRegimen.conditionRegimenListWebActivity;
import com.bravitor.main.familydoctor.FamilyChatActivity;
import com.bravitor.main.familydoctor.FamilyDoctorActivity;
import com.bravitor.main.familydoctor.FamilydoctorMedicalRecordDetailsWebActivity;
import com.bravitor.main.familydoctor.FamilydoctorMedicalRecordListWebActivity;
import com.bravitor.main.familydoctor.FamilydoctorconditionRegimenDetailWebActivity;
import com.bravitor.main.personalcenter.OffLineBookingWebActivity;
import com.bravitor.main.personalcenter.PersonalServiceSettingActivity;
import com.bravitor.main.servicechat.ChatDoctorconditionRegimenDetailWebActivity;
import com.bravitor.main.servicechat.MedicalRecordDetailsWebActivity;
import com.bravitor.main.servicechat.ServiceChatActivity;
import com.bravitor.main.servicechat.ServiceChat_chatActivity;
import com.bravitor.main.utils.StringTools;
import com.bravitor.sqlite.SqliteUtils;

import java.util.Calendar;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.canson.QLConstant;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JhtCordovaPluginBridge extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean re = false;

		try {
			if (action.equals("setToken")) {
				this.setToken(args.getString(0));
				callbackContext.success();
			} else if (action.equals("getToken")) {
				callbackContext.success(this.getToken());
			} else if (action.equals("showToast")) {
				// 弹出toast
				this.showToast(args.getString(0), args.getInt(1));
				callbackContext.success();
			} else if (action.equals("gotoPage")) {
				this.gotoPage(args);
				callbackContext.success();
			} else if (action.equals("getParams")) {
				callbackContext.success(this.getParams(args.getString(0)));
			} else if(action.equals("datePicker")){
				// No result is sent here; the callback is completed later, inside the dialog's
				// date-set listener.
				String message = args.getString(0);
				datePicker(message,callbackContext);
			} else {
				return re;
			}
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
		return true;

	}
	
	/**
	 * Opens a DatePickerDialog preset to today's date. When a date is set, it answers the page
	 * with a JSON object holding year, month and day. The dialog is built inside a Runnable posted
	 * with runOnUiThread, so this method returns before the dialog appears.
	 */
	public synchronized void datePicker(String message, CallbackContext callbackContext) {
		// Calendar.MONTH is zero-based, the same base DatePickerDialog takes, so the value is
		// passed to the dialog unchanged.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		final CordovaInterface cordova = this.cordova;
		Runnable runnable = new Runnable() {  
            public void run() {
            	DatePickerDialog dialog=new DatePickerDialog(cordova.getActivity(), new DatePickerDialog.OnDateSetListener() {
	    			@Override
	    			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	    				 JSONObject userChoice = new JSONObject();
	    				 try {
	    					 userChoice.put("year", year);
	    					 // Converts the month to the range 1 to 12 for the page: picking March
	    					 // gives monthOfYear 2, sent as month 3.
	    					 userChoice.put("month", monthOfYear+1);
	    					 userChoice.put("day", dayOfMonth);
	    				 } catch (JSONException e) {
	    					 callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
	    					 callbackContext.error("Expectedone non-empty string argument.");
	    				 }
	    				 callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, userChoice));
	    				 callbackContext.success(message);
	    			}
            	}, mYear, mMonth, mDay);
            	dialog.show();
            }
		};
		cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * 弹出提示信息
	 * 
	 * @param message
	 * @param dutration
	 */
	private void showToast(final String message, final int dutration) {
		final CordovaInterface cordova = this.cordova;

		// Cordova calls execute on the WebView's bridge thread, which has no Looper to toast on
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The duration argument from the page selects the length: 1 gives
				// Toast.LENGTH_LONG, any other value gives Toast.LENGTH_SHORT.
				if (dutration == 1) {
					Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each known page name maps to one web activity. That activity's static schatActivity supplies
	 * a map from postParams, the current token is added under "token", and the map is serialised
	 * with StringTools.simpleMapToJsonStr. An unlisted page name returns an empty string instead
	 * of failing. A null schatActivity throws NullPointerException, which execute turns into an
	 * error callback.
	 */
	String getParams(String pageName) {
		String tmp_params = "";
		// Two page names share the same source, MedicalRecordDetailsWebActivity, so both pages
		// receive identical parameters.
		if ("medical-record-details.html".equals(pageName) || "condition-regimen-chat.html".equals(pageName)) {
			Map<String, Object> params = MedicalRecordDetailsWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		} else if ("Off-Line-Booking.html".equals(pageName)) {
			Map<String, Object> params = OffLineBookingWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		} else if ("familydoctor-medical-record-details.html".equals(pageName)) {
			Map<String, Object> params = FamilydoctorMedicalRecordDetailsWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		} else if ("medicalRecord-list.html".equals(pageName)) {
			Map<String, Object> params = FamilydoctorMedicalRecordListWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		} else if ("conditionRegimen-list.html".equals(pageName)) {
			Map<String, Object> params = conditionRegimenListWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		} else if ("ordermanger-Diagnosis-History-list.html".equals(pageName)) {
			Map<String, Object> params = BookManagerHistoryListWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		} else if ("condition-regimen-detail.html".equals(pageName)) {
			Map<String, Object> params = FamilydoctorconditionRegimenDetailWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		}else if ("condition-regimen-chat-detail.html".equals(pageName)) {
			Map<String, Object> params = ChatDoctorconditionRegimenDetailWebActivity.schatActivity.postParams();
			params.put("token", this.getToken());
			tmp_params = StringTools.simpleMapToJsonStr(params);
		}
		return tmp_params;
	}

	/**
	 * Updates the in-memory token first, so getToken returns the new value at once. The token is
	 * then stored in the userinfo table, writing only the row whose id is 1.
	 */
	void setToken(String token) {
		QLConstant.token = token;
		SqliteUtils sql = new SqliteUtils(this.cordova.getActivity());
		String tbname = "userinfo";
		ContentValues values = new ContentValues();
		values.put("token", token);
		sql.update(tbname, values, "id=?", new String[] { "1" });
	}

	String getToken() {
		return QLConstant.token;
	}

	/**
	 * Reads pageName from the first argument object and starts the matching activity through
	 * cordova.startActivityForResult, with request code 0 and this plugin as the receiver.
	 * Required keys are read with getString or getInt, so a missing key throws JSONException.
	 * Values passed through Integer.parseInt throw NumberFormatException when not numeric. These
	 * failures, like an unknown pageName, reach execute's catch and become an error callback.
	 */
	void gotoPage(JSONArray args) throws Exception {
		JSONObject arg_object = args.getJSONObject(0);
		Intent intent;
		String pageName = arg_object.getString("pageName");
		if (pageName.equals("home")) {
			// 返回首页
			intent = new Intent(cordova.getActivity(), MainActivity.class);
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("ServiceChatActivity")) { // 跳转到服务聊天列表
			intent = new Intent(this.cordova.getActivity(), ServiceChatActivity.class);
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("ServiceChatChatActivity")) {// 跳转到服务聊天
			intent = new Intent(this.cordova.getActivity(), ServiceChat_chatActivity.class);
			intent.putExtra("token", this.getToken());
			intent.putExtra("freeClinic", arg_object.getString("freeClinic"));
			// Here serviceId and userId are parsed and sent as int extras, while
			// MedicalRecordDetailsWebActivity gets them as String extras. Each target activity
			// must read them with the getter of the matching type.
			intent.putExtra("serviceId", Integer.parseInt(arg_object.getString("serviceId")));
			intent.putExtra("serviceState", arg_object.getString("serviceState"));
			intent.putExtra("name", arg_object.getString("name"));
			// sendCase is optional: has() is checked first, so an absent key just leaves that
			// extra out.
			if(arg_object.has("sendCase")){
				intent.putExtra("sendCase", arg_object.getString("sendCase"));
			}
			intent.putExtra("userId", Integer.parseInt(arg_object.getString("userId")));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("MedicalRecordDetailsWebActivity")) { // 跳转到病历详情
			intent = new Intent(this.cordova.getActivity(), MedicalRecordDetailsWebActivity.class);
			intent.putExtra("token", this.getToken());
			intent.putExtra("freeClinic", arg_object.getString("freeClinic"));
			intent.putExtra("serviceId", arg_object.getString("serviceId"));
			intent.putExtra("serviceState", arg_object.getString("serviceState"));
			intent.putExtra("name", arg_object.getString("name"));
			intent.putExtra("showpage", arg_object.getString("showpage"));
			intent.putExtra("userId", arg_object.getString("userId"));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("FamilydoctorMedicalRecordDetailsWebActivity")) {// 跳转到普通病历详情
			intent = new Intent(this.cordova.getActivity(), FamilydoctorMedicalRecordDetailsWebActivity.class);
			intent.putExtra("token", this.getToken());
			// This branch reads upper-case SERVICEID and lower-case userid, and takes SERVICEID
			// and patientPortraintId as JSON ints rather than parsing strings.
			intent.putExtra("SERVICEID", arg_object.getInt("SERVICEID"));
			intent.putExtra("title", arg_object.getString("title"));
			intent.putExtra("userid", arg_object.getString("userid"));
			intent.putExtra("patientPortraintId", arg_object.getInt("patientPortraintId"));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("FamilyChatActivity")) {// 跳转到家庭聊天列表
			intent = new Intent(this.cordova.getActivity(), FamilyChatActivity.class);
			intent.putExtra("token", this.getToken());
			// The page sends serviceId as a string, and it is forwarded as an int under the
			// SERVICEID extra.
			intent.putExtra("SERVICEID", Integer.parseInt(arg_object.getString("serviceId")));
			intent.putExtra("patientPortraintId", Integer.parseInt(arg_object.getString("patientPortraintId")));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("BookManagerDetailActivity")) {// 跳转到详情
			intent = new Intent(this.cordova.getActivity(), BookManagerDetailActivity.class);
			intent.putExtra("token", this.getToken());
			// The page's orderid value is passed on under the orderCode extra name.
			intent.putExtra("orderCode", arg_object.getString("orderid"));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("BookManagerHistoryListWebActivity")) {// 跳转到历史诊疗
			intent = new Intent(this.cordova.getActivity(), BookManagerHistoryListWebActivity.class);
			intent.putExtra("token", this.getToken());
			intent.putExtra("userId", arg_object.getString("userId"));
			intent.putExtra("orderid", arg_object.getString("orderid"));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("FamilyDoctorActivity")) {// 跳转到家庭医生
			intent = new Intent(this.cordova.getActivity(), FamilyDoctorActivity.class);
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("PersonalServiceSettingActivity")) {// 跳转到服务设置
			intent = new Intent(this.cordova.getActivity(), PersonalServiceSettingActivity.class);
			intent.putExtra("token", this.getToken());
			// the contacts the settings screen hands on to the offline booking page
			if (!arg_object.isNull("contactName")) {
				intent.putExtra("contactName", arg_object.getString("contactName"));
			}
			if (!arg_object.isNull("contactPhone")) {
				intent.putExtra("contactPhone", arg_object.getString("contactPhone"));
			}
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("FamilydoctorMedicalRecordListWebActivity")) {// 跳转到家庭医生病历列表
			intent = new Intent(this.cordova.getActivity(), FamilydoctorMedicalRecordListWebActivity.class);
			intent.putExtra("token", this.getToken());
			// serviceId and userid arrive as strings and become int extras, and title stays a
			// string. The next branch handles its extras the same way.
			intent.putExtra("SERVICEID", Integer.parseInt(arg_object.getString("serviceId")));
			intent.putExtra("userid", Integer.parseInt(arg_object.getString("userid")));
			intent.putExtra("title", arg_object.getString("title"));
			this.cordova.startActivityForResult(this, intent, 0);
		} else if (pageName.equals("conditionRegimenListWebActivity")) {// 跳转到病情方案列表
			intent = new Intent(this.cordova.getActivity(), conditionRegimenListWebActivity.class);
			intent.putExtra("token", this.getToken());
			intent.putExtra("SERVICEID", Integer.parseInt(arg_object.getString("serviceId")));
			intent.putExtra("userid", Integer.parseInt(arg_object.getString("userid")));
			intent.putExtra("title", arg_object.getString("title"));
			this.cordova.startActivityForResult(this, intent, 0);
		} else {
			// An unrecognised pageName surfaces to the page as an error callback with this
			// message, through the catch in execute.
			throw new Exception("unknown pageName");
		}
	}
}
