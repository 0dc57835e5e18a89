/*
 * Edits weekly and monthly prices for a family-doctor service behind an on/off switch. On
 * creation, initData fetches the profile: if either price formats to something other than "0", the
 * switch is turned on and the fields are filled; otherwise the price rows are hidden. Save sends
 * the two fields' text through SettingController.setServiceFamily, and turning the switch off
 * sends "0" for both right away. zhou_price and month_price are shared by the input handlers and
 * the save callback, which checks them to decide whether the service was closed.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.controller.SettingController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.utils.StringTools;

import java.util.Map;

import org.canson.QLConstant;
import org.canson.android.widget.UISwitchButton;

/**
 * @explain 定价
 * @association PersonalServiceSettingActivity;
 */
public class PersonalSetFamilyPriceActivity extends Activity {
	
	private EditText dialogService1_zhou;
	
	private EditText dialogService1_month;
	
	/**
	 * Read from QLConstant.token when the activity is constructed and passed on as an extra after
	 * a successful save.
	 */
	private String token = QLConstant.token;
	
	private LinearLayout Layoutfamily2;
	
	private LinearLayout Layoutfamily3;
	
	private LinearLayout Layoutfamily4;
	
	private UISwitchButton swtich_home;
	
	private Dialog submit_dialog;
	
	/**
	 * Set in initDialogParams along with height.
	 */
	private int width;
	
	private int height;
	
	/**
	 * Default "0", and overwritten by the fetch, by save or by switching off. The save callback
	 * reads these fields, not the request's arguments.
	 */
	private String zhou_price = "0";
	
	private String month_price = "0";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_serivce_set);
		initView();
	}
	
	private void initDialogParams() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = (int) (d.getWidth() * 0.85); // 宽度为屏幕的85%
		height = d.getHeight(); // 屏幕高度
	}

	private void initView() {
		dialogService1_zhou = (EditText) findViewById(R.id.dialogService1_zhou);
		dialogService1_month = (EditText) findViewById(R.id.dialogService1_month);
		Layoutfamily2 = (LinearLayout) findViewById(R.id.Layoutfamily2);
		Layoutfamily3 = (LinearLayout) findViewById(R.id.Layoutfamily3);
		Layoutfamily4 = (LinearLayout) findViewById(R.id.Layoutfamily4);
		swtich_home = (UISwitchButton) findViewById(R.id.swtich_home);
		// Registered before initData runs, so checked-state changes made in the fetch callback
		// also pass through onCheckedChange.
		swtich_home.setOnCheckedChangeListener(new onCheckedChange());
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.familyprice_save).setOnClickListener(new onClick());
		initDialogParams();
		initData();
	}

	class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.familyprice_save:
				// The raw text is sent unchecked; empty text goes out as "".
				zhou_price = dialogService1_zhou.getText().toString();
				month_price = dialogService1_month.getText().toString();
				setHomeMoney();
				break;
			default:
				break;
			}
		}
	}

	class onCheckedChange implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.swtich_home:
				swithbutton(isChecked);
				// Switching off zeroes both prices and saves at once, while switching on only
				// reveals the rows, and Save must still be pressed.
				if (isChecked == false) {
					zhou_price = "0";
					month_price = "0";
					setHomeMoney();
				}
				break;
			default:
				break;
			}
		}
	}

	public void initData() {
		PersonalCenterController.getPersonCenter(this,
				new Listener<Integer, Map<String, Object>>() {

					@Override
					public void onCallBack(Integer code, Map<String, Object> data) {
						// A null result is ignored without any message.
						if (data != null) {
							String swtich_home_week = data.get("familyDoctorWeek")
									.toString();
							String swtich_home_month = data.get("familyDoctorMonth")
									.toString();
							// Both empty counts as the service being off; otherwise either
							// formatted price being non-zero turns it on.
							if (swtich_home_week.equals("") && swtich_home_month.equals("")) {
								swtich_home.setChecked(false);
								swithbutton(false);
							} else {
								if (!StringTools.formatMoney(swtich_home_week, 0).equals("0") || !StringTools.formatMoney(swtich_home_month, 0).equals("0")) {
									swtich_home.setChecked(true);
									zhou_price = swtich_home_week;
									month_price = swtich_home_month;
									dialogService1_zhou.setText(StringTools.formatMoney(zhou_price, 0));
									dialogService1_month.setText(StringTools.formatMoney(month_price, 0));
								}
								else {
									swtich_home.setChecked(false);
									swithbutton(false);
								}
							}
						}
					}

				});
	}

	/**
	 * INVISIBLE keeps the rows' space in the layout.
	 */
	private void swithbutton(boolean isChecked) {
		if (isChecked == true) {
			Layoutfamily2.setVisibility(View.VISIBLE);
			Layoutfamily3.setVisibility(View.VISIBLE);
			Layoutfamily4.setVisibility(View.VISIBLE);
		} else {
			Layoutfamily2.setVisibility(View.INVISIBLE);
			Layoutfamily3.setVisibility(View.INVISIBLE);
			Layoutfamily4.setVisibility(View.INVISIBLE);
		}
	}

	public void setHomeMoney() {
		SettingController.setServiceFamily(this, zhou_price, 
				month_price,
				new Listener<Integer, String>() {
					@Override
					public void onCallBack(Integer code, String data) {
						if (code > 0) {
							// Either price equal to "0" is reported as closing the service; for
							// example, week "30" with month "0" shows the closed message.
							if (zhou_price.equals("0") || month_price.equals("0")) {
								Toast.makeText(PersonalSetFamilyPriceActivity.this, "家庭医生服务已关闭", Toast.LENGTH_SHORT).show();
								swithbutton(false);
							}
							else {
								Intent intent = new Intent(PersonalSetFamilyPriceActivity.this,
										PersonalServiceSettingActivity.class);
								intent.putExtra("token", token);
								// The settings screen already open comes back with its contact extras.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// With CLEAR_TOP and SINGLE_TOP, an instance of
								// PersonalServiceSettingActivity already in the task receives the
								// intent via onNewIntent, and the activities above it, including
								// this one, are finished.
								startActivity(intent);
								Toast.makeText(PersonalSetFamilyPriceActivity.this, data,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Every non-positive code is reported as a lack of network connection.
							Toast.makeText(PersonalSetFamilyPriceActivity.this, "当前没有网络连接，设置失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
