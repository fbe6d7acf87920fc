/*
 * Typed getters and setters over one private SharedPreferences file. Each call looks the file up
 * again through the context. Each setter writes a single key and commits it at once.
 */
package com.LorvoVia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地配置，保存在一个SharedPreferences文件中
 */
public class Auto_PreferencesUtils {

	private static final String PREFERENCE_NAME = "lorvovia_sdk";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE limits the file to this app; changing PREFERENCE_NAME would leave
		// everything stored under the old name unread.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the disk write finishes.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue) {
		// Reading a key that was stored with a different type throws ClassCastException, so each
		// key must keep one matching setter and getter pair.
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLongValue(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
