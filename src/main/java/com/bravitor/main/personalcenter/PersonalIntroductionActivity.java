/*
 * Edits the personal introduction and shows a live count of characters left out of 100. The text
 * watcher updates t1 after every change. When the text goes past 100, the watcher trims the excess
 * just before the cursor and writes the trimmed text back. Save sends the text through
 * SettingController with no local empty check. A positive flag asks the main and self fragments to
 * refresh doctor info, returns the text under result code 200 as "content" and closes the screen.
 * Any other flag only shows the reply.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.SettingController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;

/**
 * 个人简介
 * 
 */
public class PersonalIntroductionActivity extends Activity {
	private EditText introduction_content;
	private String content;

	/**
	 * Character limit shared by the counter and the trimming, so changing it moves both.
	 */
	int num = 100;
	private TextView t1;
	private static final int SET_INTRODUCTION_OK = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_introduction);
		content = getIntent().getStringExtra("introduction");
		t1 = (TextView) findViewById(R.id.t1);
		t1.setText(num + "");
		introduction_content = (EditText) findViewById(R.id.introduction_content);
		introduction_content.addTextChangedListener(new TextWatcher() {
			// Set in onTextChanged, which the platform calls before afterTextChanged for each
			// edit, so the length check sees the current text.
			private CharSequence temp;  
	        private int selectionStart ;  
	        private int selectionEnd ;  
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;  
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter can go negative for a moment: pasting up to 105 characters shows -5
				// until the trim's nested watcher call brings it back to 0.
				int number = num - s.length();
				t1.setText(number + "");  
                selectionStart = introduction_content.getSelectionStart();  
               	selectionEnd = introduction_content.getSelectionEnd();  
               	// Over the limit, as many characters as it is over are removed just before the
               	// cursor, i.e. the end of what was typed or pasted.
               	if(temp.length()>num){  
                    // Example: with 105 characters and the cursor at 105, temp.length() - num is
                    // 5, so characters 100 to 105 are deleted.
                    s.delete(selectionStart-(temp.length()-num),  
                            selectionEnd);  
                    // The delete called this watcher again, which read the cursor after the delete
                    // into selectionStart and, within the limit, did nothing more.
                    int tempSelection = selectionStart;  
                    // setText runs the watcher once more and resets the cursor, which is why the
                    // saved position is put back afterwards.
                    introduction_content.setText(s);  
                    introduction_content.setSelection(tempSelection);  
                } 
				
			}
		});
		// Set after the watcher is added so that the initial text goes through it and t1 counts it.
		introduction_content.setText(content);
		// With no "introduction" extra, setText(null) leaves the field empty and the counter reads
		// 100.
		introduction_content.setSelection(introduction_content.getText().length());
				
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.introduction_save).setOnClickListener(new onClick());
		

	}
	

	


	class onClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.introduction_save:
				// Read when Save is tapped; the watcher has already kept it at no more than 100
				// characters, and the callback returns this same string.
				content=introduction_content.getText().toString();
				SettingController.setPersonIntroduction(PersonalIntroductionActivity.this, content,new Listener<Integer, String>() {

					@Override
					public void onCallBack(Integer flag, String reply) {
						if(flag >0){
							if (MainFragment.mHandler != null) {
								MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
							}
							if (SelfFragment.mhandler != null) {
								SelfFragment.mhandler.sendEmptyMessage(SelfFragment.UPDATE_DOCTOR_INFO);
							}
							Toast.makeText(PersonalIntroductionActivity.this, reply, Toast.LENGTH_SHORT).show();
							Intent i = new Intent(PersonalIntroductionActivity.this,PersonalDataActivity.class);
							i.putExtra("content",content);
							setResult(SET_INTRODUCTION_OK, i);
							finish();
						}
						else{					
							Toast.makeText(PersonalIntroductionActivity.this, reply, Toast.LENGTH_SHORT).show();
						}
					}
				});			
				break;
			default:
				break;
			}

		}

	}
	
}
