/*
 * Shared steps for the home and mail tests: log a device in, open the home screen the way
 * LORVOVIA.openLORVOVIA starts it, reach the mail list, and send touches. Each opener blocks until
 * the screen's first server work has settled, so a test can assert straight after it returns. Home
 * waits through awaitHomeRequests, and mail waits for its adapter to fill. waitFor just forwards
 * to SdkTestSupport.waitFor.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.LorvoVia.sdk.SdkTestSupport.Recorder;
import com.LorvoVia.sdk.activity.Auto_EmailListActivity;
import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.fragment.Auto_HomeFragment;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The home screen opened as the engine opens it, and touched as a player touches it. */
final class HomeSupport {
	private HomeSupport() {
	}

	/** A device login for the game; gives the user's id. */
	static String deviceLogin(Application app, String gameId) throws Exception {
		// The Recorder turns the login callback into a blocking wait, so a failed login fails the
		// test here rather than at a later step.
		final Recorder login = new Recorder();
		Auto_AccountHttphelper.loginLORVOVIA(app, gameId, null, new AUTOTHINKLOGIN_CB() {
			public void onLoginSucceed(String json) {
				login.onSuccess(new Object[] { json });
			}

			public void onLoginFailed() {
				login.onFailure(new Object[] { null });
			}
		});
		assertTrue(login.await().succeeded);
		// The id comes from the SDK's stored user, not from the callback JSON, so it is the id
		// that later SDK calls will use.
		return Auto_UserHelper.getUserid(app);
	}

	/** LORVOVIA.openLORVOVIA from the game's activity, then the screen it starts. */
	static Auto_HomeActivity openHome(Application app, int tab) throws Exception {
		return openHomeController(app, tab).get();
	}

	static ActivityController<Auto_HomeActivity> openHomeController(Application app, int tab) throws Exception {
		// A fresh plain Activity acts as the game each time, so its started-intent queue holds
		// only the intent from this call.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		LORVOVIA.openLORVOVIA(game, tab);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// setup() takes the home activity through create, start and resume, so its fragments exist
		// and their first requests are sent before the wait.
		ActivityController<Auto_HomeActivity> home = Robolectric.buildActivity(Auto_HomeActivity.class, intent).setup();
		awaitHomeRequests();
		return home;
	}

	/**
	 * The home tab lets one notice and one game request run at a time (static flags its answers
	 * clear); a test ends only after they are answered, or the next test's home would ask nothing.
	 */
	static void awaitHomeRequests() throws Exception {
		// The flags are private static fields on Auto_HomeFragment, so getBoolean(null) reads them
		// after setAccessible. A renamed field makes getDeclaredField throw NoSuchFieldException.
		final java.lang.reflect.Field notices = Auto_HomeFragment.class.getDeclaredField("notice_server_is_run");
		final java.lang.reflect.Field games = Auto_HomeFragment.class.getDeclaredField("game_server_is_run");
		notices.setAccessible(true);
		games.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !notices.getBoolean(null) && !games.getBoolean(null);
			}
		});
	}

	/** The home screen's title bar mail icon, then the mail list it opens. */
	static Auto_EmailListActivity openMail(Application app, Auto_HomeActivity home) throws Exception {
		((android.view.ViewGroup) ScreenSupport.view(home, "auto_title_bar_menu_layout")).getChildAt(0).performClick();
		// The screen is built from the intent the title-bar click started.
		Auto_EmailListActivity list = ScreenSupport.startNext(app, Auto_EmailListActivity.class);
		final ListView listView = ScreenSupport.view(list, "auto_id_email_listview");
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count includes header and footer views. The wait ends once the adapter has
				// more than two items.
				return listView.getAdapter() != null && listView.getAdapter().getCount() > 2;
			}
		});
		return list;
	}

	/** A tap (down, up) at a point of the activity's window. */
	static void tapAt(Activity activity, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The up event comes 10 ms after the down event at the same point, so the activity sees a
		// short tap rather than a drag or a long press.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Number of mail rows (the list's header and footer left out). */
	static int mailRows(Activity list) {
		ListView listView = ScreenSupport.view(list, "auto_id_email_listview");
		// Header and footer views are subtracted from the adapter count. For example, 23 items
		// with one header and two footers gives 20 rows.
		return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		SdkTestSupport.waitFor(condition);
	}
}
