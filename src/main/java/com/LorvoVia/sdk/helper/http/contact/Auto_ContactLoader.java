/*
 * Loads the signed-in user's friend list from the local database or from the server.
 * loadLoaclFriends reads user_friend joined with user_info on the shared worker pool and posts the
 * list to the main looper as TYPE_LOCAL. loadServerFriends asks Auto_AccountHttphelper for the
 * list, rewrites the stored rows through saveFriends and reports TYPE_SERVER_OK. On failure it
 * hands back the caller's current list as TYPE_SERVER_FAILED, so a single LoaderCallback can tell
 * all three outcomes apart.
 */
package com.LorvoVia.sdk.helper.http.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表：本地(user_friend表加user_info表)与服务器(mid 1012)，回调在主线程
 */
public class Auto_ContactLoader {
	/** 本地数据 */
	public static final int TYPE_LOCAL = 1;
	/** 服务器加载失败，回传调用方已有的列表 */
	public static final int TYPE_SERVER_FAILED = 2;
	/** 服务器加载成功 */
	public static final int TYPE_SERVER_OK = 3;

	/**
	 * Created lazily by getInstance; the loader keeps no per-call state, so all callers can share
	 * it.
	 */
	private static Auto_ContactLoader instance;

	public interface LoaderCallback {
		void loaderFriend(List<Auto_BeanFriend> data, int type);
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized Auto_ContactLoader getInstance() {
		if (instance == null) {
			instance = new Auto_ContactLoader();
		}
		return instance;
	}

	public void loadLoaclFriends(final Context context, final String uid, final LoaderCallback callback) {
		Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final List<Auto_BeanFriend> friends = readFriends(context, uid);
				// A Handler on the main looper makes the callback run on the UI thread, whichever
				// pool thread did the read.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.loaderFriend(friends, TYPE_LOCAL);
					}
				});
			}
		});
	}

	/**
	 * 从服务器加载好友并替换本地保存的好友；失败时回传current
	 */
	public void loadServerFriends(final Context context, final String uid, final List<Auto_BeanFriend> current,
								  final LoaderCallback callback) {
		Auto_AccountHttphelper.requestFriends(context, uid, new Auto_IAsyncCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object[] obj) {
				List<Auto_BeanFriend> friends = (List<Auto_BeanFriend>) obj[0];
				// Saving runs before the callback, so a loadLoaclFriends started after
				// TYPE_SERVER_OK reads these rows.
				saveFriends(context, uid, friends);
				callback.loaderFriend(friends, TYPE_SERVER_OK);
			}

			@Override
			public void onFailure(Object[] obj) {
				// The caller's own list goes back unchanged, so the screen can keep what it
				// already shows.
				callback.loaderFriend(current, TYPE_SERVER_FAILED);
			}
		});
	}

	private static void saveFriends(Context context, String uid, List<Auto_BeanFriend> friends) {
		// All of this user's rows are deleted first, so the table mirrors the server list; an
		// empty list leaves no stored friends.
		Auto_DbHelper.db_exec(context, "delete from user_friend where userid_for_myself = ?", new String[] { uid });
		for (Auto_BeanFriend friend : friends) {
			Auto_DbHelper.db_exec(context,
					"insert into user_friend (userid_for_myself,userid_for_friend,status,sort_key,relation_flag) VALUES (?,?,?,?,?)",
					new Object[] { uid, friend.getUserid(), 1, friend.getSortKey(), friend.getRelationFlag() });
			// readFriends takes nickname, avatar and the like from the joined user_info row, not
			// from user_friend.
			Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, friend);
		}
	}

	private static List<Auto_BeanFriend> readFriends(Context context, String uid) {
		List<Auto_BeanFriend> friends = new ArrayList<Auto_BeanFriend>();
		SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
		// An inner join, so a friend row with no matching user_info row is left out of the result.
		Cursor cursor = db.rawQuery("select u.*, f.relation_flag from user_friend f join user_info u"
				+ " on u.user_id = f.userid_for_friend where f.userid_for_myself = ?", new String[] { uid });
		try {
			while (cursor.moveToNext()) {
				Auto_BeanFriend friend = new Auto_BeanFriend();
				friend.setUserid(cursor.getString(cursor.getColumnIndex("user_id")));
				friend.setNickname(cursor.getString(cursor.getColumnIndex("user_name")));
				friend.setSignature(cursor.getString(cursor.getColumnIndex("user_sign")));
				friend.setGender(cursor.getString(cursor.getColumnIndex("user_sex")));
				friend.setPicforuseravatar(cursor.getString(cursor.getColumnIndex("pic_for_user_avatar")));
				friend.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
				friend.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
				friend.setRelationFlag(cursor.getInt(cursor.getColumnIndex("relation_flag")));
				friends.add(friend);
			}
		} finally {
			// Closed in finally so an exception while reading a column does not leak the cursor.
			cursor.close();
		}
		return friends;
	}
}
