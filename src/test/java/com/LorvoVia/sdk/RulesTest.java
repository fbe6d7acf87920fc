/*
 * Calls the SDK's JSON parsers and DAOs directly under Robolectric, with no screen or server. Each
 * parser returns an Object array whose element 0 is either the parsed bean or list, or an
 * Auto_BeanHttpError with the server's code and description, and the tests cast it accordingly.
 * The DAO tests write rows through one helper and read them back through another, or through raw
 * counts with Auto_DbHelper.db_get_count, so they check what is stored and not only what a cache
 * holds.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountJsonParse;
import com.LorvoVia.sdk.helper.http.discussion.Auto_GroupJsonParse;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the jobs rest on: the answer parsers and the DAOs' insert, update and trim. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Singletons such as Auto_CacheUserInfoListHelper outlive a test; resetting them before
		// taking the application keeps cached users from one test out of the next.
		SdkTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginParserReadsUserOrServerError() {
		// status 0 with content.user_info yields an Auto_BeanSimpleUser; the nickname arrives
		// HTML-escaped as a&lt;b and must come back as a<b.
		Object user = Auto_AccountJsonParse.loginParse("{\"status\":0,\"content\":{\"isRecommentGame\":\"0\",\"user_info\":"
				+ "{\"usercode\":\"100007\",\"nickname\":\"a&lt;b\",\"avatarImg\":\"head_1.png\",\"gamevip\":\"vip\"}}}")[0];
		assertEquals("100007", ((Auto_BeanSimpleUser) user).getUserId());
		assertEquals("a<b", ((Auto_BeanSimpleUser) user).getNickname());
		assertEquals("0", ((Auto_BeanSimpleUser) user).getIsRecommentGame());

		// status 1 turns code and description into an Auto_BeanHttpError instead of a user.
		Auto_BeanHttpError error = (Auto_BeanHttpError) Auto_AccountJsonParse.loginParse(
				"{\"status\":1,\"code\":202,\"description\":\"密码错误\"}")[0];
		assertEquals(202, error.id);
		assertEquals("密码错误", error.description);
		// A body that is not JSON maps to id -1, and an empty body maps to 103.
		assertEquals(-1, ((Auto_BeanHttpError) Auto_JsonParseHelper.parse("<html>502</html>")[0]).id);
		assertEquals(103, ((Auto_BeanHttpError) Auto_JsonParseHelper.parse("")[0]).id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void groupAndFriendParsersReadListsOrServerError() {
		List<Auto_c_group_bean> groups = (List<Auto_c_group_bean>) Auto_GroupJsonParse.requestGroupListParse500(
				"{\"status\":0,\"content\":{\"group_info\":[{\"group_id\":\"1\",\"group_name\":\"综合讨论\",\"sort_key\":\"Z\"}]}}")[0];
		assertEquals("综合讨论", groups.get(0).getGroup_name());
		assertEquals("Z", groups.get(0).getSortKey());
		// A single list element that is a number instead of an object makes the whole parse return
		// an error, not a partial list.
		assertTrue(Auto_GroupJsonParse.requestGroupListParse500("{\"status\":0,\"content\":{\"group_info\":[1]}}")[0]
				instanceof Auto_BeanHttpError);
		// content with total 0 and no list gives an empty list, not an error.
		assertTrue(((List<?>) Auto_AccountJsonParse.friendsParse("{\"status\":0,\"content\":{\"total\":0}}", 205)[0]).isEmpty());
		assertEquals(203, ((Auto_BeanHttpError) Auto_AccountJsonParse.friendsParse(
				"{\"status\":1,\"code\":203,\"description\":\"用户不存在\"}", 205)[0]).id);
	}

	@Test
	public void userInfoInsertThenUpdateKeepsOneRowAndUnsetFields() {
		Auto_BeanUserInfoOneItem user = new Auto_BeanUserInfoOneItem();
		user.setUserid("100009");
		user.setNickname("first");
		user.setSignature("sign");
		Auto_c_db_help_user_info.user_inser_info_2_db(app, user);
		Auto_BeanUserInfoOneItem change = new Auto_BeanUserInfoOneItem();
		change.setUserid("100009");
		change.setNickname("second");
		// The second insert for the same userid carries only a nickname: one row remains and the
		// old signature survives, so the insert updates in place and unset fields do not overwrite
		// stored ones.
		Auto_c_db_help_user_info.user_inser_info_2_db(app, change);
		assertEquals(1, Auto_DbHelper.db_get_count(app, "select count(*) from user_info", null));
		Auto_BeanUserInfoOneItem stored = Auto_c_db_help_user_info.user_get_info(app, "100009");
		assertEquals("second", stored.getNickname());
		assertEquals("sign", stored.getSignature());
	}

	@Test
	public void anUpdateWithoutLevelManagerFlagOrPopularityKeepsThem() {
		Auto_CacheUserInfoListHelper cache = Auto_CacheUserInfoListHelper.getInstance();
		// The first record sets level 5, manager flag 1 and popularity 9; the second carries only
		// a nickname.
		cache.updateUserInfo(app, new Auto_BeanUserInfoOneItem(
				"{\"usercode\":\"100011\",\"game_level\":\"5\",\"user_is_manage\":\"1\",\"pop\":\"9\"}"));
		cache.updateUserInfo(app, new Auto_BeanUserInfoOneItem("{\"usercode\":\"100011\",\"nickname\":\"new\"}"));
		// the own profile as kept in preferences (merged after a profile edit) holds no manager flag
		app.getSharedPreferences("lorvovia_sdk", 0).edit().putString("user_id", "100011").putString("game_level", "5")
				.putString("popularity", "9").commit();
		// The item built from the preference user has level and popularity but no manager flag,
		// and the stored flag 1 must survive this merge.
		cache.updateUserInfo(app, Auto_UserHelper.getUser(app).toUserInfoOneItem());
		// Checks the cache and the database row alike, so the merge has to keep nickname new,
		// level 5, flag 1 and popularity 9 in both places.
		for (Auto_BeanUserInfoOneItem user : new Auto_BeanUserInfoOneItem[] { cache.getUserInfo(app, "100011"),
				Auto_c_db_help_user_info.user_get_info(app, "100011") })
			assertEquals("new 5 1 9", user.getNickname() + " " + user.getGamelevel() + " " + user.getUserIsManage() + " "
					+ user.getPopularity());
	}

	@Test
	public void messageInsertUpdateAndTrimKeepNewestThousand() {
		long first = 0;
		// Inserts 1001 main messages with send times 0 to 1000, one more than the trim keeps, and
		// keeps the id of the first, which is the oldest.
		for (int i = 0; i < 1001; i++) {
			Auto_MessageItem item = Auto_MessageCreateDataHelper.factoryCreateMainMsg(app, "m" + i, null, "1", "1", i);
			long id = Auto_MessageDao.message_insert(app, item);
			if (i == 0)
				first = id;
		}
		// Before the trim, the oldest gets a send-error row and the second gets send_state 2, so
		// the trim's effect on each is visible.
		Auto_MessageDao.insertMsgError(app, String.valueOf(first), "1", "", "1");
		Auto_MessageDao.messageUpdateValus(app, String.valueOf(first + 1), "send_state", "2");
		// The trim keeps the newest 1000: the first message and its error row go, while the second
		// stays with its updated state.
		Auto_MessageDao.DelSessionTimeoutEX(app);

		assertEquals(1000, Auto_DbHelper.db_get_count(app, "select count(*) from message", null));
		assertNull(Auto_MessageDao.message_get_one_chat_message(app, String.valueOf(first), false));
		assertEquals(0, Auto_DbHelper.db_get_count(app, "select count(*) from message_send_error", null));
		Auto_MessageItem kept = Auto_MessageDao.message_get_one_chat_message(app, String.valueOf(first + 1), false);
		// The state written as 2 is read back as SEND_STATE_OK.
		assertEquals(Auto_MessageItem.SEND_STATE_OK, kept.getSendState());
		assertEquals("m1", kept.getmMessageContent().getMessage_text());
	}
}
