/*
 * Lets the user set a do-not-disturb start and stop time. On creation it loads the saved pair
 * through PersonalCenterController into two read-only fields. Tapping either field opens a 24-hour
 * TimePickerDialog, which writes "HH:mm:00" back into that field. Save first rejects equal or
 * empty values and a start not before the stop within the same half of the day, then sends the
 * pair and closes the screen on success. The loading view is shown while each request is pending
 * and is hidden in both branches of each callback.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

import java.util.Calendar;
import java.util.Map;

/**
 * @explain 免打扰设置
 * @association PersonalDataActivity;
 */
public class PersonalSetDisturbActivity extends Activity {

	/**
	 * Set by initDialogParams to 80% of the display width, e.g. 1080 px gives 864.
	 */
	private int dialog_width;

	/**
	 * Current minute captured in onCreate and used as the starting value of both pickers; the
	 * picker callbacks' own parameters shadow this field, so choosing a time never updates it.
	 */
	private int minute;

	private int hourOfDay;

	/**
	 * Snapshots of the two fields taken in saveDistrub; the save callback reads these rather than
	 * the fields.
	 */
	private String startTime;

	private String stopTime;

	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set_disturb);
		initView();
		initData();
		initDialogParams();
		Calendar c = Calendar.getInstance();
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
    	minute = c.get(Calendar.MINUTE);
	}

	private void initData() {
		loadingView.setVisibility(View.VISIBLE);
		// When data is non-null, both "startTime" and "stopTime" must be present, since toString
		// is called on each value.
		PersonalCenterController.getPersonDistrubInfo(this, new Listener<Integer, Map<String, Object>>() {
			public void onCallBack(Integer code, Map<String, Object> data) {
				// A null map is treated as a network or server failure.
				if (data != null) {
					loadingView.setVisibility(View.INVISIBLE);
					start_Time.setText(data.get("startTime").toString());
					stop_Time.setText(data.get("stopTime").toString());
				}
				else {
					loadingView.setVisibility(View.INVISIBLE);
					Toast.makeText(PersonalSetDisturbActivity.this, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private EditText start_Time;

	private EditText stop_Time;

	private void initView() {
		loadingView = findViewById(R.id.loadingView);
		start_Time = (EditText) findViewById(R.id.start_Time);
		// With the cursor hidden and focus disabled, no keyboard opens, so text arrives only from
		// the server or a picker while clicks still reach the listener.
		start_Time.setCursorVisible(false);
		start_Time.setFocusable(false);
		start_Time.setFocusableInTouchMode(false);
		stop_Time = (EditText) findViewById(R.id.stop_Time);
		stop_Time.setCursorVisible(false);
		stop_Time.setFocusable(false);
		stop_Time.setFocusableInTouchMode(false);
		// Each registration gets its own onClick instance; all of them dispatch on the view id.
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.stop_Time).setOnClickListener(new onClick());
		findViewById(R.id.start_Time).setOnClickListener(new onClick());
		findViewById(R.id.personalSetDisturb_save).setOnClickListener(new onClick());
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
	}

	private void saveDistrub() {
		startTime = start_Time.getText().toString();
		stopTime = stop_Time.getText().toString();
		// Two empty fields are also equal, so that case gets this message; the empty check below
		// is reached only when exactly one field is empty.
		if (startTime.equals(stopTime)) {
			Toast.makeText(PersonalSetDisturbActivity.this, "开始时间和结束时间不能相同", Toast.LENGTH_SHORT)
			.show();
		}
		else {		
			if (startTime.equals("") || stopTime.equals("")) {
				Toast.makeText(PersonalSetDisturbActivity.this, "请输入免打扰开始时间和结束时间",
						Toast.LENGTH_SHORT).show();
			} else {
				// Boundaries in seconds since midnight: 0, 64799, 64800 and 86399, splitting the
				// day at 18:00.
				long time1 = gettotalSec("00:00:00");
				long time2 = gettotalSec("17:59:59");
				long time3 = gettotalSec("18:00:00");
				long time4 = gettotalSec("23:59:59");

				// Start >= stop is rejected only when both times fall in the same half. For
				// example, 10:00:00 (36000) to 09:00:00 (32400) is rejected, while 22:00:00
				// (79200) to 07:00:00 (25200) passes as an overnight span.
				if ((time3 <= gettotalSec(startTime) && gettotalSec(startTime) <= time4)
						&& (time3 <= gettotalSec(stopTime) && gettotalSec(stopTime) <= time4)
						&& gettotalSec(startTime) >= gettotalSec(stopTime)) {
					Toast.makeText(PersonalSetDisturbActivity.this, "开始时间不能大于等于结束时间",
							Toast.LENGTH_SHORT).show();
				} else if ((time1 <= gettotalSec(startTime) && gettotalSec(startTime) <= time2)
						&& (time1 <= gettotalSec(stopTime) && gettotalSec(stopTime) <= time2)
						&& gettotalSec(startTime) >= gettotalSec(stopTime)) {
					Toast.makeText(PersonalSetDisturbActivity.this, "开始时间不能大于等于结束时间",
							Toast.LENGTH_SHORT).show();
				} else {
					loadingView.setVisibility(View.VISIBLE);
					PersonalCenterController.saveDistrub(this, startTime, stopTime,
							new Listener<Integer, String>() {

								public void onCallBack(Integer code,
										String data) {
									// A positive code means success; data is the server's message,
									// which is shown in either branch.
									if (code > 0) {
										loadingView.setVisibility(View.INVISIBLE);
										Toast.makeText(PersonalSetDisturbActivity.this, data,
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(PersonalSetDisturbActivity.this, PersonalDataActivity.class);
										intent.putExtra("startTime",startTime);
										intent.putExtra("stopTime",stopTime);
										finish();
									} else {
										loadingView.setVisibility(View.INVISIBLE);
										Toast.makeText(PersonalSetDisturbActivity.this, data,
												Toast.LENGTH_SHORT).show();

									}
								}

							});
				}
			}
		}
	}

	/**
	 * Needs three colon-separated integers, otherwise it throws on the index or the parse. For
	 * example, "18:30:00" gives 18*3600 + 30*60 + 0 = 66600.
	 */
	private long gettotalSec(String time) {
		String[] my = time.split(":");
		int hour = Integer.parseInt(my[0]);
		int min = Integer.parseInt(my[1]);
		int sec = Integer.parseInt(my[2]);
		long totalSec = hour * 3600 + min * 60 + sec;

		return totalSec;
	}

	private void initDialogParams() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		getWindow().getAttributes();
		dialog_width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的80%
	}

	/**
	 * Handles the back button, both time fields and save.
	 */
	class onClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.start_Time:
				// Opens at the time captured in onCreate in 24-hour mode (the true argument). Both
				// parts are zero-padded and the seconds fixed, e.g. 7:05 gives "07:05:00", which
				// is the format gettotalSec parses.
				TimePickerDialog dialog = new TimePickerDialog(PersonalSetDisturbActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String hstr = String.valueOf(hourOfDay);
								if (hourOfDay < 10) {
									hstr = "0" + hourOfDay;
								}
								String mstr = String.valueOf(minute);
								if (minute < 10) {
									mstr = "0" + minute;
								}
								start_Time
										.setText(hstr + ":" + mstr + ":00");
							}
						}, hourOfDay, minute,true);
				dialog.show();
				break;
			// Same as the start picker, but writes into the stop field.
			case R.id.stop_Time:
				TimePickerDialog dialog2 = new TimePickerDialog(PersonalSetDisturbActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String hstr = String.valueOf(hourOfDay);
								if (hourOfDay < 10) {
									hstr = "0" + hourOfDay;
								}
								String mstr = String.valueOf(minute);
								if (minute < 10) {
									mstr = "0" + minute;
								}
								stop_Time.setText(hstr + ":" + mstr + ":00");
							}
						}, hourOfDay, minute,true);
				dialog2.show();
				break;
			case R.id.personalSetDisturb_save:
				saveDistrub();
				break;
			default:
				break;
			}
		}
	}
}
