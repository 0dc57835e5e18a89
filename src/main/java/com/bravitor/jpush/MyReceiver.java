/*
 * Receives JPush broadcasts and parses the JSON in EXTRA_EXTRA for turnPage, serviceId,
 * patientPortraintId and pushId. It then branches on the intent action. Only the
 * notification-opened action starts an activity: turnPage selects the target screen, and the
 * target gets all original extras plus its own specific extras. Every other action is only logged.
 */
package com.bravitor.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.activity.BookManagerActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.activity.NotificationActivity;
import com.bravitor.main.familydoctor.FamilyChatActivity;
import com.bravitor.main.familydoctor.FamilyDoctorActivity;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.servicechat.ServiceChatActivity;
import com.bravitor.main.servicechat.ServiceChat_chatActivity;

import org.canson.utils.QLJsonUtil;
import org.json.simple.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Dumps every extra before any branching, whatever the action.
		Log.d(TAG, "打印所有bundle-key:" + printBundle(bundle));
		String Json = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject json = QLJsonUtil.doJSONObject(Json);
        // These defaults stay in place when doJSONObject returns null. An opened notification then
        // has turnPage "" and matches no page, so nothing is started.
        String turnPage = "";
        int serviceId = 0;
        int patientPortraintId = 0;
        int pushId = 0;

        if (json != null) {
			turnPage = QLJsonUtil.doString(json.get("turnPage"));
            serviceId = QLJsonUtil.doInt(json.get("serviceId"));
            patientPortraintId = QLJsonUtil.doInt(json.get("patientPortraintId"));
            pushId = QLJsonUtil.doInt(json.get("pushId"));
		}

        Log.d(TAG, "turnPage" + turnPage);
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // turnPage must equal one of these labels exactly. Any other value leaves the tap
            // without a screen to open.
            if (turnPage.equals("图文咨询聊天页面")){
                Intent i = new Intent(context, ServiceChat_chatActivity.class);
                // Every target intent carries the full broadcast extras, so each screen can read
                // the raw JPush keys as well.
                i.putExtras(bundle);
                i.putExtra("serviceId",serviceId);
                // A receiver's context is not an Activity, so NEW_TASK is needed to start one from
                // here. CLEAR_TOP reuses an instance of the target already in the task by removing
                // the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if(turnPage.equals("图文咨询列表")){
                Intent i = new Intent(context, ServiceChatActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if (turnPage.equals("家庭医生聊天页面")){
                Intent i = new Intent(context, FamilyChatActivity.class);
                // This screen reads the id under "SERVICEID" in upper case, while the chat page
                // above uses "serviceId". Each target's key must match exactly.
                i.putExtra("SERVICEID",serviceId);
                i.putExtra("patientPortraintId",patientPortraintId);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }else if (turnPage.equals("家庭医生列表")){
                Intent i = new Intent(context, FamilyDoctorActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }else if (turnPage.equals("全部预约列表")){
                Intent i = new Intent(context, BookManagerActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }else if (turnPage.equals("明天预约列表")){
                // Opens the same screen as the full booking list; the extra "page" = 1 is what
                // tells the two cases apart.
                Intent i = new Intent(context, BookManagerActivity.class);
                i.putExtras(bundle);
                i.putExtra("page", 1);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }else if(turnPage.equals("钱包余额页面")){
                Intent i = new Intent(context, BalanceActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }else if(turnPage.equals("积分明细页面")){
                Intent i = new Intent(context, IntegralActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }else if (turnPage.equals("个人中心页面")){
				Intent i = new Intent(context, MainActivity.class);
				i.putExtras(bundle);
				// Opens the main screen with TO_USER_CENTER = true rather than a separate
				// user-center activity.
				i.putExtra("TO_USER_CENTER",true);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}else if (turnPage.equals("系统通知页面")){
                Intent i = new Intent(context, NotificationActivity.class);
                i.putExtras(bundle);
                // pushId is 0 when the JSON lacked it or could not be read.
                i.putExtra("pushId",pushId);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key adds ",key:<k>, value:<v>", so a non-empty result starts with a comma. The
		// notification id is read as an int, the connection flag as a boolean, and every other key
		// through getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("," +"key:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("," +"key:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("," +"key:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
