/*
 * Builds a four-tab bottom menu of home, form, friend and me, whose text views are looked up by
 * resource name once the activity exists. A tap reports the tab's index through the registered
 * IMenuListener and recolors the tabs, and setCheckedPosition applies the same highlighting from
 * outside. It also shows the form badge when the server time is more than thirty minutes past the
 * saved refresh time.
 */
package com.LorvoVia.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单条Fragment
 */
public class Auto_TabMenuFragment extends Fragment {
	/**
	 * Receives the index of the tapped tab: 0 for home, 1 for form, 2 for friend and 3 for me,
	 * which is the order of views.
	 */
	public interface IMenuListener {
		/**
		 * 菜单ITEM点击回调
		 * 
		 * @param position
		 *            ITEM点击位置
		 */
		public void onMenuItemClick(int position);
	}

	private Context mContext;

	private TextView formView;
	private TextView friendView;
	private TextView homeView;
	private TextView meView;
	private IMenuListener listener;
	private List<TextView> views;
	private ImageView noticenew;
	private ImageView formnew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because init resolves every resource id through it, and init runs only after this
		// method has returned.
		mContext = getActivity();
		return inflater.inflate(
				Auto_ResourceUtils.getLayoutResId(mContext, "auto_tab_menu_fragment"),
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init needs getView(), which exists by now because onCreateView has returned the inflated
		// layout.
		init();
		super.onActivityCreated(savedInstanceState);
	}

	public void setOnMenuListener(IMenuListener listener) {
		this.listener = listener;
	}

	public void setCheckedPosition(int position) {
		// Returns quietly if called before init has built views; a position outside 0 to 3 leaves
		// every tab unselected and grey.
		if (isDetached() || views == null) {
			return;
		}
		for (TextView tv : views) {
			if (tv == null) {
				continue;
			}
			boolean isSelected = views.indexOf(tv) == position ? true : false;
			tv.setSelected(isSelected);
			tv.setTextColor(isSelected ? Color.parseColor("#ff6600") : Color
					.parseColor("#666666"));
		}
	}
	
	public void setNoticeNewVisible(int visible){
		// noticenew and formnew are assigned in init, so this method and setFormNewVisible must be
		// called after onActivityCreated.
		noticenew.setVisibility(visible);
	}
	
	public void setFormNewVisible(int visible){
		formnew.setVisibility(visible);
	}

	private void init() {
		homeView = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_home"));
		formView = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_form"));
		friendView = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_friend"));
		meView = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_me"));
		noticenew =(ImageView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_home_new"));
		formnew =(ImageView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_form_new"));
		long timeLong = Auto_ServerTimeHelper.getInstance(mContext).getServerTimeInMillis();
		// Defaults to 0 when no refresh time was saved, so the difference is the whole server time
		// and the badge shows.
		long refresh_times  = Auto_PreferencesUtils.getLongValue(mContext, "topic_drop_down_refresh_time", 0);
		// 30*60*1000 is 1,800,000 ms, or thirty minutes; a refresh 40 minutes ago shows the badge,
		// while one 10 minutes ago leaves the badge as the layout set it.
		if((timeLong-refresh_times)>30*60*1000){//设置新帖子显示
			setFormNewVisible(View.VISIBLE);
		}
		views = new ArrayList<TextView>();
		views.add(homeView);
		views.add(formView);
		views.add(friendView);
		views.add(meView);

		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing, and the highlight does not change
				// either.
				if (listener != null) {
					listener.onMenuItemClick(views.indexOf(v));
					for (TextView view : views) {
						boolean isClick = view == v ? true : false;
						view.setSelected(isClick);
						view.setTextColor(isClick ? Color.parseColor("#ff6600")
								: Color.parseColor("#666666"));
					}
				}
			}
		};
		homeView.setOnClickListener(listener1);
		formView.setOnClickListener(listener1);
		friendView.setOnClickListener(listener1);
		meView.setOnClickListener(listener1);
	}

}
