/*
 * Lets a signed-in user change their password. The launching intent supplies the phone number, and
 * the screen collects the old password and the new one typed twice. On the next button it checks
 * that all three fields are filled and that both new entries match. It then chains two async
 * calls: it fetches the salt for the phone, then submits the salted old and new passwords. Success
 * opens the confirmation screen and closes this one, and any failure shows a toast.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.controller.UserLoginController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

public class PersonalChangePwActivity extends Activity {
	
	private EditText changpw_phone;
	private EditText changePw_checknum;
	
	private EditText changePw2_oldpw;
	private EditText changePw2_newpw;
	private EditText changePw2_newpw2;
	private String oldpw;
	private String newpw;
	private String newpw2;
	private String token;
	private String phone;
	private String checkNum;
	private String phoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_change_pw);
		initView();
	}
	
	private void initView(){
		token = getIntent().getStringExtra("token");
		// This value keys the salt lookup in the click handler, and getStringExtra gives null if
		// the caller did not put the extra.
		phone = getIntent().getStringExtra("phone");
		changePw2_oldpw = (EditText)findViewById(R.id.changePw2_oldpw);
		changePw2_newpw = (EditText)findViewById(R.id.changePw2_newpw);
		changePw2_newpw2 = (EditText)findViewById(R.id.changePw2_newpw2);
		// One listener class serves both buttons and dispatches on the clicked view's id.
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.changPw2_next).setOnClickListener(new onClick());
	}

	class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The inputs go into fields so the nested async callbacks below can read them when the
			// salt arrives.
			oldpw = changePw2_oldpw.getText().toString();
			newpw = changePw2_newpw.getText().toString();
			newpw2 = changePw2_newpw2.getText().toString();
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.changPw2_next:
					// The check only catches empty strings, so a field holding just spaces passes.
					if(!oldpw.equals("")&&!newpw.equals("")&&!newpw2.equals("")){
						// The match is exact and case-sensitive, so "abc1" and "abc1 " are
						// rejected as different.
						if(newpw.equals(newpw2)){
							UserLoginController.getSalt(PersonalChangePwActivity.this, phone, new Listener<Integer, String>() {
								@Override
								public void onCallBack(Integer status, String reply) {
									// A positive status means the lookup succeeded and reply holds
									// the salt; otherwise a toast is shown and no change request
									// is sent.
									if (status > 0) {
										Log.v("hhhh", "reply---->"+reply);
										// Both passwords are sent with the user's salt appended
										String oldpasswordsalt = oldpw + reply;
										// For example, new password "abc" with salt "x9" is sent
										// as "abcx9".
										String passwordsalt = newpw + reply;
										PersonalCenterController.changePw(PersonalChangePwActivity.this, oldpasswordsalt, passwordsalt, new Listener<Integer, String>() {

											@Override
											public void onCallBack(Integer status, String reply) {
												// On success this screen finishes after starting the
												// next one, so back does not return to the form; on
												// failure the server's reply text is shown.
												if (status > 0) {
													startActivity(new Intent(PersonalChangePwActivity.this,PersonalChangePwOkActivity.class));
													finish();
												} else {
													Toast.makeText(PersonalChangePwActivity.this, reply, Toast.LENGTH_SHORT).show();
												}
											}
										});
									} else {
										Toast.makeText(PersonalChangePwActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}else {
							Toast.makeText(PersonalChangePwActivity.this, "输入的密码必须一致", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(PersonalChangePwActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
					}
				break;

			default:
				break;
			}
		}
		
	}

}
