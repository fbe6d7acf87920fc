/*
 * A ListView that adds a tips header and a tappable footer in its constructor, and turns footer
 * taps or scrolling to the end into calls on an OnLoadMoreListener. The constructor takes the
 * platform scroll-listener slot for itself, so setOnScrollListener only records an outside
 * listener, which the internal one calls after its own end-of-list check. loadMore,
 * onLoadMoreComplete and hideFooterMore share the footerShown flag: after hideFooterMore clears
 * it, no tap or scroll reaches the listener until onLoadMoreComplete sets it again. Nothing loads
 * until setOnLoadListener has supplied a listener.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 带下拉提示头和"加载更多"尾的ListView
 * <p>
 * 尾部：点击(或打开自动加载后滑到底部)时显示进度并回调OnLoadMoreListener.onLoadMore；
 * 加载完调用onLoadMoreComplete恢复为"点击加载更多"，没有更多时调用hideFooterMore隐藏。
 */
public class Auto_ListViewCanDropDownRefresh extends ListView {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private View headerTips;
	private View footerView;
	private View footerArea;
	private TextView footerTips;
	private View footerProgress;
	private OnLoadMoreListener loadListener;
	private OnScrollListener outScrollListener;
	private boolean autoLoadMore = true;
	private boolean loading;
	private boolean footerShown = true;

	public Auto_ListViewCanDropDownRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头、尾的内容放在外层布局里，隐藏内容后外层高度为0
		View headerView = inflater.inflate(Auto_ResourceUtils.getLayoutResId(context, "auto_listview_drop_down_head"), this, false);
		headerTips = headerView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_tv_list_drop_down_head_tips"));
		// Passing false for isSelectable keeps the header from being selected as a list item; the
		// footer below is added the same way, so its taps arrive only through its own click
		// listener.
		addHeaderView(headerView, null, false);
		footerView = inflater.inflate(Auto_ResourceUtils.getLayoutResId(context, "auto_listview_footer_more"), this, false);
		footerArea = footerView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_ll_list_footer_more_tips_area"));
		footerTips = (TextView) footerView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_tv_list_footer_more_tips"));
		footerProgress = footerView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_pb_list_footer_more_refresh"));
		addFooterView(footerView, null, false);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Calls super directly because the overridden setOnScrollListener only stores the outside
		// listener; going through it would never install this internal one.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (outScrollListener != null) {
					outScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 10 and visibleItemCount 5 with totalItemCount 15 gives
				// 15 >= 15, so the last row is on screen and a load starts; the totalItemCount > 0
				// check keeps an empty list from matching 0 + 0 >= 0.
				if (autoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
				if (outScrollListener != null) {
					outScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed to super so the internal listener stays installed; this
		// listener receives every event after the auto-load check has run.
		outScrollListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
	}

	/** true：滑到底部自动加载；false：点击尾部加载 */
	public void setAutoLoadMore(boolean auto) {
		autoLoadMore = auto;
	}

	private void loadMore() {
		// Returns without effect while a load callback is running, after hideFooterMore, or before
		// setOnLoadListener; this is what keeps taps and scroll events from loading once the
		// footer is hidden.
		if (loading || !footerShown || loadListener == null) {
			return;
		}
		loading = true;
		footerTips.setText(Auto_ResourceUtils.getStringResId(getContext(), "auto_p2refresh_doing_end_refresh"));
		footerProgress.setVisibility(View.VISIBLE);
		loadListener.onLoadMore();
		// loading is true only while onLoadMore runs, which blocks a nested call made from inside
		// the listener; the footer keeps its in-progress text and spinner until onLoadMoreComplete
		// or hideFooterMore.
		loading = false;
	}

	/** 本次加载结束，尾部恢复为"点击加载更多" */
	public void onLoadMoreComplete() {
		// Setting the flag here also re-enables loading after hideFooterMore, since footerShown is
		// what loadMore checks.
		footerShown = true;
		footerArea.setVisibility(View.VISIBLE);
		footerTips.setText(Auto_ResourceUtils.getStringResId(getContext(), "auto_p2refresh_end_click_load_more"));
		footerProgress.setVisibility(View.GONE);
	}

	/** 没有更多数据：隐藏尾部 */
	public void hideFooterMore() {
		footerShown = false;
		// Only the inner area is hidden, so the footer view stays attached and onLoadMoreComplete
		// can show it again without re-adding it.
		footerArea.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
	}

	/** 不使用下拉刷新：隐藏下拉提示头 */
	public void hideHeaderMore() {
		headerTips.setVisibility(View.GONE);
	}

	public boolean isFooterMoreShown() {
		return footerShown;
	}
}
