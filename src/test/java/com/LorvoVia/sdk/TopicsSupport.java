/*
 * Helpers that drive the discussion screens the way a player does, and act as a second player
 * against the server through SdkTestSupport.post. Each screen is built with a Robolectric
 * controller and added to opened, and closeAll walks that list after every test. openTopic chains
 * openTab, openGroup and row, clicks the topic text, then builds the detail screen from the intent
 * that click started. UI waits poll with SdkTestSupport.waitFor, and row also advances the main
 * looper between polls.
 */
package com.LorvoVia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The discussion tab and a topic's screen, driven as a player does; other players' posts go to the server. */
final class TopicsSupport {
	/**
	 * Static helpers only; there is nothing to instantiate.
	 */
	private TopicsSupport() {
	}

	/** Another player's device account. */
	static String otherPlayer() throws Exception {
		// A mid 1000 request with MAC "topics-other" and game "1033". The usercode is read from
		// the answer's user_info object.
		return ((JSONObject) SdkTestSupport.post("mid", 1000, "MAC", "topics-other", "gameid", "1033"))
				.getJSONObject("user_info").getString("usercode");
	}

	/** A topic (mainSn null) or reply another player posts in group 1; gives its sn. */
	static String post(Application app, String usercode, String mainSn, String text) throws Exception {
		// A null mainSn picks the topic factory; any other value builds a reply to that sn.
		Auto_MessageItem item = mainSn == null
				? Auto_MessageCreateDataHelper.factoryCreateMainMsg(app, text, null, usercode, "1", System.currentTimeMillis())
				: Auto_MessageCreateDataHelper.factoryCreateReplyMsg(app, text, null, usercode, "1", mainSn, System.currentTimeMillis());
		// main_sn is taken from the item's md5_ex. That field holds "0" for a topic and the
		// parent's sn for a reply, as TopicsRulesTest checks.
		SdkTestSupport.post("mid", 1017, "usercode", usercode, "groupid", "1", "msg_type", "topic", "message_type",
				item.getMessage_type(), "message_sn", item.getMessage_sn_ex(), "main_sn", item.getMessage_md5_ex(),
				"session_uuid", item.getMessage_session_uuid(), "content", item.getMessage());
		return item.getMessage_sn_ex();
	}

	/** What the server lists for a topic's replies (or group 1's topics for "0"), as the given player. */
	static JSONArray serverList(String usercode, String mainSn) throws Exception {
		return ((JSONObject) SdkTestSupport.post("mid", 1020, "usercode", usercode, "groupid", "1", "main_sn", mainSn))
				.getJSONArray("msg_list");
	}

	/** Screens a test opened; closed after it, so that their receivers hear no later test. */
	static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	static void closeAll() {
		for (ActivityController<?> screen : opened)
			screen.pause().stop().destroy();
		opened.clear();
	}

	/** The home screen on the discussion tab, its groups listed. */
	static ListView openTab(Application app) throws Exception {
		ActivityController<Auto_HomeActivity> controller = HomeSupport.openHomeController(app, LORVOVIA.LORVOVIA_TAB_DISCUSSION);
		// The controller is registered before the wait, so even if waitFor times out, closeAll
		// still tears the screen down.
		opened.add(controller);
		Auto_HomeActivity home = controller.get();
		final ListView list = ScreenSupport.view(home, "discussion_mian_has_data_listview");
		// Waits until the adapter has at least one group row; if no group ever arrives, this times
		// out.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	/** Group 1's topics, opened from the discussion tab. */
	static ListView openGroup(Application app) throws Exception {
		ListView list = openTab(app);
		// Clicks position 0 with a null view and id 0, and returns the same ListView instance.
		list.performItemClick(null, 0, 0);
		return list;
	}

	/** The row showing a text (in views with the given text id), once the list shows it. */
	static View row(final ListView list, final String textId, final String text) throws Exception {
		// A one-slot array lets the anonymous Callable hand back a view, since it can only capture
		// final locals.
		final View[] found = new View[1];
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper by 20 ms so the list can lay out new
				// children. Only attached children are searched, so rows scrolled out of view are
				// never found.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView t = (TextView) list.getChildAt(i).findViewById(Auto_ResourceUtils.getIdsResId(list.getContext(), textId));
					// A later match overwrites an earlier one, so the last visible row with that
					// text wins.
					if (t != null && text.equals(t.getText().toString()))
						found[0] = list.getChildAt(i);
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Opens a topic from group 1's list. */
	static Auto_TopicDetailActivity openTopic(Application app, String text) throws Exception {
		// The click goes to the text view inside the row, not to the row itself.
		row(openGroup(app), "auto_id_main_topic_msg_txt", text).findViewById(
				Auto_ResourceUtils.getIdsResId(app, "auto_id_main_topic_msg_txt")).performClick();
		// getNextStartedActivity consumes the intent the click started. Building the detail screen
		// from it keeps the extras that the click put there.
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<Auto_TopicDetailActivity> detail = Robolectric.buildActivity(Auto_TopicDetailActivity.class, intent).setup();
		opened.add(detail);
		return detail.get();
	}

	/** Types a reply into the topic's input and sends it. */
	static void reply(Activity detail, String text) {
		ScreenSupport.type(detail, "auto_id_reply_bottom_input_lobi_chat_box", text);
		ScreenSupport.tap(detail, "auto_id_reply_bottom_input_lobi_layout_send");
	}

	static ListView replies(Activity detail) {
		return ScreenSupport.view(detail, "auto_id_topic_two_reply_centre_lv");
	}

	static String text(View row, String id) {
		// The cast and the getText call assume the id exists in the row; a missing view fails with
		// an exception.
		return ((TextView) row.findViewById(Auto_ResourceUtils.getIdsResId(row.getContext(), id))).getText().toString();
	}
}
