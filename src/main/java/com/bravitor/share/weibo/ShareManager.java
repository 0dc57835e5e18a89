/*
 * Static relay from share code to the sharing page: sendMessage posts a what-1 message carrying
 * the source to feedBackHandler, and does nothing while no handler is set.
 */
package com.bravitor.share.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 分享帮助类，之所有有这个类，主要是为了沟通其他类与分享页的关系
 */
public class ShareManager {
	//分享页面反馈是这样的一个对象
	public static Handler feedBackHandler;
	//发送一个消息
	public static void sendMessage(String source) {
		if(feedBackHandler == null) return;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("source", source);
		msg.setData(data);
		//消息ID，分享来源放在消息数据中
		msg.what = 1;
		feedBackHandler.sendMessage(msg);
	}
}
