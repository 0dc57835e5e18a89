/*
 * Prepares POST parameters in two forms from the inherited entity map. One is a query string,
 * built the same way as for GET requests, with null values dropped. The other is a form-encoded
 * HttpEntity for the request body.
 */
package com.bravitor.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.canson.utils.network.QLHttpPost;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;

public class HttpPost extends QLHttpPost {
    private final String tag = HttpPost.class.getSimpleName();

    public HttpPost(Context context) {
        super(context);
    }

    /**
     * Works the same as the GET version: non-null values are URL-encoded, pairs are joined with
     * "&", and the trailing "&" is removed.
     */
    @Override
    protected String resetEntity(Map<String, ? extends Object> entity) throws UnsupportedEncodingException {
        //格式: a=1&b=2
        String params = "";
        //遍历entity
        if (entity != null && !entity.isEmpty()) {
            for (String key:entity.keySet()){
                Object value = entity.get(key);
                if (value != null) {
                    //value要用URLEncoder.encode()
                    params += key + "=" + URLEncoder.encode(value.toString(), encoder) + "&";
                }
            }
            //去掉最后一个"&"号
        }
        if (!TextUtils.isEmpty(params) && params.substring(params.length() - 1, params.length()).equals("&")) {
            params = params.substring(0, params.length() - 1);
        }
        return params;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        // Values are stored raw, through toString(), because UrlEncodedFormEntity does the
        // encoding with the same encoder charset. Entries with null values are left out, so {a=1,
        // b=null} gives the body "a=1".
        List<NameValuePair> listEntity = new ArrayList<NameValuePair>();
        //遍历entity
        if (entity != null && !entity.isEmpty()) {
            for (String key:entity.keySet()){
                Object value = entity.get(key);
                if ("portalId".equals(key)){
                }
                if ("token".equals(key)){
                }

                if (value != null) {
                    listEntity.add(new BasicNameValuePair(key, value.toString()));
                }
            }
        }
        // From here on, the local name entity shadows the inherited entity field.
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(listEntity, encoder);

        } catch (UnsupportedEncodingException e) {
        }
        // If the charset is rejected, the exception is swallowed and null is returned.
        return entity;
    }
    @Override
    public void onCallBack(QLHttpReply reply, QLHttpResult listener) {
        super.onCallBack(reply, listener);
    }




}
