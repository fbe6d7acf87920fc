/*
 * Checks two SDK start-up jobs under Robolectric. Initialising the SDK must build the nine
 * database tables, initialise the image loader and install the crash handler, and that handler
 * must finish writing its log before it passes the crash on. A game taken from a server answer
 * must download in full, report its progress and be handed to the package installer, while a file
 * the server lacks must report -1 and leave no file behind. setUp clears the SDK singletons first,
 * so no test inherits another test's context.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.crash.CrashHandler;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.download.Auto_DownloadProgressListener;
import com.LorvoVia.sdk.download.Auto_Downloader;
import com.LorvoVia.sdk.helper.Auto_AppHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** SDK start-up (database, image loader, crash log) and a game download. */
@RunWith(RobolectricTestRunner.class)
public class InitAndDownloadJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void initCreatesDatabaseImageLoaderAndCrashLog() throws Exception {
		// One-element arrays let the anonymous handler hand its results back, since the locals it
		// captures must be final.
		final Throwable[] passedOn = new Throwable[1];
		final String[] logWhenPassedOn = new String[1];
		final File logDir = new File(Auto_FileHelper.getAppDirForLog());
		// the platform's handler ends the process: the log must be complete by then
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
				try {
					// If the directory is empty or missing, the exception is swallowed and
					// logWhenPassedOn stays null, so the final startsWith check fails.
					logWhenPassedOn[0] = new String(java.nio.file.Files.readAllBytes(logDir.listFiles()[0].toPath()), "UTF-8");
				} catch (Exception missing) {
				}
			}
		});
		// CrashHandler chains to the default handler it finds, which is why the recording handler
		// had to be installed first.
		Auto_InitialSdk.getinstance(app);
		// Nine names are listed, so 9 means every table exists; each missing table lowers the
		// count by one.
		assertEquals(9, Auto_DbHelper.db_get_count(app,
				"select count(*) from sqlite_master where type = 'table' and name in ('user_info','message',"
						+ "'message_send_error','discussion_group_list','user_friend','user_email','user_game','user_notice','user_login')",
				null));
		assertTrue(ImageLoader.getInstance().isInited());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// the SDK's worker threads are all busy when the crash comes
		final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		// Three tasks block on the latch, so the crash is handled while these tasks hold workers
		// of the SDK's pool. The log must still be written by the time the crash is passed on.
		for (int i = 0; i < 3; i++)
			Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
				public void run() {
					try {
						busy.await();
					} catch (InterruptedException e) {
					}
				}
			});
		RuntimeException crash = new RuntimeException("boom");
		// The handler is called directly on the test thread instead of a crash being thrown, so
		// the test keeps running after the handler returns.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The latch is released only after the handler has returned, so the tasks stayed blocked
		// for the whole of the crash handling.
		busy.countDown();
		assertSame(crash, passedOn[0]);
		assertTrue(logWhenPassedOn[0].startsWith("java.lang.RuntimeException: boom"));
	}

	@Test
	public void recommendedGameDownloadsAndGoesToInstaller() throws Exception {
		// post returns the answer's content object; the cast assumes a success answer and fails
		// with ClassCastException on an Auto_BeanHttpError.
		JSONObject games = (JSONObject) SdkTestSupport.post("mid", 1015, "gameid", "1033", "updateTime", "0");
		Auto_GameBean game = new Auto_GameBean(games.getJSONArray("gameinfo").getJSONObject(0));
		Auto_Downloader downloader = new Auto_Downloader(app, game.getGameDownURL(), 2);
		// The size is asked for before the transfer, and the last progress report must equal it.
		int size = downloader.getFileSize();
		final List<Integer> progress = new ArrayList<Integer>();
		File dir = new File(Auto_FileHelper.getAppDownLoadDirForRoot());
		downloader.download(app, game.getGameDownURL(), dir, new Auto_DownloadProgressListener() {
			public void onDownloadSize(int done) {
				progress.add(done);
			}
		});
		assertEquals(Integer.valueOf(size), progress.get(progress.size() - 1));
		// The file is named after the URL's last path segment, for example .../apk/none.apk gives
		// none.apk.
		File apk = new File(dir, game.getGameDownURL().substring(game.getGameDownURL().lastIndexOf('/') + 1));
		assertEquals(size, apk.length());

		// installApp is given the URL, not the file; only the started ACTION_VIEW intent and its
		// package-archive MIME type are checked.
		Auto_AppHelper.installApp(app, game.getGameDownURL());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadOfMissingFileReportsError() {
		final List<Integer> progress = new ArrayList<Integer>();
		String url = "http://sdk-server.example:8080/GameServer/apk/none.apk";
		new Auto_Downloader(app, url, 1).download(app, url, new File(Auto_FileHelper.getAppDownLoadDirForRoot()),
				new Auto_DownloadProgressListener() {
					public void onDownloadSize(int done) {
						progress.add(done);
					}
				});
		// The first report is -1, the error signal, rather than a byte count.
		assertEquals(Integer.valueOf(-1), progress.get(0));
		// No partial file may remain under the URL's file name after the failure.
		assertFalse(new File(Auto_FileHelper.getAppDownLoadDirForRoot(), "none.apk").exists());
	}
}
