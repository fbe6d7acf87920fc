/*
 * Turns a group-list response string into a list of Auto_c_group_bean objects and returns it in
 * the single slot of an Object array. Auto_JsonParseHelper.parseHead checks the response first,
 * and when it reports success it leaves the body JSONObject in that slot. The parser then replaces
 * that object with the finished list. A JSON error anywhere replaces the slot with the helper's
 * parse-error object, so callers tell the outcomes apart by the type found in slot zero.
 */
package com.LorvoVia.sdk.helper.http.discussion;

import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群列表json的解析
 *
 */
public class Auto_GroupJsonParse {
    private final static String TAG = Auto_GroupJsonParse.class.getSimpleName();

    /**
     * 群组json的解析
     */
    public static Object[] requestGroupListParse500(String backdata) {
        // Single-slot holder shared with parseHead: it carries the body object first, then the
        // list or an error object; when parseHead reports failure the slot keeps whatever
        // parseHead put there.
        Object[] array = new Object[1];
        JSONObject jsonobject;
        try {
            boolean suc = Auto_JsonParseHelper.parseHead(array, backdata);
            if (suc) {
                jsonobject = (JSONObject) array[0];
                List<Auto_c_group_bean> grouplist = new ArrayList<Auto_c_group_bean>();
                Auto_c_group_bean item;
                // A body without "group_info" still succeeds and yields an empty list.
                if (jsonobject.has("group_info")) {
                    JSONArray jarray = jsonobject.getJSONArray("group_info");
                    int le = jarray.length();
                    for (int i = 0; i < le; i++) {
                        // getJSONObject throws if an entry is not an object, which jumps to the
                        // catch and drops every group parsed so far.
                        JSONObject jsonobject2 = jarray.getJSONObject(i);
                        item = new Auto_c_group_bean();
                        item.setGroup_id(jsonobject2.optString("group_id"));
                        item.setGroup_adate_create(jsonobject2.optString("group_adate"));
                        item.setGroup_current_total_number(jsonobject2.optString("group_num"));

                        item.setGroup_name(Auto_CharHelper.convertSymbol(jsonobject2.optString("group_name")));
                        item.setGroup_url_for_icon(jsonobject2.optString("group_icon"));
                        item.setGroup_adate(jsonobject2.optString("last_timestamp"));
                        item.setGroup_flag(jsonobject2.optString("1"));
                        item.setGroup_permission(jsonobject2.optString("user_permission"));
                        item.setGroup_description(jsonobject2.optString("group_desc"));
                        item.setGroup_join_status(jsonobject2.optString("agree_join_status"));
                        item.setGroup_vote_cur_score(jsonobject2.optInt("group_main_chat"));
                        String subscriptUrl = jsonobject2.optString("bg_icon_url");
                        // optString gives the literal text "null" for a JSON null, which is
                        // replaced with an empty string so "null" is never stored as a URL.
                        if (subscriptUrl.equals("null")) {
                            subscriptUrl = "";
                        }
                        item.setSubscriptUrl(subscriptUrl);
                        // For example, the third entry of the array gets "2".
                        item.setGroup_special_flag("" + i);//按返回顺序设置一个序号
                        item.setShutupStatus(jsonobject2.optString("shutup_status"));
                        item.setShutupText(jsonobject2.optString("shutup_text"));
                        item.setToadyConversations(jsonobject2.optInt("today_main_chat"));
                        item.setSortKey(jsonobject2.optString("sort_key"));
                        // A missing or zero unread count gives "0"; a count such as 3 gives "1".
                        item.setGroup_msg_new(jsonobject2.optInt("unread_main_chat", 0) > 0 ? "1" : "0");
                        AUTODEBUG.i(TAG, item.getGroup_name() + " : " + item.getSortKey());
                        grouplist.add(item);
                    }
                }
                array[0] = grouplist;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array[0] = Auto_JsonParseHelper.getParseJsonError();
        }
        return array;
    }
}
