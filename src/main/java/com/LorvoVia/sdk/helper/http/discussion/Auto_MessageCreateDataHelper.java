/*
 * Builds outgoing chat messages locally: a main post, and a reply to a main post. Each public
 * factory fills an Auto_MessageContent marked as the user's own and already sent, with zero boo,
 * like and reply counts and type 2001. A private step then wraps it in an Auto_MessageItem that
 * carries both the content object and its JSON text. Main and reply differ in which serial number
 * is freshly generated, and in how the item's sn and md5 fields point at those serials.
 */
package com.LorvoVia.sdk.helper.http.discussion;

import android.content.Context;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;

public class Auto_MessageCreateDataHelper {
    public static Auto_MessageItem factoryCreateMainMsg(Context context, String mMessageInusktMain, String[] listPic,
                                                        String userid, String receiveId, long newItemDate_Long) {
        Auto_MessageContent messageContent = new Auto_MessageContent();//创建MessageContent对象
        messageContent.setB_is_my_message(true);//标记为自己的消息
        messageContent.setM_nums_boo(0);//踩为零
        messageContent.setM_nums_goo(0);//点赞为零
        messageContent.setM_nums_reply(0);//回复数为零
        messageContent.setSend_user_id(userid);//发送用户ID保存
        messageContent.setRecived_group_id(receiveId);//接收群ID保存
        messageContent.setMessage_type(2001);//消息类型为主消息

        messageContent.setB_send_data_ok(true);//消息发送状态为已发送
        messageContent.setMessage_reply_sn("0");//设置回复消息的索引本地主消息索引为0

        // Pictures are joined with a trailing comma: {"a.jpg","b.jpg"} gives "a.jpg,b.jpg,"; a
        // null or empty array gives "".
        String newMainList = "";
        if (listPic != null) {
            for (String s : listPic) {
                newMainList += s + ",";
            }
        }
        messageContent.setMlist_message_pic(newMainList);

        messageContent.setMessage_svr_sn("0");/*服务器的消息索引，默认从服务器获取*/
        // A main message gets a fresh UUID as its own main serial, while its reply serial stays
        // "0".
        messageContent.setMessage_main_sn(Auto_PhoneHelper.uuidCreate());  /*生成的主消息的UUID*/
        messageContent.setMessage_uuid("1");  /*群号码*/

        messageContent.setMessage_text(mMessageInusktMain);//消息文本内容
        messageContent.setMessage_svr_send_time_long(newItemDate_Long);
        // The send time is kept as a raw long and also converted to a display string by
        // changeChatTime.
        messageContent.setMessage_svr_send_time(Auto_ServerTimeHelper.changeChatTime(newItemDate_Long));//消息时间戳
        messageContent.setB_send_data_ok(true);//发送结果为true

        return factoryMainMsgItem(context, messageContent);
    }

    /***
     * 设置主消息Item数据对象
     */
    private static Auto_MessageItem factoryMainMsgItem(Context context, Auto_MessageContent messageContent) {
        Auto_MessageItem item_msg = new Auto_MessageItem();//创建item
        item_msg.setUser_send_id(messageContent.getSend_user_id());//设置发送id
        item_msg.setUser_receive_id(messageContent.getRecived_group_id());//设置接收ID

        // Serialised before the item is filled, so this text is a snapshot: later changes to
        // messageContent show up through getmMessageContent but not in this string.
        String religion_forSDK = Auto_MessageContent.toJsonString(messageContent);//json格式的Content
        item_msg.setMessage(religion_forSDK);  //Message的内容

        item_msg.setMessage_session_uuid(messageContent.getMessage_uuid());//MessageUUID
        item_msg.setMessage_type("" + messageContent.getMessage_type());//MessageType

        // For a main message, the item's sn field is the main serial and its md5 field is fixed at
        // "0".
        item_msg.setMessage_sn_ex(messageContent.getMessage_main_sn());//Message的SN
        // The item index comes from the server clock at creation time and does not depend on the
        // send time passed in by the caller.
        item_msg.setIdx_ex(Auto_ServerTimeHelper.getInstance(context).getServerTimeInMillis());//Message的IDX
        item_msg.setMessage_md5_ex("0");//消息签名
        item_msg.setmMessageContent(messageContent);//Content

        return item_msg;//返回item
    }

    /**
     * @param msgsnEx 消息索引
     */
    public static Auto_MessageItem factoryCreateReplyMsg(Context context, String mMessageInuskt, String[] listPic,
                                                         String userid, String uuid, String msgsnEx, long newItemDate_Long) {
        Auto_MessageContent messageContent = new Auto_MessageContent();
        messageContent.setB_is_my_message(true);
        messageContent.setM_nums_boo(0);
        messageContent.setM_nums_goo(0);
        messageContent.setM_nums_reply(0);
        messageContent.setSend_user_id(userid);
        messageContent.setRecived_group_id(uuid);
        messageContent.setMessage_type(2001);

        messageContent.setB_send_data_ok(true);
        messageContent.setMessage_text(mMessageInuskt);
        messageContent.setMessage_svr_send_time_long(newItemDate_Long);
        messageContent.setMessage_svr_send_time(Auto_ServerTimeHelper.changeChatTime(newItemDate_Long));
        String newReplyList = "";
        if (listPic != null) {
            for (String s : listPic) {
                newReplyList += s + ",";
            }
        }
        messageContent.setMlist_message_pic(newReplyList);
        // The reply points at its parent through the caller's main serial, and it gets its own
        // fresh UUID as its reply serial below.
        messageContent.setMessage_main_sn(msgsnEx);/*主消息的消息索引*/
        messageContent.setMessage_svr_sn("0");//服务器的SN
        messageContent.setMessage_reply_sn(Auto_PhoneHelper.uuidCreate());/*回复消息的索引*/
        messageContent.setMessage_uuid("-2");/*群号码*/

        return factoryReplyMsgItem(context, messageContent);
    }

    /***
     * 设置回复消息Item数据对象
     */
    private static Auto_MessageItem factoryReplyMsgItem(Context context, Auto_MessageContent messageContent) {
        Auto_MessageItem item_msg = new Auto_MessageItem();

        item_msg.setUser_send_id(messageContent.getSend_user_id());
        item_msg.setUser_receive_id(messageContent.getRecived_group_id());
        String religion_forSDK = Auto_MessageContent.toJsonString(messageContent);
        item_msg.setMessage(religion_forSDK);//Message的内容
        item_msg.setMessage_session_uuid(messageContent.getMessage_uuid());//UUID
        item_msg.setMessage_type("" + messageContent.getMessage_type());//MessageType
        // This mapping is the reverse of a main item's: sn holds the reply's own serial and the
        // md5 field holds the parent's main serial, so a reply item can be tied back to its main
        // message.
        item_msg.setMessage_sn_ex(messageContent.getMessage_reply_sn());/*回复消息索引*/
        item_msg.setIdx_ex(Auto_ServerTimeHelper.getInstance(context).getServerTimeInMillis());//index
        item_msg.setMessage_md5_ex(messageContent.getMessage_main_sn());/*主消息索引*/
        item_msg.setmMessageContent(messageContent);
        return item_msg;
    }
}
