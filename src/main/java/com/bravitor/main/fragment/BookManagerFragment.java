/*
 * Lists order records for one filter type, page by page. onStart sends the first request through
 * BookManagerController.getOrderList, and each reply with rows goes through mHandler into
 * list_data, which Myadapter shows. When the list is scrolled to its last item, the scroll
 * listener asks for the next page. The finish flag allows one request at a time, lastPage stops
 * paging once a request answers with status 0, and the footer view shows while a request is out.
 * Tapping a row opens BookManagerDetailActivity with the row's id as orderCode.
 */
package com.bravitor.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.BookManagerController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.activity.BookManagerDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.canson.QLConstant;

public class BookManagerFragment extends Fragment {
	/**
	 * This is the Message.what value for a page of rows; mHandler acts on no other.
	 */
	protected static final int SUCCESS_GET_DATA = 0;
	private boolean first = true;
	private String token = QLConstant.token;
	private int fitlerType;
	/**
	 * This holds the 1-based number of the last page asked for. It is raised before a scroll
	 * request and lowered again if that request fails.
	 */
	private int CurrentPage = 1; // 请求第几页
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	private Myadapter adapter;
	private ListView listview;
	/**
	 * True when no request is outstanding; the scroll listener starts one only while this holds
	 * and lastPage is false.
	 */
	private boolean finish = true;
	private View footer;
	private boolean lastPage = false; //是最后一页

	/**
	 * onCreate reads token and fitlerType back from this arguments bundle.
	 */
	public static BookManagerFragment newInstance(String token, int fitlerType) {
		BookManagerFragment newFragment = new BookManagerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("token", token);
		bundle.putInt("fitlerType", fitlerType);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// This replaces the QLConstant.token default with the token given to newInstance.
		token = bundle.getString("token");
		fitlerType = bundle.getInt("fitlerType");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		footer = inflater.inflate(R.layout.footer, null);
		View view = inflater.inflate(R.layout.fragment_bookmanager, null);
		listview = (ListView) view.findViewById(R.id.bookmanager_listview);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first start loads; a later start (the page reattached, the activity back in
		// front) shows the rows already kept in list_data.
		if (first) {
			finish = false;
			// The footer shows loading progress and is removed when the request answers; it is
			// not selectable, so a tap on it reaches no row.
			listview.addFooterView(footer, null, false);
			initList_data();
			first = false;
		}
		// A new adapter and new listeners are set on every start over the same list_data, so rows
		// loaded earlier stay visible.
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemListener());
		listview.setOnScrollListener(new MyOnScrollListener());
	}

	
	/**
	 * 请求第一页
	 */
	private void initList_data() {
		BookManagerController.getOrderList(getActivity().getApplicationContext(), fitlerType,
				CurrentPage, new Listener<Integer, List<Map<String, Object>>>() {

					@Override
					public void onCallBack(Integer status, List<Map<String, Object>> reply) {
						// A positive status hands the rows to mHandler, 0 only ends the load, and
						// a negative status shows a network error toast.
						if (status > 0) {
							finish = true;
							listview.removeFooterView(footer);
							Message msg = new Message();
							msg.what = SUCCESS_GET_DATA;
							msg.obj = reply;
							mHandler.sendMessage(msg);
						} else if (status == 0) {
							finish = true;
							listview.removeFooterView(footer);
						}
						
						else {
							finish = false;
							listview.removeFooterView(footer);
							Toast.makeText(getActivity(), "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
	}

	/**
	 * The Handler binds to the looper of the thread that constructs the fragment, so list_data and
	 * the adapter change on that thread whichever thread delivers the reply.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				List<Map<String, Object>> result = (List<Map<String, Object>>) msg.obj;
				list_data.addAll(result);
				adapter.notifyDataSetChanged();
				finish = true;
				// The removal is skipped when the footer is already gone, as after the first-page
				// callback, which removes it before posting.
				if (listview.getFooterViewsCount() > 0) {
					listview.removeFooterView(footer);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * listview滑动监听器
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This is the index just past the last visible item, and totalItemCount counts the
			// footer too. For example, first 8, visible 5 and total 13 means the bottom is
			// showing. An empty list with no footer matches as well, since 0 + 0 == 0.
			int lastItemId = firstVisibleItem + visibleItemCount;
			if (lastItemId == totalItemCount) {
				if (finish && !lastPage) { // 到最后一行并且上次请求完毕
					CurrentPage++;
					finish = false;
					listview.addFooterView(footer, null, false);
					BookManagerController.getOrderList(getActivity().getApplicationContext(), fitlerType,
							CurrentPage,
							new Listener<Integer, List<Map<String, Object>>>() {

								@Override
								public void onCallBack(Integer status,
										List<Map<String, Object>> reply) {
									
									if (status > 0) {
										Message msg = new Message();
										msg.what = SUCCESS_GET_DATA;
										msg.obj = reply;
										mHandler.sendMessage(msg);
									} else if (status == 0) {
										finish = true;
										if (listview.getFooterViewsCount() > 0) {
											listview.removeFooterView(footer);
										}
										// Status 0 ends paging, so no later scroll starts a
										// request.
										lastPage = true;
									} else {
										Toast.makeText(getActivity()
												.getApplicationContext(),
												"网络不给力", Toast.LENGTH_SHORT)
												.show();
										finish = true;
										if (listview.getFooterViewsCount() > 0) {
											listview.removeFooterView(footer);
										}
										// The failed page is taken back, so the next scroll to the
										// bottom asks for the same page again.
										CurrentPage--;
									}
								}
							});
				}
			}
		}
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return list_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.items_bookmanager, null);
				holder.orderTimeSlot = (TextView) convertView
						.findViewById(R.id.bookmanager_orderTimeSlot);
				holder.name = (TextView) convertView
						.findViewById(R.id.bookmanager_name);
				holder.physiqueResults = (TextView) convertView
						.findViewById(R.id.bookmanager_physiqueResults);
				holder.allergicHistory = (TextView) convertView
						.findViewById(R.id.bookmanager_allergicHistory);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// For fitlerType 0 the row shows orderDate directly followed by orderTimeSlot with no
			// separator; other types show the time slot alone.
			if (fitlerType==0) {
				holder.orderTimeSlot.setText(list_data.get(position).get("orderDate")+""+list_data.get(position)
						.get("orderTimeSlot").toString());
			}else {
				holder.orderTimeSlot.setText(list_data.get(position)
						.get("orderTimeSlot").toString());
			}
			// Each row map must hold name, physiqueResults and allergicHistory as well as
			// orderTimeSlot; a missing key gives null, and toString on it throws.
			holder.name.setText(list_data.get(position).get("name").toString());
			holder.physiqueResults.setText(list_data.get(position)
					.get("physiqueResults").toString());
			holder.allergicHistory.setText(list_data.get(position)
					.get("allergicHistory").toString());
			return convertView;
		}

		class Holder {
			private TextView orderTimeSlot;
			private TextView name;
			private TextView physiqueResults;
			private TextView allergicHistory;
		}
	}

	class onItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes list_data directly; this lines up because no header views come
			// before the rows and the footer is not selectable.
			String orderCode = list_data.get(position).get("id").toString();
			Intent intent = new Intent(getActivity()
					.getApplicationContext(), BookManagerDetailActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("orderCode", orderCode);
			startActivity(intent);
		}
	}
}
