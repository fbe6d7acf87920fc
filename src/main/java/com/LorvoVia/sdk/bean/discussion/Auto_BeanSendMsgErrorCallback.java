/*
 * Event posted on EventBus when a message fails to send, carrying that message's database id.
 */
package com.LorvoVia.sdk.bean.discussion;

/**
 * EventBus事件：消息发送失败
 */
public class Auto_BeanSendMsgErrorCallback {
	private final long messageId;

	public Auto_BeanSendMsgErrorCallback(long messageId) {
		this.messageId = messageId;
	}

	public long getMessageId() {
		return messageId;
	}
}
