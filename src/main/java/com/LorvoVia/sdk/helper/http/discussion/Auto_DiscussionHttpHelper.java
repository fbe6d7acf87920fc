/*
 * Sends, likes and lists discussion messages by posting to the server URL through
 * Auto_HttpClientEx. Every request starts from params(), which fills in mid, usercode and gameid,
 * and then adds its own fields. Send results are written straight into the message table through
 * Auto_MessageDao; a failure is also announced by a broadcast limited to this package. Like
 * results update the local flag and go to an Auto_i_goo_boo_post. List results are turned into
 * Auto_MessageItem objects by svrMsgItem and saved before the Auto_IAsyncCallback receives the
 * count.
 */
package com.LorvoVia.sdk.helper.http.discussion;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讨论消息的发送(mid 1017)、点赞(mid 1018)与列表(mid 1020)
 */
public class Auto_DiscussionHttpHelper {
	private static final String TAG = Auto_DiscussionHttpHelper.class.getSimpleName();

	/**
	 * 把一条本地消息发给服务器。成功时标记为已发送；失败时记入message_send_error并发出
	 * define_app_broadcast_message_send_error广播("message_id")，由讨论服务标记失败。
	 *
	 * @param user_id 被回复的用户，可为空
	 */
	public static void Discussion_Msg_send(final Context context, final Auto_MessageItem msgItem, final String user_id,
										   final String groupId, String msgType) {
		HashMap<String, Object> params = params(context, 1017);
		params.put("groupid", groupId);
		params.put("msg_type", msgType);
		params.put("message_type", msgItem.getMessage_type());
		params.put("message_sn", msgItem.getMessage_sn_ex());
		params.put("main_sn", msgItem.getMessage_md5_ex());
		params.put("session_uuid", msgItem.getMessage_session_uuid());
		params.put("content", msgItem.getMessage());
		// reply_user_id is added only for a reply; a null or empty user_id leaves the key out
		// instead of sending an empty value.
		if (!TextUtils.isEmpty(user_id)) {
			params.put("reply_user_id", user_id);
		}
		params.put("use_inner_account", Auto_UserHelper.getUse_inner_account(context));
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// Both outcomes first call check_message_reomve_in_http_list with the row id,
				// before any state is written.
				Auto_DiscussionService.check_message_reomve_in_http_list(msgItem.getId());
				// send_state and is_send_ok are both updated; the row id is passed as a string.
				Auto_MessageDao.messageUpdateValus(context, "" + msgItem.getId(), "send_state", "" + Auto_MessageItem.SEND_STATE_OK);
				Auto_MessageDao.messageUpdateValus(context, "" + msgItem.getId(), "is_send_ok", "1");
			}

			@Override
			public void hcpoError(String errorStr) {
				AUTODEBUG.e(TAG, "send message " + msgItem.getId() + " failed: " + errorStr);
				Auto_DiscussionService.check_message_reomve_in_http_list(msgItem.getId());
				// The error row records the session uuid, reply user and group alongside the
				// message id.
				Auto_MessageDao.insertMsgError(context, "" + msgItem.getId(), msgItem.getMessage_session_uuid(), user_id, groupId);
				// The action name gets the app prefix, and setPackage limits delivery to receivers
				// in this app, which read the row id from message_id.
				Intent intent = new Intent(Auto_AppDefine.addPrefix(context, "define_app_broadcast_message_send_error"));
				intent.setPackage(context.getPackageName());
				intent.putExtra("message_id", msgItem.getId());
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * 点赞或取消点赞：type 1 按msgItem当前的点赞状态提交，type 0 取消点赞。
	 * 成功时回调服务器返回的内容({msg_sn, m_nums_goo, b_me_had_goo})
	 */
	public static void goo_boo_upload_svr(final Context context, int type, String sn, final Auto_MessageItem msgItem,
										  final Auto_i_goo_boo_post callback) {
		// goo is true only when type is 1 and the item's current flag is set. For example, type 1
		// with the flag set sends goo=1, type 1 with it clear sends 0, and type 0 always sends 0.
		final boolean goo = type == 1 && msgItem.getM_me_had_goo_bl();
		HashMap<String, Object> params = params(context, 1018);
		params.put("msg_sn", sn);
		params.put("goo", goo ? 1 : 0);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// The local row stores the value that was sent, not whatever the server echoed
				// back.
				Auto_MessageDao.messageUpdateValus(context, "" + msgItem.getId(), "b_me_had_goo", goo ? "1" : "0");
				if (callback != null) {
					// The response is parsed only when a callback is set, and only its first
					// element is passed on.
					callback.goo_boo_post_success(Auto_JsonParseHelper.parse(strOk)[0]);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				if (callback != null) {
					callback.goo_boo_post_failed();
				}
			}
		});
	}

	/**
	 * 取一个讨论组的主题(mainSn为"0")或一个主题的回复(mid 1020)，存入message表；
	 * 成功时回调onSuccess({条数})，失败时onFailure({Auto_BeanHttpError})
	 */
	public static void Discussion_Msg_list(final Context context, final String groupId, String mainSn,
										   final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = params(context, 1020);
		params.put("groupid", groupId);
		params.put("main_sn", mainSn);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// Only msg_list is read; a missing array counts as zero messages and still reports
				// success.
				JSONArray list = ((JSONObject) Auto_JsonParseHelper.parse(strOk)[0]).optJSONArray("msg_list");
				int count = list == null ? 0 : list.length();
				for (int i = 0; i < count; i++) {
					// Entries are saved one at a time in server order before the callback, so the
					// reported count equals the number of items passed to message_save_svr.
					Auto_MessageDao.message_save_svr(context, svrMsgItem(context, list.optJSONObject(i)));
				}
				callback.onSuccess(new Object[] { count });
			}

			@Override
			public void hcpoError(String errorStr) {
				// An error the parser did not turn into an Auto_BeanHttpError is replaced by the
				// generic request-failed error, so onFailure gets one consistent type.
				Object error = Auto_JsonParseHelper.parse(errorStr)[0];
				callback.onFailure(new Object[] { error instanceof Auto_BeanHttpError ? error : Auto_JsonParseHelper.getRequstFailError() });
			}
		});
	}

	/** 服务器的一条消息：内容取发送时的json，赞数、回复数、时间取服务器的 */
	private static Auto_MessageItem svrMsgItem(Context context, JSONObject json) {
		// content is built from the JSON string the sender stored; the server's counters and send
		// time then overwrite those fields.
		Auto_MessageContent content = new Auto_MessageContent(json.optString("content"));
		content.setM_nums_goo(json.optInt("m_nums_goo"));
		content.setM_nums_reply(json.optInt("m_nums_reply"));
		content.setMessage_svr_send_time_long(json.optLong("send_time"));
		// The message counts as mine when its usercode equals the current user id.
		content.setB_is_my_message(json.optString("usercode").equals(Auto_UserHelper.getUserid(context)));
		Auto_MessageItem item = new Auto_MessageItem();
		item.setUser_send_id(json.optString("usercode"));
		item.setUser_receive_id(json.optString("groupid"));
		item.setMessage_type(json.optString("message_type"));
		item.setMessage_session_uuid(content.getMessage_uuid());
		item.setMessage_sn_ex(json.optString("msg_sn"));
		// An empty or missing main_sn is stored as "0", the same value Discussion_Msg_list uses to
		// ask for topics.
		item.setMessage_md5_ex(TextUtils.isEmpty(json.optString("main_sn")) ? "0" : json.optString("main_sn"));
		// send_time is copied into idx_ex as well as into the content.
		item.setIdx_ex(json.optLong("send_time"));
		item.setM_me_had_goo_bl(json.optInt("b_me_had_goo") == 1);
		item.setmMessageContent(content);
		// message is rebuilt from content after the server values were set, so the stored JSON and
		// mMessageContent agree.
		item.setMessage(Auto_MessageContent.toJsonString(content));
		return item;
	}

	/** 每个命令都带的参数：mid、当前用户、游戏 */
	private static HashMap<String, Object> params(Context context, int mid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", mid);
		params.put("usercode", Auto_UserHelper.getUserid(context));
		params.put("gameid", Auto_UserHelper.getGameId(context));
		return params;
	}
}
