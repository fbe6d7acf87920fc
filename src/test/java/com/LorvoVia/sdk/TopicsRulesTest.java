/*
 * Checks how topic replies are built, stored and reconciled with the server, with
 * Auto_DiscussionService running under Robolectric. setUp logs in the player held in me, takes a
 * second player from TopicsSupport and creates the service; tearDown closes what TopicsSupport
 * opened and destroys the service. Server copies come in through fetch, which asks
 * Auto_DiscussionHttpHelper for a topic's messages and blocks on a Recorder, so the DAO reads that
 * follow see the handled answer. Some tests act as another account by rewriting user_id in the
 * lorvovia_sdk preferences.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.LorvoVia.sdk.SdkTestSupport.Recorder;
import com.LorvoVia.sdk.bean.discussion.Auto_BroadcastData;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;
import com.LorvoVia.sdk.service.Auto_DiscussionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;

/** Rules under the topic jobs: how a reply is built, kept against the server's copy, and marked when it fails. */
@RunWith(RobolectricTestRunner.class)
public class TopicsRulesTest {
	private Application app;
	private String me, other;
	private ServiceController<Auto_DiscussionService> service;

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
		me = HomeSupport.deviceLogin(app, "1033");
		other = TopicsSupport.otherPlayer();
		service = Robolectric.buildService(Auto_DiscussionService.class).create();
	}

	@After
	public void tearDown() {
		TopicsSupport.closeAll();
		service.destroy();
	}

	@Test
	public void replyIsBuiltLinkedToItsTopicUnderItsOwnSn() {
		// A topic is a main message with md5_ex 0 and session uuid 1, and its pictures are joined
		// into one string with a trailing comma.
		Auto_MessageItem topic = Auto_MessageCreateDataHelper.factoryCreateMainMsg(app, "主题", new String[] { "a.jpg", "b.jpg" },
				me, "1", 1000L);
		// A reply keeps its topic's sn in md5_ex, takes session uuid -2 and a fresh sn of its own,
		// and its content JSON carries main_sn, svr_sn and the send time 2000 that was passed in.
		Auto_MessageItem reply = Auto_MessageCreateDataHelper.factoryCreateReplyMsg(app, "回复", null, me, "1",
				topic.getMessage_sn_ex(), 2000L);
		assertEquals("0", topic.getMessage_md5_ex());
		assertEquals("1", topic.getMessage_session_uuid());
		assertEquals("a.jpg,b.jpg,", new Auto_MessageContent(topic.getMessage()).getMlist_message_pic());
		assertEquals(topic.getMessage_sn_ex(), reply.getMessage_md5_ex());
		assertNotEquals(topic.getMessage_sn_ex(), reply.getMessage_sn_ex());
		assertEquals("-2", reply.getMessage_session_uuid());
		Auto_MessageContent sent = new Auto_MessageContent(reply.getMessage());
		assertEquals(topic.getMessage_sn_ex(), sent.getMessage_main_sn());
		assertEquals(reply.getMessage_sn_ex(), sent.getMessage_svr_sn());
		assertEquals(2000L, sent.getMessage_svr_send_time_long());
		// a content without a session uuid still serialises, with its own server sn
		Auto_MessageContent bare = new Auto_MessageContent();
		bare.setMessage_svr_sn("5");
		// Round-trips the content through toJsonString and the JSON constructor.
		assertEquals("5", new Auto_MessageContent(Auto_MessageContent.toJsonString(bare)).getMessage_svr_sn());
	}

	@Test
	public void serverCopyOfAReplyReplacesTheLocalOne() throws Exception {
		String topic = TopicsSupport.post(app, other, null, "主题 " + System.nanoTime());
		Auto_MessageItem reply = Auto_MessageCreateDataHelper.factoryCreateReplyMsg(app, "回复", null, me, "1", topic,
				System.currentTimeMillis());
		// The local row and the server copy share message_sn; after the fetch exactly one reply
		// remains, in OK state with the local text, so the two were merged and not duplicated.
		Auto_MessageDao.message_insert(app, reply);
		// the server has it, the answer has not come back yet
		SdkTestSupport.post("mid", 1017, "usercode", me, "groupid", "1", "message_type", "2001", "message_sn",
				reply.getMessage_sn_ex(), "main_sn", topic, "content", reply.getMessage());
		fetch(topic);
		List<Auto_MessageItem> replies = Auto_MessageDao.message_get_list(app, "1", topic);
		assertEquals(1, replies.size());
		assertEquals(Auto_MessageItem.SEND_STATE_OK, replies.get(0).getSendState());
		assertEquals("回复", replies.get(0).getmMessageContent().getMessage_text());
	}

	@Test
	public void failedReplyIsRecordedForItsTopicAndStaysMarked() throws Exception {
		String topic = TopicsSupport.post(app, other, null, "主题 " + System.nanoTime());
		// the server no longer knows this account
		app.getSharedPreferences("lorvovia_sdk", 0).edit().putString("user_id", "1").commit();
		Auto_MessageItem reply = Auto_MessageCreateDataHelper.factoryCreateReplyMsg(app, "回复", null, "1", "1", topic,
				System.currentTimeMillis());
		final long id = Auto_MessageDao.message_insert(app, reply);
		// Asks for the send by local broadcast, with the action name prefixed through addPrefix
		// and the local row id as the second field of the data.
		Intent intent = new Intent(Auto_AppDefine.addPrefix(app, "define_activity_broadcast_action_myself_send_2_svr"));
		intent.putExtra("content", new Auto_BroadcastData(1280, String.valueOf(id), other, "1", "reply"));
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		// Polls until the row's send_state becomes 1; the failure must also write a
		// message_send_error row under the same id, holding the replied-to player and the group.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Auto_DbHelper.db_get_value(app, "select send_state from message where id = ?",
						new String[] { String.valueOf(id) }));
			}
		});
		assertEquals(other + "/1", Auto_DbHelper.db_get_value(app,
				"select reply_user_id || '/' || group_id from message_send_error where message_send_error_id = ?",
				new String[] { String.valueOf(id) }));
		// After the topic is fetched from the server, the failed reply still appears once and
		// stays marked failed.
		fetch(topic);
		List<Auto_MessageItem> replies = Auto_MessageDao.message_get_list(app, "1", topic);
		assertEquals(1, replies.size());
		assertEquals(Auto_MessageItem.SEND_STATE_FAILED, replies.get(0).getSendState());
	}

	@Test
	public void aTopicFetchedByTwoAccountsIsListedForEach() throws Exception {
		String topic = TopicsSupport.post(app, other, null, "主题 " + System.nanoTime());
		// Fetches the topic list under main sn 0, first as me and then as other, and the new topic
		// must still be listed after the second account has stored it.
		fetch("0");
		app.getSharedPreferences("lorvovia_sdk", 0).edit().putString("user_id", other).commit();
		fetch("0");
		boolean listed = false;
		for (Auto_MessageItem item : Auto_MessageDao.message_get_list(app, "1", "0"))
			listed |= topic.equals(item.getMessage_sn_ex());
		assertTrue(listed);
	}

	private void fetch(String mainSn) throws Exception {
		// await blocks until the helper calls the Recorder back, so callers touch the tables only
		// after the answer has been handled.
		Recorder fetched = new Recorder();
		Auto_DiscussionHttpHelper.Discussion_Msg_list(app, "1", mainSn, fetched);
		fetched.await();
	}
}
