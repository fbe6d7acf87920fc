/*
 * Robolectric tests that drive the SDK's public entry points in LORVOVIA, and the home screen's
 * features, against standin.LorvoviaServer. They cover device and account login, opening the home
 * tab, user info updates, notices, game download and launch, and the mail list. setUp builds a
 * plain Activity to act as the game and registers one LORVOVIA_CALLBACK that appends tagged
 * strings to heard. Screens the SDK starts are taken from the shadow's next started intent and
 * built with Robolectric, and background server work is waited out with HomeSupport.waitFor.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_EmailActivity;
import com.LorvoVia.sdk.activity.Auto_EmailListActivity;
import com.LorvoVia.sdk.activity.Auto_GameActivity;
import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_NoticeActivity;
import com.LorvoVia.sdk.activity.Auto_UserSettingsActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_notice;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_CALLBACK;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_LOGINBEAN;
import com.LorvoVia.sdk.view.Auto_GameView;
import com.LorvoVia.sdk.view.Auto_ViewFlipper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** The SDK entry (LORVOVIA) and the home screen's jobs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private Application app;
	private Activity game;
	/**
	 * Entries are "ok:" plus the login JSON, "fail", "update fail" or "no login", in the order the
	 * SDK calls back. JUnit makes a new instance for each test, so every test starts with an empty
	 * list.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
		// setup() runs the activity through create, start and resume, so the SDK can start screens
		// from it as it would from a real game.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback is registered on the Application. onUpdateLORVOVIAUserInfo and
		// onRedBGReceive record nothing, so heard only ever holds login results, failures and the
		// no-login notice.
		LORVOVIA.addCallback(app, new LORVOVIA_CALLBACK() {
			public void onLoginLORVOVIASucceed(String json) {
				heard.add("ok:" + json);
			}

			public void onLoginLORVOVIAFail() {
				heard.add("fail");
			}

			public void onUpdateLORVOVIAUserInfo(String json) {
			}

			public void onUpdateLORVOVIAUserInfoFail() {
				heard.add("update fail");
			}

			public void onRedBGReceive(String json) {
			}

			public void onOpenLORVOVIAWithNoLogin() {
				heard.add("no login");
			}
		});
	}

	private void awaitHeard() throws Exception {
		// Returns as soon as any callback has fired. It does not say which one fired, so callers
		// check heard.get(0).
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
	}

	@Test
	public void deviceLoginTellsTheEngineTheUserOrTheFailure() throws Exception {
		LORVOVIA_LOGINBEAN params = new LORVOVIA_LOGINBEAN();
		params.nickName = "Tank";
		// With a nickname in the bean, the first callback carries the user JSON after the "ok:"
		// prefix, and substring(3) strips that prefix before parsing.
		LORVOVIA.loginLORVOVIA(game, "1033", params);
		awaitHeard();
		assertTrue(heard.get(0), heard.get(0).startsWith("ok:"));
		assertEquals("Tank", new JSONObject(heard.get(0).substring(3)).getString("nickname"));

		heard.clear();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric then reports no active network, and the overload without a bean must end in
		// onLoginLORVOVIAFail.
		shadowOf(cm).setActiveNetworkInfo(null);
		LORVOVIA.loginLORVOVIA(game, "1033");
		awaitHeard();
		assertEquals("fail", heard.get(0));
	}

	@Test
	public void accountLoginUsesTheStoredPhoneElseOpensTheLoginScreen() throws Exception {
		// The flag is set by replacing the meta-data Bundle on the shadow package info, so code
		// that reads ApplicationInfo.metaData sees ENABLE_ACCOUNTLOGIN true for the rest of this
		// test.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.metaData = new android.os.Bundle();
		info.metaData.putBoolean("ENABLE_ACCOUNTLOGIN", true);

		LORVOVIA.loginLORVOVIA(game, "1033");
		// With no phone account stored yet, the login starts Auto_LoginActivity from the game
		// activity instead of calling back.
		assertEquals(Auto_LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// Registers the phone on the server, then logs in once by phone so the SDK has it stored.
		// The next loginLORVOVIA then succeeds without showing a screen.
		SdkTestSupport.registerPhone("13800008001", "secret1");
		SdkTestSupport.Recorder first = new SdkTestSupport.Recorder();
		Auto_AccountHttphelper.loginByPhoneNumber(app, "1033", "mac", "13800008001", "secret1", null, first);
		assertTrue(first.await().succeeded);
		LORVOVIA.loginLORVOVIA(game, "1033");
		awaitHeard();
		assertTrue(heard.get(0), heard.get(0).startsWith("ok:"));
	}

	@Test
	public void openLORVOVIAShowsTheHomeTabOrTellsTheEngineThereIsNoLogin() throws Exception {
		// openLORVOVIA runs while the current thread is named main. finally restores the old name
		// even if the call throws.
		Thread main = Thread.currentThread();
		String name = main.getName();
		main.setName("main");
		try {
			LORVOVIA.openLORVOVIA(game, LORVOVIA.LORVOVIA_TAB_HOME);
		} finally {
			main.setName(name);
		}
		// heard is read without waiting, so the no-login callback must arrive during the call, and
		// no screen may be started.
		assertEquals("no login", heard.get(0));
		assertTrue(shadowOf(game).getNextStartedActivity() == null);

		HomeSupport.deviceLogin(app, "1033");
		// After a device login the same call starts Auto_HomeActivity on tab 0, with the home menu
		// item selected and the notice flipper present.
		Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME);
		assertEquals(0, home.tab_index);
		assertTrue(ScreenSupport.<View> view(home, "auto_id_tab_menu_home").isSelected());
		assertTrue(ScreenSupport.<View> view(home, "auto_id_home_notice_vf") != null);
	}

	@Test
	public void meTabOpensTheUserSettingsAndTheQuitEventClosesHome() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME);
		// The me tab starts Auto_UserSettingsActivity through the application context instead of
		// switching tabs. That is why tab_index stays 0 and the home item stays selected.
		ScreenSupport.<View> view(home, "auto_id_tab_menu_me").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Auto_UserSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, home.tab_index);
		assertTrue(ScreenSupport.<View> view(home, "auto_id_tab_menu_home").isSelected());

		// The check runs straight after post, so the home activity must receive Auto_QuitEvent on
		// the posting thread and finish itself.
		EventBus.getDefault().post(new Auto_QuitEvent("quit"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void updateUserInfoReachesTheServerAndIsBroadcast() throws Exception {
		final String uid = HomeSupport.deviceLogin(app, "1033");
		// A one-element array lets the anonymous receiver count deliveries. The wait needs exactly
		// one LORVOVIA_UPDATE_USER_INFO local broadcast.
		final int[] broadcasts = new int[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("LORVOVIA_UPDATE_USER_INFO"));
		LORVOVIA_LOGINBEAN params = new LORVOVIA_LOGINBEAN();
		params.nickName = "Renamed";
		params.gamelevel = "9";
		LORVOVIA.updateUserInfo(app, "1033", params, "");
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return broadcasts[0] == 1;
			}
		});
		// Reads the user back from the server with mid 1006, passing the same id as both
		// friendcode and usercode. The values are checked where they were stored, not in the SDK's
		// local copy.
		JSONObject user = ((JSONObject) SdkTestSupport.post("mid", 1006, "friendcode", uid, "usercode", uid, "gameid", "1033"))
				.getJSONObject("user_detail");
		assertEquals("Renamed", user.getString("nickname"));
		assertEquals("9", user.getString("game_level"));
	}

	@Test
	public void noticesComeFromTheServerAndATapOpensOneAndMarksItRead() throws Exception {
		// The notice is published before login and before home opens, so the home screen's first
		// notice request already finds it.
		standin.LorvoviaServer.publishNotice("g-notice", "1", "开服公告", "今晚开服。", 1);
		HomeSupport.deviceLogin(app, "g-notice");
		final Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME);
		final Auto_ViewFlipper flipper = ScreenSupport.view(home, "auto_id_home_notice_vf");
		// Both must hold: the notice stored in the table for g-notice, and one child in the
		// flipper.
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Auto_c_db_help_notice.queryCountNotice(home, "g-notice") == 1 && flipper.getChildCount() == 1;
			}
		});
		assertEquals("开服公告", ScreenSupport.<TextView> view(home, "auto_id_home_notice_title").getText().toString());
		// A notice that has not been opened counts as unread: the home badge is visible and the
		// unread count is 1.
		assertEquals(View.VISIBLE, ScreenSupport.<View> view(home, "auto_id_tab_menu_home_new").getVisibility());
		assertEquals(1, Auto_c_db_help_notice.queryNoticeNoRread(home, "g-notice"));

		View banner = ScreenSupport.view(home, "auto_id_home_notice");
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		// The tap goes to the banner's centre in window coordinates through the activity's touch
		// dispatch, so it reaches the banner the way a finger would rather than through
		// performClick.
		HomeSupport.tapAt(home, at[0] + banner.getWidth() / 2f, at[1] + banner.getHeight() / 2f);
		Auto_NoticeActivity notice = ScreenSupport.startNext(app, Auto_NoticeActivity.class);
		assertEquals("今晚开服。", ScreenSupport.<TextView> view(notice, "auto_id_notice_content").getText().toString());
		// Opening the notice marks it read in the table, so the unread count drops to 0 and the
		// home badge is hidden.
		assertEquals(0, Auto_c_db_help_notice.queryNoticeNoRread(home, "g-notice"));
		assertEquals(View.GONE, ScreenSupport.<View> view(home, "auto_id_tab_menu_home_new").getVisibility());
	}

	@Test
	public void aGameDownloadsFromTheServerThenInstallsThenOpens() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		final Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME);
		final Auto_GameView games = ScreenSupport.view(home, "auto_id_home_game_ly");
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The game view is filled from the server's answer, and the wait is for its two
				// games.
				return games.getChildCount() == 2;
			}
		});
		// newest first: 星际矿工
		games.getChildAt(0).performClick();
		// The activity is built from the intent the click started. The controller is kept so the
		// screen can be paused and resumed after the install.
		ActivityController<Auto_GameActivity> controller = Robolectric.buildActivity(Auto_GameActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Auto_GameActivity screen = controller.get();
		// The button's label follows the game's state and starts as "下载".
		assertEquals("下载", ScreenSupport.buttonText(screen, "auto_id_game_btn"));
		ScreenSupport.tap(screen, "auto_id_game_btn");
		final Auto_GameActivity shown = screen;
		// The download runs in the background. The wait ends when the label reads "安装" and the
		// button is enabled.
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "安装".equals(ScreenSupport.buttonText(shown, "auto_id_game_btn"))
						&& ScreenSupport.<View> view(shown, "auto_id_game_btn").isEnabled();
			}
		});
		ScreenSupport.tap(screen, "auto_id_game_btn");
		// The second tap starts an install intent with the package-archive MIME type, whose data
		// path ends with the downloaded APK's file name.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("com.lorvovia.game.miner.apk"));

		// installed: the screen offers to open it, which starts the game's launcher activity
		PackageInfo pkg = new PackageInfo();
		// Fakes the install: a PackageInfo with one launcher activity is added to the shadow
		// PackageManager. A ResolveInfo then makes the ACTION_MAIN with CATEGORY_LAUNCHER query
		// for that package resolve to that activity.
		pkg.packageName = "com.lorvovia.game.miner";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		ActivityInfo launcher = new ActivityInfo();
		launcher.packageName = pkg.packageName;
		launcher.name = "com.lorvovia.game.miner.Main";
		launcher.applicationInfo = pkg.applicationInfo;
		pkg.activities = new ActivityInfo[] { launcher };
		shadowOf(app.getPackageManager()).installPackage(pkg);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg.packageName);
		android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
		resolve.activityInfo = launcher;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, resolve);
		// pause then resume makes the screen look at the package again, and the label becomes
		// "打开".
		controller.pause().resume();
		assertEquals("打开", ScreenSupport.buttonText(screen, "auto_id_game_btn"));
		ScreenSupport.tap(screen, "auto_id_game_btn");
		assertEquals("com.lorvovia.game.miner", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void mailListShowsServerMailOpensDeletesOneAndAll() throws Exception {
		String uid = HomeSupport.deviceLogin(app, "g-mail");
		// The list must reach three rows, one more than the two sent here, because the account
		// already holds a mail from its login.
		standin.LorvoviaServer.sendMail(uid, "运营", "补偿礼包已发放");
		standin.LorvoviaServer.sendMail(uid, "运营", "维护通知");
		Auto_HomeActivity home = HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME);
		assertEquals("邮件", ScreenSupport.<TextView> view(home, "auto_id_home_email_img").getText().toString());
		final Auto_EmailListActivity list = HomeSupport.openMail(app, home);
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HomeSupport.mailRows(list) == 3;
			}
		});
		ListView listView = ScreenSupport.view(list, "auto_id_email_listview");
		// Rows start after the header views, so position first is the newest mail, the last one
		// sent.
		int first = listView.getHeaderViewsCount();
		Auto_EmailBean newest = (Auto_EmailBean) listView.getAdapter().getItem(first);
		assertEquals("维护通知", newest.getEmailContent());

		listView.performItemClick(null, first, 0);
		Auto_EmailActivity mail = ScreenSupport.startNext(app, Auto_EmailActivity.class);
		assertEquals("维护通知", ScreenSupport.<TextView> view(mail, "auto_id_email_content_sender_text").getText().toString());
		// Once one of the three mails has been opened, the table count for arguments 0 and 1 drops
		// to 2.
		assertEquals(2, Auto_c_db_help_email.queryEmailNumType(list, "g-mail", uid, 0, 1));

		// The long-click listener is called directly with a null view. That is enough to show the
		// delete bar.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, first, 0);
		assertEquals(View.VISIBLE, ScreenSupport.<View> view(list, "auto_id_email_list_btn").getVisibility());
		// the long-pressed row is highlighted (light orange) after the list lays it out again
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getChildAt takes an index among the children now on screen, so the adapter position is
		// offset by the first visible position.
		View row = listView.getChildAt(first - listView.getFirstVisiblePosition());
		assertEquals(0xffffe0c0, ((android.graphics.drawable.ColorDrawable) row.getBackground().getCurrent()).getColor());
		// Deleting the selected mail removes it from both the list and the mail table, so 3 rows
		// become 2.
		ScreenSupport.<View> view(list, "auto_id_email_list_del").performClick();
		assertEquals(2, HomeSupport.mailRows(list));
		assertEquals(2, Auto_c_db_help_email.queryEmailCount(list, "g-mail", uid));

		// opened again: the deleted mail stays deleted, new mail arrives
		standin.LorvoviaServer.sendMail(uid, "运营", "新活动");
		// Reopening from home waits for the new mail to reach the top. The 2 remaining mails plus
		// 1 new one give 3 rows, and the counter reads 3/99 with the default maximum.
		Auto_EmailListActivity again = awaitNewestMail(home, "新活动");
		assertEquals(3, HomeSupport.mailRows(again));
		assertEquals("3/99", ScreenSupport.<TextView> view(again, "auto_id_email_list_right").getText().toString());

		listView = ScreenSupport.view(again, "auto_id_email_listview");
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, first, 0);
		// After a long press to show the bar again, delete-all empties the table and shows the
		// no-data layout.
		ScreenSupport.<View> view(again, "auto_id_email_list_delall").performClick();
		assertEquals(0, Auto_c_db_help_email.queryEmailCount(again, "g-mail", uid));
		assertEquals(View.VISIBLE, ScreenSupport.<View> view(again, "auto_id_email_list_no_data_layout").getVisibility());
		standin.LorvoviaServer.sendMail(uid, "运营", "再会");
		// A mail sent after delete-all still arrives, and it is then the only row.
		assertEquals(1, HomeSupport.mailRows(awaitNewestMail(home, "再会")));
	}

	/** The mail list opened from the home screen, once the server's newest mail shows at its top. */
	private Auto_EmailListActivity awaitNewestMail(Auto_HomeActivity home, final String content) throws Exception {
		// openMail only waits for more than two adapter items. This waits further, until the first
		// row after the header is an Auto_EmailBean with the given content, so older stored mail
		// showing first does not pass.
		final Auto_EmailListActivity list = HomeSupport.openMail(app, home);
		final ListView listView = ScreenSupport.view(list, "auto_id_email_listview");
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getItem is asked for the position just past the headers, so a header item never
				// matches.
				Object top = listView.getAdapter().getItem(listView.getHeaderViewsCount());
				return top instanceof Auto_EmailBean && content.equals(((Auto_EmailBean) top).getEmailContent());
			}
		});
		return list;
	}
}
