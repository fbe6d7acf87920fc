/*
 * Small string checks for login input, plus restoring commas in message text.
 */
package com.LorvoVia.sdk.utils;

/**
 * 字符串校验与替换
 */
public class Auto_StringUtil {

	/** 消息文字中代替分隔符的标记 */
	public static final String STR___SPLITET = "STR___SPLITET";

	/** 11位手机号，以1开头 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must match: "12345678901" passes, while a 10-digit string or one with a
		// leading "+" fails.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/** 密码为6-16位，不含空白 */
	public static boolean isPassword(String pwd) {
		// Any non-whitespace character counts, so "abc123" passes and "abc 123" fails.
		return pwd != null && pwd.matches("\\S{6,16}");
	}

	/** 把消息中的分隔标记还原为逗号 */
	public static String replaceAllSTR___SPLITET(String str) {
		if (str == null) {
			return null;
		}
		return str.replace(STR___SPLITET, ",");
	}
}
