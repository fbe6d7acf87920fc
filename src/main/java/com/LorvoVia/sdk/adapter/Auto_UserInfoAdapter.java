/*
 * Binds a list of Auto_BeanFriend to user rows in contact mode, with letter section headers, or in
 * search mode, with the ID and the follow status. Row taps go to an optional ItemOnClickLister,
 * which is given the position. The constructor registers a local broadcast receiver for user-info
 * updates. When an update arrives, matching beans are refreshed from the shared user cache and the
 * list is redrawn. Only removeAutoUpdateInfoReceiver unregisters the receiver, so the owner has to
 * call it when done.
 */
package com.LorvoVia.sdk.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用户列表：头像、昵称、签名。mode为207(好友)时每个字母的第一行显示字母标题；
 * 为127(查找结果)时显示ID与关注关系。某个用户的信息更新后(本地广播)刷新该行。
 */
public class Auto_UserInfoAdapter extends BaseAdapter {
	/** 查找结果 */
	public static final int MODE_SEARCH = 127;
	/** 好友 */
	public static final int MODE_CONTACT = 207;

	public interface ItemOnClickLister {
		void onItemOnClick(int postion);
	}

	private Context mContext;
	private List<Auto_BeanFriend> list;
	/**
	 * MODE_SEARCH or MODE_CONTACT. Any other value shows neither section headers nor follow
	 * status, only avatar, nickname and signature.
	 */
	private int mode;
	private ItemOnClickLister itemOnClickLister;

	private BroadcastReceiver autoUpdateInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = intent.getStringExtra("user_id");
			Auto_BeanUserInfoOneItem user = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mContext, userId);
			// A broadcast for an id the cache has no entry for is ignored.
			if (user == null) {
				return;
			}
			for (Auto_BeanFriend friend : list) {
				// Every entry with that id is updated, so duplicates stay in step. An entry that
				// is the cached object itself is skipped.
				if (userId.equals(friend.getUserid()) && friend != user) {
					friend.update(user);
				}
			}
			notifyDataSetChanged();
		}
	};

	public Auto_UserInfoAdapter(Context context, List<Auto_BeanFriend> list, int mode) {
		this.mContext = context;
		this.list = list;
		this.mode = mode;
		LocalBroadcastManager.getInstance(context).registerReceiver(autoUpdateInfoReceiver,
				new IntentFilter(Auto_AppDefine.addPrefix(context, Auto_CacheUserInfoListHelper.ACTION_USER_INFO_UPDATE)));
	}

	public void setItemOnClickListener(ItemOnClickLister listener) {
		this.itemOnClickLister = listener;
	}

	public void removeAutoUpdateInfoReceiver() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(autoUpdateInfoReceiver);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Auto_BeanFriend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					Auto_ResourceUtils.getLayoutResId(mContext, "auto_user_item"), parent, false);
		}
		Auto_BeanFriend friend = list.get(position);
		View alphaLayout = convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_contact_alpha_layout"));
		TextView alpha = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_contact_alpha_tex"));
		ImageView head = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_user_head_img"));
		TextView nickname = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_user_nickname_tex"));
		TextView sign = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_user_extra1"));
		TextView attent = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_user_attent_tex"));

		// 好友列表：字母与上一行不同时显示字母标题
		if (mode == MODE_CONTACT && (position == 0 || !list.get(position - 1).getAlpha().equals(friend.getAlpha()))) {
			alphaLayout.setVisibility(View.VISIBLE);
			alpha.setText(friend.getAlpha());
		} else {
			alphaLayout.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(Auto_CharHelper.AvatarUrl(mContext, friend.getPicforuseravatar()), head,
				Auto_ImageLoaderHelper.getInstance().getOptions(6));
		nickname.setText(friend.getNickname());
		sign.setText(friend.getSignature());
		// 查找结果：ID与关注关系(relation 1已关注，2互相关注)
		if (mode == MODE_SEARCH) {
			// In search mode the signature view is reused for the ID, overwriting the signature
			// set just above.
			sign.setText("ID：" + friend.getUserid());
			// Relation 1 shows "已关注" and 2 shows "互相关注"; any other value hides the label.
			attent.setVisibility(friend.getRelationFlag() == 1 || friend.getRelationFlag() == 2 ? View.VISIBLE : View.GONE);
			attent.setText(friend.getRelationFlag() == 2 ? "互相关注" : "已关注");
		} else {
			attent.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind, so a recycled row reports its current position.
		convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_contact_item_layout")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemOnClickLister != null) {
							itemOnClickLister.onItemOnClick(position);
						}
					}
				});
		return convertView;
	}
}
