/*
 * Login screen: prefills the phone and password fields from the first row of the local userinfo
 * table, then logs in through two chained server calls, first fetching the account's salt, then
 * sending the username with the password-plus-salt string. On success the token goes into
 * QLConstant.token and is saved with the credentials into row 1, the push alias and tag are
 * registered, and MainActivity replaces this screen. The register and forgot-password links clear
 * both fields before opening their screens. A loading view is shown while requests run and hidden
 * when a handled result arrives.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class LoginActivity extends Activity{

	private Button button_login,button_req;
	private EditText login_username,login_password;
	private SqliteUtils utils;
	private String tbname="userinfo";
	/**
	 * Read once in onCreate and not refreshed, so every resume prefills from the rows as they were
	 * at creation.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Taken from the "autoLogin" extra, defaulting to true when the extra is absent.
	 */
	private boolean autoLogin=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		utils=new SqliteUtils(this);
		list=utils.queryAll(tbname);
		autoLogin=getIntent().getBooleanExtra("autoLogin", true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so fields emptied by cleanText are refilled from list when the
		// user comes back; listeners are reattached each time.
		initview();
	}
	private void initview() {
		
		onClick onclick=new onClick();
		button_login=(Button)findViewById(R.id.login_button);
		login_username=(EditText)findViewById(R.id.login_phoneNum);
		login_password=(EditText)findViewById(R.id.login_password);
		// Assumes the table holds at least one row, since get(0) throws on an empty list; a null
		// username or password leaves that field untouched.
		if(list.get(0).get("username")!=null){
			login_username.setText(list.get(0).get("username").toString());
			// Moves the cursor to the end of the prefilled text.
			login_username.setSelection(login_username.getText().length());
		}
		if(list.get(0).get("password")!=null){
			login_password.setText(list.get(0).get("password").toString());
			login_password.setSelection(login_password.getText().length());
		}
		findViewById(R.id.req).setOnClickListener(onclick);
		findViewById(R.id.forgetpassword).setOnClickListener(onclick);
		button_login.setOnClickListener(onclick);
	}

	class onClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.req:
				cleanText();
				Intent it=new Intent(LoginActivity.this, RegActivity.class);
				startActivity(it);
				
				break;
			case R.id.forgetpassword:
				cleanText();
				Intent it2=new Intent(LoginActivity.this, ForgetpwActivity.class);
				startActivity(it2);
				
				break;
			case R.id.login_button:
				String username=login_username.getText().toString();
				String password=login_password.getText().toString();
				login(username,password);
				break;
			default:
				break;
			}
		}
	}
	
	private void login(final String username,final String password) {
		// Shown before validation; the empty-input branch hides it again at once.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		if(!username.equals("")&&!password.equals("")){
			UserLoginController.getSalt(LoginActivity.this, username,new Listener<Integer, String>() {
				
				@Override
				public void onCallBack(Integer cmd, String data) {
					// cmd 1 means data is the salt; -1 means the user is unknown and -2 a network
					// or server failure.
					if(cmd==1){
						String passwordmd5=password+data;
						// Trimming strips whitespace from both ends of the joined string, e.g. "
						// pw1" with salt "s9 " becomes "pw1s9".
						passwordmd5=passwordmd5.trim();
						
						UserLoginController.userLogin(LoginActivity.this, username, passwordmd5, new Listener<Integer, List<String>>() {
							
							@Override
							public void onCallBack(Integer cmd, List<String> data) {
								if(cmd>0){
									findViewById(R.id.loading).setVisibility(View.GONE);
									// On success data holds the message at 4, the token at 1, the
									// push alias at 2 and one tag at 3; on failure index 0 holds
									// the message.
									Toast.makeText(LoginActivity.this, data.get(4), Toast.LENGTH_SHORT).show();
									QLConstant.token=data.get(1);
									ContentValues cv=new ContentValues();
									cv.put("username", username);
									cv.put("password", password);
									cv.put("auto", "true");
									cv.put("token", data.get(1));
									// Stores the password as typed, not the salted string, so the
									// next visit prefills it; the update assumes row id 1 exists.
									utils.update(tbname, cv, "id=?",new String[]{"1"});
									Set<String> tags=new HashSet<String>();
									tags.add(data.get(3));
									// Registration is asynchronous and its result is ignored here.
									JPushInterface.setAliasAndTags(LoginActivity.this, data.get(2), tags, new TagAliasCallback() {
										
										@Override
										public void gotResult(int arg0, String arg1, Set<String> arg2) {
											
											
										}
									});
									Intent it=new Intent(LoginActivity.this, MainActivity.class);
									startActivity(it);
									// Removes the login screen so Back from MainActivity does not
									// return here.
									finish();
								}else{
									findViewById(R.id.loading).setVisibility(View.GONE);
									Toast.makeText(LoginActivity.this, data.get(0), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else if(cmd==-1){
						findViewById(R.id.loading).setVisibility(View.GONE);
						Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
						
					}else if(cmd==-2){
						findViewById(R.id.loading).setVisibility(View.GONE);
						Toast.makeText(LoginActivity.this,"网络连接失败或服务器异常",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			findViewById(R.id.loading).setVisibility(View.GONE);
			Toast.makeText(LoginActivity.this, "用户名或者密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void cleanText() {
		login_username.setText("");
		login_password.setText("");
	}
	
}
