package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

/**
 * 字符处理：服务器转义字符的还原、头像和图片地址
 */
public class Auto_CharHelper {

	/** 服务器转义的字符，与还原后的字符一一对应 */
	private static final String[] ESCAPED = { "&lt;", "&gt;", "&quot;", "&#39;", "&amp;" };
	private static final String[] PLAIN = { "<", ">", "\"", "'", "&" };

	/** 头像文件名转为头像地址，已是完整地址的原样返回 */
	public static String AvatarUrl(Context context, String avatar) {
		if (TextUtils.isEmpty(avatar)) {
			avatar = "head_default.png";
		}
		if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
			return avatar;
		}
		return Auto_UrlHelper.GetHeadUrl(avatar);
	}

	/** 服务器图片的缩略图地址，宽高为0时不限 */
	public static String SrvPicUrl(String url, int width, int height) {
		if (url == null || (width <= 0 && height <= 0)) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.contains("?") ? "&" : "?");
		if (width > 0) {
			sb.append("w=").append(width);
		}
		if (height > 0) {
			sb.append(width > 0 ? "&" : "").append("h=").append(height);
		}
		return sb.toString();
	}

	/** 还原服务器转义的字符，例如"&lt;b&gt;"得到"<b>" */
	public static String convertSymbol(String str) {
		if (str == null) {
			return null;
		}
		for (int i = 0; i < ESCAPED.length; i++) {
			str = str.replace(ESCAPED[i], PLAIN[i]);
		}
		return str;
	}

	/** convertSymbol的反向转换 */
	public static String reConvertSymbol(String str) {
		if (str == null) {
			return null;
		}
		for (int i = PLAIN.length - 1; i >= 0; i--) {
			str = str.replace(PLAIN[i], ESCAPED[i]);
		}
		return str;
	}

	/** null、空串和"null"都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** 首字符是否为英文字母 */
	public static boolean isLetter(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		char c = str.charAt(0);
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
