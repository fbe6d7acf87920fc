/*
 * Carries the fields of one discussion message, read from JSON and written back as a JSON string.
 * Both JSON constructors hand off to constructJson, which reads every key through opt calls with a
 * default, so a missing key never throws. If the String constructor gets malformed JSON it only
 * prints the error, and fields stay at Java defaults except topicMsgType "0" and isReply 0.
 * toJsonString writes a different key set than constructJson reads. It leaves out topic_msg_type,
 * topic_msg_index, topic_msg_sort_icon, is_reply and message_idx, and it adds message_svr_id and
 * userid_recived_id.
 */
package com.LorvoVia.sdk.bean.discussion;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_MessageContent
{
	// 是否已经发送到了服务器
	private boolean b_send_data_ok;
	private boolean b_is_my_message;
	private String send_user_id;
	private String message_text;// 文字内容
	private String message_uuid;
	private String recived_group_id;
	private String message_emotion_id;
	private String mlist_message_pic;
	public String[] msgSvrPicList;
	private String message_svr_sn;
	private String message_reply_sn;
	private String message_main_sn;
	/**
	 * Set to -1 by constructJson when the key is absent, so -1 rather than 0 marks "no server
	 * time".
	 */
	private long message_svr_send_time_long;
	private String message_svr_send_time;
	/**
	 * Also defaults to -1 when the JSON has no message_idx, and toJsonString never writes it back.
	 */
	private long message_idx;
	private int m_nums_goo;// GOOD数
	private int m_nums_boo;// bad 数
	private int m_nums_reply;// 回复数
	private int message_type;// 讨论主题消息类型：2001-普通消息
	
	
	/***
	 * <LI> json示例格式: {"topic_msg_type":"0","topic_msg_index":"0","topic_msg_sort_icon":""}
	 */
	private String topicMsgType="0";
	/**
	 * Filled from topic_msg_index; toJsonString does not write it.
	 */
	private int topicMsgIndex=0;
	private String topicMsgSrotIcon;
	/**
	 * Read from the key topic_read_number, not from a key named after the field.
	 */
	private int readNumber;
	
	/**
	 * 是否有回复
	 */
	private int isReply=0;
	
	public Auto_MessageContent()
	{
	}

	/**
	 * 通过json字符串构造
	 * 
	 * @param data
	 *            json字符串
	 */
	public Auto_MessageContent(String data)
	{
		try
		{
			// On a JSONException nothing is assigned, and the caller still gets an object with
			// every field at its default.
			JSONObject obj = new JSONObject(data);
			constructJson(obj);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 通过JSONOBject构造
	 * 
	 * @param obj
	 */
	public Auto_MessageContent(JSONObject obj)
	{
		constructJson(obj);
	}

	/**
	 * Does nothing for a null obj, so fields keep their current values. The last five keys use
	 * snake_case names (topic_msg_type, topic_read_number, is_reply and so on) that differ from
	 * the field names.
	 */
	private void constructJson(JSONObject obj)
	{
		if (obj != null)
		{
			b_send_data_ok = obj.optBoolean("b_send_data_ok", false);
			b_is_my_message = obj.optBoolean("b_is_my_message", false);
			message_text = obj.optString("message_text", "");
			send_user_id = obj.optString("send_user_id", "");
			message_uuid = obj.optString("message_uuid", "");
			message_svr_send_time = obj.optString("message_svr_send_time", "");
			recived_group_id = obj.optString("recived_group_id", "");
			message_emotion_id = obj.optString("message_emotion_id", "");
			mlist_message_pic = obj.optString("mlist_message_pic", "");
			message_svr_sn = obj.optString("message_svr_sn", "");
			message_reply_sn = obj.optString("message_reply_sn", "");
			message_main_sn = obj.optString("message_main_sn", "");
			// A missing key gives -1 here but 0 for the int counters below.
			message_svr_send_time_long = obj.optLong("message_svr_send_time_long", -1);
			message_idx = obj.optLong("message_idx", -1);
			m_nums_goo = obj.optInt("m_nums_goo", 0);
			m_nums_boo = obj.optInt("m_nums_boo", 0);
			m_nums_reply = obj.optInt("m_nums_reply", 0);
			message_type = obj.optInt("message_type", 0);
			// Uses the same "0" default as the field initializer, so the value is "0" whether the
			// key is missing or parsing never ran.
			topicMsgType=obj.optString("topic_msg_type", "0");
			topicMsgIndex=obj.optInt("topic_msg_index", 0);
			topicMsgSrotIcon=obj.optString("topic_msg_sort_icon", "");
			readNumber=obj.optInt("topic_read_number", 0);
			this.isReply=obj.optInt("is_reply", 0);
		}

	}

	public boolean isB_send_data_ok()
	{
		return b_send_data_ok;
	}

	public void setB_send_data_ok(boolean b_send_data_ok)
	{
		this.b_send_data_ok = b_send_data_ok;
	}

	public boolean isB_is_my_message()
	{
		return b_is_my_message;
	}

	public void setB_is_my_message(boolean b_is_my_message)
	{
		this.b_is_my_message = b_is_my_message;
	}

	public String getMessage_text()
	{
		return message_text;
	}

	public void setMessage_text(String message_text)
	{
		this.message_text = message_text;
	}

	public String getSend_user_id()
	{
		return send_user_id;
	}

	public void setSend_user_id(String send_user_id)
	{
		this.send_user_id = send_user_id;
	}

	public String getMessage_uuid()
	{
		return message_uuid;
	}

	public void setMessage_uuid(String message_uuid)
	{
		this.message_uuid = message_uuid;
	}

	public String getMessage_svr_send_time()
	{
		return message_svr_send_time;
	}

	public void setMessage_svr_send_time(String message_svr_send_time)
	{
		this.message_svr_send_time = message_svr_send_time;
	}

	public String getRecived_group_id()
	{
		return recived_group_id;
	}

	public void setRecived_group_id(String recived_group_id)
	{
		this.recived_group_id = recived_group_id;
	}

	public String getMessage_emotion_id()
	{
		return message_emotion_id;
	}

	public void setMessage_emotion_id(String message_emotion_id)
	{
		this.message_emotion_id = message_emotion_id;
	}

	public String getMlist_message_pic()
	{
		return mlist_message_pic;
	}

	public void setMlist_message_pic(String mlist_message_pic)
	{
		this.mlist_message_pic = mlist_message_pic;
	}

	public String getMessage_svr_sn()
	{
		return message_svr_sn;
	}

	public void setMessage_svr_sn(String message_svr_sn)
	{
		this.message_svr_sn = message_svr_sn;
	}

	public String getMessage_reply_sn()
	{
		return message_reply_sn;
	}

	public void setMessage_reply_sn(String message_reply_sn)
	{
		this.message_reply_sn = message_reply_sn;
	}
	
	public String getMessage_main_sn()
	{
		return message_main_sn;
	}

	public void setMessage_main_sn(String message_main_sn)
	{
		this.message_main_sn = message_main_sn;
	}

	public long getMessage_svr_send_time_long()
	{
		return message_svr_send_time_long;
	}

	public void setMessage_svr_send_time_long(long message_svr_send_time_long)
	{
		this.message_svr_send_time_long = message_svr_send_time_long;
	}

	public long getMessage_idx()
	{
		return message_idx;
	}

	public void setMessage_idx(long message_idx)
	{
		this.message_idx = message_idx;
	}

	public int getM_nums_goo() {
		return m_nums_goo;
	}

	public void setM_nums_goo(int m_nums_goo) {
		this.m_nums_goo = m_nums_goo;
	}

	public int getM_nums_boo() {
		return m_nums_boo;
	}

	public void setM_nums_boo(int m_nums_boo) {
		this.m_nums_boo = m_nums_boo;
	}

	public int getM_nums_reply() {
		return m_nums_reply;
	}

	public void setM_nums_reply(int m_nums_reply) {
		this.m_nums_reply = m_nums_reply;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public String getTopicMsgType() {
		return topicMsgType;
	}

	public void setTopicMsgType(String topicMsgType) {
		this.topicMsgType = topicMsgType;
	}

	public int getTopicMsgIndex() {
		return topicMsgIndex;
	}

	public void setTopicMsgIndex(int topicMsgIndex) {
		this.topicMsgIndex = topicMsgIndex;
	}

	public String getTopicMsgSrotIcon() {
		return topicMsgSrotIcon;
	}

	public void setTopicMsgSrotIcon(String topicMsgSrotIcon) {
		this.topicMsgSrotIcon = topicMsgSrotIcon;
	}

	public int getReadNumber() {
		return readNumber;
	}

	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}

	/***
	 * @描述：消息体转成json字符串
	 * 
	 * @return 转化完后的字符串
	 ***/
	public static String toJsonString(Auto_MessageContent msgContent)
	{
		// Stays null if anything inside the try throws, and a null msgContent included. That
		// NullPointerException is caught and printed, and the method returns null instead of
		// raising it.
		String content = null;
		JSONObject jsonObj = null;
		try
		{
			jsonObj = new JSONObject();
			// String.valueOf turns a null id into the text "null". mlist_message_pic and
			// message_uuid are passed as-is, and org.json's put with a null value drops the key
			// entirely.
			jsonObj.put("send_user_id", String.valueOf(msgContent.getSend_user_id()));
			jsonObj.put("message_svr_send_time", String.valueOf(msgContent.getMessage_svr_send_time()));
			jsonObj.put("message_svr_send_time_long",msgContent.getMessage_svr_send_time_long());
			jsonObj.put("message_type",msgContent.getMessage_type());
			jsonObj.put("mlist_message_pic", msgContent.getMlist_message_pic());
			jsonObj.put("message_text", String.valueOf(msgContent.getMessage_text()));
			jsonObj.put("message_emotion_id",String.valueOf((msgContent.getMessage_emotion_id())));
			jsonObj.put("message_uuid", msgContent.getMessage_uuid());
			jsonObj.put("m_nums_goo", msgContent.getM_nums_goo());
			jsonObj.put("m_nums_boo", msgContent.getM_nums_boo());
			jsonObj.put("m_nums_reply", msgContent.getM_nums_reply());
			jsonObj.put("b_is_my_message", msgContent.isB_is_my_message());
			jsonObj.put("b_send_data_ok",msgContent.isB_send_data_ok());
			
			// 根据message_uuid选择写入的sn号
			if ("1".equals(msgContent.getMessage_uuid()))
			{
				// With message_uuid "-2" and reply sn "R", message_svr_sn becomes "R". Any uuid
				// other than "1" or "-2" writes the stored server sn.
				jsonObj.put("message_svr_sn", msgContent.getMessage_main_sn());
			} else if ("-2".equals(msgContent.getMessage_uuid()))
			{
				jsonObj.put("message_svr_sn", msgContent.getMessage_reply_sn());
			} else
			{
				jsonObj.put("message_svr_sn", msgContent.getMessage_svr_sn());
			}
			
			jsonObj.put("recived_group_id", String.valueOf(msgContent.getRecived_group_id()));
			jsonObj.put("message_main_sn", msgContent.getMessage_main_sn());
			jsonObj.put("message_reply_sn", msgContent.getMessage_reply_sn());
			// Always the stored server sn, whichever branch above chose message_svr_sn, so a
			// reader can still get the original value.
			jsonObj.put("message_svr_id", msgContent.getMessage_svr_sn());
			// The group id goes out under two keys, recived_group_id and userid_recived_id.
			jsonObj.put("userid_recived_id", String.valueOf(msgContent.getRecived_group_id()));
			// Written as a string, for example 5 becomes "5". constructJson reads it with optInt,
			// which converts numeric strings, so a round trip keeps the number.
			jsonObj.put("topic_read_number", String.valueOf(msgContent.getReadNumber()));

			content = jsonObj.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return content;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}
}
