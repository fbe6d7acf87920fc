/*
 * One global flag shared between the @-link click and the row click handler.
 */
package com.LorvoVia.sdk.utils;

/**
 * 消息文字中的@链接被点击时置为true，行的点击事件据此忽略这一次点击
 */
public class Auto_CallOtherUtil {

	public static boolean isClickingAt = false;
}
