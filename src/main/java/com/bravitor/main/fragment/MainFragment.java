package com.bravitor.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bravitor.controller.MainFragmentController;
import com.bravitor.data.BaseData;
import com.bravitor.http.Listener;
import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.CallActivity;
import com.bravitor.main.QRCodeActivity;
import com.bravitor.main.R;
import com.bravitor.main.WaitDoActivity;
import com.bravitor.main.activity.BookManagerActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.familydoctor.FamilyDoctorActivity;
import com.bravitor.main.information.DetailsActivity;
import com.bravitor.main.information.informationActivity;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.library.LibraryActivity;
import com.bravitor.main.personalcenter.PersonalAboutActivity;
import com.bravitor.main.personalcenter.PersonalApproveActivity;
import com.bravitor.main.personalcenter.PersonalDataActivity;
import com.bravitor.main.personalcenter.PersonalInviteActivity;
import com.bravitor.main.servicechat.ServiceChatActivity;
import com.bravitor.pojo.BBSInfo;
import com.bravitor.pojo.DoctorInfo;
import com.bravitor.pojo.WaitDoInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.canson.QLConstant;
import org.canson.utils.BitmapUtil;
import org.canson.utils.debug.QLLog;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.imageloader.ImageLoader;
import org.canson.view.imageview.CircleImageView;
import org.canson.view.listview.QLXListView;

public class MainFragment extends RelativeLayout implements View.OnClickListener, QLXListView.IXListViewListener{		
	
	/**
	 * Static, and replaced by each new MainFragment. Messages sent from elsewhere always reach the
	 * most recently built instance.
	 */
	public static Handler mHandler;	
	/**
	 * Message codes for mHandler. Both refetch the doctor info, and UPDATE_CALL_TYPE first sets
	 * the phone icon from QLConstant.call_type.
	 */
	public static final int UPDATE_CALL_TYPE = 0;
	public static final int UPDATE_DOCTOR_INFO = 1;
	private ImageLoader mImageLoader;
	private QLAsyncImage asyImage;
	private ImageView mCallType;
	private TextView user_call_type;
	private TextView userName;
	private TextView userHospital;
	private TextView pic_num, home_num, book_num;
	private CircleImageView userImage;
	private LinearLayout waitDoLayout, bbsLayout;
	private LinearLayout waitDoLayout2;
	private List<BBSInfo> bbsList;
	private Context context;	
	private ImageView menuRight;	
	private QLXListView listview;
	private BBSAdapter adapter;
	private View headerView;
	
	private View loadingView;
	
	/**
	 * The layout has to be inflated before initView looks up its views. initView must run before
	 * initData, which uses loadingView and listview.
	 */
	public MainFragment(Activity context) {
		super(context);
		this.context = context;	
		LayoutInflater.from(context).inflate(R.layout.listview_main,this);
		initView();
		initData();
	}
	
	private void initView(){		
		headerView=View.inflate(context, R.layout.fragment_main, null);		
		pic_num = (TextView)headerView.findViewById(R.id.pic_num);
		home_num = (TextView)headerView.findViewById(R.id.home_num);
		book_num = (TextView)headerView.findViewById(R.id.book_num);		
		user_call_type = (TextView)headerView.findViewById(R.id.user_call_type);
		userImage = (CircleImageView)headerView.findViewById(R.id.img_user);
		userName = (TextView)headerView.findViewById(R.id.user_name);
		userHospital = (TextView)headerView.findViewById(R.id.user_hospital);
		mCallType = (ImageView)headerView.findViewById(R.id.img_phone);
		waitDoLayout = (LinearLayout)headerView.findViewById(R.id.content_today);
		bbsLayout = (LinearLayout)headerView.findViewById(R.id.content_information);
		waitDoLayout2 = (LinearLayout)headerView.findViewById(R.id.content_today2);
		loadingView = this.findViewById(R.id.loadingView);
		menuRight = (ImageView) this.findViewById(R.id.menu_right);
		this.findViewById(R.id.menu_left).setVisibility(View.VISIBLE);
		this.findViewById(R.id.menu_left).setOnClickListener(this);
		menuRight.setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.img_user).setOnClickListener(this);
		headerView.findViewById(R.id.wait_more).setOnClickListener(this);
		headerView.findViewById(R.id.information).setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();				
			    intent.setClass(MainFragment.this.getContext().getApplicationContext(), informationActivity.class);					
				context.startActivity(intent);				
			}
		});
		headerView.findViewById(R.id.icon_advice).setOnClickListener(this);
		headerView.findViewById(R.id.icon_booking).setOnClickListener(this);
		headerView.findViewById(R.id.icon_doctor).setOnClickListener(this);
		headerView.findViewById(R.id.icon_lib).setOnClickListener(this);
		mImageLoader = new ImageLoader(context);
		asyImage = new QLAsyncImage((Activity)context);
		mCallType.setOnClickListener(this);
		menuRight.setOnClickListener(this);
		initHandler();
		//listview初始化
		listview=(QLXListView) this.findViewById(R.id.listview);
		listview.addHeaderView(headerView);
		listview.setPullLoadEnable(true,false);
		listview.setPullRefreshEnable(true);
		listview.setHideUpdateTimeTextView(true);
		listview.setXListViewListener(this);
		adapter = new BBSAdapter(context);
		listview.setAdapter(adapter);
	}
	
	private void initHandler(){
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_CALL_TYPE:
					// Values outside 0–3 leave the icon unchanged, but the info is still reloaded.
					switch(QLConstant.call_type){
					case 0:
						mCallType.setImageResource(R.drawable.no_call);
						break;
					case 1:
						mCallType.setImageResource(R.drawable.family_call);
						break;
					case 2:
						mCallType.setImageResource(R.drawable.can_call);
						break;
					case 3:
						mCallType.setImageResource(R.drawable.open_call);
						break;
					}
					getDoctorInfo();
					break;
				case UPDATE_DOCTOR_INFO:
					getDoctorInfo();
					break;
				}			
				super.handleMessage(msg);
			};
		};
	}
	
	private void initData(){
		loadingView.setVisibility(View.VISIBLE);
		getDoctorInfo();		
		MainFragmentController.getwaitDoList(context, new Listener<Integer, List<WaitDoInfo>>() {			
			@Override
			public void onCallBack(Integer status, List<WaitDoInfo> reply) {
				if(status>0){
					initWaitDoView(reply);
				}
			}
		});
		getBBSData(1);
		// Stops the pull indicators right away. Each BBS reply calls onLoad again.
		onLoad();
	}
	
	/**
	 * Each call fetches the profile again, so the handler messages and every refresh reload it.
	 * The loading view is hidden whenever the reply arrives, even when it is null.
	 */
	private void getDoctorInfo(){		
		MainFragmentController.getDoctorInfo(context, new Listener<Void, DoctorInfo>() {			
			@Override
			public void onCallBack(Void status, DoctorInfo reply) {
				loadingView.setVisibility(View.INVISIBLE);				
				if (reply != null){
					// A badge shows only for a count that is non-null, not "0" and not empty; any
					// other value hides it. The same rule applies to the two counters below.
					if (reply.getSerivcechatNoReader()!= null && !reply.getSerivcechatNoReader().equals("0") && !reply.getSerivcechatNoReader().equals("")){
						pic_num.setText(reply.getSerivcechatNoReader().toString());
						pic_num.setVisibility(View.VISIBLE);
					}
					else
						pic_num.setVisibility(View.GONE);
					if (reply.getFamilychatNoReader()!=null && !reply.getFamilychatNoReader().equals("0") && !reply.getFamilychatNoReader().equals("")){
						home_num.setText(reply.getFamilychatNoReader().toString());
						home_num.setVisibility(View.VISIBLE);
					}
					else
						home_num.setVisibility(View.GONE);				
					if (reply.getOrderNoReader()!=null && !reply.getOrderNoReader().equals("0") && !reply.getOrderNoReader().equals("")){
						book_num.setText(reply.getOrderNoReader().toString());
						book_num.setVisibility(View.VISIBLE);
					}
					else
						book_num.setVisibility(View.GONE);	
					// The portrait id doubles as the user id that menu_right passes to the QR code
					// screen as "ID". It stays 0 until the first reply arrives.
					userId = reply.getPortraitId();
					userName.setText(reply.getName());
					userHospital.setText(reply.getHospital());
					asyImage.loadImage(BaseData.getUrl("/index/getPortrait.action")+"?id="+reply.getPortraitId(), new QLAsyncImage.ImageCallback() {						
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (imageDrawable != null){
								// The portrait is scaled to a 64dp square before display. A failed
								// load leaves the previous image in place.
								userImage.setImageBitmap(BitmapUtil.zoomImg(imageDrawable,BitmapUtil.dip2px(context,64.0F),BitmapUtil.dip2px(context,64.0F)));
							}
						}
					});
					// The shared call_type is updated here, and the handler's UPDATE_CALL_TYPE
					// case reads it back.
					QLConstant.call_type = reply.getInServicePhone();
					qualificationStatus = reply.getQualificationStatus();
					// 1 means certified and 0 means not yet certified. Every other value is shown
					// as in progress.
					if(qualificationStatus == 1)
						user_call_type.setText("[已认证]");
					else if(qualificationStatus==0)
						user_call_type.setText("[尚未认证]");
					else
						user_call_type.setText("[认证中]");
					Set<String> mTag = new HashSet<String>();
					mTag.add(reply.getTag());
					// Registers this device for push under the doctor's alias and a single tag.
					// The result is ignored.
					JPushInterface.setAliasAndTags(context, reply.getAlias(), mTag, new TagAliasCallback(){
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
							
						}
					});
					switch (reply.getInServicePhone()){
					case -1:
						mCallType.setImageResource(R.drawable.open_call);
						break;
					case 10:
						mCallType.setImageResource(R.drawable.no_call);
						break;
					case 20:
						mCallType.setImageResource(R.drawable.family_call);
						break;
					case 30:
						mCallType.setImageResource(R.drawable.can_call);
						break;
					}
				}
			}
		});
	}
	
	private void getBBSData(int page){		
		// Pages hold 4 items, and page numbers start at 1.
		MainFragmentController.getBBSList(context, page, 4, new Listener<Integer, List<BBSInfo>>() {			
			@Override
			public void onCallBack(Integer status, List<BBSInfo> reply) {
				// The first successful page is kept as the list object itself, so bbsList and the
				// adapter's data are the same list. Later pages are appended to it, and clearing
				// bbsList in onRefresh therefore empties the adapter too.
				if(status>0){
					if(bbsList==null){
						bbsList=reply;
					}else{
						bbsList.addAll(reply);
					}
					adapter.setData(bbsList);
				}
				// Runs on failure as well, so the pull indicators always stop.
				onLoad();
			}
		});
	}
	
	/**
	 * Copied once at construction, so a token changed later in QLConstant is not seen here.
	 */
	private String token = QLConstant.token;
	private int qualificationStatus;
	
	int page = 1;

	@Override
	public void onClick(View v) {
		Intent intent = null;				
		switch (v.getId()) {
		case R.id.menu_left:
			intent = new Intent(context, PersonalAboutActivity.class);
			intent.putExtra("token", token);
			context.startActivity(intent);
			break;
		case R.id.img_user:
			ImusicMainFragment.mHandler.sendEmptyMessage(ImusicMainFragment.TO_USER_CENTER);
			break;
		case R.id.img_phone:
			// qualificationStatus is 0 until the profile loads. A tap before then takes the
			// not-certified branch and opens the approval screen.
			if (qualificationStatus == 1){
				context.startActivity(new Intent(context, CallActivity.class));
			}else{
				if(qualificationStatus == 2){//资格认证中
					Toast.makeText(context, "资格认证中，请等待认证结果", Toast.LENGTH_SHORT).show();
				}else{
					intent = new Intent(context, PersonalApproveActivity.class);
					intent.putExtra("token", token);
					context.startActivity(intent);
				}
			}
			
			break;		
		case R.id.icon_advice:
			context.startActivity(new Intent(context, ServiceChatActivity.class));			
			break;
		case R.id.icon_doctor:
			context.startActivity(new Intent(context, FamilyDoctorActivity.class));
			break;
		case R.id.icon_booking:
			context.startActivity(new Intent(context, BookManagerActivity.class));
			break;
		case R.id.icon_lib:
			context.startActivity(new Intent(context, LibraryActivity.class));
			break;
		case R.id.wait_more:
			context.startActivity(new Intent(context, WaitDoActivity.class));
			break;
		case R.id.menu_right:
			intent = new Intent(context, QRCodeActivity.class);
			intent.putExtra("ID", userId);
			context.startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Logs once the visible bottom reaches the end of the scroll range. It has no other
		// effect.
		if (this.getHeight() + t >= this.computeVerticalScrollRange()) {
			QLLog.e("------滚动到最下方------");
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	int userId;
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		// Once page reaches 3, pull-to-load is turned off. onRefresh turns it back on after
		// resetting page to 1.
		if(page>=3){
			listview.setPullLoadEnable(false,true);
		}
	}
	
	private void setListViewHeight(){
		int totalHeight = 0;
		if(adapter.getCount()>0){
			View listItem = adapter.getView(0, null, listview);
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight() * adapter.getCount();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// Example: 3 rows of 100px with a 2px divider give 300 + 4 + 50 = 354px. With no rows the
		// height is 50 minus one divider.
		params.height = totalHeight + (listview.getDividerHeight() * (adapter.getCount() - 1))+50;
		listview.setLayoutParams(params);
	}
	
	private void initWaitDoView(List<WaitDoInfo> list){		
			// Cleared first so that reloading through onRefresh does not stack duplicate rows.
			waitDoLayout2.removeAllViews();
		int curr = 0;
		for (final WaitDoInfo wb : list) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.main_item, null);
			waitDoLayout2.addView(contentView);		
			TextView text = (TextView) contentView.findViewById(R.id.item_text);	
			View color = contentView.findViewById(R.id.view_color);
			text.setText(wb.getDescription());
			final int businessType=wb.getBusinessType();
			final int BusinessReferId = wb.getBusinessReferId();
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openWaitDo(MainFragment.this.context, businessType, BusinessReferId);
				}
			});
			// Stripe backgrounds cycle every four rows, so the fifth row uses index_45 again.
			switch(curr){
				case 0:
					color.setBackgroundResource(R.drawable.index_45);
					break;
				case 1:	
					color.setBackgroundResource(R.drawable.index_47);
					break;
				case 2:
					color.setBackgroundResource(R.drawable.index_48);
					break;
				case 3:
					color.setBackgroundResource(R.drawable.index_52);
					break;
			}
			curr++;
			if(curr>3){
				curr=0;
			}
		}
	}
	
	/** Opens the screen that belongs to a pending item; the whole to-do list (WaitDoActivity) uses it too. */
	public static void openWaitDo(Context context, int businessType, int BusinessReferId) {
		// open the screen that belongs to the pending item's business type
		switch (businessType) {
		case 2:
			ImusicMainFragment.mHandler.sendEmptyMessage(ImusicMainFragment.TO_USER_CENTER);
			break;
		case 1:
			Intent intent = new Intent(context, DetailsActivity.class);
			intent.putExtra("bbsId", String.valueOf(BusinessReferId));
			context.startActivity(intent);
			break;
		case 3:
			context.startActivity(new Intent(context, PersonalInviteActivity.class));
			break;
		case 4:
			ImusicMainFragment.mHandler.sendEmptyMessage(ImusicMainFragment.TO_USER_CENTER);
			break;
		case 5:
			context.startActivity(new Intent(context, BookManagerActivity.class));
			break;
		case 6:
			context.startActivity(new Intent(context, BookManagerActivity.class));
			break;
		case 7:
			context.startActivity(new Intent(context, ServiceChatActivity.class));	
			break;
		case 8:
			context.startActivity(new Intent(context, FamilyDoctorActivity.class));
			break;
		case 9:
			context.startActivity(new Intent(context, ServiceChatActivity.class));	
			break;
		case 10:
			context.startActivity(new Intent(context, IntegralActivity.class));	
			break;
		case 11:
			context.startActivity(new Intent(context, BalanceActivity.class));	
			break;
		case 12:
			context.startActivity(new Intent(context, BalanceActivity.class));	
			break;
		case 13:
			context.startActivity(new Intent(context, BalanceActivity.class));	
			break;
		case 14:
			context.startActivity(new Intent(context, PersonalDataActivity.class));	
			break;
		case 15://认证医师
			context.startActivity(new Intent(context, PersonalApproveActivity.class));
			break;
		case 16:
			ImusicMainFragment.mHandler.sendEmptyMessage(ImusicMainFragment.TO_USER_CENTER);
			break;
		default:
			break;
		}					
	}
	
	private void initBBSView(List<BBSInfo> list){
		int curr = 0;
		for (BBSInfo bbs : list) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.main_item, null);
			bbsLayout.addView(contentView);		
			TextView text = (TextView) contentView.findViewById(R.id.item_text);
			View color = contentView.findViewById(R.id.view_color);
			text.setText(bbs.getDescription());
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			// Only the first four rows get a colour. Later rows keep the layout's default
			// background.
			switch(curr){					
				case 0:
					color.setBackgroundColor(Color.BLUE);
					break;
				case 1:
					color.setBackgroundColor(Color.GREEN);
					break;
				case 2:
					color.setBackgroundColor(Color.RED);
					break;
				case 3:
					color.setBackgroundColor(Color.YELLOW);
					break;
			}
			curr++;
		}
	}
	
	@Override
	public void onRefresh() {
		// Clearing the shared list empties the adapter at once, before page 1 is fetched again.
		if(bbsList!=null){
			bbsList.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		listview.setPullLoadEnable(true,false);
		initData();
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request, and a failed request does not decrement it.
		page++;
		getBBSData(page);
	}
	
	public class BBSAdapter extends BaseAdapter{
		int flag = 0;
		private Context context;
		private List<BBSInfo> data  = new ArrayList<BBSInfo>();
		private boolean mBusy = false;
		
		
		public BBSAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}
		
		public void setData(List<BBSInfo> data) {
			this.data = data;
			this.notifyDataSetChanged();
			QLLog.e("------滚动到最下方------");
		}
		
		public void clearData(){
			data.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BBSInfo item = data.get(position);
			QLLog.e("------滚动到最下方------");
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.main_item, null);
				viewHolder = new ViewHolder();
				getViewHolder(convertView, viewHolder);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.desc.setText(item.getDescription());
			// The id is stored on the view and read back on click, so a recycled row opens the
			// item it currently shows.
			viewHolder.desc.setTag(String.valueOf(item.getId()));
			viewHolder.desc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					MainActivity.startDetails(String.valueOf(view.getTag()));
				}
			});
			
			// The stripe colour follows the order in which rows are bound, not their position,
			// because flag is shared across all getView calls.
			switch(flag){
			case 0:
				viewHolder.color.setBackgroundResource(R.drawable.index_45);
				break;
			case 1:
				viewHolder.color.setBackgroundResource(R.drawable.index_47);
				break;
			case 2:
				viewHolder.color.setBackgroundResource(R.drawable.index_48);
				break;
			case 3:
				viewHolder.color.setBackgroundResource(R.drawable.index_52);
				break;
			}
			flag++;
			if(flag>3){
				flag = 0;
			}
			convertView.setFocusable(false);
			return convertView;
		}
		
		void getViewHolder(View view,ViewHolder viewHolder){
			viewHolder.desc = (TextView) view.findViewById(R.id.item_text);
			viewHolder.color = view.findViewById(R.id.view_color);
		}
	}
	
	class ViewHolder{
		TextView desc;
		View color;
	}
}
