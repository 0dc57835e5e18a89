/*
 * Splash screen that reads the locally stored user row, waits three seconds and then routes to the
 * guide, the login screen or, after an automatic login, the main screen. onCreate loads every row
 * of the "userinfo" table into list, and initHandler posts a delayed message whose arg1 is the
 * "first" column of the first row. The handler switches on that value: 1 runs the auto-login chain
 * of getSalt followed by userLogin, and -1 marks the guide as seen and opens it. Each branch that
 * starts another activity also finishes this one.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bravitor.controller.UserLoginController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.sqlite.SqliteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.canson.view.imageloader.ImageLoader;

public class StartActivity extends Activity {
	private Handler handler;
	private ImageView imageview;
	private ImageLoader loader;
	private SqliteUtils utils;
	/**
	 * Table that holds the single stored user record read at start-up and updated after the guide.
	 */
	private String tbname="userinfo";
	/**
	 * Rows of the user table; only index 0 is read, for its "first", "auto", "username" and
	 * "password" columns.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		utils=new SqliteUtils(StartActivity.this);
		list=utils.queryAll(tbname);
		// When the launch only brings an existing task to the front, this screen closes at once
		// instead of replaying the splash and login.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }else{
	        initView();
	        initHandler();
        }
	}
	protected void onResume() {
		super.onResume();
		// The SDK is given each resume and pause of this screen as a pair.
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	private void initView() {
		imageview=(ImageView) findViewById(R.id.start_imageview);
		loader=new ImageLoader(StartActivity.this);
	}
	/**
	 * Both the message's arg1 and the "first" column are expected to hold an integer string.
	 */
	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.arg1) {
				case 1:
					// Auto-login runs only when the stored "auto" value is exactly the string
					// "true"; any other value sends the user to the login screen.
					if(list.get(0).get("auto").toString().equals("true")){
						UserLoginController.getSalt(StartActivity.this, list.get(0).get("username").toString().toString(), new Listener<Integer, String>() {

							@Override
							public void onCallBack(Integer s,
									String reply) {
								Log.v("hhhh", s+"");
								if(s==1){
									// The login value is the stored password with the server's
									// reply to getSalt appended, then trimmed before it is sent.
									String passwordmd5=list.get(0).get("password").toString()+reply;
									UserLoginController.userLogin(StartActivity.this, list.get(0).get("username").toString(), passwordmd5.trim(), new Listener<Integer, List<String>>() {

										@Override
										public void onCallBack(Integer s,
												List<String> reply) {
											// A positive result opens the main screen; otherwise
											// the first message in the reply is shown and the
											// login screen opens.
											if(s>0){
												Intent intent=new Intent(StartActivity.this,com.bravitor.main.activity.MainActivity.class);
												startActivity(intent);
												finish();
												
											}else{
												Toast.makeText(StartActivity.this, reply.get(0), Toast.LENGTH_SHORT).show();
												Intent intent=new Intent(StartActivity.this,com.bravitor.main.activity.LoginActivity.class);
												startActivity(intent);
												finish();
											}
										}
									});
								}else if(s==-1){
									Toast.makeText(StartActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
									Intent intent=new Intent(StartActivity.this,com.bravitor.main.activity.LoginActivity.class);
									startActivity(intent);
									finish();
									}else if(s==-2){
										Toast.makeText(StartActivity.this, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
										Intent intent=new Intent(StartActivity.this,com.bravitor.main.activity.LoginActivity.class);
										startActivity(intent);
										finish();	
									}
							}
						});
					}else{
						Intent intent=new Intent(StartActivity.this,com.bravitor.main.activity.LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case -1:
					// After the guide, "first" is rewritten from "-1" to "1" in row id 1, so the
					// next launch parses 1 and takes the login branch instead.
					ContentValues values = new ContentValues();
					values.put("first", "1");
					utils.update("userinfo", values, "id=?", new String[] { "1" });
					Intent intent = new Intent(StartActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
	  Message msg=Message.obtain();	
	  msg.arg1=Integer.parseInt(list.get(0).get("first").toString());
      Log.v("hhhh", " msg.arg1"+msg.arg1);
		// The 3000 ms delay keeps the splash visible before any routing starts.
		handler.sendMessageDelayed(msg, 3000);

	}

	
}
