/*
 * Edits the doctor's school: the value from the "school" extra prefills an edit box, a clear
 * button empties it, and save sends non-empty text through SettingController. A positive status
 * returns the school to the caller under result code 209 and closes the screen; a zero or negative
 * status only shows the server's reply.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitor.controller.SettingController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

//医生院校
public class PersonalSchoolActivity  extends Activity{

	/**
	 * school holds the prefilled value at first and is overwritten with the edit box text on each
	 * save, which is what the callback later puts in the result.
	 */
	private String token,school;
	private static final int SET_SCHOOL_OK=209;
	
	private EditText personalSchool_school;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_school);
		
		token=getIntent().getStringExtra("token");
		school=getIntent().getStringExtra("school");
				
		View mainHead=findViewById(R.id.header);
		mainHead.findViewById(R.id.head_back).setOnClickListener(new onClick());
		
		personalSchool_school=(EditText) findViewById(R.id.personalSchool_school);
		personalSchool_school.setText(school);
		
		// Moves the cursor to the end of the prefilled text.
		personalSchool_school.setSelection(personalSchool_school.getText().length());
		
		findViewById(R.id.personal_clear).setOnClickListener(new onClick());
		findViewById(R.id.personalSchool_save).setOnClickListener(new onClick());
	}
	
	class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_clear:
				personalSchool_school.setText("");
				break;
			case R.id.head_back:
				PersonalSchoolActivity.this.finish();
				break;
			case R.id.personalSchool_save:
				school=personalSchool_school.getText().toString();
				// Empty text never reaches the server; a toast asks for input instead.
				if (!school.equals("")) {
					SettingController.setPersonSchools(PersonalSchoolActivity.this,school,new Listener<Integer,String>() {

						@Override
						public void onCallBack(Integer status, String reply) {
							// Only a status above zero closes the screen; otherwise the user stays
							// here to retry.
							if (status>0) {
								Toast.makeText(PersonalSchoolActivity.this, reply, Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(PersonalSchoolActivity.this,PersonalDataActivity.class);
								intent.putExtra("school", school);
								PersonalSchoolActivity.this.setResult(SET_SCHOOL_OK, intent);
								PersonalSchoolActivity.this.finish();
							} else {
								Toast.makeText(PersonalSchoolActivity.this, reply, Toast.LENGTH_SHORT).show();
							}
						}
						
					});
				} else {
					Toast.makeText(PersonalSchoolActivity.this,"你未填写院校", Toast.LENGTH_SHORT).show();
				}					
				break;
			default:
				break;
			}
		}
		
	}
	
}
