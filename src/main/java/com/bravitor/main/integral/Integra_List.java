/*
 * List view with a fixed header row holding a points text and a rule image. Tapping the image
 * opens Integra_ruleActivity, and setJiFen writes into the header text. init runs from the
 * constructor, so the header exists before any adapter is set.
 */
package com.bravitor.main.integral;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.main.R;

import org.canson.view.listview.QLXListView;

public class Integra_List extends QLXListView {
	ImageView rule;
	TextView jifen;
	Context context;
	View headView;
	LayoutInflater layoutInflater;
	WebView webView;
	public Integra_List(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		layoutInflater = LayoutInflater.from(context);
		headView = layoutInflater.inflate(R.layout.integra_list_head, null);
		addHeaderView(headView);
		rule=(ImageView)headView.findViewById(R.id.integra_rule);
		rule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, Integra_ruleActivity.class));
			}
		});
		jifen=(TextView)headView.findViewById(R.id.jifen);
		// These are defaults only: IntegralActivity turns pull-refresh back on after inflating
		// this list.
		setPullLoadEnable(true);
		setPullRefreshEnable(false);
	}
	public void setJiFen(String string){
		jifen.setText(string);
	}
	
}
