/*
 * Search screen that shows hot keywords and the search history, both fetched through
 * LibraryController on start. Any tap on a keyword, a history row or the search button resets page
 * to 1 and runs search. search fills resultList through SearchResultAdapter and swaps the start
 * layout for the result list. onLoadMore raises page and searches again with the text in
 * search_edit, so later pages append. Tapping a result opens LibraryModernDetailActivity with that
 * result's description.
 */
package com.bravitor.main.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.LibraryController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.pojo.SearchResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.QLToastUtils;
import org.canson.view.listview.QLXListView;

public class LibraryActivity extends Activity implements View.OnClickListener ,QLXListView.IXListViewListener{
	private EditText search_edit;//搜索关键字
	private LinearLayout hotLayout;//热点
	private LinearLayout historyLayout;//历史
	private View searchBaseLayout;//第一开始没有输入的时候布局
	private View loadingView;
	private SharedPreferences spf;
	private QLXListView listview;
	private SearchResultAdapter adapter;
	/**
	 * Name of the preferences file opened in onStart; a successful history clear wipes all of it.
	 */
	private String PREFERENCE_NAME = "search_history";
	private List<SearchResultInfo> resultList =new ArrayList<SearchResultInfo>();
	private int page=1;
	private int rows = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_activity);
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so hot keywords and history are fetched again each time the screen
		// returns. The builders remove old views first, so rows don't pile up.
		spf = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		initData();
	}

	private void initView() {
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		search_edit = (EditText) findViewById(R.id.search_edit);
		hotLayout = (LinearLayout) findViewById(R.id.hotLayout);
		historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
		searchBaseLayout = findViewById(R.id.search_layout);
		loadingView = findViewById(R.id.loadingView);
		listview = (QLXListView) findViewById(R.id.listview);
		adapter = new SearchResultAdapter(this);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Pull-refresh stays off, and onRefresh does nothing.
		listview.setPullRefreshEnable(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LibraryActivity.this, LibraryModernDetailActivity.class);
				// The clicked position is one more than the resultList index, so position 1 opens
				// resultList.get(0).
				intent.putExtra("searchText", resultList.get(position-1).getDescription());
				startActivity(intent);
			}
		});
	}

	private void initData(){
		// Only the history callback hides the loading view again; the hot-keyword callback leaves
		// it alone.
		loadingView.setVisibility(View.VISIBLE);
		LibraryController.getHotSearchList(LibraryActivity.this, new Listener<Integer, List<String>>() {
			@Override
			public void onCallBack(Integer status, List<String> reply) {
				// An empty hot list leaves any previous hot rows in place.
				if (reply.size() > 0){
					initHotView(reply);
				}
			}
		});
		LibraryController.getSearchHistoryList(LibraryActivity.this, new Listener<Integer, List<String>>() {
			@Override
			public void onCallBack(Integer status, List<String> reply) {
				loadingView.setVisibility(View.GONE);
				if (reply.size() > 0){
					findViewById(R.id.search_help).setVisibility(View.GONE);
					initHistoryView(reply);
				}
			}
		});
	}

	/**初始化热点*/
	private void initHotView(List<String> hotKey) {
		hotLayout.removeAllViews();
		// Rows needed for three keywords per row, rounded up: 7 keywords give 7/3 + 1 = 3 rows,
		// and the last row fills only its first slot, with keyword 6.
		int rowSize = hotKey.size() % 3 == 0 ? (hotKey.size() / 3) : (hotKey.size() / 3 + 1);
		for (int i = 0; i < rowSize; i++) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.search_hot_item, null);
			hotLayout.addView(contentView);

			// The first slot of a row is always filled. The keyword is also kept as the tag, which
			// the click handler passes to search.
			TextView text = (TextView) contentView.findViewById(R.id.search_hot1);
			text.setText(hotKey.get(i * 3).toString());
			text.setTag(hotKey.get(i * 3).toString());
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting page makes search treat this as a new query, replacing earlier
					// results instead of adding to them.
					page = 1;
					search(v.getTag().toString());
				}
			});
			// The second and third slots are shown only when the keyword index is inside the list;
			// otherwise they keep their layout visibility.
			if(i * 3 + 1 < hotKey.size()){
				TextView text1 = (TextView) contentView.findViewById(R.id.search_hot2);
				text1.setVisibility(View.VISIBLE);
				text1.setText(hotKey.get(i * 3 + 1).toString());
				text1.setTag(hotKey.get(i * 3 + 1).toString());
				text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						page = 1;
						search(v.getTag().toString());
					}
				});
				if (i * 3 + 2 < hotKey.size()) {
					TextView text2 = (TextView) contentView.findViewById(R.id.search_hot3);
					text2.setVisibility(View.VISIBLE);
					text2.setText(hotKey.get(i * 3 + 2).toString());
					text2.setTag(hotKey.get(i * 3 + 2).toString());
					text2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							page = 1;
							search(v.getTag().toString());
						}
					});
				}
			}
		}
	}

	/**初始化历史记录*/
	private void initHistoryView(List<String> historyKey) {
		historyLayout.removeAllViews();
		//历史标题
		TextView history = new TextView(this);
		// The view is added first because LinearLayout.addView gives it LinearLayout.LayoutParams.
		// Before that, getLayoutParams would return null and the cast and edits below would fail.
		historyLayout.addView(history);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) history.getLayoutParams();
		params1.gravity = Gravity.CENTER;
		params1.leftMargin = 5;
		params1.topMargin = 10;
		params1.bottomMargin = 10;
		history.setLayoutParams(params1);
		history.setText("搜索历史");
		history.setTextSize(16);
		history.setTextColor(Color.parseColor("#bcbcbc"));

		for (String key : historyKey) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.main_item, null);
			historyLayout.addView(contentView);
			contentView.setBackgroundColor(Color.WHITE);
			TextView text = (TextView) contentView.findViewById(R.id.item_text);
			// INVISIBLE hides the marker while keeping its space in the row.
			contentView.findViewById(R.id.view_color).setVisibility(View.INVISIBLE);
			text.setText(key);
			contentView.setTag(key);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page = 1;
					search(v.getTag().toString());
				}
			});
		}

		//清空搜索记录
		TextView clearHistory = new TextView(this);
		historyLayout.addView(clearHistory);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clearHistory.getLayoutParams();
		params.setMargins(0, 3, 0, 0);
		params.gravity = Gravity.CENTER;
		clearHistory.setPadding(0, 20, 0, 10);
		clearHistory.setLayoutParams(params);
		clearHistory.setText("清除搜索记录");
		clearHistory.setTextSize(14);
		clearHistory.setGravity(Gravity.CENTER);
		clearHistory.setTextColor(getResources().getColor(R.color.text_gray_nomal));
		clearHistory.setBackgroundColor(Color.WHITE);
		clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LibraryController.clearHistory(LibraryActivity.this, new Listener<Integer, String>() {
					@Override
					public void onCallBack(Integer status, String reply) {
						// A positive status counts as cleared: the local preferences are emptied
						// and the history block is hidden. Either way the reply text is shown.
						if (status > 0) {
							Toast.makeText(LibraryActivity.this, reply,
									Toast.LENGTH_SHORT).show();
							Log.v("hhhh", "清除成功");
							SharedPreferences.Editor editor = spf.edit();
							editor.clear().commit();
							historyLayout.setVisibility(View.GONE);
						} else {
							Toast.makeText(LibraryActivity.this, reply,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**初始化历史记录 分割新式为"keyword1,keyword2,keyword3...."*/
	private void initHistory(){
		String search_history;
		String[] lineNum;
		int keywordNum;
		search_history=spf.getString("keyword", "");
		lineNum=search_history.split(",");

		if(lineNum!=null){
			keywordNum = lineNum.length;

			for(int i=keywordNum-1;i>=0;i--){
				if("".equals(lineNum[i])){
					continue;
				}
			}
		}
	}

	/**搜索*/
	private void search(String data){
		loadingView.setVisibility(View.VISIBLE);
		// Writing the keyword into the box also makes it the query that onLoadMore reads for later
		// pages.
		search_edit.setText(data); //搜索框显示也要修改
		search_edit.setSelection(data.length());   //光标移到末尾
		LibraryController.toSearch(this, page, rows, data, new Listener<Integer, List<SearchResultInfo>>() {
			@Override
			public void onCallBack(Integer status, List<SearchResultInfo> reply) {
				loadingView.setVisibility(View.GONE);
				// Load-more is stopped on every outcome, including failure.
				listview.stopLoadMore();
				// On failure only a message is shown; resultList and the list view are left as
				// they were.
				if (status == -1) {
					QLToastUtils.showToast(LibraryActivity.this, "网络连接失败或服务器异常");
				}else if (status == 0) {
					// Status 0 on a later page means the last page is past; on page 1 it means no
					// match, and the earlier search's rows go.
					if(page > 1){
						QLToastUtils.showToast(LibraryActivity.this, "没有更多了");
					}else{
						resultList.clear();
						adapter.setData(resultList);
						QLToastUtils.showToast(LibraryActivity.this, "没有匹配到结果");
					}
					// There are no more rows either way, so load-more is turned off.
					listview.setPullLoadEnable(false,true);
				} else{
					// Page 1 replaces the previous results and turns load-more back on, which an
					// earlier exhausted search may have turned off.
					if(page == 1){
						resultList.clear();
						resultList.addAll(reply);
						adapter.setData(resultList);
						listview.setPullLoadEnable(true, false);
					}else{
						resultList.addAll(reply);
						adapter.setData(resultList);
					}
					searchBaseLayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// A page shorter than rows is taken as the last one: with rows 20, a reply of
					// 12 turns load-more off.
					if (reply.size() < rows) {
						listview.setPullLoadEnable(false,true);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Blank or whitespace-only input starts no search; the trimmed text is what gets
			// searched.
			if(!search_edit.getText().toString().trim().equals("")){
				page = 1;
				search(search_edit.getText().toString().trim());
			}
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// page is raised before searching so the callback sees page > 1 and appends the reply to
		// resultList.
		page++;
		search(search_edit.getText().toString().trim());
	}
}
