/*
 * Caches game entries in the SQLite table user_game through Auto_DbHelper. Writes go through
 * db_exec with bound parameters. Reads open a readable database from db_create and map each cursor
 * row into an Auto_GameBean. Rows are ordered by game_updatetime, so getGame returns the newest
 * entries and deleteGameNum trims the oldest; a caller can cap the table size by comparing a count
 * with its limit and deleting the surplus. Every method is static synchronized on the class, so
 * calls from different threads run one at a time.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;

public class Auto_c_db_help_game {

	
	/**
	 * The twelve bound values follow the column list in order. Numeric fields are turned into
	 * strings with String.valueOf, so a size of 2048 is bound as "2048". No existence check is
	 * made here, so queryGameID can be used first to avoid a second row with the same game_id.
	 */
	public static synchronized void addGame(Context mContext,Auto_GameBean bean) {
		String sql = "insert into user_game (game_id,game_name,game_info,game_iconid,"
				+ "game_downnum,game_downurl,game_size,game_iconpath,game_state,game_pkg,game_version,game_updatetime)"
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
		String[] listparams = {
				bean.getGameId(),bean.getGameName(),bean.getGameInfo(),bean.getGameIconID(),String.valueOf(bean.getGameDownNum()),
				bean.getGameDownURL(),String.valueOf(bean.getGameSize()),bean.getGameIconPath(),String.valueOf(bean.getGameState()),
				bean.getGamePkg(),bean.getGameVersion(),bean.getGameUpdateTime()
			};
		Auto_DbHelper.db_exec(mContext, sql, listparams);
	}

	
	public static synchronized ArrayList<Auto_GameBean> getGame(Context mContext,int limitNum) {
		// limitNum is concatenated into the SQL rather than bound. A value of 5 yields the five
		// rows with the latest game_updatetime, and 0 yields an empty list.
		String sql = "select * from user_game order by game_updatetime desc limit " + limitNum ;
		
		Cursor cursor = Auto_DbHelper.db_create(mContext).getReadableDatabase().rawQuery(sql, null);
		ArrayList<Auto_GameBean> gamelist = new ArrayList<Auto_GameBean>();
		
		Auto_GameBean bean;
		// moveToNext starts before the first row, so the loop visits every row once and leaves the
		// list empty when the table is empty.
		while(cursor.moveToNext()){
			bean = new Auto_GameBean();
			
			bean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
			bean.setGameName(cursor.getString(cursor.getColumnIndex("game_name")));
			bean.setGameInfo(cursor.getString(cursor.getColumnIndex("game_info")));
			bean.setGameIconID(cursor.getString(cursor.getColumnIndex("game_iconid")));
			bean.setGameDownNum(cursor.getInt(cursor.getColumnIndex("game_downnum")));
			bean.setGameDowURL(cursor.getString(cursor.getColumnIndex("game_downurl")));
			bean.setGameSize(cursor.getInt(cursor.getColumnIndex("game_size")));
			bean.setGameIconPath(cursor.getString(cursor.getColumnIndex("game_iconpath")));
			bean.setGameState(cursor.getInt(cursor.getColumnIndex("game_state")));
			bean.setGamePkg(cursor.getString(cursor.getColumnIndex("game_pkg")));
			bean.setGameVersion(cursor.getString(cursor.getColumnIndex("game_version")));
			bean.setGameUpdateTime(cursor.getString(cursor.getColumnIndex("game_updatetime")));
			gamelist.add(bean);
		}
		if(cursor != null) cursor.close();
		return gamelist;
	}

	
	/**
	 * Counts every row in user_game, and gameid plays no part in the query. Any failure while
	 * opening or querying the database is reported as 0.
	 */
	public static synchronized int queryCountGame(Context mContext,String gameid) {
		String sql = "select count(*) from user_game";
		Cursor cursor = null;
		int count = 0;
		try {
            SQLiteDatabase db = Auto_DbHelper.db_create(mContext).getReadableDatabase();
            cursor = db.rawQuery(sql, null);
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
	 * Returns how many rows carry this game_id, so a result above 0 means the game is already
	 * stored. Errors give 0.
	 */
	public static synchronized int queryGameID(Context mContext,
			String game_id) {
		String sql = "select count(*) from user_game where game_id = ?";
		Cursor cursor = null;
		int count = 0;
		try {
            SQLiteDatabase db = Auto_DbHelper.db_create(mContext).getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] { game_id });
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

	
	public static synchronized void deleteGameNum(Context mContext,int delNum) {
		// The subquery picks the delNum rows with the oldest game_updatetime. With delNum 3 and
		// five rows, the three oldest are removed and the two newest stay. Other rows sharing a
		// selected game_id are removed with them.
		String sql = "delete from user_game where game_id  in (select  game_id  from user_game order by game_updatetime asc limit " + delNum + ")";
		Auto_DbHelper.db_exec(mContext, sql);
	}

	
	public static synchronized void deleteGameId(Context mContext,
			String gameid) {
		String sql = "delete from user_game where game_id = ?";
		Auto_DbHelper.db_exec(mContext, sql, new String[] { gameid });
	}


	public static synchronized void deleteAllGame(Context mContext) {
		String sql = "delete from user_game ";
		Auto_DbHelper.db_exec(mContext, sql);
	}

}
