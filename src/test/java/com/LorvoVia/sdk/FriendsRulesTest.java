/*
 * Checks the rules behind the friends list and the user search. These are how
 * Auto_ContactFragment.comparator orders friends and gives index letters, how the right-hand index
 * bar scrolls the list, and when the search stops asking for more pages. The comparator test needs
 * no server. The others set up players and follows on the server and read the live ListView.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_UserSearchActivity;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.fragment.contact.Auto_ContactFragment;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ContactRightView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The friends list's order and index letters, and the search's paging. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
	}

	/**
	 * Builds a friend bean with only a nickname and, when given, a sort key; null leaves the sort
	 * key unset.
	 */
	private static Auto_BeanFriend friend(String nickname, String sortKey) {
		Auto_BeanFriend friend = new Auto_BeanFriend();
		friend.setNickname(nickname);
		if (sortKey != null)
			friend.setSortKey(sortKey);
		return friend;
	}

	@Test
	public void letterKeysComeFirstInKeyOrderOthersUnderHashAndNoKeyFallsBackToTheNickname() {
		List<Auto_BeanFriend> list = new ArrayList<Auto_BeanFriend>(Arrays.asList(friend("张三", "张三"), friend("bob", "bob"),
				friend("Alice", "Alice"), friend("7up", "7up")));
		// After sorting, getAlpha gives the upper-cased first letter for letter keys and # for any
		// other key, so Alice:A and bob:B come before 张三 and 7up.
		Collections.sort(list, Auto_ContactFragment.comparator);
		List<String> alphas = new ArrayList<String>();
		for (Auto_BeanFriend f : list)
			alphas.add(f.getNickname() + ":" + f.getAlpha());
		assertEquals(Arrays.asList("Alice:A", "bob:B", "张三:#", "7up:#"), alphas);

		List<Auto_BeanFriend> noKeys = new ArrayList<Auto_BeanFriend>(Arrays.asList(friend("Zed", null), friend("Amy", null)));
		Collections.sort(noKeys, Auto_ContactFragment.comparator);
		// Without sort keys the nicknames decide, putting Amy before Zed.
		assertEquals("Amy", noKeys.get(0).getNickname());

		// with and without keys: one order whatever the start, those without a key under # last
		List<Auto_BeanFriend> mixed = new ArrayList<Auto_BeanFriend>(Arrays.asList(friend("b", null), friend("c", "A"),
				friend("a", "B")));
		// Keys A and B put c before a; b, with no key, goes last under #.
		Collections.sort(mixed, Auto_ContactFragment.comparator);
		assertEquals(Arrays.asList("c", "a", "b"), Arrays.asList(mixed.get(0).getNickname(), mixed.get(1).getNickname(),
				mixed.get(2).getNickname()));
	}

	@Test
	public void theIndexJumpsToTheFirstFriendOfALetterIgnoresLettersWithoutFriendsAndArrowGoesToTheTop() throws Exception {
		String me = HomeSupport.deviceLogin(app, "1033");
		String cid = FriendsSupport.player("Cid");
		FriendsSupport.follow(me, cid, true);
		for (String name : new String[] { "Anna", "Amy", "Ben", "李四" })
			FriendsSupport.follow(me, FriendsSupport.player(name), true);
		Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.AUTOHTINK_TAB_FRIEND);
		ListView list = ScreenSupport.view(home, "auto_contact_listview");
		// Sorted rows: Amy 0, Anna 1, Ben 2, Cid 3, 李四 4.
		FriendsSupport.waitForNames(list, Arrays.asList("Amy", "Anna", "Ben", "Cid", "李四"));
		Auto_ContactRightView index = ScreenSupport.view(home, "auto_contact_right_bar");

		// B jumps to Ben at row 2. D has no friend, so the list stays at 2. # goes to 李四 at row 4,
		// and the arrow returns to row 0.
		FriendsSupport.touch(index, "B");
		assertEquals(2, list.getFirstVisiblePosition());
		FriendsSupport.touch(index, "D");
		assertEquals(2, list.getFirstVisiblePosition());
		FriendsSupport.touch(index, "#");
		assertEquals(4, list.getFirstVisiblePosition());
		FriendsSupport.touch(index, "↑");
		assertEquals(0, list.getFirstVisiblePosition());

		// Cid is no friend any more: C does nothing, # jumps to its new first row
		FriendsSupport.follow(me, cid, false);
		// The reload uses the same store-then-broadcast path the friend screen triggers.
		SdkTestSupport.Recorder saved = new SdkTestSupport.Recorder();
		FriendsSupport.storeServerFriends(me, saved);
		saved.await();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LORVOVIA_FRIEND_UPDATE"));
		FriendsSupport.waitForNames(list, Arrays.asList("Amy", "Anna", "Ben", "李四"));
		// The rows are now Amy, Anna, Ben, 李四. C has no friend any more, so the list stays at row
		// 0, and # now lands on row 3.
		FriendsSupport.touch(index, "C");
		assertEquals(0, list.getFirstVisiblePosition());
		FriendsSupport.touch(index, "#");
		assertEquals(3, list.getFirstVisiblePosition());
	}

	@Test
	public void aShortPageEndsPagingAndANewSearchStartsAgainAtPageOne() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		// The time-based token makes the nine players the only matches for this search.
		String token = "rule" + System.nanoTime();
		for (int i = 0; i < 9; i++)
			FriendsSupport.player(token + i);
		Auto_UserSearchActivity search = Robolectric.buildActivity(Auto_UserSearchActivity.class).setup().get();
		// a short first search (one match) leaves paging to the next full one
		ListView results = FriendsSupport.search(search, token + "0");
		FriendsSupport.waitForRows(results, 1);
		// The full search after the short one must still page.
		FriendsSupport.search(search, token);
		FriendsSupport.waitForRows(results, 8);
		// The footer is found before scrolling; after the last page its parent stays visible while
		// the loading text is hidden.
		View more = results.findViewById(Auto_ResourceUtils.getIdsResId(app, "more_top_relat"));
		FriendsSupport.scrollToEnd(results);
		FriendsSupport.waitForRows(results, 9);
		// the end of the list: the footer stays, without "loading"
		assertEquals(View.GONE, results.findViewById(Auto_ResourceUtils.getIdsResId(app, "auto_more_data_tv")).getVisibility());
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());

		// Repeating the search starts again at page one: eight rows, led by token0.
		FriendsSupport.search(search, token);
		FriendsSupport.waitForRows(results, 8);
		assertEquals(token + "0", FriendsSupport.adapter(results).getItem(0).getNickname());
	}

	@Test
	public void aFullLastPageEndsPagingOnTheEmptyPageAfterIt() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		String token = "full" + System.nanoTime();
		for (int i = 0; i < 8; i++)
			FriendsSupport.player(token + i);
		Auto_UserSearchActivity search = Robolectric.buildActivity(Auto_UserSearchActivity.class).setup().get();
		// Exactly eight players fill the first page, so the screen cannot tell it is the last one
		// and asks for a second.
		ListView results = FriendsSupport.search(search, token);
		FriendsSupport.waitForRows(results, 8);
		FriendsSupport.scrollToEnd(results);
		// The test takes the search button turning enabled again as the sign that the page-two
		// request has ended.
		final View searchButton = ScreenSupport.view(search, "auto_id_comm_sure_search_btn");
		SdkTestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return searchButton.isEnabled();
			}
		});
		// The empty second page adds no rows and hides the loading text, which ends paging.
		assertEquals(8, FriendsSupport.adapter(results).getCount());
		assertEquals(View.GONE, results.findViewById(Auto_ResourceUtils.getIdsResId(app, "auto_more_data_tv")).getVisibility());
	}
}
