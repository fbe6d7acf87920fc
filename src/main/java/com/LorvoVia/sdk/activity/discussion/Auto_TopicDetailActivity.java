/*
 * Shows one discussion topic above its replies and lets the user reply to the topic and like it.
 * showData always reads the topic and its replies back from the local database. It runs on create,
 * after the server reply list arrives, after a local reply is stored, on a send-failure event from
 * EventBus, and on a user-info update broadcast. A reply is first written locally and then handed
 * to the discussion service by a local broadcast; its send state later decides how its row is
 * drawn. The like button lives in the title bar view built by inflateMenuView, and showZan keeps
 * it in step with mainMsg. onDestroy undoes the EventBus and broadcast registrations made in
 * onCreate.
 */
package com.LorvoVia.sdk.activity.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.discussion.Auto_BeanSendMsgErrorCallback;
import com.LorvoVia.sdk.bean.discussion.Auto_BroadcastData;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_TopicDetailListViewReplyMsgItem;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 主题详情："msg_sn"给出的主题在上，下面是它的回复(先显示本地保存的，再取服务器的)，底部输入框发表回复；
 * 标题栏右侧为赞。"b_show_input_method"为true时打开即弹出输入法。发送失败的回复标为失败。
 */
public class Auto_TopicDetailActivity extends Auto_ActionbarBaseActivity {
	private Context mContext;
	/**
	 * Serial number of the topic; it is the key for reading the topic and its replies from the
	 * database.
	 */
	private String msgSn;
	/**
	 * Replaced on every showData call, so edits made only in memory are lost on the next reload
	 * unless written back, as the like success path does.
	 */
	private Auto_MessageItem mainMsg;
	/**
	 * Backing list of ReplyAdapter. It is cleared and refilled in place so the adapter always sees
	 * the same list object.
	 */
	private List<Auto_MessageItem> replies = new ArrayList<Auto_MessageItem>();
	private ReplyAdapter adapter;
	private EditText input;
	private TextView mainName, mainTime, mainText, mainReplyNumber;
	private View zanBtn;
	private TextView zanNums;
	/** 赞的请求返回前不再响应点击 */
	private boolean clickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_topic_detail_activity"));
		setTitlebarTitle(getString(Auto_ResourceUtils.getStringResId(mContext, "auto_str_topic_detail_text")));
		msgSn = getIntent().getStringExtra("msg_sn");
		// Read here, before the layout is wired, so the server request below has the group id
		// (user_receive_id). The topic must already be stored locally.
		mainMsg = Auto_MessageDao.message_get_one_chat_message(mContext, msgSn, true);

		ListView listView = (ListView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_topic_two_reply_centre_lv"));
		View header = getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_topic_detail_listview_main_topic_item"), listView, false);
		mainName = (TextView) header.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_tv_tow_reply_user_name"));
		mainTime = (TextView) header.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tow_reply_topic_time"));
		mainText = (TextView) header.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tow_reply_topic_msg_text"));
		mainReplyNumber = (TextView) header.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_tv_tow_reply_topic_number"));
		// The header is not selectable, so taps on the topic are not list item clicks. It is added
		// before setAdapter, as older Android versions require for header views.
		listView.addHeaderView(header, null, false);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);

		input = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_reply_bottom_input_lobi_chat_box"));
		findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_reply_bottom_input_lobi_layout_send"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendReply();
					}
				});
		if (getIntent().getBooleanExtra("b_show_input_method", false)) {
			input.requestFocus();
			// Only when the caller asks: the input takes focus and the window asks for the soft
			// keyboard to be shown on open.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		// Registered before the first showData and the server request, so a failure event or
		// user-info broadcast that comes in meanwhile still causes a reload.
		EventBus.getDefault().register(this);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(userInfoReceiver,
				new IntentFilter(Auto_AppDefine.addPrefix(mContext, Auto_CacheUserInfoListHelper.ACTION_USER_INFO_UPDATE)));
		showData();
		// On success showData reloads from the database instead of using obj. Failures are ignored
		// and the locally stored replies stay on screen.
		Auto_DiscussionHttpHelper.Discussion_Msg_list(mContext, mainMsg.getUser_receive_id(), msgSn, new Auto_IAsyncCallback() {
			@Override
			public void onSuccess(Object[] obj) {
				showData();
			}

			@Override
			public void onFailure(Object[] obj) {
			}
		});
	}

	/** 主题与回复：从本地重新读出 */
	private void showData() {
		// Network callbacks, events and broadcasts can arrive after finish(); returning then
		// leaves a closing screen untouched.
		if (isFinishing()) {
			return;
		}
		mainMsg = Auto_MessageDao.message_get_one_chat_message(mContext, msgSn, true);
		Auto_MessageContent content = mainMsg.getmMessageContent();
		Auto_BeanUserInfoOneItem user = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mContext, mainMsg.getUser_send_id());
		// If the sender is not cached yet the name stays empty; a later user-info update broadcast
		// reruns showData.
		mainName.setText(user == null ? "" : Auto_CharHelper.convertSymbol(user.getNickname()));
		mainTime.setText(Auto_ServerTimeHelper.changeChatTime(content.getMessage_svr_send_time_long()));
		// The non-greedy pattern takes each bracketed token separately, so "[a][b]" gives "[a]"
		// and "[b]" rather than one match. \S excludes spaces, so "[a b]" is not matched.
		mainText.setText(Auto_SmallEmotionDefine.getExpressionString(mContext, content.getMessage_text(), "\\[\\S*?\\]"));
		mainReplyNumber.setText("评论:" + content.getM_nums_reply());
		replies.clear();
		replies.addAll(Auto_MessageDao.message_get_list(mContext, mainMsg.getUser_receive_id(), msgSn));
		adapter.notifyDataSetChanged();
		showZan();
	}

	private void showZan() {
		// The title bar views exist only after inflateMenuView has run. Until then the update is
		// skipped, and inflateMenuView calls showZan itself once they exist.
		if (zanNums != null) {
			zanBtn.setSelected(mainMsg.getM_me_had_goo_bl());
			zanNums.setText(String.valueOf(mainMsg.getmMessageContent().getM_nums_goo()));
		}
	}

	/** 回复：存入本地并显示，再请讨论服务发送 */
	private void sendReply() {
		// Whitespace-only input sends nothing and leaves the field as it is.
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The reply is stamped with the server clock from Auto_ServerTimeHelper rather than the
		// device clock.
		Auto_MessageItem reply = Auto_MessageCreateDataHelper.factoryCreateReplyMsg(mContext, text, null,
				Auto_UserHelper.getUserid(mContext), mainMsg.getUser_receive_id(), msgSn,
				Auto_ServerTimeHelper.getInstance(mContext).getServerTimeInMillis());
		// The returned row id becomes the broadcast's messageId, and type 1280 asks the discussion
		// service to upload that stored message.
		long id = Auto_MessageDao.message_insert(mContext, reply);
		Intent intent = new Intent(Auto_AppDefine.addPrefix(mContext, "define_activity_broadcast_action_myself_send_2_svr"));
		intent.putExtra("content", new Auto_BroadcastData(1280, String.valueOf(id), mainMsg.getUser_send_id(),
				mainMsg.getUser_receive_id(), "reply"));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		input.setText("");
		Auto_PhoneHelper.inputMethodHide(mContext, input);
		// Reloading shows the new reply at once, before the service reports any result.
		showData();
	}

	@Override
	protected View inflateMenuView() {
		View view = getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_discussion_topic_detail_title_layout"), null);
		zanBtn = view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_zan_btn"));
		zanNums = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_zan_nums_text"));
		showZan();
		return view;
	}

	/** 赞或取消赞：先显示，服务器失败时恢复 */
	@Override
	protected void onTitlebarMenuClick(View view) {
		// Clicks are ignored while a like request is pending or when the network check fails.
		if (!clickable || !Auto_PhoneHelper.checkNetworkAndPrompts(mContext)) {
			return;
		}
		clickable = false;
		// The old flag and count are captured for the rollback in goo_boo_post_failed.
		final boolean hadGoo = mainMsg.getM_me_had_goo_bl();
		final int nums = mainMsg.getmMessageContent().getM_nums_goo();
		mainMsg.setM_me_had_goo_bl(!hadGoo);
		// The change is shown before the server answers. Not liked with 5 shows liked with 6, and
		// liked with 5 shows 4. Math.max keeps a count of 0 from going to -1.
		mainMsg.getmMessageContent().setM_nums_goo(Math.max(0, nums + (hadGoo ? -1 : 1)));
		showZan();
		Auto_DiscussionHttpHelper.goo_boo_upload_svr(mContext, 1, msgSn, mainMsg, new Auto_i_goo_boo_post() {
			@Override
			public void goo_boo_post_success(Object obj) {
				clickable = true;
				JSONObject json = (JSONObject) obj;
				// The server's values replace the optimistic ones, and the content JSON is written
				// back to the "message" column so later showData reloads keep them.
				mainMsg.setM_me_had_goo_bl(json.optInt("b_me_had_goo") == 1);
				mainMsg.getmMessageContent().setM_nums_goo(json.optInt("m_nums_goo"));
				Auto_MessageDao.messageUpdateValus(mContext, "" + mainMsg.getId(), "message",
						Auto_MessageContent.toJsonString(mainMsg.getmMessageContent()));
				showZan();
			}

			@Override
			public void goo_boo_post_failed() {
				clickable = true;
				// Restores the captured values, so the screen shows the state from before the
				// click.
				mainMsg.setM_me_had_goo_bl(hadGoo);
				mainMsg.getmMessageContent().setM_nums_goo(nums);
				showZan();
			}
		});
	}

	/** 讨论服务：一条消息发送失败 */
	public void onEventMainThread(Auto_BeanSendMsgErrorCallback event) {
		// The message id is not checked; the reload picks up the new send state of any failed
		// reply.
		showData();
	}

	/**
	 * Any user-info update reloads, so newly cached nicknames appear.
	 */
	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showData();
		}
	};

	@Override
	protected void onDestroy() {
		// Both registrations from onCreate are removed, so no event or broadcast reaches the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(userInfoReceiver);
		super.onDestroy();
	}

	/** 回复列表：每行由Auto_TopicDetailListViewReplyMsgItem填充，发送失败的在时间处标出 */
	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						Auto_ResourceUtils.getLayoutResId(mContext, "auto_topic_detail_listview_reply_msg_item"), parent, false);
				// One row helper is created per inflated view and kept in its tag; recycled rows
				// reuse it.
				convertView.setTag(new Auto_TopicDetailListViewReplyMsgItem(Auto_TopicDetailActivity.this, convertView));
			}
			Auto_MessageItem reply = replies.get(position);
			((Auto_TopicDetailListViewReplyMsgItem) convertView.getTag()).setData(mainMsg, reply);
			TextView time = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_reply_listview_msg_nomal_top_time"));
			boolean failed = reply.getSendState() == Auto_MessageItem.SEND_STATE_FAILED;
			// Only failed replies have their time text replaced. The failure icon is set or
			// cleared on every bind, so a recycled row does not keep it.
			if (failed) {
				time.setText("发送失败");
			}
			time.setCompoundDrawablesWithIntrinsicBounds(
					failed ? Auto_ResourceUtils.getDrawableResId(mContext, "auto_chat_message_status_failure") : 0, 0, 0, 0);
			return convertView;
		}
	}
}
