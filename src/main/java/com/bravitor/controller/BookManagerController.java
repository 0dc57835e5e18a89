/*
 * Fetches booking orders from the orderManger endpoints by GET and converts the JSON into maps for
 * a Listener. getOrderList asks for one page of 10 rows and reports the count with the list.
 * getOrderDetail reads the first order plus its nested physiqueResultslist. Both skip the callback
 * when it is null or cancelled, and report -1 with null when the reply is not JSON or
 * jht_error_code is not 0. Exceptions are only printed, so no callback follows them.
 */
package com.bravitor.controller;

import android.content.Context;

import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;
import com.bravitor.pojo.physiqueResultsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BookManagerController {
	
	/**
	 * fitlerType and page are sent as given. The page size is fixed at "10", sent as a string.
	 */
	public static void getOrderList(Context context, int fitlerType, int page, final Listener<Integer, List<Map<String, Object>>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/orderManger/orderList.action"));
		
		LinkedHashMap<String,Object> entity = new LinkedHashMap<String,Object>();
		entity.put("fitlerType", fitlerType);	
		entity.put("rows", "10");  
		entity.put("page",page);
		httpUtil.setEntity(entity);		
		httpUtil.setUseCache(false);
		
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack == null || callBack.isCancel()) {
						return;
					}
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
						callBack.onCallBack(-1, null);
						return;
					}
		
					//循环拿list
					List<Map<String, Object>> list  = new ArrayList<Map<String, Object>>();
					JSONArray jarray = QLJsonUtil.doJSONArray(json.get("list"));	
					for (int i = 0; i < jarray.size(); i++) {
						// Each element must be a JSON object, or the cast throws and the caught
						// exception leaves the callback uncalled.
						JSONObject jobject = (JSONObject) jarray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The map keys copy the JSON keys, with id read as an int and the rest as
						// strings. Code that reads these maps must use the same names.
						map.put("id",QLJsonUtil.doInt(jobject.get("id")));
						map.put("name",QLJsonUtil.doString(jobject.get("name")));
						map.put("orderDate", QLJsonUtil.doString(jobject.get("orderDate")));
						map.put("orderTimeSlot", QLJsonUtil.doString(jobject.get("orderTimeSlot")));
						map.put("physiqueResults", QLJsonUtil.doString(jobject.get("physiqueResults")));
						map.put("allergicHistory", QLJsonUtil.doString(jobject.get("allergicHistory")));
						list.add(map);
					}
		
					// The status is the number of orders, for example 10 for a full page and fewer
					// on the last page.
					callBack.onCallBack(list.size(), list);	
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
			});
		}
		
	/**
	 * Sends orderId as a GET parameter and builds one detail map.
	 */
	public static void getOrderDetail(Context context, String orderId, final Listener<Integer, Map<String, Object>> callBack) {
			QLHttpUtil httpUtil = new HttpGet(context);
			httpUtil.setUrl(BaseData.getUrl("/orderManger/orderDetail.action"));
			LinkedHashMap<String,Object> entity = new LinkedHashMap<String,Object>();
			entity.put("orderId", orderId);					
			httpUtil.setEntity(entity);		
			httpUtil.setUseCache(false);
			
			httpUtil.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					try {
						if (callBack == null || callBack.isCancel()) {
							return;
						}
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
							callBack.onCallBack(-1, null);
							return;
						}
						JSONArray list = QLJsonUtil.doJSONArray(json.get("list"));
						Map<String, Object> map = new HashMap<String, Object>();
						// The reply's list must hold at least one order. An empty list makes
						// get(0) throw, and the caught exception means the callback is never
						// called.
						JSONObject jobject = (JSONObject) list.get(0);  //取list第一项
						map.put("orderCode",QLJsonUtil.doString(jobject.get("orderCode")));
						map.put("name", QLJsonUtil.doString(jobject.get("name")));
						map.put("orderDate",QLJsonUtil.doString(jobject.get("orderDate")));
						map.put("orderTimeSlot", QLJsonUtil.doString(jobject.get("orderTimeSlot")));
						map.put("physiqueResults", QLJsonUtil.doString(jobject.get("physiqueResults")));
						map.put("allergicHistory",QLJsonUtil.doString(jobject.get("allergicHistory")));
						map.put("registrationFees",QLJsonUtil.doString(jobject.get("registrationFees")));
						map.put("complaint",QLJsonUtil.doString(jobject.get("complaint")));
						map.put("complaintTag",QLJsonUtil.doString(jobject.get("complaintTag")));
						map.put("userId",QLJsonUtil.doString(jobject.get("userId")));
						map.put("clinicName",QLJsonUtil.doString(jobject.get("clinicName")));
						map.put("clinicAddress",QLJsonUtil.doString(jobject.get("clinicAddress")));

		
						// Each nested entry becomes a physiqueResultsInfo with its name and value,
						// stored under "physiqueResultslist" as a List rather than a string.
						JSONArray list2 = QLJsonUtil.doJSONArray(jobject.get("physiqueResultslist"));
						List<physiqueResultsInfo> li = new ArrayList<physiqueResultsInfo>();
						for (int i = 0; i < list2.size(); i++) {
							physiqueResultsInfo info = new physiqueResultsInfo();
							JSONObject obj = (JSONObject) list2.get(i);
							info.setValue(QLJsonUtil.doString(obj.get("value")));
							info.setName(QLJsonUtil.doString(obj.get("name")));
							li.add(info);
						}
						map.put("physiqueResultslist", li);
		
						// Status 1 marks a parsed detail, apart from the -1 error status.
						callBack.onCallBack(1, map);
					} catch (Exception e) {
						e.printStackTrace();
					}
		
				}
				});
	}
}
