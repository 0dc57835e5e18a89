/*
 * Confirmation screen shown after a password change. The header back button and the changPw_back
 * button both simply finish it. Neither one starts another screen.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravitor.main.R;

public class PersonalChangePwOkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_change_pw_ok);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.changPw_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
