package com.bravitor.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bravitor.AndroidFactory;
import com.bravitor.main.R;
import com.google.gson.Gson;

import java.io.File;

/**
 * 服务器地址、版本号、存储路径等公共数据
 */
public class BaseData {
	/**
	 * A single Gson is shared by all callers; Gson instances are thread-safe.
	 */
	private static final Gson gson = new Gson();

	/**
	 * 接口地址: the backend's base URL followed by path. The base URL is the system property
	 * "serverUrl" when it is set, otherwise the string resource serverUrl.
	 */
	public static String getUrl(String path) {
		String base = System.getProperty("serverUrl");
		if (base == null || base.length() == 0)
			base = AndroidFactory.getApplicationContext().getString(R.string.serverUrl);
		return base + path;
	}

	/** 软件版本号, "" when it cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			// versionName can be null, and that gives "" just as a failed lookup does.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** The app's folder on the external storage. */
	public static String getAppSdcardPath() {
		File dir = AndroidFactory.getApplicationContext().getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable; a "bravitor"
		// folder under the storage root is used instead.
		return (dir != null ? dir : new File(Environment.getExternalStorageDirectory(), "bravitor")).getAbsolutePath();
	}

	/** 安装apk: hands the file to the system installer. */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Gson getGson() {
		return gson;
	}
}
