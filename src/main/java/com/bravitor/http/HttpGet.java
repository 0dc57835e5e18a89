/*
 * Builds the query string for GET requests: each non-null entry of the parameter map becomes
 * key=value, values are URL-encoded with the inherited encoder charset name, and pairs are joined
 * by "&". Callbacks go straight to the parent class.
 */
package com.bravitor.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.canson.utils.network.QLHttpGet;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;

/*******************
 * Get请求参数
 *a=1&b=2
 * *****************************/
public class HttpGet extends QLHttpGet {
    private final String tag = HttpGet.class.getSimpleName();

    public HttpGet(Context context) {
        super(context);
    }

    @Override
    protected String resetEntity(Map<String, ? extends Object> entity) throws UnsupportedEncodingException {
        //格式: a=1&b=2

        String params = "";
        //遍历entity
        if (entity != null && !entity.isEmpty()) {
            // Keys are used as given and only values are encoded. Pair order follows the map's key
            // iteration order. Example: {a=1, b=null, c="x y"} builds "a=1&c=x+y&" because the
            // null b is dropped.
            for (String key:entity.keySet()){
                Object value = entity.get(key);
                if (value != null) {
                    //value要用URLEncoder.encode()
                    params += key + "=" + URLEncoder.encode(value.toString(), encoder) + "&";
                }
            }
            //去掉最后一个"&"号
        }
        // For a null or empty map, params stays "" and this trim is skipped.
        if (!TextUtils.isEmpty(params) && params.substring(params.length() - 1, params.length()).equals("&")) {
            params = params.substring(0, params.length() - 1);
        }
        return params;
    }

    @Override
    public void onCallBack(QLHttpReply reply, QLHttpResult listener) {
        super.onCallBack(reply, listener);
    }




}
