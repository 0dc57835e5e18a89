/*
 * Stand-in for the maker's org.canson library, which no registry serves: the client's global
 * session state, written from what the app reads and writes.
 */
package org.canson;

public class QLConstant {
	public static String token = "";
	public static String client_model;
	public static String client_version;
	public static String connect_mode;
	public static String imei;
	public static String imsi;
	public static String senioritystatus;
	public static int call_type;
	public static boolean latest_edition;
}
