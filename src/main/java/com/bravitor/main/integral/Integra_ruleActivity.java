package com.bravitor.main.integral;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravitor.main.R;

/**
 * Points rules, opened from the rule button in the header of Integra_List.
 */
public class Integra_ruleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integra_rule);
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
