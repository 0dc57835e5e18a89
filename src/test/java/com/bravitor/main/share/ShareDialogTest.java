/*
 * Drives ShareDialog through each share target on a Robolectric activity and checks what reaches
 * the sharing SDK classes, which toast appears and what ShareManager reports. reset sets every
 * static SDK switch back to its default before each test, so each test turns on only what its case
 * needs: an installed client, a sign-in answer or a post result. share opens the dialog and clicks
 * one target. The WeChat cases then wait for the request, and the Weibo cases start the next
 * activity through next and wait for it to finish. feedback gathers the messages ShareManager
 * sends to feedBackHandler, one entry per message.
 */
package com.bravitor.main.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.share.weibo.AccessTokenKeeper;
import com.bravitor.share.weibo.ShareManager;
import com.bravitor.share.weibo.SinaWeibo;
import com.bravitor.share.weibo.TencentWeibo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The share dialog with each of its targets: WeChat chat and Moments, QQ, Sina Weibo, Tencent Weibo. */
public class ShareDialogTest extends BackendTest {
	/**
	 * These values are what the SDK requests are compared against exactly, so a Weibo post is
	 * expected to read TITLE, a space, then URL.
	 */
	private static final String TITLE = "春季流感高发";
	private static final String SUMMARY = "流感季节的分诊要点";
	private static final String URL = "http://127.0.0.1/bbs/1";
	/**
	 * Rebuilt in reset, so each test starts with no started activities left over from the one
	 * before.
	 */
	private Activity host;
	/**
	 * A portrait on the test backend, with id 11, built from the backend address in reset; the QQ
	 * and Weibo checks expect this exact address to be passed on.
	 */
	private String picurl;
	/** The sources ShareManager reported, as a page listening on feedBackHandler hears them. */
	private final List<String> feedback = new ArrayList<String>();

	/**
	 * Static fields outlive a single test, so every switch is written back here; a
	 * WeiboAPI.postSucceeds left on by an earlier test would turn a later failure case into a
	 * success.
	 */
	@Before
	public void reset() {
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
		Tencent.installed = false;
		Tencent.error = null;
		Tencent.cancel = false;
		Tencent.lastParams = null;
		SsoHandler.authValues = null;
		SsoHandler.authError = null;
		StatusesAPI.reply = null;
		StatusesAPI.lastStatus = null;
		AuthHelper.token = null;
		// A sign-in through Authorize is cancelled by default, matching SsoHandler, which cancels
		// when it has neither authValues nor authError.
		Authorize.answer = Authorize.AUTH_CANCEL;
		Authorize.accessToken = null;
		WeiboAPI.postSucceeds = false;
		WeiboAPI.lastContent = null;
		// Each message is recorded as what, a colon and source, e.g. what 1 with source Weibo
		// becomes "1:Weibo". The handler runs on the main looper, so entries appear only after
		// that looper runs, which is why the tests use waitFor.
		ShareManager.feedBackHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				feedback.add(msg.what + ":" + msg.getData().getString("source"));
			}
		};
		host = Robolectric.buildActivity(Activity.class).setup().get();
		picurl = backend.url() + "/index/getPortrait.action?id=11";
		// a device lists the app's own task, with the share screen on top, to TencentWeibo.onResume
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(host, TencentWeibo.class);
		// setTasks replaces the shadow's task list, so getRunningTasks answers with this one task.
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Opens the dialog on the host as the detail screens do and clicks one target. */
	private ShareDialog share(String pic, int target) {
		ShareDialog dialog = new ShareDialog(host, TITLE, SUMMARY, pic, URL, null);
		dialog.show();
		ShadowToast.reset();
		dialog.findViewById(target).performClick();
		assertFalse(dialog.isShowing());
		return dialog;
	}

	/**
	 * lastReq is cleared first, so the wait cannot be satisfied by an earlier share; the request
	 * arrives later, so the helper polls for it, then checks the title, description and page URL
	 * that both scenes share.
	 */
	private SendMessageToWX.Req wechat(String pic, int target) {
		WXAPIFactory.lastReq = null;
		share(pic, target);
		waitFor(() -> WXAPIFactory.lastReq != null);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(TITLE, req.message.title);
		assertEquals(SUMMARY, req.message.description);
		assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		return req;
	}

	/**
	 * Decodes the thumbnail bytes carried in the request so a test can check the picture's size;
	 * thumbData must be set, because reading its length on null throws.
	 */
	private static Bitmap thumb(SendMessageToWX.Req req) {
		return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
	}

	/** Starts the activity that the dialog started, as the system would. */
	private <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Polls for an exact toast text, for toasts that are shown only after an asynchronous step.
	 */
	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wechatChatAndMomentsSendTheLinkWithItsPicture() {
		WXAPIFactory.installed = true;
		SendMessageToWX.Req chat = wechat(picurl, R.id.share_weixin);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		// The thumbnail is expected to be 100 pixels on the side checked: its width for chat and
		// its height for Moments.
		assertEquals(100, thumb(chat).getWidth());
		SendMessageToWX.Req moments = wechat(picurl, R.id.share_friends);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(100, thumb(moments).getHeight());
	}

	@Test
	public void wechatNotInstalledNoPictureAndNoNetwork() {
		// R.id.button is expected to close the dialog without sharing, so no toast follows.
		share(picurl, R.id.button);
		assertNull(ShadowToast.getTextOfLatestToast());
		share(picurl, R.id.share_weixin);
		assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
		share(picurl, R.id.share_friends);
		assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
		// Neither WeChat click built a request while the client was reported as not installed.
		assertNull(WXAPIFactory.lastReq);

		// a picture that does not load: the app's logo is the thumbnail
		WXAPIFactory.installed = true;
		Bitmap logo = BitmapFactory.decodeResource(host.getResources(), R.drawable.logo);
		Bitmap fallback = thumb(wechat(backend.url() + "/index/getPortrait.action?id=0", R.id.share_weixin));
		assertEquals(logo.getWidth(), fallback.getWidth());

		// With no active network the app is expected to warn and send nothing; lastReq is cleared
		// so that a null afterwards proves this click built no request.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WXAPIFactory.lastReq = null;
		share(picurl, R.id.share_friends);
		waitToast("请检测网络！");
		assertNull(WXAPIFactory.lastReq);
	}

	@Test
	public void qqSharesTheLinkCard() {
		Tencent.installed = true;
		share(picurl, R.id.share_qq);
		waitToast("分享成功");
		// Tencent.lastParams holds the Bundle the share passed; imageUrl is the remote address
		// itself, not a downloaded picture.
		Bundle p = Tencent.lastParams;
		assertEquals(TITLE, p.getString("title"));
		assertEquals(SUMMARY, p.getString("summary"));
		assertEquals(URL, p.getString("targetUrl"));
		assertEquals(picurl, p.getString("imageUrl"));
		assertEquals("家庭医生", p.getString("appName"));
	}

	@Test
	public void qqNotInstalledCancelledAndFailed() {
		share(picurl, R.id.share_qq);
		waitToast("未安装手机QQ客户端");

		Tencent.installed = true;
		Tencent.cancel = true;
		share(picurl, R.id.share_qq);
		// A cancelled share is expected to show no toast; idling the main looper first runs any
		// posted callback, so a missing toast is not just one still pending.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		// The error toast joins message, detail and code: UiError(-4, message, detail) gives
		// "errorMsg:" + message + "errorDetail:" + detail + " errorCode=-4".
		Tencent.error = new UiError(-4, "参数错误", "title");
		share(picurl, R.id.share_qq);
		waitToast("errorMsg:参数错误errorDetail:title errorCode=-4");
	}

	@Test
	public void sinaWeiboSignsInOnceAndPostsTheLinkWithItsPicture() {
		Bundle values = new Bundle();
		values.putString("access_token", "sina-token");
		values.putString("expires_in", "3600");
		values.putString("uid", "42");
		// SsoHandler.authorize completes on the main looper with these values; Oauth2AccessToken
		// turns them into a session that stays valid for 3600 seconds.
		SsoHandler.authValues = values;
		StatusesAPI.reply = "{\"created_at\":\"now\",\"id\":1}";
		share(picurl, R.id.share_sina);
		SinaWeibo sina = next(SinaWeibo.class);
		waitFor(sina::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// The status text is the title, a space and the link, and the picture is passed by its
		// URL.
		assertEquals(TITLE + " " + URL, StatusesAPI.lastStatus);
		assertEquals(picurl, StatusesAPI.lastUrl);
		// AccessTokenKeeper keeps the token after the share, and the second share below depends on
		// that.
		assertEquals("sina-token", AccessTokenKeeper.readAccessToken(host).getToken());
		// ShareManager's report reaches the handler as what 1 with source Weibo.
		waitFor(() -> feedback.size() == 1);
		assertEquals("1:Weibo", feedback.get(0));

		// the kept token shares again without signing in
		SsoHandler.authValues = null;
		// With authValues null, SsoHandler would cancel any sign-in, so success here shows that
		// the kept token skipped sign-in.
		share(picurl, R.id.share_sina);
		SinaWeibo again = next(SinaWeibo.class);
		waitFor(again::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaWeiboCancelledRevokedAndFailed() {
		// With neither authValues nor authError, SsoHandler calls onCancel, which is expected to
		// finish SinaWeibo with the cancel toast.
		share(picurl, R.id.share_sina);
		SinaWeibo cancelled = next(SinaWeibo.class);
		waitFor(cancelled::isFinishing);
		assertEquals("分享失败，您已取消授权！", ShadowToast.getTextOfLatestToast());

		// signed in, the post fails
		Bundle values = new Bundle();
		values.putString("access_token", "old");
		values.putString("expires_in", "3600");
		SsoHandler.authValues = values;
		// A null reply makes the post fail after a sign-in that succeeded; neither this failure
		// nor the cancel sends a report to feedBackHandler.
		StatusesAPI.reply = null;
		share(picurl, R.id.share_sina);
		SinaWeibo failed = next(SinaWeibo.class);
		waitFor(failed::isFinishing);
		assertEquals("网络异常，无法分享", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isEmpty());
	}

	@Test
	public void tencentWeiboSignsInAndPostsTheLinkWithItsPicture() throws Exception {
		WeiboToken token = new WeiboToken();
		token.accessToken = "tencent-token";
		token.expiresIn = 3600;
		token.openID = "open-1";
		// AuthHelper.token is the token the client sign-in is expected to hand back, and
		// TencentWeibo saves it under ACCESS_TOKEN.
		AuthHelper.token = token;
		WeiboAPI.postSucceeds = true;
		share(picurl, R.id.share_tencent);
		TencentWeibo weibo = next(TencentWeibo.class);
		waitFor(weibo::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// The content is URL-encoded before posting; URLEncoder.encode(String) uses the platform
		// default charset, so the expected value is encoded the same way.
		assertEquals(URLEncoder.encode(TITLE + " " + URL), WeiboAPI.lastContent);
		assertEquals(picurl, WeiboAPI.lastPicUrl);
		assertEquals("tencent-token", Util.getSharePersistent(host, "ACCESS_TOKEN"));
		waitFor(() -> feedback.size() == 1);
		// Tencent Weibo reports with source QQWeibo, where Sina reports with Weibo.
		assertEquals("1:QQWeibo", feedback.get(0));
	}

	@Test
	public void tencentWeiboWithoutItsClientSignsInOnTheWebAndFails() {
		// with no Tencent Weibo client the sign-in screen is opened for a result
		share(picurl, R.id.share_tencent);
		TencentWeibo weibo = next(TencentWeibo.class);
		// Idling lets TencentWeibo start the sign-in screen for a result before the test reads
		// that intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent auth = shadowOf(weibo).getNextStartedActivityForResult().intent;
		Authorize.answer = Authorize.AUTH_SUCCESS;
		Authorize.accessToken = "web-token";
		Authorize page = Robolectric.buildActivity(Authorize.class, auth).setup().get();
		// The Authorize result intent is handed back to TencentWeibo as the system would when the
		// screen returns.
		shadowOf(weibo).receiveResult(auth, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		waitFor(weibo::isFinishing);
		// Even after a web sign-in that succeeds, the post fails, because WeiboAPI.postSucceeds is
		// still false from reset; so the failure toast shows and nothing is reported.
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isEmpty());

		// An empty ACCESS_TOKEN makes the next share sign in again, whatever the first sign-in
		// left in storage.
		Util.saveSharePersistent(host, "ACCESS_TOKEN", "");
		share(picurl, R.id.share_tencent);
		TencentWeibo cancelled = next(TencentWeibo.class);
		shadowOf(Looper.getMainLooper()).idle();
		Intent auth2 = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		Authorize.answer = Authorize.AUTH_CANCEL;
		Authorize page2 = Robolectric.buildActivity(Authorize.class, auth2).setup().get();
		shadowOf(cancelled).receiveResult(auth2, Activity.RESULT_OK, shadowOf(page2).getResultIntent());
		// On cancel the screen finishes at once, so no waitFor is needed.
		assertTrue(cancelled.isFinishing());
		assertEquals("取消授权！", ShadowToast.getTextOfLatestToast());

		// the sign-in page left with back answers with no intent at all
		share(picurl, R.id.share_tencent);
		TencentWeibo backedOut = next(TencentWeibo.class);
		shadowOf(Looper.getMainLooper()).idle();
		// A back press gives RESULT_CANCELED with null data, and TencentWeibo must still finish.
		shadowOf(backedOut).receiveResult(shadowOf(backedOut).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(backedOut.isFinishing());
	}

	@Test
	public void tencentWeiboTokenPastItsLifetimeSignsInAgain() {
		Util.saveSharePersistent(host, "ACCESS_TOKEN", "old-token");
		Util.saveSharePersistent(host, "EXPIRES_IN", "3600");
		// AUTHORIZETIME is in seconds, hence the division by 1000. It was set 7200 seconds ago
		// with a lifetime of 3600, so the token expired an hour ago and sign-in runs again.
		Util.saveSharePersistent(host, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000 - 7200));
		WeiboToken token = new WeiboToken();
		token.accessToken = "new-token";
		token.expiresIn = 3600;
		AuthHelper.token = token;
		WeiboAPI.postSucceeds = true;
		share(picurl, R.id.share_tencent);
		TencentWeibo weibo = next(TencentWeibo.class);
		waitFor(weibo::isFinishing);
		// The token from the new sign-in replaces the old one in storage.
		assertEquals("new-token", Util.getSharePersistent(host, "ACCESS_TOKEN"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}
}
