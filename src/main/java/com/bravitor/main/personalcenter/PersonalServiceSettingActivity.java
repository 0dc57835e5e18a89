/*
 * Menu screen for service settings that opens three sub-screens, each given the token read from
 * QLConstant when the activity object is constructed; the third also gets the contact name and
 * phone passed in by the caller. Leaving through the hardware back key or the header back button
 * does the same thing: it finishes this screen and restarts MainActivity as the root of a cleared
 * task, with an extra asking for the user center.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bravitor.main.R;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.generalservice.GeneralServiceActivity;

import org.canson.QLConstant;

//服务设置
public class PersonalServiceSettingActivity extends Activity{

	
	/**
	 * Static reference to the latest instance, set in onCreate and not cleared in this class, so
	 * other code can reach the live screen through it.
	 */
	public  static PersonalServiceSettingActivity firstActivity ;
	/**
	 * The "" defaults are replaced in onCreate; getStringExtra gives null when the caller passed
	 * no such extra.
	 */
	private String token=QLConstant.token,contactName="",contactPhone="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstActivity = this;
		// 获取个人中心的参数
		Intent intent=getIntent();
		contactName=intent.getStringExtra("contactName");
		contactPhone=intent.getStringExtra("contactPhone");
		
		setContentView(R.layout.activity_personal_serivce_set);
		
		initView();
	}

	private void initView(){
			
		View mainHead=findViewById(R.id.header);
		mainHead.findViewById(R.id.head_back).setOnClickListener(new onClick());
		
		findViewById(R.id.self_Layout_set1).setOnClickListener(new onClick());
		findViewById(R.id.self_Layout_set2).setOnClickListener(new onClick());
		findViewById(R.id.self_Layout_set3).setOnClickListener(new onClick());
	}
	// 监听实体按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// Key code 4 is KeyEvent.KEYCODE_BACK; returning true marks the key as handled so the
		// default back behaviour does not also run.
		if (4==keyCode) {
			finish();
			Intent intent = new Intent(
					PersonalServiceSettingActivity.this,
					MainActivity.class);
			// NEW_TASK with CLEAR_TASK removes every activity in the task and starts MainActivity
			// fresh, rather than returning to whatever lay below this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("TO_USER_CENTER", true);
			startActivity(intent);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	class onClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.head_back://返回
				{
					 PersonalServiceSettingActivity.this.finish();
						Intent intent = new Intent(
								PersonalServiceSettingActivity.this,
								MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("TO_USER_CENTER", true);
						startActivity(intent);
				 break;
				}
				case R.id.self_Layout_set1:{
					//综合服务
					Intent in1=new Intent(PersonalServiceSettingActivity.this,GeneralServiceActivity.class);
					in1.putExtra("token", token);
					startActivity(in1);
					break;
				}
				case R.id.self_Layout_set2:{
					//家庭医生价格设置
					Intent intent=new Intent(PersonalServiceSettingActivity.this,PersonalSetFamilyPriceActivity.class);
					intent.putExtra("token", token);
					startActivity(intent);
					break;
				}
				case R.id.self_Layout_set3:{
					Intent intent = new Intent(PersonalServiceSettingActivity.this,OffLineBookingWebActivity.class);
					intent.putExtra("token", token);
					intent.putExtra("contactPhone", contactPhone);
					intent.putExtra("contactName", contactName);
					startActivity(intent);
					}
			default:
				break;
			}
		}
		
	}

}
