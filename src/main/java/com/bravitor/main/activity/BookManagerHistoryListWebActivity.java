/*
 * A Cordova screen that loads a bundled HTML page listing diagnosis history. It passes userId,
 * orderid and token from the intent as query parameters, plus the current time in milliseconds.
 * The static schatActivity is set to the latest created instance. postParams returns userId and
 * orderid in a new map.
 */
package com.bravitor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class BookManagerHistoryListWebActivity extends CordovaActivity {

	/**
	 * Assigned in onCreate and not cleared in this class, so it keeps referring to the last
	 * created instance.
	 */
	public static BookManagerHistoryListWebActivity schatActivity;
	private String orderid;
	private String token;
	private String userId="0";//用户的ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		schatActivity = this;
		
		Intent intent= getIntent();
		token = intent.getStringExtra("token");
		userId = intent.getStringExtra("userId");
		orderid = intent.getStringExtra("orderid");

		// The values are joined into the URL without encoding, so a null extra appears as the text
		// "null". The time value changes on each load, so the URL differs every time.
		loadUrl("file:///android_asset/www/orderManger/diagnosisHistory/Diagnosis-History-lists.html"+"?myuserId="+(userId)+"&myorderid="+
				(orderid)+"&mytoken="+(token)+"&time="+System.currentTimeMillis());
	}

	
	public Map<String, Object> postParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderid", orderid);
		return map;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. Back finishes and opens the booking's detail again (it
		// finished itself when this screen opened).
		if (4 == keyCode) {

			this.finish();
			// 跳转
			Intent intents = new Intent(this,BookManagerDetailActivity.class);
			// All three extras are passed back so the detail screen can fetch the same order again
			// by orderCode.
			intents.putExtra("token", token);
			intents.putExtra("userId", userId);
			intents.putExtra("orderCode", orderid);
			this.startActivity(intents);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
