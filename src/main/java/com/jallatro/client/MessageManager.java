/*
 * A lazily created process-wide singleton that turns a game event and up to four optional string
 * fields into a key-value map and passes it to QHStatDo.event. The shorter postMsg overloads fill
 * the missing fields with null, and put drops those, so absent fields never appear as keys in the
 * map.
 */
package com.jallatro.client;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * 游戏统计事件，转给 360 统计
 */
public class MessageManager {
	private static MessageManager instance = null;

	private MessageManager() {
	}

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void postMsg(String event, String subevent) {
		postMsg(event, subevent, null, null, null);
	}

	public void postMsg(String event, String subevent, String param, String sucflag) {
		postMsg(event, subevent, param, sucflag, null);
	}

	/**
	 * 空的参数不上报
	 */
	public void postMsg(String event, String subevent, String param, String sucflag, String params) {
		// Prints every field, null ones included, to standard output before any filtering.
		System.out.println("MessageManager.postMsg " + event + "," + subevent + "," + param + "," + sucflag + "," + params);
		HashMap<String, String> map = new HashMap<String, String>();
		put(map, "subevent", subevent);
		put(map, "param", param);
		put(map, "sucflag", sucflag);
		put(map, "params", params);
		QHStatDo.event(event, map);
	}

	private static void put(HashMap<String, String> map, String key, String value) {
		// Checking the length as well as null means an empty string is skipped the same way as a
		// missing one.
		if (value != null && value.length() > 0) {
			map.put(key, value);
		}
	}
}
