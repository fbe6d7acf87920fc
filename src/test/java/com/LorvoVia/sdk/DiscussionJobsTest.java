/*
 * Runs the discussion service under Robolectric and feeds it work the way the screens do. A
 * message row is inserted through Auto_MessageDao, a local broadcast names its id, and the test
 * polls the row's send_state column: "2" is taken as sent and "1" as failed. The test object
 * subscribes to the EventBus itself, so send-failure events collect in failed. setUp and tearDown
 * pair register with unregister and create with destroy, so no subscriber or service outlives a
 * test.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.LorvoVia.sdk.bean.discussion.Auto_BeanSendMsgErrorCallback;
import com.LorvoVia.sdk.bean.discussion.Auto_BroadcastData;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.LorvoVia.sdk.service.Auto_DiscussionService;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The discussion service: sending a message with a picture, failed sends, fetching a profile. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {
	private Application app;
	private ServiceController<Auto_DiscussionService> service;
	/**
	 * Message ids from Auto_BeanSendMsgErrorCallback events, in arrival order.
	 */
	private final List<Long> failed = new ArrayList<Long>();

	public void onEvent(Auto_BeanSendMsgErrorCallback event) {
		failed.add(event.getMessageId());
	}

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before the SDK is initialised, so state from earlier tests does not
		// leak in.
		SdkTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		Auto_InitialSdk.getinstance(app);
		service = Robolectric.buildService(Auto_DiscussionService.class).create();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		service.destroy();
	}

	/**
	 * Builds a topic message with text "hello" and stores it to get its row id. It then broadcasts
	 * the app-prefixed send action with that id as the service's work item. pictures may be null
	 * for a text-only message. Returns the row id for polling.
	 */
	private long sendTopic(String[] pictures) {
		Auto_MessageItem item = Auto_MessageCreateDataHelper.factoryCreateMainMsg(app, "hello", pictures,
				"0", "1", System.currentTimeMillis());
		long id = Auto_MessageDao.message_insert(app, item);
		Intent intent = new Intent(Auto_AppDefine.addPrefix(app, "define_activity_broadcast_action_myself_send_2_svr"));
		intent.putExtra("content", new Auto_BroadcastData(1280, String.valueOf(id), "", "1", "topic"));
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		return id;
	}

	private static String sendState(long id) {
		return Auto_DbHelper.db_get_value(RuntimeEnvironment.getApplication(),
				"select send_state from message where id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Condition for SdkTestSupport.waitFor: true once the row's send_state equals the given
	 * string.
	 */
	private static Callable<Boolean> stateIs(final long id, final String state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(sendState(id));
			}
		};
	}

	@Test
	public void messageWithPictureIsCompressedUploadedAndSent() throws Exception {
		AccountJobsTest.deviceLogin(app);
		long id = sendTopic(new String[] { photo() });
		// State "2" marks the message sent, and no failure event may have arrived meanwhile.
		SdkTestSupport.waitFor(stateIs(id, "2"));
		assertTrue(failed.isEmpty());
	}

	@Test
	public void pictureTheServerRefusesMarksTheMessageFailed() throws Exception {
		AccountJobsTest.deviceLogin(app);
		// Replaces the upload route with one answering cmd 101 and empty content, so the picture
		// upload is refused.
		standin.LocalServer.route("/GameServer/androidUpload", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
				standin.LocalServer.send(exchange, 200, "application/json", "{\"cmd\":\"101\",\"content\":{}}");
			}
		});
		try {
			long id = sendTopic(new String[] { photo() });
			// State "1" marks the failure, and the first failure event carries this message's id.
			SdkTestSupport.waitFor(stateIs(id, "1"));
			assertEquals(Long.valueOf(id), failed.get(0));
		} finally {
			// Registering LorvoviaServer again restores its usual routes for later tests, even if
			// the wait above fails.
			standin.LorvoviaServer.register();
		}
	}

	/**
	 * Writes a 64 by 48 PNG into the cache directory and returns its path; the fixed name means
	 * each call overwrites the same file.
	 */
	private String photo() throws Exception {
		File picture = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return picture.getPath();
	}

	@Test
	public void messageTheServerRefusesIsMarkedFailed() throws Exception {
		// a sender the server does not know
		app.getSharedPreferences("lorvovia_sdk", 0).edit().putString("loging_success_flag", "ok")
				.putString("user_id", "1").commit();
		long refused = sendTopic(null);
		SdkTestSupport.waitFor(stateIs(refused, "1"));
		// A refused send also records the message id in the message_send_error table.
		assertEquals(String.valueOf(refused), Auto_DbHelper.db_get_value(app,
				"select message_send_error_id from message_send_error", new String[0]));
		assertEquals(Long.valueOf(refused), failed.get(0));
	}

	@Test
	public void unknownUserIsFetchedIntoTheCache() throws Exception {
		// Request mid 1000 from a different MAC creates a second device account on the server, one
		// the local cache has never seen.
		final String other = ((JSONObject) SdkTestSupport.post("mid", 1000, "MAC", "other-device", "gameid", "1033"))
				.getJSONObject("user_info").getString("usercode");
		// The first lookup misses with null; the polling below expects that miss to have the
		// profile fetched in the background.
		assertNull(Auto_CacheUserInfoListHelper.getInstance().getUserInfo(app, other));
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Auto_CacheUserInfoListHelper.getInstance().getUserInfo(app, other) != null;
			}
		});
		Auto_BeanUserInfoOneItem user = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(app, other);
		// The server names a new device account "玩家" followed by its usercode.
		assertEquals("玩家" + other, user.getNickname());
	}
}
