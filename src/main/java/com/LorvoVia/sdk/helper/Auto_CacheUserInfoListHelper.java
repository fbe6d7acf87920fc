package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.discussion.Auto_BroadcastData;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户信息缓存：内存、user_info表，都没有时请讨论服务从服务器下载(广播type 1281)
 */
public class Auto_CacheUserInfoListHelper {
	/** 某个用户的信息更新后发出的本地广播，extra "user_id" */
	public static final String ACTION_USER_INFO_UPDATE = "define_broadcast_user_info_update";

	private static Auto_CacheUserInfoListHelper instance;
	private final Map<String, Auto_BeanUserInfoOneItem> users = new ConcurrentHashMap<String, Auto_BeanUserInfoOneItem>();
	/** 正在下载信息的用户，避免重复请求 */
	private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized Auto_CacheUserInfoListHelper getInstance() {
		if (instance == null) {
			instance = new Auto_CacheUserInfoListHelper();
		}
		return instance;
	}

	/**
	 * 缓存中没有时返回null，并开始下载该用户的信息
	 */
	public Auto_BeanUserInfoOneItem getUserInfo(Context context, String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		Auto_BeanUserInfoOneItem user = users.get(userId);
		if (user == null) {
			user = Auto_c_db_help_user_info.user_get_info(context, userId);
			if (user != null) {
				users.put(userId, user);
			} else if (downloading.add(userId)) {
				Intent intent = new Intent(Auto_AppDefine.addPrefix(context, "define_activity_broadcast_action_myself_send_2_svr"));
				intent.putExtra("content", new Auto_BroadcastData(1281, "", userId, "", ""));
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
		return user;
	}

	public void removeDownloadingInfo(String userId) {
		downloading.remove(userId);
	}

	public void updateUserInfo(Context context, Auto_BeanUserInfoOneItem user) {
		updateUserInfo(context, user, false);
	}

	/**
	 * 合并进缓存并写入user_info表
	 *
	 * @param notify 为true时发出用户信息更新的本地广播
	 */
	public void updateUserInfo(Context context, Auto_BeanUserInfoOneItem user, boolean notify) {
		if (user == null || TextUtils.isEmpty(user.getUserid())) {
			return;
		}
		Auto_BeanUserInfoOneItem cached = users.get(user.getUserid());
		if (cached != null) {
			cached.update(user);
		} else {
			users.put(user.getUserid(), user);
		}
		Auto_c_db_help_user_info.user_inser_info_2_db(context, cached != null ? cached : user);
		if (notify) {
			Intent intent = new Intent(Auto_AppDefine.addPrefix(context, ACTION_USER_INFO_UPDATE));
			intent.putExtra("user_id", user.getUserid());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
