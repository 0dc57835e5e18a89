/*
 * Wraps the server calls behind a doctor's personal-centre screens: service tags, profile,
 * do-not-disturb times, sign and peace status, password and phone changes, feedback, version
 * check, withdrawal, invitations and a qualification-image upload. Each static method fills a
 * parameter map, points an HttpGet at a BaseData.getUrl path with caching off, and starts the
 * request. When the reply arrives it parses the JSON and calls the Listener with 1 plus a payload
 * when jht_error_code reads 0, and with -1 otherwise. The upload takes a separate path:
 * setApprovePortrait caches the image, stores a Handler in the instance field, and starts a thread
 * running SendRunable. That thread posts a multipart request and reports back through Handler
 * message codes.
 */
package com.bravitor.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravitor.data.BaseData;
import com.bravitor.http.HttpGet;
import com.bravitor.http.Listener;
import com.bravitor.main.utils.StringTools;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.canson.QLConstant;
import org.canson.utils.QLJsonUtil;
import org.canson.utils.QLStringUtils;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.canson.view.image.QLImageUtil;
import org.json.simple.JSONObject;

/**
 * The only instance state is the upload handler. Every other entry point is static and needs no
 * object.
 */
public class PersonalCenterController {
	/**
	 * setApprovePortrait sets this before its worker thread starts, and SendRunable reads it on
	 * that thread when it posts a result. A later call on the same instance replaces it, so an
	 * earlier upload still running would report to the newer handler.
	 */
	private Handler handler;

	/**
	 * An instance is needed only for setApprovePortrait, because SendRunable is an inner class
	 * that reads this object's handler.
	 */
	public PersonalCenterController() {
	}
	/**
	 * 传入级别，查询这个级别下所有的服务类别
	 */
	public static void getServiceCtoryList(Context context,int level,int categoryId,final Listener<Integer, Map<String, Object>> callBack){
		// The level and categoryId reach the request only through the entity map handed to the
		// util below.
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/tags/serviceList.action"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("level",level);
		entity.put("categoryId",categoryId);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// Unlike the methods from getPersonCenter on, this reply never checks callBack for
				// null or isCancel, so a cancelled listener is still called.
				try {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					// Success needs a non-null parse result whose jht_error_code reads as 0. A
					// null result or any other code goes to the -1 branch with a null map.
					if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						// The list is stored as the raw JSON value from the reply, not converted
						// or copied into Java lists.
						map.put("list", json.get("list"));
						callBack.onCallBack(1, map);
					}else{
						callBack.onCallBack(-1, null);
					}
				}catch (Exception e) {
					// An exception thrown while parsing or inside the listener is only printed, so
					// in that case the listener may get no call at all.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 查询某个服务类别
	 */
	public static void getServiceCtoryInfo(Context context,String token,int categoryId,final Listener<Integer, Map<String, Object>> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/tags/loadCategoryInfo.action"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("token",token);
		entity.put("categoryId",categoryId);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				try {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Only these two fields are taken from the reply; anything else the server
						// sends is dropped.
						map.put("categoryName", json.get("categoryName"));
						map.put("defaultDescription", json.get("defaultDescription"));
						callBack.onCallBack(1, map);
					}else{
						callBack.onCallBack(-1, null);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	/**
	 * 查询某个个人服务详情
	 */
	public static void getServiceInfo(Context context,String token,int doctorServiceId,final Listener<Integer, Map<String, Object>> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/tags/loadServiceTagsInfo.action"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("token",token);
		entity.put("doctorServiceId",doctorServiceId);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				try {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("priceServiceChat", json.get("priceServiceChat"));
						// 服务端以小时为单位，界面以天显示
						map.put("durationServiceChat", StringTools.strToInt(json.get("durationServiceChat")==null?"0":json.get("durationServiceChat").toString())/24);
						map.put("priceServicePhone", json.get("priceServicePhone"));
						// The phone duration passes through unconverted, unlike the chat duration
						// above, so the two durations in this map use different units.
						map.put("durationServicePhone", json.get("durationServicePhone"));
						map.put("serviceName", json.get("serviceName"));
						map.put("serviceDescription", json.get("serviceDescription"));
						map.put("tags", json.get("tags"));
						callBack.onCallBack(1, map);
					}else{
						callBack.onCallBack(-1, null);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * 传入token，查询个人服务列表
	 */
	public static void getTagList(Context context,String token,final Listener<Integer, Map<String, Object>> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/tags/personTagsList.action"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("token",token);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				try {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					// Same success test and payload shape as getServiceCtoryList; the tag list is
					// passed through raw under the key list.
					if (json != null && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("list", json.get("list"));
						callBack.onCallBack(1, map);
					}else{
						callBack.onCallBack(-1, null);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 医生个人中心信息
	 * 
	 * @param callBack
	 *            返回个人信息
	 */
	public static void getPersonCenter(Context context,final Listener<Integer, Map<String, Object>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/doctorInfo.action"));
		// The entity is empty, so this request carries no parameters of its own.
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					// A null or cancelled listener makes the reply be dropped silently, with no
					// call for either success or failure.
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply
								.getReplyMsgAsString());
						if (json != null
								&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
	
							Map<String, Object> map = new HashMap<String, Object>();
							// Every field goes through QLJsonUtil.doString before entering the
							// map, unlike the earlier methods that store raw JSON values.
							map.put("portraitId",
									QLJsonUtil.doString(json.get("portraitId")));
							map.put("phone",
									QLJsonUtil.doString(json.get("phone")));
							map.put("name", QLJsonUtil.doString(json.get("name")));
							map.put("hospital",
									QLJsonUtil.doString(json.get("hospital")));
							map.put("introduction",
									QLJsonUtil.doString(json.get("introduction")));
							map.put("signStatus",
									QLJsonUtil.doString(json.get("signStatus")));
							map.put("balance",
									QLJsonUtil.doString(json.get("balance")));
							map.put("score", QLJsonUtil.doString(json.get("score")));
							map.put("seniorityStatus",
									QLJsonUtil.doString(json.get("seniorityStatus")));
							map.put("imageTextChat",
									QLJsonUtil.doString(json.get("imageTextChat")));
							map.put("inServicePhone",
									QLJsonUtil.doString(json.get("inServicePhone")));
							map.put("familyDoctorWeek", QLJsonUtil.doString(json
									.get("familyDoctorWeek")));
							map.put("familyDoctorMonth", QLJsonUtil.doString(json
									.get("familyDoctorMonth")));
							map.put("appointmentSpecial", QLJsonUtil.doString(json
									.get("appointmentSpecial")));
							map.put("enablePeace",QLJsonUtil.doString(json
									.get("enablePeace")));
							callBack.onCallBack(1, map);
						} else {
							callBack.onCallBack(-1, null);
						}
	
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取勿扰时间
	 */
	public static void getPersonDistrubInfo(Context context,final Listener<Integer, Map<String, Object>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/personSetDistrubInfo.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null
								&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							Map<String, Object> map = new HashMap<String, Object>();
	
							// An absent key is mapped to an empty string by this explicit null
							// test rather than by whatever doString returns for null.
							map.put("startTime", json.get("startTime")==null?"":QLJsonUtil.doString(json.get("startTime")));
							map.put("stopTime", json.get("stopTime")==null?"":QLJsonUtil.doString(json.get("stopTime")));
	
							callBack.onCallBack(1, map);
						} else {
							callBack.onCallBack(-1, null);
						}
	
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 保存勿扰时间
	 */
	public static void saveDistrub(Context context,String startTime,String stopTime,
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/saveOrUpDistrubInfo.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// Both times are sent exactly as the caller gives them; no format or ordering check
		// happens here.
		entity.put("startTime", startTime);
		entity.put("stopTime", stopTime);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  // Even on success the string payload is the server's jht_error_msg
						  // field, read the same way as on failure.
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							// When the body does not parse, the failure call carries null here,
							// whereas saveSerivce and several others pass a fixed error text.
							callBack.onCallBack(-1, json!=null?QLJsonUtil.doString(json.get("jht_error_msg")):null);
						}
					}	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 保存服务设置
	 */
	public static void saveSerivce(Context context,int doctorServiceId,int categoryId,String serviceName,String serviceDescription,
			String priceServiceChat,String durationServiceChat,String priceServicePhone,String durationServicePhone,String tags,
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/tags/saveOrUpdate.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// An id of 0 means no existing service. The key is still put, but with a null value
		// instead of 0.
		if(doctorServiceId!=0){
			entity.put("doctorServiceId", doctorServiceId);
		}else {
			entity.put("doctorServiceId", null);
		}
		entity.put("categoryId", categoryId);
		entity.put("serviceName", serviceName);
		entity.put("serviceDescription", serviceDescription);
		entity.put("priceServiceChat", priceServiceChat);
		// 界面以天输入，服务端以小时保存
		entity.put("durationServiceChat", Integer.parseInt(durationServiceChat)*24);
		entity.put("priceServicePhone", priceServicePhone);
		entity.put("durationServicePhone", durationServicePhone);
		entity.put("tags", tags);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						// Logs the raw error code at verbose level before the branch, printing
						// null when the body did not parse.
						Log.v("dddd", String.valueOf(json == null ? null : json.get("jht_error_code")));
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							// A null parse result gets a fixed error text instead of null, so the
							// failure call always carries a message.
							callBack.onCallBack(-1, json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 删除某个个人服务
	 */
	public static void delSerivce(Context context,int doctorServiceId,
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/tags/deleteServiceTags.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// Only the id is sent. Reply handling matches saveSerivce, including the fixed text for an
		// unparseable body.
		entity.put("doctorServiceId", doctorServiceId);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
							
				@Override
				public void reply(QLHttpReply reply) {
					try {
						if(callBack!=null&&!callBack.isCancel()){
							JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
							if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
							}else{
								callBack.onCallBack(-1, json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
							}
						}	
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
		});
	}
	
	/**
	 * 设置签约状态
	 */
	public static void setSign(Context context,
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/setSign.action"));
		// No parameters are sent, so this call does not pick which sign status results; the reply
		// only reports the outcome.
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, json == null ? null : QLJsonUtil.doString(json.get("jht_error_msg")));
						}
					}	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 医生资料
	 * 
	 * @param callBack
	 *            返回个人信息
	 */
	public static void getPersonInfo(Context context,final Listener<Integer, Map<String, Object>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		
		httpUtil.setUrl(BaseData.getUrl("/personCenter/personInfo.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
                        JSONObject json = QLJsonUtil.doJSONObject(reply
									.getReplyMsgAsString());
                        if (json != null
									&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
	
		                   Map<String, Object> map = new HashMap<String, Object>();
						   // Keys keep the server's spelling and case, such as deparment and
						   // Hospital, so readers of this map must use exactly these keys.
						   map.put("picId", QLJsonUtil.doString(json.get("picId")));
						   map.put("doctorId", QLJsonUtil.doString(json.get("doctorId")));
						   map.put("name", QLJsonUtil.doString(json.get("name")));
						   map.put("age", QLJsonUtil.doString(json.get("age")));
						   map.put("sex", QLJsonUtil.doString(json.get("sex")));
						   map.put("deparment",QLJsonUtil.doString(json.get("deparment")));
						   map.put("jobLevel",QLJsonUtil.doString(json.get("jobLevel")));
						   map.put("Hospital", QLJsonUtil.doString(json.get("Hospital")));
						   map.put("seniority", QLJsonUtil.doString(json.get("seniority")));
						   map.put("education",QLJsonUtil.doString(json.get("education")));
						   map.put("schools",QLJsonUtil.doString(json.get("schools")));
				           map.put("introduction",QLJsonUtil.doString(json.get("introduction")));
						   callBack.onCallBack(1, map);
						}else {
							callBack.onCallBack(-1, null);
						}
	
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 上传医生资质
	 */
	public void setApprovePortrait(Context context,String imageviewUrl,final Listener<Integer, String> callBack) {
		// If external storage is not mounted, no file is written and cachePath stays empty, yet
		// the upload thread below still starts with that empty path.
		String cachePath = "";
		Bitmap bitmap = QLImageUtil.createImage(imageviewUrl);// 根据Path读取资源图片
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The mounted check only gates writing: the file itself goes into the app cache
			// directory from getCacheDir, not onto external storage.
			File cache = context.getCacheDir();
			if (!cache.exists()) {
				cache.mkdirs();
			}
			// Prefixing the current time in milliseconds gives each call its own file name, so
			// repeated uploads do not overwrite one another's file.
			File f = new File(cache, System.currentTimeMillis() + "_approve.jpg");
			cachePath = f.getAbsolutePath();
			// A null bitmap from createImage skips saving, leaving a path that names no file.
			if (bitmap != null) {
				QLImageUtil.saveBitmap2file(bitmap, cachePath);
			}
		}
		// A Handler built with no Looper argument binds to the calling thread's Looper. This
		// method must therefore run on a thread that has one, such as the main thread, and the
		// listener is then called there, not on the upload thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// 273: 上传成功, 546: 服务端返回失败, 819: 网络错误
				switch (msg.what) {
				case 273:
					callBack.onCallBack(1, (String) msg.obj);
					break;

				case 546:
					callBack.onCallBack(-1, (String) msg.obj);
					break;
				case 819:
					callBack.onCallBack(-1, "网络连接错误");
					break;
				}
			}
			
		};
		// The handler is assigned before the thread starts, so the worker always finds it set when
		// it posts.
		SendRunable runable = new SendRunable(cachePath);
		new Thread(runable).start();
	}

	/**
	 * 上传医生资质解决方案
	 */
	class SendRunable implements Runnable {

		/**
		 * Despite its name, this holds the local path of the cached JPEG written by
		 * setApprovePortrait, not a URL.
		 */
		private String imageviewUrl;

		public SendRunable(String imageviewUrl) {
			this.imageviewUrl = imageviewUrl;
		}

		@Override
		public void run() {
			// This runs on the worker thread outside QLHttpUtil, so the identity headers below are
			// added by hand from QLConstant.
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(
					(BaseData.getUrl("/personCenter/uploadSeniority.action")));
			// The header named imei carries QLConstant.imsi, and token carries QLConstant.token.
			httpPost.addHeader("imei", QLConstant.imsi);
			httpPost.addHeader("token",QLConstant.token);
			httpPost.setHeader("User-Agent", "SOHUWapRebot");
			httpPost.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			httpPost.setHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7");
			httpPost.setHeader("Connection", "keep-alive");
			MultipartEntity mutiEntity = new MultipartEntity();
			File file = new File(imageviewUrl);

			try {
				// The image goes in one multipart part named portrait. A missing or empty-path
				// file fails when execute writes the body, and the catch then reports 819.
				mutiEntity.addPart("portrait", new FileBody(file));
				httpPost.setEntity(mutiEntity);
				HttpResponse httpResponse = httpClient
						.execute(httpPost);
				// Only HTTP 200 leads to reading the body. Any other status goes straight to 819
				// with no text, so the listener shows the fixed connection message.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Log.v("hhhh", "连接成功");
					HttpEntity httpEntity = httpResponse.getEntity();
					String content = EntityUtils.toString(httpEntity);
					Log.v("hhhh", content);
					JSONObject json = QLJsonUtil.doJSONObject(content);
					
					// The message is read before the success test, so both branches can forward
					// the server's text as msg.obj.
					String message = json == null ? null : QLJsonUtil.doString(json.get("jht_error_msg"));
					if (json != null
							&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						Message msg = Message.obtain();
						msg.what = 273;
						msg.obj = message;
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain();
						msg.what = 546;
						msg.obj = message;
						handler.sendMessage(msg);
					}

				} else {
					Message msg = Message.obtain();
					msg.what = 819;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception thrown inside the try ends as 819, so the listener gets the fixed
				// connection-error text rather than the exception.
				handler.sendEmptyMessage(819);
			}

		}
	}
	
	
	/**
	 * 修改绑定的手机号
	 */
	public static void changePhone(Context context,String password,String phone,String mobileValidateCode, 
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/turnMobile.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// Only the MD5 string from QLStringUtils.getMD5Str goes into the entity; the plain
		// password is not sent.
		String passwordMd5 = QLStringUtils.getMD5Str(password);
		entity.put("passwordMd5", passwordMd5);
		entity.put("mobileNumber", phone);
		entity.put("mobileValidateCode", mobileValidateCode);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 修改手机号，第一步验证密码
	 */
	public static void turnPhoneCheckpw(Context context,String password, 
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		// The first step sends just the hashed password. changePhone later sends the same hash
		// again with the new number and code, so it does not rely on client state kept from this
		// call.
		httpUtil.setUrl(BaseData.getUrl("/personCenter/turnMobileComfired.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		String passwordMd5 = QLStringUtils.getMD5Str(password);
		entity.put("passwordMd5", passwordMd5);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
						}
				      }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 修改密码
	 */
	public static void changePw(Context context,String oldPassword,String password,
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/modifyPassword.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// Both the old and new passwords are hashed the same way before sending, so the server
		// compares hashes only.
		String oldPasswordMd5 = QLStringUtils.getMD5Str(oldPassword);
		String passwordMd5 = QLStringUtils.getMD5Str(password);
		Log.v("hhhh", "修改密码的---");
		entity.put("oldPasswordMd5", oldPasswordMd5);
		entity.put("passwordMd5", passwordMd5);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, json != null ? QLJsonUtil.doString(json.get("jht_error_msg")) : "网络连接失败或服务器异常");
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 意见反馈
	 */
	public static void saveIdea(Context context,String content, 
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/add.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// The feedback text goes under the key suggestion. An unparseable reply gives a failure
		// call with null text.
		entity.put("suggestion", content);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, json!=null?QLJsonUtil.doString(json.get("jht_error_msg")):null);
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 检查版本更新
	 */
	public static void checkVersion(Context context, 
			final Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/checkAppVersion.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// The platform flag is fixed to "1" and the current version comes from
		// QLConstant.client_version.
		entity.put("androidOrIos", "1");
		entity.put("version", QLConstant.client_version);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							// The payload is a two-item list read by position: index 0 is the
							// server's version and index 1 its url.
							List<String> list = new ArrayList<String>();
						    list.add(QLJsonUtil.doString(json.get("version")));
						    list.add(QLJsonUtil.doString(json.get("url")));
						    callBack.onCallBack(1, list);
	
						}else{
							callBack.onCallBack(-1, null);
						}
					}	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 提现
	 */
	public static void withdrawCash(Context context,String bankName, String acount, String name, 
			final Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/withdrawCash.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("bankName", bankName);
		// The key keeps the spelling acount as the server expects it, even though the parameter
		// name matches it.
		entity.put("acount", acount);
		entity.put("name", name);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							// The payload has a fixed order, read by position: bankCardno at 0,
							// money at 1, bankName at 2.
							List<String> list = new ArrayList<String>();
						    list.add(QLJsonUtil.doString(json.get("bankCardno")));
						    list.add(QLJsonUtil.doString(json.get("money")));
						    list.add(QLJsonUtil.doString(json.get("bankName")));
							callBack.onCallBack(1, list);
	
						}else{
							callBack.onCallBack(-1, null);
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 邀请好友加入
	 */
	public static void inviteDoctor(Context context, 
			final Listener<Integer, List<String>> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/shareDoctor.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
							// The share payload is four strings in fixed order: title, summary,
							// picurl, url.
							List<String> list = new ArrayList<String>();
						    list.add(QLJsonUtil.doString(json.get("title")));
						    list.add(QLJsonUtil.doString(json.get("summary")));
						    list.add(QLJsonUtil.doString(json.get("picurl")));
						    list.add(QLJsonUtil.doString(json.get("url")));
							callBack.onCallBack(1, list);
	
						}else{
							callBack.onCallBack(-1, null);
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 
     * 图片的URL
     */  
    public static String getPicUrl(String id) {  
        // imei and token are both the literal 1, and id is appended as given with no encoding. For
        // id 5 the tail reads ?type=.png&imei=1&token=1&categoryId=5.
        return BaseData.getUrl("/file/get-service-icon")+"?type="+".png"+"&imei="+1+"&token="+1+"&categoryId="+id;  
    }
    
    public static String getPicUrlNew(String id) {  
        // Builds the same address as getPicUrl, except imei and token are 0 instead of 1.
        return BaseData.getUrl("/file/get-service-icon")+"?type="+".png"+"&imei="+0+"&token="+0+"&categoryId="+id;  
    }
    
    /**
	 * 获取医生头像
	 * @param id 头像ID
	 */
	public static String getPortraitUrl(String id) {
		// id is concatenated as given, so a null id yields the text null in the query.
		return BaseData.getUrl("/index/getPortrait.action")+"?id="+id;
	}
	public static String getPersonalPortraitUrl(String portraitId){
		// Same pattern as getPortraitUrl but on the personCenter path and with the parameter named
		// portraitId.
		return BaseData.getUrl("/personCenter/getmyPortrait.action")+"?portraitId="+portraitId;
	}
	
	/**
	 * 修改peaceStatus状态
	 */
public static void changePeaceSatus(Context context,boolean goOff,
			final Listener<Integer, String> callBack) {
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/personCenter/changePeaceSatus.action"));
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		// The boolean is put into the entity as is; how it is written into the request depends on
		// QLHttpUtil.
		entity.put("peaceStatus", goOff);
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
						
			@Override
			public void reply(QLHttpReply reply) {
				try {
					if(callBack!=null&&!callBack.isCancel()){
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null&& QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
						  callBack.onCallBack(1, QLJsonUtil.doString(json.get("jht_error_msg")));
						}else{
							// As in setSign, an unparseable reply gives a failure call with null
							// text rather than a fixed message.
							callBack.onCallBack(-1, json == null ? null : QLJsonUtil.doString(json.get("jht_error_msg")));
						}
				    }	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
