/*
 * Robolectric tests of the game-server replies. Each test resets the statics and opens the game
 * with no SIM set. It then sends engine message ids through sendMessageToSvr, or calls
 * exchangeCode and changeNickName, and reads the engine's latest message on AndroidToU3DMsg
 * through Game.messages.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallatro.singlegamepay.CsManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game-server features (CsManager through the com.pxiaoao client): what the engine gets back. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
	private static final String A = "AndroidToU3DMsg";
	private UnityPlayerActivity game;

	/** The engine's last message to A.method. */
	private static String last(String method) {
		List<String> list = Game.messages(A, method);
		// The method name is the failure message, so a missing reply names what was awaited.
		assertTrue(method, !list.isEmpty());
		// The last entry is taken because earlier calls in the same test may already have produced
		// messages for that method.
		return list.get(list.size() - 1);
	}

	/** Sends the engine's message id to the game server and returns the engine's last A.method message. */
	private String ask(int id, String msg, String method) {
		game.sendMessageToSvr(id, msg);
		return last(method);
	}

	@Before
	public void setUp() throws Exception {
		Game.reset();
		game = Game.open(null);
	}

	@Test
	public void loginTellsEngine() {
		assertEquals(Arrays.asList(""), Game.messages("MMSDK", "onLoginSuc"));
		assertTrue(CsManager.getInstance(game).getUser().getId() > 0);
	}

	@Test
	public void activityListReachesEngine() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The expected value holds two entries of the form id|1|date, each ending in "#", with
		// today's date as yyyy-MM-dd.
		assertEquals("69|1|" + today + "#73|1|" + today + "#", last("onGetAllActivityList"));
		assertTrue(last("OnGetAllActivityType").startsWith("42*" + today + "*"));
		assertEquals(Arrays.asList("3"), Game.messages("MMSDK", "onGetGameItemNum"));
		assertEquals(Arrays.asList("2"), Game.messages("MMSDK", "setRelivePrice"));
		assertEquals("0", last("setAutoPay"));
		// Parsing a date-only string gives local midnight of today in milliseconds, which is what
		// DateTime must hold.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse(today).getTime(), game.DateTime);
	}

	@Test
	public void chargeRanksComeFromSubmittedCharges() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String name = CsManager.getInstance(game).getUser().getName();
		// Submits 600 under id 13. Every rank query afterwards shows this user with 600, and the
		// "1&" prefix is the rank for the self queries.
		game.sendMessageToSvr(13, "600");
		assertEquals(name + "&600", ask(8, "", "onGetTopTenDay"));
		assertEquals(name + "&600", ask(9, "", "onGetTopTenAll"));
		assertEquals("1&" + name + "&600", ask(10, "", "onGetSelfRankDay"));
		assertEquals("1&" + name + "&600", ask(11, "", "onGetSelfRankAll"));
		assertEquals(today + "&1&600", ask(12, "", "onGetSelf15Rank"));
	}

	@Test
	public void zombieRanksComeFromSubmittedPointsAndName() {
		// Points 120 and name "Tom" are submitted first, so the ranks read "Tom&120" or
		// "1|Tom|120".
		assertEquals("120", ask(27, "120", "onGetZombieSubmitPoint"));
		assertEquals("Tom", ask(28, "Tom", "onGetZombieUpdateName"));
		assertEquals("Tom&120", ask(21, "", "onGetDaily5Rank"));
		assertEquals("Tom&120", ask(22, "", "onGetTotal5Rank"));
		assertEquals("1|Tom|120", ask(23, "", "onGetSelfDailyRank"));
		assertEquals("1|Tom|120", ask(24, "", "onGetSelfTotalRank"));
		// The same award check gives "0|1" on the first call and "1|1" on the second, so the first
		// call changes the stored state.
		assertEquals("0|1", ask(29, "1", "onGetZombieCheckAward"));
		assertEquals("1|1", ask(29, "1", "onGetZombieCheckAward"));
		assertEquals("0|Tom|0|1", ask(25, "", "onGetSelfAyerRank"));
		assertEquals("0,1,1,0,120,120,1,Tom&120,Tom&120,Tom", ask(26, "", "onGetAllZombieScoreRank"));
	}

	@Test
	public void bonusMissionsCountEntries() {
		// Three calls to id 41 move the count from "1|3" to "3|3".
		assertEquals("41:1|3", ask(41, "", "ReceiveServerData"));
		game.sendMessageToSvr(41, "");
		game.sendMessageToSvr(41, "");
		assertEquals("41:3|3", ask(41, "", "ReceiveServerData"));
		assertEquals("42:0|3|0", ask(42, "", "ReceiveServerData"));
		assertEquals("43:1|100|2|1|20", ask(43, "", "ReceiveServerData"));
		game.sendMessageToSvr(40, "");
		assertTrue(last("ReceiveServerData").startsWith("40:1|0|3|1|1|1|100|2|1|20|"));
	}

	@Test
	public void activityValuesAndMd5KeyAnswered() {
		// These ids answer through sendMessageToSvr's return value, not through an engine message.
		assertEquals("1", game.sendMessageToSvr(31, ""));
		assertEquals("1", game.sendMessageToSvr(7, ""));
		assertEquals(UnityPlayerNativeActivity.MD5key, ask(35, "", "Getappmdk5key"));
	}

	@Test
	public void exchangeCodeRewardsOnce() {
		game.exchangeCode("tt2gift");
		assertEquals("1|1&5000#2&20", last("onGetChangeCodeResult"));
		// The upper-case form of a code already used is refused as used, so matching ignores case.
		game.exchangeCode("TT2GIFT");
		assertEquals("0|兑换码已被使用", last("onGetChangeCodeResult"));
		game.exchangeCode("NOPE");
		assertEquals("0|兑换码不存在", last("onGetChangeCodeResult"));
	}

	@Test
	public void nickNameChangeIsWhatRanksShow() {
		game.changeNickName("Ann");
		assertEquals("Ann", CsManager.getInstance(game).getUser().getName());
		// After the rename, the self rank shows "Ann" with rank 0 and 0 points, since nothing was
		// submitted.
		assertEquals("0|Ann|0", ask(23, "", "onGetSelfDailyRank"));
	}
}
