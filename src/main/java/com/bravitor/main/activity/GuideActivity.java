/*
 * Shows the guide layout until the start button is pressed, then opens the login screen.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravitor.main.R;

/**
 * 首次启动的引导页: shown once, then the login screen.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Closing the guide keeps it off the back stack, so back from login does not
				// return here.
				finish();
			}
		});
	}
}
