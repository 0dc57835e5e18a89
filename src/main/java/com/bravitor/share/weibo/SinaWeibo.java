/*
 * Activity that posts text, optionally with an image URL, to Sina Weibo and then closes. onCreate
 * takes the content and file path from the bundle built by toShare, then either shares at once
 * with a saved valid token or starts SSO authorization, whose AuthDialogListener saves the new
 * token and shares. mListener shows the outcome, reports success through ShareManager and calls
 * finishShare; on error 21332 it clears the token and authorizes again instead.
 */
package com.bravitor.share.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

public class SinaWeibo extends Activity{
	
	public final static String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
	public final static String REDIRECT_URL = "http://www.sina.com/";
    /**
     * Scope requested at authorization; the key, redirect and scope are reused unchanged when
     * reauthorizing after a revoked token.
     */
    public final static String SCOPE = "statuses_to_me_read,follow_app_official_microblog,invitation_write";

	private WeiboAuth mWeiboAuth;		
	private SsoHandler mSsoHandler;
	private ProgressDialog progress;
	
	private Oauth2AccessToken mAccessToken;
	private StatusesAPI mStatusesAPI;
	
	String lat = "";	// 纬度，WGS84，范围为-90.0到+90.0，+表示北纬
	String lon = "";	// 经度，WGS84，范围为-180.0到+180.0，+表示东经
	String content,filePath;
	
	public final static String CONTENT = "content";
	public final static String FILE = "file";
	public final static String WEIBO = "weibo";
	
	/**
	 * NEW_TASK lets a non-Activity Context start this screen; a null context starts nothing.
	 * musicPic is stored as the FILE entry that share reads.
	 */
	public static void toShare(Context activity,String content,String musicPic){
		if(activity == null)return;
		Intent intent = new Intent(activity,SinaWeibo.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString(CONTENT, content);
		bundle.putString(FILE, musicPic);
		intent.putExtra(WEIBO, bundle);
		activity.startActivity(intent);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra(WEIBO);
		// Without the WEIBO bundle there is nothing to post, so the activity ends before any
		// authorization.
		if(bundle == null){
			Toast.makeText(this, "数据绑定失败，无法分享！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		content = bundle.getString(CONTENT);
		filePath = bundle.getString(FILE);
		
		// 读取上次已保存好的 AccessToken 等信息，
        // 第一次启动本应用，AccessToken 不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			share(mAccessToken);
		}else{ 
			// SSO reports back through onActivityResult, which must forward to mSsoHandler for
			// AuthDialogListener to be called.
			mWeiboAuth = new WeiboAuth(this, WEIBO_KEY, REDIRECT_URL, SCOPE);
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			mSsoHandler.authorize(new AuthDialogListener());
		}
	}
	
	private void share(Oauth2AccessToken oauth2AccessToken){
		mStatusesAPI = new StatusesAPI(oauth2AccessToken);
		showProgressDialog();
		// Follow request sent alongside the post; both of its callbacks are empty, so its outcome
		// never affects the post below.
		FriendshipsAPI frendshipApi = new FriendshipsAPI(oauth2AccessToken);
		frendshipApi.create(1719032712L, "音乐播放器", new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
			}
			@Override
			public void onComplete(String arg0) {
			}
		});
		// Only a path starting with http is uploaded with the text; a non-empty local path such as
		// /sdcard/a.jpg still posts text only, as does a null or empty path.
		if(!TextUtils.isEmpty(filePath)){
			//分享图片
			if(filePath.startsWith("http")){
				mStatusesAPI.uploadUrlText(content, filePath, null,lat, lon, mListener);
			}else{
				mStatusesAPI.update(content, lat, lon, mListener);
			}
		}else{
			//发表纯文本信息
			mStatusesAPI.update(content, lat, lon, mListener);
		}
	}
	
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// Responses are classified by prefix: a status list shows its count, a single
				// created status counts as a successful share, and anything else is shown raw.
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						Toast.makeText(SinaWeibo.this, 
								"获取微博信息流成功, 条数: " + statuses.statusList.size(), 
								Toast.LENGTH_LONG).show();
					}
				} else if (response.startsWith("{\"created_at\"")) {
					Toast.makeText(SinaWeibo.this, "分享成功！", Toast.LENGTH_LONG).show();
					//发送分享成功的消息
					ShareManager.sendMessage("Weibo");
				} else {
					Toast.makeText(SinaWeibo.this, response, Toast.LENGTH_LONG).show();
				}
			}
			// Reached for every response, including an empty one, so the activity always closes
			// after a completed request.
			finishShare();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			// Error 21332 clears the saved token and restarts authorization without finishing, so
			// a new token leads back into share.
			if("21332".equals(info.error_code)){
				Toast.makeText(SinaWeibo.this, "授权已注销", Toast.LENGTH_LONG).show();
				AccessTokenKeeper.clear(SinaWeibo.this);
				// These may still be null because onCreate skips creating them when a saved token
				// was valid.
				if(mWeiboAuth == null){
					mWeiboAuth = new WeiboAuth(SinaWeibo.this, WEIBO_KEY, REDIRECT_URL, SCOPE);
				}
				if(mSsoHandler == null){
					mSsoHandler = new SsoHandler(SinaWeibo.this, mWeiboAuth);
				}
				mSsoHandler.authorize(new AuthDialogListener());
			}else{
				// When the message parses to no error, code or request, the failure is reported as
				// a network problem.
				if(info.error == null && info.error_code == null && info.request == null){
					Toast.makeText(SinaWeibo.this, "网络异常，无法分享", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(SinaWeibo.this, "未知异常：" + info.toString(), Toast.LENGTH_LONG).show();
				}
				finishShare();
			}
		}
	};
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(SinaWeibo.this, mAccessToken);
				share(mAccessToken);
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 错误Code，请确保签名正确
				String code = values.getString("code");
				Toast.makeText(SinaWeibo.this, "授权失败,返回码["+code+"]", Toast.LENGTH_LONG).show();
				finishShare();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(SinaWeibo.this, "分享失败，您已取消授权！", Toast.LENGTH_LONG).show();
			finishShare();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SinaWeibo.this, "分享失败,授权异常：" + e.getMessage(), Toast.LENGTH_LONG).show(); 
			finishShare();
		}
		
	}
	
	/**
	 * The first call builds a non-cancelable dialog; a later call, such as after reauthorization,
	 * reuses and reshows it.
	 */
	private void showProgressDialog(){
		if(progress == null){
			progress = new ProgressDialog(this);
			progress.setMessage("正在分享，请稍等！");
			progress.setIndeterminate(false);
			progress.setCancelable(false);
			progress.show();
			progress.setOnKeyListener(new ProgressDialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key, back included, ends the share, and returning true consumes the
					// event.
					finishShare();
					return true;
				}
			});
		}else{
			if(progress.isIndeterminate() == false){
				progress.setMessage("正在分享，请稍等！");
				progress.show();
			}
		}
	}
	
	private void finishShare(){
		if(progress != null && progress.isIndeterminate() == false) progress.dismiss();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progress != null){
			progress.dismiss();
		}
		progress = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
