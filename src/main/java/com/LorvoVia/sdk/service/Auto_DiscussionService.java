/*
 * Background Android service that uploads discussion messages the user sends and downloads user
 * profiles when asked to by local broadcasts. On creation it stores itself in a static field,
 * starts a background task that fetches emoticon files and deletes expired message and user-info
 * rows, and registers a local receiver for send and user-info requests plus a global receiver for
 * send errors. Messages of type 2002, and type 2001 messages without pictures, go straight to the
 * HTTP send helper. Type 2001 messages with pictures are compressed on a worker thread and then
 * uploaded one file at a time until every picture has a server URL, after which the message itself
 * is sent. A list of message IDs kept in this instance and reached through static methods stops
 * the same message from being sent twice.
 */
package com.LorvoVia.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.discussion.Auto_BeanSendMsgErrorCallback;
import com.LorvoVia.sdk.bean.discussion.Auto_BroadcastData;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.callback.Auto_IHttpClientUploadingStatus;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.helper.Auto_BitmapHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_ConnectionHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_JSONUtils;
import com.LorvoVia.sdk.utils.Auto_SmallEmotionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Auto_DiscussionService extends Service{
	private static final String TAG = Auto_DiscussionService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy; the static helpers and HTTP callbacks check it for
     * null, so they do nothing once the service is gone.
     */
    private static Auto_DiscussionService mAuto_ChatService = null;
    /* 正在通过http发送的消息ID */
    private ArrayList<Integer> mlist_cache_send;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no binder, so the service is reached only by starting it and through
		// broadcasts.
		return null;
	}
    public class ServiceBinder extends Binder {
        public Auto_DiscussionService getService() {
            return Auto_DiscussionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before registerBroadcast because that method passes this static field as the
        // context for LocalBroadcastManager.
        mAuto_ChatService = this;
        InitService();
        registerBroadcast();
        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        unRegisterBroadcast();
        mAuto_ChatService = null;
        super.onDestroy();
    }
    
    public void InitService() {
    	// Runs on the single-thread pool so the download and database cleanup stay off the main
    	// thread and run one after another.
    	Auto_TaskManager.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //下载表情文件
            	Auto_SmallEmotionUtils.downloadSmallEmotion(getApplicationContext());
                /*删除过期数据*/
                Auto_MessageDao.DelSessionTimeoutEX(getApplicationContext());
                Auto_c_db_help_user_info.DelSessionTimeoutEX(getApplicationContext());
            }
        });
    }

    private void registerBroadcast() {
    	/*网络状态监控*/
        Auto_ConnectionHelper.getInstance().register(getApplicationContext());
        // 注册消息发送广播
        LocalBroadcastManager
                .getInstance(mAuto_ChatService)
                .registerReceiver(mDiscussionMsgReceiver,
                        new IntentFilter(
                                Auto_AppDefine.addPrefix(getApplicationContext(),
                                        "define_activity_broadcast_action_myself_send_2_svr")));
        //注册消息错误广播
        registerReceiver(m_broadcast_send_error,new IntentFilter(Auto_AppDefine.addPrefix(getApplicationContext(),"define_app_broadcast_message_send_error")));
        // Both receivers are dispatched on the main thread, which is busy running onCreate here,
        // so the list exists before either receiver can run.
        mlist_cache_send = new ArrayList<Integer>();
    }

    private void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mDiscussionMsgReceiver);
        unregisterReceiver(m_broadcast_send_error);
        Auto_ConnectionHelper.getInstance().unRegister();
    }
    
    
    /**
	* 从服务器下载该用户的信息
	* @param user_id
	*/
	public void requestUserInfoById(final String user_id) {
		// The requested user's id goes in as friendcode and the logged-in user's id as usercode,
		// together with the game id and the inner-account setting.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", 1006);
		map.put("friendcode", user_id);
		map.put("usercode", Auto_UserHelper.getUserid(mAuto_ChatService));
		map.put("gameid", Auto_UserHelper.getGameId(this));
		map.put("use_inner_account", Auto_UserHelper.getUse_inner_account(this)); 
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,new Auto_IHttpClientPost() {
					@Override
					public void hcpoOk(String str_ok) {
						// The pending-download entry is cleared in both callbacks, so the id is
						// released whether the request succeeds, fails or cannot be parsed.
						Auto_CacheUserInfoListHelper.getInstance().removeDownloadingInfo(user_id);
						// The reply can arrive after the service has been destroyed; in that case
						// the profile is dropped instead of being cached with a null context.
						if (mAuto_ChatService != null) {
			                try {
			                    Object[] obj = Auto_JsonParseHelper.parse(str_ok);
								// The first element of the parsed reply is either an error bean or
								// the JSON payload, whose user_detail string is turned into a
								// profile bean and cached.
								if(obj[0] instanceof Auto_BeanHttpError)
			                    {
			                    	AUTODEBUG.e(TAG,"parse userinfo failed:json description:" + ((Auto_BeanHttpError)obj[0]).description+",userid="+user_id );
			                    } else {
			                    	JSONObject json=((JSONObject) obj[0]);
			    					if (json != null) {
			    						Auto_BeanUserInfoOneItem usr=new Auto_BeanUserInfoOneItem(json.getString("user_detail"));
			    						Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(mAuto_ChatService, usr, true);
			    					}else{
			    						AUTODEBUG.e(TAG,"parse userinfo failed==json user_detail is null ,userid="+user_id );
			    					}
			                    }
			                    
			                } catch (Exception e) {
			                	AUTODEBUG.e(TAG,"parse userinfo failed==userid = "+user_id);
			                    e.printStackTrace();
			                }
			            }
					}

					@Override
					public void hcpoError(String s_error) {
						AUTODEBUG.e(TAG, "getUserInfo failed:" + s_error + "userid = "+user_id);
						Auto_CacheUserInfoListHelper.getInstance().removeDownloadingInfo(user_id);
					}

					
		});
	}
    
	private BroadcastReceiver mDiscussionMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			
			if (intent == null) {
				AUTODEBUG.e(TAG, "m_broadcast_myself_send,intent is null");
				return;
			}
			// The request data travels as a Parcelable under the "content" extra; without it the
			// broadcast is ignored.
			Auto_BroadcastData c_broadcast_message_svr_data = intent.getParcelableExtra("content");
			if(c_broadcast_message_svr_data == null)
			{
			    AUTODEBUG.e("m_broadcast_myself_send", "c_broadcast_message_svr_data is null");
			    return;
			}
			// Type 1280 asks for a stored message to be uploaded and type 1281 asks for a user
			// profile; any other type is ignored.
			switch (c_broadcast_message_svr_data.getType()) {
			case 1280:
				AUTODEBUG.d(TAG, "收到发送广播，准备向服务器上传：msgid = "+c_broadcast_message_svr_data.getMessageId());
				upload_message_2_svr(context, c_broadcast_message_svr_data
						.getMessageId(), c_broadcast_message_svr_data.getUserId(),c_broadcast_message_svr_data.getGroupId(),c_broadcast_message_svr_data.getMsgType());
				break;
			case 1281:
				requestUserInfoById(c_broadcast_message_svr_data.getUserId());
				break;
			default:
				break;
			}
			
			
		}
	};
	/**********************************************************
	 * 接收message_send_error广播
	 ********************************************************** 
	 */
	private BroadcastReceiver m_broadcast_send_error = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null)
			{
				//数据库修改发送失败
				int message_id = intent.getIntExtra("message_id", 0);
				send_message_failed(message_id);
			}
		}
	};
	/**********************************************************
	 * 将消息发送给服务器
	 ********************************************************** 
	 */
	private void upload_message_2_svr(final Context context, String message_id,String user_id,final String groupId,final String msgType) {
		// The message is loaded again from the database by id, so a row deleted before the
		// broadcast arrives ends the upload here.
		final Auto_MessageItem msgItem = Auto_MessageDao.message_get_one_chat_message(
				getApplicationContext(), message_id, false);
		if(msgItem == null)//如果数据库获取对象为空，返回
		{
			AUTODEBUG.d("upload_message", "数据库获取对象为空，ID值为" + message_id);
			return;
		}
		// A message type that is not numeric makes parseInt throw inside the receiver, where
		// nothing catches it.
		int msgTypes= Integer.parseInt(msgItem.getMessage_type());
		switch (msgTypes) {
		case 2002:
			send_message_2_svr(msgItem, user_id,groupId,msgType);
			break;
		case 2001:
			// Pictures are stored as a comma-separated path string; when it is null or empty the
			// message is sent like a plain one.
			if (msgItem.getmMessageContent().getMlist_message_pic() != null && msgItem.getmMessageContent().getMlist_message_pic().length() > 0) {
				Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								// Clearing the server URL array makes upload_file create a new one
								// sized to the rebuilt path list.
								msgItem.getmMessageContent().msgSvrPicList = null;
								String[] mlist_pic = msgItem.getmMessageContent().getMlist_message_pic().split(",");
								AUTODEBUG.d(TAG, "upload picture" +":mlist_pic = "+mlist_pic.toString());
								for (int i = 0; i < mlist_pic.length; i++) {
									// Each local path is replaced by the path of the compressed
									// copy that compressFileFromBmp returns.
									String	z_path = Auto_BitmapHelper.compressFileFromBmp(mlist_pic[i], 50);
									File file = new File(z_path);
			              					mlist_pic[i] = file.toString();
								}
								// The rebuilt string ends with a comma, e.g. "a.jpg,b.jpg,";
								// String.split drops trailing empty strings, so splitting it later
								// still gives two entries.
								String list_pic = "";
								for (String item : mlist_pic) {
									list_pic += item + ",";
								}
								msgItem.getmMessageContent().setMlist_message_pic(list_pic);
								upload_file(context, msgItem, groupId, msgType);
							}
						});
			} else {
				send_message_2_svr(msgItem, user_id,groupId,msgType);
			}
			break;
		default:
			break;
		}
	}

	/**********************************************************
	 * 最终将消息发送给服务器
	 ********************************************************** 
	 */
	private void send_message_2_svr(Auto_MessageItem msgItem, String user_id,String groupId,String msgType) {
		
		// A message whose id is already in the in-flight list is skipped, so repeated send
		// broadcasts do not post it twice.
		if (!check_message_is_exist_in_http_ex(msgItem.getId())) {
			add_message_one_in_http(msgItem.getId());
			Auto_DiscussionHttpHelper.Discussion_Msg_send(getApplicationContext(), msgItem,user_id,groupId,msgType);
		  }
		
	}
	/**********************************************************
	 * 该消息是否存在于http队列
	 ********************************************************** 
	 */
	private boolean check_message_is_exist_in_http_ex(Integer message_id) {
		boolean is_exist = false;
		// Linear scan comparing unboxed ints; the list only holds ids of sends that are in
		// progress.
		for (int n_id : mlist_cache_send) {
			if (n_id == message_id) {
				is_exist = true;
				break;
			}
		}
		return is_exist;
	}
	/**
	 * Static so other code can mark a message as in flight; it does nothing while no service
	 * instance exists.
	 */
	public static void add_message_one_in_http(Integer message_id) {
		if (mAuto_ChatService != null) {
			if (mAuto_ChatService.mlist_cache_send == null)
				mAuto_ChatService.mlist_cache_send = new ArrayList<Integer>();
			mAuto_ChatService.mlist_cache_send.add(message_id);
			
		}
	}
	/**********************************************************
	 * 附件上传请在子线程中操作
	 ********************************************************** 
	 */
	private void upload_file(final Context context, final Auto_MessageItem m, final String groupId,final String msgType) {
		// The URL array is created once per message and survives the recursive calls, so each call
		// sees which pictures are already uploaded.
		final String[] mlist_pic = m.getmMessageContent().getMlist_message_pic().split(",");

		if (m.getmMessageContent().msgSvrPicList == null) {
			m.getmMessageContent().msgSvrPicList = new String[mlist_pic.length];
		}
		boolean b_finish = true;
		int index = 0;
		String local_path = "";
		// Stops at the first picture without a server URL; when all slots are filled, index ends
		// equal to the array length and b_finish stays true.
		for (; index < mlist_pic.length; ++index) {
			local_path = mlist_pic[index];
			
			if (m.getmMessageContent().msgSvrPicList[index] == null) {
				b_finish = false;
				break;
			}
		}
		if (!b_finish) {
			// result[1] is empty, so upload_file_ex_ex uploads local_path, the file at the first
			// slot still missing a URL.
			upload_file_ex_ex(context, index, new String[] { "", "" }, local_path, m,groupId,msgType);
		} else {
			// Once all pictures are uploaded, the server URLs replace the local paths (joined with
			// a trailing comma), the content is serialised back into the message body and the
			// message is sent. With two pictures: the first call uploads slot 0, its completion
			// calls back in and slot 1 is uploaded, and the third call finds both filled and
			// sends.
			String list_pic = "";
			if (m.getmMessageContent().msgSvrPicList != null)
				for (String item : m.getmMessageContent().msgSvrPicList) {
					list_pic += item + ",";
				}
			m.getmMessageContent().setMlist_message_pic(list_pic);
			m.setMessage(Auto_MessageContent.toJsonString(m.getmMessageContent()));
			send_message_2_svr(m, "", groupId,msgType);
		}
	}
	
	private void upload_file_ex_ex(final Context context,final int index,
								   final String[] result,String local_path,final Auto_MessageItem m,final String groupId,final String msgType) {
		Auto_HttpClientEx.hc_post_file(TextUtils.isEmpty(result[1]) ? local_path: result[1], new Auto_IHttpClientUploadingStatus() {
			@Override
			public void hcusUploading(Long l_current_uploaed_bytes,Long l_total_bytes, Object pdata) {}
			
			@Override
			public void hcusUploadingError(Object pdata) {
				// pdata is cast back to a message item and handed to the failure path, which
				// returns early on null.
				Auto_MessageItem n = (Auto_MessageItem) pdata;
				upload_file_failed(context, n,groupId,msgType);
			}

			@Override
			public void hcusUploadingCompleted(String s_ok, Object pdata) {
				Auto_MessageItem msg = (Auto_MessageItem) pdata;
				try {
					if (s_ok == null || s_ok.length() <= 0) {
						upload_file_failed(context, msg,groupId,msgType);
					} else {
						JSONObject mjson = Auto_JSONUtils.getJSONByString(s_ok);
						String cmds = null;
						if(mjson!=null)
						{
							cmds = mjson.getString("cmd");
						}
						// An upload counts as successful only when cmd contains "100"; content is
						// itself a JSON string that holds the file's url and file_size.
						if (cmds != null && cmds.contains("100")) {
							JSONObject chileJson = new JSONObject(mjson.getString("content")); 
							String service_url = chileJson.getString("url");
							// getInt throws when file_size is missing or not numeric, and the
							// catch below then treats the upload as failed.
							chileJson.getInt("file_size");
							// The URL is stored at the index of the file just uploaded, and
							// upload_file is called again to pick the next empty slot or to send
							// the message.
							m.getmMessageContent().msgSvrPicList[index] = service_url;
							upload_file(context, msg,groupId,msgType);
						} else {
							upload_file_failed(context, msg,groupId,msgType);
						}
						}
				} catch (Exception e) {
					upload_file_failed(context, msg,groupId,msgType);
				}
			}
		}, m);
	}

	/**********************************************************
	 * 附件上传失败
	 ********************************************************** 
	 */
	private void upload_file_failed(Context context, Auto_MessageItem n,String groupId,String msgType ) 
	{
		   if(n == null)
		   {
			    return;
		   }
		   //文件上传失败，反馈失败
		   AUTODEBUG.e(TAG, "上传文件失败，重发4次都失败了，可恶啊");
           // Failure resets the upload counter, writes send_state "1" for the message, records an
           // error row with its session uuid and group id, and then runs the shared send-failure
           // steps, which update the database and post an error event on EventBus.
           n.upload_file_times = 0;
           //反馈发送失败
           Auto_MessageDao.messageUpdateValus(context, n.getId() + "", "send_state", "1");
           Auto_MessageDao.insertMsgError(context, ""+n.getId(), 
         		  n.getMessage_session_uuid(),"",groupId);
           send_message_failed(n.getId());
		
		
	}
	/**********************************************************
	 * 消息发送失败
	 ********************************************************** 
	 */
	private void send_message_failed(long message_id) {
        //消息失败
		 AUTODEBUG.w(TAG, "消息发送失败了="+message_id);
       //修改消息失败
        Auto_MessageDao.message_set_send_faild(this.getApplicationContext(),message_id);
        //发送提醒失败消息
        EventBus.getDefault().post(new Auto_BeanSendMsgErrorCallback(message_id));
	}
	/**
	 * Static counterpart of add_message_one_in_http, used to take a message out of the in-flight
	 * list so it can be sent again.
	 */
	public static void check_message_reomve_in_http_list(Integer message_id) {
		if (mAuto_ChatService != null
				&& mAuto_ChatService.mlist_cache_send != null) {
			// The argument is an Integer, so remove(Object) deletes the matching id; passing a
			// plain int would pick the overload that removes by position.
			mAuto_ChatService.mlist_cache_send.remove(message_id);
		}
	}
}
