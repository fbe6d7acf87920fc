/*
 * Hosts the SDK home screen, a tab menu fragment beside the content fragments. Each tab's fragment
 * is created and added the first time it is chosen, then shown or hidden on later switches.
 * tab_index is the tab on screen, and -1 before the first. Choosing the user-info tab, or a tab
 * with no content page, leaves tab_index as it is and puts the menu's highlight back. The title
 * bar menu holds the unread mail count, refreshed in onResume, plus the search button and the mail
 * list entry. Touch events are passed to registered listeners before normal dispatch. An EventBus
 * registration closes the screen when an Auto_QuitEvent arrives.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.dialog.Auto_CustomDialog;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.fragment.Auto_HomeFragment;
import com.LorvoVia.sdk.fragment.Auto_TabMenuFragment;
import com.LorvoVia.sdk.fragment.contact.Auto_ContactFragment;
import com.LorvoVia.sdk.fragment.discussion.Auto_DiscussionFragment;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * SDK首页：左侧TAB菜单(Auto_TabMenuFragment)，右侧为当前TAB的内容页；标题栏右侧的邮件图标进入邮件列表。
 * <p>
 * intent的"tab_index"为打开的TAB(见LORVOVIA的LORVOVIA_TAB_常量)；收到Auto_QuitEvent(退出账户)时关闭。
 */
public class Auto_HomeActivity extends Auto_ActionbarBaseActivity {

	/** 触摸事件的接收者(公告轮播的点击与滑动) */
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/** 内容区域在窗口中的左上角，公告轮播据此计算点击范围 */
	public static float x_min = 0;
	/**
	 * x_min and y_min are static, so all instances and their listeners share one pair, overwritten
	 * on each window focus change.
	 */
	public static float y_min = 0;
	/** 邮箱最多保存的邮件数 */
	public static int email_max_num = 99;
	/** 邮件最多保存的时间(毫秒)，7天 */
	public static long email_save_time = 7L * 24 * 60 * 60 * 1000;

	/** 当前显示的TAB */
	public int tab_index;

	private Context mContext;
	private Auto_TabMenuFragment tabMenu;
	/**
	 * Indexed by tab number; showTab stores fragments only for tabs 0 to 3, and a null slot means
	 * that tab has no content page yet.
	 */
	private Fragment[] tabFragments = new Fragment[4];
	/**
	 * Listeners registered here get every touch on the screen through dispatchTouchEvent.
	 */
	private List<MyOnTouchListener> touchListeners = new ArrayList<MyOnTouchListener>();
	private TextView emailNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复系统保存的菜单和内容页，下面重新创建
		super.onCreate(null);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_home_activity_layout_new"));
		// The base class found the title views in its onCreate, so the title can be set here.
		setTitlebarTitle(Auto_UserHelper.getNickname(mContext));
		// Paired with unregister in onDestroy; onEvent(Auto_QuitEvent) is reached through this
		// registration.
		EventBus.getDefault().register(this);

		tabMenu = new Auto_TabMenuFragment();
		tabMenu.setOnMenuListener(new Auto_TabMenuFragment.IMenuListener() {
			@Override
			public void onMenuItemClick(int position) {
				showTab(position);
			}
		});
		getSupportFragmentManager().beginTransaction()
				.add(Auto_ResourceUtils.getIdsResId(mContext, "auto_tab_menu_fragment"), tabMenu).commit();
		// -1 makes the first showTab call count as the first opening, so a tab with no content
		// page falls back to the home tab.
		tab_index = -1;
		// Without a "tab_index" extra the home tab is opened.
		showTab(getIntent().getIntExtra("tab_index", LORVOVIA.LORVOVIA_TAB_HOME));
	}

	/**
	 * 各TAB的内容页，没有内容页的TAB返回null。讨论组、好友TAB随各自的页面在此加入。
	 */
	private Fragment createTabFragment(int tab) {
		switch (tab) {
		case LORVOVIA.LORVOVIA_TAB_HOME:
			return new Auto_HomeFragment();
		case LORVOVIA.LORVOVIA_TAB_DISCUSSION:
			return new Auto_DiscussionFragment();
		case LORVOVIA.AUTOHTINK_TAB_FRIEND:
			return new Auto_ContactFragment();
		default:
			return null;
		}
	}

	/**
	 * 切换到第tab个TAB："我的"打开用户设置界面；有内容页的TAB显示其内容页；
	 * 其余TAB(以及首次打开时没有内容页的TAB)回到当前TAB或首页。
	 */
	private void showTab(int tab) {
		// The user-info tab opens the settings screen and counts as no switch. Example: opening
		// with "tab_index" set to this tab starts the settings screen. tab becomes -1, and because
		// tab_index is still -1 the home tab is shown underneath.
		if (tab == LORVOVIA.LORVOVIA_TAB_USERINFO) {
			startActivity(new Intent(mContext, Auto_UserSettingsActivity.class));
			tab = -1;
		} else if (tab >= 0 && tab < tabFragments.length && tabFragments[tab] == null) {
			// First choice of this tab. executePendingTransactions adds the fragment at once
			// rather than at a later commit, so it is in place before later transactions hide or
			// show it. A tab whose createTabFragment gives null stays empty and is treated as no
			// switch.
			tabFragments[tab] = createTabFragment(tab);
			if (tabFragments[tab] != null) {
				getSupportFragmentManager().beginTransaction()
						.add(Auto_ResourceUtils.getIdsResId(mContext, "auto_slidingmenu_home_frame"), tabFragments[tab]).commit();
				getSupportFragmentManager().executePendingTransactions();
			} else {
				tab = -1;
			}
		} else if (tab >= 0 && tab < tabFragments.length && tab != tab_index) {
			// A tab already created is shown again, and its touch listener is registered again if
			// it is a menu fragment.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(tabFragments[tab]).commit();
			if (tabFragments[tab] instanceof Auto_BaseMenuFragment) {
				((Auto_BaseMenuFragment) tabFragments[tab]).rigisterTouchListener();
			}
		} else if (tab != tab_index) {
			// A number outside 0 to 3 that is not the current tab is treated as no switch.
			tab = -1;
		}
		// When the current tab is chosen again it does not come here: the steps below only
		// highlight it again.
		if (tab < 0) {
			// 没有切换：第一次打开时显示首页，否则保持当前TAB
			if (tab_index < 0) {
				// This recursion ends only because the home tab gets a content page from
				// createTabFragment.
				showTab(LORVOVIA.LORVOVIA_TAB_HOME);
			} else {
				// TAB菜单在回调之后才高亮被点的TAB，之后再恢复当前TAB的高亮
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						tabMenu.setCheckedPosition(tab_index);
					}
				});
			}
			return;
		}
		// The tab being left is hidden and its touch listener is unregistered before tab_index
		// moves on, so only the visible page listens to touches.
		if (tab_index >= 0 && tab_index != tab && tabFragments[tab_index] != null) {
			getSupportFragmentManager().beginTransaction().hide(tabFragments[tab_index]).commit();
			if (tabFragments[tab_index] instanceof Auto_BaseMenuFragment) {
				((Auto_BaseMenuFragment) tabFragments[tab_index]).unRigisterTouchListener();
			}
		}
		tab_index = tab;
		tabMenu.setCheckedPosition(tab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TAB菜单的控件在onActivityCreated之后才有
		tabMenu.setCheckedPosition(tab_index);
		// 未读邮件数
		int noRead = Auto_c_db_help_email.queryEmailNumType(mContext, Auto_UserHelper.getGameId(mContext),
				Auto_PreferencesUtils.getStringValue(mContext, "user_id", "0"), 0, 1);
		// emailNum is found in inflateMenuView, which the base class calls from onPostCreate, so
		// it is set before the first onResume.
		emailNum.setText(String.valueOf(noRead));
		emailNum.setVisibility(noRead > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The root id comes from the base class's layout; the position is refreshed on every focus
		// change, since the window may have moved.
		super.onWindowFocusChanged(hasFocus);
		int[] location = new int[2];
		findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_activity_root_view_id")).getLocationInWindow(location);
		x_min = location[0];
		y_min = location[1];
	}

	@Override
	protected View inflateMenuView() {
		// Inflated with no parent; the base class adds it to the title bar's menu layout and sets
		// the click that opens the mail list.
		View view = getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_home_activity_title_layout_new"), null);
		emailNum = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_email_no_read_num"));
		// 查找用户：只从这里进入
		view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_search_userinfo_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, Auto_UserSearchActivity.class));
			}
		});
		return view;
	}

	/** 标题栏的邮件图标：进入邮件列表 */
	@Override
	protected void onTitlebarMenuClick(View view) {
		Intent intent = new Intent(mContext, Auto_EmailListActivity.class);
		startActivity(intent);
	}

	/** 正在下载游戏时，确认后停止下载再退出 */
	@Override
	protected void onTitlebarBackIconClick(View view) {
		// The home tab's fragment is null if that tab was never opened; then, or when nothing is
		// downloading, the screen closes at once.
		final Auto_HomeFragment home = (Auto_HomeFragment) tabFragments[LORVOVIA.LORVOVIA_TAB_HOME];
		if (home == null || !home.isDownLoading()) {
			finish();
			return;
		}
		new Auto_CustomDialog.Builder(mContext).setMessage("游戏正在下载，退出将停止下载，确定退出吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						home.exitDownLoad();
						finish();
					}
				}).create().show();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back icon, including the download confirmation.
		onTitlebarBackIconClick(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Iterating over a copy lets a listener register or unregister during dispatch without a
		// ConcurrentModificationException. The listeners' return values are ignored, so they
		// cannot stop normal dispatch.
		for (MyOnTouchListener listener : new ArrayList<MyOnTouchListener>(touchListeners)) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registOnTouchListener(MyOnTouchListener listener) {
		// Registering the same listener twice is ignored, so it is never called twice for one
		// event.
		if (!touchListeners.contains(listener)) {
			touchListeners.add(listener);
		}
	}

	public void unregistOnTouchListener(MyOnTouchListener listener) {
		touchListeners.remove(listener);
	}

	/** 首页TAB上公告的"NEW" */
	public void setNoticeNewVisible(int visible) {
		tabMenu.setNoticeNewVisible(visible);
	}

	/** 退出账户 */
	public void onEvent(Auto_QuitEvent event) {
		// EventBus from de.greenrobot finds this handler by its onEvent name and Auto_QuitEvent
		// parameter once the activity is registered.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy means no quit event reaches a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
