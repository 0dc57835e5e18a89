/*
 * Stand-in for the Sina Weibo SDK (the share service is not rebuilt): a list of posts read from a
 * reply ({"statuses": [...], "total_number": n}); null when the text is not such JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusList {
	public List<JSONObject> statusList = new ArrayList<JSONObject>();
	public int total_number;

	public static StatusList parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			StatusList list = new StatusList();
			list.total_number = o.optInt("total_number");
			JSONArray statuses = o.optJSONArray("statuses");
			for (int i = 0; statuses != null && i < statuses.length(); i++)
				list.statusList.add(statuses.getJSONObject(i));
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
