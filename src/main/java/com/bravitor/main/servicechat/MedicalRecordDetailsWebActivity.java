/*
 * Hosts one of two bundled Cordova pages for a service chat item, chosen by the "showpage" extra.
 * "1" loads the condition regimen chat; any other value, including a missing extra, loads the
 * medical record details. onCreate copies the intent extras into fields and postParams hands them
 * back as a map. The static schatActivity field keeps the latest instance, and the back key
 * reopens ServiceChatActivity.
 */
package com.bravitor.main.servicechat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

/**
 * chat--服务聊天--通过某条服务/服务咨询的列表--进入次级聊天
 * conditionRegimen/condition-regimen-chat.html
 * medicalRecord/medical-record-details.html
 * 
 * 
 */
public class MedicalRecordDetailsWebActivity extends CordovaActivity {


	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public static MedicalRecordDetailsWebActivity schatActivity;

	private String token = "";
	private String userId = "";
	private String serviceId = "";
	private String freeClinic = "";
	private String serviceState = "";
	private String showpage="";
	private String name="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		schatActivity = this;
		
		serviceId = getIntent().getStringExtra("serviceId");
		freeClinic = getIntent().getStringExtra("freeClinic");
		serviceState = getIntent().getStringExtra("serviceState");
		userId = getIntent().getStringExtra("userId");
		showpage = getIntent().getStringExtra("showpage");
		name= getIntent().getStringExtra("name");
		// Calling equals on the constant means a null "showpage" does not throw; it falls through
		// to the medical record page.
		if("1".equals(showpage)){
				// The time parameter changes on each load so the page is not taken from the
				// WebView cache.
				super.loadUrl("file:///android_asset/www/servicechat/conditionRegimen/condition-regimen-chat.html?time="
						+ System.currentTimeMillis());
		}else{
				super.loadUrl("file:///android_asset/www/servicechat/medicalRecord/medical-record-details.html?time="
						+ System.currentTimeMillis());
		}

	}

	/**
	 * Returns a fresh map on each call; unlike the regimen detail page, it carries no
	 * medicalRecordId.
	 */
	public Map<String, Object> postParams() {
		Map<String, Object> mapSet = new HashMap<String, Object>();
		mapSet.put("serviceId", serviceId);
		mapSet.put("freeClinic", freeClinic);
		mapSet.put("serviceState", serviceState);
		mapSet.put("userId", userId);
		mapSet.put("name", name);
		return mapSet;

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "Started the activity.");
		// handleStart is forwarded only when the Cordova web view exists.
		if (this.appView != null) {
			this.appView.handleStart();
		}
	}

	/**
	 * Back finishes this page and explicitly starts ServiceChatActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			Intent intents = new Intent(this,ServiceChatActivity.class);
			startActivity(intents);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
