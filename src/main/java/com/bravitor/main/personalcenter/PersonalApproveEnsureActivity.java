package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravitor.main.R;

/**
 * Shown after the qualification certificate was uploaded: the certificate is now being reviewed.
 */
public class PersonalApproveEnsureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_approve_ensure);
		// head_back is looked up inside the header, so only the header's copy of that id is
		// matched.
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
