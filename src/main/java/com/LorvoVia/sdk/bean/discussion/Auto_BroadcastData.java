/*
 * Parcelable payload for local broadcasts to the discussion service: a request type, a message id,
 * a user id, a group id and a message type. writeToParcel and CREATOR must use the same field
 * order, the int first and then the four strings in constructor order, because reading simply
 * follows the write order.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发给讨论服务的广播内容("content")：type 1280 上传本地消息，1281 下载用户信息
 */
public class Auto_BroadcastData implements Parcelable {
	private int type;
	private String messageId;
	private String userId;
	private String groupId;
	private String msgType;

	public Auto_BroadcastData(int type, String messageId, String userId, String groupId, String msgType) {
		this.type = type;
		this.messageId = messageId;
		this.userId = userId;
		this.groupId = groupId;
		this.msgType = msgType;
	}

	public int getType() {
		return type;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMsgType() {
		return msgType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(messageId);
		dest.writeString(userId);
		dest.writeString(groupId);
		dest.writeString(msgType);
	}

	public static final Parcelable.Creator<Auto_BroadcastData> CREATOR = new Creator<Auto_BroadcastData>() {

		@Override
		public Auto_BroadcastData createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads happen in the order
			// writeToParcel wrote the fields.
			return new Auto_BroadcastData(source.readInt(), source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public Auto_BroadcastData[] newArray(int size) {
			return new Auto_BroadcastData[size];
		}
	};
}
