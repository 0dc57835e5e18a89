/*
 * Edits the doctor's years of practice as free text: the "seniority" extra prefills an edit box,
 * and save sends whatever string was typed through SettingController with no numeric check here.
 * On a positive status the value goes back to the caller under result code 208 and the screen
 * closes; otherwise the reply is shown and the user can try again.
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

//医龄
public class PersonalSeniorityActivity  extends Activity{

	/**
	 * seniority stays a String throughout, so a value like "10" travels to the server and back to
	 * the caller as text.
	 */
	private String token,seniority;
	private static final int SET_SENIORITY_OK=208;
	
	private EditText personalSeniority_seniority;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_seniority);
		
		token=getIntent().getStringExtra("token");
		seniority=getIntent().getStringExtra("seniority");
				
		View mainHead=findViewById(R.id.header);
		mainHead.findViewById(R.id.head_back).setOnClickListener(new onClick());
		
		personalSeniority_seniority=(EditText) findViewById(R.id.personalSeniority_seniority);
		personalSeniority_seniority.setText(seniority);
		
		personalSeniority_seniority.setSelection(personalSeniority_seniority.getText().length());
		
		findViewById(R.id.personal_clear).setOnClickListener(new onClick());
		findViewById(R.id.personalSeniority_save).setOnClickListener(new onClick());
	}
	
	class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_clear:
				personalSeniority_seniority.setText("");
				break;
			case R.id.head_back:
				PersonalSeniorityActivity.this.finish();
				break;
			case R.id.personalSeniority_save:
				// Read at save time; the callback reads this field rather than a copy, so after
				// two quick saves it returns the text of the later one.
				seniority=personalSeniority_seniority.getText().toString();
				if (!seniority.equals("")) {
					SettingController.setPersonSeniority(PersonalSeniorityActivity.this,seniority,new Listener<Integer,String>() {

						@Override
						public void onCallBack(Integer status, String reply) {
							if (status>0) {
								Toast.makeText(PersonalSeniorityActivity.this, reply, Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(PersonalSeniorityActivity.this,PersonalDataActivity.class);
								intent.putExtra("seniority", seniority);
								// The intent's target class plays no part in delivery here;
								// setResult only uses the intent to carry the extra back to the
								// activity that started this one for a result.
								PersonalSeniorityActivity.this.setResult(SET_SENIORITY_OK, intent);
								PersonalSeniorityActivity.this.finish();
							} else {
								Toast.makeText(PersonalSeniorityActivity.this, reply, Toast.LENGTH_SHORT).show();
							}
						}
						
					});
				} else {
					Toast.makeText(PersonalSeniorityActivity.this,"你未填写医龄", Toast.LENGTH_SHORT).show();
				}					
				break;
			default:
				break;
			}
		}		
	}	
}
