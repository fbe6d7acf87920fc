/*
 * Discussion tab that switches between a list of groups and the topics of one group in the same
 * ListView. showGroup sets the mode and adapter, shows locally stored topics, then calls
 * loadServerData. Group mode fetches groups from the server; topic mode asks
 * Auto_DiscussionHttpHelper to load the group's topics and then re-reads them from the message
 * table. Both paths end in loaded, which updates the progress and empty views and reports to the
 * optional listener. A local broadcast of user-info updates refreshes the visible topic rows.
 */
package com.LorvoVia.sdk.fragment.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_DiscussionListViewAdapter;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.discussion.AutoCenterListViewTopicMsgItem;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_c_bean_message_main;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_GroupJsonParse;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讨论TAB：先列出讨论组(mid 1016)，点一个组显示它的主题(mid 1020，先显示本地保存的)；
 * 主题列表时点标题回到讨论组列表
 */
public class Auto_DiscussionFragment extends Auto_BaseMenuFragment {
	private Context mContext;
	private ListView listView;
	private View progress, noData;
	private TextView title;

	/**
	 * groups and groupAdapter's names are kept in the same order, so a row position indexes both.
	 */
	private List<Auto_c_group_bean> groups = new ArrayList<Auto_c_group_bean>();
	private ArrayAdapter<String> groupAdapter;
	/** 正在显示主题的讨论组，显示讨论组列表时为null */
	private Auto_c_group_bean group;
	/**
	 * One list shared with every topic adapter, so showTopics refills it in place.
	 */
	private List<Auto_c_bean_message_main> topics = new ArrayList<Auto_c_bean_message_main>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_discussion_fragment_layout"), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "discussion_mian_has_data_listview"));
		progress = getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_pgb_discussion_loading_progress"));
		noData = getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "discussion_main_no_data_layout"));
		title = (TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_discussion_main_window_titile"));
		// Starts empty; names are added when the group list arrives from the server.
		groupAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks only act in group-list mode; topic rows are handled by their own adapter
				// or views.
				if (group == null) {
					showGroup(groups.get(position));
				}
			}
		});
		getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_discussion_main_window_titile_layout"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title acts as back only while topics are shown.
						if (group != null) {
							showGroup(null);
						}
					}
				});
		// Unregistered in onDestroy; the action name is prefixed with the package so only this
		// app's broadcast is received.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(userInfoReceiver,
				new IntentFilter(Auto_AppDefine.addPrefix(mContext, Auto_CacheUserInfoListHelper.ACTION_USER_INFO_UPDATE)));
		// Starts in group-list mode, which also triggers the first server load.
		showGroup(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从主题详情回来：回复数、赞数可能变了
		if (group != null) {
			showTopics();
			loadServerData(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(userInfoReceiver);
	}

	/** 显示一个组的主题，null时显示讨论组列表 */
	private void showGroup(Auto_c_group_bean showGroup) {
		// Set before the adapter swap, because showTopics and loadServerData read this field.
		group = showGroup;
		if (group == null) {
			title.setText("讨论组");
			listView.setAdapter(groupAdapter);
		} else {
			title.setText(group.getGroup_name());
			// A new adapter for each group, sharing the topics list.
			listView.setAdapter(new Auto_DiscussionListViewAdapter(mContext, group, topics));
			showTopics();
		}
		// The spinner shows only when there is nothing to display yet; stored topics hide it at
		// once.
		progress.setVisibility(listView.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
		noData.setVisibility(View.GONE);
		// Always refreshes from the server after the locally stored data is shown.
		loadServerData(null);
	}

	/** 本地保存的主题 */
	private void showTopics() {
		topics.clear();
		// The "0" main index selects the group's topics, newest first, as stored by
		// Auto_MessageDao.
		for (Auto_MessageItem item : Auto_MessageDao.message_get_list(mContext, group.getGroup_id(), "0")) {
			topics.add(new Auto_c_bean_message_main(item));
		}
		((Auto_DiscussionListViewAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void loadServerData(final ILoadServerDataListener listener) {
		if (group == null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mid", 1016);
			map.put("usercode", Auto_UserHelper.getUserid(mContext));
			map.put("gameid", Auto_UserHelper.getGameId(mContext));
			Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_IHttpClientPost() {
				@Override
				public void hcpoOk(String strOk) {
					// The parser's first element is either a list of groups or an error object;
					// anything else leaves the old list in place.
					Object result = Auto_GroupJsonParse.requestGroupListParse500(strOk)[0];
					if (result instanceof List) {
						// Both are cleared and refilled together so their positions stay matched.
						groups.clear();
						groupAdapter.clear();
						for (Object one : (List<?>) result) {
							groups.add((Auto_c_group_bean) one);
							groupAdapter.add(((Auto_c_group_bean) one).getGroup_name());
						}
					}
					// Passing the result lets loaded show a tip when it is an Auto_BeanHttpError.
					loaded(listener, result instanceof List, groups.isEmpty(), result);
				}

				@Override
				public void hcpoError(String errorStr) {
					// No error object, so a failed request shows no tip.
					loaded(listener, false, groups.isEmpty(), null);
				}
			});
			return;
		}
		// The group is captured so a response for a group the user has already left does not
		// refill the topics.
		final Auto_c_group_bean loading = group;
		Auto_DiscussionHttpHelper.Discussion_Msg_list(mContext, loading.getGroup_id(), "0", new Auto_IAsyncCallback() {
			@Override
			public void onSuccess(Object[] obj) {
				// Topics are re-read from the database, not taken from the callback arguments.
				if (loading == group && !isActivityNull()) {
					showTopics();
				}
				// Runs even when the group changed, so the listener and progress view are still
				// updated.
				loaded(listener, true, topics.isEmpty(), null);
			}

			@Override
			public void onFailure(Object[] obj) {
				// obj[0] is the error, which loaded shows as a tip when it is an
				// Auto_BeanHttpError.
				loaded(listener, false, topics.isEmpty(), obj[0]);
			}
		});
	}

	private void loaded(ILoadServerDataListener listener, boolean ok, boolean empty, Object error) {
		// After detach the views must not be touched, and the listener is not called either.
		if (isActivityNull()) {
			return;
		}
		progress.setVisibility(View.GONE);
		noData.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (error instanceof Auto_BeanHttpError) {
			Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) error).description);
		}
		if (listener != null) {
			if (ok) {
				listener.onSucceed();
			} else {
				listener.onFailed();
			}
		}
	}

	/** 用户信息下载后刷新显示中的主题行 */
	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only visible rows are updated; rows whose tag is not a topic item are skipped.
			for (int i = 0; i < listView.getChildCount(); i++) {
				Object tag = listView.getChildAt(i).getTag();
				if (tag instanceof AutoCenterListViewTopicMsgItem) {
					((AutoCenterListViewTopicMsgItem) tag).update_user_info(intent.getStringExtra("user_id"));
				}
			}
		}
	};
}
