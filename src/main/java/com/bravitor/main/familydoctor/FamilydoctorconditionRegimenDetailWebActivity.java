/*
 * Shows the bundled condition and regimen detail page for one medical record in a Cordova
 * activity. onCreate copies the record id, service id, title and user id from the Intent,
 * postParams returns them as a map, and Back replaces the screen with a FamilyChatActivity for the
 * same service and patient.
 */
package com.bravitor.main.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class FamilydoctorconditionRegimenDetailWebActivity extends CordovaActivity {
	
	private String title = "";
	private String medicalRecordId = "0";
	private int serviceId = 0;
	private int userid = 0;
	
	
	/**
	 * 静态对象，在外部activity存在
	 * **/
	public static FamilydoctorconditionRegimenDetailWebActivity schatActivity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schatActivity = this;

		//接收参数
		Intent intent = getIntent();
		// getStringExtra yields null if the Intent has no medicalRecordId, which replaces the "0"
		// default.
		medicalRecordId = intent.getStringExtra("medicalRecordId");
		// This screen reads the lower-case key serviceId, while its back navigation writes
		// SERVICEID, the key the other screens in this package read.
		serviceId = intent.getIntExtra("serviceId", 0);
		title = intent.getStringExtra("title");
		userid = intent.getIntExtra("userid", 0); //就诊人ID
		this.loadUrl("file:///android_asset/www/familydoctor/conditionRegimenDetail/condition-regimen-detail.html?"+"time="+(System.currentTimeMillis()));
	}

	//访问需要参数的时候可以传递
	public Map<String, Object> postParams()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("medicalRecordId", medicalRecordId);
		params.put("serviceId",serviceId);
		params.put("title", title);
		params.put("userid",userid);
		return params;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and opens a new FamilyChatActivity of the same service and
		// patient.
		if (KeyEvent.KEYCODE_BACK == keyCode) {	
			finish();
			Intent intents = new Intent(FamilydoctorconditionRegimenDetailWebActivity.this, FamilyChatActivity.class);
			// The value read as serviceId is passed on under SERVICEID, and userid becomes
			// patientPortraintId for the chat screen.
			intents.putExtra("SERVICEID", serviceId);
			intents.putExtra("patientPortraintId", userid);
			startActivity(intents);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
