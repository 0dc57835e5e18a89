/*
 * Loads the main screen's data from the server through static calls that share no state, so each
 * call stands alone. Every method builds an HttpGet for a path resolved by BaseData.getUrl, adds
 * any request parameters, sets caching and starts the connection. The reply handler parses the
 * body as JSON and checks jht_error_code. It then maps the payload with BaseData's Gson into a
 * pojo or ResultInfo and hands it to the caller's Listener. A null or cancelled Listener makes the
 * handler drop the reply without calling back.
 */
package com.bravitor.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;
import com.bravitor.pojo.BBSInfo;
import com.bravitor.pojo.DoctorInfo;
import com.bravitor.pojo.ResultInfo;
import com.bravitor.pojo.WaitDoInfo;

import java.util.LinkedHashMap;
import java.util.List;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONObject;

/**
 * Loads the data shown by the main fragment.
 * 
 */
public class MainFragmentController {

    /**
     * Loads the doctor's information.
     * 
     * @param context
     *        context
     * @param callBack
     *        callback
     */
    public static void getDoctorInfo(Context context, final Listener<Void, DoctorInfo> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/index/doctorInfo.action"));
        // Caching is switched off for this request, as for every call here except getQRCode.
        httpUtil.setUseCache(false);
        // The result never comes back as a return value; it reaches the caller only through
        // callBack, from inside reply.
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    // A missing or cancelled listener means nobody wants the answer, so the reply
                    // is discarded without any callback.
                    if (callBack == null || callBack.isCancel())
                        return;
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    // An unparseable body or a nonzero jht_error_code counts as failure and yields
                    // onCallBack(null, null), so a null DoctorInfo tells the caller the load
                    // failed; e.g. {"jht_error_code":1} gives (null, null).
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        callBack.onCallBack(null, null);
                        return;
                    }
                    // The whole reply body, not a sub-field, is mapped onto DoctorInfo, so the
                    // doctor fields sit at the top level beside jht_error_code.
                    DoctorInfo di = BaseData.getGson().fromJson(reply.getReplyMsgAsString().toString(), DoctorInfo.class);
                    callBack.onCallBack(null, di);
                } catch (Exception e) {
                    // Exceptions from parsing or from the listener itself are printed and
                    // swallowed, so in that case the listener may receive no call at all.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * To-do list.
     * 
     * @param context
     *        context
     * @param callBack
     *        callback, gets the list size (-1 on error) and the list
     */
    public static void getwaitDoList(Context context, final Listener<Integer, List<WaitDoInfo>> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/index/waitDoList.action"));
        httpUtil.setUseCache(false);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if (callBack == null || callBack.isCancel())
                        return;
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        // Failure reports -1 with a null list, which callers can tell apart from
                        // an empty but valid list reported as 0.
                        callBack.onCallBack(-1, null);
                        return;
                    }
                    // The "list" field is turned back into a JSON string so Gson can map it with a
                    // TypeToken, which carries the List<WaitDoInfo> element type that erasure
                    // would otherwise lose.
                    String data = QLJsonUtil.doString(json.get("list"));
                    List<WaitDoInfo> list = BaseData.getGson().fromJson(data,
                            new TypeToken<List<WaitDoInfo>>() {
                            }.getType());
                    // If "list" is absent, Gson yields null, which is reported as a failure (-1).
                    callBack.onCallBack(list == null ? -1 : list.size(), list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forum question list.
     * 
     * @param context
     *        context
     * @param page
     *        page number
     * @param rows
     *        rows per page
     * @param callBack
     *        callback, gets the list size (-1 on error) and the list
     */
    public static void getBBSList(Context context, int page, int rows, final Listener<Integer, List<BBSInfo>> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/index/bbsList.action"));
        // LinkedHashMap keeps insertion order, so page is added to the entity before rows.
        LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
        entity.put("page", page);
        entity.put("rows", rows);
        httpUtil.setEntity(entity);
        httpUtil.setUseCache(false);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if (callBack == null || callBack.isCancel())
                        return;
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        callBack.onCallBack(-1, null);
                        return;
                    }
                    String data = QLJsonUtil.doString(json.get("list"));
                    List<BBSInfo> list = BaseData.getGson().fromJson(data,
                            new TypeToken<List<BBSInfo>>() {
                            }.getType());
                    // Example: {"jht_error_code":0,"list":[{},{}]} produces onCallBack(2, a list
                    // of two BBSInfo).
                    callBack.onCallBack(list == null ? -1 : list.size(), list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the phone service status.
     */
    public static void setCallType(Context context, int inServicePhone,
            final Listener<ResultInfo, Void> callBack) {
        QLHttpUtil http = new HttpGet(context);
        http.setUseCache(false);
        http.setName("\u8bbe\u7f6e\u7535\u8bdd\u670d\u52a1\u72b6\u6001");
        http.setUrl(BaseData.getUrl("/index/setServicePhone.action"));
        // Here the entity is a ready-made "key=value" string rather than a map; inServicePhone 1
        // sends "inServicePhone=1".
        http.setEntity("inServicePhone=" + inServicePhone);
        http.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply reply) {
                if (callBack == null || callBack.isCancel())
                    return;
                JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                // No jht_error_code check happens here: the parsed object, possibly null, goes
                // straight into ResultInfo, and the listener judges success from it.
                ResultInfo ri = new ResultInfo(json);
                callBack.onCallBack(ri, null);
            }
        });
    }

    /**
     * Gets the QR code.
     */
    public static void getQRCode(Context context, int id,
            final Listener<ResultInfo, Void> callBack) {
        QLHttpUtil http = new HttpGet(context);
        // Caching is enabled only for this QR code lookup; every other request here turns it off.
        http.setUseCache(true);
        http.setName("\u4e8c\u7ef4\u7801\u4fe1\u606f");
        http.setUrl(BaseData.getUrl("/index/getQRCode.action"));
        // For example id 42 sends "id=42".
        http.setEntity("id=" + id);
        http.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply reply) {
                if (callBack == null || callBack.isCancel())
                    return;
                JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                ResultInfo ri = new ResultInfo(json);
                callBack.onCallBack(ri, null);
            }
        });
    }

    /**
     * Pending work list.
     * 
     * @param context
     * @param Typeid
     *        type id
     * @param callBack
     */
    public static void getWaitToDoList(Context context, int Typeid,
            final Listener<Integer, List<WaitDoInfo>> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        // The list handling matches getwaitDoList, but this call hits the todayDo path and is
        // filtered by Typeid.
        httpUtil.setUrl(BaseData.getUrl("/todayDo/doList.action"));
        LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
        // The parameter key is spelled "Typeid" with that exact case.
        entity.put("Typeid", Typeid);
        httpUtil.setEntity(entity);
        httpUtil.setUseCache(false);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if (callBack == null || callBack.isCancel())
                        return;
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        callBack.onCallBack(-1, null);
                        return;
                    }
                    String data = QLJsonUtil.doString(json.get("list"));
                    List<WaitDoInfo> list = BaseData.getGson().fromJson(data,
                            new TypeToken<List<WaitDoInfo>>() {
                            }.getType());
                    callBack.onCallBack(list == null ? -1 : list.size(), list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
