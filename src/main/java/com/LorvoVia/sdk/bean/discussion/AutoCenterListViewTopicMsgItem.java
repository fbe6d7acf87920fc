/*
 * Builds and fills one row of a discussion topic list: the poster's avatar and name, the send
 * time, message text with emotion images and clickable links, an optional single picture, and the
 * reply count. GetView must run before fill_data, because fill_data writes into the ViewHolder
 * that GetView creates along with the inflated layout. Each instance owns one row view and
 * remembers the last message filled into it. The row's click handler reads that message to open
 * the topic detail screen, and update_user_info reads it to refresh the poster once cached user
 * data arrives.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.adapter.Auto_DiscussionListViewAdapter;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.listener.Auto_DiscussionHolderImageLoadingListener;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 论坛主界面显示消息列表数据处理类
 *
 *
 */
public class AutoCenterListViewTopicMsgItem {
	protected static final String TAG = AutoCenterListViewTopicMsgItem.class.getSimpleName();

	/**
	 * Last message passed to fill_data; the detail-screen click handler reads its main item's
	 * serial number.
	 */
	private Auto_c_bean_message_main message_one = null;
	private Context mContext;
	Map<String, String> map = null;

	private Auto_MessageItem mainMsgItem; // 主消息
	private ImageLoader m_iamge_loader = null;
	private DisplayImageOptions options_head = null;
	private DisplayImageOptions options_image = null;
	private Auto_DiscussionListViewAdapter.OnItemOptionalClicklistener listener;

	/**
	 * One listener instance is passed to every picture load made by this row.
	 */
	private Auto_DiscussionHolderImageLoadingListener m_simple_lisener = new Auto_DiscussionHolderImageLoadingListener();

	/**
	 * Null until the first GetView call; after that the same view is returned, so the holder stays
	 * bound to it.
	 */
	private View convertView;
	private int position;
	/**
	 * Blocks overlapping like requests: cleared when a request starts and set again by either
	 * server callback.
	 */
	private boolean clickable = true;

	/**
	 * Created in GetView; fill_data and every listener dereference it, so they need GetView to
	 * have run first.
	 */
	private ViewHolder holder;


	private PopupWindow popupWindow;
	private Auto_BeanUserInfoOneItem userInfoMain;
	String idFlag = null;

	/**
	 * Caches the child views looked up once in GetView, plus mainTopicRows, the full line count
	 * measured on the first draw and used when the text is expanded.
	 */
	private static class ViewHolder {		
		public RelativeLayout mainTopicMsgTextArea,mainTopicRightShowArea;    //主题框
		public ImageView mainUserHeadImg;  //中间左侧图标
		public TextView mainUserNameTv,mainTopicTimeTv,mainTopicContentTv,mainReadFullText,mainTopicReplyNunber;  //中间文字部分
		public LinearLayout mainTopicShowArea;   //主题显示区域
		public ImageView mainTopicSortIcon;     //是否为精华贴
		public View noStatusIconView;
		public View mainImageLayout;    //中间主题图片显示框
		public ImageView mainTopicOneImage;    //中间主题一张图片显示视图
		private ImageView mainUserManageIcon;	   //用户管理图标
		public int mainTopicRows;	 //中间主题内容行数
	}

	/**
	 * Static, so every row shares it as the content text's movement method; it maps a touch to a
	 * character offset and handles a ClickableSpan there itself instead of passing the event on.
	 */
	public static LinkMovementMethod link = new LinkMovementMethod(){  
	    // 重写该方法，每次点击 TextView 之后都会回调该方法  
	    @Override  
	    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event){  
	        int action = event.getAction();  
	        // Only press and release are examined; moves and cancels go straight to the default
	        // handling.
	        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN){  
	            // 获取触摸 点相对于 X和Y 轴的位移  
	            int x = (int) event.getX();  
	            int y = (int) event.getY();  
	            // 去除内边距、卷轴距  
	            x -= widget.getTotalPaddingLeft();  
	            y -= widget.getTotalPaddingTop();  
	            x += widget.getScrollX();  
	            y += widget.getScrollY();  
	  
	            Layout layout = widget.getLayout();  
	            // 获取触摸点所在行  
	            int line = layout.getLineForVertical(y);  
	            // 获取触摸点所在行的字符位置  
	            int off = layout.getOffsetForHorizontal(line, x);  
	  
	            // 获取该文字点所在位置有无url标签,url权限必须为clickableSpan，否者无法实现点击事件  
	            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);  
	            // When spans overlap at the offset, only the first one returned is used.
	            if(link.length != 0){  
	                // The span fires only on release; a press just highlights the span's range as
	                // a selection.
	                if (action == MotionEvent.ACTION_UP) {  
	                    try{  
	                        link[0].onClick(widget);  
	                    }
	                    /* 若找不到可以响应Url地址的Activity */
	                    catch (ActivityNotFoundException e) {
	                    	// A span whose target no app can open shows a tip instead of letting
	                    	// ActivityNotFoundException escape.
	                    	Auto_WindowHelper.showTips(widget.getContext(),widget.getContext().getString(Auto_ResourceUtils.getStringResId(widget.getContext(), "auto_url_click_app_not_found")));
	                    }
	                }else if(action == MotionEvent.ACTION_DOWN){  
	                    // 背景交互  
	                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),buffer.getSpanEnd(link[0]));  
	                }  
	  
	                // Returning true consumes the event, so the default handling does not also act
	                // on the span.
	                return true;  
	            }else{  
	                // Touching outside any span clears a highlight left by an earlier press, then
	                // falls through to the default handling.
	                Selection.removeSelection(buffer);  
	            }  
	  
	        }  
	        return super.onTouchEvent(widget, buffer, event);  
	    }  
	};
	
	/**
	 * Prepares two display option sets, rounded stretched avatars and exactly scaled post
	 * pictures, both cached in memory and on disk, decoded as RGB_565, with a default drawable for
	 * loading, empty and failed URIs.
	 */
	public AutoCenterListViewTopicMsgItem(Context context) {
		mContext = context;
		this.m_iamge_loader = ImageLoader.getInstance();
		int defaultHead = Auto_ResourceUtils.getDrawableResId(mContext, "auto_default_avatar_ridius");
		this.options_head = (new DisplayImageOptions.Builder())
				.showImageOnLoading(defaultHead).showImageForEmptyUri(defaultHead)
				.showImageOnFail(defaultHead)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
		int imageDefaultIcon = Auto_ResourceUtils.getDrawableResId(mContext, "auto_select_img_default_icon");
		this.options_image = (new DisplayImageOptions.Builder())
				.showImageOnLoading(imageDefaultIcon)
				.showImageForEmptyUri(imageDefaultIcon)
				.showImageOnFail(imageDefaultIcon)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Widths are converted from dp to pixels for this screen once; the single-picture width is
		// later passed to the server picture URL helper.
		single_pic_width = Auto_PhoneHelper.screenDpToPx(mContext, 258.00f);
		mul_pic_width = Auto_PhoneHelper.screenDpToPx(mContext, 77.00f);
	}
	
public void setOnItemOptionalClickListener(Auto_DiscussionListViewAdapter.OnItemOptionalClicklistener listener){
	}
	
	/**
	 * Inflates the row layout and looks up its child views only on the first call; with a null
	 * parent the root's layout params are not applied from any parent.
	 */
	public View GetView() {
		if (convertView == null) {
			holder = new ViewHolder();	
			//加载布局item布局文件
			int leftItemLayout = Auto_ResourceUtils.getLayoutResId(mContext, "auto_topic_listview_center_show_msg_item");
			convertView = LayoutInflater.from(mContext).inflate(leftItemLayout, null);
						
			//主题显示区域
			holder.mainTopicShowArea = (LinearLayout) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_ll_main_topic_show_area"));
			holder.mainTopicRightShowArea = (RelativeLayout) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_rl_main_topic_right_area"));
			holder.mainTopicMsgTextArea = (RelativeLayout) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_ll_main_topic_txt_area"));
			holder.mainUserHeadImg = (ImageView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_iv_main_topic_user_head_img"));
			holder.mainUserNameTv = (TextView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_tv_main_topic_user_name"));
			holder.mainUserManageIcon = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_iv_main_topic_user_manage_icon"));
			holder.mainTopicTimeTv = (TextView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_tv_main_topic_time"));
			holder.mainTopicContentTv = (TextView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_main_topic_msg_txt"));
			holder.mainReadFullText = (TextView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_tv_main_topic_read_full_text"));
			holder.mainTopicReplyNunber = (TextView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_tv_main_topic_reply_number"));
			holder.mainTopicSortIcon = (ImageView)convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_iv_main_topic_sort_icon"));
			holder.noStatusIconView = convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_view_main_topic_no_status"));
			//显示图片的位置
			holder.mainImageLayout = convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_fl_group_main_listview_middle_img_area"));
			holder.mainTopicOneImage = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_group_main_middle_listview_main_topic_iamge_img"));
		}
		return convertView;
	}
	
	/**
	 * Binds msg into the cached views; msg must have a main item with content, or the chained
	 * getters throw. Visibilities are reset first, so a reused row shows nothing left over from
	 * the previous message.
	 */
	public void fill_data(Context context, Auto_c_bean_message_main msg,Auto_c_group_bean groupInfo, int position) {
		this.position = position;

		message_one = null;
		message_one = msg;

		mainMsgItem = null;
		mainMsgItem = msg.getMainMsgItem();

		map = new HashMap<String, String>();
		idFlag = null;

		userInfoMain = null;
		// A cache miss gets a placeholder with empty nickname and avatar, so the previous
		// message's poster is not left on screen; update_user_info fills it in later.
		userInfoMain = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mContext,
				mainMsgItem.getUser_send_id());
		if (userInfoMain != null) {
			showMainMsgUserInfo(map, idFlag, userInfoMain);
		} else {
			userInfoMain = new Auto_BeanUserInfoOneItem();
			userInfoMain.setUserid(mainMsgItem.getUser_send_id());
			userInfoMain.setNickname("");
			userInfoMain.setPicforuseravatar("");
			showMainMsgUserInfo(map, idFlag, userInfoMain);
		}

		// 根据发送状态设置背景
		if (mainMsgItem.getSendState() == 2) {
			holder.mainTopicShowArea
					.setBackgroundResource(Auto_ResourceUtils.getColorResId(mContext, "auto_inner_color"));
		} else {
			holder.mainTopicShowArea
					.setBackgroundResource(Auto_ResourceUtils.getColorResId(mContext, "auto_inner_color"));
		}

		// The time label is built from the server send time as a long, formatted by the chat time
		// helper.
		String str_time = Auto_ServerTimeHelper.changeChatTime(mainMsgItem.getmMessageContent()
				.getMessage_svr_send_time_long());
		holder.mainTopicTimeTv.setText(str_time);
		// Picture area and text start hidden and are shown only when this message has content for
		// them.
		holder.mainImageLayout.setVisibility(View.GONE);
		holder.mainTopicContentTv.setVisibility(View.GONE);

		if (mainMsgItem.getmMessageContent().getMessage_text() != null
				&& mainMsgItem.getmMessageContent().getMessage_text().length() > 0) {// 处理中间内容文字数据
			// The cleaned text is written back into the message, so the checks and spans below and
			// any later reads use it.
			String str = Auto_StringUtil.replaceAllSTR___SPLITET(mainMsgItem
					.getmMessageContent().getMessage_text());
			mainMsgItem.getmMessageContent().setMessage_text(str);
			// Text that is only a newline or a single space stays hidden, although span building
			// and line counting still run on it.
			if (!mainMsgItem.getmMessageContent().getMessage_text().equals("\n")
					&& !mainMsgItem.getmMessageContent().getMessage_text().equals(" ")) {
				holder.mainTopicContentTv.setVisibility(View.VISIBLE);
			} else {
				holder.mainTopicContentTv.setVisibility(View.GONE);
			}
			
			// A reused view keeps the previous fill's 5-line limit; without resetting it the line
			// count below would never exceed 5.
			holder.mainTopicContentTv.setMaxLines(Integer.MAX_VALUE);
			//判断表情
			SpannableString spannableString = Auto_SmallEmotionDefine.getExpressionString(context,mainMsgItem.getmMessageContent().getMessage_text(),"\\[\\S*?\\]") ;
			holder.mainTopicContentTv.setText(spannableString);		
			//响应点击事件的话必须设置以下  
			holder.mainTopicContentTv.setMovementMethod(link) ;	 
			
			// 首次绘制时根据行数决定是否折叠并显示“展开全文”
			holder.mainTopicContentTv.getViewTreeObserver()
			.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				// Each listener measures only once; it stays registered, so later draws pass
				// through it and return true.
				boolean isDraw = false;
				@Override
				public boolean onPreDraw() {
					if (!isDraw) {
					    isDraw = true;
						// The line count is only known after layout, so it is read here; e.g. 8
						// lines is stored, the text is clipped to 5 and the expand link is shown.
						holder.mainTopicRows = holder.mainTopicContentTv.getLineCount();
						if (holder.mainTopicRows > 5) {
							holder.mainTopicContentTv.setMaxLines(5);
							holder.mainReadFullText.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_str_read_full_txt"));
							holder.mainReadFullText.setVisibility(View.VISIBLE);
						} else {
							holder.mainReadFullText.setVisibility(View.GONE);
						}
					}
					// Returning true lets the draw proceed, including on the first call, since
					// isDraw has just been set.
					return isDraw;
				}
			});
		} else {
			// With no text there is nothing to expand, so the link is hidden.
			holder.mainReadFullText.setVisibility(View.GONE);
		}

		// Both status icons start hidden for every fill.
		holder.noStatusIconView.setVisibility(View.GONE);
		holder.mainTopicSortIcon.setVisibility(View.GONE);
		if ("5".equals(mainMsgItem.getTopicMsgType())) {  //精华贴
			holder.mainTopicSortIcon.setVisibility(View.GONE);
			holder.mainTopicSortIcon.setImageResource(Auto_ResourceUtils.getColorResId(mContext, "auto_inner_color"));
		} else {
			holder.noStatusIconView.setVisibility(View.GONE);
		}
		// Only type 2001 has a picture case; other types show text alone. parseInt throws
		// NumberFormatException on a null or non-numeric type.
		int msgType = Integer.parseInt(mainMsgItem.getMessage_type());
		switch (msgType) {
		case 2001:// 带图片的消息显示		
			String[] mlist_pic;
			// Pictures arrive as one comma-separated string; e.g. "a.jpg,b.jpg" gives two entries,
			// which keeps the picture area hidden because only a single picture is drawn.
			if (TextUtils.isEmpty(mainMsgItem.getmMessageContent()
					.getMlist_message_pic())) { //显示图片内容，网络或本地获取URL
				mlist_pic = new String[0];
			} else {
				mlist_pic = mainMsgItem.getmMessageContent()
						.getMlist_message_pic().split(",");
			}
			// An empty list leaves the picture area hidden by the reset above.
			if (mlist_pic == null || mlist_pic.length <= 0) {
				holder.mainTopicMsgTextArea.setMinimumHeight(0);
				break;
			}
			
			holder.mainTopicMsgTextArea.setMinimumHeight(0);
			
			//显示图片所在区域
			holder.mainImageLayout.setVisibility(mlist_pic.length == 1 ? View.VISIBLE : View.GONE);

			if (mlist_pic.length == 1) {   //显示一张图片
				holder.mainTopicOneImage.setVisibility(View.VISIBLE);
				String str_pic = mlist_pic[0];
				if (str_pic != null && str_pic.contains("http")) {   //网络图片
					url = Auto_CharHelper.SrvPicUrl(str_pic,
							single_pic_width, 0);
					m_iamge_loader.displayImage(url, holder.mainTopicOneImage,
							options_image, m_simple_lisener);
				} else {  //本地图片
					m_iamge_loader.displayImage("file:///" + str_pic,
							holder.mainTopicOneImage, options_image,
							m_simple_lisener);
				}
				holder.mainTopicOneImage.setId(0);
				holder.mainTopicOneImage
						.setOnClickListener(view_picture_click_listener);
				holder.mainTopicOneImage
						.setOnLongClickListener(longClickListener);
			}
			break;
		default:
			break;

		}

		// 回复人数
		int rl_nums = mainMsgItem.getmMessageContent().getM_nums_reply();
		holder.mainTopicReplyNunber.setText("评论:" + rl_nums);
		// Listeners are rebound on every fill, so they act on the current holder and message.
		setItemViewEvent();
	}

	/**
	 * Avatar and name share one listener; the show area, right area, text area, content text and
	 * picture frame all open the topic detail screen.
	 */
	private void setItemViewEvent() {
		holder.mainUserHeadImg.setOnClickListener(user_head_click_listener);
		holder.mainUserNameTv.setOnClickListener(user_head_click_listener);
		holder.mainReadFullText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle chooses its branch by the link's shown text, so the two string
				// resources must display exactly these labels. Collapsing clips to 5 lines and
				// re-reads the count; expanding restores the count saved in mainTopicRows.
				String str = holder.mainReadFullText.getText().toString()
						.trim();
				if (str.equals("收起全文")) {
					holder.mainTopicContentTv.setMaxLines(5);
					holder.mainReadFullText.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_str_read_full_txt"));
					holder.mainTopicRows = holder.mainTopicContentTv
							.getLineCount();
				} else if (str.equals("展开全文")) {
					holder.mainTopicContentTv.setMaxLines(holder.mainTopicRows);
					holder.mainReadFullText.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_str_recover_txt"));
				}
			}
		});
		holder.mainTopicShowArea.setOnClickListener(enterReplyActivityClick);
		holder.mainTopicRightShowArea
				.setOnClickListener(enterReplyActivityClick);
		holder.mainTopicMsgTextArea.setOnClickListener(enterReplyActivityClick);
		holder.mainTopicContentTv.setOnClickListener(enterReplyActivityClick);
		holder.mainImageLayout.setOnClickListener(enterReplyActivityClick);
	}

	private View.OnClickListener view_picture_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			return true;// 返回true,确保事件不会泄漏给OnTouchListener事件
		}
	};

	/**
	 * Opens topic detail for the message filled last, keyed by its serial number, with the input
	 * method hidden; mContext must be an Activity or the cast throws ClassCastException.
	 */
	private View.OnClickListener enterReplyActivityClick = new View.OnClickListener() {
		public void onClick(View view) {
			Intent in = new Intent((Activity) mContext,
					Auto_TopicDetailActivity.class);
			in.putExtra("msg_sn",
					message_one.getMainMsgItem().getMessage_sn_ex());
			in.putExtra("b_show_input_method", false); // 启动回复界面不显示输入法框
			((Activity) mContext).startActivity(in);
		}
	};



	/**
	 * Pixel widths set in the constructor from 258 dp and 77 dp.
	 */
	int single_pic_width = 0;
	int mul_pic_width = 0;
	/**
	 * Overwritten by each avatar or picture load, so it holds the most recently built URL.
	 */
	String url = "";

	/*
	 * 用户信息更新后刷新主消息的用户显示
	 */
	public void update_user_info(String user_id) {
		// userInfoMain is non-null only after fill_data, so the guard below also ensures
		// mainMsgItem is set. Ids other than this row's sender are ignored.
		Auto_BeanUserInfoOneItem user_info = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mContext, user_id);
		if (user_info != null && userInfoMain != null) {
			if (mainMsgItem.getUser_send_id().equals(user_id)) {
				// A null, empty or "0" manage flag means an ordinary user; any other value shows
				// the manager name and system avatar.
				if ("0".equals(user_info.getUserIsManage()) || TextUtils.isEmpty(user_info.getUserIsManage())) {
					holder.mainUserNameTv.setText(Auto_CharHelper.convertSymbol(user_info.getNickname()));
					url = Auto_CharHelper.AvatarUrl(mContext,
							user_info.getPicforuseravatar());
					// The avatar URL is kept as the view tag, so a repeat update with the same URL
					// skips reloading; the manager branch always reloads.
					if(url != null && !url.equals(holder.mainUserHeadImg.getTag())){
						holder.mainUserHeadImg.setTag(url);
						m_iamge_loader.displayImage(url,
								holder.mainUserHeadImg, options_head);
					}
				} else {
					holder.mainUserNameTv.setText(Auto_ResourceUtils
							.getStringResId(mContext, "auto_manager_nickname"));
					url = Auto_CharHelper.AvatarUrl(mContext,
							"auto_email_system.png");
					m_iamge_loader.displayImage(url,
							holder.mainUserHeadImg, options_head);
				}
			}
		}
	}

	private View.OnClickListener user_head_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Marks the message liked and raises its like count locally; the server call is left to the
	 * caller.
	 */
	private void giveZan(Auto_MessageItem msgItem) {
		msgItem.setM_me_had_goo_bl(true);
		msgItem.getmMessageContent().setM_nums_goo(
				msgItem.getmMessageContent().getM_nums_goo() + 1);
	}

	/**
	 * Clears the liked flag and lowers the count, floored at zero, so a count of 0 stays 0; when
	 * post is true it also uploads with 0 as the second argument.
	 */
	private void cancelZan(boolean post, Auto_MessageItem msgItem) {
		msgItem.setM_me_had_goo_bl(false);
		int nums = msgItem.getmMessageContent().getM_nums_goo() - 1;
		msgItem.getmMessageContent().setM_nums_goo(nums < 0 ? 0 : nums);
		if (post) {
			Auto_DiscussionHttpHelper.goo_boo_upload_svr(mContext, 0,
					msgItem.getMessage_sn_ex(), msgItem,
					new Auto_i_goo_boo_post() {
						@Override
						public void goo_boo_post_success(Object obj) {
						}

						@Override
						public void goo_boo_post_failed() {
						}
					});
		}
	}

	/**
	 * Applies the same manager rule as update_user_info, but it sets no tag, so it reloads the
	 * avatar on every call.
	 */
	private void showMainMsgUserInfo(Map<String, String> map,
			String idFlag,
			Auto_BeanUserInfoOneItem userInfoMain) {
		if (!"0".equals(userInfoMain.getUserIsManage())&& !TextUtils.isEmpty(userInfoMain.getUserIsManage())) {
			holder.mainUserNameTv.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_manager_nickname"));
			url = Auto_CharHelper.AvatarUrl(mContext,
					"auto_email_system.png");
			m_iamge_loader.displayImage(url,
					holder.mainUserHeadImg, options_head);
		} else {
			holder.mainUserNameTv.setText(Auto_CharHelper
					.convertSymbol(userInfoMain.getNickname()));
			url = Auto_CharHelper.AvatarUrl(mContext,
					userInfoMain.getPicforuseravatar());
			m_iamge_loader.displayImage(url,
					holder.mainUserHeadImg, options_head);
		}

	}
	
	/**
	 * Returns without changes when the network check fails. Otherwise it toggles the like locally
	 * before the server answers, then uploads with 1 as the second argument and the message serial
	 * number; clickable blocks another toggle until a callback arrives.
	 */
	private void postGooBooSvr(){
		if (!Auto_PhoneHelper.checkNetworkAndPrompts(mContext)) {
			return;
		}
		if(clickable){
			clickable = false;			
			//处理点赞和取消点赞操作
			if(mainMsgItem.getM_me_had_goo_bl()){
				cancelZan(false,mainMsgItem);
			}else{
				giveZan(mainMsgItem);
			}			
			Auto_DiscussionHttpHelper.goo_boo_upload_svr(mContext, 1,
					mainMsgItem.getMessage_sn_ex(), mainMsgItem,
					new Auto_i_goo_boo_post() {
						@Override
						public void goo_boo_post_success(Object obj) {
							// Either callback lets the next toggle through.
							clickable = true;
						}

						@Override
						public void goo_boo_post_failed() {
							clickable = true;
							cancelZan(false,mainMsgItem);
						}
					});
		}
	}
}
