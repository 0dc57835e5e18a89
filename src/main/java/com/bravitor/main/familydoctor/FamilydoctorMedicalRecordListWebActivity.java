/*
 * Shows the bundled medical record list page in a Cordova activity, keeping the service id, title
 * and user id from its Intent for postParams to return as a map. Back swaps this screen for a
 * FamilyChatActivity and passes the user id on as patientPortraintId.
 */
package com.bravitor.main.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class FamilydoctorMedicalRecordListWebActivity extends CordovaActivity {

	private int SERVICEID = 0;
	/**
	 * This is read with getIntExtra, so a missing extra, or one stored under this key as another
	 * type, leaves 0.
	 */
	private int userid = 0;
	private String title = "";

	/**
	 * 静态对象，在外部activity存在
	 * **/
	public static FamilydoctorMedicalRecordListWebActivity schatActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schatActivity = this;

		// 接收参数
		Intent intent = getIntent();
		SERVICEID = intent.getIntExtra("SERVICEID", 0);
		title = intent.getStringExtra("title");
		userid = intent.getIntExtra("userid", 0); // 就诊人ID

		Log.v("=====", SERVICEID+".........."+userid);
		
		// The millisecond timestamp gives each load a distinct URL.
		this.loadUrl("file:///android_asset/www/familydoctor/medicalRecordList/medicalRecord-list.html?"
				+ "time=" + (System.currentTimeMillis()));
	}

	// 访问需要参数的时候可以传递
	public Map<String, Object> postParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("serviceId", SERVICEID);
		params.put("title", title);
		// Here userid is an int, while the detail screen's postParams puts a String under the same
		// key.
		params.put("userid", userid);
		return params;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and starts a new FamilyChatActivity of the same service and
		// patient instead of returning up the stack.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			Intent intents = new Intent(
					FamilydoctorMedicalRecordListWebActivity.this,
					FamilyChatActivity.class);
			intents.putExtra("SERVICEID", SERVICEID);
			intents.putExtra("patientPortraintId", userid);
			startActivity(intents);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
