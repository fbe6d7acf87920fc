/*
 * Fuller user record that is built from a server JSON object and kept serializable. It can be
 * merged field by field with a newer copy and written back out as a JSON string. parse_data maps
 * server keys to fields and passes several text values through Auto_CharHelper.convertSymbol, and
 * setSortKey normalizes a sort key to upper case or "#". update keeps the existing value wherever
 * the other item's value is empty. userOneBeanToJsonStr emits a smaller set of fields under
 * different key names from those parse_data reads.
 */
package com.LorvoVia.sdk.bean.userinfo;

import android.text.TextUtils;

import com.LorvoVia.sdk.helper.Auto_CharHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息单条实体类
 */
public class Auto_BeanUserInfoOneItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String useridId;
    private String gender;
    private String nickname;
    private String signature;


    private String picForUserAvatar;

    private String expandInfo;
    /**
     * Starts as "", not null, and does not pass through setSortKey until a key is set, so a fresh
     * item reports an empty key rather than "#".
     */
    private String sortKey = "";

    private String gameId;
    /**
     * Manager flag, level and popularity stay null until set, so that a merge (update) or a
     * stored row keeps the values an item without them does not carry.
     */
    private String userIsManage;
    private String gamelevel; //段位等级

    private String lastOnlineTime;
    private String popularity; // 人气值

    private String ex_param1;

    public Auto_BeanUserInfoOneItem() {

    }

    public Auto_BeanUserInfoOneItem(String json) {
        parse_data(json);
    }

    /**
     * Reparses the object's string form, so a null json throws here, outside parse_data's catch.
     */
    public Auto_BeanUserInfoOneItem(JSONObject json) {
        parse_data(json.toString());
    }

    public String getEx_param1() {
        return ex_param1;
    }

    public void setEx_param1(String ex_param1) {
        this.ex_param1 = ex_param1;
    }

    @Override
    public String toString() {
        return "Auto_BeanUserInfoOneItem [useridId=" + useridId + ", gender="
                + gender + ", nickname=" + nickname + ", signature=" + signature
                + ", picForUserAvatar=" + picForUserAvatar + ", expandInfo="
                + expandInfo + ", sortKey=" + sortKey + ", userIsManage="
                + userIsManage + ", gameId=" + gameId + ", gamelevel="
                + gamelevel + ", lastOnlineTime=" + lastOnlineTime
                + ", popularity=" + popularity + "]";
    }

    /**
     * parse_data:初始化数据
     *
     * @param json
     */
    public void parse_data(String json) {
        // Copies each key only when it is present and not JSON null, so a partial object leaves
        // the other fields as they were. A malformed string makes the JSONObject constructor
        // throw, and the exception is printed with every field left unchanged. Server names differ
        // from field names: "usercode" fills useridId, "avatarImg" fills picForUserAvatar,
        // "gamevip" fills expandInfo and "pop" fills popularity.
        try {
            JSONObject jsobj = new JSONObject(json);
            if (jsobj.has("usercode") && !jsobj.isNull("usercode"))
                useridId = jsobj.getString("usercode");
            if (jsobj.has("gender") && !jsobj.isNull("gender"))
                gender = jsobj.getString("gender");
            // Only nickname, signature, avatar, sort key, gamevip and gameId go through
            // convertSymbol; the other values are stored as received.
            if (jsobj.has("nickname") && !jsobj.isNull("nickname")) {
                nickname = jsobj.getString("nickname");
                nickname = Auto_CharHelper.convertSymbol(nickname);
            }

            if (jsobj.has("signature") && !jsobj.isNull("signature")) {
                signature = jsobj.getString("signature");
                signature = Auto_CharHelper.convertSymbol(signature);
            }

            if (jsobj.has("avatarImg") && !jsobj.isNull("avatarImg"))
                picForUserAvatar = Auto_CharHelper.convertSymbol(jsobj
                        .getString("avatarImg"));
            if (jsobj.has("sort_key") && !jsobj.isNull("sort_key")) {

                // setSortKey below overwrites both of these assignments, so only its normalized
                // form remains.
                sortKey = jsobj.getString("sort_key");
                sortKey = Auto_CharHelper.convertSymbol(sortKey);
                setSortKey(sortKey);
            }
            if (jsobj.has("gamevip") && !jsobj.isNull("gamevip")) {
                expandInfo = jsobj.optString("gamevip", "");
                expandInfo = Auto_CharHelper.convertSymbol(expandInfo);
            }

            if (jsobj.has("game_level") && !jsobj.isNull("game_level"))
                gamelevel = jsobj.optString("game_level");

            // The key was already checked as present and non-null, so optString's "0" fallback is
            // not reached here.
            if (jsobj.has("user_is_manage") && !jsobj.isNull("user_is_manage"))
                userIsManage = jsobj.optString("user_is_manage", "0");

            if (jsobj.has("gameId") && !jsobj.isNull("gameId"))
                gameId = Auto_CharHelper.convertSymbol(jsobj
                        .optString("gameId"));

            if (jsobj.has("last_online_time")
                    && !jsobj.isNull("last_online_time"))
                lastOnlineTime = jsobj.optString("last_online_time");

            if (jsobj.has("pop") && !jsobj.isNull("pop"))
                popularity = jsobj.optString("pop");

            if (jsobj.has("ex_param1") && !jsobj.isNull("ex_param1"))
                ex_param1 = jsobj.optString("ex_param1");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Upper-cases the key with the default locale when it is non-null, then tests the original
     * argument with Auto_CharHelper.isLetter and sets "#" if the test fails. So "m" becomes "M"
     * when isLetter accepts it, and any input it rejects becomes "#" whatever the upper-casing
     * produced. Results follow the device locale; a Turkish locale, for instance, upper-cases "i"
     * to a dotted capital I.
     */
    public void setSortKey(String tsortKey) {
        if (tsortKey != null) {
            this.sortKey = tsortKey.toUpperCase((Locale.getDefault()));
        }
        if (!Auto_CharHelper.isLetter(tsortKey)) {
            this.sortKey = "#";
        }

    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String tgameid) {
        this.gameId = tgameid;
    }

    public void setUserid(String userid) {
        useridId = userid;
    }

    public String getUserid() {
        return useridId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Applies convertSymbol to the stored nickname, which parse_data has already converted once,
     * so parsed names go through it twice.
     */
    public String get_nickname_convert_symbol() {
        return Auto_CharHelper.convertSymbol(this.nickname);

    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setPicforuseravatar(String picforuseravatar) {
        this.picForUserAvatar = picforuseravatar;
    }

    /**
     * Stores the fallback in the field on the first call for a null or blank value, so later reads
     * and the JSON output see "head_default.png".
     */
    public String getPicforuseravatar() {
        if (picForUserAvatar == null || picForUserAvatar.trim().length() == 0) {
            picForUserAvatar = "head_default.png";
        }
        return picForUserAvatar;
    }

    public String getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(String texpandInfo) {
        this.expandInfo = texpandInfo;
    }

    public String getUserIsManage() {
        return userIsManage;
    }

    public void setUserIsManage(String userIsManage) {
        this.userIsManage = userIsManage;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(String tlastOnlineTime) {
        this.lastOnlineTime = tlastOnlineTime;
    }

    public void setGamelevel(String gamelevel) {
        this.gamelevel = gamelevel;
    }

    public String getGamelevel() {
        return gamelevel;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    /**
     * For each field, a non-empty value from other wins and an empty or null one keeps this item's
     * value: nickname "Ann" stays "Ann" against other's "" and becomes "Bo" against other's "Bo".
     * The sort key passes through setSortKey again, so even a kept key is re-normalized. ex_param1
     * is not merged, and other must not be null.
     */
    public void update(Auto_BeanUserInfoOneItem other) {
        setUserid(!TextUtils.isEmpty(other.getUserid()) ? other.getUserid()
                : useridId);
        setNickname(!TextUtils.isEmpty(other.getNickname()) ? other
                .getNickname() : nickname);
        setGender(!TextUtils.isEmpty(other.getGender()) ? other.getGender()
                : gender);
        // Reads other's field directly, since its getter substitutes the default name for a
        // blank value.
        setPicforuseravatar(!TextUtils.isEmpty(other.picForUserAvatar) ? other
                .picForUserAvatar : picForUserAvatar);
        setSignature(!TextUtils.isEmpty(other.getSignature()) ? other
                .getSignature() : signature);
        setExpandInfo(!TextUtils.isEmpty(other.getExpandInfo()) ? other
                .getExpandInfo() : expandInfo);
        setGamelevel(!TextUtils.isEmpty(other.getGamelevel()) ? other
                .getGamelevel() : gamelevel);

        setGameId(!TextUtils.isEmpty(other.getGameId()) ? other.getGameId()
                : this.gameId);
        setSortKey(!TextUtils.isEmpty(other.getSortKey()) ? other.getSortKey()
                : this.sortKey);
        setUserIsManage(!TextUtils.isEmpty(other.getUserIsManage()) ? other
                .getUserIsManage() : this.userIsManage);
        setLastOnlineTime(!TextUtils.isEmpty(other.getLastOnlineTime()) ? other
                .getLastOnlineTime() : lastOnlineTime);
        setPopularity(!TextUtils.isEmpty(other.getPopularity()) ? other
                .getPopularity() : popularity);

    }

    /***
     * 用户对象转为字符串
     *
     * @return
     */
    public String userOneBeanToJsonStr() {
        // Writes only non-null fields, under keys that differ from parse_data's: "userid" not
        // "usercode", "picForUserAvatar" not "avatarImg", "popularity" not "pop", "expandInfo" not
        // "gamevip". Sort key, game id, manager flag, last online time and ex_param1 are left out.
        // Being built from a HashMap, the output has no fixed key order.
        Map<String, String> map = new HashMap<String, String>();
        if (getUserid() != null) {
            map.put("userid", getUserid());
        }
        String nick_name = getNickname();
        // Unlike the other strings, the nickname goes through Auto_CharHelper.reConvertSymbol
        // before output.
        if (nick_name != null) {
            nick_name = Auto_CharHelper
                    .reConvertSymbol(nick_name);
            map.put("nickname", nick_name);
        }
        // The getter substitutes the default and never returns null, so picForUserAvatar is always
        // written.
        if (getPicforuseravatar() != null) {
            map.put("picForUserAvatar", getPicforuseravatar());
        }
        if (getSignature() != null) {
            map.put("signature", getSignature());
        }

        if (getGamelevel() != null) {
            map.put("game_level", getGamelevel());
        }

        if (getPopularity() != null) {
            map.put("popularity", getPopularity());
        }

        if (getExpandInfo() != null) {
            map.put("expandInfo", getExpandInfo());
        }

        if (getGender() != null) {
            map.put("gender", getGender());
        }

        JSONObject json = new JSONObject(map);
        return json.toString();

    }

}
