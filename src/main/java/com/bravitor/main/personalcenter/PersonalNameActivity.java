/*
 * Edits the user's name: the current value arrives as the "name" extra and fills an edit box, and
 * the save button sends the new text through SettingController. On a positive status it posts a
 * refresh message to the main and self fragments' static handlers, returns the name to the caller
 * with result code 201, and finishes; otherwise the server's reply is only shown.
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
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;

//设置姓名
public class PersonalNameActivity extends Activity {
	
	private String name;
	private String token;
	private EditText personalName_name=null;
	/**
	 * Result code for setResult on a successful save, delivered with the "name" extra.
	 */
	private static final int SET_NAME_OK=201;
	
	/**
	 * activity preformed method
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_name);
		
		token=getIntent().getStringExtra("token");
		name=getIntent().getStringExtra("name");
				
		View mainHead=this.findViewById(R.id.header);
		mainHead.findViewById(R.id.head_back).setOnClickListener(new onClick());
		
		personalName_name=(EditText) findViewById(R.id.personalName_name);
		// If the extra is missing the box starts empty, since TextView treats null text as empty.
		personalName_name.setText(name);
		
		// Puts the cursor after the last character so typing appends to the prefilled name.
		personalName_name.setSelection(personalName_name.getText().length());
		
		this.findViewById(R.id.personal_clear).setOnClickListener(new onClick());
		this.findViewById(R.id.personalName_save).setOnClickListener(new onClick());
	}
	
	class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_clear:
				personalName_name.setText("");
				break;
			case R.id.head_back:
				PersonalNameActivity.this.finish();
				break;
			case R.id.personalName_save:
				//保存姓名
				name=personalName_name.getText().toString();
				// Only the exact empty string is rejected here; text made of spaces is still sent.
				if (!name.equals("")) {
					SettingController.setPersonName(PersonalNameActivity.this, name,new Listener<Integer,String>(){

						@SuppressWarnings("static-access")
						@Override
						public void onCallBack(Integer status, String reply) {
							if (status>0) {
								// Both handlers are static fields that may be null, so each is
								// checked before posting, and an absent one simply gets no
								// refresh.
								if (MainFragment.mHandler!=null) {
									MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
								}
								if (SelfFragment.mhandler!=null) {
									SelfFragment.mhandler.sendEmptyMessage(SelfFragment.UPDATE_DOCTOR_INFO);
								}
								Toast.makeText(PersonalNameActivity.this, reply, Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(PersonalNameActivity.this,PersonalDataActivity.class);
								intent.putExtra("name", name);
								PersonalNameActivity.this.setResult(SET_NAME_OK, intent);
								PersonalNameActivity.this.finish();
							} else {
								Toast.makeText(PersonalNameActivity.this, reply, Toast.LENGTH_SHORT).show();
							}
						}
						
					});
				} else {
					Toast.makeText(PersonalNameActivity.this, "你未填写姓名", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
}
