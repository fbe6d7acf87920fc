/*
 * Binds a discussion group's topics to a ListView. Each row's view and binding belong to an
 * AutoCenterListViewTopicMsgItem, created once per new row and kept in the view's tag. A reused
 * row gets its item back from the tag and refills it with the topic, the group and the row
 * position. The list is held by reference, so the owner changes it and calls notifyDataSetChanged.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.LorvoVia.sdk.bean.discussion.AutoCenterListViewTopicMsgItem;
import com.LorvoVia.sdk.bean.discussion.Auto_c_bean_message_main;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;

import java.util.List;

/**
 * 一个讨论组的主题列表，每行由AutoCenterListViewTopicMsgItem生成(保存在行的tag中)
 */
public class Auto_DiscussionListViewAdapter extends BaseAdapter {

	/** 主题行上的操作 */
	public interface OnItemOptionalClicklistener {
	}

	private Context mContext;
	private Auto_c_group_bean groupInfo;
	private List<Auto_c_bean_message_main> list;

	public Auto_DiscussionListViewAdapter(Context context, Auto_c_group_bean groupInfo, List<Auto_c_bean_message_main> list) {
		this.mContext = context;
		this.groupInfo = groupInfo;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AutoCenterListViewTopicMsgItem item;
		if (convertView == null) {
			item = new AutoCenterListViewTopicMsgItem(mContext);
			convertView = item.GetView();
			convertView.setTag(item);
		} else {
			item = (AutoCenterListViewTopicMsgItem) convertView.getTag();
		}
		item.fill_data(mContext, list.get(position), groupInfo, position);
		return convertView;
	}
}
