/*
 * Dialog that lists family members as tappable names and reports which member was picked. initView
 * adds one inflated row per entry of the supplied list, labelled with the member's name and tagged
 * with its family member id. A tap hands that id to the listener and closes the dialog. An empty
 * list shows no rows, and without a listener taps do nothing.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.main.R;
import com.bravitor.pojo.SearchHistory;

import java.util.List;

public class AddFamilyMemberDialog extends Dialog {

	private Activity context;
	private LinearLayout view;
	private List<SearchHistory> familyList;

	public AddFamilyMemberDialog(Context mContext, List<SearchHistory> familyList, OnCustomDialogListener customDialogListener) {
		super(mContext);
		// The context must be an Activity, as it is cast here and used both for inflating rows and
		// for the display size.
		this.context = (Activity) mContext;
		this.familyList=familyList;
		this.customDialogListener = customDialogListener;
	}
	
	private OnCustomDialogListener customDialogListener;
	public interface OnCustomDialogListener {
		/**
		 * The value passed is the member id read from the tapped row's tag, not the row's position
		 * in the list.
		 */
		void onClick(int pos);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (customDialogListener != null) {
				// The tag's string form is parsed as an int, so each member id must print as an
				// integer.
				customDialogListener.onClick(Integer.parseInt(view.getTag().toString()));
				AddFamilyMemberDialog.this.dismiss();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_family_mem_archives_dialog);
		
		initView();
		
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width is 90% of the display, for example 648 px on a 720 px screen.
		p.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
	}
	private void initView(){
		view=(LinearLayout) findViewById(R.id.layout);
		for(int i=0;i<familyList.size();i++){
			// Each row is inflated without a parent and then appended to the layout in list order,
			// so rows appear in the same order as familyList.
			View content=LayoutInflater.from(context).inflate(R.layout.family_add_mem_textview,null);
			view.addView(content);
			TextView text=(TextView) content.findViewById(R.id.textview);
			text.setText(familyList.get(i).getName());
			text.setTag(familyList.get(i).getFamilyMemberId());
			text.setOnClickListener(clickListener);
		}
	}
}
