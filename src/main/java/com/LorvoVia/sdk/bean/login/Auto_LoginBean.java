/*
 * Holds a login record as a Parcelable. Parsing a login answer fills only the user id and the last
 * login time; the other four fields come from setters or a parcel. The parcel carries all six
 * strings in one fixed order shared by writeToParcel and CREATOR.
 */
package com.LorvoVia.sdk.bean.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;

import org.json.JSONObject;

public class Auto_LoginBean implements Parcelable {
	// 游戏ID
	private String game_id;
	// 用户ID
	private String user_id;
	private String login_num;
	// 密码
	private String login_pwd;
	// 登陆设备的mac地址
	private String login_mac;
	// 登陆时间
	private String login_time;

	public Auto_LoginBean() {
	}

	public Auto_LoginBean(String json) {
		parse_data(json);
	}

	/**
	 * Auto_JsonParseHelper.parseHead gets a one-element array as an out parameter, and slot 0 is
	 * read and cast to JSONObject only when it returns true. Inside "user_info", optString yields
	 * "" for a missing key, so a present but partial block sets empty strings rather than null. A
	 * missing "user_info" or any exception leaves the fields as they were.
	 */
	public void parse_data(String parameter) {
		Object[] object = new Object[1];
		try {
			boolean isSucceed = Auto_JsonParseHelper.parseHead(object, parameter);
			if (isSucceed) {
				JSONObject json_temp = (JSONObject) object[0];
				if (json_temp.has("user_info")) {
					JSONObject userInfo_json = json_temp.getJSONObject("user_info");
					setUser_id(userInfo_json.optString("usercode"));
					setLogin_time(userInfo_json.optString("last_online_time"));//上次登录时间
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setLogin_num(String login_num) {
		this.login_num = login_num;
	}

	public String getLogin_num() {
		return login_num;
	}

	public void setLogin_pwd(String login_pwd) {
		this.login_pwd = login_pwd;
	}

	public String getLogin_pwd() {
		return login_pwd;
	}

	public void setLogin_mac(String login_mac) {
		this.login_mac = login_mac;
	}

	public String getLogin_mac() {
		return login_mac;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public String getLogin_time() {
		return login_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the reads in createFromParcel one for one, or fields are read into
	 * the wrong slots.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(game_id);
		dest.writeString(user_id);
		dest.writeString(login_num);
		dest.writeString(login_pwd);
		dest.writeString(login_mac);
		dest.writeString(login_time);
	}

	public static final Parcelable.Creator<Auto_LoginBean> CREATOR = new Creator<Auto_LoginBean>() {

		@Override
		public Auto_LoginBean createFromParcel(Parcel source) {
			Auto_LoginBean login = new Auto_LoginBean();
			login.setGame_id(source.readString());
			login.setUser_id(source.readString());
			login.setLogin_num(source.readString());
			login.setLogin_pwd(source.readString());
			login.setLogin_mac(source.readString());
			login.setLogin_time(source.readString());
			return login;
		}

		@Override
		public Auto_LoginBean[] newArray(int size) {
			return new Auto_LoginBean[size];
		}

	};

}
