/*
 * Shows the user's friends in a ListView sorted by comparator, with a right-side index bar that
 * jumps to the first row of each alpha group. Local friends load when the activity is created and
 * again on each LORVOVIA_FRIEND_UPDATE local broadcast; server friends load on every resume. Both
 * paths sort the data, rebuild indexerMap, refill the friends list the adapter was built on, and
 * then make the list visible. The server path also reports the friend count to the load-complete
 * listener half a second later, and the receiver registered in onActivityCreated is unregistered
 * in onDestroy.
 */
package com.LorvoVia.sdk.fragment.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.LorvoVia.sdk.activity.Auto_FriendActivity;
import com.LorvoVia.sdk.adapter.Auto_UserInfoAdapter;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.contact.Auto_ContactLoader;
import com.LorvoVia.sdk.quickreturn.Auto_QuickReturnListViewOnScrollListener;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ContactRightView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人
 */
public class Auto_ContactFragment extends Auto_BaseMenuFragment implements
		Auto_ContactRightView.OnIndexerChangedListener {
	protected static final String TAG = Auto_ContactFragment.class.getSimpleName();
	private Auto_UserInfoAdapter adapter;
	private Auto_QuickReturnListViewOnScrollListener listener;
	/**
	 * Set through setLoadCompleteListener; refreshSrvData passes it the friend count after each
	 * server load.
	 */
	private onContactLoadCompleteListener LoadCompleteListener;
	/** 右侧索引图视图区域 */
	public Auto_ContactRightView indexerView;
	/** 定位索引 */
	private HashMap<String, Integer> indexerMap;
	private ListView mList;
	/**
	 * Created in the constructor and handed to the adapter in initView; refreshes clear and refill
	 * this same list in place before notifyDataSetChanged, so it is never reassigned.
	 */
	private List<Auto_BeanFriend> friends;
	private View footer;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isAdded skips the reload once the fragment has left its activity, because
			// loadLocalData calls getActivity().
			if (intent.getAction().equals(
					"LORVOVIA_FRIEND_UPDATE")
					&& isAdded()) {
				loadLocalData();
				initNullBottomViewHeight(mList);
			}
		}
	};

	public Auto_ContactFragment() {
		friends = new ArrayList<Auto_BeanFriend>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int res = Auto_ResourceUtils.getLayoutResId(getActivity(),
				"auto_slidingmenu_contact_fragment");
		return inflater.inflate(res, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		loadLocalData();
		IntentFilter filter = new IntentFilter(
				"LORVOVIA_FRIEND_UPDATE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, filter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes what onActivityCreated and initView set up: the index bar, the local receiver and
		// the adapter's own receiver.
		if (indexerView != null) {
			indexerView.destory();
		}
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					receiver);
		}
		if(adapter!=null){
			adapter.removeAutoUpdateInfoReceiver();
		}
	}
	
	/**
	 * 隐藏索引
	 */
	public void hideIndexView(){
		if(indexerView!=null){
			indexerView.hideIndexView();
		}
	}

	@Override
	public void onResume() {
		// Passing null means there is no success or failure callback, but a failed load still
		// shows the tip.
		super.onResume();
		// 本地好友之后再取服务器的好友(首页TAB再次显示时由rigisterTouchListener再取)
		loadServerData(null);
	}

	/**
	 * 读取本地数据
	 */
	private void loadLocalData() {
		Auto_ContactLoader.getInstance().loadLoaclFriends(getActivity(),
				Auto_UserHelper.getUserid(getActivity()),
				new Auto_ContactLoader.LoaderCallback() {
					@Override
					public void loaderFriend(List<Auto_BeanFriend> data, int type) {
						// A null or empty result still goes through refreshData with an empty
						// list, so old rows are cleared and the list becomes visible.
						if (data != null && data.size() > 0) {
							refreshData(data);
						} else {
							friends.clear();
							refreshData(friends);
						}
					}
				});
	}
/**
 * Ranks a friend for sorting: letter sort keys first, then non-letter sort keys, then entries
 * without a sort key that have a nickname, then entries with neither.
 */
private static int sortRank(Auto_BeanFriend f) {
	if (TextUtils.isEmpty(f.getSortKey())) {
		return f.getNickname() != null ? 2 : 3;
	}
	return Auto_CharHelper.isLetter(f.getSortKey()) ? 0 : 1;
}
/**
 * Orders by sort key with letter keys before non-letter keys; entries without a sort key follow,
 * ordered by nickname, and entries with neither a sort key nor a nickname come last.
 */
public static Comparator<Auto_BeanFriend> comparator=new Comparator<Auto_BeanFriend>() {
		
		@Override
		public int compare(Auto_BeanFriend lhs, Auto_BeanFriend rhs) {
			// Two entries of rank 3 leave value at 0, so they compare equal and the stable
			// Collections.sort keeps their input order; for example, ranks [2, 0, 3, 1] sort to
			// [0, 1, 2, 3].
			int value=0;
			int lr=sortRank(lhs);
			int rr=sortRank(rhs);
			if(lr!=rr){
				value = lr<rr ? -1 : 1;
			}else if(lr<=1){
				// Equal ranks of 0 or 1 mean both entries have non-empty sort keys, so compareTo
				// never sees null here.
				value = lhs.getSortKey().compareTo(rhs.getSortKey());
			}else if(lr==2){
				// Rank 2 guarantees a non-null nickname on both sides.
				value = lhs.getNickname().compareTo(rhs.getNickname());
			}
			return value;
		}
	};
	/**
	 * 初始化视图元素
	 */
	private void initView() {
		mList = (ListView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(getActivity(), "auto_contact_listview"));
		// A footer added before setAdapter makes ListView wrap the adapter for header and footer
		// support; the footer is taken off again right after setAdapter.
		if (Auto_PhoneHelper.isLandscape(getActivity())) {
			footer = new View(getActivity());
			mList.addFooterView(footer);
		}
		adapter = new Auto_UserInfoAdapter(getActivity(), friends,
				207);
		mList.setAdapter(adapter);
		if (Auto_PhoneHelper.isLandscape(getActivity()) && footer != null) {
			mList.removeFooterView(footer);
		}
		adapter.setItemOnClickListener(new Auto_UserInfoAdapter.ItemOnClickLister() {
			@Override
			public void onItemOnClick(int postion) {
				Intent intent = new Intent(getActivity(), Auto_FriendActivity.class);
				intent.putExtra("user_id",
						adapter.getItem(postion).getUserid());
				startActivity(intent);
			}
		});
		// Stays hidden until the first refreshData or refreshSrvData call makes it visible.
		mList.setVisibility(View.INVISIBLE);
		indexerMap = new HashMap<String, Integer>();
		indexerView = (Auto_ContactRightView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(getActivity(), "auto_contact_right_bar"));
		indexerView.setOnIndexerChangedListener(this);
	}

	/**
	 * 刷新好友数据
	 * 
	 * @param data
	 */
	private void refreshData(List<Auto_BeanFriend> data) {

		if (data == null) {
			data = new ArrayList<Auto_BeanFriend>();
		}
		Collections.sort(data, comparator);
		indexerMap.clear();
		List<Auto_BeanFriend> list = new ArrayList<Auto_BeanFriend>();
		// Copied before friends is cleared because data may be friends itself, as loadLocalData
		// passes it on an empty result; clearing first would empty both.
		list.addAll(data);
		if (list != null && list.size() > 0) {
			friends.clear();
			friends.addAll(list);
			for (int i = 0; i < friends.size(); i++) {
				String currentAlpha = list.get(i).getAlpha();
				String previewAlpha = " ";
				if (i - 1 >=0)
					previewAlpha = list.get(i - 1).getAlpha();
				// previewAlpha starts as a space, so row 0 always opens a group unless its own
				// alpha is a space.
				if (!previewAlpha.equals(currentAlpha)) {
					String alpha = list.get(i).getAlpha();
					// Maps each letter to the first row that has it, e.g. alphas [A, A, B] give
					// A=0, B=2.
					indexerMap.put(alpha, i);
				}
			}
			adapter.notifyDataSetChanged();
			initNullBottomViewHeight(mList);
		} else {
			friends.clear();
			friends.addAll(list);
			adapter.notifyDataSetChanged();
			initNullBottomViewHeight(mList);
		}
		mList.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void loadServerData(final ILoadServerDataListener listener) {
		super.loadServerData(listener);
		Auto_ContactLoader.getInstance().loadServerFriends(getActivity(),
				Auto_UserHelper.getUserid(getActivity()), friends,
				new Auto_ContactLoader.LoaderCallback() {
					@Override
					public void loaderFriend(List<Auto_BeanFriend> data, int type) {
						// The callback may arrive after the fragment has lost its activity; in
						// that case nothing is refreshed or reported.
						if (!isActivityNull()) {
							refreshSrvData(data);
							// The loader's type 3 counts as success and type 2 as failure with a
							// tip; any other type only refreshes the list.
							if (type == 3
									&& !isActivityNull()) {
								if (listener != null) {
									listener.onSucceed();
								}
							} else if (type == 2
									&& !isActivityNull()) {
								Auto_WindowHelper.showTips(getActivity(), "加载好友失败");
								if (listener != null) {
									listener.onFailed();
								}
							}
						}
					}
				});
	}

	public Auto_QuickReturnListViewOnScrollListener getListener() {
		return listener;
	}
	@Override
	public void OnIndexerChanged(String key, int index) {
		// The ↑ key scrolls to the top; any other key jumps to its first row in indexerMap, and
		// keys with no row are ignored.
		if (key.equals("↑")) {
			mList.setSelection(0);
		}
		if (key != null && key.trim().length() > 0
				&& indexerMap.get(key) != null) {
			int position = indexerMap.get(key);
			// ListView positions count header views, so with B mapped to 2 and one header the list
			// selects position 3.
			position += mList.getHeaderViewsCount();
			mList.setSelection(position);
		}
	}

	/**
	 * 设置加载完成后监听函数
	 * 
	 * @param loadCompleteListener
	 */
	public void setLoadCompleteListener(
			onContactLoadCompleteListener loadCompleteListener) {
		LoadCompleteListener = loadCompleteListener;
	}

	/**
	 * 返回加载完成事件监听
	 */
	public interface onContactLoadCompleteListener {
		/**
		 * 返回加载完成事件
		 * 
		 * @param friendCount
		 */
		void onLoadComplete(int friendCount);
	}

	/**
	 * Sorts and indexes the data the same way as refreshData, then adds the delayed count report.
	 */
	private void refreshSrvData(List<Auto_BeanFriend> data) {

		if (data == null) {
			data = new ArrayList<Auto_BeanFriend>();
		}
		Collections.sort(data, comparator);
		indexerMap.clear();
		List<Auto_BeanFriend> list = new ArrayList<Auto_BeanFriend>();
		list.addAll(data);
		if (list != null && list.size() > 0) {
			friends.clear();
			friends.addAll(list);
			for (int i = 0; i < friends.size(); i++) {
				String currentAlpha = list.get(i).getAlpha();
				String previewAlpha = " ";
				if (i - 1 >= 0)
					previewAlpha = list.get(i - 1).getAlpha();
				if (!previewAlpha.equals(currentAlpha)) {
					String alpha = list.get(i).getAlpha();
					indexerMap.put(alpha, i);
				}
			}
			adapter.notifyDataSetChanged();
			initNullBottomViewHeight(mList);
		} else {
			friends.clear();
			friends.addAll(list);
			adapter.notifyDataSetChanged();
			initNullBottomViewHeight(mList);
		}
		mList.setVisibility(View.VISIBLE);
		// Captured now, so the report gives the count from this refresh even if friends changes
		// during the 500 ms delay.
		int friendsize = friends.size();
		// Runs 500 ms later on the list's UI thread, and only if a listener has been set by then.
		mList.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (LoadCompleteListener != null){
					LoadCompleteListener.onLoadComplete(friendsize);
				}
			}
		}, 500);

	}
}
