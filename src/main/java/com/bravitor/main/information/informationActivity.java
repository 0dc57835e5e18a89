/*
 * Shows forum posts ten at a time. load asks MainFragmentController for the current page, and each
 * successful reply is appended and advances the page, while pulling up at the bottom calls load
 * again. A row tap maps the list position past the header views to a post and opens
 * DetailsActivity with its id.
 */
package com.bravitor.main.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.MainFragmentController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.pojo.BBSInfo;

import java.util.ArrayList;
import java.util.List;

import org.canson.view.listview.QLXListView;

/**
 * 资讯列表: the forum posts page by page under the top-article banner of Infor_ListView; a row
 * opens the post.
 */
public class informationActivity extends Activity implements QLXListView.IXListViewListener {
	private static final int ROWS = 10;
	private Infor_ListView listView;
	private List<BBSInfo> list = new ArrayList<BBSInfo>();
	private BaseAdapter adapter;
	/**
	 * Pages start at 1 and advance only after a positive status, so after a failed request the
	 * next pull asks for the same page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (Infor_ListView) findViewById(R.id.information_listview);
		adapter = new BaseAdapter() {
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
				if (convertView == null)
					convertView = LayoutInflater.from(informationActivity.this).inflate(R.layout.main_item, null);
				((TextView) convertView.findViewById(R.id.item_text)).setText(list.get(position).getDescription());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header views, so with one header, position 1 is list item 0;
				// taps on the header or beyond the data are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= list.size())
					return;
				Intent intent = new Intent(informationActivity.this, DetailsActivity.class);
				intent.putExtra("bbsId", String.valueOf(list.get(index).getId()));
				startActivity(intent);
			}
		});
		load();
	}

	private void load() {
		MainFragmentController.getBBSList(this, page, ROWS, new Listener<Integer, List<BBSInfo>>() {
			@Override
			public void onCallBack(Integer status, List<BBSInfo> reply) {
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				// stopLoadMore runs on every outcome, so the footer leaves its loading state even
				// after a failure.
				listView.stopLoadMore();
				if (status > 0) {
					list.addAll(reply);
					adapter.notifyDataSetChanged();
					page++;
				}
				if (status < 0) {
					Toast.makeText(informationActivity.this, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
				} else if (status < ROWS) {
					listView.setPullLoadEnable(false);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		load();
	}
}
