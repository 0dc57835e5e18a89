/*
 * First registration step, where one listener handles back, sending the SMS code and moving on.
 * Sending and checking both go through UserLoginController with the same type value 1. A checked
 * code takes the phone number and the code on to Reg2Activity.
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

/**
 * 注册第一步: the phone number and its SMS code; Reg2Activity sets the password.
 */
public class RegActivity extends Activity{
	private EditText reg_phoneNum,reg_checkNum;
	private String phoneNum,checkNum;
	private Verificationbutton button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initview();
	}
	private void initview() {
		reg_phoneNum=(EditText)findViewById(R.id.reg_phoneNum);
		reg_checkNum=(EditText)findViewById(R.id.reg_checkNum);
		onClick onclick=new onClick();
		findViewById(R.id.reg_next).setOnClickListener(onclick);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(onclick);
		button=(Verificationbutton)findViewById(R.id.reg_getcheckNum);
		button.setOnClickListener(onclick);
	}
	@Override
	protected void onDestroy() {
		// The verification button's timer is started from the send callback, and the button is
		// told here when the activity ends.
		button.onDestroy();
		super.onDestroy();
	}
	class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Both fields are read again on every click, whichever view was pressed, so the
			// callbacks see the text from the latest click.
			phoneNum=reg_phoneNum.getText().toString();
			checkNum=reg_checkNum.getText().toString();
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.reg_getcheckNum:
				// Only an empty number is refused here; the text is sent as typed.
				if(!phoneNum.equals("") ){
					UserLoginController.sendMobilevalidateCode(RegActivity.this, phoneNum,1, new Listener<Integer, String>() {
						
						@Override
						public void onCallBack(Integer cmd, String data) {
							// A status of 1 starts the button's timer and shows the server's
							// message, -1 shows the message alone, -2 shows the network notice,
							// and any other value is ignored.
							if(cmd==1){
								button.startTimer();
								Toast.makeText(RegActivity.this, data, Toast.LENGTH_SHORT).show();
							}else if(cmd==-1){
								Toast.makeText(RegActivity.this, data, Toast.LENGTH_SHORT).show();
							}else if(cmd==-2){
								Toast.makeText(RegActivity.this, "网络连接失败或服务器异常",Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					Toast.makeText(RegActivity.this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.reg_next:
				if(!phoneNum.equals("")&&!checkNum.equals("")){
					UserLoginController.checkMobilevalidateCode(RegActivity.this, phoneNum,1, checkNum, new Listener<Integer, String>() {
						
						@Override
						public void onCallBack(Integer cmd, String data) {
							if(cmd>0){
								Intent it=new Intent(RegActivity.this,Reg2Activity.class);
								it.putExtra("phoneNum", phoneNum);
								it.putExtra("checkNum", checkNum);
								startActivity(it);
								// The first step closes once the code is accepted, so back from
								// Reg2Activity skips it.
								finish();
							}else{
								Toast.makeText(RegActivity.this, data, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					Toast.makeText(RegActivity.this, "手机号或者验证码不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}
