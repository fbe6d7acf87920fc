/*
 * Reads the CHANNEL meta-data through PubUtils.getMetaData and maps a missing value to an empty
 * string, so callers can append it without a null check.
 */
package com.jallatro.pay.util;

import android.content.Context;

/**
 * 渠道号：application 的 meta-data "CHANNEL"
 */
public class GetChannel {
	/**
	 * @return 渠道号，没有配置时为 ""
	 */
	public static String GetChannelCode(Context context) {
		String channel = PubUtils.getMetaData(context, "CHANNEL");
		return channel == null ? "" : channel;
	}
}
