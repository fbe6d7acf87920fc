/*
 * Stores, lists, counts, deletes and updates notice rows in the user_notice SQLite table,
 * converting each row to or from an Auto_NoticeBean. Writes pass SQL and bound string parameters
 * to Auto_DbHelper.db_exec, while reads open a readable database from Auto_DbHelper.db_create and
 * walk a Cursor. Every method is static and synchronized, so all of them share one class-level
 * lock and calls from different threads run one at a time. Most statements are limited by game_id,
 * and notice_is_read is an integer flag that setNoticeRead writes as 0 and queryNoticeNoRread
 * counts when it is 1.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;

public class Auto_c_db_help_notice {


	
	/**
	 * The eight bean values bind in the same order as the listed columns, with the integer read
	 * flag turned into its decimal string.
	 */
	public static synchronized void addNotice(Context mContext,Auto_NoticeBean bean) {
		String sql = "insert into user_notice (game_id,notice_id,notice_title,notice_content,"
				+ "notice_image_url,notice_head_icon,notice_updatetime,notice_is_read)"
				+ "VALUES (?,?,?,?,?,?,?,?)";
		String[] listparams = {
				bean.getGameId(),bean.getNoticeID(),bean.getNoticeTitle(),bean.getNoticeContent(),
				bean.getNoticeIamgeUrl(),bean.getNoticeHeadIcon(),bean.getNoticeUpdateTime(),String.valueOf(bean.getisRead())
			};
		Auto_DbHelper.db_exec(mContext, sql, listparams);
	}

	
	public static synchronized ArrayList<Auto_NoticeBean> getNotice(Context mContext,int limit) {
		// Reads rows of every game, not one, newest update time first; limit is an int joined into
		// the text, so 20 gives "limit 20".
		String sql = "select * from user_notice order by notice_updatetime desc limit " + limit ;
		
		Cursor cursor = Auto_DbHelper.db_create(mContext).getReadableDatabase().rawQuery(sql, null);
		ArrayList<Auto_NoticeBean> noticelist = new ArrayList<Auto_NoticeBean>();
		
		Auto_NoticeBean bean;
		// Each row becomes a new bean, with columns looked up by name so the select * column order
		// does not matter.
		while(cursor.moveToNext()){
			bean = new Auto_NoticeBean();
			
			bean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
			bean.setNoticeID(cursor.getString(cursor.getColumnIndex("notice_id")));
			bean.setNoticeTitle(cursor.getString(cursor.getColumnIndex("notice_title")));
			bean.setNoticeContent(cursor.getString(cursor.getColumnIndex("notice_content")));
			bean.setNoticeImageUrl(cursor.getString(cursor.getColumnIndex("notice_image_url")));
			bean.setNoticeHeadIcon(cursor.getString(cursor.getColumnIndex("notice_head_icon")));
			bean.setNoticeUptateTime(cursor.getString(cursor.getColumnIndex("notice_updatetime")));
			bean.setisRead(cursor.getInt(cursor.getColumnIndex("notice_is_read")));
			noticelist.add(bean);
		}
		if(cursor != null) cursor.close();
		return noticelist;
	}

	
	/**
	 * Returns the row count for gameid; any exception while opening or querying is swallowed and
	 * reported as 0.
	 */
	public static synchronized int queryCountNotice(Context mContext,String gameid) {
		String sql = "select count(*) from user_notice where  game_id = ?";
		Cursor cursor = null;
		int count = 0;
		try {
            SQLiteDatabase db = Auto_DbHelper.db_create(mContext).getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] { gameid });
            if (cursor != null) {
                // A count(*) query returns exactly one row, so moveToFirst lands on it and column
                // 0 holds the number.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }  catch (Exception e) {
             count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return count;
	}

	
	/**
	 * Counts rows matching both gameid and noticeid, with the same error handling as
	 * queryCountNotice.
	 */
	public static synchronized int queryNotice(Context mContext,String gameid,
			String noticeid) {
		String sql = "select count(*) from user_notice where  game_id = ?"
				+ " and notice_id = ?" ;
		Cursor cursor = null;
		int count = 0;
		try {
            SQLiteDatabase db = Auto_DbHelper.db_create(mContext).getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] { gameid, noticeid });
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }  catch (Exception e) {
             count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return count;
	}

	
	/**
	 * Counts this game's rows whose notice_is_read is 1, the value that setNoticeRead replaces
	 * with 0.
	 */
	public static synchronized int queryNoticeNoRread(Context mContext,
			String gameid) {
		String sql = "select count(*) from user_notice where  game_id = ?"
				+ " and notice_is_read = 1" ;
		Cursor cursor = null;
		int count = 0;
		try {
            SQLiteDatabase db = Auto_DbHelper.db_create(mContext).getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] { gameid });
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }  catch (Exception e) {
             count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return count;
	}

	
	public static synchronized void deleteNoticeNum(Context mContext,String gameid,
			int delNum) {
		// The subquery picks the delNum notice_ids with the oldest notice_updatetime across the
		// whole table, and the outer where deletes them only for this gameid. With delNum 3, if
		// one of those three ids belongs to another game, that row stays and this call removes
		// fewer than three.
		String sql = "delete from user_notice where game_id = ?"
				+ " and notice_id  in (select  notice_id  from user_notice order by notice_updatetime asc limit "
				+ delNum + ")";
		Auto_DbHelper.db_exec(mContext, sql, new String[] { gameid });
	}

	
	public static synchronized void deleteNotice(Context mContext,String gameid,
			String id) {
		String sql = "delete from user_notice where game_id = ?"
				+ " and notice_id = ?";
		Auto_DbHelper.db_exec(mContext, sql, new String[] { gameid, id });
	}

	
	public static synchronized void deleteAllNotice(Context mContext,String gameid) {
		String sql = "delete  from user_notice where game_id = ?";
		Auto_DbHelper.db_exec(mContext, sql, new String[] { gameid });
	}
	
	public static synchronized void setNoticeRead(Context mContext,String gameid,String id){
		// Sets the flag to 0 for one notice of one game; other rows keep their value.
		String sql = "UPDATE user_notice set notice_is_read = 0 where game_id = ?" 
				+ " and notice_id = ?";
		Auto_DbHelper.db_exec(mContext, sql, new String[] { gameid, id });
	}

	
	public static synchronized void updateNotice(Context mContext,String gameid,
			String id, Auto_NoticeBean bean) {
		// The SET clause lists only the fields the bean supplies, and paramsList grows in the same
		// order as the placeholders so the bindings stay aligned.
		String sql = "UPDATE user_notice set ";
		ArrayList<String> paramsList = new ArrayList<String>();
		// The title is tested only for null, so an empty title is still written; the other text
		// fields are skipped when null or empty.
		if(bean.getNoticeTitle()!=null){
			sql += " notice_title = ?,";
			paramsList.add(bean.getNoticeTitle());
		}
		if(!TextUtils.isEmpty(bean.getNoticeContent())){
			sql += " notice_content = ?,";
			paramsList.add(bean.getNoticeContent());
		}
		if(!TextUtils.isEmpty(bean.getNoticeIamgeUrl())){
			sql += " notice_image_url = ?,";
			paramsList.add(bean.getNoticeIamgeUrl());
		}
		if(!TextUtils.isEmpty(bean.getNoticeHeadIcon())){
			sql += " notice_head_icon = ?,";
			paramsList.add(bean.getNoticeHeadIcon());
		}
		if(!TextUtils.isEmpty(bean.getNoticeUpdateTime())){
			sql += " notice_updatetime = ?, ";
			paramsList.add(bean.getNoticeUpdateTime());
		}
		// The read flag is written only when the update time is non-empty, because it reuses that
		// same test.
		if(!TextUtils.isEmpty(bean.getNoticeUpdateTime())){
			sql += " notice_is_read = ? ";
			paramsList.add(String.valueOf(bean.getisRead()));
		}
		// drop a trailing comma left when the last column was not set
		if(sql.trim().endsWith(",")){
			// With only the title set the text ends in "notice_title = ?," and this cuts that
			// comma; when the update time is set the clause ends with notice_is_read and nothing
			// is cut.
			sql = sql.substring(0, sql.lastIndexOf(","));
		}
		
		sql += " where game_id = ? " ;
		// gameid and id are added last because their placeholders come after every SET
		// placeholder.
		paramsList.add(gameid);
		
		sql += " and notice_id = ?" ;
		paramsList.add(id);
		
		String[] listparams = new String[paramsList.size()];
		listparams = paramsList.toArray(listparams);
		
		Auto_DbHelper.db_exec(mContext, sql, listparams);
		
	}

}
