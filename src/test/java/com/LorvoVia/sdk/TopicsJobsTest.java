/*
 * Checks the discussion screens end to end against the local server: the group list, a group's
 * topics with long text folded, a topic with its replies, posting a reply, a reply the server
 * refuses, and liking a topic. setUp logs a device account in as me and takes a second player, and
 * TopicsSupport posts that player's topics and replies directly, so the screens show content they
 * did not create. Each posted text carries System.nanoTime(), so a row is found by its own unique
 * text. Screens opened by TopicsSupport are closed and the hand-made service is destroyed after
 * each test.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.service.Auto_DiscussionService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/** The discussion tab and a topic's screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TopicsJobsTest {
	private Application app;
	private String me, other;
	private ServiceController<Auto_DiscussionService> service;

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
		me = HomeSupport.deviceLogin(app, "1033");
		other = TopicsSupport.otherPlayer();
		// the login starts it; Robolectric only records the start
		service = Robolectric.buildService(Auto_DiscussionService.class).create();
	}

	@After
	public void tearDown() {
		TopicsSupport.closeAll();
		service.destroy();
	}

	@Test
	public void discussionTabListsTheGroups() throws Exception {
		ListView list = TopicsSupport.openTab(app);
		// There is exactly one group, and the adapter's item is the group's name itself.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("综合讨论", list.getAdapter().getItem(0));
	}

	@Test
	public void groupListsItsTopicsFoldingLongOnes() throws Exception {
		// Eight lines, three more than the five-line fold, so the read-full-text control must
		// appear.
		String text = "长主题 " + System.nanoTime() + "\n二\n三\n四\n五\n六\n七\n八";
		TopicsSupport.post(app, other, null, text);
		View row = TopicsSupport.row(TopicsSupport.openGroup(app), "auto_id_main_topic_msg_txt", text);
		TextView content = (TextView) row.findViewById(app.getResources().getIdentifier("auto_id_main_topic_msg_txt", "id", app.getPackageName()));
		TextView fullText = (TextView) row.findViewById(app.getResources().getIdentifier("auto_tv_main_topic_read_full_text", "id", app.getPackageName()));
		assertEquals(View.VISIBLE, fullText.getVisibility());
		assertEquals("展开全文", fullText.getText().toString());
		// Folded, the text is limited to 5 lines; expanding sets the limit to the text's 8 lines,
		// and a second click folds it again.
		assertEquals(5, content.getMaxLines());
		fullText.performClick();
		assertEquals("收起全文", fullText.getText().toString());
		assertEquals(8, content.getMaxLines());
		fullText.performClick();
		assertEquals(5, content.getMaxLines());
	}

	@Test
	public void topicOpensWithItsReplies() throws Exception {
		String text = "有回复的主题 " + System.nanoTime();
		String sn = TopicsSupport.post(app, other, null, text);
		// Passing the topic's serial number as the parent makes this a reply rather than a new
		// topic.
		TopicsSupport.post(app, other, sn, "第一条回复");
		Auto_TopicDetailActivity detail = TopicsSupport.openTopic(app, text);
		// The topic screen is opened with the topic's serial number in the msg_sn extra.
		assertEquals(sn, detail.getIntent().getStringExtra("msg_sn"));
		View reply = TopicsSupport.row(TopicsSupport.replies(detail), "auto_id_reply_listview_msg_nomal_top_text", "第一条回复");
		assertEquals(text, ScreenSupport.<TextView>view(detail, "auto_id_tow_reply_topic_msg_text").getText().toString());
		// The count label on the topic reflects the one reply posted above.
		assertEquals("评论:1", ScreenSupport.<TextView>view(detail, "auto_tv_tow_reply_topic_number").getText().toString());
		assertTrue(reply.isShown());
	}

	@Test
	public void postedReplyAppearsAndReachesTheServer() throws Exception {
		String text = "等回复 " + System.nanoTime();
		final String sn = TopicsSupport.post(app, other, null, text);
		Auto_TopicDetailActivity detail = TopicsSupport.openTopic(app, text);
		TopicsSupport.reply(detail, "我来回复");
		// Checked before waiting for the server, so the reply must already be shown locally.
		assertEquals(2, TopicsSupport.replies(detail).getAdapter().getCount());
		View reply = TopicsSupport.row(TopicsSupport.replies(detail), "auto_id_reply_listview_msg_nomal_top_text", "我来回复");
		// Sending runs in the background, so the server's reply list for the topic is polled until
		// it holds exactly this reply.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray list = TopicsSupport.serverList(me, sn);
				return list.length() == 1 && list.getJSONObject(0).getString("content").contains("我来回复");
			}
		});
		// The reply is stored under the logged-in user's code, not under the other player's.
		assertEquals(me, TopicsSupport.serverList(me, sn).getJSONObject(0).getString("usercode"));
		// The time slot would show the failure text if the send had failed; here it must show
		// something else.
		assertTrue(!"发送失败".equals(TopicsSupport.text(reply, "auto_id_reply_listview_msg_nomal_top_time")));
	}

	@Test
	public void replyTheServerRefusesIsMarkedFailed() throws Exception {
		String text = "回复会失败 " + System.nanoTime();
		TopicsSupport.post(app, other, null, text);
		Auto_TopicDetailActivity detail = TopicsSupport.openTopic(app, text);
		// the account is gone from the server: it refuses the sender
		app.getSharedPreferences("lorvovia_sdk", 0).edit().putString("user_id", "1").commit();
		TopicsSupport.reply(detail, "发不出去");
		final View reply = TopicsSupport.row(TopicsSupport.replies(detail), "auto_id_reply_listview_msg_nomal_top_text", "发不出去");
		TopicsSupport.row(TopicsSupport.replies(detail), "auto_id_reply_listview_msg_nomal_top_time", "发送失败");
		// The failed reply stays in the message table with send_state 1.
		assertEquals("1", Auto_DbHelper.db_get_value(app, "select send_state from message where message_md5_ex != '0' and current_userid = '1'", new String[0]));
		assertTrue(reply.isShown());
	}

	@Test
	public void likeAndDislikeATopic() throws Exception {
		String text = "点赞主题 " + System.nanoTime();
		final String sn = TopicsSupport.post(app, other, null, text);
		Auto_TopicDetailActivity detail = TopicsSupport.openTopic(app, text);
		final TextView nums = ScreenSupport.view(detail, "auto_id_zan_nums_text");
		TextView zan = ScreenSupport.view(detail, "auto_id_zan_btn");
		assertEquals("赞", zan.getText().toString());
		assertEquals("0", nums.getText().toString());
		((ViewGroup) ScreenSupport.view(detail, "auto_title_bar_menu_layout")).getChildAt(0).performClick();
		waitForLikes(sn, 1);
		assertEquals("1", nums.getText().toString());
		assertTrue(zan.isSelected());
		((ViewGroup) ScreenSupport.view(detail, "auto_title_bar_menu_layout")).getChildAt(0).performClick();
		waitForLikes(sn, 0);
		assertEquals("0", nums.getText().toString());
		assertTrue(!zan.isSelected());
	}

	/** Until the server counts the likes and the screen has its answer (stored with the topic). */
	private void waitForLikes(final String sn, final int likes) throws Exception {
		// Polls the stored b_me_had_goo of the topic until it equals likes, then checks the
		// server's m_nums_goo for the topic in the list fetched with "0" in place of a topic
		// serial.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return String.valueOf(likes).equals(Auto_DbHelper.db_get_value(app,
						"select b_me_had_goo from message where message_sn_ex = ?", new String[] { sn }));
			}
		});
		JSONArray topics = TopicsSupport.serverList(me, "0");
		for (int i = 0; i < topics.length(); i++)
			if (topics.getJSONObject(i).getString("msg_sn").equals(sn))
				assertEquals(likes, topics.getJSONObject(i).getInt("m_nums_goo"));
	}
}
