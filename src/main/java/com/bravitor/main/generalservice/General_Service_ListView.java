/*
 * Pull-to-load-more list for the service rows: loading more at the bottom is switched on and
 * pull-to-refresh is off, and the context, an inflater and the QLConstant token read at
 * construction are kept in fields.
 */
package com.bravitor.main.generalservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import org.canson.QLConstant;
import org.canson.view.listview.QLXListView;

public class General_Service_ListView extends QLXListView {
	LayoutInflater inflater;
	Context context;
	String token=QLConstant.token;
	public General_Service_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.setPullLoadEnable(true);
		this.setPullRefreshEnable(false);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
}
