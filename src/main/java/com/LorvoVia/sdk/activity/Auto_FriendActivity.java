/*
 * Shows another user's profile and lets the signed-in user add or remove that user as a friend.
 * onCreate shows any cached profile at once. It reads the friend relation from the local friend
 * list before enabling the button, then asks the server for a fresh profile, which replaces the
 * shown data and the cache. A click sends an add or delete request. On success isFriend is set
 * from the server's answer and the button is refreshed, and the server friend list is reloaded
 * before a local broadcast is sent. isFriend is the state shared by the local-list callback, the
 * click and the request callbacks.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.helper.http.contact.Auto_ContactLoader;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户资料："user_id"的用户(资料由服务器mid 1006取得)，加为好友或取消好友。
 * 好友关系变化后从服务器重新加载好友列表，再发出本地广播"LORVOVIA_FRIEND_UPDATE"让好友列表刷新。
 */
public class Auto_FriendActivity extends Auto_ActionbarBaseActivity {

	private Context mContext;
	private String userId;
	private String myId;
	private boolean isFriend;
	private ImageView img;
	private TextView name, id, sign, level, pop;
	private Button addBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_friend_activity"));
		setTitlebarTitle(getString(Auto_ResourceUtils.getStringResId(mContext, "auto_friend_info")));
		userId = getIntent().getStringExtra("user_id");
		myId = Auto_UserHelper.getUserid(mContext);

		img = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_img"));
		name = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_name"));
		id = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_id"));
		sign = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_sign"));
		level = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_level"));
		pop = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_pop"));
		addBtn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_friend_add_btn"));
		// userId comes straight from the "user_id" extra; when that extra is missing the screen
		// shows "ID：null" and the button is hidden.
		id.setText("ID：" + userId);
		// 自己的资料不能加好友；好友关系读出之前按钮不可点
		addBtn.setVisibility(userId == null || userId.equals(myId) ? View.GONE : View.VISIBLE);
		// Stays disabled until the local friend list answers, so a click cannot act on the default
		// isFriend of false.
		addBtn.setEnabled(false);
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFriend();
			}
		});

		// Cached data is shown at once; with no cache entry the fields keep their layout text
		// until the server answers.
		Auto_BeanUserInfoOneItem cached = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mContext, userId);
		if (cached != null) {
			showUser(cached);
		}
		// contains compares with userId.equals, so it relies on userId being non-null whenever the
		// returned list has entries.
		Auto_ContactLoader.getInstance().loadLoaclFriends(mContext, myId, new Auto_ContactLoader.LoaderCallback() {
			@Override
			public void loaderFriend(List<Auto_BeanFriend> data, int type) {
				isFriend = contains(data);
				refreshButton();
			}
		});
		requestUserInfo();
	}

	/** 资料：mid 1006 */
	private void requestUserInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", 1006);
		map.put("friendcode", userId);
		map.put("usercode", myId);
		map.put("gameid", Auto_UserHelper.getGameId(mContext));
		map.put("use_inner_account", Auto_UserHelper.getUse_inner_account(mContext));
		Auto_HttpClientEx.hcWaitPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_HttpSimpleAsyncCallback(this, true) {
			@Override
			public void onSuccess(Object[] param) {
				super.onSuccess(param);
				JSONObject json = ((JSONObject) param[0]).optJSONObject("user_detail");
				// A missing "user_detail" leaves the current display; isFinishing() keeps the
				// views of a closing screen untouched.
				if (json != null && !isFinishing()) {
					Auto_BeanUserInfoOneItem user = new Auto_BeanUserInfoOneItem(json);
					// The cache is updated before the display, so the next screen that opens this
					// user starts from the fresh data.
					Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(mContext, user, true);
					showUser(user);
				}
			}

			@Override
			public void onFailure(Object[] param) {
				super.onFailure(param);
				// On failure param[0] is read as an Auto_BeanHttpError and its description is
				// shown; the display keeps whatever it had.
				Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) param[0]).description);
			}
		});
	}

	private void showUser(Auto_BeanUserInfoOneItem user) {
		ImageLoader.getInstance().displayImage(Auto_CharHelper.AvatarUrl(mContext, user.getPicforuseravatar()), img,
				Auto_ImageLoaderHelper.getInstance().getOptions(6));
		name.setText(user.getNickname());
		sign.setText(user.getSignature());
		level.setText("等级：" + user.getGamelevel());
		pop.setText("人气：" + user.getPopularity());
	}

	private boolean contains(List<Auto_BeanFriend> friends) {
		if (friends != null) {
			for (Auto_BeanFriend friend : friends) {
				if (userId.equals(friend.getUserid())) {
					return true;
				}
			}
		}
		return false;
	}

	private void refreshButton() {
		addBtn.setEnabled(true);
		addBtn.setText(getString(Auto_ResourceUtils.getStringResId(mContext,
				isFriend ? "auto_friend_has_make_friend" : "auto_friend_make_friend")));
	}

	/** 加为好友(mid 1013)或取消好友(mid 1014) */
	private void changeFriend() {
		// Disabling the button while a request is out stops a second click from sending another
		// request. add is captured now because isFriend can change before the callbacks run.
		addBtn.setEnabled(false);
		final boolean add = !isFriend;
		Auto_HttpSimpleAsyncCallback callback = new Auto_HttpSimpleAsyncCallback(this, true) {
			@Override
			public void onSuccess(Object[] obj) {
				super.onSuccess(obj);
				// isFriend comes from the server's answer, not from add: a non-zero Integer means
				// the two are friends afterwards.
				isFriend = (Integer) obj[0] != 0;
				if (add) {
					// A tip is shown only after an add; a successful delete shows none.
					Auto_WindowHelper.showTips(mContext, getString(Auto_ResourceUtils.getStringResId(mContext, "auto_firend_has_make_friend_tips")));
				}
				refreshButton();
				// The broadcast is sent from the reload's callback, so it goes out only after the
				// server friend list has been loaded again; its callback ignores the list it gets.
				Auto_ContactLoader.getInstance().loadServerFriends(mContext, myId, null, new Auto_ContactLoader.LoaderCallback() {
					@Override
					public void loaderFriend(List<Auto_BeanFriend> data, int type) {
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("LORVOVIA_FRIEND_UPDATE"));
					}
				});
			}

			@Override
			public void onFailure(Object[] obj) {
				super.onFailure(obj);
				Auto_WindowHelper.showTips(mContext, getString(Auto_ResourceUtils.getStringResId(mContext,
						add ? "auto_friend_make_friend_fail" : "auto_friend_del_friend_fail")));
				// After a failure isFriend is unchanged, so the button is enabled again with the
				// label it had before.
				refreshButton();
			}
		};
		if (add) {
			Auto_AccountHttphelper.addFriends(mContext, myId, userId, callback);
		} else {
			Auto_AccountHttphelper.DelFriend(mContext, myId, userId, callback);
		}
	}
}
