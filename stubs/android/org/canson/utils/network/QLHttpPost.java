/*
 * Stand-in for the maker's org.canson library, which no registry serves: a POST that sends
 * getHttpEntity() as its body (a url-encoded form of the entity by default).
 */
package org.canson.utils.network;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class QLHttpPost extends QLHttpUtil {

	public QLHttpPost(Context context) {
		super(context);
	}

	public QLHttpPost(Context context, String url) {
		super(context, url);
	}

	protected HttpEntity getHttpEntity() {
		try {
			return new StringEntity(params(), ContentType.create("application/x-www-form-urlencoded", encoder));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected HttpURLConnection open() throws IOException {
		HttpURLConnection conn = connect(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		HttpEntity body = getHttpEntity();
		if (body != null && body.getContentType() != null)
			conn.setRequestProperty("Content-Type", body.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		if (body != null)
			body.writeTo(out);
		out.close();
		return conn;
	}
}
