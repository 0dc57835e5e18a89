/*
 * Runs a chat screen for one family-doctor service, with the doctor's own messages on the right
 * and the other side's on the left. The first load fetches the conversation for serviceId and
 * patientPortraintId and keeps maxId as a cursor. After that, handler polls for newer messages
 * every delayTime milliseconds, appends them to list_data and re-arms itself; a failed first load
 * is retried on the same delay. Outgoing text, invitations and pictures are appended at once as
 * pending, posted to the controller after 500 ms, and the callback marks that same item sent or
 * failed before refreshing Myadapter. Horizontal flings and the two header buttons finish this
 * screen and open the health record or regimen lists.
 */
package com.bravitor.main.familydoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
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

import com.bravitor.controller.FamilyDoctorController;
import com.bravitor.controller.ServiceChatController;
import com.bravitor.data.BaseData;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.conditionRegimen.conditionRegimenListWebActivity;
import com.bravitor.main.servicechat.AllPicActivity;
import com.bravitor.main.servicechat.Chat_PicbrowseActivity;
import com.bravitor.main.servicechat.NativeImageLoader;
import com.bravitor.pojo.ChatInfo;
import com.bravitor.pojo.ChatItemInfo;
import com.bravitor.pojo.SearchHistory;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.canson.QLConstant;
import org.canson.utils.BitmapUtil;
import org.canson.utils.QLToastUtils;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.image.QLAsyncImage.ImageCallback;
import org.canson.view.imageloader.ImageLoader;
import org.canson.view.imageview.CircleImageView;

/**
 * Serves as the emoji panel's listener for taps and backspace, and as the click listener for the
 * title only; every other button uses the inner onclick class.
 */
public class FamilyChatActivity extends FragmentActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,OnClickListener{
	/**
	 * Request code for the camera capture; onActivityResult acts on it only when the result is
	 * RESULT_OK.
	 */
	private static final int CAMERA_WITH_DATA = 100;
	/**
	 * What-codes for handler: RETRY_INIT_DATA reruns the first load, GET_MORE_DATA fetches
	 * messages newer than maxId.
	 */
	protected static final int RETRY_INIT_DATA = 0;
	protected static final int GET_MORE_DATA = 1;
	/**
	 * Delay in milliseconds used both for retrying a failed first load and between two polls for
	 * new messages.
	 */
	private int delayTime = 15000;// 15s
	/**
	 * Read from the launching intent and only passed on to the picture browser; sendPic uploads
	 * with QLConstant.token instead.
	 */
	private String token;
	private ImageLoader loader;// 图片加载类
	private QLAsyncImage asyImage;
	private View loadingView;
	/**
	 * Cursor from each list reply that is sent back with the next poll, so each poll asks only for
	 * messages after the last batch; it stays null until the first load succeeds.
	 */
	private String maxId;
	private List<SearchHistory> familyList;
	private LinearLayout servicechat_addlayout;
	private LinearLayout servicechat_facelayout;
	private Button servicechat_add;
	private Button servicechat_send;
	private EditText servicechat_chat_edittext;
	/**
	 * Taken from the SERVICEID extra, 0 when absent, and sent with every load, poll and send.
	 */
	private int serviceId;
	/**
	 * Backs Myadapter; loads, polls and local sends only append to it, and nothing here removes
	 * rows.
	 */
	private List<ChatItemInfo> list_data = new ArrayList<ChatItemInfo>();
	/**
	 * Ordered list handed to the picture browser: server picture ids as decimal strings, plus
	 * local paths of pictures this screen uploaded successfully.
	 */
	private List<String> chat_picUrl = new ArrayList<String>();
	private ListView listview;
	/**
	 * Appended after '#' in both invitation messages, so an invitation sent before the first load
	 * succeeds carries 0.
	 */
	private int doctorId;
	/**
	 * Portrait ids for the avatar URLs: doctorPortraintId for right rows and patientId for left
	 * rows, both filled by the first load.
	 */
	private int doctorPortraintId;
	private int patientId;
	/**
	 * From the intent; sent with the first load and passed as userid to the record and regimen
	 * screens.
	 */
	private int patientPortraintId;
	/**
	 * Starts from the TITLE extra and is replaced by the family name from the first load when that
	 * name is non-empty; it is carried to the next screens.
	 */
	private String title;

	/**
	 * Fed from both dispatchTouchEvent and onTouchEvent; its fling listener switches screens.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Holds the latest copy popup so that the copy button inside it can dismiss it.
	 */
	private PopupWindow popupWindow;
	private final static String TAG = "CopyText";
	private ClipboardManager cmb;
	private View contentView;
	private ImageView copy_btn;
	/**
	 * Single adapter over list_data; every change to list_data in this class is followed by
	 * notifyDataSetChanged on it.
	 */
	private Myadapter adapter ;
	/**
	 * Reads the launch extras, restores the pending camera path if the activity was recreated,
	 * builds the views and starts the first load, then sets up the swipe detector.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_chat_activity);
		token = this.getIntent().getStringExtra("token");
		serviceId = this.getIntent().getIntExtra("SERVICEID", 0);
		patientPortraintId = this.getIntent().getIntExtra("patientPortraintId",
				0);
		title = this.getIntent().getStringExtra("TITLE");
		// takephotopath has to survive recreation while the camera app is open;
		// onSaveInstanceState writes it and onActivityResult uploads it.
		if (savedInstanceState != null) {
			takephotopath = savedInstanceState.getString("takephotopath");
		}
		initView();
		((TextView) findViewById(R.id.menu_title)).setText(title);

		// Worked case: a drag from x=400 to x=200 with 30 px of vertical travel at 600 px/s passes
		// the filter and, having moved left by 200 > 80, calls tab3. The same drag with 120 px of
		// vertical travel, or at 100 px/s, is swallowed without switching.
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 默认手势
						if ((Math.abs(e1.getRawY() - e2.getRawY()) > 100)
								|| (Math.abs(velocityX) < 150)) {
							// Mostly vertical or slow swipes are reported as handled, so the
							// default handling never sees them.
							return true;
						}
						if ((e1.getRawX() - e2.getRawX() > 80)) {
							tab3();
						} else if (e2.getRawX() - e1.getRawX() > 80) {
							tab1();
						} else {

							// Horizontal travel of 80 px or less in either direction falls through
							// to the default handling.
							return super.onFling(e1, e2, velocityX, velocityY);
						}
						return true;
					}
				});
	}

	// 切换到调理方案
	private void tab3() {
		// Finishing before starting removes this chat from the back stack, so back from the
		// regimen list does not return here; tab1 follows the same pattern.
		this.finish();
		Intent tab3 = new Intent(FamilyChatActivity.this,
				conditionRegimenListWebActivity.class);
		tab3.putExtra("title", title);
		tab3.putExtra("SERVICEID", serviceId);
		tab3.putExtra("userid", patientPortraintId);
		FamilyChatActivity.this.startActivity(tab3);
	}

	// 切换到健康档案
	private void tab1() {
		this.finish();
		Intent tab1 = new Intent(FamilyChatActivity.this,
				FamilydoctorMedicalRecordListWebActivity.class);
		tab1.putExtra("title", title);
		tab1.putExtra("SERVICEID", serviceId);
		tab1.putExtra("userid", patientPortraintId);
		FamilyChatActivity.this.startActivity(tab1);
	}

	/**
	 * Binds the views and listeners, shows the loading view, starts the first load and attaches
	 * the adapter; the input box swaps the add and send buttons depending on its content.
	 */
	private void initView() {
		asyImage = new QLAsyncImage(this);
		loader = new ImageLoader(this);// 初始化
		loadingView = findViewById(R.id.loadingView);
		View back = findViewById(R.id.menu_left_back);
		back.setVisibility(View.VISIBLE);
		// The back arrow is handled by onclick, which finishes and opens the family doctor list,
		// just like the hardware back key in onKeyDown.
		back.setOnClickListener(new onclick());

		servicechat_chat_edittext = (EditText) findViewById(R.id.servicechat_chat_edittext);
		listview = (ListView) findViewById(R.id.servicechat_chat_listview);
		servicechat_addlayout = (LinearLayout) findViewById(R.id.servicechat_addlayout);
		servicechat_facelayout = (LinearLayout) findViewById(R.id.servicechat_facelayout);
		servicechat_add = (Button) findViewById(R.id.servicechat_add);
		servicechat_add.setOnClickListener(new onclick());
		servicechat_send = (Button) findViewById(R.id.servicechat_send);
		servicechat_send.setOnClickListener(new onclick());
		findViewById(R.id.servicechat_face).setOnClickListener(new onclick());
		findViewById(R.id.servicechat_add_takepic).setOnClickListener(
				new onclick());
		findViewById(R.id.servicechat_add_pic).setOnClickListener(new onclick());
		findViewById(R.id.servicechat_add_send).setOnClickListener(
				new onclick());
		findViewById(R.id.servicechat_add_order).setOnClickListener(
				new onclick());
		findViewById(R.id.chat_header1).setOnClickListener(new onclick());
		findViewById(R.id.chat_header3).setOnClickListener(new onclick());
		// The title alone goes to the activity's own onClick, which opens the family member
		// details.
		findViewById(R.id.menu_title).setOnClickListener(this);
		
		// The first-load callback hides this again whether or not the load succeeded.
		loadingView.setVisibility(View.VISIBLE);
		initList_data();
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		
		
		// 点击编辑框切换模式
		servicechat_chat_edittext.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// adjustResize makes the window shrink above the keyboard instead of being covered
				// by it, so the list and the input stay visible.
				if (hasFocus) {
					// 修改主屏幕的交互模式为adjustResize方式
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}

			}
		});
		// 有输入内容时显示发送按钮
		servicechat_chat_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text counts as empty, so the send button is hidden and blank
				// messages cannot be sent with it; clearing the box after a send brings the add
				// button back.
				if (!s.toString().trim().equals("")) {
					servicechat_add.setVisibility(View.GONE);
					servicechat_send.setVisibility(View.VISIBLE);
				} else {
					servicechat_add.setVisibility(View.VISIBLE);
					servicechat_send.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	// 初始化列表
	private void initList_data() {
		// The callback's first argument is the family name and the second the chat data; a null
		// reply counts as failure.
		FamilyDoctorController.getFamilyChatList(this, serviceId,
				patientPortraintId, new Listener<String, ChatInfo>() {

					@Override
					public void onCallBack(String familyname, ChatInfo reply) {
						loadingView.setVisibility(View.GONE);
						if (reply != null) {
							// An empty or null name keeps the title that came with the intent.
							if (familyname != null && !familyname.equals("")) {
								title = familyname;
								((TextView) FamilyChatActivity.this
										.findViewById(R.id.menu_title))
										.setText(familyname);
							}
							doctorPortraintId = reply.getDoctorPortraintId();
							doctorId = reply.getDoctorId();
							// Left rows' avatar uses this portrait id from the reply, not the one
							// from the intent.
							patientId = reply.getPatientPortraintId();
							maxId = reply.getMaxId();
							familyList = reply.getFamilyList();
							// Collects every non-zero picture id in message order, so chat_picUrl
							// follows the order in which pictures appear in the chat.
							if (reply.getList() != null
									&& reply.getList().size() > 0) {
								for (int i = 0; i < reply.getList().size(); i++) {
									int thisId = reply.getList().get(i)
											.getPicId();
									if (thisId != 0) {
										chat_picUrl.add(thisId + "");
									}
								}
							}
							if (reply.getList() != null) {
								list_data.addAll(reply.getList());
							}
							adapter.notifyDataSetChanged();
							FamilyChatActivity.this
									.findViewById(R.id.servicechat_chat_listview)
									.setVisibility(View.VISIBLE);
							// Selecting position getCount(), one past the last row, scrolls the
							// list to its end.
							listview.setSelection(adapter.getCount());
							// Polling starts only after a successful first load; a failure
							// schedules RETRY_INIT_DATA instead, which calls this method again.
							handler.sendEmptyMessageDelayed(GET_MORE_DATA,
									delayTime);
						} else {
							handler.sendEmptyMessageDelayed(RETRY_INIT_DATA,
									delayTime);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent _data) {
		super.onActivityResult(requestCode, resultCode, _data);
		// Cancelled captures and unknown request codes are ignored, so nothing is appended when
		// the camera returns without a photo.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 相机 发送
				case CAMERA_WITH_DATA :
					// takephotopath is the file named when the camera was launched, kept in the
					// saved state if the activity is recreated in the meantime.
					sendPic(takephotopath);
					break;
			}
		}
	}

	// 暂时调取手机时间
	public String getTime() {
		// Lowercase hh is the 12-hour field and the pattern has no AM/PM marker, so 14:05:09
		// formats as 02:05:09; the three spaces between date and time are literal.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}
	
	// 权限提示
		@SuppressLint("ShowToast")
		public void getOrderSatus() {
			// Before the offline appointment invitation goes out, this refreshes the list and, 500
			// ms later, queries whether offline appointments are enabled. Only isSucess 0 with
			// reply 1 sends the message; any other reply, or a non-zero isSucess, shows a toast
			// instead.
			adapter.notifyDataSetChanged();
			// 发起线下预约邀请
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ServiceChatController.getOrderSatus(
							FamilyChatActivity.this,
							new Listener<Integer, Integer>() {

								@Override
								public void onCallBack(Integer isSucess,
										Integer reply) {
									if (isSucess == 0) {
										if (reply == 1) {
											// Sent as type 3 with the doctor id after '#'; doctor
											// 25 gives 线下预约邀请#25, which the right-hand row renders
											// as the appointment card.
											sendMsg("线下预约邀请#" + doctorId, 3);
										} else {
											Toast.makeText(
									FamilyChatActivity.this,
													"您还未开通线下预约，暂不能发起预约邀请",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(
									FamilyChatActivity.this,
												"网络不给力，无法访问",
												Toast.LENGTH_SHORT).show();
									}
									adapter.notifyDataSetChanged();
								}

							});
				}
			}, 500);
		}

	/**
	 * Optimistic send used for typed text (type 1) and invitations (type 3): the item shows at
	 * once as pending, the request goes out after 500 ms, and the callback changes that same item
	 * so the next refresh shows the outcome.
	 */
	public void sendMsg(final String message, final Integer types) {
		final ChatItemInfo info = new ChatItemInfo();
		info.setDoctor(true);
		// Picture id 0 routes the row to the text-and-card branch in getView.
		info.setPicId(0);
		// For type 3 only the part before the first '#' is stored for display, while the full
		// message with its doctor id is what gets sent. For example, 医生邀请#25 shows as 医生邀请, which
		// getView matches exactly to choose the card. A null or empty message is stored unchanged.
		info.setContent(types == 3 && message!=null && !"".equals(message) ? (message.split("#")[0]) : message);
		// 1 is pending, 0 sent and 2 failed; getView shows a spinner for 1 and a retry icon for 2.
		info.setSendStatus(1);
		info.setType(types);
		list_data.add(info);
		adapter.notifyDataSetChanged();
		// 发送消息
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FamilyDoctorController.sendMsg(FamilyChatActivity.this, message, serviceId, types,
						new Listener<Integer, List<String>>() {

							@Override
							public void onCallBack(Integer isSucess,List<String> mlist_data) {
								if (isSucess > 0) {
									info.setSendStatus(0);
									// The server's keyword list is kept on the item; getView
									// highlights keywords only on left-hand rows.
									info.setKeywordList(mlist_data);
								} else {
									info.setSendStatus(2);
									QLToastUtils.showToast(
											FamilyChatActivity.this,
											"网络连接失败,请稍后再试");
								}
								adapter.notifyDataSetChanged();
							}

						});
			}
		}, 500);
	}

	/**
	 * Follows the same optimistic flow as sendMsg for one local image file: a pending row holding
	 * the file path, then an upload after 500 ms.
	 */
	public void sendPic(final String picpath) {
		final ChatItemInfo info = new ChatItemInfo();
		info.setDoctor(true);
		// -1 selects the local-picture branch in getView, which loads the bitmap from picpath
		// instead of from the server.
		info.setPicId(-1);
		info.setPicPath(picpath);
		info.setSendStatus(1);
		list_data.add(info);
		adapter.notifyDataSetChanged();
		listview.setSelection(listview.getBottom());
		// 发送图片
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FamilyDoctorController fc = new FamilyDoctorController();
				fc.sendPic(FamilyChatActivity.this, QLConstant.token, picpath,
						serviceId, new Listener<Integer, String>() {

							@Override
							public void onCallBack(Integer code,
									String messageInfo) {
								if (code > 0) {
									// Only successful uploads join the browser list, and they join
									// by their local path, not a server id.
									chat_picUrl.add(picpath);
									info.setSendStatus(0);
								} else {
									Toast.makeText(FamilyChatActivity.this,
											messageInfo, Toast.LENGTH_SHORT)
											.show();
									// A failed upload keeps its row with the retry icon and shows
									// the server's message in a toast.
									info.setSendStatus(2);
								}
								adapter.notifyDataSetChanged();
							}

						});
			}
		}, 500);
	}

	/**
	 * Pictures picked in the gallery arrive here as a selectdata list; each path becomes its own
	 * sendPic call, so three pictures give three pending rows and three uploads, each after its
	 * own 500 ms delay.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The add panel is closed whatever the intent carries.
		servicechat_addlayout.setVisibility(View.GONE);
		List<String> selectList = intent.getStringArrayListExtra("selectdata");
		if (selectList != null && selectList.size() > 0) {
			for (String picpath : selectList) {
				sendPic(picpath);
			}
			return;
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Both emoji callbacks edit the input box directly, which fires the text watcher and so
		// updates the send button.
		EmojiconsFragment.backspace(servicechat_chat_edittext);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(servicechat_chat_edittext, emojicon);
	}

	/**
	 * Shared handler for the header, input-bar and add-panel buttons, dispatching on the view id;
	 * unlisted ids do nothing.
	 */
	class onclick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.chat_header1 :// 健康档案
					tab1();
					break;
				case R.id.chat_header3 :// 调理方案
					tab3();
					break;
				case R.id.servicechat_face :
					// The face and add panels are exclusive: opening one closes the other, and a
					// second tap closes it. An INVISIBLE panel matches neither branch and is left
					// as it is.
					int face_state = servicechat_facelayout.getVisibility();
					if (face_state == View.VISIBLE) {
						servicechat_facelayout.setVisibility(View.GONE);
					} else if (face_state == View.GONE) {
						if (servicechat_addlayout.getVisibility() == View.VISIBLE) {
							servicechat_addlayout.setVisibility(View.GONE);
						}
						servicechat_facelayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.servicechat_add :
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
				case R.id.servicechat_send :
					// Type 1 is plain text; the box is cleared right after queuing, since sendMsg
					// already holds the text it was given.
					sendMsg(servicechat_chat_edittext.getText().toString(), 1);
					servicechat_chat_edittext.setText("");
					break;
				case R.id.servicechat_add_pic :
					servicechat_addlayout.setVisibility(View.GONE);
					// 本地选图进入选图页面
					Intent i = new Intent(FamilyChatActivity.this,
							AllPicActivity.class);
					// Started without a request code, so no result comes back through
					// onActivityResult; onNewIntent reads a selectdata list of paths instead.
					i.putExtra("COMEFROM", 1);
					startActivity(i);
					break;
				case R.id.servicechat_add_takepic :// 拍照
					servicechat_addlayout.setVisibility(View.GONE);

					// The camera opens only when external storage is mounted; otherwise the tap
					// just closes the panel.
					String sd = Environment.getExternalStorageState();
					if (sd.equals(Environment.MEDIA_MOUNTED)) {
						// 有SD卡的时候储存数据
						File sdDir = null;
						sdDir = Environment.getExternalStorageDirectory();
						if (!sdDir.exists()) {
							sdDir.mkdirs();
						}

						// The file is named with System.currentTimeMillis() plus .jpg in the
						// storage root. Its path is stored before launching because the camera
						// writes to this file and onActivityResult uploads it by that path.
						File f = new File(sdDir, System.currentTimeMillis()
								+ ".jpg");
						takephotopath = f.getAbsolutePath();

						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(f));
						startActivityForResult(intent, CAMERA_WITH_DATA);
					}
					break;
				// The health-record invitation is a type 3 message carrying the doctor id after
				// '#'; unlike the appointment invitation it is sent without a status check.
				case R.id.servicechat_add_send :
					// 发送医生邀请
					sendMsg("医生邀请#" + doctorId, 3);
					break;
				case R.id.servicechat_add_order :
					// 线下预约邀请
					getOrderSatus();
					break;
				// Finishes and opens the family doctor list, the same as the hardware back key in
				// onKeyDown.
				case R.id.menu_left_back :
					FamilyChatActivity.this.finish();
					Intent k = new Intent(FamilyChatActivity.this,
							FamilyDoctorActivity.class);
					FamilyChatActivity.this.startActivity(k);
					break;
			}
		}
	}

	/**
	 * Absolute path of the file the camera was asked to write: set on launch, saved across
	 * recreation, and uploaded when the capture returns OK.
	 */
	private String takephotopath;

	/**
	 * Renders list_data with two row layouts, right for isDoctor items and left for the rest.
	 * Because only one view type is declared, a recycled view may hold the other layout, so the
	 * holder class in its tag is checked and a fresh view is inflated when it does not match.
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
			// Positions double as ids; rows are never removed here, so a position keeps pointing
			// at the same item.
			return position;
		}

		@Override
		public View getView(int index, View convertview, ViewGroup group) {
			View view = null;
			final ChatItemInfo info = list_data.get(index);
			// Right rows split three ways on picture id: 0 for text and cards, -1 for a local
			// picture still tied to a file path, and any other value for a picture stored on the
			// server.
			if (info.isDoctor()) {// 自己是医生 右边边发出
				final Holder holder;
				if (convertview == null) {
					holder = new Holder();
					view = getLayoutInflater().inflate(
							R.layout.items_chat_right, null);
					holder.chat_content_pic = (ImageView) view
							.findViewById(R.id.chatright_comemsg_pic);
					holder.chat_content = (TextView) view
							.findViewById(R.id.chatright_comemsg);
					holder.chat_tx = (CircleImageView) view
							.findViewById(R.id.chatright_tx);
					holder.sendload = (ProgressBar) view
							.findViewById(R.id.send_progress);
					holder.refresh = (ImageView) view
							.findViewById(R.id.chat_refresh);
					holder.right_comemsg_pic_layout = (LinearLayout) view
							.findViewById(R.id.right_comemsg_pic_layout);
					holder.send_case_layout = (LinearLayout) view
							.findViewById(R.id.get_mcase_layout);
					holder.info_img = (ImageView) view
							.findViewById(R.id.minfo_img);
					holder.info_title = (TextView) view
							.findViewById(R.id.minfo_title);
					holder.info_detail = (TextView) view
							.findViewById(R.id.minfo_detail);
					view.setTag(holder);
				} else {
					// A recycled left-hand view carries a Holder2 tag and cannot be reused here,
					// so a right-hand view is inflated instead.
					if (!(convertview.getTag() instanceof Holder)) {
						holder = new Holder();
						view = getLayoutInflater().inflate(
								R.layout.items_chat_right, null);
						holder.chat_content_pic = (ImageView) view
								.findViewById(R.id.chatright_comemsg_pic);
						holder.chat_content = (TextView) view
								.findViewById(R.id.chatright_comemsg);
						holder.chat_tx = (CircleImageView) view
								.findViewById(R.id.chatright_tx);
						holder.sendload = (ProgressBar) view
								.findViewById(R.id.send_progress);
						holder.refresh = (ImageView) view
								.findViewById(R.id.chat_refresh);
						holder.right_comemsg_pic_layout = (LinearLayout) view
								.findViewById(R.id.right_comemsg_pic_layout);
						holder.send_case_layout = (LinearLayout) view
								.findViewById(R.id.get_mcase_layout);
						holder.info_img = (ImageView) view
								.findViewById(R.id.minfo_img);
						holder.info_title = (TextView) view
								.findViewById(R.id.minfo_title);
						holder.info_detail = (TextView) view
								.findViewById(R.id.minfo_detail);
						view.setTag(holder);
					} else {
						holder = (Holder) convertview.getTag();
						view = convertview;
					}
				}
				// Every right row reloads the doctor's avatar; because all right rows use the same
				// URL, a late callback on a recycled holder still sets the correct image.
				asyImage.loadImage(
						BaseData.getUrl("/familydt/getPortrait.action") + "?portraintId="
								+ doctorPortraintId, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null) {
									holder.chat_tx
											.setImageBitmap(BitmapUtil
													.zoomImg(
															bitmap,
															BitmapUtil.dip2px(
																	FamilyChatActivity.this,
																	50),
															BitmapUtil.dip2px(
																	FamilyChatActivity.this,
																	50)));
								}
							}
						});
				if (info.getPicId() == 0) {// 非图片 正常显示
					// 表情解析
					Html.ImageGetter imageGetter = new Html.ImageGetter() {
						// Emoji in message HTML are img tags whose src is a drawable resource id
						// in decimal; parseInt throws for any other src.
						@Override
						public Drawable getDrawable(String source) {
							int rId = Integer.parseInt(source);
							Drawable drawable = getResources()
									.getDrawable(rId);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							return drawable;
						}
					};
					// 链接类消息
					if (info.getType() == 3) {
							// Only the regimen card below has a click listener; a recycled view
							// drops the one its last row had.
							holder.send_case_layout.setOnClickListener(null);
							// 线下预约邀请
							if ("线下预约邀请".equals(info.getContent())) {
								 holder.right_comemsg_pic_layout.setVisibility(View.GONE);
								 holder.chat_content.setVisibility(View.GONE);
								 holder.send_case_layout.setVisibility(View.VISIBLE);
								 holder.info_img.setImageResource(R.drawable.send_order);
								 holder.info_title.setText("线下预约邀请");
								 holder.info_detail.setText("医生邀请");
							} 
							// Each card check compares the whole stored content, the part sendMsg
							// kept before '#', against an exact string.
							if ("医生邀请".equals(info.getContent())) {
								holder.right_comemsg_pic_layout.setVisibility(View.GONE);
								holder.chat_content.setVisibility(View.GONE);
								holder.send_case_layout.setVisibility(View.VISIBLE);
								holder.info_img.setImageResource(R.drawable.send_write);
								holder.info_title.setText("填写健康档案");
								holder.info_detail.setText("医生邀请");
							}
							// Unlike the other two cards, this one installs a click listener.
							if ("调理方案".equals(info.getContent())) {
								holder.right_comemsg_pic_layout.setVisibility(View.GONE);
								holder.chat_content.setVisibility(View.GONE);
								holder.send_case_layout.setVisibility(View.VISIBLE);
								holder.info_img.setImageResource(R.drawable.send_tiaoli);
								// The title falls back to a default when null; the detail line
								// shows the content, which here already equals the regimen label.
								holder.info_title.setText(info.getTitle() != null ? info.getTitle() : "调理方案");
								holder.info_detail.setText(info.getContent() != null ? info.getContent() : "调理方案详情");
								holder.send_case_layout.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(
											View v) {
										FamilyChatActivity.this.finish();
										Intent caseintent = new Intent(
												FamilyChatActivity.this,
												FamilydoctorconditionRegimenDetailWebActivity.class);
										caseintent.putExtra("title",info.getTitle());
										caseintent.putExtra("serviceId", serviceId);
										caseintent.putExtra("userid",patientPortraintId);
										// The record id is the text after the last '=' in the
										// item's URL, so ...?id=37 gives 37. A null URL gives 0,
										// and a URL with no '=' is passed whole because
										// lastIndexOf returns -1.
										caseintent.putExtra("medicalRecordId", info.getUrl()==null?"0":info.getUrl().substring(info.getUrl().lastIndexOf("=")+1));
										FamilyChatActivity.this
												.startActivity(caseintent);

									}
								});
							}
					} else {// 正常聊天
						// Plain text rows hide both the picture group and the card group and
						// render the content as HTML with emoji images.
						holder.right_comemsg_pic_layout.setVisibility(View.GONE);
						holder.send_case_layout.setVisibility(View.GONE);
						holder.chat_content.setText(info.getContent() != null ? Html
								.fromHtml(info.getContent(), imageGetter, null)
								: "");
						holder.chat_content.setVisibility(View.VISIBLE);
						holder.chat_content
								.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										// A long press opens a copy popup under the bubble;
										// returning false lets the event go on to other handlers.
										popupWindow = makePopupWindow(holder.chat_content,FamilyChatActivity.this);
										return false;
									}
								});
					}
					holder.sendload.setTag(list_data.size() + info.getContent());
					// Send status 1 shows the spinner, 2 the retry icon, and 0 or any other value
					// neither.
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
				} else if (info.getPicId() == -1) {// 正在发送
					holder.chat_content.setVisibility(View.GONE);
					holder.send_case_layout.setVisibility(View.GONE);
					// The path tag lets the load callback find this row's ImageView later; if the
					// row has been reused for another item by then, the lookup misses and nothing
					// is set.
					holder.chat_content_pic.setTag(info.getPicPath());
					Bitmap bm = NativeImageLoader.getInstance()
							.loadNativeImage(info.getPicPath(), null,
									new NativeImageLoader.NativeImageCallBack() {
										@Override
										public void onImageLoader(
												Bitmap bitmap, String path) {
											Bitmap rbitmap = BitmapUtil
													.zoomImg(
															bitmap,
															BitmapUtil.dip2px(
																	FamilyChatActivity.this,
																	100),
															BitmapUtil.dip2px(
																	FamilyChatActivity.this,
																	100));
											ImageView mImageView = (ImageView) listview
													.findViewWithTag(info.getPicPath());
											if (rbitmap != null
													&& mImageView != null) {
												mImageView
														.setImageBitmap(rbitmap);
											}
										}
									});
					// A non-null return is shown at once; otherwise the placeholder stays until
					// the callback finds the view by its tag.
					if (bm != null) {
						holder.chat_content_pic.setImageBitmap(bm);
					} else {
						holder.chat_content_pic
								.setImageResource(R.drawable.friends_sends_pictures_no);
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
					holder.chat_content_pic
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											FamilyChatActivity.this,
											Chat_PicbrowseActivity.class);
									intent.putExtra("token", token);
									intent.putStringArrayListExtra("chat_picUrl",
											(ArrayList<String>) chat_picUrl);
									// Local pictures pass their file path as the current id, the
									// same string sendPic adds to chat_picUrl after a successful
									// upload.
									intent.putExtra("currentPicId",
											info.getPicPath());
									startActivity(intent);
								}
							});
				} else {
					holder.chat_content.setVisibility(View.GONE);
					holder.send_case_layout.setVisibility(View.GONE);
					// A server picture is delivered: no spinner or retry icon from a recycled row.
					holder.sendload.setVisibility(View.GONE);
					holder.refresh.setVisibility(View.GONE);
					final ImageView image = holder.chat_content_pic;
					// Tagging with the URL before loading lets the callback drop a bitmap that
					// arrives after the row was reused for another picture.
					image.setTag(BaseData.getUrl("/familydt/getImageSmall.action")
							+ "?smallPicId=" + info.getPicId());
					// The placeholder goes in first, so a reused row does not keep the previous
					// picture while the new one loads.
					image.setImageResource(R.drawable.friends_sends_pictures_no);
					asyImage.loadImage(BaseData.getUrl("/familydt/getImageSmall.action")
							+ "?smallPicId=" + info.getPicId(),
							new ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									if (bitmap != null
											&& image.getTag().equals(imageUrl)) {
										image.setImageBitmap(BitmapUtil
												.zoomImg(
														bitmap,
														BitmapUtil
																.dip2px(
																		FamilyChatActivity.this,
																		100),
														BitmapUtil
																.dip2px(
																		FamilyChatActivity.this,
																		100)));
									}
								}
							});
					holder.right_comemsg_pic_layout.setVisibility(View.VISIBLE);
					holder.chat_content_pic
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											FamilyChatActivity.this,
											Chat_PicbrowseActivity.class);
									intent.putExtra("token", token);
									intent.putStringArrayListExtra("chat_picUrl",
											(ArrayList<String>) chat_picUrl);
									// Server pictures pass their id as a string, matching the
									// entries collected into chat_picUrl by the load and poll
									// callbacks.
									intent.putExtra("currentPicId",
											info.getPicId() + "");
									startActivity(intent);
								}
							});
				}
			} else {// 聊天信息在左边
				// Left rows use Holder2; as on the right, a recycled right-hand view is replaced
				// by a freshly inflated left one.
				final Holder2 holder;
				if (convertview == null) {
					holder = new Holder2();
					view = getLayoutInflater().inflate(R.layout.items_chat_left,null);
					holder.chat_content2 = (TextView) view.findViewById(R.id.chatleft_comemsg);
					holder.chat_tx2 = (CircleImageView) view.findViewById(R.id.chatleft_tx);
					holder.chat_content_pic2 = (ImageView) view.findViewById(R.id.chatleft_comemsg_pic);
					holder.send_case_layout2 = (LinearLayout) view.findViewById(R.id.get_case_layout);
					holder.info_title2 = (TextView) view.findViewById(R.id.info_title);
					holder.info_detail2 = (TextView) view.findViewById(R.id.info_detail);
					holder.left_comemsg_pic_layout2 = (LinearLayout) view.findViewById(R.id.left_comemsg_pic_layout);
					holder.normal_layout2 = (RelativeLayout) view.findViewById(R.id.normal_tips);
					holder.relative_layout2 = (RelativeLayout) view.findViewById(R.id.left_tips);
					holder.info_tips2 = (TextView) view.findViewById(R.id.info_tips);
					view.setTag(holder);
				} else {
					if (!(convertview.getTag() instanceof Holder2)) {
						holder = new Holder2();
						view = getLayoutInflater().inflate(R.layout.items_chat_left, null);
						holder.chat_content2 = (TextView) view.findViewById(R.id.chatleft_comemsg);
						holder.chat_tx2 = (CircleImageView) view.findViewById(R.id.chatleft_tx);
						holder.chat_content_pic2 = (ImageView) view.findViewById(R.id.chatleft_comemsg_pic);
						holder.send_case_layout2 = (LinearLayout) view.findViewById(R.id.get_case_layout);
						holder.info_title2 = (TextView) view.findViewById(R.id.info_title);
						holder.info_detail2 = (TextView) view.findViewById(R.id.info_detail);
						holder.left_comemsg_pic_layout2 = (LinearLayout) view.findViewById(R.id.left_comemsg_pic_layout);
						holder.normal_layout2 = (RelativeLayout) view.findViewById(R.id.normal_tips);
						holder.relative_layout2 = (RelativeLayout) view.findViewById(R.id.left_tips);
						holder.info_tips2 = (TextView) view.findViewById(R.id.info_tips);
						view.setTag(holder);
					} else {
						holder = (Holder2) convertview.getTag();
						view = convertview;
					}
				}
				// All left rows show the same patient avatar, loaded by patientId.
				asyImage.loadImage(
						BaseData.getUrl("/familydt/getPortrait.action") + "?portraintId="
								+ patientId, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null) {
									holder.chat_tx2
											.setImageBitmap(BitmapUtil
													.zoomImg(
															bitmap,
															BitmapUtil.dip2px(
																	FamilyChatActivity.this,
																	50),
															BitmapUtil.dip2px(
																	FamilyChatActivity.this,
																	50)));
								}
							}
						});
				// A recycled row may have hidden the bubbles for a tip; the tip rows hide them again.
				holder.normal_layout2.setVisibility(View.VISIBLE);
				// Left rows with picture id 0 become a tip when the type is 4, a card when the
				// type is 3, and a text bubble otherwise; any other picture id means a server
				// picture.
				if (info.getPicId() == 0) {// 聊天记录为非图片 正常显示
					if (info.getType() == 4) {
						// 提示信息
						holder.normal_layout2.setVisibility(View.GONE);
						holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
						holder.relative_layout2.setVisibility(View.VISIBLE);
						holder.info_tips2.setText(info.getContent()!=null?info.getContent():"提示信息");
					} else if (info.getType() == 3) {
						// 动态列表链接消息
						if ("已发送".equals(info.getTitle())) {
							// Only a type 3 row titled 已发送 becomes the health-record card, which
							// opens the record details for the id in its URL.
							holder.chat_content2.setVisibility(View.GONE);
							holder.send_case_layout2.setVisibility(View.VISIBLE);
							holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
							holder.relative_layout2.setVisibility(View.GONE);
							holder.info_title2.setText(info.getTitle()!=null?info.getTitle():"健康档案");
							holder.info_detail2.setText(info.getContent()!=null?info.getContent():"健康档案详情");
							holder.send_case_layout2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									FamilyChatActivity.this.finish();
									Intent caseintent = new Intent(
											FamilyChatActivity.this,
											FamilydoctorMedicalRecordDetailsWebActivity.class);
									caseintent.putExtra("title", title);
									caseintent.putExtra("SERVICEID", serviceId);
									caseintent.putExtra( "patientPortraintId",patientPortraintId);
									// Uses the same parsing as the regimen card: ...=52 gives 52
									// and a null URL gives 0.
									caseintent.putExtra("userid",info.getUrl()==null?"0":info.getUrl().substring(
											info.getUrl().lastIndexOf("=") + 1));
									FamilyChatActivity.this
											.startActivity(caseintent);
								}
							});
						} else {
							// Any other type 3 row hides the bubble group, the tip and the
							// picture.
							holder.normal_layout2.setVisibility(View.GONE);
							holder.relative_layout2.setVisibility(View.GONE);
							holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
						}
					} else {
						holder.chat_content2.setVisibility(View.VISIBLE);
						holder.send_case_layout2.setVisibility(View.GONE);
						holder.left_comemsg_pic_layout2.setVisibility(View.GONE);
						holder.relative_layout2.setVisibility(View.GONE);

						// The content is turned from HTML into plain text, which drops any emoji
						// images, and six spaces are appended; <b>hi</b> becomes hi followed by
						// six spaces.
						String message2 = (info.getContent() != null ? Html
								.fromHtml(info.getContent())
								+ ""
								: "")
								+ "      ";
						List<String> mlist_data = info.getKeywordList();
						// Server keywords, when present, are coloured red by highlight and are
						// matched against the plain-text message.
						if (mlist_data != null && mlist_data.size() > 0) {
							CharSequence textString = new SpannableStringBuilder();
							SpannableStringBuilder textString2 = highlight(
									message2, mlist_data);
							holder.chat_content2.setText(textString2);
						} else {
							holder.chat_content2.setText(message2);
						}
						holder.chat_content2
								.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										popupWindow = makePopupWindow(holder.chat_content2,FamilyChatActivity.this);
										return false;
									}

								});
					}
				} else {
					// Left pictures always come from the server; the tag and placeholder guard
					// recycled rows just as on the right.
					holder.chat_content2.setVisibility(View.GONE);
					holder.send_case_layout2.setVisibility(View.GONE);
					holder.relative_layout2.setVisibility(View.GONE);
					final ImageView image = holder.chat_content_pic2;
					image.setTag(BaseData.getUrl("/familydt/getImageSmall.action")
							+ "?smallPicId=" + info.getPicId());
					image.setImageResource(R.drawable.friends_sends_pictures_no);
					asyImage.loadImage(BaseData.getUrl("/familydt/getImageSmall.action")
							+ "?smallPicId=" + info.getPicId(),
							new ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									if (bitmap != null
											&& image.getTag().equals(imageUrl)) {
										image.setImageBitmap(BitmapUtil
												.zoomImg(
														bitmap,
														BitmapUtil
																.dip2px(
																		FamilyChatActivity.this,
																		100),
														BitmapUtil
																.dip2px(
																		FamilyChatActivity.this,
																		100)));
									}
								}
							});
					holder.left_comemsg_pic_layout2.setVisibility(View.VISIBLE);
					holder.chat_content_pic2
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											FamilyChatActivity.this,
											Chat_PicbrowseActivity.class);
									intent.putExtra("token", token);
									intent.putStringArrayListExtra("chat_picUrl",
											(ArrayList<String>) chat_picUrl);
									intent.putExtra("currentPicId",
											info.getPicId() + "");
									startActivity(intent);
								}
							});
				}
			}
			// Every path above sets view, either to a new inflation or to the recycled
			// convertview.
			return view;
		}
		/**
		 * Caches the left layout's views; normal_layout2 wraps the bubbles and relative_layout2
		 * the tip text.
		 */
		class Holder2 {
			private TextView chat_content2;
			private ImageView chat_content_pic2;
			private CircleImageView chat_tx2;
			private LinearLayout send_case_layout2;
			private TextView info_title2;
			private TextView info_detail2;
			private LinearLayout left_comemsg_pic_layout2;
			private RelativeLayout normal_layout2,relative_layout2;
			private TextView info_tips2;
		}

		/**
		 * Caches the right layout's views, including the send spinner and the retry icon.
		 */
		class Holder {
			private TextView chat_content;
			private ImageView chat_content_pic;
			private CircleImageView chat_tx;
			private LinearLayout right_comemsg_pic_layout;
			private ProgressBar sendload;
			private ImageView refresh;
			private LinearLayout send_case_layout;
			private ImageView info_img;
			private TextView info_title;
			private TextView info_detail;
		}
	}
	/**
	 * Touches that no view consumed close the keyboard when something has focus and then go to the
	 * gesture detector; the default result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//默认手势拦截
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		if (getCurrentFocus() != null)
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS); 
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//默认手势拦截
		mGestureDetector.onTouchEvent(ev);
		// Every touch reaches the detector before any child view sees it, so a fling over the list
		// still switches screens; the event is then dispatched normally.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so the camera result can still be uploaded after
		// recreation.
		outState.putString("takephotopath", takephotopath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops the poll and retry loop; a callback that re-arms after
		// destroy posts a message that handleMessage then ignores.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs the retry and polling loop on the main thread; each GET_MORE_DATA fetch schedules the
	 * next one from its callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed())
				return;
			switch (msg.what) {
				case RETRY_INIT_DATA :
					initList_data();
					break;
				case GET_MORE_DATA :
					// Fetches messages after maxId; a reply with no new messages still moves maxId
					// and makes the list visible.
					FamilyDoctorController.getFamilyAddChatList(
							FamilyChatActivity.this, serviceId, maxId,
							new Listener<Integer, ChatInfo>() {

								@Override
								public void onCallBack(Integer isSucess,
										ChatInfo reply) {
									if (reply != null) {
										maxId = reply.getMaxId();
										// New picture ids are collected in the same order as on
										// the first load before the rows are appended.
										if (reply.getList() != null
												&& reply.getList().size() > 0) {
											for (int i = 0; i < reply.getList()
													.size(); i++) {
												int thisId = reply.getList()
														.get(i).getPicId();
												if (thisId != 0) {
													chat_picUrl.add(thisId
															+ "");
												}
											}
											// New rows are appended at the end without scrolling,
											// so a reader further up stays where they are.
											list_data.addAll(reply.getList());
											adapter.notifyDataSetChanged();
										}
										FamilyChatActivity.this
												.findViewById(
														R.id.servicechat_chat_listview)
												.setVisibility(View.VISIBLE);
									}
									// This re-arms the poll on every callback, including when
									// reply is null, until the chat is closed.
									handler.sendEmptyMessageDelayed(
											GET_MORE_DATA, delayTime);
								}
							});
					break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Only the title is registered with this listener.
		if (vId == R.id.menu_title) {// 家庭成员详情
			Intent detail = new Intent(this, FamilyDetailActivity.class);
			detail.putExtra("TITLE", title);
			detail.putExtra("SERVICEID", serviceId);
			startActivity(detail);
		}
	}
	
	/**
	 * Builds and shows a copy popup anchored below the pressed text. The caller stores the result
	 * in popupWindow, which the copy button dismisses; the popup is focusable and
	 * outside-touchable, so a tap elsewhere also closes it.
	 */
	private PopupWindow makePopupWindow(final TextView tx,final Context cx){
		//通过LayoutInflater把布局文件初始化成一个View
		contentView = getLayoutInflater().inflate(R.layout.popwindows, null) ;//将布局文件转换成视图
		copy_btn = (ImageView) contentView.findViewById(R.id.copy_btn);
		copy_btn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(FamilyChatActivity.this, "复制成功", Toast.LENGTH_LONG).show();
				// Copies the trimmed text of the pressed bubble; on left rows the six padding
				// spaces are trimmed away, so only the message is copied.
				cmb.setText(tx.getText().toString().trim());
				popupWindow.dismiss();
			}
		});
		// Assigned after the listener is attached but before the popup is shown, so it is set by
		// the time the button can be tapped.
		cmb= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 得到剪贴板管理器
		
		//创建popupWindow对象
		PopupWindow popupWindow=new PopupWindow(cx);
		//设置popupWindow显示的视图
		popupWindow.setContentView(contentView);
		//设置popupWindow的背景和大小
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran));
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		//设置popupWindow的点击外部取消popupWindow
		popupWindow.setFocusable(true);     // 获取焦点     
        popupWindow.setTouchable(true);     // 设置PopupWindow可触摸     
        popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸   
         //最终通过下面的方法取显示PopupWindow即可，
         //@params1需要指定一个附着视图，用于popupWindow的定位
        popupWindow.showAsDropDown(tx, 0, 0);
        return popupWindow;
	}
	
	/**
	 * Colours every match of every keyword red on a copy of text. Each keyword is compiled as a
	 * regular expression, matched against the plain string, and spanned at the same offsets in the
	 * builder; the keyword cold in "a cold day" spans 2 to 6. Overlapping matches simply get
	 * stacked spans.
	 */
	public static SpannableStringBuilder highlight(String text, List target) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		for(int i=0;i<target.size();i++){
			Pattern p = Pattern.compile(target.get(i).toString());
			Matcher m = p.matcher(text);
			while (m.find()) {
			            CharacterStyle span = new ForegroundColorSpan(
			                    Color.RED);
			            spannable.setSpan(span, m.start(), m.end(),
			                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
	
	/**
	 * Back finishes and opens the family doctor list, consuming the key; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTure = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 点击返回按钮
			 finish();
			 Intent intents = new Intent(FamilyChatActivity.this,
			 FamilyDoctorActivity.class);
			 startActivity(intents);
			isTure = true;
		} else {
			isTure = super.onKeyDown(keyCode, event);
		}
		return isTure;
	}
}
