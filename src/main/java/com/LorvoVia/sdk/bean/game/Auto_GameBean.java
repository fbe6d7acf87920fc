/*
 * Holds one game entry's details and passes them between Android components as a Parcelable. The
 * details come either from a JSON object of a game listing or from setters. The JSON constructor
 * reads nine keys and then sets the state to 0. Icon path and size come only from setters or a
 * parcel. writeToParcel and CREATOR carry all twelve fields in one fixed order, so the two must
 * change together.
 */
package com.LorvoVia.sdk.bean.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Auto_GameBean implements Parcelable {
	private String gameID;
	private String gameName;
	private String gameInfo;
	private String gameIconID;
	private String gameIconPath;
	private String gameDownURL;
	private String gameVersion;
	private String gameUpdateTime;
	private String gamePkg;
	private int gameDownNum;
	private int gameSize;
	private int gameState;

	public Auto_GameBean() {
	}

	/**
	 * Reparses the object's string form, so a null json throws NullPointerException here, outside
	 * parse_data's catch. gameState is set to 0 after parsing, whatever the JSON held.
	 */
	public Auto_GameBean(JSONObject json) {
		parse_data(json.toString());
		gameState = 0;
	}

	/**
	 * Copies each key only when it is present and not JSON null, so an absent key leaves its field
	 * untouched. Keys and fields do not share names: "iconUrl" fills gameIconID, "apkInfo" fills
	 * gameDownURL and "apk_bag" fills gamePkg. Any exception, such as getInt on a non-numeric
	 * "down_num", is printed and swallowed, so the keys after the failing one stay unset.
	 */
	private void parse_data(String temp) {
		try {
			JSONObject json_temp = new JSONObject(temp);
			if (json_temp.has("gameid") && !json_temp.isNull("gameid")) {
				gameID = json_temp.getString("gameid");
			}
			if (json_temp.has("name") && !json_temp.isNull("name")) {
				gameName = json_temp.getString("name");
			}
			if (json_temp.has("iconUrl") && !json_temp.isNull("iconUrl")) {
				gameIconID = json_temp.getString("iconUrl");
			}
			if (json_temp.has("description") && !json_temp.isNull("description")) {
				gameInfo = json_temp.getString("description");
			}
			if (json_temp.has("down_num") && !json_temp.isNull("down_num")) {
				gameDownNum = json_temp.getInt("down_num");
			}
			if (json_temp.has("apkInfo") && !json_temp.isNull("apkInfo")) {
				gameDownURL = json_temp.getString("apkInfo");
			}
			if (json_temp.has("game_version") && !json_temp.isNull("game_version")) {
				gameVersion = json_temp.getString("game_version");
			}
			if (json_temp.has("apk_bag") && !json_temp.isNull("apk_bag")) {
				gamePkg = json_temp.getString("apk_bag");
			}
			if (json_temp.has("updateTime") && !json_temp.isNull("updateTime")) {
				gameUpdateTime = json_temp.getString("updateTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getGameId() {
		return gameID;
	}

	public void setGameId(String id) {
		gameID = id;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String name) {
		gameName = name;
	}

	public String getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(String info) {
		gameInfo = info;
	}

	public int getGameSize() {
		return gameSize;
	}

	public void setGameSize(int size) {
		gameSize = size;
	}

	public String getGameIconID() {
		return gameIconID;
	}

	public void setGameIconID(String ID) {
		gameIconID = ID;
	}

	public String getGameIconPath() {
		return gameIconPath;
	}

	public void setGameIconPath(String path) {
		gameIconPath = path;
	}

	public int getGameDownNum() {
		return gameDownNum;
	}

	public void setGameDownNum(int num) {
		gameDownNum = num;
	}

	public String getGameDownURL() {
		return gameDownURL;
	}

	public void setGameDowURL(String url) {
		gameDownURL = url;
	}

	/**
	 * Joins path and id with no separator, so the path must end with its own separator: "icons/"
	 * and "a.png" give "icons/a.png". parse_data never fills the path; only its setter or a parcel
	 * does.
	 */
	public String getGameIconURL() {
		return gameIconPath + gameIconID;
	}

	public int getGameState() {
		return gameState;
	}

	public void setGameState(int state) {
		gameState = state;
	}

	public String getGamePkg() {
		return gamePkg;
	}

	public void setGamePkg(String gamePkg) {
		this.gamePkg = gamePkg;
	}
	
	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameUpdateTime() {
		return gameUpdateTime;
	}

	public void setGameUpdateTime(String gameUpdateTime) {
		this.gameUpdateTime = gameUpdateTime;
	}

	/**
	 * Nothing written holds a file descriptor, hence 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the parcel's layout. createFromParcel reads the same twelve values in
	 * exactly this sequence, and ints and strings must stay at matching positions or every later
	 * field is read wrong.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameID);
		dest.writeString(gameName);
		dest.writeString(gameInfo);
		dest.writeString(gameIconID);
		dest.writeInt(gameDownNum);
		dest.writeString(gameDownURL);
		dest.writeInt(gameSize);
		dest.writeString(gameIconPath);
		dest.writeInt(gameState);
		dest.writeString(gamePkg);
		dest.writeString(gameVersion);
		dest.writeString(gameUpdateTime);
	}

	/**
	 * Rebuilds the bean through its setters in the write order; newArray only allocates, as
	 * Parcelable requires.
	 */
	public static final Parcelable.Creator<Auto_GameBean> CREATOR = new Creator<Auto_GameBean>() {

		@Override
		public Auto_GameBean createFromParcel(Parcel source) {
			Auto_GameBean game = new Auto_GameBean();
			game.setGameId(source.readString());
			game.setGameName(source.readString());
			game.setGameInfo(source.readString());
			game.setGameIconID(source.readString());
			game.setGameDownNum(source.readInt());
			game.setGameDowURL(source.readString());
			game.setGameSize(source.readInt());
			game.setGameIconPath(source.readString());
			game.setGameState(source.readInt());
			game.setGamePkg(source.readString());
			game.setGameVersion(source.readString());
			game.setGameUpdateTime(source.readString());
			return game;
		}

		@Override
		public Auto_GameBean[] newArray(int size) {
			return new Auto_GameBean[size];
		}

	};

}
