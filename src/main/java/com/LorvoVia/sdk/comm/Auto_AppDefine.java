/*
 * Builds names scoped to the running app by putting its package name in front.
 */
package com.LorvoVia.sdk.comm;

import android.content.Context;

/**
 * 广播action等名字加上应用包名前缀，避免与同一设备上使用本SDK的其他应用冲突
 */
public class Auto_AppDefine {

	public static String addPrefix(Context context, String name) {
		// For package "a.b" and name "X" the result is "a.b.X".
		return context.getPackageName() + "." + name;
	}
}
