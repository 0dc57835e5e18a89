/*
 * Points screen with two panels, a details panel holding the paged Integra_List and a mall panel,
 * switched by the mall and details texts. onCreate wires the list and fetches the first page at
 * once. Each fetch builds a ListViewController whose callbacks come back here: action with one
 * JSON object per call, which adds a map to listMaps; jifen with a text for the header; and after
 * with a row count, which redraws the list and advances page. listMaps is the adapter's own list,
 * so it is changed here and redrawn with notifyDataSetChanged.
 */
package com.bravitor.main.integral;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.controller.ListViewController;
import com.bravitor.data.BaseData;
import com.bravitor.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.canson.QLConstant;
import org.canson.utils.QLJsonUtil;
import org.canson.view.listview.QLXListView;
import org.json.simple.JSONObject;

public class IntegralActivity extends Activity implements ListViewController.Action,
		QLXListView.IXListViewListener, View.OnClickListener {
	String urlString = BaseData.getUrl("/personCenter/scoreList.action");
	String token = QLConstant.token;
	int page = 1;
	int rows = 5;
	View integra_details;
	View integra_mall;
	Integra_List integral_list;
	Integra_adaptr integra_adaptr;
	List<Map<String, String>> listMaps=new ArrayList<Map<String,String>>();
	TextView details;
	TextView mall;
	View back1,back2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integraactivity);
		
		integra_details = findViewById(R.id.integra_details);
		integra_mall = findViewById(R.id.integra_mall);
		integral_list = (Integra_List) integra_details
				.findViewById(R.id.integral_list);
		integra_adaptr = new Integra_adaptr(this, listMaps);
		integral_list.setAdapter(integra_adaptr);
		integral_list.setXListViewListener(this);
		integral_list.setPullLoadEnable(true, false);
		integral_list.setPullRefreshEnable(true);
		integral_list.setHideUpdateTimeTextView(true);
		integral_list.setXListViewListener(this);
		back1 = integra_details.findViewById(R.id.back);
		back2 = integra_mall.findViewById(R.id.back);
		back1.setOnClickListener(this);
		back2.setOnClickListener(this);
		details = (TextView) integra_mall.findViewById(R.id.details);
		mall = (TextView) integra_details.findViewById(R.id.mall);
		// page starts at 1, so this first call asks for page 1.
		onLoadMore();
		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				integra_mall.setVisibility(View.GONE);
				integra_details.setVisibility(View.VISIBLE);
			}
		});
		mall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				integra_details.setVisibility(View.GONE);
				integra_mall.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void action(List<String> list, JSONObject jObject) {
		// A null object adds no row, but the pulls are still re-enabled below.
		if (jObject != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dataTime", QLJsonUtil.doString(jObject.get("dataTime")));
			map .put("subjects", "发表于"+QLJsonUtil.doString(jObject.get("subjects")));
			map .put("score", QLJsonUtil.doString(jObject.get("score")));
			listMaps.add(map);
		}
		onLoad();
	}

	@Override
	public void after(int size) {
		integra_adaptr.notifyDataSetChanged();
		integral_list.stopLoadMore();
		// A failed load ends the refresh as well, so the pulls are not left turned off.
		onLoad();
		// The page advances after each load that brought rows, so the next onLoadMore asks for the
		// next page and a failed page is asked again. Requests use 20 rows, not the rows field.
		if (size > 0)
			page++;
	}

	@Override
	public void onRefresh() {
		// Both pulls are off while the refresh runs, so a load-more cannot append to the list
		// being rebuilt. onLoad turns them on again from action or after.
		integral_list.setPullRefreshEnable(false);
		integral_list.setPullLoadEnable(false);
		// Clearing listMaps empties the adapter too, since both hold the same list.
		listMaps.clear();
		integra_adaptr.notifyDataSetChanged();
		// Refresh asks for page 1, and the paging starts again from there.
		page = 1;
		ListViewController controller = new ListViewController(
				IntegralActivity.this, urlString + "?rows=" + 20+"&page="+1);
		controller.setAction(this);
		controller.startConnection();
	}

	/**
	 * Ends the refresh animation and turns both pulls back on; called from action for every row
	 * and again from after.
	 */
	private void onLoad() {
		integral_list.stopRefresh();
		integral_list.setPullLoadEnable(true);
		integral_list.setPullRefreshEnable(true);
	}

	@Override
	public void onLoadMore() {
		ListViewController controller = new ListViewController(this, urlString
				+ "?rows=" + 20 + "&page=" + page);
		controller.setAction(this);
		controller.startConnection();
	}
	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void jifen(String jifen) {
		// Null or empty text keeps whatever the header showed before.
		if(jifen!=null&&!jifen.equals("")){
			integral_list.setJiFen(jifen);
		}
			
	}
}
