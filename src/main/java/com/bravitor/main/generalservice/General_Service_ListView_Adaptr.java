package com.bravitor.main.generalservice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows the row views that GeneralServiceActivity inflates itself. It is built in the activity's
 * constructor, before onCreate, so it only keeps the references and touches no resources.
 */
public class General_Service_ListView_Adaptr extends BaseAdapter {
	List<View> views;
	Context context;

	public General_Service_ListView_Adaptr(List<View> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		// views must not be null; its size is read live, so the caller's edits show after
		// notifyDataSetChanged.
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each position always returns its own prebuilt view, so a view
		// must not appear in views twice.
		return views.get(position);
	}
}
