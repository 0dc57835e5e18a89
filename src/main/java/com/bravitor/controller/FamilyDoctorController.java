/*
 * Wraps the family-doctor server endpoints used by the chat and service screens. Each static
 * method puts its arguments into a parameter map, sends it through HttpGet to a BaseData URL, and
 * in the asynchronous reply hands converted results to a Listener. Most of them check
 * jht_error_code first and convert the JSON with Gson or QLJsonUtil. A reply is dropped when the
 * listener is null or cancelled, and a parsing exception is printed, so the listener gets no call.
 * Image upload works differently: an instance method writes a scaled copy to the cache directory,
 * a worker thread posts it as multipart, and the result comes back through the Handler held in the
 * instance field.
 */
package com.bravitor.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;
import com.bravitor.pojo.ChatInfo;
import com.bravitor.pojo.FamilyArchives;
import com.bravitor.pojo.FamilyInfo;
import com.bravitor.pojo.FamilyRecordInfo;
import com.bravitor.pojo.ResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.canson.view.image.QLImageUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Apart from handler the class holds no state, so the static request methods need no instance;
 * only sendPic does.
 */
public class FamilyDoctorController {

    /**
     * Set by each sendPic call and read by the worker thread when it posts its result. The Handler
     * is bound to the Looper of the thread that called sendPic, so the callback runs on that
     * thread.
     */
    private Handler handler;

    /**
     * 获取家庭医生服务列表
     * @param context
     * @param page 页数
     * @param rows 每页记录
     * @param callBack
     */
    public static void getFamilyList(Context context, int page,int rows,  final Listener<Integer,List<FamilyInfo>> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/familydtList.action"));
        HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("page", page);
        entity.put("rows", rows);
        httpUtil.setEntity(entity);
        httpUtil.setUseCache(false);// 不使用缓存
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    // The check is made inside the reply, so a listener cancelled after the
                    // request starts still gets no callback.
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    // A non-zero error code and an unparsable body are treated alike. Failure is
                    // reported as count -1 with an empty list, never null, so callers can iterate
                    // in both cases.
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        //返回数据失败
                        callBack.onCallBack(-1, new ArrayList<FamilyInfo>());
                        return;
                    }
                    final String data = QLJsonUtil.doString(json.get("list"));
                    Gson gson=BaseData.getGson();
                    // The "list" field is read as text and re-parsed by the shared Gson into typed
                    // objects. If that throws, the catch below prints it and the listener is never
                    // called.
                    List<FamilyInfo> list =gson.fromJson(data, new TypeToken<List<FamilyInfo>>(){}.getType());
                    // The first argument is the item count, e.g. a page of 10 gives (10, list). So
                    // 0 means an empty page, not an error.
                    callBack.onCallBack(list.size(), list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 打开家庭档案
     * @param context
     * @param callBack
     */
    public static void getFamilyArchives(Context context, int serviceId, final Listener<Integer,List<FamilyArchives>> callBack) {
        // Same request and reply shape as getFamilyList, but keyed by serviceId, and setUseCache
        // is not called here.
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/familyArchives.action"));
        final HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("serviceId", serviceId);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        //返回数据失败
                        callBack.onCallBack(-1, new ArrayList<FamilyArchives>());
                        return;
                    }
                    final String data = QLJsonUtil.doString(json.get("list"));
                    Gson gson=BaseData.getGson();
                    List<FamilyArchives> list =gson.fromJson(data, new TypeToken<List<FamilyArchives>>(){}.getType());
                    callBack.onCallBack(list.size(), list);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 圈主诊断
     * @param context
     * @param familyId 家庭成员id
     * @param diagnoseResult 诊断
     */
    public static void modifyDianosis(Context context, int familyId, String diagnoseResult, final Listener<ResultInfo,Void> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/modifyDiagnosis.action"));
        final HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("familyId", familyId);
        entity.put("diagnoseResult", diagnoseResult);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }

                    // There is no error-code check here. The whole parsed reply, even null, is
                    // wrapped in ResultInfo and the caller reads the outcome from it. The second
                    // argument is always null.
                    final JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    ResultInfo ri=new ResultInfo(json);
                    callBack.onCallBack(ri, null);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 问诊记录
     * @param context
     * @param serviceId 服务订单id
     * @param callBack
     */
    public static void getRecordList(Context context, int serviceId, final Listener<Integer,List<FamilyRecordInfo>> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/DiagnosisRecordList.action"));
        final HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("serviceId", serviceId);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        //返回数据失败
                        callBack.onCallBack(-1, new ArrayList<FamilyRecordInfo>());
                        return;
                    }
                    final String data = QLJsonUtil.doString(json.get("list"));

                    Gson gson=BaseData.getGson();
                    List<FamilyRecordInfo> list =gson.fromJson(data, new TypeToken<List<FamilyRecordInfo>>(){}.getType());
                    callBack.onCallBack(list.size(), list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 问诊聊天
     * @param context
     * @param serviceId 服务订单号
     * @param callBack
     */
    public static void getFamilyChatList(Context context, int serviceId, int patientPortraintId, final Listener<String,ChatInfo> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/familyChat.action"));
        final HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("serviceId", serviceId);
        entity.put("patientPortraintId", patientPortraintId);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }
                    // Unlike the list methods, this reply is used in two ways: one field is read
                    // directly and the whole body is deserialized.
                    final JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        //返回数据失败
                        callBack.onCallBack(null, null);
                        return;
                    }
                    // familyname comes from the top level of the reply. ChatInfo is deserialized
                    // from the entire reply text, not from a sub-field, so its fields map onto
                    // top-level keys.
                    final String familyname = QLJsonUtil.doString(json.get("familyname"));
                    Gson gson=BaseData.getGson();
                    ChatInfo list =gson.fromJson(reply.getReplyMsgAsString(), new TypeToken<ChatInfo>(){}.getType());
                    callBack.onCallBack(familyname, list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新问诊聊天
     * @param context
     * @param serviceId 服务订单id
     * @param callBack
     */
    public static void getFamilyAddChatList(Context context, int serviceId, String maxId, final Listener<Integer,ChatInfo> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/refreshchatList.action"));
        final HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("serviceId", serviceId);
        // maxId is passed through exactly as given. The reply is parsed into ChatInfo the same way
        // as in getFamilyChatList.
        entity.put("maxId", maxId);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }
                    final JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        //返回数据失败
                        callBack.onCallBack(-1, null);
                        return;
                    }

                    Gson gson=BaseData.getGson();
                    ChatInfo list =gson.fromJson(reply.getReplyMsgAsString(), new TypeToken<ChatInfo>(){}.getType());
                    callBack.onCallBack(0, list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 添加诊断
     * @param context
     * @param serviceId 服务订单id
     * @param chatId 聊天记录id
     * @param familyMemberId 家庭成员id
     */
    public static void addDianosis(Context context, int serviceId, int chatId, int familyMemberId, final Listener<Integer,String> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/addDiagnosis.action"));
        final HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("serviceId", serviceId);
        entity.put("chatId", chatId);
        entity.put("familyMemberId", familyMemberId);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }

                    // The error code is not checked. The callback always gets 1 plus the server's
                    // jht_error_msg, so the caller must judge the outcome from the message. If
                    // json is null the get throws, and the catch skips the callback.
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 发送信息
     * @param context
     * @param replyContent 内容，type=3 时以 "#" 分隔：内容#参数
     * @param serviceId 服务订单
     * @param types （1文本2图片），3为跳转方式
     * @param callBack
     */

    public static void sendMsg(Context context,  String replyContent, int serviceId, int types, final Listener<Integer,List<String>> callBack) {
        QLHttpUtil httpUtil = new HttpGet(context);
        httpUtil.setUrl(BaseData.getUrl("/familydt/add.action"));
        // LinkedHashMap keeps the parameters in insertion order: type, replyContent, serviceId,
        // then title and uri when added.
        final LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
        entity.put("type", types);
        // For type 3 only the part before the first "#" is sent, e.g. "线下预约邀请#42" sends "线下预约邀请".
        // Other types send the content unchanged, including null or empty.
        entity.put("replyContent", types==3 &&  replyContent != null && !"".equals(replyContent) ? replyContent.split("#")[0]: replyContent);
        entity.put("serviceId", serviceId);
        // The checks below split replyContent again without a null test, so a type 3 call needs
        // non-null content. They run on the caller's thread before any request, so an exception
        // here reaches the caller directly. A type 3 label matching neither string sends no title
        // or uri.
        if(types==3){
            if("医生邀请".equals(replyContent.split("#")[0])){
                entity.put("title", "填写健康档案");
                entity.put("uri", "ptaction://patient-case/invite-fill");
            }
            if("线下预约邀请".equals(replyContent.split("#")[0])){
                entity.put("title", "线下预约邀请");
                // The part after "#" becomes doctorId, so "线下预约邀请#42" gives a uri ending in
                // doctorId=42. Content with no "#" leaves no index 1 and throws.
                entity.put("uri", "ptaction://doctor-appointment/invite?doctorId="+replyContent.split("#")[1]);
            }
        }
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                try {
                    if(callBack == null || callBack.isCancel()){
                        return;
                    }
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        //返回数据失败
                        if(json==null){
                            callBack.onCallBack(-1, new ArrayList<String>());
                        }
                        else{
                            callBack.onCallBack(-1, new ArrayList<String>());
                        }
                        return;
                    }

                    List<String> list = new ArrayList<String>();
                    // On success each keywordList element is turned into a string with toString.
                    // The first argument is always 1 here, not the list size.
                    JSONArray array = QLJsonUtil.doJSONArray(json.get("keywordList"));
                    for (int i = 0; i < array.size(); i++) {
                        list.add(array.get(i).toString());
                    }
                    callBack.onCallBack(1, list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * POST发送图片家庭医生,type=2
     *
     *
     * @param imageviewUrl
     * @param callBack
     */
    public void sendPic(final Context context,
                        final String token, final String imageviewUrl,  final int serviceId,
                        final Listener<Integer, String> callBack) {
        String cachePath = "";
        // The source picture at imageviewUrl is scaled through QLImageUtil with 480 and 800 before
        // anything is written.
        Bitmap bitmap = QLImageUtil.scalePicture(imageviewUrl, 480, 800); // 缩放图片
        // The scaled copy is written only when external storage is mounted, into the app's
        // external cache directory. Its name is the current milliseconds plus "_chat.jpg", so
        // sends in different milliseconds get different files. Otherwise nothing is written and
        // cachePath keeps its initial value.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cache = context.getExternalCacheDir();
            if (!cache.exists()) {
                cache.mkdirs();
            }
            File f = new File(cache, System.currentTimeMillis() + "_chat.jpg");
            cachePath = f.getAbsolutePath();
            if (bitmap != null) {
                QLImageUtil.saveBitmap2file(bitmap, cachePath);
            }
        }
        // Created here on the calling thread, which must have a Looper. It maps the worker's
        // message codes to callback results: 273 gives (1, server message), 546 gives (-1, server
        // message, possibly null), and 819 gives (-1, fixed network error text).
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 273:
                        callBack.onCallBack(1, (String) msg.obj);
                        break;
                    case 546:
                        callBack.onCallBack(-1, (String) msg.obj);
                        break;
                    // 819 means a non-200 HTTP status or an upload that failed in the worker.
                    case 819:
                        callBack.onCallBack(-1, "网络连接错误");
                        break;
                }
            }
        };
        // The worker thread starts once handler is assigned, so its reply always finds it.
        SendRunable runable = new SendRunable( cachePath, token,  serviceId);
        new Thread(runable).start();

    }

    /**
     * An inner, non-static class, so run can reach the enclosing controller's handler. Each
     * instance carries one upload.
     */
    class SendRunable implements Runnable {
        /**
         * Fixed at "2", the picture value of sendMsg's types parameter.
         */
        private String type = "2";
        private String imageviewUrl;
        private String token;
        private int serviceId;

        public SendRunable(String imageviewUrl, String token, int serviceId ) {
            this.imageviewUrl = imageviewUrl;
            this.token = token;
            this.serviceId = serviceId;

        }

        @Override
        public void run() {

            // A new DefaultHttpClient is made for each upload. It posts to the same add.action
            // endpoint that sendMsg calls, with fixed headers.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(BaseData.getUrl("/familydt/add.action"));
            httpPost.setHeader("User-Agent", "SOHUWapRebot");
            httpPost.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
            httpPost.setHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7");
            httpPost.setHeader("Connection", "keep-alive");

            // The multipart form has four parts: token, type, the image file and serviceId.
            // serviceId is sent as decimal text, e.g. 57 becomes "57".
            MultipartEntity mutiEntity = new MultipartEntity();
            File file = new File(imageviewUrl);
            try {
                mutiEntity.addPart("token", new StringBody(token));
                mutiEntity.addPart("type", new StringBody(type));
                mutiEntity.addPart("imageFile", new FileBody(file));
                mutiEntity.addPart("serviceId", new StringBody(serviceId + ""));
                Log.v("hhhh", "mutiEntity" + mutiEntity);
                httpPost.setEntity(mutiEntity);
                // execute blocks this worker thread until the server answers, which is why the
                // upload runs off the caller's thread.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                Log.v("hhhh", "getStatusCode--" + httpResponse.getStatusLine().getStatusCode());

                // Only status 200 leads to JSON parsing. Any other status posts 819 with no
                // message.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Log.v("hhhh", "连接成功");
                    HttpEntity httpEntity = httpResponse.getEntity();
                    String content = EntityUtils.toString(httpEntity);

                    JSONObject json = QLJsonUtil.doJSONObject(content);
                    // A body that is not JSON gives no message and is reported as 546.
                    String message = json == null ? null : QLJsonUtil.doString(json.get("jht_error_msg"));
                    // Error code 0 posts 273 and anything else posts 546. Both carry jht_error_msg
                    // as msg.obj for the handler to pass on.
                    if (json == null || QLJsonUtil.doInt(json.get("jht_error_code")) != 0) {
                        Message msg = Message.obtain();
                        msg.what = 546;
                        msg.obj = message;
                        handler.sendMessage(msg);
                        return;
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 273;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 819;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Any exception, whether from building or executing the request or from reading
                // the reply, ends here and posts 819 after printing the trace.
                e.printStackTrace();
                handler.sendEmptyMessage(819);
            }

        }

    }

}
