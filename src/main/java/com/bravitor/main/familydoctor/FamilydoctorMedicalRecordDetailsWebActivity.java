/*
 * Shows a medical record detail page from the app's bundled web assets in a Cordova activity, and
 * keeps the service, title, user and patient values from its Intent so postParams can return them
 * as a map. The Back key replaces this screen with a FamilyChatActivity built from the same
 * service and patient ids.
 */
package com.bravitor.main.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class FamilydoctorMedicalRecordDetailsWebActivity extends CordovaActivity {
	
	/**
	 * These fields are filled from Intent extras. getStringExtra yields null when an extra is
	 * absent, so title and userid then lose their "" and "0" defaults.
	 */
	private int SERVICEID = 0;
	private int patientPortraintId = 0;
	private String title = "";
	private String userid = "0";
	
	/**
	 * 静态对象，在外部activity存在
	 * **/
	public static FamilydoctorMedicalRecordDetailsWebActivity schatActivity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each onCreate overwrites this static, so it points at the most recently created
		// instance.
		schatActivity = this;

		//接收参数
		Intent intent = getIntent();
		SERVICEID = intent.getIntExtra("SERVICEID", 0);
		title = intent.getStringExtra("title");
		userid = intent.getStringExtra("userid");
		patientPortraintId = intent.getIntExtra("patientPortraintId",0); //就诊人ID
		// The current-millis query makes each loaded URL distinct.
		this.loadUrl("file:///android_asset/www/familydoctor/medicalRecord/medical-record-details.html?"+"time="+(System.currentTimeMillis()));
	}

	//访问需要参数的时候可以传递
	public Map<String, Object> postParams()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// The key case differs from the Intent: SERVICEID arrives as an extra and is handed on
		// here as serviceId.
		params.put("serviceId",SERVICEID);
		params.put("title", title);
		params.put("userid",userid);
		params.put("patientPortraintId",patientPortraintId);
		return params;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and opens a new FamilyChatActivity of the same service and
		// patient rather than returning to the previous one.
		if (KeyEvent.KEYCODE_BACK == keyCode) {	
			finish();
			Intent intents = new Intent(FamilydoctorMedicalRecordDetailsWebActivity.this, FamilyChatActivity.class);
			intents.putExtra("SERVICEID", SERVICEID);
			intents.putExtra("patientPortraintId", patientPortraintId);
			startActivity(intents);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
