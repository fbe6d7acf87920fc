// Stand-in for the account SDK's server (com.LorvoVia.sdk, http://sdk-server.example:8080/GameServer/):
// every command is a form POST to /GameServer/client/index.jsp chosen by "mid", answered with
// {"status":0,"content":{...}} or {"status":1,"code":n,"description":"..."}. Accounts (device and
// phone), passwords, verification codes, profiles, friends, mails, discussion messages, likes,
// uploads and download counts are kept in memory and answered from. It also serves the avatar,
// notice, game icon, emotion and upload pictures (solid-colour PNGs), the game APK placeholders
// (HEAD and Range requests) and the user agreement. Seeded content: two notices, two games, one
// discussion group, eight avatar files and three emotions; each new account gets a welcome mail.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LorvoviaServer {
	private static final String BASE = "http://sdk-server.example:8080/GameServer/";
	/** Most notices and games the client is told to show. */
	private static final int MAX_NOTICES = 6, MAX_GAMES = 6;

	static final class User {
		String usercode, mac, phone, password, nickname, avatar = "head_default.png", gender = "0",
				signature = "", gameId = "", gameLevel = "0", exParam = "", gamevip = "";
		int pop;
		long lastOnline;
		final Set<String> friends = new LinkedHashSet<String>();
		final List<JSONObject> mails = new ArrayList<JSONObject>();
	}

	static final class Message {
		String sn, mainSn, group, sender, replyTo, type, content;
		long time;
		final Set<String> likes = new LinkedHashSet<String>();
	}

	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, String> codes = new LinkedHashMap<String, String>();
	private static final Set<String> verified = new LinkedHashSet<String>();
	private static final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	private static final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	private static final Map<String, Integer> downloads = new LinkedHashMap<String, Integer>();
	private static final List<JSONObject> notices = new ArrayList<JSONObject>();
	private static final List<JSONObject> games = new ArrayList<JSONObject>();
	private static final Random random = new Random();
	private static int nextUser = 100001, nextMail = 1, nextMessage = 1, nextUpload = 1;

	private LorvoviaServer() {
	}

	public static void register() {
		seed();
		LocalServer.route("/GameServer/client/index.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = LocalServer.body(exchange);
				JSONObject answer;
				synchronized (LorvoviaServer.class) {
					answer = command(LocalServer.parse(body));
				}
				LocalServer.send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
			}
		});
		LocalServer.route("/GameServer/androidUpload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] file = multipartFile(readAll(exchange.getRequestBody()), contentType);
				JSONObject answer = new JSONObject();
				if (file == null) {
					put(answer, "cmd", "101");
					put(answer, "content", new JSONObject());
				} else {
					String name;
					synchronized (LorvoviaServer.class) {
						name = "pic" + (nextUpload++) + ".jpg";
						uploads.put(name, file);
					}
					put(answer, "cmd", "100");
					put(answer, "content", obj("url", BASE + "upload/" + name, "file_size", file.length));
				}
				LocalServer.send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
			}
		});
		LocalServer.route("/GameServer/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange, exchange.getRequestURI().getPath().substring("/GameServer/".length()));
			}
		});
	}

	private static void seed() {
		synchronized (LorvoviaServer.class) {
			if (!notices.isEmpty())
				return;
			long now = System.currentTimeMillis();
			notices.add(obj("gameid", "1033", "noticeId", "1", "title", "新版本上线", "content", "新关卡与新兵种已开放。",
					"imageUrl", BASE + "icon/notice1.png", "headIcon", BASE + "icon/notice_head.png",
					"updateTime", String.valueOf(now - 3600000L), "isDelete", 1));
			notices.add(obj("gameid", "1033", "noticeId", "2", "title", "周末活动", "content", "周末登录即送金币。",
					"imageUrl", BASE + "icon/notice2.png", "headIcon", BASE + "icon/notice_head.png",
					"updateTime", String.valueOf(now), "isDelete", 1));
			games.add(game("2001", "坦克突击", "tank.png", "com.lorvovia.game.tank", "1.2", now - 7200000L));
			games.add(game("2002", "星际矿工", "miner.png", "com.lorvovia.game.miner", "2.0", now));
		}
	}

	private static JSONObject game(String id, String name, String icon, String pkg, String version, long time) {
		downloads.put(id, 0);
		return obj("gameid", id, "name", name, "iconUrl", icon, "description", name + "：一款免费游戏。",
				"apkInfo", BASE + "apk/" + pkg + ".apk", "game_version", version, "apk_bag", pkg,
				"updateTime", String.valueOf(time));
	}

	// ---- commands ----

	private static JSONObject command(Map<String, String> p) {
		int mid;
		try {
			mid = Integer.parseInt(p.get("mid"));
		} catch (NumberFormatException e) {
			return error(101, "参数错误");
		}
		switch (mid) {
		case 1000:
			return deviceLogin(p);
		case 1024:
			return phoneLogin(p);
		case 1006:
			return profile(p);
		case 1007:
			return updateProfile(p);
		case 1008:
			return notices(p);
		case 1012:
			return friends(p);
		case 1013:
		case 1014:
			return follow(p, mid == 1013);
		case 1015:
			return games(p);
		case 1016:
			return groups();
		case 1017:
			return sendMessage(p);
		case 1018:
			return like(p);
		case 1019:
			return search(p);
		case 1020:
			return messageList(p);
		case 1021:
			return downloadCount(p);
		case 1022:
			return verifyCode(p);
		case 1023:
			return finish(p);
		case 1025:
			return changePassword(p);
		case 1028:
			return mails(p);
		default:
			return error(101, "未知命令 " + mid);
		}
	}

	private static JSONObject deviceLogin(Map<String, String> p) {
		String mac = p.get("MAC");
		if (empty(mac))
			return error(101, "缺少设备标识");
		User user = null;
		for (User u : users.values())
			if (mac.equals(u.mac) && u.phone == null)
				user = u;
		if (user == null) {
			user = newUser(p.get("gameid"));
			user.mac = mac;
		}
		return loggedIn(user, p);
	}

	private static JSONObject phoneLogin(Map<String, String> p) {
		User user = byPhone(p.get("phone"));
		if (user == null)
			return error(201, "该手机号未注册");
		if (!user.password.equals(p.get("password")))
			return error(202, "密码错误");
		user.mac = p.get("MAC");
		return loggedIn(user, p);
	}

	/** Applies the game's own user parameters ("userinfo") and answers the login. */
	private static JSONObject loggedIn(User user, Map<String, String> p) {
		if (!empty(p.get("gameid")))
			user.gameId = p.get("gameid");
		if (!empty(p.get("userinfo"))) {
			try {
				JSONObject info = new JSONObject(p.get("userinfo"));
				user.nickname = info.optString("nickName", user.nickname);
				user.avatar = info.optString("headUrl", user.avatar);
				user.gender = info.optString("gender", user.gender);
				user.gameLevel = info.optString("gamelevel", user.gameLevel);
				user.exParam = info.optString("exparams", user.exParam);
			} catch (JSONException e) {
				return error(101, "userinfo 不是json");
			}
		}
		user.lastOnline = System.currentTimeMillis();
		return ok(obj("user_info", userJson(user), "isRecommentGame", "1"));
	}

	private static JSONObject profile(Map<String, String> p) {
		User user = users.get(p.get("friendcode"));
		if (user == null)
			return error(203, "用户不存在");
		return ok(obj("user_detail", userJson(user)));
	}

	private static JSONObject updateProfile(Map<String, String> p) {
		User user = users.get(p.get("usercode"));
		if (user == null)
			return error(203, "用户不存在");
		if (p.containsKey("nickName"))
			user.nickname = p.get("nickName");
		if (p.containsKey("avatarImg"))
			user.avatar = p.get("avatarImg");
		if (p.containsKey("mood"))
			user.signature = p.get("mood");
		if (p.containsKey("gameLevel"))
			user.gameLevel = p.get("gameLevel");
		if (p.containsKey("expandInfo"))
			user.gamevip = p.get("expandInfo");
		if ("0".equals(p.get("sex")) || "1".equals(p.get("sex")))
			user.gender = p.get("sex");
		return ok(obj("user_update", userJson(user)));
	}

	private static JSONObject friends(Map<String, String> p) {
		User user = users.get(p.get("usercode"));
		if (user == null)
			return error(203, "用户不存在");
		JSONArray list = new JSONArray();
		for (String id : user.friends)
			list.put(relation(userJson(users.get(id)), user, id));
		return ok(obj("total", list.length(), "friend_lists", list));
	}

	/** Follow (1013) or unfollow (1014); attention_flag 0 none, 1 following, 2 mutual. */
	private static JSONObject follow(Map<String, String> p, boolean add) {
		User me = users.get(p.get("userid_myself"));
		User other = users.get(p.get("userid_other"));
		if (me == null || other == null || me == other)
			return error(203, "用户不存在");
		if (add)
			me.friends.add(other.usercode);
		else
			me.friends.remove(other.usercode);
		return ok(obj("attention_flag", flag(me, other.usercode)));
	}

	private static int flag(User me, String other) {
		if (!me.friends.contains(other))
			return 0;
		return users.get(other).friends.contains(me.usercode) ? 2 : 1;
	}

	private static JSONObject relation(JSONObject json, User me, String other) {
		put(json, "relation", flag(me, other));
		return json;
	}

	private static JSONObject search(Map<String, String> p) {
		User me = users.get(p.get("usercode"));
		String text = p.get("findcontent");
		if (me == null || empty(text))
			return error(101, "参数错误");
		int page = Math.max(1, intParam(p, "pageNo", 1)), size = Math.max(1, intParam(p, "pageSize", 8));
		List<User> found = new ArrayList<User>();
		for (User u : users.values())
			if (u != me && (u.usercode.contains(text) || (u.nickname != null && u.nickname.contains(text))))
				found.add(u);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++)
			list.put(relation(userJson(found.get(i)), me, found.get(i).usercode));
		// "total" counts all matches; a page without rows has no list (the search screen shows "none found")
		JSONObject content = obj("total", found.size());
		if (list.length() > 0)
			put(content, "checkUser_lists", list);
		return ok(content);
	}

	/** The asking game's notices newer than updateTime, newest first. */
	private static JSONObject notices(Map<String, String> p) {
		long since = longParam(p, "updateTime");
		JSONArray list = new JSONArray();
		for (int i = notices.size() - 1; i >= 0; i--)
			if (notices.get(i).optString("gameid").equals(p.get("gameid"))
					&& Long.parseLong(notices.get(i).optString("updateTime")) > since)
				list.put(notices.get(i));
		return ok(obj("notice_nums", MAX_NOTICES, "enable_noticename", 1, "hotNotice_info", list));
	}

	/** Other games than the asking one, newer than updateTime, with their download counts. */
	private static JSONObject games(Map<String, String> p) {
		long since = longParam(p, "updateTime");
		JSONArray list = new JSONArray();
		for (int i = games.size() - 1; i >= 0; i--) {
			JSONObject game = games.get(i);
			if (game.optString("gameid").equals(p.get("gameid")) || Long.parseLong(game.optString("updateTime")) <= since)
				continue;
			JSONObject copy = obj("down_num", downloads.get(game.optString("gameid")));
			for (String key : names(game))
				put(copy, key, game.opt(key));
			list.put(copy);
		}
		return ok(obj("path", BASE + "icon/", "gamedown_nums", MAX_GAMES, "gameinfo", list));
	}

	/** down 1: a download started; 2: a download finished, which counts. */
	private static JSONObject downloadCount(Map<String, String> p) {
		Integer count = downloads.get(p.get("gameid"));
		if (count == null)
			return error(204, "游戏不存在");
		if ("2".equals(p.get("down")))
			downloads.put(p.get("gameid"), ++count);
		return ok(obj("down_num", count));
	}

	private static JSONObject groups() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		long last = 0;
		int todayCount = 0;
		for (Message m : messages.values()) {
			last = Math.max(last, m.time);
			if (m.time >= today.getTimeInMillis() && empty(m.mainSn))
				todayCount++;
		}
		JSONObject group = obj("group_id", "1", "group_name", "综合讨论", "group_num", users.size(), "group_icon",
				BASE + "icon/group1.png", "last_timestamp", String.valueOf(last), "user_permission", "0",
				"group_desc", "玩家交流", "agree_join_status", "1", "group_main_chat", messages.size(),
				"today_main_chat", todayCount, "sort_key", "Z", "unread_main_chat", 0);
		return ok(obj("group_info", new JSONArray().put(group)));
	}

	/** A discussion message; its pictures must be ones uploaded here before. */
	private static JSONObject sendMessage(Map<String, String> p) {
		User sender = users.get(p.get("usercode"));
		if (sender == null)
			return error(203, "用户不存在");
		if (empty(p.get("content")) || empty(p.get("message_sn")))
			return error(101, "消息为空");
		try {
			for (String pic : new JSONObject(p.get("content")).optString("mlist_message_pic").split(","))
				if (!pic.isEmpty() && !uploads.containsKey(pic.substring(pic.lastIndexOf('/') + 1)))
					return error(206, "图片未上传: " + pic);
		} catch (JSONException e) {
			return error(101, "消息内容不是json");
		}
		Message m = new Message();
		m.sn = p.get("message_sn");
		m.mainSn = empty(p.get("main_sn")) || "0".equals(p.get("main_sn")) ? "" : p.get("main_sn");
		m.group = p.get("groupid");
		m.sender = sender.usercode;
		m.replyTo = p.get("reply_user_id");
		m.type = p.get("message_type");
		m.content = p.get("content");
		m.time = System.currentTimeMillis();
		messages.put(m.sn, m);
		return ok(obj("msg_sn", m.sn, "svr_sn", String.valueOf(nextMessage++), "send_time", m.time));
	}

	private static JSONObject like(Map<String, String> p) {
		Message m = messages.get(p.get("msg_sn"));
		if (m == null || !users.containsKey(p.get("usercode")))
			return error(207, "消息不存在");
		boolean goo = "1".equals(p.get("goo"));
		if (goo)
			m.likes.add(p.get("usercode"));
		else
			m.likes.remove(p.get("usercode"));
		return ok(obj("msg_sn", m.sn, "m_nums_goo", m.likes.size(), "b_me_had_goo", goo ? 1 : 0));
	}

	/**
	 * A group's topics (main_sn empty or "0"), newest first, or one topic's replies, oldest first; each
	 * with its likes and replies counted and whether the asking user likes it.
	 */
	private static JSONObject messageList(Map<String, String> p) {
		String mainSn = empty(p.get("main_sn")) || "0".equals(p.get("main_sn")) ? "" : p.get("main_sn");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Message m : messages.values()) {
			if (!m.mainSn.equals(mainSn) || (mainSn.isEmpty() && !String.valueOf(m.group).equals(p.get("groupid"))))
				continue;
			int replies = 0;
			for (Message r : messages.values())
				if (r.mainSn.equals(m.sn))
					replies++;
			list.add(obj("msg_sn", m.sn, "main_sn", m.mainSn, "usercode", m.sender, "groupid", m.group,
					"message_type", m.type, "content", m.content, "send_time", m.time, "m_nums_goo", m.likes.size(),
					"m_nums_reply", replies, "b_me_had_goo", m.likes.contains(p.get("usercode")) ? 1 : 0));
		}
		if (mainSn.isEmpty())
			Collections.reverse(list);
		return ok(obj("msg_list", new JSONArray(list)));
	}

	/** The verification code last sent to a phone: the text message its owner reads (for tests). */
	public static synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	/** getverifynum (register / new phone: unregistered phone), getchecknum (registered phone), verify. */
	private static JSONObject verifyCode(Map<String, String> p) {
		String phone = p.get("phone"), type = p.get("type");
		if (empty(phone) || !phone.matches("1\\d{10}"))
			return error(101, "手机号不正确");
		if ("verify".equals(type)) {
			if (!codes.containsKey(phone) || !codes.get(phone).equals(p.get("verify_num")))
				return error(205, "验证码错误");
			codes.remove(phone);
			verified.add(phone);
			return ok(new JSONObject());
		}
		if ("getverifynum".equals(type) && byPhone(phone) != null)
			return error(208, "该手机号已注册");
		if ("getchecknum".equals(type) && byPhone(phone) == null)
			return error(201, "该手机号未注册");
		if (!"getverifynum".equals(type) && !"getchecknum".equals(type))
			return error(101, "参数错误");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		return ok(obj("verify_num", code));
	}

	/** register, lookforPWD (new password) or alterPhone (old_phone → verified phone). */
	private static JSONObject finish(Map<String, String> p) {
		String phone = p.get("phone"), type = p.get("type");
		if (!verified.contains(phone))
			return error(205, "手机号未验证");
		User user;
		if ("register".equals(type)) {
			if (byPhone(phone) != null)
				return error(208, "该手机号已注册");
			if (!validPassword(p.get("password")))
				return error(209, "密码不合法");
			user = newUser(p.get("gameid"));
			user.phone = phone;
			user.password = p.get("password");
			user.mac = p.get("MAC");
		} else if ("lookforPWD".equals(type)) {
			user = byPhone(phone);
			if (user == null)
				return error(201, "该手机号未注册");
			if (!validPassword(p.get("password")))
				return error(209, "密码不合法");
			user.password = p.get("password");
		} else if ("alterPhone".equals(type)) {
			user = byPhone(p.get("old_phone"));
			if (user == null)
				return error(201, "原手机号不正确");
			if (byPhone(phone) != null)
				return error(208, "该手机号已注册");
			user.phone = phone;
		} else {
			return error(101, "参数错误");
		}
		verified.remove(phone);
		return ok(obj("user_register_result", user.usercode));
	}

	private static JSONObject changePassword(Map<String, String> p) {
		User user = users.get(p.get("userid"));
		if (user == null || user.password == null)
			return error(203, "用户不存在");
		if (!user.password.equals(p.get("old_password")))
			return error(202, "原密码错误");
		if (!validPassword(p.get("password")))
			return error(209, "密码不合法");
		user.password = p.get("password");
		return ok(new JSONObject());
	}

	/**
	 * The operator publishes a notice for a game: a new id is added, a known id is replaced;
	 * isDelete 1 keeps it shown, 0 withdraws it. Its update time is now, so clients asking with an
	 * older updateTime receive it.
	 */
	public static synchronized void publishNotice(String gameId, String noticeId, String title, String content, int isDelete) {
		for (int i = notices.size() - 1; i >= 0; i--)
			if (notices.get(i).optString("gameid").equals(gameId) && notices.get(i).optString("noticeId").equals(noticeId))
				notices.remove(i);
		long time = System.currentTimeMillis();
		for (JSONObject notice : notices)
			time = Math.max(time, Long.parseLong(notice.optString("updateTime")) + 1);
		notices.add(obj("gameid", gameId, "noticeId", noticeId, "title", title, "content", content, "imageUrl",
				BASE + "icon/notice" + noticeId + ".png", "headIcon", BASE + "icon/notice_head.png", "updateTime",
				String.valueOf(time), "isDelete", isDelete));
	}

	/** The operator (or a game) sends a user a mail; send times are distinct and rising. */
	public static synchronized void sendMail(String usercode, String senderName, String content) {
		User user = users.get(usercode);
		long time = System.currentTimeMillis();
		for (JSONObject mail : user.mails)
			time = Math.max(time, mail.optLong("send_time") + 1);
		user.mails.add(obj("gameid", user.gameId, "sender_id", "0", "sender_name", senderName, "email_index",
				String.valueOf(nextMail++), "reply_index", "0", "email_type", 1, "email_content", content, "send_time", time,
				"end_time", "", "avatarImg", "auto_email_system.png"));
	}

	private static JSONObject mails(Map<String, String> p) {
		User user = users.get(p.get("usercode"));
		if (user == null)
			return error(203, "用户不存在");
		long since = longParam(p, "send_time");
		JSONArray list = new JSONArray();
		for (JSONObject mail : user.mails)
			if (mail.optLong("send_time") > since)
				list.put(mail);
		return ok(obj("email_info", list));
	}

	private static User newUser(String gameId) {
		User user = new User();
		user.usercode = String.valueOf(nextUser++);
		user.nickname = "玩家" + user.usercode;
		user.avatar = "head_" + (1 + Integer.parseInt(user.usercode) % 8) + ".png";
		user.gameId = gameId == null ? "" : gameId;
		users.put(user.usercode, user);
		user.mails.add(obj("gameid", user.gameId, "sender_id", "0", "sender_name", "系统", "email_index",
				String.valueOf(nextMail++), "reply_index", "0", "email_type", 1, "email_content", "欢迎来到星辰平台！",
				"send_time", System.currentTimeMillis(), "end_time", "", "avatarImg", "auto_email_system.png"));
		return user;
	}

	private static User byPhone(String phone) {
		for (User u : users.values())
			if (phone != null && phone.equals(u.phone))
				return u;
		return null;
	}

	private static boolean validPassword(String password) {
		return password != null && password.matches("\\S{6,16}");
	}

	private static JSONObject userJson(User u) {
		return obj("usercode", u.usercode, "gender", u.gender, "nickname", u.nickname, "avatarImg", u.avatar,
				"sort_key", sortKey(u.nickname), "game_level", u.gameLevel, "user_is_manage", "0", "pop", u.pop,
				"signature", u.signature, "last_online_time", String.valueOf(u.lastOnline), "gameId", u.gameId,
				"gamevip", u.gamevip, "ex_param1", u.exParam);
	}

	/** A latin nickname upper-cased (the friends list sorts by it), else "#". */
	private static String sortKey(String name) {
		char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? name.toUpperCase() : "#";
	}

	// ---- files ----

	private static void serveFile(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data = null;
		String type = "image/png";
		if (path.startsWith("imagehead/") && (name.matches("head_([1-8]|default)\\.png") || name.equals("auto_email_system.png")))
			data = png(name);
		else if (path.startsWith("icon/") && name.endsWith(".png"))
			data = png(name);
		else if (path.startsWith("emotion/") && name.equals("emotion.json")) {
			type = "application/json";
			JSONArray list = new JSONArray();
			for (String[] e : new String[][] { { "[微笑]", "smile.png" }, { "[大哭]", "cry.png" }, { "[赞]", "good.png" } })
				list.put(obj("name", e[0], "file", e[1]));
			data = obj("emotions", list).toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("emotion/") && name.matches("(smile|cry|good)\\.png"))
			data = png(name);
		else if (path.startsWith("upload/")) {
			synchronized (LorvoviaServer.class) {
				data = uploads.get(name);
			}
			type = "image/jpeg";
		} else if (path.startsWith("apk/") && name.endsWith(".apk") && knownApk(name)) {
			data = apk(name);
			type = "application/vnd.android.package-archive";
		} else if (path.equals("android_post/agreement.jsp")) {
			data = "<html><body><h3>星辰平台用户协议</h3><p>使用本平台即表示同意本协议。</p></body></html>".getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
		}
		if (data == null) {
			LocalServer.send(exchange, 404, "text/plain", "no file " + path);
			return;
		}
		sendRange(exchange, type, data);
	}

	private static boolean knownApk(String name) {
		for (JSONObject game : games)
			if (game.optString("apkInfo").endsWith("/" + name))
				return true;
		return false;
	}

	/** Answers HEAD with the length only and "Range: bytes=a-b" with 206 and that part. */
	private static void sendRange(HttpExchange exchange, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int status = 200, from = 0, to = data.length - 1;
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Integer.parseInt(parts[0]);
			to = parts[1].isEmpty() ? to : Math.min(to, Integer.parseInt(parts[1]));
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		exchange.sendResponseHeaders(status, Math.max(0, to - from + 1));
		OutputStream out = exchange.getResponseBody();
		out.write(data, from, Math.max(0, to - from + 1));
		out.close();
	}

	/** An APK-shaped placeholder: a zip holding a text manifest naming the package. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
		zip.write(("package=" + name.substring(0, name.length() - 4) + "\n").getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("assets/filler.bin"));
		zip.write(new byte[64 * 1024]);
		zip.close();
		return bytes.toByteArray();
	}

	/** A 32x32 solid-colour PNG, its colour taken from the name. */
	static byte[] png(String name) throws IOException {
		return LocalServer.png(32, 32, name.hashCode() & 0x7f7f7f | 0xff404040);
	}


	/** The bytes of the first file part of a multipart/form-data body, or null. */
	private static byte[] multipartFile(byte[] body, String contentType) {
		if (contentType == null || !contentType.contains("boundary="))
			return null;
		byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int headerEnd = text.indexOf("\r\n\r\n");
		if (headerEnd < 0 || !text.substring(0, headerEnd).contains("filename="))
			return null;
		int start = headerEnd + 4;
		int end = text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
		if (end < 0)
			return null;
		byte[] file = new byte[end - start];
		System.arraycopy(body, start, file, 0, file.length);
		return file;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	// ---- json ----

	private static JSONObject ok(JSONObject content) {
		return obj("status", 0, "content", content);
	}

	private static JSONObject error(int code, String description) {
		return obj("status", 1, "code", code, "description", description);
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static List<String> names(JSONObject json) {
		List<String> names = new ArrayList<String>();
		JSONArray array = json.names();
		for (int i = 0; array != null && i < array.length(); i++)
			names.add(array.optString(i));
		return names;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int intParam(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long longParam(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
