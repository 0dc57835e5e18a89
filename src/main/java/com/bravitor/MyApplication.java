/*
 * Sets up process-wide state when the app starts. It stores the application context and reads the
 * saved rows of the local SQLite "userinfo" table. It then fills the shared QLConstant fields
 * (device model, app version, network name, IMEI, IMSI, client type and token) that request code
 * can read later. Last, it starts JPush push messaging in debug mode with at most one notification
 * kept in the status bar.
 */
package com.bravitor;

import android.app.Application;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.bravitor.data.BaseData;
import com.bravitor.sqlite.SqliteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.canson.QLConstant;
import org.canson.utils.QLSystemParams;
import org.canson.utils.network.QLNetworkTool;

public class MyApplication extends Application {
	//读取本地用户信息
		private SqliteUtils utils;
		private String tbname = "userinfo";
		private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	@Override
	public void onCreate() {
		super.onCreate();

		AndroidFactory.setApplicationContext(getApplicationContext());
		
		utils = new SqliteUtils(getApplicationContext());  
		
		list = utils.queryAll(tbname);
		
		QLConstant.client_model = android.os.Build.MODEL;   //手机型号
		QLConstant.client_version = BaseData.getAppVersionName(this); //获取软件的版本号
		QLConstant.connect_mode = QLNetworkTool.getNetworkName(this); // 网络状态
		QLConstant.imei = QLSystemParams.getInstance(this).getImei();
		QLConstant.imsi = QLSystemParams.getInstance(this).getImsi();
		QLConstant.call_type = 3;  //安卓的手机
		// The token comes from the first saved userinfo row. So at least one row with a token
		// column must exist, because get(0) on an empty list throws and aborts onCreate.
		QLConstant.token = list.get(0).get("token").toString();
		try {
			// Loads AsyncTask here, during onCreate on the main thread, so its static setup
			// happens on that thread. A lookup failure is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//注册极光推送
		JPushInterface.setDebugMode(true);            //开启调试模式
		JPushInterface.init(this);  
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1); //设置通知栏最大显示条数
	}
}
