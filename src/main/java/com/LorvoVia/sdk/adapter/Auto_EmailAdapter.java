/*
 * Shows mail entries, one row per Auto_EmailBean: sender avatar and name, the content, the send
 * time, and an icon and text color that tell read from unread. setSelected stores one row position
 * and redraws, and getView then activates only that row's layout. Rows are recycled, so every
 * property is set again on each bind.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 邮件列表：发件人头像、发件人、内容、时间、已读/未读图标；长按选中的一行高亮
 */
public class Auto_EmailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Auto_EmailBean> list;
	/**
	 * Position of the highlighted row; -1, the start value, matches no row. It is a plain index,
	 * so after inserts or removals it can point at a different entry until setSelected is called
	 * again.
	 */
	private int selected = -1;

	public Auto_EmailAdapter(Context context, ArrayList<Auto_EmailBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 选中第position行，-1为不选 */
	public void setSelected(int position) {
		selected = position;
		// A full redraw is needed because both the previously selected row and the new one change.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_list_item"), parent, false);
		}
		Auto_EmailBean bean = list.get(position);
		View layout = convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_layout"));
		ImageView img = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_img"));
		TextView title = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_title"));
		TextView content = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_content"));
		TextView time = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_time"));
		ImageView read = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_read"));

		// activated, not selected: ListView resets each row's selected state when it lays it out
		layout.setActivated(position == selected);
		ImageLoader.getInstance().displayImage(Auto_CharHelper.AvatarUrl(mContext, bean.getAvatarImg()), img,
				Auto_ImageLoaderHelper.getInstance().getOptions(6));
		title.setText(bean.getSenderName());
		content.setText(bean.getEmailContent());
		time.setText(Auto_ServerTimeHelper.changeChatTime(bean.getSendTime()));
		// is_read：0未读，1已读
		boolean isRead = bean.getIsread() == 1;
		read.setImageResource(Auto_ResourceUtils.getDrawableResId(mContext, isRead ? "auto_email_read" : "auto_email_new"));
		// Title and content share one color, so a read or unread mail is styled as a whole.
		int color = Auto_ResourceUtils.getColorResId(mContext, isRead ? "auto_email_read_color" : "auto_email_noread_color");
		title.setTextColor(mContext.getResources().getColor(color));
		content.setTextColor(mContext.getResources().getColor(color));
		return convertView;
	}
}
