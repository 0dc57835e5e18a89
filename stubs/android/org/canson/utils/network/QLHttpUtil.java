/*
 * Stand-in for the maker's org.canson library, which no registry serves: runs one HTTP request off
 * the main thread, sends the token and imei headers, and hands the reply to the listener on the
 * main looper. A failed request gives a reply whose body is null.
 */
package org.canson.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.canson.QLConstant;

public abstract class QLHttpUtil {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();

	protected Context context;
	protected String url;
	protected Map<String, ? extends Object> entity;
	protected String entityString;
	protected String encoder = "UTF-8";
	protected boolean useCache;
	protected String name;

	public QLHttpUtil(Context context) {
		this.context = context;
	}

	public QLHttpUtil(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEntity(Map<String, ? extends Object> entity) {
		this.entity = entity;
	}

	public void setEntity(String entity) {
		this.entityString = entity;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** "a=1&b=2" from the map: null values dropped, values URL-encoded with encoder. */
	protected String resetEntity(Map<String, ? extends Object> entity) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (entity != null) {
			for (Map.Entry<String, ? extends Object> e : entity.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue().toString(), encoder));
			}
		}
		return sb.toString();
	}

	/** The query string or form text of this request: the string entity if one was set, else the map's. */
	protected String params() throws UnsupportedEncodingException {
		return entityString != null ? entityString : resetEntity(entity);
	}

	/** Opens the connection and writes the request; the reply is read by the caller. */
	protected abstract HttpURLConnection open() throws IOException;

	protected HttpURLConnection connect(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setUseCaches(false);
		if (QLConstant.token != null)
			conn.setRequestProperty("token", QLConstant.token);
		if (QLConstant.imei != null)
			conn.setRequestProperty("imei", QLConstant.imei);
		return conn;
	}

	public void startConnection(final QLHttpResult listener) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String key = null;
				try {
					key = url + "#" + params();
					body = useCache ? CACHE.get(key) : null;
					if (body == null) {
						body = read(open());
						if (useCache && body != null)
							CACHE.put(key, body);
					}
				} catch (Exception e) {
					android.util.Log.e("QLHttpUtil", (name != null ? name : url) + ": " + e);
				}
				final QLHttpReply reply = new QLHttpReply(body);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onCallBack(reply, listener);
					}
				});
			}
		});
	}

	private static String read(HttpURLConnection conn) throws IOException {
		byte[] body = readBytes(conn);
		return body == null ? null : new String(body, "UTF-8");
	}

	/** The body of a 200 reply, null for any other status; the connection is closed after. */
	protected static byte[] readBytes(HttpURLConnection conn) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	public void onCallBack(QLHttpReply reply, QLHttpResult listener) {
		if (listener != null)
			listener.reply(reply);
	}
}
