/*
 * Wraps one topic's main message for the discussion topic list; the wrapped item is fixed at
 * construction.
 */
package com.LorvoVia.sdk.bean.discussion;

/**
 * 讨论列表中的一个主题：主消息
 */
public class Auto_c_bean_message_main {
	private final Auto_MessageItem mainMsgItem;

	public Auto_c_bean_message_main(Auto_MessageItem mainMsgItem) {
		this.mainMsgItem = mainMsgItem;
	}

	public Auto_MessageItem getMainMsgItem() {
		return mainMsgItem;
	}
}
