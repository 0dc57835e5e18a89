/*
 * Second step of a password reset: takes the phone number and verification code from the launching
 * Intent, checks two typed passwords, then makes two chained server calls. The first fetches the
 * account's salt; the second sends phone, code and the password-plus-salt string. On success the
 * returned token and the new credentials are written into row 1 of the local userinfo table, the
 * push alias and tag are registered, and the app restarts at MainActivity on a fresh task.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bravitor.controller.UserLoginController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.sqlite.SqliteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.canson.QLConstant;

public class Forgetpw2Activity extends Activity{
	private EditText forgetpw2_pw,forgetpw2_pw2;
	/**
	 * Refreshed from both inputs at the start of every click; the nested callbacks read password
	 * after the requests return.
	 */
	private String password,password2;
	private String tbname="userinfo";
	private SqliteUtils utils;
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private String phoneNum,checkNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword2);
		utils=new SqliteUtils(this);
		list=utils.queryAll(tbname);
		phoneNum=getIntent().getStringExtra("phoneNum");
		checkNum=getIntent().getStringExtra("checkNum");
		initview();
	}
	private void initview() {
		forgetpw2_pw=(EditText)findViewById(R.id.forgetpw2_pw);
		forgetpw2_pw2=(EditText)findViewById(R.id.forgetpw2_pw2);
		onClick onclick=new onClick();
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(onclick);
		findViewById(R.id.forgetpw2_complete).setOnClickListener(onclick);
	}
	
	class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			password=forgetpw2_pw.getText().toString();
			password2=forgetpw2_pw2.getText().toString();
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.forgetpw2_complete:
				// Checks run in order: either field empty, then mismatch, then fewer than 6
				// characters; e.g. "12345" typed twice passes the first two and is stopped by the
				// length check.
				if(password.equals("")||password2.equals("")){
					Toast.makeText(Forgetpw2Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(password.equals(password2)){
						if(password.length()<6){
							Toast.makeText(Forgetpw2Activity.this, "密码至少由6位数组成", Toast.LENGTH_SHORT).show();
						}else{
							UserLoginController.getSalt(Forgetpw2Activity.this, phoneNum, new Listener<Integer, String>() {
								
								@Override
								public void onCallBack(Integer cmd, String data) {
									// A positive cmd means data holds the salt; any other value is
									// shown as an unknown-user message.
									if(cmd>0){
										Log.v("hhhh", "reply----"+data);
										String passwordsalt=data;
										// The value is plain concatenation, e.g. "secret1" with
										// salt "ab9" gives "secret1ab9"; unlike LoginActivity it
										// is not trimmed.
										String passwordmd5=password+passwordsalt;
										UserLoginController.getForgetPassword(Forgetpw2Activity.this, phoneNum, checkNum, passwordmd5,new Listener<Integer, List<String>>() {

											@Override
											public void onCallBack(Integer cmd,List<String> data) {
												// On success data holds the token at 0, the push
												// alias at 1 and one tag at 2; on failure index 0
												// holds the message shown.
												if(cmd>0){
													QLConstant.token=data.get(0);
													ContentValues cv=new ContentValues();
													cv.put("auto", "true");
													cv.put("token", data.get(0));
													// Both updates target the row with id 1, so the
													// table must already contain it; this one turns on
													// auto login with the new token.
													utils.update(tbname, cv, "id=?",new String[]{"1"});
													Log.v("hhhh", "alias-"+data.get(1));
													Log.v("hhhh", "tags-"+data.get(2));
													Set<String> tags=new HashSet<String>();
													tags.add(data.get(2));
													JPushInterface.setAliasAndTags(Forgetpw2Activity.this, data.get(1), tags, new TagAliasCallback() {
														
														@Override
														public void gotResult(int arg0, String arg1, Set<String> arg2) {
															Log.v("hhhh", "gotResult"+arg0);
														}
													});
													ContentValues cv2=new ContentValues();
													cv2.put("username", phoneNum);
													cv2.put("password", password);
													// Saves the phone number and the new unsalted
													// password, which LoginActivity reads back to
													// prefill its fields.
													utils.update(tbname, cv2, "id=?",new String[]{"1"});
													Intent it = new Intent(Forgetpw2Activity.this,MainActivity.class);
													// CLEAR_TASK with NEW_TASK removes this screen and
													// the earlier reset and login screens, so Back from
													// MainActivity does not return to the reset flow.
													it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(it);
												}else{
													Toast.makeText(Forgetpw2Activity.this, data.get(0), Toast.LENGTH_SHORT).show();
													
												}
											}
										});
										
									}else{
										Toast.makeText(Forgetpw2Activity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}else{
						Toast.makeText(Forgetpw2Activity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				
				break;
			}
		}
	}
}
