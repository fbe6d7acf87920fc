/*
 * Keeps the signed-in account in the user_login table. isLogin reports whether any row exists, and
 * getLoginInfo reads the first row back. addLogin only inserts, so a caller that wants a single
 * stored account clears the table with deleteLogin before adding. Password and phone updates match
 * rows by user_id.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

public class Auto_c_db_help_login {

	
	public static synchronized void addLogin(Context mContext, Auto_LoginBean logbean) {
		String sql = "insert into user_login (game_id,user_id,phone_num,user_pwd,"
				+ "phone_mac,login_time)"
				+ "VALUES (?,?,?,?,?,?)";
		// Bean getters map onto columns by position: getLogin_num fills phone_num, getLogin_pwd
		// fills user_pwd, and getLogin_mac fills phone_mac.
		String[] listparams = {
				logbean.getGame_id(),logbean.getUser_id(),logbean.getLogin_num(),
				logbean.getLogin_pwd(),logbean.getLogin_mac(),logbean.getLogin_time()
			};
		Auto_DbHelper.db_exec(mContext, sql, listparams);
	}

	
	public static synchronized void deleteLogin(Context mContext) {
		String sql = "delete  from user_login" ;
		Auto_DbHelper.db_exec(mContext, sql);
	}

	
	public static synchronized void updateLoginpwd(Context mContext, String uid, String pwd) {
		String sql = "UPDATE user_login set user_pwd = ?" + 
				" where user_id = ?" ;
		// Bound as pwd then uid, matching the SET then WHERE order of the markers. Every row with
		// that user_id is changed.
		Auto_DbHelper.db_exec(mContext, sql, new String[] { pwd, uid });
	}

	
	public static synchronized void updateLoginnum(Context mContext, String uid, String vaule) {
		String sql = "UPDATE user_login set phone_num = ?" + 
				" where user_id = ?" ;
		Auto_DbHelper.db_exec(mContext, sql, new String[] { vaule, uid });
	}

	
	/**
	 * Any row at all counts as signed in. A failed query is treated as zero rows and returns
	 * false.
	 */
	public static synchronized boolean isLogin(Context mContext) {
		boolean isLoged = false;
		
		String sql = "select count(*) from user_login";
		int count = 0;
		Cursor cursor = null;
		try{
			SQLiteDatabase db = Auto_DbHelper.db_create(mContext).getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
		}catch(Exception e){
			count = 0;
		}finally{
			if(cursor != null) cursor.close();
		}
		
		if(count != 0) isLoged = true;
		
		return isLoged;
	}

	
	public static synchronized Auto_LoginBean getLoginInfo(Context mContext) {
		String sql = " select  * from user_login ";
		Cursor cursor = Auto_DbHelper.db_create(mContext).getReadableDatabase().rawQuery(sql, null);
		
		Auto_LoginBean loginBean = new Auto_LoginBean();
		// With no rows, the returned bean is new and unfilled rather than null, so callers get a
		// bean either way. With several rows, only the first the cursor returns is read.
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			loginBean.setGame_id( cursor.getString(cursor.getColumnIndex("game_id")));
			loginBean.setUser_id( cursor.getString(cursor.getColumnIndex("user_id")));
			loginBean.setLogin_num( cursor.getString(cursor.getColumnIndex("phone_num")));
			loginBean.setLogin_pwd( cursor.getString(cursor.getColumnIndex("user_pwd")));
			loginBean.setLogin_mac( cursor.getString(cursor.getColumnIndex("phone_mac")));
			loginBean.setLogin_time( cursor.getString(cursor.getColumnIndex("login_time")));
		}
		if(cursor != null) cursor.close();
		return loginBean;
	}

}
