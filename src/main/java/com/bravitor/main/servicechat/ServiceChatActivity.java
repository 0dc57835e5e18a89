/*
 * Shows the paged list of service chats. Each onStart resets to page 1, clears the rows and calls
 * initList_data, which asks ServiceChatController for the current page. A positive status posts
 * the rows to mHandler, which replaces the list on page 1, appends on later pages and refreshes
 * the adapter. The list view's load-more callback increments CurrentPage and repeats the request;
 * a short page, status zero, or a failure with an empty list turns further loading off. Tapping a
 * row opens ServiceChat_chatActivity with that row's fields.
 */
package com.bravitor.main.servicechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.ServiceChatController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.canson.QLConstant;
import org.canson.utils.BitmapUtil;
import org.canson.utils.QLToastUtils;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.imageloader.ImageLoader;
import org.canson.view.imageview.CircleImageView;
import org.canson.view.listview.QLXListView;

/**
 * 服务聊天
 * 
 * 
 */
public class ServiceChatActivity extends Activity implements
		QLXListView.IXListViewListener {

	/**
	 * Copied from QLConstant when the instance is created and passed to the chat screen on item
	 * tap.
	 */
	private String token = QLConstant.token;
	/**
	 * Value of msg.what for messages that carry a fetched page to mHandler.
	 */
	protected static final int SUCCESS_GET_DATA = 0;

	private QLXListView listview;
	/**
	 * One-based page index: reset in onStart, raised by onLoadMore and stepped back after a failed
	 * later page.
	 */
	private int CurrentPage = 1;
	private Myadapter adapter;
	/**
	 * Set to true after each response; the scroll listener checks it so a second request is not
	 * issued while one is pending.
	 */
	private boolean finish = true;
	/**
	 * Set only by the scroll listener, when the server reports that no more pages exist.
	 */
	private boolean lastPage = false;
	/**
	 * Rows backing Myadapter; each map is one service with keys such as "name", "serviceId",
	 * "serviceState" and "portraitId".
	 */
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();

	private QLAsyncImage asyImage;
	private ImageLoader loader;

	private int lastItem;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_service_chat);
		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to this screen, so the list is rebuilt from page 1 each
		// time; clearing and notifying first removes stale rows while the request runs.
		CurrentPage = 1;
		list_data.clear();
		adapter.notifyDataSetChanged();
		findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
		initList_data();
	}

	private void initView() {
		asyImage = new QLAsyncImage(this);
		loader = new ImageLoader(this);
		listview = (QLXListView) findViewById(R.id.serviceChat_listview);
		this.finish = false;
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Only pull-up loading is used; onRefresh does nothing.
		listview.setPullRefreshEnable(false);
		listview.setBackgroundColor(Color.TRANSPARENT);
		listview.setOnItemClickListener(new onItemListener());

		findViewById(R.id.header).findViewById(R.id.head_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaves the list by explicitly starting MainActivity, the same as the
						// back key.
						ServiceChatActivity.this.finish();
						Intent intents = new Intent(ServiceChatActivity.this,MainActivity.class);
						startActivity(intents);
					}
				});

	}

	/**
	 * Created with the activity on the main thread, so list_data and the adapter are changed only
	 * on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> result = (List<Map<String, Object>>) msg.obj;
				// Page 1 replaces the content, so a reload after onStart does not duplicate rows,
				// and load-more is turned back on; later pages append.
				if (CurrentPage == 1) {
					list_data.clear();
					list_data.addAll(result);
					listview.setPullLoadEnable(true, false);
				} else {
					list_data.addAll(result);
				}
				adapter.notifyDataSetChanged();
				// A page with fewer than 10 rows is taken as the last. For example, 7 rows on page
				// 3 turns loading off, while exactly 10 rows leaves it on and the next request
				// gets status 0.
				if (result.size() < 10) {
					// 不足一页，已是最后一页
					listview.setPullLoadEnable(false, true);
				}
			}
		};
	};

	/**
	 * 通过ServiceChatController的getServiceChatList获取列表数据异步处理
	 */
	private void initList_data() {
		ServiceChatController.getServiceChatList(this, CurrentPage,
				new Listener<Integer, List<Map<String, Object>>>() {
					@Override
					public void onCallBack(Integer status,
							List<Map<String, Object>> result) {
						// The loading overlay is hidden for every outcome before the status is
						// checked.
						findViewById(R.id.loadingView).setVisibility(View.GONE);
						if (status > 0) {
							finish = true;
							Message msg = new Message();
							msg.what = SUCCESS_GET_DATA;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} else if (status == 0) {
							// 最后一页
							finish = true;
							// Status zero means this page is empty: a toast when earlier rows
							// exist, otherwise the empty-state text.
							if (list_data.size() > 0) {
								QLToastUtils.showToast(
										ServiceChatActivity.this, "没有更多了");
							} else {
								findViewById(R.id.no_text).setVisibility(
										View.VISIBLE);
							}
							listview.setPullLoadEnable(false, true);
						} else {
							finish = true;
							Toast.makeText(ServiceChatActivity.this,
									"网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
							// On failure the counter is rolled back so the next load-more asks for
							// the same page; page 1 is never decremented.
							if (CurrentPage != 1) {
								CurrentPage--;
							}
							// With nothing loaded, loading stays off until a page-1 result reaches
							// mHandler.
							if (list_data.size() == 0) {
								listview.setPullLoadEnable(false, true);
							}
						}
						// Stops both list indicators after every outcome.
						onLoad();
					}
				});
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		this.CurrentPage++;
		// The counter is raised before the request; initList_data's failure branch undoes it.
		initList_data();

	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * 点家listview的item
	 */
	class onItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// id 为位置
			int serviceId = (Integer) list_data.get((int) id).get("serviceId");
			String freeClinic = list_data.get((int) id).get("freeClinic")
					.toString();
			String serviceState = list_data.get((int) id).get("serviceState")
					.toString();

			Intent intent = new Intent(ServiceChatActivity.this,
					ServiceChat_chatActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("freeClinic", freeClinic);
			intent.putExtra("serviceId", serviceId);
			intent.putExtra("serviceState", serviceState);
			intent.putExtra("name", list_data.get((int) id).get("name")
					.toString());
			intent.putExtra("userId", (Integer) list_data.get((int) id).get("userId"));
			startActivity(intent);

		}
	}

	/**
	 * 上拉加载更多
	 *
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last visible item is the last one, e.g. first 5 plus 5 visible equals
			// a total of 10.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount) {
				// finish blocks overlapping requests, and lastPage stops loading after a status of
				// zero.
				if (finish && !lastPage) {// 是不是最后一页
					CurrentPage = CurrentPage + 1;
					finish = false;// 防止重复提交
					findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
					ServiceChatController
							.getServiceChatList(
									ServiceChatActivity.this,
									CurrentPage,
									new Listener<Integer, List<Map<String, Object>>>() {

										@Override
										public void onCallBack(
												Integer status,
												List<Map<String, Object>> result) {
											// CurrentPage is above 1 here, so mHandler appends
											// these rows.
											if (status > 0) {
												Message msg = new Message();
												msg.what = SUCCESS_GET_DATA;
												msg.obj = result;
												mHandler.sendMessage(msg);

											} else if (status == 0) {// 最后一页了
												findViewById(
														R.id.loadingView)
														.setVisibility(
																View.GONE);
												finish = true;
												listview.getFooterViewsCount();
												lastPage = true;
												Toast.makeText(
														ServiceChatActivity.this,
														"已经是最后一页了", Toast.LENGTH_SHORT)
														.show();
											} else {
												findViewById(
														R.id.loadingView)
														.setVisibility(
																View.GONE);
												Toast.makeText(
														ServiceChatActivity.this,
														"网络连接失败或服务器异常", Toast.LENGTH_SHORT)
														.show();
												finish = false;
												listview.getFooterViewsCount();
												// Steps back so the same page is requested again on
												// the next scroll to the end.
												CurrentPage--;
											}
										}
									});

				}
			}
		}
	}

	/**
	 * 服务聊天的列表适配器
	 *
	 */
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
			// Returns the position as the id, which onItemListener relies on to index list_data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// Inflates and fills a new Holder only for fresh views; recycled views reuse the
			// Holder stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.items_servicechat_list, null);
				holder.pic_num = (TextView) convertView
						.findViewById(R.id.pic_num);
				holder.servicechat_name = (TextView) convertView
						.findViewById(R.id.servicechat_name);
				holder.servicechat_sexage = (TextView) convertView
						.findViewById(R.id.servicechat_sexage);
				holder.servicechat_startTime = (TextView) convertView
						.findViewById(R.id.servicechat_startTime);
				holder.servicechat_physique = (TextView) convertView
						.findViewById(R.id.servicechat_physique);
				holder.servicechat_allergicHistory = (TextView) convertView
						.findViewById(R.id.servicechat_allergicHistory);
				holder.servicechat_lastChat = (TextView) convertView
						.findViewById(R.id.servicechat_lastChat);

				holder.serviceState = (ImageView) convertView
						.findViewById(R.id.serviceState);
				holder.servicechat_portraitId = (CircleImageView) convertView
						.findViewById(R.id.servicechat_portraitId);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			//消息条数
			if (null == list_data.get(position).get("serivcechatNoReader")
					|| list_data.get(position).get("serivcechatNoReader").equals("") || list_data.get(position).get("serivcechatNoReader").equals("0")) {
				// The badge is hidden when the unread value is absent or equals the String "" or
				// "0"; the check compares with strings only.
				holder.pic_num.setVisibility(View.GONE);

			} else {
				holder.pic_num.setText(list_data.get(position)
						.get("serivcechatNoReader").toString());
				holder.pic_num.setVisibility(View.VISIBLE);
			}

			holder.servicechat_name.setText(list_data.get(position).get("name")
					.toString());
			// Builds e.g. "女/35岁" from sex "2" and age 35.
			holder.servicechat_sexage.setText(getSex(list_data.get(position).get("sex")
					.toString())
					+ "/"
					+ list_data.get(position)
							.get("age").toString()+"岁");

			holder.servicechat_startTime.setText(list_data.get(position)
					.get("startTime").toString());
			holder.servicechat_physique.setText(list_data.get(position)
					.get("physique").toString());

			// Visibility is set both ways because a recycled view may carry the previous row's
			// state.
			if(list_data.get(position)
					.get("physique").toString().equals("")){
				holder.servicechat_physique.setVisibility(View.GONE);
			} else {
				holder.servicechat_physique.setVisibility(View.VISIBLE);
			}

			holder.servicechat_allergicHistory.setText(list_data.get(position)
					.get("allergicHistory").toString());

			holder.servicechat_lastChat.setText(list_data.get(position)
					.get("lastChat").toString());

			//serviceState 服务聊天列表的 提示图片
			String state = list_data.get(position).get("serviceState")
					.toString();
			// Four state codes map to drawables ("2" to servicechat_1, "1" to servicechat_2);
			// other values leave the image unchanged.
			if (state.equals("2")) {
				holder.serviceState.setImageResource(R.drawable.servicechat_1);
			} else if (state.equals("1")) {
				holder.serviceState.setImageResource(R.drawable.servicechat_2);
			} else if (state.equals("3")) {
				holder.serviceState.setImageResource(R.drawable.servicechat_3);

			}else if (state.equals("4")) {
				holder.serviceState.setImageResource(R.drawable.servicechat_4);
			}

			//图片处理
			String portraintId = list_data.get(position).get("portraitId")
					.toString().trim();
			// A non-empty portraitId must parse as an int for the URL lookup.
			if (!(portraintId == null || "".equals(portraintId))) {
				String portraintIdUrl = ServiceChatController
						.getPortraitUrl(Integer.parseInt(portraintId));
				final ImageView image = holder.servicechat_portraitId;
				// The URL tag lets the callback tell whether the view has since been reused for
				// another row; the placeholder shows until the bitmap arrives.
				image.setTag(portraintIdUrl);
				image.setImageResource(R.drawable.ic_launcher);
				asyImage.loadImage(portraintIdUrl,
						new QLAsyncImage.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null) {
									// The bitmap is applied only if the tag still matches, scaled
									// to a 60dp square.
									if (image.getTag().equals(imageUrl)) {
										image.setImageBitmap(BitmapUtil
												.zoomImg(
														bitmap,
														BitmapUtil
																.dip2px(
																		ServiceChatActivity.this,
																		60),
														BitmapUtil
																.dip2px(
																		ServiceChatActivity.this,
																		60)));

									}
								}
							}
						});
			} else {
				// No portrait: the reused view drops the picture and the url of its last row.
				holder.servicechat_portraitId.setTag("");
				holder.servicechat_portraitId.setImageDrawable(null);
			}
				return convertView;
		}

		/**
		 * Uses the same codes as the profile screen, "1" and "2"; any other value reads "未知".
		 */
		private String getSex(String sex) {

			if (sex.equals("1")) {
				return "男";
			}
			if (sex.equals("2")) {
				return "女";
			}

			return "未知";
		}

		class Holder {
			private TextView pic_num;
			private TextView servicechat_name;
			private TextView servicechat_sexage;
			private TextView servicechat_startTime;
			private TextView servicechat_physique;
			private TextView servicechat_allergicHistory;
			private TextView servicechat_lastChat;
			private ImageView serviceState;
			private CircleImageView servicechat_portraitId;
		}

	}
	

	 /**
	  * Back finishes the list and explicitly starts MainActivity.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
	
	   if(KeyEvent.KEYCODE_BACK == keyCode){
	     finish();
	     Intent intents = new Intent(this,MainActivity.class);
	     startActivity(intents);
	     return true;
	   }
	  return super.onKeyDown(keyCode, event);
	  } 
}
