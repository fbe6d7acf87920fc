/*
 * Searches for users by entered text and shows the results as a paged list, with a gender choice
 * made in a popup. The search button or the keyboard's search key calls searchUserInfo, which
 * resets the paging state and calls init_request. Its response handler fills the shared userInfos
 * list, calls init_list to build or refresh the adapter and footer, and calls changeLoadMoreView
 * to set the footer's look. More pages load from a footer tap or from scrolling to the end.
 * loadMoreData raises mPage and sets isLoading so that only one load runs at a time, and a failed
 * load rolls both back.
 */
package com.LorvoVia.sdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_UserInfoAdapter;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_PopupWindowHelper;
import com.LorvoVia.sdk.helper.Auto_PopupWindowHelper.PopupItem;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ClearableEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户查找界面
 */
public class Auto_UserSearchActivity extends Auto_ActionbarBaseActivity{
	
	private Auto_ClearableEditText editLayout;
	private EditText input;
	private View searchBtn;
	private ListView resultList;
	private TextView noDataTex;
	public ProgressDialog progressDialog;
	
	/**
	 * Trimmed text of the last accepted search; init_request sends it and posts nothing while it
	 * is empty.
	 */
	private String searhContent = "";
	
	//*********更多事件*********************
	private boolean isLoading;
	/**
	 * Set when a page brings fewer than mLimit rows, or a load-more brings none; it stops
	 * scroll-triggered loading until searchUserInfo clears it.
	 */
	private boolean isNoData;
	private View mMoreView;
	/**
	 * Page number starting at 1; a new search resets it and each load-more raises it.
	 */
	private int mPage = 1;
	/**
	 * Rows asked per page; a page of exactly this many rows means more may follow.
	 */
	private int mLimit = 8;
	/**
	 * Backing list of the adapter: a new search's results replace it, and load-more results are
	 * appended.
	 */
	private List<Auto_BeanFriend> userInfos = new ArrayList<Auto_BeanFriend>();
	private Auto_UserInfoAdapter resultAdapter;
	/**
	 * Last visible list position, kept by onScroll and compared with the adapter count when
	 * scrolling stops.
	 */
	private int lastVisableIndex;
	//*********更多*********************
	
	private TextView searchTipsTex;
	
	private TextView genderFilterTex;//用户性别
	private Auto_PopupWindowHelper genderPopup;//用户性别
	/**
	 * Current popup choice; an id of -1 means no gender limit.
	 */
	private Auto_PopupWindowHelper.PopupItem genderItem;//用户性别
	
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_user_search_result"));
		setTitlebarTitle("查找用户");
		initView();
		// Runs after initView because the preselection writes to genderFilterTex, which initView
		// looks up.
		initGenderFilter();
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		editLayout = (Auto_ClearableEditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_comm_search_edt"));
		editLayout.setHint("输入信息查找");
		input = editLayout.getInput();
		// Gives the keyboard a search key, which the editor listener below turns into
		// searchUserInfo.
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchBtn = findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_comm_sure_search_btn"));
		resultList = (ListView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_seach_result_listview"));
		resultList.setFooterDividersEnabled(true);
		noDataTex = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_search_result_no_tx"));
		resultList.setOnScrollListener(new ListViewSrollListener());// 滑动监听
		searchTipsTex = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_search_tips_tex"));
		
		//加更多按钮事件
		mMoreView = getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_more_data"), null);
		mMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){  
					 searchUserInfo();
				}
				// Returning false leaves the action unconsumed, so default handling still runs
				// after the search starts.
				return false;
			}
		});
		
		genderFilterTex = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_search_gender_tex"));
		genderFilterTex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In landscape the popup moves 30dp to the left; the negative y offset lifts it by
				// the label's bottom padding.
				int xoff = 0;
				if(Auto_PhoneHelper.isLandscape(getApplication())){
					xoff -= Auto_PhoneHelper.screenDpToPx(getApplication(), 30);
				}
				genderPopup.show(genderFilterTex, xoff, -genderFilterTex.getPaddingBottom());
			}
		});
		
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchUserInfo();
			}
		});
		
		//一开始显示空白的
		noDataTex.setVisibility(View.GONE);
	}
	
	private void initGenderFilter(){
		// The popup is built only once, with ids -1 (不限), 0 (男) and 1 (女).
		if(genderPopup == null){
			List<Auto_PopupWindowHelper.PopupItem> items = new LinkedList<Auto_PopupWindowHelper.PopupItem>();
			items.add(genderItem = new Auto_PopupWindowHelper.PopupItem(-1, "不限"));
			items.add(new Auto_PopupWindowHelper.PopupItem(0, "男"));
			items.add(new Auto_PopupWindowHelper.PopupItem(1, "女"));
			genderPopup = new Auto_PopupWindowHelper(this, items,
					Auto_PhoneHelper.screenDpToPx(getApplicationContext(), 45.0F), 
					Auto_PhoneHelper.screenDpToPx(getApplicationContext(), 120.0F),
					new Auto_PopupWindowHelper.OnPopupItemClickListener() {
						@Override
						public void onPopupItemClick(PopupItem item) {
							genderItem = item;
							genderFilterTex.setText(item.name);
						}
					});
			//判断一下使用人的性别。
			if (Auto_UserHelper.getGender(getApplication()).equals("1")) {
				// Calling the listener directly sets genderItem and the label as a tap would: a
				// stored gender of "1" selects item 1 (id 0), and any other value selects item 2
				// (id 1).
				genderPopup.getListener().onPopupItemClick(items.get(1));
			}else{
				genderPopup.getListener().onPopupItemClick(items.get(2));
			}
		}
	}
	
	/**
	 * 控制空白界面显示与否
	 * @param b_flag 
	 */
	public void init_visiable(boolean b_flag) {
		// True shows the no-result text in place of the list; false shows the list.
		if(b_flag){
			resultList.setVisibility(View.GONE);
			noDataTex.setVisibility(View.VISIBLE);
		}else{
			noDataTex.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化列表
	 * @param b_updata
	 */
	public void init_list(boolean b_updata) {
		// True after a load-more: this clears the loading flag, hides the footer and redraws. The
		// caller then sets the footer's final state.
		if(b_updata){
			isLoading = false;
			changeLoadMoreView(0);
			resultAdapter.notifyDataSetChanged();
		}else{		
			if(resultAdapter == null){
				resultAdapter = new Auto_UserInfoAdapter(this, userInfos,127);
				resultAdapter.setItemOnClickListener(new Auto_UserInfoAdapter.ItemOnClickLister() {
					
					@Override
					public void onItemOnClick(int postion) {
						Intent intent = new Intent(Auto_UserSearchActivity.this, Auto_FriendActivity.class);
						intent.putExtra("user_id",resultAdapter.getItem(postion).getUserid());
						startActivity(intent);
					}
				});
				// A full first page adds the footer, before the adapter is set so that the list
				// wraps the adapter with it.
				if (userInfos.size() == mLimit) {
					resultList.addFooterView(mMoreView);
				}
				resultList.setAdapter(resultAdapter);
			}else if (userInfos.size() == mLimit && resultList.getFooterViewsCount() == 0) {
				// A later search's full first page, after a short one: the footer, then the adapter again.
				resultList.addFooterView(mMoreView);
				resultList.setAdapter(resultAdapter);
			}else {
				resultAdapter.notifyDataSetChanged();
			}
		}
		
		// Enables again the search button that loadMoreData disabled.
		searchBtn.setEnabled(true);
	}
	
	/**点击查询搜索*/
	public void searchUserInfo() {
		String conent_str = input.getText().toString().trim();
		// Blocked only when the text is empty and the gender is 不限. Empty text with 男 passes here,
		// but init_request then shows "请输入内容！" because searhContent is empty.
		if ((conent_str == null || "".equals(conent_str) || conent_str.length() <= 0) && genderItem.id == -1) {
			Auto_WindowHelper.showTips(getApplicationContext(), getResources().getString(Auto_ResourceUtils.getStringResId(getApplicationContext(), "auto_search_user_no_show")));
		}else {
			// Starts again from page 1 and clears both paging flags, so scroll loading works for
			// the new search.
			mPage = 1;
			searhContent = conent_str;
			isLoading = false;
			isNoData = false;
			noDataTex.setVisibility(View.GONE);
			init_request(false);
		} 
	}
	
	/**加载更多*/
	private void loadMoreData(){
		// The flag stops a second request while one is running, whether a footer tap or the scroll
		// listener asked for it.
		if(!isLoading){
			searchBtn.setEnabled(false);
			isLoading = true;
			changeLoadMoreView(1);
			// The page number goes up before the request; it is rolled back if the request
			// fails.
			mPage ++;
			init_request(true);
		}
	}
	
	/**加载更多view改变处理*/
	private void changeLoadMoreView(int state){
		// State 1 shows the loading text and spinner. State 2 shows the bare colored bar that
		// marks the end of the data. Any other value hides the footer; callers pass 0 and 3 for
		// this.
		switch (state) {
		case 1:
			mMoreView.setVisibility(View.VISIBLE);
			mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_iggl_vi_bottom_linear")).setVisibility(View.GONE);
			((TextView)mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_more_data_tv"))).setVisibility(View.VISIBLE);
			((TextView)mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_more_data_tv"))).setText("加载中...");
			mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_more_data_progress")).setVisibility(View.VISIBLE);
			break;
		case 2:
			mMoreView.setVisibility(View.VISIBLE);
			int ColorId = Auto_ResourceUtils.getColorResId(mContext, "auto_inner_color");// 取得其背景颜色的color
			mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_iggl_vi_bottom_linear")).setBackgroundColor(getResources().getColor(ColorId));
			((TextView)mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_more_data_tv"))).setVisibility(View.GONE);
			mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_more_data_progress")).setVisibility(View.GONE);
			break;
		default:
			mMoreView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_iggl_vi_bottom_linear")).setVisibility(View.GONE);
			mMoreView.setVisibility(View.GONE);
			break;
		}
	}
		
	/**
	 * 初始化请求(connect api)
	 */
	public void init_request(final boolean flag_update) {
		if(Auto_PhoneHelper.checkNetworkAndPrompts(this)){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mid", 1019);
			map.put("usercode", Auto_UserHelper.getUserid(getApplicationContext()));
			if(!TextUtils.isEmpty(searhContent)){
				map.put("findcontent", searhContent);
				// The tip line shows the search text as soon as the request is sent.
				searchTipsTex.setText("搜索：昵称或者ID包含“"+searhContent+"”的用户");
				map.put("gameid", Auto_UserHelper.getGameId(this));
				map.put("pageNo", mPage);
				map.put("pageSize", mLimit);
				map.put("use_inner_account",  Auto_UserHelper.getUse_inner_account(getApplicationContext()));//是否使用内部帐号登录
				Auto_HttpClientEx.hcWaitPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_HttpSimpleAsyncCallback(this, true) {
					
					@Override
					public void onSuccess(Object[] param) {
						try{
							super.onSuccess(param);
							// A response that is not a JSONObject makes this cast throw, and the
							// catch below handles it.
							JSONObject json_content = (JSONObject)param[0];
							if(json_content != null && json_content.has("checkUser_lists")){//条件查询结果列表
									JSONArray friend_info = json_content.getJSONArray("checkUser_lists");
									if(friend_info != null && friend_info.length() > 0){
										// A new search drops the old rows only once new rows have
										// arrived; a load-more appends to them.
										if(!flag_update){
											userInfos.clear();
										}
										init_visiable(false);
										// With mLimit 8, a page of 8 rows hides the footer and
										// leaves loading open, while a page of 5 sets isNoData and
										// shows the end state.
										int length = friend_info.length();//不一定等于mLimit
										for (int i = 0; i < friend_info.length(); i++) {
											JSONObject json_obj = friend_info.getJSONObject(i);
											Auto_BeanFriend mem_bean = new Auto_BeanFriend();
											mem_bean.parse_data(json_obj.toString());
											mem_bean.setRelationFlag(json_obj.optInt("relation"));//增加关系
											// Each parsed user is also stored through the cache
											// helper before it joins the list.
											Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(getApplication(), mem_bean, true);
											userInfos.add(mem_bean);
										}
										// For a load-more, init_list(true) hides the footer, so
										// the state chosen just below overrides that.
										init_list(flag_update);
										if(length < mLimit){
											isNoData = true;
											changeLoadMoreView(2);
										}else{
											changeLoadMoreView(3);
										}
										return;
									}
							}
							// No rows (an empty list, no list or an empty body): a load-more ends
							// the paging, a new search shows the empty view.
							if(flag_update){
								isNoData = true;
								init_list(true);
								changeLoadMoreView(2);
							}else{
								userInfos.clear();
								init_list(false);
								init_visiable(true);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Object[] param) {
						super.onFailure(param);
						if(flag_update){
							// Undoes the increment from loadMoreData, so the next attempt asks for
							// the same page; a failed new search changes no paging state.
							mPage--;
							isLoading = false;
							changeLoadMoreView(0);
							searchBtn.setEnabled(true);
						}
						Auto_BeanHttpError err = (Auto_BeanHttpError)param[0];
						Auto_WindowHelper.showTips(Auto_UserSearchActivity.this, err.description);
					}
				});
			}else{
				Auto_WindowHelper.showTips(getApplicationContext(), "请输入内容！");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The adapter exists only after the first set of results, so there is a receiver to remove
		// only then.
		if (resultAdapter != null) {
			resultAdapter.removeAutoUpdateInfoReceiver();
		}
		super.onDestroy();
	}
	
	/**ListView滚动事件*/
	private class ListViewSrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading pauses while the list moves and resumes when it stops; a touch scroll
			// also hides the keyboard if it is open.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				ImageLoader.getInstance().resume();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ImageLoader.getInstance().pause();
				if (Auto_PhoneHelper.getInputState(getApplicationContext())) {
					Auto_PhoneHelper.inputMethodHide(getApplicationContext(), input);
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				ImageLoader.getInstance().pause();
				break;
			default:
				break;
			}

			// 下面这两个时加载更多的事件
			if (!isNoData) {// 是否有更多数据
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Positions include the footer. With 8 rows, 6 of them visible from position
					// 3, the index is 3+6-1=8, which equals getCount() 8, so the next page loads.
					// Without the footer the last index reaches only 7.
					if (lastVisableIndex == resultAdapter.getCount()) {
						loadMoreData();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisableIndex = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	protected boolean isCheckNetwork() {
		return true;
	}
	@Override
	protected View inflateMenuView() {
		return null;
	}
	
	@Override
	protected void onTitlebarBackIconClick(View view) {
		// The keyboard is hidden before the activity closes.
		Auto_PhoneHelper.inputMethodHide(this, input);
		finish();
		super.onTitlebarBackIconClick(view);
	}
}
