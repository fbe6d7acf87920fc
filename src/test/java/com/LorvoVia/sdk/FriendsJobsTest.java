/*
 * Exercises the home screen's friends tab, the user search and a single friend's screen under
 * Robolectric. FriendsSupport sets up players and follow links on the server, and HomeSupport logs
 * the device in. The friends list draws on two sources in turn: friends stored locally by an
 * earlier visit show first, then the server's list replaces them, sorted by letter. The
 * LORVOVIA_FRIEND_UPDATE local broadcast links the screens: the friend screen sends it after each
 * change, and an open list reloads its stored friends when it arrives.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_FriendActivity;
import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_UserSearchActivity;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ClearableEditText;
import com.LorvoVia.sdk.view.Auto_ContactRightView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The friends tab, the user search and the friend screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
	}

	@Test
	public void friendsTabShowsStoredFriendsThenTheServersSortedTheIndexJumpsAndATapOpensTheFriend() throws Exception {
		// deviceLogin for game 1033 returns the logged-in device account's usercode, the follower
		// in every follow call below.
		String me = HomeSupport.deviceLogin(app, "1033");
		String dora = FriendsSupport.player("Dora");
		FriendsSupport.follow(me, dora, true);
		// an earlier visit of the tab stored the friends of then
		org.robolectric.android.controller.ActivityController<Auto_HomeActivity> before = HomeSupport.openHomeController(app,
				LORVOVIA.AUTOHTINK_TAB_FRIEND);
		// Waiting for Dora to show makes sure the list was stored before this first screen is
		// destroyed.
		FriendsSupport.waitForNames(ScreenSupport.<ListView> view(before.get(), "auto_contact_listview"), Arrays.asList("Dora"));
		before.pause().stop().destroy();
		// Dora is then unfollowed and four others followed on the server, so the stored and server
		// lists now differ.
		FriendsSupport.follow(me, dora, false);
		for (String name : new String[] { "张三", "Carl", "bob", "Alice" })
			FriendsSupport.follow(me, FriendsSupport.player(name), true);

		Auto_HomeActivity home;
		ListView list;
		// Synchronizing on standin.LorvoviaServer.class while the screen opens lets the stored
		// Dora be seen before the server's list replaces it, provided the server takes the same
		// lock while answering.
		synchronized (standin.LorvoviaServer.class) {
			home = HomeSupport.openHome(app, LORVOVIA.AUTOHTINK_TAB_FRIEND);
			list = ScreenSupport.view(home, "auto_contact_listview");
			FriendsSupport.waitForNames(list, Arrays.asList("Dora"));
		}
		// The server's list ends in letter order with case ignored and the Chinese name last:
		// Alice, bob, Carl, 张三.
		FriendsSupport.waitForNames(list, Arrays.asList("Alice", "bob", "Carl", "张三"));

		Auto_ContactRightView index = ScreenSupport.view(home, "auto_contact_right_bar");
		// Touching C scrolls so that Carl, row 2, is the first visible row.
		FriendsSupport.touch(index, "C");
		assertEquals(2, list.getFirstVisiblePosition());

		// Row 0 is Alice; clicking its item layout starts Auto_FriendActivity.
		list.getChildAt(0).findViewById(Auto_ResourceUtils.getIdsResId(app, "auto_contact_item_layout")).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Auto_FriendActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void theFriendUpdateBroadcastReloadsTheStoredFriends() throws Exception {
		String me = HomeSupport.deviceLogin(app, "1033");
		FriendsSupport.follow(me, FriendsSupport.player("Alice"), true);
		Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.AUTOHTINK_TAB_FRIEND);
		ListView list = ScreenSupport.view(home, "auto_contact_listview");
		FriendsSupport.waitForNames(list, Arrays.asList("Alice"));

		// another screen stored a new friend list, then tells the list
		FriendsSupport.follow(me, FriendsSupport.player("Bob"), true);
		// The Recorder lets the test wait until storeServerFriends has saved the server's friends
		// locally, so the broadcast's reload reads the new list.
		SdkTestSupport.Recorder saved = new SdkTestSupport.Recorder();
		FriendsSupport.storeServerFriends(me, saved);
		saved.await();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LORVOVIA_FRIEND_UPDATE"));
		// Bob shows only after the broadcast makes the open list reload the stored friends.
		FriendsSupport.waitForNames(list, Arrays.asList("Alice", "Bob"));
	}

	@Test
	public void userSearchFromTheHomeTitleBarShowsPagesOfEightAndATapOpensTheFriendScreen() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		// A nanoTime token keeps these nine players apart from any made by other tests, so the
		// search matches exactly them.
		String token = "pg" + System.nanoTime();
		for (int i = 0; i < 9; i++)
			FriendsSupport.player(token + i);
		Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.AUTOHTINK_TAB_FRIEND);
		ScreenSupport.<View> view(home, "auto_search_userinfo_btn").performClick();
		Auto_UserSearchActivity search = ScreenSupport.startNext(app, Auto_UserSearchActivity.class);

		ListView results = FriendsSupport.search(search, token);
		// The first page holds eight rows; scrolling to the end loads the ninth as page two.
		FriendsSupport.waitForRows(results, 8);
		FriendsSupport.scrollToEnd(results);
		FriendsSupport.waitForRows(results, 9);

		// The first item's user id is read before the tap, so the started intent's user_id extra
		// can be compared to it.
		String first = FriendsSupport.adapter(results).getItem(0).getUserid();
		results.getChildAt(0).findViewById(Auto_ResourceUtils.getIdsResId(app, "auto_contact_item_layout")).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Auto_FriendActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first, intent.getStringExtra("user_id"));
	}

	@Test
	public void userSearchShowsNoneFoundAndAnEmptyQueryIsRefused() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		Auto_UserSearchActivity search = Robolectric.buildActivity(Auto_UserSearchActivity.class).setup().get();
		final View none = ScreenSupport.view(search, "auto_id_search_result_no_tx");
		FriendsSupport.search(search, "nobody" + System.nanoTime());
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		// With no matches the result list is hidden and the no-result text is shown instead.
		assertEquals(View.GONE, ScreenSupport.<View> view(search, "auto_id_seach_result_listview").getVisibility());
		// the field's clear control, shown while there is text, empties it
		TextView clear = ScreenSupport.view(search, "auto_id_clearable_close");
		assertEquals("清除", clear.getText().toString());
		clear.performClick();
		assertEquals("", ScreenSupport.<Auto_ClearableEditText> view(search, "auto_id_comm_search_edt").getInput().getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		// the gender filter starts on a gender: the empty query reaches the request, which asks for text
		FriendsSupport.search(search, " ");
		assertEquals("请输入内容！", ScreenSupport.toast());
		// with "不限" the screen refuses it itself
		ScreenSupport.tap(search, "auto_search_gender_tex");
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		FriendsSupport.search(search, "");
		// The expected toast is read from the app's string resources, so the test does not depend
		// on its wording.
		assertEquals(app.getString(Auto_ResourceUtils.getStringResId(app, "auto_search_user_no_show")), ScreenSupport.toast());
	}

	@Test
	public void theFriendScreenShowsTheUserAndAddsThenRemovesTheFriend() throws Exception {
		String me = HomeSupport.deviceLogin(app, "1033");
		String erin = FriendsSupport.player("Erin");
		// A one-element array lets the anonymous receiver count broadcasts, since a captured local
		// must be effectively final.
		final int[] updates = new int[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				updates[0]++;
			}
		}, new IntentFilter("LORVOVIA_FRIEND_UPDATE"));
		// The friend screen is opened for Erin through the user_id extra, the same extra the list
		// and search pass.
		Auto_FriendActivity friend = Robolectric.buildActivity(Auto_FriendActivity.class,
				new Intent(app, Auto_FriendActivity.class).putExtra("user_id", erin)).setup().get();
		final TextView name = ScreenSupport.view(friend, "auto_id_friend_name");
		// The name loads asynchronously, so the test polls for it.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Erin".equals(name.getText().toString());
			}
		});
		waitForButton(friend, "加为好友");

		ScreenSupport.tap(friend, "auto_id_friend_add_btn");
		// Each add or remove sends one LORVOVIA_FRIEND_UPDATE; the count reaching 1, then 2, marks
		// each change as finished.
		waitForUpdates(updates, 1);
		assertEquals("取消好友", ScreenSupport.buttonText(friend, "auto_id_friend_add_btn"));
		// After adding, the stored friends hold only Erin, and the server's request mid 1012
		// reports a total of 1.
		assertEquals(Arrays.asList(erin), FriendsSupport.storedFriends(me));
		assertEquals(1, ((org.json.JSONObject) SdkTestSupport.post("mid", 1012, "usercode", me)).getInt("total"));

		// The same button toggles, so a second tap removes the friend and empties the stored list.
		ScreenSupport.tap(friend, "auto_id_friend_add_btn");
		waitForUpdates(updates, 2);
		assertEquals("加为好友", ScreenSupport.buttonText(friend, "auto_id_friend_add_btn"));
		assertTrue(FriendsSupport.storedFriends(me).isEmpty());
	}

	/**
	 * Polls until the add button is enabled and shows the given text, both at the same moment.
	 */
	private static void waitForButton(final android.app.Activity activity, final String text) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View button = ScreenSupport.view(activity, "auto_id_friend_add_btn");
				return button.isEnabled() && text.equals(ScreenSupport.buttonText(activity, "auto_id_friend_add_btn"));
			}
		});
	}

	/**
	 * Polls until the counter equals count exactly, so one broadcast too many keeps the condition
	 * false.
	 */
	private static void waitForUpdates(final int[] updates, final int count) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updates[0] == count;
			}
		});
	}
}
