/*
 * Stand-in for the maker's org.canson library, which no registry serves: string helpers.
 */
package org.canson.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class QLStringUtils {

	/** The MD5 of the UTF-8 bytes as 32 lower-case hex digits. */
	public static String getMD5Str(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text URL-encoded in the given charset, as a browser sends it in a path. */
	public static String toBrowserCode(String str, String charset) throws UnsupportedEncodingException {
		return URLEncoder.encode(str, charset).replace("+", "%20");
	}
}
