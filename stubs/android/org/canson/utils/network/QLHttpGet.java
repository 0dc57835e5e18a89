/*
 * Stand-in for the maker's org.canson library, which no registry serves: a GET whose parameters
 * go after the URL as a query string.
 */
package org.canson.utils.network;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

public class QLHttpGet extends QLHttpUtil {

	public QLHttpGet(Context context) {
		super(context);
	}

	public QLHttpGet(Context context, String url) {
		super(context, url);
	}

	@Override
	protected HttpURLConnection open() throws IOException {
		String query = params();
		String address = url;
		if (query != null && query.length() > 0)
			address += (url.contains("?") ? "&" : "?") + query;
		return connect(address);
	}
}
