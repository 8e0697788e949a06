package com.telmelio.zanzuba.utils;

import android.content.Context;

import com.telmelio.tools.SharePreferencesM;

/**
 * Wraps the inherited SharePreferencesM static helpers so that each call targets one preferences
 * file, named by a fixed prefix plus the public static fileName.
 */
public class SharePreferencesUtils extends SharePreferencesM{

	private static final String fileNamePrefix = "zanzhuba_";

	/**
	 * Reassigning fileName switches the file used by all later calls through this class.
	 */
	public static String fileName = "";

	public static void put(Context context, String key, Object object) {
		put(context, fileNamePrefix + fileName, key, object);
	}
	
	public static Object get(Context context, String key, Object defaultObject) {
		return get(context, fileNamePrefix + fileName, key, defaultObject);
	}
	
	public static void remove(Context context, String key) {
		remove(context, fileNamePrefix + fileName, key);
	}
	
	public static void clear(Context context) {
		clear(context, fileNamePrefix + fileName);
	}
	
	public static boolean contains(Context context, String key) {
		return contains(context, key, fileNamePrefix + fileName);
	}
}
