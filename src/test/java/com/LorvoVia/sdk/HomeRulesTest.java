/*
 * Drives the home activity under Robolectric against standin.LorvoviaServer and checks what lands
 * in the local notice and mail tables and on screen. Each test logs a device in under its own game
 * key through HomeSupport, publishes notices or sends mail on the server side, then opens the home
 * or mail screen and waits for its requests before reading the DAOs. The notice test refreshes by
 * pausing and resuming the same controller, so the home screen requests again without being
 * rebuilt. The mail cap test changes the static Auto_HomeActivity.email_max_num and restores it in
 * a finally block because the field outlives the test.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_EmailListActivity;
import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_notice;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.view.Auto_ListViewCanDropDownRefresh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The home screen's rules: notices kept to the server's number, updated and withdrawn; mail kept to the most, paged. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
	}

	@Test
	public void noticesAreTrimmedToTheServersNumberThenUpdatedAndWithdrawn() throws Exception {
		// Publishes seven live notices, one more than the six the home screen keeps, so id 1 is
		// the one expected to be missing afterwards.
		for (int i = 1; i <= 7; i++)
			standin.LorvoviaServer.publishNotice("g-rules", String.valueOf(i), "公告" + i, "内容" + i, 1);
		HomeSupport.deviceLogin(app, "g-rules");
		ActivityController<Auto_HomeActivity> home = HomeSupport.openHomeController(app, LORVOVIA.LORVOVIA_TAB_HOME);
		// the server shows at most 6: the oldest goes
		assertEquals(6, Auto_c_db_help_notice.queryCountNotice(app, "g-rules"));
		assertEquals(0, Auto_c_db_help_notice.queryNotice(app, "g-rules", "1"));

		// Republishing id 7 with a new title and id 6 with last argument 0 drops the count from 6
		// to 5, so an update replaces its row in place while a 0 withdraws the notice.
		standin.LorvoviaServer.publishNotice("g-rules", "7", "公告7（更新）", "内容7", 1);
		standin.LorvoviaServer.publishNotice("g-rules", "6", "公告6", "内容6", 0);
		// Pause then resume makes the open home screen request notices again; awaitHomeRequests
		// holds the test until that round trip ends, before the tables are read.
		home.pause().resume();
		HomeSupport.awaitHomeRequests();
		assertEquals(5, Auto_c_db_help_notice.queryCountNotice(app, "g-rules"));
		assertEquals(0, Auto_c_db_help_notice.queryNotice(app, "g-rules", "6"));
		// getNotice with 6 reads up to six stored notices, and the updated id 7 comes back first.
		ArrayList<Auto_NoticeBean> shown = Auto_c_db_help_notice.getNotice(app, 6);
		assertEquals("公告7（更新）", shown.get(0).getNoticeTitle());

		// the "new" badge follows the unread notices: all read, then one withdrawn, shows none
		View badge = ScreenSupport.view(home.get(), "auto_id_tab_menu_home_new");
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Marks every shown notice read directly in the table, then withdraws id 5, so after the
		// refresh no unread notice is left and the badge hides.
		for (Auto_NoticeBean notice : shown)
			Auto_c_db_help_notice.setNoticeRead(app, "g-rules", notice.getNoticeID());
		standin.LorvoviaServer.publishNotice("g-rules", "5", "公告5", "内容5", 0);
		home.pause().resume();
		HomeSupport.awaitHomeRequests();
		assertEquals(View.GONE, badge.getVisibility());
		// A new live notice with id 8 starts unread, so the next refresh shows the badge again.
		standin.LorvoviaServer.publishNotice("g-rules", "8", "公告8", "内容8", 1);
		home.pause().resume();
		HomeSupport.awaitHomeRequests();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// the list read back carries each notice's read flag: the new one unread (1), a read one 0
		shown = Auto_c_db_help_notice.getNotice(app, 6);
		assertEquals("8:1 7:0", shown.get(0).getNoticeID() + ":" + shown.get(0).getisRead() + " "
				+ shown.get(1).getNoticeID() + ":" + shown.get(1).getisRead());
	}

	@Test
	public void mailBeyondTheMostKeptDropsTheOldest() throws Exception {
		String uid = HomeSupport.deviceLogin(app, "g-full");
		for (int i = 1; i <= 4; i++)
			standin.LorvoviaServer.sendMail(uid, "运营", "邮件" + i);
		// The original cap is saved first; lowering it to 3 makes the four server mails overflow
		// it.
		int most = Auto_HomeActivity.email_max_num;
		Auto_HomeActivity.email_max_num = 3;
		try {
			final Auto_EmailListActivity list = HomeSupport.openMail(app, HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME));
			// Mail loads asynchronously, so the poll waits for three rows before the table and the
			// header counter are read.
			HomeSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return HomeSupport.mailRows(list) == 3;
				}
			});
			assertEquals(3, Auto_c_db_help_email.queryEmailCount(app, "g-full", uid));
			// The header reads kept count over cap, giving 3/3 with the cap at 3.
			assertEquals("3/3", ScreenSupport.<TextView> view(list, "auto_id_email_list_right").getText().toString());
			// Among the first three rows by send time, the one at index 2 is 邮件2, so every older
			// mail was dropped.
			assertEquals("邮件2", Auto_c_db_help_email.getEmailListFromSendtime(app, "g-full", uid, 0, 3).get(2).getEmailContent());
		} finally {
			Auto_HomeActivity.email_max_num = most;
		}
	}

	@Test
	public void mailPagesTwentyAtATime() throws Exception {
		String uid = HomeSupport.deviceLogin(app, "g-pages");
		// 39 and the welcome mail: two full pages
		for (int i = 1; i <= 39; i++)
			standin.LorvoviaServer.sendMail(uid, "运营", "邮件" + i);
		final Auto_EmailListActivity list = HomeSupport.openMail(app, HomeSupport.openHome(app, LORVOVIA.LORVOVIA_TAB_HOME));
		// Waiting for exactly 20 rows also shows the list did not load all 40 at once.
		HomeSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HomeSupport.mailRows(list) == 20;
			}
		});
		Auto_ListViewCanDropDownRefresh listView = ScreenSupport.view(list, "auto_id_email_listview");
		assertTrue(listView.isFooterMoreShown());

		// The footer's parent takes the click; the assertions follow with no wait, and after the
		// second page the footer is hidden because nothing remains.
		footer(listView).performClick();
		assertEquals(40, HomeSupport.mailRows(list));
		assertFalse(listView.isFooterMoreShown());
	}

	@Test
	public void recreatedHomeHoldsOneMenuAndOnePage() throws Exception {
		HomeSupport.deviceLogin(app, "1033");
		ActivityController<Auto_HomeActivity> home = HomeSupport.openHomeController(app, LORVOVIA.LORVOVIA_TAB_HOME);
		// recreate destroys and rebuilds the activity, and the fragment manager restores what it
		// held; exactly two fragments must be added afterwards.
		home.recreate();
		HomeSupport.awaitHomeRequests();
		int added = 0;
		// getFragments can hold null entries, so those are skipped along with fragments that are
		// not added.
		for (android.support.v4.app.Fragment fragment : home.get().getSupportFragmentManager().getFragments())
			if (fragment != null && fragment.isAdded())
				added++;
		assertEquals(2, added);
	}

	/** The list's "load more" footer, which the player taps. */
	private static android.view.View footer(Auto_ListViewCanDropDownRefresh listView) {
		// The id belongs to the tips area inside the footer; its parent is the view that handles
		// the click.
		return (android.view.View) listView.findViewById(
				com.LorvoVia.sdk.utils.Auto_ResourceUtils.getIdsResId(listView.getContext(), "auto_ll_list_footer_more_tips_area")).getParent();
	}
}
