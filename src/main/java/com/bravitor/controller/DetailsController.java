/*
 * Sends a configurable POST and reports the reply through a SendListener. The caller sets the
 * listener and the entity first, then calls Send with the URL. A reply whose jht_error_code is 0
 * goes to success, and any other code goes to failure. A reply that is not JSON also goes to
 * failure, with null.
 */
package com.bravitor.controller;

import android.content.Context;

import java.util.LinkedHashMap;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpPost;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONObject;

public class DetailsController {
	
	boolean bool=false;
	QLHttpUtil httpUtil;
	LinkedHashMap<String, Object> entity;
	Context context;
	SendListener sendListener;

	public DetailsController(Context context) {
		this.context=context;
	}
	
	public void SetSendListener(SendListener sendListener) {
		this.sendListener=sendListener;
	}
	
	public void setEntity(LinkedHashMap<String, Object> entity) {
		this.entity=entity;
	}
	
	/**
	 * Each call creates a new QLHttpPost and replaces httpUtil. It posts whatever entity was set
	 * last, with the cache off.
	 */
	public void Send(String url){
		httpUtil = new QLHttpPost(context,url);
		httpUtil.setEntity(entity);	
		httpUtil.setUseCache(false);
		
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
			
				
				
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				 if (json != null ) {
					if( QLJsonUtil.doInt(json.get("jht_error_code")) == 0){
					
						sendListener.success(json);
					}else{
						sendListener.failure(json);
					}
				} else {
					// Reached when the reply text does not parse as JSON, so failure receives null
					// here.
					sendListener.failure(json);
				}
			}
		});
	}
	
	/**
	 * Receives the parsed reply: success on code 0, failure otherwise or with null when nothing
	 * parsed.
	 */
	public interface SendListener {
	
		void success(JSONObject json);
		
		void failure(JSONObject json);
        
        	
	}
}
