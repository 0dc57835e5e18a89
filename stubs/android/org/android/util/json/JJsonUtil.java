/*
 * Stand-in for the maker's org.android.util.json helper, which no registry serves: lenient reading
 * of json-simple values.
 */
package org.android.util.json;

public class JJsonUtil {

	public static boolean doBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		return o != null && "true".equalsIgnoreCase(o.toString().trim());
	}

	public static String doString(Object o) {
		return o == null ? "" : o.toString();
	}

	public static int doInt(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			return o == null ? 0 : (int) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
