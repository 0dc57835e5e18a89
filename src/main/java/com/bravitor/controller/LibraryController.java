/*
 * Static helpers that each call one /knowledge endpoint through an HttpGet built with
 * BaseData.getUrl, attach an optional parameter map, turn caching off and start the connection.
 * The reply arrives later in an anonymous QLHttpResult. Most of these first drop the reply if the
 * listener is null or cancelled, parse it as JSON, and treat a null object or a non-zero
 * jht_error_code as failure. On success they convert "list" or the whole body into strings or Gson
 * objects before calling onCallBack. No state is shared between calls, and each helper marks
 * failure in its own way, so callers must check per method.
 */
package com.bravitor.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;
import com.bravitor.pojo.LibraryDetailInfo;
import com.bravitor.pojo.ResultInfo;
import com.bravitor.pojo.SearchResultInfo;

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

public class LibraryController {

	/**
	 * On success the listener gets the element count of "list" and its strings; on failure it gets
	 * -1 and an empty list, so callers can iterate without a null check.
	 */
	public static void getHotSearchList(Context ctx, Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/hotSearch.action"));
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {

				try {
					// A null or cancelled listener means the reply is discarded with no callback
					// at all.
					if (callBack == null || callBack.isCancel()) {
						return;
					}

					JSONObject jObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jObject == null || QLJsonUtil.doInt(jObject.get("jht_error_code")) != 0) {
						callBack.onCallBack(-1, new ArrayList<String>()); // 链接失败
						return;
					}
					JSONArray array = QLJsonUtil.doJSONArray(jObject.get("list"));
					System.out.println(array.size());
					List<String> result = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						// toString is used per element, so numeric or object entries in "list"
						// also come back as text.
						result.add(array.get(i).toString());
					}
					callBack.onCallBack(array.size(), result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts an empty parameter map; success reports 1 with the server's jht_error_msg text,
	 * failure reports -1 with that message, or null when the reply was not JSON.
	 */
	public static void clearHistory(Context ctx, Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/delSearch.action"));
		Map<String, Object> entity = new LinkedHashMap<String, Object>();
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
						callBack.onCallBack(-1, json == null ? null : QLJsonUtil.doString(json.get("jht_error_msg")));
						return;
					}
					callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same reply handling as getHotSearchList, only against the search-history endpoint.
	 */
	public static void getSearchHistoryList(Context ctx, Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/historySearch.action"));
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack == null || callBack.isCancel()) {
						return;
					}
					JSONObject jObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jObject == null || QLJsonUtil.doInt(jObject.get("jht_error_code")) != 0) {
						callBack.onCallBack(-1, new ArrayList<String>()); // 链接失败
						return;
					}
					JSONArray array = QLJsonUtil.doJSONArray(jObject.get("list"));
					System.out.println(array.size());
					List<String> result = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						result.add(array.get(i).toString());
					}
					callBack.onCallBack(array.size(), result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Paged search, for example page 2 with rows 10 sends searchText, page=2 and rows=10; the
	 * first callback value is the number of parsed results, not a total.
	 */
	public static void toSearch(Context ctx, int page, int rows, String keyWords, final Listener<Integer, List<SearchResultInfo>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/searchList.action"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("searchText", keyWords);
		entity.put("page", page);
		entity.put("rows", rows);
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
						callBack.onCallBack(-1, new ArrayList<SearchResultInfo>());
						return;
					}

					// "list" is taken as a JSON string and handed to Gson, so each element must
					// map onto SearchResultInfo fields.
					String listStr = QLJsonUtil.doString(json.get("list"));

					List<SearchResultInfo> sinfoList  = BaseData.getGson().fromJson(listStr, new TypeToken<List<SearchResultInfo>>(){}.getType());
					callBack.onCallBack(sinfoList.size(), sinfoList);

				} catch (Exception e) {
					// Unlike the other helpers, a parse failure still reaches the listener, with
					// -1 and an empty list.
					e.printStackTrace();
					callBack.onCallBack(-1, new ArrayList<SearchResultInfo>());
				}
			}
		});
	}

	/**
	 * The first listener slot is Void and always null; failure shows up only as a null
	 * LibraryDetailInfo.
	 */
	public static void modernDetail(Context ctx, String bookFileName, final Listener<Void, LibraryDetailInfo> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/newDescription.action"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("searchText", bookFileName);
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
						callBack.onCallBack(null, null);
						return;
					}

					// The whole reply body, not a sub-field, is mapped onto LibraryDetailInfo, so
					// its fields must match top-level keys.
					LibraryDetailInfo detailInfo = BaseData.getGson().fromJson(reply.getReplyMsgAsString(), 
							new TypeToken<LibraryDetailInfo>(){}.getType());
					
					callBack.onCallBack(null, detailInfo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as modernDetail against the oldDescription endpoint.
	 */
	public static void oldDetail(Context ctx, String bookFileName, final Listener<Void, LibraryDetailInfo> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/oldDescription.action"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("searchText", bookFileName);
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
						callBack.onCallBack(null, null);
						return;
					}
					
					LibraryDetailInfo detailInfo = BaseData.getGson().fromJson(reply.getReplyMsgAsString(), 
							new TypeToken<LibraryDetailInfo>(){}.getType());
					
					callBack.onCallBack(null, detailInfo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends bookType and the isOldBook flag; failure gives -1 with a null list, not an empty one,
	 * so callers must null-check here.
	 */
	public static void getPosition(Context ctx, String bookType, boolean bookState, final Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/getPosition.action"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("bookType", bookType);
		entity.put("isOldBook", bookState);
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
					JSONArray array = QLJsonUtil.doJSONArray(json.get("list"));
					System.out.println(array.size());
					List<String> result = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						result.add(array.get(i).toString());
					}
					callBack.onCallBack(array.size(), result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * No jht_error_code check is made: whatever was parsed, possibly null, goes straight into
	 * ResultInfo, which is passed in the first listener slot.
	 */
	public static void reportError(Context ctx, int bookId, String where, String description, final Listener<ResultInfo, Void> callBack) {
		QLHttpUtil httpUtil = new HttpGet(ctx);
		httpUtil.setUrl(BaseData.getUrl("/knowledge/reportError.action"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("bookId", bookId);
		entity.put("errorWhere", where);
		entity.put("errorDescription", description);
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
					ResultInfo info = new ResultInfo(json);
					callBack.onCallBack(info, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
