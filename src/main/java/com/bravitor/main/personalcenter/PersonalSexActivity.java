/*
 * Lets the user pick a sex for their profile. Tapping one of two rows shows that row's check mark
 * and sends code "1" or "2" through SettingController.setPersonSex. On a positive status the
 * activity returns the matching label as the "sex" extra with result code 204 and closes;
 * otherwise it only shows the server message.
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

/***
 * 更改个人资料：性别值
 *
 */
public class PersonalSexActivity extends Activity {

	/**
	 * Result code sent back to the caller with the chosen label in the intent.
	 */
	private static final int SET_SEX_OK = 204;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_sex);
		// getStringExtra gives null when the launching intent carries no "token" extra.
		token = this.getIntent().getStringExtra("token");
		findViewById(R.id.header).findViewById(R.id.head_back)
				.setOnClickListener(new onClick());
		findViewById(R.id.personal_sex_layout1).setOnClickListener(
				new onClick());
		findViewById(R.id.personal_sex_layout2).setOnClickListener(
				new onClick());
	}

	/**
	 * A single listener class serves the back button and both rows, dispatching on the clicked
	 * view's id.
	 */
	class onClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				PersonalSexActivity.this.finish();
				break;
			case R.id.personal_sex_layout1:// 男

				findViewById(R.id.personalsex_check1).setVisibility(
						View.VISIBLE);
				setSex("1");
				break;
			case R.id.personal_sex_layout2:// 女

				findViewById(R.id.personalsex_check2).setVisibility(
						View.VISIBLE);
				setSex("2");
				break;
			}
		}
	}

	public void setSex(final String sex) {
		SettingController.setPersonSex(this, sex,
				new Listener<Integer, String>() {

					@Override
					public void onCallBack(Integer status, String msg) {
						// Any status above zero counts as success; zero or below keeps the screen
						// open so another choice can be made.
						if (status > 0) {
							Toast.makeText(PersonalSexActivity.this, msg, Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent(
									PersonalSexActivity.this,
									PersonalDataActivity.class);
							// Maps the code back to its display label, e.g. "2" becomes "女"; any
							// other code would leave the extra unset.
							if (sex.equals("1")) {
								intent.putExtra("sex", "男");
							} else if (sex.equals("2")) {
								intent.putExtra("sex", "女");
							}
							PersonalSexActivity.this.setResult(SET_SEX_OK,
									intent);
							PersonalSexActivity.this.finish();
						} else {
							Toast.makeText(PersonalSexActivity.this, msg, Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

	}
}
