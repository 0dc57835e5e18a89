/*
 * Shows five education choices and saves whichever one the user taps. Each row's click makes its
 * own check view visible and passes a fixed label to setEducation, which sends the label through
 * SettingController. The server's callback decides the outcome. A positive flag returns the label
 * to the caller under result code 202 and closes the screen. Any other flag only shows the
 * server's reply and leaves the screen open for another choice.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bravitor.controller.SettingController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

/**
 * 更改学历
 * 
 */
public class PersonalEducationActivity extends Activity {
	private String token;
	/**
	 * Result code the caller matches in onActivityResult to read the "education" extra.
	 */
	private static final int SET_EDUCATION_OK = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_education);
		token = getIntent().getStringExtra("token");
		
		
		// Each view gets its own listener instance, but every instance dispatches on the clicked
		// view's id, so one shared instance would behave the same.
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.personal_Education_layout1).setOnClickListener(new onClick());
		findViewById(R.id.personal_Education_layout2).setOnClickListener(new onClick());
		findViewById(R.id.personal_Education_layout3).setOnClickListener(new onClick());
		findViewById(R.id.personal_Education_layout4).setOnClickListener(new onClick());
		findViewById(R.id.personal_Education_layout5).setOnClickListener(new onClick());
	

	}
	
	class onClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.personal_Education_layout1:
				findViewById(R.id.personalEducation_check1).setVisibility(View.VISIBLE);
				setEducation("博士");
				break;
			case R.id.personal_Education_layout2:
				findViewById(R.id.personalEducation_check2).setVisibility(View.VISIBLE);
				setEducation("硕士");
				break;
			case R.id.personal_Education_layout3:
				findViewById(R.id.personalEducation_check3).setVisibility(View.VISIBLE);
				setEducation("本科");
				break;
			case R.id.personal_Education_layout4:
				findViewById(R.id.personalEducation_check4).setVisibility(View.VISIBLE);
				setEducation("大专");
				break;
			case R.id.personal_Education_layout5:
				findViewById(R.id.personalEducation_check5).setVisibility(View.VISIBLE);
				setEducation("其他");
				break;
			default:
				break;
			}

		}

	}
	
	/**
	 * education is final so the asynchronous callback can still put it in the result intent.
	 */
	public void setEducation(final String education){
		SettingController.setPersonEducation(this, education,new Listener<Integer, String>() {

			@Override
			public void onCallBack(Integer flag, String reply) {
				if (flag > 0) {
					Toast.makeText(PersonalEducationActivity.this, reply, Toast.LENGTH_SHORT).show();
					// The class set on the Intent does not route the result; it goes back to
					// whichever activity started this one for a result.
					Intent i = new Intent(PersonalEducationActivity.this,PersonalDataActivity.class);
					i.putExtra("education",education);
					setResult(SET_EDUCATION_OK, i);
					finish();
				} else {
					Toast.makeText(PersonalEducationActivity.this, reply, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
