/*
 * Adapter that turns each map in a list into an integral_item row showing its score, dataTime and
 * subjects values. getView inflates a row once and keeps its three text views in a ViewContent
 * stored as the view's tag. On recycled views it reads them back instead of searching the layout
 * again. The list is held by reference, so rows the caller adds to it show up after
 * notifyDataSetChanged.
 */
package com.bravitor.main.integral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitor.main.R;

import java.util.List;
import java.util.Map;

public class Integra_adaptr extends BaseAdapter {
	List<Map<String, String>> list;
	Context context;

	public Integra_adaptr(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
		
		Map<String, String> map = list.get(position);
		
		ViewContent viewContent;
		if(convertView==null){
			viewContent=new ViewContent();
			convertView=LayoutInflater.from(context).inflate(R.layout.integral_item, null);
			TextView time_text=(TextView)convertView.findViewById(R.id.time_text);
			TextView subjects_text=(TextView)convertView.findViewById(R.id.subjects_text);
			TextView score_text=(TextView)convertView.findViewById(R.id.score_text);
			
			// The holder is attached before its fields are set; this works because the tag holds
			// the same object that is filled in below.
			convertView.setTag(viewContent);
			viewContent.setSubjects_text(subjects_text);
			viewContent.setScore_text(score_text);
			viewContent.setTime_text(time_text);
			
		}else{
			viewContent=(ViewContent)convertView.getTag();
		}
		viewContent.getScore_text().setText(map.get("score"));
		viewContent.getTime_text().setText(map.get("dataTime"));
		// Removes every occurrence of the prefix that IntegralActivity.action puts before the
		// subject, so a stored "发表于X" shows as X.
		viewContent.getSubjects_text().setText(map.get("subjects").replace("发表于", ""));
		
		return convertView;
	}

	class ViewContent {
		TextView time_text;
		TextView subjects_text;
		TextView score_text;

		public TextView getTime_text() {
			return time_text;
		}

		public void setTime_text(TextView time_text) {
			this.time_text = time_text;
		}

		public TextView getSubjects_text() {
			return subjects_text;
		}

		public void setSubjects_text(TextView subjects_text) {
			this.subjects_text = subjects_text;
		}

		public TextView getScore_text() {
			return score_text;
		}

		public void setScore_text(TextView score_text) {
			this.score_text = score_text;
		}

	}
}
