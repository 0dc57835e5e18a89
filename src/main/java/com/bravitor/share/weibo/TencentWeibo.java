/*
 * Posts a text message to Tencent Weibo, with an optional picture given as a URL or a local file
 * path, and closes itself when done. shareWeibo packs the text and path into a bundle, and
 * onCreate unpacks it and calls publicMessage. If no usable stored token exists, auth runs SSO
 * sign-in or falls back to the Authorize screen. Either route calls publicMessage again once a
 * token is stored. The posting request reports back to this activity's own onResult, which shows a
 * toast and finishes; onResume also closes the screen in some cases after the user returns from
 * the Weibo client.
 */
package com.bravitor.share.weibo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.File;
import java.net.URLEncoder;

import org.canson.utils.QLToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TencentWeibo extends Activity implements HttpCallback
{
	/**
	 * CONTENT and FILE are keys inside the bundle that is stored in the intent under WEIBO.
	 */
	public static final String CONTENT = "content";
	public static final String FILE = "file";
	public static final String WEIBO = "weibo";
	private String accessToken;
	private WeiboAPI weiboAPI;
	private Bitmap mBitmap = null;
	String content = "";
	String filePath = "";
	private ProgressDialog progress = null;
	/**
	 * Set as soon as auth starts; onDestroy unregisters the SSO listener only when it is set, and
	 * onResume runs its checks only when it is set.
	 */
	private boolean isAhthed = false;

	/**
	 * Does nothing for a null context; musicPic may be a URL, a local path or empty, and
	 * publicMessage picks the request from it.
	 */
	public static void shareWeibo(Context activity, String content, String musicPic)
	{
		if (activity != null)
		{
			Intent intent = new Intent(activity, TencentWeibo.class);
			Bundle bundle = new Bundle();
			bundle.putString(CONTENT, content);
			bundle.putString(FILE, musicPic);
			intent.putExtra(WEIBO, bundle);
			activity.startActivity(intent);
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra(WEIBO);
		content = bundle.getString(CONTENT);
		filePath = bundle.getString(FILE);
		// No content view is ever set, so the only UI this screen shows is the progress dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		publicMessage();
	}

	private void auth(long appid, String app_secket)
	{
		final Context context = this.getApplicationContext();
		isAhthed = true;
		// All three failure callbacks fall back to the Authorize screen with the same request
		// code, so its answer arrives in onActivityResult.
		AuthHelper.register(this, appid, app_secket, new OnAuthListener()
		{
			@Override
			public void onWeiBoNotInstalled()
			{
				Intent intent = new Intent(TencentWeibo.this, Authorize.class);
				TencentWeibo.this.startActivityForResult(intent, Authorize.REQUEST_CODE);
			}

			@Override
			public void onWeiboVersionMisMatch()
			{
				Intent intent = new Intent(TencentWeibo.this, Authorize.class);
				TencentWeibo.this.startActivityForResult(intent, Authorize.REQUEST_CODE);
			}

			@Override
			public void onAuthFail(int result, String err)
			{
				Intent intent = new Intent(TencentWeibo.this, Authorize.class);
				TencentWeibo.this.startActivityForResult(intent, Authorize.REQUEST_CODE);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token)
			{
				// The saved keys are the ones publicMessage reads back; the time is stored in
				// seconds so it can be added to EXPIRES_IN, e.g. authorized at 1000 with 600 gives
				// expiry at 1600.
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));

				// The token is now stored, so this call takes the posting branch.
				publicMessage();
			}
		});
		// Only starts the flow; the listener above fires later.
		AuthHelper.auth(this, "");
	}

	private void publicMessage()
	{
		accessToken = Util.getSharePersistent(this.getApplicationContext(), "ACCESS_TOKEN");
		String expiresIn = Util.getSharePersistent(this.getApplicationContext(), "EXPIRES_IN");
		String authorizeTime = Util.getSharePersistent(this.getApplicationContext(), "AUTHORIZETIME");
		// An empty stored token is treated the same as a missing one and starts authorization, and
		// so is one past the lifetime saved with it (seconds from its authorization time).
		if (accessToken == null || "".equals(accessToken) || !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(authorizeTime)
				&& System.currentTimeMillis() / 1000l >= Long.parseLong(authorizeTime) + Long.parseLong(expiresIn))
		{
			long appid = Long.parseLong(Util.getConfig().getProperty("APP_KEY"));
			String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
			auth(appid, app_secket);
		} else
		{
			AccountModel account = new AccountModel(accessToken);
			weiboAPI = new WeiboAPI(account);
			final FriendAPI friendApi = new FriendAPI(account);
			// Follow the share account if the user does not follow it yet
			friendApi.friendCheck(this, "json", "demo_user", "", 1, new HttpCallback()
			{
				@Override
				public void onResult(Object object)
				{
					ModelResult result = (ModelResult) object;
					if (result.isSuccess())
					{
						try
						{
							JSONObject json = new JSONObject(result.getObj().toString());
							JSONObject jsondata = json.getJSONObject("data");
							// Adds the friend only when the flag under "data" is false; a
							// malformed reply is printed and otherwise ignored.
							if (!jsondata.getBoolean("demo_user"))
							{

								friendApi.addFriend(getApplicationContext(), "json", "demo_user", null, new HttpCallback()
								{

									@Override
									public void onResult(Object arg0)
									{
									}
								}, null, 4);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}

			}, null, 4);
			// Shown before the post is sent, so onResult always has a dialog to dismiss.
			showProgressDialog();

			// Both coordinates are sent as zero.
			double lat = 0;
			double lon = 0;

			content = URLEncoder.encode(content);

			// A path starting with "http" is posted as a picture URL, and an existing local file
			// is decoded and uploaded. A missing file or an empty path sends text only, e.g.
			// "/sdcard/a.jpg" that does not exist goes to addWeibo.
			if (!TextUtils.isEmpty(filePath))
			{
				if (filePath.startsWith("http"))
				{
					weiboAPI.addPicUrl(this, content, "json", lon, lat, filePath, 0, 0, this, null, 4);

				} else
				{
					File file = new File(filePath);
					if (file.exists())
					{
						weiboAPI.addPic(this, content, "json", lon, lat, BitmapFactory.decodeFile(filePath), 0, 0, this, null, 4);
					} else
					{
						weiboAPI.addWeibo(this, content, "json", lon, lat, 0, 0, this, null, 4);
					}
				}
			} else
			{
				weiboAPI.addWeibo(this, content, "json", lon, lat, 0, 0, this, null, 4);
			}

		}
	}

	/**
	 * setIndeterminate(false) is always applied here, so a repeat call always sets the message
	 * again and reshows the dialog.
	 */
	private void showProgressDialog()
	{
		if (progress == null)
		{
			progress = new ProgressDialog(this);
			progress.setMessage("正在分享，请稍等！");
			progress.setIndeterminate(false);
			progress.setCancelable(false);
			progress.show();
			// The dialog is not cancelable, so any key press, including back, ends the share
			// through finishShare.
			progress.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					finishShare();
					return true;
				}
			});
		} else
		{
			if (!progress.isIndeterminate())
			{
				progress.setMessage("正在分享，请稍等！");
				progress.show();
			}
		}
	}

	/**
	 * Dismissing before finish keeps the dialog from outliving its window.
	 */
	private void finishShare()
	{
		if (progress != null && !progress.isIndeterminate())
		{
			progress.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The field is cleared after dismissing; onResume's delayed check treats a null dialog as
		// "no post started".
		if (progress != null)
		{
			progress.dismiss();
		}
		progress = null;
		if (isAhthed)
			AuthHelper.unregister(this);
	}

	/**
	 * Returns the network provider's last fix, which can be null.
	 */
	private Location getLocation()
	{
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location;
	}

	/**
	 * Any reply type ends the screen; only a successful ModelResult notifies ShareManager.
	 */
	@Override
	public void onResult(Object object)
	{
		if (object instanceof ModelResult)
		{
			ModelResult result = (ModelResult) object;
			if (result.isSuccess())
			{
				QLToastUtils.showToast(this, "分享成功！");
				ShareManager.sendMessage("QQWeibo");
			} else
			{
				QLToastUtils.showToast(this, "分享失败！");
				Log.d("imusicv5", "tencent weibo error:" + result.getError_message());
			}
		}
		finishShare();

	}

	/**
	 * The answer of the Authorize screen; only success continues to posting, and every other
	 * outcome ends the screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A sign-in screen left with back returns no result intent; that finishes like any other
		// unknown answer.
		int returnData = data == null ? -1 : data.getIntExtra(Authorize.AUTH_RESULT, -1);
		if (returnData == Authorize.AUTH_SUCCESS)
		{
			publicMessage();
		} else if (returnData == Authorize.AUTH_FAIL)
		{
			QLToastUtils.showToast(this, "授权失败！");
			finish();
		} else if (returnData == Authorize.AUTH_CANCEL)
		{
			QLToastUtils.showToast(this, "取消授权！");
			finish();
		} else
			finish();

	}

	/**
	 * Counts resumes seen while the SSO proxy activity is on top of the task.
	 */
	private int i = 0;

	protected void onResume()
	{
		// Close this screen when the user comes back from the Tencent Weibo client without authorizing
		if (isAhthed)
		{
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Reads only the single most recent task and the class name of its top activity.
			ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
			String className = runningTaskInfo.topActivity.getClassName();
			if (className.contains("com.tencent.WBlog.activity.LoginActivity"))
			{
				finish();
			}
			// The delayed check finishes only on the second such resume, and only if no post has
			// started. For example, on the first return i is 1 and nothing happens; on the second,
			// i is 2, and if progress is still null after 500 ms the screen closes.
			if (className.contains("com.tencent.WBlog.intentproxy.TencentSSOAuthIntent"))
			{
				i++;
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (i == 2 && progress == null)
							finish();
					}
				}, 500);
			}
		}
		// The superclass call comes after the checks, so finish may already be requested when it
		// runs.
		super.onResume();
	}
}
