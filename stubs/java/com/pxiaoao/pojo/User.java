// Stand-in for the game server client library (com.pxiaoao, not shipped here): the logged-in player.
package com.pxiaoao.pojo;

public class User {
	private long id;
	private String mac;
	private String name;

	public User(long id, String mac, String name) {
		this.id = id;
		this.mac = mac;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getMac() {
		return mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
