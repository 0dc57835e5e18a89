package com.bravitor.main.conditionRegimen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bravitor.main.familydoctor.FamilyChatActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova host for the family's condition-regimen list page; the page asks the bridge for its
 * params under "conditionRegimen-list.html".
 */
public class conditionRegimenListWebActivity extends CordovaActivity {

	private int SERVICEID = 0;
	private int userid = 0;
	private String title = "";

	/**
	 * 静态对象，在外部activity存在
	 * **/
	public static conditionRegimenListWebActivity schatActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new instance replaces the earlier one, and this code never clears it.
		schatActivity = this;

		// 接收参数
		Intent intent = getIntent();
		SERVICEID = intent.getIntExtra("SERVICEID", 0);
		// getStringExtra returns null when the extra is absent, which replaces the "" default.
		title = intent.getStringExtra("title");
		userid = intent.getIntExtra("userid", 0); // 就诊人ID

		// The timestamp makes every load a distinct URL.
		this.loadUrl("file:///android_asset/www/familydoctor/conditionRegimenList/conditionRegimen-list.html?"
				+ "time=" + (System.currentTimeMillis()));
	}

	// 访问需要参数的时候可以传递
	public Map<String, Object> postParams() {
		// Key names differ from the intent extras: SERVICEID goes out as serviceId.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("serviceId", SERVICEID);
		params.put("title", title);
		params.put("userid", userid);
		return params;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the family chat of the same service and patient.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Sends SERVICEID back under the same name and userid as patientPortraintId.
			finish();
			Intent intents = new Intent(this, FamilyChatActivity.class);
			intents.putExtra("SERVICEID", SERVICEID);
			intents.putExtra("patientPortraintId", userid);
			startActivity(intents);
			// Returning true consumes Back, so the default handling does not run as well.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
