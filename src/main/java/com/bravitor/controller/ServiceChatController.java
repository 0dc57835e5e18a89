/*
 * Wraps the chat service's HTTP endpoints: paged service lists, the appointment-open flag, chat
 * history, text messages and multipart image uploads. Each static method builds a parameter map,
 * starts a connection through HttpGet and parses the JSON reply in a QLHttpResult. A non-zero
 * jht_error_code or unparsable JSON is reported to the Listener with a code of -1. Image sending
 * is the only instance path: sendPic stores a Handler in the shared handler field before it starts
 * a SendRunable thread, and that thread posts numbered messages back through the field.
 */
package com.bravitor.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;
import com.bravitor.pojo.picChatItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.canson.QLConstant;
import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.canson.view.image.QLImageUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ServiceChatController {
	/**
	 * Written by sendPic and read by SendRunable on its worker thread, so it must be assigned
	 * before the thread starts; a second sendPic on the same instance replaces the handler that
	 * earlier uploads will post to.
	 */
	private Handler handler;

	/**
	 * 服务列表
	 */
	public static void getServiceChatList(Context ctx, int pageIndex,
			final Listener<Integer, List<Map<String, Object>>> callBack) {
		QLHttpUtil http = new HttpGet(ctx);
		http.setUrl(BaseData.getUrl("/serviceChat/serviceList.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// Page size is fixed at 10 rows, and pageIndex selects which page is requested.
		entity.put("rows", "10");
		entity.put("page", pageIndex);
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					// A cancelled or missing listener makes the reply be dropped without parsing.
					if (callBack != null && !callBack.isCancel()) {
						JSONObject jo = QLJsonUtil.doJSONObject(reply
								.getReplyMsgAsString());
						if (jo == null
								|| QLJsonUtil.doInt(jo.get("jht_error_code")) != 0) {
							callBack.onCallBack(-1, null);
							return;
						}
						List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
						JSONArray ja = QLJsonUtil.doJSONArray(jo.get("list"));
						// An empty list gives a call with count 0 and an empty list, which callers
						// can tell apart from the -1 failure code.
						for (int i = 0; i < ja.size(); i++) {
							JSONObject tempJo = (JSONObject) ja.get(i);
							Map<String, Object> data = new HashMap<String, Object>();
							// Ids are stored as ints via doInt, while the other fields, even
							// numeric-looking ones such as age, are kept as strings.
							data.put("serviceId",
									QLJsonUtil.doInt(tempJo.get("serviceId")));// 服务id
							
							data.put("serivcechatNoReader",
									QLJsonUtil.doString(tempJo
											.get("serivcechatNoReader")));
							data.put("portraitId",
									QLJsonUtil.doString(tempJo
											.get("portraitId")));
							
							data.put("name",
									QLJsonUtil.doString(tempJo.get("name")));
							
							data.put("physique",
									QLJsonUtil.doString(tempJo.get("physique")));
                           
							data.put("allergicHistory",
									QLJsonUtil.doString(tempJo
											.get("allergicHistory")));                      
							
							data.put("startTime",
									QLJsonUtil.doString(tempJo
											.get("startTime")));
							data.put("serviceState",
									QLJsonUtil.doString(tempJo
											.get("serviceState")));// 状态
							data.put("lastChat",
									QLJsonUtil.doString(tempJo.get("lastChat")));
							data.put("freeClinic",
									QLJsonUtil.doString(tempJo
											.get("freeClinic")));// 是否义诊
							data.put("sex",
									QLJsonUtil.doString(tempJo.get("sex")));// 性别
							data.put("age",
									QLJsonUtil.doString(tempJo.get("age")));//年龄
							data.put("userId",
									QLJsonUtil.doInt(tempJo.get("userId")));// 用户id
							
							dataList.add(data);
						}
						// The first argument is the number of rows on this page, for example 10 on
						// a full page, so a smaller count can signal the last page.
						callBack.onCallBack(ja.size(), dataList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取是否开放预约状态
	 */
	public static void getOrderSatus(Context ctx,
			final Listener<Integer, Integer> callBack) {
		QLHttpUtil http = new HttpGet(ctx);
		http.setUrl(BaseData.getUrl("/applyToClinic/getApplyToClinic.action"));
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject jo = QLJsonUtil.doJSONObject(reply
								.getReplyMsgAsString());
						if (jo == null
								|| QLJsonUtil.doInt(jo.get("jht_error_code")) != 0) {
							// The error path passes 0 as the value, so the flag reads as closed on
							// failure.
							callBack.onCallBack(-1, 0);
							return;
						}
						// The flag becomes 1 only when orderOpen is present, non-empty and not the
						// string "false"; for example "true" gives 1, while "false" or a missing
						// key gives 0.
						callBack.onCallBack(
								0,
								(jo.get("orderOpen") != null
										&& !"".equals(QLJsonUtil.doString(jo
												.get("orderOpen")))
										&& !"false".equals(QLJsonUtil
												.doString(jo.get("orderOpen")))) ? 1
										: 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取服务下的消息列表
	 */
	public static void getServiceChatContentList(Context ctx, int serviceId,
			final Listener<Integer, picChatItemInfo> callBack) {
		QLHttpUtil http = new HttpGet(ctx);
		http.setUrl(BaseData.getUrl("/serviceChat/chatList.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("serviceId", serviceId);
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject jo = QLJsonUtil.doJSONObject(reply
								.getReplyMsgAsString());
						// The reply is parsed once as a JSONObject only to check the error code;
						// the same text is then mapped as a whole onto picChatItemInfo by Gson.
						if (jo == null
								|| QLJsonUtil.doInt(jo.get("jht_error_code")) != 0) {
							callBack.onCallBack(-1, null);
							return;
						}
						picChatItemInfo list = BaseData.getGson().fromJson(
								reply.getReplyMsgAsString(),
								new TypeToken<picChatItemInfo>() {
								}.getType());
						callBack.onCallBack(0, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 滑动加载聊天记录
	 */
	public static void getServiceAddChatContentList(Context ctx, int serviceId, String maxId,
			final Listener<Integer, picChatItemInfo> callBack) {
		QLHttpUtil http = new HttpGet(ctx);
		http.setUrl(BaseData.getUrl("/serviceChat/refreshchatList.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("serviceId", serviceId);
		// maxId is sent as given, so callers supply the id the next batch of records is fetched
		// relative to.
		entity.put("maxId", maxId);
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject jo = QLJsonUtil.doJSONObject(reply
								.getReplyMsgAsString());
						if (jo == null
								|| QLJsonUtil.doInt(jo.get("jht_error_code")) != 0) {
							callBack.onCallBack(-1, null);
							return;
						}
						picChatItemInfo list = BaseData.getGson().fromJson(
								reply.getReplyMsgAsString(),
								new TypeToken<picChatItemInfo>() {
								}.getType());
						callBack.onCallBack(0, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * 服务列表头像路径生成
	 */
	public static String getPortraitUrl(int portraintId) {
		// The query key is spelled portraintId; with id 7 the result is the action URL followed by
		// "?portraintId=7".
		return BaseData.getUrl("/serviceChat/getPortrait.action")
				+ "?portraintId" + "=" + portraintId;
	}
	/**
	 * 聊天图片缩略图路径生成
	 */
	public static String getImageSmallUrl(int id) {
		// Thumbnail and original image URLs differ only in the action path and take the same id
		// parameter.
		return BaseData.getUrl("/serviceChat/getImageSmall.action")
				+ "?id" + "=" + id;
	}
	/**
	 * 聊天图片原图路径生成
	 */
	public static String getImageOriginal(int id) {
		return BaseData.getUrl("/serviceChat/getImageOriginal.action")
				+ "?id" + "=" + id;
	}

	/**
	 * 发送文字消息，types 为 3 时 replyContent 以 "#" 分隔邀请类型与参数
	 */
	public static void sendMsg(Context ctx, String replyContent, int serviceId,
			int types, final Listener<Integer, String> callBack) {
		QLHttpUtil http = new HttpGet(ctx);
		http.setUrl(BaseData.getUrl("/serviceChat/add.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("type", types);
		// For type 3 only the part before the first "#" is sent as the text; for example
		// "线下预约邀请#42" sends "线下预约邀请". Other types send replyContent unchanged.
		entity.put(
				"replyContent",
				types == 3 && replyContent != null && !("").equals(replyContent)
						? replyContent.split("#")[0]: replyContent);
		entity.put("serviceId", serviceId);
		
		// Each invitation label adds its own title and action URI; for the appointment invite the
		// second "#" segment becomes the doctorId, so "线下预约邀请#42" yields a URI ending in
		// doctorId=42.
		if (3 == types) {
			if ("医生邀请".equals(replyContent.split("#")[0])){
				entity.put("title", "填写健康档案");
				entity.put("uri", "ptaction://patient-case/invite-fill");
			}
			if ("线下预约邀请".equals(replyContent.split("#")[0])){
				entity.put("title", "线下预约邀请");
				entity.put("uri", "ptaction://doctor-appointment/invite?doctorId="+replyContent.split("#")[1]);
			}
		}
		
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if (callBack != null && !callBack.isCancel()) {
						JSONObject jo = QLJsonUtil.doJSONObject(reply
								.getReplyMsgAsString());
						if (jo != null
								&& QLJsonUtil.doInt(jo.get("jht_error_code")) == 0) {
							// Success passes 1 with the server's jht_error_msg, and failure passes
							// -1 with that message, or null when the reply was not JSON.
							callBack.onCallBack(1,
									QLJsonUtil.doString(jo.get("jht_error_msg")));
						} else {
							callBack.onCallBack(-1, jo == null ? null
									: QLJsonUtil.doString(jo.get("jht_error_msg")));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送图片消息
	 */
	public void sendPic(final Context ctx, String imageviewUrl, int serviceId,
			final Listener<Integer, String> callBack) {
		String imgPath = "";
		// The image is decoded from the given path and copied into a new file, and that copy is
		// the one the upload sends.
		Bitmap pic = QLImageUtil.createImage(imageviewUrl);
		// 生成临时文件,将图片保存在缓存目录下
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = ctx.getCacheDir();
			if (!f.exists()) {
				f.mkdirs();
			}
			// The name is the current time in milliseconds followed by "_chat.jpg", for example
			// "<millis>_chat.jpg", so each send gets a separate file in the cache directory.
			String s = System.currentTimeMillis() + "_chat.jpg";
			f = new File(f, s);
			imgPath = f.getAbsolutePath();
			if (pic != null) {
				QLImageUtil.saveBitmap2file(pic, imgPath);
			}
		}
		// The what values here must match the ones SendRunable sends: 273 is success, 546 is a
		// server-side failure and 819 is a non-200 HTTP status or a failed upload.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 273: // 发送成功
					callBack.onCallBack(1, (String) msg.obj);
					break;
				case 546: // 服务端返回失败
					callBack.onCallBack(-1, (String) msg.obj);
					break;
				case 819: // 网络连接失败
					callBack.onCallBack(-1, "网络连接错误");
					break;
				}
			}
		};
		// The upload runs on a new thread because it uses a blocking HttpClient call.
		SendRunable runable = new SendRunable(imgPath, serviceId);
		new Thread(runable).start();
	}

	/**
	 * 
	 * 发送图片消息的内部类
	 */
	class SendRunable implements Runnable {
		private String imageviewUrl;

		private int serviceId;

		/**
		 * Type "2" marks the message as an image, while sendMsg sends its type as an int.
		 */
		private String type = "2";

		public SendRunable(String imageviewUrl, int serviceId) {
			this.imageviewUrl = imageviewUrl;
			this.serviceId = serviceId;
		}

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					BaseData.getUrl("/serviceChat/add.action"));
			// The device id and token headers are read from QLConstant when run() starts, so they
			// must be set before an upload is started.
			httpPost.addHeader("imei", QLConstant.imsi);
			httpPost.addHeader("token", QLConstant.token);
			// headers
			httpPost.setHeader("User-Agent", "SOHUWapRebot");
			httpPost.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			httpPost.setHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7");
			httpPost.setHeader("Connection", "keep-alive");

			MultipartEntity mutiEntity = new MultipartEntity();
			// 图片
			File file = new File(imageviewUrl);
			try {
				// 类型2
				mutiEntity.addPart("type", new StringBody(type));
				// 文件
				mutiEntity.addPart("imageFile", new FileBody(file));
				// 服务ID
				String serviceId_str = String.valueOf(serviceId);
				mutiEntity.addPart("serviceId",
						new StringBody(serviceId_str));
				// 向URL请求对象中设置entity，entity中包括一些文本参数和文件参数
				httpPost.setEntity(mutiEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int serverResponseCode = httpResponse.getStatusLine()
						.getStatusCode();
				if (serverResponseCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity);
					JSONObject json = QLJsonUtil
							.doJSONObject(response);
					// The message is read before the code is checked, so both the success and the
					// server-failure messages carry jht_error_msg to the listener.
					String content = json == null ? null : QLJsonUtil.doString(json
							.get("jht_error_msg"));
					if (json != null
							&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						Message msg = Message.obtain();
						msg.what = 273;
						msg.obj = content;
						handler.sendMessage(msg);						
					} else {
						Message msg = Message.obtain();
						msg.what = 546;
						msg.obj = content;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 819;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a missing or unreadable image file, is reported as 819,
				// so the listener sees the fixed network-error text.
				handler.sendEmptyMessage(819);
			}
		}
	}

}
