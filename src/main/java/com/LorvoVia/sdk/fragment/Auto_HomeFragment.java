/*
 * Shows a home screen with a flipping carousel of notices and a row of games, each first loaded
 * from the local database and then refreshed from the server. onResume and loadServerData show the
 * cached rows with the get...ListformData methods, then call get...fromServer. Each server
 * callback writes new rows into the database, trims them to a server-given maximum and reloads the
 * views from the database. Taps and flings arrive through the host activity's touch listener and
 * are acted on only inside a screen rectangle that getCoordinate computes after layout. The
 * "notice_tab" preference carries the shown carousel index across reloads.
 */
package com.LorvoVia.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_NoticeActivity;
import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_game;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_notice;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_DotView;
import com.LorvoVia.sdk.view.Auto_GameView;
import com.LorvoVia.sdk.view.Auto_ViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_HomeFragment extends Auto_BaseMenuFragment{
	private static final String TAG= Auto_HomeFragment.class.getSimpleName();
	private Context mContext;
	/**
	 * Static, so a value received from the server is shared by every instance and survives
	 * fragment recreation; it limits both the database query and the loop that builds carousel
	 * pages.
	 */
	private static int MAX_NOTICE_NUM = 6;// 最大显示公告数量，从服务端得到
	/**
	 * Static cap on shown games, replaced whenever a response carries gamedown_nums; it limits
	 * both the database query and the loop in getGameListformData.
	 */
	private static int MAX_GAME_NUM = 3;// 最大显示游戏数量，从服务端到得到
	
	// 控件声明
	private Auto_DotView dotView;
	private Auto_ViewFlipper viewflipper;
	private RelativeLayout game_ly;
	private RelativeLayout notice_ly;
	private ProgressBar game_pg;
	private ProgressBar notice_pg;
	private Auto_GameView gameView;
	
	/**
	 * Set before a request is posted and cleared in both callbacks, so a second call while a
	 * request is pending does nothing; being static, this also holds across fragment instances.
	 */
	private static boolean game_server_is_run = false;// 标记游戏服务器是否已经在运行
	private static boolean notice_server_is_run = false;// 标记公告服务器是否已经在运行
	/**
	 * 0 hides the title text on every notice page and any other value shows it; it starts at 0 and
	 * is changed only by enable_noticename in a server response.
	 */
	private int notice_title_is_visible;//是否显示文字
	
	private ArrayList<Auto_GameBean> gameList;//服务器返回游戏数据列表
	private ArrayList<Auto_NoticeBean> noticeList;//服务器返回公告数据列表
	
	private GestureDetector detector;
	
    private DisplayImageOptions options_notice;
    private Auto_HomeActivity mActivity;
    
	
    /**
     * Static screen rectangle of the notice area used to filter gestures; x_min or y_min of 0
     * means it is not computed yet, and both gesture handlers then ignore the event.
     */
    private static float x_min = 0;
	private static float x_max = 0;
	private static float y_min = 0;
	private static float y_max = 0;

	// 配合mActivity.registOnTouchListener(myOnTouchListener);
	// 当手指点击屏幕时调用MyOnTouchListener，返回一个布尔值，对象是MotionEvent
	// 此处用GestureDetector的onTouchEvent(Event)将MotionEvent事件传递下去，返回值表示该事件是否已被处理
	private Auto_HomeActivity.MyOnTouchListener myOnTouchListener = new Auto_HomeActivity.MyOnTouchListener() {
		@Override
		public boolean onTouch(MotionEvent ev) {
			// detector is created in initView, which wraps myGestureListener, so the activity's
			// touch events reach the carousel handlers below.
			return detector.onTouchEvent(ev);
		}
	};
	
	/**
	 * 通过该对象获取滑动趋势
	 */
	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
			// A tap inside the rectangle opens the displayed notice; the flipper index maps
			// straight to noticeList because pages are added in list order at position i.
			if (noticeList != null && noticeList.size() > 0) {
				if (x_min > 0 && y_min > 0) {
					if (paramMotionEvent.getX() > x_min
							&& paramMotionEvent.getX() < x_max
							&& paramMotionEvent.getY() > y_min
							&& paramMotionEvent.getY() < y_max) {
						Auto_NoticeBean noticebean = noticeList.get(viewflipper.getDisplayedChild());
						Intent intent = new Intent(mContext, Auto_NoticeActivity.class);
						intent.putExtra("notice",noticebean);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						//记录点击上一条
						Auto_PreferencesUtils.setInt(mContext, "notice_tab", viewflipper.getDisplayedChild());
						startActivity(intent);
						//更新公告为已读
						Auto_c_db_help_notice.setNoticeRead(mContext, noticebean.getGameId(), noticebean.getNoticeID());
						//如果没有未读的公告了，将TAB上的NEW去掉
						if(Auto_c_db_help_notice.queryNoticeNoRread(mContext, noticebean.getGameId())==0){
							mActivity.setNoticeNewVisible(View.GONE);	
						}
					}
				}
			}
			// Returning false leaves the tap unconsumed.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent paramMotionEvent) {
		}

		@Override
		public boolean onScroll(MotionEvent paramMotionEvent1,
				MotionEvent paramMotionEvent2, float paramFloat1,
				float paramFloat2) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent paramMotionEvent) {
		}

		@Override
		public boolean onFling(MotionEvent paramMotionEvent1,
				MotionEvent paramMotionEvent2, float paramFloat1,
				float paramFloat2) {			
			// Needs at least two notices, since a single page has nothing to flip to.
			if (noticeList != null && noticeList.size() > 1) {
				if (x_min > 0 && y_min > 0) {
					if (paramMotionEvent1.getX() > x_min
							&& paramMotionEvent1.getX() < x_max
							&& paramMotionEvent1.getY() > y_min
							&& paramMotionEvent1.getY() < y_max) {
						// Auto-flipping stops during a manual change and restarts below with a
						// 5000 ms interval.
						viewflipper.stopFlipping();
						// The threshold is 120 raw pixels of horizontal travel: down at x=500 and
						// up at x=350 gives 150, so the next page shows; 500 to 420 gives 80, so
						// no branch runs, but the index is still saved and flipping restarts.
						if (paramMotionEvent1.getX() - paramMotionEvent2.getX() > 120) {
							// 从右向左滑动左右滑动幅度大于120(坐标系原理)
							viewflipper.setOutAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext, "auto_notice_out_rightleft"));
							viewflipper.setInAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext, "auto_notice_in_rightleft"));
							// Wraps around: with 3 notices and index 2 shown, the flipper jumps to
							// index 0.
							if(viewflipper.getDisplayedChild()<noticeList.size()-1){
								viewflipper.showNext();
							}else if(viewflipper.getDisplayedChild()==noticeList.size()-1){
								viewflipper.setDisplayedChild(0);
							}
						} else if (paramMotionEvent1.getX()
								- paramMotionEvent2.getX() < -120) {
							// 从左向右滑动
							viewflipper.setOutAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext, "auto_notice_out_leftright"));	
							viewflipper.setInAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext, "auto_notice_in_leftright"));
							// At index 0 a left-to-right fling wraps to the last notice, e.g.
							// index 2 of 3.
							if(viewflipper.getDisplayedChild()>0){								
								viewflipper.showPrevious();
							}else if(viewflipper.getDisplayedChild()==0){
								viewflipper.setDisplayedChild(noticeList.size()-1);
							}
						}		
						//记录最后一条
						Auto_PreferencesUtils.setInt(mContext, "notice_tab", viewflipper.getDisplayedChild());
						viewflipper.setFlipInterval(5000);
						viewflipper.setAutoStart(true);
						viewflipper.startFlipping();
					}
				}
			}
			// Every fling reports as handled, even one outside the rectangle or with fewer than
			// two notices.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent paramMotionEvent) {
			return false;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();		
		// mContext is set here and used by every later method, so the inflation must precede
		// initView, initData and onResume.
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_home_fragment"), container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		initView();	
		initData();			
	}
	
	private void initView(){
		mActivity = (Auto_HomeActivity) getActivity();		
		// Registers the listener only when the activity is on tab 0; rigisterTouchListener
		// registers it for later tab switches.
		if (mActivity.tab_index == 0) {
			mActivity.registOnTouchListener(myOnTouchListener);
		}		
		//获得手势监听 
		detector = new GestureDetector(mContext,myGestureListener);				
		notice_ly = (RelativeLayout)getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice"));   
		notice_pg = (ProgressBar)getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice_pg"));
		game_pg = (ProgressBar)getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_game_pg"));
		viewflipper = (Auto_ViewFlipper)getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice_vf"));
		dotView = (Auto_DotView)getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice_dotView"));
		viewflipper.setDotView(dotView);
		gameView = (Auto_GameView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_game_ly"));
		game_ly = (RelativeLayout)getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_game"));
		
	}
	
	private void initData(){
        options_notice = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(Auto_ResourceUtils.getDrawableResId(mContext, "auto_notice_default"))
	        .showImageOnLoading(Auto_ResourceUtils.getDrawableResId(mContext, "auto_notice_default"))
	        .showImageOnFail(Auto_ResourceUtils.getDrawableResId(mContext, "auto_notice_default"))
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
        noticeList = new ArrayList<Auto_NoticeBean>();
        gameList = new ArrayList<Auto_GameBean>();
        // Resets the saved carousel index so a newly created fragment starts on the first notice.
        Auto_PreferencesUtils.setInt(mContext, "notice_tab", 0);
	}
	
	private void getCoordinate() {
		// 获得notice_ly的宽度和高度
		if (notice_ly != null) {
			// Posting defers the measurement until after layout, when getWidth and getHeight
			// return real sizes.
			notice_ly.post(new Runnable() {
				@Override
				public void run() {
					int w = notice_ly.getWidth();
					int h = notice_ly.getHeight();		
					// 初始化显示矩阵坐标
					DisplayMetrics metric = new DisplayMetrics();
					WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metric);
					float dip = metric.density;	
					// Starts from the activity's origin and shifts it by a 10 dp inset plus the
					// tab menu and margin widths horizontally, and the title bar height plus
					// radius vertically.
					x_min = Auto_HomeActivity.x_min;
					y_min = Auto_HomeActivity.y_min;
					int pb = 10;
					float pb_x = mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoTabMenuLayoutSize"))+mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autohomemargin"));
					float pb_y = mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoTitlebarHeight"))+mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoDefaultRadius"));
					// Example: density 2, activity x_min 0 and pb_x 100 give x_min = 0 + 20 + 100
					// = 120; with w = 600, x_max = 120 + 600 - 20 = 700.
					x_min += pb*dip+pb_x;
					y_min += pb*dip+pb_y;
					x_max  = x_min+w-pb*dip;
					y_max  = y_min+h-pb*dip;					
				}
			});
		}	
			
	}	
	
	@Override
	public void onResume(){
		super.onResume();		
		getNoticeListformData();//先显示本地缓存的公告列表		
		// getNoticeListformData has just shown the layout; an empty cache reverses that so a
		// spinner shows until the server reply reloads the list.
		if (noticeList.size()==0) {
			notice_pg.setVisibility(View.VISIBLE);
			notice_ly.setVisibility(View.GONE);
		}		
		getNoticefromServer();//再取服务端的公告		
    	// When games are not to be shown, the whole game block is hidden and no game request is
    	// made.
    	if( Auto_UserHelper.getGameVisible()){
    		game_ly.setVisibility(View.VISIBLE);
    		getGameListformData();
    		if (gameList.size()==0) {
    			game_pg.setVisibility(View.VISIBLE);
    			gameView.setVisibility(View.GONE);
    		}   		
			getGamefromServer();		
    	}else{
        	game_ly.setVisibility(View.GONE);
    	}		
	}
	
	@Override
	 public void onDestroy() {
	  super.onDestroy();
	  // Zeroing the static origin disables gesture handling for a later instance until its own
	  // getCoordinate runs.
	  x_min = 0;
	  y_min = 0;
	  // Stops the activity from dispatching touches to this fragment after it is destroyed.
	  mActivity.unregistOnTouchListener(myOnTouchListener);
	  if (viewflipper != null) {
		     viewflipper.stopFlipping();
		     viewflipper.removeAllViews();
		   }
	 }

	
	/**
	 * 从服务端获取公告列表
	 */
	private void getNoticefromServer(){	
		if (!notice_server_is_run) {
			notice_server_is_run = true;
			//获取gameid
			final String gameid = Auto_UserHelper.getGameId(mContext);
			//获取保存的公告更新时间
			String updatetime = Auto_PreferencesUtils.getStringValue(mContext, "notice_updatetime", "0");
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("mid", 1008);
	        map.put("gameid", gameid);
	        map.put("updateTime", updatetime);
	        Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,new Auto_IHttpClientPost(){
	            @Override
	            public void hcpoOk(String paramString)
	            {
	            	try {
	            		//解析返回数据
	            		JSONObject json = (JSONObject) (Auto_JsonParseHelper.parse(paramString))[0];	            		
	            		
					    // 获得最大显示公告数量，与服务端同步
	            		int max_num = 0;
	            		boolean update = false;
						// A changed notice_nums replaces the static cap and forces the trimming
						// step below.
						if (json.has("notice_nums") && !json.isNull("notice_nums")) {
							max_num = json.getInt("notice_nums");
							if(max_num!=MAX_NOTICE_NUM){
								MAX_NOTICE_NUM = max_num;
								update = true;
							}
						}
						
	            		// 是否显示公告描述文字
						int is_visible=0;
						boolean update_visible = false;
						if (json.has("enable_noticename") && !json.isNull("enable_noticename")) {
							is_visible = json.getInt("enable_noticename");
							if(is_visible != notice_title_is_visible){
								notice_title_is_visible=is_visible;
								update_visible = true;
							}
						}
						
						JSONArray jsonObjs = null;
						boolean insert = false;
						if (json.has("hotNotice_info") && !json.isNull("hotNotice_info")) {
							jsonObjs = json.getJSONArray("hotNotice_info");
							if (jsonObjs != null && jsonObjs.length() > 0) {
								insert = true;
							}
						}
						
						// Non-short-circuit ORs; any of a new cap, a new title setting or new rows
						// triggers a database pass and a rebuild, otherwise the cached carousel
						// already shown just has its visibility restored.
						if ((update | update_visible | insert)) {
							if (insert) {
								for (int i = 0; i < jsonObjs.length(); i++) {									
									JSONObject jsonObj = (JSONObject) jsonObjs.get(i);									
									//解析数据
									Auto_NoticeBean noticeBean = new Auto_NoticeBean(jsonObj);
									// The first entry's update time is saved and sent as
									// updateTime on the next request.
									if (i == 0) {
										//记录最新一条公告更新
										Auto_PreferencesUtils.setString(mContext, "notice_updatetime", noticeBean.getNoticeUpdateTime());
									}
									//设置为未读
									noticeBean.setisRead(1);
									//入库
									if (Auto_c_db_help_notice.queryNotice(mContext,gameid, noticeBean.getNoticeID()) == 0) {									
										Auto_c_db_help_notice.addNotice(mContext, noticeBean);
									}								
									//判断是否显示or删除
									if(noticeBean.getisDelete()==1){
										Auto_c_db_help_notice.updateNotice(mContext, gameid, noticeBean.getNoticeID(),noticeBean);								
									}else if (noticeBean.getisDelete()==0){
										Auto_c_db_help_notice.deleteNotice(mContext, gameid, noticeBean.getNoticeID());
										// Deleting a notice resets the saved index to 0, because
										// the old index could point past the shortened list.
										Auto_PreferencesUtils.setInt(mContext, "notice_tab", 0);
									}		
								}
							}
							//如果修改了最大显示数量或者更新了公告，处理下显示数量
							if (insert | update) {
								// Trims to the cap: with 8 stored rows and a cap of 6,
								// deleteNoticeNum is asked to remove 2.
								int num = Auto_c_db_help_notice.queryCountNotice(mContext,gameid);
								if (num > MAX_NOTICE_NUM) {
									Auto_c_db_help_notice.deleteNoticeNum(mContext, gameid,num-MAX_NOTICE_NUM);
								}
							}	
							// The "new" badge follows the stored unread notices.
							mActivity.setNoticeNewVisible(Auto_c_db_help_notice.queryNoticeNoRread(mContext, gameid) > 0 ? View.VISIBLE : View.GONE);
							// Rebuilds the carousel from the updated database.
							getNoticeListformData();
						}else{
							if(notice_pg != null && notice_ly != null){
			    				notice_pg.setVisibility(View.GONE);
			    				notice_ly.setVisibility(View.VISIBLE);
							}
						}
	            	} catch (final JSONException e) {
						e.printStackTrace();
						AUTODEBUG.d(TAG, "getNoticefromServer JSONException "+e.toString());	
						getNoticeListformData();
					}
	            	// Cleared after both the success and the JSON-error path so the next onResume
	            	// can request again.
	            	notice_server_is_run = false;
	            }

	            @Override
	            public void hcpoError(String paramString)
	            {
	            	AUTODEBUG.d(TAG, "getNoticefromServer hcpoError paramString="+paramString);
					getNoticeListformData();
					// On a failed request the cached list is still shown and the guard is
					// released.
					notice_server_is_run = false;
	            }
	        });
		}
		
	}
	
	/**
	 * 从服务端获取游戏列表
	 */
	private void getGamefromServer() {
		// Same single-request guard as the notices, using its own static flag.
		if (!game_server_is_run) {
			game_server_is_run = true;
			// 获取保存的游戏更新时间
			final String updatetime = Auto_PreferencesUtils.getStringValue(
					mContext, "game_updatetime", "0");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mid", 1015);
			map.put("gameid", Auto_UserHelper.getGameId(mContext));
			map.put("updateTime", updatetime);
			Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,
					new Auto_IHttpClientPost() {
						@Override
						public void hcpoOk(String paramString) {
							try {
								// 解析返回数据
								JSONObject json = (JSONObject) (Auto_JsonParseHelper
										.parse(paramString))[0];
								
								// 获得游戏图标路径
								String path = "";
								// One icon path per reply, set on every game bean built from it.
								if (json.has("path")
										&& !json.isNull("path")) {
									path = json.getString("path");
								}

								// 获得最大显示游戏数量，与服务端同步
								int max_num = 0;
								boolean update = false;
								// Only the cap changes here; update stays false, so a new cap
								// alone does not trigger trimming, and the lower cap applies
								// through the query limit on the next reload.
								if (json.has("gamedown_nums")
										&& !json.isNull("gamedown_nums")) {
									max_num = json.getInt("gamedown_nums");
									if (max_num != MAX_GAME_NUM) {
										MAX_GAME_NUM = max_num;
									}
								}
								JSONArray jsonObjs = null;
								boolean insert = false;
								if (json.has("gameinfo") && !json.isNull("gameinfo")) {
									jsonObjs = json.getJSONArray("gameinfo");
									if (jsonObjs != null && jsonObjs.length() > 0) {
										insert = true;
									}
								}

								if (insert | update) {
									if (insert) {
										for (int i = 0; i < jsonObjs.length(); i++) {
											JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
											// 解析数据
											Auto_GameBean gameBean = new Auto_GameBean(jsonObj);
											gameBean.setGameIconPath(path);
											if (i == 0) {
												// 记录最新一条游戏更新
												Auto_PreferencesUtils.setString(mContext, "game_updatetime", gameBean.getGameUpdateTime());
											}
											// 入库
											if (Auto_c_db_help_game.queryGameID(mContext, gameBean.getGameId()) == 0) {
												Auto_c_db_help_game.addGame(mContext, gameBean);
											} 							
										}
									}									
									// 更新了游戏后，处理下显示数量
									int num = Auto_c_db_help_game.queryCountGame(mContext, Auto_UserHelper.getGameId(mContext));
									if (num > MAX_GAME_NUM) {
										Auto_c_db_help_game.deleteGameNum(mContext,num - MAX_GAME_NUM);
									}	
									getGameListformData();
								} else {
									// Nothing new arrived, so only the spinner is swapped back for
									// the cached game view.
									if(game_pg != null && gameView != null){
										game_pg.setVisibility(View.GONE);
										gameView.setVisibility(View.VISIBLE);
									}
								}

							} catch (final JSONException e) {
								e.printStackTrace();
								AUTODEBUG.d(TAG, "getGamefromServer JSONException "+e.toString());
								getGameListformData();
							}
							game_server_is_run = false;
						}

						@Override
						public void hcpoError(String paramString) {
							AUTODEBUG.d(TAG, "getGamefromServer hcpoError paramString="+ paramString);
							getGameListformData();
							game_server_is_run = false;
						}
					});
		}
		
	}

	/**
	 * 设置Item数据（公告）
	 */
	private void setDataforNotice(String imageUrl, String title, int pos){
	    // A callback can arrive after the view is gone; in that case no page is built.
	    if (getView() != null)
	    {
			View view = getActivity().getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_home_notice_item"), null);
			if (viewflipper != null) {
				// Id and index both equal pos, so the page order matches the noticeList indices
				// used by the gesture handlers.
				view.setId(pos);
				viewflipper.addView(view,pos);
			}
			ImageView imageView = (ImageView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice_img"));
			TextView textView = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice_title"));
			RelativeLayout noticetext = (RelativeLayout)view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice_text") );
			//启动异步下载
			if(imageUrl != null){
			    ImageLoader.getInstance().displayImage(imageUrl, imageView,options_notice);				
			}else{
				imageView.setImageResource(Auto_ResourceUtils.getDrawableResId(mContext, "auto_notice_default"));
			}
			// The title and its container are hidden together when the server setting is 0.
			if(notice_title_is_visible==0){
				noticetext.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}else{
				noticetext.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(title);
			}		
	    }
	}
	
	/**
	 * 从数据库获取公告列表
	 */
	private void getNoticeListformData() {
		if (noticeList != null) {
			// Old pages are removed before reloading, so a refresh does not append duplicate pages
			// to the flipper.
			noticeList.clear();
		}		
	    if (viewflipper != null) {
	    	viewflipper.removeAllViews();
	    }	    
		// The query is limited by the current cap; the loop below applies the same limit again.
		noticeList = Auto_c_db_help_notice.getNotice(mContext,MAX_NOTICE_NUM);	
		if(notice_pg != null && notice_ly != null){
			notice_pg.setVisibility(View.GONE);
			notice_ly.setVisibility(View.VISIBLE);
		}
	    if (noticeList.size() > 0) {
			//从新设置公告坐标
			getCoordinate();
			//设置点
			if(dotView !=null){
				dotView.setDotCount(noticeList.size());
			}			
			// 取公告最大值显示，一样从本地取
			for (int i = 0; i < noticeList.size() && i < MAX_NOTICE_NUM; i++) {
				// 每条公告Item
				Auto_NoticeBean noticeBean = noticeList.get(i);
				setDataforNotice(noticeBean.getNoticeIamgeUrl(), noticeBean.getNoticeTitle(), i);
			}				
			 if ((viewflipper != null) && (viewflipper.getChildCount() != 0)){
				 //从旧的一条开始显示	
				 int tab = Auto_PreferencesUtils.getIntValue(mContext, "notice_tab", 0);
				 //判断只有一条点时，显示第一条
				 if(viewflipper.getChildCount()==1){
					 tab = 0;
				 }
				// remove所有的动画效果
				viewflipper.setInAnimation(null);
				viewflipper.setOutAnimation(null);
				//调用设置索引方法
				viewflipper.setDisplayedChild(tab);
				 //广播自动播播
				if(viewflipper.getChildCount()>1){
					viewflipper.setFlipInterval(5000);
					// 设置效果
					viewflipper.setOutAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext, "auto_notice_out_leftright"));
					viewflipper.setInAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext, "auto_notice_in_leftright"));
					viewflipper.setAutoStart(true);
					viewflipper.startFlipping();
				}			
			 }
			
			
		} else {
			// With no notices a single placeholder page and one dot are shown; taps are ignored
			// because noticeList is empty, and the title shows only when notice_title_is_visible
			// is nonzero.
			if(dotView !=null){
				dotView.setDotCount(1);
			}
			setDataforNotice(null, "暂时没有公告", 0);
			if(viewflipper != null ){
				viewflipper.setDisplayedChild(0);
			}			
		}
	}
	
	/**
	 * 从数据库获取游戏列表
	 */
	private void getGameListformData(){
		// Reloads games from the database, limited by the current cap, and swaps the spinner for
		// the game view.
		if (gameList != null) {
			gameList.clear();
		}
		gameList = Auto_c_db_help_game.getGame(mContext,MAX_GAME_NUM);
		if(game_pg != null && gameView != null){
			game_pg.setVisibility(View.GONE);
			gameView.setVisibility(View.VISIBLE);
		}
		if(gameList.size() > 0){
			if(gameView != null){
				gameView.setGameCount(gameList.size());
				// Each game is passed to the view with its index, bounded by both the list size
				// and the cap.
				for(int i = 0; (i<gameList.size())&&(i<MAX_GAME_NUM);i++){
					Auto_GameBean gameBean = gameList.get(i);
					gameView.setGameData(gameBean, i);
				}				
			}
		}else{
			if(gameView != null){
				// With no stored games the view gets one slot with null data.
				gameView.setGameCount(1);
				gameView.setGameData(null, 0);
			}			
		}
	}
	
	// 退出下载，供Activity回调使用
	public void exitDownLoad(){
		// Forwards to the game view; does nothing before initView has found it.
		if(gameView != null){
			gameView.exitDownLoad();
		}
	}
	// 是否正在下载，供Activity回调使用
	public boolean isDownLoading(){
		if(gameView != null){
			// Reports false when the game view has not been found yet.
			return gameView.isDownLoading();
		}else{
			return false;
		}
	}
	
	@Override
	public void unRigisterTouchListener(){
		// mActivity is null until initView runs, so calls before that skip the activity.
		if(mActivity!=null){
			mActivity.unregistOnTouchListener(myOnTouchListener);
		}		
		super.unRigisterTouchListener();
	}
	
	@Override
	public void rigisterTouchListener(){
		if(mActivity!=null){
			mActivity.registOnTouchListener(myOnTouchListener);
		}		
		super.rigisterTouchListener();
	}
	
	@Override
	protected void loadServerData(ILoadServerDataListener paramLoadServerDataListener){
		//获取服务器新数据
		getNoticeListformData();//先显示本地缓存的公告列表	
		getNoticefromServer();//再取服务端的公告	
    	if( Auto_UserHelper.getGameVisible()){
    		getGameListformData();
			getGamefromServer();		
    	}
		super.loadServerData(paramLoadServerDataListener);
	}
}
