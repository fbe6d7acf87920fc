/*
 * Binds one reply row of the topic detail screen. The constructor finds child views by resource
 * name through Auto_ResourceUtils and builds the avatar image options once. setData then fills
 * name, avatar, time and text from a reply message and attaches the click handlers. user_info is
 * shared by setData, the click handlers and setUserInfo. updateUserInfo refreshes it from the user
 * cache and redraws name and avatar, for rows bound before their sender was cached.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.utils.Auto_CallOtherUtil;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;
import com.LorvoVia.sdk.view.Auto_CallOtherTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class Auto_TopicDetailListViewReplyMsgItem {
	private LinearLayout replyMsgArea;
	
	private ImageView m_reply_user_head_img;
	private TextView m_reply_user_name;
	private ImageView m_reply_user_manage_icon;
	private Auto_CallOtherTextView m_reply_content_text;
	private TextView m_reply_time;
	
	private DisplayImageOptions options_head;
	private String url = "";
	private Auto_BeanUserInfoOneItem user_info;
	/**
	 * The one drawable used as the loading, empty-URI and failure placeholder in options_head.
	 */
	private int commDefaulthead;
	private Auto_MessageItem replyMsgInfo;
	private Auto_TopicDetailActivity mActivity;
	public Auto_TopicDetailListViewReplyMsgItem(Auto_TopicDetailActivity activity, View convertView) {

		mActivity = activity;
		replyMsgArea=(LinearLayout)convertView
				.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_ll_reply_listview_msg_area"));
		m_reply_user_head_img = (ImageView) convertView
				.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_id_reply_listview_msg_user_head_img"));
		m_reply_user_name = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_id_reply_listview_msg_nomal_top_name"));
		m_reply_user_manage_icon = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_iv_reply_listview_user_manage"));
		m_reply_content_text = (Auto_CallOtherTextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(
				activity, "auto_id_reply_listview_msg_nomal_top_text"));
		m_reply_time = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(activity, "auto_id_reply_listview_msg_nomal_top_time"));
		
		commDefaulthead = Auto_ResourceUtils.getDrawableResId(activity,
				"auto_default_avatar_ridius");
		
		// resetViewBeforeLoading clears an image left in a recycled row before the new avatar
		// arrives. RGB_565 stores no alpha and uses two bytes per pixel instead of four.
		// EXACTLY_STRETCHED scales the bitmap to the view's size.
		options_head = new DisplayImageOptions.Builder().showImageOnLoading(commDefaulthead)
				.showImageForEmptyUri(commDefaulthead).showImageOnFail(commDefaulthead)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(200)).build();
		
		// Set once here rather than in setData, because the view instance is reused for every
		// reply bound to this holder.
		m_reply_content_text.setAvoidClickRepeat(true);
		
	}
	public void setData(final Auto_MessageItem message_detail_main,final Auto_MessageItem replyMsgInfo) {
		this.replyMsgInfo = null;
		this.replyMsgInfo = replyMsgInfo;
		
		// Looks up the sender in the shared user-info cache; a miss returns null and takes the
		// else branch.
		user_info = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mActivity, replyMsgInfo.getUser_send_id());
		// When the user is not cached yet the name is cleared and the default head is shown until
		// updateUserInfo is called.
		if (user_info != null) {
			setUserInfo();
		} else {
			m_reply_user_name.setText("");
			// A null URI makes the image loader show the showImageForEmptyUri placeholder, which
			// is commDefaulthead, in place of any avatar left from a previous bind.
			ImageLoader.getInstance().displayImage(null, m_reply_user_head_img, options_head);
		}
		
		// Formats the long server time. When the JSON lacked the field it is -1, as set by
		// Auto_MessageContent.constructJson.
		String time_str = Auto_ServerTimeHelper.changeChatTime(replyMsgInfo.getmMessageContent()
				.getMessage_svr_send_time_long());
		m_reply_time.setText(time_str);
		
		// Only type 2001 (text) shows the content view; for other types it stays hidden.
		m_reply_content_text.setVisibility(View.GONE);
		// getMessage_type returns a String here, and a non-numeric value makes parseInt throw a
		// NumberFormatException out of setData.
		if (Integer.parseInt(replyMsgInfo.getMessage_type()) == 2001) {
			//文本消息
			if (replyMsgInfo.getmMessageContent().getMessage_text() == null
					|| replyMsgInfo.getmMessageContent().getMessage_text().length() <= 0) {
				m_reply_content_text.setVisibility(View.GONE);
			}
			else {
				m_reply_content_text.setVisibility(View.VISIBLE);
				
				// The converted text is written back into the message content, so the stored
				// message changes. A later bind of the same item runs the conversion again on text
				// that has already been converted.
				String str_message = replyMsgInfo.getmMessageContent().getMessage_text();
				str_message = Auto_StringUtil.replaceAllSTR___SPLITET(str_message);
				replyMsgInfo.getmMessageContent().setMessage_text(str_message);
				m_reply_content_text.setText(replyMsgInfo.getmMessageContent().getMessage_text());
				// Returning true consumes the long press on the text, so it does not reach
				// replyMsgArea's long-click handler.
				m_reply_content_text.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						
						return true;
					}
				});
			}
		} 
		
		m_reply_content_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Auto_CallOtherUtil.isClickingAt is static and shared by all rows. When set, this
				// click is swallowed and the flag reset, so one press is not handled twice.
				if (Auto_CallOtherUtil.isClickingAt) {
					Auto_CallOtherUtil.isClickingAt = false;
				} else {
					if(!replyMsgInfo.getmMessageContent().isB_is_my_message() && user_info == null)
					{}
				}
			}
		});
		replyMsgArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Auto_CallOtherUtil.isClickingAt) {
					Auto_CallOtherUtil.isClickingAt = false;
				} else {
					if(!replyMsgInfo.getmMessageContent().isB_is_my_message() && user_info == null)
					{}
				}
			}
		});
		// Returning false leaves the long press unconsumed, so the system can still pass it on.
		replyMsgArea.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		m_reply_user_name.setOnClickListener(enterUserInfo);
		m_reply_user_head_img.setOnClickListener(enterUserInfo);
	}
	View.OnClickListener enterUserInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * Reads user_info, so callers must assign it first, as setData and updateUserInfo do.
	 */
	private void setUserInfo() {
		if (user_info != null) {
			url = Auto_CharHelper.AvatarUrl(mActivity,
					user_info.getPicforuseravatar());
			ImageLoader.getInstance().displayImage(url,
					m_reply_user_head_img, options_head);
			
			// "0" or no flag means a normal user; any other value shows the manager nickname and
			// the system avatar instead of the user's own.
			if ("0".equals(user_info.getUserIsManage()) || TextUtils.isEmpty(user_info.getUserIsManage())) {
				this.m_reply_user_name.setText(Auto_CharHelper
						.convertSymbol(user_info.getNickname()));
				url = Auto_CharHelper.AvatarUrl(mActivity,
						user_info.getPicforuseravatar());
				ImageLoader.getInstance().displayImage(url,
						this.m_reply_user_head_img, options_head);
			} else {
				this.m_reply_user_name.setText(Auto_ResourceUtils
						.getStringResId(mActivity, "auto_manager_nickname"));
				url = Auto_CharHelper.AvatarUrl(mActivity,
						"auto_email_system.png");
				ImageLoader.getInstance().displayImage(url,
						this.m_reply_user_head_img, options_head);
			}
			// Hidden in both branches, so the manage icon never shows for a cached user.
			m_reply_user_manage_icon.setVisibility(View.GONE);
		} else {
			// Reached only when updateUserInfo's lookup still misses the cache. It sets the
			// default head as the view background and leaves the name unchanged.
			m_reply_user_head_img.setBackgroundResource(commDefaulthead);
		}
	}
	/**
	 * The given userId is not checked against the bound reply's sender, so callers must pass the
	 * id that matches this row.
	 */
	public void updateUserInfo(String userId) {
		user_info = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(
				mActivity, userId);
		Auto_TopicDetailListViewReplyMsgItem.this.setUserInfo();
	}
}
