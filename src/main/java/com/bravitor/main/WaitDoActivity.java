/*
 * Lists every pending to-do item. onCreate wires an adapter over the list field, asks
 * MainFragmentController for items of all types and fills the list when the callback arrives.
 * Tapping a row hands its business type and refer id to MainFragment.openWaitDo, and for some
 * types it also closes this screen.
 */
package com.bravitor.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.MainFragmentController;
import com.bravitor.http.Listener;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.pojo.WaitDoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部待办事项: the whole to-do list; a row opens the screen its business type names, as on the
 * home page.
 */
public class WaitDoActivity extends Activity {
	/** Typeid 0 asks for the to-do items of every type. */
	private static final int ALL_TYPES = 0;
	/**
	 * Owned by this activity and read directly by the adapter, so it is only changed in place,
	 * followed by notifyDataSetChanged.
	 */
	private List<WaitDoInfo> list = new ArrayList<WaitDoInfo>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_do);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.waitdo_listview);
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
				// Rows are recycled: only a missing view is inflated, and the text is set every
				// time so a reused row never keeps an old description.
				if (convertView == null)
					convertView = LayoutInflater.from(WaitDoActivity.this).inflate(R.layout.main_item, null);
				((TextView) convertView.findViewById(R.id.item_text)).setText(list.get(position).getDescription());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(list.get(position));
			}
		});
		MainFragmentController.getWaitToDoList(this, ALL_TYPES, new Listener<Integer, List<WaitDoInfo>>() {
			@Override
			public void onCallBack(Integer status, List<WaitDoInfo> reply) {
				// The loading view is hidden on every outcome, so a failed request does not leave
				// it showing.
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				// A positive status appends the reply, a zero status shows the no-items notice and
				// any negative one shows the network-failure notice.
				if (status > 0) {
					list.addAll(reply);
					adapter.notifyDataSetChanged();
				} else if (status == 0) {
					Toast.makeText(WaitDoActivity.this, "暂无待办事项", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WaitDoActivity.this, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void open(WaitDoInfo item) {
		MainFragment.openWaitDo(this, item.getBusinessType(), item.getBusinessReferId());
		// The types that switch the main screen to "me" leave this list for it.
		if (item.getBusinessType() == 2 || item.getBusinessType() == 4 || item.getBusinessType() == 16)
			finish();
	}
}
