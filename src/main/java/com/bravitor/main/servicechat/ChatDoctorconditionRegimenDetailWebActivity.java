/*
 * Hosts a bundled Cordova page showing a condition regimen detail. onCreate copies the launching
 * intent's extras into fields, and postParams returns them as a map. The static schatActivity
 * field exposes the latest instance. The back key closes this screen and opens
 * ServiceChatActivity.
 */
package com.bravitor.main.servicechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

/**
 * chat--doctorcondition-regimen
 * conditionRegimenDetail/condition-regimen-detail.html
 * 
 * 
 */
public class ChatDoctorconditionRegimenDetailWebActivity extends
		CordovaActivity {

	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public static ChatDoctorconditionRegimenDetailWebActivity schatActivity;

	private String token = "";
	private String userId = "";
	private String serviceId = "";
	private String freeClinic = "";
	private String serviceState = "";
	private String showpage="";
	private String name="";
	private String medicalRecordId="0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		schatActivity = this;
		// Replaces the "0" default and becomes null when the intent has no such extra.
		medicalRecordId = getIntent().getStringExtra("medicalRecordId");
		// Read under the key "myserviceId" but returned by postParams under "serviceId".
		serviceId = getIntent().getStringExtra("myserviceId");
		freeClinic = getIntent().getStringExtra("freeClinic");
		serviceState = getIntent().getStringExtra("serviceState");
		userId = getIntent().getStringExtra("userId");
		name= getIntent().getStringExtra("name");

		// The time query value differs on each load, so the WebView does not serve a cached copy
		// of the page.
		super.loadUrl("file:///android_asset/www/servicechat/conditionRegimenDetail/condition-regimen-detail.html?time="
				+ System.currentTimeMillis());

	}

	/**
	 * Builds a new map on each call, so changing the map does not touch the fields.
	 */
	public Map<String, Object> postParams() {
		Map<String, Object> mapSet = new HashMap<String, Object>();

		mapSet.put("medicalRecordId", medicalRecordId);
		mapSet.put("serviceId", serviceId);
		mapSet.put("freeClinic", freeClinic);
		mapSet.put("serviceState", serviceState);
		mapSet.put("userId", userId);
		mapSet.put("name", name);
		return mapSet;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes this page and explicitly starts the service chat list rather than relying
		// on the back stack.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			Intent intents = new Intent(this,ServiceChatActivity.class);
			startActivity(intents);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
