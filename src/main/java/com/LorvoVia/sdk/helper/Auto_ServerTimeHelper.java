package com.LorvoVia.sdk.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间：当前时间与聊天时间的显示格式
 */
public class Auto_ServerTimeHelper {

	private static Auto_ServerTimeHelper instance;

	public static synchronized Auto_ServerTimeHelper getInstance(Context context) {
		if (instance == null) {
			instance = new Auto_ServerTimeHelper();
		}
		return instance;
	}

	public long getServerTimeInMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 今天的显示"HH:mm"，昨天的"昨天 HH:mm"，今年的"MM-dd HH:mm"，更早的"yyyy-MM-dd HH:mm"
	 */
	public static String changeChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
			pattern = "'昨天' HH:mm";
		} else {
			pattern = "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
