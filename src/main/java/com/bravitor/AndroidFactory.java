package com.bravitor;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own.
 */
public class AndroidFactory {
	/**
	 * Stays null until setApplicationContext is called; getApplicationContext returns whatever was
	 * last set.
	 */
	private static Context applicationContext;

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
