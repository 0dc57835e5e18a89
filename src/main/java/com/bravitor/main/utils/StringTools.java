package com.bravitor.main.utils;

import java.math.BigDecimal;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * 字符串工具
 */
public class StringTools {
	/**
	 * Shared by every caller, so a click in one place counts against a click in another.
	 */
	private static long lastClickTime;

	/** The int that the text holds; 0 for null or text that is not an int. */
	public static int strToInt(String str) {
		try {
			// " 12 " gives 12. Null, "1.5" and "3000000000" all give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The amount rounded half up to the given number of decimals, without trailing zeros
	 * ("40.00" → "40", "12.50" with 2 → "12.5"); text that is no number comes back unchanged.
	 */
	public static String formatMoney(String amount, int decimals) {
		try {
			// "12.345" with 2 gives "12.35"; "1E+3" with 0 gives "1000", written without exponent.
			BigDecimal v = new BigDecimal(amount.trim()).setScale(decimals, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
			// Any zero, such as "0.00", is written as plain "0".
			return v.signum() == 0 ? "0" : v.toPlainString();
		} catch (Exception e) {
			return amount;
		}
	}

	/** True for a whole number of digits only, such as a price or a number of days. */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/** True when called again within half a second of the last call. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// The first call finds lastClickTime 0 and is never fast.
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/** The number of characters (字) in the text. */
	public static int getWordCount(String str) {
		// Counts code points, so a character outside the basic plane counts once, not twice.
		return str == null ? 0 : str.codePointCount(0, str.length());
	}

	/** The map as the text of one flat JSON object. */
	public static String simpleMapToJsonStr(Map<String, Object> map) {
		return JSONObject.toJSONString(map);
	}
}
