/*
 * Stores discussion messages for each signed-in account and records failed sends. Messages created
 * locally are inserted directly; messages from the server go through message_save_svr, which
 * updates an existing row with the same message index or inserts a new one. Queries are scoped by
 * current_userid and rebuild items through readItem. Every public method is static synchronized on
 * the class, so database calls from different threads run one at a time. DelSessionTimeoutEX trims
 * the table and then removes error records left without a message.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论消息(message表)与发送失败记录(message_send_error表)
 */
public class Auto_MessageDao {
	/**
	 * 本地保存的消息条数上限
	 */
	private static final int MAXMESSAGECOUNT = 1000;

	/**
	 * 保存一条本地创建的消息，返回它的id
	 */
	public static synchronized long message_insert(Context context, Auto_MessageItem item) {
		// Keys match the message table's columns; b_me_had_goo is not set here and is written
		// separately by message_save_svr.
		ContentValues values = new ContentValues();
		// Tags the row with the signed-in account, so list queries for another account never see
		// it.
		values.put("current_userid", Auto_UserHelper.getUserid(context));
		values.put("userid_send_id", item.getUser_send_id());
		values.put("userid_receive_id", item.getUser_receive_id());
		values.put("message", item.getMessage());
		values.put("message_session_uuid", item.getMessage_session_uuid());
		values.put("message_type", item.getMessage_type());
		values.put("message_sn_ex", item.getMessage_sn_ex());
		values.put("message_md5_ex", item.getMessage_md5_ex());
		values.put("idx_ex", item.getIdx_ex());
		values.put("topic_msg_type", item.getTopicMsgType());
		values.put("send_state", item.getSendState());
		// SQLiteDatabase.insert returns -1 on failure, and that value is then stored in the item
		// and returned.
		long id = Auto_DbHelper.db_create(context).getWritableDatabase().insert("message", null, values);
		// The row id is narrowed to int to fit the item's id field.
		item.setId((int) id);
		return id;
	}

	/**
	 * @param by_sn true时message_id为消息索引(message_sn_ex)，否则为表的id
	 */
	public static synchronized Auto_MessageItem message_get_one_chat_message(Context context, String message_id, boolean by_sn) {
		// by sn: the current user's row first, when several accounts hold the message
		String sql = "select * from message where " + (by_sn ? "message_sn_ex = ? order by current_userid = ? desc" : "id = ?");
		Cursor cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(sql,
				by_sn ? new String[] { message_id, Auto_UserHelper.getUserid(context) } : new String[] { message_id });
		Auto_MessageItem item = null;
		try {
			// Only the first row is used, which for index lookups is the current account's row
			// because of the ordering.
			if (cursor.moveToFirst()) {
				item = readItem(cursor);
			}
		} finally {
			cursor.close();
		}
		return item;
	}

	/**
	 * 一个讨论组的主题(mainSn为"0"，新的在前)或一个主题的回复(旧的在前)
	 */
	public static synchronized List<Auto_MessageItem> message_get_list(Context context, String groupId, String mainSn) {
		// Topics are rows received by the group with message_md5_ex '0'; replies are rows whose
		// message_md5_ex equals the topic's index. For mainSn "0" and group "g1", rows to g1 with
		// md5 '0' come back newest first by idx_ex.
		String sql = "0".equals(mainSn)
				? "select * from message where current_userid = ? and userid_receive_id = ? and message_md5_ex = '0' order by idx_ex desc"
				: "select * from message where current_userid = ? and message_md5_ex = ? order by idx_ex asc";
		Cursor cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(sql,
				new String[] { Auto_UserHelper.getUserid(context), "0".equals(mainSn) ? groupId : mainSn });
		List<Auto_MessageItem> list = new ArrayList<Auto_MessageItem>();
		try {
			while (cursor.moveToNext()) {
				list.add(readItem(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 保存服务器上的一条消息：本地已有同一消息索引的则更新，否则新增；都标记为已发送
	 */
	public static synchronized void message_save_svr(Context context, Auto_MessageItem item) {
		// An empty result string is taken as "no local row for this account and index".
		String localId = Auto_DbHelper.db_get_value(context, "select id from message where current_userid = ? and message_sn_ex = ?",
				new String[] { Auto_UserHelper.getUserid(context), item.getMessage_sn_ex() });
		// Set before the insert, so a new row is written already marked as sent.
		item.setSendState(Auto_MessageItem.SEND_STATE_OK);
		if (localId.length() == 0) {
			message_insert(context, item);
		} else {
			// The item takes the local row's id so the like-flag update below hits that row.
			item.setId(Integer.parseInt(localId));
			// Only the text and state are refreshed; other columns keep their local values.
			messageUpdateValus(context, localId, "message", item.getMessage());
			messageUpdateValus(context, localId, "send_state", "" + Auto_MessageItem.SEND_STATE_OK);
		}
		// Runs after both branches, so the like flag is always written from the server item as 1
		// or 0.
		messageUpdateValus(context, "" + item.getId(), "b_me_had_goo", item.getM_me_had_goo_bl() ? "1" : "0");
	}

	private static Auto_MessageItem readItem(Cursor cursor) {
		Auto_MessageItem item = new Auto_MessageItem();
		// Columns are found by name on a select * cursor, so this works for any column order but
		// needs every listed column to exist.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setUser_send_id(cursor.getString(cursor.getColumnIndex("userid_send_id")));
		item.setUser_receive_id(cursor.getString(cursor.getColumnIndex("userid_receive_id")));
		item.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		item.setMessage_session_uuid(cursor.getString(cursor.getColumnIndex("message_session_uuid")));
		item.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
		item.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
		item.setMessage_md5_ex(cursor.getString(cursor.getColumnIndex("message_md5_ex")));
		item.setIdx_ex(cursor.getLong(cursor.getColumnIndex("idx_ex")));
		item.setTopicMsgType(cursor.getString(cursor.getColumnIndex("topic_msg_type")));
		item.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
		item.setM_me_had_goo_bl(cursor.getInt(cursor.getColumnIndex("b_me_had_goo")) == 1);
		// The parsed content object is rebuilt from the stored text on every read, not stored
		// separately.
		item.setmMessageContent(new Auto_MessageContent(item.getMessage()));
		return item;
	}

	/**
	 * 修改一条消息的一列；column只能是本类调用方给出的列名
	 */
	public static synchronized void messageUpdateValus(Context context, String id, String column, String value) {
		// The column name is concatenated into the SQL, while the value and id are bound as
		// parameters.
		Auto_DbHelper.db_exec(context, "update message set " + column + " = ? where id = ?", new String[] { value, id });
	}

	public static synchronized void insertMsgError(Context context, String message_id, String message_uuid,
			String reply_user_id, String group_id) {
		String sql = "insert into message_send_error (current_userid,message_send_error_id,message_uuid,reply_user_id,group_id) VALUES (?,?,?,?,?)";
		// Rows are tied to the current account and to the message row id that failed.
		Auto_DbHelper.db_exec(context, sql, new String[] { Auto_UserHelper.getUserid(context), message_id, message_uuid,
				reply_user_id, group_id });
	}

	public static synchronized void message_set_send_faild(Context context, long message_id) {
		// Sets both the send state and the is_send_ok column, so either can be used to find failed
		// sends.
		Auto_DbHelper.db_exec(context, "update message set send_state = ?, is_send_ok = 0 where id = ?",
				new Object[] { Auto_MessageItem.SEND_STATE_FAILED, message_id });
	}

	/**
	 * 只保留最新的MAXMESSAGECOUNT条消息，删掉的消息的失败记录一并删除
	 */
	public static synchronized void DelSessionTimeoutEX(Context context) {
		// Keeps the 1000 highest ids across all accounts. With ids 1 to 1500, the smallest of the
		// top 1000 is 501, so ids 1 to 500 go; with 1000 or fewer rows nothing is deleted.
		Auto_DbHelper.db_exec(context,
				"delete from message where id < (select min(id) from (select id from message order by id desc limit ?))",
				new String[] { String.valueOf(MAXMESSAGECOUNT) });
		// Must run after the message trim, so error records pointing at messages just deleted are
		// removed too.
		Auto_DbHelper.db_exec(context,
				"delete from message_send_error where message_send_error_id not in (select id from message)");
	}
}
