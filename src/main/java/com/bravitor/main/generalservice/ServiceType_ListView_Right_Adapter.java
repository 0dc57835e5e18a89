package com.bravitor.main.generalservice;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitor.main.R;

import org.canson.utils.QLJsonUtil;
import org.json.simple.JSONObject;

/**
 * Right-hand list: the subcategories of the category picked on the left. Each element of cities is
 * a JSONObject or the JSON text of the "暂无数据" placeholder, read for categoryName.
 */
public class ServiceType_ListView_Right_Adapter extends BaseAdapter{
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	Context context;
	Object[] cities;
	/**
	 * Row of the left-hand list these subcategories belong to (the caller passes 0).
	 */
	int position;
	LayoutInflater inflater;
	public ServiceType_ListView_Right_Adapter(Context context, Object[] cities, int position) {
		this.context = context;
		this.cities = cities;
		// The field is separate from getView's position parameter, which hides it there.
		this.position = position;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// cities must not be null.
		return cities.length;
	}

	@Override
	public Object getItem(int position) {
		return cities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null result or a missing categoryName shows an empty row.
		JSONObject map = QLJsonUtil.doJSONObject(cities[position]);
		if (convertView == null) {
			// Inflating with a null parent drops the layout params of the row's root view.
			convertView = inflater.inflate(R.layout.item_service_type_right, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.service_type_right_text);
		// Both branches set colours because rows are recycled.
		if (selectedPosition == position) {
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(Color.parseColor("#1E88E5"));
		} else {
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.TRANSPARENT);
		}
		textView.setText((map != null && map.get("categoryName") != null) ? map.get("categoryName").toString() : "");
		return convertView;
	}

	/**
	 * Only stores the index; call notifyDataSetChanged to redraw the highlight.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
}
