package com.LorvoVia.sdk.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页各TAB内容页的基类
 * <p>
 * TAB切换回来时由Auto_HomeActivity调用rigisterTouchListener，子类在此接收触摸事件并刷新服务器数据；
 * 切换走时调用unRigisterTouchListener。
 */
public class Auto_BaseMenuFragment extends Fragment {

	/** 服务器数据加载结果 */
	public interface ILoadServerDataListener {
		public void onSucceed();

		public void onFailed();
	}

	/** TAB重新显示：刷新服务器数据 */
	public void rigisterTouchListener() {
		loadServerData(null);
	}

	/** TAB隐藏 */
	public void unRigisterTouchListener() {
	}

	/** 子类加载各自的服务器数据，结果通过listener回调(可为null) */
	protected void loadServerData(ILoadServerDataListener listener) {
	}

	public boolean isActivityNull() {
		return getActivity() == null;
	}
}
