/*
 * Runs one GET against a URL fixed at construction and streams the reply to a caller-supplied
 * Action. On success it gathers service-level fields into a positional list and passes that list
 * with each entry of "list". It then makes one more call with a null entry and finally calls after
 * with the entry count. On failure it shows a short Toast and calls after(0). The reply handler
 * calls action without a null check, so setAction has to run before the reply arrives.
 */
package com.bravitor.controller;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpGet;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MySerivceListViewController {

    /**
     * Kept only so the failure Toast can be shown.
     */
    Context context;
    /**
     * Created once in the constructor, so every startConnection call reuses the same URL.
     */
    QLHttpUtil httpUtil;
    private Action action;

    public MySerivceListViewController(Context context, String url) {
        this.context = context;
        httpUtil = new QLHttpGet(context, url);
    }

    public interface Action {
        /**
         * Called once per list entry, then once more with a null entry.
         * 
         * @param globlData
         *        service fields shared by all entries
         * @param json
         *        the list entry, or null after the last one
         */
        public void action(List<Object> globlData, JSONObject json);

        /**
         * Network request finished.
         * 
         * @param size
         *        number of json entries (used to tell whether the request failed)
         */
        public void after(int size);
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void startConnection() {
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                JSONArray jarray;
                JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                // Starting with an empty array makes after report 0 when the request fails.
                jarray = new JSONArray();
                if (json != null
                        && QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
                    jarray = QLJsonUtil.doJSONArray(json.get("list"));
                    // Positional layout: 0 doctorServiceId, 1 serviceName, 2 serviceDescription, 3
                    // tags array, 4 priceServicePhone, 5 durationServicePhone, 6 priceServicePhone
                    // as well, 7 priceServiceChat, 8 durationServiceChat, 9 categoryId when
                    // present.
                    List<Object> list2 = new ArrayList<Object>();
                    list2.add(QLJsonUtil.doString(json.get("doctorServiceId")));
                    list2.add(QLJsonUtil.doString(json.get("serviceName")));
                    list2.add(QLJsonUtil.doString(json.get("serviceDescription")));
                    list2.add(QLJsonUtil.doJSONArray(json.get("tags")));
                    list2.add(QLJsonUtil.doString(json.get("priceServicePhone")));
                    list2.add(QLJsonUtil.doString(json.get("durationServicePhone")));
                    list2.add(QLJsonUtil.doString(json.get("priceServicePhone")));
                    list2.add(QLJsonUtil.doString(json.get("priceServiceChat")));
                    list2.add(QLJsonUtil.doString(json.get("durationServiceChat")));
                    // categoryId is appended only when present, so the list holds 9 or 10 items
                    // and readers must check its size before using index 9.
                    if (json.get("categoryId") != null) {
                        list2.add(QLJsonUtil.doString(json.get("categoryId")));
                    }
                    for (int i = 0; i < jarray.size(); i++) {
                        // Each element is cast to JSONObject, so a non-object entry throws
                        // ClassCastException out of reply.
                        JSONObject jObject = (JSONObject)jarray.get(i);
                        action.action(list2, jObject);
                    }
                    // The trailing null entry tells the Action that all entries have been
                    // delivered.
                    action.action(list2, null);
                } else {
                    Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\u6216\u670d\u52a1\u5668\u5f02\u5e38", Toast.LENGTH_SHORT)
                            .show();
                }
                // This runs on both paths; e.g. three entries give after(3), and a failed request
                // gives after(0).
                action.after(jarray.size());

            }
        });
    }

}
