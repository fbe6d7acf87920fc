/*
 * Looks up resource ids by name and type in the app's own package. This lets the SDK's views find
 * their layouts, ids, strings and drawables at run time.
 */
package com.LorvoVia.sdk.utils;

import android.content.Context;

/**
 * 按名字在应用包中查找资源id，找不到时返回0
 */
public class Auto_ResourceUtils {

	private static int getResId(Context context, String name, String type) {
		// getIdentifier returns 0 when nothing matches, so a renamed or missing resource shows up
		// only where the 0 id is used.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getIdsResId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getStringResId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getDrawableResId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getColorResId(Context context, String name) {
		return getResId(context, name, "color");
	}

	public static int getDimensResId(Context context, String name) {
		return getResId(context, name, "dimen");
	}

	public static int getAnimResId(Context context, String name) {
		return getResId(context, name, "anim");
	}
}
