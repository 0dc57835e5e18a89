/*
 * First step of a password reset: the user enters a phone number, requests a verification code,
 * then submits number and code for checking; once the server accepts them, both are forwarded to
 * Forgetpw2Activity. The Verificationbutton sends the request and starts its timer only after a
 * successful send, and gets its own onDestroy call when the activity is destroyed.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitor.controller.UserLoginController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

import org.canson.view.VerificationButton.Verificationbutton;

public class ForgetpwActivity extends Activity{
	private EditText forgetpw_phoneNum,forgetpw_checkNum;
	private String phoneNum,checkNum;
	private Verificationbutton button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initview();
	}
	private void initview() {
		forgetpw_phoneNum=(EditText)findViewById(R.id.forgetpw_phoneNum);
		forgetpw_checkNum=(EditText)findViewById(R.id.forgetpw_checkNum);
		onClick onclick=new onClick();
		findViewById(R.id.forgetpw_next).setOnClickListener(onclick);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(onclick);
		button=(Verificationbutton)findViewById(R.id.forgetpw_getcheckNum);
		button.setOnClickListener(onclick);
	}
	@Override
	protected void onDestroy() {
		// A View receives no activity lifecycle calls, so the button's cleanup has to be forwarded
		// from here.
		button.onDestroy();
		super.onDestroy();
	}
	class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Both inputs are read on every click, so each request uses whatever is typed at that
			// moment.
			phoneNum=forgetpw_phoneNum.getText().toString();
			checkNum=forgetpw_checkNum.getText().toString();
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.forgetpw_getcheckNum:
				if(!phoneNum.equals("") ){
					// The same value 2 is passed to both sendMobilevalidateCode and
					// checkMobilevalidateCode, so the code is sent and checked under one type.
					// Only emptiness is checked here; the number's format is left to the server.
					UserLoginController.sendMobilevalidateCode(ForgetpwActivity.this, phoneNum,2, new Listener<Integer, String>() {
						
						@Override
						public void onCallBack(Integer cmd, String data) {
							// Only cmd 1 starts the timer; -1 shows the server's message, -2 a
							// network error, other values do nothing.
							if(cmd==1){
								button.startTimer();
								Toast.makeText(ForgetpwActivity.this, data, Toast.LENGTH_SHORT).show();
							}else if(cmd==-1){
								Toast.makeText(ForgetpwActivity.this, data, Toast.LENGTH_SHORT).show();
							}else if(cmd==-2){
								Toast.makeText(ForgetpwActivity.this, "网络连接失败或服务器异常",Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					Toast.makeText(ForgetpwActivity.this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.forgetpw_next:
				if(!phoneNum.equals("")&&!checkNum.equals("")){
					UserLoginController.checkMobilevalidateCode(ForgetpwActivity.this, phoneNum,2, checkNum, new Listener<Integer, String>() {
						
						@Override
						public void onCallBack(Integer cmd, String data) {
							// This screen is not finished, so returning from Forgetpw2Activity
							// keeps the entered number and code.
							if(cmd>0){
								Toast.makeText(ForgetpwActivity.this, data, Toast.LENGTH_SHORT).show();
								Intent it=new Intent(ForgetpwActivity.this,Forgetpw2Activity.class);
								it.putExtra("phoneNum", phoneNum);
								it.putExtra("checkNum", checkNum);
								startActivity(it);
								
							}else{
								Toast.makeText(ForgetpwActivity.this, data, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					Toast.makeText(ForgetpwActivity.this, "手机号或者验证码不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}
