/*
 * Keeps a local table of user profiles in user_info, looked up by user_id. user_inser_info_2_db is
 * the main entry: it checks for an existing row with user_check_is_exit, then either inserts every
 * field with nulls replaced by defaults or updates only the fields that are filled in.
 * DelSessionTimeoutEX keeps at most MAXUSERCOUNT recent rows by adate. user_get_info maps one row
 * back into an Auto_BeanUserInfoOneItem.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;

import java.util.ArrayList;

public class Auto_c_db_help_user_info {

	private static final String TAG = Auto_c_db_help_user_info.class.getSimpleName();
	/**
	 *联系人保存的人个数
	 */
	private static final int MAXUSERCOUNT = 500;

	/**
	 * A null bean or context makes this a no-op.
	 */
	public static synchronized void user_inser_info_2_db(Context c, Auto_BeanUserInfoOneItem userinfo) {
		if (userinfo == null || c == null) {
			return;
		}
		boolean isExist = user_check_is_exit(c, userinfo.getUserid());
		if (!isExist) {
			userAddInfo(c, userinfo);

		}else{
			userUpdateInfo(c,userinfo);
		}
	}

	private synchronized static void userAddInfo(Context c, Auto_BeanUserInfoOneItem userinfo) {
		String sql = "insert into user_info (user_id,user_name,user_sign,user_sex,pic_for_user_avatar,expand_info,sort_key,user_is_manage,game_id,last_online_time,user_pop,user_game_level) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// Every null field is bound as an empty string except user_is_manage, which defaults to
		// "0", so no column receives null from this insert.
		Auto_DbHelper.db_exec(c, sql, new String[] { userinfo.getUserid() != null ? userinfo.getUserid() : "",
													 userinfo.getNickname() != null ? userinfo.getNickname() : "",
													 userinfo.getSignature() != null ? userinfo.getSignature() : "", 
													 userinfo.getGender() != null ? userinfo.getGender() : "",
													 userinfo.getPicforuseravatar() != null ? userinfo.getPicforuseravatar() : "",
													 userinfo.getExpandInfo() != null ? userinfo.getExpandInfo() : "",
													 userinfo.getSortKey() != null ? userinfo.getSortKey() : "",
													 userinfo.getUserIsManage() != null ? userinfo.getUserIsManage() : "0",
													 userinfo.getGameId() != null ? userinfo.getGameId() : "",
													 userinfo.getLastOnlineTime() != null ? userinfo.getLastOnlineTime() : "",
													 userinfo.getPopularity() != null ? userinfo.getPopularity() : "",
													 userinfo.getGamelevel() != null ? userinfo.getGamelevel() : ""});

	}

	/**
	 * Text fields are written only when non-empty, while last_online_time, user_pop and
	 * user_game_level are written whenever non-null. An empty string can therefore clear those
	 * three columns but none of the others.
	 */
	public synchronized static void userUpdateInfo(Context c, Auto_BeanUserInfoOneItem userinfo) {
		if (userinfo != null) {
			ArrayList<String> paramsList = new ArrayList<String>();
			String result = "UPDATE user_info set ";
			String params = "";
			if (!TextUtils.isEmpty(userinfo.getNickname())){
				params += " user_name=?,";
				paramsList.add(userinfo.getNickname());
			}
			if (!TextUtils.isEmpty(userinfo.getSignature())) {
				params += " user_sign=?,";
				paramsList.add(userinfo.getSignature());
			}
			if (!TextUtils.isEmpty(userinfo.getGender())) {
				params += " user_sex=?,";
				paramsList.add(userinfo.getGender());
			}
			if (!TextUtils.isEmpty(userinfo.getPicforuseravatar())) {
				params += " pic_for_user_avatar=?,";
				paramsList.add(userinfo.getPicforuseravatar());
			}
			if (!TextUtils.isEmpty(userinfo.getSortKey())) {
				params += " sort_key=?,";
				paramsList.add(userinfo.getSortKey());
			}
			if (!TextUtils.isEmpty(userinfo.getExpandInfo())) {
				params += "expand_info=?,";
				paramsList.add(userinfo.getExpandInfo());
			}
			if (!TextUtils.isEmpty(userinfo.getUserIsManage())) {
				params += "user_is_manage =?,";
				paramsList.add(userinfo.getUserIsManage());
			}
			if (!TextUtils.isEmpty(userinfo.getGameId())) {
				params += "game_id =?,";
				paramsList.add(userinfo.getGameId());
			}
			if (userinfo.getLastOnlineTime() != null) {
				params += "last_online_time =?,";
				paramsList.add(userinfo.getLastOnlineTime());
			}
			if (userinfo.getPopularity() != null) {
				params += "user_pop =?,";
				paramsList.add(userinfo.getPopularity());
			}
			if (userinfo.getGamelevel() != null) {
				params += "user_game_level =?,";
				paramsList.add(userinfo.getGamelevel());
			}
			// Each SET fragment ends with a comma, so cutting at the last comma removes the
			// trailing one. With nickname and gender set, the clause becomes " user_name=?,
			// user_sex=?".
			if(params != null && params.length() > 0){
				int last = params.lastIndexOf(",");
				params = params.substring(0,last);
			}
			
			// user_id is appended last to match the final marker in the WHERE clause.
			result = result + params + " where user_id=?";
			paramsList.add(userinfo.getUserid());
			String[] listparams = new String[paramsList.size()];
			listparams = paramsList.toArray(listparams);
			Auto_DbHelper.db_exec(c, result, listparams);
		}
	}

	/**
	 * 根据保存用户的最大限制，删除最早更新，且超过最大值得用户
	 */
	public synchronized static void DelSessionTimeoutEX(Context mContext) {
		// Keeps the MAXUSERCOUNT newest rows by adate and deletes any row whose id is below the
		// smallest id among them. With 600 rows whose ids rise with adate, the newest 500 are ids
		// 101 to 600, so ids 1 to 100 are removed. Where adate order and id order differ, a row
		// outside the newest 500 but with a higher id stays.
		String str_delete = "delete from user_info where id < (select min(id) from (select id from user_info order by adate desc limit ?))";
		Auto_DbHelper.db_exec(mContext, str_delete, new String[] { String.valueOf(MAXUSERCOUNT) });
	}

	public synchronized static void user_delete(Context c, String userid) {
		// Runs execSQL directly on a writable database instead of going through db_exec.
		SQLiteDatabase db = Auto_DbHelper.db_create(c).getWritableDatabase();
		String result = "delete from user_info where user_id=?";
		db.execSQL(result, new Object[] { userid });
	}

	/**
	 * 检查用户是否已经存在与好友列表
	 */
	public static boolean user_check_is_exit(Context c, String userId) {
		boolean isExist = false;
		// The user counts as present only when the matching row's id column parses to an integer
		// above 0. A null userId, a missing row, a query error or an unparseable id all give
		// false. This method is not synchronized itself but is called from the synchronized
		// user_inser_info_2_db.
		String sql = "select id from user_info where user_id=?";
		String result = null;
		if (userId != null) {
			Cursor cursor = null;
			try {
				cursor = Auto_DbHelper.db_create(c).getReadableDatabase().rawQuery(sql, new String[] { userId });
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
			} catch (Exception e) {
				result = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result != null && result.length() > 0) {
			try {
                int count = Integer.valueOf(result);
                if (count > 0) {
                    isExist = true;
                }
            } catch (Exception e) {
            }
		}
		return isExist;
	}

	
	/**
	 * 根据userid，获取用户信息
	 */
	public synchronized static Auto_BeanUserInfoOneItem user_get_info(Context context, String userid) {
		Auto_BeanUserInfoOneItem userinfo = null;
		if (context != null) {
			// A null context or an empty userid returns null without querying, and a missing row
			// also returns null.
			if (userid != null && !userid.equals("") && userid.length() > 0) {
				String result = "select * from user_info where user_id=?";
				Cursor cursor = Auto_DbHelper.db_create(context).getReadableDatabase().rawQuery(result, new String[] { userid });
				try {
					if (cursor != null && cursor.moveToFirst()) {
						userinfo = new Auto_BeanUserInfoOneItem();
						// user_id is read with getInt and turned back into text, so the bean
						// receives its integer form.
						userinfo.setUserid(String.valueOf(cursor.getInt(cursor.getColumnIndex("user_id"))));
						userinfo.setNickname(cursor.getString(cursor.getColumnIndex("user_name")));
						userinfo.setSignature(cursor.getString(cursor.getColumnIndex("user_sign")));
						userinfo.setGender(cursor.getString(cursor.getColumnIndex("user_sex")));
						userinfo.setPicforuseravatar(cursor.getString(cursor.getColumnIndex("pic_for_user_avatar")));
						userinfo.setExpandInfo(cursor.getString(cursor.getColumnIndex("expand_info")));
						userinfo.setUserIsManage(cursor.getString(cursor.getColumnIndex("user_is_manage")));
						userinfo.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
						userinfo.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
						userinfo.setLastOnlineTime(cursor.getString(cursor.getColumnIndex("last_online_time")));
						userinfo.setPopularity(cursor.getString(cursor.getColumnIndex("user_pop")));
						userinfo.setGamelevel(cursor.getString(cursor.getColumnIndex("user_game_level")));
					}
					
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

		}
		return userinfo;
	}

	
	
	public synchronized static void update_user_one_value(Context c, String user_id, String name, String values) {
		try {
			// name is pasted into the SQL as a column name and must match a column of user_info;
			// only values and user_id are bound. Exceptions are printed and swallowed, so callers
			// get no signal of failure.
			String result = "update user_info set " + name + "=? where user_id=?";
			Auto_DbHelper.db_exec(c, result, new String[] { values, user_id });
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

}
