/*
 * Shows the details for a search term in a ListView with an image header and a footer link. With
 * detailType 0 it loads the modern detail, shows a picture and a footer whose tap opens a second
 * instance of this activity with DetailType 1. That second instance hides the pictures, drops the
 * footer and loads the old-book detail instead. Both paths pass the reply to
 * LibraryModernDetailAdapter and keep it in ldInfo for the share button. The text-size button
 * flips a static flag that the adapter reads each time it draws a row.
 */
package com.bravitor.main.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.controller.LibraryController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.share.ShareDialog;
import com.bravitor.pojo.LibraryDetailInfo;

import java.io.UnsupportedEncodingException;

import org.canson.utils.QLStringUtils;
import org.canson.view.imageloader.ImageLoader;

/**
 * 基本搜索返回结果
 */
public class LibraryModernDetailActivity extends Activity implements OnClickListener {
	private View loadingView, footview, headview;
	private ListView listview;
	private LibraryModernDetailAdapter adapter;
	private TextView textView;
	private String searchText;
	private ImageLoader mLoader;
	private ImageView imageView;
	private ImageView imageViewSmall;
	/**
	 * 0 selects the modern-detail path; any other value takes the old-book branch in initData.
	 */
	private int detailType = 0;
	private LibraryDetailInfo ldInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.library_search_result);
		searchText = getIntent().getStringExtra("searchText");
		Log.v("hhhh", "searchText"+searchText);
		detailType = getIntent().getIntExtra("DetailType", 0);
		initView();
		initData();
	}

	/**
	 * Static, so the flag is shared by every instance and every adapter; toggling it on the
	 * old-book screen also changes the screen beneath it the next time that screen redraws.
	 */
	protected static boolean textSizeIsBig = false;
 	private void initView() {
		// Header and footer are inflated without a parent and only attached to the list further
		// down.
		footview = getLayoutInflater().inflate(R.layout.layout_show_old, null);
		textView = (TextView)footview.findViewById(R.id.show_old_detail);
		textView.setOnClickListener(this);
		headview = getLayoutInflater().inflate(R.layout.search_result_head, null);
		imageView = (ImageView) headview.findViewById(R.id.pic);
		imageViewSmall = (ImageView) headview.findViewById(R.id.pic_small);
		((TextView)findViewById(R.id.menu_title)).setText(searchText);
		ImageView back = (ImageView)findViewById(R.id.menu_left);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		back.setImageDrawable(getResources().getDrawable(R.drawable.library_detail_back));
		
		ImageView menuRight = (ImageView) findViewById(R.id.menu_right);
		menuRight.setOnClickListener(this);
		menuRight.setImageDrawable(getResources().getDrawable(R.drawable.library_share));
		menuRight.setVisibility(View.VISIBLE);
		
		ImageView menuRight1 = (ImageView) findViewById(R.id.menu_right1);
		menuRight1.setOnClickListener(this);
		menuRight1.setVisibility(View.VISIBLE);
		menuRight1.setImageDrawable(getResources().getDrawable(R.drawable.library_text));
		loadingView = findViewById(R.id.loadingView);
		listview = (ListView)findViewById(R.id.listview);
		// They are added before setAdapter, because older platform versions of ListView accept
		// header views only before an adapter is set.
		listview.addHeaderView(headview);
		listview.addFooterView(footview);
		// The adapter's isOldBook flag is true only for DetailType 1 and is passed on to the fix
		// screen.
		adapter = new LibraryModernDetailAdapter(this, detailType==1);
		listview.setAdapter(adapter);
		mLoader = new ImageLoader(this);
	}
	
	private void initData() {
		loadingView.setVisibility(View.VISIBLE);
		if (detailType==0) {
			LibraryController.modernDetail(this, searchText, new Listener<Void, LibraryDetailInfo>() {
				@Override
				public void onCallBack(Void status, LibraryDetailInfo reply) {
					loadingView.setVisibility(View.GONE);
					if (reply!=null) {
						ldInfo = reply;
						try {
							// searchText is encoded before it is joined into the image URL, so
							// characters that are not ASCII form a valid path segment. The picture
							// host is the system property "libraryUrl", by default the library's own.
							String string = QLStringUtils.toBrowserCode(searchText, "utf-8");
							mLoader.DisplayImage(System.getProperty("libraryUrl", "http://www.ancientlib.example")+"/static/library/pic/"+string+".jpg", imageView, false);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						adapter.setData(reply.getList(), reply.getType());
						adapter.notifyDataSetChanged();
						// The footer text carries the number of old books that explain the term.
						textView.setText("查看"+reply.getOldBookNum()+"本古籍上的解释>>");
					}
				}
			});
		} else {
			imageView.setVisibility(View.GONE);
			imageViewSmall.setVisibility(View.GONE);
			// Removing the footer keeps the old-book screen from linking to yet another copy of
			// itself.
			listview.removeFooterView(footview);
			LibraryController.oldDetail(this, searchText, new Listener<Void, LibraryDetailInfo>() {
				@Override
				public void onCallBack(Void status, LibraryDetailInfo reply) {
					loadingView.setVisibility(View.GONE);
					if (reply!=null) {
						ldInfo = reply;
						adapter.setData(reply.getList(), reply.getType());
						adapter.notifyDataSetChanged();
						// Sets the list's bottom margin to 0 in its LinearLayout params; the cast
						// expects the list's parent to be a LinearLayout.
						LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) listview.getLayoutParams();
						layoutParams2.bottomMargin = 0;
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_left:
			finish();
			break;
		case R.id.show_old_detail:
			Intent intent = new Intent(this, LibraryModernDetailActivity.class);
			intent.putExtra("searchText", searchText);
			intent.putExtra("DetailType", 1);
			startActivity(intent);
			break;
		case R.id.menu_right1:
			// Flips the shared flag and asks the adapter to redraw, and getView applies the new
			// sizes.
			textSizeIsBig = !textSizeIsBig;
			adapter.notifyDataSetChanged();
			break;
		case R.id.menu_right:
			// Sharing does nothing until a detail reply has been stored.
			if (ldInfo == null) {
				break;
			}
			Log.v("hhhh","ldInfo.getPicurl()"+ldInfo.getPicurl());
			Log.v("hhhh","ldInfo.getTitle()"+ldInfo.getTitle());
			Log.v("hhhh","ldInfo.getSummary()"+ldInfo.getSummary());
			try {
				String picurl = ldInfo.getPicurl();
				// Only the file name between the last slash and the last four characters is
				// encoded, e.g. for "a/b/x.jpg" the part "x" is encoded and then rejoined with
				// "a/b/" and ".jpg".
				String pictmp = QLStringUtils.toBrowserCode(picurl.substring(picurl.lastIndexOf("/")+1, picurl.length()-4), "utf-8");
				picurl = picurl.substring(0,picurl.lastIndexOf("/")+1)+pictmp+picurl.substring(picurl.length() - 4);
				Dialog dialog = new ShareDialog(this,ldInfo.getTitle(), ldInfo.getSummary(), picurl, ldInfo.getUrl(), null);
				dialog.show();
			} catch (Exception e) {
			}
			break;
		}
	}
}
