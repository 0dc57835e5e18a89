/*
 * Shows the details of a single booking. onCreate reads the token and orderCode extras, and
 * initView binds the views and listeners, then asks BookManagerController.getOrderDetail for the
 * order. A positive status posts the reply map to mHandler, whose SUCCESS_GET_DATA case fills the
 * fields, builds the tag chips, sets up the result grid and swaps the loading view for the
 * content. The userId taken from the reply is passed, with orderid and token, to
 * BookManagerHistoryListWebActivity. Both back paths finish this screen and start
 * BookManagerActivity.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.controller.BookManagerController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.familydoctor.gridviewAdapter;
import com.bravitor.pojo.physiqueResultsInfo;

import java.util.List;
import java.util.Map;

/**
 * 预约管理的详情
 */
public class BookManagerDetailActivity extends Activity {

	protected static final int SUCCESS_GET_DATA = 0;
	private String token;
	private String orderid;
	private TextView orderCode;// 订单编号
	private TextView name;// 就诊人
	private TextView orderDate;// 就诊时间
	private TextView orderTimeSlot;// 就诊时间段
	private TextView physiqueResults;// 体质
	private TextView allergicHistory;// 过敏史
	private TextView registrationFees;// 就诊金额
	private TextView complaint;// 主诉
	private LinearLayout labellist;// 标签
	private GridView bookmanager_resultList;
	private TextView clinicName;// 预约门店
	private TextView clinicAddress;// 门店地址
	private String complaintTag;// 标签

	/**
	 * Toggle state of the result grid: 0 means shown with the up icon, 1 means hidden with the
	 * down icon.
	 */
	private int flag = 0;

	private ImageView add_label_up;
	private View lableview;
	
	/**
	 * Stays null until the reply is handled, so tapping the history button before then passes a
	 * null extra.
	 */
	private String userId;//用户的ID

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmanager_detail);
		token = getIntent().getStringExtra("token");

		// The "orderCode" extra is the key used to fetch the order, and it is passed on to the
		// history screen as "orderid".
		orderid = getIntent().getStringExtra("orderCode");

		initView();

	}

	private void initView() {

		bookmanager_resultList = (GridView) findViewById(R.id.body_layout);

		orderCode = (TextView) findViewById(R.id.bookmanagerDT_orderCode);

		name = (TextView) findViewById(R.id.bookmanager_detail_name);

		orderDate = (TextView) findViewById(R.id.bookmanagerDT_orderDate);

		orderTimeSlot = (TextView) findViewById(R.id.bookmanagerDT_orderTimeSlot);

		physiqueResults = (TextView) findViewById(R.id.bookmanagerDT_physiqueResults);

		allergicHistory = (TextView) findViewById(R.id.bookmanagerDT_allergicHistory);

		registrationFees = (TextView) findViewById(R.id.bookmanagerDT_registrationFees);

		clinicName = (TextView) findViewById(R.id.bookmanagerDT_clinicName);

		clinicAddress = (TextView) findViewById(R.id.bookmanagerDT_clinicAddress);

		complaint = (TextView) findViewById(R.id.bookmanagerDT_complaint);

		labellist = (LinearLayout) findViewById(R.id.bookmanagerDT_complaintTag);

		add_label_up = (ImageView) findViewById(R.id.bookmanagerDT_add_label_up);

		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BookManagerDetailActivity.this.finish();

				Intent intents = new Intent(BookManagerDetailActivity.this,BookManagerActivity.class);
				BookManagerDetailActivity.this.startActivity(intents);	
			}
		});

		// This screen finishes itself before opening the history page; that page's back key starts
		// it again with the same token, userId and orderCode.
		findViewById(R.id.seehistory).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BookManagerDetailActivity.this.finish();

				Intent intent = new Intent(BookManagerDetailActivity.this,BookManagerHistoryListWebActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("orderid", orderid);
				intent.putExtra("token", token);
				startActivity(intent);
			}
		});

		add_label_up.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (flag == 0) {

					bookmanager_resultList.setVisibility(View.GONE);

					flag = 1;

					add_label_up.setImageResource(R.drawable.down_me);

				} else {

					flag = 0;

					bookmanager_resultList.setVisibility(View.VISIBLE);

					add_label_up.setImageResource(R.drawable.up_me);

				}

			}
		});

		// Only a positive status posts a message, so on failure the loading view stays and the
		// content is never shown. The Handler applies the update on the thread that created the
		// activity.
		BookManagerController.getOrderDetail(this, orderid, new Listener<Integer, Map<String, Object>>() {
			@Override
			public void onCallBack(Integer status, Map<String, Object> reply) {
				if (status > 0) {
					Message msg = Message.obtain();

					msg.what = SUCCESS_GET_DATA;

					msg.obj = reply;

					mHandler.sendMessage(msg);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:

				Map<String, Object> result = (Map<String, Object>) msg.obj;

				// Every key read with toString here must be present and non-null in the reply, or
				// the handler throws a NullPointerException.
				orderCode.setText(result.get("orderCode").toString());

				name.setText(result.get("name").toString());

				orderDate.setText(result.get("orderDate").toString());

				orderTimeSlot.setText(result.get("orderTimeSlot").toString());

				physiqueResults.setText(result.get("physiqueResults").toString());

				allergicHistory.setText(result.get("allergicHistory").toString());

				registrationFees.setText(result.get("registrationFees").toString());
				
				// Missing or empty userId falls back to "0": null gives "0", "" gives "0", and
				// "57" stays "57".
				userId=(result.get("userId")!=null&&!("".equals(result.get("userId").toString())))?result.get("userId").toString():"0";
				
				// When the complaint is missing or empty, its label txt1 is hidden and the
				// complaint view is left unset.
				if (result.get("complaint") == null || "".equals(result.get("complaint"))) {

					findViewById(R.id.txt1).setVisibility(View.GONE);

				} else {

					complaint.setText(result.get("complaint").toString());
				}

				// complaintTag must be present because toString is called before the null check.
				complaintTag = result.get("complaintTag").toString();

				// 解析标签
				if (complaintTag == null || "".equals(complaintTag)) {

					findViewById(R.id.txt2).setVisibility(View.GONE);

				} else {

					// One chip is added per comma-separated piece, so "a,b" gives two chips;
					// String.split drops trailing empty pieces, so "a,b," also gives two.
					String[] complaintTags = complaintTag.split(",");

					for (int i = 0; i < complaintTags.length; i++) {

						// Each pass inflates a new chip; the lableview field ends up holding only
						// the last one.
						lableview = getLayoutInflater().inflate(R.layout.activity_general_service_lable, null);
						TextView tvs = (TextView) lableview.findViewById(R.id.lable_text);
						tvs.setText(complaintTags[i]);
						labellist.addView(lableview);

					}

				}
				clinicName.setText(result.get("clinicName").toString());

				clinicAddress.setText(result.get("clinicAddress").toString());

				List<physiqueResultsInfo> list = (List<physiqueResultsInfo>) result.get("physiqueResultslist");

				if (list != null && list.size() > 0) {

					// The list is read from "physiqueResultslist" and cast unchecked, so the
					// controller must store physiqueResultsInfo items under that key.
					bookmanager_resultList.setHovered(false);

					bookmanager_resultList.setAdapter(new gridviewAdapter(list, BookManagerDetailActivity.this));
				} else {

					// When there are no results, both the grid and its toggle icon are hidden.
					bookmanager_resultList.setVisibility(View.GONE);

					add_label_up.setVisibility(View.GONE);
				}

				// 显示内容
				findViewById(R.id.bookmanager_detail_content).setVisibility(View.VISIBLE);

				// 隐藏加载界面
				findViewById(R.id.bookmanager_detail_loading).setVisibility(View.GONE);

				break;
			}
		}
	};

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a back press acts. Every back event returns true, so
			// the default back handling never runs.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				this.finish();

				// 跳转
				Intent intents = new Intent(this, BookManagerActivity.class);
				this.startActivity(intents);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
