/*
 * EventBus message for account quit, with a text payload.
 */
package com.LorvoVia.sdk.callback;

/**
 * 退出账户时通过EventBus通知主页面关闭
 */
public class Auto_QuitEvent {
	private final String msg;

	public Auto_QuitEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
