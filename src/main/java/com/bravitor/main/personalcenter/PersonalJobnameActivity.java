/*
 * Lets the user pick one of seven fixed job titles by tapping its row. Each tap shows that row's
 * check view and sends the title to the server through SettingController. On a positive status the
 * title goes back to the caller as the activity result and the screen closes. onCreate wires every
 * row and the header back button to the same onClick listener class, which maps the tapped view id
 * to its title. The server's reply text is shown as a toast whether the update worked or not.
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

//设置职务
public class PersonalJobnameActivity extends Activity{
	
	private String token;
	/**
	 * Result code passed to setResult on success; the launching activity receives it together with
	 * the "jobname" extra.
	 */
	private static final int SET_JOBNAME_OK=203;
	
	/**
	 * activity preformed method
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_jobname);
		
		token=getIntent().getStringExtra("token");
		
		View mainHead=findViewById(R.id.header);
		mainHead.findViewById(R.id.head_back).setOnClickListener(new onClick());
		
		findViewById(R.id.personal_jobname_layout1).setOnClickListener(new onClick());
		findViewById(R.id.personal_jobname_layout2).setOnClickListener(new onClick());
		findViewById(R.id.personal_jobname_layout3).setOnClickListener(new onClick());
		findViewById(R.id.personal_jobname_layout4).setOnClickListener(new onClick());
		findViewById(R.id.personal_jobname_layout5).setOnClickListener(new onClick());
		findViewById(R.id.personal_jobname_layout6).setOnClickListener(new onClick());
		findViewById(R.id.personal_jobname_layout7).setOnClickListener(new onClick());
	}
	
	/**
	 * setjobname
	 */
	public void setJobname(final String jobname){
		// The request is asynchronous: this method returns at once and the outcome arrives in
		// onCallBack. The title is final so the callback can put it in the result intent.
		SettingController.setPersonJobName(PersonalJobnameActivity.this,jobname,new Listener<Integer, String>(){

			@Override
			public void onCallBack(Integer status, String reply) {
				// A status above zero counts as success; zero or below keeps the screen open so
				// another title can be picked.
				if (status>0) {
					Toast.makeText(PersonalJobnameActivity.this, reply, Toast.LENGTH_SHORT).show();
					
					Intent intent=new Intent(PersonalJobnameActivity.this,PersonalDataActivity.class);
					intent.putExtra("jobname", jobname);
					PersonalJobnameActivity.this.setResult(SET_JOBNAME_OK, intent);
					PersonalJobnameActivity.this.finish();
				} else {
					Toast.makeText(PersonalJobnameActivity.this, reply, Toast.LENGTH_SHORT).show();
				}	
			}
			
		});
	}
	
	/**
	 * One listener class serves the back button and all seven rows; a fresh instance is attached
	 * to each view and the view id picks the branch.
	 */
	class onClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back://返回
				PersonalJobnameActivity.this.finish();
				break;
			case R.id.personal_jobname_layout1://主任医师
				// The check mark is shown before the server answers, so tapping a second row
				// leaves the first row's mark visible as well.
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check1).setVisibility(View.VISIBLE);
				setJobname("主任医师");
				break;
			case R.id.personal_jobname_layout2://副主任医师
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check2).setVisibility(View.VISIBLE);
				setJobname("副主任医师");
				break;
			case R.id.personal_jobname_layout3://主治医生
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check3).setVisibility(View.VISIBLE);
				setJobname("主治医生");
				break;
			case R.id.personal_jobname_layout4://副主治医生
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check4).setVisibility(View.VISIBLE);
				setJobname("副主治医生");
				break;
			case R.id.personal_jobname_layout5://医师
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check5).setVisibility(View.VISIBLE);
				setJobname("医师");
				break;
			case R.id.personal_jobname_layout6://实习生
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check6).setVisibility(View.VISIBLE);
				setJobname("实习生");
				break;
			case R.id.personal_jobname_layout7://医学生
				PersonalJobnameActivity.this.findViewById(R.id.personalJobname_check7).setVisibility(View.VISIBLE);
				setJobname("医学生");
				break;
			default:
				break;
			}
		}
		
	}

}
