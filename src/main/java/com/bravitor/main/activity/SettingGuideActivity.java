/*
 * After registration, offers to fill in the profile or go straight to the home screen, passing on
 * the token it received.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravitor.main.R;
import com.bravitor.main.personalcenter.PersonalDataActivity;

/**
 * 注册成功后的引导: fill in the profile now, or go to the home screen.
 */
public class SettingGuideActivity extends Activity implements View.OnClickListener {
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_guide);
		token = getIntent().getStringExtra("token");
		findViewById(R.id.settingguide_data).setOnClickListener(this);
		findViewById(R.id.settingguide_main).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingguide_data:
			// MainActivity is started first so it lies below PersonalDataActivity, and leaving the
			// profile screen then lands on the home screen.
			startActivity(new Intent(this, MainActivity.class));
			startActivity(new Intent(this, PersonalDataActivity.class).putExtra("token", token));
			// Both choices close this guide, so back never returns to it.
			finish();
			break;
		case R.id.settingguide_main:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
