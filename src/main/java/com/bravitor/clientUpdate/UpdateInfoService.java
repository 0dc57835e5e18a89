/*
 * Checks for a newer app version, asks the user whether to update, and downloads the APK on a
 * worker thread while a progress dialog shows the percentage. It installs the APK only if the
 * download carries the installed app's signatures. A version arrives either as update XML through
 * updateInfo or as a list from PersonalCenterController through getUpdateInfo. Either path fills
 * the shared pb, text1, text2 and dialog fields before calling showUpdateDialog. UpdateTask and
 * the Handler later depend on those fields.
 */
package com.bravitor.clientUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.data.BaseData;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.canson.QLConstant;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;

public class UpdateInfoService {

	protected static final String TAG = "ClientUpdate";
	private Activity activity;
	private String version;
	/**
	 * Progress dialog built from the activity_client_update layout. It is shown when the user
	 * confirms and dismissed by UpdateTask on success or failure.
	 */
	private AlertDialog dialog;
	private Context context;
	UpdateInfo info;
	private TextView text2, text1;

    private ProgressBar pb;

    /**
     * Second entry of the checkVersion reply, appended after "/dt/" to form the download URL.
     */
    private String newVersionUrl;
	/**
	 * @param activity
	 *            当前调用此方法的activity
	 * @param version
	 *            用户版本号
	 */

	public UpdateInfoService(Activity activity, String version) {
		this.activity = activity;
		this.version = version;
	}

	/**
	 * Treats the reply text as update XML and offers the update when its version differs from the
	 * one given to the constructor. If the XML has no version element, v is null, so equals throws
	 * and the catch shows the error toast.
	 */
	private final QLHttpResult updateInfo = new QLHttpResult() {

		@Override
		public void reply(QLHttpReply reply) {
			if (reply.getReplyMsg() != null) {
				InputStream is = new ByteArrayInputStream(reply.getReplyMsg()
						.toString().getBytes());
				try {
					info = UpdateInfoParser.getUpdateInfo(is);
					final String v = info.getVersion();
					// 版本号不一致时弹出升级对话框
					if (!v.equals(version)) {
						View view = View.inflate(activity,
								R.layout.activity_client_update, null);
						pb = (ProgressBar) view.findViewById(R.id.progressBar);
						text2 = (TextView) view.findViewById(R.id.text2);
						text1 = (TextView) view.findViewById(R.id.text1);
						dialog = new AlertDialog(activity);
						dialog.setTitle("Update");
						dialog.setCancelable(false);
						dialog.setView(view);
						showUpdateDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();

					Toast.makeText(activity, "获取更新信息异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * 从服务器获取最新版本信息，版本不同时提示升级
	 * 
	 * @param urlId
	 *            未使用
	 */

	public UpdateInfo getUpdateInfo(int urlId) {
		// The result arrives later in the listener, so this method returns null. Reply entry 0 is
		// the server version and entry 1 is the APK path, so the list needs at least two items.
		// With client_version "1.2", a reply of ["1.3", "app.apk"] opens the dialog. A reply of
		// ["1.2", ...] or ["", ...] instead sets latest_edition to true.
		PersonalCenterController.checkVersion(activity, new Listener<Integer, List<String>>() {
			
			@Override
			public void onCallBack(Integer status, List<String> reply) {
				if (reply != null) {
					version = reply.get(0);
					newVersionUrl = reply.get(1);
					if(!QLConstant.client_version.equals(version)&&!"".equals(version)){
						
					
						View view = View.inflate(activity, R.layout.activity_client_update, null);
						 pb = (ProgressBar) view.findViewById(R.id.progressBar);
						text2 = (TextView) view.findViewById(R.id.text2);
						text1 = (TextView) view.findViewById(R.id.text1);
						dialog = new AlertDialog(activity);
						dialog.setTitle("Update");
						dialog.setCancelable(false);
						dialog.setView(view);
						showUpdateDialog();
					}else{
						QLConstant.latest_edition=true;
					}
				}
				
				
			}
		});
		
		return null;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("升级提醒");
		builder.setCancelable(false);
		// Kept in a local because the click listener's own parameter is also named dialog and
		// hides the field.
		final AlertDialog ad = dialog;
		// 当点确定按钮时从服务器上下载新的apk 然后安装
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File dir = new File(BaseData.getAppSdcardPath(),"/cache/update");
					if (!dir.exists()) {
						dir.mkdirs();
					}
		        // The file name is fixed, so each download overwrites the previous APK.
		        String apkpath = BaseData.getAppSdcardPath()+"/cache/update/wlsc.apk";
					
					// The update host is the system property "updateHost" when it is set.
					UpdateTask task = new UpdateTask(System.getProperty("updateHost", "http://m.update-server.example") + "/dt/"
							+ newVersionUrl, apkpath);
					Log.v("hhhh", System.getProperty("updateHost", "http://m.update-server.example") + "/dt/"
							+ newVersionUrl);
					ad.show();
					// The download blocks on the network, so it runs on its own thread instead of
					// the UI thread.
					new Thread(task).start();
				} else {
					Toast.makeText(activity, "SD卡不可用，请插入SD卡",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}


	
	/**
	 * Created with no Looper argument, so it delivers to the thread that built this service. That
	 * lets the download thread's progress messages update the views there. Only the "progress" key
	 * is read.
	 */
	private Handler h = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			text1.setText("下载中...");
			pb.setProgress(b.getInt("progress"));
			text2.setText(b.getInt("progress") + "%");
		}

	};

	/**
	 * Sends a GET with a 2-second connect timeout. Any status other than 200 returns null without
	 * writing a file. Otherwise it streams the body into filePath in 1024-byte chunks and posts a
	 * progress message after each chunk.
	 */
	public File getFile(String path, String filePath, ProgressBar pb,
			TextView t2, TextView t1) throws Exception {

		URL url = new URL(path);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(2000);
		httpURLConnection.setRequestMethod("GET");
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			int total = httpURLConnection.getContentLength();
			InputStream is = httpURLConnection.getInputStream();
			File file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int process = 0;
			while (true) {
				int len = is.read(buffer);
				if (len == -1) {
					break;
				}
				fos.write(buffer, 0, len);
				process += len;
				// Percentage of bytes read so far, truncated. With a total of 2048, the first
				// 1024-byte chunk gives 0.5, so the progress is 50.
				double temp = Integer.valueOf(process).doubleValue()
						/ total;
				int progress = (int) (temp * 100);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("total", total);
				b.putInt("progress", progress);
				msg.setData(b);
				h.sendMessage(msg);
			}
			fos.flush();
			fos.close();
			is.close();
			return file;
		} else {
			return null;
		}

	}

	/**
	 * Runs on the worker thread in this order: download, check the signature, dismiss the dialog,
	 * install, then finish the activity. Any exception dismisses the dialog and shows a failure
	 * toast.
	 */
	class UpdateTask implements Runnable {

		private String path;
		private String filePath;

		public UpdateTask(String path, String filePath) {
			this.path = path;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			try {
				getFile(path, filePath, pb, text2, text1);
				// If getFile returned null, the archive info for the path is null, so this check
				// fails and the failure toast appears.
				if (!isSignedLikeInstalledApp(filePath)) {
					new File(filePath).delete();
					throw new Exception("APK signature mismatch");
				}
				dialog.dismiss();
				BaseData.installApk(activity, filePath);
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
				// Reached on the download thread, so the Toast is shown on the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show();
					}
				});

			}
		}

		/**
		 * Returns true only when the APK parses, lists at least one signature, has this app's
		 * package name, and its signature set equals the installed app's set. Comparing as sets
		 * ignores order and duplicates.
		 */
		private boolean isSignedLikeInstalledApp(String apkPath) {
			try {
				PackageManager pm = activity.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
						PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null
						|| archive.signatures.length == 0
						|| !activity.getPackageName().equals(archive.packageName)) {
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(
						activity.getPackageName(), PackageManager.GET_SIGNATURES);
				if (installed.signatures == null) {
					return false;
				}
				return new HashSet<Signature>(Arrays.asList(archive.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

	}

}
