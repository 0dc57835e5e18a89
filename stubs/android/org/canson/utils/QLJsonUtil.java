/*
 * Stand-in for the maker's org.canson library, which no registry serves: lenient reading of
 * json-simple values (a missing value reads as "", 0 or an empty array).
 */
package org.canson.utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class QLJsonUtil {

	private static Object parse(Object o) {
		if (o instanceof String) {
			try {
				return new JSONParser().parse((String) o);
			} catch (Exception e) {
				return null;
			}
		}
		return o;
	}

	/** The object itself, or the object that a JSON text holds; null for anything else. */
	public static JSONObject doJSONObject(Object o) {
		Object v = parse(o);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	/** The array itself, or the array that a JSON text holds; an empty array for anything else. */
	public static JSONArray doJSONArray(Object o) {
		Object v = parse(o);
		return v instanceof JSONArray ? (JSONArray) v : new JSONArray();
	}

	/** "" for null, the JSON text for an object or array, the plain text for anything else. */
	public static String doString(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The int value of a number or of a numeric text; 0 for null or anything else. */
	public static int doInt(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof String) {
			try {
				return (int) Double.parseDouble(((String) o).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
}
