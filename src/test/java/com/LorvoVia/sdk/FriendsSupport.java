/*
 * Helpers for the friend and search tests. They create other players and follow links by posting
 * straight to the server through SdkTestSupport.post, read back what the SDK's lists and its
 * Auto_ContactLoader hold, and drive the lists and the index bar the way a finger would. The read
 * helpers look only at a ListView's adapter, so they work on any list whose rows are
 * Auto_BeanFriend items. The wait helpers poll through SdkTestSupport.waitFor until a list
 * matches. touch also drains the main looper, so whatever the index bar posted has run before it
 * returns.
 */
package com.LorvoVia.sdk;

import android.app.Activity;
import android.app.Application;
import android.widget.AbsListView;
import android.widget.ListView;

import com.LorvoVia.sdk.adapter.Auto_UserInfoAdapter;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.helper.http.contact.Auto_ContactLoader;
import com.LorvoVia.sdk.view.Auto_ClearableEditText;
import com.LorvoVia.sdk.view.Auto_ContactRightView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Other players on the stand-in server, and the user lists (friends, search results) as shown. */
final class FriendsSupport {
	private FriendsSupport() {
	}

	/** A player who logged in on another device with this nickname; gives the player's id. */
	static String player(String nickname) throws Exception {
		// Each call sends a different MAC, built from the nickname and System.nanoTime(), so two
		// calls with the same nickname still come from two different devices. The nickname travels
		// as a JSON string inside the userinfo field, not as a nested object.
		JSONObject content = (JSONObject) SdkTestSupport.post("mid", 1000, "gameid", "1033", "MAC",
				"device-" + nickname + "-" + System.nanoTime(), "use_inner_account", false, "userinfo",
				new JSONObject().put("nickName", nickname).toString());
		// The reply is cast to JSONObject and the id is read from user_info.usercode. A missing
		// key makes getJSONObject or getString throw JSONException, which fails the caller.
		return content.getJSONObject("user_info").getString("usercode");
	}

	/** The server side of "me follows other" (what another client of the same account would do). */
	static void follow(String me, String other, boolean add) throws Exception {
		// The mid is 1013 when add is true and 1014 when it is false. The reply is not read.
		SdkTestSupport.post("mid", add ? 1013 : 1014, "gameId", "1033", "userid_myself", me, "userid_other", other);
	}

	/** The nicknames of a user list's rows, in order. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A list with no adapter yet gives an empty list instead of failing, which lets
		// waitForNames keep polling while nothing is loaded.
		if (list.getAdapter() == null)
			return names;
		// getAdapter() is read again on each pass. Items that are not Auto_BeanFriend are skipped,
		// so only player rows are counted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Auto_BeanFriend)
				names.add(((Auto_BeanFriend) item).getNickname());
		}
		return names;
	}

	/**
	 * Polls until the nicknames equal the expected list exactly, with order and duplicates
	 * included. An empty expected list also matches a list that has no adapter yet.
	 */
	static void waitForNames(final ListView list, final List<String> expected) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(names(list));
			}
		});
	}

	/**
	 * A ListView wraps its adapter in a HeaderViewListAdapter once it has headers or footers, so
	 * the wrapper is removed to reach the SDK's adapter. Any other adapter type makes the cast
	 * throw ClassCastException, and a null adapter is returned as null.
	 */
	static Auto_UserInfoAdapter adapter(ListView list) {
		android.widget.ListAdapter adapter = list.getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter)
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		return (Auto_UserInfoAdapter) adapter;
	}

	static Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** The friends list as the loader stores it after asking the server (what an earlier visit of the tab left). */
	static void storeServerFriends(String me, final SdkTestSupport.Recorder done) {
		// Returns at once, because the loader answers later through the callback. Only
		// TYPE_SERVER_OK counts as success; every other type reports onFailure with the same data,
		// so the caller must await the Recorder.
		Auto_ContactLoader.getInstance().loadServerFriends(app(), me, null, new Auto_ContactLoader.LoaderCallback() {
			public void loaderFriend(List<Auto_BeanFriend> data, int type) {
				if (type == Auto_ContactLoader.TYPE_SERVER_OK)
					done.onSuccess(new Object[] { data });
				else
					done.onFailure(new Object[] { data });
			}
		});
	}

	/** The ids of the friends stored on the phone (the user_friend table). */
	static List<String> storedFriends(String me) throws Exception {
		final List<String> ids = new ArrayList<String>();
		// A one-element array lets the anonymous callback set a flag that the polling code reads.
		// ids is filled before the flag is set, so the list is complete once done[0] is true.
		final boolean[] done = new boolean[1];
		Auto_ContactLoader.getInstance().loadLoaclFriends(app(), me, new Auto_ContactLoader.LoaderCallback() {
			public void loaderFriend(List<Auto_BeanFriend> data, int type) {
				for (Auto_BeanFriend friend : data)
					ids.add(friend.getUserid());
				done[0] = true;
			}
		});
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return ids;
	}

	/** Types the query into the search screen and taps search; gives the result list. */
	static ListView search(Activity search, String query) {
		// The query goes into the inner input of the clearable edit text, and the tap runs the
		// search. The returned list may still be empty, so callers follow with waitForRows or
		// waitForNames.
		ScreenSupport.<Auto_ClearableEditText> view(search, "auto_id_comm_search_edt").getInput().setText(query);
		ScreenSupport.tap(search, "auto_id_comm_sure_search_btn");
		return ScreenSupport.view(search, "auto_id_seach_result_listview");
	}

	static void waitForRows(final ListView list, final int rows) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check must come first: with no adapter, adapter(list) returns null and
				// getCount would throw. Counting the unwrapped adapter leaves header and footer
				// views out.
				return list.getAdapter() != null && adapter(list).getCount() == rows;
			}
		});
	}

	/** The list scrolled to its last row and let go, as the list reports it to its scroll listener. */
	static void scrollToEnd(ListView list) throws Exception {
		// AbsListView keeps its listener in the private field mOnScrollListener, which has no
		// public getter, so reflection reads it. A list with no listener gives null, and the calls
		// below then throw NullPointerException.
		java.lang.reflect.Field field = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
		// total comes from list.getAdapter(), the wrapper when there are headers or footers, so it
		// counts those rows as well.
		int total = list.getAdapter().getCount();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Reports row 0 as first visible and every row as visible, which puts the last row on
		// screen. For example, 12 rows gives onScroll(list, 0, 12, 12). The touch-scroll state
		// before it and the idle state after it make the sequence look like a drag that ends.
		listener.onScroll(list, 0, total, total);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger put on the index bar at a letter, then lifted. */
	static void touch(Auto_ContactRightView index, String letter) {
		// y is the vertical centre of the letter's band on the bar. With a height of 260 and 26
		// entries in INDEXES, the letter at index 2 gives 260 * (2 + 0.5) / 26 = 25. A letter not
		// in INDEXES gives indexOf -1, which places y above the bar.
		float y = index.getHeight() * (Arrays.asList(Auto_ContactRightView.INDEXES).indexOf(letter) + 0.5f)
				/ Auto_ContactRightView.INDEXES.length;
		long t = android.os.SystemClock.uptimeMillis();
		// x is fixed at 5 pixels from the left edge. The up event comes 10 ms after the down
		// event, at the same point.
		index.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 5, y, 0));
		// Runs whatever the touch posted to the main looper, so its effects are visible when touch
		// returns.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
