/*
 * Keeps one process-wide SQLiteOpenHelper for the database file lorvovia.db at schema version 52,
 * and exposes static synchronized helpers that run raw SQL against it. db_create lazily builds the
 * single instance from the application context. db_exec writes through getWritableDatabase, while
 * db_get_value and db_get_count read the first column of the first result row and close their
 * cursor in a finally block. On first open the framework calls onCreate, which builds nine tables.
 * When the stored version is older, onUpgrade drops and recreates five of those tables, then adds
 * a column to user_notice if the new version is 52.
 */
package com.LorvoVia.sdk.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.LorvoVia.sdk.utils.AUTODEBUG;

/**
 * Every static helper is synchronized on this class, so db_create, db_exec, db_get_value and
 * db_get_count all share one lock and run one at a time across threads.
 */
public class Auto_DbHelper extends SQLiteOpenHelper {
	/**
	 * Log tag used when an upgrade runs.
	 */
	private static final String TAG =  Auto_DbHelper.class.getSimpleName();
	/**
	 * Shared instance created by db_create. It stays null until the first call and is never reset
	 * afterwards.
	 */
	private static Auto_DbHelper m_o_db = null;
	/**
	 * Passed to the SQLiteOpenHelper constructor. A file stored with a lower version makes the
	 * framework call onUpgrade on the next open, and a file with no version makes it call
	 * onCreate.
	 */
	private static final int current_db_version = 52;

	/**
	 * Runs only when lorvovia.db has no schema yet, and builds every table from scratch.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db_ini_database(db);
	}

	/**
	 * Rebuilds the five tables handled by db_ini_update_add_table, which discards their rows. Then
	 * it patches user_notice, which is not rebuilt and keeps its rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		db_ini_update(db);
		// current_db_version is 52, so any upgrade to the current version takes this branch. For
		// example, a file stored at 50 gets the five tables rebuilt, then user_notice gains
		// notice_is_read.
		if(newversion == 52)
			addnoticeisread(db);
	}

	/**
	 * Adds the read flag to an existing user_notice table. In SQLite a NOT NULL column added by
	 * ALTER needs a default, so existing rows receive '0'.
	 */
	private  void addnoticeisread(SQLiteDatabase db){
		db.execSQL("ALTER TABLE user_notice ADD notice_is_read VARCHAR(10) DEFAULT '0' NOT NULL ");
	}
	/**
	 * Plain pass-through to SQLiteOpenHelper. db_create supplies the application context, the file
	 * name, a null cursor factory and current_db_version.
	 */
	public Auto_DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs one statement that returns no rows. Any SQL error from execSQL propagates to the
	 * caller.
	 */
	public static synchronized void db_exec(Context c, String str_sql) {
		Auto_DbHelper o_db =db_create(c);
		SQLiteDatabase tmpSQLiteDatabase = o_db.getWritableDatabase();
		tmpSQLiteDatabase.execSQL(str_sql);
	}

	/**
	 * Same as the other overload, but each ? placeholder in str_sql is bound in order from
	 * selectionArgs.
	 */
	public static synchronized void db_exec(Context c, String str_sql, Object[] selectionArgs) {
		db_create(c).getWritableDatabase().execSQL(str_sql, selectionArgs);
	}

	/*
	 * return first cell data
	 */
	public static synchronized String db_get_value(Context c, String str_sql) {
		// Starts as an empty string so that both "no row" and "first cell is SQL NULL" give "".
		// Callers cannot tell those two cases apart.
		String str_x = "";
		Cursor rs = null;
		try {
			rs = db_create(c).getReadableDatabase().rawQuery(str_sql, null);
			// Only the first row's first column is read. Extra rows and columns are ignored.
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				str_x = rs.getString(0);
				if (str_x == null) {
					str_x = "";
				}
			}
		} finally {
			// rs is still null only when rawQuery itself threw. Closing in finally releases the
			// cursor even if reading fails.
			if (rs != null) {
				rs.close();
			}
		}
		return str_x;
	}

	/**
	 * Same as the single-argument version, with ? placeholders bound from selectionArgs.
	 */
	public static synchronized String db_get_value(Context c, String str_sql, String[] selectionArgs) {
		String str_x = "";
		Cursor rs = null;
		try {
			rs = db_create(c).getReadableDatabase().rawQuery(str_sql, selectionArgs);
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				str_x = rs.getString(0);
				if (str_x == null) {
					str_x = "";
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return str_x;
	}

	/**
	 * The method is already synchronized on the class, so the inner block takes the same reentrant
	 * lock again. Only the first caller's context is used, and it is reduced to the application
	 * context. Later contexts are ignored. Creating the helper does not open the file. The first
	 * getWritableDatabase or getReadableDatabase call does that, and that call triggers onCreate
	 * or onUpgrade.
	 */
	public static synchronized Auto_DbHelper db_create(Context c) {
		if (m_o_db == null) {
			synchronized (Auto_DbHelper.class) {
				if (m_o_db == null) {
					m_o_db = new Auto_DbHelper(c.getApplicationContext(), "lorvovia.db", null, current_db_version);
				}
			}
		}
		return m_o_db;
	}



	/**
	 * Returns the first column of the first row as an int, or 0 when the query returns no rows.
	 * For example, "SELECT count(*) FROM message WHERE current_userid=?" always returns one row,
	 * so the count itself is returned. The local named str_x holds an int here.
	 */
	public static synchronized int db_get_count(Context c, String str_sql, String[] selectionArgs) {
		int str_x = 0;
		Cursor rs = null;
		try {
			rs = db_create(c).getReadableDatabase().rawQuery(str_sql, selectionArgs);
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				str_x = rs.getInt(0);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return str_x;
	}

	/**
	 * Creates user_info, with an index on user_id for lookups by that column.
	 */
	private void db_ini_create_table_user_info(SQLiteDatabase db) {
		String str_x = "";
		str_x = "create table [user_info](";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		// adate is filled with the device's local time when a row is inserted without it.
		str_x += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
		str_x += "[user_id] VARCHAR(32) DEFAULT '0' NOT NULL,";
		str_x += "[user_name] VARCHAR(100) NULL,";
		str_x += "[user_sign] VARCHAR(200) NULL,";
		str_x += "[user_sex] VARCHAR(200) NULL,";
		str_x += "[pic_for_user_avatar] VARCHAR(200) NULL,";
		str_x += "[sort_key] VARCHAR(200) NULL,";
		str_x += "[expand_info] VARCHAR(400) NULL,";
		str_x += "[game_id] VARCHAR(20) NULL,";
		str_x += "[user_is_manage] VARCHAR(10) DEFAULT '0' NOT NULL,";
		str_x += "[last_online_time] VARCHAR(100) NULL,";
		str_x += "[user_pop] VARCHAR(10) DEFAULT '0' NOT NULL,";
		str_x += "[user_game_level] VARCHAR(10) DEFAULT '0' NOT NULL";
		str_x += ");";

		db.execSQL(str_x);

		db.execSQL("CREATE INDEX [user_id] on [user_info] ([user_id] asc );");
	}

	/**
	 * Creates the message table and then seven single-column ascending indexes on the columns used
	 * to filter it.
	 */
	private void db_ini_create_table_message(SQLiteDatabase db) {
		String str_x = "";
		str_x = "CREATE TABLE [message] (";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
		str_x += "[current_userid] VARCHAR(32) NULL,";
		str_x += "[userid_send_id] VARCHAR(32) NULL,";
		str_x += "[userid_receive_id] VARCHAR(200) NULL,";
		str_x += "[message] text NULL,";
		// SQLite gives any declared type containing "INT" integer affinity, so the LARGEINT
		// columns store integers.
		str_x += "[message_session_uuid] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[message_type] LARGEINT NULL ,";
		str_x += "[is_read] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[is_send_ok] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[message_sn_ex] VARCHAR(200) NULL,";
		str_x += "[message_md5_ex] VARCHAR(200) NULL,";
		str_x += "[idx_ex] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[is_overdue] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[message_content] text NULL,";
		str_x += "[topic_msg_type] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[topic_msg_index] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[topic_msg_sort_icon] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[send_state] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[group_name] VARCHAR(200) NULL,";
		str_x += "[b_me_had_goo] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[b_me_had_boo] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[b_me_had_report] LARGEINT DEFAULT 0 NOT NULL,";
		str_x += "[is_reply] LARGEINT DEFAULT 0 NOT NULL";
		str_x += ");";

		db.execSQL(str_x);

		// Each index must be created after the table exists, and each needs a distinct name,
		// because SQLite index names share one namespace per database.
		db.execSQL("CREATE INDEX [message_session_uuid_message] on [message] ([message_session_uuid] asc);");
		db.execSQL("CREATE INDEX [message_type_message] on [message] ([message_type] asc);");
		db.execSQL("CREATE INDEX [current_userid_message] on [message] ([current_userid] asc);");
		db.execSQL("CREATE INDEX [current_userid_receive_id] on [message] ([userid_receive_id] asc);");
		db.execSQL("CREATE INDEX [message_sn_ex_message] on [message] ([message_sn_ex] asc);");
		db.execSQL("CREATE INDEX [idx_ex_message] on [message] ([idx_ex]  asc);");
		db.execSQL("CREATE INDEX [message_md5_ex_message] on [message] ([message_md5_ex] asc);");
	}

	/**
	 * Creates message_send_error with no secondary index.
	 */
	private void db_ini_create_table_msg_send_error(SQLiteDatabase db) {
		String str_x = "";
		str_x = "CREATE TABLE [message_send_error] (";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[adate] DATETIME  DEFAULT (datetime('now','localtime')) NOT NULL,";
		str_x += "[current_userid] VARCHAR(32) NULL,";
		str_x += "[message_send_error_id] VARCHAR(100) NULL,";
		str_x += "[message_uuid]  VARCHAR(100) NULL,";
		str_x += "[reply_user_id] VARCHAR(100) NULL,";
		str_x += "[group_id] VARCHAR(100) NULL";
		str_x += ");";

		db.execSQL(str_x);
	}

	/**
	 * Creates discussion_group_list. It is the same concatenation pattern as the other tables,
	 * built with a StringBuilder.
	 */
	private void db_ini_create_table_discussion_group_list(SQLiteDatabase db) {
		StringBuilder strCreateGroupListTableBuilder = new StringBuilder();

		strCreateGroupListTableBuilder.append("CREATE TABLE [discussion_group_list] (");
		strCreateGroupListTableBuilder.append("[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		strCreateGroupListTableBuilder.append("[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,");
		strCreateGroupListTableBuilder.append("[current_userid] VARCHAR(32) NULL,");
		strCreateGroupListTableBuilder.append("[today_conversations] INTEGER DEFAULT 0 NOT NULL,");
		strCreateGroupListTableBuilder.append("[group_last_update_time] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_list_info_on_or_off] INTEGER  DEFAULT  0 NOT NULL,");
		strCreateGroupListTableBuilder.append("[group_list_id] INTEGER  NULL," );
		strCreateGroupListTableBuilder.append("[group_name] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_adate] VARCHAR(100) NULL," );
		strCreateGroupListTableBuilder.append("[group_adate_create] VARCHAR(100) NULL,");
		strCreateGroupListTableBuilder.append("[group_sn] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_max_limit] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_bulletin_info] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_description] VARCHAR(200)  NULL,");
		strCreateGroupListTableBuilder.append("[group_url_for_zbar] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_url_for_cover] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_permission] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_current_total_number] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_url_for_icon] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_flag] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_category_id] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_url] VARCHAR(200)  NULL,");
		strCreateGroupListTableBuilder.append("[group_msg_block] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_msg_new] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_agree_status] INTEGER  NULL,");
		strCreateGroupListTableBuilder.append("[group_pro] TEXT NULL,");
		strCreateGroupListTableBuilder.append("[group_invitor] VARCHAR(50) NULL,");
		strCreateGroupListTableBuilder.append("[group_blacklist] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_blocker] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_special_flag] INTEGER NULL,");
		strCreateGroupListTableBuilder.append("[group_super_ids] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_status] INTEGER DEFAULT 0 NOT NULL,");
		strCreateGroupListTableBuilder.append("[sort_key] VARCHAR(200) NULL,");
		strCreateGroupListTableBuilder.append("[group_vote_cur_score] INTEGER DEFAULT 0 NOT NULL");
		strCreateGroupListTableBuilder.append(");");

		db.execSQL(strCreateGroupListTableBuilder.toString());

		// Index on current_userid, the only indexed column of this table.
		db.execSQL("CREATE INDEX [group_list_current_userid] on [discussion_group_list] ([current_userid] asc );");
	}


	/**
	 * Creates user_friend, indexed on userid_for_myself.
	 */
	private void db_ini_create_table_user_friend(SQLiteDatabase db) {

		String str_x = "";
		str_x = "create table [user_friend] (";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,";
		str_x += "[userid_for_myself] VARCHAR(32) NOT NULL,";
		str_x += "[userid_for_friend] VARCHAR(32) NOT NULL,";
		str_x += "[friend_remark_name] VARCHAR(50) NULL,";
		str_x += "[same_game_number] INTEGER DEFAULT 0 NOT NULL,";
		// status is NOT NULL with no default, so every insert into user_friend must supply it or
		// the insert fails.
		str_x += "[status] INTEGER NOT NULL,";
		str_x += "[recent_play_game_name] VARCHAR(200) NULL,";
		str_x += "[play_game_time] VARCHAR(200) NULL,";
		str_x += "[recent_play_game_id] INTEGER DEFAULT 0 NOT NULL,";
		str_x += "[stem_from_type] VARCHAR(200) NULL,";
		str_x += "[parameter_a] VARCHAR(200) NULL,";
		str_x += "[third_nickname] VARCHAR(100) NULL,";
		str_x += "[third_idx] VARCHAR(100) NULL,";
		str_x += "[game_list_info] TEXT NULL,";
		str_x += "[sort_key] VARCHAR(200) NULL,";
		// Rows inserted without relation_flag get 3.
		str_x += "[relation_flag] INTEGER DEFAULT 3 NOT NULL";
		str_x += ");";

		db.execSQL(str_x);

		db.execSQL("CREATE INDEX [userid_for_myself] on [user_friend] ([userid_for_myself] asc );");
	}

	/**
	 * Creates user_email, indexed on email_index.
	 */
	private void db_ini_create_table_user_email(SQLiteDatabase db) {
		String str_x = "";
		str_x = "create table [user_email]";
		str_x += "(";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[game_id] VARCHAR(20) NULL,";
		str_x += "[receiver_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
		str_x += "[receiver_name] VARCHAR(100) NULL,";
		str_x += "[sender_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
		str_x += "[sender_name] VARCHAR(100) NULL,";
		str_x += "[email_index] VARCHAR(32) DEFAULT '0' NOT NULL,";
		str_x += "[reply_index] VARCHAR(32) DEFAULT '0' NOT NULL,";
		// The quoted default '0' on an INTEGER column is converted to the integer 0 by column
		// affinity when stored.
		str_x += "[email_type] INTEGER DEFAULT '0' NOT NULL,";
		str_x += "[email_content] text NULL,";
		str_x += "[redbg_content] text NULL,";
		str_x += "[send_time] LARGEINT  DEFAULT '0' NOT NULL,";
		str_x += "[end_time] VARCHAR(100) NULL,";
		str_x += "[is_del] INTEGER DEFAULT '0' NOT NULL,";
		str_x += "[is_read] INTEGER DEFAULT '0' NOT NULL,";
		str_x += "[is_receive] INTEGER DEFAULT '0' NOT NULL,";
		str_x += "[avatarimg] VARCHAR(100) NULL";
		str_x += ");";

		db.execSQL(str_x);

		db.execSQL("CREATE INDEX [email_index] on [user_email] ([email_index] asc );");
	}

	/**
	 * Creates user_game with no secondary index. Several text columns default to the string '0'
	 * rather than NULL.
	 */
	private void db_ini_create_table_user_game(SQLiteDatabase db) {
		String str_x = "";
		str_x = "create table [user_game]";
		str_x += "(";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[game_id] VARCHAR(20) NULL,";
		str_x += "[game_name] VARCHAR(50) DEFAULT '0' NOT NULL,";
		str_x += "[game_info] text NULL,";
		str_x += "[game_iconid] VARCHAR(50) DEFAULT '0' NOT NULL,";
		str_x += "[game_downnum] INTEGER NULL,";
		str_x += "[game_downurl] VARCHAR(100) DEFAULT '0' NOT NULL,";
		str_x += "[game_size] INTEGER  NULL,";
		str_x += "[game_iconpath] VARCHAR(100) DEFAULT '0' NOT NULL,";
		str_x += "[game_state] INTEGER NULL,";
		str_x += "[game_pkg] VARCHAR(50) NULL,";
		str_x += "[game_version] VARCHAR(20) NULL,";
		str_x += "[game_updatetime] VARCHAR(100) DEFAULT '0' NOT NULL";
		str_x += ");";
		db.execSQL(str_x);
	}
	/**
	 * Creates user_notice. Fresh databases get notice_is_read here, and addnoticeisread adds it
	 * only on the upgrade path.
	 */
	private void db_ini_create_table_user_notice(SQLiteDatabase db) {
		String str_x = "";
		str_x = "create table [user_notice]";
		str_x += "(";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[game_id] VARCHAR(20) NULL,";
		str_x += "[notice_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
		str_x += "[notice_title] VARCHAR(100) NULL,";
		str_x += "[notice_content] text NULL,";
		str_x += "[notice_image_url] VARCHAR(100)  NULL,";
		str_x += "[notice_head_icon] VARCHAR(100) NULL,";
		str_x += "[notice_updatetime] VARCHAR(100)  NULL,";
		str_x += "[notice_is_read] VARCHAR(10) DEFAULT '0' NOT NULL";
		str_x += ");";
		db.execSQL(str_x);
	}

	/**
	 * Creates user_login with every column except id required and defaulting to '0'.
	 */
	private void db_ini_create_table_user_login(SQLiteDatabase db) {
		String str_x = "";
		str_x = "create table [user_login]";
		str_x += "(";
		str_x += "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		str_x += "[game_id] VARCHAR(20) DEFAULT '0' NOT NULL,";
		str_x += "[user_id] VARCHAR(32) DEFAULT '0' NOT NULL,";
		str_x += "[phone_num] VARCHAR(20) DEFAULT '0' NOT NULL,";
		str_x += "[user_pwd] VARCHAR(50) DEFAULT '0' NOT NULL,";
		str_x += "[phone_mac] VARCHAR(50) DEFAULT '0' NOT NULL,";
		str_x += "[login_time] VARCHAR(50) DEFAULT '0' NOT NULL";
		str_x += ");";
		db.execSQL(str_x);
	}

	/**
	 * Called only from onCreate. The order of these calls does not matter because no table
	 * references another.
	 */
	private void db_ini_database(SQLiteDatabase db) {
		db_ini_create_table_message(db);
		db_ini_create_table_user_info(db);
		db_ini_create_table_msg_send_error(db);
		db_ini_create_table_discussion_group_list(db);
		db_ini_create_table_user_friend(db);
		db_ini_create_table_user_email(db);
		db_ini_create_table_user_game(db);
		db_ini_create_table_user_notice(db);
		db_ini_create_table_user_login(db);
	}

	/**
	 * Wraps the name in square brackets, SQLite's identifier quoting, and passes the concatenated
	 * string to execSQL.
	 */
	private void db_ini_drop_table(SQLiteDatabase db, String str_table_name) {
		String str_x = "";
		str_x = "DROP TABLE IF EXISTS [" + str_table_name + "];";
		str_x += "drop table [" + str_table_name + "]";
		db.execSQL(str_x);
	}

	/**
	 * Logs the target version, then drops and recreates each of five tables. Each drop must come
	 * before its create, because CREATE TABLE without IF NOT EXISTS fails when the table already
	 * exists. user_email, user_game, user_notice and user_login are left as they are.
	 */
	private void db_ini_update_add_table(SQLiteDatabase db) {
		AUTODEBUG.d(TAG, "update lorvovia.db version =>"+ String.valueOf(current_db_version));

		db_ini_drop_table(db, "user_info");
		db_ini_create_table_user_info(db);

		db_ini_drop_table(db, "message");
		db_ini_create_table_message(db);

		db_ini_drop_table(db, "message_send_error");
		db_ini_create_table_msg_send_error(db);

		db_ini_drop_table(db, "discussion_group_list");
		db_ini_create_table_discussion_group_list(db);

		db_ini_drop_table(db, "user_friend");
		db_ini_create_table_user_friend(db);
	}

	private void db_ini_update_add_table_column(SQLiteDatabase db) {

	}

	/**
	 * Runs the column step before the table rebuild. It is called only from onUpgrade.
	 */
	private void db_ini_update(SQLiteDatabase db) {
		db_ini_update_add_table_column(db);
		db_ini_update_add_table(db);
	}
}
