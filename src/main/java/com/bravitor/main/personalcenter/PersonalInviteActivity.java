/*
 * Lets the user invite others by SMS or through two WeChat share buttons, using share content
 * fetched from the server when the screen opens. initData asks PersonalCenterController for a list
 * whose first four entries are the title, summary, picture URL and link. It then starts loading
 * the picture into thumb. The SMS button opens a messaging app with the summary and link as the
 * body. Each WeChat button checks that WeChat is installed, loads the picture again and passes the
 * bitmap with the texts to WXShareUtil.webShare.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.share.WXShareUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.canson.utils.QLToastUtils;
import org.canson.view.image.QLAsyncImage;

/**
 * 邀请好友
 */
public class PersonalInviteActivity extends Activity{
    /**
     * Loader used by initData; the share buttons create their own loaders.
     */
    private QLAsyncImage asyImage;
	private String title;
	private String summary;
	private String picurl;
	private String url;
	/**
	 * Filled only when the picture loads with a non-null bitmap; the share paths below do not read
	 * it.
	 */
	private Bitmap thumb;
    private IWXAPI wxApi;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_invite);
        asyImage = new QLAsyncImage(this);
		initData();
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
		findViewById(R.id.imageView2).setOnClickListener(new onClick());
		findViewById(R.id.imageView3).setOnClickListener(new onClick());
		findViewById(R.id.imageView4).setOnClickListener(new onClick());
	}

	private void initData() {
		PersonalCenterController.inviteDoctor(PersonalInviteActivity.this, new Listener<Integer, List<String>>() {

			@Override
			public void onCallBack(Integer flag, List<String> reply) {
				if (flag>0) {
					// Entries are read by position, so the reply must hold at least four of them.
					title=reply.get(0);
					summary=reply.get(1);
					picurl=reply.get(2);
					url=reply.get(3);
					asyImage.loadImage(picurl, new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								thumb = bitmap;
							}
						}
					});
				}else {
					Toast.makeText(PersonalInviteActivity.this, "网络连接失败或服务器异常!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}

	class onClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.imageView2:
				// An empty smsto: address lets the user pick recipients in the messaging app.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				// Before initData's reply arrives, summary and url are still null and the body
				// reads "null\nnull".
				mIntent.putExtra("sms_body", summary+"\n"+url);
				startActivity(mIntent);
				break;
			case R.id.imageView3:
				if (!WXShareUtil.getWXAPI(PersonalInviteActivity.this).isWXAppInstalled()) {
					QLToastUtils.showToast(PersonalInviteActivity.this, "未安装微信客户端！");
				}else {
					new QLAsyncImage(PersonalInviteActivity.this).loadImage(picurl, new QLAsyncImage.ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// Runs when this fresh load completes, and the bitmap is passed on
							// without a null check.
							WXShareUtil.webShare(PersonalInviteActivity.this, title, summary, bitmap, url, 0, 0);						
						}
					});
				}
				break;
			case R.id.imageView4:
				if (!WXShareUtil.getWXAPI(PersonalInviteActivity.this).isWXAppInstalled()) {
					QLToastUtils.showToast(PersonalInviteActivity.this, "未安装微信客户端！");
				}else {
					new QLAsyncImage(PersonalInviteActivity.this).loadImage(picurl, new QLAsyncImage.ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// Same as the other WeChat button except for the last webShare
							// argument, 1 instead of 0.
							WXShareUtil.webShare(PersonalInviteActivity.this, title, summary, bitmap, url, 0, 1);						
						}
					});
				}
				break;
			default:
				break;
			}
			
		}

	}
}
