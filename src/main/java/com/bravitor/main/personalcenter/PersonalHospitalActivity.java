/*
 * Edits the hospital name, prefilled from the "hospital" extra with the cursor at its end. Save
 * sends the text through SettingController. On a positive flag it asks the main and self fragments
 * to refresh doctor info through their static handlers, returns the text under result code 207 and
 * closes. An empty field is refused locally with a toast and nothing is sent. A failed save shows
 * the server's reply and keeps the screen open.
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

/**
 * 医院填写
 * 
 */
public class PersonalHospitalActivity extends Activity {
	private String token;
	private EditText personalHospital_hospital;
	private String hospital;
	private static final int SET_HOSPITAL_OK = 207;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_hospital);
		token = getIntent().getStringExtra("token");
		hospital = getIntent().getStringExtra("hospital");
		
		personalHospital_hospital = (EditText) findViewById(R.id.personalHospital_hospital);
		personalHospital_hospital.setText(hospital);
		// Puts the cursor after the prefilled text; with no extra the field is empty and the
		// selection is 0.
		personalHospital_hospital.setSelection(personalHospital_hospital.getText().length());
	
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.personal_clear).setOnClickListener(new onClick());
		findViewById(R.id.personalHospital_save).setOnClickListener(new onClick());
	}

	class onClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.personal_clear:
				personalHospital_hospital.setText("");
				break;
			case R.id.personalHospital_save:
				String temphospital = personalHospital_hospital.getText().toString();
				hospital = temphospital;
				// Only the exact empty string is refused; text made only of spaces is still sent.
				if (!hospital.equals("")) {
					SettingController.setPersonHospital(PersonalHospitalActivity.this, hospital,new Listener<Integer, String>() {

						@Override
						public void onCallBack(Integer flag, String reply) {
							if(flag >0){
								// Each static handler is checked for null before it is messaged,
								// so a handler that is not set is skipped without affecting the
								// other.
								if (MainFragment.mHandler != null) {
									MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
								}
								if (SelfFragment.mhandler != null) {
									SelfFragment.mhandler.sendEmptyMessage(SelfFragment.UPDATE_DOCTOR_INFO);
								}
								Toast.makeText(PersonalHospitalActivity.this, reply, Toast.LENGTH_SHORT).show();
								Intent i = new Intent(PersonalHospitalActivity.this,PersonalDataActivity.class);
								// hospital still holds the text read when Save was tapped, and
								// that is what the caller receives under "hospital".
								i.putExtra("hospital",hospital);
								setResult(SET_HOSPITAL_OK, i);	
								finish();
							}
							else{	
								Toast.makeText(PersonalHospitalActivity.this, reply, Toast.LENGTH_SHORT).show();
							  }
						}
					});
				}
				else {
					Toast.makeText(PersonalHospitalActivity.this, "你未填写单位", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}

		}

	}
}
