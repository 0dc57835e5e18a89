/*
 * Dialog for entering or editing a diagnosis text, pre-filled with a given result and sized to 90%
 * of the screen width. The confirm button passes the entered text and the dialog itself to the
 * caller's listener, but only when the text is not blank. The other button reports back and then
 * dismisses the dialog. Clicks do nothing when no listener was supplied.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bravitor.main.R;

import org.canson.utils.QLToastUtils;

public class AddArchivesDialog extends Dialog {

	private Activity context;
	private String diagnoseResult;
	private EditText editText;

	public AddArchivesDialog(Context mContext, String diagnoseResult, OnCustomDialogListener customDialogListener) {
		super(mContext);
		// The context must be an Activity, because it is cast here and its window manager is later
		// used to size the dialog.
		this.context = (Activity) mContext;
		this.diagnoseResult=diagnoseResult;
		this.customDialogListener = customDialogListener;
	}
	
	private OnCustomDialogListener customDialogListener;
	public interface OnCustomDialogListener {
		/**
		 * Ok receives the dialog so the caller decides when to dismiss it; the confirm path never
		 * dismisses on its own.
		 */
		void Ok(String result, Dialog dialog);
		void back();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (customDialogListener != null) {
				if(view.getId()==R.id.button1){
					// Blank or whitespace-only input only shows a prompt, but accepted text is
					// passed on untrimmed.
					if(editText.getText().toString().trim().equals("")){
						QLToastUtils.showToast(context, "请先输入诊断内容");
					}else{
						customDialogListener.Ok(editText.getText().toString(), AddArchivesDialog.this);
					}
				}else{
					customDialogListener.back();
					dismiss();
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_archives_dialog);
		
		Button clickBtn = (Button)findViewById(R.id.button1);
		clickBtn.setOnClickListener(clickListener);
		Button clickBtn2 = (Button)findViewById(R.id.button2);
		clickBtn2.setOnClickListener(clickListener);
		
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a display 1080 px wide gives a dialog 972 px wide.
		p.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		editText=(EditText) findViewById(R.id.archives_edit);
		editText.setText(diagnoseResult);
		// The cursor is placed after the pre-filled text so typing appends to it.
		editText.setSelection(editText.getText().toString().length());
	}
}
