/*
 * Turns examination results into plain TextView cells for a grid.
 */
package com.bravitor.main.familydoctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitor.pojo.physiqueResultsInfo;

import java.util.List;

/**
 * 体检结果表格: one cell "name：value" per result; a null list shows nothing.
 */
public class gridviewAdapter extends BaseAdapter {
	private List<physiqueResultsInfo> list;
	private Context context;

	public gridviewAdapter(List<physiqueResultsInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no cells.
		return list == null ? 0 : list.size();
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
		// A recycled view is reused only when it is a TextView, and its text is reset each time.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		physiqueResultsInfo info = list.get(position);
		text.setText(info.getName() + "：" + info.getValue());
		// Padding is in pixels, so it does not scale with screen density.
		text.setPadding(8, 8, 8, 8);
		return text;
	}
}
