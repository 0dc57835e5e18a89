/*
 * Calls the ad endpoints and turns JSON replies into lists of integer image ids for a Listener.
 * Both getBannerImageList overloads handle replies the same way. They do nothing when the callback
 * is null or cancelled, and report -1 with an empty list when the reply is not JSON or
 * jht_error_code is not 0. Otherwise they report the id count and the ids. getBannerImageUrl only
 * builds a URL string for an id, with no request.
 */
package com.bravitor.controller;

import android.content.Context;

import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.HttpPost;
import com.bravitor.http.Listener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BannerController {

	/**
	 * 获取轮播图片列表
	 * @param context
	 * @param callBack
	 */
	public static void getBannerImageList(Context context, final Listener<Integer, List<Integer>> callBack){
		
		// A GET with no parameters and the cache off, so every call asks the server again.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/ad/getImageList.action"));	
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
						callBack.onCallBack(-1, new ArrayList<Integer>());
						return;
					}
					JSONArray list = QLJsonUtil.doJSONArray(json.get("list"));
					List<Integer> array = new ArrayList<Integer>();
					for (int i = 0; i < list.size(); i++) {	
						// Each element is parsed from its string form, so [3, "7"] gives [3, 7]. A
						// non-numeric element throws NumberFormatException, which is caught, and
						// the callback is then not called.
						array.add(Integer.parseInt(list.get(i).toString()));
					}
					// The status is the id count, which is 0 for an empty list. This keeps a
					// success separate from the -1 error status.
					callBack.onCallBack(list.size(), array);
					return;
		
				} catch (Exception e) {
					e.printStackTrace();
				}		
		
				}
			});
		}
	
	
	/**
	 * 按类型获取轮播图片列表
	 * @param context
	 * @param type
	 * @param callBack
	 */
	public static void getBannerImageList(Context context, int type, final Listener<Integer, List<Integer>> callBack){
		// Same request and reply handling as the overload above, plus a "type" parameter.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/ad/getImageList.action"));
		
		LinkedHashMap<String,Object> entity = new LinkedHashMap<String,Object>();
		entity.put("type", type);	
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
						callBack.onCallBack(-1, new ArrayList<Integer>());
						return;
					}
					JSONArray list = QLJsonUtil.doJSONArray(json.get("list"));
					System.out.println(list.size());
					List<Integer> array = new ArrayList<Integer>();
					for (int i = 0; i < list.size(); i++) {	
						array.add(Integer.parseInt(list.get(i).toString()));
					}
					callBack.onCallBack(list.size(), array);
					return;
		
				} catch (Exception e) {
					e.printStackTrace();
				}		
		
				}
			});
		}
		
	/**
	 * 获取图片url
	 * @param id：图片id
	 * @return
	 */
	public static String getBannerImageUrl(int id){
		// For id 5 this is the BaseData.getUrl result followed by "?id=5".
		String url  = BaseData.getUrl("/ad/getImage.action") + "?id=" + id;
		return url;
	}	
	
	/**
	 * 取得轮播广告图片
	 * @param context
	 * @param id：图片id
	 * @param callBack
	 */	
	public static void getBannerImage(Context context, int id, final Listener<Integer, List<Integer>> callBack){
		// POSTs the id as the entity with the cache off. The reply handler only checks the
		// callback's state.
		QLHttpUtil httpUtil = new HttpPost(context);
		httpUtil.setUrl(BaseData.getUrl("/ad/getImage.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("id", id);
		httpUtil.setEntity(entity);
		
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack == null || callBack.isCancel()) {
						return;
					}
					
		
				} catch (Exception e) {
					e.printStackTrace();
				}		
		
				}
			});		
	}
		
	
		
}
