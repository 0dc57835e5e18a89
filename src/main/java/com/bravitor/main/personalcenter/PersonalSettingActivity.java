/*
 * Settings menu that shows the phone number passed in and the version status, and opens each
 * sub-screen with the token and phone as extras. Changing the phone uses startActivityForResult,
 * and onActivityResult refreshes the shown number. Logout goes through a confirm dialog: it starts
 * LoginActivity in a fresh task, clears the JPush alias and tags, blanks QLConstant.token, and
 * clears the auto-login flag, password and token in row id 1 of the local "userinfo" table.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravitor.main.R;
import com.bravitor.main.activity.LoginActivity;
import com.bravitor.sqlite.SqliteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.canson.QLConstant;

/**
 * @explain 设置
 */
public class PersonalSettingActivity extends Activity {

	/**
	 * Captured when the activity is constructed; the logout step blanks QLConstant.token but not
	 * this copy.
	 */
	private String token = QLConstant.token;

	private TextView personalSetting_version;

	/**
	 * onActivityResult acts only on request 100 paired with the custom result 200; the standard
	 * RESULT_OK (-1) is ignored.
	 */
	private final int CHANGEPHONE_REQUEST = 100;

	private final int CHANGEPHONE_REQUEST_OK = 200;

	private SqliteUtils utils;

	private String tbname = "userinfo";

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private String phone;

	private String version;

	private TextView phone_tx;

	private Dialog dialog;

	private int dialog_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		utils = new SqliteUtils(this);
		list = utils.queryAll(tbname);
		initDialogParams();
		phone = getIntent().getStringExtra("phone");
		version = getIntent().getStringExtra("version");
		initView();
	}

	private void initView() {
		phone_tx = (TextView) findViewById(R.id.personalSetting_phone);
		personalSetting_version = (TextView) findViewById(R.id.personalSetting_version);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.personalSetting_phone_layout).setOnClickListener(new onClick());
		findViewById(R.id.personalSetting_password_layout).setOnClickListener(new onClick());
		findViewById(R.id.personalSetting_idea_layout).setOnClickListener(new onClick());
		findViewById(R.id.personalSetting_version_layout).setOnClickListener(new onClick());
		findViewById(R.id.personalSetting_about_layout).setOnClickListener(new onClick());
		findViewById(R.id.personalSetting_quit).setOnClickListener(new onClick());
		phone_tx.setText(phone);
		// Shows a "latest version" message when QLConstant.latest_edition is set; otherwise it
		// shows QLConstant.client_version.
		if (QLConstant.latest_edition)
			personalSetting_version.setText("当前版本已经是最新版");
		else
			personalSetting_version.setText("当前版本 " + QLConstant.client_version);
	}
	
	private void initDialogParams() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		getWindow().getAttributes();
		// The width of the logout dialog built in onClick.
		dialog_width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的80%
	}

	class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.personalSetting_phone_layout:
				Intent intent = new Intent(PersonalSettingActivity.this,
						PersonalChangePhoneActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("phone", phone);
				startActivityForResult(intent, CHANGEPHONE_REQUEST);
				break;
			case R.id.personalSetting_password_layout:
				Intent intent2 = new Intent(PersonalSettingActivity.this,
						PersonalChangePwActivity.class);
				intent2.putExtra("token", token);
				intent2.putExtra("phone", phone);
				startActivity(intent2);
				break;
			case R.id.personalSetting_idea_layout:
				Intent intent3 = new Intent(PersonalSettingActivity.this,
						PersonalIdeaActivity.class);
				intent3.putExtra("token", token);
				startActivity(intent3);
				break;
			case R.id.personalSetting_about_layout:
				Intent intent5 = new Intent(PersonalSettingActivity.this,
						PersonalAboutActivity.class);
				intent5.putExtra("token", token);
				startActivity(intent5);
				break;
			case R.id.personalSetting_quit:
				View outerView = getLayoutInflater().inflate(
						R.layout.dialog_quit, null);
				outerView.findViewById(R.id.ensure).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// CLEAR_TASK with NEW_TASK finishes every activity in the task, so
								// Back cannot return to logged-in screens; autoLogin false keeps
								// the login screen from signing in again.
								Intent i = new Intent(PersonalSettingActivity.this,
										LoginActivity.class).addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TASK
												| Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("autoLogin", false);
								PersonalSettingActivity.this.startActivity(i);

								final Set<String> tags = new HashSet<String>();
								// An empty alias and an empty tag set replace the push bindings;
								// no callback is registered.
								JPushInterface.setAliasAndTags(
										PersonalSettingActivity.this, "", tags, null);  
								QLConstant.token = "";
								ContentValues values = new ContentValues();
								values.put("auto", "false");
								values.put("password", "");
								values.put("token", "");
								// Only the row with id "1" is changed; clearing "auto", the
								// password and the token stops an automatic sign-in on the next
								// launch.
								utils.update(tbname, values, "id=?",
										new String[] { "1" });
							}
						});
				outerView.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				// A new dialog is built on each tap and kept in the field so that the cancel
				// button dismisses the current one; it is dialog_width wide and wraps its content
				// vertically.
				dialog = new Dialog(PersonalSettingActivity.this, R.style.dialog);
				dialog.addContentView(outerView, new ViewGroup.LayoutParams(
						(int) dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT));				
				dialog.show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHANGEPHONE_REQUEST) {
			if (resultCode == CHANGEPHONE_REQUEST_OK) {
				// A null result intent leaves the shown number unchanged.
				if (data != null) {
					phone = data.getStringExtra("phone");
					phone_tx.setText(phone);
				}
			}
		}
	}

}
