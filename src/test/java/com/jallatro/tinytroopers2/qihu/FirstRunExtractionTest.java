/*
 * Robolectric tests of first-run data extraction. An inner zip holding obbdir/level1.dat is
 * wrapped as the asset assets/obb.cfbe in a package file, which is added to the app's AssetManager
 * through reflection before StartActivity starts. The tests check that extraction writes the file
 * to external storage and sets "state" in the "ccdata" preferences, that a file left partly
 * written is replaced, and that a cut-short archive leaves "state" false while the next screen
 * still opens.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import com.jallatro.tinytroopers2.qihu.n3.app.StartActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunExtractionTest {
	/** A package holding only the asset assets/obb.cfbe, itself a zip of the data to extract. */
	private final File archive = new File("target/obb-package-" + System.nanoTime() + ".zip");

	@After
	public void removeArchive() {
		archive.delete();
	}

	@Test
	public void firstRunExtractsArchiveAndNextStartGoesStraightOn() throws Exception {
		StartActivity first = firstRun(obb("level one".getBytes("UTF-8")));
		File out = new File(Environment.getExternalStorageDirectory(), "obbdir/level1.dat");
		assertEquals("level one", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		// The "state" flag reads true only after extraction completed.
		assertTrue(first.getSharedPreferences("ccdata", 0).getBoolean("state", false));

		// This second start runs with the flag already set and must also start a next screen.
		ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = shadowOf(again.get()).getNextStartedActivity();
		assertNotNull(next);
		assertFalse(again.get().isDestroyed());
	}

	@Test
	public void aFileLeftHalfWrittenByAnInterruptedRunIsWrittenAgain() throws Exception {
		File out = new File(Environment.getExternalStorageDirectory(), "obbdir/level1.dat");
		// Writes the 3-byte prefix "lev" in advance. After the first run, the whole "level one"
		// must be in the file.
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), "lev".getBytes("UTF-8"));
		firstRun(obb("level one".getBytes("UTF-8")));
		assertEquals("level one", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void anArchiveCutShortLeavesTheExtractionToTheNextStart() throws Exception {
		// 4096 random bytes (seed 1) barely compress, so the inner zip is larger than 1000 bytes
		// and copyOf cuts it off inside the entry.
		byte[] level = new byte[4096];
		new java.util.Random(1).nextBytes(level);
		byte[] whole = obb(level);
		StartActivity first = firstRun(java.util.Arrays.copyOf(whole, 1000));
		assertFalse(first.getSharedPreferences("ccdata", 0).getBoolean("state", false));
	}

	/** A zip holding obbdir/level1.dat with the bytes. */
	private static byte[] obb(byte[] level) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(data);
		// No method is set on the ZipEntry, so the data is deflated.
		zip.putNextEntry(new ZipEntry("obbdir/level1.dat"));
		zip.write(level);
		zip.close();
		return data.toByteArray();
	}

	/** The first start with only assets/obb.cfbe packaged, run until it opens the next screen. */
	private StartActivity firstRun(byte[] obb) throws Exception {
		// The same archive file is rewritten on every call.
		ZipOutputStream pack = new ZipOutputStream(new FileOutputStream(archive));
		pack.putNextEntry(new ZipEntry("assets/obb.cfbe"));
		pack.write(obb);
		pack.close();

		// addAssetPath is a hidden AssetManager method, reached by reflection. It makes the
		// package's assets/obb.cfbe visible to getAssets().
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(
				RuntimeEnvironment.getApplication().getAssets(), archive.getAbsolutePath());
		StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Up to 100 rounds of a 50 ms sleep followed by idling the main looper, about 5 seconds,
		// stopping as soon as a started activity shows up.
		for (int i = 0; i < 100 && shadowOf(first).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// getNextStartedActivity consumes the intent, so a later check on this screen sees only
		// activities started after it.
		assertNotNull(shadowOf(first).getNextStartedActivity());
		return first;
	}
}
