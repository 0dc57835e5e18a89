/*
 * Edits the doctor's department: the field is prefilled from the "deparment" extra, the clear
 * button empties it, and save sends a non-empty value through SettingController. On a positive
 * result it returns the value under "department" with result code SET_DEPARMENT_OK and closes;
 * otherwise it shows the server's reply and stays open.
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
 * 设置科室
 */
public class PersonalDeparmentActivity extends Activity {

	private String token;
	private EditText personalDeparment_deparment;
	private String deparment;
	/**
	 * Must equal SET_DEPARMENT_OK (206) in PersonalDataActivity, or the returned value is ignored
	 * there.
	 */
	private static final int SET_DEPARMENT_OK=206;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_deparment);
		token = getIntent().getStringExtra("token");
		deparment=getIntent().getStringExtra("deparment");
		personalDeparment_deparment=(EditText) findViewById(R.id.personalDeparment_deparment);
		personalDeparment_deparment.setText(deparment);
		//EditText中的焦点调到文字的后面
		personalDeparment_deparment.setSelection(personalDeparment_deparment.getText().length());
		// Three separate onClick instances are created; they hold no state, so they act as one
		// handler.
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.personal_clear).setOnClickListener(new onClick());
		findViewById(R.id.personalDeparment_save).setOnClickListener(new onClick());

	}
	class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.personal_clear:
				personalDeparment_deparment.setText("");
				break;
			case R.id.personalDeparment_save:
				 deparment=personalDeparment_deparment.getText().toString();
				// Only the empty string is rejected; a value made of spaces is sent as it is.
				if (!deparment.equals("")) {
					SettingController.setPersonDepartment(PersonalDeparmentActivity.this, deparment, new Listener<Integer, String>() {

						@Override
						public void onCallBack(Integer result, String reply) {
							if(result>0){
								Toast.makeText(PersonalDeparmentActivity.this, reply, Toast.LENGTH_SHORT).show();
								// The intent goes back to the caller as the result data; its extra
								// key must match the one PersonalDataActivity reads.
								Intent intent=new Intent(PersonalDeparmentActivity.this,PersonalDataActivity.class);
								intent.putExtra("department", deparment);
								setResult(SET_DEPARMENT_OK, intent);
								finish();
							}else{
								Toast.makeText(PersonalDeparmentActivity.this, reply, Toast.LENGTH_SHORT).show();
							}
						}
					});
			
				}else {
					Toast.makeText(PersonalDeparmentActivity.this, "你未填写科室", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			
		}
		
	}

}
