/*
 * Base for the home tab pages, with hooks called as a tab is shown or hidden. Showing a tab calls
 * rigisterTouchListener, which asks the subclass to reload its server data. Subclasses override
 * loadServerData and can use initNullBottomViewHeight to pad a list so its last rows can reach the
 * top.
 */
package com.LorvoVia.sdk.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 首页各TAB内容页的基类
 * <p>
 * TAB切换回来时由Auto_HomeActivity调用rigisterTouchListener，子类在此接收触摸事件并刷新服务器数据；
 * 切换走时调用unRigisterTouchListener。
 */
public class Auto_BaseMenuFragment extends Fragment {

	/** 列表底部的空白行 */
	private View nullBottomView;

	/** 服务器数据加载结果 */
	public interface ILoadServerDataListener {
		public void onSucceed();

		public void onFailed();
	}

	/** TAB重新显示：刷新服务器数据 */
	public void rigisterTouchListener() {
		// No listener is passed, so a refresh on tab switch reports to nobody.
		loadServerData(null);
	}

	/** TAB隐藏 */
	public void unRigisterTouchListener() {
	}

	/** 子类加载各自的服务器数据，结果通过listener回调(可为null) */
	protected void loadServerData(ILoadServerDataListener listener) {
	}

	/**
	 * Subclasses check this before touching views in async callbacks, since the fragment may have
	 * detached meanwhile.
	 */
	public boolean isActivityNull() {
		return getActivity() == null;
	}

	/**
	 * 列表底部的空白行：高度为列表高度减去一行的高度，最后一行也能滚到列表顶部(索引跳到靠后的字母时)；
	 * 列表没有数据时高度为0。列表布局完成后计算。
	 */
	protected void initNullBottomViewHeight(final ListView list) {
		if (list == null) {
			return;
		}
		// The footer is created and added once, so repeated calls only resize it.
		if (nullBottomView == null) {
			nullBottomView = new View(list.getContext());
			nullBottomView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			// Not selectable and with no data, so taps on the padding are ignored.
			list.addFooterView(nullBottomView, null, false);
		}
		// Posted so the height is measured after the list has laid out its rows.
		list.post(new Runnable() {
			@Override
			public void run() {
				// Counts only data rows, so a list with just header and footer gets height 0.
				int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
				View first = list.getChildAt(0);
				// A list 800px high whose first child is 100px gives 700px of padding.
				int height = rows > 0 && first != null ? Math.max(0, list.getHeight() - first.getHeight()) : 0;
				// 保留列表给它的LayoutParams(其中记着它是footer，不会被当作数据行复用)
				ViewGroup.LayoutParams lp = nullBottomView.getLayoutParams();
				lp.height = height;
				nullBottomView.setLayoutParams(lp);
			}
		});
	}
}
