/*
 * Second step of registration: with the phone number and verification code from the launching
 * Intent, the user sets a password and an optional invite code. After the same empty, match and
 * length checks as the reset flow, a salt is generated locally and sent with the
 * password-plus-salt string in one register call. On success the token and credentials go into row
 * 1 of the local userinfo table, the push alias and tag are registered, and SettingGuideActivity
 * opens with the token before this screen closes.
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
import org.canson.utils.UUIDGenerator;

public class Reg2Activity extends Activity{
	private EditText reg2_loginpw,reg2_loginpw_ensure,reg2_invitecode;
	private String phoneNum,checkNum;
	private SqliteUtils utils;
	private String tbname="userinfo";
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg2);
		
		utils=new SqliteUtils(this);
		list=utils.queryAll(tbname);
		phoneNum=getIntent().getStringExtra("phoneNum");
		checkNum=getIntent().getStringExtra("checkNum");
		initview();
	}
	private void initview() {
		reg2_loginpw=(EditText)findViewById(R.id.reg2_loginpw);
		reg2_loginpw_ensure=(EditText)findViewById(R.id.reg2_loginpw_ensure);
		reg2_invitecode=(EditText)findViewById(R.id.reg2_invitecode);
		onClick onClick=new onClick();
		findViewById(R.id.reg2_complete).setOnClickListener(onClick);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(onClick);
	}
	class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Final so the register callback can later save the typed password; invitecode is sent
			// as typed, even when empty.
			final String loginpw=reg2_loginpw.getText().toString();
			String loginpw_ensure=reg2_loginpw_ensure.getText().toString();
			final String invitecode=reg2_invitecode.getText().toString();
			switch (v.getId()) {
			case R.id.reg2_complete:
				// Checks run in order: empty, mismatch, then length under 6; e.g. "abc12" typed
				// twice fails only the last.
				if(loginpw.equals("")||loginpw_ensure.equals("")){
					Toast.makeText(Reg2Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(loginpw.equals(loginpw_ensure)){
						if(loginpw.length()<6){
							Toast.makeText(Reg2Activity.this, "密码至少由6位数组成", Toast.LENGTH_SHORT).show();
						}else{
							// A fresh salt per attempt, sent alongside the combined string:
							// password "mypass1" with salt "u1" sends passwordsalt "u1" and
							// passwordmd5 "mypass1u1". Login and reset fetch a salt with getSalt
							// and append it the same way.
							String passwordsalt=UUIDGenerator.getUUID();
							String passwordmd5=loginpw+passwordsalt;
							UserLoginController.userRegister(Reg2Activity.this, checkNum, phoneNum, passwordsalt, passwordmd5, invitecode, new Listener<Integer, List<String>>() {
								
								@Override
								public void onCallBack(Integer cmd, List<String> data) {
									// On success data holds the token at 0, the push alias at 1
									// and one tag at 2; otherwise index 0 is the message shown.
									if(cmd>0){
										Toast.makeText(Reg2Activity.this, "注册成功", Toast.LENGTH_SHORT).show();
										QLConstant.token=data.get(0);
										ContentValues cv=new ContentValues();
										cv.put("username", phoneNum);
										cv.put("password", loginpw);
										cv.put("token", data.get(0));
										cv.put("auto", "true");
										// Assumes row id 1 exists; the saved phone and password
										// are what LoginActivity later prefills.
										utils.update(tbname, cv, "id=?", new String[]{"1"});
										Log.v("hhhh", "alias-"+data.get(1));
										Log.v("hhhh", "tags-"+data.get(2));
										Set<String> tags=new HashSet<String>();
										tags.add(data.get(2));
										JPushInterface.setAliasAndTags(Reg2Activity.this, data.get(1), tags, new TagAliasCallback() {
											
											@Override
											public void gotResult(int arg0, String arg1, Set<String> arg2) {
												Log.v("hhhh", "gotResult"+arg0);
											}
										});
										// The token travels as an extra as well as in
										// QLConstant.token; finish removes this form so Back from
										// the guide does not return to it.
										startActivity(new Intent(Reg2Activity.this,SettingGuideActivity.class)
												.putExtra("token", data.get(0)));
										
										finish();
									}else{
										Toast.makeText(Reg2Activity.this, data.get(0), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}else{
						Toast.makeText(Reg2Activity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.head_back:
				finish();
				break;
			default:
				break;
			}
		
		}
	}
	
}
