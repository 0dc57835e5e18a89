/*
 * Wraps a QLHttpGet for one URL and hands the parsed reply to an Action set by the caller, which
 * must be set before startConnection. On success the Action gets jifen first, then one action call
 * per "list" element, then a final action call with null, then after with the count. On failure a
 * Toast is shown and after receives 0.
 */
package com.bravitor.controller;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpGet;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 获取网络数据并交给Action处理
 * 
 */
public class ListViewController {

	Context context;
	/**
	 * Dereferenced in reply without a null check, so setAction must come before startConnection.
	 */
	private Action action;
	QLHttpUtil httpUtil;

	// 构造函数
	public ListViewController(Context context, String url) {
		this.context = context;
		httpUtil = new QLHttpGet(context, url);
	}

	// 设置回调
	public void setAction(Action action) {
		this.action = action;
	}

	public void startConnection() {
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {

				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				JSONArray jarray = new JSONArray();
				// 连接服务器返回成功结果
				if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
					action.jifen(QLJsonUtil.doString(json.get("jifen")));
					List<String> items = new ArrayList<String>();
					jarray = QLJsonUtil.doJSONArray(json.get("list"));

					// Index order is fixed: 0 title, 1 summary, 2 picurl, 3 bbsurl; the same list
					// instance is passed to every action call.
					List<String> details = new ArrayList<String>(); // 放好的内容都一样，可以写在for的外面

					details.add(QLJsonUtil.doString(json.get("title")));
					details.add(QLJsonUtil.doString(json.get("summary")));
					details.add(QLJsonUtil.doString(json.get("picurl")));
					details.add(QLJsonUtil.doString(json.get("bbsurl"))); // 论坛

					for (int i = 0; i < jarray.size(); i++) {
						// The cast requires every element of "list" to be a JSON object.
						JSONObject jObject = (JSONObject) jarray.get(i);
						action.action(details, jObject);
					}

					// A trailing call with a null object marks the end of the items.
					action.action(details, null);

				} else {
					Toast.makeText(context, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
				}
				// jarray starts empty, so the failure branch reports 0.
				action.after(jarray.size());
			}

		});
	}

	// 由于是异步解释数据，所以需要接口来处理一些数据
	public interface Action {
		void jifen(String jifen); // 积分

		void action(List<String> title, JSONObject jObject); // 标题，摘要

		void after(int resultCount); // 结束操作
	}

}
