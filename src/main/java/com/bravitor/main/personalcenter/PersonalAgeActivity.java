/*
 * Lets the user edit their age. The current value arrives as the age extra and is shown in an
 * EditText with the cursor at the end. On save it is sent through SettingController.setPersonAge.
 * A positive status returns the new age to the caller under result code 205 and closes the screen;
 * any other status only shows the server's reply. One listener class serves the back, clear and
 * save buttons by switching on the view id.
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

/**
 * 个人年龄设置
 * 
 */
public class PersonalAgeActivity extends Activity {

	private String token;
	private EditText personalAGE_age;
	/**
	 * Given to setResult as the result code, so the caller receives 205 rather than RESULT_OK.
	 */
	private static final int SET_AGE_OK = 205;
	private String age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_age);
		token = getIntent().getStringExtra("token");
		age = getIntent().getStringExtra("age");

		personalAGE_age = (EditText) findViewById(R.id.personalAge_age);
		personalAGE_age.setText(age);
		// Moves the cursor after the prefilled text; if the age extra was missing, the field is
		// empty and the cursor sits at 0.
		personalAGE_age.setSelection(personalAGE_age.getText().length());
		// 返回按钮监听
		findViewById(R.id.header).findViewById(R.id.head_back)
				.setOnClickListener(new onClick());
		// 清除年龄输入
		findViewById(R.id.personal_clear).setOnClickListener(new onClick());
		// 确认按钮监听
		findViewById(R.id.personalAge_save).setOnClickListener(new onClick());
		
	}



	class onClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.head_back:
				finish();
				break;

			case R.id.personal_clear:
				personalAGE_age.setText("");
				break;
			case R.id.personalAge_save:
				age = personalAGE_age.getText().toString();
				// Only an empty field is rejected; any other text is sent exactly as typed.
				if(age.equals("")){
					Toast.makeText(PersonalAgeActivity.this, "你未填写年龄", Toast.LENGTH_SHORT).show();
				}else{
					SettingController.setPersonAge(PersonalAgeActivity.this, age, new Listener<Integer,String>(){

						@Override
						public void onCallBack(Integer status, String reply) {
							// Only a status above zero counts as success; zero or below shows the
							// reply and keeps the screen open for another try.
							if(status>0){
								Toast.makeText(PersonalAgeActivity.this, reply, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(PersonalAgeActivity.this,PersonalDataActivity.class);
								// age was set from the EditText before the request, so the caller
								// gets the value that was submitted.
								intent.putExtra("age", age);
								setResult(SET_AGE_OK,intent);
								finish();
								
							}else{
								Toast.makeText(PersonalAgeActivity.this, reply, Toast.LENGTH_SHORT).show();
							}
							
						}
						
					});
				}
				break;
			}

		}

	}

}
