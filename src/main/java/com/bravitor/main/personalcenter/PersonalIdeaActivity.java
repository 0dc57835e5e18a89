/*
 * Collects free-text feedback and submits it through PersonalCenterController. An empty field is
 * refused with a toast. Otherwise a positive flag opens a dialog whose back control closes the
 * activity. The dialog is sized to 80% of the screen width, computed once in onCreate by
 * initDialogParams. Any other flag shows a fixed network or server error toast, and the reply text
 * is not shown.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

/**
 * 意见反馈
 *
 */
public class PersonalIdeaActivity extends Activity {
	private String token;
	private EditText et_content;
	private int dialog_width;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_idea);
		token=getIntent().getStringExtra("token");
		et_content=(EditText) findViewById(R.id.personal_idea_content);
		// Must run before any dialog is built, because the dialog's layout params read
		// dialog_width.
		initDialogParams();
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
		findViewById(R.id.personal_idea_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content=et_content.getText().toString();
				Log.v("hhhh", "content------>"+content);
				// Only the exact empty string is refused; whitespace-only feedback is submitted.
				if(!content.equals("")){
					PersonalCenterController.saveIdea(PersonalIdeaActivity.this, content, new Listener<Integer, String>() {

						@Override
						public void onCallBack(Integer flag, String reply) {
							if (flag>0) {
								View layout=getLayoutInflater().inflate(R.layout.dialog_idea, null);
								layout.findViewById(R.id.idea_back).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										finish();
									}
								});
								// Only idea_back closes the activity; dismissing the dialog with
								// the back key leaves this screen open with the text still in the
								// field.
								Dialog dialog = new Dialog(PersonalIdeaActivity.this, R.style.dialog);
								dialog.addContentView(layout, new ViewGroup.LayoutParams(dialog_width,ViewGroup.LayoutParams.WRAP_CONTENT));
								dialog.show();										
							}else {
								Toast.makeText(PersonalIdeaActivity.this, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
							}

						}
					});
									
				}else {
					Toast.makeText(PersonalIdeaActivity.this, "请输入你的建议", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	private void initDialogParams() {
		WindowManager m = this.getWindowManager(); // 获取屏幕宽、高
		Display d = m.getDefaultDisplay(); 
		this.getWindow().getAttributes(); // 获取对话框当前的参值
		// Width is in pixels: on a 1080-pixel-wide screen, 1080 * 0.8 truncates to 864.
		dialog_width=(int) (d.getWidth() * 0.8); // 设置宽度为屏幕的0.8
	}	
}
