/*
 * Screen that shows a family doctor's details. Its title comes from the "TITLE" extra, and the
 * back control closes the screen. The content is a FamilyDetailFragment built from the "SERVICEID"
 * and "TAB" extras. Both extras default to 0 when absent, and a TAB of 0 opens the doctor page.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravitor.main.R;

/**家庭医生详情
 */
public class FamilyDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_detail_activity);
		
		((TextView)findViewById(R.id.menu_title)).setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.menu_left_back).setVisibility(View.VISIBLE);
		// The back control is made visible here and only finishes this activity.
		findViewById(R.id.menu_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyDetailActivity.this.finish();
            }
        });
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = new FamilyDetailFragment(getIntent().getIntExtra("SERVICEID",0),getIntent().getIntExtra("TAB",0));
		// A recreated activity gets back the fragment it had, so one is added on a first start only.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.content_fragment, fragment);
			fragmentTransaction.commit();
		}
	}
}
