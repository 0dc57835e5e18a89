/*
 * Adapter for the search results, showing each result's description in one inflated row.
 */
package com.bravitor.main.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitor.main.R;
import com.bravitor.pojo.SearchResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search hits of LibraryActivity, one row per word.
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so the list can be drawn before any data arrives.
	 */
	private List<SearchResultInfo> list = new ArrayList<SearchResultInfo>();

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The caller passes the same list again after changing it, so the list is refreshed here.
	 */
	public void setData(List<SearchResultInfo> list) {
		// The caller's list is kept by reference, so its later changes show after the next notify.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: only a missing view is inflated, and the text is set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.search_result_text);
		text.setText(list.get(position).getDescription());
		return convertView;
	}
}
