/*
 * Shows one forum post with its comment thread. Comments are fetched five per page and appended to
 * a list shared with the custom list view's adapter, and a bottom dialog lets the user post a new
 * comment. onCreate reads bbsId from the intent extras, wires the header buttons and requests page
 * 1. Loading more and each successful post both request again through GetData. ListViewController
 * calls action once per comment and then after with a count, while DetailsController reports a
 * post through success or failure.
 */
package com.bravitor.main.information;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.DetailsController;
import com.bravitor.controller.ListViewController;
import com.bravitor.data.BaseData;
import com.bravitor.main.R;
import com.bravitor.main.share.ShareDialog;
import com.bravitor.main.utils.StringTools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.canson.QLConstant;
import org.canson.utils.QLJsonUtil;
import org.canson.view.listview.QLXListView;
import org.json.simple.JSONObject;

public class DetailsActivity extends Activity implements
		View.OnClickListener, DetailsController.SendListener, QLXListView.IXListViewListener,ListViewController.Action{
	/**
	 * Copied once when the class loads, so a later change to QLConstant.token is not seen by the
	 * list and avatar URLs, while the send handler reads QLConstant.token afresh.
	 */
	static String token = QLConstant.token;
	details_listview details_listview;
	RelativeLayout details_activity, popwindows;
	LinearLayout details_footer;
	/**
	 * Comment list, avatar image and comment post endpoints, each resolved through BaseData.
	 */
	String urlString = BaseData.getUrl("/bbs/commentList.action");
	String urlString1 = BaseData.getUrl("/bbs/getHeadImage.action");
	String urlString2 = BaseData.getUrl("/bbs/addComment.action");
	RelativeLayout details_header;
	/**
	 * Next page to request; it starts at 1, advances in after only when a page returned rows, and
	 * goes back to 1 after a successful post.
	 */
	int page = 1;
	WebView webView;
	/**
	 * The same list object that the view's adapter reads, obtained in init, so rows added here
	 * appear once notifyDataSetChanged runs.
	 */
	List<Map<String, String>> list;
	private String title;
	private String summary;
	private String picurl;
	private String bbsurl;
	/**
	 * Static so other code can post message 100 to hide the loading view; it is replaced each time
	 * init runs.
	 */
	public static Handler mhandler;
	View share;
	View back;
	EditText edText;
	View send;
	TextView delete;
	InputMethodManager inputManager;
	String bbsId;
	View AA;
	View details_popView;
	Dialog dialog;
	EditText editText1;
	DetailsController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details_activity);
		// getExtras() is used without a check, so the activity has to be started with a bbsId
		// extra.
		bbsId = this.getIntent().getExtras().getString("bbsId");
		controller = new DetailsController(this);
		controller.SetSendListener(this);
		init(bbsId);
	}
	private void init(String bbsId){
		mhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==100){
					findViewById(R.id.loadingView).setVisibility(View.GONE);
				}
			}
		};
		details_activity = (RelativeLayout) findViewById(R.id.details_activity);
		details_footer = (LinearLayout) findViewById(R.id.details_footer);
		details_footer.setOnClickListener(this);
		details_header = (RelativeLayout) findViewById(R.id.details_header);
		details_listview = (details_listview) findViewById(R.id.details_listview);
		AA = findViewById(R.id.aa);
		AA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				details_listview.setWebViewSize();
			}
		});
		share = findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Dialog dialog =new ShareDialog(DetailsActivity.this,title,summary, picurl, bbsurl, null);
				dialog.show();
			}
		});
		back= findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		details_footer.setOnClickListener(this);
		details_listview.setFocusable(false);
		details_listview.setXListViewListener(this);
		details_listview.setWebView(token,bbsId);
		// Holds the view's own comment list; action appends parsed comments to it.
		list = details_listview.GetList();
		GetData();
	}
	
	private void showPop() {
		dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.details_popwindow, null);
		dialog.setContentView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		edText = (EditText) view.findViewById(R.id.editText1);
		delete = (TextView) view.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Delays the keyboard toggle by 500 ms on a Timer thread, after the dialog has been shown.
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask() { 
		    @Override 
		    public void run() { 
		    	InputMethodManager inputManager = 
		    			(InputMethodManager)edText.getContext() 
		                        .getSystemService(INPUT_METHOD_SERVICE); 
		    	inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		    }
		}, 500); 
		send = (View) view.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh controller per send, registered with this activity so that success or
				// failure comes back here.
				DetailsController controller = new DetailsController(DetailsActivity.this);
				controller.SetSendListener(DetailsActivity.this);
				String content = edText.getText().toString();
				LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
				entity.put("bbsId", bbsId);
				entity.put("content", content);
				entity.put("token", org.canson.QLConstant.token);
				controller.setEntity(entity);
				// The blank check runs first, so whitespace-only text gets the empty message.
				// Otherwise a count below 5 from StringTools.getWordCount, for example 4, shows a
				// toast and leaves the dialog open.
				int num = StringTools.getWordCount(content);
				if("".equals(content)||"".equals(content.trim())){
					Toast.makeText(DetailsActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				}else if(num<5){
					Toast.makeText(DetailsActivity.this, "评论内容不能少于5个字", Toast.LENGTH_SHORT).show();
				}else{
					// Only a comment that passed both checks is sent and closes the dialog.
					controller.Send(urlString2);
					dialog.dismiss();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		showPop();
	}

	public void GetData() {
		// Requests five rows of the current page for this post, with the token and bbsId passed as
		// query parameters.
		ListViewController clController = new ListViewController(this,urlString+"?"+"token="+token+"&page="+page+"&rows=5&bbsId="+bbsId);
		clController.setAction(this);
		clController.startConnection();
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		GetData();
	}

	@Override
	public void action(List<String> title, JSONObject temp) {
		// A null temp adds no row, but the title data below is still read.
		if(temp!=null){
			String headPicId= QLJsonUtil.doString(temp.get("picId"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", QLJsonUtil.doString(temp.get("name")));
			map.put("publishdate", "发表于"+QLJsonUtil.doString(temp.get("publishdate")));
			map.put("content",QLJsonUtil.doString(temp.get("content")));
			// Avatar URL built from the commenter's picId; Details_adaptr loads it into the row
			// image.
			map.put("url", (urlString1+"?token="+token+"&picId="+headPicId));
			list.add(map);
		
		}
		// Reads indexes 0 to 3 whenever the list is non-empty, so a non-empty title list must hold
		// at least four entries, which the share dialog later receives.
		if(title.size()>0){
		this.title = title.get(0);
		this.summary = title.get(1);
		this.picurl = title.get(2);
		this.bbsurl = title.get(3);
		}
	}
	
	@Override
	public void after(int size) {
		Details_adaptr adaptr = details_listview.getAdaptr();
		adaptr.notifyDataSetChanged();
		details_listview.stopLoadMore();
		// The page advances only after a load brought comments, so a failed page is asked again.
		if (size > 0)
			page++;
	}
	@Override
	public void success(JSONObject json) {
		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		// Clears the shared list and restarts at page 1, so the thread reloads from the top with
		// the new comment instead of appending after the old rows.
		Details_adaptr adaptr = details_listview.getAdaptr();
		List<Map<String, String>> list = adaptr.list;
		list.clear();
		page = 1;
		onLoadMore();
	}
	@Override
	public void failure(JSONObject json) {
		Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void jifen(String string) {
	}

}
