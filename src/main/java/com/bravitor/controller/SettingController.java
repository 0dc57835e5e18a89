/*
 * Sends profile and service-price settings to the server and reports each outcome to a Listener as
 * a status code plus the server's jht_error_msg text. The portrait upload copies the image into
 * the cache directory and posts it as a multipart request on a new thread. It passes the result
 * back through a Handler kept in an instance field, so the callback runs on the thread that
 * created that Handler. Every other setter is static: it builds a small parameter map for HttpGet,
 * turns caching off, and in the reply treats jht_error_code 0 as success (1) and anything else as
 * failure (-1). The three service-price setters also report -2 when the reply does not parse as
 * JSON.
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

import java.io.File;
import java.util.LinkedHashMap;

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
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.canson.view.image.QLImageUtil;
import org.json.simple.JSONObject;

public class SettingController {
	
	/**
	 * Shared by setPersonPortrait and SendRunable: assigned before the worker thread starts and
	 * read by run() only when a result is posted. A second portrait call on the same instance
	 * replaces it, and run() reads the field at send time.
	 */
	private Handler handler;
	
	/**
	 * Decodes the image at imageviewUrl with QLImageUtil, writes it to a new file in the cache
	 * directory, then starts SendRunable with that file's path. For example, a clock value of
	 * 12345 gives the file name "12345_tx.jpg" inside getCacheDir().
	 */
	public void setPersonPortrait(Context context,String imageviewUrl,final Listener<Integer,String> callBack) {
		
		// Stays empty when the storage check below fails; no file is written in that case, and the
		// empty path is still handed to SendRunable.
		String cachePath="";
		Bitmap bitmap= QLImageUtil.createImage(imageviewUrl);
		// The copy is written only when external storage reports MEDIA_MOUNTED, although the
		// target directory comes from getCacheDir().
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File cache = context.getCacheDir();
			if(!cache.exists()){
				cache.mkdirs();
			}
			File f=new File(cache,System.currentTimeMillis()+"_tx.jpg");
			cachePath=f.getAbsolutePath();
			// A null bitmap skips the write, but cachePath is already set and is still passed to
			// the upload.
			if(bitmap!=null){
				QLImageUtil.saveBitmap2file(bitmap,cachePath);
			}
		}
		// Must be assigned before the thread is started below, because run() posts every outcome
		// through this field. The no-argument Handler binds to the calling thread's Looper, so
		// handleMessage runs on that thread.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// 0x0111 maps to 1 and 0x0222 to -1, each carrying the server message, which is
				// null when the body was not JSON. Unlike the static setters, this path does not
				// check callBack for null or isCancel() before calling it.
				switch(msg.what){
				case 0x0111:
					callBack.onCallBack(1, (String)msg.obj);
					break;
				case 0x0222:
					callBack.onCallBack(-1, (String)msg.obj);
					break;
				// A non-200 HTTP status or a failed upload. No body is read, so a fixed message is
				// reported.
				case 0x0333:
					callBack.onCallBack(-1, "网络连接错误");
					break;
				}
			}
			
		};
		// Uploads the cached copy's path, not the original imageviewUrl, even though SendRunable's
		// parameter has that name.
		SendRunable runable=new SendRunable(cachePath);
		new Thread(runable).start();
	}
	
	// Uploads the cached portrait file and posts the outcome to the handler
	class SendRunable implements Runnable{
		/**
		 * Local file path of the image to send. It becomes the single "portrait" part of the
		 * multipart body.
		 */
		private String imageviewUrl;
		
		public SendRunable(String imageviewUrl){
			this.imageviewUrl=imageviewUrl;
		}
		
		/**
		 * Builds a new DefaultHttpClient for each upload, adds the imei and token headers from
		 * QLConstant (the imei header carries QLConstant.imsi), sends one multipart POST, and
		 * turns the result into exactly one handler message.
		 */
		public void run(){
			HttpClient httpClient=new DefaultHttpClient();
			HttpPost httpPost=new HttpPost(BaseData.getUrl("/setting/personPortrait.action"));
			
			httpPost.addHeader("imei",QLConstant.imsi);
			httpPost.addHeader("token",QLConstant.token);
			
			// setHeader replaces any header already stored under the same name, while the
			// addHeader calls above append.
			httpPost.setHeader("User-Agent", "SOHUWapRebot");
			httpPost.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			httpPost.setHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7");
			httpPost.setHeader("Connection", "keep-alive");
			
			MultipartEntity mutiEntity=new MultipartEntity();
			
			File file=new File(imageviewUrl);
			try {
				FileBody file1=new FileBody(file);
				
				mutiEntity.addPart("portrait", file1);
				
				httpPost.setEntity(mutiEntity);
				
				// This blocks the worker thread. Any exception here or in parsing is reported as
				// 0x0333.
				HttpResponse httpResponse=httpClient.execute(httpPost);
				// Only status 200 reads the body. Any other status skips parsing and posts 0x0333
				// with no message object.
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					Log.v("hhhh", "连接成功");
					HttpEntity httpEntity =httpResponse.getEntity();
					String result=EntityUtils.toString(httpEntity);
					Log.v("hhhh", result);
					
					JSONObject json=QLJsonUtil.doJSONObject(result);
					// The message is read before the code is checked, so the success and failure
					// messages both carry the server's text. If doJSONObject returns null, msg is
					// null and the else branch posts 0x0222.
					String msg=json!=null?QLJsonUtil.doString(json.get("jht_error_msg")):null;
					
					if(json!=null&&QLJsonUtil.doInt(json.get("jht_error_code"))==0){
						Message message=Message.obtain();
						message.what=0x0111;
						message.obj=msg;
						handler.sendMessage(message);
					}else{
						Message message=Message.obtain();
						message.what=0x0222;
						message.obj=msg;
						handler.sendMessage(message);
					}
				}else{
					Message message=Message.obtain();
					message.what=0x0333;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x0333);
			}
		}
	}
	
	/**
	 * Sends the display name to personName.action. The reply handling is the model for every
	 * static setter down to setPersonIntroduction. For example,
	 * {"jht_error_code":0,"jht_error_msg":"ok"} gives onCallBack(1,"ok"), code 3 gives (-1,
	 * message), and a reply that does not parse gives (-1, null). An exception while handling the
	 * reply is printed and the callback is not called.
	 */
	public static void setPersonName(Context context,String name,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/personName.action"));
		// Each map key becomes a request parameter name, and LinkedHashMap keeps keys in insertion
		// order.
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("name", name);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					// A null or cancelled listener means the reply is dropped without being read
					// or parsed.
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						// A null JSON object and a nonzero code both fall into the -1 branch, so
						// callers of these setters cannot tell them apart except by the null
						// message.
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Sends the job level to setJob.action under the key "jobLeve" exactly as spelled, with the
	 * same 1 / -1 reply mapping as setPersonName.
	 */
	public static void setPersonJobName(Context context,String jobLeve,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/setJob.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("jobLeve", jobLeve);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Sends the department string to personDepartment.action under the key "department"; the reply
	 * handling matches setPersonName.
	 */
	public static void setPersonDepartment(Context context,String department,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/personDepartment.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("department", department);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Sends the hospital string to personHospital.action under the key "hospital"; the reply
	 * handling matches setPersonName.
	 */
	public static void setPersonHospital(Context context,String hospital,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/personHospital.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("hospital", hospital);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Sends seniority as a string to personSeniority.action. No parsing or range check happens
	 * here, so the server decides what is valid.
	 */
	public static void setPersonSeniority(Context context,String seniority,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/personSeniority.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("seniority", seniority);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Sends age as a string to setAge.action. The value is not validated on this side, so a
	 * non-numeric or negative age is left to the server, which answers through jht_error_code.
	 */
	public static void setPersonAge(Context context,String age,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/setAge.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("age", age);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Sends sex as a string to setSex.action under the key "sex"; the accepted values are decided
	 * by the server, and any error comes back as -1 with its message.
	 */
	public static void setPersonSex(Context context,String sex,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/setSex.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("sex", sex);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Sends education as a string to setEducation.action under the key "education", using the same
	 * 1 / -1 mapping as the other profile setters.
	 */
	public static void setPersonEducation(Context context,String education,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/setEducation.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("education", education);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * The parameter key is "Schools" with a capital S, matching the argument name, and is sent
	 * exactly so to setSchools.action.
	 */
	public static void setPersonSchools(Context context,String Schools,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/setSchools.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("Schools", Schools);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Sends the free-text introduction to setIntroduction.action. Length and content are not
	 * checked before sending.
	 */
	public static void setPersonIntroduction(Context context,String introduction,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/setIntroduction.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("introduction", introduction);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null&&QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
							callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
						}else{
							callBack.onCallBack(-1, obj!=null?QLJsonUtil.doString(obj.get("jht_error_msg")):null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Sets the chat service price. Unlike the profile setters, it splits the outcome three ways: 1
	 * for code 0, -1 for any other code with the server message, and -2 with a null message when
	 * doJSONObject yields null. This lets callers tell an unreadable reply from an error the
	 * server reported.
	 */
	public static void setServiceChat(Context context,String priceServiceChat,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/serviceChat.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("priceServiceChat",priceServiceChat);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						// The null check comes before the code is read, so the -1 branch always
						// has a parsed object and its message comes from the server.
						if(obj!=null){
							if(QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
								callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
							}else{
								callBack.onCallBack(-1, QLJsonUtil.doString(obj.get("jht_error_msg")));
							}
						}else{
							// -2 is reached only here, when the reply text could not be turned
							// into a JSON object.
							callBack.onCallBack(-2, null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Sets the phone service price under the key "priceServicePhone", with the same 1 / -1 / -2
	 * mapping as setServiceChat.
	 */
	public static void setServicePhone(Context context,String priceServicePhone,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/servicePhone.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("priceServicePhone", priceServicePhone);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						if(obj!=null){
							if(QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
								callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
							}else{
								callBack.onCallBack(-1, QLJsonUtil.doString(obj.get("jht_error_msg")));
							}
						}else{
							callBack.onCallBack(-2, null);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Sends two prices in one request, priceServiceFamilyW first and then priceServiceFamilyM, in
	 * that insertion order. A single reply covers both, so one callback reports success or failure
	 * for the pair.
	 */
	public static void setServiceFamily(Context context,String priceServiceFamilyW,String priceServiceFamilyM,final Listener<Integer,String> callBack){
		QLHttpUtil httpUtil = new HttpGet(context);
		httpUtil.setUrl(BaseData.getUrl("/setting/serviceFamily.action"));
		LinkedHashMap map=new LinkedHashMap<String,Object>();
		map.put("priceServiceFamilyW", priceServiceFamilyW);
		map.put("priceServiceFamilyM", priceServiceFamilyM);
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult(){

			@Override
			public void reply(QLHttpReply reply) {
				try{
					if(callBack!=null&&!callBack.isCancel()){
						String result = reply.getReplyMsgAsString();
						JSONObject obj = QLJsonUtil.doJSONObject(result);
						// As in setServiceChat, a parsed object gives 1 or -1 from jht_error_code,
						// and a null object gives -2 with no message.
						if(obj!=null){
							if(QLJsonUtil.doInt(obj.get("jht_error_code"))==0){
								callBack.onCallBack(1, QLJsonUtil.doString(obj.get("jht_error_msg")));
							}else{
								callBack.onCallBack(-1, QLJsonUtil.doString(obj.get("jht_error_msg")));
							}
						}else{
							callBack.onCallBack(-2, null);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
}
