/*
 * Shows one service's chat and lets the local user send text, invitation cards and pictures while
 * new messages are polled from the server. onCreate reads the intent extras, and initView wires
 * the buttons and starts initList_data. Its reply fills the ids, the state and list_data, re-runs
 * initState with the server's state, and starts the GET_MORE_DATA chain in handler; a null reply
 * schedules RETRY_INIT_DATA instead. Sends and uploads first add a row with sendStatus 1 and then,
 * 500 ms later, call ServiceChatController; the callback sets the status to 0 or 2 and refreshes
 * Myadapter. Header taps and horizontal flings finish this screen and open
 * MedicalRecordDetailsWebActivity.
 */
package com.bravitor.main.servicechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.ServiceChatController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.pojo.ChatItemInfo;
import com.bravitor.pojo.picChatItemInfo;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.canson.utils.BitmapUtil;
import org.canson.utils.QLToastUtils;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.imageloader.ImageLoader;
import org.canson.view.imageview.CircleImageView;

/**
 * 和患者聊天
 */
public class ServiceChat_chatActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private TextView title;
	private ListView listview;
	/**
	 * Every row shown, in display order; Myadapter reads it by position, so each change here is
	 * followed by notifyDataSetChanged on the main thread.
	 */
	private List<ChatItemInfo> list_data = new ArrayList<ChatItemInfo>();
	private LinearLayout servicechat_addlayout, servicechat_facelayout;
	/**
	 * Message code for a poll that fetches messages newer than maxId; each poll reply posts the
	 * next one.
	 */
	protected static final int GET_MORE_DATA = 3;
	protected static final int SUCCESS_GET_DATA = 00;
	/**
	 * Message code that repeats the whole initial load after a null reply.
	 */
	protected static final int RETRY_INIT_DATA = 2;
	private Myadapter adapter;
	private EditText servicechat_chat_edittext;
	private Button servicechat_send;
	private Button servicechat_add;
	protected static final int REQUESTCODE_CHOOSEPIC = 1;
	protected static final int RESULTCODE_CHOOSEPIC = 11;
	private String token;
	/**
	 * Absolute path of the file handed to the camera; it is saved in onSaveInstanceState and
	 * restored in onCreate so onActivityResult can still send the photo after the activity is
	 * recreated.
	 */
	private String takephotopath;
	private String freeClinic;
	/**
	 * Taken from the intent first and replaced by the server's value after the load; "4" makes
	 * initState cover the input with the ended-service notice.
	 */
	private String serviceState;
	private QLAsyncImage asyImage;
	private int doctorPortraintId;
	private int patientPortraintId;
	private int serviceId;
	private int doctorId;
	private int userId;
	private String name;
	private int patientId;
	/**
	 * Cursor the server returns with each load. Every poll sends the current value and stores the
	 * reply's value.
	 */
	private String maxId;
	/**
	 * Picture references handed whole to Chat_PicbrowseActivity: ids (as decimal strings) of
	 * loaded messages whose picId is non-zero, plus local paths of uploads that succeeded.
	 */
	private List<String> chat_picUrl = new ArrayList<String>();
	private ImageLoader loader;
	/**
	 * When this is "1", the first successful load sends the record invitation automatically.
	 */
	private String sendCase;
	/**
	 * Milliseconds between polls and between retries of the initial load.
	 */
	private int delayTime = 15000;

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_chat_chat);
		// Missing extra gives 0. This is read before initView because initList_data sends
		// serviceId in its first request.
		serviceId = getIntent().getIntExtra("serviceId", 0);
		serviceState = getIntent().getStringExtra("serviceState");
		// Restores the camera target path so a result arriving after recreation still knows which
		// file to upload.
		if (savedInstanceState != null) {
			takephotopath = savedInstanceState.getString("takephotopath");
		}
		if (getIntent().getStringExtra("sendCase") != null) {
			sendCase = getIntent().getStringExtra("sendCase");
		}
		// initView comes first because it starts the load. initState then applies the intent's
		// state at once, before the server's state is known.
		initView();
		initState();
	}

	private void initState() {
		// Called twice (here and after the load), so the second call replaces the detector. A
		// fling whose vertical travel is over 100 px, or whose horizontal speed is under 150 px/s,
		// is swallowed. Otherwise more than 80 px right-to-left opens tab3 and more than 80 px
		// left-to-right opens tab1. Example: x 400→250, y change 20, velocityX -900 gives 20 ≤
		// 100, 900 ≥ 150 and 150 > 80, so tab3 runs.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(e1.getRawY() - e2.getRawY()) > 100) {
					return true;
				}
				if (Math.abs(velocityX) < 150) {
					return true;
				}
				if ((e1.getRawX() - e2.getRawX()) > 80) {
					tab3();
				} else if ((e2.getRawX() - e1.getRawX()) > 80) {
					tab1();
				} else {
					// Horizontal travel of 80 px or less falls back to the default listener.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				return true;
			}
		});
		// Only state "4" shows the overlay. Its touch listener returns true, so it consumes every
		// touch and nothing under it receives one.
		if (serviceState != null && !serviceState.equals("")) {
			if (serviceState.equals("4")) {
				((TextView) findViewById(R.id.passtime_textview)).setText("本次问诊服务已结束,不能再进行回复");
				findViewById(R.id.passtime_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.passtime_layout).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}

		}
	}

	/**
	 * Finishes this chat and opens the record page with showpage "1". Ids go out as strings;
	 * freeClinic, userId and name stay null or 0 until the load has filled them.
	 */
	private void tab3() {
		finish();
		Intent intent = new Intent(this, MedicalRecordDetailsWebActivity.class);
		intent.putExtra("serviceId", serviceId + "");
		intent.putExtra("freeClinic", freeClinic);
		intent.putExtra("serviceState", serviceState);
		intent.putExtra("userId", userId + "");
		intent.putExtra("showpage", "1");
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * Same hand-off as tab3 but with showpage "0"; the header tab and a left-to-right fling both
	 * land here.
	 */
	private void tab1() {
		finish();
		Intent intent = new Intent(this, MedicalRecordDetailsWebActivity.class);
		intent.putExtra("serviceId", serviceId + "");
		intent.putExtra("freeClinic", freeClinic);
		intent.putExtra("serviceState", serviceState);
		intent.putExtra("userId", userId + "");
		intent.putExtra("showpage", "0");
		intent.putExtra("name", name);
		startActivity(intent);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.servicechat_title);
		asyImage = new QLAsyncImage(this);
		servicechat_chat_edittext = (EditText) this.findViewById(R.id.servicechat_chat_edittext);
		listview = (ListView) this.findViewById(R.id.servicechat_chat_listview);
		servicechat_addlayout = (LinearLayout) this.findViewById(R.id.servicechat_addlayout);
		servicechat_facelayout = (LinearLayout) this.findViewById(R.id.servicechat_facelayout);
		// All buttons share one onclick class that dispatches on view id.
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onclick());
		servicechat_add = (Button) this.findViewById(R.id.servicechat_add);
		servicechat_add.setOnClickListener(new onclick());
		servicechat_send = (Button) this.findViewById(R.id.servicechat_send);
		servicechat_send.setOnClickListener(new onclick());
		findViewById(R.id.servicechat_face).setOnClickListener(new onclick());
		findViewById(R.id.servicechat_add_send).setOnClickListener(new onclick());
		findViewById(R.id.servicechat_add_takepic).setOnClickListener(new onclick());
		findViewById(R.id.servicechat_add_pic).setOnClickListener(new onclick());
		findViewById(R.id.servicechat_add_order).setOnClickListener(new onclick());
		findViewById(R.id.chat_header1).setOnClickListener(new onclick());
		findViewById(R.id.chat_header3).setOnClickListener(new onclick());
		initList_data();
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		// With adjust-resize, the window shrinks above the keyboard instead of being covered by it
		// while the field has focus.
		servicechat_chat_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
		});
		// After trimming, non-blank text swaps the add button for send; empty or whitespace-only
		// text such as "  " swaps them back.
		servicechat_chat_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().trim().equals("")) {
					servicechat_add.setVisibility(View.GONE);
					servicechat_send.setVisibility(View.VISIBLE);
				} else {
					servicechat_add.setVisibility(View.VISIBLE);
					servicechat_send.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	

	private void initList_data() {
		// Loads the full history once. Success copies the ids and state, fills list_data and
		// starts polling; a null reply schedules RETRY_INIT_DATA.
		ServiceChatController.getServiceChatContentList(this, serviceId,
				new Listener<Integer, picChatItemInfo>() {
					@Override
					public void onCallBack(Integer status, picChatItemInfo reply) {
						if (reply != null) {
							doctorPortraintId = reply.getDoctorPortraintId();
							doctorId = reply.getDoctorId();
							// patientId is filled from the patient portrait id, and getView passes
							// it to getPortraitUrl for the left-side avatar.
							patientId = reply.getPatientPortraintId();
							maxId = reply.getMaxId();
							freeClinic = reply.getFreeClinic();
							serviceState = reply.getServiceState();
							// Re-applies initState with the server's state, so the lock also
							// appears when the intent carried no "4".
							initState();
							userId = reply.getUserId();
							name = reply.getName();
							
							// Only the exact string "true" adds the free-consultation suffix to
							// the name.
							title.setText("true".equals(freeClinic) ? (name + "(免费咨询)") : name);
							if (reply.getList() != null && reply.getList().size() > 0) {
								// Pictures are collected in list order so the browser gets them in
								// the order they appear in the chat.
								for (int i = 0; i < reply.getList().size(); i++) {
									int picId = ((ChatItemInfo) reply.getList().get(i)).getPicId();
									if (picId != 0) {
										chat_picUrl.add(picId + "");
									}
								}
							}
							if (reply.getList() != null) {
								list_data.addAll(reply.getList());
							}
							adapter.notifyDataSetChanged();
							findViewById(R.id.servicechat_chat_loading).setVisibility(View.GONE);
							findViewById(R.id.servicechat_chat_listview).setVisibility(View.VISIBLE);
							// Jumps to the end of the list so the newest message is shown.
							listview.setSelection(adapter.getCount());
							// Polling starts only after a successful first load; each
							// GET_MORE_DATA reply reschedules itself, so there is one poll chain
							// every delayTime (15000 ms) until the chat is closed.
							handler.sendEmptyMessageDelayed(GET_MORE_DATA, delayTime);
						} else {
							// The spinner is hidden even on failure. The retry calls initList_data
							// again every 15000 ms until a reply arrives or onDestroy clears the
							// handler.
							findViewById(R.id.servicechat_chat_loading).setVisibility(View.GONE);
							findViewById(R.id.servicechat_chat_listview).setVisibility(View.VISIBLE);
							handler.sendEmptyMessageDelayed(RETRY_INIT_DATA, delayTime);
						}
						// The "1" sendCase invitation is sent once, by the first load that
						// succeeds, so it carries the doctor's id.
						if (reply != null && "1".equals(sendCase)) {
							sendMsg("医生邀请#" + doctorId, 3);
						}
					}
				});
	}

	/**
	 * 发起线下预约
	 */
	@SuppressLint("ShowToast")
	public void getOrderSatus() {
		// Waits 500 ms before querying. Status 0 with reply 1 sends the type 3 booking invitation;
		// reply not 1 shows the not-enabled toast; any other status shows the network toast.
		adapter.notifyDataSetChanged();
		// A Handler made here posts to the main thread, so the request is started from the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ServiceChatController.getOrderSatus(ServiceChat_chatActivity.this, new Listener<Integer, Integer>() {
					@Override
					public void onCallBack(Integer status, Integer reply) {
						if (status == 0) {
							if (reply == 1) {
								sendMsg("线下预约邀请#" + doctorId, 3);
							} else {
								Toast.makeText(ServiceChat_chatActivity.this, "您还未开通线下预约，暂不能发起预约邀请", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ServiceChat_chatActivity.this, "网络不给力，无法访问", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}, 500);
	}

	/**
	 * Adds the row optimistically: isDoctor true puts it on the right, picId 0 marks it as text or
	 * card, and sendStatus 1 shows a spinner. After 500 ms the message is sent; a status above 0
	 * sets 0 (no icon), anything else sets 2 (retry icon) and toasts the reply. Example: "医生邀请#42"
	 * with type 3 shows as the "医生邀请" card, while the server receives the full string.
	 */
	public void sendMsg(final String message, final Integer types) {
		final ChatItemInfo info = new ChatItemInfo();
		info.setDoctor(true);
		info.setPicId(0);
		// type 3 messages carry "label#id"; only the label is shown locally
		info.setContent(types == 3 && message != null && !"".equals(message)? message.split("#")[0] : message );
		info.setSendStatus(1);
		info.setType(types);
		list_data.add(info);
		adapter.notifyDataSetChanged();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ServiceChatController.sendMsg(ServiceChat_chatActivity.this, message, serviceId, types, new Listener<Integer, String>() {
					@Override
					public void onCallBack(Integer status, String reply) {
						if (status > 0) {
							info.setSendStatus(0);
						} else {
							info.setSendStatus(2);
							QLToastUtils.showToast(ServiceChat_chatActivity.this, reply);
						}
						adapter.notifyDataSetChanged();

					}
				});
			}
		}, 500);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The add panel is hidden before any picture is sent. Each path in "selectdata" gets its
		// own row and its own delayed upload; an intent without the list sends nothing.
		servicechat_addlayout.setVisibility(View.GONE);
		List<String> selectList = intent.getStringArrayListExtra("selectdata");
		if (selectList != null) {
			for (final String string : selectList) {
				sendPic(string);
			}
		} else {
			return;
		}
	}

	/**
	 * picId -1 marks a local picture that getView draws from picPath. On success the path is added
	 * to chat_picUrl so the browser includes it; on failure the row keeps its retry icon.
	 */
	public void sendPic(final String picpath) {
		final ChatItemInfo info = new ChatItemInfo();
		info.setDoctor(true);
		info.setPicId(-1);
		info.setPicPath(picpath);
		info.setSendStatus(1);
		list_data.add(info);
		adapter.notifyDataSetChanged();
		listview.setSelection(listview.getBottom());
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ServiceChatController controller = new ServiceChatController();
				controller.sendPic(ServiceChat_chatActivity.this, picpath, serviceId, new Listener<Integer, String>() {
					@Override
					public void onCallBack(Integer status, String reply) {
						if (status > 0) {
							chat_picUrl.add(picpath);
							info.setSendStatus(0);
						} else {
							Toast.makeText(ServiceChat_chatActivity.this, reply, Toast.LENGTH_SHORT).show();
							info.setSendStatus(2);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}, 500);

	}
	
	public String getTime() {
		// hh is the 12-hour clock and there is no AM/PM field, so 15:04:05 formats as "03:04:05".
		// The date and time are separated by three spaces.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		String date = sDateFormat.format(new Date());
		return date;
	}

	/**
	 * Rows come straight from list_data and the item id is the position. There is one layout per
	 * side, and a recycled view from the other side is detected by its tag type and re-inflated.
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ChatItemInfo info = list_data.get(position);
			// isDoctor alone chooses the right-hand layout; every other row uses the left-hand
			// one.
			if (info.isDoctor()) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = getLayoutInflater().inflate(R.layout.items_chat_right, null);
					holder.chat_content_pic = (ImageView) convertView.findViewById(R.id.chatright_comemsg_pic);
					holder.chat_content = (TextView) convertView.findViewById(R.id.chatright_comemsg);
					holder.chat_tx = (CircleImageView) convertView.findViewById(R.id.chatright_tx);
					holder.sendload = (ProgressBar) convertView.findViewById(R.id.send_progress);
					holder.refresh = (ImageView) convertView.findViewById(R.id.chat_refresh);
					holder.right_comemsg_pic_layout = (LinearLayout) convertView.findViewById(R.id.right_comemsg_pic_layout);
					holder.send_case_layout = (LinearLayout) convertView.findViewById(R.id.get_mcase_layout);
					holder.info_img = (ImageView) convertView.findViewById(R.id.minfo_img);
					holder.info_title = (TextView) convertView.findViewById(R.id.minfo_title);
					holder.info_detail = (TextView) convertView.findViewById(R.id.minfo_detail);
					convertView.setTag(holder);
				} else {
					if (convertView.getTag() instanceof Holder) {
						holder = (Holder) convertView.getTag();
					} else {
						holder = new Holder();
						convertView = getLayoutInflater().inflate(R.layout.items_chat_right, null);
						holder.chat_content_pic = (ImageView) convertView.findViewById(R.id.chatright_comemsg_pic);
						holder.chat_content = (TextView) convertView.findViewById(R.id.chatright_comemsg);
						holder.chat_tx = (CircleImageView) convertView.findViewById(R.id.chatright_tx);
						holder.sendload = (ProgressBar) convertView.findViewById(R.id.send_progress);
						holder.refresh = (ImageView) convertView.findViewById(R.id.chat_refresh);
						holder.right_comemsg_pic_layout = (LinearLayout) convertView.findViewById(R.id.right_comemsg_pic_layout);
						holder.send_case_layout = (LinearLayout) convertView.findViewById(R.id.get_mcase_layout);
						holder.info_img = (ImageView) convertView.findViewById(R.id.minfo_img);
						holder.info_title = (TextView) convertView.findViewById(R.id.minfo_title);
						holder.info_detail = (TextView) convertView.findViewById(R.id.minfo_detail);
						convertView.setTag(holder);
					}
				}
				final Holder holder1 = holder;
				// Reloads the right avatar on every bind and scales it to 50 dp square; a null
				// bitmap leaves the current image.
				asyImage.loadImage(ServiceChatController.getPortraitUrl(doctorPortraintId), new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							holder1.chat_tx.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(ServiceChat_chatActivity.this, 50),
									BitmapUtil.dip2px(ServiceChat_chatActivity.this, 50)));
						}
					}
				});

				// picId 0 is text or a card, -1 is a local upload still drawn from disk, and any
				// other value is a server picture id.
				if (info.getPicId() == 0) {
					// Resolves <img> tags in message HTML. src must be a decimal drawable resource
					// id drawn at its intrinsic size; a non-numeric src makes parseInt throw
					// NumberFormatException.
					Html.ImageGetter imageGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							int rId = Integer.parseInt(source);
							Drawable drawable = getResources().getDrawable(rId);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							return drawable;
						}
					};
					// Type 3 cards are recognised by their exact label (content after the "#"
					// split), with a different icon and title for each.
					if (info.getType() == 3) {
						// Only the regimen card has a click listener; a recycled view drops the
						// one its last row had.
						holder.send_case_layout.setOnClickListener(null);
						if ("线下预约邀请".equals(info.getContent())) {

							holder.right_comemsg_pic_layout.setVisibility(View.GONE);
							holder.chat_content.setVisibility(View.GONE);
							holder.send_case_layout.setVisibility(View.VISIBLE);
							holder.info_img.setImageResource(R.drawable.send_order);
							holder.info_title.setText("线下预约邀请");
							holder.info_detail.setText("医生邀请");

						}
						if ("医生邀请".equals(info.getContent())) {

							holder.right_comemsg_pic_layout.setVisibility(View.GONE);
							holder.chat_content.setVisibility(View.GONE);
							holder.send_case_layout.setVisibility(View.VISIBLE);
							holder.info_img.setImageResource(R.drawable.send_write);
							holder.info_title.setText("填写健康档案");
							holder.info_detail.setText("医生邀请");

						}
						if ("调理方案".equals(info.getContent())) {
							holder.right_comemsg_pic_layout.setVisibility(View.GONE);
							holder.chat_content.setVisibility(View.GONE);
							holder.send_case_layout.setVisibility(View.VISIBLE);
							holder.info_img.setImageResource(R.drawable.send_tiaoli);
							holder.info_title.setText(info.getTitle() != null ? info.getTitle() : "调理方案");
							holder.info_detail.setText(info.getContent() != null ? info.getContent() : "调理方案详情");
							holder.send_case_layout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ServiceChat_chatActivity.this, ChatDoctorconditionRegimenDetailWebActivity.class);
									// The record id is the text after the last "=" in the url,
									// e.g. "...?id=57" gives "57". A url without "=" is passed
									// whole because lastIndexOf gives -1 and the substring starts
									// at 0; a null url gives "0".
									intent.putExtra("medicalRecordId", info.getUrl() == null ? "0" : info.getUrl().substring((info.getUrl().lastIndexOf("=") + 1)));
									intent.putExtra("myserviceId", serviceId + "");
									intent.putExtra("freeClinic", freeClinic);
									intent.putExtra("serviceState", serviceState);
									intent.putExtra("userId", userId + "");
									intent.putExtra("name", name);
									startActivity(intent);
								}
							});
						}

					} else {

						// Plain messages render as HTML through imageGetter. The long-click
						// returns false, so the event is not marked consumed.
						holder.right_comemsg_pic_layout.setVisibility(View.GONE);
						holder.send_case_layout.setVisibility(View.GONE);
						String html = info.getContent();
						holder.chat_content.setText(info.getContent() != null ? Html.fromHtml(html, imageGetter, null) : "");
						holder.chat_content.setVisibility(View.VISIBLE);
						holder.chat_content.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								popupWindow = makePopupWindow(holder1.chat_content, ServiceChat_chatActivity.this);
								return false;
							}
						});
					}
					// The tag is the list size joined to the content, e.g. 12 rows and "hi" give
					// "12hi".
					holder.sendload.setTag(list_data.size() + info.getContent());
					// 1 is sending (spinner), 2 is failed (retry icon), any other value is
					// delivered (neither).
					if (info.getSendStatus() == 1) {
						holder.sendload.setVisibility(View.VISIBLE);
						holder.refresh.setVisibility(View.GONE);
					} else if (info.getSendStatus() == 2) {
						holder.sendload.setVisibility(View.GONE);
						holder.refresh.setVisibility(View.VISIBLE);
					} else {
						holder.sendload.setVisibility(View.GONE);
						holder.refresh.setVisibility(View.GONE);
					}

				} else if (info.getPicId() == -1) {
					holder.send_case_layout.setVisibility(View.GONE);
					holder.chat_content.setVisibility(View.GONE);
					// The path tag lets the async callback find this exact ImageView, so a row
					// recycled for another path is not updated.
					holder.chat_content_pic.setTag(info.getPicPath());
					// Returns the bitmap at once when it is cached; otherwise it returns null and
					// delivers the bitmap later through the callback.
					Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(info.getPicPath(), null, new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// Scaled to 100 dp square before it is looked up by tag and set.
							bitmap = BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(ServiceChat_chatActivity.this, 100), BitmapUtil.dip2px(ServiceChat_chatActivity.this, 100));
							ImageView mImageView = (ImageView) listview.findViewWithTag(info.getPicPath());
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
					if (bitmap != null) {
						holder.chat_content_pic.setImageBitmap(bitmap);
					} else {
						// Cache miss: shows the placeholder until the callback arrives.
						holder.chat_content_pic.setImageResource(R.drawable.friends_sends_pictures_no);
					}

					holder.right_comemsg_pic_layout.setVisibility(View.VISIBLE);
					holder.sendload.setTag(list_data.size() + info.getPicPath());
					if (info.getSendStatus() == 1) {
						holder.sendload.setVisibility(View.VISIBLE);
						holder.refresh.setVisibility(View.GONE);
					} else if (info.getSendStatus() == 2) {
						holder.sendload.setVisibility(View.GONE);
						holder.refresh.setVisibility(View.VISIBLE);
					} else {
						holder.sendload.setVisibility(View.GONE);
						holder.refresh.setVisibility(View.GONE);
					}
					holder.chat_content_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// currentPicId is the local path here, matching the path stored in
							// chat_picUrl after a successful upload.
							Intent intent = new Intent(ServiceChat_chatActivity.this, Chat_PicbrowseActivity.class);
							intent.putExtra("token", token);
							intent.putStringArrayListExtra("chat_picUrl", (ArrayList<String>) chat_picUrl);
							intent.putExtra("currentPicId", info.getPicPath());
							startActivity(intent);
						}
					});
				} else {
					holder.send_case_layout.setVisibility(View.GONE);
					holder.chat_content.setVisibility(View.GONE);
					// A server picture is delivered: no spinner or retry icon from a recycled row.
					holder.sendload.setVisibility(View.GONE);
					holder.refresh.setVisibility(View.GONE);
					holder.chat_content_pic.setTag(info.getPicPath());
					final ImageView image = holder.chat_content_pic;
					// The tag is overwritten with the small-image URL. The callback compares it to
					// the loaded URL, so a late image for a row that has since been recycled is
					// dropped.
					image.setTag(ServiceChatController.getImageSmallUrl(info.getPicId()));
					image.setImageResource(R.drawable.friends_sends_pictures_no);
					asyImage.loadImage(ServiceChatController.getImageSmallUrl(info.getPicId()), new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null && image.getTag().equals(imageUrl)) {
								image.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(ServiceChat_chatActivity.this, 100), BitmapUtil.dip2px(ServiceChat_chatActivity.this, 100)));
							}
						}
					});
					holder.right_comemsg_pic_layout.setVisibility(View.VISIBLE);
					holder.chat_content_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ServiceChat_chatActivity.this, Chat_PicbrowseActivity.class);
							intent.putExtra("token", token);
							intent.putStringArrayListExtra("chat_picUrl", (ArrayList<String>) chat_picUrl);
							// The browser gets the server id as a string, the same form stored in
							// chat_picUrl.
							intent.putExtra("currentPicId", info.getPicId() + "");
							startActivity(intent);
						}
					});
				}
			} else {
				Holder2 holder;
				if (convertView == null) {
					holder = new Holder2();
					convertView = getLayoutInflater().inflate(R.layout.items_chat_left, null);
					holder.chat_content2 = (TextView) convertView.findViewById(R.id.chatleft_comemsg);
					holder.chat_tx2 = (CircleImageView) convertView.findViewById(R.id.chatleft_tx);
					holder.left_comemsg_pic_layout2 = (LinearLayout) convertView.findViewById(R.id.left_comemsg_pic_layout);
					holder.chat_content_pic2 = (ImageView) convertView.findViewById(R.id.chatleft_comemsg_pic);
					holder.send_case_layout2 = (LinearLayout) convertView.findViewById(R.id.get_case_layout);
					holder.info_title2 = (TextView) convertView.findViewById(R.id.info_title);
					holder.info_detail2 = (TextView) convertView.findViewById(R.id.info_detail);
					holder.normal_layout2 = (RelativeLayout) convertView.findViewById(R.id.normal_tips);
					holder.relative_layout2 = (RelativeLayout) convertView.findViewById(R.id.left_tips);
					holder.info_tips2 = (TextView) convertView.findViewById(R.id.info_tips);
					convertView.setTag(holder);
				} else {
					if (convertView.getTag() instanceof Holder2) {
						holder = (Holder2) convertView.getTag();
					} else {
						holder = new Holder2();
						convertView = getLayoutInflater().inflate(R.layout.items_chat_left, null);
						holder.chat_content2 = (TextView) convertView.findViewById(R.id.chatleft_comemsg);
						holder.chat_tx2 = (CircleImageView) convertView.findViewById(R.id.chatleft_tx);
						holder.left_comemsg_pic_layout2 = (LinearLayout) convertView.findViewById(R.id.left_comemsg_pic_layout);
						holder.chat_content_pic2 = (ImageView) convertView.findViewById(R.id.chatleft_comemsg_pic);
						holder.send_case_layout2 = (LinearLayout) convertView.findViewById(R.id.get_case_layout);
						holder.info_title2 = (TextView) convertView.findViewById(R.id.info_title);
						holder.info_detail2 = (TextView) convertView.findViewById(R.id.info_detail);
						holder.normal_layout2 = (RelativeLayout) convertView.findViewById(R.id.normal_tips);
						holder.relative_layout2 = (RelativeLayout) convertView.findViewById(R.id.left_tips);
						holder.info_tips2 = (TextView) convertView.findViewById(R.id.info_tips);
						convertView.setTag(holder);
					}
				}
				final Holder2 holder1 = holder;
				// Reset to visible on each bind because the type 4 and type 3 branches below hide
				// it on a recycled view.
				holder.normal_layout2.setVisibility(View.VISIBLE);

				// patientId picks the left-hand avatar; it is reloaded on every bind and scaled to
				// 50 dp.
				asyImage.loadImage(ServiceChatController.getPortraitUrl(patientId), new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							holder1.chat_tx2.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(ServiceChat_chatActivity.this, 50), BitmapUtil.dip2px(
									ServiceChat_chatActivity.this, 50)));
						}
					}
				});
				if (info.getPicId() == 0) {
					// Type 4 is a tip: only the tip layout shows, with the content or a default
					// text.
					if (info.getType() == 4) {
						holder.normal_layout2.setVisibility(View.GONE);
						holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
						holder.relative_layout2.setVisibility(View.VISIBLE);
						holder.info_tips2.setText(info.getContent() != null ? info.getContent() : "提示信息");
					} else {
						if (info.getType() == 3) {
							// Only a type 3 message titled "已发送" shows the record card. Tapping it
							// finishes this chat and opens the record page, with userId taken from
							// the text after the last "=" in the url, or "0" when the url is null.
							if ("已发送".equals(info.getTitle())) {
								holder.chat_content2.setVisibility(View.GONE);
								holder.send_case_layout2.setVisibility(View.VISIBLE);
								holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
								holder.relative_layout2.setVisibility(View.GONE);
								holder.info_title2.setText(info.getTitle() != null ? info.getTitle() : "健康档案");
								holder.info_detail2.setText(info.getContent() != null ? info.getContent() : "健康档案详情");
								holder.send_case_layout2.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent(ServiceChat_chatActivity.this, MedicalRecordDetailsWebActivity.class);
										intent.putExtra("token", token);
										intent.putExtra("serviceId", serviceId + "");
										intent.putExtra("freeClinic", freeClinic);
										intent.putExtra("serviceState", serviceState);
										intent.putExtra("showpage", "0");
										intent.putExtra("name", name);
										intent.putExtra("userId",
												info.getUrl() == null ? "0" : info.getUrl().substring((info.getUrl().lastIndexOf("=") + 1)));
										startActivity(intent);
									}
								});
							} else {
								// Other type 3 messages hide the normal, picture and tip layouts.
								holder.normal_layout2.setVisibility(View.GONE);
								holder.relative_layout2.setVisibility(View.GONE);
								holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
							}

						} else {
							holder.chat_content2.setVisibility(View.VISIBLE);
							holder.send_case_layout2.setVisibility(View.GONE);
							holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
							holder.relative_layout2.setVisibility(View.GONE);
							// Left-side text is parsed as HTML without an image getter, so <img>
							// tags are not resolved to drawables here.
							holder.chat_content2.setText(info.getContent() != null ? Html.fromHtml(info.getContent()) : "");
							holder.chat_content2.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									popupWindow = makePopupWindow(holder1.chat_content2, ServiceChat_chatActivity.this);
									return false;
								}
							});
						}
					}
				} else {
					holder.chat_content2.setVisibility(View.GONE);
					holder.send_case_layout2.setVisibility(View.GONE);
					holder.relative_layout2.setVisibility(View.GONE);
					final ImageView image = holder.chat_content_pic2;
					// Same tag-and-compare guard as the right side, so a recycled row keeps only
					// the image requested for it.
					image.setTag(ServiceChatController.getImageSmallUrl(info.getPicId()));
					image.setImageResource(R.drawable.friends_sends_pictures_no);
					asyImage.loadImage(ServiceChatController.getImageSmallUrl(info.getPicId()), new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null && image.getTag().equals(imageUrl)) {
								image.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(ServiceChat_chatActivity.this, 100), BitmapUtil.dip2px(ServiceChat_chatActivity.this, 100)));
							}
						}
					});
					holder.left_comemsg_pic_layout2.setVisibility(View.VISIBLE);
					holder.chat_content_pic2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ServiceChat_chatActivity.this, Chat_PicbrowseActivity.class);
							intent.putExtra("token", token);
							intent.putStringArrayListExtra("chat_picUrl", (ArrayList<String>) chat_picUrl);
							intent.putExtra("currentPicId", info.getPicId() + "");
							startActivity(intent);
						}
					});

				}
			}
			return convertView;
		}

		/**
		 * View refs of the right-hand row, cached in the row's tag.
		 */
		class Holder {
			private ImageView chat_content_pic;
			private TextView chat_content;
			private CircleImageView chat_tx;
			private ProgressBar sendload;
			private ImageView refresh;
			private LinearLayout right_comemsg_pic_layout;
			private LinearLayout send_case_layout;
			private TextView info_title;
			private TextView info_detail;
			private ImageView info_img;
		}

		/**
		 * View refs of the left-hand row; the instanceof check on this type tells the two layouts
		 * apart.
		 */
		class Holder2 {
			private ImageView chat_content_pic2;
			private RelativeLayout normal_layout2;
			private TextView chat_content2;
			private CircleImageView chat_tx2;
			private LinearLayout left_comemsg_pic_layout2;
			private TextView info_title2;
			private TextView info_detail2;
			private LinearLayout send_case_layout2;
			private RelativeLayout relative_layout2;
			private TextView info_tips2;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for CAMERA_WITH_DATA sends takephotopath; a cancelled camera or any other
		// request is ignored.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case CAMERA_WITH_DATA:
						sendPic(takephotopath);
						break;
				}
				break;
		}
	}

	class onclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// Back in the header, like the back key, finishes this chat and starts
				// ServiceChatActivity.
				case R.id.head_back:
					finish();
					Intent intentv = new Intent(ServiceChat_chatActivity.this, ServiceChatActivity.class);
					startActivity(intentv);
					break;
				case R.id.chat_header1:
					tab1();
					break;
				case R.id.chat_header3:
					tab3();
					break;
				case R.id.servicechat_face:
					int face_state = servicechat_facelayout.getVisibility();
					// Opening one panel closes the other, so face and add panels never show together.
					if (face_state == View.VISIBLE) {
						servicechat_facelayout.setVisibility(View.GONE);
					} else if (face_state == View.GONE) {
						if (servicechat_addlayout.getVisibility() == View.VISIBLE) {
							servicechat_addlayout.setVisibility(View.GONE);
						}
						servicechat_facelayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.servicechat_add:
					int add_state = servicechat_addlayout.getVisibility();
					if (add_state == View.VISIBLE) {
						servicechat_addlayout.setVisibility(View.GONE);
					} else if (add_state == View.GONE) {
						if (servicechat_facelayout.getVisibility() == View.VISIBLE) {
							servicechat_facelayout.setVisibility(View.GONE);
						}
						servicechat_addlayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.servicechat_send:
					// Sends the field text untrimmed as type 1. Clearing the field then triggers
					// the watcher, which swaps the send button back to add.
					sendMsg(servicechat_chat_edittext.getText().toString(), 1);
					servicechat_chat_edittext.setText("");
					break;
				case R.id.servicechat_add_pic:
					// Opens the picture picker. Paths that arrive later in a "selectdata" list are
					// sent by onNewIntent.
					startActivity(new Intent(ServiceChat_chatActivity.this, AllPicActivity.class).putExtra("COMEFROM", 0));
					break;
				case R.id.servicechat_add_takepic:
					// Only runs with mounted external storage; otherwise the tap does nothing. The
					// photo goes to the storage root, named by the current milliseconds plus
					// ".jpg".
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File file = Environment.getExternalStorageDirectory();
						if (!file.exists())
							file.mkdirs();
						File f = new File(file, System.currentTimeMillis() + ".jpg");
						takephotopath = f.getAbsolutePath();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri u = Uri.fromFile(f);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, CAMERA_WITH_DATA);
					}
					break;
				case R.id.servicechat_add_send:
					// Sends the record invitation card by hand, in the same "label#doctorId" form
					// as the automatic sendCase one.
					sendMsg("医生邀请#" + doctorId, 3);
					break;
				case R.id.servicechat_add_order:
					getOrderSatus();
					break;
			}

		}

	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// The emoji fragment edits the message field directly, so the text watcher reacts to emoji
		// too.
		EmojiconsFragment.backspace(servicechat_chat_edittext);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(servicechat_chat_edittext, emojicon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the keyboard before the gesture detector sees the
		// event.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mGestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here, before children handle the event, lets a fling over the list
		// still switch tabs.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Created in initState, which onCreate runs before any touch can arrive.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Holds the most recent copy popup; the copy button dismisses the one stored here.
	 */
	private PopupWindow popupWindow;
	private View contentView;
	private ImageView copy_btn;
	private ClipboardManager cmb;
	private static final String TAG = "CopyText";

	@SuppressWarnings("deprecation")
	private PopupWindow makePopupWindow(final TextView tx, Context cx) {
		contentView = getLayoutInflater().inflate(R.layout.popwindows, null);
		copy_btn = (ImageView) contentView.findViewById(R.id.copy_btn);
		copy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(ServiceChat_chatActivity.this, "复制成功", Toast.LENGTH_LONG).show();
				ServiceChat_chatActivity.this.cmb.setText(tx.getText().toString().trim());
				popupWindow.dismiss();
			}
		});
		// Assigned before the popup is shown, so cmb is set by the time the copy button can be
		// tapped.
		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		PopupWindow window = new PopupWindow(cx);
		window.setContentView(contentView);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.showAsDropDown(tx, 0, 0);
		return window;
	}

	// 获取指定Item的显示
	public View getViewByPosition(int pos, ListView listView) {
		// Example: first visible 10 with 5 children makes the last visible 14. pos 12 returns
		// child 2; pos 20 gets a freshly built, unattached view from the adapter.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so a camera result can still be matched after recreation.
		outState.putString("takephotopath", takephotopath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued polls and retries. A reply already in flight can still post one more, which
		// the isDestroyed check in handleMessage then ignores.
		handler.removeCallbacksAndMessages(null);
	}

	// polls the server for new messages and retries the initial load until the chat is closed
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Stops the chain when a message is handled after the activity is destroyed.
			if (isDestroyed())
				return;
			switch (msg.what) {
				case GET_MORE_DATA:
					// Sends the current maxId. A reply with items appends them and records their
					// pictures; a null reply keeps the old maxId. The next poll is posted either
					// way.
					ServiceChatController.getServiceAddChatContentList(ServiceChat_chatActivity.this, serviceId,maxId, new Listener<Integer, picChatItemInfo>() {
						@Override
						public void onCallBack(Integer status, picChatItemInfo reply) {
							if (reply != null) {
								maxId = reply.getMaxId();
								if (reply.getList() != null && reply.getList().size() > 0) {
									for (int i = 0; i < reply.getList().size(); i++) {
										int picId = ((ChatItemInfo) reply.getList().get(i)).getPicId();
										if (picId != 0) {
											chat_picUrl.add(picId + "");
										}
									}
									list_data.addAll(reply.getList());
									adapter.notifyDataSetChanged();
								}
								findViewById(R.id.servicechat_chat_loading).setVisibility(View.GONE);
								findViewById(R.id.servicechat_chat_listview).setVisibility(View.VISIBLE);
							}
							handler.sendEmptyMessageDelayed(GET_MORE_DATA, delayTime);
						}
					});
					break;
				case RETRY_INIT_DATA:
					// Repeats the full load; on success that load starts the polling chain.
					initList_data();
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this chat, starts ServiceChatActivity and returns true, so the default
		// back handling does not also run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			Intent intents = new Intent(this, ServiceChatActivity.class);
			startActivity(intents);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
