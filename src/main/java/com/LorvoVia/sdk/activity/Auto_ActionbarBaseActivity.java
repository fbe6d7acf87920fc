/*
 * Builds every screen as a vertical LinearLayout: the title bar layout on top and a FrameLayout
 * taking the remaining height below it. A subclass's setContentView(int) is routed into that
 * frame. onCreate finds the title bar's views once, so the setters and the redirected
 * setContentView work only after super.onCreate. The right-hand menu is asked for in onPostCreate,
 * after the subclass's onCreate has run. Clicks on the back icon and the menu go to overridable
 * hooks.
 */
package com.LorvoVia.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 带标题栏的界面基类：标题栏(返回图标、标题、小标题、右侧菜单)在上，子类setContentView的布局在下。
 * 子类在onCreate之后通过inflateMenuView()给出右侧菜单(可为null)。
 */
public abstract class Auto_ActionbarBaseActivity extends FragmentActivity {

	private FrameLayout contentLayout;
	private View backIcon;
	private TextView title, littleTitle;
	private ViewGroup menuLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		// The root gets a fixed id so subclasses can find it; Auto_HomeActivity reads its window
		// position through this id.
		root.setId(Auto_ResourceUtils.getIdsResId(this, "auto_activity_root_view_id"));
		root.setOrientation(LinearLayout.VERTICAL);
		getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(this, "auto_comm_title_bar_new"), root, true);
		contentLayout = new FrameLayout(this);
		// A height of 0 with weight 1 makes the frame take whatever height the title bar leaves.
		root.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// super.setContentView is called because this class's own setContentView(int) writes into
		// contentLayout; only that int overload is redirected.
		super.setContentView(root);

		backIcon = root.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_back_icon"));
		title = (TextView) root.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_title"));
		littleTitle = (TextView) root.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_little_title"));
		menuLayout = (ViewGroup) root.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_menu_layout"));
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitlebarBackIconClick(v);
			}
		});
	}

	/** 子类的布局放在标题栏下面 */
	@Override
	public void setContentView(int layoutResID) {
		// contentLayout is null until super.onCreate has run, so a subclass must call
		// super.onCreate before setting its layout; an earlier layout is replaced, not stacked.
		contentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentLayout, true);
	}

	/** 子类的onCreate已执行完，它的控件都已找到，再生成右侧菜单 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The menu is asked for only here, so a subclass's fields set in its onCreate are ready
		// when inflateMenuView builds the menu. The click listener goes on the whole menu view,
		// and any earlier menu is removed first.
		View menu = inflateMenuView();
		if (menu != null) {
			menuLayout.removeAllViews();
			menuLayout.addView(menu);
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTitlebarMenuClick(v);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With isCheckNetwork returning true, the check runs on every resume, not only on the
		// first start.
		if (isCheckNetwork()) {
			Auto_PhoneHelper.checkNetworkAndPrompts(this);
		}
	}

	public void setTitlebarTitle(String text) {
		title.setText(text);
	}

	public void hideTitlebarTitle(boolean hide) {
		title.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void setLittleTitlebarTitle(String text) {
		littleTitle.setText(text);
	}

	public void hidelittleTitlebarTitle(boolean hide) {
		littleTitle.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void hideBackIcon(boolean hide) {
		backIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/** 标题栏右侧的菜单，没有时返回null */
	protected View inflateMenuView() {
		return null;
	}

	protected void onTitlebarBackIconClick(View view) {
		// The default back action just closes the screen; subclasses override this to confirm
		// first.
		finish();
	}

	protected void onTitlebarMenuClick(View view) {
	}

	/** 返回true时每次回到界面都检查网络，断网时提示 */
	protected boolean isCheckNetwork() {
		return false;
	}
}
